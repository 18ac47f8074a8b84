/*
 * Holds a part's class name, its argument strings and the leaf name of the file those arguments
 * come from, and converts arrays of these to and from config text. A config file has one line per
 * part: a class name alone, or a class name, whitespace and an arguments file name. An arguments
 * file holds one argument per line. writeConfigFiles writes the config file and an arguments file
 * for each part with arguments; readConfigFile parses them back, resolving argument file names
 * through Application.getConfigFile.
 */
package com.solvatro.application;

import com.solvatro.io.HqnFile;
import com.solvatro.io.StreamUtils;
import com.solvatro.util.CircularArrayList;
import com.solvatro.util.StandardUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** PartDetails: class containing the name of a part and the arguments that
 * are to be passed to it, optionally read in from an arguments file.
 */

public class PartDetails {
  /** ARGS_FILE_EXT: extension indicator for argument files
   */
  public static final String ARGS_FILE_EXT = ".txt";

  private final String _className;
  public final String getClassName() { return _className; }

  private String[] _arguments;
  public final String[] getArguments() { return _arguments; }
  public final void setArguments(String[] args) { _arguments = args; }

  private String _argsFileLeafName;
  public final String getArgumentsFileLeafName() { return _argsFileLeafName; }

  /**
   * Keeps the given array itself rather than a copy, as setArguments also does; argsFileLeafName
   * is null when the one-argument constructor is used.
   */
  protected PartDetails(String className, String[] args, String argsFileLeafName) {
    _className = className;
    _arguments = args;
    _argsFileLeafName = argsFileLeafName;
  }

  /** Create a PartDetails object with no arguments.
   */
  protected PartDetails(String className) {
    this(className, StandardUtils.NO_STRINGS, null);
  }

  /** write the file of all arguments: 1 header line detailing the class name
   * and a line for each argument.
   * @param fileDir the directory in which to write the files -- see
   * writeConfigFiles
   * @throws IOException if the file can't be opened or written.
   */
  public void writeArgumentsFile(HqnFile fileDir) throws IOException {
    String argumentsFileLeafName = getArgumentsFileLeafName();
    // The leaf name must be non-null here. The suffix check ignores case, so "args.TXT" is kept as
    // it is, while "args" becomes "args.txt".
    if (!argumentsFileLeafName.toLowerCase().endsWith(ARGS_FILE_EXT)) {
      argumentsFileLeafName += ARGS_FILE_EXT;
    }
    CircularArrayList lines = new CircularArrayList();
    lines.add("# PartDetails arguments file for " + _className);
    // Arguments follow the header line in array order, one per line.
    for(int i = 0; i < _arguments.length; ++i) {
      lines.add(_arguments[i]);
    }
    HqnFile argumentsFile = new HqnFile(fileDir, argumentsFileLeafName);
    FileOutputStream out =  new FileOutputStream(argumentsFile);
    StreamUtils.writeLines(out, lines);
  }

  /** writeConfigFiles: write the config file listing the given parts,
   * plus an arguments file for each part that has arguments.
   * @param configFileLeafName the leaf name of the config file to create
   * @param fileDir the directory in which to write the files
   * @throws IOException if the config file or any of the argument files
   * fails to be opened or written successfully.
   * @see DynamicLoader#readConfigFile
   * @see #writeArgumentsFile
   */
  public static final void writeConfigFiles(String configFileLeafName,
                                     HqnFile fileDir, PartDetails[] memoryConfigs)
    throws IOException {
    CircularArrayList lines = new CircularArrayList();
    lines.add("# PartDetails configuration file");
    for (int i = 0; i < memoryConfigs.length; ++i) {
      PartDetails config = memoryConfigs[i];
      String partClassName = config.getClassName();
      String[] arguments = config.getArguments();
      StringBuffer buggin = new StringBuffer(partClassName);
      // Only parts with a non-empty argument array get a second field and an arguments file. The
      // field follows the same case-insensitive .txt rule as writeArgumentsFile, so the name on
      // the config line matches the file written.
      if (null != arguments && 0 < arguments.length) {
        String argsFileLeafName = config.getArgumentsFileLeafName();
        buggin.append(' ').append(argsFileLeafName);
        if (!argsFileLeafName.toLowerCase().endsWith(ARGS_FILE_EXT)) {
          buggin.append(ARGS_FILE_EXT);
        }
        // Arguments files are written before the config file, so an IOException here means the
        // config file is never written.
        config.writeArgumentsFile(fileDir);
      }
      lines.add(buggin.toString());
    }
    HqnFile configFile = new HqnFile(fileDir, configFileLeafName);
    //Write and persist it...
    FileOutputStream outputStream = new FileOutputStream(configFile);
    StreamUtils.writeLines(outputStream, lines);
  }


  /** readConfigFile: parse the config file, one part per line: a class name,
   * optionally followed by whitespace and the name of its arguments file.
   * @param configFile the config file to read
   * @return the PartDetails[] for the parts listed in the file.
   * @throws IOException if the file or an arguments file can't be opened or read.
   */
  public static final PartDetails[] readConfigFile(HqnFile configFile)
    throws IOException {
    //read config file lines
    FileInputStream inputStream = new FileInputStream(configFile);
    // Each line returned by getLines becomes one PartDetails, in the same order, so the result
    // array is sized to the line count.
    CircularArrayList lines = StreamUtils.getLines(inputStream);
    int numberOfLines = lines.size();
    //process them
    PartDetails[] result = new PartDetails[numberOfLines];
    for(int i = 0; i < numberOfLines; ++i) {
      String line = (String) lines.get(i);
      int lineLength = line.length();
      int separatorPosition = -1;
      //find the first whitespace character
      for(int j = 0; j < lineLength && (-1 == separatorPosition); ++j) {
        if (Character.isWhitespace(line.charAt(j))) {
          separatorPosition = j;
        }
      }
      // A line with no whitespace is a bare class name, with no arguments and no arguments-file
      // name.
      if(separatorPosition == -1) {
        //there are no params: store class name only
        result[i] = new PartDetails(line);
      }
      else {
        //store class name
        String coreLib = line.substring(0, separatorPosition);
        //store param file name
        String paramFile = line.substring(separatorPosition + 1).trim();
        //read in individual params
        HqnFile paramFileLocation = Application.getConfigFile(paramFile);
        FileInputStream paramInputStream = new FileInputStream(paramFileLocation);
        CircularArrayList paramList = StreamUtils.getLines(paramInputStream);
        // Each line of the arguments file becomes one argument string. The stored leaf name is the
        // text from the config line, so writing these details back reproduces that line.
        String[] params = (String[]) paramList.toArray(StandardUtils.NO_STRINGS);
        result[i] = new PartDetails(coreLib, params, paramFile);
      }
    }
    return result;
  }
}
