package com.solvatro.DPP.SOAR.LayoutServer;

/**
 * A slot into which pages can be inserted within a transaction.
 * <p>
 * It is also observable, destroyable and attributed.
 */

public interface Slot extends SlotOperations, com.solvatro.CORBA.HqnAttributes.TransAttributeSet, com.solvatro.CORBA.HqnObserve.Observable, com.solvatro.CORBA.HqnLifeCycle.TransDestroyable, com.solvatro.CORBA.HqnAttributes.TransReadOnlyAttributeSet, org.omg.CosObjectIdentity.IdentifiableObject, com.solvatro.CORBA.HqnAttributes.Attributed, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
	/**
	 * Version of the Slot interface.
	 */
	public static final int SLOT_INTF_VERSION = 1;
}
