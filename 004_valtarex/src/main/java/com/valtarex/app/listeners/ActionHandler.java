/*
 * Forwards every action event, with the editor it was built for, to EditorPanel's static onAction
 * handler.
 */
package com.valtarex.app.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionHandler
        implements ActionListener
{
    final EditorPanel editor;

    ActionHandler(EditorPanel editorPanel)
    {
        this.editor = editorPanel;
    }

    public void actionPerformed(ActionEvent evt)
    {
        EditorPanel.onAction(this.editor, evt);
    }
}
