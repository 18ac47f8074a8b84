/*
 * Pools DirectByteOutputStreams, so a caller that serializes into memory again and again keeps
 * reusing the same grown buffers. A full pool drops what is handed back. Both get and put
 * synchronize on this recycler.
 */
package com.solvatro.io;

import com.solvatro.util.ObjectRecycler;

/**
 * Recycler for DirectByteOutputStreams.
 */
public final class ByteOutputStreamRecycler
  extends ObjectRecycler
{
  private static final int RECYCLER_CAPACITY = 5;

  public static final ByteOutputStreamRecycler recycler = new ByteOutputStreamRecycler();

  public ByteOutputStreamRecycler()
  {
    super(RECYCLER_CAPACITY);
  }

  /** Take a pooled stream, or make a new one. */
  public synchronized DirectByteOutputStream get()
  {
    final DirectByteOutputStream stream = (DirectByteOutputStream) takeAny();
    return (null != stream) ? stream : new DirectByteOutputStream();
  }

  /**
   * Hands <tt>stream</tt> back for reuse.
   *
   * @param reset
   *    Whether to empty the stream first; pass false only for a stream that is already empty.
   */
  public synchronized boolean put(DirectByteOutputStream stream, boolean reset)
  {
    if (reset)
    {
      stream.reset();
    }
    return super.put(stream);
  }

  protected boolean putWhenFull(Object[] items, Object item)
  {
    return false;
  }
}
