/*
 * Walks the occupied slots of an IdentityHashtable's key and value arrays from the highest index
 * down, yielding keys, values or key-value HashEntry objects depending on topic.
 */
package com.solvatro.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class IdentityHashtableEnumerator
	implements Enumeration
{

	static final int	topicKeys		= 0;

	static final int	topicValues		= 1;

	static final int	topicKeysValues	= 2;

	int					index;

	Object[]			keyTable;

	Object[]			valueTable;

	int					topic;

	IdentityHashtableEnumerator(Object keyTable[], Object valueTable[], int topic)
	{
		// The constructor advances to the highest occupied slot; an index of -1 means no slots
		// remain.
		this.index = keyTable.length;
		this.keyTable = keyTable;
		this.valueTable = valueTable;
		this.topic = topic;

		while (index-- > 0 && keyTable[index] == null);
	}

	public boolean hasMoreElements()
	{
		return (index >= 0) ? true : false;
	}

	public Object nextElement()
	{
		Object result = null;
		// Remembers the slot to return, then moves index to the next occupied slot below it before
		// reading; a saved -1 means the enumeration is already exhausted.
		int key = index;

		if (index >= 0)
		{
			while (index-- > 0 && keyTable[index] == null);
		}

		if (key == -1)
			throw new NoSuchElementException("IdentityHashtableEnumerator");

		switch (topic)
		{
			case topicKeys:
				result = keyTable[key];
				break;
			case topicValues:
				result = valueTable[key];
				break;
			case topicKeysValues:
				result = new HashEntry(keyTable[key], 0, valueTable[key]);
				break;
		} // switch

		return result;
	}
}
