/*
 * Shows a dialog that lists the client's local drives and image files in a three-column table
 * (mount checkbox, read-only checkbox, drive label) and maps the checked ones to remote virtual
 * drives. The constructor builds the UI and registers RemoteDrivesListener. Opening the window
 * asks the native library for the local drive list, and each VM_DRIVELIST property change reloads
 * m_drives, pairs marked local drives with free remote drives, and rebuilds the table model from
 * m_drives. Ticking rows marks drives through the native library, and Mount Selected counts the
 * checked drives per group and sets the virtual device counts. A selected folder is first turned
 * into an image through CreateImageDialog, whose callback stores the image path for the next
 * drive-list event to map. Image files can also be added through a file chooser or by drag and
 * drop.
 */
package com.valtarex.app.vm.dialogs.ssi;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.components.base.FileFilterISO;
import com.valtarex.app.components.base.FileFilterISOandIMG;
import com.valtarex.app.components.base.Icons;
import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.app.vm.dialogs.CreateImageCallbackInterface;
import com.valtarex.app.vm.dialogs.CreateImageDialog;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.ComponentUtil;
import com.valtarex.util.Format;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.VMMenuController;
import com.valtarex.vm.jni.RPVMNativeLibrary;
import com.valtarex.vm.jni.VMConstants;
import com.valtarex.vm.jni.VMDriveList;
import com.valtarex.vm.jni.VMLocalDrive;
import com.valtarex.vm.jni.VMRemoteDrive;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class MountSelectedDialog extends JDialog implements DropTargetListener, CreateImageCallbackInterface
{
    /**
     * Context tag written with this dialog's trace log entries.
     */
    static final String TRACE_CONTEXT = "MountSelectedDialog";

    /**
     * Owner frame: the constructor centres the dialog horizontally on it, and several message
     * boxes use it as their parent.
     */
    Frame m_parent = null;

    /**
     * Menu handler given by the caller; the table model asks it for the host name that forms the
     * folder-image filter prefix.
     */
    VMMenuHandler m_menuHandler = null;

    /**
     * Static, so every instance shares one reference. It is assigned in requestLocalDriveList,
     * which the windowOpened handler calls, and the add, remove, mount and mapping code all call
     * through it afterwards.
     */
    static RPVMNativeLibrary m_nativeLibrary;

    /**
     * Latest drive list, read from the VM_DRIVELIST property by RemoteDrivesListener. It is null
     * until the first such event, and the table model then has no rows.
     */
    protected VMDriveList m_drives = null;

    VMDriveList vmDriveList = null;

    /**
     * Registered in the constructor. It is removed when the window closes, when Close is pressed,
     * or by the listener itself after at least one mapping succeeds.
     */
    private RemoteDrivesListener mRemoteDrivesListener = null;

    /**
     * Last row touched: set by Remove Image, isCellEditable and uncheckMappedDrive.
     */
    int m_currentRow = 0;

    /**
     * Availability gate set through setAvailable. While false, Add Image, drops, drag checks, cell
     * editing and setValueAt all do nothing, and it starts false.
     */
    protected boolean m_enabled = false;

    /**
     * Set after Scan Drives so that the next drive-list event shows a completion message and then
     * clears it.
     */
    private boolean m_scanDrives = false;

    /**
     * Model currently in the table; replaceTable replaces it with a fresh instance each time it
     * runs.
     */
    TableModelClient m_modelClientView = null;

    /**
     * Main controller: supplies the main frame, the menu handler, the main window menu and the
     * create-image dialog registration.
     */
    ViewerMainController mController;

    boolean initLoad = false;

    /**
     * Re-entry guard for RemoteDrivesListener: a VM_DRIVELIST event that arrives while another one
     * is being handled is ignored.
     */
    boolean isMapping = false;

    /**
     * True only when the VM_DRIVELIST-independent property VM_MAP_FOLDER is exactly "1".
     * initComponents reads it to decide whether the folder button joins the vertical layout and
     * whether the folder details field is added.
     */
    boolean isMapFolder = false;

    /**
     * Path of the image built from the selected folder. finishMapCreatedImage sets it, and the
     * next VM_DRIVELIST event maps it and then resets it to empty.
     */
    private String m_FolderToMapImageFile = "";

    /**
     * Folder chosen for mapping; the empty string means none. A non-empty value keeps Mount
     * Selected enabled and makes that button build a folder image.
     */
    private String m_FolderToMap = "";

    /**
     * Device counts saved by Mount Selected when a folder image is pending (-1 until then).
     * finishMapCreatedThread passes them to the native library once the image exists.
     */
    private int m_nCDDrives = -1;

    private int m_nFloppyDrives = -1;

    private int m_nRemovableDrives = -1;

    /**
     * Current create-image dialog. createFolderImage will not start a second one while this one is
     * visible.
     */
    private CreateImageDialog m_createImageDialog = null;
    
    /**
     * Creates new form MountSelectedDialog
     */
    public MountSelectedDialog(ViewerMainController controller, VMMenuHandler menuHandler, boolean modal)
    {
        // The main frame becomes the owner, and the caller chooses modality.
        super(controller.getMainFrame(), modal);

        m_parent = controller.getMainFrame();
        mController = controller;
        m_menuHandler = menuHandler;

        // The listener is registered before any drive list is requested, so the first VM_DRIVELIST
        // change after the window opens fills the table.
        mRemoteDrivesListener = new RemoteDrivesListener();
        PropertyManager.addListener(mRemoteDrivesListener);

        String strMapFolder = PropertyManager.getStringProperty("VM_MAP_FOLDER");
        // Any value other than exactly "1", including a missing property, leaves folder mode off.
        isMapFolder = (strMapFolder != null && strMapFolder.compareTo("1") == 0);

        // Must follow the isMapFolder assignment, because initComponents picks its layout from
        // that flag; all component fields used below are created here.
        initComponents();
        
        // The parent must be showing on screen, because getLocationOnScreen throws otherwise.
        // Example: parent at x=100, width 1000, dialog width 400 gives x = 100 + (1000 - 400) / 2
        // = 400, and y is 20 px below the parent's top.
        Dimension d = this.getSize();
        Dimension p = m_parent.getSize();
        Point l = m_parent.getLocationOnScreen();
        this.setLocation(l.x + ((p.width - d.width) / 2), 20 + l.y);

        // The DropTarget constructor attaches itself to this dialog, so drag events reach the
        // DropTargetListener methods below.
        new DropTarget(this, this);
        
        this.setTitle(AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED_DIALOG_TITLE"));
        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent e)
            {
                // The drive list is requested only once the dialog is actually shown; this is also
                // where the shared native library reference is first fetched.
                requestLocalDriveList();
            }

            @Override
            public void windowClosing(WindowEvent e)
            {
                // Hides, unregisters the drive-list listener and disposes, so a closed dialog no
                // longer reacts to drive-list changes.
                MountSelectedDialog.this.setVisible(false);
                if (mRemoteDrivesListener != null) {
                    PropertyManager.removeListener(mRemoteDrivesListener);
                }                
                MountSelectedDialog.this.dispose();
            }
        });
        
        m_clientViewLabel.setText(AppResourceManager.get("JFrameVirtualMedia_CLIENT_VIEW"));

        m_mapFolderDetails.setText(AppResourceManager.get("VirtualMedia_CreateImageDialogTitle_MapFolderMode"));
        m_mapFolderDetails.setEditable(false);
        
        String closeButtonText2 = AppResourceManager.get("VirtualMedia_DROC_CLOSE");
        m_closeButton.setText(closeButtonText2);
        
        String addImageButtonText = AppResourceManager.get("JFrameVirtualMedia_ADD_IMAGE");
        m_addImageButton.setText(addImageButtonText);
        // Add Image, Remove Image, Mount Selected, the folder button and Scan Drives all start
        // disabled. requestLocalDriveList enables add, scan and folder; row selection governs
        // remove; checked rows or a chosen folder govern mount.
        m_addImageButton.setEnabled(false);
        
        String removeImageButtonText = AppResourceManager.get("JFrameVirtualMedia_REMOVE_IMAGE");
        m_removeImageButton.setText(removeImageButtonText);
        m_removeImageButton.setEnabled(false);
        
        String mountSelectedButtonText = AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED");
        m_mountSelectedButton.setText(mountSelectedButtonText);
        m_mountSelectedButton.setEnabled(false);

        m_mountFolderButton.setEnabled(false);
        
        String scanDrivesButtonText = AppResourceManager.get("JFrameVirtualMedia_SCAN_DRIVES");
        m_scanDrivesButton.setText(scanDrivesButtonText);
        m_scanDrivesButton.setEnabled(false);
        
        // The packed size becomes the minimum, so the user can enlarge the dialog but not shrink
        // it below its initial layout.
        pack();
        this.setMinimumSize(this.getSize());
        this.setResizable(true);

        // Auto-created columns are needed here because replaceTable looks columns up by the
        // model's names "Mount", "ReadOnly" and "Drive". At this point m_drives is still null, so
        // the first model has zero rows.
        m_clientViewTable.setAutoCreateColumnsFromModel(true);
        m_clientViewTable.getTableHeader().setReorderingAllowed(false);
        m_clientViewTable.getTableHeader().setResizingAllowed(false);
        replaceTable();
        m_clientViewTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    }

    /**
     * Getter for the field that holds the instance of the VMDriveList object.
     * @return The VMDriveList object.
     */
    public VMDriveList getM_drives()
    {
        return m_drives;
    }

    /**
     * Fetches the native library, disables Add Image and Scan Drives with a wait cursor while the
     * native request runs, then enables Add, Scan and the folder button. The table itself is
     * refreshed only when RemoteDrivesListener sees the VM_DRIVELIST change.
     */
    public void requestLocalDriveList()
    {
        Trace.logInfo(TRACE_CONTEXT, "Requesting Drive List");

        // Refreshes the shared static reference each time, so later calls through m_nativeLibrary
        // use the handler's current library.
        m_nativeLibrary = VMMenuHandler.getNativeLibrary();

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        m_addImageButton.setEnabled(false);
        m_scanDrivesButton.setEnabled(false);
        m_nativeLibrary.requestLocalDriveList();
        
        m_addImageButton.setEnabled(true);
        m_scanDrivesButton.setEnabled(true);
        m_mountFolderButton.setEnabled(true);

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Method to populate a table with the local drive list. The method first sets the table model, then sets the cell
     * renderers and widths for the columns in that model, then in turn sets the header renderers for the columns in the
     * model, then turns off the horizontal and vertical lines for the table, then sets the row height for the table,
     * then sets the selection background for the table, then updates the button states and then sets the table to
     * visible.
     */
    public final synchronized void replaceTable()
    {
        Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.replaceTable called");
        
        // A fresh model is built from m_drives on each call, so checkbox states come from each
        // drive's marks at this moment and not from the previous model.
        m_modelClientView = new TableModelClient();
        m_clientViewTable.setModel(m_modelClientView);

        // getColumn finds columns by the model's column names. The widths are pinned at 70, 70 and
        // 300 px because min, max and preferred are set to the same value.
        m_clientViewTable.getColumn("Mount").setCellRenderer(new TableCellRendererClient());
        m_clientViewTable.getColumn("Mount").setMinWidth(70);
        m_clientViewTable.getColumn("Mount").setMaxWidth(70);
        m_clientViewTable.getColumn("Mount").setPreferredWidth(70);
        
        m_clientViewTable.getColumn("ReadOnly").setCellRenderer(new TableCellRendererClient());
        m_clientViewTable.getColumn("ReadOnly").setMinWidth(70);
        m_clientViewTable.getColumn("ReadOnly").setMaxWidth(70);
        m_clientViewTable.getColumn("ReadOnly").setPreferredWidth(70);

        m_clientViewTable.getColumn("Drive").setCellRenderer(new TableCellRendererClient());
        m_clientViewTable.getColumn("Drive").setMinWidth(300);
        m_clientViewTable.getColumn("Drive").setMaxWidth(300);
        m_clientViewTable.getColumn("Drive").setPreferredWidth(300);
        
        m_clientViewTable.setShowHorizontalLines(false);
        m_clientViewTable.setShowVerticalLines(false);

        // One header renderer instance serves all three columns; it picks its text from the column
        // index.
        TableHeaderRendererClient renderer = new TableHeaderRendererClient();
        m_clientViewTable.getColumn("Mount").setHeaderRenderer(renderer);
        m_clientViewTable.getColumn("ReadOnly").setHeaderRenderer(renderer);
        m_clientViewTable.getColumn("Drive").setHeaderRenderer(renderer);
        m_clientViewTable.setRowHeight(20);
        
        // Matches the colours TableCellRendererClient paints selected and unselected cells with.
        m_clientViewTable.setSelectionBackground(Color.blue);
        m_clientViewTable.setBackground(Color.white);

        m_clientViewTable.getSelectionModel().addListSelectionListener(new RowSelectionHandler());

        // Remove Image waits for a new row selection after the rebuild, and the mount button is
        // recomputed from the folder and the drive marks.
        m_removeImageButton.setEnabled(false);
        setMountSelectedButtonState();

        m_clientViewTable.setVisible(true);
    }

    /**
     * Enables Mount Selected when a folder is chosen or any local drive in m_drives is marked for
     * mapping, including drives the table hides. Example: no folder and drive 2 of 3 marked
     * enables it; no folder, no marks or a null list disables it.
     */
    private void setMountSelectedButtonState()
    {
        if(null != m_FolderToMap && m_FolderToMap.length() > 0)
        {
            m_mountSelectedButton.setEnabled(true);
            return;
        }

        if(null != m_drives)
        {
            int nDrives = m_drives.getNumLocalDrives();
            for(int i=0; i<nDrives;i++)
            {
                VMLocalDrive localDrive = m_drives.getLocalDrive(i);
                if(null != localDrive && localDrive.isMarkedForMapping())
                {
                    m_mountSelectedButton.setEnabled(true);
                    return;
                }
            }
        }

        m_mountSelectedButton.setEnabled(false);
    }
    
    /**
     * Checks if DROC mode is enabled.
     * @return A boolean indication of whether DROC mode is ebabled.
     */
    private boolean isInDROCMode()
    {
        // Only the exact string "ENABLE" in CAPABILITY_RDOC gives true; a missing property gives
        // false.
        boolean bReturn = false;
        String sCapDroc = PropertyManager.getStringProperty("CAPABILITY_RDOC");
        if(sCapDroc != null && sCapDroc.equals("ENABLE")){
            bReturn = true;
        }
        return bReturn;
    }    
    
    /**
     * Setter for the variable that indicates whether the drives are available for mapping.
     * @param enabled - The indicator for drive mapping availability.
     */
    public void setAvailable( boolean enabled )
    {
        // Only stores the flag; no buttons or table state change here.
        m_enabled = enabled;
    }
    
    /**
     * Set the checkbox for the drive with the ID nMappedID in the table model for the client view to read only.
     * @param nMappedID - The ID of the local drive.
     */
    public void setReadOnly(int nMappedID)
    {
        Trace.logInfo(TRACE_CONTEXT, "setReadOnly [" + nMappedID + "]");
        
        // Get the list of drives... get the one corresponding to the driveID_mapped, and change its value in the table
        // model for the client view to read only.
        TableModelClient model = (TableModelClient) m_clientViewTable.getModel();
        // The loop runs over model rows but reads the drive at the same index of m_drives, and it
        // stops at the first drive whose ID matches.
        int nCount = model.getRowCount();
        for (int i=0; i < nCount; i++)
        {
            VMLocalDrive localDrive = m_drives.getLocalDrive(i);
            if (localDrive != null)
            {
                int nDrive = localDrive.getDriveID();
                if (nDrive == nMappedID)
                {
                    // Goes through TableModelClient.setValueAt, which also calls
                    // setLocalDriveReadOnly with 1 in the native library and fires a cell update;
                    // nothing changes while m_enabled is false.
                    model.setValueAt(new Boolean(true), i, 1);
                    break;
                }
            }
        }
    }

    /**
     * Set the checkbox for the drive with the ID nMappedID in the table model for the client view to read/write.
     * @param nMappedID - The ID of the local drive.
     */
    public void setReadWrite(int nMappedID)
    {
        Trace.logInfo(TRACE_CONTEXT, "setReadWrite [" + nMappedID + "]");
        
        // Get the list of drives... get the one corresponding to the driveID_mapped, and change its value in the table
        // model for the client view to read/write.
        TableModelClient model = (TableModelClient) m_clientViewTable.getModel();
        int nCount = model.getRowCount();
        for (int i=0; i < nCount; i++) {
            VMLocalDrive localDrive = m_drives.getLocalDrive(i);
            if (localDrive != null)
            {
                int nDrive = localDrive.getDriveID();
                if (nDrive == nMappedID)
                {
                    // Same path as setReadOnly with false, so the native library receives
                    // read-only 0 for this drive.
                    model.setValueAt(new Boolean(false), i, 1);
                    break;
                }
            }
        }
    }
    
 // Variables declaration - do not modify
    private JButton m_addImageButton;
    private JPanel m_buttonPanel;
    private JLabel m_clientViewLabel;
    private JTextField m_mapFolderDetails;
    private JScrollPane m_clientViewPane;
    private JTable m_clientViewTable;
    private JButton m_closeButton;
    private JButton m_mountSelectedButton;
    private JButton m_removeImageButton;
    private JButton m_mountFolderButton;
    private JButton m_scanDrivesButton;
    // End of variables declaration

    private void initComponents()
    {

        m_clientViewLabel = new JLabel();
        m_clientViewPane = new JScrollPane();
        m_clientViewTable = new JTable();
        m_mapFolderDetails = new JTextField();
        m_buttonPanel = new JPanel();
        m_closeButton = new JButton();
        m_addImageButton = new JButton();
        m_removeImageButton = new JButton();
        m_mountSelectedButton = new JButton();
        m_mountFolderButton = new JButton();
        m_scanDrivesButton = new JButton();

        // The windowClosing handler also disposes explicitly after unregistering the listener.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        m_clientViewLabel.setText("Client View");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 149;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(11, 20, 0, 0);
        getContentPane().add(m_clientViewLabel, gridBagConstraints);

        m_clientViewPane.setPreferredSize(new Dimension(100, 7));

        // Placeholder model with four empty rows; the constructor replaces it through replaceTable
        // before the dialog is shown.
        m_clientViewTable.setModel(new DefaultTableModel(
            new Object[][] { { null, null, null, null }, { null, null, null, null }, { null, null, null, null }, { null, null, null, null } },
            new String[] { "Title 1", "Title 2", "Title 3", "Title 4" }));
        m_clientViewTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // Single selection means RowSelectionHandler and Remove Image deal with at most one row.
        m_clientViewTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        m_clientViewPane.setViewportView(m_clientViewTable);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 279;
        gridBagConstraints.ipady = 50;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(6, 10, 0, 0);
        getContentPane().add(m_clientViewPane, gridBagConstraints);

        m_closeButton.setText("Close");
        m_closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                m_closeButtonActionPerformed(evt);
            }
        });

        m_addImageButton.setText("Add Image");
        m_addImageButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                m_addImageButtonActionPerformed(evt);
            }
        });

        m_removeImageButton.setText("Remove Image");
        m_removeImageButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                m_removeImageButtonActionPerformed(evt);
            }
        });

        m_mountSelectedButton.setText("Mount Selected");
        m_mountSelectedButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                m_mountSelectedButtonActionPerformed(evt);
            }
        });

        m_mountFolderButton.setText(AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED_MAP_FOLDER"));
        m_mountFolderButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                m_mountFolderButtonActionPerformed(evt);
            }
        });

        m_scanDrivesButton.setText("Scan Drives");
        m_scanDrivesButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                m_scanDrivesButtonActionPerformed(evt);
            }
        });

        GroupLayout buttonPanelLayout = new GroupLayout(m_buttonPanel);
        m_buttonPanel.setLayout(buttonPanelLayout);

        // Every button shares one column and stretches to the widest. The folder and mount buttons
        // get a preferred width of 115 px.
        buttonPanelLayout.setHorizontalGroup(
        	buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(m_addImageButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(m_closeButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(m_removeImageButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(m_scanDrivesButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(m_mountFolderButton, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                .addComponent(m_mountSelectedButton, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Only in folder mode does the folder button appear in the vertical sequence, and only
        // then is the read-only folder details field placed in grid row 2 beneath the table.
        if(isMapFolder)
        {
            buttonPanelLayout.setVerticalGroup(
            		buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                            .addComponent(m_closeButton)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(m_addImageButton)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(m_removeImageButton)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(m_mountSelectedButton)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(m_mountFolderButton)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(m_scanDrivesButton)
                            .addContainerGap(24, Short.MAX_VALUE))
            );

            m_mapFolderDetails.setText(AppResourceManager.get("VirtualMedia_CreateImageDialogTitle_MapFolderMode"));

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.ipadx = 369;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 0.0;
            gridBagConstraints.insets = new Insets(1, 10, 4, 0);
            getContentPane().add(m_mapFolderDetails, gridBagConstraints);
        }
        else
        {
            // Same button order as folder mode without the folder button; the details field is not
            // added to the content pane.
            buttonPanelLayout.setVerticalGroup(
                    buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                    .addComponent(m_closeButton)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(m_addImageButton)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(m_removeImageButton)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(m_mountSelectedButton)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(m_scanDrivesButton)
                                    .addContainerGap(24, Short.MAX_VALUE))
                    );
        }

        // The button panel sits in column 1 beside the table, which fills column 0 and takes all
        // extra space through its weights.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 8;
        gridBagConstraints.ipady = 13;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 6, 0, 0);
        getContentPane().add(m_buttonPanel, gridBagConstraints);

        pack();
    }

    /**
     * Hides and unregisters the drive-list listener. Unlike the window-close path it does not
     * dispose the dialog.
     */
    private void m_closeButtonActionPerformed(ActionEvent evt)
    {
        this.setVisible(false);
        if (mRemoteDrivesListener != null) {
            PropertyManager.removeListener(mRemoteDrivesListener);
        }
    }

    /**
     * Lets the user pick one .iso or .img file, rejects empty, unknown or already listed files
     * with a message, registers the rest as a local drive in the native library and rebuilds the
     * table.
     */
    private void m_addImageButtonActionPerformed(ActionEvent evt)
    {
        if(!m_enabled)
            return;
        
        String sLastOpenDirectory = PropertyManager.getStringProperty("PROP_IMAGE_FILES_PATH");

        JFileChooser chooser2 = new JFileChooser(sLastOpenDirectory);
        chooser2.setFileFilter(new FileFilterISO());
        // The ISO-and-IMG filter is the active filter when the chooser opens, and the all-files
        // filter is removed.
        chooser2.setFileFilter(new FileFilterISOandIMG());
        chooser2.setAcceptAllFileFilterUsed(false);

        // A null parent places the chooser relative to the screen rather than to this dialog.
        if (chooser2.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            File newImageFile = chooser2.getSelectedFile();
            String sLastFolder = newImageFile.getParent();

            // File.length() is also 0 for a file that does not exist, so both cases get the
            // zero-byte warning.
            if (newImageFile.length() == 0) {
                JOptionPane.showMessageDialog(this,
                                              AppResourceManager.get("ApplianceSession_ZERO_BYTE_FILE"),
                                              AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED_DIALOG_TITLE"),
                                              JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Save the folder of the file so that it will be the opened folder when the file browse
            // dialog is opened next time
            PropertyManager.setProperty("PROP_IMAGE_FILES_PATH", sLastFolder);

            int type = 0;
            int blockSize = 512;
            // The lower-cased name is compared with the localized suffix strings for ISO and IMG
            // images.
            if (newImageFile.getName().toLowerCase().endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_ISO"))) {                
                type = 5;
                blockSize = 512*4;
            }
            else if (newImageFile.getName().toLowerCase().endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_IMG"))) {               
                type = 6;
                blockSize = 512;
            }
            else{
                // Any suffix other than the two image suffixes ends here with an error and nothing
                // registered.
                String cannotAddMsg = AppResourceManager.get("JFrameVirtualMedia_UNKNOWN_FILE_TYPE");
                String cannotAddTitle = AppResourceManager.get("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE");
                JOptionPane.showMessageDialog(this, ComponentUtil.fixTitle(cannotAddTitle, cannotAddMsg), cannotAddTitle, JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Check to see if this file is already in the local drive list
            int localDrives = m_drives.getLocalDriveByPath(newImageFile.getAbsolutePath());

            // A non-negative index means the path is already a local drive, so the same image is
            // never listed twice.
            if(0 <= localDrives){
                String cannotAddMsg = AppResourceManager.get("JFrameVirtualMedia_FILE_ALREADY_AVAILABLE_FOR_MAPPING");
                String cannotAddTitle = AppResourceManager.get("JFrameVirtualMedia_FILE_NOT_ADDED");
                JOptionPane.showMessageDialog(this, ComponentUtil.fixTitle(cannotAddTitle, cannotAddMsg), cannotAddTitle, JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // The native library registers the image as a new local drive, and the table is then
            // rebuilt from m_drives.
            m_nativeLibrary.createLocalDrive(newImageFile.getAbsolutePath());

            // With auto-creation off, setting the new model keeps the existing column objects, and
            // replaceTable then reapplies their renderers and widths.
            m_clientViewTable.setAutoCreateColumnsFromModel(false);

            replaceTable();
        }
    }

    /**
     * Removes the selected image: clears its mapping mark if needed, refuses while the image is
     * uploading, removes it through the native library and re-evaluates Mount Selected.
     */
    private void m_removeImageButtonActionPerformed(ActionEvent evt)
    {
        // With no selected row (-1) nothing happens.
        m_currentRow = m_clientViewTable.getSelectedRow();
        if(m_currentRow < 0)
        {
            return;
        }
        // Column 4 is a hidden slot holding the row's VMLocalDrive; the model exposes only three
        // columns but getValueAt accepts any index.
        VMLocalDrive localDrive = (VMLocalDrive) m_clientViewTable.getModel().getValueAt(m_currentRow, 4);

        boolean bMark = ((Boolean) (m_clientViewTable.getModel().getValueAt(m_currentRow, 0)));

        // A checked row is unmarked in the drive object and the native library, then the checkbox
        // is cleared through the table, which calls the model's setValueAt as well.
        if (bMark) {
            localDrive.setMarkForMapping(false);
            m_nativeLibrary.setLocalDriveForMapping(localDrive.getDriveID(), 0);
            m_clientViewTable.setValueAt(false, m_currentRow, 0);
        }

        // The drive is looked up again by path to read its current upload state. When it is
        // uploading, the mapping mark cleared above stays cleared but the image is not removed.
        VMLocalDrive localDriveByPath = m_nativeLibrary.getLocalDriveObject(localDrive.getPath());
        Trace.logInfo("MountSelectedDialog", "Is uploading " + localDriveByPath.isMarkedForUpload());
        if (localDriveByPath.isMarkedForUpload()) {
            String message = AppResourceManager.get("DROC_UPLOAD_IMAGE_Remove_image_Error");
            String title = AppResourceManager.get("Dialog_Error");

            JOptionPane.showMessageDialog(this, ComponentUtil.fixTitle(title, message), title, JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The table is not rebuilt here, and the removed row stays until the next rebuild.
        int driveId = localDrive.getDriveID();
        m_nativeLibrary.removeLocalDriveImage(driveId);
        m_removeImageButton.setEnabled(false);

        // A disabled mount button stays disabled; otherwise it remains enabled as long as any row
        // is still checked.
        if (m_mountSelectedButton.isEnabled() == false) {
            return;
        }

        // disable the mount button if nothing is checked
        for (int count = 0; count < m_clientViewTable.getRowCount(); count++) {
            boolean bCheck = ((Boolean) (m_clientViewTable.getModel().getValueAt(count, 0))).booleanValue();
            if (bCheck) {
                return;
            }    
        }
        // Unlike setMountSelectedButtonState, this check looks only at the table's checkboxes and
        // not at a selected folder.
        m_mountSelectedButton.setEnabled(false);
    }

    /**
     * Re-requests the drive list and sets m_scanDrives afterwards, so the listener shows the
     * completion message when it handles the resulting drive list.
     */
    private void m_scanDrivesButtonActionPerformed(ActionEvent evt)
    {
        requestLocalDriveList();
        m_scanDrives = true;
    }

    /**
     * Works as a toggle: with no folder stored it lets the user pick one; with a folder stored it
     * asks whether to clear it.
     */
    private void m_mountFolderButtonActionPerformed(ActionEvent evt) {

        if(m_FolderToMap.length() == 0) {

            // Directories only, starting from the saved last image folder when that property
            // exists.
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            /* get the last folder and set it as the current directory */
            String lastFolder = PropertyManager.getStringProperty("PROP_IMAGE_FILES_PATH");
            if (lastFolder != null)
                fileChooser.setCurrentDirectory(new File(lastFolder));
            fileChooser.setAcceptAllFileFilterUsed(false);
            if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                File src = fileChooser.getSelectedFile();
                String sourceFolder = src.getAbsolutePath();

                // The folder is checked against the JVM temp directory. Choosing the temp
                // directory itself or one of its parent folders is refused with an error.
                if(!ValidateCreateImageDirectory(System.getProperty("java.io.tmpdir"), sourceFolder))
                {
                    // The error box is queued on the event thread, and this handler returns at
                    // once without storing the folder.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            String tempdir = System.getProperty("java.io.tmpdir");
                            String message = AppResourceManager.get("VMedia_Map_Device_TMP_FOLDER_ERROR");
                            message = Format.QuotedMsgFormat(message, tempdir);
                            String sTitle = AppResourceManager.get("VirtualMedia_CreateImageDialogTitle_MapFolderMode");
                            JOptionPane.showMessageDialog(m_parent,
                                                          message,
                                                          sTitle,
                                                          JOptionPane.ERROR_MESSAGE);
                        }
                    });
                    return;
                }

                // The stored folder changes the button caption, is shown in the details field, and
                // enables Mount Selected through setMountSelectedButtonState.
                m_FolderToMap = sourceFolder;

                m_mountFolderButton.setText(AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED_FOLDER_SELECTED"));
                m_mapFolderDetails.setText(AppResourceManager.get("VirtualMedia_CreateImageDialogTitle_MapFolderMode") + ": " + m_FolderToMap);
                setMountSelectedButtonState();
            }
        }
        else
        {
            // The No option is the default, so pressing Enter keeps the folder.
            Object[] options = { AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED_MAP_FOLDER_YES"),
                                 AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED_MAP_FOLDER_NO")
                               };
            String sTitle = AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED_MAP_FOLDER_TITLE");
            String sMsg = AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED_MAP_FOLDER_CLEAR_WARN", new Object[] { m_FolderToMap });
            int n = JOptionPane.showOptionDialog(m_parent,
                                                 sMsg,
                                                 sTitle,
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.WARNING_MESSAGE,
                                                 null,
                                                 options,
                                                 options[1]);
            // YES_OPTION is index 0, the first option; choosing No or closing the box leaves the
            // folder selected.
            if (n == JOptionPane.YES_OPTION)
            {
                m_FolderToMap = "";
                m_mountFolderButton.setText(AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED_MAP_FOLDER"));
                setMountSelectedButtonState();
                m_mapFolderDetails.setText(AppResourceManager.get("VirtualMedia_CreateImageDialogTitle_MapFolderMode"));
            }
        }
    }

    /**
     * Decides whether sourceFolder may be mapped, given newFolder (the temp directory on the first
     * call). It returns false when sourceFolder is the root separator, equals newFolder, or is
     * reached again while walking newFolder's parents. Examples with newFolder /var/tmp: /var/tmp
     * gives false; /var gives false through the recursion on /var; /var/tmp/data gives true;
     * /home/u gives true after the walk reaches the empty top.
     */
    private boolean ValidateCreateImageDirectory(String newFolder, String sourceFolder)
    {
        if(sourceFolder.compareTo(File.separator) == 0)
            return false;

        String foldernameToCheck = sourceFolder;
        // Trailing separators are dropped from both paths, so /var/tmp/ and /var/tmp compare
        // alike.
        if(foldernameToCheck.endsWith(File.separator))
            foldernameToCheck = foldernameToCheck.substring(0,foldernameToCheck.length()-File.separator.length());

        String parentfoldernameToCheck = newFolder;
        if(parentfoldernameToCheck.endsWith(File.separator))
            parentfoldernameToCheck = parentfoldernameToCheck.substring(0,parentfoldernameToCheck.length()-File.separator.length());

        // contains matches anywhere in the string, and the remainder is whatever follows the first
        // newFolder-length characters. An empty remainder means the two paths are equal, which is
        // refused.
        if(foldernameToCheck.contains(parentfoldernameToCheck))
        {
            int whereStart = parentfoldernameToCheck.length();
            String foldernameRemainder = foldernameToCheck.substring(whereStart);

            if(foldernameRemainder.startsWith(File.separator))
                foldernameRemainder = foldernameRemainder.substring(File.separator.length());

            if(foldernameRemainder.endsWith(File.separator))
            {
                foldernameRemainder = foldernameRemainder.substring(0, foldernameRemainder.length()- File.separator.length());
            }

            if(foldernameRemainder.length() > 0)
                return true;

            return false;
        }

        String parentfoldernameToCheckAgain = parentfoldernameToCheck;
        if(parentfoldernameToCheckAgain.endsWith(File.separator))
            parentfoldernameToCheckAgain = parentfoldernameToCheckAgain.substring(0,parentfoldernameToCheckAgain.length()-File.separator.length());

        // Without another separator there is no parent to walk up to, so the source is accepted.
        int nWherePrior = parentfoldernameToCheckAgain.lastIndexOf(File.separator);
        if(nWherePrior == -1)
            return true;
        else
        {
            String foldernameFirstpart = parentfoldernameToCheckAgain.substring(0,nWherePrior);

            if(foldernameFirstpart.endsWith(File.separator))
                foldernameFirstpart = foldernameFirstpart.substring(0,foldernameFirstpart.length()-File.separator.length());

            // Reaching the empty top (for example the parent of /var) ends the walk with
            // acceptance.
            if(foldernameFirstpart.length() == 0)
                return true;

            // Repeats the check one level up. Example: /var/tmp becomes /var, so a source of /var
            // is then caught as equal.
            return ValidateCreateImageDirectory(foldernameFirstpart, sourceFolder);
        }
    }

    /**
     * Starts building an image from the chosen folder through CreateImageDialog, hides this dialog
     * and shows the create dialog. It does nothing while the VMMenuController-wide in-progress
     * flag is set or the previous create dialog is still visible.
     */
    private void createFolderImage()
    {
        // Snapshot of the folder taken before the dialog work starts.
        final String sFolder = m_FolderToMap;

        if(!VMMenuController.isCreateImageInProgress())
        {
            if(null != m_createImageDialog)
            {
                if(m_createImageDialog.isVisible())
                {
                    return;
                }
            }

            // only one image creation at a time
            VMMenuController.setCreateImageInProgress(true);

            // The handler comes from the controller here, not from m_menuHandler.
            VMMenuHandler menuHandler = mController.getVMMenuHandler();

            // kick off the create image dialog
            m_createImageDialog = new CreateImageDialog(mController, menuHandler, m_parent, 2);
            // Registers the new dialog with the controller before it is configured and shown.
            mController.setCreateImageDialog(m_createImageDialog);

            // set callback recipients
            m_createImageDialog.setMapSelectDialogData(this, m_FolderToMap);

            if((null != sFolder))
            {
                // Prepare the dialog for a create

                // set the selected folder name
                m_createImageDialog.setSourceFolder(sFolder);

                // set the image file
                String imageFile = menuHandler.getTempImageName();
                // The temp image name from the menu handler becomes the target file of the create
                // dialog.
                System.out.println("Image file is " + imageFile);

                m_createImageDialog.setImageFile(imageFile);
            }

            // hide this dialog
            this.setVisible(false);

            // The create dialog is shown before createImage runs, and this dialog is already
            // hidden.
            m_createImageDialog.setLocationRelativeTo(m_parent);
            m_createImageDialog.setVisible(true);

            m_createImageDialog.createImage();
        }
    }

    /**
     * CreateImageCallbackInterface success callback. The image path is stored before the worker
     * thread starts, so the next VM_DRIVELIST event can map it; the description is not used.
     */
    public void finishMapCreatedImage(String fileName, String description)
    {
        m_FolderToMapImageFile = fileName;

        Thread finishMapCreatedThread = new Thread(new finishMapCreatedThread());
        finishMapCreatedThread.start();
    }

    public void finishMapCreatedImageFailed()
    {
        // On failure the native device counts are set to zero for every group, and the counts
        // saved for the folder image are not applied.
        m_nativeLibrary.setVirtualDeviceCounts(0, 0, 0);
    }

    /**
     * Runs off the event dispatch thread: closes the create dialog with OK, then applies the
     * device counts saved by Mount Selected. Any exception is caught and dropped.
     */
    public class finishMapCreatedThread implements Runnable
    {
        public finishMapCreatedThread()
        {
        }

        public void run()
        {
            try {
                m_createImageDialog.closeDialog(JOptionPane.OK_OPTION);
                // Example: two checked CD rows plus a folder saved {2, 0, 1}, which is passed on
                // here.
                m_nativeLibrary.setVirtualDeviceCounts(m_nCDDrives, m_nFloppyDrives, m_nRemovableDrives);
            }
            catch (Exception e) {
            }
        }

    }

    /**
     * Counts the checked rows per device group, marks them for mapping, and either sets the native
     * device counts directly or, when a folder is chosen, saves the counts and starts the folder
     * image build.
     */
    private void m_mountSelectedButtonActionPerformed(ActionEvent evt)
    {
        int RowCnt = m_modelClientView.getRowCount();
        // Slot 0 counts the CD group (types 2 and 5), slot 1 the floppy group (4 and 6), slot 2
        // the removable group (1 and 7). Example: a checked CD drive, ISO image and floppy with
        // media give {2, 1, 0}.
        int nCount[] = new int[] { 0, 0, 0 };
        boolean bDidMapSomething = false;

        Trace.logInfo(TRACE_CONTEXT, "MountSelectDialog.m_mountSelectedButtonActionPerformed mount selected requested");

        for(int i=0; i<RowCnt; i++)
        {
            // Column 0 holds the Boolean mount checkbox of each row.
            boolean bMap = (Boolean) (m_modelClientView.getValueAt(i, 0));
            if(bMap)
            {
                VMLocalDrive localDrive = (VMLocalDrive) (m_modelClientView.getValueAt(i, 4));

                if(2 == localDrive.getLocalDriveType() || 5 == localDrive.getLocalDriveType())
                {
                    nCount[0]++;
                }
                else if(4 == localDrive.getLocalDriveType() || 6 == localDrive.getLocalDriveType())
                {
                    // Floppy-group drives are refreshed and reloaded by path, so the media check
                    // reflects the drive as it is now.
                    m_nativeLibrary.requestLocalDriveRefresh(localDrive.getDriveID(), true);
                    VMLocalDrive refreshLocalDrive = m_nativeLibrary.getLocalDriveObject(localDrive.getPath());
                    if(!refreshLocalDrive.hasMedia())
                    {
                        Trace.logInfo(TRACE_CONTEXT, "MountSelectDialog.m_mountSelectedButtonActionPerformed "
                                     +"Drive ID: "+refreshLocalDrive.getDriveID() + " hss no media.");

                        JOptionPane.showMessageDialog(null,
                                                      AppResourceManager.get("VMedia_Map_No_Media",
            new Object[] { refreshLocalDrive.getName() }), AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED"),
                                                      JOptionPane.ERROR_MESSAGE);
                        // A missing floppy medium aborts the whole action: no counts are set and
                        // the dialog stays open, though rows handled earlier in the loop have
                        // already been marked.
                        return;
                    }
                    nCount[1]++;
                }
                else if(1 == localDrive.getLocalDriveType() || 7 == localDrive.getLocalDriveType())
                {
                    nCount[2]++;
                }

            // Every checked row is marked, including types outside the three groups, which are
            // marked but not counted.
            localDrive.setMarkForMapping(true);
            bDidMapSomething = true;
            }
        }

        // if a folderImage is present, create it now and add it in
        if(m_FolderToMap.length() > 0) {

            /* add an extra in nCount[2] corresponding to the space reserved for the folder image, the count is then saved for when the image has been created */
            nCount[2]++;
            // The folder image gets one extra removable slot, and the counts wait until
            // finishMapCreatedThread applies them after the image is built.
            m_nCDDrives = nCount[0];
            m_nFloppyDrives = nCount[1];
            m_nRemovableDrives = nCount[2];

            /* create the image; the device counts are set once the image creation has finished */
            createFolderImage();
        }
        else {

            // Without a folder the counts go straight to the native library.
            Trace.logInfo(TRACE_CONTEXT, "MountSelectDialog.m_mountSelectedButtonActionPerformed "
                         +"setting virtual devices cds="+nCount[0]+" floppies="+nCount[1]+" removables="+nCount[2]);

            m_nativeLibrary.setVirtualDeviceCounts(nCount[0], nCount[1], nCount[2]);
        }

        // After marking anything, the RDOC mount menu item is greyed out; a missing menu or item
        // is ignored.
        if(bDidMapSomething){
            try{
                JMenuItem menuItem = mController.getMainWindowMenu().getRDOCMountMenuItem();
                menuItem.setEnabled(false);
                menuItem.repaint();
            }catch(Exception e){
                // Do nothing
            }
        }

        // The dialog is hidden in every path that reaches here, folder or not.
        this.setVisible(false);
    }

   /*
    * Begin drag and drop targets methods
    */
    @Override
    public void drop(DropTargetDropEvent dtde)
    {
        // Drops are refused outright while the dialog is unavailable.
        if(!m_enabled)
        {
            dtde.rejectDrop(); return;
        }

        try {
            Transferable tr = dtde.getTransferable();
            // Building this flavor can throw, which the generic catch below only traces.
            DataFlavor uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
            Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.drop");

            List listOfFiles = null;
            // A Java file list is read when offered; otherwise a text/uri-list is parsed into
            // files.
            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            {
                Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.drop javaFileListFlavor");

                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                listOfFiles = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
            }
            else if(dtde.isDataFlavorSupported(uriListFlavor)) // Linux
            {
                Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.drop uriListFlavor! (Linux)");

                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                String s = (String)tr.getTransferData(uriListFlavor);
                listOfFiles = textURIListToFileList(s);
            }

            // The drop is reported complete before the files are examined, so later refusals show
            // only as message boxes.
            if(listOfFiles != null)
            {
                dtde.dropComplete(true);

                // Files are handled in drop order, and a duplicate image returns from the method
                // and skips every file after it. Example: dropping a.iso, which is already listed,
                // then b.iso adds neither.
                for (int i=0;i<listOfFiles.size();i++)
                {
                    String newImg = null;
                    File file = (File) listOfFiles.get(i);
                    String name = file.getAbsolutePath();
                    String sName = file.getName().toLowerCase();

                    // Only names ending in one of the localized image suffixes are registered as
                    // local drives.
                    if (sName.endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_ISO")) || sName.endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_IMG")))
                    {
                        Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.drop "+("IMG or ISO dropped"));

                        newImg = file.getAbsolutePath();

                        int type = 0;
                        int blockSize = 512;
                        if (newImg.toLowerCase().endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_ISO"))) 
                        {
                            type = 5;
                            blockSize = 512*4;
                        }
                        else if (newImg.toLowerCase().endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_IMG")))
                        {                          
                            type = 6;
                            blockSize = 512;
                        }
                        else
                        {
                        	//Already covered by outer if - this must be an extra safety
                            return;
                        }

                        // Same duplicate check as Add Image: a non-negative index means the path
                        // is already listed.
                        int localDrives = m_drives.getLocalDriveByPath(newImg);
                        if(localDrives >= 0)
                        {
                            String cannotAddMsg = AppResourceManager.get("JFrameVirtualMedia_FILE_ALREADY_AVAILABLE_FOR_MAPPING");
                            String cannotAddTitle = AppResourceManager.get("JFrameVirtualMedia_FILE_NOT_ADDED");
                            JOptionPane.showMessageDialog(this, ComponentUtil.fixTitle(cannotAddTitle, cannotAddMsg), cannotAddTitle, JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }

                        // Each accepted image is registered and the table rebuilt at once, so a
                        // drop of several images rebuilds it several times.
                        m_nativeLibrary.createLocalDrive(newImg);

                        // Keeps the existing column objects when replaceTable sets the new model.
                        m_clientViewTable.setAutoCreateColumnsFromModel(false);
                        replaceTable();
                    }
                    else
                    {
                        if(file.isDirectory())
                        {
                            Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.drop ["+name+"] "+("isDirectory true!"));
                            newImg = name;
                        }
                        else
                        {
                            // this must be a device file - should be reject right here even
                            if(OS.isWindows())
                            {
                                // On Windows a dropped plain file that is neither an image nor a
                                // folder gets an informational message quoting its name.
                                String cannotAddMsg = AppResourceManager.get("JFrameVirtualMedia_INVALID_FILE");
                                String cannotAddTitle = AppResourceManager.get("JFrameVirtualMedia_CANNOT_ADD_FILE");                        
                                cannotAddMsg = Format.QuotedMsgFormat(cannotAddMsg, sName);
                                JOptionPane.showMessageDialog(this, ComponentUtil.fixTitle(cannotAddTitle, cannotAddMsg), cannotAddTitle, JOptionPane.INFORMATION_MESSAGE);
                            }
                            else
                            {
                                // On other systems a file under /dev/ is kept as a device path.
                                String ASYMstartMAS = "/dev/";
                                if(name.startsWith(ASYMstartMAS))
                                {
                                    newImg = name;
                                }
                            }
                        }
                    }
                }
            }
            else{
                Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.drop "+("flavor not supported"));
                // Neither flavor was offered, so the drop is reported as failed.
                dtde.dropComplete(false);
            }
        } catch (IOException ex) {
            // I/O and flavor failures are only traced, and the drop ends without a message to the
            // user.
            Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.drop "+("IOException")+": "+ex.getMessage());
            return;
        } catch (UnsupportedFlavorException ex) {
            Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.drop "+("UnsupportedFlavorException")+": "+ex.getMessage());
            return;
        }
        catch(Exception e)
        {
            Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.drop "+("Exception")+": "+e.getMessage());
            return;
        }
    }

    /**
     * Turns a text/uri-list string into File objects, one per line. Any line that is not a valid
     * absolute file URI makes the whole result null rather than a shorter list.
     */
    private static List textURIListToFileList(String data){
        List list = new ArrayList(1);
        // StringTokenizer treats CR and LF each as a delimiter, so CRLF pairs and blank lines
        // yield no empty tokens.
        StringTokenizer st = new StringTokenizer(data,"\r\n");
     
        while(st.hasMoreTokens()){
            String s = st.nextToken();
            // Lines starting with '#' are comments in the uri-list format and are skipped.
            if(s.startsWith("#")){
                // the line is a comment
                continue;
            }
            try {
                URI uri = new URI(s);
                // The File(URI) constructor accepts only absolute file-scheme URIs; a URI with
                // another scheme throws IllegalArgumentException, caught below.
                File file = new File(uri);
                list.add(file);
            }catch (URISyntaxException e){
                Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.textURIListToFileList "+("Malformed URI"));
                return null;
            }
            catch (IllegalArgumentException e){
                Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.textURIListToFileList "+("Illegal Argument (NOT a file)"));
                return null;
            }
        }
        return list;
    }

    /**
     * Decides whether a drag may continue: false while unavailable or when the data cannot be
     * read, otherwise the result of isListValid on the dragged files.
     */
    public boolean isDragAcceptable(DropTargetDragEvent e)
    {
         if(!m_enabled)
             return false;

        boolean isAcceptable = false;
        DataFlavor uriListFlavor;

        try {
            uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
        } catch (Exception ex) {
            return isAcceptable;
        }

        Transferable transfer = e.getTransferable();
        if(e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
            Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.isDragAcceptable"+": "+("file list flavor"));
            try
            {
                 // On macOS the drag is accepted before the file list is read during the drag.
                 if(OS.isMacIntosh())
                     e.acceptDrag(DnDConstants.ACTION_COPY);
                 List listOfFiles = (List)transfer.getTransferData(DataFlavor.javaFileListFlavor);
                 if (listOfFiles != null)
                 {
                    // An empty file list is refused.
                    if (listOfFiles.isEmpty())
                    {
                        isAcceptable = false;
                    }
                    else
                    {
                        isAcceptable = isListValid(listOfFiles);
                    }
                 }
                 else
                 {
                    Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.isDragAcceptable"+": "+("\tfile list is null!"));
                    // A null file list is let through, so the drop handler makes the final
                    // decision.
                    isAcceptable = true;
                 }
            } catch (UnsupportedFlavorException ex) {
                isAcceptable = false;
            } catch (IOException ex) {
                isAcceptable = false;
            }
        }
        else if(e.isDataFlavorSupported(uriListFlavor))
        {
             Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.isDragAcceptable"+": "+("uri list flavor"));
            try{
                 String s = (String)transfer.getTransferData(uriListFlavor);
                 // A malformed uri-list gives null here, and isListValid turns that into false.
                 List listOfFiles = textURIListToFileList(s);
                 isAcceptable = isListValid(listOfFiles);
            }catch (UnsupportedFlavorException ex) {
                isAcceptable = false;
            } catch (IOException ex) {
                isAcceptable = false;
            }
        }
        else
        {
            // Any other flavor leaves the drag refused.
            Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.isDragAcceptable"+": "+("flavor not supported"));
        }

        return isAcceptable;
    }

    /**
     * Accepts a non-empty list only when every entry is an image file, a folder whose absolute and
     * canonical paths match, or a path under /dev/. One entry that fails rejects the whole list.
     */
    boolean isListValid(List l)
    {
        if(l == null)
        {
            return false;
        }
        else if(l.isEmpty())
        {
            return false;
        }

        boolean isValid = true;
        for (int i=0;i<l.size();i++)
        {
            File file = (File)l.get(i);
            String name = file.getName().toLowerCase();

            // Image names need no further checks.
            if (name.endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_ISO")) || name.endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_IMG")))
            {
            }
            else
            {
                Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.isListValid"+": "+("checking: "+name));

                if(file.isDirectory())
                {
                    Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.isListValid"+": "+("is a directory: "+name));
                    String path1 = file.getAbsolutePath();
                    String path2;
                    try
                    {
                        path2 = file.getCanonicalPath();
                    }catch(Exception ex){
                        return false;
                    }
                    Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.isListValid"+": "
                                 +"path: "+path1+" canon: "+path2);
                    // A folder reached through a symbolic link or a path with . or .. components
                    // has a different canonical path and is refused, as is one whose canonical
                    // path cannot be read.
                    if(!path1.equals(path2))
                    {
                        return false;
                    }
                }
                else
                {
                    Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.isListValid"+": "+("not a directory: "+name));
                    String ASYMstartMAS = "/dev/";

                    // Plain files other than images are accepted only under /dev/.
                    if(!file.getAbsolutePath().startsWith(ASYMstartMAS))
                    {
                        return false;
                    }
                }
            }
        }

        return isValid;
    }

    @Override
    public void dragEnter(DropTargetDragEvent e)
    {
        // reject drags that cannot be dropped here
        boolean isAcceptable = isDragAcceptable(e);
        // Refusing here stops the drag before any drop reaches drop().
        if (!isAcceptable)
        {
            e.rejectDrag();
        }
    }

    /**
     * Nothing is kept per drag, so leaving the dialog needs no clean-up.
     */
    @Override
    public void dragExit(DropTargetEvent e)
    {
    }

    @Override
    public void dragOver(DropTargetDragEvent e)
    {
        // reject drags that cannot be dropped here
        boolean isAcceptable = isDragAcceptable(e);
        // The full check, including reading the transfer data, runs again on every drag-over
        // event.
        if (!isAcceptable)
        {
            e.rejectDrag();
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent e)
    {
        // reject drags that cannot be dropped here
        boolean isAcceptable = isDragAcceptable(e);
        if (!isAcceptable)
        {
            // A change of drop action goes through the same acceptance check.
            e.rejectDrag();
        }
    }
    /*
     * End drag and drop targets methods
     */

    private void mapErrorHandler(int nRow, VMLocalDrive localDrive, int nDriveType, int nError)
    {
        String title = AppResourceManager.get("VirtualMedia_ERROR");
        Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.mapErrorHandler,"
                                     +" : map error with local driver: "
                                     + localDrive.getName() + " remote drive: "
                                     + nDriveType + " Error code: "+nError);

        // The failed row is unchecked and unmarked in the native library before any message
        // appears.
        m_modelClientView.uncheckMappedDrive(nRow);

        String sHeaderMsg = null;
        String message;

        // The header word follows the remote drive type: 2 CD, 4 floppy, 1 removable; any other
        // type leaves it null for the VMedia_Map text.
        switch(nDriveType)
        {
            case 2: sHeaderMsg = AppResourceManager.get("JFrameVirtualMedia_COMPACT_DISK"); break;
            case 4: sHeaderMsg = AppResourceManager.get("JFrameVirtualMedia_FLOPPY"); break;
            case 1: sHeaderMsg = AppResourceManager.get("JFrameVirtualMedia_REMOVABLE_DISK"); break;
            default:
                break;
        }

        String sMapMsg = AppResourceManager.get("VMedia_Map", new Object[] { sHeaderMsg });

        // A non-writable drive and a busy image get their own texts; every other code gets the
        // generic map-failed message.
        if (nError == VMConstants.DRIVE_NOT_WRITABLE)
        {
            message = AppResourceManager.get("VMedia_Map_Device_Not_Writable", new Object[] { localDrive.getName() });
            JOptionPane.showMessageDialog(mController.getMainFrame(), message, sMapMsg, JOptionPane.ERROR_MESSAGE);
        }
        else if(nError == VMConstants.API_IMAGEBUSY) /* image is busy */
        {
            // The busy-image text quotes the image path and uses the general error title instead
            // of the drive-type title.
            message = AppResourceManager.get("VMedia_Map_Failed_Image_Busy");
            message = Format.QuotedMsgFormat(message, localDrive.getPath());
            JLabel label = ComponentUtil.fixTitle(title, message);
            JOptionPane.showMessageDialog(mController.getMainFrame(), label, title, JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            message = AppResourceManager.get("VMedia_Map_Failed");
            JOptionPane.showMessageDialog(mController.getMainFrame(), message, sMapMsg, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * This class implements a propertyChange listener that listens for a VM_DRIVELIST event.
     */
    class RemoteDrivesListener implements PropertyChangeListener
    {
        /**
         * Handles each VM_DRIVELIST change: reloads m_drives, maps every marked, unmounted row to
         * a free remote drive in two passes, then maps a pending folder image, rebuilds the table
         * and shows the scan message if requested.
         */
        public void propertyChange(PropertyChangeEvent e)
        {
            // The property name is compared without regard to case; other properties are ignored.
            if ( e.getPropertyName().equalsIgnoreCase( "VM_DRIVELIST" ))
            {
                // Set for the duration of the handling and cleared at the end, with the menu
                // handler told that mounting is under way.
                if(isMapping)
                    return;

                isMapping = true;
                mController.getVMMenuHandler().setMounting(true);

                // m_drives is replaced here, but the rows still carry the local drive objects of
                // the model built before this event; the model is rebuilt from the new list only
                // at the end.
                m_drives = (VMDriveList) PropertyManager.getProperty("VM_DRIVELIST");

                int rowCount = m_modelClientView.getRowCount();
                int remoteDriveCount = m_drives.getNumRemoteDrives();

                Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.propertyChange mounting drives");

                // remote drives that have been mapped successfully
                List<VMRemoteDrive> mappedDrives = new ArrayList<VMRemoteDrive>();

                // mappedDrives collects remote drives mapped during this event so that no remote
                // drive is given to two local drives.
                for(int i=0; i<rowCount; i++)
                {
                    VMLocalDrive localDrive = (VMLocalDrive)m_modelClientView.getValueAt(i, 4);
                    // Column 1 holds the read-only checkbox, whose value is passed to each mapping
                    // call.
                    boolean bReadOnly = ((Boolean)m_modelClientView.getValueAt(i, 1)).booleanValue();

                    // Only rows marked for mapping and not yet mounted are matched.
                    if(localDrive.isMarkedForMapping() && !localDrive.isMounted())
                    {
                        /*
                        * First pass of matching; checking for the same drive type.
                        */
                        VMRemoteDrive remoteDrive = null;
                        // First pass, floppy group only: prefers a free remote drive of type 4, in
                        // remote-list order.
                        if (localDrive.getLocalDriveType() == 4 ||
                            localDrive.getLocalDriveType() == 6)
                        {
                            // find remote floppy
                            for(int j=0; j<remoteDriveCount; j++)
                            {
                                VMRemoteDrive droc = m_drives.getRemoteDrive(j);
                                if (mappedDrives.indexOf(droc) != -1)
                                {
                                    continue;
                                }

                                // A remote drive already mapped locally is never reused.
                                if (!droc.isMappedLocally() && droc.getRemoteDriveType() == 4)
                                {
                                    // map local floppy drive to remote floppy
                                    remoteDrive = droc;
                                    break;
                                }
                            }
                        }

                        if ( remoteDrive != null )
                        {
                                // The drive list is updated and published silently before the
                                // native call, and both changes are rolled back when the call
                                // fails.
                                localDrive.setMounted(true);
                                remoteDrive.setLocalDriveId( localDrive.getDriveID() );
                                PropertyManager.setSilentProperty( "VM_DRIVELIST", m_drives );
                                
                                int nReturn = m_nativeLibrary.mapLocalDrive(remoteDrive.getDriveID(),
                                                        localDrive.getDriveID(), bReadOnly);
                                // On success the row is done and the second pass is skipped.
                                if(nReturn == VMConstants.API_SUCCESS)
                                {
                                    mappedDrives.add(remoteDrive);
                                    continue;
                                }
                                else
                                {
                                    //mapping failed
                                    localDrive.setMounted(false);
                                    remoteDrive.setLocalDriveId( -1 );
                                    PropertyManager.setSilentProperty( "VM_DRIVELIST", m_drives );
                                    // A failure unchecks the row and shows the error, then the
                                    // second pass runs with this remote drive still held in
                                    // remoteDrive.
                                    mapErrorHandler(i, localDrive, remoteDrive.getRemoteDriveType(), nReturn);
                                }
                        }

                        /*
                        * Second pass of checks; match by compatible drive type
                        */
                        for(int j=0; j<remoteDriveCount; j++)
                        {
                            // Second pass: the first free remote drive of a compatible type wins.
                            // Example: a local floppy with remotes [CD, removable, floppy] where
                            // the floppy is already mapped locally gets the removable drive.
                            VMRemoteDrive droc = m_drives.getRemoteDrive(j);
                            if (mappedDrives.indexOf(droc) != -1)
                            {
                                continue;
                            }
                            
                            if(droc.isMappedLocally())
                                continue;

                            // CD group maps only to type 2, removable group only to type 1, floppy
                            // group to type 4 or 1; other local types find nothing.
                            switch(localDrive.getLocalDriveType())
                            {
                                case 1:
                                case 7:
                                    // map local removable or image drive to remote removable drive
                                    if( droc.getRemoteDriveType() == 1 )
                                    {
                                        remoteDrive = droc;
                                    }
                                    break;
                                case 2:
                                case 5:
                                    // map local CD drive to remote CD drive
                                    if( droc.getRemoteDriveType() == 2 )
                                    {
                                        remoteDrive = droc;
                                    }
                                    break;
                                case 4:
                                case 6:
                                    // map local floppy drive to remote removable or floppy drive
                                    if( droc.getRemoteDriveType() == 4 ||
                                        droc.getRemoteDriveType() == 1 )
                                    {
                                        remoteDrive = droc;
                                    }
                                    break;
                            }

                            if ( remoteDrive != null )
                            {
                                break;
                            }
                        } // end of for remote drives loop

                        // A row already mounted by the first pass is skipped here.
                        if ( remoteDrive != null && !localDrive.isMounted() )
                        {
                            // Same optimistic update as the first pass, rolled back when the
                            // native call fails.
                            remoteDrive.setLocalDriveId( localDrive.getDriveID() );
                            PropertyManager.setSilentProperty( "VM_DRIVELIST", m_drives );
                            localDrive.setMounted(true);

                            int nReturn = m_nativeLibrary.mapLocalDrive(remoteDrive.getDriveID(),
                                                    localDrive.getDriveID(), bReadOnly);
                            if(nReturn == VMConstants.API_SUCCESS)
                            {
                                mappedDrives.add(remoteDrive);
                            }
                            else
                            {
                                // mapping failed
                                localDrive.setMounted(false);
                                remoteDrive.setLocalDriveId( -1 );
                                PropertyManager.setSilentProperty( "VM_DRIVELIST", m_drives );
                                mapErrorHandler(i, localDrive, remoteDrive.getRemoteDriveType(), nReturn);
                            }
                        }// end second pass of checks
                    }// end if localdrive is marked for mapping
                }//end for loop of modelClientView

                // After any successful mapping the listener removes itself, so later drive-list
                // changes no longer reach this dialog, and unmount-all is enabled in the menu.
                if(!mappedDrives.isEmpty())
                {
                    PropertyManager.removeListener( this );
                    mController.setRDOCUnmountAllFromMenu(true);
                }

                // Maps the folder image once: finds or creates its local drive, then looks for a
                // remote drive for it.
                if(m_FolderToMapImageFile.length() > 0) {

                    VMLocalDrive localDrive = null;
                    int drocType = 7;

                    int localdrive = m_drives.getLocalDriveByPath(m_FolderToMapImageFile);
                    // -1 means the image is not yet a local drive, so it is registered first.
                    if(localdrive == -1) {

                        int driveidx = -1;
                        // A negative index from createLocalDrive leaves localDrive null, and the
                        // mapping below is then skipped.
                        driveidx = m_nativeLibrary.createLocalDrive(m_FolderToMapImageFile);
                        // A negative index from createLocalDrive leaves localDrive null, and no
                        // mapping is attempted.
                        if(driveidx > -1) {
                            localDrive = m_nativeLibrary.getLocalDriveObject(m_FolderToMapImageFile);
                            drocType = localDrive.getLocalDriveType();
                            localdrive = localDrive.getDriveID();
                        }
                    }
                    else {
                        localDrive = m_nativeLibrary.getLocalDriveObject(m_FolderToMapImageFile);
                        drocType = localDrive.getLocalDriveType();
                    }

                    int remoteDriveId = -1;
                    VMRemoteDrive remoteDrive = null;
                    // map local image drive to the first free remote drive if it is removable, for folder mode

                    for(int i=0; i<remoteDriveCount; i++)
                    {
                        // Only the first free remote drive is considered, and it is used only when
                        // it has type 1. Example: free remotes [CD, removable] give no mapping
                        // because the CD comes first.
                        remoteDrive = m_drives.getRemoteDrive(i);
                        if (mappedDrives.indexOf(remoteDrive) != -1)
                        {
                            continue;
                        }

                        if(remoteDrive.isMappedLocally())
                            continue;

                        if( remoteDrive.getRemoteDriveType() == 1 )
                        {
                            remoteDriveId = remoteDrive.getDriveID();
                        }
                        break;
                    }
                    if(localDrive != null && remoteDriveId != -1)
                    {
                        // The folder image is always mapped read-only, whatever the row checkboxes
                        // say.
                        int nReturn = m_nativeLibrary.mapLocalDrive(remoteDriveId, localDrive.getDriveID(), true);
                        if(nReturn == VMConstants.API_SUCCESS)
                        {
                            // Unlike the passes above, the remote drive is linked only after the
                            // native call succeeds, and the menu handler then gets both the image
                            // path and the source folder.
                            remoteDrive.setLocalDriveId( localDrive.getDriveID() );

                            mController.getVMMenuHandler().fixupMapFolderAlias(m_FolderToMapImageFile,m_FolderToMap);

                            mappedDrives.add(remoteDrive);
                        }
                    }
                    // Cleared whether or not a mapping happened, so the image is tried once.
                    m_FolderToMapImageFile = "";
                }
                // The table is rebuilt from the new m_drives and the column resize mode reapplied.
                replaceTable();
                m_clientViewTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
                m_clientViewTable.invalidate();

                // The completion message appears only for lists that arrive after Scan Drives.
                if(m_scanDrives)
                {
                    JOptionPane.showMessageDialog(null, AppResourceManager.get("VirtualMedia_DROC_SCAN_DRIVES_COMPLETED"));
                    m_scanDrives = false;
                }

                // Guard and mounting state are released only when handling reaches this point.
                isMapping = false;
                mController.getVMMenuHandler().setMounting(false);
            }// end if event = VM_DRIVELIST
        }
    }

    /**
     * Enables the remove image button only when an image row is selected.
     */
    class RowSelectionHandler implements ListSelectionListener
    {

        public void valueChanged(ListSelectionEvent e)
        {
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();

            // With single selection the maximum index is the selected row; with no selection (-1)
            // the button keeps its state.
            int firstIndex = lsm.getMaxSelectionIndex();
            if (firstIndex > -1)
            {
                VMLocalDrive vmLocalDrive = (VMLocalDrive) m_clientViewTable.getModel().getValueAt(firstIndex, 4);

                if (vmLocalDrive != null)
                {
                    // Physical drives cannot be removed and only image rows enable the button; an
                    // empty drive slot disables it.
                    if (vmLocalDrive.isPhysicalDrive())
                    {
                        m_removeImageButton.setEnabled(false);
                    }
                    else
                    {
                        m_removeImageButton.setEnabled(true);
                    }
                }
                else
                {
                    m_removeImageButton.setEnabled(false);
                }
            }
        }
    }

    // Begin of Client specific methods

    /**
     * Renderer for columns in the table that maps local storage to remote storage.
     */
    public class TableCellRendererClient implements TableCellRenderer
    {
        public TableCellRendererClient()
        {
        }

        /**
         * Labels from the Drive column are recoloured and returned as is; Boolean columns get a
         * new centred checkbox per call; any other value renders as null.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column)
        {
            if (value instanceof JLabel)
            {
                JLabel label = ( JLabel ) value;
                // The label object stored in the model is itself the rendered component and is
                // recoloured on each paint.
                label.setOpaque( true );

                if ( isSelected )
                {
                    label.setBackground( Color.blue );
                    label.setForeground( Color.white );
                }
                else
                {
                    label.setBackground( Color.white );
                    label.setForeground( Color.blue );
                }

                label.setIconTextGap(5);

                return ( label );
            }
            else if (value instanceof Boolean)
            {
                Boolean m_value = ( Boolean ) value;
                
                JCheckBox checkbox = new JCheckBox();
                checkbox.setHorizontalAlignment( javax.swing.SwingConstants.CENTER );

                if ( isSelected )
                {
                    checkbox.setBackground( Color.blue );
                    checkbox.setForeground( Color.white );
                }
                else
                {
                    checkbox.setBackground( Color.white );
                    checkbox.setForeground( Color.blue );
                }

                // The checkbox shows the cell value only when m_drives has a drive at the same
                // index as the row; otherwise it is drawn unchecked.
                VMLocalDrive localDrive = m_drives.getLocalDrive(row);
                if(localDrive != null)
                    checkbox.setSelected(m_value.booleanValue());

                return checkbox;
            }
            
            return null;
        }
    }

    /**
     * Renderer for headers of the columns in the table that maps local storage to remote storage.
     */
    public class TableHeaderRendererClient extends JLabel implements TableCellRenderer
    {
        public TableHeaderRendererClient()
        {
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column)
        {
            // One label is reused for all three headers, and its text, alignment and border are
            // reset from the column index on each call.
            if ( column == 0 )
            {
                setText( AppResourceManager.get("JFrameVirtualMedia_MAPPED" ));
                setHorizontalAlignment( javax.swing.SwingConstants.CENTER);
                setBorder( BorderFactory.createRaisedBevelBorder());
            }
            else if (column == 1)
            {
                setText( AppResourceManager.get("JFrameVirtualMedia_READ_ONLY" ));
                setHorizontalAlignment( javax.swing.SwingConstants.CENTER);
                setBorder( BorderFactory.createRaisedBevelBorder());
            }
            else if (column == 2)
            {
                // The Drive header is left-aligned with leading spaces before its text.
                setText( "         " + AppResourceManager.get("JFrameVirtualMedia_DRIVE" ));
                setHorizontalAlignment( javax.swing.SwingConstants.LEADING );
                setBorder( BorderFactory.createRaisedBevelBorder());
            }

            return this;
        }
    }

    /**
     * Holds one row per listable local drive. Column 0 is the mount checkbox, 1 the read-only
     * checkbox, 2 the drive label; slot 4 keeps the VMLocalDrive and is read by index although
     * only three columns are exposed.
     */
    public class TableModelClient extends AbstractTableModel
    {
        /**
         * These names are the identifiers replaceTable uses to find the columns.
         */
        private String[] columnNamesMajorFunctions = new String[]
        {
            "Mount", "ReadOnly", "Drive"
        };

        /**
         * Null when m_drives was null at construction, which yields zero rows.
         */
        private Object[][] dataVirtualMappings;

        public TableModelClient()
        {
            Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.TableModelClient"+" CONSTRUCT");

            // With no drive list yet the model stays empty.
            if(null != m_drives){
                int cnt = m_drives.getNumLocalDrives();
                int nLocalDrives = cnt;

                String tmpdir = System.getProperty("java.io.tmpdir");

                // Create Tmp Folder filter
                String sHostname = "";
                if( m_menuHandler != null)
                {
                    sHostname = m_menuHandler.getHostName();
                }

                sHostname.replaceAll(".", "_");
                // Folder images are recognised by a path prefix of the temp directory plus "FIMG_"
                // plus the host name plus "_". Example: temp /tmp and host h give /tmp/FIMG_h_.
                String sMountedFolderL_Identifier = "FIMG_"+sHostname+"_"; // short for (L)ocalDrive_IDentifier
                // A missing trailing separator is added so the prefix always ends in one.
                if(!tmpdir.endsWith("\\") && !tmpdir.endsWith("/"))
                    tmpdir += File.separator;

                // Collapses doubled forward slashes so the prefix compares with the stored drive
                // paths.
                String sTmpDirPrefix =  tmpdir.replaceAll("//", "/");
                String sIdentified = sTmpDirPrefix + sMountedFolderL_Identifier;

                // Count the drives that will be listed
                for(int c=0; c<cnt; c++)
                {
                    // First pass counts rows: each folder image, uploading image or drive of
                    // another type subtracts one. Example: a CD, a floppy, an ISO, one folder
                    // image and one uploading ISO give 3 rows.
                    VMLocalDrive localDrive = m_drives.getLocalDrive(c);
                    int nType = localDrive.getLocalDriveType();
                    String sName = localDrive.getName();
                    int nBlockSize = localDrive.getBlockSize();
                    int nNumOfBlocks = localDrive.getNumberOfBlocks();
                    String sPath = localDrive.getPath();

                    // Folder images built for mapping are never listed.
                    if(localDrive.getPath().startsWith(sIdentified))
                    {
                        nLocalDrives --;
                        continue;
                    }

                    if(!localDrive.isMarkedForUpload())
                    {
                        Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog: sName=" + sName
                                + " nBlockSize=" + nBlockSize + " nNumOfBlocks="
                                + nNumOfBlocks + " sPath=" + sPath);

                        // Only the six known types keep their place in the count.
                        if(nType == 2 ||
                           nType == 4 ||
                           nType == 1 ||
                           nType == 5 ||
                           nType == 6 ||
                           nType == 7)
                            continue;
                    }

                    /*
                    * Uploading images and unknown types are not listed.
                    */
                    nLocalDrives --;
                    Trace.logInfo(TRACE_CONTEXT, "MountSelectedDial found unknown... nLocalKnownDrives" + nLocalDrives);
                }
                Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.TableModelClient"+" nLocalKnownDrives="+nLocalDrives);

                // The first loop counted the rows to allocate, and this second loop fills them.
                // The two loops must skip exactly the same drives. If they differ, tblCnt can run
                // past the array or leave trailing rows null, and callers that unbox slot 0 would
                // then fail.
                dataVirtualMappings = new Object[nLocalDrives][5];
                // tblCnt is raised just before each row is filled, so the first filled row is 0.
                int tblCnt = -1;
                for(int c=0; c<cnt; c++)
                {
                    VMLocalDrive localDrive = m_drives.getLocalDrive(c);

                    Icon iconCT = null;

                    int nType = localDrive.getLocalDriveType();
                    Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.TableModelClient"+" nType="+nType);

                    // Uploading images are skipped here, and the first pass skipped them as well.
                    if(localDrive.isMarkedForUpload())
                    {
                        Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.TableModelClient"+
                                                     " image is uploading");
                        continue;
                    }

                    /*
                    * Mounted Folder Image
                    */
                    if(localDrive.getPath().startsWith(sIdentified))
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Mounted Folder Images on the list");
                        continue;
                    }

                    // The icon follows the drive type; a type outside the six known ones ends the
                    // branch chain and the drive is skipped.
                    if(nType == 2)
                    {
                        iconCT = Icons.getIcon(21);
                        AppResourceManager.get("JFrameVirtualMedia_COMPACT_DISK");
                    }
                    else
                    if(nType == 4)
                    {
                        iconCT = Icons.getIcon(20);
                        AppResourceManager.get("JFrameVirtualMedia_FLOPPY");
                    }
                    else
                    if(nType == 1)
                    {
                        iconCT = Icons.getIcon(22);
                        AppResourceManager.get("JFrameVirtualMedia_REMOVABLE_DISK");
                    }
                    else
                    if(nType == 5)
                    {
                        iconCT = Icons.getIcon(21);
                        AppResourceManager.get("JFrameVirtualMedia_ISO_IMAGE_FILE");
                    }
                    else
                    if(nType == 6)
                    {
                        iconCT = Icons.getIcon(20);
                        AppResourceManager.get("JFrameVirtualMedia_FLOPPY_IMAGE_FILE");
                    }
                    else
                    if(nType == 7)
                    {
                        iconCT = Icons.getIcon(0);
                    }
                    else
                    {
                        Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.TableModelClient"+" got unknown device!");
                        /*
                        * Here maybe some other devices which we should skip
                        */
                        continue;
                    }
                    tblCnt ++;

                    Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.TableModelClient"+
                                                 " nRow="+tblCnt+
                                                 " isMarkedForMapping="+localDrive.isMarkedForMapping() +
                                                 " isReadOnly=" +localDrive.isReadOnly() +
                                                 " name="+localDrive.getName() );

                    // Both checkboxes start from the drive's current mapping and read-only flags.
                    dataVirtualMappings[tblCnt][0] = new Boolean(localDrive.isMarkedForMapping());

                    dataVirtualMappings[tblCnt][1] = new Boolean(localDrive.isReadOnly());

                    final File file = new File(localDrive.getPath());
                    String n = localDrive.getName();
                    String text;

                    // Example: name Drive1 with path /img/a.iso gives "Drive1 - a.iso"; a path
                    // whose last part is empty falls back to the full path.
                    if ( null != file && null != file.getName() && file.getName().length() != 0 )
                    {
                        text = n + " - " + file.getName();
                    }
                    else
                    {
                        text = n + " - " + localDrive.getPath();
                    }
                    text.trim();

                    JLabel label = new JLabel(text, iconCT, JLabel.LEFT);
                    // The tooltip always shows the full path.
                    label.setToolTipText(localDrive.getPath());

                    Trace.logInfo(TRACE_CONTEXT, "tblCnt="+tblCnt+" text="+text);

                    dataVirtualMappings[tblCnt][2] = label;
                    dataVirtualMappings[tblCnt][4] = localDrive;
                    Trace.logInfo(TRACE_CONTEXT,   ">>>>>>>>Successfully added Row="+tblCnt);

                }// end device list iteration
            }//drive list test
        }

        /**
         * Get the class of a column.
         * @param col - The designated column.
         * @return The class of the column.
         */
        public Class getColumnClass(int col)
        {
            // Each column's class is taken from row 0: Boolean for the checkbox columns, JLabel
            // for the drive column, and it relies on row 0 being present.
            return this.getValueAt(0, col).getClass();
        }

        /**
         * Get the count of columns.
         * @return The count of columns in the table model.
         */
        public int getColumnCount()
        {
            return columnNamesMajorFunctions.length;
        }

        /**
         * Get the name of a column by index.
         * @param iCol - The index of the column.
         * @return The name of the column.
         */
        public String getColumnName(int iCol)
        {
            return columnNamesMajorFunctions[iCol];
        }

        /**
         * Get the count of rows in the table model.
         * @return The count of rows in the table model.
         */
        public int getRowCount()
        {
            // A null data array counts as zero rows.
            int nRows = 0;

            if ( null != dataVirtualMappings )
            {
                nRows = dataVirtualMappings.length;
            }

            return nRows;
        }

        /**
         * Get the value of an element of the table model.
         * @param iRow - The row in the table for which to get the value.
         * @param iCol - The column in the table for which to get the value.
         * @return The element of the table model for the row and column specified.
         */
        public Object getValueAt(int iRow, int iCol)
        {
            Object tt = null;

            // No bounds check is made, which lets callers read the drive object in slot 4.
            tt = dataVirtualMappings[iRow][iCol];

            return tt;
        }

        /**
         * Check whether an element of the table model can be edited, telling the user why not where needed.
         * @param row - The row in the table.
         * @param col - The column in the table.
         * @return Whether the element can be edited.
         */
        public boolean isCellEditable(int row, int col)
        {
            // JTable calls this before starting an edit. Besides answering, it records the row and
            // may show message boxes explaining why the read-only box cannot change.
            if(!m_enabled)
                return false;

            m_currentRow = row;

            // The mount checkbox is always editable while the dialog is available.
            if (col == 0)
            {
                return true;
            }
            else if (col == 1)
            {                
                // The drive is read from m_drives at the row's index.
                VMLocalDrive m_vmLocalDrive = null;
                String sMessage  = "";
                String sTitle = "";

                /* get LocalDriveList */
                VMDriveList m_currentList = m_drives;

                // return false if the drive is mapped
                m_vmLocalDrive = m_currentList.getLocalDrive(row);

                /* check if the drive is currently mounted */
                Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.isCellEditable"+" ("+"Check if mapped"+")");
                // A mapped drive keeps its read-only state until it is unmapped.
                boolean bIsMounted = m_vmLocalDrive.isMounted();
                if (bIsMounted)
                {
                    sMessage = AppResourceManager.get("JFrameVirtualMedia_READ_ONLY_STATUS_CANNOT_BE_CHANGED_WHILE_DRIVE_IS_MAPPED");
                    sTitle = AppResourceManager.get("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED");
                    JLabel m =ComponentUtil.fixTitle(sTitle, sMessage);
                    JOptionPane.showMessageDialog(m_parent, m, sTitle, JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
                /* check if drive CD/Image can be RO */
                Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.isCellEditable"+
                                             " ("+"Check for media and write capability"+")");
                int nType = m_vmLocalDrive.getLocalDriveType();
                boolean bWriteCapInitial = m_vmLocalDrive.isWritable();

                boolean bWriteCap = m_vmLocalDrive.isWritable();

                boolean bMedia = m_vmLocalDrive.hasMedia();

                // A drive the client cannot write to cannot be switched to read/write.
                if (!bWriteCap)
                {
                    sMessage = AppResourceManager.get("LocalDrives_ACCESS_DENIED");
                    sTitle = AppResourceManager.get("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED");
                    JLabel m = ComponentUtil.fixTitle(sTitle, sMessage);
                    JOptionPane.showMessageDialog(m_parent, m, sTitle, JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }

                // Without media the message depends on type: CD drives get the always-read-only
                // text, floppy drives the insert-disk text, other types an empty message.
                if (!bMedia)
                {
                    if(nType == 2)
                        sMessage = AppResourceManager.get("JFrameVirtualMedia_CDS_ALWAYS_READ_ONLY");
                    else
                    if(nType == 4)
                        sMessage = AppResourceManager.get("ApplianceSession_INSERT_FLOPPY_DISK");
                    sTitle = AppResourceManager.get("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED");
                    JLabel m = ComponentUtil.fixTitle(sTitle, sMessage);
                    JOptionPane.showMessageDialog(m_parent, m, sTitle, JOptionPane.INFORMATION_MESSAGE);


                    /* Refresh: We don't know exactly what has happened noew and what if someone just inserted a media */
                    bWriteCap = m_vmLocalDrive.isWritable();
                    // Write capability and media are read again after the message, and a floppy
                    // that still cannot be written is passed to setReadOnly; the edit is refused
                    // either way.
                    bMedia = m_vmLocalDrive.hasMedia();

                    if (!bWriteCap )
                    {
                        sMessage = AppResourceManager.get("LocalDrives_ACCESS_DENIED");
                        sTitle = AppResourceManager.get("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED");
                        JLabel m2 = ComponentUtil.fixTitle(sTitle, sMessage);
                        JOptionPane.showMessageDialog(m_parent, m2, sTitle, JOptionPane.INFORMATION_MESSAGE);
                    }

                    if (m_vmLocalDrive.getLocalDriveType() == 4)
                    {
                        if (!m_vmLocalDrive.isWritable())
                        {
                            setReadOnly(row);
                        }
                    }

                    return false;

                }

                // With media present the write capability is read once more, so a change since the
                // first read is caught here.
                bWriteCap = m_vmLocalDrive.isWritable();
                if ( !bWriteCap )
                {
                    Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.isCellEditable"+
                                                 ": "+"has media: not writable: set check");
                    setReadOnly(row);

                    if(bWriteCap != bWriteCapInitial)
                        return false;
                }

                if (!bWriteCap)
                {

                   try
                    {
                        if (m_vmLocalDrive.isMounted())
                        {
                            sMessage = AppResourceManager.get("ApplianceSession_DRIVE_IS_MOUNTED");
                            sTitle = AppResourceManager.get("ApplianceSession_Warning");
                            JLabel m2 = ComponentUtil.fixTitle(sTitle, sMessage);
                            JOptionPane.showMessageDialog(m_parent, m2, sTitle, JOptionPane.WARNING_MESSAGE);
                        }
                    } catch (Exception ex) {
                    }
                    // display error message
                   Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.isCellEditable"+
                                                ": "+"Cannot change Read-Only Message");
                   AppResourceManager.get("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED");

                    if (nType == 2 || nType == 5)
                    {
                        AppResourceManager.get("JFrameVirtualMedia_CDS_ALWAYS_READ_ONLY");
                    }
                    else{
                       AppResourceManager.get("JFrameVirtualMedia_READ_ONLY");
                    }
                   sMessage = AppResourceManager.get("ApplianceSession_DRIVE_IS_MOUNTED");
                   sTitle = AppResourceManager.get("ApplianceSession_Warning");
                   JLabel m2 = ComponentUtil.fixTitle(sTitle, sMessage);
                   JOptionPane.showMessageDialog(m_parent, m2, sTitle, JOptionPane.WARNING_MESSAGE);
                   return false;
                }
                else
                {
                    // Editable only when the drive is not mounted, has media and is writable.
                    return true;
                }
            }
            else
            {
                // The Drive column is never editable.
                return false;
            }
        }

        /**
         * Method to set value in the multi-dimensional table.
         */
        public void setValueAt(Object aValue, int iRow, int iCol)
        {
            // Stores the value and fires the update first, then reacts: column 0 changes the
            // native mapping mark and the mount button, column 1 the native read-only flag.
            if(!m_enabled)
                return;

            Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.setValueAt:[Row:"+iRow+",Col:"+iCol+"]="+aValue
                                          +" Existing Value: "+this.dataVirtualMappings[iRow][iCol]);

            dataVirtualMappings[iRow][iCol] = aValue;
            fireTableCellUpdated(iRow,iCol);

            VMLocalDrive vmLocalDrive = (VMLocalDrive)dataVirtualMappings[iRow][4];

            if (iCol == 0)
            {
                if (((Boolean)aValue).booleanValue() )
                {
                    // A physical drive without media cannot be checked; the message is shown and
                    // the cell is set back to false through this same method, which then takes the
                    // unchecked branch.
                    if(vmLocalDrive.isPhysicalDrive() && !vmLocalDrive.hasMedia())
                    {
                        JOptionPane.showMessageDialog(null,
                                                      AppResourceManager.get("VMedia_Map_No_Media",
                        new Object[] { vmLocalDrive.getName() }), AppResourceManager.get("VirtualMedia_DROC_MOUNT_SELECTED"),
                                                      JOptionPane.ERROR_MESSAGE );
                        this.setValueAt(Boolean.FALSE, iRow, iCol);
                    }
                    else
                    {
                        // Checking a drive enables Mount Selected and marks the drive in the
                        // native library with 1.
                        m_mountSelectedButton.setEnabled(true);
                        Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.setValueAt:"+
                                                     " calling setLocalDriveForMapping for id="+vmLocalDrive.getDriveID());
                    m_nativeLibrary.setLocalDriveForMapping(vmLocalDrive.getDriveID(), 1);
                }
                }
                else
                {
                    Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.setValueAt:"+
                                                 " calling setLocalDriveForMapping for id="+vmLocalDrive.getDriveID()+
                                                 "(not marked)");
                    m_nativeLibrary.setLocalDriveForMapping(vmLocalDrive.getDriveID(), 0);
                    boolean mountedSelected = false;
                    // After unchecking, any other checked row or a chosen folder keeps Mount
                    // Selected enabled. Example: one row still checked keeps it on; none checked
                    // and no folder turns it off.
                    for(int ncount = 0;ncount < dataVirtualMappings.length;ncount++)
                    {
                        boolean bMounted = false;

                        bMounted = ((Boolean)dataVirtualMappings[ncount][0]).booleanValue();

                        if(bMounted)
                        {
                            mountedSelected = true;
                        }
                    }

                    if(mountedSelected){
                        m_mountSelectedButton.setEnabled(true);
                    }else{
                        if(null != m_FolderToMap && m_FolderToMap.length() > 0)
                        {
                            m_mountSelectedButton.setEnabled(true);
                        }
                        else
                        {
                            m_mountSelectedButton.setEnabled(false);
                        }
                    }
                }
            }
            else if (iCol == 1)
            {
                // The native read-only flag is 1 for checked and 0 for unchecked.
                if (((Boolean)aValue).booleanValue() )
                {
                    m_nativeLibrary.setLocalDriveReadOnly(vmLocalDrive.getDriveID(), 1);
                }
                else
                {
                    m_nativeLibrary.setLocalDriveReadOnly(vmLocalDrive.getDriveID(), 0);
                }
            }
        }

        /**
         * Uncheck the mapping of a drive.
         */
        public void uncheckMappedDrive(int nRow)
        {
            // Clears the mount checkbox of one row and unmarks its drive in the native library. It
            // writes the array directly, so neither the m_enabled gate nor the mount-button update
            // in setValueAt applies.
            Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.uncheckMappedDrive nRow="+nRow);
            // A row index past the end is ignored.
            if(nRow >= dataVirtualMappings.length)
                return;

            dataVirtualMappings[nRow][0] = new Boolean(false);

            // The drive is taken from the row's own slot 4, so the drive unmarked in the native
            // library is the one whose checkbox was just cleared.
            VMLocalDrive localDrive = (VMLocalDrive) dataVirtualMappings[nRow][4];

            Trace.logInfo(TRACE_CONTEXT, "MountSelectedDialog.setValueAt:"+
                                         " calling setLocalDriveForMapping for id="+localDrive.getDriveID()+
                                         "(not marked)");
            m_nativeLibrary.setLocalDriveForMapping(localDrive.getDriveID(), 0);

            // Fires the update so the cleared checkbox is repainted, then records the row.
            fireTableCellUpdated(nRow,0);
            m_currentRow = nRow;
        }
    }

}
