/*
 * Moves configurations to the next release, where a PEARLfile page buffer becomes DI-file. dopsu
 * switches a page setup's /PageBufferType from PEARLfile to DI-file when any entry in devices has
 * /Device DI-file, and deviceName returns DI-file under the same test. deviceParameters fills in
 * missing Epson settings and maps old Epson quality names to new ones.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.util.HQNvector;

public class U_5d3r4_to_5d3r4a {
   public U_5d3r4_to_5d3r4a() {
   }

   /**
    * Returns false only when psu or its /PageSetup is null. Each entry in devices is compared with
    * equals, so each must have /Device set.
    */
   public boolean dopsu(OrderedRIPConfig psu, String rootDir, String name, String deviceType, HQNvector devices) {
      if(psu == null) {
         return false;
      } else {
         OrderedRIPConfig pageSetup = (OrderedRIPConfig)psu.get("/PageSetup");
         if(pageSetup == null) {
            return false;
         } else if(((String)pageSetup.get("/PageBufferType")).equals("(PEARLfile)")) {
            for(int index = 0; index < devices.size(); ++index) {
               String device = (String)((OrderedRIPConfig)devices.elementAt(index)).get("/Device");
               // Only the exact DI-file device triggers the change. When none is found, the page
               // setup is left as PEARLfile.
               if(device.equals("(DI-file)")) {
                  pageSetup.put("/PageBufferType", device);
                  return true;
               }
            }

            return true;
         } else {
            return true;
         }
      }
   }

   public OrderedRIPConfig deviceParameters(OrderedRIPConfig params, OrderedRIPConfig device, String name, String deviceType) {
      String plugin = StringUtil.pstostring((String)device.get("/Plugin"));
      if(PluginUtil.isPresstek(plugin)) {
         OrderedRIPConfig defaults = this.getDefaultDeviceParams(plugin);
         if(params != null) {
            defaults.copy(params);
         }

         return defaults;
      } else if(PluginUtil.isEpson(plugin)) {
         if(params.get("/EpsonPaperBin") == null) {
            params.put("/EpsonPaperBin", "(Automatic)");
         }

         if(params.get("/EpsonLightCyan") == null) {
            params.put("/EpsonLightCyan", "500");
         }

         if(params.get("/EpsonLightMagenta") == null) {
            params.put("/EpsonLightMagenta", "500");
         }

         if(params.get("/EpsonDotRadius") == null) {
            params.put("/EpsonDotRadius", "0");
         }

         // Example: Microweave or Faster becomes Faster Microweave, Better becomes Enhanced
         // Microweave, and any other value stays. /EpsonQuality must be present here, because it
         // is compared with equals.
         String quality = (String)params.get("/EpsonQuality");
         if(!quality.equals("(Microweave)") && !quality.equals("(Faster)")) {
            if(quality.equals("(Better)")) {
               params.put("/EpsonQuality", "(Enhanced Microweave)");
            }
         } else {
            params.put("/EpsonQuality", "(Faster Microweave)");
         }

         if(params.get("/EpsonBidirectional") == null) {
            // Bidirectional printing defaults to true only for the Stylus3000 page buffer type,
            // and the key is placed before /EpsonAutocut.
            String bidirectional = ((String)device.get("/PageBufferType")).equals("(Stylus3000)")?"true":"false";
            params.putBefore("/EpsonBidirectional", bidirectional, "/EpsonAutocut");
         }

         return params;
      } else {
         return params;
      }
   }

   /**
    * Returns DI-file, without the parentheses of the stored value, when any device entry is
    * DI-file; otherwise it returns the given name unchanged.
    */
   public String deviceName(String name, HQNvector devices) {
      for(int index = 0; index < devices.size(); ++index) {
         String device = (String)((OrderedRIPConfig)devices.elementAt(index)).get("/Device");
         if(device.equals("(DI-file)")) {
            return "DI-file";
         }
      }

      return name;
   }

   /**
    * Returns null for non-Presstek plugins; the only caller checks the plugin first.
    */
   private OrderedRIPConfig getDefaultDeviceParams(String plugin) {
      if(PluginUtil.isPresstek(plugin)) {
         OrderedRIPConfig defaults = null;
         defaults = new OrderedRIPConfig();
         defaults.put("/Frestrict", "true");
         defaults.put("/Fbitflip", "false");
         defaults.put("/FbyteSwap", "true");
         defaults.put("/FdevJobname", "true");
         defaults.put("/FdevResolution", "false");
         defaults.put("/Fdevice", "false");
         defaults.put("/FdevSuffix", "()");
         defaults.put("/FdevStem", "()");
         defaults.put("/FdevFolder", "(D:\\OUTPUT\\BITMAPS\\)");
         defaults.put("/FHeaderType", "(PRESSTEK)");
         defaults.put("/FdevColorGen", "(Monochrome)");
         return defaults;
      } else {
         return null;
      }
   }
}
