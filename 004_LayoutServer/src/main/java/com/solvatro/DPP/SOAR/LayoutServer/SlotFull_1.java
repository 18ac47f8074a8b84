/*
 * A CORBA user exception with no fields, which t_insert_page_1 declares it may throw.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

public final class SlotFull_1 extends org.omg.CORBA.UserException implements org.omg.CORBA.portable.IDLEntity
{
}
