package com.valtarex.app.vm.dialogs.ssi;

import static com.valtarex.app.kvm.ViewerTestSupport.PASSWORD;
import static com.valtarex.app.kvm.ViewerTestSupport.USER;
import static com.valtarex.app.kvm.ViewerTestSupport.button;
import static com.valtarex.app.kvm.ViewerTestSupport.clickLater;
import static com.valtarex.app.kvm.ViewerTestSupport.enabledButton;
import static com.valtarex.app.kvm.ViewerTestSupport.find;
import static com.valtarex.app.kvm.ViewerTestSupport.onEdt;
import static com.valtarex.app.kvm.ViewerTestSupport.showingWindow;
import static com.valtarex.app.kvm.ViewerTestSupport.waitFor;
import static com.valtarex.app.kvm.ViewerTestSupport.waitForComponentInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import appliance.ApplianceStandIn;

import com.valtarex.app.components.MainWindow;
import com.valtarex.app.vm.actions.ActivateAction;
import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.app.vm.dialogs.ssi.actions.VMDROCAction;
import com.valtarex.util.AppResourceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Server-side images from the xcc launcher with vm=1 (its RDOC capability) against the appliance
 * stand-in and the VMAPI stand-in: virtual media activated from the menu, an image uploaded, listed
 * and deleted through the Server Images dialog.
 */
public class ServerSideImageTest
{
    static ApplianceStandIn appliance;
    static MainWindow window;

    @BeforeClass
    public static void startViewer() throws Exception
    {
        // This test starts without StandInViewer: it needs the xcc launcher with vm=1 and the
        // VMAPI credentials.
        appliance = new ApplianceStandIn(0, USER, PASSWORD);
        int port = appliance.start();
        // The VMAPI credentials are set as system properties before the launcher thread starts.
        System.setProperty("vmapi.user", USER);
        System.setProperty("vmapi.password", PASSWORD);
        final String[] args = { "ip=127.0.0.1", "kmport=" + port, "user=" + USER, "passwd=" + PASSWORD, "vm=1" };
        new Thread(new Runnable()
        {
            public void run()
            {
                com.valtarex.xcc.kvm.Main.main(args);
            }
        }, "viewer-main").start();
        window = waitFor("main window", 20000, () -> showingWindow(MainWindow.class, null));
    }

    @AfterClass
    public static void stop()
    {
        appliance.stop();
    }

    static JMenuItem item(final Class<?> action) throws Exception
    {
        // Items are matched by the class of their action, not by their text, and only once
        // enabled, since an item may show before it can be used.
        return waitFor("enabled menu item of " + action.getSimpleName(), 15000, () -> find(window.getJMenuBar(), JMenuItem.class, mi -> action.isInstance(mi.getAction()) && mi.isEnabled()));
    }

    static <T extends JDialog> T dialog(final Class<T> type) throws Exception
    {
        return waitFor(type.getSimpleName(), 10000, () -> showingWindow(type, null));
    }

    @Test
    public void anImageIsUploadedListedAndDeleted() throws Exception
    {
        File image = File.createTempFile("upload", ".img");
        image.deleteOnExit();
        // The image is 1440 * 1024 = 1474560 bytes of zeros.
        Files.write(image.toPath(), new byte[1440 * 1024]);

        clickLater(item(ActivateAction.class));
        // Server images are opened only after the native library reports the virtual media session
        // running.
        waitFor("the virtual media session", 20000, () -> VMMenuHandler.getNativeLibrary().isVMRunning());

        clickLater(item(VMDROCAction.class));
        ServerSideImageDialog images = dialog(ServerSideImageDialog.class);
        clickLater(button(images.getContentPane(), AppResourceManager.get("VirtualMedia_DROC_UPLOAD")));
        ImageUploadDialog upload = dialog(ImageUploadDialog.class);
        // "Browse..." and "OK" are matched by literal text, not by resource key.
        clickLater(button(upload.getContentPane(), "Browse..."));
        final JFileChooser chooser = waitForComponentInDialog(JFileChooser.class, 10000);
        onEdt(() -> {
            chooser.setSelectedFile(image);
            chooser.approveSelection();
        });
        // OK is taken only once enabled, after the chooser has filled in the file.
        clickLater(enabledButton(upload.getContentPane(), "OK"));
        AbstractButton finish = waitFor("the upload finished", 20000, new Callable<AbstractButton>()
        {
            public AbstractButton call()
            {
                // The dialog that shows a Finish button is taken as the finished upload.
                JDialog d = showingWindow(JDialog.class, new Predicate<JDialog>()
                {
                    public boolean test(JDialog d)
                    {
                        return button(d.getContentPane(), AppResourceManager.get("Dialog_Finish")) != null;
                    }
                });
                return d == null ? null : button(d.getContentPane(), AppResourceManager.get("Dialog_Finish"));
            }
        });
        clickLater(finish);

        // The Server Images dialog is opened again after the upload, and its list is then read.
        clickLater(item(VMDROCAction.class));
        images = dialog(ServerSideImageDialog.class);
        final JTable table = find(images.getContentPane(), JTable.class, null);
        // Exactly one row is expected, with the uploaded file's name in column 0.
        waitFor("the uploaded image listed", 10000, () -> table.getRowCount() == 1 && image.getName().equals(String.valueOf(table.getValueAt(0, 0))));
        onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
        });
        AbstractButton delete = button(images.getContentPane(), AppResourceManager.get("VirtualMedia_DROC_DELETE"));
        assertNotNull(delete);
        clickLater(delete);
        // The list empties only later, so it is polled until it does.
        waitFor("the image deleted", 10000, () -> table.getRowCount() == 0);
        assertEquals(0, table.getRowCount());
    }
}
