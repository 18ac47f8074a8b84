/*
 * Ordered-preference upgrade steps for this version pair; dopsu and doseparations both leave their
 * input unchanged.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;

public
class U_4d1r4_to_4d1r4a
{
    public
    U_4d1r4_to_4d1r4a()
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
