/*
 * Runs posted Runnables one at a time, in the order they were posted, on a thread of the
 * non-daemon WorkerThreadPool.SHORT_TASKS pool. At most one drain task is scheduled at a time; it
 * runs calls until the queue is empty and then ends. Being non-daemon, the pool keeps the JVM alive
 * until a call posted just before main ends has run. HQNlogger posts every log line here, so
 * nothing in this class logs.
 */
package com.solvatro.lang;

import com.solvatro.util.LinkedList;

/**
 * A first-in first-out queue of calls run in turn on a pool thread.
 */
public final class CallQueue
{
	/**
	 * Calls posted and not yet run, oldest first; guarded by this queue's monitor.
	 */
	private final LinkedList _calls= new LinkedList();

	/**
	 * True while a drain task is scheduled or running; guarded by this queue's monitor.
	 */
	private boolean _draining;

	private final Runnable _drainer= new Runnable()
	{
		public void run()
		{
			drain();
		}
	};

	/**
	 * Post a call to be run after every call posted before it.
	 * 
	 * @param call
	 *            the call to run.
	 */
	public synchronized void post( Runnable call)
	{
		_calls.addElement( call);
		if ( !_draining)
		{
			_draining= true;
			WorkerThreadPool.SHORT_TASKS.schedule( _drainer);
		}
	}

	/**
	 * Runs the posted calls in order until none is left. A call that throws is dropped, as
	 * WorkerThread drops a failing task, and the next one runs.
	 */
	private void drain()
	{
		while ( true)
		{
			final Runnable call;
			synchronized ( this)
			{
				if ( _calls.isEmpty())
				{
					_draining= false;
					return;
				}
				call= (Runnable) _calls.removeFirstElement();
			}
			try
			{
				call.run();
			}
			catch ( RuntimeException ex)
			{
				// ignore it
			}
			catch ( Error err)
			{
				synchronized ( this)
				{
					if ( _calls.isEmpty())
						_draining= false;
					else
						WorkerThreadPool.SHORT_TASKS.schedule( _drainer);
				}
				throw err;
			}
		}
	}
}
