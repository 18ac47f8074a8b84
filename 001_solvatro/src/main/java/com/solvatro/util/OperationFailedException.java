/*
 * Checked exception for an operation that could not be completed, with an optional cause that its
 * text names, as HqnException does.
 */
package com.solvatro.util;

/**
 * An operation failed.
 */
public class OperationFailedException
    extends HqnException
{
    public OperationFailedException()
    {
        super();
    }

    public OperationFailedException(String msg)
    {
        super(msg);
    }

    public OperationFailedException(String msg, Exception e)
    {
        super(msg, e);
    }

    public OperationFailedException(Exception e)
    {
        super(e);
    }
}
