/*
 * A container that can copy itself together with its contents. StandardUtils.deepClone and
 * deepCloneRoot drive it, passing one memo map through the whole traversal so that an object
 * reached twice is copied once. It extends the public-clone Cloneable, which also makes
 * super.clone() legal in the implementing classes.
 */
package com.solvatro.util;

import java.util.Map;

/**
 * An object which can be deep cloned.
 */
public interface DeepCloneable extends com.solvatro.lang.Cloneable
{
	/**
	 * Returns a copy whose contents are themselves copied through
	 * <code>StandardUtils.deepClone(element, cloneMap)</code>.
	 *
	 * @param cloneMap originals already copied in this traversal, mapped to their copies
	 */
	Object deepClone(Map cloneMap) throws CloneNotSupportedException;
}
