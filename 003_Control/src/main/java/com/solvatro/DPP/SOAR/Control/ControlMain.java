/*
 * Starts the SOAR control tool from the command line. main installs a single ControlMain instance
 * and runs it with the arguments, and the inherited CommandsApp logic uses COMMANDS to map the
 * command name to an options class. init completes the base initialisation and then sets up the
 * ORB through DPPConfig.initORB.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.DPP.CORBA.DPPConfig;
import com.solvatro.application.CommandsApp;
import com.solvatro.util.Commands;

/**
 * This application is used to control various portions of SOAR.
 * <P>
 * To execute the application, use:
 * <tt>java com.solvatro.DPP.SOAR.Control.ControlMain</tt>.
 * followed by command-specific flags.
 */
public final class ControlMain extends CommandsApp {
// ---------------------------------------------------------------------------
// Constants
// ---------------------------------------------------------------------------

   static final Commands COMMANDS = new Commands();

   static {
      // Each command name maps to the options class that parses and runs it; "components" goes to
      // ComponentsOptions in this package.
      COMMANDS.add("shutdown", ShutdownOptions.class);
      COMMANDS.add("reset", ResetOptions.class);
      COMMANDS.add("ping", PingOptions.class);
      COMMANDS.add("localhostpolicy", LocalHostPolicyOptions.class);
      COMMANDS.add("components", ComponentsOptions.class);
      COMMANDS.add("ripExec", RIPExecOptions.class);
      COMMANDS.add("roamExec", RoamExecOptions.class);
      COMMANDS.add("pdfserverExec", PDFExecOptions.class);
      COMMANDS.add("preflightExec", PreflightExecOptions.class);
      COMMANDS.add("jdfWeb", JDFWebOptions.class);
      COMMANDS.add("swWebGUI", SWWebGUIOptions.class);
      COMMANDS.add("jobLogger", JobLoggerProgressOptions.class);
      COMMANDS.add("migrate", MigrateOptions.class);
      COMMANDS.add("startBrowser", StartBrowserOptions.class);
      COMMANDS.add("socketSend", SocketSendOptions.class);
      COMMANDS.add("stopRoam", StopRoamOptions.class);
   }


   protected Commands getCommands() { return COMMANDS; }

   /**
    * Get a label to identify this application in log output.
    * @returns the subject to prepend to log message, or null if their own
    *          subject is preserved.
    */
   public String getLogSubject() {
      return "SOARControl";
   }

   protected String getDialogTitle() {
      return "SOAR Control";
   }

   /**
    * Do initialisation.
    * @param args command-line arguments.
    * @throws Exception if an error occurs.
    */
   protected void init(String[] args) throws Exception {
      super.init(args);

      // Runs after the base init, so anything the base sets up is in place before the ORB is
      // initialised.
      DPPConfig.initORB();
   }



// ---------------------------------------------------------------------------
// Entry point
// ---------------------------------------------------------------------------

   /**
    * Main entry point... this is the one called when you run the app.
    * @param args user arguments and options
    */
   public static final void main(String[] args) {
      // The singleton must be set before run, because run is reached through getSingleton.
      setSingleton(new ControlMain());
      getSingleton().run(args);
   }

   /**
    * Private so that main is the only place an instance is created.
    */
   private ControlMain() {}

}
