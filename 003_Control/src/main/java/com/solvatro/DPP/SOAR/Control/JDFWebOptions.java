/*
 * Adds command-line switches for the JDF Web GUI (browser start, HTTP port and base directory) on
 * top of the inherited component options. Each switch's processor writes one of three fields on
 * this object. execute then passes those fields to CoreComponent.createJDFWebGUIComponent and
 * hands the resulting component to processSingleComponent, so option parsing has to run before
 * execute.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.util.OperationFailedException;

import java.io.IOException;

/**
 * Options subclass for configuring the JDF Web GUI.
 */

public class JDFWebOptions extends AbstractComponentsOptions
{
    /**
     * Override to add extra command line options.
     *
     * @param procMap the map to which options should be added.
     */

    protected void addProcessors(final ProcessorMap procMap)
    {
        super.addProcessors(procMap);
        // startBrowser and noBrowser share one processor class with opposite polarity, so both
        // write the same _startBrowser field: true and false respectively.
        procMap.setUnprefixed("startBrowser",new StartBrowserProcessor(true));
        procMap.setUnprefixed("noBrowser",new StartBrowserProcessor(false));
        // The port processor is OPTIONAL, and nothing else assigns _jdfPort.
        procMap.setUnprefixed("webPort",new PortProcessor());
        procMap.setUnprefixed("webBase",new BaseProcessor());
    }



    protected String getDescriptionOrNull()
    {
        return "Configure the Web UI of JDF Enabler for Solvatro RIP.";
    }


    public void execute() throws OperationFailedException,IOException
    {
        processSingleComponent(CoreComponent.createJDFWebGUIComponent(_startBrowser,_jdfPort,_base));
    }


    private class BaseProcessor extends DirProcessor
    {
        protected final void setPath(final String path)
        {
            // Stored as the raw path string; the help text says customisation is unavailable when
            // it is left unspecified.
            _base=path;
        }

        public final String helpExplain()
        {
            return "Path to JDF Web GUI base directory";
        }

        public final String helpRequired()
        {
            return "Customisation unavailable if unspecified";
        }
    }


    private class StartBrowserProcessor extends AbstractStartBrowserProcessor
    {
        StartBrowserProcessor(final boolean polarity)
        {
            super(polarity);
        }


        public void setFlag(final boolean polarity)
        {
            // The polarity given at construction comes back here, so the switch name alone decides
            // the stored value.
            _startBrowser=polarity;
        }

    }


    private class PortProcessor extends IntProcessor
    {
        PortProcessor()
        {
            super(OPTIONAL);
        }


        public void set(final Integer i)
        {
            _jdfPort=i;
        }


        public String helpExplain()
        {
            return "HTTP Port for JDF Enabler";
        }
    }


    /**
     * Boxed types keep each setting null until a processor assigns it, so an option never given
     * reaches the component as null.
     */
    private Boolean _startBrowser;
    private Integer _jdfPort;
    private String  _base;
}
