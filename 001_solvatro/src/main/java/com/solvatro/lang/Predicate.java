/*
 * A yes/no test on one object, used to pick elements by content rather than by equals: HQNvector's
 * indexOf(Predicate) family, MethodCallQueue's removeFirstMatching/removeAllMatching and
 * StandardUtils' ALWAYS and NEVER.
 */
package com.solvatro.lang;

/**
 * A boolean test on an object.
 */
public interface Predicate
{
    /**
     * Returns true when <code>object</code> satisfies this predicate.
     */
    boolean evaluate(Object object);
}
