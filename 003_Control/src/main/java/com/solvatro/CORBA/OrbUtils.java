/*
 * Holds the ORB of this process, as DPPConfig.initORB sets it up, for the code that makes CORBA
 * calls or values (name service look-ups, Any values).
 */
package com.solvatro.CORBA;

import org.omg.CORBA.ORB;

/**
 * Access to the process ORB.
 */
public final class OrbUtils {

   private static ORB _orb;

   private OrbUtils() {
   }

   /**
    * The ORB of this process, or null before it has been set.
    */
   public static ORB getORB() {
      return _orb;
   }

   public static void setORB(ORB orb) {
      _orb = orb;
   }
}
