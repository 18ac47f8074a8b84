/*
 * Runs the migration of each kind of stored configuration across a range of upgrade steps, where
 * each integer names one step (as labelled in the case comments) and a range covers the steps from
 * start up to end minus one. Each public method loops over that range. For the steps it handles,
 * it creates the matching upgrader from the versions package and passes it the setting. Most
 * methods chain a boolean status so that the first failure stops later steps. The constructor
 * takes a snapshot of device parameters from the destination tree, which page setup migration and
 * device renaming use later. Helpers for separations, HCMS entries and device parameters are
 * shared by several public entry points.
 */
package com.solvatro.DPP.Migrate.upgrade;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.parser.RIPConfig;
import com.solvatro.DPP.Migrate.upgrade.versions.U_4d1r0_to_4d1r2;
import com.solvatro.DPP.Migrate.upgrade.versions.U_4d1r6b_to_4d5r0pre;
import com.solvatro.DPP.Migrate.upgrade.versions.U_4d5last_to_5d0r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_4d5r0pre_to_4d5r0b1;
import com.solvatro.DPP.Migrate.upgrade.versions.U_4d5r1_to_4d5r1e;
import com.solvatro.DPP.Migrate.upgrade.versions.U_5d0r0_to_5d1r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_5d1last_to_5d3r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_5d1r0_to_5d1r1;
import com.solvatro.DPP.Migrate.upgrade.versions.U_5d3last_to_5d5r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_5d3r0_to_5d3r1;
import com.solvatro.DPP.Migrate.upgrade.versions.U_5d3r1_to_5d3r2;
import com.solvatro.DPP.Migrate.upgrade.versions.U_5d3r4_to_5d3r4a;
import com.solvatro.DPP.Migrate.upgrade.versions.U_5d3r4last_to_5d3r5;
import com.solvatro.DPP.Migrate.upgrade.versions.U_5d5last_to_6d0r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_5d5r0last_to_5d5r1;
import com.solvatro.DPP.Migrate.upgrade.versions.U_5d5r1_to_5d5r1a;
import com.solvatro.DPP.Migrate.upgrade.versions.U_5d5r1prewh_to_5d5r1w;
import com.solvatro.DPP.Migrate.upgrade.versions.U_6d0r0_to_6d0r1;
import com.solvatro.DPP.Migrate.upgrade.versions.U_6d0r1_to_6d2r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_6d2r0_to_6d3r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_6d3r0_to_6d4r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_6d4last_to_7d0r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_7d0r0_to_7d1r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_7d1r0_to_7d2r0;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.DPP.Migrate.util.SystemProperty;
import com.solvatro.util.HQNvector;
import com.solvatro.util.HashEntry;
import com.solvatro.util.Key;

import java.io.File;
import java.util.Enumeration;

/**
 * Holds the source and destination roots for one migration run and the destination device
 * snapshot, and no other state. Every call creates fresh upgrader objects, so one instance serves
 * every setting category.
 */
public class UpgradeToNextVersion {

  /**
   * Root of the installation being migrated from. It is passed unchanged to the upgraders that
   * read old files, and several of their constructors also take it.
   */
  String from_path;
  /**
   * Root of the installation being migrated to. readPluginSpecificPSUData appends Config, Devices
   * and DevPrefs to it with no separator in between, so it must end with a separator for the path
   * to land under it.
   */
  String to_path;
  /**
   * One OrderedRIPConfig per destination DevPrefs file that has output device parameters, each
   * holding /Order, /OutputDeviceParameters and /Device. The constructor fills it, and it is never
   * reassigned afterwards.
   */
  HQNvector pluginSpecificPSUData;

  public UpgradeToNextVersion(String fromPath, String toPath) {
    from_path = fromPath;
    to_path = toPath;
    // Read once here, so every page setup migrated with this instance is compared against the same
    // destination snapshot. A missing DevPrefs directory gives an empty vector rather than an
    // error.
    pluginSpecificPSUData = readPluginSpecificPSUData(to_path);
  }

  /**
   * Reads the output device parameters of every device in the 'to'
   * DevPrefs directory, together with their key order and device name,
   * so they can be used later when creating default device parameters.
   */
  private HQNvector readPluginSpecificPSUData(String basePath) {
    HQNvector pluginSpecificData = new HQNvector();
    // The separator comes from SystemProperty, so the DevPrefs path is built with the platform
    // separator between Config, Devices and DevPrefs.
    String newFile = SystemProperty.getFileSeparator();
    String dPrefsDirectory = basePath + "Config" + newFile + "Devices" + newFile + "DevPrefs";
    File devicePrefsDirectory = new File(dPrefsDirectory);
    if (devicePrefsDirectory.exists() && devicePrefsDirectory.isDirectory()) {
      // File.list returns null on an I/O error, and the loop condition checks for that before
      // indexing.
      String[] fileNames = devicePrefsDirectory.list();
      for (int index = 0; (fileNames != null) && (index < fileNames.length); index++) {
        // A fresh record and order list are built for each file, so no two records share a vector.
        OrderedRIPConfig from = new OrderedRIPConfig();
        HQNvector oldOrder = new HQNvector();
        OrderedRIPConfig userPrefs = new OrderedRIPConfig(dPrefsDirectory + newFile + fileNames[index]);
        // Descends into /DeviceUserPrefs. Files without that entry give null and are skipped by
        // the next test.
        userPrefs = (OrderedRIPConfig) userPrefs.get("/DeviceUserPrefs");
        if ((userPrefs != null) && userPrefs.containsKey(Key.lookup("/OutputDeviceParameters"))) {
          OrderedRIPConfig parameters = (OrderedRIPConfig) userPrefs.get("/OutputDeviceParameters");
          // Key names are collected in their stored order, so the original parameter ordering
          // travels with the record under /Order.
          Enumeration e = parameters.keysElements();
          while (e.hasMoreElements()) {
            oldOrder.addElement(((Key) ((HashEntry) e.nextElement()).key).getName());
          }
          from.put("/Order", oldOrder);
          from.put("/OutputDeviceParameters", parameters);
          // The device name is wrapped in parentheses. upgradeDeviceParameters compares it with a
          // page buffer type by plain string equality, so a match needs the buffer type to carry
          // the same brackets.
          from.put("/Device", "(" + Upgrade.newMapping.getPSName(fileNames[index]) + ")");
          pluginSpecificData.addElement(from);
        }
      }
    }
    // Returns an empty vector when the directory is absent or no file has /OutputDeviceParameters
    // under /DeviceUserPrefs.
    return pluginSpecificData;
  }

  public boolean preamble(int start, int end, String id) {
    // Only the starting step picks the action, with no loop over the range. Any start from 2 to 8
    // gets the 4d1r6b upgrader's preamble, any other start does nothing, and true is returned
    // whatever end is.
    switch (start) {
    case 2: // 1r0
    case 3: // 1r1
    case 4: // 1r2
    case 5: // 1r3
    case 6: // 1r4
    case 7: // 1r5
    case 8: // 1r6b
      // A new upgrader is created for this call, so no upgrader state carries from preamble to
      // postamble through this class.
      U_4d1r6b_to_4d5r0pre r6b_to_r0pre = new U_4d1r6b_to_4d5r0pre();
      r6b_to_r0pre.preamble(id);
      break;
    }
    return true;
  }

  public boolean postamble(int start, int end, String id) {
    // Chooses by start alone, as preamble does. Starts 2 to 8 run the 4d1r6b postamble and start
    // 20 runs the 4d5last postamble, so a run starting at 2 gets only the first group's postamble
    // even when end passes 20. Always returns true.
    switch (start) {
    case 2: // 1r0
    case 3: // 1r1
    case 4: // 1r2
    case 5: // 1r3
    case 6: // 1r4
    case 7: // 1r5
    case 8: // 1r6b
      U_4d1r6b_to_4d5r0pre r6b_to_r0pre = new U_4d1r6b_to_4d5r0pre();
      r6b_to_r0pre.postamble(id);
      break;
    case 20: // 4d5last to 5d0r0
      U_4d5last_to_5d0r0 last_to_r0 = new U_4d5last_to_5d0r0(id);
      last_to_r0.postamble(id);
      break;
    }
    return true;
  }

  public void approvalSetups(int start, int end, OrderedRIPConfig config) {
  }

  /**
   * Only step 48 has a recipe change. The config is edited in place and no status is reported
   * back.
   */
  public void kodakRecipe(int start, int end, OrderedRIPConfig config) {
    for (int version = start; version < end; version++) {
      switch (version) {
      case 48: // 5d3r4last to 5d3r5
        U_5d3r4last_to_5d3r5 last_to_5d3r5 = new U_5d3r4last_to_5d3r5();
        last_to_5d3r5.kodakRecipe(config);
        break;
      }
    }
  }

  /**
   * Runs every page setup step in range in order and stops at the first step that returns false.
   * Device parameters are upgraded only if all steps succeeded. Example: start 60 and end 66 run
   * steps 61, 62, 63, 64 and 65.
   */
  public boolean pageSetup(int start, int end, OrderedRIPConfig config, String id) {
    CSSResult result;
    OrderedRIPConfig css = null;
    String cssName = "";
    boolean status = true;
    int separations_status = 0;
    for (int version = start; status && (version < end); version++) {
      switch (version) {
      case 2: // 1r0 to 1r2
        U_4d1r0_to_4d1r2 r0_to_r2 = new U_4d1r0_to_4d1r2();
        status = r0_to_r2.dopsu(config, id);
        break;
      case 8: // 4d1r6b to 4d5r0pre
        U_4d1r6b_to_4d5r0pre _r6b_to_r0pre = new U_4d1r6b_to_4d5r0pre(from_path);
        status = _r6b_to_r0pre.dopsu(config, from_path, to_path, id);
        break;
      case 14: // 4d5r1 to 4d5r1e
        U_4d5r1_to_4d5r1e r1_to_r1e = new U_4d5r1_to_4d5r1e();
        // This step's return value is not read, so it cannot stop the chain.
        r1_to_r1e.dopsu(config);
        break;
      case 20: // 4d5last to 5d0r0
        U_4d5last_to_5d0r0 last_to_r0 = new U_4d5last_to_5d0r0(from_path);
        // This step returns a CSSResult holding a code plus an optional separation setup and its
        // name, instead of a boolean.
        result = last_to_r0.dopsu(config, from_path, to_path, id);
        // 2 = ok, 0 = error
        status = (result.result == 2);
        if (status) {
          css = result.css;
          cssName = result.cssName;
          if (css != null) {
            // The separation setup found here goes through the whole separation chain from start,
            // not just from step 21, with its name used as the id. A result of 1 (deleted) still
            // counts as success; only 0 fails the page setup.
            separations_status = migrateSeps(start, end, css, cssName);
            status = (separations_status != 0);
          }
        }
        break;

      case 22: // 5d1r0 to 5d1r1
        U_5d1r0_to_5d1r1 r0_to_r1 = new U_5d1r0_to_5d1r1();
        status = r0_to_r1.dopsu(config, from_path, to_path, id);
        break;
      case 35: // 5d1last to 5d3r0
        U_5d1last_to_5d3r0 last_to_5d3r0 = new U_5d1last_to_5d3r0();
        status = last_to_5d3r0.dopsu(config, from_path, to_path, id);
        break;
      case 46: // 5d3r4 to 5d3r4a
        U_5d3r4_to_5d3r4a r4_to_5d3r4a = new U_5d3r4_to_5d3r4a();
        // This step also receives the destination device parameter snapshot taken by the
        // constructor.
        status = r4_to_5d3r4a.dopsu(config, from_path, to_path, id, pluginSpecificPSUData);
        break;
      case 53: // 5d3last to 5d5r0
        U_5d3last_to_5d5r0 last_to_5d5r0 = new U_5d3last_to_5d5r0();
        status = last_to_5d5r0.dopsu(config, from_path, to_path, id);
        break;
      case 56: // 5d5r0last to 5d5r1
        U_5d5r0last_to_5d5r1 last_to_5d5r1 = new U_5d5r0last_to_5d5r1();
        status = last_to_5d5r1.dopsu(config, from_path, to_path, id);
        break;
      case 61: // 5d5last to 6d0r0
        U_5d5last_to_6d0r0 last_to_6d0r0 = new U_5d5last_to_6d0r0();
        status = last_to_6d0r0.dopsu(config, from_path, to_path, id);
        break;
      case 62: // 6d0r0 to 6d0r1
        U_6d0r0_to_6d0r1 r0_to_6d0r1 = new U_6d0r0_to_6d0r1();
        status = r0_to_6d0r1.dopsu(config, from_path, to_path, id);
        break;
      case 63: // 6d0r1 to 6d2r0
        U_6d0r1_to_6d2r0 r1_to_6d2r0 = new U_6d0r1_to_6d2r0();
        status = r1_to_6d2r0.dopsu(config, from_path, to_path, id);
        break;
      case 64: // 6d2r0 to 6d3r0
        U_6d2r0_to_6d3r0 r2_to_6d3r0 = new U_6d2r0_to_6d3r0();
        status = r2_to_6d3r0.dopsu(config, from_path, to_path, id);
        break;
      case 65: // 6d3r0 to 6d4r0
        U_6d3r0_to_6d4r0 r3_to_6d4r0 = new U_6d3r0_to_6d4r0();
        status = r3_to_6d4r0.dopsu(config, from_path, to_path, id);
        break;
      case 68: // 6d4last to 7d0r0
        U_6d4last_to_7d0r0 last_to_7d0r0 = new U_6d4last_to_7d0r0();
        status = last_to_7d0r0.dopsu(config, from_path, to_path, id);
        break;
      case 69: // 7d0r0 to 7d1r0
        U_7d0r0_to_7d1r0 r0_to_7d1r0 = new U_7d0r0_to_7d1r0();
        status = r0_to_7d1r0.dopsu(config, from_path, to_path, id);
        break;

      }
    }
    if (status) {
      // Runs after all steps, so it reads /PageSetup, including /Plugin and /PageBufferType, as
      // the steps left it.
      status = upgradeDeviceParameters(start, end, config, id);
    }
    return status;
  }

  /**
   * Sends each entry of the /CSSEntries vector through migrateSeps. An error returns false at once
   * and leaves later entries unmigrated. A deleted entry is recorded through Upgrade.addid with -1
   * as its new id and removed from the vector.
   */
  public boolean separations(int start, int end, OrderedRIPConfig config, String id) {
    HQNvector separations = (HQNvector) config.get("/CSSEntries");
    int status, size = separations.size();
    for (int index = 0; index < size; index++) {
      OrderedRIPConfig separation = (OrderedRIPConfig) separations.elementAt(index);
      status = migrateSeps(start, end, separation, id);
      // 0 = error
      if (status == 0) {
        return false;
      }
      // 1 = entry deleted
      if (status == 1) {
        Upgrade.newidEntry(id);
        Upgrade.addid(id, (String) separation.get("/InternalID"), "-1");
        // Decrementing index and size after removal keeps the scan on the entry that slid into
        // this slot. With three entries and the second deleted, index drops to 0 and then rises to
        // 1, which now holds the former third entry.
        separations.removeElementAt(index--);
        size--;
      }
    }
    return true;
  }

  /**
   * Passes a three-state status through the separation steps and stops as soon as a step reports
   * anything other than 2. A deletion at step 21 therefore skips steps 22, 35 and 48.
   */
  private int migrateSeps(int start, int end, OrderedRIPConfig separation, String id) {
    // 2 = ok, 1 = deleted, 0 = error
    int status = 2;
    if (separation == null) {
      // A null setup counts as an error, so separations returns false for a null entry.
      return 0;
    }
    for (int version = start; (status == 2) && (version < end); version++) {
      switch (version) {
      case 21: // 5d0r0 to 5d1r0
        U_5d0r0_to_5d1r0 r0_to_r1 = new U_5d0r0_to_5d1r0();
        status = r0_to_r1.doseparations(separation, from_path, to_path, id);
        break;
      case 22: // 5d1r0 to 5d1r1
        U_5d1r0_to_5d1r1 r0_to_5d1r1 = new U_5d1r0_to_5d1r1(from_path);
        status = r0_to_5d1r1.doseparations(separation, from_path, to_path, id);
        break;
      case 35: // 5d1last to 5d3r0
        U_5d1last_to_5d3r0 last_to_5d3r0 = new U_5d1last_to_5d3r0();
        status = last_to_5d3r0.doseparations(separation, from_path, to_path, id);
        break;
      case 48: // 5d3r4last to 5d3r5
        U_5d3r4last_to_5d3r5 last_to_5d3r5 = new U_5d3r4last_to_5d3r5();
        status = last_to_5d3r5.doseparations(separation, from_path, to_path, id);
        break;
      }
    }
    return status;
  }

  /**
   * Only steps 20 and 21 touch the separations manager entries, which are edited in place. A false
   * from step 20 skips step 21.
   */
  public boolean separationsManager(int start, int end, HQNvector entries) {
    boolean status = true;
    for (int version = start; status && (version < end); version++) {
      switch (version) {
      case 20: // 4d5last to 5d0r0
        U_4d5last_to_5d0r0 last_to_r0 = new U_4d5last_to_5d0r0();
        status = last_to_r0.doCSSManager(entries);
        break;
      case 21: // 5d0r0 to 5d1r0
        U_5d0r0_to_5d1r0 r0_to_r1 = new U_5d0r0_to_5d1r0();
        status = r0_to_r1.doCSSManager(entries);
        break;
      }
    }
    return status;
  }

  /**
   * isCStoBP is forwarded only to steps 20 and 22. The timestamp reset after the loop runs only
   * when every step succeeded.
   */
  public boolean calibration(int start, int end, OrderedRIPConfig config, boolean isCStoBP) {
    boolean status = true;
    for (int version = start; status && (version < end); version++) {
      switch (version) {
      case 8: // 4d1r6b to 4d5r0pre
        U_4d1r6b_to_4d5r0pre _r6b_to_r0pre = new U_4d1r6b_to_4d5r0pre(from_path);
        status = _r6b_to_r0pre.docalibration(config);
        break;
      case 9: // 4d5r0pre to 4d5r0b1
        U_4d5r0pre_to_4d5r0b1 r0pre_to_r0b1 = new U_4d5r0pre_to_4d5r0b1();
        status = r0pre_to_r0b1.docalibration(config);
        break;
      case 20: // 4d5last to 5d0r0
        U_4d5last_to_5d0r0 last_to_r0 = new U_4d5last_to_5d0r0();
        status = last_to_r0.docalibration(config, isCStoBP);
        break;
      case 22: // 5d1r0 to 5d1r1
        U_5d1r0_to_5d1r1 r0_to_r1 = new U_5d1r0_to_5d1r1();
        status = r0_to_r1.docalibration(config, isCStoBP);
        break;
      case 53: // 5d3last to 5d5r0
        U_5d3last_to_5d5r0 last_to_5d5r0 = new U_5d3last_to_5d5r0();
        status = last_to_5d5r0.docalibration(config);
        break;
      case 56: // 5d5r0last to 5d5r1
        U_5d5r0last_to_5d5r1 last_to_5d5r1 = new U_5d5r0last_to_5d5r1();
        status = last_to_5d5r1.docalibration(config);
        break;
      case 58: // 5d5r1 to 5d5r1a
        U_5d5r1_to_5d5r1a r1_to_r1a = new U_5d5r1_to_5d5r1a();
        status = r1_to_r1a.docalibration(config);
        break;
      }
    }
    // reset ProfileTimestamp to 0 in every calibration group
    if (status) {
      HQNvector groups = (HQNvector) config.get("/CalibrationGroup");
      for (int index = 0; index < groups.size(); index++) {
        OrderedRIPConfig elementAt = (OrderedRIPConfig) groups.elementAt(index);
        // The timestamp is stored as the string 0, not as a number.
        elementAt.put("/ProfileTimestamp", "0");
        // The element written back is the same object just edited, so this stores the same
        // reference in its own slot.
        groups.setElementAt(elementAt, index);
      }
    }
    return status;
  }

  /**
   * Applies the HCMS steps in range to one entry. missingPairs and id are passed unchanged to
   * every step; both are null when called from createDefaultNoColorSetup.
   */
  private boolean hcmsEntry(int start, int end, OrderedRIPConfig hcmsEntry, HQNvector missingPairs, String id) {
    boolean status = true;
    for (int version = start; status && (version < end); version++) {
      switch (version) {
      case 20: // 4d5last to 5d0r0
        U_4d5last_to_5d0r0 last_to_r0 = new U_4d5last_to_5d0r0();
        status = last_to_r0.doHCMS(hcmsEntry, missingPairs, id);
        break;
      case 61: // 5d5last to 6d0r0
        U_5d5last_to_6d0r0 last_to_6d0r0 = new U_5d5last_to_6d0r0();
        status = last_to_6d0r0.doHCMS(hcmsEntry, missingPairs, id);
        break;
      case 63: // 6d0r1 to 6d2r0
        U_6d0r1_to_6d2r0 r1_to_r2 = new U_6d0r1_to_6d2r0();
        status = r1_to_r2.doHCMS(hcmsEntry, missingPairs, id);
        break;
      case 64: // 6d2r0 to 6d3r0
        U_6d2r0_to_6d3r0 r2_to_6d3r0 = new U_6d2r0_to_6d3r0();
        status = r2_to_6d3r0.doHCMS(hcmsEntry, missingPairs, id);
        break;
      case 68: // 6d4last to 7d0r0
        U_6d4last_to_7d0r0 last_to_7d0r0 = new U_6d4last_to_7d0r0();
        status = last_to_7d0r0.doHCMS(hcmsEntry, missingPairs, id);
        break;
      case 69: // 7d0r0 to 7d1r0
        U_7d0r0_to_7d1r0 r0_to_7d1r0 = new U_7d0r0_to_7d1r0();
        status = r0_to_7d1r0.doHCMS(hcmsEntry, missingPairs, id);
        break;
      }

    }
    return status;
  }

  public boolean hcms(int start, int end, HQNvector hcmsEntries, HQNvector missingHCMSEntries, String id) {
    boolean status = true;
    // Entries are processed in vector order, all sharing one missingHCMSEntries vector. The first
    // failing entry ends the loop, leaving later entries unmigrated.
    for (int index = 0; status && (index < hcmsEntries.size()); index++) {
      OrderedRIPConfig hcmsEntry = (OrderedRIPConfig) hcmsEntries.elementAt(index);
      status = hcmsEntry(start, end, hcmsEntry, missingHCMSEntries, id);
    }
    return status;
  }

  /**
   * Returns null unless the range includes step 61. Once that step builds the default setup,
   * tmpConfig is non-null and the loop ends.
   */
  public OrderedRIPConfig createDefaultNoColorSetup(int start, int end) {
    OrderedRIPConfig tmpConfig = null;
    for (int version = start; (tmpConfig == null) && (version < end); version++) {
      switch (version) {
      case 61: // 5d5last to 6d0r0
        U_5d5last_to_6d0r0 last_to_6d0r0 = new U_5d5last_to_6d0r0();
        tmpConfig = last_to_6d0r0.createDefaultNoColorSetup();
        // The new setup comes from the 5d5last to 6d0r0 step, so it is carried through the HCMS
        // steps from 62 up to end. The status of that pass is not checked.
        hcmsEntry(62, end, tmpConfig, null, null);
        break;
      }
    }
    return tmpConfig;
  }

  /**
   * Only step 61 changes screen names; a false result ends the loop.
   */
  public boolean screenNames(int start, int end, OrderedRIPConfig config) {
    boolean status = true;
    for (int version = start; status && (version < end); version++) {
      switch (version) {
      case 61: // 5d5last to 6d0r0
        U_5d5last_to_6d0r0 last_to_6d0r0 = new U_5d5last_to_6d0r0();
        status = last_to_6d0r0.doScreenNames(config);
        break;
      }
    }
    return status;
  }

  /**
   * Neither start nor version affects the result. Each protected screen's plugin id is looked up
   * in Upgrade.pluginMap and replaced when a mapping exists. Unmapped ids are left as they are,
   * and true is always returned.
   */
  public boolean protectedScreen(int start, int version, HQNvector protectedScreens) {
    // Convert the old plugin names to new ones.
    for (int i = 0; i < protectedScreens.size(); i++) {
      OrderedRIPConfig screen = (OrderedRIPConfig) protectedScreens.elementAt(i);
      String oldPluginId = (String) screen.get("/ProtScreenPluginID");
      String newPluginId = (String) Upgrade.pluginMap.get(oldPluginId);
      if (newPluginId != null) {
        screen.put("/ProtScreenPluginID", newPluginId);
      }
    }
    return true;
  }

  /**
   * Applies the same mapping as protectedScreen, but to /ProtDevPluginID. Unmapped ids stay
   * unchanged and the result is always true.
   */
  public boolean protectedDevice(int start, int version, HQNvector protectedDevices) {
    // Convert the old plugin names to new ones.
    for (int i = 0; i < protectedDevices.size(); i++) {
      OrderedRIPConfig screen = (OrderedRIPConfig) protectedDevices.elementAt(i);
      String oldPluginId = (String) screen.get("/ProtDevPluginID");
      String newPluginId = (String) Upgrade.pluginMap.get(oldPluginId);
      if (newPluginId != null) {
        screen.put("/ProtDevPluginID", newPluginId);
      }
    }
    return true;
  }

  /**
   * The loop has no status check, so the returned status comes from the last step run, which can
   * only be step 69. A range without 69 returns true.
   */
  public boolean pluginExtra(int start, int end, HQNvector pluginExtras) {
    boolean status = true;
    for (int version = start; version < end; version++) {
      switch (version) {
      case 69: // 7d0r0 to 7d1r0
        U_7d0r0_to_7d1r0 _7d0r0_to_7d1r0 = new U_7d0r0_to_7d1r0();
        status = _7d0r0_to_7d1r0.doPluginExtra(pluginExtras);
        break;
      }
    }
    return status;
  }

  /**
   * Steps 8 and 20 edit the device manager vector in place. A failure at 8 skips 20.
   */
  public boolean deviceManager(int start, int end, HQNvector deviceManager) {
    boolean status = true;
    for (int version = start; status && (version < end); version++) {
      switch (version) {
      case 8: // 4d1r6b to 4d5r0pre
        U_4d1r6b_to_4d5r0pre _r6b_to_r0pre = new U_4d1r6b_to_4d5r0pre();
        status = _r6b_to_r0pre.doDevices(deviceManager);
        break;
      case 20: // 4d5last to 5d0r0
        U_4d5last_to_5d0r0 last_to_r0 = new U_4d5last_to_5d0r0();
        status = last_to_r0.doDevices(deviceManager);
        break;
      }
    }
    return status;
  }

  /**
   * Merges plugin path pairs from steps 20, 35 and 59 into one RIPConfig through
   * PluginUtil.concatPluginPathMapping, in step order. The version argument doubles as the loop
   * counter. Example: start 30 and end 60 merge steps 35 and 59. A range containing none of the
   * three returns an empty RIPConfig.
   */
  public RIPConfig getPluginPathMapping(int version, int end) {
    RIPConfig pathMap = new RIPConfig();
    for (; version < end; version++) {
      switch (version) {
      case 20:
        RIPConfig pairs20d0r0 = new U_4d5last_to_5d0r0().getPluginPathMapping();
        pathMap = PluginUtil.concatPluginPathMapping(pathMap, pairs20d0r0);
        break;
      case 35:
        RIPConfig pairs35d3r0 = new U_5d1last_to_5d3r0().getPluginPathMapping();
        pathMap = PluginUtil.concatPluginPathMapping(pathMap, pairs35d3r0);
        break;
      case 59:
        RIPConfig pairs59d5r1w = new U_5d5r1prewh_to_5d5r1w().getPluginPathMapping();
        pathMap = PluginUtil.concatPluginPathMapping(pathMap, pairs59d5r1w);
        break;
      }
    }
    return pathMap;
  }

  /**
   * Chooses the subdirectory from the starting step only. Starts 9 to 20 give colorrenderings
   * joined to icc with the platform separator; any other start, earlier or later, gives icccrd.
   */
  public String getCRDsubpath(int start) {
    switch (start) {
    case 9: // 4d5r0pre
    case 10: // 4d5r0b1
    case 11: // 4d5r0b2
    case 12: // 4d5r0b3
    case 13: // 4d5r0b4
    case 14: // 4d5r1
    case 15: // 4d5r1a1
    case 16: // 4d5r1a2
    case 17: // 5d0r0pre
    case 18: // 5d0r0b1
    case 19: // 5d0r0b2
    case 20: // 4d5last [5d0r0b3]
      return "colorrenderings" + SystemProperty.getFileSeparator() + "icc";
    default:
      // old behaviour!
      return "icccrd";
    }
  }

  /**
   * Only step 20 changes a profile; its status is returned.
   */
  public boolean profile(int start, int end, OrderedRIPConfig profile) {
    boolean status = true;
    for (int version = start; status && (version < end); version++) {
      switch (version) {
      case 20: // 4d5last to 5d0r0
        U_4d5last_to_5d0r0 last_to_r0 = new U_4d5last_to_5d0r0();
        status = last_to_r0.doProfile(profile);
        break;
      }
    }
    return status;
  }

  /**
   * The step's result is not read, so this always returns true.
   */
  public boolean cassetteManager(int start, int end, OrderedRIPConfig cassettes) {
    for (int version = start; version < end; version++) {
      switch (version) {
      case 8: // 4d1r6b to 4d5r0pre
        U_4d1r6b_to_4d5r0pre _r6b_to_r0pre = new U_4d1r6b_to_4d5r0pre();
        _r6b_to_r0pre.docassettes(cassettes);
        break;
      }
    }
    return true;
  }

  /**
   * Each step overwrites the status and nothing stops the loop early. Example: start 60 and end 70
   * run both 61 and 68, and only the result of 68 is returned.
   */
  public boolean password(int start, int end, OrderedRIPConfig password) {
    boolean status = true;
    for (int version = start; version < end; version++) {
      switch (version) {
      case 61: // 5d5last to 6d0r0
        U_5d5last_to_6d0r0 last_to_6d0r0 = new U_5d5last_to_6d0r0();
        status = last_to_6d0r0.doPassword(password);
        break;
      case 68: // 6d4last to 7d0r0
        U_6d4last_to_7d0r0 last_to_7d0r0 = new U_6d4last_to_7d0r0();
        status = last_to_7d0r0.doPassword(password);
        break;
      }
    }
    return status;
  }

  /**
   * Five steps edit the rendering intents in place, and the first false stops the rest.
   */
  public boolean colorRenderingIntents(int start, int end, OrderedRIPConfig cris) {
    boolean status = true;
    for (int version = start; status && (version < end); version++) {
      switch (version) {
      case 8: // 4d1r6b to 4d5r0pre
        U_4d1r6b_to_4d5r0pre _r6b_to_r0pre = new U_4d1r6b_to_4d5r0pre();
        status = _r6b_to_r0pre.doCRIs(cris);
        break;
      case 53: // 5d3last to 5d5r0
        U_5d3last_to_5d5r0 last_to_5d5r0 = new U_5d3last_to_5d5r0();
        status = last_to_5d5r0.doCRIs(cris);
        break;
      case 56: // 5d5r0last to 5d5r1
        U_5d5r0last_to_5d5r1 last_to_5d5r1 = new U_5d5r0last_to_5d5r1();
        status = last_to_5d5r1.doCRIs(cris);
        break;
      case 61: // 5d5last to 6d0r0
        U_5d5last_to_6d0r0 last_to_6d0r0 = new U_5d5last_to_6d0r0();
        status = last_to_6d0r0.doCRIs(cris);
        break;
      case 63: // 6d0r1 to 6d2r0
        U_6d0r1_to_6d2r0 last_to_6d2r0 = new U_6d0r1_to_6d2r0();
        status = last_to_6d2r0.doCRIs(cris);
        break;
      }
    }
    return status;
  }

  /*
   * Finds the plugin of the page setup, then either reuses the device
   * parameters read from the 'to' DevPrefs or creates new default ones.
   */
  private boolean upgradeDeviceParameters(int start, int end, OrderedRIPConfig pageSetup, String id) {
    String pluginName;
    // Despite its name, outputParameters is the /PageSetup dictionary, which deviceParameters
    // later receives as its pageSetup argument.
    OrderedRIPConfig outputParameters = (OrderedRIPConfig) pageSetup.get("/PageSetup");
    String pageBufferType = (String) outputParameters.get("/PageBufferType");

    // before 5d0r0 the plugin is found from the page buffer type
    if (end < 21) {
      // Tones.findPluginName maps the buffer type to a plugin name. A null result makes the whole
      // pageSetup call fail.
      pluginName = Tones.findPluginName(pageBufferType);
      if (pluginName == null) {
        return false;
      }
      pluginName = StringUtil.pstostring(pluginName);
    } else {
      String pluginVersion = (String) outputParameters.get("/Plugin");
      pluginName = StringUtil.pstostring(pluginVersion);
    }

    // The first destination record whose /Device equals the page buffer type wins. Its parameters
    // seed the migration, and the default-parameter test below is skipped.
    for (int index = 0; index < pluginSpecificPSUData.size(); index++) {
      OrderedRIPConfig deviceParamater = (OrderedRIPConfig) pluginSpecificPSUData.elementAt(index);
      String devicePSName = (String) deviceParamater.get("/Device");
      if (pageBufferType.equals(devicePSName) && deviceParamater.containsKey(Key.lookup("/OutputDeviceParameters"))) {
        OrderedRIPConfig previousParameters = (OrderedRIPConfig) deviceParamater.get("/OutputDeviceParameters");
        deviceParameters(start, end, outputParameters, previousParameters, id);
        return true;
      }
    }

    // Without a matching record, only plugins that gain new defaults somewhere in the range get
    // freshly built parameters. Every other page setup keeps what it has, or gets an empty
    // /OutputDeviceParameters, so on this branch the key is always present afterwards.
    if (pluginHasNewDefaultParams(start, end, pluginName)) {
      deviceParameters(start, end, outputParameters, null, id);
    } else if (!outputParameters.containsKey(Key.lookup("/OutputDeviceParameters"))) {
      outputParameters.put("/OutputDeviceParameters", new OrderedRIPConfig());
    }
    return true;
  }

  private boolean pluginHasNewDefaultParams(int start, int end, String pluginName) {
    // Plugins matched by PluginUtil.isEpson qualify for any range. Other plugins qualify only if a
    // step in range names their family. Example: an isTiff plugin with start 50 and end 54 returns
    // true at step 53, but with start 54 and end 60 it returns false, because only step 56, which
    // checks isTiffit, falls in range.
    if (PluginUtil.isEpson(pluginName)) {
      return true;
    }
    for (int version = start; version < end; version++) {
      switch (version) {
      case 20: // 4d5last
        if (PluginUtil.isTiff(pluginName)) {
          return true;
        }
        if (PluginUtil.isApproval(pluginName)) {
          return true;
        }
        if (PluginUtil.isKdkofe(pluginName)) {
          return true;
        }
        break;
      case 35: // 5d1last
        if (PluginUtil.isTiff(pluginName)) {
          return true;
        }
        if (PluginUtil.isPresstek(pluginName)) {
          return true;
        }
        break;
      case 40: // 5d3r0
        if (PluginUtil.isTiffit(pluginName)) {
          return true;
        }
        break;
      case 46: // 5d3r4
        if (PluginUtil.isPresstek(pluginName)) {
          return true;
        }
        break;
      case 48: // 5d3r4last
        if (PluginUtil.isApproval(pluginName)) {
          return true;
        }
        if (PluginUtil.isKdkofe(pluginName)) {
          return true;
        }
        break;
      case 53: // 5d3last
        if (PluginUtil.isTiff(pluginName)) {
          return true;
        }
        break;
      case 56: // 5d5r0last
        if (PluginUtil.isTiffit(pluginName)) {
          return true;
        }
        break;
      case 63: // 6d0r1
        if (PluginUtil.isEpsonVSD(pluginName)) {
          return true;
        }
        break;
      case 65: // 6d3r0
        if (PluginUtil.isTiff(pluginName)) {
          return true;
        }
        if (PluginUtil.isTiffit(pluginName)) {
          return true;
        }
        if (PluginUtil.isEpsonVSD(pluginName)) {
          return true;
        }
        break;
      case 68: // 6d4last
        if (PluginUtil.isEpsonVSD(pluginName)) {
          return true;
        }
        break;
      }
    }
    return false;
  }

  private void deviceParameters(int start, int end, OrderedRIPConfig pageSetup, OrderedRIPConfig outputParameters, String id) {
    // pageSetup is the /PageSetup dictionary, and outputParameters is either the matched
    // destination parameter set or null. The current parameters are passed through each step's
    // deviceParameters in order, and the result is written back under /OutputDeviceParameters.
    String pluginName = StringUtil.pstostring((String) pageSetup.get("/Plugin"));
    OrderedRIPConfig deviceParameters = null;
    if (pageSetup.containsKey(Key.lookup("/OutputDeviceParameters"))) {
      deviceParameters = (OrderedRIPConfig) pageSetup.get("/OutputDeviceParameters");
    }

    // Epson has two distinct paths:
    //
    // path 1: up to 5d3last, handled by the 5d3r4 to 5d3r4a migration.
    //
    // path 2: from 5d3last on, handled by the 5d3last to 5d5r0 migration.
    if (PluginUtil.isEpson(pluginName)) {
      // The two paths are chosen by comparing against 53 rather than inside the loop. Start 40
      // with end 60 runs both, start 60 runs only the second, and end 50 runs only the first.
      if (start <= 53) {
        deviceParameters = (new U_5d3r4_to_5d3r4a()).deviceParameters(deviceParameters, pageSetup, id, to_path);
      }
      if (end > 53) {
        deviceParameters = (new U_5d3last_to_5d5r0()).deviceParameters(deviceParameters, pageSetup, id, to_path);
      }
    } else {
      for (int version = start; version < end; version++) {
        switch (version) {
        case 20: // 4d5last
          U_4d5last_to_5d0r0 last_to_5r0 = new U_4d5last_to_5d0r0();
          deviceParameters = last_to_5r0.deviceParameters(deviceParameters, pageSetup, id, to_path);
          break;
        case 35: // 5d1last
          U_5d1last_to_5d3r0 last_to_5d3r0 = new U_5d1last_to_5d3r0();
          deviceParameters = last_to_5d3r0.deviceParameters(deviceParameters, pageSetup, id, to_path);
          break;
        case 40: // 5d3r0 to 5d3r1
          U_5d3r0_to_5d3r1 v100_to_5d3r1 = new U_5d3r0_to_5d3r1();
          deviceParameters = v100_to_5d3r1.deviceParameters(deviceParameters, pageSetup, id, to_path);
          break;
        case 42: // 5d3r1 to 5d3r2
          U_5d3r1_to_5d3r2 r1_to_5d3r2 = new U_5d3r1_to_5d3r2();
          deviceParameters = r1_to_5d3r2.deviceParameters(deviceParameters, pageSetup, id, to_path);
          break;
        case 46: // 5d3r4 to 5d3r4a
          U_5d3r4_to_5d3r4a r4_to_5d3r4a = new U_5d3r4_to_5d3r4a();
          deviceParameters = r4_to_5d3r4a.deviceParameters(deviceParameters, pageSetup, id, to_path);
          break;
        case 48: // 5d3r4last
          U_5d3r4last_to_5d3r5 r4last_to_5d3r5 = new U_5d3r4last_to_5d3r5();
          deviceParameters = r4last_to_5d3r5.deviceParameters(deviceParameters, pageSetup, id, to_path);
          break;
        case 53: // 5d3last
          U_5d3last_to_5d5r0 last_to_5d5r0 = new U_5d3last_to_5d5r0();
          deviceParameters = last_to_5d5r0.deviceParameters(deviceParameters, pageSetup, id, to_path);
          break;
        case 56: // 5d5r0last
          U_5d5r0last_to_5d5r1 last_to_5d5r1 = new U_5d5r0last_to_5d5r1();
          deviceParameters = last_to_5d5r1.deviceParameters(deviceParameters, pageSetup, id, to_path);
          break;
        case 65: // 6d3r0
          U_6d3r0_to_6d4r0 r3_to_r4 = new U_6d3r0_to_6d4r0();
          deviceParameters = r3_to_r4.deviceParameters(deviceParameters, pageSetup, id, to_path);
          break;
        case 68: // 6d4last
          U_6d4last_to_7d0r0 r4_to_r0 = new U_6d4last_to_7d0r0();
          deviceParameters = r4_to_r0.deviceParameters(deviceParameters, pageSetup, id, to_path);
          break;
        }
      }
    }
    // With a matched destination set, copy is called on it with the migrated parameters and that
    // set is stored. Without one, the migrated parameters themselves are stored.
    if (outputParameters != null) {
      if (deviceParameters != null) {
        outputParameters.copy(deviceParameters);
      }
    } else {
      outputParameters = deviceParameters;
    }
    pageSetup.put("/OutputDeviceParameters", outputParameters);
  }

  /**
   * Returns true only when the range includes step 46 and the name equals PEARLfile exactly; any
   * other case returns false.
   */
  public boolean deviceNameChanged(int start, int end, String from) {
    for (int version = start; version < end; version++) {
      switch (version) {
      case 46: // 5d3r4 to 5d3r4a
        if (from.equals("PEARLfile")) {
          return true;
        }
        break;

      }
    }
    return false;
  }

  /**
   * The name passes through unchanged unless step 46 is in range. In that case the step derives
   * the new name using the destination DevPrefs snapshot.
   */
  public String getNewDeviceName(int start, int end, String from) {
    String newDeviceName = from;
    for (int version = start; version < end; version++) {
      switch (version) {
      case 46: // 5d3r4 to 5d3r4a
        U_5d3r4_to_5d3r4a r4_to_5d3r4a = new U_5d3r4_to_5d3r4a();
        newDeviceName = r4_to_5d3r4a.deviceName(from, pluginSpecificPSUData);
        break;

      }
    }
    return newDeviceName;
  }

  /**
   * No early stop: every step in range runs on the inputs, and the status of the last one run is
   * returned.
   */
  public boolean inputsManager(int start, int end, OrderedRIPConfig inputs) {
    boolean status = true;
    for (int version = start; version < end; version++) {
      switch (version) {
      case 20: // 4d5last to 5d0r0
        U_4d5last_to_5d0r0 last_to_r0 = new U_4d5last_to_5d0r0(from_path);
        status = last_to_r0.doInputs(inputs);
        break;
      case 40: // 5d3r0 to 5d3r1
        U_5d3r0_to_5d3r1 v100_to_5d3r1 = new U_5d3r0_to_5d3r1();
        status = v100_to_5d3r1.doInputs(inputs);
        break;

      case 63: // 6d0r1 to 6d2r0
        U_6d0r1_to_6d2r0 r1_to_6d2r0 = new U_6d0r1_to_6d2r0();
        status = r1_to_6d2r0.doInputs(inputs);
        break;
      }
    }
    return status;
  }

  /**
   * Each step receives both installation roots. As in inputsManager, the loop ignores earlier
   * failures and returns the last step's result.
   */
  public boolean trapSets(int start, int end, OrderedRIPConfig trapSets) {
    boolean status = true;
    for (int version = start; version < end; version++) {
      switch (version) {
      case 8: // 4d1r6b to 4d5r0pre
        U_4d1r6b_to_4d5r0pre r6b_to_r0pre = new U_4d1r6b_to_4d5r0pre();
        status = r6b_to_r0pre.doTrapSets(trapSets, from_path, to_path);
        break;
      case 20: // 4d5last to 5d0r0
        U_4d5last_to_5d0r0 last_to_r0 = new U_4d5last_to_5d0r0();
        status = last_to_r0.doTrapSets(trapSets, from_path, to_path);
        break;
      case 53: // 5d3last to 5d5r0
        U_5d3last_to_5d5r0 last_to_5d5r0 = new U_5d3last_to_5d5r0();
        status = last_to_5d5r0.doTrapSets(trapSets, from_path, to_path);
        break;
      case 61: // 5d5last to 6d0r0
        U_5d5last_to_6d0r0 last_to_6d0r0 = new U_5d5last_to_6d0r0();
        status = last_to_6d0r0.doTrapSets(trapSets, from_path, to_path);
        break;
      }
    }
    return status;
  }

  /**
   * Steps 69 and 70 edit the imposer vector in place. A failure at 69 skips 70.
   */
  public boolean impositionManager(int start, int end, HQNvector imposers) {
    boolean status = true;
    for (int version = start; status && (version < end); version++) {
      switch (version) {
      case 69: // 7d0r0 to 7d1r0
        U_7d0r0_to_7d1r0 _7d0r0_to_7d1r0 = new U_7d0r0_to_7d1r0();
        status = _7d0r0_to_7d1r0.doImpositionManager(imposers);
        break;
      case 70: // 7d1r0 to 7d2r0
        U_7d1r0_to_7d2r0 _7d1r0_to_7d2r0 = new U_7d1r0_to_7d2r0();
        status = _7d1r0_to_7d2r0.doImpositionManager(imposers);
        break;
      }
    }
    return status;
  }

  /**
   * Steps 61 and 62 adjust the RIP options in place, and the first false ends the loop.
   */
  public boolean configRIPOption(int start, int end, OrderedRIPConfig opts) {
    boolean status = true;
    for (int version = start; status && (version < end); version++) {
      switch (version) {
      case 61: // 5d5last to 6d0r0
        U_5d5last_to_6d0r0 last_to_6d0r0 = new U_5d5last_to_6d0r0();
        status = last_to_6d0r0.doConfigRIPOption(opts);
        break;
      case 62: // 6d0r0 to 6d0r1
        U_6d0r0_to_6d0r1 r0_to_6d0r1 = new U_6d0r0_to_6d0r1();
        status = r0_to_6d0r1.doConfigRIPOption(opts);
      }
    }
    return status;
  }
}
