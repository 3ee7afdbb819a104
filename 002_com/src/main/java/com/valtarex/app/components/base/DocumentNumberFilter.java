package com.valtarex.app.components.base;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter that lets text in only when its last character is a digit; earlier characters
 * are not checked, so a paste of "a1" passes.
 */
public class DocumentNumberFilter extends DocumentFilter
{
    
    public DocumentNumberFilter()
    {
    }
    
    // handle adding, inserting text to a document
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException
    {   
        
        int length = text.length(); 
        
        // Empty or zero-length text is dropped silently, without a beep.
        if (length > 0) {

            char ch = text.charAt(length - 1);
            if (Character.isDigit(ch)) {
                // ok to insert
                super.insertString(fb, offset, text, attr);
            }
            else { // illegal character
                // beep
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }
    
    // handle replacing text at specified location in document
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr) throws BadLocationException
    {
        
        int txtlen = text.length(); 
        
        // An empty replacement only deletes the selected text.
        if (txtlen == 0) {
            super.replace(fb, offset, length, text, attr);
        }
        else {

            char ch = text.charAt(txtlen - 1);
            if (Character.isDigit(ch)) {
                // ok to insert
                super.replace(fb, offset, length, text, attr);
            }
            else { // illegal character
                // beep
                Toolkit.getDefaultToolkit().beep();
            }
        }        
    }
}
