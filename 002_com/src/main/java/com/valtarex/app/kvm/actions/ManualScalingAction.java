/*
 * Applies one of three viewer scaling modes chosen by the caller beforehand: automatic
 * fit-to-window, full server resolution, or a fixed width and height. Callers configure the action
 * through setAutoScale, setServerResolution and setResolution, then trigger it; auto scale takes
 * precedence over server resolution. Each run records the mode in the Autoscale and Fullscale
 * properties. It also saves the auto-scale flag and dimensions to the profile and passes the menu
 * check state to the controller's setScaling.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.ControllerHandler;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

public class ManualScalingAction extends AbstractAction
{

    private static final String TRACE_CONTEXT = "ManualScalingAction";
    private DefaultViewerMainController m_mainController;
    /**
     * Dimensions used for fixed scaling and saved to the profile. They start at 0 and, in the two
     * automatic modes, are overwritten by the host video resolution when the session reports one.
     */
    private int resWidth, resHeight;
    private boolean bAutoScale = false, bServerResolution = false;

    public ManualScalingAction(DefaultViewerMainController mainController)
    {
        m_mainController = mainController;
    }

    public void setResolution(int width, int height)
    {
        resWidth = width;
        resHeight = height;
    }

    public void setAutoScale(boolean yesorno)
    {
        bAutoScale = yesorno;
    }

    public void setServerResolution(boolean yesorno)
    {
        bServerResolution = yesorno;
    }

    public boolean isAutoScale()
    {
        return bAutoScale;
    }

    public boolean isServerResolution()
    {
        return bServerResolution;
    }

    public int getHeight()
    {
        return resHeight;
    }

    public int getWidth()
    {
        return resWidth;
    }

    public void actionPerformed(ActionEvent e)
    {
        boolean res = false;
        // res becomes the menu check state: true in auto mode and false in the other two modes,
        // except in a shared session, where it follows the reverted button.
        if (bAutoScale)
        {
            // Set the resolution to session's resolution, just in case.
            // Then, scale the viewer to fit the window.
            res = true;
            if (m_mainController.getUISession().getHostVideoResolution() != null)
            {
                resWidth = m_mainController.getUISession().getHostVideoResolution().width;
                resHeight = m_mainController.getUISession().getHostVideoResolution().height;
            }
            Trace.logInfo(TRACE_CONTEXT, "auto host res::" + m_mainController.getUISession().getHostDisplayResolution());
            // In a shared session, auto scaling is not applied and the Autoscale and Fullscale
            // properties are left unchanged.
            if (!m_mainController.getUISession().isSharedSession())
            {
                m_mainController.getClientViewer().setAutoScaling();
                PropertyManager.setSilentProperty("Autoscale", 1);
                PropertyManager.setSilentProperty("Fullscale", 0);
            }
            else
            {
                // shared session: undo the toggle of the menu item
                AbstractButton abstractButton = (AbstractButton) e.getSource();
                // Requires the event source to be an AbstractButton. If the click left the item
                // checked, isSelected is true, so res becomes false, the item is unchecked again,
                // and false is what gets saved below.
                res = !(abstractButton.getModel().isSelected());
                abstractButton.setSelected(res);
            }
        }
        else
        {
            if (bServerResolution)
            {
                // This mode also calls setAutoScaling; it differs from auto mode here only in the
                // Autoscale and Fullscale values written.
                Trace.logInfo(TRACE_CONTEXT, "host res::" + m_mainController.getUISession().getHostVideoResolution());
                if (m_mainController.getUISession().getHostVideoResolution() != null)
                {
                    resWidth = m_mainController.getUISession().getHostVideoResolution().width;
                    resHeight = m_mainController.getUISession().getHostVideoResolution().height;
                    Trace.logInfo(TRACE_CONTEXT, "ServerResolution Width::" + resWidth + " Height::" + resHeight);
                }
                PropertyManager.setSilentProperty("Autoscale", 0);
                PropertyManager.setSilentProperty("Fullscale", 1);
                m_mainController.getClientViewer().setAutoScaling();
            }
            else
            {
                // Fixed mode: for example, after setResolution(1024, 768) with both flags false,
                // the viewer gets setHostResolution(1024, 768), both properties become 0, and res
                // stays false.
                Trace.logInfo(TRACE_CONTEXT, "Width::" + resWidth + " Height::" + resHeight);
                m_mainController.getClientViewer().setHostResolution(resWidth, resHeight);
                PropertyManager.setSilentProperty("Autoscale", 0);
                PropertyManager.setSilentProperty("Fullscale", 0);
            }
        }

        // Save this property in to profile.
        ControllerHandler.saveScalingInProfile(bAutoScale, resWidth, resHeight);
        // Like the profile save just above, these run for every mode, including the shared-session
        // case, so the stored check state and the controller always get the final res.
        PropertyManager.setSilentProperty("PROP_SCALING_MENU_CHECKED", res);
        m_mainController.setScaling(res);

    }

}
