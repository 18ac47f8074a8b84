/*
 * Extends java.io.File with retrying renames and deletes, cached parent and canonical forms,
 * directory listings that return HqnFile objects, link handling, and helpers for child processes.
 * Everything that needs native support goes through one FWOSFileOperations instance loaded by name
 * when the class initializes. That covers locking, link creation and resolution on Mac OS X,
 * copying, PID lookup and process priority. When the instance could not be loaded, those methods
 * throw UnsupportedOperationException. Renames go through renameToWithRetries and
 * renameToWithLocks, and on Windows a delete polls until the file is really gone. Each instance
 * caches its parent and its resolved absolute form, and the public rename methods clear the
 * latter. Static state shared by all instances is the skipped-roots set, guarded by its own
 * monitor, and a weak map from started processes to PIDs, filled by exec and read by
 * getChildProcessID.
 */
package com.solvatro.io;

import com.solvatro.HQNlogger;
import com.solvatro.RuntimeOptions;
import com.solvatro.util.ClosedHashSet;
import com.solvatro.util.NonLinkException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * A wrapper for java.io.File with a few utility functions for retrying
 * renames and deletes, and performing operations that require additional
 * native support.
 *
 * <p>The native operations are only available when the platform-dependent
 * implementation class can be loaded; otherwise the methods that need it
 * throw <code>UnsupportedOperationException</code>.</p>
 */

public class HqnFile extends File {

  /*
   * Maps the child processes started by exec() to their PIDs, so that their
   * priorities can be set later.
   */

  private final static WeakHashMap __processes = new WeakHashMap (7);
  /**
   * Held for the whole of exec(), from starting the child to recording its PID. Only one child
   * started through exec() is being searched for at any time, and other exec calls wait, possibly
   * for the full PID search time.
   */
  private final static Object EXEC_LOCK = new Object ();
  // Maximum time spent looking for the PID of a newly started child process
  private final static int MAX_PID_WAIT_MILLIS = 4000;

  static final long serialVersionUID = -7098619064753864538L;

  /*
   * For instantiating the platform-dependent file operations implementation and
   * having a reference to it for performing operations
   */

  private static final FWOSFileOperations __fwosFileOperationsImpl;
  /**
   * Looked up by name with Class.forName, so a missing implementation class shows up only as
   * ClassNotFoundException at run time and leaves the native operations unavailable.
   */
  private static final String FWOSFILEOPERATIONS_IMPL_NAME = "com.solvatro.io.FWOSFileOperationsImpl";

  static {
    // The instance is built in a local so that the final field is assigned exactly once, whichever
    // branch is taken.
    FWOSFileOperations fwosFileOperationsImpl = null;
    try {
      // newInstance needs an accessible no-argument constructor; a loaded class that does not
      // implement FWOSFileOperations fails the cast with an uncaught ClassCastException.
      fwosFileOperationsImpl =
        (FWOSFileOperations)(Class.forName (FWOSFILEOPERATIONS_IMPL_NAME).newInstance ());
    } catch (InstantiationException e) {
      // A class that exists but cannot be instantiated is fatal: the Error aborts initialization
      // of HqnFile, so the whole class becomes unusable rather than running without native
      // support.
      throw new Error (e.toString ());
    } catch (IllegalAccessException e) {
      throw new Error (e.toString ());
    } catch (ClassNotFoundException e) {
      // no native implementation on this platform
    }
    // Stays null when the class was not found; every native-backed method tests for null and
    // throws UnsupportedOperationException.
    __fwosFileOperationsImpl = fwosFileOperationsImpl;
  }

  /**
   * This is empty HqnFile array, in case nobody likes null pointers.
   */
  public static final HqnFile[] NO_HQNFILES = new HqnFile[0];

  /**
   * The maximum number of times to try modifying a filename until we give up.
   */
  private static final int MAX_EXTENSION = 256;

  /**
   * The path of the program <code>shelllink</code>, which is used to
   * resolve <code>.lnk</code> files on Win32.
   */
  static String SHELLLINK_LOCATION = new String ("shelllink.exe");

  /**
   * The maximimum time to try renaming, in milliseconds.
   */
  private static final int RENAME_TOTAL_RETRY_TIME = 5000;
  /**
   * This variable controls the increment to the amount of
   * <code>RENAME_TOTAL_RETRY_TIME</code> we just used.
   */
  private static final int RENAME_RETRY_TIME_INC = 5;

  /**
   * The maximimum time to try testing whether a file exists, in milliseconds,
   * after a delete operation on Windows is thought to have been successful.
   */
  private static final int EXIST_TOTAL_RETRY_TIME = 5000;
  /**
   * This variable controls the increment to the amount of
   * <code>EXIST_TOTAL_RETRY_TIME</code> we just used.
   */
  private static final int EXIST_RETRY_TIME_INC = 5;

  /**
   * All logging in this class goes to the <code>File Manager</code> subject.
   */
  private static final String LOG_SUBJECT = "File Manager";

  /**
   * The parent of this file. This is cached to avoid reprocessing the filename
   * string for multiple accesses. A value of <code>this</code> means the
   * parent has not been worked out yet.
   */
  private HqnFile parent;

  /**
   * We reuse the canonical cached object so that repeated conversions don't
   * break the equals based on the unresolved canonical path.
   */
  private HqnFile canonicalCache;

  /**
   * The roots we want to skip when listing roots with listRoots().
   */
  private final static Set __rootsToSkip;
  static {
    // Runs after the earlier static fields are set, and is filled by defaultSkipRoots, so the
    // platform defaults are in place before the first listRoots call.
    __rootsToSkip = new ClosedHashSet();
    // defaultSkipRoots locks the set and then calls skipRoot, which locks it again; Java monitors
    // are reentrant, so this does not block.
    defaultSkipRoots();
  }

  /**
   * Creates a new instance of <code>HqnFile</code>.
   *
   * @param parent  The parent of this new <code>HqnFile</code>.
   * @param child   The child path element of this new path.
   */
  public HqnFile (final String parent, final String child) {
    // The parent is built as an HqnFile first, so the child's cached parent is set at once and
    // getParentHqnFile need not parse the path.
    this (new HqnFile (parent), child);
  }

  /**
   * Creates a new instance of <code>HqnFile</code>.
   *
   * @param path    The path element for this new path.
   */
  public HqnFile (final String path) {
    super (path);
    // The self-reference marks the parent as not yet computed. A distinct marker is needed because
    // null is the cached value meaning the path has no parent.
    this.parent = this;
  }

  /**
   * Copy constructor
   *
   * @param f       The file to copy.
   */
  public HqnFile (final File f) {
    // Only the path is copied; the new object starts with an uncomputed parent and an empty
    // canonical cache.
    this (f.getPath ());
  }  
  
  /**
   * Creates a new instance of <code>HqnFile</code>.
   *
   * @param parent  The parent of this new <code>HqnFile</code>.
   * @param child   The child path element of this new path.
   */
  public HqnFile (final HqnFile parent, final String child) {
    super (parent, child);
	// The given parent object becomes the cached parent, so later getParentHqnFile calls return
	// that same instance.
	this.parent = parent;
  }

  /**
   * Returns the parent of this file.
   *
   * @return the parent of this file.
   */
  public final HqnFile getParentHqnFile () {
    // Computed lazily once. Example: for 'docs/a.txt', super.getParent() gives 'docs', which is
    // wrapped and reused; for 'a.txt' it gives null, and that null is cached so the check is not
    // repeated.
    if (this.parent == this) {
      String parentStr = super.getParent ();
      if (parentStr == null) {
        this.parent = null;
      } else {
        this.parent = new HqnFile (parentStr);
      }
    }
    return this.parent;
  }

  /**
   * Returns the path of the parent of this file.
   *
   * @return the parent of this file.
   */
  public final String getParent () {
    // Overrides File.getParent so that both routes share one cache; the string is taken from the
    // cached HqnFile.
    HqnFile parent = getParentHqnFile ();
    return ((parent == null) ? null : parent.getPath ());
  }

  /**
   * Rename this file to a new file. If the destination exists, delete
   * it first.
   *
   * @param newFile The new file to rename this file to.
   * @return <code>true</code> if the rename succeeds;
   *         <code>false</code> otherwise.
   * @throws NullPointerException If <code>newFile</code> is 
   *         <code>null</code>.
   * @throws SecurityException  If a security manager exists and its
   *              <code>checkWrite</code> or <code>checkDelete</code>
   *              methods deny write access to the old pathname or
   *              write or delete access to the new pathname.
   */
  public boolean renameWithOverwrite (final HqnFile newFile) {
    // An existing destination, whether a single file or a whole directory tree, is removed with
    // deleteDir before renaming.
    if (newFile.exists ()){
      try {  
        newFile.deleteDir ();
      } catch (IOException e){
        // If deletion fails partway, some of the destination may already be gone, and no rename is
        // attempted.
        return false;
      }
    }

    // Yields the processor before renaming; the rename itself still retries for about five seconds
    // through renameTo.
    Thread.yield ();

    return renameTo (newFile);
  }
  
  /**
   * Rename this file to a new file with a different name if the
   * destination exists. If the destination exists, an integer and a dot
   * are put in front of the name.  Return the name used or null if a
   * unique name could not be found.
   *
   * <p>It makes up to 256 attempts to find an unused name. If these all
   * fail, it gives up and returns <code>null</code>.
   *
   * @param newFile The file to rename this file to.
   * @return the name used or <code>null</code>
   *
   * @throws NullPointerException If <code>newFile</code> is 
   *         <code>null</code>.
   * @throws SecurityException  If a security manager exists and its
   *              <code>checkWrite</code> or <code>checkDelete</code>
   *              methods deny write access to the old pathname or
   *              write or delete access to the new pathname.
   */
  public HqnFile renameUnique (final HqnFile newFile) {
    // Counts the numeric prefixes tried; 0 stands for the unchanged destination name.
    int num=0;
    final String parentPathname = newFile.getParent ();
    final String filename = newFile.getName();
    // The prefix is the destination's parent path plus a separator, e.g. '/tmp/' for '/tmp/a.txt'.
    // Each try truncates back to it and appends the number, a dot and the original name.
    final StringBuffer newName = new StringBuffer ((parentPathname == null) ? ""
                                                   : parentPathname + separatorChar);
    final int prefixLength = newName.length ();
    HqnFile renameTo = newFile;

    // Example: if /tmp/a.txt and /tmp/1.a.txt both exist, this tries /tmp/1.a.txt and then
    // /tmp/2.a.txt, and renames to the first name that is absent.
    while (renameTo.exists ()) {
      ++num;
      // Gives up once prefixes 1 through 256 have all been found in use.
      if (num>MAX_EXTENSION) {
        return null;
      }
      newName.setLength (prefixLength);
      newName.append (Integer.toString (num));
      newName.append ('.');
      newName.append (filename);
      renameTo = new HqnFile (newName.toString ());
    }

    // Uses the retrying renameTo, so a failing rename can take several seconds before null is
    // returned.
    if (renameTo (renameTo)) {
      return renameTo;
    } else {
      return null;
    }
  }

  /**
   * Attempt to rename a file once, without further retries. Performs
   * a lock and unlock operation around the rename on Mac OS.
   *
   * @param newName The new file to rename this file to.
   * @return <code>true</code> if the rename succeeds;
   *         <code>false</code> otherwise.
   */
  public boolean renameToWithoutRetries (final HqnFile newName) 
  {
    /*
     * The cached canonical name is set to null here in the event that the
     * rename succeeds, to prevent the cache message from continuing to return
     * something bogus.
     */
    canonicalCache = null;
    // A single attempt, including the Mac unlock and relock, with no sleeping.
    return renameToWithLocks (newName);
  }

  /**
   * Rename this file to a new file. Performs a lock and unlock
   * operation around the rename on Mac OS, and retries for a while if
   * the rename fails. This does <em>not</em> delete the new
   * file if it exists already; use <code>renameWithOverwrite()</code>
   * instead.
   *
   * @param newName The new file to move this file to.
   * @return <code>true</code> if the rename succeeds;
   *         <code>false</code> otherwise.
   * @throws NullPointerException  If <code>newName</code> is 
   *            <code>null</code>.
   * @throws SecurityException  If a security manager exists and its
   *              <code>checkWrite</code> or <code>checkDelete</code>
   *              methods deny write access to the old pathname or
   *              write or delete access to the new pathname.
   */
  public boolean renameTo (final HqnFile newName) {
    /*
     * The cached canonical name is set to null here in the event that the
     * rename succeeds, to prevent the cache message from continuing to return
     * something bogus.
     */
    canonicalCache = null;
    // Uses the default 5000 ms budget. This is an overload, not an override: a call whose argument
    // is typed as File goes to File.renameTo and gets neither retries nor cache clearing.
    return renameToWithRetries (newName, RENAME_TOTAL_RETRY_TIME);
  }

  /**
   * Rename this file to a new file. Performs a lock and unlock
   * operation around the rename on Mac OS, and retries with growing
   * pauses until the rename succeeds or the retry period is used up.
   * This does <em>not</em> delete the new file if it exists already;
   * use <code>renameWithOverwrite</code> instead.
   *
   * @param newName The new file to move this file to.
   * @param totalRetryPeriod The total length of time, in milliseconds, it is
   *	reasonable to spend retrying.
   * @return <code>true</code> if the rename succeeds;
   *         <code>false</code> otherwise.
   * @throws NullPointerException  If <code>newName</code> is 
   *            <code>null</code>.
   * @throws SecurityException  If a security manager exists and its
   *              <code>checkWrite</code> or <code>checkDelete</code>
   *              methods deny write access to the old pathname or
   *              write or delete access to the new pathname.
   */
  public final boolean renameToWithRetries (final HqnFile newName,
                                            final int totalRetryPeriod) {
    boolean interrupted = false;
    int timeSlept = 0;
    int sleepPeriod = 0;

    // Sleeps grow by 5 ms each round (5, 10, 15, ...), so after n failures the total is 5n(n+1)/2
    // ms. With 5000 ms, the 44th sleep brings the total to 4950, a 45th attempt runs, and its 225
    // ms sleep reaches 5175, ending the loop. A zero or negative period makes no attempt and
    // returns false.
    while (!interrupted && timeSlept < totalRetryPeriod) {
      if (renameToWithLocks (newName)) {
        return true;
      } else {
        try {
          sleepPeriod += RENAME_RETRY_TIME_INC;
          Thread.sleep (sleepPeriod);
          timeSlept += sleepPeriod;
        } catch (InterruptedException e) {
          // An interrupt ends the retries at once, and the method then returns false.
          interrupted = true;
        }
      }
    }
    return false;
  }
  
  /**
   * Does the work of a rename, once.  A convenient place to
   * add logging if we need it.
   *
   * @param newName The new file to move this file to.
   * @return <code>true</code> if the rename succeeds;
   *      <code>false</code> otherwise.
   */
  private boolean renameToWithLocks (final HqnFile newName) {
    
    /*
     * On Mac OS a locked file is unlocked for the rename and the lock is
     * restored afterwards. Other platforms use the default implementation.
     */

    if (RuntimeOptions.runningOnMacOS () && __fwosFileOperationsImpl != null) {
      // Unlock the file for the rename if it is locked.
      final boolean inLock = isLocked ();
      // The lock state is read before the rename, because afterwards the file lives at the new
      // path.
      if (inLock) {
        lock (false);
      }
      // Call the superclass implementation.
      final boolean ret = super.renameTo (newName);
      // Re-lock the new file if we used the lock on the original one.
      if (inLock) {
        // The lock is put back on whichever path now holds the file: the new name on success, the
        // original name on failure.
        if (ret) {
          newName.lock (true);
        } else {
          lock (true);
        }
      }
      return ret;
    } else {
      // Platforms other than Mac OS, and Mac OS without the native operations, get File.renameTo
      // directly, with no lock handling.
      return super.renameTo (newName);
    }
  }

  /**
   * Deletes a file.
   *
   * On Windows, if the superclass delete operation succeeds, this method
   * also waits until the file is really gone.
   */
  public boolean delete () {
    // Only Windows waits for the file to disappear; other platforms return File.delete's result
    // unchanged. deleteDirAux calls this too, so recursive deletes on Windows confirm each entry.
    return RuntimeOptions.runningOnWindows() ? deleteWithCheck () : super.delete ();
  }

  /**
   * Deletes a file, and only returns <code>true</code> when it is
   * certain that the file is really, truly gone.
   *
   * This private utility method performs the superclass delete operation, and
   * if it succeeds, a further test. The test waits for the file to cease to 
   * exist. If the wait expires the file system has failed to perform the 
   * operation within the alotted time. The pauses between the checks grow
   * with each attempt.
   *
   * @return true if delete succeeded and was verified.
   */
  private boolean deleteWithCheck () {
    int timeSlept = 0;
    int sleepPeriod = 0;
    // The existence polling starts only after a successful delete; a failed delete returns false
    // at once.
    boolean ret = super.delete ();

    if (ret) {
      ret = false;
      // Polls exists() between sleeps of 5, 10, 15 ... ms, about 45 checks over roughly five
      // seconds, as in renameToWithRetries. If the file is still visible after that, false is
      // returned even though the delete call succeeded. An interrupted sleep is swallowed and
      // polling goes on.
      while (!ret && timeSlept < EXIST_TOTAL_RETRY_TIME) {
        ret = !this.exists ();
        if (!ret) {
          try {
            sleepPeriod += EXIST_RETRY_TIME_INC;
            Thread.sleep (sleepPeriod);
            timeSlept += sleepPeriod;
          } catch (InterruptedException e) {
          }
        }
      }
    }
    return ret;
  }

  /**
   * Returns an array of abstract pathnames denoting the files in the
   * directory denoted by this abstract pathname.
   *
   * @return An array of <code>HqnFile</code> objects denoting the files and
   *	directories in the directory denoted by this abstract pathname.
   *	The array will be empty if the directory is empty.  Returns
   *	<code>null</code> if this abstract pathname does not denote a
   *	directory, or if an I/O error occurs.
   *
   * @exception  SecurityException
   *             If a security manager exists and its <code>checkRead</code>
   *             method denies read access to the directory
   */
  public HqnFile[] listHqnFiles () {
    // list() returns null for a non-directory or on an I/O error, and that null is passed straight
    // through.
    String[] ss  = list ();
    if (ss == null) {
      return null;
    }

    int n = ss.length;
    HqnFile[] fs = new HqnFile[n];
    // Slight hack to avoid calling getPath() repeatedly
    String hqnPathStr = getPath ();

    for (int i = 0; i < n; i++) {
      // Each child is built from this object's path string, so its cached parent is a fresh
      // HqnFile for the same path rather than this instance.
      fs[i] = new HqnFile (hqnPathStr, ss[i]);
    }
    return fs;
  }

  /**
   * Returns an array of abstract pathnames denoting the files in the
   * directory denoted by this abstract pathname that satisfy the specified
   * filter.
   *
   * @param filter A filter object.
   *
   * @return An array of <code>HqnFile</code> objects denoting the files and
   *	directories in the directory denoted by this abstract pathname 
   *    and matching the <code>filter</code>.
   *	The array will be empty if the directory is empty.  Returns
   *	<code>null</code> if this abstract pathname does not denote a
   *	directory, or if an I/O error occurs.
   *
   * @exception  SecurityException
   *             If a security manager exists and its <code>checkRead</code>
   *             method denies read access to the directory
   */
  public HqnFile[] listHqnFiles (FilenameFilter filter) {
    String ss[] = list();
    if (ss == null) return null;
    Vector v = new Vector ();
    // Slight hack to avoid calling getPath() repeatedly
    String hqnPathStr = getPath();

    for (int i = 0; i < ss.length; i++) {
      // A null filter accepts every name; the filter is given this directory and the bare entry
      // name.
      if ((filter == null) || filter.accept (this, ss[i])) {
        v.addElement (new HqnFile (hqnPathStr, ss[i]));
      }
    }
    // Copies the accepted entries into an array sized exactly to the matches, so no slot is null.
    HqnFile[] files = new HqnFile[v.size ()];
    for (int i = 0; i < files.length; i++) {
      files[i] = (HqnFile)v.elementAt(i);
    }
    return files;
  }
  
  /**
   * Returns an array of abstract pathnames denoting the files in the
   * directory denoted by this abstract pathname that satisfy the specified
   * filter.
   *
   * @param filter A filter object.
   *
   * @return An array of <code>HqnFile</code> objects denoting the files and
   *	directories in the directory denoted by this abstract pathname 
   *    and matching the <code>filter</code>.
   *	The array will be empty if the directory is empty.  Returns
   *	<code>null</code> if this abstract pathname does not denote a
   *	directory, or if an I/O error occurs.
   *
   * @exception  SecurityException
   *             If a security manager exists and its <code>checkRead</code>
   *             method denies read access to the directory
   */
  public HqnFile[] listHqnFiles (FileFilter filter) {
    // HqnFile children are built first because FileFilter.accept takes a File, not a name.
    File ss[] = listHqnFiles();
    if (ss == null) return null;
    Vector v = new Vector ();

    for (int i = 0; i < ss.length; i++) {
      if ((filter == null) || filter.accept(ss[i])) {
        // Each accepted entry is wrapped again by path, so the results are new objects, not the
        // ones passed to the filter.
        v.addElement (new HqnFile (ss[i]));
      }
    }
    HqnFile[] files = new HqnFile[v.size ()];
    for (int i = 0; i < files.length; i++) {
      files[i] = (HqnFile)v.elementAt(i);
    }
    return files;
  }
    
  /**
   * Gets a list of all files contained in the directory, optionally
   * recursing to subdirectories.
   *
   * @param recurseFilter A filter object for the recursion condition.
   * If null, then recursion is to all subfiles.
   * @param resultFilter A filter object for extra control of the
   * listed files. If null, no additional filter is applied.
   * @param maxRecursionDepth The maximum depth of recursion. A value of
   * 0 is treated as unlimited depth; a positive value is the number of
   * levels of subdirectories descended into.
   * @return An array of all files in the directory.
   */

  public HqnFile[] listHqnFiles (final FileFilter recurseFilter,
                                 final FileFilter resultFilter,
                                 int maxRecursionDepth) {
    // Results from every level collect in one list in depth-first order: each directory entry
    // comes before the contents of that subdirectory.
    Collection c = new ArrayList ();
    listHqnFiles (recurseFilter, resultFilter, maxRecursionDepth, 0, c);
    // Passing the empty array gives a correctly typed HqnFile[]; toArray allocates one of the
    // right size when the list is not empty.
    return (HqnFile [])(c.toArray (NO_HQNFILES));
  }

  /**
   * Recursive walker function that lists all files, optionally recursively.
   *
   * @param recurseFilter A filter object for the recursion condition.
   * @param resultFilter A filter object for extra control of the listed
   * files. If null, no additional filter is applied.
   * @param maxRecursionDepth The maximum depth of recursion. A value of 0 is
   * treated as unlimited depth.
   * @param currDepth The current depth of recursion.
   * @param c A collection to accumulate the results in.
   * @see #listHqnFiles(FileFilter,FileFilter,int)
   */

  private void listHqnFiles (final FileFilter recurseFilter,
                             final FileFilter resultFilter,
                             final int maxRecursionDepth,
                             final int currDepth,
                             final Collection c) {
    int recurseTest;
    // Example with maxRecursionDepth 1: the top call (depth 0) descends into subdirectories, and
    // their calls at depth 1 list only their own entries. A value of 2 reaches one level further,
    // and 0 never stops.
    if ((0 == maxRecursionDepth) || (maxRecursionDepth > currDepth)) {
      recurseTest = 1;
    } else {
      recurseTest = 0;
    }
    // A directory that cannot be listed yields null and adds nothing, without raising an error.
    final HqnFile [] fs = this.listHqnFiles ();

    if (null == fs) return;
    
    for (int i = 0; i < fs.length; i++) {
      HqnFile f = fs [i];

      // The result filter only decides what is collected; a directory it rejects can still be
      // descended into.
      if ((null == resultFilter) || (resultFilter.accept (f))) {
        c.add (f);
      }
      // recurseFilter is consulted only for entries that are directories, and decides whether
      // their contents are walked.
      if (recurseTest != 0 && f.isDirectory ()) {
        if ((null == recurseFilter) || (recurseFilter.accept (f))) {
          f.listHqnFiles (recurseFilter, resultFilter, maxRecursionDepth,
                          currDepth + 1, c);
        }
      }
    }
  }

  /**
   * Whether or not this file is locked. This operation is (currently) only 
   * supported on Mac OS X. On all other platforms this function 
   * returns <code>false</code>. 
   *
   * @return <code>true</code> iff this file is locked.
   */
  protected final boolean isLocked () {
    if (RuntimeOptions.runningOnMacOSX ()) {
      try {
        // When no implementation was loaded, the UnsupportedOperationException escapes, since only
        // IOException is caught here.
        if (__fwosFileOperationsImpl == null) throw new UnsupportedOperationException ("FWOS operations not available");
        return __fwosFileOperationsImpl.isLocked (this);
      } catch (IOException e) {
    	// A native failure is reported as not locked, so renameToWithLocks then renames without
    	// unlocking.
    	return false;
      }
    }
    return false;
  }

  /**
   * Sets the lock state of this file. This operation is (currently) only 
   * supported on Mac OS X. On all other platforms this method does 
   * nothing.
   *
   * @param lockFile Sets the lock state of this file if <code>true</code>.
   *     <code>false</code> unsets the lock state.
   */
  protected final void lock (boolean lockFile) {
    if (RuntimeOptions.runningOnMacOSX ()) {
      try {
        if (__fwosFileOperationsImpl == null) throw new UnsupportedOperationException ("FWOS operations not available");
        // Native errors are ignored, so callers cannot tell whether the lock state changed.
        __fwosFileOperationsImpl.lock (this, lockFile);
      } catch (IOException e) {
    	// silent
      }
    }
  }

  /**
   * An enhanced way of creating a temporary file that provides the
   * utility of setting the filename <code>prefix</code> and file
   * extension <code>suffix</code>independently.  Starting with
   * <code>prefix0.tmp</code>, it makes 1000 attempts to find and
   * create a file with a unique name.  If these all fail, the method
   * throws.
   *
   * @exception IOException if no file could be created.
   * @param prefix     The filename prefix, to be appended with 0,1,...,999.
   * @param extension  The file extension (defaults to .tmp)
   * @param directory  The directory to put it in  (defaults to the
   *                   <code>java.io.tmpdir</code> directory)
   * @return the temporary file.
   */
  public static HqnFile createTmpHqnFile (final String prefix,
                                          String extension,
                                          HqnFile directory)
    throws IOException
  {
    // Example: prefix 'SHL' with no extension or directory gives SHL0.tmp, SHL1.tmp, ... in
    // java.io.tmpdir. The file is left on disk and belongs to the caller.
    int i = 0;

    if (extension == null) {
      extension = ".tmp";
    }
    if (directory == null) {
      directory = new HqnFile (System.getProperty ("java.io.tmpdir"));
    }
    HqnFile ret = null;
    boolean created = false;

    // createNewFile creates the file only when it is absent, as one step, so a name already taken
    // moves on to the next number. An IOException from it ends the loop and propagates.
    while (!created && i<1000) {
      ret = new HqnFile (directory, prefix+String.valueOf (i)+extension);
      created = ret.createNewFile ();
      i++;
    } 
    // Reached only when SHL0 to SHL999, or their equivalents, were all taken.
    if (!created) {
      throw new IOException ("Gave up trying to create unique name for temporary file");
    } 
    return ret;
  }
  
  /**
   * Delete this directory and everything directly or indirectly
   * beneath it. If any one part of this process fails, the rest stop.
   * The entire operation is documented as failing in this event.
   *
   * @exception IOException Any one of these exceptions indicates that
   * deletion has failed at some point <em>in addition</em> to some
   * part of the directory tree being deleted already.
   */
  public void deleteDir () throws IOException {
    // defer to static recursion method
    deleteDirAux (this);
  }

  /** 
   * Recursively delete files. If this is a directory, delete all the
   * subfiles and/or directories first. Then delete the argument.
   *
   * @param file The file to be deleted.
   * @throws IOException if any part of the deletion operation fails.
   */

  private static void deleteDirAux (final HqnFile file) throws IOException {
    // Children are deleted before their directory, because a directory must be empty to be
    // removed.
    if (file.isDirectory () && !Files.isSymbolicLink (file.toPath ())) {
      HqnFile[] files = file.listHqnFiles ();
      // A directory that cannot be listed is treated as empty; its own delete then fails and
      // throws.
      int len = (null == files)? 0 : files.length;
      
      for (int i = 0; i < len ; i++) {
        deleteDirAux (files [i]);
      }
    }

    // Goes through the overriding delete(), so on Windows each entry is confirmed gone before the
    // next one. The first failure throws and stops the walk, and whatever was already deleted
    // stays deleted.
    if (!file.delete ()) {
      throw new IOException ("failed to delete: " + file);
    }
  }

  /**
   * Gets the canonical path. Links are resolved first wherever possible,
   * and the canonical path of the resolved, absolute file is returned.
   *
   * @throws IOException If an I/O error occurs, which makes it impossible to 
   * return a canonical path.
   */
  public String getCanonicalPath () throws IOException 
  {
    // Links are resolved first, via the cache, and File's canonicalisation is then applied to that
    // resolved absolute file, so the result names the link's target.
    return this.getCanonicalCache ().getUnresolvedCanonicalPath ();
  }
     
  /**
   * Return the canonical path of this file as the superclass works it out,
   * without resolving links first.
   *
   * @throws IOException If an I/O error occurs, which makes it impossible to 
   * return a canonical path.
   */
  private String getUnresolvedCanonicalPath () throws IOException 
  {
    // Reaches File's own canonicalisation. getCanonicalPath calls this on the cached object, so
    // the cache is not resolved a second time.
    return super.getCanonicalPath ();
  }
      
  /**
   * Returns the resolved, absolute form of this abstract pathname.
   * The result is cached.
   */
  public File getCanonicalFile () 
  {
    // Unlike File.getCanonicalFile, this declares no IOException, and repeated calls return the
    // same object until a rename clears the cache.
    return this.getCanonicalCache ();
  }
   
  /**
   * Returns the resolved, absolute form of this abstract pathname.
   * The result is cached.
   */
  public HqnFile getCanonicalHqnFile ()
  {
    return this.getCanonicalCache ();
  }
  
  // Resolves links and makes the result absolute, caching it.
  private HqnFile getCanonicalCache()
  {
    // Filled on first use. Only renameTo and renameToWithoutRetries reset it to null.
    if (null == this.canonicalCache) {
      this.canonicalCache = this.resolve ();
      // resolve() may return this file or a relative target, so the result is made absolute. For
      // example, a relative 'docs/a.txt' that resolves to itself becomes its absolute path under
      // the working directory.
      if (!this.canonicalCache.isAbsolute()) {
        this.canonicalCache = 
          new HqnFile (this.canonicalCache.getAbsolutePath());
      }
    }
    return this.canonicalCache;
  } 
  
  /** 
     On Mac OS X, if this file is an application bundle (its path ends in
     <code>.app</code> or <code>.debug</code>) and its
     <code>Contents/MacOS</code> directory contains exactly one file,
     return that file as the program to run.
     
     @return the unique contained program if it exists, or this file
     otherwise.
  */
  
  public HqnFile getRealExecutable ()
  {
    // Example: '/Applications/Tool.app' leads to a listing of
    // '/Applications/Tool.app/Contents/MacOS'. With exactly one entry, that entry is returned.
    // With none, several, or no such directory, this file itself is returned. The suffix test is
    // case-sensitive.
    HqnFile result = this;
    if (RuntimeOptions.runningOnMacOSX ()) {
      String origPath = result.getAbsolutePath ();
      if (origPath.endsWith (".app") ||
          origPath.endsWith (".debug")) {
        StringBuffer buff = new StringBuffer (origPath);
        buff.append ("/Contents/MacOS");
        HqnFile containedBinary = new HqnFile (buff.toString ());
        HqnFile[] containedFiles = containedBinary.listHqnFiles ();
        if (containedFiles != null && containedFiles.length == 1) {
          result = containedFiles[0];
        }
      }
    }
    return result;
  }

  /**
   * link this file to the input file.
   *
   * @param targetFile The file to link this file to.
   * @exception UnsupportedOperationException If Mac OS
   * X functions cannot be found, or if the target file
   * does not exist. This operation is (currently) only 
   * supported on Mac OS X. On all other platforms this method does
   * nothing.
   * @exception IOException If the called operations throw an IO
   *	exception.
   */
  public void linkTo (HqnFile targetFile)
    throws IOException, UnsupportedOperationException {
    // On other platforms the call returns without doing anything and without an exception.
    if (RuntimeOptions.runningOnMacOSX ()) {
      // The target is checked before the native call, so a missing target gives
      // UnsupportedOperationException rather than IOException.
      if (!targetFile.exists())
        throw new
          UnsupportedOperationException ("Cannot create link to non-existent file");

      if (__fwosFileOperationsImpl == null) throw new UnsupportedOperationException ("FWOS operations not available");
      // The target comes first and this file second; this file is the one that becomes the link.
      __fwosFileOperationsImpl.createLink (targetFile, this);
    } 
  }
  
  /**
   * Resolves this HqnFile to its resolved form. If this file is not a link,
   * it is returned. This operation is currently only supported on Mac OS X and
   * Win32.
   *
   * @return the file the link points to. If the method cannot find a 
   * resolved file to return, it returns this file itself.
   *
   * @see #linkTo
   * @see #getCanonicalFile
   */

  public HqnFile resolve () {
    // A non-link is returned as it is. A link goes to resolveLinkInternal, which itself falls back
    // to this file on any failure.
    return (isLink ())? resolveLinkInternal () : this;
  }

  /**
   * Tests whether this HqnFile is a linked object of some kind. The method
   * <code>getCanonicalPath()</code> of the superclass is not sufficient to
   * detect whether a file is a link.<p>
   *
   * On Mac OS X, the native file operations are asked.<p>
   *
   * On Windows, this checks whether the filename ends in .lnk,
   * which it always will for shortcuts.<p>
   *
   * @throws UnsupportedOperationException If Mac OS X functions cannot be
   * found.
   * @see #resolveLink
   */

  public boolean isLink () {
    // A path that does not exist is never reported as a link, and no native call is made for it.
    if (!exists()) // quick way out
      return false;
    // On Mac OS X, an absent implementation throws UnsupportedOperationException, while a native
    // IOException yields false. On Windows only the name is checked, case-insensitively:
    // 'Report.LNK' counts as a link, and the contents are not examined.
    if (RuntimeOptions.runningOnMacOSX ()) {
      try {
        if (__fwosFileOperationsImpl == null) throw new UnsupportedOperationException ("FWOS operations not available");
        return __fwosFileOperationsImpl.isLink (this);
      } catch (IOException e) {
        return false;
      }
    } else if (RuntimeOptions.runningOnWindows ()) 
      return getName ().toLowerCase().endsWith (".lnk");
    else
      return false;
  }

  /**
   * Resolves this HqnFile to its resolved form. If this file is not a 
   * link, a <code>NonLinkException</code> is thrown.
   *
   * @return A file that represents the resolved form of the link.
   * @throws NonLinkException If this file is not a link.
   * @see #isLink
   */

  public HqnFile resolveLink () throws NonLinkException
  {
    // Runs the same test as resolve(), so the exception covers both non-existent files and
    // non-links.
    if (!isLink ())
      throw new NonLinkException ();   

    return resolveLinkInternal ();
  }

    /**
   * Resolve this link file without testing whether it's a link
   * as in <code>resolveLink()</code>, and without the 
   * <code>NonLinkException</code>.
   *
   * @see #resolveLink
   */

  protected HqnFile resolveLinkInternal ()
  {
    if (RuntimeOptions.runningOnMacOSX ()) {

      try {
        if (__fwosFileOperationsImpl == null) throw new UnsupportedOperationException ("FWOS operations not available");
        // A native IOException returns this file, so callers cannot tell a failed resolution from
        // a non-link.
        return __fwosFileOperationsImpl.resolveLink (this);
      } catch (IOException e) {
    	  return this;
      }
    } else if (RuntimeOptions.runningOnWindows ()) {
      // Windows resolution runs the program named by SHELLLINK_LOCATION and reads the target path
      // from the first line of an output file it is given.
      HqnFile outputFile = null;
      try {
        // A new temporary file in java.io.tmpdir, such as SHL0.tmp, carries the result.
        outputFile = HqnFile.createTmpHqnFile ("SHL", null, null);
        Runtime rt = Runtime.getRuntime (); 
        String[] cmd = { SHELLLINK_LOCATION, outputFile.getPath (), getAbsolutePath(), "-resolve" };
        // The arguments are the output file, this link's absolute path and '-resolve'.
        // Runtime.exec with an array starts the program without a shell, so paths with spaces stay
        // single arguments.
        Process p = rt.exec (cmd);
        /* The subprocess writes its result to the output file, so its
           stdout is just closed. */
        BufferedReader prc_stdout
          = new BufferedReader (new InputStreamReader (p.getInputStream ()));
        // Closing stdout without reading it discards the program's console output; only the output
        // file is used.
        prc_stdout.close ();
        // Waits for the program to finish so the output file is complete before it is read. If the
        // wait is interrupted, the code still goes on to read whatever the file holds.
        p.waitFor ();
      } catch (InterruptedException e) {
        // will continue execution
      } catch (IOException e) {
        // If the temporary file cannot be created or the program cannot be started, this file is
        // returned.
        if (outputFile != null) {
          outputFile.delete ();
        }
        return this;
      } 
      BufferedReader retStr;
      try {
        retStr = new BufferedReader (new FileReader (outputFile));
        // Only the first line is used. An empty file gives null, which is replaced by this link's
        // own absolute path.
        String filePath = retStr.readLine ();
        retStr.close ();
        // The temporary file is deleted once its line has been read.
        outputFile.delete ();
        if (filePath == null) 
          filePath = getAbsolutePath ();
        return new HqnFile (filePath);
      } catch (IOException e) { 
        return this;
      } 
    }
    // Platforms other than Mac OS X and Windows have no link resolution and get this file back.
    return this;
  }

  /**
   * Adds the root to the static collection of file system roots to
   * skip when listing roots with <code>listRoots()</code>.
   * @param root the root object to add to the collection.
   * @see #listRoots
   */

  public static void skipRoot (final File root) {
    // Set.add returns false for a root already present, so a duplicate leaves the set unchanged
    // and logs nothing.
    boolean addedRoot = false;

    // All access to __rootsToSkip synchronizes on the set itself, including listRoots and
    // defaultSkipRoots.
    synchronized (__rootsToSkip) {
      addedRoot = __rootsToSkip.add (root);
    }

    if (addedRoot) {
      // Logging at level 4 happens after the lock is released.
      HQNlogger.log (LOG_SUBJECT, 4,
                     root.getPath () + " added to list of file system roots to skip");
    }
  }

  /**
   * Removes the root from the static collection of file system roots
   * to skip when listing roots with <code>listRoots ()</code>.
   * @param root the root object to remove from the collection.
   * @see #listRoots
   */

  public static void includeRoot (final File root) {
    // Removing a root that was not being skipped changes nothing and logs nothing.
    boolean removedRoot = false;
    
    synchronized (__rootsToSkip) {
      removedRoot = __rootsToSkip.remove (root);
    }
      
    if (removedRoot) {
      HQNlogger.log (LOG_SUBJECT, 4,
                     root.getPath () + " removed from list of file system roots to skip");
    }
  }
  /**
   * Sets the roots to skip to the default roots, that is A: and 
   * B: on Windows platforms.
   */

  public static void defaultSkipRoots () {
    // Clearing and re-adding happen under one lock, so listRoots never sees a half-rebuilt set.
    // Calling this undoes every earlier skipRoot or includeRoot.
    synchronized (__rootsToSkip) {
      __rootsToSkip.clear ();
      // Only Windows has defaults. A:\ and B:\ are matched by File.equals against the roots that
      // File.listRoots reports.
      if (RuntimeOptions.runningOnWindows ()) {
        skipRoot (new HqnFile ("A:\\"));
        skipRoot (new HqnFile ("B:\\"));
      }
    }
    // Other platforms don't need anything by default
  }

  /**
   * List the available filesystem roots, hiding the superclass version.
   *
   * <p><b>Note:</b> The roots to skip will not be included in the output
   * of this method.
   * @see #skipRoot
   * @see #includeRoot
   * @see #defaultSkipRoots
   */
  public static File[] listRoots () {
    // A TreeSet orders the roots by File.compareTo, that is by path, so the output is sorted
    // whatever order the platform gives.
    SortedSet rootsToList = new TreeSet ();
    rootsToList.addAll (Arrays.asList (File.listRoots ()));
    synchronized (__rootsToSkip) {
      // removeAll matches by File.equals, which compares paths, so a skipped root given either as
      // a plain File or as an HqnFile with the same path is removed.
      rootsToList.removeAll (__rootsToSkip);
    }
    return (File[])rootsToList.toArray (new File[rootsToList.size ()]);
  }

  /**
   * Compare the absolute pathname of this file with the absolute
   * pathname of another file, using the string compareTo method.
   * @param testFile the file to compare to.
   * @return 0 if the paths are identical,
   *         a negative number if this file comes first lexicographically,
   *         and a positive number if the second comes first.
   */
  public int compareAbsolutePaths  (final HqnFile testFile) {
    // Compares absolute paths as plain strings, case-sensitively on every platform: '/a/B' sorts
    // before '/a/a' because 'B' precedes 'a'.
    String thisFilename = this.getAbsolutePath ();
    String testFilename = testFile.getAbsolutePath ();
    return thisFilename.compareTo (testFilename);
  }

  /**
   * Executes the command <code>progCmdArray</code> with the
   * environment variables <code>passEnvSettingsArray</code> set in a child
   * process, with this file as its working directory. When the native file
   * operations are available, it also tries for a while to find the PID of
   * the new child process, so that its priority can be set later.
   *
   * @param progCmdArray The command and options.
   * @param passEnvSettingsArray Environment variables as strings of the form <code>NAME=DEFINITION</code>.
   * @return the subprocess object.
   * @throws IOException If the program could not be executed.
   *
   */
  public Process exec (final String [] progCmdArray,
                       final String [] passEnvSettingsArray)
    throws IOException
  {   

    // An empty command is rejected before anything is started.
    if (0 == progCmdArray.length) {
      throw new IllegalArgumentException ("No program to run");
    }
    Process childProc = null;
    synchronized (EXEC_LOCK) {
      // This file becomes the child's working directory. A null environment array makes the child
      // inherit this process's environment.
      childProc = Runtime.getRuntime ().exec (progCmdArray,
                                              passEnvSettingsArray,
                                              this);
      // Without the native implementation no PID search takes place, and the process is returned
      // at once.
      if (__fwosFileOperationsImpl != null) {
        /*
         * Look for the PID of a child running the program, and record it for
         * this process if no other process has it yet.
         */
        final String targetProg = progCmdArray [0];
        // Polls about every 100 ms for up to MAX_PID_WAIT_MILLIS (4000 ms), so roughly 40 lookups.
        // If none succeeds, the child still runs but has no recorded PID.
        final long startWaitingTime = System.currentTimeMillis ();
        boolean done = false;

        while (!done &&
               (MAX_PID_WAIT_MILLIS >
                (System.currentTimeMillis () - startWaitingTime))) {
          try {
            // The lookup is by program name (the first command element), not by Process object,
            // which is why the result is checked against PIDs already recorded.
            final Long thisPid = new Long (__fwosFileOperationsImpl.findChildProcessID
                  (targetProg));
            synchronized (__processes) {
              // A PID already in the map belongs to an earlier child recorded by exec, so it is
              // skipped and the lookup retried.
              if (!__processes.values().contains (thisPid)) {
                // This is a new PID that hasn't been seen before, so we can use it.
                __processes.put (childProc, thisPid);
                done = true;
              }
            }
          } catch (IOException e) {
            // not found yet; try again
          }
          if (!done) {
            try {
              Thread.sleep (100);  // sleeps 0.1 second at a time
            } catch (InterruptedException e) {
              // An interrupt stops the search early and leaves the process without a PID entry.
              done = true;
            }
          }
        }
      }
    }

    return childProc;
  }

  /**
   * Returns the PID of a process. This only works for processes
   * started using the <code>exec ()</code> method whose PID
   * could be found.
   *
   * @param process The process whose PID we want.
   *
   * @return The PID of the process.
   *
   * @throws IOException if the process ID is not known.
   * @throws UnsupportedOperationException if the native file operations
   * are not available.
   */
  public static long getChildProcessID (final Process process)
    throws IOException {
    // Checks for the implementation before looking in the map, so without it the caller gets
    // UnsupportedOperationException rather than IOException.
    if (__fwosFileOperationsImpl == null) throw new UnsupportedOperationException ("FWOS operations not available");
    synchronized (__processes) {
      Long pid = (Long)(__processes.get (process));
      // A process not started through exec, or whose PID search ran out of time, has no entry and
      // gives IOException.
      if (null != pid) return  pid.longValue ();
      else {
        throw new IOException ("Process ID unavailable for " + process);
      }
    } 
  }

  /**
   * Set a priority level for a process started with <code>exec ()</code>,
   * using the native file operations.
   *
   * @param childProcess The process being manipulated.
   * @param priorityLevel An integer representing the constant
   * for the priority level in an implementation-dependent way.
   * @throws IOException if the process ID is not known or the priority
   * could not be set.
   * @throws UnsupportedOperationException if the native file operations
   * are not available.
   */
  public static void setChildProcessPriority (final Process childProcess,
                                              final int priorityLevel)
    throws IOException
    {
      if (__fwosFileOperationsImpl == null) 
        throw new UnsupportedOperationException ("FWOS operations not available");
      // A failure to find the PID propagates as IOException before any native call is made.
      long childPID = getChildProcessID (childProcess);

      // priorityLevel is passed through unchanged; its meaning is left to the implementation.
      __fwosFileOperationsImpl.setChildProcessPriority (childPID,
                                                        priorityLevel);

    }

  /** 
   * Returns the file in the directories of the path for the
   * named file or <code>null</code> if not found.
   *
   * @param pathStr The path to search.
   * @param progName The name of the file to find (without leading
   * path components).
   * @return the file, or <code>null</code> if it was not found. 
   */
  public static HqnFile searchPathForFile (final String pathStr,
                                           final String progName)
  {
    StringTokenizer pathParts;

    // Splits on File.pathSeparator (';' on Windows, ':' elsewhere). StringTokenizer drops empty
    // elements, so '/bin::/usr/bin' searches only /bin and /usr/bin.
    pathParts = new StringTokenizer (pathStr, pathSeparator);
    while (pathParts.hasMoreTokens ()) {
      String path = pathParts.nextToken ();
      HqnFile fullFile = new HqnFile (path, progName);
      // Directories are checked in order, and the first one holding a regular file with that name
      // wins; a directory with that name is not accepted.
      if (fullFile.isFile ()) {
        return fullFile;
      }
    }
    // Also reached for an empty pathStr, which yields no tokens.
    return null;
  }

  /**
   * Check whether the filename has special characters in it. These are 
   * ?*\()[]{}/:+&gt;&lt;"' and space.<p> 
   *
   * @param inputStr  The filename to test.
   * @return <code>true</code> if the filename is not empty and contains
   * none of these characters.
   */
  public static boolean usesSafeChars (final String inputStr)
  {
    // Null and the empty string both count as unsafe.
    if (null == inputStr || 0 == inputStr.length ()) return false;
      
    boolean safe;

    // The pattern is '.*[', then the listed characters, then '].*', so it matches any string
    // containing at least one of them.
    StringBuffer regExp = new StringBuffer (".*[");

    regExp.append ("\\?");
    regExp.append ("\\*");
    // The Java literal gives two backslashes in the pattern, which inside the class means one
    // literal backslash.
    regExp.append ("\\\\");
    regExp.append ("\\(");  
    regExp.append ("\\)");
    regExp.append ("\\[");
    regExp.append ("\\]");
    regExp.append ("\\{");
    regExp.append ("\\}");
    regExp.append ('/');
    regExp.append (':');
    regExp.append ('+');
    regExp.append ('>');
    regExp.append ('<');
    regExp.append (' ');
    // Quotes are escaped as well; inside a character class these escapes simply stand for the
    // characters.
    regExp.append ("\\\"");
    regExp.append ("\\'");

    regExp.append ("].*");

    // Pattern.matches must match the whole string. Example: 'report.pdf' contains none of the
    // characters and gives true; 'my file' has a space and gives false.
    safe = !Pattern.matches (regExp.toString (), inputStr);
    return safe;
  }
  
  /**
   * Copy this file to <code>targetFile</code> using the native file
   * operations.
   * @param targetFile  The file to copy into.
   * @param copyFlags The copy flags that allow you to specify what
   *        parts of the file you want to copy. 
   * @throws IOException if an exception occurs while copying files.
   * @exception UnsupportedOperationException If the native file
   *       operations are not available.
   */
  public void copy (final HqnFile targetFile, final FWOSFileFlags copyFlags)
    throws IOException, UnsupportedOperationException
  {    

    // Checked here so the caller gets UnsupportedOperationException rather than a
    // NullPointerException.
    if (__fwosFileOperationsImpl == null) throw new UnsupportedOperationException ("FWOS operations not available");

    // What is copied is decided by copyFlags inside the native implementation.
    __fwosFileOperationsImpl.copy (this, targetFile, copyFlags);
  }

  /**
   * Copy this file to <code>targetFile</code> with default copy flags.
   *
   * @param targetFile  The file to copy into.
   * @throws IOException if an exception occurs while copying files.
   * @exception UnsupportedOperationException If the native file
   *       operations are not available.
   */
  public void copy (final HqnFile targetFile) 
    throws IOException, UnsupportedOperationException
  {
    // A newly constructed FWOSFileFlags supplies the default flags.
    this.copy (targetFile, new FWOSFileFlags ());
  }

  /**
   * Copy all the files and folders in this directory into the target
   * directory with default copy flags, using the native file operations.
   *
   * @param targetFile  A directory or folder to copy into.
   * @throws IOException if an exception occurs while copying files.
   * @exception UnsupportedOperationException If the native file
   *            operations are not available.
   */
  public void copyTree (final HqnFile targetFile)
    throws IOException, UnsupportedOperationException
  {
    // Same defaults as copy, passed on to the two-argument copyTree.
    this.copyTree (targetFile, new FWOSFileFlags ());
  }     

  /**
   * Copy all the files and folders in this directory into the target
   * directory, using the native file operations.
   *
   * @param targetFile  A directory or folder to copy into.
   * @param copyFlags The copy flags that allow you to specify what
   *        parts of the file you want to copy.
   * @throws IOException if an exception occurs while copying files.
   * @exception UnsupportedOperationException If the native file
   *            operations are not available.
   */
  public void copyTree (final HqnFile targetFile, final FWOSFileFlags copyFlags)
    throws IOException, UnsupportedOperationException
  {
    // The whole tree walk is done by the native implementation; nothing here recurses.
    if (__fwosFileOperationsImpl == null) throw new UnsupportedOperationException ("FWOS operations not available");
    __fwosFileOperationsImpl.copyTree (this, targetFile, copyFlags);
  }
}
