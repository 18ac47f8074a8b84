/*
 * Stand-in for the SOAR core-services part JDFWebGUI, the JDF Enabler Web UI.
 * It only logs its arguments; see CoreServicePart.
 */
package com.solvatro.DPP.SOAR.CoreServices;

public class JDFWebGUI extends CoreServicePart {

   public JDFWebGUI() {
      super("JDFWebGUI");
   }
}
