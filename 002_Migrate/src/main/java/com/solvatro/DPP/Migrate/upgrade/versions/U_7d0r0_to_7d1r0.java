/*
 * Upgrades 7.0r0 settings to 7.1r0. dopsu strips three options from PageSetup Extras. doHCMS swaps
 * the picture and RGB intents of one ICC color setup pattern and warns about another.
 * doPluginExtra empties the plugin extras list. doImpositionManager first deletes the stock
 * impositions from the scheme list, then rewrites each remaining scheme's name, creep, gutters and
 * new keys, calling migrateFrontBack on its front and back values. The static tables drive the
 * scheme and margin rewrites, and warnings reach the user through UpgradeGUI.displayWarning.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.util.HQNvector;

/**
 * Handles 7.0r0 -> 7.1r0 upgrade.
 */
public class U_7d0r0_to_7d1r0 {
    public U_7d0r0_to_7d1r0() {}
    
    /**
     * Names of the stock impositions. doImpositionManager deletes any scheme whose /Name equals
     * one of them exactly, so a copy saved under another name is kept.
     */
    private static final String[] suppliedImpositions = {"(2 across)",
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
     * Key names shared by the schemeMappings table and the gutter rewrite; comparing column 3 with
     * gutterA chooses which old gutter feeds GutterA.
     */
    private static final String gutterA = "/GutterA";
    private static final String gutterB = "/GutterB";
    
    // change imposition manager names and some of the settings
    private static final String[][] schemeMappings = 
    {{"(SaddleStitch_Left_1)",       "(SaddleStitch_2)",    "(Left)",   
      gutterB,    gutterA,    "0",    "0"},
	 {"(SaddleStitch_Right_1)",      "(SaddleStitch_2)",    "(Right)",  
	  gutterB,    gutterA,    "0",    "0"},
	 {"(SaddleStitch_TopA_1)",       "(SaddleStitch_2)",    "(TopA)",   
	  gutterB,    gutterA,    "0",    "0"},
	 {"(SaddleStitch_TopB_1)",       "(SaddleStitch_2)",    "(TopB)",   
	  gutterB,    gutterA,    "0",    "0"},
	 {"(SaddleStitch_TopC_1)",       "(SaddleStitch_2)",    "(TopC)",   
	  gutterB,    gutterA,    "0",    "0"},
	 {"(SaddleStitch_2x_Left_1)",    "(SaddleStitch_SR_2)", "(Left)",   
	  gutterA,    gutterB,    "1",    "2"},
	 {"(SaddleStitch_2x_Right_1)",   "(SaddleStitch_SR_2)", "(Right)",  
	  gutterA,    gutterB,    "1",    "2"},
	 {"(SaddleStitch_2x_TopA_1)",    "(SaddleStitch_SR_2)", "(TopA)",   
	  gutterA,    gutterB,    "1",    "2"},
	 {"(SaddleStitch_2x_TopB_1)",    "(SaddleStitch_SR_2)", "(TopB)",   
	  gutterA,    gutterB,    "1",    "2"},
	 {"(SaddleStitch_2x_TopC_1)",    "(SaddleStitch_SR_2)", "(TopC)",   
	  gutterA,    gutterB,    "1",    "2"}
	};
    
	/**
	 * Margin keys in each front/back values dictionary that migrateFrontBack widens when crop
	 * marks are on.
	 */
	private static final String[] margins = 
	{"/Left", "/Right", "/Top", "/Bottom"};
    
			
    /**
     * The Extras lookup passes the full path /PageSetup/Options/Extras to a single get. A missing
     * Extras returns false with nothing removed.
     */
    public boolean dopsu(OrderedRIPConfig password, String appName, 
                         String appVersion, String platformName) {
        
        if (password == null) return false;
        
		OrderedRIPConfig Extras = (OrderedRIPConfig)password.get("/PageSetup/Options/Extras");
		if (Extras == null)
			return false;
		Extras.remove("/FreehandColGrads");
		Extras.remove("/QuarkCommentsRecombine");
		Extras.remove("/InDesignCommentsRecombine");
        
        return true;
    }
    
    /**
     * Recognises a ColorPro setup with the CMYK and RGB image flags both false and exactly these
     * escaped intents: Picture set to ICC perceptual, and RGBImages and Other set to ICC
     * colorimetric. Only /Type is null-checked, so the other five keys must exist once Type is
     * (ColorPro).
     */
    private boolean hcmsIsICCAutoSwitching(OrderedRIPConfig Option) {
        
        String type = (String)Option.get("/Type");
        String camyk = (String)Option.get("/CMYKImagesFlag");
        String crgb = (String)Option.get("/RGBImagesFlag");
        String pic = (String)Option.get("/Picture");
        String rgb = (String)Option.get("/RGBImages");
        String oth = (String)Option.get("/Other");
        
        if (type == null) return false;
        if (!type.equals("(ColorPro)")) return false;
        if (!camyk.equals("false")) return false;
        if (!crgb.equals("false")) return false;
        if (!pic.equals("(\\(->ICC perceptual\\))")) return false;
        if (!rgb.equals("(\\(->ICC colorimetric\\))")) return false;
        if (!oth.equals("(\\(->ICC colorimetric\\))")) return false;
        
        return true;
    }
    
    /**
     * Applies the same ColorPro and flag test as hcmsIsICCAutoSwitching but accepts either of two
     * intent spellings: plain (Perceptual)/(Relative Colorimetric) or the escaped (\\(->...\\))
     * forms. In both spellings Other must match RGBImages.
     */
    private boolean hcmsIsAutoSwitching(OrderedRIPConfig Option) {
        
        String type = (String)Option.get("/Type");
        String camyk = (String)Option.get("/CMYKImagesFlag");
        String crgb = (String)Option.get("/RGBImagesFlag");
        String pic = (String)Option.get("/Picture");
        String rgb = (String)Option.get("/RGBImages");
        String oth = (String)Option.get("/Other");
        
        if (type == null) return false;
        if (!type.equals("(ColorPro)")) return false;
        if (!camyk.equals("false")) return false;
        if (!crgb.equals("false")) return false;
        if ((pic.equals("(Perceptual)") && 
             rgb.equals("(Relative Colorimetric)") && 
             oth.equals("(Relative Colorimetric)")) ||
            (pic.equals("(\\(->Perceptual\\))") && 
             rgb.equals("(\\(->Relative Colorimetric\\))") && 
             oth.equals("(\\(->Relative Colorimetric\\))"))) {
            return true;
        }
        
        return false;
    }
    
    /**
     * The ICC check runs first, and the two checks cannot both match because their Picture values
     * differ. An ICC match has its Picture and RGBImages intents swapped, so Picture becomes ICC
     * colorimetric and RGBImages ICC perceptual, with Other unchanged. A non-ICC match is left as
     * is and only produces a warning naming the setup. The method returns true on every path.
     */
    public boolean doHCMS(OrderedRIPConfig Option, HQNvector impositions, 
                          String appname) {
        if (hcmsIsICCAutoSwitching(Option)) { 
            Option.put("/Picture", "(\\(->ICC colorimetric\\))");
            Option.put("/RGBImages", 
                       "(\\(->ICC perceptual\\))");
        }
        else {
            if (hcmsIsAutoSwitching(Option)) {
                String setupName = (String)Option.get("/SetupName");
                // SetupName is turned from its PostScript string form into plain text for the
                // message.
                setupName = StringUtil.pstostring(setupName);
                
                UpgradeGUI.displayWarning(
                    "\"(Auto Switching)\" as \"Main indent\" is no longer available. Please verify\n"
                  + "the rendering intents of the Color Setup \"" 
                  + setupName 
                  + "\" after migration.");
            }
        }
        
        return true;
        
    }
    
    
    /**
     * Empties the caller's vector in place and reports success.
     */
    public boolean doPluginExtra(HQNvector pluginExtras) {
        pluginExtras.removeAllElements();
        return true;
    }
        
    public boolean doImpositionManager(HQNvector schemes) {
        int numImps = U_7d0r0_to_7d1r0.suppliedImpositions.length;
        if (schemes == null) return false;
        
        try {
            // FIX: imposition manager
            
            // remove all supplied impositions
            for (int i = 0; i < schemes.size(); i++) {
                String name = (String)
                              ((OrderedRIPConfig)schemes.elementAt(i)).get("/Name");
                
                for (int j = 0; j < numImps; j++) {
                    if (name.equals(U_7d0r0_to_7d1r0.suppliedImpositions[j])) {
                        schemes.removeElementAt(i);
                        i--;
                        break;
                    }
                }
            }
            
            // now fixup existing impos.
            for (int i = 0; i < schemes.size(); i++) {
                int pos = 0;
                OrderedRIPConfig rc = (OrderedRIPConfig)schemes.elementAt(i);
                
                // find schemeMapping position
                String scheme = (String)rc.get("/Scheme");
                // pos ends at schemeMappings.length when no row's old name matches, and that value
                // later marks the scheme as not one of the old saddle-stitch ones.
                for (pos = 0; pos < schemeMappings.length; pos++) {
                    if (schemeMappings[pos][0].equals(scheme)) break;
                }
                
                // creep is halved
                String creepString = (String)rc.get("/Creep");
                // Creep is parsed as a float and halved, so "10" becomes "5.0". A zero creep is
                // written back as it was, so "0" stays "0". Float.parseFloat throws on a missing
                // or non-numeric value, and the catch below turns that into the corrupt-file
                // warning.
                float creep = Float.parseFloat(creepString);
                
                if (creep != 0)
                    creepString = Float.toString(creep / 2);
                
                rc.put("/Creep", creepString);
                
                // read the old gutter values
                String horGutter = (String)rc.get("/HorGutter");
                
                String minHorGutter = (String)rc.get("/MinHorGutter");
                
                String vertGutter = (String)rc.get("/VertGutter");
                
                String minVertGutter = (String)rc.get("/MinVertGutter");
                
                
                
                // An old saddle-stitch scheme is renamed per its row and takes its binding edge
                // and page counts from the row, with spine fold (Auto). Every other scheme gets
                // binding edge (Left), GutterA from the horizontal gutter, GutterB from the
                // vertical gutter, and spine fold (None).
                if (pos < schemeMappings.length) {
                    // it is old
                    rc.put("/Scheme", schemeMappings[pos][1]);
                    rc.putBefore("/BindingEdge", schemeMappings[pos][2], "/HorGutter");
                                                                                
                    // For example, row 0, (SaddleStitch_Left_1), has gutterB in column 3, so it
                    // takes the else branch: GutterA gets the vertical gutter and GutterB the
                    // horizontal.
                    if (schemeMappings[pos][3].equals(gutterA)) {
                        // gutter A is horizontal
                        rc.putBefore(gutterA, horGutter, "/HorGutter");
                        rc.putBefore("/MinGutterA", minHorGutter, "/HorGutter");
                        
                        rc.putBefore(gutterB, vertGutter, "/HorGutter");
                        rc.putBefore("/MinGutterB", minVertGutter, "/HorGutter");
                    }
                    else {
                        // gutter A is vertical
                        rc.putBefore(gutterA, vertGutter, "/HorGutter");
                        rc.putBefore("/MinGutterA", minVertGutter, "/HorGutter");
                        
                        rc.putBefore(gutterB, horGutter, "/HorGutter");
                        rc.putBefore("/MinGutterB", minHorGutter, "/HorGutter");
                    }
                    
                    rc.put("/PagesAcross", schemeMappings[pos][6]);
                    rc.put("/PagesUp", schemeMappings[pos][5]);
                    
                    // add spine fold only to saddle stitch schemes
                    rc.putBefore("/SpineFold", "(Auto)", gutterA);
                }
                else {
                    // it is new, move binding edge
                    rc.putBefore("/BindingEdge", "(Left)", "/HorGutter");
                                                                                
                    rc.putBefore(gutterA, horGutter, "/HorGutter");
                    rc.putBefore("/MinGutterA", minHorGutter, "/HorGutter");
                    
                    rc.putBefore(gutterB, vertGutter, "/HorGutter");
                    rc.putBefore("/MinGutterB", minVertGutter, "/HorGutter");
                    
                    // add spine fold only to saddle stitch schemes, but since this isn't the case....
                    rc.putBefore("/SpineFold", "(None)", gutterA);
                }
                
                // add in new front/back instances...
                rc.putBefore("/Geometry", "(Head2Head)", gutterA);
                rc.putBefore("/WorkTurn", "(None)", gutterA);
                rc.putBefore("/MirrorFrontAsBack", "false", "/FrontVals");
                rc.putBefore("/MinTileOverlapX", "36.0", "/FrontVals");
                rc.putBefore("/WTGutter", "0.0", "/FrontVals");
                rc.putBefore("/WTMinGutter", "0.0", "/FrontVals");
                
                // remove old gutters
                rc.remove("/HorGutter");
                rc.remove("/MinHorGutter");
                rc.remove("/VertGutter");
                rc.remove("/MinVertGutter");
                rc.remove("/UseFrontForBack");
                
                // Front and back values are migrated separately, and migrateFrontBack skips a
                // missing dictionary.
                OrderedRIPConfig front = (OrderedRIPConfig)rc.get("/FrontVals");
                migrateFrontBack(front);
                OrderedRIPConfig back = (OrderedRIPConfig)rc.get("/BackVals");
                migrateFrontBack(back);
                
            }            
            
        }
        catch (Exception e) {
            UpgradeGUI.displayWarning("Corrupt Imposition Manager file.");
            return false;
        }
        
        return true;
    }   
    
    /**
     * Turns the HorCenter/VertCenter flags into alignments: false gives AlignLeft or AlignBottom,
     * and anything else gives AlignCenter. It then adds a Clip margin policy and widens the four
     * margins by 12 for Small or PageBoxes crops and by 30 for Full crops; for example, a Left of
     * "18" with (Full) becomes "48.0". Errors produce a warning but are not reported to the
     * caller.
     */
    private void migrateFrontBack(OrderedRIPConfig config) {
        if (config == null) return;
                        
        // get old
        String horCenter = (String)config.get("/HorCenter");
        String vertCenter = (String)config.get("/VertCenter");
        
        try {
            // centering flags become alignments
            if (horCenter.equals("false")) 
                config.putBefore("/HorAlign", "(AlignLeft)", "/Crops");
            else
                config.putBefore("/HorAlign", "(AlignCenter)", "/Crops");
            
            if (vertCenter.equals("false"))
                config.putBefore("/VertAlign", "(AlignBottom)", "/Crops");
            else
                config.putBefore("/VertAlign", "(AlignCenter)", "/Crops");
            
            config.putBefore("/MarginPolicy", "(Clip)", "/Annotations");
            
            // remove old centering flags
            config.remove("/HorCenter");
            config.remove("/VertCenter");
            
            // do margin sizes across all values
            String crop = (String)config.get("/Crops");
            // Any other Crops value leaves the margins as they are.
            if ((crop.equals("(Small)")) || (crop.equals("(PageBoxes)"))) {
                // widen all margins for small crop marks
                for (int i = 0; i < margins.length; i++) {
                    float num = Float.parseFloat((String)config.get(margins[i]));
                    num = num + 12;
                    config.put(margins[i], Float.toString(num));
                }
            }
            else if (crop.equals("(Full)")) {
                // widen all margins for full crop marks
                for (int i = 0; i < margins.length; i++) {
                    float num = Float.parseFloat((String)config.get(margins[i]));
                    num = num + 30;
                    config.put(margins[i], Float.toString(num));
                }
            }
        }    
        catch (Exception e) {
            UpgradeGUI.displayWarning("Corrupt Imposition Manager file.");
        }
    }
}
