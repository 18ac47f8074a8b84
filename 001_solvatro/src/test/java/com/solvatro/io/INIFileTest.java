/*
 * INIFile reads list and definition sections into a map and writes them back so that a second
 * read gives the same map; a key repeated within a section is a format error.
 */
package com.solvatro.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvatro.util.ClosedHashSet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class INIFileTest {
    @TempDir
    Path dir;

    @Test
    void readWriteRoundTrip() throws Exception {
        // The text has a list section with a blank line between its entries, a definition section
        // whose first value contains an equals sign and a leading space, and a section with no
        // lines at all.
        Path source = Files.writeString(dir.resolve("a.ini"),
            "[Files]\nfoo.ext\n\nbar.ext\n[Names]\nStem = a=b\nKind=ps\n[Empty]\n");
        Map map = new INIFile(source.toFile()).readMap(new ClosedHashSet());
        // The blank line is not kept as a list entry, so [Files] holds just the two names.
        assertEquals(Arrays.asList("foo.ext", "bar.ext"), map.get("[Files]"));
        Map names = (Map) map.get("[Names]");
        // Only the first equals sign splits key from value, and the space after it stays in the
        // value: "Stem = a=b" gives key Stem and value " a=b".
        assertEquals(" a=b", names.get("Stem"));
        assertEquals("ps", names.get("Kind"));
        // A section with no lines reads as an empty list.
        assertEquals(Arrays.asList(), map.get("[Empty]"));

        // This INIFile has read nothing itself, so the written copy can only match if writeMap
        // takes its content from the source file.
        INIFile ini = new INIFile(source.toFile());
        Path copy = dir.resolve("b.ini");
        ini.writeMap(copy.toFile());
        // The round-trip rule is equality of the maps read back, not byte-for-byte equality of the
        // two files.
        assertEquals(map, new INIFile(copy.toFile()).readMap(new ClosedHashSet()));
    }

    @Test
    void repeatedKeyIsAFormatError() throws Exception {
        Path source = Files.writeString(dir.resolve("bad.ini"), "[Names]\nStem=a\nStem=b\n");
        assertThrows(INIFileFormatException.class, () -> new INIFile(source.toFile()).readMap(new ClosedHashSet()));
    }

    @Test
    void definitionLineWithoutEqualsIsAFormatError() throws Exception {
        // After a key=value line, a line without an equals sign is rejected rather than read as a
        // list entry.
        Path source = Files.writeString(dir.resolve("plain.ini"), "[Names]\nStem=a\nplain\n");
        assertThrows(INIFileFormatException.class, () -> new INIFile(source.toFile()).readMap(new ClosedHashSet()));
    }
}
