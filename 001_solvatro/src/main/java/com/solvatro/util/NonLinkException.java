/*
 * Thrown by HqnFile.resolveLink when the file is not a link.
 */
package com.solvatro.util;

/**
 * The file is not a link.
 */
public class NonLinkException
    extends HqnException
{
    public NonLinkException()
    {
        super();
    }
}
