package com.solvatro.DPP.SOAR.Control;

import com.solvatro.io.HqnFile;
import com.solvatro.io.StreamUtils;
import com.solvatro.lang.WorkerThreadPool;
import com.solvatro.util.BadOptionException;
import com.solvatro.util.OperationFailedException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

public class SocketSendOptions extends ControlOptions
{
  private int            _port;
  private String         _host;
  /**
   * Holds HqnFile objects in command-line order. Repeated file options append to this list rather
   * than replacing it.
   */
  private final ArrayList _files = new ArrayList(1);
  private boolean        _isAltogether;

  private final Settable _altogetherSetFlag = new SetFlag();

  protected void
  addProcessors(ProcessorMap processorMap)
    {
      super.addProcessors(processorMap);

      processorMap.setUnprefixed
        ("port", new PortProcessor());
      processorMap.setUnprefixed
        ("host", new HostProcessor());
      processorMap.setUnprefixed
        ("file", new FileProcessor());
      processorMap.setUnprefixed
        ("altogether", new AltogetherProcessor(true));
      processorMap.setUnprefixed
        ("separate", new AltogetherProcessor(false));
    }

  protected void
  overallPostProcess()
    throws BadOptionException
    {
      super.overallPostProcess();
    }

  public void
  execute()
    throws OperationFailedException
    {
      // The flag defaults to false, so files are sent separately unless altogether is given.
      if (_isAltogether)
        sendAltogether();
      else
        sendSeparate();
    }

  protected String
  getDescriptionOrNull()
    {
      return new StringBuffer("Sends one or more files down a TCP socket.")
        .append(NEW_LINE)
        .append("Useful for testing Solvatro RIP with Socket Plugin.")
        .append(NEW_LINE)
        .append("Experimental/unsupported at current time. Use at own risk.")
        .toString();
    }

  /**
   * Opens one socket and writes every file down it back to back, with no separator, so the peer
   * sees a single concatenated stream.
   */
  private void
  sendAltogether()
    throws OperationFailedException
    {
      try
        {
          Socket socket = new Socket(_host, _port);
          try
            {
              OutputStream out = socket.getOutputStream();
              try
                {
                  InputStream in = socket.getInputStream();
                  try
                    {
                      // The response reader is started before any data is written, so replies from
                      // the peer are consumed while the files are sent.
                      WorkerThreadPool.LONG_DAEMON_TASKS.schedule
                        (new ResponseSink(in), "ResponseSink");
                      for (int i = 0; i < _files.size(); i++)
                        {
                          HqnFile file = (HqnFile) _files.get(i);
                          log("Sending job " + (i + 1) + ": " + file);
                          StreamUtils.exhaustiveCopy(new FileInputStream(file), out, false);
                          // This success message only means the bytes were copied to the socket
                          // stream. Nothing here waits for or checks a reply.
                          log("Job sent successfully over socket (does not indicate whether job ran OK)");
                        }
                    }
                  finally
                    {
                      // Closing the input stream here can end a ResponseSink read that is still
                      // blocked. Any IOException from close is ignored so the output stream and
                      // socket are still closed.
                      try { in.close(); } catch (IOException ex) { }
                    }
                }
              finally
                { out.close(); }
            }
          finally
            { socket.close(); }
        }
      catch (IOException ex)
        { throw new OperationFailedException(ex); }
    }

  /**
   * Opens, uses and closes a fresh connection for each file in turn. For three files where the
   * second connection fails, the first file has already been sent, the exception propagates, and
   * the third is never attempted.
   */
  private void
  sendSeparate()
    throws OperationFailedException
    {
      for (int i = 0; i < _files.size(); i++)
        {
          HqnFile file = (HqnFile) _files.get(i);
          log("Sending job " + (i + 1) + ": " + file);
          try
            {
              Socket socket = new Socket(_host, _port);
              try
                {
                  OutputStream out = socket.getOutputStream();
                  try
                    {
                      InputStream in = socket.getInputStream();
                      try
                        {
                          // Each connection gets its own ResponseSink that drains that socket's
                          // input.
                          WorkerThreadPool.LONG_DAEMON_TASKS.schedule
                            (new ResponseSink(in), "ResponseSink");
                          StreamUtils.exhaustiveCopy(new FileInputStream(file), out);
                          log("Job sent successfully over socket (does not indicate whether job ran OK)");
                        }
                      finally
                        {
                          try { in.close(); } catch (IOException ex) { }
                        }
                    }
                  finally
                    { out.close(); }
                }
              finally
                { socket.close(); }
            }
          catch (IOException ex)
            { throw new OperationFailedException(ex); }
        }
    }

  // Reads and discards whatever the peer sends back, then closes the stream.
  private static class ResponseSink
    implements Runnable
    {
      final InputStream _in;

      ResponseSink(InputStream in) { _in = in; }

      /**
       * The loop ends at end of stream (-1) or on an IOException, such as one raised when the
       * sender closes the stream first. Either way the stream is closed, and the byte count n is
       * not used further.
       */
      public void
      run()
        {
          int n = 0;
          try
            {
              int i;
              while (-1 != (i = _in.read()))
                ++n;
            }
          catch (IOException ex)
            { }
          finally
            {
              try { _in.close(); } catch (IOException ex) { }
            }
        }
    }

  class AltogetherProcessor
    extends FlagProcessor
    {
      AltogetherProcessor(boolean alt)
        {
          // Both altogether and separate share _altogetherSetFlag, so they are tied to the same
          // setting.
          super(DEFAULTED, alt, _altogetherSetFlag);
        }

      protected void
      setFlag
      (boolean b)
        { _isAltogether = b; }

      protected boolean
      getDefault()
        { return false; }

      public String
      helpExplain()
        {
          return _polarity
            ? "Send all given files in one go"
            : "Send given files separately, re-opening socket each time";
        }
    }

  private class PortProcessor extends IntProcessor
    {
      PortProcessor()
        { super(DEFAULTED); }

      /**
       * 80 is used when port is omitted. An explicit value arrives through set as an Integer and
       * is unboxed into _port.
       */
      protected Integer
      getDefault()
        { return 80; }

      protected void
      set(Integer port)
        { _port = port; }

      public String
      helpExplain()
        { return "Port number"; }
    }

  private class HostProcessor extends StringProcessor
    {
      HostProcessor()
        { super(SocketSendOptions.this, DEFAULTED); }

      protected String
      getDefault()
        { return "127.0.0.1"; }

      protected void
      set(String host)
        { _host = host; }

      public String
      helpExplain()
        { return "Host or IP address"; }
    }

  private class FileProcessor extends BasicOptionProcessor
    {
      FileProcessor()
        {
          // REQUIRED means at least one file option must appear on the command line.
          super(REQUIRED);
        }

      public String
      helpExplain()
        {
          return "File(s) to send";
        }

      public String
      helpArgs()
        {
          return "Path ...";
        }

      /**
       * Adds each following argument up to end or up to the first one isPrefixedOption accepts as
       * a file. For example, "-file a b -host x" adds a and b and returns 3. With nothing after
       * the option, count stays 0 and a BadOptionException is thrown before noteSet, so the option
       * is not recorded as set.
       */
      public int
      process
      (String[] args, int end, int iArg)
        throws BadOptionException
        {
          int i = iArg + 1;
          int count = 0;
          for (; i < end && !isPrefixedOption(args[i]); i++)
            {
              _files.add(new HqnFile(args[i]));
              count++;
            }
          if (0 == count)
            throw new BadOptionException("No files specified");
          noteSet();
          return 1 + count;
        }
    }

}
