package com.valtarex.app.kvm.dvr.player;

import static com.valtarex.app.kvm.ViewerTestSupport.*;
import static org.junit.Assert.*;

import appliance.ApplianceStandIn;
import com.sun.net.httpserver.HttpServer;
import com.valtarex.api.viewer.RPAPIClientViewer;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.kvm.dvr.player.actions.DVRPlayerFileOpenAction;
import com.valtarex.app.kvm.export.ExportControlAction;
import com.valtarex.app.kvm.export.ExportDialogPanel;
import com.valtarex.app.kvm.export.MovieMaker;
import com.valtarex.app.ui.UIDVRPlayerListenerAdapter;
import com.valtarex.kvm.decoder.dvr.DVRFileHeader;
import com.valtarex.nuova.kvm.CiscoViewerMainController;
import com.valtarex.nuova.kvm.Main;
import com.valtarex.util.PropertyManager;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stand-alone DVR player (nuova launcher with dvrplayer=true): a recording of a session with
 * the appliance stand-in, fetched over http at start with the progress dialog, opened from a file,
 * refused when it is no recording, and exported (export=1) to a QuickTime movie.
 */
public class DVRPlayerTest
{
    private static File dir;
    private static File recording;
    private static HttpServer http;
    /**
     * volatile: written by the watch thread and read by the set-up and test threads.
     */
    private static volatile boolean progressShown;
    private static CiscoViewerMainController controller;
    private static final List<String> modes = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void recordThenStartPlayer() throws Exception
    {
        dir = Files.createTempDirectory("dvrplayer").toFile();
        // Recorded before the player starts, with a viewer opened directly rather than through the
        // launcher.
        recording = record(new File(dir, "session.dvc"));

        // the recording on a local web server, sent slowly so the download takes a while
        final byte[] bytes = Files.readAllBytes(recording.toPath());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/session.dvc", ex -> {
            ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
            // The full length is announced, but the body comes in two halves 1.5 s apart (1001
            // bytes: 500, then 501), so the progress dialog stays up long enough to be seen.
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream o = ex.getResponseBody())
            {
                o.write(bytes, 0, bytes.length / 2);
                o.flush();
                sleep(1500);
                o.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
            }
        });
        // what a web server sends in place of a recording when the session has expired
        http.createContext("/expired.dvc", ex -> {
            // Sent with status 200, so the player can only refuse it by its content.
            byte[] page = "<html>login</html>".getBytes();
            ex.getResponseHeaders().add("Content-Type", "text/html");
            ex.sendResponseHeaders(200, page.length);
            try (OutputStream o = ex.getResponseBody())
            {
                o.write(page);
            }
        });
        http.start();
        // Polls every 50 ms until the progress dialog is seen once. It is a daemon, so it cannot
        // keep the JVM alive if the dialog never shows.
        Thread watch = new Thread(() -> {
            while (!progressShown)
            {
                if (showingWindow(DVRPlayerProgressBar.class, null) != null)
                    progressShown = true;
                sleep(50);
            }
        });
        watch.setDaemon(true);
        watch.start();

        // export=1 gives the menu item that the export test uses.
        final String[] args = { "dvrplayer=true", "export=1",
                "playbackUrl=http://127.0.0.1:" + http.getAddress().getPort() + "/session.dvc" };
        new Thread(() -> Main.main(args), "player-main").start();
        controller = waitFor("player window", 20000, () -> {
            CiscoViewerMainController c = Main.getMainController();
            return c != null && c.getMainWindow() != null && c.getMainWindow().isShowing() ? c : null;
        });
        // the tests load other recordings through the same controller, so the one given at start-up is
        // fetched first
        waitFor("the start-up recording fetched", 20000,
                () -> progressShown && showingWindow(DVRPlayerProgressBar.class, null) == null);
        controller.getUISession().addUIDVRPlayerListener(new UIDVRPlayerListenerAdapter() {
            public void onDVRPlaybackModeChanged(RPConstants.RP_PLAYBACK_MODE mode, RPConstants.RP_PLAYBACK_STATUS status)
            {
                modes.add(mode + " " + status);
            }
        });
    }

    /** Records a dozen refreshed frames of the appliance's test pattern at 1280x1024, as the live toolbar does. */
    private static File record(File file) throws Exception
    {
        ApplianceStandIn appliance = new ApplianceStandIn(0, USER, PASSWORD);
        // 1280x1024 is also the resolution that the export test chooses and checks.
        appliance.setSize(1280, 1024);
        int port = appliance.start();
        // Set in PropertyManager, so that this viewer may record without the launcher.
        PropertyManager.setProperty("CAPABILITY_DVR_PLAYER", "ENABLE");
        PropertyManager.setProperty("CAPABILITY_DVR_RECORDER", "ENABLE");
        PropertyManager.setProperty("dvr", "2");
        RPAPIClientViewer viewer = new RPAPIClientViewer();
        assertEquals(RPConstants.RP_RET_CODE.RET_SUCCESS, viewer.openViewerClient("127.0.0.1", port, port));
        assertEquals(RPConstants.RP_RET_CODE.RET_SUCCESS,
                viewer.requestSessionLogin(USER, PASSWORD, RPConstants.RP_SESSION_REQUEST.REQUEST_NORMAL));
        assertNotNull(appliance.waitForLine("VIDEO_ACK", 10000));
        viewer.setDVRPersistantRecordStart(file.getPath(), 100L * 1024 * 1024);
        // Eleven refreshes 300 ms apart; at least two frames must reach the file.
        for (int i = 0; i < 11; i++)
        {
            sleep(300);
            viewer.requestVideoRefresh();
        }
        sleep(400);
        viewer.setDVRPersistantRecordStop();
        waitFor("the recording", 5000, () -> {
            DVRFileHeader h = dvrHeader(file);
            return h != null && h.getTotalNoOfFrames() >= 2;
        });
        viewer.closeViewerClient();
        appliance.stop();
        // dvr is set to null again, so the launcher started afterwards does not get the recorder's
        // dvr=2.
        PropertyManager.setProperty("dvr", null);
        return file;
    }

    @AfterClass
    public static void stop()
    {
        if (http != null)
            http.stop(0);
    }

    /**
     * The video panel shows the recorded test pattern: a white bar at the left, blue further right.
     * Read from the panel's own snapshot: without a window manager the window's place on the screen
     * is not always the one Java reports.
     */
    private static void patternOnScreen() throws Exception
    {
        waitFor("the recorded pattern on screen", 10000, () -> {
            BufferedImage shot = (BufferedImage) controller.getNormalVideoPanel().createSnapshot();
            // Near the top left it must be light (green above 200); at 13/16 of the width it must
            // be blue.
            return new Color(shot.getRGB(20, 20)).getGreen() > 200
                    && new Color(shot.getRGB(shot.getWidth() * 13 / 16, 20)).getBlue() > 200;
        });
    }

    private static void open(File file)
    {
        clickLater(findItem(controller.getMainWindow().getJMenuBar(), DVRPlayerFileOpenAction.class));
        JFileChooser chooser = waitForComponentInDialog(JFileChooser.class, 5000);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    @Test
    public void fetchesTheRecordingOverHttpWithTheProgressDialogAndPlaysIt() throws Exception
    {
        assertTrue("progress dialog shown", progressShown);
        patternOnScreen();
        waitFor("the progress dialog closed", 5000, () -> showingWindow(DVRPlayerProgressBar.class, null) == null);
    }

    @Test
    public void opensARecordedFileAndPlaysIt() throws Exception
    {
        modes.clear();
        open(recording);
        waitFor("playback started in " + modes, 10000, () -> modes.contains("PERSISTENT_PLAYBACK PLAYBACK_STARTED"));
        patternOnScreen();
        assertTrue(controller.getMainWindow().getTitle().endsWith(" - session.dvc"));
    }

    @Test
    public void refusesAWrongOrTruncatedFile() throws Exception
    {
        File wrong = new File(dir, "wrong.dvc");
        // More than 48 bytes, so the file is refused for its content and not for its length.
        Files.write(wrong.toPath(), "not a recording at all, just some text of more than 48 bytes".getBytes());
        File truncated = new File(dir, "truncated.dvc");
        // The real header followed by only 12 more bytes.
        Files.write(truncated.toPath(), Arrays.copyOf(Files.readAllBytes(recording.toPath()), 60));
        for (File f : new File[] { wrong, truncated })
        {
            open(f);
            JOptionPane pane = waitForComponentInDialog(JOptionPane.class, 5000);
            assertEquals(f.getName(), "The file is not a valid recording.", pane.getMessage());
            // Setting the value closes the message dialog.
            onEdt(() -> pane.setValue(JOptionPane.OK_OPTION));
        }
    }

    @Test
    public void refusesAnErrorPageInPlaceOfTheRecording() throws Exception
    {
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/expired.dvc";
        // Starts as true, so the test fails if loadURL has not returned false within the join.
        final boolean[] loaded = { true };
        // On its own thread, because loadURL does not return until the message is answered.
        Thread t = new Thread(() -> loaded[0] = controller.getDVRPlayerController().loadURL(url));
        t.start();
        JOptionPane pane = waitForComponentInDialog(JOptionPane.class, 5000);
        assertEquals("The recording could not be downloaded.\n\n" + url, pane.getMessage());
        onEdt(() -> pane.setValue(JOptionPane.OK_OPTION));
        t.join(5000);
        assertFalse(loaded[0]);
    }

    @Test
    public void exportsTheRecordingToAMovieOfTheRecordedScreens() throws Exception
    {
        File movie = new File(dir, "session.mov");
        clickLater(findItem(controller.getMainWindow().getJMenuBar(), ExportControlAction.class));
        ExportDialogPanel panel = waitForComponentInDialog(ExportDialogPanel.class, 5000);
        clickLater(field(panel, "btnInputBrowse"));
        JFileChooser in = waitForComponentInDialog(JFileChooser.class, 5000);
        onEdt(() -> {
            in.setSelectedFile(recording);
            in.approveSelection();
        });
        waitFor("input chosen", 5000, () -> !in.isShowing());
        clickLater(field(panel, "btnOutputBrowse"));
        JFileChooser out = waitForComponentInDialog(JFileChooser.class, 5000);
        onEdt(() -> {
            out.setSelectedFile(movie);
            out.approveSelection();
        });
        JButton export = field(panel, "btnExport");
        waitFor("export enabled", 5000, () -> export.isEnabled());
        JComboBox<?> resolution = field(panel, "cboRes");
        // Must match the 1280x1024 that is checked in the first image below.
        onEdt(() -> resolution.setSelectedItem("1280 x 1024"));
        clickLater(export);
        JLabel status = field(panel, "lblStatus");
        waitFor("export complete", 20000, () -> "The export is complete.".equals(status.getText()));

        // the movie is closed once the last frame is written: it then holds one video track
        // with every frame of the recording, JPEG images of the recorded pattern at the size chosen
        waitFor("the movie's frames", 10000, () -> frames(movie) > 0);
        assertEquals(dvrHeader(recording).getTotalNoOfFrames(), frames(movie));
        byte[] b = Files.readAllBytes(movie.toPath());
        BufferedImage first = null;
        // The first JPEG in the movie is found by its start-of-image marker 0xFF 0xD8 and read
        // from there.
        for (int i = 0; i < b.length - 1 && first == null; i++)
            if ((b[i] & 0xFF) == 0xFF && (b[i + 1] & 0xFF) == 0xD8)
                first = ImageIO.read(new ByteArrayInputStream(b, i, b.length - i));
        assertNotNull(first);
        assertEquals(1280, first.getWidth());
        assertEquals(1024, first.getHeight());
        for (int bar = 0; bar < 8; bar++)
        {
            // Bar b is centred at x = 128b + 64 of a 1024-wide pattern and at x = 160b + 80 of the
            // 1280-wide movie; bar 3 gives 448 and 560.
            int expected = ApplianceStandIn.patternColor(bar * 128 + 64, 100, 1024, 768);
            int actual = first.getRGB(bar * 160 + 80, 60);
            for (int shift = 0; shift <= 16; shift += 8)
                assertEquals("bar " + bar, (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 40);
        }
    }

    /**
     * The timeout turns a hanging stopExport into a failure.
     */
    @Test(timeout = 15000)
    public void anExportToAFolderThatIsMissingStillStops() throws Exception
    {
        MovieMaker maker = new MovieMaker();
        // The folder does not exist, so the movie cannot be written, yet stopExport must still
        // return true.
        maker.initExport(new File(dir, "missing/movie.mov").getPath(), 64, 48);
        maker.pushImageInfo(Arrays.asList(100, new File(dir, "frame.jpg").getPath()));
        assertTrue(maker.stopExport());
    }

    private static long frames(File movie)
    {
        try
        {
            org.monte.media.quicktime.QuickTimeReader reader = new org.monte.media.quicktime.QuickTimeReader(movie);
            try
            {
                // The chunk count of the single track is taken as the frame count. Anything other
                // than one track counts as 0.
                return reader.getTrackCount() == 1 ? reader.getChunkCount(0) : 0;
            }
            finally
            {
                reader.close();
            }
        }
        catch (Exception e)
        {
            // A movie that is still incomplete or unreadable counts as 0, and the caller polls
            // again.
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception
    {
        // getDeclaredField finds only fields declared by the object's own class, not by its
        // superclasses.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
