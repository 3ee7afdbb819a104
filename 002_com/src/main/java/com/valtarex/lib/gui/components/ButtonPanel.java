/*
 * Gives every button in a panel the same preferred and minimum size, taken as the largest width
 * and largest height across those buttons; one pass finds the maximums and a second applies them.
 */
package com.valtarex.lib.gui.components;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

public class ButtonPanel
{

    public static void equalize(JPanel panel)
    {
        Component acomponent[] = panel.getComponents();
        int width = 0;
        int height = 0;
        for(int i = 0; i < acomponent.length; i++)
            if(acomponent[i] instanceof AbstractButton)
            {
            	Dimension dimension = (((AbstractButton)acomponent[i])).getPreferredSize();
                if(dimension.width > width)
                    width = dimension.width;
                if(dimension.height > height)
                    height = dimension.height;
            } else
            {
                // Marks a non-button so the second pass skips it; its size is neither counted nor
                // changed.
                acomponent[i] = null;
            }

        // With no buttons, or only zero-sized ones, nothing is resized. Buttons of 80x20 and 60x25
        // both become 80x25.
        if(width > 0 && height > 0)
        {
            Dimension dimension1 = new Dimension(width, height);
            for(int j = 0; j < acomponent.length; j++)
                if(acomponent[j] != null)
                {
                    AbstractButton abstractbutton = (AbstractButton)acomponent[j];
                    abstractbutton.setPreferredSize(dimension1);
                    abstractbutton.setMinimumSize(dimension1);
                }

        }
        // Marks the panel's layout as stale so the new sizes take effect at the next validation.
        panel.invalidate();
    }
}
