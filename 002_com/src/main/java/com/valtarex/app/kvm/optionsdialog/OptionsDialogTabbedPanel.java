package com.valtarex.app.kvm.optionsdialog;

import javax.swing.JPanel;

/**
 * A tab used by the options dialog.
 */
public interface OptionsDialogTabbedPanel{
    
	/**
	* if the user has decided to apply the changes made on specific panel then this method is called.
	*/
    public void applyPressed();
    
	/**
	* if the user has decided to cancel a  option change on specific panel, then this method is being called.
 	*/	
	public void cancelPressed();
	
	/**
	* To implement if class if refreshed to display current values.
	*/
    public void updateView();
    
	/**
	* This return the panel to be placed on a tabbed pan
	*/
    public JPanel getPanel();

	/**
	* This will return the name that will define tab.
	*/
    public String getTagName();

	/**
	* Adds controller to panel. 
	*
	*/
    public void setController(TabbedOptionsDialogController obj);
    
	/**
	* Returns True if panel has changes that it can modify after hitting OK or Apply.
	*/
	public boolean hasChanges();
    

    
}
