/*
 * Base of the command-line tools that run one command per start: "<main> <command> <options>".
 * The subclass names its commands through getCommands. run initialises, parses the command line
 * into the options of that command, executes them and exits with a status: 0 when the command was
 * done, 1 for a bad command line, 2 when the command failed. The options talk to the user through
 * the singleton: in dialogs when a display is available (as showMessageBoxIfPossible decides),
 * otherwise on the console, where an empty answer or the end of the input takes the default.
 */
package com.solvatro.application;

import com.solvatro.HQNSubjects;
import com.solvatro.HQNlogger;
import com.solvatro.io.HqnFile;
import com.solvatro.util.AbstractOptions;
import com.solvatro.util.BadOptionException;
import com.solvatro.util.Commands;
import com.solvatro.util.OperationFailedException;
import com.solvatro.util.StandardUtils;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
Application running a single command given on the command line.
*/
public abstract class CommandsApp extends Application {

  /**
  Exit status of a command that was done.
  */
  public static final int STATUS_DONE = 0;

  /**
  Exit status of a command line that names no command, an unknown one or bad options.
  */
  public static final int STATUS_BAD_COMMAND_LINE = 1;

  /**
  Exit status of a command that failed.
  */
  public static final int STATUS_FAILED = 2;

  /**
  A command parsed from the command line, which run then executes.
  */
  public interface Command {
    void execute() throws Exception;
  }

  /**
  Parent of the dialogs; made on first use.
  */
  private static Frame guiFrame;

  /**
  Console input for the answers; opened on the first question.
  */
  private BufferedReader console;

  /**
  The application has no parts; the arguments are set by run.
  */
  protected CommandsApp() {
    super( Collections.EMPTY_LIST , StandardUtils.NO_STRINGS );
  }

  protected static void setSingleton( final CommandsApp app ) {
    myInstance = app;
  }

  public static CommandsApp getSingleton() {
    return (CommandsApp) myInstance;
  }

  /**
  The commands this application runs.
  */
  protected abstract Commands getCommands();

  /**
  Get a label to identify this application in log output.
  @return the subject of log messages, or null for the default subject.
  */
  public String getLogSubject() {
    return null;
  }

  /**
  Title of the dialogs.
  */
  protected String getDialogTitle() {
    return getProductName();
  }

  /**
  Initialisation before the command line is parsed.
  */
  protected void init( final String[] args ) throws Exception {
    setArgs( args );
  }

  /**
  Runs the command of the command line and exits with its status.
  */
  public void run( final String[] args ) {
    System.exit( runCommand( args ) );
  }

  /**
  Runs the command of the command line.
  @return the exit status.
  */
  protected int runCommand( final String[] args ) {
    try {
      init( args );
      if( 0 == args.length ) {
        getCommands().usage( System.out );
        return STATUS_BAD_COMMAND_LINE;
      }
      final AbstractOptions options = getCommands().parseCommandLine( args );
      if( null == options ) {
        reportError( "Unknown command: " + args[0] );
        getCommands().usage( System.out );
        return STATUS_BAD_COMMAND_LINE;
      }
      ( (Command) options ).execute();
      return STATUS_DONE;
    } catch( final AbstractOptions.UsageException e ) {
      System.out.println( e.getMessage() );
      return STATUS_DONE;
    } catch( final BadOptionException e ) {
      reportError( "Bad command line: " + e.getMessage() );
      return STATUS_BAD_COMMAND_LINE;
    } catch( final OperationFailedException e ) {
      reportError( e.getMessage() );
      return STATUS_FAILED;
    } catch( final Exception e ) {
      reportError( e.toString() );
      return STATUS_FAILED;
    }
  }

  /**
  Whether the user is asked and told in dialogs: true when a display is available.
  */
  public boolean hasGUI() {
    return !GraphicsEnvironment.isHeadless();
  }

  /**
  The parent frame of the dialogs, or null without a display.
  */
  public static Frame getGUIFrame() {
    if( null == guiFrame && getSingleton().hasGUI() ) {
      guiFrame = new JFrame( getSingleton().getDialogTitle() );
    }
    return guiFrame;
  }

  /**
  Logs a line of progress, and shows it on the console.
  */
  public void log( final String message ) {
    final String subject = getLogSubject();
    HQNlogger.log( ( null == subject ) ? HQNSubjects.COMMANDS_APP.getName() : subject ,
                   HQNlogger.HQN_ALARM_LEVEL_INFO , message );
    System.out.println( message );
  }

  /**
  Tells the user something.
  */
  public void report( final String message ) {
    if( hasGUI() ) {
      JOptionPane.showMessageDialog( getGUIFrame() , message , getDialogTitle() ,
                                     JOptionPane.INFORMATION_MESSAGE );
    } else {
      System.out.println( message );
    }
  }

  /**
  Tells the user something, with the exception that caused it.
  */
  public void report( final String message , final Throwable cause ) {
    report( message + " " + cause );
  }

  /**
  Tells the user that the command was done.
  */
  public void reportFinal( final String message ) {
    report( message );
  }

  /**
  Tells the user why the command failed.
  */
  protected void reportError( final String message ) {
    if( hasGUI() ) {
      JOptionPane.showMessageDialog( getGUIFrame() , message , getDialogTitle() ,
                                     JOptionPane.ERROR_MESSAGE );
    } else {
      System.err.println( message );
    }
  }

  /**
  Asks a yes/no question.
  @return the answer, or the default when the console gives none.
  */
  public boolean ask( final String question , final boolean defaultAnswer ) {
    if( hasGUI() ) {
      final Object[] answers = { "Yes" , "No" };
      return 0 == JOptionPane.showOptionDialog( getGUIFrame() , question , getDialogTitle() ,
        JOptionPane.YES_NO_OPTION , JOptionPane.QUESTION_MESSAGE , null , answers ,
        answers[ defaultAnswer ? 0 : 1 ] );
    }
    final String answer = readAnswer( question + ( defaultAnswer ? " [Y/n]" : " [y/N]" ) );
    return ( 0 == answer.length() ) ? defaultAnswer : answer.toLowerCase().startsWith( "y" );
  }

  /**
  Asks the user to choose one of the choices.
  @return the choice, or null if the user cancelled.
  */
  public Object ask( final String question , final Object[] choices , final Object defaultChoice ) {
    if( hasGUI() ) {
      return JOptionPane.showInputDialog( getGUIFrame() , question , getDialogTitle() ,
        JOptionPane.QUESTION_MESSAGE , null , choices , defaultChoice );
    }
    final StringBuffer q = new StringBuffer( question );
    for( int i = 0 ; i < choices.length ; ++i ) {
      q.append( "\n  " ).append( i + 1 ).append( ". " ).append( choices[i] );
    }
    final String answer = readAnswer( q.append( "\n[" ).append( defaultChoice ).append( ']' ).toString() );
    if( 0 == answer.length() ) {
      return defaultChoice;
    }
    try {
      return choices[ Integer.parseInt( answer ) - 1 ];
    } catch( final RuntimeException notAChoice ) {
      return null;
    }
  }

  /**
  Asks the user for a text.
  @return the text, or null if the user cancelled.
  */
  public String ask( final String question , final String defaultAnswer ) {
    if( hasGUI() ) {
      return JOptionPane.showInputDialog( getGUIFrame() , question , defaultAnswer );
    }
    final String answer = readAnswer( question + " [" + defaultAnswer + "]" );
    return ( 0 == answer.length() ) ? defaultAnswer : answer;
  }

  /**
  Asks the user for a directory.
  @param approveButtonText text of the button that chooses, or null for the usual one.
  @return the directory, or null if the user cancelled.
  */
  public HqnFile chooseDir( final String title , final String approveButtonText ,
                            final HqnFile startDir ) {
    return choose( title , approveButtonText , startDir , JFileChooser.DIRECTORIES_ONLY );
  }

  /**
  Asks the user for a file.
  @param approveButtonText text of the button that chooses, or null for the usual one.
  @return the file, or null if the user cancelled.
  */
  public HqnFile chooseFile( final String title , final String approveButtonText ,
                             final HqnFile startDir ) {
    return choose( title , approveButtonText , startDir , JFileChooser.FILES_ONLY );
  }

  /**
  A file chooser with a display; on the console the path is typed, and none cancels.
  */
  private HqnFile choose( final String title , final String approveButtonText ,
                          final HqnFile startDir , final int selectionMode ) {
    if( !hasGUI() ) {
      final String path = ask( title , "" );
      return ( 0 == path.length() ) ? null : new HqnFile( path );
    }
    final JFileChooser chooser = new JFileChooser( startDir );
    chooser.setDialogTitle( title );
    chooser.setFileSelectionMode( selectionMode );
    if( JFileChooser.APPROVE_OPTION != chooser.showDialog( getGUIFrame() , approveButtonText ) ) {
      return null;
    }
    return new HqnFile( chooser.getSelectedFile() );
  }

  /**
  Prints the question and reads a line of answer from the console.
  @return the trimmed answer; empty at the end of the input.
  */
  private String readAnswer( final String question ) {
    System.out.print( question + " " );
    System.out.flush();
    String answer = null;
    try {
      if( null == console ) {
        console = new BufferedReader( new InputStreamReader( System.in ) );
      }
      answer = console.readLine();
    } catch( final IOException e ) {
    }
    if( null == answer ) {
      // no input: the line the user would have ended
      System.out.println();
      return "";
    }
    return answer.trim();
  }

}
