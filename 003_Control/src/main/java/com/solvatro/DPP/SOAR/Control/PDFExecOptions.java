/*
 * Launcher options for a single PDF conversion server. The pdfExe and pdfInstance processors fill
 * _pdfExe and _pdfInstance during parsing. execute passes both, with the initial directory for the
 * executable chooser, to processSingleComponent as one component.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.util.AbstractOptions;
import com.solvatro.util.OperationFailedException;

import java.io.IOException;

/**
 *  Options for the (standalone) launcher.
 */
public class PDFExecOptions extends AbstractComponentsOptions {
    // attributes
    //
    // option values set by processors/postProcessors
    private String _pdfExe;
    private int _pdfInstance;
    
    // other
    
    protected void addProcessors(AbstractOptions.ProcessorMap map) {
        super.addProcessors(map);
        map.setUnprefixed("pdfExe", new PDFExeProcessor());
        map.setUnprefixed("pdfInstance", new PDFInstanceProcessor());
    }

    public void execute()
        throws OperationFailedException,
               IOException {

        processSingleComponent(CoreComponent.createPDFExecComponent
                                   (_pdfInstance, _pdfExe, getInitialExeChooserDir()));
    }

    class PDFExeProcessor extends FileProcessor {
        protected void setPath(String path) { _pdfExe = path; }
        public String helpExplain() { return "Path to SOAR PDF Conversion Server"; }
    }
    
    class PDFInstanceProcessor extends DefaultInstanceProcessor {
        protected void setInstance(int inst) {  _pdfInstance = inst; }
        /**
         * getDefault supplies instance 1, unlike the 0 of the RIP launcher and the 2 of the
         * Preflight launcher.
         */
        protected Integer getDefault() { return 1; }
        public String helpExplain() { return "PDF Conversion Server instance number"; }
    }
}
