/*
 * Holds the name mappings read from a filemap.dat table and a filemap.ps table, either of which
 * may be absent, and answers lookups in both directions between PS names and GUI names. Lookups
 * and puts go to the .dat table when it exists, and fall back to the .ps table only when it does
 * not. merge() folds in another FileMapping in three steps. First each pair of tables is merged.
 * Then, on the .dat side, escaped entries whose unescaped twin is already present are dropped.
 * Last, clashing canonical names are renamed with a generated 8.3 style name from getNewGuiName().
 */
package com.solvatro.DPP.Migrate.parser;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.DPP.Migrate.util.StringUtil;
import com.solvatro.util.HQNvector;
import com.solvatro.util.HashEntry;
import com.solvatro.util.Key;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Classes for manipulating in-memory representation of filemap.dat and filemap.ps.
 */

public class FileMapping
{
	/** Flag denoting the mapped names table. */
	protected static final String MPREFIX="M";

	/** Flag denoting the canonical names table. */
	protected static final String CPREFIX="C";

	// The pair of tables that hold the Mapping info from filemap.dat
	// and for the /Mappings info from filemap.ps. Note that each table is
	// a hash table of two sub-tables: mapped names and canonical names.
	private FileMappingTableFromDAT datTable = null;
	private FileMappingTableFromPS psTable = null;

	/**
	 * Augmented constructor. Immediately loads in data from named
	 * files.
	 * If a parameter is "" or null, the corresponding table is not created.
	 *
	 * @param datfile	name of an filemap.dat file to load in
	 * @param psfile	name of an filemap.ps file to load in
	 */
	public FileMapping(String datfile, String psfile)
	{
		// A null or empty name leaves the table null, and every method below checks for null
		// before using a table, so a FileMapping with neither file returns keys unchanged from its
		// lookups.
		if (datfile == null || datfile.length() == 0)
			datTable = null;
		else
			datTable = new FileMappingTableFromDAT(datfile);
		if (psfile == null || psfile.length() == 0)
			psTable = null;
		else
			psTable = new FileMappingTableFromPS(psfile);

	}

	/** Default constructor. Creates an empty .dat table only. */
	public FileMapping()
	{
		// psTable stays null here, so all lookups and puts go through the .dat table.
		datTable = new FileMappingTableFromDAT();
	}

	/**
	 * Update from a similar structure, in memory.
	 * <strong>Takes care of duplicates itself.</strong>
	 *
	 * @param mapping	a filemap.dat rep like this one
	 */
	public void merge(FileMapping mapping)
	{
		// mapping must not be null. A pair of tables is merged only when both sides have that
		// table, so a .ps table is never merged into a FileMapping that lacks one.
		if (datTable != null && mapping.datTable != null)
		{
			// info holds the merge reports of both sub-tables; only its canonical part, element 1,
			// is read later, by resolveCanonicalConflicts().
			HQNvector info = datTable.merge(mapping.datTable);
			// clean out duplicates. merge() will have
			// rejected an incoming key name that was
			// already in the main table, but entries whose
			// names differ only by escaping can still clash.
			Enumeration myentries = datTable.cPStoGUI.keysElements();
			// Duplicate removal runs on both sub-tables before canonical conflicts are resolved,
			// so the generated names are checked against the cleaned table.
			if (myentries != null)
				removeDuplicateEntries(myentries, datTable.cPStoGUI);

			myentries = datTable.mPStoGUI.keysElements();
			if (myentries != null)
				removeDuplicateEntries(myentries, datTable.mPStoGUI);

			// clashing canonical names get new names here.
			resolveCanonicalConflicts(datTable, mapping.datTable, info);
		}

		if (psTable != null && mapping.psTable != null)
		{
			// The .ps side gets no duplicate pass; only its canonical conflicts are resolved.
			HQNvector info = psTable.merge(mapping.psTable);
			resolveCanonicalConflicts(psTable, mapping.psTable, info);
		}
	}

	/** Debugging tool; causes full picture to be sent to stdout. */
	public void dump()
	{
		PrintWriter pw = new PrintWriter(System.out,true);
		pw.print("\n\nfilemap.dat:\n============\n");
		if (datTable != null)
			datTable.list(pw);
		pw.print("\n\nfilemap.ps:\n===========\n");
		if (psTable != null)
			psTable.list(pw);
		pw.flush();
	}

	/** Debugging tool; causes full picture to be sent to a file. */
	public void dump(String datfile, String psfile)
	{
		// Null or empty names are skipped here, so the tables' own rule that an empty name means
		// stdout is never reached through this method.
		if (datTable != null && datfile != null && datfile.length() != 0)
			datTable.dump(datfile);
		if (psTable != null && psfile != null && psfile.length() != 0)
			psTable.dump(psfile);
	}

	/** Inserts an entry onto the mapped names table of the .dat file table. */
	public String put(String key, String value)
	{
		// The two-argument form always targets the mapped-names table.
		return put(key, value, MPREFIX);
	}

	/** Inserts an entry onto the specified table of the .dat file table. */
	public String put(String key, String value, String which)
	{
		// The .dat table accepts any flag. Without it, only mapped-name puts reach the .ps table,
		// and every other case returns null.
		if (datTable != null)
			return datTable.put(key, value, which);
		else if (psTable != null && which.equals(MPREFIX))
			return psTable.put(key, value, which);
		else
			return null;
	}

	/**
	 * Finds the mapped name for an unmapped name. If no entry can be found,
	 * the same string passed in as a parameter is returned.
	 *
	 * @param key		the unmapped name that is to be found
	 * @return		the name to map to
	 */
	public String getGuiName(String key)
	{
		String result = null;

		// first try translating through mapped names, to check clash w/ canonical.
		if (datTable != null)
		{
			// A key that appears as a GUI name (a value) in the canonical table is left
			// untranslated: the mapped lookup is skipped, result stays null, and the key itself
			// comes back. Example: if the canonical table maps some PS name to FOO,
			// getGuiName("FOO") returns "FOO" even when the mapped table has an entry for it.
			if (datTable.getPSEntry(key, CPREFIX) == null)
				result = datTable.getGuiEntry(key,MPREFIX);
		}
		// without a .dat table, translate through the .ps table.
		else if (datTable == null && psTable != null)
		{
			result = psTable.getGuiEntry(key,MPREFIX);
		}
		// A null from either lookup, or having no table at all, falls back to the key, so a
		// non-null key never yields null.
		if (result == null)
			result = key;
		return result;
	}

	/**
	 * Obsolete method for finding the mapped name for an unmapped name. New code
	 * should use getGuiName().
	 *
	 * @param key		the unmapped name that is to be found
	 * @return		the name to map to
	 */
	public String getMappedName(String key)
	{
		return getGuiName(key);
	}

	/**
	 * Finds the PS name for a mapped name. If no entry can be found,
	 * the same string passed in as a parameter is returned.
	 *
	 * @param key		the mapped name that is to be found
	 * @return		the name to map to
	 */
	public String getPSName(String key)
	{
		String result = null;

		if (datTable != null)
		{
			// This is a reverse lookup for the mapped-table key whose value is the given name;
			// unlike getGuiName() there is no canonical-table check.
			result = datTable.getPSEntry(key,MPREFIX);
		}
		// without a .dat table, translate through the .ps table.
		else if (datTable == null && psTable != null)
		{
			result = psTable.getPSEntry(key,MPREFIX);
		}
		if (result == null)
			result = key;
		return result;
	}

	/**
	 * Obsolete method for finding the PS name for a mapped name. New code
	 * should use getPSName().
	 *
	 * @param key		the mapped name that is to be found
	 * @return		the name to map to
	 */
	public String getUnMappedName(String key) { return getPSName(key); }

/* PRIVATE methods */

	/**
	 * Private. Makes an 8.3 style name (upper-cased, extension .X00 to .X99)
	 * for a new resource that is clashing with one that has already been allocated.
	 * If all 100 candidates are taken, the proposed name is returned unchanged.
	 *
	 * @param newName	A new name being proposed
	 * @param tab		table checked for collisions on the mapped names
	 */
	private String getNewGuiName(String newName, FileMappingTable tab)
	{
		// Tokens are split on spaces and dots, upper-cased, and appended until at least 8
		// characters are collected, then cut to 8. Example: "my file.txt" gives MY, FILE, TXT,
		// which is "MYFILETX" after the cut, then "MYFILETX.X00". A name with no tokens gives just
		// ".X00".
		StringBuffer theBuf = new StringBuffer(newName.length()+4);
		StringTokenizer	st = new StringTokenizer(newName," .");
		// first get rid of the beginning of the filename, and redo the
		// extension
		while (theBuf.length() < 8 && st.hasMoreTokens())
			theBuf.append(st.nextToken().toUpperCase());
		if (theBuf.length() > 8)
			theBuf.setLength(8);
		theBuf.append(".X00");
		// intialLength includes the two digits. One digit is cut while i is below 10 and two from
		// then on, so i = 7 yields "...X07" and i = 42 yields "...X42".
		int intialLength = theBuf.length();
		for (int i = 0; i < 100; i++)
		{
			// replace the older number with the newer one
			theBuf.setLength( (i<10)?intialLength-1:intialLength-2);
			theBuf.append(Integer.toString(i));
			String candidate = theBuf.toString();
			// use the first name that is not yet mapped
			if (tab.getPSEntry(candidate,MPREFIX) == null)
				return candidate;
		}
		// When X00 to X99 are all taken, the proposed name is returned as given, neither
		// upper-cased nor shortened.
		return newName;
	}
	/**
	 * Private. For each canonical-name record reported by merge() whose
	 * first and third elements are equal, removes the clashing mapped and
	 * canonical entries found in both tables, then puts in a newly generated
	 * canonical name mapped to the incoming name.
	 *
	 * @param mytab		a FileMappingTable that may have interesting entries
	 * @param inctab	a FileMappingTable that may have interesting entries
	 * @param info		the vector returned by the merge() method
	 */

	private void resolveCanonicalConflicts(FileMappingTable mytab, FileMappingTable inctab,
				HQNvector info)
	{
		// Element 1 of info is the canonical sub-table's merge result. Each entry is a record
		// vector, and only records whose elements 0 and 2 are equal are acted on: element 1 is
		// used as the incoming mapped name and element 3 as the base for the new name.
		HQNvector canons = (HQNvector)(info.elementAt(1));
		int numberToDo = canons.size();
		String theCan, theMappedIncoming, theMappedMine;
		for (int i = 0; i < numberToDo; i++)
		{
			HQNvector rec = (HQNvector)(canons.elementAt(i));
			if (rec.elementAt(0).equals(rec.elementAt(2)))
			{
				theMappedIncoming = (String) (rec.elementAt(1));

				// Will need to clear any map/canon relations
				theMappedMine = mytab.getGuiEntry(theMappedIncoming, MPREFIX);
				// The mapped entry is removed only when its name is a key in both tables. The
				// canonical entry is removed only when both tables hold that GUI name as a
				// canonical value.
				if (theMappedMine != null && inctab.getGuiEntry(theMappedIncoming, MPREFIX) != null)
				{
					mytab.remove(theMappedIncoming, MPREFIX);

					theCan = mytab.getPSEntry(theMappedMine, CPREFIX);
					if (theCan != null && inctab.getPSEntry(theMappedMine, CPREFIX) != null)
						mytab.remove(theCan, CPREFIX);
				}

				// put in the new table
				theCan = getNewGuiName( (String) (rec.elementAt(3)), mytab);
				mytab.put(theCan, theCan, CPREFIX);
				// map to the incoming mapped name
				mytab.put(theCan, (String) (rec.elementAt(3)), MPREFIX);
			}
		}
	}

	/**
	 * Drops each entry of v whose key contains a backslash when the unescaped form of that key is
	 * also a key in v, keeping the unescaped entry. If the two entries' values differ after
	 * unescaping, a message names the conflict before the escaped entry is dropped.
	 */
	private void removeDuplicateEntries(Enumeration e, OrderedRIPConfig v)
	{
		// first collect the keys to remove; do NOT modify the table
		// while enumerating over it.
		HQNvector mappedLinesToRemove = new HQNvector();
		while (e.hasMoreElements())
		{
			HashEntry h = (HashEntry)(e.nextElement());
			String mappedKeyName = ((Key)h.key).getName();
			// only names containing a backslash can have an unescaped twin
			if (mappedKeyName.indexOf("\\") != -1)
			{
				String mappedTo = (String)v.get(mappedKeyName);
				// replace \\ by \ and unescape parentheses
				String tp1 = StringUtil.unescapeAllBackslashes(mappedTo);
				tp1 = StringUtil.unescapeAllParentheses(tp1);
				String tp2 = StringUtil.unescapeAllBackslashes(mappedKeyName);
				tp2 = StringUtil.unescapeAllParentheses(tp2);
				if (v.containsKey(Key.lookup(tp2)))
				{
					// Both values are unescaped before comparing, so values that differ only in
					// escaping raise no message.
					if (!tp1.equals(v.get(tp2)))
						UpgradeGUI.displayMessage("Mapping conflict for "+tp2
						+". Source mapping to "+mappedTo+" removed.");
					// so this is ready for removal
					mappedLinesToRemove.addElement(mappedKeyName);
				}
			}
		}
		if (mappedLinesToRemove.size() > 0)
		{
			for (int i = 0; i < mappedLinesToRemove.size(); i++)
			{
				v.remove( (String) (mappedLinesToRemove.elementAt(i)) );
			}
		}
	}
}
