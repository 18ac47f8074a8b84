/*
 * Runs a migration between two RIP software folders, either unattended from a file named
 * CommandFile in the working directory or interactively through a window. System properties are
 * set up first in both modes. An Upgrade is then driven from a source and a destination
 * RIPVersion, with the UpgradeGUI told when each upgrade starts and ends. The unattended path
 * resolves and checks both folders, builds the versions and runs once. The interactive path polls
 * the window every 200 ms until quit is requested, running one upgrade per Upgrade click.
 */
package com.solvatro.DPP.Migrate;

import com.solvatro.DPP.Migrate.gui.CommandFile;
import com.solvatro.DPP.Migrate.gui.MigrateLog;
import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.DPP.Migrate.upgrade.RIPVersion;
import com.solvatro.DPP.Migrate.upgrade.Upgrade;
import com.solvatro.DPP.Migrate.util.SystemProperty;

import java.io.File;
import java.io.FileNotFoundException;

/** Migrate is the main class for migrating from one version of Solvatro RIP to
    another. 
*/

public class Main {
    private void doMigrate () {
	Thread currentThread;

	boolean useCommandFile;

	CommandFile cmd = null;

	currentThread = Thread.currentThread();

	// See if a commandfile is provided.  If so run command file.  If not, present dialog.

	useCommandFile = true;

	// Init system properties used by the application.

	SystemProperty.init();
	
	// A missing file selects the interactive mode. Any other failure, including a file that lacks
	// either path, ends the run after a warning and never falls back to the window.
	try {
	    cmd = new CommandFile("CommandFile");
	}
	catch (FileNotFoundException e) {  // We failed to locate a command file.  
	    useCommandFile = false;
	}
	catch (Exception e) {  // We failed to open or read the command file.
	    UpgradeGUI.displayWarning("A problem occurred while reading the command file.");
	    return;
	} 
	
	// We have a command file... so skip invoking the GUI.  Construct an
	// Upgrader and perform the upgrade.

	if (useCommandFile) { 
	    // Still created so that startUpgrade, upgradeDone and closeDown bracket the run just as in
	    // the interactive path.
	    UpgradeGUI   gui = new UpgradeGUI(false);  // Don't present GUI.
	    Upgrade upgrade = new Upgrade();
	   
	    // Locate the source and destination rip software folders, then create appropriate objects to find
	    // out which version is being migrated and from which software folder.

	    String sourceSWFolder       = RIPVersion.getSWFolder(cmd.getSourceRip());
	    // The command file path is first passed through getSWFolder, and the existence check
	    // applies to the folder it returns.
	    File   sourceSoftwareFolder = new File (sourceSWFolder);

	    // A missing path and a plain file both fail here, stopping before the destination is
	    // looked at.
	    if (!sourceSoftwareFolder.exists() || !sourceSoftwareFolder.isDirectory()) {
		UpgradeGUI.displayWarning("Invalid Source Rip path", false);
		return;
	    }

	    String destinationSWFolder       = RIPVersion.getSWFolder(cmd.getDestinationRip());
	    File   destinationSoftwareFolder = new File (destinationSWFolder);

	    if (!destinationSoftwareFolder.exists() || !destinationSoftwareFolder.isDirectory()) {
		UpgradeGUI.displayWarning("Invalid Destination Rip path", false);
		return;
	    }

	    // Version and title strings are both read from the folder itself, so the command file
	    // supplies only the locations.
	    RIPVersion fromRip = RIPVersion.createRIPVersion(RIPVersion.getVersionString(sourceSWFolder),
							     sourceSWFolder, 
							     RIPVersion.getTitleString(sourceSWFolder));

	    RIPVersion toRip = RIPVersion.createRIPVersion(RIPVersion.getVersionString(destinationSWFolder),
							     destinationSWFolder,
							     RIPVersion.getTitleString(destinationSWFolder));
	    // A null from either creation ends the run without any message.
	    if ((fromRip == null) || (toRip == null))
		return;

	    gui.startUpgrade(fromRip, toRip);

	    // The outcome is reported in a dialog, and on failure it names the log file so the user
	    // can find details.
	    if (upgrade.doUpgrade(fromRip, toRip))
		UpgradeGUI.displayWarning("The migrate session was successful.");
	    else
		UpgradeGUI.displayWarning("The migrate session failed to complete. Please inspect the log file \""
					  + MigrateLog.getLogFileName() + "\" for further information.");
	    gui.upgradeDone();
	    gui.closeDown();
	}
	else { // No command file provided.

	    // Setup GUI so that user can select RIP version to migration from and to.

	    UpgradeGUI      gui = new UpgradeGUI();
	    Upgrade         upgrade = new Upgrade();
	    
	    // Each pass checks quit first, then runs at most one upgrade, then sleeps 200 ms, so a
	    // click is noticed within about that delay.
	    while (true) {
		if (!gui.quitClicked()) { // We are looping waiting for user to quit the GUI
		    if (gui.upgradeClicked()) {
			RIPVersion fromRip, toRip;

			// The versions used are whatever is selected in the window at the moment of the click.
			fromRip = gui.getFromRipVersion();
			toRip   = gui.getToRipVersion();
			gui.startUpgrade(fromRip, toRip);

			// Report the outcome and ask whether the user wants to quit.

			String msg = "";
			if (upgrade.doUpgrade(fromRip, toRip))  
			    msg += "The migrate session was successful.";
			else
			    msg += "The migrate session failed to complete. Please inspect the log file \"" +
				MigrateLog.getLogFileName() + "\" for further information.";
			msg += "\n\nDo you wish to quit the Migration Utility?";
			
			gui.upgradeDone();
			// A yes answer sets the quit flag, so the next pass takes the break branch and the
			// window is closed below.
			boolean okToQuit = UpgradeGUI.getUserOption(msg);
			if (okToQuit) {
			    gui.setQuitClicked();
			}
		    }
		}
		else break;

		// The sleep keeps the polling loop from spinning the processor while waiting for clicks.
		try {
		    Thread.sleep(200);
		} catch (InterruptedException e) {
		    System.out.println("Interrupted during thread.sleep()");
		    gui.closeDown();
		}
	    }
	    gui.closeDown();
	}
    }
    /**
     * Command-line arguments are ignored; the mode depends only on whether the fixed-name command
     * file exists.
     */
    public static void main (String args[]) {
	Main mainProg = new Main();
	mainProg.doMigrate();
    }
}
