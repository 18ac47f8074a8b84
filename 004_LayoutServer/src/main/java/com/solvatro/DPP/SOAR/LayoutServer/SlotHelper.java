/*
 * Converts Slot object references to and from CORBA streams and Any values, and narrows generic
 * references to Slot by choosing a local or remote stub. It also owns the repository ID list that
 * the servant reports as its supported interfaces.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import java.lang.ref.SoftReference;

abstract public class SlotHelper
{
    /**
     * Slot's own ID comes first, which id() relies on, followed by the IDs of the interfaces Slot
     * extends.
     */
    static String[] __ids = {
		"IDL:solvatro/LayoutServer/Slot:1.0",
		"IDL:solvatro/HqnAttributes/TransAttributeSet:1.0",
		"IDL:solvatro/HqnObserve/Observable:1.0",
		"IDL:solvatro/HqnLifeCycle/TransDestroyable:1.0",
		"IDL:solvatro/HqnAttributes/TransReadOnlyAttributeSet:1.0",
		"IDL:omg.org/CosObjectIdentity/IdentifiableObject:1.0",
		"IDL:solvatro/HqnAttributes/Attributed:1.0" };

    public static String id ()
    {
        return __ids[0];
    }

    public static void insert (org.omg.CORBA.Any a, Slot that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static Slot extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static SoftReference __typeCode = new SoftReference(null);
    public static org.omg.CORBA.TypeCode type ()
    {
        synchronized(org.omg.CORBA.TypeCode.class){
             org.omg.CORBA.TypeCode __typeCode1  = (org.omg.CORBA.TypeCode)SlotHelper.__typeCode.get();
             if(__typeCode1 == null)
               {
                 __typeCode1 = org.omg.CORBA.ORB.init ().create_interface_tc (SlotHelper.id (), "Slot");
                 __typeCode = new SoftReference(__typeCode1);
               }
             return __typeCode1;
        }
    }

    public static Slot read (org.omg.CORBA.portable.InputStream istream)
    {
        // A null reference on the stream comes back as null through narrow.
        return narrow (istream.read_Object ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, Slot value)
    {
        ostream.write_Object (value);
    }

    public static Slot narrow (org.omg.CORBA.Object obj)
    {
        // The checks run cheapest first: null passes through, an existing Slot is simply cast, and
        // only otherwise is _is_a asked, which may consult the object itself. A negative answer
        // becomes BAD_PARAM.
        if (obj == null)
            return null;
        else if (obj instanceof Slot)
            return (Slot) obj;
        else if (!obj._is_a (id ()))
            throw new org.omg.CORBA.BAD_PARAM ();
        else
        {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            // References reported as local get the local stub, and all others get the remote stub;
            // both wrap the same delegate.
            if (((org.omg.CORBA.portable.ObjectImpl)obj)._is_local ())
                return new _SlotLocalStub ( delegate );
            else
                return new _SlotStub ( delegate );
        }
    }
}
