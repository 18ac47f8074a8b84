/*
 * Marshals the field-less `UnknownLayout_1` exception, whose wire form is only its repository id
 * string. `type()` builds and caches an empty exception type code under the `TypeCode.class` lock,
 * and the `__active` flag handles reentrant calls. `insert` and `extract` move the exception
 * through an `Any` using `write` and `read`.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import java.lang.ref.SoftReference;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

abstract public class UnknownLayout_1Helper {

    private static String  _id = "IDL:solvatro/LayoutServer/UnknownLayout_1:1.0";

    public static String id() {
        return _id;
    }

    public static void insert(Any a, UnknownLayout_1 s) {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out,s);
        a.read_value(out.create_input_stream(),type());
    }

    public static UnknownLayout_1 extract(Any a) {
        return read(a.create_input_stream());
    }

    /**
     * Held softly, so the cached type code can be collected and rebuilt on a later call.
     */
    private static SoftReference __typeCode = new SoftReference(null);
    private static boolean __active = false;

    public static TypeCode type() {
        synchronized (TypeCode.class) {
	    TypeCode result = (TypeCode)__typeCode.get();
	    if (result == null) {
		    // If this runs during the build itself, a recursive placeholder for `_id` is returned
		    // to stop endless recursion.
		    if (__active) {
		        return ORB.init().create_recursive_tc(_id);
		    } else {
                try {
                    ORB orb = ORB.init();
		            __active = true;

		            StructMember[] o = new StructMember[0];
		            result=orb.create_exception_tc(_id,"UnknownLayout_1",o);
		            __typeCode = new SoftReference(result);
		        } finally {
                    __active = false;
		        }
	        }
	    }
	    return result;
        }
    }

    public static UnknownLayout_1 read(InputStream istream)
    {
        UnknownLayout_1 result;
        // The repository id written by `write` is consumed but never compared with `_id`.
        istream.read_string();
        result=new UnknownLayout_1();
        return result;
    }

    /**
     * The argument is ignored, since the exception has no members to encode.
     */
    public static void write(OutputStream ostream,UnknownLayout_1 s)
    {
        ostream.write_string(id());
    }
}
