/*
 * Deletes every persistent state directory of this installation after up to two prompts. If core
 * services are running, the user must agree to shut them down, or nothing is deleted. The user
 * must then confirm the reset itself. Locations that do not exist are skipped, and the final
 * report appears only after that confirmation.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.CORBA.Persist.PersistentProductVersion;
import com.solvatro.io.HqnFile;
import com.solvatro.util.StandardUtils;

import java.io.IOException;

/**
 * Options for the reset program. All it does is erase the SOAR state directory.
 */
public class ResetOptions extends ControlOptions {
    public void execute() throws IOException {
        resetSOAR();
    }
    
    protected String getDescriptionOrNull() {
        return "Erases the SOAR persistent state.";
    }
    
    /**
     * Protected and final, so subclasses can call this sequence but not replace it. prodName falls
     * back to generic text when no version info is stored.
     */
    protected final void resetSOAR() throws IOException {
        PersistentProductVersion prodVer = getProductVersionOrNull();
        String prodName = null == prodVer ? "the product" : prodVer.getProductDescription() + ' ' + prodVer.getProductVersion();

        // check if core services running. If so, they must be stopped
        // before the reset
        if (coreServicesAreRunning()) {
            if (ask("Parts of " + prodName + " are still running.\n"
                    + "To reset the product to its defaults, they need to be shut down.\n"
                    + "Shut them down now?",
                    true)) {
                // user said yes
                shutDownSOAR(StandardUtils.NO_STRINGS, true, false);
                
                // allow a moment for final process destruction (necessary?)
                try {
                    // Waits one second after the shutdown before deleting. An interrupt only ends
                    // the wait early, and deletion still goes ahead.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    ;
                }
            } else {
                report("Because you chose not to shut down the parts of the product\n"
                       + "that are still running, it cannot be reset to its defaults.\n"
                       + "Run this program again when you want to go ahead with the reset.");
                return;
            }
        }
        
        // check with user
        if (ask("Choose Yes to reset " + prodName + " to its defaults.",
                true)) {
            // go ahead
            String[] stateLocs = getStateLocations();
            // State locations are read only after the user confirms. Missing directories are
            // skipped, so a second reset in a row deletes nothing and still reports success.
            for (int i = 0; i < stateLocs.length; ++i) {
                HqnFile stateDir = new HqnFile(stateLocs[i]);
                if (stateDir.exists()) {
                    log("Deleting state directory: " + stateDir);
                    stateDir.deleteDir();
                    log("Finished deleting directory: " + stateDir);
                }
            }
            reportFinal("The product has now been reset to its defaults.\n"
                        + "You can start it again now. Note that there will be a delay\n"
                        + "when starting it for the first time after this reset.");
        }
    }
}
