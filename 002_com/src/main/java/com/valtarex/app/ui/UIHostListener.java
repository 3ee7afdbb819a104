package com.valtarex.app.ui;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.packet.mgmt.BootDeviceList;

/**
 * Interface for providing notifications regarding information about the Host
 * device.
 */

public interface UIHostListener
{
    /**
     * Provides the list of available Boot Devices for the Host Device.
     * 
     * bootDeviceList - list of available Boot Devices on the Host
     */
    public void onHostBootOrder(BootDeviceList bootDeviceList);

    /**
     * Provides the boot device selected.
     * 
     * bootsingle - boot device selected
     */
    public void onHostBootSelection(RPConstants.RP_HOST_BOOT_SELECTION bootsingle);

    /**
     * Indicates the Power State of the Host Device.
     * 
     * hostPowerState - Power State of the host as HOST_POWER_ON or HOST_POWER_OFF
     */
    public void onHostPowerState(RPConstants.RP_HOST_POWER hostPowerState);

    /**
     * Indicates whether Host Device supports Power.
     * 
     * NOTE: True by default.
     * 
     * isPowerSupported - true: supports power
     */
    public void onHostPowerSupported(boolean isPowerSupported);

    /**
     * Notifies Host's screen resolution has been changed.
     * 
     * screenHeight - screen height
     * screenWidth - screen width
     */
    public void onHostResolutionChanged(int screenHeight, int screenWidth);
    
    /**
     * Notifies Host Device's input resolution has been changed.
     * 
     * inputScreenHeight - input screen height
     * inputScreenWidth - input screen width
     */
    public void onHostInputResolutionChanged(int inputScreenHeight, int inputScreenWidth);
}
