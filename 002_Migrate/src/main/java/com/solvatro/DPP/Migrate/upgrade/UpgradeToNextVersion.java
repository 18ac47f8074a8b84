/*
 * Migrates RIP configuration data between two integer-numbered releases, one step at a time. Each
 * public method takes a from and a to number, walks every step from `from` up to `to` - 1, and
 * hands the data to the matching U_* class for the step numbers it handles; all other step numbers
 * do nothing. The object holds the source and destination installation paths, a table of
 * per-device output parameters read once from the destination's DevPrefs directory, one
 * ReinstateKeys instance passed to every step that takes it, two lists of excluded profile names
 * and two flexo counters. Most methods stop at the first step that returns false, but password,
 * inputsManager, trapSets, pluginExtra and cassetteManager keep going and report only the last
 * step's result. hcms and pageSetup only remove names from the exclusion lists, so the lists have
 * to be filled by the specifyExcluded methods first for that pruning to do anything.
 */
package com.solvatro.DPP.Migrate.upgrade;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.parser.RIPConfig;
import com.solvatro.DPP.Migrate.upgrade.versions.U_20d0r2_to_20d0r3;
import com.solvatro.DPP.Migrate.upgrade.versions.U_20last_to_30d0r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_30d0r2_to_30d0r3;
import com.solvatro.DPP.Migrate.upgrade.versions.U_30last_to_40d0r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_40d0r0_to_40d0r1;
import com.solvatro.DPP.Migrate.upgrade.versions.U_40d0r1_to_40d0r2;
import com.solvatro.DPP.Migrate.upgrade.versions.U_40d0r2_to_40d1r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_40d1r0_to_40d1r1;
import com.solvatro.DPP.Migrate.upgrade.versions.U_40last_to_50d0r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_4d1r0_to_4d1r2;
import com.solvatro.DPP.Migrate.upgrade.versions.U_4d1r6b_to_4d5r0pre;
import com.solvatro.DPP.Migrate.upgrade.versions.U_4d5last_to_5d0r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_4d5r0pre_to_4d5r0b1;
import com.solvatro.DPP.Migrate.upgrade.versions.U_4d5r1_to_4d5r1e;
import com.solvatro.DPP.Migrate.upgrade.versions.U_50d0r0_to_50d0r1;
import com.solvatro.DPP.Migrate.upgrade.versions.U_50d0r1_to_50d0r2;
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
import com.solvatro.DPP.Migrate.upgrade.versions.U_7d2r0_to_8d0r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_8d0r7_to_8d0r8;
import com.solvatro.DPP.Migrate.upgrade.versions.U_8d0r8_to_8d1r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_8d2r4_to_8d2r5;
import com.solvatro.DPP.Migrate.upgrade.versions.U_8d3last_to_9d0r0;
import com.solvatro.DPP.Migrate.upgrade.versions.U_LastHSR_to_20d0r0;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.DPP.Migrate.util.SystemProperty;
import com.solvatro.util.HQNvector;
import com.solvatro.util.HashEntry;
import com.solvatro.util.Key;

import java.io.File;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 * <h3>UpgradeToNextVersion</h3>
 * <p>Multiple method class to allow incremental upgrades from one release of the
 * Solvatro RIP software to the next.
 *
 * <p>All functions take a 'from' version as well as an integer value of 'to'
 * version.  Migration between any releases is supported; internally every
 * per-release step between the two versions is applied in turn.
 */
public class UpgradeToNextVersion
{
  /**
   * Installation directory being migrated from. It is passed to most step calls, and also to the
   * constructors used in pageSetup steps 8 and 20, migrateSeps step 22, calibration step 8 and
   * inputsManager step 20.
   */
  String from_path;
  /**
   * Destination installation directory. The constructor reads the DevPrefs table from here, and
   * every step call made by deviceParameters receives it as its last argument.
   */
  String to_path;
  /**
   * Holds one OrderedRIPConfig per DevPrefs file that has /DeviceUserPrefs with
   * /OutputDeviceParameters, each carrying /Order, /OutputDeviceParameters and a parenthesised
   * /Device name. It is filled once in the constructor and then read by pageSetup step 46,
   * upgradeDeviceParameters and getNewDeviceName.
   */
  HQNvector pluginSpecificPSUData;
  /**
   * One instance is shared by every step call that takes it: pageSetup steps 80 and 81, hcmsEntry
   * steps 81 and 85, and password steps 81, 85, 88 and 96. Whatever those steps store in it
   * therefore carries over between separate calls made on this object.
   */
  ReinstateKeys reinstatedKeys;
  /**
   * Profile names added by specifyExcludedColourProfiles; hcms removes any name that a migrated
   * colour setup still refers to. The null here is replaced by an empty list in the constructor.
   */
  LinkedList excludeColourProfiles = null;
  /**
   * Works the same way for press profiles: specifyExcludedPressProfiles fills it, pageSetup prunes
   * it using the dot gain keys, and hcms prunes it using /Profile.
   */
  LinkedList excludePressProfiles = null;

  // FLEXO Requirements Changes
  int flexoChanged = 0;
  /**
   * Both counters are only increased, by separations: flexoChanged for every entry whose status
   * was 4 or 8, and flexoWarn only for 8. Nothing in this class resets them except the setters, so
   * they accumulate over every separations call on the same object.
   */
  int flexoWarn =0;

  /**
   * The DevPrefs scan runs once, against to_path, so the device table reflects the destination
   * installation at construction time. to_path must end with a file separator because
   * readPluginSpecificPSUData appends "Config" to it directly.
   */
  public UpgradeToNextVersion(String from_path, String to_path)
  {
    this.from_path = from_path;
    this.to_path = to_path;
    pluginSpecificPSUData = readPluginSpecificPSUData(to_path);
    reinstatedKeys = new ReinstateKeys();
    // Replacing the null initialisers means the null tests on these lists in later methods never
    // fail for an object built through this constructor.
    excludeColourProfiles = new LinkedList();
    excludePressProfiles = new LinkedList();

  } // UpgradeToNextVersion


  /**
   * <p>FUNCTION: readPluginSpecificPSUData()
   * <p>This function processes the contents of the Config/Devices/DevPrefs directory.
   * Each file found there that has /DeviceUserPrefs with /OutputDeviceParameters
   * produces one entry holding the key order, the parameters and the device name.
   *
   * <p>The calling parameters are:
   * @param path - installation directory path where the device definitions may be
   *               found for this version of the Solvatro RIP
   * @return - HQNvector of OrderedRIPConfig entries, one per device found
   */
  private HQNvector readPluginSpecificPSUData(String path)
  {
    HQNvector out = new HQNvector();
    String sep = SystemProperty.getFileSeparator();
    // No separator is inserted before "Config", so path must already end with one. For example,
    // "X/" with a "/" separator gives "X/Config/Devices/DevPrefs".
    String DevPrefsPath = path+"Config"+sep+"Devices"+sep+"DevPrefs";

    File fDevPrefs = new File(DevPrefsPath);
    // A missing directory, or a plain file at that path, gives an empty vector rather than an
    // error, so later lookups in pluginSpecificPSUData simply find no match.
    if(!fDevPrefs.exists() || !fDevPrefs.isDirectory())
    {
      // Don't exist
      return out;
    }
    else
    {
      // From Device entries in DevPrefs directory
      String list[] = fDevPrefs.list();
      // File.list() returns null on an I/O error; the null test in the loop condition then skips
      // the loop and the empty vector is returned.
      for(int i=0;list != null && i<list.length;i++)
      {
        // device and orderarray are created for every file but stored only when the file
        // qualifies, so files without the needed keys leave nothing in the table.
        OrderedRIPConfig device = new OrderedRIPConfig();
        HQNvector orderarray = new HQNvector();

        // Each directory entry is loaded as an OrderedRIPConfig and narrowed to its
        // /DeviceUserPrefs dictionary. A file without that key gives null here and is skipped by
        // the test below.
        OrderedRIPConfig deviceUserPrefs = new OrderedRIPConfig(DevPrefsPath+sep+list[i]);
        deviceUserPrefs = (OrderedRIPConfig) deviceUserPrefs.get("/DeviceUserPrefs");

        if (deviceUserPrefs!=null)
          if (deviceUserPrefs.containsKey(Key.lookup("/OutputDeviceParameters")))
          {
            OrderedRIPConfig oudevp = (OrderedRIPConfig) deviceUserPrefs.get("/OutputDeviceParameters");

            // Record the order of the parameter keys
            Enumeration oudev_keys = oudevp.keysElements();
            // The keys are read in the order keysElements() yields them and recorded by name in
            // /Order, so that ordering travels with the entry alongside the dictionary itself.
            while(oudev_keys.hasMoreElements())
            {
              HashEntry he = (HashEntry) oudev_keys.nextElement();
              Key k = (Key) he.key;
              orderarray.addElement(k.getName());
            }

            device.put("/Order", orderarray);

            // The dictionary object read from the file is stored as it is; deviceParameters merges
            // into a clone of it, so it keeps the file's values.
            device.put("/OutputDeviceParameters", oudevp);
            // The PS name from Upgrade.newMapping.getPSName for the file name is wrapped in
            // parentheses. upgradeDeviceParameters compares /PageBufferType with this value, so a
            // page setup matches only when its buffer type is in the same parenthesised form.
            device.put("/Device", "("+Upgrade.newMapping.getPSName(list[i])+")");
            out.addElement(device);
          }

      }

    }

    return out;

  }


  /**
   * Runs the preamble steps for the top level installation directory.
   *
   * @param from - version the migration is coming from
   * @param to - version the migration goes to
   * @param root_path - installation directory
   * @return always true
   */
  public boolean preamble(int from, int to, String root_path)
  {
    // Only the starting release is examined, not the steps between from and to. A from of 2 to 8
    // runs the U_4d1r6b_to_4d5r0pre preamble, and any other value, including 20, runs nothing.
    switch(from)
    {
      case 2:  case 3:  case 4: case 5: case 6: case 7: case 8:
        {
          U_4d1r6b_to_4d5r0pre temp_call = new U_4d1r6b_to_4d5r0pre();
          temp_call.preamble(root_path);
        }
    }
    return true;
  } // preamble


  /**
   * Runs the postamble steps for the top level installation directory.
   *
   * @param from - version the migration is coming from
   * @param to - version the migration goes to
   * @param root_path - installation directory
   * @return always true
   */
  public boolean postamble(int from, int to, String root_path)
  {
    // As in preamble, only from matters and to is not used. 2 to 8 get the U_4d1r6b_to_4d5r0pre
    // postamble, 20 gets the U_4d5last_to_5d0r0 postamble built with root_path, and any other
    // value does nothing.
    switch(from)
    {
      case 2: case 3: case 4: case 5: case 6: case 7: case 8:
        {
          U_4d1r6b_to_4d5r0pre temp_call = new U_4d1r6b_to_4d5r0pre();
          temp_call.postamble(root_path);
          // Without this break, the 2 to 8 cases would run on into the case 20 postamble as well.
          break;
        }

      case 20:
        {
          U_4d5last_to_5d0r0 temp_call = new U_4d5last_to_5d0r0(root_path);
          temp_call.postamble(root_path);
        }
    }
    return true;
  } // postamble


  /**
   * <p>FUNCTION: approvalSetups
   * <p>No approval server setup changes are needed between versions.
   *
   * <p>The calling parameters are:
   * @param from - version given to indicate what the migration is coming from
   * @param to   - version indicating what migration 'to'
   * @param cfg  - approval server setup
   */
  public void approvalSetups(int from, int to, OrderedRIPConfig cfg)
  {
  } // approvalSetups


  /**
   * Changes cfg in place only when step 48 lies in from..to-1, using
   * U_5d3r4last_to_5d3r5.kodakRecipe. There is no result to check, and every other step falls to
   * the default case.
   */
  public void kodakRecipe(int from, int to, OrderedRIPConfig cfg)
  {
      // Perform migration processing to reach the current version
    for(int i = from; i < to; i++)
    {
      switch(i)
      {
        case 48:
        {
          U_5d3r4last_to_5d3r5 temp_call = new U_5d3r4last_to_5d3r5();
          temp_call.kodakRecipe(cfg);
          // Clearing the parameter only drops this method's local reference; the caller's object
          // keeps the changes the step has already made.
          cfg = null;
          temp_call = null;
          break;
        } // case 48

        default:
          break;
      } // switch
    } // for loop
  } // kodakRecipe


  /**
   * Migrates one page setup in place through each step from from to to-1, stopping at the first
   * false result. If all steps succeed, it prunes the press exclusion list using the page's dot
   * gain profiles and then upgrades the page's output device parameters, whose result becomes the
   * method's result. psu must contain /PageSetup, because both later stages read it without a null
   * test.
   */
  public boolean pageSetup(int from, int to, OrderedRIPConfig psu, String type)
  {
    boolean baseResult = true;

    // Perform migration processing to reach the current version
    for(int i = from; baseResult && i < to; i++)
    {
      // Every case builds a fresh step object, so nothing survives from one step to the next
      // except what the step writes into psu or into the shared fields passed to it.
      switch(i)
      {
        case 2:
        {
          U_4d1r0_to_4d1r2 temp_call = new U_4d1r0_to_4d1r2();
          baseResult = temp_call.dopsu(psu, type);
          temp_call = null;
          break;
        } // case 2

        case 8:
        {
          // This step takes from_path in its constructor as well as both installation paths in
          // dopsu.
          U_4d1r6b_to_4d5r0pre temp_call = new U_4d1r6b_to_4d5r0pre(from_path);
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 8

        case 14:
        {
          U_4d5r1_to_4d5r1e temp_call = new U_4d5r1_to_4d5r1e();
          // This step's outcome is not assigned to baseResult, so step 14 can never stop the loop.
          temp_call.dopsu(psu);
          temp_call = null;
          break;
        } // case 14

        case 20:
        {
          U_4d5last_to_5d0r0 temp_call = new U_4d5last_to_5d0r0(from_path);
          // This step returns a CSSResult instead of a boolean. Its result field counts as success
          // only when it equals 2, and its css field, when present, is a separation entry to
          // migrate next under the name in cssName.
          CSSResult tmpResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          // The page setup only succeeds if its own migration succeeded (2) and
          // the migration of its separation did not fail (0)

          int sepResult = 2;

          if (tmpResult.result == 2 && tmpResult.css != null)
          {
            // The separation is migrated over the whole from..to range given to pageSetup, with
            // cssName in the type argument. Only a separation status of 0 fails the page, so 1, 4
            // and 8 all count as success here.
            sepResult = migrateSeps(from, to, tmpResult.css, tmpResult.cssName);
          }

          // For example, result 2 with css null leaves sepResult at 2, giving true; result 2 with
          // a separation that returns 0 gives false and ends the loop.
          baseResult = (tmpResult.result == 2 && sepResult != 0);

          break;
        } // case 20

        case 22:
        {
          U_5d1r0_to_5d1r1 temp_call = new U_5d1r0_to_5d1r1();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 22

        case 35:
        {
          U_5d1last_to_5d3r0 temp_call = new U_5d1last_to_5d3r0();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 35

        case 46:
        {
          U_5d3r4_to_5d3r4a temp_call = new U_5d3r4_to_5d3r4a();
          // Step 46 is the only page-setup step that also receives the DevPrefs device table.
          baseResult = temp_call.dopsu(psu, from_path, to_path, type, pluginSpecificPSUData);
          temp_call = null;
          break;
        } // case 46

        case 53:
        {
          U_5d3last_to_5d5r0 temp_call = new U_5d3last_to_5d5r0();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 53

        case 56:
        {
          U_5d5r0last_to_5d5r1 temp_call = new U_5d5r0last_to_5d5r1();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 56

        case 61:
        {
          U_5d5last_to_6d0r0 temp_call = new U_5d5last_to_6d0r0();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 61

        case 62:
        {
          U_6d0r0_to_6d0r1 temp_call = new U_6d0r0_to_6d0r1();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 62

        case 63:
        {
          U_6d0r1_to_6d2r0 temp_call = new U_6d0r1_to_6d2r0();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 63

        case 64:
        {
          U_6d2r0_to_6d3r0 temp_call = new U_6d2r0_to_6d3r0();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 64

        case 65:
        {
          U_6d3r0_to_6d4r0 temp_call = new U_6d3r0_to_6d4r0();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 65

        case 68:
        {
          U_6d4last_to_7d0r0 temp_call = new U_6d4last_to_7d0r0();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 68

        case 69:
        {
          U_7d0r0_to_7d1r0 temp_call = new U_7d0r0_to_7d1r0();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 69

        case 71:
        {
          U_7d2r0_to_8d0r0 temp_call = new U_7d2r0_to_8d0r0();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 71

        case 80:
        {
          U_8d3last_to_9d0r0 temp_call = new U_8d3last_to_9d0r0();
          // Steps 80 and 81 receive the same reinstatedKeys object, so a migration that crosses
          // both lets step 81 see whatever step 80 left in it.
          baseResult = temp_call.dopsu(psu, from_path, to_path, type, reinstatedKeys);
          temp_call = null;
          break;
        } // case 80

        case 81:
        {
          U_LastHSR_to_20d0r0 temp_call = new U_LastHSR_to_20d0r0();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type, reinstatedKeys);
          temp_call = null;
          break;
        } // case 81

        case 84:
        {
          U_20d0r2_to_20d0r3 temp_call = new U_20d0r2_to_20d0r3();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 84

        case 92:
        {
          U_40d0r2_to_40d1r0 temp_call = new U_40d0r2_to_40d1r0();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 92

        case 93:
        {
          U_40d1r0_to_40d1r1 temp_call = new U_40d1r0_to_40d1r1();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 93

        case 95:
        {
          U_40last_to_50d0r0 temp_call = new U_40last_to_50d0r0();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 95

        case 97: {
          U_50d0r1_to_50d0r2 temp_call = new U_50d0r1_to_50d0r2();
          baseResult = temp_call.dopsu(psu, from_path, to_path, type);
          temp_call = null;
          break;
        } // case 97

        default:
        {
          break;
        } // case default

      } // switch
    } // for loop

    // Reached only if every step succeeded. Each dot gain value has one pair of surrounding
    // parentheses stripped and is then removed from excludePressProfiles, so a profile still used
    // by this page setup is no longer excluded. For example, "(ABC)" has length 5 and substring(1,
    // 4) gives "ABC".
    if(baseResult)
    {
      String[] tmp = { "/IntendedDotGain", "/ActualDotGain" };
      HQNvector dotgains = new HQNvector(tmp);
      // A page setup without /PageSetup would throw a NullPointerException on the get calls below.
      OrderedRIPConfig subPSU =  (OrderedRIPConfig)psu.get("/PageSetup");
      for(int i = 0; i < dotgains.size(); i++)
      {
        String profile = (String) subPSU.get( (String)dotgains.elementAt(i));
        if(profile != null)
        {
          int length_value = profile.length();
          if (profile.startsWith("(") && profile.endsWith(")"))
            profile =  profile.substring(1, length_value-1);

          // LinkedList.remove(Object) removes only the first equal element, so a name that was
          // added twice remains listed once after one match.
          if(excludePressProfiles !=null && excludePressProfiles.contains(profile))
          {
            excludePressProfiles.remove(profile);
          }
        } // profile != null
      }

    } // baseResult

    // upgradeDeviceParameters returns false only when a target below 21 gives no plugin name for
    // the page buffer type; in every other case it returns true.
    if(baseResult)
    {
      baseResult = upgradeDeviceParameters(from, to, psu, type);
    } // baseResult

    return baseResult;
  } // pageSetup

  /**
   * These accessors let the caller read or reset the counters that separations accumulates; no
   * other method here sets them back to zero.
   */
  public void setflexoChanged(int i){
  	flexoChanged = i;
  }
	public int getflexoChanged(){
	  return flexoChanged;
  }

  public void setflexoWarn(int i){
  	flexoWarn = i;
  }
  public int getflexoWarn(){
	  return flexoWarn;
  }


  /**
   * <p>FUNCTION: separations()
   * <p>This function is the 'wrapper' that calls the version specific
   * separation migration functions for every entry in /CSSEntries.
   *
   * <p>The calling parameters are:
   * @param from - migration starting point
   * @param to   - migration end point
   * @param sps  - separations data to migrate
   * @param type - migration type
   * @return boolean - returns true if successful
   *                   returns false if there was a problem with migration of
   *                    the data passed in
   */
  public boolean separations(int from, int to, OrderedRIPConfig sps, String type)
  {
    boolean baseResult = true;
    // Result codes: 0 failed, 1 remove entry, 2 succeeded, 4 flexo changed, 8 flexo changed with warning
    int sepsResult = 2;
    // eof is reduced whenever an entry is removed, so the loop bound always matches the vector's
    // current size.
    int eof=0; // number of entries still to process
    HQNvector seps = null;
    // sps must hold a /CSSEntries vector; without it the size() call below throws a
    // NullPointerException.
    seps = (HQNvector) sps.get( "/CSSEntries" );
    eof = seps.size();
    int currentSep = 0;
    OrderedRIPConfig onesep;

        // Perform migration processing to reach the current version
      while( currentSep < eof )
      {
        onesep = (OrderedRIPConfig) seps.elementAt( currentSep );
        // Each entry goes through every step from from to to-1 in migrateSeps. A status of 0 ends
        // the whole call with false and leaves the later entries unmigrated.
        sepsResult = migrateSeps( from, to, onesep, type);
        if( sepsResult == 0 )
        {
          baseResult = false;
          break;
        }
        // For status 1, Upgrade.newidEntry(type) and Upgrade.addid(type, oldid, "-1") are called
        // with the entry's /InternalID, and the entry is removed from the vector. Decrementing
        // currentSep cancels the increment at the bottom, so the element that slid into this slot
        // is read next. For example, removing index 2 of 5 leaves eof at 4, and the next pass
        // reads the new index 2.
        if( sepsResult == 1 )
        {
          // remove element from hqnvector
          // change loop limit
          Upgrade.newidEntry(type);
          String oldid = (String) onesep.get("/InternalID");
          Upgrade.addid(type,oldid,"-1");

          seps.removeElementAt( currentSep );
          --currentSep;
          --eof;
        }
	    // FLEXO requirements change: count it, the separation is written as usual.
	    if( sepsResult == 4 )
	    {
	      // Statuses 4 and 8 are counted and then treated like 2, so the entry stays in the vector
	      // and the loop carries on.
	      flexoChanged++;
	      sepsResult = 2;
	    }
	    if( sepsResult == 8 )
	    {
	      flexoChanged++;
	      flexoWarn++;
	      sepsResult = 2;
	    }
        currentSep++; //increment through list
      } // while

    return baseResult;

    // The 2nd part of seps migration, the Seps manager is done in
    // separationsManager() !!!

  } // separations


  /**
   * <p>FUNCTION: migrateSeps()
   * <p>This function migrates a single separation definition from one
   * version to the next.
   *
   * <p>The calling parameters are:
   * @param from - version given to indicate what the migration is coming from
   * @param to   - version indicating what migration 'to'
   * @param oneEntry  - The individual separation definition
   * @param type - the type of migration required
   * @return int - 2 if successful, 0 if the entry is missing, otherwise the
   *               first result other than 2 returned by a version step
   *
   * NOTE: This method contains the calls to each 'separate version' migration
   * object class necessary.
   */
  private int migrateSeps(int from, int to, OrderedRIPConfig oneEntry, String type)
  {
    // currentStatus starts at 2, the only value that lets the loop continue. A null entry gives 0
    // at once, which separations treats as failure and pageSetup as a failed page.
    int currentStatus = 2;

    if( oneEntry == null )
      currentStatus = 0;
    else
    {
        // Perform migration processing to reach the current version
      while( currentStatus == 2 && from < to )
      {
        // Step numbers without a case leave currentStatus at 2. from is advanced after every pass,
        // so each step in from..to-1 is visited once. The loop ends early on any status other than
        // 2, and that status is returned unchanged.
        switch(from)
        {
          case 21:
          {
            U_5d0r0_to_5d1r0 temp_call = new U_5d0r0_to_5d1r0();
            currentStatus = temp_call.doseparations(oneEntry, from_path, to_path, type);
            temp_call = null;
            break;
          } // case 21

          case 22:
          {
            U_5d1r0_to_5d1r1 temp_call = new U_5d1r0_to_5d1r1(from_path);
            currentStatus = temp_call.doseparations(oneEntry, from_path, to_path, type);
            temp_call = null;
            break;
          } // case 22

          case 35:
          {
            U_5d1last_to_5d3r0 temp_call = new U_5d1last_to_5d3r0();
            currentStatus = temp_call.doseparations(oneEntry, from_path, to_path, type);
            temp_call = null;
            break;
          } // case 35

          case 48:
          {
            U_5d3r4last_to_5d3r5 temp_call = new U_5d3r4last_to_5d3r5();
            currentStatus = temp_call.doseparations(oneEntry, from_path, to_path, type);
            temp_call = null;
            break;
          } // case 48

          case 89:
          {
            U_30last_to_40d0r0 temp_call = new U_30last_to_40d0r0();
            currentStatus = temp_call.doseparations(oneEntry, from_path, to_path, type);
            temp_call = null;
            break;
          } // case 89

          case 90:
          {
            U_40d0r0_to_40d0r1 temp_call = new U_40d0r0_to_40d0r1();
            currentStatus = temp_call.doseparations(oneEntry, from_path, to_path, type);
            temp_call = null;
            break;
          } // case 90

          // Case order in a switch does not matter; 71 is matched by value like the other cases.
          case 71:
          {
            U_7d2r0_to_8d0r0 temp_call = new U_7d2r0_to_8d0r0();
            currentStatus = temp_call.doseparations(oneEntry, from_path, to_path, type);
            temp_call = null;
            break;
          } // case 71

          case 93:
          {
            U_40d1r0_to_40d1r1 temp_call = new U_40d1r0_to_40d1r1();
            currentStatus = temp_call.doseparations(oneEntry, from_path, to_path, type);
            temp_call = null;
            break;
          } // case 93

          case 95:
          {
            U_40last_to_50d0r0 temp_call = new U_40last_to_50d0r0();
            currentStatus = temp_call.doseparations(oneEntry, from_path, to_path, type);
            temp_call = null;
            break;
          } // case 95

        } // switch
        from++;
      } // while
    } // else
    return currentStatus;

  } // migrateSeps


  /**
   * <p>FUNCTION: separationsManager()
   * <p>Migrates the separations manager data.
   *
   * <p>The calling parameters are:
   * @param from - migration starting point
   * @param to   - migration end point
   * @param sepMan - separations manager data to migrate
   * @return boolean - returns true if successful
   *                   returns false if there was a problem with migration of
   *                    the data passed in
   */
  public boolean separationsManager(int from, int to, HQNvector sepMan)
  {
    boolean baseResult = true;

    // Stops at the first false result; steps 20 and 21 are the only steps that act on the manager
    // vector.
    while ( baseResult && from < to )
    {
      switch(from)
      {
        case 20:
        {
          U_4d5last_to_5d0r0 temp_call = new U_4d5last_to_5d0r0();
          baseResult = temp_call.doCSSManager(sepMan);
          temp_call = null;
          break;
        } // case 20

        case 21:
        {
          U_5d0r0_to_5d1r0 temp_call = new U_5d0r0_to_5d1r0();
          baseResult = temp_call.doCSSManager(sepMan);
          temp_call = null;
          break;
        } // case 21

      } // switch
      from++;
    } // while
    return baseResult;

  } // separationsManager


  /**
   * <p>FUNCTION: calibration()
   * <p>Migrates the calibration data through every version step.
   *
   * <p>The calling parameters are:
   * @param from - version given to indicate what the migration is coming from
   * @param to   - version indicating what migration 'to'
   * @param cal  - contains the calibration details
   * @param populate - passed to the version steps that take it
   * @return boolean - returns true if successful
   *                   returns false if there was a problem with migration of
   *                    the data passed in
   *
   * NOTE: This method contains the calls to each 'separate version' migration
   * object class necessary.
   */
  public boolean calibration(int from, int to, OrderedRIPConfig cal, boolean populate)
  {
    boolean baseResult = true;

    // Perform migration processing to reach the current version
    while(baseResult && from < to)
    {
      // Steps 20 and 22 also receive populate; every other step receives only cal.
      switch(from)
      {
        case 8:
        {
          U_4d1r6b_to_4d5r0pre temp_call = new U_4d1r6b_to_4d5r0pre(from_path);
          baseResult = temp_call.docalibration(cal);
          temp_call = null;
          break;
        } // 8

        case 9:
        {
          U_4d5r0pre_to_4d5r0b1 temp_call = new U_4d5r0pre_to_4d5r0b1();
          baseResult = temp_call.docalibration(cal);
          temp_call = null;
          break;
        } // 9

        case 20:
        {
          U_4d5last_to_5d0r0 temp_call = new U_4d5last_to_5d0r0();
          baseResult = temp_call.docalibration(cal, populate);
          temp_call = null;
          break;
        } // 20

        case 22:
        {
          U_5d1r0_to_5d1r1 temp_call = new U_5d1r0_to_5d1r1();
          baseResult = temp_call.docalibration(cal, populate);
          temp_call = null;
          break;
        } // 22

        case 53:
        {
          U_5d3last_to_5d5r0 temp_call = new U_5d3last_to_5d5r0();
          baseResult =  temp_call.docalibration(cal);
          temp_call = null;
          break;
        } // 53

        case 56:
        {
          U_5d5r0last_to_5d5r1 temp_call = new U_5d5r0last_to_5d5r1();
          baseResult =  temp_call.docalibration(cal);
          temp_call = null;
          break;
        } // 56

        case 58:
        {
          U_5d5r1_to_5d5r1a temp_call = new U_5d5r1_to_5d5r1a();
          baseResult =  temp_call.docalibration(cal);
          temp_call = null;
          break;
        } // 58

        case 93:
        {
          U_40d1r0_to_40d1r1 temp_call = new U_40d1r0_to_40d1r1();
          baseResult =  temp_call.docalibration(cal);
          temp_call = null;
          break;
        } // 93

      } // switch
      from++;
    } // while

    // After a fully successful run, every group in /CalibrationGroup gets /ProfileTimestamp set to
    // "0". cal must contain that vector, or the size() call throws. setElementAt writes back the
    // same object that was just changed.
    if (baseResult)
    {
      // Reset the profile timestamp of every calibration group
      HQNvector temp_calgroup = (HQNvector) cal.get("/CalibrationGroup");
      for (int i=0; i<temp_calgroup.size(); i++)
      {
        OrderedRIPConfig temp_group = (OrderedRIPConfig) temp_calgroup.elementAt(i);
        temp_group.put("/ProfileTimestamp", "0");
        temp_calgroup.setElementAt(temp_group, i);
      }
    }

    return baseResult;

  } // calibration


  /**
   * Adds the four profile names to excludeColourProfiles when step 74 is in range, and adds them
   * again only if absent when step 87 is in range. A range covering both steps therefore lists
   * each name once: from 70 to 90 runs 74, which adds four, and then 87, which adds none.
   */
  void specifyExcludedColourProfiles(int from, int to) {

    for (int i = from; i < to; i++)
    {
      switch (i)
      {
        case 74: {
           excludeColourProfiles.add("BVD-FOGRA positive gloss");
           excludeColourProfiles.add("BVD-FOGRA positive LWC");
           excludeColourProfiles.add("BVD-FOGRA positive matt");
           excludeColourProfiles.add("BVD-FOGRA positive uncoated");
        } break;

        case 87: {
          // Prints to standard output whenever step 87 is in range, whether or not any name is
          // added.
          System.out.println("EXCLUDE BVD COLOUR PROFILES");
           if(excludeColourProfiles !=null && !excludeColourProfiles.contains("BVD-FOGRA positive gloss"))
           {
            excludeColourProfiles.add("BVD-FOGRA positive gloss");
           }
           if(excludeColourProfiles !=null && !excludeColourProfiles.contains("BVD-FOGRA positive LWC"))
           {
              excludeColourProfiles.add("BVD-FOGRA positive LWC");
           }
           if(excludeColourProfiles !=null && !excludeColourProfiles.contains("BVD-FOGRA positive matt"))
           {
              excludeColourProfiles.add("BVD-FOGRA positive matt");
           }
           if(excludeColourProfiles !=null && !excludeColourProfiles.contains("BVD-FOGRA positive uncoated"))
           {
              excludeColourProfiles.add("BVD-FOGRA positive uncoated");
           }
        } break;
      }
    }
  }

    /**
     * Follows the same pattern as the colour list, with step 80 instead of 74; the names added are
     * the same four.
     */
    void specifyExcludedPressProfiles(int from, int to) {

    for (int i = from; i < to; i++)
    {
      switch (i)
      {
        // Case 80 adds without checking, so calling this method twice over a range that includes
        // 80 lists each name twice.
        case 80: {
           excludePressProfiles.add("BVD-FOGRA positive gloss");
           excludePressProfiles.add("BVD-FOGRA positive LWC");
           excludePressProfiles.add("BVD-FOGRA positive matt");
           excludePressProfiles.add("BVD-FOGRA positive uncoated");
        } break;
        case 87: {
           if(excludePressProfiles !=null && !excludePressProfiles.contains("BVD-FOGRA positive gloss"))
		   {
			 excludePressProfiles.add("BVD-FOGRA positive gloss");
		   }
		   if(excludePressProfiles !=null && !excludePressProfiles.contains("BVD-FOGRA positive LWC"))
           {
              excludePressProfiles.add("BVD-FOGRA positive LWC");
           }
           if(excludePressProfiles !=null && !excludePressProfiles.contains("BVD-FOGRA positive matt"))
		   {
              excludePressProfiles.add("BVD-FOGRA positive matt");
           }
           if(excludePressProfiles !=null && !excludePressProfiles.contains("BVD-FOGRA positive uncoated"))
           {
              excludePressProfiles.add("BVD-FOGRA positive uncoated");
           }
        } break;
      }
    }
  }


  /**
   * Runs the HCMS steps for one colour setup entry, stopping at the first false result. h and type
   * are passed to every step unchanged, and both are null when the call comes from
   * createDefaultNoColorSetup.
   */
  private boolean hcmsEntry(int from, int to, OrderedRIPConfig output,
                                                  HQNvector h, String type)
  {
    boolean baseResult = true;

    // Perform migration processing to reach the current version
    while(baseResult && from < to)
    {
      switch(from)
      {
        case 20:
        {
          U_4d5last_to_5d0r0 temp_call = new U_4d5last_to_5d0r0();
          baseResult = temp_call.doHCMS(output, h, type);
          temp_call = null;
          break;
        } // case 20

        case 61:
        {
          U_5d5last_to_6d0r0 temp_call = new U_5d5last_to_6d0r0();
          baseResult = temp_call.doHCMS(output, h, type);
          temp_call = null;
          break;
        } // case 61

        case 63:
        {
          U_6d0r1_to_6d2r0 temp_call = new U_6d0r1_to_6d2r0();
          baseResult = temp_call.doHCMS(output, h, type);
          temp_call = null;
          break;
        } // case 63

        case 64:
        {
          U_6d2r0_to_6d3r0 temp_call = new U_6d2r0_to_6d3r0();
          baseResult = temp_call.doHCMS(output, h, type);
          temp_call = null;
          break;
        } // case 64

        case 68:
        {
          U_6d4last_to_7d0r0 temp_call = new U_6d4last_to_7d0r0();
          baseResult = temp_call.doHCMS(output, h, type);
          temp_call = null;
          break;
        } // case 68

        case 69:
        {
          U_7d0r0_to_7d1r0 temp_call = new U_7d0r0_to_7d1r0();
          baseResult = temp_call.doHCMS(output, h, type);
          temp_call = null;
          break;
        } // case 69

        case 71:
        {
          U_7d2r0_to_8d0r0 temp_call = new U_7d2r0_to_8d0r0();
          baseResult = temp_call.doHCMS(output, h, type);
          temp_call = null;
          break;
        } // case 71

        case 77:
        {
          U_8d2r4_to_8d2r5 temp_call = new U_8d2r4_to_8d2r5();
          baseResult = temp_call.doHCMS(output, h, type);
          temp_call = null;
          break;
        } // case 77

        case 80:
        {
          U_8d3last_to_9d0r0 temp_call = new U_8d3last_to_9d0r0();
          baseResult = temp_call.doHCMS(output, h, type);
          temp_call = null;
          break;
        } // case 80

        case 81:
        {
          U_LastHSR_to_20d0r0 temp_call = new U_LastHSR_to_20d0r0();
          // Steps 81 and 85 also take the shared reinstatedKeys object.
          baseResult = temp_call.doHCMS(output, h, type, reinstatedKeys);
          temp_call = null;
          break;
        } // case 81

        case 85:
        {
          U_20last_to_30d0r0 temp_call = new U_20last_to_30d0r0();
          baseResult = temp_call.doHCMS(output, h, type, reinstatedKeys);
          temp_call = null;
          break;
        } // case 85

        // Case 92 has no break and runs on into default, which only breaks, so the effect is the
        // same as a break here.
        case 92:
        {
          U_40d0r2_to_40d1r0 temp_call = new U_40d0r2_to_40d1r0();
          baseResult = temp_call.doHCMS(output, h, type);
          temp_call = null;
        } // case 92

        default:
        {
          break;
        } // case default

      } // switch

      from++;
    } // while

    return baseResult;

  }  // hcmsEntry


  /**
   * Only step 71 changes UIP, and a false result from it ends the loop and is returned.
   */
  public boolean TPInfo(int from, int to, OrderedRIPConfig UIP)
  {
    boolean baseResult = true;

    // Perform migration processing to reach the current version
    for(int i = from; baseResult && i < to; i++)
    {
      switch(i)
      {
        case 71:
        {
          U_7d2r0_to_8d0r0 temp_call = new U_7d2r0_to_8d0r0();
          baseResult = temp_call.doTPInfo(UIP);
          temp_call = null;
          break;
        } // case 71

        default:
        {
          break;
        } // case default

      } // switch
    } // for loop

    return baseResult;

  } // TPInfo


  /**
   * Only step 71 acts, through doUIPref, and its result is returned; a range that does not include
   * 71 gives true.
   */
  public boolean UIPref(int from, int to, OrderedRIPConfig UIP)
  {
    boolean baseResult = true;

    // Perform migration processing to reach the current version
    for(int i = from; baseResult && i < to; i++)
    {
      switch(i)
      {
        case 71:
        {
          U_7d2r0_to_8d0r0 temp_call = new U_7d2r0_to_8d0r0();
          baseResult = temp_call.doUIPref(UIP);
          temp_call = null;
          break;
        } // case 71

        default:
        {
          break;
        } // case default

      } // switch
    } // for loop


    return baseResult;

  } // UIPref


  /**
   * Migrates each colour setup in output through hcmsEntry and then updates the exclusion lists to
   * match what that setup still refers to. The loop stops after the first entry whose migration
   * fails, but that entry's names are still checked before it stops.
   */
  public boolean hcms(int from, int to, HQNvector output, HQNvector h, String type)
  {
    boolean baseResult = true;
    // Values under these four keys are compared against excludeColourProfiles; the /Profile value
    // is also compared against excludePressProfiles below.
    String toRemove[] = { "/Emulating","/Profile", "/InterpretCMYKImage",
                          "/InterpretCMYKOther" };
    HQNvector allremove = new HQNvector(toRemove);

    for(int j=0;baseResult && j<output.size();j++)
    {
      baseResult = hcmsEntry(from, to, (OrderedRIPConfig)output.elementAt(j), h, type);

      OrderedRIPConfig
        curItem = (OrderedRIPConfig)output.elementAt(j);

      // The /Profile check is inside the loop over the four keys, so it runs four times for each
      // entry. After a removal, later passes remove another copy only if the name was listed more
      // than once.
      for(int i = 0; i < allremove.size(); i++)
      {
        String profile = (String) curItem.get( (String)allremove.elementAt(i));
        if(profile != null)
        {
          int length_value = profile.length();
          // A value is trimmed only if it both starts with "(" and ends with ")", so "(ABC)"
          // becomes "ABC" while "ABC" or "(ABC" is compared as it stands.
          if (profile.startsWith("(") && profile.endsWith(")"))
            profile =  profile.substring(1, length_value-1);

          if(excludeColourProfiles !=null && excludeColourProfiles.contains(profile))
          {
            excludeColourProfiles.remove(profile);
          }
        } // profile != null

        profile = (String) curItem.get( "/Profile" ) ;
        if(profile != null)
        {
          int length_value = profile.length();
          if (profile.startsWith("(") && profile.endsWith(")"))
            profile =  profile.substring(1, length_value-1);

          if(excludePressProfiles !=null && excludePressProfiles.contains(profile))
          {
            excludePressProfiles.remove(profile);
          }
        } // profile != null
      }
    } // for

    return baseResult;

  }  // hcms


  /**
   * <p>FUNCTION: createDefaultNoColorSetup()
   * <p>Creates the default "no color" setup and migrates it through the
   * remaining version steps.
   *
   * <p>The calling parameters are:
   * @param from  - version the migration is coming from
   * @param to    - version the migration goes to
   *
   * @return OrderedRIPConfig - the created setup, or null if no step creates one
   */
  public OrderedRIPConfig createDefaultNoColorSetup(int from, int to)
  {
    // The loop ends as soon as a setup exists, so only the first creating step in range runs. A
    // range that does not include 61 returns null.
    OrderedRIPConfig nocolor = null;
    while(nocolor == null && from < to)
    {
      switch(from)
      {
        case 61:
        {
          U_5d5last_to_6d0r0 temp_call = new U_5d5last_to_6d0r0();
          nocolor = temp_call.createDefaultNoColorSetup();
          // The new setup goes through the remaining HCMS steps from 62 up to to, with null h and
          // type. That call's result is not checked, and when to is 62 or below no further step
          // runs.
          hcmsEntry(62, to, nocolor, null, null) ;
          temp_call = null;
          break;
        } // case 61

        default:
          break;
      } // switch
      from++;
    } // while
    return nocolor;

  } // createDefaultNoColorSetup


  /**
   * Stops at the first false result; steps 61, 71 and 93 each update RSE in place.
   */
  public boolean screenNames(int from, int to, OrderedRIPConfig RSE)
  {
    boolean baseResult = true;

      // Perform migration processing to reach the current version
    for(int i = from; baseResult && i < to; i++)
    {
      switch(i)
      {
        case 61:
        {
          U_5d5last_to_6d0r0 temp_call = new U_5d5last_to_6d0r0();
          baseResult = temp_call.doScreenNames(RSE);
          temp_call = null;
          break;
        } // 61

        case 71:
        {
          U_7d2r0_to_8d0r0 temp_call = new U_7d2r0_to_8d0r0();
          baseResult = temp_call.doScreenNames( RSE );
          temp_call = null;
          break;
        } // case 71

        case 93:
        {
          U_40d1r0_to_40d1r1 temp_call = new U_40d1r0_to_40d1r1();
          baseResult = temp_call.doScreenNames(RSE);
          temp_call = null;
          break;
        } // case 93

        default:
        {
          break;
        } // case default

      } // switch
    } // for loop

    return baseResult;

  } // screenNames

  /**
   * Replaces each /ProtScreenPluginID with its value in Upgrade.pluginMap and leaves IDs that have
   * no mapping as they were. from and to are not used, and the result is always true.
   */
  public boolean protectedScreen(int from, int to, HQNvector PSE)
  {
    String MappedPlugin;
    for(int j = 0; j < PSE.size(); j++){
	    OrderedRIPConfig RSE = (OrderedRIPConfig)PSE.elementAt(j);
	    MappedPlugin = (String)Upgrade.pluginMap.get((String) RSE.get("/ProtScreenPluginID"));
	    if(MappedPlugin!=null)
	    {
	      RSE.put("/ProtScreenPluginID",MappedPlugin);
	    }
    }
    return true;
  }

  /**
   * Applies the same Upgrade.pluginMap lookup to /ProtDevPluginID. Unmapped IDs are left alone,
   * and baseResult is never changed from true.
   */
  public boolean protectedDevice(int from, int to, HQNvector PDE)
  {
    boolean baseResult = true;
    String MappedPlugin;
    for(int j = 0; j < PDE.size(); j++)
    {
      OrderedRIPConfig PDEtemp = (OrderedRIPConfig)PDE.elementAt(j);
      MappedPlugin = (String)Upgrade.pluginMap.get((String) PDEtemp.get("/ProtDevPluginID"));
      if(MappedPlugin!=null){
        PDEtemp.put("/ProtDevPluginID",MappedPlugin);
      }
    }
    return baseResult;
  }

  /**
   * The loop does not stop on false. Since only step 69 acts, the result is that step's result
   * when 69 is in range and true otherwise.
   */
  public boolean pluginExtra(int from, int to, HQNvector PE)
  {
    boolean baseResult = true;

    while( from < to )
    {
      switch( from )
      {
        case 69:
        {
          U_7d0r0_to_7d1r0 temp_call = new U_7d0r0_to_7d1r0();
          baseResult = temp_call.doPluginExtra(PE);
          temp_call = null;
          break;
        } // case 69
      } // switch

      from++;

    } // while

    return baseResult;

  } // pluginExtra


  /**
   * <p>FUNCTION: deviceManager()
   * <p>Migrates the device manager entries.
   *
   * <p>The calling parameters are:
   * @param from - version given to indicate what the migration is coming from
   * @param to   - version indicating what migration 'to'
   * @param outputMan  - device manager entries
   * @return boolean - returns true if successful,
   *                   returns false if there was a problem with migration
   *
   * NOTE: This method contains the calls to each 'separate version' migration
   * object class necessary.
   */
  public boolean deviceManager(int from, int to, HQNvector outputMan)
  {
    boolean baseResult = true;

    // Stops at the first false result; steps 8 and 20 each act on the device manager vector in
    // place.
    while( baseResult && from < to )
    {
      switch( from )
      {
        case 8:
        {
          U_4d1r6b_to_4d5r0pre temp_call = new U_4d1r6b_to_4d5r0pre();
          baseResult = temp_call.doDevices(outputMan);
          temp_call = null;
          break;
        } // case 8

        case 20:
        {
          U_4d5last_to_5d0r0 temp_call = new U_4d5last_to_5d0r0();
          baseResult = temp_call.doDevices(outputMan);
          temp_call = null;
          break;
        } // case 20

        default:
        {
          break;
        } // case default

      } // switch

      from++;

    } // while

    return baseResult;

  } // deviceManager


  /**
    * <p>FUNCTION: getPluginPathMapping()
    * <p>Returns the combined mapping for any plugin paths between the two versions.
    *
    * <p>The calling parameters are:
    * @param from - version given to indicate what the migration is coming from
    * @param to   - version indicating what migration 'to'
    * @return RIPConfig containing plugin file path mappings
    */
  public RIPConfig getPluginPathMapping(int from, int to)
  {
    // Starts from an empty RIPConfig, so a range without steps 20, 35 or 59 returns an empty
    // mapping rather than null.
    RIPConfig mapping = new RIPConfig();
    RIPConfig tempMap;

    // Perform migration processing to reach the current version
    while(from < to)
    {
      switch(from)
      {
        case 20:
        {
          U_4d5last_to_5d0r0 temp_call = new U_4d5last_to_5d0r0();
          tempMap = temp_call.getPluginPathMapping();
          // Mappings are joined in ascending step order, earlier step first; how clashing entries
          // are resolved is up to PluginUtil.concatPluginPathMapping.
          mapping = PluginUtil.concatPluginPathMapping(mapping,tempMap);
          tempMap = null;
          temp_call = null;
          break;
        } // case 20

        case 35:
        {
          U_5d1last_to_5d3r0 temp_call = new U_5d1last_to_5d3r0();
          tempMap = temp_call.getPluginPathMapping();
          mapping = PluginUtil.concatPluginPathMapping(mapping,tempMap);
          tempMap = null;
          temp_call = null;
          break;
        } // case 35

        case 59:
        {
          U_5d5r1prewh_to_5d5r1w temp_call = new U_5d5r1prewh_to_5d5r1w();
          tempMap = temp_call.getPluginPathMapping();
          mapping = PluginUtil.concatPluginPathMapping(mapping,tempMap);
          tempMap = null;
          temp_call = null;
          break;
        } // case 59

        default:
        {
          break;
        } // case default

      } // switch
      from++;
    } // while

    return mapping;

  } // getPluginPathMapping


  /**
    * <p>FUNCTION: getCRDsubpath ()
    * <p>Returns the color rendering subdirectory used by the given version.
    */
  public String getCRDsubpath(int currentVersion)
  {
    // Values 9 to 20 inclusive give "colorrenderings" plus the separator plus "icc"; every other
    // value, including 8 and 21, gives "icccrd".
    switch (currentVersion)
    {
          case 9: case 10: case 11: case 12: case 13: case 14:
          case 15: case 16: case 17: case 18: case 19: case 20:
             return "colorrenderings"+SystemProperty.getFileSeparator()+"icc";
          default:
             return "icccrd";
    }
  } // getCRDsubpath ()


  /**
   * <p>FUNCTION: profile()
   * <p>Migrates a profile entry through every version step.
   *
   * <p>The calling parameters are:
   * @param from - version given to indicate what the migration is coming from
   * @param to   - version indicating what migration 'to'
   * @param profile  - profile data to migrate
   * @return boolean - returns true if successful
   *                   returns false if there was a problem with migration of
   *                    the data passed in
   */
  public boolean profile(int from, int to, OrderedRIPConfig profile)
  {
    boolean baseResult = true;

    // Perform migration processing to reach the current version
    while(baseResult && from < to)
    {
      // Only step 20 acts on the profile; a false result from it ends the loop and is returned.
      switch(from)
      {
        case 20:
        {
          U_4d5last_to_5d0r0 temp_call = new U_4d5last_to_5d0r0();
          baseResult =  temp_call.doProfile(profile);
          temp_call = null;
          break;
        } // case 20

        default:
          break;
      } // switch
      from++;
    } //while

    return baseResult;

  } // profile


  /**
   * <p>FUNCTION: cassetteManager()
   * <p>Updates any cassette names which may have changed since previous releases.
   *
   * <p>The calling parameters are:
   * @param from - version given to indicate what the migration is coming from
   * @param to   - version indicating what migration 'to'
   * @param ndp  - cassette data of interest
   * @return boolean - always true
   *
   * NOTE: This method contains the calls to each 'separate version' migration
   * class necessary.
   */
  public boolean cassetteManager(int from, int to, OrderedRIPConfig ndp)
  {

    // docassettes is called for step 8 but its outcome is not used, so the method returns true
    // whatever happens.
    while( from < to )
    {
      switch( from )
      {
        case 8:
        {
          U_4d1r6b_to_4d5r0pre temp_call = new U_4d1r6b_to_4d5r0pre();
          temp_call.docassettes(ndp);
          break;
        } // case 8

        default:
          break;
      } // switch

      from++;

    } // while

    return true;
  } // cassetteManager


  /**
   * The loop does not stop on false, and each step overwrites baseResult, so the value returned is
   * that of the last step run. For example, from 60 to 90 runs steps 61, 68, 71, 80, 81, 85 and
   * 88, and a false from 61 followed by true from 88 returns true.
   */
  public boolean password(int from, int to, OrderedRIPConfig RSE)
  {
    boolean baseResult = true;

      // Perform migration processing to reach the current version
    for(int i = from; i < to; i++)
    {
      switch(i)
      {
        case 61:
        {
          U_5d5last_to_6d0r0 temp_call = new U_5d5last_to_6d0r0();
          baseResult = temp_call.doPassword( RSE );
          temp_call = null;
          break;
        } // case 61

        case 68:
        {
          U_6d4last_to_7d0r0 temp_call = new U_6d4last_to_7d0r0();
          baseResult = temp_call.doPassword( RSE );
          temp_call = null;
          break;
        } // case 68

        case 71:
        {
          U_7d2r0_to_8d0r0 temp_call = new U_7d2r0_to_8d0r0();
          baseResult = temp_call.doPassword( RSE );
          temp_call = null;
          break;
        } // case 71

        case 80:
        {
          U_8d3last_to_9d0r0 temp_call = new U_8d3last_to_9d0r0();
          baseResult = temp_call.doPassword( RSE );
          temp_call = null;
          break;
        } // case 80

        case 81:
        {
          U_LastHSR_to_20d0r0 temp_call = new U_LastHSR_to_20d0r0();
          baseResult = temp_call.doPassword(RSE, reinstatedKeys);
          temp_call = null;
          break;
        } // case 81

        case 85:
        {
          U_20last_to_30d0r0 temp_call = new U_20last_to_30d0r0();
          baseResult = temp_call.doPassword( RSE, reinstatedKeys );
          temp_call = null;
          break;
        } // case 85

        case 88:
        {
          U_30d0r2_to_30d0r3 temp_call = new U_30d0r2_to_30d0r3();
          baseResult = temp_call.doPassword( RSE, reinstatedKeys );
          temp_call = null;
          break;
        } // case 88

        case 91:
        {
          U_40d0r1_to_40d0r2 temp_call = new U_40d0r1_to_40d0r2();
          baseResult = temp_call.doPassword( RSE );
          temp_call = null;
          break;
        } // case 91

        case 96: {
          U_50d0r0_to_50d0r1 temp_call = new U_50d0r0_to_50d0r1();
          baseResult = temp_call.doPassword(RSE, reinstatedKeys);
          temp_call = null;
          break;
        } // case 96

        default:
        {
          break;
        } // case default

      } // switch
    } // for loop

    return baseResult;

  } // password


  /**
   * <p>FUNCTION: colorRenderingIntents()
   * <p>Updates any color rendering intents entries (CRIs) which may have
   * changed since previous releases.
   *
   * <p>The calling parameters are:
   * @param from - version given to indicate what the migration is coming from
   * @param to   - version indicating what migration 'to'
   * @param cris  - color rendering intents entry of interest
   * @return boolean - returns true if successful
   *                   returns false if there was a problem with migration
   *
   * NOTE: This method contains the calls to each 'separate version' migration
   * class necessary.
   */
  public boolean colorRenderingIntents(int from, int to, OrderedRIPConfig cris)
  {
    boolean baseResult = true;

    // Stops at the first false result; steps 8, 53, 56, 61 and 63 each update cris in place.
    while(baseResult && from < to)
    {
      switch(from)
      {
        case 8:
        {
          U_4d1r6b_to_4d5r0pre temp_call = new U_4d1r6b_to_4d5r0pre();
          baseResult = temp_call.doCRIs(cris);
          temp_call = null;
          break;
        } // case 8

        case 53:
        {
          U_5d3last_to_5d5r0 temp_call = new U_5d3last_to_5d5r0();
          baseResult = temp_call.doCRIs(cris);
          temp_call = null;
          break;
        } // case 53

        case 56:
        {
          U_5d5r0last_to_5d5r1 temp_call = new U_5d5r0last_to_5d5r1();
          baseResult = temp_call.doCRIs(cris);
          temp_call = null;
          break;
        } // case 56

        case 61:
        {
          U_5d5last_to_6d0r0 temp_call = new U_5d5last_to_6d0r0();
          baseResult = temp_call.doCRIs(cris);
          temp_call = null;
          break;
        } // case 61

        case 63:
        {
          U_6d0r1_to_6d2r0 temp_call = new U_6d0r1_to_6d2r0();
          baseResult = temp_call.doCRIs(cris);
          temp_call = null;
          break;
        } // case 63

        default:
        {
          break;
        } // case default

      } // switch
      from++;
    } // while

    return baseResult;

  } // colorRenderingIntents


  /**
   * <p>FUNCTION: upgradeDeviceParameters()
   * <p>Upgrades the output device parameters of a page setup, using the
   * plugin specific data read from DevPrefs where it matches the page buffer type.
   *
   * <p>The calling parameters are:
   * <ul style="margin-left: 30px">
   *   <li>@param from - version the migration is coming 'from'
   *   <li>@param to   - version the migration goes 'to'
   *   <li>@param ndp  - page setup containing the "/PageSetup" entry
   *   <li>@param path - passed on to the version steps
   * </ul>
   * @return boolean - returns false if the plugin name cannot be found, otherwise true
   */
  private boolean upgradeDeviceParameters(int from, int to, OrderedRIPConfig ndp, String path)
  {
    String deviceParamName;
    String pageBufferType;

    // ndp contains "/PageSetup"
    OrderedRIPConfig subPSU =  (OrderedRIPConfig) ndp.get("/PageSetup");
    pageBufferType = (String)subPSU.get("/PageBufferType");

    // For a target below 21, the plugin name comes from Tones.findPluginName on the page buffer
    // type, and a null name fails the upgrade. From 21 on, the /Plugin value is used after
    // StringUtil.pstostring.
    if (to<21)
    {
       // older versions determine the plugin from the page buffer type
       deviceParamName = Tones.findPluginName( pageBufferType );
       if(deviceParamName == null)
       {
        return false;
      }
       deviceParamName = StringUtil.pstostring(deviceParamName);
    }

    else
       // otherwise the plugin is given by the /Plugin key
         deviceParamName = StringUtil.pstostring((String)subPSU.get("/Plugin"));

    // Use the device specific data if it exists for this page buffer type
    for (int dpd = 0; dpd < pluginSpecificPSUData.size(); dpd++)
      if (pageBufferType.equals((String) ((OrderedRIPConfig)pluginSpecificPSUData.elementAt(dpd)).get("/Device")) )
    {
      // The first DevPrefs entry whose /Device equals the page buffer type is used, and the method
      // ends with true, skipping the default-parameter check below. pageBufferType must not be
      // null, since equals is called on it.
      if ( ((OrderedRIPConfig)pluginSpecificPSUData.elementAt(dpd)).containsKey(Key.lookup("/OutputDeviceParameters")))
      {
        // The DevPrefs dictionary is passed as devspecific; deviceParameters merges the stepped
        // values into a clone of it and stores the clone in the page setup.
        deviceParameters(from, to, subPSU, (OrderedRIPConfig) ((OrderedRIPConfig)pluginSpecificPSUData.elementAt(dpd)).get("/OutputDeviceParameters"), path);

        return (true);
      }
    }


    // With no DevPrefs match, a plugin that gets new defaults within the range is run through the
    // steps with no device-specific base. Otherwise the existing parameters are kept, and an empty
    // dictionary is added only if /OutputDeviceParameters is missing.
    if ( pluginHasNewDefaultParams(from, to, deviceParamName) ) {
      deviceParameters(from, to, subPSU, null, path);
    } else if ( ! subPSU.containsKey(Key.lookup("/OutputDeviceParameters")) ) {
      subPSU.put("/OutputDeviceParameters", new OrderedRIPConfig());

    }

    return (true);

  } // upgradeDeviceParameters

  /**
   * Used in {@link #upgradeDeviceParameters(int, int, OrderedRIPConfig, String)}: Check whether the plugin
   * has new default parameters in a release between from and to.
   * @param from
   * @param to
   * @param plugin
   * @return <code>true</code>: The plugin does have new default parameters with a release between
   *         from and to; <code>false</code>: no new default parameters.
   */
  private boolean pluginHasNewDefaultParams(int from, int to, String plugin) {

    // Epson always gets new default parameters
    if ( PluginUtil.isEpson( plugin ) ) {

      // Plugins for which PluginUtil.isEpson is true return true for any range, even when from is
      // not below to.
      return true;
    }

    // Returns true at the first step in range whose test matches the plugin. For example, a plugin
    // for which isTiff is true, going from 30 to 60, reaches step 35 and returns true; from 54 to
    // 60 it reaches only step 56, which tests isTiffit.
    while( from < to )
    {

      switch( from )
      {

        case 20:
          if ( PluginUtil.isTiff( plugin ) || PluginUtil.isApproval( plugin ) || PluginUtil.isKdkofe( plugin ) ) return true;
          break;

        case 35:
          if ( PluginUtil.isTiff( plugin ) ||PluginUtil.isPresstek( plugin ) ) return true;
        break;

        case 40:
          if ( PluginUtil.isTiffit( plugin ) ) return true;
        break;

        case 46:
          if ( PluginUtil.isPresstek( plugin) ) return true;
        break;

        case 48:
          if ( PluginUtil.isApproval( plugin ) || PluginUtil.isKdkofe( plugin ) ) return true;
        break;

        case 53:
          if ( PluginUtil.isTiff( plugin ) ) return true;
        break;

        case 56:
          if ( PluginUtil.isTiffit( plugin ) ) return true;
        break;

        case 63:
          if ( PluginUtil.isEpsonVSD( plugin ) ) return true;
        break;

        case 65:
          if ( PluginUtil.isTiff( plugin ) || PluginUtil.isTiffit( plugin ) ||
               PluginUtil.isEpsonVSD( plugin ) ) return true;
        break;

        case 68:
          if ( PluginUtil.isEpsonVSD( plugin ) ) return true;
        break;

        case 73:
          if ( PluginUtil.isPDFRaster( plugin ) ) return true;
        break;

      } // switch

      from++;

    } // while

    return false;

  }


  /**
   * Builds the upgraded /OutputDeviceParameters for ndp. It starts from ndp's current parameters,
   * or null when it has none, passes them through the version steps, merges the result into
   * devspecific when one is given, and stores the outcome back in ndp.
   */
  private void deviceParameters(int from, int to, OrderedRIPConfig ndp, OrderedRIPConfig devspecific, String path)
  {
    OrderedRIPConfig output;
    // The plugin name is read again from ndp's /Plugin, independently of the name
    // upgradeDeviceParameters worked out.
    String plugin = StringUtil.pstostring( (String) ndp.get( "/Plugin" ) );

    output = null;
    if (ndp.containsKey(Key.lookup("/OutputDeviceParameters")))
       output = (OrderedRIPConfig) ndp.get( "/OutputDeviceParameters");


    if ( PluginUtil.isEpson( plugin ) )
       // Epson devices get the Epson steps applied directly, depending on the version range
     {
       // Plugins for which isEpson is true skip the step loop. Step 46 in range applies
       // U_5d3r4_to_5d3r4a and step 53 in range applies U_5d3last_to_5d5r0, so 40 to 60 runs both
       // in that order and 55 to 60 runs neither.
       if (from <=46 && to>46)
          output = new U_5d3r4_to_5d3r4a().deviceParameters(output, ndp, path, to_path);

      if (from <=53 && to>53)
          output = new U_5d3last_to_5d5r0().deviceParameters(output, ndp, path, to_path);

    } else
    while(from < to)
    {
      // Each step receives the output of the previous one, so the result is built up across the
      // range.
      switch(from)
      {
        case 20:
        {
          U_4d5last_to_5d0r0 temp_call = new U_4d5last_to_5d0r0();
          output = temp_call.deviceParameters(output, ndp, path, to_path);
          temp_call = null;
          break;
        } // case 20

        case 35:
        {
          U_5d1last_to_5d3r0 temp_call = new U_5d1last_to_5d3r0();
          output = temp_call.deviceParameters(output, ndp, path, to_path);
          temp_call = null;
          break;
        } // case 35

        case 40:
        {
          U_5d3r0_to_5d3r1 temp_call = new U_5d3r0_to_5d3r1();
          output = temp_call.deviceParameters(output, ndp, path, to_path);
          temp_call = null;
          break;
        } // case 40

        case 42:
        {
          U_5d3r1_to_5d3r2 temp_call = new U_5d3r1_to_5d3r2();
          output = temp_call.deviceParameters(output, ndp, path, to_path);
          temp_call = null;
          break;
        } // case 42

        case 46:
        {
          U_5d3r4_to_5d3r4a temp_call = new U_5d3r4_to_5d3r4a();
          output = temp_call.deviceParameters(output, ndp, path, to_path);
          temp_call = null;
          break;
        } // case 46

        case 48:
        {
          U_5d3r4last_to_5d3r5 temp_call = new U_5d3r4last_to_5d3r5();
          output = temp_call.deviceParameters(output, ndp, path, to_path);
          temp_call = null;
          break;
        } // case 48

        case 53:
        {
          U_5d3last_to_5d5r0 temp_call = new U_5d3last_to_5d5r0();
          output = temp_call.deviceParameters(output, ndp, path, to_path);
          temp_call = null;
          break;
        } // case 53

        case 56:
        {
          U_5d5r0last_to_5d5r1 temp_call = new U_5d5r0last_to_5d5r1();
          output = temp_call.deviceParameters(output, ndp, path, to_path);
          temp_call = null;
          break;
        } // case 56

        case 65:
        {
          U_6d3r0_to_6d4r0 temp_call = new U_6d3r0_to_6d4r0();
          output = temp_call.deviceParameters(output, ndp, path, to_path);
          temp_call = null;
          break;
        } // case 65

        case 68:
        {
          U_6d4last_to_7d0r0 temp_call = new U_6d4last_to_7d0r0();
          output = temp_call.deviceParameters(output, ndp, path, to_path);
          temp_call = null;
          break;
        } // case 68

        case 73:
        {
          U_8d0r7_to_8d0r8 temp_call = new U_8d0r7_to_8d0r8();
          output = temp_call.deviceParameters(output, ndp, path, to_path);
          temp_call = null;
          break;
        } // case 73

        default:
        {
          break;
        } // case default

      } // switch

      from++;

    } // while

      // Merge the upgraded parameters into the device specific ones, if any

      OrderedRIPConfig tmp = output ;

      // With no device-specific base, the stepped parameters are stored as they are; this can be
      // null if ndp had none and no step created any. Otherwise the DevPrefs dictionary is cloned,
      // tmp is merged into the clone, and the clone is stored in ndp, so the object held in
      // pluginSpecificPSUData is left as it was.
      if ( devspecific == null )
        devspecific = tmp ;
      else
      {
        OrderedRIPConfig merged = (OrderedRIPConfig) devspecific.clone();
        if (tmp != null)
          merged.copy(tmp) ;
        devspecific = merged ;
      }
      tmp = null ;

      ndp.put("/OutputDeviceParameters", devspecific);

} // deviceParameters

  /**
   * <p>FUNCTION: deviceNameChanged()
   * <p>Checks whether the name of a device has been changed between the
   * two versions.
   *
   * <p>The calling parameters are:
   * @param from - version given to indicate what the migration is coming from
   * @param to   - version indicating what migration 'to'
   * @param plugin - plugin name to check
   * @return boolean - returns true if name has changed
   *
   */
  public boolean deviceNameChanged(int from, int to, String plugin)
  {
    // Only step 46 reports a change, and only for the exact plugin name compared there; plugin
    // must not be null once step 46 is in range.
    while( from < to )
    {
      switch( from )
      {

        case 46:
        {
          if (plugin.equals("PEARLfile"))
            return true;
        } // case 46

      } // switch

      from++;

    } // while

    return false;

  } // deviceNameChanged


  /**
   * <p>FUNCTION: getNewDeviceName()
   * <p>Gets the new plugin name when it has changed between RIP versions.
   *
   * <p>The calling parameters are:
   * @param from - version given to indicate what the migration is coming from
   * @param to   - version indicating what migration 'to'
   * @param plugin - plugin name which to be changed
   * @return String - returns new pluginName
   *
   */
  public String getNewDeviceName(int from, int to, String plugin)
  {
    // Starts from the given name, so a range without step 46 returns it unchanged. Step 46 asks
    // U_5d3r4_to_5d3r4a.deviceName, passing the DevPrefs device table.
    String newName = plugin;
    while( from < to )
    {
      switch( from )
      {
        case 46:
        {
          U_5d3r4_to_5d3r4a temp_call = new U_5d3r4_to_5d3r4a();
          newName = temp_call.deviceName(plugin,pluginSpecificPSUData);
          break;
        } // case 46

      } // switch

      from++;

    } // while

    return newName;

  } //  getNewDeviceName


  /**
   * <p>FUNCTION: inputsManager()
   * <p>Migrates the input manager data.
   *
   * <p>The calling parameters are:
   * @param from - version given to indicate what the migration is coming from
   * @param to   - version indicating what migration 'to'
   * @param input - input manager OrderedRIPConfig object
   * @return boolean - result of the last version step run, true if none ran
   *
   */
  public boolean inputsManager(int from, int to, OrderedRIPConfig input)
  {
    boolean baseResult = true;

    // The loop does not stop on false, and each step overwrites baseResult, so an early failure is
    // hidden by a later success; only the last step run decides the result.
    while(from < to)
    {
      switch(from)
      {
        case 20:
        {
          U_4d5last_to_5d0r0 temp_call = new U_4d5last_to_5d0r0(from_path);
          baseResult = temp_call.doInputs(input);
          temp_call = null;
          break;
        } // case 20

        case 40:
        {
          U_5d3r0_to_5d3r1 temp_call = new U_5d3r0_to_5d3r1();
          baseResult = temp_call.doInputs(input);
          temp_call = null;
          break;
        } // case 40

        case 63:
        {
          U_6d0r1_to_6d2r0 temp_call = new U_6d0r1_to_6d2r0();
          baseResult = temp_call.doInputs(input);
          temp_call = null;
          break;
        } // case 63

        default:
        {
          break;
        } // case default

      } // switch
      from++;
    } // while

    return baseResult;
  } // inputsManager


  /**
   * <p>FUNCTION: trapSets()
   * <p>This function calls the various trapset functions necessary for the
   * version of Solvatro RIP in use.
   *
   * <p>The calling parameters are:
   * @param from - version given to indicate what the migration is coming from
   * @param to   - version indicating what migration 'to'
   * @param tsets - RIPConfig file containing a trapset to be migrated
   * @return boolean - result of the last version step run, true if none ran
   *
   * NOTE: All updates necessary from 1st release prior to the release the
   * RIP is being migrated to are performed internally.
   *
   */
  public boolean trapSets(int from, int to, OrderedRIPConfig tsets)
  {
    boolean baseResult = true;

    // Like inputsManager, this runs every step in range regardless of earlier results. Steps 8,
    // 20, 53, 61 and 91 each receive both installation paths along with the trapset.
    while( from < to )
    {
      switch( from )
      {
        case 8:
        {
          U_4d1r6b_to_4d5r0pre temp_call = new U_4d1r6b_to_4d5r0pre();
          baseResult = temp_call.doTrapSets(tsets, from_path, to_path);
          temp_call = null;
          break;
        } // case 8

        case 20:
        {
          U_4d5last_to_5d0r0 temp_call = new U_4d5last_to_5d0r0();
          baseResult = temp_call.doTrapSets(tsets, from_path, to_path);
          temp_call = null;
          break;
        } // case 20

        case 53:
        {
          U_5d3last_to_5d5r0 temp_call = new U_5d3last_to_5d5r0();
          baseResult = temp_call.doTrapSets(tsets, from_path, to_path);
          temp_call = null;
          break;
        } // case 53

        case 61:
        {
          U_5d5last_to_6d0r0 temp_call = new U_5d5last_to_6d0r0();
          baseResult = temp_call.doTrapSets(tsets, from_path, to_path);
          temp_call = null;
          break;
        } // case 61

        case 91:
        {
          U_40d0r1_to_40d0r2 temp_call = new U_40d0r1_to_40d0r2();
          baseResult = temp_call.doTrapSets(tsets, from_path, to_path);
          temp_call = null;
          break;
        } // case 91

        default:
        {
          break;
        } // case default

      } // switch
      from++;
    } // while

    return baseResult;

  } // trapSets


  /**
   * <p>FUNCTION: impositionManager()
   * <p>Updates any data in the imposition manager that needs migrating.
   *
   * <p>The calling parameters are:
   * @param from - version given to indicate what the migration is coming from
   * @param to   - version indicating what migration 'to'
   * @param manager - data from the Imposition Manager to migrate
   * @return boolean - returns true if successful,
   *                   returns false if there was a problem with migration
   *
   * NOTE: This method contains the calls to each 'separate version' migration
   * object class necessary.
   */
  public boolean impositionManager(int from, int to, HQNvector manager)
  {
    boolean baseResult = true;

    // Stops at the first false result; steps 69 and 70 each update the imposition manager vector
    // in place.
    while(baseResult && from < to)
    {
      switch(from)
      {

        case 69:
        {
          U_7d0r0_to_7d1r0 temp_call = new U_7d0r0_to_7d1r0();
          baseResult = temp_call.doImpositionManager(manager);
          temp_call = null;
          break;
        } // case 69

        case 70:
        {
          U_7d1r0_to_7d2r0 temp_call = new U_7d1r0_to_7d2r0();
          baseResult = temp_call.doImpositionManager(manager);
          temp_call = null;
          break;
        } // case 70

        default:
        {
          break;
        } // case

      } // switch
      from++;
    } // while

    return baseResult;

  } // impositionManager

  /**
   * <p>FUNCTION: configRIPOption()
   * <p>Updates any data in the config rip options that needs migrating.
   *
   * <p>The calling parameters are:
   * @param from - version given to indicate what the migration is coming from
   * @param to   - version indicating what migration 'to'
   * @param cro - data from the config rip options to migrate
   * @return boolean - returns true if successful,
   *                   returns false if there was a problem with migration
   *
   * NOTE: This method contains the calls to each 'separate version' migration
   * object class necessary.
   */
  public boolean configRIPOption(int from, int to, OrderedRIPConfig cro) {
    boolean baseResult = true;

    // Perform migration processing to reach the current version
    while (baseResult && from < to) {
      // Stops at the first false result; steps 61, 62 and 74 each update cro in place, and a range
      // that includes none of them returns true.
      switch (from) {
        case 61: {
          U_5d5last_to_6d0r0 temp_call = new U_5d5last_to_6d0r0();
          baseResult = temp_call.doConfigRIPOption(cro);
          temp_call = null;
        } // case 61
        break;

        case 62: {
          U_6d0r0_to_6d0r1 temp_call = new U_6d0r0_to_6d0r1();
          baseResult = temp_call.doConfigRIPOption(cro);
          temp_call = null;
        } // case 62
        break;

        case 74: {
          U_8d0r8_to_8d1r0 temp_call = new U_8d0r8_to_8d1r0();
          baseResult = temp_call.doConfigRIPOption(cro);
          temp_call = null;
        } // case 74
        break;

        default: {
          break;
        } // case default

      } // switch
      from++;
    } // while

    return baseResult;

  } // configRIPOption

}
