/*
 * Gives callers a handle on a task set to go off at an absolute time in System.currentTimeMillis()
 * milliseconds, and orders those handles inside two shared AlarmGroup instances, one daemon and
 * one normal. The static schedule methods turn a delay into an absolute time with whenIsThat,
 * choose a group by the isDaemon flag and let that group build the Alarm and add it to its sorted
 * set; periodic alarms are built by a Rerunnable instead. Each Alarm fixes at construction the
 * pool its task will run on and a serial number from a shared counter, which compareTo uses to
 * break ties in time. Cancelling goes back through the group the alarm was built for.
 */
package com.solvatro.lang;

import java.util.Date;

/**
   Alarms are scheduled to run either after a delay or at a regular
   interval. An alarm is identified by an object of this class
   which may be cancelled with the instance cancel method.
   
   <P>
   
   Cancelling a periodic Alarm also marks its <code>Rerunnable</code>
   as cancelled.
 */
public final class Alarm implements Comparable
{
    /**
     * Each group keeps its own sorted set and its own runner, so daemon and normal alarms wait in
     * separate runners.
     */
    private static final AlarmGroup normalAlarmGroup =
	new AlarmGroup(false);
    private static final AlarmGroup daemonAlarmGroup =
	new AlarmGroup(true);

    /**
     * Last serial number handed out, guarded by serialNumberLock; the first alarm gets 1 and each
     * later one the next value.
     */
    private static long lastSerialNumber = 0;
    private static final Object serialNumberLock = new Object();

    // package-scope fields:
    final AlarmGroup group;
    /**
     * Absolute due time; the group's TreeSet is ordered by it through compareTo, so it must not
     * change while the alarm is in a set or the alarm would be misplaced.
     */
    long when;
    final Runnable task;
    /**
     * Unique per Alarm, so two distinct alarms never compare as equal, and the TreeSet, which
     * treats a compareTo of 0 as a duplicate, keeps both.
     */
    final long serialNumber;
    final ThreadPool pool;

    Alarm(ThreadPool pool,
	  AlarmGroup group,
	  long when, Runnable task)
    {
	this.group = group;
	this.when = when;
	this.task = task;
	// A null pool is resolved here, once, so the firing code in AlarmGroup.run can call
	// alarm.pool.schedule without a null check.
	if (null == pool) 
	{
	    this.pool = WorkerThreadPool.SHORT_TASKS;
	}
	else
	{
	    this.pool = pool;
	}
	synchronized (serialNumberLock)
	{
	    this.serialNumber = ++lastSerialNumber;
	}
    }
    
    //=====================================================================
    // public static methods

    /**
       Schedule an alarm to run once after a delay translated to an
       absolute time.
       
       @param isDaemon whether the alarm is kept in the daemon alarm
       group (waiting on <code>WorkerThreadPool.LONG_DAEMON_TASKS</code>)
       or in the normal one (waiting on
       <code>WorkerThreadPool.LONG_TASKS</code>).

       @param delay the delay (in <code>System.currentTimeMillis()</code>
       msecs) to wait; if this is < 0 the delay is taken to be 0.

       @param task the task to run when the alarm goes off; it runs on
       <code>WorkerThreadPool.SHORT_TASKS</code>.
       
       @return the scheduled alarm.
       
       @see #whenIsThat
    */
    public static Alarm scheduleAfter
	(boolean isDaemon,
	 long delay,
	 Runnable task)
    {
	return scheduleAfter(null, isDaemon, delay, task);
    }

    /**
       Schedule an alarm to run once after a delay translated to an
       absolute time.
       
       @param pool the pool to run the task in, or null if the task
       should run on <code>WorkerThreadPool.SHORT_TASKS</code>.

       @param isDaemon whether the alarm is kept in the daemon alarm
       group or in the normal one.

       @param delay the delay (in <code>System.currentTimeMillis()</code>
       msecs) to wait; if this is < 0 the delay is taken to be 0.

       @param task the task to run when the alarm goes off.

       @return the scheduled alarm.
       
       @see #whenIsThat
    */
    public static Alarm scheduleAfter
	(ThreadPool pool,
	 boolean isDaemon,
	 long delay,
	 Runnable task)
    {
	// Through whenIsThat, a negative delay counts as zero and a delay large enough to overflow
	// becomes Long.MAX_VALUE.
	return scheduleAt(pool, isDaemon, whenIsThat(delay), task);
    }

    /**
       Schedule an alarm to run periodically.
       
       @param period the delay in msecs between alarms.
       
       @param task The task to run when the alarm goes off.
       
       @return the scheduled alarm.
    */
    public static Alarm scheduleEvery(long period, Runnable task)
    {
	// Rerunnable.schedule(null) creates and returns the Alarm; cancelling that Alarm also marks
	// the Rerunnable as cancelled in AlarmGroup.cancel.
	return (new Rerunnable(period, task)).schedule(null);
    }
    
    /**
       Schedule an alarm to run periodically.
       
       @param pool the pool to run the alarm in, or null for the
       default pool.

       @param period the delay in msecs between alarms.
       
       @param task The task to run when the alarm goes off.
       
       @return the scheduled alarm.
       
       @see #cancel
    */
    public static Alarm scheduleEvery
	(ThreadPool pool, long period, Runnable task)
    {
	return (new Rerunnable(period, task)).schedule(pool);
    }

    /**
       Schedule an alarm to run once.
       
       @param isDaemon whether the alarm is kept in the daemon alarm
       group or in the normal one.
       
       @param when the time (in <code>System.currentTimeMillis()</code>
       msecs) at which the alarm goes off.
       
       @param task The task to run when the alarm goes off; it runs on
       <code>WorkerThreadPool.SHORT_TASKS</code>.
       
       @return the scheduled alarm.
    */
    public static Alarm scheduleAt(boolean isDaemon,
				   long when, Runnable task)
    {
	return scheduleAt(null, isDaemon, when, task);
    }
    
    /**
       Schedule an alarm to run once.
       
       @param pool the pool to run the task in, or null if the task
       should run on <code>WorkerThreadPool.SHORT_TASKS</code>.
       
       @param isDaemon whether the alarm is kept in the daemon alarm
       group or in the normal one.
       
       @param when the time (in <code>System.currentTimeMillis()</code>
       msecs) at which the alarm goes off.
       
       @param task The task to run when the alarm goes off.

       @return the scheduled alarm.
    */
    public static Alarm scheduleAt(ThreadPool pool,
				   boolean isDaemon,
				   long when,
				   Runnable task)
    {
	// The chosen group builds the Alarm with itself as group, so a later cancel goes through the
	// same group's lock.
	return (isDaemon ? daemonAlarmGroup : normalAlarmGroup)
	    .scheduleAt(pool, when, task);
    }

    /**
     Reschedule an alarm to run once in the daemon alarm group.

     @param alarm the alarm to reschedule. (This method assumes that
     the alarm is dead, i.e. it has either run or been cancelled.)
     
     @param when the time in milliseconds at which the alarm goes off.
     Note, this is the value as used in <code>setTime</code> of class
     <code>java.util.Date</code>.

     @return the scheduled alarm. */

    static Alarm rescheduleAt(Alarm alarm, long when,
			      Runnable task)
    {
	// The existing object is reused, keeping its serial number, pool and group field; the daemon
	// set places it by its own when field, while the when argument only decides whether the runner
	// is woken.
	return daemonAlarmGroup
	    .rescheduleAt(alarm, when, task);
    }
    /**
       Return the time at which an alarm will happen given a delay in
       msecs. If the delay is negative, the alarm is assumed to be for
       now.
       
       @param msecs The delay (in msecs) until the alarm goes off.

       @return the time (using the algorithm of
       <code>java.util.Date()</code> in msecs) at which the alarm goes
       off.
    */
    static long whenIsThat(long msecs)
    {
	if (msecs < 0) 
	{
	    msecs = 0;
	}
	long now = System.currentTimeMillis();
	long then = now + msecs;
	// Example: now = 1000 and msecs = Long.MAX_VALUE wrap to a negative sum below now, so the
	// result is clamped to Long.MAX_VALUE rather than becoming a time in the past.
	if (then < now) then = Long.MAX_VALUE; // overflow
	return then;
    }
    
    //=====================================================================
    // other public methods

    /**
       Return a string for printing.
       @return a <code>String</code> representing the alarm with
       details of the serial number, the task and the time for which
       it is set. */

    public String toString()
    {
	return "Alarm("+serialNumber+": "+task+
	    " at "+new Date(when)+")";
    }
    
    /**
       Cancel the alarm. This method should be called if the alarm
       concerned cannot be allowed to run after some necessary
       condition has become false.
       
       @return <code>true</code> if the alarm was successfully
       cancelled, <code>false</code> if it had already been completed
       or cancelled.
    */
    public boolean cancel()
    {
	// The group removes the alarm under its own lock, which serialises this with firing: an alarm
	// already taken off the set to run is not found and false results, unless its task is a
	// Rerunnable.
	return group.cancel(this);
    }

    /**
       Compare this alarm with another alarm. If the alarms occur at
       the same time, the order of scheduling is used to break the
       tie; i.e., the alarm which was scheduled first will occur
       "first".
       
       @param obj the alarm with which to compare this alarm
       
       @return 1 if this alarm occurs after the given alarm, -1 if it
       occurs before it, and 0 if both are the same alarm.
    */
    public int compareTo(Object obj)
    {
	Alarm alarm = (Alarm)obj;
	// Same serial number means the same alarm, checked first so an alarm always compares equal to
	// itself.
	if (serialNumber == alarm.serialNumber)
	{
	    return 0;
	}
	if (when == alarm.when)
	{
	    // Example: two alarms both due at 5000 with serials 4 and 7; the one with 4 sorts first,
	    // so equal-time alarms fire in scheduling order.
	    return (serialNumber > alarm.serialNumber) ? 1 : -1;
	}
	return (when > alarm.when) ? 1 : -1;
    }

    //=====================================================================
    // pseudo-package-private methods

    public static void logPendingNonDaemonAlarms()
    {
	// Logs every alarm still waiting in the normal group; the daemon group is not examined.
	normalAlarmGroup.logPendingAlarms();
    }
}
