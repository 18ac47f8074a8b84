/*
 * RepairableFile keeps one block of content across reopening: a fresh file has none, and each
 * write replaces the current block, longer or shorter.
 */
package com.solvatro.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.RandomAccessFile;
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

    @Test
    void currentBlockLostInACrashGivesWayToTheOldContent() throws Exception {
        HqnFile file = new HqnFile(dir.resolve("tokens").toFile());
        write(file, "first");
        // A second write stopped after making its block (6 bytes at 32) CURRENT and the first
        // block OLD, and the block itself never reached the disk.
        try (RandomAccessFile raw = new RandomAccessFile(file, "rw")) {
            raw.write(new byte[] {RepairableFile.VER_CURRENT, 32, 0, 0, 0, 6, 0, 0, 0,
                                  RepairableFile.VER_OLD});
        }
        assertEquals("first", new String(reopenAndRead(file), StandardCharsets.US_ASCII));
    }
}
