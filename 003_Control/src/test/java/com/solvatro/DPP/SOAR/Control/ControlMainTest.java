/*
 * Runs the SOAR Control commands as a user does: ControlMain in a child JVM, in a scratch working
 * folder, on the console (no display, no input, so every question takes its default), with the
 * name service pointed at a port where none runs. Each test checks what the command wrote or
 * sent. components runs in its dialog on the display, answered by ComponentsDialogDriver.
 */
package com.solvatro.DPP.SOAR.Control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvatro.application.Application;
import com.solvatro.application.PartDetails;
import com.solvatro.io.HqnFile;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Each test gets its own dir from ControlMainRuns, where the child JVM runs and writes.
 * nameServicePort stays 0 here, so every run looks for the name service on a freshly found port
 * where nothing listens.
 */
class ControlMainTest extends ControlMainRuns {
    /**
     * Package prefix that the expected coreconfig entries and arguments-file headers put before
     * each part's simple class name.
     */
    private static final String PARTS = "com.solvatro.DPP.SOAR.CoreServices.";

    @Test
    void localHostPolicySearchRewritesEachConfigFileFound() throws Exception {
        // The file sits two folders below inst to show that the search goes down into subfolders;
        // -dir inst below is relative to dir, the child's working folder.
        Path file = Files.createDirectories(dir.resolve("inst/a/b")).resolve("networking_choice.txt");
        Files.writeString(file, "# ORB Local Host Policy\nlocalhost\n");

        assertEquals(0, run("localhostpolicy", "-ip", "-dir", "inst"), out);
        // Only the first two lines are compared: the header line is kept and localhost is replaced
        // by ip, the mode chosen by -ip.
        assertEquals(List.of("# ORB Local Host Policy", "ip"), Files.readAllLines(file).subList(0, 2));
        assertTrue(out.contains("Modifications complete."), out);
    }

    @Test
    void componentsDialogWritesCoreconfigForTheTickedComponents() throws Exception {
        // runJava(false, ...) keeps DISPLAY, and the dialog needs it, so without a display the
        // test is skipped rather than failed.
        Assumptions.assumeTrue(null != System.getenv("DISPLAY"), "needs a display");
        // Empty files, so the names given to -ripExe, -roamExe, -pdfExe and -preflightExe all
        // exist in dir.
        makeExecutables();
        Files.createDirectory(dir.resolve("cfg"));

        // ComponentsDialogDriver passes every argument after its own class name to ControlMain.
        // Its loop never returns, so exit 0 within runJava's 60 s means ControlMain itself ended
        // the child JVM.
        assertEquals(0, runJava(false, ComponentsDialogDriver.class.getName(), "components", "-dir", "cfg",
            "-ripExe", "rip.exe", "-roamExe", "roam.exe", "-pdfExe", "pdf.exe", "-preflightExe", "pf.exe",
            "-noBrowser"), out);
        // This is set in the test JVM, not the child, before coreconfig is read back here, and it
        // stays set for the rest of this JVM.
        System.setProperty(Application.CONFIG_DIRECTORY, dir.resolve("cfg").toString());
        PartDetails[] parts = PartDetails.readConfigFile(new HqnFile(dir.resolve("cfg/coreconfig").toFile()));
        List<String> classes = new ArrayList<>();
        for (PartDetails part : parts) {
            classes.add(part.getClassName());
        }
        // The list is compared in order. RoamLauncher is there because the driver ticked Roam
        // Server.
        assertEquals(List.of(PARTS + "ControlServer", PARTS + "JobLoggerServer", PARTS + "RIPLauncher",
                             PARTS + "RoamLauncher", PARTS + "JDFWebGUI"), classes);
        // Index 3 is RoamLauncher and index 4 is JDFWebGUI, by the order checked above. The
        // relative roam.exe comes back as an absolute path under dir, and -noBrowser comes back as
        // -startBrowser false.
        assertEquals(List.of("-roamExe", dir.resolve("roam.exe").toString()), Arrays.asList(parts[3].getArguments()));
        assertEquals(List.of("-startBrowser", "false"), Arrays.asList(parts[4].getArguments()));
    }

    @Test
    void ripExecWritesItsArgumentsFile() throws Exception {
        makeExecutables();
        assertEquals(0, run("ripExec", "-dir", ".", "-ripExe", "rip.exe", "-ripInstance", "2", "-ripGUI",
                            "-ripService", "5", "-ripPriority", "Higher"), out);
        // The file does not follow the command line. -ripGUI becomes -classicUI true, Higher is
        // lowercased, and the executable is written last as an absolute path.
        assertArguments("ripexec2.txt", "RIPLauncher", "-ripInstance", "2", "-classicUI", "true",
                        "-ripService", "5", "-ripPriority", "higher", "-ripExe", dir.resolve("rip.exe").toString());
        // -dir . is the working folder, so the file is written in dir, and the message gives that
        // folder on its own line.
        assertTrue(out.contains("RIP 2 configuration file has been written\nto: " + dir), out);
    }

    @Test
    void roamExecWritesItsArgumentsFile() throws Exception {
        makeExecutables();
        assertEquals(0, run("roamExec", "-dir", ".", "-roamExe", "roam.exe"), out);
        assertArguments("roamexec.txt", "RoamLauncher", "-roamExe", dir.resolve("roam.exe").toString());
    }

    @Test
    void pdfserverExecWritesItsArgumentsFile() throws Exception {
        makeExecutables();
        // No -pdfInstance is given, so instance 1 is expected, both in the arguments and in the
        // file name pdfexec1.txt.
        assertEquals(0, run("pdfserverExec", "-dir", ".", "-pdfExe", "pdf.exe"), out);
        assertArguments("pdfexec1.txt", "PDFServerLauncher", "-pdfInstance", "1", "-pdfExe",
                        dir.resolve("pdf.exe").toString());
    }

    @Test
    void preflightExecWritesItsArgumentsFile() throws Exception {
        makeExecutables();
        // The instance number 4 also names the file, preflightexec4.txt.
        assertEquals(0, run("preflightExec", "-dir", ".", "-preflightExe", "pf.exe", "-preflightInstance", "4"), out);
        assertArguments("preflightexec4.txt", "PreflightServerLauncher", "-preflightInstance", "4",
                        "-preflightExe", dir.resolve("pf.exe").toString());
    }

    @Test
    void jdfWebWritesItsArgumentsFile() throws Exception {
        Files.createDirectory(dir.resolve("base"));
        assertEquals(0, run("jdfWeb", "-dir", ".", "-noBrowser", "-webPort", "8080", "-webBase", "base"), out);
        // The -webBase folder must exist, so it was created first; it is written as an absolute
        // path.
        assertArguments("jdfweb.txt", "JDFWebGUI", "-webPort", "8080", "-webBase", dir.resolve("base").toString(),
                        "-startBrowser", "false");
    }

    @Test
    void swWebGUIAsksWhetherToStartTheBrowserWhenNotTold() throws Exception {
        // With neither -noBrowser nor any input, the question takes its default, which gives
        // -startBrowser true.
        assertEquals(0, run("swWebGUI", "-dir", ".", "-webPort", "8081"), out);
        assertArguments("swwebgui.txt", "SWWebGUI", "-webPort", "8081", "-startBrowser", "true");
        assertTrue(out.contains("Start a Web browser on the Print Production Manager Web UI"), out);
    }

    @Test
    void socketSendSendsFilesSeparatelyOrTogether() throws Exception {
        Files.writeString(dir.resolve("a.ps"), "JOB-A");
        Files.writeString(dir.resolve("b.ps"), "JOB-B");
        // The listener thread adds to this list while the test thread reads it, so the list is
        // synchronized.
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        // Port 0 binds a free loopback port, with a backlog of 5 connections.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread listener = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket s = server.accept()) {
                            // Each connection is read to end of stream, so one entry holds
                            // everything one connection sent.
                            received.add(new String(s.getInputStream().readAllBytes()));
                        }
                    }
                } catch (Exception closed) {
                }
            });
            // A daemon thread, so it cannot keep the test JVM alive.
            listener.setDaemon(true);
            listener.start();
            String port = String.valueOf(server.getLocalPort());

            // Without -altogether, a.ps and b.ps go over separate connections, giving two entries;
            // the next run sends both over one connection, giving one entry.
            assertEquals(0, run("socketSend", "-port", port, "-file", "a.ps", "b.ps"), out);
            assertEquals(0, run("socketSend", "-port", port, "-altogether", "-file", "a.ps", "-file", "b.ps"), out);
            // Delivery can lag behind the child's exit, so this waits up to 100 × 50 ms = 5 s for
            // all three entries.
            for (int i = 0; i < 100 && received.size() < 3; i++) {
                Thread.sleep(50);
            }
        }
        // One listener accepts the connections one after another, so the entries follow the
        // connection order: JOB-A, JOB-B, then JOB-AJOB-B.
        assertEquals(List.of("JOB-A", "JOB-B", "JOB-AJOB-B"), received);
    }

    @Test
    void migrateCopiesTheStateFolderFoundUnderTheSource() throws Exception {
        // The state folder is two levels below the -dir folder, old/prev, so the source must be
        // searched.
        Path source = Files.createDirectories(dir.resolve("old/prev/deep/SOARState"));
        Files.writeString(Files.createDirectory(source.resolve("sub")).resolve("data.txt"), "state");
        // The description, version and buildDate values are expected back joined by spaces in the
        // output.
        Files.writeString(source.resolve("ProductVersion.properties"),
                          "description=SOAR Old\nversion=1.0\nbuildDate=2001-01-01\n");
        Files.createDirectory(dir.resolve("inst"));

        // run() passes the leading -D argument to the child as a system property, placed before
        // the class name; stateLocations sends the copy to inst/SOARState.
        assertEquals(0, run("-Dcom.solvatro.DPP.SOAR.stateLocations=inst/SOARState", "migrate", "-dir", "old/prev"), out);
        // data.txt is copied together with its sub folder.
        assertEquals("state", Files.readString(dir.resolve("inst/SOARState/sub/data.txt")));
        assertTrue(out.contains("SOAR Old 1.0 2001-01-01"), out);
        assertTrue(out.contains("The product has now been migrated"), out);
    }

    @Test
    void migrateReportsNothingMigratedWhenNoStateFolderIsFound() throws Exception {
        Files.createDirectories(dir.resolve("old/prev/other"));
        Files.createDirectory(dir.resolve("inst"));

        // The exit code is left unchecked. Only the absence of a copy and the message are
        // asserted.
        run("-Dcom.solvatro.DPP.SOAR.stateLocations=inst/SOARState", "migrate", "-dir", "old/prev");
        assertFalse(Files.exists(dir.resolve("inst/SOARState")));
        assertFalse(out.contains("The product has now been migrated"), out);
        assertTrue(out.contains("none of the expected state directories"), out);
    }

    @Test
    void resetRemovesTheStateFoldersWhenNoSOARRuns() throws Exception {
        Files.createDirectories(dir.resolve("SOARState/sub"));
        Files.writeString(dir.resolve("SOARState/ProductVersion.properties"), "description=SOAR\nversion=2.0\n");
        Files.createDirectories(dir.resolve("Other/sub"));

        // The two locations are joined with File.pathSeparator, and both are expected to be
        // removed.
        assertEquals(0, run("-Dcom.solvatro.DPP.SOAR.stateLocations=SOARState" + File.pathSeparator + "Other",
                            "reset"), out);
        assertFalse(Files.exists(dir.resolve("SOARState")));
        assertFalse(Files.exists(dir.resolve("Other")));
        // The question names the description and version from ProductVersion.properties. Its
        // default answer on the console lets the reset go ahead.
        assertTrue(out.contains("Choose Yes to reset SOAR 2.0 to its defaults."), out);
        assertTrue(out.contains("The product has now been reset to its defaults."), out);
    }

    @Test
    void badCommandLinesAreRefusedWithTheReason() throws Exception {
        // In each row, the first entry is the text expected in the output; the rest is the command
        // line.
        String[][] cases = {
            { "Missing option: -dir", "ripExec" },
            { "-ripPriority : Bad priority : highest", "ripExec", "-dir", ".", "-ripPriority", "highest" },
            { "negative instance number", "pdfserverExec", "-dir", ".", "-pdfInstance", "-1" },
            { "-fqdn : More than one networking mode set", "localhostpolicy", "-ip", "-fqdn" },
            { "No files specified", "socketSend", "-file" },
            { "Unknown command: nosuch", "nosuch" },
        };
        for (String[] c : cases) {
            // Every bad command line must exit with 1. out is replaced by each run, so the message
            // shows the failing case.
            assertEquals(1, run(Arrays.copyOfRange(c, 1, c.length)), out);
            assertTrue(out.contains(c[0]), out);
        }
    }

    private void makeExecutables() throws Exception {
        for (String exe : new String[] { "rip.exe", "roam.exe", "pdf.exe", "pf.exe" }) {
            Files.writeString(dir.resolve(exe), "");
        }
    }

    /** Checks the arguments file: its header names the part class, then one argument a line. */
    private void assertArguments(String leafName, String partClass, String... arguments) throws Exception {
        // The whole file is compared, so any extra line fails the check.
        List<String> expected = new ArrayList<>(List.of("# PartDetails arguments file for " + PARTS + partClass));
        expected.addAll(List.of(arguments));
        assertEquals(expected, Files.readAllLines(dir.resolve(leafName)));
    }
}
