/*
 * Document listener linking a filter model's view to text edits, treating insertions, removals and
 * attribute changes alike.
 */
package com.valtarex.app.listeners;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// Refreshes the model's view on any document change
class ModelChangeListener
        implements DocumentListener
{
    final FilterModel model;

    ModelChangeListener(FilterModel model2)
    {
        this.model = model2;
    }

    public void changedUpdate(DocumentEvent obj)
    {
      // The view is read from the model on each event and is not null-checked, so it must be set
      // before any edit fires.
      this.model.view.refresh();
    }

    public void removeUpdate(DocumentEvent obj)
    {
      this.model.view.refresh();
    }

    public void insertUpdate(DocumentEvent obj)
    {
      this.model.view.refresh();
    }
}
