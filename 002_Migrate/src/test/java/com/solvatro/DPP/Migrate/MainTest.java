/*
 * Runs the migration tool as a user does, in a child JVM whose working directory the test makes:
 * unattended from a CommandFile, and through its window (this needs a display, e.g. xvfb-run).
 * Both migrate a 40.1 Revision 2 RIP into a 50.0 Revision 0 RIP and check what the destination
 * gained. The RIP folder builder is shared with the other tests of this part.
 */
package com.solvatro.DPP.Migrate;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    @TempDir
    Path dir;

    /** Makes the smallest install folder name/SW that a migration reads. */
    static Path makeRip(Path base, String name, String version, int buffer, int jobID) throws IOException {
        // Everything goes under base/name/SW; the method returns base/name, the RIP folder that a
        // migration is pointed at.
        Path sw = base.resolve(name).resolve("SW");
        // createDirectories makes each of these folders together with any missing parents.
        for (String d : new String[] { "Devices", "Config/Devices/DevCSS", "Config/Devices/DevCalibration", "Config/Page Setups" })
            Files.createDirectories(sw.resolve(d));
        // The version text, such as "40.1 Revision 2", decides which upgrade steps a migration
        // runs.
        write(sw.resolve("version"), version);
        // Each configuration file gets the smallest content: a named empty array or dictionary.
        write(sw.resolve("FILEMAP.PS"), "/Mappings [\n]");
        write(sw.resolve("Config/InkManager"), "/InkSets [\n]");
        write(sw.resolve("Config/Cassette Manager"), "/CassetteManager << /Cassette [ ] >>");
        write(sw.resolve("Config/UnitsInfo"), "/UnitsTable [\n]");
        write(sw.resolve("Config/UnitsMenus"), "/UnitsMenusTable [\n]");
        write(sw.resolve("Config/UIPreferences"), "/Preferences << >>");
        write(sw.resolve("Config/Screen Names"), "/Screening [\n]");
        write(sw.resolve("Config/ColorRenderingIntents"), "/ColorRenderingIntents [\n]");
        // buffer sets both the network and the printer buffer size, so after a migration a test
        // can tell the source RIP's values from the target's.
        write(sw.resolve("Config/ConfigureRIP"), "/ConfigureRIP << /NetworkBuffer " + buffer + " /PrinterBuffer " + buffer
              + " /Extras << >> /Options << >> >>");
        // jobID likewise shows which RIP's job counter ended up in the destination.
        write(sw.resolve("Config/JobID"), "/JobIDDetails << /JobID " + jobID + " >>");
        return sw.getParent();
    }

    /**
     * A newline is added after the text, and the path is returned so the result can be used
     * directly.
     */
    static Path write(Path file, String text) throws IOException {
        return Files.writeString(file, text + "\n");
    }

    static String read(Path file) throws IOException {
        return Files.readString(file);
    }

    /** Runs a main class in a child JVM started in dir and returns what it printed. */
    static String run(Path dir, String... mainAndArgs) throws Exception {
        // Four fixed words come before the main class and its arguments: the java launcher, a
        // system property, -cp and the class path.
        String[] cmd = new String[4 + mainAndArgs.length];
        // The child uses the java launcher of the JVM running the tests.
        cmd[0] = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Fixes the version the tool reports to T1, which the assertions look for in the window
        // title and in the log.
        cmd[1] = "-Dcom.solvatro.application.shortVersion=T1";
        cmd[2] = "-cp";
        // The child gets the test's own class path, so it can load Main and WindowDriver.
        cmd[3] = System.getProperty("java.class.path");
        System.arraycopy(mainAndArgs, 0, cmd, 4, mainAndArgs.length);
        File out = dir.resolve("out.txt").toFile();
        // Standard error is merged into out.txt so both streams come back as one text, and the
        // child's working folder is dir, where the unattended run finds its CommandFile.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out).start();
        // A child still running after 120 seconds is killed, and whatever it printed until then is
        // returned for the assertions to fail on.
        if (!p.waitFor(120, TimeUnit.SECONDS))
            p.destroyForcibly();
        return Files.readString(out.toPath());
    }

    private Path[] makeRips() throws IOException {
        // The source has buffers of 4096 and job ID 120, the target 1024 and 100, so finding 4096
        // and 120 in the target shows they were carried over.
        Path from = makeRip(dir, "old", "40.1 Revision 2", 4096, 120);
        // A Proofer page setup exists only in the source; its migrated copy must gain a
        // /TransparencyHalftone (Default) entry.
        write(from.resolve("SW/Config/Page Setups/Proof"), "/PageSetup << /PageBufferType (Proofer) /Plugin (proofer) /PDFOptions << >> >>");
        return new Path[] { from, makeRip(dir, "new", "50.0 Revision 0", 1024, 100) };
    }

    private static void assertMigrated(String out, Path to) throws IOException {
        assertTrue(out.contains("The migrate session was successful."), out);
        // The migrated page setup holds an entry the source setup did not have.
        assertTrue(read(to.resolve("SW/Config/Page Setups/Proof")).contains("/TransparencyHalftone (Default)"));
        String configureRIP = read(to.resolve("SW/Config/ConfigureRIP"));
        assertTrue(configureRIP.contains("/NetworkBuffer 4096") && configureRIP.contains("/PrinterBuffer 4096"), configureRIP);
        assertTrue(read(to.resolve("SW/Config/JobID")).contains("/JobID 120"));
        // logFilePath points at the target, so the log is expected there, and its session header
        // carries the version T1 set in run.
        assertTrue(read(to.resolve("migrate.log")).contains("** New migrate session (Version T1) **"));
    }

    @Test
    void unattendedRunMigratesTheCommandFileFolders() throws Exception {
        Path[] rips = makeRips();
        // sourcePath and destinationPath name the two RIPs, and writeToLogFile=YES with
        // logFilePath sends the log into the target folder.
        write(dir.resolve("CommandFile"), "sourcePath=" + rips[0] + "\ndestinationPath=" + rips[1]
              + "\nwriteToLogFile=YES\nlogFilePath=" + rips[1]);
        // Main gets no arguments and has to find CommandFile in its working folder.
        assertMigrated(run(dir, Main.class.getName()), rips[1]);
    }

    @Test
    void windowMigratesTheChosenFolders() throws Exception {
        // Without a display the test is skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        Path[] rips = makeRips();
        // WindowDriver gets the two RIP folders as arguments, and its output carries lines
        // starting with Frame: and Dialog: that the checks below match.
        String out = run(dir, WindowDriver.class.getName(), rips[0].toString(), rips[1].toString());
        assertTrue(out.contains("Frame: Solvatro RIP Migration Utility: Version T1"), out);
        assertTrue(out.contains("Dialog: The migration was successful. Do you wish to merge"), out);
        assertMigrated(out, rips[1]);
    }
}
