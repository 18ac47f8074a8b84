/*
 * A ByteArrayOutputStream whose toByteArray hands out its internal buffer instead of a copy. Only
 * the first size() bytes of that buffer are content, so callers pass size() along with it.
 */
package com.solvatro.io;

import java.io.ByteArrayOutputStream;

/**
 * A byte output stream giving direct access to its buffer.
 */
public final class DirectByteOutputStream
  extends ByteArrayOutputStream
{
  /**
   * Returns the internal buffer itself, which may be longer than size(); it is valid until the
   * next write or reset.
   */
  public synchronized byte[] toByteArray()
  {
    return buf;
  }
}
