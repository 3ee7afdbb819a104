/*
 * Uses the base AppActions set but replaces its help action with a NuovaHelpAction.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.kvm.AppActions;
import com.valtarex.app.kvm.DefaultViewerMainController;

public class NuovaAppActions extends AppActions {


    public NuovaAppActions(DefaultViewerMainController viewerMainController) {
        super(viewerMainController);
        
        m_helpAction = new NuovaHelpAction(viewerMainController);
                
    }

}
