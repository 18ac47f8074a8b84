/*
 * The file and process operations HqnFile cannot do with java.io alone: locks, links, copies, and
 * finding and reprioritising child processes. HqnFile loads one implementation by name,
 * com.solvatro.io.FWOSFileOperationsImpl, when it initialises.
 */
package com.solvatro.io;

import java.io.IOException;

/**
 * Platform-dependent file operations used by HqnFile.
 *
 * @see HqnFile
 */
public interface FWOSFileOperations {

  /**
   * Whether the file is locked against changes.
   */
  boolean isLocked (HqnFile file) throws IOException;

  /**
   * Sets or clears the lock on the file.
   */
  void lock (HqnFile file, boolean lockFile) throws IOException;

  /**
   * Makes <code>link</code> a link to <code>target</code>.
   */
  void createLink (HqnFile target, HqnFile link) throws IOException;

  /**
   * Whether the file is a link.
   */
  boolean isLink (HqnFile file) throws IOException;

  /**
   * The file a link points to.
   */
  HqnFile resolveLink (HqnFile link) throws IOException;

  /**
   * The PID of the newest child process of this process running the program.
   *
   * @throws IOException if no such child is running.
   */
  long findChildProcessID (String program) throws IOException;

  /**
   * Sets the priority of a process, in an implementation-dependent way.
   */
  void setChildProcessPriority (long pid, int level) throws IOException;

  /**
   * Copies one file.
   */
  void copy (HqnFile from, HqnFile to, FWOSFileFlags flags) throws IOException;

  /**
   * Copies the files and folders in one directory into another.
   */
  void copyTree (HqnFile from, HqnFile to, FWOSFileFlags flags) throws IOException;
}
