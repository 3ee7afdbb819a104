package com.valtarex.app.components.base;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A titled border whose title is a component (for example a check box) instead of text. The
 * inner border is drawn shifted down to the middle of the title, and mouse events on the title
 * area of the container are passed on to the title component so it can be clicked.
 */
public class TitledBorderComponent implements Border, MouseListener
{
    private static final int OFFSET = 5;

    private final JComponent titleComponent;
    private final JComponent container;
    private final Border border;

    /** Where the title was last painted, in the container's coordinates. */
    private Rectangle titleRect = new Rectangle();

    public TitledBorderComponent(JComponent titleComponent, JComponent container, Border border)
    {
        this.titleComponent = titleComponent;
        this.container = container;
        this.border = border;
        container.addMouseListener(this);
    }

    public boolean isBorderOpaque()
    {
        return true;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        Insets borderInsets = border.getBorderInsets(c);
        Insets insets = getBorderInsets(c);
        // Moves the inner border down by half the extra top inset so its top line runs through the
        // title: title 20 high, border top 2 gives shift 9.
        int shift = (insets.top - borderInsets.top) / 2;
        border.paintBorder(c, g, x, y + shift, width, height - shift);

        Dimension size = titleComponent.getPreferredSize();
        // Recorded on each paint; until the first paint the rectangle is empty and no mouse event
        // is forwarded.
        titleRect = new Rectangle(x + OFFSET, y, size.width, size.height);
        SwingUtilities.paintComponent(g, titleComponent, (Container) c, titleRect);
    }

    public Insets getBorderInsets(Component c)
    {
        Dimension size = titleComponent.getPreferredSize();
        Insets insets = border.getBorderInsets(c);
        // The top inset grows to the title height so the content starts below the title.
        insets.top = Math.max(insets.top, size.height);
        return insets;
    }

    private void dispatchEvent(MouseEvent me)
    {
        if (titleRect.contains(me.getX(), me.getY()))
        {
            // The title is painted through SwingUtilities rather than added here, so it gets the
            // painted bounds before handling the event.
            titleComponent.setBounds(titleRect);
            titleComponent.dispatchEvent(new MouseEvent(titleComponent, me.getID(), me.getWhen(),
                    me.getModifiersEx(), me.getX() - titleRect.x, me.getY() - titleRect.y,
                    me.getClickCount(), me.isPopupTrigger(), me.getButton()));
            // The title is drawn only as part of the border, so the container is repainted to show
            // its new state.
            container.repaint();
        }
    }

    public void mouseClicked(MouseEvent me)
    {
        dispatchEvent(me);
    }

    public void mouseEntered(MouseEvent me)
    {
        dispatchEvent(me);
    }

    public void mouseExited(MouseEvent me)
    {
        dispatchEvent(me);
    }

    public void mousePressed(MouseEvent me)
    {
        dispatchEvent(me);
    }

    public void mouseReleased(MouseEvent me)
    {
        dispatchEvent(me);
    }
}
