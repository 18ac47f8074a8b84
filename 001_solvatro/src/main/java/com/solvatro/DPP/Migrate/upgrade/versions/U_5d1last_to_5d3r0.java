/*
 * Upgrades parsed configuration dictionaries for one release step. dopsu inserts a default PDF
 * options dictionary into the page setup and adds two keys to its Extras dictionary. doseparations
 * may copy the separation style for two plugins. getPluginPathMapping builds a table of file names
 * to per-plugin subdirectory paths. deviceParameters, helped by getDefaultDeviceParams, builds
 * full TIFF defaults for TIFF plugins. The methods share no state, and each works only on the
 * arguments it is given.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.parser.RIPConfig;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.DPP.Migrate.util.SystemProperty;

/** Upgrades files from the 5.1 to 5.3r0 release.<P>
  */
public class U_5d1last_to_5d3r0 {
    /** Adds the PDFOptions dictionary to the PageSetup dictionary and
      * two new keys to the Extras dictionary.
      *
      * @param   config  Page parameters for the page in ConfigToolbox format.
      * @param   name    Page name.
      * @param   path    Installation directory.
      * @param   type    Job setup type.
      *
      * @return  Whether the page setup was upgraded.
      */
     public boolean dopsu(OrderedRIPConfig config, String name, String path, String type) {
	// A null config is reported as "not upgraded" rather than treated as an error.
	if (config == null) {
	    return false;
	}

	// Check if the PageSetup key exists.
	OrderedRIPConfig psuOptions = (OrderedRIPConfig) config.get("/PageSetup");
	if (psuOptions == null) {
	    return false;
	}

	// Add a PDFOptions key.
	OrderedRIPConfig pdfOptions = new OrderedRIPConfig();

	// Values are written as text in the configuration's own syntax: parenthesised text is a
	// string, and bare text is a number or boolean.
	pdfOptions.put("/PageRange", "()");
	pdfOptions.put("/BoundingBox", "0");
	pdfOptions.put("/TypesAccept", "0");
	pdfOptions.put("/TypesError", "0");
	pdfOptions.put("/AllPages", "true");
	pdfOptions.put("/UserPages", "()");
	pdfOptions.put("/UsePassword", "false");
	pdfOptions.put("/Password", "()");
	pdfOptions.put("/HonorColorManagement", "false");
	// putBefore sets the position in the ordered dictionary, so PDFOptions is written ahead of the
	// existing /Options entry.
	psuOptions.putBefore("/PDFOptions", pdfOptions, "/Options");

	// Add two extra new optional keys to the Extras key.
	OrderedRIPConfig extras = (OrderedRIPConfig) config.get("/PageSetup/Options/Extras");
	if (extras != null) {
	    extras.put("/QuarkCommentsRecombine", "false");
	    extras.put("/QuarkReplaceGraduatedFills", "false");
	}

	// true is reached only when both the config and its /PageSetup entry were present.
	return true;
    }

    /** For plugins other than (PEARLfile) and (Filedev) nothing is changed
      * and 2 is returned.  For those two plugins, if InterleavingStyle is 1
      * and the SeparationStyle is 0 or 1, the SeparationStyle is copied to
      * the new Style key and 2 is returned.  Otherwise 1 is returned.
      *
      * @param   setup   Device parameters in ConfigToolbox format.
      * @param   name    Device name.
      * @param   path    Installation directory.
      * @param   plugin  Name of the plugin.
      */
     public int doseparations(OrderedRIPConfig setup, String name, String path,
	   String plugin) {
	// Plugin names are compared in their stored parenthesised form, so the match must be exact,
	// including case and parentheses.
	if ((!(plugin.equals("(PEARLfile)"))) && (!(plugin.equals("(Filedev)")))) {
	    return 2;
	}

	String interleave = (String) setup.get("/InterleavingStyle");
	String style = (String) setup.get("/SeparationStyle");

	// For example, InterleavingStyle "1" with SeparationStyle "0" sets /Style to "0" and returns
	// 2. InterleavingStyle "0" leaves the setup unchanged and returns 1.
	if (interleave.equals("1")) {
	    if (style.equals("0") || style.equals("1")) {
		setup.put("/Style", style);
		return 2;
	    }
	}

	return 1;
    }

    /** Maps the Presstek and Filedev plugin file names to their locations
      * in per-plugin subdirectories.
      *
      * @return  a RIPConfig with the corrected file locations.
      */
    public RIPConfig getPluginPathMapping() {

	RIPConfig plugins = new RIPConfig();
	// Using the platform separator keeps the mapped paths relative, as directory name, separator,
	// then file name.
	String filesep = SystemProperty.getFileSeparator();
	// Mappings exist only for OS 0, on arch 0 (i32) and arch 1 (axp).
	if (SystemProperty.getOS() == 0) {
	    if (SystemProperty.getArch() == 0) {
		// Keys are bare plugin file names and values are the same names inside a subdirectory. Any
		// other OS or architecture gets an empty table back.
		plugins.put("presstek.i32",
			 "presstek" + filesep + "presstek.i32");
		plugins.put("filedev.i32",
			 "filedev" + filesep + "filedev.i32");
	    } else if (SystemProperty.getArch() == 1) {
		plugins.put("presstek.axp",
			 "presstek" + filesep + "presstek.axp");
		plugins.put("filedev.axp",
			 "filedev" + filesep + "filedev.axp");
	    }
	}

	return plugins;
    }

    /** For TIFF plugins, returns the default TIFF parameters overlaid with
      * the old setup's parameters; otherwise returns the old setup.
      *
      * @param oldSetup Old setup's parameters.
      * @param newSetup New setup's parameters.
      *
      * @return Old setup's parameters with the extra TIFF parameters added.
      */ 
    public OrderedRIPConfig deviceParameters(OrderedRIPConfig oldSetup,
                      OrderedRIPConfig newSetup, String srcDlist, String destDlist) {
      
      // The plugin name is taken from the new setup, so the TIFF test works even when oldSetup is
      // null. It is converted with StringUtil.pstostring before the test.
      String buffer = (String) newSetup.get("/Plugin");
      buffer = StringUtil.pstostring(buffer);

      if (PluginUtil.isTiff(buffer)) {

        OrderedRIPConfig defaultDevice = getDefaultDeviceParams(buffer);
        // Overlay the old settings on the defaults.
        if ( oldSetup != null ) defaultDevice.copy(oldSetup);
        // A TIFF plugin gets a new dictionary, not oldSetup, so callers must use the return value.
        return defaultDevice;
      }

      // For plugins other than TIFF, the same oldSetup object is returned untouched, and it may be
      // null.
      return oldSetup;
    } 
    
    /**
     * Returns a new dictionary of TIFF defaults, or null for plugins other than TIFF.
     * deviceParameters calls it only after the same test, so it never receives null from here.
     */
    private OrderedRIPConfig getDefaultDeviceParams(String plugin) {
      if (PluginUtil.isTiff(plugin)) {
        OrderedRIPConfig newSetup = null;
        newSetup = new OrderedRIPConfig();

	// Tiff switch indicating whether TiffProxyTag is enabled.
	newSetup.put("/TiffProxyTag", "false");
	// Tiff switch indicating whether the page counter should be reset.
	newSetup.put("/TiffResetCounter", "false");
	// Tiff switch indicating whether to use 8.3 filenames.
	newSetup.put("/TiffUse8Dot3", "false");
	// Tiff switch indicating whether to keep the jobname.
	newSetup.put("/TiffKeepJobname", "false");
	// Tiff jobname prefix setting.
	newSetup.put("/TiffJobnameprefix", "false");
	// Tiff switch indicating whether to display the process window.
	newSetup.put("/TiffProcessWindow", "false");
	// Tiff switch indicating whether to enable process after RIP.
	newSetup.put("/TiffProcessEnable", "false");
	// Tiff string with the process command.
	newSetup.put("/TiffProcessCommand", "()");
	// Tiff switch indicating whether to pad data to 32 bit.
	newSetup.put("/TiffPadTo32Bit", "false");
	// Tiff key indicating whether and how to use anti-aliasing.
	newSetup.put("/TiffAntiAlias", "(None)");
	// Tiff key indicating the type of compression to use.
	newSetup.put("/TiffCompress", "(None)");
	// Tiff key for the byte order.
	newSetup.put("/TiffByteswap", "(IBM PC)");
	// Tiff switch indicating whether to flip bits.
	newSetup.put("/TiffBitflip", "false");
	// Tiff switch indicating whether to use the jobname.
	newSetup.put("/TiffJobname", "false");
	// Tiff switch indicating whether to append x&y resolution to the filename.
	newSetup.put("/TiffResolution", "false");
	// Tiff key with the tiff format to use.
	newSetup.put("/TiffFormat", "(Multiple strips)");
	// Tiff key defining the suffix.
	newSetup.put("/TiffSuffix", "(TIF)");
	// Tiff key defining the default stem.
	newSetup.put("/TiffStem", "(TIFF)");
	// Tiff key defining the default folder.
	newSetup.put("/TiffFolder", "()");
	// Tiff key indicating the type of colour generation required.
	newSetup.put("/TiffColorGen", "(None)");
        // A fresh object is built on every call, so the caller may overlay values on it without
        // affecting later calls.
        return newSetup;
      }
      return null;
    }
}
// EOF U_5d1last_to_5d3r0.java
