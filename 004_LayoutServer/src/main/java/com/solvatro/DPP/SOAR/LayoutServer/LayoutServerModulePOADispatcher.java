/*
 * Each dispatcher instance holds an operation index, fixed at construction, that picks which
 * LayoutServerModule call to run when a request arrives. _dispatch casts the servant to
 * LayoutServerModuleOperations, invokes the chosen method, opens a normal reply through the
 * response handler and marshals the result into it. The two shared instances stand for indices 0
 * and 1.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import org.omg.CORBA.BAD_OPERATION;

public class LayoutServerModulePOADispatcher
  extends com.solvatro.CORBA.POADispatcher {

  public static final LayoutServerModulePOADispatcher _OP_0 =
   new LayoutServerModulePOADispatcher(0);
  public static final LayoutServerModulePOADispatcher _OP_1 =
   new LayoutServerModulePOADispatcher(1);
  LayoutServerModulePOADispatcher(int index) { super(index); }

  public org.omg.CORBA.portable.OutputStream _dispatch(
    java.lang.Object servant,
    org.omg.CORBA.portable.InputStream input,
    org.omg.CORBA.portable.ResponseHandler handler) {

    LayoutServerModuleOperations target =
    (LayoutServerModuleOperations)servant;
    org.omg.CORBA.portable.OutputStream $result = null;

    switch (index) {
    case 0: {
      int $result0 = target.layout_server_module_impl_version();
      // The reply stream is opened only after the servant call returns, so an exception thrown by
      // the servant leaves no half-written reply.
      $result = handler.createReply();
      // The version goes on the wire as an IDL long, a 32-bit signed integer.
      $result.write_long($result0);
      break;
    }
    case 1: {
      LayoutServerRoot root$ = target.layout_server_root_1();
      $result = handler.createReply();
      LayoutServerRootHelper.write($result, root$);
      break;
    }
    // Any index other than 0 or 1 is rejected with BAD_OPERATION.
    default:
      throw new BAD_OPERATION();
    }
    return $result;
  }

}
