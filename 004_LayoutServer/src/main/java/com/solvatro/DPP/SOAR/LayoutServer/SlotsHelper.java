/*
 * Converts arrays of `Slot` to and from the CORBA type `Slots`, an alias for an unbounded sequence
 * of `Slot`. `read` and `write` handle the stream form, `insert` and `extract` move values through
 * an `Any`, and `type` builds the type code once and caches it. Every `Slot` element is marshalled
 * through `SlotHelper`.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import java.lang.ref.SoftReference;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

abstract public class SlotsHelper {

    private static String  _id = "IDL:solvatro/LayoutServer/Slots:1.0";

    public static String id() {
        return _id;
    }

    /**
     * The value is written to a scratch stream and then loaded into the `Any` with `read_value`,
     * so the `Any` holds its own encoded copy and not the array.
     */
    public static void insert(Any a, Slot[] s) {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out,s);
        a.read_value(out.create_input_stream(),type());
    }

    public static Slot[] extract(Any a) {
        return read(a.create_input_stream());
    }

    /**
     * A soft reference lets the garbage collector drop the cached type code under memory pressure;
     * `type()` rebuilds it when `get()` returns null.
     */
    private static SoftReference __typeCode = new SoftReference(null);
    public static TypeCode type() {
        // All helpers lock on the shared `TypeCode.class`, so type code construction is serialised
        // across them.
        synchronized (TypeCode.class) {
	    TypeCode result = (TypeCode)__typeCode.get();
	    if (result == null) {
		    ORB orb = ORB.init();
		    // A bound of 0 means unbounded, so arrays of any length match this type.
		    TypeCode _seq0 = orb.create_sequence_tc(0, SlotHelper.type());
		    result = orb.create_alias_tc(SlotsHelper.id(),"Slots",_seq0);
		    __typeCode = new SoftReference(result);
	    }
	    return result;
        }
    }

    public static Slot[] read(InputStream istream) {
	    Slot[] _result;
	    // The length comes first as an unsigned long; a value above `Integer.MAX_VALUE` arrives
	    // negative and `new Slot[len0]` throws `NegativeArraySizeException`.
	    int len0 = istream.read_ulong();
	    _result = new Slot[len0];
	    for (int i0=0; i0<len0; i0++) {
		    _result[i0] = SlotHelper.read(istream);
        }
	    return _result;
    }

    /**
     * For two slots the stream gets 2, then each slot's encoding in array order; a null array
     * fails at `s.length` before anything is written.
     */
    public static void write(OutputStream ostream, Slot[] s) {
	    int len0 = s.length;
	    ostream.write_ulong(len0);
	    for (int i0=0; i0<len0; i0++) {
		    SlotHelper.write(ostream,s[i0]);
        }
    }
}
