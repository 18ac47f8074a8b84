/*
 * Opens a URL in the platform's browser. On macOS it calls FileManager.openURL through reflection
 * and returns null. On Windows it runs rundll32 with the FileProtocolHandler, and on Linux it runs
 * htmlview, returning the spawned Process. Other platforms raise UnsupportedOperationException.
 * Failures to launch are logged under LOG_SUBJECT instead of thrown, leaving null as the result.
 */
package com.solvatro.util;

import com.solvatro.HQNlogger;
import com.solvatro.RuntimeOptions;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Miscellaneous utilities for controlling any available local web browser.
 */
public final class BrowserControl
{
    public static final String LOG_SUBJECT = "Web Browser Control";

    private BrowserControl()
    {
        // Helper class
    }

    /**
     * Instruct the native platform to display a document using the system's preferred web browser.
     * 
     * @param url Valid URL expressing the HTML file location.
     */
    public static Process displayURL(String url) throws UnsupportedOperationException
    {
        // The macOS path never yields a Process; callers always get null there.
        if (RuntimeOptions.runningOnMacOSX())
            return displayURLMacOSX(url);

        String[] cmdArray;
        if (RuntimeOptions.runningOnWindows())
        {
            cmdArray = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
        }
        else if (RuntimeOptions.runningOnLinux())
        {
            cmdArray = new String[] { "htmlview", url };
        }
        else
        {
            throw new UnsupportedOperationException(
                "displayURL() not supported on this platform. URL=" + url);
        }

        Process process = null;
        try
        {
            // Starts the command without waiting for it to finish; the caller decides whether to
            // wait on the returned Process.
            process = Runtime.getRuntime().exec(cmdArray);
        }
        catch (IOException x)
        {
            HQNlogger.log(LOG_SUBJECT, 1, "Failed to spawn browser: " + x);
        }

        return process;
    }

    private static Process displayURLMacOSX(String url)
    {
        Throwable problem = null;
        try
        {
            // The Apple class is looked up by name at run time, so this code does not refer to it
            // directly.
            Class fileManagerClass = StandardUtils.loadClass("com.apple.eio.FileManager");
            // Fills the stringClass cache on first use and reuses it afterwards.
            Method openURLMethod = fileManagerClass.getMethod("openURL",
                                                              new Class[] { stringClass == null ?
                                                                  (stringClass = classForName("java.lang.String"))
                                                                  : stringClass});
            // A null target is passed because openURL is invoked as a static method.
            openURLMethod.invoke(null, new Object[] { url });
        }
        catch (ClassNotFoundException x)
        {
            problem = x;
        }
        catch (IllegalAccessException x)
        {
            problem = x;
        }
        catch (NoSuchMethodException x)
        {
            problem = x;
        }
        catch (InvocationTargetException x)
        {
            problem = StandardUtils.extractCheckedOrThrow(x);
        }
        if (null != problem)
            HQNlogger.log(LOG_SUBJECT, 1, "Failed to spawn browser: " + problem);
        return null;
    }

    /**
     * Lazily cached Class object for String, filled by the macOS path.
     */
    static Class stringClass;

    /**
     * Rethrows ClassNotFoundException as an unchecked NoClassDefFoundError, so the call can appear
     * inside an expression.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException x)
        {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
