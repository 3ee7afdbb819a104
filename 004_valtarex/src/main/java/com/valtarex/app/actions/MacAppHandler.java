/*
 * Registers one handler object as both the macOS about and quit handler on an Application
 * subclass, which is created lazily as a single shared instance.
 */
package com.valtarex.app.actions;

import com.apple.eawt.Application;
import com.valtarex.app.AppContext;
import com.valtarex.app.ui.AboutDialog;

public class MacAppHandler extends Application
{
	protected AboutDialog dialog = null;
	private AppContext app;

	protected MacAppHandler(AppContext app)
	{
		this.app = app;

		AboutQuitHandler aboutQuitHandler = new AboutQuitHandler(this);
		setAboutHandler(aboutQuitHandler);
		setQuitHandler(aboutQuitHandler);
	}

	private static MacAppHandler instance = null;

	public static MacAppHandler getInstance(AppContext app)
	{
		// Later calls return the first instance and ignore the app they pass.
		if (instance == null)
		{
			instance = new MacAppHandler(app);
		}

		return instance;
	}
}
