/*
 * Common base for the .dat and .ps mapping tables. Each instance holds two ordered tables, one for
 * mapped names and one for canonical names, selected by the M and C flags defined in FileMapping.
 * Subclasses supply only load() and list() for their file format; put, remove, lookups in both
 * directions, merging and dumping are shared here. A table is filled by load() from its
 * constructor and grows afterwards through merge().
 */
package com.solvatro.DPP.Migrate.parser;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.util.HQNvector;
import com.solvatro.util.Key;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Abstract table structure for table-specific methods. A internal utility
 * class, used by FileMapping.<br><br>
 * Note that this is an abstract base class, so it may be treated as an
 * interface.
 */

abstract class FileMappingTable implements Cloneable
{
	/** ordered table of mapped names: key = PS name; value = GUI name */
	protected OrderedRIPConfig mPStoGUI =null;
	/** ordered table of canonical names: key = PS name; value = GUI name */
	protected OrderedRIPConfig cPStoGUI =null;

	/** Default constructor; no contents at time of return. */
	protected FileMappingTable()
	{
		// Both tables are built with bijectivity set to true.
		mPStoGUI = new OrderedRIPConfig(true);
		cPStoGUI = new OrderedRIPConfig(true);
	}

	/**
	 * Aug construct. Fills with contents from named file.
	 *
	 * @param filename	a string that names a (relative or absolute) file
	 */
	protected FileMappingTable(String filename)
	{
		this();
		load(filename);
	}

	/** Clone method */
	protected final Object clone()
	{
		FileMappingTable copy = null;
		try
		{
			copy = (FileMappingTable) super.clone();
		}
		catch (CloneNotSupportedException cns) {/* cannot happen */}
		// super.clone() leaves the copy pointing at this object's two tables, so each is replaced
		// by the result of its unsafeClone(), which also copies the key ordering.
		copy.mPStoGUI = (OrderedRIPConfig)mPStoGUI.unsafeClone();
		copy.cPStoGUI = (OrderedRIPConfig)cPStoGUI.unsafeClone();
		return copy;
	}

	/*
	 *	abstract interface
	 */

	/**
	 * Every subclass must implement its file-type-specific load method.
	 *
	 * @param filename	a string that names a (relative or absolute) file
	 */
	protected abstract void load(String filename);

	/*
	 *	functionality
	 */

	/**
	 * Insert entries for a similar table into what is already there.
	 *
	 * @param m	a file-map structure like this one.
	 *
	 * @return	a vector of 2 elements: the result of merging the mapped
	 *	names tables, then the result of merging the canonical names tables
	 */
	protected HQNvector merge(FileMappingTable m)
	{
		// Mapped names are merged first, then canonical names. FileMapping depends on this order,
		// because it reads element 1 as the canonical result.
		HQNvector rv = new HQNvector(2);
 		rv.addElement(mPStoGUI.merge(m.mPStoGUI));
 		rv.addElement(cPStoGUI.merge(m.cPStoGUI));
		return rv;
	}

	/**
	 * Load a table of the same class from the named file and merge it
	 * into what is already there.
	 *
	 * @param filename	name of a file to load.
	 *
	 * @return	as for merge(FileMappingTable)
	 */
	protected HQNvector merge(String filename)
	{
		FileMappingTable m = null;
		try
		{
			// An empty instance of the runtime subclass is created so that the file is parsed by
			// the matching load(); this needs the subclass's no-argument constructor.
			m = (FileMappingTable) getClass().newInstance();
			m.load(filename);
		}
		catch (InstantiationException ie) {/* cannot happen */}
		catch (IllegalAccessException iae) {/* cannot happen */}
		return merge(m);
	}

	/**
	 * Print out an entire mapping/canonical name structure to stdout.
	 * This method is used to debug.
	 */

	protected void dump()
	{
		PrintWriter pw = new PrintWriter(System.out,true);
		list(pw);
		pw.flush();
	}

	/**
	 * Print out an entire mapping/canonical structure to the named file.
	 */

	protected void dump(String filename)
	{
		// special: empty filename means "dump to stdout"
		if (filename.length() == 0)
		{
			dump();
			return;
		}
		// otherwise, write to file
		try
		{
			PrintWriter pw = new PrintWriter (new FileWriter(filename),true);
			list(pw);
			pw.close();
		}
		catch (IOException e)
		{
			UpgradeGUI.displayWarning("Error writing to file "+filename+".");
		}
	}

	/* list the contents in the file-type-specific format. */
	protected abstract void list(PrintWriter p);

	/* put an entry onto the appropriate table */
	protected String put(String key, String value, String table)
	{
		// The arguments are stored swapped: the value becomes the table key and the key becomes
		// its value. Example: put("a", "B", "M") stores key B with value a, so getGuiEntry("B",
		// "M") returns "a" and getPSEntry("a", "M") returns "B". A null or unknown flag stores
		// nothing and returns null.
		if (table != null && table.equals(FileMapping.MPREFIX))
			return (String)(mPStoGUI.put(value,key));
		else if (table != null && table.equals(FileMapping.CPREFIX))
			return (String)(cPStoGUI.put(value,key));
		else
			return null;
	}

	/* remove an entry from the appropriate table */
	protected void remove(String key, String table)
	{
		if (key == null || table == null)
			return;
		// Any flag other than M removes from the canonical table.
		if (table.equals(FileMapping.MPREFIX))
			mPStoGUI.remove(key);
		else
			cPStoGUI.remove(key);
	}

	/*
	 *	from name to GUI name
	 */

	/** Returns the GUI name stored for the given PS name, or null. */
	protected String getGuiEntry(String key, String type)
	{
		// As in remove(), any flag other than M selects the canonical table.
		if (type.equals(FileMapping.MPREFIX))
			return(String)(mPStoGUI.get(Key.lookup(key)));
		return(String)(cPStoGUI.get(Key.lookup(key)));
	}

	/** Obsolete GUI method. New code should use getGuiEntry(). */
	protected String getMappedEntry(String key, String type)
	{
			return getGuiEntry(key,type);
	}

	/*
	 *	from GUI name to name
	 */

	/** Returns the PS name whose value is the given GUI name, or null. */
	protected String getPSEntry(String key, String type)
	{
		// getKeyWithValue() searches by value, the reverse direction of getGuiEntry().
		if (type.equals(FileMapping.MPREFIX))
			return mPStoGUI.getKeyWithValue(key);
		return cPStoGUI.getKeyWithValue(key);
	}

	/** Obsolete GUI method. New code should use getPSEntry(). */
	protected String getUnMappedEntry(String key, String type)
	{
		return getPSEntry(key,type);
	}

} // end FileMappingTable
