/*
 * Upgrade step that changes nothing: the calibration dictionary is left untouched and the step
 * reports success.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;

public class U_4d5r0pre_to_4d5r0b1 {
	public boolean docalibration(OrderedRIPConfig calDetails) {
		return true;
	}
}
