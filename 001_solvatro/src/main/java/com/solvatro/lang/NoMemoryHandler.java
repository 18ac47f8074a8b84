/*
 * Called wherever an OutOfMemoryError is caught. The first call frees a small reserve of heap and
 * starts the registered hook on a new daemon thread, so the caller can rethrow the error at once;
 * later calls do nothing.
 */
package com.solvatro.lang;

/**
 * Runs the registered NoMemoryHook once, when the Java heap is first found exhausted.
 * 
 * @see NoMemoryHook
 */
public final class NoMemoryHandler
{
	/**
	 * Heap held back so that the hook's thread can still be started after an OutOfMemoryError.
	 */
	private static byte [] __reserve= new byte[ 64 * 1024];

	private static NoMemoryHook __hook;

	private static boolean __hasRun;

	private NoMemoryHandler()
	{
	}

	/**
	 * Set the hook to be called when the heap is exhausted, replacing any earlier one.
	 * 
	 * @param hook
	 *            the hook, or null for none.
	 */
	public static synchronized void setHook( NoMemoryHook hook)
	{
		__hook= hook;
	}

	/**
	 * Start the hook on a daemon thread, the first time only. Returns at once and never throws, so
	 * callers can rethrow the OutOfMemoryError they caught.
	 */
	public static void run()
	{
		final NoMemoryHook hook;
		synchronized ( NoMemoryHandler.class)
		{
			if ( __hasRun)
			{
				return;
			}
			__hasRun= true;
			__reserve= null;
			hook= __hook;
		}
		if ( null == hook)
		{
			return;
		}
		try
		{
			final Thread thread= new Thread( "NoMemory")
			{
				public void run()
				{
					hook.noMemoryHook();
				}
			};
			thread.setDaemon( true);
			thread.start();
		}
		catch ( Throwable t)
		{
			// Still no memory for a thread; the caller's error goes on regardless.
		}
	}
}
