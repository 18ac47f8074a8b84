/*
 * Migrates the calibrations in /CalibrationGroup. A Linear DeviceGray calibration recorded with
 * more than one channel is reduced to its single Gray channel, keeping that channel's data and
 * measurement system. In every calibration, the dot measurement-system names are recapitalised.
 * Always returns true, even when the group is absent.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.util.HQNvector;

public class U_5d5r1_to_5d5r1a {

	public U_5d5r1_to_5d5r1a() {
	}

	public boolean docalibration(OrderedRIPConfig cfg) {
		HQNvector calgroup = (HQNvector)cfg.get("/CalibrationGroup");
		if (calgroup != null) {
			// fix up calibrations
			for (int i = 0; i < calgroup.size(); i++) {
				// this part fixes some DeviceGray calibration that should only be a single channel
				OrderedRIPConfig cal = (OrderedRIPConfig)calgroup.elementAt(i);
				String colorspace = (String)cal.get("/ColorSpace");
				String cname = (String)cal.get("/Profile");
				int numchans = Integer.parseInt((String)cal.get("/NumberOfChannels"));
				// Only calibrations with /ColorSpace (DeviceGray), /Profile (Linear) and more than
				// one channel are reduced. /NumberOfChannels must parse as an integer in every
				// entry.
				if (colorspace.equals("(DeviceGray)") && (numchans > 1) && cname.equals("(Linear)")) {
					cal.put("/NumberOfChannels", "1");
					int grayIdx = -1;
					int idx = -1;
					String viewingChan = (String)cal.get("/ViewingChannelName");
					if (!viewingChan.equals("(Gray)"))
						cal.put("/ViewingChannelName", "(Gray)");
					
					// grayIdx is the position of (Gray) and idx the position of the old viewing
					// channel; viewingChan was read before it was rewritten, so idx refers to the
					// old name. The vectors below are indexed by grayIdx, so the list must contain
					// (Gray).
					HQNvector chancols = (HQNvector)cal.get("/ChannelColors");
					for (int k = 0; k < chancols.size(); k++) {
						if ((chancols.elementAt(k)).equals("(Gray)"))
							grayIdx = k;
						if ((chancols.elementAt(k)).equals(viewingChan))
							idx = k;
					}
					
					chancols.removeAllElements();
					chancols.addElement("(Gray)");
					// now fix the measurement systems
					HQNvector measys = (HQNvector)cal.get("/MeasurementSystems");
					// If the Gray channel's measurement system is (), the viewing channel's system
					// is used instead.
					String measurementSystem = (String)measys.elementAt(grayIdx);
					if (measurementSystem.equals("()")) {
						measurementSystem = (String)measys.elementAt(idx);
					}
					measys.removeAllElements();
					measys.addElement(measurementSystem);
					
					HQNvector caldata = (HQNvector)cal.get("/CalibrationData");
					HQNvector cval = (HQNvector)caldata.elementAt(grayIdx);
					// Each of the three data keys is replaced by the Gray channel's inner vector,
					// so they stop being per-channel lists.
					cal.put("/CalibrationData", cval);
					
					HQNvector measdata = (HQNvector)cal.get("/MeasurementData");
					cval = (HQNvector)measdata.elementAt(grayIdx);
					cal.put("/MeasurementData", cval);
					
					HQNvector dotdata = (HQNvector)cal.get("/DotgainData");
					cval = (HQNvector)dotdata.elementAt(grayIdx);
					cal.put("/DotgainData", cval);
					
					HQNvector chaninfos = (HQNvector)cal.get("/ChannelType");
					// /ChannelType and /WhitePoint keep their length; every entry except the Gray
					// one is reset to 0 or 0.0.
					for (int x = 0; x < chaninfos.size(); x++) {
						if (x != grayIdx) {
							chaninfos.setElementAt("0", x);
						}
					}
					
					HQNvector whitepoints = (HQNvector)cal.get("/WhitePoint");
					for (int x = 0; x < whitepoints.size(); x++) {
						if (x != grayIdx) {
							whitepoints.setElementAt("0.0", x);
						}
					}
				}
				
				// Runs for every calibration, reduced or not; for a reduced one it sees the single
				// measurement system just stored.
				HQNvector measurementSystems = (HQNvector)((OrderedRIPConfig)calgroup.elementAt(i)).get("/MeasurementSystems");
				for (int j = 0; j < measurementSystems.size(); j++) {
					String mss = (String)measurementSystems.elementAt(j);
					if (mss.equals("(Positive % dot)")) {
						measurementSystems.setElementAt("(Positive % Dot)", j);
					} else if (mss.equals("(Negative % dot)")) {
						measurementSystems.setElementAt("(Negative % Dot)", j);
					}
				}
			}
		}
		
		return true;
	}
};
