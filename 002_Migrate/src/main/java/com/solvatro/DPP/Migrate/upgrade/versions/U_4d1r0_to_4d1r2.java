/*
 * Adds overprint trap settings to page setup preferences that lack them, walking prefs to
 * /PageSetup then /UCRTrap and reordering keys with a list built once at class load.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.util.HQNvector;

public
class U_4d1r0_to_4d1r2
{
    private final static HQNvector trapOrder = createTrapOrder();

    public
    U_4d1r0_to_4d1r2()
    {
	// No action
    }

    public boolean 
    dopsu(OrderedRIPConfig prefs, String path)
    {
	// Returns false when any level of the path is missing, so nothing is changed; path is not
	// read.
	if(prefs == null)
	    return false;

	OrderedRIPConfig pageSetup = (OrderedRIPConfig)prefs.get("/PageSetup");
	if(pageSetup == null)
	    return false;

	OrderedRIPConfig trapPrefs = (OrderedRIPConfig)pageSetup.get("/UCRTrap");
	if(trapPrefs == null)
	    return false;

	// Only entries without /OverprintGray are changed, so a second run leaves the preferences as
	// they are.
	if(trapPrefs.get("/OverprintGray") == null) {
	    trapPrefs.put("/OverprintGray", "false");
	    trapPrefs.put("/OverprintProcess", "true");
	    trapPrefs.setOrder(trapOrder);
	}

	return true;
    }
    public void
    separations(OrderedRIPConfig prefs)
    {
	// No action
    }

    private static HQNvector
    createTrapOrder()
    {
	HQNvector v = new HQNvector(10);
	v.addElement("/MaxBlack");
	v.addElement("/MaxInk");
	v.addElement("/TrapSetFile");
	v.addElement("/OverprintGray");
	v.addElement("/BlackGenType");
	v.addElement("/IgnoreSetBlackGeneration");
	v.addElement("/OverprintBlack");
	v.addElement("/TrapType");
	v.addElement("/OverprintProcess");
	return v;
    }
}
