/*
 * Reads and writes the /Mappings array of filemap.ps, a flat list of parenthesized names taken two
 * at a time, mapped name then canonical name. load() fills only the mapped-names table, and list()
 * writes that table back out as a /Mappings array.
 */
package com.solvatro.DPP.Migrate.parser;

import com.solvatro.util.HQNvector;
import com.solvatro.util.HashEntry;
import com.solvatro.util.Key;

import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Subclass of <code>FileMappingTable</code>, for manipulating in-memory
 * representation of filemap.ps. Is used by FileMapping to manipulate
 * the mapped names table from the /Mappings entry of .ps
 * (as opposed to those from .dat).
 */
class FileMappingTableFromPS extends FileMappingTable
{
	/** Default constructor as specified from parent. */
	protected FileMappingTableFromPS() { }

	/** Augmented constructor for parent, loading in contents. */
	protected FileMappingTableFromPS(String filename) { super(filename); }

	/*
	 *	IO method
	 */

	protected void load(String filename)
	{
		// Pairs start at even indices and an odd last element is ignored. A pair is skipped if
		// either name is shorter than two characters or is not wrapped in parentheses. Example:
		// (a)(b) gives put("b", "a", M), so key a maps to value b.
		RIPConfig cnames = new RIPConfig(filename);
		HQNvector snames = (HQNvector)cnames.get("/Mappings");
		for (int i = 0; i < snames.size(); i+=2)
		{
			String mappedName = (String)(snames.elementAt(i));
			if (i+1 == snames.size())
				break;
			if ( mappedName.length() < 2
				|| mappedName.charAt(0) != '('
				|| mappedName.charAt(mappedName.length()-1) != ')' )
				continue;
			mappedName = mappedName.substring(1,mappedName.length()-1);
			String canonicalName = (String)(snames.elementAt(i+1));
			if ( canonicalName.length() < 2
				|| canonicalName.charAt(0) != '('
				|| canonicalName.charAt(canonicalName.length()-1) != ')' )
				continue;
			canonicalName = canonicalName.substring(1,canonicalName.length()-1);
			put(canonicalName, mappedName, FileMapping.MPREFIX);
		}
	}

	protected void list(PrintWriter out)
	{
		Enumeration e = null;
		if (mPStoGUI == null)
			return;
		e = mPStoGUI.keysElements();
		// Each entry is written as (key)(value), the same order load() reads, so a written file
		// loads back to the same table.
		out.print("/Mappings \n[\n");
		while (e.hasMoreElements())
		{
			HashEntry h = (HashEntry)(e.nextElement());
			String mappedname = ((Key)h.key).getName();
			String canonicalname = (String)h.value;
			// one line per pair, indented 2 spaces
			out.print("  ("+mappedname+")("+canonicalname+")\n");
			out.flush();
		}
		out.print("]\n");
		out.flush();
	}

} // end FileMappingTableFromPS
