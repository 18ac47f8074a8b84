/*
 * Discards every byte written; inherited bulk writes also end in write(int).
 */
package com.solvatro.io;

import java.io.OutputStream;

/**
 * A no-op output stream.
 */
public final class NullOutputStream
  extends OutputStream
{
  public void write(int b) {}
}
