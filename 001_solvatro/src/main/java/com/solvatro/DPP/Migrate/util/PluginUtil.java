/*
 * Finds plugin files on disk by a platform-specific extension and reshapes RIPConfig maps of
 * plugin paths. getPluginPath relies on getPluginExt, which picks the extension from
 * SystemProperty's OS and architecture codes and caches it, so SystemProperty.init must run before
 * the first lookup. concatPluginPathMapping merges one map into another, and getPluginMap cuts
 * keys and values down to their last path component. The is* checks classify a plugin file name by
 * its lowercase prefix, or for tiff by its exact base name.
 */
package com.solvatro.DPP.Migrate.util;

import com.solvatro.DPP.Migrate.parser.RIPConfig;
import com.solvatro.util.HashEntry;
import com.solvatro.util.Key;

import java.io.File;
import java.util.Enumeration;

/**
 * Util class to provide plugin names
 */
public final class PluginUtil {
    // External plugin extension..
    public static final String PLUGIN_EXT_X86 = ".i32";
    public static final String PLUGIN_EXT_ALPHA = ".axp";
    public static final String PLUGIN_EXT_MACOS = ".dev";
    public static final String PLUGIN_EXT_MACOSX = ".bundle";
    public static final String PLUGIN_EXT_SOLARIS = "-solaris";
    public static final String PLUGIN_EXT_IRIX = "-sgi4k6";
    public static final String PLUGIN_EXT_LINUX = "-linux-pentium";

    // External plugin prefix name.
    public static final String PREFIX_APPROVAL = "approval";
    public static final String PREFIX_EPSON = "epsonplg";
    public static final String PREFIX_EPSONVSD = "epsonvsd";
    public static final String PREFIX_KDKOFE = "kdkofe";
    public static final String PREFIX_TIFF = "tiff";
    public static final String PREFIX_TIFFIT = "tiffit";
    public static final String PREFIX_PRESSTEK = "presstek";

    /**
     * Set on the first getPluginExt call and never reset; stays null while no case matches the
     * platform.
     */
    private static String pluginExtenstion = null;

    /**
     * Returns a path relative to basePath: path itself when it names a file ending in the
     * extension, else the first directory entry whose name ends in it and is a file, else null.
     * basePath and path are joined with no separator, so basePath must carry its own trailing one.
     */
    public static String getPluginPath(String basePath, String path) {

        String pluginExt = getPluginExt();

        File f = new File(basePath + path);
        String tmp;

        if (f.isFile()) {
            // The path is lowercased before comparing, so "EPSONPLG.I32" matches ".i32"; all
            // extensions are lowercase.
            if (new String(path).toLowerCase().endsWith(pluginExt)) {
                return path;
            }
            else {
                return null;
            }
        }
        else {
            // Only one directory level is searched, and the first match in list() order wins.
            String[] filelist = f.list();
            // list() gives null when the path is no directory
            if (filelist != null) {
                for (int i = 0; i < filelist.length; i++) {
                    tmp = path + SystemProperty.getFileSeparator() + filelist[i];
                    if (new String(tmp).toLowerCase().endsWith(pluginExt)) {
                        File tf = new File(basePath + tmp);
                        if (tf.isFile()) {
                            return tmp;
                        }
                    }
                }
            }
        }

        return null;
    }

    private static String getPluginExt() {

        if (pluginExtenstion == null) {
            // Windows yields an extension only on x86 or alpha; other architectures and undefined
            // codes leave the field null, so the switch runs again on the next call.
            switch (SystemProperty.getOS()) {
                case SystemProperty.OS_WINDOWS:
                    switch (SystemProperty.getArch()) {
                        case SystemProperty.ARCH_X86:
                            pluginExtenstion = PLUGIN_EXT_X86;
                            break;
                        case SystemProperty.ARCH_ALPHA:
                            pluginExtenstion = PLUGIN_EXT_ALPHA;
                            break;
                    }
                    break;
                case SystemProperty.OS_MACOS:
                    pluginExtenstion = PLUGIN_EXT_MACOS;
                    break;
                case SystemProperty.OS_MACOSX:
                    pluginExtenstion = PLUGIN_EXT_MACOSX;
                    break;
                case SystemProperty.OS_SOLARIS:
                    pluginExtenstion = PLUGIN_EXT_SOLARIS;
                    break;
                case SystemProperty.OS_IRIX:
                    pluginExtenstion = PLUGIN_EXT_IRIX;
                    break;
                case SystemProperty.OS_LINUX:
                    pluginExtenstion = PLUGIN_EXT_LINUX;
                    break;
            }
        }

        return pluginExtenstion;

    }

    /**
     * Merges mapping2 into mapping1 in place and returns mapping1; if either is null or empty the
     * other is returned as is, so both null gives null.
     */
    public static RIPConfig concatPluginPathMapping(RIPConfig mapping1,
        RIPConfig mapping2) {
        if (mapping2 == null || mapping2.size() == 0) {
            return mapping1;
        }
        if (mapping1 == null || mapping1.size() == 0) {
            return mapping2;
        }

        Enumeration enum1 = mapping2.keysElements();
        HashEntry entry;
        String k;
        Key key;

        while (enum1.hasMoreElements()) {
            entry = (HashEntry)enum1.nextElement();
            key = (Key)entry.key;
            k = key.getName();
            // For a name mapping1 already contains, the new value goes under the key
            // mapping1.getKeyWithValue returns for it, so mapping2's key object is not added;
            // otherwise mapping2's key is put unchanged.
            if (mapping1.contains(k)) {
                mapping1.put(mapping1.getKeyWithValue(k), entry.value);
            } else {
                mapping1.put(entry.key, entry.value);
            }
        }

        return mapping1;
    }

    /**
     * Builds a new map, leaving the given one untouched; values must be Strings or the cast fails.
     */
    public static RIPConfig getPluginMap(RIPConfig map) {
        String fileseparator = SystemProperty.getFileSeparator();
        RIPConfig newmap = new RIPConfig();
        Enumeration enum1 = map.keysElements();
        HashEntry entry;
        Key key;
        String name, value;
        int i;

        while (enum1.hasMoreElements()) {
            entry = (HashEntry)enum1.nextElement();
            key = (Key)entry.key;
            name = key.getName();
            // Keeps only the text after the last separator, e.g. with "/" the name
            // "plugins/tiff.i32" becomes "tiff.i32"; a name without a separator is kept whole.
            i = name.lastIndexOf(fileseparator);
            if (i != -1) {
                name = name.substring(i + 1);
            }
            value = (String)entry.value;
            i = value.lastIndexOf(fileseparator);
            if (i != -1) {
                value = value.substring(i + 1);
            }
            newmap.put(name, value);
        }
        return newmap;
    }

    // Check is it a Approval plugin.
    public static boolean isApproval(String pluginName) {
        // Prefix checks ignore case, so "Approval.i32" and "approvalX-linux-pentium" both match.
        return pluginName.toLowerCase().startsWith(PREFIX_APPROVAL);
    }

    // Check is it a Kdkofe plugin.
    public static boolean isKdkofe(String pluginName) {
        return pluginName.toLowerCase().startsWith(PREFIX_KDKOFE);
    }

    // Check is it a Presstek plugin.
    public static boolean isPresstek(String pluginName) {
        return pluginName.toLowerCase().startsWith(PREFIX_PRESSTEK);
    }

    // Check is it a Tiff plugin.
    public static boolean isTiff(String pluginName) {
        String name = pluginName.toLowerCase();
        // Unlike the prefix checks, the whole name before the last dot must equal "tiff":
        // "TIFF.i32" gives true, while "tiffit.i32" and "tiff-linux-pentium" give false.
        int i = name.lastIndexOf(".");
        if (i != -1) {
            name = name.substring(0, i);
        }
        return name.equals(PREFIX_TIFF);
    }

    // Check is it a Epson plugin.
    public static boolean isEpson(String pluginName) {
        return pluginName.toLowerCase().startsWith(PREFIX_EPSON);
    }

    // Check is it a EpsonVSD plugin.
    public static boolean isEpsonVSD(String pluginName) {
        return pluginName.toLowerCase().startsWith(PREFIX_EPSONVSD);
    }

    // Check is it a Tiffit plugin.
    public static boolean isTiffit(String pluginName) {
        return pluginName.toLowerCase().startsWith(PREFIX_TIFFIT);
    }
}
