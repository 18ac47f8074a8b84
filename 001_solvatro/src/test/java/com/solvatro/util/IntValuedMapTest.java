/*
 * IntValuedMap hash codes agree with any equal Map.
 */
package com.solvatro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class IntValuedMapTest {

    @Test
    void hashCodesMatchEqualHashMapWithKeyHashingToZero() {
        Map<String, Integer> plain = new HashMap<>();
        // The empty string has hash code 0, so this entry checks that a key hashing to zero still
        // counts in the map's hash code.
        plain.put("", 4);
        plain.put("b", 2);
        IntValuedMap map = new IntValuedMap(plain);
        assertEquals(plain, map);
        // Equal maps must have equal hash codes: the sum, over all entries, of key hash XOR value
        // hash.
        assertEquals(plain.hashCode(), map.hashCode());
        assertEquals(plain.entrySet().hashCode(), map.entrySet().hashCode());
    }
}
