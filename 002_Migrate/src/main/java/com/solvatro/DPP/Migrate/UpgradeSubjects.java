/*
 * Holds shared Key constants, obtained through Key.lookup, that name upgrade subjects.
 */
package com.solvatro.DPP.Migrate;

import com.solvatro.util.Key;

/**
 This is an interface which is used to hold the upgrade subject keys.
 */
 
public interface UpgradeSubjects {

	Key FILEMAPPING = Key.lookup("FILEMAPPING");
	Key RIPCONFIG =   Key.lookup("RIPCONFIG");

};
