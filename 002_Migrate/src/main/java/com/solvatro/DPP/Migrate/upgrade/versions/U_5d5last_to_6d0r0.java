/*
 * Applies the 5.5-last to 6.0 changes to a parsed configuration, one method per configuration
 * area, each editing the OrderedRIPConfig or HQNvector it is given in place and returning a
 * boolean status. New keys are mostly placed with putBefore, ahead of a named existing key, while
 * later additions use put. Trapping settings move from the old UCRTrap and EasyTrap entries to
 * TrapPro, and colour setups are rewritten as ColorPro setups. createDefaultNoColorSetup builds a
 * fresh setup that carries the same backend defaults doHCMS adds to converted setups.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.util.SystemProperty;
import com.solvatro.util.HQNvector;
import com.solvatro.util.Key;

/**
 * Upgrades from version 5.5.last to 6.0rel.
 */
public class U_5d5last_to_6d0r0 {
 
 /**
  * Returns false only when config is null; otherwise it expects /PageSetup, its /PageLayout and
  * the UCRTrap entries to be present, because each get result is used without a check. MediaSize
  * is cleared to the empty string "()". TrapMasterOptions, TrapType and TrapSet are copied from
  * UCRTrap into PageSetup itself, and ProofReady starts as (None).
  */
 public boolean dopsu(OrderedRIPConfig config,
                      String fromver, String tover, String pd) {
  if (config==null) return false;
  // from 5.5last to 6.0rel.
  OrderedRIPConfig options=(OrderedRIPConfig)config.get("/PageSetup"); 
  OrderedRIPConfig options2=(OrderedRIPConfig)options.get("/PageLayout");
  options2.put("/MediaSize", "()");
  options.putBefore("/TrapMasterOptions", 
                    (OrderedRIPConfig)options.get("/UCRTrap/TrapMasterOptions"),
                    "/UCRTrap");
  // TrapWorks is the only trap type that is renamed; any other value, such as (TrapPro), is copied
  // as it is.
  String tt = (String) options.get("/UCRTrap/TrapType");
  if (tt.equals("(TrapWorks)")) tt="(TrapPro)";
  options.putBefore("/TrapType", tt, "/PageLayout");
  options.putBefore("/TrapSet",
                    (String) options.get("/UCRTrap/TrapSet"),
                    "/PageLayout");
  options.putBefore("/ProofReady",
                    "(\\(None\\))", "/PageLayout");

  return true;
 }

 /**
  * The result is always true, so a caller cannot tell whether the OS check matched and the memory
  * options were added; MinMemoryForSys starts at -1.
  */
 public boolean doConfigRIPOption(OrderedRIPConfig options)
 {
   // on OS codes 3, 4 and 5, turn on LimitMemory and add
   // MinMemoryForSys before SWMemory.
   if  ( SystemProperty.getOS() == 3
         || SystemProperty.getOS() == 4
         || SystemProperty.getOS() == 5
       )
     {
       options.put("/LimitMemory", "true");
       options.putBefore("/MinMemoryForSys", "-1", "/SWMemory");
     }
   return true;
 }

 /**
  * Both new keys are inserted ahead of /EasyTrap before it is removed, so they take its position.
  * The EasyTrap value must be read before the remove below, or TrapProLite would receive nothing.
  */
 public boolean doPassword(OrderedRIPConfig options)
 {
   // TrapPro starts at 0 and the old EasyTrap value moves to
   // TrapProLite.
   options.putBefore("/TrapPro", "0", "/EasyTrap");
   options.putBefore("/TrapProLite",
                     (String) options.get("/EasyTrap"), "/EasyTrap");
   options.remove("/EasyTrap");
   // HCMS, HCMSLite and HCEP are dropped.
   options.remove("/HCMS");
   options.remove("/HCMSLite");
   // HCEP is removed only when the key is present, whereas HCMS and HCMSLite are removed
   // unconditionally.
   if (options.containsKey( Key.lookup("/HCEP") )) {
     options.remove("/HCEP");
   }
   return true;
 }

 /**
  * Each element of /TrapPrefs is one trap set. The method returns false when that list is missing
  * and true otherwise, including for an empty list. Every set is switched to TrapPro and gains a
  * TrapHeight equal to its TrapWidth plus fixed defaults. Its BlackWidth is then converted to a
  * ratio, options TrapPro lacks are removed, and its image placement value is renamed.
  */
 public boolean doTrapSets(OrderedRIPConfig options,
                              String fromver, String tover) {
   // set the TrapMethod to (TrapPro) in all trap sets.
   HQNvector traps = (HQNvector)options.get("/TrapPrefs");
   if (traps == null) return false;
   for (int i=0; i<traps.size(); i++) {
     OrderedRIPConfig ts = (OrderedRIPConfig)( traps.elementAt(i) );
     ts.put("/TrapMethod", "(TrapPro)");
     ts.putBefore("/TrapHeight", (String) ts.get("/TrapWidth"), "/StepLimit");
     ts.putBefore("/HqnSmallObjectProtectionFactor", "0.6", "/StepLimit");
     ts.put("/HqnTrapFeathering", "1");
     ts.put("/InkSet", "(Default CMYK Ink Set)");
     // BlackWidth in TrapPro is not a constant. it is a ratio of TrapWidth
     float s = 1.0f;
     // TrapWidth and BlackWidth must be numeric strings, since new Float throws
     // NumberFormatException otherwise. For example, a BlackWidth of 0.3 with a TrapWidth of 0.2
     // gives s = 1.5, stored as "1.5". A TrapWidth of 0 skips the division and stores "1.0".
     float tw = (new Float( (String) ts.get("/TrapWidth") )).floatValue();
     if (tw != 0) {
       s = (new Float( (String) ts.get("/BlackWidth") )).floatValue();
       s = s / tw;
     }
     ts.put("/BlackWidth", (new Float(s)).toString());
     // TrapPro does not have the following options
     ts.remove("/HqnImageTrapWidth");
     ts.remove("/HqnSmallTextThreshold");
     ts.remove("/HqnSmallTextTrapWidth");
     ts.remove("/HqnTrapWidthRatioLimit");
     ts.remove("/HqnAutoChokeSuperBlack");
     // map image trapping options.
     String t = (String) ts.get("/ImageTrapPlacement");
     // Spread and Choke swap roles: (Spread) becomes (Choke image) and (Choke) becomes (Spread
     // image). (Normal) becomes (Automatic), and any other value is written back unchanged.
     if ( t.equals("(Spread)") ) t = "(Choke image)";
     else if ( t.equals("(Choke)") ) t = "(Spread image)";
     else if ( t.equals("(Normal)") ) t = "(Automatic)";
     ts.put("/ImageTrapPlacement", t);
   }
   return true;
 }

 /**
  * Returns false only for null options; a missing or empty /Screening list is not an error and
  * returns true.
  */
 public boolean doScreenNames (OrderedRIPConfig options) {
   // add some options to each screen.
   // All we have to do at the moment is set Enabled to true and
   // start the DefaultValues list off empty.
   if (options == null) return false;
   HQNvector screens = (HQNvector)options.get("/Screening");
   if ( screens == null || screens.size() <= 0 ) return true; // no screens
   for (int t1i=0; t1i<screens.size(); t1i++) {
		OrderedRIPConfig screen = (OrderedRIPConfig)screens.elementAt(t1i);
     screen.put("/Enabled", "true");
     screen.put("/DefaultValues", "[]");
   } 
   return true;
 }

 /**
  * Rewrites srcprop in place into a ColorPro setup and always returns true. The new front-end keys
  * are inserted ahead of existing ones such as SetupName, Emulating, Lighting, Logo and
  * PreserveBlack, and the backend options are then added with put. Type is overwritten only at the
  * very end because the HFCS test below still needs the old value.
  */
 public boolean doHCMS(OrderedRIPConfig srcprop, HQNvector dstprops,
                       String numpt) {
   // Convert an old HFCS color setup into a ColorPro one.

   srcprop.putBefore("/MaxBlack", "1.0", "/SetupName");
   srcprop.putBefore("/MaxInk", "3.0", "/SetupName");
   srcprop.putBefore("/OverprintBlackOnly", "true", "/SetupName");
   srcprop.putBefore("/OverprintGray", "false", "/SetupName");

   // ColorAdjustments [A B] -> Faster|Better
   String ca = (String) srcprop.get("/ColorAdjustments");
   // Only (Type A) maps to (Faster); every other value becomes (Better).
   if (ca.equals("(Type A)"))
     srcprop.put("/ColorAdjustments", "(Faster)");
   else
     srcprop.put("/ColorAdjustments", "(Better)");

   // Emulating <> (none) -> EmulationColorantFamily (\\(None\\)) Emulating <>
   // Emulating <> != (none) -> EmulationColorantFamily (DeviceCMYK) Emulating <>
   String ce = (String) srcprop.get("/Emulating");
   if (ce.equals("(\\(None\\))")) 
     srcprop.putBefore("/EmulationColorantFamily", "(\\(None\\))", "/Emulating");
   else
     srcprop.putBefore("/EmulationColorantFamily", "(DeviceCMYK)", "/Emulating");

   // InterpretGray is (None) and ColorManageGrayAsCMYK is true.
   srcprop.putBefore("/InterpretGray", "(\\(None\\))", "/Lighting");
   srcprop.putBefore("/ColorManageGrayAsCMYK", "true", "/Lighting");
	
   // Type (HFCS)  -> RGBImages=Picture; CMYKImages=true; RGBImages=true;
   // other Type   -> RGBImages=Other; CMYKImages=false; RGBImages=false;
   String ct = (String) srcprop.get("/Type");
   // The RGBImages profile is taken from the Picture entry for HFCS setups and from the Other
   // entry for every other type. Both user-image flags follow the same split: true for HFCS and
   // false otherwise.
   if ( ct.equals("(HFCS)") ) {
     // for HFCS :
     // map Picture to RGB images and set flags for both CMYK and RGB userimages
     srcprop.putBefore("/RGBImages", (String) srcprop.get("/Picture"), "/Logo");
     srcprop.putBefore("/CMYKImagesFlag", "true", "/PreserveBlack");
     srcprop.putBefore("/RGBImagesFlag", "true", "/PreserveBlack");
   } else {
     // Else
     // use the setup's Other profile on the RGB images category
     srcprop.putBefore("/RGBImages", (String) srcprop.get("/Other"), "/Logo");
     // disable use of userimages profile on CMYK and RGB images
     srcprop.putBefore("/CMYKImagesFlag", "false", "/PreserveBlack");
     srcprop.putBefore("/RGBImagesFlag", "false", "/PreserveBlack");
   }

   // ProoferStyle -> (\\(None\\))
   srcprop.putBefore("/ProoferStyle", "(\\(None\\))", "/PreserveBlack");
 
   // Add new backend sections
   srcprop.put("/IgnoreOverprintMode", "false");
   srcprop.put("/OverprintBlack", "false");
   srcprop.put("/OverprintProcess", "true");
   srcprop.put("/OverprintWhite", "false");
   srcprop.put("/AngleCyan", "15.0");
   srcprop.put("/AngleMagenta", "75.0");
   srcprop.put("/AngleYellow", "0.0");
   srcprop.put("/AngleBlack", "45.0");
   srcprop.put("/BlackGenType", "(None)");
   srcprop.put("/IgnoreSetBlackGeneration", "false");
   srcprop.put("/ConvertRGBBlack", "false");
   srcprop.put("/SetProoferPageToPressWhite", "true");
   srcprop.put("/Type", "(ColorPro)");

   return true;
 }

 /**
  * Returns false when the setup has no /ColorRenderingIntents list; intents without Properties or
  * without a BlackThreshold are skipped. The threshold is parsed as a float, so "70", "70.0" and
  * "70.00000" all match and become "40.00000", while a value such as 69.5 is left alone.
  */
 public boolean doCRIs(OrderedRIPConfig setup) {
   // Change a BlackThreshold of 70 to 40.
   HQNvector criset = (HQNvector) setup.get("/ColorRenderingIntents");
   if (criset == null) return false;
   for (int i = 0; i < criset.size(); i++) {
     OrderedRIPConfig  cri = (OrderedRIPConfig) criset.elementAt(i);
     if (cri == null) continue;
     OrderedRIPConfig props = (OrderedRIPConfig) cri.get("/Properties");
     if (props == null) continue;
     String bts = (String) props.get("/BlackThreshold");
     if (bts == null) continue;
     // Float.valueOf throws NumberFormatException when BlackThreshold is not numeric.
     float bt = Float.valueOf(bts).floatValue();
     if (bt == 70.0f) {
       props.put("/BlackThreshold", "40.00000");
       cri.put("/Properties", props);
       criset.setElementAt(cri, i);
     } 
   }

   return true;
 }

 /**
  * Builds a complete setup with Type (No Color Management) and every profile entry set to (None).
  * From IgnoreOverprintMode onward its backend values match those doHCMS adds to converted setups.
  * OverrideColorManagement, set to true, appears only here.
  */
 public OrderedRIPConfig createDefaultNoColorSetup() {
   OrderedRIPConfig srcprop = new OrderedRIPConfig();
   srcprop.put("/Type", "(No Color Management)");
   srcprop.put("/MaxBlack", "1.0");
   srcprop.put("/MaxInk", "3.0");
   srcprop.put("/OverprintBlackOnly", "true");
   srcprop.put("/OverprintGray", "false");
   srcprop.put("/SetupName",
               "(\\(No Color Management\\))");

   srcprop.put("/SetPageToSourceWhite", "false");
   srcprop.put("/ColorAdjustments", "(Better)");
   srcprop.put("/EmulationColorantFamily", "(\\(None\\))");
   srcprop.put("/Emulating", "(\\(None\\))");
   srcprop.put("/InterpretCMYKImage", "(\\(None\\))");
   srcprop.put("/InterpretCMYKOther", "(\\(None\\))");
   srcprop.put("/InterpretRGB", "(\\(None\\))");
   srcprop.put("/InterpretGray", "(\\(None\\))");
   srcprop.put("/ColorManageGrayAsCMYK", "true");
   srcprop.put("/Lighting", "(Graphic Arts D50)");
   srcprop.put("/Profile", "(\\(None\\))");
   srcprop.put("/Picture", "(\\(None\\))");
   srcprop.put("/RGBImages", "(\\(None\\))");
   srcprop.put("/Logo", "(\\(None\\))");
   srcprop.put("/Vignette", "(\\(None\\))");
   srcprop.put("/NamedColor", "(\\(None\\))");
   srcprop.put("/Other", "(\\(None\\))");
   srcprop.put("/CMYKImagesFlag", "false");
   srcprop.put("/RGBImagesFlag", "false");
   srcprop.put("/ProoferStyle", "(\\(None\\))");
   srcprop.put("/PreserveBlack", "true");

   srcprop.put("/OverrideColorManagement", "true");
   srcprop.put("/IgnoreOverprintMode", "false");
   srcprop.put("/OverprintBlack", "false");
   srcprop.put("/OverprintProcess", "true");
   srcprop.put("/OverprintWhite", "false");
   srcprop.put("/AngleCyan", "15.0");
   srcprop.put("/AngleMagenta", "75.0");
   srcprop.put("/AngleYellow", "0.0");
   srcprop.put("/AngleBlack", "45.0");
   srcprop.put("/BlackGenType", "(None)");
   srcprop.put("/IgnoreSetBlackGeneration", "false");
   srcprop.put("/ConvertRGBBlack", "false");
   srcprop.put("/SetProoferPageToPressWhite", "true");

   return srcprop;
 }
}
