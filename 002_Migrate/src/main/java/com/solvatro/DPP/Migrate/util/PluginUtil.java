/*
 * Finds plug-in files on disk and rewrites plug-in link maps for DPP migration. getPluginPath
 * tests a root-relative name, either as a file or as a directory whose entries are scanned,
 * against a platform extension. That extension is chosen from SystemProperty's OS and architecture
 * codes and cached in a static field. concatPluginPathMapping merges a source link map into a
 * target map, and getPluginMap cuts both names in each entry down to their last path component.
 * The is* predicates classify a bare file name by a lowercase prefix or, for TIFF, by the whole
 * name before its last dot.
 */
package com.solvatro.DPP.Migrate.util;

import com.solvatro.DPP.Migrate.parser.RIPConfig;
import com.solvatro.RuntimeOptions;
import com.solvatro.util.HashEntry;
import com.solvatro.util.Key;

import java.io.File;
import java.util.Enumeration;

/**
 * PluginUtil provides common utilities for remapping plug-ins in dpp file.
 */
public final class PluginUtil
{
    // plugin file extension constants
    public static final String PLUGIN_EXT_X86 =         ".i32";
    /**
     * On Windows the suffix depends on the architecture code. The other suffixes are chosen by OS
     * code alone.
     */
    public static final String PLUGIN_EXT_X86_64 =      ".i64";
    public static final String PLUGIN_EXT_ALPHA =       ".axp";
    public static final String PLUGIN_EXT_MACOS =       ".dev";
    public static final String PLUGIN_EXT_MACOSX =      ".bundle";
    public static final String PLUGIN_EXT_SOLARIS =     "-solaris";
    public static final String PLUGIN_EXT_IRIX =        "-sgi4k6";
    public static final String PLUGIN_EXT_LINUX =       "-linux-pentium";

    // plugin file prefix constants
    public static final String PREFIX_APPROVAL =        "approval";
    /**
     * These prefixes are compared against lowercased file names, so they must stay lowercase to
     * match.
     */
    public static final String PREFIX_EPSON =           "epsonplg";
    public static final String PREFIX_EPSONVSD =        "epsonvsd";
    public static final String PREFIX_KDKOFE =          "kdkofe";
    public static final String PREFIX_TIFF =            "tiff";
    public static final String PREFIX_TIFFIT =          "tiffit";
    public static final String PREFIX_PRESSTEK =        "presstek";
    public static final String PREFIX_PDFRASTER =       "pdfraster";
    public static final String PREFIX_CIP3 =            "cip3";

    /**
     * Holds the result of getPluginExt. It stays null while the OS or Windows architecture code is
     * unrecognized, including before SystemProperty.init has run, so the lookup is repeated on
     * every call in that state.
     */
    private static String pluginExtenstion = null;

    /**
    * getPluginPath
    *
    * gets the complete path for a plug-in file that matches the input
    * pluginName.
    *
    * @param root, the root of the path.
    * @param pluginName, the file name of a plug-in.
    * @return the first complete path of the plug-in file whose name has the
    * same name as pluginName.  null is returned if there is no plug-in
    * matching the name.
    */
    public static String getPluginPath(String root, String pluginName)
    {
        // root and pluginName are joined by plain concatenation with no separator added, so root
        // must already end with one.
        String pluginExt = getPluginExt();
        File path = new File(root + pluginName);
        boolean runningOnWindows = RuntimeOptions.runningOnWindows();
        // A plain file must carry the platform extension. On Windows a ".i32" name is also
        // accepted whatever the architecture. Any other file falls through to the final null.
        if (path.isFile()) {
            String lowerPluginName = new String(pluginName).toLowerCase();
            if ((pluginExt != null && lowerPluginName.endsWith(pluginExt))
                || (runningOnWindows
                    && lowerPluginName.endsWith(PLUGIN_EXT_X86))) {
                return pluginName;
            }
        } else {
            // Otherwise the path is scanned as a directory. The first entry with a matching
            // extension that is itself a regular file is returned as pluginName + separator +
            // entry, still relative to root. File.list gives no guaranteed order.
            String filenames[] = path.list();
            // the path is neither a file nor a readable directory
            if (filenames == null) {
                return null;
            }
            for (int i = 0; i < filenames.length; ++i) {
                String fullpath = pluginName + SystemProperty.getFileSeparator()
                                  + filenames[i];
                String lowerFullpath = new String(fullpath).toLowerCase();
                if ((pluginExt != null && lowerFullpath.endsWith(pluginExt))
                    || (runningOnWindows
                        && lowerFullpath.endsWith(PLUGIN_EXT_X86))) {
                    // check if file exists
                    File file = new File(root + fullpath);
                    if (file.isFile()) {
                        return fullpath;
                    }
                }
            }
        }
        return null;
    }

    /**
    * getPluginExt
    *
    * @return the plug-in extension for the operating system the current 
    * process is running on.
    */
    private static String getPluginExt() {
        // Example: Windows with os.arch "amd64" leads SystemProperty.init to set ARCH_AMD64, so
        // ".i64" is cached here.
        if (pluginExtenstion == null) {
            int os = SystemProperty.getOS();
            if (os == SystemProperty.OS_WINDOWS) {
                int arch = SystemProperty.getArch();
                if (arch == SystemProperty.ARCH_X86) {
                    pluginExtenstion = PLUGIN_EXT_X86;
                } else if (arch == SystemProperty.ARCH_ALPHA) {
                    pluginExtenstion = PLUGIN_EXT_ALPHA;
                } else if (arch == SystemProperty.ARCH_AMD64) {
                    pluginExtenstion = PLUGIN_EXT_X86_64;
                }
            } else if (os == SystemProperty.OS_MACOS) {
                pluginExtenstion = PLUGIN_EXT_MACOS;
            } else if (os == SystemProperty.OS_MACOSX) {
                pluginExtenstion = PLUGIN_EXT_MACOSX;
            } else if (os == SystemProperty.OS_SOLARIS) {
                pluginExtenstion = PLUGIN_EXT_SOLARIS;
            } else if (os == SystemProperty.OS_IRIX) {
                pluginExtenstion = PLUGIN_EXT_IRIX;
            } else if (os == SystemProperty.OS_LINUX) {
                pluginExtenstion = PLUGIN_EXT_LINUX;
            }
        }
        return pluginExtenstion;
    }

    /**
    * concatPluginPathMapping 
    *
    * concatenates two plug-in maps. A target entry whose value is a link
    * name in the source map is given the source's value for that link;
    * other source entries are added to the target map.
    *
    * @param targets the target plug-in map.
    * @param sources the source plug-in map.
    * @return the concatenated plug-in map.
    */
    public static RIPConfig concatPluginPathMapping(RIPConfig targets,
                                                    RIPConfig sources)
    {
        // A null or empty map on either side returns the other argument itself, so no copy is made
        // and the result is null when both are null.
        if (sources == null || sources.size() == 0) {
            return targets;
        } else if (targets == null || targets.size() == 0) {
            return sources;
        }
        // targets is modified in place and returned, so any caller holding the target map sees the
        // merged entries. Each source entry either replaces the value under the matching target
        // key or is added under its own key.
        Enumeration linkEntries = sources.keysElements();
        while (linkEntries.hasMoreElements()) {
            HashEntry linkEntry = (HashEntry)linkEntries.nextElement();
            String linkName = ((Key)linkEntry.key).getName();
            if (targets.contains(linkName)) {
                targets.put(targets.getKeyWithValue(linkName), linkEntry.value);
            } else {
                targets.put(linkEntry.key, linkEntry.value);
            }
        }
        return targets;
    }

    /**
    * getPluginMap
    *
    * gets the plug-in map from the input source plug-in map.  The plug-in map
    * is {linkname, library}, where both linkname and library are file names.
    *
    * @params linkMap, the source link map after concatenation.
    *
    * @return the plug-in map contains only file names.
    */
    public static RIPConfig getPluginMap(RIPConfig linkMap) {
        // Names are split only on this platform's separator, so a name written with another
        // platform's separator keeps its full path. Example: on Unix, key "/plugins/a" and value
        // "/lib/b-linux-pentium" become {a, b-linux-pentium}.
        String path_sep = SystemProperty.getFileSeparator();
        RIPConfig plugins = new RIPConfig();
        Enumeration enumeration = linkMap.keysElements();
        while (enumeration.hasMoreElements()) {
            HashEntry hashEntry = (HashEntry)enumeration.nextElement();
            String lname = ((Key)hashEntry.key).getName();
            int index = lname.lastIndexOf(path_sep);
            if (index != -1) {
                lname = lname.substring(index + 1);
            }
            // The cast assumes every value in the link map is a String.
            String lib = (String)hashEntry.value;
            index = lib.lastIndexOf(path_sep);
            if (index != -1) {
                lib = lib.substring(index + 1);
            }
            plugins.put(lname, lib);
        }
        return plugins;
    }

    /**
    * isApproval 
    *
    * @param file, the name of a file without specifying the path.
    * @return true if file is one of the Approval plug-in file.
    */
    public static boolean isApproval(String file) {
        // Example: "Approval.i32" lowercases to "approval.i32" and matches. These prefix tests
        // expect a bare name, since a leading directory prevents a match.
        return file.toLowerCase().startsWith(PREFIX_APPROVAL);
    }

    /**
    * isKdkofe 
    *
    * @param file, the name of a file without specifying the path.
    * @return true if file is one of the KdkOFE plug-in file.
    */
    public static boolean isKdkofe(String file) {
        return file.toLowerCase().startsWith(PREFIX_KDKOFE);
    }

    /**
    * isPresstek 
    *
    * @param file, the name of a file without specifying the path.
    * @return true if file is one of the Presstek plug-in file.
    */
    public static boolean isPresstek(String file) {
        return file.toLowerCase().startsWith(PREFIX_PRESSTEK);
    }

    /**
    * isTiff 
    *
    * @param file, the name of a file without specifying the path.
    * @return true if file is one of the TIFF plug-in file.
    */
    public static boolean isTiff(String file) {
        // Only the text before the last dot is compared, and it must equal "tiff" exactly. So
        // "TIFF.i32" matches but "tiffit.i32" does not, which keeps TIFF and Tiffit plug-ins apart
        // even though one prefix begins the other.
        String lowerCase = file.toLowerCase();
        int dotIndex = lowerCase.lastIndexOf(".");
        if (dotIndex != -1) {
            lowerCase = lowerCase.substring(0, dotIndex);
        }
        return lowerCase.equals(PREFIX_TIFF);
    }

    /**
    * isEpson 
    *
    * @param file, the name of a file without specifying the path.
    * @return true if file is one of the Epson plug-in file.
    */
    public static boolean isEpson(String file) {
        // "epsonplg" and "epsonvsd" differ, so no name satisfies both isEpson and isEpsonVSD.
        return file.toLowerCase().startsWith(PREFIX_EPSON);
    }

    /**
    * isEpsonVSD 
    *
    * @param file, the name of a file without specifying the path.
    * @return true if file is one of the EpsonVSD plug-in file.
    */
    public static boolean isEpsonVSD(String file) {
        return file.toLowerCase().startsWith(PREFIX_EPSONVSD);
    }

    /**
    * isTiffit 
    *
    * @param file, the name of a file without specifying the path.
    * @return true if file is one of the Tiffit plug-in file.
    */
    public static boolean isTiffit(String file) {
        return file.toLowerCase().startsWith(PREFIX_TIFFIT);
    }

    /**
    * isPDFRaster 
    *
    * @param file, the name of a file without specifying the path.
    * @return true if file is one of the PDFRaster plug-in file.
    */
    public static boolean isPDFRaster(String file) {
        return file.toLowerCase().startsWith(PREFIX_PDFRASTER);
    }

    /**
    * isCIP3 
    *
    * @param file, the name of a file without specifying the path.
    * @return true if file is one of the CIP3 plug-in file.
    */
    public static boolean isCIP3(String file) {
        return file.toLowerCase().startsWith(PREFIX_CIP3);
    }

}
