/*
 * Stand-in for the SOAR core-services part PDFServerLauncher, the PDF server launcher.
 * It only logs its arguments; see CoreServicePart.
 */
package com.solvatro.DPP.SOAR.CoreServices;

public class PDFServerLauncher extends CoreServicePart {

   public PDFServerLauncher() {
      super("PDFServerLauncher");
   }
}
