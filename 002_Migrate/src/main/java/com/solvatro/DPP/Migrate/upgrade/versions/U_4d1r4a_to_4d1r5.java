/*
 * Page setup and separations upgrade steps for this version pair; psu and separations change
 * nothing in prefs.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.RIPConfig;

public
class U_4d1r4a_to_4d1r5
{
    public
	U_4d1r4a_to_4d1r5()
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
