/*
 * Drives a set of parts through a fixed life cycle. It first collects the dependency closure of
 * the parts, then initialises them in repeated passes, starts each one on a worker thread and
 * waits for it to report ready, and finally interrupts and shuts them down in reverse order. The
 * application state starts at 1 and becomes 2 after initApp, 3 and then 4 in startApp, 5 after
 * waitForThreads and 6 after shutdownApp. Each change is made under appStateLock with notifyAll,
 * so threads blocked in waitUntilApplicationReady wake up; interruption is recorded separately as
 * a timestamp. defaultMain gives the required call order, and static helpers read product details
 * from system properties and look up "-name" command-line arguments that fall back to those
 * properties.
 */
package com.solvatro.application;

import com.solvatro.HQNlogger;
import com.solvatro.io.HqnFile;
import com.solvatro.lang.Alarm;
import com.solvatro.lang.NoMemoryHandler;
import com.solvatro.lang.NoMemoryHook;
import com.solvatro.lang.WorkerThreadPool;
import com.solvatro.util.BadOptionException;
import com.solvatro.util.StandardUtils;

import java.awt.GraphicsEnvironment;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
Container that manages the startup and shutdown procedures for
component parts.
*/
public class Application implements NoMemoryHook {

  /**
  Prefix of command-line argument names.
  */
  public static final String ARG_NAME_PREFIX = "-";

  /**
  Time the no-memory hook sleeps to let other threads clear up
  before interrupting the application.
  */
  private static final int  NO_MEMORY_SLEEP_MILLIS = 5000;
  /**
  Name of System Property for notification of the Build Date
  Read-only access via method getBuildDate()
  */
  public static final String BUILD_DATE =
    "com.solvatro.application.buildDate";
  /**
  Name of System Property for notification of the Product (tool) Version
  Read-only access via method getProductVersion()
  */
  public static final String PRODUCT_VERSION =
    "com.solvatro.application.version";
  /**
  Name of System Property for notification of the Product Name
  Read-only access via method getProductName()
  */
  public static final String PRODUCT_NAME =
    "com.solvatro.application.name";

  /**
  Name of System Property for notification of the Product Description
  Read-only access via method getProductDescription()
  */
  public static final String PRODUCT_DESCRIPTION =
    "com.solvatro.application.description";

  /**
  Name of System Property for notification of the copyright years
  Read-only access via method getCopyRightYears()
  */
  public static final String COPYRIGHT_YEARS =
    "com.solvatro.application.copyrightYears";
  /**
  Name of System Property for notification of the product config dir
  Read-only access via method getConfigDir()
  */
  public static final String CONFIG_DIRECTORY =
    "com.solvatro.application.configDirectory";
  
  /**
  Logging subject name
  */
  public static final String EVENT_LOGGING_SUBJECT = "Application Manager";

  /**
  Maximum number of passes over the parts when initialising them.
  */
  static final int MAX_INIT_LOOPS = 20;

  /**
  Time after which the application is forcibly exited.
  */
  private static final int MAX_EXIT_WAIT_TIME = 5000;

  /**
  Poll interval used while waiting on locks.
  */
  private static final int INTERRUPTED_POLL_MILLIS = 700;

  /**
  All parts of the application, in dependency order.
  */
  private final Part[] dependencies;

  /**
  Returns the build date of this build, as stored in the system properties.
  */
  public static final String getBuildDate() {
    // A missing property yields the literal "Unknown", never null, so callers can concatenate the
    // result directly, as initApp does in its start-up log line.
    return System.getProperty( BUILD_DATE , "Unknown" );
  }

  /**
  Returns the version number for this version of the Application.
  */
  public static final String getProductVersion() {
    return System.getProperty( PRODUCT_VERSION , "Unknown" );
  }

  /**
  Returns the name of the running product.
  */
  public static final String getProductName() {
    return System.getProperty( PRODUCT_NAME , "Unknown" );
  }

  /**
  Returns the description of the product.
  */
  public static final String getProductDescription() {
    // Falls back to getProductName, which itself falls back to "Unknown", so the description is
    // never null.
    return System.getProperty( PRODUCT_DESCRIPTION , getProductName() );
  }

  /**
  Returns the product's copy-right years.
  */
  public static final String getCopyRightYears() {
    return System.getProperty( COPYRIGHT_YEARS , "Unknown" );
  }
  /**
  Returns the config directory named by the CONFIG_DIRECTORY system
  property. A NULL result signals that the property is not set.
  */
  public static final HqnFile getConfigDir() {
    // Nothing checks whether the named directory exists; the HqnFile is built straight from the
    // property text.
    String configDirPath =
      System.getProperty( CONFIG_DIRECTORY );
    return (null == configDirPath) ?
      null : new HqnFile( configDirPath );
  }
  /**
  Convenience method for bringing up a file with a known file
  name under the config directory.
  @param name Simple name of the file.
  @return Single config file else NULL for no config directory.
  @see #getConfigDir()
  */
  public static final HqnFile getConfigFile( final String name ) {
    final HqnFile configDir = getConfigDir();
    // Propagates the null from getConfigDir, so callers must test for null before using the file.
    return ( null == configDir ) ?
      null : new HqnFile( configDir , name );
  }
  /**
  State of the Application.
  */
  private int state = 1;

  /**
  Time of the interruption, or NOT_INTERRUPTED.
  @see #isInterrupted()
  */
  private long interruptTime = NOT_INTERRUPTED;

  /**
  Value of interruptTime while the application is not interrupted.
  */
  private static final long NOT_INTERRUPTED =
    Long.MAX_VALUE;



 /**
  Synchronisation object for all access to state and substate,
  and used to force waiting on state transitions.
  */
  private final Object appStateLock = new Object();

  /**
  The substate.
  */
  private int subState;
  /**
  Manager of substate allocation.
  */
  private Set registeredSubStateBits = null;

  /**
  Exit code set from some part of the app to indicate success/failure.
  */
  private int exitCode;

 /**
  Method to allow Application exit code to be set.
  */
  public final void setExitCode( final int newExitCode ) {
    // Not synchronised; the value is read later by getAppExitCode, which ExitRunnable passes to
    // System.exit.
    exitCode = newExitCode;
  }

 /**
  Method to allow Application exit code to be retrieved.
  */
  public static final int getAppExitCode() {
    // Returns 0 before any singleton exists, so ExitRunnable can call it without a null check.
    return ( null == myInstance ) ?
      0 : getSingleton().exitCode;
  }

  /**
  This object is locked on, and notified, when a part thread
  finishes running.
  */
  private final Object threadCountLock = new Object();

 /**
  This counts all the threads that are running the
  boot components of the app.
  */
  private int threadCount;

  /**
  Singleton accessed via getSingleton().
  */
  protected static Application myInstance;

  /**
  The arguments that were supplied to the main() call.
  */
  private String[] callingArgs;

  /**
   * Notifiables run in the order they were added, from doShutdownNotifications at the start of
   * shutdownApp; duplicates are kept and notified once per registration.
   */
  private List shutdownNotifiables = new LinkedList();


  // caching of the local host name
  private String localHostName;

  /**
  Registers an object to be notified when the application shuts down.
  Null is ignored.
  */
  public final void addShutdownNotifiable( final AppShutdownNotifiable notifiable ) {
    // A null is silently dropped so that doShutdownNotifications never meets a null element when
    // it casts and calls each entry.
    if( null != notifiable ) {
      shutdownNotifiables.add( notifiable );
    }
  }

  /**
  Get the current state of the application. Note, app states are
  distinct values from part states
  @see Part#getState()
  */
  public final int getState() {
    return state;
  }

  /**
  Gets the state of the Application generally. This method can be called
  even before a singleton Application has been created (in which case it will
  return 1).
  @see #getSingleton()
  */
  public static final int getAppState() {
    // Lets code ask for the state before a singleton exists; it then reports 1, the same value a
    // newly built Application starts with.
    return ( null == myInstance )?1 :
                                  getSingleton().getState();
  }

  /**
  Returns the current substate of the Application (bitwise representation).
  @see Application#setSubStateBit(int)
  @see Application#clearSubStateBit(int)
  */
  public final int getSubState() {
    return subState;
  }

  /**
  Gets the substate of the Application generally, or 0 if no singleton
  Application has been created.
  */
  public static final int getAppSubState() {
    return ( null == myInstance ) ? 0 : getSingleton().getSubState();
  }

  /**
  Which bit in the substate is being examined.
  @return TRUE if the substate is set.
  @see Application#setSubStateBit(int)
  @see Application#clearSubStateBit(int)
  @see Application#getSubState()
  */
  public final boolean getSubStateBit( final int bit ) {
    // Java masks an int shift count to its low five bits, so bit 3 tests mask 8 and bit 35 also
    // tests mask 8; sensible bits are 0 to 31.
    return 0 != ( subState & (1 << bit) );
  }

  /**
  Set a bit in the substate.
  @see Application#getSubStateBit(int)
  @see Application#clearSubStateBit(int)
  @see Application#getSubState()
  */
  public final void setSubStateBit( final int bit ) {
    // Example: with subState 0, setting bit 2 gives 4, and setting bit 0 afterwards gives 5;
    // setting an already set bit changes nothing.
    synchronized( appStateLock ) {
      subState |= (1 << bit);
    }
  }

  /**
  Clear a bit in the substate.
  @see Application#getSubStateBit(int)
  @see Application#setSubStateBit(int)
  @see Application#getSubState()
  */
  public final void clearSubStateBit( final int bit ) {
    // Example: clearing bit 2 from 5 gives 1; clearing a bit that is already clear leaves the
    // value unchanged.
    synchronized( appStateLock ) {
      subState &= ~(1 << bit);
    }
  }

  /*
  Check for substate bit allocation; currently does nothing.
  */
  public final void assertAvailableSubStateBit( final int bit ) {
  }

  /**
  Returns the singleton Application.
  */
  public static Application getSingleton() {
    // Returns null until the protected constructor has run; the package-private constructor never
    // assigns the singleton.
    return myInstance;
  }

  /**
  Create a Application with the arguments passed from the command
  line.
  @param args the arguments as passed to the main() method the
  Application.
  @return a new Application.
  */
  public static Application createSingleton( final String[] args ) {
    // An empty collection gives an empty dependency closure, so the resulting application has no
    // parts to initialise, start or shut down.
    return new Application( Collections.EMPTY_LIST , args );
  }

  /**
  Get the index of the value of a command line argument.
  <p>If the argument value looks like another argument
  -1 is returned.
  */
  public static final int indexOfArg( final String[] args ,
                                      final String argname ) {
    // Only the text after the last dot is used: "com.solvatro.partmodel.doover" is matched as
    // "-doover".
    final String cmdargname = propertyToArgumentName( argname );
    // The last element is excluded because a name there has no following value.
    final int limit = args.length - 1;
    // Example: for {"-doover","x"} the limit is 1, i=0 matches and "x" does not start with "-", so
    // index 1 is returned. For {"-doover","-next"} the value looks like another argument, the loop
    // continues and -1 results unless a later occurrence has a value.
    for( int i = 0 ; i < limit ; ++i ) {
      if(  cmdargname.equals( args[i] ) &&
           ( 0 != args[i+1].indexOf( ARG_NAME_PREFIX ) ) ) return i+1;
    }
    return -1;
  }

  /**
  Get a command <b>-arg</b> value, using the simple
  field name of the property as a command-line style argument.
  Falls back to the System property of that name.
  @param name (e.g. "com.solvatro.partmodel.doover")
  @return NULL if not defined, else the value.
  */
  public final String getArg( final String name ) {
    return getArg( callingArgs , name );
  }
  /**
  Static version working on the given arguments.
  @param name (e.g. "com.solvatro.partmodel.doover")
  @return NULL if not defined, else the value.
  */
  public static final String getArg( final String[] args , final String name ) {
    final int index = indexOfArg( args , name );
    // A command-line value takes priority over the system property of the full dotted name; if
    // neither is present, System.getProperty returns null.
    return ( -1 < index ) ? args[index] : System.getProperty( name );
  }

  /**
   * When the name has no dot, lastIndexOf returns -1 and the whole name is kept, so "foo" becomes
   * "-foo".
   */
  public static final String propertyToArgumentName( final String propName ) {
    return ARG_NAME_PREFIX + propName.substring( propName.lastIndexOf( ".") + 1 );
  }

  /**
  Get a boolean value as an argument. Will return True if the
  argument is <I>true</I> (ignoring case), False if it is anything else.
  @param name name of the property.
  @param defaultValue the default value if not set.
  @return Simplified access to BOOLEANS arguments.
  */
  public final boolean getBooleanArg( final String name ,
                                      final boolean defaultValue ) {
    // getArg checks the command-line value first and then the system property, so either can
    // supply the value.
    final String value = getArg( name );
    if ( value == null ) {
      return defaultValue;
    } else {
      // Boolean.valueOf is true only for "true" in any case; values such as "yes" or "1" give
      // false rather than the default.
      return Boolean.valueOf( value ).booleanValue();
    }
  }

  /**
  Get an integer value as an argument.
  @param name name of the property.
  @param defaultValue the default value if not set.
  @return Simplified access to INTEGER arguments.
  */
  public final int getIntArg( final String name, final int defaultValue )
      throws NumberFormatException {
   final String value = getArg( name );
   if ( value == null ) {
      return defaultValue;
    } else {
      // A value that is not a decimal integer makes Integer.valueOf throw NumberFormatException;
      // the default is used only when the argument is absent.
      return Integer.valueOf( value ).intValue();
    }
  }

  /**For args like -myargs one two three -next this would return
  one two three*/
  public final String[] getMultipleArgs( final String name ) {
    final String[] args = callingArgs;
    final int index = indexOfArg( args , name );
    // indexOfArg points at the first value after the name; if that value starts with "-", the
    // argument counts as absent and the empty array is returned.
    if( -1 < index ) {
      final int limit = args.length;
      int i = index;
      // Example: for {"-myargs","one","two","three","-next"} index is 1 and i stops at 4, so three
      // values are copied; without a following argument the scan runs to the end of the array.
      while( ( i < limit ) && ( 0 != args[i].indexOf( ARG_NAME_PREFIX ) ) ) {
        ++i;
      }
      final String[] multiArgs = new String[ i-index ];
      // The values are copied into a new array, so changing the result does not alter callingArgs.
      System.arraycopy( args , index , multiArgs , 0 , multiArgs.length );
      return multiArgs;
    }
    return StandardUtils.NO_STRINGS;
  }

  /**
   * Replaces an existing value in place in the current callingArgs array; if the name is absent,
   * or its value looks like another argument, a new pair is appended instead.
   */
  public final void setArg( final String name , final String value ) {
    final String[] args = callingArgs;
    final int index = indexOfArg( args , name );
    if( -1 < index ) {
      args[index] = value;
    } else {
      addArg( name , value );
    }
  }

  /**
   * Builds a new array two elements longer with the short "-name" form and the value at the end;
   * arrays returned earlier by getArgs keep their old contents.
   */
  public final void addArg( final String name , final String value ) {
    final String[] args = callingArgs;
    final int argslen = args.length;
    final String[] newargs = new String[ argslen + 2 ];
    System.arraycopy( args , 0 , newargs , 0 , argslen );
    newargs[ argslen ] = propertyToArgumentName( name );
    newargs[ argslen + 1 ] = value;
    callingArgs = newargs;
  }
  /**
   * Adds the pair only when neither the command line nor the system property supplies a value, so
   * it sets a default without overriding either source.
   */
  public final void addUnsetArg( final String name , final String value ) {
    if( ( 0 > indexOfArg( callingArgs , name ) ) &&
        ( null == System.getProperty( name ) ) ) {
      addArg( name , value );
    }
  }

  /**
   * Stores the given array itself, so later setArg calls write into that same array.
   */
  public final void setArgs( final String[] args ) {
    callingArgs = args;
  }

/**
  Whether the application has reached the ready state.
  @see Application#getState()
  @see Application#waitUntilApplicationReady()
  @see Application#waitUntilApplicationReady(long)
*/
  public final boolean isApplicationReady() {
    // Any state from 4 upwards counts as ready, so the application stays ready through states 5
    // and 6.
    synchronized( appStateLock ) {
      return 4 <= getState();
    }
  }
/**
Wait until it is ready (wait indefinitely).
@see Application#isApplicationReady()
@see Application#waitUntilApplicationReady(long)
@see Application#interruptWhenReady(long)
*/
public final boolean waitUntilApplicationReady() {
  // A wait time of 0 means computeWait always returns 0, and Object.wait(0) blocks until notified.
  return waitUntilApplicationReady( 0 );
}
/**
Blocks until the application is ready, it is interrupted, or the
time has run out.
@param timeWaitMillis time to wait NOT DEADLINE; 0 waits indefinitely.
@return true only if the application became ready.
@see Application#isApplicationReady()
@see Application#waitUntilApplicationReady()
@see Application#interruptWhenReady(long)
*/
public final boolean waitUntilApplicationReady( final long timeWaitMillis ) {
  // this time marks the start of the waiting
  final long starttime = System.currentTimeMillis();
  // The nested calls to isApplicationReady and isInterrupted lock appStateLock again, which is
  // allowed because Java monitors are reentrant.
  synchronized( appStateLock ) {
    while( !isApplicationReady() ) {
      // setInterrupted notifies this lock, so an interruption ends the wait even when the
      // application never reaches the ready state.
      if( isInterrupted() ) return false;
      // Recomputed on each pass so that a notify that does not make the application ready only
      // shortens the remaining wait and does not restart it.
      final long waitMillis = computeWait( starttime , timeWaitMillis );
      // in case where timeout expired, method ends
      if( 0 > waitMillis ) return false;
      try {
        // wait releases appStateLock until setState or setInterrupted calls notifyAll, or until
        // the computed time passes.
        appStateLock.wait( waitMillis );
      } catch( final InterruptedException e ) {
        // A thread interrupt is reported as "not ready" and the thread's interrupt status is not
        // restored.
        return false;
      }
    }
  }
  return true;
}

/**
Used for time-waiting
*/
private static long computeWait( final long defaultTime ,
                                 final long deltaWaitTime ) {
    // Zero is passed straight through because Object.wait(0) means wait without a timeout.
    if( 0 == deltaWaitTime ) return 0;
    // marks the end of waiting
    final long endTime = deltaWaitTime + defaultTime;
    // current time
    final long nowTime = System.currentTimeMillis();
    // exactly at the end time: wait the minimum rather than indefinitely
    return ( nowTime==endTime ) ? 1 : ( endTime-nowTime );
}


/**
  Returns a copy of the calling arguments.
*/
  public final String[] getArgs() {
    // A clone is returned so callers cannot change callingArgs through the result.
    return (String[])callingArgs.clone();
  }

  /**
  Interrupt the Application and its parts.
  @see Part#interrupt()
  */
  protected final void interruptApp() {
    // Parts are interrupted before the interruption is recorded, so waiters woken by
    // setInterrupted see the parts already interrupted.
    HQNlogger.log( EVENT_LOGGING_SUBJECT , 4 ,
                         "interrupting Application" );
    if( !isTestApplication() ) {
      // shutdown does not apply for Tests
      WorkerThreadPool.setShuttingDown();
    }
    // Walks the parts backwards; since they are held in dependency order, parts that depend on
    // others are interrupted before the parts they rely on.
    for( int i= dependencies.length-1 ; 0 <= i ;  --i ) {
      final Part part = dependencies[ i ];
      // Only parts in state 3 or 4 are interrupted; parts that never started or have already moved
      // past 4 are skipped.
      if( ( part.getState() >= 3 &&
            part.getState() <= 4 ) ) {
        HQNlogger.log( "ComponentManagement" ,
          4 , "interrupting "+part.getName() );
        try {
          // Failures are logged per part so that one failing part does not stop the others from
          // being interrupted.
          part.interrupt();
        } catch( final RuntimeException re ) {
          HQNlogger.logFail( "ComponentManagement",
            1,re );
        } catch( final OutOfMemoryError oome ) {
          // OutOfMemoryError is rethrown and not logged; this ends the loop before setInterrupted
          // runs.
          throw oome;
        } catch( final Error e ) {
          HQNlogger.logFail( "ComponentManagement",
            1,e );
        }
      }
    }

    // Recording the time is what makes isInterrupted true; it also starts the grace period that
    // waitForThreads measures.
    setInterrupted();
    HQNlogger.log( EVENT_LOGGING_SUBJECT , 4 ,
      "Finished interrupting Application" );


  }
  /**
  Whether the Application was interrupted.
  */
  public final boolean isInterrupted() {
    synchronized( appStateLock ) {
      // interruptTime keeps the sentinel Long.MAX_VALUE until setInterrupted replaces it with a
      // real timestamp.
      return NOT_INTERRUPTED != interruptTime;
    }
  }

  /**
  Records the time of the interruption and wakes all waiting threads.
  */
  private void setInterrupted() {
    synchronized( appStateLock ) {
      // A second interruption overwrites the earlier time, which restarts the grace period in
      // waitForThreads.
      interruptTime = System.currentTimeMillis();
      // Wakes waitUntilApplicationReady and any other threads waiting on appStateLock, so they can
      // notice the interruption.
      appStateLock.notifyAll();
    }
  }
  /**
  Waits for the app to become ready, then interrupts it.
  @see Part#interrupt()
  @param maxWaitTimeMillis maximum time to wait before interrupting the app.
  @return whether the app became ready within the time.
  */
  public final boolean interruptWhenReady(
    final long maxWaitTimeMillis ) {
    HQNlogger.log( EVENT_LOGGING_SUBJECT,4,
      "interruptWhenReady requested with timeout " + maxWaitTimeMillis);

    // A wait of 0 waits indefinitely; whatever the outcome, the application is interrupted on the
    // next line.
    final boolean normallyAppReady =
      waitUntilApplicationReady( maxWaitTimeMillis );
    interruptApp();
    return normallyAppReady;
  }

  /**
   * Uses the 5000 ms no-memory sleep as its wait limit; it assumes a singleton already exists,
   * because getSingleton is dereferenced without a check.
   */
  public static final void interruptAppWhenReady() {
    getSingleton().interruptWhenReady(
      Application.NO_MEMORY_SLEEP_MILLIS );
  }

  /**
  Shutdown the application: notifies the shutdown notifiables, then
  shuts down the started parts in reverse order.
  */
  final void shutdownApp() {
    // Notifiables run before any part shuts down; an exception from one notifiable leaves
    // shutdownApp before any part is shut down or state 6 is set.
    doShutdownNotifications();
    final Part[] parts = dependencies;
    // Reverse order shuts down dependent parts before the parts they rely on, mirroring
    // interruptApp.
    for( int index=parts.length-1 ; index>= 0 ; --index ) {
      final Part part = parts[ index ];
      // only shut down parts that have started and are not yet terminated
      if( ( part.getState() >= 3 )
            && ( part.getState() < 6 ) ) {
        part.shutdown();
      }
    }
    // State 6 is set after every part shutdown has returned, so a waiter seeing 6 knows the loop
    // has finished.
    setState( 6 );
  }

 /**
  Returns the host name of the local host, or "???" if it is unknown.
  */
  public final String getLocalHostName() {
    // The lookup runs only once; a failure is cached as "???", so it is not retried on later
    // calls.
    if( null == localHostName ) {
      try {
        localHostName = InetAddress.getLocalHost().getHostName();
      } catch ( final UnknownHostException caught ) {
        localHostName = "???";
      }
    }
    return localHostName;
  }

  /**
  Sets the state of the Application and wakes all threads waiting
  on a state change.
  @see Part#getState()
  */
  private void setState( final int newState ) {
    // The state is written and waiters are notified under the lock, but logging happens after the
    // lock is released so slow logging does not hold up waiters.
    synchronized( appStateLock ) {
      this.state = newState;
      // update for all states
      appStateLock.notifyAll();
    }
    final int level;
    // Reaching state 4 also logs the heap size, and its message uses level 3 while every other
    // state uses level 4.
    if( newState == 4 ) {
      logHeapSize();
      level = 3;
    } else {
      level = 4;
    }
    // The state number indexes Part.STATE_TEXT directly, so it must be a valid index into that
    // array.
    HQNlogger.log(EVENT_LOGGING_SUBJECT,level,"Application : "+Part.STATE_TEXT[newState] );
  }
  /**
   * Reads total memory before asking for a collection and free memory after it, both in kilobytes
   * rounded down.
   */
  public static final void logHeapSize() {
     final Runtime env = Runtime.getRuntime();
     final StringBuffer buff = new StringBuffer( "Java Heap: total=" );
     buff.append( env.totalMemory() / 1024 );
     buff.append( "k, free=" );
     // garbage-collect before reporting the free space
     System.gc();
     buff.append( env.freeMemory() / 1024 );
     buff.append( 'k' );
     HQNlogger.log( EVENT_LOGGING_SUBJECT, 3,
       buff.toString() );
   }
  /**
  Waits while part threads are still running, giving up once the
  application has been interrupted for longer than the exit wait time.
  */
  protected final void waitForThreads() {
    try {
      synchronized( threadCountLock ) {
        // While not interrupted, interruptTime is Long.MAX_VALUE, so the difference is hugely
        // negative and the wait continues for as long as part threads run. Once interrupted, the
        // wait ends 5000 ms later. Example: interrupted at t=10000, polling at t=15100 gives 5100,
        // which stops the loop.
        while( ( Application.this.threadCount > 0 ) &&
               ( ( System.currentTimeMillis() - interruptTime ) <
                 Application.NO_MEMORY_SLEEP_MILLIS ) ) {
         // The 700 ms timeout rechecks the interruption time even when no part thread ends to send
         // a notify.
         threadCountLock.wait( INTERRUPTED_POLL_MILLIS );
        }
      }
    } catch( final InterruptedException be ) {
      // don't be bothered
    } finally {
      // In a finally block, so state 5 is set even if the wait is interrupted.
      setState( 5 );
    }
  }

  /**
  Hook called when the Java heap is exhausted. Interrupts the parts that
  ask for it, sleeps to let other threads finish, then interrupts the
  application.
  */
  public final void noMemoryHook() {
    // Delegates with standard error, this class's logging subject and the 5000 ms sleep.
    noMemoryHook( System.err,EVENT_LOGGING_SUBJECT,NO_MEMORY_SLEEP_MILLIS );
  }
  /**
   * Logging uses the subject passed in, which hides the class constant of the same name inside
   * this method.
   */
  protected void noMemoryHook( final PrintStream err,
                               final String EVENT_LOGGING_SUBJECT,
                               final int noMemorySleepMillis ) {
    for( int i= dependencies.length-1 ; 0 <= i ;  --i ) {
      final Part part = dependencies[ i ];
      // Only parts below state 5 that ask for it are interrupted here; interruptApp later handles
      // the other parts that are in states 3 and 4.
      if( ( part.getState() < 5 )
            && ( part.shouldInterruptOnNoMemory() ) ) {
        part.interrupt();
      }
    }
    // sleep for a bit to give other threads a chance to finish up
    try {
      // An interrupt during the sleep simply ends the sleep early and the hook continues.
      Thread.sleep( noMemorySleepMillis );
    } catch (final InterruptedException e) {
    }
    System.gc();
    HQNlogger.log( EVENT_LOGGING_SUBJECT, 1, "Java heap exhausted (OutOfMemoryError)");
    // Interrupting the application records the interruption, which starts the 5000 ms grace period
    // in waitForThreads.
    interruptApp();
  }

  /**
  Final exit procedure: registers a shutdown hook that shuts the app
  down, and schedules a forced exit after MAX_EXIT_WAIT_TIME.
  */
  public final void exitApp() {
    HQNlogger.log( EVENT_LOGGING_SUBJECT, 4,
      "performing exitApp final exit procedure" );
    // The hook thread is created now but only runs when the JVM begins its shutdown.
    final Thread shutdownThread = new Thread( "AppShutDown" ) {
      public final void run() {
        shutdownApp();
      }
    };
    // The hook is registered before the forced exit is scheduled, so the System.exit in
    // ExitRunnable still runs shutdownApp through this hook.
    Runtime.getRuntime().addShutdownHook( shutdownThread );
    // forcibly exit if non-daemon threads are still running after the wait
    Alarm.scheduleAfter( WorkerThreadPool.LONG_DAEMON_TASKS , true , MAX_EXIT_WAIT_TIME ,
                         new ExitRunnable() );
  }

  /**
   * Runs once, after the exit wait time, to log the non-daemon threads still alive and then force
   * the JVM to exit.
   */
  public final class ExitRunnable implements Runnable {
    /**
     * The private constructor means only Application creates instances, as exitApp does.
     */
    private ExitRunnable() {
    }

    public void run() {
      // logs the non-daemon threads still alive, then exits
      ThreadGroup group = Thread.currentThread().getThreadGroup();
      // Climbs to the root thread group so that enumerate can see threads from every group.
      for( ThreadGroup parent = group.getParent();
            ( null != parent );
            parent = group.getParent() ) {
        group = parent;
      }
      // Twice activeCount gives room for threads created between the estimate and the enumeration;
      // enumerate drops any that still do not fit.
      final Thread tmpArray[] = new Thread[ group.activeCount() * 2 ];
      final int tmpCount = group.enumerate( tmpArray );
      StringBuffer names = null;
      for( int i=0 ; i<tmpCount ; ++i ) {
        final Thread ti = tmpArray[ i ];
        // Daemon threads do not keep the JVM alive, so only live non-daemon threads are listed.
        if( ti.isAlive() && !ti.isDaemon() ) {
          if( null == names ) {
            names = new StringBuffer();
          } else {
            names.append( ", " );
          }
          names.append( ti.getName() );
        }
      }
      Alarm.logPendingNonDaemonAlarms();
      HQNlogger.log( EVENT_LOGGING_SUBJECT, 2,
        "Forced exit while threads still running: " + names );
      // System.exit starts the JVM shutdown, which runs the hook registered in exitApp, using the
      // code last given to setExitCode.
      System.exit( getAppExitCode() );
    }
  }

  /**
  Binds the application to a given set of parts.
  */
  Application( final PartDefault[] depArray,
                                  final String[] args ) {
    // Neither the singleton nor the no-memory hook is set here, unlike the protected constructor;
    // each part is told about this application.
    callingArgs = args;
    dependencies = depArray;
    for( int i = 0; i < depArray.length; i++ ) {
      depArray[i].setApplication( this );
    }
  }
  /**
  Create the singleton Application with the arguments passed from the command
  line.
  @param dependencies the parts; their dependency closure is used.
  @param args the arguments as passed to the main() method the
  Application.
  */
  protected Application( final Collection dependencies ,
                                  final String[] args ) {
    callingArgs = args;
    // The singleton is published before the parts are computed, so getSingleton already returns
    // this object while the constructor is still running.
    myInstance = this;
    // Registers this object so that its noMemoryHook runs when the heap is exhausted.
    NoMemoryHandler.setHook( this );
    // The closure adds every part the given parts depend on; its iteration order becomes the
    // dependency order used for start-up and, reversed, for shutdown.
    Collection allparts =
      PartUtils.dependencyClosure( dependencies );
    final Part[] parts = (Part[]) allparts.toArray( new Part[0] );
    this.dependencies = parts;
  }
  /**
  Initialises the parts and marks the application booted.
  @exception PartInitError if the parts could not be initialised
  within MAX_INIT_LOOPS passes.
  */
  protected final void initApp()
    throws Exception, PartInitError {

      HQNlogger.log( EVENT_LOGGING_SUBJECT, 3,
        "Initialising " + Application.getProductName() + " " +
        Application.getProductVersion() + " (" + Application.getBuildDate() + ")" +
        " (C)" + Application.getCopyRightYears() );

      // An error from initialising parts propagates before state 2 is set, so the state stays at
      // 1.
      initParts( dependencies );
      setState( 2 );

   }
  /**
  Starts the parts. If they all reach READY the application becomes
  ready, otherwise it is interrupted.
  */
  protected final void startApp() {
    // State 3 is set before any part is started, so interruptApp and shutdownApp can already act
    // on parts started from here on.
    setState( 3 );
    // startParts returns false as soon as one part fails to reach ready, and the parts after it
    // are not started.
    if( startParts( dependencies ) ) {
      setState( 4 );
    } else {
      // interrupt the Application immediately if parts do not reach ready
      interruptApp();
    }
    // The splash is disposed whether start-up succeeded or the application was interrupted.
    SplashWindow.ensureDisposeSplash();
  }
  /**
  Runs each part on a worker thread in turn and waits for it to reach
  READY. Stops early when the application is interrupted.
  @return false if a part failed to reach READY.
  */
  final boolean startParts( final Part[] partArray ) {
    // The loop stops starting further parts once the application is interrupted.
    for( int i=0 ; i<partArray.length && !isInterrupted() ; ++i ){
      final Part part = partArray[ i ];
      final Object startingPartLock = part.getLock();
      // A one-element array lets the anonymous Runnable set a flag that this method can read,
      // since captured locals must be final.
      final boolean isDone[] = new boolean[1];
      isDone[0] = false;
      final java.lang.Runnable partStart = new java.lang.Runnable() {
        public void run() {
          Throwable t;
          synchronized( threadCountLock ) {
            // Counting starts before runPart, so waitForThreads also waits for parts that keep
            // running after they report ready.
            ++threadCount;
            t = null;
          }
          try {
            // can only run the part once it is initialised.
            if( 2 == part.getState() ) {
              part.runPart();
            }
          } catch( final RuntimeException re ) {
            t = re;
            // Unchecked exceptions and errors are recorded for the log in finally and then
            // rethrown; checked exceptions are only logged.
            throw re;
          } catch( final Exception e ) {
            t = e;
          } catch( final OutOfMemoryError oome ) {
            t = oome;
            // An OutOfMemoryError is handed to NoMemoryHandler and not rethrown.
            NoMemoryHandler.run();
          } catch( final Error e ) {
            t = e;
            throw e;
          } finally  {
            // The flag is set before notifying so that the waiting loop sees it on waking and does
            // not wait for a part that has already finished.
            isDone[0] = true;
            synchronized( startingPartLock ) {
              startingPartLock.notifyAll();
            }
            // this thread no longer running.
            synchronized( threadCountLock ) {
              --threadCount;
              // Wakes waitForThreads so it can recheck the count without waiting for its next 700
              // ms poll.
              threadCountLock.notifyAll();
            }
            if( null != t ) {
              HQNlogger.log( "ComponentManagement" , 0 ,
                part.getName() + " failed due to " + t);
            }
          }
        }
      };
      // The lock is held while scheduling, so the worker's notify in finally cannot run until this
      // thread is waiting; wait releases the lock for the worker.
      synchronized( startingPartLock ) {
        WorkerThreadPool.LONG_TASKS.schedule( partStart , part.getName() );

        // can only return when one of these conditions are met
        try {
          // Waiting ends when the part thread finishes, the part reaches ready (partIsReady
          // notifies this same lock), or the application is interrupted; the 700 ms timeout
          // rechecks all three.
          while( !( isDone[0] || part.reachedReady()
                                              || isInterrupted() ) ) {
            startingPartLock.wait( INTERRUPTED_POLL_MILLIS );
          }
        } catch( final InterruptedException be ) {
        }

      }
      // A part that finished or was interrupted without reaching ready fails the whole start-up.
      if( !part.reachedReady() ) {
        HQNlogger.log( "ComponentManagement" , 0 ,
          part.getName()+" failed to reach READY state" );
        return false;
      }
    }
    return true;
  }
  /**
  Initialises the parts, repeating passes until every part has
  initialised.
  @throws PartInitError if this takes MAX_INIT_LOOPS passes.
  */
  final void initParts( final Part[] partArray )
    throws Exception, PartInitError  {
    boolean isReadyToInit = false;
    int tryingCount = 0;
    while( !isReadyToInit ) {
      // The count is checked before each pass, so at most 19 passes run and the 20th attempt
      // throws. Example: a part that keeps returning false from initialise leads to PartInitError
      // after pass 19.
      if( ++tryingCount == Application.MAX_INIT_LOOPS ) {
        HQNlogger.log( EVENT_LOGGING_SUBJECT, 0 ,
          "Took too many loops to boot all dependencies" );
        throw new Application.PartInitError(
          "Took too many loops to boot all dependencies" );
      }
      // Assume this pass completes everything; any part whose initialise returns false forces
      // another pass.
      isReadyToInit = true;
      for( int i =0 ; i < partArray.length ; ++i ) {
        final Part part = partArray[ i ];
        // Only parts still in state 1 are tried, so parts already initialised are skipped on later
        // passes.
        if( 1 == part.getState() ) {
          try {
            if( !part.initialise() ) {
              isReadyToInit = false;
            }
          } catch( final BadOptionException boe ) {
            HQNlogger.log( part.getName() , 0 , boe.getMessage() );
            // A failure is logged under the part's own name and rethrown, which ends
            // initialisation without further passes.
            throw boe;
          } catch( final Exception e ) {
            HQNlogger.log( part.getName() , 0 , e.toString() );
            throw e;
          }
        }
      }

    }
  }
  /**
  Called when a part is ready; wakes any thread waiting on its lock.
  */
  public final void partIsReady( final Part part ) {
    // Notifies the same lock that startParts waits on, so the starter thread stops waiting as soon
    // as the part is ready.
    final Object lock = part.getLock();
    synchronized( lock ) {
      lock.notifyAll();
    }
  }
  /*
  Shutdown Utilities.
  */
  private void doShutdownNotifications() {

    // Notifiables run in registration order on the calling thread; an exception from one stops the
    // notifiables after it.
    for( final Iterator i = shutdownNotifiables.iterator() ; i.hasNext() ; ) {
      final AppShutdownNotifiable n = (AppShutdownNotifiable)i.next();
      n.onApplicationShutdown();
    }
  }

  /**
  The default main procedure:
  <ol>
  <li>Initialise Parts
  <li>Run Parts
  <li>Wait for threads
  <li>exit
  </ol>
  */
  protected final void defaultMain() throws Error {
    try {
      // PartInitError extends Error, so it is not caught here and propagates unwrapped; checked
      // exceptions are wrapped in Error.
      initApp();
    } catch( final Exception e ) {
      throw new Error( e );
    }
    startApp();
    // Blocks while part threads are running; once the application is interrupted, the wait is cut
    // off after 5000 ms.
    waitForThreads();

    // exitApp does not exit at once: it registers the shutdown hook and a forced exit 5000 ms
    // later.
    exitApp();
  }

  /**
  Whether this is a test application. For test applications the
  WorkerThreadPool is not shut down on interrupt.
  */
  protected boolean isTestApplication() {
    // Subclasses override this to return true, which keeps the worker pool running when
    // interruptApp is called.
    return false;
  }

/**
  Shows an error message box if a display is available.
  */
  public static final void showMessageBoxIfPossible( final String message ) {
    // if not headless, then show box
    if( !GraphicsEnvironment.isHeadless() ) {
      // The headless check avoids creating Swing windows where there is no display; any failure
      // while showing the dialog is ignored.
      try {
        // A temporary frame serves as the dialog's parent and is disposed once the modal dialog
        // returns.
        final JFrame fakeparent = new JFrame();
        JOptionPane.showMessageDialog(
          fakeparent ,message ,Application.getProductName() ,
          JOptionPane.ERROR_MESSAGE );
        fakeparent.dispose();
      } catch( final Throwable ignore ) {
      }
    }
  }


/**
Thrown when the parts cannot be initialised.
*/
  public static final class PartInitError extends Error {

    /**
     * The private constructor means only Application can throw this error, as initParts does.
     */
    private PartInitError( final String errorString ) {
      super( errorString );
    }
  }

}
