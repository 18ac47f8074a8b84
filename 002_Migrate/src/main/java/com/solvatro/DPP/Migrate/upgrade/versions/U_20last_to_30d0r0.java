/*
 * Brings the password and HCMS dictionaries forward one version. Both methods take earlier values
 * saved in ReinstateKeys and fall back to fixed defaults when nothing was saved.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.upgrade.ReinstateKeys;
import com.solvatro.util.HQNvector;

public class U_20last_to_30d0r0 {

	public U_20last_to_30d0r0() {
		super();
	}

	/**
	 *   /HXMLOWRES string
	 *   /MultiThreadedCompositing string
	 *   /Pipelining string
	 *   /MaxThreadsLimit string
	 */
	public boolean doPassword(OrderedRIPConfig password,
								ReinstateKeys r) {

		if (password == null)
			return false;

		// The saved r.hxmlight value wins, so a user's earlier setting survives the upgrade;
		// otherwise "0" is written. r itself is read without a null check.
		if (r.hxmlight!= null) {
			password.put("/HXMLOWRES", r.hxmlight);
		} else {
			password.put("/HXMLOWRES", "0");
		}

		// /MultiThreadedCompositing is dropped, and the two threading keys are always reset to "0"
		// whatever they held before.
		password.remove("/MultiThreadedCompositing");
		password.put("/Pipelining", "0");
		password.put("/MaxThreadsLimit", "0");

		return true;
	}
	/**
	 *   /DetectSepsByAngle string
	 * [  /PantonePLUS string ] // str
	 */
	public boolean doHCMS(OrderedRIPConfig hcms,
						   HQNvector calibrationgroup,
						   String device,
						   ReinstateKeys r) {

		if (hcms == null)
			return false;

		// Both keys use /AngleCyan as the putBefore anchor, keeping them grouped ahead of the
		// angle settings. Saved values come first; otherwise the string "false" is used.
		if (r.detectSepsByAngle != null) {
			hcms.putBefore("/DetectSepsByAngle", r.detectSepsByAngle, "/AngleCyan");
		} else {
			hcms.putBefore("/DetectSepsByAngle", "false", "/AngleCyan");
		}

		if (r.pantonePLUS != null) {
			hcms.putBefore("/PantonePLUS", r.pantonePLUS, "/AngleCyan");
		} else {
			hcms.putBefore("/PantonePLUS", "false", "/AngleCyan");
		}

		return true;
	}

}
