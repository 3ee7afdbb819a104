/*
 * Builds the virtual media panel: a client table of local drives and image files that the user can
 * map, and a details table of the appliance's remote drives with live read, write and duration
 * figures. The constructor lays out the widgets and configures the client table. init must then be
 * called with a connected session: it builds the details table, subscribes this panel to mapping,
 * drive-change and disk-info callbacks, and starts a thread that refreshes the statistics. Drives
 * enter the client list from the Add Image button, from dropped files or from the image-creation
 * wizard, and list changes rebuild the client model through replaceTable. Ticking a Map box flows
 * through TableModelClient.setValueAt to the session's mapDrive or unmapDrive, and the
 * m_mapInProcess flag defers table rebuilds requested while that call runs.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.LaunchBrowser;
import com.valtarex.lib.util.OS;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.wizard.ImageName;
import com.valtarex.wizard.Source;
import com.valtarex.wizard.WizardView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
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

/**
 * Acts as its own DropTargetListener, so drag feedback and drops on the panel arrive at dragEnter,
 * dragOver, dropActionChanged and drop below.
 */
public class JPanelVirtualMedia extends abstractJPanelVM  implements DropTargetListener {
	static final String TRACE_CONTEXT = "VirtualMedia";
    /**
     * Strings come from the bundle named by the ResourceFile system property, or
     * com.valtarex.vm.Res when that is unset. The image extensions used for name matching are read
     * from here too, and must be lower case to match the lower-cased file names.
     */
    static final ResourceManager RES = ResourceManager.getManager(System.getProperty("ResourceFile", "com.valtarex.vm.Res"));
    
    /**
     * Set by launchWizardAndCreateImage each time it runs, and cleared after an image has been
     * created.
     */
    WizardView m_wizardView=null;
    
    JPanel panel1 = new JPanel();
  
    JPanel jPanelButtons = new JPanel();
    JPanel jPanelDetailsButtons = new JPanel();
    JScrollPane jScrollPaneClientView = new JScrollPane();
    JScrollPane jScrollPaneDetailsView = new JScrollPane();
    JLabel jLabelClientView = new JLabel();
    JLabel jLabelDetails = new JLabel();
    /**
     * Client table: one row per local drive, with the Map and ReadOnly check boxes and a labelled
     * drive name. replaceTable replaces its model wholesale.
     */
    JTable jTableClientView = new JTable();
    /**
     * Details table: one row per remote drive on the appliance. Its model is installed only by
     * init, because building it waits for the session.
     */
    JTable jTableDetailsView = new JTable();
    JButton jButtonExit = new JButton();
    JButton jButtonAddImage = new JButton();
    JButton jButtonCreateImage = new JButton();
    JButton jButtonRemoveImage = new JButton();
    JButton jButtonHelp = new JButton();
    JButton jButtonDetails = new JButton();
    JButton jButtonUsbReset = new JButton();
    JLabel jLabelStatusIndicator = new JLabel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    /**
     * Sends reserve on or off to the appliance. It starts disabled and is enabled only through
     * setReserveEnabled.
     */
    JCheckBox jCheckBoxReserveKVM = new JCheckBox();
    /**
     * True when the session's remove-image option equals "yes". jbInit reads it to decide whether
     * the Remove Image button is placed, so it must be set before jbInit runs.
     */
    private boolean removeImageButton = false;

    /**
     * Whether the details area is expanded. The Details button toggles it, and the client table's
     * Shift+Tab handler uses it to choose the focus target.
     */
    boolean m_bDetailsShowing = true;
    /**
     * True for the duration of TableModelClient.setValueAt. While it is true, replaceTable skips
     * rebuilding the model that the edit is writing into.
     */
    boolean m_mapInProcess = false;
    /**
     * Counts replaceTable calls skipped while m_mapInProcess was set. A nonzero count makes
     * setValueAt run one replaceTable at its end, and replaceTable resets it to zero.
     */
    int m_replaceAttempts = 0;

    /**
     * Stores the session parameters, local drive list and help URL, builds the widgets, then
     * configures the client table. bStatusIndicator sets the initial visibility of the lock
     * indicator. Exceptions during setup are only printed, so a failure leaves a partly configured
     * panel. The details table is configured later by init.
     */
    public JPanelVirtualMedia(SessionParameters session, LocalDrives localDrives, boolean bStatusIndicator, String szHelpURL) {
    	super();
    	// m_szRemoveImageButton must be non-null because equals is called on it. Any value other
    	// than exactly "yes", including "YES", leaves the Remove Image button out.
    	removeImageButton = session.m_szRemoveImageButton.equals("yes");
    	Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia CONSTRUCT");
    	// The DropTarget constructor installs itself on this component, so the object does not
    	// need to be kept in a field.
    	new DropTarget(this, this);
    	m_sessionParameters = session;
    	m_localDrives=localDrives;
    	jLabelStatusIndicator.setVisible(bStatusIndicator);
    	// The help URL must be stored before jbInit, which adds the Help button only when this URL
    	// is non-empty.
    	m_szHelpURL = szHelpURL;
    	
       	try {
       		// Builds and lays out every widget. It runs before the table setup below because the
       		// tables are put into their scroll panes here.
       		jbInit();
        	TableModelClient tableModelClient = new TableModelClient();

        	// Column objects are created from the model's column names, so the identifiers Map,
        	// ReadOnly and Text used by getColumn below exist once setModel runs.
        	jTableClientView.setAutoCreateColumnsFromModel(true);
            // With automatic resizing off, the 1000-pixel Text column makes the table wider than
            // the viewport, and the scroll pane scrolls horizontally.
            jTableClientView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); 
            // Reordering is disabled because the header and cell renderers choose their text and
            // behaviour by column index. A moved column would get the wrong header and check-box
            // rules.
            jTableClientView.getTableHeader().setReorderingAllowed(false);
            jTableClientView.getTableHeader().setResizingAllowed(true);
            
            jTableClientView.setModel(tableModelClient);
            jTableClientView.setShowHorizontalLines(false);
            jTableClientView.setShowVerticalLines(false);
            jTableClientView.setOpaque(true);

           
            // getColumn throws IllegalArgumentException when no column has the identifier, so
            // these names must match TableModelClient's column names.
            jTableClientView.getColumn("Text").setCellRenderer(new TableCellRendererClient());
            jTableClientView.getColumn("Text").setMinWidth(1000);
            jTableClientView.getColumn("Text").setWidth(1000);

            jTableClientView.getColumn("Map").setCellRenderer(new TableCellRendererClient());
            jTableClientView.getColumn("Map").setMinWidth(50);
            jTableClientView.getColumn("Map").setWidth(50);

            jTableClientView.getColumn("ReadOnly").setCellRenderer(new TableCellRendererClient());
            jTableClientView.getColumn("ReadOnly").setMinWidth(70);
            jTableClientView.getColumn("ReadOnly").setWidth(70);

            // One header renderer instance serves all three columns and switches its text on the
            // column index each time it is asked.
            TableHeaderRendererClient th = new TableHeaderRendererClient();
            jTableClientView.getColumn("Map").setHeaderRenderer(th);
            jTableClientView.getColumn("ReadOnly").setHeaderRenderer(th);
            jTableClientView.getColumn("Text").setHeaderRenderer(th);
            // Rows are 25 pixels high, the same height init gives the details table.
            jTableClientView.setRowHeight(25);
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
            jTableDetailsView.setMinimumSize(new Dimension(400,100));
            jScrollPaneDetailsView.getViewport().setBackground(Color.white);

            // Key handling lets Tab leave the table for the buttons instead of moving between
            // cells.
            jTableDetailsView.addKeyListener(new java.awt.event.KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                	this_DetailskeyPressed(e);
                }
            });

            jTableClientView.addKeyListener(new java.awt.event.KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                	this_ClientkeyPressed(e);
                }
            });
            
            // Both focus callbacks are empty, so this listener has no effect.
            addFocusListener(new FocusListener() {
            
            	public void focusGained(FocusEvent e) {
            	}

            	public void focusLost(FocusEvent e) {
            	}
            });

        } catch(Exception e) {
        	// Setup failures are only printed to standard error; the constructor still returns
        	// normally.
        	e.printStackTrace();
        }
    }
    

    /**
     * Empty; calling it has no effect on this panel.
     */
    public void toFront() {
    

    }
    
    /**
     * Handles keys in the client table while m_enabled is set. Tab moves focus out to the buttons,
     * and Right and Enter are consumed so the table does not act on them.
     */
    void this_ClientkeyPressed(KeyEvent e) {
    	// If we're not in control, exit immediately...
    	if (!m_enabled) {
    		return;
    	}
    	
    	// Handle the (RETURN) and tab keys....
    	if(e.getKeyChar() == KeyEvent.VK_TAB) {
    		// Consuming the Tab stops the table's own Tab binding from moving to the next cell.
    		e.consume();

    		// The test requires Shift alone: Shift together with another modifier, such as Ctrl,
    		// takes the forward branch. Backward focus goes to USB Reset when the details area is
    		// shown, otherwise to the Details button, since USB Reset is hidden then.
    		if (e.getModifiersEx() == KeyEvent.SHIFT_DOWN_MASK) {
    			if (m_bDetailsShowing) {
    				jButtonUsbReset.requestFocus();
    			} else {
    				jButtonDetails.requestFocus();
    			}
    		} else {
    			// Forward Tab goes to Exit, the top button in the column beside the table.
    			jButtonExit.requestFocus();
    		}
    		
    	} else {
    		if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_ENTER) {
    			e.consume();
    			return;
    		}
    	} 	
    }  

    /**
     * Same scheme as the client table handler, applied to the details table: Shift+Tab returns to
     * the Details button and Tab goes on to USB Reset.
     */
    void this_DetailskeyPressed(KeyEvent e) {
    	// If we're not in control, exit immediately...
    	if (!m_enabled) {
    		return;
    	}
    	
    	// Handle the (RETURN) and tab keys....
    	if(e.getKeyChar() == KeyEvent.VK_TAB) {
    		e.consume();

    		if (e.getModifiersEx() == KeyEvent.SHIFT_DOWN_MASK) {
    			jButtonDetails.requestFocus();
    		} else {
    			jButtonUsbReset.requestFocus();
    		}
    		
    	} else {
    		if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_ENTER) {
    			e.consume();
    			return;
    		}
    	} 	
    }

    // ============================================================================
    // closeWindow
    // ============================================================================
    /**
     * Attempt to close this window
     * @return <i>true</i> if the window is closed, <i>false</i> if the window cannot
     * be closed.
     */
    public boolean closeWindow() {
 	// We'll provide a warning dialog
        // if the user has any remote drives mapped...
        boolean bCloseWindow = false;
        // Closing goes ahead only when didUserConfirmOnClose agrees. On confirmation the appliance
        // session is terminated before the panel is hidden, and the result tells the caller
        // whether the window may go away.
        Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.closeWindow");

        if (didUserConfirmOnClose()) {
            Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.closeWindow user confirmed to close");
            bCloseWindow = true;
            m_applianceSession.terminate();
            this.setVisible(false);
        } else {
        	Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.closeWindow user rejected close");
        }
        return bCloseWindow;
    }

    /************************************************************
     * didUserConfirmOnClose - returns true if the user has no drives remaining
     *                         which are mapped, or if they have confirmed the close request
     *                         despite having mapped drives.
     *
     * @return boolean - true if closing is ok
     ***********************************************************/
    private boolean didUserConfirmOnClose()
    {
    	// Starts at 0, the value of JOptionPane.YES_OPTION, so with no mapped drives the method
    	// returns true without asking.
    	int iConfirmation = 0;
    	
        int nNumberMappedDrives = m_localDrives.getNumberOfMappedDrives(); 
        
        if (nNumberMappedDrives > 0)
        {
            // Notify the user they have drives mapped..
        	Object args[] = {nNumberMappedDrives + ""};
            // Example: with 2 mapped drives, "2" is substituted into the MAPPED_DRIVES message.
            // Choosing No or closing the dialog returns something other than YES_OPTION, and the
            // close is refused.
            iConfirmation = JOptionPane.showConfirmDialog(this,
                MessageFormat.format(RES.getString("JFrameVirtualMedia_MAPPED_DRIVES"), args),
                RES.getString("JFrameVirtualMedia_CLOSE_PROGRAM_REQUEST"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        }
        return iConfirmation == JOptionPane.YES_OPTION;
    }


    //**************************************************************************
	// DropTargetListener Interface
	//**************************************************************************
	public void drop(DropTargetDropEvent dtde) {    
		// Drops are refused while m_enabled is false; isDragAcceptable applies the same test while
		// the drag is in progress.
		if (!m_enabled) {
    		dtde.rejectDrop();
    		return;
    	}
    	
    	try {
            // Some desktops, commonly on Linux, supply dropped files only as a text/uri-list
            // string, so this flavor is tried when the Java file list flavor is absent.
            DataFlavor uriListFlavor =
            new DataFlavor("text/uri-list;class=java.lang.String");
            
            Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia::drop");
    		
    		List fileList = null;
    	
    		// acceptDrop must come before getTransferData, as the drop protocol requires.
    		// ACTION_COPY leaves the dragged files in place at their source.
    		if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
    			// Say that we are taking the data
    			dtde.acceptDrop(DnDConstants.ACTION_COPY);
    			// Get a useful list
    			fileList = (List)dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
    		} else if (dtde.isDataFlavorSupported(uriListFlavor)) {
    			Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia::drop uriListFlavor! (Linux?)");
    			dtde.acceptDrop(DnDConstants.ACTION_COPY);
    			// Get the string from the transferable and then convert it to a list
    			fileList = textURIListToFileList((String)dtde.getTransferable().getTransferData(uriListFlavor));
    		} 	
    		// dropComplete(true) is signalled before the files are processed, so the drag gesture
    		// ends before any of the modal dialogs below appear.
    		if (fileList != null) {
    			dtde.dropComplete(true);
    			
    			// Each dropped entry is classified by name and kind. .iso and .img files are added
    			// directly, and directories and /dev/ paths start the image wizard. Other files
    			// produce a message on Windows and are skipped silently elsewhere.
    			for (int i = 0; i < fileList.size(); i++) {
    				File file = (File)fileList.get(i);
    				String absPath = file.getAbsolutePath();
    				int nType = -1;
    				// These defaults are replaced by the extension checks below before they are
    				// used.
    				int nCacheSize = 512;
    				
    				String name = file.getName().toLowerCase();
    				
    	    		// Names were lower-cased above, so FILE.ISO and file.iso match alike.
    	    		if(    (name.endsWith(RES.getString("JFrameVirtualMedia_DOT_ISO")))
    	    			|| (name.endsWith(RES.getString("JFrameVirtualMedia_DOT_IMG")))
    	    			) {
    	    			if (name.endsWith(RES.getString("JFrameVirtualMedia_DOT_ISO"))) {
    	    				// These nType values (5 for .iso, 6 for .img) are the same codes that
    	    				// TableModelClient and CheckBoxSpecial test for.
    	    				nType = 5; // ISO image file
    	    				nCacheSize  = 2048;
    	    			} else if (name.endsWith(RES.getString("JFrameVirtualMedia_DOT_IMG"))) {
    	    				nType = 6; // floppy image file
    	    				nCacheSize  = 512;
    	    			} else {
    	    				return;
    	    			}
    					Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia::drop IMG or ISO dropped");
    					try {
    						// Check for duplicates before we try to open the file
    						if (m_localDrives.isFileAlreadyInList(file.getAbsolutePath())) {
    							// A file that is already listed shows a message and returns, which
    							// also skips any later entries in the dropped list.
    							String msg = RES.getString("JFrameVirtualMedia_FILE_ALREADY_AVAILABLE_FOR_MAPPING");
    							String title = RES.getString("JFrameVirtualMedia_FILE_NOT_ADDED");
    							JOptionPane.showMessageDialog(this, JMessageDialog.fixTitle(title, msg), title, JOptionPane.INFORMATION_MESSAGE);
    							return;
    						}
    						// The last argument is the file length divided by nCacheSize and
    						// truncated. A 1,474,560-byte .img gives 1,474,560 / 512 = 2880. A
    						// 700,000,000-byte .iso gives 700,000,000 / 2048 = 341,796, with the
    						// remainder dropped.
    						m_localDrives.addDriveFromImageFile(nType, file.getAbsolutePath(), nCacheSize, (int)(file.length()/nCacheSize));
    					} catch (ExceptionRequestFailed e) {
    						// A rejected image ends the whole drop after the message, as the
    						// duplicate case does.
    						String title = RES.getString("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE");
    						JOptionPane.showMessageDialog(this, JMessageDialog.fixTitle(title, RES.getString("JFrameVirtualMedia_UNKNOWN_FILE_TYPE")), title, JOptionPane.ERROR_MESSAGE);
    						return;
    					}
    						
    	                // Turning off automatic column creation before the model is replaced keeps
    	                // the existing columns with their renderers and widths. With it on,
    	                // JTable.setModel would rebuild the columns from the new model and lose
    	                // them.
    	                jTableClientView.setAutoCreateColumnsFromModel(false);
    					replaceTable();
    					
    				} else if (file.isDirectory()) {
    					// Starts a wizard and creates the image if the user
    					// selects and image, otherwise they may cancel it out
    					launchWizardAndCreateImage(absPath, 1);
    				} else if (OS.isWindows()) {
    					// Only on Windows does an unsupported file get a message; other systems
    					// fall through to the /dev/ test.
    					String msg = MessageFormat.format(RES.getString("JFrameVirtualMedia_INVALID_FILE"), name);
    					String title = RES.getString("JFrameVirtualMedia_CANNOT_ADD_FILE");
    					JOptionPane.showMessageDialog(this, JMessageDialog.fixTitle(title, msg), title, JOptionPane.INFORMATION_MESSAGE);
    				} else if (absPath.startsWith("/dev/")) {
    					// On a non-Windows system a device path is treated like a directory: the
    					// wizard opens in mode 1 with this path as its source.
    					launchWizardAndCreateImage(absPath, 1);
    				} 
    			}
    		} else {
    			Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia::drop flavor not supported");
    			// No supported flavor was found, so the drop was never accepted and completion is
    			// reported as failed.
    			dtde.dropComplete(false);
    		}
		 	
    	} catch (IOException iOException) {
    		// Read and flavor failures are only logged; the user sees no message.
    		Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia::drop IOException: " + iOException.getMessage());
    	} catch (UnsupportedFlavorException unsupportedFlavorException) {
    		Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia::drop IOException: " + unsupportedFlavorException.getMessage());
    	} catch (Exception e) {
    		Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia::drop Exception: " + e.getMessage());
    	}
	}
	
	/**
	 * Shows the image-creation wizard, reads its return code once setVisible returns, and creates
	 * an image only when that code is 0. Mode 0 opens on the source selection panel, for the
	 * Create Image button. Mode 1 opens on the image name panel with sourceFolder preset, for
	 * dropped directories and devices.
	 */
	private void launchWizardAndCreateImage(String sourceFolder, int mode) {
		// Show the wizard...
		m_wizardView = new WizardView(m_applianceSession.getParentFrame(), mode);
		m_wizardView.setTitle(RES.getString("WizardVirtualMedia_TITLE"));

		if(mode == 0) {
			// In disk selection mode the wizard starts at the select source panel
			Source sourcePanel = (Source)m_wizardView.getWizardPanel("SOURCE");
			// The panel is created and registered under the SOURCE key only when the wizard does
			// not already have one.
			if(sourcePanel == null) {
				sourcePanel = new Source(m_wizardView);
				m_wizardView.addWizardPanel(sourcePanel, "SOURCE");
			}
			m_wizardView.setCurrentPanel(sourcePanel.getPanelID());
		
		} else if(mode == 1) {
			// In directory selection mode the wizard starts at the image file name panel
			if(sourceFolder != null)
				m_wizardView.setSourceFolder(sourceFolder);
			
			// Same lookup-or-create step for the image name panel, under the TARGET key.
			ImageName nameImagePanel = (ImageName)m_wizardView.getWizardPanel("TARGET");
			if(nameImagePanel == null) {
				nameImagePanel = new ImageName(m_wizardView);
				m_wizardView.addWizardPanel(nameImagePanel, "TARGET");
			}
			m_wizardView.setCurrentPanel(nameImagePanel.getPanelID());
		}
		
		// Place the wizard dialog...
		m_wizardView.pack() ;
		// pack must run first so that getSize reports the wizard's real size for centring.
		Dimension dSize = m_wizardView.getSize();
		Dimension frameSize = this.getSize() ;
		Point framePos = this.getLocationOnScreen() ;
		// The wizard is centred horizontally over this panel and placed 20 pixels below its top: a
		// 600-pixel panel and a 400-pixel wizard put it at the panel's x plus 100.
		// getLocationOnScreen requires this panel to be showing.
		m_wizardView.setLocation(framePos.x + ((frameSize.width - dSize.width) / 2), framePos.y + 20);
		
		// Display the wizard dialog...
		m_wizardView.setVisible(true);
		int nRC = m_wizardView.getReturnCode();
		// Return codes 1 and 2 end without creating anything. Only 0 continues, and any other
		// value also does nothing.
		if(nRC == 1) {
			// The user just canceled...
			return;
		} else if(nRC == 0) {
			// We have a source folder or mount point to scan as well as a destination
			// folder and image name to write the image filesystem to....
			String sourecFolder = m_wizardView.getSourceFolder();
			// Fix up the source folder if we have a windows root mount point
			if (sourecFolder.length() == 2 && sourecFolder.endsWith(":"))
				sourecFolder += System.getProperty("file.separator");
			
			// The unnumbered fix-up above turns a bare drive such as "D:" into "D:" plus the
			// separator. The full target path is built from folder, separator and file name.
			String destFolder = m_wizardView.getDestFolder();
			String imgageFileName = m_wizardView.getImgeFileName();
			String szFullName = destFolder + System.getProperty("file.separator") + imgageFileName;

			// An existing file with the target name is deleted before creation, without asking.
			File file = new File(szFullName);
			if(file.exists()) {
				file.delete();
			}

			// A trailing .img in any case is stripped before createImage, so "disk.IMG" is passed
			// as "disk". Other extensions stay, and the nPos > 0 test keeps a name like ".img"
			// whole.
			int nPos = imgageFileName.lastIndexOf('.');
	        if(nPos > 0) {
		    	String szExt = imgageFileName.substring(nPos);
		    	if(szExt.equalsIgnoreCase(".img")) {
		    		imgageFileName = imgageFileName.substring(0,nPos);
		    	}
	        }
			
			m_localDrives.createImage(this, sourecFolder, destFolder, imgageFileName);
			// dispose releases the dialog's window resources, and the field is cleared.
			m_wizardView.dispose();
			m_wizardView = null;
		} else if(nRC == 2) {
			return;
		}
	}
	
    private static List textURIListToFileList(String data) {
        List list = new ArrayList(1);
        StringTokenizer st = new StringTokenizer(data,"\r\n");
        for ( ; st.hasMoreTokens();) {
            String token = st.nextToken();
            if (token.startsWith("#")) {
                // the line is a comment
                continue;
            }
            try {
                // new File(URI) throws IllegalArgumentException for URIs that are not absolute
                // hierarchical file URIs, such as http ones or ones with a query. Both failure
                // kinds end in null.
                java.net.URI uri = new java.net.URI(token);
                File file = new File(uri);
                list.add(file);
            } catch (java.net.URISyntaxException e) {
                return null;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return list;
    }
    
    /**
     * Decides whether a drag over the panel may continue; dragEnter, dragOver and
     * dropActionChanged use it. Both supported flavors are tested in turn, and when the source
     * offers both, the uri-list result replaces the file-list result.
     */
    public boolean isDragAcceptable(DropTargetDragEvent dtde) {
		// If we're not in control, exit immediately after returning false (not acceptable)...
    	if (!m_enabled) {
    		return false;
    	}
    	
    	boolean bAcceptable = false;
    	
    	// The DataFlavor constructor parses the MIME string and can throw ClassNotFoundException,
    	// hence the try. A failure makes the drag unacceptable.
    	DataFlavor uriListFlavor;
    	try {
    		uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
    	} catch (Exception e) {
    		return bAcceptable;
    	}
    	
    	// Start checking multiple cases here
    	// The list case...
    	if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
    		Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia::isDragAcceptable: file list flavor");
    		Transferable tr = dtde.getTransferable();
    		List fileList;
    		try {
    			// Special case. If we are on a mac, say we can handle the drop to prevent not allowed sign. 
    			if (OS.isMacIntosh()) {
    				// On Mac the drag is accepted before the data is read, so the cursor does not
    				// show the not-allowed sign. The caller still calls rejectDrag if this method
    				// then returns false.
    				dtde.acceptDrag(DnDConstants.ACTION_COPY);
    			}
    			
    			fileList = (List)tr.getTransferData(DataFlavor.javaFileListFlavor);
    			// Check for null pointers coming out of this method
    			if (fileList == null) {
    				// A null list returns true and lets the drag continue; drop reads the data
    				// again when it happens.
    				Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia::isDragAcceptable:\tfile list is null!");
    				return true;
    			}
    			bAcceptable = isListValid(fileList);
    		} catch (UnsupportedFlavorException ex) {
    			bAcceptable = false;
    		} catch (IOException ex) {
    			bAcceptable = false;
    		}
    	}
		// As a URI list...
    	if (dtde.isDataFlavorSupported(uriListFlavor)) {
    		Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia::isDragAcceptable: uri list flavor");
    		Transferable tr = dtde.getTransferable();
    		List fileList;
    		try {
    			// A null from textURIListToFileList, meaning an unparsable line, makes isListValid
    			// return false.
    			fileList = textURIListToFileList((String)tr.getTransferData(uriListFlavor));
    			bAcceptable = isListValid(fileList);
    		} catch (UnsupportedFlavorException ex) {
    			bAcceptable = false;
    		} catch (IOException ex) {
    			bAcceptable = false;
    		}
    	} else {
    		Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia::isDragAcceptable: flavor not supported");
    	}
    	return bAcceptable;
    }
  
    /**
     * Accepts a list only if every entry qualifies: an .iso or .img name, a directory whose
     * absolute and canonical paths are equal, or a non-directory under /dev/. One failing entry
     * rejects the whole list, and null and empty lists are rejected too.
     */
    boolean isListValid(List fileList) {
		if (fileList == null) {
			return false;
		}
			
		if (fileList.isEmpty()) {
			return false;
		}
		
		boolean returnValue = true;
		
		// Check each file
		for (int i = 0; i < fileList.size(); i++) {
			File file = (File)fileList.get(i);
			
			String name = file.getName().toLowerCase();
			
			// If we have an iso or img file it's ok...
			if(    (name.endsWith(RES.getString("JFrameVirtualMedia_DOT_ISO")))
				|| (name.endsWith(RES.getString("JFrameVirtualMedia_DOT_IMG")))
				) {
				continue;
			}
			
			Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia:isListValid: checking: " + name);
			// In some cases, these files are directories, so we have to check them...
			if (file.isDirectory()) {
				Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia:isListValid: is a directory: " + name);
				// Make sure we don't have a symbolic link, but otherwise it's valid
				String absPath = file.getAbsolutePath();
				String canonPath;
				try {
					// getCanonicalPath resolves symbolic links and . or .. parts. If it fails, the
					// whole list is rejected.
					canonPath = file.getCanonicalPath();
				} catch (Exception e) {
					return false;
				}
				Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia:isListValid: path: " + absPath + " canon: " + canonPath);
				// Example: /home/u/link pointing to /data has canonical path /data, which differs,
				// so a symbolic link to a directory is refused.
				if (!absPath.equals(canonPath)) {
					return false;
				}
			} else {
				Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia:isListValid: not a directory: " + name);
				// Filter out the rest
				String devString = "/dev/";
				String absPath = file.getAbsolutePath();
				// If the file path starts with /dev/ allow the drop, otherwise fail
				if (!absPath.startsWith(devString)) {
					// Any other plain file, such as notes.txt outside /dev/, rejects the list.
					return false;
				}
			}
		}
		
		return returnValue;
    }
    

	/**
	 * A false result rejects the drag for this event. dragOver and dropActionChanged repeat the
	 * check, so the answer follows m_enabled and the offered data as the drag moves.
	 */
	public void dragEnter(DropTargetDragEvent dtde) {
		if ( !isDragAcceptable(dtde) ) {
			dtde.rejectDrag();
		}
    }

    /**
     * Nothing to undo when the drag leaves, since no drag-under feedback is drawn.
     */
    public void dragExit(DropTargetEvent dte) {
    	
    }

    public void dragOver(DropTargetDragEvent dtde) {
    	if ( !isDragAcceptable(dtde) ) {
    		dtde.rejectDrag();
    	}
    }

    /**
     * Called when the user changes the drop action with modifier keys; the same test applies
     * whatever action is chosen.
     */
    public void dropActionChanged(DropTargetDragEvent dtde) {
    	if ( !isDragAcceptable(dtde) ) {
    		dtde.rejectDrag();
    	}
    }


    // ============================================================================
    // init
    // ============================================================================
    /**
     * Initializes this panel with a reference to a valid/running session with
     * an appliance.
     * @param applianceSession The session that was connected to an appliance
     */
    public void init(ApplianceSession applianceSession) {
    	// Must run once the session is connected: it stores the session, subscribes to mapping and
    	// local-drive events, builds the details table and starts ThreadUpdate. Each call starts
    	// another ThreadUpdate.
    	m_applianceSession = applianceSession;
    	
    	// Register with the target as a listener to events...
    	Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.init registering listeners");
    	// From here on the session may call listenerDiskMapping and the listenerLocalDrive
    	// methods, which post their table work to the event-dispatch thread.
    	m_applianceSession.registerDiskMappingListener(this);
    	m_applianceSession.registerLocalDriveChangeListener(this);

    	String title = m_applianceSession.getPath().getServerName() + RES.getString("JFrameVirtualMedia_VIRTUAL_MEDIA_SESSION");
    	
    	// Update jTableDetailsView with our appliance information
        TableModelDetails tableModelDetails = new TableModelDetails();
        // TableModelDetails blocks in its constructor, polling every 50 ms until the session
        // reports it is initialized, so init blocks as well. The model must be installed before
        // the getColumn calls below, which look up its column names.
        jTableDetailsView.setModel(tableModelDetails);

        TableCellRendererDetails tableCellRenderer = new TableCellRendererDetails();
        jTableDetailsView.getColumn("TargetDrive").setCellRenderer(tableCellRenderer);
        jTableDetailsView.getColumn("TargetDrive").setMinWidth(110);
        jTableDetailsView.getColumn("TargetDrive").setWidth(110);

        jTableDetailsView.getColumn("MappedTo").setCellRenderer(tableCellRenderer);
        jTableDetailsView.getColumn("MappedTo").setMinWidth(150);
        jTableDetailsView.getColumn("MappedTo").setWidth(150);

        jTableDetailsView.getColumn("ReadBytes").setCellRenderer(tableCellRenderer);
        jTableDetailsView.getColumn("ReadBytes").setMinWidth(80);
        jTableDetailsView.getColumn("ReadBytes").setWidth(80);

        jTableDetailsView.getColumn("WriteBytes").setCellRenderer(tableCellRenderer);
        jTableDetailsView.getColumn("WriteBytes").setMinWidth(80);
        jTableDetailsView.getColumn("WriteBytes").setWidth(80);

        jTableDetailsView.getColumn("Duration").setCellRenderer(tableCellRenderer);
        jTableDetailsView.getColumn("Duration").setMinWidth(112);
        jTableDetailsView.getColumn("Duration").setWidth(112); 

        // As in the client table, one renderer serves every header cell and picks its text by
        // column index, which relies on reordering being disabled.
        TableHeaderRendererDetails th = new TableHeaderRendererDetails();
        jTableDetailsView.getColumn("TargetDrive").setHeaderRenderer(th);
        jTableDetailsView.getColumn("MappedTo").setHeaderRenderer(th);
        jTableDetailsView.getColumn("ReadBytes").setHeaderRenderer(th);
        jTableDetailsView.getColumn("WriteBytes").setHeaderRenderer(th);
        jTableDetailsView.getColumn("Duration").setHeaderRenderer(th);

        jTableDetailsView.setRowHeight(25);
        jTableDetailsView.setSelectionBackground(Color.blue);
        jTableDetailsView.setBackground(Color.white);
        jTableDetailsView.setVisible(true);

        // Registered only after the details model is in place, because listenerVDiskInfo casts the
        // table's model to TableModelDetails.
        m_applianceSession.registerVDiskInfoListener(this);
    	m_applianceSession.setParentPanel(this);
    	
    	// The polling thread reads m_applianceSession and the details model, so it starts last,
    	// once both are set.
    	ThreadUpdate thread = new ThreadUpdate();
    	thread.start();
    }

    /**
     * Rebuilds the client model from the current local drive list. It is synchronized, so
     * concurrent callers run one at a time. Callers clear autoCreateColumnsFromModel first so the
     * columns and renderers survive the model swap. A call made while a map edit is in progress is
     * counted and skipped, and setValueAt replays it.
     */
    public final synchronized void replaceTable() {
    	if (m_mapInProcess) {
    		m_replaceAttempts++;
    		Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.replaceTable SKIPPING");
    		return;
    	}
    	
    	// Reset here so that a later setValueAt replays only refreshes skipped after this rebuild.
    	m_replaceAttempts = 0;
    	
    	// A new TableModelClient snapshots the drives in list order, so row indexes match
    	// m_localDrives.getLocalDriveByIndex until the list changes again.
    	TableModelClient tableModelClient = new TableModelClient();
        jTableClientView.setModel(tableModelClient);
    }
    
    /********************************************************************
     * listenerDiskMapping - This method is called from applianceSession when 
     *                       a drive mapping changes.  We update the table.
     *                                                            
     * @param nRemoteDrive - drive number
     * @param bMapped - flag reflecting mapped or not
     ********************************************************************/
    public void listenerDiskMapping(int nRemoteDrive, int flags, boolean bMapped) {
        // Callback from the session when a remote drive is mapped or unmapped. Finding the local
        // row happens on the calling thread; only the table updates are posted to the
        // event-dispatch thread.
        Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.listenerDiskMapping nRemoteDrive=" + nRemoteDrive + " bMapped=" + bMapped);

        // If not currently mapped, find the row of the local drive
        // so that its checkbox can be unchecked in the GUI
        
        LocalDrive localDrive = m_localDrives.getRemoteDriveToLocalDriveMapping(nRemoteDrive);
        // -1 means there is no client row to clear: either the drive is now mapped or no local
        // drive is tied to this remote drive.
        int nRowToUncheck = -1;
        if (!bMapped) {
            if (localDrive != null)
            {
            	// Example: remote drive 1 unmapped from the third local drive gives row 2, whose
            	// Map box is cleared below.
            	nRowToUncheck = m_localDrives.getIndexOfLocalDrive(localDrive);
                Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.listenerDiskMapping nRow=" + nRowToUncheck);
            }
            else
            {
                Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.listenerDiskMapping localDrive == null");
            }
        }

        // Take the following actions on the event-dispatch thread....
        final int nRowToUncheck1 = nRowToUncheck;
        // Swing tables and their models are to be changed only on the event-dispatch thread, hence
        // invokeLater.
        SwingUtilities.invokeLater(new Runnable() {
            public void run(){
                // setRow rewrites the Mapped To label for this remote drive and blanks or zeroes
                // its statistics.
                TableModelDetails detailsModel = (TableModelDetails) jTableDetailsView.getModel();
                Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.listenerDiskMapping.run nRemoteDrive=" + nRemoteDrive + " bMapped=" + bMapped);
                // Update the row on the remote drive mapping status on the
                // details section of the GUI
                detailsModel.setRow(nRemoteDrive, bMapped);

                // Update the drive mapping status on the client drive mapping status
                if(nRowToUncheck1 >= 0) {
	                // The cast holds because the constructor and replaceTable install only
	                // TableModelClient on this table.
	                TableModelClient clientModel = (TableModelClient) jTableClientView.getModel();
	                clientModel.uncheckMappedDrive(nRowToUncheck1);
                }
            }
        });
    }

    /********************************************************************
     * listenerVDiskInfo
     * @param info - VDiskInfo
     ********************************************************************/
    public void listenerVDiskInfo(VDiskInfo info) {
        // Take the following actions on the event-dispatch thread....
        SwingUtilities.invokeLater(new Runnable() {
            // Rebuilds every details row from scratch. resetData sizes the array to the session's
            // current remote drive count, then each row is filled as mapped or not from its local
            // drive mapping.
            public void run(){
                TableModelDetails model = (TableModelDetails) jTableDetailsView.getModel();
                if (model != null) {
                    int nNumberRemoteDrives = m_applianceSession.getNumberRemoteDrives();
                    // resetData leaves every cell null. setRow fills only rows whose remote drive
                    // type it recognizes, so other rows stay null.
                    model.resetData(nNumberRemoteDrives);
                    for (int nRemoteDrive = 0; nRemoteDrive < nNumberRemoteDrives; nRemoteDrive++) {
                        // Locate the mappings... if there are none, just record it.
                        LocalDrive localDrive = m_localDrives.getRemoteDriveToLocalDriveMapping(nRemoteDrive);
                        if (localDrive != null) {
                            model.setRow(nRemoteDrive, localDrive.isMapped());
                        } else {
                            model.setRow(nRemoteDrive, false);
                        }
                    }
                }

                // Cause the JTable to refresh using the dataTable
                model.fireTableDataChanged();
                
                // Force the table to refresh (design)
                jTableDetailsView.revalidate();
                // Once revalidate has recomputed the table's size for the new row count, repaint
                // redraws it.
                jTableDetailsView.repaint();
            }
        });
    }

    /**
     * All three local-drive listeners do the same thing: on the event-dispatch thread they rebuild
     * the client table from the current list and keep the configured columns.
     */
    public void listenerLocalDriveAdded() {
    	Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.listenerLocalDriveAdded");
    	// Take the following actions on the event-dispatch thread....
        SwingUtilities.invokeLater(new Runnable() {
            public void run(){
            
                // Cause the JTable to refresh when it is told to.
                jTableClientView.setAutoCreateColumnsFromModel(false);
                // This will recreate the local drive table from scratch
                replaceTable();
            }
        });
    }

    public void listenerLocalDriveRemoved() {
    	Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.listenerLocalDriveRemoved");
    	// Take the following actions on the event-dispatch thread....
        SwingUtilities.invokeLater(new Runnable() {
            public void run(){
                // Cause the JTable to refresh when it is told to.
                jTableClientView.setAutoCreateColumnsFromModel(false);
                // This will recreate the local drive table from scratch
                replaceTable();
            }
        });
    }

    public void listenerLocalDriveChanged() {
    	Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.listenerLocalDriveChanged");
    	// Take the following actions on the event-dispatch thread....
        SwingUtilities.invokeLater(new Runnable() {
            public void run(){
                // Cause the JTable to refresh when it is told to.
                jTableClientView.setAutoCreateColumnsFromModel(false);
                // This will recreate the local drive table from scratch
                replaceTable();
            }
        });
    }
    
    /**
     * Overload that takes a drive id and a lock flag; it does nothing here.
     */
    public void listenerLocalDriveRemoved(int id, boolean locked){
    }

    /**
     * Finds the first client row whose LocalDrive has nDriveNumber and ticks its ReadOnly box; no
     * match leaves the table unchanged. The write goes through TableModelClient.setValueAt, which
     * ignores it while m_enabled is false and afterwards replays any deferred replaceTable.
     */
    public void setReadOnly(int nDriveNumber) {
        Trace.logInfo("jFrameVirtualMedia", "setReadOnly [" + nDriveNumber + "]");

        TableModelClient model = (TableModelClient) jTableClientView.getModel();

        // Rows are matched against m_localDrives by index, which holds because the model was built
        // from the list in the same order.
        int nNumberRows = model.getRowCount();
        for (int nRow = 0; nRow < nNumberRows; nRow++) {
            LocalDrive localDrive = m_localDrives.getLocalDriveByIndex(nRow);
            if (localDrive != null){
                if (localDrive.getDriveNumber() == nDriveNumber) {
                    model.setValueAt(new Boolean(true), nRow, 1);
                    break;
                }
            }
        }
    }

    /**
     * Mirror of setReadOnly: clears the ReadOnly box of the matching row.
     */
    public void setReadWrite(int nDriveNumber) {
        Trace.logInfo("jFrameVirtualMedia", "setReadWrite [" + nDriveNumber + "]");

        TableModelClient model = (TableModelClient) jTableClientView.getModel();
        int nNumberRows = model.getRowCount();
        for (int nRow = 0; nRow < nNumberRows; nRow++) {
            LocalDrive localDrive = m_localDrives.getLocalDriveByIndex(nRow);
            if (localDrive != null){
                if (localDrive.getDriveNumber() == nDriveNumber) {
                    model.setValueAt(new Boolean(false), nRow, 1);
                    break;
                }
            }
        }
    }
    
    /**
     * Controls whether the reserve box can be clicked. Its visibility is set separately from the
     * ShowReserve option.
     */
    public void setReserveEnabled(boolean enabled){
        jCheckBoxReserveKVM.setEnabled(enabled);
    }

    /**
     * May be called from any thread, because the change is posted to the event-dispatch thread.
     * True shows the lock indicator and false hides it.
     */
    public void setLockState(final boolean bLocked) {
        SwingUtilities.invokeLater(new Runnable() {
        public void run(){
        		jLabelStatusIndicator.setVisible(bLocked);
        	}
        });
    }


    //==================================================================================================================
    private void jbInit() throws Exception {
        // Three inner grid bags: panel1 holds both tables and their button columns, jPanelButtons
        // holds the main buttons, and jPanelDetailsButtons holds the details buttons.
        panel1.setLayout(gridBagLayout3);
        jPanelButtons.setLayout(gridBagLayout2);
        jPanelDetailsButtons.setLayout(gridBagLayout1);

        jLabelClientView.setText(RES.getString("JFrameVirtualMedia_CLIENT_VIEW"));
        jLabelDetails.setText(RES.getString("JFrameVirtualMedia_DETAILS"));

        jButtonExit.setText(RES.getString("JFrameVirtualMedia_EXIT"));
        // Exit is not gated by m_enabled, so the user can close even while m_enabled is false.
        // closeWindow still asks first when drives are mapped.
        jButtonExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });

        jButtonCreateImage.setText(RES.getString("JFrameVirtualMedia_CREATE_IMAGE"));
        jButtonCreateImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// The action buttons ignore clicks while m_enabled is false; Exit and Help are the
            	// exceptions.
            	if (!m_enabled) {
            		return;
            	}
            	actionPerformedCreateImage(e);
            }
        });

        
        // Locked icon
        jLabelStatusIndicator.setIcon(Icons.getIcon(6));
    	jLabelStatusIndicator.setToolTipText(RES.getString("JFrameVirtualMedia_LOCKED"));

        jButtonAddImage.setText(RES.getString("JFrameVirtualMedia_ADD_IMAGE"));
        jButtonAddImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if (!m_enabled) {
            		return;
            	}
            	actionPerformedAddImage(e);
            }
        });
        
        jButtonRemoveImage.setText(RES.getString("JFrameVirtualMedia_REMOVE_IMAGE"));
        jButtonRemoveImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if (!m_enabled) {
            		return;
            	}
            	actionPerformedRemoveImage(e);
            }
        });

        jButtonHelp.setText(RES.getString("JFrameVirtualMedia_HELP"));
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	Help_ActionListener(e);
            }
        });

        // Text sits to the left of the arrow icon: uparrow.gif while the details are expanded and
        // dnarrow.gif while they are collapsed.
        jButtonDetails.setText(RES.getString("JFrameVirtualMedia_DETAILS"));
        jButtonDetails.setHorizontalTextPosition(SwingConstants.LEFT);
        
        try {
            // A missing image makes getResource return null and the ImageIcon constructor throw.
            // The error is logged and the button has no icon.
            ImageIcon ico = new ImageIcon(JPanelVirtualMedia.class.getResource("images/uparrow.gif"));
            jButtonDetails.setIcon(ico);      
        } catch (Exception ex) {
        	Trace.logError(TRACE_CONTEXT, ex.getMessage(), ex);
        }
        
        //The Reserve button is disabled unless the target
        //supports reserve and tells us that it is currently possible to do a reserve.
        jCheckBoxReserveKVM.setEnabled(false);
        
        // Toggles the details area. Collapsing hides the details table, its label, its button
        // panel and the reserve box. Expanding shows them again, and shows the reserve box only
        // when the ShowReserve option is true.
        jButtonDetails.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if (!m_enabled) {
            		return;
            	}
            	
            	if (m_bDetailsShowing) {
            		jScrollPaneDetailsView.setVisible(false);
            		jLabelDetails.setVisible(false);
            		jPanelDetailsButtons.setVisible(false);
            		jButtonUsbReset.setVisible(false);
            		jCheckBoxReserveKVM.setVisible(false);
            		
            		try {
            			ImageIcon ico = new ImageIcon(JPanelVirtualMedia.class.getResource("images/dnarrow.gif"));
            			jButtonDetails.setIcon(ico);      
            		} catch (Exception ex) {
            			Trace.logError(TRACE_CONTEXT, ex.getMessage(), ex);
            		}
            		
            		m_bDetailsShowing = false;
            	} else {
            		jScrollPaneDetailsView.setVisible(true);
            		jLabelDetails.setVisible(true);
            		jPanelDetailsButtons.setVisible(true);
            		jButtonUsbReset.setVisible(true);
            		jCheckBoxReserveKVM.setVisible(OptionsFile.getBoolean("ShowReserve",false));
            		
            		try {
            			ImageIcon ico = new ImageIcon(JPanelVirtualMedia.class.getResource("images/uparrow.gif"));
            			jButtonDetails.setIcon(ico);      
            		} catch (Exception ex) {
            			Trace.logError(TRACE_CONTEXT, ex.getMessage(), ex);
            		}

            		m_bDetailsShowing = true;
            	}
            }
        });

        jCheckBoxReserveKVM.setText(RES.getString("JFrameVirtualMedia_RESERVE"));
        // The box's new state is sent as the reserve request. A failure is logged and reported,
        // but the box keeps the state the user clicked.
        jCheckBoxReserveKVM.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if (!m_enabled) {
            		return;
            	}
            	try {
            		m_applianceSession.cmdReserveKVM(jCheckBoxReserveKVM.isSelected());
            	} catch (Exception ex) {
            		Trace.logError(TRACE_CONTEXT, ex.getMessage(), ex);
            		JOptionPane.showMessageDialog(JPanelVirtualMedia.this, "Reserve KVM failed", "Reserve KVM Failed", JOptionPane.INFORMATION_MESSAGE);
            	}
            }
        });
       
        jButtonUsbReset.setText(RES.getString("JFrameVirtualMedia_USB_RESET"));
        jButtonUsbReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if (!m_enabled) {
            		return;
            	}
            	// USB reset first asks for confirmation with a warning; only a Yes answer sends
            	// the command.
            	int nAnswer = JOptionPane.showConfirmDialog(JPanelVirtualMedia.this,
            			RES.getString("JFrameVirtualMedia_RESETTING_USB_CONNECTION"),
            			RES.getString("JFrameVirtualMedia_USB_RESET_SELECTED"),
            			JOptionPane.YES_NO_OPTION,
            			JOptionPane.WARNING_MESSAGE);

            	if (nAnswer == JOptionPane.YES_OPTION) {
            		try {
                		m_applianceSession.cmdUsbReset((short)-1);
            		} catch (IOException ex) {
            			Trace.logError(TRACE_CONTEXT, ex.getMessage(), ex);
            			JOptionPane.showMessageDialog(JPanelVirtualMedia.this, RES.getString("JFrameVirtualMedia_USB_RESET_FAILED"), RES.getString("JFrameVirtualMedia_OPERATION_FAILED"), JOptionPane.INFORMATION_MESSAGE);
                	}
            	}
            }
        });

        // The whole panel is a single grid cell holding panel1, which grows in both directions
        // with weight 1.0.
        this.setLayout(gridBagLayout4);
        this.add(panel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, -1));

        // The negative internal padding lowers the scroll pane's minimum and preferred size by 66
        // and 300 pixels, so its share of space comes mainly from the 1.0 weights rather than the
        // table's large width.
        panel1.add(jScrollPaneClientView, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 19, 6, 0), -66, -300));
        panel1.add(jLabelClientView, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 19, 0, 295), 38, 1));
        panel1.add(jLabelStatusIndicator, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 9, 0, 0), 10, 1));

        panel1.add(jPanelButtons, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0
                ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));

        jScrollPaneClientView.getViewport().add(jTableClientView, null);
        jScrollPaneDetailsView.getViewport().add(jTableDetailsView, null);

        jPanelButtons.add(jButtonExit, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 6, 0, 2), 45, 0));
        jPanelButtons.add(jButtonCreateImage, new GridBagConstraints(0, 2, 1, 1, 0.5, 0.5
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 2), 21, 0));
        jPanelButtons.add(jButtonAddImage, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 2), 21, 0));
        // Grid rows 4 and 5 stay empty when Remove Image or Help is not added, and empty grid rows
        // take no height.
        if (removeImageButton) {
	        jPanelButtons.add(jButtonRemoveImage, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
	                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 2), 21, 0));
        }
        // Help is added only for a non-empty URL, which Help_ActionListener uses as the base of
        // the page address.
        if (m_szHelpURL != null && m_szHelpURL.length() > 0) {
            jPanelButtons.add(jButtonHelp, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 2), 41, 0));
        }
        jPanelButtons.add(jButtonDetails, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 19, 2), 13, 0));
        
        // The details area starts expanded, matching the initial true value of m_bDetailsShowing.
        jScrollPaneDetailsView.setVisible(true);
		jLabelDetails.setVisible(true);
		jPanelDetailsButtons.setVisible(true);
		jButtonUsbReset.setVisible(true);
		jCheckBoxReserveKVM.setVisible(OptionsFile.getBoolean("ShowReserve",false));

		// Details occupy grid rows 2 and 3, below the client table in rows 0 and 1.
		panel1.add(jScrollPaneDetailsView, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 19, 12, 0), -66, -275));
        panel1.add(jLabelDetails, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 19, 0, 316), 40, 1));
        panel1.add(jPanelDetailsButtons, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0
                ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
        jPanelDetailsButtons.add(jButtonUsbReset, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(24, 6, 0, 2), 23, 0));
        jPanelDetailsButtons.add(jCheckBoxReserveKVM, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 6, 8, 2), 7, 0));
    }


    //==================================================================================================================
    private void Help_ActionListener(ActionEvent actionEvent) {
    	// Opens the help contents in the default browser. The page name comes from the
    	// IDH_HELP_CONTENTS_AND_INDEX key of the com.valtarex.vm.Help bundle and is appended to
    	// the help URL after a slash. Errors are only logged.
    	ResourceBundle resBundle = null;

    	// initialize help bundle
    	try {
    		Trace.logInfo("Help", "Loading Help.properties resource bundle");
    		resBundle = ResourceBundle.getBundle("com.valtarex.vm.Help");
    		Trace.logInfo("Help", "Successfully loaded Help.properties");
    	} catch (Exception e) {
    		Trace.logError("Help", "FAILED TO LOAD com.valtarex.vm.Help");
    	}

    	try {
    		LaunchBrowser.launchDefaultBrowser(m_szHelpURL + "/" + resBundle.getString("IDH_HELP_CONTENTS_AND_INDEX"));
    	} catch (Exception e) {
    		Trace.logError("Help", "Failed to launch default browser", e);
    	}
    }


    //==================================================================================================================
    /**
     * loadIcon
     *
     * @param szName String - name of the icon image
     * @return ImageIcon
     */
    private ImageIcon loadIcon(String szName) {
        // Loads an image from this class's resources by relative name. Any failure is logged and
        // null is returned.
        ImageIcon ico = null;

        try {
            ico = new ImageIcon(JPanelVirtualMedia.class.getResource(szName));
            if (ico == null) Trace.logError("VirtualMediaTrace", "Failed to load icon " + szName);
        } catch(Exception e) {
        	Trace.logError("VirtualMediaTrace", "Failed to load icon " + szName, e);
        }
        return ico;
    }

    /**
     * timeFormat method
     *
     * @param time int amount of time which we will convert to a formatted string hh:mm:ss
     * @return String formatted time string.
     */
    private String timeFormat(int time) {
        // Formats a count of seconds as hours, minutes and seconds, each padded to two digits and
        // joined by the TIME_SEPARATOR string. Example: 3725 gives hr = 1, leaving 125, then min =
        // 2 and sec = 5, so "01", "02" and "05". Values of 100 hours or more print three hour
        // digits.
        int hr, min, sec;

        String s="";

        // Calculate hours elapsed
        hr = (int)(time / 3600);
        time -= hr * 3600;

        // Calculate minutes elapsed
        min = (int)(time / 60);
        time -= min * 60;

        // Whatever is left is seconds
        sec = time;
        String szColon = RES.getString("JFrameVirtualMedia_TIME_SEPARATOR");
              
        // Values from 0 to 9 get a leading zero; 10 and above are printed as they are.
        String szLeadingZeroHours = (hr > 9) ? hr+"" : "0"+hr;
        String szLeadingZeroMinutes = (min > 9) ? min+"" : "0"+min;
        String szLeadingZeroSeconds = (sec > 9) ? sec+"" : "0"+sec;
        
        s = szLeadingZeroHours + szColon + szLeadingZeroMinutes + szColon + szLeadingZeroSeconds;
 
        return s;
    }	
    
    // ============================================================================================================
    // actionPerformedAddImage
    // ============================================================================================================
    /**
     * Add image. This method gets invoked when the Add Image button is clicked.  We will construct
     * a file chooser so that the user can pick the image that they want to add to the client list
     *
     * @param e ActionEvent
     */
    private void actionPerformedAddImage(ActionEvent e) {
        // Setup the file chooser dialog...
    	JFileChooser fileChooser = new JFileChooser();
        // Use ISO/IMG files by default...
        fileChooser.setFileFilter(new FileFilterISO());
        // Do not allow "all" file type selection
        fileChooser.setAcceptAllFileFilterUsed(false);
        // Only an Approve result goes on; Cancel or closing the dialog does nothing.
        int result = fileChooser.showOpenDialog(null);
        if (result == JFileChooser.APPROVE_OPTION) {
            // Get the selected file
            File file = fileChooser.getSelectedFile();

            // Default values are for ISOs
    		int nType = 5;
    		// These ISO defaults are replaced below. An unrecognised extension returns with an
    		// error, so the defaults never reach addDriveFromImageFile unchecked.
    		int nCacheSize  = 2048;
    		
    		// If it isn't an ISO, then check to see if it's an IMG and reset values...
            if(file.getName().toLowerCase().endsWith(RES.getString("JFrameVirtualMedia_DOT_ISO"))) {
        		nType = 5; // ISO image file
        		nCacheSize  = 2048;
            } else if(file.getName().toLowerCase().endsWith(RES.getString("JFrameVirtualMedia_DOT_IMG"))) {
        		nType = 6; // floppy image file
        		nCacheSize  = 512;
            } else {
                // Unknown file type -- display an error...
            	String title = RES.getString("JFrameVirtualMedia_UNKNOWN_FILE_TYPE");
            	String message = RES.getString("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE");
                JOptionPane.showMessageDialog(this, JMessageDialog.fixTitle(message, title), message, JOptionPane.ERROR_MESSAGE);
            	return;
            }
            
            // First we check to see if we already have a known mapped drive with the same name
            if (m_localDrives.isFileAlreadyInList(file.getAbsolutePath())) {
            	// Duplicates are detected by absolute path. Adding the same file twice shows an
            	// information message and adds nothing.
            	String msg = RES.getString("JFrameVirtualMedia_FILE_ALREADY_AVAILABLE_FOR_MAPPING");
            	String title = RES.getString("JFrameVirtualMedia_FILE_NOT_ADDED");
            	JOptionPane.showMessageDialog(this, JMessageDialog.fixTitle(title, msg), title, JOptionPane.INFORMATION_MESSAGE);
            	return;
            }
            
			try {
				// Same block count as for drops: the length divided by nCacheSize, truncated to
				// int.
				m_localDrives.addDriveFromImageFile(nType, file.getAbsolutePath(), nCacheSize, (int)(file.length()/nCacheSize));
			} catch (ExceptionRequestFailed exception) {
				String message = RES.getString("JFrameVirtualMedia_UNKNOWN_FILE_TYPE");
				String title = RES.getString("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE");
	            JOptionPane.showMessageDialog(this, JMessageDialog.fixTitle(title, message), title, JOptionPane.ERROR_MESSAGE);
	            return;
			}
			
            // Rebuilds after adding, keeping the configured columns as drop does.
            jTableClientView.setAutoCreateColumnsFromModel(false);
            replaceTable();
        }
    }
    
    // ============================================================================
    // actionPerformedCreateImage
    // ============================================================================
    /**
     * Create image gets invoked when the Create Image button is clicked.
     *
     *
     * @param e ActionEvent
     */
    private void actionPerformedCreateImage(ActionEvent e) {
    	// Start a wizard and use disk selection mode
    	// signifying that we don't know the source folder yet.
    	launchWizardAndCreateImage(null, 0);
    }
    
    // ============================================================================
    // actionPerformedRemoveImage
    // ============================================================================
    /**
     * Remove image will attempt to remove the selected images from the client list
     *
     * @param e ActionEvent
     */
    private void actionPerformedRemoveImage(ActionEvent e) {
    	// Removes the selected image-file rows in two passes. First the selected rows are resolved
    	// to LocalDrive objects and checked; then the collected drives are removed. Resolving
    	// every row before any removal keeps the indexes from getSelectedRows valid, since
    	// removing a drive could shift the positions of later ones.
    	try {
			// Change the cursor to the hourglass... as removal of image files
			// can take some time.
	        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	        // Fetch the selected rows from the client table list...
			int[] rowsSelected = jTableClientView.getSelectedRows();
			
			// Here, we fetch the associated local drives so that we can be sure
			// we only remove "real" local drives.
			ArrayList drivesToDelete = new ArrayList();
			
			// Scan all the selected rows and try to delete them
			for (int i = 0; i < rowsSelected.length; i++) {
				// Row indexes map straight to m_localDrives positions because the client model
				// lists the drives in that order.
				LocalDrive localDrive = m_localDrives.getLocalDriveByIndex(rowsSelected[i]);
				if (localDrive != null) {
					// Only image or ISO files may be removed. Any other drive gets a message
					// naming it and stays in the list.
					if (localDrive.isImgOrIsoFile()) {
						// A mapped image is unmapped on the appliance first, and only after a Yes.
						// A No leaves it both mapped and listed.
						if (localDrive.isMapped()) {
							Object[] args = { localDrive.getName() };
					    	if (JOptionPane.showConfirmDialog(this,
					    			MessageFormat.format(RES.getString("JFrameVirtualMedia_DELETE_UNMAP_DRIVE_CONFIRM"), args),
					    			RES.getString("JFrameVirtualMedia_DELETE_UNMAP_DRIVE_CONFIRM_TITLE"),
					    			JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					    		// The drive's unmap-from-GUI flag is set to true before unmapDrive
					    		// is called.
					    		localDrive.setUnmapFromGUI(true);
					    		// Unmap the drive
					    		int nDriveNumber = localDrive.getDriveNumber();
					    		// Unmap uses the drive number, as the table model's unmap does.
					    		m_applianceSession.unmapDrive(nDriveNumber);
								drivesToDelete.add(localDrive);
					    	}
						} else {
							drivesToDelete.add(localDrive);
						}
					} else {
						Object[] args = { localDrive.getName() };
						JOptionPane.showMessageDialog(this, MessageFormat.format(RES.getString("JFrameVirtualMedia_NOT_IMAGE_FILE"), args));
					}
				} else {
					// Log an error here...
					Trace.logInfo(TRACE_CONTEXT, "JPanelVirtualMedia.actionPerfromedRemoveImage: unable to locate local drive for row: " + rowsSelected[i]);
				}
			}

			// Now we are in a safe place to remove any drives that may have been
			// selected for deletion...
			for (int i = 0; i < drivesToDelete.size(); i++) {
				m_localDrives.removeDrive((LocalDrive)drivesToDelete.get(i));
			}
			
            // This will recreate the local drive table from scratch
			jTableClientView.setAutoCreateColumnsFromModel(false);
			// Rebuilding afterwards drops the removed rows. If a map edit is running, the rebuild
			// is deferred.
			replaceTable();
        } catch (Exception exception) {
            // Any exception in either pass shows one error dialog. Drives removed before the
            // exception stay removed.
            JOptionPane.showMessageDialog(this,
                    RES.getString("JFrameVirtualMedia_DELETE_IMAGE_ERROR"),
                    RES.getString("JFrameVirtualMedia_CANNOT_DELETE_ONE_OR_MORE_IMAGE_FILES"),
                    JOptionPane.ERROR_MESSAGE);
        }

        // Change back the cursor...
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    /********************************************************************
     * FileFilterDirectory
     ********************************************************************/
    public class FileFilterDirectory extends FileFilter
    {
        /**
         * Accepts directories and nothing else.
         */
        public boolean accept( File f ) {
            if (f.isDirectory()) {
                return true;
            }
            return false;
        }

        public String getDescription() {
            return RES.getString("JFrameVirtualMedia_DIRECTORIES");
        }
    }

    /********************************************************************
     * FileFilterISO
     ********************************************************************/
    public class FileFilterISO extends FileFilter
    {
        /**
         * Filter for the Add Image chooser. Hidden entries are refused, and directories are
         * accepted so the user can browse into them. Files pass only with the .iso or .img
         * extension from the resources, compared in lower case.
         */
        public boolean accept( File file ) {
        	
        	if(file.isHidden()) {
        		return false;
        	}
        	
            if(file.isDirectory()) {
                return true;
            }

            String name = file.getName().toLowerCase();
            
            if(!(    (name.endsWith(RES.getString("JFrameVirtualMedia_DOT_ISO")))
                  || (name.endsWith(RES.getString("JFrameVirtualMedia_DOT_IMG")))
                 )) {
            	return false;
            }

            return true;
    	}

        public String getDescription() {
            return RES.getString("JFrameVirtualMedia_DISK_IMAGE_FILE_ISO_IMG");
        }
    } 

    /********************************************************************
     * DialogHelper - shows a message dialog later on the event-dispatch thread
     ********************************************************************/
    public class DialogHelper
    {
        /**
         * These fields hold the dialog inputs for the posted Runnable to read.
         */
        String szTitle;
        JLabel tempm;
        Component cParent;
        int iType;

        /**
         * Shows a message dialog on a later turn of the event-dispatch thread. The label is built
         * now with JMessageDialog.fixTitle, and the dialog runs after the current event finishes,
         * so a caller such as isCellEditable returns its answer without waiting for the user.
         */
        public DialogHelper(Component cParent, String szTitle, String szMessage, int iType) {
            this.cParent = cParent;
            this.szTitle = szTitle;
            this.iType = iType;
            tempm = JMessageDialog.fixTitle(szTitle, szMessage);
            // All the work happens in the constructor; callers create an instance and discard it.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(DialogHelper.this.cParent, tempm, DialogHelper.this.szTitle, DialogHelper.this.iType);
                }
            });
        }
    }

    /**
     * Background poller for the details statistics. It reads session counters, and every label
     * change is posted to the event-dispatch thread.
     */
    private class ThreadUpdate extends Thread {
        public void run() {
            int wait;
        	// This runs until the session stops. The outer loop re-enters the inner loop every 10
        	// iterations of roughly 100 ms, about once per second. The table cells are updated
        	// on the event-dispatch thread, not from this thread.
        	while(m_applianceSession.isSessionRunning()) {
                wait = 10;
                while(m_applianceSession.isSessionRunning() && wait-- > 0) {

                	// Mini sleep for safety.
                	try {Thread.sleep(100);} catch (InterruptedException exception) {}

                	// Each pass posts one Runnable, so about ten updates a second are queued. Each
                	// one reads fresh counters when it runs.
                	SwingUtilities.invokeLater(new Runnable() {
                	public void run() {
                	TableModelDetails detailsModel = (TableModelDetails)jTableDetailsView.getModel();

                    // The row count is read from the session on every iteration, so it follows
                    // changes in the number of remote drives.
                    for (int nRow = 0;
                    nRow < m_applianceSession.getNumberRemoteDrives();
                    nRow++) {
                        // Rows with no local drive tied to them are left untouched.
                        LocalDrive localDrive = m_localDrives.getRemoteDriveToLocalDriveMapping(nRow);
                        if (localDrive != null) {
                            int nDuration = m_applianceSession.getDuration(nRow);
                            long nBytesRead = m_applianceSession.getBytesRead(nRow);
                            long nBytesWritten= m_applianceSession.getBytesWritten(nRow);
							// Counts of 1,000,000 bytes or more are shown in millions with the
							// thousands as a fraction: 2,345,678 gives 2 and 345,678 / 1000 = 345,
							// shown as "2.345M". Smaller counts are printed in full.
							int nBasePower = 1000000;

                            // getValueAt returns the JLabel stored by setRow, so setText changes
                            // the cell in place and fireTableCellUpdated repaints it. Columns 2, 3
                            // and 4 hold bytes read, bytes written and duration.
                            JLabel labelReadBytes = (JLabel) detailsModel.getValueAt(nRow, 2);
							if (nBytesRead >= nBasePower) {
								labelReadBytes.setText(""+(nBytesRead / nBasePower)+"."+((nBytesRead % nBasePower)/1000)+"M");
							} else {
								labelReadBytes.setText(""+nBytesRead);
							}
                            detailsModel.fireTableCellUpdated(nRow, 2);

                            JLabel labelWriteBytes = (JLabel) detailsModel.getValueAt(nRow, 3);
							if (nBytesWritten >= nBasePower) {
								labelWriteBytes.setText(""+(nBytesWritten / nBasePower)+"."+((nBytesWritten % nBasePower)/1000)+"M");
							} else {
								labelWriteBytes.setText(""+nBytesWritten);
							}
							detailsModel.fireTableCellUpdated(nRow, 3);

                            JLabel labelDuration = (JLabel) detailsModel.getValueAt(nRow, 4);
                            labelDuration.setText(timeFormat(nDuration));
                            detailsModel.fireTableCellUpdated(nRow, 4);
                        }
                    }
                	}
                	});
                }
            }
        }
    }


    //==================================================================================================================
    public class TableHeaderRendererDetails extends JLabel implements TableCellRenderer
    {
        /**
         * A single JLabel is reused for every details header cell, and the column index picks its
         * resource text. Indexes above 4 keep whatever text was set last.
         */
        public Component getTableCellRendererComponent(JTable table, Object obj, boolean bSelected, boolean bFocus, int nRow, int nCol) {
            if (nCol == 0) {
                setText(RES.getString("JFrameVirtualMedia_TARGET_DRIVE"));
                setBorder(BorderFactory.createRaisedBevelBorder());
            } else if (nCol == 1) {
                setText(RES.getString("JFrameVirtualMedia_MAPPED_TO"));
                setBorder(BorderFactory.createRaisedBevelBorder());
            } else if (nCol == 2) {
                setText(RES.getString("JFrameVirtualMedia_READ_BYTES"));
                setBorder(BorderFactory.createRaisedBevelBorder());
            } else if (nCol == 3) {
                setText(RES.getString("JFrameVirtualMedia_WRITE_BYTES"));
                setBorder(BorderFactory.createRaisedBevelBorder());
            } else if (nCol == 4) {
                setText(RES.getString("JFrameVirtualMedia_DURATION"));
                setBorder(BorderFactory.createRaisedBevelBorder());
            }
            return this;
        }
    }


    //==============================================================================================
    public class TableCellRendererDetails implements TableCellRenderer
    {
        /**
         * Returns the JLabel stored in the model itself, recoloured for selection: a blue
         * background with white text when selected, white with blue text otherwise.
         */
        public Component getTableCellRendererComponent(JTable table, Object obj, boolean bSelected, boolean bFocus, int nRow, int nCol) {
            if (obj instanceof JLabel) {
                JLabel l = (JLabel)obj;
                l.setOpaque(true);
                l.setBackground(bSelected ? Color.blue : Color.white);
                l.setForeground(bSelected ? Color.white : Color.blue);
                l.setIconTextGap(5);
                return l;
            }
            // Cells that do not hold a JLabel, including null cells, get no component.
            return null;
        }
    }

    //======================================================================================================================
    public class TableModelDetails extends AbstractTableModel {
		
		/**
		 * These names double as the column identifiers that init passes to getColumn, so renaming
		 * one means changing init too.
		 */
		private String [] columnNamesMajorFunctions =  {"TargetDrive","MappedTo","ReadBytes", "WriteBytes", "Duration"};
       	/**
       	 * One row per remote drive, each with five JLabel cells: target drive type, mapped-to
       	 * name, bytes read, bytes written and duration.
       	 */
       	private Object[][] dataVirtualMappings;
       	
       	/**
       	 * Waits in a 50 ms sleep loop until the session reports it is initialized, and never
       	 * returns otherwise. The rows then start as not mapped.
       	 */
       	public TableModelDetails() {
       		while(!m_applianceSession.hasSessionBeenInitialized()) {
       			try {Thread.sleep(50);} catch (InterruptedException e) {}
       		}
       		
    		int nNumberRemoteDrives = m_applianceSession.getNumberRemoteDrives();
    		dataVirtualMappings = new Object[nNumberRemoteDrives][5];

    		for (int nRow = 0; nRow < nNumberRemoteDrives; nRow++) {
    			setRow(nRow, false);
    		}
       	}

    	/**
    	 * Replaces the rows with a fresh array of the given size whose cells are all null, without
    	 * notifying listeners. Callers fill the rows with setRow and then fire a change.
    	 */
    	public void resetData(int nNumberRemoteDrives) {
    		dataVirtualMappings = new Object[nNumberRemoteDrives][5];
    	}

    	public int getColumnCount() {
       		return columnNamesMajorFunctions.length;
       	}
     
       	public int getRowCount() {
       		return dataVirtualMappings.length;
       	}

       	public String getColumnName(int col) {
       		return (String)columnNamesMajorFunctions[col];
       	}
        
    	public Object getValueAt(int row, int col) {
    		return dataVirtualMappings[row][col];
       	}
        
       	/**
       	 * The class is taken from row 0's value, so this needs at least one row with that cell
       	 * filled.
       	 */
       	public Class getColumnClass(int col) {
       		return getValueAt(0,col).getClass();
       	}

       	public boolean isCellEditable(int row, int col) {
       		// No editing here
       		return false;
       	}

       	/**
       	 * Edits are never applied: isCellEditable returns false and this method ignores the value.
       	 */
       	public void setValueAt(Object aValue, int row, int col) {

       	}
       	
       	/**
       	 * Fills one row from the session's type code for that remote drive. Codes 2, 1, 8 and 4
       	 * select the VIRTUAL_CD, VIRTUAL_FLOPPY, VIRTUAL_SMARTCARD and GENERIC strings, and any
       	 * other code leaves the row unchanged. When mapped, the local drive's type picks a label
       	 * and icon and the statistics start at zero; otherwise they are blank.
       	 */
       	public void setRow(int row, boolean bMapped) {
    		int nIconNumber = 0;
    		String szDriveType = null;
    		String szLocalDriveType = "";
       		       		
    		if (m_applianceSession.getRemoteDriveType(row) == 2) {
    			szDriveType = RES.getString("JFrameVirtualMedia_VIRTUAL_CD");
    		} else if (m_applianceSession.getRemoteDriveType(row) == 1) {
    			szDriveType = RES.getString("JFrameVirtualMedia_VIRTUAL_FLOPPY");
    		} else if (m_applianceSession.getRemoteDriveType(row) == 8) {
    			szDriveType = RES.getString("JFrameVirtualMedia_VIRTUAL_SMARTCARD");
    		} else if (m_applianceSession.getRemoteDriveType(row) == 4) {
    			szDriveType = RES.getString("JFrameVirtualMedia_GENERIC");
    		}

    		if (szDriveType != null) {
    			dataVirtualMappings[row][0] = new JLabel(szDriveType);

    			if (bMapped) {
    				// When bMapped is true, the session must have a local drive mapped to this
    				// row, since getType is called on the result directly.
    				LocalDrive localDrive = m_localDrives.getRemoteDriveToLocalDriveMapping(row);
    				int nType = localDrive.getType();
    				if (nType == 2) {
    					nIconNumber = 1;
    					szLocalDriveType = RES.getString("JFrameVirtualMedia_COMPACT_DISK");
    				} else if (nType == 1) {
    					nIconNumber = 0;
    					szLocalDriveType = RES.getString("JFrameVirtualMedia_FLOPPY");
    				} else if (nType == 3) {
    					nIconNumber = 2;
    					szLocalDriveType = RES.getString("JFrameVirtualMedia_HARD_DISK");
    				} else if (nType == 8) {
    					nIconNumber = 2;
    					szLocalDriveType = RES.getString("JFrameVirtualMedia_SMARTCARD");
    				} else if (nType == 4) {
    					nIconNumber = 2;
    					szLocalDriveType = RES.getString("JFrameVirtualMedia_GENERIC");
    				}
					// Example: a mapped local drive of type 2 named "D:" gives "D: - " followed by
					// the COMPACT_DISK text, with icon 1.
					dataVirtualMappings[row][1] = new JLabel(localDrive.getName() + " - " + szLocalDriveType, Icons.getIcon(nIconNumber), SwingConstants.LEFT);
					dataVirtualMappings[row][2] = new JLabel("0");
					dataVirtualMappings[row][3] = new JLabel("0");
					dataVirtualMappings[row][4] = new JLabel(RES.getString("JFrameVirtualMedia_ZERO_ZERO_ZERO"));
    			} else {
    				dataVirtualMappings[row][1] = new JLabel(RES.getString("JFrameVirtualMedia_NOT_MAPPED"));
					dataVirtualMappings[row][2] = new JLabel("");
					dataVirtualMappings[row][3] = new JLabel("");
					dataVirtualMappings[row][4] = new JLabel("");
    			}
    				
    			fireTableCellUpdated(row, 1);
    			fireTableCellUpdated(row, 2);
    			fireTableCellUpdated(row, 3);
    			fireTableCellUpdated(row, 4);
    		}
       	}
    }
    
    //=============================================================================================
    public class TableHeaderRendererClient extends JLabel implements TableCellRenderer
    {
        /**
         * Client header texts by column index: 0 is Mapped, 1 is Read Only and 2 is Drive. The
         * first two are centred over their check boxes.
         */
        public Component getTableCellRendererComponent(JTable table, Object obj, boolean bSelected, boolean bFocus, int nRow, int nCol) {
            if(nCol == 0) {
                setText(RES.getString("JFrameVirtualMedia_MAPPED"));
                setHorizontalAlignment(CENTER);
                setBorder(BorderFactory.createRaisedBevelBorder());
            } else if(nCol == 1) {
                setText(RES.getString("JFrameVirtualMedia_READ_ONLY"));
                setHorizontalAlignment(CENTER);                
                setBorder(BorderFactory.createRaisedBevelBorder());
            } else if(nCol == 2) {
                setText("    " + RES.getString("JFrameVirtualMedia_DRIVE"));
                setHorizontalAlignment(LEFT);
                setBorder(BorderFactory.createRaisedBevelBorder());
            }
            return this;
        }
    }

    /**
     * A fresh check box built for each Boolean cell render and coloured for row selection. In the
     * ReadOnly column it is disabled, with a tooltip, when the value may not be changed.
     */
    private class CheckBoxSpecial extends JCheckBox
    {
        public CheckBoxSpecial(int row, int col, Boolean isSelected, boolean isRowSelected){
            super();

            setHorizontalAlignment(CENTER);
            setBackground(isRowSelected ? Color.blue : Color.white);
            setForeground(isRowSelected ? Color.white : Color.blue);

            try {
                LocalDrive localDrive = m_localDrives.getLocalDriveByIndex(row);
                if (localDrive != null){
                    int nType = localDrive.getType();
                    // The four icon images, one for each combination of selected and enabled, are
                    // loaded from Icons' resources on every construction.
                    setIcon(new ImageIcon(Icons.class.getResource("images/check_box_not_selected.gif")));
                    setSelectedIcon(new ImageIcon(Icons.class.getResource("images/check_box_selected_enabled.gif")));
                    setDisabledIcon(new ImageIcon(Icons.class.getResource("images/disabled_not_selected_checkbox.gif")));
                    setDisabledSelectedIcon(new ImageIcon(Icons.class.getResource("images/check_box_selected_disabled.gif")));

                    // Column 1 is the ReadOnly column; the Map column keeps the default enabled
                    // state.
                    if (col == 1)
                    {
                        // Ensure that we don't re-allow editing of the read-only
                        // value for this drive (CD-ROM, ISO image and floppy image)....
                        boolean isEditable =    (m_localDrives.getReadOnly() == false)
                        						&& (localDrive.isMapped() == false)
                                                && (nType != 2)
                                                && (nType != 5)
                                                && (nType != 6);

                        // The box is editable only when drives are not globally read-only, this
                        // drive is not mapped, and its type is none of 2, 5 or 6. Example: an
                        // unmapped type-3 drive with global read-only off stays enabled.
                        setEnabled(isEditable);

                        // Disable the editor if the option read-only is on or the drive is mapped
                        if(isEditable) {
                            setToolTipText("");
                        } else {
                            // The tooltip reasons are checked in order: CD or ISO type first, then
                            // mapped, then the global read-only setting.
                            if(   (nType == 2)
                            	|| (nType == 5)
                               ) {
                                setToolTipText(RES.getString("JFrameVirtualMedia_CDS_ALWAYS_READ_ONLY"));
                            } else if (localDrive.isMapped()) {
                                setToolTipText(RES.getString("JFrameVirtualMedia_READ_ONLY_STATUS_CANNOT_BE_CHANGED_WHILE_DRIVE_IS_MAPPED"));
                            } else if(m_localDrives.getReadOnly()){
                                setToolTipText(RES.getString("JFrameVirtualMedia_ALL_DRIVES_HAVE_BEEN_SET_TO_READ_ONLY_BY_ADMINISTRATOR"));
                            }
                        }
                    }
                    // The tick comes from the model value, and is applied only when a LocalDrive
                    // exists for the row.
                    setSelected((isSelected).booleanValue());
                }
            } catch(Exception e) {
				Trace.logError(TRACE_CONTEXT, e.getMessage(), e);
            }
        }
    }

    //==============================================================================================
    public class TableCellRendererClient implements TableCellRenderer
    {
        /**
         * JLabel cells are returned recoloured, as the details renderer does. Boolean cells get a
         * new CheckBoxSpecial each time, so no component is shared between rows.
         */
        public Component getTableCellRendererComponent(JTable table, Object obj, boolean bSelected, boolean bFocus, int nRow, int nCol) {
            if (obj instanceof JLabel) {
                JLabel l = (JLabel)obj;
                l.setOpaque(true);
                l.setBackground(bSelected ? Color.blue : Color.white);
                l.setForeground(bSelected ? Color.white : Color.blue);
                l.setIconTextGap(5);
                return l;
            } else if (obj instanceof Boolean) {
                Boolean isSelected = (Boolean)obj;
				return new CheckBoxSpecial(nRow, nCol, isSelected, bSelected);
            }
            return null;
        }
    }

    //==============================================================================================
    public class TableModelClient extends AbstractTableModel {

		/**
		 * Only these three names are exposed as columns. The data rows hold six cells, and the
		 * extra ones are reached through getValueAt or getLocalDrive.
		 */
		private String [] columnNamesMajorFunctions =  {"Map", "ReadOnly", "Text"};
       	/**
       	 * Per row: 0 is the Map flag, 1 the ReadOnly flag, 2 the name label, 3 is left null, 4 is
       	 * the LocalDrive and 5 a false flag.
       	 */
       	private Object[][] dataVirtualMappings;

       	/**
       	 * Snapshots the local drive list at construction: row n is drive n of m_localDrives, and
       	 * later changes need a new model through replaceTable.
       	 */
       	public TableModelClient() {
    		Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.TableModelClient CONSTRUCT");
    		int nNumberLocalDrives = m_localDrives.getNumberLocalDrives();
       		dataVirtualMappings = new Object[nNumberLocalDrives][6];
      		
       		for (int nRow = 0; nRow < nNumberLocalDrives; nRow++) {
       			LocalDrive localDrive = m_localDrives.getLocalDriveByIndex(nRow);
       			int nIconNumber = 0;
       			String szLocalDriveType = "";
       			// Types 2, 1, 3, 5 and 6 pick a label text and an icon index. Any other type keeps
       			// icon 0 and an empty type text, giving labels such as "X - ".
       			int nType = localDrive.getType();
       			if (nType == 2) {
       				nIconNumber = 1;
       				szLocalDriveType = RES.getString("JFrameVirtualMedia_COMPACT_DISK");
       			} else if (nType == 1) {
       				nIconNumber = 0;
       				szLocalDriveType = RES.getString("JFrameVirtualMedia_FLOPPY");
       			} else if (nType == 3) {
       				nIconNumber = 2;
       				szLocalDriveType = RES.getString("JFrameVirtualMedia_REMOVABLE_DISK");
       			} else if (nType == 5) {
       				nIconNumber = 1;
       				szLocalDriveType = RES.getString("JFrameVirtualMedia_ISO_IMAGE_FILE");
       			} else if (nType == 6) {
       				nIconNumber = 0;
       				szLocalDriveType = RES.getString("JFrameVirtualMedia_FLOPPY_IMAGE_FILE");
       			}
       			
       			Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.TableModelClient nRow=" +  nRow + " isMapped=" + localDrive.isMapped() + " isReadOnly=" + localDrive.isReadOnly() + " name=" + localDrive.getName());
       			dataVirtualMappings[nRow][0] = new Boolean(localDrive.isMapped());
   				dataVirtualMappings[nRow][1] = new Boolean(localDrive.isReadOnly());
   				dataVirtualMappings[nRow][2] = new JLabel(localDrive.getName() + " - " + szLocalDriveType, Icons.getIcon(nIconNumber), SwingConstants.LEFT);
   				// Keeping the LocalDrive lets getLocalDrive return the exact object the row was
   				// built from.
   				dataVirtualMappings[nRow][4] = localDrive;
   				dataVirtualMappings[nRow][5] = new Boolean(false);
       		}
       	}
	   
    	public int getColumnCount() {
       		return columnNamesMajorFunctions.length;
       	}
     
       	public int getRowCount() {
       		return dataVirtualMappings.length;
       	}
       	
       	public String getColumnName(int col) {
       		return (String)columnNamesMajorFunctions[col];
       	}
        
    	public Object getValueAt(int row, int col) {
       		return dataVirtualMappings[row][col];
       	}
        
       	public Class getColumnClass(int col) {
       		return getValueAt(0,col).getClass();
       	}

       	/**
       	 * JTable asks this before editing starts, and it has side effects. Column 0 is editable
       	 * whenever m_enabled is set. For column 1 the drive is checked: mapped drives, drives
       	 * without media and drives that are not writeable are refused, with a dialog posted to
       	 * show later.
       	 */
       	public boolean isCellEditable(int row, int col) {
       		// If a drive mapping is currently changing...
       		if(!m_enabled) {
       			return false;
       		} else if (col == 0) {
       			// mapping always enabled;
       			return true;
       		} else if (col == 1) {
				// The row is looked up in m_localDrives by index, matching how the model was
				// built.
				LocalDrive localDrive = m_localDrives.getLocalDriveByIndex(row);
				
				Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.isCellEditable (Check for media and write capability");
				
				String szMessage = "";
				String szTitle = "";

				if (localDrive.isMapped()) {
					szMessage = RES.getString("JFrameVirtualMedia_READ_ONLY_STATUS_CANNOT_BE_CHANGED_WHILE_DRIVE_IS_MAPPED");
					szTitle = RES.getString("JFrameVirtualMedia_READ_ONLY");
					DialogHelper helpDialog = new DialogHelper(JPanelVirtualMedia.this, szTitle, szMessage, JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
				
				int nType = localDrive.getType();
				
				// The writeable state is recorded before checkMedia, so a change caused by the
				// media check can be detected below.
				boolean originalWriteStatus = localDrive.isWriteable();

				// Do a check here to make sure we can write to the device
				localDrive.checkMedia();

				// If we still don't have media, fail
				if (localDrive.hasMedia() == false) {
					// For drive types other than 2 and 1 the message stays empty, and only the
					// title is shown.
					if (nType == 2) {
						szMessage = RES.getString("ApplianceSession_INSERT_CD_DVD");
					} else if (nType == 1) {
						szMessage = RES.getString("ApplianceSession_INSERT_FLOPPY_DISK");
					}
					szTitle = RES.getString("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED");
					DialogHelper helpDialog = new DialogHelper(JPanelVirtualMedia.this, szTitle, szMessage, JOptionPane.INFORMATION_MESSAGE);	
					return false;
				}
				
				if (!localDrive.isWriteable()) {
					setReadOnly(row);
				}
								
				// If we couldn't detect writeability earlier, but now we can, abort calling this function again....
				if (localDrive.isWriteable() != originalWriteStatus) {
					// If checkMedia changed the writeable state, editing is refused this time; the
					// next attempt sees the new state.
					return false;
				}

				// The user is only allowed to select the read only status for writeable drives.
				// CD-ROM drives and ISO Image files must always be read-only.
				if (!localDrive.isWriteable()) {
					// Types 2 and 5 get the always-read-only text; other drives get a general
					// cannot-change message.
					Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.isCellEditable: Not Writeable");
					szTitle = RES.getString("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED");
					
					if(	(nType == 2) 
						|| (nType == 5)
					   ) {
						szMessage = RES.getString("JFrameVirtualMedia_CDS_ALWAYS_READ_ONLY");
						szTitle = RES.getString("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED");
					} else {
						szTitle = new String(RES.getString("JFrameVirtualMedia_READ_ONLY"));
						szMessage = RES.getString("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED");
					}

					DialogHelper helpDialog = new DialogHelper(JPanelVirtualMedia.this, szTitle, szMessage, JOptionPane.INFORMATION_MESSAGE);

					return false;
				} else {
					// Only a writeable drive with media that is not mapped reaches this point.
					return true;
				}
       		} else {
       			return false;
       		}
       	}
       	
       	// Maps or unmaps the drive when the Map check box changes
    	public void setValueAt(Object aValue, int row, int col) {
    		// Perform an instant reject here for all cases where we are not in control
    		if(!m_enabled) {
    			return;
    		}
    		Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.setValueAt:[" + aValue + "] Row: " + row + " Col: " + col + " Existing Value: " + dataVirtualMappings[row][col]);
    		// An unchanged value returns at once, before m_mapInProcess is set, so repeated writes
    		// of the same state do nothing.
    		if(dataVirtualMappings[row][col].equals(aValue)) {
    			return;
    		}
    		
    		// From here to the end, replaceTable calls are counted instead of run, so this model
    		// stays installed while the map or unmap call runs.
    		m_mapInProcess = true;
    		
    		// The new value is stored and shown before the session call, so the box appears ticked
    		// while mapping runs. A failure or a No answer puts it back.
    		dataVirtualMappings[row][col] = aValue;
    		fireTableCellUpdated(row, col);
    		LocalDrive localDrive = m_localDrives.getLocalDriveByIndex(row);

    		if(col == 0) {
    			// True means map and false means unmap; ReadOnly edits skip this block and only
    			// store the value.
    			if (((Boolean) aValue).booleanValue()) {
    				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    				if (localDrive != null) {

    					// Mapping can take time... so we disable the remove image button while we're doing this.
    					// We'll re-enable it when we're done.
    					jButtonRemoveImage.setEnabled(false);
    					
    					int nDriveNumber = localDrive.getDriveNumber();
    					Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.TableModelClient.setValueAt mapping nDriveNumber=" + nDriveNumber + " drive name=" + localDrive.getName() + " drive description=" + localDrive.getDescription());
    					// mapDrive gets the drive number and the row's ReadOnly box state. A false
    					// result clears the Map box again through uncheckMappedDrive.
    					if (m_applianceSession.mapDrive(nDriveNumber, isDriveReadOnlyDisplay(row))) { 
    						Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.TableModelClient.setValueAt returned from applianceSession.mapdrive");
    						// The ReadOnly cell is repainted because CheckBoxSpecial disables it
    						// once the drive is mapped.
    						fireTableCellUpdated(row, col + 1);
    					} else {
    						uncheckMappedDrive(row);
    					}
    				}
    				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    			} else {
    				Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.TableModelClient.setValueAt UNMAP ERROR DIALOG");
    				if (localDrive != null) {
    					localDrive.getMapping();
    					if (0 != 0) {
    						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    						if (localDrive != null) {
    							localDrive.setUnmapFromGUI(true);
    						}
    						// Unmap is given the same drive number that mapDrive received.
    						m_applianceSession.unmapDrive(localDrive.getDriveNumber());
    						fireTableCellUpdated(row, col + 1);
    						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    						
    						m_mapInProcess = false;
    						jButtonRemoveImage.setEnabled(true);
    						return;
    					}
    				}
    				
    				// The row's label text, the drive name and type, is substituted into the
    				// UNMAP_DRIVE_CONFIRM message.
    				JLabel driveNameLabel = (JLabel)dataVirtualMappings[row][2];
    				String dialogMSG = driveNameLabel.getText();
    				// message
    				Object param[] = { dialogMSG };    		
    				String message = MessageFormat.format(RES.getString("JFrameVirtualMedia_UNMAP_DRIVE_CONFIRM"), param);   				
    				int nAnswer = JOptionPane.showConfirmDialog(JPanelVirtualMedia.this, message, RES.getString("JFrameVirtualMedia_UNMAP_DRIVE_CONFIRM_TITLE"), JOptionPane.YES_NO_OPTION);

    				// On Yes the unmap is sent, the cleared box stays, and the ReadOnly cell is
    				// repainted because it may become editable again.
    				if (nAnswer == JOptionPane.YES_OPTION) {
    					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    					if (localDrive != null) {
    						localDrive.setUnmapFromGUI(true);
    						// Unmap is given the same drive number that mapDrive received.
    						m_applianceSession.unmapDrive(localDrive.getDriveNumber());
    					}
    					fireTableCellUpdated(row, col + 1);
    					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    				} else {
    					// On No the tick is restored, since the drive remains mapped.
    					dataVirtualMappings[row][col] = new Boolean(true);
    					fireTableCellUpdated(row, col);
    				}
    			}
    		}
    		
    		// Cleared before the replay check so that the replaceTable below is not skipped again.
    		m_mapInProcess = false;
    		// One rebuild covers every refresh requested during the call, however many were
    		// skipped.
    		if (m_replaceAttempts > 0) {
    			replaceTable();
    		}
    		
			// Remove Image is re-enabled after every edit that gets this far, including ReadOnly
			// edits and failed maps.
			jButtonRemoveImage.setEnabled(true);
    	}
    	
		/**
		 * Clears a row's Map box without contacting the session. It is used after a failed map and
		 * when the appliance reports an unmap.
		 */
		public void uncheckMappedDrive(int row) {
			Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia.uncheckMappedDrive nRow=" + row);
    		dataVirtualMappings[row][0] = new Boolean(false);
    		fireTableCellUpdated(row, 0);
		}
	   
	   	/**
	   	 * Reads the ReadOnly box, which mapDrive receives as the read-only request.
	   	 */
	   	public boolean isDriveReadOnlyDisplay(int row) {
    		return ((Boolean) dataVirtualMappings[row][1]).booleanValue();
		}
    	
    	/**
    	 * Returns the LocalDrive stored when the model was built; it stays tied to the row even if
    	 * m_localDrives has changed since.
    	 */
    	public LocalDrive getLocalDrive(int row) {
    		return (LocalDrive)dataVirtualMappings[row][4];
    	}
   }

}
