/*
 * Runs ControlMain as a user does, for the tests of the control tool: in a child JVM with the
 * build's class path, in a scratch working folder, on the console (no display, no input, so every
 * question takes its default) or on the display. The name service is looked for on
 * nameServicePort, or, while that is 0, on a free port where none runs.
 */
package com.solvatro.DPP.SOAR.Control;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.io.TempDir;

abstract class ControlMainRuns {
    /** target/classes, target/lib (the runtime jars) and target/test-classes. */
    private static final Path CLASSES = Path.of("target", "classes").toAbsolutePath();
    private static final String CLASS_PATH = CLASSES + File.pathSeparator
        + CLASSES.resolveSibling("lib").resolve("*") + File.pathSeparator + CLASSES.resolveSibling("test-classes");

    @TempDir
    Path dir;

    /** What the last run printed, stdout and stderr together. */
    String out;

    /** Port of the name service that the runs look for; 0 for a free one. */
    int nameServicePort;

    /** A port where nothing listens. */
    static int freePort() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** The java command with the build's class path, looking for the name service on the port. */
    static List<String> java(int nameServicePort) {
        return new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Dcom.solvatro.DPP.CORBA.nameServicePort=" + nameServicePort, "-cp", CLASS_PATH));
    }

    /** Runs ControlMain on the console; leading -D arguments are system properties. */
    int run(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        int i = 0;
        for (; i < args.length && args[i].startsWith("-D"); i++) {
            command.add(args[i]);
        }
        command.add(ControlMain.class.getName());
        command.addAll(Arrays.asList(args).subList(i, args.length));
        return runJava(true, command.toArray(new String[0]));
    }

    /** Runs java in dir with no input, on the console or on the display, and keeps its output. */
    int runJava(boolean console, String... args) throws Exception {
        List<String> command = java(0 == nameServicePort ? freePort() : nameServicePort);
        command.addAll(Arrays.asList(args));
        Path output = dir.resolve("out.txt");
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
            .redirectOutput(output.toFile());
        if (console) {
            builder.environment().remove("DISPLAY");
        }
        Process process = builder.start();
        process.getOutputStream().close();
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        if (!ended) {
            process.destroyForcibly();
        }
        out = Files.readString(output);
        assertTrue(ended, "timed out: " + command + "\n" + out);
        return process.exitValue();
    }
}
