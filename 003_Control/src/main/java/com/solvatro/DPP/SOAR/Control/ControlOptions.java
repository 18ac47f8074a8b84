/*
 * Base of the SOAR Control commands. Subclasses add their options in addProcessors and do their
 * work in execute. They talk to the user through the ControlMain singleton (log, report, ask), in
 * dialogs when there is a display and on the console otherwise. This class also knows where this
 * installation keeps its persistent state, whether SOAR is running, and how to ask it to shut
 * down. The state directories are those listed in the system property
 * com.solvatro.DPP.SOAR.stateLocations (separated as in a path), or else SOARState in the current
 * directory.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.CORBA.HqnNaming.NamingUtils;
import com.solvatro.CORBA.Persist.FilePersistentManager;
import com.solvatro.CORBA.Persist.PersistentProductVersion;
import com.solvatro.DPP.CORBA.DPPConfig;
import com.solvatro.DPP.SOAR.ComponentLocator;
import com.solvatro.application.CommandsApp;
import com.solvatro.io.HqnFile;
import com.solvatro.util.AbstractOptions;

import java.io.File;
import java.io.IOException;

import org.omg.CORBA.SystemException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.NotFound;

public abstract class ControlOptions extends AbstractOptions implements CommandsApp.Command {

   protected static final String NEW_LINE = System.getProperty("line.separator");

   /**
    * System property listing the persistent state directories of this installation.
    */
   public static final String STATE_LOCATIONS = "com.solvatro.DPP.SOAR.stateLocations";

   /**
    * The state directory, in the current directory, when the property is not set.
    */
   public static final String DEF_STATE_DIR = "SOARState";

   /**
    * No options common to all commands.
    */
   protected void addProcessors(AbstractOptions.ProcessorMap processors) {
   }

   /**
    * Get description.
    * @returns the text, or null if no description is available.
    */
   protected String getDescriptionOrNull() {
      return null;
   }

// ---------------------------------------------------------------------------
// Talking to the user
// ---------------------------------------------------------------------------

   protected final boolean hasGUI() {
      return CommandsApp.getSingleton().hasGUI();
   }

   protected final void log(String message) {
      CommandsApp.getSingleton().log(message);
   }

   protected final void report(String message) {
      CommandsApp.getSingleton().report(message);
   }

   protected final void report(String message, Throwable cause) {
      CommandsApp.getSingleton().report(message, cause);
   }

   protected final void reportFinal(String message) {
      CommandsApp.getSingleton().reportFinal(message);
   }

   protected final boolean ask(String question, boolean defaultAnswer) {
      return CommandsApp.getSingleton().ask(question, defaultAnswer);
   }

   protected final Object ask(String question, Object[] choices, Object defaultChoice) {
      return CommandsApp.getSingleton().ask(question, choices, defaultChoice);
   }

   protected final String ask(String question, String defaultAnswer) {
      return CommandsApp.getSingleton().ask(question, defaultAnswer);
   }

// ---------------------------------------------------------------------------
// SOAR
// ---------------------------------------------------------------------------

   /**
    * Whether SOAR runs here: its remote control is registered in this machine's name service
    * and answers.
    */
   protected final boolean coreServicesAreRunning() {
      try {
         ComponentLocator.findSOARComponent(getRemoteControlName(), true, true);
         return true;
      } catch (NotFound e) {
         return false;
      } catch (ComponentLocator.ComponentNotResponding e) {
         return false;
      } catch (SystemException e) {
         return false;
      }
   }

   /**
    * Asks SOAR on each host to shut down.
    * @param hosts the hosts; null or none for the local host, whose own name service is asked.
    * @param reportFailure whether to tell the user of each host that could not be asked.
    * @param reportSuccess whether to end with the final report when any host was asked.
    */
   protected final void shutDownSOAR(String[] hosts, boolean reportFailure, boolean reportSuccess) {
      if (null == hosts || 0 == hosts.length) {
         hosts = new String[] { null };
      }
      boolean asked = false;
      for (int i = 0; i < hosts.length; i++) {
         String where = (null == hosts[i]) ? "local host" : hosts[i];
         log("Requesting shut-down of SOAR on " + where);
         try {
            org.omg.CORBA.Object o = (null == hosts[i])
               ? NamingUtils.get(DPPConfig.getNameServiceURL(DPPConfig.DEF_NAME_SERVICE_HOST), getRemoteControlName())
               : NamingUtils.get(DPPConfig.getNameServiceURL(hosts[i]), getRemoteControlName());
            RemoteControlHelper.narrow(o).shut_down_1();
            asked = true;
         } catch (NotFound e) {
            if (reportFailure) {
               report("Cannot shut down SOAR on " + where + ": it is not registered in the name service");
            }
         } catch (SystemException e) {
            if (reportFailure) {
               report("Cannot shut down SOAR on " + where + ":" + NEW_LINE + e);
            }
         }
      }
      if (asked && reportSuccess) {
         reportFinal("SOAR has been asked to shut down");
      }
   }

   private static NameComponent[] getRemoteControlName() {
      return ComponentLocator.getSOARName("Control", "RemoteControl");
   }

   /**
    * The absolute paths of this installation's persistent state directories, which need not
    * exist.
    */
   protected final String[] getStateLocations() throws IOException {
      String[] locations = System.getProperty(STATE_LOCATIONS, DEF_STATE_DIR).split(File.pathSeparator);
      for (int i = 0; i < locations.length; i++) {
         locations[i] = new HqnFile(locations[i]).getCanonicalPath();
      }
      return locations;
   }

   /**
    * The product version recorded with the first state directory that has one.
    * @return the version, or null if no state directory records one.
    */
   protected final PersistentProductVersion getProductVersionOrNull() throws IOException {
      String[] locations = getStateLocations();
      for (int i = 0; i < locations.length; i++) {
         HqnFile stateDir = new HqnFile(locations[i]);
         if (stateDir.isDirectory()) {
            PersistentProductVersion version = new FilePersistentManager(stateDir).readProductVersion();
            if (null != version) {
               return version;
            }
         }
      }
      return null;
   }
}
