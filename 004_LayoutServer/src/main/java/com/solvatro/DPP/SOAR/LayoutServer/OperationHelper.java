/*
 * Marshals Operation values as unsigned longs holding their ordinal and moves them in and out of
 * CORBA Any values. It also builds the matching enum TypeCode on demand.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import java.lang.ref.SoftReference;

abstract public class OperationHelper
{
    private static String  _id = "IDL:solvatro/LayoutServer/Operation:1.0";

    public static String id ()
    {
        return _id;
    }

    public static void insert (org.omg.CORBA.Any a, Operation that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static Operation extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static SoftReference __typeCode = new SoftReference(null);
    public static org.omg.CORBA.TypeCode type ()
    {
        // Locking on TypeCode.class, which all these helpers share, ensures that only one thread
        // builds and caches the TypeCode at a time.
        synchronized(org.omg.CORBA.TypeCode.class){
             org.omg.CORBA.TypeCode __typeCode1  = (org.omg.CORBA.TypeCode)OperationHelper.__typeCode.get();
             if(__typeCode1 == null)
               {
                 __typeCode1 = org.omg.CORBA.ORB.init ().create_enum_tc (OperationHelper.id (), "Operation", new String[] { "Overwrite_1", "OverwriteAndKnockout_1", "Or_1" } );
                 __typeCode = new SoftReference(__typeCode1);
               }
             return __typeCode1;
        }
    }

    public static Operation read (org.omg.CORBA.portable.InputStream in)
    {
        // read_ulong yields a Java int, and from_int turns it back into the shared constant, so
        // callers may compare results with ==.
        return Operation.from_int (in.read_ulong ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream out, Operation that)
    {
        out.write_ulong (that.value ());
    }
}
