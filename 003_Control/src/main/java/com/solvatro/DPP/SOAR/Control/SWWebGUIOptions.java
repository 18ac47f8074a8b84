/*
 * Configures and processes a single Web GUI component from command-line options. Each registered
 * processor writes one field: startBrowser/noBrowser set _startBrowser, webPort sets _port, and
 * webBase sets _base. Then execute hands all three to CoreComponent.createSWWebGUIComponent. The
 * fields are boxed types, so any option that was never given reaches the factory as null rather
 * than as a default value.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.util.OperationFailedException;

import java.io.IOException;

public class SWWebGUIOptions extends AbstractComponentsOptions {

   private Boolean _startBrowser;
   private Integer _port;
   private String _base;

   protected String getDescriptionOrNull() {
      return "Configures the Web UI of Print Production Manager for Solvatro RIP.";
   }

   protected void addProcessors(ProcessorMap processorMap) {
      super.addProcessors(processorMap);
      // The same processor class is registered twice with opposite polarity, so one field records
      // which of the two options was used.
      processorMap.setUnprefixed("startBrowser", new StartBrowserProcessor(true));
      processorMap.setUnprefixed("noBrowser", new StartBrowserProcessor(false));
      processorMap.setUnprefixed("webPort", new PortProcessor());
      processorMap.setUnprefixed("webBase", new BaseProcessor());
   }

   public void execute() throws OperationFailedException, IOException {
      processSingleComponent(CoreComponent.createSWWebGUIComponent(_startBrowser, _port, _base));
   }

   private class StartBrowserProcessor extends AbstractStartBrowserProcessor {      
      StartBrowserProcessor(boolean polarity) { super(polarity); }
      public void setFlag(boolean flag) { _startBrowser = flag; }
   }

   private class PortProcessor extends IntProcessor  {

      /**
       * OPTIONAL means omitting webPort is accepted, which leaves _port null.
       */
      PortProcessor() { super(OPTIONAL); }
      public void set(Integer port) { _port = port; }
      public String helpExplain() { return "HTTP Port for Web GUI"; }
   }

   /**
    * Takes a directory path; its help text says customisation is unavailable when this option is
    * omitted and _base stays null.
    */
   private class BaseProcessor extends DirProcessor {

     protected void setPath(String path) { _base = path; }

      public String helpExplain() {
         return "Path to SW Web GUI base directory";
      }

      public String helpRequired() { return "Customisation unavailable if unspecified"; }
   }

}
