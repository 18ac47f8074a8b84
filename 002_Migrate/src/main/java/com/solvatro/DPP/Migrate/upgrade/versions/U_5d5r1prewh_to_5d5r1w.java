/*
 * Builds a table that maps old plugin file names to new paths for the running platform. When
 * SystemProperty.getOS() is 0, the entry depends on the architecture code; when it is 1, a single
 * fixed entry is added; for any other value the table stays empty.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.RIPConfig;
import com.solvatro.DPP.Migrate.util.SystemProperty;

public class U_5d5r1prewh_to_5d5r1w {
   
   
   public RIPConfig getPluginPathMapping()
   {
      RIPConfig result = new RIPConfig();
      String fs = SystemProperty.getFileSeparator();

	  // OS 0 and 1, architecture 0 and 1 as reported by SystemProperty
	  if (SystemProperty.getOS() == 0) {
		  if (SystemProperty.getArch() == 0) {
			  result.put("none.i32", "testnone" + fs + "testnone.i32");
		  } else if (SystemProperty.getArch() == 1){
			  result.put("none.axp", "testnone" + fs + "testnone.axp");
		  }		  
	  } else if (SystemProperty.getOS() == 1) {
		  result.put("appletalk.Dev", "atkplug.Dev");
	  }
      
      return result;
   }
   
};
