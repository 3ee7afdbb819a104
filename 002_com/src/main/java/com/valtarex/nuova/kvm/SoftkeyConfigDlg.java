/*
 * A modal dialog edits the list of soft keys held by the SoftkeyManager. It fills a list model
 * from the manager's name map, adds combinations captured by a reused SoftKeyAdderDialog, and
 * deletes the selected entry, with at most twelve entries. Pressing OK rebuilds a map from display
 * name to combination for every entry and hands it to the manager, whose observers then refresh.
 * Additions and deletions change only the local list until OK is pressed.
 */
package com.valtarex.nuova.kvm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SoftkeyConfigDlg extends JDialog implements ListSelectionListener{
	
	protected NuovaViewerMainController controller;
	protected JFrame frame;
	private SoftKeyAdderDialog adderDlg;
	protected JList softkeysList;
	protected DefaultListModel listModel;
	protected JButton deleteBtn;
	protected JButton newBtn;
	protected JButton okBtn;
	protected SoftkeyManager softkeyManager;
	private int selectedListIndx = -1;
	    
    public SoftkeyConfigDlg(NuovaViewerMainController controller){
		super(controller.getMainFrame(), true);
		this.controller = controller;
		softkeyManager = this.controller.getSoftKeyManager();
		initComponents();
		// New stays enabled while the list holds 11 or fewer entries, matching the limit in
		// addNewKey, so the list tops out at twelve.
		newBtn.setEnabled(listModel.size() <= 11);
	}
	
	public SoftkeyConfigDlg(JFrame frame) {
        super(frame, true);
        this.frame = frame;
        
        initComponents();
	}
	
	private void initComponents() {		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(controller.getResource("SoftKeyConfig"));
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());
		listModel = new DefaultListModel();
		ArrayList keysList = softkeyManager.getsoftKeysList();
		HashMap keyNameMap = softkeyManager.getKeysNameMap();
		// The list shows the combinations (map values), not the names; trim removes the space left
		// by the " : " separator in saved data.
		for(int i = 0; i < keysList.size(); i++){
			String macroKey = (String)keysList.get(i);
			listModel.addElement(((String)keyNameMap.get(macroKey)).trim());
		}
		
		JLabel label = new JLabel(controller.getResource("ExistingSoftKeys"));
		softkeysList = new JList(listModel);
		softkeysList.addListSelectionListener(this);
		softkeysList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(softkeysList);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(575, 340));
		scrollPane.setMinimumSize(new Dimension(575, 340));
		
		newBtn = new JButton(controller.getResource("SoftKeyNew"));
		newBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				// The adder dialog is built once and reused; setVisible blocks because it is
				// modal, so the string is read only after OK or Cancel. After Cancel it is empty
				// and nothing is added, and clearData readies the dialog for the next use.
				if(adderDlg == null)adderDlg = new SoftKeyAdderDialog(controller);
				if(controller != null)
					adderDlg.setLocationRelativeTo(controller.getMainFrame());
				 adderDlg.setVisible(true);
				 String newSoftKey = adderDlg.getNewSoftKey();
				 if(newSoftKey != null && newSoftKey.length() > 0){
					 addNewKey(newSoftKey);
				 }
				 adderDlg.clearData();
				}
			});
		
		deleteBtn = new JButton(controller.getResource("SoftKeyDelete"));
		deleteBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				removeSelectedKey();
				}
		});
		
		softkeysList.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				JList list = (JList)e.getSource();
				// A single click selects the row nearest the pointer, as found by locationToIndex.
				if(e.getClickCount() == 1){
					selectedListIndx = list.locationToIndex(e.getPoint());
					softkeysList.setSelectedIndex(selectedListIndx);
				}
			}
		});
		
		okBtn = new JButton(controller.getResource("Dialog_OK"));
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
		
		gbc.ipady = 0;
		gbc.gridheight = 1;
		gbc.weighty = 0.0;
		gbc.gridy = 13;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		contentPanel.add(buttonPanel, gbc);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		setSize(new Dimension(600, 400));
		pack();		
	}
	
	public void valueChanged(ListSelectionEvent event){
	}
	
	/**
	 * Each entry is keyed by its combination without location tags, e.g. "Ctrl (Left) + C" under
	 * "Ctrl+C". Two entries that differ only in Left/Right share a key, so the later one
	 * overwrites the earlier. setKeysNameMap then rebuilds the manager's list and notifies
	 * observers.
	 */
	public void updateAndClose(){
		HashMap softKeyNameMap = new HashMap();
		for(int i =0; i < listModel.getSize(); i++){
			String s = (String)listModel.getElementAt(i);
			softKeyNameMap.put(getDisplayKey(s), s);
		 }
		softkeyManager.setKeysNameMap(softKeyNameMap);
		setVisible(false);
	}
	
	/**
	 * Ignores empty strings, exact duplicates and additions once the list has twelve entries, then
	 * refreshes the New button.
	 */
	protected void addNewKey(String newKey){
		if(newKey.equals("")) return;
		if(alreadyInList(newKey)) return;
		int lstSize = listModel.size();
		if(lstSize > 11) return;
		listModel.addElement(newKey);
		controller.getNuovaAppProperties().save();
		newBtn.setEnabled(listModel.size() <= 11);
	}
	
	protected void removeSelectedKey(){
		// With no selection nothing is removed, but properties are still saved and the button
		// state refreshed.
		String keyToRemove = (String) this.softkeysList.getSelectedValue();
		if(keyToRemove != null){
			listModel.removeElement(keyToRemove);
		}
		
		controller.getNuovaAppProperties().save();
		newBtn.setEnabled(listModel.size() <= 11);
	}
	
	private boolean alreadyInList(String newKey){
		if (listModel.contains(newKey)) {
			return true;
		}
		return false;
	}
	
	// Strips the "(Left)"/"(Right)" location suffixes from each key
	private String getDisplayKey(String clientKey){
		StringBuffer display = new StringBuffer();
		StringTokenizer strTok = new StringTokenizer(clientKey, "+");
		while(strTok.hasMoreTokens()){
			if(display.length() > 0) {
				display.append("+");
			}
			String nextToken = strTok.nextToken();
			int i = nextToken.indexOf("(");
			if(i > -1){
				display.append(nextToken.substring(0, i).trim());
			}else{
				display.append(nextToken.trim());
			}
		}
		return display.toString(); 
	}

}
