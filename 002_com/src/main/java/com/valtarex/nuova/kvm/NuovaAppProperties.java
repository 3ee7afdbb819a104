/*
 * Keeps the viewer's soft-key data in the user's Java Preferences node for this package.
 * Construction loads the stored string into the controller's soft-key manager, and save() writes
 * the manager's current string back and flushes it.
 */
package com.valtarex.nuova.kvm;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class NuovaAppProperties {
    private NuovaViewerMainController controller;
    public static final String PLAYURL = "playurl";
	public static final String SOFT_KEY = "Softkyes";


	
	public NuovaAppProperties(NuovaViewerMainController controller) {
        this.controller = controller;

		// Runs during construction, so the controller and its soft-key manager must already exist
		// when this object is built; an absent entry loads as an empty string.
		initialize();	
	}

    protected void initialize() {
    	Preferences pref = Preferences.userNodeForPackage(NuovaAppProperties.class);
    	String softkeysData = pref.get(SOFT_KEY, "");
    	System.out.println("NuovaAppProperties.initialize() SOFT_KEYS [" + softkeysData + "]");
        controller.getSoftKeyManager().setInitialData(softkeysData);
    	
    }

    protected void save() {
    	Preferences pref = Preferences.userNodeForPackage(NuovaAppProperties.class);
    	String softkeysData = controller.getSoftKeyManager().getKeysDataToSave();
    	System.out.println("NuovaAppProperties.save() SOFT_KEYS [" + softkeysData + "]");
    	pref.put(SOFT_KEY, softkeysData);
        try {
			pref.sync();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
    }


}
