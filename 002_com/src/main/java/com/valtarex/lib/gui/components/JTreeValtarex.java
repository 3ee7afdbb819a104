package com.valtarex.lib.gui.components;

import java.awt.event.KeyEvent;

import javax.swing.JTree;
import javax.swing.KeyStroke;

/**
 * Escape without Ctrl or Alt is left unhandled so it can reach the enclosing window. The tree
 * takes Tab focus only when it has visible rows.
 */
public class JTreeValtarex extends JTree
{
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
                 int condition, boolean pressed) {
        int key = e.getKeyCode();
        if ((!e.isControlDown() && !e.isAltDown()) &&
            ((key == KeyEvent.VK_ESCAPE))) {
            return false;
        } else {
            return super.processKeyBinding(ks, e,condition, pressed);
        }
    

    }

    /**
    * The tree is focus traversable only when it has rows.
    *@return boolean which indicates if this component can be traversed using TAB or Up/Down arrow keys.
    */
    public boolean isFocusTraversable() {
        // if there is no data in the tree, don't grab the focus
        return getRowCount()>0;
    }

}
