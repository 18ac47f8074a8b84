/*
 * Migrates a source RIP's SW folder into a target RIP. Every converted settings file is first
 * built in a staging folder named newSW under the target SW path, and that folder's contents can
 * then be moved over the target's own files. doUpgrade checks the two version indices, builds the
 * old and new FileMapping objects, and calls one step method per settings area in a fixed order,
 * stopping at the first step that reports failure. The steps pass results to each other through
 * static fields: separation styles and their ID remapping, trap and ink sets, color setups, plugin
 * path maps and approval plugin markers. A later step therefore relies on what an earlier one
 * stored. Version-specific conversion of each parsed config is delegated to the
 * UpgradeToNextVersion instance, while merging with the target's existing entries and all file
 * copying happen here.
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
import java.util.LinkedList;

/**
 * The Upgrade class drives the migration of a source RIP's SW folder into
 * a target RIP and holds the global static objects shared between the
 * individual migration steps.
 * This class also contains some subroutines that involve Inks and Separations.
 */
public class Upgrade
{
  /**********************************************
   *
   * Globally accessible persistent data
   *
   **********************************************/
  public static OrderedRIPConfig cssDevicesTable      = null;
  /**
   * Two-level lookup from a PostScript device name to a table that maps each source
   * separation-style InternalID to the ID it received in the target. newidEntry and addid fill it
   * during upgradeseparations, and getMappedCSSID reads it while page setups are migrated.
   * doUpgrade replaces it with a fresh table on every call, so it must run before any of those
   * methods.
   */
  private static OrderedRIPConfig cssidTable          = null;
  /**
   * Keyed by a source trap set's PostScript name; the value is the new name given when
   * upgradeTrapSets finds that name already used in the target. correctTrapSetName reads it to
   * repoint page setups. It is created once when the class loads and never cleared in this class,
   * so entries from an earlier doUpgrade in the same process remain.
   */
  public static OrderedRIPConfig trapNamesTable       = new OrderedRIPConfig(); // used to map user name to MigratedName
  /**
   * Ink set list loaded from the target's InkManager file by upgradeTrapSets when the target index
   * is above 61. upgradepsu extends it with one ink set per cloned trap set, and doUpgrade then
   * writes it into newSW. It stays null for target indices of 61 or lower, which skips that write.
   */
  private static HQNvector inkSets                    = null;
  /**
   * Merged trap set list produced by upgradeTrapSets. upgradepsu appends cloned entries to it, and
   * doUpgrade then dumps it under the trapping file that matches the target version. It stays null
   * when the source has no trap set file.
   */
  private static HQNvector trapSets                   = null;
  /**
   * Color setups grouped first by device name and then by color space name, each leaf being a
   * vector of setup dictionaries. findColorSetups creates missing levels on demand, upgradeHCMS
   * and upgradepsu fill it, and dumpColorSetups writes one file per device and space.
   */
  private static OrderedRIPConfig colorSetups         = new OrderedRIPConfig();
  /**
   * Translates between the on-disk file names and the PostScript names of the source SW folder.
   * Steps that build paths call isFileMappingSetUp first, and doUpgrade assigns both mappings
   * before any step runs.
   */
  public static FileMapping oldMapping                = null;
  /**
   * The target mapping also holds the entries merged in from oldMapping, so a name that exists
   * only in the source still resolves when target paths are built.
   */
  public static FileMapping newMapping                = null;
  /**
   * Set by upgradeDevices only when it finds a matching approval plugin in the target; null means
   * that plugin is absent. upgradeConfigRIP, the Device Manager pass and the approval settings
   * step read these markers, which is why devices are migrated before those steps.
   */
  public static String targetApprovalPSPlugin         = null;
  public static String targetApprovalXPPlugin         = null;
  /**
   * Approval setups after merging with the target's list, and the source list they came from. The
   * approval settings step fills both and sets them back to null when it is done.
   */
  public static HQNvector approvalSetups              = null;
  public static HQNvector oldApprovalSetups           = null;
  /**
   * Maps a source plugin's portable path to its path in the target, as returned by
   * updateVersion.getPluginPathMapping; a missing entry means the path is kept unchanged.
   * pluginMap is derived from it by PluginUtil and is looked up with plain plugin names.
   */
  public static RIPConfig pluginPathMap               = null;
  public static RIPConfig pluginMap                   = null;

  /**
   * Version-specific converter, created in doUpgrade once the source and target SW paths are
   * known. Every step method calls it, so none of them may run before doUpgrade assigns it.
   */
  UpgradeToNextVersion updateVersion;

  /**
   * Upgrade by a Version method.
   * This method encompasses the entire upgrade process.  It calls methods
   * hisorically based upon the version of the file being upgraded.  When new versions
   * are released, new methods have to be plugged into the upgrade process.  The old
   * calls do not need to be modified unless that part of the process has changed.
   *
   * @param   sourceVersion                     The RIP version to migrate from
   * @param   targetVersion                     The RIP version to migrate to
   * @return  boolean                           A boolean indicating success
   */
  public boolean doUpgrade(RIPVersion sourceVersion, RIPVersion targetVersion)
  {
    // A null version, or the RIPVERSION_NONE placeholder on either side, is rejected before
    // anything is created on disk.
    if ( sourceVersion == null
         || targetVersion == null
         || sourceVersion.equals(RIPVersion.RIPVERSION_NONE)
         || targetVersion.equals(RIPVersion.RIPVERSION_NONE)
    ) {
      UpgradeGUI.displayWarning("Versions not set correctly for migration");
      return false;
    }

    // Obtain the ripVersionList index from the extended version codes
    int from = RIPVersion.getBestVersionMatch(sourceVersion);
    // getBestVersionMatch turns each version into its index in RIPVersion.ripVersionList, and
    // every later rule compares these indices rather than version strings. -1 means no match and
    // is rejected just below, after the 32-to-64 bit check.
    int to   = RIPVersion.getBestVersionMatch(targetVersion);

    // Both SW paths end with the file separator, and every later path concatenation in this class
    // relies on it, for example the target path plus "newSW".
    String sourceSWpath = sourceVersion.path + SystemProperty.getFileSeparator();
    String targetSWpath = targetVersion.path + SystemProperty.getFileSeparator();

    // Computed once and passed to the device, page setup and RIP configuration steps, so they can
    // skip copying plugin binaries and rewrite plugin references.
    boolean is32to64 = is32BitTo64Bit(sourceSWpath, targetSWpath);

    if ( from == -1 ) {
      UpgradeGUI.displayWarning("Unknown RIP version " + sourceVersion);
      return false;
    }

    if ( to == -1 ) {
      UpgradeGUI.displayWarning("Unknown RIP version " + targetVersion);
      return false;
    }

    // When the version is reached through an alias or only approximately matches a list entry, the
    // user is told which listed version its settings will be treated as, and migration continues.
    if (sourceVersion.alias != null || !sourceVersion.equals(RIPVersion.ripVersionList[from]))
      UpgradeGUI.displayMessage("RIP version \"" + sourceVersion + "\" migrates as \""
                          + RIPVersion.ripVersionList[from].version + "\".\n");
    if (targetVersion.alias != null || !targetVersion.equals(RIPVersion.ripVersionList[to]))
      UpgradeGUI.displayMessage("RIP version \"" + targetVersion + "\" migrates as \""
                          + RIPVersion.ripVersionList[to].version + "\".\n");

    // It is not possible to migrate from versions below 4.1r4
    if (from < 4) {
      // Index 4 is the lowest accepted source index; lower indices are refused before any folder
      // is created.
      UpgradeGUI.displayWarning("Cannot migrate from versions below 4.1r4\n");
      return false;
    }
    // It is not possible to migrate from version 5.3r3
    if (from == 44) {
      UpgradeGUI.displayWarning("Cannot migrate from version 5.3r3\n");
      return false;
    }
    // It is not possible to migrate from 8.2 to 8.3
    if (from >= 76 && from <= 79 && to >= 80 && to <= 80) {
      // The condition on the target reduces to an index of exactly 80, so only sources at indices
      // 76 to 79 going to index 80 are refused here.
      UpgradeGUI.displayWarning("Cannot migrate from version 8.2 to version 8.3\n");
      return false;
    }

    // It is not possible to migrate to an earlier version.
    if (to < from) {
      UpgradeGUI.displayWarning("Cannot migrate to an earlier version.");
      return false;
    }

    // Warn everyone migrating from a pre-plugin to a plugin based version
    if (from < 9 && to >= 9) {
      // getUserOK returns false when the user picks Cancel, which ends the upgrade before the
      // staging folder exists. Only a move from an index below 9 to 9 or above asks this question.
      if (!UpgradeGUI.getUserOK("Care: The upgrade utility cannot copy output devices (plugins) used in \""
	  + sourceVersion + "\" RIPs to RIPs of version 4.5 or later.\n"
          + "You must install the same output devices in the new RIP before continuing.\n"
	  + "Click Cancel to do that installation now, then restart this upgrade.\n"
          + "Click OK to continue only if you are certain that the target \""
	  + targetVersion + "\" RIP has all the output devices already installed.")) {
        return false;
      }
    }

    // It is not possible to migrate to version 5.3r3
    if (to == 44) {
      // Index 44 as a target is checked only after the plugin dialog above, so the user may see
      // and answer that dialog first.
      UpgradeGUI.displayWarning("Cannot migrate to version 5.3r3\n");
      return false;
    }

    // The staging folder newSW lives inside the target SW folder. Any leftover from an earlier run
    // is deleted first, so stale files cannot be merged, and then an empty folder is made.
    String separator = SystemProperty.getFileSeparator();
    File newSWPath = new File(targetSWpath+"newSW");
    if (newSWPath.exists() )
      removeFiles(targetSWpath+"newSW");
    newSWPath.mkdir();

    if (to == from) {
      File sourceSWPath = new File(sourceSWpath+"newSW");
      // When source and target point to the same SW folder, the source's newSW is the folder just
      // created, so it exists with an identical modification time. That case is refused and the
      // fresh folder deleted. The check only runs when both indices are equal.
      if (sourceSWPath.exists() && sourceSWPath.lastModified() == newSWPath.lastModified()) {
       UpgradeGUI.displayWarning("\"From\" RIP is the same as \"To\" RIP. Abort.");
       newSWPath.delete();
       return false;
      }
    }

    UpgradeGUI.displayMessage("Source Rip: SW folder location is "+ sourceVersion.path+" .\n");
    UpgradeGUI.displayMessage("Target Rip: SW folder location is "+ targetVersion.path+" .\n");

    // Creates the staging subfolders that later steps write into without creating them first, such
    // as Page Setups, DevCSS and Trapping.
    new File(targetSWpath+"newSW"+separator+"Config").mkdir();
    new File(targetSWpath+"newSW"+separator+"Config"+separator+"Page Setups").mkdir();
    new File(targetSWpath+"newSW"+separator+"Config"+separator+"Devices").mkdir();
    new File(targetSWpath+"newSW"+separator+"Config"+separator+"Devices"+separator+"DevCSS").mkdir();
    new File(targetSWpath+"newSW"+separator+"Config"+separator+"Devices"+separator+"DevCalibration").mkdir();
    new File(targetSWpath+"newSW"+separator+"Config"+separator+"Trapping").mkdir();

    // Build up table for file name mapping
    UpgradeGUI.displayMessage("\nBuilding file mapping table ... ");
    // Index 9 is where FILEMAP.DAT first exists, so older sources load their mapping from
    // FILEMAP.PS alone.
    if (from < 9) // FILEMAP.DAT only exists from version index 9 on
      oldMapping = new FileMapping(null, sourceSWpath+"FILEMAP.PS");
    else
      oldMapping = new FileMapping(sourceSWpath+"FILEMAP.DAT", sourceSWpath+"FILEMAP.PS");

    // The target mapping is loaded from the target's own files and merged with the source mapping
    // so source names resolve too. It is then written into newSW in the form the target version
    // reads: only FILEMAP.PS below index 9, both files from 9 on.
    if (to < 9) {
      newMapping = new FileMapping(null, targetSWpath+"FILEMAP.PS");
      newMapping.merge(oldMapping);
      newMapping.dump(null, targetSWpath+"newSW"+separator+"FILEMAP.PS");
    } else {
      newMapping = new FileMapping(targetSWpath+"FILEMAP.DAT", targetSWpath+"FILEMAP.PS");
      newMapping.merge(oldMapping);
      newMapping.dump(targetSWpath+"newSW"+separator+"FILEMAP.DAT", targetSWpath+"newSW"+separator+"FILEMAP.PS");
    }
    UpgradeGUI.displayMessage("completed.\n");

    // Must follow the mapping setup, because the converter and every step read oldMapping and
    // newMapping. preamble is paired with postamble, which the failure paths from the HCMS step
    // onward also call before returning.
    updateVersion = new UpgradeToNextVersion(sourceSWpath, targetSWpath);

    // add pre-amble
    updateVersion.preamble(from, to, sourceSWpath);

    //
    // Get the mapping of previous version's plugin path to the corresponding target version's plugin path
    // This table will be used by several subsequent sub-routines.
    //
    pluginPathMap = updateVersion.getPluginPathMapping(from, to);
    // Both plugin maps must exist before upgradeDevices, which copies plugins to their mapped
    // paths, and before upgradepsu, which rewrites each page setup's /Plugin.
    pluginMap = PluginUtil.getPluginMap(pluginPathMap);
    //
    // The upgradeDevices() method remembers useful facts as side effects.
    // NOTE: A major assumption is made here, which is that
    // updateVersion.getPluginPathMapping(from, to) implicitly indicates
    // that these plugins must have been migrated/upgraded.
    //
    cssidTable      = new OrderedRIPConfig() ;
    // The style table is seeded from the target's existing DevCSS folder, not from newSW. Styles
    // migrated from the source are therefore merged onto the target's styles and get InternalIDs
    // above the largest existing one. readCSSDevices needs newMapping, hence its position after
    // the mapping setup.
    cssDevicesTable = new OrderedRIPConfig();
    readCSSDevices(targetSWpath + "Config" + separator + "Devices" + separator + "DevCSS" + separator, cssDevicesTable);
    inkSets = null;
    trapSets = null;
    colorSetups = new OrderedRIPConfig();
    targetApprovalPSPlugin = null;
    targetApprovalXPPlugin = null;
    // Devices go first: this step sets the approval plugin markers and copies plugins into newSW,
    // and later steps depend on both. On failure the staging folder is deleted.
    if (!upgradeDevices(from, to, sourceSWpath, targetSWpath, is32to64)) {
      UpgradeGUI.displayWarning("Plugin and device migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      Upgrade.removeFiles(targetSWpath+"newSW");
      return false;
    }

    // Separations must come before page setups, because they fill cssDevicesTable and the
    // InternalID remapping that upgradepsu applies to each page setup's /CSSID.
    if (!upgradeseparations(from, to, sourceSWpath, targetSWpath)) {
      UpgradeGUI.displayWarning("Separation migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      return false;
    }

    // Trap sets must also come before page setups: they fill trapSets, inkSets and trapNamesTable,
    // which page setup migration reads and extends.
    if (!upgradeTrapSets(from, to, sourceSWpath, targetSWpath)) {
      UpgradeGUI.displayWarning("Trapsets migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      return false;
    }

    if (!upgradeImpositionManager(from, to, sourceSWpath, targetSWpath)) {
      UpgradeGUI.displayWarning("ImpositionManager migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      return false;
    }

    // Get list of colour profiles used for each version.

    updateVersion.specifyExcludedColourProfiles(from, to);

    // Get list of Press profiles used for each version.

    updateVersion.specifyExcludedPressProfiles(from, to);

    // The exclusion lists set just above are read here when color space resources are copied, and
    // later by upgradeColorProfiles. This step also fills colorSetups, which page setups need.
    if (!upgradeHCMS(from, to, sourceSWpath, targetSWpath)) {
      UpgradeGUI.displayWarning("HCMS migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      removeFiles(targetSWpath+"newSW");
      updateVersion.postamble(from, to, sourceSWpath);
      return false;
    }

    // Page setups run only after every table they consult is filled. They may add trap sets, ink
    // sets and color setups, so those tables are written only after this step succeeds.
    if (!upgradepsu(from, to, sourceSWpath, targetSWpath, is32to64)) {
      UpgradeGUI.displayWarning("Page Setup migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      removeFiles(targetSWpath+"newSW");
      updateVersion.postamble(from, to, sourceSWpath);
      return false;
    }

    // Inks should be migrated before trap
    if (inkSets != null) {
      // Written only now because upgradepsu may have appended ink sets for cloned trap sets.
      OrderedRIPConfig ink = new OrderedRIPConfig();
      ink.put("/InkSets", inkSets);
      ink.dump(targetSWpath+"newSW"+separator+"Config"+separator+"InkManager");      // no need to do translation
    }

    if (trapSets != null) {
      String parentDir = null;
      String key = null;
      // The trapping file name and its top key depend on the target index. Below 54 the first
      // layout uses /TrapSets, 54 to 61 the second uses /TrapPrefs, and above 61 the third also
      // uses /TrapPrefs. For example, a target index of 60 writes the second folder name with
      // /TrapPrefs.
      if (to < 54) {
        parentDir = "TrapSets";
        key = "/TrapSets";
      } else if (to <= 61) {
        parentDir = "TrapWorks";
        key = "/TrapPrefs";
      } else {
        parentDir = "TrapPro";
        key = "/TrapPrefs";
      }
      OrderedRIPConfig trap = new OrderedRIPConfig();
      trap.put(key, trapSets);
      trap.dump(targetSWpath+"newSW"+separator+"Config"+separator+"Trapping"+separator+parentDir);      // no need to do translation
    }


    // Writes every color setup collected by upgradeHCMS and upgradepsu, one folder per device
    // under DevHCMS.
    dumpColorSetups(targetSWpath+"newSW"+separator+"Config"+separator+"Devices"+separator+"DevHCMS");

    // Separation styles are written into the staging DevCSS folder. The CSSManager file is rebuilt
    // from the target's current copy rather than the source's.
    String fromCSSPath = targetSWpath+"newSW"+separator+"Config"+separator+"Devices"+separator+"DevCSS"+separator;
    String fromCSManagerPath = targetSWpath+"Config"+separator+"CSSManager";
    String toCSManagerPath = targetSWpath+"newSW"+separator+"Config"+separator+"CSSManager";
    if (!writeCSSDevices(from, to, fromCSSPath, cssDevicesTable, fromCSManagerPath, toCSManagerPath)) {
      UpgradeGUI.displayWarning("Failed while migrating the separations.");
      Upgrade.removeFiles(targetSWpath + "newSW");
      updateVersion.postamble(from, to,  sourceSWpath);
      return false;
    }

    // upgradeKodakApprovalSpecific can only be called after upgradeDevices & upgradeseparations
    if (!upgradeKodakApprovalSpecific(from, to, sourceSWpath, targetSWpath)) {
      UpgradeGUI.displayWarning("Kodak Approval Setups migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      removeFiles(targetSWpath+"newSW");
      updateVersion.postamble(from, to, sourceSWpath);
      return false;
    }

    // The RIP configuration step runs after the approval markers are known, because it copies the
    // approval lock file only when one of them is set.
    if (!upgradeConfigRIP(from, to, sourceSWpath, targetSWpath, is32to64)) {
      UpgradeGUI.displayWarning("RIP Configuration migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      removeFiles(targetSWpath+"newSW");
      updateVersion.postamble(from, to, sourceSWpath);
      return false;
    }

    if (!upgradeJobID(from, to, sourceSWpath, targetSWpath)) {
      UpgradeGUI.displayWarning("JobID migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      removeFiles(targetSWpath+"newSW");
      updateVersion.postamble(from, to, sourceSWpath);
      return false;
    }

    if (!upgradecalibration(from, to, sourceSWpath, targetSWpath)) {
      UpgradeGUI.displayWarning("Calibration set migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      removeFiles(targetSWpath+"newSW");
      updateVersion.postamble(from, to, sourceSWpath);
      return false;
    }

    if (!upgradeCassetteManager(from, to, sourceSWpath, targetSWpath)) {
      UpgradeGUI.displayWarning("Cassette Manager migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      removeFiles(targetSWpath+"newSW");
      updateVersion.postamble(from, to, sourceSWpath);
      return false;
    }

    if (!upgradeUnitsDatabase(from, to, sourceSWpath, targetSWpath)) {
      UpgradeGUI.displayWarning("Units database migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      removeFiles(targetSWpath+"newSW");
      updateVersion.postamble(from, to, sourceSWpath);
      return false;
    }

    if (!upgradeTPInfo(from, to, sourceSWpath, targetSWpath)) {
      UpgradeGUI.displayWarning("Throughput Info migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      removeFiles(targetSWpath+"newSW");
      updateVersion.postamble(from, to, sourceSWpath);
      return false;
    }

    if (!upgradeUIPref(from, to, sourceSWpath, targetSWpath)) {
      UpgradeGUI.displayWarning("UI Preference migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      removeFiles(targetSWpath+"newSW");
      updateVersion.postamble(from, to, sourceSWpath);
      return false;
    }

    if (!upgradeScreenList(from, to, sourceSWpath, targetSWpath)) {
      UpgradeGUI.displayWarning("Screen list migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      removeFiles(targetSWpath+"newSW");
      updateVersion.postamble(from, to, sourceSWpath);
      return false;
    }

    if (!upgradeColorProfiles(from, to, sourceSWpath, targetSWpath)) {
      UpgradeGUI.displayWarning("Press color profile migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      removeFiles(targetSWpath+"newSW");
      updateVersion.postamble(from, to, sourceSWpath);
      return false;
    }

    if (!upgradePDFProfiles(from, to, sourceSWpath, targetSWpath)) {
      UpgradeGUI.displayWarning("PDF profile migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      removeFiles(targetSWpath+"newSW");
      updateVersion.postamble(from, to, sourceSWpath);
      return false;
    }

    // Inputs can only be migrated after devices
    if (!upgradeInputs(from, to, sourceSWpath, targetSWpath)) {
      UpgradeGUI.displayWarning("Input manager migration failed.");
      UpgradeGUI.displayMessage("failed\n");
      removeFiles(targetSWpath+"newSW");
      updateVersion.postamble(from, to, sourceSWpath);
      return false;
    }

    // add post-amble
    updateVersion.postamble(from, to, sourceSWpath);

    //-----------------------------------------------------------
    //  Merging all migrated files with those of the target RIP.
    //-----------------------------------------------------------
    if ( (UpgradeGUI.inHeadlessMode() || UpgradeGUI.getUserOK("The migration was successful. Do you wish to merge the migrated SW folder with your original SW folder?"))
         && !mergefiles (targetSWpath) ) {
      // The merge runs only in headless mode or when the user agrees. Declining leaves the
      // migrated files in newSW and still returns true; this warning appears only when the merge
      // was attempted and failed.
      UpgradeGUI.displayWarning("Cannot merge the old settings into the new RIP. Please check file permissions.");
      UpgradeGUI.displayMessage("failed\n");
      return false;
    }

    return true;
   } // end doUpgrade

  /**********************************************************
   *
   *  Migration for Page Setups according to the source version
   *
   **********************************************************/
  private boolean upgradepsu(int from, int to, String oldPath, String newPath, boolean is32to64) {
    // Each source page setup is converted by updateVersion.pageSetup. Its trap set, plugin,
    // separation style and color setup references are then rewritten to the names and IDs produced
    // by earlier steps, and the result is written into the staging Page Setups folder under its
    // target file name.
    UpgradeGUI.displayMessage("\nMigrating page setups ...\n");

    if (!isFileMappingSetUp()) return false;

    String separator       = SystemProperty.getFileSeparator();
    // Folder names go through the mappings, so the source and target may store page setups under
    // different on-disk folder names.
    String sourceLocation  = oldPath+"Config"+separator+oldMapping.getGuiName("Page Setups")+separator;
    String targetLocation  = newPath+"newSW"+separator+"Config"+separator+newMapping.getGuiName("Page Setups")+separator;
    String targetCSSDevice = newPath+"newSW"+separator+"Config"+separator+"Devices"+separator+"DevCSS"+separator;

    try {
      File dirPath = new File(sourceLocation);
      if ( !dirPath.exists() || !dirPath.isDirectory() ) {
        UpgradeGUI.displayWarning("Cannot find Page Setups directory: "+sourceLocation);
        return false;
      }

      // An empty folder is not an error: the step succeeds with a warning. A null listing makes
      // the following length access throw NullPointerException, which the catch below reports as a
      // missing folder.
      String [] files = dirPath.list(new MigrateFilter());
      if ( files.length == 0 ) {
        UpgradeGUI.displayWarning("No Page Setups found in directory " + sourceLocation);
        return true;
      }

      for (int i = 0; i < files.length; i++) {

        String psuName = sourceLocation.concat(files[i]);
        OrderedRIPConfig oldPsu = new OrderedRIPConfig(psuName);
        // Instead of using psuName, use the PS name in the FileMapping file.

        if (!updateVersion.pageSetup(from, to, oldPsu, oldMapping.getPSName(files[i]))) {
          // A setup the converter rejects can be skipped at the user's choice; nothing is written
          // for it.
          if ( !UpgradeGUI.getUserOK("The page setup \""+oldMapping.getPSName(files[i])+"\" could not be migrated.\nDo you wish to continue?") )
	    return false;
        } else {
          // Applied before the references below are read, so a renamed trap set inside /UCRTrap
          // already carries its migrated name.
          correctTrapSetName(from, to, oldPsu);

          // Only when moving from 32 to 64 bit: a plugin reference ending in .i32 is rewritten to
          // .i64.
          if (is32to64) correctPluginName(oldPsu);

          OrderedRIPConfig pageSetup = (OrderedRIPConfig) oldPsu.get("/PageSetup");
          String hcmsDeviceName = (String)pageSetup.get("/PageBufferType");

          // Map the plugin name and the separation style ID to their migrated values
          if (from >= 21) {
	    // From source index 21 the page setup stores a plugin and a separation-style ID. pluginMap
	    // is keyed by the plain plugin name, so the PostScript string is unwrapped for the lookup
	    // and the new name is wrapped in parentheses again.
	    String deckey = (String)pageSetup.get("/Plugin");
            if (deckey != null) {
              String newDeckey = (String) pluginMap.get(StringUtil.pstostring(deckey));
              if (newDeckey != null) {
	    	pageSetup.put("/Plugin", "(" + newDeckey + ")");
              }
            }
            String cssID = (String)pageSetup.get("/CSSID");
            if (pageSetup != null && hcmsDeviceName != null && cssID != null) {
              // getMappedCSSID returns the ID the style received in upgradeseparations, or the old
              // ID when no mapping exists. A mapped value of "-1" lets the user drop this page
              // setup; continue then skips writing it.
              String newCSSid = getMappedCSSID(hcmsDeviceName, cssID);
	      if (newCSSid.equals("-1")) {
                if (!UpgradeGUI.getUserOK("The page setup \""+oldMapping.getPSName(files[i])+"\" is dropped because it "
			+ "\nuses a separation style which is no longer valid.\nDo you wish to continue?")) {
		  return false;
	   	}
	 	else
		  continue;
	      }
              pageSetup.put("/CSSID", newCSSid);
            }
          }

          if (from <= 61 && to > 61) {
            // Only when crossing from index 61 or below to above 61, where trapping, ink and color
            // setup data move out of the page setup. A device missing from cssDevicesTable is
            // looked up under its name with ".mig" appended.
            String deviceName = StringUtil.pstostring(hcmsDeviceName);
            // use bogus CMS name if current name doesn't exist
            if (cssDevicesTable.get(deviceName) == null)
              deviceName += ".mig";

            // fetch Separation Style info based on CMS name and CSSID
            OrderedRIPConfig colorantInfo = (OrderedRIPConfig) getCSSDevice(deviceName, (String)pageSetup.get("/CSSID"));

            String TrapType = (String) pageSetup.get("/TrapType");
            // When /TrapType matches this value, the named trap set is cloned under a new name so
            // the clone can carry its own ink set, built from this page setup's separation
            // colorants.
            if (TrapType.equals("(TrapPro)")) {
              // update trapset
              String name = (String) pageSetup.get("/TrapSet");
              OrderedRIPConfig t = null;
              for (int i1=0; i1<trapSets.size(); i1++)
                if (name.equals((String)((OrderedRIPConfig)trapSets.elementAt(i1)).get("/Name"))) {
                  t = (OrderedRIPConfig)trapSets.elementAt(i1);
                  break;
                }
              OrderedRIPConfig newTrap = (OrderedRIPConfig)t.clone();
              // For example "(Heavy)" becomes "(Heavy+)", and addToVector appends further "+"
              // signs until the name is free, such as "(Heavy++)". The new name is stored in the
              // page setup.
              String newName = "("+StringUtil.pstostring((String)t.get("/Name")) + "+)";
              newTrap.put("/Name", newName);

              newName = addToVector(trapSets, newTrap, "/Name");     // make sure the name is unique
              pageSetup.put("/TrapSet", newName);
              // update inkset
              HQNvector panseps = (HQNvector)colorantInfo.get("/ColorantList");
              // One ink entry per colorant of the separation style, except the "other colors in
              // job" placeholder. Each entry has its flag set and a default density from
              // getInkDefaultDensity.
              HQNvector inkColor = new HQNvector(panseps.size());
              for (int i1=0; i1<panseps.size(); i1++) {
                OrderedRIPConfig ink = (OrderedRIPConfig)panseps.elementAt(i1);
                String cName = (String)ink.get("/ColorantName");
                if (!cName.equals("(\\(Other colors in job\\))")) {      // skip the "other colors" entry
                  OrderedRIPConfig color = new OrderedRIPConfig();
                  color.put("/InkName", (String)ink.get("/ColorantName"));
                  color.put("/InkType", (String)ink.get("/ColorantInkType"));
                  color.put("/InkDensity", getInkDefaultDensity(StringUtil.pstostring((String)ink.get("/ColorantName"))));
                  color.put("/flag", "1");
                  inkColor.addElement(color);
                }
              }
              // The ink set is named after the cloned trap set. The name addToVector actually used
              // is stored in the trap set's /InkSet, so the two stay linked even after a rename.
              OrderedRIPConfig inkSet = new OrderedRIPConfig();
              inkSet.put("/InkSetName","(Inkset For " + StringUtil.pstostring(newName)+")");
              inkSet.put("/fReadOnly", "0");
              inkSet.put("/InkColorList", inkColor);
              newTrap.put("/InkSet", addToVector(inkSets, inkSet, "/InkSetName"));
            }

            String colorSetupString = (String)pageSetup.get("/HCMSSetup");
            // No color setup selected: a default one is built by the converter and filled with the
            // page setup's former /UCRTrap values, so those choices survive in their new location.
            if (colorSetupString.equals("(\\(None\\))") || colorSetupString.equals("()")) {
	      OrderedRIPConfig colorSetup = updateVersion.createDefaultNoColorSetup(from, to);

	      colorSetup.copy((OrderedRIPConfig)pageSetup.get("/UCRTrap"));

	      // "Honour PDF Color Management" option is stored as a boolean
	      String honourColourManagement = (String)pageSetup.get("/PDFOptions/HonorColorManagement");
	      // The stored flag is the inverse of the old option. For example "true" becomes "false",
	      // and any value that Boolean.valueOf does not read as true becomes "true".
	      colorSetup.put("/OverrideColorManagement", new Boolean(!Boolean.valueOf(honourColourManagement).booleanValue()).toString());

              colorSetup.put("/SetupName", "(" + oldMapping.getPSName(files[i]) + ")");

              String device = StringUtil.pstostring(hcmsDeviceName);
              pageSetup.put("/HCMSDevice", hcmsDeviceName);

              // Setups are filed per device and per calibration colorant family of the page
              // setup's separation style.
              HQNvector newSetups = findColorSetups(device, StringUtil.pstostring((String)colorantInfo.get("/CalibrationColorantFamily")));

              // add a default color setup when the device has none (except Press)
              if (newSetups.size() == 0 && !device.equals("Press") && from <= 61 && to > 61) {
                newSetups.addElement(updateVersion.createDefaultNoColorSetup(from, to));
              }

              // The new setup, named after the page setup, is added under a unique name, and the
              // page setup is pointed at that final name.
              pageSetup.put("/HCMSSetup", addToVector(newSetups, colorSetup, "/SetupName"));
            } else { // need to map colorSetup names
              // An existing named setup is cloned, given this page setup's /UCRTrap values and a
              // "+" suffix, and added as a separate setup. Other page setups that use the original
              // setup keep its values.
              HQNvector colorSetups = findColorSetups(StringUtil.pstostring((String)pageSetup.get("/HCMSDevice")),
                StringUtil.pstostring((String)colorantInfo.get("/CalibrationColorantFamily")));

              OrderedRIPConfig oldColorSetup = null;
              for (int j = 0; j < colorSetups.size(); j++) {
                if (colorSetupString.equals(((OrderedRIPConfig)colorSetups.elementAt(j)).get("/SetupName"))) {
                  oldColorSetup = (OrderedRIPConfig)((OrderedRIPConfig)colorSetups.elementAt(j)).clone();
                  break;
                }
              }

              oldColorSetup.copy((OrderedRIPConfig)pageSetup.get("/UCRTrap"));
              oldColorSetup.put("/SetupName", "("+StringUtil.pstostring((String)oldColorSetup.get("/SetupName"))+"+)");

              String newColorSetupString = addToVector(colorSetups, oldColorSetup, "/SetupName");
              pageSetup.put("/HCMSSetup", newColorSetupString);
            }

            // These values now live in the color setup, so they are removed from the page setup
            // before it is written.
            pageSetup.remove("/UCRTrap");
            ((OrderedRIPConfig)pageSetup.get("/PDFOptions")).remove("/HonorColorManagement");
            ((OrderedRIPConfig)pageSetup.get("/Options/Extras")).remove("/PhotoshopRGBCalibrated");
          }

          // The output name maps the source file name to its PostScript name and then to the
          // target's file name.
          oldPsu.dump(targetLocation+newMapping.getGuiName(oldMapping.getPSName(files[i])));
          UpgradeGUI.displayMessage(" - \""+oldMapping.getPSName(files[i])+"\" migrated.\n");
        }
      }
    } catch (NullPointerException e) {
      // Any NullPointerException in the loop, including one from a missing key in a setup, is
      // reported as a missing folder and stops the step.
      UpgradeGUI.displayWarning("Cannot find Page Setups directory: " + sourceLocation);
      return false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    UpgradeGUI.displayMessage("Page setups migration completed.\n");
    return true;
  }

  /**********************************************************
   *
   * Migration for Configure RIP file, which contains printer buffer,
   * network buffer, passwords etc.
   *
   * Buffer sizes keep the larger of the old and the new value.
   *
   **********************************************************/
  private boolean upgradeConfigRIP(int from, int to, String oldPath, String newPath, boolean is32to64) {

    // The target's current ConfigureRIP is used as the base, selected source values are layered
    // onto it, and the whole file is written into newSW.
    UpgradeGUI.displayMessage("\nMigrating RIP configurations (memory settings and passwords) ... ");

    if (!isFileMappingSetUp()) return false;

    String separator = SystemProperty.getFileSeparator();
    String oldFile = oldPath+"Config"+separator+oldMapping.getGuiName("ConfigureRIP");
    String newFile = newPath+"Config"+separator+newMapping.getGuiName("ConfigureRIP");
    String outFile = newPath+"newSW"+separator+"Config"+separator+newMapping.getGuiName("ConfigureRIP");

    // Both the source and the target ConfigureRIP files are read unconditionally, and each must
    // hold a /ConfigureRIP dictionary with /Extras.
    OrderedRIPConfig configureRIP = (OrderedRIPConfig)new OrderedRIPConfig(oldFile).get("/ConfigureRIP");
    OrderedRIPConfig currentConfigureRIP = (OrderedRIPConfig)new OrderedRIPConfig(newFile).get("/ConfigureRIP");
    OrderedRIPConfig extras = (OrderedRIPConfig)configureRIP.get("/Extras");
    OrderedRIPConfig currentExtras = (OrderedRIPConfig)currentConfigureRIP.get("/Extras");

    // convert ConfigureRIP password
    updateVersion.password(from, to, extras);

    // copy extras
    currentExtras.copyifzero(extras);

    // copy pluginExtra if pluginExtra is available
    HQNvector pluginsExtra = (HQNvector)configureRIP.get("/PluginExtras");
    // Plugin extras and protected devices refer to plugins, so they are left alone when moving
    // from 32 to 64 bit. Protected screens below are migrated in either case.
    if (pluginsExtra != null && !is32to64) {
       if (!updateVersion.pluginExtra(from, to, pluginsExtra))
         return false;

       HQNvector current = (HQNvector)currentConfigureRIP.get("/PluginExtras");
       if (current == null)
         currentConfigureRIP.put("/PluginExtras", pluginsExtra);
       else {
        // The label is a vector of four keys, so entries are matched on all of them. Without a
        // progress prefix nothing is displayed.
        HQNvector key = new HQNvector(4);
        key.addElement("/PlexFeatureName");
        key.addElement("/PlexOEMName");
        key.addElement("/PlexPluginName");
        key.addElement("/PlexDeviceName");
        mergeConfigArray(pluginsExtra, current, key, null);
       }
    }

    HQNvector protectedScreens = (HQNvector)configureRIP.get("/ProtectedScreens");
    if (protectedScreens != null) {
      if (!updateVersion.protectedScreen(from, to, protectedScreens))
         return false;

      HQNvector current = (HQNvector)currentConfigureRIP.get("/ProtectedScreens");
      if (current == null)
        currentConfigureRIP.put("/ProtectedScreens", protectedScreens);
      else {
        HQNvector key = new HQNvector(3);
        key.addElement("/ProtScreenPluginID");
        key.addElement("/ProtScreenPluginName");
        key.addElement("/ProtScreenDeviceName");
        mergeConfigArray(protectedScreens, current, key, null);
      }
    }

    HQNvector protectedDevices = (HQNvector)configureRIP.get("/ProtectedDevices");
    if (protectedDevices != null && !is32to64) {
       if (!updateVersion.protectedDevice(from, to, protectedDevices))
         return false;

       HQNvector current = (HQNvector)currentConfigureRIP.get("/ProtectedDevices");
       if (current == null)
         currentConfigureRIP.put("/ProtectedDevices", protectedDevices);
       else {
        HQNvector key = new HQNvector(3);
        key.addElement("/ProtDevPluginID");
        key.addElement("/ProtDevPluginName");
        key.addElement("/ProtDevDeviceName");
        mergeConfigArray(protectedDevices, current, key, null);
      }
    }

    // migrate/copy the Kodak Lock when appropriate
    if ((targetApprovalPSPlugin != null || targetApprovalXPPlugin != null) && from > 20 && !is32to64) {
      // The lock file is copied only when the source has one and the target does not, and only
      // into newSW. A copy failure ends the step.
      String sLock = oldPath + "Devices" + separator + "Approval" + separator + "misc" + separator + "lock";
      String tLock = newPath + "Devices" + separator + "Approval" + separator + "misc" + separator + "lock";
      String oLock = newPath + "newSW" + separator + "Devices" + separator + "Approval" + separator + "misc" + separator;
      boolean fLockSourceExists = new File(sLock).exists();
      boolean fLockTargetExists = new File(tLock).exists();
      if (fLockSourceExists && !fLockTargetExists) {
        File outFile1 = new File(oLock);
        if (!outFile1.exists()) outFile1.mkdirs();
        if (!copy(sLock, oLock + "lock")) return false;
      }
    }

    // Buffer sizes keep the larger value. With a source network buffer of 2048 and a target one of
    // 1024 the target gets 2048; with 512 against 1024 the target's value stays.
    Integer networkbufferfrom = new Integer((String)configureRIP.get("/NetworkBuffer"));
    Integer networkbufferto = new Integer((String)currentConfigureRIP.get("/NetworkBuffer"));
    Integer printerbufferfrom = new Integer((String)configureRIP.get("/PrinterBuffer"));
    Integer printerbufferto = new Integer((String)currentConfigureRIP.get("/PrinterBuffer"));

    if (networkbufferfrom.intValue() > networkbufferto.intValue())
      currentConfigureRIP.put("/NetworkBuffer", (String)configureRIP.get("/NetworkBuffer"));

    if (printerbufferfrom.intValue() > printerbufferto.intValue())
      currentConfigureRIP.put("/PrinterBuffer", (String)configureRIP.get("/PrinterBuffer"));



    // Transfer any real-time related settings:
    //
    // '/ConfigureRIP/MaxThreads'
    // '/ConfigureRIP/MaxThreadsLimit'
    // '/ConfigureRIP/NumDisplayLists'
    //
    String[] realtimeKeys = {"/MaxThreads", "/MaxThreadsLimit", "/NumDisplayLists"};
    // Each of these settings present in the source replaces the target's value without any
    // comparison.
    for (int i = 0; i < realtimeKeys.length; ++i) {
       String sRealtimeKey = realtimeKeys[i];
       String oldVal = (String)configureRIP.get(sRealtimeKey);
       if (oldVal != null)
         currentConfigureRIP.put(sRealtimeKey, oldVal);
    }



    OrderedRIPConfig basic = (OrderedRIPConfig)configureRIP.get("/Options");
    // If the option conversion fails and the user chooses to continue, the source options are
    // still copied over the target's.
    if (!updateVersion.configRIPOption(from, to, basic)
       && !UpgradeGUI.getUserOK("Cannot migrate ConfigureRip option settings.\nDo you wish to continue?")) {
          return false;
    }

    ((OrderedRIPConfig) currentConfigureRIP.get("/Options")).copy(basic);

    OrderedRIPConfig output = new OrderedRIPConfig();
    output.put("/ConfigureRIP", currentConfigureRIP);
    output.dump(outFile);

    UpgradeGUI.displayMessage("completed.\n");
    return true;
  }

  /**********************************************************
   *
   * Migration for Job ID, which contains next job id.
   *
   **********************************************************/
  private boolean upgradeJobID(int from, int to, String oldPath, String newPath) {
    UpgradeGUI.displayMessage("\nMigrating JobID ... ");

    if (!isFileMappingSetUp()) return false;

    String separator   = SystemProperty.getFileSeparator();
    String sourceFile  = oldPath+"Config"+separator+oldMapping.getGuiName("JobID");
    String targetFile  = newPath+"Config"+separator+newMapping.getGuiName("JobID");
    String outFile     = newPath+"newSW"+separator+"Config"+separator+newMapping.getGuiName("JobID");

    // A missing source file leaves the target's job ID untouched.
    if (!new File(sourceFile).exists()) {
      UpgradeGUI.displayMessage("no migration needed.\n");
      return true;
    }

    OrderedRIPConfig sourceRoot = new OrderedRIPConfig(sourceFile);
    OrderedRIPConfig sourceJobID = (OrderedRIPConfig)sourceRoot.get("/JobIDDetails");
    Integer sourceJobIDVal = new Integer((String)sourceJobID.get("/JobID"));
    OrderedRIPConfig targetNew = new OrderedRIPConfig();
    File targetFile_File = new File(targetFile);

    // Without a target file, only the source JobID is written.
    if (!targetFile_File.exists()) {
       targetNew.put("/JobID", (String)sourceJobID.get("/JobID"));
    } else {
       OrderedRIPConfig targetRoot = new OrderedRIPConfig(targetFile);
       targetNew = (OrderedRIPConfig)targetRoot.get("/JobIDDetails");

       Integer targetJobIDVal = new Integer((String)(targetNew.get("/JobID")));
       // The next job ID never goes backwards. A target at 300 and a source at 250 keep 300 and no
       // file is written; a target at 100 gets 250.
       if ( targetJobIDVal.intValue() >= sourceJobIDVal.intValue() ) {
          UpgradeGUI.displayMessage("no migration needed.\n");
          return true;
       }
       targetNew.put("/JobID", (String)sourceJobID.get("/JobID"));
    }

    OrderedRIPConfig output = new OrderedRIPConfig();
    output.put("/JobIDDetails", targetNew);
    output.dump(outFile);

    UpgradeGUI.displayMessage("completed.\n");
    return true;
  }


  /**********************************************************
   *
   * Migration for Separations.
   *
   *
   **********************************************************/
  private boolean upgradeseparations(int from, int to, String oldPath, String newPath) {
    // Not applicable for source version index below 21
    if (from < 21) return true;

    // The flexo counters are reset here and read after the loop, where any non-zero value triggers
    // a warning.
    updateVersion.setflexoChanged(0);
    updateVersion.setflexoWarn(0);

    UpgradeGUI.displayMessage("\nMigrating separations ...\n");

    if (!isFileMappingSetUp()) return false;

    String separator     = SystemProperty.getFileSeparator();
    String sourceLocation  = oldPath+"Config"+separator+"Devices"+separator+"DevCSS"+separator;
    String targetLocation  = newPath+"Config"+separator+"Devices"+separator+"DevCSS"+separator;

    try {
      File dirPath = new File(sourceLocation);
      if ( !dirPath.exists() || !dirPath.isDirectory() ) {
        UpgradeGUI.displayWarning("Cannot find Separations directory: "+sourceLocation);
        return false;
      }
      String [] files = dirPath.list(new MigrateFilter());
      if ( files.length == 0 ) {
        UpgradeGUI.displayWarning("No Separations found in directory " + sourceLocation);
        return true;
      }

      for (int i = 0; i < files.length; i++) {
        // Each source style file is named by its PostScript device name, replaced by the new name
        // if the device was renamed between versions. That name is the key into cssDevicesTable
        // and cssidTable.
        String fileName = oldMapping.getPSName(StringUtil.escapeAllParentheses(files[i]));
        if (updateVersion.deviceNameChanged(from, to, fileName))
          fileName = updateVersion.getNewDeviceName(from, to, fileName);
        OrderedRIPConfig oldCSS = new OrderedRIPConfig(sourceLocation.concat(files[i]));

        UpgradeGUI.displayMessage(" - Migrating separations for device \""+files[i]+"\" ...\n");
        // A failed conversion is skipped if the user chooses to continue; otherwise the step fails.
        if (!updateVersion.separations(from, to, oldCSS, "(" + fileName + ")")) {
          if ( !UpgradeGUI.getUserOK("The separation \""+files[i]+"\" could not be migrated.\nDo you wish to continue?") )
            return false;
          continue;
        }

        // remember if there is already a cssdevice for the current CMS
        //
        if (!cssDevicesTable.containsKey(Key.lookup(fileName))) {
          // A device the target does not know gets an empty style list with /CSSID "0".
          newCSSDevice(fileName, cssDevicesTable);
        }

        // remember all the styles for current CMS, and handle duplication if necessary
        //
        HQNvector oldStyles = (HQNvector) ((OrderedRIPConfig)cssDevicesTable.get(fileName)).get("/CSSEntries");
        // Each source style is compared with each existing target style. An exact duplicate reuses
        // the target's InternalID, while a new style is appended under a fresh ID; either way the
        // source ID is recorded in cssidTable.
        HQNvector tmpStyles = (HQNvector) oldCSS.get("/CSSEntries");
        String id = null;
        String newId = null;
        boolean found = false;

        for (int k = 0; k < tmpStyles.size(); k++) {
          OrderedRIPConfig tmpDev = (OrderedRIPConfig) tmpStyles.elementAt(k);
          found = false;

          // replace internalID with that from the target system if such a style exists,
          // then search if the style already exists with the same internalID
          id = (String) tmpDev.get("/InternalID");
          for (int j = 0; j < oldStyles.size(); j++) {
            OrderedRIPConfig oldDev = (OrderedRIPConfig) oldStyles.elementAt(j);

            //replace the tmpDev's ID to eventually use the identical existing one
            tmpDev.put("/InternalID", (String) oldDev.get("/InternalID"));
            // The source style takes the target style's InternalID and RasterFormat for the
            // comparison only, so two styles that differ just in those fields count as equal.
            String tmpDevRasterFormat = (String)tmpDev.get("/RasterFormat");
            String oldDevRasterFormat = (String)oldDev.get("/RasterFormat");
            tmpDev.put("/RasterFormat", oldDevRasterFormat);

            // only if exactly the same then do not add this entry.
            if (tmpDev.equals(oldDev)) {
              // Equal style: the old source ID now maps to the existing target ID, and nothing is
              // added.
              found = true;
              String psDeviceName = "(" + fileName + ")";
              newidEntry(psDeviceName);
              addid(psDeviceName, id, (String) oldDev.get("/InternalID"));
              break;
            }

            // Not equal, so the source's raster format is restored before further comparisons or
            // before the style is added.
            tmpDev.put("/RasterFormat", tmpDevRasterFormat);

            //if same username, map to a migrated userName
            if ( ( (String)tmpDev.get("/UserName") ).equals( (String)oldDev.get("/UserName") ) ) {
              // Same user name but different content: the source style gets a migrated user name
              // and the search stops, so it is added as a new style. The InternalID left on it
              // from the comparison is replaced by addCSSDevice.
              String tmpDevUserName = MigratedName.getInstance().getMigratedName(StringUtil.pstostring( (String)tmpDev.get("/UserName")));
              tmpDev.put("/UserName", "("+tmpDevUserName+")");
              break;
            }
          }

          // if no exactly equal entry was found, add the current entry.
          if (!found) {
            // addCSSDevice assigns the next ID after the device's current maximum and appends the
            // style to the device's list.
            newId = addCSSDevice(tmpDev, cssDevicesTable, fileName);

            String psDeviceName = "(" + fileName + ")";
            newidEntry(psDeviceName);
            addid(psDeviceName, id, newId);
         }
        }
      }

      // only update the dialog when flexo has changed
      if (updateVersion.getflexoChanged() > 0) {
        UpgradeGUI.displayWarning("The HXM Flexo screens have changed.\nPlease install the new screens using "+
          "the HXM installer provided with the latest release,\nbefore starting your Rip\n");
      }

      if (updateVersion.getflexoWarn() > 0) {
        UpgradeGUI.displayWarning("Some HXM Flexo screens need to be updated manually in the Rip. "+
        "Please search for HXM Flexo: warnings in the logfile for more information.\n");
      }
    } catch (NullPointerException e) {
      UpgradeGUI.displayWarning("Null pointer exception encountered in separation upgrade. ");
      return false;
    } catch (OperationFailedException e1) {
      UpgradeGUI.displayWarning("OperationFailedException exception encountered in separation upgrade. ");
      return false;
    } catch (Exception e2) {
      UpgradeGUI.displayWarning("Exception encountered in separation upgrade. ");
      return false;
    }

    UpgradeGUI.displayMessage("Separations migration completed.\n");
    return true;
  }


  /**********************************************************
   *
   * Migration for Calibration Sets.
   *
   *
   **********************************************************/
  private boolean upgradecalibration(int from, int to, String oldPath, String newPath) {
    UpgradeGUI.displayMessage("\nMigrating calibration sets ... ");

    if (!isFileMappingSetUp()) return false;

    String separator  = SystemProperty.getFileSeparator();
    String oldCalib   = oldPath+"Config"+separator+"Devices"+separator+"DevCalibration"+separator;
    String outCalib   = newPath+"newSW"+separator+"Config"+separator+"Devices"+separator+"DevCalibration"+separator;

    try {
      File oldPath1 = new File(oldCalib);
      if ( !oldPath1.exists() || !oldPath1.isDirectory() ) {
        UpgradeGUI.displayWarning("Cannot find Calibration directory: "+oldCalib);
        return false;
      }

      String [] files = oldPath1.list(new MigrateFilter());
      if ( files.length == 0 ) {
        UpgradeGUI.displayMessage(" - No Calibration Groups found\n");
        return true;
      }

      String oSeparator   = oldPath+"Config"+separator+"Devices"+separator;
      String outPut        = newPath+"newSW"+separator+"Config"+separator+"Devices"+separator;

      // The recursion starts at the DevCalibration folder under Devices and mirrors its tree into
      // the staging Devices folder.
      if ( !searchcalibdirs(oSeparator, outPut, "DevCalibration", from, to) )
        return false;
   } catch (NullPointerException e) {
      UpgradeGUI.displayWarning("Cannot find Calibration directory: "+oldCalib);
      return false;
   } catch (Exception e) {
      return false;
   }

    UpgradeGUI.displayMessage("completed.\n");
    return true;
  }

  /**********************************************************
   *
   * Search all recursive directories in the calibration set dir.
   *
   *
   **********************************************************/
  private boolean searchcalibdirs(String oldpath, String outPath, String name, int from, int to) {
    // Each name is mapped through oldMapping to its PostScript name and back through newMapping,
    // then replaced by the converter's new device name when the device was renamed. Files are
    // converted; folders are created in the output and walked recursively.
    File oldPath1 = new File(oldpath+name);
    String[] files;
    String separator = SystemProperty.getFileSeparator();

    String oldName = oldMapping.getPSName(name);
    String newName = newMapping.getGuiName(oldName);

    if (updateVersion.deviceNameChanged(from, to, oldName))
      newName = updateVersion.getNewDeviceName(from, to, oldName);

    if (oldPath1.isFile()) {
      if (!docalibrationmig(oldpath, name, outPath, newName, from, to))
         return false;
    } else {
      new File(outPath+newName+separator).mkdir();
      files = oldPath1.list(new MigrateFilter());
      // An empty folder is still created in the output before returning.
      if ( files.length == 0 ) {
        return true;
      }
      for (int i = 0; i < files.length; i++) {
        if ( !searchcalibdirs(oldpath+name+separator, outPath+newName+separator, files[i], from, to) )
          return false;
      }
    }
    return true;
  }

  /**
   * Converts one calibration file, telling the converter whether the file's name is "Curves".
   */
  private boolean docalibrationmig(String path, String name, String outPath, String newFileName, int from, int to) {
    OrderedRIPConfig oldCalib = new OrderedRIPConfig(path+name);
    String separator = SystemProperty.getFileSeparator();
    // use old file name to determine whether the file is in Curves directory.

    if (name.equals("Curves")) {
      if (!updateVersion.calibration(from, to, oldCalib, true))
        return false;
    } else
      if (!updateVersion.calibration(from, to, oldCalib, false))
        return false;


    // Crossing index 23 splits a file's calibration groups by color space into Gray, RGB and CMYK
    // subfolders. For example, groups with /ColorSpace (DeviceGray) and (DeviceN) go to Gray and
    // CMYK. Groups without /ColorSpace are not written, and a subfolder is created only when it
    // receives at least one group.
    if (from < 23 && to >= 23) {
      HQNvector grayGroups = new HQNvector();
      HQNvector rgbGroups = new HQNvector();
      HQNvector cmykGroups = new HQNvector();
      RIPConfig grayCalib = new RIPConfig();
      RIPConfig rgbCalib = new RIPConfig();
      RIPConfig cmykCalib = new RIPConfig();
      HQNvector calibGroups = (HQNvector) oldCalib.get("/CalibrationGroup");

      if (calibGroups != null && calibGroups.size() > 0) {
        // sort calibration groups in different colorspaces
        //
        for (int i=0; i < calibGroups.size(); ++i) {
          RIPConfig calibGroup = (RIPConfig) calibGroups.elementAt(i);
          String sPSCSName = (String) calibGroup.get("/ColorSpace");
          if (sPSCSName != null) {
            String sCSName = StringUtil.unescapeAllParentheses(StringUtil.pstostring(sPSCSName));
            if (sCSName.equals("DeviceGray"))
              grayGroups.addElement(calibGroup);
            else if (sCSName.equals("DeviceRGB"))
              rgbGroups.addElement(calibGroup);
            else
              cmykGroups.addElement(calibGroup);
          }
        }

        // dump each non-empty calibration group file
        //
        if (grayGroups.size() > 0) {
            File grayPath = new File(outPath+"Gray");
            grayPath.mkdirs();
            String calibPath  = outPath+"Gray"+separator+newFileName;
            grayCalib.put("/CalibrationGroup", grayGroups);
            grayCalib.dump(calibPath);
        }

        if (rgbGroups.size() > 0) {
            File rgbPath = new File(outPath+"RGB");
            rgbPath.mkdirs();
            String calibPath  = outPath+"RGB"+separator+newFileName;
            rgbCalib.put("/CalibrationGroup", rgbGroups);
            rgbCalib.dump(calibPath);
        }

        if (cmykGroups.size() > 0) {
            File cmykPath = new File(outPath+"CMYK");
            cmykPath.mkdirs();
            String calibPath  = outPath+"CMYK"+separator+newFileName;
            cmykCalib.put("/CalibrationGroup", cmykGroups);
            cmykCalib.dump(calibPath);
        }
      }
    } else {
      // Otherwise the converted file keeps its structure and is written under its new name.
      oldCalib.dump(outPath+separator+newFileName);
    }
    return true;
  }

  /**********************************************************
   *
   * Merging all the files from newSW folder to the target version's SW
   * folder.
   *
   *
   **********************************************************/
  private boolean mergefiles (String oldPath) {
    UpgradeGUI.displayMessage("\nMerging files ... ");
    // Moves rather than copies, so every file leaves newSW and each emptied folder, including
    // newSW itself, is deleted.
    if ( !copyFiles(oldPath+"newSW", oldPath, true) ) return false;
    UpgradeGUI.displayMessage("completed.\n");
    return true;
 }

  /**********************************************************
   *
   *      Copy directory sourcePath to targetPath, recursively, mkdir if
   *      necessary.
   *      If deleteFlag is set, then files are moved from the source
   *      instead of being copied.
   *
   **********************************************************/
  public static boolean copyFiles(String sourcePath, String targetPath,
                                         boolean deleteFlag) {
    String separator = SystemProperty.getFileSeparator();

    // A trailing separator is removed so that later joins produce exactly one separator.
    if ( sourcePath.endsWith(separator) ) {
      sourcePath = sourcePath.substring(0, sourcePath.length() - 1);
    }
    if ( targetPath.endsWith(separator) ) {
      targetPath = targetPath.substring(0, targetPath.length() - 1);
    }

    HqnFile sourceFile = new HqnFile(sourcePath);

    // A missing source counts as success with nothing done.
    if ( ! sourceFile.exists() ) {
      return true;
    }

    if ( sourceFile.isDirectory() ) {
      HqnFile targetFile = new HqnFile(targetPath);

      if ( ! targetFile.exists() ) {
        if ( ! targetFile.mkdirs() ) {
          return false;
        }
      } else if ( ! targetFile.isDirectory() ) {
        // A file standing where a folder is needed is deleted and replaced by the folder.
        if ( targetFile.delete() == false ) {
          return false;
        }
        if ( ! targetFile.mkdirs() ) {
          return false;
        }
      }

      String [] files = sourceFile.list(new MigrateFilter());

      // The first failure below stops the whole copy; entries already copied stay in place.
      for (int i = 0; i < files.length; i++) {
        if ( ! copyFiles(sourcePath + separator + files[i],
                              targetPath + separator + files[i],
                              deleteFlag) ) {
          return false;
        }
      }

      // In move mode the source folder is empty once its children have been moved, so it can be
      // deleted.
      if (deleteFlag) {
        if ( sourceFile.delete() == false ) {
          return false;
        }
      }

    } else {
      HqnFile targetFile = new HqnFile (targetPath);

      // An existing target file is deleted first; an existing folder with the same name is
      // refused.
      if ( targetFile.exists() ) {
        if ( targetFile.isDirectory() ) {
          UpgradeGUI.displayWarning("Copy(): cannot copy into directory " + targetPath);
          return false;
        }
        if ( ! targetFile.delete() ) {
          return false;
        }
      }
      // Missing parent folders of the target file are created.
      int index = targetPath.lastIndexOf(separator);
      if ( index != -1 ) {
        File parentFile = new File(targetPath.substring(0, index));
        if ( !parentFile.exists() ) {
          if ( ! parentFile.mkdirs() ) {
            return false;
          }
        }
      }
      if (deleteFlag) {
        // Move mode renames the file, and File.renameTo returns false when the platform cannot do
        // that move. Copy mode goes through HqnFile.copy in the copy helper.
        if ( ! sourceFile.renameTo(targetFile) ) {
          return false;
        }
      } else {
        if ( ! copy (sourceFile, targetFile) ) {
          return false;
        }
      }
    }
    return true;
  }



  /*************************************************************

    Wrapper around the copyFiles() method.  This (unlike the copyFiles() method)
    can check for existance of files/directories at the target before beginning the
    copy process.

  **************************************************************/
  private boolean checkAndCopy(String oldPath, String newPath, String diffPath,
                        String existName, String mgName, LinkedList excludeList) {
    // oldPath is read, newPath is written, and diffPath is where the same entry would sit in the
    // target; it is checked so that nothing already there is overwritten. existName and mgName are
    // message prefixes, and null means silent.
    String separator = SystemProperty.getFileSeparator();

    // Check if these two are actually the same directory.
    if ( oldPath.equals(newPath) ) return true;

    File diff = new File(oldPath);
    if ( !diff.exists() ) {
      return true;
    }

    // If the thing we're copying is a directory, repeat for each file in the
    // directory.
    if ( diff.isDirectory() ) {
      // A folder absent from the target is copied whole. Only folders that already exist in the
      // target are walked entry by entry.
      File target = new File(diffPath);
      if ( !target.exists() ) {
        // The file or folder does not already exist on the new path, so the
        // copy operation will be carried out immediately.
        if ( mgName != null )
          UpgradeGUI.displayMessage(mgName+"All files in \""+diff.getAbsolutePath()+"\" migrated.\n");
        return copyFiles(oldPath, newPath, false);
      } else if ( !target.isDirectory() ) {
        // A file where the target needs a folder makes the step fail.
        return false;
      }

      String [] files = diff.list(new MigrateFilter());

      File newPath2 = new File(newPath);
      newPath2.mkdirs();

      for (int i=0; i < files.length; i++) {
        checkAndCopy(oldPath+separator+files[i], newPath+separator+files[i],
               diffPath+separator+files[i], existName, mgName, excludeList);
      }

    } else {
      File exist = new File(diffPath);
      // An existing target file is kept and the source entry skipped, with an optional message.
      if ( exist.exists() ) {
        if ( exist.isDirectory() ) {
          UpgradeGUI.displayWarning("Copy(): cannot copy into directory " + newPath);
          return false;
        } else if ( existName != null ) {
          UpgradeGUI.displayMessage(existName+"\""+diff.getName()+"\" already exists.\n");
          return true;
        } else {
          return true;
        }
      }

      if ( excludeList != null ) {
        // Excluded entries are matched on the bare file name and reported as not migrated.
        if ( excludeList.contains(diff.getName()) ) {
          UpgradeGUI.displayMessage(diff.getName()+" not migrated."
                              +" Please refer to the rip's release notes.\n");
          return true;
        } else if ( !copy(oldPath, newPath) ) {
          return false;
        }
      } else if ( !copy(oldPath, newPath) ) {
        return false;
      }

      if ( mgName != null )
        UpgradeGUI.displayMessage(mgName+"\""+diff.getName()+"\" migrated.\n");
    }

    return true;
  }

  /**
   *      Delete directory sourcePath recursively, without error handling;
   *      always returns true.
   */
  public static boolean removeFiles(String sourcePath) {
    String separator = SystemProperty.getFileSeparator();
    File sourceFile = new File(sourcePath);

    if ( ! sourceFile.exists() ) {
      return true;
    }

    // Children are removed first because a folder can only be deleted once it is empty.
    if ( sourceFile.isDirectory() ) {
      String [] files = sourceFile.list(new MigrateFilter());

      for (int i = 0; i < files.length; i++) {
        removeFiles(sourcePath + separator + files[i]);
      }
    }
    sourceFile.delete();
    return true;
  }

  /*****************************************************************
   *
   *
   * Migration for PDFProfiles. PDF profiles are stored in the PDFprofiles
   * folder, which sits under the SW folder (not Config folder)
   *
   *
   *****************************************************************/
   private boolean upgradePDFProfiles (int from, int to, String oldPath, String newPath) {
    String separator = SystemProperty.getFileSeparator();
    // Target index 81 and indices 85 or above skip the step. Only sources at 65 or above have
    // profiles copied; otherwise just the completion message appears.
    if (to == 81 || to >= 85)
      return true;

    if (from >= 65) {
      UpgradeGUI.displayMessage("\nMigrating PDF profiles ... \n");
      if ( !checkAndCopy(oldPath+"PDFprofiles", newPath+"newSW"+separator+"PDFprofiles", newPath+"PDFprofiles", " * ", " - ", null) )
        return false;
    }

    UpgradeGUI.displayMessage("PDF profiles migration completed.\n");
    return true;
  }

  /*****************************************************************
   *
   * Migration for HCMS. It includes three parts: the color rendering
   * intents, the color setups and the color space resources.
   *
   *****************************************************************/
  private boolean upgradeHCMS(int from, int to, String oldPath, String newPath) {
    // Three roots: oldFile reads the source Config, newFile reads the target Config, and outFile
    // writes into newSW.
    String separator       = SystemProperty.getFileSeparator();
    String oldFile         = oldPath+"Config"+separator;
    String outFile         = newPath+"newSW"+separator+"Config"+separator;
    String newFile         = newPath+"Config"+separator;


    // migration of color rendering intent list
    UpgradeGUI.displayMessage("\nMigrating color rendering intents ... \n");

    if (!isFileMappingSetUp()) return false;

    String sourceFile = oldFile+"ColorRenderingIntents";
    // Below index 9 the intents are read from ColorReproductions.
    if (from < 9) { // older versions keep the intents in ColorReproductions
      sourceFile = oldFile+"ColorReproductions";
    }
    OrderedRIPConfig oldIntent = new OrderedRIPConfig(sourceFile);
    if (!updateVersion.colorRenderingIntents(from, to, oldIntent))
      return false;

    // this step guards against the possibility that the target installation may contain
    // additional (custom) types of intents
    HQNvector oldIntentList = (HQNvector)oldIntent.get("/ColorRenderingIntents");
    // Target intents absent from the source are kept: the source list is merged into the target's
    // list, and the result replaces the source list before writing.
    File targetFile1 =  new File(newFile+"ColorRenderingIntents");
    if (targetFile1.exists()) {
      OrderedRIPConfig tmpNewIntent = new OrderedRIPConfig(newFile+"ColorRenderingIntents");
      HQNvector newIntenList = (HQNvector)tmpNewIntent.get("/ColorRenderingIntents");
      mergeConfigArray (oldIntentList, newIntenList, "/RenderingIntentName", " - ");
      oldIntent.put("/ColorRenderingIntents",newIntenList);
    }
    oldIntent.dump(outFile+"ColorRenderingIntents");
    UpgradeGUI.displayMessage("Color rendering intents migration completed.\n");


    // migration of individual Color Setups
    UpgradeGUI.displayMessage("\nMigrating color setups ... \n");

    String sourceSetupLocation  = oldFile+"Devices"+separator+"DevHCMS"+separator;
    String newSetupLocation    = newFile+"Devices"+separator+"DevHCMS"+separator;

    // first collect the color setups of the target RIP
    File diff = new File (newSetupLocation);
    // The target's existing setups are loaded into colorSetups first, keyed by the target's
    // PostScript device name and each color space file name, so source setups merge onto them.
    if (diff.exists()){
      String [] names = diff.list(new MigrateFilter());
      for (int i = 0; i < names.length; i++) {
        String psDeviceName = newMapping.getPSName(StringUtil.escapeAllParentheses(names[i]));
        String location2out = newSetupLocation+names[i];
        File path2 = new File(location2out);
        if (!path2.exists() || !path2.isDirectory())
          continue;
        String [] filesIn = path2.list(new MigrateFilter());
        for (int j = 0; j < filesIn.length; j++) {
          UpgradeGUI.displayMessage(" - Migrating color setups for device \""+psDeviceName+"\" in space \""+filesIn[j]+"\" ...\n");
          HQNvector out = (HQNvector)(new OrderedRIPConfig(newSetupLocation+names[i]+separator+filesIn[j]).get("/HCMS"));
          HQNvector oldSetups = findColorSetups(psDeviceName, filesIn[j]);
          mergeConfigArray(out, oldSetups, "/SetupName", " -- ");
        }
      }
    }

    // then merge in the color setups of the source RIP
    File diff1 = new File(sourceSetupLocation);
    if (diff1.exists()) {
      // The Press CMYK list is fetched once and handed to every hcms call, which may use it while
      // converting other devices' setups.
      HQNvector pressCMYK = findColorSetups("Press", "DeviceCMYK");
      String [] filesIn = diff1.list(new MigrateFilter());
      for (int i = 0; i < filesIn.length; i++) {
        File tmpDir = new File(sourceSetupLocation+filesIn[i]);
        if (tmpDir.exists() && tmpDir.isDirectory()) {
          String [] allColorSpaces = tmpDir.list(new MigrateFilter());
          // Setups of a renamed device are filed under its new name.
          String deviceName = oldMapping.getPSName(StringUtil.escapeAllParentheses(filesIn[i]));
          if (updateVersion.deviceNameChanged(from, to, deviceName))
            deviceName = updateVersion.getNewDeviceName(from, to, deviceName);

          for (int j=0; j < allColorSpaces.length; j++) {
            HQNvector pressList = (HQNvector)(new OrderedRIPConfig(sourceSetupLocation+filesIn[i]+separator+allColorSpaces[j]).get("/HCMS"));

            if (!updateVersion.hcms(from, to, pressList, pressCMYK, allColorSpaces[j]))
              return false;

            // Empty lists are skipped, so a device whose spaces are all empty gets no entry here.
            if (pressList.size()  > 0) {
              HQNvector oldHCMS = findColorSetups(deviceName, allColorSpaces[j]);

              UpgradeGUI.displayMessage(" - Migrating color setups for device \""+deviceName+"\" in space \""+allColorSpaces[j]+"\" ...\n");
              // When crossing from index 61 or below to above 61, a device other than Press with
              // no setups gets a default one before the merge.
              if (oldHCMS.size() == 0 && !deviceName.equals("Press") && from <= 61 && to > 61)
	        oldHCMS.addElement(updateVersion.createDefaultNoColorSetup(from, to));

	      mergeConfigArray(pressList, oldHCMS, "/SetupName", " -- ");
            }
          }
        }
      }
    }
    UpgradeGUI.displayMessage("Color setups migration completed.\n");

    // migration of any new color space resources
    UpgradeGUI.displayMessage("\nMigrating color space resources ... \n");
    // Color space resources already in the target are kept, and names on the colour exclusion list
    // are not copied. The result of this copy does not affect the step's outcome.
    checkAndCopy(oldPath+"colorspaces", newPath+"newSW"+separator+"colorspaces",
		 newPath+"colorspaces", null, null, updateVersion.excludeColourProfiles);
    UpgradeGUI.displayMessage("Color space resources migration completed.\n");

    return true;
  }


  /*****************************************************************
   *
   * Migration for Cassette Manager.
   *
   * Cassettes of the source RIP are merged into the target's
   * Cassette Manager file.
   *
   *****************************************************************/

  private boolean upgradeCassetteManager(int from, int to, String oldPath, String newPath) {
    String separator     = SystemProperty.getFileSeparator();
    String sourceFile  = oldPath+"Config"+separator+"Cassette Manager";
    String targetFile  = newPath+"Config"+separator+"Cassette Manager";
    String outFile     = newPath+"newSW"+separator+"Config"+separator+"Cassette Manager";

    UpgradeGUI.displayMessage("\nMigrating cassette manager ... \n");

    OrderedRIPConfig oldInput = null;
    // Below index 9 the file is read with the extra /InputAttributes argument.
    if (from < 9)
      oldInput = new OrderedRIPConfig(sourceFile, "/InputAttributes");
    else
      oldInput = new OrderedRIPConfig(sourceFile);

    updateVersion.cassetteManager(from, to, oldInput);

    // merge input manager and preferences
    OrderedRIPConfig newInput = new OrderedRIPConfig(targetFile);

    OrderedRIPConfig oldCassettes = (OrderedRIPConfig)oldInput.get("/CassetteManager");
    OrderedRIPConfig newCassettes = (OrderedRIPConfig)newInput.get("/CassetteManager");

    HQNvector oldCassetteList = (HQNvector) oldCassettes.get("/Cassette");
    HQNvector newCassetteList = (HQNvector) newCassettes.get("/Cassette");

    // Source cassettes are merged into the target's list by /Name, and the merged list is put back
    // into the source structure, so the written file keeps the source's other settings.
    mergeConfigArray(oldCassetteList, newCassetteList, "/Name", " - ");
    oldCassettes.put("/Cassette", newCassetteList);
    oldInput.put("/CassetteManager", (OrderedRIPConfig)oldCassettes);

    oldInput.dump(outFile);
    UpgradeGUI.displayMessage("Cassette manager migration completed.\n");
    return true;
  }

  /*****************************************************************
   *
   * Migration for Units database.
   *
   *
   *****************************************************************/
  private boolean upgradeUnitsDatabase(int from, int to, String oldPath, String newPath) {
    String separator     = SystemProperty.getFileSeparator();
    String oldFile     = oldPath+"Config"+separator;
    String newFile     = newPath+"Config"+separator;
    String outFile     = newPath+"newSW"+separator+"Config"+separator;

    // no Units Database for source version index below 9
    if (from < 9)
      return true;

    UpgradeGUI.displayMessage("\nMigrating units database ... ");

    // Migrating the /UnitsInfo first
    OrderedRIPConfig oldUnitsInfo = new OrderedRIPConfig(oldFile+"UnitsInfo");
    OrderedRIPConfig newUnitsInfo = new OrderedRIPConfig(newFile+"UnitsInfo");

    HQNvector oldUnitsTable = (HQNvector)oldUnitsInfo.get("/UnitsTable");
    HQNvector newUnitsTable = (HQNvector)newUnitsInfo.get("/UnitsTable");

    // Units and menus are merged by name into the target's tables without progress messages, then
    // written to newSW.
    mergeConfigArray (oldUnitsTable, newUnitsTable, "/Name", null);
    oldUnitsInfo.put("/UnitsTable", newUnitsTable);
    oldUnitsInfo.dump(outFile+"UnitsInfo");

    OrderedRIPConfig oldUnitsMenus = new OrderedRIPConfig(oldFile+"UnitsMenus");
    OrderedRIPConfig newUnitsMenus = new OrderedRIPConfig(newFile+"UnitsMenus");

    HQNvector oldMenusTable = (HQNvector)oldUnitsMenus.get("/UnitsMenusTable");
    HQNvector newMenusTable = (HQNvector)newUnitsMenus.get("/UnitsMenusTable");

    mergeConfigArray (oldMenusTable, newMenusTable, "/MenuName", null);
    oldUnitsMenus.put("/UnitsMenusTable", newMenusTable);
    oldUnitsMenus.dump(outFile+"UnitsMenus");

    UpgradeGUI.displayMessage("completed.\n");
    return true;
  }


  /*****************************************************************
   *
   * Migration for ThroughPutInfo.
   *
   * Only done when the target RIP has no ThroughPutInfo yet.
   *
   *****************************************************************/
  private boolean upgradeTPInfo(int from, int to, String oldPath, String newPath) {
    String separator     = SystemProperty.getFileSeparator();
    String sourceFile    = oldPath+"Config"+separator+oldMapping.getGuiName("ThroughPutInfo");
    String targetFile    = newPath+"Config"+separator+newMapping.getGuiName("ThroughPutInfo");
    String outFile       = newPath+"newSW"+separator+"Config"+separator+newMapping.getGuiName("ThroughPutInfo");

    // not needed for target version index below 72
    if (to < 72)
      return true;

    // Nothing happens when the source file is missing or the target already has one, so the
    // target's history is never overwritten.
    File targetFile1 = new File(sourceFile);
    if (!targetFile1.exists())
      return true;

    File targetFile2 = new File(targetFile);
    // the target rip already contains a new history file
    if (targetFile2.exists())
      return true;

    UpgradeGUI.displayMessage("\nMigrating Throughput Info ... ");

    OrderedRIPConfig tmpOld = new OrderedRIPConfig(sourceFile);
    OrderedRIPConfig tmpTP = (OrderedRIPConfig)tmpOld.get("/ThroughPutInfo");

    updateVersion.TPInfo(from, to, tmpTP);

    OrderedRIPConfig out = new OrderedRIPConfig();
    out.put("/ThroughPutInfo", tmpTP);
    out.dump(outFile);

    UpgradeGUI.displayMessage("completed.\n");
    return true;
  }


  /*****************************************************************
   *
   * Migration for UI Preference.
   *
   * The source preferences are copied over the target preferences.
   *
   *****************************************************************/
  private boolean upgradeUIPref(int from, int to, String oldPath, String newPath) {
    String separator     = SystemProperty.getFileSeparator();
    String sourceFile    = oldPath+"Config"+separator+oldMapping.getGuiName("UIPreferences");
    String targetFile    = newPath+"Config"+separator+newMapping.getGuiName("UIPreferences");
    String outFile       = newPath+"newSW"+separator+"Config"+separator+newMapping.getGuiName("UIPreferences");

    // not needed for target version index below 72
    if (to < 72)
      return true;

    UpgradeGUI.displayMessage("\nMigrating UI Preference ... ");

    OrderedRIPConfig tmpOld = new OrderedRIPConfig(sourceFile);
    OrderedRIPConfig oldPref = (OrderedRIPConfig)tmpOld.get("/Preferences");

    updateVersion.UIPref(from, to, oldPref);

    OrderedRIPConfig tmpNew = new OrderedRIPConfig(targetFile);
    OrderedRIPConfig newPref = (OrderedRIPConfig)tmpNew.get("/Preferences");
    // Source preferences are copied over the target's, then written out as a fresh file.
    newPref.copy(oldPref);
    OrderedRIPConfig out = new OrderedRIPConfig();
    out.put("/Preferences", newPref);
    out.dump(outFile);

    UpgradeGUI.displayMessage("completed.\n");
    return true;
  }

  /*****************************************************************
   *
   * Migration for Screening lists.
   *
   *
   *****************************************************************/
  private boolean upgradeScreenList(int from, int to, String oldPath, String newPath) {
    String separator       = SystemProperty.getFileSeparator();
    // First, entries of the Screenin folder that the target lacks are copied whole. Then the
    // Screen Names list is merged.
    String oldFile         = oldPath+"Screenin";
    String outFile         = newPath+"newSW"+separator+"Screenin";
    String newFile         = newPath+"Screenin";

    // this part copies all the screenin*** files from old to new.
    File diff = new File (oldFile);
    if (diff.exists() && diff.isDirectory()){
      String [] filesIn = diff.list(new MigrateFilter());
      for (int i = 0; i < filesIn.length; i++) {
        File newfile = new File(newFile+separator+filesIn[i]);
        if (!newfile.exists()) {
          if ( !copyFiles(oldFile+separator+filesIn[i], outFile+separator+filesIn[i], false) )
            return false;
        }
      }
    }

    oldFile = oldPath+"Config"+separator+"Screen Names";
    outFile = newPath+"newSW"+separator+"Config"+separator+"Screen Names";
    newFile = newPath+"Config"+separator+"Screen Names";

    UpgradeGUI.displayMessage("\nMigrating screen list ... ");

    OrderedRIPConfig oldScreen = new OrderedRIPConfig(oldFile);
    OrderedRIPConfig newScreen = new OrderedRIPConfig(newFile);

    // If conversion fails and the user accepts, the list is merged unchanged.
    if (!updateVersion.screenNames(from, to, oldScreen) && !UpgradeGUI.getUserOK("The Screen Names file could not be migrated.\nDo you wish to continue?"))
      return false;

    HQNvector oldScreenList = (HQNvector) oldScreen.get("/Screening");
    HQNvector newScreenList = (HQNvector) newScreen.get("/Screening");

    // Source screens are merged into the target list by /ExternalName, and the merged list is
    // written.
    mergeConfigArray(oldScreenList, newScreenList, "/ExternalName", null);
    oldScreen.put("/Screening", newScreenList);
    oldScreen.dump(outFile);
    UpgradeGUI.displayMessage("completed.\n");
    return true;
  }


  /*****************************************************************
   *
   * Migration for devices, which includes all scheduler plugins and devices.
   * In addition to that, all plugins should copy their color profiles,
   * device link profiles, color rendering dictionaries as well as screen
   * name list.
   * They are all sit in the Devices folder.
   *
   *****************************************************************/
  private boolean upgradeDevices(int from, int to, String oldPath, String newPath, boolean is32to64) {
    String separator  = SystemProperty.getFileSeparator();
    String oldFile    = oldPath+"Devices"+separator;
    String newFile    = newPath+"Devices"+separator;
    String outFile    = newPath+"newSW"+separator+"Devices"+separator;
    File oldDir       = new File(oldFile);

    // When moving from 32 to 64 bit, plugin binaries are never copied, and the step returns right
    // after the per-plugin pass.
    if (is32to64) {
      UpgradeGUI.displayWarning("Migrating from 32bit to 64bit platform. Plugins will not be migrated.");
    }

    // no device folder and no plugins for source version index below 9
    if (from >= 9) {

      // First copy all plugins into new folder

      UpgradeGUI.displayMessage("\nMigrating plugins and devices ...\n");

      if (!oldDir.exists() || !oldDir.isDirectory()) {
        UpgradeGUI.displayWarning("Error: Cannot find Devices directory.");
        return false;
      }

      // Each entry of the source Devices folder is examined. Approval plugin folders are handled
      // specially, while other entries are resolved through PluginUtil and pluginPathMap. isvalid
      // decides whether the plugin's profiles, device links, renderings and screen names are
      // migrated.
      String [] allPlugins = oldDir.list(new MigrateFilter());
      for (int i = 0; i < allPlugins.length; i++) {
        String pluginPath = oldFile + allPlugins[i] + separator;
        boolean isvalid = false;
        String newPluginPath;

        // handle the Approval plugin exception
        if (allPlugins[i].equals("hqkodak") && from <= 20 && to > 20 && !is32to64) {
          // Below source index 21 this folder moves to "approval" in the target. Only a target
          // copy of a matching plugin validates it and sets a marker; its press calibration files
          // are then copied with upper-cased names.
          newPluginPath = "approval" + separator;
          String targetPluginPath = newFile + newPluginPath;
          if (new File(targetPluginPath+"approval.i32").exists() ||
              new File(targetPluginPath+"approval.axp").exists()) {
            UpgradeGUI.displayMessage(" * Kodak Approval Plugin \"approval\" already exists.\n");
            targetApprovalPSPlugin = "KodakApprovalPS";
            isvalid = true;
            kodakCopyPressCalFiles(oldFile+allPlugins[i]+separator+"misc"+separator, outFile+newPluginPath+"misc"+separator, newFile+newPluginPath+"misc"+separator, true);
          } else if (new File(targetPluginPath+"kdkofe.i32").exists() ||
                     new File(targetPluginPath+"kdkofe.axp").exists()) {
            UpgradeGUI.displayMessage(" * Kodak Approval Plugin \"kdkofe\" already exists.\n");
            targetApprovalPSPlugin = "KodakApprovalXP";
            isvalid = true;
            kodakCopyPressCalFiles(oldFile+allPlugins[i]+separator+"misc"+separator, outFile+newPluginPath+"misc"+separator, newFile+newPluginPath+"misc"+separator, true);
          } else {
            // Without the plugin in the target, the user may stop now, or continue with that
            // marker cleared.
            if (!UpgradeGUI.getUserOK("Warning: The upgrade utility cannot find Kodak Approval plugin in target RIP.\nAll page setups using Approval plugin will not migrate.\nClick Cancel to do that installation now, then restart this upgrade.\nClick OK if you wish to continue."))
              return false;
            targetApprovalPSPlugin = null;
          }
        } else if (allPlugins[i].equals("ApprovalXP") && from <= 20 && to > 20 && !is32to64) {
          newPluginPath = "approval" + separator;
          String targetPluginPath = newFile + newPluginPath;
          if ((new File(targetPluginPath+"kdkofe.i32").exists()) ||
              (new File(targetPluginPath+"kdkofe.axp").exists())) {
            UpgradeGUI.displayMessage(" * Kodak Approval Plugin \"kdkofe\" already exists.\n");
            targetApprovalXPPlugin = "KodakApprovalXP";
            isvalid = true;
            kodakCopyPressCalFiles(oldFile+allPlugins[i]+separator+"misc"+separator, outFile+newPluginPath+"misc"+separator, newFile+newPluginPath+"misc"+separator, true);
          }
          else {
            if (!UpgradeGUI.getUserOK("Warning: The upgrade utility cannot find Kodak Approval XP plugin in target RIP.\nAll page setups using Approval XP plugin will not migrate.\nClick Cancel to do that installation now, then restart this upgrade.\nClick OK if you wish to continue."))
              return false;
            targetApprovalXPPlugin = null;
          }
        } else if (allPlugins[i].equals("approval") && from > 20 && !is32to64) {
          // From index 21 the source folder is already "approval". Which plugin it holds is
          // decided by the binary file names it contains, and the matching binary must also exist
          // in the target.
          newPluginPath = "approval" + separator;
          String targetPluginPath = newFile + newPluginPath;

          if ( ( new File(pluginPath + "kdkofe.i32").exists() ) ||
               ( new File(pluginPath + "kdkofe.axp").exists() ) )
          {
            // source has the approval XP plugin
            if ( ( new File (targetPluginPath + "kdkofe.i32").exists() ) ||
                 ( new File (targetPluginPath + "kdkofe.axp").exists() ) )
            {
              UpgradeGUI.displayMessage(" * Kodak Approval XP Plugin already exists.\n");
              kodakCopyPressCalFiles(oldFile+allPlugins[i]+separator+"misc"+separator,
                                   outFile + newPluginPath + "misc" + separator,
                                   newFile + newPluginPath + "misc" + separator, false);
              isvalid = true;
              targetApprovalXPPlugin = "KodakApprovalXP";
            }
          }
          else if ( ( new File(pluginPath + "approval.i32").exists() ) ||
                    ( new File(pluginPath + "approval.axp").exists() ) )
          {
            // source has the approval PS plugin
            if ( ( new File (targetPluginPath + "approval.i32").exists() ) ||
                 ( new File (targetPluginPath + "approval.axp").exists() ) )
            {
              UpgradeGUI.displayMessage(" * Kodak Approval PS Plugin already exists.\n");
              kodakCopyPressCalFiles(oldFile+allPlugins[i]+separator+"misc"+separator,
                                   outFile + newPluginPath + "misc" + separator,
                                   newFile + newPluginPath + "misc" + separator, false);
              isvalid = true;
              targetApprovalPSPlugin = "KodakApprovalPS";
            }
          }
          else
          {
            if (!UpgradeGUI.getUserOK("Warning: The upgrade utility cannot find Kodak Approval plugin in target RIP.\nAll page setups using Approval plugin will not migrate.\nClick Cancel to do that installation now, then restart this upgrade.\nClick OK if you wish to continue."))
              return false;
            targetApprovalPSPlugin = null;
            targetApprovalXPPlugin = null;
          }
        } else {
          // Non-plugin entries are skipped. The target path comes from pluginPathMap and defaults
          // to the source path.
          String portablePluginPath = PluginUtil.getPluginPath(oldFile, allPlugins[i]);    // null if not a plugin
	  if (portablePluginPath == null)
	    continue;

	  newPluginPath = (String)pluginPathMap.get(portablePluginPath);
	  if (newPluginPath == null)
	    newPluginPath = portablePluginPath;

          // A separator inside the path means it names a file within a plugin folder.
          int cAt = portablePluginPath.lastIndexOf(separator);
          int cAt1 = newPluginPath.lastIndexOf(separator);

          // copy the plugin files (not for 32->64 bit migration)
          if (!is32to64) {
            // A plugin already present in the target is not copied again.
            if (new File(newFile+newPluginPath).exists()) {
  	      UpgradeGUI.displayMessage(" * Plugin \""+allPlugins[i]+"\" already exists.\n");
            } else {
              UpgradeGUI.displayMessage(" - Migrating plugin \"" + allPlugins[i] + "\" ...\n");
              // only create plugin path if not already created
              File of = new File(outFile);
              if (!of.exists())
      	        of.mkdirs();
              // Example: a source path "a/a.x" mapped to "b/b.y" copies folder a to output folder
              // b, renames output b/a.x to b/b.y, and points pluginPath at the output copy so the
              // steps below read from it.
              if (cAt != -1 && cAt1 != -1) {
                if (!copyFiles(oldFile+portablePluginPath.substring(0,cAt), outFile+newPluginPath.substring(0,cAt1), false))
                  return false;
                File toRename = new File(outFile+newPluginPath.substring(0,cAt1)+separator+portablePluginPath.substring(cAt+1));
                File newPath2 = new File(outFile+newPluginPath);
                toRename.renameTo(newPath2);
                pluginPath = outFile + newPluginPath.substring(0,cAt1) + separator;
              } else {
                if (!copyFiles(oldFile+portablePluginPath, outFile+newPluginPath, false))
                  return false;
              }
            }
          }

          // decide if we should continue on with configuration import

          if (cAt != -1) {
            // A folder-based plugin is valid; in 32 to 64 bit mode only when the target already
            // has a folder of the same name. newPluginPath is then cut to its folder plus
            // separator, or to empty, so it can prefix Profiles and the other subfolders.
            if (is32to64) {
              if (new File(newFile+allPlugins[i]).exists())
                isvalid = true;
              else
                isvalid = false;
            } else {
              isvalid = true;
            }

            if (cAt1 == -1)
              newPluginPath = "";
            else
              newPluginPath = newPluginPath.substring(0,cAt1) + separator;
          }
        }

        if ( isvalid ) {
          // migrate the color profiles
          if (new File(pluginPath+"Profiles").exists()) {
	    UpgradeGUI.displayMessage(" - Migrating color profiles for plugin \""+allPlugins[i]+"\" ...\n");
            // Profiles go to the target plugin path, and those already in the target are skipped.
            if ( !upgradeProfiles(from, to, false, pluginPath+"Profiles"+separator, newFile+newPluginPath+"Profiles"+separator, outFile+newPluginPath+"Profiles"+separator, " ** ", " -- ", null) )
  	      return false;
          }

          File colorspacePath = new File(pluginPath+"colorspaces");
          if ( colorspacePath.exists() && colorspacePath.isDirectory() ) {
 	    UpgradeGUI.displayMessage(" - Migrating device link profiles for plugin \""+allPlugins[i]+"\" ...\n");
            String [] allColorSpaces = colorspacePath.list(new MigrateFilter());
            for (int j = 0; j < allColorSpaces.length; j++) {
              File colorspacePath1 = new File(pluginPath+"colorspaces"+separator+allColorSpaces[j]);
              if ( colorspacePath1.isDirectory() ) {
                String [] allLinks = colorspacePath1.list(new MigrateFilter());
                for (int k = 0; k < allLinks.length; k++) {
                  // Each device link file keeps its identity through its PostScript name but takes
                  // the target's on-disk name.
                  String newName = Upgrade.newMapping.getGuiName(Upgrade.oldMapping.getPSName(allLinks[k]));
                  checkAndCopy( pluginPath+"colorspaces"+separator+allColorSpaces[j]+separator+allLinks[k], outFile+newPluginPath+"colorspaces"+separator+allColorSpaces[j]+separator+newName, newFile+newPluginPath+"colorspaces"+separator+allColorSpaces[j]+separator+newName, " ** ", " -- ", null);
                }
              }
            }
          }

          File colorRenderingsPath = new File(pluginPath+"colorrenderings");
          if ( colorRenderingsPath.exists() && colorRenderingsPath.isDirectory() ) {
 	    UpgradeGUI.displayMessage(" - Migrating color rendering intents for plugin \""+allPlugins[i]+"\" ...\n");
            String [] allRenderings = colorRenderingsPath.list(new MigrateFilter());
            for (int j = 0; j < allRenderings.length; j++) {
              String newName = Upgrade.newMapping.getGuiName(Upgrade.oldMapping.getPSName(allRenderings[j]));
              checkAndCopy( pluginPath+"colorrenderings"+separator+allRenderings[j], outFile+newPluginPath+"colorrenderings"+separator+newName, newFile+newPluginPath+"colorrenderings"+separator+newName, " ** ", " -- ", null);
            }

          }

          File screenNamePath = new File(pluginPath+"Screen Names");
          if ( screenNamePath.exists() && screenNamePath.isDirectory() ) {
	    UpgradeGUI.displayMessage(" - Migrating Screen Names for plugin \""+allPlugins[i]+"\" ... ");
            String [] allScreens = screenNamePath.list(new MigrateFilter());
            String screenNameDir = newFile+newPluginPath+"Screen Names"+separator;
            String screenNameOut = outFile+newPluginPath+"Screen Names"+separator;
            File sfp2 = new File(screenNameOut);
            if (!sfp2.exists()) sfp2.mkdirs();

            for (int j = 0; j < allScreens.length; j++) {
              OrderedRIPConfig oldScreen = new OrderedRIPConfig(pluginPath+"Screen Names"+separator+allScreens[j]);
              if (!updateVersion.screenNames(from, to, oldScreen)) {
                if ( !UpgradeGUI.getUserOK("The plugin screen names file "+allScreens[j]+" could not be migrated.\nDo you wish to continue?") )
    	          return false;
              }
              String newName = Upgrade.newMapping.getGuiName(Upgrade.oldMapping.getPSName(allScreens[j]));
              HQNvector oldScreenList = (HQNvector) oldScreen.get("/Screening");
              // If a target file of the same name exists, the source entries are merged into it by
              // /ExternalName, and the merged list is what gets written.
              if (new File(screenNameDir+newName).exists()) {
                OrderedRIPConfig newScreen = new OrderedRIPConfig(screenNameDir+newName);
                HQNvector newScreenList = (HQNvector) newScreen.get("/Screening");
                mergeConfigArray(oldScreenList, newScreenList, "/ExternalName", null);
                oldScreen.put("/Screening", newScreenList);
              }

              oldScreen.dump(screenNameOut+newName);
            }
            UpgradeGUI.displayMessage("completed.\n");
          }
        }
      }

      // In 32 to 64 bit mode the shared profiles, device links, renderings and the Device Manager
      // are left out.
      if (is32to64)
        return true;

      // Second, copy all the system wide dialog devices and color profiles

      new com.solvatro.DPP.Migrate.upgrade.Tones(oldPath);

      // Shared profiles are laid out as Profiles, then a group folder, then one folder per device.
      File profilePath = new File(oldFile+"Profiles");
      if (profilePath.exists() && profilePath.isDirectory()) {
        String [] profileList = profilePath.list(new MigrateFilter());
        String profilePath2;
        for (int i = 0; i < profileList.length; i++) {

          File profilePath2file = new File(oldFile+"Profiles"+separator+profileList[i]);
          if ( profilePath2file.exists() && profilePath2file.isDirectory() ) {
            String [] colorDeviceList = profilePath2file.list(new MigrateFilter());

            for ( int j = 0; j < colorDeviceList.length; j++ ) {

              String fileName = oldMapping.getPSName(colorDeviceList[j]);
              String newName = Upgrade.newMapping.getGuiName(fileName);
              String newPluginPath = "";

              // resolve the new plugin path for the current profile
              String deviceName = StringUtil.pstostring(Tones.findPluginNameByDeviceType("("+fileName+")"));
              // The profile's device is resolved to its plugin and then, through pluginPathMap, to
              // the target plugin's folder, so profiles land beside that plugin. Without a mapping
              // they go to the Devices root.
              String value = (String)pluginPathMap.get(deviceName);
   	      if (value != null) {
                int cAt = value.lastIndexOf(separator);  // get the path of the plugin
                if (cAt != -1) newPluginPath = value.substring(0, cAt)+separator;
              }

              UpgradeGUI.displayMessage(" - Migrating color profiles for device \""+fileName+"\" ...\n");
              profilePath2 = "Profiles"+separator+profileList[i]+separator+newName;
              profilePath2file = new File(oldFile+"Profiles"+separator+profileList[i]+separator+colorDeviceList[j]);
              if (profilePath2file.exists() && profilePath2file.isDirectory()) {
	        // Crossing index 20, each profile is converted and written only if the target lacks
	        // it; otherwise checkAndCopy copies what is missing.
	        if (from <= 20 && to > 20) {
	          String [] profiles = profilePath2file.list(new MigrateFilter());

                  for (int k = 0; k < profiles.length; k++) {
                    if (!new File(newFile+newPluginPath+profilePath2+separator+profiles[k]).exists()) {
                      OrderedRIPConfig oldProfile = new OrderedRIPConfig(oldFile+"Profiles"+separator+profileList[i]+separator+colorDeviceList[j]+separator+profiles[k]);

                      if (!updateVersion.profile(from, to, oldProfile))
		        return false;

                      // only create plugin path if not already created
                      File of = new File(outFile+newPluginPath+profilePath2);
                      if (!of.exists()) of.mkdirs();
                      oldProfile.dump(outFile+newPluginPath+profilePath2+separator+profiles[k]);
                      UpgradeGUI.displayMessage(" -- Profile \""+profiles[k]+"\" migrated.\n");
                    } else {
                      UpgradeGUI.displayMessage(" ** Profile \""+profiles[k]+"\" already exists in the target RIP.\n");
                    }
                  }
                } else {
                  checkAndCopy(oldFile+"Profiles"+separator+profileList[i]+separator+colorDeviceList[j], outFile+newPluginPath+profilePath2, newFile+newPluginPath+profilePath2, " ** ", " -- ", null);
                }
              }
            }
          }
        }
      }

      // copy device link profiles
      File dlPath = new File(oldFile+"colorspaces");
      // Device link profiles follow the same layout and plugin-folder resolution as the shared
      // profiles above.
      if (dlPath.exists() && dlPath.isDirectory()) {
        String [] linkList = dlPath.list(new MigrateFilter());
        String linkPath2;
        for (int i = 0; i < linkList.length; i++) {
          File dlPath2 = new File(oldFile+"colorspaces"+separator+linkList[i]);
          if ( dlPath2.exists() && dlPath2.isDirectory() ) {
            String [] dlDeviceList = dlPath2.list(new MigrateFilter());

            for ( int j = 0; j < dlDeviceList.length; j++ ) {

              String fileName = oldMapping.getPSName(dlDeviceList[j]);
              String newName = Upgrade.newMapping.getGuiName(fileName);
              String newPluginPath = "";

	      UpgradeGUI.displayMessage(" - Migrating device link profiles for device \""+fileName+"\" ...\n");

              // resolve the new plugin path for the current device link profile
              String deviceName = StringUtil.pstostring(Tones.findPluginNameByDeviceType("("+fileName+")"));
              String value = (String)pluginPathMap.get(deviceName);
   	      if (value != null) {
                int cAt = value.lastIndexOf(separator);
                if (cAt != -1) newPluginPath = value.substring(0, cAt)+separator;  // get the path of plugin
              }

              linkPath2 = "colorspaces"+separator+linkList[i]+separator+newName;
              dlPath2 = new File(oldFile+"colorspaces"+separator+linkList[i]+separator+dlDeviceList[j]);
              if (dlPath2.exists() && dlPath2.isDirectory()) {
                checkAndCopy(oldFile+"colorspaces"+separator+linkList[i]+separator+dlDeviceList[j], outFile+newPluginPath+linkPath2, newFile+newPluginPath+linkPath2, " ** ", " -- ", null);
              }
            }
          }
        }
      }

      // copy CRDs
      File crdPath = new File(oldFile+"colorrenderings");
      // CRD files sit directly under colorrenderings, one per device, and are placed beside their
      // resolved target plugin.
      if (crdPath.exists() && crdPath.isDirectory()) {
        String [] crdDeviceList = crdPath.list(new MigrateFilter());
        String crdPath2;
        for (int j = 0; j < crdDeviceList.length; j++) {

          String fileName = oldMapping.getPSName(crdDeviceList[j]);
          String newName = Upgrade.newMapping.getGuiName(fileName);
          String newPluginPath = "";

          // resolve the new plugin path for the current CRD
          String deviceName = StringUtil.pstostring(Tones.findPluginNameByDeviceType("("+fileName+")"));
          UpgradeGUI.displayMessage(" - Migrating CRDs for device \""+fileName+"\" ...\n");
          String value = (String)pluginPathMap.get(deviceName);
          if (value != null) {
            int cAt = value.lastIndexOf(separator);
            if (cAt != -1) newPluginPath = value.substring(0, cAt)+separator;  // get the path of plugin
          }

          crdPath2 = "colorrenderings"+separator+newName;
          checkAndCopy(oldFile+"colorrenderings"+separator+crdDeviceList[j], outFile+newPluginPath+crdPath2, newFile+newPluginPath+crdPath2, " ** ", " -- ", null);
        }
      }
    }


    // Third, migrate the device manager.
    UpgradeGUI.displayMessage(" - Migrating Device Manager ...\n");
    // Each source DevSetup file is converted, merged by device name with the target file of the
    // mapped plugin name, and written to newSW under that name.
    String setupDir    = oldPath+"Config"+separator+"Devices"+separator+"DevSetup"+separator;
    String newSetupDir = newPath+"Config"+separator+"Devices"+separator+"DevSetup"+separator;
    String outSetupDir = newPath+"newSW"+separator+"Config"+separator+"Devices"+separator+"DevSetup"+separator;
    File setupPath =  new File(setupDir);
    if (setupPath.exists() && setupPath.isDirectory()) {
      String [] setupList = setupPath.list(new MigrateFilter());
      for (int i = 0; i < setupList.length; i++) {
        OrderedRIPConfig oldSetup = new OrderedRIPConfig(setupDir+setupList[i]);
        HQNvector list = (HQNvector)oldSetup.get("/DeviceManagerEntry");

        if (!updateVersion.deviceManager(from, to, list))
          return false;
        UpgradeGUI.displayMessage(" -- All devices of plugin \""+setupList[i]+"\" migrated.\n");

        // When the PS approval marker is set and the source index is 20 or below, the approval
        // plugin's converted setup file is not written at all.
        String newName = (String)pluginMap.get(setupList[i]);
        if (newName == null) newName = setupList[i];

        // handle the Approval plugin exception
        if (targetApprovalPSPlugin != null)
          if (targetApprovalPSPlugin.equals("KodakApprovalPS") && from <= 20 && PluginUtil.isApproval(newName))
            continue;

        File newSetup = new File(newSetupDir+newName);
        if (newSetup.exists()) {
          OrderedRIPConfig existingSetup = new OrderedRIPConfig(newSetupDir+newName);
	  HQNvector newlist = (HQNvector)existingSetup.get("/DeviceManagerEntry");
	  String nameKey = null;
	  // Target indices below 21 key devices by /Device, later ones by /DeviceName.
	  if (to <  21) nameKey = "/Device";
	  else	        nameKey = "/DeviceName";
	  mergeConfigArray(list, newlist, nameKey, null);
	  oldSetup.put("/DeviceManagerEntry",newlist);
        }

	File outSetup = new File(outSetupDir);
        if (!outSetup.exists())
         outSetup.mkdirs();

        oldSetup.dump(outSetupDir+newName);
      }
      UpgradeGUI.displayMessage("Plugins and devices migration completed.\n");
    }

    return true;
  }



  /*****************************************************************
   *
   * Migration for Kodak HXM Approval and RIP related HXM settings.
   *
   *****************************************************************/
  private boolean upgradeKodakApprovalSpecific(int from, int to, String oldPath, String newPath) {
    String separator = SystemProperty.getFileSeparator();
    String oldFile = oldPath + "Devices" + separator + "Approval" + separator + "misc" + separator;
    String newFile = newPath + "Devices" + separator + "Approval" + separator + "misc" + separator;
    String outFile = newPath + "newSW" + separator + "Devices" + separator + "Approval" + separator + "misc" + separator;
    OrderedRIPConfig oldSetups = null;
    OrderedRIPConfig newSetups = null;

    // Runs only when upgradeDevices found an approval plugin in the target and the target index is
    // above 48.
    if (targetApprovalPSPlugin == null && targetApprovalXPPlugin == null) {
      return true;
    }

    if (to <= 48) {
      return true;
    }

    /* do we have a source version of HXMs? */
    if (from > 48) {
      // Only sources above index 48 have approval setups to read.
      oldApprovalSetups = (HQNvector)(new OrderedRIPConfig(oldFile+"ApprovalSetups").get("/ApprovalSetups"));
    }

    /* patch each old HXM setup to the required format */
    if (oldApprovalSetups != null && oldApprovalSetups.size() > 0) {
      for (int i = 0; i < oldApprovalSetups.size(); i++) {
        // Each setup is converted in place, then merged by /SetupName into the target's list, or
        // into an empty list when the target has no file.
        updateVersion.approvalSetups(from, to, (OrderedRIPConfig)oldApprovalSetups.elementAt(i));
      }

      /* merge into the target RIP's settings */
      if (!new File(newFile+"ApprovalSetups").exists()) {
        approvalSetups = new HQNvector();
      }
      else {
        newSetups = new OrderedRIPConfig(newFile+"ApprovalSetups");
        approvalSetups = (HQNvector)newSetups.get("/ApprovalSetups");
      }
      mergeConfigArray(oldApprovalSetups, approvalSetups, "/SetupName", null);
      newSetups = new OrderedRIPConfig();
      newSetups.put("/ApprovalSetups", approvalSetups);
      /* copy across the merged settings */
      File outFile1 = new File(outFile);
      if (!outFile1.exists()) outFile1.mkdirs();
      newSetups.dump(outFile+"ApprovalSetups");
    }
    // Both statics are cleared once the merged setups are written.
    oldApprovalSetups = null;
    approvalSetups = null;

    /* do we have a source version of Kodak recipes? */
    if (from >= 22) {
      // From index 22, recipes are read, converted, merged by /Name into the target's recipe list
      // and written. Both recipe files are read unconditionally.
      oldSetups = new OrderedRIPConfig(oldFile+"KodakRecipe");
      HQNvector oldRecipe = (HQNvector)(oldSetups.get("/RecipeColors"));
      for (int i = 0; i < oldRecipe.size(); i++) {
        updateVersion.kodakRecipe(from, to, (OrderedRIPConfig)oldRecipe.elementAt(i));
      }

      /* merge the settings in with the target RIP */
      newSetups = new OrderedRIPConfig(newFile+"KodakRecipe");
      HQNvector newRecipe = (HQNvector)(newSetups.get("/RecipeColors"));
      mergeConfigArray(oldRecipe, newRecipe, "/Name", null);
      newSetups = new OrderedRIPConfig();
      newSetups.put("/RecipeColors", newRecipe);
      /* direct the settings file to the (possibly new) version folder */
      File outFile1 = new File(outFile);
      if (!outFile1.exists()) outFile1.mkdirs();
      newSetups.dump(outFile+"KodakRecipe");
    }

    // Aliases and groups are copied as they are, and the copy results are not checked.
    if (from > 48) {
      if (new File(oldFile+"ColorAliases").exists()) {
        copyFiles(oldFile+"ColorAliases", outFile+"ColorAliases", false);
      }
      if (new File(oldFile+"ColorGroups").exists()) {
        copyFiles(oldFile+"ColorGroups", outFile+"ColorGroups", false);
      }
    }

    return true;
  }

  /*****************************************************************
   *
   * Migration for Color profiles for Emulation, Press or ICC.
   *
   *
   *****************************************************************/
  private boolean upgradeProfileAndColorrenderings(int from, int to, String oldPath, String newPath, String profileType, LinkedList excludeList) {
    // Handles one profileType, Press, Emulations or ICC; upgradeColorProfiles calls it once for
    // each.
    String separator       = SystemProperty.getFileSeparator();
    String outFile         = newPath+"newSW"+separator+"Config"+separator;
    String newFile         = newPath+"Config"+separator;

    // migrate the shared color profile for Press or Emulation
    if ( profileType.equals("Press") || (profileType.equals("Emulations") && from > 61 && to > 61) ) {
      // With both indices above 61, emulations live beside press profiles under Config, using the
      // singular folder name, and are handled like Press.
      if (profileType.equals("Emulations"))
        profileType = "Emulation";
      // Despite its name, this path is under the source SW folder.
      String newProfilePath = oldPath+"Config"+separator+profileType+separator+"Profiles"+separator;
      File newProfileFile = new File (newProfilePath);

      // There may not be Press or Emulation color profile folder in upgrade package.
      if (!newProfileFile.exists())
        return true;

      UpgradeGUI.displayMessage("\nMigrating "+profileType+" color profiles ... \n");
      if ( !upgradeProfiles(from, to, false, newProfilePath, newFile+profileType+separator+"Profiles"+separator, outFile+profileType+separator+"Profiles"+separator, " * ", " - ", excludeList) ) {
        return false;
      }

      // migration of Press or Emulation color rendering dictionary folder
      if (profileType.equals("Emulation") || (profileType.equals("Press") && from > 35) ) {
        // Emulation renderings are always copied; Press renderings only for sources above index
        // 35.
        String newRenderPath = oldPath+"Config"+separator+profileType+separator+"colorrenderings"+separator+profileType;
        String outputRenderPath = newPath+"newSW"+separator+"Config"+separator+profileType+separator+"colorrenderings"+separator+profileType;
        String oldRenderPath = newPath+"Config"+separator+profileType+separator+"colorrenderings"+separator+profileType;

        File newRenderFile = new File(newRenderPath);

        // check if the emulation color rendering dictionary folder actually exists
        if (newRenderFile.exists()) {
          checkAndCopy(newRenderPath, outputRenderPath, oldRenderPath, null, null, null);
        }
      }
      UpgradeGUI.displayMessage(profileType+" color profiles migration completed\n");
    } else if (profileType.equals("Emulations")  && from <= 61) {
      // Sources at 61 or below keep emulations under Config/Profiles/Emulations.
      String newProfilePath = oldPath+"Config"+separator+"Profiles"+separator+profileType+separator;
      File dir = new File(newProfilePath);
      if (!dir.exists()) return true;
      UpgradeGUI.displayMessage("\nMigrating " + profileType + " color profiles ... \n");

      String sourcePath = newPath+"Config"+separator+"Profiles"+separator+profileType+separator;
      String targetPath = newPath+"newSW"+separator+"Config"+separator+"Profiles"+separator+profileType+separator;

      String warning = "";
      dir = new File (newProfilePath);
      if (dir.exists() && dir.isDirectory()) {
        String [] list = dir.list(new MigrateFilter());

        // create the ouput folder for the new migrated files
        File sDir = new File (targetPath);
        if (!sDir.exists())
          sDir.mkdirs();

        // Emulation profiles using external CRDs have to be re-imported
        int pos = 100;
        for( int i = 0; i < list.length; i++ ) {
          // For targets above 61 these profiles are not copied. The names of profiles with
          // external CRDs are collected for a warning.
          if (to > 61) {
            OrderedRIPConfig tmpProfile = new OrderedRIPConfig(newProfilePath+separator+list[i]);
            if (tmpProfile.get("/Profile/ExternalCRDs") != null) {
              warning += " "+list[i];
              // A newline is inserted about every 100 characters: when the text first reaches 100
              // to 199 characters a newline is added and the threshold moves to 200.
              if (warning.length()/pos == 1) {
                warning += "\n";
                pos+=100;
              }
            }
          } else if (from <= 20 && to > 20) {
            // Crossing index 20, each profile absent from the target is converted and written; a
            // conversion failure fails the whole step.
            OrderedRIPConfig oldProfile = new OrderedRIPConfig(oldPath+"Config"+separator+"Profiles"+separator+profileType+separator+list[i]);

            if ( !new File( sourcePath+list[i] ).exists() ) {
              if (!updateVersion.profile(from, to, oldProfile)) {
                UpgradeGUI.displayMessage(" - Profile \""+list[i]+"\" cannot be migrated.\n");
                return false;
              }
              oldProfile.dump( targetPath+list[i]);
              UpgradeGUI.displayMessage(" - Profile \""+list[i]+"\" migrated.\n");
            }
          } else {
            // Otherwise, profiles missing from the target are copied unchanged.
            checkAndCopy( newProfilePath+separator+list[i], targetPath+list[i], newFile+"Profiles"+separator+profileType+separator+list[i], " * ", " - ", null);
          }
        }

        if (warning.length() > 0 && to > 61) {
          UpgradeGUI.displayWarning("Warning: Please note that the following emulation profiles need to be re-imported into target RIP after migration: "+warning);
        }
      }
      UpgradeGUI.displayMessage(profileType+" color profiles migration completed\n");
    }

    // ICC profiles are copied from the iccprofiles folder at the SW root.
    if (profileType.equals("ICC")) {
      File iccFolder = new File(oldPath+"iccprofiles");
      if (iccFolder.exists()) {
        UpgradeGUI.displayMessage("\nMigrating ICC profiles ... \n");
        checkAndCopy(oldPath+"iccprofiles", newPath+"newSW"+separator+"iccprofiles", newPath+"iccprofiles", " * ", " - ", null);
        UpgradeGUI.displayMessage("\nICC profiles migration completed.\n");
      }
    }

    // Press device links are copied in addition to the Press profiles above.
    if (profileType.equals("Press")) {
      File deviceLinkProfileFolder = new File(oldPath+"Config"+separator+profileType+separator+"colorspaces");
      if (deviceLinkProfileFolder.exists()) {
        UpgradeGUI.displayMessage("\nMigrating device link profiles for Press ... \n");
        checkAndCopy(oldPath+"Config"+separator+profileType+separator+"colorspaces", newPath+"newSW"+separator+"Config"+separator+profileType+separator+"colorspaces", newPath+"Config"+separator+profileType+separator+"colorspaces", " * ", " - ", null);
        UpgradeGUI.displayMessage("\nDevice link profile migration completed.\n");
      }
    }

    return true;
  }


  /*****************************************************************
   *
   * Migration for Color profiles. This includes Press color profile,
   * emulation profile and ICC profiles. It also includes the ICC
   * color rendering dictionaries.
   *
   *****************************************************************/

  private boolean upgradeColorProfiles(int from, int to, String oldPath, String newPath) {
    String separator = SystemProperty.getFileSeparator();

    if (!isFileMappingSetUp()) return false;

    // Press uses the press exclusion list, while emulations and ICC use the colour list; doUpgrade
    // fills both before the HCMS step.
    if (!upgradeProfileAndColorrenderings(from, to, oldPath, newPath, "Press", updateVersion.excludePressProfiles))
      return false;

    if (!upgradeProfileAndColorrenderings(from, to, oldPath, newPath, "Emulations", updateVersion.excludeColourProfiles))
      return false;

    if (!upgradeProfileAndColorrenderings(from, to, oldPath, newPath, "ICC", updateVersion.excludeColourProfiles))
      return false;

    /** migrate ICC colour rendering dictionaries **/

    if (from < 9) {  // no colour rendering dictionaries for source version index below 9
      return true;
    }

    UpgradeGUI.displayMessage("\nMigrating ICC color rendering dictionaries ... \n");
    // The converter supplies the CRD subfolder for each version index; a null on either side fails
    // the step.
    String crdFromPath = updateVersion.getCRDsubpath(from);
    String crdToPath   = updateVersion.getCRDsubpath(to);

    if (crdFromPath == null || crdToPath == null)
      return false;

    String source = oldPath+crdFromPath;

    File srcDir = new File(source);

    if (srcDir.exists() && srcDir.isDirectory()) {
       String [] crdFiles = srcDir.list(new MigrateFilter());
       for (int i = 0; i < crdFiles.length; i++) {
         String newName = Upgrade.newMapping.getGuiName(Upgrade.oldMapping.getPSName(crdFiles[i]));
         String crdPath = newPath+"newSW"+separator+crdToPath;
         File crdFile = new File(crdPath);
         // A CRD is copied under its mapped name only when the target has no file with the source
         // name; existing ones are reported as not migrated.
         if (!new File(newPath+crdToPath+separator+crdFiles[i]).exists()) {
	   if (!crdFile.exists())
	     crdFile.mkdirs();
	   if (!copy(source+separator+crdFiles[i], crdPath+separator+newName))
	     return false;
	   UpgradeGUI.displayMessage(" - CRD \""+crdFiles[i]+"\" migrated.\n");
         } else {
	   UpgradeGUI.displayMessage(" - CRD \""+crdFiles[i]+"\" cannot be migrated.\n");
	 }
      }
    }
    UpgradeGUI.displayMessage("ICC color rendering dictionaries migration completed.\n");
    return true;
  }

  /*****************************************************************
   *
   * Migration for so-called "Color profiles", i.e. Emulations, Presses, iccs, etc.
   *
   *****************************************************************/
  private boolean upgradeProfiles (int from, int to, boolean looseFile, String fromDeviceProfilePath, String fromProfileToPath, String outputProfilePath, String chokeSign, String mgSign, LinkedList excludeList) {
    // fromDeviceProfilePath is the source profile folder, fromProfileToPath the matching target
    // folder checked for existing entries, and outputProfilePath the staging folder. chokeSign and
    // mgSign prefix the skipped and migrated messages.
    String separator = SystemProperty.getFileSeparator();
    File path1;

    path1 = new File(fromDeviceProfilePath);
    if (!path1.exists() || !path1.isDirectory())
      return true;

    String[] deviceProfiles = path1.list(new MigrateFilter());

    for ( int i = 0; i < deviceProfiles.length; i++ ) {
      String currentPath = fromDeviceProfilePath+deviceProfiles[i];
      path1 = new File(currentPath);

      // if ICCProfiles contains loose files, copy them
      File path2 = null;
      // Layout: group, then device folder, then profile. to_path rebuilds group/device with the
      // device name mapped to the target's on-disk name.
      if (path1.isDirectory()) {
        String[] profiles = path1.list(new MigrateFilter());
        for (int j = 0; j < profiles.length; j++) {
          path2 = new File(currentPath+separator+profiles[j]);
          String to_path = deviceProfiles[i]+separator+newMapping.getGuiName(oldMapping.getPSName(profiles[j]));
          // if they are actually dir(device-level folder), then copy
          if (path2.isDirectory()) {
            // Crossing index 20, each profile not already in the target is converted and written,
            // and a conversion failure ends the step.
            if (from <= 20 && to > 20) {
	      String[] profileList = path2.list(new MigrateFilter());

              for (int k = 0; k < profileList.length; k++) {
                if (!new File(fromProfileToPath+to_path+separator+profileList[k]).exists()) {
                  OrderedRIPConfig oldProfile = new OrderedRIPConfig(currentPath+separator+profiles[j]+separator+profileList[k]);
                   if (!updateVersion.profile(from, to, oldProfile)) {
                     if (chokeSign != null)
                       UpgradeGUI.displayMessage(chokeSign+"Profile \""+profileList[k]+"\" cannot be migrated.\n");
                     return false;
                   }
                  // only create plugin path if not already created
                  File of = new File(outputProfilePath+to_path);
                  if (!of.exists()) of.mkdirs();
                  oldProfile.dump(outputProfilePath+to_path+separator+profileList[k]);
                  if (mgSign != null)
                    UpgradeGUI.displayMessage(mgSign+"Profile \""+profileList[k]+"\" migrated.\n");
                }
                else if (chokeSign != null) {
                   UpgradeGUI.displayMessage(chokeSign+"Profile \""+profileList[k]+"\" already exists in the target RIP.\n");
                }
              }
            } else {
		// Otherwise checkAndCopy copies the device folder, skipping existing and excluded entries.
		checkAndCopy(currentPath+separator+profiles[j], outputProfilePath+to_path, fromProfileToPath+to_path, chokeSign, mgSign, excludeList);
            }
          // if they are loose files, just copy
          } else if ( looseFile == true ) {
            if ( !( new File(fromProfileToPath+to_path).exists() ) ) {
              new File(outputProfilePath+deviceProfiles[i]).mkdirs();
              copy( fromDeviceProfilePath+to_path, outputProfilePath+to_path);
              if (mgSign != null)
                UpgradeGUI.displayMessage( mgSign+"Profile \""+deviceProfiles[i]+"\" migrated.\n");
            }
            else if (chokeSign != null) {
              UpgradeGUI.displayMessage(chokeSign+"Profile \""+deviceProfiles[i]+"\" already exists in the target RIP.\n");
            }
          }
        }
      }
    }
    return true;
  }

  /*****************************************************************
   *
   * This subroutine migrates the user input sources.
   * Spool folder paths are rewritten from the source to the target SW folder.
   *
   *****************************************************************/
  private boolean upgradeInputs(int from, int to, String oldPath, String newPath) {
    String separator = SystemProperty.getFileSeparator();
    String sourceInputs     = oldPath+separator+"Config"+separator+"Inputs";
    String targetInputs     = newPath+separator+"Config"+separator+"Inputs";
    String outputInputs     = newPath+"newSW"+separator+"Config"+separator+"Inputs";
    // if source inputs file doesn't exist, do nothing
    File targetInputFile_File = new File(sourceInputs);
    // No source Inputs file means nothing to do.
    if ( !targetInputFile_File.exists() || !targetInputFile_File.isFile()) {
       return true;
    } else {
      // Only sources at index 9 or above are read.
      if (from >= 9) {
        UpgradeGUI.displayMessage("\nMigrating input channels ...\n");
        File sourceInputsFile = new File(sourceInputs);
        if (!sourceInputsFile.exists() || !sourceInputsFile.isFile()) {
          UpgradeGUI.displayWarning("Nothing to migrate");
          return true;
        }

        OrderedRIPConfig sourceInputs_OrderedRIPConfig = new OrderedRIPConfig(sourceInputs);
        if (!updateVersion.inputsManager(from, to, sourceInputs_OrderedRIPConfig))
          return false;
        HQNvector sourceInputChannels = (HQNvector) sourceInputs_OrderedRIPConfig.get("/InputChannels");
        for (int i = 0;i < sourceInputChannels.size();i++) {
          OrderedRIPConfig iChannel = (OrderedRIPConfig) sourceInputChannels.elementAt(i);
          // For spool folder channels, the complete, error and watched folder paths are moved from
          // the source SW folder to the target's by alterFolders.
          if (((String) iChannel.get("/ChannelClass")).equals("(SpoolFolder)")) { // rewrite the spool folder paths
            OrderedRIPConfig iParam = (OrderedRIPConfig) iChannel.get("/InputChannelParameters");
            iParam.put("/Complete", alterFolders((String) iParam.get("/Complete"), oldPath, newPath));
            iParam.put("/Error", alterFolders((String) iParam.get("/Error"), oldPath, newPath));
            iParam.put("/Folder", alterFolders((String) iParam.get("/Folder"), oldPath, newPath));
          }
        }

        File targetInputsFile = new File(targetInputs);
        // With no target file, the rewritten source channels are written as they are.
        if (!targetInputsFile.exists() || !targetInputsFile.isFile()) {
          sourceInputs_OrderedRIPConfig.dump(outputInputs);
        } else {
          OrderedRIPConfig targetInputs_OrderedRIPConfig = new OrderedRIPConfig(targetInputs);
          HQNvector targetInputChannels = (HQNvector) targetInputs_OrderedRIPConfig.get("/InputChannels");
          if (sourceInputChannels == null || targetInputChannels == null)
            return false;
          boolean existChannel;
          for (int i = 0;i < sourceInputChannels.size();i++) {
            OrderedRIPConfig sChannel = (OrderedRIPConfig) sourceInputChannels.elementAt(i);
            existChannel = false;
            for (int j = 0;j < targetInputChannels.size();j++) {
              //check if old setup exists in new config
              OrderedRIPConfig tChannel = (OrderedRIPConfig) targetInputChannels.elementAt(j);
              // A channel equal to a target channel is already present and is not added.
              if (sChannel.equals(tChannel)) {
                existChannel = true;
                break;
              }
            }

            if (!existChannel) {
              // A channel without /Device, or any target channel without one, fails the step.
              String sourceValue = (String) sChannel.get("/Device");
              if (sourceValue == null)
                return false;

              //check if device name has been used by a current channel
              boolean usedName = false;
              for (int k = 0;k < targetInputChannels.size();k++) {
                OrderedRIPConfig tChannel = (OrderedRIPConfig) targetInputChannels.elementAt(k);
                String tmp = (String) tChannel.get("/Device");
                if (tmp == null)
                  return false;
                if (tmp.equals(sourceValue)) {
                  usedName = true;
                  break;
                }
              }

              String newName = null;
              // The device string has the form written below, "(%ip:" plus the name plus "%)", so
              // the five-character prefix and two-character suffix are cut: "(%ip:Spool%)" gives
              // "Spool".
              String oldName = sourceValue.substring(5,sourceValue.length()-2);
              if (usedName) {
                try {
                  // When the name is already taken, MigratedName supplies a new one and the
                  // channel is renamed before being appended.
                  newName = (MigratedName.getInstance()).getMigratedName(oldName);
                  sChannel.put("/Device","(%ip:" + newName + "%)");
                  UpgradeGUI.displayMessage(" - Input channel \"" + oldName + "\" migrated as \"" + newName + "\".\n");
                }
                catch (OperationFailedException et) {
                  UpgradeGUI.displayMessage(et.getMessage());
                  return false;
                }
              } else {
                UpgradeGUI.displayMessage(" - Input channel \"" + oldName + "\" migrated.\n");
              }

              targetInputChannels.addElement(sChannel);
            }
          }

          targetInputs_OrderedRIPConfig .dump(outputInputs);
        }
      }
        UpgradeGUI.displayMessage("Input channels migration completed.\n");
    }
    return true;
  }

  /*****************************************************************
   *
   * Migrating inksets and trapsets together.
   *
   *****************************************************************/
  private boolean upgradeTrapSets(int from, int to, String oldPath, String newPath) {
    String separator = SystemProperty.getFileSeparator();
    String outTrap = null;

    // ink set manager only exists for version index above 61
    if (to > 61) {
      // From target index 62 the target's ink sets are loaded into inkSets even if the source has
      // none, so upgradepsu can add to them. Source ink sets are merged only when the source index
      // is also above 61.
      String tmpInkPath = newPath+"Config"+separator+"InkManager";
      OrderedRIPConfig inkConfig = new OrderedRIPConfig(tmpInkPath);
      inkSets = (HQNvector) inkConfig.get("/InkSets");
      if (from > 61) {
        UpgradeGUI.displayMessage("\nMigrating inksets ... \n");
        tmpInkPath = oldPath+"Config"+separator+"InkManager";
        OrderedRIPConfig oldInks = new OrderedRIPConfig(tmpInkPath);
        HQNvector oldInksV = (HQNvector) oldInks.get("/InkSets");
        mergeConfigArray(oldInksV, inkSets, "/InkSetName", " - ");
        UpgradeGUI.displayMessage("Inksets migration completed\n");
      }
    }

    String tmpTrapPath;
    // The source layout depends on the source index: below 54 the first file name, 54 to 61 the
    // second, above 61 the third. The target side uses the same ranges and also picks the top key.
    if (from < 54) {
      tmpTrapPath = oldPath+"Config"+separator+"Trapping"+separator+"TrapSets";
    }
    else if (from <= 61) {
      tmpTrapPath = oldPath+"Config"+separator+"Trapping"+separator+"TrapWorks";
    }
    else {
      tmpTrapPath = oldPath+"Config"+separator+"Trapping"+separator+"TrapPro";
    }

    String key = null;
    if (to < 54) {
      outTrap = newPath+"Config"+separator+"Trapping"+separator+"TrapSets";
      key = "/TrapSets";
    }
    else if (to <= 61) {
      outTrap = newPath+"Config"+separator+"Trapping"+separator+"TrapWorks";
      key = "/TrapPrefs";
    }
    else {
      outTrap = newPath+"Config"+separator+"Trapping"+separator+"TrapPro";
      key = "/TrapPrefs";
    }

    if (new File(tmpTrapPath).exists()) {
      UpgradeGUI.displayMessage("\nMigrating trapsets ... \n");
      OrderedRIPConfig oldTrapSets = new OrderedRIPConfig(tmpTrapPath);
      if (!updateVersion.trapSets(from, to, oldTrapSets))
        return false;
      // When the target file exists, each source trap set whose name is already used there is
      // renamed through MigratedName, and the rename is recorded in trapNamesTable for
      // correctTrapSetName. All source trap sets are then appended.
      if (new File(outTrap).exists()) {
        HQNvector oldTraps = (HQNvector)oldTrapSets.get(key);
        HQNvector newTraps = (HQNvector) (new OrderedRIPConfig(outTrap)).get(key);
        // If either list is absent nothing is merged, and trapSets takes the target list as read.
        if (oldTraps != null && newTraps != null) {
          for (int i = 0; i < oldTraps.size(); i++) {
            OrderedRIPConfig oTrap = (OrderedRIPConfig)(oldTraps.elementAt(i));
            String oTrapName = (String)oTrap.get("/Name");

            for (int j = 0; j < newTraps.size(); j++) {
              if (oTrapName.equals( (String)((OrderedRIPConfig)newTraps.elementAt(j)).get("/Name"))) {
                try {
                  String newTrapName = "(" + (MigratedName.getInstance()).getMigratedName(StringUtil.pstostring(oTrapName)) + ")";
                  oTrap.put("/Name", newTrapName);
                  trapNamesTable.put(oTrapName, newTrapName);
                  UpgradeGUI.displayMessage(" - Trapset \""+StringUtil.unescapeAllParentheses(StringUtil.pstostring(oTrapName))+"\" migrated as \"" + StringUtil.unescapeAllParentheses(StringUtil.pstostring(newTrapName)) + "\".\n");
                }
                catch (OperationFailedException etrap) {
                  UpgradeGUI.displayMessage(etrap.getMessage());
                  return false;
                }
                break;
              } else if (j == newTraps.size() - 1) {
                UpgradeGUI.displayMessage(" - Trapset \""+StringUtil.unescapeAllParentheses(StringUtil.pstostring(oTrapName))+"\" migrated.\n");
              }
            }
          }

          for (int i = 0; i < oldTraps.size(); i++) {
            newTraps.addElement((OrderedRIPConfig)oldTraps.elementAt(i));
          }
        }
        trapSets = newTraps;
      } else {
        // With no target file, the converted source list is used as it is.
        trapSets = (HQNvector)oldTrapSets.get(key);
        UpgradeGUI.displayMessage(" - All trapsets in \"" + tmpTrapPath + "\" migrated.\n");
      }
     UpgradeGUI.displayMessage("Trapsets migration completed.\n");
    }
    return true;
  }

  /*****************************************************************
   * Migration for Imposition Manager.
   *****************************************************************/
  private boolean upgradeImpositionManager(int from, int to, String oldPath, String newPath) {
    String separator = SystemProperty.getFileSeparator();
    String inputFile = oldPath + separator + "Config" + separator + "ImpositionManager";
    // if source ImpositionManager file doesn't exist, do nothing
    File imposFile = new File(inputFile);
    if ( !imposFile.exists() || !imposFile.isFile()) {
       return true;
    } else {
      UpgradeGUI.displayMessage("\nMigrating Imposition Manager ...\n");
      // The target file must hold /ImpositionManager with /ImpositionSetups, otherwise the step
      // fails.
      OrderedRIPConfig currentRoot = new OrderedRIPConfig(newPath + "Config" + separator + "ImpositionManager");
      OrderedRIPConfig currentImposManagerNode = (OrderedRIPConfig)currentRoot.get("/ImpositionManager");
      if (currentImposManagerNode == null) return false;
      HQNvector currentSetups = null;
      currentSetups = (HQNvector)currentImposManagerNode.get("/ImpositionSetups");
      if (currentSetups == null) return false;
      //
      OrderedRIPConfig oldRoot = new OrderedRIPConfig(inputFile);
      if (oldRoot == null) return false;
      // The source's units setting replaces the target's, and source setups are converted and
      // merged by /Name into the target list.
      String units = (String) ((OrderedRIPConfig) oldRoot.get("/ImpositionManager")).get("/Units");

     HQNvector oldSetups = (HQNvector) ((OrderedRIPConfig) oldRoot.get("/ImpositionManager")).get("/ImpositionSetups");
     if (oldSetups == null) return false;
     updateVersion.impositionManager(from, to, oldSetups);
     mergeConfigArray(oldSetups, currentSetups, "/Name", " - ");
     currentImposManagerNode.put("/Units",units);
     currentRoot.dump(newPath+"newSW"+separator+"Config"+separator+"ImpositionManager");
     //
     UpgradeGUI.displayMessage("Imposition Manager migration completed.\n");
     return true;
    }
  }

  /*****************************************************************
   *
   * This subroutine merges two vectors of config objects.
   *
   * Parameters:
   * oldConfigArray = OldObjects
   * currentConfigArray = Current Objects in Target Path
   * label = key used to identify each element in array
   * wantDebug = prefix for progress messages, or null for none
   *
   * If obj in oldconfigarray already exists in current array, do nothing;
   * if key of old obj can find matched key in current array, replace
   *  else, just append old obj to current array.
   *
   *****************************************************************/
  public static void mergeConfigArray (HQNvector oldConfigArray, HQNvector currentConfigArray,
                                       Object label, String wantDebug) {
    // Both vectors are changed. Example: current [A, B1] and old [A, B2, C], where B matches by
    // name: A is removed from old as an exact duplicate, B2's values are copied into B1 and B2
    // removed, and then C is appended. Current becomes [A, B1 updated, C] and old is left as [C].
    int i;
    int p;

    // remove all recurring elements first
    //
    for (i=0; i < currentConfigArray.size(); ++i) {
      RIPConfig cur = (RIPConfig)currentConfigArray.elementAt(i);
      // An exact duplicate is simply dropped from the old list.
      if ((p = oldConfigArray.indexOf(cur)) != -1)
        oldConfigArray.removeElementAt(p);
      else if ((p = oldConfigArray.indexOf(new RIPConfigHasSameNameKey(cur, label))) != -1) {
        // A name match under the RIPConfigHasSameNameKey probe built from cur and label; label may
        // be one key or, as in upgradeConfigRIP, a vector of keys.
        RIPConfig temp = (RIPConfig)oldConfigArray.elementAt(p);
        cur.copy(temp);
        oldConfigArray.removeElementAt(p);
        // Messages appear only with a prefix and a single String label.
        if ((wantDebug != null) && (label instanceof String)) {
          UpgradeGUI.displayMessage(wantDebug + "\"" + StringUtil.unescapeAllParentheses(StringUtil.pstostring((String)temp.get((String)label)))
                            + "\" migrated.\n");
        }
      }
    }
    for (i=0; i < oldConfigArray.size(); ++i) {
      currentConfigArray.addElement(oldConfigArray.elementAt(i));
      if ((wantDebug != null) && (label instanceof String)) {
        UpgradeGUI.displayMessage(wantDebug + "\"" + StringUtil.unescapeAllParentheses(StringUtil.pstostring((String)((RIPConfig)oldConfigArray.elementAt(i)).get((String)label))) + "\" migrated.\n");
      }
    }
  }

  /*****************************************************************
   *
   * Copies the press calibration (.ps) files from the source folder
   * into the target folder, optionally upper-casing the file names.
   *
   *****************************************************************/
  private void kodakCopyPressCalFiles(String  fromOldPressPath,
                                             String  toOldPressPath,
                                             String  emulationDirPath,
                                             boolean	upperCase_FileName) {
    File    oldPressPath   = new File(fromOldPressPath);
    boolean makeTargetDir = true;

    // A missing source folder means nothing to copy.
    if ( !oldPressPath.exists() ) {
      return;
    }

    String [] pressCals = oldPressPath.list(new MigrateFilter());

    for (int i = 0; i < pressCals.length; i++) {
      String toFile = (String)pressCals[i];
      // Any letter case of the ".ps" ending is accepted; other files are skipped.
      if ( !( toFile.endsWith(".ps") || toFile.endsWith(".PS") ||
              toFile.endsWith(".Ps") || toFile.endsWith(".pS") ) ) {
        continue;
      }
      // The target folder is created once, and only when at least one file qualifies.
      if ( makeTargetDir ) {
        new File(toOldPressPath).mkdirs();
        makeTargetDir = false;
      }

      if (upperCase_FileName)
        toFile = toFile.toUpperCase();

      copy(fromOldPressPath+pressCals[i], toOldPressPath+toFile);
    }
  }
  
  /********************************/
  /********************************/
  public static boolean isFileMappingSetUp() {
    // Warns and returns false when either mapping is null; most steps call this first.
    boolean setup = true;
    if (newMapping == null || oldMapping == null) {
       setup = false;
       UpgradeGUI.displayWarning("The filemapping has not been set up correctly.");
    }
    return setup;
  }
  /********************************/
  /*  return true if migration is from a 32bit to a 64bit Windows platform    */
  /********************************/
  public static boolean is32BitTo64Bit(String oldSW, String newSW) {
    // On Windows only, true when the source Devices folder holds a 32-bit binary of the tiff or
    // testnone plugin and the target holds a 64-bit binary of either. Other platforms always give
    // false.
    String separator = SystemProperty.getFileSeparator();
    // only check Windows platforms; otherwise return false
    if (RuntimeOptions.runningOnWindows()) {
      File old32 = new File(oldSW + "Devices" + separator + "tiff" + separator + "tiff.i32");
      File new64 = new File(newSW + "Devices" + separator + "tiff" + separator + "tiff.i64");
      File old32_1 = new File(oldSW + "Devices" + separator + "testnone" + separator + "testnone.i32");
      File new64_1 = new File(newSW + "Devices" + separator + "testnone" + separator + "testnone.i64");
      if (((old32 != null) && old32.exists()) || ((old32_1 != null) && old32_1.exists())) {
        if (((new64 != null) && new64.exists()) || ((new64_1 != null) && new64_1.exists())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Rewrites a PostScript string path so that the part equal to the source root is replaced by the
   * target root, and returns it re-escaped and wrapped in parentheses.
   */
  private static String alterFolders(String oldFolder, String oldRoot, String newRoot) {
    File d1;
    String stripRoot = "";
    String newPath = "";

    // The folder is unwrapped from its PostScript string and unescaped before comparison.
    oldFolder = StringUtil.unescapeAllBackslashes(StringUtil.pstostring(oldFolder));

    if (RuntimeOptions.runningOnMacOS()) {
      // On macOS, paths are compared in colon form: a leading /Volumes and a leading slash are
      // removed from both roots, slashes become colons, and the folder is used as it is.
      if (RuntimeOptions.runningOnMacOSX()) {
        String strip = "/Volumes";
        if (oldRoot.startsWith(strip))
          oldRoot = oldRoot.substring(strip.length());
        if (newRoot.startsWith(strip))
          newRoot = newRoot.substring(strip.length());
      }

      // take off leading slash, and swap slashes for colons
      if (oldRoot.startsWith("/"))
        oldRoot = oldRoot.substring(1);
      if (newRoot.startsWith("/"))
        newRoot = newRoot.substring(1);

      newRoot = StringUtil.slashesToColons(newRoot);
      oldRoot = StringUtil.slashesToColons(oldRoot);
      newPath = oldFolder;
    }
    // Windows
    else if (RuntimeOptions.runningOnWindows()) {
      // On Windows, both the root and the folder go through File.getPath and get a trailing
      // separator, so a folder equal to the root still matches.
      d1 = new File(oldRoot);
      oldRoot = d1.getPath() + File.separator;

      d1 = new File(oldFolder);
      newPath = d1.getPath() + File.separator;
    }
    // Unix
    else {
      // On other platforms both are normalised by File.getPath, without a trailing separator.
      d1 = new File(oldRoot);
      oldRoot = d1.getPath();

      d1 = new File(oldFolder);
      newPath = d1.getPath();
    }

    int pos = 0;
    // Only the first occurrence is replaced, and any text before it is kept. When the old root is
    // not found the folder is returned unchanged apart from re-escaping.
    if ((pos = newPath.indexOf(oldRoot)) != -1) {
      stripRoot = newPath.substring(0, pos) + newRoot;
      oldFolder = stripRoot + (newPath.substring(pos + oldRoot.length()));
    }

    return "(" + StringUtil.escapeAllBackslashes(oldFolder) + ")";
  }

  /*****************************************************************
   *
   * Load CSSDevices into dynamic CLASSes for easy access
   *
   *****************************************************************/
  private void readCSSDevices(String fromPath, OrderedRIPConfig cssDevices) {
     File path1;

     // Needs newMapping, because device files are named by target on-disk names and keyed by their
     // PostScript names.
     if (newMapping == null) {
       UpgradeGUI.displayWarning("The filemapping has not been set up correctly.");
       return;
     }

     path1 = new File(fromPath);
     if (path1.exists() && path1.isDirectory()) {
       String [] devices = path1.list(new MigrateFilter());
       if (devices == null || devices.length == 0) return;

       for (int i=0; i<devices.length; i++) {
         // First pass: one entry per device file, holding that file's style list.
         String device = newMapping.getPSName(StringUtil.escapeAllParentheses(devices[i]));
         newCSSDevice(device, cssDevices);
         ((OrderedRIPConfig)cssDevices.get(device)).put("/CSSEntries", (HQNvector)(new OrderedRIPConfig(fromPath+devices[i])).get("/CSSEntries"));
       }

       // Second pass: each device's /CSSID is set to its largest InternalID, so addCSSDevice
       // continues from there. With IDs 1, 3 and 7 it becomes "7"; a device with no styles gets
       // "0".
       for (int j=0; j<devices.length;j++) {
         OrderedRIPConfig styles = (OrderedRIPConfig)cssDevices.get(newMapping.getPSName(StringUtil.escapeAllParentheses(devices[j])));
         Integer curID = new Integer(0), tmpID;
         HQNvector currentStyles = (HQNvector) styles.get("/CSSEntries");
         for (int i = 0; i < currentStyles.size(); i++) {
           OrderedRIPConfig style = (OrderedRIPConfig)currentStyles.elementAt(i);
           tmpID = new Integer((String)style.get("/InternalID"));
           if (tmpID.intValue() > curID.intValue()) curID = tmpID;
         }
         styles.put("/CSSID", curID.toString());
       }
     }
  }

  /*****************************************************************
   *
   * Write out CSSDevices
   *
   *****************************************************************/
  private boolean writeCSSDevices( int from, int to, String toPath, OrderedRIPConfig cssDevices, String fromCSS_Manager, String toCSS_Manager) {
     if (!isFileMappingSetUp()) return false;

     // Every device in the table is written, including target devices that gained nothing.
     for( Enumeration enumDev = cssDevices.keysElements(); enumDev.hasMoreElements(); ) {
       HashEntry he = (HashEntry)(enumDev.nextElement());
       String device_Key_name = ((com.solvatro.util.Key)(he.key)).getName();
       device_Key_name = StringUtil.unescapeAllParentheses(device_Key_name);
       // From target index 24, a ".mig" key created in upgradepsu has its base name mapped and the
       // suffix added again. For example, base "X" with mapped file name "Y" gives "Y.mig".
       if (to >= 24 && device_Key_name.endsWith(".mig")) {
            String newDevice = newMapping.getGuiName(device_Key_name.substring(0, device_Key_name.lastIndexOf(".mig")));
            device_Key_name = newDevice + ".mig";
       }
       OrderedRIPConfig device = (OrderedRIPConfig)(he.value);
       // /CSSID only tracks ID allocation, so it is removed before writing.
       device.remove("/CSSID");
       // ink types are dropped from the colorants for target version index above 61
       if (to > 61) {
         // For targets above 61, the ink type is dropped from every colorant of every style.
         HQNvector styles = (HQNvector)device.get("/CSSEntries");
         for (int j = 0; j < styles.size(); j++) {
            HQNvector colorant_List =  (HQNvector)((OrderedRIPConfig)styles.elementAt(j)).get("/ColorantList");
            for (int k = 0; k < colorant_List.size(); k++) {
              OrderedRIPConfig colorant = (OrderedRIPConfig) colorant_List.elementAt(k);
              if (colorant.get("/ColorantInkType") != null) {
                colorant.remove("/ColorantInkType");
              }
            }
         }
       }
       device.dump(toPath+newMapping.getGuiName(device_Key_name));
     }

     // CSSManager is rebuilt only if the target has one: its /Devices entry is replaced by the
     // list separationsManager fills. A failed conversion returns the user's choice.
     File path1 = new File(fromCSS_Manager);
     if (path1.exists() && path1.isFile()) {
       OrderedRIPConfig manager = new OrderedRIPConfig(fromCSS_Manager);
       HQNvector newCSSDevices = new HQNvector();
       if (!updateVersion.separationsManager(from, to, newCSSDevices)) {
         return UpgradeGUI.getUserOK("The CSSManager could not be migrated.\nDo you wish to continue?");
       }
       ((OrderedRIPConfig)manager.get("/CSSManager")).put("/Devices", newCSSDevices);
       manager.dump(toCSS_Manager);
     }

     return true;
  }

  /*****************************************************************
   *
   * New CSS styles supports internalIDs, so for each CSSDevice, old
   * cssid has to be migrated as newID. For devices/internalIDs that are
   * new in the current OS, their ids will just be the increment based
   * on the maximum number of existing internalIDs.
   *
   *****************************************************************/
  public static String addCSSDevice(OrderedRIPConfig newStyle, OrderedRIPConfig data, String CMSname) {
    // The device must already be in data, created by newCSSDevice or readCSSDevices. The counter
    // is incremented and the style takes it as its InternalID: with /CSSID "7" the style gets "8"
    // and /CSSID becomes "8".
    OrderedRIPConfig styles = (OrderedRIPConfig)data.get(CMSname);


    Integer id = new Integer((String)styles.get("/CSSID"));
    id = new Integer(id.intValue()+1);
    styles.put("/CSSID", id.toString());
    newStyle.put("/InternalID", id.toString());
    ((HQNvector)styles.get("/CSSEntries")).addElement(newStyle);
    return id.toString();
  }

  /*****************************************************************
   *
   * get the separation style entry
   *
   *****************************************************************/
  public static OrderedRIPConfig getCSSDevice(String cssDevice, String internalID) {
     // Returns the style with a matching InternalID, or null when the table, device or ID is
     // missing; callers pass the PostScript device name.
     if (cssDevicesTable != null) {
        OrderedRIPConfig dev = (OrderedRIPConfig)cssDevicesTable.get(cssDevice);
        if (dev != null) {
           HQNvector styles = (HQNvector)dev.get("/CSSEntries");
           for (int i = 0; i < styles.size(); i++) {
              OrderedRIPConfig tmpdev = (OrderedRIPConfig)styles.elementAt(i);
              if (((String)tmpdev.get("/InternalID")).equals(internalID))
                return tmpdev;
           }
        }
     }
     return null;
  }
  
  /*****************************************************************
   *
   * Initiate cssdevices from newcs by newname
   *
   *****************************************************************/
  public static void newCSSDevice(String newName, OrderedRIPConfig newcs, OrderedRIPConfig data) {
    // An existing device entry is left unchanged. A new one shares the /CSSEntries vector of newcs
    // and starts its counter at "0".
    OrderedRIPConfig tmp = (OrderedRIPConfig)data.get(newName);
    if (tmp == null) {
      tmp = new OrderedRIPConfig();
      HQNvector newstyles = new HQNvector();
      tmp.put("/CSSID", "0");
      tmp.put("/CSSEntries", newcs.get("/CSSEntries"));
      data.put(newName, tmp);
    }
  }
  
  /*****************************************************************
   *
   * Initiate cssdevices and create empty styles
   *
   *****************************************************************/
  public static void newCSSDevice(String newName, OrderedRIPConfig data) {
    // An existing device entry is left unchanged; a new one starts with an empty style list and
    // counter "0".
    OrderedRIPConfig tmp = (OrderedRIPConfig)data.get(newName);
    if (tmp == null) {
      tmp = new OrderedRIPConfig();
      HQNvector newstyles = new HQNvector();
      tmp.put("/CSSID", "0");
      tmp.put("/CSSEntries", newstyles);
      data.put(newName, tmp);
    }
  }

  /*****************************************************************
   *
   * New indexing order: top level by PSName, second level by device internal ID
   *
   *****************************************************************/
  public static void newidEntry(String PSPluginName) {
    // Must be called before addid for the same device, since addid expects the inner table to
    // exist. An existing table is kept.
    if (cssidTable.get(PSPluginName) == null) {
      OrderedRIPConfig et = new OrderedRIPConfig();
      cssidTable.put(PSPluginName, et);
    }
  }

  /*****************************************************************
   *
   * mapping from old internalID to new based on the above table
   *
   *****************************************************************/
  public static String getMappedCSSID( String deviceName, String oldID ) {
    // Keys are tested through Key.lookup; an unknown device or ID returns oldID itself.
    if (cssidTable.containsKey(Key.lookup(deviceName))) {
      OrderedRIPConfig t = (OrderedRIPConfig)cssidTable.get(deviceName);
      if (t != null && t.containsKey(Key.lookup(oldID))) {
        return (String)t.get(oldID);
      }
    }
    return oldID;       // no mapping known, keep the old ID
  }

  /*****************************************************************
   *
   * add an old-new pair internalID lookup table for current Separation Style
   *
   *****************************************************************/
  public static void addid (String deviceName, String oldID, String newID) {
    // A later pair for the same old ID replaces the earlier one.
    OrderedRIPConfig et = (OrderedRIPConfig)cssidTable.get(deviceName);
    et.put(oldID, newID);
  }

  /******************************/
  /******************************/
  private static boolean copy(String oldFile, String newFile) {
    // Wraps both paths in HqnFile.
    return copy(new HqnFile(oldFile), new HqnFile(newFile));
  }

  /**********************************************************
   * copy oldFile to newFile
   */
  private static boolean copy(HqnFile oldFile, HqnFile newFile) {
    // Failures from HqnFile.copy are printed to standard output and returned as false; several
    // callers do not check the result.
    boolean retval = false;

    try {
      oldFile.copy(newFile);
      retval = true;
    } catch (IOException e) {
      System.out.println("IOException thrown during copy of "+oldFile+" to "+ newFile + "\n");
      System.out.println(e + "\n");
    } catch (UnsupportedOperationException e) {
      System.out.println("UnsupportedOperationException thrown during copy of "+oldFile+" to "+ newFile + "\n");
      System.out.println(e + "\n");
    }
    return retval;
  }

  /**
    Page Setup's color management information now may have trapset name
    changed. Therefore, default ucr, trapping references must change accordingly.
  */
  private static void correctTrapSetName(int from, int to, OrderedRIPConfig pageSetup) {
    if (pageSetup == null) return;
    pageSetup = (OrderedRIPConfig)pageSetup.get("/PageSetup");
    if (pageSetup == null) return;
    OrderedRIPConfig colorInfo  = (OrderedRIPConfig)pageSetup.get("/UCRTrap");
    if (colorInfo == null) return;
    // Target indices below 54 store the trap reference in /TrapType, later ones in /TrapSet.
    String trapName  = to < 54 ? "/TrapType" : "/TrapSet" ;
    String newTrapName = (String) colorInfo.get(trapName);

    // Only names that were renamed during upgradeTrapSets are replaced.
    if (trapNamesTable != null && trapNamesTable.containsKey(Key.lookup(newTrapName))) {
      colorInfo.put(trapName,(String)trapNamesTable.get(newTrapName));
    }
  }

  private static void correctPluginName(OrderedRIPConfig pageSetup) {
    if (pageSetup == null) return;
    pageSetup = (OrderedRIPConfig)pageSetup.get("/PageSetup");
    if (pageSetup == null) return;
    String plugin  = (String)pageSetup.get("/Plugin");  // e.g. (plugin_name.i32)
    if (plugin == null) return;
    // Example: "(tiff.i32)" is cut before its last dot and becomes "(tiff.i64)". Other endings are
    // left unchanged.
    if (plugin.endsWith(".i32)")) { // x86 versions of the Solvatro plugins
      String plugin_name = plugin.substring(0,plugin.lastIndexOf("."));
      pageSetup.put("/Plugin", plugin_name + ".i64)");
    }
  }

  /**
   * for traps whose name conflicts with existing ones, we add a + to
   * the trapset name until there is no conflict
   *
  */
  private static String addToVector(HQNvector vector, OrderedRIPConfig newTsets, String label) {
     // Trace: adding "(A)" where "(A)" and "(A+)" already exist gives "(A+)", then "(A++)", which
     // is free, so the entry is appended and "(A++)" returned. The entry's own label is changed on
     // the way.
     String name = (String)newTsets.get(label);
     for (int i = 0; i < vector.size(); i++) {
       if (name.equals((String)((OrderedRIPConfig)vector.elementAt(i)).get(label))) {
         newTsets.put(label, "(" + StringUtil.pstostring(name) + "+)");
         return addToVector(vector, newTsets, label);
       }
     }
     // no conflict
     vector.addElement(newTsets);
     return name;
  }

  /**
   * new RIP system allows color setups to be per printing device and color space.
   * This routine finds the corresponding hcms list based on this criteria, create if needed.
   */
  private static HQNvector findColorSetups(String deviceName, String space) {
     // Missing levels are created, so the returned vector is always a live part of colorSetups,
     // and anything added to it is written by dumpColorSetups.
     OrderedRIPConfig deviceList = (OrderedRIPConfig)colorSetups.get(deviceName);
     HQNvector setups;
     if (deviceList == null) {
       deviceList = new OrderedRIPConfig();
       colorSetups.put(deviceName, deviceList);
     }
     setups = (HQNvector)deviceList.get(space);
     if (setups == null) {
       setups = new HQNvector();
       deviceList.put(space, setups);
     }
     return setups;
  }

  /**
   * After migration, color setups are stored into appropriate places
   */
  private static void dumpColorSetups(String toPath) {
    String separator = SystemProperty.getFileSeparator();
    for ( Enumeration enumDev = colorSetups.keysElements(); enumDev.hasMoreElements(); ) {
       HashEntry he = (HashEntry)(enumDev.nextElement());
       String device_Key_name = ((com.solvatro.util.Key)(he.key)).getName();
       // The device folder is the target's file name for the PostScript device key, unescaped, and
       // is created when missing.
       String deviceName = toPath + separator + StringUtil.unescapeAllParentheses(Upgrade.newMapping.getGuiName(device_Key_name));
       OrderedRIPConfig device = (OrderedRIPConfig)(he.value);
       File d = new File (deviceName);
       if (!d.exists()) {
         d.mkdirs();
       }

       for (Enumeration enumDevicess=device.keysElements(); enumDevicess.hasMoreElements();) {
         HashEntry h = (HashEntry)(enumDevicess.nextElement());
         String ssname = ((com.solvatro.util.Key)(h.key)).getName();
         // Each color space's list is written under /HCMS to a file named after the space key.
         OrderedRIPConfig newhcms = new OrderedRIPConfig();
         newhcms.put("/HCMS", (HQNvector)(h.value));
         newhcms.dump(deviceName + separator + ssname);
       }
     }
  }

  /**
   * Exact, case-sensitive names of the four process inks get fixed defaults, returned as strings
   * ready to store; any other name gets "1.0".
   */
  private String getInkDefaultDensity(String name) {
     if (name.equals("Cyan")) return "0.54";
     if (name.equals("Magenta")) return "0.65";
     if (name.equals("Yellow")) return "0.12";
     if (name.equals("Black")) return "1.72";
     return "1.0";
  }
}
