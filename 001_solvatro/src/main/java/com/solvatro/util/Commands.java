/*
 * Maps lowercased command names to options classes and turns a command line into configured
 * options. The first argument picks the class, which is instantiated through its no-argument
 * constructor, and the remaining arguments go to its parse and then postProcess.
 * parseCommandLineExt also accepts an @file argument whose lines are each parsed as a separate
 * command line, collecting one options object per recognised command. usage lists the registered
 * commands and then has each one's options parse a help option.
 */
package com.solvatro.util;

import com.solvatro.io.StreamUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

public final class Commands {
    
    /**
     * Keys are the lowercased command names, and values are the options classes registered by add.
     */
    private final Map _map =
        new ClosedHashMap();
    
    public String[] getCommands() {
        Set commands = _map.keySet();
        return (String[])commands.toArray(StandardUtils.NO_STRINGS);
    }
    
    public void add(String command, Class optionsClass) {
        // Lowercasing here and in createOptions makes command names case-insensitive. A second add
        // for the same name replaces the class.
        _map.put(command.toLowerCase(), optionsClass);
    }
    
    public AbstractOptions parseCommandLine(String[] args)
    throws BadOptionException {
        
        AbstractOptions options = null;
        
        int argn = 0, n = args.length;
        
        // An empty argument array or an unknown command yields null rather than an exception.
        if (argn < n)
            options = createOptions(args[argn]);
        
        if (null != options) {
            n--;
            // The command word is dropped so parse sees only the options; for example, {"build",
            // "-v"} passes {"-v"}.
            String[] shuffledArgs = new String[n];
            System.arraycopy(args, 1, shuffledArgs, 0, n);
            
            options.parse(shuffledArgs, AbstractOptions.CHECK_ALL);
            options.postProcess();
        }
        
        return options;
    }

    public AbstractOptions[] parseCommandLineExt(String[] args)
    throws BadOptionException, IOException {
        
        CircularArrayList al = new CircularArrayList();
        parseCommandLineExt(args, al);
        return (AbstractOptions[])al.toArray(
                   new AbstractOptions[al.size()]);
    }
    
    private void parseCommandLineExt(String[] args, CircularArrayList al)
    throws BadOptionException, IOException {
        
        int argn = 0, n = args.length;
        
        if (argn < n) {
            // After unquoting, a leading @ makes the rest of the arguments, rejoined with single
            // spaces, into the file name, so a name that contains spaces survives being split.
            String firstArg = StandardUtils.unquote(args[argn]);
            // "@file" reads one command line per line of the named file
            if (firstArg.startsWith("@")) {
                StringBuffer sb = new StringBuffer(firstArg.substring(1));
                for (argn = 1; argn < n; argn++)
                    sb.append(' ').append(StandardUtils.unquote(args[argn]));
                String fileName = sb.toString();
                
                CircularArrayList lines = StreamUtils.getLines(
                                          new FileInputStream(fileName));
                
                // Each line is split into arguments and fed back through this method, so a line
                // may itself start with @ and include another file.
                for (argn = 0, n = lines.size(); argn < n; argn++)
                    parseCommandLineExt(
                        StandardUtils.
                            splitArgs((String)lines.get(argn)), al);
            }
            else {
                // Arguments naming an unknown command add nothing to the list.
                AbstractOptions options = parseCommandLine(args);
                if (null != options)
                    al.add(options);
            }
        }
    }

    public void usage(PrintStream out) {
        // The other overload flushes the PrintWriter, and then out itself is flushed.
        usage(new PrintWriter(out));
        out.flush();
    }

    public void usage(PrintWriter out) {
        
        out.println("Valid commands are: -");
        
        StringBuffer sb = new StringBuffer();
        
        String[] commands = getCommands();
        for (int argn = 0; argn < commands.length; argn++) {
            sb.append("  ").append(commands[argn]);
            // Commas go between names only, not after the last one.
            if (argn < (commands.length - 1))
                sb.append(',');
        }
        
        out.println(sb);
        
        for (int argn = 0; argn < commands.length; argn++) {
            String command = commands[argn];
            out.println("");
            out.println(
                new StringBuffer("Command \"").append(command).append("\"").
                    toString());
            out.println("------------------------");
            out.println("");
            
            AbstractOptions options =
                createOptions(command);
            if (null == options)
                continue;
            
            try {
                // Each command's options parse only its own help option, built from its option
                // prefix; the message of any BadOptionException that parse raises is printed.
                options.parse(
                    new String[] {
                        new StringBuffer(options.getOptionPrefix()).append(
                            "help").toString()
                    });
            }
            catch (BadOptionException boe) {
                out.println(boe.getMessage());
            }
        }
        
        out.flush();
    }
    
    private AbstractOptions createOptions(String command) {
        
        AbstractOptions options = null;
            
        command   = command.toLowerCase();
        Class cls = (Class)_map.get(command);
        if (null != cls) {
            // Classes that cannot be instantiated are treated like unknown commands and give null.
            try {
                options = (AbstractOptions)cls.newInstance();
                    
                if (options instanceof Nameable)
                    ((Nameable)options).setName(command);
            }
            catch (IllegalAccessException iae) {
            }
            catch (InstantiationException ie) {
            }
        }
        
        return options;
    }
}
