/*
 * Directory-listing filter that accepts every name except exactly .DS_Store.
 */
package com.solvatro.DPP.Migrate.upgrade;

import java.io.File;
import java.io.FilenameFilter;

public class MigrateFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
	if (name.equals(".DS_Store")) {
	    return false;
	} else {
	    return true;
	}
    }
}
