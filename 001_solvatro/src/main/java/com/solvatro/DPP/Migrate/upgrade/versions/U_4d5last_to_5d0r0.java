/*
 * Converts configuration data from the old layout to the new one: page setups, their separation
 * (CSS) entries, calibration groups, device lists, profiles and per-plugin device parameters.
 * dopsu drives page-setup conversion. It reads the old /PageSetup, gets tonesVector and runLength
 * through Tones.processTable, adjusts Approval devices, then calls doseparations, which builds the
 * CSS entry through createColorantList and the deduce helpers. Those helpers read instance fields,
 * so separations, tonesVector, runLength and kodakISXPDevice must be set before doseparations
 * runs. Inside doseparations, valuesPerComponent, interleavingStyle and separationStyle are
 * assigned before the helpers that read them. The other public methods each rewrite one kind of
 * record in place, and static order vectors give the key order attached to each rewritten
 * dictionary.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.parser.RIPConfig;
import com.solvatro.DPP.Migrate.parser.RIPConfigHasSameNameKey;
import com.solvatro.DPP.Migrate.upgrade.CSSResult;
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

public class U_4d5last_to_5d0r0 {

    /**
     * Process colour names plus the default spot entry; createColorantList gives a separation
     * ColorantFlags 1 when its name is in this list and 770 otherwise.
     */
    private static final HQNvector cmykdict = initcmykdict();
    private static final HQNvector rgbdev = initrgbdev();

    /**
     * Tone list from Tones.processTable. Entries starting with "/" name colorants, and the first
     * entry without "/" is a bit count that deduceValuesPerComponent turns into values per
     * component. Null means no tone data, which gives the single gray colorant and 2 values per
     * component.
     */
    HQNvector tonesVector;
    /**
     * Run-length flag; it must be non-null before doseparations, which calls toString and
     * booleanValue on it through its helpers.
     */
    Boolean runLength;
    /**
     * Set from the old /Separations value by dopsu and forced false for Approval devices; it
     * chooses separated versus composite handling in doseparations and createColorantList.
     */
    boolean separations;

    /**
     * Style codes set in doseparations from Tones and later looked up in interleaveStyledict and
     * sepStyledict by deduceRasterFormatName, so they must be assigned before that call.
     */
    String interleavingStyle;
    String separationStyle;
    /**
     * Derived by deduceValuesPerComponent in doseparations; deduceScreenPart and
     * deduceScreenedFlag compare it with 2 and 256.
     */
    Integer valuesPerComponent;

    /**
     * Key orders handed to setOrder for the page setup, colorant entries, options, option extras,
     * UCR/trap dictionary, CSS entry and calibration groups respectively.
     */
    private static final HQNvector psuOrder = createpsuOrder();
    private static final HQNvector colListOrder = createcolListOrder();
    private static final HQNvector optionsOrder = createOptionsOrder();
    private static final HQNvector optXtrasOrder = createOptXtrasOrder();
    private static final HQNvector trapOrder = createTrapOrder();
    private static final HQNvector cssOrder = createcssOrder();
    private static final HQNvector calibOrder = createcalibrationOrder();

    /**
     * Lookup tables from interleaving and separation style codes to the words used in
     * RasterFormatName; an interleaving word of "( )" marks a non-interleaved format.
     */
    private static final RIPConfig interleaveStyledict = createInterStyle();
    private static final RIPConfig sepStyledict = createSepStyle();

    /**
     * True only for an Approval XP device whose details file gives DeviceType 1;
     * createColorantList then appends Special2 to Special6 colorants as well as Special1.
     */
    boolean kodakISXPDevice;

    /**
     * Leaves every instance field at its default; dopsu fills the ones doseparations needs.
     */
    public U_4d5last_to_5d0r0()
    {
    }

    public U_4d5last_to_5d0r0(String psDeviceName)
    {
        // A Tones object is built for the device name but not kept, and no field of this object is
        // set.
        new Tones(psDeviceName);
    }

    /**
     * Supplies the tone data directly, so doseparations can run without dopsu having called
     * Tones.processTable.
     */
    public U_4d5last_to_5d0r0(HQNvector tonesVector, Boolean runLength, boolean isSeparations)
    {
        this.tonesVector    = tonesVector;
        this.runLength      = runLength;
        this.separations    = isSeparations;
    }

    /**
     * Deletes the DevCalibration/Curves folder under configRoot if it exists; that is the folder
     * dopsu fills with copies of the default press curves. configRoot must end with a separator
     * because "Config" is appended directly. Always returns true.
     */
    public boolean postamble(String configRoot)
    {
        String filesep = SystemProperty.getFileSeparator();
        String curvesDir = configRoot +
                "Config" + filesep +
                "Devices" + filesep +
                "DevCalibration" + filesep +
                "Curves";

        if (new File(curvesDir).exists())
        {
            Upgrade.removeFiles(curvesDir);
        }
        return true;
    }

    /**
     * Converts one old page setup in place and builds its CSS entry. It returns CSSResult(0)
     * whenever the setup is skipped: missing data, a failed tone-table lookup, or a missing
     * Approval plugin or device details file. After a full conversion it returns CSSResult(2, css,
     * cssDeviceName). Later steps read fields set earlier, so the order is fixed: device checks
     * and tone data, kodakISXPDevice, CSS naming, doseparations, then press calibration and
     * plugin-specific keys.
     */
    public CSSResult dopsu(OrderedRIPConfig pageSetupEntry, String configRoot, String sourceDir, String psName)
    {
        CSSResult result = new CSSResult(0);

        if (pageSetupEntry == null) // Shouldn't happen
            return result;

        OrderedRIPConfig pageSetup =
                (OrderedRIPConfig)pageSetupEntry.get("/PageSetup");
        if (pageSetup == null)
            return result;

        // pluginPath is the old /PageBufferType string; Tones derives from it both the plugin file
        // name and a device type string such as (Approval XP).
        String pluginPath = (String)pageSetup.get("/PageBufferType");
        String plugin = Tones.findPluginName(pluginPath);
        String psDeviceName = Tones.findDeviceType(pluginPath);

        // new Boolean(String) is true only for the text "true", ignoring case, so any other or
        // missing value counts as a composite job.
        separations = new Boolean((String)pageSetup.get("/Separations")).booleanValue();

        if (psDeviceName.equals("(Kodak Approval DCI)") || psDeviceName.equals("(Approval XP)"))
        {

/*
 /Separations  /RecombineSeparations
   no            no                      RecombineSeparations becomes true
   no            yes                     RecombineSeparations becomes false
   yes           yes                     RecombineSeparations becomes true
   yes           no                      RecombineSeparations becomes false
 Separations is then turned off.
 */
            if ((( ! separations) && (! new Boolean((String)pageSetup.get("/RecombineSeparations")).booleanValue())) ||
                ( separations  && new Boolean((String) pageSetup.get("/RecombineSeparations")).booleanValue()))
            {
                pageSetup.put("/RecombineSeparations", "true");
            }
            else
            {
                pageSetup.put("/RecombineSeparations", "false");
            }
            // Because separations is cleared here, Tones.processTable and doseparations below both
            // treat the Approval job as composite.
            separations = false;
            pageSetup.put("/Separations", "false");
        }

/*
 *  Fill in tonesVector and runLength
 */
        TonesData td = new TonesData();
        // processTable fills td with the tone vector and run-length flag for this plugin and
        // device; a false return drops the setup with result 0 before the CSS device is
        // registered.
        if (! Tones.processTable(plugin,psDeviceName,pageSetup, separations, td))
        {
            return result;
        }
        tonesVector = td.tonesVector;
        runLength = td.runLength;

/*
 * Details file of the approval device, i.e. xp or original approval device.
 */
        String filesep = SystemProperty.getFileSeparator();
        // Path of the Approval device details file in the source tree, named after the unquoted
        // plugin path; the XP target needs it to exist.
        String details = sourceDir + "Devices" + filesep + "Approval" + filesep + "misc" + filesep
                                                + "Details" + filesep + StringUtil.pstostring(pluginPath);
        if (psDeviceName.equals("(Kodak Approval DCI)"))
        {
            kodakISXPDevice = false;
            // A null Upgrade.targetApprovalPSPlugin means no target Approval plugin is available,
            // so the setup is dropped with a warning.
            if (Upgrade.targetApprovalPSPlugin == null)
            {
                UpgradeGUI.displayWarning("Page Setup " + psName + "dropped for " +
                        "missing Kodak Approval plugin.\n");
                return result;
            }

            // For the XP target, the old DCI device moves onto the kdkofe plugin and keeps its
            // .i32 or .axp platform suffix. Other targets keep the approval plugin and switch to
            // the fixed DCI path.
            if (Upgrade.targetApprovalPSPlugin.equals("KodakApprovalXP"))
            {
                if (!(new File(details)).exists())
                {
                    UpgradeGUI.displayWarning("Page Setup " + psName +
                            " dropped for unknown device " + pluginPath +
                            ".\nPlease run Approval Configuration Utility to create the device.\n\n");
                    return result;
                }

                if ((plugin.endsWith(".i32)")))
                    plugin = "(kdkofe.i32)";
                else if ((plugin.endsWith(".axp)"))) 
                    plugin = "(kdkofe.axp)";

            }
            else
            {
                if ((plugin.endsWith(".i32)")))
                    plugin = "(approval.i32)";
                else if ((plugin.endsWith(".axp)")))
                    plugin = "(approval.axp)";

                // Replacing pluginPath makes the CSS device name, /HCMSDevice and /PageBufferType
                // below all use the generic DCI name.
                pluginPath = "(Kodak Approval DCI)";
            }
        }
        else if (psDeviceName.equals("(Approval XP)"))
        {
            // Approval XP devices need both a target XP plugin and their device details file, and
            // always move to kdkofe.
            kodakISXPDevice = false;
            if (Upgrade.targetApprovalXPPlugin == null)
            {
                UpgradeGUI.displayWarning("Page Setup " + psName + "dropped for " +
                        "missing Kodak Approval plugin.\n");
                return result;
            }

            if (! (new File(details)).exists())
            {
                UpgradeGUI.displayWarning("Page Setup " + psName +
                        " dropped for unknown device " + pluginPath +
                        ".\nPlease run Approval Configuration Utility to create the device.\n\n");
                return result;
            }

            if ((plugin.endsWith(".i32)")))
                plugin = "(kdkofe.i32)";
            else if ((plugin.endsWith(".axp)"))) 
                plugin = "(kdkofe.axp)";

            OrderedRIPConfig devDetails = new OrderedRIPConfig(details);
            
            // DeviceType in the details file is parsed as an integer. A value of 1 sets
            // kodakISXPDevice, which must happen before doseparations builds the colorant list at
            // the CSS step.
            kodakISXPDevice = new Integer((String) devDetails.get("/Details/DeviceType")).intValue() == 1;
        }
        /*
         * Set up of CSS takes place first so CSSID can be inserted later once it has been determined.
         */
        // First need to find suitable CSS default name.
        String cssDeviceName = StringUtil.pstostring(pluginPath);
        // A device not yet in the CSS devices table gets a .mig extension on its CSS device name.
        if (Upgrade.cssDevicesTable.get(cssDeviceName) == null)
        {
            // Both branches register the device through Upgrade.newCSSDevice. doCSSManager strips
            // the 4-character .mig suffix again when it writes the device list.
            cssDeviceName = cssDeviceName + ".mig";
            Upgrade.newCSSDevice(cssDeviceName, Upgrade.cssDevicesTable);
        }
        else
        {
            Upgrade.newCSSDevice(cssDeviceName, Upgrade.cssDevicesTable);
        }

        // doseparations receives the setup name wrapped in parentheses so it can be looked up in
        // Upgrade.oldMapping as a string value.
        OrderedRIPConfig css = doseparations(pageSetupEntry, "("+psName+")");
        String af = (String) css.get("/DeviceColorantFamily");

        // The returned cssID is stored in the page setup as /CSSID further down.
        String cssID = Upgrade.addCSSDevice(css, Upgrade.cssDevicesTable, cssDeviceName);

        // These press-calibration values are read before either branch, and each must be present
        // for the branch that compares it.
        String intendedGroup = (String)pageSetup.get("/PressCalibration/IntendedPressGroup");
        String intendedPress = (String)pageSetup.get("/PressCalibration/IntendedPress");
        String enablePressCalibration = (String)pageSetup.get("/EnablePressCalibration");

        // For CMYK and RGB device families the old press calibration becomes tone curves. The
        // intended press becomes /ToneCurves unless its group is the standard-curves group.
        // Intended dot gain is cleared, and the actual press is kept as actual dot gain unless it
        // is Linear.
        if (af.equals("(DeviceCMYK)") || af.equals("(DeviceRGB)"))
        {
            if (! intendedGroup.equals("(\\(Standard Curves\\))"))
            {
                pageSetup.put("/ToneCurves", intendedPress);
            }
            else
            {
                pageSetup.put("/ToneCurves", "(\\(None\\))");
            }

            pageSetup.put("/IntendedDotGain", "(\\(None\\))");
            pageSetup.put("/IntendedDotGainGroup", "(\\(None\\))");

            String ap = (String)pageSetup.get("/PressCalibration/ActualPress");
            if (ap.equals("(Linear)"))
            {
                pageSetup.put("/ActualDotGainGroup", "(\\(None\\))");
                pageSetup.put("/ActualDotGain", "(\\(None\\))");
            }
            else
            {
                pageSetup.put("/ActualDotGainGroup", (String)pageSetup.get("/PressCalibration/ActualPressGroup"));
                pageSetup.put("/ActualDotGain", ap);
            }

            /*
            * Use a copy of default curves
            */
            String pressDir = configRoot + "Config" + filesep + "Devices" + filesep + "DevCalibration"
                                + filesep;
            // When a Default press folder exists, its files are copied into
            // DevCalibration/Curves/Default, with Curves created first; postamble removes that
            // Curves folder.
            pressDir = pressDir + "Press" + filesep + "Default";
            if ((new File(pressDir)).exists())
            {
                (new File(configRoot   + "Config" + filesep + "Devices" + filesep + "DevCalibration"
                                        + filesep + "Curves")).mkdirs();
                String curvesDir = configRoot   + "Config" + filesep + "Devices" + filesep
                                        + "DevCalibration" + filesep + "Curves" + filesep + "Default";
                Upgrade.copyFiles(pressDir, curvesDir, false); 
            }
            // CMYK and RGB families use the plugin path itself as the colour-managed device.
            pageSetup.put("/HCMSDevice", pluginPath);
        }
        else
        {
            // For gray and other families, calibration is dropped entirely when press calibration
            // is disabled or when a composite job has a gray device family. /HCMSDevice is then
            // the plugin path only for a composite gray job. It is (Press) otherwise, for example
            // for a separated job with press calibration disabled.
            if (enablePressCalibration.equals("false") || (( ! separations) && af.equals("(DeviceGray)")) )
            {
                 pageSetup.put("/ToneCurves",               "(\\(None\\))");
                 pageSetup.put("/IntendedDotGainGroup",     "(\\(None\\))");
                 pageSetup.put("/IntendedDotGain",          "(\\(None\\))");
                 pageSetup.put("/ActualDotGainGroup",       "(\\(None\\))");
                 pageSetup.put("/ActualDotGain",            "(\\(None\\))");
                 pageSetup.put("/HCMSSetup",                "(\\(None\\))");

                 if ((separations) ||  ( ! af.equals("(DeviceGray)")) )
                 {
                     pageSetup.put("/HCMSDevice",           "(Press)");
                 }
                 else
                 {
                     pageSetup.put("/HCMSDevice",           pluginPath);
                 }

            }
            else // Press calibration enabled, and separations or a non-gray device
            {
                // Press calibration stays on: the intended and actual presses map to dot-gain
                // group and name, and each is cleared when that press is Linear.
                pageSetup.put("/ToneCurves",                    "(\\(None\\))");

                String intend = (String)pageSetup.get("/PressCalibration/IntendedPress");
                if (intend.equals("(Linear)"))
                {
                    pageSetup.put("/IntendedDotGainGroup",      "(\\(None\\))");
                    pageSetup.put("/IntendedDotGain",           "(\\(None\\))");
                }
                else
                {
                    pageSetup.put("/IntendedDotGainGroup",      (String)pageSetup.get("/PressCalibration/IntendedPressGroup"));
                    pageSetup.put("/IntendedDotGain",           intend);
                }

                String ac = (String)pageSetup.get("/PressCalibration/ActualPress");
                if (ac.equals("(Linear)"))
                {
                    pageSetup.put("/ActualDotGainGroup",        "(\\(None\\))");
                    pageSetup.put("/ActualDotGain",             "(\\(None\\))");
                }
                else
                {
                    pageSetup.put("/ActualDotGainGroup",        (String)pageSetup.get("/PressCalibration/ActualPressGroup"));
                    pageSetup.put("/ActualDotGain",             ac);
                }
                 pageSetup.put("/HCMSDevice",  "(Press)");
            }
        }
/*
 * The following processing is dependant on the plugin type with which we started.
 */
        pageSetup.put("/Plugin", plugin);

        // Preview, no-output and test plugins get an empty /OutputDevicePostscript dictionary; the
        // names compared here are the plugin names after any Approval remapping above.
        if (plugin.equals("(Preview)"))
        {
            pageSetup.put("/OutputDevicePostscript", new OrderedRIPConfig());
        }

        if (plugin.equals("(none.i32)") ||
            plugin.equals("(none.axp)") ||
            plugin.equals("(testnone)") ||
            plugin.equals("(Testnone)"))
        {
            pageSetup.put("/OutputDevicePostscript", new OrderedRIPConfig());
        }

        if (   plugin.equals("(testdev.i32)")
               || plugin.equals("(testdev.axp)")
               || plugin.equals("(testdev)")
               || plugin.equals("(Testdev)"))
        {
            pageSetup.put("/OutputDevicePostscript", new OrderedRIPConfig());
        }

        // Approval and kdkofe plugins get a one-entry /OutputDevicePostscript holding a PostScript
        // fragment under /NULL. For the approval plugin, /PageBufferType also takes the possibly
        // rewritten pluginPath.
        if (plugin.startsWith("(approval") || plugin.startsWith("(kdkofe"))
        {
            OrderedRIPConfig a = new OrderedRIPConfig();
            a.put("/NULL", "(\\(%fs%Setup\\) run)");
            pageSetup.put("/OutputDevicePostscript", a);
            if (plugin.startsWith("(approval"))
            {
                pageSetup.put("/PageBufferType", pluginPath);
            }
        }

        pageSetup.put("/FrequencyIndex", "0");
        // Through Separations, possible new CSSID
        pageSetup.put("/CSSID", cssID);
        // Mark so device driver may override the resolution
        pageSetup.put("/OverrideResolution", "true");
        // A setup without /Options or /UCRTrap returns result 0, even though most page-setup keys
        // have already been rewritten and the CSS device registered.
        OrderedRIPConfig options = (OrderedRIPConfig)pageSetup.get("/Options");

        if (options == null)
        {
            return result;
        }
        options.put("/LanguageLevel", deduceLanguageLevel((String)options.get("/LanguageLevel")) );
        options.put("/VignetteReplacement", "false");
        options.put("/PreserveMono", "false");

        OrderedRIPConfig extras = new OrderedRIPConfig();

        if (extras == null)
        {
            return result;
        }

        // A new Extras dictionary gets five fixed true flags plus the old /PhotoshopRGBCalibrated
        // value. It is nested under /Options before the options order is applied, which places
        // /Extras last.
        extras.put("/PhotoshopDuotones",           "true");
        extras.put("/IllustratorColGrads",         "true");
        extras.put("/QuarkColGrads",               "true");
        extras.put("/FreehandColGrads",            "true");
        extras.put("/IllustratorMissingFonts",     "true");
        extras.put("/PhotoshopRGBCalibrated",      (String)options.get("/PhotoshopRGBCalibrated"));

        extras.setOrder(optXtrasOrder);
        options.put("/Extras", extras);
        options.setOrder(optionsOrder);

        OrderedRIPConfig ucr = (OrderedRIPConfig)pageSetup.get("/UCRTrap");

        if (ucr == null)
        {
            return result;
        }

        // UCR/trap gets fixed overprint flags and screen angles of 15, 75, 0 and 45 degrees for
        // cyan, magenta, yellow and black.
        ucr.put("/OverprintBlackOnly", "true");
        ucr.put("/OverprintWhite",     "false");
        ucr.put("/AngleCyan",          "15.0");
        ucr.put("/AngleMagenta",       "75.0");
        ucr.put("/AngleYellow",        "0.0");
        ucr.put("/AngleBlack",         "45.0");
        ucr.setOrder(trapOrder);
        // The page setup order is set only on full success, after /CSSID, /HCMSDevice and the
        // other new keys exist.
        pageSetup.setOrder(psuOrder);
        return new CSSResult(2, css, cssDeviceName);
    }
    /*
     * Creates entry for CSS file
    */

    public OrderedRIPConfig doseparations(OrderedRIPConfig pageSetupEntry, String n)
    {
        // The colorant list is built first because createColorantList reads separations and
        // tonesVector and may rename separation entries. valuesPerComponent, interleavingStyle and
        // separationStyle are then assigned in that order, because the later Screened,
        // RasterFormatName and DeviceColorantFamily values read them. runLength must be non-null
        // here.
        OrderedRIPConfig pageSetup = (OrderedRIPConfig)pageSetupEntry.get("/PageSetup");
        OrderedRIPConfig result = new OrderedRIPConfig();
        HQNvector colList = createColorantList(pageSetup);
        result.put("/InternalID",              "0");
        result.put("/RasterFormat",            "-1");
        // Example: a tone vector whose count entry is "8" gives 1 << 8 = 256 values per component.
        valuesPerComponent = new Integer(deduceValuesPerComponent());
        result.put("/ValuesPerComponent", valuesPerComponent.toString());
        interleavingStyle = Tones.findInterleavingStyle(separations,tonesVector);
        result.put("/InterleavingStyle", interleavingStyle);
        result.put("/RunLength",         runLength.toString());
        separationStyle = Tones.findSeparationStyle(separations,interleavingStyle);
        result.put("/SeparationStyle", separationStyle);
        // Separated jobs allow Integer.MAX_VALUE extra colorants, composite jobs 0.
        result.put("/MaxExtraColorants", findMaxExtraColorants());
        result.put("/MinExtraColorants", "0");
        result.put("/SeparationOrdering",      "14");
/*
 * Screened: True if  run lengths or 1bpc otherwise false
 */
        result.put("/Screened",                deduceScreenedFlag());
        result.put("/Style",                   "-1");
/*
 * UserName comes from the old mapping of the page setup name
 */
        result.put("/UserName",                  Upgrade.oldMapping.getPSName(StringUtil.escapeInnerParentheses(n)));
        String colorantFamily = Tones.deduceColorantFamily(separations,tonesVector);
        result.put("/ColorantFamily",          colorantFamily);
        // The /RequiresScreens text is passed on as the screened flag used by deduceScreenPart.
        result.put("/RasterFormatName",        deduceRasterFormatName((String)pageSetup.get("/RequiresScreens")));
        result.put("/DeviceColorantFamily",    Tones.deduceDeviceColorantFamily(colorantFamily,separationStyle));
        // The spot count is the colorant list size minus a per-family base count.
        result.put("/SpotColors",              findSpotColors(colList.size(),colorantFamily));
        result.put("/OverrideSeparations",     "true");
        result.put("/UsingLevel1SpotColors",   (String)pageSetup.get("/SeparationDetail/UsingLevel1SpotColors"));
        String recombine =                     (String)pageSetup.get("/RecombineSeparations");
        result.put("/RecombineSeparations",    recombine);
        result.put("/RejectPreseparatedJobs",  "false");

        // With recombination on, the screen-angle override is forced true; otherwise the old
        // screening flag is copied.
        if (recombine.equals("true"))
            result.put("/OverrideScreenAngles", "true");
        else
            result.put("/OverrideScreenAngles", (String) pageSetup.get("/Screening/OverrideScreenAngles"));

        result.put("/DefaultDotShape",         (String)pageSetup.get("/Screening/DefaultScreenName"));
        result.put("/OverrideDotShape",        (String)pageSetup.get("/Screening/OverrideSpotFunction"));

        // Check for frequency
        HQNvector slash = getPluginFrequency((String)pageSetup.get("/PageBufferType"));
        if (slash == null)
            slash = new HQNvector();

        // Entries are copied into a new vector, so the setElementAt calls below change only this
        // copy and not the vector held in Tones.freqArray.
        HQNvector freq = new HQNvector(slash.size());
        for (int i = 0; i< slash.size(); i++)
        {
            freq.addElement(slash.elementAt(i));
        }
        
/*
 * If the first frequency entry is non-zero, each zero entry takes the
 * value of the last non-zero entry before it.
 */
        if (freq.size() > 0 && (new Float((String)freq.elementAt(0))).floatValue() != 0.0f)
        {
            // Example: 120, 0, 0, 150, 0 becomes 120, 120, 120, 150, 150. The first value is
            // non-zero, so modif is always set before a zero is met. When the first value is zero,
            // the list is left as it is.
            String modif = "";
            for (int i =0; i< freq.size(); i++)
            {
                if (((new Float((String)freq.elementAt(i))).floatValue()) == 0.0f)
                {
                    freq.setElementAt(modif, i);
                }
                else
                {
                    modif = (String)freq.elementAt(i);
                }
            }
        }

        String psDeviceName = Tones.findDeviceType((String)pageSetup.get("/PageBufferType"));
        if ((psDeviceName.equals("(Kodak Approval DCI)") || psDeviceName.equals("(Approval XP)")) && freq.size() > 0)
        {
            // Approval devices replace the first frequency with the page setup's
            // /Screening/DefaultFrequency.
            freq.setElementAt((String)pageSetup.get("/Screening/DefaultFrequency"), 0);
        }

        result.put("/Frequency",               freq);
        result.put("/OverrideFrequency",       (String)pageSetup.get("/Screening/OverrideFrequency"));
        result.put("/ResolutionUnits",         (String)pageSetup.get("/ResolutionUnits"));
        result.put("/ScreenFrequencyUnits",    (String)pageSetup.get("/Screening/ScreenFrequencyUnits"));
        result.put("/ScreenExtraGrays",        (String)pageSetup.get("/Screening/ScreenExtraGrays"));
        result.put("/LimitGrayLevel",          (String)pageSetup.get("/Screening/LimitGrayLevel"));
        result.put("/AccurateScreens",         (String)pageSetup.get("/Screening/AccurateScreens"));
        result.put("/ScreenRotate",            (String)pageSetup.get("/Screening/ScreenRotate"));
        result.put("/ColorantList",            colList);
        result.put("/HPSOptions",              (OrderedRIPConfig)pageSetup.get("/Screening/HPSOptions"));
        result.setOrder(cssOrder);
        return result;
    }

    /*
     * Massage the calibration data
     */

    public boolean docalibration(OrderedRIPConfig calib, boolean isLurel)
    {

/*
        For Lurel the measured and calibration data are transposed (each value pair swapped),
        either as a single array or as an array of arrays, and a linear '/Profile' entry is added.
*/
        HQNvector calibrations = (HQNvector)calib.get("/CalibrationGroup");
        // Each ChannelType array has 16 entries with "1" for each channel in use: four for CMYK,
        // three for RGB and one for gray.
        String[] cmyk = {"1","1","1","1","0","0","0","0","0","0","0","0","0","0","0","0"};
        String[] rgb  = {"1","1","1","0","0","0","0","0","0","0","0","0","0","0","0","0"};
        String[] gray = {"1","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"};
        // Each calibration group is rewritten in place. The method returns false as soon as a
        // group lacks /ChannelColors, /WhitePoint or /MeasurementParams; groups before it stay
        // converted and later ones are untouched. It returns true when every group passes.
        for (int i = 0; i < calibrations.size(); i++)
        {
            OrderedRIPConfig c = (OrderedRIPConfig)calibrations.elementAt(i);
            if (isLurel)
            {
                HQNvector measured = (HQNvector)c.get("/MeasuredData");
                // The first element decides the layout: a flat vector of strings is transposed
                // once, while a vector of vectors has each inner vector transposed.
                if ( ! (measured.elementAt(0) instanceof HQNvector))
                {
                    c.put("/MeasuredData", trasposexy((HQNvector)c.get("/MeasuredData")));
                    c.put("/CalibrationData", trasposexy((HQNvector)c.get("/CalibrationData")));
                }
                else
                {
                    for (int j = 0; j < measured.size(); j++)
                    {
                        measured.setElementAt(trasposexy((HQNvector)measured.elementAt(j)), j);
                    }
                    c.put("/MeasuredData", measured);

                    HQNvector tgt = (HQNvector)c.get("/CalibrationData");
                    for (int j = 0; j < tgt.size(); j++)
                    {
                        tgt.setElementAt(trasposexy((HQNvector)tgt.elementAt(j)), j);
                    }
                    c.put("/CalibrationData", tgt);
                }
                c.put("/Profile", "(Linear)");
            }
            String cs = (String)c.get("/ColorSpace");
/*
    '/ColorSpace' (Gray), (RGB) or (CMYK) becomes the matching device colour space,
    with its ChannelType array and NegativeMedia; Gray and RGB also get
    ViewingChannelName and ChannelColors.
    For Gray, NegativeMedia is false only if the first channel colour is (Positive).
*/
            HQNvector cc = (HQNvector)c.get("/ChannelColors");
            if (cc == null)
                return false;
            if (cs.equals("(Gray)"))
            {
                if (((String)cc.elementAt(0)).equals("(Positive)"))
                    c.put("/NegativeMedia", "false");
                else
                    c.put("/NegativeMedia", "true");
                c.put("/ColorSpace", "(DeviceGray)");
                c.put("/ChannelType", new HQNvector(gray));
                c.put("/ViewingChannelName", "(Gray)");
                // The same ChannelColors vector is cleared and refilled, so the gray case reads
                // its first entry for NegativeMedia before clearing it.
                cc.removeAllElements();
                cc.addElement("(Gray)");
                c.put("/ChannelColors", cc);
            }
            else if (cs.equals("(RGB)"))
            {
                c.put("/ColorSpace", "(DeviceRGB)");
                c.put("/ChannelType", new HQNvector(rgb));
                c.put("/NegativeMedia", "false");
                c.put("/ViewingChannelName", "(Red)");
                cc.removeAllElements();
                cc.addElement("(Red)");
                cc.addElement("(Green)");
                cc.addElement("(Blue)");
                c.put("/ChannelColors", cc);
            }
            else if (cs.equals("(CMYK)"))
            {
                // CMYK keeps its old ChannelColors and gets no ViewingChannelName; any other
                // colour space keeps its /ColorSpace unchanged but is still padded below.
                c.put("/ColorSpace", "(DeviceCMYK)");
                c.put("/ChannelType", new HQNvector(cmyk));
                c.put("/NegativeMedia", "false");
            }
            HQNvector u = (HQNvector)c.get("/WhitePoint");
            if (u == null)
                return false;
            // Example: a three-value white point becomes those three values followed by thirteen
            // "0.0" entries.
            String[] n = {"0.0","0.0","0.0","0.0","0.0","0.0","0.0","0.0","0.0","0.0","0.0","0.0","0.0","0.0","0.0","0.0"};
            HQNvector newarray = new HQNvector(n);
            for (int j=0;j < u.size();j++)
            {
                newarray.setElementAt(u.elementAt(j), j);
            }
            c.put("/WhitePoint", newarray);
/*
 * /MeasurementParams, like /WhitePoint, is padded with "0.0" to 16 entries
 */
            HQNvector p = (HQNvector)c.get("/MeasurementParams");
            if (p == null)
                return false;
            HQNvector pp = new HQNvector(n);
            for (int j=0;j < p.size();j++)
            {
                pp.setElementAt(p.elementAt(j), j);
            }
            c.put("/MeasurementParams", pp);
            // The calibration key order is attached and the group is stored back in its slot.
            c.setOrder(calibOrder);
            calibrations.setElementAt(c, i);
        }
        return true;
    }

//
// P R I V A T E   M E T H O D S   A N D   D A T A   S T R U C T U R E S
//
    private String deduceLanguageLevel(String oldVal)
    {
/*
 *  LanguageLevel 2 becomes 3, any other value is kept
 */
        if (oldVal.equals("2"))
            return "3";
        else
            return oldVal;
    }

    /**
     * Linear search of Tones.freqArray for the entry whose /Plugin equals configName, returning
     * that entry's /Frequency vector. When freqArray is null or nothing matches, a message is
     * shown and null is returned.
     */
    private HQNvector getPluginFrequency( String configName)
    {

        if (Tones.freqArray != null)
        {
            for (int i = 0; i < Tones.freqArray.size(); i++)
            {
                RIPConfig con = (RIPConfig)Tones.freqArray.elementAt(i);
                if (configName.equals((String)con.get("/Plugin")))
                {

                    return (HQNvector)con.get("/Frequency");
                }
            }
        }
        UpgradeGUI.displayMessage("No Frequency information found for device " + configName + "\n");
        return null;
    }

    /**
     * Maps separation style codes to the first word of RasterFormatName.
     */
    private static RIPConfig createSepStyle()
    {
        RIPConfig result = new RIPConfig();
        result.put("0",       "Monochrome");
        result.put("1",       "Separations");
        result.put("4",       "Composite");

        return result;
    }

    /**
     * Maps interleaving style codes to the trailing word of RasterFormatName; "( )" for code 1
     * means no interleaving word is added.
     */
    private static RIPConfig createInterStyle()
    {
        RIPConfig result = new RIPConfig();
        result.put("1",       "( )");
        result.put("2",       "Pixel");
        result.put("3",       "Band");
        result.put("4",       "Frame");

        return result;
    }

    /**
     * Chooses the screening phrase, and run-length data takes precedence: 256 values gives 8-bit
     * RLE, and any other count gives 10-bit RLE. With 2 values, a true screens flag gives
     * Halftone, otherwise Fixed screen if interleaved and Fixed halftone if not. Other counts give
     * Externally screened or Contone from the flag. Example: 256 values, no run length and flag
     * "false" give Contone.
     */
    private String deduceScreenPart( String separationStyle, String screens, boolean isInterleaved)
    {
        boolean screened = (new Boolean(screens)).booleanValue();
        if (runLength.booleanValue())
        {
            if ((valuesPerComponent.intValue()) == 256)
                return "8-bit RLE";
            else
                return"10-bit RLE";
        }
        else if ((valuesPerComponent.intValue()) == 2)
            if (screened)
                return"Halftone";
            else if (isInterleaved)
                return"Fixed screen";
            else
                return"Fixed halftone";
        else if (screened)
            return"Externally screened";
        else
            return"Contone";
    }

    /**
     * Assembles the separation word, an escaped opening parenthesis, the screen phrase, an
     * optional comma with the interleaving word, and an escaped closing parenthesis. Example:
     * codes "1" and "2" with Contone give (Separations \(Contone, Pixel\)). separationStyle and
     * interleavingStyle must already hold codes present in the two tables.
     */
    private String deduceRasterFormatName(String noScreen)
    {

        String formatRemainder = (String)sepStyledict.get(separationStyle);
        String style = (String)interleaveStyledict.get(interleavingStyle);

        boolean isInterleaved = ! style.equals("( )");
        String screenPart = deduceScreenPart(formatRemainder,noScreen,isInterleaved);
        String result = "(" + formatRemainder + " \\(" + screenPart;
        if (isInterleaved)
            result = result + ", " +style;

        return result + "\\))";
    }

    /**
     * Spot colours are the colorants beyond a base count per family: 2 for gray, 4 for RGB and 5
     * otherwise. Example: a CMYK family with 7 colorants gives "2", and counts at or below the
     * base give "0".
     */
    private String findSpotColors( int size, String cf)
    {

        int nSpotColors = 0;

        if (cf.equals("(DeviceGray)"))
        {
            if ( size > 2)
                nSpotColors = size - 2;
        }
        else if (cf.equals("(DeviceRGB)"))
        {
            if (size > 4)
                nSpotColors = size - 4;
        }
        else // CMYK Assumed
        {
            if (size > 5)
                nSpotColors = size - 5;
        }
        return Integer.toString(nSpotColors);
    }

    private String deduceScreenedFlag()
    {
        if (runLength.booleanValue())
            return "true";
        else if ((valuesPerComponent.intValue()) == 2)
            return "true";
        else
            return "false";
    }

    private String findMaxExtraColorants()
    {

        if (separations)
        {
            return Integer.toString(Integer.MAX_VALUE);
        }
        else
        {
            return "0";
        }
    }

    /*
     * The number of values per colour component
     */
    private int deduceValuesPerComponent()
    {

        // A null tone vector means 2 values. Otherwise the first entry without a leading "/" is a
        // bit count n and the result is 1 << n; for example "1" gives 2 and "10" gives 1024. A
        // vector holding only colorant names gives 256.
        if (tonesVector == null)
            return 2;
        else
        {
            for (int i=0; i < tonesVector.size(); i++)
            {
                String entry = (String)tonesVector.elementAt(i);
                if ( ! entry.startsWith("/"))
                {
                    return 1 << (new Integer((String) tonesVector.elementAt(i))).intValue();
                }
            }
            return 256; // All "/" element
        }
    }

    /**
     * Returns the unquoted /SeparationAngle of the first entry in list whose /SeparationName
     * equals name, or "45.0" when none matches.
     */
    private String deduceSpotColorAngle(String name, HQNvector list)
    {
        for (int i =0; i < list.size(); i++)
        {
            OrderedRIPConfig ca = (OrderedRIPConfig)list.elementAt(i);
            if (name.equals((String)ca.get("/SeparationName")))
                return StringUtil.pstostring((String)ca.get("/SeparationAngle"));
        }

        return "45.0";
    }

    /*
     * This routine relies on the tones vector filled in by Tones.processTable.
     * The ColorantList is ordered to reflect the tone list.
     */

    private HQNvector createColorantList(OrderedRIPConfig pageSetupEntry)
    {

        // Builds the CSS colorant list in one of four ways. Separated jobs reuse the separation
        // list, and no tone data gives one gray colorant. A gray tone list gives a gray colorant
        // per Black separation, and other tone lists pick separations in tone order. A second pass
        // fills the Colorant keys for the separated and colour composite cases, and Approval
        // devices then get fixed extra colorants appended.
        HQNvector list = new HQNvector(50);
        Boolean allSpot = new Boolean(true);
        HQNvector sep = (HQNvector)pageSetupEntry.get("/SeparationDetail/SeparationList");
        int resOrder = sep.size();

        // AllSpotColors later sets PrintColorant of the default spot entry; loadSep is reassigned
        // for each entry below.
        allSpot = new Boolean((String)pageSetupEntry.get("/SeparationDetail/AllSpotColors"));
        boolean loadSep = allSpot.booleanValue();
        if (separations)
        {
            // Moves the default spot entry to the end by inserting a second reference at the old
            // size and then removing the first. Example: A, Default, B becomes A, Default, B,
            // Default, and then A, B, Default.
            for (int i = 0; i < resOrder; i++)
            {
                OrderedRIPConfig dp = (OrderedRIPConfig)sep.elementAt(i);
                if (((String)dp.get("/SeparationName")).equals("(\\(Default Spot Color\\))"))
                {
                    sep.insertElementAt(dp, resOrder);
                    sep.removeElementAt(i);
                    break;
                }
            }
            list = (HQNvector)sep.clone();
        }
        else if (tonesVector == null)
        {
            OrderedRIPConfig e = new OrderedRIPConfig();
            e.put("/ColorantName",      "(Gray)");
            e.put("/PrintColorant",     "1");
            e.put("/ColorantAngle",     "45.0");
            e.put("/ColorantInkType",   "(Normal)");
            e.put("/ColorantFlags",     "1");
            e.setOrder(colListOrder);
            list.addElement(e);
        }
        else if (tonesVector.elementAt(0).equals("/Gray"))
        {
            // Each separation named (Black) yields one (Gray) colorant. Its on/off flag, angle and
            // ink type come from that separation, replacing the fixed 45.0 angle set first.
            for (int i = 0; i < resOrder; i++)
            {
                OrderedRIPConfig dp = (OrderedRIPConfig)sep.elementAt(i);
                if (((String)dp.get("/SeparationName")).equals("(Black)"))
                {
                    OrderedRIPConfig e = new OrderedRIPConfig();

                    e.put("/ColorantName", "(Gray)");
                    e.put("/ColorantAngle", "45.0");
                    loadSep = new Boolean((String)dp.get("/SeparationIsOn")).booleanValue();
                    if (loadSep)
                        e.put("/PrintColorant", "1");
                    else
                        e.put("/PrintColorant", "0");

                    e.put("/ColorantAngle", StringUtil.pstostring((String)dp.get("/SeparationAngle")));
                    e.put("/ColorantInkType", (String)dp.get("/SeparationInkType"));
                    e.put("/ColorantFlags", "1");
                    e.setOrder(colListOrder);
                    list.addElement(e);
                }
            }
        }
        else
        {
            // Only tones starting with "/" are colorant names, so the bit-count entry is skipped.
            // Example: /Red becomes (Red), maprgb gives (Cyan), and the (Cyan) separation is
            // renamed (Red) and appended, so list order follows tone order.
            for (int i = 0; i < tonesVector.size(); i++)
            {
                String zx = (String)tonesVector.elementAt(i);
                if (zx.startsWith("/"))
                {

                    zx = "(" + zx.substring(1) + ")";
                    String n = maprgb(zx);
                    if (n != null)
                    {
                        for (int j = 0; j < resOrder; j++)
                        {
                            OrderedRIPConfig dp = (OrderedRIPConfig)sep.elementAt(j);
                            if (((String)dp.get("/SeparationName")).equals(n))
                            {
                                dp.put("/SeparationName", zx);
                                list.addElement(dp);
                                break;
                            }
                        }
                    }
                }
            }
        }


        if (separations)
        {
            // In the separated case, the default spot entry becomes the other-colours entry with
            // flags 4 and PrintColorant from AllSpotColors. Every other separation keeps its name
            // and prints when SeparationIsOn is true. It gets flags 1 for process names and 770
            // for spot names.
            for (int i = 0; i < list.size(); i++)
            {
                OrderedRIPConfig e = (OrderedRIPConfig)list.elementAt(i);
                // The default spot color entry stands for the other colors in the job
                if (((String)e.get("/SeparationName")).equals("(\\(Default Spot Color\\))"))
                {
                    e.put("/ColorantName", "(\\(Other colors in job\\))");
                    if (allSpot)
                    {
                        e.put("/PrintColorant", "1");
                    }
                    else
                    {
                        e.put("/PrintColorant", "0");
                    }
                    e.put("/ColorantFlags", "4");
                    e.put("/ColorantAngle", StringUtil.pstostring((String)e.get("/SeparationAngle")));
                    e.put("/ColorantInkType", (String)e.get("/SeparationInkType"));
                    e.setOrder(colListOrder);
                }
                else
                {
                    String n = (String)e.get("/SeparationName");
                    e.put("/ColorantName", n);

                    loadSep = new Boolean((String)e.get("/SeparationIsOn")).booleanValue();
                    if (loadSep)
                        e.put("/PrintColorant", "1");
                    else
                        e.put("/PrintColorant", "0");

                    if (cmykdict.contains(n))
                        e.put("/ColorantFlags", "1");
                    else
                        e.put("/ColorantFlags", "770");

                    n = (String)e.get("/SeparationAngle");
                    if (cmykdict.contains(n))
                        e.put("/ColorantAngle", deduceSpotColorAngle(n,list));
                    else
                        e.put("/ColorantAngle", StringUtil.pstostring((String)e.get("/SeparationAngle")));
                    e.put("/ColorantInkType", (String)e.get("/SeparationInkType"));
                    e.setOrder(colListOrder);
                }
            }
        }
        else if (tonesVector != null && ( ! tonesVector.elementAt(0).equals("/Gray")))
        {
            // In the colour composite case, every picked separation prints, with flags 1 and its
            // own angle and ink type.
            for (int i = 0; i < list.size(); i++)
            {
                OrderedRIPConfig e = (OrderedRIPConfig)list.elementAt(i);
                e.put("/ColorantName", (String)e.get("/SeparationName"));
                e.put("/PrintColorant", "1");
                e.put("/ColorantAngle", StringUtil.pstostring((String)e.get("/SeparationAngle")));
                e.put("/ColorantInkType", (String)e.get("/SeparationInkType"));
                e.put("/ColorantFlags", "1");
                e.setOrder(colListOrder);
            }
        }
/*
 * Add extra Kodak colourants.
 */
        String psDeviceName = Tones.findDeviceType((String)pageSetupEntry.get("/PageBufferType"));
        // Approval devices gain Special1, Special2 to Special6 only for an XP device of type 1,
        // and Recipe1 to Recipe5. That is 11 extra colorants for such a device and 6 otherwise,
        // and these extras count toward the spot count in doseparations.
        if (psDeviceName.equals("(Kodak Approval DCI)") || psDeviceName.equals("(Approval XP)"))
        {
            list.addElement(kodakCreateDefaultUnnamedRecipeColor("(Special1)"));
            if (kodakISXPDevice)
            {
                list.addElement(kodakCreateDefaultUnnamedRecipeColor("(Special2)"));
                list.addElement(kodakCreateDefaultUnnamedRecipeColor("(Special3)"));
                list.addElement(kodakCreateDefaultUnnamedRecipeColor("(Special4)"));
                list.addElement(kodakCreateDefaultUnnamedRecipeColor("(Special5)"));
                list.addElement(kodakCreateDefaultUnnamedRecipeColor("(Special6)"));
            }
            list.addElement(kodakCreateDefaultUnnamedRecipeColor("(Recipe1)"));
            list.addElement(kodakCreateDefaultUnnamedRecipeColor("(Recipe2)"));
            list.addElement(kodakCreateDefaultUnnamedRecipeColor("(Recipe3)"));
            list.addElement(kodakCreateDefaultUnnamedRecipeColor("(Recipe4)"));
            list.addElement(kodakCreateDefaultUnnamedRecipeColor("(Recipe5)"));
        }
        return list;
    }
/*
 * Helper function to create a default Kodak CSS colorant entry
 */

    private OrderedRIPConfig kodakCreateDefaultUnnamedRecipeColor(String colorantName)
    {
        // Builds a printing colorant at 45 degrees with flags 1 and /Presence 0; unlike other
        // entries, it gets no key order.
        OrderedRIPConfig e = new OrderedRIPConfig();

        e.put("/ColorantName", colorantName);
        e.put("/PrintColorant", "1");
        e.put("/ColorantAngle", "45.0");
        e.put("/ColorantInkType", "(Normal)");
        e.put("/ColorantFlags", "1");
        e.put("/Presence", "0");
        return e;
    }
/*
 * Maps RGB, gray and CMYK tone names onto the CMYK separation names
 */

    private String maprgb(String in)
    {

        // Pairs each additive name with a process name: Red or Cyan gives Cyan, Green or Magenta
        // gives Magenta, Blue or Yellow gives Yellow, Gray or Black gives Black. Any other name
        // gives null, and the caller skips that tone.
        if (in.equals("(Red)") || in.equals("(Cyan)"))
        {
            return "(Cyan)";
        }

        else if (in.equals("(Green)") || in.equals("(Magenta)"))
        {
            return "(Magenta)";
        }

        else if (in.equals("(Blue)") || in.equals("(Yellow)"))
        {
            return "(Yellow)";
        }

        else if (in.equals("(Gray)") || in.equals("(Black)"))
        {
            return "(Black)";
        }
        else
        {
            return null;
        }
    }

    private HQNvector trasposexy( HQNvector in)
    {

        // Swaps each adjacent pair in place and returns the same vector; for example x1, y1, x2,
        // y2 becomes y1, x1, y2, x2. The length must be even.
        for (int i = 0; i < in.size(); i++)
        {
            if ((i % 2) == 0)
            {
                String pair = (String)in.elementAt(i);
                in.setElementAt(in.elementAt(i+1), i);
                in.setElementAt(pair, i+1);
            }
        }
        return in;
    }

    private static HQNvector initcmykdict()
    {
        HQNvector result = new HQNvector(5);
        result.addElement("(Cyan)");
        result.addElement("(Magenta)");
        result.addElement("(Yellow)");
        result.addElement("(Black)");
        result.addElement("(\\(Default Spot Color\\))");

        return result;
    }

    private static HQNvector initrgbdev()
    {
        HQNvector result = new HQNvector(3);
        result.addElement("/Red");
        result.addElement("/Green");
        result.addElement("/Blue");

        return result;

    }
    private static HQNvector createcolListOrder()
    {
        HQNvector result = new HQNvector(5);
        result.addElement("/ColorantName");
        result.addElement("/PrintColorant");
        result.addElement("/ColorantAngle");
        result.addElement("/ColorantInkType");
        result.addElement("/ColorantFlags");

        return result;
    }

    /**
     * Page setup keys in the sequence passed to setOrder, including keys added by dopsu such as
     * /ToneCurves, /HCMSDevice, /CSSID and /OverrideResolution.
     */
    private static HQNvector createpsuOrder()
    {
        HQNvector s = new HQNvector(50);

        s.addElement("/CurrentCassette");
        s.addElement("/ExtraOrientation");
        s.addElement("/FilmSaving");
        s.addElement("/HWResolution");
        s.addElement("/MirrorPrint");
        s.addElement("/RequiresUCRTrap");
        s.addElement("/Scaling");
        s.addElement("/TimeSaving");
        s.addElement("/Calibration");
        s.addElement("/CalibrationSet");
        s.addElement("/ToneCurves");
        s.addElement("/IntendedDotGainGroup");
        s.addElement("/IntendedDotGain");
        s.addElement("/ActualDotGainGroup");
        s.addElement("/ActualDotGain");
        s.addElement("/PageBufferType");
        s.addElement("/Plugin");
        s.addElement("/Exposure");
        s.addElement("/FeatureFile");
        s.addElement("/NegativePrint");
        s.addElement("/TrimPage");
        s.addElement("/Feature");
        s.addElement("/ResolutionUnits");
        s.addElement("/FrequencyIndex");
        s.addElement("/HCMSSetup");
        s.addElement("/HCMSDevice");
        s.addElement("/CSSID");
        s.addElement("/OverrideResolution");
        s.addElement("/PageLayout");
        s.addElement("/Options");
        s.addElement("/UCRTrap");
        s.addElement("/Accelerate");
        s.addElement("/DeviceCapabilities");
        s.addElement("/ExtraMediaSelectionKeys");
        s.addElement("/OutputDevicePostscript");
        s.addElement("/OutputDeviceParameters");

        return s;
    }

    private static HQNvector createOptionsOrder()
    {
        HQNvector result = new HQNvector(20);
        result.addElement   ("/LanguageLevel");
        result.addElement   ("/MissingCalibrationSet");
        result.addElement   ("/MissingFonts");
        result.addElement   ("/AutoShowpage");
        result.addElement   ("/ColorExtension");
        result.addElement   ("/EnableNumCopies");
        result.addElement   ("/NumCopies");
        result.addElement   ("/ImagemaskBug");
        result.addElement   ("/JobPrepFile");
        result.addElement   ("/JobPrepFlag");
        result.addElement   ("/PoorPattern");
        result.addElement   ("/VignetteReplacement");
        result.addElement   ("/PreserveMono");
        result.addElement   ("/Extras");
        return result;
    }

    private static HQNvector createOptXtrasOrder()
    {
        HQNvector result = new HQNvector(10);
        result.addElement   ("/PhotoshopDuotones");
        result.addElement   ("/IllustratorColGrads");
        result.addElement   ("/QuarkColGrads");
        result.addElement   ("/FreehandColGrads");
        result.addElement   ("/IllustratorMissingFonts");
        result.addElement   ("/PhotoshopRGBCalibrated");
        return result;
    }

    private static HQNvector createTrapOrder()
    {
        HQNvector result = new HQNvector(10);
        result.addElement   ("/MaxBlack");
        result.addElement   ("/MaxInk");
        result.addElement   ("/OverprintBlackOnly");
        result.addElement   ("/OverprintGray");
        result.addElement   ("/BlackGenType");
        result.addElement   ("/IgnoreSetBlackGeneration");
        result.addElement   ("/OverprintBlack");
        result.addElement   ("/TrapType");
        result.addElement   ("/OverprintProcess");
        result.addElement   ("/OverprintWhite");
        result.addElement   ("/AngleCyan");
        result.addElement   ("/AngleMagenta");
        result.addElement   ("/AngleYellow");
        result.addElement   ("/AngleBlack");
        return result;
    }

    /**
     * Order of the CSS entry keys, matching the keys doseparations puts.
     */
    private static HQNvector createcssOrder()
    {
        HQNvector result = new HQNvector(40);

        result.addElement("/InternalID");
        result.addElement("/RasterFormat");
        result.addElement("/ValuesPerComponent");
        result.addElement("/InterleavingStyle");
        result.addElement("/RunLength");
        result.addElement("/SeparationStyle");
        result.addElement("/MaxExtraColorants");
        result.addElement("/MinExtraColorants");
        result.addElement("/SeparationOrdering");
        result.addElement("/Screened");
        result.addElement("/Style");
        result.addElement("/UserName");
        result.addElement("/ColorantFamily");
        result.addElement("/RasterFormatName");
        result.addElement("/DeviceColorantFamily");
        result.addElement("/SpotColors");
        result.addElement("/OverrideSeparations");
        result.addElement("/UsingLevel1SpotColors");
        result.addElement("/RecombineSeparations");
        result.addElement("/RejectPreseparatedJobs");
        result.addElement("/OverrideScreenAngles");
        result.addElement("/DefaultDotShape");
        result.addElement("/OverrideDotShape");
        result.addElement("/Frequency");
        result.addElement("/OverrideFrequency");
        result.addElement("/ResolutionUnits");
        result.addElement("/ScreenFrequencyUnits");
        result.addElement("/ScreenExtraGrays");
        result.addElement("/LimitGrayLevel");
        result.addElement("/AccurateScreens");
        result.addElement("/ScreenRotate");
        result.addElement("/ColorantList");
        result.addElement("/HPSOptions");

        return result;
    }

    /**
     * Order of calibration group keys, including /ChannelType, /ViewingChannelName and
     * /NegativeMedia added by docalibration.
     */
    private static HQNvector createcalibrationOrder()
    {

        HQNvector result = new HQNvector(40);

        result.addElement("/EditStatus");
        result.addElement("/Smoothed");
        result.addElement("/HWResolution");
        result.addElement("/ScreenFrequencyRange");

        result.addElement("/ColorSpace");
        result.addElement("/NumberOfChannels");
        result.addElement("/MeasurementParams");
        result.addElement("/ChannelType");

        result.addElement("/WhitePoint");
        result.addElement("/ProfileTimestamp");
        result.addElement("/ScreenFreqUnits");
        result.addElement("/Name");
        result.addElement("/Enabled");
        result.addElement("/MatchResolution");
        result.addElement("/MatchScreenName");
        result.addElement("/MatchScreenFrequency");
        result.addElement("/MatchExposure");
        result.addElement("/ScreenName");
        result.addElement("/Exposure");
        result.addElement("/MatchSign");
        result.addElement("/Profile");
        result.addElement("/ViewingChannelName");
        result.addElement("/MeasurementName");
        result.addElement("/ForceSolids");
        result.addElement("/ResolutionUnits");
        result.addElement("/NegativeMedia");
        result.addElement("/ChannelColors");
        result.addElement("/MeasuredData");
        result.addElement("/CalibrationData");
        result.addElement("/DotgainData");

        return result;
    }

    // Methods to manage CSS data

    public boolean doCSSManager( HQNvector dl)
    {


        // Walks every device in Upgrade.cssDevicesTable and appends to dl one /Device plus /Setups
        // summary per device. Each setup keeps nine identifying keys of its CSS entry and leaves
        // out screening and colorant details. Always returns true.
        Enumeration e = Upgrade.cssDevicesTable.keysElements();

        while (e.hasMoreElements())
        {

            HashEntry x = (HashEntry)e.nextElement();
            // Each table entry pairs a Key, whose name is the CSS device name, with that device's
            // OrderedRIPConfig holding /CSSEntries.
            String cssDeviceID = ((Key)x.key).getName();
            OrderedRIPConfig ce = (OrderedRIPConfig)x.value;
            HQNvector css = (HQNvector)ce.get("/CSSEntries");
            HQNvector setups = new HQNvector();
            OrderedRIPConfig device = new OrderedRIPConfig();

            for (int i = 0; i < css.size(); i++)
            {

                OrderedRIPConfig cs = new OrderedRIPConfig();
                OrderedRIPConfig setup = (OrderedRIPConfig)css.elementAt(i);
                cs.put("/InternalID", (String)setup.get("/InternalID"));
                cs.put("/UserName", (String)setup.get("/UserName"));
                cs.put("/ColorantFamily", (String)setup.get("/ColorantFamily"));
                cs.put("/RasterFormatName", (String)setup.get("/RasterFormatName"));
                cs.put("/DeviceColorantFamily", (String)setup.get("/DeviceColorantFamily"));
                cs.put("/SeparationStyle", (String)setup.get("/SeparationStyle"));
                cs.put("/Screened", (String)setup.get("/Screened"));
                cs.put("/RasterFormat", (String)setup.get("/RasterFormat"));
                cs.put("/Style", (String)setup.get("/Style"));
                setups.addElement(cs);
            }
            if (cssDeviceID.endsWith(".mig"))
            {
                // Drops the 4-character .mig marker added in dopsu, so name.mig becomes name,
                // before the name is escaped and wrapped in parentheses.
                cssDeviceID = cssDeviceID.substring(0, cssDeviceID.length()-4);
            }
            device.put("/Device", "(" + StringUtil.escapeAllParentheses(cssDeviceID) + ")");
            device.put("/Setups", setups);
            dl.addElement(device);
        }
        return true;
    }






    /*
     * Helper to generate the new HCMS
     * We must update if there is only DeviceGray
     *
     */

    public boolean doHCMS(OrderedRIPConfig dev, HQNvector devices, String cf)
    {


        // Every device gets the colour management override. Only a family given exactly as
        // DeviceGray, without parentheses, also updates the entry in devices whose /SetupName
        // matches dev, through that entry's copy method. Always returns true.
        dev.put("/OverrideColorManagement", "true");

        if (cf.equals("DeviceGray"))
        {
            int where = devices.indexOf(new RIPConfigHasSameNameKey(dev, "/SetupName"));
            if (where != -1)
            {
                OrderedRIPConfig setup = (OrderedRIPConfig)devices.elementAt(where);
                setup.copy(dev);
            }
        }

        return true;
    }

    //
    // Methods to manage device data
    //
    /*
     * Helper to reset names in the file
     */

    public boolean doDevices( HQNvector ripDevices)
    {


        for (int i = 0; i < ripDevices.size(); i++)
        {


            // Each key is renamed by putting its value under the new key before removing the old
            // one, so the value is carried over.
            OrderedRIPConfig d = (OrderedRIPConfig)ripDevices.elementAt(i);
            d.put("/DeviceName", d.get("/Device"));
            d.remove("/Device");
            d.put("/DeviceType", d.get("/Type"));
            d.remove("/Type");
            d.put("/DeviceAddress", d.get("/Address"));
            d.remove("/Address");
        }


        return true;
    }

    //
    // Methods to manage Profile data
    //
    public boolean doProfile( OrderedRIPConfig profile)
    {

        OrderedRIPConfig entry = (OrderedRIPConfig)profile.get("/Profile");
        HQNvector array = (HQNvector)entry.get("/ExternalCRDs");
        if (array != null)
        {
            int size = array.size();
            if (size != 0)
            {
                for (int i = 0; i < array.size(); i = i + 1)
                {
                    // The first 20 characters of the CRD file name are replaced by "(icccrd"
                    OrderedRIPConfig crd = (OrderedRIPConfig)array.elementAt(i);
                    // Example: a 26-character name keeps its last 6 characters after (icccrd;
                    // names shorter than 20 characters make substring throw.
                    crd.put("/CRDFileName", "(icccrd" + ((String)crd.get("/CRDFileName")).substring(20));
                    array.setElementAt(crd, i);
                }
                entry.put("/ExternalCRDs", array);
            }
        }
        // /Linearization must be present because addDefaultColorLinearization reads it; the
        // default channel is added to that vector in place.
        array = (HQNvector)entry.get("/Linearization");
        addDefaultColorLinearization(array);
        entry.put("/Linearization", array);
        profile.put("/Profile", entry);
        return true;
    }

    /**
     * Built once on first use and then shared: the same object is appended to every linearization
     * list that lacks it, so a change to it would show in all of them.
     */
    private static OrderedRIPConfig defaultLinear = null;

    private void addDefaultColorLinearization(HQNvector array)
    {
        if(defaultLinear == null)
        {
            defaultLinear = new OrderedRIPConfig();
            defaultLinear.put("/ChannelName", "(Default)");
            defaultLinear.put("/ChannelColor", "/Default");
            String[] de = {"0.0000","0.0000","1.0000","1.0000"};
            defaultLinear.put("/DefaultCurve", new HQNvector(de));
            HQNvector convert = new HQNvector();
            OrderedRIPConfig dot = new OrderedRIPConfig();
            dot.put("/TableName", "(% Dot)");
            String[] t = {"0","1","100","0"};
            dot.put("/TableValues", new HQNvector(t));
            convert.addElement(dot);
            OrderedRIPConfig gain = new OrderedRIPConfig();
            gain.put("/TableName", "(Dot Gain)");
            gain.put("/TableValues", new HQNvector(t));
            gain.put("/Relative", "true");
            convert.addElement(gain);
            defaultLinear.put("/ConversionTables", convert);
        }
        // A RIPConfigHasSameNameKey for /ChannelName is passed to contains, so the default is
        // appended only when that check finds no existing entry.
        if ( ! array.contains(new RIPConfigHasSameNameKey(defaultLinear, "/ChannelName")))
        {
            array.addElement(defaultLinear);
        }
    }

    /**
     * Old-to-new plugin path pairs, filled only when SystemProperty.getOS() returns 0. The none
     * plugin entry depends on getArch() returning 0 or 1, and the two Approval entries are always
     * added for that OS. Other systems get an empty map.
     */
    public RIPConfig getPluginPathMapping()
    {
        RIPConfig pathMap = new RIPConfig();
        String dirSep = SystemProperty.getFileSeparator();
        if ((SystemProperty.getOS() == 0))
        {
            if ((SystemProperty.getArch() == 0))
            {
                pathMap.put("none" + dirSep + "none.i32", "none.i32");
            }
            else if ((SystemProperty.getArch() == 1))
            {
                pathMap.put("none" + dirSep + "none.axp", "none.axp");
            }
           pathMap.put("hqkodak" + dirSep + "hqkodak.i32", "approval" + dirSep + "approval.i32");
           pathMap.put("ApprovalXP" + dirSep + "ApprovalXP.i32", "approval" + dirSep + "kdkofe.i32");
        }
        return pathMap;
    }

    /**
     * Returns the converted device parameters for the page setup's plugin. TIFF and
     * Approval/kdkofe plugins start from getDefaultDeviceParams, with the old params passed to
     * copy. Any other plugin gets params back unchanged. For Approval and kdkofe, pagesetup's
     * /Feature, /FeatureFile and possibly /HWResolution are also rewritten.
     */
    public OrderedRIPConfig deviceParameters(OrderedRIPConfig params, OrderedRIPConfig pagesetup, String psName, String sourceDir)
    {
        String filesep = SystemProperty.getFileSeparator();
        String tstPlugin = StringUtil.pstostring((String)pagesetup.get("/Plugin"));

//
// Do the original Tiff parameters
        OrderedRIPConfig defaultParams = params;

        if (PluginUtil.isTiff(tstPlugin))
        {
            defaultParams = getDefaultDeviceParams(tstPlugin);
            if (params != null)
            {
                defaultParams.copy(params);
            }
            defaultParams.put("/TiffColorGen", "(None)");
/*
 * Two values i.e. /Multiple strips, /Single strip for /TiffFormat
 */
            String s1 = (String)defaultParams.get("/TiffFormat");
            // The old /TiffFormat text is read from index 14 up to, but not including, its last
            // character. A lowercase 'm' as the first character read selects (Multiple strips),
            // and anything else selects (Single strip).
            String s2 = s1.substring(14, (s1.length() -1));
            char first = s2.charAt(0);
            if (first == 'm')
            {
                s1 = "(Multiple strips)";
            }
            else
            {
                s1 = "(Single strip)";
            }
            defaultParams.put("/TiffFormat", s1);
        }
//  = = = = = = = = = = = = = = = Approval/kdkofe parameters
        else if (PluginUtil.isApproval(tstPlugin) || PluginUtil.isKdkofe(tstPlugin))
        {

            String psDeviceName = (String) pagesetup.get("/PageBufferType");
            defaultParams = getDefaultDeviceParams(tstPlugin);
            if (params != null)
            {
                defaultParams.copy(params);
            }
/*
 *  Some current parameters are only valid for kdkofe plugin.
 */
            if (PluginUtil.isKdkofe(tstPlugin))
            {
                // The kdkofe details file is named by the unquoted /PageBufferType. Its
                // /Details/Resolution, when present, becomes a two-value /HWResolution with the
                // same value on both axes.
                OrderedRIPConfig details = new OrderedRIPConfig(sourceDir +
                        "Devices" + filesep + "Approval" + filesep + "misc" + filesep + "Details" + filesep +
                        StringUtil.pstostring(psDeviceName));
                String res = (String)details.get("/Details/Resolution");
                if (res != null)
                {
                    HQNvector re = new HQNvector(2);
                    re.addElement(res);
                    re.addElement(res);
                    pagesetup.put("/HWResolution", re);
                }
                // Old /KodakMediaSaving maps to /KodakOptimiseMedia. When the old cyan donor name
                // exists, old donor names replace all four donor keys; otherwise donors come from
                // the details file.
                if (params != null && params.get("/KodakMediaSaving") != null)
                {
                    defaultParams.put("/KodakOptimiseMedia", params.get("/KodakMediaSaving"));
                }

                if (params != null && params.get("/KodakCyanDonorName") != null)
                {
                    defaultParams.put("/KodakCyanDonor",    params.get("/KodakCyanDonorName"));
                    defaultParams.put("/KodakMagentaDonor", params.get("/KodakMagentaDonorName"));
                    defaultParams.put("/KodakYellowDonor",  params.get("/KodakYellowDonorName"));
                    defaultParams.put("/KodakBlackDonor",   params.get("/KodakBlackDonorName"));
                }
                else
                {
                    HQNvector donors = (HQNvector) details.get("/Details/Donors");
                    for (int i = 0; i < donors.size(); i++)
                    {
                        OrderedRIPConfig donor = (OrderedRIPConfig)donors.elementAt(i);

                        String name = (String) donor.get("/Name");
                        name = StringUtil.pstostring(name);

                        // Only the four process donors are mapped. Types 1 to 4 select (Cyan) to
                        // (Black), and any other type leaves the default donor in place. Example:
                        // a donor named (Magenta) with Type 3 sets /KodakMagentaDonor to (Yellow).
                        if (name.equals("Cyan") || name.equals("Magenta") || name.equals("Yellow") || name.equals("Black"))
                        {
                            String donorName = "/Kodak" + name + "Donor";
                            int type = new Integer((String) donor.get("/Type")).intValue();
                            String donorType = null;
                            if (type == 1)
                            {
                                donorType = "(Cyan)";
                            }
                            else if (type == 2)
                            {
                                donorType = "(Magenta)";
                            }
                            else if (type == 3)
                            {
                                donorType = "(Yellow)";
                            }
                            else if (type == 4)
                            {
                                donorType = "(Black)";
                            }
                            if (donorType != null)
                            {
                                defaultParams.put(donorName, donorType);
                            }
                        }
                    }
                }
            }
/*
 *  Feature setting won't take. Need to map to control strip.
 *
 *  ' Feature changes if feature -> map KodakControl
 */
            String featurefile = (String) pagesetup.get("/FeatureFile");
            // Control-strip feature files become a /KodakControl value. Approval recognises the
            // horizontal, vertical, thin vertical and left strips, and kdkofe recognises the
            // horizontal and vertical ones. In both cases the feature is then switched off and its
            // file cleared.
            String controlStrip = null;
            boolean feature = (new Boolean((String) pagesetup.get("/Feature"))).booleanValue();
            if (PluginUtil.isApproval(tstPlugin))
            {
                if (feature && featurefile.equals("(Control Strip - Horizontal)"))
                {
                    controlStrip = "(Horizontal)";
                }
                else if (feature && featurefile.equals("(Control Strip - Vertical)"))
                {
                    controlStrip = "(Vertical)";
                }
                else if (feature && (featurefile.equals("(Control Strip - Thin Vertical)") ||
                            featurefile.equals("(Control Strip - Left)")))
                {
                    controlStrip = "(Thin Vertical)";
                }
            }
            else if (PluginUtil.isKdkofe(tstPlugin))
            {
                if (feature && featurefile.equals("(Horizontal)"))
                {
                    controlStrip = "(Thin Horizontal)";
                }
                else if (feature && featurefile.equals("(Vertical)"))
                {
                    controlStrip = "(Thin Vertical)";
                }
            }
            if (controlStrip != null)
            {
                defaultParams.put("/KodakControl", controlStrip);
            }
            pagesetup.put("/Feature", "false");
            pagesetup.put("/FeatureFile", "()");

            // A press file other than (Not Calibrated) is upper-cased; for example (press1)
            // becomes (PRESS1).
            featurefile = (String)defaultParams.get("/KodakPressFile");
            if (featurefile != null && ( ! featurefile.equals("(Not Calibrated)")))
            {
                defaultParams.put("/KodakPressFile", featurefile.toUpperCase());
            }
        }
        return defaultParams;
    }

    /**
     * Returns a new default parameter dictionary on every call for TIFF or Approval/kdkofe
     * plugins, and null for any other plugin; deviceParameters calls it only for the first two
     * kinds.
     */
    private OrderedRIPConfig getDefaultDeviceParams(String pluginName)
    {
// = = = = = = = = = = = = = = =        Default Tiff parameters
        if (PluginUtil.isTiff(pluginName))
        {
            // TIFF defaults: every option off, no compression or anti-aliasing, multiple strips,
            // suffix (TIF) and stem (TIFF).
            OrderedRIPConfig r = new OrderedRIPConfig();
            r.put("/TiffResetCounter",    "false");
            r.put("/TiffUse8Dot3",        "false");
            r.put("/TiffJobnameprefix",   "false");
            r.put("/TiffProcessWindow",   "false");
            r.put("/TiffProcessEnable",   "false");
            r.put("/TiffProcessCommand",  "()");
            r.put("/TiffPadTo32Bit",      "false");
            r.put("/TiffAntiAlias",       "(None)");
            r.put("/TiffCompress",        "(None)");
            r.put("/TiffByteswap",        "(IBM PC)");
            r.put("/TiffBitflip",         "false");
            r.put("/TiffJobname",         "false");
            r.put("/TiffResolution",      "false");
            r.put("/TiffFormat",          "(Multiple strips)");
            r.put("/TiffSuffix",          "(TIF)");
            r.put("/TiffStem",            "(TIFF)");
            r.put("/TiffFolder",          "()");
            r.put("/TiffColorGen",        "(None)");
            return r;
        }
//  = = = = = = = = = = = = = =        Default Approval/kdkofe parameters
        else if (PluginUtil.isApproval(pluginName) || PluginUtil.isKdkofe(pluginName))
        {
            // Every spot, recipe and process colorant starts with zero density, angle and
            // frequency and no donor information; the four process donors default to their own
            // colour.
            OrderedRIPConfig r = new OrderedRIPConfig();
            r.put("/KodakRecipe5",              "(None)");
            r.put("/KodakRecipe4",              "(None)");
            r.put("/KodakRecipe3",              "(None)");
            r.put("/KodakRecipe2",              "(None)");
            r.put("/KodakRecipe1",              "(None)");
            r.put("/KodakSpot6Density",         "0");
            r.put("/KodakSpot5Density",         "0");
            r.put("/KodakSpot4Density",         "0");
            r.put("/KodakSpot3Density",         "0");
            r.put("/KodakSpot2Density",         "0");
            r.put("/KodakSpot1Density",         "0");
            r.put("/KodakSpot6DonorInfo",       "(None)");
            r.put("/KodakSpot5DonorInfo",       "(None)");
            r.put("/KodakSpot4DonorInfo",       "(None)");
            r.put("/KodakSpot3DonorInfo",       "(None)");
            r.put("/KodakSpot2DonorInfo",       "(None)");
            r.put("/KodakSpot1DonorInfo",       "(None)");
            r.put("/KodakBlackDensity",         "0");
            r.put("/KodakYellowDensity",        "0");
            r.put("/KodakMagentaDensity",       "0");
            r.put("/KodakCyanDensity",          "0");
            r.put("/KodakBlackDonor",           "(Black)");
            r.put("/KodakYellowDonor",          "(Yellow)");
            r.put("/KodakMagentaDonor",         "(Magenta)");
            r.put("/KodakCyanDonor",            "(Cyan)");
            r.put("/KodakNumCopies",            "1");
            r.put("/KodakForceProcess",         "false");
            r.put("/KodakRotate",               "false");
            r.put("/KodakOptimiseMedia",        "true");
            r.put("/KodakControl",              "(\\(None\\))");
            r.put("/KodakOversize",             "(Scale To Fit)");
            r.put("/KodakPressFile",            "(Not Calibrated)");
            r.put("/KodakSpot6Equivalent",      "(None)");
            r.put("/KodakSpot6Angle",           "0.0");
            r.put("/KodakSpot6Frequency",       "0.0");
            r.put("/KodakSpot5Equivalent",      "(None)");
            r.put("/KodakSpot5Angle",           "0.0");
            r.put("/KodakSpot5Frequency",       "0.0");
            r.put("/KodakSpot4Equivalent",      "(None)");
            r.put("/KodakSpot4Angle",           "0.0");
            r.put("/KodakSpot4Frequency",       "0.0");
            r.put("/KodakSpot3Equivalent",      "(None)");
            r.put("/KodakSpot3Angle",           "0.0");
            r.put("/KodakSpot3Frequency",       "0.0");
            r.put("/KodakSpot2Equivalent",      "(None)");
            r.put("/KodakSpot2Angle",           "0.0");
            r.put("/KodakSpot2Frequency",       "0.0");
            r.put("/KodakSpot1Equivalent",      "(None)");
            r.put("/KodakSpot1Angle",           "0.0");
            r.put("/KodakSpot1Frequency",       "0.0");
            r.put("/KodakBlackEquivalent",      "(~4 0 4)");
            r.put("/KodakBlackAngle",           "0.0");
            r.put("/KodakBlackFrequency",       "0.0");
            r.put("/KodakYellowEquivalent",     "(~3 0 3)");
            r.put("/KodakYellowAngle",          "0.0");
            r.put("/KodakYellowFrequency",      "0.0");
            r.put("/KodakMagentaEquivalent",    "(~2 0 2)");
            r.put("/KodakMagentaAngle",         "0.0");
            r.put("/KodakMagentaFrequency",     "0.0");
            r.put("/KodakCyanEquivalent",       "(~1 0 1)");
            r.put("/KodakCyanAngle",            "0.0");
            r.put("/KodakCyanFrequency",        "0.0");
            r.put("/KodakRecipe1Angle",         "0.0");
            r.put("/KodakRecipe1Frequency",     "0.0");
            r.put("/KodakRecipe2Angle",         "0.0");
            r.put("/KodakRecipe2Frequency",     "0.0");
            r.put("/KodakRecipe3Angle",         "0.0");
            r.put("/KodakRecipe3Frequency",     "0.0");
            r.put("/KodakRecipe4Angle",         "0.0");
            r.put("/KodakRecipe4Frequency",     "0.0");
            r.put("/KodakRecipe5Angle",         "0.0");
            r.put("/KodakRecipe5Frequency",     "0.0");
            return r;
        }
        else
        {
            return null;
        }
    }
}
