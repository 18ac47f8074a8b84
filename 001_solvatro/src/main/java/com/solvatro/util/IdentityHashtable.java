/*
 * Maps keys to values by object identity rather than equals, using open addressing over two
 * parallel arrays. A key's home slot is its identity hash modulo the odd table length, and probing
 * moves downward, wrapping from slot 0 to the last slot. A null key marks a free slot and ends
 * every probe, so one free slot must always remain; put grows the table through rehash once count
 * reaches threshold. No method synchronizes, and the enumerators read the live arrays directly.
 */
package com.solvatro.util;

import java.util.Enumeration;

public final class IdentityHashtable implements Cloneable
{

	/**
	 * Null marks a free slot; every stored key is non-null because put rejects null.
	 */
	protected Object[]	keyTable;

	protected Object[]	valueTable;

	protected int		count		= 0;

	/**
	 * Entry count at which put triggers rehash; kept below keyTable.length so a free slot always
	 * remains to end probes.
	 */
	protected int		threshold;

	protected float		loadFactor;

	public IdentityHashtable(int initialCapacity, float loadFactor)
	{
		if (initialCapacity < 0 || loadFactor < 0.0 || loadFactor > 1.0)
		{
			throw new IllegalArgumentException();
		}

		// After the first check rejects values outside 0 to 1, the load factor is clamped to the
		// range 0.2 to 0.9.
		if (loadFactor < 0.2f)
		{
			loadFactor = 0.2f;
		}
		else if (loadFactor > 0.9f)
		{
			loadFactor = 0.9f;
		}

		if (initialCapacity < 4)
			initialCapacity = 4;

		// make sure items/capacity <= 0.9
		threshold = initialCapacity + 1;

		this.loadFactor = loadFactor;

		// Example with the defaults: capacity 4 gives threshold 5 and length (int)(5/0.75) = 6,
		// made odd to 7, so the table grows when the fifth entry is added.
		initialCapacity = (int) (threshold / loadFactor) | 1;
		if (threshold >= initialCapacity)
		{
			// With load factor 0.9 and threshold 5, the length is only 5, so threshold drops to 4
			// to leave one slot free.
			threshold = initialCapacity - 1;
		}

		keyTable = new Object[initialCapacity];
		valueTable = new Object[initialCapacity];
	}

	public IdentityHashtable(int initialCapacity)
	{
		this(initialCapacity, 0.75f);
	}

	public IdentityHashtable()
	{
		this(0);
	}

	public int size()
	{
		return count;
	}

	public boolean isEmpty()
	{
		return (count == 0);
	}

	public boolean contains(Object value)
	{
		Object[] vt = valueTable;
		Object[] kt = keyTable;

		// Values are compared by identity in a full scan of occupied slots, so the cost follows
		// the table length rather than a probe chain.
		for (int i = kt.length; i-- > 0;)
		{
			if (kt[i] != null && vt[i] == value)
			{
				return true;
			}
		}
		return false;
	}

	public boolean containsKey(Object key)
	{
		Object[] kt = keyTable;
		int length = kt.length;
		// Masking clears the sign bit so the modulo always yields a valid slot.
		int index = (System.identityHashCode(key) & 0x7FFFFFFF) % length;

		for (Object k; (k = kt[index]) != null; index--)
		{
			if (key == k)
				return true;
			// Wraps from slot 0 to the end; the loop's index-- then lands on the last slot.
			if (index == 0)
				index = kt.length;
		}

		return false;
	}

	public Object get(Object key)
	{
		Object[] kt = keyTable;
		int length = kt.length;
		int index = (System.identityHashCode(key) & 0x7FFFFFFF) % length;

		for (Object k; (k = kt[index]) != null; index--)
		{
			if (key == k)
				return valueTable[index];
			if (index == 0)
				index = kt.length;
		}

		return null;
	}

	public Object put(Object key, Object value)
	{
		// Make sure the key is not null
		if (key == null)
		{
			throw new NullPointerException();
		}

		// Replace the value if the key is already in the hashtable.
		Object[] kt = keyTable;
		int length = kt.length;
		int index = (System.identityHashCode(key) & 0x7FFFFFFF) % length;

		for (Object k; (k = kt[index]) != null; index--)
		{
			if (key == k)
			{
				Object obj = valueTable[index];
				valueTable[index] = value;
				return obj;
			}
			if (index == 0)
				index = kt.length;

		}

		// index now points at the free slot that ended the probe, which is where the new key goes.
		kt[index] = key;
		valueTable[index] = value;

		// count is incremented before the check, so the table grows as soon as it holds threshold
		// entries.
		if (++count >= threshold)
		{
			rehash();
		}

		return null;
	}

	public Object remove(Object key)
	{

		// Look up the key in the hashtable.
		Object[] kt = keyTable;
		int length = kt.length;
		int index = (System.identityHashCode(key) & 0x7FFFFFFF) % length;

		for (Object k; (k = kt[index]) != null; index--)
		{
			if (key == k)
			{
				// hqnIndex is the hole left by the removed entry; hqnIndex2 is the home slot of
				// each later entry in the chain.
				int hqnIndex = index;
				int hqnIndex2 = 0;
				Object obj = valueTable[index];

				// move following entries of the probe chain into the freed slot
				for (;;)
				{
					if (index == 0)
					{
						index = kt.length;
					}

					index--;

					if (kt[index] == null)
					{
						break;
					}

					hqnIndex2 = (System.identityHashCode(kt[index]) & 0x7FFFFFFF)
					        % kt.length;

					// An entry moves into the hole only if it is away from home and the hole lies
					// earlier on its downward probe path than its current slot. With length 7 and
					// the hole at 3, an entry at slot 2 whose home is 4 has distances 1 and 2, so
					// it moves and slot 2 becomes the hole; an entry sitting at its home slot
					// stays.
					if (hqnIndex2 != index
					        && (hqnIndex2 - hqnIndex + kt.length) % kt.length < (hqnIndex2
					                - index + kt.length)
					                % kt.length)
					{
						kt[hqnIndex] = kt[index];
						valueTable[hqnIndex] = valueTable[index];
						hqnIndex = index;
					}
				}

				// Emptying the final hole keeps every remaining key reachable from its home slot
				// without tombstones.
				kt[hqnIndex] = null;
				valueTable[hqnIndex] = null;

				count--;

				return obj;
			}
			if (index == 0)
			{
				index = keyTable.length;
			}
		}

		return null;
	}

	public void clear()
	{
		Object[] kt = keyTable;
		Object[] vt = valueTable;

		for (int i = kt.length; --i >= 0;)
		{
			kt[i] = null;
			vt[i] = null;
		}

		count = 0;
	}

	public final Object clone()
	{
		IdentityHashtable t;

		try
		{
			t = (IdentityHashtable) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// this shouldn't happen, since we are Cloneable
			throw new Error("Cloneable");
		}

		// Both arrays are copied so the clone's slots change independently; keys and values
		// themselves are shared.
		final int length = keyTable.length;

		Object tempObjects[] = new Object[length];
		System.arraycopy(keyTable, 0, tempObjects, 0, length);
		t.keyTable = tempObjects;

		tempObjects = new Object[length];
		System.arraycopy(valueTable, 0, tempObjects, 0, length);
		t.valueTable = tempObjects;

		return t;
	}

	public Enumeration keys()
	{
		return new IdentityHashtableEnumerator(keyTable, valueTable, IdentityHashtableEnumerator.topicKeys);
	}

	public Enumeration elements()
	{
		return new IdentityHashtableEnumerator(keyTable, valueTable, IdentityHashtableEnumerator.topicValues);
	}

	public Enumeration keysElements()
	{
		return new IdentityHashtableEnumerator(keyTable, valueTable, IdentityHashtableEnumerator.topicKeysValues);
	}

	public String toString()
	{
		int max = count - 1;

		StringBuffer ret = new StringBuffer();
		// Both enumerations walk the same slots in the same order, so each key pairs with its own
		// value.
		Enumeration keys = keys();
		Enumeration elementsValues = elements();
		int i = 0;

		ret.append("{ " + count + " entries: ");

		for ( /* Empty */; i <= max; ++i)
		{
			Object k = keys.nextElement();
			Object v = elementsValues.nextElement();

			ret.append(k.toString() + "=");

			if (v != null)
			{
				ret.append(v.toString());
			}
			else
			{
				ret.append("null");
			}

			if (i < max)
			{
				ret.append(", ");
			}
		}
		ret.append(" }");

		return ret.toString();
	}

	/**
	 * @memo Hashcode of hashtable
	 */
	public int hashCode()
	{
		int result = 602470179;
		final int length = keyTable.length;
		Object k, v;

		for (int i = 0; i < length; ++i)
		{
			k = keyTable[i];

			if (k != null)
			{
				v = valueTable[i];

				// XOR makes the result independent of slot order; keys contribute their identity
				// hash, values their hashCode, and null values a fixed constant.
				result ^= System.identityHashCode(k) * (8907898 + ((v == null) ? 2522477 : v.hashCode()));
			}
		} // for

		return result;
	}

	/**
	 * Keys and values are compared by identity.
	 */
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}

		if (o == this)
		{
			return true;
		}

		if (o instanceof IdentityHashtable == false)
		{
			return false;
		}

		final IdentityHashtable otherTable = (IdentityHashtable) o;

		if (count != otherTable.count)
		{
			return false;
		}

		// All keys in this hashtable must ref to same object in the other
		// and all values must match too.
		boolean result = true;

		final int length = keyTable.length;
		Object k, v1, v2;

		for (int i = 0; i < length; ++i)
		{
			k = keyTable[i];
			if (k != null)
			{
				// Value identity is checked only after the key is confirmed present, because get
				// also returns null for a missing key.
				if (otherTable.containsKey(k))
				{
					v1 = valueTable[i];
					v2 = otherTable.get(k);

					// Identity check
					if (v1 != v2)
					{
						result = false;

						break;
					}
				}
				else
				{
					result = false;

					break;
				}
			}
		}

		return result;
	}

	/**
	 * An equal count plus every key present in the other table means the key sets match; values
	 * are ignored.
	 */
	public boolean keysEqual(IdentityHashtable otherTable)
	{
		// Check for the same object
		if (otherTable == this)
		{
			return true;
		}

		if (count != otherTable.count)
		{
			// if the counts differ => NOT SAME
			return false;
		}
		// Same count: make sure every key of this table
		// is also in the other table.
		boolean result = true;

		final int length = keyTable.length;
		Object k;

		for (int i = 0; i < length; ++i)
		{
			k = keyTable[i];

			if (k != null)
			{
				if (otherTable.containsKey(k) == false)
				{
					result = false;

					break;
				}
			}
		}

		return result;
	}

	protected void rehash()
	{
		// Continuing the defaults: threshold 5 becomes 11, and the capacity becomes
		// (int)(11/0.75)+1 = 15, which is already odd.
		threshold = 2 * threshold + 1;

		Object[] hqnKeyTable = keyTable;
		Object[] hqnValueTable = valueTable;

		int length = hqnKeyTable.length;
		int newCapacity = (int) (threshold / loadFactor) + 1;

		newCapacity |= 1; // make odd

		keyTable = new Object[newCapacity];
		valueTable = new Object[newCapacity];
		// count restarts at zero because put counts each reinserted entry again; the entries
		// number less than the new threshold, so these puts cannot trigger another rehash.
		count = 0;

		for (Object key; length-- > 0;)
		{
			if ((key = hqnKeyTable[length]) != null)
			{
				put(key, hqnValueTable[length]);
			}
		}
	}
}
