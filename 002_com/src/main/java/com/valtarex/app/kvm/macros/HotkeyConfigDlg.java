package com.valtarex.app.kvm.macros;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.macros.softkey.MacroTableCellRenderer;
import com.valtarex.app.kvm.macros.softkey.MacroTableModel;
import com.valtarex.app.kvm.macros.softkey.SoftkeyCreateDlg;
import com.valtarex.util.AppResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog listing the local, server and static macros with their hot keys. New macros are
 * recorded with SoftkeyCreateDlg, hot keys are chosen in the table, and only user-defined (local)
 * macros can be deleted. OK hands the lists to the MacroHotkeyManager and saves them.
 */
public class HotkeyConfigDlg extends JDialog
{
    protected DefaultViewerMainController controller;
    protected MacroHotkeyManager macroManager;
    protected MacroTableModel model;
    protected JTable table;
    protected JButton newBtn;
    protected JButton deleteBtn;
    protected JButton okBtn;

    public HotkeyConfigDlg(DefaultViewerMainController controller)
    {
        super(controller.getMainFrame(), true);
        this.controller = controller;
        macroManager = controller.getMacroHotkeyManager();

        model = new MacroTableModel(controller);
        // Rows follow this order: local, then server, then static macros; new local macros are
        // added after them all.
        model.addMacros(macroManager.getMacroHotkeysLocal());
        model.addMacros(macroManager.getMacroHotkeysServer());
        model.addMacros(macroManager.getMacroHotkeysStatic());

        // The model is filled first because the table is built on it and updateButtons reads it.
        initComponents();
        setLocationRelativeTo(getParent());
    }

    private void initComponents()
    {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(AppResourceManager.get("Softkey_DlgConfig_Title"));

        table = new JTable(model);
        table.setDefaultRenderer(Object.class, new MacroTableCellRenderer());
        // Column 2 holds the hot key and is edited with a combo box.
        table.getColumnModel().getColumn(2).setCellEditor(new HotkeyTableCellEditor(new HotkeyComboBox()));
        table.getColumnModel().getColumn(0).setPreferredWidth(100);
        table.getColumnModel().getColumn(1).setPreferredWidth(300);
        table.getColumnModel().getColumn(2).setPreferredWidth(175);
        table.setRowHeight(22);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                updateButtons();
            }
        });
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(575, 340));

        newBtn = new JButton(AppResourceManager.get("Softkey_DlgConfig_New"));
        newBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                addNewMacro();
            }
        });

        deleteBtn = new JButton(AppResourceManager.get("Softkey_DlgConfig_Delete"));
        deleteBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                removeSelectedMacro();
            }
        });

        okBtn = new JButton(AppResourceManager.get("IDFF_OK"));
        okBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                updateAndClose();
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(newBtn);
        buttonPanel.add(deleteBtn);
        buttonPanel.add(okBtn);

        JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
        contentPanel.add(new JLabel(AppResourceManager.get("Softkey_DlgConfig_Label")), BorderLayout.NORTH);
        contentPanel.add(scrollPane, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(contentPanel, BorderLayout.CENTER);

        getRootPane().setDefaultButton(okBtn);
        // Nothing is selected yet, so Delete starts disabled.
        updateButtons();
        pack();
    }

    /**
     * Delete is offered for user-defined macros only; server and static macros come from elsewhere.
     */
    private void updateButtons()
    {
        int row = table.getSelectedRow();
        deleteBtn.setEnabled(row > -1 && model.getMacroHotkey(row).isLocal());
    }

    protected void addNewMacro()
    {
        SoftkeyCreateDlg createDlg = new SoftkeyCreateDlg(controller);
        createDlg.setVisible(true);
        // Read before the dialog's closed event clears the text.
        String macro = createDlg.getSoftKey();
        // Cancelled, empty or already listed macro text adds nothing, without a message.
        if (createDlg.isSoftkeyCreated() && macro.length() > 0 && !model.containsMacroText(macro))
        {
            model.addMacro(MacroHotkey.MACRO_LOCAL, macro);
            // The new macro is the last row: select it and bring it into view for its hot key.
            int row = model.getRowCount() - 1;
            table.setRowSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }

    protected void removeSelectedMacro()
    {
        // The pending hot key choice is dropped instead of being written to a row that is being
        // removed.
        if (table.isEditing())
        {
            table.getCellEditor().cancelCellEditing();
        }
        // Delete is enabled only with a local row selected, so the index here is a valid row.
        model.remove(table.getSelectedRow());
        updateButtons();
    }

    public void updateAndClose()
    {
        if (table.isEditing())
        {
            // Commits the hot key still being chosen so it is in the model before the lists are
            // read.
            table.getCellEditor().stopCellEditing();
        }
        // Only the local and static lists are written back; server macros are shown but not handed
        // over here. TreeSet keeps a sorted copy, and entries that compare equal collapse into
        // one.
        macroManager.setMacroHotkeysLocal(new TreeSet(model.getMacroHotkeysLocal()));
        macroManager.setMacroHotkeysStatic(new TreeSet(model.getMacroHotkeysStatic()));
        macroManager.save();
        setVisible(false);
        dispose();
    }
}
