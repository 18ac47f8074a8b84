/*
 * Declared user exception for an unknown flat case; it carries no data, so only its type tells one
 * throw from another.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.IDLEntity;

//############################################################################
//                               EXCEPTIONS
//############################################################################

final public class UnknownFlat_1 extends UserException
    implements IDLEntity {

    public UnknownFlat_1() {
        super();
    }

}
