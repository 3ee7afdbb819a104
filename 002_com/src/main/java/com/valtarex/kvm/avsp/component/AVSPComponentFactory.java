/*
 * Holds one process-wide factory in a static field that getInstance returns, null until
 * setSingletonInstance stores it. Concrete subclasses build the new-session dialog and can use the
 * main controller stored by setClientUI.
 */
package com.valtarex.kvm.avsp.component;

import com.valtarex.kvm.avsp.ui.NewSessionController;
import com.valtarex.kvm.base.ui.ViewComponent;
import com.valtarex.kvm.base.ui.ViewerMainController;

/**
 * Factory for views.
 *
 */
public abstract class AVSPComponentFactory {
    protected ViewerMainController m_clientUI;

    /**
     * Sets the singleton instance of this class
     */
    public static void setSingletonInstance(AVSPComponentFactory instance) {
        singletonInstance = instance;
    }

    public static AVSPComponentFactory getInstance() {
        return singletonInstance;
    }

    static AVSPComponentFactory singletonInstance;

    public abstract ViewComponent createNewSessionDialog(NewSessionController controller);

    public void setClientUI(ViewerMainController clientUI) {
        m_clientUI = clientUI;
    }
}
