/*
 * Declared user exception with no fields, raised for an unknown layout.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.IDLEntity;

final public class UnknownLayout_1 extends UserException
    implements IDLEntity {

    public UnknownLayout_1() {
        super();
    }

}
