/*
 * A menu lists one item per soft key name, each wired to the SoftkeyManager so a click runs that
 * key's macro, followed by a separator and an item for adding a new soft key. It registers itself
 * as an observer and rebuilds all its items whenever the manager notifies it.
 */
package com.valtarex.nuova.kvm;

import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class SoftkeyMenu extends JMenu implements Observer{
	protected NuovaViewerMainController controller;
	protected SoftKeyAdderAction softKeyAdderAction;
	
	public SoftkeyMenu(NuovaViewerMainController controller) {
		super(controller.getResource("MenuItem_Softkey"));
	
		this.controller = controller;
		softKeyAdderAction = new SoftKeyAdderAction(this.controller);
		setupSoftKeys();
	}

	protected void setupSoftKeys(){
		SoftkeyManager ksmgr = controller.getSoftKeyManager();
		ksmgr.addObserver(this);
		ArrayList softkeysList = ksmgr.getsoftKeysList();
		for(int i = 0; i < softkeysList.size(); i++){
			String macroKey = (String)softkeysList.get(i);
			JMenuItem item = new JMenuItem(macroKey);
			item.addActionListener(ksmgr); 	
		    add(item);
		}
		
		addSeparator();
        add(new JMenuItem(softKeyAdderAction));
	}
	
    public void update(Subject subject) {
        SoftkeyManager km = (SoftkeyManager) subject;
        // Removing everything first keeps the items and the trailing adder entry from being added
        // twice.
        this.removeAll();
    	ArrayList softkeysList = km.getsoftKeysList();
		for(int i = 0; i < softkeysList.size(); i++){
			String macroKey = (String)softkeysList.get(i);
			JMenuItem item = new JMenuItem(macroKey);
			item.addActionListener(km); 	
		    add(item);
		}
		addSeparator();
        add(new JMenuItem(softKeyAdderAction));
   }

}
