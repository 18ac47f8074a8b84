/*
 * Builds and processes a single ROAM launcher component. The "roamExe" option's processor stores
 * the given path in _roamExe, and execute later passes that path, with the initial
 * executable-chooser directory and a null third argument, to
 * CoreComponent.createRoamExecComponent.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.util.OperationFailedException;

import java.io.IOException;

public class RoamExecOptions extends AbstractComponentsOptions {

   protected void addProcessors(ProcessorMap processorMap) {
      super.addProcessors(processorMap);
      processorMap.setUnprefixed("roamExe", new RoamExeProcessor());
   }

   /**
    * Stays null unless the roamExe option is processed, and it is passed to the component factory
    * unchanged.
    */
   private String _roamExe;

   class RoamExeProcessor extends FileProcessor {
      protected void setPath(String path) { _roamExe = path; }
      public String helpExplain() { return "Path to ROAM for Roam launcher"; }
   }

   public void execute() throws OperationFailedException, IOException {
      processSingleComponent(CoreComponent.createRoamExecComponent(_roamExe, getInitialExeChooserDir(), null));
   }

}
