/*
 * A non-modal Swing dialog that lists the keyboard macro groups held in the appliance session data
 * and lets the user create, edit, delete and copy them, and choose which group's macros fill the
 * menus. FillListBoxWithMacroGroups is the central refresh: it clears the shared list model,
 * fetches groups from MacroUtil for the local/global filter, sorts them by upper-cased name and
 * adds them back. The selection listener turns the action controls on or off for the selected
 * entry, and each action opens a modal sub-dialog or confirmation and then refreshes the list.
 * Changing the displayed group saves it through MacroUtil.setAppliancePersistentData and pushes
 * its macros to both the main window and full-screen menus through addMacrosToMenu. All visible
 * texts and icon paths come from static tables that decode is applied to at class initialisation.
 */
package com.valtarex.app.c.e.a;

import com.valtarex.app.options.macro.Macro;
import com.valtarex.app.options.AppController;
import com.valtarex.log.Logger;
import com.valtarex.util.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Every handler reads the selection through jListGroups.getSelectedIndex() and uses it as an index
 * into defaultListModelMacroGroups, so the list and the model must always hold the same entries.
 */
public class MacroGroupsDialog extends JDialog
{

    /**
     * While true, jListGroupsValueChanged returns at once and leaves the action controls in
     * whatever state they already have.
     */
    boolean m_bChangingListInSeparateThread = false;

    /**
     * Model behind jListGroups; it holds only KeyboardMacroGroup objects, which the handlers and
     * the renderer rely on when they cast its entries.
     */
    DefaultListModel      defaultListModelMacroGroups;
    private JLabel        lblGroups;
    private JPanel        pnlComp;
    private JPanel        pnlButton;
    private JButton       btnCreate;
    private JButton       btnDelete;
    private JButton       btnEdit;
    private JButton       btnCopy;
    private JCheckBox     chkDisplay;
    private JList         jListGroups;
    private JButton       btnClose;
    private JRadioButton  rdoAll;
    private JRadioButton  rdoLocal;
    private JRadioButton  rdoGlobal;
    private JPanel        pnlView;
    private JScrollPane   jScrollPane1;

    /**
     * Supplies the parent frame for this dialog and its sub-dialogs, as well as the two menus that
     * addMacrosToMenu and btnEditActionPerformed update.
     */
    private AppController controller = null;

    /**
     * Makes the All, Local and Global radio buttons mutually exclusive, so exactly one view filter
     * is selected at a time.
     */
    ButtonGroup           buttonGroupView;
    
    public MacroGroupsDialog(AppController controller)
    {
        /* JDialog( parent, non_modal ) */
        super(controller.getMainFrame(), false);
        this.controller = controller;
        defaultListModelMacroGroups = new DefaultListModel();
        buttonGroupView = new ButtonGroup();

        // Must run before any of the setup below, because the list, buttons and radio buttons are
        // only created inside initComponents.
        initComponents();
        setLocationRelativeTo(this.controller.getMainFrame());
        setTitle(Messages.getString(strings[14]));
        
        jListGroups.setModel(defaultListModelMacroGroups);
        jListGroups.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // The custom renderer draws each group with an icon that shows whether it is local or
        // global and whether it is the group currently shown in the menus.
        jListGroups.setCellRenderer((ListCellRenderer) new RendererListBoxIcon());
        
        buttonGroupView.add(rdoAll);
        buttonGroupView.add(rdoLocal);
        buttonGroupView.add(rdoGlobal);
        
        // The startup state matches the All filter, so the list is filled with both local and
        // global groups just below.
        rdoAll.setSelected(true);
        // These controls stay disabled until a list entry is selected, since each of them acts on
        // the selected group.
        btnCopy.setEnabled(false);
        btnEdit.setEnabled(false);
        btnDelete.setEnabled(false);
        chkDisplay.setEnabled(false);
        FillListBoxWithMacroGroups(true, true);
        
        // Pressing Enter anywhere in the dialog activates Close.
        getRootPane().setDefaultButton(btnClose);

        setResizable(false);
        // Packing after the list is filled lets the final layout take the loaded entries into
        // account.
        pack();
        
        this.jListGroups.requestFocus();
    }

    /*
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        pnlComp = new JPanel();
        lblGroups = new JLabel();
        jScrollPane1 = new JScrollPane();
        jListGroups = new JList();
        pnlButton = new JPanel();
        btnCreate = new JButton();
        btnEdit = new JButton();
        btnDelete = new JButton();
        btnCopy = new JButton();
        chkDisplay = new JCheckBox();
        pnlView = new JPanel();
        rdoAll = new JRadioButton();
        rdoLocal = new JRadioButton();
        rdoGlobal = new JRadioButton();
        btnClose = new JButton();

        // Closing through the window frame disposes the dialog, which matches what
        // btnCloseActionPerformed does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        pnlComp.setLayout(new GridBagLayout());

        // The selection listener recomputes which action controls are enabled each time the list
        // selection changes.
        jListGroups.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent evt)
                {
                    jListGroupsValueChanged(evt);
                }
            });

        jScrollPane1.setViewportView(jListGroups);

        // The list's scroll pane sits at row 1 of pnlComp, spans two columns and grows in both
        // directions; ipadx 100 and ipady 175 add that many pixels to its minimum size.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.ipadx = 100;
        gridBagConstraints1.ipady = 175;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(6, 10, 0, 0);
        pnlComp.add(jScrollPane1, gridBagConstraints1);
        lblGroups.setText(Messages.getString(strings[8]));
        // The heading label sits at row 0, directly above the scroll pane.
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.ipadx = 106;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints2.insets = new Insets(13, 10, 0, 0);
        pnlComp.add(lblGroups, gridBagConstraints2);

        // pnlButton stacks Create, Edit, Delete and Copy in rows 0 to 3 and the display checkbox
        // in row 4, each stretched to the column width.
        pnlButton.setLayout(new GridBagLayout());

        btnCreate.setText(Messages.getString(strings[3]));
        btnCreate.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    btnCreateActionPerformed(evt);
                }
            });

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints3.weightx = 0.5;
        gridBagConstraints3.insets = new Insets(10, 25, 0, 0);
        pnlButton.add(btnCreate, gridBagConstraints3);
        btnEdit.setText(Messages.getString(strings[10]));
        btnEdit.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    btnEditActionPerformed(evt);
                }
            });
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints4.weightx = 0.5;
        gridBagConstraints4.insets = new Insets(30, 25, 0, 0);
        pnlButton.add(btnEdit, gridBagConstraints4);
        btnDelete.setText(Messages.getString(strings[4]));
        btnDelete.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    btnDeleteActionPerformed(evt);
                }
            });
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints5.weightx = 0.5;
        gridBagConstraints5.insets = new Insets(30, 25, 0, 0);
        pnlButton.add(btnDelete, gridBagConstraints5);
        btnCopy.setText(Messages.getString(strings[7]));
        btnCopy.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    btnCopyActionPerformed(evt);
                }
            });
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 3;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints6.weightx = 0.5;
        gridBagConstraints6.insets = new Insets(30, 25, 0, 0);
        pnlButton.add(btnCopy, gridBagConstraints6);
        chkDisplay.setText(Messages.getString(strings[6]));
        chkDisplay.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    chkDisplayActionPerformed(evt);
                }
            });
        // The checkbox spans two columns and has a 35-pixel bottom inset that separates the button
        // column from the controls below it.
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 4;
        gridBagConstraints7.gridwidth = 2;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7.weightx = 0.5;
        gridBagConstraints7.insets = new Insets(30, 15, 35, 10);
        pnlButton.add(chkDisplay, gridBagConstraints7);

        // The button column is placed at column 2 of pnlComp, to the right of the list, and spans
        // rows 0 and 1 so it lines up with both the label and the list.
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 2;
        gridBagConstraints8.gridy = 0;
        gridBagConstraints8.gridwidth = 2;
        gridBagConstraints8.gridheight = 2;
        gridBagConstraints8.ipady = 28;
        gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints8.insets = new Insets(6, 6, 0, 0);
        pnlComp.add(pnlButton, gridBagConstraints8);

        // The titled border groups the three view-filter radio buttons.
        pnlView.setBorder(BorderFactory
            .createTitledBorder(Messages.getString(strings[0])));
        pnlView.setLayout(new GridBagLayout());

        rdoAll.setText(Messages.getString(strings[2]));
        rdoAll.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    rdoAllActionPerformed(evt);
                }
            });
        // The three radio buttons share row 0 of pnlView, in columns 0 to 2.
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 0;
        gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints9.insets = new Insets(23, 6, 14, 0);
        pnlView.add(rdoAll, gridBagConstraints9);
        rdoLocal.setText(Messages.getString(strings[5]));
        rdoLocal.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    rdoLocalActionPerformed(evt);
                }
            });
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 0;
        gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints10.insets = new Insets(23, 27, 14, 0);
        pnlView.add(rdoLocal, gridBagConstraints10);
        rdoGlobal.setText(Messages.getString(strings[1]));
        rdoGlobal.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    rdoGlobalActionPerformed(evt);
                }
            });
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 2;
        gridBagConstraints11.gridy = 0;
        gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints11.insets = new Insets(23, 18, 14, 33);
        pnlView.add(rdoGlobal, gridBagConstraints11);

        // The filter panel goes at row 2 of pnlComp, under the list.
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 2;
        gridBagConstraints12.gridwidth = 2;
        gridBagConstraints12.gridheight = 2;
        gridBagConstraints12.ipadx = 21;
        gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints12.insets = new Insets(18, 10, 11, 0);
        pnlComp.add(pnlView, gridBagConstraints12);
        btnClose.setText(Messages.getString(strings[9]));
        btnClose.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    btnCloseActionPerformed(evt);
                }
            });
        // Close shares row 2 with the filter panel and sits in column 2, under the button column.
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 2;
        gridBagConstraints13.gridy = 2;
        gridBagConstraints13.gridwidth = 2;
        gridBagConstraints13.ipadx = 20;
        gridBagConstraints13.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints13.insets = new Insets(41, 58, 0, 0);
        pnlComp.add(btnClose, gridBagConstraints13);

        // pnlComp is the content pane's only child; its 10-pixel right inset keeps the buttons
        // away from the dialog edge.
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 0;
        gridBagConstraints14.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints14.insets = new Insets(0, 0, 0, 10);
        getContentPane().add(pnlComp, gridBagConstraints14);

        pack();

    }

    /**
     * Decides which action controls the selected group allows: for a global group, Edit and Delete
     * depend on canUserEditGlobals; for a local group, all actions are enabled unless the vault
     * flag is set. The display checkbox is checked when the entry is the group currently shown in
     * the menus. With no valid selection, or with the vault flag set, it falls through to disable
     * all four controls.
     */
    private void jListGroupsValueChanged(ListSelectionEvent arg0)
    {
        boolean vault = ApplianceSessionInfo.vault;
        KeyboardMacroGroup selectedGroup;
        ApplianceSessionInfo v;

        if (m_bChangingListInSeparateThread)
            return;

        // getSelectedIndex is -1 when nothing is selected, which is the case for example while the
        // model is being cleared during a refresh; that case goes straight to disabling the
        // controls.
        if (jListGroups.getSelectedIndex() >= 0
            && jListGroups.getSelectedIndex() < defaultListModelMacroGroups.size())
        {
            v = MacroUtil.getAppliancePersistentDataReference();
            selectedGroup = (KeyboardMacroGroup)defaultListModelMacroGroups.get(jListGroups.getSelectedIndex());
            
            if (!selectedGroup.isGlobalGroup())
            {
                btnEdit.setEnabled(true);
                btnDelete.setEnabled(true);
                btnCopy.setEnabled(true);

                if (vault)
                {
                    btnEdit.setEnabled(v.canUserEditGlobals());
                    btnDelete.setEnabled(v.canUserEditGlobals());
                    btnCopy.setEnabled(true);
                }

            }
            else
            {
                btnEdit.setEnabled(v.canUserEditGlobals());
                btnDelete.setEnabled(v.canUserEditGlobals());
                btnCopy.setEnabled(true);
            }

            /*
             * check and see if the macro group selected has the same id has the
             * current selected macro group, if so, check it
             */
            KeyboardMacroGroup selected = v.getSelectedMacroGroup();

            // The IDs are compared with compareTo and treated as the same group only when they are
            // exactly equal.
            chkDisplay.setEnabled(true);
            chkDisplay.setSelected(selected.getID().compareTo(
                selectedGroup.getID()) == 0);

            // Returning here keeps the states set above; otherwise the code continues to the
            // shared disabling block below.
            if (!vault)
            {
                return;
            }
        }
        btnEdit.setEnabled(false);
        btnDelete.setEnabled(false);
        btnCopy.setEnabled(false);
        chkDisplay.setEnabled(false);

    }

    /**
     * Opens the create/edit dialog with no group and, because it is modal, setVisible blocks until
     * that dialog is closed; the list is refreshed only if OK was pressed. The refresh keeps the
     * current filter: with All selected, the list shows local and global groups.
     */
    private void btnCreateActionPerformed(ActionEvent arg0)
    {
        MacroGroupCreateEditDialog dlg = new MacroGroupCreateEditDialog(controller, null);
        KeyboardMacroGroup group;
        dlg.setModal(true);
        dlg.setVisible(true);
        if (dlg.wasOkPressed())
        {
            group = dlg.getKeyboardMacroGroup();
            if (rdoAll.isSelected() == true)
            {
                FillListBoxWithMacroGroups(true, true);

                if (ApplianceSessionInfo.vault)
                {
                    FillListBoxWithMacroGroups(rdoLocal.isSelected(),
                        rdoGlobal.isSelected());
                }
            }
            else
            {
                FillListBoxWithMacroGroups(rdoLocal.isSelected(),
                    rdoGlobal.isSelected());
            }

            // An event is logged only for global groups; the numeric code together with the
            // group's name and ID is passed to logEventMacro.
            if(group.isGlobalGroup())
            {
                ApplianceSessionInfo v = MacroUtil.getAppliancePersistentDataReference();
                v.logEventMacro(48, group.getName(), group.getID());
            }
        }
    }

    /**
     * Edits the selected group in a modal dialog. On OK, the returned group replaces the model
     * entry at the same index instead of refilling the list, so its position does not change even
     * if its name changed. If the edited group is the one currently shown in the menus, both menus
     * are rebuilt from its macro IDs.
     */
    private void btnEditActionPerformed(ActionEvent arg0)
    {
        boolean vault = ApplianceSessionInfo.vault;

        MacroGroupCreateEditDialog dlg;
        ApplianceSessionInfo v;
        KeyboardMacroGroup selectedGroup;

        if((jListGroups.getSelectedIndex() >= 0) && (jListGroups.getSelectedIndex() < defaultListModelMacroGroups.size()))
        {     
            selectedGroup = (KeyboardMacroGroup) defaultListModelMacroGroups
            .get(jListGroups.getSelectedIndex());

            dlg = new MacroGroupCreateEditDialog(controller, selectedGroup);
            dlg.setModal(true);
            dlg.setVisible(true);
    
            if (dlg.wasOkPressed())
            {
                v = MacroUtil.getAppliancePersistentDataReference();
                KeyboardMacroGroup group = dlg.getKeyboardMacroGroup();
                // Replacing the entry in place keeps the selection on the edited group.
                defaultListModelMacroGroups.set(jListGroups.getSelectedIndex(), group);
                
                if(group.isGlobalGroup())
                {
                    v.logEventMacro(49, group.getName(), group.getID());
                }

                /*
                 * check and see if the group being changed is the selected
                 * group, if so, we need to update the menubar to remove all the
                 * macro entries and then re-populate it
                 */
                if ((v.getSelectedMacroGroup().getID()).compareTo(group.getID()) == 0)
                {
                    Macro macroList[];

                    Logger.info(TRACE_CONTEXT, strings[15]);

                    /* get all the macros defined in the group */
                    String macroIDList[] = group.getMacrosIDsInGroup();

                    // The array is sized to the number of macro IDs; toArray fills it in list
                    // order, and any slots beyond the list's size stay null.
                    macroList = new Macro[macroIDList.length];

                    List temp = new ArrayList();

                    for (String d : macroIDList)
                    {
                        temp.add(v.getMacro(d));

                        if (vault)
                        {
                            break;
                        }

                    }

                    temp.toArray(macroList);
                    /*
                     * update the menubar with the macros defined in the group
                     */
                    this.controller.getMainWindowMenu().setMacros(macroList);
                    // Both the windowed and the full-screen menu receive the same macro array, so
                    // they stay consistent.
                    this.controller.getFullScreenWindowMenu().setMacros(macroList);

                }
            }
        }
    }

    /**
     * Deletes the selected group after a yes/no confirmation in which the group's name is filled
     * into the message's first placeholder by MessageFormat. If the deleted group was the
     * displayed one, the first remaining group becomes the displayed group and its macros go to
     * the menus. The session data is then saved.
     */
    private void btnDeleteActionPerformed(ActionEvent arg0)
    {
        Object[] args;
        
        if((jListGroups.getSelectedIndex() < 0) || (jListGroups.getSelectedIndex() >= defaultListModelMacroGroups.size()))
            return;
            
        ApplianceSessionInfo v = MacroUtil.getAppliancePersistentDataReference();
        KeyboardMacroGroup selectedGroup = (KeyboardMacroGroup) defaultListModelMacroGroups.get(jListGroups.getSelectedIndex());
        args = new Object[1];
        args[0] = selectedGroup.getName();

        if (JOptionPane.showConfirmDialog(MacroGroupsDialog.this, MessageFormat
            .format(
                Messages
                    .getString(strings[11]), args), Messages
            .getString(strings[13]),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
        {
            // This is evaluated before the removal because the deleted group can no longer be
            // compared afterwards; it decides whether a new displayed group has to be chosen.
            boolean b_SelectedGroup = v.getSelectedMacroGroup().getID().equalsIgnoreCase(selectedGroup.getID());
            /*
             * check and see if the group to be deleted is the currently
             * selected group if it is we need to remove all the menu items in
             * it before we continue
             */
            if (v.getSelectedMacroGroup().getID().compareTo(selectedGroup.getID()) == 0)
            {
                Logger.info(TRACE_CONTEXT, strings[12]);
                
                // Only the main window menu is cleared here; addMacrosToMenu below updates both
                // menus if another group is chosen.
                this.controller.getMainWindowMenu().removeAllMacros();
            }
            
            // The group is removed from the session data first and then from the model at the same
            // index, which keeps the list and the data in step.
            v.removeMacroGroup(selectedGroup);
            defaultListModelMacroGroups.remove(jListGroups.getSelectedIndex());
            
            if (b_SelectedGroup)
            {
                // The replacement group is the first of all groups, local and global, in the order
                // getMacroGroups returns them. If none remain, the menu is left empty.
                KeyboardMacroGroup macroGroup[] = v.getMacroGroups(true, true);
                if (macroGroup.length > 0)
                {
                    try
                    {
                        v.setSelectedMacroGroup(macroGroup[0]);
                        addMacrosToMenu(v, macroGroup[0]);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            MacroUtil.setAppliancePersistentData(v);

            if (selectedGroup.isGlobalGroup())
            {                
                v.logEventMacro(50, selectedGroup.getName(), selectedGroup.getID());
            }
        }
    }

    /**
     * Copies the selected group through a modal MacroCopyDialog and refreshes the list on OK. The
     * filter flags are computed with |: when All is selected both are true; when Local is selected
     * they give (true, false); when Global is selected they give (false, true).
     */
    private void btnCopyActionPerformed(ActionEvent arg0)
    {
        KeyboardMacroGroup macroGroup;

        MacroCopyDialog dlg;

        if((jListGroups.getSelectedIndex() < 0) || (jListGroups.getSelectedIndex() >= defaultListModelMacroGroups.size()))
            return;

        macroGroup = (KeyboardMacroGroup) defaultListModelMacroGroups.get(jListGroups.getSelectedIndex());

        dlg = new MacroCopyDialog(macroGroup, controller);
        dlg.setModal(true);
        dlg.setVisible(true);
        
        if(dlg.wasOkPressed())
        {
            /*
             * update the display of macro groups
             */
             FillListBoxWithMacroGroups(rdoAll.isSelected() | rdoLocal.isSelected(), rdoAll.isSelected() | rdoGlobal.isSelected());
        }
    }

    /**
     * Hiding and then disposing releases the dialog's window resources; a later use needs a new
     * MacroGroupsDialog.
     */
    private void btnCloseActionPerformed(ActionEvent arg0)
    {
        this.setVisible(false);
        this.dispose();
    }
    
    /**
     * Makes the selected group the one shown in the menus: stores it in the session data, saves
     * that data, refreshes the list so the renderer's icons reflect the new choice, restores the
     * selection and then updates both menus. Unlike the other handlers, it gets its session object
     * from MacroUtil.getAppliancePersistentData.
     */
    private void chkDisplayActionPerformed(ActionEvent arg0)
    {
        boolean vault = ApplianceSessionInfo.vault;

        if((jListGroups.getSelectedIndex() >= 0) && (jListGroups.getSelectedIndex() < defaultListModelMacroGroups.size()))
        {
            ApplianceSessionInfo v = MacroUtil.getAppliancePersistentData();
            KeyboardMacroGroup selectedGroup = (KeyboardMacroGroup) defaultListModelMacroGroups.get(jListGroups.getSelectedIndex());

            try
            {
                v.setSelectedMacroGroup(selectedGroup);
                /*
                 * save the current selected macro group to the appliance
                 */
                MacroUtil.setAppliancePersistentData(v);
                
                // The index is saved because FillListBoxWithMacroGroups clears the model and with
                // it the selection.
                int index = jListGroups.getSelectedIndex();
                
                /*
                 * update the display of macro groups
                 */
                if(rdoAll.isSelected())
                {
                    FillListBoxWithMacroGroups( true, true );
                    
                    if(vault)
                    {
                        FillListBoxWithMacroGroups(rdoLocal.isSelected(), rdoGlobal.isSelected());
                    }
                }
                else
                {
                    FillListBoxWithMacroGroups(rdoLocal.isSelected(), rdoGlobal.isSelected());
                }
               
                // Re-selecting the same index fires the selection listener again, which recomputes
                // the controls and the checkbox for the refreshed entry. This assumes the entry is
                // still at the same position after the re-sort.
                jListGroups.setSelectedIndex( index );
                
                /*
                 * update the menubar
                 */
                addMacrosToMenu(v, selectedGroup);
            }
            catch (Exception e)
            {
                // On failure the session object is terminated and the exception is logged, and the
                // menus are not updated.
                v.terminate();
                Logger.error(TRACE_CONTEXT, e.getMessage(), e);
            }

        }

    }

    /**
     * Each filter radio button maps to a pair of flags: All gives (true, true), Local gives (true,
     * false) and Global gives (false, true).
     */
    private void rdoAllActionPerformed(ActionEvent arg0)
    {
        FillListBoxWithMacroGroups(true, true);
    }

    private void rdoLocalActionPerformed(ActionEvent arg0)
    {
        FillListBoxWithMacroGroups(true,false);
    }

    private void rdoGlobalActionPerformed(ActionEvent arg0)
    {
        FillListBoxWithMacroGroups(false,true);
    }

    /**
     * Rebuilds the list model for the given local/global flags: it clears the model, copies the
     * fetched groups into a list, sorts them and adds them back in sorted order. Clearing first
     * means any selection is lost, which is why callers that need it restore it themselves.
     */
    private void FillListBoxWithMacroGroups(boolean displayLocalGroups,boolean displayGlobalGroups)
    {        
        boolean vault = ApplianceSessionInfo.vault;

        defaultListModelMacroGroups.clear();

        ApplianceSessionInfo v = MacroUtil.getAppliancePersistentDataReference();       
        KeyboardMacroGroup groupList[] = null;

        groupList = v.getMacroGroups(displayLocalGroups, displayGlobalGroups);
        
        Collator myCollator = Collator.getInstance();
                                 
        List temp2 = null; 
        temp2 = new ArrayList();
        
        for(KeyboardMacroGroup g : groupList)
        {        
            temp2.add(g);
            if (vault)
                break;
        }
        
        // The comparator orders groups by upper-cased name, so "alpha" comes before "Beta",
        // whereas comparing the raw names would put "Beta" first because 'B' sorts before 'a'.
        Comparator comp1 = new Comparator() 
        {
            public int compare(Object o1, Object o2) 
            {
                KeyboardMacroGroup k1 = (KeyboardMacroGroup) o1;
                KeyboardMacroGroup k2 = (KeyboardMacroGroup) o2;
          
                return (k1.getName()).toUpperCase().compareTo((k2.getName().toUpperCase()));
            }
           
        };    
        
        // Collections.sort is stable, so groups whose upper-cased names are equal keep the order
        // in which getMacroGroups returned them.
        Collections.sort(temp2,comp1);        
        
        // The loop bound comes from groupList while the elements come from the sorted list; the
        // two have the same length whenever the loop above copied every group.
        for(int i = 0 ; i < groupList.length; i++)
        {
            defaultListModelMacroGroups.addElement(temp2.get(i));
            if (vault)
                break;          
        }
        
    }
  
    /**
     * Looks up each macro ID of the group through getMacro on the given session object and
     * installs the resulting array in both the main window menu and the full-screen menu.
     */
    private void addMacrosToMenu(ApplianceSessionInfo m,KeyboardMacroGroup group)
    {
        boolean vault = ApplianceSessionInfo.vault;
        
        Macro macroList[];
        ApplianceSessionInfo v = m;
        KeyboardMacroGroup myGroup = group;

        /* get all the macros defined in the group */
        String macroIDList[] = myGroup.getMacrosIDsInGroup();

        // As in btnEditActionPerformed, any slots that toArray leaves unfilled stay null.
        macroList = new Macro[macroIDList.length];

        List temp = null;
        temp = new ArrayList();
        
        for(String k : macroIDList)
        {        
            temp.add(v.getMacro(k));
            if (vault)
                break;
        }
        
        // convert from ArrayList to array of Macro objects
        temp.toArray(macroList);

        /*
         * update the menubar with the macros defined in the group
         */
        this.controller.getMainWindowMenu().setMacros(macroList);
        this.controller.getFullScreenWindowMenu().setMacros(macroList);
    }

    /**
     * A renderer for the display list box
     * 
     */
    public class RendererListBoxIcon extends JLabel implements ListCellRenderer
    {

        /**
         * Makes the renderer's own label opaque.
         */
        public RendererListBoxIcon()
        {
            setOpaque(true);
        }

        /**
         * Gets the list cell renderer component.
         */
        public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
        {
            // The icon stays null, so the label shows text only, if looking up the displayed group
            // or the resource throws a NullPointerException; that exception is logged.
            ImageIcon icon = null;

            if (value instanceof KeyboardMacroGroup)
            {
                KeyboardMacroGroup group = (KeyboardMacroGroup) value;
                KeyboardMacroGroup tempGroup = MacroUtil
                    .getAppliancePersistentDataReference()
                    .getSelectedMacroGroup();

                /*
                 * check and see if the macro group selected has the same id has
                 * the current selected macro group, if so, check it
                 */

                if (group.isGlobalGroup())
                {
                    try
                    {
                        // Icon choice for global groups: iconPaths[3] when this is the displayed
                        // group, otherwise iconPaths[1]; for local groups it is iconPaths[0] or
                        // iconPaths[2] respectively.
                        if ((tempGroup.getID()).compareTo(group.getID()) == 0)
                            icon = new ImageIcon(getClass().getResource(iconPaths[3]));
                        else         
                            icon = new ImageIcon(getClass().getResource(iconPaths[1]));                        
                    }
                    catch(NullPointerException nullex)
                    {
                        Logger.error(TRACE_CONTEXT, nullex.getMessage(), nullex);
                    }
                }
                else
                {
                    try
                    {
                        if ((tempGroup.getID()).compareTo(group.getID()) == 0)
                            icon = new ImageIcon(getClass().getResource(iconPaths[0]));
                        else
                            icon = new ImageIcon(getClass().getResource(iconPaths[2]));
                    }
                    catch(NullPointerException nullex)
                    {
                        Logger.error(TRACE_CONTEXT, nullex.getMessage(), nullex);
                    }
                }

                // A new label is built for every cell, with the group's name and icon
                // left-aligned; it is made opaque so the background colours below are painted.
                JLabel label = new JLabel(group.getName(), icon, JLabel.LEFT);
                label.setOpaque(true);

                // Selected rows are drawn white on blue and all other rows black on white,
                // whatever the look and feel would use.
                if (isSelected)
                {
                    label.setBackground(Color.blue);
                    label.setForeground(Color.white);
                }
                else
                {
                    label.setBackground(Color.white);
                    label.setForeground(Color.black);
                }
                return label;
            }
            else
                return null;

        } /* getListCellRendererComponent( JList, Object, int, boolean, boolean ) */

    }

    /* icon resources of the renderer: local/global groups, selected or not */
    private static final String iconPaths[] =
            { decodeIconPath(""), decodeIconPath(""),
                    decodeIconPath(""), decodeIconPath("") };

    /**
     * Context tag passed to every Logger call in this class.
     */
    static String TRACE_CONTEXT     = decode(toMaskedChars(""));
    /**
     * Indexes used by the dialog: 0 filter border, 1 Global, 2 All, 3 Create, 4 Delete, 5 Local, 6
     * display checkbox, 7 Copy, 8 list heading, 9 Close, 10 Edit, 11 delete confirmation with {0},
     * 12 delete trace, 13 confirmation title, 14 window title, 15 edit trace. These static fields
     * are initialised when the class is loaded, before any constructor uses them.
     */
    private static final String [] strings = new String [] {
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
            decode(toMaskedChars(""))
    };

    /* single-character texts carry an extra XOR mask on their first character */
    private static char[] toMaskedChars(String s)
    {
        // Arrays shorter than two characters get their first character XORed with 0x5f here, in
        // addition to the mask that decode applies afterwards.
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    /* removes the rolling five-byte XOR mask of the dialog texts */
    private static String decode(char[] chars)
    {
        // Each character is XORed in place with a key picked by its position modulo 5; for
        // example, position 6 gives 6 % 5 = 1 and uses key 18. Because XOR undoes itself, applying
        // the same keys again restores the input.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the canonical shared instance of the decoded text.
        return new String(chars).intern();
    }

    /* removes the rolling five-byte XOR mask of the icon resource paths */
    private static String decodeIconPath(String s)
    {
        // Works the same way as decode but with its own five keys, and starts from a String, so
        // the char array it changes is a new copy.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
