/*
 * Launcher options for a single Preflight conversion server. The preflightExe and
 * preflightInstance processors fill _preflightExe and _preflightInstance during parsing. execute
 * passes both, with the initial directory for the executable chooser, to processSingleComponent as
 * one component.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.util.AbstractOptions;
import com.solvatro.util.OperationFailedException;

import java.io.IOException;

/**
 *  Options for running the PDF Certified conversion server
 *  using the  standalone launchers.
 */
public class PreflightExecOptions extends AbstractComponentsOptions {
    // attributes
    //
    // option values set by processors/postProcessors
    private String _preflightExe;
    private int _preflightInstance;
    
    // other
    
    protected void addProcessors(AbstractOptions.ProcessorMap map) {
        super.addProcessors(map);
        map.setUnprefixed("preflightExe", new PreflightExeProcessor());
        map.setUnprefixed("preflightInstance", new PreflightInstanceProcessor());
    }

    public void execute()
        throws OperationFailedException,
               IOException  {

        processSingleComponent(CoreComponent.createPreflightExecComponent
                                   (_preflightInstance, _preflightExe, getInitialExeChooserDir()));
    }

    class PreflightExeProcessor extends FileProcessor {
        protected void setPath(String path) { _preflightExe = path; }
        public String helpExplain() { return "Path to SOAR Preflight Conversion Server"; }
    }
    
    class PreflightInstanceProcessor extends DefaultInstanceProcessor {
        protected void setInstance(int inst) {  _preflightInstance = inst; }
        /**
         * getDefault supplies instance 2, unlike the 1 of the PDF launcher and the 0 of the RIP
         * launcher.
         */
        protected Integer getDefault() { return 2; }
        public String helpExplain() { return "Certified PDF Server instance number"; }
    }
}
