/*
 * Converts MarginPolicy values to and from CORBA streams and Any containers, encoding each one as
 * an unsigned long that holds its ordinal. It also supplies the enum TypeCode, whose member names
 * follow that ordinal order.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import java.lang.ref.SoftReference;

abstract public class MarginPolicyHelper
{
    private static String  _id = "IDL:solvatro/LayoutServer/MarginPolicy:1.0";

    public static String id ()
    {
        return _id;
    }

    public static void insert (org.omg.CORBA.Any a, MarginPolicy that)
    {
        // The value is written to a scratch stream and then loaded back into the Any together with
        // its TypeCode, so the Any ends up holding its own encoded copy.
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static MarginPolicy extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    /**
     * The soft reference lets the collector drop the cached TypeCode, and type() rebuilds it on
     * the next call.
     */
    private static SoftReference __typeCode = new SoftReference(null);
    public static org.omg.CORBA.TypeCode type ()
    {
        synchronized(org.omg.CORBA.TypeCode.class){
             org.omg.CORBA.TypeCode __typeCode1  = (org.omg.CORBA.TypeCode)MarginPolicyHelper.__typeCode.get();
             if(__typeCode1 == null)
               {
                 __typeCode1 = org.omg.CORBA.ORB.init ().create_enum_tc (MarginPolicyHelper.id (), "MarginPolicy", new String[] { "UseAllMargins_1", "UsePositioningMargins_1", "IgnoreMargins_1" } );
                 __typeCode = new SoftReference(__typeCode1);
               }
             return __typeCode1;
        }
    }

    public static MarginPolicy read (org.omg.CORBA.portable.InputStream in)
    {
        return MarginPolicy.from_int (in.read_ulong ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream out, MarginPolicy that)
    {
        out.write_ulong (that.value ());
    }
}
