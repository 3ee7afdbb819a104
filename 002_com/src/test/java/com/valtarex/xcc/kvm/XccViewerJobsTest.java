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

import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer's menu jobs that the xcc launcher offers on its own (colour mode, the status bar
 * item, manual scaling with man_scale=true) and the chat message's length limit, started from com.valtarex.xcc.kvm.Main against the
 * appliance stand-in (sending a chat line is NuovaViewerJobsTest's).
 */
public class XccViewerJobsTest
{
    private static MainWindow window;
    private static JMenuBar bar;

    @BeforeClass
    public static void startViewer() throws Exception
    {
        window = StandInViewer.start(true, "chat=true", "man_scale=true");
        bar = window.getJMenuBar();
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
        // the host still shows 1024 x 768, so the middle of the smaller picture is its middle
        onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
                400, 300, 0, false)));
        assertNotNull(standIn.waitForLine("MOUSE x=512 y=384", 5000));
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
            field.setText("");
            for (int i = 0; i < 300; i++)
                field.replaceSelection("x");
        });
        assertEquals(255, field.getText().length());
    }
}
