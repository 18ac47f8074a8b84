/*
 * Migrates device settings for the plugins that PluginUtil.isApproval or isKdkofe accept.
 * deviceParameters reads the setup file, a CSS device entry from Upgrade and an optional details
 * file. From these it builds a style record with process, spot and recipe entries, appends that
 * record to the shared static list Upgrade.oldApprovalSetups, and returns a fresh default
 * parameter set with the old values copied over it. doseparations renames Special and Recipe
 * colorants to consecutive Spot names and pads the list to twenty spots. The recipe method moves
 * the first component's /sRGB value onto the recipe. getAngleFromCSS supplies screen angles from a
 * colorant list, and callers fall back to fixed defaults when it finds none.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.upgrade.Upgrade;
import com.solvatro.DPP.Migrate.util.PluginUtil;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.DPP.Migrate.util.SystemProperty;
import com.solvatro.util.HQNvector;

import java.io.File;

public class U_5d3r4last_to_5d3r5 {
   
   
   
   /**
    * Only setups whose /Plugin passes isApproval or isKdkofe are changed; any other plugin gets
    * dpcfg back untouched. dpsetupname is wrapped in parentheses both for the style record's
    * /SetupName and for the setup key of the result. dpcfg must hold every recipe, spot donor,
    * spot density, process donor and process density key read below, because each value is used
    * directly.
    */
   public OrderedRIPConfig deviceParameters(OrderedRIPConfig dpcfg, OrderedRIPConfig dpsetupfile, String dpsetupname, String location)
   {
      /* the material and ink settings of the setup are collected into a new style entry
         which is added to Upgrade.oldApprovalSetups
      */
      String fs = SystemProperty.getFileSeparator();
      
      // first see if this is a Kodak device
      String plugin = StringUtil.pstostring((String)dpsetupfile.get("/Plugin"));
      if (PluginUtil.isApproval(plugin) || PluginUtil.isKdkofe(plugin))
      {
         // kcss stays in its raw form for getMappedCSSID; the file name and the table lookup both
         // use it after conversion by StringUtil.pstostring.
         String kcss = (String)dpsetupfile.get("/PageBufferType");
         
         // the device details file is named after the page buffer type
         String detailsfile = location + "Devices" + fs + "Approval" + fs + "misc" + fs + "Details" + fs + StringUtil.pstostring(kcss);
         
         // now get any material and ink settings we have
         
         OrderedRIPConfig mat = new OrderedRIPConfig();
         mat.put("/SetupName", "(" + dpsetupname + ")");
         
         String orring4migcss = StringUtil.pstostring(kcss);
         // devices missing from the table are looked up under their migration name
         
         if(Upgrade.cssDevicesTable.get(orring4migcss) == null) {
            // The .mig suffix is appended to the converted name only, so getCSSDevice receives
            // either the plain name or that name plus .mig.
            orring4migcss += ".mig";
         }
         
         String cssid = Upgrade.getMappedCSSID(kcss ,(String)dpsetupfile.get("/CSSID"));
         // filecfg supplies /OverrideScreenAngles, which is copied into the three override keys of
         // the style, and /ColorantList, which is searched for every process and spot angle.
         OrderedRIPConfig filecfg = Upgrade.getCSSDevice(orring4migcss, cssid);
         
         String ss = (String)filecfg.get("/OverrideScreenAngles");
         
         HQNvector colorantList = (HQNvector)filecfg.get("/ColorantList");
         
         
         // /DeviceType stays "0" when no details file exists for this page buffer type; otherwise
         // it takes the file's /Details/DeviceType value.
         String atxDPI = "0";
         if (new File(detailsfile).exists())
         {
            OrderedRIPConfig details = new OrderedRIPConfig(detailsfile);
            atxDPI = (String)details.get("/Details/DeviceType");
         }
         
         mat.put("/ProcessOverride", ss);
         mat.put("/SpotDonorOverride", ss);
         mat.put("/SpotRecipeOverride", ss);
         mat.put("/DeviceType", "" + atxDPI);
         
         // sort out recipes presence
         
         boolean recipe = false;
         
         // Checks recipe slots 1 to 5; the first slot holding anything other than (None) or (Any)
         // sets /HasRecipes to true.
         for(int c = 1; c < 6; c++)
         {
            String r = (String)dpcfg.get("/KodakRecipe" + c);
            if(r.equals("(None)") || r.equals("(Any)"))
            {
            
            }
            else
            {
               recipe = true;
               break;
            }
         }
         mat.put("/HasRecipes", "" + recipe);
         
         
         
         // doing donors densities and angles etc
         
         //color density spot group screen angle
         HQNvector spots = new HQNvector(20);
         
         int ns = 0;
         // Indices 0 to 5 read spot donors 1 to 6, and indices 6 to 10 read recipes 1 to 5, so c=7
         // reads recipe 2. ns counts only the records kept, so skipped slots leave no gaps in
         // spots.
         for(int c = 0;  c < 11; c++)
         {
            String donorgroup = null;
            String donorcolor;
            if(c < 6)
            {
               donorcolor = (String)dpcfg.get("/KodakSpot" + (c + 1) + "DonorInfo");
            } else {
               donorcolor = (String)dpcfg.get("/KodakRecipe" + (c - 5));
            }
            
            if(donorcolor.equals("(Any)") || donorcolor.equals("(None)"))
            {
            
            }
            else
            {
               Object den = null;
               Object ang = null;
               String density;
               if(c < 6)
               {
                  donorgroup = "(Specials)";
                  den = dpcfg.get("/KodakSpot" + (c + 1) + "Density");
                  density = (String)den;
               }
               else
               {
                  donorgroup = "(Recipes)";
                  // Recipe slots have no density key, so their density is fixed at 0.
                  density = "0";
               }
               
               
               OrderedRIPConfig spot = new OrderedRIPConfig();
               
               // The angle lookup uses the loop index, not ns, so a recipe at c=7 takes the angle
               // of colorant (Spot8); 45.0 is used when the list has no such colorant.
               String angle = getAngleFromCSS(colorantList, "(Spot" + (c + 1) + ")");
               if(angle == null) angle = "45.0";
               
               spot.put("/Group", donorgroup);
               spot.put("/Color", donorcolor);
               spot.put("/Density", density);
               spot.put("/Angle", angle);
               spots.addElement(spot);
               ns++;
               
            }
         }
         
         
         
         // colors
         
         HQNvector processes = new HQNvector(4);
         
         for (int i = 0; i < 4; i++)
         {
            String  colorant =null;
            String colorantName =null;
            String defaultAngle=null;
            OrderedRIPConfig colorCfg = new OrderedRIPConfig();
            colorCfg.put("/Group","(Process)");
            
            switch(i)
            {
               case 0 :
                  colorant = "Cyan";
                  colorantName="/KodakCyan";
                  defaultAngle="15.0";
                  break;
               case 1 :
                  colorant = "Magenta";
                  colorantName = "/KodakMagenta";
                  defaultAngle="75.0";
                  break;
               case 2 :
                  colorant = "Yellow";
                  colorantName = "/KodakYellow";
                  defaultAngle="0.0";
                  break;
               case 3 :
                  colorant = "Black";
                  colorantName = "/KodakBlack";
                  defaultAngle="45.0";
                  break;
            }
            // ss is reused here; its override-angle value was already stored in the three override
            // keys, so overwriting it leaves those entries as they were.
            ss = getAngleFromCSS(colorantList, "(" + colorant + ")");
            if(ss == null)
               ss = defaultAngle;
            
            // Donor and density keys are formed by appending Donor or Density to colorantName.
            colorCfg.put("/Color", (String)dpcfg.get(colorantName + "Donor"));
            colorCfg.put("/Density", (String)dpcfg.get(colorantName + "Density"));
            colorCfg.put("/Angle",ss);
            processes.addElement(colorCfg);
         }
         mat.put("/Process",processes);
         
         
         // fill the remaining spots with automatic entries
         for(int i=ns;i<20;i++)
         {
            // The filler loop starts at ns so the vector reaches twenty records. With three used
            // slots, fillers are spots 4 to 20, each taking its angle from (SpotN) or 45.0. ns is
            // at most 11, so at least nine fillers are always added.
            OrderedRIPConfig spot = new OrderedRIPConfig();
            spot.put("/Group", "(Auto)");
            spot.put("/Color", "(Any)");
            spot.put("/Density", "0");
            String spotName = "(Spot" + (i + 1) + ")";
            String angle = getAngleFromCSS(colorantList, spotName);
            if(angle == null) angle = "45.0";
            spot.put("/Angle", angle);
            spots.addElement(spot);
         }
         mat.put("/Spot", spots);
         
         
         // Shared static list created on first use; each qualifying call appends one style record,
         // so records accumulate across setups.
         if(Upgrade.oldApprovalSetups == null)
            Upgrade.oldApprovalSetups = new HQNvector();
         Upgrade.oldApprovalSetups.addElement(mat);
         
         
      }
      else
      {
         return dpcfg;
      }
      
      // rebuild the file
      OrderedRIPConfig newone = getDefaultDeviceParams(plugin);
      // Defaults are built first and dpcfg is copied over them, so keys missing from the old file
      // still get default values. The setup name is written after the copy.
      if(dpcfg != null) newone.copy(dpcfg);
      newone.put("/KodakSetup", "(" + dpsetupname + ")");
      return newone;
      
   }
   
   /**
    * Requires /Components to be a non-empty vector. The first component's /sRGB is placed on the
    * recipe just before /Components, and /sRGB is then removed from every component, including the
    * first.
    */
   public void kodakRecipe(OrderedRIPConfig recipe)
   {
      // move the sRGB entry of the first component up to the recipe itself
      HQNvector comps = (HQNvector)recipe.get("/Components");
      OrderedRIPConfig srgbcomp = (OrderedRIPConfig)comps.elementAt(0);
      recipe.putBefore("/sRGB", srgbcomp.get("/sRGB"), "/Components");
      for(int cc = 0;cc<comps.size();cc++)
      {
         OrderedRIPConfig component = (OrderedRIPConfig)comps.elementAt(cc);
         component.remove("/sRGB");
      }
   }
   
   /**
    * Returns null for plugins both checks reject; deviceParameters never calls it with those,
    * since it returns earlier for them. Spot keys 1 to 20 are all seeded with an empty string
    * value.
    */
   private OrderedRIPConfig getDefaultDeviceParams(String plugin)
   {
      OrderedRIPConfig dpcfg = null;
      if (PluginUtil.isApproval(plugin) || PluginUtil.isKdkofe(plugin))  {
         dpcfg = new OrderedRIPConfig();
         dpcfg.put("/KodakCyan", "()");
         dpcfg.put("/KodakMagenta", "()");
         dpcfg.put("/KodakYellow", "()");
         dpcfg.put("/KodakBlack",  "()");
         for(int i = 1; i< 21;i++)
            dpcfg.put("/KodakSpot" + i, "()");
         dpcfg.put("/KodakNumCopies", "1");
         dpcfg.put("/KodakForceProcess", "false");
         dpcfg.put("/KodakRotate", "false");
         dpcfg.put("/KodakOptimiseMedia", "true");
         dpcfg.put("/KodakControl",		 "(\\(None\\))");
         dpcfg.put("/KodakOversize", "(Scale To Fit)");
         dpcfg.put("/KodakPressFile", "(Not Calibrated)");
         dpcfg.put("/KodakSetup", "");
      }
      return dpcfg;
   }
   
   
   /**
    * Special colorants keep their number, so (Special3) becomes (Spot3). Recipes are shifted past
    * the specials seen so far: with two specials earlier in the list, (Recipe1) becomes (Spot3).
    * Only the single digit after (Recipe is read. When any colorant was renamed, spots from
    * count+1 to 20 are appended; with 2 specials and 1 recipe, that is Spot4 to Spot20. Always
    * returns 2.
    */
   public int doseparations(OrderedRIPConfig cfg, String oldcon, String op, String location)
   {
      // rename Special and Recipe separations to Spot names
      // and append the remaining spots
      
      HQNvector cl = (HQNvector)cfg.get("/ColorantList");
      int esno = 0 ;
      int rsno= 0;
      int spotNumber;
      for(int cll = 0; cll < cl.size(); cll++)
      {
         OrderedRIPConfig ccfg = (OrderedRIPConfig)cl.elementAt(cll);
         String cname = (String)ccfg.get("/ColorantName");
         
         if (cname.startsWith("(Special"))
         {
            ccfg.put("/ColorantName", "(Spot" + cname.substring(8));
            esno++;
         }
         else if (cname.startsWith("(Recipe"))
         {
            spotNumber = Integer.parseInt(cname.substring(7,8));
            spotNumber += esno;
            ccfg.put("/ColorantName", "(Spot" + spotNumber + ")");
            rsno++;
         }
         
      }
      if (esno + rsno > 0)		kodakAppendSpots(cl, esno + rsno);
      
      
      return 2;
      
      
   }
   
   
   
   
   /**
    * Appends default colorants numbered ns+1 to 20, each printed at 45.0 with (Normal) ink;
    * nothing is added when ns is 20 or more.
    */
   private void kodakAppendSpots(HQNvector cl, int ns)
   {
      for(int i = ns+1; i < 21; i++)
      {
         OrderedRIPConfig spot = new OrderedRIPConfig();
         spot.put("/ColorantName", "(Spot" + (i) + ")");
         spot.put("/PrintColorant", "1");
         spot.put("/ColorantAngle", "45.0");
         spot.put("/ColorantInkType", "(Normal)");
         spot.put("/ColorantFlags", "1");
         spot.put("/Presence", "1");
         cl.addElement(spot);
      }
   }
   
   /**
    * Searches for an exact /ColorantName match, parentheses included. Returns that entry's
    * /ColorantAngle, or null when no entry matches so the caller can apply its own default.
    */
   private String getAngleFromCSS(HQNvector cl, String cname)
   {
      for(int cll = 0; cll < cl.size(); cll++)
      {
         OrderedRIPConfig ccfg = (OrderedRIPConfig)cl.elementAt(cll);
         if (cname.equals((String)ccfg.get("/ColorantName")))
            return (String)ccfg.get("/ColorantAngle");
      }
      return null;
   }
   
   
   
   
   
   
};
