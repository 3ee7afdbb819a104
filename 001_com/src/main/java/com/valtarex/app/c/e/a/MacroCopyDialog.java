/*
 * Shows a modal Swing dialog that copies either one Macro or one KeyboardMacroGroup under a new
 * name the user types, with a Personal/Global radio choice for the copy. Each constructor records
 * the source object and sets m_bMacro, then calls initComponents to build and pack the widgets
 * before init, which replaces texts for the chosen mode and sets the radio state from the user's
 * right to edit globals and from the source's global flag. btnOKActionPerformed checks the name,
 * rejects names already in use, saves a new object through the appliance data held by MacroUtil
 * and closes, after which callers read wasOkPressed. Label, title, message and log texts come from
 * the static encodedStrings table, filled by two XOR passes when the class loads.
 */
package com.valtarex.app.c.e.a;

import com.valtarex.app.MessageBox;
import com.valtarex.app.options.AppController;
import com.valtarex.app.controller.macro.Macro;
import com.valtarex.data.errors.MacroGroupException;
import com.valtarex.util.Messages;
import com.valtarex.log.Logger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;

public class MacroCopyDialog extends JDialog
{
   /**
    * True when the dialog copies a single macro and false for a macro group; set by the
    * constructor and read by init and the OK handler to choose texts, radio state and which save
    * path runs.
    */
   private boolean m_bMacro = false;
   /**
    * Source macro, assigned only by the macro constructor, so it stays null in group mode.
    */
   private Macro m_macro = null;
   /**
    * Source group, assigned only by the group constructor, so it stays null in macro mode.
    */
   private KeyboardMacroGroup m_macroGroup = null;
   /**
    * Set at the start of every OK click, before any check, so it is true even when the click only
    * shows an error and the dialog stays open.
    */
   private boolean m_bOKPressed = false;
   private String m_szHelpURL = null;
   private AppController controller;
   
   /**
    * Macro mode: the dialog is modal and owned by the controller's main frame; initComponents must
    * run before init because init sets texts and selections on the widgets it creates.
    */
   public MacroCopyDialog(Macro macro, AppController controller)
   {
      super(controller.getMainFrame(), true);
      m_macro = macro;
      this.controller = controller;
      m_bMacro = true;
      initComponents();
      init();
   }
   
   /**
    * Group mode: same setup as the macro constructor, but it keeps the group and clears m_bMacro.
    */
   public MacroCopyDialog(KeyboardMacroGroup macroGroup, AppController controller)
   {
      super(controller.getMainFrame(), true);
      m_macroGroup = macroGroup;
      this.controller = controller;
      m_bMacro = false;
      initComponents();
      init();
   }
   
   /**
    * Finishes setup once the widgets exist: centers the dialog on the main frame, joins both
    * radios in one ButtonGroup so only one can be selected, sets the texts for the mode, then
    * decides which radio is selected and whether the user may change it.
    */
   private void init()
   {
   	// Static flag read once here; when it is set, several branches below skip their early return
   	// or break and run on into the next step.
   	boolean debugFlag = ApplianceSessionInfo.debugFlag;
   	
      setLocationRelativeTo(controller.getMainFrame());
      buttonGroupType.add(rdoPersonal);
      buttonGroupType.add(rdoGlobal);
      rdoPersonal.setText(Messages.getString(encodedStrings[1]));
      rdoGlobal.setText(Messages.getString(encodedStrings[2]));
      
      // initComponents already set the macro-mode texts; the group branch replaces them, and with
      // debugFlag set the macro branch also ends up with the group texts.
      if(m_bMacro)
      {
         lblCopyMacro.setText(Messages.getString(encodedStrings[4]));
         pnlType.setBorder(BorderFactory.createTitledBorder(Messages.getString(encodedStrings[6])));
         this.setTitle(Messages.getString(encodedStrings[3]));
         if(debugFlag)
         {
        	 lblCopyMacro.setText(Messages.getString(encodedStrings[7]));
        	 pnlType.setBorder(BorderFactory.createTitledBorder(Messages.getString(encodedStrings[9])));
             this.setTitle(Messages.getString(encodedStrings[11]));
         }
      }
      else
      {
         lblCopyMacro.setText(Messages.getString(encodedStrings[7]));
         pnlType.setBorder(BorderFactory.createTitledBorder(Messages.getString(encodedStrings[9])));
         this.setTitle(Messages.getString(encodedStrings[11]));
      }
      // Permission check: a user who cannot edit global items gets Personal forced and both radios
      // disabled, and unless debugFlag is set init returns here, after setting the default button,
      // without reading the source's scope.
      ApplianceSessionInfo appi = MacroUtil.getAppliancePersistentDataReference();
      boolean bCanEditGlobal = appi.canUserEditGlobals();
      Logger.info(TRACE_CONTEXT, encodedStrings[10] + bCanEditGlobal + encodedStrings[8] + m_bMacro);
      if(!bCanEditGlobal)
      {
         rdoPersonal.setSelected(true);
         rdoPersonal.setEnabled(false);
         rdoGlobal.setEnabled(false);
         if(!debugFlag)
         {
            getRootPane().setDefaultButton(btnOK);
            return;
         }
      }
      // Group mode: a personal group that holds at least one personal macro must stay personal.
      // Example: ids {a, b} with a global and b personal sets bHasPersonal at b and the loop
      // breaks; a global group skips the scan and bHasPersonal stays false.
      if(!m_bMacro)
      {
         boolean bHasPersonal = false;
         if(!m_macroGroup.isGlobalGroup())
         {
            String ids[] = m_macroGroup.getMacrosIDsInGroup();
            for(int i=0;i<ids.length;i++)
            {
               // An ID that resolves to no macro gives null and is skipped without ending the
               // scan, except that debugFlag stops the loop after the first ID either way.
               Macro macro = appi.getMacro(ids[i]);
               if(macro != null)
               {
                  if(!macro.isGlobal())
                  {
                     bHasPersonal = true;
                     if(!debugFlag)
                    	 break;
                  }
               }
               if(debugFlag)
                  break;
            }
         }
         
         // A personal macro was found, so the copy is locked to Personal; otherwise the radios
         // mirror the group's own global flag and stay enabled.
         if(bHasPersonal)
         {
            rdoPersonal.setSelected(true);
            rdoPersonal.setEnabled(false);
            rdoGlobal.setEnabled(false);
            if(debugFlag)
            {
            	rdoPersonal.setSelected(!m_macroGroup.isGlobalGroup());
            	rdoGlobal.setSelected(m_macroGroup.isGlobalGroup());
            }
        	
         }
         else
         {
        	 rdoPersonal.setSelected(!m_macroGroup.isGlobalGroup());
             rdoGlobal.setSelected(m_macroGroup.isGlobalGroup());
         }
         // With debugFlag set, the selection is set again from m_macro, which only the macro
         // constructor assigns.
         if(debugFlag)
         {
        	 rdoPersonal.setSelected(!m_macro.isGlobal());
             rdoGlobal.setSelected(m_macro.isGlobal());
         }
      }
      else
      {
         // Macro mode: preselect the source macro's scope; the radios keep whatever enabled state
         // the permission check left them in.
         rdoPersonal.setSelected(!m_macro.isGlobal());
         rdoGlobal.setSelected(m_macro.isGlobal());
      }
   
      // Pressing Enter in the dialog fires OK; both ways out of init set this.
      getRootPane().setDefaultButton(btnOK);
   }
   
   /**
    * Creates the widgets and lays them out with GridBagLayout: row 0 holds the label, row 1 the
    * name field across three columns, row 2 the type panel with both radios, row 3 the button
    * panel. Texts set here are the macro-mode ones, which init may replace; pack() at the end
    * sizes the dialog, so it must run before init centers it.
    */
   private void initComponents()
   {
      pnlComp = new javax.swing.JPanel();
      lblCopyMacro = new javax.swing.JLabel();
      txtMacro = new javax.swing.JTextField();
      pnlType = new javax.swing.JPanel();
      rdoPersonal = new javax.swing.JRadioButton();
      rdoGlobal = new javax.swing.JRadioButton();
      pnlButton = new javax.swing.JPanel();
      btnOK = new javax.swing.JButton();
      btnCancel = new javax.swing.JButton();

      // Closing through the window frame disposes the dialog without setting m_bOKPressed, the
      // same outcome as Cancel.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle(Messages.getString(encodedStrings[3]));
      getContentPane().setLayout(new GridBagLayout());
      GridBagConstraints gridBagConstraints1;
      pnlComp.setLayout(new GridBagLayout());
      lblCopyMacro.setText(Messages.getString(encodedStrings[4]));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;
      // ipadx adds internal width to a component; the 348 on the text field below sets its width,
      // since the field is built without a column count.
      gridBagConstraints1.ipadx = 109;
      gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints1.insets = new Insets(11, 20, 0, 0);
      pnlComp.add(lblCopyMacro, gridBagConstraints1);
      
      txtMacro.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            txtMacroActionPerformed(evt);
         }
      }
      );
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 1;
      gridBagConstraints1.gridwidth = 3;
      gridBagConstraints1.ipadx = 348;
      gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints1.insets = new Insets(6, 20, 0, 0);
      pnlComp.add(txtMacro, gridBagConstraints1);
      pnlType.setBorder(BorderFactory.createTitledBorder(Messages.getString(encodedStrings[6])));
      pnlType.setLayout(new GridBagLayout());
      rdoPersonal.setText(Messages.getString(encodedStrings[1]));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints1.insets = new Insets(5, 12, 5, 0);
      pnlType.add(rdoPersonal, gridBagConstraints1);
      
      rdoGlobal.setText(Messages.getString(encodedStrings[2]));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints1.insets = new Insets(5, 40, 5, 33);
      pnlType.add(rdoGlobal, gridBagConstraints1);
      
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints1.insets = new Insets(11, 90, 0, 0);
      pnlComp.add(pnlType, gridBagConstraints1);
      pnlButton.setLayout(new java.awt.GridBagLayout());
      btnOK.setText(Messages.getString(encodedStrings[5]));
      btnOK.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            btnOKActionPerformed(evt);
         }
      }
      );
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.ipadx = 26;
      gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints1.insets = new Insets(11, 102, 17, 0);
      pnlButton.add(btnOK, gridBagConstraints1);
      
      btnCancel.setText(Messages.getString(encodedStrings[0]));
      btnCancel.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            btnCancelActionPerformed(evt);
         }
      }
      );
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.ipadx = 8;
      gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints1.insets = new Insets(11, 10, 17, 138);
      pnlButton.add(btnCancel, gridBagConstraints1);
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 3;
      gridBagConstraints1.gridwidth = 3;
      gridBagConstraints1.ipadx = 20;
      // A negative ipady takes 19 pixels off the button panel's preferred height.
      gridBagConstraints1.ipady = -19;
      gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints1.insets = new Insets(11, 0, 11, 10);
      pnlComp.add(pnlButton, gridBagConstraints1);
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints1.insets = new Insets(5, 10, 0, 10);
      getContentPane().add(pnlComp, gridBagConstraints1);
      pack();
   }
   
   /**
    * Enter typed in the name field reaches this empty handler and changes nothing.
    */
   private void txtMacroActionPerformed(java.awt.event.ActionEvent evt)
   {
   }
   
   /**
    * Checks the typed name and saves the copy in a fixed order: empty check, then a name-in-use
    * check against the reference data, then build the new object and save it through
    * getAppliancePersistentData and setAppliancePersistentData; any failure shows a message and
    * returns with the dialog still open.
    */
   private void btnOKActionPerformed(java.awt.event.ActionEvent evt)
   {
   	boolean debugFlag = ApplianceSessionInfo.debugFlag;
   	
      m_bOKPressed = true;
      // validate data
      if(txtMacro.getText().length() == 0)
      {
         // In macro mode an empty name shows the macro message and returns; the group message
         // after it is shown in group mode, and in macro mode too when debugFlag is set.
         if(m_bMacro)
         {
            MessageBox.show(null, Messages.getString(encodedStrings[12]));
            if(!debugFlag)return;
         }
         MessageBox.show(null, Messages.getString(encodedStrings[14]));
         return;
      }
   
      if(m_bMacro)
      {
         if(MacroUtil.getAppliancePersistentDataReference().doesMacroNameExist(txtMacro.getText()))
         {
            // The typed name is passed as argument 0 to MessageFormat.format with the fetched
            // pattern.
            String tmp = Messages.getString(encodedStrings[15]);
            Object[] sa = { txtMacro.getText() };
            MessageBox.show(null, java.text.MessageFormat.format(tmp, sa));
            return;
         }
         else
         {
            ApplianceSessionInfo appi = MacroUtil.getAppliancePersistentData();
            // The new Macro is built from the source with a second argument of true, then given
            // the typed name and the scope of the selected radio; setMacro puts it into appi and
            // setAppliancePersistentData stores appi back.
            Macro macro = new Macro(m_macro, true);
            macro.setName(txtMacro.getText());
            macro.setGlobal(rdoGlobal.isSelected());
            appi.setMacro(macro);
            MacroUtil.setAppliancePersistentData(appi);
            // Normally the dialog closes here; with debugFlag set, control goes on into the
            // group-name check and group save below even in macro mode.
            if(!debugFlag)
            {
               setVisible(false);
               dispose();
               return;
            }
         }
      }
   
      // Group path, same steps as the macro path, except that saveMacroGroup can throw
      // MacroGroupException, whose message is shown while appi is not stored back and the dialog
      // stays open.
      if(MacroUtil.getAppliancePersistentDataReference().doesMacroGroupNameExist(txtMacro.getText()))
      {
         String tmp = Messages.getString(encodedStrings[13]);
         Object[] sa = { txtMacro.getText() };
         MessageBox.show(null, java.text.MessageFormat.format(tmp, sa));
         return;
      }
      else
      {
          ApplianceSessionInfo appi = MacroUtil.getAppliancePersistentData();
          KeyboardMacroGroup group = new KeyboardMacroGroup(m_macroGroup, true);
          group.setName(txtMacro.getText());
          group.setGlobalGroup(rdoGlobal.isSelected());
          try
          {
             appi.saveMacroGroup(group);
             MacroUtil.setAppliancePersistentData(appi);
          }
          catch (MacroGroupException e)
          {
             MessageBox.show(null, e.getMessage());
             return;
          }
      }
      // Reached after a group save that threw no exception.
      setVisible(false);
      dispose();
   }
   
   /**
    * Closes without touching any data; m_bOKPressed stays false unless an earlier OK click already
    * set it.
    */
   private void btnCancelActionPerformed(java.awt.event.ActionEvent evt)
   {
      setVisible(false);
      dispose();
   }
   
   private javax.swing.JButton btnCancel;
   private javax.swing.JButton btnOK;
   private javax.swing.JLabel lblCopyMacro;
   private javax.swing.JPanel pnlButton;
   private javax.swing.JPanel pnlComp;
   private javax.swing.JPanel pnlType;
   private javax.swing.JRadioButton rdoGlobal;
   private javax.swing.JRadioButton rdoPersonal;
   private javax.swing.JTextField txtMacro;
   
   ButtonGroup buttonGroupType = new ButtonGroup();
   
   /**
    * Read by the caller once the modal dialog returns; it is true after any OK click, including
    * one that failed a check, so it does not prove that a save happened.
    */
   public boolean wasOkPressed()
   {
      return m_bOKPressed;
   }

// First decoding step: a one-character constant gets its character XORed with 0x74,
// longer ones pass through unchanged.
private static char[] xorChars(String s) {
    char[] cs = s.toCharArray();
    int n;
    do {
        n = cs.length;
        if (n >= 2) {
            return cs;
        }
    } while (n == 0);
    // The XOR changes the array returned by toCharArray, a new array, so the String argument
    // itself is left as it was.
    cs[0] ^= 0x74;
    return cs;
}

// Second decoding step: XORs every character with a five-value rotating key.
private static String decodeString(char[] cArrby) {
    // The key position is n2 % 5, so indexes 0, 5, 10 use 122, indexes 1, 6 use 50, and so on; for
    // example the character at index 7 is XORed with 1. The array is changed in place, turned into
    // a String, then interned so equal results share one instance.
    int n = cArrby.length;
    int n2 = 0;
    do {
        int n5;
        switch (n2 % 5) {
            case 0:
                n5 = 122;
                break;
            case 1:
                n5 = 50;
                break;
            case 2:
                n5 = 1;
                break;
            case 3:
                n5 = 60;
                break;
            default:
                n5 = 116;
                break;
        }
        cArrby[n2] = (char)(cArrby[n2] ^ n5);
        n2++;
    } while (n2 < n);
    return new String(cArrby).intern();
}

/**
 * Context tag passed to Logger.info in init; assigned in the static block below, after the table
 * is built.
 */
private static String TRACE_CONTEXT;
/**
 * Keys for Messages.getString and pieces of the log line in init, picked by index; each entry runs
 * through xorChars and then decodeString when the class loads.
 */
private static final String[] encodedStrings = {
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars("")),
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars("")),
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars("")),
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars("")),
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars("")),
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars("")),
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars("")),
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars("")),
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars("")),
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars("")),
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars("")),
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars("")),
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars("")),
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars("")),
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars("")),
    MacroCopyDialog.decodeString(MacroCopyDialog.xorChars(""))
};

static {
// Static initializers run in the order they appear, so encodedStrings is filled before this
// assignment; both use only the two static methods above.
MacroCopyDialog.TRACE_CONTEXT = MacroCopyDialog.decodeString(MacroCopyDialog.xorChars(""));
}
}
