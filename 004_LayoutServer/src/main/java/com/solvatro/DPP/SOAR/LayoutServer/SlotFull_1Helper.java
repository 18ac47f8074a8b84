/*
 * Marshals the SlotFull_1 exception, whose wire form is just its repository ID because it has no
 * fields. It describes the exception with an empty exception TypeCode that is built lazily and cached
 * through a soft reference.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import java.lang.ref.SoftReference;

abstract public class SlotFull_1Helper
{
    private static String  _id = "IDL:solvatro/LayoutServer/SlotFull_1:1.0";

    public static String id ()
    {
        return _id;
    }

    public static void insert (org.omg.CORBA.Any a, SlotFull_1 that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static SlotFull_1 extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static SoftReference __typeCode = new SoftReference(null);
    /**
     * Set while the TypeCode is being built, so a nested call to type() on the same thread, which
     * the reentrant lock admits, gets a recursive placeholder instead of looping.
     */
    private static boolean __active = false;
    public static org.omg.CORBA.TypeCode type ()
    {
        synchronized(org.omg.CORBA.TypeCode.class){
            org.omg.CORBA.TypeCode __typeCode1 = (org.omg.CORBA.TypeCode)SlotFull_1Helper.__typeCode.get();
            if (__typeCode1 == null)
            {
                if (__active)
                {
                    return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
                }
                try
                {
                    org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init ();
                    __active = true;
                    // Zero members, matching the exception class, which has no fields.
                    org.omg.CORBA.StructMember[] _members1 = new org.omg.CORBA.StructMember [0];
                    __typeCode1 = orb.create_exception_tc (SlotFull_1Helper.id (), "SlotFull_1", _members1 );
                    __typeCode = new SoftReference(__typeCode1);
                }
                finally
                {
                    // Cleared in finally, so a failure while building does not leave later calls
                    // returning placeholders.
                    __active = false;
                }
            }
            return __typeCode1;
        }
    }

    public static SlotFull_1 read (org.omg.CORBA.portable.InputStream istream)
    {
        // Every read returns a new instance, and since there are no members, nothing follows the
        // ID on the stream.
        SlotFull_1 value = new SlotFull_1 ();
        // read and discard the repository ID
        istream.read_string ();
        return value;
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, SlotFull_1 value)
    {
        // write the repository ID
        ostream.write_string (id ());
    }
}
