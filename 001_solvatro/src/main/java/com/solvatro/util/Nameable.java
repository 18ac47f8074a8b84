/*
 * An object that accepts a name from whoever creates it. Commands.createOptions gives an options
 * object that implements it the command name it was created for.
 */
package com.solvatro.util;

/**
 * An object which can be told its name.
 */
public interface Nameable
{
	void setName(String name);
}
