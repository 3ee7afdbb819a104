/*
 * Starts the virtual media client. main sets platform and cipher properties, init registers
 * resources and capability properties and then builds and initializes the controller, and
 * runApplication hands control to it. init must run before runApplication, because the controller
 * is only created in init.
 */
package com.valtarex.vm;

import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;

/**
 * This class contains the main method from which the Virtualmedia App starts.
 */

public class VirtualMedia {
	/**
	 * Null until init runs, and runApplication dereferences it.
	 */
	VirtualMediaMainController vmCtrler = null;

	public static void main(String[] args) {
		System.out.println("VM only client launched");
		// These Mac-only system properties are set before the controller is created.
		if (OS.isMacIntosh()) {
			System.out.println("MAC OS X");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name",
					AppResourceManager.get("MainWindow_Title"));
			System.setProperty("apple.laf.useScreenMenuBar", "true");
		}

		PropertyManager.setSilentProperty("PROPERTY_CIPHER_STRING", "ALL");

		VirtualMedia vm = new VirtualMedia();

		vm.init(args);

		vm.runApplication();

	}

	public void init(String[] args) {
		new AppResourceManager(args);

		// enable capabilities
		PropertyManager.setProperty("CAPABILITY_USB_RESET",
				"ENABLE");
		PropertyManager.setSilentProperty("CAPABILITY_DROC",
				"ENABLE");
		PropertyManager.setSilentProperty("VM_MAP_FOLDER", 1);
		PropertyManager.setSilentProperty(
				"CAPABILITY_MAP_FOLDER", "ENABLE");
		PropertyManager.setSilentProperty("F1", 1);
		PropertyManager.setProperty("CAPABILITY_RECONNECT",
				"ENABLE");
		PropertyManager.setSilentProperty("PROPERTY_RECONNECT_VERSION", -1);

		// Runs after PROPERTY_RECONNECT_VERSION has been set to -1.
		CMDUtil.setUpdatedReconnVersion();
		PropertyManager.setSilentProperty("PROPERTY_APCP_VERSION", "102");
		vmCtrler = new VirtualMediaMainController();
		// Set before initialize(args) so the flag is already in place while the controller
		// initializes.
		vmCtrler.bReconnectSet = true;
		vmCtrler.initialize(args);

	}

	public void runApplication() {
		vmCtrler.runApp();
	}

}
