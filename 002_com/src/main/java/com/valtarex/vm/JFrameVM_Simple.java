/*
 * Shows a Swing window for a virtual media session where the user picks one local floppy,
 * removable drive or floppy image, and one CD/DVD drive or ISO image, then connects each to the
 * session's remote drives and watches per-remote-drive byte counters. TableModelClient and
 * TableModelDevice hold one radio button per candidate drive, all built from m_localDrives. They
 * are rebuilt whenever local drives change or an image file is added, and the previous selection
 * is carried over by matching label text. Both connect buttons go through buttonAction to
 * connectAction, which maps or unmaps through m_applianceSession; the mapping listener then
 * updates the detail table and calls updateControls. The init method must follow construction: it
 * binds the session, fills the detail model after waiting for the session to be initialized, and
 * starts ThreadUpdate, which refreshes byte counts on the event thread while the session runs.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Fills the inherited fields m_sessionParameters, m_localDrives, m_szHelpURL and
 * m_applianceSession and uses them throughout. The constructor builds and lays out the widgets,
 * and init attaches the running session.
 */
public class JFrameVM_Simple extends abstractJFrameVM
{
    /**
     * Tag passed as the first argument to every Trace call in this class, so all of its log lines
     * can be filtered together.
     */
    public static final String TRACE_CONTEXT = "VirtualMedia";

    /**
     * Root panel laid out by gridBagLayoutPanelMain in jbInit. Column 0 stacks the three labelled
     * tables, column 1 holds the buttons beside them, and the panel is the only child of the
     * content pane.
     */
    JPanel jPanelMain = new JPanel();

    GridBagLayout gridBagLayoutPanelMain = new GridBagLayout();

    JLabel jLabelDetailView = new JLabel();

    JScrollPane jScrollPaneDetailView = new JScrollPane();

    JTable jTableDetailView = new JTable();

    GridBagLayout gridBagLayoutDetail = new GridBagLayout();

    JLabel jLabelClientView = new JLabel();

    JLabel jLabelStatusIndicator = new JLabel();

    JScrollPane m_floppyDevicesScrollPane = new JScrollPane();

    /**
     * Its model is always a TableModelClient. Because refresh and the image browse replace that
     * model, code reads it back through getModel each time instead of keeping a reference.
     */
    JTable m_floppyDevicesTable = new JTable();

    GridBagLayout gridBagLayoutClient = new GridBagLayout();

    /**
     * Never added to a panel. Each TableModelClient stores it in column 2 of its image row, and it
     * shows up inside the table through TableCellRendererClient and TableCellEditDevice.
     */
    JButton m_floppyBrowseButton = new JButton();

    JLabel m_cdDvdLabel = new JLabel();

    JScrollPane m_cdDvdScrollPane = new JScrollPane();

    /**
     * Its model is always a TableModelDevice, replaced by refresh and by the ISO browse, so it is
     * read back through getModel each time.
     */
    JTable m_cdDvdTable = new JTable();

    GridBagLayout gridBagLayoutDevice = new GridBagLayout();

    /**
     * Like the floppy browse button, this is placed only in column 2 of each TableModelDevice
     * image row, not in a panel.
     */
    JButton m_cdDvdBrowseButton = new JButton();

    /**
     * Holds the floppy connect button above the read-only checkbox, placed in column 1 beside the
     * floppy table.
     */
    JPanel jPanelButtons1 = new JPanel();

    /**
     * Holds the reserve checkbox and the USB reset, help and exit buttons, stacked beside the
     * detail table.
     */
    JPanel jPanelButtons2 = new JPanel();

    JButton m_floppyConnectButton = new JButton();

    /**
     * Visible only with the extended GUI. Its state is rewritten by updateControls, by
     * TableModelClient construction and setSelectedName, and by the floppy row actions, and
     * connectAction reads it only when m_bExtenedGui is true.
     */
    JCheckBox m_readOnlyCB = new JCheckBox();

    JButton m_cdDvdConnectButton = new JButton();

    /**
     * Hidden in jbInit. Only setReserveEnabled can show it, and only when the extended GUI option
     * is on.
     */
    JCheckBox m_jReserveKvmCB = new JCheckBox();

    JButton jButtonUsbReset = new JButton();

    JButton jButtonExit = new JButton();

    JButton jButtonHelp = new JButton();

    /**
     * Shared by both connect buttons. buttonAction tells them apart by event source, so both
     * buttons end up in connectAction.
     */
    ActionListener m_buttonActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            buttonAction(e);
        }
    };

    /**
     * Layout of the content pane, which holds jPanelMain as its only cell.
     */
    GridBagLayout gridBagLayout4 = new GridBagLayout();

    /**
     * Starting folder for the next floppy image chooser, set to the parent of the last accepted
     * .img file. While it is null, JFileChooser opens in the user's default directory.
     */
    protected File m_lastFloppyBrowsePath;

    /**
     * Starting folder for the next ISO chooser, updated only after a file passes the .iso name
     * check.
     */
    protected File m_lastCDBrowsePath;

    /**
     * Read once, when the class is initialized, from the ShowExtendedGuiItems option (default
     * false). It decides whether the read-only checkbox, the WriteBytes column, the lock indicator
     * and the reserve checkbox take part.
     */
    private static final boolean m_bExtenedGui = OptionsFile.getBoolean("ShowExtendedGuiItems", false);

    /**
     * m_localDrives is assigned before any table model is built, because the TableModelClient and
     * TableModelDevice constructors read it. m_applianceSession is not set here, so the actions
     * that reach the session depend on init having run.
     */
    public JFrameVM_Simple(SessionParameters sessionParameters, LocalDrives localDrives, boolean bShowAttentionIcon, String szHelpURL)
    {
        m_sessionParameters = sessionParameters;
        m_localDrives = localDrives;
        m_szHelpURL = szHelpURL;

        setIconImage(Icons.getImageIcon(4).getImage());

        try
        {
            // jbInit runs first so that the tables already sit inside their scroll panes and the
            // buttons already have captions and listeners before models, renderers and column
            // widths are applied below.
            jbInit();
            jTableDetailView.setDragEnabled(false);
            jTableDetailView.setAutoCreateColumnsFromModel(true);
            jTableDetailView.setShowHorizontalLines(false);
            jTableDetailView.setShowVerticalLines(false);
            jTableDetailView.setBackground(Color.white);
            jTableDetailView.setOpaque(true);
            jTableDetailView.setRowHeight(20);
            jTableDetailView.setBackground(Color.white);
            jTableDetailView.setRowSelectionAllowed(false);
            jTableDetailView.getTableHeader().setReorderingAllowed(false);
            jScrollPaneDetailView.getViewport().setBackground(Color.white);

            TableHeaderRendererClient thr = new TableHeaderRendererClient();
            TableCellRendererClient tcr = new TableCellRendererClient();
            TableCellEditDevice tce = new TableCellEditDevice();
            // An empty name gives setSelectedName nothing to match, so the new model starts with
            // row 0, the no-floppy radio button, selected.
            TableModelClient modelFloppy = new TableModelClient("");
            m_floppyDevicesTable.setAutoCreateColumnsFromModel(true);
            // Because auto-create is on, setModel builds columns named Mapped, Drive and Browse
            // from getColumnName. The getColumn calls below look them up by those names and would
            // throw IllegalArgumentException if a name differed.
            m_floppyDevicesTable.setModel(modelFloppy);
            m_floppyDevicesTable.setDragEnabled(false);
            m_floppyDevicesTable.setShowHorizontalLines(true);
            m_floppyDevicesTable.setShowVerticalLines(false);
            m_floppyDevicesTable.setBackground(Color.white);
            m_floppyDevicesTable.setOpaque(true);
            m_floppyDevicesTable.setRowHeight(25);
            m_floppyDevicesTable.setSelectionBackground(Color.blue);
            m_floppyDevicesTable.setBackground(Color.white);

            m_floppyDevicesTable.getTableHeader().setReorderingAllowed(false);
            // The Mapped column gets the shared renderer and editor, so the radio button stored in
            // each cell is itself painted and receives the click. Its width is pinned at 130 by
            // equal min and max.
            m_floppyDevicesTable.getColumn("Mapped").setHeaderRenderer(thr);
            m_floppyDevicesTable.getColumn("Mapped").setCellRenderer(tcr);
            // A single TableCellEditDevice instance serves the Mapped and Browse columns of both
            // device tables.
            m_floppyDevicesTable.getColumn("Mapped").setCellEditor(tce);
            m_floppyDevicesTable.getColumn("Mapped").setMinWidth(130);
            m_floppyDevicesTable.getColumn("Mapped").setMaxWidth(130);

            // The Drive column gets only a renderer: TableModelClient.isCellEditable returns false
            // for column 1, so it never needs an editor.
            m_floppyDevicesTable.getColumn("Drive").setHeaderRenderer(thr);
            m_floppyDevicesTable.getColumn("Drive").setCellRenderer(tcr);
            m_floppyDevicesTable.getColumn("Drive").setMinWidth(260);
            m_floppyDevicesTable.getColumn("Drive").setMaxWidth(260);

            // The Browse column has no width limits, so it takes whatever width the two pinned
            // columns leave. The editor lets a click in the image row reach the stored browse
            // button.
            m_floppyDevicesTable.getColumn("Browse").setHeaderRenderer(thr);
            m_floppyDevicesTable.getColumn("Browse").setCellRenderer(tcr);
            m_floppyDevicesTable.getColumn("Browse").setCellEditor(tce);
            m_floppyDevicesScrollPane.getViewport().setBackground(Color.white);
            m_floppyDevicesTable.setVisible(true);

            m_floppyBrowseButton.setText(Res.getString("JFrameVM_Simple_Browse"));
            // Pressing this adds a floppy image as a local drive and rebuilds the floppy table, as
            // traced in addFloppyImageBrowseAction.
            m_floppyBrowseButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    addFloppyImageBrowseAction(e);
                }
            });

            // Set up exactly like the floppy table, but over CD/DVD drives and the ISO image row
            // of TableModelDevice.
            TableModelDevice modelCDDVD = new TableModelDevice("");
            m_cdDvdTable.setAutoCreateColumnsFromModel(true);
            m_cdDvdTable.setModel(modelCDDVD);
            m_cdDvdTable.setDragEnabled(false);
            m_cdDvdTable.setShowHorizontalLines(true);
            m_cdDvdTable.setShowVerticalLines(false);
            m_cdDvdTable.setBackground(Color.white);
            m_cdDvdTable.setOpaque(true);
            m_cdDvdTable.setRowHeight(25);
            m_cdDvdTable.setSelectionBackground(Color.blue);
            m_cdDvdTable.setBackground(Color.white);

            m_cdDvdTable.getColumn("Mapped").setHeaderRenderer(thr);
            m_cdDvdTable.getColumn("Mapped").setCellRenderer(tcr);
            m_cdDvdTable.getColumn("Mapped").setCellEditor(tce);
            m_cdDvdTable.getColumn("Mapped").setMinWidth(130);
            m_cdDvdTable.getColumn("Mapped").setMaxWidth(130);

            m_cdDvdTable.getColumn("Drive").setHeaderRenderer(thr);
            m_cdDvdTable.getColumn("Drive").setCellRenderer(tcr);
            m_cdDvdTable.getColumn("Drive").setMinWidth(260);
            m_cdDvdTable.getColumn("Drive").setMaxWidth(260);

            m_cdDvdTable.getColumn("Browse").setHeaderRenderer(thr);
            m_cdDvdTable.getColumn("Browse").setCellRenderer(tcr);
            m_cdDvdTable.getColumn("Browse").setCellEditor(tce);

            m_cdDvdTable.getTableHeader().setReorderingAllowed(false);
            m_cdDvdScrollPane.getViewport().setBackground(Color.white);
            m_cdDvdTable.setVisible(true);

            m_cdDvdBrowseButton.setText(Res.getString("JFrameVM_Simple_Browse"));
            // Pressing this registers an ISO file as a CD/DVD image drive and rebuilds the CD/DVD
            // table.
            m_cdDvdBrowseButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    actionPerformedAddImageISO(e);
                }
            });

            TableCellRendererDetails trd = new TableCellRendererDetails();
            TableHeaderRendererDetails thd = new TableHeaderRendererDetails();
            // The detail model has no data until init fills it. Until then getRowCount returns 0
            // and getValueAt returns null, so the table can be shown before a session exists.
            TableModelDetails jModelDetail = new TableModelDetails();
            jTableDetailView.setModel(jModelDetail);
            // Target, MappedTo and ReadBytes exist in both column sets of TableModelDetails, so
            // these lookups are unconditional.
            jTableDetailView.getColumn("Target").setHeaderRenderer(thd);
            jTableDetailView.getColumn("Target").setCellRenderer(trd);
            jTableDetailView.getColumn("Target").setMinWidth(130);
            jTableDetailView.getColumn("Target").setMaxWidth(130);
            jTableDetailView.getColumn("MappedTo").setHeaderRenderer(thd);
            jTableDetailView.getColumn("MappedTo").setCellRenderer(trd);
            jTableDetailView.getColumn("MappedTo").setMinWidth(200);
            jTableDetailView.getColumn("MappedTo").setMaxWidth(260);
            jTableDetailView.getColumn("ReadBytes").setHeaderRenderer(thd);
            jTableDetailView.getColumn("ReadBytes").setCellRenderer(trd);
            jTableDetailView.getColumn("ReadBytes").setMinWidth(80);
            jTableDetailView.getColumn("ReadBytes").setMaxWidth(120);
            // WriteBytes exists only when the extended GUI makes TableModelDetails build four
            // column names. The lookup has to stay behind the same flag, or getColumn would throw.
            if (m_bExtenedGui)
            {
                jTableDetailView.getColumn("WriteBytes").setHeaderRenderer(thd);
                jTableDetailView.getColumn("WriteBytes").setCellRenderer(trd);
                jTableDetailView.getColumn("WriteBytes").setMinWidth(80);
                jTableDetailView.getColumn("WriteBytes").setMaxWidth(120);
            }

            jTableDetailView.setVisible(true);

            // The lock indicator starts visible only when both the extended GUI option and the
            // caller's attention flag are true; setLockState can change it later.
            jLabelStatusIndicator.setVisible((m_bExtenedGui && bShowAttentionIcon));

            // The ShowUsbReset option (default true) overrides the hidden state that jbInit gave
            // the USB reset button.
            boolean bShowUsbReset = OptionsFile.getBoolean("ShowUsbReset", true);
            jButtonUsbReset.setVisible(bShowUsbReset);

            // Sizes the frame once all column widths are fixed. jbInit makes the frame
            // non-resizable, so pack alone decides its size.
            pack();

            // With DO_NOTHING_ON_CLOSE the title-bar close only reaches this listener. closeWindow
            // then asks for confirmation and may leave the window open, and the Exit button takes
            // the same path.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

            addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent e)
                {
                    closeWindow();
                }
            });
        }

        catch (Exception e)
        {
            // Any failure during setup is only printed, and the constructor still returns a frame
            // that may be partly configured.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing with the VDiskInfo callback; no part of the window shows data from it.
     */
    public void listenerVDiskInfo(VDiskInfo vDiskInfo)
    {
    }

    /**
     * Asks for confirmation and, only on Yes, terminates the session and disposes the frame. The
     * returned flag tells the caller whether the window actually closed.
     */
    @Override
    public boolean closeWindow()
    {
        Trace.logInfo(TRACE_CONTEXT, "JFrameVM_Simple.closeWindow");

        boolean bClosed = false;

        int nSelection = 0;
        // With mapped drives the dialog leads with their count. For example, with 2 mapped drives
        // CloseMessageMap is formatted with "2" as {0}, and the general close message follows
        // after a blank line.
        int nMappedDrives = m_localDrives.getNumberOfMappedDrives();
        if (nMappedDrives > 0)
        {
            // numberofmap-message1 + \n\n + message2
            nSelection = JOptionPane.showConfirmDialog(this, MessageFormat.format(JFrameVM_Simple.Res.getString("JFrameVM_Simple_CloseMessageMap"),
                new Object[] { String.valueOf(nMappedDrives) }) + "\n\n" + JFrameVM_Simple.Res.getString("JFrameVM_Simple_CloseMessage"), JFrameVM_Simple.Res.getString("JFrameVM_Simple_CloseTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        }
        else
        {
            nSelection = JOptionPane.showConfirmDialog(this, JFrameVM_Simple.Res.getString("JFrameVM_Simple_CloseMessage"), JFrameVM_Simple.Res.getString("JFrameVM_Simple_CloseTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        }
        // No, and closing the dialog (CLOSED_OPTION), both leave the window and the session
        // untouched and return false.
        if (nSelection == JOptionPane.YES_OPTION)
        {
            // The session is terminated before the frame is hidden and disposed; this relies on
            // init having assigned m_applianceSession.
            m_applianceSession.terminate();
            setVisible(false);
            dispose();
            bClosed = true;
        }

        return bClosed;
    }

    /**
     * Rebuilds both device models from the current local drive list and restores each selection by
     * the label text that was selected before. For example, if "E:" was selected and still exists,
     * its row is selected again; if it disappeared, the new model falls back to row 0.
     */
    public void refresh()
    {
        TableModelClient modelClient = (TableModelClient)m_floppyDevicesTable.getModel();

        String strSelectedDeviceClient = modelClient.getSelectedName(0);

        int nMappedDrive = modelClient.getMappedDrive();

        // Turning auto-create off before setModel keeps the existing TableColumns with their
        // renderers, editor and pinned widths. Left on, JTable would rebuild plain default columns
        // from the new model.
        m_floppyDevicesTable.setAutoCreateColumnsFromModel(false);

        TableModelClient modelClientNew = new TableModelClient(strSelectedDeviceClient);
        m_floppyDevicesTable.setModel(modelClientNew);

        TableModelDevice modelDevice = (TableModelDevice)m_cdDvdTable.getModel();

        String strSelectedDevice = modelDevice.getSelectedName(0);
        nMappedDrive = modelDevice.getMappedDrive();

        m_cdDvdTable.setAutoCreateColumnsFromModel(false);

        TableModelDevice modelJModelDeviceNew = new TableModelDevice(strSelectedDevice);
        m_cdDvdTable.setModel(modelJModelDeviceNew);

        // The new models' radio buttons start enabled and in default colours, so updateControls
        // must run again to lock a group that has a mapped drive and to relabel the connect
        // buttons.
        updateControls();
    }

    /**
     * Must be called once after construction. It binds the session, sets the title, fills the
     * detail table and starts the counter thread, and the connect, close, reset and reserve
     * actions all use the m_applianceSession assigned here.
     */
    @Override
    public void init(ApplianceSession applianceSession)
    {
        m_applianceSession = applianceSession;
        // Registers this frame with the session, which later calls listenerDiskMapping, the
        // listenerLocalDrive methods and the lock and read-only setters below.
        m_applianceSession.setParent(this);

        m_applianceSession.registerDiskMappingListener(this);
        m_applianceSession.registerLocalDriveChangeListener(this);

        // The UsePassedTitle option (default false) picks between the title carried in the session
        // parameters and the server name followed by a localized suffix.
        if (OptionsFile.getBoolean("UsePassedTitle", false))
        {
            setTitle(m_sessionParameters.m_szTitle);
        }
        else
        {
            setTitle(m_applianceSession.getPath().getServerName() + Res.getString("JFrameVM_Simple_VIRTUAL_MEDIA_SESSION"));
        }

        // The viewer is optional; when the session has none, window registration is skipped.
        if (m_applianceSession.getIFaceViewer() != null)
        {
            m_applianceSession.getIFaceViewer().registerWindow(this, getTitle(), 9);
        }

        TableModelDetails jModelDetail = (TableModelDetails)jTableDetailView.getModel();
        // Blocks the calling thread, polling every 50 ms, until the session reports it has been
        // initialized. It then creates one unmapped row per remote drive.
        jModelDetail.init();

        // Packs again now that the detail table has its rows.
        pack();

        // The thread ends by itself once isSessionRunning turns false, so nothing here stops it.
        ThreadUpdate threadUpdate = new ThreadUpdate();
        threadUpdate.start();

        m_applianceSession.registerDiskMappingListener(this);
    }

    /**
     * A negative remote index skips the detail row update, but the device controls are still
     * recomputed, because local mapped states may have changed.
     */
    @Override
    public void listenerDiskMapping(int nRemoteDriveIndex, int nLocalDriveIndex, boolean bIsMappedOrSet)
    {
        if (nRemoteDriveIndex >= 0)
        {
            TableModelDetails jModelDetail = (TableModelDetails)jTableDetailView.getModel();
            jModelDetail.setRow(nRemoteDriveIndex, bIsMappedOrSet);
        }

        updateControls();
    }

    /**
     * Derives each group's locked state from whether any of its drives is mapped. While one is
     * mapped, that table's radio buttons and its browse button are disabled, and the connect
     * button offers to disconnect. For example, a floppy mapped at local index 2 gives
     * getMappedDrive 2, which disables the floppy rows and shows the Disconnect_Floppy caption.
     */
    void updateControls()
    {
        boolean isFloppySelected = false;

        TableModelClient jModelDeviceClient = (TableModelClient)m_floppyDevicesTable.getModel();
        int iMappedDrive = jModelDeviceClient.getMappedDrive();
        isFloppySelected = (iMappedDrive >= 0);
        jModelDeviceClient.setEnabled(!isFloppySelected);

        m_floppyConnectButton.setText(Res.getString(isFloppySelected ? "JFrameVM_Simple_Disconnect_Floppy" : "JFrameVM_Simple_Connect_Floppy"));

        m_floppyBrowseButton.setEnabled(!isFloppySelected);

        // getSelected(false) returns the selected row's local drive index, or -1 for the no-floppy
        // row or when no row is selected. For a selected drive, the box is checked for read-only
        // drives and image files and can only be changed for an unmapped, writable, non-image
        // drive; a selected .img, for example, ends up checked and disabled.
        int nSelected = jModelDeviceClient.getSelected(false);
        if (nSelected >= 0)
        {
            LocalDrive localDrive = m_localDrives.getLocalDriveByIndex(nSelected);
            // While a floppy-group drive is mapped, the box keeps its current check state, which
            // setReadOnly and setReadWrite adjust, instead of being recomputed from the drive.
            if (!isFloppySelected)
            {
                m_readOnlyCB.setSelected(localDrive.isReadOnly() || localDrive.isImgOrIsoFile());
            }
            m_readOnlyCB.setEnabled(!localDrive.isMapped() && !localDrive.isReadOnly() && !localDrive.isImgOrIsoFile());
        }
        else
        {
            m_readOnlyCB.setSelected(false);
            m_readOnlyCB.setEnabled(false);
        }

        // The CD/DVD group follows the same rule but has no read-only checkbox, since
        // connectAction always maps CD/DVD drives with the read-only flag false.
        boolean isCDDVDSelected = false;
        TableModelDevice jModelDevice = (TableModelDevice)m_cdDvdTable.getModel();
        iMappedDrive = jModelDevice.getMappedDrive();
        isCDDVDSelected = (iMappedDrive >= 0);
        jModelDevice.setEnabled(!isCDDVDSelected);

        m_cdDvdConnectButton.setText(Res.getString((isCDDVDSelected ? "JFrameVM_Simple_Disconnect" : "JFrameVM_Simple_Connect")));
        m_cdDvdBrowseButton.setEnabled(!isCDDVDSelected);

        // Packs because the connect and disconnect captions may differ in width.
        pack();
    }

    /**
     * Checks the read-only box only when a floppy-group drive is mapped and its local index equals
     * the selected row's local drive index (column 3).
     */
    @Override
    public void setReadOnly(int diskNumber)
    {
        TableModelClient model = (TableModelClient)m_floppyDevicesTable.getModel();
        int mappedDrive = model.getMappedDrive();
        if ((mappedDrive >= 0) && (mappedDrive == (model.getSelected(false))))
        {
            m_readOnlyCB.setSelected(true);
        }
    }

    /**
     * Clears the read-only box when the mapped floppy-group drive index equals getSelected(true),
     * which is column 4 of the selected row.
     */
    @Override
    public void setReadWrite(int diskNumber)
    {
        TableModelClient model = (TableModelClient)m_floppyDevicesTable.getModel();
        int mappedDrive = model.getMappedDrive();
        if ((mappedDrive >= 0) && (mappedDrive == (model.getSelected(true))))
        {
            m_readOnlyCB.setSelected(false);
        }
    }

    /**
     * Visibility follows the extended GUI option and the enabled state follows the argument. The
     * checkbox stays hidden without that option.
     */
    @Override
    public void setReserveEnabled(boolean enabled)
    {
        m_jReserveKvmCB.setVisible(m_bExtenedGui);
        m_jReserveKvmCB.setEnabled(enabled);
        pack();
    }

    /**
     * The work is posted with invokeLater, so callers on any thread only queue it. The indicator
     * changes only with the extended GUI, but pack always runs.
     */
    @Override
    public void setLockState(final boolean bLocked)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (m_bExtenedGui)
                {
                    jLabelStatusIndicator.setVisible(bLocked);
                }
                pack();
            }
        });
    }

    /**
     * Builds the static layout. In jPanelMain, column 0 holds floppy label and table, CD/DVD label
     * and table, and detail label and table in rows 0 to 5, while column 1 holds the lock
     * indicator and the button groups. Every caption comes from Res.
     */
    private void jbInit() throws Exception
    {
        this.setResizable(false);

        jPanelMain.setLayout(gridBagLayoutPanelMain);

        jPanelButtons1.setLayout(new GridBagLayout());

        jPanelButtons2.setLayout(new GridBagLayout());

        jLabelClientView.setText(Res.getString("JFrameVM_Simple_GMSLabel"));

        m_cdDvdLabel.setText(Res.getString("JFrameVM_Simple_DVDLabel"));

        jLabelDetailView.setText(Res.getString("JFrameVM_Simple_MapLabel"));

        m_floppyConnectButton.setText(Res.getString("JFrameVM_Simple_Connect_Floppy"));
        m_floppyConnectButton.addActionListener(m_buttonActionListener);

        m_readOnlyCB.setText(Res.getString("JFrameVM_Simple_Readonly"));
        // The read-only checkbox is part of the extended GUI only; connectAction also ignores its
        // state when that option is off.
        m_readOnlyCB.setVisible(m_bExtenedGui);
        m_readOnlyCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                readOnlyAction(e);
            }
        });

        m_cdDvdConnectButton.setText(Res.getString("JFrameVM_Simple_Connect"));
        m_cdDvdConnectButton.addActionListener(m_buttonActionListener);

        jLabelStatusIndicator.setIcon(Icons.getIcon(6));
        jLabelStatusIndicator.setToolTipText(Res.getString("JFrameVM_Simple_LOCKED"));
        // Starts hidden; the constructor and setLockState decide later whether it shows.
        jLabelStatusIndicator.setVisible(false);

        jButtonExit.setText(Res.getString("JFrameVM_Simple_Exit"));
        jButtonExit.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Sends a WINDOW_CLOSING event instead of disposing, so Exit goes through the same
                // windowClosing listener and closeWindow confirmation as the title-bar close.
                JFrameVM_Simple.this.dispatchEvent(new WindowEvent(JFrameVM_Simple.this, WindowEvent.WINDOW_CLOSING));
            }
        });

        jButtonHelp.setText(Res.getString("JFrameVM_Simple_Help"));
        jButtonHelp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Shows the localized help text in a plain information dialog.
                JOptionPane.showMessageDialog(JFrameVM_Simple.this, abstractJFrameVM.Res.getString("JFrameVM_Simple_HelpText"), abstractJFrameVM.Res.getString("JFrameVM_Simple_Help"), JOptionPane.INFORMATION_MESSAGE);
            }
        });

        jButtonUsbReset.setText(Res.getString("JFrameVM_Simple_UsbReset"));
        // Hidden here only as a default; the constructor sets the final visibility from the
        // ShowUsbReset option.
        jButtonUsbReset.setVisible(false);
        jButtonUsbReset.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The reset is sent only after the user confirms a warning dialog.
                int nAnswer = JOptionPane.showConfirmDialog(JFrameVM_Simple.this, abstractJFrameVM.Res.getString("JFrameVM_Simple_USBResetMessage"), abstractJFrameVM.Res.getString("JFrameVM_Simple_USBResetTitle"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (nAnswer == JOptionPane.YES_OPTION)
                {
                    try
                    {
                        // Only an IOException is caught here. It is logged under TRACE_CONTEXT and
                        // reported to the user in a failure dialog.
                        m_applianceSession.cmdUsbReset((short)-1);
                    }
                    catch (IOException ie)
                    {
                        Trace.logError(TRACE_CONTEXT, ie.getMessage(), ie);
                        JOptionPane.showMessageDialog(JFrameVM_Simple.this, abstractJFrameVM.Res.getString("JFrameVM_Simple_USBResetFailedMessage"), abstractJFrameVM.Res.getString("JFrameVM_Simple_USBResetFailedTitle"),
                            JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });

        m_jReserveKvmCB.setText(Res.getString("JFrameVM_Simple_RESERVE"));
        // Stays hidden until setReserveEnabled runs with the extended GUI option on.
        m_jReserveKvmCB.setVisible(false);
        m_jReserveKvmCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Sends the checkbox state as it is after the click. Any exception is logged
                    // and reported, using the same resource string as both title and message.
                    m_applianceSession.cmdReserveKVM(m_jReserveKvmCB.isSelected());
                }
                catch (Exception ex)
                {
                    Trace.logError(TRACE_CONTEXT, ex.getMessage(), ex);
                    JOptionPane.showMessageDialog(JFrameVM_Simple.this, abstractJFrameVM.Res.getString("JFrameVM_SimpleJFrameVM_Simple_Reserve_Failed"), abstractJFrameVM.Res.getString("JFrameVM_SimpleJFrameVM_Simple_Reserve_Failed"),
                        JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });

        // Constraint arguments run gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor,
        // fill, insets, ipadx, ipady. The large right insets on the labels keep column 0 wide even
        // when label text is short.
        jPanelMain.add(jLabelClientView, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 20, 0, 255), 0, 0));
        // The negative ipady values shrink what GridBagLayout asks for in each scroll pane's
        // height; here 300 pixels are taken off the floppy table's pane.
        jPanelMain.add(m_floppyDevicesScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 19, 6, 0), 66, -300));
        jPanelMain.add(m_cdDvdLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 20, 0, 295), 0, 0));
        jPanelMain.add(m_cdDvdScrollPane, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 19, 16, 0), 66, -300));
        jPanelMain.add(jLabelDetailView, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 19, 0, 316), 40, 1));
        jPanelMain.add(jScrollPaneDetailView, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 19, 8, 0), -66, -337));

        // Placing the tables in the viewports here is what lets their headers appear above them
        // inside the scroll panes.
        m_floppyDevicesScrollPane.getViewport().add(m_floppyDevicesTable, null);
        m_cdDvdScrollPane.getViewport().add(m_cdDvdTable, null);
        jScrollPaneDetailView.getViewport().add(jTableDetailView, null);

        // The lock indicator sits at the top of column 1, beside the floppy label.
        jPanelMain.add(jLabelStatusIndicator, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));

        jPanelMain.add(jPanelButtons1, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), 20, 0));
        jPanelButtons1.add(m_floppyConnectButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        jPanelButtons1.add(m_readOnlyCB, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        jPanelMain.add(m_cdDvdConnectButton, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 20, 0));
        // gridheight 0 equals GridBagConstraints.REMAINDER, which makes this panel the last cell
        // in column 1, beside the detail table.
        jPanelMain.add(jPanelButtons2, new GridBagConstraints(1, 5, 1, 0, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 20, 0));
        jPanelButtons2.add(m_jReserveKvmCB, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        jPanelButtons2.add(jButtonUsbReset, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        jPanelButtons2.add(jButtonHelp, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        jPanelButtons2.add(jButtonExit, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        this.getContentPane().setLayout(gridBagLayout4);
        // jPanelMain fills the whole content pane with both weights at 1.0.
        this.getContentPane().add(jPanelMain, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Events from any other source than the two connect buttons are ignored.
     */
    void buttonAction(ActionEvent e)
    {
        if ((e.getSource() == m_cdDvdConnectButton) || (e.getSource() == m_floppyConnectButton))
        {
            connectAction(e);
        }
    }

    /**
     * Toggles the connection of the group whose button fired. If a drive of that group is mapped,
     * it asks for confirmation and unmaps it; otherwise it maps the selected local drive. Captions
     * and enabled states are not touched here: updateControls does that, called from
     * listenerDiskMapping and refresh.
     */
    void connectAction(ActionEvent e)
    {
        // When the session is not running, the click is dropped without any message.
        if (!m_applianceSession.isSessionRunning())
        {
            return;
        }

        int nLocalDriveIndex = -1;
        TableModelDevice model = null;
        TableModelClient modelJModelDeviceClient = null;
        if (e.getSource() == m_cdDvdConnectButton)
        {
            int nSelectedDrive = 0;

            TableModelDevice jModel = (TableModelDevice)m_cdDvdTable.getModel();
            nSelectedDrive = jModel.getMappedDrive();

            // nSelectedDrive is the local index of the mapped CD/DVD drive or image, taken from
            // the live drive states rather than from the selected table row.
            if (nSelectedDrive >= 0)
            {
                // The confirmation names the label of the selected row, inserted as {0} of the
                // UNMAP_DRIVE_CONFIRM pattern.
                String strRemoteDriveName = jModel.getSelectedName(0);
                int nAnswer = JOptionPane.showConfirmDialog(this, MessageFormat.format(JFrameVM_Simple.Res.getString("JFrameVM_Simple_UNMAP_DRIVE_CONFIRM"), new Object[] { strRemoteDriveName }), JFrameVM_Simple.Res
                    .getString("JFrameVM_Simple_UNMAP_DRIVE_CONFIRM_TITLE"), JOptionPane.YES_NO_OPTION);
                if (nAnswer == JOptionPane.YES_OPTION)
                {
                    // Unmap the selected drive
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    m_applianceSession.unmapDrive(nSelectedDrive);
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
            else
            {
                // A negative index means the no-drive row, or no row at all, is selected; the user
                // then gets a NoSelection notice and nothing is mapped.
                nLocalDriveIndex = jModel.getSelected(false);

                if (nLocalDriveIndex < 0)
                {
                    JOptionPane.showMessageDialog(this, JFrameVM_Simple.Res.getString("JFrameVM_Simple_NoSelection"), JFrameVM_Simple.Res.getString("JFrameVM_Simple_Warning"), JOptionPane.INFORMATION_MESSAGE);
                }
                else if (!m_applianceSession.mapDrive(nLocalDriveIndex, false))
                {
                    // When mapDrive returns false, unmapDrive is called with the same local index.
                    m_applianceSession.unmapDrive(nLocalDriveIndex);
                }
            }
        }
        else if (e.getSource() == m_floppyConnectButton)
        {
            int nSelectedDrive = 0;
            modelJModelDeviceClient = (TableModelClient)m_floppyDevicesTable.getModel();

            nSelectedDrive = modelJModelDeviceClient.getMappedDrive();

            if (nSelectedDrive >= 0)
            {
                String strRemoteDriveName = modelJModelDeviceClient.getSelectedName(0);
                int nAnswer = JOptionPane.showConfirmDialog(this, MessageFormat.format(JFrameVM_Simple.Res.getString("JFrameVM_Simple_UNMAP_DRIVE_CONFIRM"), new Object[] { strRemoteDriveName }), JFrameVM_Simple.Res
                    .getString("JFrameVM_Simple_UNMAP_DRIVE_CONFIRM_TITLE"), JOptionPane.YES_NO_OPTION);
                if (nAnswer == JOptionPane.YES_OPTION)
                {
                    // Unmap the selected drive
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    m_applianceSession.unmapDrive(nSelectedDrive);
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
            else
            {
                nLocalDriveIndex = modelJModelDeviceClient.getSelected(false);
                if (nLocalDriveIndex < 0)
                {
                    JOptionPane.showMessageDialog(this, JFrameVM_Simple.Res.getString("JFrameVM_Simple_NoSelection"), JFrameVM_Simple.Res.getString("JFrameVM_Simple_Warning"), JOptionPane.INFORMATION_MESSAGE);
                }
                else
                {
                    // The read-only flag for a floppy-group mapping comes from the checkbox only
                    // with the extended GUI; otherwise it is always false.
                    boolean bSetReadOnly = false;
                    if (m_bExtenedGui)
                    {
                        if (m_readOnlyCB.isSelected())
                        {
                            bSetReadOnly = true;
                        }
                    }
                    if (!m_applianceSession.mapDrive(nLocalDriveIndex, bSetReadOnly))
                    {
                        m_applianceSession.unmapDrive(nLocalDriveIndex);
                    }
                }
            }
        }
    }

    /**
     * Runs only with the extended GUI and only while the checkbox is disabled. When the selected
     * drive is read-only or mapped, it tells the user why the read-only state cannot be changed.
     */
    void readOnlyAction(ActionEvent e)
    {
        if (m_bExtenedGui)
        {
            if (!m_readOnlyCB.isEnabled())
            {
                TableModelClient modelJModelDeviceClient = (TableModelClient)m_floppyDevicesTable.getModel();

                final int nSelected = modelJModelDeviceClient.getSelected(false);
                final LocalDrive ld = m_localDrives.getLocalDriveByIndex(nSelected);

                // Drives that are neither read-only nor mapped produce no message.
                if (ld.isReadOnly() || ld.isMapped())
                {
                    // The dialog is posted with invokeLater, so it opens after the current
                    // checkbox event has finished.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            String strMessage = "";

                            // The message depends on drive type: 6 gives the floppy-image message,
                            // 2 or 5 give the CD message, and any other type gives the mapped
                            // message if the drive is mapped, otherwise the administrator message.
                            switch (ld.getType())
                            {
                                // floppy image
                                case 6:
                                    strMessage = abstractJFrameVM.Res.getString("JFrameVM_Simple_FLOPPY_IMAGE_ALWAYS_READ_ONLY");
                                    break;

                                // CD/DVD drive or image
                                case 2:
                                case 5:
                                    strMessage = abstractJFrameVM.Res.getString("JFrameVM_Simple_CDS_ALWAYS_READ_ONLY");
                                    break;

                                default:
                                    if (ld.isMapped())
                                    {
                                        strMessage = abstractJFrameVM.Res.getString("JFrameVM_Simple_READ_ONLY_STATUS_CANNOT_BE_CHANGED_WHILE_DRIVE_IS_MAPPED");
                                    }
                                    else
                                    {
                                        strMessage = abstractJFrameVM.Res.getString("JFrameVM_Simple_ALL_DRIVES_HAVE_BEEN_SET_TO_READ_ONLY_BY_ADMINISTRATOR");
                                    }
                                    break;
                            }

                            JOptionPane.showMessageDialog(JFrameVM_Simple.this, strMessage, abstractJFrameVM.Res.getString("JFrameVM_Simple_READ_ONLY_CANNOT_BE_CHANGED"), JOptionPane.INFORMATION_MESSAGE);
                        }
                    });
                }
            }
        }
    }

    /**
     * The rebuild is posted with invokeLater, so it runs on the Swing event thread whatever thread
     * reports the change.
     */
    @Override
    public void listenerLocalDriveAdded()
    {
        Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.listenerLocalDriveAdded");
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                refresh();
            }
        });
    }

    /**
     * Left empty; the no-argument listenerLocalDriveRemoved below is the overload that refreshes
     * the tables.
     */
    @Override
    public void listenerLocalDriveRemoved(int nLocalDriveIndex, boolean bTotalLocalChange)
    {
    }

    @Override
    public void listenerLocalDriveRemoved()
    {
        Trace.logInfo(TRACE_CONTEXT, "JFrameVM_Simple.listenerLocalDriveRemoved");
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                refresh();
            }
        });
    }

    @Override
    public void listenerLocalDriveChanged()
    {
        Trace.logInfo(TRACE_CONTEXT, "JFrameVM_Simple.listenerLocalDriveChanged");
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                refresh();
            }
        });
    }

    /**
     * Lets the user pick a .img file and registers it as a floppy-image local drive of 512-byte
     * sectors, then rebuilds the floppy table with a new model. If the registration fails, the
     * table is left unchanged.
     */
    private void addFloppyImageBrowseAction(ActionEvent e)
    {
        JFileChooser fc = new JFileChooser(m_lastFloppyBrowsePath);
        FileFilterImage filter = new FileFilterImage(".img");
        fc.setFileFilter(filter);
        fc.setAcceptAllFileFilterUsed(false);

        int returnVal = fc.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = fc.getSelectedFile();

            // The chooser filter only hides other files, but the user can still type a different
            // name, so the extension is checked again here, without regard to case.
            if (!file.getName().toLowerCase().endsWith(".img"))
            {
                JOptionPane.showMessageDialog(this, JFrameVM_Simple.Res.getString("JFrameVM_Simple_FileType"), JFrameVM_Simple.Res.getString("JFrameVM_Simple_ImageFile"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The folder is remembered only after the name check passes, so a rejected file does
            // not move the next chooser.
            m_lastFloppyBrowsePath = file.getParentFile();

            // floppy image
            int nDriveType = 6;
            int nSectorSize = 512;
            // Integer division drops any partial sector. For example, a 1,474,560-byte image gives
            // 2880 sectors, and a 1000-byte file gives 1.
            long lNumberOfSectors = file.length() / nSectorSize;

            try
            {
                m_localDrives.addDriveFromImageFile(nDriveType, file.getAbsolutePath(), nSectorSize, lNumberOfSectors);
                // Auto-create is turned off before the new model is set below, so the existing
                // columns keep their renderers and widths.
                m_floppyDevicesTable.setAutoCreateColumnsFromModel(false);
            }
            catch (ExceptionRequestFailed e1)
            {
                Trace.logError(TRACE_CONTEXT, "ExceptionRequestFailed adding floppy image file as drive", e1);
                return;
            }
            // The absolute path is passed as the name to reselect. The image row is selected only
            // if its label equals that path; otherwise setSelectedName falls back to row 0.
            TableModelClient modelClientNew = new TableModelClient(file.getAbsolutePath());
            m_floppyDevicesTable.setModel(modelClientNew);
        }
    }

    /**
     * Like the floppy browse, but for .iso files registered as CD/DVD images with 2048-byte
     * sectors, and the CD/DVD table is rebuilt afterwards.
     */
    private void actionPerformedAddImageISO(ActionEvent e)
    {
        JFileChooser fc = new JFileChooser(m_lastCDBrowsePath);

        FileFilterImage filter = new FileFilterImage(".iso");
        fc.setFileFilter(filter);
        fc.setAcceptAllFileFilterUsed(false);

        int returnVal = fc.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = fc.getSelectedFile();
            // CD/DVD image
            int nDriveType = 5;

            if (!file.getName().toLowerCase().endsWith(".iso"))
            {
                JOptionPane.showMessageDialog(this, JFrameVM_Simple.Res.getString("JFrameVM_Simple_FileType"), JFrameVM_Simple.Res.getString("JFrameVM_Simple_ImageFile"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            m_lastCDBrowsePath = file.getParentFile();

            // For example, a 4,096,000-byte file is 2000 sectors and registers as 1999; any file
            // under 2048 bytes gives -1.
            int nSectorSize = 2048;
            // one sector less than the whole file holds
            long lUnknowNumberOfSectors = file.length() / nSectorSize - 1;
            Trace.logInfo(TRACE_CONTEXT, " ISO Image capacity set to : " + lUnknowNumberOfSectors);
            try
            {
                m_localDrives.addDriveFromImageFile(nDriveType, file.getAbsolutePath(), nSectorSize, lUnknowNumberOfSectors);
                m_cdDvdTable.setAutoCreateColumnsFromModel(false);
            }
            catch (ExceptionRequestFailed e1)
            {
                Trace.logError(TRACE_CONTEXT, "ExceptionRequestFailed adding CD/DVD image file as drive", e1);
                return;
            }

            // The model is rebuilt with auto-create off, and the image row is reselected only if
            // its label equals the absolute path.
            TableModelDevice modelJModelDeviceNew = new TableModelDevice(file.getAbsolutePath());
            m_cdDvdTable.setModel(modelJModelDeviceNew);
        }
    }

    /**
     * Tells both tables that all their data changed so they repaint, without rebuilding rows or
     * changing the selection.
     */
    public void refreshTables()
    {
        TableModelClient modelJModelDeviceClient = (TableModelClient)m_floppyDevicesTable.getModel();
        modelJModelDeviceClient.fireTableDataChanged();

        TableModelDevice modelJModelDevice = (TableModelDevice)m_cdDvdTable.getModel();
        modelJModelDevice.fireTableDataChanged();
    }

    /**
     * Chooser filter that shows folders and files whose lower-cased name ends with the given
     * extension. Both callers pass it lower-case with the dot.
     */
    public class FileFilterImage extends FileFilter
    {
        private String extension;

        public FileFilterImage(String extension)
        {
            this.extension = extension;
        }

        @Override
        public boolean accept(File f)
        {
            // Hidden entries are rejected first, so even hidden folders are not shown.
            if (f.isHidden())
            {
                return false;
            }
            if (f.isDirectory())
            {
                return true;
            }
            if (f.getName().toLowerCase().endsWith(extension))
            {
                return true;
            }
            return false;
        }

        @Override
        public String getDescription()
        {
            // The extension is inserted as {0} of the localized FileExtension pattern.
            return MessageFormat.format(abstractJFrameVM.Res.getString("JFrameVM_Simple_FileExtension"), new Object[] { extension });
        }
    }

    /********************************************************************
     * Table model for floppy drives, removable drives and floppy images
     ********************************************************************/
    public class TableModelClient extends AbstractTableModel
    {
        /**
         * These names become the column identifiers that the frame's constructor looks up with
         * getColumn, so they must keep matching those lookups.
         */
        private String[] columnNamesMajorFunctions = { "Mapped", "Drive", "Browse" };

        /**
         * Each row has five slots: radio button, label with the drive name, browse button or null,
         * local drive index or -1, and the value getSelected(true) returns. Only the first three
         * are table columns. Row 0 is the no-floppy row, rows 1 to totalCount are drives in local
         * order, and row totalCount + 1 is the floppy image.
         */
        private Object[][] dataVirtualMappings;

        /**
         * Number of floppy (type 1) and removable (type 3) local drives, which sets the row
         * layout.
         */
        private int totalCount;

        /**
         * Makes two passes over the local drives: the first counts floppy and removable drives and
         * records the floppy image (a later type-6 drive replaces an earlier one), the second
         * fills their rows. For example, drives [A: floppy, D: CD, E: removable, image] give
         * totalCount 2 and rows none, A:, E:, image, with local indexes -1, 0, 2, 3. One
         * ButtonGroup allows at most one selected row.
         */
        public TableModelClient(String selected)
        {
            ButtonGroup group = new ButtonGroup();
            String strImageLabel = "";
            int imageFile = -1;

            int nNumberLocalDrives = m_localDrives.getNumberLocalDrives();

            // A mapped drive's radio button is painted red. updateControls later calls setEnabled,
            // which sets every foreground back to black.
            int iMappedDrive = getMappedDrive();

            totalCount = 0;
            for (int i = 0; i < nNumberLocalDrives; i++)
            {
                LocalDrive ld = m_localDrives.getLocalDriveByIndex(i);

                // floppy or removable drive
                if ((ld.getType() == 1) || (ld.getType() == 3))
                {
                    totalCount++;
                }
                // floppy image
                else if (ld.getType() == 6)
                {
                    strImageLabel = ld.getName();
                    imageFile = i;
                }
            }

            dataVirtualMappings = new Object[totalCount + 3][5];

            JRadioButton myRadioButton;
            JLabel myLabel;
            String strDeviceLabel;
            String strDriveName;

            myRadioButton = new JRadioButton(Res.getString("JFrameVM_Simple_NoFloppyLabel"));
            myRadioButton.setBackground(Color.white);
            myRadioButton.setSelected(false);
            group.add(myRadioButton);

            // The no-floppy row's action reads local index -1, so clicking it clears and disables
            // the read-only box.
            myRadioButton.addActionListener(new TableModelClientAction(totalCount + 2, 0, 0));

            dataVirtualMappings[0][0] = myRadioButton;
            dataVirtualMappings[0][1] = new JLabel("");
            dataVirtualMappings[0][2] = null;
            dataVirtualMappings[0][3] = new Integer(-1);
            dataVirtualMappings[0][4] = new Integer(-1);

            // Building a model always resets the read-only box to unchecked and disabled, even
            // when a drive is reselected afterwards.
            m_readOnlyCB.setSelected(false);
            m_readOnlyCB.setEnabled(false);

            // keepcount is the next free row, starting after row 0; each drive row stores it as
            // column 4.
            int keepcount = 1;
            for (int i = 0; i < nNumberLocalDrives; i++)
            {
                strDeviceLabel = "";
                strDriveName = "";
                LocalDrive ld = m_localDrives.getLocalDriveByIndex(i);
                // floppy device

                if (ld.getType() == 1)
                {
                    strDeviceLabel = Res.getString("JFrameVM_Simple_FloppyLabel");
                    strDriveName = ld.getName();

                    myRadioButton = new JRadioButton(strDeviceLabel);
                    myRadioButton.setBackground(Color.white);

                    if (iMappedDrive == i)
                    {
                        myRadioButton.setForeground(Color.red);
                    }
                    myRadioButton.setSelected(false);
                    group.add(myRadioButton);
                    myRadioButton.addActionListener(new TableModelClientAction(totalCount + 2, i, keepcount));
                    dataVirtualMappings[keepcount][0] = myRadioButton;
                    myLabel = new JLabel(strDriveName);
                    dataVirtualMappings[keepcount][1] = myLabel;
                    dataVirtualMappings[keepcount][2] = null;
                    dataVirtualMappings[keepcount][3] = new Integer(i);
                    dataVirtualMappings[keepcount][4] = new Integer(keepcount);
                    keepcount = keepcount + 1;
                }
                // removable device
                else if (ld.getType() == 3)
                {
                    strDeviceLabel = Res.getString("JFrameVM_Simple_RemovableLabel");
                    strDriveName = ld.getName();
                    myRadioButton = new JRadioButton(strDeviceLabel);
                    myRadioButton.setBackground(Color.white);

                    if (iMappedDrive == i)
                    {
                        myRadioButton.setForeground(Color.red);
                    }
                    myRadioButton.setSelected(false);
                    group.add(myRadioButton);
                    myRadioButton.addActionListener(new TableModelClientAction(totalCount + 2, i, keepcount));
                    dataVirtualMappings[keepcount][0] = myRadioButton;
                    myLabel = new JLabel(strDriveName);
                    dataVirtualMappings[keepcount][1] = myLabel;
                    dataVirtualMappings[keepcount][2] = null;

                    dataVirtualMappings[keepcount][3] = new Integer(i);
                    dataVirtualMappings[keepcount][4] = new Integer(keepcount);
                    keepcount = keepcount + 1;
                }

            }

            // The image row is enabled only if a floppy image exists, and it carries the shared
            // browse button in column 2.
            myRadioButton = new JRadioButton(Res.getString("JFrameVM_Simple_FloppyImageLabel"));
            myRadioButton.setBackground(Color.white);

            if (iMappedDrive == totalCount)
            {
                myRadioButton.setForeground(Color.red);
            }

            myRadioButton.setSelected(false);
            group.add(myRadioButton);
            myRadioButton.setEnabled(strImageLabel.length() > 0);
            myRadioButton.addActionListener(new TableModelClientAction(totalCount + 2, imageFile, totalCount + 1));
            dataVirtualMappings[totalCount + 1][0] = myRadioButton;
            myLabel = new JLabel(strImageLabel);
            dataVirtualMappings[totalCount + 1][1] = myLabel;
            dataVirtualMappings[totalCount + 1][2] = m_floppyBrowseButton;
            dataVirtualMappings[totalCount + 1][3] = new Integer(imageFile);
            // The image row's column 4 holds totalCount, whereas drive rows hold their own row
            // number; in the example above, selecting the image makes getSelected(true) return 2.
            dataVirtualMappings[totalCount + 1][4] = new Integer(totalCount);
            setSelectedName(selected, 0);
        }

        /**
         * Scans live drive states rather than table rows and returns the first mapped floppy,
         * floppy image or removable drive in local index order, or -1 if none is mapped.
         */
        public int getMappedDrive()
        {
            int nNumberLocalDrives = m_localDrives.getNumberLocalDrives();

            for (int i = 0; i < nNumberLocalDrives; i++)
            {
                LocalDrive ld = m_localDrives.getLocalDriveByIndex(i);

                // floppy, floppy image or removable drive
                if ((ld.getType() == 1) || (ld.getType() == 6) || (ld.getType() == 3))
                {
                    if (ld.isMapped())
                    {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Returns column 4 when getIndex is true and the local drive index otherwise, or -1 when
         * no radio button is selected. In the example above, E: gives 2 either way, while the
         * image row gives 3 for false and 2 for true.
         */
        public int getSelected(boolean getIndex)
        {
            JRadioButton myRadioButton;

            for (int i = 0; i < totalCount + 2; i++)
            {
                myRadioButton = (JRadioButton)dataVirtualMappings[i][0];
                if (myRadioButton.isSelected())
                {
                    Integer getIntegerTemp;
                    if (getIndex)
                    {
                        getIntegerTemp = (Integer)dataVirtualMappings[i][4];
                    }
                    else
                    {
                        getIntegerTemp = (Integer)dataVirtualMappings[i][3];
                    }
                    return (getIntegerTemp.intValue());
                }
            }
            return -1;
        }

        /**
         * Only column 0 holds radio buttons, so callers pass 0. The no-floppy row's label is
         * empty, so "" comes back both for that row and when nothing is selected.
         */
        public String getSelectedName(int columnIndex)
        {
            JRadioButton myRadioButton;
            JLabel myLabel;

            for (int i = 0; i < totalCount + 2; i++)
            {
                myRadioButton = (JRadioButton)dataVirtualMappings[i][columnIndex];

                if (myRadioButton.isSelected())
                {
                    myLabel = (JLabel)dataVirtualMappings[i][1];
                    return (myLabel.getText());
                }
            }
            return ("");
        }

        /**
         * Clears every selection, then selects the first row from 1 upward whose label exactly
         * equals the name. An empty name or no match selects row 0 instead and resets the
         * read-only box.
         */
        public void setSelectedName(String selectDrive, int columnIndex)
        {
            JRadioButton myRadioButton;
            JLabel myLabel;

            for (int i = 0; i < totalCount + 2; i++)
            {
                myRadioButton = (JRadioButton)dataVirtualMappings[i][columnIndex];
                myRadioButton.setSelected(false);
            }
            // Row 0 is skipped in the search because its empty label would never be a useful
            // match.
            if (selectDrive.length() > 0)
            {
                for (int i = 1; i < totalCount + 2; i++)
                {
                    myLabel = (JLabel)dataVirtualMappings[i][1];
                    if (selectDrive.equals(myLabel.getText()))
                    {
                        myRadioButton = (JRadioButton)dataVirtualMappings[i][columnIndex];
                        myRadioButton.setSelected(true);
                        return;
                    }
                }
            }
            myRadioButton = (JRadioButton)dataVirtualMappings[0][columnIndex];
            myRadioButton.setSelected(true);

            m_readOnlyCB.setSelected(false);
            m_readOnlyCB.setEnabled(false);
        }

        /**
         * Row 0 follows the flag directly; other rows are enabled only when they have a label, so
         * an image row with no image stays disabled. Each row is repainted black and listeners are
         * notified.
         */
        public void setEnabled(boolean enabled)
        {
            JRadioButton myRadioButton;
            JLabel myLabel;

            for (int i = 0; i < totalCount + 2; i++)
            {
                myRadioButton = (JRadioButton)dataVirtualMappings[i][0];
                myLabel = (JLabel)dataVirtualMappings[i][1];
                if (i != 0)
                {
                    myRadioButton.setEnabled(enabled && (myLabel.getText().length() > 0));
                }
                else
                {
                    myRadioButton.setEnabled(enabled);
                }

                myRadioButton.setForeground(Color.black);
                myLabel.setForeground(Color.black);

                fireTableRowsUpdated(0, i);
                fireTableRowsUpdated(1, i);
                fireTableRowsUpdated(2, i);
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

        @Override
        public String getColumnName(int col)
        {
            return columnNamesMajorFunctions[col];
        }

        public Object getValueAt(int row, int col)
        {
            return dataVirtualMappings[row][col];
        }

        @Override
        public Class getColumnClass(int c)
        {
            return getValueAt(dataVirtualMappings.length - 1, c).getClass();
        }

        /**
         * Column 0 is editable so that clicks reach the radio button through TableCellEditDevice.
         * Column 2 is editable only in the row that holds the browse button.
         */
        @Override
        public boolean isCellEditable(int row, int col)
        {
            if (col == 0)
            {
                return true;
            }
            else if (col == 1)
            {
                return false;
            }
            else if (col == 2)
            {
                if (dataVirtualMappings[row][col] instanceof JButton)
                {
                    return true;
                }
                return false;
            }
            return false;
        }

        /**
         * The editor's value is always null, and JTable passes it here when editing stops, so
         * ignoring it keeps the stored widgets in the cells.
         */
        @Override
        public void setValueAt(Object value, int row, int col)
        {
        }

        /**
         * Listener attached to each radio button. With the extended GUI, it sets the read-only box
         * from the local drive of data row index, then asks the table to repaint.
         */
        public class TableModelClientAction extends AbstractAction
        {
            private int rowCount;

            private int row;

            private int index;

            public TableModelClientAction(int rowcount, int row, int index)
            {
                this.rowCount = rowcount;
                this.row = row;
                this.index = index;
            }

            public void actionPerformed(ActionEvent e)
            {
                // index is the row in dataVirtualMappings, not a local drive index; column 3 of
                // that row supplies the drive, and -1 there clears the box.
                int nIndex = ((Integer)dataVirtualMappings[index][3]).intValue();
                if (m_bExtenedGui)
                {
                    if (nIndex >= 0)
                    {
                        LocalDrive localDrive = m_localDrives.getLocalDriveByIndex(nIndex);
                        m_readOnlyCB.setSelected(localDrive.isReadOnly() || localDrive.isImgOrIsoFile());
                        m_readOnlyCB.setEnabled(!localDrive.isMapped() && !localDrive.isReadOnly() && !localDrive.isImgOrIsoFile());
                    }
                    else
                    {
                        m_readOnlyCB.setSelected(false);
                        m_readOnlyCB.setEnabled(false);
                    }
                }
                // Repaints all rows so the newly selected radio button and the deselected one are
                // both redrawn.
                fireTableRowsUpdated(0, rowCount);
            }
        }
    }

    /********************************************************************
     * Table model for CD drives.
     ********************************************************************/
    public class TableModelDevice extends AbstractTableModel
    {
        /**
         * Same column identifiers as the floppy model, looked up by the frame's constructor for
         * the CD/DVD table.
         */
        private String[] columnNamesMajorFunctions = { "Mapped", "Drive", "Browse" };

        private Object[][] dataVirtualMappings;

        int totalCount;

        /**
         * Counts CD/DVD drives (type 2) and remembers the last CD/DVD image (type 5), then lays
         * out rows none, drives, image. For example, drives [A: floppy, D: CD, ISO image] give
         * totalCount 1, rows none, D:, image with local indexes -1, 1, 2, and a 4-row array.
         */
        public TableModelDevice(String selected)
        {

            ButtonGroup group = new ButtonGroup();
            String strImageLabel = "";
            int nImageIndex = -1;

            JRadioButton myRadioButton;
            JLabel myLabel;
            String strLabel;
            String strDeviceLabel;

            int nNumberLocalDrives = m_localDrives.getNumberLocalDrives();
            totalCount = 0;

            for (int i = 0; i < nNumberLocalDrives; i++)
            {
                LocalDrive ld = m_localDrives.getLocalDriveByIndex(i);
                // CD/DVD drive
                if (ld.getType() == 2)
                {
                    totalCount++;
                }
                // CD/DVD image
                if (ld.getType() == 5)
                {
                    strImageLabel = ld.getName();
                    nImageIndex = i;
                }
            }

            dataVirtualMappings = new Object[totalCount + 3][5];

            strDeviceLabel = Res.getString("JFrameVM_Simple_NoDVDLabel");

            myRadioButton = new JRadioButton(strDeviceLabel);
            myRadioButton.setBackground(Color.white);
            myRadioButton.setSelected(false);
            group.add(myRadioButton);
            // The action's second argument is its row; unlike the floppy model, these actions only
            // repaint and never touch the read-only box.
            myRadioButton.addActionListener(new TableModelDeviceAction(totalCount + 2, 0));
            dataVirtualMappings[0][0] = myRadioButton;
            dataVirtualMappings[0][1] = new JLabel("");
            dataVirtualMappings[0][2] = null;
            dataVirtualMappings[0][3] = new Integer(-1);
            dataVirtualMappings[0][4] = new Integer(-1);
            int nCount = 1;
            for (int i = 0; i < nNumberLocalDrives; i++)
            {
                strLabel = "";
                strDeviceLabel = "";
                LocalDrive ld = m_localDrives.getLocalDriveByIndex(i);

                // cd device
                if (ld.getType() == 2)
                {
                    strDeviceLabel = Res.getString("JFrameVM_Simple_CompactLabel");
                    strLabel = ld.getName();
                    myRadioButton = new JRadioButton(strDeviceLabel);
                    myRadioButton.setBackground(Color.white);
                    myRadioButton.setSelected(false);
                    group.add(myRadioButton);
                    myRadioButton.addActionListener(new TableModelDeviceAction(totalCount + 2, nCount));
                    dataVirtualMappings[nCount][0] = myRadioButton;
                    myLabel = new JLabel(strLabel);
                    dataVirtualMappings[nCount][1] = myLabel;
                    dataVirtualMappings[nCount][2] = null;
                    dataVirtualMappings[nCount][3] = new Integer(i);
                    dataVirtualMappings[nCount][4] = new Integer(nCount);
                    nCount = nCount + 1;
                }
            }

            strDeviceLabel = Res.getString("JFrameVM_Simple_DVDImageLabel");
            myRadioButton = new JRadioButton(strDeviceLabel);
            myRadioButton.setBackground(Color.white);
            myRadioButton.setSelected(false);
            myRadioButton.setEnabled(strImageLabel.length() > 0);
            group.add(myRadioButton);
            myRadioButton.addActionListener(new TableModelDeviceAction(totalCount + 2, totalCount + 1));
            dataVirtualMappings[totalCount + 1][0] = myRadioButton;
            myLabel = new JLabel(strImageLabel);
            dataVirtualMappings[totalCount + 1][1] = myLabel;
            dataVirtualMappings[totalCount + 1][2] = m_cdDvdBrowseButton;
            dataVirtualMappings[totalCount + 1][3] = new Integer(nImageIndex);
            // As in the floppy model, the image row's column 4 holds totalCount rather than its
            // own row number.
            dataVirtualMappings[totalCount + 1][4] = new Integer(totalCount);

            setSelectedName(selected, 0);
        }

        /**
         * Returns the first mapped CD/DVD drive or image in local index order, or -1 if none is
         * mapped.
         */
        public int getMappedDrive()
        {
            int nNumberLocalDrives = m_localDrives.getNumberLocalDrives();

            for (int i = 0; i < nNumberLocalDrives; i++)
            {
                LocalDrive ld = m_localDrives.getLocalDriveByIndex(i);

                // CD/DVD drive or image
                if ((ld.getType() == 2) || (ld.getType() == 5))
                {
                    if (ld.isMapped())
                    {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Works like the floppy model's getSelected: column 4 when getIndex is true, the local
         * index otherwise, and -1 with no selection.
         */
        public int getSelected(boolean getIndex)
        {
            JRadioButton myRadioButton;

            for (int i = 0; i < totalCount + 2; i++)
            {
                myRadioButton = (JRadioButton)dataVirtualMappings[i][0];
                if (myRadioButton.isSelected())
                {
                    Integer getIntegerTemp;
                    if (getIndex)
                    {
                        getIntegerTemp = (Integer)dataVirtualMappings[i][4];
                    }
                    else
                    {
                        getIntegerTemp = (Integer)dataVirtualMappings[i][3];
                    }
                    return (getIntegerTemp.intValue());
                }
            }
            return -1;
        }

        /**
         * Returns the selected row's label, with "" for the no-drive row or no selection; refresh
         * uses it to carry the choice over.
         */
        public String getSelectedName(int columnIndex)
        {
            JRadioButton myRadioButton;
            JLabel myLabel;

            for (int i = 0; i < totalCount + 2; i++)
            {
                myRadioButton = (JRadioButton)dataVirtualMappings[i][columnIndex];
                if (myRadioButton.isSelected())
                {
                    myLabel = (JLabel)dataVirtualMappings[i][1];
                    return (myLabel.getText());
                }
            }
            return ("");
        }

        /**
         * Same matching as the floppy model, but it leaves the read-only box alone, since that box
         * belongs only to the floppy group.
         */
        public void setSelectedName(String strTargetDrive, int columnIndex)
        {
            JRadioButton myRadioButton;
            JLabel myLabel;

            for (int i = 0; i < totalCount + 2; i++)
            {
                myRadioButton = (JRadioButton)dataVirtualMappings[i][columnIndex];
                myRadioButton.setSelected(false);
            }

            if (strTargetDrive.length() > 0)
            {
                for (int i = 1; i < totalCount + 2; i++)
                {
                    myLabel = (JLabel)dataVirtualMappings[i][1];

                    if (strTargetDrive.equals(myLabel.getText()))
                    {
                        myRadioButton = (JRadioButton)dataVirtualMappings[i][columnIndex];
                        myRadioButton.setSelected(true);
                        return;
                    }
                }
            }
            myRadioButton = (JRadioButton)dataVirtualMappings[0][columnIndex];
            myRadioButton.setSelected(true);
        }

        /**
         * Row 0 follows the flag; other rows are enabled only when labelled, so an absent image
         * stays disabled, and every row is repainted black.
         */
        public void setEnabled(boolean enabled)
        {
            JRadioButton myRadioButton;
            JLabel myLabel;

            for (int i = 0; i < totalCount + 2; i++)
            {
                myRadioButton = (JRadioButton)dataVirtualMappings[i][0];
                myLabel = (JLabel)dataVirtualMappings[i][1];

                if (i != 0)
                {
                    myRadioButton.setEnabled(enabled && (myLabel.getText().length() > 0));
                }
                else
                {
                    myRadioButton.setEnabled(enabled);
                }

                myRadioButton.setForeground(Color.black);
                myLabel.setForeground(Color.black);

                fireTableRowsUpdated(0, i);
                fireTableRowsUpdated(1, i);
                fireTableRowsUpdated(2, i);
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

        @Override
        public String getColumnName(int col)
        {
            return columnNamesMajorFunctions[col];
        }

        public Object getValueAt(int row, int col)
        {
            return dataVirtualMappings[row][col];
        }

        @Override
        public Class getColumnClass(int c)
        {
            return getValueAt(dataVirtualMappings.length - 1, c).getClass();
        }

        @Override
        public boolean isCellEditable(int row, int col)
        {
            if (col == 0)
            {
                return true;
            }
            else if (col == 1)
            {
                return false;
            }
            else if (col == 2)
            {
                if (dataVirtualMappings[row][2] instanceof JButton)
                {
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public void setValueAt(Object value, int row, int col)
        {
        }

        /**
         * Repaints all rows after a radio button changes, so the group's old and new selections
         * are redrawn.
         */
        public class TableModelDeviceAction extends AbstractAction
        {
            private int rowCount;

            private int row;

            public TableModelDeviceAction(int rowCount, int row)
            {
                this.rowCount = rowCount;
                this.row = row;
            }

            public void actionPerformed(ActionEvent e)
            {
                fireTableRowsUpdated(0, rowCount);
            }
        }
    }

    /**
     * Custom table model for detail view.
     */
    public class TableModelDetails extends AbstractTableModel
    {
        /**
         * Four columns including WriteBytes with the extended GUI, three otherwise; setRow and
         * ThreadUpdate check the same condition before touching column 3.
         */
        private String[] columnNamesMajorFunctions = null;

        /**
         * Stays null until init. The null checks in getRowCount and getValueAt let the table exist
         * before the session does.
         */
        private Object[][] dataVirtualMappings = null;

        public TableModelDetails()
        {
            if (m_bExtenedGui)
            {
                columnNamesMajorFunctions = new String[] { "Target", "MappedTo", "ReadBytes", "WriteBytes" };
            }
            else
            {
                columnNamesMajorFunctions = new String[] { "Target", "MappedTo", "ReadBytes" };
            }
        }

        /**
         * Polls every 50 ms until the session reports it has been initialized, ignoring
         * interruptions, then creates one row per remote drive, all shown as not mapped.
         */
        public void init()
        {
            while (!m_applianceSession.hasSessionBeenInitialized())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                }
            }

            int nNumberRemoteDrives = m_applianceSession.getNumberRemoteDrives();

            // Row width equals the column count, so the fourth slot exists only in the extended
            // layout.
            dataVirtualMappings = new Object[nNumberRemoteDrives][columnNamesMajorFunctions.length];

            for (int i = 0; i < nNumberRemoteDrives; i++)
            {
                setRow(i, false);
            }

            fireTableDataChanged();

        }

        public int getColumnCount()
        {
            return columnNamesMajorFunctions.length;
        }

        /**
         * Returns zero rows before init so the empty table can be painted.
         */
        public int getRowCount()
        {
            if (dataVirtualMappings == null)
            {
                return 0;
            }
            return dataVirtualMappings.length;
        }

        @Override
        public String getColumnName(int col)
        {
            return columnNamesMajorFunctions[col];
        }

        public Object getValueAt(int row, int col)
        {
            if (dataVirtualMappings == null)
            {
                return null;
            }
            return dataVirtualMappings[row][col];
        }

        @Override
        public Class getColumnClass(int c)
        {
            return getValueAt(0, c).getClass();
        }

        /**
         * No table cells are editable.
         *
         * @return false
         */
        @Override
        public boolean isCellEditable(int row, int col)
        {
            return false;
        }

        @Override
        public void setValueAt(Object value, int row, int col)
        {
        }

        /**
         * Column 0 names the remote drive by type: 2 for the virtual DVD label, 1 for the virtual
         * floppy label, and blank otherwise. When mapped, column 1 shows the local drive's name, a
         * type label and an icon, and the byte columns restart at "0"; when not mapped, it shows
         * not-mapped and N/A text.
         */
        public void setRow(int row, boolean bIsMapped)
        {
            int nLabelType = 0;
            String strLabel = "";

            // remote CD/DVD drive
            if (m_applianceSession.getRemoteDriveType(row) == 2)
            {
                strLabel = abstractJFrameVM.Res.getString("JFrameVM_Simple_VirtualDVDLabel");
            }
            // remote floppy drive
            else if (m_applianceSession.getRemoteDriveType(row) == 1)
            {
                strLabel = abstractJFrameVM.Res.getString("JFrameVM_Simple_VirtualFloppyLabel");
            }

            dataVirtualMappings[row][0] = new JLabel(strLabel);

            // For example, remote row 0 mapped to a local CD named "D:" shows "D: - " followed by
            // the Compact label, with icon index 1.
            if (bIsMapped)
            {
                // This mapping lookup is also what ThreadUpdate tests for non-null before updating
                // a row's counters.
                LocalDrive ld = m_localDrives.getRemoteDriveToLocalDriveMapping(row);

                if (ld.getType() == 2)
                {
                    nLabelType = 1;
                    strLabel = abstractJFrameVM.Res.getString("JFrameVM_Simple_CompactLabel");
                }
                else if (ld.getType() == 1)
                {
                    nLabelType = 0;
                    strLabel = abstractJFrameVM.Res.getString("JFrameVM_Simple_FloppyLabel");
                }
                else if (ld.getType() == 3)
                {
                    nLabelType = 2;
                    strLabel = abstractJFrameVM.Res.getString("JFrameVM_Simple_HardDiskLabel");
                }
                else if (ld.getType() == 4)
                {
                    nLabelType = 2;
                    strLabel = abstractJFrameVM.Res.getString("JFrameVM_Simple_GenericLabel");
                }

                dataVirtualMappings[row][1] = new JLabel(ld.getName() + " - " + strLabel, Icons.getIcon(nLabelType), SwingConstants.LEFT);
                // New label objects replace the old counters, so a remapped row shows 0 until
                // ThreadUpdate writes the next value into these labels.
                dataVirtualMappings[row][2] = new JLabel("0");
                if (columnNamesMajorFunctions.length == 4)
                {
                    dataVirtualMappings[row][3] = new JLabel("0");
                }
            }
            else
            {
                dataVirtualMappings[row][1] = new JLabel(abstractJFrameVM.Res.getString("JFrameVM_Simple_NotMappedLabel"));
                dataVirtualMappings[row][2] = new JLabel(abstractJFrameVM.Res.getString("JFrameVM_Simple_NALabel"));
                if (columnNamesMajorFunctions.length == 4)
                {
                    dataVirtualMappings[row][3] = new JLabel(abstractJFrameVM.Res.getString("JFrameVM_Simple_NALabel"));
                }
            }

            // Column 0 is rewritten too, but only the mapping and byte columns are announced here.
            fireTableCellUpdated(row, 1);
            fireTableCellUpdated(row, 2);
            if (columnNamesMajorFunctions.length == 4)
            {
                fireTableCellUpdated(row, 3);
            }
        }
    }

    /********************************************************************
     * Header Render
     ********************************************************************/
    public class TableHeaderRendererClient extends JLabel implements TableCellRenderer
    {
        public TableHeaderRendererClient()
        {

        }

        /**
         * Returns itself with no text, so the floppy and CD/DVD tables show blank header cells.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            this.setText(null);
            return this;
        }
    }

    /********************************************************************
     * Renderer
     ********************************************************************/
    public class TableCellRendererClient implements TableCellRenderer
    {
        public TableCellRendererClient()
        {

        }

        /**
         * Returns the widget stored in the cell itself, so each cell paints the real radio button,
         * label or browse button. Column 1 labels are made opaque white to match the table, and
         * any other value renders as null.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if (column == 0)
            {
                if (value instanceof JRadioButton)
                {
                    JRadioButton myRadioButton = (JRadioButton)value;
                    return (myRadioButton);
                }
                return null;
            }
            else if (column == 1)
            {
                if (value instanceof JLabel)
                {
                    JLabel label = (JLabel)value;
                    label.setOpaque(true);
                    label.setBackground(Color.white);
                    return (label);
                }
                return null;
            }
            else if (column == 2)
            {
                if (value instanceof JButton)
                {
                    return (JButton)value;
                }
                return null;
            }
            return null;
        }
    }

    /********************************************************************
     * Editor
     ********************************************************************/
    public class TableCellEditDevice extends AbstractCellEditor implements TableCellEditor
    {

        /**
         * Returns the stored button as the editor component, so a click that starts editing lands
         * on the real widget and fires its listeners.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            if (value instanceof JButton)
            {
                return (JButton)value;
            }
            if (value instanceof JRadioButton)
            {
                return ((JRadioButton)(value));
            }
            return null;
        }

        /**
         * Always null; setValueAt in the device models ignores it, so the cells keep their
         * widgets.
         */
        public Object getCellEditorValue()
        {
            return null;
        }
    }

    /********************************************************************
     * Detail Table Header Renderer Detail Header Render
     ********************************************************************/
    public class TableHeaderRendererDetails extends JLabel implements TableCellRenderer
    {
        public TableHeaderRendererDetails()
        {
        }

        /**
         * Draws every detail header centered on a raised bevel, with the localized caption chosen
         * by column index; the model's column names serve only as identifiers.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            setHorizontalAlignment(CENTER);

            setBorder(BorderFactory.createRaisedBevelBorder());
            if (column == 0)
            {
                setText(abstractJFrameVM.Res.getString("JFrameVM_Simple_TargetLabel"));
            }
            else if (column == 1)
            {
                setText(abstractJFrameVM.Res.getString("JFrameVM_Simple_ToLabel"));
            }
            else if (column == 2)
            {
                setText(abstractJFrameVM.Res.getString("JFrameVM_Simple_ReadLabel"));
            }
            else if (column == 3)
            {
                setText(abstractJFrameVM.Res.getString("JFrameVM_Simple_WriteLabel"));
            }

            return this;
        }
    }

    /********************************************************************
     * Cells in the table - detail view
     ********************************************************************/
    public class TableCellRendererDetails implements TableCellRenderer
    {
        public TableCellRendererDetails()
        {
        }

        /**
         * Draws each stored label opaque with blue text on white, and returns null for any
         * non-label value.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if (value instanceof JLabel)
            {
                JLabel label = (JLabel)value;
                label.setOpaque(true);
                label.setBackground(Color.white);
                label.setForeground(Color.blue);
                return (label);
            }
            return null;
        }
    }

    /********************************************************************
     * Periodically updates the byte counters of the detail view while
     * the session is running
     ********************************************************************/

    private class ThreadUpdate extends Thread
    {
        /**
         * Queues a counter refresh on the event thread about every 100 ms for as long as the
         * session runs; the remote drive count and the mapping are read again on each pass.
         */
        @Override
        public void run()
        {
            while (m_applianceSession.isSessionRunning())
            {
                // nRetryCounter-- > 0 lets the inner loop run ten times (10 down to 1) before the
                // outer check starts it again; both loops stop as soon as isSessionRunning turns
                // false.
                int nRetryCounter = 10;
                while (m_applianceSession.isSessionRunning() && nRetryCounter-- > 0)
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                    }

                    // The label text changes and table events are posted with invokeLater so they
                    // happen on the Swing event thread rather than on this worker.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                    TableModelDetails jModelDetail = (TableModelDetails)jTableDetailView.getModel();

                    for (int i = 0; i < m_applianceSession.getNumberRemoteDrives(); i++)
                    {
                        // Only mapped remote drives have a JLabel in the byte columns to update.
                        // The label text is changed and the events fired on the Swing event
                        // thread.
                        if (m_localDrives.getRemoteDriveToLocalDriveMapping(i) != null)
                        {
                            long lByteValue;

                            // Read
                            lByteValue = m_applianceSession.getBytesRead(i);
                            // Column 2 holds the label that setRow created for a mapped row; its
                            // text becomes the decimal byte count.
                            JLabel labelBytesRead = (JLabel)jModelDetail.getValueAt(i, 2);
                            labelBytesRead.setText(lByteValue + "");
                            jModelDetail.fireTableCellUpdated(i, 2);

                            // Write
                            if (m_bExtenedGui)
                            {
                                lByteValue = m_applianceSession.getBytesWritten(i);
                                JLabel labelBytesWrite = (JLabel)jModelDetail.getValueAt(i, 3);
                                labelBytesWrite.setText(lByteValue + "");
                                jModelDetail.fireTableCellUpdated(i, 3);
                            }
                        }
                    }
                        }
                    });
                }
            }
        }
    }
}
