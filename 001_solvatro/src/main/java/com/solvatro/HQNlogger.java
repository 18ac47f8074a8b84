/*
 * Level-filtered logging: log checks a message against its subject's threshold (the subject, then
 * "Default", then INFO) and posts the passing ones to a shared CallQueue as Runnables that call
 * logInternal. logInternal walks the registered loggers, newest first, under the _loggers lock. It
 * skips any logger missing from _working, removes a logger from _working when it throws, and stops
 * after the first one whose lastLogger() is true. The logFail, logFailError and logFailException
 * families turn a throwable chain into message text, log it, and return a new Error or a
 * reflectively built Exception for the caller to throw.
 */
package com.solvatro;

import com.solvatro.io.HqnFile;
import com.solvatro.lang.CallQueue;
import com.solvatro.util.ClosedHashMap;
import com.solvatro.util.ClosedHashSet;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Logging facility which dispatches messages to the registered
 * loggers, and supports subclasses which write to wherever they want.
 */
public abstract class HQNlogger
{

    /**
     * Map from log subject to log level.
     * NB: requires synchronisation
     */
    private static final Map _subjects = new ClosedHashMap();

    /**
     * List storing the loggers which are currently in use.
     */
    private static final LinkedList _loggers = new LinkedList();

    /**
     * Set used to store the loggers which have not failed.
     */
    private static final Set _working = new ClosedHashSet();

    /**
     * Worker queue used to do concurrent logging operations
     */
    private static final CallQueue _logQueue = new CallQueue();

    /**
     * Error level for logger calls.  All modules should exit on an
     * error at this level, i.e. they cannot be cured and the process
     * should be exited.
     */
    public static final int HQN_ALARM_LEVEL_EXIT = 0;

    /**
     * Error level for logger calls.  All modules should track an
     * error at this level.
     */
    public static final int HQN_ALARM_LEVEL_ERROR = 1;

    /**
     * Error level for logger calls.  Warnings, info which may be
     * important as well as failures which are occurring frequently.
     */
    public static final int HQN_ALARM_LEVEL_WARNING = 2;

    /**
     * Error level for logger calls.  Of importance to specific users,
     * informational messages about internal processing.
     */
    public static final int HQN_ALARM_LEVEL_INFO = 3;

    /**
     * Error level for logger calls.  Of importance to developers,
     * informational messages about internal processing.
     */
    public static final int HQN_ALARM_LEVEL_INFO_VERBOSE = 4;

    /**
     * Log subject used for class methods which don't want to specify
     * a subject for logging.
     */
    public static final String HQN_DEFAULT_LOG_SUBJECT = "Default";

    /**
     * Logger which writes to standard error.
     */
    public static final HQNlogger STDERR_LOGGER =
        new HQNlogger()
        {
            // Both overloads format the line with logString and print it to System.err; the
            // three-argument form passes no properties.
            public void logIt(String subject, int level, String msg)
            {
                System.err.println(HQNlogger.logString(subject, level, msg));
            }

            public void logIt(String subject, int level, String msg,
                              Map properties)
            {
                System.err.println(HQNlogger.logString(subject, level, msg,
                                                       properties));
            }

        };

    /**
     * Logger which appends to a log file, moving it to a backup file
     * once it reaches MAX_LOG_LENGTH bytes.  It is the last logger
     * invoked.
     */
    public static final HQNlogger FILE_LOGGER =
        new HQNlogger()
        {
            // The property value is used as a plain string prefix for both file names, so a
            // directory prefix needs its own trailing separator. Both names are fixed when this
            // logger is constructed.
            private final String FILENAME_SYSPROP =
                "com.solvatro.log.filename";

            private final String LOG_FILE =
                System.getProperty( FILENAME_SYSPROP, "" ) + "logger.log";

            private final String BACKUP_FILE =
                System.getProperty( FILENAME_SYSPROP, "" ) + "backup.log";

            // The length is checked before each write, so the live file can grow past this size by
            // at most one message before it is rotated.
            private final long MAX_LOG_LENGTH = 65536;

            // The file is opened on the first message and reopened after each rotation; otherwise
            // it stays open between messages.
            private RandomAccessFile logFile;

            private byte[] lineSeparatorBytes;

            public void logIt(String subject, int level, String msg)
            {
                logIt(subject, level, msg, null);
            }

            public void logIt(String subject, int level, String msg,
                              Map properties)
            {
                try {
                    // Calls made through logInternal hold the _loggers lock, so those calls do not
                    // interleave on this handle.
                    RandomAccessFile file = logFile;
                    if (null == file) {
                        file = logFile = new RandomAccessFile(LOG_FILE, "rw");
                    }

                    long len = file.length();
                    // The handle is closed before the rename. LOG_FILE is then reopened and its
                    // length read again, so the seek below uses the size of the file now at that
                    // path.
                    if (len >= MAX_LOG_LENGTH) {
                        file.close();
                        logFile = null;

                        HqnFile logF = new HqnFile(LOG_FILE);
                        HqnFile backupF = new HqnFile(BACKUP_FILE);

                        logF.renameWithOverwrite(backupF);
                        file = logFile = new RandomAccessFile(LOG_FILE, "rw");
                        len = file.length();
                    }

                    byte[] buf =
                        logString(subject, level, msg, properties).getBytes();
                    // Seeking to the length just read makes each write an append; the separator
                    // bytes follow, so each message ends up as its own line.
                    file.seek(len);
                    file.write(buf);
                    file.write(getLineSeparator());
                } catch (final IOException e) {
                    // Turning the IOException into an Error lets it pass this method's signature.
                    // logInternal catches it and removes this logger from _working, so later
                    // messages go to the loggers behind it in the list.
                    throw new Error(e.toString());
                }
            }

            // Returning true ends logInternal's walk here. Because this logger is registered last
            // it sits at the head of the list, so STDERR_LOGGER receives messages only after this
            // logger has failed.
            public boolean lastLogger()
            {
                return true;
            }

            // The separator bytes are looked up on first use and cached in the field for later
            // writes.
            private byte[] getLineSeparator()
            {
                byte[] sep = lineSeparatorBytes;
                if (null == sep) {
                    sep = lineSeparatorBytes =
                        System.getProperty("line.separator").getBytes();
                }
                return sep;
            }
        };

    /**
     * These Class caches are filled lazily by the conditional expressions below and in main.
     */
    static Class stringClass;

    static Class illegalStateExceptionClass;

    /**
     * stringClass is null on first use, so java.lang.String is loaded here; newException uses the
     * array to find a constructor that takes one String.
     */
    private static final Class[] ONE_STRING_ARG =
    {
        stringClass != null ?
        stringClass :
        (stringClass = classForName("java.lang.String"))
    };

    /**
     * This block runs after the collections, the queue and both logger instances above are
     * initialised, which initialiseLevels and registerLogger depend on. The Default level is set
     * first, so the file read next can override it.
     */
    static
    {
        /* Default level: INFO */

        setLevel(HQN_DEFAULT_LOG_SUBJECT, new Integer(HQN_ALARM_LEVEL_INFO));

        /* read subject levels from the log subjects file */
        initialiseLevels();

        /* register the standard error logger as default. */
        registerLogger(STDERR_LOGGER);

        // registerLogger puts each new logger at the front, so the file logger ends up ahead of
        // the stderr logger.
        registerLogger( FILE_LOGGER );
    }

    public static String logString(String subject, int level, String msg)
    {
        return logString(subject, level, msg, null);
    }

    private static final int TYPICAL_PROP_LEN = 20;

    /**
     * Example output: "<date> - Init: WARNING: disk low: [ JobID = 5 ]". Property keys must be
     * Strings and values must be non-null, because of the cast and the toString call below.
     */
    public static String logString(String subject, int level, String msg,
                                   Map properties)
    {
        String dateStamp = new Date().toString();
        // The fixed 16 covers the separators (3+2+2 characters) plus the longest level name,
        // "WARNING" (7). Each property adds a guessed 20 characters; the StringBuffer grows if the
        // guess is short.
        int capacity = subject.length() + msg.length() + dateStamp.length() + 16;
        if (null != properties) {
            capacity += properties.size() * TYPICAL_PROP_LEN;
        }

        StringBuffer lbuf = new StringBuffer(capacity);
        lbuf.append(dateStamp);
        lbuf.append(" - ");
        lbuf.append(subject);
        lbuf.append(": ");
        lbuf.append(logLevelString(level));
        lbuf.append(": ");
        lbuf.append(msg);

        if (null != properties) {
            lbuf.append(": [ ");

            Iterator i = properties.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                String key = (String) entry.getKey();
                String val = entry.getValue().toString();
                lbuf.append(key);
                lbuf.append(" = ");
                lbuf.append(val);
                // The comma is written only when another entry follows, so the list has no
                // trailing separator.
                if (i.hasNext()) { lbuf.append(", "); }
            }
            lbuf.append(" ]");
        }

        return lbuf.toString();
    }

    /**
     * Levels above INFO, such as INFO_VERBOSE, map to "UNKNOWN" here; log caps the level at INFO
     * before any logger sees it, so that name does not appear in its output.
     */
    public static String logLevelString(int level)
    {
        switch (level) {
        case HQN_ALARM_LEVEL_EXIT:
            return "EXIT";
        case HQN_ALARM_LEVEL_ERROR:
            return "ERROR";
        case HQN_ALARM_LEVEL_WARNING:
            return "WARNING";
        case HQN_ALARM_LEVEL_INFO:
            return "INFO";
        default:
            return "UNKNOWN";
        }
    }

    /**
     * Registers the given logger for access by the logger calls.  The
     * given logger is used in preference to other already registered
     * loggers.
     */
    public static void registerLogger(final HQNlogger logger)
    {
        // Removing first means the list never holds duplicates and re-registering moves a logger
        // to the front. Adding it to _working again returns a failed logger to use.
        synchronized (_loggers) {
            _loggers.remove(logger);
            _loggers.addFirst(logger);
            _working.add(logger);
        }
    }

    /**
     * Unregisters the given logger.
     */
    public static void unregisterLogger(final HQNlogger logger)
    {
        // Removing the logger from _working as well means a later registration starts it as
        // working.
        synchronized (_loggers) {
            _loggers.remove(logger);
            _working.remove(logger);
        }
    }

    /**
     * Returns true if the given logger is currently registered.
     */
    public static boolean isRegistered(final HQNlogger logger)
    {
        // This tests list membership only, so a logger that has failed but is still registered
        // reports true.
        synchronized (_loggers) {
            return _loggers.contains(logger);
        }
    }

    /**
     * Returns true if the given subject by default is being logged
     * for the specified log level.
     */
    public static boolean logging(String subject, int level)
    {
        // Example: with the Default level at INFO (3), WARNING (2) passes and INFO_VERBOSE (4)
        // does not.
        return level <= logLevel(subject);
    }

    /**
     * Returns the log level for the given subject, falling back to the
     * default subject's level and then to HQN_ALARM_LEVEL_INFO.
     */
    public static int logLevel(String subject)
    {
        // INFO is the result when neither the subject nor "Default" has an entry; both lookups
        // share one lock hold, so they see a consistent map.
        int level = HQN_ALARM_LEVEL_INFO;

        if (_subjects != null) {
            Integer lvl = null;
            synchronized (_subjects) {
                lvl = getLevelInternal(subject);
                if (null == lvl) {
                    /* look for a default level */
                    lvl = getLevelInternal(HQN_DEFAULT_LOG_SUBJECT);
                }
            }
            if (null != lvl) {
                level = lvl.intValue();
            }
        }
        return level;
    }

    /**
     * NB: requires synchronization without consideration of defaults.
     */
    private static Integer getLevelInternal(final String subject)
    {
        // Callers must hold the _subjects lock; the map is used without any other synchronisation.
        return (Integer) _subjects.get(subject);
    }

    private static void setLevelInternal(final String subject, Integer level)
    {
        _subjects.put(subject, level);
    }

    /**
     * Returns the log level for the given subject,
     * disregarding defaults
     */
    public static Integer getLevel(final String subject)
    {
        // Unlike logLevel, this returns null for a subject that has no entry of its own.
        synchronized (_subjects) {
            return getLevelInternal(subject);
        }
    }

    /**
     * Sets the given log level for the given subject.
     */
    public static void setLevel(final String subject, Integer level)
    {
        synchronized (_subjects) {
            setLevelInternal(subject, level);
        }
    }

    /**
     * Set the log levels from the given reader, one "subject level"
     * entry per line.
     */
    public static void initialiseLevels(final BufferedReader br)
        throws IOException
    {
        // The _subjects lock is held for the whole read. setLevel and the log call inside take the
        // same lock again, which Java allows for the thread that already holds it.
        synchronized (_subjects) {
            String line;
            Matcher pair;
            // The greedy first group takes everything up to the whitespace before a single final
            // digit. "Application.Requests 1" gives subject "Application.Requests" and level 1,
            // while "Foo 12" does not match and is reported as malformed.
            Pattern splitter = Pattern.compile("^(.*)\\s+(\\d)$");
            while ((line = br.readLine()) != null) {
                pair = splitter.matcher(line);

                if (pair.matches()) {
                    // Any digit 0-9 is accepted as a level; a value above INFO_VERBOSE simply lets
                    // every level through for that subject.
                    setLevel(pair.group(1), Integer.valueOf(pair.group(2)));
                } else {
                    log("HQNlogger", HQN_ALARM_LEVEL_WARNING,
                        "Malformed entry in log subjects file: " + line);
                }
            }
        }
    }

    /**
     * Initialise the log subjects and their levels as described in
     * the "logsubjects.txt" file if present, for example;
     *
     * ----------------------------------------------------------------------
     * Default 2
     * Init 2
     * Application.EventHandler 2
     * Application.StreamRecovery 2
     * Application.Requests 1
     * Application 2
     * ----------------------------------------------------------------------
     */
    public static void initialiseLevels()
    {
        // The path is relative to the process's working directory.
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader("./logsubjects.txt"));

            // Do initialisation
            initialiseLevels(br);
        } catch (FileNotFoundException e) {
            // A missing file is not an error: the Default level set just before stays in force.
            HQNdebug.trace("Log subjects file not found");
            // not serious, we will keep going.
        } catch (final IOException e) {
            log("HQNlogger", HQN_ALARM_LEVEL_ERROR,
                "Error processing log subjects file: " + e);
        } finally {
            // Errors while closing are ignored, so they cannot mask the outcome of reading the
            // file.
            try {
                if (null != br) {
                    br.close();
                }
            } catch (IOException e) {}
        }
    }

    /**
     * Logs the Message at the given level on the given subject.
     */
    public static void log(final String subject, final int level,
                           final String msg)
    {
        log(subject, level, msg, null);
    }

    /**
     * Logs the Message at the given level with given subject and map
     * of properties, which are appended to the message as
     * "key = value" pairs.
     *
     * @param subject the subject for the log message.
     * @param level one of the HQNlogger logging levels
     * @param msg is the message to log.
     * @param props A Map of keys -> values describing log message.
     */
    public static void log(final String subject, final int level,
                           final String msg, final Map props)
    {
        // Filtering happens on the caller's thread before posting, so messages below the threshold
        // never reach the queue.
        if (logging(subject, level)) {
            /* do the logging on the log queue */
            _logQueue.post( new Runnable() {
                    public void run()
                    {
                        // Example: an INFO_VERBOSE (4) message that passes the filter reaches the
                        // loggers as INFO (3).
                        logInternal(subject, Math.min(level, HQN_ALARM_LEVEL_INFO),
                                    msg, props);
                    }
                    });
        }
    }

    /**
     * Logs the Message at the given level on the given subject.
     */
    public static void logFail(final String subject, final int level,
                               final String msg)
    {
        logFail(subject, level, msg, null, null);
    }

    /**
     * Logs the given Message as in the other logFail
     * methods.  The given list of properties is attached to the
     * logged message.
     */
    public static void logFail(final String subject, final int level,
                               final String msg, final Map props)
    {
        logFail(subject, level, msg, null, props);
    }

    /**
     * Logs the throwable t at the given level on the given
     * subject.
     */
    public static void logFail(final String subject, final int level,
                               Throwable t)
    {
        logFail(subject, level, null, t, null);
    }

    /**
     * Logs the given throwable as in the other logFail
     * methods.  The given list of properties is attached to the
     * logged message.
     */
    public static void logFail(final String subject, final int level,
                               Throwable t, final Map props)
    {
        logFail(subject, level, null, t, props);
    }

    /**
     * Logs the given Message.  The given throwable and its causes are
     * also logged, if they exist.
     * @param props Map of keys -> values describing logFail message.
     */
    public static void logFail(final String subject, final int level,
                               final String msg, Throwable t,
                               final Map props)
    {
        // Example: msg null and t an Exception caused by a RuntimeException gives "Unexpected:
        // java.lang.Exception at <frame> due to java.lang.RuntimeException at <frame>". Each
        // throwable in the cause chain adds one segment.
        if (null != t) {
            final StringBuffer sbuf = new StringBuffer(null == msg ? "Unexpected" : msg);
            for (Throwable tn = t; null != tn; tn = tn.getCause()) {
                sbuf.append(tn == t ? ": " : " due to ").append(tn.toString());
                StackTraceElement[] trace = tn.getStackTrace();
                // Only the top stack frame of each throwable is included; a throwable with an
                // empty trace gets no " at" part.
                if (null != trace && 0 < trace.length) {
                    sbuf.append(" at ").append(trace[0].toString());
                }
            }

            log(subject, level, sbuf.toString(), props);
        } else {
            log(subject, level, msg, props);
        }
    }

    /**
     * Logs the Message at the given subject, and then return a new
     * Error for throwing.  It doesn't log the Error as that would be
     * recursive.  Use this once you catch an instance of (and cannot
     * handle) of another throwable, to log the issue.  Only use this
     * for general internal issues that should occur practically
     * never.
     **/
    public static Error logFailError(final String subject, final int level,
                                     final String msg)
    {
        return logFailError(subject, level, msg, null, null);
    }

    /**
     * @param props is a map of keys -> values describing the problem.
     */
    public static Error logFailError(final String subject, final int level,
                                     final String msg, Map props)
    {
        return logFailError(subject, level, msg, null, props);
    }

    /**
     * Logs the throwable at the given subject, and then return a new
     * Error for throwing.  It doesn't log the Error as that would be
     * recursive.  Use this once you catch an instance of (and cannot
     * handle) of another throwable, to log the issue.  Only use this
     * for general internal issues that should occur practically
     * never.
     **/
    public static Error logFailError(final String subject, final int level,
                                     Throwable t)
    {
        return logFailError(subject, level, null, t, null);
    }

    /**
     * @param props is a map of keys -> values describing the problem.
     */
    public static Error logFailError(final String subject, final int level,
                                     Throwable t, Map props)
    {
        return logFailError(subject, level, null, t, props);
    }

    /**
     * Logs the Message at the given subject, and then return a new
     * Error for throwing.
     * @param props is a map of keys -> values describing the problem.
     */
    public static Error logFailError(final String subject,
                                     final int level,
                                     final String msg, Throwable t,
                                     Map props)
    {
        // The Error is returned, not thrown, so the caller decides where it surfaces; its message
        // is null when only a throwable was given.
        logFail(subject, level, msg, t, props);
        return new Error(msg, t);
    }

    /**
     * Logs the Message at the given subject, and then return a new
     * Exception for throwing.  It doesn't log the Exception as that
     * would be recursive.  Use this once you catch an instance of
     * (and cannot handle) of another Throwable, to log the issue.
     * Only use this for general internal issues that should occur
     * practically never.
     *
     * @param exceptionClass The exception to return.  This must be a
     * subclass of Exception with a public one String constructor.
     *
     * @return An instance of exceptionClass.
     *
     * @exception Error If exceptionClass could not be Constructed.
     */
    public static Exception logFailException(final String subject,
                                             final int level,
                                             final String exceptionMessage,
                                             Class exceptionClass)
    {
        return logFailException(subject, level, exceptionMessage, null, null, exceptionClass);
    }

    /**
     * @param props is a map of keys -> values describing the problem.
     */
    public static Exception logFailException(final String subject,
                                             final int level,
                                             final String exceptionMessage,
                                             Map props,
                                             Class exceptionClass)
    {
        return logFailException(subject, level, exceptionMessage, null, props, exceptionClass);
    }

    /**
     * Logs the throwable at the given subject, and then return a new
     * Exception for throwing, with the throwable as its cause.
     */
    public static Exception logFailException(final String subject,
                                             final int level,
                                             Throwable t,
                                             Class exceptionClass)
    {
        return logFailException(subject, level, null, t, null, exceptionClass);
    }

    /**
     * @param props is a map of keys -> values describing the problem.
     */
    public static Exception logFailException(final String subject,
                                             final int level,
                                             Throwable t, Map props,
                                             Class exceptionClass)
    {
        return logFailException(subject, level, null, t, props, exceptionClass);
    }

    /**
     * Logs the Message at the given subject, and then return a new
     * Exception for throwing.  See logFailException for more
     * information.
     * @param props is a map of keys -> values describing the problem.
     */
    public static Exception logFailException(final String subject,
                                             final int level,
                                             final String exceptionMessage,
                                             Throwable t,
                                             Map props,
                                             Class exceptionClass)
    {
        // The same text is logged and then passed as the new exception's message, with t attached
        // as its cause.
        logFail(subject, level, exceptionMessage, t, props);

        return newException(exceptionMessage, exceptionClass, t);
    }

    /**
     * Logs the Message at the given subject, and then return a new
     * Exception for throwing.
     */
    public static Exception logException(final String subject,
                                         final int level,
                                         final String msg,
                                         Class exceptionClass)
    {
        return logException(subject, level, msg, null, exceptionClass);
    }

    /**
     * @param props is a map of keys -> values describing the problem.
     */
    public static Exception logException(final String subject,
                                         final int level,
                                         final String msg,
                                         Map props,
                                         Class exceptionClass)
    {
        // This goes through log rather than logFail, so there is no throwable formatting and the
        // new exception has no cause.
        log(subject, level, msg, props);

        return newException(msg, exceptionClass, null);
    }

    /**
     * Use reflection to construct an Exception instance.
     */
    private static Exception newException(String msg, Class exceptionClass, Throwable t)
    {
        try {
            // The class must be public and declare a public one-String constructor. A missing
            // constructor, a class that is not an Exception, or a failing constructor all end in
            // the Error below, with t as its cause.
            Exception res = (Exception) exceptionClass.getConstructor(ONE_STRING_ARG).newInstance(msg);
            // initCause also fails if the constructor has already set a cause; that failure
            // becomes the same Error.
            return (Exception) res.initCause(t);
        } catch (final Exception e) {
            /* cannot construct the given exception, make a hard error */

            throw new Error("HQNlogger cannot construct "
                            + "given exception, due to:" + e, t);
        }
    }

    /**
     * Actually perform the logging, using the registered loggers which
     * have not failed, stopping after a logger whose lastLogger is
     * true.
     */
    private static void logInternal(final String subject, final int level,
                                    final String msg, final Map props)
    {
        // Holding the lock for the whole walk stops registerLogger and unregisterLogger from
        // changing the list while the iterator is in use.
        synchronized (_loggers) {
            final Set working = _working;
            for (final Iterator i = _loggers.iterator();
                 i.hasNext();) {
                HQNlogger logger = (HQNlogger) i.next();

                try {
                    /* skip failed loggers */
                    if (working.contains(logger)) {
                        logger.logIt(subject, level, msg, props);
                    } else {
                        continue;
                    }
                } catch (final Throwable t) {
                    // The logger is removed before the error is reported, so the report goes
                    // through log, which filters again and posts a new task, and never reaches the
                    // failing logger.
                    working.remove(logger);
                    log("HQNlogger", HQN_ALARM_LEVEL_ERROR,
                        "Logging Error: " + t);
                    continue;
                }

                /* careful, this must be done after working check as
                 * otherwise we may incorrectly call logIt for a
                 * logger that has failed */
                if (logger.lastLogger()) {
                    break;
                }
            }
        }
    }

    /**
     * Returns a Runnable that when run logs the given message.
     */
    public static Runnable taskToLog(final String subject,
                                     final int level,
                                     final String msg,
                                     final Map props)
    {
        // The level check happens when the task runs, not when it is created, so a level changed
        // in between decides whether it logs.
        return new Runnable() {
                public void run() {
                    log(subject,level,msg,props);
                }
            };
    }

    /**
     * Logs the Message at the given subject and level.
     */
    abstract public void logIt(String subject, int level, String msg);

    /**
     * Logs the Message at the given subject and level.
     * @param props is a map of properties describing the message.
     */
    abstract public void logIt(String subject, int level, String msg,
                               Map props);

    /**
     * Returns true if no further loggers should be invoked after this
     * one.  False by default.
     */
    public boolean lastLogger()
    {
        // Returning false lets the walk in logInternal go on to the next registered logger.
        return false;
    }

    /**
     * Test entry point, run with one argument: one of logFail,
     * logFailError, logFailException or logFailErrorCause.
     */
    public static void main(String[] args)
        throws Exception
    {
        // Each test builds the same message, subject and JobID property; only the
        // logFailErrorCause case uses the exception chain built here.
        if (1 == args.length) {
            /* run the test code */
            final String msg = "test message";
            final String subject = "test subject";
            // fillInStackTrace records this point as the top frame, which logFail appends after "
            // at ".
            final Exception e = new Exception();
            e.fillInStackTrace();

            final Exception cause = new RuntimeException();
            cause.fillInStackTrace();
            e.initCause(cause);

            Map props = new ClosedHashMap();
            props.put("JobID", new Long(5));

            if (args[0].equalsIgnoreCase("logFail")) {
                logFail(subject, HQN_ALARM_LEVEL_ERROR, msg, props);
                // The logFail test returns normally, while the other cases throw the object the
                // call returned.
                return;
            } else if (args[0].equalsIgnoreCase("logFailError")) {
                throw logFailError(subject, HQN_ALARM_LEVEL_ERROR, msg, props);
            } else if (args[0].equalsIgnoreCase("logFailException")) {
                // The conditional loads IllegalStateException only on first use and caches it in
                // the field.
                throw logFailException(subject, HQN_ALARM_LEVEL_ERROR, msg, props,
                                       illegalStateExceptionClass != null ?
                                       illegalStateExceptionClass :
                                       (illegalStateExceptionClass =
                                        classForName("java.lang.IllegalStateException")));
            } else if (args[0].equalsIgnoreCase("logFailErrorCause")) {
                throw logFailError(subject, HQN_ALARM_LEVEL_ERROR, msg, e, props);
            }
        }

        // This is reached only for a wrong argument count or a name that matches no test.
        throw new Error("Test Not Performed: " + (1 == args.length ? "bad argument: " + args[0] : "Must be 1 argument"));
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so it can be called
     * from field initialisers and conditional expressions.
     */
    static Class classForName(final String nm)
    {
        try {
            return Class.forName(nm);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
