/*
 * Loads and lists M mappings kept as a /Mappings array read through RIPConfig. The array is read
 * two elements at a time, a key and then its value, each written in parentheses. The parentheses
 * are stripped before the pair goes into the M map, and the C map is never filled here.
 */
package com.solvatro.DPP.Migrate.parser;

import com.solvatro.util.HQNvector;
import com.solvatro.util.HashEntry;
import com.solvatro.util.Key;

import java.io.PrintWriter;
import java.util.Enumeration;

class FileMappingTableFromPS extends FileMappingTable {


    protected FileMappingTableFromPS() {
        super();
    }

    protected FileMappingTableFromPS(String fileName) {
        super(fileName);
    }

    protected void load(String fileName) {
        HQNvector list;
        String key = null;
        String value = null;

        RIPConfig rc = new RIPConfig(fileName);
        list = (HQNvector) rc.get("/Mappings");
        for (int i = 0; i < list.size(); i += 2) {
            key = (String) list.elementAt(i);
            // A trailing unpaired element is ignored; a pair where either element is not
            // parenthesized is skipped, and later pairs stay aligned because i always advances by
            // two.
            if (i + 1 == list.size())
                break;
            if (key.length() < 2 || key.charAt(0) != '(' || key.charAt(key.length() - 1) != ')')
                continue;
            String ekey = key.substring(1, key.length() - 1);
            value = (String) list.elementAt(i + 1);
            if (value.length() < 2 || value.charAt(0) != '(' || value.charAt(value.length() - 1) != ')')
                continue;
            String evalue = value.substring(1, value.length() - 1);
            put(evalue, ekey, FileMapping.MPREFIX);
        }
    }

    /**
     * Writes the M map in stored order as a bracketed /Mappings array, with one (key)(value) pair
     * per line.
     */
    protected void list(PrintWriter p) {
        Enumeration ec = null;

        if (mPStoGUI == null)
            return;
        ec = mPStoGUI.keysElements();
        p.print ("/Mappings \n[\n");
        while (ec.hasMoreElements()) {
            HashEntry he = (HashEntry) ec.nextElement();
            String name = ((Key) he.key).getName();
            String value = (String) he.value;

            p.print ("  (" + name + ")(" + value + ")\n");
            p.flush();
        }
        p.print ("]\n");
        p.flush();
    }
}
