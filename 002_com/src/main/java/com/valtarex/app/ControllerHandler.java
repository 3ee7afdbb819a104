/*
 * Forwards viewer requests to feature objects (video quality slider, server-side image, mouse
 * scaling panel, playback, manual video adjust, smart card, appliance session) that are found by
 * class or method name at run time through reflection. The controller objects live in static
 * fields. Five are handed in through setters, while the mouse scaling panel and playback
 * controller are built here by their getters. Every forwarding method does nothing while its field
 * is null. Each forwarding method looks up a public method by name, invokes it, and catches any
 * exception, logging it and returning a default such as false, -1 or null. The keystroke queries
 * and profile-saving methods act only when the DVIEW property is true and an appliance session
 * object has been set; the save methods read the appliance persistent data, change it, and write
 * it back.
 */
package com.valtarex.app;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.optionsdialog.OptionsDialogTabbedPanel;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.jni.RPVMNativeLibrary;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.Action;
import javax.swing.JMenuBar;

/**
 * This class is a strategy handler for different kind of controller
 * for different appliance
 *
 *
 */
public class ControllerHandler
{
    /**
     * trace context to identify the controller
     */
    private static final String TRACE_CONTEXT = "ControllerHandler";
    /**
     *Defines various objects for different functionality
     */
    private static Object m_videoQualitySliderControllerObj                           = null;
    /**
     * Set through setServerSideImageControllerObj; the close, hide, upload and visibility methods
     * below skip their work while it is null.
     */
    private static Object m_ServerSideImageControllerObj                              = null;
    /**
     * Created lazily by getPlaybackControllerObj and kept afterwards; every playback method is a
     * no-op, or returns false or null, until that getter has succeeded once.
     */
    private static Object m_PlaybackControllerObj                                     = null;
    /**
     * Filled by getMouseScalingPanel rather than by a setter, so setMouseSync and updateCursor
     * always act on the panel that getter built most recently.
     */
    private static OptionsDialogTabbedPanel m_mouseScalingPanelObj                    = null;
    private static Object m_ManualVideoAdjustControllerObj                            = null;
    /**
     * Set only through setApplianceSessionObj; the keystroke queries and profile saves skip their
     * work while it is null, even when DVIEW is on.
     */
    private static Object m_applianceSessionObj                                       = null;
    /**
     * Set through setSmartCardControllerObj; the visibility and mapping queries return false and
     * the other smart card calls do nothing while it is null.
     */
    private static Object m_SmartCardControllerObj                                    = null;

    /**
     * static public function to set and initialize video quality slider object.
     *
     * @param controllerObj
     *  Video quality slider controller object
     */

    public static void setVideoQualitySliderControllerObj(Object controllerObj)
    {
        // Stores the reference as given; passing null turns the show and close calls into no-ops
        // and makes the visibility check report false.
        m_videoQualitySliderControllerObj = controllerObj;
    }

    /**
     * static public function to get video quality slider object.
     * @return Video quality slider controller object
     */
    public static Object getVideoQualitySliderControllerObj()
    {
        return m_videoQualitySliderControllerObj;
    }


    /**
     * static public function to set and initialize RPApplianceSession object.
     *
     * @param applianceSession
     */

    public static void setApplianceSessionObj(Object applianceSession)
    {
        // The session object is only stored here; it is later queried by name for keyboard
        // passthrough settings and gates the profile-saving methods.
        m_applianceSessionObj = applianceSession;
    }

    /**
     * show video quality slider dialog
     */
    public static void showVideoQualitySliderDialog()
    {
        try
        {
            // getMethod finds only a public, parameterless showDialog, including an inherited one;
            // a missing method or an error thrown inside it ends up in the catch below.
            if (m_videoQualitySliderControllerObj != null)
            {
                Method videoQualitySliderControllerMethod =
                    m_videoQualitySliderControllerObj.getClass().getMethod("showDialog");

                // An exception thrown by showDialog itself arrives wrapped in
                // InvocationTargetException, so the logged text describes that wrapper rather than
                // the original cause.
                videoQualitySliderControllerMethod.invoke(m_videoQualitySliderControllerObj);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(
                ControllerHandler.TRACE_CONTEXT,
                "showVideoQualitySliderDialog::" + exception.toString());
        }
    }

    /**
     * close video quality slider dialog
     */
    public static void closeVideoQualitySliderDialog()
    {
        try
        {
            if (m_videoQualitySliderControllerObj != null)
            {
                Method videoQualitySliderControllerMethod =
                    m_videoQualitySliderControllerObj.getClass().getMethod("closeDialog");

                videoQualitySliderControllerMethod.invoke(m_videoQualitySliderControllerObj);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(
                ControllerHandler.TRACE_CONTEXT,
                "closeVideoQualitySliderDialog::" + exception.toString());
        }
    }

    /**
     * returns boolean value check video quality slider dialog is visible or not
     */
    public static boolean isVideoQualitySliderDialogVisible()
    {
        // Stays false when no controller is set or when the lookup, the call or the cast fails.
        boolean blnResult = false;

        try
        {
            if (m_videoQualitySliderControllerObj != null)
            {
                Method videoQualitySliderControllerMethod =
                    m_videoQualitySliderControllerObj.getClass().getMethod("isDialogVisible");

                Object result = videoQualitySliderControllerMethod.invoke(m_videoQualitySliderControllerObj);

                // If isDialogVisible returned void, invoke yields null and this unboxing throws
                // NullPointerException; that and a non-Boolean result both land in the catch,
                // leaving false.
                blnResult = ((Boolean) result).booleanValue();
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(
                ControllerHandler.TRACE_CONTEXT,
                "isVideoQualitySliderDialogVisible::" + exception.toString());
        }

        return blnResult;
    }

    /**
     * Sets server side image object
     * @param controllerObj Controller object
     */
    public static void setServerSideImageControllerObj(Object controllerObj)
    {
        // Stores the controller used by the close, hide, upload and visibility methods; null
        // disables all of them.
        m_ServerSideImageControllerObj = controllerObj;
    }

    /**
     * return controller object of server side image
     * @return object m_ServerSideImageControllerObj
     */
    public static Object getServerSideImageControllerObj()
    {
        return m_ServerSideImageControllerObj;
    }

    /**
     * closes the server side image dialog
     */
    public static void closeServerSideDialog()
    {
        try
        {
            if (m_ServerSideImageControllerObj != null)
            {
                // The server-side image methods log through Trace only and do not print a stack
                // trace, unlike the video quality slider methods above.
                Method closeDialgoMethod = m_ServerSideImageControllerObj.getClass().getMethod("closeDialog");
                closeDialgoMethod.invoke(m_ServerSideImageControllerObj);
            }
        }
        catch (Exception exception)
        {
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "getServerSideImageControllerObj::" + exception.toString());
        }
    }

    /**
     * this function only hide server side image dialog
     */
    public static void hideServerSideDialog()
    {
        try
        {
            if (m_ServerSideImageControllerObj != null)
            {
                // Looks up hideDialog, a separate method from the closeDialog used by
                // closeServerSideDialog; what each does is decided by the controller class.
                Method closeDialgoMethod = m_ServerSideImageControllerObj.getClass().getMethod("hideDialog");

                closeDialgoMethod.invoke(m_ServerSideImageControllerObj);
            }
        }
        catch (Exception exception)
        {
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "hideServerSideDialog::" + exception.toString());
        }
    }

    /**
     * shows server side image upload dialog
     */
    public static void showServerSideUploadDialog()
    {
        try
        {
            if (m_ServerSideImageControllerObj != null)
            {
                // The controller must expose a public, parameterless showUploadDialog; without it
                // the call is only logged.
                Method closeDialgoMethod = m_ServerSideImageControllerObj.getClass().getMethod("showUploadDialog");

                closeDialgoMethod.invoke(m_ServerSideImageControllerObj);
            }
        }
        catch (Exception exception)
        {
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "showServerSideUploadDialog::" + exception.toString());
        }
    }

    /**
     * returns boolean value, checks server side dialog open or not
     * @return blnResult
     */
    public static boolean isServerSideDialogVisible()
    {
        boolean blnResult = false;

        try
        {
            if (m_ServerSideImageControllerObj != null)
            {
                // This controller is asked through isVisible, not isDialogVisible as the other
                // controllers are, so it must expose that exact public name.
                Method closeDialgoMethod = m_ServerSideImageControllerObj.getClass().getMethod("isVisible");

                Object result = closeDialgoMethod.invoke(m_ServerSideImageControllerObj);

                blnResult = ((Boolean) result).booleanValue();
            }
        }
        catch (Exception exception)
        {
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "isServerSideDialogVisible::" + exception.toString());
        }

        return blnResult;
    }

    /**
     * dynamic public function to show clear text dialog
     *
     * @return  dialog result, or -1 on failure
     */
    public static int showClearTextDialog(ViewerMainController controller, boolean resetFlag, boolean vmFlag)
    {
        // Returned when class loading, construction, the showDialog call or the Integer cast
        // fails.
        int retVal = -1;

        try
        {
            // A new dialog is loaded and built on every call; nothing is cached in a field, unlike
            // the playback controller.
            Class clearTextDialog =
                Class.forName("com.valtarex.app.components.ClearTextSessionsDialog");

            // getConstructor needs an exact public match: Boolean.TYPE selects a constructor
            // taking (ViewerMainController, boolean, boolean), and newInstance unwraps the Boolean
            // objects into those primitives.
            Constructor contructObj =
                clearTextDialog.getConstructor(
                    new Class[] {ViewerMainController.class,
                    		Boolean.TYPE, Boolean.TYPE});

            Object clearTextDialogObj =
                contructObj.newInstance(new Object[] {controller, new Boolean(resetFlag),new Boolean(vmFlag)});

            Method showDialogMethod = clearTextDialogObj.getClass().getMethod("showDialog");

            Object tempObj = showDialogMethod.invoke(clearTextDialogObj);

            // invoke boxes a primitive int result, so this cast works whether showDialog returns
            // int or Integer; a void or null result throws here and leaves -1.
            retVal = ((Integer) tempObj).intValue();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "showClearTextDialog::" + exception.toString(), exception);
        }

        return retVal;
    }

    /**
     * dynamic public function to show clear text dialog
     *
     * @return  dialog result, or -1 on failure
     */
    public static int showVMClearTextDialog(ViewerMainController controller, RPVMNativeLibrary vmNativeLibrary,
    	boolean bReset)
    {
        int retVal = -1;

        try
        {
            // Same dialog class as showClearTextDialog, but selected through the constructor whose
            // second parameter is the native VM library.
            Class clearTextDialog =
                Class.forName("com.valtarex.app.components.ClearTextSessionsDialog");

            Constructor contructObj =
                clearTextDialog.getConstructor(
                    new Class[] {ViewerMainController.class, RPVMNativeLibrary.class,
                    		Boolean.TYPE});

            Object clearTextDialogObj =
                contructObj.newInstance(new Object[] {controller, vmNativeLibrary, new Boolean(bReset)});

            Method showDialogMethod = clearTextDialogObj.getClass().getMethod("showDialog");

            Object tempObj = showDialogMethod.invoke(clearTextDialogObj);

            retVal = ((Integer) tempObj).intValue();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "showClearTextDialog::" + exception.toString(), exception);
        }

        return retVal;
    }

    /**
     * return security panel for options dialog
     * @param controller
     * @return  OptionsDialogTabbedPanel
     */
    public static OptionsDialogTabbedPanel getSecurityPanel(ViewerMainController controller)
    {
        // Null is returned when the class is absent or its constructor fails, so callers must cope
        // with a missing tab.
        OptionsDialogTabbedPanel obj = null;

        try
        {
            Class securityPanel = Class.forName("com.valtarex.app.kvm.optionsdialog.SecurityPanel");

            Constructor contructObj = securityPanel.getConstructor(new Class[] {ViewerMainController.class});
            // A ClassCastException, caught below, arises if the loaded class does not extend
            // OptionsDialogTabbedPanel.
            obj = (OptionsDialogTabbedPanel) contructObj.newInstance(new Object[] {controller});
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "getSecurityPanel::" + exception.toString(), exception);
        }

        return obj;
    }

    /**
     * return browser panel
     * @param controller
     * @return  OptionsDialogTabbedPanel
     */
    public static OptionsDialogTabbedPanel getBrowsePanel(DefaultViewerMainController controller)
    {
        OptionsDialogTabbedPanel obj = null;

        try
        {
            Class securityPanel = Class.forName("com.valtarex.app.kvm.optionsdialog.BrowserPanel");

            // The constructor looked up takes DefaultViewerMainController, the same type as this
            // method's parameter.
            Constructor contructObj = securityPanel.getConstructor(new Class[] {DefaultViewerMainController.class});

            obj = (OptionsDialogTabbedPanel) contructObj.newInstance(new Object[] {controller});
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "getBrowsePanel::" + exception.toString(), exception);
        }

        return obj;
    }

    /**
     * return video quality panel for option dialog
     * @param controller
     * @return  OptionsDialogTabbedPanel
     */
    public static OptionsDialogTabbedPanel getVideoQualityPanel(ViewerMainController controller)
    {
        OptionsDialogTabbedPanel obj = null;

        try
        {
            Class securityPanel = Class.forName("com.valtarex.app.kvm.optionsdialog.VideoQuality");

            // The constructor requested takes DefaultViewerMainController while the parameter is
            // declared as ViewerMainController; newInstance succeeds only when the controller
            // passed is a DefaultViewerMainController, otherwise it throws
            // IllegalArgumentException and null is returned.
            Constructor contructObj = securityPanel.getConstructor(new Class[] {DefaultViewerMainController.class});

            obj = (OptionsDialogTabbedPanel) contructObj.newInstance(new Object[] {controller});
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "getVideoQualityPanel::" + exception.toString(), exception);
        }

        return obj;
    }

    /**
     * return mouse scaling panel for option dialog
     * @param controller
     * @return  OptionsDialogTabbedPanel
     */
    public static OptionsDialogTabbedPanel getMouseScalingPanel(ViewerMainController controller)
    {
        // Each call builds a new panel and replaces the stored one; if building fails the field
        // keeps its previous panel, or null, and that is what gets returned.
        try
        {
            Class securityPanel = Class.forName("com.valtarex.app.kvm.optionsdialog.cursor.MouseScalinglPanel");

            Constructor contructObj = securityPanel.getConstructor(new Class[] {ViewerMainController.class});

            m_mouseScalingPanelObj = (OptionsDialogTabbedPanel) contructObj.newInstance(new Object[] {controller});
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "getMouseScalingPanel::" + exception.toString(), exception);
        }

        return m_mouseScalingPanelObj;
    }

    /**
     * calls updateServerResponse function of mouse scaling panel
     * @param syncStatus Synchronization status
     */
    public static void setMouseSync(boolean enableScaling, RPConstants.RP_MOUSE_ABS_SYNC_STATUS syncStatus)
    {
        try
        {
            if (m_mouseScalingPanelObj != null)
            {
                // Needs a public updateServerResponse(boolean, RP_MOUSE_ABS_SYNC_STATUS) on the
                // panel's runtime class, which may be inherited.
                Method updateServerResponseMethod =
                    m_mouseScalingPanelObj.getClass().getMethod(
                        "updateServerResponse",
                        new Class[] {Boolean.TYPE, RPConstants.RP_MOUSE_ABS_SYNC_STATUS.class});

                // invoke unboxes the Boolean into the primitive parameter; syncStatus is passed
                // through as given, null included.
                updateServerResponseMethod.invoke(m_mouseScalingPanelObj, new Object[] {new Boolean(enableScaling),syncStatus});
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "setMouseSync::" + exception.toString(), exception);
        }
    }

    /**
     * calls updateCursor function of mouse scaling panel.
     * @param cur_type
     */
    public static void updateCursor(int cur_type)
    {
        try
        {
            if (m_mouseScalingPanelObj != null)
            {
                Method updateServerResponseMethod =
                    m_mouseScalingPanelObj.getClass().getMethod("updateCursor", new Class[] {Integer.TYPE});

                updateServerResponseMethod.invoke(m_mouseScalingPanelObj, new Object[] {new Integer(cur_type)});
            }
            else
            {
                // Unlike the other forwarding methods, a missing panel is reported on standard
                // output instead of passing silently.
                System.out.println("m_mouseScalingPanelObj is NULL");
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "updateCursor::" + exception.toString(), exception);
        }
    }

    /**
     * return PlaybackController object
     * @param controller
     * @return  playbakControllerObj
     */
    public static Object getPlaybackControllerObj(DefaultViewerMainController controller)
    {
    	try
        {
            // Only the first successful call uses its controller argument; later calls return the
            // cached object and ignore whatever controller they are given.
            if (m_PlaybackControllerObj == null)
            {
                Class playbakControllerClass =
                    Class.forName("com.valtarex.app.kvm.playback.PlaybackController");

                Constructor contructObj =
                    playbakControllerClass.getConstructor(new Class[] {DefaultViewerMainController.class});

                // If construction throws, the field stays null, so the next call tries to build it
                // again.
                m_PlaybackControllerObj = contructObj.newInstance(new Object[] {controller});
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "getPlaybackControllerObj::" + exception.toString(), exception);
        }

        return m_PlaybackControllerObj;
    }

    /**
     * calls initPlayBackController of playback controller.
     *
     */
    public static void initPlayBackController()
    {
        try
        {
            // Depends on getPlaybackControllerObj having succeeded first; before that this is a
            // no-op.
            if (m_PlaybackControllerObj != null)
            {
                Method updateServerResponseMethod =
                    m_PlaybackControllerObj.getClass().getMethod("initPlayBackController");

                updateServerResponseMethod.invoke(m_PlaybackControllerObj);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "initPlayBackController::" + exception.toString(), exception);
        }
    }

    /**
     * calls showDownloadProgress of playback controller
     * @param bVal
     */
    public static void showPlaybackDownloadProgress(boolean bVal)
    {
        try
        {
            if (m_PlaybackControllerObj != null)
            {
                Method updateServerResponseMethod =
                    m_PlaybackControllerObj.getClass().getMethod("showDownloadProgress", new Class[] {Boolean.TYPE});

                updateServerResponseMethod.invoke(m_PlaybackControllerObj, new Object[] {new Boolean(bVal)});
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(
                ControllerHandler.TRACE_CONTEXT,
                "showPlaybackDownloadProgress::" + exception.toString(), exception);
        }
    }

    /**
     * calls setVisible of playback controller.
     * @param bVal
     */
    public static void showPlaybackDialogVisible(boolean bVal)
    {
        try
        {
            if (m_PlaybackControllerObj != null)
            {
                // Forwards bVal to the controller's own setVisible(boolean), so the same call both
                // shows and hides the playback window.
                Method updateServerResponseMethod =
                    m_PlaybackControllerObj.getClass().getMethod("setVisible", new Class[] {Boolean.TYPE});

                updateServerResponseMethod.invoke(m_PlaybackControllerObj, new Object[] {new Boolean(bVal) });
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "showPlaybackDialogVisible::" + exception.toString(), exception);
        }
    }

    /**
     * calls load function of playback controller
     * @param URL URL
     * @return blnResult
     */
    public static boolean loadPlaybackURL(String URL)
    {
        // Stays false when no playback controller exists, when load throws, or when load returns
        // something other than a Boolean.
        boolean blnResult = false;

        try
        {
            if (m_PlaybackControllerObj != null)
            {
                Method updateServerResponseMethod =
                    m_PlaybackControllerObj.getClass().getMethod("load", new Class[] {String.class});

                // The URL string goes through unchanged, null included; any checking of it is left
                // to the controller's load method.
                Object result = updateServerResponseMethod.invoke(m_PlaybackControllerObj, new Object[] {URL});
                blnResult = ((Boolean) result).booleanValue();
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "loadPlaybackURL::" + exception.toString(), exception);
        }

        return blnResult;
    }

    /**
     * Method to call reset method of playback controller
     *
     */
    public static void resetPlayback()
    {
        try
        {
            if (m_PlaybackControllerObj != null)
            {
                // Reset and play are separate calls, and this class does not enforce any order
                // between them; callers choose the sequence.
                Method updateServerResponseMethod =
                    m_PlaybackControllerObj.getClass().getMethod("reset");

                updateServerResponseMethod.invoke(m_PlaybackControllerObj);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "resetPlayback::" + exception.toString(), exception);
        }
    }

    /**
     * Method to call play method of playback controller
     *
     */
    public static void playPlayback()
    {
        try
        {
            if (m_PlaybackControllerObj != null)
            {
                Method updateServerResponseMethod =
                    m_PlaybackControllerObj.getClass().getMethod("play");

                updateServerResponseMethod.invoke(m_PlaybackControllerObj);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "playPlayback::" + exception.toString(), exception);
        }
    }

    /**
     * Method to call actionSelection method of playback controller
     *
     */
    public static void playbackActionSelection(Action action)
    {
        try
        {
            if (m_PlaybackControllerObj != null)
            {
                // The lookup asks for a parameter declared as exactly javax.swing.Action, so
                // actionSelection must use that type and not a subtype.
                Method updateServerResponseMethod =
                    m_PlaybackControllerObj.getClass().getMethod("actionSelection", new Class[] {Action.class});

                updateServerResponseMethod.invoke(m_PlaybackControllerObj, new Object[] { action });
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(
                ControllerHandler.TRACE_CONTEXT,
                "playbackActionSelection::" + exception.toString(), exception);
        }
    }

    /**
     * returns PlaybackMainMenu menu bar
     * @return menuBar
     */
    public static JMenuBar getPlaybackMenubar()
    {
        JMenuBar menuBar = null;

        try
        {
            // Without a playback controller there is no listener to wire, so null is returned
            // without even loading the menu class.
            if (m_PlaybackControllerObj != null)
            {
                Class securityPanel =
                    Class.forName("com.valtarex.app.kvm.playback.PlaybackMainMenu");

                // The menu constructor takes a PropertyChangeListener and receives the playback
                // controller as that listener; newInstance throws IllegalArgumentException, caught
                // below, if the controller does not implement the interface.
                Constructor contructObj =
                    securityPanel.getConstructor(
                        new Class[] {PropertyChangeListener.class});

                // A new menu bar is built on every call and is not stored here.
                menuBar =
                    (JMenuBar) contructObj.newInstance(
                        new Object[] {m_PlaybackControllerObj });
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(ControllerHandler.TRACE_CONTEXT, "getPlaybackMenubar::" + exception.toString(), exception);
        }

        return menuBar;
    }

    /**
     * set the video adjust obj
     * @param controllerObj
     */
    public static void setManualVideoAdjustControllerObj(Object controllerObj)
    {
        // Stores the controller used by the manual video adjust show, visibility and close
        // methods; null disables them.
        m_ManualVideoAdjustControllerObj = controllerObj;
    }

    /**
     * get the video adjust obj
     */
    public static Object getManualVideoAdjustControllerObj()
    {
        return m_ManualVideoAdjustControllerObj;
    }

    /**
     * show manual video adjust dialog
     */
    public static void showManualVideoAdjustDialog()
    {
        try
        {
            // Same pattern as the video quality slider: a public parameterless showDialog is
            // looked up on the stored controller and invoked.
            if (m_ManualVideoAdjustControllerObj != null)
            {
                Method videoAdjustControllerMethod =
                    m_ManualVideoAdjustControllerObj.getClass().getMethod("showDialog");

                videoAdjustControllerMethod.invoke(m_ManualVideoAdjustControllerObj);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(
                ControllerHandler.TRACE_CONTEXT,
                "showManualVideoAdjustDialog::" + exception.toString());
        }

    }

    /**
     * checks manual video adjust dialog is visible or not
     * @return bResult
     */
    public static boolean isManualVideoAdjustDialogVisible()
    {
        boolean bResult = false;

        try
        {
            if (m_ManualVideoAdjustControllerObj != null)
            {
                Method isManualVideoAdjustDialogVisible =
                    m_ManualVideoAdjustControllerObj.getClass().getMethod("isDialogVisible");

                Object result = isManualVideoAdjustDialogVisible.invoke(m_ManualVideoAdjustControllerObj);
                // A void or non-Boolean result throws here and is caught, leaving false.
                bResult = ((Boolean) result).booleanValue();
            }

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(
                ControllerHandler.TRACE_CONTEXT,
                "isManualVideoAdjustDialogVisible::" + exception.toString());
        }

        return bResult;
    }

    /**
     * close manual video dialog
     */
    public static void closeManualVideoAdjustDialog()
    {
        try
        {
            if (m_ManualVideoAdjustControllerObj != null)
            {
                Method closeManualVideoAdjustDialog =
                    m_ManualVideoAdjustControllerObj.getClass().getMethod("closeDialog");

                closeManualVideoAdjustDialog.invoke(m_ManualVideoAdjustControllerObj);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(
                ControllerHandler.TRACE_CONTEXT,
                "m_ManualVideoAdjustControllerObj::" + exception.toString());
        }

    }
    
    /**
     * set smart card controller object
     * @param param
     */
    public static void setSmartCardControllerObj(Object param)
    {
        // Stores the controller used by the smart card queries and dialog calls; null disables all
        // of them.
        m_SmartCardControllerObj = param;
    }

    /**
     * get smart card controller object
     */
    public static Object getSmartCardControllerObj()
    {
        return m_SmartCardControllerObj;
    }

    /**
     * check smart card dialog is visible or not
     * @return bResult
     */
    public static boolean isSmartCardDialogVisible()
    {
        boolean bResult = false;

        try
        {
            if (m_SmartCardControllerObj != null)
            {
                Method isSmartCardDialogVisibleMethod =
                    m_SmartCardControllerObj.getClass().getMethod("isDialogVisible");

                Object result = isSmartCardDialogVisibleMethod.invoke(m_SmartCardControllerObj);
                bResult = ((Boolean) result).booleanValue();
            }

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(
                ControllerHandler.TRACE_CONTEXT,
                "isSmartCardDialogVisible::" + exception.toString());
        }

        return bResult;
    }

    /**
     * check smart card is mapped or not
     * @return bResult
     */
    public static boolean isSmartCardMaped()
    {
        boolean bResult = false;

        try
        {
            if (m_SmartCardControllerObj != null)
            {
                // Queries isDriveMapped on the controller; the result is false when no controller
                // is set or the call fails.
                Method isSmartCardMapedMethod =
                    m_SmartCardControllerObj.getClass().getMethod("isDriveMapped");

                Object result = isSmartCardMapedMethod.invoke(m_SmartCardControllerObj);
                bResult = ((Boolean) result).booleanValue();
            }

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(
                ControllerHandler.TRACE_CONTEXT,
                "isSmartCardMaped::" + exception.toString());
        }
        return bResult;
    }

    /**
     * unmap the smart card
     */
    public static void unMapSmartCard()
    {
        try
        {
            if (m_SmartCardControllerObj != null)
            {
                Method unMapSmartCardMethod =
                    m_SmartCardControllerObj.getClass().getMethod("unMapSmartCard",new Class[] {Boolean.TYPE});

                // Always passes false to the controller's boolean parameter; what that argument
                // means is defined by unMapSmartCard in the controller class.
                unMapSmartCardMethod.invoke(m_SmartCardControllerObj, new Object[] {new Boolean(false)});
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(
                    ControllerHandler.TRACE_CONTEXT,
                    "unMapSmartCard::" + exception.toString());
         }
    }

    /**
     * show smart card dialog
     */
    public static void showSmartCardMapDialog()
    {
        try
        {
            if (m_SmartCardControllerObj != null)
            {
                // Despite the variable name, this looks up showDialog, so the call opens the smart
                // card dialog.
                Method closeSmartCardMap =
                    m_SmartCardControllerObj.getClass().getMethod("showDialog");

                closeSmartCardMap.invoke(m_SmartCardControllerObj);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(
                ControllerHandler.TRACE_CONTEXT,
                "showSmartCardDialog::" + exception.toString());
        }
    }

    /**
     * close smart card dialog
     */
    public static void closeSmartCardMapDialog()
    {
        try
        {
            if (m_SmartCardControllerObj != null)
            {
                Method closeSmartCardMap =
                    m_SmartCardControllerObj.getClass().getMethod("closeDialog");

                closeSmartCardMap.invoke(m_SmartCardControllerObj);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Trace.logError(
                ControllerHandler.TRACE_CONTEXT,
                "closeSmartCardDialog::" + exception.toString());
        }
    }
    
    /**
     * check the keystroke override flag
     */
    public static boolean isPassAllKeystrokeOverride()
    {
        // Starts as true, so without DVIEW, without a session object, or when the lookup or call
        // fails, the override is reported as allowed.
        boolean bOverride = true;
        // DVIEW is read with false as its default, so an unset property skips the session query
        // and keeps true.
        if(PropertyManager.getBooleanProperty("DVIEW",false))
        {
            if(m_applianceSessionObj != null)
            {
                try
                {
                    Method updateServerResponseMethod = m_applianceSessionObj.getClass().getMethod("isKVMProfileKeyboardPassthroughModeOverride");
                    Object result = updateServerResponseMethod.invoke(m_applianceSessionObj);
                    bOverride = ((Boolean) result).booleanValue();
                    Trace.logInfo(ControllerHandler.TRACE_CONTEXT, "isPassAllKeystrokeOverride::bOverride::"+bOverride);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                    Trace.logError(
                        ControllerHandler.TRACE_CONTEXT,
                        "isPassAllKeystrokeOverride::" + exception.toString());
                }
            }
        }
        return bOverride;
    }

    /**
     * check the isKeyboardPassthroughNonFullScreen is enable or not
     * @return bOverride
     */
    public static boolean isPassAllKeystrokeEnabled()
    {
        // Same defaults as isPassAllKeystrokeOverride: the result is false only when DVIEW is on,
        // a session exists, and it returns false.
        boolean bOverride = true;
        if(PropertyManager.getBooleanProperty("DVIEW",false))
        {
            if(m_applianceSessionObj != null)
            {
                try
                {
                    Method updateServerResponseMethod = m_applianceSessionObj.getClass().getMethod("isKeyboardPassthroughNonFullScreen");
                    Object result = updateServerResponseMethod.invoke(m_applianceSessionObj);
                    bOverride = ((Boolean) result).booleanValue();
                    Trace.logInfo(ControllerHandler.TRACE_CONTEXT, "isKeyboardPassthroughNonFullScreen::bOverride::"+bOverride);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                    Trace.logError(
                        ControllerHandler.TRACE_CONTEXT,
                        "isKeyboardPassthroughNonFullScreen::" + exception.toString());
                }
            }
        }
        return bOverride;
    }
    
    /**
     * Method to save the scaling into profile
     *
     *@param bAutoScale
     *@param width
     *@param height
     */
    public static void saveScalingInProfile(boolean bAutoScale, int width, int height)
    {
        // Both conditions are checked before any reflection, so nothing is written to the profile
        // outside DVIEW sessions with a session object.
        if(PropertyManager.getBooleanProperty("DVIEW",false) && m_applianceSessionObj != null)
        {
            try
            {
                Trace.logInfo(ControllerHandler.TRACE_CONTEXT, "saveScalingInProfile...");
                
                // The steps run in order: read the current appliance data, change auto scale,
                // width and height on that object, then hand it back through
                // setAppliancePersistentData.
                Class clsMacroUtil = Class.forName("com.valtarex.app.kvm.macros.global.MacroUtil");
                Method getPersistentDataMethod = clsMacroUtil.getMethod("getAppliancePersistentData");
                // The Class object is passed as the receiver; Method.invoke ignores the receiver
                // when the target method is static.
                Object objApplianceData = getPersistentDataMethod.invoke(clsMacroUtil);
                
                //Set Auto scale
                Method autoScaleMethod = objApplianceData.getClass().getMethod("setAutoScale", new Class[] {boolean.class});
                autoScaleMethod.invoke(objApplianceData, new Object[] {new Boolean(bAutoScale)});
                
                //Set Pane Width
                Method paneWidthMethod = objApplianceData.getClass().getMethod("setPanedWidth", new Class[] {short.class});
                // The cast keeps only the low 16 bits: a width of 70000 is stored as 4464, and
                // 40000 becomes -25536; the same applies to height.
                paneWidthMethod.invoke(objApplianceData, new Object[] {new Short((short) width)});
                
                //Set Pane height
                Method paneHeightMethod = objApplianceData.getClass().getMethod("setPanedHeight", new Class[] {short.class});
                paneHeightMethod.invoke(objApplianceData, new Object[] {new Short((short) height)});
                
                // The setter is looked up with the runtime class of the data object, so MacroUtil
                // must declare a parameter of exactly that class.
                Method model = clsMacroUtil.getMethod("setAppliancePersistentData",new Class[] {objApplianceData.getClass()});
                model.invoke(clsMacroUtil, new Object[] {objApplianceData});
            }
            catch(Exception ex)
            {
                // Failures are only printed, not sent to Trace, and nothing is returned, so the
                // caller cannot tell that a save failed.
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Method to save Keyboard passthrough enabled
     * 
     * @param bPassAllFlag
     */
    public static void savePassAllFlagInProfile(boolean bPassAllFlag)
    {
        if(PropertyManager.getBooleanProperty("DVIEW",false) && m_applianceSessionObj != null)
        {
            // Saving also needs isPassAllKeystrokeOverride to return true; because that method
            // returns true when its own query fails, the flag is still saved in that case.
            if(isPassAllKeystrokeOverride())
            {
                try
                {
                    Trace.logInfo(ControllerHandler.TRACE_CONTEXT, "savePassAllFlagInProfile...");
                    
                    Class clsMacroUtil = Class.forName("com.valtarex.app.kvm.macros.global.MacroUtil");
                    Method getPersistentDataMethod = clsMacroUtil.getMethod("getAppliancePersistentData");
                    Object objApplianceData = getPersistentDataMethod.invoke(clsMacroUtil);
                    
                    //Set Keyboard passthrough enabled
                    Method keyPassThroughMethod = objApplianceData.getClass().getMethod("setKeyboardPassthroughNonFullScreen", new Class[] {boolean.class});
                    keyPassThroughMethod.invoke(objApplianceData, new Object[] {new Boolean(bPassAllFlag)});

                    // Without this write-back, the changed flag stays only on the object read
                    // above.
                    Method model = clsMacroUtil.getMethod("setAppliancePersistentData",new Class[] {objApplianceData.getClass()});
                    model.invoke(clsMacroUtil, new Object[] {objApplianceData});
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Method to save the color depth value to profile
     *
     *@param colorDepth
     */
    public static void saveColorDepthInProfile(byte colorDepth)
    {
        if(PropertyManager.getBooleanProperty("DVIEW",false) && m_applianceSessionObj != null)
        {
            try
            {
                Trace.logInfo(ControllerHandler.TRACE_CONTEXT, "saveColorDepthInProfile...colorDepth::"+colorDepth);
                
                Class clsMacroUtil = Class.forName("com.valtarex.app.kvm.macros.global.MacroUtil");
                Method getPersistentDataMethod = clsMacroUtil.getMethod("getAppliancePersistentData");
                Object objApplianceData = getPersistentDataMethod.invoke(clsMacroUtil);
                
                //Set color depth
                Method closeMethod = objApplianceData.getClass().getMethod("setColorDepth", new Class[] {byte.class});
                // The byte is boxed as Byte and unboxed by invoke into the setter's primitive byte
                // parameter; no range check is made here.
                closeMethod.invoke(objApplianceData, new Object[] {new Byte(colorDepth)});

                Method model = clsMacroUtil.getMethod("setAppliancePersistentData",new Class[] {objApplianceData.getClass()});
                model.invoke(clsMacroUtil, new Object[] {objApplianceData});
                
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
