/*
 * Stores one block of content in a file so that an interrupted update can be recovered when the
 * file is next opened. A 27-byte header holds three fixed-size entries, each a version byte plus a
 * start offset and a length, and content blocks live after it. writeContent writes the new block
 * into a gap found around the existing blocks, records it as a NEW entry, then flips single
 * version bytes so the header always names a usable block. The constructor runs repair, which
 * formats an empty file or reads the header and makes a verified block CURRENT.
 */
package com.solvatro.io;

import com.solvatro.HQNdebug;
import com.solvatro.util.Key;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile which is capable of recovering its content after
 * interrupted writes.
 */
public final class RepairableFile
  extends RandomAccessFile
{
  // Constants

  // The header holds 3 entries of 9 bytes each, so the content starts
  // after 27 bytes.
  
  static final int ENTRY_VERSION_BYTE = 0,
                ENTRY_BYTES_TOTAL = 9,
                HEADER_MAX_ENTRIES = 3,
                CONTENT_START = HEADER_MAX_ENTRIES * ENTRY_BYTES_TOTAL;
               
  private static final String READ_WRITE_MODE = "rw";


  /**
   * Returned by Header.find when no entry holds the requested version.
   */
  public static final int NOT_FOUND = -1;
  
  // The content version: none, current, new, old.
  
  static final byte VER_NONE    = 0,
                    VER_CURRENT = 1,
                    VER_NEW     = 2,
                    VER_OLD     = 3;
  


  private static final String MISCOUNT_MSG = null; 


  /**
   * When new content is written at the start of the content area and the
   * file is at least TRUNCATE_THRESHOLD times the size of that content,
   * we truncate the file to TRUNCATE_TO times the content size.
   */
  
  private static final int TRUNCATE_THRESHOLD = 4,
                           TRUNCATE_TO = 2;

  /** Notification key for repairing */
  static final Key   REPAIR = Key.lookup("RepairableFile");
  

  // Attributes

  private final Header header;

  /** We keep the notion of the length of our entire file so we don't have 
   * to keep grabbing it (a native call).
   */
  private int fileLength;
  
  // Operations
  
  /**
   * Replaces the current content with the supplied block of bytes.
   * The new content becomes current and the previous content is dropped.
   */
  public void writeContent(byte[] buf, int byteCount)
    throws IOException
  {
    final Header header = this.header;
    
    // Find where we can put the new one

    final int newStart = header.findSpace(byteCount);

    // Write the new content
    
    seek(newStart);
    // The block is fully written before any header byte changes, so a stop here leaves the header
    // naming only the earlier blocks.
    write(buf, 0, byteCount);
    
    // Add the new entry and switch versions: current becomes old, new
    // becomes current, then the old entry is freed.

    final int newIndex = header.addNew(newStart, byteCount);
    

    {
      // Each changeVersion writes one byte. A stop after the first change leaves no CURRENT, so
      // repair restores the verified OLD entry and drops the NEW one. A stop after the second
      // leaves a valid CURRENT, and repair frees the OLD one.
      final int curIndex = header.find(VER_CURRENT);
      if (NOT_FOUND == curIndex)
      {
        throw new Error("RepairableFile header has no CURRENT entry");
      }
      header.changeVersion(curIndex, VER_OLD);
      header.changeVersion(newIndex, VER_CURRENT);
      // Afterwards exactly one entry is CURRENT, and the previous block's entry and space are free
      // for the next addNew and findSpace.
      header.changeVersion(curIndex, VER_NONE);
    }
    
    // Compactify. If the new content is the first after the header and
    // the file is TRUNCATE_THRESHOLD times as big as it, we snip the file
    
    final int newLength = fileLength = (int)length();
    
    // fileLength is refreshed first because the write may have grown the file. Example: 100 bytes
    // at 27 in a 427-byte file gives 400 >= 4 × 100, so the file is cut to 27 + 2 × 100 = 227.
    // This happens only at CONTENT_START, where no live block lies beyond the new one.
    if (   CONTENT_START == newStart 
        && newLength -  newStart >= TRUNCATE_THRESHOLD * byteCount)
    {
      final int expand = TRUNCATE_TO * byteCount;
      final int truncatedLength = newStart + expand;
      
      setLength(truncatedLength);
      fileLength = truncatedLength;
    }
  }

  
  /**
   * Positions the repairable file to the start of the current content.
   * 
   * @throws EOFException if no current content
   */
  public void seekContent()
    throws IOException
  {
    final Header header = this.header;
    
    final int curIndex = header.find(VER_CURRENT);
    if (NOT_FOUND == curIndex)
    {
      throw new EOFException("RepairableFile has no current content");
    }
    
    // Leaves the file pointer on the block's first byte; the block's size is what contentLength
    // returns.
    final HeaderEntry entry = header.entries[curIndex];
    seek(entry.start);
  }

  
  /**
   * Reads the current content from the repairable file into <tt>buf</tt>,
   * which must be large enough to hold it.
   *  
   * @return the number of bytes read
   * @throws EOFException if no current content
   */
  public int readContent(byte[] buf)
    throws IOException
  {
    int byteCount;

    final Header header = this.header;
    
    final int curIndex = header.find(VER_CURRENT);
    if (NOT_FOUND == curIndex)
    {
      throw new EOFException("RepairableFile has no current content");
    }

    final HeaderEntry entry = header.entries[curIndex];
    byteCount = entry.length;
    
    seek(entry.start);
    // readFully throws EOFException if the file ends before byteCount bytes, and a buf shorter
    // than byteCount makes it throw IndexOutOfBoundsException.
    readFully(buf, 0, byteCount);
    
    return byteCount;
  }
  
  
  /**
   * How many bytes in the current content?
   * @return 0 if no current content
   */
  public int contentLength()
  {
    int byteCount = 0;
    
    final Header header = this.header;
    
    // Never throws; a missing CURRENT gives 0, the same as the zero-length block of a freshly
    // formatted file.
    final int curIndex = header.find(VER_CURRENT);
    
    if (NOT_FOUND != curIndex)
    {
      final HeaderEntry entry = header.entries[curIndex];
      byteCount = entry.length;
    }
    
    return byteCount;
  }
  
  
  /**
   * @see java.io.RandomAccessFile#close()
   */
  public void close()
    throws IOException
  {
    // The buffer goes back to the recycler only after the file is closed; onClose clears the
    // header's reference, so finalize cannot return it again.
    super.close();
    header.onClose();
  }
  
  
  /**
   * An empty file gets a fresh header. Otherwise a verified CURRENT wins and any NEW or OLD is
   * freed; failing that, a verified OLD becomes CURRENT; failing that, a verified NEW does. With
   * none of these, BadHeaderException is thrown.
   */
  private void repair()
    throws IOException
  {
    final Header header = this.header;
    
    final HeaderEntry[] entries = header.entries;
    
    // Must precede every verify call, since verify checks start + length against fileLength.
    fileLength = (int)length();
    
    if (0 == fileLength)
    {
      // A new, empty file
      
      header.init();
      return;
    }
    
    header.read();
    
    // Go through the cases until we find a valid entry
  
    final int curIndex = header.find(VER_CURRENT);
    
    // An entry passes verify when it starts at or after CONTENT_START and ends within the file;
    // start 27 with length 100 in a 100-byte file fails.
    if (   NOT_FOUND != curIndex
        && entries[curIndex].verify())
    {
      /* Got a good current. Drop any new or old entries. */
      int loneIndex;
      
      loneIndex = header.find(VER_NEW);
      if (NOT_FOUND != loneIndex)
      {
        header.changeVersion(loneIndex, VER_NONE);
      }
  
      loneIndex = header.find(VER_OLD);
      if (NOT_FOUND != loneIndex)
      {
        header.changeVersion(loneIndex, VER_NONE);
      }
  
      // Header is good as is

      return;
    }
    else
    { 
      // No current
      int oldIndex = header.find(VER_OLD);
      
      // Reached when CURRENT is missing or fails verify; a verified OLD is restored ahead of any
      // NEW.
      if (   NOT_FOUND != oldIndex
          && entries[oldIndex].verify())
      {
        if (NOT_FOUND != curIndex)
        {
          header.changeVersion(curIndex, VER_NONE);
        }
        int newIndex = header.find(VER_NEW);
        if (NOT_FOUND != newIndex)
        {
          // Drop the new entry and fall back to the old content
          header.changeVersion(newIndex, VER_NONE);
        }
        header.changeVersion(oldIndex, VER_CURRENT);
      }
      else
      {
        // No valid old either
        int newIndex = header.find(VER_NEW);
        
        // A NEW entry is promoted only when no OLD entry passes verify.
        if (   NOT_FOUND != newIndex
            && entries[newIndex].verify())
        {
          if (NOT_FOUND != curIndex)
          {
            header.changeVersion(curIndex, VER_NONE);
          }
          header.changeVersion(newIndex, VER_CURRENT);
        }
        else
        {
          throw new BadHeaderException("No entries in repairable file header");
        }
      }
    }
  }
  
  
  /**
   * The header of the file: its entries and their on-disk form.
   */
  final class Header
  {
    public Header()
    {
      // One per header, we recycle
      entryBuf = EntryBufferRecycler.recycler.get();
    }
    
    
    /**
     * Returns the buffer if close never ran; entries is always set by its initializer, so the
     * check turns on entryBuf.
     */
    protected void finalize()
    {
      if (null != entryBuf && null != entries)
      {
        onClose();
      }
    }
    
    
    /**
     * Go to 0 and load the entries.
     */
    public void read()
      throws IOException
    {
      final HeaderEntry[] entries = this.entries;
      final byte[] entryBuf = this.entryBuf;
      
      seek(0);
      
      int i = 0;
      do
      {
        // Each readFully fills the whole recycled buffer and HeaderEntry(byte[]) decodes it at
        // once, so one buffer serves all three entries read back to back from offset 0.
        readFully(entryBuf);
        HeaderEntry entry = new HeaderEntry(entryBuf);
        entries[i] = entry;
      }
      while(++i < HEADER_MAX_ENTRIES);
    }
    
    
    /**
     * Recycle the entry buffer
     */
    public void onClose()
    {
      final byte[] entryBuf = this.entryBuf;
      // Cleared before the put so a later finalize sees null and skips.
      this.entryBuf = null; 
      EntryBufferRecycler.recycler.put(entryBuf);
    }
    

    /**
     * Formats a new file with one CURRENT entry of length 0 at CONTENT_START and two empty
     * entries, 27 bytes in all.
     */
    public void init()
      throws IOException
    {
      final HeaderEntry[] entries = this.entries;
      final byte[] entryBuf = this.entryBuf;
     
      seek(0);
      
      // Current entry at CONTENT_START with length 0
      HeaderEntry curEntry = new HeaderEntry(VER_CURRENT, CONTENT_START, 0);
      entries[0] = curEntry;
      curEntry.getBytes(entryBuf);
      write(entryBuf);

      // The remaining entries are empty
      entryBuf[ENTRY_VERSION_BYTE] = VER_NONE;
      
      // Only the version byte was changed, so the empty entries on disk keep the first entry's
      // start and length bytes; their NONE version is what find and verify look at.
      for (int i = 1; i < HEADER_MAX_ENTRIES; i++)
      {
        entries[i] = new HeaderEntry();
        write(entryBuf);
      }
      
      // The header just written is the whole file, so its length is CONTENT_START.
      fileLength = CONTENT_START;
    }
    
    
    /**
     * Returns the entries index of a specific entry
     */
    public int find(byte version)
    {
      final HeaderEntry[] entries = this.entries;
      
      for (int i = 0; i < HEADER_MAX_ENTRIES; i++)
      {
        // Returns the lowest matching index, so if two entries shared a version the later one
        // would never be found.
        if (entries[i].version == version)
        {
          return i;
        }
      }
      return NOT_FOUND;
    }
    
    
    /**
     * Add a new entry to the header in a VER_NONE space
     * @return the index of the entry
     */
    public int addNew(int start, int length)
      throws IOException
    {
      // The full entry is written at index × ENTRY_BYTES_TOTAL, e.g. offset 18 for index 2,
      // already marked NEW so repair never mistakes it for CURRENT.
      final byte[] buf = entryBuf;
      
      // Put it in an empty entry
      final int index = find(VER_NONE);
      
      final HeaderEntry entry = entries[index];
      entry.version = VER_NEW;
      entry.start = start;
      entry.length = length;
      // Write the entry to the file
      seek(index * ENTRY_BYTES_TOTAL);
      entry.getBytes(buf);

      write(buf);
      
      return index;
    }


    /**
     * Set the version byte of the indicated entry, writing
     * it to the file immediately
     * @param index index into the entries array
     */
    public void changeVersion(int index, byte newVersion)
      throws IOException
    {
      entries[index].version = newVersion;
      
      // Only the version byte of the entry is rewritten, so each state change in writeContent and
      // repair is a one-byte write.
      seek(index * ENTRY_BYTES_TOTAL + ENTRY_VERSION_BYTE);
      write(newVersion);
    }

    /**
     * Find space for a content block
     * @param size how big
     * @return the absolute start location
     */
    public int findSpace(int size)
    {
      // Returns the first gap at or after CONTENT_START that holds size bytes without overlapping
      // the CURRENT or OLD blocks; NEW blocks are not considered, and a position past the last
      // block grows the file.
      final int old = find(VER_OLD);
      final int cur = find(VER_CURRENT);
      
      if (NOT_FOUND == old)
      {
        if (NOT_FOUND == cur)
        {
          // No old, no current - CONTENT_START it is!
          return CONTENT_START;
        }
        
        final HeaderEntry curEntry = entries[cur];

        // Example: CURRENT at 27 with length 100 and size 60 gives 0 < 60, so the new block goes
        // at 127, right after it.
        if (curEntry.start - CONTENT_START >= size)
        {
          // Free space in front of current
          return CONTENT_START;
        }
        
        // No space in front of current, try after it
        
        return curEntry.start + curEntry.length;
      }
      
      if (NOT_FOUND == cur)
      {
        // No current, but an old
        
        final HeaderEntry oldEntry = entries[old];
        
        if (oldEntry.start - CONTENT_START >= size)
        {
          return CONTENT_START;
        }
        
        // No space before old, try right after it
        
        return oldEntry.start + oldEntry.length;
      }
      
      // Both a current and an old - search around them
      
      return findSpace(old, cur, size);
    }

    
    /**
     * Used internally to deal with VER_OLD and VER_CURRENT --- two non-empties.
     */
    private int findSpace(int old, int cur, int size)
    {
      final HeaderEntry[] entries = this.entries;
      
      final HeaderEntry oldEntry = entries[old];
      final HeaderEntry curEntry = entries[cur];
      final HeaderEntry lesserEntry, greaterEntry;
      // Orders the two blocks by start so the gaps can be checked left to right.
      if (oldEntry.start > curEntry.start)
      {
        lesserEntry = curEntry;
        greaterEntry = oldEntry;
      }
      else
      {
        lesserEntry = oldEntry;
        greaterEntry  = curEntry;
      }
      // Enough room before the lesser?
      if (lesserEntry.start - CONTENT_START >= size)
      {
        return CONTENT_START;
      }
      
      // Example: CURRENT at 27 with length 100, OLD at 200 with length 50, size 60: no room before
      // 27, between is 127, and 200 − 127 = 73 >= 60, so 127 is returned.
      int between = lesserEntry.start + lesserEntry.length;

      if (greaterEntry.start - between >= size)
      {
        // Space between two
        return between;
      }
      
      // After greater
      return greaterEntry.start + greaterEntry.length;
    }

    
    /**
     * The header itself
     */
    public HeaderEntry[] entries = new HeaderEntry[HEADER_MAX_ENTRIES];
    private byte[] entryBuf;
    

    public String toString()
    {
      final StringBuffer sb = new StringBuffer(getClass().getName());
      
      for (int i = 0; i < HEADER_MAX_ENTRIES; i++)
      {
        sb.append(" [");
        sb.append(Integer.toString(i));
        sb.append("]={");
        sb.append(entries[i].toString());
        sb.append('}');
      }
      
      return sb.toString();
    }

  } // class Header
  
  
  /**
   * One header entry: version, content start and content length.
   */
  final class HeaderEntry
  {
    /**
     * Leaves version 0, which is VER_NONE, with start and length 0.
     */
    public HeaderEntry()
    {}
    
    public HeaderEntry(byte version, int start, int length)
    {
      this.version = version;
      this.start = start;
      this.length = length;
    }

    public HeaderEntry(byte[] buf)
    {
      // Careful - these are signed quantities and we wanna keep the bits
      // straight
      int i = 0;
      version = buf[i++];
      // Bytes 1 to 4 hold start and 5 to 8 hold length, least significant byte first, with only 7
      // bits of the top byte kept. Example: bytes 2C 01 00 00 decode to 0x2C + (0x01 << 8) = 300.
      start  = 0xff & buf[i++];
      start += (0xff & buf[i++]) << 8;
      start += (0xff & buf[i++]) << 16;
      start += (0x7f & buf[i++]) << 24;
      length  = 0xff & buf[i++];
      length += (0xff & buf[i++]) << 8;
      length += (0xff & buf[i++]) << 16;
      length += (0x7f & buf[i++]) << 24;
    }

    public void getBytes(byte[] buf)
    {
      // Start and length are stored little-endian with 31 bits (not 32);
      // the most significant bit is never set.
      int i = 0;
      buf[i++] = version;
      // Fills the first 9 bytes of buf in the layout the byte[] constructor reads, so 300 is
      // written as 2C 01 00 00.
      buf[i++] = (byte)( 0xff &  start);
      buf[i++] = (byte)( 0xff & (start >>>  8));
      buf[i++] = (byte)( 0xff & (start >>> 16));
      buf[i++] = (byte)(0x7f & (start >>> 24));
      buf[i++] = (byte)( 0xff &  length);
      buf[i++] = (byte)( 0xff & (length >>>  8));
      buf[i++] = (byte)( 0xff & (length >>> 16));
      buf[i++] = (byte)(0x7f & (length >>> 24));
    }
    
    /**
     * @return true if !((start + length > file length) || unexpected version)
     */
    public boolean verify()
    {
      // VER_NONE always passes and unknown versions always fail; bounds use the outer fileLength,
      // which repair refreshes and writeContent keeps current.
      final int start, length;
      switch(version)
      {
        case VER_NONE:
          // Version none, empty
          return true;
        case VER_CURRENT:
        case VER_NEW:
        case VER_OLD:
          if ((start = this.start) < CONTENT_START)
          {
            return false;
          }
          if ((length = this.length) < 0)
          {
            return false;
          }
          if (start + length > fileLength)
          {
            return false;
          }
          return true;
      }
      return false;
    }
    
    
    public String toString()
    {
      StringBuffer sb = new StringBuffer("HeaderEntry:");
      
      switch(version)
      {
        case VER_NONE:
          sb.append("NONE");
          break;
        case VER_CURRENT:
          sb.append("CURRENT");
          break;
        case VER_NEW:
          sb.append("NEW");
          break;
        case VER_OLD:
          sb.append("OLD");
          break;
        default:
          HQNdebug.fail("bad version");
          break;
      }
      if (VER_NONE != version)
      {
        sb.append(",start=");
        sb.append(Integer.toString(start));
        sb.append(",length=");
        sb.append(Integer.toString(length));
      }
      
      return sb.toString();
    }
    
    /**
     * version holds one of the VER_ constants; start is an absolute file offset and length a byte
     * count.
     */
    public byte version;
    public int start, length;
  

    private static final int BYTE_VERSION = 0, 
                             BYTE_START   = 1,
                             BYTE_LENGTH  = 5,
                             BYTES_TOTAL  = 9; 

  } // class HeaderEntry
  
  
  /**
   * Opens in read-write mode and runs repair before returning, so afterwards the header has a
   * CURRENT entry or the constructor has thrown.
   */
  public RepairableFile(HqnFile hqnFile)
    throws IOException
  {
    super(hqnFile, READ_WRITE_MODE);
    
    header = new Header();
    
    boolean repaired = false;
    try
    {
      repair();
      repaired = true;
    }
    finally
    {
      if (!repaired)
      {
        close();
      }
    }
  }


} // class RepairableFile
