/*
 * Runs the migration utility either unattended or interactively, depending on whether a file named
 * CommandFile exists in the working directory. When it exists, the source and destination paths it
 * names become RIPVersion objects and one Upgrade run is made, with the outcome shown through
 * UpgradeGUI warnings. When it is missing, a GUI opens and is polled every 200 ms. Each upgrade
 * click takes the two versions selected in the GUI, runs Upgrade and asks whether to quit. In both
 * modes startUpgrade is called before doUpgrade, and upgradeDone after it.
 */
package com.solvatro.DPP.Migrate;

import com.solvatro.DPP.Migrate.gui.CommandFile;
import com.solvatro.DPP.Migrate.gui.MigrateLog;
import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.DPP.Migrate.upgrade.RIPVersion;
import com.solvatro.DPP.Migrate.upgrade.Upgrade;
import com.solvatro.DPP.Migrate.util.SystemProperty;

import java.io.FileNotFoundException;

public class Main {
  
  private void doMigrate() {
  
	Thread.currentThread();
	boolean silentMode = true;
    UpgradeGUI ug = null;
	CommandFile cmdFile = null;
	
    SystemProperty.init();

	try {
		// The relative name resolves against the working directory; only an absent file raises
		// FileNotFoundException, which is what switches to interactive mode.
		cmdFile = new CommandFile("CommandFile");
	} catch (FileNotFoundException fnfe) {
		silentMode = false;
	} catch (Exception e) {
		UpgradeGUI.displayWarning("A problem occurred while reading the command file.");   
		return;
	}
	
	if ( silentMode ) {
		// Instantiate new GUI in silent mode and a new upgrade object
		ug = new UpgradeGUI(false);
		Upgrade u  = new Upgrade();
	
		// Create the objects defining the RIPS.

		String sourceVersionsFile = RIPVersion.getSWFolder(cmdFile.getSourceRip());
		String destinationVersionsFile = RIPVersion.getSWFolder(cmdFile.getDestinationRip());
		// Each RIPVersion is built from the folder returned by getSWFolder, with its version and
		// title strings read from that same path.
		RIPVersion srcRip = RIPVersion.createRIPVersion(RIPVersion.getVersionString(sourceVersionsFile), sourceVersionsFile, RIPVersion.getTitleString(sourceVersionsFile));
		RIPVersion destRip = RIPVersion.createRIPVersion(RIPVersion.getVersionString(destinationVersionsFile), destinationVersionsFile, RIPVersion.getTitleString(destinationVersionsFile));
		
		// If either version could not be created, the method returns before any upgrade is
		// started.
		if ( srcRip == null || destRip == null ) {
			return;
        }

		ug.startUpgrade(srcRip, destRip);
	
       	if (u.doUpgrade(srcRip, destRip)) {
    		UpgradeGUI.displayWarning("The migrate session was successful."); 
		}
		else {
			UpgradeGUI.displayWarning("The migrate session failed to complete. Please inspect the log file \"" + MigrateLog.getLogFileName() + "\" for further information."); 
		}
		
		ug.upgradeDone();
		ug.closeDown();
	}
	
	else {
		// Instantiate a new GUI
    	ug = new UpgradeGUI();
		// Instantiate a new upgrade object
    	Upgrade u  = new Upgrade();
    
    	while (!ug.quitClicked()) {
    	
    		if (ug.upgradeClicked()) {
        		
				// Create the objects defining the RIPS.
				RIPVersion srcRip = ug.getFromRipVersion();
				RIPVersion destRip = ug.getToRipVersion();
				
				String message = null;
				
				ug.startUpgrade(srcRip, destRip);
	
           		if (u.doUpgrade(srcRip, destRip)) {
    	            message = "The migrate session was successful."; 
        	    }
        	    else {
        	        message = "The migrate session failed to complete. Please inspect the log file \"" + MigrateLog.getLogFileName() + "\" for further information."; 
        	    }
        	
            	// The result text and the quit question share one yes/no dialog; answering yes
            	// ends the polling loop.
            	message = message + "\n\nDo you wish to quit the Migration Utility?";

	            ug.upgradeDone();
				
    	        if (UpgradeGUI.getUserOption(message)) {
      	      		ug.setQuitClicked();
        	    }
        	
       		}
       		
       		try
    			{
       			// The pause between checks stops the loop from spinning while upgradeClicked and
       			// quitClicked are polled.
       			Thread.sleep(200);
                }
        		catch (InterruptedException e)
        		{
        			System.out.println("Interrupted during thread.sleep()");
        			ug.closeDown();
        		}
		}
		
    	// Close down the GUI
    	ug.closeDown();
	}
  }
  
  public static void main(String args[])
    {
		Main m = new Main();
        m.doMigrate();
    }
}
