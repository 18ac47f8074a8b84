/*
 * Checked exception that can wrap another exception as its cause and names that cause in its text.
 */
package com.solvatro.util;

/**
 * A class used to extend the base exception class to provide support for nested exceptions.
 * <hr>
 */
public class HqnException
    extends Exception
{

    public HqnException()
    {
        super();
    }

    public HqnException(String msg)
    {
        super(msg);
    }
    
    public HqnException(String msg, Exception e)
    {
    	super(msg, e);
    }
    
    public HqnException(Exception e)
    {
    	super(e);
    }
    
    public String toString()
    {
    	Throwable cause = this.getCause();
    	if(null == cause)
    		return super.toString();
    	
    	// With a cause, the text is this exception's own toString, then " due to ", then the
    	// cause's toString.
    	StringBuffer sb = new StringBuffer(super.toString());
    	sb.append(" due to ").append(cause.toString());
    	
    	return sb.toString();
    }

}
