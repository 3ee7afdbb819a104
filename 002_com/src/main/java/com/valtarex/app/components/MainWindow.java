/*
 * MainWindow is the application's top-level frame, built from a scroll pane whose view is a black
 * grid-bag panel holding the controller's video component, an optional status panel on the south
 * edge, and a semi-transparent glass-pane overlay for link-interrupt and reconnect messages. The
 * sizing methods measure window chrome as window bounds minus content-pane bounds, add the video
 * panel's size, the visible status panel and the addedWidth/addedHeight extras, and clamp the
 * result to the screen's display mode minus its insets. When command-line scaling is on,
 * scaleVideo turns the free viewport and the video's preferred size into per-mille scale factors,
 * applies them to the video panel and gives the virtual mouse the inverse. The menu bar is swapped
 * between the main and reconnect menus, so setMainMenu and setReconnectMenu must run before
 * setNormalMode or setStallState. An inner listener shows or hides the overlay from video stop and
 * frame events.
 */
package com.valtarex.app.components;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.DefaultVideoPanel;
import com.valtarex.app.components.base.Icons;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.menubar.DefaultMainMenu;
import com.valtarex.app.ui.UISession;
import com.valtarex.app.ui.UIVideoListenerAdapter;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.ComponentUtil;
import com.valtarex.util.Format;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import sun.java2d.SunGraphicsEnvironment;

public class MainWindow extends JFrame implements WindowStateListener
{

    /**
     * Context tag passed to Trace.logError when the window icon fails to load.
     */
    private String TRACE_CONTEXT = "MainWindow";

    /**
     * Source of the UI session and the video panel, and of the main-window reference that
     * packForVideo and pack(int) size.
     */
    protected DefaultViewerMainController m_mainController;

    /**
     * Installed as the menu bar by setStallState; stays null until setReconnectMenu is called.
     */
    private DefaultMainMenu reconnectMenu = null;

    /**
     * Installed as the menu bar by setNormalMode; stays null until setMainMenu is called.
     */
    private DefaultMainMenu mainMenu = null;

    /**
     * Records which menu bar is installed, so repeated setStallState or setNormalMode calls are
     * no-ops.
     */
    private boolean reconnectMode = false;

    /**
     * Together with minWinHt, applied once as the frame's minimum size in the constructor.
     */
    private int minWinWid = 100;

    private int minWinHt = 100;

    /**
     * Extra width added to the computed window width in pack(int) and packForVideo, and subtracted
     * from the free viewport width in scaleVideo and setMouseScale.
     */
    private int addedWidth = 0;

    /**
     * Extra height added to the status panel's height, but only while that panel is visible.
     */
    private int addedHeight = 0;

    /**
     * Cleared by videoStarted.
     */
    boolean bVideoSizeSet = false;

    boolean firstpack = false;

    // true means the playback/reconnect overlay is displayed, false means it
    // is not displayed
    boolean bPlayerReconnectMode = false;

    /**
     * Taken from the controller in the constructor; supplies the playback mode, the virtual mouse
     * and the host video resolution.
     */
    private UISession uiSession = null;

    /**
     * Builds the window with no status panel; one can be attached later through setStatusPanel.
     */
    public MainWindow(DefaultViewerMainController controller)
    {
        this(controller, null);
    }

    /**
     * Content pane captured by setRealContentPane; forceFit and packForVideo compare it with
     * getContentPane() to detect that the content pane has since been replaced.
     */
    private Container realContentPane = null;

    public void setRealContentPane()
    {
        // The first capture wins; later calls keep the pane that was captured first.
        if (realContentPane == null)
        {
            realContentPane = getContentPane();
        }
    }

    public Container getRealContentPane()
    {
        if (realContentPane == null)
        {
            // Before any capture this returns the current pane, so the two compare equal and the
            // replaced-pane branches are skipped.
            return getContentPane();
        }
        else
        {
            return realContentPane;
        }

    }

    public MainWindow(DefaultViewerMainController m_mainController, StatusPanel m_panelStatus)
    {

        // Must be assigned before initComponents, which adds the status panel to the south edge
        // when it is non-null.
        this.m_panelStatus = m_panelStatus;

        this.m_mainController = m_mainController;

        // The controller must already have a UI session here, or the listener registration below
        // fails.
        uiSession = m_mainController.getUISession();

        uiSession.addUIVideoListener(new WindowVideoListener());

        setMinimumSize(new Dimension(minWinWid, minWinHt));

        this.addWindowStateListener(this);

        // Creates m_mainScrollPane and m_videoPanel, which the lines below dereference.
        initComponents();
        // Title comes from the TITLE property, falls back to the localized resource, and is passed
        // through Format's decoder.
        setTitle(Format.getDecodedString(PropertyManager.getProperty("TITLE",
                AppResourceManager.get("MainWindow_Title")).toString()));
        try
        {
            // A missing or failing icon is only logged, so the window is still built.
            setIconImage(Icons.getImageIcon(2).getImage());
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT, e.getMessage(), e);
        }

        m_mainScrollPane.getViewport().setBackground(Color.green);

        // add the videoPanel
        GridBagConstraints m_gbc = new GridBagConstraints();
        // One centred cell with fill BOTH, so the video component is laid out in the middle of the
        // black panel and stretched to fill it.
        m_gbc.anchor = GridBagConstraints.CENTER;
        m_gbc.fill = GridBagConstraints.BOTH;
        
        // The video component sits inside the grid-bag panel that is the scroll pane's view, so
        // scroll bars appear around it when it is larger than the viewport.
        getVideoPanelContainer().add(m_mainController.getNormalVideoPanel().getComponent(), m_gbc);

        reconnectMode = false;
        // Installed as the glass pane and made non-opaque with alpha 150 of 255, so the video
        // stays dimly visible behind the overlay while it is shown.
        overlay = new OverlayPane(this, false);
        overlay.setBackground(new Color(0, 0, 0, 150));
        getRootPane().setGlassPane(overlay);
        overlay.setOpaque(false);

    }

    public void setStallState()
    {
        if (!reconnectMode)
        {
            reconnectMode = true;
            // validate re-lays out the frame, because changing the menu bar changes the content
            // pane's height.
            this.setJMenuBar(getReconnectMenu());
            this.validate();
        }
    }

    public void setNormalMode()
    {
        if (reconnectMode)
        {
            reconnectMode = false;
            // Restores the main menu and re-validates, mirroring setStallState.
            this.setJMenuBar(getMainMenu());
            this.validate();
        }
    }

    public boolean getReconState()
    {
        return (reconnectMode);
    }

    public void setReconnectMenu(DefaultMainMenu mnu)
    {
        reconnectMenu = mnu;
    }

    public JMenuBar getReconnectMenu()
    {
        return (reconnectMenu);
    }

    public void setMainMenu(DefaultMainMenu mnu)
    {
        mainMenu = mnu;
    }

    public void hideOverlayPanel()
    {
        overlay.setVisible(false);
    }

    /**
     * Shows the failure text whatever the playback mode is, unlike setReconnectMode.
     */
    public void setReconnectFailedMode()
    {
        overlay.setReconnectState(AppResourceManager.get("DVR_Recording_Reconnect_Failed"));
        overlay.setVisible(true);
    }

    public void setReconnectMode(boolean reconnecting)
    {
        System.out.println("MainWindow:setReconnectMode = " + reconnecting + " getPlaybackMode::"
                + uiSession.getPlaybackMode());

        // Acts only in LIVE playback; in other modes the overlay keeps its current state.
        if (uiSession.getPlaybackMode() == RPConstants.RP_PLAYBACK_MODE.LIVE)
        {
            if (reconnecting)
            {
                overlay.setReconnectState();
                overlay.setVisible(true);
            }
            else
            {
                overlay.setVisible(false);
            }
        }
    }

    public JMenuBar getMainMenu()
    {
        return (mainMenu);
    }

    public void closeMenuPopup()
    {
        // Clearing the selected path closes any menu or submenu popup that is still open.
        MenuSelectionManager.defaultManager().clearSelectedPath();
    }

    public void showDisconnectMenu()
    {
    }

    private void initComponents()
    {
        m_mainScrollPane = new JScrollPane();
        m_videoPanel = new JPanel();

        // Closing the frame exits the JVM.
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        m_mainScrollPane.setBorder(null);

        m_videoPanel.setBackground(Color.black);
        m_videoPanel.setLayout(new GridBagLayout());

        m_mainScrollPane.setViewportView(m_videoPanel);

        // With scaling on, the video is fitted to the viewport, so both scroll bars are suppressed
        // from the start.
        if (CMDUtil.isScalingOn() == true)
        {
            m_mainScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            m_mainScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }

        if (m_panelStatus != null)
        {
            getContentPane().add(m_panelStatus, BorderLayout.SOUTH);
        }

        getContentPane().add(m_mainScrollPane, BorderLayout.CENTER);
    }

    public void toggleScaling(boolean scaleOn)
    {
        // Turning scaling on hides the bars, fits the video to the current content pane, and
        // registers a resize listener so later resizes refit it.
        if (scaleOn)
        {
            m_mainScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            m_mainScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            scaleVideo();
            invokeMainWinComponentListener();
        }
        else
        {
            // reset video and mouse scale
            ((DefaultVideoPanel)m_mainController.getNormalVideoPanel()).setScale(1.0);
            // The virtual mouse may not exist yet, so it is only reset when present.
            if(uiSession.getVirtualMouse() != null)
            {
                uiSession.getVirtualMouse().setMouseScale(1.0, 1.0);
            }

            // show scroll bars as needed
            m_mainScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            m_mainScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }
    }

    @Override
    public void setSize(int width, int height)
    {
        super.setSize(width, height);
    }

    @Override
    public void setSize(Dimension d)
    {
        super.setSize(d);
    }

    @Override
    public void setPreferredSize(Dimension aSize)
    {
        super.setPreferredSize(aSize);
    }

    public JPanel getVideoPanelContainer()
    {
        return m_videoPanel;
    }

    public StatusPanel getStatusPanel()
    {
        return m_panelStatus;
    }

    public JScrollPane getVideoScrollPane()
    {
        return m_mainScrollPane;
    }

    /**
     * Calls JFrame.pack directly, skipping this class's pack(), which also recalculates the
     * maximized bounds.
     */
    public void packWitoutScaling()
    {
        super.pack();
    }

    public void videoStarted(boolean on)
    {
        // Clears the flag whatever the argument is.
        bVideoSizeSet = false;
    }

    /**
     * The layout is validated first, so the bounds read by the pack methods reflect the current
     * components.
     */
    public void forceFit()
    {
        invalidate();
        validate();
        if (CMDUtil.isScalingOn())
        {
            // Scaling on: packForVideo sizes the window and may scale the video down to fit the
            // screen.
            packForVideo();
        }
        else if (getRealContentPane() == getContentPane())
        {
            // Content pane not replaced: the window returns to normal state and pack(int) sizes it
            // to the unscaled video, clamped to the screen.
            setExtendedState(Frame.NORMAL);
            pack(1);
            // pack(int) does nothing while the window is hidden, so it is shown after sizing.
            setVisible(true);
        }
        else
        {
            packForVideo();
            setVisible(true);
        }

    }

    public void setAddedWidth(int w)
    {
        addedWidth = w;
    }

    public void setAddedHeight(int h)
    {
        addedHeight = h;
    }

    /**
     * Reset the window to accommodate video panel
     */
    public void packForVideo()
    {
        // Works through the controller's main window reference rather than this, so the controller
        // decides which frame is sized.
        final MainWindow mw = m_mainController.getMainWindow();

        if (CMDUtil.isScalingOn())
        {
            final DefaultVideoPanel vp = (DefaultVideoPanel)m_mainController.getNormalVideoPanel();
            // Scale is reset to 1 so the sizes measured below are those of the unscaled video.
            vp.setScale(1.d);

            final Rectangle winRect = mw.getBounds();
            final Rectangle contentPaneRect = mw.getRealContentPane().getBounds();
            // Chrome is everything outside the content pane (borders, title bar, menu bar).
            // Example: window 1040x800 with content 1024x740 gives 16x60, and addedWidth is then
            // added to the width.
            final int contentPaneChromeW = winRect.width - contentPaneRect.width + addedWidth;
            final int contentPaneChromeH = winRect.height - contentPaneRect.height;

            vp.invalidate();
            // Re-packs so the panel's new unscaled size is reflected before getMaximumSize is
            // read.
            mw.packWitoutScaling();

            Dimension d = vp.getMaximumSize();
            int statusTotalH = 0;

            int tempW = d.width + contentPaneChromeW;
            int tempH = d.height + contentPaneChromeH;

            // The status panel adds height only while it is shown.
            if (mw.getStatusPanel() != null && mw.getStatusPanel().isVisible())
            {
                statusTotalH = mw.getStatusPanel().getSize().height + addedHeight;
            }
            tempH += statusTotalH;

            // The overridden pack() sets the maximized bounds to the usable screen area, which is
            // read next.
            mw.pack();

            final Rectangle maxBounds = mw.getMaximizedBounds();

            // If the unscaled video plus chrome exceeds the usable area on either axis, the video
            // is scaled into the area left after chrome. Example: bounds 1920x1040 with chrome
            // 16x60 give a target of 1904x980.
            if (maxBounds.width < tempW || maxBounds.height < tempH)
            {

                final int w = maxBounds.width - contentPaneChromeW;
                final int h = maxBounds.height - contentPaneChromeH;

                // Passing true makes scaleVideo use one uniform factor, the smaller of the two, so
                // the aspect ratio is kept.
                mw.scaleVideo(new Rectangle(w, h), true);

            }

            // The preferred size now includes any scale applied above.
            d = ((DefaultVideoPanel)m_mainController.getNormalVideoPanel()).getPreferredSize();

            final int w = d.width + contentPaneChromeW;
            final int h = d.height + contentPaneChromeH + statusTotalH;

            // Both size and preferred size are set so that the following pack keeps these
            // dimensions.
            mw.setSize(new Dimension(w, h));
            mw.setPreferredSize(new Dimension(w, h));

            mw.packWitoutScaling();
            mw.setExtendedState(Frame.NORMAL);
        }
        else
        // scaling is not on
        {
            // Without scaling, the window is sized around the video only when the content pane has
            // been replaced; otherwise a plain pack and show is done.
            if (mw.getRealContentPane() != mw.getContentPane())
            {

                final DefaultVideoPanel vp = (DefaultVideoPanel)m_mainController.getNormalVideoPanel();
                vp.setScale(1.d);

                final Rectangle winRect = mw.getBounds();
                final Rectangle contentPaneRect = mw.getRealContentPane().getBounds();
                // Unlike the scaling branch, addedWidth is not part of the chrome here.
                final int contentPaneChromeW = winRect.width - contentPaneRect.width;
                final int contentPaneChromeH = winRect.height - contentPaneRect.height;

                vp.invalidate();
                mw.packWitoutScaling();

                Dimension d = vp.getMaximumSize();
                int statusTotalH = 0;

                int scaleW = d.width + contentPaneChromeW;
                int scaleH = d.height + contentPaneChromeH;

                if (mw.getStatusPanel() != null && mw.getStatusPanel().isVisible())
                {
                    statusTotalH = mw.getStatusPanel().getSize().height;
                }
                scaleH += statusTotalH;

                mw.setExtendedState(Frame.NORMAL);
                mw.pack();
                mw.setVisible(true);

                final Rectangle maxBounds = mw.getMaximizedBounds();
                System.out.println("Maximum window dimensions w = " + maxBounds.width + " h = " + maxBounds.height);

                // If the video plus chrome fits strictly inside the usable area, the window takes
                // the video's preferred size; otherwise each axis is clamped to the screen.
                if (maxBounds.width > scaleW && maxBounds.height > scaleH)
                {

                    d = ((DefaultVideoPanel)m_mainController.getNormalVideoPanel()).getPreferredSize();

                    final int w = d.width + contentPaneChromeW;

                    final int h = d.height + contentPaneChromeH + statusTotalH;
                    System.out.println("fitVideoAndWin:new scaled window dim w = " + w + " h = " + h);

                    mw.setSize(new Dimension(w, h));
                    mw.setPreferredSize(new Dimension(w, h));

                    mw.packWitoutScaling();
                }
                else
                {
                    // Takes the smaller value on each axis. Example: bounds 1920x1040 and a need
                    // of 1296x1100 give 1296x1040.
                    final int w = maxBounds.width > scaleW ? scaleW : maxBounds.width;
                    final int h = maxBounds.height > scaleH ? scaleH : maxBounds.height;

                    System.out.println("fitVideoAndWin:new scaled window  windowWidth = " + w + " windowHeight = " + h);

                    mw.setSize(new Dimension(w, h));
                    mw.setPreferredSize(new Dimension(w, h));

                    mw.packWitoutScaling();
                }

            }
            else
            {
                // Content pane not replaced: normal state, full pack, then show.
                mw.setExtendedState(Frame.NORMAL);
                mw.pack();
                mw.setVisible(true);
            }
        }
    }

    /**
     * Reset the window to fit host video and client window.
     */
    public void pack(final int param)
    {
        // if window is not visible then
        // return

        if (!m_mainController.getMainWindow().isVisible())
        {
            // A hidden window is left alone; getLocationOnScreen below needs the component to be
            // showing.
            return;
        }

        if (!SwingUtilities.isEventDispatchThread())
        {
            System.out.println(" Call to resize from outside event thread.");
        }

        if (m_mainController.isPlaybackMode() == false
                && m_mainController.isDVRPlayerMode() == false)
        {
                // In live mode (neither playback nor DVR player) the mouse is reset to 1:1, which
                // assumes a virtual mouse exists.
                uiSession.getVirtualMouse().setMouseScale(1.d, 1.d);
        }

        if (OS.isMacIntosh())
        {
            final SunGraphicsEnvironment sg = (SunGraphicsEnvironment)GraphicsEnvironment
                    .getLocalGraphicsEnvironment();
            // On macOS the graphics environment is told the display changed, so the display mode
            // read below reflects the current screen.
            sg.displayChanged();
        }

        final GraphicsConfiguration gc = getGraphicsConfiguration();
        final GraphicsDevice device = gc.getDevice();
        final Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        final Point screenStart = m_mainController.getMainWindow().getLocationOnScreen();
        final Rectangle r = gc.getBounds();
        // Turns the window location into coordinates relative to the origin of this screen's
        // bounds.
        screenStart.x -= r.x;
        screenStart.y -= r.y;

        // Usable area is the display mode size minus taskbar or dock insets. Example: 1920x1080
        // with a 40-pixel bottom inset gives 1920x1040.
        final Dimension d = new Dimension(
                device.getDisplayMode().getWidth() - screenInsets.left - screenInsets.right,
                device.getDisplayMode().getHeight() - screenInsets.top - screenInsets.bottom);

        int vpW = 0;
        int vpH = 0;

        m_videoPanel.invalidate();

        /*******************************************************************************************
		 * Untill re-calling super.pack() again the
		 * videoPanel->videoScrollPanel->contentPane->mainWindow's size does not
		 * change
		 ******************************************************************************************/
        super.pack();

        // Look at videopanel's maximum size
        final DefaultVideoPanel vp = (DefaultVideoPanel)m_mainController.getNormalVideoPanel();

        // Without a video panel the size stays 0x0, so the window is just chrome plus the status
        // panel.
        if (vp != null)
        {
            final Dimension maxVpD = vp.getMaximumSize();
            vpW = maxVpD.width;
            vpH = maxVpD.height;
        }

        // Sum up component Widths and Heights
        final Rectangle cp = getContentPane().getBounds();
        final Rectangle ms = getBounds();

        // Horizontal and vertical chrome measured after the pack above.
        final int mswb = ms.width - cp.width;
        final int mshb = ms.height - cp.height;

        int msthb = 0;

        if (m_panelStatus != null && m_panelStatus.isVisible())
        {
            msthb = m_panelStatus.getSize().height + addedHeight;
        }

        // Example: video 1280x1024, chrome 16x60 and a 24-pixel status panel with addedWidth and
        // addedHeight 0 give 1296x1108.
        int windowWidth = vpW + mswb + addedWidth;
        int windowHeight = vpH + mshb + msthb;

        boolean fitsWidthOnly = false;
        boolean fitsHeightOnly = false;
        // A width that reaches the usable width is clamped to it, and the flag records the clamp.
        if (d.getWidth() <= windowWidth)
        {
            fitsWidthOnly = true;
            windowWidth = (int)d.getWidth();
        }

        if (d.getHeight() <= windowHeight)
        {
            fitsHeightOnly = true;
            windowHeight = (int)d.getHeight();
        }

        // A clamped width means a horizontal scroll bar, so its height is added if room remains.
        // Example: with the area 1920x1040 and 1296x1108, height clamps to 1040, and width becomes
        // 1296 plus the vertical bar's width.
        if (fitsWidthOnly)
        {
            if ((windowHeight + m_mainScrollPane.getHorizontalScrollBar().getHeight()) < d
                    .getHeight())
            {
                windowHeight += m_mainScrollPane.getHorizontalScrollBar().getHeight();
            }
        }

        if (fitsHeightOnly)
        {
            if ((windowWidth + m_mainScrollPane.getVerticalScrollBar().getWidth()) < d.getWidth())
            {
                windowWidth += m_mainScrollPane.getVerticalScrollBar().getWidth();
            }
        }

        // Size and preferred size are set together, and maximized bounds become the usable area
        // placed at the origin.
        setSize(new Dimension(windowWidth, windowHeight));
        setPreferredSize(new Dimension(windowWidth, windowHeight));
        setMaximizedBounds(new Rectangle(d));
    }

    @Override
    public void pack()
    {
        // Only logs a call made off the Swing event thread; the packing still runs.
        if (!SwingUtilities.isEventDispatchThread())
        {
            System.out.println(" Call to resize from outside event thread.");
        }

        if (OS.isMacIntosh())
        {
            final SunGraphicsEnvironment sg = (SunGraphicsEnvironment)GraphicsEnvironment
                    .getLocalGraphicsEnvironment();
            sg.displayChanged();

        }

        final GraphicsConfiguration gc = getGraphicsConfiguration();
        final GraphicsDevice device = gc.getDevice();
        final Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);

        final Dimension d = new Dimension(
                device.getDisplayMode().getWidth() - insets.left - insets.right,
                device.getDisplayMode().getHeight() - insets.top - insets.bottom);

        System.out.println("** Max Size: W = " + d.width + " H = " + d.height);
        // Maximized bounds are set before packing, and packForVideo reads them right after calling
        // this.
        setMaximizedBounds(new Rectangle(d));

        super.pack();

        // Invalidating the video panel between the two packs makes the second pack pick up its
        // current size.
        m_videoPanel.invalidate();

        /**
        * Untill re-calling super.pack() again the
        * videoPanel->videoScrollPanel->contentPane->mainWindow's size does not
        * change
        */
        super.pack();

        // The resulting preferred size is only logged.
        final Dimension dpanel = getPreferredSize();
        System.out.println("** Window Pref Size: W = " + dpanel.width + " H = " + dpanel.height);
    }

    void printSize(String name, Component comp)
    {
        comp.getPreferredSize();
    }

    @Override
    public void setVisible(boolean v)
    {
        super.setVisible(v);
    }

    public void scaleVideo()
    {
        // The current content-pane bounds serve as the space available to the video.
        final Rectangle cp = getRealContentPane().getBounds();
        scaleVideo(cp);
    }

    public void scaleVideo(Rectangle cp)
    {
        scaleVideo(cp, false);
    }
    
    /**
     * winAspectOff true forces a uniform scale even when the aspect flag would allow separate axis
     * scales.
     */
    public void scaleVideo(Rectangle cp, boolean winAspectOff)
    {
        // With scaling off, only the mouse is reset to 1:1 and the video keeps its current scale.
        if (!CMDUtil.isScalingOn())
        {
        	if(uiSession.getVirtualMouse() != null)
        	{
                uiSession.getVirtualMouse().setMouseScale(1.d,1.d);
        	}
            return;
        }

        int statusTotalH = 0;
        if (m_panelStatus != null && m_panelStatus.isVisible())
        {
            statusTotalH = m_panelStatus.getBounds().height + addedHeight;
        }

        // Free viewport is the content width minus addedWidth, and the content height minus the
        // visible status panel and addedHeight.
        int targetViewPortW = cp.width - addedWidth;
        int targetViewPortH = cp.height - statusTotalH;

        // A zero or negative area, as in a collapsed window, leaves the scale unchanged.
        if (targetViewPortW <= 0 || targetViewPortH <= 0)
        {
            return;
        }

        final DefaultVideoPanel vp = (DefaultVideoPanel)m_mainController.getNormalVideoPanel();
        int srcW = vp.getPrefWidth();
        int srcH = vp.getPrefHeight();

        // No video size yet: returning here avoids a division by zero below.
        if (srcW <= 0 || srcH <= 0)
        {
            return;
        }

        // Scales are per-mille integers, so 1000 means 100 percent.
        int scale_video_width = 1000;
        int scale_video_height = 1000;

        {
            // if both scales
            if (CMDUtil.isScaleDownOn() && CMDUtil.isScaleUpOn())
            {
                // Both flags on: free scaling on each axis. Example: viewport 960x720 with source
                // 1280x1024 gives 750 and 703.
                scale_video_width = (targetViewPortW * 1000) / srcW;
                scale_video_height = (targetViewPortH * 1000) / srcH;
            }
            else if (CMDUtil.isScaleDownOn() && !CMDUtil.isScaleUpOn())
            {
                // Scale down only: capped at 1000, so a 640x480 source in a 960x720 viewport stays
                // at 1000 instead of 1500.
                scale_video_width = Math.min((targetViewPortW * 1000) / srcW, 1000);
                scale_video_height = Math.min((targetViewPortH * 1000) / srcH, 1000);
            }
            else
            {
                // Every other flag combination scales freely, the same as when both flags are on.
                scale_video_width = (targetViewPortW * 1000) / srcW;
                scale_video_height = (targetViewPortH * 1000) / srcH;
            }

            // Separate axis scales apply when the aspect flag is false and the caller did not
            // force a uniform scale.
            if ((CMDUtil.getWinAspectVal() == false) && !winAspectOff)
            {
                double scaleW = scale_video_width * 1.0 / 1000.0;

                double scaleH = scale_video_height * 1.0 / 1000.0;

                vp.setScale(scaleW, scaleH);

                int videoPaneW = (vp.getPrefWidth() * scale_video_width) / (1000);

                int videoPaneH = (vp.getPrefHeight() * scale_video_height) / (1000);

                // Centres the scaled video in the viewport. Example: 1280 at 750 gives 960, which
                // makes the offset 0 in a 960-wide viewport.
                vp.setLocation((targetViewPortW - videoPaneW) / 2, (targetViewPortH - videoPaneH) / 2);

                // With host resolution known, the mouse scale is derived from it; otherwise it is
                // the inverse of the video scale, so 0.75 gives 1.333.
                if (CMDUtil.isRipConnectionSupported()
                        && uiSession.getHostVideoResolution() != null)
                {
                    // scale the mouse from the host video resolution
                    setMouseScale();
                }
                else
                {
                    scaleW = Math.pow(scaleW, -1);
                    scaleH = Math.pow(scaleH, -1);

                    if(uiSession.getVirtualMouse() != null)
                    {
                        uiSession.getVirtualMouse().setMouseScale(scaleW, scaleH);
                    }
                }
            }
            else
            {
                // Uniform scaling uses the smaller factor so the whole frame fits. Example: 750
                // and 703 give 703, a 899x719 pane, and offsets of 30 and 0.
                int minScale = Math.min(scale_video_width, scale_video_height);

                double scaleW = minScale * 1.0 / 1000.0;

                vp.setScale(scaleW);

                if (CMDUtil.isRipConnectionSupported()
                        && uiSession.getHostVideoResolution() != null)
                {
                    // scale the mouse from the host video resolution
                    setMouseScale();
                }
                else
                {
                    scaleW = Math.pow(scaleW, -1);
                    if(uiSession.getVirtualMouse() != null)
                    {
                        uiSession.getVirtualMouse().setMouseScale(scaleW);
                    }
                }

                int videoPaneW = (vp.getPrefWidth() * minScale) / (1000);

                int videoPaneH = (vp.getPrefHeight() * minScale) / (1000);

                int pdx = (targetViewPortW - videoPaneW) / 2;
                int pdy = (targetViewPortH - videoPaneH) / 2;
                Point compLoc = m_mainController.getMainWindow().getLocation();
                
                Dimension size = m_mainController.getMainWindow().getSize();
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                
                if((compLoc.getX() < screenSize.getWidth()) && (compLoc.getX() + size.getWidth() > screenSize.getWidth()))
                {
                	compLoc.x = (int)(screenSize.width - size.getWidth()) / 2;
                }
                

                vp.setLocation(pdx, pdy);
            }
            // Invalidating the panel makes the next layout pass use the new scale and location.
            m_videoPanel.invalidate();
        }
    }

    public void setMouseScale()
    {
    	
    	 // Does nothing when the PROP_SCALING_MENU_CHECKED property is false; that property
    	 // defaults to true.
    	 if(PropertyManager.getBooleanProperty("PROP_SCALING_MENU_CHECKED", true))
    {

        int resW = 0;
        int resH = 0;

        // Uses the host resolution in place of the panel's preferred size, so the caller must have
        // checked that it is non-null.
        resW = uiSession.getHostVideoResolution().width;

        resH = uiSession.getHostVideoResolution().height;

        int cpScreenW = getRealContentPane().getBounds().width;
        int cpScreenH = getRealContentPane().getBounds().height;

        int statusTotalH = 0;
        if (m_panelStatus != null && m_panelStatus.isVisible())
        {
            statusTotalH = m_panelStatus.getBounds().height + addedHeight;
        }

        // As in scaleVideo, addedWidth is subtracted from the content width here.
        cpScreenW -= addedWidth;

        cpScreenH = cpScreenH - statusTotalH;

        int scale_video_width = 1000;
        int scale_video_height = 1000;

        {
            // The same flag selection as in scaleVideo, applied to the host resolution.
            if (CMDUtil.isScaleDownOn() && CMDUtil.isScaleUpOn())
            {
                scale_video_width = (cpScreenW * 1000) / resW;
                scale_video_height = (cpScreenH * 1000) / resH;
            }
            else if (CMDUtil.isScaleDownOn() && (!CMDUtil.isScaleUpOn()))
            {
                scale_video_width = Math.min((cpScreenW * 1000) / resW, 1000);
                scale_video_height = Math.min((cpScreenH * 1000) / resH, 1000);
            }
            else
            {
                scale_video_width = (cpScreenW * 1000) / resW;
                scale_video_height = (cpScreenH * 1000) / resH;
            }

            if (CMDUtil.getWinAspectVal() == true)
            {

                // Uniform case: the inverse of the smaller factor. Example: host 1920x1080 in a
                // 960x500 area gives 500 and 462, so the mouse scale is about 2.16.
                int minScale = Math.min(scale_video_width, scale_video_height);

                double scaleW = minScale * 1.0 / 1000.0;
                scaleW = Math.pow(scaleW, -1);
                if(uiSession.getVirtualMouse() != null)
                {
                    uiSession.getVirtualMouse().setMouseScale(scaleW);
                }
            }
            else
            {
                // Per-axis case: each axis gets the inverse of its own factor.
                double scaleW = scale_video_width * 1.0 / 1000.0;

                double scaleH = scale_video_height * 1.0 / 1000.0;

                scaleW = Math.pow(scaleW, -1);
                scaleH = Math.pow(scaleH, -1);

                if(uiSession.getVirtualMouse() != null)
                {
                    uiSession.getVirtualMouse().setMouseScale(scaleW, scaleH);
                }
            }
        }
     }  			
    }

    public void centerWindow()
    {
        final Dimension size = getSize();
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Rectangle ms = getBounds();
        final Rectangle cp = getContentPane().getBounds();
        final int mswb = ms.width - cp.width;

        // Centres the window only when its width minus chrome equals the screen width exactly.
        if (screenSize.width == (size.width - mswb))
        {
            ComponentUtil.centerWindow(this);
        }
    }

    public void setStatusPanel(StatusPanel stpl)
    {
        // Only the first status panel is accepted; later calls are ignored.
        if (m_panelStatus == null)
        {
            m_panelStatus = stpl;
            getContentPane().add(m_panelStatus, BorderLayout.SOUTH);
        }
    }

    public void setVisibleStatusPanel(boolean isVisible)
    {
        // A status panel must already be set.
        m_panelStatus.setVisible(isVisible);
    }

    public void invokeMainWinComponentListener()
    {
        // Each call registers another listener, and every resize then runs scaleVideo against the
        // new content-pane bounds.
        this.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent componentEvent)
            {
                scaleVideo();
            }
        });
    }

    @Override
    public void windowStateChanged(final WindowEvent windowEvent)
    {
        // On restore to the normal state, the chat controller is asked to check messages, with
        // both references null-checked first.
        if (windowEvent.getNewState() == Frame.NORMAL
                && m_mainController != null && m_mainController.getChatDialogController() != null)
        {
            m_mainController.getChatDialogController().checkIM();
        }
    }

    private OverlayPane overlay;

    /**
     * May stay null when no panel was given to the constructor or to setStatusPanel.
     */
    private StatusPanel m_panelStatus = null;

    private JScrollPane m_mainScrollPane;

    private JPanel m_videoPanel;

    /**
     * Maps video events onto the overlay; bPlayerReconnectMode records whether this listener is
     * the one showing it.
     */
    class WindowVideoListener extends UIVideoListenerAdapter
    {
        @Override
        public void onVideoNewFrame(long meta)
        {
            // The first frame after an interruption hides the overlay this listener showed.
            if (bPlayerReconnectMode == true)
            {
                bPlayerReconnectMode = false;
                overlay.setVisible(false);
            }

        }

        @Override
        public void onVideoStopped(RPConstants.RP_VIDEO_STOPPED reason, int detail0, int detail1, int detail2, long detail3)
        {
            // Interrupt, reconnecting and reconnect-failed each show the overlay with their own
            // state text.
            switch (reason)
            {
                case VIDEO_SESSION_LINK_INTERRUPTED:
                    bPlayerReconnectMode = true;
                    overlay.setLinkInterruptState();
                    overlay.setVisible(true);
                    break;

                case VIDEO_SESSION_RECONNECTING:
                    bPlayerReconnectMode = true;
                    overlay.setReconnectState();
                    overlay.setVisible(true);
                    break;

                case VIDEO_SESSION_RECONNECT_FAILED:
                    bPlayerReconnectMode = true;
                    overlay.setReconnectState(AppResourceManager.get("DVR_Recording_Reconnect_Failed"));
                    overlay.setVisible(true);
                    break;

                default:
                    // Any other stop reason hides the overlay, but only when this listener had
                    // shown it.
                    if (bPlayerReconnectMode == true)
                    {
                        bPlayerReconnectMode = false;
                        overlay.setVisible(false);
                    }
                    break;
            }
        }
    }

}
