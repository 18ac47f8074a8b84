/*
 * Encodes four Orientation constants as singleton objects whose ordinals 0 to 3 are also their
 * wire values. The constructor registers each one in a four-slot table that from_int indexes, and
 * readResolve swaps a deserialized copy for the registered instance.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import java.io.ObjectStreamException;

import org.omg.CORBA.portable.IDLEntity;

public final class Orientation implements IDLEntity
{
    private int __value;
    /**
     * Must equal the number of constants, because a fifth constant with ordinal 4 would index past
     * the table during class initialization.
     */
    private static int __size = 4;
    private static Orientation[] __array = new Orientation[__size];

    public static final int _Normal_1 = 0;
    public static final Orientation Normal_1 = new Orientation(_Normal_1);
    public static final int _Rotate90_1 = 1;
    public static final Orientation Rotate90_1 = new Orientation(_Rotate90_1);
    public static final int _Rotate180_1 = 2;
    public static final Orientation Rotate180_1 = new Orientation(_Rotate180_1);
    public static final int _Rotate270_1 = 3;
    public static final Orientation Rotate270_1 = new Orientation(_Rotate270_1);

    public int value ()
    {
        return __value;
    }

    public static Orientation from_int (int value)
    {
        try {
            return __array[value];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    private Orientation (int value)
    {
        __value = value;
        __array[__value] = this;
    }

    public Object readResolve() throws ObjectStreamException
    {
        return from_int(value());
    }
}
