/*
 * Upgrades page setups, separations and device parameters for one version step. dopsu adds a
 * default PDF options dictionary ahead of /Options and two false flags to the Extras dictionary.
 * doseparations copies the separation style into /Style for interleaved output from two named file
 * plugins. getPluginPathMapping gives relative plugin paths for Windows, and deviceParameters
 * builds TIFF defaults and applies copy with the original parameters on top of them.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.parser.RIPConfig;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.DPP.Migrate.util.SystemProperty;

/**
 *This class upgrades the pdf options dictionary of OS_5d1last_post to 
 *OS_5d3r0_pre.
 *
 */
public class U_5d1last_to_5d3r0 {

    /** 
     *	Note options added to the PSU Extras dictionary:
     *      /QuarkCommentsRecombine false def
     *	    /QuarkReplaceGraduatedFills false def
     *
     * 	PDF options dictionary:
     *      /PDFOptions	
     *	<< /PageRange ()
     *	   /BoundingBox 0
     *	   /TypesAccept 0
     *	   /TypesError 0
     *	   /AllPages true
     *	   /UserPages ()
     *	   /UsePassword false
     *	   /Password ()
     *	   /HonorColorManagement false
     *   >>
     */
    
    public boolean dopsu(OrderedRIPConfig psu, 
			 String productDirectory,
			 String jobClass,
			 String psuName) {
	// A missing PSU or page setup returns false before anything is added, so the PSU is never
	// partly upgraded by these early exits.
	if (psu == null) {
	    return false;
	}

	OrderedRIPConfig pageSetup = (OrderedRIPConfig) psu.get("/PageSetup");
	
	if (pageSetup == null) {
	    return false;
	}
	
	OrderedRIPConfig pdfOptions = new OrderedRIPConfig();
	pdfOptions.put("/PageRange", "()");
	pdfOptions.put("/BoundingBox", "0");
	pdfOptions.put("/TypesAccept", "0");
	pdfOptions.put("/TypesError", "0");
	pdfOptions.put("/AllPages", "true"); 
	pdfOptions.put("/UserPages", "()");
	pdfOptions.put("/UsePassword", "false");
	pdfOptions.put("/Password", "()");
	pdfOptions.put("/HonorColorManagement", "false");

	// putBefore places the new dictionary ahead of /Options, so key order in the saved page setup
	// keeps PDF options before the options block.
	pageSetup.putBefore("/PDFOptions",pdfOptions,"/Options");
	// The slash-separated key is a path reaching down through /PageSetup and /Options to the
	// Extras dictionary of this same PSU.
	OrderedRIPConfig extras = (OrderedRIPConfig) psu.get("/PageSetup/Options/Extras"); 
	if (extras != null) {
	    extras.put("/QuarkCommentsRecombine","false");
	    extras.put("/QuarkReplaceGraduatedFills","false");
	}
	return true;
    }
    
    /////////////////////////////////////////////////////////////////////////
    // NEW SEPARATIONS RELATED UPGRADER
    /////////////////////////////////////////////////////////////////////////
    
    public int doseparations(OrderedRIPConfig separations,
			     String productDirectory,
			     String jobClass,
			     String psuName) {
	// Replace the style with the separation style for interleaved file output
	String plugin = psuName;
	// psuName is compared to plugin names in their parenthesized PostScript form, so a name passed
	// without the parentheses never matches.
	if (plugin.equals("(PEARLfile)") || plugin.equals("(Filedev)")) {
	    String interleavingStyle =
		(String) separations.get("/InterleavingStyle");
	    String separationStyle = (String) separations.get("/SeparationStyle");
	    // Only interleaving style 1 with separation style 0 or 1 is rewritten; for example styles
	    // 1 and 0 set /Style to 0 and return 2, while interleaving style 2 returns 1 and changes
	    // nothing.
	    if (interleavingStyle.equals("1") && 
		(separationStyle.equals("0") ||
		 separationStyle.equals("1"))) {
		separations.put("/Style",separationStyle);
		return 2;
	    } else {
		return 1;
	    }
	} else {
	    // other file plugin - we do not want to do anything
	    return 2;
	}
    }

    // Plugin path mappings used when migrating this PSU

    public RIPConfig getPluginPathMapping() {
	// Keys are plugin file names and values are paths relative to a directory named after the
	// plugin. On any OS code other than 0, or an arch code other than 0 or 1, the returned config
	// is empty.
	RIPConfig ret = new RIPConfig();
	String sep = SystemProperty.getFileSeparator();
	if (SystemProperty.getOS() == 0) { // windows
	    if (SystemProperty.getArch()==0) { // x86
		ret.put("presstek.i32", "presstek" + sep + "presstek.i32");
		ret.put("filedev.i32", "filedev" + sep + "filedev.i32");
	    } else if (SystemProperty.getArch()==1) { // Alpha AXP
		ret.put("presstek.axp", "presstek" + sep + "presstek.axp");
		ret.put("filedev.axp", "filedev" + sep + "filedev.axp");
	    }
	}
	return ret;
    }

    // We are currently just setting defaults for TIFF destinations

    public OrderedRIPConfig deviceParameters(OrderedRIPConfig originalDeviceParameters,
					     OrderedRIPConfig derived_device_parameters, 
					     String productDirectory, 
					     String jobClass) {
	// For a TIFF plugin the result is a fresh defaults dictionary, even when no original
	// parameters are given; for any other plugin the original is returned as is, which may be
	// null.
	String mapped = StringUtil.pstostring((String) derived_device_parameters.get("/Plugin"));
	if (PluginUtil.isTiff(mapped)) {
	    OrderedRIPConfig defaults = getDefaultDeviceParams(mapped);
	    if (originalDeviceParameters != null) {
		// copy is called on the defaults with the original as its argument, so the original
		// parameters are applied after the defaults have been set.
		defaults.copy(originalDeviceParameters);
	    }
	    return defaults;
	}
	if (originalDeviceParameters != null) {
	    return originalDeviceParameters;
	}
	return null;
    }
    
    /**
     * Returns null for a non-TIFF plugin; deviceParameters only calls it after isTiff has passed,
     * so its result is never null there.
     */
    private OrderedRIPConfig getDefaultDeviceParams(String plugin) {
	OrderedRIPConfig params = null;
	    
	if (PluginUtil.isTiff(plugin)) {
	    // set up template dictionary for default TIFF destination parameters
	    params = new OrderedRIPConfig();
	    params.put("/TiffProxyTag", "false");
	    params.put("/TiffResetCounter", "false");
	    params.put("/TiffUse8Dot3", "false"); 
	    params.put("/TiffKeepJobname", "false"); 
	    params.put("/TiffJobnameprefix", "false"); 
	    params.put("/TiffProcessWindow", "false"); 
	    params.put("/TiffProcessEnable", "false"); 
	    params.put("/TiffProcessCommand", "()");
	    params.put("/TiffPadTo32Bit", "false");
	    // TIFF Anti-alias (None)
	    params.put("/TiffAntiAlias", "(None)");
	    // TIFF Compression (None)
	    params.put("/TiffCompress", "(None)");
	    // TIFF Bytes (IBM PC)
	    params.put("/TiffByteswap", "(IBM PC)");
	    // TIFF Bitflip false
	    params.put("/TiffBitflip", "false");
	    // Include Job Name false
	    params.put("/TiffJobname", "false");
	    // TIFF Resolution false
	    params.put("/TiffResolution", "false");
	    // Screened TIFF Format (Multiple strips)
	    params.put("/TiffFormat", "(Multiple strips)");
	    // Root Suffix (TIF)
	    params.put("/TiffSuffix", "(TIF)");
	    // Custom Filename (TIFF)
	    params.put("/TiffStem", "(TIFF)");
	    // Folder Name
	    params.put("/TiffFolder", "()");
	    // TIFF Color Generation: None
	    params.put("/TiffColorGen", "(None)");
	}
	return params;
    }
    
}
