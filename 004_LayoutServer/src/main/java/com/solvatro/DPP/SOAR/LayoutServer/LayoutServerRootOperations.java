/*
 * Lists what a LayoutServerRoot servant must implement: creating and finding layouts by a short[]
 * key under a transaction coordinator, and reporting its implementation version.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import com.solvatro.CORBA.HqnAttributes.TransReadOnlyAttributeSetOperations;
import com.solvatro.CORBA.HqnObserve.ObservableOperations;

public interface LayoutServerRootOperations
  extends TransReadOnlyAttributeSetOperations, ObservableOperations
{
  Layout t_create_layout_1 (org.omg.CosTransactions.Coordinator coord, short[] ids);

  int layout_server_root_impl_version ();

  Layout t_find_layout_1 (org.omg.CosTransactions.Coordinator coord, short[] ids)
    throws UnknownLayout_1;

}
