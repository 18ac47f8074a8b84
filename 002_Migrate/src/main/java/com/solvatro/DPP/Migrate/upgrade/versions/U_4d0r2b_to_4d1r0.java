/*
 * Both methods are empty, so running this version step changes neither the page setup nor the
 * separations dictionary.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;

public class U_4d0r2b_to_4d1r0 {

	public U_4d0r2b_to_4d1r0() {
		super();
	}

	// Nothing to upgrade in this step.
	public void dopsu(OrderedRIPConfig psu_ns) {
	}

	// Nothing to upgrade in this step.
	public void doseparations(OrderedRIPConfig ser_ns) {

	}
}
