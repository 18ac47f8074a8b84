/*
 * Page setup and separations upgrade steps for this version pair; both leave the given RIPConfig
 * unchanged.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.RIPConfig;

public
class U_4d1r2_to_4d1r4
{ 
    public
	U_4d1r2_to_4d1r4()
    {
	// No action
    }
    public void
    psu(RIPConfig prefs)
    {
	// No action
    }

    public void
    separations(RIPConfig prefs)
    {
	// No action
    }
}
