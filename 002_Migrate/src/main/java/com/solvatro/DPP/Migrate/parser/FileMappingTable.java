/*
 * Shared base for both mapping tables. It owns an ordered M map and an ordered C map, each keyed
 * by PS name with the GUI name as value, and provides put, remove, forward and reverse lookups,
 * merging and dumping. Subclasses supply only load, which fills the maps through put, and list,
 * which writes them in the subclass's file format.
 */
package com.solvatro.DPP.Migrate.parser;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.util.HQNvector;
import com.solvatro.util.Key;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

abstract class FileMappingTable implements Cloneable {

    protected OrderedRIPConfig mPStoGUI = null;
    protected OrderedRIPConfig cPStoGUI = null;

    /**
     * Both maps are created case-dependent before any load happens, which is why the file
     * constructor calls this() first.
     */
    protected FileMappingTable() {
        mPStoGUI = new OrderedRIPConfig(true);
        cPStoGUI = new OrderedRIPConfig(true);
    }

    protected FileMappingTable(String fileName) {
        this();
        load(fileName);
    }

    protected final Object clone() {
        FileMappingTable fmt = null;

        try {
            fmt = (FileMappingTable) super.clone();
        } catch (CloneNotSupportedException e) {
        }

        fmt.mPStoGUI = (OrderedRIPConfig) mPStoGUI.unsafeClone();
        fmt.cPStoGUI = (OrderedRIPConfig) cPStoGUI.unsafeClone();

        return fmt;
    }

    protected abstract void load(String fileName);

    /**
     * Returns a two-element vector: index 0 holds the M-map merge result and index 1 the C-map
     * result, which FileMapping reads to find conflicts.
     */
    protected HQNvector merge(FileMappingTable fm2) {

        HQNvector res = new HQNvector(2);

        res.addElement(mPStoGUI.merge(fm2.mPStoGUI));
        res.addElement(cPStoGUI.merge(fm2.cPStoGUI));

        return res;
    }

    /**
     * Loads the file into a new instance of the same concrete subclass, created through its
     * no-argument constructor, then merges that instance in.
     */
    protected HQNvector merge(String fileName) {
        FileMappingTable fmt = null;
        try {
            fmt = (FileMappingTable) getClass().newInstance();
            fmt.load(fileName);
        } catch (InstantiationException ie) {
        } catch (IllegalAccessException ie) {
        }

        return merge(fmt);
    }

    protected void dump() {
        PrintWriter pw = new PrintWriter(System.out, true);
        list(pw);
        pw.flush();
    }

    /**
     * An empty name sends the listing to stdout; a write failure is only reported as a GUI
     * warning.
     */
    protected void dump(String fileName) {
        if (fileName.length() == 0) {
            dump();
            return;
        }

        try {
            PrintWriter pw = new PrintWriter(new FileWriter(fileName), true);
            list(pw);
            pw.close();
        } catch (IOException ioe) {
            UpgradeGUI.displayWarning("Error writing to file " + fileName + ".");
        }
    }

    protected abstract void list(PrintWriter p);

    /**
     * name2 becomes the key and name1 the value; a null or unknown topic stores nothing and
     * returns null.
     */
    protected String put(String name1, String name2, String topic) {
        if (topic != null && topic.equals(FileMapping.MPREFIX)) {
            return (String) mPStoGUI.put(name2, name1);
        } else if (topic != null && topic.equals(FileMapping.CPREFIX)) {
            return (String) cPStoGUI.put(name2, name1);
        } else {
            return null;
        }
    }

    /**
     * Null arguments are ignored, and any topic other than M removes from the C map.
     */
    protected void remove(String name, String topic) {
        if (name == null || topic == null)
            return;
        if (topic.equals(FileMapping.MPREFIX))
            mPStoGUI.remove(name);
        else
            cPStoGUI.remove(name);
    }

    protected String getGuiEntry(String psName, String topic) {
        if (topic.equals(FileMapping.MPREFIX))
            return (String) mPStoGUI.get(Key.lookup(psName));
        else
            return (String) cPStoGUI.get(Key.lookup(psName));
    }

    protected String getMappedEntry(String psName, String topic) {
        return getGuiEntry(psName, topic);
    }

    /**
     * Reverse lookup: returns the key whose value is guiName in the chosen map.
     */
    protected String getPSEntry(String guiName, String topic) {
        if (topic.equals(FileMapping.MPREFIX))
            return mPStoGUI.getKeyWithValue(guiName);
        else
            return cPStoGUI.getKeyWithValue(guiName);
    }

    protected String getUnMappedEntry(String guiName, String topic) {
        return getPSEntry(guiName, topic);
    }

}
