/*
 * Upgrades page setups, color management settings, rendering intents, input channels and device
 * parameters. Each method edits the passed config in place, mostly inserting new keys with
 * putBefore so they sit ahead of an existing key. Each returns true, or the same device config;
 * missing optional sections are skipped.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.util.HQNvector;

public class U_6d0r1_to_6d2r0 {
   
   
   
   public boolean dopsu(OrderedRIPConfig psu, String oldcon, String op,String location)
   {
      if (psu == null) return false;
      OrderedRIPConfig pageSetup =(OrderedRIPConfig)psu.get("/PageSetup/Options");
      String ms = (String)pageSetup.get("/MaxSmoothness");
      // A MaxSmoothness of exactly "1.0" is replaced by the smaller value; any other value, or a
      // missing key, is left alone.
      if (ms!=null && ms.equals("1.0"))
         pageSetup.put("/MaxSmoothness", "0.001953125");
      
      OrderedRIPConfig hfExt =(OrderedRIPConfig)pageSetup.get("/Extras");
      // /Extras is optional; when it is present, a comment-recombine option is added and set to
      // false.
      if (hfExt != null)
         hfExt.put("/InDesignCommentsRecombine", "false");
      return true;
   }
   
   public boolean doHCMS(OrderedRIPConfig calstuff, HQNvector cals, String location)
   {
      // calstuff must be non-null; cals and location are not read.
      calstuff.putBefore("/OverprintGrayImages", "true", "/SetupName");
      return true;
   }
   
   public boolean doCRIs(OrderedRIPConfig settings)
   {
      HQNvector crilist = (HQNvector)settings.get("/ColorRenderingIntents");
      if (crilist == null) {
         return false;
      }
      
      for(int a = 0;a < crilist.size();a++) {
         OrderedRIPConfig cri = (OrderedRIPConfig)crilist.elementAt(a);
         if (cri==null) continue;
         OrderedRIPConfig properties;
         String typename=(String)cri.get("/RenderingIntentStyle");
         // Perceptual intents get saturation and luminance threshold and compression values, while
         // relative colorimetric ones get only the luminance pair. Other styles and null entries
         // are left unchanged. The writes back store the same objects already held.
         if (typename!=null && typename.equals("(Perceptual)")) {
            properties=(OrderedRIPConfig)cri.get("/Properties");
            if (properties != null) {
               properties.put("/SaturationThreshold", "0.40000001");
               properties.put("/SaturationCompression", "4.0");
               properties.put("/LuminanceThreshold", "0.75");
               properties.put("/LuminanceCompression", "-0.5");
            }
            cri.put("/Properties", properties);
            crilist.setElementAt(cri, a);
         } else if (typename != null && typename.equals("(Relative Colorimetric)")){
            // Same thing with Relative CRI
            properties=(OrderedRIPConfig)cri.get("/Properties");
            if (properties != null) {
               properties.put("/LuminanceThreshold", "0.75");
               properties.put("/LuminanceCompression", "-0.5");
            }
            cri.put("/Properties", properties);
            crilist.setElementAt(cri, a);
         }
      }
      return true;
   }
   
   public boolean doInputs(OrderedRIPConfig settings)
   {
      HQNvector inputs = (HQNvector)settings.get("/InputChannels");
      
      // settings must hold /InputChannels. Only SpoolFolder channels that have parameters gain the
      // error-suppression and delete options, both inserted ahead of /GroupTiffit.
      for(int i = 0; i < inputs.size(); i++)
      {
         OrderedRIPConfig ch = (OrderedRIPConfig)(inputs.elementAt(i));
         
         String chclass = (String)ch.get("/ChannelClass");
         if (chclass == null) continue;
         if (chclass.equals("(SpoolFolder)"))
         {
            OrderedRIPConfig icp = (OrderedRIPConfig)ch.get("/InputChannelParameters");
            if (icp == null) continue;
            icp.putBefore("/SuppressErr", "false", "/GroupTiffit");
            icp.putBefore("/DeleteOptions", "(Move/Delete Valid Files)", "/GroupTiffit");
         }
      }
      return true;
   }
   
   
   public OrderedRIPConfig deviceParameters(OrderedRIPConfig dpcfg, OrderedRIPConfig dpsetupfile, String dpsetupname, String location)
   {
      String plugin = StringUtil.pstostring((String)dpsetupfile.get("/Plugin"));
      // For the plugin family this check accepts, four cutter and feed keys default to 0, each
      // placed before an existing neighbouring key. Other plugins return dpcfg unchanged.
      if(PluginUtil.isEpsonVSD(plugin)) {
         dpcfg.putBefore("/EPSONVSDMarginCut", "0", "/EPSONVSDAutoCutSeq");
         dpcfg.putBefore("/EPSONVSDCutterPressure", "0", "/EPSONVSDAutoCutSeq");
         dpcfg.putBefore("/EPSONVSDFeedAcceleration", "0", "/EPSONVSDPaperFeedAdj");
         dpcfg.putBefore("/EPSONVSDFeedAdjOffset", "0", "/EPSONVSDTemplate");
      }
      return dpcfg;
   }
   
   
   
};
