/*
 * Upgrades 7.1r0 imposition schemes to 7.2r0. Every scheme gets a PageFlipTopBottom flag, false,
 * inserted before NotDivisor, and schemes whose /Scheme is one of the listed bound names have
 * PageRotate reset to (Rot0). A failure partway warns that the file is corrupt and returns false,
 * leaving earlier schemes changed.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.util.HQNvector;

/**
 * Handles 7.1r0 -> 7.2r0 upgrade.
 */
public class U_7d1r0_to_7d2r0 {
    public U_7d1r0_to_7d2r0() {}
    
    /**
     * Matched exactly against each scheme's /Scheme string.
     */
    private static final String[] boundSchemes = {"(SaddleStitch_2)",
												  "(SaddleStitch_SR_2)",
												  "(SaddleStitch_4Up_2)",
												  "(FourUp_Perfect_2)",
												 };

    public boolean doImpositionManager(HQNvector schemes) {
        if (schemes == null) return false;
        
        try {
            // FIX: imposition manager
            
            for (int i = 0; i < schemes.size(); i++) {
                OrderedRIPConfig rc = (OrderedRIPConfig)schemes.elementAt(i);

				// do check for "bound" schemes by looking at the scheme string
                String scheme = (String)rc.get("/Scheme");
				int p;
				// p ends at boundSchemes.length when no name matches.
				for (p = 0; p < boundSchemes.length; p++) {
					if (scheme.equals(boundSchemes[p])) break;
				}
                
				if (p < boundSchemes.length) {
					// bound schemes get no page rotation
					rc.put("/PageRotate", "(Rot0)");
				}

				// add in new PageFlipTopBottom key before NotDivisor
				rc.putBefore("/PageFlipTopBottom", "false", "/NotDivisor");
            
            }            
            
        }
        catch (Exception e) {
            UpgradeGUI.displayWarning("Corrupt Imposition Manager file.");
            return false;
        }
        return true;
    }   
}
