package com.valtarex.app.components;

import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * JWrappingLabel, a label that does word wrap.
 */
public class JWrappingLabel extends JTextArea 
{
	/**
	 * Creates a new JWrappingLabel.
	 */
	public JWrappingLabel() 
	{
		this("");
	}

	/**
	 * Creates a new JWrappingLabel.
	 *
	 * @param text the text of the label
	 */
	public JWrappingLabel(String text) 
	{
		// A text area that looks like a JLabel but wraps at word boundaries.
		super(text);

		// same look as a JLabel
		setFont((Font) UIManager.get("Label.font"));
		setOpaque(false);
		setRequestFocusEnabled(false);

		setEditable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
	}
	
	/**
	 * Kept out of keyboard focus traversal so it behaves like a plain label.
	 */
	@Override
	public boolean isFocusTraversable() 
	{
	    return false;
	}
}
