package com.valtarex.app.kvm.actions;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.ViewerMainController;

/**
 * This class is responsible for initiating a power off on the power context menu.
 */
@SuppressWarnings("serial")
public class PowerOffAction extends AbstractPowerAction
{
	/**
	 * Passes true as the last argument, marking power off as a hard power action.
	 */
	public PowerOffAction(ViewerMainController controller)
	{
		super(controller, "MainMenu_Power_Off", RPConstants.RP_HOST_POWER.POWER_OFF, true);
	}
}
