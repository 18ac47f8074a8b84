/*
 * Lets an application tell HQNdebug what kind of thread a trace comes from and how to show its
 * name. None is set by default, and then raw thread names are used.
 */
package com.solvatro;

/**
 * Names threads for debug traces.
 *
 * @see HQNdebug#setThreadNamer
 */
public interface ThreadNamer
{
    /**
     * Returns the type of a thread, worked out from its name.
     */
    int determineThreadType(String threadName);

    /**
     * Returns the name to show for a thread in traces.
     */
    String getThreadDisplayName(Thread thread);
}
