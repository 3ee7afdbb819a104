/*
 * Drives the virtual-media client end to end from a JUnit test: it starts the client through
 * VirtualMedia.main, logs it in, and then works its menus, dialogs and file choosers as a user
 * would. Static helpers find the drive menu items, map files through the map dialog, and read the
 * drive list kept under the VM_DRIVELIST property to see what each remote drive has mapped and how
 * many bytes it moved. The tests run in name order and share one main window, one temp folder and
 * the drives' mapping state, so each test may rely on or undo what an earlier one left mapped.
 * Drive type 2 is the one whose menu text uses the compact-disk resource and type 1 the
 * removable-disk one, as the first test checks.
 */
package com.valtarex.vm;

import static com.valtarex.app.kvm.ViewerTestSupport.PASSWORD;
import static com.valtarex.app.kvm.ViewerTestSupport.USER;
import static com.valtarex.app.kvm.ViewerTestSupport.button;
import static com.valtarex.app.kvm.ViewerTestSupport.clickLater;
import static com.valtarex.app.kvm.ViewerTestSupport.enabledButton;
import static com.valtarex.app.kvm.ViewerTestSupport.find;
import static com.valtarex.app.kvm.ViewerTestSupport.findMenu;
import static com.valtarex.app.kvm.ViewerTestSupport.messageDialog;
import static com.valtarex.app.kvm.ViewerTestSupport.onEdt;
import static com.valtarex.app.kvm.ViewerTestSupport.showingWindow;
import static com.valtarex.app.kvm.ViewerTestSupport.waitFor;
import static com.valtarex.app.kvm.ViewerTestSupport.waitForComponentInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtarex.app.components.VMCertDialog;
import com.valtarex.app.vm.actions.VDiskMenuItem;
import com.valtarex.app.vm.dialogs.CreateImageDialog;
import com.valtarex.app.vm.dialogs.JDialogProgress;
import com.valtarex.app.vm.dialogs.MapDialog;
import com.valtarex.app.vm.dialogs.ssi.MountSelectedDialog;
import com.valtarex.app.vm.dialogs.ssi.actions.VMMountAction;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Constants;
import com.valtarex.util.PropertyManager;
import com.valtarex.vm.jni.VMDriveList;
import com.valtarex.vm.jni.VMLocalDrive;
import com.valtarex.vm.jni.VMRemoteDrive;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The stand-alone virtual-media client started as VirtualMedia.main starts it, logged in to the
 * VMAPI stand-in, each job driven through its menus and dialogs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VirtualMediaTest
{
    /**
     * Temp folder shared by every test; it is also set as the image-files path, so file choosers
     * and created images work inside it.
     */
    static File dir;
    /**
     * 600 KiB image used for CD mapping; its length is the read count expected once it is mapped.
     */
    static File iso;
    /**
     * 3 MiB image (3145728 bytes) mapped read-write to the removable drive; its length is the
     * expected write and read count.
     */
    static File img;
    /**
     * Main window of the client, found once in start() and searched by every test for menus,
     * tables and buttons.
     */
    static JFrame frame;

    @BeforeClass
    public static void start() throws Exception
    {
        // Temp files are written before main runs, so the client's file choosers can see them from
        // the start.
        dir = Files.createTempDirectory("vmtest").toFile();
        iso = new File(dir, "disc.iso");
        img = new File(dir, "stick.img");
        writeFile(iso, 600 * 1024, 7);
        writeFile(img, 3 * 1024 * 1024, 11);
        System.setProperty("vmapi.user", USER);
        System.setProperty("vmapi.password", PASSWORD);
        // Points the client's image-file location at the temp folder, so its choosers and created
        // images stay inside the test area.
        PropertyManager.setSilentProperty("PROP_IMAGE_FILES_PATH", dir.getAbsolutePath());
        VirtualMedia.main(new String[] { "ip=127.0.0.1", "user=" + USER, "password=" + PASSWORD, "title=VM" });
        // Startup is asynchronous, so this waits up to 10 seconds for a showing JFrame and fails
        // if none appears.
        frame = waitFor("main window", 10000, () -> showingWindow(JFrame.class, null));
    }

    /**
     * Fills a file with a repeatable byte pattern, byte i being (i * seed) cut to 8 bits; with
     * seed 7, byte 40 is 280, which is stored as 24.
     */
    static void writeFile(File f, int size, int seed) throws Exception
    {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++)
        {
            data[i] = (byte) (i * seed);
        }
        Files.write(f.toPath(), data);
    }

    static JMenu menu(final String title) throws Exception
    {
        // The menu bar is read on the event thread, since Swing components are not to be touched
        // from the test thread.
        return onEdt(() -> findMenu(frame.getJMenuBar(), title));
    }

    /**
     * Waits up to 10 seconds for the VM menu to hold a drive item of the given type, because the
     * items appear only after login has listed the drives.
     */
    static VDiskMenuItem driveItem(final int type) throws Exception
    {
        final JMenu vm = menu(AppResourceManager.get("Menu_VM"));
        return waitFor("drive item of type " + type, 10000, new Callable<VDiskMenuItem>()
        {
            public VDiskMenuItem call()
            {
                return find(vm, VDiskMenuItem.class, new Predicate<VDiskMenuItem>()
                {
                    public boolean test(VDiskMenuItem item)
                    {
                        return item.getType() == type;
                    }
                });
            }
        });
    }

    /**
     * Scans the remote drives in order and returns the first one of the given type, or null when
     * no drive list is set yet or no drive matches.
     */
    static VMRemoteDrive remote(int type)
    {
        VMDriveList list = (VMDriveList) PropertyManager.getProperty("VM_DRIVELIST");
        for (int i = 0; list != null && i < list.getNumRemoteDrives(); i++)
        {
            if (list.getRemoteDrive(i).getRemoteDriveType() == type)
            {
                return list.getRemoteDrive(i);
            }
        }
        return null;
    }

    /**
     * Gives the local path mapped to a drive of this type, or null when there is no such drive, it
     * is not mapped locally, or its local drive id is unknown to the list.
     */
    static String mappedPath(int type)
    {
        VMDriveList list = (VMDriveList) PropertyManager.getProperty("VM_DRIVELIST");
        VMRemoteDrive drive = remote(type);
        if (drive == null || !drive.isMappedLocally())
        {
            return null;
        }
        VMLocalDrive local = list.getLocalDriveById(drive.getLocalDriveId());
        return local == null ? null : local.getPath();
    }

    /** picks the file in the map dialog the drive item opens, and presses Map */
    static MapDialog mapThroughDialog(int type, final File file, final boolean readOnly) throws Exception
    {
        // Each step waits for the window it acts on: the map dialog first, then the chooser that
        // Browse opens, which chooseFile closes before Map is pressed.
        clickLater(driveItem(type));
        final MapDialog dialog = waitFor("map dialog", 10000, () -> showingWindow(MapDialog.class, null));
        clickLater(button(dialog.getContentPane(), AppResourceManager.get("VMedia_Map_Browse")));
        chooseFile(file);
        onEdt(() -> {
            JCheckBox ro = find(dialog.getContentPane(), JCheckBox.class, null);
            // The read-only box is set only while it is enabled; when it is disabled the dialog's
            // own choice stands.
            if (ro.isEnabled())
            {
                ro.setSelected(readOnly);
            }
        });
        clickLater(button(dialog.getContentPane(), AppResourceManager.get("VMedia_Map_Device")));
        // The dialog is handed back so a caller can cancel it when the mapping is refused.
        return dialog;
    }

    /** picks the file in the file chooser the program shows */
    static void chooseFile(final File file) throws Exception
    {
        // Waits for a file chooser shown in a dialog, then selects and approves the file on the
        // event thread.
        final JFileChooser chooser = waitForComponentInDialog(JFileChooser.class, 10000);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // Returns only after the chooser is hidden, so the next click goes to the dialog
        // underneath.
        waitFor("file chooser closed", 10000, () -> !chooser.isShowing());
    }

    /**
     * Waits up to 10 seconds for a message dialog found by the given text and presses the named
     * button on it.
     */
    static void answer(final String text, final String buttonText) throws Exception
    {
        JDialog d = waitFor("dialog: " + text, 10000, () -> messageDialog(text));
        clickLater(button(d.getContentPane(), buttonText));
    }

    @Test
    public void a_loginShowsTheRemoteDrivesAsMenuItems() throws Exception
    {
        // The CD item's text is the map-menu resource formatted with the compact-disk name, which
        // shows that type 2 is the CD drive.
        assertEquals(AppResourceManager.get("VirtualMedia_Map_Menu", new Object[] { AppResourceManager.get("JFrameVirtualMedia_COMPACT_DISK") }),
                driveItem(2).getText());
        assertEquals(AppResourceManager.get("VirtualMedia_Map_Menu", new Object[] { AppResourceManager.get("JFrameVirtualMedia_REMOVABLE_DISK") }),
                driveItem(1).getText());
    }

    @Test
    public void b_mapIsoToCdReadOnlyAndImgToRemovableReadWriteThenUnmap() throws Exception
    {
        // Read-only CD mapping: the client is expected to read the whole image once, 614400 bytes,
        // and write nothing.
        mapThroughDialog(2, iso, true);
        waitFor("iso mapped to the CD drive", 10000, () -> iso.getAbsolutePath().equals(mappedPath(2)) && remote(2).getReadBytes() == iso.length());
        assertEquals(0, remote(2).getWriteBytes());

        mapThroughDialog(1, img, false);
        // A read-write mapping is expected to write the full 3145728 bytes; the item of a mapped
        // drive is selected.
        waitFor("img mapped read-write to the removable drive", 10000, () -> img.getAbsolutePath().equals(mappedPath(1)) && remote(1).getWriteBytes() == img.length());
        assertTrue(driveItem(1).isSelected());

        // Clicking a mapped drive's item asks for confirmation with the mapped path; answering Yes
        // unmaps it and the drive returns to idle.
        clickLater(driveItem(2));
        answer(iso.getAbsolutePath(), "Yes");
        waitFor("CD drive unmapped", 10000, () -> mappedPath(2) == null && remote(2).getStatus() == VMRemoteDrive.REMOTE_DRIVE_IDLE);
    }

    /** unmaps the drive of this type through its menu item if anything is mapped to it */
    private static void unmapIfMapped(final int type, String free) throws Exception
    {
        // Tests run in name order, so a drive may still hold what an earlier test mapped; clearing
        // it first makes the test independent of that.
        final String path = mappedPath(type);
        if (path != null)
        {
            clickLater(driveItem(type));
            answer(path, "Yes");
        }
        waitFor(free, 10000, () -> mappedPath(type) == null);
    }

    @Test
    public void c_anIsoIsRefusedOnTheRemovableDrive() throws Exception
    {
        unmapIfMapped(1, "removable drive free");
        // Mapping the ISO onto the removable drive is expected to produce a message naming the
        // file; OK dismisses it and the dialog is then cancelled.
        final MapDialog dialog = mapThroughDialog(1, iso, true);
        answer(iso.getAbsolutePath(), "OK");
        clickLater(button(dialog.getContentPane(), AppResourceManager.get("Dialog_Cancel")));
        // Gives the cancelled dialog time to finish before checking that nothing was mapped to the
        // removable drive.
        Thread.sleep(500);
        assertEquals(null, mappedPath(1));
    }

    @Test
    public void d_createImageFromAFolder() throws Exception
    {
        final File src = new File(dir, "folder");
        new File(src, "sub").mkdirs();
        writeFile(new File(src, "readme.txt"), 5000, 3);
        writeFile(new File(src, "sub/data.bin"), 70000, 5);
        // beside the source, in a folder whose name begins with the source folder's name
        final File target = new File(dir, "folder2/made");
        target.getParentFile().mkdirs();

        final JMenu vm = menu(AppResourceManager.get("Menu_VM"));
        clickLater(find(vm, JMenuItem.class, new Predicate<JMenuItem>()
        {
            public boolean test(JMenuItem item)
            {
                return AppResourceManager.get("Menu_CreateImage").equals(item.getText());
            }
        }));
        final CreateImageDialog dialog = waitFor("create image dialog", 10000, () -> showingWindow(CreateImageDialog.class, null));
        onEdt(() -> {
            // Paths are set straight on the dialog on the event thread; the image name gets an
            // .img suffix that the read below relies on.
            dialog.setSourceFolder(src.getAbsolutePath());
            dialog.setImageFile(target.getAbsolutePath() + ".img");
        });
        // createImage runs on the event thread, and the Finish button showing up within 20 seconds
        // marks that it is done.
        SwingUtilities.invokeLater(dialog::createImage);
        waitFor("image created", 20000, () -> button(dialog.getContentPane(), AppResourceManager.get("Dialog_Finish")) != null);
        byte[] image = Files.readAllBytes(new File(dir, "folder2/made.img").toPath());
        // The first 512-byte sector of the image must end with the bytes 0x55 and 0xAA at offsets
        // 510 and 511.
        assertEquals(0x55, image[510] & 0xff);
        assertEquals(0xAA, image[511] & 0xff);
        // The readme appears as an 8.3 short name, padded with spaces to eight characters before a
        // three-character extension.
        assertTrue(new String(image, "ISO-8859-1").contains("README  TXT"));
        // The subfolder file's 70000 bytes must appear whole at a sector boundary past the first
        // sector.
        assertTrue(indexOf(image, Files.readAllBytes(new File(src, "sub/data.bin").toPath())) > 0);
        clickLater(button(dialog.getContentPane(), AppResourceManager.get("Dialog_Finish")));
    }

    /**
     * Looks for needle only at offsets that are multiples of 512, so it returns 0, 512, 1024 and
     * so on, or -1 when no aligned copy fits.
     */
    static int indexOf(byte[] hay, byte[] needle)
    {
        outer: for (int i = 0; i + needle.length <= hay.length; i += 512)
        {
            for (int j = 0; j < needle.length; j++)
            {
                if (hay[i + j] != needle[j])
                {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    @Test
    public void e_statisticsShowTheTransferFiguresAndUsbResetRereads() throws Exception
    {
        // Maps the removable drive again when an earlier test left it free, since the figures
        // below need its traffic.
        if (mappedPath(1) == null)
        {
            mapThroughDialog(1, img, false);
        }
        final String figures = waitFor("figures in the statistics panel", 10000, new Callable<String>()
        {
            public String call()
            {
                JTable table = find(frame.getContentPane(), JTable.class, null);
                for (int r = 0; table != null && r < table.getRowCount(); r++)
                {
                    for (int c = 0; c < table.getColumnCount(); c++)
                    {
                        Object v = table.getValueAt(r, c);
                        // A cell counts only once the drive has read the whole image and the cell
                        // shows exactly the drive's formatted read and write counts joined by " /
                        // ".
                        if (v != null && v.toString().contains(" / ") && remote(1) != null
                                && remote(1).getReadBytes() == img.length()
                                && v.toString().equals(remote(1).getReadBytesFormatted() + " / " + remote(1).getWriteBytesFormatted()))
                        {
                            return v.toString();
                        }
                    }
                }
                return null;
            }
        });
        assertTrue(figures, figures.length() > 3);

        // The USB reset is confirmed through a dialog found by the first ten characters of its
        // resource text.
        clickLater(button(frame.getContentPane(), AppResourceManager.get("JFrameVirtualMedia_USB_RESET")));
        answer(AppResourceManager.get("JFrameVirtualMedia_RESETTING_USB_CONNECTION").substring(0, 10), "Yes");
        // After the reset the media is read again from the start, so the read count reaches twice
        // the image length, 6291456 bytes.
        waitFor("the media read again after the reset", 10000, () -> remote(1).getReadBytes() == 2 * img.length());
    }

    @Test
    public void ea_theTransferRateIsWrittenOnTheEventThread() throws Exception
    {
        // The rate field is the showing text field with 10 columns; no other property identifies
        // it.
        final JTextField rate = waitFor("transfer rate field", 10000,
                () -> find(frame.getContentPane(), JTextField.class, f -> f.getColumns() == 10 && f.isShowing()));
        final AtomicBoolean offEdt = new AtomicBoolean();
        final AtomicInteger writes = new AtomicInteger();
        // The listener is added on the event thread; it counts inserts and notes any insert made
        // off that thread.
        onEdt(() -> rate.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                if (!SwingUtilities.isEventDispatchThread())
                {
                    offEdt.set(true);
                }
                writes.incrementAndGet();
            }

            public void removeUpdate(DocumentEvent e)
            {
            }

            public void changedUpdate(DocumentEvent e)
            {
            }
        }));
        // Three inserts are awaited so several rate updates have been seen before the check that
        // none came from another thread.
        waitFor("three writes of the rate", 10000, () -> writes.get() >= 3);
        assertFalse(offEdt.get());
    }

    @Test
    public void f_mountSelectedMapsAnImageAndAFolder() throws Exception
    {
        final File folder = new File(dir, "share");
        folder.mkdirs();
        writeFile(new File(folder, "notes.txt"), 1234, 9);
        // the drive list the media transfer posts settles first
        Thread.sleep(1500);
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The mount action is built from the running controller and fired on the event
                // thread, as a menu click would do.
                VirtualMediaMainController controller = (VirtualMediaMainController) VMMenuController.getInstance(null).m_controller;
                new VMMountAction(controller, controller.getVMMenuHandler()).actionPerformed(null);
            }
        });
        final MountSelectedDialog dialog = waitFor("mount selected dialog", 10000, () -> showingWindow(MountSelectedDialog.class, null));
        clickLater(button(dialog.getContentPane(), AppResourceManager.get("JFrameVirtualMedia_ADD_IMAGE")));
        chooseFile(iso);
        final JTable table = onEdt(() -> find(dialog.getContentPane(), JTable.class, null));
        final int row = waitFor("the added image listed", 10000, new Callable<Integer>()
        {
            public Integer call()
            {
                for (int r = 0; r < table.getRowCount(); r++)
                {
                    // Column 2 of the model holds a JLabel whose text ends with the file name;
                    // column 0 holds the selection flag set below.
                    Object label = table.getModel().getValueAt(r, 2);
                    if (label instanceof JLabel && ((JLabel) label).getText().endsWith(iso.getName()))
                    {
                        return r;
                    }
                }
                return null;
            }
        });
        onEdt(() -> {
            table.setValueAt(Boolean.TRUE, row, 0);
        });
        // enabledButton is used since the dialog's buttons may be disabled until a row is
        // selected.
        clickLater(enabledButton(dialog.getContentPane(), AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED_MAP_FOLDER")));
        chooseFile(folder);
        clickLater(enabledButton(dialog.getContentPane(), AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED")));
        waitFor("the folder's image mapped read-only", 20000, new Callable<Boolean>()
        {
            public Boolean call()
            {
                VMRemoteDrive drive = remote(1);
                String path = mappedPath(1);
                // A folder is mapped as a generated image whose name starts with FIMG_, and it
                // must be non-empty before its content is read.
                return drive != null && path != null && new File(path).getName().startsWith("FIMG_") && new File(path).length() > 0;
            }
        });
        byte[] image = Files.readAllBytes(new File(mappedPath(1)).toPath());
        // The folder's file shows up in the generated image as a padded 8.3 directory name.
        assertTrue(new String(image, "ISO-8859-1").contains("NOTES   TXT"));
        // Mounting the selected image must also have mapped the ISO to the CD drive.
        assertEquals(iso.getAbsolutePath(), mappedPath(2));
        final VDiskMenuItem removable = driveItem(1);
        waitFor("the folder's name on the drive item", 10000, () -> removable.getText().startsWith(folder.getName()));
    }

    @Test
    public void g_theToolsMenuOpensTheCertificateDialog() throws Exception
    {
        JMenu tools = menu("Tools");
        // No predicate is given, so this clicks whichever menu item find returns from the Tools
        // menu.
        clickLater(find(tools, JMenuItem.class, null));
        VMCertDialog dialog = waitFor("certificate dialog", 10000, () -> showingWindow(VMCertDialog.class, null));
        assertEquals(AppResourceManager.get("Cert_security_title"), dialog.getTitle());
        clickLater(button(dialog.getContentPane(), "Cancel"));
    }

    @Test
    public void h_anIsoWithAPercentSignInItsNameIsMapped() throws Exception
    {
        // The CD drive must be free first, otherwise the map dialog would not open for it.
        unmapIfMapped(2, "CD drive free");
        final File percent = new File(dir, "disc%1.iso");
        writeFile(percent, 600 * 1024, 5);
        mapThroughDialog(2, percent, true);
        // The mapped path must equal the file's own path exactly, with the percent sequence kept
        // as written.
        waitFor("iso mapped by its own name", 10000, () -> percent.getAbsolutePath().equals(mappedPath(2)));
    }

    @Test
    public void i_theConnectProgressPassesOneCancelOnAfterStatusUpdates() throws Exception
    {
        final AtomicInteger cancels = new AtomicInteger();
        // An anonymous subclass counts setCancel calls; it is built on the event thread like any
        // Swing window.
        final JDialogProgress progress = onEdt(() -> new JDialogProgress(frame, "", false, 0, null)
        {
            public void setCancel()
            {
                cancels.incrementAndGet();
            }
        });
        // Two status updates come before the Cancel click, and exactly one setCancel call must
        // follow that click.
        onEdt(() -> {
            progress.setStatus("one");
            progress.setStatus("two");
            button(progress.getContentPane(), AppResourceManager.get("JDialogProgress_CANCEL")).doClick();
        });
        assertEquals(1, cancels.get());
    }

    @Test
    public void j_aConnectThatThrowsIsNotMarkedRunning() throws Exception
    {
        // without the reconnect capability the connect set-up throws before the native connect
        PropertyManager.setSilentProperty("CAPABILITY_RECONNECT", null);
        // The session is created on the test thread; when its set-up throws, the status property
        // must still read not running.
        VMMenuController.getInstance(null).m_controller.getVMMenuHandler().createVMSession();
        assertEquals(Constants.AVMP_NOT_RUNNING.intValue(), PropertyManager.getIntProperty("AVMP_STATUS", -1));
    }
}
