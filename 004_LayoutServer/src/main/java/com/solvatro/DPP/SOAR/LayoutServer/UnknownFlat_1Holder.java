/*
 * Carries an `UnknownFlat_1` in a mutable box for out or inout parameters. `_read`, `_write` and
 * `_type` are all passed to `UnknownFlat_1Helper`.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

final public class UnknownFlat_1Holder implements Streamable {
    /**
     * Null until set or read; `_write` still works on null because the helper ignores the value.
     */
    public UnknownFlat_1 value = null;

    public UnknownFlat_1Holder () {}
    public UnknownFlat_1Holder (UnknownFlat_1 initial) {
        value = initial;
    }

    public void _read (InputStream in) {
        value = UnknownFlat_1Helper.read(in);
    }

    public void _write (OutputStream out) {
        UnknownFlat_1Helper.write(out,value);
    }

    public TypeCode _type () {
        return UnknownFlat_1Helper.type();
    }
}
