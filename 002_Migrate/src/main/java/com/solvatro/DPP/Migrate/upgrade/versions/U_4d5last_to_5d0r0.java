/*
 * Converts one stored configuration layout into a newer one, one structure at a time: page setups,
 * calibration files, separation-style managers, colour-management setups, devices, profiles, input
 * channels and trap sets each have a do-method that rewrites the parsed OrderedRIPConfig or
 * HQNvector in place and mostly returns true. dopsu is the central path. It reads one page setup
 * and fills the instance fields: separations, tonesVector, runLength and the device-type flag. It
 * then calls doseparations, whose private helpers read those fields to build a separation-style
 * dictionary, which dopsu registers in Upgrade.cssDevicesTable. doCSSManager later walks that same
 * table, so it has to run after every dopsu call; static key-order vectors fix the order each
 * rewritten dictionary gets through setOrder.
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

public class U_4d5last_to_5d0r0  {
  
  /**
   * Process colour names plus the default spot entry; createColorantList checks separation names,
   * and stored angle text, against this list when it picks colorant flags and angles.
   */
  private static final com.solvatro.util.HQNvector cmykdict = initcmykdict();
  private static final com.solvatro.util.HQNvector rgbdev = initrgbdev();
  /**
   * Key orders passed to setOrder for the rewritten page setup, colorant entries, options, extras,
   * trap settings, separation style and calibration entries, built once when the class loads.
   */
  private static final com.solvatro.util.HQNvector psuOrder = createpsuOrder();
  private static final com.solvatro.util.HQNvector colListOrder = createcolListOrder();
  private static final com.solvatro.util.HQNvector optionsOrder = createOptionsOrder();
  private static final com.solvatro.util.HQNvector optXtrasOrder = createOptXtrasOrder();
  private static final com.solvatro.util.HQNvector trapOrder = createTrapOrder();
  private static final com.solvatro.util.HQNvector cssOrder = createcssOrder();
  private static final com.solvatro.util.HQNvector calibOrder = createcalibrationOrder();
  /**
   * Lookup maps from the style codes kept in interleavingStyle and separationStyle to the words
   * used in a raster format name; deduceRasterFormatName needs both fields to be keys of these
   * maps.
   */
  private static final RIPConfig interleaveStyledict = createInterStyle();
  private static final RIPConfig sepStyledict = createSepStyle();
  
  /**
   * Per-setup state shared between dopsu and the helpers that doseparations calls. dopsu
   * overwrites it for every page setup, so one instance converts one setup at a time.
   */
  HQNvector tonesVector;
  /**
   * Boxed flag that deduceScreenPart and deduceScreenedFlag unbox, so dopsu or the three-argument
   * constructor has to set it before doseparations runs.
   */
  Boolean runLength;
  boolean separations;
  String interleavingStyle;
  String separationStyle;
  /**
   * Set at the start of doseparations from deduceValuesPerComponent and read afterwards by the
   * screening helpers.
   */
  Integer valuesPerComponent;
  /**
   * True only when the device details file records DeviceType 1. createColorantList uses it to
   * choose six special colorants instead of one.
   */
  boolean kodakISXPDevice;

  public U_4d5last_to_5d0r0 () {}

  public U_4d5last_to_5d0r0 (String psuPrintStyle) {
    new Tones (psuPrintStyle);
  }

  /**
   * Presets the tone and separation state, so the private helpers can run without dopsu having
   * first read a page setup.
   */
  public U_4d5last_to_5d0r0 (HQNvector tonesArray, Boolean runLengthIn, boolean separationsIn) {
    tonesVector = tonesArray;
    runLength = runLengthIn;
    separations = separationsIn;
  }

  /**
   * Deletes the DevCalibration/Curves folder under newprefix when it exists, and always reports
   * success.
   */
  public boolean postamble(String newprefix) {
    String fs = SystemProperty.getFileSeparator();
    String oldDirName = newprefix + "Config" + fs + "Devices" + fs + "DevCalibration" + 
                        fs + "Curves";    
    File f = new File(oldDirName);
    if (f.exists()) {
      Upgrade.removeFiles(oldDirName);
    }   
    return true;
  }

  /**
   * Converts the pagesetup dictionary into the new style.
   */

  public CSSResult dopsu(OrderedRIPConfig dppsetup, String configRoot, String devRoot, String psuversname) {
    // Empty result returned unchanged on every early exit, which drops the page setup; only the
    // last line of the method returns a populated CSSResult.
    CSSResult result = new CSSResult(0);
    if (dppsetup == null) {
      return result;
    }
    OrderedRIPConfig psu = (OrderedRIPConfig) dppsetup.get("/PageSetup");
    if (psu == null) {
      return result;
    }
    String psuPrintStyle = (String) psu.get("/PageBufferType");
    String psuPlugin = Tones.findPluginName(psuPrintStyle);
    String psuDeviceType = Tones.findDeviceType(psuPrintStyle);
    // Boolean.valueOf gives false for null or for any text other than true (case ignored), so a
    // setup without /Separations is treated as composite.
    separations = Boolean.valueOf((String) psu.get("/Separations")).booleanValue();
    // For this device type, recombining is switched on exactly when the old separations flag and
    // the old recombine flag agree. Separations true with recombine true gives true, false with
    // false gives true, and either mismatch gives false. Separations is then forced off, so
    // everything below treats the setup as composite.
    if (psuDeviceType.equals("(Kodak Approval DCI)")) {
      if ((separations && Boolean.valueOf((String) 
          psu.get("/RecombineSeparations")).booleanValue())
          ||
          (!separations && 
          (!Boolean.valueOf((String) 
          psu.get("/RecombineSeparations")).booleanValue()))) {
        psu.put("/RecombineSeparations", "true");
      } else {
        psu.put("/RecombineSeparations", "false");
      }
      separations = false;
      psu.put("/Separations", "false");
    } else if (psuDeviceType.equals("(Approval XP)")) {
      if ((separations && Boolean.valueOf((String) 
          psu.get("/RecombineSeparations")).booleanValue())
          ||
          (!separations && 
          (!Boolean.valueOf((String) 
          psu.get("/RecombineSeparations")).booleanValue()))) {
        psu.put("/RecombineSeparations", "true");
      } else {
        psu.put("/RecombineSeparations", "false");
      }
      separations = false;
      psu.put("/Separations", "false");
    }
    // Tones.processTable fills td from the old page buffer type. A false return drops the setup;
    // otherwise td's tone vector and run-length flag become the state that doseparations reads.
    TonesData td = new TonesData();
    if (!Tones.processTable(psuPlugin, psuDeviceType, psu, separations, td)) {
      return result;
    }
    tonesVector = td.tonesVector;
    runLength = td.runLength;

    String fs = SystemProperty.getFileSeparator();
    // Path of the device details file for this print style under devRoot; whether it exists
    // decides if the two special device types can be kept.
    String detailsfile = devRoot + "Devices" + fs + "Approval" + fs + "misc" + 
                         fs + "Details" + fs + StringUtil.pstostring(psuPrintStyle);

    // First special type: a target plugin must be configured. When that target is the newer
    // plugin, the details file must also exist, and the plugin becomes kdkofe while keeping its
    // .i32 or .axp suffix. Otherwise the plugin becomes approval and the print style is replaced
    // by the device-type string.
    if (psuDeviceType.equals("(Kodak Approval DCI)")) {
      kodakISXPDevice = false;
      if (Upgrade.targetApprovalPSPlugin == null) {
        UpgradeGUI.displayWarning("Page Setup " + psuversname + 
          "dropped for missing Kodak Approval plugin.\n");
        return result;
      }
      if (Upgrade.targetApprovalPSPlugin.equals("KodakApprovalXP")) {
        if (!(new File(detailsfile)).exists()) {
          UpgradeGUI.displayWarning("Page Setup " + psuversname + " dropped for unknown device "+
                            psuPrintStyle +
                            ".\nPlease run Approval Configuration Utility to create the device.\n\n");
          return result;
        } else {
          if (psuPlugin.endsWith(".i32)")) {
            psuPlugin = "(kdkofe.i32)";
          } else if (psuPlugin.endsWith(".axp)")) {
            psuPlugin = "(kdkofe.axp)";
          } 
        }
      } else {
        if (psuPlugin.endsWith(".i32)")) {
          psuPlugin = "(approval.i32)";
        } else if (psuPlugin.endsWith(".axp)")) {
          psuPlugin = "(approval.axp)";
        } 
        psuPrintStyle = "(Kodak Approval DCI)";
      }
    } else if (psuDeviceType.equals("(Approval XP)")) {
      kodakISXPDevice = false;
      if (Upgrade.targetApprovalXPPlugin == null) {
        UpgradeGUI.displayWarning("Page Setup " + psuversname + 
          "dropped for missing Kodak Approval plugin.\n");
          return result;
      }
      if (!(new File(detailsfile)).exists()) {
        UpgradeGUI.displayWarning("Page Setup " + psuversname + " dropped for unknown device "+
                          psuPrintStyle +
                          ".\nPlease run Approval Configuration Utility to create the device.\n\n");
        return result;
      } else {
        if (psuPlugin.endsWith(".i32)")) {
          psuPlugin = "(kdkofe.i32)";
        } else if (psuPlugin.endsWith(".axp)")) {
          psuPlugin = "(kdkofe.axp)";
        } 
      }
      OrderedRIPConfig details = new OrderedRIPConfig(detailsfile);
      String devicetype = (String) details.get("/Details/DeviceType");
      Integer devicetype_int = new Integer(devicetype);
      kodakISXPDevice = devicetype_int.intValue() == 1;
    }

    // Registers a device named after the print style. A name not yet in the table gets a .mig
    // suffix, which doCSSManager strips again when it writes the device list. newCSSDevice is
    // called on both paths, before addCSSDevice stores the generated setup under that same name.
    String devFileName = StringUtil.pstostring(psuPrintStyle);
    if (Upgrade.cssDevicesTable.get(devFileName) == null) {
      devFileName = devFileName + ".mig";
      Upgrade.newCSSDevice(devFileName, Upgrade.cssDevicesTable);
    } else {
      Upgrade.newCSSDevice(devFileName, Upgrade.cssDevicesTable);
    } 

    // Has to come after the state set above, because doseparations and its helpers read
    // separations, tonesVector, runLength and the device-type flag.
    OrderedRIPConfig generatedCSS = doseparations(dppsetup, "(" + psuversname + ")");

    String deviceColorantFamily = (String) generatedCSS.get("/DeviceColorantFamily");
    String cssdeviceID = Upgrade.addCSSDevice(generatedCSS, Upgrade.cssDevicesTable, devFileName);


    // These values are compared with equals without null checks, so the old setup must carry the
    // keys that the chosen branch below reads.
    String intendedPressGroup = (String) psu.get("/PressCalibration/IntendedPressGroup");
    String intendedPress = (String) psu.get("/PressCalibration/IntendedPress");
    String enablePressCal = (String) psu.get("/EnablePressCalibration");


    // CMYK or RGB device families: tone curves come from the intended press unless it belongs to
    // the standard-curves group, and intended dot gain is cleared. Actual dot gain is cleared for
    // a Linear press and otherwise copied from the press calibration.
    if (deviceColorantFamily.equals("(DeviceCMYK)") || 
                 deviceColorantFamily.equals("(DeviceRGB)")) {
      if (!intendedPressGroup.equals("(\\(Standard Curves\\))")) {
        psu.put("/ToneCurves", intendedPress);
      } else {
        psu.put("/ToneCurves", "(\\(None\\))");
      }
      psu.put("/IntendedDotGain", "(\\(None\\))");
      psu.put("/IntendedDotGainGroup", "(\\(None\\))");
      String actualPress = (String) psu.get("/PressCalibration/ActualPress");
      String stdLinear = "(Linear)";
      if (actualPress.equals(stdLinear)) {
        psu.put("/ActualDotGainGroup", "(\\(None\\))");
        psu.put("/ActualDotGain", "(\\(None\\))");
      } else {
        psu.put("/ActualDotGainGroup", (String) psu.get("/PressCalibration/ActualPressGroup"));
        psu.put("/ActualDotGain", actualPress);
      }
      // When the Press/Default folder exists under configRoot, its files are copied into a newly
      // created Curves/Default folder.
      String presDir = configRoot + "Config" + fs + "Devices" + fs + "DevCalibration" + fs;
      if (((new File(presDir + "Press" + fs + "Default")).exists())) {
        new File(presDir + "Curves").mkdirs();
        Upgrade.copyFiles(presDir + "Press" + fs + "Default", 
                                 presDir + "Curves" + fs + "Default", false);
      }
      psu.put("/HCMSDevice", psuPrintStyle);
    } else if ((enablePressCal.equals("false") || 
               ((!separations) && deviceColorantFamily.equals("(DeviceGray)")))) {
      psu.put("/ToneCurves", "(\\(None\\))");
      psu.put("/IntendedDotGainGroup", "(\\(None\\))");
      psu.put("/IntendedDotGain", "(\\(None\\))");
      psu.put("/ActualDotGainGroup", "(\\(None\\))");
      psu.put("/ActualDotGain", "(\\(None\\))");
      psu.put("/HCMSSetup", "(\\(None\\))");
      if ((!separations) && deviceColorantFamily.equals("(DeviceGray)")) {
        psu.put("/HCMSDevice", psuPrintStyle);
      } else {
        psu.put("/HCMSDevice", "(Press)");
      }
    } else {
      //synthesize
      psu.put("/ToneCurves", "(\\(None\\))");
      // Remaining case turns press calibration into dot gain: a Linear intended or actual press
      // becomes (None), and any other press carries its group and name across.
      String intendedPress2 = (String) psu.get("/PressCalibration/IntendedPress");
      if (intendedPress2.equals("(Linear)")) {
        psu.put("/IntendedDotGainGroup", "(\\(None\\))");
        psu.put("/IntendedDotGain", "(\\(None\\))");
      } else {
        psu.put("/IntendedDotGainGroup", (String) psu.get("/PressCalibration/IntendedPressGroup"));
        psu.put("/IntendedDotGain", intendedPress2);
      }
      String actualPress = (String) psu.get("/PressCalibration/ActualPress");
      if (actualPress.equals("(Linear)")) {
          psu.put("/ActualDotGainGroup", "(\\(None\\))");
          psu.put("/ActualDotGain", "(\\(None\\))");
      } else {
          psu.put("/ActualDotGainGroup", (String) psu.get("/PressCalibration/ActualPressGroup"));
          psu.put("/ActualDotGain", actualPress);
      }
      psu.put("/HCMSDevice", "(Press)");
    }

    // Plugins that need no device startup code get an empty /OutputDevicePostscript dictionary.
    // The approval and kdkofe families get one whose single entry runs a Setup procedure.
    psu.put("/Plugin", psuPlugin);
    if (psuPlugin.equals("(Preview)")) {
      psu.put ("/OutputDevicePostscript", new OrderedRIPConfig ());
    }
    if (psuPlugin.equals("(none.i32)") || psuPlugin.equals("(none.axp)")  ||
       psuPlugin.equals("(testnone)") || psuPlugin.equals("(Testnone)"))  {
      psu.put ("/OutputDevicePostscript", new OrderedRIPConfig ());
    }
    if (psuPlugin.equals("(testdev.i32)") || psuPlugin.equals("(testdev.axp)")  ||
       psuPlugin.equals("(testdev)") || psuPlugin.equals("(Testdev)"))  {
      psu.put ("/OutputDevicePostscript", new OrderedRIPConfig ());
    }  
    if (psuPlugin.startsWith("(approval") || psuPlugin.startsWith("(kdkofe")) {
      OrderedRIPConfig outpostscript = new OrderedRIPConfig();
      outpostscript.put("/NULL","(\\(%fs%Setup\\) run)");
      psu.put("/OutputDevicePostscript", outpostscript);
      // Only the approval family writes the print style back, and that value may have been
      // replaced by the device-type string above.
      if (psuPlugin.startsWith("(approval")) {
        psu.put("/PageBufferType", psuPrintStyle);
      }
    }
    
    // Fixed values for the new format. CSSID links this page setup to the separation style
    // registered under devFileName.
    psu.put("/FrequencyIndex", "0");
    psu.put("/CSSID", cssdeviceID);
    psu.put("/OverrideResolution", "true");
    // A missing /Options or /UCRTrap still drops the setup, even though its separation style has
    // already been added to the device table.
    OrderedRIPConfig options = (OrderedRIPConfig) psu.get("/Options");
    if (options == null) {
      return result;
    }

    String langlevel = (String) options.get("/LanguageLevel");
    // The language level is upgraded, and vignette replacement and mono preservation are switched
    // off.
    options.put("/LanguageLevel", deduceLanguageLevel(langlevel));
    options.put("/VignetteReplacement", "false");
    options.put("/PreserveMono", "false");

    // Builds the Extras sub-dictionary from scratch: five options set true, one value copied over
    // from the old options, then ordered and nested under /Options.
    OrderedRIPConfig optXtra = new OrderedRIPConfig();
    if (optXtra == null) {
      return result;
    }
    // these are now defaulted true in 5.0R0 (except for preserve mono)
    optXtra.put("/PhotoshopDuotones", "true");
    optXtra.put("/IllustratorColGrads", "true");
    optXtra.put("/QuarkColGrads", "true");
    optXtra.put("/FreehandColGrads", "true");
    optXtra.put("/IllustratorMissingFonts", "true");
    
    optXtra.put("/PhotoshopRGBCalibrated", 
                 (String) options.get("/PhotoshopRGBCalibrated"));
    optXtra.setOrder(optXtrasOrder);
    options.put("/Extras", optXtra);
    options.setOrder(optionsOrder);
    
    // Trap settings get fixed overprint flags and screen angles of 15, 75, 0 and 45 degrees for
    // cyan, magenta, yellow and black, replacing whatever the old setup held.
    OrderedRIPConfig uCRTrap = (OrderedRIPConfig) psu.get("/UCRTrap");
    if (uCRTrap == null) {
      return result;
    }

    uCRTrap.put("/OverprintBlackOnly", "true");
    uCRTrap.put("/OverprintWhite", "false");
    uCRTrap.put("/AngleCyan", "15.0");
    uCRTrap.put("/AngleMagenta", "75.0");
    uCRTrap.put("/AngleYellow", "0.0");
    uCRTrap.put("/AngleBlack", "45.0");
    uCRTrap.setOrder(trapOrder);
    psu.setOrder(psuOrder);
    // Populated result carrying the generated separation style and the device file name it was
    // registered under.
    return new CSSResult(2, generatedCSS, devFileName);
  }

  /**
   * Create a CSS from inside a PSU.
   */
  public OrderedRIPConfig doseparations(OrderedRIPConfig ripconfig, String psuName) {

    // The colorant list is built first and the dictionary filled afterwards. Order matters here:
    // valuesPerComponent and interleavingStyle, both set here, are read later by
    // deduceScreenedFlag, findSeparationStyle and deduceRasterFormatName.
    OrderedRIPConfig psu = (OrderedRIPConfig) ripconfig.get("/PageSetup");
    OrderedRIPConfig css = new OrderedRIPConfig();
    HQNvector colorantList = createColorantList(psu);
    css.put("/InternalID", "0");
    css.put("/RasterFormat", "-1");
    valuesPerComponent = Integer.valueOf(deduceValuesPerComponent());
    css.put("/ValuesPerComponent", valuesPerComponent.toString());
    // Interleaving is found before separation style because findSeparationStyle takes it as input.
    interleavingStyle = Tones.findInterleavingStyle(separations, tonesVector);
    css.put("/InterleavingStyle", interleavingStyle);
    css.put("/RunLength", runLength.toString());
    separationStyle = Tones.findSeparationStyle(separations, interleavingStyle);
    css.put("/SeparationStyle", separationStyle);
    /*The extra colorant properties list comprises the maximum
      number of extra colorants that CCS should make available
      and the minimum number of extra colorants that should be 
      presented for each page. */
    css.put("/MaxExtraColorants", findMaxExtraColorants());
    css.put("/MinExtraColorants", "0");
  
    css.put("/SeparationOrdering", "14");
    css.put("/Screened", deduceScreenedFlag());
    css.put("/Style", "-1");
    // The user name comes from the old-to-new name mapping, looked up by the page setup name with
    // its inner parentheses escaped.
    css.put("/UserName", Upgrade.oldMapping.getPSName(StringUtil.escapeInnerParentheses(psuName)));
    String colorantFamily = Tones.deduceColorantFamily(separations, tonesVector);
    css.put("/ColorantFamily", colorantFamily);
    // The raster format name depends on the old /RequiresScreens flag and on the separation and
    // interleaving styles set just above.
    String requiresScreens = deduceRasterFormatName((String) psu.get("/RequiresScreens"));
    css.put("/RasterFormatName", requiresScreens);
    css.put("/DeviceColorantFamily", Tones.deduceDeviceColorantFamily(colorantFamily, separationStyle));
    // The spot count is derived from the size of the colorant list built at the start, recipe
    // colours included; see findSpotColors.
    css.put("/SpotColors", findSpotColors(colorantList.size(), colorantFamily));
    css.put("/OverrideSeparations", "true");
    css.put("/UsingLevel1SpotColors", (String) psu.get("/SeparationDetail/UsingLevel1SpotColors"));
    String recombine = (String) psu.get("/RecombineSeparations");
    css.put("/RecombineSeparations", recombine);
    css.put("/RejectPreseparatedJobs", "false");
    // Recombined output always overrides screen angles; otherwise the old screening flag is kept.
    if (recombine.equals("true")) {
      css.put("/OverrideScreenAngles", "true");
    } else {
      css.put("/OverrideScreenAngles", (String) psu.get("/Screening/OverrideScreenAngles"));
    }
    css.put("/DefaultDotShape", (String) psu.get("/Screening/DefaultScreenName"));
    css.put("/OverrideDotShape", (String) psu.get("/Screening/OverrideSpotFunction"));
    String pstyle = ((String) psu.get("/PageBufferType"));
    // Frequencies are looked up by the old page buffer type and copied into a new vector, so the
    // zero filling below changes only newFreq and not the table held in Tones. Every entry must
    // parse as a float.
    HQNvector frequency = getPluginFrequency(pstyle);
    if (frequency == null) {
      frequency = new HQNvector();
    }
    HQNvector newFreq = new HQNvector(frequency.size());
    for (int i = 0; i < frequency.size(); i++) {
      newFreq.addElement(frequency.elementAt(i));
    }
    // zero frequencies take the previous non-zero value
    if (newFreq.size() > 0 && (new Float((String) newFreq.elementAt(0))).floatValue() != (float) 0) {
      String prevString = "";
      for (int i = 0; i < newFreq.size(); i++) {
        if ((new Float((String) newFreq.elementAt(i))).floatValue() == (float) 0) {
          newFreq.setElementAt(prevString, i);
        } else {
          prevString = (String) newFreq.elementAt(i);
        }
      }
    }
    String psuDeviceType = Tones.findDeviceType((String) psu.get("/PageBufferType"));    
    // For the two special device types, the first frequency is replaced by the old default
    // screening frequency.
    if ((psuDeviceType.equals("(Kodak Approval DCI)") || psuDeviceType.equals("(Approval XP)"))
        && newFreq.size() > 0) {
      newFreq.setElementAt((String) psu.get("/Screening/DefaultFrequency"), 0);
    }
    css.put("/Frequency", newFreq);
    css.put("/OverrideFrequency", (String) psu.get("/Screening/OverrideFrequency"));  
    css.put("/ResolutionUnits", (String) psu.get("/ResolutionUnits"));
    css.put("/ScreenFrequencyUnits", (String) psu.get("/Screening/ScreenFrequencyUnits"));
    css.put("/ScreenExtraGrays", (String) psu.get("/Screening/ScreenExtraGrays"));
    css.put("/LimitGrayLevel", (String) psu.get("/Screening/LimitGrayLevel"));
    css.put("/AccurateScreens", (String) psu.get("/Screening/AccurateScreens"));  
    css.put("/ScreenRotate", (String) psu.get("/Screening/ScreenRotate"));  
    css.put("/ColorantList", colorantList);
    css.put("/HPSOptions", (OrderedRIPConfig) psu.get("/Screening/HPSOptions"));
    css.setOrder(cssOrder);
    return css;
  }  
  
  /**
   * Alter the structure of the calibration file to suit the new format
   */
  
  public boolean docalibration(OrderedRIPConfig calibFile, boolean onePass) {
    // Rewrites every entry of /CalibrationGroup in place. The three arrays are 16-slot
    // channel-type flags with 1 in the slots used by CMYK, RGB and gray respectively.
    HQNvector calibs = (HQNvector) calibFile.get("/CalibrationGroup");
    String[] cmykChans = { "1", "1", "1", "1", "0", "0", "0", "0", 
                           "0", "0", "0", "0", "0", "0", "0", "0"};
    String[] rgbChans = { "1", "1", "1", "0", "0", "0", "0", "0",
                          "0", "0", "0", "0", "0", "0", "0", "0"};
    String[] greyChan = { "1", "0", "0", "0", "0", "0", "0", "0",
                          "0", "0", "0", "0", "0", "0", "0", "0"};
    for (int i = 0; i < calibs.size(); i++) {
      OrderedRIPConfig entry = (OrderedRIPConfig) calibs.elementAt(i);
      // With onePass set, each adjacent pair of measured and calibration values is swapped (see
      // trasposexy), either in every inner vector or in the single flat vector, and the profile is
      // reset to Linear. The type of the first measured element decides which form applies to the
      // whole list.
      if (onePass) {
        HQNvector temp = (HQNvector) entry.get("/MeasuredData");
        if (temp.elementAt(0) instanceof HQNvector) {
          for (int j = 0; j < temp.size(); j++) {
            temp.setElementAt(trasposexy((HQNvector) temp.elementAt(j)), j);
          }
          entry.put("/MeasuredData", temp);
          temp = (HQNvector) entry.get("/CalibrationData");
          for (int j = 0; j < temp.size(); j++) {
            temp.setElementAt(trasposexy((HQNvector) temp.elementAt(j)), j);
          }
          entry.put("/CalibrationData", temp);
        } else {
          HQNvector oldmeas = (HQNvector) entry.get("/MeasuredData");
          oldmeas = trasposexy(oldmeas);
          entry.put("/MeasuredData", oldmeas);
          oldmeas = (HQNvector) entry.get("/CalibrationData");
          oldmeas = trasposexy(oldmeas);
          entry.put("/CalibrationData", oldmeas);
        }          
        entry.put("/Profile", "(Linear)");
      }
      String colorSpace = (String) entry.get("/ColorSpace");
      HQNvector channelColors = (HQNvector) entry.get("/ChannelColors");
      // A missing /ChannelColors, or further down a missing /WhitePoint or /MeasurementParams,
      // ends the conversion with false. Entries before this one have already been changed in place
      // by then.
      if (channelColors == null) {
        return false;
      }
      // Gray entries take NegativeMedia from their first old channel colour, true unless that
      // colour is (Positive), and their channel list is reduced to (Gray) alone.
      if (colorSpace.equals("(Gray)")) {
        if (((String)channelColors.elementAt(0)).equals("(Positive)")) {
          entry.put("/NegativeMedia","false");
        } else {
          entry.put("/NegativeMedia","true");
        }
        entry.put("/ColorSpace", "(DeviceGray)");
        entry.put("/ChannelType", new HQNvector(greyChan));
        entry.put("/ViewingChannelName", "(Gray)");
        // reset the channel colour
        channelColors.removeAllElements();
        channelColors.addElement("(Gray)");
        entry.put("/ChannelColors", channelColors);
      } else if (colorSpace.equals("(RGB)")) {
        entry.put("/ColorSpace", "(DeviceRGB)");
        entry.put("/ChannelType", new HQNvector(rgbChans));
        entry.put("/NegativeMedia","false");
        entry.put("/ViewingChannelName", "(Red)");
        // reset the channel colour
        channelColors.removeAllElements();
        channelColors.addElement("(Red)");
        channelColors.addElement("(Green)");
        channelColors.addElement("(Blue)");
        entry.put("/ChannelColors", channelColors);
      } else if (colorSpace.equals("(CMYK)")) {
        entry.put("/ColorSpace", "(DeviceCMYK)");
        entry.put("/ChannelType", new HQNvector(cmykChans));
        entry.put("/NegativeMedia","false");
      } 
      // fix white point
      HQNvector stdWhite = (HQNvector) entry.get("/WhitePoint");
      if (stdWhite == null) {
        return false;
      }
      String[] mywhite = {"0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0",	"0.0", 
                          "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
      // Pads to 16 values: old values fill the leading slots and the rest stay 0.0, so a
      // three-value white point becomes its three values followed by thirteen zeros. The old list
      // must not hold more than 16 values.
      HQNvector fixedWhite = new HQNvector(mywhite);
      for (int j = 0; j < stdWhite.size(); j++) {
        fixedWhite.setElementAt(stdWhite.elementAt(j), j);
      }
      entry.put("/WhitePoint", fixedWhite);
      // copy in as many values as exist, rest are zero
      HQNvector measParms = (HQNvector) entry.get("/MeasurementParams");
      if (measParms == null) {
        return false;
      }
      HQNvector fixedParms = new HQNvector(mywhite);
      for (int j = 0; j < measParms.size(); j++) {
        fixedParms.setElementAt(measParms.elementAt(j), j);
      }
      entry.put("/MeasurementParams", fixedParms);
      // The calibration key order is applied to each entry before it is stored back in the group.
      entry.setOrder(calibOrder);
      calibs.setElementAt(entry, i);
    }
    return true;
  } 

  /**
   * Convert the saved css managers into a suitable form
   */
  public boolean doCSSManager(HQNvector allcsses) {
    // Walks every device that dopsu registered. Each of its setups is pruned to the nine identity
    // keys below, and the device name loses the .mig suffix dopsu may have added before its
    // parentheses are escaped.
    for (Enumeration enumeration = Upgrade.cssDevicesTable.keysElements(); 
        enumeration.hasMoreElements ();) {
      HashEntry mentry = (HashEntry) enumeration.nextElement ();
      String devname = ((Key) mentry.key).getName();
      HQNvector dele = (HQNvector)((OrderedRIPConfig)mentry.value).get("/CSSEntries");
      HQNvector mycss = new HQNvector();
      OrderedRIPConfig device = new OrderedRIPConfig(); 
      for (int i = 0; i < dele.size(); i++) {
        OrderedRIPConfig csspruned = new OrderedRIPConfig();
        OrderedRIPConfig oldcss = (OrderedRIPConfig) dele.elementAt(i);
        csspruned.put("/InternalID", (String)oldcss.get("/InternalID"));  
        csspruned.put("/UserName", (String)oldcss.get("/UserName"));  
        csspruned.put("/ColorantFamily", (String)oldcss.get("/ColorantFamily"));  
        csspruned.put("/RasterFormatName", (String)oldcss.get("/RasterFormatName"));  
        csspruned.put("/DeviceColorantFamily", (String)oldcss.get("/DeviceColorantFamily"));  
        csspruned.put("/SeparationStyle", (String)oldcss.get("/SeparationStyle"));  
        csspruned.put("/Screened", (String)oldcss.get("/Screened"));  
        csspruned.put("/RasterFormat", (String)oldcss.get("/RasterFormat"));  
        csspruned.put("/Style", (String)oldcss.get("/Style"));  
        mycss.addElement(csspruned);
      }
      // Strips the four characters of .mig, so a table name Proof.mig is written out as Proof.
      if (devname.endsWith(".mig")) {
        devname = devname.substring(0,devname.length()-4);
      }
      device.put("/Device", "(" + StringUtil.escapeAllParentheses(devname) + ")");
      device.put("/Setups", mycss);
      allcsses.addElement(device);
    }
    return true;
  }

  /**
  * Transfer the presscalibration into hcms
  */
  public boolean doHCMS(OrderedRIPConfig hcmsfile, HQNvector pressAbstractions, String 
                         interleavingStyle) {
    // Always turns on the colour-management override. Only for the DeviceGray interleaving style,
    // it finds the press abstraction whose /SetupName matches this file through
    // RIPConfigHasSameNameKey and calls that entry's copy with the file. Returns true in every
    // case.
    hcmsfile.put("/OverrideColorManagement", "true");
    if (interleavingStyle.equals("DeviceGray")) {
       int indexOf = pressAbstractions.indexOf (new RIPConfigHasSameNameKey (hcmsfile, "/SetupName"));
    if (indexOf != -1) {
         ((OrderedRIPConfig)pressAbstractions.elementAt (indexOf)).copy (hcmsfile);
       }
    }
    return true;
  }
  
  /**
   * Transfer devices across to new format
   */
  public boolean doDevices(HQNvector devices) {
    // Renames Device, Type and Address to DeviceName, DeviceType and DeviceAddress in each entry.
    // Each value is stored under its new key before the old key is removed.
    for (int i = 0; i<devices.size(); i++) {
      OrderedRIPConfig entry = (OrderedRIPConfig)devices.elementAt(i);
      entry.put("/DeviceName", entry.get("/Device"));
      entry.remove("/Device");
      entry.put("/DeviceType", entry.get("/Type"));
      entry.remove("/Type");
      entry.put("/DeviceAddress", entry.get("/Address"));
      entry.remove("/Address");
    }
    return true;
  }
  
  
  /**
   * Save the new profile information
   */  
  public boolean doProfile(OrderedRIPConfig rout) {
    // External CRD names keep their text from index 20 onward behind a new (icccrd prefix. A name
    // made of 20 leading characters followed by a.crd) therefore becomes (icccrda.crd). An empty
    // or absent list is skipped.
    OrderedRIPConfig profile = (OrderedRIPConfig) rout.get("/Profile");
    HQNvector crds = (HQNvector) profile.get("/ExternalCRDs");
    if (crds != null && crds.size() != 0) {
      for (int i = 0; i < crds.size(); i++) {
        OrderedRIPConfig crd = (OrderedRIPConfig) crds.elementAt(i);
        crd.put("/CRDFileName", "(icccrd" + ((String) crd.get("/CRDFileName")).substring(20));
        crds.setElementAt(crd, i);
      }
      profile.put("/ExternalCRDs", crds);
   }
    // The linearization list must exist; a default channel is appended when no entry is named
    // (Default).
    HQNvector correct = (HQNvector) profile.get("/Linearization");
    addDefaultColorLinearization(correct);
    profile.put("/Linearization", correct);
    rout.put("/Profile", profile);
    return true;  
  }

  /**
   * Transfer Inputs across to new format
   */
  public boolean doInputs(OrderedRIPConfig portdir) {
    // Spool-folder channels gain /Exclude false and /Prefixes () placed before /DelOK in their
    // parameters. Channels of any other class, or without a class or parameters, are left
    // unchanged.
    HQNvector chans = (HQNvector) portdir.get("/InputChannels");
    for (int i = 0; i < chans.size(); i++) {
      OrderedRIPConfig chan = (OrderedRIPConfig) chans.elementAt(i);
      String cls = (String) chan.get("/ChannelClass");
      if (cls != null && cls.equals("(SpoolFolder)")) {
        OrderedRIPConfig parms = (OrderedRIPConfig) chan.get("/InputChannelParameters");
        if (parms != null) {
          parms.putBefore("/Exclude", "false", "/DelOK");
          parms.putBefore("/Prefixes", "()", "/DelOK");
        }  
      }     
    }
    return true;
  } 
  
  /**
   * Convert the saved trapsets into a new form
   */
  public boolean doTrapSets(OrderedRIPConfig trapfile, String olddirname, String newdirname) {
    // A missing file or /TrapSets list returns false before anything is changed.
    if (trapfile == null) {
      return false;
    }

    HQNvector trapdicts = (HQNvector) trapfile.get("/TrapSets");
    if (trapdicts == null) {
      return false;
    }
    for (int i = 0; i < trapdicts.size(); i++) {
      OrderedRIPConfig trapdict = (OrderedRIPConfig) trapdicts.elementAt(i);
      // put these here so that they come out in the record properly.
      trapdict.put("/TrapThreshold", (HQNvector) trapdict.get("/ThresholdCMYKStep"));
      trapdict.put("/CenterlineEnable", (String) trapdict.get("/doCenterline"));
      trapdict.put("/CenterlineThreshold", (String) trapdict.get("/CenterLineLimit"));
      trapdict.put("/WidthRatioLimit", (String) trapdict.get("/trapStrokeRatio"));
      // these moved
      trapdict.put("/NormalWidth", (String) trapdict.get("/normalWidth"));
      trapdict.put("/BlackWidth", (String) trapdict.get("/blackWidth"));
      trapdict.put("/ImageWidth", (String) trapdict.get("/imageWidth"));
      trapdict.put("/TextWidth", (String) trapdict.get("/textWidth"));
      trapdict.put("/TextSizeThreshold", (String) trapdict.get("/textSize"));
      trapdict.remove("/ThresholdCMYKStep");
      trapdict.remove("/doCenterline");
      trapdict.remove("/CenterLineLimit");
      trapdict.remove("/trapStrokeRatio");
      trapdict.remove("/normalWidth");
      trapdict.remove("/blackWidth");
      trapdict.remove("/imageWidth");
      trapdict.remove("/textWidth");
      trapdict.remove("/textSize");

      // now do trapoptions
      OrderedRIPConfig options = (OrderedRIPConfig) trapdict.get("/TrapOptions");
      // Each trap option is copied to its new name before its old name is removed; every trap set
      // must carry /TrapOptions.
      options.put("/ReduceAmount", (HQNvector) options.get("/reduce"));
      options.put("/ImageColor", (HQNvector) options.get("/image"));
      options.put("/HighlightColor", (HQNvector) options.get("/highlight"));
      options.put("/ObjectCountAbort", (String) options.get("/doCeiling"));
      options.put("/ObjectCountAbortLimit", (String) options.get("/ceilingLimit"));    
      options.remove("/reduce");
      options.remove("/image");
      options.remove("/highlight");
      options.remove("/doCeiling");
      options.remove("/ceilingLimit");
    }
    return true;
  }


  /**
   * A single default linearization channel, built on first use and then shared; the same instance
   * is appended to every list that lacks it.
   */
  private static OrderedRIPConfig defaultLinear = null;

  /**
   * Add a default channel linearization if one is not present.
   */
  private void addDefaultColorLinearization(HQNvector curves) {
    if (defaultLinear == null) {
      defaultLinear = new OrderedRIPConfig ();
      defaultLinear.put("/ChannelName", "(Default)");
      defaultLinear.put("/ChannelColor", "/Default");
      String[] defaultcurve = {"0.0000", "0.0000", "1.0000", "1.0000"};
      defaultLinear.put("/DefaultCurve",  new HQNvector(defaultcurve));//put in Default channel !!
      HQNvector tables = new HQNvector();
      OrderedRIPConfig dottbl = new OrderedRIPConfig();
      dottbl.put("/TableName", "(% Dot)");
      String[] tbl = {"0", "1", "100", "0"};
      dottbl.put("/TableValues",  new HQNvector(tbl));
      tables.addElement(dottbl);
      dottbl = new OrderedRIPConfig();
      dottbl.put("/TableName", "(Dot Gain)");
      dottbl.put("/TableValues",  new HQNvector(tbl));
      dottbl.put("/Relative", "true");
      tables.addElement(dottbl);
      defaultLinear.put("/ConversionTables",  tables);//put in Default channel !!
    }
    // Presence is tested by channel name through RIPConfigHasSameNameKey, so a list that already
    // has a (Default) channel is left alone.
    if (!curves.contains(new RIPConfigHasSameNameKey (defaultLinear, "/ChannelName"))) {
      curves.addElement(defaultLinear); 
    }
  }

  /**
   * This method returns a mapping from upgraded plugin names to the real plugin names
   * @return a mapping object with names ("none"+File.separator+"none.i32" -> "none.i32" etc).
   */
  public RIPConfig getPluginPathMapping () {
    RIPConfig pluginNames = new RIPConfig ();
    String fs = SystemProperty.getFileSeparator();
    // Entries exist only when SystemProperty.getOS() returns 0. The none-plugin entry depends on
    // getArch, where 0 gives .i32 and 1 gives .axp, while the other two entries always use .i32
    // names. Any other OS gives an empty mapping.
    if (SystemProperty.getOS() == 0) {
      if (SystemProperty.getArch() == 0) {
           pluginNames.put ("none" + fs + "none.i32", "none.i32");
      } else if (SystemProperty.getArch() == 1) {
           pluginNames.put ("none" + fs + "none.axp", "none.axp");
      }
      pluginNames.put ("hqkodak" + fs + "hqkodak.i32", "approval" + fs + "approval.i32");
      pluginNames.put ("ApprovalXP" + fs + "ApprovalXP.i32", "approval" + fs + "kdkofe.i32");  
    }
    return pluginNames;
  }

/**
 * Returns device parameters for the page setup's /Plugin, which dopsu has set. TIFF and the
 * approval and kdkofe families start from getDefaultDeviceParams and take the old values over
 * those defaults. Any other plugin gets dppsetup back unchanged.
 */
public OrderedRIPConfig deviceParameters (OrderedRIPConfig dppsetup, OrderedRIPConfig psu, 
                                          String oldprefix, String newprefix) {

  String fs = SystemProperty.getFileSeparator();
  String pstyle = StringUtil.pstostring((String) psu.get("/Plugin"));
  if (PluginUtil.isTiff(pstyle)) {
    OrderedRIPConfig newDeviceDetails =  getDefaultDeviceParams(pstyle);
    if (dppsetup != null) {
      newDeviceDetails.copy(dppsetup);
    }
    // default these 
    newDeviceDetails.put("/TiffColorGen", "(None)");
    // The stored format is cut to the text between index 14 and its final character, and only the
    // first character of that text is tested: m gives multiple strips and anything else gives a
    // single strip.
    String format = (String) newDeviceDetails.get("/TiffFormat");
    format = format.substring(14,format.length()-1);
    format = ((format.charAt(0) == 'm') ? "(Multiple strips)" : "(Single strip)");
    newDeviceDetails.put("/TiffFormat", format);
    return newDeviceDetails;
  } else if (PluginUtil.isApproval(pstyle) || PluginUtil.isKdkofe(pstyle)) {
    String devname = (String) psu.get("/PageBufferType");
    OrderedRIPConfig newDeviceDetails = getDefaultDeviceParams(pstyle);
    if (dppsetup != null) {
      newDeviceDetails.copy(dppsetup);
    }
    // For kdkofe, values come from the device details file under newprefix. Its resolution becomes
    // a two-element /HWResolution on the page setup. Donors come from the old setup's donor names
    // when those are present, and otherwise from the Donors list in the details file.
    if (PluginUtil.isKdkofe(pstyle)) {
      //transfer values from approval ofe files to the kodak params
      OrderedRIPConfig details = new OrderedRIPConfig(newprefix + "Devices" + fs + "Approval"
                                                      + fs + "misc" + fs + "Details" + fs 
                                                      + StringUtil.pstostring(devname));
      String devres = (String) details.get("/Details/Resolution");
      if (devres != null) {
        HQNvector presVector = new HQNvector (2);
        presVector.addElement (devres);
        presVector.addElement (devres);
        psu.put ("/HWResolution", presVector);
      }
      if (dppsetup != null && dppsetup.get("/KodakMediaSaving") != null) {
        newDeviceDetails.put("/KodakOptimiseMedia", dppsetup.get("/KodakMediaSaving"));
      }
      if (dppsetup != null && dppsetup.get("/KodakCyanDonorName") != null) {
        newDeviceDetails.put("/KodakCyanDonor", dppsetup.get("/KodakCyanDonorName"));
        newDeviceDetails.put("/KodakMagentaDonor", dppsetup.get("/KodakMagentaDonorName"));
        newDeviceDetails.put("/KodakYellowDonor", dppsetup.get("/KodakYellowDonorName"));
        newDeviceDetails.put("/KodakBlackDonor", dppsetup.get("/KodakBlackDonorName"));
      } else {
        // Only the Cyan, Magenta, Yellow and Black donors are mapped, with types 1 to 4 choosing
        // the donor colour in that order. A Magenta entry of type 4 therefore sets the magenta
        // donor to (Black); other types keep the default.
        HQNvector params = (HQNvector) details.get("/Details/Donors");
        for (int i = 0; i<params.size(); i++) {
          OrderedRIPConfig entry = (OrderedRIPConfig)params.elementAt(i);
          String ekey = StringUtil.pstostring((String) entry.get("/Name"));
          if (ekey.equals("Cyan") || ekey.equals("Magenta") || ekey.equals("Yellow")
                               || ekey.equals("Black")) {
            ekey = "/Kodak" + ekey + "Donor";
            int entryType = (new Integer((String) entry.get("/Type"))).intValue();
            String newType = null;
            if (entryType == 1) {
              newType = "(Cyan)";
            } else if (entryType == 2) {
              newType = "(Magenta)";
            } else if (entryType == 3) {
              newType = "(Yellow)";
            } else if (entryType == 4) {
              newType = "(Black)";
            }
            if (newType != null) {
              newDeviceDetails.put(ekey, newType);
            }
          }
        }
      }
    } 
    // Feature files map to a control setting only when /Feature is true. The accepted names differ
    // between the two plugin families, and unmatched names keep the default. Either way, the
    // feature is then switched off on the page setup.
    String controlFile = (String) psu.get("/FeatureFile");
    String kodControl = null;
    boolean feature = (Boolean.valueOf((String) psu.get("/Feature"))).booleanValue();
    if (PluginUtil.isApproval(pstyle)) {   
      if (feature && controlFile.equals("(Control Strip - Horizontal)")) {
        kodControl = "(Horizontal)";
      } else if (feature && controlFile.equals("(Control Strip - Vertical)")) {
        kodControl = "(Vertical)";
      } else if (feature && (controlFile.equals("(Control Strip - Thin Vertical)") ||
                       controlFile.equals("(Control Strip - Left)"))) {
        kodControl = "(Thin Vertical)";
      }
    } else if (PluginUtil.isKdkofe(pstyle)) {
      if (feature && controlFile.equals("(Horizontal)")) {
        kodControl = "(Thin Horizontal)";
      } else if (feature && controlFile.equals("(Vertical)")) {
        kodControl = "(Thin Vertical)";
      }
    } 
    if (kodControl != null) {
      newDeviceDetails.put("/KodakControl", kodControl);
    }
    psu.put("/Feature", "false");
    psu.put("/FeatureFile", "()");      
    // Any press file other than (Not Calibrated) is stored in upper case.
    String pressFile = (String) newDeviceDetails.get("/KodakPressFile");
    if ((pressFile != null) && !pressFile.equals("(Not Calibrated)")) {
      newDeviceDetails.put("/KodakPressFile", pressFile.toUpperCase());
    }
    return newDeviceDetails;
  } 
  return dppsetup;
}


  /**
   * Complete default parameter sets for TIFF and for the approval and kdkofe families; any other
   * plugin gives null, and deviceParameters asks only for those three.
   */
  private OrderedRIPConfig getDefaultDeviceParams(String pstyle) {
    if (PluginUtil.isTiff(pstyle)) {
      OrderedRIPConfig defaultparams = new OrderedRIPConfig();
      defaultparams.put ("/TiffResetCounter","false");
      defaultparams.put ("/TiffUse8Dot3","false");
      defaultparams.put ("/TiffJobnameprefix","false");
      defaultparams.put ("/TiffProcessWindow","false");
      defaultparams.put ("/TiffProcessEnable","false");
      defaultparams.put ("/TiffProcessCommand","()");
      defaultparams.put ("/TiffPadTo32Bit","false");
      defaultparams.put ("/TiffAntiAlias","(None)");
      defaultparams.put ("/TiffCompress","(None)");
      defaultparams.put ("/TiffByteswap","(IBM PC)");
      defaultparams.put ("/TiffBitflip","false");
      defaultparams.put ("/TiffJobname","false");
      defaultparams.put ("/TiffResolution","false");
      defaultparams.put ("/TiffFormat","(Multiple strips)");
      defaultparams.put ("/TiffSuffix","(TIF)");
      defaultparams.put ("/TiffStem","(TIFF)");
      defaultparams.put ("/TiffFolder","()");
      defaultparams.put ("/TiffColorGen","(None)");
      return defaultparams;
    } else if (PluginUtil.isApproval(pstyle) || PluginUtil.isKdkofe(pstyle)) {
      OrderedRIPConfig defaultparams = new OrderedRIPConfig();
      defaultparams.put ("/KodakRecipe5","(None)");
      defaultparams.put ("/KodakRecipe4","(None)");
      defaultparams.put ("/KodakRecipe3","(None)");
      defaultparams.put ("/KodakRecipe2","(None)");
      defaultparams.put ("/KodakRecipe1","(None)");
      defaultparams.put ("/KodakSpot6Density","0");
      defaultparams.put ("/KodakSpot5Density","0");
      defaultparams.put ("/KodakSpot4Density","0");
      defaultparams.put ("/KodakSpot3Density","0");
      defaultparams.put ("/KodakSpot2Density","0");
      defaultparams.put ("/KodakSpot1Density","0");
      defaultparams.put ("/KodakSpot6DonorInfo","(None)");
      defaultparams.put ("/KodakSpot5DonorInfo","(None)");
      defaultparams.put ("/KodakSpot4DonorInfo","(None)");
      defaultparams.put ("/KodakSpot3DonorInfo","(None)");
      defaultparams.put ("/KodakSpot2DonorInfo","(None)");
      defaultparams.put ("/KodakSpot1DonorInfo","(None)");
      defaultparams.put ("/KodakBlackDensity","0");
      defaultparams.put ("/KodakYellowDensity","0");
      defaultparams.put ("/KodakMagentaDensity","0");
      defaultparams.put ("/KodakCyanDensity","0");
      defaultparams.put ("/KodakBlackDonor","(Black)");
      defaultparams.put ("/KodakYellowDonor","(Yellow)");
      defaultparams.put ("/KodakMagentaDonor","(Magenta)");
      defaultparams.put ("/KodakCyanDonor","(Cyan)");
      defaultparams.put ("/KodakNumCopies","1");
      defaultparams.put ("/KodakForceProcess","false");
      defaultparams.put ("/KodakRotate","false");
      defaultparams.put ("/KodakOptimiseMedia","true");
      defaultparams.put ("/KodakControl","(\\(None\\))");
      defaultparams.put ("/KodakOversize","(Scale To Fit)");
      defaultparams.put ("/KodakPressFile","(Not Calibrated)");
      defaultparams.put ("/KodakSpot6Equivalent","(None)");
      defaultparams.put ("/KodakSpot6Angle","0.0");
      defaultparams.put ("/KodakSpot6Frequency","0.0");
      defaultparams.put ("/KodakSpot5Equivalent","(None)");
      defaultparams.put ("/KodakSpot5Angle","0.0");
      defaultparams.put ("/KodakSpot5Frequency","0.0");
      defaultparams.put ("/KodakSpot4Equivalent","(None)");
      defaultparams.put ("/KodakSpot4Angle","0.0");
      defaultparams.put ("/KodakSpot4Frequency","0.0");
      defaultparams.put ("/KodakSpot3Equivalent","(None)");
      defaultparams.put ("/KodakSpot3Angle","0.0");
      defaultparams.put ("/KodakSpot3Frequency","0.0");
      defaultparams.put ("/KodakSpot2Equivalent","(None)");
      defaultparams.put ("/KodakSpot2Angle","0.0");
      defaultparams.put ("/KodakSpot2Frequency","0.0");
      defaultparams.put ("/KodakSpot1Equivalent","(None)");
      defaultparams.put ("/KodakSpot1Angle","0.0");
      defaultparams.put ("/KodakSpot1Frequency","0.0");
      defaultparams.put ("/KodakBlackEquivalent","(~4 0 4)");
      defaultparams.put ("/KodakBlackAngle","0.0");
      defaultparams.put ("/KodakBlackFrequency","0.0");
      defaultparams.put ("/KodakYellowEquivalent","(~3 0 3)");
      defaultparams.put ("/KodakYellowAngle","0.0");
      defaultparams.put ("/KodakYellowFrequency","0.0");
      defaultparams.put ("/KodakMagentaEquivalent","(~2 0 2)");
      defaultparams.put ("/KodakMagentaAngle","0.0");
      defaultparams.put ("/KodakMagentaFrequency","0.0");
      defaultparams.put ("/KodakCyanEquivalent","(~1 0 1)");
      defaultparams.put ("/KodakCyanAngle","0.0");
      defaultparams.put ("/KodakCyanFrequency","0.0");
      defaultparams.put ("/KodakRecipe1Angle","0.0");
      defaultparams.put ("/KodakRecipe1Frequency","0.0");
      defaultparams.put ("/KodakRecipe2Angle","0.0");
      defaultparams.put ("/KodakRecipe2Frequency","0.0");
      defaultparams.put ("/KodakRecipe3Angle","0.0");
      defaultparams.put ("/KodakRecipe3Frequency","0.0");
      defaultparams.put ("/KodakRecipe4Angle","0.0");
      defaultparams.put ("/KodakRecipe4Frequency","0.0");
      defaultparams.put ("/KodakRecipe5Angle","0.0");
      defaultparams.put ("/KodakRecipe5Frequency","0.0");
      return defaultparams;
    } return null;
  }  
  
  /**
   * Level 2 becomes 3, and every other value is returned unchanged.
   */
  private String deduceLanguageLevel(String levelIn) {
    if (levelIn.equals("2")) {
      return "3";
    }
    return levelIn;
  }
  
  /**
   * Linear search of Tones.freqArray for the entry whose /Plugin equals the given page buffer
   * type. When nothing matches, or the table is absent, it shows a message and returns null.
   */
  private  HQNvector getPluginFrequency(String deviceType) {
   HQNvector rHQNvector = null;    
    if (Tones.freqArray != null) {
      for (int index = 0; index < Tones.freqArray.size(); index++) {
        RIPConfig tmp = (RIPConfig) Tones.freqArray.elementAt(index);
         if (deviceType.equals((String) tmp.get("/Plugin"))) {
             rHQNvector = (HQNvector) tmp.get("/Frequency");
             return rHQNvector;
         }
      }
    }
    UpgradeGUI.displayMessage("No Frequency information found for device " + deviceType + "\n");
    return rHQNvector;
  }
  
  /**
   * Run-length output is decided first: 256 values give 8-bit RLE and any other count gives 10-bit
   * RLE. Otherwise the local rgb holds the parsed requiresScreens flag. Two values per component
   * give Halftone, Fixed screen or Fixed halftone from that flag and from interleaving, and larger
   * counts give Externally screened or Contone.
   */
  private String deduceScreenPart(String cSSSeparationStyle, String requiresScreens,
                          boolean interleavedRGB) {
    boolean rgb = new Boolean(requiresScreens).booleanValue();
    if (runLength) {
      if ((valuesPerComponent.intValue()) == 256) {
        return "8-bit RLE";
      } else {
        return "10-bit RLE";
      }
    }
    if (valuesPerComponent.intValue() == 2) {
        if (rgb) {
          return "Halftone";
        } else if (interleavedRGB) {
          return "Fixed screen";
        } else {
          return "Fixed halftone";
        }
    } else {
        if (rgb) {
          return "Externally screened";
        } else {
          return "Contone";   
        }
    }  
  }
  
  /**
   * Maps the style codes to words and builds a bracketed string with escaped parentheses. For
   * separation code 4, interleaving code 2, two values per component, no run length and
   * requiresScreens false, the result is (Composite \(Fixed screen, Pixel\)). Interleaving code 1
   * maps to ( ), which leaves out the interleave suffix.
   */
  private String deduceRasterFormatName(String requiresScreens) {
    String separationStyle = (String) sepStyledict.get(this.separationStyle);
    String interleavingStyle = (String) interleaveStyledict.get(this.interleavingStyle);
    boolean interleavedRGB = !(interleavingStyle.equals("( )"));
    String screenpart = deduceScreenPart(separationStyle, requiresScreens, interleavedRGB);
    String rfrmName = "(" + separationStyle + " \\(" + screenpart;
    if (interleavedRGB) {
      rfrmName = rfrmName + ", " + interleavingStyle;
    }
    rfrmName = rfrmName + "\\))";
    return rfrmName;
  }
  
  /**
   * Counts colorants beyond the base entries of the family: those above 2 for gray, above 4 for
   * RGB and above 5 for any other family, never below zero. A CMYK-family list of 8 entries
   * reports 3.
   */
  private String findSpotColors(int colListSize, String colorantFamily) {
    int spot = 0;
    if (colorantFamily.equals("(DeviceGray)")) {
      if (colListSize > 2) {
        spot = colListSize - 2;
      } else {
        spot = 0;
      }
    } else if (colorantFamily.equals("(DeviceRGB)")) {
      if (colListSize > 4) {
        spot = colListSize - 4;
      } else {
        spot = 0;
      }
    } else {
           if (colListSize > 5) {
        spot = colListSize - 5;
      } else {
        spot = 0;
      }
    }
    return Integer.toString(spot);
  }
  
  /**
   * Screened when the output is run-length or has two values per component, which is a one-bit
   * depth.
   */
  private String deduceScreenedFlag() {
      if (runLength) {
        return "true";
      } 
      if (valuesPerComponent.intValue() == 2) {
        return "true";
      }
      return "false";
  }
  
  /**
   * Separating setups allow Integer.MAX_VALUE extra colorants, written as 2147483647, and
   * composite setups allow none.
   */
  private String findMaxExtraColorants() {
    if (separations) {
      return Integer.toString(Integer.MAX_VALUE);
    } else {
      return "0";
    }
  }
  
  /**
   * Entries starting with / are colorant names, and the first other entry is a bit depth n, giving
   * 2 to the power n: 1 gives 2 and 8 gives 256. No tone vector gives 2, and a vector holding only
   * names gives 256. The depth must parse as an integer.
   */
  private int deduceValuesPerComponent() {
    int rgbbits;
    if (tonesVector == null) {
      return 2;
    } else {
      // the first non-colorant entry is the bit depth
      for (int i = 0; i < tonesVector.size(); i++) {
        String index = (String) tonesVector.elementAt(i);
        if (!index.startsWith("/")) {
          rgbbits = new Integer(index).intValue();
          return (0x1 << rgbbits);
        }
      }
    return 256;
    }
  }
  
  /**
   * Returns the /SeparationAngle, without its parentheses, of the first entry whose
   * /SeparationName equals the given name, or 45.0 when no entry matches.
   */
  private String deduceSpotColorAngle(String thisSepName, HQNvector theSepList) {
    for (int index = 0; index < theSepList.size(); index++) {
       OrderedRIPConfig separation = (OrderedRIPConfig) theSepList.elementAt(index);
       if(thisSepName.equals((String) separation.get("/SeparationName"))) {
         return StringUtil.pstostring((String) separation.get("/SeparationAngle"));
       }
    }
    return "45.0";
  }

  /**
   * Builds the list in one of three ways, fills the colorant keys in a second pass, then appends
   * recipe colours for the two special device types. Separation entries from the old setup are
   * reused rather than rebuilt, so their dictionaries in /SeparationList change as well.
   */
  private HQNvector createColorantList(OrderedRIPConfig psu) {
      HQNvector colorantList = new HQNvector(50);
      Boolean isOn = new Boolean(true);
      HQNvector separationList = (HQNvector) psu.get("/SeparationDetail/SeparationList");
      int lastPos = separationList.size();
      Boolean emulateAllSpot = Boolean.valueOf((String) 
                                             psu.get("/SeparationDetail/AllSpotColors"));
      boolean emulatingAllSpot = emulateAllSpot.booleanValue();
      // Inserting at the end before removing at i keeps index i valid, so the default spot entry
      // ends up last. Only the first such entry is moved.
      if (separations) {
      // move default spot colour to last position
        for (int i = 0; i < lastPos; i++) {
          OrderedRIPConfig entry = (OrderedRIPConfig) separationList.elementAt(i);
          if (((String) entry.get("/SeparationName")).equals("(\\(Default Spot Color\\))")) {
            separationList.insertElementAt(entry, lastPos);
            separationList.removeElementAt(i);
            break;
          }
        }
        colorantList = (HQNvector) separationList.clone();
      } else  if (tonesVector == null) {
          OrderedRIPConfig internalList = new OrderedRIPConfig();
          internalList.put("/ColorantName", "(Gray)");
          internalList.put("/PrintColorant", "1");
          internalList.put("/ColorantAngle", "45.0");
          internalList.put("/ColorantInkType", "(Normal)");
          internalList.put("/ColorantFlags", "1");
          internalList.setOrder(colListOrder);
          colorantList.addElement(internalList);
      } else if (tonesVector.elementAt(0).equals("/Gray")) {
          for (int i = 0; i < lastPos; i++) {
            OrderedRIPConfig separation = (OrderedRIPConfig) separationList.elementAt(i);
            if (((String) separation.get("/SeparationName")).equals("(Black)")) {
              OrderedRIPConfig internalList = new OrderedRIPConfig();
              internalList.put("/ColorantName", "(Gray)");
              internalList.put("/ColorantAngle", "45.0");
              isOn = Boolean.valueOf((String) separation.get("/SeparationIsOn"));
              if (isOn.booleanValue()) {
                internalList.put("/PrintColorant", "1");
              } else {
                internalList.put("/PrintColorant", "0");
              }
              internalList.put("/ColorantAngle", 
                            StringUtil.pstostring((String) separation.get("/SeparationAngle")));
              internalList.put("/ColorantInkType", 
                            (String) separation.get("/SeparationInkType"));
              internalList.put("/ColorantFlags", "1");
              internalList.setOrder(colListOrder);
              colorantList.addElement(internalList);
            }
          }
      } else {
        // rgb tones vector
        for (int i =0; i <tonesVector.size(); i++) {
          // Any other tone vector: each /Name entry becomes (Name), maprgb finds the matching
          // process separation, and that separation is renamed and added. For example, /Red
          // becomes (Red), which maps to (Cyan), so the (Cyan) separation is renamed (Red).
          // Unknown names and the bit-depth entry are skipped.
          String rgb = (String) tonesVector.elementAt(i);
          if (rgb.startsWith("/")) {
            rgb = "(" + rgb.substring(1) + ")";
            String cmyk = maprgb(rgb);
            if (cmyk != null) {
              for (int j = 0; j < lastPos; j++) {
                OrderedRIPConfig sep = (OrderedRIPConfig) separationList.elementAt(j);
                if (((String) sep.get("/SeparationName")).equals(cmyk)) {
                  sep.put("/SeparationName", rgb);
                  colorantList.addElement(sep);
                  break;
                }
              }
            }
          }
        }
      } 
      //rebuild the list as in the old code;
      if (separations) {
        for (int i =0; i<colorantList.size(); i++) {
          OrderedRIPConfig entry = (OrderedRIPConfig) colorantList.elementAt(i);
          if (((String) entry.get("/SeparationName")).equals("(\\(Default Spot Color\\))")) {
            entry.put("/ColorantName", "(\\(Other colors in job\\))");
            if (emulatingAllSpot) {
              entry.put("/PrintColorant", "1");
            } else {
              entry.put("/PrintColorant", "0");
            }
            entry.put("/ColorantFlags", "4");
            entry.put("/ColorantAngle", 
                      StringUtil.pstostring((String) entry.get("/SeparationAngle")));
            entry.put("/ColorantInkType", 
                      (String) entry.get("/SeparationInkType"));
            entry.setOrder(colListOrder);
          } else {
            String sepName = (String) entry.get("/SeparationName");
            entry.put("/ColorantName", sepName);
            isOn = Boolean.valueOf((String) entry.get("/SeparationIsOn"));
            if (isOn.booleanValue()) {
              entry.put("/PrintColorant", "1");
            } else {
              entry.put("/PrintColorant", "0");
            }
            if (cmykdict.contains(sepName)) {
              entry.put("/ColorantFlags", "1");
            } else {
              entry.put("/ColorantFlags", "770");
            }
            String otherAngle = (String) entry.get("/SeparationAngle");
            // When the stored angle text is itself one of the cmykdict names, the angle is looked
            // up by that name among the list's entries, with 45.0 as the fallback.
            if (cmykdict.contains(otherAngle)) {
              entry.put("/ColorantAngle", deduceSpotColorAngle(otherAngle, colorantList));
            } else {
              entry.put("/ColorantAngle", 
                      StringUtil.pstostring((String) entry.get("/SeparationAngle")));
            }
            entry.put("/ColorantInkType", 
                      (String) entry.get("/SeparationInkType"));
            entry.setOrder(colListOrder);
          }  
        }
      } else {
          // Composite lists that are not gray take every colorant key from their separation
          // entries, always printing with flags 1.
          if (tonesVector != null) {
            if (!tonesVector.elementAt(0).equals("/Gray")) {
              for (int i = 0; i < colorantList.size(); i++) {
                OrderedRIPConfig entry = (OrderedRIPConfig) colorantList.elementAt(i);
                entry.put("/ColorantName", (String) entry.get("/SeparationName"));
                entry.put("/PrintColorant", "1");
                entry.put("/ColorantAngle", StringUtil.pstostring((String) entry.get("/SeparationAngle")));
                entry.put("/ColorantInkType", (String) entry.get("/SeparationInkType"));
                entry.put("/ColorantFlags", "1");
                entry.setOrder(colListOrder);//some of these are redundant
              }            
            }
          }
        }
        // now add in recipes silently
        String deviceType = Tones.findDeviceType((String)psu.get("/PageBufferType"));
        // For the two special device types, unnamed colours are appended: six specials when the
        // device-type flag is set and one otherwise, followed by five recipes, all built by the
        // factory method below.
        if (deviceType.equals("(Kodak Approval DCI)") || deviceType.equals("(Approval XP)")) {
          if (kodakISXPDevice) {
            colorantList.addElement(kodakCreateDefaultUnnamedRecipeColor("(Special1)"));
            colorantList.addElement(kodakCreateDefaultUnnamedRecipeColor("(Special2)"));
            colorantList.addElement(kodakCreateDefaultUnnamedRecipeColor("(Special3)"));
            colorantList.addElement(kodakCreateDefaultUnnamedRecipeColor("(Special4)"));
            colorantList.addElement(kodakCreateDefaultUnnamedRecipeColor("(Special5)"));
            colorantList.addElement(kodakCreateDefaultUnnamedRecipeColor("(Special6)"));
          } else {
            colorantList.addElement(kodakCreateDefaultUnnamedRecipeColor("(Special1)"));
          }
          colorantList.addElement(kodakCreateDefaultUnnamedRecipeColor("(Recipe1)"));
          colorantList.addElement(kodakCreateDefaultUnnamedRecipeColor("(Recipe2)"));
          colorantList.addElement(kodakCreateDefaultUnnamedRecipeColor("(Recipe3)"));
          colorantList.addElement(kodakCreateDefaultUnnamedRecipeColor("(Recipe4)"));
          colorantList.addElement(kodakCreateDefaultUnnamedRecipeColor("(Recipe5)"));          
        }
      return colorantList;
    }


    /**
     * Fixed printing colorant with flags 1, a 45.0 angle and /Presence 0; only the name varies.
     */
    private OrderedRIPConfig kodakCreateDefaultUnnamedRecipeColor(String colorantName) {
      OrderedRIPConfig color = new OrderedRIPConfig();
      color.put("/ColorantName", colorantName);
      color.put("/PrintColorant", "1");
      color.put("/ColorantAngle", "45.0");
      color.put("/ColorantInkType", "(Normal)");
      color.put("/ColorantFlags", "1");
      color.put("/Presence", "0");
      return color;
  }

  /**
   * Maps an RGB name or its CMYK counterpart to the CMYK separation name: Red and Cyan give Cyan,
   * Green and Magenta give Magenta, Blue and Yellow give Yellow, and Gray and Black give Black.
   * Anything else gives null.
   */
  private String maprgb(String col) {
    if (col.equals("(Red)") || col.equals("(Cyan)")) {
      return "(Cyan)";
    } else if (col.equals("(Green)") || col.equals("(Magenta)")) {
      return "(Magenta)";
    } else if (col.equals("(Blue)") || col.equals("(Yellow)")) {
      return "(Yellow)";
    } else if (col.equals("(Gray)") || col.equals("(Black)")) {
      return "(Black)";
    } 
    return null;
  }

  /**
   * Swaps each adjacent pair in place, so x0 y0 x1 y1 becomes y0 x0 y1 x1, and returns the same
   * vector; the vector is expected to hold an even number of elements.
   */
  private HQNvector trasposexy(HQNvector meas) {
    for (int j = 0; j < meas.size(); j = j + 2) {
      String temp = (String) meas.elementAt(j);
      meas.setElementAt(meas.elementAt(j + 1), j);
      meas.setElementAt(temp, j + 1);
    }
    return meas;
  }

  // convenience code to set up the keys

  private static RIPConfig createSepStyle() {
    // Separation style codes map to the leading word of a raster format name.
    RIPConfig style = new RIPConfig();
    style.put("0", "Monochrome");
    style.put("1", "Separations");
    style.put("4", "Composite");
    return style;
  }
  /**
   * Interleaving code 1 maps to the placeholder ( ) that deduceRasterFormatName treats as not
   * interleaved.
   */
  private static RIPConfig createInterStyle() {
    RIPConfig style = new RIPConfig();
    style.put("1", "( )");
    style.put("2", "Pixel");
    style.put("3", "Band");
    style.put("4", "Frame");
    return style;
  } 

  private static HQNvector initcmykdict() {
    HQNvector temp = new HQNvector(5);
    temp.addElement("(Cyan)");
    temp.addElement("(Magenta)");
    temp.addElement("(Yellow)");
    temp.addElement("(Black)");
    temp.addElement("(\\(Default Spot Color\\))");
    return temp;
  }

  private static HQNvector initrgbdev() {
     HQNvector temp = new HQNvector(3);
    temp.addElement("/Red");
    temp.addElement("/Green");
    temp.addElement("/Blue");
    return temp;
  }

  /**
   * Key order given to every colorant entry built or rewritten in createColorantList.
   */
  private static HQNvector createcolListOrder() {

    HQNvector list = new HQNvector(5);
    
    list.addElement("/ColorantName");
    list.addElement("/PrintColorant");
    list.addElement("/ColorantAngle");
    list.addElement("/ColorantInkType");
    list.addElement("/ColorantFlags");
    return list;
  }

  //Order in version 5.0R0
  
  private static HQNvector createpsuOrder() {
    // Page setup key order, which also covers the keys dopsu adds, such as CSSID, HCMSDevice and
    // the dot-gain keys.
    HQNvector order = new HQNvector(50);
    order.addElement("/CurrentCassette");
    order.addElement("/ExtraOrientation");
    order.addElement("/FilmSaving");
    order.addElement("/HWResolution");
    order.addElement("/MirrorPrint");
    order.addElement("/RequiresUCRTrap");
    order.addElement("/Scaling");
    order.addElement("/TimeSaving");
    order.addElement("/Calibration");
    order.addElement("/CalibrationSet");
    order.addElement("/ToneCurves");
    order.addElement("/IntendedDotGainGroup");
    order.addElement("/IntendedDotGain");
    order.addElement("/ActualDotGainGroup");
    order.addElement("/ActualDotGain");
    order.addElement("/PageBufferType");
    order.addElement("/Plugin");
    order.addElement("/Exposure");
    order.addElement("/FeatureFile");
    order.addElement("/NegativePrint");
    order.addElement("/TrimPage");
    order.addElement("/Feature");
    order.addElement("/ResolutionUnits");
    order.addElement("/FrequencyIndex");
    order.addElement("/HCMSSetup");
    order.addElement("/HCMSDevice");
    order.addElement("/CSSID");
    order.addElement("/OverrideResolution");
    order.addElement("/PageLayout");
    order.addElement("/Options");
    order.addElement("/UCRTrap");
    order.addElement("/Accelerate");
    order.addElement("/DeviceCapabilities");
    order.addElement("/ExtraMediaSelectionKeys");
    order.addElement("/OutputDevicePostscript");
    order.addElement("/OutputDeviceParameters");
    return order;
  }

  private static HQNvector createOptionsOrder() {
    HQNvector order = new HQNvector(20);
    order.addElement("/LanguageLevel");
    order.addElement("/MissingCalibrationSet");
    order.addElement("/MissingFonts");
    order.addElement("/AutoShowpage");
    order.addElement("/ColorExtension");
    order.addElement("/EnableNumCopies");
    order.addElement("/NumCopies");
    order.addElement("/ImagemaskBug");
    order.addElement("/JobPrepFile");
    order.addElement("/JobPrepFlag");
    order.addElement("/PoorPattern");
    order.addElement("/VignetteReplacement");
    order.addElement("/PreserveMono");
    order.addElement("/Extras");//comes last
    return order;
  }

  private static HQNvector createOptXtrasOrder() {
    HQNvector order = new HQNvector(10);
    order.addElement("/PhotoshopDuotones");
    order.addElement("/IllustratorColGrads");
    order.addElement("/QuarkColGrads");
    order.addElement("/FreehandColGrads");
    order.addElement("/IllustratorMissingFonts");
    order.addElement("/PhotoshopRGBCalibrated");
    return order;
  }

  private static HQNvector createTrapOrder() {
    HQNvector order = new HQNvector(10);
    order.addElement("/MaxBlack");
    order.addElement("/MaxInk");
    order.addElement("/OverprintBlackOnly");
    order.addElement("/OverprintGray");
    order.addElement("/BlackGenType");
    order.addElement("/IgnoreSetBlackGeneration");
    order.addElement("/OverprintBlack");
    order.addElement("/TrapType");
    order.addElement("/OverprintProcess");
    order.addElement("/OverprintWhite");
    order.addElement("/AngleCyan");
    order.addElement("/AngleMagenta");
    order.addElement("/AngleYellow");
    order.addElement("/AngleBlack");
    return order;
  }

  /**
   * Separation-style key order, covering the keys doseparations writes.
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

  //Order in version 5.0R0
  private static HQNvector createcalibrationOrder() {
    // Calibration entry key order, applied to each entry after docalibration converts it.
    HQNvector order = new HQNvector(40);
    order.addElement("/EditStatus");
    order.addElement("/Smoothed");
    order.addElement("/HWResolution");
    order.addElement("/ScreenFrequencyRange");
    order.addElement("/ColorSpace");
    order.addElement("/NumberOfChannels");
    order.addElement("/MeasurementParams");
    order.addElement("/ChannelType");
    order.addElement("/WhitePoint");
    order.addElement("/ProfileTimestamp");
    order.addElement("/ScreenFreqUnits");
    order.addElement("/Name");
    order.addElement("/Enabled");
    order.addElement("/MatchResolution");
    order.addElement("/MatchScreenName");
    order.addElement("/MatchScreenFrequency");
    order.addElement("/MatchExposure");
    order.addElement("/ScreenName");
    order.addElement("/Exposure");
    order.addElement("/MatchSign");
    order.addElement("/Profile");
    order.addElement("/ViewingChannelName");
    order.addElement("/MeasurementName");
    order.addElement("/ForceSolids");
    order.addElement("/ResolutionUnits");
    order.addElement("/NegativeMedia");
    order.addElement("/ChannelColors");
    order.addElement("/MeasuredData");
    order.addElement("/CalibrationData");
    order.addElement("/DotgainData");
    return order;
  }
}
