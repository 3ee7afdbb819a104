package com.valtarex.app.vm.dialogs;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Dialog that centres itself over its owner, or over the screen when there is no visible owner,
 * and closes on Escape unless a subclass's doEscape returns true.
 */
public class JDialogCentered extends JDialog implements ActionListener
{

    protected Container m_cParent = null;

    protected static String ESCAPE_KEY = "Escape Key";

    private int m_nTitleWidth = -1;

    /**
     * Read once at class load, so a later change of screen resolution does not affect the title
     * width cap.
     */
    private static final int SCREEN_WIDTH = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();

    public JDialogCentered(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
        // Remembered separately from the owner so setVisible can centre against it; the cast only
        // widens the type.
        m_cParent = (Container) owner;
        activateKeyboardControl();
    }

    public JDialogCentered(Dialog owner, String title, boolean modal)
    {
        super(owner, title, modal);
        m_cParent = (Container) owner;
        activateKeyboardControl();
    }

    public JDialogCentered(Frame owner, boolean modal)
    {
        super(owner, "", modal);
        m_cParent = (Container) owner;
        activateKeyboardControl();
    }

    public JDialogCentered()
    {
        // The cast picks the Dialog-owner overload of the superclass constructor; a bare null
        // would be ambiguous between the Frame and Dialog overloads.
        super((JDialog) null, "", false);
        m_cParent = null;
        activateKeyboardControl();
    }

    /*
     * Centers the dialog over its parent (or the screen) and keeps it on screen before showing it
     */
    public void setVisible(boolean b)
    {
        Rectangle bounds = null;
        // Positioning happens only on the hidden-to-shown transition, so calling setVisible(true)
        // on an already shown dialog never moves it.
        if (b && !isVisible())
        {
            Rectangle parentBounds = null;
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // An owner that exists but is hidden gives no useful bounds, so the whole screen is
            // used, exactly as with no owner.
            if ((m_cParent == null) || !m_cParent.isVisible())
            {
                parentBounds = new Rectangle(0, 0, (int) screenSize.getWidth(), (int) screenSize.getHeight());
            }
            else
            {
                parentBounds = m_cParent.getBounds();
            }
            bounds = getBounds();
            // Example: parent at x 100 and width 800 with a dialog 300 wide gives x = 100 + (800 -
            // 300) / 2 = 350.
            int x = parentBounds.x + (parentBounds.width - bounds.width) / 2;
            int y = parentBounds.y + (parentBounds.height - bounds.height) / 2;

            if (x < 0)
            {
                x = 0;
            }
            else
            {
                // Clamping is against the primary screen size only, so a parent on a second
                // monitor to the right gets its dialog pulled back onto the first screen.
                if ((x + bounds.width) >= screenSize.getWidth())
                {
                    // If the dialog is wider than the screen this makes x negative; the left-edge
                    // clamp has already run and is not applied again.
                    x = (int) screenSize.getWidth() - bounds.width;
                }
            }

            if (y < 0)
            {
                y = 0;
            }
            else
            {
                if ((y + bounds.height) >= screenSize.getHeight())
                {
                    y = (int) screenSize.getHeight() - bounds.height;
                }
            }
            setLocation(x, y);
        }

        super.setVisible(b);
    }

    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();

        // Dialogs' preferred sizes should never be smaller than their titlebars,
        // so if they are, the preferred size will be recalculated.
        int titleBarWidth = getTitleBarWidth();
        // Width is only ever raised here; the height always comes from the superclass.
        if (titleBarWidth > size.width)
        {
            size.width = titleBarWidth;
        }
        return size;
    }

    public void setTitle(String title)
    {
        // Clears the cached title width so the next getPreferredSize measures the new title.
        m_nTitleWidth = -1;
        super.setTitle(title);
        // Only a visible dialog is repacked; a hidden one picks up the new width at its next pack.
        if (isVisible()) pack();
    }


    /**
     * Cached in m_nTitleWidth; a negative value means not yet measured, and setTitle resets it to
     * -1.
     */
    private int getTitleBarWidth()
    {
        //Return cached value if it has been calculated.
        if (m_nTitleWidth >= 0)
            return m_nTitleWidth;

        //Get the title. If it's not been set, use empty string as default.
        String title = getTitle();
        if(title == null) {
        	title = "";
        }

        //Get font metrics for the title.
        Font titleBarFont = UIManager.getFont("InternalFrame.titleFont");
        // Throws on a null font, so this relies on the look and feel defining
        // InternalFrame.titleFont.
        FontMetrics metrics = getFontMetrics(titleBarFont);

        //Get the width of the title as if it was on the titlebar of a JInternalFrame
        m_nTitleWidth = SwingUtilities.computeStringWidth(metrics, title);

        //Add the width of the icons, which will be presented on the titlebar.
        Icon icon = UIManager.getIcon("InternalFrame.maximizeIcon");
        if(icon != null) {
        	m_nTitleWidth += icon.getIconWidth();
        }

        icon = UIManager.getIcon("InternalFrame.minimizeIcon");
        if(icon != null) {
        	m_nTitleWidth += icon.getIconWidth();
        }

        icon = UIManager.getIcon("InternalFrame.closeIcon");
        if(icon != null) {
        	m_nTitleWidth += icon.getIconWidth();
        }

        icon = UIManager.getIcon("InternalFrame.icon");
        if(icon != null) {
        	m_nTitleWidth += icon.getIconWidth();
        }

        //Make m_nTitleWidth 125% of the size with insets factored out to take into account empty space between elements
        //on the titlebar.
        m_nTitleWidth = (int) (m_nTitleWidth / 0.8);

        //If m_nTitleWidth exceeds the screen width, shorten it.
        if (m_nTitleWidth > SCREEN_WIDTH) m_nTitleWidth = SCREEN_WIDTH;

        return m_nTitleWidth;
    }



    private void activateKeyboardControl()
    {
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child of the dialog holds focus.
        getRootPane().registerKeyboardAction(this, ESCAPE_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public void actionPerformed(ActionEvent e)
    {
        // The action command is compared because this object is the listener registered for the
        // Escape key.
        if (e.getActionCommand().equals(ESCAPE_KEY))
            if (!doEscape())
            {
                this.setVisible(false);
                dispose();
            }
    }

    /**
     * Hook for subclasses: return true to consume Escape and keep the dialog open.
     */
    public boolean doEscape()
    {
        return false;
    }
}
