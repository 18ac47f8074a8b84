/*
 * Marshals the field-less `UnknownFlat_1` exception. On the wire it is only its repository id
 * string, with no members after it. `type()` builds and caches an empty exception type code, with an
 * `__active` flag for reentrant calls, and `insert` and `extract` route an `Any` through `write`
 * and `read`.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import java.lang.ref.SoftReference;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

abstract public class UnknownFlat_1Helper {

    private static String  _id = "IDL:solvatro/LayoutServer/UnknownFlat_1:1.0";

    public static String id() {
        return _id;
    }

    public static void insert(Any a, UnknownFlat_1 s) {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out,s);
        a.read_value(out.create_input_stream(),type());
    }

    public static UnknownFlat_1 extract(Any a) {
        return read(a.create_input_stream());
    }

    private static SoftReference __typeCode = new SoftReference(null);
    /**
     * True only while `type()` is building the type code, so that a nested call can tell it is
     * reentrant.
     */
    private static boolean __active = false;

    public static TypeCode type() {
        synchronized (TypeCode.class) {
	    TypeCode result = (TypeCode)__typeCode.get();
	    if (result == null) {
		    // A reentrant call gets a recursive type code naming this id instead of building again
		    // and recursing without end.
		    if (__active) {
		        return ORB.init().create_recursive_tc(_id);
		    } else {
                try {
                    ORB orb = ORB.init();
		            __active = true;

		            StructMember[] o = new StructMember[0];
		            result=orb.create_exception_tc(_id,"UnknownFlat_1",o);
		            __typeCode = new SoftReference(result);
		        } finally {
                    __active = false;
		        }
	        }
	    }
	    return result;
        }
    }

    public static UnknownFlat_1 read(InputStream istream)
    {
        UnknownFlat_1 result;
        // The leading repository id is read and discarded; nothing checks that it matches `_id`.
        istream.read_string();
        result=new UnknownFlat_1();
        return result;
    }

    /**
     * Only the id is written and `s` is never read, so a null exception marshals the same as any
     * other.
     */
    public static void write(OutputStream ostream,UnknownFlat_1 s)
    {
        ostream.write_string(id());
    }
}
