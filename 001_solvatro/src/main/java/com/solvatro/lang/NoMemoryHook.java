/*
 * What NoMemoryHandler calls back once the Java heap has run out.
 */
package com.solvatro.lang;

/**
 * Implemented by the object, such as the Application, that clears up when the heap is exhausted.
 * 
 * @see NoMemoryHandler#setHook
 */
public interface NoMemoryHook
{
	/**
	 * Called once, on a thread of its own, after an OutOfMemoryError.
	 */
	void noMemoryHook();
}
