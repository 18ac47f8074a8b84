/*
 * Applies two edits for the next version. dopsu adds /TransparencyHalftone "(Default)" to the PDF
 * options only when the key is absent. doseparations marks Auraia and ECRMDM dot shapes as
 * non-threshold screens.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.util.Key;

public class U_40last_to_50d0r0 {

	public U_40last_to_50d0r0() {
		super();
	}

	/**
	 * /PageSetup << <<... /PDFOptions
	 * <<   [ /TransparencyHalftone (Default) ]
	 */
	public boolean dopsu(OrderedRIPConfig psunamespace,
							String name,
							String type,
							String location) {

		if (psunamespace == null)
			return false;

		OrderedRIPConfig setup = (OrderedRIPConfig)psunamespace.get("/PageSetup");
		if (setup == null) {
			return false;
		}

		OrderedRIPConfig pdfoptions = (OrderedRIPConfig)setup.get("/PDFOptions");
		if (pdfoptions == null) {
			return false;
		}

		// The presence check goes through Key.lookup, so a /TransparencyHalftone the user already
		// set is kept and never overwritten.
		if (! pdfoptions.containsKey(Key.lookup("/TransparencyHalftone"))) {
			pdfoptions.put("/TransparencyHalftone", "(Default)");
		}

		return true;
	}

	/**
	 *   /IsThresholdScreen bool set to false when /DefaultDotShape
	 *   is an Auraia or ECRMDM screen
	 */
	public int doseparations(OrderedRIPConfig separations,
							String tablename,
							String screenname,
							String location) {
		// The prefixes include the opening parenthesis because dot shape names are stored in
		// parenthesised form. /IsThresholdScreen changes only for those two prefixes; every other
		// name is left as it is.
		String internalname = (String)separations.get("/DefaultDotShape");
		if (internalname != null && (
			internalname.startsWith("(Auraia") ||
			internalname.startsWith("(ECRMDM"))) {
			separations.put("/IsThresholdScreen", "false");
		}
		// Returns 2 whether or not the flag was written.
		return 2;
	}




}
