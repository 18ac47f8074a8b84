/*
 * Static helpers used across the utility package. They cover memoized deep cloning, stripping
 * angle brackets and quotes, shell-like splitting of a command line, checks on collection element
 * types and uniqueness, sizing hash tables, loading classes through the context loader, unwrapping
 * reflective call failures and boxing primitive arrays. The methods share no state except the
 * lazily cached wrapper Class fields that convertToObjectArray uses.
 */
package com.solvatro.util;

import com.solvatro.HQNlogger;
import com.solvatro.lang.NoMemoryHandler;
import com.solvatro.lang.Predicate;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StandardUtils {
    private StandardUtils() {}
	
	public static final String[] NO_STRINGS = new String[0];
    public static final Class[] NO_CLASSES = new Class[0];
    
	public static final Predicate ALWAYS = new Predicate() {
	    public boolean evaluate(Object object) {return true;}
	};
    
	public static final Predicate NEVER = new Predicate() {
	    public boolean evaluate(Object object) {return false;}
	};
    
	/**
	 * Checks cloneMap first, so an object reached twice in one traversal maps to the single result
	 * made the first time. Internable objects, and objects that are neither Internable nor
	 * DeepCloneable, are shared rather than copied. The result is recorded before returning.
	 */
	public static Object deepClone(Object object, Map cloneMap)
		throws CloneNotSupportedException
    {
    	Object clone;
    	if(cloneMap.containsKey(object)) {
    	    clone = cloneMap.get(object);
    	} else {
    	    clone = object;
    	    if(object instanceof Internable) {
        	    clone = object;
    	    } else if(object instanceof DeepCloneable) {
        	    DeepCloneable dc = (DeepCloneable) object;
        	    clone = dc.deepClone(cloneMap);
        	}
    	    cloneMap.put(object, clone);
    	}
    	return clone;
    }
	
	/**
	 * Starts each traversal with an empty memo map, so no clone is shared with an earlier root
	 * call.
	 */
	public static Object deepCloneRoot(DeepCloneable root)
		throws CloneNotSupportedException
    { return root.deepClone(new ClosedHashMap()); }
	
    public static final Object[] NO_OBJECTS = new Object[0];
    
    /**
     * Trims, then removes one outer pair only when the first character is '<' and the last is '>'.
     * "<>" gives "", a lone "<" is returned as is, and "<<a>>" gives "<a>".
     */
    public static String unAngleBracket(String the) {
		String s = the.trim();
		int limit = s.length();
		if(1 < limit) {
			if('<' == s.charAt(0) && '>' == s.charAt(limit-1)) {
				s = s.substring(1, limit-1);
			}
		}
		return s;
	}

    private static final char[] DOUBLE_QUOTES = {'\"'};
    private static final char[] ALL_QUOTES = {'\"','\''};

    public static String unDoubleQuote(String the)
    { return unquoteTrimmed(the.trim(), DOUBLE_QUOTES); }

    public static String unquote(String the)
    { return unquoteTrimmed(the.trim(), ALL_QUOTES); }

    /**
     * Does not trim, so any leading or trailing space stops the quotes from matching.
     */
    public static String unquoteTrimmed(String the)
    { return unquoteTrimmed(the, ALL_QUOTES); }

    public static String unquoteTrimmed(String the, char[] quotes) {
        StringBuffer buffer = new StringBuffer(the);
        // Returns the original String instance when no pair was removed.
        return unquoteTrimmed(buffer, quotes) ? buffer.toString() : the;
    }

    /**
     * Repeatedly strips outer pairs whose first and last characters are the same quote from
     * quotes, and reports whether any pair went. With ALL_QUOTES, "\"'x'\"" loses the double pair,
     * and the recursive call then removes the single pair, leaving x. "\"x'" is kept because its
     * ends differ.
     */
    public static boolean unquoteTrimmed(StringBuffer buffer, char[] quotes) {
        int limit = buffer.length() - 1;
        if(1 <= limit) {
            char quote = buffer.charAt(0);
            if(buffer.charAt(limit) == quote) {
                for(int i = 0, n = quotes.length; i < n; i++) {
                    if(quote == quotes[i]) {
                        // The last index goes before index 0, so limit still points at the closing
                        // quote when it is deleted.
                        buffer.deleteCharAt(limit);
                        buffer.deleteCharAt(0);
                        unquoteTrimmed(buffer, quotes);
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
	/**
	 * Splits on space, tab and newline outside quotes. A quote toggles its mode and is dropped,
	 * while the other kind of quote inside it is kept literally, so a "b c" 'd"e' gives a, b c and
	 * d"e. Adjacent quoted and unquoted pieces join into one argument, an empty "" yields nothing,
	 * and an unclosed quote runs to the end.
	 */
	public static String[] splitArgs(String commandLine) {
		List list = new CircularArrayList();
		StringBuffer buffer = new StringBuffer();
		boolean inSingle = false;
		boolean inDouble = false;
		char[] chars = commandLine.toCharArray();
		for(int ci = 0, cn = chars.length; ci < cn; ci++) {
			char c = chars[ci];
			switch(c) {
			default:
				buffer.append(c);
				break;
			case ' ':
			case '\t':
			case '\n':
				if(inSingle || inDouble) {
					buffer.append(c);
				} else {
					if(0 < buffer.length()) {
						list.add(buffer.toString());
						buffer.setLength(0);
					}
				}
				break;
			case '"':
				if(inSingle) {
					buffer.append(c);
				} else {
					inDouble = !inDouble;
				}
				break;
			case '\'':
				if(inDouble) {
					buffer.append(c);
				} else {
					inSingle = !inSingle;
				}
				break;
			}
		}
		if(0 < buffer.length()) {
			list.add(buffer.toString());
		}
		return (String[]) list.toArray(NO_STRINGS);
	}
	
	/**
	 * Returns false for a null collection and true for an empty one. It stops at the first element
	 * pattern rejects, and a null element counts as rejected because isInstance(null) is false.
	 */
	public static boolean checkCollection(Collection collection, Class pattern) {
	    boolean pass = false;
	    if(null != collection) {
	        pass = true;
	        for(Iterator loop = collection.iterator(); loop.hasNext(); ) {
	            Object obj = loop.next();
	            if(!pattern.isInstance(obj)) {
	                pass = false;
	                break;
	            }
	        }
	    }
	    return pass;
	}

	public static boolean checkArrayUnique(Object[] array) {
		boolean unique = false;
		if(null != array) {
			unique = checkCollectionUnique(Arrays.asList(array));
		}
		return unique;
	}
	
	/**
	 * Compares sizes after a set collapses duplicates: for [a, b, a] the set holds two, so the
	 * result is false. Null gives false and an empty collection gives true.
	 */
	public static boolean checkCollectionUnique(Collection collection) {
		boolean unique = false;
		if(null != collection) {
			Set set = new ClosedHashSet();
			set.addAll(collection);
			unique = collection.size() == set.size();
		}
		return unique;
	}
	

    protected static final float DEF_LOAD_FACTOR = 0.75f;
    public static int capacityFor(int numEntries)
    { return capacityFor(numEntries, DEF_LOAD_FACTOR); }
    /**
     * Leaves two slots spare above numEntries divided by loadFactor. For example, 6 entries at
     * 0.75 give 2 + 8 = 10, and 0 entries give 2.
     */
    public static int capacityFor(int numEntries, float loadFactor)
    { return 2 + (int) (numEntries / loadFactor); }
    
	public static ClassLoader getClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if(null == loader) {
			loader = ClassLoader.getSystemClassLoader();
		}
		return loader;
	}
	
	public static Class loadClass(String className) throws ClassNotFoundException {
		return getClassLoader().loadClass(className);
	}
	
	/**
	 * Errors and unchecked exceptions from the invoked method are rethrown unchanged, and an
	 * OutOfMemoryError first runs NoMemoryHandler. Only a checked exception is handed back for the
	 * caller to throw or wrap.
	 */
	public static Exception extractCheckedOrThrow(InvocationTargetException ite)
		throws RuntimeException, Error
	{
		Throwable target = ite.getTargetException();
		if(target instanceof OutOfMemoryError) {
			NoMemoryHandler.run();
		}
		if(target instanceof Error) {
			throw (Error) target;
		}
		if(target instanceof RuntimeException) {
			throw (RuntimeException) target;
		}
		return (Exception) target;
	}
	
	
	/**
	 * An Object[] is returned as the same array. A primitive array is copied into a new array of
	 * its wrapper type, with Array.get boxing each element, so int[] {1, 2} becomes Integer[] {1,
	 * 2}. A non-array raises IllegalArgumentException.
	 */
	public static Object[] convertToObjectArray(Object objectOrPrimitiveArray)
		throws IllegalArgumentException
	{
		if(!(objectOrPrimitiveArray instanceof Object[]))
		{
			Class componentType = objectOrPrimitiveArray.getClass().getComponentType();
			if(null == componentType)
			{
				throw new IllegalArgumentException("Not an array: " + objectOrPrimitiveArray);
			}
			else
			{
				Class objectType;
				if(componentType.equals(boolean.class))
				{
					// Each wrapper Class is looked up once and then kept in its static field.
					objectType = booleanClass == null ?
					    (booleanClass = classForName("java.lang.Boolean")) :
						booleanClass;
				}
				else
				if(componentType.equals(byte.class))
				{
					objectType = byteClass == null ?
					    (byteClass = classForName("java.lang.Byte")) :
						byteClass;
				}
				else
				if(componentType.equals(char.class))
				{
					objectType = characterClass == null ?
					    (characterClass = classForName("java.lang.Character")) :
						characterClass;
				}
				else
				if(componentType.equals(double.class))
				{
					objectType = doubleClass == null ?
					    (doubleClass = classForName("java.lang.Double")) :
						doubleClass;
				}
				else
				if(componentType.equals(float.class))
				{
					objectType = floatClass == null ?
					    (floatClass = classForName("java.lang.Float")) :
						floatClass;
				}
				else
				if(componentType.equals(int.class))
				{
					objectType = integerClass == null ?
					    (integerClass = classForName("java.lang.Integer")) :
						integerClass;
				}
				else
				if(componentType.equals(long.class))
				{
					objectType = longClass == null ?
					    (longClass = classForName("java.lang.Long")) :
						longClass;
				}
				else
				if(componentType.equals(short.class))
				{
					objectType = shortClass == null ? 
					    (shortClass = classForName("java.lang.Short")) :
						shortClass;
				}
				else
				{
					throw HQNlogger.logFailError(
					    (standardUtilsClass == null ?
						 (standardUtilsClass =	classForName("com.solvatro.util.StandardUtils")) :
						 standardUtilsClass).getName(),
					    1,
						"Unhandled primitive: " + componentType);
				}
				
				int length = Array.getLength(objectOrPrimitiveArray);
				Object[] newArray = (Object[]) Array.newInstance(objectType, length);
				for(int i = 0; i < length; i++)
				{
					newArray[i] = Array.get(objectOrPrimitiveArray, i);
				}
				
				return newArray;
			}
		}
		else
		{
			return (Object[]) objectOrPrimitiveArray;
		}
	}
	
	static Class standardUtilsClass;
	static Class booleanClass;
	static Class byteClass;
	static Class characterClass;
	static Class doubleClass;
	static Class floatClass;
	static Class integerClass;
	static Class longClass;
	static Class shortClass;
	
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, so the caching expressions need no
	 * throws clause.
	 */
	static Class classForName(String className) {
	    try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
	}
}
