package com.valtarex.xcc.kvm;

import static com.valtarex.app.kvm.ViewerTestSupport.*;
import static com.valtarex.app.kvm.macros.StandInViewer.standIn;
import static org.junit.Assert.*;

import com.valtarex.app.DefaultVideoPanel;
import com.valtarex.app.components.MainWindow;
import com.valtarex.app.kvm.actions.ColorModeAction;
import com.valtarex.app.kvm.actions.ShowChatDialogAction;
import com.valtarex.app.kvm.actions.ShowStatusAction;
import com.valtarex.app.kvm.macros.StandInViewer;
import com.valtarex.app.ui.UISession;
import com.valtarex.app.vm.actions.ActivateAction;
import com.valtarex.app.vm.actions.VDiskMenuItem;
import com.valtarex.app.vm.dialogs.ssi.MountSelectedDialog;
import com.valtarex.app.vm.dialogs.ssi.actions.VMMountAction;
import com.valtarex.app.vm.dialogs.ssi.actions.VMUnmountAction;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;
import com.valtarex.vm.jni.VMDriveList;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer's menu jobs that the xcc launcher offers on its own (colour mode, the status bar
 * item, manual scaling with man_scale=true, Mount Selected and Unmount All with vm=1 against the
 * VMAPI stand-in) and the chat message's length limit, started from com.valtarex.xcc.kvm.Main
 * against the appliance stand-in (sending a chat line is NuovaViewerJobsTest's).
 */
public class XccViewerJobsTest
{
    private static MainWindow window;
    private static JMenuBar bar;

    @BeforeClass
    public static void startViewer() throws Exception
    {
        System.setProperty("vmapi.user", USER);
        System.setProperty("vmapi.password", PASSWORD);
        window = StandInViewer.start(true, "chat=true", "man_scale=true", "vm=1");
        bar = window.getJMenuBar();
        // Setup fails unless video is acknowledged within 10 s, so every test starts with pictures
        // already flowing.
        assertNotNull(standIn.waitForLine("VIDEO_ACK", 10000));
    }

    @AfterClass
    public static void stop()
    {
        standIn.stop();
    }

    private static JMenuItem item(Class<?> action)
    {
        JMenuItem mi = waitFor("menu item for " + action.getSimpleName(), 5000, () -> findItem(bar, action));
        return mi;
    }

    @Test
    public void mainWindowShowsAfterLoginWithTheHostInItsTitle()
    {
        assertNotNull(standIn.waitForLine("LOGIN user=admin .*accepted", 1000));
        waitFor("the host in the title", 5000, () -> window.getTitle().startsWith("127.0.0.1-Video Viewer"));
    }

    @Test
    public void colourModeChoiceReachesTheAppliance()
    {
        JMenuItem seven = item(ColorModeAction.class);
        assertEquals("7-bit Color", seven.getText());
        clickLater(seven);
        assertNotNull(standIn.waitForLine("DVC_COLOR_MODE data=0007", 5000));
    }

    @Test
    public void statusBarHidesAndShows()
    {
        JMenuItem status = item(ShowStatusAction.class);
        boolean before = window.getStatusPanel().isVisible();
        clickLater(status);
        // Compared with the state found, not with a fixed value; the second click restores it for
        // the other tests.
        waitFor("status bar switched", 5000, () -> window.getStatusPanel().isVisible() != before);
        clickLater(status);
        waitFor("status bar switched back", 5000, () -> window.getStatusPanel().isVisible() == before);
    }

    @Test
    public void manualScalingSetsTheDisplayAreaAndTheMouseStaysOnTheHostsScale()
    {
        DefaultVideoPanel panel = find(window, DefaultVideoPanel.class);
        clickLater(waitForMenuItem(window, "View", "Scaling", "800 x 600"));
        assertNotNull(standIn.waitForLine("SET_DISPLAY_AREA width=800 height=600", 5000));
        waitFor("the video at 800 x 600", 10000, () -> panel.createSnapshot().getWidth() == 800);
        // the mouse maps from the display resolution, which the viewer takes after the picture
        waitFor("the display resolution 800 x 600", 10000, () -> UISession.getInstance().getHostDisplayResolution().width == 800);
        // the host still shows 1024 x 768, so the middle of the smaller picture is its middle
        onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
                400, 300, 0, false)));
        // Panel 800 x 600 on a 1024 x 768 host: 400 * 1024 / 800 = 512 and 300 * 768 / 600 = 384.
        assertNotNull(standIn.waitForLine("MOUSE x=512 y=384", 5000));
        // Back to the host size so later tests see 1024 x 768 again.
        clickLater(waitForMenuItem(window, "View", "Scaling", "Server Resolution"));
        waitFor("the video back at 1024 x 768", 10000, () -> panel.createSnapshot().getWidth() == 1024);
    }

    @Test
    public void chatMessageStopsAtItsLengthLimit()
    {
        clickLater(item(ShowChatDialogAction.class));
        JDialog d = waitForDialog("Chat", 5000);
        JTextField field = find(d, JTextField.class);
        // typed one character at a time, as from the keyboard
        onEdt(() -> {
            // Cleared first so the count starts from nothing; 300 inserts against the limit of 255
            // leave 45 refused.
            field.setText("");
            for (int i = 0; i < 300; i++)
                field.replaceSelection("x");
        });
        assertEquals(255, field.getText().length());
    }

    private static JMenuItem enabledItem(Class<?> action)
    {
        return waitFor("enabled menu item for " + action.getSimpleName(), 10000, () -> {
            JMenuItem mi = findItem(bar, action);
            // An item that is shown but disabled counts as not found.
            return mi != null && mi.isEnabled() ? mi : null;
        });
    }

    @Test
    public void mountSelectedMapsTheChosenImageAndUnmountAllFreesIt() throws Exception
    {
        File iso = File.createTempFile("disc", ".iso");
        iso.deleteOnExit();
        Files.write(iso.toPath(), new byte[600 * 1024]);
        clickLater(item(ActivateAction.class));
        VMDriveList atLogin = waitFor("the drive list of the login", 20000, () -> (VMDriveList) PropertyManager.getProperty("VM_DRIVELIST"));
        // the RDOC login (style 2) brings no drives until Mount Selected asks for them
        assertEquals(0, atLogin.getNumRemoteDrives());

        clickLater(enabledItem(VMMountAction.class));
        MountSelectedDialog dialog = waitFor("mount selected dialog", 10000, () -> showingWindow(MountSelectedDialog.class, null));
        waitFor("the dialog's drive list", 10000, () -> dialog.getM_drives() != null);
        clickLater(button(dialog.getContentPane(), AppResourceManager.get("JFrameVirtualMedia_ADD_IMAGE")));
        JFileChooser chooser = waitForComponentInDialog(JFileChooser.class, 10000);
        onEdt(() -> {
            chooser.setSelectedFile(iso);
            chooser.approveSelection();
        });
        JTable table = onEdt(() -> find(dialog.getContentPane(), JTable.class));
        waitFor("the image listed", 10000, () -> table.getRowCount() == 1
                && ((JLabel) table.getModel().getValueAt(0, 2)).getText().endsWith(iso.getName()));
        // Ticks the image's row (column 2 holds its file name) for Mount Selected.
        onEdt(() -> table.setValueAt(Boolean.TRUE, 0, 0));
        clickLater(enabledButton(dialog.getContentPane(), AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED")));

        // The list is read only after Unmount All is enabled, which here marks the mount as done;
        // read earlier, it could still be the empty list of the login.
        JMenuItem unmountAll = enabledItem(VMUnmountAction.class);
        VMDriveList mounted = (VMDriveList) PropertyManager.getProperty("VM_DRIVELIST");
        assertEquals(1, mounted.getNumRemoteDrives());
        assertEquals(iso.getAbsolutePath(), mounted.getLocalDriveById(mounted.getRemoteDrive(0).getLocalDriveId()).getPath());
        clickLater(unmountAll);
        JDialog confirm = waitFor("the unmount question", 10000, () -> messageDialog(AppResourceManager.get("JFrameVirtualMedia_UNMOUNT_CONFIRM")));
        press(confirm, "Yes");
        // Mount Selected enabled again marks the unmount as finished.
        enabledItem(VMMountAction.class);
        waitFor("no drive left on the menu", 10000, () -> find(bar, VDiskMenuItem.class) == null);

        // Map Folder: the drive item shown names the folder, not the image made of it
        File folder = Files.createTempDirectory("shared").toFile();
        folder.deleteOnExit();
        // deleteOnExit deletes in reverse order of registration, so this file goes before its
        // folder, which must be empty to be deleted.
        Files.write(folder.toPath().resolve("readme.txt"), new byte[1]).toFile().deleteOnExit();
        clickLater(enabledItem(VMMountAction.class));
        MountSelectedDialog again = waitFor("mount selected dialog", 10000, () -> showingWindow(MountSelectedDialog.class, null));
        clickLater(button(again.getContentPane(), AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED_MAP_FOLDER")));
        JFileChooser folders = waitForComponentInDialog(JFileChooser.class, 10000);
        onEdt(() -> {
            folders.setSelectedFile(folder);
            folders.approveSelection();
        });
        clickLater(enabledButton(again.getContentPane(), AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED")));
        waitFor("the folder named on the drive item", 20000, () -> find(bar, VDiskMenuItem.class, mi -> mi.getText().startsWith(folder.getName())));
        VMDriveList withFolder = (VMDriveList) PropertyManager.getProperty("VM_DRIVELIST");
        // The drive's local path is the image made of the folder; it is marked here so it is
        // deleted at exit.
        new File(withFolder.getLocalDriveById(withFolder.getRemoteDrive(0).getLocalDriveId()).getPath()).deleteOnExit();
    }
}
