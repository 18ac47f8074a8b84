/*
 * Appends session text to a file named migrate.log inside a given directory. The constructor opens
 * or creates the file, moves to its end so that earlier sessions are kept, and writes a session
 * banner. Each later log call converts line endings and writes at the current position. If opening
 * fails, the file field stays null, so log and close then do nothing. Failures are reported
 * through UpgradeGUI.displayWarning rather than thrown to the caller.
 */
package com.solvatro.DPP.Migrate.gui;

import com.solvatro.DPP.Migrate.util.SystemProperty;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 *  A class for writing log entries to the migrate log file.
 */
public class MigrateLog {

    /**
     *  The name of the log file.
     */
    private final static String MIGRATELOGFILENAME = "migrate.log";

    /*
     *  String that holds the dir where the log file is situated.
     */
    private String logDir = null;

    /**
     *  The file object that is used to open/close the logfile.
     */
    private RandomAccessFile logFile = null;

    /**
     *  Constructs the file object and opens the file. If it cannot be created or opened
     *  a warning is issued.
     *
     *  @param logDir The directory where the log file is placed.
     *  @param header The string that will be put at the start of the log session.
     */
    public MigrateLog(String logDir, String header) {
        String filepath = logDir + SystemProperty.getFileSeparator() + MIGRATELOGFILENAME;

        // Construct the file object
        try {
            // Mode "rw" creates the file when it is missing. Skipping by the current length moves
            // the file pointer to the end, so writes append instead of overwriting from offset
            // zero.
            logFile = new RandomAccessFile(filepath, "rw");
            // Go to the end of the file
            logFile.skipBytes((int)logFile.length());
            // Set the dir in this object
            this.logDir = logDir;
            // logDir is set only after the open succeeds, so getLogDirectory returns null when
            // logging is unavailable.
            log("\n\n** New migrate session (" + header + ") **\n\n");
        } catch (Exception ex)  {
            UpgradeGUI.displayWarning("Cannot open log file " + filepath + ". Migration continue without loggin");
        }
    }

    /**
     *  Closes the log file (the file object opened in the constructor).
     */
    public void close() {
        if (logFile != null) {
            try {
                logFile.close();
                // Clearing the field makes later log and close calls do nothing.
                logFile = null;
                logDir = null;
            } catch (IOException ex) {
            }
        }
    }

    /**
     *  Function that writes a message to the log file.
     *  
     *  @param message The message that will go to the file.
     */
    public void log(String message) {
        if (logFile != null) {
            try {
                // writeBytes writes one byte per character, taking the low eight bits of each.
                logFile.writeBytes(formatMessageForFile(message));
            } catch (IOException ex) {
                UpgradeGUI.displayWarning("Cannot write to log file.");
            }
        }
    }

    /**
     *  Function for retrieving the name of the logfile. Note that this consists
     *  only of the name, not the path!
     *  
     *  @return String who holds the name of the logfile.
     */
    public static String getLogFileName() {
        return MIGRATELOGFILENAME;
    }

    /**
     *  Function that retrieves the path set in the constructor for this object.
     *  
     *  @return String holding the path where the logfile is created.
     */
    public String getLogDirectory() {
        return logDir;
    }

    /**
     *  Function that replaces all \n by \r\n.
     *
     *  @param msg The message that holds \n's
     *  @return Message with \r\n replacements
     */
    private String formatMessageForFile(String msg) {
        String logDirfoFile = new String("");

        // A carriage return is inserted before each newline, so "a\nb" becomes "a\r\nb"; every
        // other character is copied unchanged.
        for (int pos = 0; pos < msg.length(); pos++) {
            if (msg.charAt(pos) == '\n')
                logDirfoFile = logDirfoFile + "\r";
            logDirfoFile = logDirfoFile + msg.charAt(pos);
        }
        return logDirfoFile;
    }
}
