/*
 * Applies the 6.4-last to 7.0 changes, each method editing the object it is given in place. The
 * page setup gets an Imposition entry and FontEmulation, and Epson VSD drivers get split
 * post-processing settings. Colour setups gain LateColorManagement, and the TrapProLite password
 * entry is removed after a possible warning to the user.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.util.HQNvector;
import com.solvatro.util.Key;

/**
 * Upgrades from version 6.4.last to 7.0rel.
 */
public class U_6d4last_to_7d0r0 {

 /**
  * Old FeatureFile values that are carried over as impositions. They are compared exactly, case
  * included, so "(2 Across)" would not match.
  */
 private static final String[] impositionFeatures = {
	"(2 across)", 
	"(2 up)",
	"(Bounding Box)",
	"(Crop Marks)",
	"(Fill Film)",
	"(2 x 2 Reduced)",
	"(Fill Film & Crops)",
	"(Pack Capstan)",
	"(Pack Capstan & Crops)",
	"(Pack Drum)",
	"(Pack Drum & Crops)"
 };

 /**
  * Do PageSetupUtility options.
  **/
 public boolean dopsu(OrderedRIPConfig config, String fromver, String tover,
		String pd)
 {
  if (config==null) return false;

  // Have a look to see if / PageSetup / Feature is "true".
  // If so, make page set up files get the right extra imposition option.

  OrderedRIPConfig psu = (OrderedRIPConfig)config.get("/PageSetup"); 

  String isImpose = (String) psu.get("/Feature");
  String impose = (String) psu.get("/FeatureFile");

  int nImpose = impositionFeatures.length;

  // When Feature is "true" and FeatureFile is one of the listed values, the two "2" layouts are
  // recapitalised and the value is wrapped and escaped into /Imposition. The old Feature and
  // FeatureFile are then reset to false and "()".
  if (isImpose.equals("true")) {

	for (int i=0; i<nImpose; ++i) {
	 if (impose.equals(impositionFeatures[i])) {

		   if (impose.equals("(2 across)")) 
			   impose="(2 Across)";

		   if (impose.equals("(2 up)")) 
			   impose="(2 Up)";

		   psu.putBefore("/Imposition", 
			   StringUtil.escapeInnerParentheses("(" + impose + ")"),
			   "/PageLayout");

		   psu.put("/Feature", "false");
		   psu.put("/FeatureFile", "()");

		   break;
	   }
	 psu.putBefore("/Imposition", "(\\(None\\))","/PageLayout");
	 }
  }
  else
	 psu.putBefore("/Imposition", "(\\(None\\))","/PageLayout");


  OrderedRIPConfig options = (OrderedRIPConfig)psu.get("/Options");

  options.putBefore("/FontEmulation", "false", "/Extras");

  return true;
 }

 /**
  * Epson VSD post processing options.
  */
 public OrderedRIPConfig deviceParameters(OrderedRIPConfig config,
		OrderedRIPConfig driver,
		String numpt, String pd) {

  // Only Epson VSD drivers are changed; the stored plugin name is converted with pstostring before
  // the check.
  if (PluginUtil.isEpsonVSD(StringUtil.pstostring((String)driver.get("/Plugin"))))
  { 
	 String epostproc = (String) config.get("/EPSONVSDPostProcessing");
	 if (epostproc != null)
	 { config.putBefore("/EPSONVSDPostProcCommand", epostproc, "/EPSONVSDPostProcessing"); // Always make command the old command
	   config.putBefore("/EPSONVSDPostProcWindow", "true", "/EPSONVSDPostProcessing"); // windowed yes
	   if (epostproc.equals("()")) // enable only if command is not ""
		config.putBefore("/EPSONVSDPostProcEnable", "false", "/EPSONVSDPostProcessing"); // command is "()", so is false
	   else
		config.putBefore("/EPSONVSDPostProcEnable", "true", "/EPSONVSDPostProcessing"); // command is not "()", so is true	
	 }
	 else
	 {
	   // With no old setting, the three keys are appended with put and default to an empty
	   // command, windowed and disabled.
	   config.put("/EPSONVSDPostProcCommand", "()");
	   config.put("/EPSONVSDPostProcWindow", "true");
	   config.put("/EPSONVSDPostProcEnable", "false");
	 }
  }

  return config;
 }
 
 /**
  *
  * Add Late Color Management, turned off, to color setups.
  **/
  public boolean doHCMS(OrderedRIPConfig srcprop, HQNvector dstprops,
                       String numpt) {

   if (srcprop == null)
	 return false;

   // LateColorManagement starts off and goes ahead of AngleCyan, one of the backend keys that
   // U_5d5last_to_6d0r0.doHCMS adds.
   srcprop.putBefore("/LateColorManagement", "false", "/AngleCyan");

   return true;
  }


 /**
  * Warn the user if trapping sets need TrapPro, and drop TrapProLite.
  **/
 public boolean doPassword(OrderedRIPConfig options)
  {

   if (options == null) return false;

   // The warning appears only when both keys exist, TrapPro is "0" and TrapProLite is not "0".
   // This is the state left after the 6.0 upgrade moved a non-zero EasyTrap value to TrapProLite.
   // TrapProLite is then removed whether or not the warning was shown.
   if ( options.containsKey(Key.lookup("/TrapProLite")) &&
		options.containsKey(Key.lookup("/TrapPro")) &&
		((String)options.get("/TrapPro")).equals("0") &&
		!((String)options.get("/TrapProLite")).equals("0") )
	UpgradeGUI.displayWarning("Trapping sets migrated. Please upgrade to TrapPro to enable them");

   if (options.containsKey(Key.lookup("/TrapProLite"))) 
	options.remove("/TrapProLite");

   return true;}
}
