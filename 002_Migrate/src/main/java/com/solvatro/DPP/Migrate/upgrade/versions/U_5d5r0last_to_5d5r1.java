/*
 * Applies the 5.5r0-last to 5.5r1 changes. Each method edits the configuration object it is given
 * in place, adding new keys ahead of existing ones with putBefore. Only TiffIT drivers get the new
 * device parameter, and only perceptual rendering intents that already use the newer properties
 * format get new saturation map limits.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.util.HQNvector;

/**
 * Upgrades from version 5.5 release 0 build last to
 * version 5.5 release 1.
 */
public class U_5d5r0last_to_5d5r1 {

 /**
  * Every entry of /CalibrationGroup gets CalibrationDataType "1" ahead of its ScreenFreqUnits key.
  * A missing group is not an error, and the method always returns true.
  */
 public boolean docalibration (OrderedRIPConfig options) {
   // add the type property to each calibration, "1" is default.
   HQNvector screens = (HQNvector)options.get("/CalibrationGroup");
   if ( screens != null ) {
     for (int t1i=0; t1i<screens.size(); t1i++) {
       OrderedRIPConfig screen = (OrderedRIPConfig) screens.elementAt(t1i);
       screen.putBefore("/CalibrationDataType", "1", "/ScreenFreqUnits");
     } 
   }
   return true;
 }

 /**
  * Returns false only for null options; /PageSetup/UCRTrap is expected to exist, since its result
  * is used without a check.
  */
 public boolean dopsu(OrderedRIPConfig options,
                      String fromver, String tover, String pd)
 {  // PageSetup UCRTrap ConvertRGBBlack, before TrapMasterOptions
   if (options==null) return false;
   OrderedRIPConfig options2 = (OrderedRIPConfig) options.get("/PageSetup/UCRTrap"); 
   options2.putBefore("/ConvertRGBBlack", "false", "/TrapMasterOptions");
   return true;
 }

 public OrderedRIPConfig deviceParameters(
                                          OrderedRIPConfig plugin, OrderedRIPConfig driver, 
                                          String numpt, String pd) {
   // Add TiffITAntiAliasCT to TiffIT device parameters if not there.
   if ( PluginUtil.isTiffit(
                            StringUtil.pstostring(
                                                  (String) driver.get("/Plugin")
                                                  )
                            )
        ) {
     // The key is added only when absent, so running this again leaves an existing value alone;
     // the plugin object is returned either way.
     if ( plugin.get("/TiffITAntiAliasCT") == null )
       plugin.putBefore("/TiffITAntiAliasCT", "false", "/TiffITResetCounter");
   }
   return plugin;
 }

 public boolean doCRIs(OrderedRIPConfig setup) {
   // Modify perceptual intent setup.
   HQNvector criset = (HQNvector) setup.get("/ColorRenderingIntents");
   if (criset == null) return false;
   for (int i = 0; i < criset.size(); i++) {
     OrderedRIPConfig  cri = (OrderedRIPConfig) criset.elementAt(i);
     if (cri == null) continue;
     String ritype = (String) cri.get("/RenderingIntentStyle");
     if (ritype == null) continue;
     // Intents other than (Perceptual), and perceptual ones with no SaturationMapLStart, are
     // skipped. Matching intents get a start of 0.15 and an end of 0.85, whatever they held
     // before.
     if (ritype.equals("(Perceptual)") == false) continue;
     OrderedRIPConfig props = (OrderedRIPConfig) cri.get("/Properties");
     if (props == null) continue;
     Object o = props.get("/SaturationMapLStart");
     if (o == null) continue; /*old format*/
     props.put("/SaturationMapLStart", "0.15");
     props.put("/SaturationMapLEnd", "0.85");
     cri.put("/Properties", props);
     criset.setElementAt(cri, i);
   }
   return true;
 }

}
