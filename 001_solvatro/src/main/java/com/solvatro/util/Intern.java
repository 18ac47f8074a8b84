/*
 * A weak intern table: internWeak returns the one held object whose content equals the probe's,
 * or stores a clone of the probe and returns that. Content is compared through internHashCode and
 * internEquals, so a caller may reuse one scratch probe. Each held object sits in a chained bucket
 * behind a WeakReference; once the garbage collector clears one, its entry is dropped on the next
 * call, so an object nobody else uses does not stay alive.
 */
package com.solvatro.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Keeps Internable objects unique by content, without keeping them alive.
 */
public final class Intern
{
	private static final int INITIAL_CAPACITY = 31;

	/**
	 * A bucket link that holds its object weakly and remembers the content hash, so a cleared entry
	 * can still be found in its bucket.
	 */
	private static final class Entry extends WeakReference
	{
		final int hash;

		Entry next;

		Entry(Object referent, int hash, Entry next, ReferenceQueue queue)
		{
			super(referent, queue);
			this.hash = hash;
			this.next = next;
		}
	}

	/**
	 * Receives each Entry once the collector clears it.
	 */
	private final ReferenceQueue cleared = new ReferenceQueue();

	private Entry[] table = new Entry[INITIAL_CAPACITY];

	private int count = 0;

	/**
	 * Returns the held object equal in content to <code>probe</code>; if there is none, holds a
	 * clone of the probe and returns the clone.
	 */
	public synchronized Object internWeak(Internable probe)
	{
		expungeCleared();

		final int hash = probe.internHashCode();
		int index = (hash & 0x7FFFFFFF) % table.length;
		for (Entry e = table[index]; null != e; e = e.next)
		{
			// An entry already cleared but not yet queued has a null referent and is passed over.
			Object held = e.get();
			if (hash == e.hash && null != held && probe.internEquals(held))
				return held;
		}

		if (count >= table.length)
		{
			rehash();
			index = (hash & 0x7FFFFFFF) % table.length;
		}
		Internable clone = (Internable) probe.clone();
		Entry entry = new Entry(clone, hash, table[index], cleared);
		table[index] = entry;
		++count;
		clone.setReference(entry);
		return clone;
	}

	/**
	 * Unlinks every entry the collector has cleared since the last call.
	 */
	private void expungeCleared()
	{
		for (Entry gone; null != (gone = (Entry) cleared.poll());)
		{
			int index = (gone.hash & 0x7FFFFFFF) % table.length;
			for (Entry e = table[index], prev = null; null != e; prev = e, e = e.next)
			{
				if (e == gone)
				{
					if (null == prev)
						table[index] = e.next;
					else
						prev.next = e.next;
					--count;
					break;
				}
			}
		}
	}

	/**
	 * Doubles the bucket count, plus one to keep it odd, and relinks every entry.
	 */
	private void rehash()
	{
		Entry[] old = table;
		Entry[] grown = new Entry[2 * old.length + 1];
		for (int ix = old.length; --ix >= 0;)
		{
			for (Entry e = old[ix], next; null != e; e = next)
			{
				next = e.next;
				int index = (e.hash & 0x7FFFFFFF) % grown.length;
				e.next = grown[index];
				grown[index] = e;
			}
		}
		table = grown;
	}
}
