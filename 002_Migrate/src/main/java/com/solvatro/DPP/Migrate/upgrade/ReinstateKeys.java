package com.solvatro.DPP.Migrate.upgrade;

import com.solvatro.util.HQNvector;

/**
 * CSS keys possibly reinstated by user preference to be retained in CSS entry
 */
public class ReinstateKeys {
        
    /** CSS key of DetectSepsByAngle option from UI Graphics tab */
    public String detectSepsByAngle = null;

    /** CSS key of HLX Image Light option from UI Graphics tab */
    public String hxmlight = null;

    /** CSS key of DoStatusCheck option from UI Confirmations tab */
    public String doStatusCheck = null;

    /** CSS key of AbortForFailedStatusCheck option from UI Confirmations tab */
    public String abortForFailedStatusCheck = null;

    /** CSS keys of StatusCheckProfile? options from UI Confirmations tab */
    public HQNvector statusCheckProfiles = null;

    /** Platform specific PANTONE PLUS key for the CSS name */
    public String pantonePLUS = null;
}
