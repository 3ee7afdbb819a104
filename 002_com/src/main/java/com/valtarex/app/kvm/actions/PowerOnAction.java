package com.valtarex.app.kvm.actions;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.ViewerMainController;

/**
 * This class initiates a power on on the context menu.
 */
public class PowerOnAction extends AbstractPowerAction
{
	/**
	 * Power on is a soft action, so it never gets the custom hard-power warning message.
	 */
	public PowerOnAction(ViewerMainController controller)
	{
		super(controller, "MainMenu_Power_On", RPConstants.RP_HOST_POWER.POWER_ON, false);
	}
}
