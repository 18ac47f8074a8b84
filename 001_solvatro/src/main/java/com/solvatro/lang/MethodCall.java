/*
 * Holds a reflected method, the object to call it on, its arguments and the sender, so the call
 * can be made later, for example by MethodCallQueue.dispatch; invoke performs it and reports
 * checked failures as RuntimeException. The static findMethod variants look up a declared method
 * by name and parameter types, all funnelling into the four-argument form, and also report failure
 * as RuntimeException.
 */
package com.solvatro.lang;

import com.solvatro.util.StandardUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
   Used to encapsulate a method, its arguments and its target object
   for later execution. */

public class MethodCall
{
    //=====================================================================
    // public data
    
    /** the object that posted the method call */
    public Object sender;
    
    /** a reflection method object that contains
        the method to execute */
    public Method method;
    
    /** the object on which to invoke <code>method</code> */
    public Object obj;

    /** array of arguments to pass to <code>method</code> */
    public Object[] args;

    //=====================================================================
    // constructors    
    
    /**
     * Creates a new encapsulation of a method call, its arguments and
     * the target object to invoke it on.
     * @param sender the object calling the method (used by dispatchers and
     * handlers for filtering/debugging)
     * @param method the method to invoke
     * @param obj the object on which to invoke the method
     * @param args the arguments to pass to the method
     *
     **/
    public MethodCall(Object sender,
		      Method method,
		      Object obj,
		      Object[] args)
    {
	this.sender = sender;
	this.method = method;
	this.obj = obj;
	this.args = args;
    }
    
    /** <em> Special case of MethodCall(Object, Method, Object, Object[])
	with no arguments </em> */
    public MethodCall(Object sender, Method method, Object obj)
    {
	// An empty array rather than null, so invoke passes no arguments and toString prints no args
	// lines.
	this(sender, method, obj, new Object [0]);
    }
    
    /** <em> Special case of MethodCall(Object, Method, Object, Object[])
	with one argument </em> */
    public MethodCall(Object sender, Method method, Object obj, Object arg)
    {
	this(sender, method, obj, new Object [] { arg });
    }
    
    /** <em> Special case of MethodCall(Object, Method, Object, Object[])
	with two arguments </em> */
    public MethodCall
	(Object sender, Method method, Object obj, Object arg1, Object arg2)
    {
	this(sender, method, obj, new Object [] { arg1, arg2 });
    }

    //=====================================================================
    // public methods
    
    /** Does nothing. */
    public void print() 
    {
    }

    /** 
	Returns a String description of this object.
    */
    public String toString()
    {
	StringBuffer text = new StringBuffer();
	text.append("sender = " + sender + "\n");
	text.append("method = " + method.getName() + "\n");
	text.append("obj = " + obj + "\n");
	// A null args array prints as a single "args = null" line.
	if (args != null)
	{
	    for (int i = 0; i < args.length; i++)
	    {
		text.append("args[" + i + 
			   "]= " + args[i] + "\n");
	    }
	}
	else
	{
	    text.append("args = " + args);
	}
	return text.toString();
    }

    //=====================================================================
    // static methods
    
    /**
       Get the named method from the given class.  This includes
       private methods but not methods inherited from super-classes.
       If no method with the given name and no arguments is found, an
       exception is thrown.

       @param cl The class to search for methods.
       @param name The name of the method.
       @return the matching method.
    */
    public static Method findMethod(Class cl, String name)
    {
	// nArgs 0 with an empty array takes the exact-lookup shortcut, so only a method with no
	// parameters matches.
	return findMethod(cl, name, 0, new Class [0]);
    }
    
    /** 
	Special case of findMethod(Class,String,Class[])
	with one arg in array.
    */
    public static Method findMethod
	(Class cl, String name, Class arg1)
    {
	return findMethod(cl, name, 1, new Class [] { arg1 });
    }
    
    /** 
	Special case of findMethod(Class,String,Class[])
	with two args in array.
    */
    public static Method findMethod
	(Class cl, String name, Class arg1, Class arg2)
    {
	return findMethod
	    (cl, name, 2, new Class [] { arg1, arg2 });
    }
    
    /** 
	Special case of findMethod(Class,String,int,Class[])
	with the number of args taken from the array.
    */
    public static Method findMethod
	(Class cl, String name, Class[] params)
    {
	// Every parameter type is given here, so this always takes the exact-lookup shortcut.
	return findMethod(cl, name, params.length, params);
    }
    
    /**
       Look for a declared method with the given name and
       <code>nArgs</code> parameters whose leading parameter types
       equal <code>params</code>; used by each variant of findMethod
       above. Throws a <code>RuntimeException</code> if no method or
       more than one method matches. */
    public static Method findMethod(Class cl, String name, int nArgs,
				    Class[] params)
    {
	try
	{
	    // When every parameter type is given, Class.getDeclaredMethod does the exact match, and
	    // its NoSuchMethodException becomes a RuntimeException below.
	    if (nArgs == params.length) // common shortcut
	    {
		return cl.getDeclaredMethod(name, params);
	    }
	    Method methods[] = cl.getDeclaredMethods();
	    Method retval = null;
	    for (int ii = 0; ii < methods.length; ii++)
	    {
		Method m = methods[ii];
		String n = m.getName();
		if (name.equals(n))
		{
		    Class[] clsParams = m.getParameterTypes();
		    // Only methods with exactly nArgs parameters whose first params.length types equal
		    // those given match. Example: nArgs 2 and params {String} match both f(String,int) and
		    // f(String,Object), which is ambiguous; a params array longer than nArgs never
		    // matches.
		    if ((params.length <= clsParams.length) &&
			(clsParams.length == nArgs))
		    {
			int jj;
			for (jj = 0; jj < params.length; jj++)
			{
			    if (!(params[jj].equals(clsParams[jj]))) break;
			}
			if (jj == params.length)
			{
			    if (retval == null)
			    {
				retval = m;
			    }
			    else
			    {
				// This RuntimeException is not caught below and reaches the caller unchanged.
				throw new RuntimeException
				    (
					"findMethod() ambiguous on "+name);
			    }
			}
		    }
		}
	    }
	    if (retval == null) throw new NoSuchMethodException();
	    return retval;
	}
	catch (NoSuchMethodException ex)
	{
	    throw new RuntimeException
		("findMethod(): no such method: "+cl.getName()+
		 "."+name+"()");
	}
    }
    
    /**
       This is basically just a wrapper on
       <code>Class.getDeclaredMethod</code> except that it throws a
       <code>RuntimeException</code> instead of a
       <code>NoSuchMethodException</code>. */
    public static Method getDeclaredMethod
	(Class cl, String name, Class[] params)
    {
	try
	{
	    return cl.getDeclaredMethod(name, params);
	}
	catch (NoSuchMethodException ex)
	{
	    throw new RuntimeException
		("getDeclaredMethod(): NoSuchMethodException for "+
		 cl.getName()+"."+name+"()");
	}
    }

    /**
       Invoke the method encapsulated by this method call.

       @return the return value of the method invoked */
    public Object invoke()
    {
	try 
	{
	    // Runs in the caller's thread; MethodCallQueue.dispatch calls this after the queue lock is
	    // released.
	    return method.invoke(obj, args);
	} 
        catch (RuntimeException ex) 
        {
            // Runtime exceptions from Method.invoke itself, such as IllegalArgumentException for
            // mismatched arguments, pass through unwrapped; those thrown by the target method
            // arrive wrapped in InvocationTargetException instead.
            throw ex;
        }
	catch (Exception ex) 
        {
	    // The target's own exception is first replaced by whatever
	    // StandardUtils.extractCheckedOrThrow returns, then wrapped like the rest, such as
	    // IllegalAccessException.
	    if (ex instanceof InvocationTargetException) {
		ex = StandardUtils.extractCheckedOrThrow
		    ((InvocationTargetException)ex);
	    }
	    throw new RuntimeException(ex);
        }
    }
}
