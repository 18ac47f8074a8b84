/*
 * Reads a plain-text settings file of keyword=value lines that names the source and destination
 * RIP folders and sets logging and error-handling switches. The constructor checks that the file
 * exists, then parses it once. The two paths are kept per object, while the four switches are
 * static, so they hold for the whole process and are read through static getters without an
 * instance. Switches are assigned as lines are read, so a file later rejected for a missing path
 * still leaves any switches it set.
 */
package com.solvatro.DPP.Migrate.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/** CommandFile is an reader for reading command setup/information files.
     The keywords and arguments in the command file are (keywords are case insensitive):
     
     <pre>
     continueOnError=YES | NO
          Default: NO
          Description: Specifes whether migrate should continue whenever an error occurs, or stop with a message and exit

     sourcePath=&lt;source RIP software folder&gt;
         Example: C:\Sw\345r\Up_to_date
         Description: Specifies the location of the RIP software folder to be upgraded.     

     destinationPath=&lt;new RIP software folder&gt;
         Example: C:\Sw\420m\Up_to_date
         Description: Specifies the location of the new version of the RIP software.
    
     logFilePath=&lt;path to log file&gt;
         Default: Upgrade.log
         Description: the path and name of the log file that will be written.

     writeToLogFile=YES | NO
         Default: no
         Description: specifies whether a log file should be written.
     
     writeToStdout=YES | NO.
         Default: YES
         Description: Specifies whether the normal stdout output channel receives messages from Migate.  
     </pre>
*/

public class CommandFile {
    /**
     * Empty means not given; readCommandFile rejects the file if either path is still empty after
     * parsing.
     */
    private String sourceRip = "";
    private String destinationRip = "";

    /**
     * Static defaults stay in force until a command file is parsed, so callers that never build a
     * CommandFile see these values.
     */
    private static boolean allowErrors = false;
    private static boolean writeToLogFile = false;
    private static String  logFilePath = "";
    private static boolean writeToStdout = true;

    /**    CommandFile constructor
	
	Parameters:
	    commandFileName - the path and name of the command file.
	    
	Throws:
	    FileNotFoundException if the command file cannot be located.
	    IOException if the command file cannot be opened or is invalid.

	Description:
	     A crude attempt is made to locate and read a command file.  If the command file
	     cannot be located an exception is invoked.  If things go well, then the command file
	     settings may be read and retrieved
	*/

    public CommandFile(String commandFileName) throws FileNotFoundException, IOException {
	
	// Existence is checked before opening, so a missing file raises FileNotFoundException, which
	// the caller uses to choose interactive mode rather than report an error.
	File commandFile = new File(commandFileName);
	if (!commandFile.exists()) 
	    throw(new FileNotFoundException("Command file " + commandFileName + " doesn't exist"));
	else {
	    BufferedReader reader = new BufferedReader(new FileReader(commandFileName));
	    try {
		if (!readCommandFile(reader))
		    throw(new IOException("Command file" + commandFileName + " is invalid"));
	    } finally {
		reader.close();
	    }
	}
    }

    /**     readCommandFile
	
	This method actually does the work of reading the command file.
	
	Returns:
	    A boolean which is true if the command file was read ok, false otherwise.
    */
	 
    private boolean readCommandFile(BufferedReader commandFile) {
	String currLine;
	int loc;

	try {
	    // Lines without an equals sign are skipped, as are unknown keywords. A repeated keyword
	    // overwrites the earlier value.
	    while (((currLine = commandFile.readLine()) != null)) { // To end of file						
		if ((loc = currLine.indexOf("=")) != -1) {
		    // The split is at the first equals sign, so a value may contain more of them. For
		    // example, "SourcePath=C:\Sw\345r" gives keyword "sourcepath" and value "C:\Sw\345r".
		    // Neither side is trimmed, so surrounding spaces stay part of the keyword or value.
		    String keyword = currLine.substring(0, loc).toLowerCase();
		    String value = currLine.substring(loc+1);
		    if (keyword.equals("sourcepath")) 
			sourceRip = value;
		    else if (keyword.equals("destinationpath"))
			destinationRip = value;
		    else if (keyword.equals("continueonerror"))
			allowErrors = (value.toLowerCase().startsWith("y"));
		    else if (keyword.equals("writetologfile")) 
			writeToLogFile = (value.toLowerCase().startsWith("y"));
		    else if (keyword.equals("logfilepath"))
			logFilePath = value;
		    else if (keyword.equals("writetostdout"))
			writeToStdout = value.toLowerCase().startsWith("y");
		}
	    }
	    // Checked only after every line is read, so the keywords may appear in any order.
	    if (sourceRip.equals("") || destinationRip.equals("")) // Verify we have some RIP software folders.
		return false;
	    // The default name is applied only when logging is on and no path was given; with logging
	    // off, an empty path stays empty.
	    if (writeToLogFile && logFilePath.equals(""))
		logFilePath = "Upgrade.log";
	}
	catch (IOException e) {
	    // A read failure is printed to stdout and returns false, which the constructor turns into
	    // an IOException.
	    System.out.println("IOException thrown while trying to read command file\n");
	    System.out.println(e + "\n");
	    return(false);
	}
	return true;
    }

    /**    getSourceRip
	
	Returns:
	    The name of the Source RIP top level folder.
    */

    public String getSourceRip() {
	return sourceRip;
    }
	
    /**     getDestinationRip
	
	Returns:
	    The name of the Destination RIP top level folder.
    */

    public String getDestinationRip() {
	return destinationRip;
    }

    /**    continueOnError
	
	Returns:
	    The value of the continueOnError flag.
      */

    public static boolean continueOnError() {
	return allowErrors;
    }

    /**
     * Returns the static writeToLogFile switch as set by the last parsed command file.
     */
    public static boolean writeLog() {
	return writeToLogFile;
    }

    public static String getLogFilePath() {
	return logFilePath;
    }

    public static boolean writeOutputChannel() {
	return writeToStdout;
    }
}
