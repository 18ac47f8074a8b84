/*
 * Wraps an InputStream so that every byte a read call returns is also written to a second
 * OutputStream, letting one consumer read the data while a copy is kept. The copy is written only
 * after the underlying read returns, in the same order and from the same buffer region the caller
 * receives. The available, mark, markSupported, reset and skip methods just delegate. As a result,
 * skipped bytes never reach the tee, and bytes read again after a reset reach it a second time.
 * Closing closes both streams, input first.
 */
package com.solvatro.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An InputStream that also copies bytes to an OutputStream (a tee!).
 */
public class InputTeeStream
  extends InputStream
{
  private final InputStream _inStream;
  private final OutputStream _teeStream;

  public InputTeeStream(InputStream in,
                        OutputStream tee)
  {
    _inStream = in;
    _teeStream = tee;
  }

  /**
   * Returns the number of bytes the underlying input stream can supply
   * without blocking.
   */
  public int available()
    throws IOException
  {
    return _inStream.available();
  }
  
  
  /**
   * Closes both the input stream and the tee stream.
   * 
   * @exception IOException if an I/O error occurs
   */
  public void close()
    throws IOException
  {
    // If closing the input throws, the exception propagates and the tee is not closed.
    _inStream.close();
    _teeStream.close();
  }
  
  
  /**
   * Marks the current position in the underlying input stream.
   * 
   * @param readlimit the maximum limit of bytes that can be read before
   * the mark position becomes invalid.
   */
  public void mark(int readlimit)
  {
    _inStream.mark(readlimit);
  }


  /**
   * Tells whether the underlying input stream supports mark and reset.
   */
  public boolean markSupported() 
  {
    return _inStream.markSupported();
  }
  
  /**
   * Reads the next byte from the input stream and copies it to the tee
   * stream.
   *
   * @return     the next byte of data, or <code>-1</code> if the end of the
   *             stream is reached.
   * @exception  IOException  if an I/O error occurs.
   */
  public int read()
    throws IOException
  {
    int c = _inStream.read();
    
    // -1 marks end of stream, so nothing is copied then; any other value is a byte in 0..255 that
    // write(int) takes unchanged.
    if ( c != -1 ) _teeStream.write(c);
    
    return c;
  }
  
  
  /**
   * Reads bytes from the input stream into <code>b</code> and copies the
   * bytes read to the tee stream.
   *
   * @param      b   the buffer into which the data is read.
   * @return     the total number of bytes read into the buffer, or
   *             <code>-1</code> if the end of the stream has been reached.
   * @exception  IOException  if an I/O error occurs.
   */
  public int read(byte b[])
    throws IOException
  {
    int c = _inStream.read(b);
    
    // Only the c bytes actually filled are copied: if b holds 100 bytes and the read returns 40,
    // the tee gets b[0..39]; a return of 0 copies nothing.
    if ( c != -1 ) _teeStream.write(b, 0, c);
    
    return c;
  }
  
  
  /**
   * Reads up to <code>len</code> bytes from the input stream into
   * <code>b</code> at <code>off</code> and copies the bytes read to the
   * tee stream.
   *
   * @param      b     the buffer into which the data is read.
   * @param      off   the start offset of the data.
   * @param      len   the maximum number of bytes to read.
   *
   * @return     the total number of bytes read into the buffer, or
   *             <code>-1</code> if the end of the stream has been reached.
   * @exception  IOException  if an I/O error occurs.
   */
  public int read(byte b[], int off, int len)
    throws IOException
  {
    int c = _inStream.read(b, off, len);
    
    // The copy starts at off, not at 0: with off 10 and a return of 5, the tee gets b[10..14].
    if ( c != -1 ) _teeStream.write(b, off, c);
    
    return c;
  }
  
  
  /**
   * Resets the underlying input stream to its last mark. Bytes read
   * again are copied to the tee stream again.
   * 
   * @exception  IOException  if the underlying stream cannot be reset.
   */
  public void reset()
    throws IOException
  {
    _inStream.reset();
  }
  
  
  /**
   * Skips bytes of the underlying input stream. Skipped bytes are not
   * copied to the tee stream.
   *
   * @param      n   the number of bytes to be skipped.
   * @return     the actual number of bytes skipped.
   * @exception  IOException  if an I/O error occurs.
   */
  public long skip(long n)
    throws IOException
  {
    return _inStream.skip(n);
  }
  
} // class InputTeeStream
