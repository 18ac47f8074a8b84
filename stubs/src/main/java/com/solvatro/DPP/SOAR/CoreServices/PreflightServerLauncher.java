/*
 * Stand-in for the SOAR core-services part PreflightServerLauncher, the preflight server launcher.
 * It only logs its arguments; see CoreServicePart.
 */
package com.solvatro.DPP.SOAR.CoreServices;

public class PreflightServerLauncher extends CoreServicePart {

   public PreflightServerLauncher() {
      super("PreflightServerLauncher");
   }
}
