/*
 * Boxes an Orientation so it can be passed as an out or inout argument, with reading, writing and
 * TypeCode lookup all delegated to OrientationHelper.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

public final class OrientationHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null until it is set or read from a stream.
     */
    public Orientation value = null;

    public OrientationHolder ()
    {
    }

    public OrientationHolder (Orientation initial)
    {
        value = initial;
    }

    public void _read (org.omg.CORBA.portable.InputStream in)
    {
        value = OrientationHelper.read (in);
    }

    public void _write (org.omg.CORBA.portable.OutputStream out)
    {
        OrientationHelper.write (out, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return OrientationHelper.type ();
    }
}
