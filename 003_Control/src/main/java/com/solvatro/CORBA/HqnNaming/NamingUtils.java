/*
 * Looks objects up in a CORBA name service: the process ORB's own (its initial NameService) or
 * the one at a given address. A name that is not bound is NotFound. A name service that cannot be
 * reached, or cannot go on with the name, surfaces as a CORBA SystemException.
 */
package com.solvatro.CORBA.HqnNaming;

import com.solvatro.CORBA.OrbUtils;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.TRANSIENT;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * Name service look-ups.
 */
public final class NamingUtils {

   private NamingUtils() {
   }

   /**
    * The root context of the process ORB's name service.
    */
   public static org.omg.CORBA.Object getRootContext() {
      try {
         return OrbUtils.getORB().resolve_initial_references("NameService");
      } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
         throw new INITIALIZE("No NameService reference: " + e);
      }
   }

   /**
    * Resolves the name in the process ORB's name service.
    */
   public static org.omg.CORBA.Object get(NameComponent[] name) throws NotFound {
      return resolve(getRootContext(), name);
   }

   /**
    * Resolves the name in the name service at the given address, such as a corbaloc URL.
    */
   public static org.omg.CORBA.Object get(String nameServiceURL, NameComponent[] name) throws NotFound {
      return resolve(OrbUtils.getORB().string_to_object(nameServiceURL), name);
   }

   private static org.omg.CORBA.Object resolve(org.omg.CORBA.Object root, NameComponent[] name)
   throws NotFound {
      try {
         return NamingContextHelper.narrow(root).resolve(name);
      } catch (CannotProceed e) {
         throw new TRANSIENT("Name service cannot proceed: " + e);
      } catch (InvalidName e) {
         throw new BAD_PARAM("Invalid name: " + e);
      }
   }
}
