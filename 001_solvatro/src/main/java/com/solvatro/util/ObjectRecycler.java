/*
 * Base of the recyclers: a fixed-capacity pool of objects handed back for reuse. The pool array is
 * made on the first put and always has exactly capacity slots, with null marking a free slot and
 * size counting the used ones; subclasses take objects out themselves through getPool, clearing
 * the slot and decrementing size. put fills the first free slot and leaves a full pool to
 * putWhenFull. Nothing here synchronizes; the subclasses' get and put do.
 */
package com.solvatro.util;

import java.lang.reflect.Array;

/**
 * A pool of reusable objects.
 */
public abstract class ObjectRecycler
{
	/**
	 * Number of slots in the pool.
	 */
	protected final int capacity;

	/**
	 * Number of pooled objects, i.e. of non-null slots.
	 */
	protected int size = 0;

	private Object[] pool = null;

	protected ObjectRecycler(int capacity)
	{
		this.capacity = capacity;
	}

	/**
	 * Returns the live pool, of length capacity, or null if nothing was ever put.
	 */
	protected final Object[] getPool()
	{
		return pool;
	}

	/**
	 * Hands <code>item</code> back for reuse.
	 *
	 * @return whether it was pooled; null is never pooled
	 */
	public boolean put(Object item)
	{
		if (null == item)
			return false;
		if (null == pool)
			pool = new Object[capacity];
		if (size < capacity)
		{
			for (int ix = 0; ix < capacity; ++ix)
			{
				if (null == pool[ix])
				{
					pool[ix] = item;
					++size;
					return true;
				}
			}
		}
		return putWhenFull(pool, item);
	}

	/**
	 * Decides what happens to <code>item</code> when every slot of <code>items</code> is used.
	 *
	 * @return whether it was pooled
	 */
	protected abstract boolean putWhenFull(Object[] items, Object item);

	/**
	 * A putWhenFull for arrays that keeps the biggest ones: <code>item</code> replaces the shortest
	 * pooled array if it is longer than that one.
	 */
	protected boolean putArrayWhenFull(Object[] items, Object item)
	{
		int shortest = -1;
		int shortestLength = Array.getLength(item);
		for (int ix = 0; ix < items.length; ++ix)
		{
			int length = Array.getLength(items[ix]);
			if (length < shortestLength)
			{
				shortest = ix;
				shortestLength = length;
			}
		}
		if (shortest < 0)
			return false;
		items[shortest] = item;
		return true;
	}

	/**
	 * Takes any pooled object out of the pool.
	 *
	 * @return the object, or null if the pool is empty
	 */
	protected final Object takeAny()
	{
		if (0 < size)
		{
			for (int ix = 0; ix < capacity; ++ix)
			{
				Object item = pool[ix];
				if (null != item)
				{
					pool[ix] = null;
					--size;
					return item;
				}
			}
		}
		return null;
	}
}
