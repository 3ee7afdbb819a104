package com.valtarex.app.kvm.keyboard;

import static com.valtarex.app.kvm.ViewerTestSupport.PASSWORD;
import static com.valtarex.app.kvm.ViewerTestSupport.USER;
import static com.valtarex.app.kvm.ViewerTestSupport.button;
import static com.valtarex.app.kvm.ViewerTestSupport.clickLater;
import static com.valtarex.app.kvm.ViewerTestSupport.find;
import static com.valtarex.app.kvm.ViewerTestSupport.onEdt;
import static com.valtarex.app.kvm.ViewerTestSupport.waitFor;

import appliance.ApplianceStandIn;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.nuova.kvm.Main;
import com.valtarex.util.AppResourceManager;

import java.awt.Component;
import java.awt.Window;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Starts the viewer from its launcher (com.valtarex.nuova.kvm.Main) against the appliance stand-in
 * on 127.0.0.1, and keeps the keyboard and mouse requests the stand-in receives, in order, for the
 * native keyboard and mouse tests. Keys and the mouse are driven through java.awt.Robot (XTEST),
 * so they reach the X server as a user's would.
 */
public final class KvmioTestViewer
{
    public final ApplianceStandIn appliance;
    public final Robot robot;
    private static final List<String> LINES = new ArrayList<String>();

    private KvmioTestViewer(ApplianceStandIn appliance) throws Exception
    {
        this.appliance = appliance;
        robot = new Robot();
        robot.setAutoDelay(30);
    }

    /** Starts the stand-in and the viewer, and waits until the video panel has the focus. */
    public static KvmioTestViewer start(String... extraArgs) throws Exception
    {
        recordStandInLines();
        ApplianceStandIn appliance = new ApplianceStandIn(0, USER, PASSWORD);
        int port = appliance.start();
        List<String> args = new ArrayList<String>();
        args.add("ip=127.0.0.1");
        args.add("kmport=" + port);
        args.add("user=" + USER);
        args.add("passwd=" + PASSWORD);
        for (String a : extraArgs)
            args.add(a);
        final String[] argv = args.toArray(new String[0]);
        // The launcher shows the unencrypted-session question modally from its own thread.
        new Thread(new Runnable()
        {
            public void run()
            {
                Main.main(argv);
            }
        }, "launcher").start();
        final KvmioTestViewer v = new KvmioTestViewer(appliance);
        waitFor("the video panel to have the focus", 30000, new Callable<Boolean>()
        {
            public Boolean call()
            {
                // (read here, as the launcher loads the texts while this runs)
                String nativeLibraryMessage = AppResourceManager.get("Popup_NativeLibrary_Message");
                String accept = AppResourceManager.get("IDFF_CLEARTEXTDIALOG_ACCEPT_CLEARTEXTSESSION");
                String apply = AppResourceManager.get("IDFF_APPLY");
                // The viewer asks whether to accept the unencrypted session, and without the
                // library it says so in a message box.
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing())
                    {
                        AbstractButton b = button(w, accept);
                        if (b != null && !b.isSelected())
                        {
                            b.doClick();
                            clickLater(button(w, apply));
                        }
                        JOptionPane pane = find(w, JOptionPane.class);
                        if (pane != null && String.valueOf(pane.getMessage()).startsWith(nativeLibraryMessage))
                            pane.setValue(JOptionPane.OK_OPTION);
                    }
                DefaultViewerMainController c = Main.getMainController();
                if (c == null || c.getNormalVideoPanel() == null || c.getUISession() == null
                        || c.getUISession().getKeyboardSupport() == null)
                    return false;
                Component panel = c.getNormalVideoPanel().getComponent();
                if (!panel.isShowing())
                    return false;
                if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != panel)
                    panel.requestFocusInWindow();
                return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == panel;
            }
        });
        if (appliance.waitForLine("VIDEO_ENABLE", 15000) == null)
            throw new AssertionError("the viewer did not get past the login");
        Thread.sleep(500);
        return v;
    }

    /** Keeps each line the stand-in prints (one per request it receives). */
    private static void recordStandInLines()
    {
        System.setOut(new PrintStream(System.out, true)
        {
            @Override
            public void println(String line)
            {
                synchronized (LINES)
                {
                    LINES.add(line);
                }
                super.println(line);
            }
        });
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
        System.out.println("NATIVE_KEYBOARD=" + v.controller().getUISession().getKeyboardSupport().isNativeKeyboard());
        int from = lineCount();
        v.type(NativeKeyboardTest.KEYS);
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
        List<String> result = new ArrayList<String>();
        synchronized (LINES)
        {
            for (int i = from; i < LINES.size(); i++)
                if (LINES.get(i).startsWith(prefix))
                    result.add(LINES.get(i));
        }
        return result;
    }

    public static int lineCount()
    {
        synchronized (LINES)
        {
            return LINES.size();
        }
    }

    /** Waits until count lines with the prefix arrived after the index, and returns them. */
    public static List<String> waitForLines(final String prefix, final int from, final int count, long timeoutMs)
            throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end && lines(prefix, from).size() < count)
            Thread.sleep(50);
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
            for (int i = held.size() - 1; i >= 0; i--)
                robot.keyRelease(held.get(i));
            held.clear();
        }
        robot.waitForIdle();
    }
}
