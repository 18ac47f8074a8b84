/*
 * Applies two upgrade edits. doPassword forces /HXM5100 to "0", and doTrapSets turns
 * /ImageToImageTrapping on in every trap set under /TrapPrefs.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.util.HQNvector;

public class U_40d0r1_to_40d0r2 {

	public U_40d0r1_to_40d0r2() {
		super();
	}

	/**
	 *   /HXM5100 string
	 */
	public boolean doPassword(OrderedRIPConfig password) {

		if (password == null)
			return false;

		// We have to disable
		password.put("/HXM5100", "0");

		return true;
	}

	/**
	 *   /ImageToImageTrapping bool
	 */
	public boolean doTrapSets(OrderedRIPConfig clr,
								 String job,
								 String version) {

		// Without /TrapPrefs there is nothing to update and false is returned.
		HQNvector traps = (HQNvector)clr.get("/TrapPrefs");
		if (traps == null)
			return false;

		// Every trap set is changed. An empty vector skips the loop and still returns true.
		for (int i=0; i< traps.size(); i++) {
			OrderedRIPConfig ts = (OrderedRIPConfig)traps.elementAt(i);
			ts.put("/ImageToImageTrapping", "true");
		}

		return true;
	}


}
