/*
 * Marshals `VerticalPosition` as an unsigned long ordinal and builds its CORBA enum type code.
 * `read` turns the ordinal back into a singleton through `from_int`, and `write` sends `value()`.
 * `insert` and `extract` move the value through an `Any` using the same pair of methods.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import java.lang.ref.SoftReference;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

abstract public class VerticalPositionHelper {

    private static String  _id = "IDL:solvatro/LayoutServer/VerticalPosition:1.0";

    public static String id() {
        return _id;
    }

    public static void insert(Any a, VerticalPosition t) {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out,t);
        a.read_value(out.create_input_stream(),type());
    }

    public static VerticalPosition extract(Any a) {
        return read(a.create_input_stream());
    }

    private static SoftReference __typeCode = new SoftReference(null);
    public static TypeCode type() {
        synchronized (TypeCode.class) {
	    TypeCode result = (TypeCode)__typeCode.get();
	    if (result == null) {
		    ORB orb = ORB.init();
	        // The member names must match the ordinals: index 0 is `VP_Top_1`, 1 is `VP_Center_1`,
	        // 2 is `VP_Bottom_1`.
	        String[] _m0 = new String[3];
	        _m0[0] = "VP_Top_1";
	        _m0[1] = "VP_Center_1";
	        _m0[2] = "VP_Bottom_1";
            result = orb.create_enum_tc(id(),"VerticalPosition",_m0);
		    __typeCode = new SoftReference(result);
	    }
	    return result;
        }
    }

    /**
     * An ordinal outside 0 to 2 makes `from_int` throw `BAD_PARAM`.
     */
    public static VerticalPosition read(InputStream istream) {
        return VerticalPosition.from_int(istream.read_ulong());
    }

    /**
     * A null value fails at `value()` before anything is written.
     */
    public static void write(OutputStream ostream,VerticalPosition value) {
        ostream.write_ulong(value.value());
    }

}
