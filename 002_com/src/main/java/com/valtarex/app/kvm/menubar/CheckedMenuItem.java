/*
 * Menu item that shows its selected state through its icon: it starts with icon 0 and switches to
 * icon 3 when selected and back to icon 0 when cleared.
 */
package com.valtarex.app.kvm.menubar;

import com.valtarex.app.components.base.Icons;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class CheckedMenuItem extends JMenuItem {
    boolean mulActiveName = false;

    public CheckedMenuItem(Action a) {
        super(a);
        setIcon(Icons.getImageIcon(0));
    }

    public CheckedMenuItem(String name) {
        super(name);
        setIcon(Icons.getImageIcon(0));
    }

    public void setSelected(boolean select) {
        super.setSelected(select);
        ImageIcon checkIcon =
                select ? Icons.getImageIcon(3)
                        : Icons.getImageIcon(0);

        setIcon(checkIcon);
    }

    /**
     * Selection always changes, but the icon is swapped only when notifyListeners is true; with
     * false the previous icon stays.
     */
    public void setSelected(boolean select, boolean notifyListeners) {
        super.setSelected(select);
        if (notifyListeners) {
            ImageIcon checkIcon =
                    select ? Icons.getImageIcon(3)
                            : Icons.getImageIcon(0);

            setIcon(checkIcon);
        }
    }
}
