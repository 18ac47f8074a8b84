/*
 * Finds the components of SOAR in the name service. Each is bound under "SOAR", then its module
 * and its interface, e.g. SOAR/Control/RemoteControl; a persistent RIP is bound as
 * SOAR/RIP/<instance>. Every component is a HqnSystem ServerModule. findSOARComponent checks
 * that and, if asked, that it answers; the getters of particular servers give null when the
 * server cannot be had.
 */
package com.solvatro.DPP.SOAR;

import com.solvatro.CORBA.HqnNaming.NamingUtils;
import com.solvatro.CORBA.HqnSystem.ServerModule;
import com.solvatro.CORBA.HqnSystem.ServerModuleHelper;
import com.solvatro.DPP.CORBA.DPPConfig;
import com.solvatro.DPP.SOAR.JobLogger.JobLogServer;
import com.solvatro.DPP.SOAR.JobLogger.JobLogServerHelper;
import com.solvatro.DPP.SOAR.RoamInterface.RoamServer;
import com.solvatro.DPP.SOAR.RoamInterface.RoamServerHelper;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * Locates SOAR components through the name service.
 */
public final class ComponentLocator {

   /**
    * First component of every SOAR name.
    */
   public static final String SOAR = "SOAR";

   private ComponentLocator() {
   }

   /**
    * The name of a SOAR server module's interface.
    */
   public static NameComponent[] getSOARName(String moduleName, String interfaceName) {
      return new NameComponent[] {
         new NameComponent(SOAR, ""),
         new NameComponent(moduleName, ""),
         new NameComponent(interfaceName, "")
      };
   }

   /**
    * The name of a persistent RIP.
    */
   public static NameComponent[] getRIPName(int instance) {
      return getSOARName("RIP", String.valueOf(instance));
   }

   /**
    * Looks a component up.
    * @param isLocal true to look in the name service of this machine only, false in the
    *                configured one.
    * @param checkResponding true to check that the component answers.
    * @throws org.omg.CORBA.BAD_PARAM if the object is not a ServerModule.
    */
   public static ServerModule findSOARComponent(NameComponent[] name, boolean isLocal,
                                                boolean checkResponding)
   throws NotFound, ComponentNotResponding {
      org.omg.CORBA.Object o = isLocal
         ? NamingUtils.get(DPPConfig.getNameServiceURL(DPPConfig.DEF_NAME_SERVICE_HOST), name)
         : NamingUtils.get(name);
      try {
         ServerModule module = ServerModuleHelper.narrow(o);
         if (checkResponding && module._non_existent()) {
            throw new ComponentNotResponding("Component no longer exists", null);
         }
         return module;
      } catch (TRANSIENT e) {
         throw new ComponentNotResponding("Component cannot be reached", e);
      } catch (COMM_FAILURE e) {
         throw new ComponentNotResponding("Component cannot be reached", e);
      } catch (OBJECT_NOT_EXIST e) {
         throw new ComponentNotResponding("Component no longer exists", e);
      }
   }

   /**
    * The job logger, or null if it cannot be had.
    */
   public static JobLogServer getJobLogServer() {
      try {
         return JobLogServerHelper.narrow(NamingUtils.get(getSOARName("JobLogger", "JobLogServer")));
      } catch (NotFound e) {
         return null;
      } catch (SystemException e) {
         return null;
      }
   }

   /**
    * The Roam Server, or null if it cannot be had.
    */
   public static RoamServer getRoamServer() {
      try {
         return RoamServerHelper.narrow(NamingUtils.get(getSOARName("Roam", "RoamServer")));
      } catch (NotFound e) {
         return null;
      } catch (SystemException e) {
         return null;
      }
   }

   /**
    * A component is registered but does not answer.
    */
   public static class ComponentNotResponding extends Exception {
      ComponentNotResponding(String message, Throwable cause) {
         super(message, cause);
      }
   }
}
