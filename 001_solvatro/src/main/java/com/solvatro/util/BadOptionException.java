/*
 * Exception for command-line option problems whose message joins its parts with " : ". For
 * example, ("-x","unknown option") gives "-x : unknown option"; the four-argument forms also
 * record a cause.
 */
package com.solvatro.util;

/**
 * Exceptions produced when trying to process an AbstractOptions list of command-line options.
 * 
 */
public class BadOptionException extends Exception
{
    public BadOptionException(String warning)
    {
        super(warning);
    }

    public BadOptionException(String warning, String option)
    {
        super(warning + " : " + option);
    }

    public BadOptionException(String warning, String option, String arg)
    {
        super(warning + " : " + option + " : " + arg);
    }

    public BadOptionException(String warning, String reason, Throwable t)
    {
        this(warning, reason);
        initCause(t);
    }

    public BadOptionException(String warning, String option, String arg, Throwable t)
    {
        this(warning, option, arg);
        initCause(t);
    }
}
