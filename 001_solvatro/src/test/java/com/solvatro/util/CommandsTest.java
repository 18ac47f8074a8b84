/*
 * Commands picks the options class by command name and AbstractOptions parses the rest: values
 * of several words, defaults, flags, unknown and missing options, the automatic -help text and
 * @file command files.
 */
package com.solvatro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {

    /** -name text (required), -count n (default 3), -verbose. */
    public static class SendOptions extends AbstractOptions {
        String name;
        Integer count;
        boolean verbose;

        /**
         * Commands is given this class, not an instance, and the usage test shows a class that
         * cannot be made is skipped, so this public no-argument constructor is what lets
         * SendOptions be created.
         */
        public SendOptions() {
        }

        protected void addProcessors(ProcessorMap map) {
            // REQUIRED makes parsing fail with "Missing option: -name" when -name is absent.
            map.putUnprefixed("name", new StringProcessor(this, REQUIRED) {
                protected void set(String rhs) { name = rhs; }
                public String helpExplain() { return "Who to send to"; }
            });
            // DEFAULTED lets getDefault supply 3 when -count is not given, and the help text shows
            // it as "Default = 3".
            map.putUnprefixed("count", new IntProcessor(DEFAULTED) {
                protected Integer getDefault() { return 3; }
                protected void set(Integer rhs) { count = rhs; }
                public String helpExplain() { return "How many"; }
            });
            // A flag takes no value; setFlag sets verbose when -verbose appears.
            map.putUnprefixed("verbose", new FlagProcessor(OPTIONAL, true) {
                protected void setFlag(boolean b) { verbose = b; }
                public String helpExplain() { return "Say more"; }
            });
        }
    }

    private static Commands commands() {
        Commands commands = new Commands();
        commands.add("Send", SendOptions.class);
        return commands;
    }

    @Test
    void goodCommandLine() throws Exception {
        // The command name matches without regard to case, "SEND" for "Send", and the words after
        // -name up to the next option are joined with one space into "Jane Doe".
        SendOptions options = (SendOptions) commands().parseCommandLine(
            new String[] {"SEND", "-name", "Jane", "Doe", "-verbose"});
        assertEquals("Jane Doe", options.name);
        // -count is not given, so the default 3 applies.
        assertEquals(3, options.count);
        assertTrue(options.verbose);

        // -5 is taken as the value of -count, not as an option of its own.
        options = (SendOptions) commands().parseCommandLine(new String[] {"send", "-count", "-5", "-name", "x"});
        assertEquals(-5, options.count);
        // A command name that was never added gives null rather than an exception.
        assertNull(commands().parseCommandLine(new String[] {"receive"}));
    }

    @Test
    void badCommandLines() {
        Commands commands = commands();
        assertEquals("-bogus : unknown option", assertThrows(BadOptionException.class,
            () -> commands.parseCommandLine(new String[] {"send", "-name", "x", "-bogus"})).getMessage());
        assertEquals("Missing option: -name", assertThrows(BadOptionException.class,
            () -> commands.parseCommandLine(new String[] {"send", "-count", "2"})).getMessage());
        // -verbose directly after -name is read as the next option, so -name is left without text.
        assertEquals("-name : missing text", assertThrows(BadOptionException.class,
            () -> commands.parseCommandLine(new String[] {"send", "-name", "-verbose"})).getMessage());
        // "two" is not a number, and the message names both the option and the text that was
        // rejected.
        assertEquals("-count : Bad number : two", assertThrows(BadOptionException.class,
            () -> commands.parseCommandLine(new String[] {"send", "-count", "two"})).getMessage());
        // -help stops parsing with a UsageException whose message is the help text, built from
        // each option's name, explanation and default.
        String usage = assertThrows(AbstractOptions.UsageException.class,
            () -> commands.parseCommandLine(new String[] {"send", "-help"})).getMessage();
        assertTrue(usage.contains("-name") && usage.contains("Who to send to") && usage.contains("Default = 3"), usage);
    }

    @Test
    void usageSkipsCommandWhoseOptionsCannotBeMade() {
        Commands commands = commands();
        // Options of type AbstractOptions cannot be made for a command, so usage has to skip
        // Broken and still print the help for Send.
        commands.add("Broken", AbstractOptions.class);
        StringWriter text = new StringWriter();
        commands.usage(new PrintWriter(text));
        assertTrue(text.toString().contains("Who to send to"), text.toString());
    }

    @Test
    void commandFile(@TempDir Path dir) throws Exception {
        // The file holds a comment line starting with #, a blank line, two send lines and one
        // receive line.
        Path file = Files.writeString(dir.resolve("commands.txt"),
            "# two sends\nsend -name first\n\nsend -name second -count 7\nreceive\n");
        // A path after @ makes each line of that file a command line of its own.
        AbstractOptions[] all = commands().parseCommandLineExt(new String[] {"@" + file});
        // Only the two send lines give options: the comment and the blank line are skipped, and
        // receive, which gives null as in goodCommandLine, is left out.
        assertEquals(2, all.length);
        assertEquals("first", ((SendOptions) all[0]).name);
        // The second send line sets -count 7 in place of the default.
        assertEquals(7, ((SendOptions) all[1]).count);
    }
}
