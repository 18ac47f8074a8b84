/*
 * Keeps file-name mappings loaded from a line-based table file, a /Mappings table file, or both,
 * and answers lookups between a PS name and its GUI name in either direction. When a DAT table
 * exists it always takes precedence. The PS table is consulted only when there is no DAT table,
 * and it accepts only M entries. Each table holds an M map and a C map, keyed by PS name with the
 * GUI name as value. Merging combines matching tables, drops backslash-escaped duplicate keys from
 * the DAT maps, and renames entries that the C-map merge result marks as conflicting.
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

public class FileMapping {

    /**
     * Topic tags that select the M map or the C map of a table; the same letters appear as the
     * trailing tag on each line of the line-based file.
     */
    protected static final String MPREFIX = "M";
    protected static final String CPREFIX = "C";

    private FileMappingTableFromDAT datTable = null;
    private FileMappingTableFromPS psTable = null;

    /**
     * Starts with an empty DAT table and no PS table, so every put and lookup goes to the DAT
     * table.
     */
    public FileMapping() {
        datTable = new FileMappingTableFromDAT();
    }

    /**
     * A table is created and loaded only when its file name is non-empty; otherwise it stays null,
     * and the other methods check for null before using it.
     */
    public FileMapping(String datFile, String psFile) {
        if (datFile != null && datFile.length() != 0)
            datTable = new FileMappingTableFromDAT(datFile);
        if (psFile != null && psFile.length() != 0)
            psTable = new FileMappingTableFromPS(psFile);
    }

    /**
     * Only tables present on both sides are merged, and a table missing from either side is left
     * untouched. The second element of each merge result, the C-map outcome, drives conflict
     * renaming.
     */
    public void merge(FileMapping otherMap) {
        HQNvector res = null;

        if (datTable != null && otherMap.datTable != null) {
            res = datTable.merge(otherMap.datTable);
            // Escaped duplicates are removed only from the DAT maps, after their merge and before
            // conflicts are resolved.
            Enumeration enc = datTable.cPStoGUI.keysElements();
            if (enc != null) {
                removeDuplicateEntries(enc, datTable.cPStoGUI);
            }
            Enumeration enm = datTable.mPStoGUI.keysElements();
            if (enm != null) {
                removeDuplicateEntries(enm, datTable.mPStoGUI);
            }
            resolveCanonicalConflicts(datTable, otherMap.datTable, res);
        }
        if (psTable != null && otherMap.psTable != null) {
            res = psTable.merge(otherMap.psTable);
            resolveCanonicalConflicts(psTable, otherMap.psTable, res);
        }
    }

    public void dump() {
        PrintWriter pw = new PrintWriter(System.out, true);

        // Both headers are always printed, so an absent table shows up as an empty section.
        pw.print("\n\nfilemap.dat:\n============\n");
        if (datTable != null)
            datTable.list(pw);
        pw.print("\n\nfilemap.ps:\n===========\n");
        if (psTable != null)
            psTable.list(pw);
        pw.flush();
    }

    public void dump(String datFile, String psFile) {
        // Each table goes to its own file; a null or empty name skips that table rather than
        // falling back to stdout.
        if (datTable != null && datFile != null && datFile.length() != 0)
            datTable.dump(datFile);
        if (psTable != null && psFile != null && psFile.length() != 0)
            psTable.dump(psFile);
    }

    public String put(String name1, String name2) {
        return put(name1, name2, MPREFIX);
    }

    /**
     * Returns whatever the table's put returns, or null when nothing was stored; with only a PS
     * table, a C topic is refused.
     */
    public String put(String name1, String name2, String topic) {
        if (datTable != null)
            return datTable.put(name1, name2, topic);
        else if (psTable != null && topic.equals(MPREFIX))
            return psTable.put(name1, name2, topic);
        else
            return null;
    }

    /**
     * With a DAT table, a name that already appears as a value in the C map comes back unchanged;
     * otherwise the M map supplies its GUI name. When no mapping exists the input itself is
     * returned, so non-null input never yields null.
     */
    public String getGuiName(String psName) {
        String res = null;
        if (datTable != null && datTable.getPSEntry(psName, CPREFIX) == null)
            res = datTable.getGuiEntry(psName, MPREFIX);
        else if (datTable == null && psTable != null)
            res = psTable.getGuiEntry(psName, MPREFIX);

        if (res == null)
            res = psName;
        return res;
    }

    public String getMappedName(String psName) {
        return getGuiName(psName);
    }

    /**
     * Works in the opposite direction to getGuiName: it finds the M-map key whose value is
     * guiName, skips any C-map check, and falls back to guiName itself.
     */
    public String getPSName(String guiName) {
        String res = null;
        if (datTable != null)
            res = datTable.getPSEntry(guiName, MPREFIX);
        else if (datTable == null && psTable != null)
            res = psTable.getPSEntry(guiName, MPREFIX);
        if (res == null)
            res = guiName;
        return res;
    }

    public String getUnMappedName(String guiName) {
        return getPSName(guiName);
    }

    /**
     * Joins the dot- and space-separated parts of psName in upper case, caps the result at eight
     * characters, then tries suffixes .X00 to .X99 until one is not yet an M value in fmTable.
     * Example: "my file.ps" gives MYFILEPS, tried as MYFILEPS.X00, MYFILEPS.X01 and so on; a
     * single long part such as "longfilename" is cut to LONGFILE.
     */
    private String getNewGuiName(String psName, FileMappingTable fmTable) {

        StringBuffer sb = new StringBuffer(psName.length() + 4);

        for (StringTokenizer st = new StringTokenizer(psName, " .");
                sb.length() < 8 && st.hasMoreTokens();)
            sb.append(st.nextToken().toUpperCase());
        if (sb.length() > 8)
            sb.setLength(8);

        sb.append(".X00");

        int len = sb.length();

        for (int i = 0; i < 100; i++) {
            // Cuts back to ".X0" for one-digit i and to ".X" for two-digit i, so i=5 gives .X05
            // and i=42 gives .X42, overwriting the previous pass's digits.
            sb.setLength (i < 10 ? len - 1 : len - 2);
            sb = sb.append(Integer.toString(i));

            String guiName = sb.toString();
            if (fmTable.getPSEntry(guiName, MPREFIX) == null)
                return guiName;
        }
        // Reached only when all 100 suffixes are already in use.
        return psName; // awful return
    }

    // This routine cleans up any conflicts with existing canonical name mappings by creating a new name
    // for them.

    private void resolveCanonicalConflicts(FileMappingTable left, FileMappingTable right,
            HQNvector res) {

        // Each row of the C-map merge result is read as at least four elements; a row whose
        // elements 0 and 2 are equal is treated as a conflict.
        HQNvector row = null;
        HQNvector table = (HQNvector) res.elementAt(1);

        for (int i = 0; i < table.size(); i++) {
            row = (HQNvector) table.elementAt(i);
            if (row.elementAt(0).equals(row.elementAt(2))) {
                // have a mismatch in the mappings. Remove both conflicting mappings
                String guiMap1 = (String) row.elementAt(1);
                // Element 1 is looked up as a key in both M maps, and only when both have it is it
                // removed from left. Then the left C key whose value is that removed M value is
                // also removed, but only if right has a C key with that value too.
                String psName1 = left.getGuiEntry(guiMap1, MPREFIX);
                if (psName1 != null && right.getGuiEntry(guiMap1, MPREFIX) != null) {
                    left.remove(guiMap1, MPREFIX);
                    guiMap1 = left.getPSEntry(psName1, CPREFIX);
                    if (guiMap1 != null && right.getPSEntry(psName1, CPREFIX) != null) {
                        left.remove(guiMap1, CPREFIX);
                    }
                }
                // add new canonical mapping
                String psName2 = getNewGuiName((String) row.elementAt(3), left);
                left.put(psName2, psName2, CPREFIX);
                left.put(psName2, (String) row.elementAt(3), MPREFIX);
            }
        }

    }

    /**
     * Drops each key containing a backslash whose unescaped form is already a key in ripC, and
     * warns through the GUI when the two unescaped values differ. Keys without a backslash are
     * never touched. Keys are collected during the walk and removed afterwards, so the enumeration
     * over ripC is not altered while it runs.
     */
    private void removeDuplicateEntries(Enumeration ec, OrderedRIPConfig ripC) {

        HQNvector dupKeys = new HQNvector();

        while (ec.hasMoreElements()) {
            String key = ((Key) ((HashEntry) ec.nextElement()).key).getName();
            if (key.indexOf("\\") == -1)
                continue;
            String value = (String) ripC.get(key);
            String unescapedValue = StringUtil.unescapeAllParentheses(StringUtil.unescapeAllBackslashes(value));
            String unescapedKey = StringUtil.unescapeAllParentheses(StringUtil.unescapeAllBackslashes(key));
            if (ripC.containsKey(Key.lookup(unescapedKey))) {
                if (!unescapedValue.equals(ripC.get(unescapedKey))) {
                    UpgradeGUI.displayMessage("Mapping conflict for " + unescapedKey + ". Source mapping to " + value + " removed.");
                }
                dupKeys.addElement(key);
            }
        }

        // now remove all the duplicate keys
        for (int i = 0; i < dupKeys.size(); i++) {
            ripC.remove((String) dupKeys.elementAt(i));
        }
    }
}
