/*
 * Stand-in for the SOAR core-services part SWWebGUI, the Print Production Manager Web UI.
 * It only logs its arguments; see CoreServicePart.
 */
package com.solvatro.DPP.SOAR.CoreServices;

public class SWWebGUI extends CoreServicePart {

   public SWWebGUI() {
      super("SWWebGUI");
   }
}
