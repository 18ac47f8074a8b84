/*
 * Pools the 9-byte buffers RepairableFile headers use to read and write one header entry at a
 * time. Every buffer it hands out has exactly RepairableFile.ENTRY_BYTES_TOTAL bytes, because the
 * header reads and writes the whole array; a full pool simply drops what is handed back.
 */
package com.solvatro.io;

import com.solvatro.util.ObjectRecycler;

/**
 * Recycler for RepairableFile header entry buffers.
 */
final class EntryBufferRecycler
  extends ObjectRecycler
{
  private static final int RECYCLER_CAPACITY = 3;

  static final EntryBufferRecycler recycler = new EntryBufferRecycler();

  private EntryBufferRecycler()
  {
    super(RECYCLER_CAPACITY);
  }

  /** Take a pooled entry buffer, or allocate a new one. */
  synchronized byte[] get()
  {
    final byte[] buf = (byte[]) takeAny();
    return (null != buf) ? buf : new byte[RepairableFile.ENTRY_BYTES_TOTAL];
  }

  synchronized boolean put(byte[] buf)
  {
    return super.put(buf);
  }

  protected boolean putWhenFull(Object[] items, Object item)
  {
    return false;
  }
}
