/*
 * Collects text from an InputStream on a pooled background thread, optionally keeping it in a
 * StringBuffer and echoing each line to a PrintStream. The constructor schedules a CollectorTask
 * at once, so reading starts before create returns. The task reads line by line and, when the
 * stream ends or fails, sets the finished flag under the collector's monitor and wakes any waiter.
 * A caller uses join to wait a bounded time and then set the terminated flag, which the task
 * checks around every readLine. The buffer is locked on itself for every append and read, while
 * the collector's own monitor guards the finished and terminated flags.
 */
package com.solvatro.io;

import com.solvatro.lang.WorkerThreadPool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * A concurrent utility for grabbing text from an InputStream.
 */
final public class InputStreamCollector
{
  // Constants

  private static final char NEW_LINE = '\n';


  // Attributes

  private final BufferedReader _in;
  /**
   * Null when keep was false; otherwise either the caller's buffer or a new one.
   */
  private final StringBuffer _buf;
  private final PrintStream _echoStream;

  /** If non-null, then we had a problem. */
  private Exception _exception;

  /** True if we should be capturing the stream. */
  private boolean _doCapture = true;

  /**
   * Set once by the task when it stops, and read under this object's monitor by waitFinished.
   */
  private boolean _isFinished;
  /**
   * Set by join; the task checks it only between reads, so a readLine already blocked keeps the
   * task running until that read returns.
   */
  private boolean _isTerminated;


  // Operations

  /**
   * Creates a new collector.
   *
   * @see #create(InputStream, boolean, StringBuffer, PrintStream)
   */
  public static InputStreamCollector create(InputStream in)
  {
    return create(in, true, null, null);
  }


  /**
   * Creates a new collector.
   *
   * @see #create(InputStream, boolean, StringBuffer, PrintStream)
   */
  public static InputStreamCollector create(InputStream in,
                                            boolean keep)
  {
    return create(in, keep, null, null);
  }


  /**
   * Creates and starts a new collector.
   *
   * @param in
   *     The stream from which we collect.
   *
   * @param keep
   *     If true, then we return the text via getText().
   *
   * @param buf
   *     If not null and keep is true, we append each line to it instead 
   *     of to a new buffer. It is up to the caller to invoke the join 
   *     method with a timeout or otherwise guarantee that the collector 
   *     ran to completion before relying on its content.
   *
   * @param echoStream
   *     Where, if any, should we echo the stream as it is read.
   */
  public static InputStreamCollector create(InputStream in,
                                            boolean keep,
                                            StringBuffer buf,
                                            PrintStream echoStream)
  {
    // Constructing the collector starts the reading; there is no separate start step.
    return new InputStreamCollector(in, keep, buf, echoStream);
  }


  /**
   * Waits for this collector to finish, then tells it to stop.
   *
   * @param waitMillis
   *     How long to wait for this collector to finish collecting its text. 
   *     If not positive, we don't wait at all and the collection counts 
   *     as interrupted.
   */
  public void join(long waitMillis) throws InterruptedException
  {
    boolean finished = false;
    if (0 < waitMillis)
    {
      finished = waitFinished(waitMillis);
    }
    // Termination is set whether or not the wait succeeded, so the task stops after its current
    // line in either case.
    setTerminated();

    if (!finished)
    {
      // Overwrites any IOException the task recorded, so getException then reports the
      // interruption.
      _exception = new InterruptedException();
    }
  }


  /**
   * Gets the InputStream's contents. Only valid if the creator asked to 
   * keep the text.
   */
  public String getText()
  {
    synchronized(_buf)
    {
      return _buf.toString();
    }
  }


  /**
   * Returns true if we have no characters.
   */
  public boolean isEmpty()
  {
    if (null == _buf)
    {
      return true;
    }
    synchronized(_buf)
    {
      return 0 == _buf.length();
    }
  }


  /**
   * Returns the problem we had, or null if none.
   */
  public Exception getException()
  {
    return _exception;
  }


  /**
   * Returns true if we finished reading the entire content without
   * a problem.
   */
  public boolean isSuccessful()
  {
    // Also true while collection is still running, because _exception stays null until the task
    // fails or join gives up.
    return null == _exception;
  }


  private synchronized void notifyFinished()
  {
    _isFinished = true;
    notifyAll();
  }


  /**
   * Waits once, for at most wait milliseconds, and notifyFinished can end the wait early; the
   * first check avoids waiting for a notifyAll that was already sent.
   */
  private synchronized boolean waitFinished(long wait)
    throws InterruptedException
  {
    if (_isFinished)
    {
      return true;
    }

    wait(wait);

    return _isFinished;
  }


  private synchronized void setTerminated()
  {
    _isTerminated = true;
  }


  private synchronized boolean isTerminated()
  {
    return _isTerminated;
  }


  // Class InputStreamCollector

  /**
   * Implements the logic for reading in the stream.
   */
  private class CollectorTask
    implements Runnable
  {
    /**
     * Reads the stream line by line until it ends or we are terminated,
     * capturing and echoing each line as requested.
     */
    public void run()
    {
      final BufferedReader in = _in;
      
      try
      {
        // Copied to locals once; _doCapture is set only in the constructor and the other fields
        // are final.
        final boolean keep = _doCapture;
        final PrintStream echoStream = _echoStream;
        final boolean echo = null != _echoStream;
        final StringBuffer buf = _buf;
        
        do {
          if (isTerminated())
          {
            // We're done!
            break;
          }
          // readLine strips the line terminator and each kept line gets NEW_LINE instead, so
          // "a\r\nb" is stored as "a\nb\n".
          final String line = in.readLine();

          if (null == line)
          {
            break;
          }

          if (isTerminated())
          {
            // If we did terminate with a nearly-successful read, we must 
            // discard what we read.
            break;
          }

          if (keep)
          {
            // Same lock as getText and isEmpty, so a reader never sees a line without its trailing
            // newline.
            synchronized(buf)
            {
              buf.append(line);
              buf.append(NEW_LINE);
            }
          }
          if (echo)
          {
            // println ends with the platform line separator, not NEW_LINE.
            echoStream.println(line);
          }
        }
        while(true);
      }
      catch(IOException ex)
      {
        // Only IOException is recorded here; the loop has ended and the finally block still
        // signals completion.
        _exception = ex;
      }
      finally
      {
        // Completion is signalled before the reader is closed, so join can return while close is
        // still running.
        notifyFinished();
        try
        {
          in.close();
        }
        catch(IOException ignore)
        {
        }
      }
    }
  }


  // Creation

  private InputStreamCollector(InputStream in,
                               boolean keep,
                               StringBuffer buf,
                               PrintStream echoStream)
  {
    _doCapture = keep;
    
    _in = new BufferedReader(new InputStreamReader(in));
    _echoStream = echoStream;
    
    _buf = keep ? (null == buf ? new StringBuffer() : buf) : null;

    // The task is named after in.toString(), which makes the thread's work identifiable.
    WorkerThreadPool.LONG_DAEMON_TASKS.schedule(new CollectorTask(),
                                                "InputStreamCollector: " + in);
  }

} // class InputStreamCollector
