/*
 * Parses command-line words against a table of option processors that a subclass fills in through
 * addProcessors, then checks and defaults the results in a second pass. ensureProcessors builds
 * the ProcessorMap on first use and adds the help processor last. It holds the map through a
 * SoftReference and a strong reference, so one map serves both parse and postProcess. parse walks the words
 * left to right, and each matched processor consumes its keyword plus any values and returns how
 * many words it took. postProcess must be called after parse: it reports missing required options,
 * applies defaults, then runs overallPostProcess. Processors record whether they were set through
 * Settable flags, which several processors may share.
 */
package com.solvatro.util;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base class for processing command-line options
 * 
 */
public abstract class AbstractOptions
{
    /** Platform line separator used in the usage message. */
    private static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * Protected wrapper for map of option-to-protected prefixed processors. Each processor handles one option to follow.
     */
    protected final class ProcessorMap
    {
        private final Map _map = new ClosedHashMap();
        private boolean _locked;

        void lock()
        {
            _locked = true;
        }

        /**
         * Set an option processor for a name that starts at the character after the initial prefix
         */
        public OptionProcessor putUnprefixed(String optionText, OptionProcessor processor)
        {
            // Keys are stored with the prefix already attached, so with the default prefix
            // "verbose" is stored as "-verbose". Following the Map.put contract, it returns any
            // processor it replaced for that key.
            return (OptionProcessor) _map.put(prefixOption(optionText), processor);
        }

        public void setUnprefixed(String optionText, OptionProcessor processor)
        {
            _map.put(prefixOption(optionText), processor);
        }

        /**
         * Takes the whole command-line word including its prefix and needs an exact match, so
         * "-Verbose" or "-verbose=1" find nothing when only "-verbose" was registered.
         */
        public OptionProcessor getPrefixed(String argument)
        {
            return (OptionProcessor) _map.get(argument);
        }

        /**
         * Read-only view shared by postProcess and usageMessage; each entry pairs the prefixed key
         * with its processor.
         */
        public Set entrySet()
        {
            return Collections.unmodifiableSet(_map.entrySet());
        }
    }

    /**
     * Starts empty so that the first ensureProcessors call builds the map; the strong reference
     * below keeps it from being cleared, so later calls reuse the same processors.
     */
    private SoftReference _processorsRef = new SoftReference(null);

    /** Keeps the built map reachable between parse and postProcess. */
    private ProcessorMap _processors;

    private ProcessorMap ensureProcessors()
    {
        ProcessorMap map = (ProcessorMap) _processorsRef.get();
        if (null == map)
        {
            map = new ProcessorMap();
            // The subclass options go in first. The UsageProcessor built on the next line computes
            // its message from the map as it is at that moment, so the usage text lists every
            // subclass option but not the help entry itself. A subclass processor registered under
            // "help" is replaced.
            addProcessors(map);
            map.putUnprefixed(HELP_OPTION, new UsageProcessor(map));
            map.lock();
            _processorsRef = new SoftReference(map);
            _processors = map;
        }

        return map;
    }

    /** How to treat command-line words that are not recognized options. */
    public static final class ParseAction
    {
        private final boolean _ignoreFirst;
        private final boolean _ignoreAll;

        /**
         * Worked values: CHECK_ALL gives true at every index. IGNORE_UNKNOWN gives false at every
         * index. IGNORE_UNKNOWN_FIRST gives false at index 0 (the first word is ignored) and true
         * from index 1 on.
         */
        boolean shouldFailIfUnknown(int index)
        {
            return !_ignoreAll && (!_ignoreFirst || 0 != index);
        }

        private ParseAction(boolean ignoreFirst, boolean ignoreAll)
        {
            _ignoreFirst = ignoreFirst;
            _ignoreAll = ignoreAll;
        }
    }

    /** Fail on any premature words that don't look like options. */
    public static final ParseAction CHECK_ALL = new ParseAction(false, false);

    /** Ignore only the initial premature word. */
    public static final ParseAction IGNORE_UNKNOWN_FIRST = new ParseAction(true, false);

    /** Ignore any number of premature words. */
    public static final ParseAction IGNORE_UNKNOWN = new ParseAction(true, true);

    /** Whether an option is required, optional or defaulted when never set. */
    public static final class OptionRequirement
    {
        private final boolean _isRequired;
        private final boolean _isDefaulted;
        private final String _description;

        /** Whether processing will fail if the option is never set. */
        public boolean isRequired()
        {
            return _isRequired;
        }

        /** Whether processing will set the option automatically if the option is never set. */
        public boolean isDefaulted()
        {
            return _isDefaulted;
        }

        /** Short description of required, optional or default value. */
        public String description()
        {
            return _description;
        }

        private OptionRequirement(boolean isRequired, boolean isDefaulted, String description)
        {
            _isRequired = isRequired;
            _isDefaulted = isDefaulted;
            _description = description;
        }
    }

    /** The option must be given. */
    public static final OptionRequirement REQUIRED = new OptionRequirement(true, false, "Required");

    /** The option may be omitted. */
    public static final OptionRequirement OPTIONAL = new OptionRequirement(false, false, "Optional");

    /** The option gets a default value when omitted. */
    public static final OptionRequirement DEFAULTED = new OptionRequirement(false, true, "Defaulted");

    /** Usual format for date options, e.g. "2007-02-03". */
    private static final String DATE_TEXT = "yyyy-MM-dd";
    /** Usual format for time options, e.g. "12:13:14". */
    private static final String TIME_TEXT = "HH:mm:ss";
    /** Default date-only input format. */
    protected static final SimpleDateFormat DATE_ONLY_FORMAT = new SimpleDateFormat(DATE_TEXT);
    /** Combined date/time input format. */
    protected static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(DATE_TEXT + ' ' + TIME_TEXT);

    /** Option name used to print usage : "help". */
    public static final String HELP_OPTION = "help";
    /** Default leading character(s) that identify a valid option. */
    public static final String DEF_OPTION_PREFIX = "-";

    /** The character sequence that distinguishes unprefixed option text from premature words. */
    private final String _optionPrefix;

    /**
     * Return the character sequence that distinguishes unprefixed option text from premature words.
     */
    public final String getOptionPrefix()
    {
        return _optionPrefix;
    }

    /** Prepend the option prefix to <tt>optionText</tt>. */
    protected String prefixOption(String optionText)
    {
        return _optionPrefix + optionText;
    }

    /** Whether <tt>arg</tt> starts with a non-empty option prefix. */
    public final boolean isPrefixedOption(String arg)
    {
        // With an empty prefix this is always false, so no word ever counts as the start of the
        // next option.
        return (0 < _optionPrefix.length()) ? arg.startsWith(_optionPrefix) : false;
    }

    /**
     * Override to define the set of recognized command-line option keywords and their processors. Each option must start with
     * the <tt>prefixOption()</tt> text and be added by <tt>processors.putUnprefixed()</tt>, which will prepend the prefix.
     * This distinguishes the options from intervening values to which the corresponding processors consume.
     */
    protected abstract void addProcessors(ProcessorMap processors);

    /**
     * Use default prefix, <tt>DEF_OPTION_PREFIX</tt>, to distinguish options from values.
     */
    protected AbstractOptions()
    {
        this(DEF_OPTION_PREFIX);
    }

    /**
     * Construct an option parser to recognize options with a custom prefix.
     */
    protected AbstractOptions(String optionPrefix)
    {
        // A null prefix becomes "". Every word then passes the startsWith test in parse and is
        // looked up as an option.
        _optionPrefix = (null == optionPrefix) ? "" : optionPrefix;
        // ensureProcessors() will get called on demand.
    }

    /**
     * Process <tt>args</tt>, delegating to <tt>IGNORE_UNKNOWN_FIRST</tt> to parse and execute the command-line arguments.
     * 
     * @param args The command-line arguments, e.g. passed to <tt>main()</tt>.
     * @throws BadOptionException to announce any problem.
     */
    public final void parse(String[] args) throws BadOptionException
    {
        parse(args, IGNORE_UNKNOWN_FIRST);
    }

    /**
     * Process <tt>args</tt> in the order given, parsing and executing the command-line arguments.
     * 
     * @param args The command-line arguments, e.g. passed to <tt>main()</tt>.
     * @param unknownOK How to treat command-line arguments that are not recognized options.
     * @throws BadOptionException
     */
    public final void parse(String[] args, ParseAction unknownOK) throws BadOptionException
    {
        // The processor table is built lazily here, on the first parse or postProcess call.
        ProcessorMap processors = ensureProcessors();
        int nArgs = args.length;

        int index = 0;
        // Termination relies on every processor returning at least 1. All processors shown either
        // return 1 or more or throw an exception.
        while (index < nArgs)
        {
            String arg = args[index];
            // A word without the prefix reaching this point was not consumed as a value by the
            // option before it.
            if (!arg.startsWith(_optionPrefix))
            {
                index += processUnprefixedArg(args, nArgs, index, unknownOK);
            }
            else
            {
                OptionProcessor processor = processors.getPrefixed(arg);
                if (null == processor)
                {
                    // Unknown options follow the same ParseAction as unprefixed words. Only the
                    // unknown keyword is skipped, so any value after it is seen next as an
                    // unprefixed word.
                    if (unknownOK.shouldFailIfUnknown(index))
                        throw new BadOptionException(arg, "unknown option");
                    ++index;
                }
                else
                    index += processor.process(args, nArgs, index);
            }
        }
    }

    /**
     * Overridable hook for words without the prefix. It returns how many words it consumed; the
     * default either throws or skips the one word.
     */
    protected int processUnprefixedArg(String[] args, int nArgs, int index, ParseAction unknownOK)
            throws BadOptionException
    {
        if (unknownOK.shouldFailIfUnknown(index))
            throw new BadOptionException(args[index], "arg must start with \"" + _optionPrefix + '"');
        return 1;
    }

    /**
     * Call this to run various post-processors as declared by the various option handlers. This call should be done after
     * calling <tt>parse()</tt>, so that the options are all set and default values of any unspecified options are assigned.
     * 
     * @throws BadOptionException if required arguments are missing or if the options otherwise don't make sense.
     */
    public final void postProcess() throws BadOptionException
    {
        // Every registered processor is visited, including options never given, so each can report
        // a missing requirement or assign its default. The first exception stops the loop, and
        // overallPostProcess then does not run.
        ProcessorMap processors = ensureProcessors();
        for (Iterator i = processors.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            OptionProcessor processor = (OptionProcessor) entry.getValue();
            processor.postProcess(key);
        }

        overallPostProcess();
    }

    protected void overallPostProcess() throws BadOptionException
    {
        // does nothing by default
    }

    /**
     * Lays out one entry per option: the key, its arguments starting at column 24, and its
     * requirement starting at column 48, trimmed. The explanation goes on the next line, indented
     * four spaces.
     */
    private static String usageMessage(ProcessorMap processors)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("Usage: ");

        for (Iterator i = processors.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            OptionProcessor processor = (OptionProcessor) entry.getValue();

            String args = processor.helpArgs();
            String required = processor.helpRequired();
            String explain = processor.helpExplain();

            StringBuffer line = new StringBuffer();
            line.append(key);
            // A key of 24 characters or more gets no padding, so its arguments follow it directly.
            // For example, "-out" gets 20 spaces.
            padWithSpaces(line, 24);
            line.append(args);

            padWithSpaces(line, 48);
            line.append(required);

            buf.append(NEW_LINE);
            buf.append("  ");
            // trim removes the padding left behind when the requirement text is empty, as it is
            // for flags with no arguments.
            buf.append(line.toString().trim());

            buf.append(NEW_LINE);
            buf.append("    ");
            buf.append(explain);
            if (processor.isDeprecated())
                buf.append(" [deprecated]");
            buf.append(NEW_LINE);
        }
        return buf.toString();
    }

    /**
     * Append spaces to <tt>buf</tt> until it reaches <tt>endColumn</tt> characters.
     */
    private static void padWithSpaces(StringBuffer buf, int endColumn)
    {
        // Does nothing when the buffer already reaches or passes endColumn.
        for (int i = endColumn - buf.length(); 0 < i; --i)
            buf.append(' ');
    }

    /**
     * Lets one "has been set" mark be shared, so that for example an on-processor and an
     * off-processor for the same setting count as a single option.
     */
    protected interface Settable
    {
        void noteSet();

        boolean isUnset();
    }

    protected static final class SetFlag implements Settable
    {
        public SetFlag()
        {
        }

        /**
         * Starts unset; it only ever moves from unset to set.
         */
        private boolean _isUnset = true;

        public boolean isUnset()
        {
            return _isUnset;
        }

        public void noteSet()
        {
            _isUnset = false;
        }
    }

    protected abstract static class BasicOptionProcessor implements OptionProcessor, Settable
    {
        private final OptionRequirement _req;
        /**
         * Either a private SetFlag or one shared with other processors, depending on which
         * constructor was used.
         */
        private final Settable _setFlag;

        protected final boolean isRequired()
        {
            return _req.isRequired();
        }

        protected final boolean isDefaulted()
        {
            return _req.isDefaulted();
        }

        /**
         * Call this once the option is processed correctly.
         */
        public void noteSet()
        {
            _setFlag.noteSet();
        }

        public boolean isUnset()
        {
            return _setFlag.isUnset();
        }

        protected BasicOptionProcessor(OptionRequirement req)
        {
            _req = req;
            _setFlag = new SetFlag();
        }

        protected BasicOptionProcessor(OptionRequirement req, Settable setFlag)
        {
            _req = req;
            _setFlag = setFlag;
        }

        public boolean isDeprecated()
        {
            return false;
        }

        public String helpRequired()
        {
            return _req.description();
        }

        /**
         * The message names the prefixed key passed in by postProcess, for example "Missing
         * option: -out".
         */
        public void postProcess(String recognizedOption) throws BadOptionException
        {
            if (isUnset() && isRequired())
                throw new BadOptionException("Missing option: " + recognizedOption);
        }
    }

    /** Thrown to deliver the usage message. */
    public static class UsageException extends BadOptionException
    {
        private UsageException(String msg)
        {
            super(msg);
        }
    }

    private static final class UsageProcessor extends BasicOptionProcessor
    {
        private final String _message;

        /**
         * Stop processing and report the usage message.
         * 
         * @param args the list of command-line arguments
         * @param nArgs the number of args
         * @param index the index of the next argument to be processed.
         * @throws an UsageException to stop processing and send message to user immediately
         */
        public int process(String[] args, int nArgs, int index) throws BadOptionException
        {
            // Always throws, so parsing stops at the help option and no later words are processed.
            throw new UsageException(_message);
        }

        /** How to use this option before the main text for a formatted tabular display. */
        public String helpArgs()
        {
            return ""; // no arguments recognized
        }

        /** A short description for a formatted tabular display. */
        public String helpExplain()
        {
            return "Show usage help";
        }

        public String helpRequired()
        {
            return ""; // optional
        }

        String getMessage()
        {
            return _message;
        }

        UsageProcessor(ProcessorMap processors)
        {
            super(OPTIONAL);
            _message = usageMessage(processors);
        }
    }

    /**
     * Base class for boolean options that may be set by the command line.
     */
    protected abstract static class FlagProcessor extends BasicOptionProcessor
    {
        /**
         * Abstract method to be customized for a particular flag.
         * 
         * @param b is the desired setting (i.e. true to turn on, false to turn off).
         */
        protected abstract void setFlag(boolean b);

        /** Polarity of the flag to be assigned if the option is processed. */
        protected final boolean _polarity;

        /** Construct a parser that will set the flag to <tt>polarity</tt>. */
        protected FlagProcessor(OptionRequirement isRequired, boolean polarity)
        {
            // Each flag built this way keeps its own set mark; use the three-argument constructor
            // to share one.
            this(isRequired, polarity, new SetFlag());
        }

        /** Construct a parser that will set the flag to <tt>polarity</tt>, sharing <tt>runOnce</tt> as its set marker. */
        protected FlagProcessor(OptionRequirement isRequired, boolean polarity, Settable runOnce)
        {
            super(isRequired, runOnce);
            _polarity = polarity;
        }

        /** Flags have no arguments, so the only keyword is returned for the formatted tabular display. */
        public String helpArgs()
        {
            return "";
        }

        /**
         * Set the flag to its polarity and consume the option keyword.
         */
        public int process(String[] args, int nArgs, int index)
        {
            // Flags take no value, so only the keyword itself is consumed.
            setFlag(_polarity);
            noteSet();
            return 1;
        }

        public void postProcess(String recognizedOption) throws BadOptionException
        {
            super.postProcess(recognizedOption);
            // Runs after the required check. The default goes through setFlag only; the set mark
            // is not updated.
            if (isUnset() && isDefaulted())
                setFlag(getDefault());
        }

        protected boolean getDefault()
        {
            return true; // value assigned when unset and defaulted
        }

        public String helpRequired()
        {
            // For a defaulted flag, the processor whose polarity matches the default value true
            // shows "Default". An opposite-polarity processor, such as one setting false, shows
            // "Not Default".
            return isDefaulted() ? ((_polarity == getDefault()) ? "Default" : "Not Default") : super.helpRequired();
        }
    }

    /**
     * Base class for text options that may be set by the command line.
     */
    protected abstract static class StringProcessor extends SingleValueProcessor<String>
    {
        /** The options whose prefix ends the words of a value. */
        private final AbstractOptions _owner;

        protected StringProcessor(AbstractOptions owner, OptionRequirement isRequired)
        {
            super(isRequired);
            _owner = owner;
        }

        protected StringProcessor(AbstractOptions owner, OptionRequirement isRequired, Settable runOnce)
        {
            super(isRequired, runOnce);
            _owner = owner;
        }

        public int process(String[] args, int nArgs, int index) throws BadOptionException
        {
            int ix = index + 1;
            // Fails when no word follows or when the next word is already an option.
            if (nArgs <= ix || _owner.isPrefixedOption(args[ix]))
                throw new BadOptionException(args[index], "missing text");
            StringBuffer buf = new StringBuffer(args[ix]);
            // Joins the following words with single spaces until the next prefixed word or the
            // end. For {"-title","My","Doc","-v"} at index 0 it sets "My Doc" and returns 3.
            while (nArgs > ++ix && !_owner.isPrefixedOption(args[ix]))
            {
                buf.append(' ');
                buf.append(args[ix]);
            }
            set(buf.toString());
            noteSet();
            return ix - index;
        }

        public String helpArgs()
        {
            return "text word(s)";
        }
    }

    /**
     * Base class for options to set a date option..
     */
    protected abstract class DateProcessor extends SingleValueProcessor<Date>
    {
        protected DateProcessor(OptionRequirement isRequired)
        {
            super(isRequired);
        }

        public int process(String[] args, int nArgs, int index) throws BadOptionException
        {
            if (nArgs <= index + 1)
                throw new BadOptionException(args[index], "missing date/time");
            ParseException pe = null;
            Date d = null;
            int incr = 0;

            // Tries the next two words as a date and a time first, but only when a third word
            // exists and is not an option. For {"-from","2007-02-03","12:13:14"} this consumes 3
            // words.
            if (nArgs > index + 2 && !isPrefixedOption(args[index + 2]))
            {
                try
                {
                    String sDate = args[index + 1] + " " + args[index + 2];
                    d = DATE_TIME_FORMAT.parse(sDate);
                    incr = 3;
                }
                catch (ParseException x)
                {
                    pe = x;
                }
            }

            // Falls back to the date alone, consuming 2 words. This covers both a missing or
            // prefixed third word and a third word that did not parse as a time.
            if (null == d)
            {
                try
                {
                    d = DATE_ONLY_FORMAT.parse(args[index + 1]);
                    incr = 2;
                }
                catch (ParseException x)
                {
                    pe = x;
                }
            }

            // d is null only when the date-only parse threw, so pe holds that last failure here.
            if (null == d)
                throw new BadOptionException(args[index], pe.getMessage(), args[index + 1]);

            set(d);
            noteSet();
            return incr;
        }

        public String helpArgs()
        {
            return DATE_TEXT + " [" + TIME_TEXT + "]";
        }
    }

    /**
     * Base class for options to set a date option defaulted to 'now'.
     */
    protected abstract class DefaultNowDateProcessor extends DateProcessor
    {
        protected DefaultNowDateProcessor()
        {
            super(DEFAULTED);
        }

        /**
         * A new Date is made on each call, so the default is the time postProcess runs.
         */
        protected final Date getDefault()
        {
            return new Date();
        }

        public final String helpRequired()
        {
            // Replaces the inherited "Default = " text, which would otherwise print the current
            // timestamp in the usage message.
            return isDefaulted() ? "Default = now" : super.helpRequired();
        }
    }

    /**
     * Base class for options to set an integer value.
     */
    protected abstract static class IntProcessor extends SingleValueProcessor<Integer>
    {
        protected IntProcessor(OptionRequirement isRequired)
        {
            super(isRequired);
        }

        /**
         * Always consumes the keyword and one value. Unlike text options, the value is not checked
         * for the prefix, so with the default prefix "-5" parses as negative five.
         */
        public int process(String[] args, int nArgs, int index) throws BadOptionException
        {
            int ix = index + 1;
            if (nArgs <= ix)
                throw new BadOptionException(args[index], "missing number");
            try
            {
                set(new Integer(args[ix]));
                noteSet();
                return 2;
            }
            catch (NumberFormatException x)
            {
                // Thrown for non-numeric text and for values outside the int range, such as
                // "2147483648".
                throw new BadOptionException(args[index], "Bad number", args[ix]);
            }
        }

        public String helpArgs()
        {
            return "integer";
        }
    }

    protected abstract static class SingleValueProcessor<T> extends BasicOptionProcessor
    {
        protected SingleValueProcessor(OptionRequirement req)
        {
            super(req);
        }

        protected SingleValueProcessor(OptionRequirement req, Settable setFlag)
        {
            super(req, setFlag);
        }

        /**
         * With no override, a DEFAULTED option passes null to set during postProcess.
         */
        protected T getDefault()
        {
            return null; // no default
        }

        protected abstract void set(T rhs) throws BadOptionException;

        public void postProcess(String recognizedOption) throws BadOptionException
        {
            super.postProcess(recognizedOption);
            // Assigns the default and marks the option set, so a shared flag sees it as set.
            if (isUnset() && isDefaulted())
            {
                set(getDefault());
                noteSet();
            }
        }

        public String helpRequired()
        {
            if (isDefaulted())
            {
                Object def = getDefault();
                // The default's toString appears in the usage text; a null default falls back to
                // the plain requirement description.
                return (null != def) ? "Default = " + def : super.helpRequired();
            }
            return super.helpRequired();
        }
    }

    protected interface OptionProcessor
    {
        /**
         * Returns the number of words consumed starting at index, counting the option keyword
         * itself.
         */
        int process(String[] args, int nArgs, int index) throws BadOptionException;

        /**
         * Receives the prefixed key under which this processor was registered.
         */
        void postProcess(String recognizedOption) throws BadOptionException;

        String helpArgs();

        String helpExplain();

        String helpRequired();

        boolean isDeprecated();
    }
}
