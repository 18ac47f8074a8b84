/*
 * Static marshalling support for LayoutServerRoot references. write puts an object reference on a
 * CORBA stream, read takes one back and narrows it, and insert and extract move a reference into
 * and out of an Any by round-tripping it through a stream. type builds the interface TypeCode
 * lazily from the repository id and caches it. narrow is the single point where a plain CORBA
 * object becomes a typed LayoutServerRoot.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import java.lang.ref.SoftReference;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

public abstract class LayoutServerRootHelper
{
  public static String id ()
  {
    // The first entry of __ids is this interface's own repository id; the rest belong to its base
    // interfaces.
    return __ids[0];
  }

  public static void insert (org.omg.CORBA.Any a, LayoutServerRoot that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // Writing, then reading back through a fresh input stream, leaves the Any holding the
    // marshalled reference tagged with the interface TypeCode.
    a.read_value (out.create_input_stream (), type ());
  }

  public static LayoutServerRoot extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  // The type code is cached softly so it can be reclaimed under memory pressure
  private static SoftReference<TypeCode> __typeCode = new SoftReference<TypeCode> (null);

  public static TypeCode type ()
  {
    // Locking on TypeCode.class makes the check-and-create atomic, so two threads never build
    // separate TypeCodes at the same moment.
    synchronized (TypeCode.class)
      {
        TypeCode typeCode = __typeCode.get ();
        if (typeCode == null)
          {
            typeCode = ORB.init ().create_interface_tc (LayoutServerRootHelper.id (), "LayoutServerRoot");
            __typeCode = new SoftReference<TypeCode> (typeCode);
          }
        return typeCode;
      }
  }

  public static LayoutServerRoot read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, LayoutServerRoot value)
  {
    ostream.write_Object (value);
  }

  public static LayoutServerRoot narrow (org.omg.CORBA.Object obj)
  {
    // Order matters: null passes through, an object already of this type is returned as is, a
    // failed _is_a check raises BAD_PARAM, and only a confirmed match is wrapped in a new stub.
    if (obj == null)
      return null;
    else if (obj instanceof LayoutServerRoot)
      return (LayoutServerRoot)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      // A collocated object gets the local stub and anything else the remote stub; both reuse the
      // original object's delegate.
      if (((org.omg.CORBA.portable.ObjectImpl)obj)._is_local())
        return new _LayoutServerRootLocalStub(delegate);
      else
        return new _LayoutServerRootStub (delegate);
    }
  }

  /**
   * Package-visible so LayoutServerRootPOA can return the same list from _all_interfaces.
   */
  static String[] __ids = {
    "IDL:solvatro/LayoutServer/LayoutServerRoot:1.0",
    "IDL:solvatro/HqnAttributes/TransReadOnlyAttributeSet:1.0",
    "IDL:solvatro/HqnObserve/Observable:1.0",
    "IDL:solvatro/HqnAttributes/Attributed:1.0",
    "IDL:omg.org/CosObjectIdentity/IdentifiableObject:1.0"};

}
