/*
 * Supplies the viewer's UI parts and helpers: video panels, keyboard and mouse support, dialogs,
 * windows, actions and a command-line parser. Callers use it instead of naming concrete classes.
 * Most creation methods take the DefaultViewerMainController that the built object will work with.
 * The main and full-screen window methods also take the main menu to attach to the window.
 */
package com.valtarex.app.kvm;

import com.valtarex.app.VideoPanel;
import com.valtarex.app.components.FullScreenWindow;
import com.valtarex.app.components.MainWindow;
import com.valtarex.app.components.MiniModeWindow;
import com.valtarex.app.kvm.keyboard.KeyboardSupport;
import com.valtarex.app.kvm.menubar.DefaultMainMenu;
import com.valtarex.app.kvm.mouse.SwingMouseSupport;
import com.valtarex.app.kvm.optionsdialog.TabbedOptionsDialogController;
import com.valtarex.app.security.SecurityDialogController;
import com.valtarex.app.users.UserListDialogController;

import java.awt.Component;

public interface ViewerObjectFactory
{
    VideoPanel getDefaultVideoPanel();

    /**
     * Takes full-screen and mini-mode flags so the panel can match the window it will sit in; the
     * overload above takes no flags.
     */
    VideoPanel getDefaultVideoPanel(boolean bFullScreen, boolean bMiniMode);

    KeyboardSupport getKeyboardSupport(DefaultViewerMainController controller);

    SwingMouseSupport createMouseSupport(
            DefaultViewerMainController controller, Component parent);

    TabbedOptionsDialogController createOptionsDialog(DefaultViewerMainController controller);

    SecurityDialogController createSecurityDialog(DefaultViewerMainController controller);

    UserListDialogController createUserListDialog(DefaultViewerMainController controller);

    AppActions createAppActions(DefaultViewerMainController controller);

    FullScreenWindow createFullScreenWindow(DefaultViewerMainController controller, DefaultMainMenu mainMenu);

    MainWindow createMainWindow(DefaultViewerMainController controller, DefaultMainMenu mainMenu);

    MiniModeWindow createMiniModeWin(DefaultViewerMainController controller);

    CommandLineParser newCommandLineParser();

}
