package com.valtarex.app.kvm.actions;

import static com.valtarex.app.kvm.ViewerTestSupport.*;
import static org.junit.Assert.*;

import appliance.ApplianceStandIn;
import com.valtarex.nuova.kvm.Main;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * File > Exit ends the viewer: the nuova launcher runs in a child JVM (Exit ends the process),
 * logs in to the appliance stand-in, the child chooses Exit, and the process ends with status 0
 * after closing its session at the stand-in.
 */
public class FileExitActionTest
{
    @Test
    public void exitClosesTheSessionAndEndsTheViewer() throws Exception
    {
        ApplianceStandIn appliance = new ApplianceStandIn(0, USER, PASSWORD);
        int port = appliance.start();
        try
        {
            File log = File.createTempFile("viewer-exit", ".log");
            // A child JVM with the same java, class path and library path, so that it loads the
            // same classes and native libraries.
            Process viewer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"),
                    "-Djava.library.path=" + System.getProperty("java.library.path"),
                    ChooseExit.class.getName(), String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(log).start();
            assertNotNull("logged in", appliance.waitForLine("LOGIN user=admin .*accepted", 20000));
            assertTrue("the viewer ends", viewer.waitFor(25, TimeUnit.SECONDS));
            // 0 tells Exit apart from the status 3 that ChooseExit uses when Exit did not end the
            // process.
            assertEquals(0, viewer.exitValue());
            assertNotNull(appliance.waitForLine("PRIMARY_CLOSED user=admin", 2000));
        }
        finally
        {
            appliance.stop();
        }
    }

    /** The child JVM: starts the launcher as a user does and chooses File > Exit. */
    public static class ChooseExit
    {
        public static void main(String[] a)
        {
            final String[] args = { "ip=127.0.0.1", "kmport=" + a[0], "user=" + USER, "passwd=" + PASSWORD };
            // The launcher runs on its own thread, so that this thread can answer the start-up
            // dialog it opens.
            new Thread(() -> Main.main(args), "viewer-main").start();
            acceptUnencryptedSession();
            JMenuItem exit = waitFor("the Exit item", 20000, () -> {
                if (Main.getMainController() == null || Main.getMainController().getMainWindow() == null
                        || !Main.getMainController().getMainWindow().isShowing())
                    return null;
                return findItem(Main.getMainController().getMainWindow().getJMenuBar(), FileExitAction.class);
            });
            clickLater(exit);
            // Exit should end the JVM within these 20 s. Otherwise the status is 3, and the 25 s
            // wait in the test covers both cases.
            sleep(20000);
            System.exit(3);
        }
    }
}
