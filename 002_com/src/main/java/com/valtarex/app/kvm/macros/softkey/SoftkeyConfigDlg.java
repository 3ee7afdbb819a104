package com.valtarex.app.kvm.macros.softkey;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal editor for the soft key list; changes reach the SoftkeyManager only when OK is pressed.
 */
public class SoftkeyConfigDlg extends JDialog {

	protected DefaultViewerMainController controller;
	protected JList softkeysList;
	protected DefaultListModel listModel;
	protected JButton deleteBtn;
	protected JButton newBtn;
	protected JButton okBtn;
	protected SoftkeyManager softkeyManager;

    public SoftkeyConfigDlg(DefaultViewerMainController controller){
		// Modal and owned by the main frame, so setVisible(true) blocks the caller until the
		// dialog is hidden.
		super(controller.getMainFrame(), true);
		this.controller = controller;
		softkeyManager = this.controller.getSoftkeyManager();
		initComponents();
		// Allows at most 12 entries: New stays enabled while the list has 11 or fewer.
		newBtn.setEnabled(listModel.size() <= 11);
	}

	private void initComponents() {
		// Closing through the window frame disposes the dialog without updateAndClose, so edits
		// made since opening are dropped.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(AppResourceManager.get("SoftKeyConfig"));
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());
		listModel = new DefaultListModel();
		for(Iterator i = softkeyManager.getSoftkeys().iterator(); i.hasNext();){
			// Entries are trimmed for the list; two soft keys differing only in surrounding spaces
			// show twice and are merged into one when OK saves the set.
			listModel.addElement(((String)i.next()).trim());
		}

		JLabel label = new JLabel(AppResourceManager.get("ExistingSoftKeys"));
		softkeysList = new JList(listModel);
		softkeysList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(softkeysList);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(575, 340));
		scrollPane.setMinimumSize(new Dimension(575, 340));

		newBtn = new JButton(AppResourceManager.get("SoftKeyNew"));
		newBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				SoftkeyCreateDlg createDlg = new SoftkeyCreateDlg(controller);
				// Blocks here until the modal create dialog is hidden by Create or Cancel.
				createDlg.setVisible(true);
				// Only a created key is added; otherwise the list stays as it was.
				if(createDlg.isSoftkeyCreated()){
					addNewKey(createDlg.getSoftKey());
				}
			}
		});

		deleteBtn = new JButton(AppResourceManager.get("SoftKeyDelete"));
		deleteBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				removeSelectedKey();
			}
		});

		okBtn = new JButton(AppResourceManager.get("Dialog_OK"));
		okBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				updateAndClose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttonPanel.add(newBtn);
		buttonPanel.add(deleteBtn);
		buttonPanel.add(okBtn);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(10, 5, 5, 5);
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		contentPanel.add(label, gbc);

		gbc.gridy = 1;
		gbc.gridheight = 12;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0,5,5,5);
		contentPanel.add(scrollPane, gbc);

		gbc.gridheight = 1;
		gbc.weighty = 0.0;
		gbc.gridy = 13;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		contentPanel.add(buttonPanel, gbc);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		pack();
	}

	public void updateAndClose(){
		// Rebuilds the whole set from the list, then saves it.
		TreeSet softkeys = new TreeSet();
		for(int i =0; i < listModel.getSize(); i++){
			softkeys.add(listModel.getElementAt(i));
		}
		// The TreeSet sorts the keys in natural String order and drops duplicates, so the saved
		// order is not the list order.
		softkeyManager.setSoftkey(softkeys);
		softkeyManager.save();
		// Hidden, not disposed, so the owner can still read the dialog after it returns.
		setVisible(false);
	}

	protected void addNewKey(String newKey){
		// newKey must not be null. It is compared as given, not trimmed, so a key differing from
		// an entry only by spaces is still added.
		if(newKey.equals("")) return;
		if(listModel.contains(newKey)) return;
		// Same 12-entry limit as the New button.
		if(listModel.size() > 11) return;
		listModel.addElement(newKey);
		newBtn.setEnabled(listModel.size() <= 11);
	}

	protected void removeSelectedKey(){
		String keyToRemove = (String) this.softkeysList.getSelectedValue();
		// With nothing selected nothing is removed, but the New button state is still refreshed.
		if(keyToRemove != null){
			listModel.removeElement(keyToRemove);
		}
		newBtn.setEnabled(listModel.size() <= 11);
	}

}
