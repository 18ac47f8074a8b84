/*
 * Both methods deliberately do nothing, so this version step leaves the page setup and separations
 * dictionaries untouched.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;

public class U_4d0r2_to_4d0r2b {

	public U_4d0r2_to_4d0r2b() {
		super();
	}

	// Nothing to upgrade in this step.
	public void dopsu(OrderedRIPConfig psu_ns) {
	}

	// Nothing to upgrade in this step.
	public void doseparations(OrderedRIPConfig ser_ns) {

	}
}
