/*
 * One key-value pair handed out by the keysElements enumerations of IdentityHashtable and
 * HQNhashtable. The fields are public, so callers read he.key and he.value directly.
 */
package com.solvatro.util;

/**
 * A key, its hash and its value, as returned by <code>keysElements()</code>.
 */
public class HashEntry
{
	public final Object key;

	/**
	 * The hash the table stored for the key; the enumerators pass 0, as they do not need it.
	 */
	public final int hash;

	public final Object value;

	public HashEntry(Object key, int hash, Object value)
	{
		this.key = key;
		this.hash = hash;
		this.value = value;
	}
}
