/*
 * Adds threshold and colorant screen keys to a separations dictionary. /IsThresholdScreen "false"
 * goes in ahead of /OverrideSeparations, and every colorant in /ColorantList gets /ColorantScreen
 * set to "()". It returns 2 on completion.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.util.HQNvector;

public class U_40d0r0_to_40d0r1 {

	public U_40d0r0_to_40d0r1() {
		super();
	}

	/**
	 *    /Screened  bool
	 *    /Halftoning  ref
	 *    /AngleCyan real
	 *    /AngleMagenta real
	 *    /AngleYellow real
	 *    /AngleBlack real
	 *  [ /OverrideSeparations  bool
	 *    /Overrides  dict
	 *    /DefaultColorSeparation  str
	 *    /DefaultScreen  str
	 *    /DefaultShapeScreen  str - removed
	 *    /DefaultHighlightScreen  str without levelspot
	 *    /DefaultDotShape  str conversion of DefaultShapeScreen
	 *	  /IsThresholdScreen bool set to false
	 *	  /ColorantScreen ""
	 */
	public int doseparations(OrderedRIPConfig separations,
							String job,
							String version,
							String platform) {

		if (separations == null) {
			return 0;
		}

		// mark the screen as a normal (non threshold) screen
		separations.putBefore("/IsThresholdScreen", "false", "/OverrideSeparations");

		// Each element of /ColorantList is cast to OrderedRIPConfig, so the loop expects a vector
		// of dictionaries.
		HQNvector colorantl = (HQNvector)separations.get("/ColorantList");
		for (int i=0; colorantl != null && i<colorantl.size(); i++) {
			OrderedRIPConfig clr = (OrderedRIPConfig)colorantl.elementAt(i);
			// put overwrites any existing /ColorantScreen, so every colorant ends up with the same
			// value.
			clr.put("/ColorantScreen", "()");
		}

		return 2;
	}

}
