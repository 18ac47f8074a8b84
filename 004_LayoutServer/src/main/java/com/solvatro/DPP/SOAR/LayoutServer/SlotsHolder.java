/*
 * Holds a `Slot` array in a mutable box so it can be passed as an out or inout parameter. The
 * stream and type code work is delegated to `SlotsHelper`.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

final public class SlotsHolder implements Streamable {
    /**
     * Starts as null; writing before it is set passes null to `SlotsHelper.write`.
     */
    public Slot[] value = null;

    public SlotsHolder () {}
    public SlotsHolder (Slot[] initial) {
        value = initial;
    }

    /**
     * Replaces `value` with a newly read array.
     */
    public void _read (InputStream in) {
        value = SlotsHelper.read(in);
    }

    public void _write (OutputStream out) {
        SlotsHelper.write(out,value);
    }

    public TypeCode _type () {
        return SlotsHelper.type();
    }
}
