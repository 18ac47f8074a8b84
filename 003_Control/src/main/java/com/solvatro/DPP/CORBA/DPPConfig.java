/*
 * Sets up the ORB of a SOAR tool. The name service is found on the host and port of two system
 * properties, which default to this machine and port 12809. Connections to a server that is not
 * there are given up within a second, so a tool that only checks whether SOAR runs stays quick
 * when it does not.
 */
package com.solvatro.DPP.CORBA;

import com.solvatro.CORBA.OrbUtils;

import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * CORBA configuration of SOAR processes.
 */
public final class DPPConfig {

   /**
    * System property naming the host of the name service.
    */
   public static final String NAME_SERVICE_HOST = "com.solvatro.DPP.CORBA.nameServiceHost";

   /**
    * System property giving the port of the name service.
    */
   public static final String NAME_SERVICE_PORT = "com.solvatro.DPP.CORBA.nameServicePort";

   public static final String DEF_NAME_SERVICE_HOST = "localhost";

   public static final int DEF_NAME_SERVICE_PORT = 12809;

   private DPPConfig() {
   }

   /**
    * The port of the name service, on whichever host it runs.
    */
   public static int getNameServicePort() {
      return Integer.getInteger(NAME_SERVICE_PORT, DEF_NAME_SERVICE_PORT).intValue();
   }

   /**
    * The address of the name service on the given host.
    */
   public static String getNameServiceURL(String host) {
      return "corbaloc::" + host + ":" + getNameServicePort() + "/NameService";
   }

   /**
    * Creates the process ORB, whose initial NameService is the configured name service. Nothing
    * is contacted yet.
    */
   public static void initORB() {
      // The ORB's management library fails on the ORB classes under Java 17 without this.
      System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
      Properties props = new Properties();
      // Connection retries (ms): first wait, give up after, backoff %, longest single wait.
      props.put("com.sun.corba.ee.transport.ORBTCPConnectTimeouts", "20:500:50:100");
      String[] args = {
         "-ORBInitRef",
         "NameService=" + getNameServiceURL(System.getProperty(NAME_SERVICE_HOST, DEF_NAME_SERVICE_HOST))
      };
      OrbUtils.setORB(ORB.init(args, props));
   }
}
