/*
 * Declares the operations a Slot servant must implement, beyond the inherited attribute, observer
 * and destroy operations.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

public interface SlotOperations extends com.solvatro.CORBA.HqnAttributes.TransAttributeSetOperations, com.solvatro.CORBA.HqnObserve.ObservableOperations, com.solvatro.CORBA.HqnLifeCycle.TransDestroyableOperations
{
	/**
	 * Clients reach this through the _get_slot_impl_version request that SlotPOA registers.
	 */
	int slot_impl_version ();

	/**
	 * Passes in a Transaction Coordinator and a PageBuffer.
	 */
	void t_insert_page_1  (org.omg.CosTransactions.Coordinator coordinator, com.solvatro.DPP.SOAR.JobLogger.PageBuffer pages)
      throws SlotFull_1;
}
