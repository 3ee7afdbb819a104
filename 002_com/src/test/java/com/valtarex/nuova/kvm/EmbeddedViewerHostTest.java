package com.valtarex.nuova.kvm;

import static com.valtarex.app.kvm.ViewerTestSupport.*;
import static org.junit.Assert.*;

import com.valtarex.app.kvm.actions.ViewFitAction;
import com.valtarex.app.kvm.macros.StandInViewer;
import com.valtarex.client.kvmhook.AvctKVMListenerIntf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


import org.junit.Test;

/**
 * Example for a host program that embeds the viewer: it registers an AvctKVMListenerIntf with
 * Main.addListener before starting Main.main with the usual arguments, and the viewer then calls
 * the host back: frameCreated once the session runs, videoPanelSizeChanged with the video size,
 * resizeWindowToFit when the user chooses Fit, and canKVMWindowClose before it closes (a host
 * answering false keeps the viewer open).
 */
public class EmbeddedViewerHostTest
{
    /** The host's side: records each call it receives. */
    static class Host implements AvctKVMListenerIntf
    {
        /**
         * A copy-on-write list, because the viewer calls in from its own threads while the test
         * reads the list.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        public void frameCreated() { calls.add("frameCreated"); }
        /**
         * Answering false asks the viewer to stay open; the test checks this after shutdown.
         */
        public boolean canKVMWindowClose() { calls.add("canKVMWindowClose"); return false; }
        public String[] getTempUserCredentials() { calls.add("getTempUserCredentials"); return null; }
        public void privChanged(boolean readOnly) { calls.add("privChanged " + readOnly); }
        public void videoPanelSizeChanged(int width, int height) { calls.add("videoPanelSizeChanged " + width + "x" + height); }
        public void resizeWindowToFit() { calls.add("resizeWindowToFit"); }
        public String getNoSignalString() { calls.add("getNoSignalString"); return null; }
        public void onKVMWindowClosing() { calls.add("onKVMWindowClosing"); }
    }

    @Test
    public void hostReceivesTheViewerCalls() throws Exception
    {
        try
        {
            Host host = new Host();
            // The listener must be added before Main.main starts, or the early calls such as
            // frameCreated would not reach it.
            Main.addListener(host);
            StandInViewer.start(false);

            waitFor("frameCreated", 20000, () -> host.calls.contains("frameCreated"));
            waitFor("videoPanelSizeChanged", 10000,
                    () -> host.calls.stream().anyMatch(c -> c.startsWith("videoPanelSizeChanged ")));

            // Fit is found by the action class of its menu item.
            clickLater(findItem(Main.getMainFrame().getJMenuBar(), ViewFitAction.class));
            waitFor("resizeWindowToFit", 5000, () -> host.calls.contains("resizeWindowToFit"));

            // Before closing, shutdown asks the host, and this host answers false.
            Main.shutdown();
            assertTrue(host.calls.contains("canKVMWindowClose"));
            assertTrue("the host kept the viewer open", Main.getMainFrame().isShowing());
        }
        finally
        {
            // standIn is null if start failed before creating it. It is stopped even when a wait
            // fails.
            if (StandInViewer.standIn != null)
            {
                StandInViewer.standIn.stop();
            }
        }
    }
}
