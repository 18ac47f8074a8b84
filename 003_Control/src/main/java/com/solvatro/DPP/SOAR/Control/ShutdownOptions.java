/*
 * Parses which hosts to shut down and whether failure should be reported, then asks SOAR on those
 * hosts to shut down. The host processor gathers every following non-option argument into _hosts.
 * The reportFailure and ignoreFailure options are one processor class with opposite polarities.
 * Both write _reportFailure and share _reportFailureSettable. execute passes the hosts array,
 * which is null if host was never given, the flag and true to shutDownSOAR.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.util.BadOptionException;

import java.util.ArrayList;
import java.util.List;

public class ShutdownOptions extends ControlOptions
{
  private String[] _hosts;
  private boolean  _reportFailure;

  final boolean
  getReportFailure()
    { return _reportFailure; }

  protected String
  getDescriptionOrNull()
    {
      return "Requests a running SOAR system to shut down.";
    }

  protected void
  addProcessors(ProcessorMap processorMap)
    {
      super.addProcessors(processorMap);

      processorMap.setUnprefixed
        ("host", new HostProcessor());
      processorMap.setUnprefixed
        ("reportFailure", new ReportFailureProcessor(true));
      processorMap.setUnprefixed
        ("ignoreFailure", new ReportFailureProcessor(false));
    }

  /**
   * A single Settable is shared by both polarity processors, so reportFailure and ignoreFailure
   * are tied to the same setting.
   */
  private final Settable _reportFailureSettable = new SetFlag();

  class ReportFailureProcessor extends FlagProcessor
    {
      ReportFailureProcessor(boolean report)
        {
          super(DEFAULTED, report, _reportFailureSettable);
        }

      protected void
      setFlag(boolean b)
        { _reportFailure = b; }

      /**
       * The default is true, so failure is reported unless ignoreFailure is given.
       */
      protected boolean
      getDefault()
        { return true; }

      public String
      helpExplain()
        {
          return _polarity
            ? "Do report failure to shut-down"
            : "Silently ignore failure to shut-down";
        }
    }

  class HostProcessor extends BasicOptionProcessor
    {
      HostProcessor()
        {
          super(DEFAULTED);
        }

      public String
      helpArgs()
        {
          return "1 or more hosts";
        }

      public String
      helpExplain()
        {
          return "Hosts on which to shut down SOAR";
        }

      public String
      helpRequired()
        {
          return "Defaults to local host";
        }

      /**
       * Consumes the option plus every following argument up to the first one isPrefixedOption
       * accepts, or up to the end of args. For example, with args {"-host","a","b","-x"} and iArg
       * 0, the loop collects a and b and returns 3, the count of arguments consumed. The loop
       * bound is args.length, not end.
       */
      public int
      process
      (String[] args, int end, int iArg)
        throws BadOptionException
        {
          // A second host option is rejected instead of merging lists, because _hosts is non-null
          // once the option has been processed.
          if (null != _hosts)
            throw new BadOptionException(args[iArg], "host(s) already set");
          noteSet();
          List hosts = new ArrayList();
          int i = iArg + 1;

          for (;
               i < args.length
                 && !isPrefixedOption(args[i]);
               i++)
            {
              hosts.add(args[i]);
            }
          // If no host names follow, _hosts becomes an empty array instead of staying null, and
          // the method returns 1.
          _hosts = new String[hosts.size()];
          hosts.toArray(_hosts);
          return 1 + _hosts.length;
        }
    }

  public void
  execute()
    {
      shutDownSOAR(_hosts, _reportFailure, true);
    }
}
