/*
 * Wraps `UnknownLayout_1` in a mutable box for out and inout parameters. Reading, writing and the
 * type code all come from `UnknownLayout_1Helper`.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

final public class UnknownLayout_1Holder implements Streamable {
    /**
     * Starts null; `_read` always replaces it with a newly made exception, whatever was there
     * before.
     */
    public UnknownLayout_1 value = null;

    public UnknownLayout_1Holder () {}
    public UnknownLayout_1Holder (UnknownLayout_1 initial) {
        value = initial;
    }

    public void _read (InputStream in) {
        value = UnknownLayout_1Helper.read(in);
    }

    public void _write (OutputStream out) {
        UnknownLayout_1Helper.write(out,value);
    }

    public TypeCode _type () {
        return UnknownLayout_1Helper.type();
    }
}
