package com.valtarex.app.components.base;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter that caps the document's total length at the limit; text that would pass it
 * is dropped with a beep.
 */
public class DocumentSizeFilter extends DocumentFilter
{
    private final int limit;

    public DocumentSizeFilter(int charLimit)
    {
        limit = charLimit;
    }

    // handle adding, inserting text to a document
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException
    {
        // Oversized text is refused whole, not cut down: with limit 10 and 8 characters present, a
        // 3-character paste is dropped.
        if ((fb.getDocument().getLength() + text.length()) <= limit)
        {
            super.insertString(fb, offset, text, attr);
        }
        else
        {
            // limit exceeded
            Toolkit.getDefaultToolkit().beep();
        }
    }

    // handle replacing text at specified location in document
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr) throws BadLocationException
    {
        // Null text is a pure removal. The replaced characters are freed first, so at 10 of 10
        // swapping 3 characters for 3 still fits.
        int txtlen = (text == null) ? 0 : text.length();

        if ((fb.getDocument().getLength() - length + txtlen) <= limit)
        {
            super.replace(fb, offset, length, text, attr);
        }
        else
        {
            // limit exceeded
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
