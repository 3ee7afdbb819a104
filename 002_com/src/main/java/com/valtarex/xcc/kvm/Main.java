/*
 * Starts the viewer from the command line. main turns tracing on if it is off, loads resources
 * from the arguments and sets the macOS menu-bar properties. runApp then builds two menus that
 * share one controller, links each menu back to it, and initializes and starts that controller.
 * Any Throwable from these steps is printed and ends the process with exit code 1.
 */
package com.valtarex.xcc.kvm;

import com.valtarex.app.kvm.DefaultViewerObjectFactory;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.OS;
import com.valtarex.util.log.Trace;

import java.util.ArrayList;

/**
 * The main class for the XCC version of the KVM client.
 * 
 */
public class Main
{

	static String IDFF_VERSION = "5.0.1 (Build 0)";


	protected static ArrayList m_listenerList = new ArrayList();
	public void runApp(String[] arrArgs) throws Exception
    {        
            DefaultViewerObjectFactory viewerObjectFactory = new DefaultViewerObjectFactory();
            XCCMainMenu mainMenu = new XCCMainMenu();
			XCCMainMenu fullScreenMenu = new XCCMainMenu();
            XCCViewerMainController appMainController = new XCCViewerMainController(mainMenu,fullScreenMenu);
            mainMenu.setController(appMainController);
            fullScreenMenu.setController(appMainController);
            appMainController.initialize(viewerObjectFactory, arrArgs);
            appMainController.startApp();
    }

	public static void main(String[] arrArgs)
	{
		try
		{
			
			if( !Trace.isTraceEnabled() )
				Trace.startLogging(null);
			// The instance is not kept, but it is created before the static AppResourceManager.get
			// lookup below.
			new AppResourceManager(arrArgs);
			// These properties are set before runApp creates any window.
			if (OS.isMacIntosh()) {
	            System.out.println("MAC OS X");
	            System.setProperty("com.apple.mrj.application.apple.menu.about.name", AppResourceManager.get("MainWindow_Title"));
	            System.setProperty("apple.laf.useScreenMenuBar", "true");
	        }


		    (new Main()).runApp(arrArgs);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}

}
