/*
 * A component the Application drives through its life cycle: created (1), initialised (2),
 * running (3), ready (4), finished (5) and shut down (6). STATE_TEXT names each state for the log.
 */
package com.solvatro.application;

import java.util.List;

/** Part.java: a component of an Application, started after the parts it
 * depends on and shut down before them.
 * @see PartDefault
 * @see Application
 */
public interface Part {
  /** Names of the part (and application) states, indexed by state number;
   * index 0 is not a state.
   */
  String[] STATE_TEXT = {
    "UNKNOWN", "CREATED", "INITIALISED", "RUNNING", "READY", "FINISHED", "SHUTDOWN"
  };

  /** getName: the name the part logs under. */
  String getName();

  /** getDependencies: the parts that must be started before this one. */
  List getDependencies();

  /** getState: the current state, an index into STATE_TEXT. */
  int getState();

  /** setArguments: hand the part its arguments before it is initialised. */
  void setArguments(String[] arguments);

  /** initialise: get ready to run.
   * @return false to be tried again on the next initialisation pass.
   */
  boolean initialise() throws Exception;

  /** runPart: run the part, reaching the ready state once it is serving.
   * It either returns or blocks until interrupted.
   */
  void runPart() throws Exception;

  /** interrupt: stop the part running. */
  void interrupt();

  /** shutdown: terminate the part completely. */
  void shutdown();

  /** shouldInterruptOnNoMemory: whether to interrupt this part when the heap is exhausted. */
  boolean shouldInterruptOnNoMemory();

  /** getLock: the object notified when the part becomes ready or its run ends. */
  Object getLock();

  /** reachedReady: whether the part has ever reached the ready state. */
  boolean reachedReady();
}
