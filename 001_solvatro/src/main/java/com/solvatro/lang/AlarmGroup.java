/*
 * Keeps the pending alarms of one group in a TreeSet ordered by due time and serial number, and
 * hands each alarm's task to its pool when the time comes. rescheduleAt adds an alarm and, if no
 * runner is active, schedules this object's run on a long-task pool; run sleeps in wait until the
 * earliest alarm is due, fires due alarms in order and returns once the set is empty. The group's
 * lock guards the set, _running and _waitUntil, and notifyAll wakes the runner when an earlier
 * alarm arrives or the set empties.
 */
package com.solvatro.lang;

import com.solvatro.HQNlogger;

import java.util.Iterator;
import java.util.TreeSet;

final class AlarmGroup 
    implements Runnable
{
    private final boolean _isDaemon;
    private final TreeSet _alarmSet = new TreeSet(); 
    private boolean _running;
    /**
     * Due time of the alarm the runner is waiting for, or Long.MIN_VALUE when no runner has waited
     * yet, so no new alarm triggers a wake-up then.
     */
    private long _waitUntil = Long.MIN_VALUE;
    
    AlarmGroup(boolean isDaemon)
    {
        _isDaemon = isDaemon;
    }

    public synchronized void logPendingAlarms()
    {
        try 
        {
            java.util.Iterator iter = _alarmSet.iterator();
            while (iter.hasNext())
                HQNlogger.log("Alarms", 2, "Pending non-daemon "+
                            "Alarm preventing clean shut-down: "+
                            iter.next());
        } 
        catch (Exception ex)
        {
            /* do nothing */
        }
    }
    
    /**
     * Holds this lock throughout; wait releases it, which is the only time rescheduleAt and cancel
     * can change the set while the runner is active.
     */
    public synchronized void run()
    {
        TreeSet alarmSet = _alarmSet;
        try
        {
            while (true) // loop around the fire alarms
            {
                Iterator iter = alarmSet.iterator();
                if (iter.hasNext() == false) 
                    return; // no more fire alarms; finally sets _running
                Alarm alarm = (Alarm)iter.next();
                long whenToRun = alarm.when;
                long timeToWait = 
                    whenToRun - System.currentTimeMillis();
                // After waiting, the loop re-reads the head, so a timeout, a notifyAll or an
                // interrupt all lead to the same re-check.
                if (timeToWait > 0) // not yet
                {
                    try 
                    {
                        _waitUntil = whenToRun;
                        wait(timeToWait);
                    } 
                    catch (InterruptedException ex) 
                    {
                        // ignore
                    }
                } 
                else // Alarm time has arrived 
                {
                    // Removing through the iterator before scheduling keeps a fired alarm out of
                    // the set, so a later cancel finds nothing to remove.
                    iter.remove();
                    // schedule alarm on the pool it requested
                    alarm.pool.schedule(alarm.task);
                }
            }
        } 
        finally // ensure that the Runnable ending is set properly
        {
            // Cleared in finally so that the next rescheduleAt starts a new runner even if run
            // ended by an exception.
            _waitUntil = Long.MIN_VALUE;
            _running = false;
        }

    }

    Alarm scheduleAt(ThreadPool pool,
                     long when, Runnable task)
    {
        return rescheduleAt(new Alarm(pool, this, when, task),
                            when,
                            task);
    }

    Alarm rescheduleAt(Alarm alarm, long when, 
                       Runnable task)
    {
        TreeSet alarmSet = _alarmSet;

        synchronized(this)
        {
            // kick off permanent thread if necessary:
            if (_running == false)
            {
                if (this._isDaemon)
                {
                    WorkerThreadPool.LONG_DAEMON_TASKS.
                        schedule(this, "DaemonAlarmGrp");
                }
                else
                {
                    WorkerThreadPool.LONG_TASKS.
                        schedule(this, "NormalAlarmGrp");
                }
                // Set under the lock and cleared only in run's finally, so at most one runner per
                // group is scheduled at a time.
                _running = true;
            }

            alarmSet.add(alarm);
            // Example: runner waiting until 1000; an alarm for 500 wakes it to wait on the new
            // head, one for 2000 does not.
            if (when < _waitUntil)
            {
                // scheduled job is due sooner than
                // the one currently waiting for
                notifyAll();
            }
        }
        return alarm;
    }

    /* package-scope method called from Alarm.cancel: */
    synchronized boolean cancel(Alarm alarm)
    {
        TreeSet alarmSet = _alarmSet;
        boolean isRerunnable = alarm.task instanceof Rerunnable;
        if (isRerunnable) 
        {
            // do the cancelling of such Rerunnables atomically:
            ((Rerunnable)alarm.task)._isCancelled = true;
        }
        boolean succeeded;
        if (alarmSet.remove(alarm))
        {
            // An empty set wakes the runner so it returns and frees its pool thread instead of
            // sleeping until the removed time.
            if (alarmSet.isEmpty())
            {
                // delete previous timeout
                notifyAll();
            }
            succeeded = true;
        }
        else
        {
            // A Rerunnable counts as cancelled even when its alarm is not in the set at this
            // moment, since its flag was set above.
            succeeded = isRerunnable; // always succeeds for Rerunnables
        }
        
        return succeeded;
    }
}
