/*
 * Models a closed set of three MarginPolicy constants as singleton objects, each carrying its
 * ordinal. The private constructor registers every constant in a shared table, so from_int can map
 * a wire integer back to the same instance. readResolve keeps that identity after Java
 * deserialization.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import java.io.ObjectStreamException;

import org.omg.CORBA.portable.IDLEntity;

public final class MarginPolicy implements IDLEntity
{
    private int __value;
    private static int __size = 3;
    /**
     * Must be declared before the constants, because each constructor stores into this table while
     * the class initializes.
     */
    private static MarginPolicy[] __array = new MarginPolicy[__size];

    public static final int _UseAllMargins_1 = 0;
    public static final MarginPolicy UseAllMargins_1 = new MarginPolicy(_UseAllMargins_1);
    public static final int _UsePositioningMargins_1 = 1;
    public static final MarginPolicy UsePositioningMargins_1 = new MarginPolicy(_UsePositioningMargins_1);
    public static final int _IgnoreMargins_1 = 2;
    public static final MarginPolicy IgnoreMargins_1 = new MarginPolicy(_IgnoreMargins_1);

    public int value ()
    {
        return __value;
    }

    public static MarginPolicy from_int (int value)
    {
        try {
            return __array[value];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    private MarginPolicy (int value)
    {
        __value = value;
        __array[__value] = this;
    }

    public Object readResolve() throws ObjectStreamException
    {
        return from_int(value());
    }
}
