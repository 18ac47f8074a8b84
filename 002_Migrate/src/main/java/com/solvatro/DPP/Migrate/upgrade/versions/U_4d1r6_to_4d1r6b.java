/*
 * Page setup and separations upgrade steps for this version pair; neither method alters the
 * RIPConfig passed in.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.RIPConfig;

public
class U_4d1r6_to_4d1r6b
{
    public
	U_4d1r6_to_4d1r6b()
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
