/*
 * Sets attributes of SOAR objects by name, turning each refusal of the target into an
 * OperationFailedException that says which attributes it refused.
 */
package com.solvatro.DPP.SOAR;

import com.solvatro.CORBA.HqnAttributes.Inconsistent_1;
import com.solvatro.CORBA.HqnAttributes.TransAttributeSet;
import com.solvatro.CORBA.HqnAttributes.UnknownNames_1;
import com.solvatro.CORBA.HqnAttributes.WriteDenied_1;
import com.solvatro.CORBA.HqnAttributes.WrongTypes_1;
import com.solvatro.util.OperationFailedException;

import java.util.Arrays;

import org.omg.CosLifeCycle.NVP;
import org.omg.CosTransactions.Coordinator;

/**
 * Attribute helpers.
 */
public final class AttributeUtils {

   private AttributeUtils() {
   }

   /**
    * Sets the attributes on the target.
    * @param coordinator the transaction, or null for none.
    */
   public static void checkedSetAttributes(Coordinator coordinator, TransAttributeSet target,
                                           NVP[] attributes)
   throws OperationFailedException {
      try {
         target.t_set_some_attributes_1(coordinator, attributes);
      } catch (UnknownNames_1 e) {
         throw new OperationFailedException("Unknown attributes: " + Arrays.asList(e.names), e);
      } catch (WrongTypes_1 e) {
         throw new OperationFailedException("Wrong types for attributes: " + Arrays.asList(e.names), e);
      } catch (WriteDenied_1 e) {
         throw new OperationFailedException("Attributes cannot be written: " + Arrays.asList(e.names), e);
      } catch (Inconsistent_1 e) {
         throw new OperationFailedException("Inconsistent attributes: " + e.reason, e);
      }
   }
}
