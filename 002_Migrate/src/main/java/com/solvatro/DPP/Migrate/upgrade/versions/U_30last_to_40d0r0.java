/*
 * For CIP3 platforms, adds /Screened "false" to a separations dictionary. The int result is a
 * status code for the caller.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;

public class U_30last_to_40d0r0 {

	public U_30last_to_40d0r0() {
		super();
	}

	/**
	 *    /Screened  bool - add check set to false for CIP
	 */
	public int doseparations(OrderedRIPConfig separations,
								   String job,
								   String version,
								   String platform) {

		// 0 signals that there was no dictionary; every other path returns 2.
		if (separations == null)
			return 0;

		// The platform string goes through StringUtil.pstostring before the CIP3 test.
		if (PluginUtil.isCIP3(StringUtil.pstostring(platform))) {
			separations.put("/Screened", "false");
		}
		return 2;
	}
}
