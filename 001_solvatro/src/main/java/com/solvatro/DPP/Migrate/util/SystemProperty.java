/*
 * Holds platform facts taken from JVM system properties. The file separator and starting working
 * directory are read once when the class loads, while the OS and architecture codes stay undefined
 * until init classifies "os.name" and "os.arch". PluginUtil switches on these codes to choose a
 * plugin extension, so init must run first.
 */
package com.solvatro.DPP.Migrate.util;

/**
 * Util class to store system properties
 */
public final class SystemProperty {

    public static final int OS_UNDEFINED = -1;
    public static final int OS_WINDOWS = 0;
    public static final int OS_MACOS = 1;
    public static final int OS_MACOSX = 2;
    public static final int OS_SOLARIS = 3;
    public static final int OS_IRIX = 4;
    public static final int OS_LINUX = 5;

    public static final int ARCH_UNDEFINED = -1;
    public static final int ARCH_X86 = 0;
    public static final int ARCH_ALPHA = 1;


    private static final String FILESEPARATOR = System.getProperty("file.separator");
    /**
     * Read at class load, so later changes to the "user.dir" property are not seen here.
     */
    private static final String INITIALUSERDIR = System.getProperty("user.dir");

    private static int propOS = OS_UNDEFINED;
    /**
     * Only set on Windows; on every other OS it stays ARCH_UNDEFINED.
     */
    private static int propArch = ARCH_UNDEFINED;

    private static boolean inited = false;

    private SystemProperty() {
    }

    public static void init() {

        String osName = System.getProperty("os.name");

        // An OS name matching no branch leaves propOS as it was, OS_UNDEFINED on a first call; a
        // Windows "os.arch" other than "x86" or "alpha" likewise leaves the architecture unset.
        if (osName.startsWith("Windows")) {
            propOS = OS_WINDOWS;
            String osArch = System.getProperty("os.arch");
            if (osArch.equals("x86")) {
                propArch = ARCH_X86;
            }
            else if (osArch.equals("alpha")) {
                propArch = ARCH_ALPHA;
            }
        }
        else if (osName.equals("Mac OS")) {
            propOS = OS_MACOS;
        }
        else if (osName.equals("Mac OS X")) {
            propOS = OS_MACOSX;
        }
        else if (osName.startsWith("Solaris") || osName.startsWith("SunOS")) {
            propOS = OS_SOLARIS;
        }
        else if (osName.startsWith("Irix")) {
            propOS = OS_IRIX;
        }
        else if (osName.startsWith("Linux")) {
            propOS = OS_LINUX;
        }

        inited = true;
    }

    public static int getOS() {
        return propOS;
    }

    public static int getArch() {
        return propArch;
    }

    public static String getFileSeparator() {
        return FILESEPARATOR;
    }

    public static String getInitialUserDir() {
        return INITIALUSERDIR;
    }
}
