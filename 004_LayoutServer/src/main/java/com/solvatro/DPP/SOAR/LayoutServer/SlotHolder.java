/*
 * Boxes a Slot reference for out or inout parameters. It reads through SlotHelper.read, which
 * narrows the reference, and writes and reports its type through SlotHelper.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

public final class SlotHolder implements org.omg.CORBA.portable.Streamable
{
    public Slot value = null;

    public SlotHolder ()
    {
    }

    public SlotHolder (Slot initial)
    {
        value = initial;
    }

    public void _read (org.omg.CORBA.portable.InputStream in)
    {
        value = SlotHelper.read (in);
    }

    public void _write (org.omg.CORBA.portable.OutputStream out)
    {
        SlotHelper.write (out, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return SlotHelper.type ();
    }
}
