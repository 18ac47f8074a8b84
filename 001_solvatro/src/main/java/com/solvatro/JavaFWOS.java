/*
 * Boots the native file layer before code that needs it, such as a migration copying folders.
 * With the plain Java file operations there is nothing to start: it only checks that HqnFile can
 * find them.
 */
package com.solvatro;

/**
 * Start-up of the file operations behind HqnFile.
 */
public final class JavaFWOS
{
    private JavaFWOS()
    {
    }

    /**
     * Makes sure the file operations are there.
     *
     * @throws UnsupportedOperationException if they cannot be found.
     */
    public static void ensureBooted()
    {
        try {
            Class.forName("com.solvatro.io.FWOSFileOperationsImpl");
        } catch (ClassNotFoundException e) {
            throw new UnsupportedOperationException("FWOS operations not available");
        }
    }
}
