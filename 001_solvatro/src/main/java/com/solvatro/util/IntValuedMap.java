/*
 * Stores a map from non-null keys to non-negative int values in three parallel arrays (cached key
 * hashes, keys, values), using open addressing with linear probing that steps downward and wraps
 * from slot 0 to the last slot. Each slot's cached hash also marks whether the slot is in use: 0
 * means empty, so a key whose hashCode is 0 is stored with hash 1. Lookups, inserts and removals
 * start at (hash & 0x7FFFFFFF) % capacity and walk down until they reach a match or an empty slot.
 * That is why the table is grown before it fills, and why removal shifts later entries back
 * instead of leaving gaps. The boxed Map methods, the views, the iterator, the clones and
 * serialization all wrap or rebuild these same arrays, and a modification count shared with the
 * iterator detects structural changes made during iteration.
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
 *  <p> Implements the Map interface as a Hashtable. </p>
 *
 * @see Map
 * @see HashMap
 */
public class IntValuedMap extends AbstractMap implements Map, DeepCloneable,
    Serializable {
  /**
   * Serialization version identifier.
   */
  static final long serialVersionUID = 2050105717850523456L ;

  /**
   * Constant to use with the private field <code>type</code> to indicate
   * that the iterator is to act on keys
   */
  private static final int KEYS = 0;
  /**
   * Constant to use with the private field <code>type</code> to indicate
   * that the iterator is to act on values.
   */
  private static final int VALUES = 1;
  /**
   * Constant to use with the private field <code>type</code> to indicate
   * that the iterator is to act on entries.
   */
  private static final int ENTRIES = 2;

  /**
   * <code>NO_KEY</code> is returned whenever a value is not present in the Map
   * with any specified key.
   */

  public static final int NO_KEY = -1;

  /**
   * Used by containsValue(int) and put(Object, int). Refusing negative values there keeps NO_KEY
   * (-1) distinct from any value stored through put, so -1 can report absence.
   */
  private static final String NEG_VAL_MSG = "value must be positive or zero";

  /**
   *
   * <p> The hash codes of all the objects within the collection. The hash
   *  codes are cached here to reduce the number of calls to the objects hash
   *  code method when it is being inserted into another hash table.
   *
   */
  private transient int[] hashCodes;
  /**
   * The keys of the map
   */
  private transient Object[] keyTable;

  /**
   * Returns the keyTable of this instance.
   * For subclasses that need to reimplement the usual get and set
   * functionality but who also need direct access
   * to the keyTable.
   *
   * @return the table of keys.
   */
  protected final Object[] getKeyTable() {
    // The live array is returned, not a copy. rehash replaces it with a larger one, so a reference
    // held across an insert that triggers growth no longer reflects the map. Its slots line up
    // with getValueTable and with the cached hashes.
    return keyTable;
  }

  /**
   * The values of the map
   */
  private transient int[] valueTable;
  /**
   * The current number of entries within the map.
   */
  private transient int count;
  /**
   * Threshold at which the collection is regrown.
   */
  private transient int threshold;
  /**
   * Load factor for the hash table.
   */
  private transient float loadFactor;

  /**
   * Returns the valueTable of this instance.
   * For subclasses that need to reimplement the usual get and set
   * functionality but who also need direct access
   * to the valueTable.
   *
   * @return the table of values.
   */
  protected final int[] getValueTable() {
    // Also the live array. Empty slots hold 0, so a value is meaningful only where the same slot
    // of the key table is in use.
    return valueTable;
  }

  /**
   * The table's modification count
   */
  private transient int modCount = 0;
  /**
   * The views are built on first request and then cached. clone and deepClone reset these fields
   * to null because the anonymous view classes stay bound to the map that created them.
   */
  private transient Set keySet = null;
  private transient Set entrySet = null;
  private transient Collection values = null;

  /**
   * The load factor must lie in (0, 1], which keeps threshold no larger than capacity, so the
   * table grows before every slot is taken and each probe still finds an empty slot to stop at. A
   * capacity of 0 becomes 1, so the modulo in every probe never divides by zero.
   */
  public IntValuedMap(int initialCapacity, float load_factor) {
    if (initialCapacity < 0) {
      throw new IllegalArgumentException("Illegal Initial Capacity: " +
                                         initialCapacity);
    }
    if (load_factor > 1.0f || load_factor <= 0.0f) {
      throw new IllegalArgumentException("Illegal Load factor: " + load_factor);
    }
    if (initialCapacity == 0) {
      initialCapacity = 1;
    }
    loadFactor = load_factor;
    hashCodes = new int[initialCapacity];
    keyTable = new Object[initialCapacity];
    valueTable = new int[initialCapacity];
    // Example: capacity 1 with factor 0.75 gives threshold 0, so the very first put grows the
    // table to 7 slots, whose threshold is (int) 5.25 = 5.
    threshold = (int) (initialCapacity * load_factor);
  }

  /**
   * Creates a map with the given initial capacity and a load factor of 0.75.
   */
  public IntValuedMap(int initialCapacity) {
    this(initialCapacity, 0.75f);
  }

  public IntValuedMap() {
    this(1, 0.75f);
  }

  /**
   * Class constructor. Create an instance of IntValuedMap
   * @param m A Map<Object, {@link Integer}> instance
   */
  public IntValuedMap(Map m) {
    // putAll sends each entry through put(Object, Object), so every value of m must be a
    // non-negative Integer and every key must be non-null.
    this(StandardUtils.capacityFor(m.size()));
    putAll(m);
  }


  /**
   * Returns a new IntValuedMap instance sized to hold <code>size</code>
   * unique keys without growing its internal storage.
   */
  public static final IntValuedMap forSize(int size) {
    return new IntValuedMap(StandardUtils.capacityFor(size));
  } // end forSize(int)

  public final int size() {
    return count;
  }

  public final boolean isEmpty() {
    return count == 0;
  }


  /**
   * Unwraps <code>value</code> (an Integer) and invokes the
   * containsValue(int) method.
   * @param value must be an instance of Integer
   * @return <code>true</code> if {@link #containsValue(int)} returns
   * <code>true</code>. Throws a ClassCastException if <code>value</code>
   * is not an Integer.
   */
  public final boolean containsValue(Object value) {
    // A null value raises NullPointerException during unboxing, and a negative Integer raises
    // IllegalArgumentException from the int overload.
    return containsValue( ( (Integer) value).intValue());
  } // end containsValue(Object)

  /**
   * Tests whether <keyValue> is contained in the map.
   *
   * @return <code>boolean</code> true if value is in the list, or false on
   * failure.
   */
  public final boolean containsValue(int keyValue) {
    // Values are not hashed, so this scans every slot and costs time in proportion to capacity
    // rather than count. A zero cached hash marks a slot as empty, and the leftover 0 in that slot
    // is ignored.
    if (keyValue < 0) {
      throw new IllegalArgumentException(NEG_VAL_MSG);
    }
    int[] ht = hashCodes;
    int[] ha = valueTable;
    for (int index = ht.length; index-- > 0; ) {
      if (ht[index] != 0 && keyValue == ha[index]) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param key Object
   *
   * @return boolean  <code>true</code> if the Object key is not null and is contained,
   * as determined by its hashcode and equals methods, in the IntValuedMap
   */
  @SuppressWarnings({"UnnecessaryContinue"})
  public final boolean containsKey(Object key) {
    // A null key is reported absent. If equals throws on a key in the probe run, the exception is
    // held and probing continues, so a later matching slot still returns true. The exception is
    // rethrown only when the run ends without a match.
    int keyHash ;
    RuntimeException re_exception = null;
        if (key != null) {
          int[] ht = hashCodes;
          Object[] tk = keyTable;
          int len = tk.length;
          keyHash = key.hashCode();
          // Zero is the empty marker, so zero hashes are stored and searched as 1. Every probe in
          // this class applies the same substitution.
          if (keyHash == 0) {
            keyHash = 1;
          }
          // Masking the sign bit keeps the remainder non-negative. Example: a hash of -7 with 5
          // slots becomes 0x7FFFFFF9 % 5 = 2147483641 % 5 = 1.
          int index = ( (keyHash & 0x7FFFFFFF)) % len;

          int ht_value ;
          while ( (ht_value = ht[index]) != 0) {
            try {
              // The cached hash is compared first, so equals runs only on slots whose full hash
              // matches.
              if (keyHash == ht_value && key.equals(tk[index])) {
                return true;
              }
            } catch (RuntimeException re) {
              re_exception = re ;
            }
            // Probing moves down one slot and wraps from 0 to the last slot. The loop ends because
            // the table always keeps at least one empty slot.
            index = (index != 0) ? (index - 1) : (len - 1);
          }
        }

        if (null != re_exception) {
          throw re_exception ;
        }
    return false;
  } //end containsKey(Object)

  /**
   * Returns the value mapped to the key as an Integer, or null if there is none.
   */
  public final Object get(Object key_object) {
    int value = getInt(key_object) ;
    if (NO_KEY == value) {
      return null ;
    } else {
      return new Integer(value) ;
    }
   }

   /**
    * Uses the same probe as containsKey but returns the slot's int value, or NO_KEY (-1) when the
    * key is null or absent. Callers can tell absence from a real value only because put rejects
    * negative values.
    */
   public final int getInt(Object key_object) {
     RuntimeException re_exception = null;
        if (key_object != null) {
          int[] ht = hashCodes;
          Object[] tk = keyTable;
          int len = tk.length;
          int keyhash = key_object.hashCode();
          if (keyhash == 0) {
            keyhash = 1;
          }
          int index = ( (keyhash & 0x7FFFFFFF)) % len;

          int ht_value ;
          while ( (ht_value = ht[index]) != 0) {
            try {
              if (keyhash == ht_value && key_object.equals(tk[index])) {
                return valueTable[index];
              }
            } catch (RuntimeException re) {
              re_exception = re ;
            }
            index = (index != 0) ? (index - 1) : (len - 1);
          }
        }

        if (null != re_exception) {
          throw re_exception ;
        }
        return NO_KEY ;
   }


  /**
   * Grows all three arrays together and reinserts every occupied slot using its cached hash, so no
   * key's hashCode or equals is called. Capacity grows to 4n+3 below 32 slots and to 2n+1 from
   * there, e.g. 7 → 31 → 127 → 255, which keeps capacities odd.
   */
  private final void rehash() {
    int oldCapacity = hashCodes.length;
    int[] oldhc = hashCodes;
    Object[] oldKey = keyTable;
    int[] oldValue = valueTable;

    int newCapacity = (oldCapacity < 32
                     ? (oldCapacity * 4 + 3)
                     : (oldCapacity * 2 + 1));
    int[] newKeyHashes = new int[newCapacity];
    Object[] newKeyTable = new Object[newCapacity];
    int[] newValueTable = new int[newCapacity];

    // Bumping modCount makes live iterators fail on their next call; they still hold references to
    // the old arrays.
    modCount++;
    hashCodes = newKeyHashes;
    keyTable = newKeyTable;
    valueTable = newValueTable;
    threshold = (int) (newCapacity * loadFactor);

    for (int index = oldCapacity; index-- > 0; ) {
      if (oldhc[index] != 0) {
        int hash = oldhc[index];
        Object key_object = oldKey[index];
        int value = oldValue[index];

        hash = ( (hash & 0x7FFFFFFF)) % newCapacity;
        // The old entries hold no duplicate keys, so reinsertion only needs the first empty slot
        // and makes no equals checks.
        while (newKeyHashes[hash] != 0) {
          hash = (hash != 0) ? (hash - 1) : (newCapacity - 1);
        }
        newKeyHashes[hash] = oldhc[index];
        newKeyTable[hash] = key_object;
        newValueTable[hash] = value;
      }
    }
  }


  /**
   * A non-Integer value raises ClassCastException and a null value raises NullPointerException.
   * The previous value comes back boxed, or null when the key was new.
   */
  public Object put(Object key, Object value) {
    int original = put(key, ((Integer)value).intValue()) ;
    if (NO_KEY == original) {
      return null ;
    } else {
      return new Integer(original) ;
    }
  } // put(Object, Object)

  /**
   * Puts an int value, and returns the previous int mapped by this key
   * (or NO_KEY if there was none)
   */
  public int put(Object key, int value_object) {
    int count_before_one_added = 0;
    if (value_object < 0) {
      throw new IllegalArgumentException(NEG_VAL_MSG);
    }
    RuntimeException re_exception = null;

    if (key == null) {
      throw new NullPointerException();
    }
    int[] ht = hashCodes;
    Object[] keys = keyTable;
    int len = keys.length;
    int key_hash = key.hashCode();
    if (key_hash == 0) {
      key_hash = 1;
    }
    int index = ( (key_hash & 0x7FFFFFFF)) % len;

    int ht_value ;
    // If the probe ends without a match, index is left on the empty slot that ended the run, which
    // is where the new key goes.
    while ( (ht_value = ht[index]) != 0) {
      try {
        if (key_hash == ht_value && key.equals(keys[index])) {
          int old = valueTable[index];
          valueTable[index] = value_object;
          return old;
        }
      } catch (RuntimeException re) {
        re_exception = re ;
      } 
      index = (index != 0) ? (index - 1) : (len - 1);
    }

    // An exception from equals is rethrown only now, once the whole run is known to hold no match
    // and before anything is written, so a put that fails leaves the map unchanged.
    if (null != re_exception) {
      throw re_exception ;
    }

    // Only inserting a new key counts as a structural change. Overwriting a value above leaves
    // modCount and count alone, so open iterators keep working.
    modCount++;
    ht[index] = key_hash;
    keys[index] = key;
    valueTable[index] = value_object;
    count_before_one_added = count++;
    // Growth happens once count reaches threshold. Example: with 7 slots and threshold 5, the
    // fifth new key triggers a rehash to 31 slots.
    if (count_before_one_added + 1 >= threshold) {
      rehash();
    }
    return NO_KEY;
  }

  /**
   * Removes an object from the Map.
   * <p>The entry must match on both its hashcode and equals parts</p>
   * @param key_object The key to remove from the map.
   * @return {@link Integer} The object that was removed from the map, or <code> null </code>
   * if no mapping was found.
   */
  public Object remove(Object key_object) {
    int value = removeInt(key_object) ;
    if (NO_KEY == value) {
      return null ;
    } else {
      return new Integer(value) ;
    }
  } // remove(Object)

  /**
   * Removes an object from the Map.
   * <p>The entry must match on both its hashcode and equals parts</p>
   * @param key_object The key to remove from the map.
   * @return the int value that was removed from the map, or <code>NO_KEY</code>
   * if no mapping was found.
   */
  public int removeInt(Object key_object) {
    // Finds the slot with the same probe as getInt and hands it to remove(int), which closes the
    // gap in the probe run. Exceptions from equals are held and rethrown only when no match is
    // found.
    RuntimeException re_exception = null ;

        if (key_object != null) {
          int[] ht = hashCodes;
          Object[] tk = keyTable;
          int len = tk.length;
          int keyhash = key_object.hashCode();
          if (keyhash == 0) {
            keyhash = 1;
          }
          int index = ( (keyhash & 0x7FFFFFFF)) % len;

          int ht_value ;
          while ( (ht_value = ht[index]) != 0) {
            try {
              if (keyhash == ht_value && key_object.equals(tk[index])) {
                return remove(index);
              }
            } catch (RuntimeException re) {
              re_exception = re ;
            }
            index = (index != 0) ? (index - 1) : (len - 1);
          }
        }

        if (null != re_exception) {
          throw re_exception ;
        }
      
      return NO_KEY;
  }

  /**
   * putAll
   *
   * @param t Map all new keys and elements into the container
   */
  public void putAll(Map t) {
    // Each entry goes through put(Object, Object), so an entry that fails stops the loop with the
    // earlier entries already inserted.
    for (Iterator iter = t.entrySet().iterator(); iter.hasNext(); ) {
      Map.Entry value = (Map.Entry) iter.next();
      put(value.getKey(), value.getValue());
    }
  }

  /**
   * clear
   *
   */
  public void clear() {
    {
      // Empties every slot in place and keeps the current capacity and threshold, so clearing
      // never shrinks the table.
      int tab[] = hashCodes;
      Object[] keys = keyTable;
      int[] values = valueTable;
      modCount++;
      int index = keys.length;
      for (; index-- > 0; ) {
        tab[index] = 0;
        keys[index] = null;
        values[index] = 0;
      }
      count = 0;
    }
  }

  /**
   *<p> Creates a shallow clone of the collection reusing any previously cached
   * hashcode values. </p>
   * @return Object
   */
  public Object clone() {
    // Copies the three arrays so the clone can change independently, while the key objects
    // themselves are shared with the original. count, threshold and loadFactor come across through
    // super.clone.
    try {
      {
        IntValuedMap t = (IntValuedMap) super.clone();
        int length = hashCodes.length;
        {
          int tmp_array[] = new int[length];
          System.arraycopy(hashCodes, 0, tmp_array, 0, length);
          t.hashCodes = tmp_array;
        }
        {
          Object tmp_array_2[] = new Object[length];
          System.arraycopy(keyTable, 0, tmp_array_2, 0, length);
          t.keyTable = tmp_array_2;
        }
        {
          int tmp_array_3[] = new int[length];
          System.arraycopy(valueTable, 0, tmp_array_3, 0, length);
          t.valueTable = tmp_array_3;
        }
        // The cached views belong to the original, so they are dropped and rebuilt for the clone
        // on demand. modCount restarts at 0 because the clone has no iterators yet.
        t.keySet = null;
        t.entrySet = null;
        t.values = null;
        t.modCount = 0;
        return t;
      }
    } catch (CloneNotSupportedException e) {
      // this shouldn't happen, since we are Cloneable
      throw new Error("Cloneable");
    }
  }

  /**
   * deepClone
   *
   * @param clone_map Map
   * @return Object
   * @throws CloneNotSupportedException
   */
  @SuppressWarnings({"AssignmentToForLoopParameter"})
  public Object deepClone(Map clone_map) throws CloneNotSupportedException {
    // Builds a copy whose keys are each passed through StandardUtils.deepClone with clone_map, at
    // the same capacity. Each returned key is hashed again, because its hashCode may differ from
    // the cached one. The int values are copied directly.
    try {
      {
        IntValuedMap t = (IntValuedMap) super.clone();
        int length = hashCodes.length;
        {
          int old_hc[] = hashCodes;
          int tmp_array[] = new int[length];
          t.hashCodes = tmp_array;


          Object[] old_keyT = keyTable;
          Object tmp_array_2[] = new Object[length];
          t.keyTable = tmp_array_2;


          int[] old_values = valueTable;
          int tmp_array_3[] = new int[length];
          t.valueTable = tmp_array_3;
          // Walks the old slots in index order and inserts each copied key into the new tables
          // with the usual downward probe.
          for (int index = 0; index < length; index++) {
            if (0 != old_hc[index]) {
              /* our iteration is simple because we are just itterating through the old tables,
                 marking our place in the new tables as we go */
              RuntimeException re_exception = null ;
              Object old_key = old_keyT[index];
              int old_value = old_values[index];
              Object sf_key_data = StandardUtils.deepClone(old_key, clone_map);
              int hashcode = sf_key_data.hashCode();
              if (0 == hashcode) {
                hashcode = 1;
              }
              int i_deep_clone_index = (hashcode & 0x7FFFFFFF) % length;

              // Probing stops at the first free slot or at an equal key already placed. If two
              // copies compare equal, the later one's value overwrites the earlier one's.
              while (true) {
                int new_hash_code ;
                if (0 == (new_hash_code = tmp_array[i_deep_clone_index])) {
                  // we found a free spot, so use it
                  if (null != re_exception) {
                    // An exception from equals is rethrown only when a free slot is reached
                    // without a match, so the failing entry is never written.
                    throw re_exception ;
                  }
                  tmp_array[i_deep_clone_index] = hashcode;
                  tmp_array_2[i_deep_clone_index] = sf_key_data;
                  tmp_array_3[i_deep_clone_index] = old_value;
                  break;
                }
                try {
                  if (hashcode == new_hash_code
                      && sf_key_data.equals(tmp_array_2[i_deep_clone_index])) {
                    // this is a duplicate - replace the value and go on with the next entry
                    tmp_array_3[i_deep_clone_index] = old_value;
                    break;
                  }
                } catch (RuntimeException re) {
                  re_exception = re ;
                }
                // use linear probing to find next free slot
                i_deep_clone_index = i_deep_clone_index != 0 ?
                    i_deep_clone_index - 1 : length - 1;
              }
            }
          }
          // As in clone, the view caches and modCount are reset so the copy gets its own views and
          // starts with no iterators.
          t.keySet = null;
          t.entrySet = null;
          t.values = null;
          t.modCount = 0;
        }
        return t;
      }
    } catch (CloneNotSupportedException e) {
      throw e;
    }
  } // end deepClone(Map)

  /**
   *   hashCode
   *   <p> Returns the hash code value for this Map. The hash code of a Map is defined to
   * be  the sum of the hash codes of each entry in the Map's entrySet view.
   * This ensures that t1.equals(t2) implies that t1.hashCode()==t2.hashCode()
   * for any two Maps t1 and t2, as required by the general contract of
   * Object.hashCode.
   *
   * @return int the hash code value for this Map (a sum of the
   * hash code of each Map.Entry
   */
  public final int hashCode() {
    // Sums key hashCode XOR value over the occupied slots, so the result depends only on the
    // entries and not on capacity or slot order. Example: key hashes 5 and 12 with values 3 and
    // 1 give (5^3) + (12^1) = 6 + 13 = 19.
    int code = 0;
    int[] ht = hashCodes;
    Object[] keys = keyTable;
    int[] ha = valueTable;
    for (int index = ht.length; index-- > 0; ) {
      if (ht[index] != 0) {
        code += keys[index].hashCode() ^ ha[index] ;
      }
    }
    return code;
  } // end hashCode()

  /**
   * equals
   *
   * @param obj Object
   * @return boolean
   */
  public final boolean equals(Object obj) {
    // Any other Map is compared by AbstractMap's entry-by-entry rule. Two IntValuedMaps take the
    // faster path below.
    if (!(obj instanceof IntValuedMap)) {
      return super.equals(obj);
    }
    if (obj == this) {
      return true;
    }
    IntValuedMap t = (IntValuedMap) obj;
    int[] this_hashtable = hashCodes;
    int[] that_hashtable = t.hashCodes;
    if (count != t.count) {
      return false;
    }
    // Folding XOR over every slot gives the XOR of the occupied hashes, since empty slots hold 0.
    // This makes a cheap pre-check that does not depend on capacity or layout. Example: hashes 3
    // and 5 fold to 6 in either map, whatever their sizes. Every table has at least one slot, so
    // index 0 can seed the fold.
    int this_hc = this_hashtable[0];
    for (int index = 1; index < this_hashtable.length; index++) {
      this_hc = this_hc ^ this_hashtable[index];
    }
    int that_hc = that_hashtable[0];
    for (int index = 1; index < that_hashtable.length; index++) {
      that_hc = that_hc ^ that_hashtable[index];
    }
    if (this_hc != that_hc) {
      return false;
    }
    int[] this_values = valueTable;
    Object[] this_keys = keyTable;
    int[] that_values = t.valueTable;

    // Each entry of this map is looked up in the other using its cached hash, which avoids
    // hashCode calls, and the int values must match. Equal counts plus every lookup succeeding
    // mean the two key sets coincide.
    for (int index = this_keys.length; index-- > 0; ) {
      Object this_key = this_keys[index];
      int this_hashcode = this_hashtable[index];
      if (this_hashcode != 0) {
        int that_index = t.lookupInternal(this_hashcode, this_key);
        if (that_index == NO_KEY) {
          return false;
        }
        if (this_values[index] != that_values[that_index]) {
          return false;
        }
      } // end if
    }
    return true;
  }

  // Views

  /**
   * Key's view
   */
  public final Set keySet() {
    // Created once and cached. It reads the map's live fields, so it always reflects the current
    // contents. remove reports true only when the map held a mapping for the key.
    if (keySet == null) {
      keySet = new AbstractSet () {
        public final Iterator iterator() {
          return new IntValuedMapIterator(KEYS);
        }

        public final int size() {
          return count;
        }

        public final boolean contains(Object key_object) {
          return containsKey(key_object);
        }

        public final boolean remove(Object key_object) {
          return IntValuedMap.this.remove(key_object) != null;
        }

        public final void clear() {
          IntValuedMap.this.clear();
        }
      };
    }
    return keySet;
  }

  /**
   * Value's view
   */
  public final Collection values() {
    // This view has no remove override, so removal goes through AbstractCollection, which scans
    // with the iterator and calls the iterator's remove.
    if (values == null) {
      values = new AbstractCollection () {
        public final Iterator iterator() {
          return new IntValuedMapIterator(VALUES);
        }

        public final int size() {
          return count;
        }

        // Delegates to containsValue(Object), so a non-Integer argument raises ClassCastException
        // and a negative one raises IllegalArgumentException instead of returning false.
        public final boolean contains(Object key_object) {
          return containsValue(key_object);
        }

        public final void clear() {
          IntValuedMap.this.clear();
        }
      };
    }
    return values;
  }

  /**
   * Entry's view
   */
  public final Set entrySet() {
    if (entrySet == null) {
      entrySet = new AbstractSet () {
        public final Iterator iterator() {
          return new IntValuedMapIterator(ENTRIES);
        }

        @SuppressWarnings({"UnnecessaryContinue"})
        public final boolean contains(Object key_entry) {
          RuntimeException re_exception = null ;

          // Anything that is not a Map.Entry is simply not contained. Otherwise the entry's key is
          // probed exactly as in containsKey.
          if (!(key_entry instanceof Map.Entry)) {
            return false;
          }
          Map.Entry entry_object = (Map.Entry) key_entry;
          Object key_object = entry_object.getKey();

              int[] ht = hashCodes;
              Object[] tk = keyTable;
              int len = tk.length;
              int keyhash = key_object.hashCode();
              if (keyhash == 0) {
                keyhash = 1;
              }
              int index = ( (keyhash & 0x7FFFFFFF)) % len;

              int ht_value ;

              while ( (ht_value = ht[index]) != 0) {
                try {
                  if (keyhash == ht_value && key_object.equals(tk[index])) {
                    Object value = entry_object.getValue();
                    // A matching key counts only if the entry's value is an Integer equal to the
                    // stored int. A Long holding the same number does not match.
                    if (value instanceof Integer) {
                      return ( (Integer)value).intValue() == valueTable[index];
                    } else {
                      return false;
                    }
                  }
                } catch (RuntimeException re) {
                  re_exception = re ;
                } 
                index = (index != 0) ? (index - 1) : (len - 1);
              }


              if (null != re_exception) {
                throw re_exception ;
              }
              return false;
        }

        @SuppressWarnings({"UnnecessaryContinue"})
        public final boolean remove(Object key_entry) {
          RuntimeException re_exception = null ;

          if (!(key_entry instanceof Map.Entry)) {
            return false;
          }
          Map.Entry entry_object = (Map.Entry) key_entry;
          Object key_object = entry_object.getKey();

              int keyhash = key_object.hashCode();

              int[] ht = hashCodes;
              int len = ht.length;
              Object[] tk = keyTable;

              if (keyhash == 0) {
                keyhash = 1;
              }
              int index = ( (keyhash & 0x7FFFFFFF)) % len;

              int ht_value ;

              while ( (ht_value = ht[index]) != 0) {
                try {
                  if (keyhash == ht_value && key_object.equals(tk[index])) {
                    Object value = entry_object.getValue();
                    if (value instanceof Integer) {
                      // The mapping is removed only when both key and value match. It goes through
                      // remove(int), so the probe run is repaired and modCount advances.
                      if ( ( (Integer)value).intValue() == valueTable[index]) {
                        IntValuedMap.this.remove(index);
                        return true;
                      } else {
                        return false;
                      }
                    } else {
                      return false;
                    }
                  }
                } catch (RuntimeException re) {
                  re_exception = re ;
                } 
                index = (index != 0) ? (index - 1) : (len - 1);
              }

              if (null != re_exception) {
                throw re_exception ;
              }
              return false;
        }

        public final int size() {
          return count;
        }

        public final void clear() {
          IntValuedMap.this.clear();
        }
      };
    }
    return entrySet;
  }

  /**
   * Views one slot rather than holding a copy. Key and value are read from the map's current
   * arrays at the stored index on each call, and setValue writes straight into valueTable without
   * changing modCount.
   */
  private class Entry implements Map.Entry {
    // index of the entry in the
    // enclosing IntValuedMap
    int index;

    Entry(int entry_index) {
      index = entry_index;
    }

    public final Object getKey() {
      return keyTable[index];
    }

    public final Object getValue() {
      return new Integer(valueTable[index]) ;
    }

    public final Object setValue(Object new_value) {
      if ( !(new_value instanceof Integer)) {
        throw new IllegalArgumentException("only accepts Integer objects");
      }
      int oldValue = valueTable[index];
      valueTable[index] = ( (Integer)new_value).intValue();
      return new Integer(oldValue) ;
    }

    /**
     * Compares keys with equals and values as boxed Integers, so it equals any Map.Entry that has
     * an equal key and an Integer value of the same number.
     */
    public final boolean equals(Object obj) {
      if (!(obj instanceof Map.Entry)) {
        return false;
      }
      Map.Entry entry = (Map.Entry) obj;
      Object key = getKey();
      Object entry_key = entry.getKey();
      if (!key.equals(entry_key)) {
        return false;
      }
      Object value = getValue() ;
      if (value == null) {
        return entry.getValue() == null;
      } else {
        return value.equals(entry.getValue());
      }
    } // equals

    /**
     * Uses the key's hashCode XOR the value, which is the same per-entry term that
     * IntValuedMap.hashCode sums.
     */
    public final int hashCode() {
      int hashCode = getKey().hashCode();
      Object value = getValue() ;
      if (value != null) {
        hashCode ^= value.hashCode();
      }
      return hashCode;
    }

    public final String toString() {
      return getKey().toString() + "=" + getValue().toString();
    }
  }

  /**
   * IntValuedMapIterator: defines a private class used for implementing
   * enumeration like operations.
   */
  private class IntValuedMapIterator implements Iterator {
    /**
     * The arrays are captured once at construction. rehash builds new arrays and stops writing to
     * these, but it also moves modCount, so next and remove throw before a stale snapshot is read.
     */
    private final int type; // KEYS, VALUES or ENTRIES
    private final int[] hashCodes;
    private final Object[] keyTable;
    private final int[] valueTable ;
    private final int start; // the bucket where we started
    private int index; // the index we are at
    private int lastReturned = -1 ;
    private int expectedModCount = modCount;

    /**
     * Iteration begins just after an empty slot and walks upward, wrapping, until it comes back to
     * that slot, which is never returned. remove(int) shifts entries only within a run bounded by
     * empty slots, so a removal made during iteration moves entries only between slots already
     * visited, and nothing is skipped or repeated.
     */
    IntValuedMapIterator(int type) {
      this.type = type;
      this.hashCodes = IntValuedMap.this.hashCodes;
      int i = -1; // start at the beginning
      // Finds the first empty slot from index 0. One always exists because the table grows before
      // it fills, so the pre-increment never runs off the end of the array.
      while (hashCodes[++i] != 0) {
        // we want to point to the first empty position, which is never returned
        ;
      }
      // remember where we started
      keyTable = IntValuedMap.this.keyTable;
      valueTable = IntValuedMap.this.valueTable;
      start = i;
      int hc_len = keyTable.length;
      // Advances to the first occupied slot after start. For an empty map it comes back to start,
      // which makes hasNext false at once. Example: with 5 slots and only slot 0 empty, start is 0
      // and index becomes 1.
      do {
        // move to the next...
        ++i;

        // ...(non-zero) position, so that
        if (i == hc_len) {
          i = 0;
        }
      } while (i != start && hashCodes[i] == 0);
      index = i;
    } // end constructor

    public final boolean hasNext() {
      return index != start;
    } // hasNext

    public final Object next() {
      // Any insert, removal, rehash or clear made outside this iterator since it was created
      // triggers this exception. Overwriting a value does not.
      if (modCount != expectedModCount) {
        throw new ConcurrentModificationException();
      }
      int i = index;
      int t = start;
      if (i == t) {
        throw new NoSuchElementException();
      }
      int[] m_hc = hashCodes ;
      int hc_len = m_hc.length;
      // Looks ahead to the next occupied slot before returning, so hasNext stays a single
      // comparison with start.
      do {
        // move to the next...
        ++i;
        // ...(non-zero) position, so that
        if (i == hc_len) {
          i = 0;
        }
      } while (i != t && m_hc[i] == 0);
      lastReturned = index;
      index = i;
      // VALUES boxes a fresh Integer, ENTRIES returns a live Entry over the slot, and KEYS returns
      // the key object itself.
      switch (type) {
        case VALUES:
          return new Integer(valueTable[lastReturned]) ;
        case ENTRIES:
          return new Entry(lastReturned) ;
        default:
          return keyTable[lastReturned];
      } // end switch
    } // next

    public final void remove() {
      if (lastReturned < 0) {
        throw new IllegalStateException();
      }
      if (modCount != expectedModCount) {
        throw new ConcurrentModificationException();
      }
      // remove(int) raises modCount exactly once, so raising expectedModCount by one keeps this
      // iterator valid. Resetting lastReturned forbids a second remove before the next call to
      // next.
      IntValuedMap.this.remove(lastReturned);
      expectedModCount++;
      lastReturned = -1 ;
    }
  } // end inner class IntValuedMapIterator

  /**
   * writeObject
   *
   * @param out ObjectOutputStream
   * @throws IOException
   */
  private final void writeObject(final ObjectOutputStream out) throws
      IOException {
    // Every instance field is transient, so the default step writes no map state. Capacity, load
    // factor, count and then count key/int pairs follow explicitly, and readObject must read them
    // in this same order.
    out.defaultWriteObject();
    int[] m_hc = hashCodes ;
    int max = m_hc.length;
    Object[] tab = keyTable ;
    int[] val = valueTable ;
    out.writeInt(max);
    out.writeFloat(loadFactor);
    out.writeInt(count);
    int index = max;
    // Only occupied slots are written, scanning from the top slot down. The cached hashes are not
    // written.
    while (--index >= 0) {
      if (m_hc[index] != 0) {
        out.writeObject(tab[index]);
        out.writeInt(val[index]);
      }
    }
  } // end writeObject(ObjectOutputStream)

  /**
   * readObject
   *
   * @param in ObjectInputStream
   */
  private final void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    in.defaultReadObject();

    // Read in the length and loadfactor, and compute the threshold
    int max = in.readInt();
    // The table is rebuilt at the writer's capacity and load factor. loadFactor is assigned inside
    // the expression before it is used to compute threshold.
    threshold = (int) (max * (loadFactor = in.readFloat()));

    // Create the hash table
    hashCodes = new int[max];
    int[] h = hashCodes;
    keyTable = new Object[max];
    Object[] t = keyTable;
    valueTable = new int[max] ;
    int[] v = valueTable ;

    count = in.readInt();

    // Read the keys and values, and put the mappings in the hash table
    for (int i = count; i-- > 0; ) {
      Object key = in.readObject();
      int value = in.readInt() ;
      // Hashes are computed again from the freshly read keys, since they were not written and a
      // key's hashCode may differ after deserialization. No equals check is made because the
      // writer held distinct keys.
      int hash = key.hashCode();
      if (hash == 0) {
        hash = 1;
      }
      int index = ( (hash & 0x7FFFFFFF)) % max;
      while (h[index] != 0) {
        index = (index != 0) ? (index - 1) : (max - 1);
      }

      h[index] = hash;
      t[index] = key;
      v[index] = value;
    }
  } // end readObject(ObjectInputStream)

  /**
   * capacity
   *
   * @return int
   */
  final int capacity() {
    // Package-visible slot count, which changes only through rehash.
    return keyTable.length;
  }

  /**
   * loadFactor
   *
   * @return float
   */
  final float loadFactor() {
    return loadFactor;
  }

  /**
   * lookupInternal
   *
   *
   * @param hashcode int
   * @param key Object
   * @return int the index of the key, or NO_KEY if it is not present
   */
  protected final int lookupInternal(int hashcode, Object key) {

    // Probes with a hash the caller already holds, such as a cached hash from another table, and
    // returns the slot index rather than the value, for use with remove(int). As elsewhere,
    // exceptions from equals are held and rethrown only when no match is found.
    RuntimeException re_exception = null ;

    int hash;
    Object[] keys = this.keyTable ;
    int[] hc = this.hashCodes;
    int max = hc.length ;
    hash = ( (hashcode & 0x7FFFFFFF)) % max;

    if (hashcode == 0) {
      hashcode = 1;
    }
    int ht_value ;

    while ( (ht_value = hc[hash]) != 0) {
      try {
        if (hashcode == ht_value && key.equals(keys[hash])) {
          return hash;
        }
      } catch (RuntimeException re) {
          re_exception = re ;
      } 
      hash = (hash != 0) ? (hash - 1) : (max - 1);
    }

    if (null != re_exception) {
      throw re_exception ;
    }
    return NO_KEY;
  }

  /**
   * remove
   * This method assumes that it has been passed a <i>valid</i> index
   * (<code>lookupInternal</code> being the canonical source) and performs
   * the following:
   * <ul><li> Removes the entry corresponding to that index from the hashtables
   * <li> Resets the removed slot to default values<li> decrements <code>count</code>
   * </ul>
   * @param index - the index formerly returned from a successful lookupInternal
   * @return <code>int</code> - the value that has been removed, so that
   * subclasses can use and return if required.
   */
  protected int remove(int index) {
    int[] hcs = this.hashCodes ;
    int hashsize = hcs.length ;
    Object[] keys = this.keyTable ;
    int[] vals = this.valueTable ;
    /* our result value is at this index */
    int old_entry = vals[index];
    // Uses backward-shift deletion. Instead of leaving a hole that would cut probe runs short, it
    // walks down from the emptied slot and pulls entries up into the hole wherever that keeps them
    // reachable. Each move shifts the hole to the moved entry's old slot, and the walk ends when
    // an empty slot closes the run.
    int found_index = index ;
    while (true) {
      // probe downwards (wrapping round) from the slot being emptied
      found_index = found_index != 0 ? found_index - 1 : hashsize - 1 ;
      int found_hash = hcs[found_index] ;
      // The run ends at an empty slot, and only then is the hole cleared wherever it now sits.
      // modCount and count each change once per removal.
      if (found_hash == 0) {
        // end of the probe run: the slot being emptied can now be cleared
        modCount++ ;
        hcs[index] = 0 ;
        keys[index] = null ;
        vals[index] = 0 ;
        count-- ;
        return old_entry ;
      }

      // An entry may move into the hole only if the hole lies on its probe path: counting steps
      // downward from its natural slot, the hole comes before its current slot. Example with 7
      // slots and the hole at 4: an entry at 3 with natural slot 5 is 1 step from the hole and 2
      // from slot 3, so it moves. An entry at 2 with natural slot 3 scores 6 against 1 and stays
      // where it is.
      int natural_index = (found_hash & 0x7fffffff) % hashsize ;
      // if the probe run of the found entry passes the slot being emptied
      // before reaching its current slot, move it into the emptied slot
      if (natural_index != found_index
          && (natural_index - index + hashsize) % hashsize
             < (natural_index - found_index + hashsize) % hashsize) {
        hcs[index] = found_hash ;
        keys[index] = keys[found_index] ;
        vals[index] = vals[found_index] ;
        // The vacated slot becomes the new hole, and scanning continues below it.
        index = found_index ;
      }
    }
  }
} // end class IntValuedMap
