/*
 * The FWOSFileOperations HqnFile loads by name, written in plain Java with java.nio.file. Copies
 * keep the attributes and create missing parent folders; links are symbolic links; there are no
 * file locks. A child process is found among this process's children by the name of the program
 * it runs, and its priority is set with renice, so the level is a nice value.
 */
package com.solvatro.io;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.util.Iterator;

/**
 * File operations for HqnFile, as far as Java and the platform's tools allow them.
 *
 * @see HqnFile
 */
public class FWOSFileOperationsImpl implements FWOSFileOperations {

  private static final String[] NO_ARGUMENTS = new String[0];

  /**
   * No file is locked as far as this implementation knows.
   */
  public boolean isLocked (final HqnFile file) {
    return false;
  }

  /**
   * @throws IOException always: file locks are not available.
   */
  public void lock (final HqnFile file, final boolean lockFile) throws IOException {
    throw new IOException ("File locks not available: " + file);
  }

  public void createLink (final HqnFile target, final HqnFile link) throws IOException {
    Files.createSymbolicLink (link.toPath (), target.getAbsoluteFile ().toPath ());
  }

  public boolean isLink (final HqnFile file) {
    return Files.isSymbolicLink (file.toPath ());
  }

  public HqnFile resolveLink (final HqnFile link) throws IOException {
    return new HqnFile (link.toPath ().toRealPath ().toFile ());
  }

  /**
   * Looks once, without waiting, for the most recently started child whose executable has the
   * program's file name, or whose first argument has it (a script run by its interpreter).
   */
  public long findChildProcessID (final String program) throws IOException {
    final String name = new File (program).getName ();
    ProcessHandle newest = null;
    Instant newestStart = Instant.MIN;
    for (Iterator i = ProcessHandle.current ().children ().iterator (); i.hasNext (); ) {
      final ProcessHandle child = (ProcessHandle) i.next ();
      final ProcessHandle.Info info = child.info ();
      final String[] arguments = info.arguments ().orElse (NO_ARGUMENTS);
      if (name.equals (new File (info.command ().orElse ("")).getName ())
          || (0 < arguments.length && name.equals (new File (arguments[0]).getName ()))) {
        final Instant start = info.startInstant ().orElse (Instant.MIN);
        if (null == newest || !start.isBefore (newestStart)) {
          newest = child;
          newestStart = start;
        }
      }
    }
    if (null == newest) {
      throw new IOException ("No child process running " + program);
    }
    return newest.pid ();
  }

  /**
   * Runs <code>renice -n level -p pid</code>.
   */
  public void setChildProcessPriority (final long pid, final int level) throws IOException {
    final Process renice = Runtime.getRuntime ().exec (new String[] {
      "renice", "-n", Integer.toString (level), "-p", Long.toString (pid) });
    try {
      if (0 != renice.waitFor ()) {
        throw new IOException ("Cannot set priority " + level + " of process " + pid);
      }
    } catch (InterruptedException e) {
      throw new InterruptedIOException (e.toString ());
    }
  }

  public void copy (final HqnFile from, final HqnFile to, final FWOSFileFlags flags)
    throws IOException {
    final Path target = to.getAbsoluteFile ().toPath ();
    Files.createDirectories (target.getParent ());
    Files.copy (from.toPath (), target,
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
  }

  /**
   * Creates <code>to</code> and its missing parents, then copies into it every file and folder
   * below <code>from</code>.
   */
  public void copyTree (final HqnFile from, final HqnFile to, final FWOSFileFlags flags)
    throws IOException {
    final Path source = from.toPath ();
    final Path target = to.toPath ();
    Files.walkFileTree (source, new SimpleFileVisitor<Path> () {
        public FileVisitResult preVisitDirectory (Path dir, BasicFileAttributes attrs)
          throws IOException {
          Files.createDirectories (target.resolve (source.relativize (dir)));
          return FileVisitResult.CONTINUE;
        }

        public FileVisitResult visitFile (Path file, BasicFileAttributes attrs)
          throws IOException {
          Files.copy (file, target.resolve (source.relativize (file)),
                      StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
          return FileVisitResult.CONTINUE;
        }
      });
  }
}
