/*
 * Two upgrade steps that each add one new setting: a smoothness limit inserted before
 * /LanguageLevel in the page setup options, and /MaxAddressSpaceSize set to 0. dopsu returns false
 * for a null psu.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;

public class U_6d0r0_to_6d0r1 {
	
	
	
	public boolean dopsu(OrderedRIPConfig psu, String oldcon, String op, String location)
	{
		if (psu == null) return false;
		OrderedRIPConfig pageSetup =(OrderedRIPConfig)psu.get("/PageSetup/Options");
		pageSetup.putBefore("/MaxSmoothness", "0.001953125", "/LanguageLevel");
		return true;
	}
	
	public boolean doConfigRIPOption(OrderedRIPConfig ConfigRIPOption) {
		ConfigRIPOption.put("/MaxAddressSpaceSize", "0");
		return true;
	}

	
	
	
};
