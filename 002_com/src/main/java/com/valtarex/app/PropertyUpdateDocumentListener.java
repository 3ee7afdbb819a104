/*
 * Mirrors a Swing text document into a named controller property. Every insert, remove or
 * attribute change pushes the document's whole current text to the controller, under the fixed
 * name given at construction.
 */
package com.valtarex.app;

import com.valtarex.kvm.base.ui.ComponentController;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class PropertyUpdateDocumentListener implements DocumentListener
{
    protected String m_propertyName;
    protected ComponentController m_controller;

    public PropertyUpdateDocumentListener( String propertyName, ComponentController controller )
    {
        m_propertyName = propertyName;
        m_controller = controller;
    }

    public void changedUpdate( DocumentEvent e )
    {
        updateProperty( e.getDocument() );
    }

    public void insertUpdate( DocumentEvent e )
    {
        updateProperty( e.getDocument() );
    }

    public void removeUpdate( DocumentEvent e )
    {
        updateProperty( e.getDocument() );
    }

    protected void updateProperty( Document document )
    {
        try
        {
            // The full text from offset 0 to getLength() is sent each time, not just the changed
            // part. A failure here is only printed, so the property keeps its previous value.
            m_controller.setProperty( m_propertyName, document.getText( 0, document.getLength() ) );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
}
