/*
 * Yields the keys of an HQNvector's Dictionary-like access: the Integer indices 0 to size-1, read
 * against the vector's current size.
 */
package com.solvatro.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class HQNvectorKeyEnumerator
	implements Enumeration
{
	private final HQNvector vector;

	private int index = 0;

	HQNvectorKeyEnumerator(HQNvector vector)
	{
		this.vector = vector;
	}

	public boolean hasMoreElements()
	{
		return index < vector.elementCount;
	}

	public Object nextElement()
	{
		if (index >= vector.elementCount)
			throw new NoSuchElementException("HQNvectorKeyEnumerator");
		return Integer.valueOf(index++);
	}
}
