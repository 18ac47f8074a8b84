/*
 * Maps each distinct String to one shared Symbol, so symbols can be compared with ==. Lookup goes
 * through a weak Intern table that hashes and compares by content through internHashCode and
 * internEquals, using one scratch Symbol as the probe. readResolve sends deserialized symbols
 * through the same table.
 */
package com.solvatro.util;

import java.io.Serializable;
import java.lang.ref.Reference;

/** A Symbol Uniquely represents a String
 * 
 */

public final class Symbol implements Internable, Serializable
{
	private static final long serialVersionUID = -2158718961221282430L;
	private static final Intern intern = new Intern();
	private static final Symbol scratch = new Symbol();
	
	public String getString() { return string; };
	private String string;
	
	private Symbol() {}

	/** intern ensures that symbols are unique by content, ie,
	 * given Symbol s0, s1, if s0.equals(s1) then s0 == s1
	 * and if !s0.equals(s1) then s0 != s1.
	 */
	public static Symbol intern(String the)
	{
		Symbol symbol;
		
		// scratch is shared by every caller, so setting its string and probing must happen under
		// the same lock.
		synchronized(intern)
		{
			symbol = scratch;
			symbol.string = the;
			symbol = (Symbol) intern.internWeak(symbol);
		}
		
		return symbol;
	}
	
    /** Enclose the String name in angle brackets.
     */
	public String toString()
	{
		return new StringBuffer()
			.append("<")
			.append(string)
			.append(">")
			.toString();
	}
	
	/** Implement a Hashable contract for Intern
	 */
	public int internHashCode()
	{
		return string.hashCode();
	}
	
	/** Implement a Hashable contract for Intern
	 */
	public boolean internEquals(Object the)
	{
		Symbol otherSymbol = (Symbol) the;
		return string.equals(otherSymbol.string);
	}

    /** Implement SoftReference-like interface
     */
    public void setReference(Reference ref) {}
    
    /** Only the scratch instance is really cloned;
     *  every other symbol is already unique and returns itself.
     */
    public Object clone() {if(this != scratch) return this;
		try {return super.clone();} catch(CloneNotSupportedException ignore) {return null;}}
	
	/**
	 * Replaces each deserialized copy with the interned instance for its string, so == stays valid
	 * across serialization.
	 */
	private Object readResolve()
	{
		return Symbol.intern(string);
	}
}
