/*
 * Keeps an ordered, growable list of objects in an array, much like java.util.Vector, plus a
 * one-way lock flag. Once lock or unsafeLock sets the flag, no method clears it, and every mutator
 * throws RuntimeException("locked"). Most operations come in pairs: the public method synchronizes
 * on the instance and delegates to an unsafe twin that does the work without synchronization, for
 * callers that already hold the monitor or own the vector alone. Readers skip synchronization once
 * the vector is locked, because a locked vector no longer changes.
 */
package com.solvatro.util;

import com.solvatro.lang.Predicate;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A safer Vector because we can lock it, unlock on demand is invalid.
 * Accessing elements with a negative index raises ArrayIndexOutOfBoundsException
 * <hr>
 */
public class HQNvector implements Cloneable, Lockable, Serializable
{
	/**
	 * Backing store; only indices below elementCount hold elements, and its length is the
	 * capacity.
	 */
	protected Object[] elementData;
	protected int elementCount = 0;
	/**
	 * Growth step used by unsafeEnsureCapacity; zero or less means the capacity doubles instead.
	 */
	protected int capacityIncrement;
	/**
	 * Set by lock or unsafeLock and never reset; mutators check it, and readers use it to skip
	 * synchronization.
	 */
	protected boolean locked = false;

	private static final long serialVersionUID = 525503902841339688L;

	public HQNvector(int initialCapacity, int capacityIncrement)
	{
	    elementData = new Object[initialCapacity];
	    this.capacityIncrement = capacityIncrement;
	}

	public HQNvector(int initialCapacity)
	{
		this(initialCapacity, 0);
	}

	public HQNvector()
	{
	    this(10);
	}

    public HQNvector(Enumeration e)
	{
		// Starts from the default capacity of ten, then appends each enumerated element in order,
		// growing as needed.
		this();
        while (e.hasMoreElements())
		{
            addElement(e.nextElement());
		}
	}

	/**
	 * Builds an unlocked copy sized exactly to the source's element count, with capacityIncrement
	 * 0 so it doubles when grown.
	 */
	public HQNvector(HQNvector keyData)
	{
			// a locked source cannot change, so only an unlocked one needs synchronization
			Object elData[];
			int elCount;
			if(keyData.locked)
		    {
		    	elCount = keyData.elementCount;
	    		elData  = new Object[elCount];
	    		System.arraycopy(keyData.elementData, 0, (Object [])elData, 0, elCount);
		    }
		    else
		    {
		    	synchronized(keyData)
	    		{
		    		elCount = keyData.elementCount;
		    		elData  = new Object[elCount];
		    		System.arraycopy(keyData.elementData, 0, (Object [])elData, 0, elCount);
	    		}
			}
		    	
		    
		    elementData   = elData; 
			elementCount  = elCount; 
		    capacityIncrement = 0;
	}

	public HQNvector(Object[] keys)
	{
	    this(keys, true);
	}	
	
	public HQNvector(Object[] keys, boolean makeCopy)
	{
		int el_count = keys.length;

		// With makeCopy false, the caller's array becomes the backing store, so writes through
		// either one are seen by both until growth replaces it.
		if(makeCopy)
		{
			Object objs[] = new Object[el_count];
			System.arraycopy((Object [])keys, 0, (Object [])objs, 0, el_count);
			elementData = objs;
		}
		else
			elementData = keys;
			
		elementCount = el_count;	
		capacityIncrement = 0;
	}

	public HQNvector(Vector keys)
	{
	    Object ea[];
		int elCount;
	    
	    // Holding the Vector's monitor keeps size and copyInto consistent with each other while
	    // the copy is taken.
	    synchronized(keys)
	    {
		    elCount = keys.size();
	    	ea = new Object[elCount];
	    	keys.copyInto(ea);
	    }
		elementData    =  ea; 
		elementCount   =  elCount;
		capacityIncrement = 0;
	}

	public synchronized void lock()
	{
		this.locked = true;
	}
	
	/**
	 * Sets the flag without taking the monitor, for callers that already hold it or own the vector
	 * alone.
	 */
	public void unsafeLock()
	{
		this.locked = true;
	}
	
	public boolean isLocked()
	{
		return this.locked;
	}
	
	/**
	 * Every mutator calls this before changing anything, so a locked vector is never left partly
	 * modified.
	 */
	protected void lockedException()
	{
		throw new RuntimeException("locked");
	}
	
	/**
	 * Copies the elements into the given array.
	 * @return the number of elements copied
	 */
	public int copyInto(Object anArray[])
	{
		if(this.locked)
		{
		    // The target array must have at least elementCount slots, or arraycopy throws.
		    return unsafeCopyInto(anArray);
		}
		else
		{
			synchronized(this)
			{
				return unsafeCopyInto(anArray);
			}
		}
	}

	public int unsafeCopyInto(Object anArray[])
	{
		System.arraycopy(elementData, 0, (Object [])anArray, 0, elementCount);
		return elementCount;
	}

	public Object [] toArray()
	{
		Object copy[] ;
		
		if(this.locked)
		{
			copy = new Object[elementCount];
			unsafeCopyInto(copy);
			return copy;			
		}
		else
		{
			synchronized(this)
			{
				copy = new Object[elementCount];
				unsafeCopyInto(copy);
				return copy;
			}
		}

	}

	public synchronized void trimToSize()
	{
	    synchronized(this)
	    {
	        unsafeTrimToSize();
	    }
	}
	
	/**
	 * Shrinks the backing array to exactly elementCount; with 3 elements in a capacity of 10, the
	 * new array has length 3.
	 */
	public void unsafeTrimToSize()
	{
		if(this.locked)
		    lockedException();
		    
	    int oldCapacity = elementData.length;
        if (elementCount < oldCapacity)
        {
            Object oldData[] = elementData;
            elementData = new Object[elementCount];
            System.arraycopy(oldData, 0, this.elementData, 0, elementCount);
        }
	}
    
    /**
     * Increases the capacity of this <tt>HQNvector</tt> instance, if
     * necessary, to ensure that it can hold at least the number of elements
     * specified by the minimum capacity argument.
     *
     * @param   minCapacity   the desired minimum capacity.
     */
    public synchronized void ensureCapacity(int minCapacity)
    {
        synchronized(this)
        {
            unsafeEnsureCapacity(minCapacity);
        }
    }
    
    public void unsafeEnsureCapacity(int minCapacity)
    {
	    if(this.locked)
		    lockedException();	
    
        int oldCapacity = elementData.length;
        if (minCapacity > oldCapacity)
        {
            Object oldData[] = elementData;
            // Example: capacity 10 with increment 0 grows to 20, and with increment 5 to 15. When
            // the step still falls short, minCapacity is used; at capacity 0, doubling stays 0, so
            // adding one element gives capacity 1.
            int newCapacity = (capacityIncrement > 0) ? (oldCapacity + capacityIncrement) : (oldCapacity * 2);
            if (newCapacity < minCapacity)
            {
                newCapacity = minCapacity;
            }            
            elementData = new Object[newCapacity];
            System.arraycopy(oldData, 0, elementData, 0, elementCount);
        }
    }
    
	public synchronized void setSize(int newSize)
	{
	    synchronized(this)
	    {
	        unsafeSetSize(newSize);
		}
	}
    
	public void unsafeSetSize(int newSize)
	{
	    if(this.locked)
		    lockedException();	
        // Shrinking nulls the dropped slots so they stop holding references. Growing leaves the
        // new slots null, since fresh arrays start null and removals null out vacated slots.
        if (newSize <= elementCount)
        {
            for (int i = newSize ; i < elementCount ; i++)
            {
                elementData[i] = null;
            }
        }
        else
        {
            unsafeEnsureCapacity(newSize);
        }
        elementCount = newSize;
	}
	
	/**
	 * Counts allocated slots, which can exceed size().
	 */
	public int capacity()
	{
	    return elementData.length;
	}

	public int size()
	{
	    return elementCount;
	}

	public boolean isEmpty()
	{
	    return elementCount == 0;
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
        // The enumerator is built over this vector itself, so the caller's synchronization covers
        // only its creation, not the later iteration.
        return new HQNvectorEnumerator(this);
	}	
	
	public boolean contains(Object elem)
	{
		return (indexOf(elem, 0) >= 0);
	}
	
	public boolean unsafeContains(Object elem)
	{
		return (unsafeIndexOf(elem, 0) >= 0);
	}
	
	public boolean contains(Predicate elem)
	{
		return (indexOf(elem, 0) >= 0);
	}	

	public boolean unsafeContains(Predicate elem)
	{
		return (unsafeIndexOf(elem, 0) >= 0);
	}	
	
	public int indexOf(Object key)
	{
	    return indexOf(key, 0);
	}

	public int unsafeIndexOf(Object key)
	{
	    return unsafeIndexOf(key, 0);
	}

	public int indexOf(Predicate key)
	{
	    return indexOf(key, 0);
	}

	public int unsafeIndexOf(Predicate key)
	{
	    return unsafeIndexOf(key, 0);
	}

	public int indexOf(Object key, int aIndex)
	{
		if(this.locked)
		{
		    return unsafeIndexOf(key, aIndex);
		}
		else
		{
			synchronized(this)
			{
				return unsafeIndexOf(key, aIndex);
			}
		}
	}

	public int unsafeIndexOf(Object key, int aIndex)
	{
		// Compares with key.equals, so a null key throws NullPointerException; returns -1 when no
		// element at or after aIndex matches.
		for(int i=aIndex;i<elementCount;i++)
			if(key.equals(elementData[i]))
				return i;
		return -1;
	}

	public int indexOf(Predicate key, int aIndex)
	{
		if(this.locked)
		{
		    return unsafeIndexOf(key, aIndex);
		}
		else
		{
			synchronized(this)
			{
				return unsafeIndexOf(key, aIndex);
			}
		}
	}
	
	public int unsafeIndexOf(Predicate key, int aIndex)
	{
		// Returns the first index from aIndex on for which key.evaluate returns true, or -1.
		for(int i=aIndex;i<elementCount;i++)
			if(key.evaluate( elementData[i]) )
				return i;
		return -1;
	}	
	
	public int lastIndexOf(Object key)
	{
		// On an empty vector the start index is -1, so the backward search returns -1 without
		// reading the array.
		return lastIndexOf(key, elementCount-1);
	}
	
	public int unsafeLastIndexOf(Object key)
	{
		return unsafeLastIndexOf(key, elementCount-1);
	}
	
	public int lastIndexOf(Predicate key)
	{
		return lastIndexOf(key, elementCount-1);
	}
	
	public int unsafeLastIndexOf(Predicate key)
	{
		return unsafeLastIndexOf(key, elementCount-1);
	}

	public int lastIndexOf(Object key, int aIndex)
	{
		if(this.locked)
		{
		    return unsafeLastIndexOf(key, aIndex);
		}
		else
		{
			synchronized(this)
			{
				return unsafeLastIndexOf(key, aIndex);
			}
		}
	}
	
	public int unsafeLastIndexOf(Object key, int aIndex)
	{
		// Scans downward from aIndex through 0 and returns the highest matching index, or -1 when
		// nothing matches.
		for(int i=aIndex;i>=0;--i)
			if(key.equals(elementData[i]))
				return i;
		return -1;
	}

	public int lastIndexOf(Predicate key, int aIndex)
	{
		if(this.locked)
		{
		    return unsafeLastIndexOf(key, aIndex);
		}
		else
		{
			synchronized(this)
			{
				return unsafeLastIndexOf(key, aIndex);
			}
		}
	}
	
	public int unsafeLastIndexOf(Predicate key, int aIndex)
	{
		for(int i=aIndex;i>=0;--i)
			if(key.evaluate(elementData[i]))
				return i;
		return -1;
	}
	
	public Object elementAt(int index)
	{
		if(this.locked)
		{
		    return unsafeElementAt(index);
		}
		else
		{
			synchronized(this)
			{
				return unsafeElementAt(index);
			}
		}
	}

	public Object unsafeElementAt(int index)
	{
	    // Only the upper bound is checked here; a negative index reaches the array access, which
	    // throws ArrayIndexOutOfBoundsException itself.
	    if (index >= elementCount)
	    {
	    	throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(elementCount).toString());
	    }
		return elementData[index];
	}
	
	public Object firstElement()
	{
		if(this.locked)
		{
		    return unsafeFirstElement();
		}
		else
		{
			synchronized(this)
			{
				return unsafeFirstElement();
			}
		}
	}

	public Object unsafeFirstElement()
	{
	    // Throws NoSuchElementException on an empty vector rather than returning null.
	    if (elementCount == 0)
	    {
	    	throw new NoSuchElementException();
	    }
	    
		return elementData[0];
	}
	
	public Object lastElement()
	{
		if(this.locked)
		{
		    return unsafeLastElement();
		}
		else
		{
			synchronized(this)
			{
				return unsafeLastElement();
			}
		}
	}

	public Object unsafeLastElement()
	{
	    if (elementCount == 0)
	    {
	    	throw new NoSuchElementException();
	    }
	    
		return elementData[elementCount - 1];
	}
	
	public synchronized void setElementAt(Object obj, int index)
	{
	    synchronized(this)
	    {
	        unsafeSetElementAt(obj, index);
	    }
	}
	
	public void unsafeSetElementAt(Object obj, int index)
	{
	    if(this.locked)
	        lockedException();
	        
	    if (index >= elementCount)
	    {
	    	throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(elementCount).toString());
	    }
		elementData[index] = obj;
	}

	public synchronized void removeElementAt(int index)
	{
	    synchronized(this)
	    {
	   		unsafeRemoveElementAt(index);
	    }
	}
	
	public void unsafeRemoveElementAt(int index)
	{
	   	if(this.locked)
	        lockedException();
	        
	   	if (index >= elementCount)
		{
	   	    throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(elementCount).toString());
		}
	   	else if (index < 0)
		{
	   	    throw new ArrayIndexOutOfBoundsException(index);
		}
	   	// j counts the elements after index. For a count of 5 and index 1, j is 3, so slots 2 to 4
	   	// shift down to 1 to 3, and the old last slot is then nulled.
	   	int j = elementCount - index - 1;
	   	if (j > 0)
	   	{
			System.arraycopy(elementData, index + 1, elementData, index, j);
	   	}
	   	elementCount--;
	   	elementData[elementCount] = null;
	}
	
	public synchronized void insertElementAt(Object obj, int index)
	{
	    synchronized(this)
	    {
	        unsafeInsertElementAt(obj, index);
	    }
	}
	
	public void unsafeInsertElementAt(Object obj, int index)
	{
	    if(this.locked)
	        lockedException();
	        
	   	// index may equal elementCount, which appends; any larger index is rejected.
	   	if (index >= elementCount + 1)
	   	{
	   	    throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" > ").append(elementCount).toString());
	   	}
	   	
	   	// Capacity is ensured before shifting, so the arraycopy has room for the element pushed
	   	// past the old end.
	   	unsafeEnsureCapacity(elementCount + 1);
		System.arraycopy(elementData, index, elementData, index + 1, elementCount - index);
	   	elementData[index] = obj;
	   	elementCount++;
	}
	
	public synchronized void addElement(Object aKey)
	{
	    synchronized(this)
	    {
	        unsafeAddElement(aKey);
	    }
	}
	 
	public void unsafeAddElement(Object aKey)
	{
	    if(this.locked)
	        lockedException();
	        
		// Grows only when the array is full, following the doubling or fixed-step rule in
		// unsafeEnsureCapacity.
		unsafeEnsureCapacity(elementCount + 1);
		elementData[elementCount++] = aKey;
	}
	
	public synchronized boolean removeElement(Object elem)
	{
	   synchronized(this)
	   {
	       return unsafeRemoveElement(elem);
	   }
	}
	
	public boolean unsafeRemoveElement(Object elem)
	{
	    if(this.locked)
	        lockedException();
	    
		// Removes only the first element equal to elem, found with equals, and reports whether one
		// was found.
		int index = unsafeIndexOf(elem);
	    if (index >= 0)
	    {
			unsafeRemoveElementAt(index);
			return true;
		}
		return false;
	}

	public synchronized void removeAllElements()
	{
	    synchronized(this)
	    {
	        unsafeRemoveAllElements();
	    }
	}
	
	public void unsafeRemoveAllElements()
	{
	    if(this.locked)
	        lockedException();
	    
	    // Nulls every used slot, so the capacity is kept but no references remain.
	    for (int i = 0; i < elementCount ; i++)
	    {
	        elementData[i] = null;
	    }
	    elementCount = 0;
	}
	
	public Object clone()
	{
		if(this.locked)
		{
		    // A locked vector cannot change, so it is shared rather than copied.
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
	
	public Object unsafeClone()
	{
		if(this.locked)
		{
		    return this;
		}
		else
		{
			HQNvector v = null;
			try
			{
			    // super.clone copies every field, including capacityIncrement and the false lock
			    // flag, so the clone starts out unlocked.
			    v = (HQNvector)super.clone();
			}
			catch (CloneNotSupportedException e)
			{
			}
			// Replaces the shared array with one sized exactly to elementCount, so later changes
			// to either vector do not touch the other; the elements themselves are shared.
			v.elementData = new Object[elementCount];
			System.arraycopy(elementData, 0, v.elementData, 0, elementCount);
			return v;
		}
	}
	
	/**
	 * Returns a locked snapshot: the vector itself when it is already locked, otherwise a locked
	 * copy, which leaves this vector unlocked.
	 */
	public Object lockedClone()
	{
		HQNvector clone;
		if(this.locked)
		{
		    clone =   this;
		}
		else
		{
			synchronized(this)
			{
				clone = (HQNvector)unsafeClone();
			}
		}
		clone.lock();
		
		return clone;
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
	
	public String unsafeToString()
	{
		// Walks the elements through size() and elements(); null entries print as <null>, giving
		// for example [a, <null>, b].
		int max = size() - 1;
        StringBuffer sb = new StringBuffer();
		Enumeration it = elements();
		String o;
		
    	sb.append("[");
		for (int i = 0; i <= max; i++)
		{
			Object n = it.nextElement();
			if(n != null)
			    o = n.toString();
			else
			    o = "<null>";
			sb.append(o);
			if (i < max)
				sb.append(", ");
		}
    	sb.append("]");
		return sb.toString();
	}	
	
	// Dictionary-like access using Integer indices as keys
	public Object get(Object key)
	{
		// The key must be an Integer, or the cast throws ClassCastException; the index then
		// follows elementAt's bounds rules.
		return elementAt(((Integer)key).intValue());
	}

	public Object put(Object key, Object val)
	{
		int index = ((Integer)key).intValue();
		// Reading first makes an out-of-range index throw before any write; the old value is
		// returned, as a map would return it.
		synchronized(this)
		{
			Object oldVal = elementAt(index);
			setElementAt(val, index);
			return oldVal;
		}
	}

	public Object remove(Object key)
	{
		// Sets the slot to null rather than removing it, so size and later indices stay unchanged.
		return put(key, null);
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
		return new HQNvectorKeyEnumerator(this);
	}

	public synchronized void reverse()
	{
	    if(this.locked)
	        lockedException();

	    synchronized(this)
	    {
	    	unsafeReverse();
	    }
	}

	protected void unsafeReverse()
	{
	    if(this.locked)
	        lockedException();

	    Object data[]   = elementData;
	    int         right = elementCount;
		int         left  = 0;

		// Swaps pairs from both ends toward the middle. For 5 elements, mid is 2, so 0 swaps with
		// 4 and 1 with 3, and 2 stays in place.
		for(int mid = right >> 1; left < mid;)
		{											// symmetric swap
			right--;
			Object o    = data[left];
            data[left]  = data[right];
            data[right] = o;
			left++;
		}
		
		return;
	}	
	
	public HQNvector getReverseOf()
	{
		// Copies through the copy constructor, which always yields an unlocked vector, so
		// reversing works even when this one is locked.
		HQNvector copy = new HQNvector(this);
		copy.unsafeReverse();
		return copy;
	}
}
