/*
 * Models three Operation constants as singleton objects indexed by ordinal. from_int looks
 * instances up in the table that the private constructor fills, and readResolve returns the shared
 * instance after deserialization.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import java.io.ObjectStreamException;

import org.omg.CORBA.portable.IDLEntity;

public final class Operation implements IDLEntity
{
    private int __value;
    private static int __size = 3;
    private static Operation[] __array = new Operation[__size];

    public static final int _Overwrite_1 = 0;
    public static final Operation Overwrite_1 = new Operation(_Overwrite_1);
    public static final int _OverwriteAndKnockout_1 = 1;
    public static final Operation OverwriteAndKnockout_1 = new Operation(_OverwriteAndKnockout_1);
    public static final int _Or_1 = 2;
    public static final Operation Or_1 = new Operation(_Or_1);

    public int value ()
    {
        return __value;
    }

    public static Operation from_int (int value)
    {
        // Any value outside 0..2, for example 3 or -1, indexes past the array and is reported as
        // CORBA BAD_PARAM.
        try {
            return __array[value];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    private Operation (int value)
    {
        __value = value;
        __array[__value] = this;
    }

    public Object readResolve() throws ObjectStreamException
    {
        return from_int(value());
    }
}
