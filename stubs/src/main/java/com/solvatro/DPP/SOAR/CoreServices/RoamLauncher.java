/*
 * Stand-in for the SOAR core-services part RoamLauncher, the Roam Server launcher.
 * It only logs its arguments; see CoreServicePart.
 */
package com.solvatro.DPP.SOAR.CoreServices;

public class RoamLauncher extends CoreServicePart {

   public RoamLauncher() {
      super("RoamLauncher");
   }
}
