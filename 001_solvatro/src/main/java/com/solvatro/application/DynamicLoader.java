/*
 * Builds the list of parts to run, either from the single class named by the classToRun argument
 * or from the coreconfig file parsed by PartDetails. It then instantiates each part by reflection
 * and passes them to a DynamicLoader, whose defaultMain runs them. A class without a public
 * no-argument constructor is obtained from its static getSingleton() instead. Loading or
 * reflection failures are logged and rethrown as Errors. A static failure message, settable from
 * any thread, is shown from main's finally block, so the user sees it even when startup throws.
 */
package com.solvatro.application;

import com.solvatro.HQNSubjects;
import com.solvatro.HQNdebug;
import com.solvatro.HQNlogger;
import com.solvatro.util.StandardUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/** class DynamicLoader: main program that loads and instantiates the parts
 * specified by a configuration file, or a single part named by a property,
 * and runs them.
 */

public class DynamicLoader extends Application {
    /**
     * Volatile so a message set on another thread is seen when main's finally block reads it; null
     * means no dialog is shown.
     */
    private static volatile String failureDialogMessage;

  /** setFailureDialogMessage: assign a message to be shown to the user
   * when main finishes.
   */
  public static void setFailureDialogMessage(String message) {
    failureDialogMessage = message;
  }

  /** protected constructor taking the parts to run and the command line arguments.
   */
  protected DynamicLoader(Collection parts, String[] args) { super(parts, args); }

  /**
   * Tries the public no-arg constructor first and falls back to getPartSingleton only on
   * NoSuchMethodException. A missing class is logged and wrapped in an Error. If the constructor
   * throws, its cause goes through StandardUtils.extractCheckedOrThrow.
   */
  private static Part instantiatePart(String className)
  {
    try {
      Class c = StandardUtils.loadClass(className);
      Constructor constructor = c.getConstructor(StandardUtils.NO_CLASSES);
      // The cast to Part can throw ClassCastException, which main catches to report a class that
      // does not implement Part.
      return (Part) constructor.newInstance(null);
    } catch (ClassNotFoundException ex) {
      HQNlogger.log("Application Manager", 1, ex.getMessage());
      throw new Error(ex);
    } catch (NoSuchMethodException nonSingleton) {
      //no public no-arg constructor: the part must be a singleton
      return getPartSingleton(className);
    } catch (IllegalAccessException ex) {
      throw HQNlogger.logFailError("Application Manager",
        1,
        "Couldn't access constructor in class " + className,
        ex, null);
    } catch (InstantiationException ex) {
      throw HQNlogger.logFailError("Application Manager",
        1,
        "Couldn't instantiate class " + className,
        ex, null);
    } catch (InvocationTargetException ex) {
      throw HQNlogger.logFailError("Application Manager",
        1,
        StandardUtils.extractCheckedOrThrow(ex));
    }
  }

  /** getPartSingleton: call the static method getSingleton() in the given class
   * and return the result as a Part.
   */
  public static final Part getPartSingleton(String className)
  {
    return (Part) callClassMethod(className, "getSingleton");
  }

  /**
   * Loads the class and invokes its public method methodName with no arguments and a null
   * receiver, so the method is expected to be static; failures are logged and rethrown as in
   * instantiatePart.
   */
  private static Object callClassMethod(String className, String methodName)
  {
    try {
      Class c = StandardUtils.loadClass(className);
      Method m = c.getMethod(methodName, (Class[]) null);
      return m.invoke(null, (Object[]) null);
    } catch (ClassNotFoundException ex) {
      HQNlogger.log("Application Manager", 1, ex.getMessage());
      throw new Error(ex);
    } catch (NoSuchMethodException ex) {
      throw HQNlogger.logFailError("Application Manager",
        1,
        "No method " + methodName + " in class " + className,
        ex, null);
    } catch (IllegalAccessException ex) {
      throw HQNlogger.logFailError("Application Manager",
        1,
        "Couldn't access method " + methodName + " in class " + className,
        ex, null);
    } catch (InvocationTargetException ex) {
      throw HQNlogger.logFailError("Application Manager",
        1,
        StandardUtils.extractCheckedOrThrow(ex));
    }
  }

  public static final String CONFIG_FILE = "coreconfig";

  /** readConfigFile: read the configuration file that lists the parts
   * launched by DynamicLoader.main.
   * @return PartDetails[] array of PartDetails objects read from the file.
   */
  public static final PartDetails[] readConfigFile() {
    try {
      // An IOException while reading this file, or any arguments file it names, ends startup
      // through logFailError.
      return PartDetails.readConfigFile(Application.getConfigFile(CONFIG_FILE));
    } catch (IOException ex) {
      throw HQNlogger.logFailError("Application Manager", 1,
        "Part Config load failed",
        ex, null);
    }
  }

  /** noFail: string looked for on command line to specify an argument that replaces calls to
   * HQNdebug.fail() with the throwing of an Error.
   */
  public static final String NOFAIL_ARG = "noFail";
  /**
   * Looked up once, on the first run that has the noFail argument, and then reused.
   */
  static Class errorClass;
  
  /** main: entry point that instantiates and runs the parts.
   * If this program is invoked with a property
   * "com.solvatro.application.classToRun", then that names the single
   * part class to run; otherwise the parts listed in the configuration file
   * are read and run.<p>
   * The failureDialogMessage is shown before this method returns, if it
   * has been set.
   */
  public static void main(String[] parms) {
    try {
      // A null result means no single class was requested, so the config file decides the parts.
      String runClassName = getArg(parms, "com.solvatro.application.classToRun");
      PartDetails[] allParts;
      if(runClassName == null) {
        allParts = readConfigFile();
      } else {
        // A part named this way gets no arguments, because the one-argument PartDetails
        // constructor supplies an empty array.
        allParts = new PartDetails[] { new PartDetails(runClassName) };
      }
      int numParts = allParts.length;
      //Instantiate the classes given in the arguments...
      List instances = new LinkedList();
      for(int i = 0; i < numParts; ++i) {
        try {
          Part instance = instantiatePart(allParts[i].getClassName());
          instances.add(instance);
          //Set our instances' argument sets:
          instance.setArguments(allParts[i].getArguments());
        }
        catch (ClassCastException e) {
          throw HQNlogger.logFailError("Application Manager", 1,
            "Class " + allParts[i].getClassName() +
            " does not implement Part", e, null);
        }
      }
      DynamicLoader loader = new DynamicLoader(instances, parms);
      // With noFail present, java.lang.Error becomes HQNdebug's assertion class, so fail() throws
      // an Error instead of hanging, as NOFAIL_ARG describes.
      if (loader.getBooleanArg(NOFAIL_ARG, false))
      {
        if (null == errorClass)
        {
          errorClass = classForName("java.lang.Error");
        }
        HQNdebug.setAssertion(errorClass);
        HQNdebug.trace(HQNSubjects.APPLICATION,
        	"disabled hang on HQNdebug.fail()");
      }
      loader.defaultMain();
    } finally {
      // Read into a local once, so the null check and the dialog use the same value even if
      // another thread changes it.
      String message = failureDialogMessage;
      if (null != message)
      {
        showMessageBoxIfPossible(message);
      }
    }
  }

  /**
   * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so main
   * needs no catch for it.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
