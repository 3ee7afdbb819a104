/*
 * Hooks the application into the macOS application menu so that About opens the program's about
 * dialog and Quit goes through the controller's shutdown. A single lazily created instance
 * registers one AboutQuitHandler for both events in its constructor. Later getInstance calls
 * return that instance and ignore their argument. The about dialog is built on first use and
 * reused afterwards.
 */
package com.valtarex.app.kvm.actions;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;
import com.valtarex.app.ViewerMainController;
import com.valtarex.app.components.HelpAboutDialog;
import com.valtarex.util.PropertyManager;

public class MacOSAboutHandler extends Application
{
    protected HelpAboutDialog m_aboutDialog = null;
    private ViewerMainController m_mainController;
    private static MacOSAboutHandler instance = null;

    protected MacOSAboutHandler(ViewerMainController mainController)
    {
        m_mainController = mainController;
        AboutQuitHandler aqh = new AboutQuitHandler();
        setAboutHandler(aqh);
        setQuitHandler(aqh);
    }

    public static MacOSAboutHandler getInstance(ViewerMainController mainController)
    {
        if(instance == null)
        {
            instance = new MacOSAboutHandler(mainController);
        }
        
        return instance;
    }
    
    class AboutQuitHandler implements AboutHandler, QuitHandler
    {
        public void handleAbout(AppEvent.AboutEvent ae)
        {
            if (m_aboutDialog == null)
            {
                m_aboutDialog = new HelpAboutDialog(m_mainController, true);
            }
            // The dialog is repositioned on every call so the reused dialog is centred over the
            // current main frame.
            m_aboutDialog.setLocationRelativeTo(m_mainController.getMainFrame());
            m_aboutDialog.setVisible(true);
        }

        /**
         * Sets WINDOW_CLOSING to MainWindow before calling shutdown(true), then always cancels the
         * platform's own quit, leaving any exit to the controller's shutdown.
         */
        public void handleQuitRequestWith(AppEvent.QuitEvent quitEvent, QuitResponse quitResponse)
        {
            if (m_mainController != null)
            {
                PropertyManager.setProperty("WINDOW_CLOSING", "MainWindow");
                m_mainController.shutdown(true);
            }
            quitResponse.cancelQuit();
        }
    }
}
