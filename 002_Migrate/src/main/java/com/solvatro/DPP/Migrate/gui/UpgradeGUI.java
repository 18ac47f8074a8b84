/*
 * Builds and runs the Swing window of the RIP migration utility, and also serves as the message,
 * warning and question channel that the rest of the program reaches through static methods. The
 * constructor lays out two folder pickers. Each chosen folder is scanned with
 * RIPVersion.findInstalledRips to fill the "From" or "To" version combo box. The Migrate and Quit
 * buttons only set flags, which are read back through upgradeClicked and quitClicked. A migration
 * is bracketed by startUpgrade, which opens or reuses the shared MigrateLog, and upgradeDone,
 * which re-enables the controls. The static headlessMode flag sends all output to standard output
 * and the log instead of dialogs and the text area, under CommandFile settings.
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
import java.awt.event.WindowListener;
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

/*---------------------------------------------------------------------
 * Information:
 * Creates the graphical user interface for the RIP migration utility.
 *---------------------------------------------------------------------*/

public class UpgradeGUI extends JPanel
    {
// Fields =============================================================

    private static final int Width = 400;
    /**
     * Width and Height are the size given to the frame before pack() and are also used to centre
     * it.
     */
    private static final int Height = 550;
    /**
     * Used only by the first centring call in the constructor; the Width/Height centring that
     * follows replaces that position.
     */
    private static final int InitialWidth = 475;
    private static final int InitialHeight = 400;

    private static final java.awt.Insets Insets0 = new java.awt.Insets( 0, 0, 0, 0 );
    
    private static final Border RaisedBorder = new BevelBorder( BevelBorder.RAISED );
    private static final Border LightLoweredBorder = new BevelBorder( BevelBorder.LOWERED, Color.white, Color.gray );
    private static final Border LoweredBorder = new SoftBevelBorder( BevelBorder.LOWERED );
    
    private static final Font DefaultFont = new Font( "Dialog", Font.PLAIN, 12 );
    private static final Font BoldFont = new Font( "Dialog", Font.BOLD, 12 );
    private static final Font BigFont = new Font( "Dialog", Font.PLAIN, 18 );
    private static final Font BigBoldFont = new Font( "Dialog", Font.BOLD, 18 );
    private static final Font ReallyBigFont = new Font( "Dialog", Font.PLAIN, 18 );
    private static final Font ReallyBigBoldFont = new Font( "Dialog", Font.BOLD, 24 );
    private static final Font LabelFont = new Font( "SansSerif", Font.PLAIN, 11 );
    private static final Font TitleFont = new Font( "SansSerif", Font.BOLD, 12 );


    /**
     * When neither RIP path is known, this folder name, with its leading separator, is cut from
     * the starting directory before the chooser opens.
     */
    private static final String WAREHOUSEHOME = "Utilities";

    /**
     * Set only by the no-argument constructor and null in headless mode; the static display
     * methods reach the message area through it.
     */
    private static UpgradeGUI upgrade_GUI;
    private JFrame frame;
    /**
     * The log shared by every static output method. It is null until startUpgrade creates it,
     * replaced when the log folder changes, and closed and cleared in closeDown.
     */
    private static MigrateLog migrateLog = null;
    /**
     * Set by the Quit button or setQuitClicked and never cleared in this class; it is read only
     * through quitClicked.
     */
    private boolean clickOnQuit = false;
    /**
     * Set by the Migrate button and cleared by upgradeDone; clicking starts nothing directly, and
     * the flag is read through upgradeClicked.
     */
    private boolean clickOnUpgrade = false;
    /**
     * False while a chooser dialog or a migration is running; the window-close handler ignores
     * close requests while it is false.
     */
    private boolean actionAllowed = true;

    /**
     * The message area is 15 rows by 30 columns and starts with the utility title and migrate
     * version on their own lines.
     */
    private JTextArea messageField = new JTextArea(
        "Solvatro RIP Migration Utility\n" +
                      RIPVersion.getMigrateVersion() + "\n", 15, 30 );
    
    private JTextArea fromRipPathField = new JTextArea( "Unspecified" );
    /**
     * The model holds both the chosen install folder and the versions found there; enableAction
     * and getFromRipVersion read its selected item.
     */
    private RIPSelectionModel ripFromModel = new RIPSelectionModel();
    private JComboBox fromRipVersionField = new JComboBox( ripFromModel );
    
    private JTextArea toRipPathField = new JTextArea( "Unspecified" );
    private RIPSelectionModel ripToModel = new RIPSelectionModel();
    private JComboBox toRipVersionField = new JComboBox( ripToModel );
    
    private JScrollPane messageFieldScrollPane = new JScrollPane( messageField );
    
    private JButton selectFromRipButton;
    private JButton selectToRipButton;
    private JButton doUpgradeButton;
    private JButton quitUpgradeButton;

    private GridBagLayout gridBag = new GridBagLayout();
    private GridBagConstraints gridBagConstraints = 
        new GridBagConstraints();

    /**
     * Static, so creating a single headless instance switches every static display method of the
     * class; nothing in this class sets it back to false.
     */
    private static boolean headlessMode = false;

    /**
     * Builds no frame or components, so the button fields stay null; disableAction and
     * enableAction check headlessMode before touching them. The argument is not read, so this
     * constructor always turns headless mode on.
     */
    public UpgradeGUI( boolean headless )
        {
        headlessMode = true;
        }

    public UpgradeGUI()
        {
        // Creates a double-buffered panel.
        super( true );

	// Published before any component exists, so displayMessage and the chooser dialogs can refer
	// to this panel.
	upgrade_GUI = this;
		
	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

	// Combined with DO_NOTHING_ON_CLOSE below, closing the window does nothing while actions are
	// disabled; otherwise it closes the log and exits the process.
	WindowListener listener = new WindowAdapter()
	    {
	    public void windowClosing( WindowEvent e )
	        {
		if( actionAllowed ) closeDown();
		}
	    };

	frame = new JFrame( "Solvatro RIP Migration Utility: " + RIPVersion.getMigrateVersion() );
	frame.addWindowListener( listener );
	frame.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
	frame.setIconImage ( Toolkit.getDefaultToolkit().getImage
                            ("images/hqn_logo.gif") );
        // Makes this frame the owner that JOptionPane uses for dialogs shown with a null parent,
        // as the warning and question methods here do.
        JOptionPane.setRootFrame( frame );
	
	setLayout( gridBag );

        // Look and feel: the Mac should use MacLnF, everything else
        // some default.

        Color c = getBackground();
	// The inner panel shares gridBag with this panel. This works because
	// GridBagLayout.setConstraints stores a copy of the constraints per component, so the single
	// gridBagConstraints object can be refilled for each one.
	JPanel buttonPanel = new JPanel( gridBag );

        String lnf = UIManager.getSystemLookAndFeelClassName();

        // The older Mac look-and-feel class name is replaced by the MacOS one before it is
        // installed.
        if ( lnf.equals("com.sun.java.swing.plaf.mac.MacLookAndFeel") )
            {
            lnf = "com.sun.java.swing.plaf.macos.MacOSLookAndFeel";
            }

        try
            { 
	    UIManager.setLookAndFeel( lnf ); 
	    } 
        catch ( Exception ex )
	    { 
	    // A failure to install the look and feel is only printed; the default Swing look stays and
	    // building the window continues.
	    ex.printStackTrace(); 
	    }

        // buttons for selecting the RIP to upgrade

        selectFromRipButton = createButton( "Select \"From\" RIP",
                                            new ActionListener()
	    { 
	    public void actionPerformed( ActionEvent e )
	        {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
                // Locks the buttons and window closing while the modal chooser is open; the
                // enableAction call at the end undoes this on both approve and cancel.
                disableAction();
                String fromRipPath = ripFromModel.getInstallDir();
                String toRipPath = ripToModel.getInstallDir();
                String lastPath = null;
                File a;
                // The chooser starts in the parent of the existing From folder. For example,
                // /opt/rips/RIP5 opens in /opt/rips. A root folder has no parent, so the path
                // itself is used.
                if( fromRipPath != null )
                    {
                    // the \"From\" path is already set. Start
                    // there.
                    a = new File( fromRipPath );
                    lastPath = a.getParent();
                    if( lastPath == null ) lastPath = fromRipPath;
                    fc.setCurrentDirectory( new File( lastPath ) );
                    }
                else if( toRipPath != null )
                    {
                    // We don't have a \"From\" path, but we have a \"To\"
                    // path. start there.
                    a = new File( toRipPath );
                    lastPath = a.getParent();
                    if( lastPath == null ) lastPath = toRipPath;
                    fc.setCurrentDirectory( new File( lastPath ) );
                    }
                else
                    {
                    // Neither path is known, so the chooser starts from the utility's start
                    // directory. For example, /opt/hqn/Utilities loses "/Utilities" to become
                    // /opt/hqn, and its parent /opt is then used.
                    String initialPath = SystemProperty.getInitialUserDir();
                    int x = initialPath.lastIndexOf (
                        SystemProperty.getFileSeparator() + WAREHOUSEHOME );

		    // When the folder name is not found, the start directory is kept whole, and only its
		    // parent is applied below.
		    if ( x != -1 )
			{
			initialPath = initialPath.substring( 0, x );
			}
		    
                    a = new File( initialPath );
                    lastPath = a.getParent();
                    if( lastPath != null ) a = new File( lastPath );
                    fc.setCurrentDirectory( a );
                    }
        
		// Blocks until the user approves or cancels; on cancel, the model keeps its previous
		// folder and versions.
		int returnVal = fc.showOpenDialog( upgrade_GUI );
		if( returnVal == JFileChooser.APPROVE_OPTION )
		    {
		    String fileName = fc.getSelectedFile().getAbsolutePath();
                    // The folder is stored even when no RIP is found in it, so it still seeds the
                    // next chooser.
                    ripFromModel.setInstallDir( fileName );
                    fromRipPathField.setText( fileName );
                    LinkedList result =
                        RIPVersion.findInstalledRips( fileName );
                    
                    // A null result and an empty result are treated alike: the version list is
                    // cleared through reset.
                    if( ( result == null ) || ( result.size() == 0 ) )
                        {
                        ripFromModel.reset();
                        }
                    else
                        {
                        // Sorting uses the elements' natural ordering, so the items returned by
                        // findInstalledRips must be Comparable; the sorted list then fills the
                        // combo box.
                        java.util.Collections.sort( result );
                        ripFromModel.updateAllElements( result );
                        }
		    }

                // Recomputes whether Migrate may be enabled from both selections, which is how
                // choosing the second RIP turns Migrate on.
                enableAction();
		}
	    });

	selectFromRipButton.setToolTipText( "Select the folder where the " +
                                            "RIP you wish to migrate " +
                                            "from is installed" );
        // Row 0 holds the button in column 0, the "Path" label in column 1 and the path field in
        // column 2.
        setItemConstraints( selectFromRipButton,
                            0, 0,
                            0, 0,
                            1, 1,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL );	
	buttonPanel.add( selectFromRipButton );

	JLabel fromLabel = new JLabel( "Path" );
	setItemConstraints( fromLabel,
                            1, 0,
                            0, 0,
                            1, 1,
                            GridBagConstraints.EAST,
                            GridBagConstraints.NONE );
	buttonPanel.add( fromLabel );

        fromRipPathField.setEditable( false );
	fromRipPathField.setToolTipText( "The folder which contains " +
                                         "the RIP you are migrating " +
                                         "from" );
	// Only the path field and version box get xweight 1, so column 2 takes all extra width when
	// the window widens.
	setItemConstraints( fromRipPathField,
                            2, 0,
                            1, 0,
                            1, 1,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL );
	buttonPanel.add( fromRipPathField );
	
	JLabel fromRipLabel = new JLabel( "Version" );
	setItemConstraints( fromRipLabel,
		      1, 1,
		      0, 0,
		      1, 1,
		      GridBagConstraints.EAST,
		      GridBagConstraints.NONE );
	buttonPanel.add( fromRipLabel );

        fromRipVersionField.setFont( Font.decode( "dialog PLAIN 12" ) );
	fromRipVersionField.setToolTipText( "The version of the RIP you are migrating from" );
	// The From version box sits under its path field in row 1, beside its label.
	setItemConstraints( fromRipVersionField,
			    2, 1,
			    1, 0,
			    1, 1,
			    GridBagConstraints.CENTER,
			    GridBagConstraints.HORIZONTAL );
	buttonPanel.add( fromRipVersionField );

        // Mirrors the From handler with the roles swapped: an existing To folder is the preferred
        // starting point, then the From folder, then the start directory.
        selectToRipButton = createButton( "Select \"To\" RIP",
                                            new ActionListener()
	    { 
	    public void actionPerformed( ActionEvent e )
	        {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
                disableAction();
                String fromRipPath = ripFromModel.getInstallDir();
                String toRipPath = ripToModel.getInstallDir();
                String lastPath = null;
                File a;
                // For example, a To folder of /opt/rips/RIP7 opens the chooser in /opt/rips.
                if( toRipPath != null )
                    {
                    // the \"To\" path is already set. Start
                    // there.
                    a = new File( toRipPath );
                    lastPath = a.getParent();
                    if( lastPath == null ) lastPath = toRipPath;
                    fc.setCurrentDirectory( new File( lastPath ) );
                    }
                else if( fromRipPath != null )
                    {
                    // We don't have a \"To\" path, but we have a \"From\"
                    // path. start there.
                    a = new File( fromRipPath );
                    lastPath = a.getParent();
                    if( lastPath == null ) lastPath = fromRipPath;
                    fc.setCurrentDirectory( new File( lastPath ) );
                    }
                else
                    {
                    String initialPath = SystemProperty.getInitialUserDir();
                    int x = initialPath.lastIndexOf (
                        SystemProperty.getFileSeparator() + WAREHOUSEHOME );

		    if ( x != -1 )
			{
			initialPath = initialPath.substring( 0, x );
			}
		    
                    a = new File( initialPath );
                    lastPath = a.getParent();
                    if( lastPath != null ) a = new File( lastPath );
                    fc.setCurrentDirectory( a );
                    }
        
		// On cancel, the To model keeps its earlier folder and versions.
		int returnVal = fc.showOpenDialog( upgrade_GUI );
		if( returnVal == JFileChooser.APPROVE_OPTION )
		    {
		    String fileName = fc.getSelectedFile().getAbsolutePath();
                    // The To folder is also where startUpgrade places the log in GUI mode.
                    ripToModel.setInstallDir( fileName );
                    toRipPathField.setText( fileName );
                    LinkedList result =
                        RIPVersion.findInstalledRips( fileName );
                    
                    if( ( result == null ) || ( result.size() == 0 ) )
                        {
                        ripToModel.reset();
                        }
                    else
                        {
                        java.util.Collections.sort( result );
                        ripToModel.updateAllElements( result );
                        }
		    }

                enableAction();
		}
	    });

	selectToRipButton.setToolTipText( "Select the folder where the " +
                                            "RIP you wish to migrate " +
                                            "to is installed" );
        setItemConstraints( selectToRipButton,
                            0, 2,
                            0, 0,
                            1, 1,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL );	
	buttonPanel.add( selectToRipButton );

	JLabel toLabel = new JLabel( "Path" );
	setItemConstraints( toLabel,
                            1, 2,
                            0, 0,
                            1, 1,
                            GridBagConstraints.EAST,
                            GridBagConstraints.NONE );
	buttonPanel.add( toLabel );

        toRipPathField.setEditable( false );
	toRipPathField.setToolTipText( "The folder which contains " +
                                         "the RIP you are migrating " +
                                         "to" );
	setItemConstraints( toRipPathField,
                            2, 2,
                            1, 0,
                            1, 1,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL );
	buttonPanel.add( toRipPathField );
	
	JLabel toRipLabel = new JLabel( "Version" );
	// The To version label and box use row 3, one row below the To button and path field in row 2.
	setItemConstraints( toRipLabel,
		      1, 3,
		      0, 0,
		      1, 1,
		      GridBagConstraints.EAST,
		      GridBagConstraints.NONE );
	buttonPanel.add( toRipLabel );

        toRipVersionField.setFont( Font.decode( "dialog PLAIN 12" ) );
	toRipVersionField.setToolTipText( "The version of the RIP you are migrating to" );
	setItemConstraints( toRipVersionField,
			    2, 3,
			    1, 0,
			    1, 1,
			    GridBagConstraints.CENTER,
			    GridBagConstraints.HORIZONTAL );
	buttonPanel.add( toRipVersionField );

	// Upgrade button

        doUpgradeButton = createButton( "Migrate", new ActionListener()
            { 
	    public void actionPerformed( ActionEvent e )
	        {
		clickOnUpgrade = true;
		}
	    });
	             
        // Starts disabled; only enableAction turns it on, and only when neither selection equals
        // RIPVERSION_NONE.
        doUpgradeButton.setEnabled( false );
	doUpgradeButton.setToolTipText( "Must specify \"From\" and "
                                        + "\"To\" RIPs first" );
	// Row 4 of column 0 holds Migrate, level with the top of the message area.
	setItemConstraints( doUpgradeButton,
		      0, 4,
		      0, 0,
		      1, 1,
		      GridBagConstraints.CENTER,
		      GridBagConstraints.HORIZONTAL );	
	buttonPanel.add( doUpgradeButton );
	
	// a space panel
	JPanel panel3 = new JPanel();
	panel3.setBackground( c );
	// The spacer in column 0, row 5 has yweight 1 and absorbs spare height, which pushes Quit to
	// the bottom of the button column.
	setItemConstraints( panel3,
		      0, 5,
                      0, 1,
                      1, 1,
                      GridBagConstraints.CENTER,
                      GridBagConstraints.BOTH );

	buttonPanel.add( panel3 );

	// quit button
        quitUpgradeButton = createButton( "Quit", new ActionListener()
            { 
	    public void actionPerformed( ActionEvent e )
	        {
		// Only records the click; acting on it is left to the code that reads quitClicked.
		clickOnQuit = true;
		}
	    });
             
        quitUpgradeButton.setToolTipText( "Quit the utility" );
	setItemConstraints( quitUpgradeButton,
		      0, 6,
		      0, 0,
		      1, 1,
		      GridBagConstraints.CENTER,
		      GridBagConstraints.HORIZONTAL );	
	buttonPanel.add( quitUpgradeButton );

	// a text field for messages to the user
	messageField.setEditable( false );

	messageFieldScrollPane.setBackground( c );
	messageFieldScrollPane.setBorder( BorderFactory.createTitledBorder( "Messages" ) );
	// The message area spans columns 1–2 and rows 4–6 with both weights 1, so it grows in both
	// directions beside Migrate, the spacer and Quit.
	setItemConstraints( messageFieldScrollPane,
		      1, 4,
                      1, 1,
		      2, 3,
                      GridBagConstraints.CENTER,
		      GridBagConstraints.BOTH );

	buttonPanel.add( messageFieldScrollPane );

	// The inner panel is the only child of this panel and fills it in both directions.
	setItemConstraints( buttonPanel,
		      0, 0,
                      1, 1,
                      1, 1,
		      GridBagConstraints.CENTER,
                      GridBagConstraints.BOTH );
	add( buttonPanel );

	// Put the frame in the middle of the screen.
	frame.setLocation( d.width/2 - InitialWidth/2, d.height/2 - InitialHeight/2 );
	frame.getContentPane().setLayout( new BorderLayout( ) );
        // Centres a 400 by 550 frame; on a 1920 by 1080 screen, its corner lands at (760, 265).
        frame.setLocation( d.width/2 - Width/2, d.height/2 - Height/2 );
        frame.setSize( Width, Height );
        frame.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
        frame.getContentPane().add( "Center", upgrade_GUI );
	// pack() resizes the frame to the preferred size of its contents, replacing the size set just
	// above; the position set earlier is kept.
	frame.pack();
	frame.setVisible( true );

	// Requests focus for this panel once the frame is visible.
	requestFocus();
	}

    /**
     * Writes every setting into the given constraints object and registers it for the component.
     * The int weights widen to the double weightx and weighty fields. Every field is overwritten
     * on each call, so no setting carries over from the previous component.
     */
    private void setItemConstraints( JComponent component,
                                     GridBagLayout bag,
                                     GridBagConstraints constraints,
                                     int gridx,
                                     int gridy,
                                     int xweight,
                                     int yweight,
                                     int gridwidth,
                                     int gridheight,
                                     int padx,
                                     int pady,
                                     java.awt.Insets insets,
                                     int anchor,
                                     int fill )
        {
        constraints.gridx = gridx;
        constraints.gridy = gridy;
        constraints.weightx = xweight;
        constraints.weighty = yweight;
        constraints.gridwidth = gridwidth;
        constraints.gridheight = gridheight;
        constraints.ipadx = padx;
        constraints.ipady = pady;
        constraints.insets = insets;
        constraints.anchor = anchor;
        constraints.fill = fill;
        // The layout stores its own copy here, so refilling the same constraints object for the
        // next component leaves this one unchanged.
        bag.setConstraints( component, constraints );
        }

    /**
     * Reports a Mac only from the system look-and-feel class name, matching either the older or
     * the MacOS name by suffix.
     */
    public static boolean onAMac()
	{
	String lnf = UIManager.getSystemLookAndFeelClassName();
	if( lnf.endsWith( "MacLookAndFeel" ) ||
	    lnf.endsWith( "MacOSLookAndFeel" ) ) return true;
	return false;
	}

    private void setItemConstraints( JComponent comp,
                                     int gridx,
                                     int gridy,
                                     int xweight,
                                     int yweight,
                                     int gridwidth,
                                     int gridheight,
                                     int anchor,
                                     int fill )
        {
        // Every component placed by the constructor gets 2 pixels of internal padding and 5-pixel
        // insets on all sides.
        setItemConstraints( comp,
                            gridBag,
                            gridBagConstraints,
                            gridx, gridy,
                            xweight, yweight,
                            gridwidth, gridheight,
                            2, 2,
                            new Insets( 5, 5, 5, 5 ),
                            anchor,
                            fill );
        }

    /**
     * Polled by callers; it stays true once set, because nothing here clears it.
     */
    public boolean quitClicked()
        {
        return clickOnQuit;
        }

    /**
     * Lets callers request shutdown in the same way the Quit button does.
     */
    public void setQuitClicked()
        {
        clickOnQuit = true;
        }

    /**
     * Static, so callers can test the mode without holding an instance.
     */
    public static boolean inHeadlessMode()
        {
        return headlessMode;
        }

    public void startUpgrade (
        RIPVersion fromVersion, RIPVersion toVersion )
        {
        disableAction();
        String logFilePath;
        // The log is opened unless the program runs headless with logging off: GUI mode always
        // logs, and headless mode logs only when CommandFile.writeLog() is true.
        if( !( headlessMode && ( !CommandFile.writeLog() ) ) )
            {
            // Create the log file.
            if( !headlessMode )
                {
                // In GUI mode, the log folder is the chosen To folder plus a separator; for
                // example, /opt/rip7 becomes /opt/rip7/.
                logFilePath = ripToModel.getInstallDir() + SystemProperty.getFileSeparator();
                }
            else
                {
                logFilePath = CommandFile.getLogFilePath();
                }
        
            // The first migration creates the log tagged with the migrate version.
            if( migrateLog == null )
                {
                migrateLog = new MigrateLog( logFilePath,
                                             RIPVersion.getMigrateVersion() );
                }
            else
                {
                // An existing log is kept when its directory equals the new path, so repeated
                // migrations into the same folder share one MigrateLog; otherwise the old log is
                // closed before a new one opens.
                if( !logFilePath.equals( migrateLog.getLogDirectory() ) )
                    {
                    migrateLog.close();
                    migrateLog = new MigrateLog( logFilePath,
                                                 RIPVersion.getMigrateVersion() );
                    }
                }
            }

        // These lines go through displayMessage, so they also reach the log just opened.
        displayMessage (
            "\nMigrating from Solvatro RIP version \"" + fromVersion + "\"\n" );
        displayMessage(
            "to version \"" + toVersion + "\"\n" );
        displayMessage(
            "\n" + "Starting migration at: " + new Date().toString() + "\n" );
        }

    /**
     * Must follow startUpgrade, because startUpgrade disabled the controls that this method
     * re-enables.
     */
    public void upgradeDone()
        {
        displayMessage (
            "\n" + "Migration completed at: " + new Date().toString() + "\n" );
        // Clearing the flag stops callers polling upgradeClicked from starting the same migration
        // again.
        clickOnUpgrade = false;
        enableAction();
        }

    public boolean upgradeClicked()
        {
        return clickOnUpgrade;
        }

    /**
     * In headless mode, only actionAllowed changes, because no buttons exist.
     */
    private void disableAction()
        {
        if( !headlessMode )
            {
            selectFromRipButton.setEnabled( false );
            selectToRipButton.setEnabled( false );
            doUpgradeButton.setEnabled( false );
            quitUpgradeButton.setEnabled( false );
            }
        // Also makes the window-close handler ignore close requests until enableAction runs.
        actionAllowed = false;
        }

    private void enableAction()
        {
        if( !headlessMode )
            {
            selectFromRipButton.setEnabled( true );
            selectToRipButton.setEnabled( true );

            // The selected items must be non-null RIPVersion objects, since they are cast and
            // equals is called on them directly.
            RIPVersion fromVer = (RIPVersion) ripFromModel.getSelectedItem();
            RIPVersion toVer = (RIPVersion) ripToModel.getSelectedItem();
            
            // Migrate stays off unless both the From and To selections are real versions.
            if( ( fromVer.equals( RIPVersion.RIPVERSION_NONE ) ) ||
                ( toVer.equals( RIPVersion.RIPVERSION_NONE ) ) )
                {
                doUpgradeButton.setEnabled( false );
                }
            else
                {
                doUpgradeButton.setEnabled( true );
                }

            quitUpgradeButton.setEnabled( true );
            }
        // Re-allows closing the window, in both GUI and headless mode.
        actionAllowed = true;
        }

    /**
     * Closes and clears the shared log before exiting, so any pending log output is closed out.
     */
    public void closeDown()
	{
        if( migrateLog != null )
            {
            migrateLog.close();
            migrateLog = null;
            }
	// Ends the whole process with status 0, whatever state the migration is in.
	System.exit( 0 );
	}

    /**
     * Static so that code without an instance can report progress; every message is also logged
     * once a log exists.
     */
    public static void displayMessage( String message )
	{
        if( !headlessMode )
            {
            try {
                // When no GUI panel was built, upgrade_GUI is null, and the NullPointerException
                // branch prints the message to standard output instead.
                upgrade_GUI.messageField.append( message );
                JScrollBar bar =
                    upgrade_GUI.messageFieldScrollPane.getVerticalScrollBar();
                // Moving the scroll bar to its maximum keeps the newest text in view.
                bar.setValue( bar.getMaximum() );
            } catch( NullPointerException ex ) {
                System.out.println( message );
            }
            }
        else
            {
            // In headless mode, messages reach standard output only when
            // CommandFile.writeOutputChannel() allows it.
            if( CommandFile.writeOutputChannel() )
                {
                System.out.println( message );
                }
            }

        // Print the message to the log file
        if( migrateLog != null ) migrateLog.log( message );
        }

    /**
     * Returns the combo box selection as a RIPVersion; getToRipVersion does the same for the To
     * side.
     */
    public RIPVersion getFromRipVersion()
        {
        return (RIPVersion)ripFromModel.getSelectedItem();
        }

    public RIPVersion getToRipVersion()
        {
        return (RIPVersion)ripToModel.getSelectedItem();
        }

    /**
     * In GUI mode, shows an OK/Cancel dialog and logs the question and answer. In headless mode,
     * nothing is asked: the message is logged, optionally printed, and
     * CommandFile.continueOnError() supplies the answer. Both paths log only when a log exists,
     * that is when startUpgrade opened one.
     */
    public static boolean getUserOK( String message )
        {
        if( !headlessMode )
            {
            boolean result = true;
            int rv = JOptionPane.showConfirmDialog(
                null, message, "Solvatro RIP Migration Utility",
                JOptionPane.OK_CANCEL_OPTION );
            if( migrateLog != null ) migrateLog.log( "** Question: " + message + "\n" );
            if( migrateLog != null ) migrateLog.log( "** Response: " );
            // Closing the dialog counts as Cancel, because only OK_OPTION yields true.
            if( rv == JOptionPane.OK_OPTION )
                {
                if( migrateLog != null ) migrateLog.log( "OK\n" );
                result = true;
                }
            else
                {
                if( migrateLog != null ) migrateLog.log( "Cancel\n" );
                result = false;
                }
            return result;
            }
        else
            {
            // Headless log lines carry no "** Question:" prefix.
            if( migrateLog != null ) migrateLog.log( message + "\n" );
            if( CommandFile.writeOutputChannel() )
                {
                System.out.println( message );
                }
            return CommandFile.continueOnError();
            }
        }

    /**
     * A Yes/No version of getUserOK; in headless mode, it answers with the same continueOnError
     * setting.
     */
    public static boolean getUserOption( String message )
        {
        if( !headlessMode )
            {
            boolean result = true;
            int rv = JOptionPane.showConfirmDialog(
                null,
                message, "Solvatro RIP Migration Utility",
                JOptionPane.YES_NO_OPTION );
            if( migrateLog != null ) migrateLog.log( "** Question: " + message + "\n" );
            if( migrateLog != null ) migrateLog.log( "** Response: " );
            // Only YES_OPTION yields true; closing the dialog logs "No".
            if( rv == JOptionPane.YES_OPTION )
                {
                if( migrateLog != null ) migrateLog.log( "Yes\n" );
                result = true;
                }
            else
                {
                if( migrateLog != null ) migrateLog.log( "No\n" );
                result = false;
                }
            return result;
            }
        else
            {
            if( migrateLog != null ) migrateLog.log( message + "\n" );
            if( CommandFile.writeOutputChannel() )
                {
                System.out.println( message );
                }
            // In headless mode, the answer does not depend on the question asked.
            return CommandFile.continueOnError();
            }
        }

    /**
     * Shorthand for a warning that is always logged.
     */
    public static void displayWarning( String message )
        {
        displayWarning( message, true );
        }

    /**
     * Shows a modal warning dialog in GUI mode, or prints the warning when the output channel is
     * on in headless mode. Logging is skipped when logMessage is false, which lets callers warn
     * before the log has been created.
     */
    public static void displayWarning(
        String message, boolean logMessage )
        {
        if( !headlessMode )
            {
            JOptionPane.showMessageDialog(
                null, message, "Solvatro RIP Migration Utility",
                JOptionPane.WARNING_MESSAGE );
            // In GUI mode, the logged line is prefixed with "** Message:" to mark it as a dialog.
            if( logMessage && migrateLog != null ) migrateLog.log( "** Message: " + message + "\n" );
            }
        else
            {
            if( logMessage && migrateLog != null ) migrateLog.log( message + "\n" );
            if( CommandFile.writeOutputChannel() )
                {
                System.out.println( message );
                }
            }
        }
	
    /**
     * Package-private helper that centres the button text and attaches the given listener.
     */
    JButton createButton( String text, ActionListener l )
        {
        JButton button = new JButton( text );
        button.setVerticalAlignment( SwingConstants.CENTER );
	button.setVerticalTextPosition( SwingConstants.CENTER );
	button.setHorizontalAlignment( SwingConstants.CENTER );
	button.setHorizontalTextPosition( SwingConstants.CENTER );
        // Buttons use 10-point bold SansSerif, smaller than the 12-point version boxes.
        button.setFont( new Font( "SansSerif", Font.BOLD, 10));
        button.addActionListener( l );
        return button;
        }   
    }

// End ----------------------------------------------------------------
