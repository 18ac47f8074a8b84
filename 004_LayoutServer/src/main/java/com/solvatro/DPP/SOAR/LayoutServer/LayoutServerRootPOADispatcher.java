/*
 * Executes the three operations declared directly on LayoutServerRoot; the index given at
 * construction picks which one. _dispatch unmarshals arguments from the request stream in
 * declaration order and calls the servant through LayoutServerRootOperations. It then writes a
 * normal reply with the result or, for t_find_layout_1, an exception reply carrying
 * UnknownLayout_1.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import org.omg.CORBA.BAD_OPERATION;

public class LayoutServerRootPOADispatcher
  extends com.solvatro.CORBA.POADispatcher {

  public static final LayoutServerRootPOADispatcher _OP_0 =
   new LayoutServerRootPOADispatcher(0);
  public static final LayoutServerRootPOADispatcher _OP_1 =
   new LayoutServerRootPOADispatcher(1);
  public static final LayoutServerRootPOADispatcher _OP_2 =
   new LayoutServerRootPOADispatcher(2);
  LayoutServerRootPOADispatcher(int index) { super(index); }

  public org.omg.CORBA.portable.OutputStream _dispatch(
    java.lang.Object servant,
    org.omg.CORBA.portable.InputStream input,
    org.omg.CORBA.portable.ResponseHandler handler) {

    LayoutServerRootOperations target =
    (LayoutServerRootOperations)servant;
    org.omg.CORBA.portable.OutputStream $result = null;

    switch (index) {
    case 0: {
      int $result0 = target.layout_server_root_impl_version();
      $result = handler.createReply();
      $result.write_long($result0);
      break;
    }
    case 1: {
      // Arguments are read in the order the client wrote them: the transaction coordinator first,
      // then the ids, which arrive as a Unicode string held in a short[].
      Layout $result0 = target.t_create_layout_1(org.omg.CosTransactions.CoordinatorHelper.read(input), com.solvatro.CORBA.HqnTypes.UnicodeStringHelper.read(input));
      $result = handler.createReply();
      LayoutHelper.write($result, $result0);
      break;
    }
    case 2: {
      try {
        Layout $result0 = target.t_find_layout_1(org.omg.CosTransactions.CoordinatorHelper.read(input), com.solvatro.CORBA.HqnTypes.UnicodeStringHelper.read(input));
        $result = handler.createReply();
        LayoutHelper.write($result, $result0);
      } 
      catch (UnknownLayout_1 _unknownlayout_1) {
        $result = handler.createExceptionReply();
        UnknownLayout_1Helper.write($result, _unknownlayout_1);
      }
      break;
    }
    default:
      throw new BAD_OPERATION();
    }
    return $result;
  }

}
