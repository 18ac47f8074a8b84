/*
 * RepairableFile keeps one block of content across reopening: a fresh file has none, and each
 * write replaces the current block, longer or shorter.
 */
package com.solvatro.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepairableFileTest {
    @TempDir
    Path dir;

    private static byte[] reopenAndRead(HqnFile file) throws Exception {
        RepairableFile repair = new RepairableFile(file);
        try {
            byte[] content = new byte[repair.contentLength()];
            repair.readContent(content);
            return content;
        } finally {
            repair.close();
        }
    }

    private static void write(HqnFile file, String text) throws Exception {
        RepairableFile repair = new RepairableFile(file);
        try {
            byte[] bytes = (text + "-padding").getBytes(StandardCharsets.US_ASCII);
            repair.writeContent(bytes, text.length());
        } finally {
            repair.close();
        }
    }

    @Test
    void contentSurvivesReopening() throws Exception {
        HqnFile file = new HqnFile(dir.resolve("tokens").toFile());
        assertEquals(0, reopenAndRead(file).length);

        write(file, "first content");
        assertArrayEquals("first content".getBytes(StandardCharsets.US_ASCII), reopenAndRead(file));
        write(file, "a much longer second content block");
        write(file, "third");
        assertEquals("third", new String(reopenAndRead(file), StandardCharsets.US_ASCII));
    }
}
