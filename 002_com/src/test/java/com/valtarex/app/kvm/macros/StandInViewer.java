package com.valtarex.app.kvm.macros;

import static com.valtarex.app.kvm.ViewerTestSupport.PASSWORD;
import static com.valtarex.app.kvm.ViewerTestSupport.USER;
import static com.valtarex.app.kvm.ViewerTestSupport.button;
import static com.valtarex.app.kvm.ViewerTestSupport.clickLater;
import static com.valtarex.app.kvm.ViewerTestSupport.find;
import static com.valtarex.app.kvm.ViewerTestSupport.onEdt;
import static com.valtarex.app.kvm.ViewerTestSupport.showingWindow;
import static com.valtarex.app.kvm.ViewerTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;

import com.valtarex.app.components.ClearTextSessionsDialog;
import com.valtarex.app.components.MainWindow;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import appliance.ApplianceStandIn;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

/**
 * Test support: starts the appliance stand-in and a viewer launcher against it the way a user
 * does (its main with ip=, kmport=, user=, passwd=), and answers the start-up dialogs.
 */
public final class StandInViewer
{
    public static ApplianceStandIn standIn;

    private StandInViewer()
    {
    }

    /**
     * Starts the stand-in and the nuova (or xcc) launcher, with settings kept in a fresh
     * preferences folder, and waits until the main window shows the session.
     */
    public static MainWindow start(boolean xcc, String... moreArgs) throws Exception
    {
        // Each start gets its own preferences folder, so stored macros and options never carry
        // over from another run. The folder must be set before the viewer first uses preferences.
        File prefs = Files.createTempDirectory("viewer-prefs").toFile();
        prefs.deleteOnExit();
        System.setProperty("java.util.prefs.userRoot", prefs.getPath());
        // The locale is fixed so the texts the tests look up or compare do not depend on the
        // machine.
        Locale.setDefault(Locale.US);

        standIn = new ApplianceStandIn(0, USER, PASSWORD);
        int port = standIn.start();
        // The four fixed arguments come first, and the caller's extras (e.g. dvr=2) follow from
        // index 4.
        final String[] args = new String[4 + moreArgs.length];
        args[0] = "ip=127.0.0.1";
        args[1] = "kmport=" + port;
        args[2] = "user=" + USER;
        args[3] = "passwd=" + PASSWORD;
        System.arraycopy(moreArgs, 0, args, 4, moreArgs.length);

        Thread main = new Thread(new Runnable()
        {
            public void run()
            {
                if (xcc)
                {
                    com.valtarex.xcc.kvm.Main.main(args);
                }
                else
                {
                    com.valtarex.nuova.kvm.Main.main(args);
                }
            }
        }, "launcher");
        // The thread is a daemon, so a launcher main that never returns cannot keep the JVM alive.
        main.setDaemon(true);
        main.start();

        // The line is matched as a regex; ".*" skips whatever stands between the user and
        // "accepted".
        assertNotNull("login at the stand-in", standIn.waitForLine("LOGIN user=" + USER + " .*accepted", 20000));
        return waitFor("the main window", 20000, () -> {
            // Start-up dialogs are answered on every poll. The main window counts only once none
            // of them shows, since it may already be visible behind them.
            answerDialogs();
            return otherDialogShowing() ? null : showingWindow(MainWindow.class, null);
        });
    }

    /** accepts the unencrypted-session question and closes plain messages (e.g. no native library) */
    public static void answerDialogs()
    {
        for (Window w : Window.getWindows())
        {
            if (!w.isShowing())
            {
                continue;
            }
            if (w instanceof ClearTextSessionsDialog)
            {
                // The accept choice is made first, so that Apply takes it.
                button(w, AppResourceManager.get("IDFF_CLEARTEXTDIALOG_ACCEPT_CLEARTEXTSESSION")).doClick();
                clickLater(button(w, AppResourceManager.get("IDFF_APPLY")));
            }
            else if (find(w, JOptionPane.class) != null)
            {
                clickLater(find(w, AbstractButton.class));
            }
        }
    }

    private static boolean otherDialogShowing()
    {
        return showingWindow(Window.class,
                w -> w instanceof ClearTextSessionsDialog || find(w, JOptionPane.class) != null) != null;
    }

    /** turns keyboard pass-through on, as Apply in the options dialog's general tab does */
    public static void passThroughOn() throws Exception
    {
        onEdt(() -> {
            // The property is set on the event thread, as the options dialog's Apply does.
            PropertyManager.setProperty("KEYBOARD_PASSTHROUGH", Boolean.TRUE);
        });
    }

    /** waits for a stand-in line, failing the test if it does not come */
    public static String expectLine(String regex) throws Exception
    {
        String line = standIn.waitForLine(regex, 10000);
        assertNotNull("stand-in received " + regex, line);
        return line;
    }
}
