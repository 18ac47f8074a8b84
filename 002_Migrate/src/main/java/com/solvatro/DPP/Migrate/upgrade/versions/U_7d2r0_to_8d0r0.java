/*
 * Upgrades 7.2r0 settings to 8.0r0. dopsu resets the PageSetup Accelerate dictionary to fixed
 * defaults and re-keys it as XPSOptions. doPassword, doTPInfo, doUIPref and doHCMS each add new
 * keys with default values. doseparations renames HEDS1/HEDS2 dot shapes by colorant family, and
 * doScreenNames drops HEDS1/HEDS2 screens from the screening list.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.util.HQNvector;

/*
 * Handles 7.2r0 -> 8.0r0 upgrade.
 */
public class U_7d2r0_to_8d0r0 {
	public U_7d2r0_to_8d0r0() {}
	    
	public boolean dopsu(OrderedRIPConfig password, String appName, 
						 String appVersion, String platformName) {
		// Expects PageSetup and its Accelerate dictionary to be present, since neither lookup
		// below is null-checked.
		if (password == null) return false;
		
        // Reset /PageSetup/Accelerate to defaults and move it to /XPSOptions.
        
		OrderedRIPConfig accelerate = (OrderedRIPConfig)password.get("/PageSetup/Accelerate");
		                
        // clear all existing keys
        accelerate.unsafeClear();
        
		accelerate.put("/PageRange", "()");
		accelerate.put("/PageSize", "0");
		accelerate.put("/HonorBlendColorSpace", "false");
		accelerate.put("/HonorPageRange", "false");
		accelerate.put("/AllPages", "true");
		accelerate.put("/UserPages", "()");
		accelerate.put("/BlendColorSpace", "(sRGB)");
        
        // Create a new aggregate XPSOptions
        OrderedRIPConfig pagesetup = (OrderedRIPConfig)password.get("/PageSetup");
        // The cleared and refilled dictionary is inserted under its new name ahead of Accelerate,
        // which is the anchor, so Accelerate can only be removed afterwards.
        pagesetup.putBefore("/XPSOptions", accelerate, "/Accelerate");
        pagesetup.remove("/Accelerate");
		return true;
	}
        
    /**
     * Expects a non-null password; XPSPassword goes in as "0" just ahead of RIPController.
     */
    public boolean doPassword(OrderedRIPConfig password) {
        // add xps password:
		password.putBefore("/XPSPassword", "0", "/RIPController");
        
        return true;
    }
    
    public boolean doTPInfo(OrderedRIPConfig tpinfo) {
        if (tpinfo == null) return false;

        // New keys for 8.0
        tpinfo.put("/PageLayoutMediaUnits", "(inches)");
        tpinfo.put("/PageLayoutPageSizeUnits", "(inches)");
        
        return true;
        
    }
    
    public boolean doUIPref(OrderedRIPConfig uipref) {
        
        uipref.put("/HeadlessOriginal", "false");
        return true;
        
    }
    
    // Add in black point compensation key to colour setups
    public boolean doHCMS(OrderedRIPConfig Option, HQNvector impositions, 
                          String appname) {
        
        if (Option == null)
            return false;
        
        Option.put("/BlackPointCompensation", "false");
        
        return true;
        
    }
    
    /**
     * Returns 2 on every path; the default dot shape is the only value it may change.
     */
    public int doseparations(OrderedRIPConfig seps,
                             String appName, String appVersion, 
                             String platformName) {
                                
        String dot = (String)seps.get ("/DefaultDotShape");
        if (dot == null) return 2;
        dot = StringUtil.pstostring(dot);
        
		/* we have to map "HEDS1" and "HEDS2" to a "_p" variant
		 * (e.g. "HEDS1_p2211"), based on the color family.
		 */		
        if (dot.equals("HEDS1") || dot.equals("HEDS2")) {
        	String colorant = (String)seps.get("/DeviceColorantFamily");
        	colorant = StringUtil.pstostring(colorant);        	
        	
        	String newString = null;
        	
        	if (colorant.equals("PhotoInk")) {
        		newString = "_p2211";
        	}
        	else if (colorant.startsWith("PhotoInk")) {
        		newString = "_p" + colorant.substring("PhotoInk".length());        		
        	}
        	
        	if (newString != null)
        		seps.put("/DefaultDotShape", "(" + dot + newString + ")");        		        	
        }
        	
        return 2;
    }
    
    public boolean doScreenNames(OrderedRIPConfig ScreenNames) {

		if (ScreenNames == null) return false;

		HQNvector Screening = (HQNvector)ScreenNames.get("/Screening");
		if (Screening == null)
		{
			return true;
		}

		// After a removal the index steps back, so the screen that shifted into slot i is checked
		// too.
		if (Screening.size() > 0)
		{
			for (int i=0; i<Screening.size(); i++)
			{
				OrderedRIPConfig screen = 
					(OrderedRIPConfig) Screening.elementAt(i);
		
				String internalName = (String)screen.get("/InternalName");
				internalName = StringUtil.pstostring(internalName);
				
				if (internalName.equals("HEDS1") || internalName.equals("HEDS2"))
				{
					Screening.removeElementAt(i);
					i--;
				}		        
			}		
		}
			
		return true;
	}
    
}
