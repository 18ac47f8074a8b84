/*
 * Asks a SOAR application running on the local machine to open a Web browser on its Web UI.
 * execute finds the RemoteControl object through the CORBA naming service, using the name built by
 * ComponentLocator, narrows it and calls start_web_browser_1. A CORBA SystemException, NoWebUI_1
 * or NotFound is each turned into a StartBrowserFailedException. That exception puts a specific
 * reason inside fixed troubleshooting text.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.CORBA.HqnNaming.NamingUtils;
import com.solvatro.DPP.SOAR.ComponentLocator;
import com.solvatro.DPP.SOAR.Control.RemoteControlPackage.NoWebUI_1;
import com.solvatro.util.OperationFailedException;

import org.omg.CORBA.SystemException;
import org.omg.CosNaming.NamingContextPackage.NotFound;

public class StartBrowserOptions extends ControlOptions
{

  protected String
  getDescriptionOrNull()
    {
      return "Attempts to start a Web browser to show a Web UI of a SOAR product.";
    }

  public void
  execute()
    throws OperationFailedException
    {
      try
        {
          log("Asking to start Web browser via local running SOAR application");
          // The lookup and the remote call are in one try block, so a naming failure and a call
          // failure both go through the same exception mapping.
          findRemoteControl().start_web_browser_1();
          reportFinal("Successfully requested Web browser start-up");
        }
      catch (SystemException ex)
        { throw new StartBrowserFailedException("A CORBA SystemException was received.", ex); }
      catch (NoWebUI_1 e)
        {
          throw new StartBrowserFailedException
            ("The local running SOAR application does not have a Web interface.", e);
        }
      catch (NotFound ex)
        { throw new StartBrowserFailedException("RemoteControl does not exist in name service.", ex); }
    }

  /**
   * NamingUtils.get resolves the SOAR name for "Control"/"RemoteControl", and
   * RemoteControlHelper.narrow converts the result to the RemoteControl interface. A missing
   * binding surfaces as NotFound.
   */
  private static RemoteControl
  findRemoteControl()
    throws NotFound, SystemException
    {
      return RemoteControlHelper.narrow
        (NamingUtils.get(ComponentLocator.getSOARName("Control", "RemoteControl")));
    }

  private static final class StartBrowserFailedException
    extends OperationFailedException
    {
      StartBrowserFailedException(String reason, Exception ex)
        { super(createMessage(reason), ex); }

      /**
       * Wraps the reason between a fixed headline and fixed advice, with a blank line on each
       * side. Lines are joined with the platform line.separator property so the message displays
       * correctly on the host OS.
       */
      private static String
      createMessage(String reason)
        {
          String nl = System.getProperty("line.separator");
          return new StringBuffer()
            .append("Failed to request SOAR application server to start Web browser.")
            .append(nl)
            .append(nl)
            .append(reason)
            .append(nl)
            .append(nl)
            .append("A SOAR application server with a Web User Interface needs to")
            .append(nl)
            .append("be running on the local machine. If it is not, then it must be")
            .append(nl)
            .append("started. Also check whether the Web server settings have been")
            .append(nl)
            .append("changed since installation.")
            .toString();
        }
    }

}
