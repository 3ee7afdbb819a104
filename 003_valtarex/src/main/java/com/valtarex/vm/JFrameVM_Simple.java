/*
 * Builds and runs a fixed-size Swing window that lets the user attach local devices or image files
 * to an ApplianceSession, in two device tables (a client table and a CD/DVD table) plus a
 * mapping-detail table. The constructor lays out the widgets through jbInit and sets up the table
 * models, renderers and column widths, and then init(session) binds the session, registers this
 * frame as a listener and starts a first table refresh. Both connect buttons share one listener
 * that leads through buttonAction to connectAction, which either offers to unmap the row currently
 * mapped or maps the selected row. updateControls then brings button labels, browse buttons and
 * the read-only checkbox into line with each model's mapped-drive index. Local-drive add, remove
 * and change callbacks queue work onto the event dispatch thread, and that work rebuilds or
 * repaints the table models. Column identifiers, resource keys and option names all come from the
 * static strings array, which is built when the class loads.
 */
package com.valtarex.vm;

import com.valtarex.lib.a.b;
import com.valtarex.lib.b.f;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public
class JFrameVM_Simple
    extends abstractJFrameVM
{

	JPanel                        jPanelMain                 = new JPanel();
	GridBagLayout                 gridBagLayoutPanelMain     = new GridBagLayout();
	JLabel                        jLabelDetailView           = new JLabel();
	JScrollPane                   jScrollPaneDetailView      = new JScrollPane();
	JTable	                      jTableDetailView           = new JTable();
	GridBagLayout                 gridBagLayoutDetail        = new GridBagLayout();
    JLabel                        jLabelClientView           = new JLabel();
	JLabel	                      jLabelStatusIndicator      = new JLabel();
	/**
	 * Scroll pane and table for client devices. The table's model is always a TableModelClient,
	 * and the code below casts to that type on every read.
	 */
	JScrollPane                   m_floppyDevicesScrollPane	 = new JScrollPane();
	JTable	                      m_floppyDevicesTable       = new JTable();
	GridBagLayout                 gridBagLayoutClient        = new GridBagLayout();
	JButton	m_floppyBrowseButton	= new JButton();
	JLabel	m_cdDvdLabel	= new JLabel();
	JScrollPane	m_cdDvdScrollPane	= new JScrollPane();
	JTable	m_cdDvdTable	= new JTable();
	GridBagLayout	gridBagLayoutDevice	= new GridBagLayout();
	JButton	m_cdDvdBrowseButton	= new JButton();
	JPanel	jPanelButtons1	= new JPanel();
	JPanel	jPanelButtons2	= new JPanel();
	JButton	m_floppyConnectButton	= new JButton();
	JCheckBox	m_readOnlyCB	= new JCheckBox();
	JButton	m_cdDvdConnectButton	= new JButton();
	JCheckBox	m_jReserveKvmCB	= new JCheckBox();
	JButton	jButtonUsbReset	= new JButton();
	JButton	jButtonExit	= new JButton();
	JButton	jButtonHelp	= new JButton();
	GridBagLayout	gridBagLayout4	= new GridBagLayout();
	/**
	 * Last directories used by the two browse actions. Each starts null, and JFileChooser then
	 * opens in its default directory. Each is updated only after a file with an accepted suffix is
	 * picked.
	 */
	protected File	m_lastFloppyBrowsePath;
	protected File	m_lastCDBrowsePath;
	/**
	 * One listener shared by both connect buttons. buttonAction tells them apart by event source.
	 */
	ActionListener                m_buttonActionListener     = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			buttonAction(ae);
		}
	};

	/**
	 * Set once in the static initializer from OptionsFile (default false). It decides whether the
	 * read-only and reserve checkboxes, the status indicator and the extra detail column appear.
	 */
	private static final boolean m_bExtenedGui;

	/**
	 * TRACE_CONTEXT and every entry of strings are passed through toXorChars and then xorToString
	 * at class load. The trailing index comments give the positions used below, such as
	 * strings[41], [37] and [36] as table column identifiers.
	 */
	public static final String TRACE_CONTEXT = xorToString(toXorChars(""));
	private static final String strings [] = new String [] {
      	      xorToString(toXorChars("")), //0
      	      xorToString(toXorChars("")), //1
      	      xorToString(toXorChars("")), //2
      	      xorToString(toXorChars("")),  //3
      	      xorToString(toXorChars("")),  //4
      	      xorToString(toXorChars("")),  //5
      	      xorToString(toXorChars("")),  //6
      	      xorToString(toXorChars("")),  //7
      	      xorToString(toXorChars("")),  //8
      	      xorToString(toXorChars("")),  //9
      	      xorToString(toXorChars("")), //10
      	      xorToString(toXorChars("")), //11
      	      xorToString(toXorChars("")), //12
      	      xorToString(toXorChars("")), //13
      	      xorToString(toXorChars("")), //14
      	      xorToString(toXorChars("")), //15
      	      xorToString(toXorChars("")), //16
      	      xorToString(toXorChars("")), //17
      	      xorToString(toXorChars("")), //18
      	      xorToString(toXorChars("")), //19
      	      xorToString(toXorChars("")), //20
      	      xorToString(toXorChars("")), //21
      	      xorToString(toXorChars("")), //22
      	      xorToString(toXorChars("")), //23
      	      xorToString(toXorChars("")), //24
      	      xorToString(toXorChars("")), //25
      	      xorToString(toXorChars("")), //26
      	      xorToString(toXorChars("")), //27
      	      xorToString(toXorChars("")), //28
      	      xorToString(toXorChars("")), //29
      	      xorToString(toXorChars("")), //30
      	      xorToString(toXorChars("")), //31
      	      xorToString(toXorChars("")), //32
      	      xorToString(toXorChars("")), //33
      	      xorToString(toXorChars("")), //34
      	      xorToString(toXorChars("")), //35
      	      xorToString(toXorChars("")), //36
      	      xorToString(toXorChars("")), //37
      	      xorToString(toXorChars("")), //38
      	      xorToString(toXorChars("")), //39
      	      xorToString(toXorChars("")), //40
      	      xorToString(toXorChars("")), //41
      	      xorToString(toXorChars("")) //42
      	      	  
	};
	
	/**
	 * Stores the session parameters, local drives and help URL, then builds the UI. Any exception
	 * during setup is printed and swallowed, so the frame can come out only partly configured.
	 */
	public JFrameVM_Simple(SessionParameters sessionParameters, 
			               LocalDrives localDrives, 
			               boolean statusIndicator, 
			               String szHelpURL) 
	{
      m_sessionParameters = sessionParameters;
      m_localDrives = localDrives;
      m_szHelpURL = szHelpURL;
      
		//--- Set Window Icon
		setIconImage(Icons.getImageIcon(4).getImage());
         
		// jbInit declares throws Exception, and every later step sits in the same try. An early
		// failure therefore skips the rest, including the window-close listener.
		try
		{
			jbInit();
		
			//--- Initialize Device Detail Table
			jTableDetailView.setDragEnabled(false);
			// Columns must be built from the model, because the getColumn lookups below find
			// columns by identifier. JTable.getColumn throws IllegalArgumentException for an
			// identifier it does not have.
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

			//--- Create Table Header, Cell Render and Cell Edit Components
			TableHeaderRendererClient hrClient = new TableHeaderRendererClient();
			// The same renderer and editor instances are shared by the client table and the CD/DVD
			// table.
			TableCellRendererClient trClient = new TableCellRendererClient();
			TableCellEditDevice teDevice = new TableCellEditDevice();
         
			//--- Initialize Client Device Table
			TableModelClient tmClient = new TableModelClient("");
			m_floppyDevicesTable.setAutoCreateColumnsFromModel(true);
			m_floppyDevicesTable.setModel(tmClient);
			m_floppyDevicesTable.setDragEnabled(false);
			m_floppyDevicesTable.setShowHorizontalLines(true);
			m_floppyDevicesTable.setShowVerticalLines(false);
			m_floppyDevicesTable.setBackground(Color.white);
			m_floppyDevicesTable.setOpaque(true);
			m_floppyDevicesTable.setRowHeight(25);
			m_floppyDevicesTable.setSelectionBackground(Color.blue);
			m_floppyDevicesTable.setBackground(Color.white);
			m_floppyDevicesTable.getTableHeader().setReorderingAllowed(false);
			// Column strings[41] is fixed at 130 px and strings[37] at 260 px. strings[36] has no
			// width limits and takes the remaining space. Columns 41 and 36 get the shared cell
			// editor, while 37 only renders.
			m_floppyDevicesTable.getColumn(strings[41]).setHeaderRenderer(hrClient);
			m_floppyDevicesTable.getColumn(strings[41]).setCellRenderer(trClient);
			m_floppyDevicesTable.getColumn(strings[41]).setCellEditor(teDevice);
			m_floppyDevicesTable.getColumn(strings[41]).setMinWidth(130);
			m_floppyDevicesTable.getColumn(strings[41]).setMaxWidth(130);
			m_floppyDevicesTable.getColumn(strings[37]).setHeaderRenderer(hrClient);
			m_floppyDevicesTable.getColumn(strings[37]).setCellRenderer(trClient);
			m_floppyDevicesTable.getColumn(strings[37]).setMinWidth(260);
			m_floppyDevicesTable.getColumn(strings[37]).setMaxWidth(260);
			m_floppyDevicesTable.getColumn(strings[36]).setHeaderRenderer(hrClient);
			m_floppyDevicesTable.getColumn(strings[36]).setCellRenderer(trClient);
			m_floppyDevicesTable.getColumn(strings[36]).setCellEditor(teDevice);
			m_floppyDevicesScrollPane.getViewport().setBackground(Color.white);
			m_floppyDevicesTable.setVisible(true);
			m_floppyBrowseButton.setText(Res.b(strings[35]));
			m_floppyBrowseButton.addActionListener(
	      		new ActionListener()
	      		{
	      			public void actionPerformed(ActionEvent e)
	                {
	      				addFloppyImageBrowseAction(e);
	                }
	      		}
	      	);            
			
			//--- Initialize CD/DVD Device Table
			TableModelDevice tmDevice = new TableModelDevice("");
			m_cdDvdTable.setAutoCreateColumnsFromModel(true);
			m_cdDvdTable.setModel(tmDevice);
			m_cdDvdTable.setDragEnabled(false);
			m_cdDvdTable.setShowHorizontalLines(true);
			m_cdDvdTable.setShowVerticalLines(false);
			m_cdDvdTable.setBackground(Color.white);
			m_cdDvdTable.setOpaque(true);
			m_cdDvdTable.setRowHeight(25);
			m_cdDvdTable.setSelectionBackground(Color.blue);
			m_cdDvdTable.setBackground(Color.white);
			m_cdDvdTable.getColumn(strings[41]).setHeaderRenderer(hrClient);
			m_cdDvdTable.getColumn(strings[41]).setCellRenderer(trClient);
			m_cdDvdTable.getColumn(strings[41]).setCellEditor(teDevice);
			m_cdDvdTable.getColumn(strings[41]).setMinWidth(130);
			m_cdDvdTable.getColumn(strings[41]).setMaxWidth(130);
			m_cdDvdTable.getColumn(strings[37]).setHeaderRenderer(hrClient);
			m_cdDvdTable.getColumn(strings[37]).setCellRenderer(trClient);
			m_cdDvdTable.getColumn(strings[37]).setMinWidth(260);
			m_cdDvdTable.getColumn(strings[37]).setMaxWidth(260);
			m_cdDvdTable.getColumn(strings[36]).setHeaderRenderer(hrClient);
			m_cdDvdTable.getColumn(strings[36]).setCellRenderer(trClient);
			m_cdDvdTable.getColumn(strings[36]).setCellEditor(teDevice);
			m_cdDvdTable.getTableHeader().setReorderingAllowed(false);
			m_cdDvdScrollPane.getViewport().setBackground(Color.white);
			m_cdDvdTable.setVisible(true);
			m_cdDvdBrowseButton.setText(Res.b(strings[35]));
			m_cdDvdBrowseButton.addActionListener(
	      		new ActionListener()
	      		{
	      			public void actionPerformed(ActionEvent ea)
	                {
	      				actionPerformedAddImageISO(ea);
	                }
	      		}
	      	);            
			//--- Create Table Header, Cell Render and Cell Edit Components
			TableCellRendererDetails trDetails = new TableCellRendererDetails();
			TableHeaderRendererDetails hrDetails = new TableHeaderRendererDetails();
         
			//--- Initialize Detail Device Table
			TableModelDetails tmDetails = new TableModelDetails();
			jTableDetailView.setModel(tmDetails);
			jTableDetailView.getColumn(strings[34]).setHeaderRenderer(hrDetails);
			jTableDetailView.getColumn(strings[34]).setCellRenderer(trDetails);
			jTableDetailView.getColumn(strings[34]).setMinWidth(130);
			jTableDetailView.getColumn(strings[34]).setMaxWidth(130);
			jTableDetailView.getColumn(strings[39]).setHeaderRenderer(hrDetails);
			jTableDetailView.getColumn(strings[39]).setCellRenderer(trDetails);
			jTableDetailView.getColumn(strings[39]).setMinWidth(200);
			jTableDetailView.getColumn(strings[39]).setMaxWidth(260);
			jTableDetailView.getColumn(strings[33]).setHeaderRenderer(hrDetails);
			jTableDetailView.getColumn(strings[33]).setCellRenderer(trDetails);
			jTableDetailView.getColumn(strings[33]).setMinWidth(80);
			jTableDetailView.getColumn(strings[33]).setMaxWidth(120);
         
			// Column strings[40] is styled only in the extended GUI. Its lookup would throw if the
			// model lacked that column, so it is done only when the flag is set.
			if(m_bExtenedGui)
			{
				jTableDetailView.getColumn(strings[40]).setHeaderRenderer(hrDetails);
				jTableDetailView.getColumn(strings[40]).setCellRenderer(trDetails);
				jTableDetailView.getColumn(strings[40]).setMinWidth(80);
				jTableDetailView.getColumn(strings[40]).setMaxWidth(120);
			}
			
			jTableDetailView.setVisible(true);

			//--- Update Indicators
			jLabelStatusIndicator.setVisible(m_bExtenedGui && statusIndicator);

			// Overrides the hidden default set in jbInit. Option strings[38] decides visibility
			// and defaults to true when the option is absent.
			jButtonUsbReset.setVisible(OptionsFile.getBoolean(strings[38], true));
			// Packs only after all column widths are set, so the window size reflects them.
			pack();

			//--- Window Close Listener
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			addWindowListener(
				new WindowAdapter()
				{
					public void windowClosing(WindowEvent e)
					{
						closeWindow();
					}
				}
			);

		}
		catch (Exception e)
      {
			e.printStackTrace();
		}
         
	}
	
	/**
	 * Asks the user to confirm exit, adding the number of mapped drives to the message when there
	 * are any. Returns true only after a YES answer, once the session has been terminated and the
	 * frame disposed. Otherwise the window stays open and false is returned. Expects init to have
	 * supplied m_applianceSession.
	 */
	public boolean closeWindow() 
	{
		b.a(TRACE_CONTEXT, strings[21]);
      
		//--- Display Close Message
		int result = 0;
		// For example, with 2 mapped drives the pattern from strings[18] is formatted with "2".
		// The result is then joined with strings[22] and the text of strings[19].
		int numberOfMappedDrives = m_localDrives.getNumberOfMappedDrives();
		if ( numberOfMappedDrives > 0 )
		{
			String text = Res.b(strings[18]);
			Object[] args = { String.valueOf(numberOfMappedDrives) };
			result = JOptionPane.showConfirmDialog(
				this,
				MessageFormat.format(text, args) + strings[22] + Res.b(strings[19]),
				Res.b(strings[20]),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE
			);
			// When abstractJFrameVM.a is nonzero, a second, shorter confirmation is shown, and
			// only its answer is kept.
			if (abstractJFrameVM.a != 0)
			{
				result = JOptionPane.showConfirmDialog(
					this,
					Res.b(strings[19]),
					Res.b(strings[20]),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE
				);
			}
		}
		else
		{
			result = JOptionPane.showConfirmDialog(
				this,
				Res.b(strings[19]),
				Res.b(strings[20]),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE
			);
		}
		
		//--- Close Application
		boolean bResult = false;
		// result starts at 0, which equals YES_OPTION, but every branch above overwrites it. NO or
		// closing the dialog (CLOSED_OPTION) therefore keeps the window open.
		if ( result == JOptionPane.YES_OPTION )
		{
			//--- Terminate session
			m_applianceSession.terminate();
            
			//--- Close window
			setVisible(false);
			dispose();
	 
			bResult = true;
		}

		return bResult;
   }
	
	/**
	 * Replaces both device-table models with fresh ones keyed by the name currently selected in
	 * each, then refreshes the button states.
	 */
	public void refresh()
	{
		//--- Always refresh client devices and device tables
		TableModelClient oTableModelClient = (TableModelClient)m_floppyDevicesTable.getModel();
		String szKey = oTableModelClient.getSelectedName(0);
		int nMappedDrive = oTableModelClient.getMappedDrive();
		// Auto-create is turned off before setModel, so the existing TableColumns keep their
		// renderers, editors and widths. With it on, setModel would rebuild plain columns and drop
		// that setup.
		m_floppyDevicesTable.setAutoCreateColumnsFromModel(false);
		TableModelClient oTableModelClientNew = new TableModelClient(szKey);
		m_floppyDevicesTable.setModel(oTableModelClientNew);
            
		TableModelDevice oTableModelDevice = (TableModelDevice)m_cdDvdTable.getModel();
		String szKeyDevice = oTableModelDevice.getSelectedName(0);
		int nMappedDriveDevice = oTableModelDevice.getMappedDrive();
		m_cdDvdTable.setAutoCreateColumnsFromModel(false);
		TableModelDevice oTableModelDeviceNew = new TableModelDevice(szKeyDevice);
		m_cdDvdTable.setModel(oTableModelDeviceNew);
		updateControls();
		
	}

	/**
	 * Binds the session, registers this frame for disk-mapping and local-drive events, sets the
	 * title, fills the detail table and starts a background refresh. It must be called after
	 * construction and before any connect or close action uses m_applianceSession.
	 */
	public void init(ApplianceSession session) 
	{
		m_applianceSession = session;
		m_applianceSession.setParent(this);
		m_applianceSession.registerDiskMappingListener(this);
		m_applianceSession.registerLocalDriveChangeListener(this);
      
		// Option strings[11] (default false) selects the session's own title. When it is off, or
		// when abstractJFrameVM.a is nonzero, the title becomes the server name followed by the
		// text of strings[12].
		boolean bSessionTitle = OptionsFile.getBoolean(strings[11], false);
		if(bSessionTitle)
		{
			setTitle(m_sessionParameters.m_szTitle);
		}
		if(!bSessionTitle || abstractJFrameVM.a != 0)
		{
			setTitle(m_applianceSession.getPath().getServerName() + Res.b(strings[12]));
		}
		
		if (m_applianceSession.getIFaceViewer() != null) 
		{
			m_applianceSession.getIFaceViewer().a( this, getTitle(), 9);
		}
		
		//--- Initialize the device table
		TableModelDetails tmd = (TableModelDetails)jTableDetailView.getModel(); 
		tmd.init();
		
		//--- Layout window
		pack();

		// ThreadUpdate is started as a real thread. Its run calls refreshTables, which fires
		// data-changed events on both device models.
		ThreadUpdate td = new ThreadUpdate();
		td.start();
      
		//--- Register again as disk mapping listener
      m_applianceSession.registerDiskMappingListener(this);

		return;
	}
	
	/**
	 * A negative idx skips the detail-row update, but the device tables are still brought into
	 * line with the new mapping state.
	 */
	public void listenerDiskMapping(int idx, int mapping, boolean state) 
	{
		if (idx >= 0) 
		{
			((TableModelDetails)jTableDetailView.getModel()).setRow(idx, state);
		}
         
		//--- Update disk tables
		updateControls();

		return;
	}
	
	/**
	 * Derives the UI state from each model's mapped-drive index. For example, when getMappedDrive
	 * returns 2, bMap is true: the table is disabled, the connect label comes from strings[14] and
	 * browsing is off. When it returns -1, the table is enabled and the label comes from
	 * strings[17].
	 */
	void updateControls()
	{
		//--- Client Table
		TableModelClient tmc = (TableModelClient)m_floppyDevicesTable.getModel();
		int nMap = tmc.getMappedDrive();
		boolean bMap = nMap >= 0;
		tmc.setEnabled(!bMap);
		m_floppyConnectButton.setText(Res.b( bMap ? strings[14] : strings[17] ));
		m_floppyBrowseButton.setEnabled(!bMap);
		// The selected table row is used directly as an index into m_localDrives, so the row order
		// must match that list.
		int nSelRow = tmc.getSelected(false);
		if (nSelRow >= 0)
		{
			LocalDrive localDrive = m_localDrives.getLocalDriveByIndex(nSelRow);
			// While nothing is mapped, the checkbox mirrors the drive: it is ticked for read-only
			// drives and image files. While a drive is mapped, the checkbox keeps its value, which
			// setReadOnly and setReadWrite may adjust.
			if (!bMap)
			{
				m_readOnlyCB.setSelected(localDrive.isReadOnly() || localDrive.isImgOrIsoFile());
			}
			// The checkbox can be toggled only for an unmapped, writable drive that is not an
			// image or ISO file.
			m_readOnlyCB.setEnabled(! localDrive.isMapped() && 
					                  ! localDrive.isReadOnly() && 
					                  ! localDrive.isImgOrIsoFile());
			// A nonzero abstractJFrameVM.a forces the checkbox cleared and disabled, whatever the
			// drive state.
			if(abstractJFrameVM.a != 0)
			{
				m_readOnlyCB.setSelected(false);
				m_readOnlyCB.setEnabled(false);
			}
		}
		else
		{
			m_readOnlyCB.setSelected(false);
			m_readOnlyCB.setEnabled(false);
		}

		//--- CD/DVD Device Table
		TableModelDevice tmd = (TableModelDevice)m_cdDvdTable.getModel();
		nMap = tmd.getMappedDrive();
		bMap = nMap >= 0;
		tmd.setEnabled(!bMap);
		m_cdDvdConnectButton.setText(Res.b( bMap ? strings[16] : strings[15] ));
		m_cdDvdBrowseButton.setEnabled(!bMap);
		
		// Packs again because changed button labels can change preferred widths.
		pack();
	}
		
	/**
	 * Ticks the read-only checkbox only when a drive is mapped and that drive is also the selected
	 * row. Otherwise the box is left as it is.
	 */
	public void setReadOnly(int nDeviceIndex) 
	{
		TableModelClient tmc = (TableModelClient)m_floppyDevicesTable.getModel();
		int nMap = tmc.getMappedDrive();
		if (nMap >= 0 && nMap == tmc.getSelected(false))
		{
			m_readOnlyCB.setSelected(true);
		}
      return;
	}

	/**
	 * Clears the read-only checkbox under the same condition as setReadOnly, except that the
	 * selection is read with getSelected(true).
	 */
	public void setReadWrite(int nDeviceIndex) 
	{
		TableModelClient tmc = (TableModelClient)m_floppyDevicesTable.getModel();
		int nMap = tmc.getMappedDrive();

		//--- Only when the current selection is the mapped drive
		if (nMap >= 0 && nMap == tmc.getSelected(true))
		{
			m_readOnlyCB.setSelected(false);
		}

		return;
	}

	/**
	 * Visibility follows the extended GUI flag, while the enabled state follows the argument.
	 * Packs because showing the box can change the layout.
	 */
	public void setReserveEnabled(boolean b) 
	{
		m_jReserveKvmCB.setVisible(m_bExtenedGui);
		m_jReserveKvmCB.setEnabled(b);
		pack();
	}

	/**
	 * May be called from any thread, since the widget updates are posted with invokeLater. The
	 * anonymous Runnable's init stores the flag and returns the Runnable itself, so it can be
	 * built and handed over in one expression.
	 */
	public void setLockState(boolean b) 
	{
		//--- ensure that set on UI thread
		SwingUtilities.invokeLater(new Runnable()
		{
			private boolean bState;
			
			public Runnable init(boolean b)
			{
				bState = b;
				return this;
			}
			public void run()
			{
				// When true, the indicator shows icon 9 with the tooltip text of strings[29] and
				// exclusive access is set. When false, it shows icon 10 with strings[30] and
				// exclusive access is cleared.
				if (bState) 
				{
					jLabelStatusIndicator.setIcon(Icons.getIcon(9));
					jLabelStatusIndicator.setToolTipText(Res.b(strings[29]));

					//--- Display scroll bars ONLY for exclusive sessions
					setHasExclusiveAccess(true);
				}
				else {
					jLabelStatusIndicator.setIcon(Icons.getIcon(10));
					jLabelStatusIndicator.setToolTipText(Res.b(strings[30]));

					//--- Do not display scroll bars for non-exclusive sessions
					setHasExclusiveAccess(false);
				}
			}
		}.init(b)
		);

		return;
	}

   
	//
	// Client Frame User-Interface
	//
	private void jbInit() throws Exception 
	{
		//--- Non-resizable size
      setResizable(false);

		//--- Instantiate Layout Controls
		jPanelMain.setLayout(gridBagLayoutPanelMain);
		jPanelButtons1.setLayout(new GridBagLayout());
		jPanelButtons2.setLayout(new GridBagLayout());

		//--- Initialize Labels
      jLabelClientView.setText(Res.b(strings[31]));
		m_cdDvdLabel.setText(Res.b(strings[24]));
      jLabelDetailView.setText(Res.b(strings[27]));
		m_floppyConnectButton.setText(Res.b(strings[17]));
		m_floppyConnectButton.addActionListener(m_buttonActionListener);
      m_readOnlyCB.setText(Res.b(strings[28]));
      m_readOnlyCB.setVisible(m_bExtenedGui);
		m_readOnlyCB.addActionListener(
      		new ActionListener() 
      		{
      			public void actionPerformed(ActionEvent ae) 
      			{
      				readOnlyAction(ae); 
      			}
      		}
      	);
		m_cdDvdConnectButton.setText(Res.b(strings[15]));
		m_cdDvdConnectButton.addActionListener(m_buttonActionListener);
		jLabelStatusIndicator.setIcon(Icons.getIcon(6));
		jLabelStatusIndicator.setToolTipText(Res.b(strings[30]));
		jLabelStatusIndicator.setVisible(false);
      jButtonExit.setText(Res.b(strings[25]));
    		
		jButtonExit.addActionListener(
      		new ActionListener() 
      		{
      			public void actionPerformed(ActionEvent ae) 
      			{
      				closeWindow(); 
      			}
      		}
      	);
    		
		jButtonHelp.setText(Res.b(strings[23]));
		jButtonHelp.addActionListener(
      		new java.awt.event.ActionListener() 
      		{
      			public void actionPerformed(ActionEvent ae) 
      			{
                  // A configured help URL takes precedence. Without one, the help page is looked
                  // up by the text of strings[23].
                  if(m_szHelpURL != null)
                  {
                     m_sessionParameters.showHelpUrl(m_szHelpURL);
                     return; 
                  }

                  m_sessionParameters.showWebPage(Res.b(strings[23]));
               }
            }
      	);
		jButtonUsbReset.setText(Res.b(strings[26]));
		// Hidden here, the constructor later sets its visibility from option strings[38].
		jButtonUsbReset.setVisible(false);  // Not visible by default
		jButtonUsbReset.addActionListener(
				new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// After the USB reset, refresh rebuilds both device models, keeping each
						// table's selected name.
						m_applianceSession.reEncamUsb();
						//--- Refresh device tables
						refresh();
					}
				}
			);
      m_jReserveKvmCB.setText(Res.b( strings[29] ));
			m_jReserveKvmCB.setVisible(false); // Not visible by default
	      m_jReserveKvmCB.addActionListener(
				new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// The checkbox state is passed straight to the session on every toggle.
						m_applianceSession.setReserved(m_jReserveKvmCB.isSelected());
					}
				}
			);

		// Constraint arguments run gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor,
		// fill, insets, ipadx, ipady. The large right insets push the labels to the left edge of
		// column 0.
		jPanelMain.add(jLabelClientView, new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 20, 0, 255), 0, 0
			)
		);

		// An ipady of -300 lowers the scroll pane's requested height by 300 px, keeping the table
		// area short.
		jPanelMain.add(m_floppyDevicesScrollPane, new GridBagConstraints(
				0, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 19, 6, 0), 66, -300
			)
		);

		jPanelMain.add(m_cdDvdLabel, new GridBagConstraints(
				0, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 20, 0, 295), 0, 0
			)
		);
        
		jPanelMain.add(m_cdDvdScrollPane, new GridBagConstraints(
				0, 3, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 19, 16, 0), 66, -300
			)
		);

		jPanelMain.add(jLabelDetailView, new GridBagConstraints(
				0, 4, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 19, 0, 316), 40, 1
			)
		);
        

		jPanelMain.add(jScrollPaneDetailView, new GridBagConstraints(
				0, 5, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 19, 8, 0), -66, -337
			)
		);

		// Each table is placed in its scroll pane's viewport after the panes have been added to
		// the panel.
		m_floppyDevicesScrollPane.getViewport().add(m_floppyDevicesTable, null);
		m_cdDvdScrollPane.getViewport().add(m_cdDvdTable, null);
		jScrollPaneDetailView.getViewport().add(jTableDetailView, null);

		jPanelMain.add(jLabelStatusIndicator, new GridBagConstraints(
				1, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0
			)
		);

		jPanelMain.add(jPanelButtons1, new GridBagConstraints(
				1, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), 20, 0
			)
		);
		jPanelButtons1.add(m_floppyConnectButton, new GridBagConstraints(
				0, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0
			)
		);
      
		jPanelButtons1.add(m_readOnlyCB, new GridBagConstraints(
				0, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0
			)
		);
      
      jPanelMain.add(m_cdDvdConnectButton, new GridBagConstraints(
				1, 3, 1, 1, 1.0, 0.0
				, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 20, 0
			)
		);

		// A gridheight of 0 is GridBagConstraints.REMAINDER, so this panel is the last cell in
		// column 1.
		jPanelMain.add(jPanelButtons2, new GridBagConstraints(
				1, 5, 1, 0, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 20, 0
			)
		);
		jPanelButtons2.add(m_jReserveKvmCB, new GridBagConstraints(
			   0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0
			)
		);
		jPanelButtons2.add(jButtonUsbReset, new GridBagConstraints(
			   0, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0
			)
		);
		// Exit sits at gridy 3 of the lower panel, below the reserve checkbox at row 0 and USB
		// reset at row 1.
		jPanelButtons2.add(jButtonExit, new GridBagConstraints(
			   0, 3, 1, 1, 1.0, 0.0
				, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0
			)
		);


		//--- Layout main panel
		getContentPane().setLayout(gridBagLayout4);
		getContentPane().add(jPanelMain, new GridBagConstraints(
				0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0
			)
		);

		return;
	}

	/**
	 * Only the two connect buttons are handled here; events from any other source are ignored.
	 */
	void buttonAction(ActionEvent e) 
	{
		if (e.getSource() == m_cdDvdConnectButton || e.getSource() == m_floppyConnectButton )
		{
			connectAction(e);
		}
      
		return;
	}
	
	/**
	 * Toggles the mapping for the table whose button was pressed. If a drive is mapped, it offers
	 * to unmap it. Otherwise it maps the selected row, and if mapDrive returns false it calls
	 * unmapDrive on the same index.
	 */
	void connectAction(ActionEvent e) 
	{
		// The value of abstractJFrameVM.a is read once here. When it is 0, a press while a drive
		// is mapped only offers the unmap, and a press with no selection only shows the notice. In
		// both cases the method returns afterwards. When it is nonzero, both checks fall through
		// to the map call.
		int abortKey = abstractJFrameVM.a;

		//--- If not currently in a session, then bail
		if(!m_applianceSession.isSessionRunning()){
			// Presses are ignored when no session is running.
			return;
		}
	
		if ( e.getSource() == m_cdDvdConnectButton )
		{
			TableModelDevice t = (TableModelDevice )m_cdDvdTable.getModel();
			int n = t.getMappedDrive();
			// The confirmation names the selected entry. The wait cursor is shown only around the
			// unmapDrive call.
			if ( n >= 0 )
			{
				Object[] args = {
					t.getSelectedName(0)
				};
				String text = Res.b(strings[4]);
				if ( JOptionPane.showConfirmDialog(
					this,
					MessageFormat.format(text, args),
					Res.b(strings[6]),
					JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
				{
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					m_applianceSession.unmapDrive(n);
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				if (abortKey == 0)
				{
					return;
				}
			}
         
			// getSelected returns a negative number when no row is selected. The user is then told
			// with the texts of strings[5] and strings[7].
			n = t.getSelected(false);
			if ( n < 0 )
			{
				JOptionPane.showMessageDialog(
						this,
						Res.b(strings[5]),
						Res.b(strings[7]),
						JOptionPane.INFORMATION_MESSAGE
					);
				if (abortKey == 0)
				{
					return;
				}
			}
			// CD/DVD drives are always mapped with false as the second argument.
			if ( ! m_applianceSession.mapDrive(n, false) )
            m_applianceSession.unmapDrive(n);
      }
		else if ( e.getSource() == m_floppyConnectButton )
		{
			TableModelClient t = (TableModelClient )m_floppyDevicesTable.getModel();
			int n = t.getMappedDrive();
			if ( n >= 0 )
			{
         	Object[] args = {
					t.getSelectedName(0)
				};
				String text = Res.b(strings[4]);
				if ( JOptionPane.showConfirmDialog(
					this,											   
					MessageFormat.format(text, args),
					Res.b(strings[6]),
					JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION 
				   )
				{
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					m_applianceSession.unmapDrive(n);

					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				if (abortKey == 0)
				{
					return;
				}
			}

			n = t.getSelected(false);
			if ( n < 0 )
			{
				JOptionPane.showMessageDialog(
						this,
						Res.b(strings[5]),
						Res.b(strings[7]),
						JOptionPane.INFORMATION_MESSAGE
					);
				if (abortKey == 0)
				{
					return;
				}
			}

			// The client table passes true only when the extended GUI is on and the read-only
			// checkbox is ticked.
			boolean fill = false;
         if( m_bExtenedGui && m_readOnlyCB.isSelected() )
			{
				fill = true;
			}
			if ( ! m_applianceSession.mapDrive(n, fill) )
         {
            m_applianceSession.unmapDrive(n);
			}
		}

		return;
	}
	
	/**
	 * In the extended GUI, when the checkbox is disabled and the selected drive is read-only or
	 * mapped, shows a notice naming the device. The notice is posted with invokeLater, so it opens
	 * after the current event finishes.
	 */
	void readOnlyAction(ActionEvent e)
	{
		//--- Popup a notification to user if
		//--- user is changing state of check box	
		if ( m_bExtenedGui && ! m_readOnlyCB.isEnabled() )
		{
			TableModelClient t = (TableModelClient )m_floppyDevicesTable.getModel();
			int n = t.getSelected(false);
			LocalDrive localDrive = m_localDrives.getLocalDriveByIndex( n );

			//--- RO/RW can't be changed on a read-only or mapped drive
			if (localDrive.isReadOnly() || localDrive.isMapped())
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public Runnable init( LocalDrive device )
					{
						ldevice = device;
						return this;
					}

					private LocalDrive ldevice;

					public void run()
					{
							// The message pattern from strings[2] is formatted with two values:
							// the device name for its type and the text of strings[3].
							String szText     = Res.b(strings[2]);
							String szReason = Res.b(strings[3]);
							Object[] args     = {ldevice.getDeviceName(ldevice.getDeviceType()), szReason};
							String message    = MessageFormat.format( szText, args );

							JOptionPane.showMessageDialog(
									JFrameVM_Simple.this,
									message,
									Res.b(strings[1]),
									JOptionPane.INFORMATION_MESSAGE
									);
					}
				}.init(localDrive)
				);
			}
		}
		return;
	}
	
	/**
	 * Extends Thread, but listenerLocalDriveAdded passes it to invokeLater, so run executes on the
	 * event dispatch thread. Rebuilds both device models, keeping each selected name, then
	 * refreshes the controls.
	 */
	class LocalDeviceChangeMonitorAdd extends Thread 
	{
      
		public void run() 
		{
			m_floppyDevicesTable.setAutoCreateColumnsFromModel(false);
			TableModelClient t = (TableModelClient)m_floppyDevicesTable.getModel();
			String key = t.getSelectedName(0);
			TableModelClient newT = new TableModelClient(key);
			m_floppyDevicesTable.setModel(newT);
			m_cdDvdTable.setAutoCreateColumnsFromModel(false);
			TableModelDevice t1 = (TableModelDevice)m_cdDvdTable.getModel();
			String key1 = t1.getSelectedName(0);
			TableModelDevice newT1 = new TableModelDevice(key1);
			m_cdDvdTable.setModel(newT1);
         
			updateControls();
		}
	}
	
	/**
	 * Unlike the monitor classes, this one is started with start() in init, so its refresh runs on
	 * its own thread.
	 */
	class ThreadUpdate extends Thread 
	{
		public void run() 
		{
			refreshTables();

			return;
		}
	}

	/**
	 * Runs on the event dispatch thread through invokeLater. Always rebuilds the client model. The
	 * CD/DVD model is rebuilt only when a drive was mapped there.
	 */
	class LocalDeviceChangeMonitorRemove extends Thread 
	{
		public void run()
		{
			TableModelClient t = (TableModelClient)m_floppyDevicesTable.getModel();
         String szSelectedKey = t.getSelectedName(0);
			m_floppyDevicesTable.setAutoCreateColumnsFromModel(false);
			TableModelClient ntc = new TableModelClient(szSelectedKey);
			m_floppyDevicesTable.setModel(ntc);
			TableModelDevice to = (TableModelDevice) m_cdDvdTable.getModel();
			String cdkey = to.getSelectedName(0);	
         // The do/while(false) lets the break skip the CD/DVD rebuild when nothing is mapped.
         do
         {
            int mappedDevice = to.getMappedDrive();  //Identify device mapped (or -1)

            if(mappedDevice < 0){ //if there are no devices mapped
               break; //Do nothing to the content of the CD
            }

            to.setReset();

            m_cdDvdTable.setAutoCreateColumnsFromModel(false);

            TableModelDevice toNew = new TableModelDevice(cdkey);

            m_cdDvdTable.setModel(toNew);

            // When the old model reports -1 after setReset, the remaining local drives are scanned
            // for image or ISO files. For example, if three drives remain and none is an image,
            // the count stays 0 and the table is rebuilt once more with an empty key.
            int mappedDeviceNew = to.getMappedDrive();
            if(mappedDeviceNew == -1)
            {
               List<LocalDrive> localDrives = m_localDrives.getLocalDrivesList();
               int nImgRemaining = 0;
               for(int indx=0; indx< localDrives.size(); indx++)
               {
                  LocalDrive ld = (LocalDrive)localDrives.get(indx);
                  if(ld.isImgOrIsoFile())
                  {
                     nImgRemaining++;
                  }
               }
               if(nImgRemaining==0)          //if no image is left, rebuild the CD table without a selection
               {
                  m_cdDvdTable.setAutoCreateColumnsFromModel(false);
                  toNew = new TableModelDevice("");
                  m_cdDvdTable.setModel(toNew);
               }
            }
         } while(false);

			// pack follows because the table contents and the button labels may have changed size.
			updateControls();
			pack();
		}
	}
	
	/**
	 * Also queued through invokeLater. It only fires data-changed events on the existing models
	 * and does not replace them.
	 */
	class LocalDeviceChangeMonitorUpdate extends Thread 
	{
		public void run() 
		{
			refreshTables();
		}
	}
	/**
	 * Lets the user pick a CD image, checks its suffix against strings[9] and adds it to the local
	 * drives as type 5 with 2048-byte blocks. The CD/DVD model is then replaced with one keyed by
	 * the file's absolute path.
	 */
	private void actionPerformedAddImageISO(ActionEvent e) 
	{
		JFileChooser fc = new JFileChooser(m_lastCDBrowsePath);
		fc.setFileFilter(new FileFilterImage(strings[9]));
		fc.setAcceptAllFileFilterUsed(false);
		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) 
		{
			File selectedFile = fc.getSelectedFile();
			int iFileType = 5;
			// make sure the image file has the CD image suffix
			if (!(selectedFile.getName().toLowerCase().endsWith(strings[9]))) 
			{
				JOptionPane.showMessageDialog(this,
							Res.b(strings[3]), Res.b(strings[1]),
							JOptionPane.ERROR_MESSAGE);
				return;
			}
			else {
				// Try to save this path for the next browse operation.
				m_lastCDBrowsePath = selectedFile.getParentFile();
			}
			// File length in blocks, minus one
			int iBlocksize = 2048;
								
			// For example, a 4,194,304-byte file holds 2048 blocks of 2048 bytes, so 2047 is
			// passed on. A remainder smaller than one block is dropped by the integer division.
			long fileLength = selectedFile.length() / (long)iBlocksize;
			fileLength--;
			b.a(TRACE_CONTEXT, strings[10] + fileLength);
			try 
			{
				m_localDrives.addDriveFromImageFile(iFileType,
							selectedFile.getAbsolutePath(),
								iBlocksize, fileLength);
				// Auto-create is turned off before the setModel call further down, so the
				// configured columns survive the new model.
				m_cdDvdTable.setAutoCreateColumnsFromModel(false);
				
			} catch (f exc) 
			{
				// When addDriveFromImageFile throws f, the method returns and the table keeps its
				// current model.
				b.a(TRACE_CONTEXT, strings[8], exc);
				return;
			}
				
			TableModelDevice newT = new TableModelDevice(selectedFile.getAbsolutePath());
			m_cdDvdTable.setModel(newT);
		}
	}
	
	/**
	 * Client-table counterpart of the ISO browse. It checks for the strings[0] suffix and adds the
	 * file as type 5's sibling type 6, using 512-byte blocks and the full block count with no
	 * subtraction.
	 */
	private void addFloppyImageBrowseAction(ActionEvent e)
	{
		JFileChooser fc = new JFileChooser(m_lastFloppyBrowsePath);
		fc.setFileFilter(new FileFilterImage(strings[0]));
		fc.setAcceptAllFileFilterUsed(false);
		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			File selectedFile = fc.getSelectedFile();

			if (!(selectedFile.getName().toLowerCase().endsWith(strings[0])))
			{
				JOptionPane.showMessageDialog(this,
						Res.b(strings[3]), Res.b(strings[1]),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			else
			{
				m_lastFloppyBrowsePath = selectedFile.getParentFile();
			}
			int iFileType = 6;
			// File length in blocks
			int iBlocksize = 512;
			// The cast applies to the byte length before the division. For example, 1,474,560
			// bytes divided by 512 gives 2880 blocks.
			int fileLength = (int) selectedFile.length() / iBlocksize;
			try
			{
				m_localDrives.addDriveFromImageFile(iFileType,
						selectedFile.getAbsolutePath(),
						iBlocksize, fileLength);
				m_floppyDevicesTable.setAutoCreateColumnsFromModel(false);

			} catch (f exc)
			{
				b.a(TRACE_CONTEXT, strings[2], exc);
				return;
			}
			TableModelClient newT = new TableModelClient(selectedFile.getAbsolutePath());
			m_floppyDevicesTable.setModel(newT);
		}
	}	

	/**
	 * Fires data-changed on both current models. This repaints the rows but leaves the columns and
	 * their renderers in place.
	 */
	public void refreshTables()
	{
		//--- Update Client Table
		TableModelClient tmc = (TableModelClient)m_floppyDevicesTable.getModel();
		tmc.fireTableDataChanged();

		//--- Update Disk Table
		TableModelDevice tmd = (TableModelDevice)m_cdDvdTable.getModel();
		tmd.fireTableDataChanged();
	}

	/**
	 * This two-argument variant has an empty body.
	 */
	@Override
	public void listenerLocalDriveRemoved(int deviceType, boolean mediaIsMapped)
	{
	}

	/**
	 * Each local-drive callback hands a monitor object to invokeLater, so the table work runs on
	 * the event dispatch thread and not on the thread that made the callback.
	 */
	@Override
	public
	void listenerLocalDriveAdded()
	{
		b.a(TRACE_CONTEXT, strings[42]);
		SwingUtilities.invokeLater(new LocalDeviceChangeMonitorAdd());
	}

	@Override
	public
	void listenerLocalDriveRemoved()
	{
		b.a(TRACE_CONTEXT, strings[13]);
		SwingUtilities.invokeLater(new LocalDeviceChangeMonitorRemove());
	}

	@Override
	public
	void listenerLocalDriveChanged()
	{
		b.a(TRACE_CONTEXT, strings[32]);
		SwingUtilities.invokeLater(new LocalDeviceChangeMonitorUpdate());
	}   

	/**
	 * Changes the input only when it is exactly one character long, in which case that character
	 * is XORed with 25. Longer or empty input comes back as a plain copy from toCharArray.
	 */
	private static char[] toXorChars( String sz )
	{
		char [] cc = sz.toCharArray();
		if ( 0 < cc.length && cc.length < 2 )
		{
			cc[0] ^= 25;
		}
		return cc;
	}

	/**
	 * XORs each character in place with a key chosen by k%5 from the cycle 29, 9, 33, 14, 25, then
	 * returns the interned String. For example, k=7 gives 7%5=2, so the key is 33. Combined with
	 * toXorChars, a one-character input is XORed with 25 and then 29.
	 */
	private static String xorToString( char [] cc )
	{
		int nCount = cc.length;
		for ( int k=0; k < nCount; ++k )
		{
			cc[k] = (char ) (cc[k] ^ ( (k%5 == 0) ? 29 : (k%5 == 1) ? 9 : (k%5 == 2) ? 33  : (k%5 == 3) ? 14 : 25 ));
		}
      return new String(cc).intern();
   }

	/**
	 * Runs when the class loads, before any constructor, so m_bExtenedGui is fixed for every
	 * frame. The option defaults to false when absent.
	 */
	static
	{
      m_bExtenedGui = OptionsFile.getBoolean(
         xorToString( toXorChars("") ), false
      );
   }

}
