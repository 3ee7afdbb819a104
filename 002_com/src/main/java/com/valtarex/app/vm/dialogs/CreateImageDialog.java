/*
 * Lets the user choose a source folder and a target image file, either with the browse buttons or
 * by dropping a single folder. It then checks the pair and asks the menu handler to build the
 * image. createImage rejects empty fields, a source that is not a folder, an image placed inside
 * its own source (checked by raw and canonical path) and an existing image the user will not
 * overwrite; it then stores the destination without its .img suffix and starts the work. Progress
 * comes in through updatePercent and updateSuccess, and updateSuccess turns the Cancel button into
 * Finish and, in map folder mode, hands the finished image to the callback. closeDialog restores
 * the full screen menu item disabled at construction, clears the in-progress flags and records the
 * code that getReturnCode reports.
 */
package com.valtarex.app.vm.dialogs;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.components.base.FileFilterIMG;
import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.ComponentUtil;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.VMMenuController;

import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

/**
 * Non-modal dialog that is also the drop listener for itself and both path fields. Callers read
 * getReturnCode and the file getters after it closes; after createImage passes its checks,
 * m_selectedImageFile holds the destination without the .img suffix.
 */
public class CreateImageDialog extends JDialog implements DropTargetListener
{
    public static final String TRACE_CONTEXT = "CreateImageDialog";

    /**
     * Codes kept in m_returnCode: 0 when the image was finished, 1 for a cancel or a plain close,
     * 2 while createImage is validating or after it stopped on bad input.
     */
    public static final int FINISH_RETURN_CODE = 0;
    public static final int CANCEL_RETURN_CODE = 1;
    public static final int ERROR_RETURN_CODE = 2;
    public static final String CANCEL_TEXT = AppResourceManager.get("Dialog_Cancel");
    public static final String CREATE_IMAGE_TEXT = AppResourceManager
            .get("JFrameVirtualMedia_CREATE_IMAGE");

    /**
     * Receives the create request with source path, destination folder and bare file name once
     * createImage has validated the inputs.
     */
    private VMMenuHandler m_vmMenuHandler;
    /**
     * Set to CANCEL_RETURN_CODE at the end of the constructor, so a dialog closed without creating
     * anything reports a cancel.
     */
    private int m_returnCode;
    private File m_selectedSourceFile;
    /**
     * Holds the file from the save chooser (ending in .img), a name derived from the source folder
     * (without .img), or after createImage the destination with .img removed; getImagePath,
     * getImageFileName and getImageFileFolder all read it.
     */
    private File m_selectedImageFile;
    private ViewerMainController m_controller;
    /**
     * Read once in the constructor so closeDialog re-enables the same menu item, full screen or
     * main window, that was disabled.
     */
    boolean isFullScreen;
    private FinishAction finishAction;
    /**
     * Added to the Cancel button by setCancelButtonListener and removed again by updateSuccess, so
     * a click after success no longer reaches it.
     */
    ActionListener m_cancelActionListener = null;
    // Mode to determine what kind of operation has been initiated by the user
    public static final int REGULAR_MODE = 0;
    public static final int DRAGNDROP_MODE = 1;
    // Drag and drop is disabled while an image is being created
    private boolean m_bIsDrageDropable = true;
    // Set by the mount selected dialog when a folder is mapped through its image
    private CreateImageCallbackInterface m_mapCallback = null;
    /**
     * Passed back to the map callback together with the finished image path.
     */
    private String m_mapFolder = null;

    public CreateImageDialog(ViewerMainController controller, VMMenuHandler menuHandler,
            Frame parent, int mode)
    {
        // false makes the dialog non-modal, so the owner frame stays usable while it is open.
        super(parent, false);

        m_vmMenuHandler = menuHandler;
        m_controller = controller;

        // The widgets must exist before the steps below, which set texts, drop targets and the
        // default button on them.
        initComponents();

        finishAction = new FinishAction();

        // Disable the full screen menu when this window is opened
        isFullScreen = PropertyManager.getBooleanProperty("FULLSCREEN", false);
        // The item disabled here is looked up again in closeDialog and enabled there.
        if (isFullScreen)
        {
            if (m_controller.getFullScreenWindowMenu().getFullScreenMenuItem() != null)
            {
                m_controller.getFullScreenWindowMenu().getFullScreenMenuItem().setEnabled(false);
            }
        }
        else
        {
            if (m_controller.getMainWindowMenu() != null
                    && m_controller.getMainWindowMenu().getFullScreenMenuItem() != null)
                m_controller.getMainWindowMenu().getFullScreenMenuItem().setEnabled(false);
        }

        // Closing the dialog with an ongoing create image session asks for confirmation
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // The close operation set just above must follow initComponents, which set
        // DISPOSE_ON_CLOSE; with DO_NOTHING_ON_CLOSE the close button acts only through this
        // listener.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                // While a creation is running the user must confirm; a No answer leaves both the
                // dialog and the creation running.
                if(m_controller.getUISession().isCreateImageInProgress())
                {
                    String alertMsg = AppResourceManager.get("CREATE_IMAGE_Session_Close_Confirm_Msg"); 
                    int answer = JOptionPane.showConfirmDialog(
                            m_controller.getMainFrame(),
                            alertMsg,
                            AppResourceManager.get("JFrameVirtualMedia_CREATE_IMAGE"),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                    // The flag is tested again because the creation may have ended while the
                    // question was shown. doClick runs the cancel handler, which closes the
                    // dialog, and any listener added through setCancelButtonListener.
                    if(answer == JOptionPane.YES_OPTION && m_controller.getUISession().isCreateImageInProgress() )
                    {
                        VMMenuController.setCreateImageInProgress(false);
                        m_cancelButton.doClick();
                    }
                }
                else
                {
                    closeDialog(CANCEL_RETURN_CODE);
                }
            }
        });

        // The cast relies on the owner being the Frame passed to the super call.
        setIconImage(((Frame)getOwner()).getIconImage());

        // Folder saved by a previous successful createImage, shown as the starting destination.
        String defaultImagePath = PropertyManager.getStringProperty("PROP_IMAGE_FILES_PATH");
        m_imageFileField.setText(defaultImagePath);

        // Makes this dialog the drop listener for the window and for each of the two fields, so a
        // folder dropped anywhere on them reaches drop.
        new DropTarget(this, this);
        new DropTarget(this.m_sourceFolderField, this);
        new DropTarget(this.m_imageFileField, this);
        m_returnCode = CANCEL_RETURN_CODE;
        // The bar and the success label stay hidden until a creation starts or ends.
        m_progressBar.setVisible(false);
        m_updateSuccess.setVisible(false);
        // Pressing Enter runs Create.
        getRootPane().setDefaultButton(m_createImageButton);
        setResizable(false);
    }

    public int getReturnCode()
    {
        return m_returnCode;
    }

    public File getImageFile()
    {
        return m_selectedImageFile;
    }

    public String getImagePath()
    {
        // Throws NullPointerException when no image file has been chosen or derived yet; after
        // createImage the returned path has no .img suffix.
        return m_selectedImageFile.getAbsolutePath();
    }

    public String getImageFileName()
    {
        // Needs a selected file as well; after createImage, for D:\out\photos.img this returns
        // photos.
        return m_selectedImageFile.getName();
    }

    public String getImageFileFolder()
    {
    	// Returns null when no image file is set.
    	String imageFileFolder = null;
    	if(m_selectedImageFile != null)
    	{
    		// Normally the parent folder, e.g. D:\out for D:\out\photos; when there is no parent,
    		// as for a root such as D:\, the whole absolute path is used with a trailing .img cut
    		// off.
    		if(m_selectedImageFile.getParent() != null )
    			imageFileFolder = m_selectedImageFile.getParent();
    		else
    		{
    			String temp  = m_selectedImageFile.getAbsolutePath();
    			boolean wasExtRemoved = temp.endsWith(".img");
    			int fileExtstart = temp.lastIndexOf(".img");
    			if(wasExtRemoved && fileExtstart > 0 )
    				temp = temp.substring(0,fileExtstart);
    			imageFileFolder = temp;
    		}
    	}
        return imageFileFolder;
    }

    public File getSourceFile()
    {
        return m_selectedSourceFile;
    }

    public String getSourcePath()
    {
    	// Returns null when no source has been chosen; createImage tests for null before starting.
    	String selectedSourceFile = null;
    	if(m_selectedSourceFile != null)
    		selectedSourceFile = m_selectedSourceFile.getAbsolutePath();
        return selectedSourceFile;
    }

    /**
     * Map folder mode: the created image is handed to the callback to be mapped in place of the
     * folder.
     */
    public void setMapSelectDialogData(CreateImageCallbackInterface callback, String folder)
    {
        // A non-null callback switches on the callback calls in updateSuccess and closeDialog.
        m_mapCallback = callback;
        m_mapFolder = folder;
        setTitle(AppResourceManager.get("VirtualMedia_CreateImageDialogTitle_MapFolderMode"));
    }

    public void setImageFile(String imageFileName)
    {
        // Only the field text changes; createImage builds the file from this text when
        // m_selectedImageFile is still null.
        this.m_imageFileField.setText(imageFileName);
    }

    public void setSourceFolder(String folderName)
    {
        // Only the field text changes; createImage turns it into m_selectedSourceFile.
        this.m_sourceFolderField.setText(folderName);
    }

    /**
     * Undoes the constructor's menu change, clears both in-progress flags, stores the code and
     * disposes the dialog; drag and drop is re-enabled before dispose.
     */
    public void closeDialog(int code)
    {
        if (isFullScreen)
        {
            if (m_controller.getFullScreenWindowMenu().getFullScreenMenuItem() != null)
                m_controller.getFullScreenWindowMenu().getFullScreenMenuItem().setEnabled(true);
        }
        else
        {
            if (m_controller.getMainWindowMenu() != null
                    && m_controller.getMainWindowMenu().getFullScreenMenuItem() != null)
                m_controller.getMainWindowMenu().getFullScreenMenuItem().setEnabled(true);

        }
        // Reset the create image in progress state
        VMMenuController.setCreateImageInProgress(false);
        m_controller.getUISession().setbCreateImageInProgress(false);

        // In map folder mode a cancel or error close tells the callback that no image will be
        // mapped.
        if (m_mapCallback != null && code != FINISH_RETURN_CODE)
        {
            m_mapCallback.finishMapCreatedImageFailed();
        }
        m_returnCode = code;
        setVisible(false);
        m_bIsDrageDropable = true;
        dispose();
    }

    /**
     * Each early return below leaves m_returnCode at ERROR_RETURN_CODE and the dialog open, so the
     * user can correct the input and press Create again.
     */
    public void createImage()
    {
        // Initialize to Error in case of errors on some button.
        m_returnCode = ERROR_RETURN_CODE;

        // Save to set to the virtual image.
        String srcFolder = m_sourceFolderField.getText();
        String destFolder = m_imageFileField.getText();

        m_selectedSourceFile = new File(srcFolder);

        // A file chosen earlier by browsing or dropping wins over the field: destFolder is
        // replaced by its path, and the field text only decides whether the destination counts as
        // empty.
        if(m_selectedImageFile == null)
        {
        	m_selectedImageFile = new File(destFolder);
        }
        else if(destFolder.length() > 0)
        {
         	destFolder = m_selectedImageFile.getAbsolutePath();        	
        }        
     
        String srcFolderAbsPath = m_selectedSourceFile.getAbsolutePath();
        String destPathAbs = m_selectedImageFile.getAbsolutePath();
        String destPathParent = m_selectedImageFile.getParent();

        // Check destination path is not "".
        File srcFileTest = new File(srcFolderAbsPath);

        // Both emptiness tests look at the field texts before any path is checked on disk.
        if (destFolder.length() < 1)
        {
            JOptionPane.showMessageDialog(null, AppResourceManager
                    .get("VirtualMedia_CreateImageEnterValidImage"));
            return;
        }

        else if (srcFolder.length() == 0)
        {
		    JOptionPane.showMessageDialog(null, AppResourceManager.get("JFrameVirtualMedia_FOLDER_FIELD_EMPTY"),
            AppResourceManager.get("JFrameVirtualMedia_SOURCE_FOLDER"),
                            JOptionPane.ERROR_MESSAGE);
            return;
            
        }

        // Check that the source is a directory.
        if (!srcFileTest.isDirectory())
        {
            // isDirectory is false for a missing path as well as for a plain file, so both cases
            // get this message.
            JOptionPane.showMessageDialog(null, srcFolderAbsPath + "\n"
                    + AppResourceManager.get("VirtualMedia_CreateImageSourceExistFolder"));
            return;
        }

        // Strip the .img extension from the destination path
        boolean wasExtRemoved = destPathAbs.endsWith(".img");
        // Cuts a trailing .img, e.g. D:\out\photos.img becomes D:\out\photos; the test
        // fileExtstart > 0 leaves a path that is only .img unchanged.
        int fileExtstart = destPathAbs.lastIndexOf(".img");
        if (wasExtRemoved && fileExtstart > 0)
            destPathAbs = destPathAbs.substring(0, fileExtstart);

        destPathParent = m_selectedImageFile.getParent();
        Trace.logInfo(CreateImageDialog.TRACE_CONTEXT, "destPathParent::" + destPathParent);

        // Only a root or a name with no parent lacks a parent; the destination path itself is then
        // used for the nesting checks.
        if (destPathParent == null)
        {
            destPathParent = destPathAbs;
        }

        Trace.logInfo(CreateImageDialog.TRACE_CONTEXT, "destPath::" + destPathAbs);

        Trace.logInfo(CreateImageDialog.TRACE_CONTEXT, "CreateImage Wizard: abs Source: "
                + srcFolderAbsPath);
        Trace.logInfo(CreateImageDialog.TRACE_CONTEXT, "CreateImage Wizard: abs   Dest: "
                + destPathAbs);

        // The raw parent path is checked against the source path so an image cannot be written
        // inside the folder being imaged. For example, source C:\data with destination
        // C:\data\sub\x.img is rejected here before canonical paths are computed. The test compares
        // whole path parts, so C:\data2 is accepted.
        if (new File(destPathParent).toPath().startsWith(srcFolderAbsPath))
        {
            JOptionPane.showMessageDialog(null, AppResourceManager
                    .get("VirtualMedia_CreateImageRecursion"));
            return;
        }

        // Check for source and dest + destname are the same or nested
        String srcFolder_canon = " ";
        String destPath_canon = " ";
        // Canonical paths resolve . and .. segments and links, so a destination spelled
        // differently from the source, such as /home/u/data/../data/out against /home/u/data, is
        // still caught by the second check.
        try
        {
            srcFolder_canon = m_selectedSourceFile.getCanonicalPath();
            String path = m_selectedImageFile.getParent();
            // Same fallback as above when the image file has no parent.
            if (path == null)
                path = destPathParent;
            Trace.logInfo(CreateImageDialog.TRACE_CONTEXT, "CreateImage Wizard: path: " + path);
            File dest = new File(path);
            destPath_canon = dest.getCanonicalPath();
        }
        catch (IOException ioe)
        {}

        // Whatever getCanonicalPath did not deliver before an IOException stays a single space.
        Trace.logInfo(CreateImageDialog.TRACE_CONTEXT, "CreateImage Wizard: canon Source: "
                + srcFolder_canon);
        Trace.logInfo(CreateImageDialog.TRACE_CONTEXT, "CreateImage Wizard: canon   Dest: "
                + destPath_canon);

        // Path.startsWith compares whole name elements, so D:\data2 is not treated as lying inside
        // D:\data.
        if (new File(destPath_canon).toPath().startsWith(srcFolder_canon))
        {
            JOptionPane.showMessageDialog(null, AppResourceManager
                    .get("VirtualMedia_CreateImageRecursion"));
            return;
        }

        // Check to see if the file exists already.
        File imgFileTest = new File(destPathAbs + ".img");
        // The test always uses the stripped path plus .img, so D:\out\photos and D:\out\photos.img
        // both test D:\out\photos.img.
        Trace.logInfo(CreateImageDialog.TRACE_CONTEXT, "File Name::" + imgFileTest.getAbsolutePath());
        if (imgFileTest.exists())
        {
            // Any answer other than Yes returns with ERROR_RETURN_CODE and keeps the existing
            // image.
            if (JOptionPane.showConfirmDialog(null, AppResourceManager
                    .get("VirtualMedia_CreateImageOverwriteImage"), AppResourceManager
                    .get("VirtualMedia_CreateImageOverwriteImageTitle"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            {
                return;
            }

            // Delete the existing image
            try
            {
                // delete reports failure by returning false, for example when another process
                // holds the file open; a SecurityException comes only from an installed security
                // manager.
                boolean deleted = imgFileTest.delete();
                Trace.logInfo(CreateImageDialog.TRACE_CONTEXT, "File Deleted::" + deleted);
                if (!deleted)
                {
                    JOptionPane.showMessageDialog(null, AppResourceManager
                            .get("VirtualMedia_CreateImageImageFileInUse"), AppResourceManager
                            .get("VirtualMedia_CreatingImageDialogTitle"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            catch (SecurityException ex)
            {
                JOptionPane.showMessageDialog(null, AppResourceManager
                        .get("VirtualMedia_CreateImageImageFilePermissionDenied"),
                        AppResourceManager.get("VirtualMedia_CreatingImageDialogTitle"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        
        // From here on the stored image file carries no .img suffix; updateSuccess adds it back
        // for the map callback.
        m_selectedImageFile = new File(destPathAbs);
        //Save the default image file path to a property
        if(m_selectedImageFile != null)
        {
        	// Remembered so the next dialog starts with this folder in the image field.
        	PropertyManager.setProperty("PROP_IMAGE_FILES_PATH", m_selectedImageFile.getParent());
        }        

        // closeDialog later overwrites this with the code it receives.
        m_returnCode = FINISH_RETURN_CODE;

        String sourcePath = getSourcePath();
        if (sourcePath == null)
        {
            return;
        }
        // A bare drive such as "C:" needs a trailing separator to image the whole drive.
        if (sourcePath.length() == 2 && sourcePath.endsWith(":"))
        {
            // Example: C: becomes C:\ on Windows.
            sourcePath = sourcePath + System.getProperty("file.separator");
        }

        //Make the progressbar visible
        String destImageFolder = getImageFileFolder();
        // Folder and bare name, e.g. D:\out and photos, are passed separately to the handler.
        String destImageFileName = getImageFileName();
        m_progressBar.setVisible(true);
        // Starting at 1 rather than 0 makes the bar show movement before the first updatePercent
        // call.
        m_progressBar.setValue(1);
        m_createImageButton.setVisible(false);
        m_updateSuccess.setVisible(false);
        // Stops drops from changing the paths while the image is built; closeDialog turns it back
        // on.
        m_bIsDrageDropable = false;
        m_vmMenuHandler.createImage(m_controller, sourcePath, destImageFolder, destImageFileName);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()// GEN-BEGIN:initComponents
    {
        // Lays out one GridBagLayout panel: header on row 0, source row at 1, image row at 4,
        // progress bar at 6, success label at 7 and the Create and Cancel buttons on row 8.
        java.awt.GridBagConstraints gridBagConstraints;

        pnlImage = new JPanel();
        m_createImageLabel = new JLabel();
        m_cancelButton = new JButton();
        m_createImageButton = new JButton();
        m_sourceFolderLabel = new JLabel();
        m_imageFileLabel = new JLabel();
        m_sourceFolderField = new JTextField();
        m_imageFileField = new JTextField();
        m_sourceFolderButton = new JButton();
        m_imageFileButton = new JButton();
        m_progressBar = new JProgressBar();
        m_updateSuccess = new JLabel();

        // The constructor replaces this with DO_NOTHING_ON_CLOSE after this method returns.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(AppResourceManager.get("VirtualMedia_CreateImageDialogTitle"));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        pnlImage.setLayout(new java.awt.GridBagLayout());

        m_createImageLabel.setText(AppResourceManager.get("VirtualMedia_CreateImageDialogLabel"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        pnlImage.add(m_createImageLabel, gridBagConstraints);

        m_cancelButton.setText(AppResourceManager.get("Dialog_Cancel"));
        m_cancelButton.setMaximumSize(new java.awt.Dimension(71, 25));
        m_cancelButton.setMinimumSize(new java.awt.Dimension(71, 25));
        m_cancelButton.setPreferredSize(new java.awt.Dimension(71, 25));
        m_cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                m_cancelButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        pnlImage.add(m_cancelButton, gridBagConstraints);

        m_createImageButton.setText(AppResourceManager
                .get("VirtualMedia_CreateImageDialogCreateButton"));
        m_createImageButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                m_createImageButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.ipadx = 27;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 11);
        pnlImage.add(m_createImageButton, gridBagConstraints);

        m_sourceFolderLabel.setText(AppResourceManager
                .get("VirtualMedia_CreateImageDialogSourceFolderLabel"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        pnlImage.add(m_sourceFolderLabel, gridBagConstraints);

        m_imageFileLabel.setText(AppResourceManager
                .get("VirtualMedia_CreateImageDialogImageFileLabel"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        pnlImage.add(m_imageFileLabel, gridBagConstraints);

        // Both fields are read-only; their text changes through the browse buttons, drops,
        // setSourceFolder and setImageFile.
        m_sourceFolderField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipadx = 350;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        pnlImage.add(m_sourceFolderField, gridBagConstraints);

        m_imageFileField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipadx = 350;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        pnlImage.add(m_imageFileField, gridBagConstraints);

        m_sourceFolderButton.setText(AppResourceManager.get("VirtualMedia_CreateImageImageBrowse"));
        m_sourceFolderButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                m_sourceFolderButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(8, 10, 0, 0);
        pnlImage.add(m_sourceFolderButton, gridBagConstraints);

        m_imageFileButton.setText(AppResourceManager.get("VirtualMedia_CreateImageImageBrowse"));
        m_imageFileButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                m_imageFileButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        pnlImage.add(m_imageFileButton, gridBagConstraints);

        m_progressBar.setBorderPainted(false);
        m_progressBar.addPropertyChangeListener(new java.beans.PropertyChangeListener()
        {
            public void propertyChange(java.beans.PropertyChangeEvent evt)
            {
                m_progressBarPropertyChange(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the bar spans the rest of its
        // row.
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.insets = new java.awt.Insets(13, 0, 13, 0);
        pnlImage.add(m_progressBar, gridBagConstraints);
        m_progressBar.getAccessibleContext().setAccessibleDescription("");

        // updateSuccess sets the localized text before the label is first shown.
        m_updateSuccess.setText("Image is created successfully.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 10;
        pnlImage.add(m_updateSuccess, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 14;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 11, 10);
        getContentPane().add(pnlImage, gridBagConstraints);

        // Sizes the dialog to the preferred sizes computed from the constraints above.
        pack();
    }// GEN-END:initComponents

    /**
     * Opens a save chooser limited by FileFilterIMG, preselecting the current field path, and
     * appends .img when the chosen name lacks it: D:\out\disk becomes D:\out\disk.img.
     */
    private void m_imageFileButtonActionPerformed(ActionEvent evt)
    {
        JFileChooser fileChooser = new JFileChooser();
        FileFilter fileFilter = new FileFilterIMG();
        fileChooser.setFileFilter(fileFilter);

        if ((m_imageFileField.getText() != null) && (m_imageFileField.getText().length() > 0))
        {
            File currentImageFile = new File(m_imageFileField.getText());
            fileChooser.setSelectedFile(currentImageFile);
        }
        
        int returnVal = fileChooser.showSaveDialog(this);

        // Cancelling the chooser leaves both the field and m_selectedImageFile unchanged.
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            m_selectedImageFile = fileChooser.getSelectedFile();
            if(m_selectedImageFile != null && !m_selectedImageFile.getAbsolutePath().endsWith(".img"))
            {
                m_selectedImageFile = new File(m_selectedImageFile.getAbsolutePath() + ".img");
            }
            m_imageFileField.setText(m_selectedImageFile.getAbsolutePath());
        }
    }

    /**
     * Opens a folder-only chooser and proposes an image name built from the chosen folder. With a
     * filled image field the name goes into the folder of the current image, or into the image
     * path itself if that is a directory; with an empty field it goes into the saved default
     * folder.
     */
    private void m_sourceFolderButtonActionPerformed(ActionEvent evt)// GEN-FIRST:event_m_sourceFolderButtonActionPerformed
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setAcceptAllFileFilterUsed(false);
        int returnVal = fileChooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            m_selectedSourceFile = fileChooser.getSelectedFile();
            String currentSelected = m_selectedSourceFile.getAbsolutePath();
            m_sourceFolderField.setText(currentSelected);
            // Suggest an image file name when the source folder is changed
            if (this.m_imageFileField.getText().trim().length() > 0)
            {
            	// Built from the field when nothing was browsed or dropped yet, so that a parent
            	// folder can be found.
            	if(m_selectedImageFile == null)
            	{
            		m_selectedImageFile = new File(m_imageFileField.getText());
            	}
            	String parentFolderName = null;
            	if(m_selectedImageFile.isDirectory())
            	{
            		parentFolderName = m_selectedImageFile.getAbsolutePath();
            	}
            	else
            	{
            		parentFolderName = m_selectedImageFile.getParent();
            	}
				// Example: an image D:\out\photos from an earlier pick and a new source
				// C:\work\music have different names, so the name is derived again as
				// D:\out\music.img.
				if(!this.isDestinationFileSelected())
				{
	                // A drive root has no usable folder name, so the name is the localized drive
	                // label, an underscore and the drive letter plus .img, e.g. label_C.img for
	                // C:\.
	                if (isWindowsDrive(currentSelected))
	                {
	                    String deviceString = AppResourceManager
	                            .get("JFrameVirtualMedia_DRIVE");
	                    String windowsDriveLetter = currentSelected.substring(0, 1);
	                    m_selectedImageFile = new File(parentFolderName +
	                            File.separator + deviceString + "_" + windowsDriveLetter + ".img");
	                    m_imageFileField.setText(parentFolderName +
	                            File.separator + deviceString + "_" + windowsDriveLetter + ".img");
	                }
	                else
	                {
	                    // The stored file lacks .img while the field shows it; createImage strips
	                    // the suffix in any case, so both lead to the same image.
	                    m_selectedImageFile = new File(parentFolderName +
	                            File.separator + m_selectedSourceFile.getName());
	                    m_imageFileField.setText(parentFolderName +
	                            File.separator + m_selectedSourceFile.getName() + ".img");
	                }
				}
            }
            else
            {
                // With an empty field the saved default folder is used, e.g. D:\images with source
                // music gives D:\images\music.img in the field.
                String defaultImagePath = PropertyManager.getStringProperty(
                        "PROP_IMAGE_FILES_PATH");
                m_selectedImageFile = new File(defaultImagePath + File.separator +
                        m_selectedSourceFile.getName());
                m_imageFileField.setText(defaultImagePath + File.separator +
                        m_selectedSourceFile.getName() + ".img");
            }
        }
    }// GEN-LAST:event_m_sourceFolderButtonActionPerformed

    private void m_createImageButtonActionPerformed(ActionEvent evt)// GEN-FIRST:event_m_createImageButtonActionPerformed
    {
        createImage();
    }// GEN-LAST:event_m_createImageButtonActionPerformed

    private void m_cancelButtonActionPerformed(ActionEvent evt)// GEN-FIRST:event_m_cancelButtonActionPerformed
    {
        // Cleared here before closeDialog clears it again together with the session flag.
        VMMenuController.setCreateImageInProgress(false);
        closeDialog(CANCEL_RETURN_CODE);
    }// GEN-LAST:event_m_cancelButtonActionPerformed

    private void m_progressBarPropertyChange(java.beans.PropertyChangeEvent evt)// GEN-FIRST:event_m_progressBarPropertyChange
    {
    }// GEN-LAST:event_m_progressBarPropertyChange

    /**
     * ************************ Drag and Drop Interfaces ******************************
     */

    // DropTargetListener Interface
    public void drop(DropTargetDropEvent event)
    {
        System.out.println("in drop method");
        if(!m_bIsDrageDropable)
            event.rejectDrop();
        // Tries the platform file list first and then a text/uri-list string, the form some Linux
        // desktops offer. acceptDrop has to come before getTransferData, and dropComplete tells
        // the source whether usable data was obtained.
        try
        {
            DataFlavor uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
            Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia::drop" );
            List fileList = null;
            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            {
                Trace.logInfo(TRACE_CONTEXT, "drop javaFileListFlavor");
                event.acceptDrop(DnDConstants.ACTION_COPY);
                Transferable t = event.getTransferable();
                fileList = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
            }
            else if (event.isDataFlavorSupported(uriListFlavor))
            {
                Trace.logInfo(TRACE_CONTEXT, "drop uriListFlavor! (Linux)");
                event.acceptDrop(DnDConstants.ACTION_COPY);
                Transferable t = event.getTransferable();
                String linuxList = (String) t.getTransferData(uriListFlavor);
                // The string is converted to Files here; a non-file URI makes the list null.
                fileList = textURIListToFileList(linuxList);
            }

            // Neither flavor was offered, or a URI in the list was not a file URI.
            if (fileList == null)
            {
                Trace.logInfo(TRACE_CONTEXT, "drop flavor not supported");
                event.dropComplete(false);
                return;
            }
            // Completion is signalled before the entries are examined; a wrong entry found below
            // is reported in a message instead.
            event.dropComplete(true);

            // Only the first entry is handled, because both branches return after it.
            for (int i = 0; i < fileList.size(); i++)
            {
                File file = (File)fileList.get(i);
                boolean b1 = file.isDirectory();
                String path = file.getAbsolutePath();
                String fileName = file.getName().toLowerCase();


                // Mirrors the source browse handler, but here the name is derived again without
                // consulting isDestinationFileSelected, and the empty-field branch sets only the
                // field text.
                if (file.isDirectory())
                {
                    m_selectedSourceFile = file;
                    String currentSelected = m_selectedSourceFile.getAbsolutePath();
                    m_sourceFolderField.setText(currentSelected);
                    if (this.m_imageFileField.getText().trim().length() > 0)
                    {
                    	if(m_selectedImageFile == null)
                    	{
                    		m_selectedImageFile = new File(m_imageFileField.getText());
                    	}
                    	String parentFolderName = null;
                    	if(m_selectedImageFile.isDirectory())
                    	{
                    		parentFolderName = m_selectedImageFile.getAbsolutePath();
                    	}
                    	else
                    	{
                    		parentFolderName = m_selectedImageFile.getParent();
                    	}
                        // path is the dropped folder's absolute path, tested against the
                        // filesystem roots.
                        if (isWindowsDrive(path))
                        {
                            String deviceString = AppResourceManager.get("JFrameVirtualMedia_DRIVE");
                            String windowsDriveLetter = path.substring(0, 1);
                            m_selectedImageFile = new File(parentFolderName +
                                    File.separator + deviceString + "_" + windowsDriveLetter + ".img");
                            m_imageFileField.setText(parentFolderName + File.separator
                                    + deviceString + "_" + windowsDriveLetter + ".img");
                        }
                        else
                        {
                            m_selectedImageFile = new File(parentFolderName + File.separator
                                    + m_selectedSourceFile.getName());
                            m_imageFileField.setText(parentFolderName + File.separator
                                    + m_selectedSourceFile.getName() + ".img");
                        }
                    }
                    else
                    {
                    	String defaultImagePath = PropertyManager.getStringProperty(
                                "PROP_IMAGE_FILES_PATH");
                        m_imageFileField.setText(defaultImagePath + File.separator
                                + m_selectedSourceFile.getName() + ".img");
                    }
                    // Marks the layout invalid after the field texts changed.
                    this.invalidate();
                    return;
                }
                else
                {
                    // Only directories can be dropped here.
                    String title = AppResourceManager.get("VMedia_Invalid_Local_Path");
                    String userError = AppResourceManager.get("VMedia_User_Error");
                    // Builds the message label from the localized error text and title.
                    JLabel message = ComponentUtil.fixTitle(userError, title);
                    JOptionPane.showMessageDialog(this, message, userError,
                            JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

            }
        }
        catch (IOException ioe)
        {
            Trace.logInfo(TRACE_CONTEXT, "drop IOException: " + ioe.getMessage());
            // we can't recover here if we have bad data so we just return
        }
        catch (UnsupportedFlavorException ufe)
        {
            Trace.logInfo(TRACE_CONTEXT, "drop IOException: " + ufe.getMessage());
            // we can't recover here if we have bad data so we just return
        }
        catch (Exception ufe)
        {
            Trace.logInfo(TRACE_CONTEXT, "drop Exception: " + ufe.getMessage());
        }
    }

    /**
     * Converts URI-list data flavor data to file list data flavor. Recall from RFC2483 that URIs
     * are handled like this:
     * 
     * - All URIs are divided by \r\n. The data is tokenized on these characters and each
     * URI is converted to a File and added to the list.
     * 
     * - All URI lines that start with '#' are comments. No big deal, just ignore them.
     * 
     * - ALL URIs in the list will be converted from URN to File OR the operation will fail. Any
     * non-file URNS will cause this method to return null.
     */
    private static List textURIListToFileList(String data)
    {
        List list = new ArrayList(1);
        // The delimiters are the single characters \r and \n, so a CRLF pair yields no empty
        // token; input with no tokens gives an empty list, not null.
        StringTokenizer st = new StringTokenizer(data, "\r\n");
        while (st.hasMoreTokens())
        {
            String s = st.nextToken();
            if (s.startsWith("#"))
            {
                // the line is a comment (as per the RFC 2483)
                continue;
            }
            try
            {
                URI uri = new URI(s);
                File file = new File(uri);
                list.add(file);
            }
            catch (URISyntaxException e)
            {
                Trace.logInfo(TRACE_CONTEXT, "textURIListToFileList Malformed URI");
                return null;
            }
            catch (IllegalArgumentException e)
            {
                Trace.logInfo(TRACE_CONTEXT, "textURIListToFileList Illegal Argument (NOT a file)");
                return null;
            }
        }
        return list;
    }

    /**
     * Validate the drop action
     */
    public boolean isDragAcceptable(DropTargetDragEvent event)
    {
        // Returns false while a creation runs, or when neither list flavor yields a list that
        // passes isListValid.
        boolean isAccepted = false;
        if(!m_bIsDrageDropable)
            return isAccepted;

        DataFlavor uriListFlavor;
        try
        {
            // Parsing this fixed MIME string is not expected to fail; the catch simply refuses the
            // drag.
            uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
        }
        catch (Exception e)
        {
            return isAccepted;
        }

        Transferable transferable = null;
        DataFlavor[] flavours = event.getCurrentDataFlavors();
        for ( int i = 0; i < flavours.length; ++i )
        {
             DataFlavor dataFlavor = flavours[ i ];
             System.out.println( "data flavor = " + dataFlavor.getHumanPresentableName() );
             System.out.println( "data flavor = " + dataFlavor.getDefaultRepresentationClassAsString() );
        }

        // The two flavors are checked one after the other; when both are offered, the file-list
        // result below replaces the URI-list result.
        if (event.isDataFlavorSupported(uriListFlavor))
        {
            // On all OS use the uriFormat dropTarget.
            Trace.logInfo(TRACE_CONTEXT, "isDragAcceptable: uri list flavor");
            transferable = event.getTransferable();

            try
            {
                String uriFormat = (String) transferable.getTransferData(uriListFlavor);
                List uriList = textURIListToFileList(uriFormat);
                isAccepted = isListValid(uriList);
            }
            catch (UnsupportedFlavorException e)
            {
                isAccepted = false;
            }
            catch (IOException e)
            {
                isAccepted = false;
            }
        }

        if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor) )
        {
            Trace.logInfo(TRACE_CONTEXT, "isDragAcceptable: file list flavor");
            transferable = event.getTransferable();
            DataFlavor temp = DataFlavor.javaFileListFlavor;
            List list;
            try
            {
                // On Mac the drag is accepted before the transfer data is read.
                if(OS.isMacIntosh())
                {
                    event.acceptDrag(DnDConstants.ACTION_COPY);
                }
                list = (List) (transferable.getTransferData(temp));
                if ((list == null))
                {
                    Trace.logInfo(TRACE_CONTEXT, "isDragAcceptable: file list is null!");
                    // A null list is accepted here; the drop handler then finds no list and
                    // reports the drop as incomplete.
                    return true;
                }
                isAccepted = isListValid(list);
            }
            catch (UnsupportedFlavorException ufe)
            {
                System.out.println("Unsupported flavor exception");
                isAccepted = false;
            }
            catch (IOException ioe)
            {
                System.out.println("IO exception");
                isAccepted = false;
            }
        }
        // Only logs; the result was decided above.
        if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor) == false)
        {
            Trace.logInfo(TRACE_CONTEXT, "isDragAcceptable: flavor not supported");
        }
        return isAccepted;
    }

    /**
     * Accepts exactly one entry: a directory whose absolute and canonical paths are equal, or a
     * non-directory whose path starts with /dev/. Example: /home/u/link pointing at /data has
     * canonical path /data and is refused, while /dev/sdb passes.
     */
    boolean isListValid(List list)
    {
        if (list == null)
            return false;
        if (list.isEmpty())
            return false;
        if (list.size()  > 1 )
            return false;

        for (int i = 0; i < list.size(); i++)
        {
            File file = (File)list.get(i);
            String name = file.getName().toLowerCase();
            Trace.logInfo(TRACE_CONTEXT, "isListValid: checking: " + name);

            if (file.isDirectory())
            {
                Trace.logInfo(TRACE_CONTEXT, "isListValid: is a directory: " + name);
                // Directories are NOT ALLOWED if they are content in a list.
                // They are allowed to have a size of 1 (then it is checked as follows)
                String s1 = file.getAbsolutePath();
                String s2 = null;
                try
                {
                    s2 = file.getCanonicalPath();
                }
                catch (Exception ex)
                {
                    return false;
                }
                Trace.logInfo(TRACE_CONTEXT, "isListValid: path: " + s1 + " canon: " + s2);
                // Any difference refuses the folder, e.g. a folder reached through a link or
                // through . or .. segments.
                if (!s1.equals(s2))
                    return false;
            }
            else
            {
                Trace.logInfo(TRACE_CONTEXT, "isListValid: not a directory: " + name);
                // Besides directories only Linux device files are accepted
                String filePath = file.getAbsolutePath();
                // A non-directory outside /dev/, such as a plain file, refuses the whole drag.
                if (!filePath.startsWith("/dev/"))
                {
                    return false;
                }
            }
        }
        return true;
    }

    // DropTargetListener Interface
    public void dragEnter(DropTargetDragEvent e)
    {
        System.out.println("CreateImageDialog.dragEnter");

        // Rejecting tells the drag source a drop is not possible here; dragOver and
        // dropActionChanged repeat the same test.
        if (!isDragAcceptable(e))
        {
            e.rejectDrag();
        }
    }

    public void dragExit(DropTargetEvent e)
    {}

    public void dragOver(DropTargetDragEvent e)
    {
        // isDragAcceptable, including reading the transfer data, runs on every drag movement event
        // over the targets.
        Trace.logInfo(TRACE_CONTEXT, "dragOver");

        // Are we good to go here?
        if (!isDragAcceptable(e))
        {
            e.rejectDrag();
        }

    }

    public void dropActionChanged(DropTargetDragEvent e)
    {
        if (!isDragAcceptable(e))
        {
            e.rejectDrag();
        }
    }

    /**
     * Returns true only on Windows and only when the path equals a filesystem root, ignoring case:
     * c:\ matches C:\, but C:\data and C: do not.
     */
    private boolean isWindowsDrive(String path)
    {
        boolean isWindowsRoot = false;
        if (OS.isWindows())
        {
            File[] roots = File.listRoots();
            for (int i = 0; i < roots.length; i++)
            {
                if (path.equalsIgnoreCase(roots[i].getAbsolutePath()))
                {
                    isWindowsRoot = true;
                }
            }
        }
        return isWindowsRoot;
    }
    
    /**
     * Returns true when the image field ends with .img and either file reference is still null or
     * the stored image name equals the source name. Example: image D:\out\photos with source
     * C:\x\photos gives true and the name is kept; image D:\out\disk.img from the save chooser
     * against source music gives false.
     */
    private boolean isDestinationFileSelected()
    {
    	boolean isNameChanged = false;
    	if(this.m_imageFileField.getText().trim().length() >  0 && this.m_imageFileField.getText().trim().endsWith(".img") )
    	{//if user selects a file
    		if(this.m_selectedImageFile != null && this.m_selectedSourceFile != null)
    		{//new folder is selected by user
    			System.out.println("Target File Name::" + this.m_selectedImageFile.getName() +
    					" Source File::" + this.m_selectedSourceFile.getName() );
    			// Compares bare names only; D:\out\photos and C:\x\photos count as equal.
    			if(!this.m_selectedImageFile.getName().equals( this.m_selectedSourceFile.getName()))
    			{
    				isNameChanged = false; //new source is selected, so need to change the file name
    			}
    			else
    			{
    				isNameChanged = true;//user selected file , so retain the file name
    			}
    		}
    		else
    		{
    			isNameChanged = true;//same folder is selected by user
    		}
    	}
		return isNameChanged;    	
    }

    public void updatePercent(int percent)
    {
        // The bar keeps JProgressBar's default range of 0 to 100, the same scale updateSuccess
        // uses when it sets 100.
        this.m_progressBar.setValue(percent);
    }

    /**
     * Runs when creation ends: hides the bar, shows the success text, detaches the external cancel
     * listener and installs FinishAction, whose name replaces the button text. In map folder mode
     * the callback gets the path with .img added back, e.g. D:\out\photos.img, plus the mapped
     * folder.
     */
    public void updateSuccess()
    {
        this.m_progressBar.setValue(100);
        this.m_progressBar.setVisible(false);
        this.m_updateSuccess.setText(AppResourceManager.get("VirtualMedia_CreatingImageSucess"));
        this.m_updateSuccess.setVisible(true);
        
        if(m_cancelActionListener != null)
        {
        	m_cancelButton.removeActionListener(m_cancelActionListener);
        }
        m_cancelButton.setAction(finishAction);
        if (m_mapCallback != null)
        {
            // getImagePath has no suffix after createImage, so .img is added back to name the file
            // that was created.
            m_mapCallback.finishMapCreatedImage(getImagePath() + ".img", m_mapFolder);
        }
    }   
    
    /**
     * Attaches the listener that stops the running creation, disables both browse buttons so the
     * paths cannot change, and paints the bar's border.
     */
    public void setCancelButtonListener(ActionListener instance)
    {
        m_cancelActionListener = instance;
        m_cancelButton.addActionListener(instance);
        m_sourceFolderButton.setEnabled(false);
        m_imageFileButton.setEnabled(false);
        m_progressBar.setBorderPainted(true);
        m_updateSuccess.setVisible(false);
    }

    /**
     * Action that updateSuccess sets on the Cancel button; its localized Finish name becomes the
     * button text, and a click closes with FINISH_RETURN_CODE.
     */
    class FinishAction extends AbstractAction
    {
        public FinishAction()
        {
            super(AppResourceManager.get("Dialog_Finish"));
        }

        public void actionPerformed(ActionEvent e)
        {
            closeDialog(FINISH_RETURN_CODE);
        }
    }    

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton m_cancelButton;
    private javax.swing.JButton m_createImageButton;
    private javax.swing.JLabel m_createImageLabel;
    private javax.swing.JButton m_imageFileButton;
    private javax.swing.JTextField m_imageFileField;
    private javax.swing.JLabel m_imageFileLabel;
    private javax.swing.JProgressBar m_progressBar;
    private javax.swing.JButton m_sourceFolderButton;
    private javax.swing.JTextField m_sourceFolderField;
    private javax.swing.JLabel m_sourceFolderLabel;
    private javax.swing.JLabel m_updateSuccess;
    private javax.swing.JPanel pnlImage;
    // End of variables declaration//GEN-END:variables

}
