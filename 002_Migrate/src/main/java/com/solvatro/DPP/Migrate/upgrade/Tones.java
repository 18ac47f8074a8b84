/*
 * Loads three static tables once per process and answers lookups against them: the TonesTable file
 * from the working directory, frequency preferences from DevPrefs under the launch path, and
 * plugin descriptions from DevSetup. A Tones instance must be constructed before the static
 * lookups are useful. Until then every table is null, so lookups return their input unchanged or
 * warn and fail. processTable picks the TonesTable entry for a plugin, using the name for the
 * current platform, and a device type within it. It resolves that entry's tones and run-length
 * settings, sometimes indirectly through the caller's OutputDeviceParameters, and writes them into
 * a TonesData. The deduce and find methods then turn a tones vector and a CMYK flag into colorant
 * family, interleaving style and separation style strings.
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

/**
 * This class looks after the TonesTable. It can be used to check if a CRD
 * associated with a device plugin can be correctly reprocessed in an upgrade.
 *
 */
public class Tones {

    /**
     * Each element is a RIPConfig whose /PluginName vector holds one plugin name per getPlatform()
     * index and whose /TonesInfo vector holds one dictionary per device type.
     */
    private static HQNvector tonesArray = null;
    /**
     * Each element holds /Plugin and /Frequency, copied from one DevPrefs file's /Device and
     * /LPIArray; null if the read failed.
     */
    public static HQNvector freqArray = null;
    /**
     * Each element is one DeviceManagerEntry dictionary from DevSetup, with /PluginName added and,
     * where present, its name, type and address keys renamed to /Device, /Type and /Address.
     */
    private static HQNvector pluginInfo = null;
    /**
     * Colorant names that make deduceColorantFamily report a tones list as CMYK.
     */
    private static final HQNvector cmykdev = initcmykdev();

    // File containing information about plugins and CRDs
    private static final String TONESTABLEFILE = "TonesTable";


    // Constructor
    public Tones(String launchPath) {
	// Each table is read only while it is still null, so later instances reuse the first tables
	// even if they pass a different launchPath, while a read that returned null is retried by the
	// next construction.
	if (tonesArray == null) {
	    tonesArray = readInTonesTable();
	}

	if (freqArray == null) {
	    freqArray = readInFrequencies(launchPath);
	}

	if (pluginInfo == null) {
	    pluginInfo = readInPluginInfo(launchPath);
	}
    }



    /**
     * Return the plugin filename suffix for a device name.
     *
     * @param deviceName
     * @return plugin name
     */
    public static String findPluginName(String deviceName) {
        return findPlugin(deviceName, "/Device");
    }

    /**
     * Return the plugin filename suffix for a device type.
     *
     * @param deviceName
     * @return plugin name
     */
    public static String findPluginNameByDeviceType(String deviceName) {
        return findPlugin(deviceName, "/Type");
    }

    /**
     * Matches deviceName against the given key of each DevSetup entry first, then against the
     * /DeviceType entries of the TonesTable, where the answer is the plugin name for the current
     * platform. When nothing matches, deviceName itself comes back, so callers cannot tell a miss
     * from a match except by comparing.
     */
    private static String findPlugin(String deviceName, String key) {
        // First search in the plugin info read from the DevSetup directory.  This takes
        // precedence over the TonesTable if there is a matching entry.
        if (pluginInfo != null) {
            for (int i = 0; i < pluginInfo.size(); i++) {
                OrderedRIPConfig pi = (OrderedRIPConfig) pluginInfo.elementAt(i);
                if (deviceName.equals((String) pi.get(key))) {
                    return (String) pi.get("/PluginName");
                }
            }
        }

        // If can't find plugin in pluginInfo array then search in TonesTable.  This
        // is an escape option and the deviceName should be a fully-qualified DeviceType.
        if (tonesArray != null) {
            for (int i = 0; i < tonesArray.size(); i++) {
                RIPConfig device = (RIPConfig) tonesArray.elementAt(i);
                // Only the first TonesTable entry containing the device type is used, even if a
                // later plugin lists it too.
                HQNvector pluginList = (HQNvector) device.get("/PluginName");
                HQNvector tonesInfo = (HQNvector) device.get("/TonesInfo");
                for (int j = 0; j < tonesInfo.size(); j++) {
                    RIPConfig deviceType = (RIPConfig) tonesInfo.elementAt(j);
                    if (((String) deviceType.get("/DeviceType")).equals(deviceName)) {
                        return (String) pluginList.elementAt(getPlatform());
                    }
                }
            }
        }
        // If can't parse the deviceName then return it.
        return deviceName;
    }

    /**
     * Return the DeviceType for a device name.
     *
     * @param deviceName
     * @return device type
     */
    public static String findDeviceType(String deviceName) {
        // Consults only the DevSetup entries, never the TonesTable; with no match the device name
        // doubles as the device type.
        if (pluginInfo != null) {
            for (int i = 0; i < pluginInfo.size(); i++) {
                OrderedRIPConfig pi = (OrderedRIPConfig) pluginInfo.elementAt(i);
                if (deviceName.equals((String) pi.get("/Device"))) {
                    return (String) pi.get("/Type");
                }
            }
        }

        // Fail - return the deviceName
        return deviceName;
    }

    /**
     * Derives both the plugin name and the device type from one device name through the DevSetup
     * data, so an unmatched name is passed on as both.
     */
    public static boolean processTable(String deviceName, OrderedRIPConfig OutputDeviceParams, boolean iscmyk, TonesData tonesFile) {
        return processTable(findPluginName(deviceName), findDeviceType(deviceName), OutputDeviceParams, iscmyk, tonesFile);
    }

    /**
     * @param pluginName
     * @param deviceType
     * @param OutputDeviceParams
     * @param iscmyk
     * @param tonesFile
     * @return false if a warning occurs
     */
    public static boolean processTable(String pluginName, String deviceType, OrderedRIPConfig OutputDeviceParams, boolean iscmyk, TonesData tonesFile) {

        // Null when the TonesTable file was missing, so the upgrade is refused here rather than
        // failing later.
        if (tonesArray == null) {
            UpgradeGUI.displayWarning("The TonesTable is not available. \nUpgrade cannot proceed.");
            return false;
        }
        // A malformed table whose entries are missing makes a cast or equals call throw
        // NullPointerException, which the catch below turns into a warning and false.
        try {
            for (int i = 0; i < tonesArray.size(); i++) {
                RIPConfig device = (RIPConfig) tonesArray.elementAt(i);
                HQNvector pluginList = (HQNvector) device.get("/PluginName");
                // The first plugin whose platform-specific name matches decides the outcome: if
                // its device type is absent the method fails without looking at later entries.
                if (pluginName.equals((String) pluginList.elementAt(getPlatform()))) {
                    HQNvector tonesInfo = (HQNvector) device.get("/TonesInfo");
                    for (int j = 0; j < tonesInfo.size(); j++) {
                        RIPConfig deviceInfo = (RIPConfig) tonesInfo.elementAt(j);
                        if (deviceType.equals((String) deviceInfo.get("/DeviceType"))) {
                            Object tones = null;
                            String lucolKey = (String) deviceInfo.get("/LUColKey");
                            // The literal string "null" in /LUColKey means /Tones holds the tones
                            // directly. Otherwise /LUColKey names an OutputDeviceParameters key
                            // whose current value selects the tones.
                            if (lucolKey.equals("null")) {
                                tones = deviceInfo.get("/Tones");
                            } else {
                                // look up key name in output device dict and use as key into tones dict
                                // first may need dictionary lookup - use OK for that
                                String lucolKeyTmp = (String) deviceInfo.get("/LUColKeyTmp");
                                OrderedRIPConfig tonesDict;
                                OrderedRIPConfig outDeviceDict = (OrderedRIPConfig) OutputDeviceParams.get("/OutputDeviceParameters");

                                // Two-level lookup. If OutputDeviceParameters maps the
                                // /LUColKeyTmp key to "x" and the /LUColKey key to "y", then entry
                                // "x" of /Tones becomes tonesDict, and entry "y" of that becomes
                                // the tones.
                                if (!lucolKeyTmp.equals("null")) {
                                    OrderedRIPConfig tonesDictTmp = (OrderedRIPConfig) deviceInfo.get("/Tones");
                                    String tmp = StringUtil.pstostring(lucolKeyTmp);
                                    if (!outDeviceDict.containsKey(Key.lookup(tmp))) {
                                        UpgradeGUI.displayWarning("\"" + tmp + "\" is not a key in the Tones dictionary\nThe TonesTable is incorrect.");
                                        return false; // cannot add CRD
                                    }
                                    String tmpTones = (String) outDeviceDict.get(tmp);
                                    tonesDict = (OrderedRIPConfig) tonesDictTmp.get(tmpTones);
                                } else {
                                    tonesDict = (OrderedRIPConfig) deviceInfo.get("/Tones");
                                }
                                String key = StringUtil.pstostring(lucolKey);
                                if (!outDeviceDict.containsKey(Key.lookup(key))) {
                                    UpgradeGUI.displayWarning("\"" + key + "\" is not a key in the OutputDeviceParameters dictionary.");
                                    return false; // cannot add CRD
                                }
                                String value = (String) outDeviceDict.get(key);
                                if (!tonesDict.containsKey(Key.lookup(value))) {
                                    UpgradeGUI.displayWarning("\"" + value + "\" cannot be found. The TonesTable is not complete for plugin \"" + pluginName + "\"");
                                    return false;
                                }
                                tones = tonesDict.get(value);

                            }
                            // May store null when the resolved tones are the string "null".
                            tonesFile.tonesVector = processTones(tones, iscmyk);

                            // Run length follows the same pattern with one level of indirection:
                            // "null" in /LUrleKey means /RunLength is the value itself; otherwise
                            // it is a dictionary keyed by the current value of the named
                            // OutputDeviceParameters key.
                            String lurleKey = (String) deviceInfo.get("/LUrleKey");
                            if (lurleKey.equals("null")) {
                                // Boolean.valueOf yields true only for "true" in any letter case;
                                // any other string, or null, gives false.
                                tonesFile.runLength = Boolean.valueOf((String) deviceInfo.get("/RunLength"));
                            } else {
                                OrderedRIPConfig runLengthDict = (OrderedRIPConfig) deviceInfo.get("/RunLength");
                                OrderedRIPConfig outDeviceDict = (OrderedRIPConfig) OutputDeviceParams.get("/OutputDeviceParameters");
                                String key = StringUtil.pstostring(lurleKey);
                                if (!outDeviceDict.containsKey(Key.lookup(key))) {
                                    UpgradeGUI.displayWarning("\"" + key + "\" is not a key in the OutputDeviceParameters dictionary.");
                                    return false; // cannot add CRD
                                }
                                String value = (String) outDeviceDict.get(key);
                                if (!runLengthDict.containsKey(Key.lookup(value))) {
                                    UpgradeGUI.displayWarning("\"" + value + "\" cannot be found. The TonesTable is not complete for plugin \"" + pluginName + "\"");
                                    return false;
                                }
                                tonesFile.runLength = Boolean.valueOf((String) runLengthDict.get(value));
                            }
                            // Reached only after both tonesVector and runLength have been written;
                            // every earlier return leaves tonesFile partly or wholly unset.
                            return true; // found key
                        }
                    }
                    // The plugin matched but none of its /TonesInfo entries has this device type.
                    UpgradeGUI.displayWarning("\"" + deviceType + "\" has not been found in plugin " + pluginName + ".\n" + "TonesTable is not correct.");

                    return false;
                }
            }
        } catch (NullPointerException e) {
            UpgradeGUI.displayWarning("The TonesTable is incorrect");
            e.printStackTrace();
            return false;
        }
        // No TonesTable entry carries this plugin name for the current platform.
        UpgradeGUI.displayWarning("There is no information in the TonesTable for plugin \"" + pluginName + "\"");
        return false; // plugin or DeviceType not found
    }

    /**
     * @param tones
     * @param iscmyk
     */
    private static HQNvector processTones(Object tones, boolean iscmyk) {
        // tones is either a string or a vector. The string "null" means no tones, and any other
        // string becomes the two-element vector (/Gray, 8).
        if (tones instanceof String) {
            // "null" means no tones, any other string is treated as 8 bit gray
            if (tones.equals("null")) {
                return (HQNvector) null;
            } else {
                HQNvector tmp = new HQNvector(2);
                tmp.addElement("/Gray");
                tmp.addElement("8");
                return tmp;
            }
        }
        HQNvector tmp = (HQNvector) tones;
        // A vector is returned as it stands unless it has exactly two elements and the first is
        // itself a vector. Then it is a CMYK and non-CMYK pair: with iscmyk false the second
        // element is returned. A vector such as (/Gray, 8) has a string first, so it comes back
        // unchanged.
        if (tmp.size() != 2 || !(tmp.elementAt(0) instanceof HQNvector)) {
            return tmp;
        }
        // pair of tone vectors: first for CMYK, second otherwise
        if (iscmyk) {
            return (HQNvector) tmp.elementAt(0);
        } else {
            return (HQNvector) tmp.elementAt(1);
        }
    }

    /**
     * Determine the CRD's ColorantFamily
     *
     * @param iscmyk
     * @param tones
     * @return colorant family
     */
    public static String deduceColorantFamily(boolean iscmyk, HQNvector tones) {
        // The CMYK flag wins. Otherwise null tones or a leading /Gray give gray. Next, the first
        // element beginning with "/" decides: one of the four process colorant names gives CMYK
        // and any other name gives RGB. For example, ("8", "/Red") gives (DeviceRGB), and a list
        // with no names gives gray. Every element is cast to String.
        if (iscmyk) {
            return "(DeviceCMYK)";
        }
        if (tones == null) {
            return "(DeviceGray)";
        }
        if (((String) tones.elementAt(0)).equals("/Gray")) {
            return "(DeviceGray)";
        }
        for (int i = 0; i < tones.size(); i++) {
            String element = (String) tones.elementAt(i);
            if (element.startsWith("/")) {
                if (cmykdev.contains(element)) {
                    return "(DeviceCMYK)";
                } else {
                    return "(DeviceRGB)";
                }
            }
        }
        return "(DeviceGray)";
    }

    /**
     * Determine the Device Colorant Family
     *
     * @param colorantfamily
     * @param interleaving
     * @return colorant family
     */
    public static String deduceDeviceColorantFamily(String colorantfamily, String interleaving) {
        // Interleaving style "1" always forces gray, whatever colorant family was passed in.
        if (interleaving.equals("1")) {
            return "(DeviceGray)";
        } else {
            return colorantfamily;
        }
    }

    /**
     * Determine the Device's ColorantFamily
     *
     * @param iscmyk
     * @param tones
     * @return colorant family
     */
    public static String deduceDeviceColorantFamily(boolean iscmyk, HQNvector tones) {
        // Separation style is "1" only for CMYK, so iscmyk true traces to interleaving "1",
        // separation "1" and (DeviceGray). For non-CMYK input the separation is "0" or "4", and
        // the tones decide through deduceColorantFamily.
        String interleaving = findInterleavingStyle(iscmyk, tones);
        String separation = findSeparationStyle(iscmyk, interleaving);
        if (separation.equals("1")) {
            return "(DeviceGray)";
        } else {
            return deduceColorantFamily(iscmyk, tones);
        }
    }

    /**
     * Remove /Device from a ColorantFamily
     *
     * @param deviceColorantFamily
     * @return Colorant family (sans "/Device")
     */
    public static String stripDevice(String deviceColorantFamily) {
        // Cuts the seven-character "(Device" prefix and restores the parenthesis, so
        // "(DeviceCMYK)" becomes "(CMYK)"; other strings are returned unchanged.
        String Device = new String("(Device");
        if (deviceColorantFamily.startsWith("(Device")) {
            String tmp = deviceColorantFamily.substring(Device.length());
            return "(" + tmp;
        } else {
            return deviceColorantFamily;
        }
    }

    /**
     * Determine interleavingStyle
     *
     * @param iscmyk
     * @param tones
     * @return interleaving style
     */
    public static String findInterleavingStyle(boolean iscmyk, HQNvector tones) {
        // Returns "1" to "4": "1" for CMYK, null tones or a leading /Gray. Then "4" when the first
        // element is not a name, "3" when the first two are both names, and "2" when only the
        // first is. A list that starts with a name other than /Gray must have at least two
        // elements.
        if (iscmyk || tones == null) {
            return "1"; //DeviceCMYK => GenericCMYK regardless of Tones
        }
        String firstTone = (String) tones.elementAt(0);
        if (firstTone.equals("/Gray")) {
            return "1";
        }
        if (!firstTone.startsWith("/")) {
            return "4";
        } // monotone
        if (((String) tones.elementAt(1)).startsWith("/")) {
            return "3";
        } else {
            return "2";
        }
    }

    /**
     * Determine separationStyle
     *
     * @param iscmyk
     * @param interleavingStyle
     * @return separation style
     */
    public static String findSeparationStyle(boolean iscmyk, String interleavingStyle) {
        // CMYK gives "1", interleaving "1" gives "0", and every other interleaving gives "4".
        if (iscmyk) {
            return "1";
        }
        if (interleavingStyle.equals("1")) {
            return "0";
        }
        return "4";
    }

    /**
     * Determine the current OS platform by returning its index into the
     * TonesTable's /PluginName arrays.
     * <pre>
     * 0 - OS 0 on architecture 0
     * 1 - OS 0 on architecture 1
     * 2 - any other platform
     * 3 - OS 1 or 2
     * </pre>
     */
    private static int getPlatform() {
        // Maps the SystemProperty OS and architecture codes onto the four column positions of the
        // /PluginName vectors; every code not listed falls to 2.
        int platform = SystemProperty.getOS();

        if (platform == 1 || platform == 2) {
            platform = 3;
        } else if (platform == 0) {
            platform = SystemProperty.getArch();
            if (platform == 0) {
                platform = 0;
            } else if (platform == 1) {
                platform = 1;
            } else {
                platform = 2;
            }
        } else {
            platform = 2;
        }

        return platform;
    }

    /**
     * Read the TonesTable into a vector.
     * <p>
     * Each element in the vector will be an RIPConfig holding the /PluginName
     * and /TonesInfo entries for that device plugin.
     *
     * @return the table, or null if it cannot be read
     */
    private HQNvector readInTonesTable() {
        // A relative name, so it is resolved against the process working directory, not the launch
        // path.
        File tonesFile = new File(TONESTABLEFILE);
        if (!tonesFile.isFile()) {
            return null;
        }

        OrderedRIPConfig tonesTable = new OrderedRIPConfig(TONESTABLEFILE);

        if (tonesTable == null) {
            UpgradeGUI.displayWarning("The TonesTable could not be read.");
            return null;
        } else {
            // Get the table out of the config file
            return (HQNvector) tonesTable.get("/TonesTable");
        }
    }

    /**
     * Read the Frequencies for previous conversion.  The Tones Table does not contain
     * all the frequency information for PostScript devices.  We should check the
     * old CRD for the last frequency used and if it is not in their then there
     * is no information for this PS device.
     *
     * @param launchPath
     * @return the frequency entries, or null if none could be read
     */
    private HQNvector readInFrequencies(String launchPath) {
        // Returns an empty vector when DevPrefs is absent or not a directory, but null when it is
        // empty, and the next construction then retries the read.
        String fileSeparator = SystemProperty.getFileSeparator();
        String plugin = null;
        HQNvector freqArray = new HQNvector();
        OrderedRIPConfig thefreqfile;
        // launchPath is concatenated directly, so it must already end with a file separator.
        String devprefs = launchPath + "Config" + fileSeparator + "Devices" + fileSeparator + "DevPrefs" + fileSeparator;

        // File.list returns null on an I/O error, and the resulting NullPointerException, like one
        // from a file lacking the expected dictionaries, is reported as a missing directory and
        // yields null. Any other exception is reported and yields null, so one bad file discards
        // every entry already read.
        try {
            File fl = new File(devprefs);
            if (!fl.exists()) {
                return freqArray;
            }
            if (!fl.isDirectory()) {
                return freqArray;
            }

            String[] files = fl.list();
            if (files.length == 0) {
                return null;
            }
            for (int i = 0; i < files.length; i++) {
                OrderedRIPConfig filedata = new OrderedRIPConfig();

                // files under DOS have '/' replaced with "%2f"
                int filediroffset;
                if (getPlatform() == 3) {
                    String tmpplugin = files[i];
                    plugin = "";
                    int tmpplugin_length = tmpplugin.length();
                    while ( (filediroffset = tmpplugin.indexOf("%2f")) != -1) {
                        plugin = tmpplugin.substring(0, filediroffset).concat("/");
                        if (filediroffset + 3 <= tmpplugin_length) {
                            tmpplugin = plugin + tmpplugin.substring(filediroffset + 3, tmpplugin_length);
                        } else {
                            tmpplugin = plugin;
                        }
                        plugin = tmpplugin;
                        tmpplugin_length = plugin.length();
                    }
                }
                // Each DevPrefs file is parsed and its /DeviceUserPrefs dictionary supplies the
                // device and its LPI array.
                thefreqfile = new OrderedRIPConfig(devprefs + files[i]);
                thefreqfile = (OrderedRIPConfig) thefreqfile.get("/DeviceUserPrefs");
                filedata.put("/Plugin", thefreqfile.get("/Device"));
                filedata.put("/Frequency", thefreqfile.get("/LPIArray"));
                freqArray.addElement(filedata);
            }
            return freqArray;
        } catch (NullPointerException e) {
            UpgradeGUI.displayWarning("Cannot find DevPrefs directory: " + devprefs + "\"");

            return null;
        } catch (Exception e) {
            UpgradeGUI.displayWarning("Cannot read DevPrefs files in: " + devprefs);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Read the plugin information from the DevSetup directory.  Plugins can be bought
     * in any order so we have to check each one to find out details of the plugin
     * including type and device name.
     *
     * @param launchPath
     * @return the device entries, or null if none could be read
     */
    private HQNvector readInPluginInfo(String launchPath) {
        String fileSeparator = SystemProperty.getFileSeparator();
        HQNvector pluginArray = new HQNvector();
        // Same rules as readInFrequencies: absent or non-directory gives an empty vector, an empty
        // directory or any exception gives null.
        String devsetup = launchPath + "Config" + fileSeparator + "Devices" + fileSeparator + "DevSetup" + fileSeparator;

        try {
            File fl = new File(devsetup);
            if (!fl.exists()) {
                return pluginArray;
            }
            if (!fl.isDirectory()) {
                return pluginArray;
            }

            String[] files = fl.list();
            if (files.length == 0) {
                return null;
            }
            // One DevSetup file can describe several devices, so each /DeviceManagerEntry
            // dictionary becomes its own element, tagged with the file name.
            for (int i = 0; i < files.length; i++) {
                OrderedRIPConfig thedevfile = new OrderedRIPConfig();
                thedevfile = new OrderedRIPConfig(devsetup + files[i]);

                HQNvector deviceArray = (HQNvector) thedevfile.get("/DeviceManagerEntry");

                for (int j = 0; j < deviceArray.size(); j++) {
                    OrderedRIPConfig deviceSetup = (OrderedRIPConfig) deviceArray.elementAt(j);
                    String deviceName = (String) deviceSetup.get("/DeviceName");
                    // Renaming to /Device and /Type lets findPlugin and findDeviceType search on
                    // those keys. Entries without /DeviceName keep their original keys and cannot
                    // match a device name unless they already carry /Device.
                    if (deviceName != null) {
                        // No DeviceName exists for PostScript devices
                        deviceSetup.put("/Device", deviceName);
                        deviceSetup.put("/Type", (String) deviceSetup.get("/DeviceType"));
                        deviceSetup.put("/Address", (String) deviceSetup.get("/DeviceAddress"));

                        deviceSetup.remove("/DeviceName");
                        deviceSetup.remove("/DeviceType");
                        deviceSetup.remove("/DeviceAddress");
                    }
                    // The file name is wrapped in parentheses, so findPlugin returns it in that
                    // form.
                    deviceSetup.put("/PluginName", "(" + files[i] + ")");
                    pluginArray.addElement(deviceSetup);
                }
            }
            return pluginArray;
        } catch (NullPointerException e) {
            UpgradeGUI.displayWarning("Cannot find DevSetup directory: " + devsetup);

            return null;
        } catch (Exception e) {
            UpgradeGUI.displayWarning("Cannot read DevSetup files in: " + devsetup);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Static utility method to initialise cmykdev vector
     */
    private static HQNvector initcmykdev() {
        // The four process colorant names checked by deduceColorantFamily.
        HQNvector tmp = new HQNvector(4);
        tmp.addElement("/Cyan");
        tmp.addElement("/Magenta");
        tmp.addElement("/Yellow");
        tmp.addElement("/Black");
        return tmp;
    }
}
