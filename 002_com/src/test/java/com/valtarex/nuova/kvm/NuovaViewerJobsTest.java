package com.valtarex.nuova.kvm;

import static com.valtarex.app.kvm.ViewerTestSupport.*;
import static com.valtarex.app.kvm.macros.StandInViewer.standIn;
import static org.junit.Assert.*;

import appliance.ApplianceStandIn;
import com.valtarex.app.components.MainWindow;
import com.valtarex.app.kvm.actions.CaptureToFileAction;
import com.valtarex.app.kvm.actions.FullScreenAction;
import com.valtarex.app.kvm.actions.HelpAction;
import com.valtarex.app.kvm.actions.MiniModeAction;
import com.valtarex.app.kvm.actions.NextBootAction;
import com.valtarex.app.kvm.actions.NormalWindowAction;
import com.valtarex.app.kvm.actions.PasteFromFileAction;
import com.valtarex.app.kvm.actions.PasteTextAction;
import com.valtarex.app.kvm.actions.PowerCycleAction;
import com.valtarex.app.kvm.actions.PowerOffAction;
import com.valtarex.app.kvm.actions.PowerOnAction;
import com.valtarex.app.kvm.actions.PowerRebootAction;
import com.valtarex.app.kvm.actions.ScalingAction;
import com.valtarex.app.kvm.actions.ShowChatDialogAction;
import com.valtarex.app.kvm.actions.VideoRefreshAction;
import com.valtarex.app.kvm.actions.ViewFitAction;
import com.valtarex.app.kvm.macros.StandInViewer;
import com.valtarex.app.stats.StatsDialogAction;
import com.valtarex.app.users.UserListDialogAction;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.PropertyManager;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer's menu jobs, started from the nuova launcher (Main.main, as a user starts it) against
 * the appliance stand-in on 127.0.0.1: each test chooses a menu item and checks the effect on
 * screen or at the stand-in.
 */
public class NuovaViewerJobsTest
{
    /**
     * The menu bar of the one viewer that every test in the class shares. Tests run against the
     * same live session, so each one starts from whatever state the test before it left.
     */
    private static JMenuBar bar;

    @BeforeClass
    public static void startViewer() throws Exception
    {
        // a host offering the next-boot menu sets NEXTBOOT before it starts the viewer
        PropertyManager.setProperty("NEXTBOOT", "1");
        // The class set-up waits here until the first frame has been decoded, for up to 10 s, so
        // no test starts before the session shows video.
        MainWindow window = StandInViewer.start(false, "chat=true");
        bar = window.getJMenuBar();
        // the viewer acknowledges a frame once it has decoded it
        assertNotNull(standIn.waitForLine("VIDEO_ACK", 10000));
    }

    /**
     * Waits until the test pattern is on screen (its top-left bar is white), read from the video
     * panel's own snapshot.
     */
    private static void videoOnScreen() throws Exception
    {
        waitFor("the test pattern on screen", 10000, () -> {
            BufferedImage shot = (BufferedImage) Main.getMainController().getNormalVideoPanel().createSnapshot();
            // Shifting by 8 and masking with 0xFF takes the green channel of the ARGB pixel. White
            // gives 255, and any value above 200 is counted as the white bar, which leaves room
            // for the reduced colour depth.
            return ((shot.getRGB(20, 20) >> 8) & 0xFF) > 200;
        });
    }

    @AfterClass
    public static void stop()
    {
        standIn.stop();
    }

    /**
     * Fails with the action's class name when no menu item is bound to it, so a missing item is
     * reported here rather than as a later NullPointerException.
     */
    private static JMenuItem item(Class<?> action)
    {
        JMenuItem mi = findItem(bar, action);
        assertNotNull("menu item for " + action.getSimpleName(), mi);
        return mi;
    }

    @Test
    public void mainWindowShowsAfterLogin()
    {
        // Startup already waited for the first frame, so the login line is logged by now and a 1 s
        // wait is enough.
        assertNotNull(standIn.waitForLine("LOGIN user=admin .*accepted", 1000));
        JFrame frame = Main.getMainController().getMainWindow();
        assertTrue(frame.isShowing());
        assertTrue(frame.getTitle().startsWith("Video Viewer"));
    }

    @Test
    public void captureToFileWritesTheScreen() throws Exception
    {
        File dir = Files.createTempDirectory("capture").toFile();
        videoOnScreen();
        clickLater(item(CaptureToFileAction.class));
        JFileChooser chooser = waitForComponentInDialog(JFileChooser.class, 5000);
        onEdt(() -> {
            chooser.setSelectedFile(new File(dir, "screen"));
            chooser.approveSelection();
        });
        // The chooser was given "screen" with no extension, and the capture must appear as
        // screen.png.
        File png = new File(dir, "screen.png");
        waitFor("the capture file", 5000, () -> png.length() > 0);
        // The file can have a non-zero length before it is fully written. Any read that fails or
        // returns null is retried until the PNG decodes.
        BufferedImage image = waitFor("a readable image", 5000, () -> {
            try { return ImageIO.read(png); } catch (Exception e) { return null; }
        });
        assertEquals(1024, image.getWidth());
        assertEquals(768, image.getHeight());
        // the video comes as 15-bit colour, so each channel matches to within its lost low bits
        for (int[] p : new int[][] { { 60, 100 }, { 330, 300 }, { 700, 500 }, { 520, 700 } })
        {
            int want = ApplianceStandIn.patternColor(p[0], p[1], 1024, 768);
            int got = image.getRGB(p[0], p[1]);
            // Shifts 0, 8 and 16 select blue, green and red. With 5 bits per channel the lowest 3
            // bits are lost, so each channel can be off by up to 7, which is within the tolerance
            // of 8.
            for (int shift = 0; shift < 24; shift += 8)
                assertEquals("pixel " + p[0] + "," + p[1], (want >> shift) & 0xFF, (got >> shift) & 0xFF, 8);
        }
    }

    @Test
    public void pasteClipboardTextTypesItsKeys()
    {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("ab"), null);
        JMenuItem paste = item(PasteTextAction.class);
        // Right after the clipboard changes the item may still be disabled, and a click on a
        // disabled item does nothing.
        waitFor("paste enabled", 5000, paste::isEnabled);
        clickLater(paste);
        assertNotNull(standIn.waitForLine("KEY usb=0x04 press", 5000));
        assertNotNull(standIn.waitForLine("KEY usb=0x05 press", 5000));
    }

    @Test
    public void pasteTextFileTypesItsKeys() throws Exception
    {
        File text = File.createTempFile("paste", ".txt");
        // US-ASCII gives one byte per character. "x" and "y" then become the HID usages 0x1b and
        // 0x1c.
        Files.write(text.toPath(), "xy".getBytes("US-ASCII"));
        clickLater(item(PasteFromFileAction.class));
        JFileChooser chooser = waitForComponentInDialog(JFileChooser.class, 5000);
        onEdt(() -> {
            chooser.setSelectedFile(text);
            chooser.approveSelection();
        });
        assertNotNull(standIn.waitForLine("KEY usb=0x1b press", 5000));
        assertNotNull(standIn.waitForLine("KEY usb=0x1c press", 5000));
    }

    @Test
    public void refreshVideoAsksForAFullFrame()
    {
        // the viewer's own refresh after the display resolution response is frame 2, so the test
        // counts the frames sent
        assertNotNull(standIn.waitForLine("FRAME_SENT .* n=2$", 5000));
        // With a time-out of 0, only frames already logged are matched. The loop stops at the
        // first frame number not yet sent. For example, if frames 1 to 3 are logged, sent ends at
        // 3 and the refresh must produce n=4. The "$" keeps n=1 from matching n=10.
        int sent = 0;
        while (standIn.waitForLine("FRAME_SENT .* n=" + (sent + 1) + "$", 0) != null)
            sent++;
        clickLater(item(VideoRefreshAction.class));
        assertNotNull(standIn.waitForLine("FRAME_SENT .* n=" + (sent + 1) + "$", 5000));
    }

    @Test
    public void fitWindowSizesTheWindowToTheVideo()
    {
        MainWindow window = Main.getMainController().getMainWindow();
        // The window is shrunk first so that reaching a width of at least 1024 shows the fit
        // really resized it.
        onEdt(() -> window.setSize(500, 400));
        clickLater(item(ViewFitAction.class));
        waitFor("window fitted to the video", 5000, () -> window.getWidth() >= 1024);
    }

    @Test
    public void scalingOnAndOff()
    {
        MainWindow window = Main.getMainController().getMainWindow();
        java.awt.Component video = Main.getMainController().getNormalVideoPanel().getComponent();
        onEdt(() -> window.setSize(600, 500));
        JMenuItem scaling = item(ScalingAction.class);
        // The starting state is read first, so the test works from either setting and leaves
        // scaling as it found it after two clicks.
        boolean before = CMDUtil.isScalingOn();
        // scaled, the 1024-pixel video shrinks into the 600-pixel window; unscaled it keeps its size
        clickLater(scaling);
        // The video panel is narrower than 1024 exactly when scaling is on. For example, starting
        // unscaled, the first click must bring the width below 1024.
        waitFor("scaling switched", 5000,
                () -> CMDUtil.isScalingOn() != before && (video.getWidth() < 1024) == !before);
        clickLater(scaling);
        waitFor("scaling switched back", 5000,
                () -> CMDUtil.isScalingOn() == before && (video.getWidth() < 1024) == before);
    }

    @Test
    public void fullScreenAndBack()
    {
        CiscoViewerMainController c = Main.getMainController();
        clickLater(item(FullScreenAction.class));
        waitFor("full screen window", 5000, () -> c.getFullScreenWindow().isShowing());
        // The full-screen menu offers either a normal-window item or the full-screen item as a
        // toggle, and either one returns to the main window.
        JMenuItem normal = findItem(c.getFullScreenWindowMenu(), NormalWindowAction.class);
        if (normal == null)
            normal = findItem(c.getFullScreenWindowMenu(), FullScreenAction.class);
        clickLater(normal);
        waitFor("main window back", 5000,
                () -> c.getMainWindow().isShowing() && !c.getFullScreenWindow().isShowing());
    }

    @Test
    public void miniModeAndBack()
    {
        CiscoViewerMainController c = Main.getMainController();
        java.awt.Component mini = c.getMiniModeVideoPanel().getComponent();
        clickLater(item(MiniModeAction.class));
        waitFor("mini window", 5000, () -> mini.isShowing() && !c.getMainWindow().isShowing());
        // a double click on the thumbnail brings the normal window back
        onEdt(() -> mini.dispatchEvent(new java.awt.event.MouseEvent(mini,
                java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 10, 10, 2, false,
                java.awt.event.MouseEvent.BUTTON1)));
        waitFor("main window back", 5000, () -> c.getMainWindow().isShowing() && !mini.isShowing());
    }

    @Test
    public void userListShowsTheSessionUsers()
    {
        clickLater(item(UserListDialogAction.class));
        JDialog d = waitForDialog("User List", 5000);
        JTable table = find(d, JTable.class);
        // Column 1 of the first row must hold the logged-in user's name.
        waitFor("the user's row", 5000, () -> table.getRowCount() > 0 && USER.equals(table.getValueAt(0, 1)));
    }

    @Test
    public void statisticsShowTheFrameRate()
    {
        clickLater(item(StatsDialogAction.class));
        JDialog d = waitForDialog("Statistics", 5000);
        // the first field is the frame rate: the frames decoded in the last five one-second samples, over 5
        JTextField rate = find(d, JTextField.class);
        // frames that come before the session's first sample are not counted: refresh until one is,
        // then wait until it has left the five samples
        JMenuItem refresh = item(VideoRefreshAction.class);
        // Refreshes up to 10 times, 1.5 s apart (about 15 s in all), until the rate shows a
        // non-zero value.
        for (int i = 0; i < 10 && "0.0".equals(rate.getText()); i++)
        {
            clickLater(refresh);
            sleep(1500);
        }
        // The five-sample window must be empty before frames are counted, or older frames would
        // raise the rate.
        waitFor("no frames in the last five samples", 10000, () -> "0.0".equals(rate.getText()));
        int before = standIn.lines("FRAME_SENT", 0).size();
        for (int i = 0; i < 3; i++)
            clickLater(refresh);
        waitFor("three frames sent", 5000, () -> standIn.lines("FRAME_SENT", 0).size() == before + 3);
        // For example, 3 frames over 5 samples is 3 / 5.0 = 0.6, shown as "0.6".
        String sent = new DecimalFormat("0.0").format((standIn.lines("FRAME_SENT", 0).size() - before) / 5.0);
        waitFor("frame rate " + sent, 5000, () -> sent.equals(rate.getText()));
        // The dialog is hidden so it does not stay open over the shared window for the later
        // tests.
        onEdt(() -> d.setVisible(false));
    }

    @Test
    public void powerOnOffRebootCycleReachTheAppliance()
    {
        // each command comes back as the server's new power state, which the viewer keeps for its status bar
        Object[][] jobs = { { PowerOffAction.class, "2", "StatusBar_Power_OFF" },
                { PowerOnAction.class, "1", "StatusBar_Power_ON" }, { PowerRebootAction.class, "4", "StatusBar_Power_ON" },
                { PowerCycleAction.class, "3", "StatusBar_Power_ON" } };
        for (Object[] job : jobs)
        {
            JMenuItem mi = item((Class<?>) job[0]);
            // An item can be disabled in the current power state. The test waits up to 10 s rather
            // than click a disabled item, which would do nothing.
            waitFor(mi.getText() + " enabled", 10000, mi::isEnabled);
            clickLater(mi);
            JDialog d = waitForDialog("Power Control", 5000);
            press(d, "Yes");
            // The anchors stop a state value from matching a longer one.
            assertNotNull(standIn.waitForLine("^POWER server=server-1 state=" + job[1] + "$", 5000));
            String status = AppResourceManager.get((String) job[2]);
            waitFor("power status " + status, 5000, () -> status.equals(PropertyManager.getStringProperty("POWER_STATUS")));
        }
    }

    @Test
    public void nextBootDeviceChoiceReachesTheAppliance()
    {
        // Waits until the menu holds more than one item, so at least one entry besides a lone one
        // is present.
        JMenu boot = waitFor("the boot devices", 10000, () -> {
            JMenu m = findMenu(bar, "Next Boot Device");
            return m != null && m.getItemCount() > 1 ? m : null;
        });
        JMenuItem device = null;
        for (int i = 0; i < boot.getItemCount(); i++)
        {
            JMenuItem mi = boot.getItem(i);
            // JMenu.getItem returns null for separators, and the "No override" entry selects no
            // device, so both are skipped.
            if (mi != null && mi.getAction() instanceof NextBootAction && !"No override".equals(mi.getText()))
            {
                device = mi;
                break;
            }
        }
        assertNotNull("a boot device item", device);
        clickLater(device);
        press(waitForDialog("Next Boot Device", 5000), "OK");
        assertNotNull(standIn.waitForLine("BOOT_DEVICE_SELECT", 5000));
    }

    @Test
    public void chatSendsALine()
    {
        // this launcher offers chat only when the appliance speaks APCP 258 or later
        clickLater(waitFor("the chat menu item", 5000, () -> findItem(bar, ShowChatDialogAction.class)));
        JDialog d = waitForDialog("Chat", 5000);
        JTextField field = find(d, JTextField.class);
        onEdt(() -> {
            field.setText("hello there");
            // setText alone fires no key event. A KEY_RELEASED is dispatched as real typing would,
            // before Send is pressed.
            field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_RELEASED,
                    System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_E, 'e'));
        });
        press(d, "Send");
        assertNotNull(standIn.waitForLine("CHAT from=admin text=hello there", 5000));
    }

    @Test
    public void helpContents()
    {
        clickLater(item(HelpAction.class));
        JDialog help = waitForDialog("Help", 5000);
        press(help, "OK");
    }
}
