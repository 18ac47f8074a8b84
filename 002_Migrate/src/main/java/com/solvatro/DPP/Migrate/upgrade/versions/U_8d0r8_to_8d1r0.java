/*
 * Adds a PerRendererMemory setting of 2.0 ahead of BandFact in the RIP option dictionary,
 * returning false only when that dictionary is null.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;

/*
 * Handles 8.0r8 -> 8.1r0 upgrade.
 */
public class U_8d0r8_to_8d1r0 {
    public U_8d0r8_to_8d1r0() {}
    
    public boolean doConfigRIPOption(OrderedRIPConfig cgripoption) {
		if (cgripoption == null) return false;
		
		// add PerRendererMemory key:
		cgripoption.putBefore("/PerRendererMemory", "2.0", "/BandFact");
        
        return true;
    }    
    
}
