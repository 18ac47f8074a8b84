/*
 * Carries the tones vector and run-length flag that processTable fills in.
 */
package com.solvatro.DPP.Migrate.upgrade;

import com.solvatro.util.HQNvector;

/**
 * Holds the tones vector and run-length flag found in the TonesTable.
 */
public class TonesData {
	public HQNvector tonesVector;
	public Boolean runLength;
}
