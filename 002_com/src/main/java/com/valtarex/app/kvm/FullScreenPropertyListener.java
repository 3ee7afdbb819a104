/*
 * Switches the viewer between its main window and a separate full-screen frame whenever a
 * "FULLSCREEN" property change arrives. propertyChange reads the target state and runs an
 * EnableFullScreenRunnable on the Swing event thread. The runnable records which non-modal dialogs
 * are showing and closes them. It then either sizes and shows the full-screen frame or restores
 * the main window and its scaling choice, and finally reopens the recorded dialogs. The outer
 * field bPreFullScreenStatus carries state between runs: entering full screen sets it, and the
 * next exit uses it to decide whether to restore the scaling menu and option.
 */
package com.valtarex.app.kvm;

import com.valtarex.app.ControllerHandler;
import com.valtarex.app.components.MainWindow;
import com.valtarex.app.kvm.menubar.DefaultMainMenu;
import com.valtarex.app.ui.UIConstants;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import sun.java2d.SunGraphicsEnvironment;

public class FullScreenPropertyListener implements PropertyChangeListener
{

    /**
     * Source of the windows, menus, dialog controllers and client viewer used by every switch;
     * assigned once in the constructor.
     */
    private DefaultViewerMainController mainController;

  //CHECKSTYLE:OFF
    class EnableFullScreenRunnable implements Runnable
    {
        /**
         * Target state fixed at construction: true moves into full screen, false returns to the
         * main window.
         */
        boolean m_enableFullScreen;
        
        double hMouseScale = 1.0;
        
        double vMouseScale = 1.0;
        
        
        /**
         * Each b...Visible flag records whether its dialog was showing when run() started, so
         * showOpenNonModalDialogs reopens exactly those dialogs; a new runnable is built per
         * event, so all flags start false.
         */
        boolean bVideoSliderDialogVisible = false;
        
        boolean bUserListDialogVisible = false;
        
        boolean bChatDialogVisible = false;
        
        boolean bStatsDialogVisible = false;
        
        boolean bDVRToolbarDialogVisible = false;
        
        boolean bExportDialogVisible = false;
        
        boolean bServerSideImageDialogVisible = false;
        
        boolean bSmartCardDialogVisible = false;
        
        boolean bManualVideoAdjustDialogVisible = false;
        

        EnableFullScreenRunnable(boolean enableFullScreen)
        {
            m_enableFullScreen = enableFullScreen;
        }

        @Override
        public void run()
        {
            // Both windows are fetched once up front; the full-screen frame may be null, in which
            // case entering shows nothing and leaving only restores the main window.
            MainWindow mainWindow = mainController.getMainWindow();
            JFrame fullScreenWindow = mainController.getFullScreenWindow();
            
            // Dialogs are closed before the window swap and reopened after it so they end up in
            // front of whichever window is now visible.
            bVideoSliderDialogVisible = ControllerHandler.isVideoQualitySliderDialogVisible();
            if(bVideoSliderDialogVisible)
            {
                ControllerHandler.closeVideoQualitySliderDialog();
            }
            
            // Controller-backed dialogs are checked for null first; when the controller is absent
            // the flag stays false and nothing is reopened for it.
            if(mainController.getUserListDialogController() != null)
            {
                bUserListDialogVisible = mainController.getUserListDialogController().isDialogVisible();
                if(bUserListDialogVisible)
                {
                    mainController.getUserListDialogController().closeDialog();
                }
            }
            
            if(mainController.getChatDialogController() != null)
            {
                bChatDialogVisible = mainController.getChatDialogController().isDialogVisible();
                if(bChatDialogVisible)
                {
                    mainController.getChatDialogController().closeDialog();
                }
            }
            
            if(mainController.getStatsDialogController() != null)
            {
                bStatsDialogVisible = mainController.getStatsDialogController().isDialogVisible();
                if(bStatsDialogVisible)
                {
                    mainController.getStatsDialogController().closeDialog();
                }
            }
            
            if(mainController.getDVRToolbarDialogController() != null)
            {
                bDVRToolbarDialogVisible = mainController.getDVRToolbarDialogController().isVisible();
                if(bDVRToolbarDialogVisible)
                {
                    mainController.getDVRToolbarDialogController().closeDialog();
                }
            }
            
            if(mainController.getExportDialogController() != null)
            {
                bExportDialogVisible = mainController.getExportDialogController().isVisible();
                if(bExportDialogVisible)
                {
                    mainController.getExportDialogController().closeDialog();
                }
            }
            
            bServerSideImageDialogVisible = ControllerHandler.isServerSideDialogVisible();
            if(bServerSideImageDialogVisible)
            {
                ControllerHandler.hideServerSideDialog();
            }
            
            bSmartCardDialogVisible = ControllerHandler.isSmartCardDialogVisible();
            if(bSmartCardDialogVisible)
            {
                ControllerHandler.closeSmartCardMapDialog();
            }
            
            bManualVideoAdjustDialogVisible = ControllerHandler.isManualVideoAdjustDialogVisible();
            if(bManualVideoAdjustDialogVisible)
            {
                ControllerHandler.closeManualVideoAdjustDialog();
            }
            
            if (m_enableFullScreen)
            {
                // Set even when there is no full-screen frame, so the next exit still attempts the
                // scaling restore.
                bPreFullScreenStatus = true;
                // In full screen the video is forced to auto scaling whenever manual scaling is
                // supported, replacing any manual choice until exit.
                if (CMDUtil.isManualScalingSupported())
                {
                    mainController.getClientViewer().setAutoScaling();
                    mainController.setScaling(true);
                }
                DefaultMainMenu fullScreenwindowMenu = mainController.getFullScreenWindowMenu();
                DefaultMainMenu mainWindowMenu = mainController.getMainWindowMenu();


                if (fullScreenWindow != null)
                {
                    // Special case on mac
                    if (OS.isMacIntosh())
                    {
                        // On macOS the graphics environment is told to refresh its display data
                        // before the display mode is read below; the cast relies on the
                        // JDK-internal SunGraphicsEnvironment class.
                        SunGraphicsEnvironment sunEnv = (SunGraphicsEnvironment) GraphicsEnvironment.getLocalGraphicsEnvironment();
                        sunEnv.displayChanged();

                    }
                    GraphicsConfiguration graphicsConfig = fullScreenWindow.getGraphicsConfiguration();
                    GraphicsDevice graphicsDevice = graphicsConfig.getDevice();

                    // Starts from the device's full display mode, for example 1920x1080.
                    Dimension actualDimension = new Dimension(graphicsDevice.getDisplayMode().getWidth(), graphicsDevice.getDisplayMode().getHeight());

                    // On macOS and Linux the screen insets (menu bars, panels) are subtracted, so
                    // 1920x1080 with a top inset of 25 becomes 1920x1055.
                    if (OS.isMacIntosh() || OS.isLinux())
                    {
                        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(graphicsConfig);
                        actualDimension = new Dimension(graphicsDevice.getDisplayMode().getWidth() - (insets.left + insets.right), graphicsDevice.getDisplayMode().getHeight()
                                - (insets.top + insets.bottom));
                    }

                    // The main window is hidden before the full-screen frame is sized and shown,
                    // so both are never visible together.
                    mainWindow.setVisible(false);

                    // Invalidating the video panel makes the validate() below lay it out at the
                    // new frame size before scaleFSVideo runs.
                    mainController.getFullScreenVideoPanel().getComponent().invalidate();

                    fullScreenWindow.setSize(actualDimension);
                    fullScreenWindow.validate();
                    mainController.scaleFSVideo();
                    fullScreenwindowMenu.setFullScreenMenuStatus(true);

                    // Macro Menu Status
                    fullScreenwindowMenu.setMacroMenuStatus(PropertyManager.getStringProperty("MACRO_DISPLAY_ON_MENU_OPTION"));

                    // Only one scaling control is disabled: the single scaling item if the menu
                    // has one, otherwise the scaling group menu.
                    if (mainController.getFullScreenWindowMenu().getScalingMenuItem() != null) // if manual Scaling doesn't exist.
                        mainController.getFullScreenWindowMenu().getScalingMenuItem().setEnabled(false);
                    else if (mainController.getFullScreenWindowMenu().getScalingGroupMenu() != null)
                    {
                        mainController.getFullScreenWindowMenu().getScalingGroupMenu().setEnabled(false);
                    }
                    fullScreenWindow.setVisible(true);

                    // we can -only- request focus if the window is visible:
                    mainController.getFullScreenVideoPanel().getComponent().requestFocus();

                }
            }
            else
            {
                // restore the scaling chosen before entering full screen
                if (bPreFullScreenStatus && mainController.getMainWindowMenu().getScalingGroupMenu() != null)
                {
                    // Runs only when full screen was entered earlier and the main menu has a
                    // scaling group, re-enabling the control disabled on entry.
                    mainController.getMainWindowMenu().getScalingGroupMenu().setEnabled(true);

                    // Reapplies the saved option: AUTO_SCALING sets auto scaling and marks scaling
                    // checked; SERVER_RESOLUTION sets auto scaling but leaves it unchecked;
                    // RESOLUTION_FROM_LIST applies the stored host width and height if present;
                    // any other value changes nothing and leaves it unchecked.
                    UIConstants.MANUAL_SCALING_OPTION manualScalingOption = mainController.getUISession().getManualScaleOption();
                    boolean bScaleChecked = false;
                    switch (manualScalingOption)
                    {
                        case AUTO_SCALING:
                            bScaleChecked = true;
                            mainController.getClientViewer().setAutoScaling();
                            break;
                        case SERVER_RESOLUTION:
                            mainController.getClientViewer().setAutoScaling();
                            break;
                        case RESOLUTION_FROM_LIST:
                            if (mainController.getUISession().getHostDisplayResolution() != null)
                            {
                                int width = mainController.getUISession().getHostDisplayResolution().width;
                                int height = mainController.getUISession().getHostDisplayResolution().height;
                                mainController.getClientViewer().setHostResolution(width, height);
                            }
                            break;
                        default:
                            break;
                    }
                    // The checked state is written to the property and to the controller so the
                    // menu state and the scaling in effect agree.
                    PropertyManager.setSilentProperty("PROP_SCALING_MENU_CHECKED", bScaleChecked);
                    mainController.setScaling(bScaleChecked);
                }
                // Cleared on every exit, so a second exit without an entry in between skips the
                // scaling restore.
                bPreFullScreenStatus = false;
                DefaultMainMenu mainWindowMenu = mainController.getMainWindowMenu();

                // The full-screen frame is hidden before the main window is shown again.
                if (fullScreenWindow != null)
                    fullScreenWindow.setVisible(false);

                if (!mainController.isPlaybackMode())
                {
                }
                if (mainWindow != null)
                {
                    // In playback mode a hidden main window is simply shown again; in every other
                    // case the video is rescaled first and the window shown if hidden.
                    if (mainController.isPlaybackMode() && !mainWindow.isVisible())
                    {
                        mainWindow.setVisible(true);
                    }
                    else
                    {
                        mainWindow.scaleVideo();
                        if (!mainWindow.isVisible())
                        {
                            mainWindow.setVisible(true);
                        }
                    }
                }
                // The main menu's full-screen and macro entries are reset for windowed mode; the
                // macro option is read again from the properties on each switch.
                if (mainWindowMenu != null)
                {
                    mainWindowMenu.setFullScreenMenuStatus(false);

                    // Macro Menu Status
                    mainWindowMenu.setMacroMenuStatus(PropertyManager.getStringProperty("MACRO_DISPLAY_ON_MENU_OPTION"));
                }
            }

            // Runs in both directions, after the new window is in place.
            showOpenNonModalDialogs();

            // some hardware specific handling
            //CHECKSTYLE:ON
            try
            {
                // When the CAPABILITY_RIPCONNECTION property is exactly "ENABLE", a mouse
                // alignment is sent after the switch; any exception is printed and not rethrown,
                // so the switch itself is not undone.
                String sProperty = PropertyManager.getStringProperty("CAPABILITY_RIPCONNECTION");
                if (sProperty != null && sProperty.equals("ENABLE"))
                {
                    mainController.getClientViewer().sendMouseAlignment();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Reopens the non-modal dialogs that were closed before switching,
        // so that they are brought to the front
        private void showOpenNonModalDialogs()
        {
            // Each flag is cleared before its dialog is reopened, so a second call reopens
            // nothing. Controllers are not null-checked here because a flag is only set after its
            // controller was found non-null in run().
            if(bVideoSliderDialogVisible)
            {
                bVideoSliderDialogVisible = false;
                ControllerHandler.showVideoQualitySliderDialog();
            }
            
            if(bUserListDialogVisible)
            {
                bUserListDialogVisible = false;
                mainController.getUserListDialogController().showDialog();
            }
            
            if(bChatDialogVisible)
            {
                bChatDialogVisible = false;
                mainController.getChatDialogController().showDialog();
            }
            
            if(bStatsDialogVisible)
            {
                bStatsDialogVisible = false;
                mainController.getStatsDialogController().showDialog();
            }
            
            if(bDVRToolbarDialogVisible)
            {
                bDVRToolbarDialogVisible = false;
                mainController.getDVRToolbarDialogController().showDialog();
            }
            
            if(bExportDialogVisible)
            {
                bExportDialogVisible = false;
                mainController.getExportDialogController().showDialog();
            }
            
            if(bServerSideImageDialogVisible)
            {
                bServerSideImageDialogVisible = false;
                ControllerHandler.showServerSideUploadDialog();
            }
            
            if(bSmartCardDialogVisible)
            {
                bSmartCardDialogVisible = false;
                ControllerHandler.showSmartCardMapDialog();
            }
            
            if(bManualVideoAdjustDialogVisible)
            {
                bManualVideoAdjustDialogVisible = false;
                ControllerHandler.showManualVideoAdjustDialog();
            }
        }
    }

    /**
     * The controller must be supplied here; every later switch dereferences it without a null
     * check.
     */
    public FullScreenPropertyListener(DefaultViewerMainController mainController)
    {
        this.mainController = mainController;
    }

    private static final String TRACE_CONTEXT = "FullScreenPropertyListener";

    /**
     * Belongs to the listener, not the runnable, so it survives between events; the inner runnable
     * sets it on entry and reads and clears it on exit.
     */
    boolean bPreFullScreenStatus = false;

    public void propertyChange(PropertyChangeEvent evt)
    {
        // The property name is matched case-insensitively; any other property change is ignored.
        final String propName = evt.getPropertyName();

        // Only Handle specific Properties
        if (propName != null && propName.equalsIgnoreCase("FULLSCREEN"))
        {
            // The new state comes from PropertyManager rather than the event's new value; if the
            // property is missing it reads as false, which means leaving full screen.
            boolean enableFullScreen = PropertyManager.getBooleanProperty("FULLSCREEN", false);
            Runnable enableFullScreenRunnable = new EnableFullScreenRunnable(enableFullScreen);
            // Swing components may only be changed on the event thread, so the work is queued
            // there from other threads and run immediately when already on it.
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(enableFullScreenRunnable);
            }
            else
            {
                enableFullScreenRunnable.run();
            }
        }
    }

}
