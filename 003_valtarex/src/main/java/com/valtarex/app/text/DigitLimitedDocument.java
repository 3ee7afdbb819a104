package com.valtarex.app.text;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A PlainDocument which limits the value to an arbitrary maximum length and
 * which will allow only digit "type" characters to be inserted.
 *
 */
public class DigitLimitedDocument extends PlainDocument
{

	private final int maxLength;

	/**
	 * Constructs a document object with the given max allowed length.
	 * 
	 * @param maxLength int value
	 */
	public DigitLimitedDocument(int maxLength)
	{
		super();
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		if (str == null)
			return;

		int size = str.length();
		if ((this.getLength() + size) <= maxLength)
		{
			//  An empty insert is ignored. Otherwise, every char must be a digit.
			if (size > 0)
			{
				if (str.chars().allMatch(Character::isDigit))
				{
					super.insertString(offs, str, a);
				}
				else
				{
					Toolkit.getDefaultToolkit().beep();
				}
			}
		}
		else
		{
			Toolkit.getDefaultToolkit().beep();
		}
	}
}
