/*
 * Servant base for LayoutServerRoot. Incoming requests reach _invoke with an operation name, which
 * is looked up in a static table mapping each name to a dispatcher object. Each dispatcher pairs a
 * per-interface dispatcher class with an index. Operations of inherited interfaces are therefore
 * run by their own interfaces' dispatchers, with this servant passed as the target. _this obtains
 * the object reference for the servant and narrows it to the typed interface.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import com.solvatro.CORBA.HqnAttributes.AttributedPOADispatcher;
import com.solvatro.CORBA.HqnAttributes.TransReadOnlyAttributeSetPOADispatcher;
import com.solvatro.CORBA.HqnObserve.ObservablePOADispatcher;
import com.solvatro.CORBA.POADispatcher;

import java.util.HashMap;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosObjectIdentity.IdentifiableObjectPOADispatcher;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class LayoutServerRootPOA
  extends Servant
  implements InvokeHandler, LayoutServerRootOperations
{

  /**
   * Uses the servant's default context through _this_object, then narrows through the helper; the
   * overload below lets the caller name the ORB.
   */
  public LayoutServerRoot _this() {
    return LayoutServerRootHelper.narrow(super._this_object());
  }

  public LayoutServerRoot _this(ORB orb) {
    return LayoutServerRootHelper.narrow(super._this_object(orb));
  }

  /**
   * Both arguments are ignored: every object served by this class reports the same repository ids,
   * its own id first.
   */
  public String[] _all_interfaces(POA poa, byte[] objectId) {
    return (String[])LayoutServerRootHelper.__ids;
  }


  /**
   * Filled once during class initialisation and only read afterwards, so lookups from concurrent
   * requests see the complete table.
   */
  private static final HashMap _methods = new HashMap();
  static {
    // Attribute reads arrive under IDL's _get_ prefix, so the version attribute is keyed as
    // _get_layout_server_root_impl_version while its dispatcher calls the plain accessor.
    _methods.put("_get_layout_server_root_impl_version",LayoutServerRootPOADispatcher._OP_0);
    _methods.put("t_create_layout_1",LayoutServerRootPOADispatcher._OP_1);
    _methods.put("t_find_layout_1",LayoutServerRootPOADispatcher._OP_2);
    _methods.put("_get_trans_read_only_attribute_set_impl_version",TransReadOnlyAttributeSetPOADispatcher._OP_0);
    _methods.put("t_get_some_attributes_1",TransReadOnlyAttributeSetPOADispatcher._OP_1);
    _methods.put("t_get_all_attributes_1",TransReadOnlyAttributeSetPOADispatcher._OP_2);
    _methods.put("t_get_all_attributes_of_1",TransReadOnlyAttributeSetPOADispatcher._OP_3);
    _methods.put("t_get_attributes_general_1",TransReadOnlyAttributeSetPOADispatcher._OP_4);
    _methods.put("t_get_attributes_general_4",TransReadOnlyAttributeSetPOADispatcher._OP_5);
    _methods.put("t_get_attributes_path_set_2",TransReadOnlyAttributeSetPOADispatcher._OP_6);
    _methods.put("t_get_attributes_foreach_1",TransReadOnlyAttributeSetPOADispatcher._OP_7);
    _methods.put("t_get_attributes_general_foreach_3",TransReadOnlyAttributeSetPOADispatcher._OP_8);
    _methods.put("t_get_attributes_path_set_foreach_3",TransReadOnlyAttributeSetPOADispatcher._OP_9);
    _methods.put("t_get_attributes_tree_1",TransReadOnlyAttributeSetPOADispatcher._OP_10);
    _methods.put("_get_observable_impl_version",ObservablePOADispatcher._OP_0);
    _methods.put("observe_1",ObservablePOADispatcher._OP_1);
    _methods.put("_get_attributed_impl_version",AttributedPOADispatcher._OP_0);
    _methods.put("get_attribute_descriptions_1",AttributedPOADispatcher._OP_1);
    _methods.put("_get_constant_random_id",IdentifiableObjectPOADispatcher._OP_0);
    _methods.put("is_identical",IdentifiableObjectPOADispatcher._OP_1);
  }
  /**
   * The dispatcher casts this servant to its own interface's operations type, so the servant must
   * implement every operations interface named in the table.
   */
  public OutputStream _invoke(String opName, InputStream input, ResponseHandler handler)
  {
    org.omg.CORBA.portable.OutputStream $result = null;
    POADispatcher method = (POADispatcher)_methods.get(opName);
    if (method == null)
      throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    $result = method._dispatch(this, input, handler);
    return $result;
  }
}
