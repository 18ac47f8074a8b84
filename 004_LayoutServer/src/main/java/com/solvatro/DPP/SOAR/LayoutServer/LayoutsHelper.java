/*
 * Marshals the Layouts type, an unbounded sequence of Layout references, to and from CORBA streams
 * and Any values. write emits the element count as an unsigned long followed by each element
 * through LayoutHelper, and read reverses that. type builds an alias TypeCode over a sequence of
 * the Layout TypeCode and caches it softly under the same lock as the other helpers.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import java.lang.ref.SoftReference;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

public abstract class LayoutsHelper
{
  private static String  _id = "IDL:solvatro/LayoutServer/Layouts:1.0";

  public static String id ()
  {
    return _id;
  }

  public static void insert (org.omg.CORBA.Any a, Layout[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static Layout[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  // The type code is cached softly so it can be reclaimed under memory pressure
  private static SoftReference<TypeCode> __typeCode = new SoftReference<TypeCode> (null);

  public static TypeCode type ()
  {
    synchronized (TypeCode.class)
      {
        TypeCode typeCode = __typeCode.get ();
        if (typeCode == null)
          {
            ORB orb = ORB.init ();
            // A bound of 0 marks the sequence as unbounded.
            TypeCode _tcOf_LayoutsHelper = orb.create_sequence_tc(0, com.solvatro.DPP.SOAR.LayoutServer.LayoutHelper.type());
            typeCode = orb.create_alias_tc (LayoutsHelper.id (), "Layouts", _tcOf_LayoutsHelper);
            __typeCode = new SoftReference<TypeCode> (typeCode);
          }
        return typeCode;
      }
  }

  public static Layout[] read (org.omg.CORBA.portable.InputStream istream)
  {
    Layout value[] = null;
    // A count of 0 yields an empty array, never null. The unsigned count is held in a Java int, so
    // a count above Integer.MAX_VALUE comes out negative and the allocation below throws.
    int _len0 = istream.read_ulong ();
    value = new Layout[_len0];
    for (int _o1 = 0;_o1 < value.length; ++_o1)
      value[_o1] = com.solvatro.DPP.SOAR.LayoutServer.LayoutHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, Layout[] value)
  {
    // value.length is read before anything is written, so a null array throws with nothing
    // written. For two layouts the stream holds 2 followed by two object references.
    ostream.write_ulong (value.length);
    for (int _i0 = 0;_i0 < value.length; ++_i0)
      com.solvatro.DPP.SOAR.LayoutServer.LayoutHelper.write (ostream, value[_i0]);
  }

}
