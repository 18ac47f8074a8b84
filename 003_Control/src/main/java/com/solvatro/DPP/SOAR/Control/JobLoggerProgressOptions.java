/*
 * Records which kinds of information the job logger should collect: progress types go into a set
 * and a detail level goes into a field, each paired with a SetFlag that marks whether its option
 * was given. execute finds the job log server, takes its root object, and sends only the settings
 * whose flags were set. Progress types are sent through set_progress_level_4. The detail level is
 * wrapped in a CORBA Any and written as the detail_level_3 attribute. Parsing must finish before
 * execute, because the flags decide which updates go out.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.CORBA.OrbUtils;
import com.solvatro.DPP.SOAR.AttributeUtils;
import com.solvatro.DPP.SOAR.ComponentLocator;
import com.solvatro.DPP.SOAR.JobLogger.DetailLevel;
import com.solvatro.DPP.SOAR.JobLogger.DetailLevelHelper;
import com.solvatro.DPP.SOAR.JobLogger.JobLogRoot;
import com.solvatro.DPP.SOAR.JobLogger.JobLogServer;
import com.solvatro.DPP.SOAR.JobLoggerOptionUtils;
import com.solvatro.DPP.SOAR.RIPInterface.ProgressType;
import com.solvatro.util.BadOptionException;
import com.solvatro.util.ClosedHashSet;
import com.solvatro.util.OperationFailedException;

import org.omg.CORBA.Any;
import org.omg.CosLifeCycle.NVP;

/**
 * <p>Allows progress and detail logging to be set in the job logger.
 */

public class JobLoggerProgressOptions extends ControlOptions
{
    protected String getDescriptionOrNull()
    {
        return "Sets what types of information are recorded by SOAR Job Logger.";
    }


    /**
     * Report the progress level selected.
     *
     * @return the progress level set by the user.
     */

    public final ProgressType[] getProgressLevel()
    {
        // Returns the types the progress option collected, as a ProgressType array; if no progress
        // option was processed, the array is empty.
        return (ProgressType[])_progressTypes.toArray(new ProgressType[0]);
    }


    /**
     * Report the detail level selected.
     *
     * @return the detail level set by the user.
     */

    public final DetailLevel getDetailLevel()
    {
        // Null until the detail option has been parsed.
        return _detailLevel;
    }


    protected void addProcessors(final ProcessorMap procMap)
    {
        super.addProcessors(procMap);
        procMap.setUnprefixed(PROGRESS_OPTION,new ProgressProcessor());
        procMap.setUnprefixed(DETAIL_OPTION,new DetailProcessor());
    }

    public void execute()  throws OperationFailedException
    {
        final JobLogServer jobLogServer=
            ComponentLocator.getJobLogServer();

        // A missing server is a hard failure, so neither setting is sent.
        if (null==jobLogServer)
            throw new OperationFailedException("Cannot contact job logger");

        final JobLogRoot jobLogRoot=jobLogServer.job_log_root_1();

        // Only options the user actually gave are pushed, so an omitted option produces no call to
        // the logger.
        if (!_progressSetFlag.isUnset())
            jobLogRoot.set_progress_level_4(getProgressLevel());

        if (!_detailSetFlag.isUnset())
        {
            // The detail level travels as a CORBA Any so that it can go through the generic
            // attribute setter. The ORB creates the Any, and the generated helper fills it.
            final Any a=OrbUtils.getORB().create_any();
            DetailLevelHelper.insert(a,getDetailLevel());
            // The name-value pair targets the detail_level_3 attribute on the root object; the
            // first argument is passed as null.
            AttributeUtils.checkedSetAttributes
                (null,
                 jobLogRoot,
                 new NVP[]{new NVP("detail_level_3",a)});
        }


        // Reached only if every requested update returned without throwing.
        reportFinal("Job Logger configuration has been updated");
    }



    private class ProgressProcessor extends BasicOptionProcessor
    {
        ProgressProcessor()
        {
            // _progressSetFlag goes to the base class, and process below also marks it explicitly.
            super(OPTIONAL,_progressSetFlag);
        }

        public int process(final String[] args,final int N,final int argi)
            throws BadOptionException
        {
            // JobLoggerOptionUtils parses one or more type words, adds them to _progressTypes and
            // returns how many arguments it consumed. That count is passed back so the parser can
            // skip past them.
            final int nArgs=
                JobLoggerOptionUtils.processProgressTypes
                (args,N,argi,_progressTypes,JobLoggerProgressOptions.this);

            // Marking the flag only after a successful parse is what makes execute send the
            // progress level.
            _progressSetFlag.noteSet();

            return nArgs;
        }

        public String helpExplain()
        {
            return "Type(s) of progress in job logger";
        }

        public String helpArgs()
        {
            return "type...";
        }

    }



    private class DetailProcessor extends StringProcessor
    {
        DetailProcessor()
        {
            // Passing _detailSetFlag to the base class lets it record that the option was given;
            // set itself never touches the flag.
            super(JobLoggerProgressOptions.this,OPTIONAL,_detailSetFlag);
        }

        public void set(final String arg) throws BadOptionException
        {
            // The option name is passed along with the value to the parser; the result replaces
            // any earlier level.
            _detailLevel=JobLoggerOptionUtils.parseDetailLevel(DETAIL_OPTION,arg);
        }

        public String helpExplain()
        {
            return "Level of logging in job logger";
        }

        public String helpArgs()
        {
            return "rip|job|page|pagebuffer";
        }
    }

    /**
     * Accumulates ProgressType values across all the arguments of the progress option.
     */
    private ClosedHashSet _progressTypes=new ClosedHashSet();
    private SetFlag _progressSetFlag=new SetFlag();
    private DetailLevel _detailLevel;
    private SetFlag _detailSetFlag=new SetFlag();

    private static final String PROGRESS_OPTION="progress";
    private static final String DETAIL_OPTION="detail";
}
