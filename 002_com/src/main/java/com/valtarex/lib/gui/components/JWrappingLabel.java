package com.valtarex.lib.gui.components;

import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * This class is used for creating text that doesn't cause layout problems if it gets long. The
 * text is simply wrapped within the available space to provide a best effort fit. The label
 * uses the font of the standard swing JLabel.
 *
 */
public class JWrappingLabel extends JTextArea
{
	/**
	 * Constructs a wrapping label with an empty string for the text.
	 */
	public JWrappingLabel()
	{
		// Delegates so that an empty label gets the same font, transparency and wrapping setup as
		// one created with text.
		this( "" );
	}

	/**
	 * Constructs a wrapping label with the specified text.
	 *
	 * @param text  The text to be displayed by the label.
	 */
	public JWrappingLabel( String text )
	{
		super( text );
		setFont( (Font)UIManager.get( "Label.font" ) );
		setOpaque( false );
		setRequestFocusEnabled( false );

		// The following settings make it work like a JLabel behaves
		setEditable( false );
		// Line wrapping plus word wrapping lets long text break between words inside the available
		// width instead of widening the layout.
		setLineWrap( true );
		setWrapStyleWord( true );
	}

	/**
	 * This label does not support focus traversal.
	 */
	public boolean isFocusTraversable()
	{
		return false;
	}
}
