/*
 * Sends every write, flush and close to a primary OutputStream and then to a tee stream, so both
 * get the same bytes in the same order. Each method acts on the primary first; if that call
 * throws, the tee is skipped for that call.
 */
package com.solvatro.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that also copies bytes to another OutputStream (a tee!).
 */
public class OutputTeeStream
  extends OutputStream
{
  private final OutputStream _outStream;
  private final OutputStream _teeStream;

  public OutputTeeStream(OutputStream out,
                        OutputStream tee)
  {
    _outStream = out;
    _teeStream = tee;
  }

  /**
   * Closes both the output stream and the tee stream.
   *
   * @exception  IOException  if an I/O error occurs.
   */
  public void close()
    throws IOException
  {
    _outStream.close();
    _teeStream.close();
  }
  
  
  /**
   * Flushes both the output stream and the tee stream.
   *
   * @exception  IOException  if an I/O error occurs.
   */
  public void flush()
    throws IOException
  {
    _outStream.flush();
    _teeStream.flush();
  }
  
  
  /**
   * Writes <code>b.length</code> bytes to both streams. 
   * 
   * @param b the data to be written.
   * 
   * @exception  IOException  if an I/O error occurs.
   */
  public void write(byte b[])
    throws IOException
  {
    // Overriding this hands the whole array to each stream in one call instead of falling back
    // through write(int) one byte at a time.
    _outStream.write(b);
    _teeStream.write(b);
  }
  
  
  /**
   * Writes <code>len</code> bytes from <code>b</code> starting at offset
   * <code>off</code> to both streams.
   * 
   * @param b the data.
   * @param off the start offset in the data.
   * @param len the number of bytes to write.
   * 
   * @exception  IOException  if an I/O error occurs.
   */
  public void write(byte b[], int off, int len)
    throws IOException
  {
    _outStream.write(b, off, len);
    _teeStream.write(b, off, len);
  }
  
  
  /**
   * Writes the specified byte to both streams. 
   * 
   * @param      c   the <code>byte</code>.
   * @exception  IOException  if an I/O error occurs.
   */
  public void write(int c)
    throws IOException
  {
    _outStream.write(c);
    _teeStream.write(c);
  }
  
}
