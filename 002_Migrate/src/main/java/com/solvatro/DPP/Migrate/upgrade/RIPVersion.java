/*
 * Models installed RIP software versions and ranks them against a fixed, release-ordered table of
 * known versions. Installed copies are found by walking a directory tree for folders named SW,
 * reading the first line of each one's version file and an optional title file beside it.
 * createRIPVersion turns those strings into RIPVersion objects, mapping non-numeric marketing
 * names to table entries through their aliases. compareTo orders two versions field by field, and
 * getBestVersionMatch uses it to place any version at an index in ripVersionList, which the public
 * int constants also index.
 */
package com.solvatro.DPP.Migrate.upgrade;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.DPP.Migrate.util.SystemProperty;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

/**
 * Implements the raw Comparable, so compareTo takes an Object and casts it; passing anything other
 * than a RIPVersion throws ClassCastException.
 */
public class RIPVersion implements Comparable
{
	/**
	 * Built once when the class is initialised; if the system property is unset, string
	 * concatenation yields "Version null" rather than failing.
	 */
	private final static String MIGRATEVERSION = "Version " + System.getProperty("com.solvatro.application.shortVersion");
	/**
	 * searchVersionedSWFolders reads a version only from directories whose own name equals this
	 * exactly, and getSWFolder appends it to a base path.
	 */
	private final static String SWFOLDER = "SW"; /* Name of folders found within version directory */
	/**
	 * Only the first line of this file is read, by getVersionString.
	 */
	private final static String VERSIONFILE = "version";  /* Name of file within SW dir which stores version details */
	/**
	 * Looked for in the directory that contains the SW folder, not inside it.
	 */
	private final static String TITLEFILE = "title.txt"; /* Name of file which stores title details */

    private final static int VERSION_BETA_FIELD = 3; /* 4th field of version is usually 'Beta' */
    private final static String VERSION_ALPHA = "Alpha"; /* Value in version field which indicates an arbitrary version before the specified default value */
	private final static String VERSION_BETA ="Beta"; /* Value in version string which indicates an arbitrary beta version before the specified default value */
	private final static String VERSION_PRERELEASE ="Pre-Release"; /* Value in version string which indicates an arbitrary version before the specified default value */
	/**
	 * createRIPVersion accepts this name as-is, without alias matching; because it does not start
	 * with a digit, compareTo compares it with other versions as a plain string.
	 */
	private final static String VERSION_NONE = "<None>";	/* Special version name used to indicate an unknown version */

	/* List of known supported versions in order of release */

	public final static int _4d0r2	   = 0 ;		/* Magic numbers start at 0 */
	/**
	 * Each int constant is the index in ripVersionList of the entry built from the matching SW_
	 * string, since both are declared in the same order. A new version needs its int in the +1
	 * chain and its list entry at the same position; otherwise every later constant points at the
	 * wrong entry.
	 */
	private final static String SW_4d0r2		= "4.0 Revision 2";

	public final static int _4d0r2b      = _4d0r2+1;
	private final static String SW_4d0r2b		= "4.0 Revision 2B";

	public final static int _4d1r0 	   = _4d0r2b+1;
	private final static String SW_4d1r0		= "4.1 Revision 0";

	public final static int _4d1r2 	   = _4d1r0+1;
	private final static String SW_4d1r2		= "4.1 Revision 2";

	public final static int _4d1r4 	   = _4d1r2+1;
	private final static String SW_4d1r4		= "4.1 Revision 4";

	public final static int _4d1r4a     = _4d1r4+1;
	private final static String SW_4d1r4a		= "4.1 Revision 4a";

	public final static int _4d1r5 	   = _4d1r4a+1;
	private final static String SW_4d1r5		= "4.1 Revision 5";

	public final static int _4d1r6 	   = _4d1r5+1;
	private final static String SW_4d1r6		= "4.1 Revision 6";

	public final static int _4d1r6b	   = _4d1r6+1;  // this is the end version for 4.1
	private final static String SW_4d1r6b	= "4.1 Revision 6b";

	public final static int _4d5r0pr	= _4d1r6b+1;
	private final static String SW_4d5r0pr	= "4.5 Revision 0 Pre-Release";

	public final static int _4d5r0beta      = _4d5r0pr+1;
	private final static String SW_4d5r0beta	= "4.5 Revision 0 Beta 1";

	public final static int _4d5r0 	   = _4d5r0beta+1;
	private final static String SW_4d5r0		= "4.5 Revision 0";

	public final static int _4d5r0apr  		= _4d5r0+1;
	private final static String SW_4d5r0apr	= "4.5 Revision 0a Pre-Release";

	public final static int _4d5r0a 	   = _4d5r0apr+1;
	private final static String SW_4d5r0a		= "4.5 Revision 0a";

	public final static int _4d5r1 	   = _4d5r0a+1;
	private final static String SW_4d5r1		= "4.5 Revision 1";

	public final static int _4d5r1a 	   = _4d5r1+1;
	private final static String SW_4d5r1a		= "4.5 Revision 1a";

	public final static int _4d5r1b  = _4d5r1a+1;
	private final static String SW_4d5r1b		= "4.5 Revision 1b";

	public final static int _4d5r1c = _4d5r1b+1;
	private final static String SW_4d5r1c		= "4.5 Revision 1c";

	public final static int _4d5r1d = _4d5r1c+1;
	private final static String SW_4d5r1d		= "4.5 Revision 1d";

	public final static int _4d5r1e = _4d5r1d+1;
	private final static String SW_4d5r1e		= "4.5 Revision 1e";

	public final static int _4d5r1f = _4d5r1e+1;
	private final static String SW_4d5r1f		= "4.5 Revision 1f";

	public final static int _5d0r0 = _4d5r1f+1;
	private final static String SW_5d0r0  = "5.0 Revision 0";

	public final static int _5d1r0 	   = _5d0r0+1;
	private final static String SW_5d1r0		= "5.1 Revision 0";
	public final static int _5d1r1 	   = _5d1r0+1;
	private final static String SW_5d1r1 	= "5.1 Revision 1";

	public final static int _5d1r2pre   =_5d1r1+1;
	private final static String SW_5d1r2pre   = "5.1 Revision 2 Pre-Release";

	public final static int _5d1r2 	   = _5d1r2pre+1;
	private final static String SW_5d1r2		= "5.1 Revision 2";

	public final static int _5d1r2a 	   = _5d1r2+1;
	private final static String SW_5d1r2a		= "5.1 Revision 2a";

	public final static int _5d1r2b 	   = _5d1r2a+1;
	private final static String SW_5d1r2b		= "5.1 Revision 2b";

	public final static int _5d1r2c 	   = _5d1r2b+1;
	private final static String SW_5d1r2c		= "5.1 Revision 2c";

	public final static int _5d1r4 	   = _5d1r2c+1;
	private final static String SW_5d1r4		= "5.1 Revision 4";

	public final static int _5d1r4a 	   = _5d1r4+1;
	private final static String SW_5d1r4a		= "5.1 Revision 4a";

	public final static int _5d1r4b 	   = _5d1r4a+1;
	private final static String SW_5d1r4b		= "5.1 Revision 4b";

	public final static int _5d1r4c 	   = _5d1r4b+1;
	private final static String SW_5d1r4c		= "5.1 Revision 4c";

	public final static int _5d1r4d     = _5d1r4c+1;
	private final static String SW_5d1r4d		= "5.1 Revision 4d";

	public final static int _5d1r4e     = _5d1r4d+1;
	private final static String SW_5d1r4e		= "5.1 Revision 4e";

	public final static int _5d1r4f 	= _5d1r4e+1;
	private final static String SW_5d1r4f		= "5.1 Revision 4f";

	public final static int _5d3r0pre = _5d1r4f+1;
	private final static String SW_5d3r0pre = "5.3 Revision 0 Pre-Release";

	public final static int _5d3r0pre2 = _5d3r0pre+1;
	private final static String SW_5d3r0pre2 = "5.3 Revision 0 Pre-Release 2";

	public final static int _5d3r0 	   = _5d3r0pre2+1;
	private final static String SW_5d3r0		= "5.3 Revision 0";

	public final static int _5d3r0a=_5d3r0+1;
	private final static String SW_5d3r0a = "5.3 Revision 0a";

	public final static int _5d3r0b= _5d3r0a+1;
	private final static String SW_5d3r0b = "5.3 Revision 0b";

	public final static int _5d3r1pre2 = _5d3r0b+1;
	private final static String SW_5d3r1pre2		= "5.3 Revision 1 Pre-Release 2";

	public final static int _5d3r1 	   = _5d3r1pre2+1;
	private final static String SW_5d3r1		= "5.3 Revision 1";

	public final static int _5d3r2 	   = _5d3r1+1;
	private final static String SW_5d3r2		= "5.3 Revision 2";

	public final static int _5d3r3 	   = _5d3r2+1;
	private final static String SW_5d3r3		= "5.3 Revision 3";


	public final static int _5d3r4pre = _5d3r3+1;
	private final static String SW_5d3r4pre   = "5.3 Revision 4 Pre-Release";

	public final static int _5d3r4 	   = _5d3r4pre+1;
	private final static String SW_5d3r4		= "5.3 Revision 4";

	public final static int _5d3r4a     = _5d3r4+1;
	private final static String SW_5d3r4a		= "5.3 Revision 4a";

	public final static int _5d3r4b     = _5d3r4a+1;
	private final static String SW_5d3r4b		= "5.3 Revision 4b";

	public final static int _5d3r5pre = _5d3r4b+1;
	private final static String SW_5d3r5pre   = "5.3 Revision 5 Pre-Release";
	public final static int _5d3r5pre2 = _5d3r5pre+1;
	private final static String SW_5d3r5pre2   = "5.3 Revision 5 Pre-Release 2";
	public final static int _5d3r5pre3 = _5d3r5pre2+1;
	private final static String SW_5d3r5pre3   = "5.3 Revision 5 Pre-Release 3";
	public final static int _5d3r5pre4 = _5d3r5pre3+1;
	private final static String SW_5d3r5pre4   = "5.3 Revision 5 Pre-Release 4";

	public final static int _5d3r5 	   = _5d3r5pre4+1;
	private final static String SW_5d3r5		= "5.3 Revision 5";


	public final static int _5d5r0 	   = _5d3r5+1; // first version 5.5
	private final static String SW_5d5r0		= "5.5 Revision 0";

	public final static int _5d5r0a     = _5d5r0+1;
	private final static String SW_5d5r0a		= "5.5 Revision 0a";
	public final static int _5d5r0b     = _5d5r0a+1;
	private final static String SW_5d5r0b		= "5.5 Revision 0b";
	public final static int _5d5r1pre = _5d5r0b+1;
	private final static String SW_5d5r1pre	= "5.5 Revision 1 Pre-Release";

	public final static int _5d5r1      = _5d5r1pre+1;
	private final static String SW_5d5r1		= "5.5 Revision 1";

	public final static int _5d5r1a = _5d5r1+1;
	private final static String SW_5d5r1a = "5.5 Revision 1a";

	public final static int _5d5r1w		= _5d5r1a+1;
	private final static String SW_5d5r1w = "5.5 Revision 1w";

	public final static int _5d5r2 	   = _5d5r1w+1; // last 5.5
	private final static String SW_5d5r2		= "5.5 Revision 2";

	public final static int _6d0r0     	= _5d5r2+1;
	private final static String SW_6d0r0		= "6.0 Revision 0";
	/**
	 * Alias strings are used only by createRIPVersion, which matches a non-numeric version name
	 * against them after splitting both on spaces and parentheses.
	 */
	private final static String SW_6d0r0Alias = "Eclipse Release";

	public final static int _6d0r1      = _6d0r0+1;
	private final static String SW_6d0r1		= "6.0 Revision 1";
	private final static String SW_6d0r1Alias = "Eclipse Release SP1";
	public final static int _6d2r0      = _6d0r1+1;
	private final static String SW_6d2r0		= "6.2 Revision 0";
	private final static String SW_6d2r0Alias = "Eclipse Release SP2";

	public final static int _6d3r0      = _6d2r0+1;
	private final static String SW_6d3r0		= "6.3 Revision 0";
	private final static String SW_6d3r0Alias = "Eclipse Release SP3";
	public final static int _6d4r0      = _6d3r0+1;
	private final static String SW_6d4r0		= "6.4 Revision 0";
	private final static String SW_6d4r0Alias = "Eclipse Release SP4";
	public final static int _6d4r1      = _6d4r0+1;
	private final static String SW_6d4r1		= "6.4 Revision 1";
	private final static String SW_6d4r1Alias = "Eclipse Release SP4(1)";
	public final static int _6d4r2      = _6d4r1+1;
	private final static String SW_6d4r2		= "6.4 Revision 2";
	private final static String SW_6d4r2Alias = "Eclipse Release SP4(2)";

	public final static int _7d0r0     	= _6d4r2+1; // first 7.0
	private final static String SW_7d0r0		= "7.0 Revision 0";
	/**
	 * Splitting on spaces and parentheses gives "Genesis", "Release", an empty field and "7.0r0",
	 * because the space and "(" are adjacent; the trailing ")" produces nothing.
	 */
	private final static String SW_7d0r0Alias = "Genesis Release (7.0r0)";

	public final static int _7d1r0     	= _7d0r0+1;
	private final static String SW_7d1r0		= "7.1 Revision 0";
		private final static String SW_7d1r0Alias = "Genesis Release (7.1r0)";

	public final static int _7d2r0     	= _7d1r0+1;
	private final static String SW_7d2r0		= "7.2 Revision 0";
	private final static String SW_7d2r0Alias = "Genesis Release (7.2r0)";

	public final static int _8d0r0     	= _7d2r0+1; /* 8.0 */
	private final static String SW_8d0r0		= "8.0 Revision 0";
   	public final static int _8d0r7     = _8d0r0+1;
    private final static String SW_8d0r7 	        = "8.0 Revision 7";
    public final static int _8d0r8     = _8d0r7+1;
    private final static String SW_8d0r8 	        = "8.0 Revision 8";

    public final static int _8d1r0     = _8d0r8+1;
    private final static String SW_8d1r0 		= "8.1 Revision 0";

    public final static int _8d2r0     = _8d1r0+1;
    private final static String SW_8d2r0 		= "8.2 Revision 0";
   	public final static int _8d2r4     = _8d2r0+1;
    private final static String SW_8d2r4 	        = "8.2 Revision 4";

    public final static int _8d2r5     = _8d2r4+1;
    private final static String SW_8d2r5 	   = "8.2 Revision 5";

    public final static int _8d2r6     = _8d2r5+1;
    private final static String SW_8d2r6 	        = "8.2 Revision 6";

   	public final static int _8d3r0     = _8d2r6+1;             /* 8.3.0  */
    private final static String SW_8d3r0 	        = "8.3 Revision 0";

   	public final static int _9d0r0     = _8d3r0+1;             /* 9.0.0  */
    private final static String SW_9d0r0 	        = "9.0 Revision 0";

    /* 20.0 */
    public final static int _20d0r0beta   = _9d0r0+1;
    /**
     * The four fields here share three with "20.0 Revision 0", so compareTo ranks this entry 3
     * below it through its three-common-fields rule.
     */
    private final static String SW_20d0r0beta = "20.0 Revision 0 Beta";

    public final static int _20d0r0       = _20d0r0beta+1;
    private final static String SW_20d0r0     = "20.0 Revision 0";

    public final static int _20d0r2       = _20d0r0+1;
    private final static String SW_20d0r2     = "20.0 Revision 2";

    public final static int _20d0r3       = _20d0r2+1;
    private final static String SW_20d0r3     = "20.0 Revision 3";

    /* 30.0 */
    public final static int _30d0r0       = _20d0r3+1;
    private final static String SW_30d0r0     = "30.0 Revision 0";

    public final static int _30d0r1       = _30d0r0+1;
    private final static String SW_30d0r1     = "30.0 Revision 1";

    public final static int _30d0r2       = _30d0r1+1;
    private final static String SW_30d0r2     = "30.0 Revision 2";

    public final static int _30d0r3       = _30d0r2+1;
    private final static String SW_30d0r3     = "30.0 Revision 3";

    /* 40.x */
    public final static int _40d0r0       = _30d0r3+1;
    private final static String SW_40d0r0     = "40.0 Revision 0";

    public final static int _40d0r1       = _40d0r0+1;
    private final static String SW_40d0r1     = "40.0 Revision 1";

    public final static int _40d0r2       = _40d0r1+1;
    private final static String SW_40d0r2     = "40.0 Revision 2";

    public final static int _40d1r0       = _40d0r2+1;
    private final static String SW_40d1r0     = "40.1 Revision 0";

    public final static int _40d1r1       = _40d1r0+1;
    private final static String SW_40d1r1     = "40.1 Revision 1";

    public final static int _40d1r2       = _40d1r1+1;
    private final static String SW_40d1r2     = "40.1 Revision 2";

    /* 50.0 */
    public final static int _50d0r0       = _40d1r2+1;
    private final static String SW_50d0r0     = "50.0 Revision 0";

    public final static int _50d0r1       = _50d0r0+1;
    private final static String SW_50d0r1     = "50.0 Revision 1";

    public final static int _50d0r2       = _50d0r1+1;
    private final static String SW_50d0r2     = "50.0 Revision 2";

    /* 99.0 */
    public final static int _99d0r0       = _50d0r2+1;
    private final static String SW_99d0r0     = "99.0 Revision 0";

   	/**
   	 * Because the chain starts at 0 and steps by one per list entry, this equals
   	 * ripVersionList.length and can bound loops over the list or over the int constants.
   	 */
   	public final static int maxVersion = _99d0r0+1;  /* one past the last known version */


	/* Last known version of each release line */
    public final static int _4d1endversion =   _4d1r6b;
    public final static int _4d5endversion =  _4d5r1f;
    public final static int _5d1endversion =  _5d1r4f;
    public final static int _5d3r4endversion =  _5d3r4b;
    public final static int _5d3endversion =  _5d3r5;
    public final static int _5d5r0endversion =  _5d5r0b;
    public final static int _5d5r1lastprewarehouse =  _5d5r1a;
    public final static int _5d5endversion =  _5d5r2;
    public final static int _6d4endversion =  _6d4r2;
    public final static int _8d2endversion =  _8d2r6;
    public final static int _8d3endversion =  _8d3r0;
    public final static int _20endversion =  _20d0r3;
    public final static int _30endversion =  _30d0r3;
    public final static int _40endversion =  _40d1r2;

    public final static int _LastHSRversion  = _9d0r0;

	/**
	 * Points at 50.0 Revision 2, not at the final table entry, so it is not the same as maxVersion
	 * - 1.
	 */
	public final static int _LatestRipVersion =  _50d0r2;

	/* Object members */

	public static final RIPVersion RIPVERSION_NONE = new RIPVersion(VERSION_NONE, null, null, null);

	/**
	 * compareTo, equals and toString all dereference version, so every instance needs a non-null
	 * version; the table and createRIPVersion always supply one.
	 */
	public String version = null;	/* version found in version file */
	/**
	 * Set only for table entries from 6.0 to 7.2 and for versions created from a non-numeric name;
	 * toString shows it in place of version when present.
	 */
	public String alias = null; /* alias we found for it, which will sometimes be the same as the raw version */
	/**
	 * For table entries and RIPVERSION_NONE this stays null; searchVersionedSWFolders passes the
	 * SW directory it found.
	 */
	public String path = null;		/* path of the version we found, or null if we did not find it */
	public String title = null;	/* title string-  as for path */

    /**
     * Table of known versions with no path or title, scanned in order by createRIPVersion and
     * getBestVersionMatch; its positions must stay aligned with the int constants above.
     */
    protected final static RIPVersion[] ripVersionList = {
		new RIPVersion(SW_4d0r2, null, null, null),
		new RIPVersion(SW_4d0r2b, null, null, null),
		new RIPVersion(SW_4d1r0, null, null, null),
		new RIPVersion(SW_4d1r2, null, null, null),
	    new RIPVersion(SW_4d1r4, null, null, null),
	    new RIPVersion(SW_4d1r4a, null, null, null),
	    new RIPVersion(SW_4d1r5, null, null, null),
	    new RIPVersion(SW_4d1r6, null, null, null),
		new RIPVersion(SW_4d1r6b, null, null, null),
		new RIPVersion(SW_4d5r0pr, null, null, null),
	    new RIPVersion(SW_4d5r0beta, null, null, null),
		new RIPVersion(SW_4d5r0, null, null, null),
		new RIPVersion(SW_4d5r0apr, null, null, null),
		new RIPVersion(SW_4d5r0a, null, null, null),
		new RIPVersion(SW_4d5r1, null, null, null),
		new RIPVersion(SW_4d5r1a, null, null, null),
		new RIPVersion(SW_4d5r1b, null, null, null),
		new RIPVersion(SW_4d5r1c, null, null, null),
		new RIPVersion(SW_4d5r1d, null, null, null),
		new RIPVersion(SW_4d5r1e, null, null, null),
		new RIPVersion(SW_4d5r1f, null, null, null),
		new RIPVersion(SW_5d0r0, null, null, null),
		new RIPVersion(SW_5d1r0, null, null, null),
		new RIPVersion(SW_5d1r1, null, null, null),
		new RIPVersion(SW_5d1r2pre, null, null, null),
		new RIPVersion(SW_5d1r2, null, null, null),
		new RIPVersion(SW_5d1r2a, null, null, null),
		new RIPVersion(SW_5d1r2b, null, null, null),
		new RIPVersion(SW_5d1r2c, null, null, null),
	    new RIPVersion(SW_5d1r4, null, null, null),
		new RIPVersion(SW_5d1r4a, null, null, null),
		new RIPVersion(SW_5d1r4b, null, null, null),
		new RIPVersion(SW_5d1r4c, null, null, null),
		new RIPVersion(SW_5d1r4d, null, null, null),
		new RIPVersion(SW_5d1r4e, null, null, null),
		new RIPVersion(SW_5d1r4f, null, null, null),
		new RIPVersion(SW_5d3r0pre, null, null, null),
		new RIPVersion(SW_5d3r0pre2, null, null, null),
		new RIPVersion(SW_5d3r0, null, null, null),
		new RIPVersion(SW_5d3r0a, null, null, null),
		new RIPVersion(SW_5d3r0b, null, null, null),
		new RIPVersion(SW_5d3r1pre2, null, null, null),
		new RIPVersion(SW_5d3r1, null, null, null),
		new RIPVersion(SW_5d3r2, null, null, null),
		new RIPVersion(SW_5d3r3, null, null, null),
		new RIPVersion(SW_5d3r4pre, null, null, null),
		new RIPVersion(SW_5d3r4, null, null, null),
		new RIPVersion(SW_5d3r4a, null, null, null),
		new RIPVersion(SW_5d3r4b, null, null, null),
		new RIPVersion(SW_5d3r5pre, null, null, null),
		new RIPVersion(SW_5d3r5pre2, null, null, null),
		new RIPVersion(SW_5d3r5pre3, null, null, null),
		new RIPVersion(SW_5d3r5pre4, null, null, null),
		new RIPVersion(SW_5d3r5, null, null, null),
		new RIPVersion(SW_5d5r0, null, null, null),
		new RIPVersion(SW_5d5r0a, null, null, null),
		new RIPVersion(SW_5d5r0b, null, null, null),
		new RIPVersion(SW_5d5r1pre, null, null, null),
		new RIPVersion(SW_5d5r1, null, null, null),
		new RIPVersion(SW_5d5r1a, null, null, null),
		new RIPVersion(SW_5d5r1w, null, null, null),
		new RIPVersion(SW_5d5r2, null, null, null),
		new RIPVersion(SW_6d0r0, SW_6d0r0Alias, null, null),
		new RIPVersion(SW_6d0r1, SW_6d0r1Alias, null, null),
		new RIPVersion(SW_6d2r0, SW_6d2r0Alias, null, null),
		new RIPVersion(SW_6d3r0, SW_6d3r0Alias, null, null),
		new RIPVersion(SW_6d4r0, SW_6d4r0Alias, null, null),
		new RIPVersion(SW_6d4r1, SW_6d4r1Alias, null, null),
		new RIPVersion(SW_6d4r2, SW_6d4r2Alias, null, null),
		new RIPVersion(SW_7d0r0, SW_7d0r0Alias, null, null),
		new RIPVersion(SW_7d1r0, SW_7d1r0Alias, null, null),
		new RIPVersion(SW_7d2r0, SW_7d2r0Alias, null, null),
		new RIPVersion(SW_8d0r0, null, null, null),
		new RIPVersion(SW_8d0r7, null, null, null),
		new RIPVersion(SW_8d0r8, null, null, null),
		new RIPVersion(SW_8d1r0, null, null, null),
		new RIPVersion(SW_8d2r0, null, null, null),
		new RIPVersion(SW_8d2r4, null, null, null),
		new RIPVersion(SW_8d2r5, null, null, null),
	    new RIPVersion(SW_8d2r6, null, null, null),
	    new RIPVersion(SW_8d3r0, null, null, null),
	    new RIPVersion(SW_9d0r0, null, null, null),
        new RIPVersion(SW_20d0r0beta, null, null, null),
	    new RIPVersion(SW_20d0r0, null, null, null),
        new RIPVersion(SW_20d0r2, null, null, null),
        new RIPVersion(SW_20d0r3, null, null, null),
        new RIPVersion(SW_30d0r0, null, null, null),
        new RIPVersion(SW_30d0r1, null, null, null),
        new RIPVersion(SW_30d0r2, null, null, null),
        new RIPVersion(SW_30d0r3, null, null, null),
        new RIPVersion(SW_40d0r0, null, null, null),
        new RIPVersion(SW_40d0r1, null, null, null),
        new RIPVersion(SW_40d0r2, null, null, null),
        new RIPVersion(SW_40d1r0, null, null, null),
        new RIPVersion(SW_40d1r1, null, null, null),
        new RIPVersion(SW_40d1r2, null, null, null),
        new RIPVersion(SW_50d0r0, null, null, null),
        new RIPVersion(SW_50d0r1, null, null, null),
        new RIPVersion(SW_50d0r2, null, null, null),
	    new RIPVersion(SW_99d0r0, null, null, null)
	};

	/**
	 * Private, so instances come only from the static table, RIPVERSION_NONE and createRIPVersion.
	 */
	private RIPVersion(String version, String alias, String path, String title) {
		this.version = version;
		this.alias = alias;
		this.path = path;
		this.title = title;
	}

	/**
	 * Compare the order of this version with another RIPVersion.
	 * Returns a positive value if this version is the later one, a negative value if it is the earlier one,
	 * or 0 if they are equal. The magnitude indicates the field in which they differ.
	 * @param arg0
	 * @return int
	 */

	public int compareTo(Object arg0) {
		// The cast fails with ClassCastException for a non-RIPVersion argument, and a null
		// argument throws NullPointerException.
		String aVersionString =	((RIPVersion)arg0).version;
		// Identical strings return early, before any splitting.
		if(version.equals(aVersionString))
			return 0;
		// Splitting on single whitespace characters gives e.g. "5.3", "Revision", "4",
		// "Pre-Release". String.split drops trailing empty fields, so a trailing space is
		// harmless, but a leading or doubled space yields an empty field and charAt(0) below
		// throws.
		String[] myFields = version.split("\\s");
		String[] theirFields = aVersionString.split("\\s");
		// Only fields present in both strings are compared in the loop; extra trailing fields are
		// settled after it.
		int numBoth = Math.min(myFields.length, theirFields.length);
		int fieldType;
		float diff;

		/* Check each field, returning non-zero diff as soon as we find it */
		for (fieldType = 0; fieldType < numBoth; fieldType++) {
			// Field 1 is the word "Revision" in every table entry, so it carries no ordering.
			if(fieldType==1) continue; // skip revision field
			char myChar0 = myFields[fieldType].charAt(0);
			char theirChar0 = theirFields[fieldType].charAt(0);
			// Both first fields must start with a digit to be compared as numbers; parsing as
			// float ranks "40.1" above "8.3", which a string comparison would reverse. A
			// non-numeric first field such as "<None>" falls through to string comparison.
			if(fieldType==0 && (myChar0 >= '0' && myChar0 <= '9') && (theirChar0 >= '0' && theirChar0 <= '9')) {
				// Despite the local names, diff ends up as this version's number minus the
				// other's, so a positive diff means this one is later, e.g. 4.5 against 4.1 gives
				// about 0.4.
				Float theirVersionF = new Float(myFields[fieldType]);
				Float myVersionF = new Float(theirFields[fieldType]);	/* Compare version numbers numerically */
				diff = theirVersionF.floatValue() - myVersionF.floatValue();
			}
			else {
				// Revision and suffix fields are compared as strings: "4" against "4a" gives a
				// negative value because "4" is a prefix of "4a", so 4 ranks before 4a.
				diff = myFields[fieldType].compareTo(theirFields[fieldType]);
			}
			// The result is the 1-based field position with the sign of diff: plus or minus 1 for
			// the version number, 3 for the revision, 4 for a suffix such as "Pre-Release".
			// getBestVersionMatch depends on this magnitude.
			if(diff != 0)
				return (fieldType +1  ) * (diff>0 ?  1 : -1);
		}

		// Equal field counts with no difference means equal. Otherwise, e.g. "5.3 Revision 4
		// Pre-Release" against "5.3 Revision 4" has three common fields, so the longer one returns
		// -3 and a suffixed release ranks earlier; with four common fields, "Pre-Release 2" beats
		// "Pre-Release" and returns 4.
		if(myFields.length == theirFields.length)
			return 0;
		/* with three common fields, the version with more fields is the earlier one */
		if(numBoth == 3)
			return numBoth *(myFields.length > theirFields.length ? -1 : 1);
		/* otherwise the version with more fields is greater */
		return numBoth *(myFields.length > theirFields.length ? 1 : -1);
	 }
	 /**
	 * Check if the version String of an RIPVersion object is equal to the version String of this object
	 * Even if the RIPVersions have different titles and paths returns true
	 * @param theirVersion
	 * @return boolean
	 */
    public boolean equals(RIPVersion theirVersion) {
        // Overloads rather than overrides Object.equals, so collections that call equals(Object)
        // still use identity; path, title and alias are ignored.
        return (version.equals(theirVersion.version));
    }

    /**
     * Return version string found in the version file in a given install path
     * or null if there is none found, prior to 4.1.6b look for other indicators
     * @param path
     * @return String
     */

    public static String getVersionString(String path) {
        // path is expected to be an SW folder; the version file lives directly inside it.
        File versionFile = new File(getVersionFile(path));

        if (!versionFile.exists()) {
        	// With no version file, the presence of FILEMAP.PS together with the absence of
        	// FILEMAP.DAT is the only sign accepted; any other combination returns null.
        	File fileMapPS = new File(path+SystemProperty.getFileSeparator()+"FILEMAP.PS");
        	File fileMapDAT = new File(path+SystemProperty.getFileSeparator()+"FILEMAP.DAT");
        	if ((fileMapPS.exists()) && (!fileMapDAT.exists())) {
        		// Same string as the 4.1 Revision 6b table entry, so it later matches that entry
        		// exactly.
        		return "4.1 Revision 6b";
        	} else {
        		return null;
        	}
        }


        /*  Read version file */
        try {
            // Only the first line is read; later lines are ignored.
            BufferedReader versionReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(versionFile))));
            String version = versionReader.readLine();
            versionReader.close();
            // An empty version file yields null, which searchVersionedSWFolders treats as not a
            // versioned folder.
            if (version == null)
            	return null;
            // The edition suffix is cut only when it is found after position 0, e.g. "5.3 Revision
            // 4 64-bit Edition" becomes "5.3 Revision 4 " with a trailing space; compareTo still
            // matches it because split drops the trailing empty field.
            int pos32 = version.lastIndexOf("32-bit Edition");
            int pos64 = version.lastIndexOf("64-bit Edition");
            if (pos32 > 0)
            	version = version.substring(0,pos32);
            else if (pos64 > 0)
            	version = version.substring(0,pos64);

            return version;
        } catch (IOException e) {
            // Read failures are reported as a warning and the folder is treated as having no
            // version.
            UpgradeGUI.displayWarning("Could not read version file " + path);
            return null;
		}
    }


    /**
     * Return title string found in the title file if any for a given version path or null
     * @param pathString
     * @return String
     */

    public static String getTitleString(String pathString) {
        /*  Read title file if any */

        int swDirPos = pathString.lastIndexOf("SW");
        // Paths with no "SW" anywhere get no title; the last occurrence is taken, so the cut is
        // normally at the SW folder name.
        if( swDirPos == -1)
            return null;
        // The substring keeps everything before "SW", including its trailing separator, and
        // title.txt is appended after one more separator, putting the file beside the SW folder.
        File titleFile = new File(pathString.substring(0, swDirPos) + SystemProperty.getFileSeparator() +TITLEFILE);
        // A missing title file is not an error; the version simply has no title.
        if (titleFile.exists()) {
            try {
                // Only the first line becomes the title; a read error is silently treated as no
                // title.
                BufferedReader titleReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(titleFile))));
                String title = titleReader.readLine();
                titleReader.close();
                return title;
            } catch (IOException e) {
                return null;
            }
        }

    	/*  Else return null i.e. no title */
        return null;
    }

	/**
	 * Create a RIPVersion from path and title if any given a version String.
	 * A version String that does not start with a digit is matched against the known aliases;
	 * the RIPVersion returned then has the matching known version and keeps the supplied String as its alias.
	 * Returns null if no alias matches.
	 * @param theVersion
	 * @param path
	 * @param title
	 * @return RIPVersion
	 */

    public static RIPVersion createRIPVersion(String theVersion, String path, String title) {

        /*  Numeric versions and the special none version are used as they are */
        char versionStartChar = theVersion.charAt(0);
    	// charAt(0) requires a non-empty string, or it throws StringIndexOutOfBoundsException. Any
    	// name starting with a digit is taken as a numeric version, even if it is not in the
    	// table.
    	if (theVersion.equals(VERSION_NONE) || (versionStartChar >= '0' && versionStartChar <= '9'))
    		return new RIPVersion(theVersion, null, path,title);
    	/* Otherwise look for the best matching alias */

        RIPVersion aRIPVersion;
        // Splits on whitespace and parentheses, so "Eclipse Release SP4(1)" gives "Eclipse",
        // "Release", "SP4", "1"; aliases are split the same way so their fields line up.
        String[] theirFields = theVersion.split("[\\(\\s\\)]");
        // bestPos counts the leading fields matched by the best entry so far; it starts at 0 so
        // that the first alias entry with any matched field can win.
        int bestPos = 0;
        int bestPosFound = -1; /* best list entry found so far, default invalid */
        int theirNumFields = theirFields.length;

        // Entries are visited in table order and only those with an alias are considered, which
        // here are the 6.0 to 7.2 entries; the loop stops early once an entry is past the input or
        // matches it fully.
        for(int entryPos =0; entryPos < ripVersionList.length; entryPos++ ) {
            aRIPVersion = ripVersionList[entryPos];
           	/* Compare alias */
            if (aRIPVersion.alias != null) {
               	int theirVersionPos, minFields;
                // theirVersionPos ends as the count of leading equal fields, and diff holds the
                // comparison of the first unequal field, alias field against input field, or 0 if
                // all compared fields matched.
                String[] myFields = aRIPVersion.alias.split("[\\(\\s\\)]");
                minFields = Math.min(theirNumFields, myFields.length);
                int diff = 0;
                /* Check for most matches */
                for(theirVersionPos = 0; theirVersionPos < minFields &&
                    (diff = myFields[theirVersionPos].compareTo(theirFields[theirVersionPos]))==0; theirVersionPos++) {};

                // An entry becomes the best when it matches more leading fields, when its first
                // differing field sorts before the input's (the input lies after it), or when it
                // matches every field and the input has no more fields than the alias. E.g.
                // "Eclipse Release SP2" picks "Eclipse Release", then "...SP1" because "SP1" sorts
                // before "SP2", then "...SP2" with three matched fields.
                if (theirVersionPos > bestPos || (theirVersionPos < minFields && diff < 0) || (theirVersionPos== minFields && theirNumFields <= myFields.length)) {
                	bestPosFound = entryPos;
                	bestPos = theirVersionPos;
                }
                // Stop when this alias sorts after the input, on an exact full match, or when the
                // input extends a fully matched alias with Alpha, Beta or Pre-Release. E.g.
                // "Eclipse Release SP4 Beta" stops at "Eclipse Release SP4", so the beta maps to
                // 6.4 Revision 0.
                if(theirVersionPos < minFields && diff > 0 || (theirVersionPos== minFields && (theirNumFields == myFields.length || (theirNumFields > myFields.length && versionIsPreRelease(theirFields[minFields])))))
                    break;
            }


        }
        // The result takes the table entry's version string, so it compares numerically like any
        // other version, while toString shows the supplied name.
        if(bestPosFound!=-1) {
        	/* use the known version, keeping the supplied string as alias */
            return new RIPVersion(ripVersionList[bestPosFound].version, theVersion, path,title);
        }
        // Reached only when the first alias entry already sorts after the input, e.g. "Alpha"
        // against "Eclipse", so the loop breaks before anything is recorded. Names sorting after
        // "Eclipse" always match some entry.
        UpgradeGUI.displayWarning("Unknown RIP version " + theVersion);
        return null;
     }

    /**
	 * given a version string return the best position in the known versions list at which it would fit
	 * If already known, will return the position that that represents.
	 * If not already known, will return the position supposed to hold the preceding predecessor version
	 * A name that matches no alias gives -1.
	 *
	 * @param aVersionString
	 * @return int
	 */

	public static int getBestVersionMatch(String aVersionString) {
		// The temporary version has no path or title; only its version string matters to the
		// lookup.
		RIPVersion aRIPversion = RIPVersion.createRIPVersion(aVersionString, null, null);
		if (aRIPversion == null)
			return -1;
    	return RIPVersion.getBestVersionMatch(aRIPversion);
	}

	/**
	 * given a RIPVersion return the best position in the known versions list at which it would fit
	 * If already known, will return the position that that represents.
	 * If not already known, will return the position supposed to hold the preceding predecessor version
	 *
	 * @param aRIPversion
	 * @return int
	 */

	public static int getBestVersionMatch(RIPVersion aRIPversion) {
		// bestMatch holds the 0-based field where the input last exceeded a table entry: 0 for the
		// version number, 2 for the revision, 3 for a suffix.
		int bestMatch = -1;
		for(int versionPos = 0; versionPos < ripVersionList.length; versionPos++)
			if(aRIPversion.equals(ripVersionList[versionPos]))
				return versionPos;
		for(int versionPos = 0; versionPos < ripVersionList.length; versionPos++) {
			// A positive diff means the input is later than this entry, a negative one earlier;
			// its magnitude is the differing field plus one.
			int diff = aRIPversion.compareTo(ripVersionList[versionPos]);
			if(diff == 0)
				return versionPos;
			if(diff < 0) {
				// At the first entry later than the input, the previous index is returned if the
				// input differed from it at the same or a later field; otherwise this index. E.g.
				// "5.3 Revision 4c" exceeds 4b at field 2 and is below "5.3 Revision 5
				// Pre-Release" at field 2, so 4b's index is returned; "5.3 Revision 0 Beta"
				// differs from 5.1 Revision 4f at field 0 but from "5.3 Revision 0 Pre-Release"
				// only at field 3, so the latter's index is returned.
				return (versionPos!=0 && Math.abs(diff) -1 <= bestMatch) ? versionPos -1 : versionPos;
			}
			else if (diff > 0)
				bestMatch = diff -1;
		}
		// it is the last one we have information about
		return ripVersionList.length -1;
	}

    /**
     * Return list of RIP versions installed in given install path
     * @param installDir
     * @return LinkedList
     */

    public static LinkedList findInstalledRips(String installDir) {
        // The list holds RIPVersion objects, in the order the directory walk finds them; it is
        // empty when installDir does not exist or holds no versioned SW folders.
        LinkedList returnList = new LinkedList();
        searchVersionedSWFolders(installDir, returnList);
        return returnList;
    }


    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // E.g. an alias "Eclipse Release SP2" with title "Colour" prints "Eclipse Release SP2
        // Colour"; with neither alias nor title only the version string is shown.
        return (alias != null ? alias : version)+(title==null ? "" : " " + title);
    }

    /**
     * Builds the location of the SW folder that getVersionString and searchVersionedSWFolders
     * expect under an install directory.
     */
    public static String getSWFolder(String basePath) {
        return basePath + SystemProperty.getFileSeparator() + SWFOLDER;
    }

    /**
     * Returns the string fixed at class initialisation; later changes to the system property are
     * not seen.
     */
    public static String getMigrateVersion() {
        return MIGRATEVERSION;
    }

	/**
	 * Kept private; getVersionString is the only caller shown, and it expects basePath to be the
	 * SW folder itself.
	 */
	private static String getVersionFile(String basePath) {
        return basePath + SystemProperty.getFileSeparator() + VERSIONFILE;
    }


    /**
     * Return whether version is a pre-release(alpha/beta) given version string or null
     * @param version
     * @return boolean
     */
    private static boolean versionIsPreRelease(String version) {
    	// Prefix tests mean "Beta 1", "Beta2" and "Pre-Release 3" all count; createRIPVersion uses
    	// this on the first extra field of an input name.
    	return (version!= null && (version.startsWith(VERSION_ALPHA) || version.startsWith(VERSION_BETA) || version.startsWith(VERSION_PRERELEASE)));
    }


    /**
     * Add the RIP versions of all versioned SW folders found under the given path to the list.
     * Folders that are not versioned SW folders are searched recursively.
     * @param path
     * @param rips
     */
    private static void searchVersionedSWFolders(String path, LinkedList rips ) {
        // Plain files reach here through the recursion too and are skipped by the directory check
        // below.
        File dir = new File(path);

        if (dir.exists() && dir.isDirectory()) {
            String version;

            // The assignment inside the condition reads the version only for folders named SW; an
            // SW folder without a readable version falls to the else branch and is searched like
            // any other directory.
            if(dir.getName().equals(RIPVersion.SWFOLDER) && (version = RIPVersion.getVersionString(path)) != null && version.length() > 0) {
                RIPVersion aRIPVersion = RIPVersion.createRIPVersion(version, path, RIPVersion.getTitleString(path));
                // A found SW folder is not descended into, so nested SW folders below a versioned
                // one are never reported; unknown alias names give null and are dropped.
                if(aRIPVersion != null) rips.add(aRIPVersion);
            }
            else {
                // File.list returns null when the directory cannot be read, which is skipped
                // rather than treated as an error; entry order is whatever the file system
                // returns.
                String[] dirEntries = dir.list();
                if (dirEntries != null) {
                    for (int i = 0; i < dirEntries.length; i++) {
                        // Each child path is built by appending the separator and name, and the
                        // recursion descends without any depth limit.
                        searchVersionedSWFolders(path + SystemProperty.getFileSeparator() + dirEntries[i], rips);
                    }
                }
            }
        }
    }

}
