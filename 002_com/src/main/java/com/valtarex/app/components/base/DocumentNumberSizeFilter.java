package com.valtarex.app.components.base;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Plain document that caps its total length at the limit and accepts an insert only when every
 * character is a digit.
 */
public class DocumentNumberSizeFilter extends PlainDocument
{
    private final int limit;

    public DocumentNumberSizeFilter(int charLimit)
    {
        limit = charLimit;
    }

    // Insert new digits and ensure the total length does not exceed the limit
    public void insertString(int offs, String str, AttributeSet atts) throws BadLocationException
    {
        // A null string is ignored without a beep.
        if( str == null )
        {
            return;
        }

        // The size check runs before the digit check; with a limit of 4 and 3 characters present,
        // inserting "12" beeps even though it is digits.
        if( (getLength() + str.length()) <= limit )
        {
            int length = str.length();

            if( length > 0 )
            {
                if( str.chars().allMatch(Character::isDigit) )
                {
                    super.insertString(offs, str, atts);
                }
                else
                {
                    // invalid character
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        }
        else
        {
            // limit exceeded
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
