/*
 * Keeps a set of non-null objects in an open-addressed table made of two parallel arrays: one
 * holds each element and the other its cached hash code. A zero code marks an empty slot, so a
 * real hash of zero is stored as 1. Lookup, insertion and removal all start at slot (hash &
 * 0x7fffffff) % capacity and probe downwards, wrapping from slot 0 to the last slot, until they
 * reach a match or an empty slot. mapPut grows the table through rehash once count reaches
 * threshold, and removal moves later chain members into the gap so that probes never stop early.
 * Every structural change bumps modCount, which the iterator checks.
 */
package com.solvatro.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A hash-based set implementation optimized for speed.
 * The set cannot contain null.<p>
 * Note that this implementation does not guarantee that
 * the order of the set will remain consistent over time.
 */
public class ClosedHashSet extends AbstractSet
                           implements DeepCloneable, Serializable {

    /**
	 * Serialise version
	 */
	private static final long serialVersionUID = -8010779825045953132L;
	
	/**
	 * Load factors above 1 are rejected, which keeps threshold at or below capacity, so the table
	 * never fills and probe loops always meet an empty slot.
	 */
	public ClosedHashSet(int initialCapacity, float loadFactor) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Illegal Initial Capacity: "+
                                               initialCapacity);
        }
        if(loadFactor > 1 || loadFactor <= 0) {
            throw new IllegalArgumentException("Illegal Load factor: "+
                                               loadFactor);
        }
        // A zero capacity is raised to 1 so the modulo in every probe never divides by zero.
        if (initialCapacity == 0) {
            initialCapacity = 1;
        }
        this.loadFactor = loadFactor;
        this.hashCodes = new int[initialCapacity];
        this.table = new Object[initialCapacity];
        // With capacity 1 and load factor 0.75 the threshold is (int)0.75 = 0, so the very first
        // add triggers a rehash to 7 slots with threshold 5.
        threshold = (int)(initialCapacity * loadFactor);
    }

  /**
   * Constructs a new, empty set with the specified initial
   * capacity and the default load factor, which is <tt>0.75</tt>.
   * 
   * @param initialCapacity the initial capacity of the set.
   * @throws IllegalArgumentException if the initial capacity is less
   *         than zero.
   */
    public ClosedHashSet(int initialCapacity) {
        this(initialCapacity, .75f);
    }

  /**
   * Constructs a new, empty set with a default capacity and load factor,
   * which is <tt>0.75</tt>.
   */
    public ClosedHashSet() {
        this(1);
    }

  /**
   * Constructs a new set with the same elements as the
   * specified <tt>Collection</tt>.  The set is created with
   * a capacity large enough for the collection, and a default
   * load factor of <tt>0.75</tt>. 
   *
   * @param t the collection of elements to be placed in this set.
   * @throws NullPointerException if the specified collection is null.
   */
    public ClosedHashSet(Collection t) {
        // The table is sized for t's size before addAll runs, and any duplicates in t are stored
        // once.
        this(StandardUtils.capacityFor(t.size()));
        addAll(t);
    }

  /**
   * Convenience static method returns a new ClosedHashSet with a capacity large
   * enough to hold the specified number of keys.
   */
  public static final ClosedHashSet forSize(int size) {
    return new ClosedHashSet(StandardUtils.capacityFor(size));
  }

  /**
   * Returns the number of elements in this set.
   */
    public final int size() {
        return count;
    }

    /**
     * Returns <tt>true</tt> if this set contains no elements.
     */
    public final boolean isEmpty() {
        return (count == 0);
    }

    /**
     * Returns <tt>true</tt> if this set contains the specified element.
     *
     * @param element element whose presence in this set is to be tested.
     */
    public final boolean contains(Object element)              {
        if (null == element)
            return false;

        int table[]      = hashCodes;
        int hashcodeSize = table.length;

        Object[] elementTable = this.table;

        int hc, entry, index;
        // Zero is the empty-slot marker, so a hash of 0 is treated as 1 here, exactly as mapPut
        // stored it; without this, an element hashing to 0 could never be found.
        if (0 == (hc = element.hashCode()))
            hc = 1;
        // Masking off the sign bit keeps the index non-negative. For example, hash 10 in a 7-slot
        // table starts probing at slot 3.
        index = (hc & 0x7fffffff) % hashcodeSize;

        // Probe downwards, wrapping from slot 0 to the last slot
        while (0 != (entry = table[index]))
            if (hc == entry &&
                element.equals(elementTable[index]))
                return true;
            else if (index-- == 0)
                index = hashcodeSize - 1;

        // Reaching an empty slot ends the chain, because insertion takes the first empty slot and
        // removal keeps chains unbroken.
        return false;
    }

    /**
     * Adds the specified element to this set if it is not already
     * present.
     *
     * @param element element to be added to this set.
     */
    public final boolean add(Object element) {
        // mapPut returns an existing equal element without changing count, so a changed count is
        // the only sign that the element was new.
        int oldCount = count;
        mapPut(element);
        return (count != oldCount);
    }

    /**
     * Removes the specified element from this set if present.
     *
     * @param element element to be removed.
     */
    public final boolean remove(Object element) {
        // Unlike add, which throws on null, a null argument is simply reported as absent.
        if (null == element)
            return false;

        int table[]      = hashCodes;
        int hashcodeSize = table.length;

        Object[] elementTable = this.table;

        int hc, entry, index;
        if (0 == (hc = element.hashCode()))
            hc = 1;
        index = (hc & 0x7fffffff) % hashcodeSize;

        while (0 != (entry = table[index]))
            if (hc == entry &&
                element.equals(elementTable[index])) {
                // The slot-based remove closes the gap so that later members of this probe chain
                // stay reachable.
                remove(index);
                return true;
            }
            else if (index-- == 0)
                index = hashcodeSize - 1;

        return false;
    }

  /**
   * Removes all elements from this set.
   */
  public final void clear() {
    int[] hashCodeArray  = hashCodes;
    Object[] objectArray = table;

    // Bumping modCount makes open iterators fail on their next call. The capacity is kept and only
    // the slots are emptied.
    modCount++;

    for (int i = objectArray.length; --i >= 0; ) {
        hashCodeArray[i] = 0;
        objectArray  [i] = null;
    }
    count = 0;
  }

  /**
   * Returns an iterator over the elements contained in this set.  The
   * iterator supports element removal via <tt>Iterator.remove</tt>.
   */
    public final Iterator iterator() {
        return new ClosedHashIterator();
    }

    /**
     * Returns an array of the keys contained in this hash set.
     */
    public Object[] toArray() {
        // Slots are read in ascending order, so the array order follows the table layout and can
        // change after a rehash or removal.
        Object[] elements = new Object[count];
        int n = 0;
        
        int[] table      = hashCodes;
        int hashcodeSize = table.length;
        Object[] elementTable = this.table;
        for (int i = 0; i < hashcodeSize; i++) {
            if (0 != table[i])
                elements[n++] = elementTable[i];
        }
        return elements;
    }
    
    /**
     * Returns an array of the keys contained in this hash set; the runtime type
     * of the returned array is that of the specified array.
     * If the set fits in the specified array, it is returned therein.
     * Otherwise, a new array is allocated with the runtime type of the specified
     * array and the size of this set.<p>
     * If this set fits in the specified array with room to spare
     * (i.e., the array has more elements than the set), the element in
     * the array immediately following the end of the set is set to null.<p>
     *
     * @param a the array into which the keys are to be stored, if it is big enough
     * @return an array of the keys contained in this hash set.
     */
    public Object[] toArray(Object[] a) {
        int size = count;
        // An array that is too small is replaced by a new one of the same component type, created
        // reflectively and exactly count long.
        if (a.length < size)
            a = (Object[])Array.
                           newInstance(a.getClass().getComponentType(), size);

        int n = 0;
        
        int[] table      = hashCodes;
        int hashcodeSize = table.length;
        Object[] elementTable = this.table;
        for (int i = 0; i < hashcodeSize; i++) {
            if (0 != table[i])
                a[n++] = elementTable[i];
        }

        if (a.length > size)
            a[size] = null;

        return a;
    }
    
    /**
     * Returns a shallow clone of this set in which the keys and values themselves are not deeply cloned.
     */
    public Object clone() {
        try {
            // super.clone copies count, threshold and loadFactor. The two arrays are then copied
            // so the clone's slots are independent, while the elements themselves are shared.
            ClosedHashSet t = (ClosedHashSet)super.clone();

            int size = hashCodes.length;

            int[] hashCodes  = new int[size];
            System.arraycopy(this.hashCodes, 0, hashCodes, 0, size);
            t.hashCodes = hashCodes;

            Object[] table = new Object[size];
            System.arraycopy(this.table, 0, table, 0, size);
            t.table = table;

            // The copy has no iterators yet, so its modification counter restarts at 0.
            t.modCount  = 0;

            return t;
        }
        catch (CloneNotSupportedException e) {
            throw new Error("Cloneable");
        }
    }

    /**
     * Creates a deep copy of this set, in which every element is deep-cloned
     * through <tt>StandardUtils.deepClone</tt>.
     * @throws  CloneNotSupportedException  if an element cannot be cloned
     */
    public Object deepClone(Map seen) throws CloneNotSupportedException {
        try {
            // The copy keeps the same capacity, but every element is deep-cloned and placed again
            // by its new hash code, since a clone's hash may differ from the original's.
            ClosedHashSet t = (ClosedHashSet)super.clone();

            int size = hashCodes.length;

            int[] newHashCodes    = new int[size];
            Object[] newTable     = new Object[size];
            t.hashCodes           = newHashCodes;
            t.table               = newTable;

            Object newKey;
            int newHashcode, newIndex;
            int[] hashCodes       = this.hashCodes;
            Object[] table        = this.table;
            RuntimeException rte;
            Object key;

            for (int i = 0; i < size; i++) {
                if (0 != hashCodes[i]) {
                    rte          = null;
                    key          = table[i];
                    newKey       = StandardUtils.deepClone(key, seen);
                    newHashcode  = newKey.hashCode();
                    if (0 == newHashcode)
                      newHashcode = 1;
                    // Placement in the new table follows the same downward, wrapping probe as
                    // mapPut.
                    newIndex     = (newHashcode & 0x7fffffff) % size;
                    while (true) {
                        if (0 == newHashCodes[newIndex]) {
                            // A failed equals() on the way is only reported if no equal copy was found
                            if (null != rte)
                                throw rte;
                
                            newHashCodes[newIndex] = newHashcode;
                            newTable[newIndex]     = newKey;
                            break;
                        }
                            
                        try {
                            // A copy that equals one already placed is not stored a second time.
                            if (newHashcode == newHashCodes[newIndex] &&
                                newKey.equals(newTable[newIndex]))
                                break;
                        }
                        catch (RuntimeException x) {
                            rte          = x;
                        }
                                  
                        if (newIndex-- == 0)
                            newIndex = size - 1;
                    }
                }
            }

            t.modCount  = 0;

            return t;
        }
        catch (CloneNotSupportedException e) {
            throw e;
        }
    }

  // Methods for efficient internal use
  public final Object mapGet(Object key) {
  
    // Returns the stored element equal to key, not key itself, so callers can exchange an equal
    // object for the instance already held. Null or absent keys give null.
    if (null == key)
        return null;
        
    int[] table      = hashCodes;
    Object[] keys    = this.table;
    int hashcodeSize = keys.length;

    int hashCode, entry, index;
    if (0 == (hashCode = key.hashCode()))
      hashCode = 1;
    index = (hashCode & 0x7fffffff) % hashcodeSize;
    
    while (0 != (entry = table[index])) {
        if (hashCode == entry && key.equals(keys[index]))
            return keys[index];
        else if (index-- == 0)
            index = hashcodeSize - 1;
    }
    
    return null;
  }


  /**
   * Returns the element already held if an equal one exists, leaving the set unchanged. Otherwise
   * it stores key in the first empty slot the probe reaches and returns key.
   */
  public final Object mapPut(Object key) {
  
    if (null == key)
      throw new NullPointerException();
        
    int[] table      = hashCodes;
    int hashcodeSize = table.length;
    Object[] keys = this.table;

    int hashCode, entry, index;
    if (0 == (hashCode = key.hashCode()))
        hashCode = 1;
    index = (hashCode & 0x7fffffff) % hashcodeSize;

    while (0 != (entry = table[index])) {
        if (hashCode == entry && key.equals(keys[index]))
            return keys[index];
        else if (index-- == 0)
            index = hashcodeSize - 1;
    }
    
    // Only an actual insertion counts as a modification.
    modCount++;

    table[index] = hashCode;
    keys [index] = key;
    // The check runs after the store. For example, with 7 slots and threshold 5, the fifth
    // insertion grows the table to 31 slots, which keeps empty slots for probes to stop at.
    if (++count >= threshold)
        rehash();

    return key;
  }

    /**
     * Removes the specified key from this set and returns the removed element
     */
    public final Object mapRemove(Object element)
    {
        // Uses the same search as remove(Object), but returns the stored element that was taken
        // out, or null if none matched.
        if (null == element)
            return null;

        int table[]      = hashCodes;
        int hashcodeSize = table.length;

        Object[] elementTable = this.table;

        int hc, entry, index;
        if (0 == (hc = element.hashCode()))
            hc = 1;
        index = (hc & 0x7fffffff) % hashcodeSize;

        while (0 != (entry = table[index]))
            if (hc == entry &&
                element.equals(elementTable[index])) {
                    return remove(index);
            }
            else if (index-- == 0)
                index = hashcodeSize - 1;

        return null;
    }


  /**
   * Save the state of the hash set to a stream (i.e., serialize it).
   */
  private final void writeObject(ObjectOutputStream s)
    throws IOException {
    // Write out the threshold/loadfactor, and any hidden stuff
    s.defaultWriteObject();

    // Write out number of buckets
    int[] table      = hashCodes;
    int hashcodeSize = table.length;

    // After the default fields (threshold and loadFactor), the stream holds the capacity, then
    // count, then count elements in descending slot order; readObject reads them back in this
    // order.
    s.writeInt(hashcodeSize);
    
    Object[] elementTable = this.table;

    // Write out size (number of Mappings)
    s.writeInt(count);

    // Write out keys.
    int hc, i = hashcodeSize;
    while (--i >= 0)
    if (0 != (hc = table[i]))
        s.writeObject(elementTable[i]);
  }


  /**
   * Reconstitute the ClosedHashSet instance from a stream (i.e., deserialize it).
   */
  private final void readObject(ObjectInputStream s)
       throws IOException, ClassNotFoundException {
    // Read in the threshold/loadfactor, and any hidden stuff
    s.defaultReadObject();

    // Read in number of buckets and allocate the bucket array;
    int hashcodeSize = s.readInt();

    // The table is rebuilt at the written capacity so the stored threshold still matches it. No
    // rehash happens while reading.
    int[] table = hashCodes = new int[hashcodeSize];
    Object[] elementTable = this.table = new Object[hashcodeSize];

    // Read in size (number of Mappings)
    int elements = count = s.readInt();

    // Read the elements
    Object element;
    int hc, index;
    while (--elements >= 0) {
        element      = s.readObject();

        // Hash codes are recomputed rather than read, so placement follows each element's hashCode
        // at read time.
        if (0 == (hc = element.hashCode()))
            hc = 1;
        index = (hc & 0x7fffffff) % hashcodeSize;
        
        // Elements are placed without equality checks, so this relies on the stream holding no
        // duplicates.
        while (0 != table[index])
            if (index-- == 0)
                index = hashcodeSize - 1;

        table[index] = hc;
        elementTable[index] = element;
    }
  }

  /**
   * Rehashes the contents of this set into larger arrays. This method is
   * called automatically when the number of elements in this set reaches
   * its threshold.
   */
  private final void rehash()
  {
    int[] oldKeys   = hashCodes;
    Object[] table  = this.table;
    int oldCapacity = table.length;

    // Small tables grow about fourfold and larger ones about twofold, always to an odd size: 7
    // becomes 31, 31 becomes 127, and 127 becomes 255.
    int newCapacity =
        (oldCapacity < 32) ? ((oldCapacity << 2) + 3) : ((oldCapacity << 1) + 1);


    int newKeys  [] = new int   [newCapacity];
    Object newTable[] = new Object[newCapacity];

    modCount++;
    this.hashCodes = newKeys;
    this.table = newTable;

    // The threshold is recomputed from the new capacity, for example 31 slots at 0.75 gives 23.
    threshold = (int)(newCapacity * loadFactor);

    Object key;
    int oldHash, index, newHash;

    for (int i = oldCapacity; --i >= 0; )
        if (0 != (oldHash = oldKeys[i])) {
            key          = table[i];
            // Cached hash codes are reused, so hashCode is not called again; only the home slot is
            // recomputed for the new capacity.
            newHash      = oldHash;
            index        = (newHash & 0x7fffffff) % newCapacity;
            while (0 != newKeys[index])
                if (index-- == 0)
                    index = newCapacity - 1;

            newKeys [index] = newHash;
            newTable[index]     = key;
        }
  }


  // Removes the entry at the given slot, moving later entries of the probe chain into the gap
  private final Object remove(int index) {
    int table[]      = hashCodes;
    int hashcodeSize = table.length;

    Object[] elementTable = this.table;
    Object element = elementTable[index];

    int simultaneous;
    int hashCode, block;

    // simultaneous walks down from the gap, wrapping, through the rest of the probe chain until an
    // empty slot ends it.
    simultaneous = index;

    while (true) {
        if (simultaneous == 0)
            simultaneous = hashcodeSize;

        hashCode = table[--simultaneous];

        if (0 == hashCode)
            break;

        // block is the home slot of the entry found at simultaneous.
        block = (hashCode & 0x7fffffff) % hashcodeSize;

        // An entry may fill the gap only if the gap lies on its downward path from block to
        // simultaneous. With 7 slots and the gap at 3, an entry at 2 with home 4 moves, because
        // (4-3+7)%7=1 < (4-2+7)%7=2. An entry at 1 with home 2 stays, because 6 < 1 fails and its
        // path 2,1 never passes 3.
        if ((block != simultaneous) &&
            ((((block - index) + hashcodeSize) % hashcodeSize) <
             (((block - simultaneous) + hashcodeSize) % hashcodeSize)))
        {
            table[      index] = hashCode;
            elementTable[index]             = elementTable[simultaneous];
            // The moved entry's old slot becomes the new gap, and the scan continues below it.
            index = simultaneous;
        }
    }

    modCount++;
    // Only the final gap is emptied; if nothing moved, this is the original slot.
    table[index] = 0;
    elementTable[index] = null;
    count--;
    
    return element;
  }

  /**
   * Walks the slots upwards from an empty slot, wrapping at the end, and stops on returning to
   * that slot.
   */
  private class ClosedHashIterator implements Iterator {

    private final int hashCodes[];
    private final Object keys[];

    private final int start;
    private int     index;
    private int     lastReturned = -1;
    private int     expectedModCount;

        ClosedHashIterator() {
        expectedModCount = modCount;

        int start, index;
        int table[]      = ClosedHashSet.this.hashCodes;
        int hashcodeSize = table.length;

        // Iteration starts and ends at the first empty slot
        start = -1;
        // Finds the lowest empty slot and relies on the table having at least one.
        do {
            start++;
        } while (table[start] != 0);
        final int blockStart = start;

        index = blockStart;
        // index moves to the first occupied slot after start. If no slot is occupied it comes back
        // to start, and hasNext is false from the beginning.
        do {
            index++;
            if (index == hashcodeSize)
                index = 0;
        } while ((index != blockStart) && (table[index] == 0));

        this.hashCodes = table;
        this.keys      = ClosedHashSet.this.table;
        this.start     = blockStart;
        this.index     = index;
    }

    public final boolean hasNext()
    {
        return (index != start);
    }

    public final Object next()
    {
        if (modCount != expectedModCount)
            throw new ConcurrentModificationException();

        int index = this.index;
        int start = this.start;

        if (index == start)
            throw new NoSuchElementException();

        int idx;
        int table[]      = hashCodes;
        int hashcodeSize = table.length;

        idx = index;
        // The next occupied slot is found now, before the element is returned, so hasNext needs no
        // scan.
        do {
            idx++;
            if (idx == hashcodeSize)
                idx = 0;
        } while ((idx != start) && (table[idx] == 0));

        lastReturned = index;
        this.index   = idx;

        return keys[index];
    }

    public final void remove() {
        if (lastReturned < 0)
            throw new IllegalStateException();

        if (modCount != expectedModCount)
            throw new ConcurrentModificationException();

        // Starting at an empty slot means removal here neither skips nor repeats elements.
        // remove(int) only moves entries found below the gap, down to the nearest empty slot, and
        // going down from lastReturned that range ends at start at the latest. So every moved
        // entry has already been returned, and this.index still points at an unvisited occupied
        // slot.
        ClosedHashSet.this.remove(lastReturned);
        // The removal bumped modCount exactly once, so the expected count follows it and iteration
        // can continue.
        expectedModCount++;
        // Resetting to -1 forbids a second remove until next is called again.
        lastReturned = -1;
    }
  }

  /**
   * Returns the current capacity of this set.
   */
  public final int capacity() {
    return table.length;
  }

  public final float loadFactor() {
    return loadFactor;
  }

  /**
   * Holds the cached hash code per slot, with 0 meaning empty. It is parallel to table and always
   * the same length.
   */
  private transient int[]   hashCodes;
  private transient Object[] table;
  private transient int count;
  /**
   * Not transient, so defaultWriteObject saves it along with loadFactor, and it must match the
   * capacity that readObject restores.
   */
  private int threshold;
  private final float loadFactor;
  /**
   * Transient, so a deserialized set starts counting from 0.
   */
  private transient int modCount;
}
