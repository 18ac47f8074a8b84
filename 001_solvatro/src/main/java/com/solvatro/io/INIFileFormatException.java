/*
 * Thrown by INIFile when the file breaks the INI rules it reads by, e.g. a key defined twice in one
 * section.
 */
package com.solvatro.io;

/**
 * The INI file is badly formed.
 */
public class INIFileFormatException
  extends Exception
{
  public INIFileFormatException()
  {
    super();
  }
}
