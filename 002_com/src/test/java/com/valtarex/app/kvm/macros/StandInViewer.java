package com.valtarex.app.kvm.macros;

import static org.junit.Assert.assertNotNull;

import com.valtarex.app.components.ClearTextSessionsDialog;
import com.valtarex.app.components.MainWindow;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import appliance.ApplianceStandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test support: starts the appliance stand-in and a viewer launcher against it the way a user
 * does (its main with ip=, kmport=, user=, passwd=), answers the start-up dialogs, and finds
 * windows, menus and buttons on screen.
 */
public final class StandInViewer
{
    public static final String USER = "tester";
    public static final String PASSWORD = "secret-1";

    public static ApplianceStandIn standIn;

    private StandInViewer()
    {
    }

    public interface Check<T>
    {
        boolean test(T t);
    }

    /**
     * Starts the stand-in and the nuova (or xcc) launcher, with settings kept in a fresh
     * preferences folder, and waits until the main window shows the session.
     */
    public static MainWindow start(boolean xcc, String... moreArgs) throws Exception
    {
        File prefs = Files.createTempDirectory("viewer-prefs").toFile();
        prefs.deleteOnExit();
        System.setProperty("java.util.prefs.userRoot", prefs.getPath());
        Locale.setDefault(Locale.US);

        standIn = new ApplianceStandIn(0, USER, PASSWORD);
        int port = standIn.start();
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
        main.setDaemon(true);
        main.start();

        assertNotNull("login at the stand-in", standIn.waitForLine("LOGIN user=" + USER + " .*accepted", 20000));
        return waitFor("the main window", 20000, new Callable<MainWindow>()
        {
            public MainWindow call()
            {
                answerDialogs();
                for (Window w : Window.getWindows())
                {
                    if (w instanceof MainWindow && w.isShowing() && !otherDialogShowing())
                    {
                        return (MainWindow) w;
                    }
                }
                return null;
            }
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
                button(w, AppResourceManager.get("IDFF_CLEARTEXTDIALOG_ACCEPT_CLEARTEXTSESSION")).doClick();
                clickLater(button(w, AppResourceManager.get("IDFF_APPLY")));
            }
            else if (find(w, JOptionPane.class, null) != null)
            {
                clickLater(find(w, AbstractButton.class, null));
            }
        }
    }

    private static boolean otherDialogShowing()
    {
        for (Window w : Window.getWindows())
        {
            if (w.isShowing() && (w instanceof ClearTextSessionsDialog || find(w, JOptionPane.class, null) != null))
            {
                return true;
            }
        }
        return false;
    }

    /** turns keyboard pass-through on, as Apply in the options dialog's general tab does */
    public static void passThroughOn() throws Exception
    {
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                PropertyManager.setProperty("KEYBOARD_PASSTHROUGH", Boolean.TRUE);
                return null;
            }
        });
    }

    /** waits for a stand-in line, failing the test if it does not come */
    public static String expectLine(String regex) throws Exception
    {
        String line = standIn.waitForLine(regex, 10000);
        assertNotNull("stand-in received " + regex, line);
        return line;
    }

    /** polls on the event thread until the call gives a non-null, non-false value */
    public static <T> T waitFor(String what, long timeoutMs, Callable<T> call) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end)
        {
            T value = onEdt(call);
            if (value != null && !Boolean.FALSE.equals(value))
            {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static <T> T onEdt(final Callable<T> call) throws Exception
    {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    result.set(call.call());
                }
                catch (Throwable e)
                {
                    error.set(e);
                }
            }
        });
        if (error.get() instanceof Error)
        {
            throw (Error) error.get();
        }
        if (error.get() != null)
        {
            throw (Exception) error.get();
        }
        return result.get();
    }

    /** clicks on the event thread without waiting, since a modal dialog may follow */
    public static void clickLater(final AbstractButton button)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                button.doClick();
            }
        });
    }

    /** waits until the window's menu bar holds the menu item, and returns it */
    public static JMenuItem waitForMenuItem(final javax.swing.JFrame window, final String... path) throws Exception
    {
        return waitFor(path[path.length - 1], 10000, new Callable<JMenuItem>()
        {
            public JMenuItem call()
            {
                return window.getJMenuBar() == null ? null : menuItem(window.getJMenuBar(), path);
            }
        });
    }

    /** the menu item reached through the menu bar by the texts of its menus and its own text */
    public static JMenuItem menuItem(JMenuBar bar, String... path)
    {
        Container current = null;
        for (int i = 0; i < bar.getMenuCount(); i++)
        {
            if (bar.getMenu(i) != null && path[0].equals(bar.getMenu(i).getText()))
            {
                current = bar.getMenu(i);
            }
        }
        for (int p = 1; p < path.length && current != null; p++)
        {
            JMenu menu = (JMenu) current;
            current = null;
            for (int i = 0; i < menu.getItemCount(); i++)
            {
                JMenuItem item = menu.getItem(i);
                if (item != null && path[p].equals(item.getText()))
                {
                    current = item;
                }
            }
        }
        return (JMenuItem) current;
    }

    /** a showing window of the given class */
    public static <T extends Window> T window(Class<T> type)
    {
        for (Window w : Window.getWindows())
        {
            if (type.isInstance(w) && w.isShowing())
            {
                return type.cast(w);
            }
        }
        return null;
    }

    public static AbstractButton button(Container root, final String text)
    {
        return find(root, AbstractButton.class, new Check<AbstractButton>()
        {
            public boolean test(AbstractButton b)
            {
                return text.equals(b.getText());
            }
        });
    }

    /** the first component of the type (depth first) that passes the check, or null */
    public static <T> T find(Component c, Class<T> type, Check<T> check)
    {
        if (type.isInstance(c) && (check == null || check.test(type.cast(c))))
        {
            return type.cast(c);
        }
        if (c instanceof Container)
        {
            for (Component child : ((Container) c).getComponents())
            {
                T found = find(child, type, check);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
