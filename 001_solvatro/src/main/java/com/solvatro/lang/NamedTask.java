/*
 * A pending task of a WorkerThreadPool together with the name the worker thread that runs it
 * takes.
 */
package com.solvatro.lang;

/**
 * A task queued in a WorkerThreadPool and the worker ID its thread is named after.
 */
final class NamedTask
{
	final Runnable _task;

	final String _name;

	NamedTask( Runnable task, String name)
	{
		_task= task;
		_name= name;
	}
}
