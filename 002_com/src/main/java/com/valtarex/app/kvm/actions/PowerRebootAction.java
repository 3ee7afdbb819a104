package com.valtarex.app.kvm.actions;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.ViewerMainController;

/**
 * This class initiates a power reboot on the context menu.
 */
@SuppressWarnings("serial")
public class PowerRebootAction extends AbstractPowerAction
{
	/**
	 * Reboot is marked as a hard power action, like power off.
	 */
	public PowerRebootAction(ViewerMainController controller)
	{
		super(controller, "MainMenu_Power_Reboot", RPConstants.RP_HOST_POWER.POWER_REBOOT, true);
	}
}
