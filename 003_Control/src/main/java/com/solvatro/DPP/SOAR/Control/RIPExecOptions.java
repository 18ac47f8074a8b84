/*
 * Launcher options for a single RIP. Processors collect the executable path, instance number,
 * classic-UI flag, optional service number and priority string. execute passes all of them, with
 * the initial directory for the executable chooser, to createRipExecComponent and then to
 * processSingleComponent.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.util.AbstractOptions;
import com.solvatro.util.OperationFailedException;

import java.io.IOException;

/**
 *  Options for the (standalone) launcher for RIP.
 */
public class RIPExecOptions extends AbstractComponentsOptions {
    // option values
    private String _ripExe;
    private int _ripInstance;
    /**
     * Shared by all four classic-UI processors, so useClassicUI, noClassicUI, ripGUI and
     * ripHeadless record into one flag and all write _classicUI.
     */
    private final Settable _classicUISettable = new SetFlag();
    private boolean _classicUI;
    /**
     * Stays null unless ripService is given, and is passed as it is to createRipExecComponent.
     * _priority is likewise null unless ripPriority is given.
     */
    private Integer _service;
    private String _priority;
    
    protected void addProcessors(AbstractOptions.ProcessorMap map) {
        super.addProcessors(map);
        map.setUnprefixed("ripInstance", new RIPInstanceProcessor());
        map.setUnprefixed("ripExe", new RIPExeProcessor());
        // The first argument is the value written to _classicUI. The ripHeadless and ripGUI
        // aliases below write the same false and true values, and differ only in the second
        // argument passed to the base class.
        map.setUnprefixed("noClassicUI", new ClassicUIProcessor(false, true));
        map.setUnprefixed("useClassicUI", new ClassicUIProcessor(true, true));

        // aliases
        map.setUnprefixed("ripHeadless", new ClassicUIProcessor(false, false));
        map.setUnprefixed("ripGUI", new ClassicUIProcessor(true, false));
        map.setUnprefixed("ripService", new ServiceProcessor());
        map.setUnprefixed("ripPriority", new PriorityProcessor());
    }

    public void execute()
        throws OperationFailedException,
               IOException  {

        processSingleComponent(CoreComponent.createRipExecComponent
                               (_ripInstance, _ripExe, _classicUI, _service, _priority,
                                getInitialExeChooserDir()));
    }

    // inner classes
    class ServiceProcessor extends IntProcessor {
        ServiceProcessor() { super(OPTIONAL); }
        public void set(Integer service) { _service = service; }
        public String helpExplain() { return "Service number to pass to RIP"; }
    }

    class RIPExeProcessor extends FileProcessor {
        protected void setPath(String path) { _ripExe = path; }
        public String helpExplain() { return "Path to RIP for RIP launcher"; }
    }
    class RIPInstanceProcessor extends DefaultInstanceProcessor {
        protected void setInstance(int inst) {  _ripInstance = inst; }
        /**
         * getDefault supplies instance 0 for the RIP.
         */
        protected Integer getDefault() { return 0; }
        public String helpExplain() { return "RIP instance number for RIP launcher"; }
    }
    class ClassicUIProcessor extends DefaultClassicUIProcessor {
        ClassicUIProcessor(boolean polarity, boolean isDeprecated) {
            super(polarity, _classicUISettable, isDeprecated);
        }
        protected void setFlag(boolean v) { _classicUI = v; }
    }
    class PriorityProcessor extends DefaultPriorityProcessor {
        protected void setPriority( String priStr) { _priority = priStr; }
        public String helpExplain() { return "RIP process priority"; }
    }
}
