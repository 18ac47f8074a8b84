/*
 * Provides the shared option handling for subcommands that configure SOAR core components. It
 * covers a required output directory, an optional start directory for executable choosers, and
 * reusable processor bases for paths, instance numbers, Classic UI flags, browser flags and
 * priorities. Subclasses call addProcessors through super to keep the two directory options, then
 * register their own processors built from these bases. Each processor writes its parsed value
 * into a field of the enclosing options object. PathProcessor checks a path with testPath and for
 * readability before passing its absolute form to setPath. processSingleComponent later writes one
 * component's arguments file into the directory given by the dir option.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.io.HqnFile;
import com.solvatro.util.AbstractOptions;
import com.solvatro.util.BadOptionException;
import com.solvatro.util.OperationFailedException;

import java.io.IOException;

public abstract class AbstractComponentsOptions extends ControlOptions {
   // processor names
   public static final String RIPINSTANCE = "ripInstance";

   public static final String RIPEXE = "ripExe";
   public static final String RIPSERVICE = "ripService";
   public static final String NOCLASSICUI = "noClassicUI";
   public static final String USECLASSICUI = "useClassicUI";
   public static final String RIPGUI = "ripGUI";
   public static final String RIPHEADLESS = "ripHeadless";
   public static final String RIPPRIORITY = "ripPriority";
   public static final String ROAMEXE = "roamExe";
   public static final String PREFLIGHTINSTANCE = "preflightInstance";
   public static final String PREFLIGHTEXE = "preflightExe";
   public static final String PDFINSTANCE = "pdfInstance";
   public static final String PDFEXE = "pdfExe";
   public static final String STARTBROWSER = "startBrowser";
   public static final String NOBROWSER = "noBrowser";
   public static final String WEBPORT = "webPort";
   public static final String WEBBASE = "webBase";

   public static final String PRIORITY_NORMAL = "normal";
   /**
    * Ordered from lowest to highest. DefaultPriorityProcessor accepts exactly these strings after
    * lowercasing its argument.
    */
   public static final String[] PRIORITIES = {
      "lowest", "lower", PRIORITY_NORMAL, "higher"
   };

   /**
    * Set only by DirectoryProcessor, so it stays null until the dir option has been processed.
    */
   private HqnFile _dir;
   protected final HqnFile getDir() {
      return _dir;
   }

   /**
    * Set only by InitialExeChooserDirProcessor; null when that option is not given.
    */
   private HqnFile _initialExeChooserDir;
   protected final HqnFile getInitialExeChooserDir() {
      return _initialExeChooserDir;
   }

   /**
    * Abstract subcommand base class.
    */
   protected AbstractComponentsOptions() {
   }

   /**
    * Overriders must call this first so the dir and initialExeChooserDir options stay registered
    * alongside their own.
    */
   protected void addProcessors(AbstractOptions.ProcessorMap processors) {
      super.addProcessors(processors);
      processors.setUnprefixed("dir", new DirectoryProcessor());
      processors.setUnprefixed("initialExeChooserDir", new InitialExeChooserDirProcessor());
   }

   /**
    * Selects the component before evaluating its arguments. A false result from evaluateArguments
    * aborts with OperationFailedException, and nothing is written. The file goes to getDir() and
    * the report prints its absolute path, so the dir option must have been set first.
    */
   protected final void processSingleComponent(CoreComponent coreComponent)
   throws OperationFailedException, IOException {
      coreComponent.setSelected(true);
      if (coreComponent.evaluateArguments()) {
         coreComponent.writeArgumentsFile(getDir());
      }
      else {
         throw new OperationFailedException("Cancelled by user");
      }
      reportFinal(coreComponent.getName()
                  + " configuration file has been written\n"
                  + "to: " + getDir().getAbsolutePath());
   }

// ---------------------------------------------------------------------------
// Processor classes
// ---------------------------------------------------------------------------

   protected class DirectoryProcessor extends DirProcessor {
      DirectoryProcessor() {
         // Registered as REQUIRED, unlike the other path processors, whose no-argument
         // constructors use OPTIONAL.
         super(AbstractOptions.REQUIRED);
      }
      public void setPath(String path) {
         // Receives the absolute path that PathProcessor.set has already checked as a readable
         // directory.
         _dir = new HqnFile(path);
      }
      public String helpExplain() {
         return "Directory containing the component configuration file(s)";
      }
   }

   class InitialExeChooserDirProcessor extends DirProcessor {
      InitialExeChooserDirProcessor() {
         super();
      }
      protected void setPath(String path) {
         _initialExeChooserDir = new HqnFile(path);
      }
      public String helpExplain() {
         return "Initial path for executable file chooser dialogs";
      }
      public String helpRequired() {
         return "OS-specific default";
      }
   }

   protected abstract class AbstractStartBrowserProcessor extends AbstractOptions.FlagProcessor {
      protected AbstractStartBrowserProcessor(boolean polarity) {
         // The polarity passed in decides both the flag value and the help text, so one subclass
         // can serve as both the start option and the no-start option.
         super(AbstractOptions.OPTIONAL, polarity);
      }
      public String helpRequired() {
         return "Dialog if unspecified";
      }
      public String helpExplain() {
         return _polarity
              ? "Start Web browser when starting services"
              : "Do not start Web browser when starting services";
      }
   }

   protected abstract class DefaultInstanceProcessor extends AbstractOptions.IntProcessor {
      DefaultInstanceProcessor() {
         // DEFAULTED requirement; each concrete subclass provides its own getDefault value.
         super(AbstractOptions.DEFAULTED);
      }
      protected abstract void setInstance(int instance);
      public final void set(Integer instance)
      throws BadOptionException {
         // Zero is accepted and only values below zero are rejected. An instance of -1 raises
         // BadOptionException, and setInstance is not called.
         if (0 > instance.intValue()) {
            throw new BadOptionException("negative instance number");
         }
         setInstance(instance.intValue());
      }
   }

   protected abstract class DefaultClassicUIProcessor extends AbstractOptions.FlagProcessor {
      protected DefaultClassicUIProcessor(boolean polarity,
                                          final AbstractOptions.Settable settable,
                                          final boolean isDeprecated) {
         // The Settable comes from the caller so several processors can share one;
         // ComponentsOptions gives all four of its Classic UI variants the same instance.
         super(AbstractOptions.DEFAULTED, polarity, settable);
         _isDeprecated = isDeprecated;
      }
      /**
       * Classic UI is off unless an option turning it on is given.
       */
      protected boolean getDefault() {
         return false;
      }
      private final boolean _isDeprecated;
      public boolean isDeprecated() {
         return _isDeprecated;
      }
      public String helpExplain() {
         return _polarity ? "Show Classic UI of RIP" : "Hide Classic UI of RIP";
      }
   }

   protected abstract class PathProcessor extends AbstractOptions.StringProcessor {
      PathProcessor() {
         super(AbstractComponentsOptions.this, AbstractOptions.OPTIONAL);
      }
      PathProcessor(AbstractOptions.OptionRequirement requirement) {
         super(AbstractComponentsOptions.this, requirement);
      }
      /**
       * Checks run in a fixed order: first the subclass test (file or directory), then
       * readability. Only a path that passes both reaches setPath, in the form returned by
       * getAbsolutePath.
       */
      public final void set(String path)
      throws BadOptionException {
         HqnFile f = new HqnFile(path);
         testPath(f);
         if (!f.canRead()) {
            throw new BadOptionException("Cannot read: " + f);
         }
         setPath(f.getAbsolutePath());
      }
      abstract protected void testPath(HqnFile f) throws BadOptionException;
      abstract protected void setPath(String path);
      public String helpArgs() {
         return "Path to executable";
      }
      public String helpRequired() {
         return "Dialog if unspecified";
      }
   }

   protected abstract class FileProcessor extends PathProcessor {
      FileProcessor() {
         super();
      }
      FileProcessor(AbstractOptions.OptionRequirement requirement) {
         super(requirement);
      }
      protected void testPath(HqnFile f)
      throws BadOptionException {
         if (!f.isFile()) {
            throw new BadOptionException("Not a file: " + f);
         }
      }
   }

   protected abstract class DirProcessor extends PathProcessor {
      DirProcessor() {
         super();
      }
      DirProcessor(AbstractOptions.OptionRequirement requirement) {
         super(requirement);
      }
      protected void testPath(HqnFile f)
      throws BadOptionException {
         if (!f.isDirectory()) {
            throw new BadOptionException("Not a directory: " + f);
         }
      }
   }

   protected abstract class DefaultPriorityProcessor
   extends AbstractOptions.SingleValueProcessor<Object> {
      public DefaultPriorityProcessor() {
         super(AbstractOptions.DEFAULTED);
      }
      /**
       * The value used when the priority option is absent.
       */
      protected Object getDefault() {
         return PRIORITY_NORMAL;
      }
      protected abstract void setPriority(String priority);
      protected void set(Object o) {
         setPriority((String)o);
      }
      /**
       * argx indexes the option name, and the value is expected at argx+1. Example: with args
       * {"-ripPriority", "Higher"}, argc 2 and argx 0, argx becomes 1; "higher" matches
       * PRIORITIES[3], set and noteSet run, and 2 is returned. With argc 1, argx becomes 1, equal
       * to argc, so "missing priority" is thrown with args[0].
       */
      public int process(String[] args, int argc, int argx)
      throws BadOptionException {
         if (argc <= ++argx) {
            throw new BadOptionException(args[argx - 1], "missing priority");
         }
         String arg = args[argx].toLowerCase();
         for (int i = 0; i < PRIORITIES.length; i++) {
            if (PRIORITIES[i].equals(arg)) {
               set(arg);
               noteSet();
               // Counts the option name plus its one value.
               return 2;
            }
         }
         // Reached when no entry matches, e.g. "high" or "highest". Case is ignored only because
         // the argument is lowercased and PRIORITIES is already lowercase.
         throw new BadOptionException(args[argx - 1], "Bad priority", arg);
      }
      public String helpArgs() {
         return "lower/est|normal|higher";
      }
   }

}
