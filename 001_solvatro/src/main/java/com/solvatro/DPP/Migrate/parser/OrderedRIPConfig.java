/*
 * Extends RIPConfig with a vector of key names that records insertion order, and makes the unsafe
 * key, element and entry enumerations follow that vector rather than the parent's order. Every
 * method here that adds, removes or clears entries updates the vector alongside the parent table.
 * Clones copy the vector so that the two objects keep their order independently.
 */
package com.solvatro.DPP.Migrate.parser;

import com.solvatro.util.HQNvector;
import com.solvatro.util.HashEntry;
import com.solvatro.util.Key;

import java.util.Enumeration;

/**
 * Class that provides preservation of ordering in RIPConfig objects.
 */
public class OrderedRIPConfig extends RIPConfig implements Cloneable
{
	/**
	 * Key names as strings, in the order the enumerations return them.
	 */
	private HQNvector orderedKeyTable = null;

	/** default constructor */
	public OrderedRIPConfig()
	{
		super();
		orderedKeyTable = new HQNvector(0);
	}

	/** Create a new table, with bijectivity checking on or off. */
	public OrderedRIPConfig(boolean bijectivity)
	{
		super(bijectivity);
		orderedKeyTable = new HQNvector(0);
	}

	/* augmented constructor, load in contents from named file */
	public OrderedRIPConfig(String filename)
	{
		this();
		load(filename);
	}

	/* augmented constructor, with source file as well */
	public OrderedRIPConfig(String filename, String origfile)
	{
		this();
		load(filename,origfile);
	}

	/** UNSAFE clone operation - copies table with a copy of the ordering vector. */
	public Object unsafeClone()
	{
		OrderedRIPConfig result=(OrderedRIPConfig)(super.unsafeClone());
		result.orderedKeyTable = (HQNvector) orderedKeyTable.clone();
		return result;
	}

	/**
	 * Unsafe add routine - new keys are appended to the ordering table.
	 * Ordering table gets updated <strong>unless</strong> the key is
	 * already present, or the table is enforcing bijectivity and the
	 * value is already present.
	 */
	public Object unsafePut(Object key, Object value)
	{
		// This check must run before the parent's put, since afterwards containsKey() would be
		// true. The name is appended only when the key is absent and, with bijectivity on, the
		// value is absent too.
		if (!containsKey(key) && !(isOneToOne() && contains(value)))
			orderedKeyTable.addElement( ((Key)key).getName() );
		return super.unsafePut(key, value);
	}

	/**
	 * Puts the entry and moves its key to just before the element
	 * which has keyname [beforeKey] in the ordering.
	 * @param key new entry to be placed into table.
	 * @param value new element's value.
	 * @param beforeKey String representation of key of element at which insertion
	 * is to take place.
	 */
	public Object putBefore(String key, Object value, String beforeKey)
	{
		Object oldVal = super.put(key, value);
		// Expects both key and beforeKey to be in the ordering after the put, and moves nothing if
		// key already sits just before beforeKey. Example: with order A B C D, putBefore("D", v,
		// "B") has n = 1 and m = 3, so D is removed and reinserted at 1, giving A D B C. With
		// putBefore("A", v, "C"), n = 2 and m = 0; removing A first shifts C to index 1, so A goes
		// in at n - 1 = 1, giving B A C D.
		int n = orderedKeyTable.indexOf(beforeKey);
		int m = orderedKeyTable.indexOf(key);
		if ( m != (n-1) )
		{
			orderedKeyTable.removeElementAt(m);
			orderedKeyTable.insertElementAt(key, (m<n ? n-1 : n) );
		}
		return oldVal;
	}

	/**
	 * Deletes the key (and its corresponding value) from this
	 * RIP Configuration file and from the ordering table.
	 *
	 * @param key the key to be removed.
	 */
	public Object unsafeRemove(Object key)
	{
		// The name is also dropped from the ordering, so enumerations no longer return it.
		orderedKeyTable.removeElement(((Key)key).getName());
		return super.unsafeRemove(key);
	}

	/**
	 * UNSAFE clear method.<br>
	 * Clears this table so that it contains no mappings.
	 */
	public void unsafeClear()
	{
		orderedKeyTable.removeAllElements();
		super.unsafeClear();
	}

	/**
	 * Reorder in line with provided array of key strings.
	 * A copy of the provided array of strings is used as the new
	 * ordering table.
	 */
	public void setOrder(HQNvector newOrdering)
	{
		// The vector is copied, so later changes to the caller's vector do not affect this table's
		// order.
		orderedKeyTable = (HQNvector) newOrdering.clone();
		return;
	}

	/**
	 * returns the key vector this object keeps to preserve its ordering.
	 */
	protected HQNvector orderedKeys()
	{
		// Returns the live vector, not a copy, so changing it changes the enumeration order.
		return orderedKeyTable;
	}

	// enumerate through the list of keys in appropriate order
	public Enumeration unsafeKeys()
	{
		return new RIPConfigEnumerator(this, orderedKeyTable, 0);
	}

	public Enumeration unsafeElements()
	{
		return new RIPConfigEnumerator(this, orderedKeyTable, 1);
	}

	public Enumeration unsafeKeysElements()
	{
		return new RIPConfigEnumerator(this, orderedKeyTable, 2);
	}

	/* our own enumerator class; returns keys, elements or HashEntry objects */
	private class RIPConfigEnumerator implements Enumeration
	{
		/**
		 * index walks the live ordering vector. If a key is removed mid-enumeration, the later
		 * names shift down one place and the name after the removed one is skipped.
		 */
		int index = 0, topic;
		RIPConfig config;
		HQNvector order;
		public RIPConfigEnumerator(RIPConfig conf, HQNvector ord, int topic)
		{
			this.config = conf;
			this.order = ord;
			this.topic = topic;
		}
		// 3 topics - keys, elements, keys-elements
		public boolean hasMoreElements()
		{
			return (index < order.size());
		}

		public Object nextElement()
		{
			Object result = null;
			// topic 0 returns Key objects, 1 returns the values, and 2 returns HashEntry objects
			// with hash code 0. Any other topic returns null but still advances the index.
			switch (topic)
			{
				case 0:	result = (Key.lookup((String) order.elementAt(index)));
					break;
				case 1:	result = (config.get((String)order.elementAt(index)));
					break;
				case 2:	result = (new HashEntry(Key.lookup((String) order.elementAt(index)),
						0,config.get((String) order.elementAt(index))));
					// hash code is set to 0
					break;
			}
			index++; // move to next
			return result;
		}
	} // end RIPConfigEnumerator
} // end OrderedRIPConfig
