/*
 * Gives PDF raster device parameters that lack a page style five new keys with defaults: one file
 * per job, trapping off, zip effort 6, real page 0 and creation-date update off. Each key is
 * inserted ahead of an existing key to keep the order, and the config is returned whether or not
 * it changed.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;

/*
 * Handles 8.0r7 -> 8.0r8 upgrade.
 */
public class U_8d0r7_to_8d0r8 {
	public U_8d0r7_to_8d0r8() {}
	
	public OrderedRIPConfig deviceParameters(OrderedRIPConfig config, 
											 OrderedRIPConfig pluginhandler,
											 String appName, String appVersion){
					  
		if (PluginUtil.isPDFRaster(StringUtil.pstostring(
								(String)pluginhandler.get("/Plugin")))) {
		   // An existing page style means the keys are already there, so nothing is added twice.
		   if (config.get("/PdfRastPageStyle") == null)
		   {
			config.putBefore("/PdfRastPageStyle", 
							 "(One File Per Job)", 
							 "/PdfRastUseArtTrimBox");
			config.putBefore("/PdfRastTrapState",
							 "false", "/PdfRastResetCounter");
			config.putBefore("/PdfRastZipCompressEffort",
							 "6", "/PdfRastResetCounter");
			config.putBefore("/PdfRastRealPage",
							 "0", "/PdfRastResetCounter");
			config.putBefore("/PdfRastUpdateCreatDate",
							 "false", "/PdfRastUpdateModDate");
		   }
		}
       
		return config;
	}
	
}
