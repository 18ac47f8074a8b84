package com.solvatro.DPP.Migrate.upgrade.versions;

/**
 * This class is a placeholder for upgrading a DPP from the latest RIP
 * version to the trunk state. It performs no upgrade steps.
 */

public class U_LatestRip_to_trunk {
    /**
     * Constructor.
     */
    public U_LatestRip_to_trunk() {
    }

}
