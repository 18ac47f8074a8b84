/*
 * Makes two edits. dopsu walks /PageSetup and then /PDFOptions and sets /UseHVD to "false". doHCMS
 * deletes /OverprintBlackOnly from the HCMS dictionary.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.util.HQNvector;

public class U_40d0r2_to_40d1r0 {

	public U_40d0r2_to_40d1r0() {
		super();
	}

	/**
	 *   /UseHVD bool
	 */
	public boolean dopsu(OrderedRIPConfig psunamespace,
		 					   String job,
				 			   String version,
				 			   String platform) {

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

		// put sets "false" whether or not /UseHVD was already there, so any earlier value is
		// replaced.
		info.put("/UseHVD", "false");
		return true;
	}

	/**
	 *   /OverprintBlackOnly remove the tag
	 */
	public boolean doHCMS(OrderedRIPConfig hcms,
							 HQNvector calibrationgroup,
							 String capdevice) {

		if (hcms == null)
			return false;

		// The key is removed only when a String value is found; doHCMS returns true whether or not
		// anything was removed.
		String obo = (String)hcms.get("/OverprintBlackOnly");
		if (obo != null)
			hcms.remove("/OverprintBlackOnly");

		return true;
	}
}
