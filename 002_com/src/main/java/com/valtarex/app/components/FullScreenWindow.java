/*
 * Shows the remote video full screen in an undecorated, maximized frame whose only content is a
 * black panel without scroll bars, holding the controller's full-screen video component. The
 * frame's title and menu bar are not kept on the frame itself but passed to a separate
 * MenuBarDialog. That dialog is shown along with the frame, by showMenubar, and again whenever
 * PropertyManager reports a mouse position at the top edge. A translucent OverlayPane is installed
 * as the glass pane.
 */
package com.valtarex.app.components;

import com.valtarex.app.components.base.Icons;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Format;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import sun.java2d.SunGraphicsEnvironment;

public class FullScreenWindow extends JFrame
{
    /**
     * The mainController controls the application core components.
     */
    protected DefaultViewerMainController m_mainController;

    private StatusPanel m_panelStatus;
    /**
     * Registered with PropertyManager in the constructor so it hears MOUSE_POSITION changes and
     * can reopen the menu dialog when the pointer reaches the top edge.
     */
    private FullScreenMouseListener fsMouseListener = null;
    protected MenuBarDialog mMenuBarDialog = null;
    /**
     * Highest y, inclusive, at which the pointer counts as touching the top edge: 0 by default and
     * 3 on macOS, so on a Mac y values 0 to 3 bring up the menu dialog.
     */
    private int topMousePosition = 0;

    OverlayPane overlay;

    /**
     * Creates new form FullScreenWindow
     * 
     * @param mainController mainController
     */
    public FullScreenWindow(DefaultViewerMainController mainController)
    {
        m_mainController = mainController;

        // Must be called before the frame becomes displayable; with no title bar, the title and
        // menu are shown only through MenuBarDialog.
        setUndecorated(true);
        initComponents();
        setExtendedState(JFrame.MAXIMIZED_BOTH); // full screen

        m_videoScrollPane.setBackground(Color.black);

        try
        {
            setIconImage(Icons.getImageIcon(2).getImage());
        }
        catch(Exception eIcon)
        {
            eIcon.printStackTrace();
        }

        // Parents the controller's full-screen video component in the GridBagLayout panel built by
        // initComponents, which centers a single child added with default constraints.
        getVideoPanelContainer().add(mainController.getFullScreenVideoPanel().getComponent());

        overlay = new OverlayPane(this, true);
        // Alpha 150 of 255 gives a partly see-through black; setOpaque(false) lets the frame paint
        // beneath it.
        overlay.setBackground(new Color(0, 0, 0, 150));
        getRootPane().setGlassPane(overlay);
        overlay.setOpaque(false);
        // Created after the glass pane and before the setTitle call below, because setTitle and
        // setJMenuBar do nothing while this field is still null.
        mMenuBarDialog = new MenuBarDialog(this, false);

        fsMouseListener = new FullScreenMouseListener(this);
        PropertyManager.addListener(fsMouseListener);
        // Uses the TITLE property if present, else the localized default, and through the override
        // below puts it on the menu dialog rather than the frame.
        setTitle(PropertyManager.getProperty("TITLE", AppResourceManager.get("MainWindow_Title")).toString());

        if(OS.isMacIntosh())
            topMousePosition = 3;
    }
    
    /**
     * Limits the maximized size to the screen minus its insets; a 1920x1080 screen with a 40-pixel
     * bottom inset gives maximized bounds of 1920x1040 at 0,0.
     */
    private void setMaxSizeDims() {
        Dimension scrnsize = Toolkit.getDefaultToolkit().getScreenSize();
        
        if(OS.isMacIntosh()) {
            // Refresh the display configuration before reading the screen insets.
            GraphicsEnvironment ge=GraphicsEnvironment.getLocalGraphicsEnvironment();
            
            ((SunGraphicsEnvironment)ge).displayChanged();
        }
                
        Insets toolbar = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());

        Dimension scrnsizefullscreen = new Dimension(scrnsize.width - toolbar.left - toolbar.right, scrnsize.height - toolbar.top - toolbar.bottom); 
        setMaximizedBounds(new Rectangle(scrnsizefullscreen));
    }

    @Override
    public void setJMenuBar(JMenuBar mnu) {
        // The dialog field is assigned only late in the constructor, so a menu bar passed before
        // then is dropped; the frame itself never holds one.
        if(mMenuBarDialog != null) {
            mMenuBarDialog.setMenubar(mnu);
        }
    }

    private void initComponents()//GEN-BEGIN:initComponents
    {
        m_videoScrollPane = new JScrollPane();
        m_videoPanel = new JPanel();

        // Closing this frame ends the whole process, not just full-screen mode.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        m_videoScrollPane.setBorder(null);
        // Both policies are NEVER, so video larger than the viewport is cut off at the edges with
        // no scroll bars to reach the rest.
        m_videoScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        m_videoScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        m_videoPanel.setBackground(new java.awt.Color(0, 0, 0));
        m_videoPanel.setLayout(new GridBagLayout());

        m_videoScrollPane.setViewportView(m_videoPanel);

        getContentPane().add(m_videoScrollPane, java.awt.BorderLayout.CENTER);

        pack();

    }//GEN-END:initComponents

    /** 
     * Returns the mainController value.
     * @return DefaultViewerMainController
     */
    public DefaultViewerMainController getMainController()
    {
        return m_mainController;
    }

    public JPanel getVideoPanelContainer()
    {
        return m_videoPanel;
    }

    public JScrollPane getVideoScrollPane()
    {
        return m_videoScrollPane;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel m_videoPanel;
    private JScrollPane m_videoScrollPane;

    // End of variables declaration//GEN-END:variables

    @Override
	public void setVisible(final boolean visible)
    {
    	super.setVisible(visible);

		// Runs after pending events, so the dialog is shown or hidden once the frame's own
		// visibility change has been handled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
                mMenuBarDialog.setVisible(visible);
			}
		});
    }

    @Override
    public void setTitle(String title) {
        if(mMenuBarDialog != null) {
            mMenuBarDialog.setTitle(Format.getDecodedString(title));
        }        
    }

    public void showMenubar() {
        if(mMenuBarDialog != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    mMenuBarDialog.setVisible(true);
                }
            });
        }
    }


    class FullScreenMouseListener implements PropertyChangeListener
    {
        FullScreenWindow fsWindow = null;
        public FullScreenMouseListener(FullScreenWindow fsw)
        {
            fsWindow = fsw;
        }

        public void propertyChange(PropertyChangeEvent evt)
        {
            if(fsWindow == null)
                return;
            if(!fsWindow.isVisible()) 
                return;

            // Other property changes are ignored; the cast below expects MOUSE_POSITION to hold a
            // Point.
            if(evt.getPropertyName().equalsIgnoreCase("MOUSE_POSITION")) {
                final Point point = (Point) PropertyManager.getProperty("MOUSE_POSITION");
                if(point.y <= topMousePosition) {
                    // Acts only while the dialog is hidden, so further movement along the edge
                    // does not move an open dialog.
                    if(mMenuBarDialog != null && !mMenuBarDialog.isVisible()) {
                        mMenuBarDialog.setVisible(true);
                        // Places the dialog 50 pixels down and centered at frame width/2 minus
                        // dialog width/2; on a 1920-wide frame a 600-wide dialog lands at x 660.
                        mMenuBarDialog.setLocation(((fsWindow.getWidth()/2)-(mMenuBarDialog.getWidth()/2)), 50);
                    }
                }
            }
        }
    }
}
