/*
 * Upgrades one generation of RIP configuration data to the next by rewriting parsed, ordered
 * dictionaries in place and writing HCMS proposal files to disk. preamble moves Config/Page Setup
 * aside into the Page Setups folder as Migrated_Page_Setup, and postamble moves it back after
 * clearing the DevHCMS folder, so the two must bracket the per-item calls. dopsu converts one page
 * setup: it deduces a colorant family through Tones, merges the HCMS settings into a DevHCMS file
 * per plugin and family, converts points to inches and reorders keys. The other do methods convert
 * rendering intents, calibration, cassettes, devices and trap sets, and all share the static
 * key-order vectors and lazy lookup maps.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.parser.RIPConfig;
import com.solvatro.DPP.Migrate.upgrade.Tones;
import com.solvatro.DPP.Migrate.upgrade.TonesData;
import com.solvatro.DPP.Migrate.upgrade.Upgrade;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.DPP.Migrate.util.SystemProperty;
import com.solvatro.util.HQNvector;
import com.solvatro.util.HashEntry;
import com.solvatro.util.Key;

import java.io.File;
import java.util.Enumeration;

public class U_4d1r6b_to_4d5r0pre {
	/**
	 * Key orders handed to setOrder; each is built once at class load by the matching create
	 * method below and shared by every instance and every call.
	 */
	static private final HQNvector psuOrder = createPsuOrder(); 
	static private final HQNvector pageLayoutOrder = createPageLayoutOrder();
	static private final HQNvector optionsOrder = createOptionsOrder();
	static private final HQNvector HPSoptionsOrder = createHPSoptionsOrder();
	static private final HQNvector trapSetsOrder = createTrapSetsOrder();
	
	public U_4d1r6b_to_4d5r0pre() {}
	
	public U_4d1r6b_to_4d5r0pre(String rootDir) {
		// The created Tones object is not stored; this constructor exists only to run the Tones
		// constructor with rootDir.
		new Tones(rootDir);
	}
	
	/**
	 * Maps an old page buffer name to its PostScript name through Upgrade.oldMapping, or returns
	 * it unchanged when no file mapping has been set up.
	 */
	private String TransformPGBFileName(String oldName) {
		if (!(Upgrade.isFileMappingSetUp())) {
			return oldName;
		}
			
		return Upgrade.oldMapping.getPSName(oldName);
	}
	
	/**
	 * Paths are built by plain concatenation, so rootDir must end with a separator: "/rip/" gives
	 * "/rip/Config/Page Setup". Always returns true, whether or not the file existed.
	 */
	public boolean preamble(String rootDir) {
		String sep = SystemProperty.getFileSeparator();

		File fromPageSetup = new File(rootDir + "Config" + sep + "Page Setup");
		if (fromPageSetup.exists()) {
			File toPageSetup = new File(rootDir + "Config" + sep + "Page Setups" + sep + "Migrated_Page_Setup");
			fromPageSetup.renameTo(toPageSetup);
		}

		return true;	
	}

	/**
	 * Deletes the DevHCMS proposals under rootDir, then undoes preamble's move by renaming
	 * Migrated_Page_Setup back to Config/Page Setup; always returns true.
	 */
	public boolean postamble(String rootDir) {
		String sep = SystemProperty.getFileSeparator();
		String devHCMS = rootDir + "Config" + sep + "Devices" + sep + "DevHCMS";
		Upgrade.removeFiles(devHCMS);
		
		File fromPageSetup = new File(rootDir + "Config" + sep + "Page Setups" + sep + "Migrated_Page_Setup");
		if (fromPageSetup.exists()) {
			File toPageSetup = new File(rootDir + "Config" + sep + "Page Setup");
			fromPageSetup.renameTo(toPageSetup);
		}

		return true;	
		
	}
	
	/**
	 * Rewrites the /PageSetup dictionary inside thePSU in place and may create or update one
	 * DevHCMS file under pluginPath; folder is the name mapped to the HCMS setup name. Returns
	 * false when the PSU, the file mapping, /PageSetup, the tones table, an existing file's /HCMS,
	 * /HWResolution or /Options is missing, and some of the page setup may already be changed when
	 * a later check fails.
	 */
	public boolean dopsu(OrderedRIPConfig thePSU, String pluginPath, String fileMapMark, String folder) {
		String sep = SystemProperty.getFileSeparator();
		// A PostScript string whose text is "(None)", the marker for an uncalibrated setup.
		final String uncalibratedString = "(\\(None\\))";
		OrderedRIPConfig pageSetup;
		String profile;

		if (thePSU == null)
			return false;
		if (!(Upgrade.isFileMappingSetUp())) {
			return false;
		}
		pageSetup = (OrderedRIPConfig)thePSU.get("/PageSetup");
		if (pageSetup == null)
			return false;
		
		// Deduce the colorant family
		//
		String pageBufferType = (String)pageSetup.get("/PageBufferType");
		// Boolean.valueOf yields true only for "true" in any case; a missing key or any other text
		// gives false.
		Boolean isSeparations = Boolean.valueOf((String)pageSetup.get("/Separations"));
		TonesData tonesData = new TonesData();	
		// processTable fills tonesData, whose tonesVector then drives the colorant family
		// deduction; failure here returns before the page setup is modified.
		if (!Tones.processTable(pageBufferType, pageSetup, isSeparations.booleanValue(), tonesData)) {
			return false;
		}
		String colorantFamily = Tones.deduceDeviceColorantFamily(isSeparations.booleanValue(), tonesData.tonesVector);
		
		// Merge the HCMS settings with the proposal in Config/Devices/DevHCMS
		//
		OrderedRIPConfig HCMS = (OrderedRIPConfig)pageSetup.get("/HCMS");
		profile = (String)HCMS.get("/Profile");
		// An empty "()" or the (None) marker both mean uncalibrated: profile becomes the marker
		// and the DevHCMS merge is skipped, though /HCMS is still removed below.
		if (profile.equals("()") || profile.equals(uncalibratedString)) {
			profile = uncalibratedString;
		}
		else {
			// For a calibrated setup the new setup name comes from mapping folder, and /Type and
			// /SetupName are inserted just ahead of /SetPageToSourceWhite.
			profile = Upgrade.oldMapping.getPSName(folder);
			HCMS.putBefore("/Type", "(HFCS)", "/SetPageToSourceWhite");
			HCMS.putBefore("/SetupName", profile, "/SetPageToSourceWhite");
			String temp;
			// The value is saved before the remove so /Picture can be re-inserted ahead of /Logo,
			// which moves the key within the ordered dictionary.
			temp = (String) HCMS.get("/Picture");
			HCMS.remove("/Picture");
			HCMS.putBefore("/Picture", temp, "/Logo");
			temp = (String) HCMS.get("/ColorAdjustments");
			// Old adjustment names map "(Better)" to "(Type B)" and "(Faster)" to "(Type A)"; any
			// other value is kept.
			if (temp.equals("(Better)")) {
				HCMS.put("/ColorAdjustments", "(Type B)");
			} else if (temp.equals("(Faster)")) {
				HCMS.put("/ColorAdjustments", "(Type A)");
			}
			// Preserve Black is set to false for the migration
			HCMS.put("/PreserveBlack", "false");
			
			// The page buffer type is passed through pstostring, mapped to its GUI name and passed
			// through pstostring again; the result names the plugin folder under DevHCMS.
			String pgbName = (String)pageSetup.get("/PageBufferType");
			pgbName = StringUtil.pstostring(pgbName);
			String plugInFileName = Upgrade.oldMapping.getGuiName(pgbName);
			plugInFileName = StringUtil.pstostring(plugInFileName);
	
			String dirPath = pluginPath + "Config" + sep + "Devices" + sep + "DevHCMS" + sep + plugInFileName;
	        File theDir = new File(dirPath);
	        // mkdirs creates DevHCMS and the plugin folder as needed so the dump below can write
	        // the file.
	        if (!theDir.isDirectory()) {
	            theDir.mkdirs();
	        }
	        
	        // One file per plugin and colorant family, holding a /HCMS vector of HCMS
	        // dictionaries.
	        String filePath = pluginPath + "Config" + sep + "Devices" + sep + "DevHCMS" + sep + plugInFileName + sep +
	            StringUtil.pstostring(colorantFamily);
	        File f = new File(filePath);
	        if (f.exists()) {
	            OrderedRIPConfig existingHCMS = new OrderedRIPConfig(filePath);
	            HQNvector dict = (HQNvector)existingHCMS.get("/HCMS");
	            if (dict == null)
	               return false;
	            // An existing file is rewritten only when this dictionary is not already in its
	            // vector, so page setups sharing the same settings leave one entry.
	            if (!(dict.contains(HCMS))) {
	                dict.addElement(HCMS);
	                existingHCMS.put("/HCMS", dict);
	                existingHCMS.dump(filePath);
	            }
	        }
	        else {
	             OrderedRIPConfig newConfig = new OrderedRIPConfig();
	             HQNvector dict = new HQNvector();
	             dict.addElement(HCMS);
	             newConfig.put("/HCMS", dict);
	             newConfig.dump(filePath);
			}
		}
		
		// The embedded /HCMS dictionary is replaced by /HCMSSetup, holding either the mapped setup
		// name or the (None) marker.
		pageSetup.remove("/HCMS");
		pageSetup.put("/HCMSSetup", profile);
		pageSetup.put("/ResolutionUnits", "(dpi)"); // we'll mung the HWResolution, but will be in dpi

		// Just need to get rid of the space in the '41.45  ' entries
		HQNvector hwResolution = (HQNvector)pageSetup.get("/HWResolution");
		// Each entry is trimmed and reparsed as a float, so "300 " becomes "300.0"; a non-numeric
		// entry throws NumberFormatException.
		if (hwResolution == null){return false;}
		HQNvector newhwResolution = new HQNvector(hwResolution.size());
		for (int i=0; i< hwResolution.size(); i++) {
			String s = ((String)hwResolution.elementAt(i)).trim();
			newhwResolution.addElement(new Float(s).toString());
		}
		pageSetup.put("/HWResolution", newhwResolution);

		// PageLayout: drop AdvanceDistance and switch the units to inches
		OrderedRIPConfig pageLayout = (OrderedRIPConfig)pageSetup.get("/PageLayout");
		// The layout moves from points to inches; /PaperType is set to A4 whatever it was before.
		pageLayout.remove("/AdvanceDistance");
		pageLayout.put("/MediaUnits", "(inches)");
		pageLayout.put("/PageSizeUnits", "(inches)");
		pageLayout.put("/PaperType", "(A4)");

		// Convert PageSize, Margins, MediaLength and MediaWidth from points to inches
		HQNvector pageSize = (HQNvector)pageLayout.get("/PageSize");
		// Entries are replaced in the same vector, dividing points by 72: "612" becomes "8.5" and
		// "792" becomes "11.0".
		for (int i = 0; i < pageSize.size(); i++) {
			String oldValue, newValue;
			oldValue = (String)pageSize.elementAt(i);
			newValue = Float.toString(new Float(oldValue).floatValue()/72);
			pageSize.setElementAt(newValue, i);
		}
		pageLayout.put("/PageSize", pageSize);
		
		HQNvector margins = (HQNvector)pageLayout.get("/Margins");
		for (int i = 0; i < margins.size(); i++) {
			String oldValue, newValue;
			oldValue = (String)margins.elementAt(i);
			newValue = Float.toString(new Float(oldValue).floatValue()/72);
			margins.setElementAt(newValue, i);
		}
		pageLayout.put("/Margins", margins);
		
		// /MediaLength and /MediaWidth are single values converted the same way and must be
		// present, since new Float on null throws.
		String oldValue, newValue;
		oldValue = (String)pageLayout.get("/MediaLength");
		newValue = Float.toString(new Float(oldValue).floatValue()/72);
		pageLayout.put("/MediaLength", newValue);
		
		oldValue = (String)pageLayout.get("/MediaWidth");
		newValue = Float.toString(new Float(oldValue).floatValue()/72);
		pageLayout.put("/MediaWidth", newValue);
		
		// Reorders the layout keys to the list from createPageLayoutOrder.
		pageLayout.setOrder(pageLayoutOrder);
		pageSetup.put("/PageLayout", pageLayout);
		
		// Options
		OrderedRIPConfig options = (OrderedRIPConfig)pageSetup.get("/Options");
		if (options == null)
			return false;

		// Key order given to every separation dictionary in /SeparationList.
		String keyList[] = {"/SeparationAngle", "/SeparationName", "/SeparationIsOn", "/SeparationInkType"};
		HQNvector hqKeyList = new HQNvector(keyList);
			
		 OrderedRIPConfig separations = (OrderedRIPConfig)pageSetup.get("/SeparationDetail");
		 HQNvector sepList = (HQNvector)separations.get("/SeparationList");
		 for(int j=0;j<sepList.size();j++) {
			OrderedRIPConfig separationDict = (OrderedRIPConfig)sepList.elementAt(j);
			separationDict.setOrder(hqKeyList);
			sepList.setElementAt(separationDict, j);
		}
		separations.put("/SeparationList", sepList);
		pageSetup.put("/SeparationDetail", separations);
	
		// "-1" becomes one copy with the copies setting disabled; any other count, such as "3", is
		// kept and enabled.
		if (((String)options.get("/NumCopies")).equals("-1")) {
			options.put("/NumCopies", "1");
			options.put("/EnableNumCopies", "false");
		}
		else
			options.put("/EnableNumCopies", "true");

		options.put("/PhotoshopRGBCalibrated", "false");
		options.setOrder(optionsOrder);
		pageSetup.put("/Options", options);
	
	    // Add ScreenFrequencyUnits and switch on HPS+
	    OrderedRIPConfig screening;
	    // Adds the lpi frequency unit and switches HPS+ on before reordering the HPS options.
	    screening = (OrderedRIPConfig)pageSetup.get("/Screening");
	    screening.put("/ScreenFrequencyUnits", "(lpi)");
		 OrderedRIPConfig hpsOptions;
		hpsOptions = (OrderedRIPConfig)screening.get("/HPSOptions");
		hpsOptions.put("/HPS+", "true");
		hpsOptions.setOrder(HPSoptionsOrder);
		screening.put("/HPSOptions", hpsOptions);
		pageSetup.put("/Screening", screening); 
		
		
		// Color space from the colorant family deduced above
		OrderedRIPConfig deviceCapabilities = (OrderedRIPConfig)pageSetup.get("/DeviceCapabilities");
		// The device color space comes from the colorant family deduced at the start, passed
		// through Tones.stripDevice.
		deviceCapabilities.put("/ColorSpace", Tones.stripDevice(colorantFamily));
		pageSetup.put("/DeviceCapabilities", deviceCapabilities);
		
		OrderedRIPConfig ucrTrap = (OrderedRIPConfig)pageSetup.get("/UCRTrap");
		ucrTrap.remove("/TrapSetFile");
		pageSetup.put("/UCRTrap", ucrTrap);
		
		// TIFF plugins get an /OutputDevicePostscript dictionary whose /NULL entry holds a
		// PostScript fragment that runs the Setup file.
		if (PluginUtil.isTiff(Tones.findPluginName(pageBufferType))) {
			OrderedRIPConfig outputDevicePostscript = new OrderedRIPConfig();
			outputDevicePostscript.put("/NULL", "(\\(%fs%Setup\\) run )");
			pageSetup.put("/OutputDevicePostscript", outputDevicePostscript);
		}
		
		// The final reorder covers the top-level keys added above, such as /HCMSSetup and
		// /ResolutionUnits.
		pageSetup.setOrder(psuOrder);
		return true;
	}
	
	/**
	 * Maps old reproduction style names to rendering intent names, for example "(Photorealistic)"
	 * to "(Perceptual)"; unknown names pass through unchanged. The static map is filled on first
	 * use.
	 */
	private String getNewStyleName(String oldName) {
		if (styleNameMap == null) {
			styleNameMap = new RIPConfig();
			styleNameMap.put("(Colorimetric)", "(Absolute Colorimetric)");
			styleNameMap.put("(Photorealistic)", "(Perceptual)");
			styleNameMap.put("(Business Graphics)", "(Saturation)");
		}
		String newName = (String)styleNameMap.get(oldName);
		return (newName != null) ? newName : oldName;
	}
	
	/**
	 * Each entry has /ReproductionName and /ReproductionStyle renamed by inserting the new key
	 * ahead of the old one and then removing the old, so the renamed key keeps its position. The
	 * style value is translated and /Properties gets /CRDType "2". Always returns true.
	 */
	public boolean doCRIs(OrderedRIPConfig crd) {
		HQNvector dict = (HQNvector)crd.get("/ColorReproductions");
		for (int i=0; i<dict.size(); i++) {
			OrderedRIPConfig crdEntry = (OrderedRIPConfig)dict.elementAt(i);
			crdEntry.putBefore("/RenderingIntentName", crdEntry.get("/ReproductionName"), "/ReproductionName");
			crdEntry.remove("/ReproductionName");
			crdEntry.putBefore(	"/RenderingIntentStyle", 
								getNewStyleName((String)crdEntry.get("/ReproductionStyle")),
								"/ReproductionStyle");
			crdEntry.remove("/ReproductionStyle");		
			OrderedRIPConfig properties = (OrderedRIPConfig)crdEntry.get("/Properties");
			properties.put("/CRDType", "2");
			crdEntry.put("/Properties", properties);
			dict.setElementAt(crdEntry, i);			
		}
		
		// The same vector is stored under the new key before the old key is removed.
		crd.put("/ColorRenderingIntents", dict);
		crd.remove("/ColorReproductions");
		return true;
	}
	
	/**
	 * Separations need no change in this step.
	 */
	public boolean doseparations(OrderedRIPConfig separations){
		return true;
	}

	/**
	 * Returns false only when /CalibrationGroup is missing; every calibration in it is converted
	 * in place.
	 */
	public boolean docalibration(OrderedRIPConfig calDetails) {
		HQNvector calibrationGroup = (HQNvector)calDetails.get("/CalibrationGroup");
		if (calibrationGroup==null) return false;
		for (int index=0;index<calibrationGroup.size();index++) {
			OrderedRIPConfig calibration = (OrderedRIPConfig)calibrationGroup.elementAt(index);
			HQNvector hwResolution = (HQNvector)calibration.get("/HWResolution");
//			Add .0 on the end of each resolution value
			for (int i=0;i<hwResolution.size();i++) {
				String oldResolutionValue = (String)hwResolution.elementAt(i);
				// Each resolution must be an integer string: "300" becomes "300.0", while "300.5"
				// throws NumberFormatException.
				Integer integer = new Integer(oldResolutionValue);
				float floatValue = integer.floatValue();
				oldResolutionValue = Float.toString(floatValue);
				hwResolution.setElementAt(oldResolutionValue, i);
			}
			calibration.put("/HWResolution", hwResolution);
			// Removing and re-inserting moves /ScreenFreqUnits ahead of /Name within the ordered
			// dictionary.
			String saveValue = (String)calibration.get("/ScreenFreqUnits");
			calibration.remove("/ScreenFreqUnits");
			calibration.putBefore("/ScreenFreqUnits", saveValue, "/Name");
//			Finally move the ScreenName key before /Exposure
			saveValue = (String)calibration.get("/ScreenName");
			calibration.remove("/ScreenName");
			calibration.putBefore("/ScreenName", saveValue, "/Exposure");
			calibrationGroup.setElementAt(calibration, index);
		}
		calDetails.put("/CalibrationGroup", calibrationGroup);
		return true;
	}
	
	/**
	 * Replaces /InputAttributes with a /CassetteManager dictionary; every RIPConfig-valued entry
	 * of it becomes one cassette, in enumeration order. Returns false when /InputAttributes is
	 * missing.
	 */
	public boolean docassettes(OrderedRIPConfig pageSetup) {
		HQNvector newCassettes;
		
		OrderedRIPConfig inputAttributes = (OrderedRIPConfig)pageSetup.get("/InputAttributes");
		OrderedRIPConfig cassetteManager = new OrderedRIPConfig();
		if (inputAttributes == null)
			return false;
		cassetteManager.put("/CurrentCassette", inputAttributes.get("/CurrentCassette"));
		cassetteManager.put("/LastNewCassette", "0");
		// The old numeric unit code is named and wrapped as a PostScript string, e.g. "2" gives
		// "(cm)"; it sets both the display and edit units.
		cassetteManager.put("/CassetteUnits", "(" + getUnitName((String)inputAttributes.get("/CassetteUnits")) + ")");
		cassetteManager.put("/CassetteEditUnits", "(" + getUnitName((String)inputAttributes.get("/CassetteUnits")) + ")");

		// Key order given to every converted cassette.
		String keyList[] = {"/PagesSinceCut", "/JustCutMedia", "/Exposed", "/Width", "/Remaining",
											 "/Number", "/Name", "/MediaType"};
		HQNvector hqKeyList = new HQNvector(keyList);

		newCassettes = new HQNvector();
		Enumeration e = inputAttributes.keysElements();
		while (e.hasMoreElements()) {
			HashEntry entry = (HashEntry)e.nextElement();
			if (entry.value instanceof RIPConfig) {
				OrderedRIPConfig theCassette = (OrderedRIPConfig)entry.value;
				// The cassette's dictionary key name becomes its /Number.
				theCassette.put("/Number", ((Key)entry.key).getName());
				HQNvector pageSize = (HQNvector)theCassette.get("/PageSize");
				// Width is the first /PageSize entry converted from points to inches, so "720"
				// gives "10.0"; /PageSize itself is dropped.
				theCassette.put("/Width", Float.toString(new Float((String)pageSize.elementAt(0)).floatValue()/72));
				theCassette.remove("/PageSize");
				// Reparsing as float normalizes the text, so "5" becomes "5.0".
				theCassette.put("/Remaining", Float.toString(new Float((String)theCassette.get("/Remaining")).floatValue()));
				theCassette.put("/Exposed", Float.toString(new Float((String)theCassette.get("/Exposed")).floatValue()));
				theCassette.setOrder(hqKeyList);
				newCassettes.addElement(theCassette);
			}
		}
		cassetteManager.put("/Cassette", newCassettes);
		// Overwrites the "0" placeholder with the cassette count, e.g. "3" for three cassettes.
		cassetteManager.put("/LastNewCassette", "" + newCassettes.size());
		pageSetup.remove("/InputAttributes");
		pageSetup.put("/CassetteManager", cassetteManager);
		return true;
	}
	
	/**
	 * Only the type "(dcp9000)" is renamed to "(Dcp9000)". A device with no /Type returns false,
	 * leaving the earlier devices already changed.
	 */
	public boolean doDevices(HQNvector devices) {
		for (int i=0;i<devices.size();i++) {
			OrderedRIPConfig device = (OrderedRIPConfig)devices.elementAt(i);
			String type = (String)device.get("/Type");
			if (type == null)
			  return false;
			if (type.equals("(dcp9000)"))
				device.put("/Type", "(Dcp9000)");
		}
		return true;
	}

	/**
	 * Each trap set has its sixteen per-colorant keys gathered into four-element vectors in cyan,
	 * magenta, yellow, black order. /ThresholdCMYKStep goes on the set, the others go into a new
	 * /TrapOptions dictionary, and the old keys are removed. Returns false when the dictionary or
	 * /TrapSets is missing.
	 */
	public boolean doTrapSets(OrderedRIPConfig trapDict, String folder, String fileMapMark) {
//		Create the new thresholdStep key array
		
		if (trapDict == null)
			return false;
		  
		HQNvector trapSetDict = (HQNvector)trapDict.get("/TrapSets");
		if (trapSetDict == null)
			return false;
		 
		for (int i=0; i<trapSetDict.size(); i++) {
			OrderedRIPConfig individualTrapSet = (OrderedRIPConfig)trapSetDict.elementAt(i);
			String valuesList[] = {(String)individualTrapSet.get("/thresholdCyan"),
									(String)individualTrapSet.get("/thresholdMagenta"),
									(String)individualTrapSet.get("/thresholdYellow"),
									(String)individualTrapSet.get("/thresholdBlack")};
			individualTrapSet.put("/ThresholdCMYKStep", new HQNvector(valuesList));
	
			OrderedRIPConfig trapOptionsDict = new OrderedRIPConfig();
			
			String valuesListTrapOptions[] = {	(String)individualTrapSet.get("/reduceCyan"),
											 	(String)individualTrapSet.get("/reduceMagenta"),
											 	(String)individualTrapSet.get("/reduceYellow"),
											 	(String)individualTrapSet.get("/reduceBlack")};
			trapOptionsDict.put("/reduce", new HQNvector(valuesListTrapOptions));
	
			String valuesListTrapOptions2[] = {	(String)individualTrapSet.get("/imageCyan"),
											 	(String)individualTrapSet.get("/imageMagenta"),
											 	(String)individualTrapSet.get("/imageYellow"),
											 	(String)individualTrapSet.get("/imageBlack")};
			trapOptionsDict.put("/image", new HQNvector(valuesListTrapOptions2));
	
			String valuesListTrapOptions3[] = {	(String)individualTrapSet.get("/highlightCyan"),
											 	(String)individualTrapSet.get("/highlightMagenta"),
											 	(String)individualTrapSet.get("/highlightYellow"),
											 	(String)individualTrapSet.get("/highlightBlack")};
			trapOptionsDict.put("/highlight", new HQNvector(valuesListTrapOptions3));
											
			// New options not present in the old format get these fixed starting values.
			trapOptionsDict.put("/doCeiling", "false");
			trapOptionsDict.put("/ceilingLimit", "7000");
			individualTrapSet.put("/TrapOptions", trapOptionsDict);
			
			// The old keys are removed only after all four groups have been copied out.
			individualTrapSet.remove("/thresholdCyan");
			individualTrapSet.remove("/thresholdMagenta");
			individualTrapSet.remove("/thresholdYellow");
			individualTrapSet.remove("/thresholdBlack");

			individualTrapSet.remove("/reduceCyan");
			individualTrapSet.remove("/reduceMagenta");
			individualTrapSet.remove("/reduceYellow");
			individualTrapSet.remove("/reduceBlack");

			individualTrapSet.remove("/imageCyan");
			individualTrapSet.remove("/imageMagenta");
			individualTrapSet.remove("/imageYellow");
			individualTrapSet.remove("/imageBlack");
			
			individualTrapSet.remove("/highlightCyan");
			individualTrapSet.remove("/highlightMagenta");
			individualTrapSet.remove("/highlightYellow");
			individualTrapSet.remove("/highlightBlack");
			
			individualTrapSet.setOrder(trapSetsOrder);
		}
		return true;
	}
	
	/**
	 * Maps a numeric unit code to a unit name, "0" to "inches" through "3" to "metres"; an unknown
	 * code is returned unchanged. The static map is filled on first use.
	 */
	private String getUnitName(String oldName) {
		if (unitsMap == null) {
			unitsMap = new RIPConfig();
			unitsMap.put("0", "inches");
			unitsMap.put("1", "feet");
			unitsMap.put("2", "cm");
			unitsMap.put("3", "metres");
		}
		String newName = (String)unitsMap.get(oldName);
		return (newName != null) ? newName : oldName;
	}
	
	/**
	 * Lookup maps filled lazily by getUnitName and getNewStyleName and shared by all instances.
	 */
	private static RIPConfig unitsMap = null;
	private static RIPConfig styleNameMap = null;
	
	/**
	 * Top-level page setup key order; 110 is only the initial capacity of the vector.
	 */
	private static HQNvector createPsuOrder() {
		HQNvector temp = new HQNvector(110);
		
		temp.addElement("/CurrentCassette");
		temp.addElement("/ExtraOrientation");
		temp.addElement("/FilmSaving");	
		temp.addElement("/UseRawProfile");	
		temp.addElement("/HWResolution");	
		temp.addElement("/MirrorPrint");	
		temp.addElement("/RequiresScreens");	
		temp.addElement("/RequiresUCRTrap");	
		temp.addElement("/Scaling");	
		temp.addElement("/TimeSaving");	
		temp.addElement("/Calibration");
		temp.addElement("/CalibrationSet");
		temp.addElement("/EnablePressCalibration");		
		temp.addElement("/PageBufferType");			
		temp.addElement("/Exposure");			
		temp.addElement("/FeatureFile");	
		temp.addElement("/NegativePrint");	
		temp.addElement("/RecombineSeparations");	
		temp.addElement("/Separations");	
		temp.addElement("/TrimPage");
		temp.addElement("/Feature");
		temp.addElement("/ResolutionUnits");
		temp.addElement("/HCMSSetup");
		temp.addElement("/PressCalibration");
		temp.addElement("/PageLayout");
		temp.addElement("/Options");
		temp.addElement("/SeparationDetail");
		temp.addElement("/Screening");
		temp.addElement("/UCRTrap");
		temp.addElement("/Accelerate");
		temp.addElement("/DeviceCapabilities");
		temp.addElement("/ExtraMediaSelectionKeys");
		temp.addElement("/OutputDevicePostscript");
		temp.addElement("/OutputDeviceParameters");
		
		return temp;
	}
	
	/**
	 * Key order for /PageLayout, including the unit keys dopsu adds.
	 */
	private static HQNvector createPageLayoutOrder() {
		HQNvector temp = new HQNvector(10);
		temp.addElement("/Margins");
		temp.addElement("/PageSize");
		temp.addElement("/MediaLength");
		temp.addElement("/MediaWidth");
		temp.addElement("/MediaCenterPageLength");
		temp.addElement("/MediaCenterPageWidth");
		temp.addElement("/PaperType");
		temp.addElement("/PageSizeUnits");
		temp.addElement("/MediaUnits");
		temp.addElement("/MediaOffset");
		return temp;
	}
	
	/**
	 * Key order for /Options, placing /EnableNumCopies just before /NumCopies.
	 */
	private static HQNvector createOptionsOrder() {
		HQNvector temp = new HQNvector(12);
		temp.addElement("/LanguageLevel"); 
		temp.addElement("/MissingCalibrationSet");  
		temp.addElement("/MissingFonts"); 
		temp.addElement("/AutoShowpage");	   
		temp.addElement("/ColorExtension");    
		temp.addElement("/EnableNumCopies"); 
		temp.addElement("/NumCopies");
		temp.addElement("/ImagemaskBug");	    
		temp.addElement("/PhotoshopRGBCalibrated");
		temp.addElement("/JobPrepFile");		    
		temp.addElement("/JobPrepFlag");
		temp.addElement("/PoorPattern");
		return temp;
	}
	
	/**
	 * Key order for a trap set, with the new /ThresholdCMYKStep first and /TrapOptions last.
	 */
	private static HQNvector createTrapSetsOrder() {
		HQNvector temp = new HQNvector(19);
		temp.addElement("/ThresholdCMYKStep");
		temp.addElement("/Name");
		temp.addElement("/ObjRuleName");
		temp.addElement("/TextRuleName");
		temp.addElement("/TrapColorName");
		temp.addElement("/WidthUnitsName");
		temp.addElement("/AutoChoke");
		temp.addElement("/doCenterline");
		temp.addElement("/CenterLineLimit");
		temp.addElement("/trapStrokeRatio");
		temp.addElement("/normalWidth");
		temp.addElement("/blackWidth");
		temp.addElement("/imageWidth");
		temp.addElement("/textWidth");
		temp.addElement("/textSize");
		temp.addElement("/ObjRule");
		temp.addElement("/TextRule");
		temp.addElement("/TrapColor");
		temp.addElement("/TrapOptions");
			
		return temp;
	}	
	
	/**
	 * Key order for /HPSOptions, with the /HPS+ flag set by dopsu last.
	 */
	private static HQNvector createHPSoptionsOrder() {
		HQNvector temp = new HQNvector(12);
		temp.addElement("/ScreenAngles");
		temp.addElement("/ScreenAngleSnap");
		temp.addElement("/ScreenAngleAccuracy");
		temp.addElement("/ScreenFrequencyAccuracy");
		temp.addElement("/ScreenZeroAdjust");
		temp.addElement("/ScreenFrequencyDeviation");
		temp.addElement("/ScreenWithinTolerance");
		temp.addElement("/LimitScreenLevel");
		temp.addElement("/ScreenDotCentered");
		temp.addElement("/HPS+");
		return temp;
	}

}
