/*
 * Stores each mapping in one slot shared by three parallel arrays, with the key's hash code in
 * hashCodes, the key in keyTable and the value in valueTable, and a zero hash code marking an
 * empty slot. Every lookup hashes the key, replaces a zero hash with one, starts at hash modulo
 * capacity and probes downward with wrap-around until it finds an equal key or an empty slot. put
 * fills the empty slot where the probe stopped and grows the arrays through rehash once count
 * reaches threshold. remove(int) shifts later probe entries back into the gap, so no deleted
 * markers are needed. The key, value and entry views and their iterators read the arrays directly
 * and use modCount to detect structural changes made outside them.
 */
package com.solvatro.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * ClosedHashMap provides a Map implementation using 
 * closed hashing with linear probing.
 * <P>
 * This implementation has the following properties:
 * <UL>
 * <LI><B>No null keys:</B> The implementation does not permit null
 * keys, although null values are allowed.</LI>
 * <LI><B>Capacity:</B> The capacity of a ClosedHashMap is the
 * size of the table used to hold the values, and the default 
 * capacity is one.
 * <LI><B>Size:</B> The size of a ClosedHashMap is the number 
 * of entries it contains.</LI>
 * <LI><B>Rehashing:</B> When additions to the ClosedHashMap
 * causes the size to reach a limit determined by the product 
 * of the capacity, and a constant load factor,
 * the capacity is increased.  For capacities less than 32
 * the capacity is set to four times its previous value, plus three.
 * For larger capacities, it is set to twice its previous value, plus one.
 * The multiplications give rise to an exponential growth,
 * and so the average cost of additions is bounded.
 * Typical implementations use load factors near 0.75.</LI>
 * </UL>
 * @see         java.util.Hashtable
 * @see         java.util.Map
 */
public class ClosedHashMap extends AbstractMap
    implements Map, DeepCloneable, Serializable {

        /**
     * The version ID for use during serialization.
     * @serial
     */
    private static final long serialVersionUID = 7001715076036517557L;

    /**
     * Selectors passed to ClosedHashIterator to choose whether next returns the key, the value or
     * an Entry for the slot.
     */
    private static final int KEYS = 0, VALUES = 1, ENTRIES = 2;

    /**
     * Stored hash code per slot, with 0 replaced by 1 on insertion, so that 0 can only mean an
     * empty slot; probing, iteration and occupancy tests all rely on this.
     */
    private transient int[] hashCodes;
    /**
     * Key per slot, parallel to hashCodes; null exactly in empty slots, because keys are never
     * null and empty slots are cleared on removal.
     */
    private transient Object[] keyTable;
    /**
     * Value per slot, parallel to keyTable; a null here can be an empty slot or a stored null
     * value, so occupancy must be read from hashCodes.
     */
    private transient Object[] valueTable;
    /**
     * Number of used slots, kept below threshold after every put, so at least one slot stays empty
     * and every probe loop terminates.
     */
    private transient int count;
    /**
     * Count at which put triggers rehash, computed as (int)(capacity * loadFactor); not transient,
     * so defaultWriteObject carries it through serialization.
     */
    private int threshold;
    private final float loadFactor;
    /**
     * Incremented on each structural change (insert, removal, clear, rehash) so iterators can
     * detect changes they did not make.
     */
    private transient int modCount;
    /**
     * Lazily created views, cached so repeated calls return the same live object; clone and
     * deepClone reset them because each view is bound to the map that created it.
     */
    private transient Set keySet;
    private transient Set entrySet;
    private transient Collection values;

    /**
     * Allows access to the key table for subclasses.
     */
    protected final Object[] getKeyTable() {
        // Returns the live array, not a copy; rehash replaces it, so a caller must not keep the
        // reference across insertions. A non-null element marks a used slot.
        return keyTable;
    }

    /**
     * Allows access to the value table for subclasses.
     */
    protected final Object[] getValueTable () {
        // Also the live array; a null element may be an empty slot or a null value, and the
        // occupancy markers in hashCodes are not exposed.
        return valueTable;
    }

    /**
     * Constructs an empty ClosedHashMap with the specified initial
     * capacity and the specified loadFactor.
     *
     * @param  initialCapacity The initial capacity
     * @param  loadFactor The load factor
     * @throws IllegalArgumentException If the initial capacity is
     * less than zero, or if the load factor is inappropriate.
     */
    public ClosedHashMap(int initialCapacity, float loadFactor) {
        // A negative capacity is rejected before any array is allocated.
        if (initialCapacity< 0) {
            throw new IllegalArgumentException
                ("Illegal Initial Capacity: "+initialCapacity);
        }
        // Restricting the load factor to (0, 1] keeps threshold at or below capacity, which
        // together with the rehash check in put leaves at least one empty slot.
        if ((loadFactor > 1.0F) || (loadFactor <= 0)) {
            throw new IllegalArgumentException
                ("Illegal Load factor: "+loadFactor);
        }
        // A zero capacity becomes one so the modulo by table length never divides by zero.
        if (initialCapacity== 0) {
            initialCapacity= 1;
        }
        this.loadFactor= loadFactor;
        hashCodes= new int[initialCapacity];
        keyTable= new Object[initialCapacity];
        valueTable= new Object[initialCapacity];
        // Truncates, e.g. capacity 10 at 0.75 gives 7.5, then 7; capacity 1 gives 0, so the very
        // first put triggers a rehash.
        threshold= (int)((float)initialCapacity * loadFactor);
    }

    /**
     * Constructs an empty ClosedHashMap with the specified initial
     * capacity and default load factor (0.75).
     *
     * @param  initialCapacity The initial capacity
     * @throws IllegalArgumentException If the initial capacity is
     * less than zero.
     */
    public ClosedHashMap(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    /**
     * Constructs an empty ClosedHashMap with an initial capacity of
     * one, and default load factor (0.75).
     */
    public ClosedHashMap() {
        this(1, 0.75f);
    }

    /**
     * Constructs an map with the contents of the given map.
     * The map is initialized with a capacity suited to the size
     * of the given map and the default load factor.
     *
     * @param  m  Map whose entries are to be added to the new map.
     */
    public ClosedHashMap(Map m) {
        // Sizes the table with StandardUtils.capacityFor before copying, which reduces the number
        // of rehashes during putAll.
        this(StandardUtils.capacityFor(m.size()));
        putAll(m);
    }

    /**
     * Returns a ClosedHashMap that will hold the specified number of
     * entries efficiently.
     */
    public static final ClosedHashMap forSize(int size) {
        // Same sizing as the copying constructor, but returns an empty map.
        return new ClosedHashMap(StandardUtils.capacityFor(size));
    }

    /**
     * Returns the number of entries in this table.
     * @return the number of entries in this table.
     */
    public final int size() {
        return count;
    }

    /**
     * Tests if this table contains no entries.
     * @return <code>true</code> if this table contains no entries.
     */
    public final boolean isEmpty() {
        return count== 0;
    }

    /**
     * Returns <code>true</code> when it finds a used entry for
     * which the value is equal to the object.  A <code>null</code>
     * object matches used entries holding <code>null</code> values.
     */
    public final boolean containsValue(Object val) {
        // Copies the arrays into locals for the scan; a full linear pass over every slot, because
        // values are not hashed.
        final int[] hashCodes= this.hashCodes;
        final Object[] valueTable= this.valueTable;
        int i;
            
        if (val != null) {
            // Scans from the top slot down; a slot counts only if its hash code is non-zero, since
            // empty slots also hold null values.
            for (i = hashCodes.length; i-- > 0;) {
                if (hashCodes[i] != 0) {
                    if (val.equals(valueTable[i])) {
                        return true;
                    }
                }
            }
        } else {
            // For a null argument, a used slot holding null matches; an empty slot is excluded by
            // the hash-code test.
            for (i = hashCodes.length; i-- > 0;) {
                if ((valueTable[i] == null) &&
                    (hashCodes[i] != 0)) {
                    return true;
                }
            }
        }
        return false;    
    }

    /**
     * Tests if the specified object is a key in this table.
     * @param  key  possible key.
     * @return <code>true</code> if and only if the specified object
     * is a key in this table, as determined by the equals method;
     * <code>false</code> otherwise, including for a <code>null</code> key.
     */
    public final boolean containsKey(Object key) {
        // A runtime exception thrown by equals does not stop the
        // probe; the last one is noted and rethrown if the key
        // is not found
        RuntimeException failure= null;
        // since key cannot be null
        if (key != null) {
            final int[] hashCodes= this.hashCodes;
            final Object[] keyTable= this.keyTable;
            final int l= keyTable.length;
            // Zero is reserved for empty slots, so a key hashing to 0 is stored and looked up
            // under 1; every probe must apply the same substitution.
            int h= key.hashCode();
            // n.b. ensure that hash of zero never occurs
            if (h == 0) {
                h= 1;
            }
            // Masking the sign bit keeps the start slot in 0..l-1 for negative hashes, e.g. with
            // l=7, h=-5 masks to 2147483643, which gives slot 4.
            int i= (h & 0x7FFFFFFF) % l;
            // Stops at the first empty slot, which ends the key's probe run; because count stays
            // below capacity, an empty slot always exists.
            for (int hFound; (hFound= hashCodes[i]) != 0;) {
                // Comparing the stored hash first skips equals for most unrelated keys in the run.
                if (h == hFound) {
                    // Since keys cannot be null, usual case is
                    // to be the reverse order.
                    try {
                        if (key.equals(keyTable[i])) {
                            return true;
                        }
                    } catch (RuntimeException t) {
                        // Record any exception for later.
                        // Note only the last is to be stored.
                        failure= t;
                    }
                }
                // Probing moves downward and wraps from slot 0 to l-1, e.g. l=7 starting at 3
                // visits 3, 2, 1, 0, 6, 5, 4.
                if (i-- == 0) {
                    i= l - 1;
                }
            }
        }
        // An exception is rethrown only when no later slot matched, so a faulty key in the run
        // does not hide a real match further on.
        if (failure != null) { 
            throw failure;
        }
        return false;
    }

    /**
     * Returns the value to which the specified key is mapped
     * in this map.
     * @param   key   a key in the table.
     * @return  the value to which the key is mapped in this table;
     *          <code>null</code> if the key is <code>null</code> or
     *          is not mapped to any value in this table.
     * @see     #put(Object, Object)
     */
    public final Object get(Object key) {
        // A runtime exception thrown by equals does not stop the
        // probe; the last one is noted and rethrown if the key
        // is not found
        RuntimeException failure= null;
        // since key cannot be null
        if (key != null) {
            final int[] hashCodes= this.hashCodes;
            final Object[] keyTable= this.keyTable;
            final int l= keyTable.length;
            // Same probe as containsKey; the hash substitution and start slot must match put, or
            // stored keys would not be found.
            int h= key.hashCode();
            // guard against zero hash code
            if (h == 0) {
                h= 1;
            }
            int i= (h & 0x7FFFFFFF) % l;
            for (int hFound; (hFound= hashCodes[i]) != 0;) {
                if (h == hFound) {
                    // Since keys cannot be null, usual case is
                    // to be the reverse order.
                    try {
                        if (key.equals(keyTable[i])) {
                            // A stored null value returns the same result as a missing key;
                            // containsKey tells the two apart.
                            return valueTable[i];
                        }
                    } catch (RuntimeException t) {
                        // Record any exception for later.
                        // Note only the last is to be stored.
                        failure= t;
                    }
                }
                if (i-- == 0) {
                    i= l - 1;
                }
            }
        }
        if (failure != null) { 
            throw failure;
        }
        // Reached for a null key, for a probe that hit an empty slot, or after all equals calls in
        // the run returned false.
        return null;
    }

    /**
     * Rehashes the contents of the table into a new table
     * with a larger capacity.
     */
    private final void rehash() {
        /*
         * This simple, non-optimized implementation always
         * has to generate new internal tables.
         */
        final int[] oldHashCodes= this.hashCodes;
        final Object[] oldKeyTable= this.keyTable;
        final Object[] oldValueTable= this.valueTable;
        // Capacity is taken from the value table; all three arrays always have the same length.
        final int oldCapacity= oldValueTable.length;
        // Growth example: 1 becomes 7, 7 becomes 31, 31 becomes 127 (since 31 is under 32), and
        // 127 becomes 255.
        final int newCapacity= (oldCapacity < 32 ? 
                                (oldCapacity* 4) + 3 :
                                (oldCapacity* 2) + 1);
        final int[] newHashCodes= new int[newCapacity];
        final Object[] newKeyTable= new Object[newCapacity];
        final Object[] newValueTable= new Object[newCapacity];
             
        // Counts as a structural change so open iterators, which keep references to the old
        // arrays, fail on their next call to next.
        this.modCount++;
        this.hashCodes= newHashCodes;
        this.keyTable= newKeyTable;
        this.valueTable= newValueTable;
        // New threshold for the larger table, e.g. 31 * 0.75 = 23.25, giving 23.
        this.threshold= (int) ((float) newCapacity* this.loadFactor);
             
        // Reinserts using the stored hash codes, so neither hashCode nor equals is called; old
        // keys are already distinct, so only an empty slot needs to be found.
        for (int i, k= oldCapacity; k-- > 0;) {
            final int h= oldHashCodes[k];
            if (h != 0) {
                // The stored code is already non-zero, so no substitution is needed; the start
                // slot changes because the modulus changes.
                i= (h & 0x7FFFFFFF) % newCapacity;
                while (newHashCodes[i] != 0) {
                    if (i-- == 0) {
                        i= newCapacity - 1;
                    }
                }
                newHashCodes[i]= h;
                newKeyTable[i]= oldKeyTable[k];
                // Old arrays are read through locals, so replacing the fields first does not
                // disturb this copy.
                newValueTable[i]= oldValueTable[k];
            }
        }
    }

    /**
     * Puts a value into the table under the given key.
     * The decremented index, should it wrap 
     * around, is the last element of the array (not the length).
     * Returns:
     * <UL>
     * <LI><B>null </B>if the key is not in the table</LI>
     * <LI><B>the old value</B> value if the key is already in the table</LI>
     * </UL>
     * @throws  NullPointerException  if the key is <code>null</code>.
     */
    public Object put(Object key, Object value) {
        // This test ensures that nulls are never added
        // to the table.
        if (key == null) {
            throw new NullPointerException();
        }
        // A runtime exception thrown by equals does not stop the
        // probe; the last one is noted and rethrown if the key
        // is not found
        RuntimeException failure= null;
        // Locals are safe here because rehash, the only thing that replaces the arrays, runs after
        // the new entry is stored.
        final int[] hashCodes= this.hashCodes;
        final Object[] keyTable= this.keyTable;
        final int l= keyTable.length;
        int h= key.hashCode();
        // guard against zero hash code
        if (h == 0) {
            h= 1;
        }
        int i= (h & 0x7FFFFFFF) % l;
        // search for this key
        for (int hFound; (hFound= hashCodes[i]) != 0;) {
            if (h == hFound) {
                // We know keys cannot be null so we can reverse
                // the usual order to speed testing
                try {
                    if (key.equals(keyTable[i])) {
                        // Replacing the value of an existing key is not structural, so neither
                        // modCount nor count changes and iterators continue.
                        Object oldValue= valueTable[i];
                        valueTable[i]= value;
                        return oldValue;
                    }
                } catch (RuntimeException t) {
                    // Record any exception for later.
                    // Note only the last is to be stored.
                    failure= t;
                }
            }
            if (i-- == 0) {
                i= l - 1;
            }
        }
        // The probe has reached an empty slot without a confirmed match, but a key whose equals
        // threw may be the same key, so nothing is inserted.
        if (failure != null) { 
            // So far, we have established that the key 
            // in question is not in the table.  However, 
            // additions to the table could lead to duplicate keys
            // if left unchecked.
            throw failure;
        }
        // Reached only when the key is absent; i now indexes the empty slot that ended the probe,
        // the first place a later lookup of this key will find it.
        this.modCount++;
        // We now have an empty slot in which to add
        // the key and value
        hashCodes[i]= h;
        keyTable[i]= key;
        valueTable[i]= value;
        // count is raised before the threshold check, so the check sees the new size.
        this.count++;
        // Growing as soon as count reaches threshold keeps an empty slot, e.g. capacity 7 with
        // threshold 5: the fifth insertion rehashes to 31.
        if (this.count >= this.threshold) {
            rehash();
        }
        return null;
    }

    /**
     * Removes a key and value from the table.
     * @param   key   the key that is to be removed
     * @return  the value to which the key maps if found;
     *          <code>null</code> if the key is <code>null</code>
     *          or not found in this table.
     * @see     #put(Object, Object)
     */
    public Object remove(Object key) {
        // A runtime exception thrown by equals does not stop the
        // probe; the last one is noted and rethrown if the key
        // is not found
        RuntimeException failure= null;
        // since key cannot be null
        if (key != null) {
            // Same probe as get; on a match the slot index goes to remove(int), which closes the
            // gap.
            final int[] hashCodes= this.hashCodes;
            final Object[] keyTable= this.keyTable;
            final int l= keyTable.length;
            int h= key.hashCode();
            // guard against zero hash code
            if (h == 0) {
                h= 1;
            }
            int i= (h & 0x7FFFFFFF) % l;
            for (int hFound; (hFound= hashCodes[i]) != 0;) {
                if (h == hFound) {
                    // Since keys cannot be null, usual case is
                    // to be the reverse order.
                    try {
                        if (key.equals(keyTable[i])) {
                            // Returns the removed value, so a key mapped to null also yields null.
                            return remove(i);
                        }
                    } catch (RuntimeException t) {
                        // Record any exception for later.
                        // Note only the last is to be stored.
                        failure= t;
                    }
                }
                if (i-- == 0) {
                    i= l - 1;
                }
            }
        }
        if (failure != null) { 
            throw failure;
        }
        return null;
    }

    /**
     * Copies all of the mappings from the specified map to this one.
     *
     * These mappings replace any mappings that this map had for any of the
     * keys currently in the specified Map.
     *
     * @param map Mappings to be stored in this map.
     */
    public void putAll(Map map) {
        // Each entry goes through put, so a null key in the source throws partway through, and
        // rehashes can happen during the copy.
        Iterator i= map.entrySet().iterator();

        while (i.hasNext()) {
            final Map.Entry e= (Map.Entry)i.next();
            put(e.getKey(), e.getValue());
        }
    }

    /**
     * Clears this table so that it contains no keys.
     */
    public void clear() {
        // Keeps the current capacity and only empties every slot; modCount changes even when the
        // map is already empty.
        final int[] hashCodes= this.hashCodes;
        final Object[] keyTable= this.keyTable;
        final Object[] valueTable= this.valueTable;
        this.modCount++;
        for (int i= keyTable.length; i-- > 0;) {
            hashCodes[i]= 0;
            keyTable[i]= null;
            valueTable[i]= null;
        }
        this.count= 0;
    }

    /**
     * Creates a shallow copy of this hashtable.
     * All the structure of the hashtable itself is copied,
     * but the keys and values are not cloned. This is a relatively
     * expensive operation.
     *
     * @return a clone of the hashtable.
     */
    public Object clone() {
        try {
            // super.clone copies count, threshold, loadFactor and modCount; the arrays are then
            // copied so the clone's slots are independent, while keys and values are shared.
            ClosedHashMap t= (ClosedHashMap)super.clone();
            final int[] hashCodes= this.hashCodes;
            // The clone keeps the same capacity and slot layout, so entries need no rehashing.
            final int l= hashCodes.length;
            int[] tmp= new int[l];
            System.arraycopy(hashCodes, 0, tmp, 0, l);
            t.hashCodes= tmp;
            final Object[] keyTable= this.keyTable;
            final Object[] tmpOb= new Object[l];
            System.arraycopy
                (keyTable, 0, tmpOb, 0, l);
            t.keyTable= tmpOb;
            final Object[] valueTable= this.valueTable;
            final Object[] tmpOb1= new Object[l];
            System.arraycopy
                (valueTable, 0, tmpOb1, 0, l);
            t.valueTable= tmpOb1;
            // Cached views are inner objects of the original map, so they are cleared to let the
            // clone build its own.
            t.keySet= null;
            t.entrySet= null;
            t.values= null;
            // The clone starts a new count; no iterator can yet exist over its arrays.
            t.modCount= 0;
            return t;
        } catch (CloneNotSupportedException e) {
            throw new Error("Cloneable");
        }
    }

    /**
     * Creates a deep copy of this hashtable.
     * The keys and values are deep cloned using the
     * supplied clones table.
     *
     * @return a clone of the hashtable.
     */
    public Object deepClone(Map clones) 
        throws CloneNotSupportedException {
        try { 
            // Starts from a field copy, then fills empty arrays of the same capacity by
            // reinserting each cloned entry, because a cloned key may have a different hash code.
            ClosedHashMap t= (ClosedHashMap)super.clone();
            final int[] hashCodes= this.hashCodes;
            final int dl= hashCodes.length;
            final int[] newHashCodes= new int[dl];
            t.hashCodes= newHashCodes;
            final Object[] keyTable= this.keyTable;
            final Object[] newKeyTable= new Object[dl];
            t.keyTable= newKeyTable;
            final Object[] valueTable= this.valueTable;
            final Object[] newValueTable= new Object[dl];
            t.valueTable= newValueTable;
            // Passed to every StandardUtils.deepClone call, so keys and values that share
            // references are cloned through the same table.
            final Map tableCopies= clones;

            for (int i= 0; i < dl; i++) {
                int h;
                // Only used slots are cloned; empty slots stay zero in the new arrays.
                if (0 != (h= hashCodes[i])) {
                    // A runtime exception thrown by equals does not
                    // stop the probe; the last one is noted and
                    // rethrown before the new key is inserted
                    RuntimeException failure= null;
                    final Object key= keyTable[i];
                    final Object value= valueTable[i];
            
                    final Object newKey= 
                        StandardUtils.deepClone(key, tableCopies);
                    final Object newValue= 
                        StandardUtils.
                        deepClone(value, tableCopies);
                
                    // Rehashed from the cloned key, with the same zero-to-one rule as put, so
                    // lookups on the copy agree with the stored codes.
                    h= newKey.hashCode();
                    // ensure that hash of zero never occurs
                    if (0 == h) {
                        h= 1;
                    }
                    // Same capacity as the source, so the copy cannot fill up: it holds at most as
                    // many entries as the source's used slots.
                    int j= (h & 0x7FFFFFFF) % dl;
                    int hFound;
                    for (;;) {
                        // table not full
                        if ( 0 == (hFound= newHashCodes[j])) {
                            /* We know that this new key is not present
                             * in the table.
                             */
                            if (null != failure) {
                                // propagate any RTEs
                                throw failure;
                            }
                            newHashCodes[j]= h;
                            newKeyTable[j]= newKey;
                            newValueTable[j]= newValue;
                            break;
                        }
                        // new key might be present
                        if (h == hFound) {
                            // since the key cannot be null, we
                            // can reverse the order
                            try {
                                // If two cloned keys come out equal, the later one's value
                                // overwrites the earlier one and the slot is not duplicated.
                                if (newKey.equals(newKeyTable[j])) {
                                    newValueTable[j]= newValue;
                                    break;
                                }
                            } catch (RuntimeException rte) {
                                // Record any exception for later.
                                // Note only the last is to be stored.
                                failure= rte;
                            }
                        }
                        if (j-- == 0) {
                            j= dl - 1;
                        }
                    }
                }
            }
            // The views are reset for the same reason as in clone; count is kept from super.clone.
            t.keySet= null;
            t.entrySet= null;
            t.values= null;
            t.modCount= 0;
            
            return t;
        } catch (CloneNotSupportedException e) {
            // Handle as normal Cloneable Exception
            throw e;
        }
    }

    /**
     * Returns a hash code value for the table itself.
     * This is calculated using a simple sum of the hash codes 
     * for each entry.
     */
    public final int hashCode() {
        // Sums keyHash ^ valueHash over used slots, e.g. key codes 3 and 5 with values hashing 1 and
        // null give (3^1) + 5 = 2 + 5 = 7.
        int h= 0;
        for (int i= 0, l= hashCodes.length, hc; i < l; i++) {
            if ((hc= hashCodes[i]) != 0) {
                final Object v;
                // The key's own code is used, so a key hashing to 0 contributes 0; a null value
                // contributes the key code alone.
                hc= keyTable[i].hashCode();
                h+= (v= valueTable[i]) == null ? hc : hc^v.hashCode();
            }
        }
        return h;
    }

    /**
     * Compares the specified Object with this HashMap for equality,
     * as per the definition in the Map interface.
     *
     * @see Map#equals(Object)
     */
    public final boolean equals(Object o) {
        // Any other Map is compared by AbstractMap.equals, which works through entrySet and get.
        if (!(o instanceof ClosedHashMap)) {
            // allow equality between Maps
            return super.equals(o);
        }

        if (o == this) {
            return true;
        }

        // From here both maps are ClosedHashMap, so their arrays can be compared directly without
        // views.
        ClosedHashMap ht= (ClosedHashMap) o;
        final int[] hashCodes= this.hashCodes;
        final int[] htHashCodes= ht.hashCodes;

        // hash tables must match in the number of elements
        // and, in terms of their key sets, when collapsed
        // with the XOR operator
        if (this.count != ht.count) {
            return false;
        }
        int i, h, hh;
        // XOR over every slot; empty slots add 0, so the result depends only on the stored codes.
        // Maps with equal keys have equal codes and must give the same value, which makes this a
        // quick rejection test.
        for (h= hashCodes[i= 0], i= 1; i < hashCodes.length; i++) {
            h^= hashCodes[i];
        }
        // Capacities may differ, so each table is folded over its own length; both lengths are at
        // least one.
        for (hh= htHashCodes[i= 0], i= 1; i < htHashCodes.length; i++) {
            hh^= htHashCodes[i];
        }
        if (h != hh) {
            return false;
        }

        final Object[] keyTable= this.keyTable;
        final Object[] valueTable= this.valueTable;
        final Object[] htValueTable= ht.valueTable;
        for (int k= hashCodes.length; k-- > 0;) {
            Object key= keyTable[k];
            if (0 != (h= hashCodes[k])) {
                final int n;
                // Passes the stored code, which equals the code the other map stored for an equal
                // key; -1 means that map has no such key.
                if ((n= ht.lookupInternal(h, key)) == -1) {
                    return false;
                }
                Object value= valueTable[k];
                // Values are compared at the slot lookupInternal found, with null matching only
                // null.
                if(value == null ? 
                   htValueTable[n] != null :
                   !value.equals(htValueTable[n])) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Constructs a Set that provides a view of the keys of this map.
     * <P>The returned set implements the contains, remove, size, clear, methods
     * and does not support add and addAll methods.</P>
     */
    public final Set keySet() {
        if (keySet == null) {
            // Live view with no storage of its own: size, contains, remove and clear go straight
            // to the map, and iteration uses the map's slot arrays.
            keySet= new AbstractSet() {
                    public final Iterator iterator() {
                        // A new iterator per call, each anchored at the current first empty slot.
                        return new ClosedHashIterator(KEYS);
                    }

                    public final int size() {
                        return count;
                    }

                    public final boolean contains(Object o) {
                        return containsKey(o);
                    }

                    public final boolean remove(Object o) {
                        final int c= count;
                        ClosedHashMap.this.remove(o);
                        return count != c;
                    }

                    public final void clear() {
                        ClosedHashMap.this.clear();
                    }
                };
        }
        return keySet;
    }

    /**
     * Constructs a Collection that provides a view of the values of this map.
     * <P>The returned collection implements the iterator, contains, 
     * size, clear, methods and does not support add and addAll 
     * methods.</P>
     */
    public final Collection values() {
        if (values==null) {
            // Live view of the values; remove is inherited from AbstractCollection, which goes
            // through this iterator's remove and so through remove(int).
            values= new AbstractCollection() {
                    public final Iterator iterator() {
                        return new ClosedHashIterator(VALUES);
                    }

                    public final int size() {
                        return count;
                    }

                    public final boolean contains(Object o) {
                        // A full scan of all slots, since values are not indexed.
                        return containsValue(o);
                    }

                    public final void clear() {
                        ClosedHashMap.this.clear();
                    }
                };
        }
        return values;
    }

    /**
     * Constructs a set-view of the (key/value) entries.
     * 
     * The set-view supports an iterator, contains, remove, size 
     * and clear operations.
     * @return a set-view of the entries.
     */
    public final Set entrySet() {
        if (entrySet == null) {
            // Live entry view; contains and remove probe by the entry's key and then compare its
            // value, so an entry matches only when both key and value match.
            entrySet= new AbstractSet() {
                    public final Iterator iterator() {
                        return new ClosedHashIterator(ENTRIES);
                    }

                    public final boolean contains(Object o) {
                        // A runtime exception thrown by equals does not
                        // stop the probe; the last one is noted and
                        // rethrown if the key is not found
                        RuntimeException failure= null;
                        
                        if (!(o instanceof Map.Entry)) {
                            return false;
                        }
                        Map.Entry e= (Map.Entry)o;
                        Object key= e.getKey();
                        final int[] hashCodes= ClosedHashMap.this.hashCodes;
                        final Object[] keyTable= ClosedHashMap.this.keyTable;
                        final int l= keyTable.length;
                        // Probe matches put: zero is replaced by one, and the start slot is the
                        // masked hash modulo capacity.
                        int h= key.hashCode();
                        // guard against zero hash code
                        if (h == 0) {
                            h= 1;
                        }
                        int i= (h & 0x7FFFFFFF) % l;
                        // search for this key
                        for (int hFound; (hFound= hashCodes[i]) != 0;) {
                            if (h == hFound) {
                                // We know keys cannot be null, so we
                                // can reverse usual order
                                try {
                                    if (key.equals(keyTable[i])) {
                                        Object value= e.getValue();
                                        // The key is found; the result depends on the value alone
                                        // and ends the probe, since keys are unique in the table.
                                        return value== null 
                                            ? ClosedHashMap.this.valueTable[i]==null
                                            : value.equals
                                            (ClosedHashMap.this.valueTable[i]);
                                    }
                                } catch (RuntimeException t) {
                                    // Record any exception for later.
                                    // Note only the last is to be stored.
                                    failure= t;
                                }
                            }
                            if (i-- == 0) {
                                i= l - 1;
                            }
                        }
                        if (failure != null) { 
                            throw failure;
                        }
                        return false;
                    }


                    public final boolean remove(Object o) {
                        // A runtime exception thrown by equals does not
                        // stop the probe; the last one is noted and
                        // rethrown if the key is not found
                        RuntimeException failure= null;
                        if (!(o instanceof Map.Entry)) {
                            return false;
                        }
                        Map.Entry e= (Map.Entry)o;
                        Object key= e.getKey();
                        final int[] hashCodes= ClosedHashMap.this.hashCodes;
                        final int l= hashCodes.length;
                        final Object[] keyTable= ClosedHashMap.this.keyTable;
                        int h= key.hashCode();
                        // guard against zero hash code
                        if (h == 0) {
                            h= 1;
                        }
                        int i= (h & 0x7FFFFFFF) % l;
                        for (int hFound; (hFound= hashCodes[i]) != 0;) {
                            if (h == hFound) {
                                // Since keys cannot be null, usual case is
                                // to be the reverse order.
                                try {
                                    // A key match with a different value returns false and leaves
                                    // the mapping in place.
                                    if (key.equals(keyTable[i])) {
                                        Object value= e.getValue();
                                        if (value==null) {
                                            if (ClosedHashMap.this.valueTable[i]!=null)
                                                return false;
                                        } else {
                                            if (!value.equals(ClosedHashMap.this.valueTable[i]))
                                                return false;
                                        }
                                        // Removes by slot index, so the found slot is not probed a
                                        // second time.
                                        ClosedHashMap.this.remove(i);
                                        return true;
                                    }
                                } catch (RuntimeException t) {
                                    // Record any exception for later.
                                    // Note only the last is to be stored.
                                    failure= t;
                                }
                            }
                            if (i-- == 0) {
                                i= l - 1;
                            }
                        }
                        if (failure != null) { 
                            throw failure;
                        }
                        return false;
                    }

                    public final int size() {
                        return count;
                    }

                    public final void clear() {
                        ClosedHashMap.this.clear();
                    }
                };
        }
        return entrySet;
    }

    /**
     * Try to locate an key/value pair.  Used internally by equals.
     * The parameter h, the hash code, is supplied 
     * for performance reasons.
     * Returns:
     * <UL>
     * <LI><B>-1 </B>if the key is not in the table</LI>
     * <LI><B>index </B>of the found pair, if the key is in the table</LI>
     * </UL>
     */
    protected final int lookupInternal(int h, Object key) {
        // A runtime exception thrown by equals does not stop the
        // probe; the last one is noted and rethrown if the key
        // is not found
        RuntimeException failure= null;
        final Object[] keyTable= this.keyTable;
        final int[] hashCodes= this.hashCodes;
        final int l= hashCodes.length;
        // equals passes a code read from a used slot, which is never zero, so the guard below does
        // not alter the start slot for that caller.
        int i= (h & 0x7FFFFFFF) % l;
        // guard against zero hash code
        h= h == 0 ? 1 : h;
        // Same downward probe as get, but returns the slot index so equals can read the value from
        // the other table directly.
        for (int hFound; (hFound= hashCodes[i]) != 0;) {
            if (h == hFound) {
                // Since keys cannot be null, usual case is
                // to be the reverse order.
                try {
                    if (key.equals(keyTable[i])) {
                        return i;
                    }
                } catch (RuntimeException t) {
                    // Record any exception for later.
                    // Note only the last is to be stored.
                    failure= t;
                }
            }
            if (i-- == 0) {
                i= l - 1;
            }
        }
        if (failure != null) { 
            throw failure;
        }
        return -1;
    }
        
    /**
     * Removes the entry at the given index, moving later entries
     * of the probe sequence into the gap so that lookups still
     * find them.  Returns the removed value.
     */
    protected Object remove(int index) {
        final int[] hashCodes= this.hashCodes;
        final int l= hashCodes.length;
        final Object[] keyTable= this.keyTable;
        final Object[] valueTable= this.valueTable;

        // Kept before the loop because entries shifted into the gap overwrite this slot.
        final Object preValue= valueTable[index];

        // walk down the probe sequence from the gap until an
        // empty slot is found
        for (int i= index, r, home;;) {
            // wrap-around
            if (i == 0) {
                i= l;
            }
            i--;
            // An empty slot ends the probe run; no entry beyond it can depend on the gap, so the
            // gap is emptied and counted once.
            if ((r= hashCodes[i]) == 0) {
                // clear the last gap
                modCount++;
                hashCodes[index]= 0;
                keyTable[index]= null;
                valueTable[index]= null;
                count--;
                return preValue;
            }
            // The slot where this entry's probe would start; the stored code is already non-zero,
            // so it matches the start slot lookups compute.
            home= (r & 0x7FFFFFFF) % l;
            // the entry may move to the gap if the gap lies between
            // its home slot and its current slot in probe order
            if (home != i
                && (home - index + l) % l < (home - i + l) % l) {
                hashCodes[index]= r;
                keyTable[index]= keyTable[i];
                valueTable[index]= valueTable[i];
                index= i;
            }
        }
    }

    /**
     * View tied to a slot index; it reads and writes the map's current arrays at that index, and
     * setValue is not counted as a structural change.
     */
    private class Entry implements Map.Entry {
        int index;
        Entry(int index) {
            this.index= index;
        }

        public final Object getKey() {
            return keyTable[index];
        }

        public final Object getValue() {
            return valueTable[index];
        }

        public final Object setValue(Object value) {
            Object oldValue= valueTable[index];
            valueTable[index]= value;
            return oldValue;
        }

        public final boolean equals(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }

            Map.Entry e = (Map.Entry)o;
            Object key= getKey();
            // The key in a used slot is never null, so equals is called on the stored key.
            if (!key.equals(e.getKey())) {
                return false;
            }
            Object value= getValue();
            return value == null 
                ? e.getValue() == null
                : value.equals(e.getValue());
        }

        /**
         * Uses the key's own hash code, consistent with the map's own hashCode sum.
         */
        public final int hashCode() {
            final int h= getKey().hashCode();
            Object v;
            return (v= getValue()) == null ? h : h^ v.hashCode();
        }

        public final String toString() {
            return getKey().toString() + "=" + getValue();
        }
    }

    /**
     * Walks the slots upward from the slot after an empty anchor slot, wrapping around until it
     * returns to the anchor. remove(int) only moves entries from slots earlier in this order and
     * cannot cross the empty anchor, so removing through the iterator never moves an unvisited
     * entry.
     */
    private class ClosedHashIterator implements Iterator {
        private final int type;
        /**
         * Array references captured at creation; after a rehash they point to the old tables, and
         * the modCount check in next reports the change.
         */
        private final int[] hashCodes;
        private final Object[] keyTable;
        private final Object[] valueTable;
        private final int start;
        private int index;
        private int lastReturned= - 1;
        /**
         * Snapshot of the map's modCount at creation; remove keeps it in step with the change it
         * makes itself.
         */
        private int expectedModCount= modCount;

        ClosedHashIterator(int type) {
            this.type= type;
            
            final int[] hashCodes= this.hashCodes= ClosedHashMap.this.hashCodes;
            
            // the first empty slot marks both ends of the iteration
            int i= -1;
            // Finds the lowest empty slot; one always exists because count stays below capacity.
            while (0 != hashCodes[++i]) {
            }
            this.keyTable= ClosedHashMap.this.keyTable;
            this.valueTable= ClosedHashMap.this.valueTable;
            int j= i;
            // Moves index to the first used slot after the anchor, or back to the anchor when the
            // map is empty, so hasNext is false immediately.
            for (final int l= keyTable.length;;) {
                if (++j == l) {
                    j= 0;
                }
                if (j == i || (0!=hashCodes[j])) {
                    break;
                }
            }
            start= i;
            index= j;
        }

        public final boolean hasNext() {
            // index equals start only after a full circle, since start is the empty anchor slot.
            return index != start;
        }

        public final Object next() {
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            final int i= index, s= start;
            if (i == s) {
                throw new NoSuchElementException();
            }
            final int[] hashCodes= this.hashCodes;
            final int l= hashCodes.length;
            // advance to the next used slot, or back to the start
            int j= i;
            // Looks ahead to the next used slot now, so hasNext stays a plain comparison and the
            // current slot i is returned below.
            do {
                // wrap
                if (++j == l) {
                    j= 0;
                }
            } while (j != s && 0 == hashCodes[j]);
            // Remembered so remove knows which slot to clear; reset to -1 after use, so each next
            // allows one remove.
            lastReturned= i;
            index= j;
            switch (type) {
                case VALUES:
                    return valueTable[i];
                case ENTRIES:
                    // A fresh Entry bound to the slot; it reflects that slot even if later
                    // removals shift another entry into it.
                    return new Entry(i);
                default:
                    return keyTable[i];
            }
        }

        public final void remove() {
            if (lastReturned < 0) {
                throw new IllegalStateException();
            }
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            // remove(int) raises modCount by exactly one, matched by the increment below so later
            // calls to next still pass the check.
            ClosedHashMap.this.remove(lastReturned);
            expectedModCount++;
            lastReturned= -1;
        }
    }

    /**
     * The trailing capacity, count and key/value pairs are written in that order, and readObject
     * reads them in the same order.
     */
    private final void writeObject(ObjectOutputStream s) 
        throws IOException {
        // Write out the threshold and load factor
        s.defaultWriteObject();

        // Write out length, count of elements and then the 
        // key/value objects
        final int[] hashCodes= this.hashCodes;
        // Capacity is written so the table is rebuilt at the same size and threshold still fits
        // it.
        final int max= hashCodes.length;

        final Object[] keyTable= this.keyTable;
        final Object[] valueTable= this.valueTable;
        int i;
        s.writeInt(max);
        s.writeInt(count);

        for (i= max; i-- > 0;) {
            // Only used slots are written, from the highest slot down; the read side does not
            // depend on this order.
            if ((hashCodes[i]) != 0) {
                s.writeObject(keyTable[i]);
                s.writeObject(valueTable[i]);
            }
        }
    }

    private final void readObject(ObjectInputStream s) 
        throws IOException, ClassNotFoundException {
        // Read in the threshold and load factor
        s.defaultReadObject();

        // read the length
        int max= s.readInt();
        // defaultReadObject has restored threshold and loadFactor; the transient arrays and count
        // are rebuilt here, while modCount and the views keep their default values.
        final int[] hashCodes = this.hashCodes= new int[max];
        final Object[] keyTable = this.keyTable= new Object[max];
        final Object[] valueTable = this.valueTable= new Object[max];

        // Read the number of elements and then all the key/value objects.
        for (int i = (count=s.readInt()); i-- > 0;) {
            final Object k= s.readObject();
            // guard against zero hash code
            int h= k.hashCode();
            if (h == 0) {
                h= 1;
            }
            // Same start slot and downward probe as put; keys are known to be distinct, so only an
            // empty slot is searched for.
            int j= (h & 0x7FFFFFFF) % max;
            // Since table is not full, we can find a hole
            while (hashCodes[j] != 0) {
                if (j-- == 0) {
                    j= max - 1;
                }
            }
            hashCodes[j]= h;
            keyTable[j]= k;
            // The value follows its key in the stream, so it must be read right after the key.
            valueTable[j]= s.readObject();
        }
    }

    /**
     * Returns the current capacity of the table
     * (the size of its key table).
     */
    public final int capacity() {
        // The table length, which only rehash or deserialization changes; clear keeps it.
        return keyTable.length;
    }

    /**
     * Returns the current load factor used by this table.
     */
    public final float loadFactor() {
        return loadFactor;
    }
}
