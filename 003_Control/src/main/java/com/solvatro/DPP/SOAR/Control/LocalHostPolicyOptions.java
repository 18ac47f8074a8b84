/*
 * Writes a chosen LocalHostPolicy into one or more networking config files. Option processors
 * record the policy, a base directory, a search depth, a file name and a create-or-search switch.
 * overallPostProcess then rejects a missing policy when there is no GUI, and a non-default depth
 * in create mode. execute asks for the policy through the GUI if none was given. It then either
 * targets a single file in the directory, or searches the tree for matching names after two user
 * confirmations. It writes the policy to each file, reporting any write failure without stopping.
 * Finally it reminds the user to reset state if the files already existed.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.RuntimeOptions;
import com.solvatro.io.HqnFile;
import com.solvatro.net.LocalHostPolicy;
import com.solvatro.util.BadOptionException;
import com.solvatro.util.OperationFailedException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 * Options subclass for control utility handling local host policy. Call
 * execute() to run the utility.
 */
public class LocalHostPolicyOptions
    extends ControlOptions
{
    protected String getDescriptionOrNull()
    {
        return "Controls how the local host is represented in CORBA networking.";
    }


    protected void addProcessors(final ProcessorMap procMap)
    {
        super.addProcessors(procMap);
        procMap.setUnprefixed(IP,new PolicyProcessor(LocalHostPolicy.IP));
        procMap.setUnprefixed(FQDN,new PolicyProcessor(LocalHostPolicy.FQDN));
        procMap.setUnprefixed(LOCALHOST,new PolicyProcessor(LocalHostPolicy.LOCALHOST));
        procMap.setUnprefixed(CUSTOM,new CustomPolicyProcessor());
        procMap.setUnprefixed(DIR,new DirectoryProcessor());
        procMap.setUnprefixed(MAX_DEPTH,new MaxDepthProcessor());
        procMap.setUnprefixed(FILE_NAME,new FileNameProcessor());
        procMap.setUnprefixed(CREATE,new CreateProcessor(true));
        procMap.setUnprefixed(SEARCH,new CreateProcessor(false));
    }

    protected void overallPostProcess() throws BadOptionException
    {
        super.overallPostProcess();

        // A missing policy is tolerated only when a GUI can ask for it later, in execute.
        if ((null==_policy)&&(!hasGUI()))
            throw new BadOptionException("No policy specified");

        // Depth matters only for searching. The check compares against DEF_MAX_DEPTH, so an
        // explicit maxdepth of 6 together with create still passes.
        if ((_create)&&(DEF_MAX_DEPTH!=_maxDepth))
            throw new BadOptionException
                ("Specifying search depth is inappropriate when creating new file");
    }

    public void execute() throws OperationFailedException
    {
        // This is the GUI fallback. askPolicy throws when the user cancels, so _policy is non-null
        // after this step.
        if ((null==_policy)&&(hasGUI()))
            _policy=askPolicy();

        int nFiles;
        final HqnFile[] files;
        final boolean fileExisted;

        if (_create)
        {
            // Create mode always targets exactly one file, named _fileName inside _dir.
            nFiles=1;
            files=new HqnFile[]{new HqnFile(_dir,_fileName)};
            // Whether the file already existed decides whether the closing reset reminder is
            // shown.
            fileExisted=files[0].isFile();
        }
        else
        {
            // Searched files exist by construction, so in search mode the reminder always follows
            // the writes.
            fileExisted=true;

            // The user confirms before the tree walk starts, and a No aborts the whole operation
            // before anything is read.
            if (!ask
                ("Search from \""+_dir+
                 "\" to depth "+_maxDepth+
                 " for config files named \""+_fileName+
                 "\". May take a while.",
                 true))
                throw new OperationFailedException("Cancelled by user");

            // findConfigFiles throws when nothing matches, so nFiles is at least 1 from here on.
            files=findConfigFiles();
            nFiles=files.length;

            // Put up another confirmation...
            final StringBuffer q=
                new StringBuffer
                ("Change the following config files: -\n");

            // Builds a newline-separated list of absolute paths. The separator goes before every
            // entry except the first, so there is no blank first line.
            for (int i=0;i<nFiles;i++)
            {
                if (0!=i) q.append('\n');
                q.append(files[i].getAbsolutePath());
            }

            q.append
                ("\nto local host policy \""+_policy.getDescription()+"\".");

            // This second confirmation shows the exact files and the policy description before
            // anything is written.
            if (!ask(q.toString(),true))
                throw new OperationFailedException("Cancelled by user");
        }

        // Each write is attempted on its own: an IOException is reported and the loop moves on to
        // the next file.
        for (int i=0;i<nFiles;i++)
        {
            try
            {
                _policy.write(files[i]);
            }
            catch (IOException e)
            {
                report("Failed to modify "+files[i]+"\ndue to",e);
            }
        }

        // Remind user about delete config.

        if (fileExisted)
            reportFinal("Modifications complete. Note that existing state may"+
                        "\nbe invalid. Consider resetting to factory defaults.");
    }


    private HqnFile[] findConfigFiles() throws OperationFailedException
    {
        final FileFilter fileFilter=new FileFilter()
            {
                public boolean accept(final File f)
                {
                    // Name matching follows the platform: case-insensitive on Windows and exact
                    // elsewhere.
                    if (RuntimeOptions.runningOnWindows())
                        return f.getName().equalsIgnoreCase(_fileName);
                    else
                        return f.getName().equals(_fileName );
                }
            };

        // Lists matching files under _dir down to _maxDepth. An empty result becomes a failure, so
        // execute never goes on with no files.
        final HqnFile[] files=
            _dir.listHqnFiles(null,fileFilter,_maxDepth);

        if (0==files.length)
            throw new OperationFailedException("No config files found");

        return files;
    }


    private LocalHostPolicy askPolicy() throws OperationFailedException
    {
        // A placeholder custom policy stands in the choice list. The reference check below spots
        // when the user picks it, and only then is the real host name asked for.
        final LocalHostPolicy custom=
            LocalHostPolicy.customPolicyForHost("__dummy__");

        final DisplayablePolicy[] policies=
            new DisplayablePolicy[]
            {
                new DisplayablePolicy(LocalHostPolicy.IP),
                new DisplayablePolicy(LocalHostPolicy.FQDN),
                new DisplayablePolicy(LocalHostPolicy.LOCALHOST),
                new DisplayablePolicy(custom),
            };

        // The first entry, IP, is offered as the default; a null answer means the dialog was
        // cancelled.
        final DisplayablePolicy chosen=
            (DisplayablePolicy)ask
            ("Choose the local host policy",policies,policies[0]);

        if (null==chosen) throw
                              new OperationFailedException("Operation cancelled by user");

        // Comparing references works because the list wraps this very custom instance.
        if (custom==chosen._localHostPolicy)
        {
            final String s=ask
                ("Choose the custom host for local host policy","localhost");

            // A null or empty host is treated as a cancel rather than as a host name.
            if ((null==s)||(0==s.length()))
                throw new OperationFailedException("Operation cancelled by user");

            return LocalHostPolicy.customPolicyForHost(s);
        }
        else
            return chosen._localHostPolicy;
    }


    /**
     * Class to make the policy option displayable in a choice list.
     */
    public static final class DisplayablePolicy
    {
        DisplayablePolicy(final LocalHostPolicy localHostPolicy)
        {
            _localHostPolicy=localHostPolicy;
        }


        /**
         * The choice list shows the policy's description through toString.
         */
        public String toString()
        {
            return _localHostPolicy.getDescription();
        }


        final LocalHostPolicy _localHostPolicy;
    }



    class PolicyProcessor implements OptionProcessor
    {
        private PolicyProcessor(final LocalHostPolicy localHostPolicy)
        {
            _processorPolicy=localHostPolicy;
        }

        /**
         * Consumes only the option word. throwIfSet rejects a second policy option, so ip, fqdn,
         * localhost and custom are mutually exclusive.
         */
        public int process(final String[] args,final int N,final int argIndex)
            throws BadOptionException
        {
            throwIfSet(args[argIndex]);
            _policy=_processorPolicy;
            _policySetFlag.noteSet();
            return 1;
        }

        public final String helpRequired()
        {
            return "One choice required, or use GUI";
        }

        public String helpExplain()
        {
            return "Represent local host in CORBA networking as "+_processorPolicy.getDescription();
        }

        public String helpArgs()
        {
            return "";
        }

        public final void postProcess(final String arg)
        {}

        public final boolean isDeprecated()
        {
            return false;
        }

        /**
         * The option word is passed on so that the error can name the offending argument.
         */
        protected final void throwIfSet(final String arg)
            throws BadOptionException
        {
            if (!_policySetFlag.isUnset())
                throw new BadOptionException(arg,"More than one networking mode set");
        }

        private final LocalHostPolicy _processorPolicy;
    }


    class CustomPolicyProcessor extends PolicyProcessor
    {
        private CustomPolicyProcessor()
        {
            // Passes null because the real policy is built from the host argument in process, and
            // helpExplain is overridden, so the null is never described.
            super(null);
        }


        public final int process(final String[] args,final int N,int argIndex)
            throws BadOptionException
        {
            // argIndex moves past the option word before the check. For example, with N=3 and
            // custom at index 2, argIndex becomes 3, N<4 holds, and the missing host is reported.
            throwIfSet(args[argIndex++]);
            if (N<argIndex+1) throw new BadOptionException("No custom host supplied");
            _policy=LocalHostPolicy.customPolicyForHost(args[argIndex]);
            _policySetFlag.noteSet();
            // Returns 2 because the option word and the host argument are both consumed.
            return 2;
        }

        public String helpExplain()
        {
            return "Represent local host in CORBA networking as custom host name or IP";
        }

        public String helpArgs()
        {
            return "hostname or IP";
        }
    }


    class DirectoryProcessor extends StringProcessor
    {
        DirectoryProcessor()
        {
            super(LocalHostPolicyOptions.this,OPTIONAL);
        }

        /**
         * Rejects the argument straight away unless it names an existing directory.
         */
        public void set(final String arg) throws BadOptionException
        {
            _dir=new HqnFile(arg);

            if (!_dir.isDirectory())
                throw new BadOptionException("Not a directory: "+arg);
        }

        public void postProcess(final String arg) throws BadOptionException
        {
            super.postProcess(arg);
            // NB start from a canonical path otherwise if cwd is "." then
            // there's no upwards walking through the path.
            if (null==_dir)
            {
                // With no dir given, the search base defaults to the directory DEF_MAX_DEPTH
                // parents above the canonical current directory. For instance, if each step strips
                // one component, /a/b/c/d/e/f/g yields /a. If the parents run out first, dir
                // becomes null and the error below fires.
                HqnFile dir=(new HqnFile(".")).getCanonicalHqnFile();
                int steps=0;
                while ((null!=dir)&&(steps<DEF_MAX_DEPTH))
                {
                    steps++;
                    dir=dir.getParentHqnFile();
                }

                _dir=dir;
            }

            // Also reached when the upward walk ran out of parents before six steps.
            if (null==_dir)
                throw new BadOptionException("Directory unspecified, cannot default.");

            if (!_dir.isDirectory())
                throw new BadOptionException("Not a directory: "+_dir);
        }

        public String helpExplain()
        {
            return "Base directory for searching for configuration file(s)";
        }

        public String helpArgs()
        {
            return "Directory path";
        }

        public String helpRequired()
        {
            return "Default: SOAR install base dir";
        }
    }



    /**
     * Inner class wrapping the file name default.
     */
    class FileNameProcessor extends StringProcessor
    {
        FileNameProcessor()
        {
            super(LocalHostPolicyOptions.this,DEFAULTED);
        }


        public void set(final String filename)
        {
            _fileName=filename;
        }


        /**
         * Used when the file option is absent.
         */
        protected String getDefault()
        {
            return "networking_choice.txt";
        }

        public String helpExplain()
        {
            return "Config file name";
        }
    }


    /**
     * Inner class wrapping the search/create max depth defaults.
     */
    class MaxDepthProcessor extends IntProcessor
    {
        MaxDepthProcessor()
        {
            super(DEFAULTED);
        }

        public void set(final Integer i) throws BadOptionException
        {
            // Negative depths are rejected; zero is accepted.
            if (0>i) throw new BadOptionException("Bad max depth: "+i);
            _maxDepth=i;
        }

        /**
         * The default is DEF_MAX_DEPTH, which is also the value that overallPostProcess treats as
         * no depth given.
         */
        protected Integer getDefault()
        {
            return DEF_MAX_DEPTH;
        }

        public String helpExplain()
        {
            return "Max depth for searching for config file(s)";
        }
    }



    class CreateProcessor extends FlagProcessor
    {
        CreateProcessor(final boolean polarity)
        {
            // create and search share _createSettable and both write _create: create stores true
            // and search stores false. The default is false, which means search.
            super(DEFAULTED,polarity,_createSettable);
        }

        protected void setFlag(final boolean polarity)
        {
            _create=polarity;
        }

        protected boolean getDefault()
        {
            return false;
        }

        public String helpExplain()
        {
            return _polarity
                ? "Create/overwrite single new file"
                : "Search for existing file(s)";
        }
    }


    private LocalHostPolicy _policy;
    /**
     * Marks that a policy option has been processed, so throwIfSet can reject a second one.
     */
    private final Settable _policySetFlag=new SetFlag();
    private HqnFile _dir;
    private int _maxDepth;
    private String _fileName;
    private boolean _create;
    private final Settable _createSettable=new SetFlag();

    public static final int    NUM_UPS=5;
    /**
     * Serves as the default search depth, the number of upward steps for the default directory,
     * and the value create mode requires.
     */
    public static final int    DEF_MAX_DEPTH=6;

    private static final String IP="ip";
    private static final String FQDN="fqdn";
    private static final String LOCALHOST="localhost";
    private static final String CUSTOM="custom";
    private static final String DIR="dir";
    private static final String MAX_DEPTH="maxdepth";
    private static final String CREATE="create";
    private static final String SEARCH="search";
    private static final String FILE_NAME="file";

}
