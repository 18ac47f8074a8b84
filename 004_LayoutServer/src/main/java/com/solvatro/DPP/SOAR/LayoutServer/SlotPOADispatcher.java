/*
 * Unmarshals and runs the Slot operations for the CORBA portable object adapter (POA). Each
 * instance is fixed to one operation by the index handed to the superclass constructor, and
 * `_dispatch` switches on it. The request's arguments are read from the input stream, the call
 * goes to the servant's `SlotOperations`, and the result or a declared `SlotFull_1` goes into a
 * normal or exception reply.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import com.solvatro.CORBA.POADispatcher;
import com.solvatro.DPP.SOAR.JobLogger.PageBuffer;
import com.solvatro.DPP.SOAR.JobLogger.PageBufferHelper;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosTransactions.Coordinator;
import org.omg.CosTransactions.CoordinatorHelper;

public class SlotPOADispatcher extends POADispatcher {

    /**
     * Shared dispatchers whose numbers pick the switch case: 0 runs `slot_impl_version`, 1 runs
     * `t_insert_page_1`.
     */
    public static final SlotPOADispatcher _OP_0 = new SlotPOADispatcher(0);
    public static final SlotPOADispatcher _OP_1 = new SlotPOADispatcher(1);

    SlotPOADispatcher(int index) {
        super(index);
    }

	public OutputStream _dispatch(Object impl, InputStream in, ResponseHandler reply) {
	    SlotOperations delegate = (SlotOperations)impl;
	    OutputStream out = null;
	    switch(index) {
		    case 0: {
		        int $result = delegate.slot_impl_version();
		        out = reply.createReply();
		        out.write_long($result);
		    }
		    break;

		    case 1: {
		        try {
		            // The coordinator must be read before the page buffer, because the arguments
		            // arrive in that order on the stream; swapping the reads would misparse the
		            // request.
		            Coordinator t = CoordinatorHelper.read(in);
		            PageBuffer p = PageBufferHelper.read(in);
		            delegate.t_insert_page_1(t,p);
		            out = reply.createReply();
		        } catch (SlotFull_1 _ex) {
		            out = reply.createExceptionReply();
		            SlotFull_1Helper.write(out, _ex);
		        }
		    }
		    break;

		    // An index other than 0 or 1 has no operation, so the request fails with
		    // `BAD_OPERATION`.
		    default:
		        throw new BAD_OPERATION();
	    }
	    return out;
	}
}
