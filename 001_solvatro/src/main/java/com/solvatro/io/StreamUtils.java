/*
 * Static helpers for moving data between streams: a buffered copy that drains one stream into
 * another, and reading and writing text line by line in the platform default charset. Every helper
 * closes the streams it is handed, even when it throws, so callers must not use them afterwards;
 * only exhaustiveCopy with closeOut false leaves its output stream open.
 */
package com.solvatro.io;

import com.solvatro.util.ByteArrayRecycler;
import com.solvatro.util.CircularArrayList;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Static utilities for streams. 
 */
public final class StreamUtils
{
  // Constants

  private static final int DEFAULT_BUFFER_SIZE = 4096;


  // Operations

  /**
   * Copies in to out until we read -1 (no more bytes we can read).
   * We recycle the buffer, and we close the streams immediately.
   * 
   * @param bufSize
   *    Must be positive.
   *    
   * @throws IllegalArgumentException
   *     If the buffer size is not positive.
   */
  public static void exhaustiveCopy(InputStream in, OutputStream out, int bufSize)
    throws IOException
  {
    exhaustiveCopy(in, out, bufSize, true);
  }


  /**
   * Like {@link #exhaustiveCopy(InputStream, OutputStream)}, but leaves out
   * open unless <tt>closeOut</tt> is true, so that several inputs can be
   * copied to one output. in is always closed.
   */
  public static void exhaustiveCopy(InputStream in, OutputStream out, boolean closeOut)
    throws IOException
  {
    exhaustiveCopy(in, out, DEFAULT_BUFFER_SIZE, closeOut);
  }


  private static void exhaustiveCopy(InputStream in, OutputStream out, int bufSize, boolean closeOut)
    throws IOException
  {
    if (bufSize <= 0)
    {
      throw new IllegalArgumentException("Bad buffer size: " + bufSize);
    }
    
    // The buffer comes from a shared recycler and goes back in the finally block, so no reference
    // to it may outlive this call.
    final byte[] buf = ByteArrayRecycler.recycler.get(bufSize);
    
    try
    {
      int count;
      // Loops until read returns -1; a read of 0 bytes just goes round again, and each pass writes
      // only the count bytes just read.
      while (-1 < (count = in.read(buf)))
      {
        out.write(buf, 0, count);
      }
    }
    finally
    {
      ByteArrayRecycler.recycler.put(buf);
      // Nested try so that out is closed even if closing in throws.
      try
      {
        in.close();
      }
      finally
      {
        if (closeOut)
        {
          out.close();
        }
      }
    }
  }


  /**
   * Alias of {@link #exhaustiveCopy(InputStream, OutputStream, int)} with a
   * default buffer size.
   *  
   * @see #exhaustiveCopy(InputStream, OutputStream, int)
   */
  public static void exhaustiveCopy(InputStream in, OutputStream out)
    throws IOException
  {
    exhaustiveCopy(in, out, DEFAULT_BUFFER_SIZE);
  }
    
  
  /**
   * Returns a CircularArrayList of trimmed Strings
   * that represent the given InputStream contents grouped by lines. 
   * Skips comment lines (that start with #) and empty lines.
   * Closes the stream.
   */
  public static CircularArrayList getLines(InputStream in)
    throws IOException
  {
    CircularArrayList lines = new CircularArrayList();

    BufferedReader reader =  new BufferedReader(new InputStreamReader(in));

    try
    {
      for (String line = reader.readLine(); null != line;
        line = reader.readLine())
      {
        // Trimming first means "   # note" is dropped as a comment and a line of only spaces as
        // empty; kept lines lose their surrounding whitespace.
        line = line.trim();
        if (!line.startsWith("#") && 0 < line.length())
        {
          lines.add(line);
        }
      }
    }
    finally
    {
      reader.close();
    }

    return lines;
  }
  
  
  /**
   * Writes lines to a stream as lines, then closes the stream.
   */
  public static void writeLines(OutputStream out, String[] lines)
    throws IOException
  {
    // Arrays.asList views the array in its own order, so lines are written in array order.
    writeLines(out, Arrays.asList(lines));
  }
  
  
  /**
   * Writes lines to a stream as lines, then closes the stream.
   * 
   * @param lines
   *    A Collection of Strings.
   */
  public static void writeLines(OutputStream out, Collection lines)
    throws IOException
  {
    final BufferedWriter writer
      = new BufferedWriter(new OutputStreamWriter(out));
    
    try
    {
      Iterator keys = lines.iterator();
      while(keys.hasNext())
      {
        // Each element is cast, so a non-String element throws ClassCastException after the
        // earlier lines were written; the finally block still closes the stream.
        String line = (String)keys.next();
        writer.write(line);
        // newLine writes the platform line separator.
        writer.newLine();
      } 
    }
    finally
    {
      // Closing the writer flushes its buffer and closes out as well.
      writer.close();
    }
  }
  
  
  // Creation
  
  private StreamUtils() {}
  
} // class StreamUtils
