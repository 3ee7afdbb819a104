/*
 * Thin subclass of AppActions that only forwards the main controller to the parent constructor and
 * adds nothing of its own.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.AppActions;
import com.valtarex.app.kvm.DefaultViewerMainController;

public class KVMAppActions extends AppActions
{
    // ***************************************************************
    // Constructor

    public KVMAppActions(DefaultViewerMainController mainController)
    {
        super(mainController);
    }
}
