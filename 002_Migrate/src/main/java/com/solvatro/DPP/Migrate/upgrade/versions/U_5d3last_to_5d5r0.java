/*
 * Upgrades several kinds of parsed configuration in place for one release step: page setup, trap
 * sets, calibration groups, device parameters and colour rendering intents. Each method takes the
 * dictionary it converts and returns false when the expected top-level entry is absent, or returns
 * the modified setup. Trap sets and calibrations are rebuilt element by element from their old
 * vectors. Old keys are removed only after their values have been moved. Ordering is kept through
 * putBefore, so new keys sit at fixed positions relative to existing ones.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.util.HQNvector;

/** Upgrades files from the 5.3 to 5.5r0 release.<P>
  */
public class U_5d3last_to_5d5r0 {
    /**
     * Adds the MediaSaving key, converts the trap type and adds the
     * trapping master options to the page setup.
     */

    public boolean dopsu(OrderedRIPConfig oldPS, String name, String path, String type) {

	// A null or incomplete input returns false, so the caller can tell that no change was made.
	if (oldPS == null) {
	    return false;
	}

	// Check if the PageSetup key exists.
	OrderedRIPConfig psuOptions = (OrderedRIPConfig) oldPS.get("/PageSetup");
	if (psuOptions == null) {
	    return false;
	}

	// MediaSaving is placed just before /PageLayout in the ordered page setup.
	psuOptions.putBefore("/MediaSaving", "false", "/PageLayout");

	OrderedRIPConfig ucrTrap = (OrderedRIPConfig) psuOptions.get("/UCRTrap");
	String trapType = (String) ucrTrap.get("/TrapType");
	// The stored values contain escaped parentheses. Any trap type other than these two literals
	// is treated as a trap set name. That name moves into /TrapSet and /TrapType is replaced by a
	// fixed value. For example, "(MySet)" becomes /TrapSet "(MySet)".
	if(( ! trapType.equals( "(\\(None\\))" )) && 
	   ( ! trapType.equals( "(settrap \\(Quark\\))" ))) {
	    ucrTrap.put( "/TrapType", "(TrapWorks)" );
	    ucrTrap.putBefore("/TrapSet",  trapType,  "/OverprintProcess"  );
	} else {
	    // The trap type is written back unchanged. The new /TrapSet entry is an empty string, so
	    // every upgraded UCRTrap has the key.
	    ucrTrap.put( "/TrapType", trapType);
	    ucrTrap.putBefore("/TrapSet",  "()", "/OverprintProcess"  );
	}


	// These default master options are attached as a nested dictionary at the end of UCRTrap.
	OrderedRIPConfig masterTrapOpts = new OrderedRIPConfig();

	masterTrapOpts.put("/TrapProofs", "false");
	masterTrapOpts.put("/TrapProofFolder", "(TrapProof/)");
	masterTrapOpts.put("/TrapProofHighlightTraps", "false");
	masterTrapOpts.put("/TrapProofHighlightColor", "(Red)");
	masterTrapOpts.put("/TrapProofFatten", "false");
	masterTrapOpts.put("/TrapProofFattenWidth", "1.0");
	masterTrapOpts.put("/TrapProofFattenUnitsName", "(points)");
	masterTrapOpts.put("/TrapFinalFolder", "(TrapFinal/)");
	masterTrapOpts.put("/TrapFinalPaginated", "false");

	ucrTrap.put( "/TrapMasterOptions", masterTrapOpts );

	return true;
    }


    /**
     * Builds one new trap preference dictionary per entry of /TrapSets, in the same order. It
     * stores them under /TrapPrefs and then deletes /TrapSets. Returns false when psu is null or
     * has no /TrapSets.
     */
    public boolean doTrapSets(OrderedRIPConfig psu, String name, String path) {

	if (psu == null) {
	    return false;
	}

	HQNvector oldTrapSets = (HQNvector) psu.get("/TrapSets");
	if (oldTrapSets == null ) { return false; }
	HQNvector trapSets = new HQNvector();

	/* Iterate over set of old trapsets.
	 * For each one, create a new trap preference dictionary,
	        populating it with config data from the old dictionary.
	 */
	for(int i = 0; i < oldTrapSets.size(); i++) {
	  OrderedRIPConfig newPref = new OrderedRIPConfig();
	  OrderedRIPConfig oldPref =  (OrderedRIPConfig) oldTrapSets.elementAt(i); 

	  // Image to Object Trapping
	  String objRule = (String) oldPref.get("/ObjRuleName");
	  String textRule = (String) oldPref.get("/TextRuleName");
	  // Image-to-object trapping is enabled unless both the object rule and the text rule are
	  // "(None)".
	  if(objRule.equals("(None)") && textRule.equals("(None)")) {
	      newPref.put("/ImageToObjectTrapping", "false");
	  } else {
	      newPref.put("/ImageToObjectTrapping", "true");
	  }


	  // Image Trap Placement		
	  if(objRule.equals("(Centerline)")) {
	      // Rule mapping: "(Centerline)" becomes "(Center)" and "(Automatic)" becomes "(Normal)".
	      // Any other rule name passes through as is.
	      newPref.put("/ImageTrapPlacement", "(Center)");
	  } else if (objRule.equals("(Automatic)")) {
	      newPref.put("/ImageTrapPlacement", "(Normal)");
	  } else {
	      newPref.put("/ImageTrapPlacement", objRule);
	  }


	  // Trap Method
	  
	  newPref.put("/TrapMethod", "(TrapWorks)");

	  // Name
	  newPref.put("/Name", (String) oldPref.get("/Name"));

	  // Trap Width -- from old Normal
	  newPref.put("/TrapWidth", (String)oldPref.get("/NormalWidth"));

	  // Trap Width Units 
	  newPref.put("/TrapWidthUnitsName",  (String) oldPref.get("/WidthUnitsName"));

	  // Black Width
	  newPref.put("/BlackWidth", (String) oldPref.get("/BlackWidth"));

	  // HQN Image Width
	  newPref.put("/HqnImageTrapWidth", (String) oldPref.get("/ImageWidth"));

	  // HQN Small Text Threshold
	  newPref.put("/HqnSmallTextThreshold", (String) oldPref.get("/TextSizeThreshold"));

	  // HQN Small Text Width
	  newPref.put("/HqnSmallTextTrapWidth", (String) oldPref.get("/TextWidth"));

	  // HQN Trap Width Ratio Limit -- our value / 100
	  Float limit = new Float( (String) oldPref.get("/WidthRatioLimit") );
	  // The stored ratio is divided by 100. For example, "150" gives "1.5". Text that is not
	  // numeric throws NumberFormatException from the Float constructor and stops the whole
	  // conversion.
	  newPref.put("/HqnTrapWidthRatioLimit", new Float(limit.floatValue() / 100.0f).toString());

	  // Step Limit
	  newPref.put("/StepLimit", "0.1");

	  // Trap Color Scaling
	  newPref.put("/TrapColorScaling", "1.0");

	  // Sliding trap limit
	  Float centerline = new Float((String) oldPref.get("/CenterlineThreshold"));
	  // The limit is 1 minus the old threshold as a fraction. For example, a CenterlineThreshold
	  // of "50" gives "0.5".
	  newPref.put("/SlidingTrapLimit", new Float(1.0f - (centerline.floatValue() / 100.0f)).toString());

	  // Auto Choke
	  newPref.put("/HqnAutoChokeSuperBlack", (String)oldPref.get("/AutoChoke"));

	  // Image Internal Trapping
	  newPref.put("/ImageInternalTrapping", "false");

	  // Text to Image rule
	  if(textRule.equals("(Centerline)")) {
	      // Text rules use the same mapping as the image trap placement above.
	      newPref.put("/HqnTextToImageRule", "(Center)");
	  } else if (textRule.equals("(Automatic)")) {
	      newPref.put("/HqnTextToImageRule", "(Normal)");
	  } else {
	      newPref.put("/HqnTextToImageRule", textRule);
	  }

	  // Highlight Traps
	  if(((String)oldPref.get("/TrapColorName")).equals("(Highlight)")) {
	      // Highlighting is on only when the old trap colour name is exactly "(Highlight)".
	      newPref.put("/HighlightTraps", "true");
	
	  } else {
	      newPref.put("/HighlightTraps", "false");
	  }

	  // Highlight color
	  newPref.put("/HighlightColor", "(Red)");

	  // Appending in loop order keeps each new preference at the index of the old set it came
	  // from.
	  trapSets.addElement(newPref);
	}

	psu.put("/TrapPrefs", trapSets);
	// Removing the old key after the new one is stored means the output carries only the converted
	// form.
	psu.remove("/TrapSets");

	return true;
    }

    /**
     * For each calibration in /CalibrationGroup, builds a /MeasurementSystems vector with one slot
     * per channel. Every slot is "()" except the viewing channel's slot, which gets the old
     * /MeasurementName. Moves /MeasuredData into /CalibrationData, adds /MeasurementData and drops
     * the old keys.
     */
    public boolean docalibration( OrderedRIPConfig calibrationFile ) {
	HQNvector oldCalibrations = 
	    (HQNvector) calibrationFile.get( "/CalibrationGroup" );
	if( oldCalibrations == null ) {
	    return false;
	}
	
	// This one vector object is added to every per-channel slot below, so all slots share it.
	HQNvector emptySet = new HQNvector();
	
	String EMPTY_MEASUREMENT_SYSTEM = "()";
	String MEASUREMENT_SYSTEM = "/MeasurementSystems";
	String MEASUREMENT_NAME = "/MeasurementName";
	String NUM_CHANNELS = "/NumberOfChannels";
	String MEASUREMENT_SYSTEM_DATA = "/CalibrationData";
	String MEASUREMENT_SYSTEM_DATA_TEMP = "/MeasuredData";

	for( int i=0; i < oldCalibrations.size(); i++ ) {
	    OrderedRIPConfig oldCalibration = 
		(OrderedRIPConfig) oldCalibrations.elementAt( i );
	    // NumberOfChannels is parsed as an integer. A non-numeric value throws
	    // NumberFormatException.
	    int channels = 
		new Integer((String) oldCalibration.get( NUM_CHANNELS ) ).intValue();
	    HQNvector measurementSystems = new HQNvector();
	    for( int j=0; j < channels; j++ ) {
		measurementSystems.addElement( EMPTY_MEASUREMENT_SYSTEM );
	    }
	    String channel = 
		(String) oldCalibration.get( "/ViewingChannelName" );
	    HQNvector channelNames = 
		(HQNvector) oldCalibration.get( "/ChannelColors" );

	    if( !channel.equals( "()" ) && channelNames != null ) {
		// The list size serves as a "not found" value. For example, viewing "(Yellow)" in
		// ["(Cyan)","(Magenta)","(Yellow)","(Black)"] with 4 channels gives index 2, so slot 2
		// receives the measurement name.
		int channelIndex = channelNames.size(); // offscale
		for( int j=0; j < channelNames.size(); j++ ) {
		    if( channel.equals(((String) channelNames.elementAt( j )))) {
			channelIndex = j;
			break;
		    }
		}
		// Both bounds are checked, because ChannelColors may list more entries than
		// NumberOfChannels declares.
		if( channelIndex < channelNames.size() && channelIndex < measurementSystems.size()) {
		    measurementSystems.setElementAt(( String )
					     oldCalibration.get( MEASUREMENT_NAME ),  channelIndex );
		}
	    }
	    
	    // Inserted before /CalibrationData so the new key precedes the data it describes.
	    oldCalibration.putBefore( MEASUREMENT_SYSTEM, 
					     measurementSystems, 
					     MEASUREMENT_SYSTEM_DATA );
	    // Any existing /CalibrationData value is replaced by the old measured data. The old key is
	    // removed below.
	    oldCalibration.put( MEASUREMENT_SYSTEM_DATA, 
					     (HQNvector) oldCalibration.get( MEASUREMENT_SYSTEM_DATA_TEMP ) );
	    HQNvector twoDToBeStripped = new HQNvector();
	    
	    // A single-channel calibration gets an empty /MeasurementData vector. Multi-channel ones
	    // get one empty entry per channel.
	    if( channels > 1 ) {
		for( int j=0; j < channels; j++ ) {
		    twoDToBeStripped.addElement( emptySet );
		}
	    }
	    oldCalibration.putBefore( "/MeasurementData", 
					     twoDToBeStripped, 
					     "/DotgainData" );

	    oldCalibration.remove( MEASUREMENT_NAME );
	    oldCalibration.remove( MEASUREMENT_SYSTEM_DATA_TEMP );

	}

	return true;
    }

    /** Adds the new TIFF tag 270 parameters for TIFF plugins, and the
     * EpsonEnableMicroAdjust key for Stylus3000 Epson setups lacking it.
     *
     * @param oldSetup Old setup's parameters.
     * @param newSetup New setup's parameters.
     *
     * @return Old setup's parameters with the extra parameters added.
     */ 
    public OrderedRIPConfig deviceParameters(OrderedRIPConfig oldSetup, 
						  OrderedRIPConfig newSetup,
						  String sSource, 
						  String sDestination ) {
      
    String plugin = (String) newSetup.get("/Plugin");
    plugin = StringUtil.pstostring(plugin);

    if( PluginUtil.isTiff( plugin )) {
	// The order of the two inserts matters. Tag270Type goes before TiffProxyTag first, and
	// Tag270Value then goes before Tag270Type, giving Value, Type, ProxyTag.
	oldSetup.putBefore( "/TiffTag270Type", "0", "/TiffProxyTag" );
	oldSetup.putBefore( "/TiffTag270Value", "(Tag270-undef)", "/TiffTag270Type" );
    } else if( PluginUtil.isEpson( plugin ) ) {
	String pageBufferType = (String) newSetup.get("/PageBufferType");
	// Only this one page buffer type gets the micro-adjust key.
	if( pageBufferType.equals( "(Stylus3000)" )) {
	    // An existing value is kept. The default "false" is added only when the key is absent.
	    if( oldSetup.get( "/EpsonEnableMicroAdjust" ) == null ) {
		oldSetup.putBefore( "/EpsonEnableMicroAdjust", "false", "/EpsonBidirectional" );
	    }
	}
    }
    // The same oldSetup object is returned, modified in place.
    return oldSetup;
    } 

    
    /**
     * Sets saturation map defaults in the /Properties dictionary of every colour rendering intent.
     * Null entries and entries without properties are skipped. Returns false only when the list is
     * absent.
     */
    public boolean doCRIs( OrderedRIPConfig oldCRIs ) {

	HQNvector theCRIs = (HQNvector) oldCRIs.get( "/ColorRenderingIntents" );
	if( theCRIs == null ) { return false; }

	for( int i = 0; i < theCRIs.size(); i++ ) {
	    OrderedRIPConfig oldCRI = 
		(OrderedRIPConfig) theCRIs.elementAt( i ); 
	    if (oldCRI == null) { continue; }
	    OrderedRIPConfig props = 
		(OrderedRIPConfig) oldCRI.get( "/Properties" );
	    
	    if (props == null) { continue; }

	    props.put( "/SaturationMapType", "2" );
	    props.put( "/SaturationMapLStart", "0.25" );

	    // special case for perceptual CRI
	    String style = (String) oldCRI.get( "/RenderingIntentStyle" );
	    // A perceptual intent gets an end value of 1.0, and every other style gets 0.5.
	    if (style != null && style.equals("(Perceptual)")) {
	      props.put( "/SaturationMapLEnd", "1.0" );
	    } else {
	      props.put( "/SaturationMapLEnd", "0.5" );
	    }
	    oldCRI.put( "/Properties", props );
	    // props and oldCRI were already changed in place. These calls store the same objects back
	    // at the same positions.
	    theCRIs.setElementAt( oldCRI, i );
	}

	return true;
    }
}
// EOF U_5d3last_to_5d5r0.java
