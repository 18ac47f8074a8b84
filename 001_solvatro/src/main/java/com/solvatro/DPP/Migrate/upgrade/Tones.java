/*
 * Loads three tables into static fields and looks up tone and colour settings for device plugins
 * during an upgrade. The tables are the TonesTable read from the working directory, frequency
 * entries from DevPrefs, and plugin entries from DevSetup under configDir. The static lookups read
 * those fields, so a Tones must be constructed before they return anything useful. processTable
 * maps a device to a plugin name and device type through pluginInfo, then finds the matching
 * TonesTable entry and /TonesInfo element, and writes the chosen tones and run length into a
 * TonesData. The deduce and find methods then turn that tones vector into colorant family,
 * interleaving style and separation filter strings, and failures surface as UpgradeGUI warnings
 * with a false result.
 */
package com.solvatro.DPP.Migrate.upgrade;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.parser.RIPConfig;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.DPP.Migrate.util.SystemProperty;
import com.solvatro.util.HQNvector;
import com.solvatro.util.Key;

import java.io.File;

/** This class contains methods for reading the TonesTable and matching a given plugin with an entry in
    the table according to the device type. */

public class Tones {

	/**
	 * Parsed /TonesTable vector: each element has a /PluginName vector indexed by getPlatform and
	 * a /TonesInfo vector of per-device-type settings; it is null when the file is absent.
	 */
	private static HQNvector tonesArray;
	/**
	 * One entry per DevPrefs file, holding that file's /Device as /Plugin and its /LPIArray as
	 * /Frequency.
	 */
	public static HQNvector freqArray;
	/**
	 * One entry per /DeviceManagerEntry element across all DevSetup files, with keys normalised to
	 * /Device, /Type and /Address plus a /PluginName taken from the file name.
	 */
	private static HQNvector pluginInfo;
	/**
	 * The four CMYK colorant names; deduceColorantFamily tests tone names against this list.
	 */
	private final static HQNvector cmykdev = initcmykdev();
	private final static String TONESTABLEFILE = "TonesTable";

	/**
	 * Each table is read only while its field is null, so a null result makes the next
	 * construction read it again, while an empty vector is kept.
	 */
	public Tones(String configDir) {
		if (tonesArray==null)
			tonesArray = readInTonesTable();
		if (freqArray==null)
			freqArray = readInFrequencies(configDir);
		if (pluginInfo==null)
			pluginInfo = readInPluginInfo(configDir);
	}

	/** Given the plugin's Device string, return the plugin's name. */
	public static String findPluginName(String deviceName) {
		return findPlugin(deviceName, "/Device");
	}

	/** Given the plugin's DeviceType string, return the plugin's name. */
	public static String findPluginNameByDeviceType(String deviceType) {
		return findPlugin(deviceType, "/Type");
	}

	/** Given either the plugin's Device string or DeviceType string, return the plugin's name.
	    key specifies whether the key is "/Device" or "/Type".  */
	private static String findPlugin(String value, String key) {
		// The first pluginInfo entry whose value under key equals value wins; value must be
		// non-null or equals throws.
		if (pluginInfo != null) {
			for (int i=0; i<pluginInfo.size(); i++) {
				OrderedRIPConfig pluginEntry = (OrderedRIPConfig) pluginInfo.elementAt(i);
				if (value.equals((String) pluginEntry.get(key)))
					return (String) pluginEntry.get("/PluginName");
			}
		}
		// else try looking for the device type in the TonesTable
		if (tonesArray != null) {
			for (int i=0; i<tonesArray.size(); i++) {
				RIPConfig tableEntry = (RIPConfig) tonesArray.elementAt(i);
				HQNvector pluginNames = (HQNvector) tableEntry.get("/PluginName");
				HQNvector tonesInfo = (HQNvector) tableEntry.get("/TonesInfo");
				for (int i1=0; i1<tonesInfo.size(); i1++) {
					if ((((String) ((RIPConfig) tonesInfo.elementAt(i1)).get("/DeviceType")).equals(value)))
						return (String) pluginNames.elementAt(getPlatform());
				}
			}
		}
		// otherwise, no plugin found. Return the same string
		return value;
	}

	/** Given the plugin's Device entry, return the plugins DeviceType. */
	public static String findDeviceType(String deviceName) {
		// Only pluginInfo is searched, so an unknown device comes back as its own name and
		// processTable then compares that name against /DeviceType.
		if (pluginInfo != null) {
			for (int i=0; i<pluginInfo.size(); i++) {
				OrderedRIPConfig pluginEntry = (OrderedRIPConfig) pluginInfo.elementAt(i);
				if ((deviceName.equals((String) pluginEntry.get("/Device"))))
					return (String) pluginEntry.get("/Type");
			}
		}
		// otherwise, no match found. Return same string
		return deviceName;
	}

	/** Find the entry in the tonesArray matching the plugin's device string and return the Tones array */
	public static boolean processTable(String pluginDevice, OrderedRIPConfig pluginEntry,boolean cmykplugin, TonesData data) {
		// For example, a device "D" whose pluginInfo entry has /PluginName "(P)" and /Type "T"
		// becomes processTable("(P)", "T", ...).
		return processTable(findPluginName(pluginDevice), findDeviceType(pluginDevice), pluginEntry, cmykplugin, data);
	}

	/** Find the entry in the tonesArray matching the plugin string
	    and return the Tones array and the RunLength boolean. First determine which array in the Tones array
	    and which map in the RunLength map from which to get the data. "pluginEntry" is dictionary representation
 	    of the existing plugin entry. */
	public static boolean processTable(String pluginName, String pluginDeviceType, OrderedRIPConfig pluginEntry,boolean cmykplugin, TonesData data) {
		// Without a TonesTable nothing can be looked up, so the upgrade is stopped with a warning.
		if (tonesArray == null) {
			UpgradeGUI.displayWarning("The TonesTable is not available. \nUpgrade cannot proceed.");
			return false;
		}
		// A missing key anywhere in the table yields null and then a NullPointerException, which
		// is caught below and reported as an incorrect TonesTable.
		try {
		for (int i=0; i<tonesArray.size(); i++) {
			RIPConfig entry = (RIPConfig) tonesArray.elementAt(i);
			HQNvector vname = (HQNvector) entry.get("/PluginName");
			// Only the first entry whose platform name matches is used; if it lacks the device
			// type the method fails without checking later entries.
			if (pluginName.equals((String) vname.elementAt(getPlatform()))) {
				// This is the correct entry for this platform!!
				HQNvector tonesInfo = (HQNvector) entry.get("/TonesInfo");
				for (int i1=0; i1<tonesInfo.size(); i1++) {
					RIPConfig tonesInfoElement = (RIPConfig) tonesInfo.elementAt(i1);
					if ((pluginDeviceType.equals((String) tonesInfoElement.get("/DeviceType")))) {
						// The string "null" means the tones sit directly under /Tones; any other
						// value names an OutputDeviceParameters entry whose value selects the
						// tones.
						String key = (String) tonesInfoElement.get("/LUColKey");
						Object pluginTones;
						if (key.equals("null")) {
							// the tones are stored directly in the entry
							pluginTones = (Object) tonesInfoElement.get("/Tones");
						}
						else {
							OrderedRIPConfig tonesNested;
							String keykey = (String) tonesInfoElement.get("/LUColKeyTmp");
							OrderedRIPConfig ODPdict = (OrderedRIPConfig) pluginEntry.get("/OutputDeviceParameters"); // get plugin's ODP
							// With a second key, the /LUColKeyTmp value in the plugin's parameters
							// picks a sub-dictionary of /Tones, and the /LUColKey value then picks
							// the tones inside it.
							if (!keykey.equals("null")) {
								// if there are two keys, use them together to extract the appropriate maps and arrays from Tones
								OrderedRIPConfig tonesTmp = (OrderedRIPConfig) tonesInfoElement.get("/Tones");	
								String lookupKey = StringUtil.pstostring(keykey);
								// Presence is tested through Key.lookup, while the value is
								// fetched with the plain string.
								if (!ODPdict.containsKey(Key.lookup(lookupKey))) {
									UpgradeGUI.displayWarning("\""+lookupKey+"\" is not a key in the Tones dictionary\nThe TonesTable is incorrect.");
									return false;
								}
								// A parameter value with no matching sub-dictionary gives null
								// here, and the containsKey call below then throws into the
								// NullPointerException handler.
								tonesNested = (OrderedRIPConfig) tonesTmp.get((String) ODPdict.get(lookupKey));								
							}
							else {
								tonesNested = (OrderedRIPConfig) tonesInfoElement.get("/Tones");
							}
							
							String lookupKey = StringUtil.pstostring(key);
							if (!ODPdict.containsKey(Key.lookup(lookupKey))) {
								UpgradeGUI.displayWarning("\""+lookupKey+"\" is not a key in the OutputDeviceParameters dictionary.");
								return false;
							}
							String value = (String) ODPdict.get(lookupKey); // name of array or map or key
							if (!tonesNested.containsKey(Key.lookup(value))) {
								UpgradeGUI.displayWarning("\""+value+"\" cannot be found. The TonesTable is not complete for plugin \""+pluginName+"\"");
								return false;
							}							
							pluginTones = (Object) tonesNested.get(value);
						}
						// processTones may reduce a CMYK/RGB pair to one half, or turn a plain
						// string into a gray tones vector.
						data.tonesVector = processTones(pluginTones, cmykplugin);
						
						// Now pick runlength
						key = (String) tonesInfoElement.get("/LUrleKey");
						if (key.equals("null")) {
							// the runlength is stored directly in the entry
							String temp = (String) tonesInfoElement.get("/RunLength");
							// Boolean.valueOf gives true only for "true" in any case; any other
							// text, or null, gives false.
							data.runLength = Boolean.valueOf(temp);
							return true;
						}
						else {
							OrderedRIPConfig runlength = (OrderedRIPConfig) tonesInfoElement.get("/RunLength");						
							OrderedRIPConfig ODPdict = (OrderedRIPConfig) pluginEntry.get("/OutputDeviceParameters"); // get plugin's ODP
							String lookupKey = StringUtil.pstostring(key);
							if (!ODPdict.containsKey(Key.lookup(lookupKey))) {
								UpgradeGUI.displayWarning("\""+lookupKey+"\" is not a key in the OutputDeviceParameters dictionary.");
								return false;
							}
							String value = (String) ODPdict.get(lookupKey); // name of array or map or key
							if (!runlength.containsKey(Key.lookup(value))) {
								UpgradeGUI.displayWarning("\""+value+"\" cannot be found. The TonesTable is not complete for plugin \""+pluginName+"\"");
								return false;
							}	
							String runlengthstring = (String) runlength.get(value);
							data.runLength = Boolean.valueOf(runlengthstring);
							return true;
						}
					}
				}
				// The plugin's entry was found but none of its /TonesInfo elements lists this
				// device type.
				UpgradeGUI.displayWarning("\""+pluginDeviceType+"\" has not been found in plugin "+pluginName+".\n" + "TonesTable is not correct.");
				return false;
			}
		}
		} catch (NullPointerException e) {
			UpgradeGUI.displayWarning("The TonesTable is incorrect");
			e.printStackTrace();
			return false;
		}
		// No TonesTable entry names this plugin for the current platform.
		UpgradeGUI.displayWarning("There is no information in the TonesTable for plugin \"" + pluginName + "\"");
		return false;
	}


	/** Take either an HQNvector or a string containing "null" and convert it to an HQNvector.
  	    If a vector of vectors, then take cmyk or rgb tones array based on whether cmykplugin. */
	private static HQNvector processTones(Object plugintones, boolean cmykplugin) {
		// Cases: the string "null" gives null, any other string gives ["/Gray", "8"], a
		// two-element vector of vectors gives its first half for CMYK plugins or its second
		// otherwise, and any other vector is returned unchanged.
		HQNvector tones;
		if (plugintones instanceof String) {
			if (((String) plugintones).equals("null")) 
				return (HQNvector) null;
			tones = new HQNvector(2);
			tones.addElement("/Gray");
			tones.addElement("8");
		}
		else {
			tones = (HQNvector) plugintones;
		// now that tones has the tones information, take the appropriate half of the array
		// if the appropriate half is still an array, then take the Gray (which is the second half of array)
			if (tones.size()==2 && (tones.elementAt(0) instanceof HQNvector)) {
				if (cmykplugin)
					return (HQNvector) tones.elementAt(0);
				else
					return (HQNvector) tones.elementAt(1);
			}
		}
		return tones;
	}

	/** Return the colorantfamily.*/
	public static String deduceColorantFamily(boolean cmykplugin, HQNvector tones) {
		// The first tone that starts with "/" decides: with ["null", "/Cyan"] the "/Cyan" gives
		// DeviceCMYK, while any other slash name gives DeviceRGB.
		if (cmykplugin)
			return "(DeviceCMYK)";	
		else if (tones==null)
			return "(DeviceGray)";
		else if (((String) tones.elementAt(0)).equals("/Gray"))
			return "(DeviceGray)";
		else {
			// tones array contains "/Cyan", "null" etc...
			for (int i=0; i<tones.size(); i++) {
				// Every element must be a String or this cast throws.
				String temp = (String) tones.elementAt(i);
				if (temp.startsWith("/")) {
					if (cmykdev.contains(temp))
						return "(DeviceCMYK)";
					else
						return "(DeviceRGB)";
				}
			}
			return "(DeviceGray)"; // just in case all tones equal "null"
		}
	}
	
	/* Check the separation filter to see if the device uses gray settings only */
	public static String deduceDeviceColorantFamily(String colorantfamily, String separationfilter) {
		// A separation filter of "1" forces gray whatever the plugin's colorant family.
		if (separationfilter.equals("1"))
			return "(DeviceGray)";
		else
			return colorantfamily;
	}

	/* The device colorantfamily depends on the separation filter and the colorantfamily of the plugin */
	public static String deduceDeviceColorantFamily(boolean cmykplugin,	HQNvector tones) {
		// Trace: a CMYK plugin gives interleaving "1", then separation filter "1", so the result
		// is always DeviceGray; for other plugins the filter is "0" or "4", so the result comes
		// from deduceColorantFamily.
		String interleavingstyle = findInterleavingStyle(cmykplugin, tones);
		String separationfilter = findSeparationStyle(cmykplugin, interleavingstyle);
		if (separationfilter.equals("1"))
			return "(DeviceGray)";
		else
			return deduceColorantFamily(cmykplugin, tones);
	}

	/* Strip "Device" from the device colorantfamily */ 
	public static String stripDevice(String colorantFamily) {
		// For example "(DeviceCMYK)" loses the seven characters "(Device" and becomes "(CMYK)";
		// strings without that prefix are returned unchanged.
		String devicestring = new String("(Device");
		if (colorantFamily.startsWith("(Device")) {
			String temp = colorantFamily.substring(devicestring.length());
			return new StringBuffer().append("(").append(temp).toString();	
		}
		else
			return colorantFamily;
	}

	/* Return the interleaving style based on the colorant family and whether the separations are first */
	public static String findInterleavingStyle(boolean cmykplugin, HQNvector tones) {
		// Results: "1" for CMYK plugins, no tones or a "/Gray" first tone; "4" when the first tone
		// is not a slash name; "3" when the first two are; "2" when only the first is, which needs
		// at least two elements.
		if (cmykplugin || tones==null)
			return "1";	
		else {
			String temp = (String) tones.elementAt(0);
			if (temp.equals("/Gray"))
				return "1";
			if (!(temp.startsWith("/")))
				return "4";
			temp = (String) tones.elementAt(1);
			if (temp.startsWith("/"))
				return "3";
			else
				return "2";
		}
	}

	/** find the separationfilter given the colorantfamily and the interleavingstyle */
	public static String findSeparationStyle(boolean cmykplugin, String interleavingstyle) {
		// A non-CMYK plugin with interleaving "1" gets "0", and every other interleaving gets "4".
		if (cmykplugin)
			return "1";
		else {
			if (interleavingstyle.equals("1"))
				return "0";
			else
				return "4";
		}
	}

	/** Index into a TonesTable /PluginName array for the platform we are running on. */
	private static int getPlatform() {
		// Maps the operating-system and architecture codes to a /PluginName index: OS 1 or 2 gives
		// 3, OS 0 with arch 0 or 1 gives that arch, and everything else gives 2.
		int os = SystemProperty.getOS();
		if (os == 1 || os == 2)
			return 3;
		if (os == 0) {
			int arch = SystemProperty.getArch();
			if (arch == 0)
				return 0;
			if (arch == 1)
				return 1;
		}
		return 2;
	}

	/** Read in the TonesTable */
	private HQNvector readInTonesTable() {
		// check that the file exists before trying to open it
		// if it doesn't, return null
		if (!(new File(TONESTABLEFILE).isFile()))
			return null;
		// TONESTABLEFILE is a relative path, so it resolves against the working directory rather
		// than configDir.
		OrderedRIPConfig tonesConfig = new OrderedRIPConfig(TONESTABLEFILE);
		if (tonesConfig == null) {
			UpgradeGUI.displayWarning("The TonesTable could not be read.");
			return null;
		}
		else
			return (HQNvector) tonesConfig.get("/TonesTable");
	}

	/** Read in the devices and their last known LPI  */
	private HQNvector readInFrequencies(String configDir) {
		// configDir is joined without a separator, so it must already end with one.
		String separator = SystemProperty.getFileSeparator();
		HQNvector frequency = new HQNvector();
		String devprefsDirectory = new StringBuffer().append(configDir).append("Config").append(separator).append("Devices").append(separator).append("DevPrefs").append(separator).toString();
		try {
			File dir = new File(devprefsDirectory);		
			// A missing directory returns an empty vector, which the constructor keeps, but an
			// empty directory returns null, which it reads again next time.
			if (!dir.exists() || !dir.isDirectory())
				return frequency;
			String[] files = dir.list();
			if (files.length==0)
				return null;
			for (int i=0; i<files.length; i++) {
				OrderedRIPConfig freqelement = new OrderedRIPConfig();
// this code translates '%2f' strings back into slashes. Not needed for the java.io.File class
					if (getPlatform()==3) {
						String s = files[i];
						int temp=0;
						int l = s.length();
						while ((temp=s.indexOf("%2f"))!=-1) {
							String head = s.substring(0,temp).concat("/");
							if ((temp+3)<=l)   // just in case...
								s = new StringBuffer().append(head).append(s.substring(temp+3,l)).toString();
							else
								s = head;
							l = s.length();	
						}
					}
				// Each file is parsed and its /DeviceUserPrefs dictionary supplies the device and
				// LPI values; a file without that dictionary throws into the NullPointerException
				// handler.
				String filename = new StringBuffer().append(devprefsDirectory).append(files[i]).toString();
				OrderedRIPConfig devicesettings = new OrderedRIPConfig(filename);
				devicesettings = (OrderedRIPConfig) devicesettings.get("/DeviceUserPrefs");
				freqelement.put("/Plugin", devicesettings.get("/Device"));
				freqelement.put("/Frequency", devicesettings.get("/LPIArray"));
				frequency.addElement(freqelement);
			}
			return frequency;
		} catch (NullPointerException e) {
			UpgradeGUI.displayWarning(
				new StringBuffer().append("Cannot find DevPrefs directory: ").append(devprefsDirectory).append("\"").toString());
			return null;
		} catch (Exception e) {
			UpgradeGUI.displayWarning(
				new StringBuffer().append("The DevPrefs files could not be read: ").append(devprefsDirectory).toString());
			e.printStackTrace();
			return null;
		}
	}

	/** Read in the device setup and the current device addresses  */
	private HQNvector readInPluginInfo(String configDir) {
		String separator = SystemProperty.getFileSeparator();
		HQNvector plugin = new HQNvector();
		// Same directory layout as readInFrequencies, with DevSetup in place of DevPrefs.
		String devsetupDirectory = new StringBuffer().append(configDir).append("Config").append(separator).append("Devices").append(separator).append("DevSetup").append(separator).toString();
		try {
			File dir = new File(devsetupDirectory);
			if (!dir.exists() || !dir.isDirectory())
				return plugin;
			String[] files = dir.list();
			if (files.length==0)
				return null;
			for (int i=0; i<files.length; i++) {
				OrderedRIPConfig pluginelement = new OrderedRIPConfig();
				String filename = new StringBuffer().append(devsetupDirectory).append(files[i]).toString();
				OrderedRIPConfig pluginsettings = new OrderedRIPConfig(filename);
				// One pluginInfo entry is added per element of the file's /DeviceManagerEntry
				// vector, so one file can describe several devices.
				HQNvector pluginconfig = (HQNvector) pluginsettings.get("/DeviceManagerEntry");
				for (int i1 =0; i1<pluginconfig.size(); i1++) {
					OrderedRIPConfig element = (OrderedRIPConfig) pluginconfig.elementAt(i1);
					String deviceName = (String) element.get("/DeviceName");
					// Elements that use /DeviceName have their three keys renamed so the lookups
					// need only one key set; elements without it are stored unchanged.
					if (deviceName != null) {
						element.put("/Device",deviceName);
						element.put("/Type", (String) element.get("/DeviceType"));
						element.put("/Address", (String) element.get("/DeviceAddress"));
						element.remove("/DeviceName");
						element.remove("/DeviceType");
						element.remove("/DeviceAddress");
					}
					// The file name is wrapped in parentheses, so a file "abc" gives "(abc)", the
					// value findPlugin returns and processTable matches against the TonesTable
					// plugin names.
					element.put("/PluginName", new StringBuffer().append("(").append(files[i]).append(")").toString());
					plugin.addElement(element);
				}
			}
			return plugin;
		} catch (NullPointerException e) {
			UpgradeGUI.displayWarning(new StringBuffer().append("Cannot find DevSetup directory: ").append(devsetupDirectory).toString());
				return null;
		}
		catch (Exception e) {
			UpgradeGUI.displayWarning(new StringBuffer().append("The DevSetup files could not be read: ").append(devsetupDirectory).toString());
			e.printStackTrace();
			return null;
		}
	}

	/** initialize cmykdev; used to speed up deducing colorantfamily */
	private static HQNvector initcmykdev() {
		HQNvector tcmykdev = new HQNvector(4);
		tcmykdev.addElement("/Cyan");
		tcmykdev.addElement("/Magenta");
		tcmykdev.addElement("/Yellow");
		tcmykdev.addElement("/Black");
		return tcmykdev;
	}

}
