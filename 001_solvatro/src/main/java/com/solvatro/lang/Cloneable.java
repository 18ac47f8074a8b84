/*
 * Makes clone public, so code holding this interface type can call it.
 */
package com.solvatro.lang;

/**
   Extended <code>Cloneable</code> interface that exposes a public
   <code>clone</code> method. */

public interface Cloneable extends java.lang.Cloneable 
{
    Object clone();
}
