/*
 * Walks the live elements of an HQNvector from index 0 up to its current size, so changes made to
 * the vector during the walk are seen.
 */
package com.solvatro.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class HQNvectorEnumerator
	implements Enumeration
{
	private final HQNvector vector;

	private int index = 0;

	HQNvectorEnumerator(HQNvector vector)
	{
		this.vector = vector;
	}

	public boolean hasMoreElements()
	{
		return index < vector.elementCount;
	}

	public Object nextElement()
	{
		// The count is read on every call, so elements removed meanwhile end the walk early.
		if (index >= vector.elementCount)
			throw new NoSuchElementException("HQNvectorEnumerator");
		return vector.elementData[index++];
	}
}
