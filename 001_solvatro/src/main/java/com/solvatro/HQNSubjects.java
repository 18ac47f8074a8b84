package com.solvatro;

import com.solvatro.util.Key;

/**
 * Constants denoting the various subjects which can be traced.  When
 * more subjects are added to the set passed to HQNdebug.trace and
 * HQNdebug.traceEnter, they should be added here along with some
 * descriptive text.
 *
 */
public interface HQNSubjects
{
    /**
     * The default subject for tracing.
     */
    Key DEFAULT = Key.lookup("Default");

    /**
     * Used to indicate that there is no associated subject to
     * HQNdebug.trace() calls.
     */
    Key NOSUBJECT	   = Key.lookup("NoSubject");


    /**
     * Tracing relating to the allocator module.
     */
    Key ALLOCATION	       = Key.lookup("Allocation");


    /**
     * Tracing relating to initialisation.
     */
    Key INIT	= Key.lookup("Init");


    /**
     * Tracing relating to the WorkerThread module.
     */
    Key WORKER_THREAD  = Key.lookup("WorkerThread");


    /**
     * Tracing relating to the Application module.
     */
    Key APPLICATION	       = Key.lookup("Application");


    /**
     * Tracing relating to the InputStreamCollector module.
     */
    Key COLLECTOR      = Key.lookup("InputStreamCollector");


    /**
     * Tracing relating to the Commands Application.
     */
    Key COMMANDS_APP   = Key.lookup("CommandsApp");


    /**
     * Tracing relating to the hqn file system
     */
    Key FWOS_FILE   = Key.lookup("FWOSFile");


    /**
     * Subject for java.io.File
     */
    Key FILE = Key.lookup("File");

    /**
     * Tracing relating to execing commands
     */
    Key EXEC   = Key.lookup("File.Exec");
}
