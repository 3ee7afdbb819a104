/*
 * Provides the AVSP session UI, which holds a KVM session, the main controller, a per-user
 * preferences node and three viewer actions. Construction either builds a new AvspKvmSession
 * around the video panel's component or takes a given session, then installs a Swing component
 * factory as the shared AVSPComponentFactory singleton. The optional listener is registered only
 * after that factory is installed. Opening a connection hands off to a NewSessionController built
 * with this object.
 */
package com.valtarex.kvm.avsp.ui;

import com.valtarex.kvm.avsp.AvspKvmSession;
import com.valtarex.kvm.avsp.component.AVSPComponentFactory;
import com.valtarex.kvm.avsp.ui.action.MouseResetAction;
import com.valtarex.kvm.avsp.ui.action.RequestReferenceScreenAction;
import com.valtarex.kvm.avsp.ui.action.SetMouseScalingAction;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.VideoPanel;
import com.valtarex.kvm.base.event.KvmSessionUIListener;
import com.valtarex.kvm.base.ui.AbstractKvmSessionUI;
import com.valtarex.kvm.base.ui.ViewerMainController;

import java.awt.Frame;
import java.util.prefs.Preferences;

import javax.swing.Action;

public class AvspKvmSessionUI extends AbstractKvmSessionUI {
    protected ViewerMainController m_clientUI;

    /**
     * Field initializers run before the constructor body, so each action gets this object before
     * m_kvmSession and m_clientUI are assigned.
     */
    protected Action[] m_actionList = {new RequestReferenceScreenAction(this), new SetMouseScalingAction(this), new MouseResetAction(this)};

    /**
     * Key names for values kept in m_userPreferences.
     */
    public static final String LAST_HOST = "AVSP_UI_LAST_HOST";

    public static final String LAST_RIP_ID = "AVSP_UI_LAST_RIP";

    public static final String LAST_PORT_ID = "AVSP_UI_LAST_PORT";

    public static final String LAST_USER_NAME = "AVSP_UI_LAST_USERNAME";

    protected String m_lastPassword;

    protected Preferences m_userPreferences;

    public AvspKvmSessionUI(VideoPanel videoPanel, KvmSessionUIListener listener, ViewerMainController clientUI) {
        this(new AvspKvmSession(videoPanel.getComponent()), videoPanel, listener, clientUI);
    }

    public AvspKvmSessionUI(KvmSession kvmSession, VideoPanel videoPanel, KvmSessionUIListener listener, ViewerMainController clientUI) {
        m_kvmSession = kvmSession;
        m_clientUI = clientUI;
        // The node is per user and keyed by AvspKvmSession's package, so any code using that
        // package's node shares these values.
        m_userPreferences = Preferences.userNodeForPackage(AvspKvmSession.class);
        try {
            // The factory is loaded by name through reflection, and any loading failure aborts
            // construction as a RuntimeException.
            Class swingFactoryClass = Class.forName("com.valtarex.kvm.avsp.component.swing.AVSPSwingComponentFactory");
            AVSPComponentFactory factory = (AVSPComponentFactory) swingFactoryClass.newInstance();
            factory.setClientUI(clientUI);
            // This replaces the process-wide singleton, so the most recently constructed UI
            // decides which controller the factory uses.
            AVSPComponentFactory.setSingletonInstance(factory);
            if (listener != null) {
                addListener(listener);
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public Action[] getActions() {
        return m_actionList;
    }

    public ViewerMainController getMainController() {
        return m_clientUI;
    }

    public boolean showOpenConnectionDialog(Frame owner, Object obj) throws Exception {
        NewSessionController connDlgController = new NewSessionController(this);
        connDlgController.showDialog();
        // Returns true whenever showDialog returns without throwing, whatever the user did in the
        // dialog.
        return true;
    }

    @Override
    public KvmSession getKvmSession() {
        return m_kvmSession;
    }
}
