/*
 * Upgrades page setups and device parameters for several output plugins. dopsu shortens each
 * status-check profile to the text after its last slash. deviceParameters inserts new keys chosen
 * by plugin type and converts the subsample setting from a ratio string to a decimal. Both methods
 * edit the passed configs in place.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.util.HQNvector;

public class U_6d3r0_to_6d4r0 {



   public boolean dopsu(OrderedRIPConfig psu, String oldcon, String op,String location)
   {
	  if (psu == null) return false;
	  OrderedRIPConfig pageSetup =(OrderedRIPConfig)psu.get("/PageSetup");
	  if (pageSetup == null) return false;
	  HQNvector profiles = (HQNvector)psu.get("/PageSetup/PDFOptions/StatusCheckProfiles");
	  if (profiles != null) {
		 // keep only the name after the last slash of each profile
		 String tmp="";
		 int lastSlashInd = 0;
		 for(int i = 0;i<profiles.size();i++) {
			tmp=(String)profiles.elementAt(i);
			// The leading parenthesis is kept, so (a/b/P) becomes (P); entries without a slash are
			// unchanged.
			lastSlashInd = tmp.lastIndexOf("/");
			if (lastSlashInd != -1) {
			   profiles.setElementAt("(" + tmp.substring(lastSlashInd+1),i);
			}
		 }
	  }
	  return true;
   }

   public OrderedRIPConfig deviceParameters(OrderedRIPConfig dpcfg, OrderedRIPConfig dpsetupfile, String dpsetupname, String location)
   {
	  String plugin = StringUtil.pstostring((String)dpsetupfile.get("/Plugin"));
	  if(PluginUtil.isTiff(plugin)) {
		 dpcfg.putBefore("/TiffRealPageNum", "0", "/TiffTag270Value");
		 dpcfg.putBefore("/TiffFilenameTemplate", "()", "/TiffUse8Dot3");
		 dpcfg.putBefore("/TiffFilenameGeneration", "(Conventional)", "/TiffUse8Dot3");
		 dpcfg.putBefore("/TiffUniqueFilenames", "true", "/TiffUse8Dot3");
		 // only fill in the process entries that are missing
		 if (dpcfg.get("/TiffProcessWindow") == null)
			dpcfg.putBefore("/TiffProcessWindow", "false", "/TiffPadTo32Bit");
		 if (dpcfg.get("/TiffProcessEnable") == null)
			dpcfg.putBefore("/TiffProcessEnable", "false", "/TiffPadTo32Bit");
		 if (dpcfg.get("/TiffProcessCommand") == null)
			dpcfg.putBefore("/TiffProcessCommand", "()", "/TiffPadTo32Bit");
	  } else if (PluginUtil.isTiffit(plugin)) {
		 String val= (String)dpcfg.get("/TiffITSubsample");
		 // dpcfg must hold /TiffITSubsample. A value starting with a parenthesis is converted with
		 // pstostring and split on the colon, so 1:2 becomes 1/2, stored as "0.5"; both parts must
		 // parse as floats.
		 if (val.startsWith("(")) {
			String [] vals = StringUtil.pstostring(val).split(":");
			String newval = Float.toString(new Float(vals[0]).floatValue()/new Float(vals[1]).floatValue());
			dpcfg.put("/TiffITSubsample", newval);
		 }
		 if (dpcfg.get("/TiffITUseObjectTypes") == null) {
			dpcfg.putBefore("/TiffITUseObjectTypes", "false", "/TiffITResetCounter");
		 }
	  } else if (PluginUtil.isEpsonVSD(plugin)) {
	  // For this family, an eject-roller setting defaulting to 0 goes before the existing
	  // path-delay key; any other plugin gets dpcfg back unchanged.
	  dpcfg.putBefore("/EPSONVSDEjectRoller", "0", "/EPSONVSDPathDelay");
   }
	  return dpcfg;
}



};
