/*
 * Acts as the options controller whose view is an AnalogOptionsDialog shown over the main frame.
 * showDialog creates the view once, on its first call. Each time the dialog is reopened, it clears
 * pending view properties and reloads the widgets before showing them.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.MainController;
import com.valtarex.kvm.base.KvmSession;

import javax.swing.JDialog;

public class AnalogOptionsDialogController extends DigitalOptionsDialogController {
    /**
     * The dialog constructor reads these two keys to bound its hide delay spinner.
     */
    public static final String MENU_HIDE_DELAY_MIN = "viewer_options_menu_hide_delay_min";
    public static final String MENU_HIDE_DELAY_MAX = "viewer_options_menu_hide_delay_max";

    protected boolean m_hasDropdownMenu = true;
    protected KvmSession m_kvmSession;

    public AnalogOptionsDialogController(MainController parent, KvmSession session, boolean isModal) {
        super(parent, session, isModal);
    }

    @Override
    public JDialog createView() {
        return new AnalogOptionsDialog(this, ((MainController) m_parentController).getMainFrame(), true);
    }

    public void showDialog() {
        if (m_view == null) {
            setView(createView());
        }

        if (!m_view.isVisible()) {
            // center it over parent frame
            ((AnalogOptionsDialog) m_view).setLocationRelativeTo(((MainController) m_parentController).getMainFrame());
            // Clearing before the refresh discards values left from an earlier showing, so the
            // widgets reflect the current properties.
            clearViewProperties();
            ((AnalogOptionsDialog) m_view).refreshProperties();
            m_view.setVisible(true);
        } else if (!m_view.isShowing()) {
            ((JDialog) m_view).toFront();
        }
    }
}
