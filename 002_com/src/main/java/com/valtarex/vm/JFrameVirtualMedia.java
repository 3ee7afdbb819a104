/*
 * Builds a Swing window that lists local drives and image files in a client table, lets the user
 * map or unmap each one to a remote drive of the appliance session, and shows per-remote-drive
 * transfer statistics in a collapsible details table. The constructor lays out the widgets and the
 * client table, and init must follow it with the session, because the details model, the listener
 * registrations and the refresh thread all read m_applianceSession. Session callbacks can arrive
 * on other threads, so they post their table changes to the event dispatch thread with
 * invokeLater, and a background thread does the same every 100 ms for the byte and time counters.
 * The client model is a snapshot of m_localDrives, rebuilt and swapped in whenever the drive list
 * changes, while the columns configured on the table are kept. Map and unmap requests run inside
 * the client model's setValueAt, guarded by a per-row busy flag and the frame-wide processingMapOp
 * flag.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.LaunchBrowser;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/** This frame presents all local devices capable of being mapped to an open remote console and allows the user
 *  to control whether the local device is mapped.
 *
 *******************************************************************************/

public class JFrameVirtualMedia extends abstractJFrameVM implements DropTargetListener
{

    /**
     * Context tag passed to Trace for most log lines written by this frame and its inner classes.
     */
    static final String TRACE_CONTEXT= "VirtualMedia";
    /**
     * Source of every localized string; the bundle name comes from the ResourceFile system
     * property when set, otherwise com.valtarex.vm.Res. Being a static final initializer, it is
     * resolved once when the class loads, so changing the property afterwards has no effect.
     */
    static final ResourceManager RES=ResourceManager.getManager(System.getProperty("ResourceFile", "com.valtarex.vm.Res"));

    JPanel panel1=new JPanel();
    JPanel jPanelButtons=new JPanel();
    JPanel jPanelDetailsButtons=new JPanel();
    JScrollPane jScrollPaneClientView=new JScrollPane();
    JScrollPane jScrollPaneDetailsView=new JScrollPane();
    JLabel jLabelClientView=new JLabel();
    JLabel jLabelDetails=new JLabel();
    /**
     * One row per local drive or image file; its model is replaced wholesale on each drive-list
     * change, so renderers and widths are kept on the table's columns rather than in the model.
     */
    JTable jTableClientView=new JTable();
    /**
     * One row per remote drive of the session; its model is created in init, not in the
     * constructor, because the model's constructor waits for the session to be initialized.
     */
    JTable jTableDetailsView=new JTable();
    JButton jButtonExit=new JButton();
    JButton jButtonAddImage=new JButton();
    JButton jButtonCreateImage=new JButton();
    JButton jButtonRemoveImage=new JButton();
    JButton jButtonHelp=new JButton();
    JButton jButtonDetails=new JButton();
    JButton jButtonUsbReset=new JButton();
    /**
     * Lock icon shown while the session is locked; its visibility comes from the constructor
     * argument and later from setLockState.
     */
    JLabel jLabelStatusIndicator=new JLabel();
    GridBagLayout gridBagLayout1=new GridBagLayout();
    GridBagLayout gridBagLayout2=new GridBagLayout();
    GridBagLayout gridBagLayout3=new GridBagLayout();
    GridBagLayout gridBagLayout4=new GridBagLayout();
    /**
     * Starts disabled until setReserveEnabled turns it on, and is made visible only when the
     * details section opens and the ShowReserve option is true.
     */
    JCheckBox jCheckBoxReserveKVM=new JCheckBox();
    /**
     * Set in the constructor before jbInit runs, because jbInit reads it to decide whether the
     * Remove Image button is placed at all.
     */
    private boolean removeImageButton=false;

    /**
     * Tracks whether the details section is open; the Details button toggles it, and Shift+Tab
     * from the client table uses it to choose which button receives focus.
     */
    boolean m_bDetailsShowing=false;
    /**
     * Frame-wide guard held true for the duration of a client-table setValueAt; while it is set,
     * isCellEditable refuses edits to the Map column on every row, not just the busy one.
     */
    boolean processingMapOp= false;

    /*-************************************************************************
    * Constructors
    * *****************************************************************************/
    public JFrameVirtualMedia(SessionParameters sessionParameters, LocalDrives localDrives, boolean bLockedStatus, String szHelpURL)
    {

        // Only the exact string yes enables the Remove Image button; any other value, including a
        // different letter case, leaves it off. This has to happen before jbInit.
        removeImageButton=((sessionParameters.m_szRemoveImageButton.equals("yes"))? true:false);

        Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia CONSTRUCT");
        this.m_sessionParameters=sessionParameters;
        this.m_localDrives=localDrives;

        setIconImage(Icons.getImageIcon(4).getImage());

        jLabelStatusIndicator.setVisible(bLockedStatus);

        // Must be stored before jbInit, which adds the Help button only when this URL is
        // non-empty.
        m_szHelpURL=szHelpURL;
        try
        {
            // Builds the widgets and layout first, so the tables and scroll panes already exist
            // when their models, renderers and widths are set below.
            jbInit();

            TableModelClient tableModelClient=new TableModelClient();
            // With auto-create on, installing this first model builds the Map, ReadOnly and Text
            // columns; every later model swap turns it off so these configured columns survive.
            jTableClientView.setAutoCreateColumnsFromModel(true);
            jTableClientView.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            // Reordering is disabled because the header and cell renderers choose their text and
            // behavior by column index, which would no longer match the model if columns moved.
            jTableClientView.getTableHeader().setReorderingAllowed(false);
            jTableClientView.getTableHeader().setResizingAllowed(true);
            jTableClientView.setModel(tableModelClient);
            jTableClientView.setShowHorizontalLines(false);
            jTableClientView.setShowVerticalLines(false);
            jTableClientView.setOpaque(true);
            // getColumn finds a column by identifier, which for auto-created columns is the
            // model's column name, so these strings must match TableModelClient's names exactly or
            // an exception ends the setup.
            jTableClientView.getColumn("Text").setCellRenderer(new TableCellRendererClient());
            jTableClientView.getColumn("Text").setMinWidth(400);
            jTableClientView.getColumn("Text").setWidth(400);
            jTableClientView.getColumn("Map").setCellRenderer(new TableCellRendererClient());
            jTableClientView.getColumn("Map").setMinWidth(50);
            jTableClientView.getColumn("Map").setWidth(50);
            jTableClientView.getColumn("ReadOnly").setCellRenderer(new TableCellRendererClient());
            jTableClientView.getColumn("ReadOnly").setMinWidth(70);
            jTableClientView.getColumn("ReadOnly").setWidth(70);
            TableHeaderRendererClient tableHeaderRendererClient=new TableHeaderRendererClient();
            jTableClientView.getColumn("Map").setHeaderRenderer(tableHeaderRendererClient);
            jTableClientView.getColumn("ReadOnly").setHeaderRenderer(tableHeaderRendererClient);
            jTableClientView.getColumn("Text").setHeaderRenderer(tableHeaderRendererClient);
            jTableClientView.setRowHeight(25);
            jTableClientView.setSelectionBackground(Color.blue);
            jTableClientView.setBackground(Color.white);
            jScrollPaneClientView.getViewport().setBackground(Color.white);
            jTableClientView.setVisible(true);

            // Only general appearance is set here; the details table receives its model, renderers
            // and widths in init.
            jTableDetailsView.setAutoCreateColumnsFromModel(true);
            jTableDetailsView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            jTableDetailsView.getTableHeader().setReorderingAllowed(false);
            jTableDetailsView.getTableHeader().setResizingAllowed(true);
            jTableDetailsView.setShowHorizontalLines(false);
            jTableDetailsView.setShowVerticalLines(false);
            jTableDetailsView.setBackground(Color.white);
            jTableDetailsView.setOpaque(true);
            jTableDetailsView.setMinimumSize(new Dimension(400, 100));
            jScrollPaneDetailsView.getViewport().setBackground(Color.white);

            // Sizes the frame to its preferred size with the details section still hidden.
            pack();

            // The title-bar close does nothing by itself; the window listener below decides, after
            // asking the user, whether to close.
            setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

            // Both tables override Tab so keyboard focus leaves the table for a button instead of
            // moving between cells.
            jTableDetailsView.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent e)
                {
                    this_DetailskeyPressed(e);
                }
            });
            jTableClientView.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent e)
                {
                    this_ClientkeyPressed(e);
                }
            });
            // Brings the frame to the front whenever it gains focus.
            addFocusListener(new FocusListener()
            {
                public void focusGained(FocusEvent e)
                {
                    toFront();
                }

                public void focusLost(FocusEvent e)
                {
                }
            });
            addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent ev)
                {
                    // The Exit button dispatches this same closing event, so both paths go through
                    // the confirmation; declining leaves the window and the session untouched.
                    if(didUserConfirmOnClose()==true)
                    {
                        // The session is terminated before the frame is hidden and disposed.
                        m_applianceSession.terminate();
                        setVisible(false);
                        dispose();
                    }
                }
            });
        }
        catch(Exception e)
        {
            // Any setup failure is only printed; the constructor still returns, possibly with a
            // partly configured frame.
            e.printStackTrace();
        }
    }

    /**
     * Focus navigation for the client table: Tab moves to the Exit button, Shift+Tab moves back to
     * the Details button, or to USB Reset when the details section is open. Right arrow and Enter
     * are consumed so the table does not move its selection on them. Everything is ignored while
     * m_enabled is false.
     */
    void this_ClientkeyPressed(KeyEvent e)
    {
        if(!m_enabled) return;
        if(e.getKeyChar()=='\t')
        {
            e.consume();
            // The modifiers must equal the Shift mask exactly; Shift held together with another
            // modifier falls through to the forward branch and focuses Exit.
            if(e.getModifiersEx()==InputEvent.SHIFT_DOWN_MASK)
            {
                if(m_bDetailsShowing)
                    jButtonUsbReset.requestFocus();
                else
                    jButtonDetails.requestFocus();
            }
            else
                jButtonExit.requestFocus();
        }
        else if(e.getKeyCode()==KeyEvent.VK_RIGHT ||
          e.getKeyCode()==KeyEvent.VK_ENTER)
            e.consume();
    }

    /**
     * Same scheme for the details table: Tab moves to USB Reset, Shift+Tab back to Details, and
     * Right arrow and Enter are consumed.
     */
    void this_DetailskeyPressed(KeyEvent e)
    {
        if(!m_enabled) return;
        if(e.getKeyChar()=='\t')
        {
            e.consume();
            if(e.getModifiersEx()==InputEvent.SHIFT_DOWN_MASK)
                jButtonDetails.requestFocus();
            else

                jButtonUsbReset.requestFocus();
        }
        else if(e.getKeyCode()==KeyEvent.VK_RIGHT ||
          e.getKeyCode()==KeyEvent.VK_ENTER)
            e.consume();
    }

    /**
     * Programmatic close with the same confirmation as the title-bar button; it returns false,
     * leaving the session and window running, when the user declines.
     */
    public boolean closeWindow()
    {
        Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.closeWindow");
        boolean bWindowClosed=true;

        if(didUserConfirmOnClose()==true)
        {
            Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.closeWindow user confirmed to close");
            m_applianceSession.terminate();
            setVisible(false);
            dispose();
        }
        else
        {
            Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.closeWindow user rejected close");
            bWindowClosed=false;
        }
        return bWindowClosed;
    }

    private boolean didUserConfirmOnClose()
    {
        // The dialog is only needed when something is mapped; with zero mapped drives n stays
        // YES_OPTION and the close proceeds without asking.
        int nNumMapDrives=m_localDrives.getNumberOfMappedDrives();
        int n=JOptionPane.YES_OPTION;
        if(nNumMapDrives>0)
        {
            // The count is passed as a string, so MessageFormat inserts it as text; with 2 mapped
            // drives the message receives the argument "2".
            Object[] oData={""+nNumMapDrives};
            n=JOptionPane.showConfirmDialog(this,
              MessageFormat.format(RES.getString("JFrameVirtualMedia_MAPPED_DRIVES"), oData),
              RES.getString("JFrameVirtualMedia_CLOSE_PROGRAM_REQUEST"),
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        }
        // Closing the dialog without choosing returns CLOSED_OPTION, which is treated the same as
        // No.
        return n==JOptionPane.YES_OPTION;
    }

    /**
     * Handles files dropped on the frame: only file lists are accepted, and each file ending in
     * the ISO or IMG suffix is added as an image drive, while other files get an information
     * message and are skipped.
     */
    public void drop(DropTargetDropEvent dtde)
    {
        if(!m_enabled) return;
        try
        {
            dtde.getCurrentDataFlavors();
            if(dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            {
                // The drop is accepted and completed before any file is examined, so the drag
                // source sees success even when every file is later refused.
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                Transferable tr=dtde.getTransferable();
                List list=(List)(tr.getTransferData(DataFlavor.javaFileListFlavor));
                dtde.dropComplete(true);

                int nNumFiles=0;
                // Files are handled in list order; a file already listed, or a failed add, returns
                // from the method and leaves the files after it unprocessed.
                for(int i=0; i<list.size(); i++)
                {
                    File file=(File)(list.get(i));
                    // Lowercased so the suffix test ignores case, for example DISK.ISO matches; a
                    // resource suffix containing capitals would then never match.
                    String szFileName=file.getName().toLowerCase();
                    if(!szFileName.endsWith(RES.getString("JFrameVirtualMedia_DOT_ISO")) &&
                      !szFileName.endsWith(RES.getString("JFrameVirtualMedia_DOT_IMG")))
                    {
                        Object[] oData={szFileName};
                        JOptionPane.showMessageDialog(this,
                          MessageFormat.format(RES.getString("JFrameVirtualMedia_INVALID_FILE"), oData),
                          RES.getString("JFrameVirtualMedia_CANNOT_ADD_FILE"),
                          JOptionPane.INFORMATION_MESSAGE);
                        continue;
                    }

                    // These defaults are always replaced, since files with neither suffix were
                    // skipped above: ISO files become type 5 with 2048-byte sectors, IMG files
                    // type 6 with 512-byte sectors.
                    int nType=-1;
                    int nSectorSize=512;
                    if(szFileName.endsWith(RES.getString("JFrameVirtualMedia_DOT_ISO")))
                    {
                        nType=5;
                        nSectorSize=2048;
                    }
                    else if(szFileName.endsWith(RES.getString("JFrameVirtualMedia_DOT_IMG")))
                    {
                        nType=6;
                        nSectorSize=512;
                    }

                    try
                    {
                        file=(File)(list.get(i));
                        // A path already in the drive list shows a message and returns, so later
                        // files in the same drop are not added.
                        if(m_localDrives.isFileAlreadyInList(file.getAbsolutePath()))
                        {
                            JOptionPane.showMessageDialog( this,
                              RES.getString("JFrameVirtualMedia_FILE_ALREADY_AVAILABLE_FOR_MAPPING"),
                              RES.getString("JFrameVirtualMedia_FILE_NOT_ADDED"), JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                        // The sector count is the file length divided by the sector size,
                        // truncated: a 1,474,560-byte IMG gives 2880 sectors, while a 1000-byte
                        // IMG gives 1 sector with 488 bytes not counted.
                        m_localDrives.addDriveFromImageFile(nType,
                          file.getAbsolutePath(),
                          nSectorSize,
                          (int)(file.length()/nSectorSize));
                        nNumFiles++;
                    }
                    catch(ExceptionRequestFailed ex)
                    {
                        JOptionPane.showMessageDialog(this,
                          RES.getString("JFrameVirtualMedia_UNKNOWN_FILE_TYPE"),
                          RES.getString("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // Once any file has been added, the client model is rebuilt after that file
                    // and after each later one, so the table shows every addition; auto-create is
                    // turned off first to keep the configured columns.
                    if(nNumFiles!=0)
                    {
                        jTableClientView.setAutoCreateColumnsFromModel(false);
                        TableModelClient tableModelClient=new TableModelClient();
                        jTableClientView.setModel(tableModelClient);
                    }
                }
            }
            else
            {
                // A drop carrying any other flavor, such as plain text, is refused.
                dtde.rejectDrop();
            }
        }
        catch(IOException ioe)
        {
            // Transfer failures are only printed; nothing is added from this drop.
            ioe.printStackTrace();
        }
        catch(UnsupportedFlavorException ufe)
        {
            ufe.printStackTrace();
        }
    }

    /**
     * The drag callbacks do nothing; all checks happen in drop.
     */
    public void dragEnter(DropTargetDragEvent dtde)
    {
    }

    public void dragExit(DropTargetEvent dte)
    {
    }

    public void dragOver(DropTargetDragEvent dtde)
    {
    }

    public void dropActionChanged(DropTargetDragEvent dtde)
    {
    }

    /**
     * Connects the frame to its session and must be called after construction: it stores the
     * session, registers this frame for disk-mapping, local-drive and virtual-disk events, sets
     * the title from the server name, builds the details table and starts the refresh thread.
     */
    public void init(ApplianceSession applianceSession)
    {
        m_applianceSession=applianceSession;
        m_applianceSession.setParent(this);

        Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.init registering listeners");
        m_applianceSession.registerDiskMappingListener(this);
        m_applianceSession.registerLocalDriveChangeListener(this);
        String szTitle=m_applianceSession.getPath().getServerName();
        setTitle(szTitle+RES.getString("JFrameVirtualMedia_VIRTUAL_MEDIA_SESSION"));

        // The frame is registered with the viewer only when the session has one.
        if(m_applianceSession.getIFaceViewer()!=null)
        {
            m_applianceSession.getIFaceViewer().registerWindow(this, getTitle(), 9);
        }
        // The details model's constructor blocks, sleeping 50 ms at a time, until the session
        // reports it is initialized, so this call can stall the calling thread.
        TableModelDetails tableModelDetails=new TableModelDetails();
        jTableDetailsView.setModel(tableModelDetails);
        TableCellRendererDetails tableCellRendererDetails=new TableCellRendererDetails();
        // These lookups rely on the column names in TableModelDetails; with auto-resize off on
        // this table, the widths stay as set instead of being spread across the viewport.
        jTableDetailsView.getColumn("TargetDrive").setCellRenderer(tableCellRendererDetails);
        jTableDetailsView.getColumn("TargetDrive").setMinWidth(110);
        jTableDetailsView.getColumn("TargetDrive").setWidth(110);
        jTableDetailsView.getColumn("MappedTo").setCellRenderer(tableCellRendererDetails);
        jTableDetailsView.getColumn("MappedTo").setMinWidth(150);
        jTableDetailsView.getColumn("MappedTo").setWidth(150);
        jTableDetailsView.getColumn("ReadBytes").setCellRenderer(tableCellRendererDetails);
        jTableDetailsView.getColumn("ReadBytes").setMinWidth(75);
        jTableDetailsView.getColumn("ReadBytes").setWidth(75);
        jTableDetailsView.getColumn("WriteBytes").setCellRenderer(tableCellRendererDetails);
        jTableDetailsView.getColumn("WriteBytes").setMinWidth(75);
        jTableDetailsView.getColumn("WriteBytes").setWidth(75);
        jTableDetailsView.getColumn("Duration").setCellRenderer(tableCellRendererDetails);
        jTableDetailsView.getColumn("Duration").setMinWidth(75);
        jTableDetailsView.getColumn("Duration").setWidth(75);
        TableHeaderRendererDetails tableHeaderRendererDetails=new TableHeaderRendererDetails();
        jTableDetailsView.getColumn("TargetDrive").setHeaderRenderer(tableHeaderRendererDetails);
        jTableDetailsView.getColumn("MappedTo").setHeaderRenderer(tableHeaderRendererDetails);
        jTableDetailsView.getColumn("ReadBytes").setHeaderRenderer(tableHeaderRendererDetails);
        jTableDetailsView.getColumn("WriteBytes").setHeaderRenderer(tableHeaderRendererDetails);
        jTableDetailsView.getColumn("Duration").setHeaderRenderer(tableHeaderRendererDetails);
        jTableDetailsView.setRowHeight(25);
        jTableDetailsView.setSelectionBackground(Color.blue);
        jTableDetailsView.setBackground(Color.white);
        jTableDetailsView.setVisible(true);
        // Registered only after the details model exists, since listenerVDiskInfo casts the
        // table's model to TableModelDetails and rewrites it.
        m_applianceSession.registerVDiskInfoListener(this);
        // Started last, once the session and the details model are in place; it keeps running
        // while the session reports it is running.
        new ThreadUpdate().start();
    }

    /*-**************************************************************************
    * Disk Mapping Listener
    * listenerDiskMapping(...)
    * *****************************************************************************/
    public void listenerDiskMapping(final int nRemoteDrive, final int nHandle, boolean bMapped)
    {
        // Called when the session reports a remote drive mapped or unmapped, possibly from a
        // thread other than the event dispatch thread. The local drive and its row are looked up
        // here, and all table changes are posted to the event dispatch thread.
        Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.listenerDiskMapping nRemoteDrive="+nRemoteDrive+
          " bMapped="+bMapped);
        final int nRowToUncheck;

        LocalDrive localDrive=m_localDrives.getRemoteDriveToLocalDriveMapping(nRemoteDrive);

        // Both map and unmap events resync the client row with the drive's reported state.
        if(localDrive!=null)
            {
                // The client row index equals the drive's index in m_localDrives, because
                // TableModelClient builds its rows in that order.
                nRowToUncheck=m_localDrives.getIndexOfLocalDrive(localDrive);
                Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.listenerDiskMapping nRow="+nRowToUncheck);
            }
            else
            {
                // -1 means no local drive is bound to this remote drive, so only the details row
                // is updated.
                nRowToUncheck=-1;
                Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.listenerDiskMapping localDrive == null");
            }

        SwingUtilities.invokeLater(new Runnable()
        {

            public void run()
            {

                TableModelDetails tableModelDetails=(TableModelDetails)jTableDetailsView.getModel();
                Trace.logInfo(TRACE_CONTEXT,
                  "JFrameVirtualMedia.listenerDiskMapping.run nRemoteDrive="+nRemoteDrive+
                    " bMapped="+bMapped);
                // Rewrites the remote drive's row: mapped shows the local drive's name and zeroed
                // counters, unmapped shows the not-mapped text with empty counters.
                tableModelDetails.setRow(nRemoteDrive, bMapped);

                if(nRowToUncheck>=0)
                {
                    TableModelClient tableModelClient=(TableModelClient)jTableClientView.getModel();
                    // This sets the Map value from the drive's current isMapped state, so it can
                    // check the box as well as clear it.
                    tableModelClient.uncheckMappedDrive(nRowToUncheck, localDrive);
                }
            }
        });
    }

    /*-**************************************************************************
    * Virtual Disk Info Listener
    * listenerVDiskInfo(...)
    * *****************************************************************************/
    public void listenerVDiskInfo(final VDiskInfo vDiskInfo)
    {
        // Refreshes the whole details model on the event dispatch thread whenever virtual-disk
        // info arrives; the vDiskInfo argument itself is not read. The row count is fetched from
        // the session each time, so the table follows a change in the number of remote drives.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                TableModelDetails tableModelDetails=(TableModelDetails)jTableDetailsView.getModel();
                if(tableModelDetails!=null)
                {
                    int nRemoteDrives=m_applianceSession.getNumberRemoteDrives();
                    // resetData discards every old row; each row is then refilled from the current
                    // mapping, shown as unmapped when no local drive is bound to it.
                    tableModelDetails.resetData(nRemoteDrives);
                    for(int i=0; i<nRemoteDrives; i++)
                    {
                        LocalDrive localDrive=m_localDrives.getRemoteDriveToLocalDriveMapping(i);
                        if(localDrive!=null)
                            tableModelDetails.setRow(i, localDrive.isMapped());
                        else
                            tableModelDetails.setRow(i, false);
                    }
                }
                // A full data-changed event is used because the row count may differ from the
                // previous one, which single-cell events cannot express.
                tableModelDetails.fireTableDataChanged();
                jTableDetailsView.revalidate();
                jTableDetailsView.repaint();
            }
        });
    }

    /*-**************************************************************************
    * Local drive change notifications
    * *****************************************************************************/

    public void listenerLocalDriveAdded()
    {
        // Any added local drive rebuilds the client model on the event dispatch thread;
        // auto-create is off so the Map, ReadOnly and Text columns keep their renderers and
        // widths.
        Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.listenerLocalDriveAdded");
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                jTableClientView.setAutoCreateColumnsFromModel(false);
                TableModelClient tableModelClient=new TableModelClient();
                jTableClientView.setModel(tableModelClient);
            }
        });
    }

    /**
     * This overload ignores its arguments and does nothing; the refresh is done by the no-argument
     * overload below.
     */
    public void listenerLocalDriveRemoved(int nType, boolean bWriteable) { }

    public void listenerLocalDriveRemoved()
    {
        // Same rebuild as for an added drive, so the removed drive's row disappears and the rows
        // after it shift up by one.
        Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.listenerLocalDriveRemoved");
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                jTableClientView.setAutoCreateColumnsFromModel(false);
                TableModelClient tableModelClient=new TableModelClient();
                jTableClientView.setModel(tableModelClient);
            }
        });
    }

    public void listenerLocalDriveChanged()
    {
        // Same rebuild again, so a drive's changed name, type, mapped or read-only state is read
        // into the new snapshot.
        Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.listenerLocalDriveChanged");
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                jTableClientView.setAutoCreateColumnsFromModel(false);
                TableModelClient tableModelClient=new TableModelClient();
                jTableClientView.setModel(tableModelClient);
            }
        });
    }

    /**
     * Checks the ReadOnly box of the first client row whose drive number equals nDeviceNumber,
     * going through the model's setValueAt, so the m_enabled, no-change and per-row busy checks
     * apply as they would for a click. When no row matches, nothing changes.
     */
    public void setReadOnly(int nDeviceNumber)
    {
        Trace.logInfo("jFrameVirtualMedia", "setReadOnly ["+nDeviceNumber+"]");
        TableModelClient tableModel=((TableModelClient)jTableClientView.getModel());
        int nRows=tableModel.getRowCount();

        for(int i=0; i<nRows; i++)
        {
            // Rows are matched through m_localDrives by index, relying on the client model's rows
            // being in that same order.
            LocalDrive localDrive=m_localDrives.getLocalDriveByIndex(i);
            if(localDrive!=null&&
              localDrive.getDriveNumber()==nDeviceNumber)
            {
                Boolean bValue=new Boolean(true);
                tableModel.setValueAt(bValue, i, 1);
                return;
            }
        }
    }

    /**
     * Mirror of setReadOnly: clears the ReadOnly box of the first row with the matching drive
     * number, under the same checks.
     */
    public void setReadWrite(int nDeviceNumber)
    {
        Trace.logInfo("jFrameVirtualMedia", "setReadWrite ["+nDeviceNumber+"]");
        TableModelClient tableModel=((TableModelClient)jTableClientView.getModel());
        int nRows=tableModel.getRowCount();

        for(int i=0; i<nRows; i++)
        {
            LocalDrive localDrive=m_localDrives.getLocalDriveByIndex(i);

            if(localDrive!=null&&
              localDrive.getDriveNumber()==nDeviceNumber)
            {
                Boolean bValue=new Boolean(false);
                tableModel.setValueAt(bValue, i, 1);
                return;
            }
        }
    }

    /**
     * Only enables or disables the Reserve checkbox; its visibility is controlled separately by
     * the Details toggle.
     */
    public void setReserveEnabled(boolean bEnabled)
    {
        jCheckBoxReserveKVM.setEnabled(bEnabled);
    }

    /**shows the lock indicator while locked*/
    public void setLockState(final boolean bLocked)
    {
        // Posted to the event dispatch thread; pack is needed because showing or hiding the lock
        // icon changes the preferred size of the top row.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                jLabelStatusIndicator.setVisible(bLocked);
                pack();
            }
        });
    }

    /*-**************************************************************************
    * Inner Classes
    * *****************************************************************************/

    /** periodically refreshes the transfer statistics in the details table */
    private class ThreadUpdate extends Thread
    {
        /**
         * Runs while the session reports running: each pass of the inner loop sleeps 100 ms and
         * then posts one refresh, so counters update about ten times a second, and the outer loop
         * only rechecks after 10 passes. An interrupt is ignored and only cuts that sleep short.
         */
        public void run()
        {
            while(m_applianceSession.isSessionRunning())
            {
                int nCount=10;
                while(m_applianceSession.isSessionRunning()&&
                  nCount-->0)
                {
                    try
                    {
                        sleep(100);
                    }
                    catch(InterruptedException ie) { }

                    // The JLabels are changed and model events fired on the event dispatch
                    // thread, so they do not interleave with resetData or setRow.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                    // Read inside the posted task, so it sees the model's rows as they are after
                    // any resetData that ran earlier on the same thread.
                    TableModelDetails tableModelDetails=(TableModelDetails)jTableDetailsView.getModel();
                    // Only remote drives with a bound local drive are refreshed; the others keep
                    // whatever their row already shows.
                    for(int i=0; i<m_applianceSession.getNumberRemoteDrives(); i++)
                    {
                        if(m_localDrives.getRemoteDriveToLocalDriveMapping(i)!=null)
                        {
                            int nDuration=m_applianceSession.getDuration(i);
                            long nReadBytes=m_applianceSession.getBytesRead(i);
                            long nWriteBytes=m_applianceSession.getBytesWritten(i);
                            // The model stores JLabels, so counters are updated by changing a
                            // label's text in place and then firing a cell update so the table
                            // repaints it.
                            JLabel jLabelReadBytes=(JLabel)tableModelDetails.getValueAt(i, 2);
                            // Counts of one million or more are shown in millions followed by the
                            // remainder's thousands: 2,345,678 gives 2 and 345, shown as 2.345M;
                            // smaller counts appear as plain digits, for example 999999.
                            if(nReadBytes>=1000000)
                                jLabelReadBytes.setText(nReadBytes/1000000+"."+ (nReadBytes%1000000)/1000 + "M");
                            else
                                jLabelReadBytes.setText(nReadBytes+"");
                            tableModelDetails.fireTableCellUpdated(i, 2);
                            JLabel jLabelWriteBytes=(JLabel)tableModelDetails.getValueAt(i, 3);
                            if(nWriteBytes>=1000000)
                                jLabelWriteBytes.setText(nWriteBytes/1000000+"."+ (nWriteBytes%1000000)/1000 + "M");
                            else
                                jLabelWriteBytes.setText(nWriteBytes+"");
                            tableModelDetails.fireTableCellUpdated(i, 3);
                            JLabel jLabelTime=(JLabel)tableModelDetails.getValueAt(i, 4);
                            // The duration is passed to timeFormat, which treats it as a number of
                            // seconds.
                            jLabelTime.setText(timeFormat(nDuration));
                            tableModelDetails.fireTableCellUpdated(i, 4);
                        }
                    }
                        }
                    });
                }
            }
        }
    }

    /**
     * Header renderer for the details table: a single JLabel reused for every header cell, with
     * its text chosen by view column index, which matches the model because reordering is
     * disabled.
     */
    public class TableHeaderRendererDetails extends JLabel implements TableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table,
          Object value,
          boolean isSelected,
          boolean isFocus,
          int row,
          int column)
        {
            if(column==0)
            {
                setText(RES.getString("JFrameVirtualMedia_TARGET_DRIVE"));
                setBorder(BorderFactory.createRaisedBevelBorder());
            }
            else if(column==1)
            {
                setText(RES.getString("JFrameVirtualMedia_MAPPED_TO"));
                setBorder(BorderFactory.createRaisedBevelBorder());
            }
            else if(column==2)
            {
                setText(RES.getString("JFrameVirtualMedia_READ_BYTES"));
                setBorder(BorderFactory.createRaisedBevelBorder());
            }
            else if(column==3)
            {
                setText(RES.getString("JFrameVirtualMedia_WRITE_BYTES"));
                setBorder(BorderFactory.createRaisedBevelBorder());
            }
            else if(column==4)
            {
                setText(RES.getString("JFrameVirtualMedia_DURATION"));
                setBorder(BorderFactory.createRaisedBevelBorder());
            }
            return this;
        }
    }

    /**
     * Returns the JLabel stored in the model cell after styling it: blue text on white normally,
     * white on blue when selected. A cell holding anything other than a JLabel yields null.
     */
    public class TableCellRendererDetails implements TableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table,
          Object value,
          boolean isSelected,
          boolean isFocus,
          int row,
          int column)
        {
            if(value instanceof JLabel)
            {
                JLabel label=(JLabel)value;
                label.setOpaque(true);
                label.setBackground(isSelected? Color.blue: Color.white);
                label.setForeground(isSelected? Color.white: Color.blue);
                label.setIconTextGap(5);
                return label;
            }
            return null;
        }
    }

    /**
     * Model for the details table, one row per remote drive and five JLabel columns: target drive
     * type, mapped-to drive, bytes read, bytes written and duration. Cells are never editable and
     * setValueAt ignores writes; rows change only through setRow and resetData.
     */
    public class TableModelDetails extends AbstractTableModel
    {
        private String columnNamesMajorFunctions[]={
          "TargetDrive",
          "MappedTo",
          "ReadBytes",
          "WriteBytes",
          "Duration"
        };

        private Object[][] dataVirtualMappings;

        public TableModelDetails()
        {
            // Waits in 50 ms steps until the session reports it is initialized, since the remote
            // drive count and types are read right after; an interrupt only ends the current
            // sleep.
            while(!m_applianceSession.hasSessionBeenInitialized())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch(InterruptedException ie) { }
            }
            int nRemoteDrives=m_applianceSession.getNumberRemoteDrives();
            dataVirtualMappings=new Object[nRemoteDrives][columnNamesMajorFunctions.length];

            // Every remote drive starts out shown as unmapped.
            for(int i=0; i<nRemoteDrives; i++)
            {
                setRow(i, false);
            }
        }

        /**
         * Allocates empty rows for the given count; the caller must fill each row with setRow
         * before the table paints, because every cell starts as null.
         */
        public void resetData(int nRemoteDrives)
        {
            dataVirtualMappings=new Object[nRemoteDrives][columnNamesMajorFunctions.length];
        }

        public int getColumnCount()
        {
            return columnNamesMajorFunctions.length;
        }

        public int getRowCount()
        {
            return dataVirtualMappings.length;
        }

        public String getColumnName(int nColumn)
        {
            return columnNamesMajorFunctions[nColumn];
        }

        public Object getValueAt(int nRow, int nColumn)
        {
            return dataVirtualMappings[nRow][nColumn];
        }

        public Class getColumnClass(int nColumn)
        {
            // The class is taken from row 0's cell, so this needs at least one filled row; every
            // filled cell here is a JLabel.
            return getValueAt(0, nColumn).getClass();
        }

        public boolean isCellEditable(int nRow, int nColumn)
        {
            return false;
        }

        public void setValueAt(Object val, int nRow, int nColumn) { }

        /**
         * Fills one row from the remote drive's type code: 2, 1, 8 and 4 get the virtual CD,
         * virtual floppy, virtual smartcard and generic labels, and any other code leaves the row
         * as it was. With bMapped true, a local drive must be bound to this remote drive, because
         * its type and name are read.
         */
        public void setRow(int nRemoteDriveString, boolean bMapped)
        {
            int nIcon=0;
            String szRemoteDriveType=null;
            String szType="";
            if(m_applianceSession.getRemoteDriveType(nRemoteDriveString)==2)
                szRemoteDriveType=RES.getString("JFrameVirtualMedia_VIRTUAL_CD");
            else if(m_applianceSession.getRemoteDriveType(nRemoteDriveString)==1)
                szRemoteDriveType=RES.getString("JFrameVirtualMedia_VIRTUAL_FLOPPY");
            else if(m_applianceSession.getRemoteDriveType(nRemoteDriveString)==8)
                szRemoteDriveType=RES.getString("JFrameVirtualMedia_VIRTUAL_SMARTCARD");
            else if(m_applianceSession.getRemoteDriveType(nRemoteDriveString)==4)
                szRemoteDriveType=RES.getString("JFrameVirtualMedia_GENERIC");

            if(szRemoteDriveType!=null)
            {
                dataVirtualMappings[nRemoteDriveString][0]=new JLabel(szRemoteDriveType);
                // A mapped row shows the local drive's name and type and sets read, write and
                // duration back to zero, so the refresh thread starts from fresh labels.
                if(bMapped==true)
                {
                    LocalDrive localDrive=m_localDrives.getRemoteDriveToLocalDriveMapping(nRemoteDriveString);
                    int nLocalDriveType=localDrive.getType();
                    // A local type other than 2, 1, 3, 8 and 4 keeps the defaults nIcon 0 and an
                    // empty type text after the name.
                    if(nLocalDriveType==2)
                    {
                        nIcon=1;
                        szType=RES.getString("JFrameVirtualMedia_COMPACT_DISK");
                    }
                    else if(nLocalDriveType==1)
                    {
                        nIcon=0;
                        szType=RES.getString("JFrameVirtualMedia_FLOPPY");
                    }
                    else if(nLocalDriveType==3)
                    {
                        nIcon=2;
                        szType=RES.getString("JFrameVirtualMedia_HARD_DISK");
                    }
                    else if(nLocalDriveType==8)
                    {
                        nIcon=2;
                        szType=RES.getString("JFrameVirtualMedia_SMARTCARD");
                    }
                    else if(nLocalDriveType==4)
                    {
                        nIcon=2;
                        szType=RES.getString("JFrameVirtualMedia_GENERIC");
                    }
                    dataVirtualMappings[nRemoteDriveString][1]=new JLabel(localDrive.getName()+
                      " - "+szType,
                      Icons.getIcon(nIcon),
                      JLabel.LEFT);
                    dataVirtualMappings[nRemoteDriveString][2]=new JLabel("0");
                    dataVirtualMappings[nRemoteDriveString][3]=new JLabel("0");
                    dataVirtualMappings[nRemoteDriveString][4]=new JLabel(RES.getString("JFrameVirtualMedia_ZERO_ZERO_ZERO"));
                }
                else
                {
                    dataVirtualMappings[nRemoteDriveString][1]=new JLabel(RES.getString("JFrameVirtualMedia_NOT_MAPPED"));
                    dataVirtualMappings[nRemoteDriveString][2]=new JLabel("");
                    dataVirtualMappings[nRemoteDriveString][3]=new JLabel("");
                    dataVirtualMappings[nRemoteDriveString][4]=new JLabel("");
                }

                // Columns 1 to 4 are announced so the table repaints the new labels.
                fireTableCellUpdated(nRemoteDriveString, 1);
                fireTableCellUpdated(nRemoteDriveString, 2);
                fireTableCellUpdated(nRemoteDriveString, 3);
                fireTableCellUpdated(nRemoteDriveString, 4);
            }
        }
    }

    /**
     * Header renderer for the client table: the Mapped and Read only headers are centered over
     * their checkbox columns and the Drive header keeps the label's alignment. One label is reused
     * for all three headers.
     */
    public class TableHeaderRendererClient extends JLabel implements TableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table,
          Object value,
          boolean isSelected,
          boolean isFocus,
          int row,
          int column)
        {
            if(column==0)
            {
                setText(RES.getString("JFrameVirtualMedia_MAPPED"));
                setHorizontalAlignment(CENTER);
                setBorder(BorderFactory.createRaisedBevelBorder());
            }
            else if(column==1)
            {
                setText(RES.getString("JFrameVirtualMedia_READ_ONLY"));
                setHorizontalAlignment(CENTER);
                setBorder(BorderFactory.createRaisedBevelBorder());
            }
            else if(column==2)
            {
                setText(RES.getString("JFrameVirtualMedia_DRIVE"));
                setBorder(BorderFactory.createRaisedBevelBorder());
            }
            return this;
        }
    }

    /**
     * Checkbox drawn for a Boolean cell of the client table; a new one is built on every paint of
     * the cell, so it always reflects the current model value and drive state, and its four images
     * are loaded again each time.
     */
    private class CheckBoxSpecial extends JCheckBox
    {
        public CheckBoxSpecial(int nRow, int nColumn, Boolean bCheckBoxValue, boolean bSelected)
        {
            setHorizontalAlignment(CENTER);
            setBackground(bSelected? Color.blue: Color.white);
            setForeground(bSelected? Color.white: Color.blue);

            try
            {
                // The drive is looked up by row index in m_localDrives; when it is null the
                // checkbox gets no images and no selection from the model.
                LocalDrive localDrive=m_localDrives.getLocalDriveByIndex(nRow);

                if(localDrive!=null)
                {
                    int type=localDrive.getType();
                    setIcon(new ImageIcon(Icons.class.getResource("images/check_box_not_selected.gif")));
                    setSelectedIcon(new ImageIcon(Icons.class.getResource("images/check_box_selected_enabled.gif")));
                    setDisabledIcon(new ImageIcon(Icons.class.getResource("images/disabled_not_selected_checkbox.gif")));

                    setDisabledSelectedIcon(new ImageIcon(Icons.class.getResource("images/check_box_selected_disabled.gif")));

                    // Only the ReadOnly column gets enable rules; the Map checkbox is left
                    // enabled.
                    if(nColumn==1)
                    {
                        // The ReadOnly box is enabled only when the administrator has not set all
                        // drives read-only, the drive is unmapped, and its type is not 2, 5 or 6.
                        // For example, an unmapped type 3 drive with the global setting off gets
                        // an enabled box and an empty tooltip.
                        boolean b=(m_localDrives.getReadOnly()==false&&
                          localDrive.isMapped()==false&&
                          type!=2&&
                          type!=5&&
                          type!=6);
                        setEnabled(b);
                        // When disabled, the tooltip gives the first matching reason in this
                        // order: CD or ISO type, drive mapped, all drives set read-only by the
                        // administrator.
                        if(b)
                        {
                            setToolTipText("");
                        }
                        else if(type==2||
                          type==5)
                        {
                            setToolTipText(RES.getString("JFrameVirtualMedia_CDS_ALWAYS_READ_ONLY"));
                        }
                        else if(localDrive.isMapped())
                        {
                            setToolTipText(RES.getString("JFrameVirtualMedia_READ_ONLY_STATUS_CANNOT_BE_CHANGED_WHILE_DRIVE_IS_MAPPED"));
                        }
                        else if(m_localDrives.getReadOnly())
                        {
                            setToolTipText(RES.getString("JFrameVirtualMedia_ALL_DRIVES_HAVE_BEEN_SET_TO_READ_ONLY_BY_ADMINISTRATOR"));
                        }
                    }
                    // Selection mirrors the Boolean stored in the model, not the drive's own
                    // state.
                    setSelected(bCheckBoxValue.booleanValue());
                }
            }
            catch(Exception ex)
            {
                // Any failure here, such as an image resource that cannot be found, is logged and
                // the checkbox is returned as far as it was set up.
                Trace.logError(TRACE_CONTEXT, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Cell renderer for all three client columns: JLabels from the model are styled and returned,
     * Boolean cells become a new CheckBoxSpecial, and anything else yields null.
     */
    public class TableCellRendererClient implements TableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table,
          Object value,
          boolean isSelected,
          boolean isFocus,
          int row,
          int column)
        {
            if(value instanceof JLabel)
            {
                JLabel label=(JLabel)value;
                label.setOpaque(true);
                label.setBackground(isSelected? Color.blue: Color.white);
                label.setForeground(isSelected? Color.white: Color.blue);
                label.setIconTextGap(5);
                return label;
            }
            else if(value instanceof Boolean)
            {
                Boolean bValue=(Boolean)value;
                return new CheckBoxSpecial(row, column, bValue, isSelected);
            }
            return null;
        }
    }

    /**
     * Snapshot of m_localDrives taken at construction, where row i is the drive at index i. Each
     * row has six slots, but getColumnCount reports only the first three, so JTable never reads
     * the others; slot 4 holds the LocalDrive and slot 5 the per-row busy flag.
     */
    public class TableModelClient extends AbstractTableModel
    {
        private String columnNamesMajorFunctions[]={
          "Map",
          "ReadOnly",
          "Text"
        };

        private Object[][] dataVirtualMappings;

        public TableModelClient()
        {
            Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.TableModelClient CONSTRUCT");
            int nNumberLocalDrives=m_localDrives.getNumberLocalDrives();
            dataVirtualMappings=new Object[nNumberLocalDrives][columnNamesMajorFunctions.length + 3];
            for(int i=0; i<nNumberLocalDrives; i++)
            {
                LocalDrive localDrive=m_localDrives.getLocalDriveByIndex(i);
                int nIcon=0;
                String szType="";
                // Types 2, 1, 3, 5 and 6 get the compact disk, floppy, removable disk, ISO image
                // file and floppy image file texts; any other type shows just the name followed by
                // an empty type.
                int nType=localDrive.getType();
                if(nType==2)
                {
                    nIcon=1;
                    szType=RES.getString("JFrameVirtualMedia_COMPACT_DISK");
                }
                else if(nType==1)
                {
                    nIcon=0;
                    szType=RES.getString("JFrameVirtualMedia_FLOPPY");
                }
                else if(nType==3)
                {
                    nIcon=2;
                    szType=RES.getString("JFrameVirtualMedia_REMOVABLE_DISK");
                }
                else if(nType==5)
                {
                    nIcon=1;
                    szType=RES.getString("JFrameVirtualMedia_ISO_IMAGE_FILE");
                }
                else if(nType==6)
                {
                    nIcon=0;
                    szType=RES.getString("JFrameVirtualMedia_FLOPPY_IMAGE_FILE");
                }
                Trace.logInfo(TRACE_CONTEXT,
                  "JFrameVirtualMedia.TableModelClient nRow="+i+
                    " isMapped="+localDrive.isMapped()+" isReadOnly="+
                    localDrive.isReadOnly()+" name="+localDrive.getName());
                // Map and ReadOnly hold the drive's state at snapshot time; later changes appear
                // only through setValueAt, uncheckMappedDrive or a rebuilt model.
                dataVirtualMappings[i][0]=new Boolean(localDrive.isMapped());
                dataVirtualMappings[i][1]=new Boolean(localDrive.isReadOnly());
                dataVirtualMappings[i][2]=new JLabel(localDrive.getName()+" - "+szType,
                  Icons.getIcon(nIcon),
                  JLabel.LEFT);
                dataVirtualMappings[i][4]=localDrive;

                dataVirtualMappings[i][5]=new Boolean(false);// only one drive operation per row at a time
            }
        }

        public int getColumnCount()
        {
            return columnNamesMajorFunctions.length;
        }

        public int getRowCount()
        {
            return dataVirtualMappings.length;
        }

        public String getColumnName(int nColumn)
        {
            return columnNamesMajorFunctions[nColumn];
        }

        public Object getValueAt(int nRow, int nColumn)
        {
            return dataVirtualMappings[nRow][nColumn];
        }

        public Class getColumnClass(int nColumn)
        {
            // The class comes from row 0, so the table must hold at least one drive.
            return getValueAt(0, nColumn).getClass();
        }

        /**
         * JTable asks this before starting an edit, so the checks here decide whether a click ever
         * reaches setValueAt. Nothing is editable while m_enabled is false, and the Text column
         * never is.
         */
        public boolean isCellEditable(int nRow, int nColumn)
        {
            if(!m_enabled) return false;
            // the read-only cell is editable only for an unmapped, writeable drive with media

            if(nColumn==0)
            {
                // Only the frame-wide processingMapOp blocks the Map column here; the per-row busy
                // flag is checked later in setValueAt.
                if(processingMapOp) return(false); //disable second map changes
                else return(true);
            }
            else if(nColumn==1)
            {
                // The ReadOnly checks run in order: drive mapped, media present, writeable state
                // unchanged by the media check, drive writeable. Each failure returns false, and
                // most of them show a dialog first.
                LocalDrive localDrive=m_localDrives.getLocalDriveByIndex(nRow);
                Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.isCellEditable (Check for media and write capability");

                String szMsg="";
                if(localDrive.isMapped())
                {
                    szMsg=RES.getString("JFrameVirtualMedia_READ_ONLY_STATUS_CANNOT_BE_CHANGED_WHILE_DRIVE_IS_MAPPED");
                    // DialogHelper opens the message later on the event dispatch thread, so the
                    // dialog does not appear while JTable is still inside its edit request.
                    new DialogHelper(JFrameVirtualMedia.this,
                      RES.getString("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED"),
                      szMsg, JOptionPane.INFORMATION_MESSAGE);
                    return(false);
                }

                int nLocalDriveType=localDrive.getType();

                // Saved before checkMedia so the result can be compared with the writeable state
                // after the media has been checked.
                boolean bCurrentWriteableState=localDrive.isWriteable();

                // * Check for media
                localDrive.checkMedia();

                if(!localDrive.hasMedia())
                {
                    // For drive types other than 2 and 1 the message stays an empty string and the
                    // dialog shows only its title.
                    if(nLocalDriveType==2)
                        szMsg=RES.getString("ApplianceSession_INSERT_CD_DVD");
                    else if(nLocalDriveType==1)
                        szMsg=RES.getString("ApplianceSession_INSERT_FLOPPY_DISK");
                    new DialogHelper(JFrameVirtualMedia.this,
                      RES.getString("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED"),
                      szMsg, JOptionPane.INFORMATION_MESSAGE);
                    return(false);
                }
                else if(!localDrive.isWriteable())
                {
                    setReadOnly(nRow);
                }

                // * Check again to see if the writeable state changed after the media check
                if(localDrive.isWriteable()!=bCurrentWriteableState)
                {
                    // A change in writeability refuses this edit without a dialog; a second click
                    // then runs the checks against the new state.
                    return(false);
                }

                if(!localDrive.isWriteable())
                {
                    Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.isCellEditable: Not Writeable");
                    String szTitle;
                    String szMsgReadOnly=RES.getString("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED");

                    if((nLocalDriveType==2)||
                      (nLocalDriveType==5))
                    {
                        szTitle=RES.getString("JFrameVirtualMedia_CDS_ALWAYS_READ_ONLY");
                    }
                    else
                    {
                        szTitle=new String(RES.getString("JFrameVirtualMedia_READ_ONLY"));
                    }
                    new DialogHelper(JFrameVirtualMedia.this,
                      szMsgReadOnly,
                      szTitle, JOptionPane.INFORMATION_MESSAGE);
                    return(false);
                }

                // Unmapped, with media present, writeable and unchanged by the media check: the
                // ReadOnly box may be toggled.
                return(true);
            }

            else
                return false;
        }

        /**
         * Applies a click on the client table. A value equal to the stored one, or a row whose
         * busy flag is already set, is ignored; otherwise the row is marked busy and
         * processingMapOp is held until the end. A ReadOnly value is stored at once, but a Map
         * value is stored only after the drive confirms its state, so a failed map or a declined
         * unmap leaves the previous checkbox value.
         */
        public void setValueAt(Object val, int nRow, int nColumn)
        {
            if(!m_enabled) return;
            System.out.println("in setValue AT row = "+nRow+"col = "+nColumn);
            // Boolean.equals compares values, so writing true over a stored true returns here
            // without any request.
            if(dataVirtualMappings[nRow][nColumn].equals(val))
            {
                System.out.println("no value change");
                Trace.logInfo(TRACE_CONTEXT,
                  "JFrameVirtualMedia.TableModelClient.setValueAt  ** NO VALUE CHANGE!!! **");
                return; //don't process
            }

            // ignore clicks while an operation on this row is in progress
            if(((Boolean)dataVirtualMappings[nRow][5]).booleanValue()==true)
            {
                System.out.println("in the middle of some operation ignore click");
                return;
            }

            dataVirtualMappings[nRow][5]=new Boolean(true); //start local op

            // Only ReadOnly is written directly; that choice is what mapDrive receives the next
            // time this drive is mapped.
            if(nColumn!=0)
            {
                dataVirtualMappings[nRow][nColumn]=val;
                fireTableCellUpdated(nRow, nColumn);
            }

            processingMapOp=true; //to disable back to back click processing.

            // The drive comes from m_localDrives by row index, matching the row order of this
            // snapshot.
            LocalDrive localDrive=m_localDrives.getLocalDriveByIndex(nRow);
            int nDriveNumber=localDrive.getDriveNumber();

            if(nColumn==0)
            {
                System.out.println(" setting value for mapdrive check box");

                // true means the user checked Map and a map request follows; false means the box
                // was cleared and the unmap confirmation follows.
                if(((Boolean)val).booleanValue())
                {
                    System.out.println(" mapping = TRUE");
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    if(localDrive!=null)
                    {
                        Trace.logInfo(TRACE_CONTEXT,
                          "JFrameVirtualMedia.TableModelClient.setValueAt mapping nDriveNumber="+nDriveNumber+
                            " drive name="+localDrive.getName()+
                            " drive description="+localDrive.getDescription());

                        // A drive that is already mapped only has its box set to true; no map
                        // request is sent.
                        if(localDrive.isMapped())
                        {
                            System.out.println("local drive already mapped");
                            dataVirtualMappings[nRow][0]=new Boolean(true);
                            fireTableCellUpdated(nRow, 0);

                            // The guards and the wait cursor are released before this early return.
                            processingMapOp=false;
                            dataVirtualMappings[nRow][5]=new Boolean(false);
                            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            return;
                        }

                        // Maps with the read-only choice currently shown in column 1. On a false
                        // result, uncheckMappedDrive rereads isMapped after 100 ms and resets the
                        // box to match.
                        if(m_applianceSession.mapDrive(nDriveNumber, isDriveReadOnlyDisplay(nRow)))
                        {
                            try
                            {
                                // Waits a fixed second on the calling thread before reading
                                // isMapped(). If the drive updates its state later, the mapped
                                // event resyncs the row.
                                Thread.sleep(1000);
                            }
                            catch(InterruptedException ie) { }

                            System.out.println(" mapDrive returned true");
                            if(localDrive.isMapped())
                            {
                                System.out.println("changing the dvm[] settings");
                                dataVirtualMappings[nRow][0]=new Boolean(true);
                                fireTableCellUpdated(nRow, 0);
                            }
                            // nColumn is 0 here, so this repaints the ReadOnly cell, whose
                            // checkbox becomes disabled once the drive is mapped.
                            fireTableCellUpdated(nRow, (nColumn + 1));
                        }
                        else
                        {
                            System.out.println(" mapDrive returned false");
                            Trace.logInfo(TRACE_CONTEXT,
                              "JFrameVirtualMedia.TableModelClient.setValueAt "+
                                "AppSesssion.mapDrive returned false");
                            uncheckMappedDrive(nRow, localDrive);
                        }
                    }
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
                else
                {

                    Trace.logInfo(TRACE_CONTEXT,
                      "JFrameVirtualMedia.TableModelClient.setValueAt UNMAP ERROR DIALOG");

                    System.out.println(" mapping = FALSE user setting");
                    // The confirmation names the drive by the text of its Text label, which is the
                    // drive name, a dash and its type.
                    Object oData[]={((JLabel)dataVirtualMappings[nRow][2]).getText()};
                    String szStatus=MessageFormat.format(RES.getString("JFrameVirtualMedia_UNMAP_DRIVE_CONFIRM"),
                      oData);
                    if(JOptionPane.showConfirmDialog(JFrameVirtualMedia.this,
                      szStatus,
                      RES.getString("JFrameVirtualMedia_UNMAP_DRIVE_CONFIRM_TITLE"),
                      JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)==JOptionPane.YES_OPTION)
                    {

                        System.out.println(" user decided to unmap");
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        if(localDrive!=null)
                        {

                            // Set before unmapDrive is called, so the flag is already in place
                            // when the unmap request is sent.
                            localDrive.setUnmapFromGUI(true);
                        }
                        m_applianceSession.unmapDrive(nDriveNumber);
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch(InterruptedException ie) { }
                        // After the one-second wait, the box is cleared only if the drive reports
                        // unmapped; otherwise it stays checked and a later listenerDiskMapping
                        // call can resync it.
                        if(!localDrive.isMapped())
                        {
                            System.out.println("changing dvm settings");
                            dataVirtualMappings[nRow][0]=new Boolean(false);
                            fireTableCellUpdated(nRow, 0);
                            fireTableCellUpdated(nRow, (nColumn + 1)); //ReadOnly cell
                        }
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                    else      //decided not to unmap
                    {

                        System.out.println(" user decided to keep mapped");
                        // Declining writes true back and fires an update so the table repaints the
                        // box as still checked.
                        dataVirtualMappings[nRow][nColumn]=new Boolean(true);
                        System.out.println(" changing dvm[] to true");
                        fireTableCellUpdated(nRow, nColumn);
                    }
                }
            }
            // Both guards are released on every path that reaches here; the already-mapped branch
            // releases them itself before its early return.
            processingMapOp=false;

            dataVirtualMappings[nRow][5]=new Boolean(false); //end local op
        } //set value at

        /**
         * Sets the Map value from the drive's isMapped after a 100 ms pause, then repaints the Map
         * and ReadOnly cells. It is called on a failed map and from listenerDiskMapping's posted
         * task, so in both cases the pause runs on the event dispatch thread.
         */
        public void uncheckMappedDrive(int nRow, LocalDrive localDrive)
        {
            Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.uncheckMappedDrive nRow="+nRow);
            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException ie) { }

            if(localDrive.isMapped()==false)
                dataVirtualMappings[nRow][0]=new Boolean(false);
            else
                dataVirtualMappings[nRow][0]=new Boolean(true);

            fireTableCellUpdated(nRow, 0);
            fireTableCellUpdated(nRow, 1);
        }

        /**
         * The read-only choice as currently displayed in column 1, used as the read-only argument
         * when mapping.
         */
        public boolean isDriveReadOnlyDisplay(int nRow)
        {
            return((Boolean)dataVirtualMappings[nRow][1]).booleanValue();
        }

        /**
         * The LocalDrive stored in hidden slot 4 when this snapshot was built.
         */
        public LocalDrive getLocalDrive(int nRow)
        {
            return((LocalDrive)dataVirtualMappings[nRow][4]);
        }
    } //inner class

    /** shows a message dialog later on the event dispatch thread */
    public class DialogHelper
    {
        /**
         * Values kept for the deferred dialog; the constructor posts it immediately, so creating
         * an instance is all a caller has to do.
         */
        String szTitle, szMsg;
        Component cParent;
        int iType;

        public DialogHelper(Component cParent, String szTitle, String szMsg, int iType)
        {

            this.cParent=cParent;
            this.szTitle=szTitle;
            this.szMsg=szMsg;
            this.iType=iType;
            SwingUtilities.invokeLater(new Runnable()
            {

                public void run()
                {

                    // Runs on the event dispatch thread after the current event finishes, so the
                    // code that created the helper continues before the dialog opens.
                    JOptionPane.showMessageDialog(
                      cParent, szMsg,
                      szTitle,
                      iType);
                }
            });
        }
    }

    /**
     * File chooser filter: hidden entries, hidden folders included, are rejected first; other
     * folders pass so the user can navigate, and files pass only when their lowercased name ends
     * in the ISO or IMG suffix.
     */
    public class FileFilterISO extends FileFilter
    {
        public boolean accept(File file)
        {
            if(file.isHidden())
                return false;

            else if(file.isDirectory())
                return true;
            else
            {
                String szFileName=file.getName().toLowerCase();
                if(!szFileName.endsWith(RES.getString("JFrameVirtualMedia_DOT_ISO"))&&
                  !szFileName.endsWith(RES.getString("JFrameVirtualMedia_DOT_IMG")))
                    return false;
            }
            return true;
        }

        public String getDescription()
        {
            return RES.getString("JFrameVirtualMedia_DISK_IMAGE_FILE_ISO_IMG");
        }
    }

    /**
     * Accepts folders only, rejecting every plain file.
     */
    public class FileFilterDirectory extends FileFilter
    {
        public boolean accept(File file)
        {
            if(file.isDirectory())
            {
                return true;
            }
            return false;
        }

        public String getDescription()
        {
            return RES.getString("JFrameVirtualMedia_DIRECTORIES");
        }
    }

    /**
     * Splits a number of seconds into hours, minutes and seconds joined by the resource separator.
     * For 3725: hours 3725/3600 = 1, minutes (3725-3600)/60 = 2, seconds 3725-3600-120 = 5, giving
     * 01, 02 and 05. Hours above 99 print all their digits.
     */
    private String timeFormat(int nDuration)
    {
        String szMsg="";
        int nHours=nDuration/(60*60);
        int nMinutes=(nDuration-(nHours*60*60))/60;
        int nSeconds=(nDuration-(nHours*60*60)-(nMinutes*60));

        String szTimeSeparator=RES.getString("JFrameVirtualMedia_TIME_SEPARATOR");
        // Values from 0 to 9 get a leading zero so each part shows at least two digits.
        szMsg+=(nHours>9? nHours+"": "0"+nHours);
        szMsg+=szTimeSeparator;
        szMsg+=(nMinutes>9? nMinutes+"": "0"+nMinutes);
        szMsg+=szTimeSeparator;
        szMsg+=(nSeconds>9? nSeconds+"": "0"+nSeconds);
        return szMsg;
    }

    /*-**************************************************************************
    * jbInit
    * *****************************************************************************/
    private void jbInit()
      throws Exception
    {

        // Builds the widgets, listeners and grid-bag layout; panel1 stacks the client label and
        // lock icon, the client table with its buttons, the details label, and the details table
        // with its buttons, in rows 0 to 3.
        this.setResizable(true);
        panel1.setLayout(gridBagLayout3);
        jPanelButtons.setLayout(gridBagLayout2);
        jPanelDetailsButtons.setLayout(gridBagLayout1);
        jLabelClientView.setText(RES.getString("JFrameVirtualMedia_CLIENT_VIEW"));
        jLabelDetails.setText(RES.getString("JFrameVirtualMedia_DETAILS"));
        jButtonExit.setText(RES.getString("JFrameVirtualMedia_EXIT"));
        jButtonExit.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Exit posts a window-closing event instead of closing directly, so the same
                // confirmation and session termination run as for the title-bar button.
                dispatchEvent(new WindowEvent(JFrameVirtualMedia.this, WindowEvent.WINDOW_CLOSING));
            }
        });
        jLabelStatusIndicator.setIcon(Icons.getIcon(6));
        jLabelStatusIndicator.setToolTipText(RES.getString("JFrameVirtualMedia_LOCKED"));
        jButtonAddImage.setText(RES.getString("JFrameVirtualMedia_ADD_IMAGE"));
        jButtonAddImage.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionPerformedAddImage(e);
            }
        });
        jButtonRemoveImage.setText(RES.getString("JFrameVirtualMedia_REMOVE_IMAGE"));
        jButtonRemoveImage.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionPerformedRemoveImage(e);
            }
        });

        jButtonHelp.setText(RES.getString("JFrameVirtualMedia_HELP"));
        jButtonHelp.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Help_ActionListener(e);
            }
        });
        jButtonDetails.setText(RES.getString("JFrameVirtualMedia_DETAILS"));
        jButtonDetails.setHorizontalTextPosition(SwingConstants.LEFT);

        try
        {
            ImageIcon ii=new ImageIcon(JFrameVirtualMedia.class.getResource("images/dnarrow.gif"));
            jButtonDetails.setIcon(ii);
        }
        catch(Exception ex)
        {
            Trace.logError(TRACE_CONTEXT, ex.getMessage(), ex);
        }

        jCheckBoxReserveKVM.setEnabled(false);
        jButtonDetails.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Toggling shows or hides the details label, table, button panel and USB Reset,
                // swaps the arrow icon and repacks, so the frame grows or shrinks to fit.
                if(!m_enabled) return;
                if(m_bDetailsShowing)
                {
                    jScrollPaneDetailsView.setVisible(false);
                    jLabelDetails.setVisible(false);
                    jPanelDetailsButtons.setVisible(false);
                    jButtonUsbReset.setVisible(false);
                    jCheckBoxReserveKVM.setVisible(false);
                    try
                    {
                        ImageIcon ii=new ImageIcon(JFrameVirtualMedia.class.getResource("images/dnarrow.gif"));
                        jButtonDetails.setIcon(ii);
                    }
                    catch(Exception ex)
                    {
                        Trace.logError(TRACE_CONTEXT, ex.getMessage(), ex);
                    }

                    pack();
                    m_bDetailsShowing=false;
                }
                else
                {
                    jScrollPaneDetailsView.setVisible(true);
                    jLabelDetails.setVisible(true);
                    jPanelDetailsButtons.setVisible(true);
                    jButtonUsbReset.setVisible(true);
                    // Reserve is shown only when the ShowReserve option is true, and stays hidden
                    // when the option is absent.
                    jCheckBoxReserveKVM.setVisible(OptionsFile.getBoolean("ShowReserve", false));
                    try
                    {
                        ImageIcon ii=new ImageIcon(JFrameVirtualMedia.class.getResource("images/uparrow.gif"));
                        jButtonDetails.setIcon(ii);
                    }
                    catch(Exception ex)
                    {
                        Trace.logError(TRACE_CONTEXT, ex.getMessage(), ex);
                    }

                    pack();
                    m_bDetailsShowing=true;
                }
            }
        });

        jCheckBoxReserveKVM.setText(RES.getString("JFrameVirtualMedia_RESERVE"));
        jCheckBoxReserveKVM.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {

                if(!m_enabled) return;

                try
                {
                    // Sends the box's new state; a failure shows a fixed English message and
                    // leaves the box as the user set it.
                    m_applianceSession.cmdReserveKVM(jCheckBoxReserveKVM.isSelected());
                }
                catch(Exception ex)
                {
                    Trace.logError(TRACE_CONTEXT, ex.getMessage(), ex);
                    JOptionPane.showMessageDialog(JFrameVirtualMedia.this, "Reserve KVM failed", "Reserve KVM Failed", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });

        jButtonUsbReset.setText(RES.getString("JFrameVirtualMedia_USB_RESET"));
        jButtonUsbReset.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if(!m_enabled) return;

                String szMessage1=RES.getString("JFrameVirtualMedia_RESETTING_USB_CONNECTION");
                String szMessage2=RES.getString("JFrameVirtualMedia_USB_RESET_SELECTED");

                // A USB reset asks first; only Yes sends the command, and an IOException is logged
                // and reported in a dialog.
                int nResult=JOptionPane.showConfirmDialog(JFrameVirtualMedia.this,
                  szMessage1,
                  szMessage2,
                  JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                if(nResult==JOptionPane.YES_OPTION)
                {
                    try
                    {
                        m_applianceSession.cmdUsbReset((short)-1);
                    }
                    catch(IOException ioe)
                    {
                        Trace.logError(TRACE_CONTEXT, ioe.getMessage(), ioe);
                        String szTitle=RES.getString("JFrameVirtualMedia_OPERATION_FAILED");
                        String szMessage=RES.getString("JFrameVirtualMedia_USB_RESET_FAILED");
                        JOptionPane.showMessageDialog(JFrameVirtualMedia.this, szMessage, szTitle, JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });
        this.getContentPane().setLayout(gridBagLayout4);

        // panel1 fills the whole content pane and takes all extra space.
        this.getContentPane().add(panel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
          , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, -1));
        // Row 1 holds the client table, which takes the extra width and height; the negative
        // internal padding of -66 and -300 pixels shrinks its preferred size below the scroll
        // pane's own.
        panel1.add(jScrollPaneClientView,
          new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
              , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 19, 6, 0), -66, -300));

        panel1.add(jLabelClientView,
          new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
              , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 19, 0, 295), 38, 1));

        panel1.add(jLabelStatusIndicator,
          new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
              , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 9, 0, 0), 10, 1));

        // The button column sits to the right of the client table, anchored at the top of its
        // cell.
        panel1.add(jPanelButtons,
          new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0
              , GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));

        jScrollPaneClientView.getViewport().add(jTableClientView, null);
        jScrollPaneDetailsView.getViewport().add(jTableDetailsView, null);

        // Buttons are stacked by gridy 1 to 5; an optional button that is left out leaves its row
        // empty, and the layout gives an empty row no height.
        jPanelButtons.add(jButtonExit,
          new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
              , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 6, 0, 2), 45, 0));
        jPanelButtons.add(jButtonAddImage,
          new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
              , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 2), 21, 0));
        // Remove Image is placed only when the session parameter enabled it.
        if(removeImageButton)
        {
            jPanelButtons.add(jButtonRemoveImage,
              new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                  , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 2), 21, 0));
        }
        // Help is placed only when a non-empty help URL was given.
        if((m_szHelpURL!=null)&&(m_szHelpURL.length()>0))
        {
            jPanelButtons.add(jButtonHelp,
              new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                  , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 2), 41, 0));
        }

        jPanelButtons.add(jButtonDetails,
          new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
              , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 19, 2), 13, 0));

        // the details section starts hidden
        jScrollPaneDetailsView.setVisible(false);
        jLabelDetails.setVisible(false);
        jPanelDetailsButtons.setVisible(false);
        jButtonUsbReset.setVisible(false);
        jCheckBoxReserveKVM.setVisible(false);

        // Added while hidden; GridBagLayout skips invisible components, so rows 2 and 3 take no
        // space until the Details button shows them and repacks.
        panel1.add(jScrollPaneDetailsView,
          new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
              , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 19, 12, 0), -66, -275));
        panel1.add(jLabelDetails,
          new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
              , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 19, 0, 316), 40, 1));

        panel1.add(jPanelDetailsButtons,
          new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0
              , GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));

        jPanelDetailsButtons.add(jButtonUsbReset,
          new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
              , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(24, 6, 0, 2), 23, 0));

        jPanelDetailsButtons.add(jCheckBoxReserveKVM,
          new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
              , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 6, 8, 2), 7, 0));
    }

    private void Help_ActionListener(ActionEvent e)
    {
        // A local bundle that shadows the static RES within this method.
        ResourceBundle RES=null;
        try
        {
            Trace.logInfo("Help", "Loading Help.properties resource bundle");
            // Loaded again on each click; if loading fails, RES stays null and the getString call
            // in the next block throws, which that block catches and logs.
            RES=ResourceBundle.getBundle("com.valtarex.vm.Help");
            Trace.logInfo("Help", "Successfully loaded Help.properties");
        }
        catch(Exception ex)
        {
            Trace.logError("Help", "FAILED TO LOAD com.valtarex.vm.Help");
        }

        try
        {
            // The page address is the help URL, a slash, and the page name read from the help
            // bundle.
            LaunchBrowser.launchDefaultBrowser(m_szHelpURL+"/"+RES.getString("IDH_HELP_CONTENTS_AND_INDEX"));
        }
        catch(Exception ex)
        {
            Trace.logError("Help", "Failed to launch default browser", ex);
        }
    }

    /**
     * Loads an image resource stored next to this class; any exception is logged and null is
     * returned.
     */
    private ImageIcon loadIcon(String szIcon)
    {
        ImageIcon ii=null;
        try
        {
            ii=new ImageIcon(JFrameVirtualMedia.class.getResource(szIcon));
            if(ii==null)
                Trace.logError("VirtualMediaTrace", "Failed to load icon "+szIcon);
        }
        catch(Exception ex)
        {
            Trace.logError("VirtualMediaTrace", "Failed to load icon "+szIcon, ex);
        }
        return ii;
    }

    /**
     * Lets the user pick an ISO or IMG file, checks that it exists, has a known suffix and is not
     * already listed, then adds it as an image drive and rebuilds the client model.
     */
    private void actionPerformedAddImage(ActionEvent e)
    {
        JFileChooser fileChooser=new JFileChooser();
        fileChooser.setFileFilter(new FileFilterISO());
        // The chooser opens with no parent window and blocks until the user closes it.
        int nResult=fileChooser.showOpenDialog(null);
        fileChooser.setAcceptAllFileFilterUsed(false);
        if(nResult==JFileChooser.APPROVE_OPTION)
        {
            File file=fileChooser.getSelectedFile();
            // A typed file name that does not exist is refused here, since the filter alone does
            // not prevent it.
            if(!file.exists())
            {
                String szFileName=file.getName();
                JOptionPane.showMessageDialog(this,
                  MessageFormat.format(RES.getString("JFrameVirtualMedia_File_Does_Not_Exist"), szFileName),
                  RES.getString("JFrameVirtualMedia_File_Open_Error"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            int nType;
            int nSectorSize;
            // Same type and sector choice as in drop: ISO is type 5 with 2048-byte sectors, IMG
            // type 6 with 512-byte sectors, and any other suffix is refused.
            if(file.getName().toLowerCase().endsWith(RES.getString("JFrameVirtualMedia_DOT_ISO")))
            {
                nType=5;
                nSectorSize=2048;
            }
            else if(file.getName().toLowerCase().endsWith(RES.getString("JFrameVirtualMedia_DOT_IMG")))
            {
                nType=6;
                nSectorSize=512;
            }
            else
            {
                JOptionPane.showMessageDialog(this,
                  RES.getString("JFrameVirtualMedia_UNKNOWN_FILE_TYPE"),
                  RES.getString("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            if(m_localDrives.isFileAlreadyInList(file.getAbsolutePath()))
            {
                JOptionPane.showMessageDialog(this,
                  RES.getString("JFrameVirtualMedia_FILE_ALREADY_AVAILABLE_FOR_MAPPING"),
                  RES.getString("JFrameVirtualMedia_FILE_NOT_ADDED"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            try
            {
                // The sector count truncates: a 614,500-byte ISO gives 614500/2048 = 300 sectors.
                m_localDrives.addDriveFromImageFile(nType,
                  file.getAbsolutePath(),
                  nSectorSize,
                  (int)(file.length()/nSectorSize));
                // Rebuilt only after a successful add, with auto-create off so the configured
                // columns are kept.
                jTableClientView.setAutoCreateColumnsFromModel(false);
                TableModelClient tableModelClient=new TableModelClient();
                jTableClientView.setModel(tableModelClient);
            }
            catch(ExceptionRequestFailed ex)
            {
                JOptionPane.showMessageDialog(this,
                  RES.getString("JFrameVirtualMedia_UNKNOWN_FILE_TYPE"),
                  RES.getString("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE"), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
    }

    /**
     * Removes the selected rows that are image files. Non-image drives get a message and stay;
     * mapped images are unmapped after confirmation and removed only if the drive reports unmapped
     * one second later; unmapped images are removed directly.
     */
    private void actionPerformedRemoveImage(ActionEvent e)
    {
        try
        {
            int[] nSelectedRows=jTableClientView.getSelectedRows();
            // Removals are collected and done after the loop, so the selected row indexes still
            // match m_localDrives while the selection is walked.
            ArrayList<LocalDrive> drivesToRemove=new ArrayList<LocalDrive>();
            for(int i=0; i<nSelectedRows.length; i++)
            {
                LocalDrive localDrive=m_localDrives.getLocalDriveByIndex(nSelectedRows[i]);
                if(!localDrive.isImgOrIsoFile())
                {
                    Object[] oData={localDrive.getName()};
                    JOptionPane.showMessageDialog(this,
                      MessageFormat.format(RES.getString("JFrameVirtualMedia_NOT_IMAGE_FILE"), oData));
                }
                else if(localDrive.isMapped())
                {
                    Object[] oData={localDrive.getName()};
                    if(JOptionPane.showConfirmDialog(this,
                      MessageFormat.format(RES.getString("JFrameVirtualMedia_DELETE_UNMAP_DRIVE_CONFIRM"), oData),
                      RES.getString("JFrameVirtualMedia_DELETE_UNMAP_DRIVE_CONFIRM_TITLE"),
                      JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
                    {
                        System.out.println(" user decided to unmap");
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        if(localDrive!=null)
                        {
                            localDrive.setUnmapFromGUI(true);
                        }
                        int nDriveNumber=localDrive.getDriveNumber();
                        m_applianceSession.unmapDrive(nDriveNumber);
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch(InterruptedException ie) { }
                        if(!localDrive.isMapped())
                        {
                            drivesToRemove.add(localDrive);
                        }
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                    else
                    {
                        System.out.println(" user decided to keep mapped");
                    }
                }
                else
                {
                    drivesToRemove.add(localDrive);
                }
            }

            // A failing removal jumps to the catch, skipping the remaining removals and the table
            // rebuild.
            for(int i=0; i<drivesToRemove.size(); i++)
            {
                m_localDrives.removeImageDrive(drivesToRemove.get(i));
            }
            jTableClientView.setAutoCreateColumnsFromModel(false);
            TableModelClient tableModelClient=new TableModelClient();
            jTableClientView.setModel(tableModelClient);
        }
        catch(ExceptionRequestFailed ex)
        {
            // Reported once, however many of the selected removals had already succeeded.
            JOptionPane.showMessageDialog(this,
              RES.getString("JFrameVirtualMedia_DELETE_IMAGE_ERROR"),
              RES.getString("JFrameVirtualMedia_CANNOT_DELETE_ONE_OR_MORE_IMAGE_FILES"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
