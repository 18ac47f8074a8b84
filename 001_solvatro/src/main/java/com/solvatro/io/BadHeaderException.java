/*
 * Thrown when a RepairableFile's header names no usable content block, so the file cannot be
 * repaired. It is an IOException, the only kind the file's constructor and repair declare.
 */
package com.solvatro.io;

import java.io.IOException;

/**
 * A RepairableFile header cannot be repaired.
 */
public class BadHeaderException
  extends IOException
{
  public BadHeaderException(String msg)
  {
    super(msg);
  }
}
