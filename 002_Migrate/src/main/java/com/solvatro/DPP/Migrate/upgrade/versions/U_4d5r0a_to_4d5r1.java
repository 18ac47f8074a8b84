/*
 * Upgrade step that changes nothing: both methods leave their dictionaries untouched.
 */
package com.solvatro.DPP.Migrate.upgrade.versions;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;

public class U_4d5r0a_to_4d5r1 {
	public void dopsu(OrderedRIPConfig options) { }
	public void doseparations(OrderedRIPConfig separations){}
}
