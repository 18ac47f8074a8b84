/*
 * CircularArrayList keeps java.util.List index rules for add and remove at an index.
 */
package com.solvatro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CircularArrayListTest {

    @Test
    void addOrRemoveOutOfRangeLeavesListUnchanged() {
        CircularArrayList list = new CircularArrayList(Arrays.asList("a", "b"));
        // add accepts indexes 0 to size, so 3 is out of range for a list of two elements.
        assertThrows(IndexOutOfBoundsException.class, () -> list.add(3, "x"));
        assertEquals(Arrays.asList("a", "b"), list);
        // remove accepts indexes 0 to size - 1, so 2 is out of range here.
        assertThrows(IndexOutOfBoundsException.class, () -> list.remove(2));
        assertEquals(Arrays.asList("a", "b"), list);
        // Index 2 equals the size, which add accepts as an append at the end.
        list.add(2, "c");
        assertEquals(Arrays.asList("a", "b", "c"), list);
    }
}
