/*
 * A FileFilter that accepts directories only. It is a FileFilter and not also a FilenameFilter,
 * so HqnFile.listHqnFiles(new DirectoryFileFilter()) picks one overload; subclasses narrow it
 * further through super.accept.
 */
package com.solvatro.io;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts directories.
 */
public class DirectoryFileFilter
  implements FileFilter
{
  public boolean accept(File pathname)
  {
    return pathname.isDirectory();
  }
}
