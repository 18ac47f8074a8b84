/*
 * Turns off the two HVD password entries by writing "0" to both, whatever they held, and reports
 * false only for a null dictionary.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.upgrade.ReinstateKeys;

public class U_30d0r2_to_30d0r3 {

	public U_30d0r2_to_30d0r3() {
		super();
	}

	/**
	 *   /HVDExternal
	 *   /HVDInternal
	 */
	public boolean doPassword(OrderedRIPConfig password, ReinstateKeys r) {

		if (password == null)
			return false;

		// We have to disable
		password.put("/HVDExternal", "0");

		// We have to disable
		password.put("/HVDInternal", "0");

		return true;
	}

}
