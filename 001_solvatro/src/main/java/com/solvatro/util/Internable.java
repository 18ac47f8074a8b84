/*
 * An object that an Intern table can keep unique by content. The table hashes and compares it
 * through internHashCode and internEquals rather than hashCode and equals, stores a clone of the
 * probe it was given, and passes that clone the weak reference that holds it. StandardUtils
 * shares Internable objects instead of deep cloning them.
 */
package com.solvatro.util;

import java.lang.ref.Reference;

/**
 * An object that can be interned by {@link Intern}.
 */
public interface Internable extends com.solvatro.lang.Cloneable
{
	/**
	 * Hash by content, consistent with internEquals.
	 */
	int internHashCode();

	/**
	 * Whether <code>other</code>, an interned object of the same kind, has the same content.
	 */
	boolean internEquals(Object other);

	/**
	 * Receives the reference under which the intern table holds this object.
	 */
	void setReference(Reference ref);
}
