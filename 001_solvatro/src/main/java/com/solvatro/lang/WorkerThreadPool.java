/*
 * Runs Runnable tasks on pooled threads: schedule either starts a new WorkerThread for a task or
 * pushes it onto a last-in first-out stack of pending tasks, and waitForTask, for a worker with
 * nothing to do, pops a pending task or returns null once the pool's timeout passes. Both paths
 * run under the pool's own monitor, which guards the thread, waiter and pending counts, and the
 * notify in schedule wakes one thread blocked in waitForTask. A shared volatile flag set by
 * setShuttingDown stops idle threads from waiting for more work. Five static pools are built at
 * class load, each taking a sequential id from a lock-guarded counter.
 */
package com.solvatro.lang;

import java.util.Vector;

/**
 * A simple helper class for managing a pool of worker threads. This class maintains a central
 * collection of worker threads. When a new task is submitted to the worker thread pool, a new
 * thread is created to execute it provided that the maximum number of worker threads specified in
 * the constructor has not yet been reached. If a new thread cannot be created another pending
 * worker thread in the pool will eventually execute it. Pending worker threads automatically die
 * after an idle period specified by the timeout parameter in the constructor.
 * 
 * @see Runnable
 * @see ThreadGroup
 * @see ThreadPool
 */
public final class WorkerThreadPool
	implements ThreadPool
{
	/**
	 * Markup for the default maximum thread pool size.
	 */
	public static final int UNLIMITED_THREADS= 128;

	/**
	 * Markup for the default timeout.
	 */
	public static final int DEFAULT_TIMEOUT= 2000;

	/**
	 * The name of the System property used to define the maximum number of threads (default
	 * {@value #DEF_MAX_SHORT_TASK_THREADS}) to deal with short tasks.
	 */
	public static final String MAX_SHORT_TASK_THREADS_PROP=
		WorkerThreadPool.class.getName() + ".MaxShortTaskThreads";

	/**
	 * The default maximum number of threads used to handle short tasks.
	 */
	public static final int DEF_MAX_SHORT_TASK_THREADS= 8;

	/**
	 *  The maximum number of threads that will be created to perform short tasks.
	 */
	public static final int MAX_SHORT_TASK_THREADS= getMaxShortTaskThreadsProp();

	/**
	 * Called once during class initialisation to set MAX_SHORT_TASK_THREADS. A missing property
	 * falls back through getProperty's default argument and an unparsable value such as "eight"
	 * falls back through the catch, so both give 8.
	 */
	private static final int getMaxShortTaskThreadsProp()
	{
		final String count= System.getProperty( MAX_SHORT_TASK_THREADS_PROP,
											    Integer.toString( DEF_MAX_SHORT_TASK_THREADS));
		try
		{
			return Integer.parseInt( count);
		}
		catch ( Exception ex)
		{
			return DEF_MAX_SHORT_TASK_THREADS;
		}
	}

	/**
	 * A lock object used to avoid race conditions while allocating a unique id to each worker
	 * thread pool.
	 */
	public static final Object ID_LOCK= new Object();

	// Static flag used to prevent threads from looping once JVM shuts down.
	private volatile static boolean __reuseThreads= true;

	private static final Vector POOLS= null;

	/**
	 * This worker thread pool should be used when the performing methods are relatively
	 * long-lived, for example, servicing requests.
	 */
	public static final WorkerThreadPool LONG_TASKS= new WorkerThreadPool( "LongTask",
													   DEFAULT_TIMEOUT,
													   UNLIMITED_THREADS,
													   Thread.NORM_PRIORITY,
													   false);

	/**
	 * This worker thread pool should only be used when the performing methods are short-lived and
	 * guaranteed not to block, for example, modifying a counter.
	 */
	public static final WorkerThreadPool SHORT_TASKS=
		new WorkerThreadPool( "ShortTask",
							  DEFAULT_TIMEOUT,
							  MAX_SHORT_TASK_THREADS,
							  Thread.NORM_PRIORITY,
							  false);

	/**
	 * This worker thread pool should be used when the threads events are relatively long-lived and
	 * are to be executed asynchronously, for example, sending email to many email addresses or TCP
	 * connect attempts to many hosts (event models where all threads are executed synchronously
	 * bleed resources).
	 */
	public static final WorkerThreadPool LONG_BACKGROUND_TASKS=
		new WorkerThreadPool( "LBackgrnd", DEFAULT_TIMEOUT, UNLIMITED_THREADS, Thread.MIN_PRIORITY,
							  true);
	/**
	 * This worker thread pool should be used when the threads events are relatively short lived and
	 * are to be executed asynchronously, for example, cleaning out stale data.
	 */
	public static final WorkerThreadPool SHORT_BACKGROUND_TASKS=
		new WorkerThreadPool( "SBackgrnd", DEFAULT_TIMEOUT, MAX_SHORT_TASK_THREADS,
							  Thread.MIN_PRIORITY, false);

	/**
	 * This worker thread pool should not be used on an on-demand basis but instead to create long
	 * lived daemon threads like the manager threads.
	 */
	public static final WorkerThreadPool LONG_DAEMON_TASKS=
		new WorkerThreadPool( "LDaemon", DEFAULT_TIMEOUT, UNLIMITED_THREADS, Thread.NORM_PRIORITY,
							  true);

	/**
	 * Set flags to indicate that worker threads should not be re-used. This should be called after
	 * a shutdown has been requested and the ORBs are being shut down.
	 */
	public static final void setShuttingDown()
	{
		// A volatile write, so workers see it on their next check in waitForTask. Threads already
		// blocked in wait() notice it only when notified or when their wait times out, because
		// nothing here wakes them.
		__reuseThreads= false;
	}

	/**
	 * Get the Java ThreadGroup for this WorkerThreadPool.
	 * 
	 * @return the ThreadGroup instance that keeps track of all threads owned by this
	 *         WorkerThreadPool.
	 */
	public ThreadGroup getThreadGroup()
	{
		return ( _threadGroup);
	}

	/**
	 * Get the symbolic name of the WorkerThreadPool.
	 * 
	 * @return a human readable name for this WorkerThreadPool. The symbolic name does not have to
	 *         be unique.
	 */
	public String getName()
	{
		return ( _name);
	}

	/**
	 * Get the unique ID for this WorkerThreadPool.
	 * 
	 * @return the unique id of this WorkerThreadPool.
	 */
	public int getID()
	{
		return ( _id);
	}

	/**
	 * Check if the worker threads are daemon or non-daemon.
	 * 
	 * @return a flag indicating if threads in this pool are daemon or non-daemon.
	 */
	public boolean isDaemon()
	{
		return ( _isDaemon);
	}

	/**
	 * Get the default priority that will be given to threads by this WorkerThreadPool.
	 * 
	 * @return the default priority given to threads in this WorkerThreadPool.
	 * @see Thread#setPriority
	 */
	public int getPriority()
	{
		return ( _priority);
	}

	/**
	 * Get the timeout for threads. This is the maximum delay, in milliseconds, between pending
	 * tasks before a thread dies.
	 * 
	 * @return the timeout of threads in this WorkerThreadPool.
	 */
	public int getTimeout()
	{
		return ( _timeoutMillis);
	}

	/**
	 * Get the maximum number of worker threads that may exist at any given time.
	 * 
	 * @return the maximum number of threads allowed in this WorkerThreadPool.
	 */
	public int getMaxThreads()
	{
		return ( _maxThreads);
	}

	/**
	 * Get the current number of threads in the WorkerThreadPool.
	 * 
	 * @return the current number of threads in this WorkerThreadPool.
	 */
	public synchronized int getNumThreads()
	{
		// Synchronized because schedule and decNumThreads change this count under the same
		// monitor.
		return ( _numThreads);
	}

	/**
	 * Constructor defining thread parameters.
	 * 
	 * @param name
	 *            the symbolic name of this WorkerThreadPool. The name need not be unique.
	 * @param timeoutMillis
	 *            the timeout, in milliseconds, after which idle threads self-destruct.
	 * @param maxThreads
	 *            the maximum number of threads to be created. Unless the tasks running in the
	 *            WorkerThreadPool are expected to block waiting for external events to happen, it
	 *            may make sense to limit the number of threads to a number equal to or less than
	 *            the number of CPU's.
	 * @param priority
	 *            the default priority given to threads. This should, preferably, be one of the
	 *            Thread priority constants (<code>Thread.MIN_PRIORITY</code>,
	 *            <code>Thread.MAX_PRIORITY</code>, <code>Thread.NORM_PRIORITY</code>) but any
	 *            integer will do.
	 * @param daemon
	 *            whether the threads of this pool are daemon threads.
	 * @see ThreadGroup
	 * @see Thread#setDaemon
	 * @see Thread#setPriority
	 */
	public WorkerThreadPool( String name, int timeoutMillis, int maxThreads, int priority,
							 boolean daemon)
	{
		// The _id field initializer has already run before this body, so pools are numbered in
		// construction order and the five static pools get ids 0 to 4.
		_threadGroup= new WorkerThreadGroup( name);
		_timeoutMillis= timeoutMillis;
		_name= name;
		_maxThreads= maxThreads;
		_priority= priority;
		_isDaemon= daemon;
	}

	/**
	 * Convenience constructor. Builds a WorkerThreadPool using default parameters. Sets the
	 * timeout to {@link #DEFAULT_TIMEOUT}, the maximumThreads to
	 * {@link #UNLIMITED_THREADS}, the priority to <code>Thread.NORM_PRIORITY</code> and the
	 * daemon flag to <code>false</code>.
	 * 
	 * @param name
	 *            the name of the ThreadPool.
	 * 
	 * @see Thread#setDaemon
	 */
	public WorkerThreadPool( String name)
	{
		// Gives a 2000 ms idle timeout and a cap of 128 threads.
		this( name, DEFAULT_TIMEOUT, UNLIMITED_THREADS, Thread.NORM_PRIORITY, false);
	}

	///////////////////////////////////////////////////////////////////
	/**
	 * Schedule the execution of a runnable class. Create a new worker thread to execute the new
	 * task immediately if the maximum number of threads has not been reached. Otherwise pass the
	 * task to a pending thread which will start it as soon as possible. The pool name will be used
	 * as the worker (i.e. the thread that is performing the task) ID.
	 * 
	 * @param task
	 *            the task to be scheduled.
	 * @see Runnable
	 */
	public void schedule( Runnable task)
	{
		schedule( task, _name);
	}

	/**
	 * Schedule the execution of a runnable class.
	 * 
	 * @param task
	 *            the task to be scheduled.
	 * @param workerID
	 *            the thread ID to be given to the worker thread performing this task if a new
	 *            thread is spawned to perform it.
	 * 
	 * @see Runnable
	 * @see ThreadGroup
	 */
	public synchronized void schedule( Runnable task, String workerID)
	{
		final TaskStack tasks= _pendingTasks;			// Faster without field indirection.
		// Counts the load at this call: queued tasks plus live threads plus the new task. With 2
		// queued and 3 threads the mark becomes at least 6, and it only ever rises.
		final int nTasks= tasks.size() + _numThreads + 1;
		if ( nTasks > _highWaterMark)
		{
			_highWaterMark= nTasks;
		}

		// A waiting thread is free for this task only if fewer tasks are queued than there are
		// threads in waitForTask. For example, 1 waiter and 0 queued means the task is queued for
		// that waiter. Otherwise a new thread starts unless the cap is reached, and in that case
		// the task stays on the stack until some thread calls waitForTask.
		if ( tasks.size() < _numWaiting || _numThreads >= _maxThreads)
		{
			// Either an idle thread can take the task or no more threads may be created.

			tasks.push( task, workerID);
			// Wakes one thread blocked in waitForTask. If none is waiting the notify has no
			// effect, but the task stays on the stack for the next waitForTask call. Tasks are
			// popped newest first, so under load the most recently queued task runs first.
			notify();
			return;
		}

		// The thread is counted before it starts, so a concurrent schedule, which must hold this
		// monitor too, sees it toward the cap. _nextId gives each thread a per-pool sequence
		// number: 0 for the first, 1 for the next, and so on.
		++_numThreads;
		new WorkerThread( this, task, workerID, _nextId++).start();
	}

	/**
	 * Pairs with the increment in schedule and takes the same monitor. It must be called exactly
	 * once per thread that leaves the pool, or the count stays high and schedule queues tasks at
	 * the cap instead of starting threads.
	 */
	synchronized void decNumThreads()
	{
		--_numThreads;
	}

	/**
	 * Get the total number of worker threads that have been associated with this WorkerThreadPool
	 * since it was created.
	 * 
	 * @return the number of threads that have been associated with this WorkerThreadPool.
	 */
	public int totalThreadsAllocated()
	{
		// Equals the next per-pool thread number, since schedule uses _nextId++ for every thread
		// it starts.
		return ( _nextId);
	}

	/////////////////////////////////////////////////////
	/**
	 * Allocate a unique id number and return it.
	 */
	private static int createID()
	{
		// Uses a class-wide lock rather than the pool's monitor because ids are unique across all
		// pools. ID_LOCK is declared above the static pools, so it exists when their field
		// initializers call this. __nextID has no initializer, so its default 0 is not reset after
		// those pools draw their ids.
		synchronized ( ID_LOCK)
		{
			return ( __nextID++);
		}
	}

	/**
	 * Wait for a pending task. The thread will persist after completing its current task if there
	 * is a pending task. Otherwise it will die.
	 */
	synchronized NamedTask waitForTask()
	{
		final TaskStack tasks= _pendingTasks;
		NamedTask task;

		// Counting this thread as a waiter before checking the stack lets schedule hand it a task
		// instead of starting a new thread. The finally block undoes the count on every exit,
		// including interruption.
		++_numWaiting;

		try
		{
			// The first pop does not wait, so a task queued while this thread was busy is taken at
			// once. After setShuttingDown an empty stack returns null here without waiting.
			task= tasks.pop();
			if ( null == task && __reuseThreads)
			{
				// A fixed deadline lets the loop wait only for the time left after an early
				// wakeup. With a 2000 ms timeout, a notify at 500 ms whose task another thread
				// already took leads to a further wait of about 1500 ms. A timeout of 0 makes the
				// first wait unbounded, as Object.wait(0) waits until notified.
				final long deadline= System.currentTimeMillis() + _timeoutMillis;
				long timeoutRemaining= _timeoutMillis;
				do
				{
					// wait releases the pool's monitor, so schedule can push and notify in the
					// meantime.
					wait( timeoutRemaining );
					task= tasks.pop();
				}
				// Stops once a task is popped, shutdown is flagged, or the deadline passes. The
				// remaining time is recomputed only when the first two tests fail, so the loop
				// never calls wait with zero or less.
				while ( null == task && __reuseThreads
						&& 0 < ( timeoutRemaining= deadline - System.currentTimeMillis()));
			}
		}
		catch ( InterruptedException e)
		{
			// Thread interrupted. Abandon task and die.
			task= null;
		}
		finally
		{
			--_numWaiting;
		}
		// Null means timeout, interruption or shutdown, and leaves the caller with no task to run.
		return ( task );
	}

	//////////////////////////////////////////////////////
	/**
	 * Get a string with information about this ThreadPool. This includes the priority, maximum
	 * number of threads and daemon flag.
	 * 
	 * @return status information about this ThreadPool.
	 */
	public String toString()
	{
		// For example, "1-ShortTask:max=8, prio=5, non-daemon" for SHORT_TASKS when the property
		// is not set.
		return ( _id + "-" + _name + ":max=" + _maxThreads + ", prio=" + _priority + ", "
				 + ( _isDaemon ? "daemon" : "non-daemon"));
	}

	/**
	 * Debugging hook; currently does nothing.
	 */
	public static void debugReport()
	{
	}

/////////////////////////////////////////////////////////////////////////
// Instance fields.
/////////////////////////////////////////////////////////////////////////

	// Every instance needs a unique ID.
	private static int __nextID;

	private WorkerThreadGroup _threadGroup;

	// Symbolic name of worker thread.
	private String _name;

	// This is unique for every instance.
	private final int _id= createID();

	// Whether new threads are daemon or non-daemon threads.
	private boolean _isDaemon;

	private int _priority;

	private int _timeoutMillis;

	private int _maxThreads;

	/**
	 * Threads started by schedule and not yet removed through decNumThreads; guarded by the pool's
	 * monitor.
	 */
	private int _numThreads;

	private int _nextId;

	/**
	 * Largest queued-plus-running-plus-new count seen by schedule.
	 */
	private int _highWaterMark;

	/**
	 * Touched only inside the pool's synchronized methods, which is why TaskStack has no locking
	 * of its own.
	 */
	private final TaskStack _pendingTasks= new TaskStack( 2);

	/**
	 * Threads currently inside waitForTask; schedule compares the stack size with it to decide
	 * between queueing and starting a thread.
	 */
	private int _numWaiting;

	/**
	 * An extensible array of objects useful for holding a stack of tasks.
	 */
	private static final class TaskStack
	{
		private NamedTask [] _array;
		private int _size;

		/**
		 * The initial capacity must be positive, since growth doubles the current length.
		 */
		TaskStack( int initialSize)
		{
			_array= new NamedTask[ initialSize];
		}

		/**
		 * Grows by doubling when full: with capacity 2, a third push copies both entries into a
		 * new array of 4.
		 */
		void push( Runnable task, String workerID)
		{
			NamedTask [] array= _array;
			final int size= array.length;
			final int ix= _size;
			if ( ix >= size)
			{
				array= new NamedTask[ 2 * size];
				System.arraycopy( _array, 0, array, 0, ix);
				_array= array;
			}
			array[ ix ]= new NamedTask( task, workerID );
			_size= ix + 1;
		}

		/**
		 * Returns the most recently pushed task, or null when empty, which waitForTask reads as no
		 * work.
		 */
		NamedTask pop()
		{
			if ( 0 == _size)
			{
				return ( null );
			}
			
			final NamedTask task= _array[ --_size ];
			_array[ _size ]= null;
			return ( task );
		}

		int size()
		{
			return ( _size );
		}
	}
}

// End of WorkerThreadPool class.
