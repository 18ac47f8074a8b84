/*
 * Upgrade steps for ordered preferences in this version pair; dopsu and doseparations leave prefs
 * unchanged.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;

public
class U_4d1r5_to_4d1r6
{
    public
    U_4d1r5_to_4d1r6()
    {
	// No action
    }
    public void
    dopsu(OrderedRIPConfig prefs)
    {
	// No action
    }
    public void
    doseparations(OrderedRIPConfig prefs)
    {
	// No action
    }
}
