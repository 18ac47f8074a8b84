/*
 * Marshals an enum and an exception of the LayoutServer IDL through their Helpers on an ORB stream
 * and reads them back.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Checks that the LayoutServer IDL Helpers marshal values through a CORBA ORB. One test writes an
 * Orientation enum and a SlotFull_1 exception to an ORB output stream and reads them back in the
 * same order, then passes the exception through an Any. The other test inspects the exceptions'
 * TypeCodes.
 */
class HelpersTest
{
    @Test
    void enumAndExceptionRoundTrip()
    {
        System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
        Properties props = new Properties();
        // Names the GlassFish ORB classes explicitly rather than leaving ORB.init to pick its
        // default.
        props.put("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
        props.put("org.omg.CORBA.ORBSingletonClass", "com.sun.corba.ee.impl.orb.ORBSingleton");
        ORB orb = ORB.init(new String[0], props);
        try
        {
            OutputStream out = orb.create_output_stream();
            OrientationHelper.write(out, Orientation.Rotate270_1);
            SlotFull_1Helper.write(out, new SlotFull_1());
            // Reads must follow the write order: the enum first, then the exception.
            InputStream in = out.create_input_stream();
            // assertSame expects the Helper to return the shared enum constant rather than a new
            // instance.
            assertSame(Orientation.Rotate270_1, OrientationHelper.read(in));
            // The exception's wire form is its repository id.
            assertEquals("IDL:solvatro/LayoutServer/SlotFull_1:1.0", in.read_string());

            Any any = orb.create_any();
            // Inserting sets the Any's TypeCode, which is why its id must match the Helper's id.
            SlotFull_1Helper.insert(any, new SlotFull_1());
            assertEquals(SlotFull_1Helper.id(), any.type().id());
            assertNotNull(SlotFull_1Helper.extract(any));
        }
        catch (BadKind e)
        {
            // TypeCode.id() declares BadKind, so it is turned into a test failure.
            throw new AssertionError(e);
        }
        finally
        {
            // Runs even when an assertion fails, so the ORB is always released.
            orb.destroy();
        }
    }

    @Test
    void exceptionTypeCodesHaveTheExceptionKind() throws BadKind
    {
        assertEquals(TCKind._tk_except, SlotFull_1Helper.type().kind().value());
        assertEquals(TCKind._tk_except, UnknownFlat_1Helper.type().kind().value());
        assertEquals(TCKind._tk_except, UnknownLayout_1Helper.type().kind().value());
        assertEquals(UnknownLayout_1Helper.id(), UnknownLayout_1Helper.type().id());
        // UnknownLayout_1 carries no fields, so its TypeCode has zero members.
        assertEquals(0, UnknownLayout_1Helper.type().member_count());
    }
}
