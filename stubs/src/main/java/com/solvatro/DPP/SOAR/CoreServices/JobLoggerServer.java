/*
 * Stand-in for the SOAR core-services part JobLoggerServer, the job logger server.
 * It only logs its arguments; see CoreServicePart.
 */
package com.solvatro.DPP.SOAR.CoreServices;

public class JobLoggerServer extends CoreServicePart {

   public JobLoggerServer() {
      super("JobLoggerServer");
   }
}
