/*
 * Detects the host operating system and CPU byte order once, in static initialisers that read the
 * os.name and os.arch system properties, and exposes the cached flags through static queries. The
 * Windows flavour checks instead read os.name afresh on every call.
 */
package com.solvatro;

public final class RuntimeOptions {
    private RuntimeOptions() {
    }
    
    private static final boolean isMacOS;
    private static final boolean isMacOSX;
    private static final boolean isLinux;
    private static final boolean isWindows;
    private static final boolean isUnix;
        static {
            String osName = System.getProperty("os.name");
            isMacOS = osName != null && osName.startsWith("Mac");
            isMacOSX = osName != null && osName.startsWith("Mac OS X");
            isLinux = osName != null && osName.startsWith("Linux");
            isWindows = osName != null && osName.startsWith("Windows");

            // Unix here means Linux alone; a Mac does not set this flag.
            isUnix = isLinux;
        }
    public static final boolean runningOnMacOS() {
        return isMacOS;
    }

    public static final boolean runningOnMacOSX() {
        return isMacOSX;
    }

    public static final boolean runningOnUnix() {
        return isUnix;
    }

    public static final boolean runningOnLinux() {
        return isLinux;
    }

    public static final boolean runningOnWindows() {
        return isWindows;
    }

    /**
     * Compares os.name exactly, so a flavour of "XP" is true only when os.name is "Windows XP".
     */
    public static boolean windowsFlavour (String flavour) {
        return System.getProperty("os.name").equals("Windows " + flavour);
    }

    public static boolean windowsHasServices () {
        return !windowsFlavour ("95") && !windowsFlavour ("98");
    }

    private static boolean isLittleEndian;
    static {
        String osArch = System.getProperty("os.arch");
        if (("x86".equalsIgnoreCase(osArch)) || 
            ("i386".equalsIgnoreCase(osArch))) {
            isLittleEndian = true;
        } else if (("PowerPC".equalsIgnoreCase(osArch)) ||
                   ("ppc".equalsIgnoreCase(osArch))) {
            isLittleEndian = false;
        } else {
            isLittleEndian = true;
        }
    }

    public static boolean isLittleEndian () {
        return isLittleEndian;
    }

    /**
     * Case sensitivity is assumed everywhere except Windows.
     */
    public static boolean caseSensitiveFileSystem () {
        return !isWindows;
    }
}
