/*
 * Upgrades 6.4-era configuration trees to the 7.0r0 layout, and each public method edits one kind
 * of settings object in place. dopsu moves a stock feature selection in PageSetup into a new
 * Imposition key and adds a FontEmulation option. deviceParameters gives Epson VSD device
 * parameters separate post-processing command, window and enable keys. doHCMS adds a
 * LateColorManagement flag, and doPassword drops the TrapProLite entry. The boolean methods return
 * false only when handed a null object, and true otherwise.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.util.HQNvector;
import com.solvatro.util.Key;

/**
 * Handles 6.4last -> 7.0r0 upgrade.
 * Converts Imposition features.
 * Changes certain color management defines.
 */
public class U_6d4last_to_7d0r0 {
    public U_6d4last_to_7d0r0() {}
    
    /**
     * Stock feature names, in PostScript-string form with their parentheses, that dopsu turns into
     * Imposition selections; any other feature file stays in Feature/FeatureFile.
     */
    private static final String[] impositionFeatures = {"(2 across)",
                                                        "(2 up)",
                                                        "(Bounding Box)",
                                                        "(Crop Marks)",
                                                        "(Fill Film)",
                                                        "(2 x 2 Reduced)",
                                                        "(Fill Film & Crops)",
                                                        "(Pack Capstan)",
                                                        "(Pack Capstan & Crops)",
                                                        "(Pack Drum)",
                                                        "(Pack Drum & Crops)"};
    
    /**
     * Expects password to hold a /PageSetup dictionary with /Feature, /FeatureFile and /Options
     * entries, since those lookups are not null-checked.
     */
    public boolean dopsu(OrderedRIPConfig password, String appName, 
                         String appVersion, String platformName) {
        if (password == null) return false;
        
        // MISC: move features to Imposition plugin
        OrderedRIPConfig PageSetup = (OrderedRIPConfig)password.get("/PageSetup");
        String feature = (String)PageSetup.get("/Feature");
        String featureFile = (String)PageSetup.get("/FeatureFile");
        int featureCount = impositionFeatures.length;
        // An enabled feature whose file is a stock name moves to Imposition, and the old feature
        // is switched off with an empty file name, (). In every other case Imposition gets the
        // escaped (None) default.
        if (feature.equals("true")) {
            for (int i = 0; i < featureCount; i++) {
                if (featureFile.equals(impositionFeatures[i])) {
                    // The two lowercase names are recapitalised on the way, so (2 across) becomes
                    // (2 Across); the other names keep their case.
                    if (featureFile.equals("(2 across)")) featureFile = "(2 Across)";
                    if (featureFile.equals("(2 up)")) featureFile = "(2 Up)";
                    // Wraps the already parenthesised name in an outer pair, giving for example
                    // ((2 Across)), before StringUtil.escapeInnerParentheses runs. The default
                    // written elsewhere, (\\(None\\)), shows the escaped form the Imposition key
                    // carries.
                    featureFile = "(" + featureFile + ")";
                    featureFile = StringUtil.escapeInnerParentheses(featureFile);
                    // Imposition is inserted ahead of PageLayout, which keeps the key order of the
                    // written settings.
                    PageSetup.putBefore("/Imposition", featureFile, "/PageLayout");
                    PageSetup.put("/Feature", "false");
                    PageSetup.put("/FeatureFile", "()");
                    break;
                }
                else PageSetup.putBefore("/Imposition", "(\\(None\\))", "/PageLayout");
            }
        }     
        else PageSetup.putBefore("/Imposition", "(\\(None\\))", "/PageLayout");
        
		OrderedRIPConfig Options = (OrderedRIPConfig)PageSetup.get("/Options");
		// The new option lands in the PageSetup Options dictionary just before its Extras entry,
		// defaulting to false.
		Options.putBefore("/FontEmulation", "false", "/Extras");
        return true;
    }
    
    public OrderedRIPConfig deviceParameters(OrderedRIPConfig config, 
                                             OrderedRIPConfig pluginhandler,
                                             String appName, String appVersion){
                  
       // Only Epson VSD plugins are touched. The plugin name comes from the handler's /Plugin
       // entry and is converted from its PostScript string form before the test. The same config
       // object is returned whether or not it was edited.
       if (PluginUtil.isEpsonVSD(StringUtil.pstostring(
                               (String)pluginhandler.get("/Plugin")))) {
           String postProcessing = (String)config.get("/EPSONVSDPostProcessing");
           // An existing EPSONVSDPostProcessing value becomes the new command, and the enable flag
           // is false only when that command is the empty string (). For example, (run.sh) gives
           // command (run.sh) with enable true. The old key stays and serves as the insert anchor.
           if (postProcessing != null) {
            config.putBefore("/EPSONVSDPostProcCommand", 
                             postProcessing, 
                             "/EPSONVSDPostProcessing");
            
            config.putBefore("/EPSONVSDPostProcWindow", 
                             "true", 
                             "/EPSONVSDPostProcessing");
            
            if (postProcessing.equals("()")) {
                config.putBefore("/EPSONVSDPostProcEnable", 
                                 "false", 
                                 "/EPSONVSDPostProcessing");
            }
            else {
                config.putBefore("/EPSONVSDPostProcEnable", 
                                 "true", 
                                 "/EPSONVSDPostProcessing");
            }
           }
           else {
                // With no old key there is no anchor, so the defaults go in with plain put: an
                // empty command, the window on, and post-processing disabled.
                config.put("/EPSONVSDPostProcCommand", "()");
                config.put("/EPSONVSDPostProcWindow", "true");
                config.put("/EPSONVSDPostProcEnable", "false");           
           }
       }
       
       return config;
    }
    
    // FEATURE: late color management
    public boolean doHCMS(OrderedRIPConfig Options,
                          HQNvector separations,     
                          String keyname) {
        if (Options == null) 
            return false;
        
        // LateColorManagement defaults to false and is inserted just ahead of AngleCyan;
        // separations and keyname are not used here.
        Options.putBefore("/LateColorManagement", "false", "/AngleCyan");
        return true;
    }
    
    // Drop TrapProLite, warning when its trapping sets need TrapPro
    public boolean doPassword(OrderedRIPConfig password) {

		if (password == null) return false; 

        // The containsKey tests take Key.lookup of the name, while get and remove take the plain
        // string.
        if (password.containsKey(Key.lookup("/TrapProLite"))) {
            // check to see what to do
            if (password.containsKey(Key.lookup("/TrapPro"))) {
                String tp = (String)password.get("/TrapPro");
                // The warning shows only when TrapPro is "0" and TrapProLite is anything other
                // than "0". TrapProLite is removed whenever it exists, warned or not.
                if (tp.equals("0")) {
                    // see if we should warn
                    String tpl = (String)password.get("/TrapProLite");
                    if (!tpl.equals("0")) {
                        UpgradeGUI.displayWarning(
                        "Trapping sets migrated. Please upgrade to TrapPro to enable them");
                    }
                }
            }
            password.remove("/TrapProLite");
        }
                
        return true;
    }
    
}
