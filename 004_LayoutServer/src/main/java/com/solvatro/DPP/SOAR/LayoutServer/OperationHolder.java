/*
 * Holds an Operation for use as an out or inout parameter. The Streamable methods read, write and
 * describe the value through OperationHelper, and value starts as null.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

public final class OperationHolder implements org.omg.CORBA.portable.Streamable
{
    public Operation value = null;

    public OperationHolder ()
    {
    }

    public OperationHolder (Operation initial)
    {
        value = initial;
    }

    public void _read (org.omg.CORBA.portable.InputStream in)
    {
        value = OperationHelper.read (in);
    }

    public void _write (org.omg.CORBA.portable.OutputStream out)
    {
        OperationHelper.write (out, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return OperationHelper.type ();
    }
}
