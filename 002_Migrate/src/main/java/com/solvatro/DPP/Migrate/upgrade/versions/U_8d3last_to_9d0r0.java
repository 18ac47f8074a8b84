/*
 * Upgrades settings from the last 8.3 release to 9.0r0. dopsu takes the three status-check
 * settings out of the PageSetup PDFOptions dictionary and keeps them in the caller's ReinstateKeys
 * object. doPassword sets HXMLOWRES to 0, and doHCMS adds a PantonePLUS flag before AngleCyan.
 * Each method returns false when a needed dictionary is missing.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.upgrade.ReinstateKeys;
import com.solvatro.util.HQNvector;

/*
 * Handles last 8.3.x -> 9.0r0 upgrade.
 */
public class U_8d3last_to_9d0r0 {

    public U_8d3last_to_9d0r0() {
    }

    /**
     * Stops with false and no changes at the first missing level: config, PageSetup or PDFOptions.
     * Each setting is copied into reinstateKeys before removal and only when present, so fields
     * for absent keys keep whatever reinstateKeys already held. reinstateKeys must be non-null
     * whenever any of the three keys exists.
     */
    public boolean dopsu(OrderedRIPConfig config, String appName, String appVersion, String platformName, ReinstateKeys reinstateKeys) {
        if (config == null) {
            return false;
        }

        OrderedRIPConfig pageSetup = (OrderedRIPConfig) config.get("/PageSetup");

        if (pageSetup == null) {
            return false;
        }

        OrderedRIPConfig PDFOptions = (OrderedRIPConfig) pageSetup.get("/PDFOptions");

        if (PDFOptions == null) {
            return false;
        }

        /* Cache the DoStatusCheck setting and remove it.
         */
        String doStatusCheckString = (String) PDFOptions.get("/DoStatusCheck");
        if (doStatusCheckString != null) {
            reinstateKeys.doStatusCheck = doStatusCheckString;
            
            PDFOptions.remove("/DoStatusCheck");
        }

        /* Cache the AbortForFailedStatusCheck setting and remove it.
         */
        String abortString = (String) PDFOptions.get("/AbortForFailedStatusCheck");
        if (abortString != null) {
            reinstateKeys.abortForFailedStatusCheck = abortString;
            
            PDFOptions.remove("/AbortForFailedStatusCheck");
        }
        
        /* Cache the StatusCheckProfiles setting and remove it.
         */
        HQNvector profilesVector = (HQNvector) PDFOptions.get("/StatusCheckProfiles");
        if (profilesVector != null) {
            // The profiles list is handed over as the same vector object, not a copy.
            reinstateKeys.statusCheckProfiles = profilesVector;
            
            PDFOptions.remove("/StatusCheckProfiles");
        }
            
        return true;
    }
    
    /* HXMLOWRES setting in Password */
    public boolean doPassword(OrderedRIPConfig password) {
        if (password == null) {
            return false;
        }

        password.put("/HXMLOWRES", "0");

        return true;
    }
    
    public boolean doHCMS(OrderedRIPConfig Option,
            HQNvector separations,
            String keyname) {
        if (Option == null) {
            return false;
        }

        Option.putBefore("/PantonePLUS", "false", "/AngleCyan");
        return true;
    }
}
