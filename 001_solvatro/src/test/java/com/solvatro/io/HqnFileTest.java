/*
 * HqnFile copies through the plain Java FWOSFileOperationsImpl: copyTree builds the target folder,
 * missing parents included, and copy writes one file into a folder that does not exist yet.
 */
package com.solvatro.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HqnFileTest {
    /**
     * JUnit makes a fresh temporary folder for each test and removes it afterwards, so the paths
     * below never clash between tests.
     */
    @TempDir
    Path dir;

    @Test
    void copyTreeAndCopyCreateMissingFolders() throws Exception {
        // createDirectories makes state, state/sub and state/sub/deeper in one call and returns
        // the deepest folder, which then holds leaf.txt.
        Path source = Files.createDirectories(dir.resolve("state/sub/deeper"));
        Files.writeString(dir.resolve("state/top.txt"), "top");
        Files.writeString(source.resolve("leaf.txt"), "leaf");
        // An empty folder checks that copyTree recreates folders that hold no files, not only
        // folders reached on the way to a file.
        Files.createDirectory(dir.resolve("state/empty"));

        // Neither new nor new/target exists before this call, so copyTree has to create both
        // levels before it writes into them.
        new HqnFile(dir.resolve("state").toFile()).copyTree(new HqnFile(dir.resolve("new/target").toFile()));
        assertEquals("top", Files.readString(dir.resolve("new/target/top.txt")));
        assertEquals("leaf", Files.readString(dir.resolve("new/target/sub/deeper/leaf.txt")));
        assertEquals(true, Files.isDirectory(dir.resolve("new/target/empty")));

        // The folder other does not exist yet, so copying a single file has to create the file's
        // parent folder as well.
        new HqnFile(dir.resolve("state/top.txt").toFile()).copy(new HqnFile(dir.resolve("other/top.txt").toFile()));
        assertEquals("top", Files.readString(dir.resolve("other/top.txt")));
    }

    @Test
    void deleteDirRemovesALinkInTheTreeButNotWhatItPointsTo() throws Exception {
        Path outside = Files.createDirectories(dir.resolve("outside"));
        Files.writeString(outside.resolve("keep.txt"), "keep");
        Path tree = Files.createDirectories(dir.resolve("tree"));
        Files.writeString(tree.resolve("own.txt"), "own");
        // The link inside the tree points at a folder outside it, so a delete that followed the
        // link would also remove keep.txt.
        Files.createSymbolicLink(tree.resolve("link"), outside);

        new HqnFile(tree.toFile()).deleteDir();
        // NOFOLLOW_LINKS checks the path itself without resolving any link.
        assertEquals(false, Files.exists(tree, LinkOption.NOFOLLOW_LINKS));
        // The folder the link pointed to, and its file, must be intact after the delete.
        assertEquals("keep", Files.readString(outside.resolve("keep.txt")));
    }
}
