package com.valtarex.app.kvm.actions;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.ViewerMainController;

/**
 * This class is resposible for initiating a gracefully shutdown on power context menu.
 */

public class PowerGracefulShutdownAction extends AbstractPowerAction
{
	/**
	 * The last constructor argument is false, so a graceful shutdown is treated as a soft power
	 * action.
	 */
	public PowerGracefulShutdownAction(ViewerMainController controller)
	{
		super(controller, "MainMenu_Power_Shutdown", RPConstants.RP_HOST_POWER.POWER_SHUTDOWN, false);
	}
}
