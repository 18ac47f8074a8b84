/*
 * Adds settings from the next release to existing configs. doInputs gives every spool-folder input
 * channel that has parameters a /GroupTiffit of false, placed before /SizeWait. deviceParameters
 * adds two TIFF/IT options, each set to false, for devices whose plugin PluginUtil reports as
 * TIFF/IT; other plugins get params back untouched.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.util.HQNvector;

public class U_5d3r0_to_5d3r1 {
   public U_5d3r0_to_5d3r1() {
   }

   public boolean doInputs(OrderedRIPConfig inputs) {
      HQNvector channels = (HQNvector)inputs.get("/InputChannels");

      for(int index = 0; index < channels.size(); ++index) {
         OrderedRIPConfig channel = (OrderedRIPConfig)channels.elementAt(index);
         String channelClass = (String)channel.get("/ChannelClass");
         if(channelClass != null && channelClass.equals("(SpoolFolder)")) {
            OrderedRIPConfig parameters = (OrderedRIPConfig)channel.get("/InputChannelParameters");
            if(parameters != null) {
               String groupTiffit = "false";
               parameters.putBefore("/GroupTiffit", groupTiffit, "/SizeWait");
            }
         }
      }

      return true;
   }

   public OrderedRIPConfig deviceParameters(OrderedRIPConfig params, OrderedRIPConfig device, String name, String deviceType) {
      String plugin = StringUtil.pstostring((String)device.get("/Plugin"));
      if(!PluginUtil.isTiffit(plugin)) {
         return params;
      } else {
         // Each key is added only if missing, so existing values are kept, and each is placed
         // before a neighbouring key.
         if(params.get("/TiffITKeepJobName") == null) {
            params.putBefore("/TiffITKeepJobName", "false", "/TiffITUse8Dot3");
         }

         if(params.get("/TiffITVignettesToCT") == null) {
            params.putBefore("/TiffITVignettesToCT", "false", "/TiffITHCControl");
         }

         return params;
      }
   }
}
