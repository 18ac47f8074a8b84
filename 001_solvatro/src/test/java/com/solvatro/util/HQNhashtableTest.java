/*
 * HQNhashtable routes its public methods through the overridable unsafe twins, as RIPConfig and
 * OrderedRIPConfig rely on: a subclass keeping key order sees every put, remove and clone, and its
 * order shows in keysElements, toString and equals. Also the lock and the snapshot enumerations.
 */
package com.solvatro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Enumeration;

import org.junit.jupiter.api.Test;

class HQNhashtableTest {

    /** Keeps keys in insertion order, the way OrderedRIPConfig does. */
    static class OrderedTable extends HQNhashtable {
        /**
         * Keys in the order they were first put; the table itself still holds the values.
         */
        private HQNvector order = new HQNvector();

        /**
         * containsKey is checked before super.unsafePut, so a key that is put again keeps its
         * first position and is not listed twice.
         */
        public Object unsafePut(Object key, Object value) {
            if (!containsKey(key))
                order.addElement(key);
            return super.unsafePut(key, value);
        }

        /**
         * The key leaves the order list and the table together, so the two never disagree.
         */
        public Object unsafeRemove(Object key) {
            order.removeElement(key);
            return super.unsafeRemove(key);
        }

        /**
         * The clone gets its own copy of the order list, so a remove on one table leaves the other
         * table's order alone, as the copy test below relies on.
         */
        public Object unsafeClone() {
            OrderedTable t = (OrderedTable) super.unsafeClone();
            t.order = (HQNvector) order.clone();
            return t;
        }

        /**
         * Entries are built afresh in key order with values from get, so the enumeration shows
         * current values in insertion order.
         */
        public Enumeration unsafeKeysElements() {
            HQNvector entries = new HQNvector();
            for (int i = 0; i < order.size(); i++)
                entries.addElement(new HashEntry(order.elementAt(i), 0, get(order.elementAt(i))));
            return entries.elements();
        }

        protected boolean unsafeEquals(Object o) {
            // Two tables are equal only if they hold the same entries and their key lists print
            // the same, so order is part of equality.
            return super.unsafeEquals(o) && order.toString().equals(((OrderedTable) o).order.toString());
        }
    }

    /**
     * Joins the key=value pairs from keysElements with spaces, and trim drops the trailing space.
     */
    private static String entries(HQNhashtable t) {
        StringBuffer sb = new StringBuffer();
        for (Enumeration e = t.keysElements(); e.hasMoreElements();) {
            HashEntry he = (HashEntry) e.nextElement();
            sb.append(he.key).append('=').append(he.value).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void subclassSeesPutRemoveCloneAndEquals() {
        OrderedTable t = new OrderedTable();
        // Key.lookup gives the same Key for equal names, so the later put of "c" replaces its
        // value instead of adding a second c.
        t.put(Key.lookup("c"), "1");
        t.put(Key.lookup("a"), null);
        t.put(Key.lookup("b"), "2");
        t.put(Key.lookup("c"), "3");
        // c keeps its first position with its new value 3.
        assertEquals("c=3 a=null b=2", entries(t));
        // toString also follows the ordered keys and prints a null value as <null>.
        assertEquals("{c=3, a=<null>, b=2}", t.toString());
        assertTrue(t.containsKey(Key.lookup("a")));
        // contains looks at values, not at keys.
        assertTrue(t.contains("2"));

        // The copy is taken before the remove, so it must still hold b afterwards.
        OrderedTable copy = (OrderedTable) t.clone();
        assertEquals("2", t.remove(Key.lookup("b")));
        assertEquals("c=3 a=null", entries(t));
        assertEquals("c=3 a=null b=2", entries(copy));

        copy.remove(Key.lookup("b"));
        // Once copy also drops b, both tables hold c=3 a=null in the same order, so they are equal
        // and have equal hash codes.
        assertEquals(t, copy);
        assertEquals(t.hashCode(), copy.hashCode());
        // Removing c and putting it again moves it to the end, giving a=null c=3: the same entries
        // in another order.
        copy.remove(Key.lookup("c"));
        copy.put(Key.lookup("c"), "3");
        assertFalse(t.equals(copy), "same entries in another order");
    }

    @Test
    void enumerationsAreSnapshotsAndLockStopsChanges() {
        HQNhashtable t = new HQNhashtable();
        t.put("x", "1");
        // keys returns an enumeration over the keys as they are at this call.
        Enumeration keys = t.keys();
        t.put("y", "2");
        t.clear();
        // The later put and clear do not reach the enumeration, which still gives x and nothing
        // more.
        assertEquals("x", keys.nextElement());
        assertFalse(keys.hasMoreElements());

        t.put("z", "3");
        // After lock, put and remove throw, while get still works.
        t.lock();
        assertThrows(RuntimeException.class, () -> t.put("w", "4"));
        assertThrows(RuntimeException.class, () -> t.remove("z"));
        assertEquals("3", t.get("z"));
        // The refused put left no entry behind.
        assertNull(t.get("w"));
    }
}
