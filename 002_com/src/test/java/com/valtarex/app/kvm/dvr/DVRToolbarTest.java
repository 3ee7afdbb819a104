package com.valtarex.app.kvm.dvr;

import static com.valtarex.app.kvm.ViewerTestSupport.*;
import static org.junit.Assert.*;

import appliance.ApplianceStandIn;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.kvm.dvr.player.actions.DVRPlayerViewToolAction;
import com.valtarex.app.ui.UIDVRPlayerListenerAdapter;
import com.valtarex.kvm.decoder.dvr.DVRFileHeader;
import com.valtarex.nuova.kvm.CiscoViewerMainController;
import com.valtarex.nuova.kvm.Main;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The DVR toolbar of a live session (nuova launcher with dvr=2) against the appliance stand-in:
 * recording the session to a file, and playing the continuous recording back in the toolbar.
 */
public class DVRToolbarTest
{
    private static ApplianceStandIn appliance;
    private static CiscoViewerMainController controller;
    private static DVRToolbarPanel panel;
    /**
     * The player's listener is called from the viewer's threads while the tests read the list.
     */
    private static final List<String> modes = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void startViewer() throws Exception
    {
        appliance = new ApplianceStandIn(0, USER, PASSWORD);
        int port = appliance.start();
        final String[] args = { "ip=127.0.0.1", "kmport=" + port, "user=" + USER, "passwd=" + PASSWORD, "dvr=2" };
        new Thread(() -> Main.main(args), "viewer-main").start();
        acceptUnencryptedSession();
        controller = waitFor("main window", 20000, () -> {
            CiscoViewerMainController c = Main.getMainController();
            return c != null && c.getMainWindow() != null && c.getMainWindow().isShowing() ? c : null;
        });
        // Waits until video flows, so that recordings and playback have frames.
        assertNotNull(appliance.waitForLine("VIDEO_ACK", 10000));
        // Registered once for the whole class, so every test shares modes; pressAndWait clears it.
        controller.getUISession().addUIDVRPlayerListener(new UIDVRPlayerListenerAdapter() {
            public void onDVRPlaybackModeChanged(RPConstants.RP_PLAYBACK_MODE mode, RPConstants.RP_PLAYBACK_STATUS status)
            {
                modes.add(mode + " " + status);
            }

            public void onDVRPlaybackSpeedChanged(RPConstants.RP_DVR_PLAYBACK_SPEED speed)
            {
                modes.add(speed.toString());
            }
        });
        // Tools > Recorder Toolbar
        JMenuItem item = findItem(controller.getMainWindow().getJMenuBar(), DVRPlayerViewToolAction.class);
        assertNotNull(item);
        clickLater(item);
        panel = waitForComponentInDialog(DVRToolbarPanel.class, 5000);
    }

    @AfterClass
    public static void stop()
    {
        appliance.stop();
    }

    private static JButton button(String field) throws Exception
    {
        // The buttons are found by DVRToolbarPanel's field names; renaming a field breaks these
        // tests.
        java.lang.reflect.Field f = DVRToolbarPanel.class.getDeclaredField(field);
        f.setAccessible(true);
        return (JButton) f.get(panel);
    }

    /** Record, a still screen for 1.5 s, Stop: the header of the file written. */
    private static DVRFileHeader recordStillScreen(String name) throws Exception
    {
        File dir = Files.createTempDirectory("dvr").toFile();
        JButton record = button("btnRecord");
        assertTrue(record.isShowing());
        clickLater(record);
        JFileChooser chooser = waitForComponentInDialog(JFileChooser.class, 5000);
        onEdt(() -> {
            chooser.setSelectedFile(new File(dir, name));
            chooser.approveSelection();
        });
        // The record button's tooltip serves as the recording state: "Stop recording" while it
        // records.
        waitFor("recording started", 5000, () -> "Stop recording".equals(record.getToolTipText()));
        sleep(1500);
        clickLater(record);
        waitFor("recording stopped", 5000, () -> "Start recording".equals(record.getToolTipText()));
        // The recorder appends ".dvc" to the chosen name.
        File file = new File(dir, name + ".dvc");
        return waitFor("the recording's header", 5000, () -> {
            DVRFileHeader h = dvrHeader(file);
            // The file may still be written after Stop, so the wait lasts until its header counts
            // a frame.
            return h != null && h.getTotalNoOfFrames() >= 1 ? h : null;
        });
    }

    @Test
    public void persistentRecordingWritesTheSessionToAFile() throws Exception
    {
        // the screen does not change: the recording holds the one reference frame the recorder
        // asks for, and lasts until Stop, also while Record continuously is on
        DVRFileHeader header = recordStillScreen("session");
        assertEquals("KVMDVR", header.getTag());
        assertTrue("total time " + header.getTotalTime(), header.getTotalTime() >= 1000);
        // 300 MiB as a long: 314,572,800 bytes.
        controller.getClientViewer().startDVRContinuousRecording(300L * 1024 * 1024);
        header = recordStillScreen("continuous");
        controller.getClientViewer().stopDVRContinuousRecording();
        assertTrue("total time " + header.getTotalTime(), header.getTotalTime() >= 1000);
    }

    /** Presses the toolbar button and waits for the player's answer. */
    private static void pressAndWait(String field, String... events) throws Exception
    {
        // Cleared before the click, so answers to an earlier press cannot satisfy the wait.
        modes.clear();
        clickLater(button(field));
        // Each expected answer is waited for in turn, but contains does not check their order.
        for (String e : events)
            waitFor(e + " after " + field + " in " + modes, 10000, () -> modes.contains(e));
    }

    @Test
    public void continuousRecordingPlaysBackInTheToolbar() throws Exception
    {
        // what Session Options > Recording > Record continuously does on Apply
        controller.getClientViewer().startDVRContinuousRecording(300L * 1024 * 1024);
        // Three refreshes 700 ms apart, then 700 ms more, give the continuous recording about 2.8
        // s of frames before playback starts.
        for (int i = 0; i < 3; i++)
        {
            sleep(700);
            controller.getClientViewer().requestVideoRefresh();
        }
        sleep(700);
        pressAndWait("btnPlayPause", "CONTINUOUS_PLAYBACK PLAYBACK_STARTED", "DVR_SPEED_PAUSED");
        pressAndWait("btnSkipBack", "DVR_SPEED_REGULAR");
        pressAndWait("btnForward", "DVR_SPEED_FORWARD_10X");
        pressAndWait("btnRetStart", "CONTINUOUS_PLAYBACK PLAYBACK_STARTED", "DVR_SPEED_REGULAR");
        pressAndWait("btnLive", "LIVE PLAYBACK_STOPPED");
        pressAndWait("btnPlayPause", "CONTINUOUS_PLAYBACK PLAYBACK_STARTED");
        pressAndWait("btnForwardEnd", "LIVE PLAYBACK_STOPPED");
        controller.getClientViewer().stopDVRContinuousRecording();
    }
}
