/*
 * Runs the "components" subcommand. It collects command-line settings for the RIP, Roam, PDF and
 * preflight servers, builds the standard core components from them, lets the user choose which to
 * enable in a modal dialog, and writes configuration files for the required ones. Each processor
 * registered in addProcessors stores its parsed value in a private field, and execute passes all
 * of these fields at once to CoreComponent.createStandardCoreComponents. Each dialog checkbox
 * wraps one component and pushes selection changes into it, after which every checkbox is reset to
 * its component's isRequired. Argument evaluation runs only after OK, and files are written only
 * after that, so a cancel at either stage means this code writes nothing.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.application.PartDetails;
import com.solvatro.util.AbstractOptions;
import com.solvatro.util.OperationFailedException;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ComponentsOptions extends AbstractComponentsOptions {

   /**
    * Get description.
    * @returns the text, or null if no description is available.
    */
   protected String getDescriptionOrNull() {
      return "Choose the components run within Core SOAR services.";
   }

   /**
    * The four Classic UI options share one Settable. noClassicUI and useClassicUI are registered
    * as deprecated while ripHeadless and ripGUI are not, and each pair gives false and true
    * respectively. startBrowser and noBrowser use the same processor class with opposite polarity.
    */
   protected void addProcessors(AbstractOptions.ProcessorMap processors) {
      super.addProcessors(processors);
      processors.setUnprefixed(RIPINSTANCE, new RIPInstanceProcessor());
      processors.setUnprefixed(RIPEXE, new RIPExeProcessor());
      processors.setUnprefixed(ROAMEXE, new RoamExeProcessor());
      processors.setUnprefixed(NOCLASSICUI, new ClassicUIProcessor(false, true));
      processors.setUnprefixed(USECLASSICUI, new ClassicUIProcessor(true, true));
      processors.setUnprefixed(RIPHEADLESS, new ClassicUIProcessor(false, false));
      processors.setUnprefixed(RIPGUI, new ClassicUIProcessor(true, false));
      processors.setUnprefixed(RIPSERVICE, new ServiceProcessor());
      processors.setUnprefixed(PREFLIGHTINSTANCE, new PreflightInstanceProcessor());
      processors.setUnprefixed(PREFLIGHTEXE, new PreflightExeProcessor());
      processors.setUnprefixed(PDFINSTANCE, new PDFInstanceProcessor());
      processors.setUnprefixed(PDFEXE, new PDFExeProcessor());
      processors.setUnprefixed(STARTBROWSER, new StartBrowserProcessor(true));
      processors.setUnprefixed(NOBROWSER, new StartBrowserProcessor(false));
      processors.setUnprefixed(WEBPORT, new JDFPortProcessor());
      processors.setUnprefixed(WEBBASE, new JDFBaseProcessor());
      processors.setUnprefixed(RIPPRIORITY, new RIPPriorityProcessor());
   }

   /**
    * The argument order must match createStandardCoreComponents. Fields for options that were
    * never given keep whatever value they already hold, which for the boxed ones is null.
    */
   protected CoreComponent[] createAllCoreComponents() {
      return CoreComponent.createStandardCoreComponents(
                 _ripInstance, _ripExe, _classicUI, _service, _ripPriority,
                 _roamExe, _preflightInstance, _preflightExe, _pdfInstance, _pdfExe,
                 _startBrowser, _jdfPort, _jdfBase, getInitialExeChooserDir());
   }

   private String _ripExe;

   private String _roamExe;

   private String _pdfExe;

   private String _preflightExe;

   /**
    * Defaults are RIP instance 0, PDF instance 1 and preflight instance 2, supplied by the
    * getDefault overrides of their processors.
    */
   private int _ripInstance;

   private String _ripPriority;

   private int _preflightInstance;

   private int _pdfInstance;

   /**
    * One instance shared by all four ClassicUIProcessor objects.
    */
   private final AbstractOptions.Settable _classicUISettable = new AbstractOptions.SetFlag();
   private boolean _classicUI;

   /**
    * Boxed so that null can mean neither startBrowser nor noBrowser was given; the help text
    * promises a dialog in that case.
    */
   private Boolean _startBrowser;

   /**
    * Null unless webPort was given.
    */
   private Integer _jdfPort;

   private String _jdfBase;

   /**
    * Null unless ripService was given.
    */
   private Integer _service;

   /**
    * Built by execute before the dialog is created. ComponentsToEnablePanel reads it while
    * building its checkboxes, so that order must be kept.
    */
   private CoreComponent[] _coreComponents;

   public void execute() throws OperationFailedException, IOException {
      // This command has no console path and throws an unchecked exception when there is no GUI.
      if (!hasGUI()) {
         throw new UnsupportedOperationException("Console mode unsupported for \"components\" command");
      }
      _coreComponents = createAllCoreComponents();
      ComponentsDialog dialog = new ComponentsDialog(ControlMain.getGUIFrame());
      // The dialog is modal, so this call blocks until OK or Cancel disposes it or the window is
      // closed. Closing the window leaves the result false.
      dialog.showComponentsDialog();
      if (!dialog.getResult()) {
         throw new OperationFailedException("Cancelled by user");
      }
      // A required component can still cancel during its own argument evaluation, which aborts
      // before any file is written.
      evaluateArguments();
      writeConfigFiles();
      reportFinal("Configuration files have been written\n"
                  + "to: " + getDir().getAbsolutePath());
   }

   private void writeConfigFiles()
   throws IOException {
      // Only components whose isRequired is true after the dialog are written. An empty list still
      // reaches writeConfigFiles, as an empty array.
      List neededCoreComponents = new ArrayList();
      for (int i = 0; i < _coreComponents.length; i++) {
         CoreComponent coreComponent = _coreComponents[i];
         if (coreComponent.isRequired()) {
            neededCoreComponents.add(coreComponent);
         }
      }
      CoreComponent[] coreComponentsArray =
         (CoreComponent[])neededCoreComponents.toArray(CoreComponent.NO_CORE_COMPONENTS);
      PartDetails.writeConfigFiles(
         "coreconfig", getDir(), coreComponentsArray);
   }

   private void evaluateArguments()
   throws OperationFailedException {
      // Stops at the first required component whose evaluation returns false; components after it
      // are not evaluated.
      for (int i = 0; i < _coreComponents.length; i++) {
         CoreComponent coreComponent = _coreComponents[i];
         if (coreComponent.isRequired()) {
            if (!coreComponent.evaluateArguments()) {
               throw new OperationFailedException("Cancelled by user");
            }
         }
      }
   }

   final class ComponentsDialog extends JDialog {

      /**
       * Stays false unless OK is pressed, so closing the window counts as cancelling.
       */
      private boolean _result;
      boolean getResult() { return _result; }
      void setResult(boolean result) { _result = result; }

      private ComponentsDialog(Frame frame) {
         // The final true makes the dialog modal, which is what lets execute read the result right
         // after showComponentsDialog returns.
         super(frame, "SOAR Components", true);
         ComponentsPanel componentsPanel = new ComponentsPanel();
         getContentPane().add(componentsPanel);
      }

      public void showComponentsDialog() {
         // pack must run before getSize so the centring uses the laid-out size. Example: on a
         // 1920x1080 screen, a 400x300 dialog is placed at (760, 390).
         pack();
         Toolkit t = getToolkit();
         Dimension d = t.getScreenSize();
         Dimension mySize = this.getSize();
         setLocation((d.width - mySize.width)/2, (d.height - mySize.height)/2);
         setResizable(false);
         show();
      }

      class ComponentsPanel extends JPanel {

         private ComponentsToEnablePanel _componentsToEnablePanel;

         /**
          * Builds three rows: the intro label and the central area sit in column 1, and the button
          * row spans columns 0 and 1 beneath them. Only the central area has vertical weight, so
          * extra height goes to it.
          */
         private ComponentsPanel() {
            setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTH;
            constraints.gridheight = 1;
            constraints.gridwidth = 1;
            constraints.weightx = 1.0;
            constraints.weighty = 0.0;
            constraints.gridy = 0;
            constraints.gridx = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(20, 0, 0, 10);
            add(new IntroTextArea(), constraints);
            constraints.gridy = 1;
            constraints.weighty = 1.0;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.insets = new Insets(0, 0, 0, 10);
            add(new CentralArea(), constraints);
            constraints.gridy = 2;
            constraints.gridx = 0;
            constraints.gridwidth = 2;
            constraints.weightx = 1.0;
            constraints.weighty = 0.0;
            constraints.anchor = GridBagConstraints.SOUTH;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(10, 10, 10, 10);
            add(new ComponentsButtons(), constraints);
         }
      }

      class ComponentsButtons extends JPanel {

         private ComponentsButtons() {
            setLayout(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            c.gridwidth = 1;
            c.gridheight = 1;
            c.insets = new Insets(5, 5, 5, 5);
            c.weightx = 1;
            c.weighty = 1;

            // OK sets the result before dispose, so getResult reads true once the modal show
            // returns.
            Action action = new AbstractAction() {
               public void actionPerformed(ActionEvent e) {
                  setResult(true);
                  dispose();
               }
            };
            action.putValue(Action.NAME, "OK");
            c.gridx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            add(createActionComponent(action), c);

            // Cancel sets false explicitly, which matches what closing the window leaves behind.
            action = new AbstractAction() {
               public void actionPerformed(ActionEvent e) {
                  setResult(false);
                  dispose();
               }
            };
            action.putValue(Action.NAME, "Cancel");
            c.gridx = 1;
            add(createActionComponent(action), c);

         }

         /**
          * Only NAME is copied from the action; the button is wired to it as a plain action
          * listener.
          */
         private JButton createActionComponent(Action action) {
            String name = (String)action.getValue(Action.NAME);

            JButton button = new JButton(name);
            button.addActionListener(action);

            return button;
         }

      }

      class CentralArea extends JPanel {

         private CentralArea() {
            setLayout(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTH;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.insets = new Insets(15, 5, 0, 5);
            c.weightx = 1;
            c.gridy = 1;
            c.weighty = 1;
            c.fill = GridBagConstraints.BOTH;
            add(new ComponentsToEnablePanel(), c);

         }

      }

      class ComponentsToEnablePanel extends JPanel {

         private ComponentsToEnablePanel() {
            setBorder(BorderFactory.createTitledBorder("Service components to enable"));
            setLayout(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.CENTER;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.insets = new Insets(5, 5, 5, 5);
            c.weightx = 1;
            c.weighty = 1;
            c.gridx = 0;
            c.gridy = 0;

            List componentCheckBoxes = new ArrayList();
            for (int i = 0; i < _coreComponents.length; i++) {
               CoreComponent coreComponent = _coreComponents[i];
               // Hidden components get no checkbox at all. All others appear, whether enabled or
               // not.
               if (coreComponent.getRequirement() == CoreComponent.HIDDEN) {
                  continue;
               }
               ComponentCheckBox componentCheckBox = new ComponentCheckBox(coreComponent);
               add(componentCheckBox, c);
               componentCheckBoxes.add(componentCheckBox);
               // Lays the boxes out two per row: gridx alternates between 0 and 1, and gridy
               // advances when it wraps. Three boxes land at (0,0), (1,0) and (0,1).
               c.gridx = (c.gridx + 1) % 2;
               if (0 == c.gridx) {
                  c.gridy++;
               }
            }

            // Every checkbox listener iterates this array, so it must be assigned before any box
            // can be toggled.
            _componentCheckBoxes = (ComponentCheckBox[])componentCheckBoxes.toArray(new ComponentCheckBox[0]);

         }
      }
   }

   class ComponentCheckBox extends JCheckBox {
      private final CoreComponent _coreComponent;

      private ComponentCheckBox(CoreComponent coreComponent) {
         // The initial check state is isRequired, and only optional components can be toggled by
         // the user.
         super(coreComponent.getName(), coreComponent.isRequired());
         _coreComponent = coreComponent;
         setEnabled(coreComponent.isOptional());
         addItemListener(new ItemListener() {
            // Pushes the new state into the component first, then resets every box to its
            // component's isRequired, so the display follows the components rather than the click.
            // A click on a box whose component stays required is reverted. Changing another box in
            // the loop fires that box's listener, which passes its new state to its component and
            // runs the loop again.
            public void itemStateChanged(ItemEvent e) {
               if (e.getStateChange() == ItemEvent.DESELECTED) {
                  _coreComponent.setSelected(false);
               }
               else if (e.getStateChange() == ItemEvent.SELECTED) {
                  _coreComponent.setSelected(true);
               }
               // redo checkbox states!
               for (int i = 0; i < _componentCheckBoxes.length; i++) {
                  ComponentCheckBox componentCheckBox = _componentCheckBoxes[i];
                  componentCheckBox.setSelected(componentCheckBox._coreComponent.isRequired());
               }
            }
         });
      }
   }

   /**
    * Filled by ComponentsToEnablePanel; null until the dialog has been built.
    */
   private ComponentCheckBox[] _componentCheckBoxes;
   static final class IntroTextArea extends JLabel {
      private IntroTextArea() {
         super("Choose the components for SOAR");
      }
   }

   private class StartBrowserProcessor extends AbstractStartBrowserProcessor {
      StartBrowserProcessor(boolean polarity) {
         super(polarity);
      }
      /**
       * Called by both the startBrowser and noBrowser processors, each with its own polarity.
       */
      public void setFlag(boolean flag) {
         _startBrowser = flag;
      }
   }

   private class JDFPortProcessor extends AbstractOptions.IntProcessor {
      JDFPortProcessor() {
         super(AbstractOptions.OPTIONAL);
      }
      /**
       * The port is stored as given, with no range check here.
       */
      public void set(Integer port) {
         _jdfPort = port;
      }
      public String helpExplain() {
         return "HTTP Port for JDF Enabler";
      }
   }

   private class JDFBaseProcessor extends DirProcessor {
      /**
       * The path has already passed the directory and readability checks in PathProcessor.set.
       */
      protected void setPath(String base) {
         _jdfBase = base;
      }
      public String helpExplain() {
         return "Path to JDF Web GUI base directory";
      }
      public String helpRequired() {
         return "Customisation unavailable if unspecified";
      }
   }

   class RIPExeProcessor extends FileProcessor {
      protected void setPath(String ripExe) {
         _ripExe = ripExe;
      }
      public String helpExplain() {
         return "Path to RIP for RIP launcher";
      }
   }

   class RIPPriorityProcessor extends DefaultPriorityProcessor {
      protected void setPriority(String ripPriority) {
        _ripPriority = ripPriority;
     }
     public String helpExplain() {
        return "RIP process priority";
     }
   }



   class RoamExeProcessor extends FileProcessor {
      protected void setPath(String roamExe) {
         _roamExe = roamExe;
      }
      public String helpExplain() {
         return "Path to SOAR Roam Server";
      }
   }

   class PreflightExeProcessor extends FileProcessor {
      protected void setPath(String preflightExe) {
         _preflightExe = preflightExe;
      }
      public String helpExplain() {
         return "Path to SOAR Certified PDF Server";
      }
   }

   class PDFExeProcessor extends FileProcessor {
      protected void setPath(String pdfExe) {
         _pdfExe = pdfExe;
      }
      public String helpExplain() {
         return "Path to SOAR PDF Conversion Server";
      }
   }

   class RIPInstanceProcessor extends DefaultInstanceProcessor {
      protected void setInstance(int ripInstance) {
         _ripInstance = ripInstance;
      }
      /**
       * RIP instance 0 when ripInstance is absent. Negative values are rejected by
       * DefaultInstanceProcessor.set.
       */
      protected Integer getDefault() {
         return new Integer(0);
      }
      public String helpExplain() {
         return "RIP instance number for RIP launcher";
      }
   }

   class ServiceProcessor extends AbstractOptions.IntProcessor {
      ServiceProcessor() {
         super(AbstractOptions.OPTIONAL);
      }
      /**
       * Unlike the instance options, this has no sign check and no default.
       */
      public void set(Integer service) {
         _service = service;
      }
      public String helpExplain() {
         return "Service number to pass to RIP";
      }
   }

   class PreflightInstanceProcessor extends DefaultInstanceProcessor {
      protected void setInstance(int preflightInstance) {
         _preflightInstance = preflightInstance;
      }
      /**
       * Preflight instance 2 when preflightInstance is absent.
       */
      protected Integer getDefault() {
         return new Integer(2);
      }
      public String helpExplain() {
         return "Certified PDF Server instance number";
      }
   }

   class PDFInstanceProcessor extends DefaultInstanceProcessor {
      protected void setInstance(int pdfInstance) {
         _pdfInstance = pdfInstance;
      }
      /**
       * PDF instance 1 when pdfInstance is absent.
       */
      protected Integer getDefault() {
         return new Integer(1);
      }
      public String helpExplain() {
         return "PDF Conversion Server instance number";
      }
   }

   class ClassicUIProcessor extends DefaultClassicUIProcessor {
      ClassicUIProcessor(boolean flag, boolean isDeprecated) {
         // The flag is passed up as the polarity, and every variant shares _classicUISettable.
         super(flag, _classicUISettable, isDeprecated);
      }
      /**
       * All four Classic UI processors write this single field.
       */
      protected void setFlag(boolean classicUI) {
         _classicUI = classicUI;
      }
   }

}
