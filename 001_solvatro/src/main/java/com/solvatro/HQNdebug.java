/*
 * Tracing support in which each Key subject has an Integer verbosity threshold and a trace is
 * wanted when the requested level is at or below it. traceLevel finds that threshold by trying the
 * subject, then HQNSubjects.DEFAULT, then VERBOSITY_NORMAL, and the tracing overloads compare
 * against it. The private output path first calls postIncIndent or preDecIndent, which adjust the
 * depth held on a ThreadInfo and write its fixed-width name. traceInternal(int, ...) then writes
 * the optional clock time, the indentation run and "subject: message" to the shared stream. The
 * stream, timing calendar and thread namer are changed only under LOCK.
 */
package com.solvatro;

import com.solvatro.util.HQNhashtable;
import com.solvatro.util.Key;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Provides debugging facilities for the HQN framework.  Currently
 * these are very rudimentary.
 *
 */
public final class HQNdebug
{
    /**
     * The constructor is private, so the class is used only through its static members.
     */
    private HQNdebug() {}

    /**
     * The lock to synchronize on for mutable access to module's
     * global state, since outside clients may also acquire thread
     * info.
     */
    private static final Object LOCK = new Object();

    /**
     * Format to show time for each trace, can be null.
     */
    private static Calendar timing;

    /**
     * Fail tracking.
     */
    private static Vector failedThreads;

    /**
     * The threshold verbosity for a particular subject which will be
     * traced.
     */
    private static HQNhashtable subjectMap = new HQNhashtable();

    /**
     * Thresholds are Integer objects so they can be stored as map values; tracing compares them by
     * intValue(), so an equal-valued Integer from elsewhere behaves the same as these constants.
     */
    public static final Integer VERBOSITY_SILENT = new Integer(0);
    public static final Integer VERBOSITY_TERSE = new Integer(1);
    public static final Integer VERBOSITY_NORMAL = new Integer(2);
    public static final Integer VERBOSITY_VERBOSE = new Integer(3);

    /**
     * The stream on which all trace output is written.
     */
    private static PrintStream out = System.out;

    /**
     * The object used to name threads for traces.
     */
    static ThreadNamer threadNamer;

    /**
     * Number of spaces in indentation.
     */
    private static final int INDENT_AMOUNT = 2;

    /**
     * The maximum number of spaces which can be output, or the limit
     * on the amount of indentation permitted.
     */
    private static byte[] spaces;

    /* sets up spaces, dashes, and equalz, then the subject filtering */
    static
    {
        // This block comes before the declarations of dashes and equalz, and static initialisation
        // runs in textual order, so giving those fields an initialiser would overwrite the arrays
        // assigned here.
        char[] s, dashs, equals;
        s = new char[70];
        dashs = new char[70];
        equals = new char[70];
        int i = 0;
        // Fills three runs of 70 characters each, which is the upper bound on how much indentation
        // traceInternal can write in one call.
        while (i < 70) {
            s[i] = ' ';
            dashs[i] = '-';
            equals[i] = '=';
            ++i;
        }
        // These characters are ASCII, so each becomes one byte and each array is 70 bytes long;
        // traceInternal slices inside those bounds.
        spaces = new String(s).getBytes();
        dashes = new String(dashs).getBytes();
        equalz = new String(equals).getBytes();
        // NOSUBJECT is given NORMAL and DEFAULT is given TERSE before any external filtering is
        // loaded, so the external settings can override these defaults.
        changeSubjectFiltering(HQNSubjects.NOSUBJECT, VERBOSITY_NORMAL);
        changeSubjectFiltering(HQNSubjects.DEFAULT, VERBOSITY_TERSE);
        initialiseSubjectFiltering();
    }

    /**
     * Dash and equals runs used for deep indentation.
     */
    private static byte[] dashes;
    private static byte[] equalz;

    /**
     * Constructor used for assertion testing.
     */
    private static Constructor assertConstr;

    /**
     * Currently does nothing and returns null.
     */
    public static Class setAssertion(Class assertTesterClass)
    {
        return null;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the lookup can be
     * used inside a field initialiser, which cannot throw checked exceptions.
     */
    static Class classForName(final String nm)
    {
        try {
            return Class.forName(nm);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class stringClass;

    /**
     * stringClass is still null when this runs, so java.lang.String is loaded and cached; the
     * array is the parameter list for looking up a constructor that takes one String.
     */
    private static final Class[] ERROR_ARG_CLASSES = { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) };

    /**
     * Codes for how an assertion failure is reported; assertBehaviour holds one of them.
     */
    private static final int ASSERT_FAIL = 1;
    private static final int ASSERT_ERROR = 2;
    private static final int ASSERT_RUNTIME_EXCEPTION = 3;

    private static int assertBehaviour;

    static
    {
        // The behaviour starts as ASSERT_FAIL.
        assertBehaviour = ASSERT_FAIL;
    }

    /**
     * Sets where the trace output will be sent to.
     */
    public static void setTraceStream(PrintStream stream)
    {
        // Later writes use the new stream, including those in postIncIndent and preDecIndent,
        // which write to out directly.
        synchronized (LOCK) {
            out = stream;
        }
    }

    /**
     * Call this to enable output of time into trace messages.
     */
    public static void setOutputTiming(boolean onoff)
    {
        synchronized (LOCK) {
            if (onoff) {
                // One calendar is created here and reused by traceInternal, which resets its time
                // for each message instead of allocating a new one.
                timing = new GregorianCalendar();
            } else {
                timing = null;
            }
        }
    }

    /**
     * Currently does nothing.
     */
    public static void initialiseSubjectFiltering(BufferedReader br)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void initialiseSubjectFiltering()
    {
    }

    /**
     * Currently does nothing.
     */
    public static void changeSubjectFiltering(Key subject, Integer level)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void hqassert(boolean b, String fmt)
    {
    }

    /**
     * Passes a description of the throwable to fail(String).
     */
    public static void fail(Throwable t)
    {
        // append(Object) goes through String.valueOf, so a null throwable yields "Unexpected:
        // null" rather than an exception.
        fail(new StringBuffer("Unexpected: ").append(t).toString());
    }

    /**
     * Currently does nothing.
     */
    public static void interruptFailedThreads()
    {
    }

    /**
     * Currently does nothing.
     */
    public static void fail(String reason)
    {
    }

    /**
     * Returns an Integer object which is the minimum level of tracing
     * that will be performed for messages on subject.
     */
    public static Integer traceLevel(Key subject)
    {
        // The field is read once into a local. Example: a subject with no entry while DEFAULT maps
        // to TERSE gives TERSE; if DEFAULT also has no entry, the result is VERBOSITY_NORMAL.
        HQNhashtable map = subjectMap;
        Integer ans;

        if (map == null) {
            ans = VERBOSITY_NORMAL;
        } else {
            ans = (Integer) map.get(subject);
            if (ans == null) {
                ans = (Integer) map.get(HQNSubjects.DEFAULT);
                if (ans == null) {
                    ans = VERBOSITY_NORMAL;
                }
            }
        }
        return ans;
    }

    /**
     * Returns true iff level is <= the level for the given subject in
     * the currently loaded hash table.
     */
    public static boolean tracing(Key subject, Integer level)
    {
        // Example: with the subject's threshold at TERSE (1), a request at NORMAL (2) gives 2 <=
        // 1, which is false, so nothing should be traced.
        return (level.intValue() <= traceLevel(subject).intValue());
    }

    /**
     * Returns true iff level VERBOSITY_NORMAL is <= the level for the given
     * subject in the currently loaded hashtable.
     */
    public static boolean tracing(Key subject)
    {
        return tracing(subject, VERBOSITY_NORMAL);
    }

    /**
     * Equivalent of tracing(HQNSubjects.NOSUBJECT, VERBOSITY_NORMAL).
     */
    public static boolean tracing()
    {
        // NOSUBJECT is set to NORMAL in the static block, so this returns true unless that entry
        // is changed.
        return tracing(HQNSubjects.NOSUBJECT, VERBOSITY_NORMAL);
    }

    /**
     * Currently does nothing.
     */
    public static void traceRaw(Key subject, String message)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void traceRaw(String message)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void trace(String prefix)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void trace(Key subject, String message)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void trace(Key subject, Integer level, String message)
    {
    }

    private static void dumpRaw(Key subject, byte[] dat, int start, int length)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void dump(byte[] dat)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void dump(Key subject, byte[] dat)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void dump(Key subject, Integer level, byte[] dat)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void dump(byte[] dat, int start, int length)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void dump(Key subject, byte[] dat, int start, int length)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void dump(
        Key subject,
        Integer level,
        byte[] dat,
        int start,
        int length)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void traceEnterRaw(Key subject, String message)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void traceEnterRaw(String message)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void traceEnter(String message)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void traceEnter(Key subject, String message)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void traceEnter(Key subject, Integer level, String message)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void traceLeaveRaw(Key subject, String message)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void traceLeaveRaw(String message)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void traceLeave(String message)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void traceLeave(Key subject, String message)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void traceLeave(Key subject, Integer level, String message)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void traceStackTraceRaw(Throwable t)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void traceStackTrace(Throwable t)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void traceStackTrace(Key subject, Throwable t)
    {
    }

    /**
     * Currently does nothing.
     */
    public static void traceStackTrace(
        Key subject,
        Integer level,
        Throwable t)
    {
    }

    /**
     * Sets the object to use to name threads for traces.
     */
    public static void setThreadNamer(ThreadNamer namer)
    {
        // The assignment is made under LOCK, the same lock the other setters use.
        synchronized (LOCK) {
            threadNamer = namer;
        }
    }

    /**
     * Returns the type of the current thread.
     */
    public static int getThreadType()
    {
        /* do synchronized, as this might be interrogated by
         * another thread. */
        synchronized (LOCK) {
            // The type is read while LOCK is held because another thread may be changing the same
            // state.
            return ThreadInfo.get().type;
        }
    }

    /**
     * Currently does nothing.
     */
    public static void threadTypeAssert(int type, String msg)
    {
    }

    /**
     * Outputs the given string with the thread's identifier at its
     * current indentation.
     */
    private static void traceInternal(ThreadInfo it, Key s, String m)
    {
        // An amount of 0 leaves the depth unchanged but still writes the thread name, so the
        // message appears at the thread's current indentation.
        traceInternal(postIncIndent(it, 0, true), s, m);
    }

    /**
     * Outputs the given string with the thread's identifier at its
     * current indentation.  Call this in calls which occur
     * regardless of whether output is turned on.
     */
    private static void hardTraceInternal(ThreadInfo it, Key s, String m)
    {
        traceInternal(postIncIndent(it, 0, true), s, m);
    }

    /**
     * Outputs the given string at the current indentation with the
     * thread's identifier, then increases the indentation by 2.
     */
    private static void traceEnterInternal(ThreadInfo it, Key s, String m)
    {
        // postIncIndent returns the depth before adding INDENT_AMOUNT, so the "enter" line is
        // printed at the old depth and later lines are indented by 2 more.
        traceInternal(
            postIncIndent(it, INDENT_AMOUNT, true),
            s,
            new StringBuffer("enter ").append(m).toString());
    }

    /**
     * Decreases the indentation by 2 (not below 0) and outputs the
     * given string with the thread's identifier.
     */
    private static void traceLeaveInternal(ThreadInfo it, Key s, String m)
    {
        // preDecIndent returns the depth after subtracting, so "leave" lines up with its "enter".
        // Example: enter at depth 4 prints at 4 and leaves 6; the matching leave drops back to 4
        // and prints at 4.
        traceInternal(
            preDecIndent(it, INDENT_AMOUNT, true),
            s,
            new StringBuffer("leave ").append(m).toString());
    }

    /**
     * Outputs the given throwable's stack trace on the given
     * ThreadInfo.
     */
    private static void traceStackTraceInternal(ThreadInfo it, Throwable t)
    {
        // The header line goes through the normal path with its name and indentation, but the
        // stack trace that follows is written to out with neither.
        traceInternal(it,
                      HQNSubjects.NOSUBJECT,
                      "Exception stack trace");
        t.printStackTrace(out);
    }

    /**
     * Increases the indentation depth of the thread by indentAmount and
     * prints, if pre is true, the thread's fixed length name.
     *@param it is the thread information.
     *@param indentAmount is the amount by which to increase the
     * indent amount.
     *@param pre is true if the thread name should be printed.
     * @return the previous indent amount
     */
    private static int postIncIndent(
        ThreadInfo it,
        int indentAmount,
        boolean pre)
    {
        // The old depth is returned, so the caller prints at the indentation in force before this
        // call.
        int preAmount = it.depth;
        it.depth += indentAmount;
        if (pre) {
            // Writes exactly 15 bytes, so fixlen_name_bytes must be at least that long. The flush
            // makes the name reach the stream before the rest of the line is written.
            out.write(it.fixlen_name_bytes, 0, ThreadInfo.FIXLEN);
            out.flush();
        }
        return preAmount;
    }

    /**
     * Decreases the indentation depth of the thread by indentAmount (to
     * a min of 0) and prints, if pre is true, the thread's fixed
     * length name.
     *@param indentAmount is the amount by which to decrease the
     * indent amount.
     *@return the new indent amount.
     */
    private static int preDecIndent(
        ThreadInfo it,
        int indentAmount,
        boolean pre)
    {
        // The depth is clamped at 0, so an unmatched leave prints at column 0 and later enters
        // start again from there.
        int postAmount = it.depth - indentAmount;
        if (postAmount < 0) {
            postAmount = 0;
        }
        it.depth = postAmount;
        if (pre) {
            out.write(it.fixlen_name_bytes, 0, ThreadInfo.FIXLEN);
            out.flush();
        }
        return postAmount;
    }

    /**
     * Prints the message after doing prefix and indentation stuff.
     */
    private static void traceInternal(int indent, Key subject, String msg)
    {
        // HOUR is the 12-hour field and the parts are not zero-padded, so 14:05:03.007 prints as
        // "2:5:3.7 ".
        if (null != timing) {
            timing.setTime(new Date());
            out.print(
                new StringBuffer("")
                .append(timing.get(Calendar.HOUR))
                .append(":")
                .append(timing.get(Calendar.MINUTE))
                .append(":")
                .append(timing.get(Calendar.SECOND))
                .append(".")
                .append(timing.get(Calendar.MILLISECOND))
                .append(" ")
                .toString());
        }
        // Example widths: depth 10 writes 10 spaces; depth 70 writes 10 dashes; depth 130 writes
        // 10 equals signs; depth 200 writes 60 equals signs. Each band restarts the count, so the
        // character shows which band a deep line is in.
        if (indent > 0) {
            if (indent < 60) {
                out.write(spaces, 0, indent);
            } else if (indent < 120) {
                // The slice starts at offset 3, and the longest one is 59 bytes, so it ends at
                // byte 62 and stays inside the 70-byte array.
                out.write(dashes, 3, indent - 60);
            } else {
                // Above 180 the width is capped at 60, so offset 3 plus 60 ends at byte 63, still
                // within the array.
                out.write(equalz, 3, ((indent > 180) ?
                                      60 :
                                      (indent - 120)));
            }
        }
        // println ends the line after the name and indentation were written, so every trace
        // produces one line per message.
        out.println(new StringBuffer(subject.name).append(": ").append(msg));
        out.flush();
    }
}
