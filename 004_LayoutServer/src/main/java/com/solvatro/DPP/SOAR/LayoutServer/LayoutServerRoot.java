/*
 * Declares the remote LayoutServerRoot type, combining its own layout operations with
 * attribute-set, observable, attributed and identity behaviour, and records interface version 1.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import com.solvatro.CORBA.HqnAttributes.Attributed;
import com.solvatro.CORBA.HqnAttributes.TransReadOnlyAttributeSet;
import com.solvatro.CORBA.HqnObserve.Observable;

import org.omg.CosObjectIdentity.IdentifiableObject;

public interface LayoutServerRoot
  extends LayoutServerRootOperations, TransReadOnlyAttributeSet,
  Observable, Attributed, IdentifiableObject, org.omg.CORBA.Object,
  org.omg.CORBA.portable.IDLEntity
{
  int LAYOUT_SERVER_ROOT_INTF_VERSION = 1;
}
