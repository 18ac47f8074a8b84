/*
 * Maps keys to values by equals and hashCode, much like java.util.Hashtable, plus the one-way
 * lock flag of HQNvector. The entries live in a ClosedHashMap, so keys must not be null while
 * values may be. As in HQNvector, each operation that subclasses may need to extend comes in a
 * pair: the public method synchronizes on the table and delegates to a public unsafe twin, which
 * does the work without synchronization and is what subclasses override (RIPConfig keeps a reverse
 * map and OrderedRIPConfig a key order in step this way). Readers skip synchronization once the
 * table is locked. The enumerations walk a snapshot, so the table may change while one is in use.
 */
package com.solvatro.util;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * A Hashtable we can lock, unlock on demand is invalid.
 * <hr>
 */
public class HQNhashtable implements Cloneable, Lockable, Serializable
{
	private static final long serialVersionUID = -3920816487601835275L;

	/**
	 * Backing store; unsafeClone gives each clone its own copy.
	 */
	private ClosedHashMap table;

	/**
	 * Set by lock and never reset; mutators check it, and readers use it to skip synchronization.
	 */
	protected boolean locked = false;

	public HQNhashtable()
	{
		table = new ClosedHashMap();
	}

	public synchronized void lock()
	{
		this.locked = true;
	}

	public boolean isLocked()
	{
		return this.locked;
	}

	/**
	 * Every mutator calls this before changing anything.
	 */
	protected void lockedException()
	{
		throw new RuntimeException("locked");
	}

	public int size()
	{
		return table.size();
	}

	public boolean isEmpty()
	{
		return table.isEmpty();
	}

	/**
	 * Returns the value held for <code>key</code>, or null when there is none; a null value also
	 * reads as null, so containsKey tells the two apart.
	 */
	public Object get(Object key)
	{
		if(this.locked)
		{
			return table.get(key);
		}
		else
		{
			synchronized(this)
			{
				return table.get(key);
			}
		}
	}

	public boolean containsKey(Object key)
	{
		if(this.locked)
		{
			return table.containsKey(key);
		}
		else
		{
			synchronized(this)
			{
				return table.containsKey(key);
			}
		}
	}

	/**
	 * Whether some key maps to a value equal to <code>value</code>; this scans every entry.
	 */
	public boolean contains(Object value)
	{
		if(this.locked)
		{
			return table.containsValue(value);
		}
		else
		{
			synchronized(this)
			{
				return table.containsValue(value);
			}
		}
	}

	public synchronized Object put(Object key, Object value)
	{
		return unsafePut(key, value);
	}

	/**
	 * Maps <code>key</code> to <code>value</code> and returns the value it replaced, or null.
	 */
	public Object unsafePut(Object key, Object value)
	{
		if(this.locked)
			lockedException();

		return table.put(key, value);
	}

	public synchronized Object remove(Object key)
	{
		return unsafeRemove(key);
	}

	/**
	 * Drops the entry for <code>key</code> and returns its value, or null when there was none.
	 */
	public Object unsafeRemove(Object key)
	{
		if(this.locked)
			lockedException();

		return table.remove(key);
	}

	public synchronized void clear()
	{
		unsafeClear();
	}

	public void unsafeClear()
	{
		if(this.locked)
			lockedException();

		table.clear();
	}

	public Object clone()
	{
		if(this.locked)
		{
			// A locked table cannot change, so it is shared rather than copied.
			return this;
		}
		else
		{
			synchronized(this)
			{
				return unsafeClone();
			}
		}
	}

	/**
	 * Copies through super.clone, so a subclass gets an instance of its own class with all its
	 * fields, and then gives the copy its own table; keys and values themselves are shared.
	 */
	public Object unsafeClone()
	{
		if(this.locked)
		{
			return this;
		}
		else
		{
			HQNhashtable t = null;
			try
			{
				t = (HQNhashtable)super.clone();
			}
			catch (CloneNotSupportedException e)
			{
				// this shouldn't happen, since we are Cloneable
				throw new Error("Cloneable");
			}
			t.table = (ClosedHashMap)table.clone();
			return t;
		}
	}

	public Enumeration keys()
	{
		if(this.locked)
		{
			return unsafeKeys();
		}
		else
		{
			synchronized(this)
			{
				return unsafeKeys();
			}
		}
	}

	public Enumeration unsafeKeys()
	{
		return snapshot(IdentityHashtableEnumerator.topicKeys);
	}

	public Enumeration elements()
	{
		if(this.locked)
		{
			return unsafeElements();
		}
		else
		{
			synchronized(this)
			{
				return unsafeElements();
			}
		}
	}

	public Enumeration unsafeElements()
	{
		return snapshot(IdentityHashtableEnumerator.topicValues);
	}

	/**
	 * Enumerates the entries as HashEntry objects carrying each key and its value.
	 */
	public Enumeration keysElements()
	{
		if(this.locked)
		{
			return unsafeKeysElements();
		}
		else
		{
			synchronized(this)
			{
				return unsafeKeysElements();
			}
		}
	}

	public Enumeration unsafeKeysElements()
	{
		return snapshot(IdentityHashtableEnumerator.topicKeysValues);
	}

	/**
	 * Walks copies of the table's slot arrays, in which a null key marks a free slot, so later
	 * changes to the table do not reach an enumeration already handed out.
	 */
	private Enumeration snapshot(int topic)
	{
		return new IdentityHashtableEnumerator(table.getKeyTable().clone(),
		                                       table.getValueTable().clone(),
		                                       topic);
	}

	/**
	 * Two tables are equal when they hold equal keys mapped to equal values.
	 */
	public boolean equals(Object o)
	{
		if(this.locked)
		{
			return unsafeEquals(o);
		}
		else
		{
			synchronized(this)
			{
				return unsafeEquals(o);
			}
		}
	}

	protected boolean unsafeEquals(Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof HQNhashtable))
			return false;
		return table.equals(((HQNhashtable)o).table);
	}

	public int hashCode()
	{
		if(this.locked)
		{
			return table.hashCode();
		}
		else
		{
			synchronized(this)
			{
				return table.hashCode();
			}
		}
	}

	public String toString()
	{
		if(this.locked)
		{
			return unsafeToString();
		}
		else
		{
			synchronized(this)
			{
				return unsafeToString();
			}
		}
	}

	/**
	 * Lists the entries in unsafeKeysElements order, so a subclass that orders its keys prints in
	 * that order, e.g. {a=1, b=<null>}.
	 */
	public String unsafeToString()
	{
		StringBuffer sb = new StringBuffer("{");
		for (Enumeration e = unsafeKeysElements(); e.hasMoreElements();)
		{
			HashEntry he = (HashEntry)e.nextElement();
			sb.append(he.key).append('=').append((he.value != null) ? he.value : "<null>");
			if (e.hasMoreElements())
				sb.append(", ");
		}
		return sb.append("}").toString();
	}
}
