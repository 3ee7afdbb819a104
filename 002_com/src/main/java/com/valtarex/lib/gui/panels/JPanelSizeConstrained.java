/*
 * A JPanel whose size is clamped on every reshape between its minimum and preferred sizes; the
 * constructors only pass their arguments through to JPanel.
 */
package com.valtarex.lib.gui.panels;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class JPanelSizeConstrained extends JPanel{
    
    public JPanelSizeConstrained() {
        super();
    }
    
    public JPanelSizeConstrained(LayoutManager layout) {
        super(layout);
    }
    
    public JPanelSizeConstrained(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }
    
    public JPanelSizeConstrained(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }
    
    
    public void reshape(int x, int y, int w, int h)
    {
        Dimension preferredSize = getPreferredSize();
        Dimension minimumSize = getMinimumSize();
        // Minimum wins over preferred: with preferred width 200 and minimum 50, a request of 300
        // gives 200 and 30 gives 50; with a minimum of 250, every request gives 250.
        super.reshape(x, y, Math.max(Math.min(w, preferredSize.width), minimumSize.width),
            Math.max(Math.min(h, preferredSize.height), minimumSize.height));
    }
}
