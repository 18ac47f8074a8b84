/*
 * Finds which versions of the RIP software are installed under a folder tree and places each one
 * in a fixed, ordered table of known versions. findInstalledRips walks the tree depth-first, and
 * every folder named SW whose version file (or legacy file-map check) yields a string becomes a
 * RIPVersion through createRIPVersion. That method keeps numeric version strings as they are and
 * maps alias names onto a table entry. compareTo orders versions by their whitespace-separated
 * fields. getBestVersionMatch uses that order to map any version onto a table index, which callers
 * can test against the public index and end-version constants.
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
 * The constructor is private, so instances come only from createRIPVersion, RIPVERSION_NONE or the
 * table; Comparable is used raw, so compareTo takes Object and casts.
 */
public class RIPVersion implements Comparable {
    /**
     * Built once at class load from the shortVersion system property; if the property is unset,
     * string concatenation yields the text Version null.
     */
    private static final String MIGRATEVERSION =
	"Version " + System.getProperty("com.solvatro.application.shortVersion");
    /**
     * Name of the folder that holds an installed RIP: versions are read only from folders with
     * exactly this name, and getTitleString looks in the text before its last occurrence in a
     * path.
     */
    private static final String SWFOLDER = "SW";
    /**
     * File directly inside an SW folder; only its first line is used, as the version string.
     */
    private static final String VERSIONFILE = "version";
    /**
     * Read from the folder above SW; only its first line is used, as the title.
     */
    private static final String TITLEFILE = "title.txt";
    /**
     * Token count of a plain version such as 5.3 Revision 4 (number, Revision word, revision);
     * compareTo treats a longer string that shares these three tokens as a pre-release and orders
     * it lower.
     */
    private static final int VERSION_BETA_FIELD = 3;

    // Leading words of a pre-release token
    private static final String VERSION_ALPHA         = "Alpha";
    private static final String VERSION_BETA          = "Beta";
    private static final String VERSION_PRERELEASE    = "Pre-Release";
    /**
     * Version text of RIPVERSION_NONE; createRIPVersion passes it through unchanged instead of
     * matching it as an alias.
     */
    private static final String VERSION_NONE          = "<None>";

    // Version indices into ripVersionList, with their version strings and aliases

    public static final int _4d0r2 =                    0;
    /**
     * Each public index constant is the position of its entry in ripVersionList, with later
     * releases at larger indices; adding a version means renumbering the constants that follow and
     * inserting the entry at the same place.
     */
    private static final String SW_4d0r2 =             "4.0 Revision 2";
    public static final int _4d0r2b =                   1;
    private static final String SW_4d0r2b =            "4.0 Revision 2B";
    public static final int _4d1r0 =                    2;
    private static final String SW_4d1r0 =             "4.1 Revision 0";
    public static final int _4d1r2 =                    3;
    private static final String SW_4d1r2 =             "4.1 Revision 2";
    public static final int _4d1r4 =                    4;
    private static final String SW_4d1r4 =             "4.1 Revision 4";
    public static final int _4d1r4a =                   5;
    private static final String SW_4d1r4a =            "4.1 Revision 4a";
    public static final int _4d1r5 =                    6;
    private static final String SW_4d1r5 =             "4.1 Revision 5";
    public static final int _4d1r6 =                    7;
    private static final String SW_4d1r6 =             "4.1 Revision 6";
    public static final int _4d1r6b =                   8;
    private static final String SW_4d1r6b =            "4.1 Revision 6b";
    public static final int _4d5r0pr =                  9;
    private static final String SW_4d5r0pr =           "4.5 Revision 0 Pre-Release";
    public static final int _4d5r0beta =                10;
    private static final String SW_4d5r0beta =         "4.5 Revision 0 Beta 1";
    public static final int _4d5r0 =                    11;
    private static final String SW_4d5r0 =             "4.5 Revision 0";
    public static final int _4d5r0apr =                 12;
    private static final String SW_4d5r0apr =          "4.5 Revision 0a Pre-Release";
    public static final int _4d5r0a =                   13;
    private static final String SW_4d5r0a =            "4.5 Revision 0a";
    public static final int _4d5r1 =                    14;
    private static final String SW_4d5r1 =             "4.5 Revision 1";
    public static final int _4d5r1a =                   15;
    private static final String SW_4d5r1a =            "4.5 Revision 1a";
    public static final int _4d5r1b =                   16;
    private static final String SW_4d5r1b =            "4.5 Revision 1b";
    public static final int _4d5r1c =                   17;
    private static final String SW_4d5r1c =            "4.5 Revision 1c";
    public static final int _4d5r1d =                   18;
    private static final String SW_4d5r1d =            "4.5 Revision 1d";
    public static final int _4d5r1e =                   19;
    private static final String SW_4d5r1e =            "4.5 Revision 1e";
    public static final int _4d5r1f =                   20;
    private static final String SW_4d5r1f =            "4.5 Revision 1f";
    public static final int _5d0r0 =                    21;
    private static final String SW_5d0r0 =             "5.0 Revision 0";
    public static final int _5d1r0 =                    22;
    private static final String SW_5d1r0 =             "5.1 Revision 0";
    public static final int _5d1r1 =                    23;
    private static final String SW_5d1r1 =             "5.1 Revision 1";
    public static final int _5d1r2pre =                 24;
    private static final String SW_5d1r2pre =          "5.1 Revision 2 Pre-Release";
    public static final int _5d1r2 =                    25;
    private static final String SW_5d1r2 =             "5.1 Revision 2";
    public static final int _5d1r2a =                   26;
    private static final String SW_5d1r2a =            "5.1 Revision 2a";
    public static final int _5d1r2b =                   27;
    private static final String SW_5d1r2b =            "5.1 Revision 2b";
    public static final int _5d1r2c =                   28;
    private static final String SW_5d1r2c =            "5.1 Revision 2c";
    public static final int _5d1r4 =                    29;
    private static final String SW_5d1r4 =             "5.1 Revision 4";
    public static final int _5d1r4a =                   30;
    private static final String SW_5d1r4a =            "5.1 Revision 4a";
    public static final int _5d1r4b =                   31;
    private static final String SW_5d1r4b =            "5.1 Revision 4b";
    public static final int _5d1r4c =                   32;
    private static final String SW_5d1r4c =            "5.1 Revision 4c";
    public static final int _5d1r4d =                   33;
    private static final String SW_5d1r4d =            "5.1 Revision 4d";
    public static final int _5d1r4e =                   34;
    private static final String SW_5d1r4e =            "5.1 Revision 4e";
    public static final int _5d1r4f =                   35;
    private static final String SW_5d1r4f =            "5.1 Revision 4f";
    public static final int _5d3r0pre =                 36;
    private static final String SW_5d3r0pre =          "5.3 Revision 0 Pre-Release";
    public static final int _5d3r0pre2 =                37;
    private static final String SW_5d3r0pre2 =          "5.3 Revision 0 Pre-Release 2";
    public static final int _5d3r0 =                    38;
    private static final String SW_5d3r0 =             "5.3 Revision 0";
    public static final int _5d3r0a =                   39;
    private static final String SW_5d3r0a =            "5.3 Revision 0a";
    public static final int _5d3r0b =                   40;
    private static final String SW_5d3r0b =            "5.3 Revision 0b";
    public static final int _5d3r1pre2 =                41;
    private static final String SW_5d3r1pre2 =          "5.3 Revision 1 Pre-Release 2";
    public static final int _5d3r1 =                    42;
    private static final String SW_5d3r1 =             "5.3 Revision 1";
    public static final int _5d3r2 =                    43;
    private static final String SW_5d3r2 =             "5.3 Revision 2";
    public static final int _5d3r3 =                    44;
    private static final String SW_5d3r3 =             "5.3 Revision 3";
    public static final int _5d3r4pre =                 45;
    private static final String SW_5d3r4pre =          "5.3 Revision 4 Pre-Release";
    public static final int _5d3r4 =                    46;
    private static final String SW_5d3r4 =             "5.3 Revision 4";
    public static final int _5d3r4a =                   47;
    private static final String SW_5d3r4a =            "5.3 Revision 4a";
    public static final int _5d3r4b =                   48;
    private static final String SW_5d3r4b =            "5.3 Revision 4b";
    public static final int _5d3r5pre =                 49;
    private static final String SW_5d3r5pre =          "5.3 Revision 5 Pre-Release";
    public static final int _5d3r5pre2 =                50;
    private static final String SW_5d3r5pre2 =          "5.3 Revision 5 Pre-Release 2";
    public static final int _5d3r5pre3 =                51;
    private static final String SW_5d3r5pre3 =          "5.3 Revision 5 Pre-Release 3";
    public static final int _5d3r5pre4 =                52;
    private static final String SW_5d3r5pre4  =         "5.3 Revision 5 Pre-Release 4";
    public static final int _5d3r5 =                    53;
    private static final String SW_5d3r5 =             "5.3 Revision 5";
    public static final int _5d5r0 =                    54;
    private static final String SW_5d5r0 =             "5.5 Revision 0";
    public static final int _5d5r0a =                   55;
    private static final String SW_5d5r0a =            "5.5 Revision 0a";
    public static final int _5d5r0b =                   56;
    private static final String SW_5d5r0b =            "5.5 Revision 0b";
    public static final int _5d5r1pre =                 57;
    private static final String SW_5d5r1pre =          "5.5 Revision 1 Pre-Release";
    public static final int _5d5r1 =                    58;
    private static final String SW_5d5r1 =             "5.5 Revision 1";
    public static final int _5d5r1a =                   59;
    private static final String SW_5d5r1a =            "5.5 Revision 1a";
    public static final int _5d5r1w =                   60;
    private static final String SW_5d5r1w =            "5.5 Revision 1w";
    public static final int _5d5r2 =                    61;
    private static final String SW_5d5r2 =             "5.5 Revision 2";
    public static final int _6d0r0 =                    62;
    private static final String SW_6d0r0 =             "6.0 Revision 0";
    /**
     * Alias strings are the names createRIPVersion accepts for versions from 6.0 on; their tokens
     * must sort in table order, because the alias search stops at the first entry that sorts after
     * the given name.
     */
    private static final String SW_6d0r0Alias =        "Eclipse Release";
    public static final int _6d0r1 =                    63;
    private static final String SW_6d0r1    =          "6.0 Revision 1";
    private static final String SW_6d0r1Alias =        "Eclipse Release SP1";
    public static final int _6d2r0 =                    64;
    private static final String SW_6d2r0 =             "6.2 Revision 0";
    private static final String SW_6d2r0Alias =        "Eclipse Release SP2";
    public static final int _6d3r0 =                    65;
    private static final String SW_6d3r0 =             "6.3 Revision 0";
    private static final String SW_6d3r0Alias =        "Eclipse Release SP3";
    public static final int _6d4r0 =                    66;
    private static final String SW_6d4r0 =             "6.4 Revision 0";
    private static final String SW_6d4r0Alias =        "Eclipse Release SP4";
    public static final int _6d4r1 =                    67;
    private static final String SW_6d4r1 =             "6.4 Revision 1";
    private static final String SW_6d4r1Alias =        "Eclipse Release SP4(1)";
    public static final int _6d4r2 =                    68;
    private static final String SW_6d4r2 =             "6.4 Revision 2";
    private static final String SW_6d4r2Alias =        "Eclipse Release SP4(2)";
    public static final int _7d0r0 =                    69;
    private static final String SW_7d0r0 =             "7.0 Revision 0";
    private static final String SW_7d0r0Alias =        "Genesis Release (7.0r0)";
    public static final int _7d1r0 =                    70;
    private static final String SW_7d1r0 =             "7.1 Revision 0";
    private static final String SW_7d1r0Alias =        "Genesis Release (7.1r0)";
    public static final int _7d2r0 =                    71;
    private static final String SW_7d2r0 =             "7.2 Revision 0";
    private static final String SW_7d2r0Alias =        "Genesis Release (7.2r0)";
    /**
     * One past the last index, equal to the number of entries in ripVersionList.
     */
    public static final int maxVersion =                72;

    // More static version info
    public static final int _4d1endversion =            _4d1r6b;
    /**
     * Each end-version constant names the last table index of a release series, for range tests on
     * an index; _5d5r1lastprewarehouse refers to the _5d5r1a entry.
     */
    public static final int _4d5endversion =            _4d5r1f;
    public static final int _5d1endversion =            _5d1r4f;
    public static final int _5d3r4endversion =          _5d3r4b;
    public static final int _5d3endversion =            _5d3r5;
    public static final int _5d5r0endversion =          _5d5r0b;
    public static final int _5d5r1lastprewarehouse  =   _5d5r1a;
    public static final int _5d5endversion =            _5d5r2;
    public static final int _6d4endversion =            _6d4r2;

    /* Represents an empty RIP (none) */
    public static final RIPVersion RIPVERSION_NONE = new RIPVersion(VERSION_NONE, null, null, null);

    // Complete list of versions: construction order must match the static indices above
    protected static final RIPVersion[] ripVersionList =
    {
        new RIPVersion( SW_4d0r2, null, null, null ),
        new RIPVersion( SW_4d0r2b, null, null, null ),
        new RIPVersion( SW_4d1r0, null, null, null ),
        new RIPVersion( SW_4d1r2, null, null, null ),
        new RIPVersion( SW_4d1r4, null, null, null ),
        new RIPVersion( SW_4d1r4a, null, null, null ),
        new RIPVersion( SW_4d1r5, null, null, null ),
        new RIPVersion( SW_4d1r6, null, null, null ),
        new RIPVersion( SW_4d1r6b, null, null, null ),
        new RIPVersion( SW_4d5r0pr, null, null, null ),
        new RIPVersion( SW_4d5r0beta, null, null, null ),
        new RIPVersion( SW_4d5r0, null, null, null ),
        new RIPVersion( SW_4d5r0apr, null, null, null ),
        new RIPVersion( SW_4d5r0a, null, null, null ),
        new RIPVersion( SW_4d5r1, null, null, null ),
        new RIPVersion( SW_4d5r1a, null, null, null ),
        new RIPVersion( SW_4d5r1b, null, null, null ),
        new RIPVersion( SW_4d5r1c, null, null, null ),
        new RIPVersion( SW_4d5r1d, null, null, null ),
        new RIPVersion( SW_4d5r1e, null, null, null ),
        new RIPVersion( SW_4d5r1f, null, null, null ),
        new RIPVersion( SW_5d0r0, null, null, null ),
        new RIPVersion( SW_5d1r0,  null, null, null ),
        new RIPVersion( SW_5d1r1, null, null, null ),
        new RIPVersion( SW_5d1r2pre, null, null, null ),
        new RIPVersion( SW_5d1r2, null, null, null ),
        new RIPVersion( SW_5d1r2a, null, null, null ),
        new RIPVersion( SW_5d1r2b, null, null, null ),
        new RIPVersion( SW_5d1r2c, null, null, null ),
        new RIPVersion( SW_5d1r4, null, null, null ),
        new RIPVersion( SW_5d1r4a, null, null, null ),
        new RIPVersion( SW_5d1r4b, null, null, null ),
        new RIPVersion( SW_5d1r4c, null, null, null ),
        new RIPVersion( SW_5d1r4d, null, null, null ),
        new RIPVersion( SW_5d1r4e, null, null, null ),
        new RIPVersion( SW_5d1r4f, null, null, null ),
        new RIPVersion( SW_5d3r0pre, null, null, null ),
        new RIPVersion( SW_5d3r0pre2, null, null, null ),
        new RIPVersion( SW_5d3r0, null, null, null ),
        new RIPVersion( SW_5d3r0a, null, null, null ),
        new RIPVersion( SW_5d3r0b, null, null, null ),
        new RIPVersion( SW_5d3r1pre2, null, null, null ),
        new RIPVersion( SW_5d3r1, null, null, null ),
        new RIPVersion( SW_5d3r2, null, null, null ),
        new RIPVersion( SW_5d3r3, null, null, null ),
        new RIPVersion( SW_5d3r4pre, null, null, null ),
        new RIPVersion( SW_5d3r4, null, null, null ),
        new RIPVersion( SW_5d3r4a, null, null, null ),
        new RIPVersion( SW_5d3r4b, null, null, null ),
        new RIPVersion( SW_5d3r5pre, null, null, null ),
        new RIPVersion( SW_5d3r5pre2, null, null, null ),
        new RIPVersion( SW_5d3r5pre3, null, null, null ),
        new RIPVersion( SW_5d3r5pre4, null, null, null ),
        new RIPVersion( SW_5d3r5, null, null, null ),
        new RIPVersion( SW_5d5r0, null, null, null ),
        new RIPVersion( SW_5d5r0a, null, null, null ),
        new RIPVersion( SW_5d5r0b, null, null, null ),
        new RIPVersion( SW_5d5r1pre, null, null, null ),
        new RIPVersion( SW_5d5r1, null, null, null ),
        new RIPVersion( SW_5d5r1a, null, null, null ),
        new RIPVersion( SW_5d5r1w, null, null, null ),
        new RIPVersion( SW_5d5r2, null, null, null ),
        new RIPVersion( SW_6d0r0, SW_6d0r0Alias, null, null ),
        new RIPVersion( SW_6d0r1, SW_6d0r1Alias, null, null ),
        new RIPVersion( SW_6d2r0, SW_6d2r0Alias, null, null ),
        new RIPVersion( SW_6d3r0, SW_6d3r0Alias, null, null ),
        new RIPVersion( SW_6d4r0, SW_6d4r0Alias, null, null ),
        new RIPVersion( SW_6d4r1, SW_6d4r1Alias, null, null ),
        new RIPVersion( SW_6d4r2, SW_6d4r2Alias, null, null ),
        new RIPVersion( SW_7d0r0, SW_7d0r0Alias, null, null ),
        new RIPVersion( SW_7d1r0, SW_7d1r0Alias, null, null ),
        new RIPVersion( SW_7d2r0, SW_7d2r0Alias, null, null ),
    };

    // ------------------------------------------------------------------
    
    public String  	version = null;
    /**
     * Set on table entries from 6.0 on, and by createRIPVersion to the alias text a version was
     * given as; toString shows it in place of version, which always holds the numeric string or
     * the none text.
     */
    public String 	alias = null;
    /**
     * Folder of the installed SW; null for table entries, RIPVERSION_NONE and versions built by
     * getBestVersionMatch(String).
     */
    public String 	path = null;
    /**
     * First line of the title file, or null when there is none.
     */
    public String   title = null;

    // ------------------------------------------------------------------
    
    private RIPVersion(String version, String alias, String path, String title)
    {
        // version must not be null, since compareTo and equals dereference it; the other fields
        // may be null.
        this.version = version;
        this.alias = alias;
        this.path = path;
        this.title = title;
    }
    
    /**
     * Returns 0 for equal strings, otherwise a signed 1-based field number, positive when this
     * version is higher; fields are compared as strings and token 1, the Revision word, is
     * skipped. Example: 5.3 Revision 4a against 5.3 Revision 4b gives three tokens each, field 1
     * matches, field 3 gives 4a before 4b, so the result is -3.
     */
    public int compareTo(Object o)
    {
        // The argument must be a RIPVersion; any other type throws ClassCastException from the
        // cast.
        String otherVersion = ((RIPVersion)o).version;
        if (version.equals(otherVersion)) return 0;
        
        // split current string into tokens
        String[] verTokens = version.split("\\s");
        String[] objTokens = otherVersion.split("\\s");
        // Only the fields both strings have are compared in the loop; extra trailing tokens decide
        // the result afterwards.
        int maxCount = Math.min(verTokens.length, objTokens.length);

        // compare tokens field by field, skipping the "Revision" word;
        // a difference is reported as the (signed) 1-based field number
        for (int i = 0; i < maxCount; i++)
        {
            if (i == 1) continue;

            // compare field order (note: fields are already strings)
            int compare = verTokens[i].compareTo(objTokens[i]);
            if (compare != 0) return compare > 0 ? (i+1) : -(i+1);          // strings don't match: return field #
        }

        // report a difference based on shortest token set
        if(verTokens.length == objTokens.length) return 0;
        // Example: 5.3 Revision 4 Pre-Release against 5.3 Revision 4 matches all three shared
        // tokens, maxCount is 3 and this side is longer, so -3 is returned and the pre-release
        // sorts below the release.
        if(maxCount==VERSION_BETA_FIELD) {                                  // one of these is a pre-release:
        	return (maxCount) * (verTokens.length > objTokens.length ? -1 : 1);  // pre-release is always lower
        } else {
        	// Example: 5.3 Revision 5 Pre-Release 2 against 5.3 Revision 5 Pre-Release shares four
        	// tokens, so the longer first string yields +4.
        	return (maxCount) * (verTokens.length > objTokens.length ? 1 : -1);  // longer one is higher
        }
    }
    
    /**
     * Only the version strings are compared, so alias, path and title are ignored; as an overload
     * taking RIPVersion it is chosen only when the argument's static type is RIPVersion.
     */
    public boolean equals(RIPVersion otherVersion) { return(version.equals(otherVersion.version)); }
    
    // ------------------------------------------------------------------

    public static String getVersionString(String path)
    {
    	// Returns the first line of the version file in path, or null when that file is empty or
    	// unreadable, or is missing and the legacy file-map pattern is absent.
    	File v = new File(getVersionFile(path));
    	
    	if(v.exists())
    	{ // do we have a version file?
    		BufferedReader in = null;
    		try
    		{
    			in = new BufferedReader(
    										new InputStreamReader(
    												new BufferedInputStream(
    														new FileInputStream(v))));
    			// Only the first line is read; an empty file makes readLine return null, which the
    			// caller treats as no version.
    			String s = in.readLine();
    			in.close();
    			return s;
    		}
    		catch(IOException e)
    		{
    	        // A read failure is reported to the user and treated like an unknown version, so
    	        // the search skips this folder.
    	        UpgradeGUI.displayWarning("Could not read version file " + path);
    			return null;
    		}
    		finally
    		{
    			if(in != null) try { in.close(); } catch(IOException e) {}
    		}
    	}
    	
    	// No version file exists: is the version 4.1 revision 6b?
    	File f = new File(path + SystemProperty.getFileSeparator() + "FILEMAP.PS");
    	// Without a version file, FILEMAP.PS present and FILEMAP.DAT absent is taken as the 4.1
    	// Revision 6b layout, and that table string is returned.
    	if(f.exists() && !(new File(path + SystemProperty.getFileSeparator() + "FILEMAP.DAT").exists()) ) {
    		return SW_4d1r6b;
	    } else {
	        return null;    // no version file: may be an old version
	   	}
    }

    // ------------------------------------------------------------------

    public static String getTitleString(String path)
    {
        // The title file sits above SW: for /a/b/SW the text before the last SW is /a/b/, to which
        // the separator and title.txt are appended.
        int index = path.lastIndexOf(SWFOLDER);
        // A path without SW in it yields no title.
        if(index != -1)
        {
            String newPath = path.substring(0, index);      // parent folder
            File t = new File(newPath + SystemProperty.getFileSeparator() + TITLEFILE);
        
            if(t.exists())
            { // do we have a title file?
                BufferedReader in = null;
                try
                {
                    in = new BufferedReader(
                                            new InputStreamReader(
                                                    new BufferedInputStream(
                                                            new FileInputStream(t))));
                    String s = in.readLine();
                    in.close();
                    return s;
                }
                catch(IOException e)
                {
                    // Unlike getVersionString, a read failure here shows no warning, since the
                    // title is optional.
                    return null;
                }
                finally
                {
                    if(in != null) try { in.close(); } catch(IOException e) {}
                }
            }
        }
        
        return null;
    }

    // ------------------------------------------------------------------

    public static RIPVersion createRIPVersion(String version, String path, String title)
    {
        // Numeric strings and the none text are kept verbatim; alias text is matched against the
        // table aliases, the chosen entry's numeric version is stored and the given text kept as
        // alias. Returns null, after a warning, when nothing matches.
        int matchIndex; // Contains index matching RIP

        // Plain version numbers and the "none" version are used as they are;
        // anything else is an alias that has to be matched against the list
        char firstChar = version.charAt(0);
        // version must be non-null and non-empty because charAt(0) is read first; a numeric string
        // is not checked against the table at all.
        if(version.equals(VERSION_NONE) || (firstChar >= '0' && firstChar <= '9')){
            return new RIPVersion(version, null, path, title);
        }

        // Perform matching

        int matchPlace = 0;
        // matchPlace is the number of leading tokens matched by the current candidate; matchIndex
        // stays -1 until some entry qualifies.
        matchIndex = -1;
 
        // Search through entire list and find the best match for the given alias
        String [] tokens = version.split("[\\(\\s\\)]");
        // Splitting on parentheses and whitespace turns A B (c) into A, B, an empty token and c;
        // table aliases are split the same way, so the empty tokens line up.
        int count = tokens.length;
        
        // Entries are visited in table order, which must also be ascending alias-token order, so
        // the loop can stop once an entry sorts after the given text.
        for(int i = 0; i < ripVersionList.length; i++)
        {
            RIPVersion rv = ripVersionList[i];
            
            // Only versions with an alias can match
            if(rv.alias == null) continue;
            
            String [] rvTokens = rv.alias.split("[\\(\\s\\)]");
                        
            // Count the leading tokens that match
            int k = 0;
            // k counts leading equal tokens; compare keeps the first non-zero comparison, or stays
            // 0 when all max tokens matched.
            int max = Math.min(count, rvTokens.length);
            int compare = 0;
            while( k < max && (compare = rvTokens[k].compareTo(tokens[k])) == 0 ) k++;
            
            // Set matching element for sort
            if(k > matchPlace || 
               (k < max && compare < 0) ||  // Test to see if this element is ordered before the next
               (k == max && count <= rvTokens.length))
            {
                // An entry becomes the candidate when it matches more leading tokens than any
                // earlier one, when its first differing token sorts before the given one so it
                // precedes the given name, or when the given tokens are all a prefix of the
                // entry's.
                matchPlace = k;
                // Example: for X Release SP4 Beta, entry X Release SP3 qualifies with k = 2, then
                // X Release SP4 matches all three tokens, beats that, and the loop stops below
                // because the extra given token starts with Beta.
                matchIndex = i;               
            }
            
            // Stop once the list has passed the given alias
            if( k < max && compare > 0 || // compare is a byproduct of determining whether k < max
                (k == max && 
                 (count == rvTokens.length ||
                  (count > rvTokens.length &&
                   versionIsPreRelease(tokens[max])))))
                break;
        }
        
        // If no match was made, display a warning, else return a new RIPVersion w/path
        if(matchIndex == -1){
            // Reached only when the first aliased entry sorts after the given text on its first
            // token, since any other first visit qualifies.
            UpgradeGUI.displayWarning("Unknown RIP version " + version);
            return null;
        } else {
			// The table's numeric version is stored so that compareTo works on it, while the given
			// text is kept as alias for display.
			return new RIPVersion(ripVersionList[matchIndex].version, version, path, title);
        }
 	}
    
    /**
     * Resolves the text with createRIPVersion first, without path or title; a numeric string is
     * used as given, and a name that matches no alias gives -1.
     */
    public static int getBestVersionMatch(String V) { RIPVersion rv = createRIPVersion(V, null, null); return (rv == null) ? -1 : getBestVersionMatch(rv); }
    /**
     * Walks the table in order: an exact match returns its index; at the first entry above V it
     * returns that entry or the previous one, whichever differs from V at a later field, with ties
     * going to the previous entry. Example: 5.5 Revision 0 Pre-Release is above 5.3 Revision 5 at
     * field 1 and below 5.5 Revision 0 at field 3, so index 54 is returned.
     */
    public static int getBestVersionMatch(RIPVersion V) {
        // Zero-based field at which V last compared higher than a table entry; -1 until that
        // happens.
        int lastFailMax = -1;
        for (int i = 0; i < ripVersionList.length; i ++) if (V.equals(ripVersionList[i])) return i;
        for (int i = 0; i < ripVersionList.length; i ++) {
            int compare = V.compareTo(ripVersionList[i]);
            if (compare == 0) return i;
            else if (compare < 0) {
                // A version below the first entry maps to the first entry, as there is no previous
                // one.
                if (i == 0) return i;
                // Converts the signed 1-based field number into a zero-based field index,
                // comparable with lastFailMax.
                compare = Math.abs(compare) - 1;
                if (compare > lastFailMax) return i;
                else return i-1;
            } else if (compare > 0) {
                compare--;
                lastFailMax = compare;
            }
        }
        // V is above every entry, so the newest entry is returned.
        return ripVersionList.length-1;
    }

    // ------------------------------------------------------------------
    
    // locate all installed RIPs
    public static LinkedList findInstalledRips(String path)
    {
        // Returns an empty list when path is not an existing directory; elements are RIPVersion
        // objects in the order the folders were listed.
        LinkedList rips = new LinkedList();
        
        searchVersionedSWFolders(path, rips);
        return rips;
    }

    // ------------------------------------------------------------------
    
    public String toString()
    {
		// Example: an entry with alias and title T prints the alias, a space and T; with neither
		// set it prints the bare version.
		return (alias == null ? version : alias) + (title == null ? "" : " " + title);
    }
    
    // ------------------------------------------------------------------

    public static String getSWFolder(String p)
    {
        // Builds path plus separator plus SW, the folder layout that the search recognises.
        return p + SystemProperty.getFileSeparator() + SWFOLDER;
    }
    
    // ------------------------------------------------------------------
    
    public static String getMigrateVersion()
    {
        return MIGRATEVERSION;
    }

    // ------------------------------------------------------------------

    private static String getVersionFile(String path)
    {
        // The version file sits directly inside the SW folder passed as path.
        return path + SystemProperty.getFileSeparator() + VERSIONFILE;
    }

    // ------------------------------------------------------------------
    
    // Checks whether a version token marks an alpha, beta or pre-release build
    private static boolean versionIsPreRelease(String version)
    {
        // A null token is never a pre-release.
        if(version==null) return false;
        
        // Matching is by prefix and case-sensitive, so Beta1 counts but beta does not.
        return (version.startsWith(VERSION_ALPHA) ||
				version.startsWith(VERSION_BETA) ||
				version.startsWith(VERSION_PRERELEASE));
    }

    // ------------------------------------------------------------------
    
    private static void searchVersionedSWFolders(String path, LinkedList rips)
    {
        // Recursive depth-first walk that appends to the caller's list; a missing path or plain
        // file ends that branch at once.
        File f = new File(path);
        
        if(!f.exists() || !f.isDirectory()) return;

        // A folder named SW with a readable version is recorded and not descended into; any other
        // directory, including an SW folder without a version, is searched through all its
        // children.
        String version;

        // SW folder with a readable version
        if(f.getName().equals(SWFOLDER) && (version = getVersionString(path)) != null && version.length() > 0)
        {
            // take title (if exists)
            RIPVersion ver = createRIPVersion(version, path, getTitleString(path));

            // may return null if version doesn't match one of our defs
            if(ver != null)
            {
                // Versions that createRIPVersion could not match were already reported by its
                // warning and are left out.
                rips.add(ver);
            }
        }
        else
        {
            // list() gives null when the directory cannot be read; that branch is then dropped
            // without a message.
            String[] children = f.list();
            if(children == null)
            	return;

            for(int i = 0; i < children.length; i++)
            {
            	// Child paths are built with the same separator as the other path helpers, so
            	// recorded paths stay consistent.
            	searchVersionedSWFolders(path + SystemProperty.getFileSeparator() + children[i], rips);
            }
        }
    }
}
