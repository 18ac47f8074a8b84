/*
 * Parses a plain-text command file of key=value lines that configures an unattended migration. The
 * constructor checks that the file exists, then hands a reader to readCommandFile, which fills
 * this instance's source and destination paths and the static flags read through the static
 * accessors. Because the flags and the log path are static, every instance shares them, and they
 * keep values from any earlier parse.
 */
package com.solvatro.DPP.Migrate.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CommandFile {
	private String sourceRip = "";
	private String destinationRip = "";
	private static boolean allowErrors = false;
	private static boolean writeToLogFile = false;
	private static String logFilePath = "";
	private static boolean writeToStdout = true;

	public CommandFile(String fileName) throws FileNotFoundException, IOException {
		if (!new File(fileName).exists())
			  throw new FileNotFoundException("Command file " + fileName + " doesn't exist");
		// An IOException here means readCommandFile returned false, either after a read error or
		// because sourcepath or destinationpath was missing or empty.
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		try {
			if (!readCommandFile(reader) )
				  throw new IOException("Command file" + fileName + " is invalid");
		} finally {
			reader.close();
		}
	}
	
	private boolean readCommandFile(BufferedReader r) {
		try {
			String l, key, value; int pos;
		  
			while ((l = r.readLine()) != null) {
			  if ((pos = l.indexOf("=")) != -1) {
			      // Only the first '=' splits the line and only the key is lowercased, so
			      // "SourcePath=a=b" gives key sourcepath and value "a=b". Whitespace is kept, and
			      // lines with no '=' or an unknown key are ignored.
			      key = l.substring(0,pos).toLowerCase();
				  value = l.substring(pos+1);
				  
				  // A repeated key overwrites the earlier value, so the last one wins; yes/no keys
				  // are true when the value starts with y or Y.
				  if (key.equals("sourcepath"))
				  	  sourceRip  = value;
				  else if (key.equals("destinationpath"))
					  destinationRip = value;
				  else if (key.equals("continueonerror"))
					  allowErrors = (value.toLowerCase().startsWith("y")) ? true : false;
				  else if (key.equals("writetologfile"))
				  	writeToLogFile = (value.toLowerCase().startsWith("y")) ? true : false;
				  else if (key.equals("logfilepath"))
				  	logFilePath = value;
				  else if (key.equals("writetostdout"))
				  	writeToStdout = (value.toLowerCase().startsWith("y")) ? true : false;
		      }
			}
						   
			if (sourceRip.equals("") || destinationRip.equals(""))
				return false;

			// Logging was requested without a path, so Upgrade.log is used.
			if (writeToLogFile && logFilePath.equals(""))
				logFilePath = "Upgrade.log"; 
							
		} catch(java.io.IOException e) {
			  System.out.println("IOException thrown while trying to read command file\n");
			  System.out.println(e + "\n");
			  return false;
		}
		  
		return true;
	}
  
  	public String getSourceRip() {
  		return sourceRip;
  	}
	  
  	public String getDestinationRip() {
  		return destinationRip;
  	}
  
  	public static boolean continueOnError() {
  		return allowErrors;
  	}
  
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
