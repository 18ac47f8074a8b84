/*
 * Runs the SOAR Control commands that talk to a running SOAR against the stand-in SOAR of stubs/
 * (SoarStandIn), each in a child JVM on a free port that ControlMain is pointed at. The commands
 * that leave SOAR running share one stand-in that knows the roams 7 and 8; those that shut it
 * down start their own. The tests check what ControlMain printed and what the stand-in was asked.
 */
package com.solvatro.DPP.SOAR.Control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvatro.DPP.CORBA.DPPConfig;
import com.solvatro.DPP.SOAR.StandIn.SoarStandIn;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Before each test, nameServicePort points run() at the shared SoarStandIn, so ControlMain finds
 * it through that port.
 */
class SoarCommandsTest extends ControlMainRuns {
    /**
     * Started once for the whole class with roams 7 and 8, and destroyed after all tests.
     */
    private static StandIn soar;

    @BeforeAll
    static void startSOAR() throws Exception {
        soar = new StandIn("-roam", "7", "-roam", "8");
    }

    @AfterAll
    static void stopSOAR() {
        soar.close();
    }

    @BeforeEach
    void useSOAR() {
        // Reset before each test, because some tests move nameServicePort to their own instance or
        // to 0.
        nameServicePort = soar.port;
    }

    @Test
    void pingFindsEachKindOfTargetAndSaysWhatIsWrong() throws Exception {
        // The exit codes seen here are 0 on success, 2 when the target is not in the name service
        // (rip 3) and 1 for a bad command line (abc).
        assertEquals(0, run("ping", "-rip", "0"), out);
        assertTrue(out.contains("Pinging SOAR.RIP./0./\nSuccessful ping"), out);
        assertEquals(0, run("ping", "-soar", "Control", "RemoteControl"), out);
        assertEquals(0, run("ping", "-name", "SOAR/JobLogger/JobLogServer"), out);
        assertEquals(2, run("ping", "-rip", "3"), out);
        assertTrue(out.contains("Target does not exist in name service"), out);
        assertEquals(1, run("ping", "-rip", "abc"), out);
        assertTrue(out.contains("Bad command line: -rip : Bad number : abc"), out);
    }

    @Test
    void startBrowserAsksTheRemoteControl() throws Exception {
        assertEquals(0, run("startBrowser"), out);
        // The request is handled in another process and its output is gathered by a reader thread,
        // so printed waits for the line.
        assertTrue(soar.printed("RemoteControl.start_web_browser_1\n"), soar.output.toString());
    }

    @Test
    void jobLoggerSetsProgressTypesAndDetailLevel() throws Exception {
        assertEquals(0, run("jobLogger", "-progress", "page", "render", "-detail", "pagebuffer"), out);
        // page and render are types 1 and 3, pagebuffer is level 3; a set keeps no order.
        assertTrue(soar.printed("JobLogRoot.t_set_some_attributes_1 detail_level_3=3"), soar.output.toString());
        // (?s) lets .* run across lines. Either order of 1 and 3 is accepted, since a set keeps
        // none.
        assertTrue(soar.output.toString().matches("(?s).*JobLogRoot.set_progress_level_4 (1 3|3 1)\n.*"),
                   soar.output.toString());
    }

    @Test
    void stopRoamClosesOrAbortsOnlyAKnownRoam() throws Exception {
        assertEquals(0, run("stopRoam", "-id", "7", "-close"), out);
        assertEquals(0, run("stopRoam", "-id", "8", "-abort"), out);
        // With neither -close nor -abort, an abort is requested, as the next check shows; the
        // unknown id 9 gives exit 2.
        assertEquals(2, run("stopRoam", "-id", "9"), out);
        assertTrue(out.contains("UnknownRoamID_1"), out);
        assertTrue(soar.printed("RoamServer.abort_roam_8 9: unknown roam id"), soar.output.toString());
        // The close of 7 and the abort of 8 must be consecutive lines in this order.
        assertTrue(soar.output.indexOf("RoamServer.close_roam_1 7\nRoamServer.abort_roam_8 8\n") >= 0,
                   soar.output.toString());
    }

    @Test
    void withoutAWebUIStartBrowserFailsAndShutdownStopsSOAR() throws Exception {
        // Shutdown ends the instance, so this test starts its own; try-with-resources destroys it
        // even when an assertion fails.
        try (StandIn noWebUI = new StandIn("-noWebUI")) {
            nameServicePort = noWebUI.port;
            assertEquals(2, run("startBrowser"), out);
            assertTrue(out.contains("The local running SOAR application does not have a Web interface."), out);
            // The local SOAR is asked, whichever host the name-service property names.
            assertEquals(0, run("-D" + DPPConfig.NAME_SERVICE_HOST + "=nohost.invalid", "shutdown"), out);
            assertTrue(out.contains("SOAR has been asked to shut down"), out);
            assertTrue(noWebUI.ended(), noWebUI.output.toString());
            assertTrue(noWebUI.output.indexOf("RemoteControl.shut_down_1") >= 0, noWebUI.output.toString());
        }
    }

    @Test
    void resetShutsTheRunningSOARDownFirst() throws Exception {
        Files.createDirectories(dir.resolve("SOARState/sub"));
        try (StandIn running = new StandIn()) {
            nameServicePort = running.port;
            assertEquals(0, run("reset"), out);
            // On the console the question takes its default, so SOAR is shut down before the
            // folder is removed.
            assertTrue(out.contains("Shut them down now?"), out);
            assertTrue(running.ended(), running.output.toString());
            assertFalse(Files.exists(dir.resolve("SOARState")));
        }
    }

    @Test
    void migrateShutsTheRunningSOARDownFirst() throws Exception {
        Files.writeString(Files.createDirectories(dir.resolve("old/prev/SOARState")).resolve("data.txt"), "state");
        try (StandIn running = new StandIn()) {
            nameServicePort = running.port;
            assertEquals(0, run("-Dcom.solvatro.DPP.SOAR.stateLocations=inst/SOARState", "migrate", "-dir", "old/prev"),
                         out);
            assertTrue(out.contains("Shut them down now?"), out);
            assertTrue(running.ended(), running.output.toString());
            assertEquals("state", Files.readString(dir.resolve("inst/SOARState/data.txt")));
        }
    }

    @Test
    void noNameServiceIsReportedQuickly() throws Exception {
        // 0 makes runJava pick a free port where no name service runs.
        nameServicePort = 0;
        long start = System.nanoTime();
        assertEquals(2, run("ping", "-rip", "0"), out);
        assertTrue(out.contains("Cannot ping: cannot contact local name service"), out);
        // The limit of 15 s is well under runJava's 60 s timeout.
        assertTrue(TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - start) < 15, "slow");
    }

    /** The stand-in SOAR in a child JVM on a free port; what it prints is gathered in output. */
    private static final class StandIn implements AutoCloseable {
        /**
         * freePort closes its socket, so the port is only free until the process below binds it.
         */
        final int port = freePort();
        /**
         * StringBuffer is synchronized; the reader thread appends while test threads read.
         */
        final StringBuffer output = new StringBuffer();
        private final Process process;

        StandIn(String... options) throws Exception {
            List<String> command = java(port);
            command.add(SoarStandIn.class.getName());
            command.addAll(Arrays.asList(options));
            // The process runs in the test JVM's working folder, not in dir, with stderr merged
            // into stdout.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = process.inputReader()) {
                    // The loop ends at end of stream when the process exits. An IOException also
                    // just ends the thread.
                    for (String line; null != (line = in.readLine()); ) {
                        output.append(line).append('\n');
                    }
                } catch (IOException ended) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            // The constructor blocks until the ready line appears, up to 30 s, and fails
            // otherwise.
            assertTrue(printed("SOAR stand-in ready"), output.toString());
        }

        /** Whether the stand-in has printed the text, waiting up to 30 s for it. */
        boolean printed(String text) throws InterruptedException {
            // 300 polls × 100 ms give the 30 s limit.
            for (int i = 0; i < 300 && output.indexOf(text) < 0; i++) {
                Thread.sleep(100);
            }
            return output.indexOf(text) >= 0;
        }

        /** Whether the stand-in has ended, waiting up to 10 s for it. */
        boolean ended() throws InterruptedException {
            // printed is checked only if the process exited within 10 s, and then it finds the
            // last line already gathered or waits for it.
            return process.waitFor(10, TimeUnit.SECONDS) && printed("SOAR stand-in has shut down");
        }

        public void close() {
            // destroy asks the process to end and does not wait for it.
            process.destroy();
        }
    }
}
