/*
 * Upgrades a DPP config tree in three independent steps: dopsu adds three status-check keys under
 * /PageSetup/PDFOptions, doPassword sets /MultiThreadedCompositing to "0" and moves /HXMLOWRES
 * out, and doHCMS moves /DetectSepsByAngle and /PantonePLUS out. Each value moved out is stored in
 * a shared ReinstateKeys holder. In dopsu, values already held there take precedence over the
 * defaults. Each method returns false when its required node is absent and true once its changes
 * are made.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.upgrade.ReinstateKeys;
import com.solvatro.util.HQNvector;

/** This class implements the upgrading of a DPP from the last HSR version
  * to 20d0r0.
  */

public class U_LastHSR_to_20d0r0 {
    
    /** Constructor. */
    public U_LastHSR_to_20d0r0() {}
    
    /**
     *
     * There are only three keys added to 20d0r0 PageSetup/PDFOptions
     *
     * DoStatusCheck: Default value false
     * AbortForFailedStatusCheck: Default value false
     * StatusCheckProfiles: Default empty vector 
     **/
    public boolean dopsu(OrderedRIPConfig srcDpp,
			 String localVersion, 
			 String remoteVersion, 
			 String workflowdir, 
			 ReinstateKeys valuesOfKey)
    {

	if (srcDpp == null) {
	    return false;			
	}

	// Both /PageSetup and /PDFOptions must already exist. No node is created, so a DPP lacking
	// either one is left unchanged and false is returned.
	OrderedRIPConfig tsrcdpp = (OrderedRIPConfig) srcDpp.get("/PageSetup");
	if (tsrcdpp == null) {
	    return false;			
	}

	/*If there is no PDFOptions key before, it is no need to add anything*/

	OrderedRIPConfig doptions = (OrderedRIPConfig) tsrcdpp.get("/PDFOptions");
	if (doptions == null) {
	    return false;			
	}

	// A value preserved in valuesOfKey wins. Otherwise the String "false" is stored, not a
	// Boolean, so code reading these keys sees a string.
	if (valuesOfKey.doStatusCheck != null) {
	    doptions.put("/DoStatusCheck", valuesOfKey.doStatusCheck);
	} else {
	    doptions.put("/DoStatusCheck", "false");
	}

	if (valuesOfKey.abortForFailedStatusCheck!= null) {
	    doptions.put("/AbortForFailedStatusCheck", valuesOfKey.abortForFailedStatusCheck);
	} else {
	    doptions.put("/AbortForFailedStatusCheck", "false");
	}

	// When no profiles were preserved, an empty HQNvector is stored, so all three keys are present
	// after a true return.
	if (valuesOfKey.statusCheckProfiles != null) {
	    doptions.put("/StatusCheckProfiles", valuesOfKey.statusCheckProfiles);
	} else {
	    doptions.put("/StatusCheckProfiles", new HQNvector());
	}

	return true;
    }

    public boolean doPassword(OrderedRIPConfig fsrcDppDiscardChanges,
			      ReinstateKeys valuesOfKey) {

	if (fsrcDppDiscardChanges == null) {
	    return false;
	}
	/* Set the multi-threaded compositing value to 0 */

	fsrcDppDiscardChanges.put("/MultiThreadedCompositing", "0");

        /* If there are HXMLOWRES settings, keep them for reinstating and remove the key */
        String s = (String) fsrcDppDiscardChanges.get("/HXMLOWRES");

        // The value is copied into valuesOfKey.hxmlight before the key is removed, so it survives
        // in the holder after leaving the config.
        if (s != null) {
            valuesOfKey.hxmlight = s;
            fsrcDppDiscardChanges.remove("/HXMLOWRES");
        }

	return true;
    }

    /** Moves the DetectSepsByAngle and PantonePLUS keys from the DPP into the
      * keys to be reinstated.
      */
    public boolean doHCMS (OrderedRIPConfig dpp, 
			   HQNvector remotePlugins,
			   String dppVer,
			   ReinstateKeys valuesKey) {
	if (dpp == null) 
	    return false;

	String s;
    
	// Reinstate the value of DetectSepsByAngle key to srcDpp, and remove
	// this key from HSR_DPP so that the default is inherited.
	s = (String)dpp.get("/DetectSepsByAngle");
	// Each key is copied and removed only when present. The variable s is reused because each
	// value is stored before the next lookup.
	if (s != null) {
	    valuesKey.detectSepsByAngle = s;
	    dpp.remove("/DetectSepsByAngle");
	}

	// Reinstate the value of PantonePLUS key to srcDpp, and remove
	// this key from HSR_DPP so that the default is inherited.
	s = (String)dpp.get("/PantonePLUS");
	if (s != null) {
	    valuesKey.pantonePLUS = s;
	    dpp.remove("/PantonePLUS");
	}

	return true;
    }

}
