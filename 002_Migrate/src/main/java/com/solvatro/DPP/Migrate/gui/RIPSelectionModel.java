/*
 * Combo-box model of RIPVersion entries. The no-argument constructor and reset leave
 * RIPVersion.RIPVERSION_NONE as the only entry, and updateAllElements replaces the whole list. It
 * also stores an install directory string, which it sets and returns but never reads itself.
 */
package com.solvatro.DPP.Migrate.gui;

import com.solvatro.DPP.Migrate.upgrade.RIPVersion;

import java.util.LinkedList;

import javax.swing.DefaultComboBoxModel;

public class RIPSelectionModel extends DefaultComboBoxModel {
    private String intallDir = null;

    public RIPSelectionModel (LinkedList versions) {
        super(versions.toArray());
    }

    public RIPSelectionModel () {
        addElement(RIPVersion.RIPVERSION_NONE);
    }

    public void updateAllElements(LinkedList versions) {
        removeAllElements();
        Object entries[] = versions.toArray();
        for ( int i = 0; i < entries.length; i++ ) {
            addElement(entries[i]);
        }
    }

    public void reset() {
        removeAllElements();
        addElement(RIPVersion.RIPVERSION_NONE);
    }

    public String getInstallDir() {
        return intallDir;
    }

    public void setInstallDir(String dir) {
        intallDir = dir;
    }
}
