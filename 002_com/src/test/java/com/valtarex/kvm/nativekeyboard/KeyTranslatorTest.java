package com.valtarex.kvm.nativekeyboard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The X keycodes of an X server on the older kbd driver differ from evdev's above 96; the
 * translation follows the driver NativeKVM.determineDriver reports.
 */
public class KeyTranslatorTest
{
    @Test
    public void keycodesFollowTheLinuxDriver()
    {
        // These settings are static and stay in force for any later test in the same JVM.
        KeyTranslator.setIsLinux(true);

        KeyTranslator.setLinuxDriver(NativeKVM.DRIVER_EVDEV);
        // Keycodes below 97 agree under both drivers, as A (38) shows.
        assertEquals(0x04, KeyTranslator.ScanCodeToUSB(38));   // A
        assertEquals(0x4A, KeyTranslator.ScanCodeToUSB(110));  // Home
        assertEquals(0x48, KeyTranslator.ScanCodeToUSB(127));  // Pause
        assertEquals(0xE6, KeyTranslator.ScanCodeToUSB(108));  // right Alt

        KeyTranslator.setLinuxDriver(NativeKVM.DRIVER_KBD);
        assertEquals(0x04, KeyTranslator.ScanCodeToUSB(38));
        assertEquals(0x4A, KeyTranslator.ScanCodeToUSB(97));
        assertEquals(0x48, KeyTranslator.ScanCodeToUSB(110));
        assertEquals(0xE6, KeyTranslator.ScanCodeToUSB(113));
        // A keycode with no mapping gives 0.
        assertEquals(0, KeyTranslator.ScanCodeToUSB(200));
    }
}
