/*
 * Drives the upload of a local ISO or IMG file to the server and decides which window the user
 * sees. showDialog shows either the upload form or, while an upload runs, the window of an
 * ImageHandler. The form's browse action fills in the path. The OK action checks the name and
 * file, registers the file with the native library as a local drive, and passes the drive id, path
 * and name to a new ImageHandler. The last drive id, path and name stay in fields so a handler can
 * be rebuilt later. hideDialog keeps both windows for reuse, while closeDiloag drops them.
 */
package com.valtarex.app.vm.dialogs.ssi;

import com.valtarex.app.components.base.FileFilterISOandIMG;
import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.app.vm.dialogs.ImageHandler;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;
import com.valtarex.vm.jni.RPVMNativeLibrary;
import com.valtarex.vm.jni.VMLocalDrive;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The <b>ImageUploadDialogController</b> class handles the request for uploading an
 * image to the server.
 * <br>Project: vm
 */

public class ImageUploadDialogController {

    /**
     * This field is static, so all instances share one reference, and each constructor assigns it
     * again from VMMenuHandler.
     */
    static RPVMNativeLibrary m_nativeLibrary;

    protected ImageUploadDialog m_dialog;
    protected ServerSideImageController m_parentController;
    protected BrowseAction m_browseAction;
    protected OKAction m_okAction;
    protected CancelAction m_cancelAction;
    private ImageHandler m_imageHandler;
    private int m_ilocalDirveID;
    private String m_sFileName;
    private String m_sImageName;

    /**
     * 50 × 1024 × 1024 gives 52,428,800 bytes, and the L suffix keeps the product in long
     * arithmetic.
     */
    public static final long MAX_IMAGE_SIZE = 50L * 1024 * 1024;

    /**
     * 1.44 × 1024 × 1024 gives 1,509,949.44 bytes; the next constant is twice that, 3,019,898.88.
     */
    public static final double FLOPPY_SIZE = 1.44 * 1024 * 1024;
    public static final double DOUBLE_FLOPPY_SIZE = 2.88 * 1024 * 1024;

    public ImageUploadDialogController(ServerSideImageController parent) {

        m_parentController = parent;
        m_nativeLibrary = VMMenuHandler.getNativeLibrary();

        // The actions must exist before any dialog does, because ImageUploadDialog's constructor
        // installs them on its buttons.
        m_browseAction = new BrowseAction();
        m_okAction = new OKAction();
        m_cancelAction = new CancelAction();

    }

    public void showDialog() {

         //if upload active get handler
        if (m_imageHandler != null && m_imageHandler.isFinished()) {///if ImageUpload-Dialog exits and upload is done
            m_imageHandler.showDialog();      //show progress-status dialog
        }
        else if(m_nativeLibrary.isImageRunning()) {//if new upload request is received, if newIpload dialog exists and browser is downloading, and during this time if a new local/remote image is set
           if(m_imageHandler==null)
               m_imageHandler = new ImageHandler(m_parentController.m_mainController, null, m_ilocalDirveID, m_sFileName, m_sImageName);
            m_imageHandler.showDialog();
        }
        else {  //if upload inactive
            // The form is created lazily and reused; only closeDiloag clears this reference.
            if (m_dialog == null) {
                m_dialog = new ImageUploadDialog(this);
                m_dialog.setLocationRelativeTo(m_parentController.getDialog());
            }

            // A blank path keeps OK disabled; BrowseAction enables it once a file is chosen.
            if (m_dialog.getFileNameTextField().getText().trim().length() == 0) {
                m_okAction.setEnabled(false);
            }

            m_dialog.setVisible(true);
        }

    }

    public void hideDialog() {
        if (m_dialog != null)
            {
                m_dialog.setVisible(false);
            }
        if (m_imageHandler != null)
            m_imageHandler.hideDialog();
    }


    /**
     * Unlike hideDialog, this drops both references. The next showDialog then builds a new form,
     * or a new handler in the running-upload branch.
     */
    public void closeDiloag(){
        if(m_dialog != null)
            m_dialog.setVisible(false);
        m_dialog = null;

        if(m_imageHandler != null)
            m_imageHandler.closeDialog();
        m_imageHandler = null;
    }

    /**
     * Returns true if either the form or the handler's window is visible; the handler is checked
     * only when the form is not.
     */
    public boolean isVisible() {
        boolean rv = false;
        if (m_dialog != null)
            {
                rv = m_dialog.isVisible();
            }
        if (!rv && m_imageHandler != null)
            {
                rv = m_imageHandler.isVisible();
            }
        return rv;
    }

    class BrowseAction extends AbstractAction {

        public BrowseAction() {
            super(AppResourceManager.get("VirtualMedia_DROC_BROWSE"));
        }

        public void actionPerformed(ActionEvent event) {
	     // The chooser starts in the folder saved by the last successful browse.
	     String folder =
            PropertyManager.getStringProperty("PROP_IMAGE_FILES_PATH");

            JFileChooser chooser = new
                JFileChooser(folder);

            // Directories can be selected as well as files. Only the ISO/IMG filter is offered,
            // because the accept-all filter is removed.
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            chooser.setFileFilter(new FileFilterISOandIMG());
            chooser.setAcceptAllFileFilterUsed(false);

            int rv =
                chooser.showOpenDialog(getParentController().getDialog());
            if (rv == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                // get the name of the directory containing the new file
                String strNewShareDir = file.getParent();
                String strTemp = file.getName();

                // The file name becomes the default image name only when the user has typed none.
                // For example, choosing /tmp/boot.iso with an empty name field sets the name to
                // boot.iso.
                if(0 == m_dialog.getNameTextField().getText().length())
                    m_dialog.getNameTextField().setText(strTemp);
                // Saving the parent folder makes the next browse start there.
                PropertyManager.setProperty("PROP_IMAGE_FILES_PATH",
                                            strNewShareDir);

                m_dialog.getFileNameTextField().setText(file.getAbsolutePath());
                m_okAction.setEnabled(true);
            }

        }
    }


    class OKAction extends AbstractAction {

        public OKAction() {
             super(AppResourceManager.get("Dialog_OK"));
             // OK stays disabled until a path exists; showDialog and BrowseAction switch it.
             setEnabled(false);
        }

        public void actionPerformed(ActionEvent event) {
            // These values are stored in fields so showDialog can later rebuild an ImageHandler
            // for this upload.
            m_sImageName = m_dialog.getNameTextField().getText();
            m_sFileName = m_dialog.getFileNameTextField().getText();

            // The checks run in order, and each returns at its first failure. An empty name keeps
            // the form open for correction.
            if(m_sImageName.length() == 0){
                String sMessage =
                    AppResourceManager.get("VirtualMedia_DROC_UPLOAD_DIALOG_MISSING_IMAGE_NAME");

                 String sTitle =AppResourceManager.get("VirtualMedia_DROC_UPLOADING_IMAGE_DIALOG_TITLE");
                JOptionPane.showMessageDialog(m_dialog, sMessage,
                                              sTitle,
                                              JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            File fileTemp = new File(m_sFileName);
            // File.length also returns 0 for a path that does not exist, so a missing file is
            // reported here as a zero-byte file.
            if(fileTemp.length() == 0){
                JOptionPane.showMessageDialog(null,
                                              AppResourceManager.get("ApplianceSession_ZERO_BYTE_FILE"),
                                              AppResourceManager.get("VirtualMedia_DROC_UPLOADING_IMAGE_DIALOG_TITLE"),JOptionPane.WARNING_MESSAGE);
                return;
            }
            // A positive result from findLocalDrive makes this show the duplicate warning and
            // stop.
            if(m_nativeLibrary.findLocalDrive(m_sFileName) > 0){
                JOptionPane.showMessageDialog(null,
                                              AppResourceManager.get("VirtualMedia_DROC_UPLOAD_DIALOG_IMAGE_DUPLICATE"),
                                              AppResourceManager.get("VirtualMedia_DROC_UPLOADING_IMAGE_DIALOG_TITLE"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            else {

                  VMLocalDrive localDrive = m_nativeLibrary.getLocalDriveObject(m_sFileName);

                // A null drive object hides the form and ends the request without an upload.
                if (localDrive == null) {
                    m_dialog.setVisible(false);
                    JOptionPane.showMessageDialog(null,
                                                  AppResourceManager.get("VirtualMedia_DROC_UPLOAD_DIALOG_MISSING_IMAGE_NAME"),
                                                  AppResourceManager.get("VirtualMedia_DROC_UPLOAD_DIALOG_NOT_AN_IMAGE"),
                                                  JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // The id is kept in a field; the access check below uses it to remove the
                // registered drive when the file cannot be read.
                m_ilocalDirveID = localDrive.getDriveID();

                // make sure the file can be read before starting the upload
                File file = new File(m_sFileName);
                
                if (!file.exists() ||  !file.canRead()) { 
                    if(m_dialog != null)
                        m_dialog.setVisible(false);
                    m_nativeLibrary.removeLocalDriveImage(m_ilocalDirveID); //remove local-drive object registered with jni
                    JOptionPane.showMessageDialog(null,
                                                  AppResourceManager.get("VirtualMedia_DROC_UPLOAD_DIALOG_FILE_ACCESS_ERROR"));
                    return;
                }
                
                // The server-side image dialog is hidden before the ImageHandler is created with
                // the drive id, path and name, and the form is hidden last.
                m_parentController.hideDialog();
                 m_imageHandler = new ImageHandler(m_parentController.m_mainController, null, m_ilocalDirveID, m_sFileName, m_sImageName);
                 if(m_dialog != null)
                     m_dialog.setVisible(false);
              }

        }
    }

    class CancelAction extends AbstractAction {

        public CancelAction() {
             super(AppResourceManager.get("Dialog_Cancel"));
        }

        public void actionPerformed(ActionEvent event) {
            // The form is disposed, but m_dialog still points at it, so the next showDialog makes
            // the same object visible again with its fields unchanged.
            m_dialog.setVisible(false);
            m_dialog.dispose();
        }
    }

    public ServerSideImageController getParentController() {
        return m_parentController;
    }



}
