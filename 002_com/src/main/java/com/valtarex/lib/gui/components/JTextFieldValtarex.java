package com.valtarex.lib.gui.components;

import javax.swing.JTextField;
import javax.swing.UIManager;

public class JTextFieldValtarex extends JTextField {

	/**
	 * If editable, return true, otherwise return false.
	 * @return boolean which indicates if this component can
	 * be traversed using TAB or Up/Down arrow keys.
	 */
	public boolean isFocusTraversable() {
		// Read-only fields are skipped by keyboard traversal.
		return isEditable();
	}
	
	/**
	  * Set text field to be editable or non-editable.
	  * Sets background color.
	  * @param parmBoolean
	  */
	 public void setEditable(boolean parmBoolean)
	 {
	     super.setEditable(parmBoolean);
	     if (parmBoolean)
		 	this.setBackground(UIManager.getColor("TextField.background"));
	     else
		 	this.setBackground(UIManager.getColor("control"));
	 }


	/**
	  * Move caret back to start position after text is set.
	  * @param parmString
	  */
	public void setText(String parmString)
	{
	    super.setText(parmString);
	    // Keeps the start of long text visible rather than the end.
	    this.setCaretPosition(0);
	}

}
