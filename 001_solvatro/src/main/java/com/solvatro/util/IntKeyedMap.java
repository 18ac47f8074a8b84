/*
 * Maps int keys to Object values in an open-addressed hash table made of two parallel arrays, with
 * NO_KEY marking an empty slot. Lookup, insert and remove all start at the key's home slot, (key &
 * 0x7FFFFFFF) % capacity, and probe downward with wraparound until they meet the key or an empty
 * slot. put grows the table through rehash once count reaches threshold, which keeps an empty slot
 * for every probe to stop at. removeAt closes gaps by shifting entries back rather than leaving
 * markers. The cached keySet, values and entrySet views iterate the live arrays and use modCount
 * to detect structural change.
 */
package com.solvatro.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * An integer keyed Map
 */
public class IntKeyedMap extends AbstractMap
                          implements Map, DeepCloneable, Serializable {

    static final long serialVersionUID = 8176958446148368102L;

    /**
     * Selectors passed to IntKeyedMapIterator that choose what next() returns: the boxed key, the
     * value, or an Entry view of the slot.
     */
    private static final int KEYS       = 0;
    private static final int VALUES     = 1;
    private static final int ENTRIES    = 2;

    /**
     * The minimum value of an int.  This value
     * is used to mark the end of a run in a table,
     * thus we can't actually store it as a key.
     */
    public static final int NO_KEY    = 0x80000000;

    /**
     * Message indicating key is NO_KEY error.
     */
    private static final String NO_KEY_MSG = "int key must not be NO_KEY";

    /**
     * The hash table data.
     */
    private transient int  [] keyTable;
    /**
     * Parallel to keyTable: valueTable[i] belongs to the key in keyTable[i], and it is null at
     * every empty slot because new tables, clear and removeAt all leave null there.
     */
    private transient Object[] valueTable;

    /**
     * The total number of mappings in the hash table.
     */
    private transient int count;

    /**
     * The table is rehashed when its size reaches this threshold.  (The
     * value of this field is (int)(capacity * loadFactor).)
     */
    private transient int threshold;

    /**
     * The load factor for the hashtable.
     */
    private transient float loadFactor;

    /**
     * Return key table ref.
     */
    protected final int[] getKeyTable() {
        // Returns the live array, not a copy, so writes through it change the map without updating
        // count or modCount.
        return keyTable;
    }

    /**
     * Return value table ref.
     */
    protected final Object[] getValueTable() {
        return valueTable;
    }

    /**
     * The number of times this map has been structurally modified
     * Structural modifications are those that change the number of mappings in
     * the map or otherwise modify its internal structure (e.g.,
     * rehash).  This field is used to make iterators on Collection-views of
     * the map fail-fast.  (See ConcurrentModificationException).
     */
    private transient int modCount = 0;

    /**
     * The cache for the keys in the table.
     */
    private transient Set keySet = null;

    /**
     * The cache for the entries in the table.
     */
    private transient Set entrySet = null;

    /**
     * The cache for the values in the table.
     */
    private transient Collection values = null;


    /**
     *    factory method, creates a key table of the specified size.
     *    Initializes all locations to NO_KEY.
     */

    private static int[] newKeyTable (final int size) {
        // Every slot must start as NO_KEY, the empty marker; a plain zero-filled int array would
        // instead look full of key 0.
        final int[] table = new int [size];
        Arrays.fill (table, NO_KEY);
        return table;
    }


    /**
     * Constructs a new, empty hashtable with the specified capacity and load
     * factor.
     *
     * @param initialCapacity the initial number of buckets
     * @param loadFactor a number between 0.0 and 1.0, it defines the
     *                   threshold for rehashing the hashtable into a bigger one.
     * @exception IllegalArgumentException If the initial capacity
     *            is less than zero, or if the load factor is nonpositive.
     */
    public IntKeyedMap(final int initialCapacity,
                        final float loadFactor) {
        if (initialCapacity < 0)
            throw new IllegalArgumentException(
                "Illegal Initial Capacity: "+initialCapacity);
        if (loadFactor > 1.0f || loadFactor <= 0.0f)
            throw new IllegalArgumentException(
            "Illegal Load factor: "+loadFactor);

        // A capacity of 0 is raised to 1 so that the modulo in every probe never divides by zero.
        int myInitialCapacity = initialCapacity;
        if (myInitialCapacity==0) {
            myInitialCapacity = 1;
        }
        this.loadFactor = loadFactor;

        keyTable    = newKeyTable (myInitialCapacity);
        valueTable  = new Object [myInitialCapacity];
        // Because loadFactor is at most 1, threshold never exceeds the capacity. put rehashes as
        // soon as count reaches it, which keeps at least one NO_KEY slot for probes to stop at.
        threshold = (int)(myInitialCapacity * loadFactor);
    }

    /**
     * Constructs a new, empty hashtable with the specified initial
     * capacity and default load factor (0.75).
     *
     * @param   initialCapacity   the initial number of buckets.
     */
    public IntKeyedMap(final int initialCapacity) {
        this (initialCapacity, 0.75f);
    }

    /**
     * Constructs a new, empty hashtable with a default capacity and load
     * factor (0.75).
     */
    public IntKeyedMap() {
        // Capacity 1 with load factor 0.75 gives threshold (int)0.75 = 0, so the first put pushes
        // count to 1 >= 0 and rehashes at once to 7 slots with threshold 5.
        this (1, 0.75f);
    }

    /**
     * Constructs a new hashtable with the same mappings as the given
     * Map. The created map has default load factor (0.75)
     * and an initial capacity sufficient to hold the mappings in the
     * given Map.
     *
     * @param   map the map whose mappings are to be placed in this map.
     */
    public IntKeyedMap(final Map map) {
        // putAll inserts each entry through put(Object, Object), so every key of map must be an
        // Integer; any other key type fails the cast partway through.
        this (StandardUtils.capacityFor (map.size()));
        putAll (map);
    }

    /**
     * Factory method, returns an IntKeyedMap that is sized for
     * the specified number of mappings.
     */
    public static final IntKeyedMap forSize (final int size) {
        return new IntKeyedMap (StandardUtils.capacityFor (size));
    }

    /**
     * Returns the number of keys in this hashtable.
     *
     * @return  the number of keys in this hashtable.
     */
    public final int size() {
        return count;
    }

    /**
     * Tests if this hashtable maps no keys to values.
     *
     * @return  <code>true</code> if this hashtable maps no keys to values;
     *          <code>false</code> otherwise.
     */

    public final boolean isEmpty() {
        return count == 0;
    }

    /**
     * Return the capacity of this hashtable.
     */
    public final int capacity() {
        // The number of slots, not of mappings; the number of mappings is count, returned by
        // size().
        return keyTable.length;
    }

    /**
     * Return the load factor for this hashtable.
     */
    public final float loadFactor() {
        return loadFactor;
    }

    /**
     * Returns true if this Map maps one or more keys to the
     * specified value.
     *
     * @param value value whose presence in this Map is to be tested.
     */
    public final boolean containsValue(final Object value) {
        // A linear scan over every slot, so its cost grows with capacity rather than with count.
        final int keyTable[] = this.keyTable;
        final Object valueTable [] = this.valueTable;

        if (value != null) {
            for (int i=keyTable.length ; i-->0 ;) {
                if (keyTable[i]!=NO_KEY && value.equals(valueTable[i])) {
                    return true;
                }
            }
            return false;
        }

        // For null, the slot must also be occupied, because every empty slot holds null in
        // valueTable too.
        for (int i=keyTable.length;i-->0;) {
            if  (valueTable[i]==null && keyTable[i]!=NO_KEY) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if this Map contains a mapping for the
     * specified key.  Calls containsKey(int).
     *
     * @param key key whose presence in this Map is to be tested.
     */
    public final boolean containsKey(final Object key) {
        // Unboxes an Integer key: a null key throws NullPointerException and a key of any other
        // type throws ClassCastException.
        return containsKey (((Integer) key).intValue());
    }

    /**
     * Key present?.
     */
    public final boolean containsKey(final int key) {
        // NO_KEY marks empty slots, so it can never be stored, and a query for it is rejected
        // rather than answered.
        if (key==NO_KEY) {
            throw new IllegalArgumentException (NO_KEY_MSG);
        }

        final int keys[] = keyTable;
        final int hash = key;
        final int len = keys.length;
        // Home slot. Masking off the sign bit keeps negative keys non-negative before the modulo;
        // for example, key 10 in a 7-slot table starts at slot 3.
        int index = (hash & 0x7FFFFFFF) % len;
        RuntimeException ex = null;

        int key2;
        // Probing runs downward, wrapping from 0 to len-1, and ends at the first empty slot. That
        // is enough because put never leaves a gap inside a run and removeAt closes any gap it
        // makes. For example, key 10 with slot 3 held by another key checks slots 2, 1, 0 and then
        // 6.
        while ((key2 =keys[index]) != NO_KEY) {
            try {
                if ((key==key2))
                    return true;
            }
            catch (RuntimeException t) {
                ex = t;
            }

            if (--index < 0) {
                index += len;
            }
        }

        if (ex!=null) {
            throw ex;
        }

        return false;
    }

    /**
     * Returns the value to which the specified key is mapped in this map.
     *
     * @param   key   a key in the hashtable.
     * @return  the value to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in
     *          this hashtable.
     */
    public final Object get(final Object key) {
        // note get for int keys is more useful, so would it be best
        // to do that first and write get for Object as a wrapper?
        return get (((Integer)key).intValue());
    }


    /**
     * Returns the value mapped to the key, or null.
     */
    public final Object get(final int key) {
        // Uses the same downward probe as containsKey. A null result means either no mapping or a
        // mapping to null; containsKey tells the two apart.
        if (key==NO_KEY) {
            throw new IllegalArgumentException (NO_KEY_MSG);
        }

        final int[] keys = keyTable;
        final int hash = key;
        final int len = keys.length;
        int index = (hash & 0x7FFFFFFF) % len;
        RuntimeException ex = null;

        int key2 = NO_KEY;
        while ((key2=keys[index]) != NO_KEY) {
            try {
                if ( (key==key2)) {
                    return valueTable[index];
                }
            }
            catch (RuntimeException t) {
                ex = t;
            }

            if (--index < 0) {
                index += len;
            }
        }

        if (ex!=null) {
            throw ex;
        }

        return null;
    }


    // ------------------------------------------------------------
    //
    //  This method is not OK to expose publicly.
    //
    // ------------------------------------------------------------

    /**
     * Rehashes the contents of the hashtable into a hashtable with a
     * larger capacity.  This method is called automatically when the
     * number of keys in the hashtable exceeds this hashtable's capacity
     * and load factor.
     */
    private final void rehash() {
        // Allocates fresh arrays and reinserts every occupied slot at its home in the new length,
        // so probe runs are rebuilt from scratch. The modCount bump makes any iterator still
        // holding the old arrays fail on its next call.
        final int   oldKeys  [] = keyTable;
        final Object[] oldValues = valueTable;
        final int   oldCapacity = oldValues.length;

        // Small tables grow about fourfold and larger ones about twofold, and the result is always
        // odd. Starting from 1, the capacities run 7, 31, 127, 255, 511.
        int newCapacity = oldCapacity * 2 + 1;
        if (oldCapacity < 32) {
            newCapacity = oldCapacity * 4 + 3;
        }

        final int newKeys  [] = newKeyTable (newCapacity);
        final Object newValues[] = new Object [newCapacity];

        modCount++;

        keyTable    = newKeys;
        valueTable  = newValues;

        threshold = (int)(newCapacity * loadFactor);

        // Keys in the old table are all distinct, so reinsertion only has to find an empty slot by
        // the same downward probe that lookups use; the order of old slots does not matter.
        for (int j = oldCapacity;j-->0;) {
            final int key = oldKeys[j];
            if (key==NO_KEY) {
                continue;
            }

            int index = (key & 0x7FFFFFFF) % newCapacity;
            while (newKeys[index] != NO_KEY) {
                if (--index < 0) {
                    index += newCapacity;
                }
            }
            newKeys  [index] = oldKeys [j];
            newValues[index] = oldValues[j];
        }
    }

    /**
     * Maps the specified <code>key</code> to the specified
     * <code>value</code> in this hashtable. The key cannot be
     * <code>null</code>.
     *
     * The value can be retrieved by calling the <code>get</code> method
     * with a key that is equal to the original key.
     *
     * @param      key     the hashtable key.
     * @param      value   the value.
     * @return     the previous value of the specified key in this hashtable,
     *             or <code>null</code> if it did not have one.
     * @exception  NullPointerException  if the key is
     *               <code>null</code>.
     * @see     Object#equals(Object)
     * @see     #get(Object)
     */
    public Object put(final Object key, final Object value) {
        return put (((Integer)key).intValue(), value);
    }

    public Object put(final int key, final Object value) {
        if (key==NO_KEY) {
            throw new IllegalArgumentException (NO_KEY_MSG);
        }

        //
        //  Should convert to a call to find and then a call to a main
        //  getSlotToPutValueInForKey which contains the rest of this method!
        //
        final int keys[] = keyTable;
        final int hash = key;
        final int len = keys.length;
        int index = (hash & 0x7FFFFFFF) % len;
        RuntimeException ex = null;

        int key2;
        // If the key is already present, its value is replaced in place. That is not a structural
        // change, so count and modCount stay the same and open iterators remain valid.
        while ((key2 =keys[index]) != NO_KEY) {
            try {
                if (key==key2) {
                    // if value if being replaced then no change in load factors
                    final Object old = valueTable[index];
                    valueTable[index] = value;
                    return old;
                }
            }
            catch (RuntimeException t) {
                ex = t;
            }

            if (--index < 0) {
                index += len;
            }
        }

        if (ex!=null) {
            throw ex;
        }

        // On reaching this point, index is the empty slot that ended the probe, the first free
        // slot on the key's path, so later lookups along that path will find the key.
        modCount++;

        keys  [index] = key;
        valueTable[index] = value;

        // count is raised before the check. With capacity 7 and load factor 0.75 the threshold is
        // 5, so the fifth new key triggers a rehash to 31 slots with threshold 23.
        if (++count >= threshold) {
            rehash();
        }

        return null;
    }

    /**
     * Removes the key (and its corresponding value) from this
     * hashtable. This method does nothing if the key is not in the hashtable.
     *
     * @param   key   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this hashtable,
     *          or <code>null</code> if the key did not have a mapping.
     */
    public Object remove (final Object key) {
        return remove (((Integer) key).intValue());
    }

    /**
     * Finds the slot by the usual probe and lets removeAt close the gap. A null return means
     * either no mapping or a mapping to null.
     */
    public Object remove (final int key) {
        if (key==NO_KEY) {
            throw new IllegalArgumentException (NO_KEY_MSG);
        }

        final int keys[] = keyTable;
        final int hash = key;
        final int len = keys.length;
        int index = (hash & 0x7FFFFFFF) % len;
        RuntimeException ex = null;

        int key2;
        while ((key2 =keys[index]) != NO_KEY) {
            try {
                if ((key==key2)) {
                    return removeAt (index);
                }
            }
            catch (RuntimeException t) {
               ex = t;
            }

            if (--index < 0) {
                index += len;
            }
        }

        if (ex!=null) {
            throw ex;
        }

        return null;
    }

    /**
     * Put all of the entries of the passed Map into
     * this Map.
     *
     * @param t the Map to insert values from.
     */
    public void putAll (final Map t) {
        for (final Iterator i = t.entrySet().iterator();i.hasNext();) {
            final Map.Entry e = (Map.Entry) i.next();
            put (e.getKey(), e.getValue());
        }
    }

    /**
     * Clears the hash table so that it has no more elements in it.
     */
    public void clear() {
        // Empties every slot in place and keeps the current capacity. The modCount bump makes live
        // iterators fail on their next step.
        final int keyTable[] = this.keyTable;
        final Object[]   valueTable = this.valueTable;

        modCount++;

        for (int index = keyTable.length; --index >= 0; ) {
            keyTable  [index] = NO_KEY;
            valueTable[index] = null;
        }
        count = 0;
    }

    /**
     * Creates a shallow copy of this hashtable. All the structure of the
     * hashtable itself is copied, but the keys and values are not cloned.
     * This is a relatively expensive operation.
     *
     * @return  a clone of the hashtable.
     */
    public Object clone() {
        // super.clone copies count, threshold, loadFactor and the array references, so both arrays
        // are replaced with copies to keep the two maps independent. Keys are plain ints and
        // values are shared.
        try {
            final IntKeyedMap other = (IntKeyedMap) super.clone();
            final int[] keys = keyTable;
            final int numKeys = keys.length;
            final int newKeys [] = newKeyTable (numKeys);
            System.arraycopy (keys, 0, newKeys, 0, numKeys);
            other.keyTable = newKeys;
            final Object[] values = valueTable;
            final Object [] newValues  = new Object[numKeys];
            System.arraycopy (values, 0, newValues, 0, numKeys);
            other.valueTable = newValues;

            {
                // MUST clear any cached views!

                other.keySet   = null;
                // The views are inner objects bound to the map that created them, so copied
                // references would read and change the original. Nulling them makes the clone
                // build its own views on first use.
                other.entrySet = null;
                other.values   = null;
                other.modCount = 0;
            }
            return other;
        }
        catch (CloneNotSupportedException cnse) {
            // A failed clone is turned into an Error, so callers of clone() never face a checked
            // exception.
            throw new Error ("Cloneable");
        }
    }


    /**
     * Deep clone of this IntKeyedMap.
     *
     * It uses clone() to do a primitive manifest copy of all the
     * required fields, then deep clones each non-null value.
     *
     * @param map collection of objects deep cloned so far.
     *
     * @return deep clone
     */
    public Object deepClone (final Map map) throws CloneNotSupportedException {
        try {
            // Starts from clone(), which already gives the copy its own arrays, then replaces each
            // non-null value in the copy with StandardUtils.deepClone(value, map). Int keys need
            // no copying, and null values stay null.
            final IntKeyedMap copy = (IntKeyedMap) clone();
            
            // Deep clone all the values

            final int numKeys = keyTable.length;
            final Object[] copyValues = copy.valueTable;

            for (int i = 0; i < numKeys; i++) {
                final Object value = copyValues[i];
                if (null!=value) {
                    copyValues[i] = StandardUtils.deepClone (value, map);
                }
            }

            return copy;
        }
        catch (CloneNotSupportedException cnse) {
            throw cnse;
        }
    }


    /**
     * Returns the hash code value for this IntKeyedMap as per
     * @see Map#hashCode() documentation.
     * @return the hash code value for this IntKeyedMap.
     */
    public final int hashCode() {
        // Sums key ^ value.hashCode() over occupied slots, using the key alone for a null value.
        // An Integer's hash code is its int value, so this agrees with the Map contract and with
        // other Map types holding the same mappings. For example, {3 -> null, 5 -> v} hashes to 3
        // + (5 ^ v.hashCode()).
        int total = 0;

        final int[] keys = keyTable;
        Object[] values = valueTable;
        int i = keys.length;

        while (i-->0) {
            int key = keys[i];
            if (NO_KEY!=key) {
                // cope with null values
                final Object value = values[i];
                total += (null==value) ? key : (key ^ value.hashCode());
            }
        }
        return total;
    }

    /**
     * Compares the specified Object with this IntKeyedMap
     * for equality as per @see Map#equals(java.lang.Object) documentation.
     *
     * @param object the Object to be compared for equality with this IntKeyedMap.
     * @return true if the specified Object is equal to this IntKeyedMap.
     */
    public final boolean equals (final Object object) {
        // Any object that is not an IntKeyedMap is compared by AbstractMap.equals.
        if (!(object instanceof IntKeyedMap)) {
            // could check size and then iterate through
            // but another way is to let someone else define it
            // in this case the super class's implementation
            return super.equals (object);
        }

        if (object==this) {
            return true;
        }

        final IntKeyedMap other = (IntKeyedMap) object;

        // Once the counts match, finding every key of this map in other with an equal value is
        // enough to prove that both hold the same mappings.
        if (count !=other.count) {
            return false;
        }

        final Object[] values1  = valueTable;
        final int[]    keys1    = keyTable;
        final int      numKeys1 = keys1.length;

        final Object[] values2  = other.valueTable;

        for (int i=numKeys1;i-->0;) {
            {
                final int   key1 = keys1[i];
                if (key1 !=NO_KEY) {
                    // lookupInternal gives the slot in other's own table, because the same key may
                    // sit at a different slot when capacities or insertion orders differ.
                    final int j = other.lookupInternal (key1);
                    if (j==-1) {
                        return false;
                    }
                    {
                        final Object value1 = values1 [i];
                        final Object value2 = values2 [j];
                        if (value1 ==null ? value2 != null : !value1.equals (value2)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns a Set view of the keys contained in this map.  The Set is
     * backed by the map, so changes to the map are reflected in the Set, and
     * vice-versa.  (If the map is modified while an iteration over the Set
     * is in progress, the results of the iteration are undefined.)  The Set
     * supports element removal, which removes the corresponding mapping from
     * the map, via the <code>Iterator.remove</code>,
     * <code>Set.remove</code>, <code>removeAll</code>,
     * <code>retainAll</code>, and <code>clear</code> operations.  It does not
     * support the <code>add</code> or <code>addAll</code> operations.
     * <p>
     *
     * Note: this is Integer typed, and returns Objects. Not sure what is better. 
     */
    public final Set keySet() {
        // Created on the first call and then cached. It holds no data of its own, so size,
        // contains and remove always act on the live map.
        if (null==keySet) {
            keySet = new AbstractSet() {
                public final Iterator iterator() {
                    return new IntKeyedMapIterator(KEYS);
                }
                public final int size() {
                    return count;
                }
                public final boolean contains(final Object v) {
                    // Goes through containsKey(Object), so a non-Integer argument throws
                    // ClassCastException instead of returning false.
                    return IntKeyedMap.this.containsKey (v);
                }
                public final boolean remove(final Object o) {
                    final boolean present = IntKeyedMap.this.containsKey (o);
                    IntKeyedMap.this.remove (o);
                    return present;
                }
                public final void clear() {
                    IntKeyedMap.this.clear();
                }
            };
        }
        return keySet;
    }

    /**
     * Returns a Collection view of the values contained in this map.  The
     * Collection is backed by the map, so changes to the map are reflected in
     * the Collection, and vice-versa.  (If the map is modified while an
     * iteration over the Collection is in progress, the results of the
     * iteration are undefined.)  The Collection supports element removal,
     * which removes the corresponding mapping from the map, via the
     * <code>Iterator.remove</code>, <code>Collection.remove</code>,
     * <code>removeAll</code>, <code>retainAll</code>, and <code>clear</code>
     * operations.  It does not support the <code>add</code> or
     * <code>addAll</code> operations.
     */
    public final Collection values() {
        // remove is inherited from AbstractCollection, which searches with the iterator and calls
        // the iterator's remove, so it also goes through removeAt.
        if (null==values) {
            values = new AbstractCollection() {
                public final Iterator iterator() {
                    return new IntKeyedMapIterator(VALUES);
                }
                public final int size() {
                    return count;
                }
                public final boolean contains (final Object v) {
                    return IntKeyedMap.this.containsValue (v);
                }
                public final void clear() {
                    IntKeyedMap.this.clear();
                }
            };
        }
        return values;
    }

    /**
     * Returns a Set view of the mappings contained in this map.  Each element
     * in the returned set is a Map.Entry.  The Set is backed by the map, so
     * changes to the map are reflected in the Set, and vice-versa.  (If the
     * map is modified while an iteration over the Set is in progress, the
     * results of the iteration are undefined.)  The Set supports element
     * removal, which removes the corresponding mapping from the map, via the
     * <code>Iterator.remove</code>, <code>Set.remove</code>,
     * <code>removeAll</code>, <code>retainAll</code>, and <code>clear</code>
     * operations.  It does not support the add or <code>addAll</code>
     * operations.
     */
    public final Set entrySet() {
        if (null==entrySet) {
            entrySet = new AbstractSet() {
                public final Iterator iterator() {
                    return new IntKeyedMapIterator(ENTRIES);
                }
                public final boolean contains (final Object o) {
                    if (!(o instanceof Map.Entry)) {
                        return false;
                    }
                    final Map.Entry entry = (Map.Entry) o;
                    // Only entries with Integer keys can be tested. The probe is the one get uses,
                    // and a matching key counts only if the values are also equal, with null
                    // matching only null.
                    final int key = ((Integer) entry.getKey()).intValue();
                    final int[] keys = keyTable;
                    final int len = keys.length;
                    int i = (key & 0x7FFFFFFF) % len;
                    RuntimeException ex = null;

                    int k;
                    while ((k = keys[i]) != NO_KEY) {
                        try {
                            if (key==k) {
                                final Object v = entry.getValue();
                                return null==v
                                ? null==valueTable[i]
                                : v.equals (valueTable[i]);
                            }
                        }
                        catch (RuntimeException t) {
                            ex = t;
                        }

                        if (--i < 0) {
                            i += len;
                        }
                    }

                    if (ex!=null) {
                        throw ex;
                    }

                    return false;
                }

                // Removes a mapping only when both key and value match. The same key with a
                // different value leaves the map unchanged and returns false.
                public final boolean remove(final Object o) {
                    if (!(o instanceof Map.Entry)) {
                        return false;
                    }
                    final Map.Entry entry = (Map.Entry) o;
                    final int key = ((Integer) entry.getKey()).intValue();
                    final int[] keys = keyTable;
                    final int len = keys.length;
                    int i = (key & 0x7FFFFFFF) % len;
                    RuntimeException ex = null;

                    int k;
                    while ((k=keys[i]) != NO_KEY) {
                        try {
                            if ((key==k)) {
                                final Object value = entry.getValue();

                                if (null==value) {
                                    if (valueTable[i] != null) {
                                        return false;
                                    }
                                }
                                else {
                                    if (!value.equals (valueTable[i])) {
                                        return false;
                                    }
                                }
                                removeAt (i);
                                return true;
                            }
                        }
                        catch (RuntimeException t) {
                            ex = t;
                        }

                        if (--i < 0) {
                            i += len;
                        }
                    }

                    if (ex!=null) {
                        throw ex;
                    }

                    return false;
                }
                public final int size() {
                    return count;
                }
                public final void clear() {
                    IntKeyedMap.this.clear();
                }
            };
        }
        return entrySet;
    }


    // ------------------------------------------------------------
    //
    //  internal lookup: returns the slot holding the key, or -1.
    //
    // ------------------------------------------------------------

    protected final int lookupInternal (final int key) {
        // Used by equals to find where a key sits in another map's table. NO_KEY is not rejected
        // here, but it can never match, since the probe only compares occupied slots.
        final int[]  keys = keyTable;
        final int    len  = keys.length;
        int          index = (key & 0x7FFFFFFF) % len;
        RuntimeException ex = null;

        int key2;
        while ((key2 = keys[index]) != NO_KEY) {
            try {
                if (key==key2) {
                    return index;
                }
            }
            catch (RuntimeException t) {
                ex = t;
            }

            if (--index < 0) {
                 index += len;
            }
        }
        if (ex!=null) {
            throw ex;
        }

        return -1;
    }

    // ------------------------------------------------------------
    //
    //  delete at index
    //
    //  Entries further along the probe run are moved back into the
    //  hole when their home slot lies such that the hole is on their
    //  probe path, so that later lookups still find them.
    //
    // ------------------------------------------------------------

    protected Object removeAt (final int slot) {
        final int[]    keys  = keyTable;
        final int      len   = keys.length;
        final Object[] values = valueTable;
        // The value is saved first because the shifting below may overwrite this slot.
        final Object old = values[slot];
        int       hole   = slot;
        int       toSlot = slot;

        // Walks downward from the removed slot along the probe run until it meets an empty slot.
        // Such a slot exists because count always stays below capacity.
        for (;;) {
            if (0==toSlot) {
                toSlot = len;
            }
            toSlot--;

            final int key = keys[toSlot];
            // An empty slot ends the run. The current hole is the one slot left to clear, and only
            // then do count and modCount change.
            if (NO_KEY==key) {
                modCount++;
                keys  [hole] = NO_KEY;
                values[hole] = null;
                count--;
                return old;
            }

            final int home = (key & 0x7FFFFFFF) % len;
            // An entry may move into the hole only if the hole lies between its home and its
            // current slot on its downward probe path. Measuring both as downward distances from
            // home, mod len, handles wraparound. For example, with len 7 and hole 5, an entry at 4
            // with home 5 gives distances 0 < 1, so it moves and 4 becomes the hole; an entry at 3
            // with home 3 stays.
            if (home!=toSlot
                && (home - hole + len) % len < (home - toSlot + len) % len) {
                keys  [hole] = keys  [toSlot];
                values[hole] = values[toSlot];
                // The moved entry's old slot becomes the new hole; its copy stays there until a
                // later move or the final clear overwrites it.
                hole = toSlot;
            }
        }
    }

    // ------------------------------------------------------------
    //
    //  Entry Implementation.  Not Serializable!
    //
    // ------------------------------------------------------------

    private class Entry implements Map.Entry {
        /**
         * Only the slot index is kept, so getKey, getValue and setValue read and write whatever
         * the map's current arrays hold at that slot when they are called.
         */
        int index;

        /**
         * Create an Entry view of the given slot.
         */

        Entry (final int index) {
            this.index   = index;
        }

        // ------------------------------------------------------------
        //  Map.Entry implementation
        // ------------------------------------------------------------

        public final Object getKey() {
            // Boxes a fresh Integer on each call, so keys from two calls are equal but not
            // identical.
            return new Integer (keyTable [index]);
        }

        public final Object getValue() {
            return valueTable [index];
        }

        /**
         * Writes straight into the map's value table. Replacing a value is not structural, so
         * modCount stays the same and iteration continues.
         */
        public final Object setValue (final Object value) {
            final Object old = valueTable [index];
            valueTable [index] = value;
            return old;
        }

        public final boolean equals (final Object e) {
            if (!(e instanceof Map.Entry)) {
                return false;
            }

            final Map.Entry e2  = (Map.Entry)e;
            final Object key1   = getKey();
            final Object key2   = (e2.getKey());
            if (!key1.equals (key2)) {
                return false;
            }

            final Object value1 = getValue();
            final Object value2 = e2.getValue ();

            return (null==value1)
                       ? null==value2
                       : value1.equals(value2);
        }

        /**
         * Matches Map.Entry's hash rule because an Integer's hash code is its int value, so equal
         * entries from other maps hash alike.
         */
        public final int hashCode() {
            final int    key    = keyTable [index];
            final Object value  = getValue();
            return value == null ? key : key ^ value.hashCode();
        }

        public final String toString() {
            return getKey().toString() + '=' + getValue();
        }
    }

    /**
     * Collection View Iterator
     */
    private class IntKeyedMapIterator implements Iterator {
        private final int type;
        /**
         * The arrays are captured when the iterator is created. A rehash swaps in new arrays but
         * also bumps modCount, so next and remove throw before the stale arrays can matter.
         */
        private final int[]  keyTable;
        private final Object[] valueTable;
        private final int start;
        private int index;
        private int lastReturned_ = -1;
        /**
         * Copied from modCount when the iterator is built. Any structural change made other than
         * through this iterator's remove makes next and remove throw
         * ConcurrentModificationException; hasNext does not check it.
         */
        private int expectedModCount = modCount;

        IntKeyedMapIterator (final int type) {
            this.type = type;
            int  i = -1;
            this.keyTable = IntKeyedMap.this.keyTable;
            this.valueTable = IntKeyedMap.this.valueTable;

            // start at the first empty slot; the table always has one
            while (keyTable [++i]!=NO_KEY) {
                ;
            }

            // start is an empty slot. removeAt shifts entries only downward from the hole and
            // stops at the first empty slot, so a remove during iteration moves only entries
            // already returned, between start and the current slot. No entry is skipped or
            // returned twice.
            start = i;

            final int len = keyTable.length;
            // Walks upward with wraparound to the first occupied slot after start, or back to
            // start itself when the map is empty, which makes hasNext false at once. For example,
            // with 7 slots and keys at 0, 1 and 5, start is 2 and the order is 5, 0, 1; after 1
            // the walk reaches 2 and ends.
            for(;;) {
                ++i;
                if (i==len) {
                    i = 0;
                }

                if (i==start) {
                    break;
                }

                if (NO_KEY!=keyTable [i]) {
                    break;
                }
            }
            index = i;
        }

        public final boolean hasNext() {
            return index !=start;
        }

        public final Object next() {
            if (modCount!=expectedModCount) {
                throw new ConcurrentModificationException();
            }

            final int current = index;
            final int    s  = start;

            if (current==s) {
                throw new NoSuchElementException();
            }

            int i = current;
            final int len = keyTable.length;
            // The following occupied slot is found before returning, so index always points at the
            // slot to return next, or at start when iteration is done.
            for(;;) {
                ++i;
                if (i==len) {
                    i = 0;
                }

                if (i==s) {
                    break;
                }

                if (NO_KEY!=keyTable [i]) {
                    break;
                }
            }
            lastReturned_ = current;
            index     = i;

            switch (type) {
                // The default case serves KEYS and boxes the key into a new Integer.
                default:
                    return new Integer (keyTable [lastReturned_]);

                case ENTRIES:
                    return new Entry (lastReturned_);

                case VALUES:
                    return valueTable [lastReturned_];
            }
        }

        public final void remove() {
            if (lastReturned_<0) {
                throw new IllegalStateException();
            }
            if (modCount!=expectedModCount) {
                throw new ConcurrentModificationException();
            }

            // removeAt increments modCount exactly once, so the matching expectedModCount++ keeps
            // this iterator valid. Resetting lastReturned_ makes a second remove without a call to
            // next throw IllegalStateException.
            removeAt (lastReturned_);

            expectedModCount++;
            lastReturned_ = -1;
        }
    }

/**
 * Save the state of the IntKeyedMap instance to a stream (i.e.,
 * serialize it).
 *
 * @serialData The <i>capacity</i> of the IntKeyedMap (the length of the
 *             bucket array) is emitted (int), followed by the load factor
 *             (float), the <i>size</i> of the IntKeyedMap (the number of
 *             key-value mappings), followed by the key (int) and value
 *             (Object) for each key-value mapping represented by the
 *             IntKeyedMap. The key-value mappings are emitted in no
 *             particular order.
 */
    private final void writeObject (final ObjectOutputStream s)
        throws IOException
    {
        // Every data field is transient, so the default write covers none of them and the table is
        // written by hand. The order is capacity, load factor, count, then an int key and its
        // value object for each occupied slot, scanned from the highest slot down.
        s.defaultWriteObject();

        // Write out length, load factor, count of elements and then the key/value objects
        final int[] keys = keyTable;
        int num = keys.length;
        final Object[] values = valueTable;

        s.writeInt (num);
        s.writeFloat (loadFactor);
        s.writeInt (count);

        while (num-->0) {
            if (keys [num]!=NO_KEY) {
                // write key and value
                s.writeInt (keys [num]);
                s.writeObject (values [num]);
            }
        }
    }

/**
 * Reconstitute the IntKeyedMap instance from a stream (i.e.,
 * deserialize it).
 */
    private final void readObject (final ObjectInputStream s)
        throws IOException, ClassNotFoundException
    {
        // Rebuilds a table of the written capacity, so threshold and sizing carry over without a
        // rehash.
        s.defaultReadObject();

        // Read in length
        final int num = s.readInt();

        //copy in the loadfactor
        loadFactor = s.readFloat();
        threshold = (int)(num * loadFactor);
        // Fresh arrays are filled with NO_KEY and null, so each incoming key can be placed by the
        // same downward probe from its home slot that put uses.
        final int[] keys  = keyTable = newKeyTable (num);
        final Object[] values = valueTable =       new Object [num];

        // count comes from the stream and also drives the loop, which reads one key and then its
        // value per mapping, matching the pair order writeObject used.
        int idx = count = s.readInt();

        // Read the key/value objects and insert into the new IntKeyedMap
        while (idx-->0) {
            final int key = s.readInt();
            int slot = (key & 0x7FFFFFFF) % num;

            while (keys[slot] != NO_KEY) {
                if (--slot < 0) {
                    slot += num;
                }
            }

            keys  [slot] = key;
            values[slot] = s.readObject();
        }
    }
}
