/*
 * Supplies default parameters for Presstek devices. deviceParameters builds a fresh default set,
 * calls copy on it with the existing params when they are non-null, and returns the default set in
 * place of params. Other plugins get params back unchanged.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;

public class U_5d3r1_to_5d3r2 {
   public U_5d3r1_to_5d3r2() {
   }

   public OrderedRIPConfig deviceParameters(OrderedRIPConfig params, OrderedRIPConfig device, String name, String deviceType) {
      String plugin = StringUtil.pstostring((String)device.get("/Plugin"));
      if(PluginUtil.isPresstek(plugin)) {
         OrderedRIPConfig defaults = this.getDefaultDeviceParams(plugin);
         if(params != null) {
            defaults.copy(params);
         }

         return defaults;
      } else {
         return params;
      }
   }

   /**
    * Returns null for non-Presstek plugins. deviceParameters calls it only after the same check,
    * so there it always gets a config.
    */
   private OrderedRIPConfig getDefaultDeviceParams(String plugin) {
      if(PluginUtil.isPresstek(plugin)) {
         OrderedRIPConfig defaults = null;
         defaults = new OrderedRIPConfig();
         defaults.put("/FusePageNo", "false");
         defaults.put("/FdevPageNo", "0");
         defaults.put("/Frestrict", "true");
         defaults.put("/Fbitflip", "false");
         defaults.put("/FbyteSwap", "true");
         defaults.put("/FdevJobname", "true");
         defaults.put("/FdevResolution", "false");
         defaults.put("/Fdevice", "false");
         defaults.put("/FdevSuffix", "()");
         defaults.put("/FdevStem", "()");
         defaults.put("/FdevFolder", "()");
         defaults.put("/FHeaderType", "(PRESSTEK)");
         defaults.put("/FdevColorGen", "(Monochrome)");
         return defaults;
      } else {
         return null;
      }
   }
}
