/*
 * Provides the separations and CSS manager steps of one version upgrade. doseparations copies the
 * colorant family into a new calibration colorant family key and reorders the dictionary's keys.
 * doCSSManager builds one entry per CSS device held in Upgrade.cssDevicesTable and appends it to
 * the caller's list. Both steps use key orders that are built once when the class loads. The
 * calibration and HCMS steps make no changes and report success.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.upgrade.Upgrade;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.util.HQNvector;
import com.solvatro.util.HashEntry;
import com.solvatro.util.Key;

import java.util.Enumeration;

public class U_5d0r0_to_5d1r0 {
    /////////////////////////////////////////////////////////////////////////
    // NEW SEPARATIONS RELATED UPGRADER
    /////////////////////////////////////////////////////////////////////////
    
    private static final HQNvector cssOrder = createcssOrder();
    /**
     * Both orders are created once when the class loads, and the same vector instance is passed to
     * every setOrder call made here.
     */
    private static final HQNvector cssManagerOrder = createcssManagerOrder();
    
    /**
     * The calibration colorant family starts out equal to the plain colorant family; setOrder is
     * called after the put so the new key has a place in cssOrder. Always returns 2.
     */
    public int doseparations(OrderedRIPConfig separations,
			     String productDirectory,
			     String jobClass,
			     String psuName) {
	
	String colorantFamily = (String) separations.get("/ColorantFamily");
	separations.put("/CalibrationColorantFamily", colorantFamily);
	separations.setOrder(cssOrder);
	return 2;
    }
    
    /**
     * Reads every device in Upgrade.cssDevicesTable, in the table's own enumeration order, and
     * appends one dictionary per device to list, holding /Device and /Setups. Any entries already
     * in list are left untouched, and the method always returns true.
     */
    public boolean doCSSManager(HQNvector list) {
	    Enumeration e = Upgrade.cssDevicesTable.keysElements();
	    while (e.hasMoreElements()) {
		HashEntry entry = (HashEntry)e.nextElement();
		String key = ((Key) entry.key).getName();
		OrderedRIPConfig olist = (OrderedRIPConfig) entry.value;
		HQNvector v = (HQNvector) olist.get("/CSSEntries");
		HQNvector newc = new HQNvector();
		OrderedRIPConfig setups = new OrderedRIPConfig();
		// Each old CSS entry is copied into a fresh dictionary holding only the listed keys, so
		// any other keys in the old entry are left out of the new setup list.
		for (int i = 0 ; i < v.size() ; i++) {
		    OrderedRIPConfig value = new OrderedRIPConfig();
		    OrderedRIPConfig old = (OrderedRIPConfig) (v.elementAt(i));
		    value.put("/InternalID", (String) old.get("/InternalID"));
		    value.put("/UserName", (String) old.get("/UserName"));
		    value.put("/ColorantFamily",
			      (String) old.get("/ColorantFamily"));
		    value.put("/DeviceColorantFamily",
			      (String) old.get("/DeviceColorantFamily"));
		    value.put("/RasterFormatName",
			      (String) old.get("/RasterFormatName"));
		    value.put("/CalibrationColorantFamily",
			      (String) old.get("/ColorantFamily"));
		    value.put("/SeparationStyle",
			      (String) old.get("/SeparationStyle"));
		    value.put("/Screened", (String) old.get("/Screened"));
		    value.put("/RasterFormat", (String) old.get("/RasterFormat"));
		    value.put("/Style", (String) old.get("/Style"));
		    value.setOrder(cssManagerOrder);
		    newc.addElement(value);
		}
		// we need to remove .mig if present from the cssdevice entry
		if (key.endsWith(".mig")) {
		    key = key.substring(0, key.length() - 4);
		}
		// now we need to escape all parentheses in the cssdevice string
		setups.put("/Device",
			   ("(" + StringUtil.escapeAllParentheses(key) + ")"));
		setups.put("/Setups", newc);
		list.addElement(setups);
	    }
	    return true;
	}
    
    /**
     * No calibration changes are made in this version step.
     */
    public boolean docalibration(OrderedRIPConfig separations) {
	return true;
    }
    
    /**
     * No HCMS changes are made in this version step; the list is left as given.
     */
    public boolean doHCMS(HQNvector list) {
	return true;
    }
    
    /**
     * Key order for each trimmed CSS entry written by doCSSManager; its ten keys exactly fill the
     * initial capacity.
     */
    private static HQNvector createcssManagerOrder() {
	HQNvector order = new HQNvector(10);
	order.addElement("/InternalID");
	order.addElement("/UserName");
	order.addElement("/ColorantFamily");
	order.addElement("/CalibrationColorantFamily");
	order.addElement("/RasterFormatName");
	order.addElement("/DeviceColorantFamily");
	order.addElement("/SeparationStyle");
	order.addElement("/Screened");
	order.addElement("/RasterFormat");
	order.addElement("/Style");
	return order;
    }
    
    /**
     * Key order for a full separations dictionary, with /CalibrationColorantFamily placed right
     * after /ColorantFamily.
     */
    private static HQNvector createcssOrder() {
	HQNvector order = new HQNvector(40);
	order.addElement("/InternalID");
	order.addElement("/RasterFormat");
	order.addElement("/ValuesPerComponent");
	order.addElement("/InterleavingStyle");
	order.addElement("/RunLength");
	order.addElement("/SeparationStyle");
	order.addElement("/MaxExtraColorants");
	order.addElement("/MinExtraColorants");
	order.addElement("/SeparationOrdering");
	order.addElement("/Screened");
	order.addElement("/Style");
	order.addElement("/UserName");
	order.addElement("/ColorantFamily");
	order.addElement("/CalibrationColorantFamily");
	order.addElement("/RasterFormatName");
	order.addElement("/DeviceColorantFamily");
	order.addElement("/SpotColors");
	order.addElement("/OverrideSeparations");
	order.addElement("/UsingLevel1SpotColors");
	order.addElement("/RecombineSeparations");
	order.addElement("/RejectPreseparatedJobs");
	order.addElement("/OverrideScreenAngles");
	order.addElement("/DefaultDotShape");
	order.addElement("/OverrideDotShape");
	order.addElement("/Frequency");
	order.addElement("/OverrideFrequency");
	order.addElement("/ResolutionUnits");
	order.addElement("/ScreenFrequencyUnits");
	order.addElement("/ScreenExtraGrays");
	order.addElement("/LimitGrayLevel");
	order.addElement("/AccurateScreens");
	order.addElement("/ScreenRotate");
	order.addElement("/ColorantList");
	order.addElement("/HPSOptions");
	return order;
    }
}
