/*
 * Implements the Part lifecycle as final template methods that wrap the abstract do_ hooks and
 * move an integer state from 1 up to 6 under the part's own monitor. Every state change is logged.
 * The first arrival at state 4 marks the part ready and reports it to the Application singleton,
 * or to a test Application set in its place. On Mac OS, every part except the Mac part gets the
 * Mac part singleton added at the front of its dependencies.
 */
package com.solvatro.application;

import com.solvatro.HQNlogger;
import com.solvatro.RuntimeOptions;
import com.solvatro.util.CircularArrayList;
import com.solvatro.util.StandardUtils;

import java.util.Collections;
import java.util.List;

/** PartDefault.java: an abstract base class for implementors of Part
 * @see Part
 */
public abstract class PartDefault implements Part {
  /** name of the Mac support part class, on which every other part
   * depends when running on Mac OS.
   */
  public static final String MACPART_CLASS_NAME =
    "com.solvatro.DPP.SOAR.MacPart.MacPart";

  /**
   * Package-private form with an empty shared dependency list; unlike the protected constructor,
   * it never adds the Mac part dependency.
   */
  PartDefault(String sName) {
    dependencies = Collections.EMPTY_LIST;
    name = sName;
  }
  /**
   * getClass() gives the concrete subclass here, so only the Mac part class itself escapes the
   * extra dependency.
   */
  protected PartDefault(List dependencyList, String sName) {
    name = sName;

    //every PartDefault on the Mac that doesn't identify itself as the MacPart
    //implicitly depends on the MacPart
    if (RuntimeOptions.runningOnMacOS()
      && !MACPART_CLASS_NAME.equals(getClass().getName())) {
      CircularArrayList withMacPart = new CircularArrayList(dependencyList);
      withMacPart.addFirst(DynamicLoader.getPartSingleton(MACPART_CLASS_NAME));
      dependencies = withMacPart;
    } else {
      dependencies = dependencyList;
    }
  }

  private final String name;
  public final String getName() { return name; }

  private final List dependencies;
  public final List getDependencies() { return dependencies; }

  private int state = 1;
  public final synchronized int getState() { return state; }

  private String[] arguments = StandardUtils.NO_STRINGS;
  public String[] getArguments() { return arguments; }
  public void setArguments(String[] a) { arguments = a; }

  /** Initialise this part via do_initialise; if that returns true the
   * state changes to initialised.
   * @see #do_initialise
   */
  public final boolean initialise() throws Exception {
    // State moves to 2 only on a true result; a false return or an exception leaves the state as
    // it was.
    boolean result = do_initialise();
    if (result) setState(2);
    return result;
  }

  /** Run this part via do_runPart, setting the running state before and
   * the finished state afterwards, even if it throws.
   * @see #do_runPart
   */
  public final void runPart() throws Exception {
      // State is 3 while do_runPart runs and becomes 5 however it ends, so an exception still
      // records the part as finished before it propagates.
      setState(3);
      try { do_runPart(); }
      finally { setState(5); }
  }

  /** See Part for interface docs.
   * @see #do_interrupt
   */
  public final void interrupt() {
    // Does not change the state; any change is left to do_interrupt.
    do_interrupt();
  }

  /** Shut this part down via do_shutdown, then set the final state even
   * if it throws.
   * @see #do_shutdown
   */
  public final void shutdown() {
      try {
          do_shutdown();
      } finally {        
          setState(6);
      }
  }

  public final void setStateReady() {
    setState(4);
  }

  /** shouldInterruptOnNoMemory: implement out-of-memory handling default
   * @return false.
   */
  public boolean shouldInterruptOnNoMemory() {
    return false;
  }

  public final Object getLock() { return _partLock; }

  private final Object _partLock = new Object();
  private volatile boolean _reachedReady;

  public final boolean reachedReady() {
    return _reachedReady;
  }

  /** onStateChangeFrom: log state names on change
   */
  protected void onStateChangeFrom(int oldState) {
    int state = getState();
    // States 3 to 5 are logged at level 3 and all others at level 4. The state indexes STATE_TEXT
    // directly, so every value set must lie within that array.
    if(state >= 3 && state <= 5) {
      HQNlogger.log("ComponentManagement", 3,
        getName() + " : " + STATE_TEXT[state]);
    } else {
      HQNlogger.log("ComponentManagement", 4,
        getName() + " : " + STATE_TEXT[state]);
    }
  }

  /** Do anything you need to do to initialise this part.
   * @return boolean true if was initialised okay, false if couldn't init
   * @throws Exception optionally, so you don't have to catch checked
   * exceptions here.
   */
  protected abstract boolean do_initialise() throws Exception;

  /** do_runPart: run the guts of your part, after it's been initialised.
   * Whatever happens, PartDefault.runPart sets the finished state afterwards.
   * @throws Exception purely so you don't have to handle anything at this level
   */
  protected abstract void do_runPart() throws Exception;

  /** do_interrupt: run your part's stop code to stop its components running.
   */
  protected abstract void do_interrupt();

  /** do_shutdown: run your part's shut down code to terminate things
   * completely.
   */
  protected abstract void do_shutdown();

  /**
   * Runs with the part's monitor held, so partIsReady and onStateChangeFrom are also called under
   * that lock.
   */
  private synchronized void setState(int newState)
  {
    int oldState = state;
    state = newState;
    //first arrival at the ready state is reported to the application
    if (4 == state && 4 > oldState) {
      // Fires only on a move up from a lower state: 2 to 4 reports readiness, while 4 to 4, 5 to 4
      // or 6 to 4 does not.
      _reachedReady = true;
      getApplication().partIsReady(this);
    }  
    onStateChangeFrom(oldState);
  }

  //Application used in place of the singleton when set
  private Application testApplication;

  protected final Application getApplication() {
      // A test Application set through the package-private setApplication replaces the singleton
      // for ready reports.
      return (null == testApplication)
      ? Application.getSingleton()
      : testApplication;
  }

  final void setApplication(Application app) {
      testApplication = app;
  }
}
