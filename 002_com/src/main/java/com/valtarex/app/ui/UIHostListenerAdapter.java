/*
 * Gives each UIHostListener callback an empty body, so a subclass handles only the host events it
 * cares about.
 */
package com.valtarex.app.ui;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.packet.mgmt.BootDeviceList;

/**
 * Empty implementation of UIHostListener
 */
public class UIHostListenerAdapter
    implements UIHostListener
{
    public void onHostBootOrder(BootDeviceList bootDeviceList)
    {
    }

    public void onHostPowerState(RPConstants.RP_HOST_POWER hostPowerState)
    {
    }

    public void onHostPowerSupported(boolean isPowerSupported)
    {
    }

    /**
     * Screen and input resolution changes come through separate callbacks, so a subclass must
     * override each one it needs.
     */
    public void onHostResolutionChanged(int screenHeight, int screenWidth)
    {
    }
    
    public void onHostInputResolutionChanged(int inputScreenHeight, int inputScreenWidth)
    {
    }

    public void onHostBootSelection(RPConstants.RP_HOST_BOOT_SELECTION bootsingle)
    {
    }
}
