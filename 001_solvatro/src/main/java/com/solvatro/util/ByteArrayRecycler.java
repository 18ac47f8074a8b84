/*
 * Pools up to RECYCLER_CAPACITY byte arrays, five by default, for reuse through a shared recycler
 * instance. The pool storage, size and capacity come from ObjectRecycler. Both put and get
 * synchronize on this recycler.
 */
package com.solvatro.util;

import java.lang.reflect.Array;

public final class ByteArrayRecycler extends ObjectRecycler
{
    private static final int RECYCLER_CAPACITY = 5;

    public static final ByteArrayRecycler recycler = new ByteArrayRecycler();

    public ByteArrayRecycler()
    {
        this(RECYCLER_CAPACITY);
    }

    public ByteArrayRecycler(int capacity)
    {
        super(capacity);
    }

    public synchronized boolean put(byte[] ba)
    {
        return super.put(ba);
    }

    protected boolean putWhenFull(Object[] newItems, Object item)
    {
        return putArrayWhenFull(newItems, item);
    }

    /** Take a pooled array of at least <tt>minLength</tt> bytes, or allocate a new one. */
    public synchronized byte[] get(int minLength)
    {
        // Takes the first pooled array at least minLength long, so the result may be longer than
        // requested. That slot is cleared and size reduced; if nothing fits, a fresh array of
        // exactly minLength is made.
        Object[] list = getPool();
        if (null != list && 0 < size)
        {
            int c = capacity;
            for (int ix = 0; ix < c; ++ix)
            {
                byte[] ba = (byte[]) list[ix];
                if (null != ba)
                {
                    if (Array.getLength(ba) >= minLength)
                    {
                        list[ix] = null;
                        --size;
                        return ba;
                    }
                }
            }
        }
        return new byte[minLength];
    }
}
