/*
 * Upgrade step that adds /NamedColorDialogs with value "0" to the password dictionary, returning
 * false when that dictionary is null.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.upgrade.ReinstateKeys;

public class U_50d0r0_to_50d0r1 {
	public U_50d0r0_to_50d0r1() {}
	
	public boolean doPassword(OrderedRIPConfig password, ReinstateKeys reinstateKeys) {
		if (password == null)
			return false;
		// static conversion just add this key
		password.put("/NamedColorDialogs", "0");
		return true;
	}
}
