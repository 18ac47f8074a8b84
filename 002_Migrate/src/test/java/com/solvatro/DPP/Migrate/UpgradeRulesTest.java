/*
 * The rules a migration rests on: the version table, the cases doUpgrade refuses, a migration over
 * several version steps, the read/write round trips of the configuration and file-mapping formats,
 * and the CommandFile check. Runs in headless mode, so messages go to standard output.
 */
package com.solvatro.DPP.Migrate;

import static com.solvatro.DPP.Migrate.MainTest.makeRip;
import static com.solvatro.DPP.Migrate.MainTest.read;
import static com.solvatro.DPP.Migrate.MainTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvatro.DPP.Migrate.gui.CommandFile;
import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.DPP.Migrate.parser.FileMapping;
import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;
import com.solvatro.DPP.Migrate.upgrade.RIPVersion;
import com.solvatro.DPP.Migrate.upgrade.Upgrade;
import com.solvatro.DPP.Migrate.upgrade.versions.U_5d3r4_to_5d3r4a;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpgradeRulesTest {
    @TempDir
    Path dir;

    @BeforeAll
    static void headless() {
        // The UpgradeGUI object is not kept, so only its effect on the state the tests share
        // matters; @BeforeAll runs this once before all tests.
        new UpgradeGUI(false);
    }

    /**
     * Builds the RIPVersion that doUpgrade takes, from the RIP's SW folder and the version text
     * found there.
     */
    private static RIPVersion version(Path rip) {
        String sw = RIPVersion.getSWFolder(rip.toString());
        return RIPVersion.createRIPVersion(RIPVersion.getVersionString(sw), sw, null);
    }

    /** Runs doUpgrade and returns what it printed, after "failed: " when it returned false. */
    private static String upgrade(Path from, Path to) {
        // System.out is swapped for a buffer while doUpgrade runs and restored in finally, even if
        // doUpgrade throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(out, true));
        try {
            // The "failed: " prefix marks a false return, and the printed messages still follow it
            // for the checks to search.
            return new Upgrade().doUpgrade(version(from), version(to)) ? out.toString() : "failed: " + out;
        } finally {
            System.setOut(stdout);
        }
    }

    @Test
    void versionTableMapsToTheSameOrEarlierEntry() {
        // An exact match gives its own entry.
        assertEquals(RIPVersion._40d1r2, RIPVersion.getBestVersionMatch("40.1 Revision 2"));
        // 5.3 Revision 4c has no entry of its own, so the nearest earlier entry, 5.3 Revision 4b,
        // is chosen.
        assertEquals(RIPVersion._5d3r4b, RIPVersion.getBestVersionMatch("5.3 Revision 4c"));
        // A Beta of 5.3 Revision 0 maps to the pre-release entry.
        assertEquals(RIPVersion._5d3r0pre, RIPVersion.getBestVersionMatch("5.3 Revision 0 Beta"));
        // Revision 7 of 50.0 has no entry, so the last 50.0 entry, Revision 2, is chosen.
        assertEquals(RIPVersion._50d0r2, RIPVersion.getBestVersionMatch("50.0 Revision 7"));
        // A release known by name rather than number still maps to an entry, here _6d2r0.
        assertEquals(RIPVersion._6d2r0, RIPVersion.getBestVersionMatch("Eclipse Release SP2"));
        // Text that matches no entry gives -1.
        assertEquals(-1, RIPVersion.getBestVersionMatch("Alpha"));
        // Versions compare by number, not as text: 9.0 comes before 20.0 even though the character
        // 9 sorts after 2.
        assertTrue(RIPVersion.createRIPVersion("9.0 Revision 0", null, null)
                   .compareTo(RIPVersion.createRIPVersion("20.0 Revision 0 Beta", null, null)) < 0);
    }

    @Test
    void doUpgradeRefusesOlderTargetSameFolderAnd5d3r3() throws IOException {
        Path old = makeRip(dir, "old", "40.1 Revision 2", 1024, 1);
        Path newer = makeRip(dir, "new", "50.0 Revision 0", 1024, 1);
        Path r5d3r3 = makeRip(dir, "r5d3r3", "5.3 Revision 3", 1024, 1);
        // A target older than the source is refused, and doUpgrade returns false.
        assertTrue(upgrade(newer, old).contains("failed: Cannot migrate to an earlier version."));
        // The same folder as both source and target is refused.
        assertTrue(upgrade(old, old).contains("\"From\" RIP is the same as \"To\" RIP. Abort."));
        // The refusal leaves no newSW folder in the RIP.
        assertFalse(Files.exists(old.resolve("SW/newSW")));
        // 5.3 Revision 3 is refused as a source.
        assertTrue(upgrade(r5d3r3, newer).contains("failed: Cannot migrate from version 5.3r3"));
        Path r5d3r2 = makeRip(dir, "r5d3r2", "5.3 Revision 2", 1024, 1);
        // 5.3 Revision 3 is also refused as a target, even coming from the earlier 5.3 Revision 2.
        assertTrue(upgrade(r5d3r2, r5d3r3).contains("failed: Cannot migrate to version 5.3r3"));
    }

    @Test
    void migrationRunsEveryStepUpToTheTarget() throws IOException {
        Path from = makeRip(dir, "old", "30.0 Revision 3", 1024, 1);
        // One separations entry with one colorant, so the migrated file shows whether the
        // threshold and colorant-screen fields were added.
        write(from.resolve("SW/Config/Devices/DevCSS/dev"), "/CSSEntries [ << /InternalID 1 /UserName (Std)"
              + " /OverrideSeparations false /ColorantList [ << /Colorant (Cyan) >> ] >> ]");
        // Two steps reach 40.0 Revision 1, and only the second adds the threshold and colorant screens.
        for (String target : new String[] { "40.0 Revision 0", "40.0 Revision 1" }) {
            // Each target gets its own folder, named after its version, from the same source.
            Path to = makeRip(dir, target, target, 1024, 1);
            String out = upgrade(from, to);
            assertTrue(out.contains("Separations migration completed."), out);
            String css = read(to.resolve("SW/Config/Devices/DevCSS/dev"));
            // The two fields must appear exactly when the target ends in 1, and be absent for
            // Revision 0.
            assertEquals(target.endsWith("1"), css.contains("/IsThresholdScreen false") && css.contains("/ColorantScreen ()"), css);
        }
    }

    @Test
    void aSecondMigrationWritesNoTrapSetsOfTheFirst() throws IOException {
        Path first = makeRip(dir, "first", "30.0 Revision 3", 1024, 1);
        // Only the first source has a Trapping folder, holding one trap set named Fine.
        Files.createDirectories(first.resolve("SW/Config/Trapping"));
        write(first.resolve("SW/Config/Trapping/TrapPro"), "/TrapPrefs [ << /Name (Fine) >> ]");
        Path to = makeRip(dir, "to", "40.0 Revision 0", 1024, 1);
        String out = upgrade(first, to);
        // The trap set of the first source reaches the first target.
        assertTrue(read(to.resolve("SW/Config/Trapping/TrapPro")).contains("(Fine)"), out);
        Path to2 = makeRip(dir, "to2", "40.0 Revision 0", 1024, 1);
        // The second source has no Trapping folder, and its migration must still succeed.
        assertFalse(upgrade(makeRip(dir, "second", "30.0 Revision 3", 1024, 1), to2).startsWith("failed"));
        // No trap file appears in the second target, so nothing from the first migration is
        // carried into the second.
        assertFalse(Files.exists(to2.resolve("SW/Config/Trapping/TrapPro")));
    }

    @Test
    void configAndFileMappingSurviveWriteAndRead() throws IOException {
        // The config has a comment line, a string that spans two lines, and a nested array holding
        // a number, a string and a dictionary.
        Path cfg = write(dir.resolve("cfg"), "% kept\n/Top <<\n /Name (two\nlines) /List [ 1 (a) << /K v >> ]\n>>");
        OrderedRIPConfig config = new OrderedRIPConfig(cfg.toString());
        // Values are read as their source text, parentheses and line break included, at a path of
        // slash-separated keys.
        assertEquals("(two\nlines)", config.get("/Top/Name"));
        // The config is written out and read back; equals must hold both ways between the two.
        config.dump(dir.resolve("cfg2").toString());
        OrderedRIPConfig back = new OrderedRIPConfig(dir.resolve("cfg2").toString());
        assertTrue(back.equals(config) && config.equals(back));
        // The written form keeps the comment, puts << on a line of its own and indents entries
        // with a tab.
        assertTrue(read(dir.resolve("cfg2")).startsWith("% kept\n/Top \n<<\n\t/Name (two\nlines)\n"));

        // Each line of the data file holds two names in parentheses followed by a letter.
        Path dat = write(dir.resolve("dat"), "(a)(b)M\n(x)(y)C");
        Path ps = write(dir.resolve("ps"), "/Mappings [ (p)(q) ]");
        FileMapping mapping = new FileMapping(dat.toString(), ps.toString());
        // The first name on a line maps to the second as its GUI name, and getPSName looks up the
        // other way.
        assertEquals("b", mapping.getGuiName("a"));
        assertEquals("a", mapping.getPSName("b"));
        mapping.dump(dir.resolve("dat2").toString(), dir.resolve("ps2").toString());
        // The written data file must equal the source text exactly.
        assertEquals(read(dat), read(dir.resolve("dat2")));
        // The PostScript file alone, with no data file, is enough to rebuild the mapping from p to
        // q.
        assertEquals("q", new FileMapping(null, dir.resolve("ps2").toString()).getGuiName("p"));
    }

    @Test
    void commandFileNeedsBothPaths() throws IOException {
        // A missing CommandFile gives FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> new CommandFile(dir.resolve("none").toString()));
        // Only sourcePath is given, with no destinationPath.
        Path cmd = write(dir.resolve("CommandFile"), "sourcePath=" + dir);
        IOException e = assertThrows(IOException.class, () -> new CommandFile(cmd.toString()));
        // A file without both paths gives an IOException of another kind than a missing file, so
        // the two cases can be told apart.
        assertFalse(e instanceof FileNotFoundException);
    }

    @Test
    void pageSetupsOfOneDeviceKeepTheirOwnParameters() throws IOException {
        Path from = makeRip(dir, "old", "40.1 Revision 2", 1024, 1);
        Path to = makeRip(dir, "new", "50.0 Revision 0", 1024, 1);
        Files.createDirectories(to.resolve("SW/Config/Devices/DevPrefs"));
        // The target's preferences for the Proofer device give defaults of A 1 and B 2.
        write(to.resolve("SW/Config/Devices/DevPrefs/Proofer"), "/DeviceUserPrefs << /OutputDeviceParameters << /A 1 /B 2 >> >>");
        // Both setups share everything up to their output parameters: P1 sets only A, P2 sets only
        // B.
        String setup = "/PageSetup << /PageBufferType (Proofer) /Plugin (proofer) /PDFOptions << >> /OutputDeviceParameters << ";
        write(from.resolve("SW/Config/Page Setups/P1"), setup + "/A 5 >> >>");
        write(from.resolve("SW/Config/Page Setups/P2"), setup + "/B 6 >> >>");
        String out = upgrade(from, to);
        String p1 = read(to.resolve("SW/Config/Page Setups/P1"));
        String p2 = read(to.resolve("SW/Config/Page Setups/P2"));
        // Each setup keeps the value it set and takes the device default for the other: P1 gets A
        // 5 and B 2, P2 gets A 1 and B 6, so a value carried from one setup into the next would
        // show here.
        assertTrue(p1.contains("/A 5\n") && p1.contains("/B 2\n"), out + p1);
        assertTrue(p2.contains("/A 1\n") && p2.contains("/B 6\n"), out + p2);
    }

    @Test
    void epsonPageSetupGetsNoStepOutsideTheRange() throws IOException {
        Path from = makeRip(dir, "old", "40.1 Revision 2", 1024, 1);
        Path to = makeRip(dir, "new", "50.0 Revision 0", 1024, 1);
        // An Epson page setup whose only output parameter is /EpsonBidirectional true.
        write(from.resolve("SW/Config/Page Setups/E"), "/PageSetup << /PageBufferType (Stylus3000) /Plugin (epsonplg)"
              + " /PDFOptions << >> /OutputDeviceParameters << /EpsonBidirectional true >> >>");
        String out = upgrade(from, to);
        String e = read(to.resolve("SW/Config/Page Setups/E"));
        // The old value stays and no micro-adjust parameter is added, because that step lies
        // outside the versions this migration covers.
        assertTrue(e.contains("/EpsonBidirectional true") && !e.contains("/EpsonEnableMicroAdjust"), out + e);
    }

    @Test
    void presstekStepReturnsItsDefaultsWithTheOldValues() {
        OrderedRIPConfig device = new OrderedRIPConfig();
        // The device names the presstek plugin, and the page parameters hold only /Frestrict
        // false.
        device.put("/Plugin", "(presstek)");
        OrderedRIPConfig params = new OrderedRIPConfig();
        params.put("/Frestrict", "false");
        params = new U_5d3r4_to_5d3r4a().deviceParameters(params, device, null, null);
        // The old false survives in the returned parameters, next to the header type the step
        // adds.
        assertEquals("false", params.get("/Frestrict"));
        assertEquals("(PRESSTEK)", params.get("/FHeaderType"));
    }

    @Test
    void aRemappedNameNoLongerMapsBack() {
        FileMapping mapping = new FileMapping();
        mapping.put("b", "a");
        // Mapping c to a takes a over from b.
        mapping.put("c", "a");
        assertEquals("a", mapping.getPSName("c"));
        // Nothing maps b to a any more, so getPSName gives b back unchanged.
        assertEquals("b", mapping.getPSName("b"));
    }

    @Test
    void separationWithoutDotShapeMigratesFrom40d1() throws IOException {
        // Source version 40.1 Revision 0, with a separation entry that has no dot shape.
        Path from = makeRip(dir, "old", "40.1 Revision 0", 1024, 1);
        write(from.resolve("SW/Config/Devices/DevCSS/dev"), "/CSSEntries [ << /InternalID 1 /UserName (Std)"
              + " /OverrideSeparations false /ColorantList [ << /Colorant (Cyan) >> ] >> ]");
        String out = upgrade(from, makeRip(dir, "new", "50.0 Revision 0", 1024, 1));
        assertTrue(out.contains("Separations migration completed."), out);
    }

    @Test
    void anApprovalTargetKeepsTheOtherPluginsDeviceSetups() throws IOException {
        // A 4.5 Revision 1f source with an hqkodak device folder and a tiff.i32 device setup.
        Path from = makeRip(dir, "old", "4.5 Revision 1f", 1024, 1);
        Files.createDirectories(from.resolve("SW/Devices/hqkodak"));
        Files.createDirectories(from.resolve("SW/Config/Devices/DevSetup"));
        write(from.resolve("SW/Config/Devices/DevSetup/tiff.i32"), "/DeviceManagerEntry [ << /DeviceName (Proof) >> ]");
        Path to = makeRip(dir, "new", "5.0 Revision 0", 1024, 1);
        // The target has an approval plugin folder, which brings the approval step into this
        // migration.
        write(Files.createDirectories(to.resolve("SW/Devices/approval")).resolve("approval.i32"), "");
        String out = upgrade(from, to);
        // The tiff device setup, which belongs to another plugin, must still be in the target.
        assertTrue(Files.exists(to.resolve("SW/Config/Devices/DevSetup/tiff.i32")), out);
        // A later migration into a RIP without the approval plugin has no approval step.
        out = upgrade(makeRip(dir, "second", "40.1 Revision 2", 1024, 1), makeRip(dir, "to2", "50.0 Revision 0", 1024, 1));
        // The second migration, into a target without the approval plugin, must still succeed.
        assertFalse(out.startsWith("failed"), out);
    }
}
