/*
 * Appends session logs to a file named migrate.log in a given directory. The constructor opens or
 * creates the file, moves to its end so earlier sessions are kept, and writes a session header.
 * After that, log appends messages with each newline written as CR LF, and close releases the
 * file. If opening fails, logFile stays null and every later log and close call does nothing, so
 * the migration goes on without a log.
 */
package com.solvatro.DPP.Migrate.gui;

import com.solvatro.DPP.Migrate.util.SystemProperty;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
   MigrateLog is used to write a session log (a session header followed by a number of
   log messages) to a logfile.

*/

public class MigrateLog {
    private static final String MIGRATELOGFILENAME = "migrate.log";

    private String           logDir = null;
    private RandomAccessFile logFile = null;
    
    public MigrateLog(String createDir, String sessionName) {
        String logFileName = createDir + (SystemProperty.getFileSeparator()) + MIGRATELOGFILENAME;
        try {
	    logFile = new RandomAccessFile(logFileName, "rw");
            // Skipping the whole current length positions writes after existing content instead of
            // overwriting it.
            logFile.skipBytes((int) logFile.length());
	    // Set only once the file has opened, so getLogDirectory returns null whenever logging is
	    // unavailable.
	    logDir  = createDir;
            log("\n\n** New migrate session (" + sessionName + ") **\n\n");
        } catch (Exception e) {
            UpgradeGUI.displayWarning("Cannot open log file " + logFileName + ". Migration continue without loggin");
        }
    }
    
    public void close() {
        if (logFile != null) { 
            try { 
                logFile.close();
                // Clearing the fields makes later log calls no-ops and a second close harmless.
                logFile = null;
                logDir = null;
            } catch (IOException e) { }
        }
    }
    
    public void log(String logMessage) {
        if (logFile != null) {
            try {
                // RandomAccessFile.writeBytes keeps only the low eight bits of each char.
                logFile.writeBytes(formatMessageForFile(logMessage));
            } catch (IOException e) {
                UpgradeGUI.displayWarning("Cannot write to log file.");
            }
        }
    }

    /**
       Get the name of the logfile.
    */

    public static String getLogFileName() {
	// Returns only the bare file name, not the directory that the log lives in.
	return MIGRATELOGFILENAME;
    }

    /**
       Get the name of the log file directory.
    */

    public String getLogDirectory() {
	return logDir;
    }

    /**
       Format a string so that all newline characters are translated to cr/lf.

       Parameters:
       replaceString is the string that newlines should be replaced in.

       Returns:
       Formatted string.
     */

    private String formatMessageForFile(String replaceString) {
	String newStr = new String("");

	// Each newline gets a carriage return inserted before it, so "a\nb" becomes "a\r\nb"; an
	// existing "\r\n" becomes "\r\r\n".
	for (int i = 0; i < replaceString.length(); i++) {
	    if (replaceString.charAt(i) == '\n')
		newStr += '\r';
	    newStr += replaceString.charAt(i);
	}
	return newStr;
    }
}
