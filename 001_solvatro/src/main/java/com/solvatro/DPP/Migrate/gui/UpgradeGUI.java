/*
 * Builds the Swing window for picking a source and a target RIP installation and reporting
 * migration progress, and also serves batch runs that have no window. Each chooser fills its own
 * RIPSelectionModel with the chosen folder and the sorted versions found there, and that model
 * backs a version combo box. The Migrate and Quit buttons only raise flags, which a caller reads
 * through upgradeClicked() and quitClicked(). A migration runs between startUpgrade(), which locks
 * the controls and opens a MigrateLog, and upgradeDone(), which unlocks them. Static state (the
 * single instance, the headless flag and the open log) lets the static message and dialog methods
 * be called from anywhere; they send text to the window, or to standard output and the log as
 * CommandFile directs.
 */
package com.solvatro.DPP.Migrate.gui;

import com.solvatro.DPP.Migrate.upgrade.RIPVersion;
import com.solvatro.DPP.Migrate.util.SystemProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;

/**
 * UpgradeGUI.  This is the Graphical class for the utility.
 */

public class UpgradeGUI extends JPanel
{
    /**
     * Frame size passed to setSize; half of each value (200 and 275) is the offset used to centre
     * the frame on screen.
     */
    private static final int Width = 400;
    private static final int Height = 550;
    private static final int InitialWidth = 475;
    private static final int InitialHeight = 400;

    private static final Insets
        Insets0 = new Insets( 0, 0, 0, 0 );

    private static final Border
        RaisedBorder = new BevelBorder(BevelBorder.RAISED),
        LightLoweredBorder = new BevelBorder(BevelBorder.LOWERED,
                                             Color.white, Color.gray),
        LoweredBorder = new SoftBevelBorder(BevelBorder.LOWERED);

    private static final Font
        DefaultFont = new Font( "Dialog", Font.PLAIN, 12 ),
        BoldFont = new Font( "Dialog", Font.BOLD, 12 ),

        BigFont = new Font( "Dialog", Font.PLAIN, 18 ),
        BigBoldFont = new Font( "Dialog", Font.BOLD, 18 ),
        ReallyBigFont = new Font( "Dialog", Font.PLAIN, 18 ),
        ReallyBigBoldFont = new Font( "Dialog", Font.BOLD, 24 ),

        LabelFont = new Font( "SansSerif", Font.PLAIN, 11 ),
        TitleFont = new Font( "SansSerif", Font.BOLD, 12 );

    /**
     * Folder name cut from the end of the initial user directory when suggesting where the chooser
     * should start.
     */
    private static final String WAREHOUSEHOME = "Utilities";

    /**
     * The single interactive instance, set only by the no-argument constructor; the static methods
     * reach messageField through it, and it stays null in headless mode.
     */
    private static UpgradeGUI upgrade_GUI = null;

    private JFrame frame;

    /**
     * Shared by all static methods; null until startUpgrade opens a log and again after closeDown.
     */
    private static MigrateLog migrateLog = null;

    /**
     * Set by the Quit button or setQuitClicked and never cleared in this class, so once true it
     * stays true for the caller that polls quitClicked().
     */
    private boolean clickOnQuit = false;

    /**
     * Set by the Migrate button and cleared only by upgradeDone(), so a caller polling
     * upgradeClicked() sees one request per migration.
     */
    private boolean clickOnUpgrade = false;

    /**
     * False between disableAction() and enableAction(), while a chooser is open or a migration
     * runs; window close requests are ignored during that time.
     */
    private boolean actionAllowed = true;

    /**
     * Starts with the utility's version text; 15 rows by 30 columns gives the area its preferred
     * size before the scroll pane takes over.
     */
    private JTextArea messageField =
	new JTextArea("Solvatro RIP Migration Utility\n" +
                      RIPVersion.getMigrateVersion() + "\n",
                      15, 30);
    private JTextArea fromRipPathField = new JTextArea("Unspecified");
    /**
     * Each model holds an install folder and the versions found in it; the combo box shows and
     * selects from that list.
     */
    private RIPSelectionModel ripFromModel = new RIPSelectionModel();
    private JComboBox fromRipVersionField = new JComboBox(ripFromModel);
    private JTextArea toRipPathField = new JTextArea("Unspecified");
    private RIPSelectionModel ripToModel = new RIPSelectionModel();
    private JComboBox toRipVersionField = new JComboBox(ripToModel);
    private JScrollPane messageFieldScrollPane =
        new JScrollPane(messageField);

    private JButton selectFromRipButton;
    private JButton selectToRipButton;
    private JButton doUpgradeButton;
    private JButton quitUpgradeButton;

    private GridBagLayout gridBag = new GridBagLayout();

    private GridBagConstraints gridBagConstraints = new GridBagConstraints();

    /**
     * Static so the static display and dialog methods can branch on it without an instance.
     */
    private static boolean headlessMode = false;

    /**
     * Any call to this constructor switches the whole class to headless mode; no frame or buttons
     * are built, which is why disableAction and enableAction skip the buttons when headless.
     */
    public UpgradeGUI(boolean headless) {
	// Used if running in batch mode, as no need for Swing
	headlessMode = true;
    }

    public UpgradeGUI()
    {
        // Requests a double-buffered panel.
        super(true);

        // Stored first so the listeners below and displayMessage can reach this instance.
        upgrade_GUI = this;

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        WindowAdapter closeListener = new WindowAdapter() {
                public void windowClosing( WindowEvent event ) {
                    
                    // Closing is refused while a chooser or migration is in progress; otherwise
                    // closeDown() closes the log and exits.
                    if( actionAllowed ) {
		        closeDown();
                    }
                }
            };

	frame = new JFrame("Solvatro RIP Migration Utility: " +
                           RIPVersion.getMigrateVersion());
        frame.addWindowListener( closeListener );
        // With the default close action turned off, the window only closes through the listener
        // above.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

	// A relative image path is resolved against the process's working directory.
	frame.setIconImage(Toolkit.getDefaultToolkit().getImage("images/hqn_logo.gif"));

        // We want JOptionPane messages to appear on this frame.
	JOptionPane.setRootFrame(frame);

        this.setLayout(gridBag);

        Color background = getBackground();

        JPanel installDetailsBox = new JPanel(gridBag);

        String nativeLF = UIManager.getSystemLookAndFeelClassName();
        // Swaps the older Mac look-and-feel class name for the newer one before installing it.
        if (nativeLF.equals("com.sun.java.swing.plaf.mac.MacLookAndFeel")) {
          nativeLF = "com.sun.java.swing.plaf.macos.MacOSLookAndFeel";
        }
        try {
          // Only components created after this call are built with the native look; if installing
          // it fails, the stack trace is printed and the current look stays.
          UIManager.setLookAndFeel(nativeLF);
        } catch (Exception e) {
          e.printStackTrace();
        }

        selectFromRipButton = createButton( "Select \"From\" RIP",
            new ActionListener() {
                public void actionPerformed(ActionEvent actionevent) {
                    JFileChooser jfilechooser = new JFileChooser();
                    jfilechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    // Locks the controls first, so the window cannot be closed while the chooser
                    // is open.
                    disableAction();
                    String currFromRipDir = ripFromModel.getInstallDir();       
                    String currToRipDir  = ripToModel.getInstallDir();
                    // The chooser opens in the parent of the current "From" folder, else the
                    // parent of the "To" folder; for a root folder getParent() is null, so the
                    // folder itself is used.
                    if (currFromRipDir != null) {
                        String fromParFileStr = (new File(currFromRipDir)).getParent();
                        if (fromParFileStr == null) {
                            fromParFileStr = currFromRipDir;
                        }
                        jfilechooser.setCurrentDirectory(new File(fromParFileStr));
                    } else if (currToRipDir != null) {
                        String toParFileStr = (new File(currToRipDir)).getParent();
                        if (toParFileStr == null) {
                            toParFileStr = currToRipDir;
                        }
                        jfilechooser.setCurrentDirectory(new File(toParFileStr));
                    } else {
                        String snapDir = SystemProperty.getInitialUserDir();
                        // With no folder chosen yet, a start directory such as /opt/HQN/Utilities
                        // loses its trailing separator plus "Utilities" to give /opt/HQN, and the
                        // chooser opens in its parent /opt.
                        int idx = snapDir.lastIndexOf(SystemProperty.getFileSeparator() + WAREHOUSEHOME);
                        String suggestedDirStr = (idx != -1) ?  snapDir.substring(0, idx) : snapDir;
                        File suggestedDir = new File(suggestedDirStr);
                        String suggestedParDirStr = suggestedDir.getParent();
                        if (suggestedParDirStr != null) {
                            File toDir = new File(suggestedParDirStr);
                            jfilechooser.setCurrentDirectory(toDir);
                        } else {
                            jfilechooser.setCurrentDirectory(suggestedDir);
                        }
                    }
                    // If the dialog is cancelled, the model and path field keep their previous
                    // values.
                    if (jfilechooser.showOpenDialog(upgrade_GUI) == JFileChooser.APPROVE_OPTION) {
                        File theSelectedFile = jfilechooser.getSelectedFile();
                        String theSelectedFileStr  = theSelectedFile.getAbsolutePath();
                        // The path is shown even if no RIP is found in that folder.
                        ripFromModel.setInstallDir(theSelectedFileStr);
                        fromRipPathField.setText(theSelectedFileStr);            
                        LinkedList installedRip = com.solvatro.DPP.Migrate.
                            upgrade.RIPVersion.findInstalledRips(theSelectedFileStr);

                        // If no RIP is found, the model is reset; otherwise the versions are
                        // sorted, which needs the list elements to be comparable with one another.
                        if ((installedRip == null) || installedRip.size() == 0) {
                            ripFromModel.reset();
                        } else {
                            Collections.sort(installedRip);
                            ripFromModel.updateAllElements(installedRip);
                        }                    
                    }
                    // Restores the controls and re-decides whether Migrate may be enabled from the
                    // two current selections.
                    enableAction();
                }
            }
        );
        
        selectFromRipButton.setToolTipText("Select the folder where the RIP you wish to migrate "
                                           + "from is installed");
        // Column 0 holds the buttons, column 1 the labels and column 2 the fields; only the fields
        // get horizontal weight, so they take any extra width.
        setItemConstraints( selectFromRipButton, 0, 0, 0, 0, 1, 1,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL );
        installDetailsBox.add( selectFromRipButton );

        JLabel fromRipPathLabel = new JLabel( "Path" );
        setItemConstraints( fromRipPathLabel, 1, 0, 0, 0, 1, 1,
                            GridBagConstraints.EAST, GridBagConstraints.NONE );
        installDetailsBox.add( fromRipPathLabel );

        fromRipPathField.setEditable(false);
        fromRipPathField.setToolTipText("The folder which contains the RIP you are migrating from");
        setItemConstraints( fromRipPathField, 2, 0, 1, 0, 1, 1,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL );
        installDetailsBox.add( fromRipPathField );

        JLabel fromRipVersionLabel = new JLabel( "Version" );
        setItemConstraints( fromRipVersionLabel, 1, 1, 0, 0, 1, 1,
                        GridBagConstraints.EAST, GridBagConstraints.NONE );
        installDetailsBox.add( fromRipVersionLabel );
        
        fromRipVersionField.setFont(Font.decode("dialog PLAIN 12"));
        fromRipVersionField.setToolTipText("The version of the RIP you are migrating from");
        setItemConstraints( fromRipVersionField, 2, 1, 1, 0, 1, 1,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL );
        installDetailsBox.add( fromRipVersionField );

        selectToRipButton = createButton( "Select \"To\" RIP",
            new ActionListener() {
                public void actionPerformed(ActionEvent actionevent) {
                    JFileChooser jfilechooser = new JFileChooser();
                    jfilechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    disableAction();
                    String currFromRipDir = ripFromModel.getInstallDir();       
                    String currToRipDir = ripToModel.getInstallDir();
                    // Mirrors the "From" handler but tries the current "To" folder first, then the
                    // "From" folder.
                    if (currToRipDir != null) {
                        String fromParFileStr = (new File(currToRipDir)).getParent();
                        if (fromParFileStr == null) {
                            fromParFileStr = currToRipDir;
                        }
                        jfilechooser.setCurrentDirectory(new File(fromParFileStr));
                    } else if (currFromRipDir != null) {
                        String toParFileStr = (new File(currFromRipDir)).getParent();
                        if (toParFileStr == null) {
                            toParFileStr = currFromRipDir;
                        }
                        jfilechooser.setCurrentDirectory(new File(toParFileStr));
                    } else {
                        String snapDir = SystemProperty.getInitialUserDir();
                        int idx = snapDir.lastIndexOf(SystemProperty.getFileSeparator() + WAREHOUSEHOME);
                        String suggestedDirStr = (idx != -1) ? snapDir.substring(0, idx) : snapDir;
                        File suggestedDir = new File(suggestedDirStr);
                        String suggestedParDirStr = suggestedDir.getParent();
                        if (suggestedParDirStr != null) {
                            File toDir = new File(suggestedParDirStr);
                            jfilechooser.setCurrentDirectory(toDir);
                        } else {
                            jfilechooser.setCurrentDirectory(suggestedDir);
                        }
                    }
                    if (jfilechooser.showOpenDialog(upgrade_GUI) == JFileChooser.APPROVE_OPTION) {
                        File theSelectedFile = jfilechooser.getSelectedFile();
                        String theSelectedFileStr = theSelectedFile.getAbsolutePath();
                        ripToModel.setInstallDir(theSelectedFileStr);
                        toRipPathField.setText(theSelectedFileStr);
                        LinkedList installedRip = com.solvatro.DPP.Migrate.
                            upgrade.RIPVersion.findInstalledRips(theSelectedFileStr);

                        if ((installedRip == null) || installedRip.size() == 0) {
                            ripToModel.reset();
                        } else {
                            Collections.sort(installedRip);
                            ripToModel.updateAllElements(installedRip);
                        }
                    }
                    enableAction();
                }
            }
        );
        
        selectToRipButton.setToolTipText("Select the folder where the RIP you wish to migrate "
                                         + "to is installed");
        setItemConstraints( selectToRipButton, 0, 2, 0, 0, 1, 1,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL );
        installDetailsBox.add( selectToRipButton );

        JLabel toRipPathLabel = new JLabel( "Path" );
        setItemConstraints( toRipPathLabel, 1, 2, 0, 0, 1, 1,
                            GridBagConstraints.EAST, GridBagConstraints.NONE );
        installDetailsBox.add( toRipPathLabel );
        
        toRipPathField.setEditable(false);
        toRipPathField.setToolTipText("The folder which contains the RIP you are migrating to");
        setItemConstraints( toRipPathField, 2, 2, 1, 0, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL );
        installDetailsBox.add( toRipPathField );

        JLabel toRipVersionLabel = new JLabel( "Version" );
        setItemConstraints( toRipVersionLabel, 1, 3, 0, 0, 1, 1,
                        GridBagConstraints.EAST, GridBagConstraints.NONE );
        installDetailsBox.add( toRipVersionLabel );
        
        toRipVersionField.setFont(Font.decode("dialog PLAIN 12"));
        toRipVersionField.setToolTipText("The version of the RIP you are migrating to");
        setItemConstraints( toRipVersionField, 2, 3, 1, 0, 1, 1,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL );
        installDetailsBox.add( toRipVersionField );

        doUpgradeButton = createButton( "Migrate",
            new ActionListener() {
                public void actionPerformed( ActionEvent actionevent ) {
                    clickOnUpgrade = true;
                }
            }
        );
        // Starts disabled; enableAction() turns it on once neither selection is RIPVERSION_NONE.
        doUpgradeButton.setEnabled( false );
        doUpgradeButton.setToolTipText("Must specify \"From\" and \"To\" RIPs first");
        setItemConstraints( doUpgradeButton, 0, 4, 0, 0, 1, 1,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL );
        installDetailsBox.add( doUpgradeButton );

        JPanel fillInPanel = new JPanel();
        fillInPanel.setBackground(background);
        // An empty filler with vertical weight takes the spare height in column 0, pushing Quit
        // down to the bottom row.
        setItemConstraints( fillInPanel, 0, 5, 0, 1, 1, 1,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.VERTICAL );
        installDetailsBox.add( fillInPanel );


        quitUpgradeButton = createButton( "Quit",
            new ActionListener() {
                public void actionPerformed( ActionEvent actionevent ) {
                    clickOnQuit = true;
                }
            }
        );
        quitUpgradeButton.setToolTipText("Quit the utility");
        setItemConstraints( quitUpgradeButton, 0, 6, 0, 0, 1, 1,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL );
        installDetailsBox.add( quitUpgradeButton );

        messageField.setEditable( false );

        messageFieldScrollPane.setBackground(background);
        messageFieldScrollPane.setBorder(BorderFactory.
                                         createTitledBorder("Messages"));

        // The message pane starts at column 1, row 4, spanning two columns and three rows, beside
        // Migrate, the filler and Quit, and grows in both directions.
        setItemConstraints( messageFieldScrollPane, 1, 4, 1, 1, 2, 3,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH );
        installDetailsBox.add( messageFieldScrollPane );

        // All controls sit in one inner panel, which fills this panel; both panels share the same
        // GridBagLayout object.
        setItemConstraints( installDetailsBox, 0, 0, 1, 1, 1, 1,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH );
        add( installDetailsBox );

        frame.setLocation((int)(screenSize.width / 2) - 237,
                          (int)(screenSize.height / 2) - 200);

        frame.getContentPane().setLayout(new BorderLayout());
        // This later call sets the position that is used; on a 1920x1080 screen it gives (760,
        // 265), the top-left corner of a centred 400x550 frame.
        frame.setLocation((int)(screenSize.width / 2) - 200,
                          (int)(screenSize.height / 2) - 275);

        frame.setSize(Width, Height);

        frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        frame.getContentPane().add("Center", upgrade_GUI);
        // pack() then resizes the frame to the preferred size of its contents.
        frame.pack();
        frame.show();
        this.requestFocus();
    }

    /**
     * Copies every argument into the given constraints and registers them for the item; one
     * constraints object can be reused because GridBagLayout.setConstraints stores a clone.
     */
    private void setItemConstraints( JComponent item,
                                     GridBagLayout g,
                                     GridBagConstraints gc,
                                     int x, int y, 
                                     int weightx, int weighty,
                                     int width, int height,
                                     int ipadx, int ipady,
                                     Insets insets,
                                     int anchor, int fill )
    {
        gc.gridx = x;
        gc.gridy = y;

        gc.weightx = weightx;
        gc.weighty = weighty;

        gc.gridwidth = width;
        gc.gridheight = height;

        gc.ipadx = ipadx;
        gc.ipady = ipady;

        gc.insets = insets;

        gc.anchor = anchor;
        gc.fill = fill;

        g.setConstraints( item, gc );
    }

    /**
     * True when the system look-and-feel class name ends in either Mac look-and-feel name; the
     * result depends only on that name.
     */
    public static boolean onAMac() {
        String nativeLF = UIManager.getSystemLookAndFeelClassName();
        if (nativeLF.endsWith("MacLookAndFeel") ||
            nativeLF.endsWith("MacOSLookAndFeel")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shorthand that uses this panel's layout and shared constraints, 2-pixel internal padding and
     * 5-pixel insets on every side.
     */
    private void setItemConstraints( JComponent item,
                                     int x, int y, 
                                     int weightx, int weighty,
                                     int width, int height,
                                     int anchor, int fill )
    {
        setItemConstraints( item, gridBag, gridBagConstraints,
                            x, y, weightx, weighty, width, height,
                            2, 2, new Insets( 5, 5, 5, 5 ),
                            anchor, fill );
    }

    /**
     * Lets a caller poll for a Quit request, since the button itself only sets the flag.
     */
    public boolean quitClicked() {
        return clickOnQuit;
    }

    /**
     * Lets a caller raise the same quit request as the Quit button.
     */
    public void setQuitClicked() {
        clickOnQuit = true;
    }

    public static boolean inHeadlessMode() {
	return headlessMode;
    }

    /**
     * Must be paired with upgradeDone(), which re-enables the controls that are locked here.
     */
    public void startUpgrade(RIPVersion fromRipVer, RIPVersion toRipVer) {
        disableAction();
	// A log is kept in interactive mode, or in batch mode when the command
	// file asks for one; a new log is opened when the log directory changes.
	if (!headlessMode || CommandFile.writeLog()) {
	    // Batch runs log to the command file's log path; interactive runs log into the "To"
	    // install folder with a separator added.
	    String logDirectory = null;
	    if (headlessMode) {
		logDirectory = CommandFile.getLogFilePath();
	    } else {
		logDirectory = ripToModel.getInstallDir()
		    + SystemProperty.getFileSeparator();
	    }
	    // A log is kept across migrations to the same folder; choosing a different "To" folder
	    // closes the old log and opens a new one there.
	    if ((migrateLog == null) || (!logDirectory.equals(migrateLog.getLogDirectory()))) {
		if (migrateLog != null) {
		    migrateLog.close();
		}
		migrateLog = new MigrateLog(logDirectory, RIPVersion.getMigrateVersion());
	    }
	}

        // The log is opened before these messages, so the migration header is written to it as
        // well.
        displayMessage("\n" + "Migrating from Solvatro RIP version \"" +
                               fromRipVer + "\"\n");

        displayMessage("to version \"" + toRipVer + "\"\n");
        displayMessage("\nStarting migration at: " + 
                       (new Date()).toString() + "\n");
    }

    /**
     * Ends a migration begun by startUpgrade(): prints the finish time, clears the upgrade request
     * and unlocks the controls.
     */
    public void upgradeDone() {
        displayMessage("\nMigration completed at: " + 
                       (new Date()).toString() + "\n");
        clickOnUpgrade = false;
        enableAction();
    }

    /**
     * Polled by the caller to learn that Migrate was pressed; stays true until upgradeDone().
     */
    public boolean upgradeClicked() {
        return clickOnUpgrade;
    }

    /**
     * Locks all four buttons in interactive mode and, in every mode, marks the window as busy so
     * close requests are ignored.
     */
    private void disableAction() {
        if (!headlessMode) {
            selectFromRipButton.setEnabled(false);
            selectToRipButton.setEnabled(false);
            doUpgradeButton.setEnabled(false);
            quitUpgradeButton.setEnabled(false);
        }
        actionAllowed = false;
    }

    private void enableAction() {
        if (!headlessMode) {
            selectFromRipButton.setEnabled(true);
            selectToRipButton.setEnabled(true);
            RIPVersion fromRipVer=(RIPVersion)ripFromModel.getSelectedItem();
            RIPVersion toRipVer= (RIPVersion)ripToModel.getSelectedItem();
            // Migrate is enabled only when both combo boxes hold a real version, not
            // RIPVERSION_NONE.
            if ((fromRipVer.equals(RIPVersion.RIPVERSION_NONE)) ||
                (toRipVer.equals(RIPVersion.RIPVERSION_NONE))) {
                doUpgradeButton.setEnabled(false);
            } else {
                doUpgradeButton.setEnabled(true);
            }
            quitUpgradeButton.setEnabled(true);
        }
        actionAllowed = true;
    }

    /**
     * Closes any open log before System.exit, which never returns.
     */
    public void closeDown() {
        if (migrateLog != null) {
            migrateLog.close();
            migrateLog = null;
        }
        System.exit(0);
    }

    /**
     * Interactive text goes to the message area; batch text goes to standard output only when the
     * command file allows it; in both modes it is logged when a log is open.
     */
    public static void displayMessage(String msgStr) {
	if (!headlessMode) {
	    try {
		upgrade_GUI.messageField.append(msgStr);
		JScrollBar bar = upgrade_GUI.
		    messageFieldScrollPane.getVerticalScrollBar();
		// Moving the scroll bar to its maximum keeps the newest message in view.
		bar.setValue(bar.getMaximum());
	    } catch (NullPointerException npe) {
		System.out.println(msgStr);
	    }
	} else if (CommandFile.writeOutputChannel()) {
	    System.out.println(msgStr);
	}
	
	// No log is open before the first migration or after close down.
	if (migrateLog != null) {
	    migrateLog.log(msgStr);
	}
    }

    /**
     * Returns the current selection, which can be RIPVERSION_NONE when no RIP was found.
     */
    public RIPVersion getFromRipVersion() {
        return (RIPVersion)ripFromModel.getSelectedItem();
    }

    public RIPVersion getToRipVersion() {
        return (RIPVersion)ripToModel.getSelectedItem();
    }

    /**
     * Interactively, shows an OK/Cancel dialog; a null parent puts it on the root frame set in the
     * constructor.
     */
    public static boolean getUserOK(String msgStr) {
	if (!headlessMode) {
	    int selection = JOptionPane.showConfirmDialog(null, msgStr,
				  "Solvatro RIP Migration Utility",
				  JOptionPane.OK_CANCEL_OPTION);
	    if (migrateLog != null) {
		migrateLog.log("** Question: " + msgStr + "\n");
		migrateLog.log("** Response: ");

		// Closing the dialog returns neither option and is logged and returned as Cancel.
		if (selection == JOptionPane.OK_OPTION) {
		    migrateLog.log("OK\n");
		} else {
		    migrateLog.log("Cancel\n");
		}
	    }
	    return  (selection == JOptionPane.OK_OPTION);
	} else {
	    // If not in interactive mode, OK is only returned if 
	    // continueOnError is set.

	    if (migrateLog != null) {
		migrateLog.log(msgStr + "\n");
	    }
	    if (CommandFile.writeOutputChannel()) {
		System.out.println(msgStr);
	    }
	    // In batch mode no question is asked; the command file's continue-on-error setting is the
	    // answer.
	    return CommandFile.continueOnError();
	}
    }

    /**
     * Same as getUserOK but with Yes/No buttons; JOptionPane's YES_OPTION and OK_OPTION share the
     * value 0, so Yes logs "Yes" and returns true.
     */
    public static boolean getUserOption(String msgStr) {
	if (!headlessMode) {
	    int selection = JOptionPane.showConfirmDialog(null, msgStr,
				  "Solvatro RIP Migration Utility",
				  JOptionPane.YES_NO_OPTION);

	    if (migrateLog != null) {
		migrateLog.log("** Question: " + msgStr + "\n");
		migrateLog.log("** Response: ");

		if (selection == JOptionPane.OK_OPTION) {
		    migrateLog.log("Yes\n");
		} else {
		    migrateLog.log("No\n");
		}
	    }
	    return  (selection == JOptionPane.OK_OPTION);
	} else {
	    // If not in interactive mode, OK is only returned if 
	    // continueOnError is set.

	    if (migrateLog != null) {
		migrateLog.log(msgStr + "\n");
	    }
	    if (CommandFile.writeOutputChannel()) {
		System.out.println(msgStr);
	    }
	    // As with getUserOK, batch mode answers with the continue-on-error setting.
	    return CommandFile.continueOnError();
	}
    }

    /**
     * Shows the warning and logs it.
     */
    public static void displayWarning(String msgStr) {
	displayWarning(msgStr, true);
    }

    /**
     * writeLog false still shows or prints the warning but keeps it out of the log; interactive
     * log entries get a "** Message: " prefix, batch entries do not.
     */
    public static void displayWarning(String msgStr, boolean writeLog) {
	if (!headlessMode) {
	    JOptionPane.showMessageDialog(null, msgStr,
			"Solvatro RIP Migration Utility",
			JOptionPane.WARNING_MESSAGE);
	    if (writeLog && migrateLog != null) {
		migrateLog.log("** Message: " + msgStr + "\n");
	    }
	} else {
	    if (writeLog && migrateLog != null) {
		migrateLog.log(msgStr + "\n");
	    }
	    if (CommandFile.writeOutputChannel()) {
		System.out.println(msgStr);
	    }
	}
    }

    /**
     * Builds a button with centred text in a bold 10-point SansSerif font and attaches the given
     * listener.
     */
    JButton createButton(String text, ActionListener action) {
        JButton button = new JButton(text);

        button.setVerticalAlignment(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.CENTER);
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setFont(new Font("SansSerif", Font.BOLD, 10));
        button.addActionListener(action);

        return button;
    }

}
