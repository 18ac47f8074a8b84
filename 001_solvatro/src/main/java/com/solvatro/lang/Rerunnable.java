/*
 * The task behind a periodic Alarm: each time the alarm goes off it runs the caller's task and then
 * puts the same Alarm back in the daemon alarm group, one period later, unless AlarmGroup.cancel
 * has marked it cancelled in the meantime.
 */
package com.solvatro.lang;

/**
 * Runs a task every <code>period</code> msecs until its Alarm is cancelled.
 * 
 * @see Alarm#scheduleEvery(ThreadPool, long, Runnable)
 */
final class Rerunnable
	implements Runnable
{
	private final long period;

	private final Runnable task;

	/**
	 * Set by AlarmGroup.cancel under the group's lock.
	 */
	volatile boolean _isCancelled;

	/**
	 * The one Alarm reused for every run, so the handle the caller holds can always cancel it.
	 */
	private Alarm alarm;

	Rerunnable( long period, Runnable task)
	{
		this.period= period;
		this.task= task;
	}

	/**
	 * Schedule the first run one period from now, in the daemon alarm group, which is where
	 * Alarm.rescheduleAt puts the later runs.
	 * 
	 * @param pool
	 *            the pool to run the task in, or null for <code>WorkerThreadPool.SHORT_TASKS</code>.
	 * @return the alarm, for cancelling.
	 */
	synchronized Alarm schedule( ThreadPool pool)
	{
		alarm= Alarm.scheduleAfter( pool, true, period, this);
		return ( alarm);
	}

	public void run()
	{
		final Alarm alarm;
		synchronized ( this)
		{
			// Waits until schedule has stored the alarm, in case it went off at once.
			alarm= this.alarm;
		}
		try
		{
			if ( !_isCancelled)
			{
				task.run();
			}
		}
		finally
		{
			synchronized ( alarm.group)
			{
				if ( !_isCancelled)
				{
					// The alarm is out of the group's set while it runs, so its time may change.
					alarm.when= Alarm.whenIsThat( period);
					Alarm.rescheduleAt( alarm, alarm.when, this);
				}
			}
		}
	}
}
