/*
 * Turns incoming CORBA requests for a Slot servant into calls on the implementing subclass. A
 * static table maps each operation name, including those of every inherited interface, to a
 * dispatcher object whose _dispatch receives the servant, the request stream and the response
 * handler. The _this methods return the servant's object reference as a typed Slot, and
 * _all_interfaces reports the repository IDs held in SlotHelper.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

/**
 * Server-side skeleton for Slot; dispatches requests by operation name.
 */

abstract public class SlotPOA extends org.omg.PortableServer.Servant
 implements org.omg.CORBA.portable.InvokeHandler, SlotOperations
{
    public Slot _this()
    {
        // Narrows the reference obtained for this servant through SlotHelper, so callers get a
        // Slot rather than a bare CORBA object.
        return SlotHelper.narrow(super._this_object());
    }

    public Slot _this(org.omg.CORBA.ORB orb)
    {
        return SlotHelper.narrow(super._this_object(orb));
    }

	/**
	 * Returns the same ID list for any POA and object ID, with Slot's own ID first.
	 */
	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
	{
		return SlotHelper.__ids;
	}

	/**
	 * Keys are the names as they arrive on the wire, so attribute reads appear with a _get_
	 * prefix, such as _get_slot_impl_version for slot_impl_version(). Inherited operations point
	 * at their own interfaces' dispatchers.
	 */
	private static java.util.HashMap _methods = new java.util.HashMap();
	static {
		_methods.put("_get_slot_impl_version", com.solvatro.DPP.SOAR.LayoutServer.SlotPOADispatcher._OP_0);
		_methods.put("t_insert_page_1", com.solvatro.DPP.SOAR.LayoutServer.SlotPOADispatcher._OP_1);
		_methods.put("_get_trans_attribute_set_impl_version", com.solvatro.CORBA.HqnAttributes.TransAttributeSetPOADispatcher._OP_0);
		_methods.put("t_set_some_attributes_1", com.solvatro.CORBA.HqnAttributes.TransAttributeSetPOADispatcher._OP_1);
		_methods.put("_get_observable_impl_version", com.solvatro.CORBA.HqnObserve.ObservablePOADispatcher._OP_0);
		_methods.put("observe_1", com.solvatro.CORBA.HqnObserve.ObservablePOADispatcher._OP_1);
		_methods.put("t_destroy_1", com.solvatro.CORBA.HqnLifeCycle.TransDestroyablePOADispatcher._OP_0);
		_methods.put("_get_trans_read_only_attribute_set_impl_version", com.solvatro.CORBA.HqnAttributes.TransReadOnlyAttributeSetPOADispatcher._OP_0);
		_methods.put("t_get_some_attributes_1", com.solvatro.CORBA.HqnAttributes.TransReadOnlyAttributeSetPOADispatcher._OP_1);
		_methods.put("t_get_all_attributes_1", com.solvatro.CORBA.HqnAttributes.TransReadOnlyAttributeSetPOADispatcher._OP_2);
		_methods.put("t_get_all_attributes_of_1", com.solvatro.CORBA.HqnAttributes.TransReadOnlyAttributeSetPOADispatcher._OP_3);
		_methods.put("t_get_attributes_general_1", com.solvatro.CORBA.HqnAttributes.TransReadOnlyAttributeSetPOADispatcher._OP_4);
		_methods.put("t_get_attributes_general_4", com.solvatro.CORBA.HqnAttributes.TransReadOnlyAttributeSetPOADispatcher._OP_5);
		_methods.put("t_get_attributes_path_set_2", com.solvatro.CORBA.HqnAttributes.TransReadOnlyAttributeSetPOADispatcher._OP_6);
		_methods.put("t_get_attributes_foreach_1", com.solvatro.CORBA.HqnAttributes.TransReadOnlyAttributeSetPOADispatcher._OP_7);
		_methods.put("t_get_attributes_general_foreach_3", com.solvatro.CORBA.HqnAttributes.TransReadOnlyAttributeSetPOADispatcher._OP_8);
		_methods.put("t_get_attributes_path_set_foreach_3", com.solvatro.CORBA.HqnAttributes.TransReadOnlyAttributeSetPOADispatcher._OP_9);
		_methods.put("t_get_attributes_tree_1", com.solvatro.CORBA.HqnAttributes.TransReadOnlyAttributeSetPOADispatcher._OP_10);
		_methods.put("_get_constant_random_id", org.omg.CosObjectIdentity.IdentifiableObjectPOADispatcher._OP_0);
		_methods.put("is_identical", org.omg.CosObjectIdentity.IdentifiableObjectPOADispatcher._OP_1);
		_methods.put("_get_attributed_impl_version", com.solvatro.CORBA.HqnAttributes.AttributedPOADispatcher._OP_0);
		_methods.put("get_attribute_descriptions_1", com.solvatro.CORBA.HqnAttributes.AttributedPOADispatcher._OP_1);
	}

	public org.omg.CORBA.portable.OutputStream _invoke(
		String method, org.omg.CORBA.portable.InputStream in,
		org.omg.CORBA.portable.ResponseHandler rh)
	{
		// The whole request goes to the dispatcher found by name. The map is filled once when the
		// class loads and is only read afterwards.
		com.solvatro.CORBA.POADispatcher dispatcher = (com.solvatro.CORBA.POADispatcher)_methods.get(method);
		if (dispatcher == null)
			throw new org.omg.CORBA.BAD_OPERATION(method, 0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
		return dispatcher._dispatch(this, in, rh);
	}
}
