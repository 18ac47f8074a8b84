/*
 * One part of the Core SOAR services as the components commands configure it: the part class
 * that the services launcher (DynamicLoader, through its coreconfig file) starts, the name shown
 * to the user, whether it always runs, is optional or is hidden, and the arguments for its
 * arguments file. The arguments are "-name value" pairs, one word per line of the file, as
 * Application.getArg reads them. evaluateArguments asks for the values the options left open:
 * the path of an executable, and whether a Web UI starts a Web browser.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.application.CommandsApp;
import com.solvatro.application.PartDetails;
import com.solvatro.io.HqnFile;
import com.solvatro.util.OperationFailedException;
import com.solvatro.util.StandardUtils;

import java.util.ArrayList;
import java.util.List;

public class CoreComponent extends PartDetails {

   static final CoreComponent[] NO_CORE_COMPONENTS = new CoreComponent[0];

   /**
    * Requirements: always run, and shown; optional, and selected at first; optional, and not
    * selected at first; always run, and not shown.
    */
   static final int ALWAYS = 0;
   static final int OPTIONAL_ON = 1;
   static final int OPTIONAL_OFF = 2;
   static final int HIDDEN = 3;

   /**
    * Package of the part classes of the Core SOAR services.
    */
   private static final String PARTS_PACKAGE = "com.solvatro.DPP.SOAR.CoreServices.";

   private final String _name;
   private final int _requirement;
   private boolean _selected;

   /**
    * The arguments known from the options.
    */
   private final List _arguments = new ArrayList();

   /**
    * Option name of the executable, or null if the part has none. The path is asked for when
    * _exe is null, in a chooser starting at _exeChooserDir.
    */
   private String _exeOption;
   private String _exe;
   private HqnFile _exeChooserDir;

   /**
    * Whether the part is a Web UI, which may start a Web browser; asked for when _startBrowser
    * is null.
    */
   private boolean _isWebUI;
   private Boolean _startBrowser;

   private CoreComponent(String partClass, String name, int requirement, String argsFileLeafName) {
      super(PARTS_PACKAGE + partClass, StandardUtils.NO_STRINGS, argsFileLeafName);
      _name = name;
      _requirement = requirement;
      _selected = OPTIONAL_ON == requirement;
   }

   /**
    * The components of the Core SOAR services: the remote control and the job logger, always
    * run; a RIP; and the optional Roam Server, PDF servers and JDF Enabler Web UI.
    */
   static CoreComponent[] createStandardCoreComponents(int ripInstance, String ripExe, boolean classicUI,
                                                       Integer service, String ripPriority,
                                                       String roamExe,
                                                       int preflightInstance, String preflightExe,
                                                       int pdfInstance, String pdfExe,
                                                       Boolean startBrowser, Integer jdfPort, String jdfBase,
                                                       HqnFile initialExeChooserDir) {
      return new CoreComponent[] {
         new CoreComponent("ControlServer", "Remote Control", HIDDEN, null),
         new CoreComponent("JobLoggerServer", "Job Logger", HIDDEN, null),
         createRipExecComponent(ripInstance, ripExe, classicUI, service, ripPriority, initialExeChooserDir),
         createRoamExecComponent(roamExe, initialExeChooserDir, null),
         createPDFExecComponent(pdfInstance, pdfExe, initialExeChooserDir),
         createPreflightExecComponent(preflightInstance, preflightExe, initialExeChooserDir),
         createJDFWebGUIComponent(startBrowser, jdfPort, jdfBase)
      };
   }

   static CoreComponent createRipExecComponent(int ripInstance, String ripExe, boolean classicUI,
                                               Integer service, String priority,
                                               HqnFile initialExeChooserDir) {
      CoreComponent c = new CoreComponent("RIPLauncher", "RIP " + ripInstance, ALWAYS, "ripexec" + ripInstance);
      c.addArgument("ripInstance", String.valueOf(ripInstance));
      c.addArgument("classicUI", String.valueOf(classicUI));
      if (null != service) {
         c.addArgument("ripService", service.toString());
      }
      if (null != priority) {
         c.addArgument("ripPriority", priority);
      }
      c.setExe(AbstractComponentsOptions.RIPEXE, ripExe, initialExeChooserDir);
      return c;
   }

   /**
    * @param roamPort port of the Roam Server, or null for its default.
    */
   static CoreComponent createRoamExecComponent(String roamExe, HqnFile initialExeChooserDir, Integer roamPort) {
      CoreComponent c = new CoreComponent("RoamLauncher", "Roam Server", OPTIONAL_OFF, "roamexec");
      if (null != roamPort) {
         c.addArgument("roamPort", roamPort.toString());
      }
      c.setExe(AbstractComponentsOptions.ROAMEXE, roamExe, initialExeChooserDir);
      return c;
   }

   static CoreComponent createPDFExecComponent(int pdfInstance, String pdfExe, HqnFile initialExeChooserDir) {
      CoreComponent c = new CoreComponent("PDFServerLauncher", "PDF Conversion Server", OPTIONAL_OFF,
                                          "pdfexec" + pdfInstance);
      c.addArgument(AbstractComponentsOptions.PDFINSTANCE, String.valueOf(pdfInstance));
      c.setExe(AbstractComponentsOptions.PDFEXE, pdfExe, initialExeChooserDir);
      return c;
   }

   static CoreComponent createPreflightExecComponent(int preflightInstance, String preflightExe,
                                                     HqnFile initialExeChooserDir) {
      CoreComponent c = new CoreComponent("PreflightServerLauncher", "Certified PDF Server", OPTIONAL_OFF,
                                          "preflightexec" + preflightInstance);
      c.addArgument(AbstractComponentsOptions.PREFLIGHTINSTANCE, String.valueOf(preflightInstance));
      c.setExe(AbstractComponentsOptions.PREFLIGHTEXE, preflightExe, initialExeChooserDir);
      return c;
   }

   static CoreComponent createJDFWebGUIComponent(Boolean startBrowser, Integer port, String base) {
      return createWebUIComponent(new CoreComponent("JDFWebGUI", "JDF Enabler Web UI", OPTIONAL_ON, "jdfweb"),
                                  startBrowser, port, base);
   }

   static CoreComponent createSWWebGUIComponent(Boolean startBrowser, Integer port, String base) {
      return createWebUIComponent(new CoreComponent("SWWebGUI", "Print Production Manager Web UI", OPTIONAL_OFF,
                                                    "swwebgui"),
                                  startBrowser, port, base);
   }

   private static CoreComponent createWebUIComponent(CoreComponent c, Boolean startBrowser, Integer port,
                                                     String base) {
      c._isWebUI = true;
      c._startBrowser = startBrowser;
      if (null != port) {
         c.addArgument(AbstractComponentsOptions.WEBPORT, port.toString());
      }
      if (null != base) {
         c.addArgument(AbstractComponentsOptions.WEBBASE, base);
      }
      return c;
   }

   private void addArgument(String option, String value) {
      _arguments.add("-" + option);
      _arguments.add(value);
   }

   private void setExe(String option, String exe, HqnFile chooserDir) {
      _exeOption = option;
      _exe = exe;
      _exeChooserDir = chooserDir;
   }

   String getName() {
      return _name;
   }

   int getRequirement() {
      return _requirement;
   }

   boolean isRequired() {
      return ALWAYS == _requirement || HIDDEN == _requirement || _selected;
   }

   boolean isOptional() {
      return OPTIONAL_ON == _requirement || OPTIONAL_OFF == _requirement;
   }

   void setSelected(boolean selected) {
      _selected = selected;
   }

   /**
    * Sets the arguments, after asking the user for those the options left open.
    * @return false if the user cancelled.
    * @throws OperationFailedException if the executable given is not a file.
    */
   boolean evaluateArguments() throws OperationFailedException {
      CommandsApp app = CommandsApp.getSingleton();
      List arguments = new ArrayList(_arguments);
      if (null != _exeOption) {
         String exe = _exe;
         if (null == exe) {
            HqnFile f = app.chooseFile("Path to " + _name + " executable", null, _exeChooserDir);
            if (null == f) {
               return false;
            }
            if (!f.isFile()) {
               throw new OperationFailedException("Not a file: " + f);
            }
            exe = f.getAbsolutePath();
         }
         arguments.add("-" + _exeOption);
         arguments.add(exe);
      }
      if (_isWebUI) {
         boolean startBrowser = (null == _startBrowser)
            ? app.ask("Start a Web browser on the " + _name + " when starting services?", true)
            : _startBrowser.booleanValue();
         arguments.add("-" + AbstractComponentsOptions.STARTBROWSER);
         arguments.add(String.valueOf(startBrowser));
      }
      setArguments((String[])arguments.toArray(StandardUtils.NO_STRINGS));
      return true;
   }
}
