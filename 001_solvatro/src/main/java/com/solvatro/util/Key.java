/*
 * An interned name: lookup returns one shared Key for each distinct string, so keys compare with
 * == and hash by identity. HQNdebug takes them as trace subjects and RIPConfig as table keys. Like
 * Symbol, keys are held in a weak Intern table, and readResolve sends a deserialized key back
 * through lookup. Key must not log: HQNSubjects makes its keys while HQNdebug is still being
 * initialised.
 */
package com.solvatro.util;

import java.io.Serializable;
import java.lang.ref.Reference;

/**
 * A unique name, for use as a key or subject.
 */
public final class Key implements Internable, Serializable
{
	private static final long serialVersionUID = 4185936571093716285L;
	private static final Intern intern = new Intern();

	/**
	 * The name this key stands for.
	 */
	public final String name;

	private Key(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the Key for <code>name</code>: the same instance for equal strings.
	 */
	public static Key lookup(String name)
	{
		// Every probe is a new Key, so when no key of that name is held the probe itself is kept
		// (clone returns it) and no shared scratch instance needs a lock.
		return (Key) intern.internWeak(new Key(name));
	}

	public String getName()
	{
		return name;
	}

	public String toString()
	{
		return name;
	}

	/** Implement a Hashable contract for Intern
	 */
	public int internHashCode()
	{
		return name.hashCode();
	}

	/** Implement a Hashable contract for Intern
	 */
	public boolean internEquals(Object the)
	{
		return name.equals(((Key) the).name);
	}

	public void setReference(Reference ref)
	{
	}

	/**
	 * A key is unique, so it is its own clone.
	 */
	public Object clone()
	{
		return this;
	}

	/**
	 * Replaces each deserialized copy with the interned key of its name, so == stays valid across
	 * serialization.
	 */
	private Object readResolve()
	{
		return lookup(name);
	}
}
