/*
 * Converts old device setups of the approval and Kdkofe plugin families for one release step.
 * deviceParameters builds a record of the old per-colour settings. It uses process, spot and
 * recipe entries, taking screen angles from a CSS device's colorant list. It appends that record
 * to the static Upgrade.oldApprovalSetups list shared across calls, then returns the plugin
 * defaults overlaid with the old setup. doseparations renames old colorant entries to spot names
 * and pads the list to twenty spots. The recipe method lifts the sRGB entry out of the components,
 * and getAngleFromCSS serves the angle lookups.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.upgrade.Upgrade;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.DPP.Migrate.util.SystemProperty;
import com.solvatro.util.HQNvector;

import java.io.File;

/** Upgrades files from the 5.3r4last to 5.3r5 release.<P>
  */
public class U_5d3r4last_to_5d3r5 {

    public OrderedRIPConfig deviceParameters(
					     OrderedRIPConfig oldSetup,
					     OrderedRIPConfig newSetup,
					     String sSource,
					     String sDestination ) {
	String filesep = SystemProperty.getFileSeparator();
    
	String plugin = (String) newSetup.get( "/Plugin" );
	plugin = StringUtil.pstostring(plugin);
	// Other plugins return early with oldSetup unchanged, and nothing is recorded.
	if( ! ( PluginUtil.isApproval( plugin ) || PluginUtil.isKdkofe( plugin ))) {
	    return oldSetup;
	}
	String newBufferType = (String) newSetup.get( "/PageBufferType" );
      
        // The parts are joined directly, so sDestination must already end with a separator for
        // this path to resolve.
        String baseDevice 
	    = sDestination + "Devices" + filesep + "Approval" + filesep 
                    + "misc" + filesep + "Details" + filesep 
	            + StringUtil.pstostring(newBufferType);

        OrderedRIPConfig oldParams = new OrderedRIPConfig();
	oldParams.put("/SetupName", "(" + sSource + ")" );
	String cssDeviceName =   StringUtil.pstostring(newBufferType);
	// When the table has no entry under the buffer type name, the same name with ".mig" appended
	// is looked up instead.
	if( Upgrade.cssDevicesTable.get( cssDeviceName ) == null ) {
	    cssDeviceName += ".mig";
	}
	OrderedRIPConfig device = 
	    Upgrade.getCSSDevice( cssDeviceName, 
			  Upgrade.getMappedCSSID( 
				newBufferType, 
				(String)newSetup.get( "/CSSID" )));
	String osp = (String) device.get( "/OverrideScreenAngles" );
	HQNvector colorants = (HQNvector) device.get( "/ColorantList" );
	// A single override screen angles value from the CSS device is copied to all three override
	// keys.
	oldParams.put( "/ProcessOverride", osp );
	oldParams.put( "/SpotDonorOverride", osp );
	oldParams.put( "/SpotRecipeOverride", osp );

	// DeviceType stays "0" unless the details file for this buffer type exists. In that case it is
	// read from that file.
	String deviceType = "0"; // default
	
	File baseDeviceFile = new File( baseDevice );
	if( baseDeviceFile.exists()) {
	    OrderedRIPConfig baseDeviceParams = new OrderedRIPConfig( baseDevice ); 
	    deviceType = (String) baseDeviceParams.get( "/Details/DeviceType" );
	}

	oldParams.put( "/DeviceType", "" + deviceType );

	String hasRecipes = "false";

	// Recipe slots 1 to 5 are scanned. The first slot holding anything other than "(None)" or
	// "(Any)" sets the flag and stops the scan.
	for( int j = 1; j < 6; j++ ) {
	    String rec = (String) oldSetup.get( "/KodakRecipe" + j );
	    if (( !(rec.equals( "(None)" ))) && ( ! rec.equals( "(Any)" ))) {
		hasRecipes = "true"; break;
	    }	
	}

	oldParams.put( "/HasRecipes", hasRecipes );

	// Four process entries are always built, in the fixed order Cyan, Magenta, Yellow, Black. Each
	// angle comes from the colorant list, or from the default when that colour is missing. For
	// example, Cyan falls back to "15.0".
	HQNvector processes = new HQNvector(4);
      
	for (int i = 0; i < 4; i++) {
	    OrderedRIPConfig process = new OrderedRIPConfig();
	    process.put( "/Group", "(Process)" );
	    String defaultAngleString = null;
	    String Name = null;
	    switch( i ) {
	    case 0:  {
		Name = "Cyan";
		defaultAngleString = "15.0";
		break;
	    }
	    case 1: {
		Name = "Magenta";
		defaultAngleString = "75.0";
		break;
	    }
	    case 2: {
		Name = "Yellow";
		defaultAngleString = "0.0";
		break;
	    }
	    case 3: {
		Name = "Black";
		defaultAngleString = "45.0";
		break;
	    }
	    default: break;
	    }
	    String angle = getAngleFromCSS( colorants, "(" + Name + ")" );
	    if( angle == null ) {
		angle = defaultAngleString;
	    }
	    // The colour and density are read from old keys formed from the colour name plus "Donor"
	    // or "Density".
	    process.put( "/Color", (String) oldSetup.get( "/Kodak" + Name + 
							  "Donor" ));
	    process.put( "/Density", 
			 (String) oldSetup.get( "/Kodak" + Name + "Density" ));
	    process.put( "/Angle", angle );
	    processes.addElement( process );
	}
	oldParams.put( "/Process", processes );

        HQNvector specials = new HQNvector(20);
	int specialCount = 0;
	// Indices 0 to 5 read spot slots 1 to 6, and indices 6 to 10 read recipe slots 1 to 5. Unset
	// slots are skipped, so the list is packed. Angles are keyed by source index, not by packed
	// position. For example, spot 3 and recipe 2 alone give two entries with the angles of (Spot3)
	// and (Spot8).
	for (int i = 0; i < 11; i++) {
	    String color = null;
	    if( i < 6 ) {
		color = (String) oldSetup.get( "/KodakSpot" + (i + 1) + "DonorInfo" );
	    } else {
		color = (String) oldSetup.get( "/KodakRecipe" + (i - 5 ));
	    }
	    if (color.equals("(Any)") || color.equals("(None)")) {
                continue;
            }
	    String group = null;
	    String density = null;
	    if( i < 6 ) {
		group = "(Specials)";
		density = (String) oldSetup.get( "/KodakSpot" + (i + 1) + "Density" );
	    } else {
		group = "(Recipes)";
		density = "0";
	    }
	    OrderedRIPConfig special = new OrderedRIPConfig();
	    String angle = getAngleFromCSS(colorants, "(Spot" + (i + 1) + ")" );
	    if( angle == null ) {
		angle = "45.0";
	    }
	    special.put( "/Group", group );
	    special.put( "/Color", color );
	    special.put( "/Density", density );
	    special.put( "/Angle", angle );
	    specials.addElement( special );
	    specialCount++;
	}

	// The list is padded with "(Auto)" entries up to 20. In the example above, indices 2 to 19 add
	// 18 entries.
	for( int i = specialCount; i < 20; i++ ) {
	    OrderedRIPConfig auto = new OrderedRIPConfig();
	    auto.put( "/Group", "(Auto)" );
	    auto.put( "/Color", "(Any)" );
	    auto.put( "/Density", "0" );
	    String angle = getAngleFromCSS(colorants, "(Spot" + (i + 1) + ")" );
	    if( angle == null ) {
		angle = "45.0";
	    }
	    auto.put( "/Angle", angle );
	    specials.addElement( auto );
	}

	oldParams.put( "/Spot", specials );
      
	// The shared list is created on first use. Each call appends one record, so records from every
	// converted setup accumulate there.
	if (Upgrade.oldApprovalSetups == null) {
            Upgrade.oldApprovalSetups = new HQNvector();
	}
      
	Upgrade.oldApprovalSetups.addElement(oldParams);

	OrderedRIPConfig defaultParams = getDefaultDeviceParams( plugin );
	// Do not override defaults with 'old' values if not exist
	if ( oldSetup != null ) defaultParams.copy( oldSetup );

	// This is set after the overlay, so the source name always replaces any old value of this key.
	defaultParams.put( "/KodakSetup", "(" + sSource + ")" );

	return defaultParams;
    }
    
    /**
     * Copies /sRGB from the first component to the recipe level, ahead of /Components, then
     * removes it from every component. At least one component must exist.
     */
    public void kodakRecipe(OrderedRIPConfig recipe) {
	HQNvector components = 
	    (HQNvector) recipe.get( "/Components" );
	recipe.putBefore( "/sRGB", (
					   (OrderedRIPConfig) components.elementAt( 0 ))
			  .get( "/sRGB" ), "/Components" );	
	for( int i = 0; i < components.size(); i++ ) {
	    OrderedRIPConfig c =(OrderedRIPConfig) components.elementAt( i );
	    c.remove( "/sRGB" );
	}
    }

    private OrderedRIPConfig getDefaultDeviceParams(String plugin) {
	if( ! ( PluginUtil.isApproval( plugin ) || PluginUtil.isKdkofe( plugin ))) {
	    return null;
	}

	OrderedRIPConfig newSetup = null;
	newSetup = new OrderedRIPConfig();
      
	newSetup.put("/KodakCyan", "()");
	newSetup.put("/KodakMagenta", "()");
	newSetup.put("/KodakYellow", "()");
	newSetup.put("/KodakBlack", "()");
	      
	// Spot keys are numbered 1 to 20 inclusive.
	for (int index = 1; index < 21; index++) {
	    newSetup.put("/KodakSpot" + index, "()");
	}

	newSetup.put("/KodakNumCopies", "1");
	newSetup.put("/KodakForceProcess","false");
	newSetup.put("/KodakRotate", "false");
	newSetup.put("/KodakOptimiseMedia", "true");
	newSetup.put("/KodakControl", "(\\(None\\))");
	newSetup.put("/KodakOversize", "(Scale To Fit)");
	newSetup.put("/KodakPressFile", "(Not Calibrated)");
	newSetup.put("/KodakSetup", "");
	return newSetup;
    }
    
    /**
     * "(SpecialN)" keeps its suffix, so "(Special3)" becomes "(Spot3)". "(RecipeN)" reads the
     * single digit at position 7 and adds the number of specials seen so far. For example, after
     * two specials, "(Recipe1)" becomes "(Spot3)". Recipes therefore number correctly only if they
     * follow all specials in the list. The method always returns 2.
     */
    public int doseparations( OrderedRIPConfig oldParams, String pluginDefaultName, 
	    String homeString, String plugin ) {
	// Rename (SpecialN) and (RecipeN) separations to (SpotN) names and
	// fill the remaining indices up to 20 with spots.
	HQNvector oldColorants = (HQNvector) oldParams.get( "/ColorantList" );
	int recipeCount = 0, specialCount = 0;
	for( int j = 0; j < oldColorants.size(); j++ ) {
	    OrderedRIPConfig colorant = (OrderedRIPConfig) oldColorants.elementAt( j );
	    String separation = (String) colorant.get("/ColorantName");
	    if (separation.startsWith("(Special")) {
		colorant.put("/ColorantName", "(Spot" + 
				 separation.substring( 8 ));
		specialCount++;
	    } else if( separation.startsWith("(Recipe" ) ) {
		int specialIndex = new Integer( separation.substring(7, 8 )).intValue();
		colorant.put("/ColorantName", "(Spot" + (specialIndex + specialCount ) + ")" );
		recipeCount++;
	    }
	}
	// With three renamed entries, for example, default spots 4 to 20 are appended. A list with no
	// renamed entries is left unpadded.
	if((specialCount + recipeCount) > 0 ) {
	    kodakAppendSpots( oldColorants, (specialCount + recipeCount ));
	}
    
	return 2;
    }
    
    /**
     * Appends default colorant entries named (SpotN) for N from specialCount+1 to 20. A count of
     * 20 or more appends nothing.
     */
    private void kodakAppendSpots( HQNvector colorants, int specialCount ) {

	for (int i = specialCount + 1; i < 21; i++) {
	    OrderedRIPConfig oldColorant = new OrderedRIPConfig();
	    oldColorant.put("/ColorantName", "(Spot" + i + ")");
	    oldColorant.put("/PrintColorant", "1");
	    oldColorant.put("/ColorantAngle", "45.0");
	    oldColorant.put("/ColorantInkType", "(Normal)");
	    oldColorant.put("/ColorantFlags", "1");
	    oldColorant.put("/Presence", "1");

	    colorants.addElement(oldColorant);
	}
    }

    /**
     * Linear search that returns the angle of the first colorant whose name matches exactly. It
     * returns null when none matches, which lets callers fall back to a default angle.
     */
    private String getAngleFromCSS( HQNvector colorants, String AtomicColor ) {
	String result = null;
	for( int i = 0; i < colorants.size(); i++ ) {
	    OrderedRIPConfig colorant = (OrderedRIPConfig) colorants.elementAt( i );
	    String ColorantName = 
		(String) colorant.get( "/ColorantName" );
	    if( AtomicColor.equals( ColorantName )) {
		return (String) colorant.get( "/ColorantAngle" );
	    }
	} 
	return result;
    }    		

    
}
// EOF U_5d3r4last_to_5d3r5.java
