/*
 * Moves Orientation values between Java and CORBA form: write and read carry the ordinal as an
 * unsigned long, and insert and extract route it through an Any. type() supplies the enum
 * TypeCode.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import java.lang.ref.SoftReference;

abstract public class OrientationHelper
{
    private static String  _id = "IDL:solvatro/LayoutServer/Orientation:1.0";

    public static String id ()
    {
        return _id;
    }

    public static void insert (org.omg.CORBA.Any a, Orientation that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static Orientation extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static SoftReference __typeCode = new SoftReference(null);
    public static org.omg.CORBA.TypeCode type ()
    {
        synchronized(org.omg.CORBA.TypeCode.class){
             org.omg.CORBA.TypeCode __typeCode1  = (org.omg.CORBA.TypeCode)OrientationHelper.__typeCode.get();
             if(__typeCode1 == null)
               {
                 // The member names must stay in ordinal order, because a receiver maps an encoded
                 // number to the name at that position, for example 2 to Rotate180_1.
                 __typeCode1 = org.omg.CORBA.ORB.init ().create_enum_tc (OrientationHelper.id (), "Orientation", new String[] { "Normal_1", "Rotate90_1", "Rotate180_1", "Rotate270_1" } );
                 __typeCode = new SoftReference(__typeCode1);
               }
             return __typeCode1;
        }
    }

    public static Orientation read (org.omg.CORBA.portable.InputStream in)
    {
        // An out-of-range number on the stream surfaces as BAD_PARAM from from_int, not as a
        // stream error.
        return Orientation.from_int (in.read_ulong ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream out, Orientation that)
    {
        out.write_ulong (that.value ());
    }
}
