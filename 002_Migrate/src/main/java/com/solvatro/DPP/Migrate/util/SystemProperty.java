/*
 * Maps the JVM's os.name and os.arch properties to small integer codes and exposes them through
 * static getters, along with the file separator and starting working directory. The separator and
 * directory are read once when the class loads. The OS and architecture codes stay at their
 * UNDEFINED values until init is called. getOS and getArch return whatever init last stored.
 */
package com.solvatro.DPP.Migrate.util;

/**
 * SystemProperty provides operating system and architecture information
 * regarding the system the current process is running on.
 */
public final class SystemProperty
{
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
    public static final int ARCH_AMD64 = 2;

    private static final String FILESEPARATOR =
				System.getProperty("file.separator");
    private static final String INITIALUSERDIR = System.getProperty("user.dir");
    /**
     * The value -1 marks an unrecognized or not yet detected system. The architecture code is set
     * only for Windows, so it stays ARCH_UNDEFINED on every other OS.
     */
    private static int propOS = OS_UNDEFINED;
    private static int propArch = ARCH_UNDEFINED;
    private static boolean inited = false;

    private SystemProperty() {
    }

    /**
    * init
    *
    * initializes the operating system and architecture of the current
    * process.
    *
    */
    public static void init()
    {
        String OS = System.getProperty("os.name");
        // Example: an os.name starting with "Windows" and os.arch "amd64" give OS_WINDOWS and
        // ARCH_AMD64, and "SunOS" gives OS_SOLARIS. An unrecognized name leaves both codes as they
        // were.
        if (OS.startsWith("Windows")) {
            propOS = OS_WINDOWS;
            String arch = System.getProperty("os.arch");
            if (arch.equals("x86")) {
                propArch = ARCH_X86;
            } else if (arch.equals("alpha")) {
                propArch = ARCH_ALPHA;
            } else if (arch.equals("amd64")) {
                propArch = ARCH_AMD64;
            }
        } else if (OS.equals("Mac OS")) {
            propOS = OS_MACOS;
        } else if (OS.equals("Mac OS X")) {
            propOS = OS_MACOSX;
        } else if (OS.startsWith("Solaris") || OS.startsWith("SunOS")) {
            propOS = OS_SOLARIS;
        } else if (OS.startsWith("Irix")) {
            propOS = OS_IRIX;
        } else if (OS.startsWith("Linux")) {
            propOS = OS_LINUX;
        }

        inited = true;
    }

    /**
    * getOS 
    *
    * @return the operating system of the current process.
    */
    public static int getOS() { return propOS; }

    /**
    * getArch 
    *
    * @return the architecture of the current process.
    */
    public static int getArch() { return propArch; }

    /**
    * getFileSeparator 
    *
    * @return the File Separator of the current process.
    */
    public static String getFileSeparator() { return FILESEPARATOR; }

    /**
    * getInitialUserDir 
    *
    * @return the initial user directory of the current process.
    */
    public static String getInitialUserDir() { return INITIALUSERDIR; }
}
