/*
 * Power cycle menu action that only configures AbstractPowerAction with the MainMenu_Power_Cycle
 * label, the POWER_CYCLE command and true as its last argument.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.ViewerMainController;

/**
 * Restart the host server
 */
public class PowerCycleAction extends AbstractPowerAction
{
    public PowerCycleAction(ViewerMainController mainController)
    {
        super(mainController, "MainMenu_Power_Cycle", RPConstants.RP_HOST_POWER.POWER_CYCLE, true);
    }
}
