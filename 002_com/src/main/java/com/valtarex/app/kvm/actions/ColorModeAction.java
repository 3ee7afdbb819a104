/*
 * Menu action for one video color setting. The constructor picks a menu label from the mode and
 * depth. When triggered, the action sends that mode and depth to the host on a new thread and then
 * saves the depth in the profile. The gray branch accepts the COLOR_DEPTH_3 to COLOR_DEPTH_7
 * constants. The other branch accepts COLOR_DEPTH_7, 9, 12, 15, 18, 21 and 23.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.ControllerHandler;
import com.valtarex.app.ViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Constants;
import com.valtarex.util.log.Trace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ColorModeAction extends AbstractAction
{
    private ViewerMainController m_mainController;

    /**
     * Read in run(): a value of 1 sends isColor false, and any other value sends isColor true.
     */
    private Integer m_colorMode;

    /**
     * Sent unchanged to the viewer and narrowed to a byte when saved to the profile. It must be
     * non-null, because the constructor calls equals on it.
     */
    private Integer m_colorDepth;

    private static final String TRACE_CONTEXT = "ColorModeAction";

    public ColorModeAction(ViewerMainController mainController, Integer colorMode,
            Integer colorDepth)
    {
        // putValue below replaces this resource text with the mode- and depth-specific label.
        super(AppResourceManager.get("MainMenuColorMode"));

        String name = null;
        // Each branch maps its own set of depth constants to a label key. COLOR_DEPTH_7 appears in
        // both branches and gets a different label in each.
        if (colorMode == Constants.COLOR_MODE_GRAY)
        {
            if (colorDepth.equals(Constants.COLOR_DEPTH_3))
            {
                name = AppResourceManager.get("MainMenuGrey3bit");
            }
            else if (colorDepth.equals(Constants.COLOR_DEPTH_4))
            {
                name = AppResourceManager.get("MainMenuGrey4bit");
            }
            else if (colorDepth.equals(Constants.COLOR_DEPTH_5))
            {
                name = AppResourceManager.get("MainMenuGrey5bit");
            }
            else if (colorDepth.equals(Constants.COLOR_DEPTH_6))
            {
                name = AppResourceManager.get("MainMenuGrey6bit");
            }
            else if (colorDepth.equals(Constants.COLOR_DEPTH_7))
            {
                name = AppResourceManager.get("MainMenuGrey7bit");
            }
        }
        else
        {
            if (colorDepth.equals(Constants.COLOR_DEPTH_7))
            {
                name = AppResourceManager.get("MainMenuColorDepth7bit");
            }
            else if (colorDepth.equals(Constants.COLOR_DEPTH_9))
            {
                name = AppResourceManager.get("MainMenuColorDepth9bit");
            }
            else if (colorDepth.equals(Constants.COLOR_DEPTH_12))
            {
                name = AppResourceManager.get("MainMenuColorDepth12bit");
            }
            else if (colorDepth.equals(Constants.COLOR_DEPTH_15))
            {
                name = AppResourceManager.get("MainMenuColorDepth15bit");
            }
            else if (colorDepth.equals(Constants.COLOR_DEPTH_18))
            {
                name = AppResourceManager.get("MainMenuColorDepth18bit");
            }
            else if (colorDepth.equals(Constants.COLOR_DEPTH_21))
            {
                name = AppResourceManager.get("MainMenuColorDepth21bit");
            }
            else if (colorDepth.equals(Constants.COLOR_DEPTH_23))
            {
                name = AppResourceManager.get("MainMenuColorDepth23bit");
            }
        }

        // If the depth matched none of the constants in its branch, name is still null, and NAME
        // becomes null instead of the text given to super.
        putValue(Action.NAME, name);

        m_mainController = mainController;
        m_colorMode = colorMode;
        m_colorDepth = colorDepth;
    }

    public Integer getColorMode()
    {
        return m_colorMode;
    }

    public Integer getColorDepth()
    {
        return m_colorDepth;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Read on the event thread and captured by the worker thread below.
        String name = (String) getValue(Action.NAME);

        Trace.logInfo(TRACE_CONTEXT,
                "ColorModeAction.actionPerformed() [" + name + "] " + "Mode [" + m_colorMode + "] "
                        + "Depth [" + m_colorDepth + "]");

        // The send and the profile save run on their own thread, so the action handler returns
        // without waiting on the host.
        new Thread(new Runnable()
        {
            public void run()
            {
                Trace.logInfo(TRACE_CONTEXT, TRACE_CONTEXT + " [" + name + "] Change request ...");

                boolean isColor = true;
                // Example: mode 1 gives isColor false; mode 0 or 2 leaves isColor true.
                if (m_colorMode.intValue() == 1)
                {
                    isColor = false;
                }

                // The depth is saved to the profile right after this call whatever it returns,
                // since the result is not checked.
                m_mainController.getClientViewer().sendVideoColorMode(isColor, m_colorDepth);

                // Save the new color depth setting in the profile
                ControllerHandler.saveColorDepthInProfile(m_colorDepth.byteValue());
            }
        }).start();
    }
}
