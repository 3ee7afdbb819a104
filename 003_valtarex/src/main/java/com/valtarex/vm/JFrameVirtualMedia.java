/*
 * Builds and runs a non-resizable Swing window with a client table of drives and image files, plus
 * a collapsible details table that mirrors the remote drives reported by an ApplianceSession. The
 * constructor lays out the widgets and installs the first client table model, and init then
 * attaches the session, registers this window as its listener, and starts the title and update
 * threads. Session callbacks arrive on other threads and are handed to the Swing event thread
 * through SwingUtilities.invokeLater. Image files enter by drag and drop or through a file
 * chooser, are checked by file extension, are added to LocalDrives, and then the client table
 * model is replaced. On a disconnect, showDisconnectMsg swaps the label panel, disables the
 * controls and arms a three-minute timer; setApplianceSession, showDisconnectMsg(false) and
 * remapDrives bring the window back.
 */
package com.valtarex.vm;

import com.valtarex.kvm.c.d.a;
import com.valtarex.lib.a.b;
import com.valtarex.lib.b.f;
import com.valtarex.lib.c.e;
import com.valtarex.lib.e.c;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The virtual media window.
 */
@SuppressWarnings("deprecation")
public class JFrameVirtualMedia extends abstractJFrameVM implements DropTargetListener, InterfaceVDiskInfoListener, NetworkConnectionListener
{
    /**
     * Assigned first in the static block and passed as the first argument of many b.a calls in
     * this class.
     */
    static final String TRACE_CONTEXT;
    /**
     * Built once in the static block by c.a; every user-visible text and dialog title here comes
     * from RES.b(strings[n]).
     */
    static final c RES;
    /**
     * Holds 85 entries filled strictly in order by the static block, so each index used below
     * depends on that order; adding or removing an entry shifts every later index.
     */
    private static final String[] strings;
    JPanel panel1                              = new JPanel();
    JPanel jPanelButtons                       = new JPanel();
    JPanel reconlabelPanel                     = new JPanel();
    JPanel labelPanel                          = new JPanel();
    JLabel reconClientViewLabel                = new JLabel();
    JPanel jPanelDetailsButtons                = new JPanel();
    JScrollPane jScrollPaneClientView          = new JScrollPane();
    JScrollPane jScrollPaneDetailsView         = new JScrollPane();
    JLabel jLabelClientView                    = new JLabel();
    JLabel reconnectLabel                      = new JLabel();           // Second label for reconnect status
                                                                         
    JLabel jLabelDetails                       = new JLabel();
    JTable jTableClientView                    = new JTable();
    JTable jTableDetailsView                   = new JTable();
    /**
     * Created in init, not in the constructor, so it stays null until init runs; listenerVDiskInfo
     * checks for null before using it.
     */
    JFrameVirtualMedia$TableModelDetails m_modelClientDetails;
    JButton jButtonExit                        = new JButton();
    JButton jButtonAddImage                    = new JButton();
    JButton jButtonCreateImage                 = new JButton();
    JButton jButtonRemoveImage                 = new JButton();
    JButton jButtonHelp                        = new JButton();
    JButton jButtonDetails                     = new JButton();
    JButton jButtonUsbReset                    = new JButton();
    JLabel jLabelStatusIndicator               = new JLabel();
    
    GridBagLayout gridBagLayout1               = new GridBagLayout();
    GridBagLayout gridBagLayout2               = new GridBagLayout();
    GridBagLayout gridBagLayout3               = new GridBagLayout();
    GridBagLayout gridBagLayout4               = new GridBagLayout();
    JCheckBox     jCheckBoxReserveKVM          = new JCheckBox();
    
    /**
     * True while the details table and its buttons are visible; read by the Tab key handling and
     * by handleDetailsPane to decide which way to toggle.
     */
    boolean       m_bDetailsShowing            = false;
    /**
     * Index into m_localDrives that actionPerformedRemoveImage removes; it starts at row 0.
     */
    int           m_currentRow                 = 0;
    JLabel        jLabelRate                   = new JLabel();
    String        m_rateTitle;
    String        m_rateSuffix;
    /**
     * Instance initializers run after the static block, so strings[52] already holds its value
     * when this format is built.
     */
    DecimalFormat m_rateFormat                 = new DecimalFormat(strings[52]);
    
    /**
     * Set by startUpdateTitleThread; both timeout close paths stop it and set it back to null, so
     * a second stop is skipped.
     */
    JFrameVirtualMedia$UpdateTitleThread m_updateTitleThread;
    
    static
    {
        // The array size must equal the number of assignments below (85); one extra entry would
        // throw during class initialization and make the class unusable.
        strings = new String[85];
        int i = 0;
        
        // TRACE_CONTEXT is decoded before the indexed entries and does not take one of the 85
        // slots.
        TRACE_CONTEXT   = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        strings[i++]    = decode(toChars(""));
        
        // System.getProperty returns the second argument when the named property is not set, so
        // c.a always receives a non-null first argument.
        RES = c.a(System.getProperty(decode(toChars("")), decode(toChars(""))));
    }

    /**
     * Constructs the virtual media window.
     */
    public JFrameVirtualMedia(SessionParameters sessionParameters, LocalDrives localDrives, boolean z, String s)
    {
        // The DropTarget is created before jbInit, so drag events can reach this window as soon as
        // it becomes visible.
        b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[49]);
        // enable Drag and Drop.
        
        new DropTarget(this, this);
        // Both references are stored before jbInit and replaceTable, which build table models from
        // this window.
        m_sessionParameters = sessionParameters;
        m_localDrives = localDrives;
        b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[55]);
        setIconImage(Icons.getImageIcon(4).getImage());
        b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[53]);
        try
        {
            // Builds the panels and buttons; it must run before the column setup below because
            // replaceTable installs the model whose column names the getColumn calls look up.
            jbInit();
            // With auto-create on, installing the first model creates the TableColumns that the
            // renderers and widths below are attached to.
            jTableClientView.setAutoCreateColumnsFromModel(true);
            // Auto-resize is off so the fixed widths of 400, 50 and 70 pixels hold and a
            // horizontal scroll bar appears instead of squeezed columns.
            jTableClientView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            jTableClientView.getTableHeader().setReorderingAllowed(false);
            jTableClientView.getTableHeader().setResizingAllowed(true);
            replaceTable();
            
            jTableClientView.setShowHorizontalLines(false);
            jTableClientView.setShowVerticalLines(false);
            jTableClientView.setOpaque(true);
            
            // getColumn throws IllegalArgumentException when no column has that header, which
            // would skip the rest of this setup and land in the catch below.
            jTableClientView.getColumn(strings[54]).setCellRenderer(new JFrameVirtualMedia$TableCellRendererClient(this));
            jTableClientView.getColumn(strings[54]).setMinWidth(400);
            jTableClientView.getColumn(strings[54]).setWidth(400);
            
            jTableClientView.getColumn(strings[50]).setCellRenderer(new JFrameVirtualMedia$TableCellRendererClient(this));
            jTableClientView.getColumn(strings[50]).setMinWidth(50);
            jTableClientView.getColumn(strings[50]).setWidth(50);
            
            jTableClientView.getColumn(strings[51]).setCellRenderer(new JFrameVirtualMedia$TableCellRendererClient(this));
            jTableClientView.getColumn(strings[51]).setMinWidth(70);
            jTableClientView.getColumn(strings[51]).setWidth(70);
            
            // One header renderer instance is shared by all three client columns.
            JFrameVirtualMedia$TableHeaderRendererClient tableHeaderRendererClient = new JFrameVirtualMedia$TableHeaderRendererClient(this);
            JFrameVirtualMedia$TableHeaderRendererClient tableHeaderRenderer = tableHeaderRendererClient;
            
            jTableClientView.getColumn(strings[50]).setHeaderRenderer(tableHeaderRenderer);
            jTableClientView.getColumn(strings[51]).setHeaderRenderer(tableHeaderRenderer);
            jTableClientView.getColumn(strings[54]).setHeaderRenderer(tableHeaderRenderer);
            
            jTableClientView.setRowHeight(20);
            jTableClientView.setSelectionBackground(Color.blue);
            jTableClientView.setBackground(Color.white);
            jScrollPaneClientView.getViewport().setBackground(Color.white);
            jTableClientView.setVisible(true);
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
            // Packs after the tables are configured, so the window size accounts for the column
            // widths and row height set above.
            pack();
            setResizable(false);
            // The frame does not close itself; a close request only has an effect through the
            // window listener added below.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            jTableDetailsView.addKeyListener(new JFrameVirtualMedia$1(this));
            
            jTableClientView.addKeyListener(new JFrameVirtualMedia$2(this));
            
            addFocusListener(new JFrameVirtualMedia$3(this));
            
            // the window closing event is handled by this listener
            addWindowListener(new JFrameVirtualMedia$4(this));
        }
        catch (Exception e)
        {
            // Any failure during setup is only printed, leaving the window partly configured but
            // still constructed.
            e.printStackTrace();
        }
        
    }

    /**
     * Scheduled on reconnectTimer by showDisconnectMsg; both are cancelled before a new pair is
     * made and again by doReconnectActions.
     */
    TimerTask reconTimerTask=null;
    Timer reconnectTimer=null;
    JFrameVirtualMedia$ThreadUpdate threadUpdate;
    /**
     * True while the reconnect message panel is shown in place of the normal label panel.
     */
    boolean          reconnectMode     = false;
    /**
     * 180000 milliseconds is 180 seconds, so the reconnect task fires three minutes after a
     * simulated disconnect unless cancelled first.
     */
    private final long RECONNECT_TIMER_TIMEOUT = 180000L;
    /*
     * Key handling while the client table has the focus.
     */
    void this_ClientkeyPressed(KeyEvent key)
    {
        if (key.getKeyChar() == '\t')
        {
            key.consume();
            // An exact match on SHIFT_DOWN_MASK means Shift+Tab goes back, while Shift+Ctrl+Tab or
            // plain Tab goes forward to the exit button.
            if (key.getModifiersEx() == InputEvent.SHIFT_DOWN_MASK)
            {
                // The previous focus stop depends on the layout: USB reset when the details pane
                // is open, otherwise the details button.
                if (m_bDetailsShowing)
                {
                    jButtonUsbReset.requestFocus();
                }
                else
                {
                    jButtonDetails.requestFocus();
                }
            }
            else
            {
                jButtonExit.requestFocus();
            }
        }
        // Consuming Right and Enter in keyPressed keeps JTable's key bindings from moving the cell
        // selection.
        if (key.getKeyCode() == KeyEvent.VK_RIGHT || key.getKeyCode() == KeyEvent.VK_ENTER)
        {
            key.consume();
        }
    }

    /*
     * Key handling while the details table has the focus.
     */
    void this_DetailskeyPressed(KeyEvent key)
    {
        if (key.getKeyChar() == '\t')
        {
            key.consume();
            if (key.getModifiersEx() == InputEvent.SHIFT_DOWN_MASK)
            {
                jButtonDetails.requestFocus();
            }
            else
            {
                jButtonUsbReset.requestFocus();
            }
        }
        // Right and Enter are consumed for the same reason as in the client table.
        if (key.getKeyCode() == KeyEvent.VK_RIGHT || key.getKeyCode() == KeyEvent.VK_ENTER)
        {
            key.consume();
        }
    }


    /**
     * Returns true when the window was shut down, false when the user declined in the confirmation
     * dialog.
     */
    public boolean closeWindow()
    {
        b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[6]);
        boolean bResult = true;
        if (didUserConfirmOnClose())
        {
            b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[5]);
            // The session is terminated before the frame is hidden and disposed, so callbacks no
            // longer target a live window.
            m_applianceSession.terminate();
            setVisible(false);
            dispose();
        }
        else
        {
            b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[4]);
            bResult = false;
        }
        return bResult;
    }

    /**
     * @return whether user clicked "yes" for confirm dialog.
     */
    private boolean didUserConfirmOnClose()
    {
        // With no mapped drives no dialog is shown and closing goes ahead.
        boolean didUserConfirm = true;
        int numberOfMappedDrives = m_localDrives.getNumberOfMappedDrives();
        
        if (numberOfMappedDrives > 0)
        {
            // The count is passed as a String so MessageFormat inserts it as is; as an Integer,
            // 1000 would be formatted as "1,000".
            Object [] args = { "" + numberOfMappedDrives };
            String dlgStr = RES.b(strings[78]);
            String msg = MessageFormat.format(dlgStr, args);
            int selectedOption = JOptionPane.showConfirmDialog(this,
                    msg,
                    RES.b(strings[79]),  // title
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // Any answer other than Yes, including closing the dialog, counts as declined.
            didUserConfirm = (selectedOption == JOptionPane.YES_OPTION);
        }
        return didUserConfirm;
    }
    
    /**
     * Accepts a dropped file list (or URI text), adds image files as drives, sends directories to
     * createImage and reports other files; problems are printed rather than rethrown.
     */
    public void drop(DropTargetDropEvent drop)
    {
        DataFlavor valtarexUriFlavor = null;
        try
        {
            // The DataFlavor constructor can throw for a bad MIME string; that is caught by the
            // general catch at the end.
            valtarexUriFlavor = new DataFlavor(strings[38]);
            
            b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[42]);
            java.util.List<?> files = null;
            // The platform file list flavor is tried first; the URI text flavor is only used when
            // no file list is offered.
            if (drop.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            {
                // acceptDrop must be called before getTransferData, as java.awt.dnd requires.
                drop.acceptDrop(DnDConstants.ACTION_COPY);
                files = (java.util.List<?>) drop.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            }
            else if (drop.isDataFlavorSupported(valtarexUriFlavor))
            {
                b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[35]);
                drop.acceptDrop(DnDConstants.ACTION_COPY);
                String uriString = (String) drop.getTransferable().getTransferData(valtarexUriFlavor);
                // The URI text is turned into Files; a null result falls through to the rejected
                // branch below.
                files = textURIListToFileList(uriString);
            }
            
            if (files != null)
            {
                // The drop is reported complete before the files are processed, so the dialogs
                // below do not hold the drag operation open.
                drop.dropComplete(true);
                
                // Files are handled in list order, and each return inside the loop ends
                // processing, so a duplicate or failing file stops all files after it.
                for (int i = 0; i < files.size(); i++)
                {
                    File fileBeingDropped = (File) files.get(i);
                    String absoluteFilePath = fileBeingDropped.getAbsolutePath();
                    String filename = fileBeingDropped.getName().toLowerCase();
                    
                    // Names are lowercased first, so an upper-case extension matches the same
                    // RES.b text.
                    if (filename.endsWith(RES.b(strings[22])) ||
                        filename.endsWith(RES.b(strings[27])))
                    {
                        b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[40]);
                        // These defaults only matter if neither extension matches, which the
                        // enclosing condition already rules out.
                        int driveType = -1;
                        int blockSize = 512;
                        if (filename.endsWith(RES.b(strings[22])))
                        {
                            // Type 5 uses 2048-byte blocks and type 6 uses 512-byte blocks; the
                            // same pairing is used in actionPerformedAddImage.
                            driveType = 5;
                            blockSize = 2048;
                        }
                        else if (filename.endsWith(RES.b(strings[27])))
                        {
                            driveType = 6;
                            blockSize = 512;
                        }
                        else
                        {
                            // Do not acknowledge this drag action.
                        return;
                    }
                    
                        try
                        {
                            // The same absolute path is never added twice; a repeat shows an
                            // information message and ends the drop.
                            if (m_localDrives.isFileAlreadyInList(fileBeingDropped.getAbsolutePath()))
                            {
                                String title = RES.b(strings[41]);
                                String msg = RES.b(strings[34]);
                                JOptionPane.showMessageDialog(this, JMessageDialog.fixTitle(msg, title),
                                                              msg, JOptionPane.INFORMATION_MESSAGE);
                                return;
                            }
                            
                            // The block count is the file length divided by the block size,
                            // truncated: a 4,194,304-byte file of type 5 gives 2048 blocks, and a
                            // 1000-byte file of type 6 gives 1.
                            m_localDrives.addDriveFromImageFile(
                                    driveType,
                                    fileBeingDropped.getAbsolutePath(),
                                    blockSize,
                                    (int) (fileBeingDropped.length() / blockSize));
                        }
                        catch (f sme)
                        {
                            String title = RES.b(strings[44]);
                            JOptionPane.showMessageDialog(this, JMessageDialog.fixTitle(title, RES.b(strings[43])),
                                    title, JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        
                        // Update the client side image list
                        jTableClientView.setAutoCreateColumnsFromModel(false);
                        replaceTable();
                    }
                    else if (fileBeingDropped.isDirectory())
                        {
                            m_localDrives.createImage(this, absoluteFilePath);
                        }
                        else
                        {
                            // Any other file only produces a message naming the lowercased file
                            // name.
                            String title = MessageFormat.format(RES.b(strings[39]), filename);
                    String msg = RES.b(strings[37]);
                            JOptionPane.showMessageDialog(this, JMessageDialog.fixTitle(msg, title),
                                    msg, JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
            else
            {
                b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[36]);
                // Reports the drop as failed when neither flavor was available.
                drop.dropComplete(false);
            }
        }
        catch (IOException ioe)
        {
            // I/O and flavor errors while reading the transfer data are only printed.
            ioe.printStackTrace();
        }
        catch (UnsupportedFlavorException ufe)
        {
            ufe.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        }
    
    
    /**
     * Splits the text on the delimiters in strings[65] and turns each token into a File through
     * java.net.URI; a token that is not a valid URI, or a URI that File rejects, sets the result
     * to null.
     */
    private static java.util.List textURIListToFileList(String data)
        {
            int guard = a_2;
            // Capacity 1 is only a starting size; the list grows with each accepted token.
            List list = new ArrayList(1);
        for (StringTokenizer st = new StringTokenizer(data, strings[65]); st.hasMoreTokens();)
            {
            String s = st.nextToken();
            if (!s.startsWith(""))
                    try
                    {
                        URI uri = new URI(s);
                        File file = new File(uri);
                        list.add(file);
                    }
                    catch (URISyntaxException e)
                    {
                        list = null;
                    }
                catch (IllegalArgumentException e)
                    {
                        list = null;
                    }
                if (guard != 0)
                    break;
            }
        return list;
        }
    
    
    /**
     * Decides from the transfer data alone whether the current drag may drop here; it is called by
     * dragEnter, dragOver and dropActionChanged.
     */
    public boolean isDragAcceptable(DropTargetDragEvent drag)
    {
        boolean accept = false;
        
        DataFlavor valtarexUriFlavor = null;
        try
        {
            // If the URI flavor cannot be built, every drag is rejected.
            valtarexUriFlavor = new DataFlavor(strings[38]);
        }
        catch (Exception e)
        {
            return false;
        }
        
        Object tobject = null;
        java.util.List<?> files = null;
        if (drag.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
            b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[72]);
            
            Transferable tobj = drag.getTransferable();
            
            try
            {
                // When com.valtarex.lib.e.b.e() returns true, the drag is accepted before the file
                // list is read.
                if (com.valtarex.lib.e.b.e())
                {
                    drag.acceptDrag(DnDConstants.ACTION_COPY);
                }
                files = (java.util.List<?>) tobj.getTransferData(DataFlavor.javaFileListFlavor);
                // A file list that cannot be read yet is accepted here; drop checks the data again
                // when it arrives.
                if (files == null)
                {
                    b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[71]);
                    accept = true;
            }
            else
            {
                    // Otherwise each file must pass isListValid.
                    accept = isListValid(files);
                }
            }
            catch (UnsupportedFlavorException e)
            {
                accept = false;
            }
            catch (IOException e)
            {
                accept = false;
            }
        }
        else if (drag.isDataFlavorSupported(valtarexUriFlavor))
        {
            b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[69]);
            Transferable tobj = drag.getTransferable();
            try
            {
                String uriString = (String) tobj.getTransferData(valtarexUriFlavor);
                // A URI text that fails to convert yields null, and isListValid rejects null.
                files = textURIListToFileList(uriString);
            
                accept = isListValid(files);
            }
            catch (UnsupportedFlavorException e)
            {
                accept = false;
            }
            catch (IOException e)
            {
                accept = false;
            }
        }
        else
        {
            // Any other flavor is rejected.
            b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[70]);
            accept = false;
        }
        
        return accept;
    }

    /**
     * Returns false for a null or empty list; files with either image extension pass, a directory
     * passes only when its absolute path equals its canonical path, and any other file passes only
     * when its absolute path starts with strings[20].
     */
    boolean isListValid(List files)
    {
        int guard = a_2;
        if (files == null)
        {
            return false;
        }
        if (files.isEmpty())
        {
            return false; 
        }

        boolean rval = true;
        
        for (int i = 0; i < files.size(); i++)
        {
            File file = (File) files.get(i);
            String filename = file.getName().toLowerCase();

            // check extension
            if (!filename.endsWith(RES.b(strings[22])) && !filename.endsWith(RES.b(strings[27])))
            {
                b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[26] + filename);
                if (file.isDirectory())
                {
                    b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[25] + filename);
                    String abspath = file.getAbsolutePath();
                    String canpath = null;
                    try
                    {
                        // getCanonicalPath resolves links and dots; failing to compute it rejects
                        // the whole list.
                        canpath = file.getCanonicalPath();
                    }
                    catch (Exception e)
                    {
                        return false;
                    }
                    b.a(JFrameVirtualMedia.TRACE_CONTEXT,
                            strings[24] + abspath + strings[23] + canpath);
                    // A directory reached through a symbolic link, or a path with a "." or ".."
                    // segment, has a canonical path different from its absolute path and so fails.
                    if (!abspath.equals(canpath))
                    {
                        rval = false;
                        if (guard == 0)
                            // no links allowed in directory
                            break; // shortcut
                    }
                }
                else
                {
                    b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[21] + filename);
                    // A non-image file is only allowed when its absolute path begins with
                    // strings[20].
                    if (!file.getAbsolutePath().startsWith(strings[20]))
                    {
                        rval = false;
                        if (guard == 0)
                            break;// shortcut
                    }
                }
            }
            if (guard != 0)
                break;
        }
        return rval;
    }
    /**
     * A drag that fails the check is rejected as it enters the window.
     */
    public void dragEnter(DropTargetDragEvent drag)
    {
        if (!isDragAcceptable(drag))
        {
            drag.rejectDrag();
        }
    }
    /**
     * Nothing is held per drag, so leaving needs no cleanup.
     */
    public void dragExit(DropTargetEvent drag)
    {
    }
    /**
     * Repeated for every movement, so the transfer data is read again each time.
     */
    public void dragOver(DropTargetDragEvent drag)
    {
        if (!isDragAcceptable(drag))
        {
            drag.rejectDrag();
        }
    }
    /**
     * Changing the drop action (for example with a modifier key) re-runs the same check.
     */
    public void dropActionChanged(DropTargetDragEvent drag)
    {
        if (!isDragAcceptable(drag))
        {
            drag.rejectDrag();
        }
    }
    
    /*
     * @see com.valtarex.vm.abstractJFrameVM#init(com.valtarex.vm.ApplianceSession)
     */
    public void init(ApplianceSession applianceSession)
    {
        int guard = a_2;
        
        m_applianceSession = applianceSession;
        // The session gets this window as its parent before any listener is registered.
        m_applianceSession.setParent(this);
        b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[33]);
        m_applianceSession.registerDiskMappingListener(this);
        m_applianceSession.registerLocalDriveChangeListener(this);
        // The raw title is URL-decoded with the platform default encoding, then numeric character
        // references in it are replaced by EntityDecode.
        setTitle(EntityDecode(new StringBuffer(URLDecoder.decode(m_sessionParameters.m_szTitle)).toString()));
        // The thread is kept in m_updateTitleThread so the timeout close paths can stop it.
        startUpdateTitleThread();
        
        // The details model is created here, so getColumn below finds the details headers only
        // after this assignment.
        m_modelClientDetails = new JFrameVirtualMedia$TableModelDetails(this);
        jTableDetailsView.setModel(m_modelClientDetails);
        JFrameVirtualMedia$TableCellRendererDetails tableCellRendererDetails = new JFrameVirtualMedia$TableCellRendererDetails(this);
        JFrameVirtualMedia$TableCellRendererDetails tableCellRenderer = tableCellRendererDetails;
        // Each details column gets the shared cell renderer and a fixed width: 100, 150 and three
        // times 75 pixels.
        jTableDetailsView.getColumn(strings[32]).setCellRenderer(tableCellRenderer);
        jTableDetailsView.getColumn(strings[32]).setMinWidth(100);
        jTableDetailsView.getColumn(strings[32]).setWidth(100);
        
        jTableDetailsView.getColumn(strings[28]).setCellRenderer(tableCellRenderer);
        jTableDetailsView.getColumn(strings[28]).setMinWidth(150);
        jTableDetailsView.getColumn(strings[28]).setWidth(150);
        
        jTableDetailsView.getColumn(strings[31]).setCellRenderer(tableCellRenderer);
        jTableDetailsView.getColumn(strings[31]).setMinWidth(75);
        jTableDetailsView.getColumn(strings[31]).setWidth(75);
        
        jTableDetailsView.getColumn(strings[29]).setCellRenderer(tableCellRenderer);
        jTableDetailsView.getColumn(strings[29]).setMinWidth(75);
        jTableDetailsView.getColumn(strings[29]).setWidth(75);
        
        jTableDetailsView.getColumn(strings[30]).setCellRenderer(tableCellRenderer);
        jTableDetailsView.getColumn(strings[30]).setMinWidth(75);
        jTableDetailsView.getColumn(strings[30]).setWidth(75);
        
        // One header renderer instance serves all five details columns.
        JFrameVirtualMedia$TableHeaderRendererDetails tableHeaderRendererDetails = new JFrameVirtualMedia$TableHeaderRendererDetails(this);
        JFrameVirtualMedia$TableHeaderRendererDetails tableHeaderRenderer = tableHeaderRendererDetails;
        
        jTableDetailsView.getColumn(strings[32]).setHeaderRenderer(tableHeaderRenderer);
        jTableDetailsView.getColumn(strings[28]).setHeaderRenderer(tableHeaderRenderer);
        jTableDetailsView.getColumn(strings[31]).setHeaderRenderer(tableHeaderRenderer);
        jTableDetailsView.getColumn(strings[29]).setHeaderRenderer(tableHeaderRenderer);
        jTableDetailsView.getColumn(strings[30]).setHeaderRenderer(tableHeaderRenderer);
        
        jTableDetailsView.setRowHeight(20);
        jTableDetailsView.setSelectionBackground(Color.blue);
        jTableDetailsView.setBackground(Color.white);
        jTableDetailsView.setVisible(true);
        
        // load vdisk info listener into application session
        // so that application session will notify VirtualMedia
        // upon vdisk info update
        b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[33]);
        m_applianceSession.registerVDiskInfoListener(this);
        m_applianceSession.registerDiskMappingListener(this);
        m_applianceSession.registerLocalDriveChangeListener(this);
        // The update thread starts only after every listener is registered; setApplianceSession
        // starts a fresh one after a reconnect.
        threadUpdate = new JFrameVirtualMedia$ThreadUpdate(this, null);
        threadUpdate.start();
        if (guard != 0)
        {
            a.c = !a.c;
        }
    }

    /**
     * Replaces each match of the pattern in strings[3] with the character whose decimal code lies
     * between the first two and the last character of the match.
     */
    private String EntityDecode(String sz)
    {
        int guard = a_2;
        String  szResult     = sz;
        Pattern pattern      = Pattern.compile(strings[3]);
        Matcher matcher      = pattern.matcher(sz);
        
        while (matcher.find())
        {
            StringBuffer buf = new StringBuffer();
            // The code point is the match without its first two and last characters: a 5-character
            // match whose middle is 65 becomes the character 'A'. A middle part that is not a
            // decimal number throws NumberFormatException to the caller.
            buf.append((char) Integer.parseInt(sz.substring(matcher.start() + 2, matcher.end() - 1)));
            // Positions come from the original sz, while replacements go into szResult, so
            // replacing every occurrence of one match also covers its later repeats.
            szResult = szResult.replaceAll(sz.substring(matcher.start(), matcher.end()), buf.toString());
            if (guard != 0)
                break;
        }
        return szResult;
    }

    /*
     * This method is called by ApplianceSession during disk mapping change.
     */
    public void listenerDiskMapping(int unitNum, int mediaType, boolean isMounted)
    {
        // Called by the session on a mapping change; the local drive index is worked out here and
        // the table update runs on the event thread.
        b.a(JFrameVirtualMedia.TRACE_CONTEXT,
                strings[81] + unitNum + strings[83] + isMounted);
        int idx = -1;
        // The local drive is only looked up on unmount; for a mount, or when no local drive
        // matches, idx stays -1.
        if (!isMounted)
        {
            LocalDrive aLocalDrive = m_localDrives.getRemoteDriveToLocalDriveMapping( unitNum);
            if (aLocalDrive != null)
            {
                idx = m_localDrives.getIndexOfLocalDrive(aLocalDrive);
                b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[82] + idx);
            }
            else
            {
                b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[80]);
            }
        }
        
        // Unit number, mount state and index are captured now, so the event-thread task sees the
        // values from the time of the callback.
        SwingUtilities.invokeLater(new JFrameVirtualMedia$5(this, unitNum, isMounted, idx));
    }

    /**
     * Each local drive callback only schedules work on the event thread and returns.
     */
    public void listenerLocalDriveAdded()
    {
        b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[47]);
        SwingUtilities.invokeLater(new JFrameVirtualMedia$6(this));
    }

    /**
     * This overload ignores its arguments; the no-argument listenerLocalDriveRemoved does the
     * work.
     */
    public void listenerLocalDriveRemoved(final int driveNumberInLocalDriveList, final boolean isMounted)
    {
        
        // Do nothing
        
    }

    public void listenerLocalDriveRemoved()
    {
        b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[73]);
        SwingUtilities.invokeLater(new JFrameVirtualMedia$7(this));
    }

    public void listenerLocalDriveChanged()
    {
        b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[48]);
        SwingUtilities.invokeLater(new JFrameVirtualMedia$8(this));
    }

    // ****************************************************************************
    // interface for updating vdisk info - InterfaceVDiskInfoListener
    // ****************************************************************************

    private Object[][] oldVirtualMappings;
    /**
     * Snapshot of the type (column 0) and status (column 1) of each remote drive, used to tell
     * when the details list has changed.
     */
    private Object detailsData[][] = new Object[1][1];
    /**
     * Compares the session's remote drives with the snapshot and rebuilds the snapshot when the
     * count, any type or any status differs.
     */
    public void listenerVDiskInfo()
    {
        int guard = a_2;
        // determine if the list of VDisks needs to be reloaded because items were
        // added or removed
        boolean bMustReloadVDisks = false;
        
        // check number of mappings
        int numberOfMappings = m_applianceSession.getNumberRemoteDrives();
        // A different count needs no per-drive check: a 2-row snapshot against 3 reported drives
        // reloads at once.
        if (detailsData.length != numberOfMappings)
        {
            bMustReloadVDisks = true;
        }
        else
        {
            // true if loop should be escaped
            boolean bExitLoop = false;
            // Stops at the first difference: with 2 drives where only drive 1 changed status,
            // drive 0 matches, drive 1 differs, and the loop ends.
            for (int i = 0; i < numberOfMappings && !bExitLoop; i++)
            {
                int oldType = ((Integer) detailsData[i][0]).intValue();
                int newType = m_applianceSession.getRemoteDriveType(i);
                if (newType != oldType)
                {
                    bMustReloadVDisks = true;
                    bExitLoop = true;
                }
                else
                {
                    int oldStatus = ((Integer) detailsData[i][1]).intValue();
                    int newStatus = m_applianceSession.getRemoteDriveStatus(i);
                    if (newStatus != oldStatus)
                    {
                        bMustReloadVDisks = true;
                        bExitLoop = true;
                    }
                }
            }
        }
        
        if (bMustReloadVDisks)
        {
            // get rid of details table
            if (m_modelClientDetails != null)
            {
                // The details model drops its old rows before the snapshot is rebuilt.
                m_modelClientDetails.resetVDiskInfo();
            }
            
            // reserve a place to receive all the relevant information
            detailsData = new Object[numberOfMappings][2];
            for (int idx = 0; idx < numberOfMappings; idx++)
            {
                detailsData[idx][0] = new Integer(m_applianceSession.getRemoteDriveType(idx));
                detailsData[idx][1] = new Integer(m_applianceSession.getRemoteDriveStatus(idx));
                if (guard != 0)
                    break;
            }
        }
    }

    /*
     * Marks the row of the given drive as read only.
     */
    public void setReadOnly(int driveNumber)
    {
        int guard = a_2;
        b.a(strings[45], strings[46] + driveNumber + "");
        JFrameVirtualMedia$TableModelClient model = (JFrameVirtualMedia$TableModelClient) jTableClientView.getModel();
        int size = model.getRowCount();
        // Model row i is matched to local drive i, so this depends on the model rows and
        // m_localDrives sharing the same order.
        for (int i = 0; i < size; i++)
        {
            LocalDrive aLocalDrive = m_localDrives.getLocalDriveByIndex(i);
         if (aLocalDrive != null && aLocalDrive.getDriveNumber() == driveNumber)
         {
            model.setValueAt(new Boolean(true), i, 1);
            break;
         }
            if (guard != 0)
                break;
        }
    }

    /*
     * Marks the row of the given drive as read write.
     */
    public void setReadWrite(int driveNumber)
    {
        int guard = a_2;
        b.a(strings[45], strings[75] + driveNumber + "");
        JFrameVirtualMedia$TableModelClient model = (JFrameVirtualMedia$TableModelClient) jTableClientView.getModel();
        int size = model.getRowCount();
        for (int i = 0; i < size; i++)
        {
            LocalDrive aLocalDrive = m_localDrives.getLocalDriveByIndex(i);
         if (aLocalDrive != null && aLocalDrive.getDriveNumber() == driveNumber)
         {
            model.setValueAt(new Boolean(false), i, 1);
            break;
        }
            if (guard != 0)
                break;
        }
    }

    /**
     * The label is the title, the rate formatted with the pattern in strings[52], then the suffix.
     */
    public void setRateLabel(double dRate)
    {
        jLabelRate.setText(m_rateTitle + m_rateFormat.format(dRate) + m_rateSuffix);
    }

    public void setReserveEnabled(boolean enabled)
    {
        jCheckBoxReserveKVM.setEnabled(enabled);
    }

    /**
     * The lock state change is applied later on the event thread, so it may be called from any
     * thread.
     */
    public void setLockState(boolean powerOnState)
    {
        SwingUtilities.invokeLater(new JFrameVirtualMedia$9(this, powerOnState));
    }

    /**
     * Creates the widgets, their texts and listeners, and the grid-bag layout; the details pane
     * widgets are added but stay hidden.
     */
    private void jbInit() throws Exception
    {
        setResizable(false);
        panel1.setLayout(gridBagLayout3);
        jPanelButtons.setLayout(gridBagLayout2);
        jPanelDetailsButtons.setLayout(gridBagLayout1);
        labelPanel.setLayout(new GridBagLayout());
        reconlabelPanel.setLayout(new GridBagLayout());
        // The suffix is read before setRateLabel(0.0) so the first label text already ends with
        // it.
        m_rateSuffix     = RES.b(strings[14]);
        setRateLabel(0.0);
        
        jLabelClientView.setText(RES.b(strings[7]));
        reconClientViewLabel.setText(RES.b(strings[7]));
        reconnectLabel.setText(RES.b(strings[19]));
        reconnectLabel.setForeground(Color.red);
        
        jLabelDetails.setText(RES.b(strings[16]));
        jButtonExit.setText(RES.b(strings[12]));
        jButtonExit.addActionListener(new JFrameVirtualMedia$10(this));
        
        jLabelStatusIndicator.setIcon(
                Icons.getIcon(6));
        jLabelStatusIndicator.setToolTipText(RES.b(strings[11]));
        
        jButtonCreateImage.setText(RES.b(strings[8]));
        jButtonCreateImage.addActionListener(new JFrameVirtualMedia$11(this));
        
        jButtonAddImage.setText(RES.b(strings[18]));
        jButtonAddImage.addActionListener(new JFrameVirtualMedia$12(this));
        
        jButtonRemoveImage.setText(RES.b(strings[17]));
        // Remove starts disabled; actionPerformedRemoveImage disables it again after a removal.
        jButtonRemoveImage.setEnabled(false);
        jButtonRemoveImage.addActionListener(new JFrameVirtualMedia$13(this));
        
        jButtonHelp.setText(RES.b(strings[13]));
        jButtonHelp.addActionListener(new JFrameVirtualMedia$14(this));
        
        jButtonDetails.setText(RES.b(strings[16]));
        jButtonDetails.setHorizontalTextPosition(SwingUtilities.LEFT);
        
        try
        {
            // strings[10] is the icon for the collapsed state, the same one hideDeatilsPane
            // restores; a failed load is passed to b.a and the button keeps no icon.
            ImageIcon tempIcon = new ImageIcon(JFrameVirtualMedia.class.getResource(strings[10]));
            
            jButtonDetails.setIcon(tempIcon);
        }
        catch (Exception e)
        {
            b.a(TRACE_CONTEXT,
                                     e.getMessage(),
                                     e);
        }
        
        // The reserve checkbox starts disabled until setReserveEnabled is called.
        jCheckBoxReserveKVM.setEnabled(false);
        
        jButtonDetails.addActionListener(new JFrameVirtualMedia$15(this));
        
        jCheckBoxReserveKVM.setText(RES.b(strings[15]));
        jCheckBoxReserveKVM.addActionListener(new JFrameVirtualMedia$16(this));
        
        jButtonUsbReset.setText(RES.b(strings[9]));
        jButtonUsbReset.addActionListener(new JFrameVirtualMedia$17(this));
        
        getContentPane().setLayout(gridBagLayout4);
        getContentPane().add(panel1,
                             new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                    new Insets(0, 0, 0, 0), 0, -1));
        
        
        // The negative internal padding (-66, -300) makes the scroll pane ask for less than its
        // preferred size, which keeps the packed window compact.
        panel1.add(jScrollPaneClientView, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 19, 6, 0), -66, -300));
        labelPanel.add(jLabelClientView, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(4, 2, 2, 259), 45, 0));
        
        reconlabelPanel.add(reconClientViewLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(4, 2, 2, 0), 45, 0));
        
        reconlabelPanel.add(reconnectLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.BOTH,
                new Insets(4, 6, 0, 2), 45, 0));
        
        panel1.add(labelPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(12, 0, 0, 10), 38, 1));
        panel1.add(jPanelButtons, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 12), 0, 0));
        jScrollPaneClientView.getViewport().add(jTableClientView, null);
        jScrollPaneDetailsView.getViewport().add(jTableDetailsView, null);
        jPanelButtons.add(jButtonExit,new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(4, 6, 0, 2), 45, 0));
        // Rows 0 and 1 hold the top area and the exit button, so the optional buttons start at row
        // 2.
        int rowIndex = 2;
        if (false)
        {
            jPanelButtons.add(jButtonCreateImage,
                              new GridBagConstraints(0, rowIndex++, 1, 1, 0.0, 0.0,
                                                     GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                     new Insets(6, 6, 0, 2), 21, 0));
        }
        // Add takes row 2 and Remove row 3, leaving rowIndex at 4.
        jPanelButtons.add(jButtonAddImage,
                          new GridBagConstraints(0, rowIndex++, 1, 1, 0.0, 0.0,
                                                 GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                 new Insets(6, 6, 0, 2), 21, 0));
        jPanelButtons.add(jButtonRemoveImage,
                          new GridBagConstraints(0, rowIndex++, 1, 1, 0.0, 0.0,
                                                 GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                 new Insets(6, 6, 0, 2), 21, 0));
        // The details button sits at the fixed row 5, so row 4 stays empty and the button keeps
        // its position.
        jPanelButtons.add(jButtonDetails,
                           new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(6, 6, 19, 2), 13, 0));
                
        // Details pane and its buttons, hidden until the details button is pressed
        jScrollPaneDetailsView.setVisible(false);
        jLabelDetails.setVisible(false);
        jPanelDetailsButtons.setVisible(false);
        jButtonUsbReset.setVisible(false);
        jCheckBoxReserveKVM.setVisible(false);
        
        // The details table goes in row 3 under its label in row 2, beside the details buttons in
        // column 1.
        panel1.add(jScrollPaneDetailsView, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 19, 12, 0), -66, -317));
        panel1.add(jLabelDetails, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(11, 19, 0, 316), 40, 1));
        panel1.add(jPanelDetailsButtons, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 12), 0, 0));
        jPanelDetailsButtons.add(jButtonUsbReset, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(24, 6, 0, 2), 23, 0));
    }

    /**
     * Resolves the help entry from the bundle named in strings[61] and passes m_szHelpURL joined
     * with it to e.b.
     */
    private void Help_ActionListener(ActionEvent event)
    {
        ResourceBundle helpBundle = null;
        try
        {
            b.a(strings[59], strings[58]);
            helpBundle = ResourceBundle.getBundle(strings[61]);
            b.a(strings[59], strings[56]);
        }
        catch (Exception ex)
        {
            // If the bundle cannot be loaded, helpBundle stays null, the next block then throws
            // and reaches its catch, and nothing is passed to e.b.
            b.b(strings[59],
                                   strings[62]);
        }
        try
        {
            e.b(m_szHelpURL + "" + helpBundle.getString(strings[60]));
        }
        catch (Exception ex)
        {
            b.a(strings[59],
                                     strings[57],
                                     ex);
        }
    }

    /**
     * Hides every details widget, restores the collapsed icon and packs the frame so the window
     * shrinks back.
     */
    public void hideDeatilsPane()
    {
        jScrollPaneDetailsView.setVisible(false);
        jLabelDetails.setVisible(false);
        jPanelDetailsButtons.setVisible(false);
        jButtonUsbReset.setVisible(false);
        jCheckBoxReserveKVM.setVisible(false);
        
        try
        {
            ImageIcon tempIcon = new ImageIcon(JFrameVirtualMedia.class.getResource(strings[10]));
            
            jButtonDetails.setIcon(tempIcon);
        }
        catch (Exception e)
        {
            b.a(TRACE_CONTEXT,
                                     e.getMessage(),
                                     e);
        }
        
        // pack runs before the flag is cleared, so the size already reflects the hidden pane.
        pack();
        m_bDetailsShowing = false;
    }

    /**
     * Toggles the details pane: when it is showing it is hidden and the method returns; otherwise
     * the widgets are shown, the expanded icon from strings[66] is set and the frame is packed
     * larger.
     */
    public void handleDetailsPane()
    {
        int guard = a_2;
        if (m_bDetailsShowing)
        {
            hideDeatilsPane();
            if (guard == 0)
            {
                pack();
                return;
            }
        }
        jScrollPaneDetailsView.setVisible(true);
        jLabelDetails.setVisible(true);
        jPanelDetailsButtons.setVisible(true);
        jButtonUsbReset.setVisible(true);
        // The reserve checkbox only appears when the option named by strings[67] is true; it is
        // false when the option is absent.
        jCheckBoxReserveKVM.setVisible(OptionsFile.getBoolean(strings[67], false));
        
        try
        {
            ImageIcon tempIcon = new ImageIcon(JFrameVirtualMedia.class.getResource(strings[66]));
            
            jButtonDetails.setIcon(tempIcon);
        }
        catch (Exception e)
        {
            b.a(TRACE_CONTEXT,
                                     e.getMessage(),
                                     e);
        }
        
        // The flag is set before pack, and the Tab handlers read it to pick the previous focus
        // stop.
        m_bDetailsShowing = true;
        pack();
    }

    /**
     * Used after a reconnect: it attaches the new session, reregisters the mapping and details
     * listeners, reloads the details model and starts a new update thread.
     */
    public void setApplianceSession(ApplianceSession applianceSession)
    {
        m_applianceSession = applianceSession;
        m_applianceSession.setParent(this);
        b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[33]);
        m_applianceSession.registerDiskMappingListener(this);
        m_applianceSession.registerVDiskInfoListener(this);
        ((JFrameVirtualMedia$TableModelDetails) jTableDetailsView.getModel()).reinitDataAfterReconnect();
        
        // A new thread object is needed each time, since a Java Thread can be started only once.
        threadUpdate = new JFrameVirtualMedia$ThreadUpdate(this, null);
        threadUpdate.start();
    }

    /**
     * during disconnect, disable buttons
     */
     public void doDisconnectActions()
     {
         // Every action button and the client table are disabled so no drive can be changed while
         // the link is down.
         jButtonAddImage.setEnabled(false);
         jButtonCreateImage.setEnabled(false);
         jButtonRemoveImage.setEnabled(false);
         jButtonHelp.setEnabled(false);
         jButtonDetails.setEnabled(false);
         jButtonUsbReset.setEnabled(false);
         jTableClientView.setEnabled(false); // Disable this during reconnection
     	// Save the current virtual mappings
     	JFrameVirtualMedia$TableModelClient model = (JFrameVirtualMedia$TableModelClient) jTableClientView.getModel();
         // The current mappings are saved in the model so remapDrives can restore them after the
         // reconnect.
         model.saveVirtualMappings();
    }


    /**
     * Stops the title thread, tells a visible user about the timeout, terminates any session and
     * disposes the frame.
     */
    public void closeWindowTimeout()
    {
        if (m_updateTitleThread != null)
        {
            m_updateTitleThread.stopThread();
            m_updateTitleThread = null;
        }
        
        // The dialog is only shown when the window is on screen, so a hidden frame closes without
        // asking.
        if (isVisible())
        {
            JOptionPane.showMessageDialog(this,
                                          RES.b(strings[2]),
                                          RES.b(strings[1]),
                                          JOptionPane.ERROR_MESSAGE );
        }
        
        // The session is only terminated when one was attached, so this also works before init.
        if( m_applianceSession != null )
        {
            m_applianceSession.terminate();
        }
        
        setVisible(false);
        dispose();
    }

     /**
      * Same sequence as closeWindowTimeout, but the dialog shows the message from strings[68].
      */
     public void closeWindowTimeoutSSLError()
	{
    	
    	if (m_updateTitleThread != null)
        {
            m_updateTitleThread.stopThread();
            m_updateTitleThread = null;
        }
        
        if (isVisible())
        {
            JOptionPane.showMessageDialog(this,
                                          RES.b(strings[68]),
                                          RES.b(strings[1]),
                                          JOptionPane.ERROR_MESSAGE );
        }
        
        if( m_applianceSession != null )
        {
            m_applianceSession.terminate();
        }
        
        setVisible(false);
        dispose();
	}
 
    /**
     * Cancelling the progress action closes the window the same way a timeout does.
     */
    public void closeOnCancelProgressAction()
    {
        closeWindowTimeout();
    }

    /**
     * during reconnect, re-enable buttons
     */
    public void doReconnectActions()
    {
        // Both reconnect timers are cancelled so the three-minute task does not fire after a
        // successful reconnect.
        if (reconnectTimer!=null)
        {
            reconnectTimer.cancel();
        }
        
        if (reconTimerTask!=null)
        {
            reconTimerTask.cancel();
        }
        b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[0]);
        // Remove and the client table stay disabled here; the table is enabled again in
        // remapDrives.
        jButtonAddImage.setEnabled(true);
        jButtonCreateImage.setEnabled(true);
        jButtonHelp.setEnabled(true);
        jButtonDetails.setEnabled(true);
        jButtonUsbReset.setEnabled(true);
   }



    /**
     * Restores the saved mappings in the client model, redraws and enables the table, and
     * registers this window again for local drive changes.
     */
    public void remapDrives()
    {
    	JFrameVirtualMedia$TableModelClient model = (JFrameVirtualMedia$TableModelClient) jTableClientView.getModel();
        // Reenable Editing
        model.remapAfterReconnect();
        // fireTableDataChanged makes the table reread every row after the mappings are restored.
        model.fireTableDataChanged();
        
        jTableClientView.setEnabled(true); // Reenable this off of reconnection
    	jTableClientView.revalidate();
    	jTableClientView.repaint();
        
        // The local drive listener is only registered here on the reconnect path;
        // setApplianceSession leaves it out.
        m_applianceSession.registerLocalDriveChangeListener(this); // Restore this off of reconnection
    }

    /**
     * Nothing is done with these session values in this window.
     */
    public void setOTP(String otp, String channelNo)
    {
    }

    public void setSessionID(int sessionID)
    {
    }
    
    
    /**
     * With isFakeDisconnect true, shows the reconnect message, disables the controls and arms the
     * timeout; with false, restores the normal label and enables the buttons again.
     */
    public void showDisconnectMsg(boolean isFakeDisconnect)
    {
        
        // A hidden window only gets the console line in strings[77] and keeps its current layout.
        if (!this.isVisible())
        {
            System.out.println(strings[77]);
            return;
        }
        
        if (isFakeDisconnect)
        {
            reconnectMode = true; // Reconnect Message displayed
            
            // Clear (Cancel) any existing reconnect timers
            if (reconnectTimer != null)
            {
                // Any earlier timer is cancelled first, so repeated disconnect messages never
                // leave two timeouts running.
                reconnectTimer.cancel();
            }
            if (reconTimerTask != null)
            {
                reconTimerTask.cancel();
            }
            
            // Create new Timer and TimerTask objects
            reconnectTimer=new Timer();
            // A new Timer is made each time because a cancelled Timer cannot schedule again.
            reconTimerTask = new JFrameVirtualMedia$18(this);
            // Fires once, RECONNECT_TIMER_TIMEOUT milliseconds (three minutes) later.
            reconnectTimer.schedule(reconTimerTask, RECONNECT_TIMER_TIMEOUT);
            b.a(JFrameVirtualMedia.TRACE_CONTEXT, strings[76]);
                        
            // Show reconnect message in place of disconnect message
            // A separate panel (reconlabelPanel) is created for this
            panel1.remove(labelPanel);
            // Uses the same grid position and insets as labelPanel, so the reconnect label
            // replaces it in place.
            panel1.add(reconlabelPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                    , GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(12, 0, 0, 10), 38, 1));
            
            // We should also hide the details pane if its been shown
            if (m_bDetailsShowing)
            {
                // The details pane is collapsed so nothing on it can be used during the reconnect.
                hideDeatilsPane();
            }

            // Disabling the controls also saves the mappings that remapDrives restores later.
            doDisconnectActions();
            pack();
            repaint();
        }
        else
        {
            reconnectMode = false; // reconnect message no longer displayed
            
            // Restore the normal label panel in place of the reconnect message
            panel1.remove(reconlabelPanel);
            // The normal label returns to the same grid cell the reconnect panel took.
            panel1.add(labelPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                    , GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(12, 0, 0, 10), 38, 1));
            
            // Cancels the timeout and enables the buttons; the table waits for remapDrives.
            doReconnectActions();
            pack();
            repaint();
        }
        
    }

	/**
	 * This window keeps no state here that needs releasing.
	 */
	public void closeApplication(boolean bFinalcall) {
		// Nothing to do
	}
    
    /**
     * Set through setCurrentServerCertificate and returned unchanged by getAcceptedCert.
     */
    private X509Certificate [] currentServerCert = null;
    
    /**
     * Stores the currently accepted server certificate chain.
     */
    public void setCurrentServerCertificate (X509Certificate[] cert)
    {
        // The array reference is kept as given, so later changes by the caller to the array show
        // through getAcceptedCert.
        currentServerCert = cert;
    }
	
	public X509Certificate[] getAcceptedCert()
	{
		return currentServerCert;
	}

    /**
     * Loads an icon from a class resource path; when loading throws, the exception and path go to
     * b.a and null is returned.
     */
    private ImageIcon loadIcon(String path)
    {
        ImageIcon result = null;
        try
        {
            result = new ImageIcon(JFrameVirtualMedia.class.getResource(path));
            if (result == null)
            {
                b.b(strings[63],
                                       strings[64] + path);
            }
        }
        catch (Exception ex)
        {
            b.a(strings[63],
                                     strings[64] + path,
                                     ex);
        }
        return result;
    }

    /**
     * Splits a second count into hours, minutes and seconds joined by the RES.b(strings[74])
     * separator: 3725 gives 1 hour (3725 / 3600), 2 minutes (125 / 60) and 5 seconds, so "1",
     * separator, "2", separator, "5".
     */
    private String timeFormat(int remainingSeconds)
    {
    	String ret = "";
    	int uptime = remainingSeconds;

    	int remHours = uptime/3600;
    	uptime -= (remHours*3600);

    	int remMins = uptime/60;
    	uptime -= (remMins*60);

    	int remSecs = uptime;

    	String D = RES.b(strings[74]);
    	ret = remHours > 9 ? "" + remHours: "" + remHours;
		ret += D + (remMins > 9 ? "" + remMins: "" + remMins); 
    	ret += D + ((remSecs > 9) ? "" + remSecs: "" + remSecs);

    	return ret; 
    }
    
    /**
     * Lets the user pick an image file, works out its drive type and block size from the
     * extension, and adds it unless its path is already listed.
     */
    private void actionPerformedAddImage(ActionEvent e)
    {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new JFrameVirtualMedia$FileFilterISO(this));
        fc.setAcceptAllFileFilterUsed(false);
        // A return value of 0 is JFileChooser.APPROVE_OPTION; cancelling the chooser does nothing.
        int returnVal = fc.showOpenDialog(null);
        if (returnVal == 0)
        {
            File file = fc.getSelectedFile();
            int driveType = -1;
            int blockSize = 512;
            // Type 5 with 2048-byte blocks and type 6 with 512-byte blocks, matching drop.
            if (file.getName().toLowerCase().endsWith(RES.b(strings[22])))
            {
                driveType = 5;
                blockSize = 2048;
        }
            else if (file.getName().toLowerCase().endsWith(RES.b(strings[27])))
                {
                driveType = 6;
                    blockSize = 512;
                }
                else
                {
                JOptionPane.showMessageDialog(this, RES.b(strings[43]),
                        RES.b(strings[44]),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // A path already in the list is reported and not added again.
            if (m_localDrives.isFileAlreadyInList(file.getAbsolutePath()))
            {
                JOptionPane.showMessageDialog(this,
                        RES.b(strings[41]),
                        RES.b(strings[34]),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            try
            {
                // The block count is the file length divided by the block size, rounded down, as
                // in drop.
                m_localDrives.addDriveFromImageFile(
               driveType,
               file.getAbsolutePath(),
               blockSize,
               (int) (file.length() / blockSize));
            
            // Columns are kept from the old model so renderers and widths survive the new model,
            // as in replaceTable's callers.
            jTableClientView.setAutoCreateColumnsFromModel(false);
                JFrameVirtualMedia$TableModelClient model = new JFrameVirtualMedia$TableModelClient(this);
            jTableClientView.setModel(model);
            }
            catch (f sme)
            {
                JOptionPane.showMessageDialog(this, RES.b(strings[43]),
                        RES.b(strings[44]),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
    }
    
    /**
     * Lets the user pick a directory, asks for confirmation, then hands the path to createImage.
     */
    private void actionPerformedCreateImage(ActionEvent e)
    {
        
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new JFrameVirtualMedia$FileFilterDirectory(this));
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setAcceptAllFileFilterUsed(false);
        // The chooser starts one level above its default directory when that directory has a
        // parent.
        File currentDir = fc.getCurrentDirectory();
        String parent = currentDir.getParent();
        if (parent != null)
    {
            fc.setCurrentDirectory(new File(parent));
    }
        int returnVal = fc.showOpenDialog(null);
        if (returnVal == 0)
        {
            File file = fc.getSelectedFile();
            // A selection that is not a directory is ignored.
            if (!file.isDirectory())
            {
                return;
            }

            String absolutePath = file.getAbsolutePath();
            String title = RES.b(strings[8]);
            int selectedOption = JOptionPane.showConfirmDialog(this,
                    MessageFormat.format(RES.b(strings[84]),
                            absolutePath), title,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // Only an explicit No answer cancels here.
            if (selectedOption == JOptionPane.NO_OPTION)
            {
                return;
            }
            m_localDrives.createImage(this, absolutePath);
        }
    }

    /**
     * Removes the drive at m_currentRow when it is an image drive that is not mapped.
     */
    private void actionPerformedRemoveImage(ActionEvent e)
    {
        LocalDrive aLocalDrive = m_localDrives.getLocalDriveByIndex(m_currentRow);
        // A mapped drive is never removed; the call returns without any message.
        if (aLocalDrive.isMapped())
        {
            return;
        }
        
        int type = aLocalDrive.getType();
        // Only types 5 and 6, the types given to image files in drop and actionPerformedAddImage,
        // can be removed here.
        if (type == 5 || type == 6)
        {
            m_localDrives.removeDrive(aLocalDrive);
            replaceTable();
            // Remove is disabled again after a successful removal.
            jButtonRemoveImage.setEnabled(false);
        }
    }
    

    /**
     * Installs a new client model built for this window; callers that must keep the existing
     * columns turn auto-create off first.
     */
    public void replaceTable()
    {
        JFrameVirtualMedia$TableModelClient model = new JFrameVirtualMedia$TableModelClient(this);
        jTableClientView.setModel(model);
    }

    /**
     * The thread is stored before it starts, so the timeout close paths can stop it.
     */
    public void startUpdateTitleThread()
    {
        m_updateTitleThread = new JFrameVirtualMedia$UpdateTitleThread(this, this);
        m_updateTitleThread.start();
    }

    /**
     * Static bridges that let code outside this class reach the private methods and fields named
     * in their bodies.
     */
    static boolean _access$000(JFrameVirtualMedia media)
    {
        return media.didUserConfirmOnClose();
    }

    static void _access$200(JFrameVirtualMedia media, ActionEvent event)
    {
        media.actionPerformedCreateImage(event);
    }

    static void _access$300(JFrameVirtualMedia media, ActionEvent event)
    {
        media.actionPerformedAddImage(event);
    }

    static void _access$400(JFrameVirtualMedia media, ActionEvent event)
    {
        media.actionPerformedRemoveImage(event);
    }

    static void _access$500(JFrameVirtualMedia media, ActionEvent event)
    {
        media.Help_ActionListener(event);
    }

    static Object[][] _access$602(JFrameVirtualMedia media, Object[][] oldVirtualMappings)
    {
        // The setter returns the value it stored, so it can be used within an assignment
        // expression.
        media.oldVirtualMappings = oldVirtualMappings;
        return oldVirtualMappings;
    }

    static Object[][] _access$600(JFrameVirtualMedia media)
    {
        return media.oldVirtualMappings;
    }

    static Object[][] _access$702(JFrameVirtualMedia media, Object[][] detailsData)
    {
        // Replaces the snapshot that listenerVDiskInfo compares against.
        media.detailsData = detailsData;
        return detailsData;
    }

    static Object[][] _access$700(JFrameVirtualMedia media)
    {
        return media.detailsData;
    }

    static String _access$800(JFrameVirtualMedia media, int seconds)
    {
        return media.timeFormat(seconds);
    }

    // first step of the string decoding: single characters get their own key
    private static char[] toChars(String s)
    {
        // A string of exactly one character gets an extra XOR with 0x2c before decode; longer
        // strings pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    // second step of the string decoding: each character is xored with a rotating key
    private static String decode(char[] chars)
    {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so the key
        // pattern repeats every five characters.
        for (int k = 0; k < chars.length; k++)
        {
            char key;
            // For example, index 7 gives 7 % 5 = 2 and uses key '$', and index 10 starts the cycle
            // again with '>'.
            switch (k % 5)
            {
                case 0:
                    key = '>';
                    break;
                case 1:
                    key = 'v';
                    break;
                case 2:
                    key = '$';
                    break;
                case 3:
                    key = '\025';
                    break;
                default:
                    key = ',';
                    break;
            }
            // XOR with the same key twice restores a character, so the same routine reverses its
            // own result.
            chars[k] = (char) (chars[k] ^ key);
        }
        // The result is interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
