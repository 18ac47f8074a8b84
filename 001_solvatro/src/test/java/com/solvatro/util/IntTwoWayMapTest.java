/*
 * IntTwoWayMap refuses a re-mapping without changing either side.
 */
package com.solvatro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class IntTwoWayMapTest {

    @Test
    void refusedRemapLeavesBothSidesUnchanged() {
        IntTwoWayMap map = new IntTwoWayMap(7);
        map.put(1, "a");
        // Key 1 already maps to a, so mapping it to b is refused.
        assertThrows(IllegalStateException.class, () -> map.put(1, "b"));
        // Value a already has key 1, so giving it key 2 is refused as well.
        assertThrows(IllegalStateException.class, () -> map.put(2, "a"));
        assertEquals("a", map.get(1));
        assertEquals(1, map.get("a"));
        // A value that was never stored gives NO_KEY rather than an exception.
        assertEquals(IntTwoWayMap.NO_KEY, map.get("b"));
        assertNull(map.get(2));
        // Neither refused put added an entry.
        assertEquals(1, map.size());
    }
}
