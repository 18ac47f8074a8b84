/*
 * Adds a DetectSepsByAngle flag, false, to a color setup just ahead of its AngleCyan key; a null
 * setup returns false, and the other arguments are unused.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.util.HQNvector;

/*
 * Handles 8.2r4 -> 8.2r5 upgrade.
 */
public class U_8d2r4_to_8d2r5 {

    public U_8d2r4_to_8d2r5() {
    }

    // Add DetectSepsByAngle hcms key.
    public boolean doHCMS(OrderedRIPConfig Option,
            HQNvector separations,
            String keyname) {
        if (Option == null) {
            return false;
        }
        
        Option.putBefore("/DetectSepsByAngle", "false", "/AngleCyan");
        return true;
    }
}
