package com.valtarex.app.kvm.keyboard;

import static com.valtarex.app.kvm.ViewerTestSupport.onEdt;
import static com.valtarex.app.kvm.ViewerTestSupport.waitFor;

import appliance.ApplianceStandIn;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.macros.StandInViewer;
import com.valtarex.nuova.kvm.Main;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the viewer from its launcher (com.valtarex.nuova.kvm.Main) against the appliance stand-in
 * on 127.0.0.1, and reads the keyboard and mouse requests the stand-in receives, in order, for the
 * native keyboard and mouse tests. Keys and the mouse are driven through java.awt.Robot (XTEST),
 * so they reach the X server as a user's would.
 */
public final class KvmioTestViewer
{
    public final ApplianceStandIn appliance;
    public final Robot robot;

    private KvmioTestViewer(ApplianceStandIn appliance) throws Exception
    {
        this.appliance = appliance;
        robot = new Robot();
        // Each Robot event is followed by a 30 ms pause, so the X server and the viewer get key
        // and mouse events one at a time rather than in a burst.
        robot.setAutoDelay(30);
    }

    /** Starts the stand-in and the viewer, and waits until the video panel has the focus. */
    public static KvmioTestViewer start(String... extraArgs) throws Exception
    {
        StandInViewer.start(false, extraArgs);
        final KvmioTestViewer v = new KvmioTestViewer(StandInViewer.standIn);
        waitFor("the video panel to have the focus", 30000, new Callable<Boolean>()
        {
            public Boolean call()
            {
                // Without the library the viewer says so in a message box, which may come up
                // after the main window.
                StandInViewer.answerDialogs();
                DefaultViewerMainController c = Main.getMainController();
                // The controller, the panel, the session and its keyboard support appear one by
                // one while the viewer starts; until all of them exist this check returns false
                // and is tried again.
                if (c == null || c.getNormalVideoPanel() == null || c.getUISession() == null
                        || c.getUISession().getKeyboardSupport() == null)
                    return false;
                Component panel = c.getNormalVideoPanel().getComponent();
                if (!panel.isShowing())
                    return false;
                // Focus is only asked for here, because requestFocus may take effect later; the
                // check below can fail on this round and pass on a later one.
                if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != panel)
                    panel.requestFocus();
                return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == panel;
            }
        });
        if (v.appliance.waitForLine("VIDEO_ENABLE", 15000) == null)
            throw new AssertionError("the viewer did not get past the login");
        Thread.sleep(500);
        return v;
    }

    /**
     * Started in a JVM of its own (by SwingKeyboardSupportTest, with a java.library.path that
     * lacks the library): starts the stand-in and the viewer, prints which keyboard the viewer
     * uses, types NativeKeyboardTest.KEYS, and ends with a line "DONE" once the stand-in has
     * printed their requests.
     */
    public static void main(String[] args) throws Exception
    {
        KvmioTestViewer v = null;
        try
        {
            v = start();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            System.exit(1);
        }
        // Reached only when start returned, because a failure exits with 1, so v is set here; the
        // parent test reads this line to tell which keyboard was used.
        System.out.println("NATIVE_KEYBOARD=" + v.controller().getUISession().getKeyboardSupport().isNativeKeyboard());
        // Only lines after this count are matched, so requests sent during the login are left out.
        int from = lineCount();
        v.type(NativeKeyboardTest.KEYS);
        // DONE is printed even when fewer lines arrive within 5 s; the parent process compares the
        // KEY lines itself.
        waitForLines("KEY ", from, NativeKeyboardTest.USB.size(), 5000);
        System.out.println("DONE");
        System.exit(0);
    }

    public DefaultViewerMainController controller()
    {
        return Main.getMainController();
    }

    public Component videoPanel()
    {
        return controller().getNormalVideoPanel().getComponent();
    }

    /**
     * Gives the video panel the focus the way a user does, clicking into it when a closed dialog
     * has left the focus elsewhere (Xvfb has no window manager to hand it back).
     */
    public void focusVideoPanel() throws Exception
    {
        if (!onEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == videoPanel()))
        {
            java.awt.Point p = onEdt(new Callable<java.awt.Point>()
            {
                public java.awt.Point call()
                {
                    java.awt.Point p = videoPanel().getLocationOnScreen();
                    // This is the centre of the panel: for a panel at (100, 50) sized 800 x 600,
                    // the click lands at (500, 350).
                    p.translate(videoPanel().getWidth() / 2, videoPanel().getHeight() / 2);
                    return p;
                }
            });
            robot.mouseMove(p.x, p.y);
            robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        }
        waitFor("the video panel to have the focus", 10000, () -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == videoPanel());
        Thread.sleep(200);
    }

    /** The received lines that start with the prefix, from the index on. */
    public static List<String> lines(String prefix, int from)
    {
        return StandInViewer.standIn.lines(prefix, from);
    }

    public static int lineCount()
    {
        return StandInViewer.standIn.lineCount();
    }

    /** Waits until count lines with the prefix arrived after the index, and returns them. */
    public static List<String> waitForLines(final String prefix, final int from, final int count, long timeoutMs)
            throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMs;
        // Polls every 50 ms. On timeout it returns whatever arrived, so the caller's assertion
        // shows the difference.
        while (System.currentTimeMillis() < end && lines(prefix, from).size() < count)
            Thread.sleep(50);
        // The extra wait lets lines beyond count arrive, so an unexpected extra request shows up
        // in the caller's comparison.
        Thread.sleep(300);
        return lines(prefix, from);
    }

    /** Presses and releases each key; a negative code is held down (pressed) until the next positive one is done. */
    public void type(int... keys)
    {
        List<Integer> held = new ArrayList<Integer>();
        for (int k : keys)
        {
            if (k < 0)
            {
                robot.keyPress(-k);
                held.add(-k);
                continue;
            }
            robot.keyPress(k);
            robot.keyRelease(k);
            // Held keys are released after the plain key, last pressed first: {-SHIFT, B} gives
            // Shift down, B down, B up, Shift up.
            for (int i = held.size() - 1; i >= 0; i--)
                robot.keyRelease(held.get(i));
            held.clear();
        }
        robot.waitForIdle();
    }
}
