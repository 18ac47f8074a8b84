/*
 * Stand-in for the SOAR core-services part ControlServer, the remote control server.
 * It only logs its arguments; see CoreServicePart.
 */
package com.solvatro.DPP.SOAR.CoreServices;

public class ControlServer extends CoreServicePart {

   public ControlServer() {
      super("ControlServer");
   }
}
