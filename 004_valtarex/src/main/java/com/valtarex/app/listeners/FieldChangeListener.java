/*
 * Swing document listener that keeps an editor's content and status panels in step with text
 * edits; the three callbacks run identical steps.
 */
package com.valtarex.app.listeners;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// Updates whichever of the editor's panels are present on any document change
class FieldChangeListener
        implements DocumentListener
{
    final EditorPanel editor;

    FieldChangeListener(EditorPanel editorPanel)
    {
        this.editor = editorPanel;
    }

    /**
     * Swing fires changedUpdate for attribute changes rather than text edits, yet it is handled
     * the same way.
     */
    public void changedUpdate(DocumentEvent obj)
    {
        // Either field may be null, so each is checked first; the content panel refreshes before
        // the status view updates.
        if (this.editor.contentPanel != null)
            this.editor.contentPanel.refresh();
        if (this.editor.statusView != null)
            this.editor.statusView.update();
    }

    public void removeUpdate(DocumentEvent obj)
    {
        if (this.editor.contentPanel != null)
            this.editor.contentPanel.refresh();
        if (this.editor.statusView != null)
            this.editor.statusView.update();
    }

    public void insertUpdate(DocumentEvent obj)
    {
        if (this.editor.contentPanel != null)
            this.editor.contentPanel.refresh();
        if (this.editor.statusView != null)
            this.editor.statusView.update();
    }
}
