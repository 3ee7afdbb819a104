package com.valtarex.app.kvm.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The viewer started where the native keyboard library cannot be loaded falls back to the Swing
 * keyboard (DefaultViewerObjectFactory.getKeyboardSupport) and still types.
 */
public class SwingKeyboardSupportTest
{
    @Test
    public void withoutTheLibraryTheViewerTypesThroughTheSwingKeyboard() throws Exception
    {
        // An empty directory used as java.library.path, so the native library cannot be loaded in
        // the child process.
        File noLibraries = Files.createTempDirectory("nolib").toFile();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The child runs KvmioTestViewer.main with the same JVM and class path as this test.
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Djava.library.path=" + noLibraries.getPath(), KvmioTestViewer.class.getName())
                .redirectErrorStream(true).start();
        final Process child = p;
        Thread watchdog = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Kills the child after 25 s, which ends the read loop below at end of stream.
                    if (!child.waitFor(25, TimeUnit.SECONDS))
                        child.destroyForcibly();
                }
                catch (InterruptedException e)
                {
                    child.destroyForcibly();
                }
            }
        });
        watchdog.setDaemon(true);
        watchdog.start();
        List<String> keys = new ArrayList<String>();
        String nativeKeyboard = null;
        boolean done = false;
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // readLine runs before the done check, so after DONE one more read waits for the
            // child's next output or its exit.
            for (String line; (line = in.readLine()) != null && !done;)
            {
                if (line.startsWith("KEY "))
                    keys.add(line);
                else if (line.startsWith("NATIVE_KEYBOARD="))
                    nativeKeyboard = line;
                done = line.equals("DONE");
            }
        }
        finally
        {
            if (!p.waitFor(5, TimeUnit.SECONDS))
                p.destroyForcibly();
            // Deleting succeeds only while the directory is empty, and nothing is written into it.
            noLibraries.delete();
        }
        assertTrue("the viewer did not finish", done);
        assertEquals("NATIVE_KEYBOARD=false", nativeKeyboard);
        assertEquals(NativeKeyboardTest.USB, NativeKeyboardTest.keyCodes(keys));
    }
}
