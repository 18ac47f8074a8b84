/*
 * Wraps a MarginPolicy in a mutable box so it can be passed as an out or inout argument. Reading,
 * writing and TypeCode lookup are all delegated to MarginPolicyHelper, and the value starts as
 * null.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

public final class MarginPolicyHolder implements org.omg.CORBA.portable.Streamable
{
    public MarginPolicy value = null;

    public MarginPolicyHolder ()
    {
    }

    public MarginPolicyHolder (MarginPolicy initial)
    {
        value = initial;
    }

    public void _read (org.omg.CORBA.portable.InputStream in)
    {
        value = MarginPolicyHelper.read (in);
    }

    public void _write (org.omg.CORBA.portable.OutputStream out)
    {
        MarginPolicyHelper.write (out, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return MarginPolicyHelper.type ();
    }
}
