/*
 * Stand-in for the SOAR core-services part RIPLauncher, the RIP launcher.
 * It only logs its arguments; see CoreServicePart.
 */
package com.solvatro.DPP.SOAR.CoreServices;

public class RIPLauncher extends CoreServicePart {

   public RIPLauncher() {
      super("RIPLauncher");
   }
}
