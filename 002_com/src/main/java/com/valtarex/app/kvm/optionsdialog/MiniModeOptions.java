/*
 * Presents an options-dialog tab where the user picks one of eight fixed mini-mode width/height
 * pairs from a combo box. initialize builds a list of int pairs and a combo model of localized
 * labels in the same order, so combo index i always means list entry i. updateView selects the
 * index matching the stored miniWidth/miniHeight properties. hasChanges compares the selected pair
 * with those properties, and applyPressed writes the pair back and persists it. setController must
 * be called before the combo box fires an action event, because the handler uses the stored
 * controller directly.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.properties.AppProperties;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

/**
 * The options dialog tab for choosing the mini mode size.
 */
public class MiniModeOptions extends javax.swing.JPanel implements OptionsDialogTabbedPanel {
    
    /**
     * Holds int[2] {width, height} entries whose positions match the combo labels, filled once by
     * initialize.
     */
    ArrayList list = new ArrayList(8);

    DefaultComboBoxModel comboModel = null;
    /**
     * Set through setController and used only by the combo action handler to refresh the Apply
     * button.
     */
    protected TabbedOptionsDialogController m_dialogController;

    /** Initializes the Form */
    public MiniModeOptions(DefaultViewerMainController controller) {
        // initComponents must run first, because initialize installs its model on jComboBox2,
        // which initComponents creates.
        initComponents();
        initialize();
    }
    
    public void initialize()
    {
        String OPTION_1 = AppResourceManager.get("IDFF_MINI_OPTION1");
        String OPTION_2 = AppResourceManager.get("IDFF_MINI_OPTION2");
        String OPTION_3 = AppResourceManager.get("IDFF_MINI_OPTION3");
        String OPTION_4 = AppResourceManager.get("IDFF_MINI_OPTION4");
        String OPTION_5 = AppResourceManager.get("IDFF_MINI_OPTION5");
        String OPTION_6 = AppResourceManager.get("IDFF_MINI_OPTION6");
        String OPTION_7 = AppResourceManager.get("IDFF_MINI_OPTION7");
        String OPTION_8  = AppResourceManager.get("IDFF_MINI_OPTION8");
        
        // Each pair is {width, height}, so option 1 is 128 by 96.
        int intArrayOption1[] = new int[2];
        intArrayOption1[0] = 128;
        intArrayOption1[1] = 96;
        
        int intArrayOption2[] = new int[2];
        intArrayOption2[0] = 144;
        intArrayOption2[1] = 96;
        
        int intArrayOption3[] = new int[2];
        intArrayOption3[0] = 160;
        intArrayOption3[1] = 120;
        
        int intArrayOption4[] = new int[2];
        intArrayOption4[0] = 180;
        intArrayOption4[1] = 120;
        
        int intArrayOption5[] = new int[2];
        intArrayOption5[0] = 192;
        intArrayOption5[1] = 144;
        
        int intArrayOption6[] = new int[2];
        intArrayOption6[0] = 216;
        intArrayOption6[1] = 144;
        
        int intArrayOption7[] = new int[2];
        intArrayOption7[0] = 224;
        intArrayOption7[1] = 168;
        
        int intArrayOption8[] = new int[2];
        intArrayOption8[0] = 252;
        intArrayOption8[1] = 168;
        
        // The order of these adds fixes the index mapping, and the if-ladder in updateView repeats
        // the same eight pairs, so both must change together.
        list.add(intArrayOption1);
        list.add(intArrayOption2);
        list.add(intArrayOption3);
        list.add(intArrayOption4);
        list.add(intArrayOption5);
        list.add(intArrayOption6);
        list.add(intArrayOption7);
        list.add(intArrayOption8);

        String miniModeStringArray[] = new String[8];
        
        miniModeStringArray[0]= OPTION_1;
        miniModeStringArray[1]= OPTION_2;
        miniModeStringArray[2]= OPTION_3;
        miniModeStringArray[3]= OPTION_4;
        miniModeStringArray[4]= OPTION_5;
        miniModeStringArray[5]= OPTION_6;
        miniModeStringArray[6]= OPTION_7;
        miniModeStringArray[7]= OPTION_8;
        // A DefaultComboBoxModel built from a non-empty array selects its first element, so index
        // 0 (128 by 96) is selected until updateView runs.
        comboModel = new DefaultComboBoxModel(miniModeStringArray);
        jComboBox2.setModel(comboModel);
     }
     
     public void applyPressed()
     {
         // The index picks the pair from list; it depends on a selection existing, which the
         // model's default selection provides.
         int miniSelectedIndex = jComboBox2.getSelectedIndex();
         
         int intArr[] = (int[])list.get(miniSelectedIndex);
         
         int width = 0;
         int height = 0;
         
         // Every entry built in initialize has two elements, so this branch runs; otherwise width
         // and height would remain 0 for the save below.
         if(intArr.length >= 2)
         {
             width = intArr[0];
             height = intArr[1];
             
             // Updates the values that updateView and hasChanges read back with getIntProperty.
             PropertyManager.setSilentProperty("miniWidth", width);
             PropertyManager.setSilentProperty("miniHeight", height);
         }
         
         // The same pair is also saved as strings; for example, selecting index 2 saves "160" and
         // "120".
         HashMap values = new HashMap<>();
         values.put("miniWidth", String.valueOf(width));
         values.put("miniHeight", String.valueOf(height));
         AppProperties.savePersistentData(values);
     }
     
     public void cancelPressed()
     {
         // nothing to undo; values are only stored on apply
     }
     
     public void updateView()
     {
         //code that updates the view to the most current values
        int width = PropertyManager.getIntProperty("miniWidth", 128);
        int height = PropertyManager.getIntProperty("miniHeight", 96);
         
        // Unset properties default to 128 by 96, which selects index 0; a zero dimension or a pair
        // not in the list also falls back to index 0. For example, a stored 216 by 144 selects
        // index 5.
        if(width == 0 || height == 0)
        {
            jComboBox2.setSelectedIndex(0);
        }
        else if(width == 128 && height == 96)
        {
            jComboBox2.setSelectedIndex(0);
        }
        else if(width == 144 && height == 96)
        {
            jComboBox2.setSelectedIndex(1);
        }
        else if(width == 160 && height == 120)
        {
            jComboBox2.setSelectedIndex(2);
        }
        else if(width == 180 && height == 120)
        {
            jComboBox2.setSelectedIndex(3);
        }
        else if(width == 192 && height == 144)
        {
             jComboBox2.setSelectedIndex(4);
        }
        else if(width == 216 && height == 144)
        {
             jComboBox2.setSelectedIndex(5);
        }
        else if(width == 224 && height == 168)
        {
             jComboBox2.setSelectedIndex(6);
        }
        else if(width == 252 && height == 168)
        {
             jComboBox2.setSelectedIndex(7);
        }
        else
        {
            jComboBox2.setSelectedIndex(0);
        }
         
    }
     
    public JPanel getPanel() {
        return this;
    }
    
    public String getTagName() {
        // Uses the same resource key as the panel's titled border, so the tab name matches the
        // border title.
        return AppResourceManager.get("IDFF_SESSION_OPTIONS_MINI");
    }
    
    public void setController(TabbedOptionsDialogController controller) {
        // Must run before any selection change, including the selections updateView makes, since
        // those also reach the combo action handler.
        m_dialogController = controller;
    }

    /**
	 * Checks if the change has been made or not.
	 */
    public boolean hasChanges()
    {
        // The defaults match index 0, so with nothing stored and the default selection this
        // returns false.
        int width = PropertyManager.getIntProperty("miniWidth", 128);
        int height = PropertyManager.getIntProperty("miniHeight", 96);
         
        int currWidth = 0;
        int currHeight = 0;
        
        int miniSelectedIndex = jComboBox2.getSelectedIndex();
         
        int intArr[] = (int[])list.get(miniSelectedIndex);
        
        if(intArr.length >= 2)
        {
            currWidth = intArr[0];
            currHeight = intArr[1];
            // For example, with 128 by 96 stored and index 2 (160 by 120) selected, the widths
            // differ and the method returns true.
            if(currWidth != width || currHeight != height)
            {
                return true;
            }
        }
        return false;
    }
    
    /** *This method initializes this*/    
    private void initComponents() {//GEN-BEGIN:initComponents
        pnlMiniMode = new javax.swing.JPanel();
        lblVideoQuality1 = new javax.swing.JLabel();
        jComboBox2 = new javax.swing.JComboBox();

        // The outer panel holds only pnlMiniMode, which the last constraints below stretch over
        // the whole tab.
        setLayout(new java.awt.GridBagLayout());

        pnlMiniMode.setBorder(BorderFactory.createTitledBorder(AppResourceManager.get("IDFF_SESSION_OPTIONS_MINI")));
        pnlMiniMode.setLayout(new java.awt.GridBagLayout());

        lblVideoQuality1.setText(AppResourceManager.get("IDFF_CHOOSE_MINISIZE"));

        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        // The label spans two grid columns above the combo box in row 1.
        gridBagConstraints3.gridwidth = 2;
        gridBagConstraints3.ipadx = 180;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints3.insets = new java.awt.Insets(35, 16, 0, 65);
        pnlMiniMode.add(lblVideoQuality1, gridBagConstraints3);

        // In Swing, setSelectedIndex also fires action events, so both user choices and the calls
        // in updateView reach jComboBox2ActionPerformed.
        jComboBox2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBox2ActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.ipadx = 146;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // The large bottom inset keeps the label and combo box near the top of the bordered panel.
        gridBagConstraints1.insets = new java.awt.Insets(34, 16, 119, 0);
        pnlMiniMode.add(jComboBox2, gridBagConstraints1);

        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        // REMAINDER in both directions with BOTH fill and weight 1.0 lets the bordered panel take
        // all space the tab gets.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        add(pnlMiniMode, gridBagConstraints);
        // Gives screen readers a fixed name for the bordered panel, independent of the localized
        // title.
        pnlMiniMode.getAccessibleContext().setAccessibleName("MiniMode Video Quality");

    }//GEN-END:initComponents

    private void jComboBox2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBox2ActionPerformed
        // Lets the dialog controller re-check the tabs, which can use hasChanges, and enable or
        // disable Apply.
        m_dialogController.updateApplyButton();
    }//GEN-LAST:event_jComboBox2ActionPerformed
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox jComboBox2;
    private javax.swing.JLabel lblVideoQuality1;
    private javax.swing.JPanel pnlMiniMode;
    // End of variables declaration//GEN-END:variables
    
}
