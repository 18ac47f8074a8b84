/*
 * Adds a fixed key order to RIPConfig: orderedKeyTable lists key names in the order they were
 * first stored, and the enumerations walk that list instead of hash order. The unsafe put, remove
 * and clear methods each update the list, which keeps it matched to the map's keys.
 */
package com.solvatro.DPP.Migrate.parser;

import com.solvatro.util.HQNvector;
import com.solvatro.util.HashEntry;
import com.solvatro.util.Key;

import java.util.Enumeration;

public class OrderedRIPConfig extends RIPConfig implements Cloneable {

    private HQNvector orderedKeyTable = null;

    public OrderedRIPConfig() {
        super();
        orderedKeyTable = new HQNvector(0);
    }

    public OrderedRIPConfig(boolean case_dependent) {
        super(case_dependent);
        orderedKeyTable = new HQNvector(0);
    }

    public OrderedRIPConfig(String filename) {
        this();
        load (filename);
    }

    public OrderedRIPConfig(String filename, String devicefile) {
        this();
        load (filename, devicefile);
    }

    public Object unsafeClone() {
        OrderedRIPConfig r = (OrderedRIPConfig) super.unsafeClone();

        r.orderedKeyTable = (HQNvector) orderedKeyTable.clone();

        return r;
    }

    /* force a unique entry so we don't change the order of the keys when duplicate entries occur */

    public Object unsafePut(Object key, Object value) {
        // The name is appended only for a new key, and in a one-to-one map only when the value is
        // not already present, so replacing an entry keeps its position. Keys must be Key objects,
        // because the name is read through a cast.
        if ( !containsKey(key) && (!isOneToOne() || !contains (value))) {
            orderedKeyTable.addElement(((Key)key).getName());
        }
        return super.unsafePut(key, value);
    }

    // put a key, value pair into the map BEFORE a specific index
    public Object putBefore(String key, Object value, String index) {
        // Stores the pair, then moves key so it sits just before index. Example: with order
        // A,B,C,D, putBefore("D", v, "B") gives A,D,B,C, and putBefore("A", v, "D") gives B,C,A,D.
        Object previous = super.put(key, value);
        int destIndex = orderedKeyTable.indexOf(index);
        int ptr = orderedKeyTable.indexOf(key);

        // Removing the key first shifts later names left by one, so the insert position drops by
        // one when the key came before the target.
        if (ptr != destIndex - 1) {
            orderedKeyTable.removeElementAt(ptr);
            orderedKeyTable.insertElementAt(key, ptr < destIndex ? destIndex - 1 : destIndex);
        }
        return previous;
    }

    public Object unsafeRemove(Object key) {
        orderedKeyTable.removeElement(((Key)key).getName());
        return super.unsafeRemove(key);
    }

    public void unsafeClear() {
        orderedKeyTable.removeAllElements();
        super.unsafeClear();
    }

    /**
     * The given names replace the current order; each must name a key, since the enumerations
     * fetch values by these names.
     */
    public void setOrder(HQNvector hqn) {
        orderedKeyTable = (HQNvector) hqn.clone();
    }

    /**
     * Returns the live list, not a copy.
     */
    protected HQNvector orderedKeys() {
        return orderedKeyTable;
    }

    /* enumerators that walk the keys in their stored order */

    public Enumeration unsafeKeys() {
        return new RIPConfigEnumerator(this, orderedKeyTable, 0);
    }

    public Enumeration unsafeElements() {
        return new RIPConfigEnumerator(this, orderedKeyTable, 1);
    }

    public Enumeration unsafeKeysElements() {
        return new RIPConfigEnumerator(this, orderedKeyTable, 2);
    }

    /**
     * Reads the order list by index as it goes, so changes to the list during a walk shift what
     * comes back. Topic 0 yields Key objects, 1 yields the values, and 2 yields HashEntry objects
     * pairing each key with its value.
     */
    private class RIPConfigEnumerator implements Enumeration {

        int index = 0;
        RIPConfig con;
        HQNvector order_table;
        int topic;

        public RIPConfigEnumerator( RIPConfig con, HQNvector order_table, int topic ) {
            this.con = con;
            this.order_table = order_table;
            this.topic = topic;
        }

        public boolean hasMoreElements() {
            return index < order_table.size();
        }
        public Object nextElement() {
            Object temp = null;

            switch (topic) {
            case 0:
                temp = Key.lookup((String)order_table.elementAt(index));
                break;
            case 1:
                temp = con.get((String)order_table.elementAt(index));
                break;
            case 2:
                temp = new HashEntry(Key.lookup((String)order_table.elementAt(index)), 0, con.get((String) order_table.elementAt(index)));
                break;
            }
            index++;
            return temp;
        }
    }
}
