/*
 * Reads an INI-style file into a map from section header lines, brackets included (e.g.
 * '[Files]'), to either a list of plain lines or a map of definitions, and writes such a map back
 * out. readMap decides whether the cached map must be rebuilt by makeMap. makeMap streams the file
 * once, keeping the requested sections, or all of them when the request is empty. readMap and
 * writeMap share the cached map and the allSectionsGot flag. Once all sections have been read the
 * map is never rebuilt, so later changes to the file are not seen.
 */
package com.solvatro.io;

import com.solvatro.util.ClosedHashMap;
import com.solvatro.util.ClosedHashSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is an utility class to handle initialization (INI) files.
 * A INI file can be divided in sections named
 * <code>[SectionName]</code>. Sections can be empty.
 * <p>
 * A section can be only a list of file names as <code>foo.ext</code>
 * <p>
 * or can be a set of definitions
 * like <code>Stem=FileStem</code>.
 * <p>
 * The string before the equal sign is trimmed and used as key in the map;
 * the string after it is used as value as it is.
 * <p>
 * Outputs will be written always without any blank around the equal sign.
 * A section name that appears again in the file is ignored.
 */
public class INIFile extends HqnFile {


    static final long serialVersionUID = -6247877796676900482L;


    /**
     * Only a line exactly equal to this counts as blank; a line of spaces does not.
     */
    private static String EMPTY = "";


    /**
     * Maps each header line to an ArrayList of strings (list sections) or a ClosedHashMap from key
     * to value (definition sections); null until the first read.
     */
    private Map map;


    /**
     * Set by makeMap once every section has been read without error; from then on readMap returns
     * the cached map for any request.
     */
    private boolean allSectionsGot = false;


    /**
     * Open the INI file as a possibly non existing file.
     *
     * @param p the pathname of the file
     */
    public INIFile(File p) {
        // Nothing is read here, so the file need not exist until readMap or writeMap is called.
        super(p);
    }


    /**
     * Read a set of maps of the INI file.
     * <p>
     * If the set is empty, all the sections inside the file are got.
     * If some sections are specified in <code>s</code>, a new map is generated only if
     * they seem not to be already held from a previous call.
     *
     * @param s the list of the particular section name we want
     * @return the list of entries in the file
     */
    public Map readMap(Set s) throws INIFileFormatException, IOException {
        // && binds tighter than ||: the map is rebuilt if none exists, or if not everything was
        // read and either all sections or one not yet held is wanted. Example: readMap({'[A]'})
        // reads only [A]; readMap({'[A]','[B]'}) then rereads the file for both. A requested
        // section absent from the file is never held, so each such request rereads the file.
        if (map == null || !allSectionsGot && (s.isEmpty() || !map.keySet().containsAll(s))) {
            map = makeMap(s);
        }
        return map;
    }


    /**
     * Read a map of the INI file.
     * <p>
     * If the set is empty, all the sections inside the file are got.
     * If some sections are specified in <code>s</code>, a new map is generated
     * and eventually any previously hold map is ignored.
     *
     * @param s the list of the particular section name we want
     * @return the set of the INI file entries
     */
    private Map makeMap(Set s) throws INIFileFormatException, IOException {
        // The whole file is read in one pass. r is declared outside the try so that finally closes
        // it on every exit, including a format exception.
        Map h = new ClosedHashMap();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader(this));
            String ln = r.readLine(), key, value; // current read line
            int i = -1;
            ArrayList al = null;
            Map hm = null;
            // An empty request means every section. The flag is set only after a complete read,
            // and the loop tests this local rather than s.
            boolean all = s.isEmpty();
            // Each pass either handles a wanted header and continues with ln left at the next
            // header or null, or falls through to read the next line. Lines outside wanted
            // sections are skipped.
            while (ln != null) {
                // check if empty line
                if (!ln.equals(EMPTY)) {
                    i = -1;
                    // check if section name
                    if (ln.startsWith("[") && ln.endsWith("]")) {
                        ln.trim();
                        // The whole header line, brackets included, is the key and what s must
                        // contain. A header with leading or trailing spaces fails the
                        // startsWith/endsWith test and is treated as an ordinary line.
                        key = ln;
                        boolean isSection = s.contains(key);
                        if (allSectionsGot || all || isSection) {
                            al = null;
                            hm = null;
                            // check if section name not already present
                            if (!h.containsKey(key)) {
                                // Reached only for the first occurrence. A repeated header falls
                                // through, and its lines are skipped like lines outside any wanted
                                // section.
                                ln = r.readLine();
                                // a section header at the end of the file is an empty section
                                if (ln == null) {
                                    // A header on the last line becomes an empty list section.
                                    h.put(key, new ArrayList());
                                    break;
                                }
                                // check if string or definition section
                                i = ln.indexOf("=");
                                // The first line after the header decides the kind: with '=' it is
                                // a definition section, otherwise a list section. A header
                                // followed directly by another header, or by a blank line, gives a
                                // list section.
                                if (i == -1) { // it can be an empty string section
                                    al = new ArrayList();
                                    h.put(key, al);
                                    // add following text lines until the next section is found or eof
                                    do {
                                        if (ln.startsWith("[") && ln.endsWith("]")) {
                                            break;
                                        }
                                        if (!ln.equals(EMPTY)) {
                                            // Non-blank lines are kept as they are, untrimmed and
                                            // in file order.
                                            al.add(ln);
                                        }
                                        ln = r.readLine();
                                    } while (ln != null);
                                } else {
                                    // following lines are definitions
                                    // add the current section entry
                                    hm = new ClosedHashMap();
                                    h.put(key, hm);
                                    // add following definitions
                                    for (;;) {
                                        // check if another section follows, leave, no check of consistency
                                        if (ln.startsWith("[") && ln.endsWith("]")) {
                                            break;
                                        }
                                        if (!ln.equals(EMPTY)) {
                                            // The key is the trimmed text before the first '=';
                                            // the value is everything after it, untouched. 'Stem =
                                            // a=b' gives key 'Stem' and value ' a=b'.
                                            if (i == -1) {
                                                throw new INIFileFormatException();
                                            }
                                            key =  (ln.substring(0, i)).trim();
                                            if (hm.containsKey(key)) {
                                                // A key repeated within one section is rejected;
                                                // finally still closes the reader.
                                                throw new INIFileFormatException();
                                            }
                                            value = (ln.substring(i+1));
                                            hm.put(key, value);
                                        }
                                        ln = r.readLine();
                                        if (ln == null) {
                                            break;
                                        }
                                        // Recomputed for the next line. The header test at the top
                                        // of the loop runs first, so a header line is never split
                                        // as a definition.
                                        i = ln.indexOf("=");
                                    }
                                }
                                // the line that ended the section is the next section header, or eof
                                continue;
                            }
                        } // if (this is a valid section)
                    }
                }
                // Moves past blank lines, unwanted headers and lines outside wanted sections.
                // Wanted sections have already consumed their lines and skip this step through
                // continue.
                ln = r.readLine();
            } // while
        } finally {
            if (r != null) {
                r.close();
            }
        }
        // Requested sections that are absent from the file simply have no key in the result.
        if (s.isEmpty()) {
            allSectionsGot = true;
        }
        return h;
    }


    /**
     * Writes the held map back to this same file, replacing its content.
     */
    public void writeMap() throws IOException, INIFileFormatException {
        writeMap(this);
    }


    /**
     * If nothing has been read yet, every section is read from this file first. Only the sections
     * in the held map are written, so after a partial readMap the target ends up with just those
     * sections.
     */
    public void writeMap(File f) throws IOException, INIFileFormatException {
        BufferedWriter os = null;
        try {
            if (map == null) {
                map = makeMap(new ClosedHashSet());
            }
            // FileWriter truncates the target. Because the map is already in memory, f may be this
            // file itself.
            os = new BufferedWriter(new FileWriter(f));
            // Sections and entries come out in the maps' iteration order, with no blank lines
            // between sections.
            for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                String key = (String)e.getKey();
                os.write(key);
                os.newLine();
                Object values = e.getValue();
                // List sections are written one line per entry, in stored order.
                if (values instanceof ArrayList) {
                    for (Iterator i1 = ((ArrayList)values).iterator(); i1.hasNext();) {
                        String value = (String)i1.next();
                        os.write(value);
                        os.newLine();
                    }
                }
                // The ClosedHashMap test matches how makeMap stores definition sections; a value
                // of any other type leaves only the header line.
                if (values instanceof ClosedHashMap) {
                    for (Iterator i1 = ((ClosedHashMap)values).entrySet().iterator(); i1.hasNext();) {
                        Map.Entry entry = (Map.Entry)i1.next();
                        String k = (String)entry.getKey();
                        String v = (String)entry.getValue();
                        // Definitions are written as key=value with no spaces around '='. Values
                        // keep any leading spaces they were read with.
                        os.write(k + "=" + v);
                        os.newLine();
                    }
                }
            }
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }
}
