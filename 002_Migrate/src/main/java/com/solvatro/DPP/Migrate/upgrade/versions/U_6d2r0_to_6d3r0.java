/*
 * Adds proofing and PDF status-check settings to page setups and adjusts a white-point flag in
 * color management settings. dopsu returns false when psu or its /PageSetup is missing. The
 * status-check keys are added only when /PDFOptions exists, starting disabled with an empty
 * profile list.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.util.HQNvector;

public class U_6d2r0_to_6d3r0 {



   public boolean dopsu(OrderedRIPConfig psu, String oldcon, String op,String location)
   {
	  if (psu == null) return false;
	  OrderedRIPConfig pageSetup =(OrderedRIPConfig)psu.get("/PageSetup");
	  if (pageSetup == null) return false;
	  pageSetup.putBefore("/ProofingControlStrip", "false", "/PageLayout");
	  OrderedRIPConfig pdfOptions =(OrderedRIPConfig)psu.get("/PageSetup/PDFOptions");
	  if (pdfOptions != null) {
		 pdfOptions.put("/DoStatusCheck","false");
		 pdfOptions.put("/AbortForFailedStatusCheck","false");
		 HQNvector statusCheckProfiles = new HQNvector();
		 pdfOptions.put("/StatusCheckProfiles",statusCheckProfiles);
	  }

	  return true;
   }

   public boolean doHCMS(OrderedRIPConfig calstuff, HQNvector cals, String location)
   {
	  // The proofer-to-press-white flag is cleared when it is true and either source-white is
	  // false or, with source-white set, /Emulating is (None). Missing keys leave the flag
	  // unchanged. Always returns true.
	  String setProoferPageToPressWhite = (String)calstuff.get("/SetProoferPageToPressWhite");
	  if (setProoferPageToPressWhite!=null && setProoferPageToPressWhite.equals("true")) {
		 String setPageToSourceWhite = (String)calstuff.get("/SetPageToSourceWhite");
		 if (setPageToSourceWhite != null) {
			if (setPageToSourceWhite.equals("false")) {
			   calstuff.put("/SetProoferPageToPressWhite", "false");
			} else {
			   String emulating = (String)calstuff.get("/Emulating");
			   if (emulating != null && emulating.equals("(\\(None\\))")) {
				  calstuff.put("/SetProoferPageToPressWhite", "false");
			   }
			}
		 }
	  }
	  return true;
   }


};
