/*
 * Wraps any LayoutServerModuleOperations implementation so it can be served through a POA without
 * extending LayoutServerModulePOA itself. Every remote operation is forwarded unchanged to the
 * delegate, with its return value and declared exceptions. That covers the module's own operations
 * and those inherited from the server-module, component-finder, testable and served-by-process
 * interfaces. The delegate can be swapped at run time with _delegate(...), and a POA given at
 * construction overrides the default one.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import com.solvatro.CORBA.HqnSystem.ComponentFinderPackage.NotResponding_1;
import com.solvatro.CORBA.HqnSystem.ComponentFinderPackage.ResponseCheck;
import com.solvatro.CORBA.HqnSystem.ComponentFinderPackage.SearchType;
import com.solvatro.CORBA.HqnSystem.ComponentVersionInfo_1;
import com.solvatro.CORBA.HqnSystem.ServerInfo_1;
import com.solvatro.CORBA.HqnSystem.ServerModule;
import com.solvatro.CORBA.HqnSystem.TestablePackage.AssertBehaviour;

import org.omg.CosLifeCycle.NoFactory;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.POA;

public class LayoutServerModulePOATie
  extends LayoutServerModulePOA {
  /**
   * Not checked for null here: every forwarded call dereferences it directly, so it must be set
   * before requests arrive.
   */
  private LayoutServerModuleOperations _delegate;

  /**
   * Optional; when null, _default_POA falls back to the superclass choice.
   */
  private POA _poa;
  public LayoutServerModulePOATie(LayoutServerModuleOperations delegate, POA poa) {
    _delegate = delegate;
    _poa = poa;
  }
  public LayoutServerModuleOperations _delegate() {
    return _delegate;
  }
  /**
   * Each forwarding method reads the field afresh, so a replacement applies to every later call;
   * there is no synchronisation around the swap.
   */
  public void _delegate(LayoutServerModuleOperations delegate) {
    _delegate = delegate;
  }
  /**
   * This POA determines where implicit activation through _this() places the servant when no POA
   * is named.
   */
  public POA _default_POA() {
    if (_poa != null) {
      return _poa;
    }
    else {
      return super._default_POA();
    }
  }
  public int layout_server_module_impl_version() {
    return _delegate.layout_server_module_impl_version();
  }

  public LayoutServerRoot layout_server_root_1() {
    return _delegate.layout_server_root_1();
  }

  /**
   * Declared exceptions such as NoFactory, NotFound, NotResponding_1 and InvalidName pass straight
   * through from the delegate; the tie translates nothing.
   */
  public org.omg.CORBA.Object[] find_factories(NameComponent[] factory_key)
    throws NoFactory {
    return _delegate.find_factories(factory_key);
  }

  public int server_module_impl_version() {
    return _delegate.server_module_impl_version();
  }

  public String name_2() {
    return _delegate.name_2();
  }

  public int component_version_impl_version() {
    return _delegate.component_version_impl_version();
  }

  public ComponentVersionInfo_1 component_version_info_1() {
    return _delegate.component_version_info_1();
  }

  public int testable_impl_version() {
    return _delegate.testable_impl_version();
  }

  /**
   * The tie keeps no copy of the behaviour; whatever the delegate returns is handed back as is.
   */
  public AssertBehaviour set_assert_behaviour_2(AssertBehaviour behaviour) {
    return _delegate.set_assert_behaviour_2(behaviour);
  }

  /**
   * set_up_1 and tear_down_1 hold no state in the tie, so any required pairing or order between
   * them is left to the delegate.
   */
  public void set_up_1() {
    _delegate.set_up_1();
  }

  public void tear_down_1() {
    _delegate.tear_down_1();
  }

  public int soar_component_finder_impl_version() {
    return _delegate.soar_component_finder_impl_version();
  }

  public ServerModule find_rip_1(int rip, SearchType type, ResponseCheck check)
    throws NotFound, NotResponding_1 {
    return _delegate.find_rip_1(rip, type, check);
  }

  public ServerModule find_soar_server_1(String server, String host, SearchType type, ResponseCheck check)
    throws NotFound, NotResponding_1 {
    return _delegate.find_soar_server_1(server, host, type, check);
  }

  public int served_by_process_impl_version() {
    return _delegate.served_by_process_impl_version();
  }

  public ServerInfo_1 server_info_1() {
    return _delegate.server_info_1();
  }

  public int component_finder_impl_version() {
    return _delegate.component_finder_impl_version();
  }

  public ServerModule find_component_1(String name, SearchType type, ResponseCheck check)
    throws NotFound, NotResponding_1, InvalidName {
    return _delegate.find_component_1(name, type, check);
  }

}
