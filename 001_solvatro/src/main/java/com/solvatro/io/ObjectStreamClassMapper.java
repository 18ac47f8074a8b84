/*
 * Maps serialized class descriptors to short tokens and back, so that an object stream can write a
 * token in place of a full class descriptor. TokenMapper implements it over a persistent file.
 */
package com.solvatro.io;

import java.io.IOException;
import java.io.ObjectStreamClass;

/**
 * Two-way map between class descriptors and short tokens.
 */
public interface ObjectStreamClassMapper
{
  /** Returns the token for <tt>osc</tt>, assigning a new one on first use. */
  short tokenForClass(ObjectStreamClass osc)
    throws IOException;

  /** Returns the class descriptor that <tt>token</tt> was assigned to. */
  ObjectStreamClass classForToken(short token)
    throws ClassNotFoundException, IOException;
}
