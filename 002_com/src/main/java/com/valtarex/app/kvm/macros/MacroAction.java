/*
 * Menu action that hands one macro to a KeyboardMacroManager when its menu item fires, labelled
 * with the macro's name as it was at construction.
 */
package com.valtarex.app.kvm.macros;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class MacroAction extends AbstractAction
{
    protected KeyboardMacroManager m_macroManager;

    protected KeyboardMacro m_macro;

    public MacroAction(KeyboardMacroManager macroManager, KeyboardMacro macro)
    {
        super( macro.getName() );
        this.m_macro = macro;
        this.m_macroManager = macroManager;
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        if ( source instanceof JMenuItem )
        {
            JMenuItem menuItem = (JMenuItem) source;

            m_macroManager.executeMacro( m_macro );
        }
        else
        {
            // Any other event source, such as a button, throws instead of running the macro.
            throw new RuntimeException( "MenuAction invoked from non MenuItem component!  Component was a (" + source.getClass().getName() + ")" );
        }
    }
}
