/*
 * A Streamable box for a SlotFull_1, delegating reading, writing and TypeCode lookup to
 * SlotFull_1Helper.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

public final class SlotFull_1Holder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Writing still works while this is null, because SlotFull_1Helper.write emits only the
     * repository ID.
     */
    public SlotFull_1 value = null;

    public SlotFull_1Holder ()
    {
    }

    public SlotFull_1Holder (SlotFull_1 initial)
    {
        value = initial;
    }

    public void _read (org.omg.CORBA.portable.InputStream in)
    {
        value = SlotFull_1Helper.read (in);
    }

    public void _write (org.omg.CORBA.portable.OutputStream out)
    {
        SlotFull_1Helper.write (out, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return SlotFull_1Helper.type ();
    }
}
