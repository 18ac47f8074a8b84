/*
 * Upgrades RIP configuration data from one release layout to the next. dopsu adds a
 * /CalibrationIsGray flag to a page setup. doseparations fills in /Presence for each colorant list
 * entry and may reorder the colorants. docalibration swaps x/y pairs in calibration data when
 * asked. The root-directory constructor loads /ColorantFamilies from Config/ColorantData once into
 * colorantData, which doseparations reads; when that file is absent, doseparations falls back to a
 * fixed list of process colorant names. All edits are made in place on the configs passed in.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.parser.RIPConfig;
import com.solvatro.DPP.Migrate.upgrade.Upgrade;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.DPP.Migrate.util.SystemProperty;
import com.solvatro.util.HQNvector;

import java.io.File;

public class U_5d1r0_to_5d1r1 {
   /**
    * Families read by the root-directory constructor. Stays null when built with the no-argument
    * constructor or when the ColorantData file is missing, and null sends doseparations down its
    * fallback path.
    */
   HQNvector colorantData;
   /**
    * Names treated as process colorants when no colorant data is loaded: an entry whose name is in
    * here gets /Presence 2, and any other entry gets 1. It is filled in the static block at the
    * end of the class.
    */
   private static final HQNvector processColDict;
   /**
    * Key order applied to every colorant list entry by doseparations, so the /Presence key it adds
    * is written last.
    */
   private static final HQNvector colListOrder = createcolListOrder();

   public U_5d1r0_to_5d1r1() {
   }

   public U_5d1r0_to_5d1r1(String rootDir) {
      String separator = SystemProperty.getFileSeparator();
      // The path is rootDir joined directly with Config, so rootDir is expected to end in a
      // separator already.
      if((new File(rootDir + "Config" + separator + "ColorantData")).exists()) {
         RIPConfig colorantConfig = new RIPConfig(rootDir + "Config" + separator + "ColorantData");
         if(colorantConfig != null) {
            this.colorantData = (HQNvector)colorantConfig.get("/ColorantFamilies");
         }
      } else {
         this.colorantData = null;
      }

   }

   /**
    * Returns false only when psu or its /PageSetup is null; otherwise it returns true, whether or
    * not a flag was added. When the flag is added, it always goes just before /CalibrationSet.
    */
   public boolean dopsu(OrderedRIPConfig psu, String rootDir, String name, String deviceType) {
      if(psu == null) {
         return false;
      } else {
         OrderedRIPConfig pageSetup = (OrderedRIPConfig)psu.get("/PageSetup");
         if(pageSetup == null) {
            return false;
         } else {
            String pageBufferType = (String)pageSetup.get("/PageBufferType");
            String calibrationSet = (String)pageSetup.get("/CalibrationSet");
            // A calibration set of None counts as gray, and its value is also copied into
            // /Calibration.
            if(StringUtil.unescapeAllParentheses(StringUtil.pstostring(calibrationSet)).equals("(None)")) {
               pageSetup.putBefore("/CalibrationIsGray", "true", "/CalibrationSet");
               pageSetup.put("/Calibration", calibrationSet);
            } else {
               String device = StringUtil.pstostring(pageBufferType);
               String separator = SystemProperty.getFileSeparator();
               // The per-device calibration file is found by mapping the page buffer type to its
               // GUI name through Upgrade.oldMapping, then looking under
               // Config/Devices/DevCalibration/<name>/Default.
               String calibrationPath = rootDir + "Config" + separator + "Devices" + separator + "DevCalibration" + separator + Upgrade.oldMapping.getGuiName(device) + separator + "Default";
               File calibrationFile = new File(calibrationPath);
               // Without that file the set can't be looked up, so it is marked gray and the method
               // returns early.
               if(!calibrationFile.exists()) {
                  pageSetup.putBefore("/CalibrationIsGray", "true", "/CalibrationSet");
                  return true;
               }

               RIPConfig calibrationConfig = new RIPConfig(calibrationPath);
               HQNvector calibrationGroup = (HQNvector)calibrationConfig.get("/CalibrationGroup");

               for(int index = 0; index < calibrationGroup.size(); ++index) {
                  RIPConfig calibration = (RIPConfig)calibrationGroup.elementAt(index);
                  String calibrationName = (String)calibration.get("/Name");
                  // Only the first calibration whose /Name equals the set is used. Any color space
                  // other than DeviceGray or Gray marks it non-gray. If no calibration matches, no
                  // flag is added.
                  if(calibrationName != null && calibrationName.equals(calibrationSet)) {
                     String colorSpace = (String)calibration.get("/ColorSpace");
                     if(!colorSpace.equals("(DeviceGray)") && !colorSpace.equals("(Gray)")) {
                        pageSetup.putBefore("/CalibrationIsGray", "false", "/CalibrationSet");
                     } else {
                        pageSetup.putBefore("/CalibrationIsGray", "true", "/CalibrationSet");
                     }
                     break;
                  }
               }
            }

            return true;
         }
      }
   }

   /**
    * Always returns 2. With colorant data loaded, it may first reorder /ColorantList, then takes
    * /Presence for each entry from the matching device type's colorants. Without colorant data it
    * uses processColDict instead. On the first path deviceType is compared with equals, so it must
    * not be null.
    */
   public int doseparations(OrderedRIPConfig separation, String rootDir, String name, String deviceType) {
      int status = 0;
      HQNvector deviceColorants = null;
      Object previousEntry = null;
      Object nextEntry = null;
      String family = (String)separation.get("/ColorantFamily");
      if(this.colorantData != null) {
         // Families are checked in turn, and any failed check ends the whole loop. A reorder needs
         // four things: the family's first and last device types list the same number of colorants
         // in a different order, the current device type exists, the list doesn't already match
         // that type, and the list matches the first type's order.
         for(int familyIndex = 0; familyIndex < this.colorantData.size(); ++familyIndex) {
            RIPConfig familyConfig = (RIPConfig)this.colorantData.elementAt(familyIndex);
            String familyName = (String)familyConfig.get("/ColorantFamilyName");
            if(familyName == null || !familyName.equals(family)) {
               status = 0;
               break;
            }

            HQNvector deviceTypes = (HQNvector)familyConfig.get("/DeviceTypes");
            RIPConfig deviceTypeConfig = (RIPConfig)deviceTypes.elementAt(0);
            HQNvector firstColorants = (HQNvector)deviceTypeConfig.get("/Colorants");
            deviceTypeConfig = (RIPConfig)deviceTypes.elementAt(deviceTypes.size() - 1);
            HQNvector lastColorants = (HQNvector)deviceTypeConfig.get("/Colorants");
            HQNvector firstOrdering = this.getColorantOrdering(firstColorants);
            HQNvector lastOrdering = this.getColorantOrdering(lastColorants);
            if(firstOrdering.size() != lastOrdering.size()) {
               status = 0;
               break;
            }

            if(!this.isOrderSame(firstOrdering, lastOrdering)) {
               HQNvector cssOrdering = this.getCSSColorantOrdering(separation);
               HQNvector typeColorants = null;

               int typeIndex;
               for(typeIndex = 0; typeIndex < deviceTypes.size(); ++typeIndex) {
                  if(deviceType.equals((String)((RIPConfig)deviceTypes.elementAt(typeIndex)).get("/DeviceType"))) {
                     typeColorants = (HQNvector)((RIPConfig)deviceTypes.elementAt(typeIndex)).get("/Colorants");
                     break;
                  }
               }

               if(typeColorants == null) {
                  status = 0;
                  break;
               }

               if(this.isOrderSame(this.getColorantOrdering(typeColorants), cssOrdering)) {
                  status = 0;
                  break;
               }

               if(!this.isOrderSame(cssOrdering, firstOrdering)) {
                  status = 0;
                  break;
               }

               // Example: the first type lists Cyan, Magenta and the last type lists Magenta,
               // Cyan. If the list is Cyan, Magenta and this device type's own order isn't Cyan,
               // Magenta, the list is rebuilt as Magenta, Cyan.
               this.changeOrder(separation, lastOrdering);
               UpgradeGUI.displayMessage("The order of the Colorants has been changed in " + deviceType + " for colorantFamily " + family);
            }
         }

         int index;
         // This second pass finds the colorants of the first family with a matching name that
         // lists this device type. Later families are skipped once one is found.
         for(int familyIndex = 0; familyIndex < this.colorantData.size(); ++familyIndex) {
            RIPConfig familyConfig = (RIPConfig)this.colorantData.elementAt(familyIndex);
            String familyName = (String)familyConfig.get("/ColorantFamilyName");
            if(familyName != null && familyName.equals(family)) {
               HQNvector deviceTypes = (HQNvector)familyConfig.get("/DeviceTypes");

               for(index = 0; index < deviceTypes.size(); ++index) {
                  if(deviceType.equals((String)((RIPConfig)deviceTypes.elementAt(index)).get("/DeviceType"))) {
                     deviceColorants = (HQNvector)((RIPConfig)deviceTypes.elementAt(index)).get("/Colorants");
                     break;
                  }
               }

               if(deviceColorants != null) {
                  break;
               }
            }
         }

         HQNvector colorantList = (HQNvector)separation.get("/ColorantList");

         for(index = 0; index < colorantList.size(); ++index) {
            OrderedRIPConfig entry = (OrderedRIPConfig)colorantList.elementAt(index);
            String colorantName = (String)entry.get("/ColorantName");
            int colorantIndex;
            if(deviceColorants != null) {
               for(colorantIndex = 0; colorantIndex < deviceColorants.size(); ++colorantIndex) {
                  RIPConfig colorant = (RIPConfig)deviceColorants.elementAt(colorantIndex);
                  // Matches on the first of the colorant's /Names and copies its /Presence. An
                  // entry that matches no colorant gets 1, as does every entry when no device
                  // colorants were found.
                  if(colorantName.equals(((HQNvector)colorant.get("/Names")).elementAt(0))) {
                     entry.put("/Presence", colorant.get("/Presence"));
                     break;
                  }
               }

               // colorant not known for this device type
               if(colorantIndex == deviceColorants.size()) {
                  entry.put("/Presence", "1");
               }
            } else {
               entry.put("/Presence", "1");
            }

            HQNvector order = colListOrder;
            // Entries then write their keys in colListOrder.
            entry.setOrder(order);
         }

         return 2;
      } else {
         HQNvector colorantList = (HQNvector)separation.get("/ColorantList");

         for(int listIndex = 0; listIndex < colorantList.size(); ++listIndex) {
            OrderedRIPConfig entry = (OrderedRIPConfig)colorantList.elementAt(listIndex);
            String colorantName = (String)entry.get("/ColorantName");
            if(processColDict.contains(colorantName)) {
               entry.put("/Presence", "2");
            } else {
               entry.put("/Presence", "1");
            }

            HQNvector order = colListOrder;
            entry.setOrder(order);
         }

         return 2;
      }
   }

   /**
    * Does nothing unless transpose is set, and always returns true. For a flat list, each
    * calibration's /MeasuredData and /CalibrationData are swapped pair-wise once; when the first
    * element is itself a list, each inner list is swapped instead.
    */
   public boolean docalibration(OrderedRIPConfig calibrationConfig, boolean transpose) {
      if(!transpose) {
         return true;
      } else {
         HQNvector calibrationGroup = (HQNvector)calibrationConfig.get("/CalibrationGroup");

         for(int groupIndex = 0; groupIndex < calibrationGroup.size(); ++groupIndex) {
            OrderedRIPConfig calibration = (OrderedRIPConfig)calibrationGroup.elementAt(groupIndex);
            HQNvector data = (HQNvector)calibration.get("/MeasuredData");
            if(data.elementAt(0) instanceof HQNvector) {
               int index;
               for(index = 0; index < data.size(); ++index) {
                  HQNvector measured = (HQNvector)data.elementAt(index);
                  data.setElementAt(this.trasposexy(measured), index);
               }

               calibration.put("/MeasuredData", data);
               data = (HQNvector)calibration.get("/CalibrationData");

               for(index = 0; index < data.size(); ++index) {
                  HQNvector calibrated = (HQNvector)data.elementAt(index);
                  data.setElementAt(this.trasposexy(calibrated), index);
               }

               calibration.put("/CalibrationData", data);
            } else {
               calibration.put("/MeasuredData", this.trasposexy((HQNvector)calibration.get("/MeasuredData")));
               calibration.put("/CalibrationData", this.trasposexy((HQNvector)calibration.get("/CalibrationData")));
            }
         }

         return true;
      }
   }

   /**
    * Builds a list of each colorant's first /Names entry, keeping the colorants' order.
    */
   private HQNvector getColorantOrdering(HQNvector colorants) {
      HQNvector ordering = new HQNvector();

      for(int index = 0; index < colorants.size(); ++index) {
         HQNvector names = (HQNvector)((RIPConfig)colorants.elementAt(index)).get("/Names");
         ordering.addElement(names.elementAt(0));
      }

      return ordering;
   }

   /**
    * Lists the /ColorantName of each entry, in /ColorantList order.
    */
   private HQNvector getCSSColorantOrdering(OrderedRIPConfig separation) {
      HQNvector ordering = new HQNvector();
      HQNvector colorantList = (HQNvector)separation.get("/ColorantList");

      for(int index = 0; index < colorantList.size(); ++index) {
         OrderedRIPConfig entry = (OrderedRIPConfig)colorantList.elementAt(index);
         String colorantName = (String)entry.get("/ColorantName");
         ordering.addElement(colorantName);
      }

      return ordering;
   }

   /**
    * Builds a new list by adding, for each wanted name in turn, the entry with that name, then
    * replaces /ColorantList with it. A name with no matching entry adds nothing.
    */
   private void changeOrder(OrderedRIPConfig separation, HQNvector ordering) {
      HQNvector reordered = new HQNvector();
      HQNvector colorantList = (HQNvector)separation.get("/ColorantList");

      for(int orderIndex = 0; orderIndex < ordering.size(); ++orderIndex) {
         String wanted = (String)ordering.elementAt(orderIndex);

         for(int listIndex = 0; listIndex < colorantList.size(); ++listIndex) {
            OrderedRIPConfig entry = (OrderedRIPConfig)colorantList.elementAt(listIndex);
            String colorantName = (String)entry.get("/ColorantName");
            if(wanted.equals(colorantName)) {
               reordered.addElement(entry);
               break;
            }
         }
      }

      separation.put("/ColorantList", reordered);
   }

   /**
    * Compares position by position over the length of first and returns false at the first
    * mismatch. An empty first list compares equal to anything.
    */
   private boolean isOrderSame(HQNvector first, HQNvector second) {
      for(int index = 0; index < first.size(); ++index) {
         if(index >= second.size()) {
            return false;
         }

         String firstName = (String)first.elementAt(index);
         String secondName = (String)second.elementAt(index);
         if(!firstName.equals(secondName)) {
            return false;
         }
      }

      return true;
   }

   // swaps each consecutive pair of elements
   private HQNvector trasposexy(HQNvector values) {
      // Example: (1, 2, 3, 4) becomes (2, 1, 4, 3). The same vector is changed and then returned.
      for(int index = 0; index < values.size(); index += 2) {
         String x = (String)values.elementAt(index);
         values.setElementAt(values.elementAt(index + 1), index);
         values.setElementAt(x, index + 1);
      }

      return values;
   }

   private static HQNvector createcolListOrder() {
      HQNvector order = new HQNvector(6);
      order.addElement("/ColorantName");
      order.addElement("/PrintColorant");
      order.addElement("/ColorantAngle");
      order.addElement("/ColorantInkType");
      order.addElement("/ColorantFlags");
      order.addElement("/Presence");
      return order;
   }

   private static HQNvector initprocesscoldict() {
      HQNvector colorants = new HQNvector(8);
      colorants.addElement("(Cyan)");
      colorants.addElement("(Magenta)");
      colorants.addElement("(Yellow)");
      colorants.addElement("(Black)");
      colorants.addElement("(Red)");
      colorants.addElement("(Blue)");
      colorants.addElement("(Green)");
      colorants.addElement("(Gray)");
      return colorants;
   }

   static {
      // Runs after colListOrder's initializer and fills the final processColDict once per class
      // load.
      processColDict = initprocesscoldict();
   }
}
