/*
 * ClosedHashMap keeps the Map contracts for hash codes and for removal through its key view.
 */
package com.solvatro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ClosedHashMapTest {

    @Test
    void hashCodesMatchEqualHashMapWithKeyHashingToZero() {
        Map<String, String> plain = new HashMap<>();
        // The empty string has hash code 0, so this entry checks that a key hashing to zero counts
        // in the map's hash code just as it does in HashMap.
        plain.put("", "empty");
        plain.put("a", "one");
        ClosedHashMap map = new ClosedHashMap(plain);
        assertEquals(plain, map);
        // A Map's hash code is the sum, over its entries, of key hash XOR value hash, so equal
        // maps must give equal results.
        assertEquals(plain.hashCode(), map.hashCode());
        assertEquals(plain.entrySet().hashCode(), map.entrySet().hashCode());
    }

    @Test
    void keySetRemoveOfKeyMappedToNullReportsRemoval() {
        ClosedHashMap map = new ClosedHashMap();
        map.put("a", null);
        // The key is present although its value is null, so the removal must report true.
        assertTrue(map.keySet().remove("a"));
        assertTrue(map.isEmpty());
        // The key is gone now, so a second removal reports false.
        assertFalse(map.keySet().remove("a"));
    }
}
