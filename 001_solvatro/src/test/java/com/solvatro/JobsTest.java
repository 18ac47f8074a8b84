/*
 * Runs the library's own jobs as a user does, each in a child JVM with a scratch working folder:
 * XMLWellFormed on a folder, the HQNlogger self-test, and BrowserControl opening a URL through the
 * htmlview stand-in in stubs/.
 */
package com.solvatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvatro.util.BrowserControl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks each job by its exit code and by the files it leaves in the temporary folder. run starts
 * a child JVM with both class folders on the class path and dir as the working folder, sends
 * stdout and stderr to out.txt and err.txt, and waits up to 60 seconds. codeSource finds each
 * class folder from where its class was loaded. The browser test finds stubs two folders above the
 * main classes folder.
 */
class JobsTest {
    /** target/classes and target/test-classes, wherever the build put them. */
    private static final Path CLASSES = codeSource(HQNlogger.class);
    private static final Path TEST_CLASSES = codeSource(JobsTest.class);

    @TempDir
    Path dir;

    @Test
    void xmlWellFormedReportsEachXmlFileAndExitsOneForABadOne() throws Exception {
        // A well-formed file, a malformed one with an upper-case extension, and a .txt file: the
        // .XML file must be checked and the .txt file must not be reported.
        Path xml = Files.createDirectory(dir.resolve("xml"));
        Files.writeString(xml.resolve("good.xml"), "<a><b/></a>");
        Files.writeString(xml.resolve("bad.XML"), "<a><b></a>");
        Files.writeString(xml.resolve("notes.txt"), "<");

        // Exit code 1 is expected because one of the two XML files is malformed.
        assertEquals(1, run(Map.of(), "com.solvatro.util.XMLWellFormed", xml.toString()));
        String out = Files.readString(dir.resolve("out.txt"));
        assertTrue(out.contains("good.xml ... is well-formed"), out);
        assertTrue(out.contains("bad.XML ... is NOT well-formed"), out);
        assertFalse(out.contains("notes.txt"), out);
    }

    @Test
    void loggerSelfTestLineReachesTheLogFileEvenWhenMainThrows() throws Exception {
        // The job must exit with 1, yet the error line must still have been written to logger.log
        // in the working folder.
        assertEquals(1, run(Map.of(), "com.solvatro.HQNlogger", "logFailError"));
        String log = Files.readString(dir.resolve("logger.log"));
        assertTrue(log.contains(" - test subject: ERROR: test message: [ JobID = 5 ]"), log);
    }

    @Test
    void browserControlRunsHtmlviewFoundOnThePath() throws Exception {
        // For example target/classes goes up to the project folder, and then into stubs.
        Path stubs = CLASSES.getParent().getParent().resolve("stubs");
        Path urls = dir.resolve("urls.txt");
        // Putting stubs first on PATH makes its htmlview the one found; the URL is expected in the
        // file that HTMLVIEW_LOG names.
        Map<String, String> env = Map.of("PATH", stubs + File.pathSeparator + System.getenv("PATH"),
                                         "HTMLVIEW_LOG", urls.toString());

        assertEquals(0, run(env, DisplayURL.class.getName(), "http://localhost/index.html"));
        assertEquals("http://localhost/index.html\n", Files.readString(urls));
    }

    /** Opens the URL given and exits with the launcher's exit code. */
    public static final class DisplayURL {
        public static void main(String[] args) throws Exception {
            // The exit code passed on is the launched process's own, read once waitFor returns.
            System.exit(BrowserControl.displayURL(args[0]).waitFor());
        }
    }

    /** Runs java with the given arguments in dir; stdout goes to out.txt, stderr to err.txt. */
    private int run(Map<String, String> env, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", CLASSES + File.pathSeparator + TEST_CLASSES));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile())
            .redirectOutput(dir.resolve("out.txt").toFile())
            .redirectError(dir.resolve("err.txt").toFile());
        // environment() starts as a copy of this JVM's environment, so putAll only adds or
        // overrides entries.
        builder.environment().putAll(env);
        Process process = builder.start();
        // The timed waitFor returns false if the child is still running, and the message names its
        // main class.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "timed out: " + args[0]);
        return process.exitValue();
    }

    private static Path codeSource(Class<?> c) {
        try {
            // toURI turns escapes such as %20 back into characters before the Path is made.
            return Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
