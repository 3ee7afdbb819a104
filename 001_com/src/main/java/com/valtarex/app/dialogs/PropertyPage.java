/*
 * The contract each page meets so that PageController can show, refresh, apply, cancel and check
 * it for changes.
 */
package com.valtarex.app.dialogs;

import javax.swing.JPanel;

public interface PropertyPage {
    public JPanel getPanel();
    public void updateView();
    public String getTagName();
    public void applyPressed();
    public void cancelPressed();
    public void setController(PageController controller);
    public boolean hasChanges();
}
