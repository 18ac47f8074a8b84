/*
 * The one operation Alarm, MethodCallQueue and WorkerThread need from a pool of threads: hand it a
 * task to run on one of its threads.
 */
package com.solvatro.lang;

/**
 * A pool of threads that runs submitted tasks.
 * 
 * @see WorkerThreadPool
 */
public interface ThreadPool
{
	/**
	 * Schedule a task to be run on one of the pool's threads.
	 * 
	 * @param task
	 *            the task to be scheduled.
	 */
	void schedule( Runnable task);
}
