/*
 * Stops an in-progress roam operation on the Roam Server. The required id option sets _roamID. The
 * close and abort options share one processor class with opposite polarities and decide whether
 * execute calls close_roam_1 or abort_roam_8 for that ID. If the Roam Server cannot be located, or
 * it reports UnknownRoamID_1, an OperationFailedException is thrown and the final success report
 * is skipped.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.DPP.SOAR.ComponentLocator;
import com.solvatro.DPP.SOAR.RoamInterface.RoamServer;
import com.solvatro.DPP.SOAR.RoamInterface.UnknownRoamID_1;
import com.solvatro.util.OperationFailedException;

public class StopRoamOptions
  extends ControlOptions
{
  private int     _roamID;
  private boolean _isClose;

  /**
   * Shared by both the close and abort processors, so the two options are tied to one setting.
   */
  private final Settable _closeSetFlag = new SetFlag();

  protected void
  addProcessors(ProcessorMap processorMap)
    {
      super.addProcessors(processorMap);

      processorMap.setUnprefixed
        ("id", new RoamIDProcessor());
      processorMap.setUnprefixed
        ("close", new CloseProcessor(true));
      processorMap.setUnprefixed
        ("abort", new CloseProcessor(false));
    }

  protected String
  getDescriptionOrNull()
    { 
      return "UNSUPPORTED test command. Stops an in-progress roam operation.";
    }

  private class CloseProcessor
    extends FlagProcessor
    {

      CloseProcessor(boolean b)
        { super(DEFAULTED, b, _closeSetFlag); }

      protected void
      setFlag(boolean b)
        { _isClose = b; }

      /**
       * The default is false, so without close or abort the roam is aborted and its context stays
       * open.
       */
      protected boolean
      getDefault()
        { return false; }

      public String
      helpExplain()
        {
          return _polarity
            ? "Completely close the roaming context"
            : "Abort the roam, but keep the roaming context open";
        }
    }

  private class RoamIDProcessor
    extends IntProcessor
    {
      RoamIDProcessor()
        {
          // REQUIRED makes id mandatory. Otherwise _roamID would keep its int default of 0.
          super(REQUIRED);
        }

      public void
      set(Integer roamID)
        { _roamID = roamID; }

      public String
      helpExplain()
        {
          return "RoamID of roaming context on which to request stop";
        }
    }

  public void
  execute()
    throws OperationFailedException
    {
      log("Stopping in-progress operations on roam context with ID " + _roamID);

      RoamServer rs = ComponentLocator.getRoamServer();

      // getRoamServer may return null, and that is checked here before any remote call is made.
      if (null == rs)
        throw new OperationFailedException("Could not access Roam Server");

      try
        {
          if (_isClose)
            rs.close_roam_1(_roamID);
          else
            rs.abort_roam_8(_roamID);
        }
      catch (UnknownRoamID_1 ex)
        {
          throw new OperationFailedException(ex);
        }
      reportFinal("Successful stopRoam");
    }

}
