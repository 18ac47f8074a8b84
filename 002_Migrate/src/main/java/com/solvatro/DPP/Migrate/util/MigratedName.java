/*
 * Maps each job name to a migrated name of at most 31 characters. The name is cut to 27
 * characters, stripped of trailing backslashes and given a suffix "_M" plus two digits.
 * getInstance lazily creates the single shared instance. Its static table maps job names to issued
 * names, so repeated calls for one job name return the same result, and a new name skips any value
 * already issued.
 */
package com.solvatro.DPP.Migrate.util;

import com.solvatro.util.OperationFailedException;

import java.util.Hashtable;

/**
 * MigratedName provides an interface for creating names of DPP objects that 
 * are migrated from ctjob.
 *
 * NOTE: This object cannot and should not be used by multiple migration
 * processes in DPP.
 *
 * This is a singleton class.
 *
 */
public class MigratedName
{
    private static MigratedName     theMigratedName = null;
    /**
     * Keys are original job names and values are issued migrated names. Hashtable.contains checks
     * values, which is how uniqueness of issued names is tested.
     */
    private static Hashtable        migEntries = null;

    private static final int        DEFAULT_CAPACITY = 30;
    private static final int        MAX_LENGTH = 31;
    private static final String     ESCAPING_CHARS = "\\";

    private MigratedName() {
        migEntries = new Hashtable(DEFAULT_CAPACITY);
    }

    /**
    * getInstance
    *
    * returns the static instance of the class MigratedName.
    *
    * @return MigratedName
    */
    public static MigratedName getInstance() {
        if (theMigratedName == null) {
            theMigratedName = new MigratedName();
        }
        return theMigratedName;
    }

    /**
    * getMigratedName
    *
    * creates a migrated name for a DPP object based on the name of the
    * object from ctjob.
    *
    * @param jobName
    *
    * @return migratedName
    */
    public String getMigratedName(String jobName)
    throws OperationFailedException
    {
        // return the name associated with jobName if one has already been created
        String migratedName = (String)migEntries.get(jobName);
        if (migratedName != null) {
            return migratedName;
        }

        // truncate jobName to an allowed size.
        String truncatedName = (jobName.length() <= MAX_LENGTH - 4) 
                        ? jobName : jobName.substring(0, MAX_LENGTH - 4);
        StringBuffer buf = new StringBuffer(MAX_LENGTH).append(truncatedName);

        // handle escaping characters
        int index = buf.length();
        // Trailing backslashes are dropped so the suffix never follows an escape character. A name
        // made only of backslashes leaves index at 0 and is rejected.
        while (index > 0 && ESCAPING_CHARS.indexOf(buf.charAt(index - 1)) != -1) {
            --index;
        }
        if (index == 0) {
            throw new OperationFailedException("Cannot create migrated name for "
                                               + jobName + ".");
        }
        buf.setLength(index);

        // append numeric suffix to jobName.
        buf = buf.append("_M00");
        int bufLen = buf.length();
        // Example: "Job" gives buffer "Job_M00" with bufLen 7. For i=0 one character is trimmed
        // and "0" appended, giving "Job_M00"; i=9 gives "Job_M09"; i=10 trims two and gives
        // "Job_M10". After "_M99" the method throws.
        for (int i = 0; i < 100; ++i) {
            // truncate the suffix from previous loop.
            buf.setLength(i < 10 ? bufLen - 1 : bufLen - 2);
            buf = buf.append(Integer.toString(i));
            migratedName = buf.toString();
            if (!migEntries.contains(migratedName)) {
                migEntries.put(jobName, migratedName);
                return migratedName;
            }
        }
        throw new OperationFailedException("Cannot create migrated name for "
                                           + jobName + ".");
    }
}
