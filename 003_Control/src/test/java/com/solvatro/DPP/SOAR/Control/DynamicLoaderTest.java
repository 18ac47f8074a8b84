/*
 * Runs the core-services launcher, DynamicLoader, as a user does: in a child JVM on the console,
 * on a coreconfig naming the arguments files that the control tool's ripExec and roamExec
 * commands wrote, and on single classes named by classToRun that it cannot run. The parts are the
 * stand-ins in stubs/. The child JVMs run through ControlMainTest's helpers, in this test's folder.
 */
package com.solvatro.DPP.SOAR.Control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvatro.application.Application;
import com.solvatro.application.DynamicLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DynamicLoaderTest {
    private static final String LOADER = DynamicLoader.class.getName();
    private static final String PARTS = "com.solvatro.DPP.SOAR.CoreServices.";

    @TempDir
    Path dir;

    /** Runs ControlMain or java in dir and keeps what the run printed in its out. */
    private final ControlMainTest runner = new ControlMainTest();

    @BeforeEach
    void runInDir() {
        runner.dir = dir;
    }

    @Test
    void runsThePartsOfTheCoreconfigInOrderWithTheirArguments() throws Exception {
        Files.writeString(dir.resolve("rip.exe"), "");
        Files.writeString(dir.resolve("roam.exe"), "");
        Files.createDirectory(dir.resolve("cfg"));
        assertEquals(0, runner.run("ripExec", "-dir", "cfg", "-ripExe", "rip.exe", "-ripInstance", "2"), runner.out);
        assertEquals(0, runner.run("roamExec", "-dir", "cfg", "-roamExe", "roam.exe"), runner.out);
        // The single-component commands write only the arguments files; coreconfig names them.
        Files.writeString(dir.resolve("cfg/coreconfig"),
                          PARTS + "RIPLauncher ripexec2.txt\n" + PARTS + "RoamLauncher roamexec.txt\n");

        assertEquals(0, runner.runJava(true, "-D" + Application.CONFIG_DIRECTORY + "=cfg", LOADER), runner.out);
        String log = Files.readString(dir.resolve("logger.log"));
        for (String part : List.of("RIPLauncher", "RoamLauncher")) {
            int running = log.indexOf(part + " : RUNNING");
            int ready = log.indexOf(part + " : READY");
            assertTrue(-1 < running && running < ready && ready < log.indexOf(part + " : FINISHED"), log);
        }
        assertTrue(log.indexOf("RIPLauncher : RUNNING") < log.indexOf("RoamLauncher : RUNNING"), log);
        assertTrue(log.contains("RoamLauncher: INFO: stand-in started with arguments [-roamExe, "
                                + dir.resolve("roam.exe") + "]"), log);
    }

    @Test
    void aClassThatIsNoPartOrDoesNotExistEndsTheRunWithTheLaunchersMessage() throws Exception {
        assertEquals(1, runner.runJava(true, LOADER, "-classToRun", "java.lang.Object"), runner.out);
        assertTrue(runner.out.contains("java.lang.Error: Class java.lang.Object does not implement Part"), runner.out);

        assertEquals(1, runner.runJava(true, "-Dcom.solvatro.application.classToRun=no.such.Part", LOADER), runner.out);
        assertTrue(runner.out.contains("java.lang.Error: java.lang.ClassNotFoundException: no.such.Part"), runner.out);
        List<String> log = Files.readAllLines(dir.resolve("logger.log"));
        assertTrue(log.get(log.size() - 1).endsWith(" - Application Manager: ERROR: no.such.Part"), log.toString());
    }
}
