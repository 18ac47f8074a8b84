/*
 * Runs one task after another on a pool thread: it starts with the task it was built with, then
 * asks its WorkerThreadPool for the next one and stops when none is given. Before each later task
 * it renames itself from the task's name plus the pool and thread IDs in hex, and however it ends
 * it tells the pool to lower its thread count.
 */
package com.solvatro.lang;

/**
   <code>Thread</code> object used to execute tasks in a thread pool.
*/

public final class WorkerThread extends Thread
{
    //////////////////////////////////////////////////////////////
    // static data
    private static final String BLANK_THREAD_NAME = "         ";
    public static final int MAX_NAME_TEXT = BLANK_THREAD_NAME.length();
    // length of text name of thread
    public static final int MAX_NAME_NUM = 3;
    // hex digits in numeric tail of name: the ID within the pool
    public static final int MAX_NAME_TOTAL = 
        MAX_NAME_TEXT + 1 + MAX_NAME_NUM;
    // length of text name of thread plus pool ID digit plus numeric tail
    private static final String PADDING[] = new String[MAX_NAME_TEXT + 1];

    /**
     * PADDING[i] holds the first i blanks, so setWorkerThreadName can pad any shorter name without
     * building a string each time.
     */
    static 
    {
        for (int i = 0; i <= MAX_NAME_TEXT; i++)
            PADDING[i] = BLANK_THREAD_NAME.substring(0, i);
    }

    //////////////////////////////////////////////////////////////
    // private fields

    private Runnable _task;
    private int _id;
    private WorkerThreadPool _pool;

    //////////////////////////////////////////////////////////////
    // public methods

    /**
       Accessor method allowing access to the containing pool.
       @return the pool in which this thread is currently running.
    */

    public final ThreadPool getPool()
    {
        return _pool;
    }

    /**
       Creates a worker thread in the given pool which first runs the
       given task.
     */
    WorkerThread(WorkerThreadPool pool,
                 Runnable task,
                 String name,
                 int id)
    {
        // no target Runnable: run() below does the work
	super(pool.getThreadGroup(), null, "");
	_pool = pool;
        _id = id;
        
	// set these appropriately at construction time, not scheduling time:
        this.setDaemon(pool.isDaemon());
        // Like setDaemon above, taken from the pool while the thread is not yet started;
        // Thread.setDaemon is only allowed before start.
        this.setPriority(pool.getPriority());

        _task = task;
        setWorkerThreadName(name);
    }
 
    public final void setWorkerThreadName(String name)
    {
        StringBuffer newName = 
            new StringBuffer(MAX_NAME_TOTAL);
        // pad (or truncate) name of thread to standard length:
        int nameLen = name.length();

        // A name longer than MAX_NAME_TEXT is cut; a shorter one gets PADDING[MAX_NAME_TEXT -
        // length] blanks, so the text part always has exactly MAX_NAME_TEXT characters.
        if (nameLen > MAX_NAME_TEXT)
        {
            newName.append(name.substring(0, MAX_NAME_TEXT));
        }
        else
        {
            newName.append(name);
            newName.append(PADDING[MAX_NAME_TEXT - nameLen]);
        }
        // append pool ID and thread ID as hex digits
        int dgt1, dgt2, dgt3;
        // Each digit d becomes '0' to '9' (48 + d) or 'A' to 'F' (65 + d - 10). Example: pool ID 2
        // and _id 0x1A3 append 2, 1, A, 3; only the low four bits of the pool ID and the low
        // twelve of _id show.
        dgt1 = ((_pool.getID() & 0xF));
        newName.append((char)((dgt1 < 10) ? (48 + dgt1) : 
                              (65 + (dgt1 - 10))));
        dgt1 = ((_id >> 8) & 0xF);
        newName.append((char)((dgt1 < 10) ? (48 + dgt1) : 
                              (65 + (dgt1 - 10))));
        dgt2 = ((_id >> 4) & 0xF);
        newName.append((char)((dgt2 < 10) ? (48 + dgt2) : 
                              (65 + (dgt2 - 10))));
        dgt3 = (_id & 0xF);
        newName.append((char)((dgt3 < 10) ? (48 + dgt3) : 
                              (65 + (dgt3 - 10))));
        
        super.setName(newName.toString());
    }

    //////////////////////////////////////////////////////////////
    // thread body

    public final void run()
    {
        WorkerThreadPool pool = _pool;
        try
        {
            while (true) {
                try
                {
                    // Exceptions from a task are dropped so the thread goes on to the next task.
                    _task.run();
                }
                catch (Exception ex)
                {
                    // ignore it
                }
                catch (OutOfMemoryError ex)
                {
                    // An OutOfMemoryError calls NoMemoryHandler.run and is rethrown, ending this
                    // thread; the finally below still decrements the count.
                    NoMemoryHandler.run();
                    throw ex; // need to re-throw here!
                }
                // A null result, or a task whose _task is null, ends the loop.
                NamedTask next = pool.waitForTask();
                if (null != next)
                {
                    _task = next._task;
                    setWorkerThreadName(next._name);
                }
                else
                {
                    _task = null;
                }
                if (null == _task) break;
            }
        }
        finally
        {
            // Runs however the loop ends, including the OutOfMemoryError path and any other Error.
            pool.decNumThreads();
        }
    }
}
