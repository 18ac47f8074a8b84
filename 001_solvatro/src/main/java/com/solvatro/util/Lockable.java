/*
 * A one-way lock: once lock sets the flag nothing clears it, and the implementing container then
 * refuses every change. HQNvector and HQNhashtable implement it.
 */
package com.solvatro.util;

/**
 * An object which can be locked against further modification.
 */
public interface Lockable
{
	/**
	 * Locks the object; from then on its mutators throw RuntimeException("locked").
	 */
	void lock();

	boolean isLocked();
}
