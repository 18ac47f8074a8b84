/*
 * Something told when the Application shuts down, before any part is shut down.
 */
package com.solvatro.application;

/** AppShutdownNotifiable.java: a listener for Application shutdown.
 * @see Application#addShutdownNotifiable
 */
public interface AppShutdownNotifiable {
  /** onApplicationShutdown: called at the start of the Application's shutdown. */
  void onApplicationShutdown();
}
