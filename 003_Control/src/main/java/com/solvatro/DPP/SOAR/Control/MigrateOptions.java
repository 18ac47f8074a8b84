/*
 * Copies the persistent state directories of an earlier installation into this one. Option
 * processors set _askFirst and _sourceBaseDir while the command line is parsed. overallPostProcess
 * then checks that a GUI is present where one is needed, builds _targetFiles from the state
 * locations, and refuses to go on if any target already exists. execute asks the user first if
 * required, shuts down running services, and gets a source directory from a chooser when none was
 * given. migrate then finds a directory named like each target under the source, confirms the list
 * and copies each tree. _targetFiles must be filled by overallPostProcess before execute,
 * askSourceDir or migrate run.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.CORBA.Persist.FilePersistentManager;
import com.solvatro.CORBA.Persist.PersistentProductVersion;
import com.solvatro.JavaFWOS;
import com.solvatro.io.DirectoryFileFilter;
import com.solvatro.io.HqnFile;
import com.solvatro.util.BadOptionException;
import com.solvatro.util.OperationFailedException;
import com.solvatro.util.StandardUtils;

import java.io.File;
import java.io.IOException;

/**
 *  Options for migrating the persistent state of a previous installation.
 */
public class MigrateOptions extends ControlOptions {
    // attributes

    // Options
    private boolean _askFirst;
    /**
     * Root under which each earlier state directory is searched for by name. It is set by the dir
     * option or later by askSourceDir, and stays null until one of them succeeds.
     */
    private HqnFile _sourceBaseDir;

    // other
    private HqnFile[] _targetFiles;
    /**
     * Description and version of this installation, used only in prompts. overallPostProcess fills
     * them, with placeholder text when no version info can be read.
     */
    private String _targetProductDescription;
    private String _targetProductVersion;
    /**
     * Deepest recursion level of findSubdirectory. A call at depth 0 looks at the children of the
     * base, so a match can be found up to five levels below the base directory.
     */
    private static final int MAX_DEPTH = 4;

    // processors

    protected void addProcessors(ProcessorMap map) {
        // Inherited options are registered first. askFirst and noAskFirst are two instances of one
        // processor class with opposite polarity, both writing _askFirst.
        super.addProcessors(map);
        map.setUnprefixed("askFirst", new AskFirstProcessor(true));
        map.setUnprefixed("noAskFirst", new AskFirstProcessor(false));
        map.setUnprefixed("dir", new DirectoryProcessor());
    }
    
    protected String getDescriptionOrNull() {
        return "Copies persistent states between installations of SOAR.";
    }

    /**
     * Runs once all options are read, so the GUI checks see the final _askFirst and
     * _sourceBaseDir. It also fixes _targetFiles, which askSourceDir and migrate walk by index.
     */
    protected void overallPostProcess() throws BadOptionException {
        // handle switches for which postprocessing has to wait
        // until everything has been read
        super.overallPostProcess();

        // if asking first, we need a GUI to ask
        if (_askFirst && !hasGUI())
            throw new BadOptionException("Cannot ask user about migrate, as GUI not enabled");

        // if no source, we need a GUI to get the source
        if (null == _sourceBaseDir && !hasGUI())
            throw new BadOptionException("No source directory specified and GUI not enabled");
        
        String[] stateLocs;
        try {
            // An IOException here becomes an Error rather than a BadOptionException, so it is not
            // reported as a bad option.
            stateLocs = getStateLocations();
        } catch (IOException e) {
            throw new Error("Cannot get SOAR state location", e);
        }

        try {
            PersistentProductVersion prodVer = getProductVersionOrNull();
            if (null != prodVer) {
                _targetProductDescription = prodVer.getProductDescription();
                _targetProductVersion = prodVer.getProductVersion();
            } else {
                _targetProductDescription = "this product";
                _targetProductVersion = "this version";
            }
        } catch (IOException e) {
            throw new Error("Cannot read product version info", e);
        }
            
        // Each state location becomes one target. The first one that already exists is reported to
        // the user and ends option processing, so copyTree in migrate is only reached for targets
        // that were absent when the options were checked.
        int n = stateLocs.length;
        _targetFiles = new HqnFile[n];
        for (int i = 0; i < n; ++i) {
            _targetFiles[i] = new HqnFile(stateLocs[i]);
            if (_targetFiles[i].exists()) {
                String msg = "Cannot migrate because target directory already exists.\n"
                    + "Directory is: " + _targetFiles[i] + "\n"
                    + "If you really want to migrate, you must Reset to Defaults first.";
                report(msg);
                throw new BadOptionException("Cannot migrate because target directory already exists: " + _targetFiles[i]);
            }
        }
    }

    /**
     * Each step below can clear wantMigrate, and every later step tests it first. Declining the
     * shutdown or cancelling the directory chooser ends in a log line, not an exception.
     */
    public void execute() throws IOException,
                                 OperationFailedException {
        JavaFWOS.ensureBooted();

        // check if user really wants to migrate
        boolean wantMigrate = true;
        if (_askFirst
            && (!ask("Do you want to migrate the state of a previous installation\n"
                     + "of " + _targetProductDescription + ", into this installation?", false)))
            wantMigrate = false;

        // check if core services running. If so, they must be stopped
        // to start migrate
        if (wantMigrate && coreServicesAreRunning()) {
            // The shutdown prompt defaults to yes. If the user declines, the services keep running
            // and nothing is copied.
            if (ask("Parts of " + _targetProductDescription + " (or another SOAR product) are\n"
                    + " still running. To migrate the product, they must be shut down.\n"
                    + "Shut them down now?",
                    true)) {
                // user said yes
                shutDownSOAR(StandardUtils.NO_STRINGS, true, false);
            } else {
                report("Because you chose not to shut down the parts of the product\n"
                       + "that are still running, it cannot be migrated.\n"
                       + "Run this program again when you want to go ahead with the migration.");
                wantMigrate = false;
            }
        }
        
        // _sourceBaseDir can only be null here when no dir option was given, and
        // overallPostProcess allowed that only with a GUI present, so the chooser can be shown.
        if (wantMigrate && null == _sourceBaseDir) {
            // ask user for source directory
            HqnFile sourceDir = askSourceDir();
            if (null == sourceDir) wantMigrate = false;
            else _sourceBaseDir = sourceDir;
        }
        
        if (wantMigrate) {
            migrate();
        } else
            log("Not migrating state.");
    }

    /**
     * Shows the directory chooser until a choice passes every check, or returns null if the user
     * cancels. The checks run in order: the choice must be neither inside nor above the current
     * directory, it must have subdirectories, and it must hold a directory named like one of the
     * targets within findSubdirectory's depth.
     */
    private HqnFile askSourceDir() throws IOException {
        boolean valid = false;
        HqnFile sourceBaseDir = null;

        // note where we want to migrate to
        String userDirName = System.getProperty("user.dir");
        // Falls back to the relative path "." when the user.dir property is missing. Its canonical
        // absolute path is what each chosen path is compared against.
        HqnFile userDir = (null == userDirName) ? new HqnFile(".") : new HqnFile(userDirName);
        String userDirPath = userDir.getCanonicalHqnFile().getAbsolutePath();
        String msg;
        
        while (!valid) {
            sourceBaseDir = ControlMain.getSingleton().chooseDir("Source Directory for Previous Installation State", null, userDir);
            if (null != sourceBaseDir) {
                valid = true;
                String sourcePath = sourceBaseDir.getCanonicalHqnFile().getAbsolutePath();
                HqnFile[] subdirs = sourceBaseDir.listHqnFiles(new DirectoryFileFilter());
                // Comparison is by whole names of the canonical paths, so a sibling such as
                // inst-old is not below inst. For example, choosing the current directory itself
                // would match both this test and the next one, and is caught here first.
                if (isSameOrBelow(sourcePath, userDirPath)) {
                    valid = false;
                    msg = "Chosen directory is a subdirectory of the current directory. That\n"
                        + "cannot be a valid directory for the previous installation.\n"
                        + "Please choose again.";
                    report(msg);
                } else if (isSameOrBelow(userDirPath, sourcePath)) {
                    valid = false;
                    msg = "Chosen directory is a parent of the current directory. That\n"
                    + "cannot be a valid directory for the previous installation.\n"
                    + "Please choose again.";
                    report(msg);
                } else if (null == subdirs || 0 == subdirs.length) {
                    // has no subdirectories
                    valid = false;
                    msg = "Chosen directory has no subdirectories. That cannot be\n"
                        + "a valid directory for the previous installation.\n"
                        + "Please choose again.";
                    report(msg);
                } else {
                    // do we have at least one of the subdir we're looking for?
                    int nTarget = _targetFiles.length;
                    boolean foundOne = false;
                    // Stops at the first target name found, because one match is enough to accept
                    // the directory. migrate searches for every target again.
                    for (int i = 0; i < nTarget; ++i) {
                        if (null != findSubdirectory(sourceBaseDir, _targetFiles[i].getName(),
                                                     0)) {
                            foundOne = true;
                            break;
                        }
                    }
                    if (!foundOne) {
                        valid = false;
                        msg = "Cannot migrate because none of the expected state directories\n"
                            + "were found in or below: " + sourceBaseDir + "\n\n"
                            + "Note that you must choose a directory that corresponds to the\n"
                            + "Core SOAR Services of " + _targetProductDescription + ". A top-level\n"
                            + "installation directory is not specific enough.\n\n"
                            + "Consult documentation for further guidance.\n\n"
                            + "Please choose again.";
                        report(msg);
                    }
                }
            } else {
                // user aborted
                return null;
            }
        }
        
        return sourceBaseDir;
    }
    
    /**
     * Builds one confirmation message listing every source directory found, and copies only after
     * the user agrees.
     */
    private void migrate() throws IOException,
                                  OperationFailedException {
        // double-check with user
        int nTarget = _targetFiles.length;
        StringBuffer msgBuf = new StringBuffer();
        msgBuf.append("Confirm whether you wish to migrate: -\n\n");
        // sourceFiles runs parallel to _targetFiles. Entry i stays null when no directory named
        // like target i exists under the source, and that target is then left out of both the
        // message and the copy.
        HqnFile[] sourceFiles = new HqnFile[nTarget];
        int nSource = 0;
        for (int i = 0; i < nTarget; ++i) {
            sourceFiles[i] = findSubdirectory(_sourceBaseDir,
                                              _targetFiles[i].getName(),
                                              0);
            if (null != sourceFiles[i]) {
                ++nSource;
                msgBuf.append(sourceFiles[i].getAbsolutePath());

                // The stored product version of the source is read only to describe it in the
                // message. A null result just leaves out the version line for that directory.
                FilePersistentManager fpMgr = new FilePersistentManager(sourceFiles[i]);
                PersistentProductVersion srcProdVer = fpMgr.readProductVersion();
                if (null != srcProdVer) {
                    msgBuf.append("\n    ");
                    msgBuf.append(srcProdVer.getProductDescription()).append(' ');
                    msgBuf.append(srcProdVer.getProductVersion()).append(' ');
                    msgBuf.append(srcProdVer.getBuildDate());
                }
                msgBuf.append("\n\n");
            }
        }

        if (0 == nSource) {
            report("Cannot migrate because none of the expected state directories\n"
                   + "were found in or below: " + _sourceBaseDir);
            log("Not migrating state.");
            return;
        }

        // The confirmation defaults to yes. Targets are copied one after another in index order,
        // and an IOException from one copy ends the loop with earlier targets already copied.
        if (ask(msgBuf.toString(), true)) {
            // go ahead
            for (int i = 0; i < nTarget; ++i) {
                if (null != sourceFiles[i])
                    migrateDir(sourceFiles[i], _targetFiles[i]);
            }
            reportFinal("The product has now been migrated to the new version.\n"
                        + "You can start the new version now. Note that there may be\n"
                        + "a delay when starting it for the first time.");
        } else {
            log("User chose not to migrate.");
        }
    }

    private void migrateDir(HqnFile sourceDir, HqnFile targetDir) throws IOException {
        log("Migrating: " + sourceDir + " to: " + targetDir);
        // copyTree builds targetDir from the source tree. overallPostProcess checked that
        // targetDir did not exist.
        sourceDir.copyTree(targetDir);
        log("Finished migrating: " + sourceDir);
    }

    private static boolean isSameOrBelow(String path, String base) {
        if (path.equals(base)) return true;
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Depth-first search for a directory named requiredName. Children of existingDir are checked
     * first, and only if none matches is each subdirectory searched in listing order with depth +
     * 1. Example: with base/a/x/state and base/b/state, a search for state from base matches
     * nothing at the first level, goes into a and then x, and returns base/a/x/state before b is
     * tried. A null listing raises IOException instead of counting as no match.
     */
    private HqnFile findSubdirectory(HqnFile existingDir, final String requiredName, int depth) throws IOException {
        // The filter keeps only directories whose last name equals requiredName exactly, compared
        // with String.equals.
        HqnFile[] allSubs = existingDir.listHqnFiles(new DirectoryFileFilter() {
                                                         public boolean accept(File pathName) {
                                                             String name = pathName.getName();
                                                             return (super.accept(pathName)
                                                                     && name.equals(requiredName));
                                                         }
                                                     });
        if (null == allSubs) {
            throw new IOException("Failed to enumerate subdirectories in: " + existingDir);
        } else if (0 < allSubs.length) {
            // found one
            return allSubs[0];
        } else {
            // none. See if can go deeper
            if (depth < MAX_DEPTH) {
                // Second listing, with the plain directory filter, gets every subdirectory to
                // recurse into.
                allSubs = existingDir.listHqnFiles(new DirectoryFileFilter());
                if (null == allSubs)
                    throw new IOException("Failed to enumerate subdirectories in: " + existingDir);
                int nSubs = allSubs.length;
                for (int i = 0; i < nSubs; ++i) {
                    HqnFile r = findSubdirectory(allSubs[i], requiredName, 1 + depth);
                    if (null != r) return r;
                }
            }

            // didn't find it
            return null;
        }
    }

    // inner classes
    private final Settable _askFirstSettable = new SetFlag();
    /**
     * Both polarities write _askFirst through setFlag and record into the shared
     * _askFirstSettable. getDefault supplies false.
     */
    class AskFirstProcessor extends FlagProcessor {
        AskFirstProcessor(boolean polarity) {
            super(DEFAULTED, polarity, _askFirstSettable);
        }
        protected void setFlag(boolean v) { _askFirst = v; }
        protected boolean getDefault() { return false; }
        public String helpExplain() {
            return (_polarity ? "Ask first, whether user wants to migrate"
                    : "Go straight into migrate, without asking");
        }
    }

    class DirectoryProcessor extends StringProcessor {
        DirectoryProcessor() {
            super(MigrateOptions.this, OPTIONAL);
        }

        /**
         * StandardUtils.unquote strips quoting before the path is used. The path must be a
         * directory with at least one subdirectory, or a BadOptionException is thrown.
         */
        public void set(String v) throws BadOptionException {
            _sourceBaseDir = new HqnFile(StandardUtils.unquote(v));
            if (!_sourceBaseDir.isDirectory())
                throw new BadOptionException("Not a directory: " + v);
            HqnFile[] subdirs = _sourceBaseDir.listHqnFiles(new DirectoryFileFilter());
            if (null == subdirs || 0 == subdirs.length)
                throw new BadOptionException("No subdirectories in source directory: " + v);
        }
        
        public String helpExplain() {
            return "Base directory for source of previous installation state";
        }
        public String helpArgs() {
            return "Directory path";
        }
    }
}
