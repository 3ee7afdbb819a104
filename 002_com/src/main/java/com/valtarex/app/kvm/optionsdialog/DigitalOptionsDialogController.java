/*
 * Controller for the viewer options dialog. The constructor sets hide-delay bounds as view
 * properties and writes defaults into the parent controller only for keys that have no value yet.
 * showDialog builds the view on first use, then reloads it before each showing. performApplyAction
 * commits pending view values. It sends mouse acceleration to the KVM session and sends
 * passthrough and hide delay to the root controller.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.DialogController;
import com.valtarex.app.MainController;
import com.valtarex.app.properties.ViewerProperties;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.properties.KVMProperties;

import java.awt.Window;

import javax.swing.JDialog;

public class DigitalOptionsDialogController extends DialogController
{
    public static final String MENU_HIDE_DELAY_MIN = "viewer_options_menu_hide_delay_min";
    public static final String MENU_HIDE_DELAY_MAX = "viewer_options_menu_hide_delay_max";
    
    protected boolean m_hasDropdownMenu = true;
    protected KvmSession m_kvmSession;

    public DigitalOptionsDialogController(MainController parent, KvmSession session, boolean hasDropdownMenu)
    {
        super("OptionsDialogController", parent);

        m_hasDropdownMenu = hasDropdownMenu;
        m_kvmSession = session;
        // The bounds 1 and 10 use the same key names that DropdownMenuPanel reads its spinner
        // limits under.
        setViewProperty(MENU_HIDE_DELAY_MIN, new Integer(1));
        setViewProperty(MENU_HIDE_DELAY_MAX, new Integer(10));
        // Each default is written only when the parent returns null for the key, so a value
        // already set is kept when another controller is constructed.
        if(parent.getProperty(ViewerProperties.PROP_KEYBOARD_PASSTHROUGH, null) == null)
            parent.setProperty(ViewerProperties.PROP_KEYBOARD_PASSTHROUGH, Boolean.TRUE);
        if(parent.getProperty("mouse_accel", null) == null)
            parent.setProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_NONE);
        if(parent.getProperty(ViewerProperties.PROP_ACTIVATION_KEY, null) == null)
            parent.setProperty(ViewerProperties.PROP_ACTIVATION_KEY, new Integer(67));
        if(parent.getProperty("MENU_SHOW_DELAY", null) == null)
            parent.setProperty("MENU_SHOW_DELAY", new Integer(10));
    }

    /**
     * Returns 15 codes starting with 0, in the same order as DropdownMenuPanel's copy of this
     * list; a new array is built on every call.
     */
    public int[] getValidMenuActivationKeys()
    {
        int keys[] = new int[15];
        keys[0] = 0;
        keys[1] = 70;
        keys[2] = 72;
        keys[3] = 58;
        keys[4] = 59;
        keys[5] = 60;
        keys[6] = 61;
        keys[7] = 62;
        keys[8] = 63;
        keys[9] = 64;
        keys[10] = 65;
        keys[11] = 66;
        keys[12] = 67;
        keys[13] = 68;
        keys[14] = 69;
        return keys;
    }

    public JDialog createView()
    {
        return new DigitalOptionsDialog(this, getMainController().getMainFrame(), true);
    }

    /**
     * If the view exists and is visible but not showing on screen, it is brought to the front
     * instead of being reset, so its current field values are kept.
     */
    public void showDialog(Window parent)
    {
        if(m_view == null)
        {
            setView(createView());
        }
        if(!m_view.isVisible())
        {
            // The refresh runs before setVisible so the fields are reloaded before the dialog
            // appears.
            refreshView();
            m_view.setVisible(true);
        }
        else if(!m_view.isShowing())
        {
            ((JDialog) m_view).toFront();
        }
    }

    protected void refreshView()
    {
        DigitalOptionsDialog view = (DigitalOptionsDialog) m_view;
        view.setLocationRelativeTo(this.getMainController().getMainFrame());
        // Pending view values are cleared before the dialog reloads its fields, so each showing
        // starts without leftover uncommitted edits.
        clearViewProperties();
        view.resetProperties();
    }

    public MainController getMainController()
    {
        return (MainController) m_parentController;
    }

    @Override
    public void performApplyAction()
    {
        MainController controller = (MainController) m_parentController;

        // Only values that commitProperty returns as non-null are forwarded below; a null result
        // leaves that setting unchanged.
        Object mouseAccel = commitProperty("mouse_accel");
        Object menuDelay = commitProperty("MENU_HIDE_DELAY");
        Object keyboardPassthrough = commitProperty(ViewerProperties.PROP_KEYBOARD_PASSTHROUGH);

        if(mouseAccel != null)
        {
            // Mouse acceleration goes to the session as an Integer, while the other two settings
            // go to the root controller.
            m_kvmSession.setProperty("mouse_accel", (Integer) mouseAccel);
        }

        if(keyboardPassthrough != null)
        {
           getRootController().setProperty(ViewerProperties.PROP_KEYBOARD_PASSTHROUGH, (Boolean) keyboardPassthrough);
        }

        if(menuDelay != null)
            getRootController().setProperty("MENU_HIDE_DELAY", menuDelay);
    }
}
