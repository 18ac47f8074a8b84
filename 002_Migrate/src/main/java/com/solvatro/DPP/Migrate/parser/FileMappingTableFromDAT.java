/*
 * Reads and writes the line-based table, where each entry is a parenthesized key, a parenthesized
 * value and a one-letter M or C tag; for example, (a)(b)M maps key a to value b in the M map.
 * During parsing, currentline holds the unread rest of the input, and getString takes one token
 * from it at a time. When the line runs out, the next line is read in, so an entry may span lines
 * at token boundaries. A line that does not match the expected token is dropped whole, and parsing
 * restarts with a new entry.
 */
package com.solvatro.DPP.Migrate.parser;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.util.HashEntry;
import com.solvatro.util.Key;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

class FileMappingTableFromDAT extends FileMappingTable {

    /**
     * Parser state shared by load, skipSpaces and getString; currentline is null at end of input
     * and otherwise starts with a non-blank character.
     */
    private String currentline = null;
    private BufferedReader in = null;

    private static final int NAME = 1;
    private static final int TAG = 2;

    private static final String TAG_M = "M";
    private static final String TAG_C = "C";

    private static final int BUFFER_SIZE = 16384;

    protected FileMappingTableFromDAT() {
        super();
    }

    protected FileMappingTableFromDAT(String fileName) {
        super(fileName);
    }

    protected void load(String fileName) {
        String tok1 = null;
        String tok2 = null;
        String tok3 = null;
        String prefix = null;

        try {
            in = new BufferedReader(new FileReader(fileName), BUFFER_SIZE);
            currentline = skipSpaces(in.readLine());

            while (currentline != null) {
                tok1 = getString(NAME);
                // A null token means getString has already moved on, so the loop starts over at a
                // key token; any token read earlier in this entry is discarded.
                if (tok1 == null)
                    continue;
                tok2 = getString(NAME);
                if (tok2 == null)
                    continue;
                tok3 = getString(TAG);
                if (tok3 == null)
                    continue;
                prefix = null;
                if (tok3.equals(TAG_C))
                    prefix = TAG_C;
                else
                    prefix = TAG_M;
                // The outer parentheses are stripped from both names; tok2 is passed first because
                // put stores its second argument as the key.
                String s = tok1.substring(1, tok1.length() - 1);
                put(tok2.substring(1, tok2.length() - 1), s, prefix);
            }
        } catch (FileNotFoundException fe) {
            UpgradeGUI.displayWarning("File " + fileName + " does not exist.");
        } catch (IOException ie) {
            UpgradeGUI.displayWarning("IOException happened when reading file " + fileName);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ce) {
                    UpgradeGUI.displayWarning("IOException happened when reading file " + fileName);
                }
            }
        }
    }

    /**
     * Writes the M entries and then the C entries, each in stored order as (key)(value)tag lines,
     * the same form load reads.
     */
    protected void list(PrintWriter p) {
        int lastTok = 2;
        String prefix = null;
        Enumeration ec = null;

        for (int i = 0; i < lastTok; i++) {
            if (i == 0 && mPStoGUI != null) {
                ec = mPStoGUI.keysElements();
                prefix = FileMapping.MPREFIX;
            } else if (i == 1 && cPStoGUI != null) {
                ec = cPStoGUI.keysElements();
                prefix = FileMapping.CPREFIX;
            } else {
                ec = null;
            }
            if (ec != null) {
                while (ec.hasMoreElements()) {
                    HashEntry he = (HashEntry) ec.nextElement();
                    String name = ((Key) he.key).getName();

                    p.print ("(" + ((Key) he.key).getName() + ")" + "(" + (String) he.value +
                            ")" + prefix + "\n");
                    p.flush();
                }
            }
        }
    }

    /**
     * Strips leading spaces and tabs. A null, empty or all-blank string makes it read the next
     * line and try again, so it returns either text that starts with a non-blank character, or
     * null at end of input or on a read error.
     */
    private String skipSpaces(String s) {
        if (s != null) {
            int len = s.length();
            char[] c = s.toCharArray();
            for (int i = 0; i < len; i++) {
                if (c[i] == ' ' || c[i] == '\t')
                    continue;
                return new String(c, i, len - i);
            }
        }
        try {
            if ((s = in.readLine()) == null)
                return null;
        } catch (IOException e) {
            UpgradeGUI.displayWarning("IO exception happened when reading input file.");
            return null;
        }
        return skipSpaces(s);
    }

    /**
     * Takes one token from the front of currentline and moves currentline past it and any
     * following blanks. For NAME it returns the whole parenthesized group, outer parentheses
     * included; for TAG it returns the single letter C or M. On a mismatch it drops the rest of
     * the line and returns null.
     */
    private String getString(int kind) {
        int i = 0;
        int bpCount = 1;
        String res = null;

        if (currentline == null)
            return null;
        char[] line = currentline.toCharArray();
        if (kind == NAME) {
            if (line[0] != '(') {
                try {
                    currentline = skipSpaces(in.readLine());
                } catch (IOException e) {
                    UpgradeGUI.displayWarning("IO exception happened when reading input file.");
                }
                return null;
            }
            int j = 0;
            int len = currentline.length();
            for (i = 1; i < len; i++) {
                // Tracks parenthesis depth: a parenthesis preceded by one backslash is not
                // counted, but one preceded by two backslashes is. Example: (a(b)c) ends at its
                // last character, and so does (a\)b), because its middle ) is escaped.
                if (line[i] == ')' && (i == 0 || (i > 0 && line[i - 1] != '\\') || (i > 1 && line[i - 2] == '\\'))) {
                    bpCount--;
                    if (bpCount == 0)
                        break;
                } else if (line[i] == '(' && (i == 0 || (i > 0 && line[i - 1] != '\\') || (i > 1 && line[i - 2] == '\\')))
                    bpCount++;
            }
            // No matching ) was found on this line, so the line is dropped; a name therefore never
            // continues onto the next line.
            if (i == len) {
                try {
                    currentline = skipSpaces(in.readLine());
                } catch (IOException e) {
                    UpgradeGUI.displayWarning("IO exception happened when reading input file.");
                }
                return null;
            }
            res = currentline.substring(0, i + 1);
            currentline = skipSpaces(currentline.substring(i + 1));
            return res;
        } else if (kind == TAG) {
            if (!(currentline.startsWith(TAG_C) || currentline.startsWith(TAG_M))) {
                try {
                    currentline = skipSpaces(in.readLine());
                } catch (IOException e) {
                    UpgradeGUI.displayWarning("IO exception happened when reading input file.");
                }
                return null;
            }
            res = currentline.substring(0, 1);
            currentline = skipSpaces(currentline.substring(1));
            return res;
        } else { // skip a line -- force reset
            try {
                currentline = skipSpaces(in.readLine());
            } catch (IOException e) {
                UpgradeGUI.displayWarning("IO exception happened when reading input file.");
            }
            return null;
        }
    }

}
