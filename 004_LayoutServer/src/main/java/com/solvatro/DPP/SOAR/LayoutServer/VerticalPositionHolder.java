/*
 * Boxes a `VerticalPosition` so it can be an out or inout parameter. `_read`, `_write` and `_type`
 * are passed to `VerticalPositionHelper`.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

final public class VerticalPositionHolder implements Streamable {
    /**
     * Null by default; `_write` on null fails inside the helper when it calls `value()`.
     */
    public VerticalPosition value = null;

    public VerticalPositionHolder () {}
    public VerticalPositionHolder (VerticalPosition initial) {
        value = initial;
    }

    public void _read (InputStream in) {
        value = VerticalPositionHelper.read(in);
    }

    public void _write (OutputStream out) {
        VerticalPositionHelper.write(out,value);
    }

    public TypeCode _type () {
        return VerticalPositionHelper.type();
    }
}
