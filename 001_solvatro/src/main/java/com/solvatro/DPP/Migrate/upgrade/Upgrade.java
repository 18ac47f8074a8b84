/*
 * Migrates the settings of one RIP installation into the folder tree of a later one. Each settings
 * area is read from the source root, converted in place through version hooks in
 * UpgradeToNextVersion, merged with the target root's own files and written into a "newSW" staging
 * tree under the target root. doUpgrade validates the versions and runs the steps in a fixed
 * order. The steps share static tables (file mappings, separation tables, trap and ink sets, color
 * setups, approval plugin names), so later steps rely on earlier ones having filled them.
 * mergeConfigArray is the common merge rule, and when every step succeeds the staging tree can be
 * moved over the target root.
 */
package com.solvatro.DPP.Migrate.upgrade;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.DPP.Migrate.parser.FileMapping;
import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.parser.RIPConfig;
import com.solvatro.DPP.Migrate.parser.RIPConfigHasSameNameKey;
import com.solvatro.DPP.Migrate.util.MigratedName;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.DPP.Migrate.util.SystemProperty;
import com.solvatro.RuntimeOptions;
import com.solvatro.io.HqnFile;
import com.solvatro.util.HQNvector;
import com.solvatro.util.HashEntry;
import com.solvatro.util.Key;
import com.solvatro.util.OperationFailedException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * All shared state is static. doUpgrade re-creates the mappings, cssidTable, cssDevicesTable and
 * colorSetups and clears inkSets and trapSets on each run, but trapNamesTable keeps whatever an
 * earlier run in the same process put into it.
 */
public class Upgrade {
    
    /**
     * Keyed by device name. Each value holds a /CSSEntries vector and a /CSSID string with the
     * highest internal id in use. It is seeded from the target's DevCSS folder, grown by
     * separation migration, read by page setup migration and written out by writeCSSDevices.
     */
    public static OrderedRIPConfig cssDevicesTable = null;
    /**
     * Keyed by a parenthesised device name. Each value maps a source separation id to the id it
     * got in the merged table. Filled during separation migration and read by getMappedCSSID when
     * page setups are rewritten.
     */
    private static OrderedRIPConfig cssidTable = null;
    
    /**
     * Maps a source trap set name to the name it was given because the target already used it.
     * Filled by upgradeTrapSets and applied to page setups by correctTrapSetName.
     */
    public static OrderedRIPConfig trapNamesTable = new OrderedRIPConfig();
    
    /**
     * The target's ink sets, merged with the source's when both are past index 61. Page setup
     * migration appends one generated ink set per TrapPro page setup, and doUpgrade dumps the list
     * only when it is not null.
     */
    private static HQNvector inkSets = null;
    /**
     * The merged trap set list. Page setup migration appends renamed copies, and doUpgrade writes
     * it to a file whose name depends on the target version.
     */
    private static HQNvector trapSets = null;
    /**
     * Two-level table: device name, then color space name, then a vector of color setups. Entries
     * are created on demand by findColorSetups and written by dumpColorSetups.
     */
    private static OrderedRIPConfig colorSetups = new OrderedRIPConfig();
    /**
     * oldMapping translates source file names to logical names, and newMapping translates logical
     * names to target file names. Most steps refuse to run until isFileMappingSetUp sees both set.
     */
    public static FileMapping oldMapping = null;
    public static FileMapping newMapping = null;
    /**
     * Set by upgradeDevices to the name of the approval plugin found in the target, or to null.
     * Later these values gate the lock file copy in upgradeConfigRIP and the whole of
     * upgradeKodakApprovalSpecific.
     */
    public static String targetApprovalPSPlugin = null;
    public static String targetApprovalXPPlugin = null;
    /**
     * Working lists for approval setups. Both are cleared at the end of
     * upgradeKodakApprovalSpecific, so they only carry data inside that step.
     */
    public static HQNvector approvalSetups = null;
    public static HQNvector oldApprovalSetups = null;
    /**
     * pluginPathMap maps a source plugin path to its path in the target version. pluginMap is
     * derived from it and maps plugin names, and page setups and Device Manager files use it to
     * rename plugins.
     */
    public static RIPConfig pluginPathMap = null;
    public static RIPConfig pluginMap = null;
    
    /**
     * Created in doUpgrade before any step runs. Every migration step calls its hooks, so no step
     * may be called before doUpgrade has set it.
     */
    UpgradeToNextVersion updateVersion;
    
    /**
     * Migrates the settings of the "from" RIP into a newSW folder of the
     * "to" RIP, one area after another, and optionally merges that folder
     * into the target SW folder.
     */

    public boolean doUpgrade(RIPVersion from, RIPVersion to) {
        // A missing version, or the NONE placeholder on either side, ends the run before any
        // folder is touched.
        if((from == null) || (to == null) || from.equals(RIPVersion.RIPVERSION_NONE) || to.equals(RIPVersion.RIPVERSION_NONE)) {
            UpgradeGUI.displayWarning("Versions not set correctly for migration");
            return false;
        }
        
        // Each version is resolved to an index in RIPVersion.ripVersionList, and -1 means unknown.
        // Every later version test in this class compares these indices, so the list order must
        // follow release order.
        int fromIndex = RIPVersion.getBestVersionMatch(from);
        int toIndex = RIPVersion.getBestVersionMatch(to);
        
        // Both roots end with a separator so that names such as "Config" or "newSW" can be
        // appended directly.
        String from_path = from.path + SystemProperty.getFileSeparator();
        String to_path = to.path + SystemProperty.getFileSeparator();
      
        if(fromIndex == -1) {
            UpgradeGUI.displayWarning("Unknown RIP version " + from);
            return false;
        }

        if(toIndex == -1) {
            UpgradeGUI.displayWarning("Unknown RIP version " + to);
            return false;
        }
        
        // Tells the user when an alias or an inexact version string was resolved to a different
        // list entry, so they can see which conversion rules will apply.
        if(from.alias != null || !from.equals(RIPVersion.ripVersionList[fromIndex]))
            UpgradeGUI.displayMessage("RIP version \"" + from + "\" migrates as \"" + RIPVersion.ripVersionList[fromIndex].version + "\".\n");        
        if(to.alias != null || !to.equals(RIPVersion.ripVersionList[toIndex]))
            UpgradeGUI.displayMessage("RIP version \"" + to + "\" migrates as \"" + RIPVersion.ripVersionList[toIndex].version + "\".\n");        
        
        // Index 4 is the lowest accepted source, as the message states.
        if(fromIndex < 4){
            UpgradeGUI.displayWarning("Cannot migrate from versions below 4.1r4\n");
            return false;
        }
        // Index 44 is refused as a source here and as a target further down.
        if(fromIndex == 44){
            UpgradeGUI.displayWarning("Cannot migrate from version 5.3r3\n");
            return false;
        }
        // Only equal or later targets pass; an equal index is allowed and handled by the
        // same-folder test below.
        if(toIndex < fromIndex) {
            UpgradeGUI.displayWarning("Cannot migrate to an earlier version.");            
            return false;
        }
        // Crossing index 9 needs confirmation because upgradeDevices copies no plugins from
        // sources below index 9. Cancelling returns before any folder is created.
        if(fromIndex < 9 && toIndex >= 9) {
            if(!UpgradeGUI.getUserOK("Care: The upgrade utility cannot copy output devices (plugins) used in \"" + from + "\" RIPs to RIPs of version 4.5 or later.\n" +
                    "You must install the same output devices in the new RIP before continuing.\n" +
                    "Click Cancel to do that installation now, then restart this upgrade.\n" +
                    "Click OK to continue only if you are certain that the target \"" + to + "\" RIP has all the output devices already installed.")) {
                return false;
            }
        }
        // Tested after the plugin prompt, so the user may confirm that prompt and still be refused
        // here.
        if(toIndex == 44){
            UpgradeGUI.displayWarning("Cannot migrate to version 5.3r3\n");
            return false;
        }
        
  
        // Windows uses a backslash, other platforms a slash; every path in this class is built
        // from this value.
        String separator = SystemProperty.getFileSeparator();

        // Any staging tree left by an earlier run is deleted and a fresh empty folder is created,
        // so no old output gets merged by mistake.
        File newSWDir = new File(to_path+"newSW");
        if(newSWDir.exists()) 
            removeFiles(to_path+"newSW");     
        newSWDir.mkdir();
        
        // When both roots are the same folder, oldSWDir and newSWDir are the same directory and
        // their timestamps match, so the run stops and removes the folder it just made.
        if(toIndex == fromIndex) {
            File oldSWDir = new File(from_path + "newSW");
            if(oldSWDir.exists() && oldSWDir.lastModified() == newSWDir.lastModified()) {
                UpgradeGUI.displayWarning("\"From\" RIP is the same as \"To\" RIP. Abort.");            
                newSWDir.delete();
                return false;
            }
        }
        
        // Create SW directory structure
        
        (new File(to_path + "newSW" + separator + "Config")).mkdir();
        (new File(to_path + "newSW" + separator + "Config" + separator + "Page Setups")).mkdir();
        (new File(to_path + "newSW" + separator + "Config" + separator + "Devices")).mkdir();
        (new File(to_path + "newSW" + separator + "Config" + separator + "Devices" + separator+ "DevCSS")).mkdir();
        (new File(to_path + "newSW" + separator + "Config" + separator + "Devices" + separator+ "DevCalibration")).mkdir();
        (new File(to_path + "newSW" + separator + "Config" + separator + "Trapping")).mkdir();
        
        // Sources below index 9 have only FILEMAP.PS, while later ones also have FILEMAP.DAT. The
        // target mapping takes in the source entries so that source file names resolve to target
        // names, and the merged mapping is written into the staging tree.
        UpgradeGUI.displayMessage("\nBuilding file mapping table ... ");
        
        if(fromIndex < 9)
            oldMapping = new FileMapping(null, from_path + "FILEMAP.PS");
        else
            oldMapping = new FileMapping(from_path + "FILEMAP.DAT", from_path + "FILEMAP.PS");
        
        if(toIndex < 9) {
            newMapping = new FileMapping(null, to_path + "FILEMAP.PS");
            newMapping.merge(oldMapping);
            newMapping.dump(null, to_path + "newSW" + separator + "FILEMAP.PS");
        } else {
            newMapping = new FileMapping(to_path + "FILEMAP.DAT", to_path + "FILEMAP.PS");
            newMapping.merge(oldMapping);
            newMapping.dump(to_path + "newSW" + separator + "FILEMAP.DAT", to_path + "newSW" + separator + "FILEMAP.PS");
        }
        
        UpgradeGUI.displayMessage("completed.\n");
        
        // set up the version specific migration code
         
        updateVersion = new UpgradeToNextVersion(from_path, to_path);
        // preamble runs before any area is touched and postamble after the last one; the failure
        // branches below also call postamble from the HCMS step on.
        updateVersion.preamble(fromIndex, toIndex, from_path);
        pluginPathMap = updateVersion.getPluginPathMapping(fromIndex, toIndex);       
        pluginMap = PluginUtil.getPluginMap(pluginPathMap);   
        // The separation table starts from the target's own DevCSS files, not the source's, so
        // source separations are merged into what the target already has and keep its ids.
        cssidTable = new OrderedRIPConfig();
        cssDevicesTable = new OrderedRIPConfig();
        readCSSDevices(to_path + "Config" + separator + "Devices" + separator + "DevCSS" + separator, cssDevicesTable);
        inkSets = null;
        trapSets = null;
        colorSetups = new OrderedRIPConfig();
        targetApprovalPSPlugin = null;
        targetApprovalXPPlugin = null;
        
        // The order is required. Devices set the approval plugin names, separations fill
        // cssidTable, trap sets fill trapSets and trapNamesTable, HCMS fills colorSetups, and page
        // setups then read all of these and add to inkSets, trapSets and colorSetups before they
        // are dumped below.
        if(!upgradeDevices(fromIndex, toIndex,from_path, to_path)) {
            UpgradeGUI.displayWarning("Plugin and device migration failed."); 
            UpgradeGUI.displayMessage("failed\n");
            removeFiles(to_path + "newSW");
            return false;
        }
        
        // Unlike the devices branch above and the HCMS branch below, failures in separations, trap
        // sets, imposition and inputs return without deleting the staging tree.
        if(!upgradeseparations(fromIndex, toIndex,from_path, to_path)) {
            UpgradeGUI.displayWarning("Separation migration failed."); 
            UpgradeGUI.displayMessage("failed\n");
            return false;
        }
                
        if(!upgradeTrapSets(fromIndex, toIndex, from_path, to_path)) {
            UpgradeGUI.displayWarning("Trapsets migration failed."); 
            UpgradeGUI.displayMessage("failed\n");
            return false;
        }

        if(!upgradeImpositionManager(fromIndex, toIndex, from_path, to_path)) {
            UpgradeGUI.displayWarning("ImpositionManager migration failed."); 
            UpgradeGUI.displayMessage("failed\n");
            return false;
        }
        
        if(!upgradeHCMS(fromIndex, toIndex, from_path, to_path)) {
            UpgradeGUI.displayWarning("HCMS migration failed."); 
            UpgradeGUI.displayMessage("failed\n");
            removeFiles(to_path + "newSW");
            updateVersion.postamble(fromIndex, toIndex, from_path);
            return false;
        }
        
        if(!upgradepsu(fromIndex, toIndex, from_path, to_path)) {
            UpgradeGUI.displayWarning("Page Setup migration failed."); 
            UpgradeGUI.displayMessage("failed\n");
            removeFiles(to_path + "newSW");
            updateVersion.postamble(fromIndex, toIndex, from_path);
            return false;
        }
        
        // Written only after page setups, because page setup migration appends ink sets to this
        // list.
        if(inkSets != null) {
            OrderedRIPConfig ripConfig = new OrderedRIPConfig();
            ripConfig.put("/InkSets", inkSets);
            ripConfig.dump(to_path + "newSW" + separator + "Config" + separator + "InkManager");
        }
        
        // The file name and key follow the target index, with the same split at 54 and 61 that
        // upgradeTrapSets used to read the target file.
        if( trapSets != null ) {
            String trapSetDir = null;
            String trapKey = null;
            if(toIndex < 54) {
                trapSetDir = "TrapSets";
                trapKey = "/TrapSets";
            } else if(toIndex <= 61) {
                trapSetDir = "TrapWorks";
                trapKey = "/TrapPrefs";
            } else { // toIndex >= 62
                trapSetDir = "TrapPro";
                trapKey = "/TrapPrefs";
            }
            
            OrderedRIPConfig ripConfig = new OrderedRIPConfig();
            ripConfig.put(trapKey, trapSets);
            ripConfig.dump(to_path+"newSW"+separator+"Config"+separator+"Trapping" + separator + trapSetDir );                   
        }
   
        // Dumped after page setups, because a page setup that crosses index 61 adds its own copy
        // of a color setup to colorSetups.
        dumpColorSetups(to_path + "newSW" + separator + "Config" + separator + "Devices" + separator + "DevHCMS");
        
        // Separation device files are written into the staging DevCSS folder, while the CSSManager
        // file is read from the target's Config folder and its converted copy is written into the
        // staging tree.
        String oldCssDir = to_path + "newSW" + separator + "Config" + separator + "Devices" + separator + "DevCSS" + separator;
        String oldCssmanagerFile = to_path +"Config" + separator + "CSSManager";
        String newCssmanagerFile = to_path +"newSW" + separator + "Config"+separator+"CSSManager";
        
        // Must follow page setup migration: with a target above 61, writeCSSDevices strips
        // /ColorantInkType, which page setups need to build their ink sets.
        if(!writeCSSDevices(fromIndex, toIndex, oldCssDir, cssDevicesTable, oldCssmanagerFile, newCssmanagerFile)) {
            UpgradeGUI.displayWarning("Failed while migrating the separations."); 
            removeFiles(to_path + "newSW");
            updateVersion.postamble(fromIndex, toIndex, from_path);
            return false;
        }
        
        if(!upgradeKodakApprovalSpecific(fromIndex, toIndex, from_path, to_path)) {
            UpgradeGUI.displayWarning("Kodak Approval Setups migration failed."); 
            UpgradeGUI.displayMessage("failed\n");
            removeFiles(to_path + "newSW");
            updateVersion.postamble(fromIndex, toIndex, from_path);
            return false;
        }
               
        if(!upgradeConfigRIP(fromIndex,toIndex,from_path, to_path)) {
            UpgradeGUI.displayWarning("RIP Configuration migration failed."); 
            UpgradeGUI.displayMessage("failed\n");
            removeFiles(to_path + "newSW");
            updateVersion.postamble(fromIndex, toIndex, from_path);
            return false;
        }
		
		 if(!upgradecalibration(fromIndex, toIndex, from_path, to_path)) {
            UpgradeGUI.displayWarning("Calibration set migration failed."); 
            UpgradeGUI.displayMessage("failed\n");
            removeFiles(to_path + "newSW");
            updateVersion.postamble(fromIndex, toIndex, from_path);
            return false;
        }

        if(!upgradeCassetteManager(fromIndex, toIndex, from_path, to_path)) {
            UpgradeGUI.displayWarning("Cassette Manager migration failed."); 
            UpgradeGUI.displayMessage("failed\n");
            removeFiles(to_path + "newSW");
            updateVersion.postamble(fromIndex, toIndex, from_path);
            return false;
        }
		
        if(!upgradeUnitsDatabase(fromIndex, toIndex, from_path, to_path)) {
            UpgradeGUI.displayWarning("Units database migration failed."); 
            UpgradeGUI.displayMessage("failed\n");
            removeFiles(to_path + "newSW");
            updateVersion.postamble(fromIndex, toIndex, from_path);
            return false;
        }
		
        if(!upgradeScreenList(fromIndex, toIndex, from_path, to_path)) {
            UpgradeGUI.displayWarning("Screen list migration failed."); 
            UpgradeGUI.displayMessage("failed\n");
            removeFiles(to_path + "newSW");
            updateVersion.postamble(fromIndex, toIndex, from_path);
            return false;
        }
		
        if(!upgradeColorProfiles(fromIndex, toIndex, from_path, to_path)) {
            UpgradeGUI.displayWarning("Press color profile migration failed."); 
            UpgradeGUI.displayMessage("failed\n");
            removeFiles(to_path + "newSW");
            updateVersion.postamble(fromIndex, toIndex, from_path);
            return false;
        }
		
        if(!upgradePDFProfiles(fromIndex, toIndex, from_path, to_path)) {
            UpgradeGUI.displayWarning("PDF profile migration failed."); 
            UpgradeGUI.displayMessage("failed\n");
            removeFiles(to_path + "newSW");
            updateVersion.postamble(fromIndex, toIndex, from_path);
            return false;
        }
		
        if(!upgradeInputs(fromIndex, toIndex, from_path, to_path)) {
            UpgradeGUI.displayWarning("Input manager migration failed."); 
            UpgradeGUI.displayMessage("failed\n");
            return false;
        }
		
        // postamble runs only when every step has succeeded, and before the merge prompt.
        updateVersion.postamble(fromIndex, toIndex, from_path);
		
        // In headless mode the merge always happens. mergefiles moves each staged file over the
        // target root, replacing files of the same name, and empties the staging tree.
        if(UpgradeGUI.inHeadlessMode() || UpgradeGUI.getUserOK("The migration was successful. Do you wish to merge the migrated SW folder with your original SW folder?")) {
            if(!mergefiles(to_path)) {
                UpgradeGUI.displayWarning("Cannot merge the old settings into the new RIP. Please check file permissions."); 
                UpgradeGUI.displayMessage("failed\n");
                return false;
            }
        }
                
		return true;
    }

	/**
	 * Converts every page setup file of the source, rewrites its plugin, separation id, trap set
	 * and color setup references to the migrated names, and writes it under its target file name.
	 * A setup that fails conversion or uses a dropped separation is skipped after the user agrees;
	 * refusing aborts the step.
	 */
	private boolean upgradepsu(int from_version, int to_version, String old_root, String new_root) {
				
		UpgradeGUI.displayMessage("\nMigrating page setups ...\n");
		
		if(!isFileMappingSetUp()) 
		    return false;
		
		String separator = SystemProperty.getFileSeparator();	
			
		// Folder names go through the mappings, so the source and target page setup folders may
		// have different on-disk names.
		String oldpsfile = old_root + "Config" + separator + oldMapping.getGuiName("Page Setups") + separator;
		String newpsFile = new_root + "newSW" + separator + "Config" + separator + newMapping.getGuiName("Page Setups") + separator;
		String newCSSFile = new_root + "newSW" + separator + "Config" + separator + "Devices" + separator + "DevCSS" + separator;
		
		try{
			
			String[]l;
		    File f = new File(oldpsfile);
			
			if (f.exists()&& f.isDirectory()){
				l = f.list(new MigrateFilter());
				// An empty folder is reported but counts as success, so doUpgrade carries on.
				if (l.length == 0){
					UpgradeGUI.displayWarning("No Page Setups found in directory " + oldpsfile);
					return true;
				}
				
				for(int i = 0; i < l.length; i++){                  
				   OrderedRIPConfig oc = null;             
				   String filename = oldpsfile.concat(l[i]);
				   oc = new OrderedRIPConfig(filename);
				
				   // The hook converts oc in place. When it fails and the user continues, the
				   // setup is not written at all.
				   if(!updateVersion.pageSetup(from_version, to_version, oc, oldMapping.getPSName(l[i]))) {
					   if(!UpgradeGUI.getUserOK("The page setup \"" + oldMapping.getPSName(l[i]) + "\" could not be migrated.\nDo you wish to continue?"))
						   return false;
				   } else {

					   // Must run before the fields below are read, so trap set names renamed in
					   // upgradeTrapSets are already applied.
					   correctTrapSetName(from_version, to_version, oc);

					   OrderedRIPConfig pageSetup = (OrderedRIPConfig)oc.get("/PageSetup");
					   String pageBufferType = (String)pageSetup.get("/PageBufferType");               

					   // From index 21 on, page setups carry a plugin name and a separation id
					   // that need remapping.
					   if(from_version >= 21) {
					   
						   String pluginname = (String)pageSetup.get("/Plugin");
						   if(pluginname != null) {
							   // pluginMap holds bare names, so the PostScript string is unwrapped
							   // for the lookup and the result is wrapped in parentheses again.
							   pluginname = (String)pluginMap.get(StringUtil.pstostring(pluginname));
							   if(pluginname != null)
								   pageSetup.put("/Plugin", "(" + pluginname + ")");
						   }
					   
						   String oldCSSID = (String)pageSetup.get("/CSSID");
						   if((pageSetup != null) && (pageBufferType != null) && (oldCSSID != null)) {
							   // map the old CSSID to the migrated one
							   String newCSSID = getMappedCSSID(pageBufferType, oldCSSID);
						  
						       // A mapped id of "-1" drops the setup after confirmation; continue
						       // skips the dump, so no file is written for it.
						       if(newCSSID.equals("-1")) {
							       if(!UpgradeGUI.getUserOK("The page setup \"" + oldMapping.getPSName(l[i]) + "\" is dropped because it \nuses a separation style which is no longer valid.\nDo you wish to continue?")) {
								       return false;
                               }
							   continue;
                               }
						    
						       pageSetup.put("/CSSID", newCSSID);
                               }
					   }


					   // add inkset, trapset and hcms entries, and use the css table
					   if(from_version <= 61 && to_version > 61) {

                           // Separation devices added by separation migration may be stored under
                           // the plain name or with ".mig" appended; the plain key wins when
                           // present.
                           String oldSeparationStyle = StringUtil.pstostring(pageBufferType);
                           if(cssDevicesTable.get(oldSeparationStyle) == null)
                               oldSeparationStyle += ".mig";                                                   

						   OrderedRIPConfig cssDeviceObject = getCSSDevice(oldSeparationStyle, (String)pageSetup.get("/CSSID"));

						   // migrate trapset
						   String trapType = (String)pageSetup.get("/TrapType");
						   // Only TrapPro setups get a trap set copy, and the trap set must exist
						   // in trapSets under the name the setup holds.
						   if(trapType.equals("(TrapPro)")) {

							   String trapsetName = (String)pageSetup.get("/TrapSet");
							   OrderedRIPConfig target_trap = null;
							   for(int j = 0;j<trapSets.size();j++){
								   if(trapsetName.equals((String)((OrderedRIPConfig)trapSets.elementAt(j)).get("/Name"))) {
									   target_trap = (OrderedRIPConfig)trapSets.elementAt(j);
									   break;
                                   }
                               }

							   // copy the trapset under a new name
							   OrderedRIPConfig trapSet = (OrderedRIPConfig)target_trap.clone();
							   // The copy gets "+" appended, for example "(Std)" becomes "(Std+)".
							   // addToVector keeps appending "+" until no trap set has the name,
							   // and returns the final name.
							   trapSet.put("/Name", "("+StringUtil.pstostring((String)target_trap.get("/Name"))+"+)");
							   String trapName = addToVector(trapSets, trapSet, "/Name");

							   // setup inkset 
							   HQNvector colorantList = (HQNvector)cssDeviceObject.get("/ColorantList");
							   HQNvector inkColorList = new HQNvector(colorantList.size());
							   for(int jj = 0; jj < colorantList.size(); jj++) {

								   OrderedRIPConfig colorant = (OrderedRIPConfig)colorantList.elementAt(jj);
								   String colorantName = (String)colorant.get("/ColorantName");
								   if(!colorantName.equals("(\\(Other colors in job\\))")) {
									   OrderedRIPConfig inkColor = new OrderedRIPConfig();
									   inkColor.put("/InkName", (String)colorant.get("/ColorantName"));
									   inkColor.put("/InkType", (String)colorant.get("/ColorantInkType"));                            
									   inkColor.put("/InkDensity", getInkDefaultDensity(StringUtil.pstostring((String)colorant.get("/ColorantName"))));
									   inkColor.put("/flag","1");
									   inkColorList.addElement(inkColor);
                                       }
                               }

							   // The ink set is named after the final trap set name, itself made
							   // unique, and the trap set and page setup are then linked to the
							   // returned names.
							   OrderedRIPConfig inkSet = new OrderedRIPConfig();
							   inkSet.put("/InkSetName", "(Inkset For "+StringUtil.pstostring(trapName)+")");
							   inkSet.put("/fReadOnly", "0");
							   inkSet.put("/InkColorList", inkColorList);
							   String inkSetName = addToVector(inkSets, inkSet, "/InkSetName");

							   trapSet.put("/InkSet", inkSetName);  
							   pageSetup.put("/TrapSet", trapName);
                               }

						   //find default hcms setup       
						   String hcmsSetupName = (String)pageSetup.get("/HCMSSetup");
						   // A setup with no color setup, written as "(None)" or as an empty
						   // string, gets a new no-color setup named after the page setup.
						   if(hcmsSetupName.equals("(\\(None\\))") || hcmsSetupName.equals("()")) {

							   OrderedRIPConfig noColorSetup = updateVersion.createDefaultNoColorSetup(from_version, to_version);
							   noColorSetup.copy((OrderedRIPConfig)pageSetup.get("/UCRTrap"));
							   // The override flag is the negation of
							   // /PDFOptions/HonorColorManagement: "true" gives "false", and any
							   // other value, a missing one included, gives "true".
							   noColorSetup.put("/OverrideColorManagement", (new Boolean(!Boolean.valueOf((String)pageSetup.get("/PDFOptions/HonorColorManagement")).booleanValue())).toString());
							   noColorSetup.put("/SetupName", "("+oldMapping.getPSName(l[i])+")");                             

							   String hcmsDeviceName =  StringUtil.pstostring(pageBufferType);
							   pageSetup.put("/HCMSDevice", pageBufferType);

							   // Setups are grouped by device and by the separation's calibration
							   // colorant family. An empty non-Press group first gets a default
							   // setup, then the page setup's own one is appended under a unique
							   // name.
							   HQNvector hcmsSetups = findColorSetups(hcmsDeviceName, StringUtil.pstostring((String)cssDeviceObject.get("/CalibrationColorantFamily")));
							   // a device without color setups gets a default one
							   if(hcmsSetups.size() == 0 && !hcmsDeviceName.equals("Press") && from_version <= 61 && to_version > 61) 
							       hcmsSetups.addElement(updateVersion.createDefaultNoColorSetup(from_version, to_version)); 
							   hcmsSetupName = addToVector(hcmsSetups, noColorSetup, "/SetupName");

							   pageSetup.put("/HCMSSetup", hcmsSetupName);

							   //found colorSetup via setup name
						   } else {

							   // A named color setup is looked up by name in its device and space
							   // group, cloned, given the UCRTrap values and added under its name
							   // with "+" appended.
							   String hcmsDeviceName = StringUtil.pstostring((String)pageSetup.get("/HCMSDevice"));
							   HQNvector hcmsSetups = findColorSetups(hcmsDeviceName, StringUtil.pstostring((String)cssDeviceObject.get("/CalibrationColorantFamily")));

							   OrderedRIPConfig target_hcms = null;
							   for(int j = 0;j<hcmsSetups.size();j++){
								   if(hcmsSetupName.equals((String)((OrderedRIPConfig)hcmsSetups.elementAt(j)).get("/SetupName"))) {
									   target_hcms = (OrderedRIPConfig)((OrderedRIPConfig)hcmsSetups.elementAt(j)).clone();
									   break;
                                   }
                               }
							   target_hcms.copy((OrderedRIPConfig)pageSetup.get("/UCRTrap"));

							   target_hcms.put("/SetupName", "("+StringUtil.pstostring((String)target_hcms.get("/SetupName"))+"+)");

							   hcmsSetupName = addToVector(hcmsSetups, target_hcms, "/SetupName");

							   pageSetup.put("/HCMSSetup", hcmsSetupName); //addToVector() returned "(<new-name>)"
                           }

						   // These fields now live in the trap set and color setup built above, so
						   // they are removed from the page setup.
						   pageSetup.remove("/UCRTrap");
						   ((OrderedRIPConfig)pageSetup.get("/PDFOptions")).remove("/HonorColorManagement");
						   ((OrderedRIPConfig)pageSetup.get("/Options/Extras")).remove("/PhotoshopRGBCalibrated");            
					   }

					   // The target file name comes from mapping the source file name to its
					   // logical name and then to the target's file name.
					   oc.dump(newpsFile + newMapping.getGuiName(oldMapping.getPSName(l[i])));
					   UpgradeGUI.displayMessage(" - \"" + oldMapping.getPSName(l[i]) + "\" migrated.\n");
                   }
				}
			}
			else {
				UpgradeGUI.displayWarning("Cannot find Page Setups directory: " + oldpsfile);
				return false;
			}
			
			
		} catch(NullPointerException e){
			UpgradeGUI.displayWarning("Cannot find Page Setups directory: " + oldpsfile);
			return false;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		UpgradeGUI.displayMessage("Page setups migration completed.\n");
	    return true;
	}    
 
	/**
	 * Builds the target's ConfigureRIP file from the target's own copy, with the source's
	 * converted extras, plugin extras, protected screens and devices, buffer sizes and options
	 * merged in, and writes it into the staging tree.
	 */
	private boolean upgradeConfigRIP(int from_version, int to_version, String from_path, String to_path){

		UpgradeGUI.displayMessage("\nMigrating RIP configurations (memory settings and passwords) ... ");
		
		if(!isFileMappingSetUp()) 
		    return false;
		
		String separator = SystemProperty.getFileSeparator();
		String oldConfigFile = from_path + "Config" + separator + oldMapping.getGuiName("ConfigureRIP");
		String newConfigFile = to_path + "Config" + separator + newMapping.getGuiName("ConfigureRIP");
		String newConfigOutputFile = to_path + "newSW" + separator + "Config" + separator + newMapping.getGuiName("ConfigureRIP");
		OrderedRIPConfig oldconfig = null;
		OrderedRIPConfig newconfig = null;

		// Both files must exist and contain /ConfigureRIP and /Extras; a missing one surfaces as
		// an exception, because this method has no catch.
		oldconfig = (OrderedRIPConfig)((OrderedRIPConfig)(new OrderedRIPConfig(oldConfigFile)).get("/ConfigureRIP"));
		newconfig = (OrderedRIPConfig)((OrderedRIPConfig)(new OrderedRIPConfig(newConfigFile)).get("/ConfigureRIP"));
		OrderedRIPConfig oldExtra = (OrderedRIPConfig)oldconfig.get("/Extras");
		OrderedRIPConfig newExtra = (OrderedRIPConfig)newconfig.get("/Extras");
		
		// Passwords are converted in the source extras before those values are applied over the
		// target's extras.
		updateVersion.password(from_version, to_version, oldExtra);
		
		newExtra.copy(oldExtra);
		
		HQNvector oldPluginEx = (HQNvector)oldconfig.get("/PluginExtras");
		
		if (oldPluginEx != null){
		
			if(!updateVersion.pluginExtra(from_version, to_version, oldPluginEx)) 
				return false;
			
			HQNvector newPluginEx = (HQNvector)newconfig.get("/PluginExtras");
			// When the target has no plugin extras, the converted source list is used as it
			// stands; otherwise the two lists are merged.
			if (newPluginEx == null)
				newconfig.put("/PluginExtras", oldPluginEx);          
			else {
				// A list of field names is passed as the key, so entries are matched on all four
				// fields. Because the key is not a String, mergeConfigArray prints no per-entry
				// message.
				HQNvector pluginOrder = new HQNvector(4);
				pluginOrder.addElement("/PlexFeatureName");
				pluginOrder.addElement("/PlexOEMName");
				pluginOrder.addElement("/PlexPluginName");
				pluginOrder.addElement("/PlexDeviceName");
				mergeConfigArray(oldPluginEx, newPluginEx, pluginOrder, null);
            }
        }
		
		
		HQNvector oldProtScreenHV = (HQNvector)oldconfig.get("/ProtectedScreens");
		
		if (oldProtScreenHV != null){
		
			if(!updateVersion.protectedScreen(from_version, to_version, oldProtScreenHV))    
				return false;
			
		    HQNvector newProtScreenHV = (HQNvector)newconfig.get("/ProtectedScreens");
		    if (newProtScreenHV == null)
			    newconfig.put("/ProtectedScreens", oldProtScreenHV);       
		    else {
			    // Protected screens are matched on plugin id, plugin name and device name
			    // together.
			    HQNvector protScrOrder = new HQNvector(3);
			    protScrOrder.addElement("/ProtScreenPluginID");
			    protScrOrder.addElement("/ProtScreenPluginName");
			    protScrOrder.addElement("/ProtScreenDeviceName");
		    
			    mergeConfigArray(oldProtScreenHV, newProtScreenHV, protScrOrder, null);
            }
        }
		
		HQNvector oldProtDeviceHV = (HQNvector)oldconfig.get("/ProtectedDevices");
			
		if(oldProtDeviceHV != null) { 
		
		    if(!updateVersion.protectedDevice(from_version, to_version, oldProtDeviceHV)) 
                return false;
			
			HQNvector newProtDeviceHV = (HQNvector)newconfig.get("/ProtectedDevices");
            
            if(newProtDeviceHV == null)
				newconfig.put("/ProtectedDevices", oldProtDeviceHV);        
		    else {
			    // Protected devices are matched the same way, on plugin id, plugin name and device
			    // name.
			    HQNvector prodDeviceOrder = new HQNvector(3);
			    prodDeviceOrder.addElement("/ProtDevPluginID");
			    prodDeviceOrder.addElement("/ProtDevPluginName");
			    prodDeviceOrder.addElement("/ProtDevDeviceName");
			    mergeConfigArray(oldProtDeviceHV, newProtDeviceHV, prodDeviceOrder, null);
            }
        }
	
		// The approval lock file is copied only when a target approval plugin was found, the
		// source index is above 20 and the target has no lock file yet.
		if((targetApprovalPSPlugin != null || targetApprovalXPPlugin != null) && from_version > 20) {
			// copy the approval plugin lock file when the target RIP has none
			
			String oldLockFile = from_path+"Devices"+separator+"Approval"+separator+"misc"+separator+"lock";
			String targetLockFile = to_path+"Devices"+separator+"Approval"+separator+"misc"+separator+"lock";

			String newLockFileDir = to_path+"newSW"+separator+"Devices"+separator+"Approval"+separator+"misc"+separator;

			if((new File(oldLockFile)).exists() && !(new File(targetLockFile)).exists()) {
				File newPath = new File(newLockFileDir);
				if(!newPath.exists())
				   newPath.mkdirs();
					   
				// A failed copy fails the whole step, so doUpgrade removes the staging tree.
				if(!copy(oldLockFile, newLockFileDir+"lock"))
					return false;
            }			
		}

		// Buffer sizes are taken from the source verbatim, replacing the target's values.
		newconfig.put("/NetworkBuffer", (String)oldconfig.get("/NetworkBuffer"));
		newconfig.put("/PrinterBuffer", (String)oldconfig.get("/PrinterBuffer"));
		OrderedRIPConfig oldOptions = (OrderedRIPConfig)oldconfig.get("/Options");
		// When option conversion fails and the user continues, the unconverted source options are
		// still applied.
		if(!updateVersion.configRIPOption(from_version, to_version, oldOptions)) 
		    if(!UpgradeGUI.getUserOK("Cannot migrate ConfigureRip option settings.\nDo you wish to continue?"))
                return false;
		
		((OrderedRIPConfig)newconfig.get("/Options")).copy(oldOptions);
		
		OrderedRIPConfig configRIP = new OrderedRIPConfig();
		configRIP.put("/ConfigureRIP", newconfig);
		
		configRIP.dump(newConfigOutputFile);        
		UpgradeGUI.displayMessage("completed.\n");
		return true;
		
	}
   
	/**
	 * Converts each source DevCSS device file and merges its separations into cssDevicesTable.
	 * Entries equal to an existing target entry reuse its id, the others get the next free id, and
	 * every old-to-new id pair is recorded in cssidTable for page setups.
	 */
	private boolean upgradeseparations(int from_version, int to_version, String from_path, String to_path){
        
		// Sources below index 21 have no separation files, so there is nothing to do.
		if(from_version < 21) 
		    return true;
		
		UpgradeGUI.displayMessage("\nMigrating separations ...\n");
		
		if(!isFileMappingSetUp()) 
		    return false;
		
		String separator = SystemProperty.getFileSeparator();
		String oldcssfile = from_path + "Config" + separator + "Devices" + separator + "DevCSS" + separator;
		String newcssfile = to_path + "Config" + separator + "Devices" + separator + "DevCSS" + separator;
		
		try{
			
		    String[]l;
		    File f = new File(oldcssfile);
				
			if (f.exists()&& f.isDirectory()){                
				l = f.list(new MigrateFilter());
					if (l.length == 0){
							UpgradeGUI.displayWarning("No Separations found in directory " + oldcssfile);
							return true;
					}
					
				for(int i = 0; i < l.length; i++){
					OrderedRIPConfig oc = null;
					String filename = oldcssfile.concat(l[i]);    
					// The device name is the logical name of the file name, with parentheses
					// escaped for the lookup, and is replaced when the hook reports that the
					// device was renamed.
					String newDeviceName = oldMapping.getPSName(StringUtil.escapeAllParentheses(l[i]));
					
					if(updateVersion.deviceNameChanged(from_version, to_version, newDeviceName))
						newDeviceName = updateVersion.getNewDeviceName(from_version, to_version, newDeviceName);                                        
					
					oc = new OrderedRIPConfig(filename);

					UpgradeGUI.displayMessage(" - Migrating separations for device \"" + l[i] + "\" ...\n");
					
					// On failure the user may stop the step or continue with the device files
					// still left in the list.
					if(!updateVersion.separations(from_version, to_version, oc, "("+newDeviceName+")")) {
						if(!UpgradeGUI.getUserOK("The separation \"" + l[i] + "\" could not be migrated.\nDo you wish to continue?"))
							return false;
						continue;
					}
					// Devices missing from the target's table get an empty entry with id "0".
					if(!cssDevicesTable.containsKey(Key.lookup(newDeviceName))) 
						newCSSDevice(newDeviceName, cssDevicesTable);
					
					OrderedRIPConfig oldCSSDevices = (OrderedRIPConfig)cssDevicesTable.get(newDeviceName);
					HQNvector oldCSSEntries = (HQNvector)oldCSSDevices.get("/CSSEntries");
					HQNvector newCSSEntries = (HQNvector)oc.get("/CSSEntries");
							
					for(int j=0; j < newCSSEntries.size(); j++){
						
						OrderedRIPConfig newEntry = (OrderedRIPConfig)newCSSEntries.elementAt(j);
						boolean changename = true;
						String old_cssid = (String)newEntry.get("/InternalID");
                        
						// Each target entry is compared in turn. Its InternalID and RasterFormat
						// are first copied into the new entry, so equality ignores those two
						// fields.
						for(int k=0;k<oldCSSEntries.size();k++){
							
							OrderedRIPConfig oldEntry = (OrderedRIPConfig)oldCSSEntries.elementAt(k);
                            
							newEntry.put("/InternalID", (String)oldEntry.get("/InternalID"));
                            String oldRasterFormat = (String)newEntry.get("/RasterFormat");
                            // compare the entries while ignoring their raster formats
                            newEntry.put("/RasterFormat", (String)oldEntry.get("/RasterFormat"));
							// An equal entry means the separation already exists in the target;
							// its id is recorded and no new entry is added.
							if(newEntry.equals(oldEntry)) { 
								String newdeviceName = "("+newDeviceName+")";
								newidEntry(newdeviceName);
								addid(newdeviceName,old_cssid,(String)oldEntry.get("/InternalID"));
								changename = false;
								break;
                            } else { 
                                // The raster format is put back. A different entry with the same
                                // user name is renamed through MigratedName and comparison stops,
                                // but the entry is still added as new.
                                newEntry.put("/RasterFormat", oldRasterFormat);
								if (((String)newEntry.get("/UserName")).equals((String)oldEntry.get("/UserName"))){
									String newUserName = MigratedName.getInstance().getMigratedName(StringUtil.pstostring((String)newEntry.get("/UserName")));
									newEntry.put("/UserName","("+newUserName+")");
									break;
                                }
                            }
                        }
						// Unmatched entries get the next id; for example with /CSSID "7" the entry
						// becomes id "8", and the mapping old id to "8" is recorded.
						if(changename) {
							String id = addCSSDevice(newEntry,cssDevicesTable,newDeviceName);
							String newdeviceName = "("+newDeviceName+")";
							newidEntry(newdeviceName);
							addid(newdeviceName,old_cssid,id);
                        }
                    } 
                }
			} else {
				UpgradeGUI.displayWarning("Cannot find Separations directory: " + newcssfile);
				return false;
            }
		
		}catch(NullPointerException e){
		UpgradeGUI.displayWarning("Null pointer exception encountered in separation upgrade. ");
		return false;
		} catch(OperationFailedException e) {
		UpgradeGUI.displayWarning("OperationFailedException exception encountered in separation upgrade. ");
		return false;
		} catch(Exception e) {
			UpgradeGUI.displayWarning("Exception encountered in separation upgrade. ");
		return false;
	    }
		
		UpgradeGUI.displayMessage("Separations migration completed.\n");
		return true;
		
	}
	
	
	/**
	 * Checks that the source calibration folder exists and is not empty, then hands the whole tree
	 * under Devices to searchcalibdirs, starting at the DevCalibration folder.
	 */
	private boolean upgradecalibration(int from_version, int to_version, String from_path, String to_path){
		
		UpgradeGUI.displayMessage("\nMigrating calibration sets ... ");
		
		if(!isFileMappingSetUp()) 
		    return false;
		
		String separator = SystemProperty.getFileSeparator();
		String inFile = from_path + "Config" + separator + "Devices" + separator + "DevCalibration" + separator;
		String outFile = to_path + "newSW" + separator + "Config" + separator + "Devices" + separator + "DevCalibration" + separator;
		
		try{
		    String[]l;
		    File f = new File(inFile);
		
			if (f.exists() && f.isDirectory()){
						l = f.list(new MigrateFilter());
						if (l.length == 0){
								UpgradeGUI.displayMessage(" - No Calibration Groups found\n");
								return true;
						}
		            
						String devicesInFile = from_path + "Config" + separator + "Devices" + separator;
						// The output root is the staging Devices folder, because searchcalibdirs
						// maps the DevCalibration name itself.
						outFile = to_path + "newSW" + separator + "Config" + separator + "Devices" + separator;                        
		            
			            if(searchcalibdirs(devicesInFile, outFile, "DevCalibration", from_version, to_version) != true)
			               return false;
			}
			else {
					UpgradeGUI.displayWarning("Cannot find Calibration directory: " + inFile);
					return false;
						}
		        } catch(NullPointerException e){
						UpgradeGUI.displayWarning("Cannot find Calibration directory: " + inFile);
						return false;
				} catch(Exception e) {
						return false;
				}
		UpgradeGUI.displayMessage("completed.\n");
		return true;
		}
	
	
	/**
	 * Walks the calibration tree recursively. Each name is mapped from its source file name to its
	 * target file name, or to a renamed device name, and folders are recreated under the output
	 * with the mapped name. Files are converted by docalibrationmig. Any failing file stops the
	 * walk and returns false.
	 */
	private boolean searchcalibdirs(String input,String output,String searchname, int from_version, int to_version){
		File f=new File(input+searchname);
		String separator = SystemProperty.getFileSeparator();
		String searchname2 = oldMapping.getPSName(searchname);
		String searchname3 = newMapping.getGuiName(searchname2);
		
		if(updateVersion.deviceNameChanged(from_version, to_version, searchname2))
		    searchname3 = updateVersion.getNewDeviceName(from_version, to_version, searchname2);
			
		if(f.isFile()){
			if(!docalibrationmig(input,searchname,output,searchname3, from_version, to_version))
				return false;
            }
		else{
			//it is directory
			File f1 = new File(output + searchname3 + separator);
			f1.mkdir();
			String[] l = f.list(new MigrateFilter());
			// An empty folder still gets its mapped counterpart created above.
			if(l.length==0)
				return true;
			else
			for(int i=0;i<l.length;i++){
					if(searchcalibdirs(input+searchname+separator,output + searchname3 + separator,l[i], from_version, to_version) != true)
						return false;
            }
        }
        return true;
    }
	
	
	/**
	 * Converts one calibration file through the hook, then either writes it unchanged in layout
	 * or, when crossing index 23, splits its groups into Gray, RGB and CMYK folders.
	 */
	private boolean docalibrationmig(String input,String psname, String output,String guiname, int from_version, int to_version){
		
		OrderedRIPConfig calibset = new OrderedRIPConfig(input+psname);
		String separator = SystemProperty.getFileSeparator();
				
		// Only a file named "Curves" is converted with the flag set.
		if(psname.equals("Curves")) {                
				if(!updateVersion.calibration(from_version, to_version, calibset, true))
					return false;
			}
		else 
			{
				if(!updateVersion.calibration(from_version, to_version, calibset, false))
						return false;
			}
		
		// When crossing index 23 each group goes to a file of the same name under a
		// per-color-space folder. Groups without /ColorSpace are dropped, and every space other
		// than gray and RGB goes to CMYK. Nothing is written when the file has no groups.
		if(from_version < 23 && to_version >= 23) {
		    HQNvector hvGray = new HQNvector();
		    HQNvector hvRGB = new HQNvector();
		    HQNvector hvCMYK = new HQNvector();
		    RIPConfig ripGray = new RIPConfig();
		    RIPConfig ripRGB = new RIPConfig();
		    RIPConfig ripCMYK = new RIPConfig();

		    HQNvector hv =(HQNvector) calibset.get("/CalibrationGroup");
					
		    if (hv != null && hv.size()>0){
				
			for (int i = 0; i < hv.size(); i++)
			{
			    RIPConfig rc = (RIPConfig)hv.elementAt(i);
			    String colorSpace = (String)rc.get("/ColorSpace");
			    if (colorSpace != null) 
				{
				    colorSpace = StringUtil.unescapeAllParentheses(StringUtil.pstostring(colorSpace));
				    if (colorSpace.equals("DeviceGray"))	   hvGray.addElement(rc);
				    else if (colorSpace.equals("DeviceRGB")) hvRGB.addElement(rc);
				    else 	                             hvCMYK.addElement(rc);			
				}
			}
						
				if (hvGray.size() > 0)	{
							
				    (new File(output + "Gray")).mkdirs();	
				    String filename = output + "Gray" + separator + guiname ;
				    ripGray.put("/CalibrationGroup", hvGray);
				    ripGray.dump(filename);
				}
				if (hvRGB.size() > 0)	{	
						
				    (new File(output + "RGB")).mkdirs();	
				    String filename = output + "RGB" + separator + guiname ;
				    ripRGB.put("/CalibrationGroup", hvRGB);
				    ripRGB.dump(filename);
				}								
				if (hvCMYK.size() > 0)	{	
				    (new File(output + "CMYK")).mkdirs();	
				    String filename = output + "CMYK" + separator + guiname ;
				    ripCMYK.put("/CalibrationGroup", hvCMYK);
				    ripCMYK.dump(filename);
				}
			}
	    } else
			calibset.dump(output+separator+guiname);
			return true;
		}

	
	/**
	 * Moves everything in the staging tree over the target root; since it moves rather than
	 * copies, the staging folders are deleted as they empty.
	 */
	private boolean mergefiles(String input){
		UpgradeGUI.displayMessage("\nMerging files ... ");
		if(!copyFiles(input+"newSW", input, true)) 
		    return false;
		UpgradeGUI.displayMessage("completed.\n");	
		return true;
	}
  
	/**
	 * Recursively copies or moves a file or folder. A missing source counts as success. A file in
	 * the way of a folder is replaced, and an existing target file is deleted first. The first
	 * failure stops the walk, which can leave a partly moved tree.
	 */
	public static boolean copyFiles(String from, String to, boolean move_flag) {
    
	    String separator = SystemProperty.getFileSeparator();
	    // A trailing separator is stripped so names can be appended below with exactly one
	    // separator.
	    from = from.endsWith(separator) ? from.substring(0, from.length() - 1) : from;
	    to = to.endsWith(separator) ? to.substring(0, to.length() - 1) : to;
		
	    HqnFile fromFile = new HqnFile(from);
	    if(!fromFile.exists()) return true;
		
	    if(fromFile.isDirectory()) {
			
			HqnFile toFile = new HqnFile(to);
			if(!toFile.exists()) {
		   if(!toFile.mkdirs()) return false;
			}
			else if(!toFile.isDirectory()) {
		   if(!toFile.delete()) return false;
		   if(!toFile.mkdirs()) return false;
			}
			String[] files = fromFile.list(new MigrateFilter());
			for(int i = 0; i < files.length; ++i)
		if(!copyFiles(from + separator + files[i], to + separator + files[i], move_flag)) return false;
			// The source folder is deleted only after all its children have moved; a failed delete
			// fails the call.
			if(move_flag && !fromFile.delete()) return false;
        }
	    else {
			HqnFile toFile = new HqnFile(to);
			if(toFile.exists()) {
				if(toFile.isDirectory()) {
					UpgradeGUI.displayWarning("Copy(): cannot copy into directory " + to);
					return false;
                }
		   if(!toFile.delete()) return false;
            }
			// Parent folders of the target file are created on demand, so a single file can be
			// copied into a tree that does not exist yet.
			int index = to.lastIndexOf(separator);
			if(index != -1) {
		   File file = new File(to.substring(0, index));
		   if(!file.exists()) {
		       if(!file.mkdirs()) return false;
			   }
            }
			if(move_flag) {
		   if(!fromFile.renameTo(toFile)) return false;
            }
			else {
		   if(!copy(fromFile, toFile)) return false;
            }
        }

	    return true;

    }
	
	
	/**
	 * Copies into the staging path only what the target root does not already hold, so existing
	 * target files always win. check_to is the target root's counterpart of from. The prefixes are
	 * message tags and null silences them.
	 */
	private boolean checkAndCopy(String from, String to, String check_to, String exists_prefix, String migrated_prefix) {

	    if(from.equals(to)) return true;
		
	    File fromFile = new File(from);
	    if(!fromFile.exists()) return true;
		
	    if(fromFile.isDirectory()) {
			
			String separator = SystemProperty.getFileSeparator();
			File toCheckFile = new File(check_to);
			// When the whole folder is new to the target, it is copied in one go with a single
			// message.
			if(!toCheckFile.exists()) {
		   if(migrated_prefix != null) 
		       UpgradeGUI.displayMessage(migrated_prefix + "All files in \"" + fromFile.getAbsolutePath() + "\" migrated.\n");
				return copyFiles(from, to, false);
		}
			else if(!toCheckFile.isDirectory()) return false;
			String[] files = fromFile.list(new MigrateFilter());
			(new File(to)).mkdirs();
			// Results of the recursive calls are ignored, so one failing child does not stop the
			// others.
			for(int i = 0; i < files.length; ++i)
		checkAndCopy(from + separator + files[i], to + separator + files[i], check_to + separator + files[i], exists_prefix, migrated_prefix);
        }
	    else {
			File toCheckFile = new File(check_to);
			if(toCheckFile.exists()) {
				if(toCheckFile.isDirectory()) {
					UpgradeGUI.displayWarning("Copy(): cannot copy into directory " + to);
					return false;
            }
		       // An existing target file is kept and only reported.
		       if(exists_prefix != null) 
		UpgradeGUI.displayMessage(exists_prefix + "\"" + fromFile.getName() + "\" already exists.\n");
					return true;
        }
	    // A failed copy fails the call and the file is not reported as migrated.
	    if(!copy(from, to)) return false;
			if(migrated_prefix != null) 
	    UpgradeGUI.displayMessage(migrated_prefix + "\"" + fromFile.getName() + "\" migrated.\n");
        }
	
	    return true;

    }

    /**
     * Deletes a file or folder tree depth first. It always returns true, whether or not each
     * delete worked.
     */
    public static boolean removeFiles(String file_path) { 
	String separator = SystemProperty.getFileSeparator();
	File file = new File(file_path);
	if(!file.exists()) return true;
	if(file.isDirectory()) {
	    String[] files = file.list(new MigrateFilter());
	    for(int i = 0; i < files.length; ++i)
		removeFiles(file_path + separator + files[i]);
	}
	file.delete();

	return true;
    }
    
	/**
	 * PDF profiles exist only from index 65. Files the target already has are kept, and the rest
	 * are copied into the staging tree.
	 */
	private boolean upgradePDFProfiles(int from_version, int to_version, String old_folder, String new_folder) {
			
		String separator = SystemProperty.getFileSeparator();

	      if(from_version >= 65) {
			    UpgradeGUI.displayMessage("\nMigrating PDF profiles ... \n");
				if(!checkAndCopy(old_folder+"PDFprofiles", new_folder + "newSW" + separator + "PDFprofiles", new_folder + "PDFprofiles", " * ", " - ")) 
					return false;
			}

			UpgradeGUI.displayMessage("PDF profiles migration completed.\n");
			return true;
	}
		
	/**
	 * Migrates color rendering intents, color space resources and color setups, in that order.
	 * Color setups are collected in colorSetups rather than written here, because page setup
	 * migration adds to them before doUpgrade dumps them.
	 */
	private boolean upgradeHCMS(int from_version, int to_version, String old_folder, String new_folder) {

		String separator = SystemProperty.getFileSeparator();

		String targetCRFfile = new_folder + "Config" + separator + "ColorRenderingIntents";
		String crf_file_to = new_folder + "newSW" + separator + "Config" + separator + "ColorRenderingIntents"; 

		// Migrate color rendering intents first

		UpgradeGUI.displayMessage("\nMigrating color rendering intents ... \n");
		if(!isFileMappingSetUp()) 
		    return false;
		
		String fx_file = null;
		// Sources below index 9 keep the same data in a file named ColorReproductions.
		if(from_version < 9) 
 			fx_file = old_folder + "Config" + separator + "ColorReproductions";
		else
			fx_file = old_folder + "Config" + separator + "ColorRenderingIntents";
		
		OrderedRIPConfig orc = new OrderedRIPConfig(fx_file);
		
		if(!updateVersion.colorRenderingIntents(from_version, to_version, orc)) 
			return false;

		HQNvector hvRenderingIntent = (HQNvector) orc.get("/ColorRenderingIntents");

		// When the target has its own rendering intents, the converted source list is merged into
		// the target list, and that merged list is what gets written.
		if((new File(targetCRFfile)).exists()) {
			OrderedRIPConfig targetCRI = new OrderedRIPConfig(targetCRFfile);
			HQNvector targetCRIs = (HQNvector)targetCRI.get("/ColorRenderingIntents");

			mergeConfigArray( hvRenderingIntent, targetCRIs, "/RenderingIntentName", " - " );

			orc.put("/ColorRenderingIntents", targetCRIs);
		}
		orc.dump(crf_file_to);
		UpgradeGUI.displayMessage("Color rendering intents migration completed.\n");

		// Migrating color space resources
		
		UpgradeGUI.displayMessage("\nMigrating color space resources ... \n");
		
		// The copy result is ignored, so a failed color space copy does not fail the step.
		checkAndCopy(old_folder + "colorspaces", new_folder + "newSW" + separator + "colorspaces", new_folder + "colorspaces", null, null);
		
		UpgradeGUI.displayMessage("Color space resources migration completed.\n");

		// Migrating color setups last
		
		UpgradeGUI.displayMessage("\nMigrating color setups ... \n");
		
		// First pass: the target's existing color setups are loaded into colorSetups. Merging into
		// an empty vector just appends every entry, so the target's setups come first.
		String hcmsDir = old_folder + "Config" + separator + "Devices" + separator + "DevHCMS" + separator;
		String targethcmsDir = new_folder + "Config" + separator + "Devices" + separator + "DevHCMS" + separator;
		File hcmsFile = new File(targethcmsDir);
		if(hcmsFile.exists()) {
			String[] deviceHCMSs = hcmsFile.list(new MigrateFilter());
			for(int i = 0; i < deviceHCMSs.length; ++i) {
					
				String device_name = newMapping.getPSName(StringUtil.escapeAllParentheses(deviceHCMSs[i]));		
				File deviceDirFile = new File(targethcmsDir + deviceHCMSs[i]);
				if(deviceDirFile.exists() && deviceDirFile.isDirectory()) {
					String[] spaceHCMSs = deviceDirFile.list(new MigrateFilter());
					for(int j = 0 ; j < spaceHCMSs.length; ++j) {
						UpgradeGUI.displayMessage(" - Migrating color setups for device \"" + device_name + "\" in space \"" + spaceHCMSs[j] + "\" ...\n");
						mergeConfigArray(
						      ((HQNvector)(new OrderedRIPConfig(targethcmsDir + deviceHCMSs[i] + separator + spaceHCMSs[j])).get("/HCMS")),
						      findColorSetups(device_name, spaceHCMSs[j]), "/SetupName", " -- ");							
					}
				}					
			}
		}		
		
		// Second pass: converted source setups are merged over the target ones, so a same-named
		// setup takes the source's values and new ones are appended.
		hcmsFile = new File(hcmsDir);
		if(hcmsFile.exists()) {
			// The Press CMYK group is fetched once and handed to every conversion; it already
			// holds the target's Press setups from the first pass.
			HQNvector pressHCMS = findColorSetups("Press", "DeviceCMYK"); 
			String[] devices = hcmsFile.list(new MigrateFilter());
			for(int i = 0; i < devices.length; ++i) {
			    File deviceDirFile = new File(hcmsDir + devices[i]);
			    if(deviceDirFile.exists() && deviceDirFile.isDirectory()) {
					String[] spaces = deviceDirFile.list(new MigrateFilter());
					String device_name = oldMapping.getPSName(StringUtil.escapeAllParentheses(devices[i]));
					if(updateVersion.deviceNameChanged(from_version, to_version, device_name))
						device_name = updateVersion.getNewDeviceName(from_version, to_version, device_name);                                        
	                
					for(int j = 0; j < spaces.length; ++j) {
						HQNvector colorSetups = (HQNvector)(new OrderedRIPConfig(hcmsDir + devices[i] + separator + spaces[j])).get("/HCMS");
						
						if(!updateVersion.hcms(from_version, to_version, colorSetups, pressHCMS, spaces[j])) 
							return false;
						
						if(colorSetups.size() > 0) {
							HQNvector targetColorSetups = findColorSetups(device_name, spaces[j]);
							UpgradeGUI.displayMessage(" - Migrating color setups for device \"" + device_name + "\" in space \"" + spaces[j] + "\" ...\n");
							// a device without color setups gets a default one
					        if(targetColorSetups.size() == 0 && !device_name.equals("Press") && from_version <= 61 && to_version > 61) 
							    targetColorSetups.addElement(updateVersion.createDefaultNoColorSetup(from_version, to_version));
							mergeConfigArray(colorSetups, targetColorSetups, "/SetupName", " -- ");
                        }
                    }
                }
            }
        }
		UpgradeGUI.displayMessage("Color setups migration completed.\n");
		return true;
	}

	
	/**
	 * Merges the source's cassette list into the target's by /Name and writes the result in the
	 * source file's structure, with the merged list in place of the source list.
	 */
	private boolean upgradeCassetteManager(int from_version, int to_version, String old_folder, String new_folder) {

		String separator = SystemProperty.getFileSeparator();

		String fx_file = old_folder + "Config" + separator + "Cassette Manager";
		String targetCassFile = new_folder + "Config" + separator + "Cassette Manager";
		String cass_file_to = new_folder + "newSW" + separator + "Config" + separator + "Cassette Manager"; 

		UpgradeGUI.displayMessage("\nMigrating cassette manager ... \n");
		
		// Migrating cassette manager		
		
		OrderedRIPConfig orc = null;	   
		// Sources below index 9 are read with "/InputAttributes" passed to the reader.
		if(from_version < 9)
			orc = new OrderedRIPConfig(fx_file, "/InputAttributes");
		else
			orc = new OrderedRIPConfig(fx_file);
		
		// A failed conversion fails the step.
		if(!updateVersion.cassetteManager(from_version, to_version, orc))
			return false;

		OrderedRIPConfig targetCaList = new OrderedRIPConfig(targetCassFile);
		OrderedRIPConfig caList = (OrderedRIPConfig) orc.get("/CassetteManager");
		OrderedRIPConfig targetCaMan = (OrderedRIPConfig) targetCaList.get("/CassetteManager");
		HQNvector hvCalist = (HQNvector) caList.get("/Cassette");
		HQNvector targetHvCalist = (HQNvector) targetCaMan.get("/Cassette");
		mergeConfigArray(hvCalist, targetHvCalist, "/Name", " - ");
		caList.put("/Cassette", targetHvCalist);
		orc.put("/CassetteManager", caList);
		orc.dump(cass_file_to);
		UpgradeGUI.displayMessage("Cassette manager migration completed.\n");
		return true;
	}


	
	/**
	 * Merges the source's units table by /Name and units menus by /MenuName into the target's
	 * lists. Each result is written in the source file's structure.
	 */
	private boolean upgradeUnitsDatabase(int from_version, int to_version, String old_folder, String new_folder) {
		
		String separator = SystemProperty.getFileSeparator();

		String fx_folder = old_folder + "Config" + separator;
		String target_folder = new_folder + "Config" + separator;
		String fx_folder_to = new_folder + "newSW" + separator + "Config" + separator;
		
		if(from_version < 9) return true; // don't need to do anything - no units migration for < 4.5
		
		// Units and Units menus migration	
		
		UpgradeGUI.displayMessage("\nMigrating units database ... ");
		
		OrderedRIPConfig orc = new OrderedRIPConfig(fx_folder + "UnitsInfo");
		OrderedRIPConfig targetOrc = new OrderedRIPConfig(target_folder + "UnitsInfo");
		
 		HQNvector hvUnitsList = (HQNvector)orc.get("/UnitsTable");
		HQNvector targetHvUnitsList = (HQNvector)targetOrc.get("/UnitsTable");
		mergeConfigArray(hvUnitsList, targetHvUnitsList, "/Name", null);
		orc.put("/UnitsTable", targetHvUnitsList);
		orc.dump(fx_folder_to + "UnitsInfo");
		
		orc = new OrderedRIPConfig(fx_folder + "UnitsMenus");
		targetOrc = new OrderedRIPConfig(target_folder + "UnitsMenus");		
		
		HQNvector hvUnitsMenuList = (HQNvector)orc.get("/UnitsMenusTable");
		HQNvector targetHvUnitsMenuList = (HQNvector)targetOrc.get("/UnitsMenusTable");		
		mergeConfigArray(hvUnitsMenuList, targetHvUnitsMenuList, "/MenuName", null);
		orc.put("/UnitsMenusTable", targetHvUnitsMenuList);
		orc.dump(fx_folder_to + "UnitsMenus");
						
		UpgradeGUI.displayMessage("completed.\n");

		return true;
	}
	
	/**
	 * Copies screening files the target lacks, then merges the source's converted Screen Names
	 * list into the target's by /ExternalName.
	 */
	private boolean upgradeScreenList(int from_version, int to_version, String old_folder, String new_folder) {
		
		String separator = SystemProperty.getFileSeparator();
                
		String fx_folder = old_folder + "Screenin";
		String target_folder = new_folder + "Screenin";
		String fx_folder_To = new_folder + "newSW" + separator + "Screenin";
				
		// Migrating screening files in Screenin folder
		File oldFile = new File(fx_folder);
		if(oldFile.exists() && oldFile.isDirectory()) {		
			String[] files = oldFile.list(new MigrateFilter());
			for(int i = 0; i < files.length; ++i) {
				// Only the top level is compared; an entry present in the target is skipped whole,
				// even if it is a folder with different contents.
				if(!(new File(target_folder + separator + files[i])).exists()) {
					if(!copyFiles(fx_folder + separator + files[i], fx_folder_To + separator + files[i], false)) 
						return false;
				}
			}
		}

		// Migrating screening list	

		fx_folder = old_folder + "Config" + separator;
		target_folder = new_folder + "Config" + separator;
		fx_folder_To = new_folder + "newSW" + separator + "Config" + separator;
		
		UpgradeGUI.displayMessage("\nMigrating screen list ... ");
		
		OrderedRIPConfig orc = new OrderedRIPConfig(fx_folder + "Screen Names");
		OrderedRIPConfig targetOrc = new OrderedRIPConfig(target_folder + "Screen Names");
		
		// When conversion fails and the user continues, the unconverted list is merged anyway.
		if(!updateVersion.screenNames(from_version, to_version, orc)) {
		if(!UpgradeGUI.getUserOK("The Screen Names file could not be migrated.\nDo you wish to continue?")) 
			return false;
		}

		HQNvector hvScreenList = (HQNvector) orc.get("/Screening");
		HQNvector targetHvScreenList = (HQNvector) targetOrc.get("/Screening");
						
		mergeConfigArray(hvScreenList, targetHvScreenList, "/ExternalName", null);
		orc.put("/Screening", targetHvScreenList);
		orc.dump(fx_folder_To + "Screen Names");
		UpgradeGUI.displayMessage("completed.\n");
		return true;
}

	
	// Migration of plug-ins and their associated devices
	//
	// 1. For each plugin under the Devices folder, migrate
	//    - plugin specific files
	//    - Profiles, device link profiles and CRDs
	//    - Screen Names
	// 2. For each device, migrate
	//    - Profiles, device link profiles and CRDs
	// 3. For each plugin, migrate the Device Manager entries
	
	private boolean upgradeDevices(int from_version, int to_version, String old_folder, String new_folder){

		// fx_ names point into the source, target_ names into the target root, and names ending in
		// To into the staging tree.
		String separator = SystemProperty.getFileSeparator();

		String fx_folder = old_folder + "Devices" + separator;
		String target_folder = new_folder + "Devices" + separator;
		String fx_folder_To = new_folder + "newSW" + separator + "Devices" + separator;
		
	    String	endname;
		String fx_folder_endname;
		String target_folder_endname;
		
		String fx_folder_plugin;
		String target_folder_plugin;
		String target_folder_plugin_To;
		
		File oldFile = new File(fx_folder);
        	
		// Plugin files, profiles, device links and CRDs are migrated only from index 9; Device
		// Manager files are migrated for every source.
		if(from_version >= 9) {

			UpgradeGUI.displayMessage("\nMigrating plugins and devices ...\n");
		
			// Migrating plug-in specific items

			if (!oldFile.exists() || !oldFile.isDirectory()){
				UpgradeGUI.displayWarning("Error: Cannot find Devices directory.");
				return false;
			}

			String[] plugins = oldFile.list(new MigrateFilter());
			
		    for(int i=0; i < plugins.length; ++i){
			
				fx_folder_plugin = fx_folder + plugins[i] + separator;
			
				// Set when the plugin sits in its own folder or is an approval plugin found in the
				// target; only then are its profiles, device links, rendering intents and screen
				// names migrated.
				boolean setupPlugin = false; // if need to migrate profiles, merge screen names, or crds, then setup
				
				// When crossing index 20 the approval plugin folder is probed in the target for
				// the PS plugin files first, then for the XP ones. The plugin found decides
				// targetApprovalPSPlugin and which misc folder gets the .ps calibration files.
				if(plugins[i].equals("hqkodak") && from_version <= 20 && to_version > 20) {

					endname = "approval" + separator;
					target_folder_endname = target_folder + endname;
					if(!((new File(target_folder_endname + "approval.i32")).exists() || (new File(target_folder_endname + "approval.axp")).exists())) {
						if(!((new File(target_folder_endname + "kdkofe.i32")).exists() || (new File(target_folder_endname + "kdkofe.axp")).exists())) {
							if(!UpgradeGUI.getUserOK("Warning: The upgrade utility cannot find Kodak Approval plugin in target RIP.\n" +
								      "All page setups using Approval plugin will not migrate.\n" +
								      "Click Cancel to do that installation now, then restart this upgrade.\n" + 
								      "Click OK if you wish to continue.")) 
								return false;
							// Continuing without a target approval plugin leaves page setups for
							// it unmigrated, as the prompt says.
							targetApprovalPSPlugin = null;
						}
						else {
							UpgradeGUI.displayMessage(" * Kodak Approval Plugin \"kdkofe\" already exists.\n");		
							targetApprovalPSPlugin = "KodakApprovalXP";
							setupPlugin = true;
							kodakCopyPressCalFiles(old_folder + "Devices" + separator + plugins[i] + separator + "misc" + separator, 
									new_folder + "newSW" + separator + "Devices" + separator + endname + "misc" + separator, 
									new_folder + "Devices" + separator + endname + "misc" + separator, true);
						}
					}
					else {
						UpgradeGUI.displayMessage(" * Kodak Approval Plugin \"approval\" already exists.\n");		
						setupPlugin = true;
						targetApprovalPSPlugin = "KodakApprovalPS";
						kodakCopyPressCalFiles(old_folder + "Devices" + separator + plugins[i] + separator + "misc" + separator , 
						        new_folder + "newSW"+separator+"Devices"+separator+endname+"misc"+separator, 
								new_folder + "Devices" + separator + endname + "misc" + separator, true);
					}
				}

				else if(plugins[i].equals("ApprovalXP") && from_version <= 20 && to_version > 20){ 
					// The XP plugin of older sources maps to the same approval folder; without its
					// files in the target, the user decides whether to continue.
					endname = "approval" + separator;
					target_folder_endname = target_folder + endname;
								
					if((new File(target_folder_endname + "kdkofe.i32")).exists() || (new File(target_folder_endname + "kdkofe.axp")).exists()) {
						UpgradeGUI.displayMessage(" * Kodak Approval Plugin \"kdkofe\" already exists.\n");
						targetApprovalXPPlugin = "KodakApprovalXP";
						setupPlugin = true;
						kodakCopyPressCalFiles(old_folder + "Devices" + separator + plugins[i] + separator + "misc" + separator,
								new_folder+"newSW" + separator+"Devices"+separator+endname+"misc"+separator, 
								new_folder + "Devices" + separator + endname + "misc" + separator, true);
					}

					else {
						if(!UpgradeGUI.getUserOK("Warning: The upgrade utility cannot find Kodak Approval XP plugin in target RIP.\n" +
								  "All page setups using Approval XP plugin will not migrate.\n" +
								  "Click Cancel to do that installation now, then restart this upgrade.\n" + 
								  "Click OK if you wish to continue.")) 
							return false;
						targetApprovalXPPlugin = null;
					}
				}
					
				else if(plugins[i].equals("approval") && from_version > 20) {
				
					// From index 21 the source folder itself is probed: the XP files first,
					// otherwise the PS files, and each case also needs the same plugin in the
					// target before files are copied.
					fx_folder_endname = fx_folder + plugins[i] + separator;
					endname = "approval" + separator;
					target_folder_endname = target_folder + endname;
					if(!((new File(fx_folder_endname + "kdkofe.i32")).exists() || (new File(fx_folder_endname + "kdkofe.axp")).exists())) {
						if(!((new File(fx_folder_endname + "approval.i32")).exists() || (new File(fx_folder_endname + "approval.axp")).exists())) {
							if(!UpgradeGUI.getUserOK("Warning: The upgrade utility cannot find Kodak Approval plugin in target RIP.\n" +
									  "All page setups using Approval plugin will not migrate.\n" +
									  "Click Cancel to do that installation now, then restart this upgrade.\n" + 
									  "Click OK if you wish to continue.")) 
								return false;
							targetApprovalPSPlugin = null;
							targetApprovalXPPlugin = null;
						}
						else if((new File(target_folder_endname + "approval.i32")).exists() ||  (new File(target_folder_endname + "approval.axp")).exists()){
						    UpgradeGUI.displayMessage(" * Kodak Approval PS Plugin already exists.\n");
						    kodakCopyPressCalFiles(fx_folder_endname + "misc" + separator, 
									new_folder + "newSW" + separator + "Devices" + separator + endname + "misc" + separator, 
									new_folder + "Devices" + separator + endname + "misc" + separator, false);
						    setupPlugin = true;
						    targetApprovalPSPlugin = "KodakApprovalPS";
						}
					}
					else if((new File(target_folder_endname + "kdkofe.i32")).exists() || (new File(target_folder_endname + "kdkofe.axp")).exists()){				
						UpgradeGUI.displayMessage(" * Kodak Approval XP Plugin already exists.\n");
						kodakCopyPressCalFiles(fx_folder_endname + "misc" + separator, 
								new_folder + "newSW"+separator+"Devices"+separator+endname+"misc"+separator, 
								new_folder + "Devices" + separator+endname + "misc" + separator, false);
						setupPlugin = true;
						targetApprovalXPPlugin = "KodakApprovalXP";
					}
				}
					
				else {
					// Resolves the plugin's file path relative to the Devices folder; folders
					// without a plugin are skipped.
					String plugin_name = PluginUtil.getPluginPath(fx_folder,plugins[i]);	
					if(plugin_name == null)
						continue;
					
					// A plugin with no mapping keeps its source path.
					endname = (String)pluginPathMap.get(plugin_name);
											
					if (endname == null)
						endname = plugin_name;
				
					int slashPos = plugin_name.lastIndexOf(separator);
					int slashEndPos = endname.lastIndexOf(separator);
					
					// A plugin the target already has is not copied, but its profiles and related
					// files are still migrated below.
					if((new File(target_folder+endname)).exists())  
						UpgradeGUI.displayMessage(" * Plugin \""+plugins[i]+"\" already exists.\n");
							
					else {						
						UpgradeGUI.displayMessage(" - Migrating plugin \""+plugins[i]+"\" ...\n");
											
						File appDir = new File(fx_folder_To);
						if(!appDir.exists())
							appDir.mkdirs();
						
						// Copy all files
						
						if(slashPos != -1 && slashEndPos != -1){
							// For plugins in a folder, the folder is copied under the new folder
							// name and the plugin file is renamed inside it; for example "a/a.i32"
							// mapped to "b/b.i32" copies Devices/a to newSW/Devices/b and renames
							// b/a.i32 to b/b.i32.
							if(!copyFiles(fx_folder + plugin_name.substring(0, slashPos), fx_folder_To + endname.substring(0, slashEndPos), false))
								return false;				
							appDir = new File(fx_folder_To + endname.substring(0, slashEndPos) + separator + plugin_name.substring(slashPos + 1));
							appDir.renameTo(new File(fx_folder_To + endname));
								
							// The later per-plugin steps then read from the staged copy instead of
							// the source folder.
							fx_folder_plugin = fx_folder_To + endname.substring(0, slashEndPos + 1); // for color profiles and screen names later if necessary
						}
							
						else {	
							if(!copyFiles(fx_folder + plugin_name, fx_folder_To + endname, false))
								return false; 
						}
					}
				
					// endname becomes the plugin's target folder with a trailing separator, or
					// empty when the mapped path has no folder, so the per-plugin paths below
					// resolve inside it.
					if(slashPos != -1) {
						setupPlugin = true;
						if(slashEndPos == -1)
							endname = "";
						else
							endname = endname.substring(0, slashEndPos+1);
				    }

				}
			
				if (setupPlugin) {
					target_folder_plugin = target_folder + endname;
					target_folder_plugin_To = fx_folder_To + endname;
					                        
					// Migrate or move plug-in specific folders
									
					String fx_folder_pluginProfiles = fx_folder_plugin + "Profiles" + separator;
					// Profiles are handled by upgradeProfiles, which converts them when crossing
					// index 20 and otherwise copies only those the target lacks.
					if((new File(fx_folder_pluginProfiles)).exists()) {
						UpgradeGUI.displayMessage(" - Migrating color profiles for plugin \"" + plugins[i] + "\" ...\n");
						if(!upgradeProfiles(from_version, to_version, false, 
								fx_folder_pluginProfiles, 
								target_folder_plugin + "Profiles" + separator, 
								target_folder_plugin_To + "Profiles" + separator, " ** ", " -- "))
							return false;
					}
					
					File colorspacesFile = (new File(fx_folder_plugin+"colorspaces"));
					if(colorspacesFile.exists() && colorspacesFile.isDirectory()) {
						UpgradeGUI.displayMessage(" - Migrating device link profiles for plugin \"" + plugins[i] + "\" ...\n");
						String[] colorspaces = colorspacesFile.list(new MigrateFilter());
						for(int jj = 0; jj < colorspaces.length; ++jj) {							   
							File colorspaceFile2 = new File(fx_folder_plugin + "colorspaces" + separator + colorspaces[jj]);
							if(colorspaceFile2.isDirectory()) {
								String[] spaces = colorspaceFile2.list(new MigrateFilter());							
								for(int l = 0; l < spaces.length; ++l) {
									// Each device folder is renamed from its source file name to
									// its target file name.
									String new_device_name = newMapping.getGuiName(oldMapping.getPSName(spaces[l]));								
									checkAndCopy(fx_folder_plugin+"colorspaces" + separator + colorspaces[jj] + separator + spaces[l],
											new_folder + "newSW"+separator+"Devices"+separator+endname+"colorspaces"+separator+colorspaces[jj] + separator + new_device_name,
											new_folder+"Devices"+separator+endname+"colorspaces"+separator+colorspaces[jj] + separator + new_device_name, " ** " ," -- ");
								}
							}
						}
					}
							   
					File colorrenderingFile = (new File(fx_folder_plugin+"colorrenderings"));
					if(colorrenderingFile.exists() && colorrenderingFile.isDirectory()) {
						UpgradeGUI.displayMessage(" - Migrating color rendering intents for plugin \"" + plugins[i] + "\" ...\n");
						String[] ff = colorrenderingFile.list(new MigrateFilter());
						for(int jj = 0; jj < ff.length; ++jj) {
							String device_name = newMapping.getGuiName(oldMapping.getPSName(ff[jj]));
							checkAndCopy(fx_folder_plugin+"colorrenderings" + separator + ff[jj],
									new_folder + "newSW"+separator+"Devices"+separator+endname+"colorrenderings"+separator+device_name,
									new_folder+"Devices"+separator+endname+"colorrenderings"+separator+device_name," ** "," -- ");
						}
					}

					File screennamesFile = (new File(fx_folder_plugin+"Screen Names"));
					if(screennamesFile.exists() && screennamesFile.isDirectory()){
						UpgradeGUI.displayMessage(" - Migrating Screen Names for plugin \"" + plugins[i] + "\" ... ");
						String[] ff = screennamesFile.list(new MigrateFilter());
					
						File file_to = new File(target_folder_plugin_To+"Screen Names" + separator);
						if(!file_to.exists())
							file_to.mkdirs();
															
						for(int jj=0;jj<ff.length;jj++) {
							// Each plugin's Screen Names file is converted and written under the
							// device's target file name; a failed conversion fails the whole
							// devices step.
							OrderedRIPConfig orc = new OrderedRIPConfig(fx_folder_plugin + "Screen Names" + separator + ff[jj]);
							if(!updateVersion.screenNames(from_version, to_version, orc))
							   return false;
							String new_device_name = newMapping.getGuiName(oldMapping.getPSName(ff[jj]));
							orc.dump(fx_folder_To + endname +  "Screen Names" + separator + new_device_name);
						}
							
						UpgradeGUI.displayMessage("completed.\n");
					}
				}
		    }
			
			// Constructed before the device-type lookups below, which call
			// Tones.findPluginNameByDeviceType; the instance itself is not kept.
			new Tones(old_folder);

			File profilesFile = new File(fx_folder + "Profiles");
			if(profilesFile.exists() && profilesFile.isDirectory()) {
				String[] profiles = profilesFile.list(new MigrateFilter());
				for(int i = 0; i < profiles.length; ++i) {
					File profileFile2 = new File(fx_folder + "Profiles" + separator + profiles[i]);
					if(profileFile2.exists() && profileFile2.isDirectory()) {
						String[] spaces = profileFile2.list(new MigrateFilter());
						for(int j = 0; j < spaces.length; ++j) {
							String new_device_name = oldMapping.getPSName(spaces[j]);
							String pluginName = "";
							// The device's plugin folder is found from its device type through
							// pluginPathMap; for example a mapped path "b/b.i32" gives the prefix
							// "b/", and no mapping gives an empty prefix, so the files go straight
							// under Devices.
							String deviceType = StringUtil.pstostring(Tones.findPluginNameByDeviceType("(" + new_device_name +")"));
							String deviceName = (String)pluginPathMap.get(deviceType); //plugin name
							if(deviceName !=null){
								int slashPos = deviceName.lastIndexOf(separator);
								if(slashPos != -1)
									pluginName = deviceName.substring(0,slashPos) + separator;
                            }
									      
							UpgradeGUI.displayMessage(" - Migrating color profiles for device \"" + new_device_name + "\" ...\n");
									
							String fx_folder_pluginProfiles = "Profiles" + separator + profiles[i] + separator + newMapping.getGuiName(new_device_name);									
							File profile2File = new File(fx_folder + "Profiles" + separator + profiles[i] + separator + spaces[j]);
							if(profile2File.exists() && profile2File.isDirectory()) {
								
								// Crossing index 20, each profile the target lacks is converted
								// and written singly; otherwise the whole device folder goes
								// through checkAndCopy.
								if(from_version <= 20 && to_version > 20){
									String[] profilesColor = profile2File.list(new MigrateFilter());
									
									for(int jj = 0; jj < profilesColor.length; ++jj) {
										if(!(new File(target_folder + pluginName + fx_folder_pluginProfiles + separator + profilesColor[jj])).exists()) {
							   
											OrderedRIPConfig orc = new OrderedRIPConfig(fx_folder + "Profiles" + separator + profiles[i] + separator + spaces[j] + separator + profilesColor[jj]);
											if(!updateVersion.profile(from_version, to_version, orc))
												return false;
							           
											File fileProfile = new File(new_folder + "newSW" + separator + "Devices" + separator + pluginName + fx_folder_pluginProfiles);
											if(!fileProfile.exists())
												fileProfile.mkdirs();
										
											orc.dump(new_folder + "newSW" + separator + "Devices" + separator + pluginName + fx_folder_pluginProfiles + separator + profilesColor[jj]);
											UpgradeGUI.displayMessage(" -- Profile \"" + profilesColor[jj] + "\" migrated.\n");
										}
										
										else
											UpgradeGUI.displayMessage(" ** Profile \"" + profilesColor[jj] + "\" already exists in the target RIP.\n");
									}
								}
								else {
									checkAndCopy(fx_folder + "Profiles" + separator + profiles[i] + separator + spaces[j], new_folder + "newSW" + separator +"Devices" + separator +pluginName +fx_folder_pluginProfiles, target_folder + pluginName+fx_folder_pluginProfiles, " ** ", " -- ");
								}
							}
						}
					}
				}
			}					

			// Device link profiles are copied per color space and device, into the device's plugin
			// folder found the same way as above.
			File fx_folder_DeviceLink = new File(fx_folder + "colorspaces");
			if(fx_folder_DeviceLink.exists() && fx_folder_DeviceLink.isDirectory()){
				String[] l = fx_folder_DeviceLink.list(new MigrateFilter());
				for(int i = 0; i < l.length; ++i) {
					File space_folder = new File(fx_folder + "colorspaces" + separator + l[i]);
					if(space_folder.exists() && space_folder.isDirectory()) {
						String[] spaces = space_folder.list(new MigrateFilter());
						for(int j = 0; j < spaces.length; ++j) {
							String new_device_name = oldMapping.getPSName(spaces[j]);							
							UpgradeGUI.displayMessage(" - Migrating device link profiles for device \"" + new_device_name + "\" ...\n");
							String pluginName = "";
							String deviceType = StringUtil.pstostring(Tones.findPluginNameByDeviceType("(" + new_device_name +")"));
							String deviceName = (String)pluginPathMap.get(deviceType); //plugin name
							if(deviceName !=null){
									int slashPos = deviceName.lastIndexOf(separator);
									if(slashPos != -1)
									   pluginName = deviceName.substring(0,slashPos)+separator;
								      }

							String fx_folder_pluginProfiles = "colorspaces" + separator + l[i] + separator + newMapping.getGuiName(new_device_name);
							File profile2File = new File(fx_folder + "colorspaces" + separator + l[i] + separator + spaces[j]);
							if(profile2File.exists() && profile2File.isDirectory())							  
								checkAndCopy(fx_folder + "colorspaces" + separator + l[i] + separator + spaces[j], new_folder + "newSW"+separator+"Devices"+separator+pluginName+fx_folder_pluginProfiles,new_folder+"Devices"+separator+pluginName+fx_folder_pluginProfiles,  " ** "," -- ");
						}
					}
				}
			}
			
			// CRDs are copied per device, into the device's plugin folder found the same way as
			// above.
			File fx_folder_crd = new File(fx_folder + "colorrenderings");
			if(fx_folder_crd.exists() && fx_folder_crd.isDirectory()) {
				String[] l = fx_folder_crd.list(new MigrateFilter());
				for(int i = 0; i < l.length; ++i) {                            
					String new_device_name = oldMapping.getPSName(l[i]);

					String pluginName = "";
					String deviceType = StringUtil.pstostring(Tones.findPluginNameByDeviceType("(" + new_device_name +")"));
					UpgradeGUI.displayMessage(" - Migrating CRDs for device \"" + new_device_name + "\" ...\n");
												
					String deviceName = (String)pluginPathMap.get(deviceType); //plugin name
					if(deviceName !=null){
							int slashPos = deviceName.lastIndexOf(separator);
							if(slashPos != -1)
								pluginName = deviceName.substring(0,slashPos)+separator;
					    }
														
					String fx_folder_crds = "colorrenderings" + separator + newMapping.getGuiName(new_device_name);
				checkAndCopy(fx_folder + "colorrenderings"+separator+l[i], new_folder+"newSW" + separator +"Devices"+separator+pluginName +fx_folder_crds, new_folder + "Devices"+separator+pluginName +fx_folder_crds, " ** ", " -- "); 					      
                 }
             }
		
		}
	    UpgradeGUI.displayMessage(" - Migrating Device Manager ...\n");
        	//Migrating Device Manager	
		  
		fx_folder = old_folder + "Config" + separator + "Devices" + separator + "DevSetup" + separator;
		target_folder = new_folder + "Config" + separator + "Devices" + separator + "DevSetup" + separator;
		fx_folder_To = new_folder + "newSW" + separator + "Config" + separator + "Devices" + separator + "DevSetup" + separator;		

		oldFile = new File(fx_folder);
		if(oldFile.exists() && oldFile.isDirectory()) {
			String[] files = oldFile.list(new MigrateFilter());
				
			for(int i = 0; i < files.length; ++i) {
				String file_path = fx_folder + files[i];
				OrderedRIPConfig orc = new OrderedRIPConfig(file_path);
				HQNvector hvDeviceManagerList = (HQNvector)orc.get("/DeviceManagerEntry");
					       
				// A failed conversion ends the devices step, and doUpgrade then removes the
				// staging tree.
				if(!updateVersion.deviceManager(from_version, to_version, hvDeviceManagerList))
					return false;
				UpgradeGUI.displayMessage(" -- All devices of plugin \"" + files[i] + "\" migrated.\n");
				
				// The file is renamed through pluginMap when the plugin was renamed.
				String plugin_name = (String)pluginMap.get(files[i]);
				if(plugin_name == null)
					plugin_name = files[i];
			    	// The approval plugin's file is skipped, and not written, only when
			    	// targetApprovalPSPlugin holds the PS plugin name and the source index is 20 or lower.
			    	if(targetApprovalPSPlugin == null || !(targetApprovalPSPlugin.equals("KodakApprovalPS")) || (from_version > 20) || !PluginUtil.isApproval(plugin_name)) {
					    
					    if((new File(target_folder + plugin_name)).exists()){
					        OrderedRIPConfig target_orc = new OrderedRIPConfig(target_folder + plugin_name);
					        HQNvector target_hvOrc = (HQNvector)target_orc.get("/DeviceManagerEntry");
												               
							String deviceName = "/DeviceName";
							// Devices are matched by /DeviceName, or by /Device for targets below
							// index 21.
							if(to_version < 21) 
								deviceName = "/Device";
					        
							mergeConfigArray(hvDeviceManagerList, target_hvOrc, deviceName, null);				       
						       orc.put("/DeviceManagerEntry", target_hvOrc);
                        }
							
					File fileProfile = new File(fx_folder_To);
					if(!fileProfile.exists())
						fileProfile.mkdirs();
										
					orc.dump(fx_folder_To + plugin_name);				       
                }
            }
			UpgradeGUI.displayMessage("Plugins and devices migration completed.\n");
			return true;
        }
		return true;
    }
    
    /**
     * Runs only when a target approval plugin was found and the target index is above 48. It
     * merges converted approval setups and recipe colors into the target's lists, then copies
     * color aliases and groups.
     */
    private boolean upgradeKodakApprovalSpecific(int from_version, int to_version, String old_folder, String new_folder){
                   		
		if((targetApprovalPSPlugin != null || targetApprovalXPPlugin != null) && to_version > 48) {
		    String separator = SystemProperty.getFileSeparator();

		    String old_approvalmisc_folder = old_folder + "Devices" + separator + "Approval" + separator + "misc" + separator;
		    String target_approvalmisc_folder = new_folder + "Devices" + separator + "Approval" + separator + "misc" + separator;
		    String fx_folder_To = new_folder + "newSW" + separator +  "Devices" + separator + "Approval" + separator +  "misc" + separator;
		
                    // Only sources above index 48 are read here; otherwise the static list is used
                    // as it stands.
                    if(from_version > 48) {
			    OrderedRIPConfig orc = new OrderedRIPConfig(old_approvalmisc_folder+"ApprovalSetups");
			    oldApprovalSetups = (HQNvector)orc.get("/ApprovalSetups");
                    }


		    if(oldApprovalSetups != null && oldApprovalSetups.size() > 0) {       
			    for(int i = 0; i < oldApprovalSetups.size(); ++i)
				    updateVersion.approvalSetups(from_version, to_version, (OrderedRIPConfig)oldApprovalSetups.elementAt(i)); 

			
			    // With no target file, the merge goes into an empty list and so keeps every source
			    // setup.
			    if((new File(target_approvalmisc_folder+"ApprovalSetups")).exists()) {
				    OrderedRIPConfig orc = new OrderedRIPConfig(target_approvalmisc_folder+"ApprovalSetups");
				    approvalSetups = (HQNvector)orc.get("/ApprovalSetups");
			
			    } else
					approvalSetups = new HQNvector();

			    mergeConfigArray(oldApprovalSetups, approvalSetups, "/SetupName", null);
			
			    OrderedRIPConfig appSetup = new OrderedRIPConfig();
			    appSetup.put("/ApprovalSetups", approvalSetups);
			
				File appDir = new File(fx_folder_To);
				if(!appDir.exists())
				    appDir.mkdirs();
			
			    appSetup.dump(fx_folder_To + "ApprovalSetups");
            }
            // Both lists are cleared whether or not anything was written.
            oldApprovalSetups = null;
		    approvalSetups = null;
		
		    // Migrating KodakRecipe
		    if(from_version >= 22){            
			    OrderedRIPConfig orcRecipe = new OrderedRIPConfig(old_approvalmisc_folder+"KodakRecipe");
			    HQNvector hvRecipe = (HQNvector)orcRecipe.get("/RecipeColors");
		     
			    for(int i = 0; i < hvRecipe.size(); ++i)
				    updateVersion.kodakRecipe(from_version, to_version, (OrderedRIPConfig)hvRecipe.elementAt(i));

			    OrderedRIPConfig target_orcRecipe = new OrderedRIPConfig(target_approvalmisc_folder+"KodakRecipe");
			    HQNvector target_hvRecipe = (HQNvector)target_orcRecipe.get("/RecipeColors");
			   
			    mergeConfigArray(hvRecipe, target_hvRecipe, "/Name", null);
			   
			   
			    OrderedRIPConfig recipeSetup = new OrderedRIPConfig();
			    recipeSetup.put("/RecipeColors", target_hvRecipe);
			
				File appDir = new File(fx_folder_To);		    
				if(!appDir.exists())
			        appDir.mkdirs();
			
			    recipeSetup.dump(fx_folder_To + "KodakRecipe");
            }
            // copy color aliases and color groups
			
			    if(from_version > 48) {
		       if((new File(old_approvalmisc_folder+"ColorAliases")).exists())  
			    copyFiles(old_approvalmisc_folder+"ColorAliases",fx_folder_To+"ColorAliases",false);
				
			       if((new File(old_approvalmisc_folder+"ColorGroups")).exists())  
			    copyFiles(old_approvalmisc_folder+"ColorGroups",fx_folder_To+"ColorGroups",false);
            }
		    
            
		}
	    
		return true;
    }   
    
	/**
	 * Migrates profiles and related files kept under Config for the Press and Emulations areas.
	 * The folder layout depends on the indices: when both are above 61, emulation files live under
	 * Config/Emulation, and when the source is 61 or lower, under Config/Profiles/Emulations.
	 */
	private boolean upgradeProfileAndColorrenderings(int from_version, int to_version, String old_folder, String new_folder, String plugin) {

		String separator = SystemProperty.getFileSeparator();
		String fx_folder = null, target_folder = null, fx_folder_To = null;

		if(plugin.equals("Press") || (plugin.equals("Emulations") && from_version > 61 && to_version > 61)) {

			// The newer layout uses the singular folder name.
			if(plugin.equals("Emulations")) plugin = "Emulation";

			fx_folder = old_folder + "Config" + separator + plugin + separator + "Profiles" + separator;

			if(!(new File(fx_folder)).exists()) 
				return true;

			UpgradeGUI.displayMessage("\nMigrating " + plugin + " color profiles ... \n");

			target_folder = new_folder + "Config" + separator + plugin + separator + "Profiles" + separator;
			fx_folder_To = new_folder + "newSW" + separator + "Config" + separator + plugin + separator + "Profiles" + separator;	

			if(!upgradeProfiles(from_version, to_version, false, fx_folder, target_folder, fx_folder_To, " * ", " - "))
				return false;

			// Emulation rendering files are always copied, Press ones only from index 36.
			if(plugin.equals("Emulation") || (plugin.equals("Press") && from_version > 35)) {

				fx_folder = old_folder + "Config" + separator + plugin + separator + "colorrenderings" + separator + plugin;
				target_folder = new_folder + "Config" + separator + plugin + separator + "colorrenderings" + separator + plugin;
				fx_folder_To = new_folder + "newSW" + separator + "Config" + separator + plugin + separator + "colorrenderings" + separator + plugin;		
				if((new File(fx_folder)).exists())
					checkAndCopy(fx_folder, fx_folder_To, target_folder, null, null);
            }

			UpgradeGUI.displayMessage(plugin + " color profiles migration completed\n");
        }

        else {

			// Sources at 61 or lower keep emulation profiles in the older layout. A target above
			// 61 takes none of them, as the existing comment says; crossing index 20 converts each
			// profile the target lacks, and any other case copies them.
			if(plugin.equals("Emulations") && from_version <= 61) {

				fx_folder = old_folder + "Config" + separator + "Profiles" + separator + plugin + separator;
			   
				if(!(new File(fx_folder)).exists())
					return true;
		           
				UpgradeGUI.displayMessage("\nMigrating " + plugin + " color profiles ... \n");
        
				target_folder = new_folder + "Config" + separator + "Profiles" + separator + plugin + separator;
				fx_folder_To = new_folder + "newSW" + separator + "Config" + separator + "Profiles" + separator + plugin + separator;
						 
				String needToReimportProfileNames = "";
				File fileFolder = new File(fx_folder);
         
				if(fileFolder.exists() && fileFolder.isDirectory())
				{
					String[] profiles_names = fileFolder.list(new MigrateFilter());                        
					File dirDir = new File(fx_folder_To);
					if(!dirDir.exists())
						dirDir.mkdirs();
			   
					int divider = 100;            
				 
					for(int i = 0; i < profiles_names.length; ++i) 
					{
						if(to_version > 61) {
								// profiles with external CRDs are listed for re-import; none is migrated
								OrderedRIPConfig profile = new OrderedRIPConfig(fx_folder + separator + profiles_names[i]);
								if(profile.get("/Profile/ExternalCRDs") != null) {
										needToReimportProfileNames += " " + profiles_names[i];

										// A line break is inserted each time the name list passes
										// another 100 characters; for example at length 105 with
										// divider 100 it adds "\n" and raises divider to 200.
										if(needToReimportProfileNames.length()/divider == 1) {
												needToReimportProfileNames += "\n";
												divider = divider + 100;
												   }
								}
						}
						else if(from_version <= 20 && to_version > 20) {                            
							OrderedRIPConfig orc = new OrderedRIPConfig(fx_folder + separator + profiles_names[i]);

							if(!(new File(target_folder+profiles_names[i])).exists()) {
								if(!updateVersion.profile(from_version, to_version, orc)) {
									UpgradeGUI.displayMessage(" - Profile \"" + profiles_names[i] + "\" cannot be migrated.\n");
									return false;
								}
								orc.dump(fx_folder_To+profiles_names[i]);                         
								UpgradeGUI.displayMessage(" - Profile \"" + profiles_names[i] + "\" migrated.\n");
							}                        
						}
						else {
							checkAndCopy(fx_folder + separator + profiles_names[i], fx_folder_To + profiles_names[i] , target_folder +profiles_names[i], " * ", " - ");
						}            
					}
				}
		    
				if(needToReimportProfileNames.length() > 0){                
						UpgradeGUI.displayWarning("Warning: Please note that the following emulation profiles need to be re-imported into target " +
									      "RIP after migration: " + needToReimportProfileNames);
				}            
		    
				UpgradeGUI.displayMessage(plugin + " color profiles migration completed\n");        
			}
		}

		// Press device link profiles are copied for every version pair, keeping any the target
		// already has.
		if(plugin.equals("Press")) {
		
			File colorspaceFile = new File(old_folder + "Config" + separator + plugin + separator + "colorspaces");
	
			if(colorspaceFile.exists()) {

				UpgradeGUI.displayMessage("\nMigrating device link profiles for " + plugin + " ... \n");
				checkAndCopy(old_folder + "Config" + separator + plugin + separator + "colorspaces", 
							     new_folder + "newSW" + separator + "Config" + separator + plugin + separator + "colorspaces",
								  new_folder + "Config" + separator + plugin + separator + "colorspaces", " * ", " - ");
				UpgradeGUI.displayMessage("\nDevice link profile migration for " + plugin + " ... \n");
			}
        }

		return true;
    }
    
    /**
     * Runs the Press and Emulations profile steps, then, from index 9, copies ICC CRDs from the
     * source's version-specific folder to the target's.
     */
    private boolean upgradeColorProfiles(int from_version, int to_version, String old_folder, String new_folder) {

		String separator = SystemProperty.getFileSeparator();
		
		if(!isFileMappingSetUp()) 
		    return false;
		
		if(!upgradeProfileAndColorrenderings(from_version, to_version, old_folder, new_folder, "Press"))
			return false;

		if(!upgradeProfileAndColorrenderings(from_version, to_version, old_folder, new_folder, "Emulations"))
			return false;

	if(from_version < 9) return true;
		UpgradeGUI.displayMessage("\nMigrating ICC color rendering dictionaries ... \n");

	String old_crd_folder = updateVersion.getCRDsubpath(from_version);
	String new_crd_folder = updateVersion.getCRDsubpath(to_version); 

		// A null subpath from the hook means the version has no known CRD folder, which fails the
		// step.
		if(old_crd_folder == null || new_crd_folder == null) return false;

	String old_folder_crd = old_folder + old_crd_folder;		
	
	File crdFile = new File(old_folder_crd);
                
        if(crdFile.exists() && crdFile.isDirectory()){
       
		    String[] crdNames = crdFile.list(new MigrateFilter());
                
                String new_crd_name;

		        for(int i=0; i < crdNames.length; ++i){
		
			    new_crd_name = newMapping.getGuiName(oldMapping.getPSName(crdNames[i]));
			
                    File crdToFile = new File(new_folder + "newSW" + separator + new_crd_folder); 

			    File crdTargetToFile = new File(new_folder + new_crd_folder + separator + crdNames[i]); 
		
			    // The target is checked under the source file name, but the copy is written under
			    // the mapped target name.
			    if(!crdTargetToFile.exists()){
                    		
					if (!crdToFile.exists())
				    crdToFile.mkdirs();		
					
				    if(!copy(old_folder + old_crd_folder + separator + crdNames[i], new_folder + "newSW" + separator + new_crd_folder + separator + new_crd_name))
				        return false;
				    UpgradeGUI.displayMessage(" - CRD \"" + crdNames[i] + "\" migrated.\n");	
			       }				

				else
		    	    UpgradeGUI.displayMessage(" - CRD \"" + crdNames[i] + "\" cannot be migrated.\n");
		        }	
	}

		UpgradeGUI.displayMessage("ICC color rendering dictionaries migration completed.\n");
		
	    return true;
    }    
    
    /**
     * Walks a Profiles tree two levels deep, a folder then a device, mapping each device folder
     * from its source file name to its target name. Crossing index 20 converts single profiles;
     * otherwise checkAndCopy copies what the target lacks. Plain files at the device level are
     * copied only when includeFile is set.
     */
    private boolean upgradeProfiles(int from_version, int to_version, boolean includeFile, String old_folder, String target_folder, String fx_folder_To, String prefix1, String prefix2) {
		
		String separator = SystemProperty.getFileSeparator();
        
		File fileFolder = new File(old_folder);
		if(fileFolder.exists() && fileFolder.isDirectory()) {		 
			String[] names = fileFolder.list(new MigrateFilter());
			for(int i = 0; i < names.length; ++i) {
			
				String folder_path = old_folder + names[i];
				File oFile = new File(folder_path);
				if(oFile.isDirectory()) {
					String[] devices = oFile.list(new MigrateFilter());
					for(int j = 0; j < devices.length; ++j) {
						String device_path = folder_path + separator + devices[j];
						File dFile = new File(device_path);
						String new_device_name = newMapping.getGuiName(oldMapping.getPSName(devices[j]));
				
						String new_name = names[i] + separator + new_device_name;
						if(dFile.isDirectory()) {
							if(from_version <= 20 && to_version > 20) {
								String[] profiles = dFile.list(new MigrateFilter());
								for(int jj = 0; jj < profiles.length; ++jj) {
									if(!(new File(target_folder + new_name + separator + profiles[jj])).exists()) {
										OrderedRIPConfig orc = new OrderedRIPConfig(device_path + separator + profiles[jj]);
										if(!updateVersion.profile(from_version, to_version, orc)) {
											if(prefix1 != null) 
												UpgradeGUI.displayMessage(prefix1 + "Profile \"" + profiles[jj] + "\" cannot be migrated.\n");
											// A profile that fails conversion ends the walk with
											// false.
											return false;
										}
										File tmpFile = new File(fx_folder_To + new_name);
										if(!tmpFile.exists())
											tmpFile.mkdirs();

										orc.dump(fx_folder_To + new_name + separator + profiles[jj]);
										if(prefix2 != null)							
											UpgradeGUI.displayMessage(prefix2 + "Profile \"" + profiles[jj] + "\" migrated.\n");							
									} else if(prefix1 != null) {
										UpgradeGUI.displayMessage(prefix1 + "Profile \"" + profiles[jj] + "\" already exists in the target RIP.\n");
									}
								}
							}
							else
								checkAndCopy(device_path, 
								                   fx_folder_To + new_name, 
												   target_folder + new_name, 
												   prefix1, prefix2);
						}
						else if(includeFile) {
							if(!((new File(target_folder + new_name)).exists())) {
								File f = new File(fx_folder_To + names[i]);
								if(!f.exists()) 
									f.mkdirs();
								copy(old_folder + new_name, fx_folder_To + new_name);                        
								if(prefix2 != null)
									UpgradeGUI.displayMessage(prefix2 + "Profile \"" + names[i] + "\" migrated.\n");
			                 } else if(prefix1 != null) {
				                   UpgradeGUI.displayMessage(prefix1 + "Profile \"" + names[i] + "\" already exists in the target RIP.\n");                    
				            }
			           }
					}
				}
            }
        }
		return true;
    }

    /**
     * Migrates input channels from index 9. Spool folder paths are moved under the new root, and
     * channels the target lacks are appended to the target's list. A channel whose device name the
     * target already uses is renamed through MigratedName.
     */
    private boolean upgradeInputs(int from_version, int to_version, String old_folder, String new_folder){

		String separator = SystemProperty.getFileSeparator();
		
		String fx_file = old_folder + separator + "Config" + separator + "Inputs";
		String targetInputFile = new_folder + separator + "Config" + separator + "Inputs";
		String input_file_to = new_folder + "newSW" + separator + "Config" + separator + "Inputs"; 

		File f = new File(fx_file);
		// With no source Inputs file there is nothing to migrate, and that counts as success.
		if(!(f.exists() && f.isFile()))
			return true;
		
		if(from_version >= 9) {
			UpgradeGUI.displayMessage("\nMigrating input channels ...\n");

			if(!f.exists() || !f.isFile()) {
			    UpgradeGUI.displayWarning("Nothing to migrate");
			    return true;
            }

			OrderedRIPConfig oc = new OrderedRIPConfig(fx_file);
			if(!updateVersion.inputsManager(from_version, to_version, oc)) 
				return false;
		
		HQNvector inputList = (HQNvector)oc.get("/InputChannels");

			for(int i = 0; i < inputList.size(); ++i) {
				OrderedRIPConfig inputObject = (OrderedRIPConfig)inputList.elementAt(i);
				String inputClass = (String)inputObject.get("/ChannelClass");

				if(inputClass.equals("(SpoolFolder)")) {
					OrderedRIPConfig channelParams = (OrderedRIPConfig)inputObject.get("/InputChannelParameters");

					// Each folder path is rewritten only when it lies under the source root.
					channelParams.put("/Complete", alterFolders( (String)channelParams.get("/Complete"), old_folder, new_folder) );
					channelParams.put("/Error"   , alterFolders( (String)channelParams.get("/Error"   ), old_folder, new_folder) );
					channelParams.put("/Folder"  , alterFolders( (String)channelParams.get("/Folder"  ), old_folder, new_folder) );
            }
        }

			f = new File(targetInputFile);
			if(f.exists() && f.isFile()) {

				OrderedRIPConfig targetOc = new OrderedRIPConfig(targetInputFile);

				HQNvector targetInputList = (HQNvector)targetOc.get("/InputChannels");
		        if(inputList == null || targetInputList == null)
					return false;

				for(int i = 0; i < inputList.size(); ++i) {
					OrderedRIPConfig oc1 = (OrderedRIPConfig)inputList.elementAt(i);
					boolean found = false;
					for(int j = 0; j < targetInputList.size(); ++j) {
						// Only channels with no exactly equal target entry are added.
						if(oc1.equals((OrderedRIPConfig)targetInputList.elementAt(j))) {
							found = true;
							break;
		       }
	       }
				if(!found) {

					String oldDeviceName = (String)oc1.get("/Device");

					// A channel without /Device, in the source or the target, fails the step.
					if(oldDeviceName == null)
						return false;

					boolean foundProcessorName = false;
					for(int k = 0; k < targetInputList.size(); ++k) {

						OrderedRIPConfig i_oc = (OrderedRIPConfig)targetInputList.elementAt(k);
						String i_deviceName = (String)i_oc.get("/Device");

						if(i_deviceName == null) 
							return false;

						if(i_deviceName.equals(oldDeviceName)) {
							foundProcessorName = true;						
							break;                        
						}
					}

					// Strips the five-character prefix and the two-character suffix: "(%ip:Foo%)"
					// gives "Foo", which is then wrapped the same way again after renaming.
					String shortDeviceName = oldDeviceName.substring(5, oldDeviceName.length() - 2);
					if(foundProcessorName) 
					try {
						String newDeviceName = MigratedName.getInstance().getMigratedName(shortDeviceName);
						oc1.put("/Device", "(%ip:"+newDeviceName+"%)");	
						UpgradeGUI.displayMessage(" - Input channel \"" + shortDeviceName + "\" migrated as \"" + newDeviceName + "\".\n");
					} catch(OperationFailedException ex) {
						UpgradeGUI.displayMessage(ex.getMessage());
						return false;
					}
					else 
						UpgradeGUI.displayMessage(" - Input channel \"" + shortDeviceName + "\" migrated.\n");
					targetInputList.addElement(oc1);
	  }
        }
				// With no target Inputs file, the converted source file is written as it stands.
				targetOc.dump(input_file_to);
            } else oc.dump(input_file_to);
        }
		UpgradeGUI.displayMessage("Input channels migration completed.\n");
		return true;
    }

	/**
	 * Loads the target's ink sets when the target is above 61, merging in the source's when the
	 * source is too. It then converts the source trap sets and merges them into the target's,
	 * renaming clashes and recording each rename in trapNamesTable.
	 */
	private boolean upgradeTrapSets(int from_version, int to_version, String old_folder, String new_folder){
	    String separator = SystemProperty.getFileSeparator();
		
		if(to_version > 61) {
			// deal with inkset file
			OrderedRIPConfig targetInkSetsOrc = new OrderedRIPConfig(new_folder + "Config" + separator + "InkManager");
			inkSets = (HQNvector)targetInkSetsOrc.get("/InkSets");

			if(from_version > 61) {
			UpgradeGUI.displayMessage("\nMigrating inksets ... \n");
			OrderedRIPConfig oldInkSetsOrc = new OrderedRIPConfig(old_folder + "Config" + separator + "InkManager");
			HQNvector oldInkSets = (HQNvector)oldInkSetsOrc.get("/InkSets");
    
			mergeConfigArray(oldInkSets, inkSets, "/InkSetName", " - ");
			UpgradeGUI.displayMessage("Inksets migration completed\n");
            }
        }

		String fx_file = "", targetTrapFile = "", trapKey = "";
        
		// The source file and its key follow the same split as the target file below: below 54
		// TrapSets, up to 61 TrapWorks, from 62 TrapPro.
		if(from_version < 54) 
			fx_file = old_folder + "Config" + separator + "Trapping" + separator + "TrapSets";
		else if(from_version <= 61)
			fx_file = old_folder + "Config" + separator + "Trapping" + separator + "TrapWorks";
		else // from_version >= 62
			fx_file = old_folder + "Config" + separator + "Trapping" + separator + "TrapPro";

		if(to_version < 54) {
			targetTrapFile = new_folder + "Config" + separator + "Trapping" + separator + "TrapSets";
			trapKey = "/TrapSets";
		} else if(to_version <= 61) {
			targetTrapFile = new_folder + "Config" + separator + "Trapping" + separator + "TrapWorks";
			trapKey = "/TrapPrefs";
		} else { // to_version >= 62
			targetTrapFile = new_folder + "Config" + separator + "Trapping" + separator + "TrapPro";
			trapKey = "/TrapPrefs";
		}

        File f = new File(fx_file);
        
		if(f.exists()) {          
			
			UpgradeGUI.displayMessage("\nMigrating trapsets ... \n");

			OrderedRIPConfig oc = new OrderedRIPConfig(fx_file);
			// The hook must leave the source list under the target's key, because both lists are
			// read with trapKey.
			if(!updateVersion.trapSets(from_version, to_version, oc))
				return false;  
			
			f = new File(targetTrapFile);
			if(f.exists()) {

				HQNvector oldTrapSets = (HQNvector) oc.get(trapKey);
				HQNvector targetTrapSets = (HQNvector) (new OrderedRIPConfig(targetTrapFile)).get(trapKey);

				if(oldTrapSets != null && targetTrapSets != null) {

					for(int i = 0; i < oldTrapSets.size(); ++i) {			
						OrderedRIPConfig s_trapset = (OrderedRIPConfig)oldTrapSets.elementAt(i);
						String old_name = (String)s_trapset.get("/Name");
						for(int j = 0; j < targetTrapSets.size(); ++j) {
							OrderedRIPConfig t_trapset = (OrderedRIPConfig)targetTrapSets.elementAt(j);
							// A source trap set with a name the target uses is renamed through
							// MigratedName, and the rename is recorded so page setups can follow
							// it.
							if(old_name.equals((String)t_trapset.get("/Name"))) {
								try {
									String newName = "(" + MigratedName.getInstance().getMigratedName(StringUtil.pstostring(old_name)) + ")";
									s_trapset.put("/Name", newName);
									//update trap name
									trapNamesTable.put(old_name, newName);
									UpgradeGUI.displayMessage(" - Trapset \"" + StringUtil.unescapeAllParentheses(StringUtil.pstostring(old_name)) + "\" migrated as \"" + StringUtil.unescapeAllParentheses(StringUtil.pstostring(newName)) + "\".\n");
								} catch(OperationFailedException e) {
									UpgradeGUI.displayMessage(e.getMessage());
									return false;
								}
								break;
							}                        
							if(j == targetTrapSets.size() - 1)
								UpgradeGUI.displayMessage(" - Trapset \"" + StringUtil.unescapeAllParentheses(StringUtil.pstostring(old_name)) + "\" migrated.\n");
						}
					}

					// Every source trap set, renamed or not, is appended after the target's own.
					for(int i = 0; i < oldTrapSets.size(); ++i)
						targetTrapSets.addElement((OrderedRIPConfig)oldTrapSets.elementAt(i));
				}

				// When either list is missing, trapSets is whatever the target file held, possibly
				// null, and doUpgrade then writes no trap file.
				trapSets = targetTrapSets;
			} else {
				trapSets = (HQNvector)oc.get(trapKey);
				UpgradeGUI.displayMessage(" - All trapsets in \"" + fx_file + "\" migrated.\n");
			}
			UpgradeGUI.displayMessage("Trapsets migration completed.\n");
		}
		
	    return true;
    }


    /**
     * Both mappings are set only in doUpgrade, so every step that calls this fails when run on its
     * own.
     */
    public static boolean isFileMappingSetUp() {
		if(newMapping == null || oldMapping == null) {
		    UpgradeGUI.displayWarning("The filemapping has not been set up correctly.");
		    return false;
	}
		return true;
}
    
    
    // Rewrites a folder path that lies under the old RIP root so that it lies under the new one
    
    private static String alterFolders(String value, String old_folder, String new_folder) {

	// The value is a PostScript string, so it is unwrapped and its backslashes unescaped before
	// comparing.
	String volumes = "/Volumes";
		String pstopstring = StringUtil.unescapeAllBackslashes(StringUtil.pstostring(value));
		String old_path;
		String path_string;

		// Mac paths drop the volume prefix and the leading slash and use colons, so both roots are
		// put in that form before searching.
		if (RuntimeOptions.runningOnMacOS()) {

		if (RuntimeOptions.runningOnMacOSX()) 
		    {
		    // strip the /Volumes prefix
		    if (old_folder.startsWith(volumes)) old_folder = old_folder.substring(volumes.length());
		    if (new_folder.startsWith(volumes)) new_folder = new_folder.substring(volumes.length());
		    }

			if (old_folder.startsWith("/")) old_folder = old_folder.substring(1);
			if (new_folder.startsWith("/")) new_folder = new_folder.substring(1);

			// Mac paths use colons as separators
		
			new_folder = StringUtil.slashesToColons(new_folder);
		
			old_path = StringUtil.slashesToColons(old_folder);
		
			path_string = pstopstring;

		} else if(RuntimeOptions.runningOnWindows()) {
		   
		   // On Windows both paths end with a separator, so only whole folder names match; for
		   // example old root "C:\old\" and value "C:\old\spool" give "D:\new\spool\" for new root
		   // "D:\new\".
		   old_path = (new File(old_folder)).getPath() + File.separator;
		   path_string = (new File(pstopstring)).getPath() + File.separator;		   
             
		} else {
		   old_path = (new File(old_folder)).getPath();
		   path_string = (new File(pstopstring)).getPath();		   

		}
                
		int index;
		// Only the first occurrence of the old root is replaced, and a value outside it comes back
		// unchanged apart from the normalising above.
		if ((index = path_string.indexOf(old_path)) != -1) {

		    pstopstring = path_string.substring(0, index) + new_folder + path_string.substring(index+old_path.length());

	}

                return "(" + StringUtil.escapeAllBackslashes(pstopstring) + ")";
    }


    /**
     * Reads the CSS entries of each device in the given folder into the
     * table and records the highest internal id of each device.
     */

    private void readCSSDevices(String dirStr, OrderedRIPConfig cssDevicesTable) {

	// Each device file becomes a table entry under the logical name of its file name; a second
	// pass stores the highest numeric /InternalID as /CSSID.
	File file = new File(dirStr);

	if(newMapping == null) {
	    UpgradeGUI.displayWarning("The filemapping has not been set up correctly.");
	    return;
	}

	if(file.exists() && file.isDirectory()) { 	    
	    String[] l = file.list(new MigrateFilter());
	    
	    if(l == null || l.length == 0)
		return;

	    // create empty hashtable
	    
	    for(int i = 0; i < l.length; i++){
		String new_device_name = newMapping.getPSName(StringUtil.escapeAllParentheses(l[i]));
		newCSSDevice(new_device_name, cssDevicesTable);
		OrderedRIPConfig CSSDevices = (OrderedRIPConfig)cssDevicesTable.get(new_device_name);
		CSSDevices.put("/CSSEntries", (HQNvector)((new OrderedRIPConfig(dirStr + l[i])).get("/CSSEntries")));
	    }
	 
	    // find the maxid for each css device    
	    for(int i = 0; i < l.length; i++){    
		String cssDeviceName = newMapping.getPSName(StringUtil.escapeAllParentheses(l[i])); 
		OrderedRIPConfig cssDevices = (OrderedRIPConfig)cssDevicesTable.get(cssDeviceName);
		int j = 0;
		// With no entries the id stays "0"; for ids "3", "12" and "5" it becomes "12". A
		// non-numeric id throws NumberFormatException.
		Integer maxid = new Integer(j);

		HQNvector css_entries = (HQNvector)cssDevices.get("/CSSEntries");

		for(int k = 0;k < css_entries.size();k++){
		    OrderedRIPConfig oc = (OrderedRIPConfig) css_entries.elementAt(k);
		    Integer tmpid = new Integer((String) oc.get("/InternalID"));
		    if(tmpid.intValue() > maxid.intValue())
			maxid = tmpid;                    
		}

		cssDevices.put("/CSSID", maxid.toString());
	    }                        
	}
    }

    /**
     * Writes every device in the table to its target file name, with the working /CSSID removed.
     * For targets above 61 colorant ink types are removed too. A converted CSSManager file is then
     * written when the target has one.
     */
    private boolean writeCSSDevices(int from_version, int to_version, String oldCssfile, OrderedRIPConfig cssDevicesTable, String oldCssmanagerFile, String newCssmanagerFile){

	if(!isFileMappingSetUp()) 
	    return false;
	
	for(Enumeration e = cssDevicesTable.keysElements(); e.hasMoreElements();) {

		    HashEntry entry = (HashEntry)e.nextElement();
		    String device_deviceName =  ((Key)entry.key).getName();
		    device_deviceName = StringUtil.unescapeAllParentheses(device_deviceName);
			
			// From index 24, ".mig" names are mapped without the suffix and then given it back.
			if(to_version >= 24 && device_deviceName.endsWith(".mig")) {
				device_deviceName = newMapping.getGuiName(device_deviceName.substring(0, device_deviceName.lastIndexOf(".mig")));
			    device_deviceName = device_deviceName + ".mig";
			}

		    OrderedRIPConfig device = (OrderedRIPConfig)entry.value;
		    device.remove("/CSSID");
			
			if(to_version > 61) {
				HQNvector cssEntries = (HQNvector)device.get("/CSSEntries");
				for(int j = 0; j < cssEntries.size(); ++j) {
					HQNvector colorantList = (HQNvector)((OrderedRIPConfig)cssEntries.elementAt(j)).get("/ColorantList");
					for(int k = 0; k < colorantList.size(); ++k) {
						OrderedRIPConfig colorant = (OrderedRIPConfig)colorantList.elementAt(k);
						if(colorant.get("/ColorantInkType") != null) 
							colorant.remove("/ColorantInkType");
                    }
                }
            }
			
		    device.dump(oldCssfile+newMapping.getGuiName(device_deviceName));		    
		}
	
	File fileCssManager = new File(oldCssmanagerFile);
		
		if(fileCssManager.exists() && fileCssManager.isFile()) {
		OrderedRIPConfig cssManager = new OrderedRIPConfig(oldCssmanagerFile);
		HQNvector hvDevices = new HQNvector();
		// The /Devices list becomes the vector this hook receives, not the one read from the file.
		if(!updateVersion.separationsManager(from_version, to_version, hvDevices))
		    return UpgradeGUI.getUserOK("The CSSManager could not be migrated.\nDo you wish to continue?");
		((OrderedRIPConfig)cssManager.get("/CSSManager")).put("/Devices", hvDevices);
		cssManager.dump(newCssmanagerFile);
        }
		return true;
}

    /**
     * Add in the migrated css entries.
     */
    public static String addCSSDevice(OrderedRIPConfig oc, OrderedRIPConfig cssDevicesTable,String deviceName){
	// Takes the next id from the device's /CSSID counter, stores it in both the counter and the
	// entry, and appends the entry; a counter of "7" gives id "8". The device must already be in
	// the table.
	OrderedRIPConfig devices = (OrderedRIPConfig)cssDevicesTable.get(deviceName);
	String tmpid = (String) devices.get("/CSSID");
	int i = 1 + (new Integer(tmpid)).intValue();
	String newid = Integer.toString(i);
	devices.put("/CSSID",newid);
	oc.put("/InternalID",newid);
	((HQNvector)devices.get("/CSSEntries")).addElement(oc);
	return newid;
    }

    /**
     * Returns null when the table is unset, the device is unknown or no entry has the given id.
     */
    public static OrderedRIPConfig getCSSDevice(String device_CSS_name, String cssid) {
		if(cssDevicesTable != null) {
		    OrderedRIPConfig device = (OrderedRIPConfig)cssDevicesTable.get(device_CSS_name);
		    if(device != null) {
			HQNvector hvCSS = (HQNvector)device.get("/CSSEntries");
			for(int i = 0; i < hvCSS.size(); ++i) {
			    OrderedRIPConfig orCSS = (OrderedRIPConfig)hvCSS.elementAt(i);
			    if(((String)orCSS.get("/InternalID")).equals(cssid))
				return orCSS;
		}         
	}
    }
		return null;
}


    /**
     * The new device entry shares the /CSSEntries list of the given entry rather than copying it,
     * and an existing device is left untouched.
     */
    public static void newCSSDevice(String deviceName,OrderedRIPConfig oldCSSDevicesTable,OrderedRIPConfig newCSSDevicesTable){
	if(newCSSDevicesTable.get(deviceName) == null){
	    OrderedRIPConfig OrderedRIPConfig = new OrderedRIPConfig();
	    OrderedRIPConfig.put("/CSSID","0");
	    OrderedRIPConfig.put("/CSSEntries",oldCSSDevicesTable.get("/CSSEntries"));
	    newCSSDevicesTable.put(deviceName,OrderedRIPConfig);       
	}
    }


    /**
     * Adds a device with id counter "0" and an empty entry list, leaving an existing device
     * untouched.
     */
    public static void newCSSDevice(String deviceName,OrderedRIPConfig newCSSDevicesTable){
	if(newCSSDevicesTable.get(deviceName) == null){
	    OrderedRIPConfig OrderedRIPConfig = new OrderedRIPConfig();
	    HQNvector cssEntries = new HQNvector();
	    OrderedRIPConfig.put("/CSSID","0");
	    OrderedRIPConfig.put("/CSSEntries",cssEntries);
	    newCSSDevicesTable.put(deviceName,OrderedRIPConfig);       
	}
    }


    /* For each css device create a css for hashtable*/
    public static void newidEntry(String deviceName){
	// Must be called before addid for the same device, which would otherwise find no entry.
	if(cssidTable.get(deviceName) == null){	    
	    OrderedRIPConfig oc = new OrderedRIPConfig();
	    cssidTable.put(deviceName,oc);	    
	}
    }


    /**
     * Ids without a recorded mapping, or devices that never had separation migration, keep their
     * old id.
     */
    public static String getMappedCSSID(String pagebufferType, String oldcssid){
	// look up the migrated id of the old CSS id for this device; fall back to the old id

	if(cssidTable.containsKey(Key.lookup(pagebufferType))){
	    OrderedRIPConfig oc = (OrderedRIPConfig)cssidTable.get(pagebufferType);
	    if((oc != null) && (oc.containsKey(Key.lookup(oldcssid)))){		
		return (String)oc.get(oldcssid); 
	    }
	}
	return oldcssid;
    }


    /**
     * The device must already have an entry from newidEntry.
     */
    public static void addid(String device,String oldid, String newid){
	OrderedRIPConfig oc = (OrderedRIPConfig)cssidTable.get(device);	
	oc.put(oldid,newid);
    }


    private static boolean copy(String in, String out){
	return copy(new HqnFile(in), new HqnFile(out));
    }

    /**
     * Returns false on an I/O or unsupported-operation failure after printing it to standard
     * output; callers in this class often ignore the result.
     */
    private static boolean copy(HqnFile in, HqnFile out){		
	boolean result = false;
	try{       
	    in.copy(out);  
	    result = true;
	}catch(IOException e){
	    System.out.println("IOException thrown during copy of " + in + " to " + out + "\n");
	    System.out.println(e + "\n");
	}catch(UnsupportedOperationException e){
	    System.out.println("UnsupportedOperationException thrown during copy of " + in + " to " + out + "\n");
	    System.out.println(e + "\n");
	}
	return result;
    }


    /**
     * Renames the trap set referenced in the page setup's UCRTrap block when upgradeTrapSets
     * renamed it. The field is /TrapType for targets below index 54, /TrapSet otherwise.
     */
    private static void correctTrapSetName(int from_version, int to_version, OrderedRIPConfig oc) {

	if(oc == null) return;

	OrderedRIPConfig pageSetup = (OrderedRIPConfig)oc.get("/PageSetup");
	if(pageSetup == null) return;

	OrderedRIPConfig UCRTrap = (OrderedRIPConfig)pageSetup.get("/UCRTrap");
	if(UCRTrap == null) return;

	String lookupKey = null;
	if(to_version < 54)
	    lookupKey = "/TrapType";
	else 
	    lookupKey = "/TrapSet";

	String trapName = (String)UCRTrap.get(lookupKey);
	if(trapNamesTable != null && trapNamesTable.containsKey(Key.lookup(trapName)))
	    UCRTrap.put(lookupKey, (String)trapNamesTable.get(trapName));
    }


    /**
     * Adds the entry under a name no other entry in the vector uses, appending "+" and retrying
     * until it is free: "(A)" becomes "(A+)", then "(A++)". It returns the name it was added
     * under.
     */
    private static String addToVector(HQNvector hv, OrderedRIPConfig or, String key) {

	String name = (String)or.get(key);

	for(int i = 0; i < hv.size(); ++i) {
	    String str_name = (String)((OrderedRIPConfig)hv.elementAt(i)).get(key);
	    if(name.equals(str_name)) {
		or.put(key, "(" + StringUtil.pstostring(name) + "+)");
		return addToVector(hv, or, key);
	    }            
	}

	hv.addElement(or);

	return name;
    }

    // for hcms data here
    private static HQNvector findColorSetups(String deviceName, String colorSpace) {

	// Creates the device entry and the color space vector on first use, so the caller always gets
	// a live vector that is later dumped.
	OrderedRIPConfig orc = (OrderedRIPConfig)colorSetups.get(deviceName);
	if(orc == null) {
	    orc = new OrderedRIPConfig();
	    colorSetups.put(deviceName, orc);
	}

	HQNvector hv = (HQNvector)orc.get(colorSpace); 
	if(hv == null) {

	    hv = new HQNvector();
	    orc.put(colorSpace, hv);
	}

	return hv;    
    }

    /**
     * Writes one folder per device, named by its target file name, and one file per color space
     * holding that group's setups under /HCMS.
     */
    private static void dumpColorSetups(String fx_folder_To) {

	String separator = SystemProperty.getFileSeparator();
	
	for(Enumeration e = colorSetups.keysElements(); e.hasMoreElements();) {
				
	    HashEntry he = (HashEntry)e.nextElement();
	    String device = fx_folder_To + separator + StringUtil.unescapeAllParentheses(newMapping.getGuiName(((Key)he.key).getName()));

	    OrderedRIPConfig orc = (OrderedRIPConfig)he.value;					
					
	    File f = new File(device);
	    if(!f.exists()) 
		f.mkdirs();

	    for(Enumeration ee = orc.keysElements(); ee.hasMoreElements();) {

		HashEntry hee = (HashEntry)ee.nextElement();
		String color_space = ((Key)hee.key).getName();
							
		OrderedRIPConfig colorSetup = new OrderedRIPConfig();
		colorSetup.put("/HCMS", (HQNvector)hee.value);

		colorSetup.dump(device + separator + color_space);										

	    }				
	}
    
}
	/**
	 * Fixed density strings for the four process ink names; every other ink gets "1.0".
	 */
	private String getInkDefaultDensity(String inkname) {
		   if(inkname.equals("Cyan"))
		       return "0.54";
		   if(inkname.equals("Magenta"))
		       return "0.65";
		   if(inkname.equals("Yellow"))
		       return "0.12";
		   if(inkname.equals("Black"))
		       return "1.72";
		   else
		       return "1.0";    
		}
	
	/**
	 * Merges the source's converted imposition setups into the target's by /Name and keeps the
	 * source's units. A missing target manager or setup list, or a missing source list, fails the
	 * step.
	 */
	private boolean upgradeImpositionManager(int from_version, int to_version, String old_folder, String new_folder) {

		String separator = SystemProperty.getFileSeparator();
		
		String fx_file = old_folder + separator + "Config" + separator + "ImpositionManager";

		File f = new File(fx_file);
		if(!(f.exists() && f.isFile())) {

		return true;
                
        }

		UpgradeGUI.displayMessage("\nMigrating Imposition Manager ...\n");

		
		OrderedRIPConfig targetOc = new OrderedRIPConfig(new_folder + "Config" + separator + "ImpositionManager");
		OrderedRIPConfig targetImpositionsManager = (OrderedRIPConfig)targetOc.get("/ImpositionManager");
		if(targetImpositionsManager == null)
		    return false;

		HQNvector targetImpositionSetups = (HQNvector)targetImpositionsManager.get("/ImpositionSetups");

		if(targetImpositionSetups == null) return false;

		OrderedRIPConfig oc = new OrderedRIPConfig(fx_file);
		if(oc == null) return false;
	String units = (String)((OrderedRIPConfig)oc.get("/ImpositionManager")).get("/Units");


		HQNvector impositionSetups = (HQNvector)((OrderedRIPConfig)oc.get("/ImpositionManager")).get("/ImpositionSetups");

		if(impositionSetups == null) return false;
	
	
	updateVersion.impositionManager(from_version, to_version, impositionSetups);

		mergeConfigArray(impositionSetups, targetImpositionSetups, "/Name", " - ");

		targetImpositionsManager.put("/Units", units);

		targetOc.dump(new_folder + "newSW" + separator + "Config" + separator + "ImpositionManager");
		UpgradeGUI.displayMessage("Imposition Manager migration completed.\n");
		return true;

}

	/**
	 * Merges old into new in place. Entries already equal are dropped from old. A new entry with a
	 * same-named old entry takes that entry's values, and the old one is dropped. Whatever is left
	 * in old is appended to new. For example, target [A, B] and source [B', C] give [A, B with B'
	 * values, C]. keyName may be a name or a list of names, and messages are printed only for a
	 * String key.
	 */
	public static void mergeConfigArray(HQNvector oldConfigArray, HQNvector newConfigArray, Object keyName, String message) {
		
				for(int i = 0; i < newConfigArray.size(); ++i) {
						RIPConfig config1 = (RIPConfig)newConfigArray.elementAt(i);
						int index;
						if((index = oldConfigArray.indexOf(config1)) != -1) 
							oldConfigArray.removeElementAt(index);
						else if((index = oldConfigArray.indexOf(new RIPConfigHasSameNameKey(config1, keyName))) != -1) {                                                    
								RIPConfig config2 = (RIPConfig)oldConfigArray.elementAt(index);
								config1.copy(config2);
								oldConfigArray.removeElementAt(index);
								if(message != null && keyName instanceof String)
									UpgradeGUI.displayMessage(message + "\"" + StringUtil.unescapeAllParentheses(StringUtil.pstostring((String)config2.get((String)keyName))) + "\" migrated.\n" );
						}
				}
				
				for(int i = 0; i < oldConfigArray.size(); ++i) {
						newConfigArray.addElement(oldConfigArray.elementAt(i));
						if(message != null && keyName instanceof String)
							UpgradeGUI.displayMessage(message + "\"" + StringUtil.unescapeAllParentheses(StringUtil.pstostring((String)((RIPConfig)oldConfigArray.elementAt(i)).get((String)keyName))) + "\" migrated.\n" );
				}
	}   
		    
		/**
		 * Copies the .ps files, in any letter case, from the source misc folder into the staging
		 * misc folder. When uppercase is set the source is read under its own name and the copy
		 * is written under the upper-cased name. target_file_To is not read here.
		 */
		private void kodakCopyPressCalFiles(String old_file, String new_file_to, String target_file_To, boolean uppercase) {
              
        File f = new File(old_file);
        if(!f.exists()) return;
        
        String[] l = f.list(new MigrateFilter());
        for(int i = 0; i < l.length; ++i) 
            if(l[i].endsWith(".ps") || l[i].endsWith(".PS") || l[i].endsWith(".Ps") || l[i].endsWith(".pS")) {  
                f = new File(new_file_to);                                      
		        f.mkdirs();
                if(uppercase) {
                    copy(old_file + l[i], new_file_to + l[i].toUpperCase());
                    continue;
                }
                copy(old_file + l[i], new_file_to + l[i]);                                           
            } 
        
    }
		
	}
