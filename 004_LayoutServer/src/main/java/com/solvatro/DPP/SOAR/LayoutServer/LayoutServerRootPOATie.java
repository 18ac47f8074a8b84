/*
 * Lets any LayoutServerRootOperations implementation act as a LayoutServerRoot servant without
 * extending LayoutServerRootPOA. Requests enter through the inherited _invoke, whose dispatchers
 * call the methods here. Each method hands its arguments unchanged to the delegate and returns the
 * delegate's result or exception as is. This covers the layout operations and those inherited from
 * the attribute-set, observable, attributed and identity interfaces. The delegate can be swapped
 * with _delegate(...), and a POA supplied at construction overrides the default one.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import com.solvatro.CORBA.HqnAttributes.AttributeDescription_1;
import com.solvatro.CORBA.HqnAttributes.AttributeTree_1;
import com.solvatro.CORBA.HqnAttributes.TransAttributePathSet;
import com.solvatro.CORBA.HqnAttributes.UnknownNames_1;
import com.solvatro.CORBA.HqnObserve.Observation;
import com.solvatro.CORBA.HqnObserve.Observer;
import com.solvatro.CORBA.HqnTypes.BooleansHolder;

import org.omg.CORBA.Any;
import org.omg.CosLifeCycle.NVP;
import org.omg.CosObjectIdentity.IdentifiableObject;
import org.omg.PortableServer.POA;

public class LayoutServerRootPOATie
  extends LayoutServerRootPOA {
  /**
   * Read on every call and never null-checked, so it must be set before the servant receives
   * requests.
   */
  private LayoutServerRootOperations _delegate;

  /**
   * May be null, in which case _default_POA defers to the superclass.
   */
  private POA _poa;
  public LayoutServerRootPOATie(LayoutServerRootOperations delegate, POA poa) {
    _delegate = delegate;
    _poa = poa;
  }
  public LayoutServerRootOperations _delegate() {
    return _delegate;
  }
  /**
   * A swap takes effect for the next forwarded call; calls already running inside the old delegate
   * finish there.
   */
  public void _delegate(LayoutServerRootOperations delegate) {
    _delegate = delegate;
  }
  /**
   * The POA returned here is the one implicit activation through _this() uses when no POA is
   * named.
   */
  public POA _default_POA() {
    if (_poa != null) {
      return _poa;
    }
    else {
      return super._default_POA();
    }
  }
  /**
   * The coordinator is passed through untouched; the tie itself never begins, joins or inspects a
   * transaction.
   */
  public Layout t_create_layout_1(org.omg.CosTransactions.Coordinator coord, short[] ids) {
    return _delegate.t_create_layout_1(coord, ids);
  }

  public int layout_server_root_impl_version() {
    return _delegate.layout_server_root_impl_version();
  }

  public Layout t_find_layout_1(org.omg.CosTransactions.Coordinator coord, short[] ids)
    throws UnknownLayout_1 {
    return _delegate.t_find_layout_1(coord, ids);
  }

  public int trans_read_only_attribute_set_impl_version() {
    return _delegate.trans_read_only_attribute_set_impl_version();
  }

  public Any[] t_get_some_attributes_1(org.omg.CosTransactions.Coordinator coord, String[] names)
    throws UnknownNames_1 {
    return _delegate.t_get_some_attributes_1(coord, names);
  }

  public NVP[] t_get_all_attributes_1(org.omg.CosTransactions.Coordinator coord) {
    return _delegate.t_get_all_attributes_1(coord);
  }

  public NVP[] t_get_all_attributes_of_1(org.omg.CosTransactions.Coordinator coord, String parent) {
    return _delegate.t_get_all_attributes_of_1(coord, parent);
  }

  public Any[] t_get_attributes_general_1(org.omg.CosTransactions.Coordinator coord, String[][] names)
    throws UnknownNames_1 {
    return _delegate.t_get_attributes_general_1(coord, names);
  }

  /**
   * The BooleansHolder is handed over as the same object, so any values the delegate stores in
   * uncertain.value reach the caller through it.
   */
  public Any[] t_get_attributes_general_4(org.omg.CosTransactions.Coordinator coord, String[][] names, BooleansHolder uncertain)
    throws UnknownNames_1 {
    return _delegate.t_get_attributes_general_4(coord, names, uncertain);
  }

  public Any[] t_get_attributes_path_set_2(org.omg.CosTransactions.Coordinator coord, TransAttributePathSet set)
    throws UnknownNames_1 {
    return _delegate.t_get_attributes_path_set_2(coord, set);
  }

  public Any[] t_get_attributes_foreach_1(org.omg.CosTransactions.Coordinator coord, String[] names, boolean existing_ancs)
    throws UnknownNames_1 {
    return _delegate.t_get_attributes_foreach_1(coord, names, existing_ancs);
  }

  public Any[][] t_get_attributes_general_foreach_3(org.omg.CosTransactions.Coordinator coord, String description, String[][] path)
    throws UnknownNames_1 {
    return _delegate.t_get_attributes_general_foreach_3(coord, description, path);
  }

  public Any[][] t_get_attributes_path_set_foreach_3(org.omg.CosTransactions.Coordinator coord, String description, TransAttributePathSet set)
    throws UnknownNames_1 {
    return _delegate.t_get_attributes_path_set_foreach_3(coord, description, set);
  }

  public AttributeTree_1 t_get_attributes_tree_1(org.omg.CosTransactions.Coordinator coord, String[] roots)
    throws UnknownNames_1 {
    return _delegate.t_get_attributes_tree_1(coord, roots);
  }

  public int observable_impl_version() {
    return _delegate.observable_impl_version();
  }

  /**
   * Neither the Observer reference nor the returned Observation is retained by the tie.
   */
  public Observation observe_1(Observer o) {
    return _delegate.observe_1(o);
  }

  public int attributed_impl_version() {
    return _delegate.attributed_impl_version();
  }

  public AttributeDescription_1[] get_attribute_descriptions_1() {
    return _delegate.get_attribute_descriptions_1();
  }

  public int constant_random_id() {
    return _delegate.constant_random_id();
  }

  /**
   * Identity comparison is left wholly to the delegate, as is the constant_random_id it reports.
   */
  public boolean is_identical(IdentifiableObject other) {
    return _delegate.is_identical(other);
  }

}
