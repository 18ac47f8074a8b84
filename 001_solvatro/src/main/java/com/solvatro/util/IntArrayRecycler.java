/*
 * Keeps a small pool of int arrays for reuse. put hands an array back to the pool kept by
 * ObjectRecycler, and get takes out the first pooled array at least as long as the request, or
 * allocates a new one when none fits. Both are synchronized on the recycler.
 */
package com.solvatro.util;

import java.lang.reflect.Array;

/**
 * Recycler for int[] arrays.
 * 
 */
public final class IntArrayRecycler 
    extends ObjectRecycler {

        private static final int RECYCLER_CAPACITY = 5;

        public static final IntArrayRecycler recycler = new IntArrayRecycler();

        public IntArrayRecycler() {
            super (RECYCLER_CAPACITY);
        }

        public IntArrayRecycler (final int capacity) {
            super (capacity);
        }

        public synchronized boolean put (final int[] value) {
            return super.put (value);
        }

        protected boolean putWhenFull (final Object[] values, 
                                       final Object value) {
            return putArrayWhenFull (values, value);
        }

        public synchronized int[] get (final int length) {
            final Object[] values = getPool();
            if (null != values && size > 0) {
                final int capacity = this.capacity;
                for (int i=0;i<capacity;i++) {
                    final int [] value = (int [])values[i];
                    // Any array at least as long as the request qualifies, so a request for 10 may
                    // return a pooled array of 16. Clearing the slot and decrementing size hands
                    // the array over to the caller.
                    if (null != value && Array.getLength (value) >= length) {
                        values[i] = null;
                        size--;
                        return value;
                    }
                }
            }

            // nope, create a new one
            return new int [length];
        }
}
