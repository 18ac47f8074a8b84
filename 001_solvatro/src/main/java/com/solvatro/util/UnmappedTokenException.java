/*
 * Thrown by TokenMapper when asked for the object behind a token it never issued. It is an
 * IOException, since TokenMapper answers ObjectStreamClassMapper.classForToken with it while a
 * stream is being read.
 */
package com.solvatro.util;

import java.io.IOException;

/**
 * A token has no mapping.
 */
public class UnmappedTokenException extends IOException
{
	public UnmappedTokenException(short token)
	{
		super("Unmapped token: " + token);
	}
}
