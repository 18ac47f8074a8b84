/*
 * Serves a Slot object through delegation rather than inheritance. The POA calls this servant, and
 * each operation forwards its arguments unchanged to `_delegate`, returning its result or letting
 * its declared exceptions pass through untouched. No state is kept besides the delegate and an
 * optional POA, and either can be fixed at construction. The delegate can also be replaced later,
 * after which every call goes to the new object.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import com.solvatro.CORBA.HqnAttributes.AttributeDescription_1;
import com.solvatro.CORBA.HqnAttributes.AttributeTree_1;
import com.solvatro.CORBA.HqnAttributes.Inconsistent_1;
import com.solvatro.CORBA.HqnAttributes.TransAttributePathSet;
import com.solvatro.CORBA.HqnAttributes.UnknownNames_1;
import com.solvatro.CORBA.HqnAttributes.WriteDenied_1;
import com.solvatro.CORBA.HqnAttributes.WrongTypes_1;
import com.solvatro.CORBA.HqnObserve.Observation;
import com.solvatro.CORBA.HqnObserve.Observer;
import com.solvatro.CORBA.HqnTypes.BooleansHolder;
import com.solvatro.DPP.SOAR.JobLogger.PageBuffer;

import org.omg.CORBA.Any;
import org.omg.CosLifeCycle.NVP;
import org.omg.CosLifeCycle.NotRemovable;
import org.omg.CosObjectIdentity.IdentifiableObject;
import org.omg.CosTransactions.Coordinator;
import org.omg.PortableServer.POA;

//############################################################################
//                            OBJECT IMPLEMENTATION - slot
//############################################################################

//----------------------------------------------------------------------------
// packaging of the "slot" object implementation (method delegation model)
//----------------------------------------------------------------------------

public class SlotPOATie extends SlotPOA
{
    /**
     * Receives every forwarded call; if it is null, each operation fails with a
     * `NullPointerException` on first use.
     */
    private SlotOperations _delegate;

    /**
     * May be null, in which case `_default_POA` falls back to the inherited choice.
     */
    private POA _poa;

    public SlotPOATie(SlotOperations delegate, POA poa) {
        _delegate = delegate;
        _poa = poa;
    }

    /**
     * Getter and setter share the name `_delegate`, overloaded by arity; the setter swaps the
     * target for all later calls without touching the POA.
     */
    public SlotOperations _delegate() {
        return _delegate;
    }

    public void _delegate(SlotOperations delegate) {
        _delegate = delegate;
    }

    /**
     * A POA given to the constructor takes precedence; only a null one defers to `SlotPOA`'s
     * default.
     */
    public org.omg.PortableServer.POA _default_POA() {
        if(_poa != null) {
            return _poa;
        } else {
            return super._default_POA();
        }
    }

    public int slot_impl_version() {
        return _delegate.slot_impl_version();
    }

    /**
     * Forwarded unchanged; a `SlotFull_1` from the delegate passes straight up to the caller, such
     * as the dispatcher, which turns it into an exception reply.
     */
    public void t_insert_page_1(Coordinator t, PageBuffer p) throws SlotFull_1 {
        _delegate.t_insert_page_1(t,p);
    }

    public int trans_attribute_set_impl_version() {
        return _delegate.trans_attribute_set_impl_version();
    }

    /**
     * Any of the four attribute exceptions from the delegate propagate to the caller as thrown.
     */
    public void t_set_some_attributes_1(Coordinator t, NVP[] l) throws UnknownNames_1,WrongTypes_1,WriteDenied_1,Inconsistent_1 {
        _delegate.t_set_some_attributes_1(t,l);
    }

    public int observable_impl_version() {
        return _delegate.observable_impl_version();
    }

    public Observation observe_1(Observer o) {
        return _delegate.observe_1(o);
    }

    /**
     * `NotRemovable` from the delegate reaches the caller unchanged; this servant does no cleanup
     * of its own on destroy.
     */
    public void t_destroy_1(Coordinator t) throws NotRemovable {
        _delegate.t_destroy_1(t);
    }

    public int trans_read_only_attribute_set_impl_version() {
        return _delegate.trans_read_only_attribute_set_impl_version();
    }

    /**
     * Each of the attribute getters returns the delegate's array itself, with no copy or check of
     * its length against `names`.
     */
    public Any[] t_get_some_attributes_1(Coordinator t, String[] names) throws UnknownNames_1 {
        return _delegate.t_get_some_attributes_1(t,names);
    }

    public NVP[] t_get_all_attributes_1(Coordinator t) {
        return _delegate.t_get_all_attributes_1(t);
    }

    public NVP[] t_get_all_attributes_of_1(Coordinator t, String prefix) {
        return _delegate.t_get_all_attributes_of_1(t,prefix);
    }

    public Any[] t_get_attributes_general_1(Coordinator t, String[][] names) throws UnknownNames_1 {
        return _delegate.t_get_attributes_general_1(t,names);
    }

    /**
     * `are_attributes` is an out parameter; whatever the delegate stores in the holder is what the
     * caller sees.
     */
    public Any[] t_get_attributes_general_4(Coordinator t, String[][] names, BooleansHolder are_attributes) throws UnknownNames_1 {
        return _delegate.t_get_attributes_general_4(t,names,are_attributes);
    }

    public Any[] t_get_attributes_path_set_2(Coordinator t, TransAttributePathSet names) throws UnknownNames_1 {
        return _delegate.t_get_attributes_path_set_2(t,names);
    }

    public Any[] t_get_attributes_foreach_1(Coordinator t, String[] names, boolean are_attributes) throws UnknownNames_1 {
        return _delegate.t_get_attributes_foreach_1(t,names,are_attributes);
    }

    /**
     * Returns one `Any` array per entry as produced by the delegate; `prefix` is passed through
     * uninterpreted.
     */
    public Any[][] t_get_attributes_general_foreach_3(Coordinator t, String prefix, String[][] names) throws UnknownNames_1 {
        return _delegate.t_get_attributes_general_foreach_3(t,prefix,names);
    }

    public Any[][] t_get_attributes_path_set_foreach_3(Coordinator t, String prefix, TransAttributePathSet names) throws UnknownNames_1 {
        return _delegate.t_get_attributes_path_set_foreach_3(t,prefix,names);
    }

    public AttributeTree_1 t_get_attributes_tree_1(Coordinator t, String[] names) throws UnknownNames_1 {
        return _delegate.t_get_attributes_tree_1(t,names);
    }

    /**
     * The identity operations are forwarded like the rest, so identity comes from the delegate,
     * not from this wrapper.
     */
    public int constant_random_id() {
        return _delegate.constant_random_id();
    }

    public boolean is_identical(IdentifiableObject ident) {
        return _delegate.is_identical(ident);
    }

    public int attributed_impl_version() {
        return _delegate.attributed_impl_version();
    }

    public AttributeDescription_1[] get_attribute_descriptions_1() {
        return _delegate.get_attribute_descriptions_1();
    }

}
