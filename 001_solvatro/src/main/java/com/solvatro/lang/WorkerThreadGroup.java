/*
 * The thread group that holds the threads of one WorkerThreadPool. It is not a daemon group: on
 * JDK 17 an empty daemon group is destroyed, and the pool's next thread could not join it.
 */
package com.solvatro.lang;

/**
 * The ThreadGroup of the worker threads of a WorkerThreadPool, named after the pool.
 * 
 * @see WorkerThreadPool#getThreadGroup
 */
final class WorkerThreadGroup
	extends ThreadGroup
{
	WorkerThreadGroup( String name)
	{
		super( name);
	}
}
