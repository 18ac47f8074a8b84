/*
 * Upgrades calibration, separations, screen table and page setup data for one version step.
 * docalibration gives every calibration group three 16-entry bumpup vectors and an /ApplyBumpup
 * flag. doseparations adds two PNDSN flags and renames old HXM flexo dot shapes through the static
 * HXMFlexoTable; when no mapping exists, it shows a message in UpgradeGUI. doScreenNames deletes
 * every HXM flexo entry from the screen list, so a dot shape that no new name replaces can no
 * longer point to a screen in the table. dopsu derives /ToneCurvesGroup from the existing
 * /ToneCurves value.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.util.HQNvector;
import com.solvatro.util.Key;

public class U_40d1r0_to_40d1r1 {

	public U_40d1r0_to_40d1r1() {
		super();
	}

	/**
	 *   /BumpupZero   vector of 16
	 *   /BumpupNonZero vector of 16
	 *   /BumpupLinear  vector of 16
	 *   /ApplyBumpup   bool
	 */
	public boolean docalibration(OrderedRIPConfig hcms) {

		// The groups sit in a vector under /CalibrationGroup; without it, false is returned and
		// nothing changes.
		HQNvector calibrationgroups = (HQNvector)hcms.get("/CalibrationGroup");

		if (calibrationgroups == null)
			return false;

		// The defaults are kept as strings, matching how the config stores its other numeric
		// values.
		String defaultBumpupZero = "0.004";
		String defaultBumpupNonZero = "0.1";
		String defaultBumpupLinear = "0.3";

		// The three vectors are filled once, before the loop, and then passed to every calibration
		// group.
		HQNvector bumpupzero = new HQNvector(16);
		HQNvector bumpupnonzero = new HQNvector(16);
		HQNvector bumpuplinear = new HQNvector(16);

		int i;

		// Each vector gets exactly 16 copies of its default, so bumpupzero ends up as sixteen
		// "0.004" entries.
		for (i=0; i<16; i++) {
			bumpupzero.addElement(defaultBumpupZero);
		}

		for (i=0; i<16; i++) {
			bumpupnonzero.addElement(defaultBumpupNonZero);
		}

		for (i=0; i<16; i++) {
			bumpuplinear.addElement(defaultBumpupLinear);
		}

		// Every group receives the same four keys, each using /ScreenFreqUnits as the putBefore
		// anchor.
		for (i=0; i<calibrationgroups.size(); i++) {
			OrderedRIPConfig cal = (OrderedRIPConfig)calibrationgroups.elementAt(i);

			cal.putBefore("/BumpupZero", bumpupzero, "/ScreenFreqUnits");
			cal.putBefore("/BumpupNonZero", bumpupnonzero, "/ScreenFreqUnits");
			cal.putBefore("/BumpupLinear", bumpuplinear, "/ScreenFreqUnits");
			// /ApplyBumpup starts at "false", so adding the vectors does not switch the feature
			// on.
			cal.putBefore("/ApplyBumpup", "false", "/ScreenFreqUnits");
		}

		return true;
	}

	/**
	 *    /IgnoreEskoPNDSN  bool
	 *    /AbortIfEskoPNDSNUnknown  bool
	 *    /DefaultDotShape  old HXM flexo screens mapped to their new names
	 */
	public int doseparations(OrderedRIPConfig separations,
								   String job,
								   String version,
								   String platform) {

		// Result codes: 0 for a null dictionary, 2 when the dot shape needs no change, 4 when it
		// was remapped, and 8 when it could not be mapped and the user was told.
		int retval = 2;

		if (separations == null)
			return 0;

		// Both PNDSN flags are set to "true" and use /ColorantList as the putBefore anchor.
		separations.putBefore("/IgnoreEskoPNDSN", "true", "/ColorantList");
		separations.putBefore("/AbortIfEskoPNDSNUnknown", "true", "/ColorantList");

		String dotshape = (String)separations.get("/DefaultDotShape");

		// Only names that start with "(HXM" and contain "_FLX_" are treated as old flexo screens.
		// Every other dot shape, including the new "(HXM_Flexo_...)" names, keeps code 2.
		if (dotshape != null && dotshape.startsWith("(HXM") && dotshape.contains("_FLX_")){
			// The presence test goes through Key.lookup. For example, "(HXM_Fine_FLX_2540_133)" is
			// found and replaced by "(HXM_Flexo_2540_133_20)".
			if (HXMFlexoTable.containsKey(Key.lookup(dotshape))) {
				separations.put("/DefaultDotShape", (String)HXMFlexoTable.get(dotshape));
				// 4 tells the caller the dot shape was rewritten automatically.
				retval = 4;
			} else {
				// We need to inform the user that this build has changed and that a new selection from the UI has to be made
				// we cant do that here so we have to mark the separations struct and put a real name into the errors that come
				// from UI install and a sensible message part in the installer side so that people can find what they
				// have to do to rectify things
				String jobname = StringUtil.unescapeAllParentheses((String)separations.get("/UserName"));
				String devicename = platform;

				UpgradeGUI.displayMessage("\nHXM Flexo: The screen in Color Setup \""+StringUtil.pstostring(jobname)+"\" for Device \""+StringUtil.pstostring(devicename)+"\" needs to be updated to a newer screen\n\n");

				// Nothing is written back in this branch, so the old dot shape stays in place.
				retval = 8;		// Flag an error that we have to manually remove the older Flex screen
			}
		}
		return retval;
	}

	/**
	 * Built once, when the class loads, by createHXMInternalNameTable. It maps each old flexo dot
	 * shape name to its replacement name.
	 */
	private static final OrderedRIPConfig HXMFlexoTable = createHXMInternalNameTable();

	/**
	 * Keys and values are stored with their enclosing parentheses, the same form doseparations
	 * reads from /DefaultDotShape, so lookups compare like with like.
	 */
	private static OrderedRIPConfig createHXMInternalNameTable()
	{
	OrderedRIPConfig table = new OrderedRIPConfig();


	// Each block of six covers one prefix (XFine, Fine, Medium or Coarse) and one numeric group,
	// with the values 100 to 200 carried unchanged into the new name. Only the trailing number of
	// the new name differs between blocks.
	table.put("(HXM_XFine_FLX_2400_100)", "(HXM_Flexo_2400_100_11)");
	table.put("(HXM_XFine_FLX_2400_120)", "(HXM_Flexo_2400_120_11)");
	table.put("(HXM_XFine_FLX_2400_133)", "(HXM_Flexo_2400_133_11)");
	table.put("(HXM_XFine_FLX_2400_150)", "(HXM_Flexo_2400_150_11)");
	table.put("(HXM_XFine_FLX_2400_175)", "(HXM_Flexo_2400_175_11)");
	table.put("(HXM_XFine_FLX_2400_200)", "(HXM_Flexo_2400_200_11)");

	table.put("(HXM_Fine_FLX_2400_100)", "(HXM_Flexo_2400_100_21)");
	table.put("(HXM_Fine_FLX_2400_120)", "(HXM_Flexo_2400_120_21)");
	table.put("(HXM_Fine_FLX_2400_133)", "(HXM_Flexo_2400_133_21)");
	table.put("(HXM_Fine_FLX_2400_150)", "(HXM_Flexo_2400_150_21)");
	table.put("(HXM_Fine_FLX_2400_175)", "(HXM_Flexo_2400_175_21)");
	table.put("(HXM_Fine_FLX_2400_200)", "(HXM_Flexo_2400_200_21)");

	table.put("(HXM_Medium_FLX_2400_100)", "(HXM_Flexo_2400_100_32)");
	table.put("(HXM_Medium_FLX_2400_120)", "(HXM_Flexo_2400_120_32)");
	table.put("(HXM_Medium_FLX_2400_133)", "(HXM_Flexo_2400_133_32)");
	table.put("(HXM_Medium_FLX_2400_150)", "(HXM_Flexo_2400_150_32)");
	table.put("(HXM_Medium_FLX_2400_175)", "(HXM_Flexo_2400_175_32)");
	table.put("(HXM_Medium_FLX_2400_200)", "(HXM_Flexo_2400_200_32)");

	table.put("(HXM_Coarse_FLX_2400_100)", "(HXM_Flexo_2400_100_53)");
	table.put("(HXM_Coarse_FLX_2400_120)", "(HXM_Flexo_2400_120_53)");
	table.put("(HXM_Coarse_FLX_2400_133)", "(HXM_Flexo_2400_133_53)");
	table.put("(HXM_Coarse_FLX_2400_150)", "(HXM_Flexo_2400_150_53)");
	table.put("(HXM_Coarse_FLX_2400_175)", "(HXM_Flexo_2400_175_53)");
	table.put("(HXM_Coarse_FLX_2400_200)", "(HXM_Flexo_2400_200_53)");

	table.put("(HXM_XFine_FLX_2540_100)", "(HXM_Flexo_2540_100_10)");
	table.put("(HXM_XFine_FLX_2540_120)", "(HXM_Flexo_2540_120_10)");
	table.put("(HXM_XFine_FLX_2540_133)", "(HXM_Flexo_2540_133_10)");
	table.put("(HXM_XFine_FLX_2540_150)", "(HXM_Flexo_2540_150_10)");
	table.put("(HXM_XFine_FLX_2540_175)", "(HXM_Flexo_2540_175_10)");
	table.put("(HXM_XFine_FLX_2540_200)", "(HXM_Flexo_2540_200_10)");

	table.put("(HXM_Fine_FLX_2540_100)", "(HXM_Flexo_2540_100_20)");
	table.put("(HXM_Fine_FLX_2540_120)", "(HXM_Flexo_2540_120_20)");
	table.put("(HXM_Fine_FLX_2540_133)", "(HXM_Flexo_2540_133_20)");
	table.put("(HXM_Fine_FLX_2540_150)", "(HXM_Flexo_2540_150_20)");
	table.put("(HXM_Fine_FLX_2540_175)", "(HXM_Flexo_2540_175_20)");
	table.put("(HXM_Fine_FLX_2540_200)", "(HXM_Flexo_2540_200_20)");

	table.put("(HXM_Medium_FLX_2540_100)", "(HXM_Flexo_2540_100_30)");
	table.put("(HXM_Medium_FLX_2540_120)", "(HXM_Flexo_2540_120_30)");
	table.put("(HXM_Medium_FLX_2540_133)", "(HXM_Flexo_2540_133_30)");
	table.put("(HXM_Medium_FLX_2540_150)", "(HXM_Flexo_2540_150_30)");
	table.put("(HXM_Medium_FLX_2540_175)", "(HXM_Flexo_2540_175_30)");
	table.put("(HXM_Medium_FLX_2540_200)", "(HXM_Flexo_2540_200_30)");

	table.put("(HXM_Coarse_FLX_2540_100)", "(HXM_Flexo_2540_100_50)");
	table.put("(HXM_Coarse_FLX_2540_120)", "(HXM_Flexo_2540_120_50)");
	table.put("(HXM_Coarse_FLX_2540_133)", "(HXM_Flexo_2540_133_50)");
	table.put("(HXM_Coarse_FLX_2540_150)", "(HXM_Flexo_2540_150_50)");
	table.put("(HXM_Coarse_FLX_2540_175)", "(HXM_Flexo_2540_175_50)");
	table.put("(HXM_Coarse_FLX_2540_200)", "(HXM_Flexo_2540_200_50)");

	table.put("(HXM_XFine_FLX_4000_100)", "(HXM_Flexo_4000_100_6)");
	table.put("(HXM_XFine_FLX_4000_120)", "(HXM_Flexo_4000_120_6)");
	table.put("(HXM_XFine_FLX_4000_133)", "(HXM_Flexo_4000_133_6)");
	table.put("(HXM_XFine_FLX_4000_150)", "(HXM_Flexo_4000_150_6)");
	table.put("(HXM_XFine_FLX_4000_175)", "(HXM_Flexo_4000_175_6)");
	table.put("(HXM_XFine_FLX_4000_200)", "(HXM_Flexo_4000_200_6)");

	table.put("(HXM_Fine_FLX_4000_100)", "(HXM_Flexo_4000_100_13)");
	table.put("(HXM_Fine_FLX_4000_120)", "(HXM_Flexo_4000_120_13)");
	table.put("(HXM_Fine_FLX_4000_133)", "(HXM_Flexo_4000_133_13)");
	table.put("(HXM_Fine_FLX_4000_150)", "(HXM_Flexo_4000_150_13)");
	table.put("(HXM_Fine_FLX_4000_175)", "(HXM_Flexo_4000_175_13)");
	table.put("(HXM_Fine_FLX_4000_200)", "(HXM_Flexo_4000_200_13)");

	table.put("(HXM_Medium_FLX_4000_100)", "(HXM_Flexo_4000_100_19)");
	table.put("(HXM_Medium_FLX_4000_120)", "(HXM_Flexo_4000_120_19)");
	table.put("(HXM_Medium_FLX_4000_133)", "(HXM_Flexo_4000_133_19)");
	table.put("(HXM_Medium_FLX_4000_150)", "(HXM_Flexo_4000_150_19)");
	table.put("(HXM_Medium_FLX_4000_175)", "(HXM_Flexo_4000_175_19)");
	table.put("(HXM_Medium_FLX_4000_200)", "(HXM_Flexo_4000_200_19)");

	table.put("(HXM_Coarse_FLX_4000_100)", "(HXM_Flexo_4000_100_32)");
	table.put("(HXM_Coarse_FLX_4000_120)", "(HXM_Flexo_4000_120_32)");
	table.put("(HXM_Coarse_FLX_4000_133)", "(HXM_Flexo_4000_133_32)");
	table.put("(HXM_Coarse_FLX_4000_150)", "(HXM_Flexo_4000_150_32)");
	table.put("(HXM_Coarse_FLX_4000_175)", "(HXM_Flexo_4000_175_32)");
	table.put("(HXM_Coarse_FLX_4000_200)", "(HXM_Flexo_4000_200_32)");

	table.put("(HXM_XFine_FLX_4800_100)", "(HXM_Flexo_4800_100_5)");
	table.put("(HXM_XFine_FLX_4800_120)", "(HXM_Flexo_4800_120_5)");
	table.put("(HXM_XFine_FLX_4800_133)", "(HXM_Flexo_4800_133_5)");
	table.put("(HXM_XFine_FLX_4800_150)", "(HXM_Flexo_4800_150_5)");
	table.put("(HXM_XFine_FLX_4800_175)", "(HXM_Flexo_4800_175_5)");
	table.put("(HXM_XFine_FLX_4800_200)", "(HXM_Flexo_4800_200_5)");

	table.put("(HXM_Fine_FLX_4800_100)", "(HXM_Flexo_4800_100_11)");
	table.put("(HXM_Fine_FLX_4800_120)", "(HXM_Flexo_4800_120_11)");
	table.put("(HXM_Fine_FLX_4800_133)", "(HXM_Flexo_4800_133_11)");
	table.put("(HXM_Fine_FLX_4800_150)", "(HXM_Flexo_4800_150_11)");
	table.put("(HXM_Fine_FLX_4800_175)", "(HXM_Flexo_4800_175_11)");
	table.put("(HXM_Fine_FLX_4800_200)", "(HXM_Flexo_4800_200_11)");

	table.put("(HXM_Medium_FLX_4800_100)", "(HXM_Flexo_4800_100_16)");
	table.put("(HXM_Medium_FLX_4800_120)", "(HXM_Flexo_4800_120_16)");
	table.put("(HXM_Medium_FLX_4800_133)", "(HXM_Flexo_4800_133_16)");
	table.put("(HXM_Medium_FLX_4800_150)", "(HXM_Flexo_4800_150_16)");
	table.put("(HXM_Medium_FLX_4800_175)", "(HXM_Flexo_4800_175_16)");
	table.put("(HXM_Medium_FLX_4800_200)", "(HXM_Flexo_4800_200_16)");

	table.put("(HXM_Coarse_FLX_4800_100)", "(HXM_Flexo_4800_100_26)");
	table.put("(HXM_Coarse_FLX_4800_120)", "(HXM_Flexo_4800_120_26)");
	table.put("(HXM_Coarse_FLX_4800_133)", "(HXM_Flexo_4800_133_26)");
	table.put("(HXM_Coarse_FLX_4800_150)", "(HXM_Flexo_4800_150_26)");
	table.put("(HXM_Coarse_FLX_4800_175)", "(HXM_Flexo_4800_175_26)");
	table.put("(HXM_Coarse_FLX_4800_200)", "(HXM_Flexo_4800_200_26)");

	// The 5080 group has only Fine entries, so any other 5080 flexo name falls through to the
	// message branch in doseparations.
	table.put("(HXM_Fine_FLX_5080_100)", "(HXM_Flexo_5080_100_10)");
	table.put("(HXM_Fine_FLX_5080_120)", "(HXM_Flexo_5080_120_10)");
	table.put("(HXM_Fine_FLX_5080_133)", "(HXM_Flexo_5080_133_10)");
	table.put("(HXM_Fine_FLX_5080_150)", "(HXM_Flexo_5080_150_10)");
	table.put("(HXM_Fine_FLX_5080_175)", "(HXM_Flexo_5080_175_10)");
	table.put("(HXM_Fine_FLX_5080_200)", "(HXM_Flexo_5080_200_10)");

	return table;
	}


	/**
	 *	 Removes all old HXM flexo screens from the screen table.
	 */
	public boolean doScreenNames(OrderedRIPConfig screening) {
		if (screening == null)
			return false;

			// A missing /Screening vector is not an error; the method still returns true.
			HQNvector screentable = (HQNvector)screening.get("/Screening");
			if (screentable != null) {
				if (screentable.size() > 0) {
					int i;
					for (i=0; i<screentable.size(); i++) {
						OrderedRIPConfig screen = (OrderedRIPConfig)screentable.elementAt(i);
						// Each /Screening element is cast to OrderedRIPConfig and must carry
						// /InternalName, which gets the same "(HXM" and "_FLX_" test that
						// doseparations uses.
						String iname = (String)screen.get("/InternalName");
						if (iname.startsWith("(HXM") && iname.contains("_FLX_")) {
							screentable.removeElementAt(i);
							// Stepping back after a removal re-examines the element that shifted
							// into slot i. With two flexo entries at 0 and 1, removing the first
							// moves the second to 0; i becomes -1 and then 0 again, so the second
							// is removed as well.
							i--;
						}
					}
				}
			}

			return true;
	}


	/**
	 *	 U_40d1r0_to_40d1r1
	 *   /ToneCurvesGroup
	 */
	public boolean dopsu(OrderedRIPConfig psunamespace,
		 					   String job,
				 			   String version,
				 			   String platform) {

		if (psunamespace == null)
			return false;

		// Returns false and makes no change when /PageSetup is missing or has no /ToneCurves
		// string.
		OrderedRIPConfig setup = (OrderedRIPConfig)psunamespace.get("/PageSetup");
		if (setup == null) {
			return false;
		}

		String tone = (String)setup.get("/ToneCurves");
		if (tone == null) {
			return false;
		}

		// Only an exact match with the stored None value carries that value into /ToneCurvesGroup.
		// Every other curve name, including custom ones, gets "(Default)". The new key uses
		// /ToneCurves as the putBefore anchor.
		if (tone.equals("(\\(None\\))"))
			setup.putBefore("/ToneCurvesGroup", "(\\(None\\))", "/ToneCurves");
		else
			setup.putBefore("/ToneCurvesGroup", "(Default)", "/ToneCurves");

		return true;
	}
}
