/*
 * Produces names of at most 31 chars for input strings and remembers each result, so a repeated
 * input gets the same name. The one shared instance owns the table; getMigratedName looks the
 * input up, else cuts it to 27 chars, drops trailing backslashes and appends "_M" plus a two-digit
 * counter.
 */
package com.solvatro.DPP.Migrate.util;

import com.solvatro.util.OperationFailedException;

import java.util.Hashtable;

/**
 * Util class to create unique migrated names of at most 31 chars
 */
public class MigratedName {
    private static MigratedName theMigratedName = null;
    /**
     * Created by the constructor, so getInstance must run before getMigratedName; contains() on a
     * Hashtable tests values, which is how names already handed out are found.
     */
    private static Hashtable migEntries = null;

    private static final int DEFAULT_CAPACITY = 30;
    private static final int MAX_LENGTH = 31;
    private static final String ESCAPING_CHARS = "\\";

    private MigratedName() {
        migEntries = new Hashtable(DEFAULT_CAPACITY);
    }

    public static MigratedName getInstance() {
        if (theMigratedName == null) {
            theMigratedName = new MigratedName();
        }
        return theMigratedName;
    }

    public String getMigratedName(String in) throws OperationFailedException {
        String mig = (String)migEntries.get(in);
        if (mig != null) {
            return mig;
        }

        int i, j;
        String name;

        // 27 chars plus the four-char "_M00" suffix gives at most 31.
        if (in.length() <= (MAX_LENGTH - 4)) {
            name = in;
        } else {
            name = in.substring(0, MAX_LENGTH - 4);
        }

        StringBuffer thename = new StringBuffer(MAX_LENGTH);
        thename = thename.append(name);
        i = thename.length();
        // An empty input, or one made only of backslashes, leaves i at 0 and the call fails.
        while (i > 0 && ESCAPING_CHARS.indexOf(thename.charAt(i - 1)) != -1) {
            i--;
        }
        if (i == 0) {
            throw new OperationFailedException(
                "Cannot create migrated name for " + in + ".");
        }
        // truncate the name, remove the escaping characters
        thename.setLength(i);

        thename = thename.append("_M00");
        j = thename.length();
        for (i = 0; i < 100; i++) {
            // Below 10 only the last digit is replaced ("_M00" to "_M09"), from 10 both digits
            // ("_M10"); once "_M99" is also taken the call fails.
            thename.setLength((i < 10) ? j - 1 : j - 2);
            thename = thename.append(Integer.toString(i));
            mig = thename.toString();

            if (!migEntries.contains(mig)) {
                migEntries.put(in, mig);
                return mig;
            }
        }
        throw new OperationFailedException(
            "Cannot create migrated name for " + in + ".");
    }

}
