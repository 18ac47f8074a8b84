/*
 * Prepares a PDF options dictionary for the next config version by deleting three status-check
 * keys. dopsu follows /PageSetup, then /PDFOptions, and removes /DoStatusCheck,
 * /AbortForFailedStatusCheck and /StatusCheckProfiles from it.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.util.HQNvector;

public class U_20d0r2_to_20d0r3 {

	public U_20d0r2_to_20d0r3() {
		super();
	}

	/**
	 *   /DoStatusCheck bool
	 *   /AbortForFailedStatusCheck bool
	 *   /StatusCheckProfiles vector of 1 (colour/black)
	 */
	public boolean dopsu(OrderedRIPConfig psunamespace, String job, String version, String platform) {

		// Each missing level of the path returns false and leaves the config unchanged.
		if (psunamespace == null)
			return false;

		OrderedRIPConfig setup = (OrderedRIPConfig)psunamespace.get("/PageSetup");
		if (setup == null) {

			return false;
		}

		OrderedRIPConfig info = (OrderedRIPConfig)setup.get("/PDFOptions");
		if (info == null) {
			return false;
		}

		// Each key is removed only when a value is present, so older configs without these keys
		// pass through untouched.
		String top = (String)info.get("/DoStatusCheck");
		if (top != null)
			info.remove("/DoStatusCheck");

		top = (String)info.get("/AbortForFailedStatusCheck");
		if (top != null)
			info.remove("/AbortForFailedStatusCheck");

		HQNvector list = (HQNvector)info.get("/StatusCheckProfiles");
		if (list != null)
			info.remove("/StatusCheckProfiles");

		// True means /PDFOptions was reached, even if none of the three keys existed.
		return true;
	}
}
