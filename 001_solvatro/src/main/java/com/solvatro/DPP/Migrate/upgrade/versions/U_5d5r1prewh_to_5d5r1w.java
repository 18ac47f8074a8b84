/*
 * Builds a lookup from old plugin file names to new ones for the running platform. OS code 0
 * chooses an entry by architecture code 0 or 1, and OS code 1 renames the AppleTalk plugin. Any
 * other combination yields an empty RIPConfig.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.RIPConfig;
import com.solvatro.DPP.Migrate.util.SystemProperty;

/**
 * Upgrades from version 5.5 release 1 pre white to
 * version 5.5 release 1 white.
 */
public class U_5d5r1prewh_to_5d5r1w {

 public RIPConfig getPluginPathMapping()
   /* map old filenames to new filenames.
    * Return a RIPConfig object where the original filename is the key
    * and the new filename is the data associated with that key.
    */
 {
   RIPConfig plugmap = new RIPConfig();
   // fs is the platform's file separator, so with "/" the architecture 0 entry maps none.i32 to
   // testnone/testnone.i32.
   String fs = SystemProperty.getFileSeparator();

   if (SystemProperty.getOS()==0)
     {
       if (SystemProperty.getArch()==0)
         plugmap.put("none.i32", "testnone"+fs+"testnone.i32");
       else if (SystemProperty.getArch() == 1)
         plugmap.put("none.axp", "testnone"+fs+"testnone.axp");
     }
   else if (SystemProperty.getOS()==1) 
     {
       plugmap.put("appletalk.Dev", "atkplug.Dev");
     }

   return plugmap;
 }

}
