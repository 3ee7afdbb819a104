/*
 * Declares what a viewer's top-level controller exposes to other components: the main frame and
 * its title, message and error display, the client viewer, window and full-screen menus, the UI
 * session, virtual-media menu and drive handling, session abort, reconnect and shutdown
 * notifications, and cursor resource constants. The interface holds only constants and abstract
 * methods, so every behavior comes from an implementing class.
 */
package com.valtarex.app;

import com.valtarex.api.viewer.RPAPIClientViewer;
import com.valtarex.app.kvm.menubar.DefaultMainMenu;
import com.valtarex.app.ui.UISession;
import com.valtarex.app.vm.actions.VDiskMenuItem;
import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.app.vm.dialogs.CreateImageDialog;
import com.valtarex.vm.jni.RPVMNativeLibrary;
import com.valtarex.vm.jni.VMDriveList;
import com.valtarex.vm.jni.VMRemoteDrive;

import javax.swing.JFrame;

public interface ViewerMainController
{
    /**
     * Cursor image file names come in pairs, a base name and a name ending in _64, for five
     * styles: big cross, small cross, big hollow, small hollow and small filled.
     */
    public final static String ICON_CURSOR_BIG_CROSS_NAME = "cursor_big_cross.gif";

    public final static String ICON_CURSOR_BIG_CROSS_64_NAME = "cursor_big_cross_64.gif";

    public final static String ICON_CURSOR_SMALL_CROSS_NAME = "cursor_small_cross.gif";

    public final static String ICON_CURSOR_SMALL_CROSS_64_NAME = "cursor_small_cross_64.gif";

    public final static String ICON_CURSOR_BIG_HOLLOW_NAME = "cursor_big_hollow.gif";

    public final static String ICON_CURSOR_BIG_HOLLOW_64_NAME = "cursor_big_hollow_64.gif";

    public final static String ICON_CURSOR_SMALL_HOLLOW_NAME = "cursor_small_hollow.gif";

    public final static String ICON_CURSOR_SMALL_HOLLOW_64_NAME = "cursor_small_hollow_64.gif";

    public final static String ICON_CURSOR_SMALL_FILLED_NAME = "cursor_small_filled.gif";

    public final static String ICON_CURSOR_SMALL_FILLED_64_NAME = "cursor_small_filled_64.gif";

    // following constants define the enum ID for the various cursor types
    public final static int ICON_CURSOR_NONE = 0;

    /**
     * IDs 2 through 6 each share a style with a file-name pair above, while NONE (0) and DEFAULT
     * (1) have no file-name constant here. The values are distinct small ints, so they can be
     * compared or switched on directly.
     */
    public final static int ICON_CURSOR_DEFAULT = 1;

    public final static int ICON_CURSOR_SMALL_HOLLOW = 2;

    public final static int ICON_CURSOR_SMALL_FILLED = 3;

    public final static int ICON_CURSOR_BIG_HOLLOW = 4;

    public final static int ICON_CURSOR_SMALL_CROSS = 5;

    public final static int ICON_CURSOR_BIG_CROSS = 6;

    public javax.swing.JFrame getMainFrame();

    public String getName();

    public void showMessage(String szMessage);

    public void showErrorMessage(String szMessage);

    public void exitApp(int exitCode);

    public void appendFrameTitle(String szText);

    public void resetFrameTitle();

    public com.valtarex.api.viewer.RPAPIClientViewer getClientViewer();

    public DefaultMainMenu getMainWindowMenu();

    public DefaultMainMenu getFullScreenWindowMenu();

    public UISession getUISession();

    public RPVMNativeLibrary getVMNativeLibrary();

    public void shutdown(boolean bDisconnectFromServer);

    public void poppulateVMediaMenu(VMDriveList driveList);

    public void setVMMEnuHandler(VMMenuHandler actListener);

    public VMMenuHandler getVMMenuHandler();

    public void removeDrivesFromMenu();

    public boolean isDriveOnMenu(int nSlot, VMRemoteDrive nDeviveType);

    public void userAbortedAppLaunch();

    public VDiskMenuItem getVDiskCopyMenuItem(int menu_index);

    public void vmSessionAborted(boolean bDisconnectFromServer);

    public void setActiveMenuEnabled(boolean bOption);

    public void setActiveMenuState(boolean bActive);

    public void setEnableRDOCFromMenu(boolean bOption);

    public void setRDOCUnmountAllFromMenu(boolean bEnable);

    public void vmReconnectStarted();

    public void vmReconnectEnd();

    public void setCreateImageDialog(CreateImageDialog dlg);

    public void enableSingleCursorMenuItem(boolean fbActivate);

    public CreateImageDialog getCreateImageDialog();

    /**
     * The final modifiers on these parameters bind nothing outside this declaration; implementing
     * methods may declare their parameters final or not.
     */
    public void runNonBlockingMessage(final JFrame frame, final String szOperation, final String szResult, final int nResultCode);

    public boolean isVMSessionOnly();

    public void setExitInvokeByUser(boolean state);

    public int sendMSDCmd(int nScanCode);

}
