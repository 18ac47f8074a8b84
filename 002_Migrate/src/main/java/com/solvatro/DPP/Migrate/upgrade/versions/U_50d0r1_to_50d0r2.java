/*
 * Migrates a page setup between two releases. It always sets the PDF options' /AutoHVD to false,
 * then decides whether the setup is color managed by reading HCMS setup files under the product's
 * Config/Devices/DevHCMS tree. When the setup is not color managed, each intended and actual dot
 * gain selection is checked against the press calibration files under
 * Config/Devices/DevCalibration/Press. Any selection that has no dot gain data there is reset to
 * the none value. The two private checks only read files and dictionaries; only dopsu writes to
 * the page setup.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.upgrade.Upgrade;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.DPP.Migrate.util.SystemProperty;
import com.solvatro.util.HQNvector;

import java.io.File;
import java.util.Enumeration;

public class U_50d0r1_to_50d0r2 {
    /**
     * Returns true only when every lookup succeeds: the HCMS device directory exists, a file named
     * after the CSS device's colorant family exists in it, that file's /HCMS list holds an entry
     * whose /SetupName equals the page setup's /HCMSSetup, and that entry names both a color
     * management type and a profile. Any missing step yields false, so an unresolvable setup is
     * treated as not color managed.
     */
    private boolean psuIsColorManaged(OrderedRIPConfig pageSetup,
				      String productDirectory,
				      OrderedRIPConfig cssDevice) {
	String cssDeviceColorant =
	    (String) cssDevice.get("/ColorantFamily");
	String sep = SystemProperty.getFileSeparator();

	String hcmsDevice = (String) pageSetup.get("/HCMSDevice");
	hcmsDevice = StringUtil.pstostring(hcmsDevice);

	// The stored device name is first converted from PostScript string form, then mapped through
	// Upgrade.oldMapping; the mapped name, not the stored one, becomes the directory name.
	String desiredHCMSDeviceName =
	    Upgrade.oldMapping.getGuiName(hcmsDevice);

	hcmsDevice = StringUtil.pstostring(desiredHCMSDeviceName);

	String pathToDevCMSdir =
	    (productDirectory + "Config" 
	     + sep + "Devices" + sep + "DevHCMS" + sep +
	     hcmsDevice);

	File hcmsdevdir = new File(pathToDevCMSdir);

	if (!hcmsdevdir.isDirectory()) {
	    // the hcms device cannot be found
	    return false;
	}

	// The setup file sits inside the device directory and is named after the CSS device's
	// /ColorantFamily, so one device keeps a separate setup list per colorant family.
	String setuppath = pathToDevCMSdir + sep +
	    StringUtil.pstostring(cssDeviceColorant);

	File setup = new File(setuppath);

	if (setup.exists()) {
	    OrderedRIPConfig orc_list =
		new OrderedRIPConfig(setuppath);

	    HQNvector hcmsSetups = (HQNvector) orc_list.get("/HCMS");
	    String targetSetupName = (String) pageSetup.get("/HCMSSetup");
	    Enumeration e = hcmsSetups.elements();
	    while (e.hasMoreElements()) {
		OrderedRIPConfig orc = (OrderedRIPConfig) e.nextElement();
		// Only the first entry whose name matches decides the result; later entries with the same
		// name are never examined.
		if 	(((String) orc.get("/SetupName")).equals(targetSetupName)) {
		    /* this is the hcms setup selected by the psu. we 
		       can now check whether it is color managed and return
		       the appropriate value. */
		    String cms = (String) orc.get("/Type");
		    String profile = (String) orc.get("/Profile");
		    // Either marker on its own is enough to count as unmanaged: a managed type with no
		    // profile still returns false.
		    if (cms.equals("(No Color Management)") ||
			profile.equals("(\\(None\\))")) {
			return false;
		    } else {
			return true;
		    }
		}
	    }
	}    
	return false;
    }
    
    /**
     * Reports whether the named dot gain curve in the named calibration group has at least one
     * data value for this page setup's colorant. Gray calibration always looks in the Gray
     * directory; otherwise the directory comes from the CSS device's /CalibrationColorantFamily. A
     * missing directory, group file or matching /Name entry yields false.
     */
    private boolean 
	pressCalsetHasDotGainData(OrderedRIPConfig pageSetup,
				  String productDirectory,
				  OrderedRIPConfig cssDevice,
				  String dotGainName,
				  String dotGainGroup) {
	
	Boolean calIsGray =
	    new Boolean((String) pageSetup.get("/CalibrationIsGray")); 
	String dotgainColorant = "Gray";
	if (!calIsGray.booleanValue()) { 
	    String calibrationColorantFamily =
		(String) cssDevice.get("/CalibrationColorantFamily");
	    /* here we may need to remove some stuff from the colorant family */
	    String prefix = "(Device";
	    String suffix = ")";
	    // The 7 in substring matches the length of "(Device", so "(DeviceCMYK)" becomes "CMYK"; a
	    // value without that exact prefix and suffix is used unchanged as the directory name.
	    if ((calibrationColorantFamily.startsWith(prefix)) && 
		(calibrationColorantFamily.endsWith(suffix))) {
		dotgainColorant = 
		    calibrationColorantFamily.substring(7, 
							calibrationColorantFamily
							.length() -
							1);
	    } else {
		dotgainColorant = calibrationColorantFamily;
	    }
	}
	
	String sep = SystemProperty.getFileSeparator();

	String pathToDotGainDir =
	    (productDirectory + "Config" 
	     + sep + "Devices" + sep + "DevCalibration" + sep + 
	     "Press" + sep + dotgainColorant);
	
	File dotgaindir = new File(pathToDotGainDir);
	
	if (!dotgaindir.isDirectory()) {
	    // the calibration set group cannot be found
	    return false;
	}

	// The group name is converted from PostScript string form and its escaped parentheses are
	// removed, so it matches the file name on disk.
	String pathToDotGainGroup =
	    (productDirectory + "Config" 
	     + sep + "Devices" + sep + "DevCalibration" + sep + 
	     "Press" + sep + dotgainColorant + sep +
	     StringUtil.unescapeAllParentheses(StringUtil.pstostring(dotGainGroup)));

	File dotgain = new File(pathToDotGainGroup);

	if (dotgain.exists()) {
	    OrderedRIPConfig orc_list =
		new OrderedRIPConfig(pathToDotGainGroup);
	    
	    HQNvector list = (HQNvector) orc_list.get("/CalibrationGroup");
	    Enumeration e = list.elements();
	    while (e.hasMoreElements()) {
		OrderedRIPConfig orc = (OrderedRIPConfig) e.nextElement();
		if  (((String) orc.get("/Name")).equals(dotGainName)) {
		    // this is the dotgain data selected by the psu
		    HQNvector data = (HQNvector) orc.get("/DotgainData");
		    // When the data is a vector of vectors, only the first inner vector's length counts,
		    // so a value such as [[ ]] is treated as having no data even though the outer vector
		    // holds one element.
		    int size = data.size();
		    if (size > 0) {
			Object first = data.firstElement();
			if (first instanceof HQNvector) {
			    size = ((HQNvector)first).size();
			}
		    }
		    if (size > 0) {
			// the dotgain data exists
			return true;
		    } else {
			return false;
		    }
		}
	    }
	}    
	return false;
    }
    
    /**
     * Returns false only when the PSU, its /PageSetup or its /PDFOptions is missing, and in that
     * case makes no change; otherwise it edits the page setup in place and returns true whatever
     * the checks find.
     */
    public boolean dopsu(OrderedRIPConfig psu,
			 String productDirectory,
			 String jobClass,
			 String psuName) {

	if (psu == null) {
	    return false;
	}

	OrderedRIPConfig pageSetup = (OrderedRIPConfig) psu.get("/PageSetup");
	if (pageSetup == null) {
	    return false;
	}

	OrderedRIPConfig pdfOptions = 
	    (OrderedRIPConfig) pageSetup.get("/PDFOptions");
	if (pdfOptions == null) {
	    return false;
	}

	// Set before any of the checks, so it applies whether or not the setup turns out to be color
	// managed.
	pdfOptions.put("/AutoHVD", "false");

	String cssDeviceName = (String) pageSetup.get("/PageBufferType");
	String pscDeviceName = StringUtil.pstostring(cssDeviceName);
	
	// A device name that is not a key of Upgrade.cssDevicesTable is looked up again with ".mig"
	// appended before the CSS device is fetched.
	if (Upgrade.cssDevicesTable.get(pscDeviceName) == null) {
	    pscDeviceName = pscDeviceName + ".mig";
	}
	
	OrderedRIPConfig cssDevice = 
	    Upgrade.getCSSDevice(pscDeviceName,
		     Upgrade.getMappedCSSID(cssDeviceName,
					    (String)pageSetup.get("/CSSID")));

	boolean colorManaged = psuIsColorManaged(pageSetup,productDirectory,
						 cssDevice);
	// Dot gain settings are only checked for setups that are not color managed; color managed
	// setups keep them unchanged.
	if (!colorManaged) {
	    String dotGain = (String) pageSetup.get("/IntendedDotGain");
	    String dotGainGroup = (String) pageSetup.get("/IntendedDotGainGroup");
	    if (!dotGain.equals("(\\(None\\))")) {
		boolean ok = pressCalsetHasDotGainData(pageSetup,
						       productDirectory,
						       cssDevice,
						       dotGain,
						       dotGainGroup);
		if (!ok) {
		    // The name and its group are reset together, so a curve is never left pointing at a
		    // cleared group or the other way round.
		    pageSetup.put("/IntendedDotGain", "(\\(None\\))");
		    pageSetup.put("/IntendedDotGainGroup", "(\\(None\\))");
		}
	    }
	    
	    // The actual dot gain pair is checked on its own, so it may be kept even when the intended
	    // pair was cleared above.
	    dotGain = (String) pageSetup.get("/ActualDotGain");
	    dotGainGroup = (String) pageSetup.get("/ActualDotGainGroup");
	    if (!dotGain.equals("(\\(None\\))")) {
		boolean ok = pressCalsetHasDotGainData(pageSetup,
						       productDirectory,
						       cssDevice,
						       dotGain,
						       dotGainGroup);
		if (!ok) {
		    pageSetup.put("/ActualDotGain", "(\\(None\\))");
		    pageSetup.put("/ActualDotGainGroup", "(\\(None\\))");
		}
	    }
	}
	return true;
    }
}
