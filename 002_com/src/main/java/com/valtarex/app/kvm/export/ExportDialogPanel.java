/*
 * Swing panel that exports a recorded .dvc session to a .mov video at a chosen resolution. The two
 * browse handlers fill the source and output fields and enable Export once both hold text. Export
 * parses the resolution, registers this panel as a listener on the UI session, prepares a
 * MovieMaker and starts playback through the client viewer. The viewer's callbacks then drive the
 * panel: onExportStarted sets up the progress bar and locks the inputs, and frame callbacks
 * advance the bar. onExportStopped finishes the movie, while an error or a cancel goes through
 * stopExport(true). All of these paths share the flags bExportInProgress and bErrorOnExport, the
 * buffer start time, exportVideoPanel and movieMaker.
 */
package com.valtarex.app.kvm.export;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.components.base.FileExtensionFilter;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.properties.AppProperties;
import com.valtarex.app.ui.UIExportVideoListener;
import com.valtarex.app.ui.UIExportVideoProcessListener;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Format;
import com.valtarex.util.log.Trace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Panel for exporting a DVC recording to a video file.
 */
public class ExportDialogPanel extends JPanel implements UIExportVideoProcessListener, UIExportVideoListener{

	/**
	 * Context tag passed to every Trace.logInfo call so these log lines can be told apart from
	 * other classes.
	 */
	private static final String TRACE_CONTEXT = "ExportDialogPanel";
	
	/**
	 * Supplies the main controller and the dialog that is closed when the user cancels outside an
	 * export, finishes, or hits an error.
	 */
	ExportDialogController parentController;
	DefaultViewerMainController  mainController;
	
    /**
     * Despite its name, after a source browse this holds the chosen .dvc file itself, or null when
     * the chooser was dismissed.
     */
    private File m_lastDirectory;
    
    /**
     * Created on the first Export click and set back to null by stopExport, so each new export
     * builds one bound to that click's MovieMaker and size.
     */
    private ExportVideoPanel exportVideoPanel;    
    /**
     * Playback time at which the export buffer begins, taken from onExportStarted; updateProgress
     * subtracts it from each frame time, and stopExport resets it to 0.
     */
    private long m_exportBufferStartTime;
    
    // Flag that keep track of if export in progress or not
    private boolean bExportInProgress = false;
    // Flag to track if any error encounter
    private boolean bErrorOnExport = false;    
    
    // Selected Export video resolution
    private int movieWidth;    
    /**
     * Width and height are parsed from supportRes on each Export click and passed to both
     * MovieMaker and ExportVideoPanel.
     */
    private int movieHeight;
        
    /**
     * A new instance is made on every Export click; stopExport either finishes it or cancels it.
     */
    private MovieMaker movieMaker;
	/**
	 * Supported resolutions for video export
	 */
	String[] supportRes = {"320x240", "640x480", "800x600", "1024x768","1152x864",
			"1280x720","1280x1024"};
	
    /**
     * Constructor to initialize the member variable
     * @param parentController
     */
	public ExportDialogPanel(ExportDialogController parentController) {
		// The main controller must be fetched here, before any handler runs, because both file
		// choosers and the error messages use its main frame as parent.
		this.parentController = parentController;
		mainController = this.parentController.getMainController();
		initComponents();
		
		// Export stays disabled until both browse handlers have put non-blank paths in the text
		// fields.
		btnExport.setEnabled(false); 
		expProgressbar.setVisible(false);
	    lblStatus.setVisible(false);
		// Index 1 is "640 x 480", which maps to supportRes[1] = "640x480" when Export is pressed.
		cboRes.setSelectedIndex(1); // Select VGA resolution by default
	}

	/**
	 * Builds three GridBag sub-panels stacked in one column: file and resolution controls in row
	 * 0, the status area (progress bar and message) in row 1, and the Export and Cancel buttons in
	 * row 2.
	 */
	private void initComponents() {
		java.awt.GridBagConstraints gridBagConstraints;

		jButton1 = new JButton();
		pnlControls = new JPanel();
		lblInput = new JLabel();
		lblOutput = new JLabel();
		txtInput = new JTextField();
		txtOutput = new JTextField();
		btnInputBrowse = new JButton();
		btnOutputBrowse = new JButton();
		lblDesc = new JLabel();
		lblRes = new JLabel();
		cboRes = new JComboBox();
		pnlButton = new JPanel();
		btnExport = new JButton();
		btnCancel = new JButton();
		pnlStatus = new JPanel();
		expProgressbar = new JProgressBar();
		lblStatus = new JLabel();

		jButton1.setText("jButton1");

		setLayout(new java.awt.GridBagLayout());

		pnlControls.setLayout(new java.awt.GridBagLayout());

		lblInput.setText(AppResourceManager.get("EXP_Src_File"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.ipadx = 33;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 0);
		pnlControls.add(lblInput, gridBagConstraints);

		lblOutput.setText(AppResourceManager.get("EXP_Video_File"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.ipadx = 22;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(22, 10, 0, 0);
		pnlControls.add(lblOutput, gridBagConstraints);

		txtInput.setEditable(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 358;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(12, 10, 0, 0);
		pnlControls.add(txtInput, gridBagConstraints);

		txtOutput.setEditable(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 358;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(19, 10, 0, 0);
		pnlControls.add(txtOutput, gridBagConstraints);

		btnInputBrowse.setText(AppResourceManager.get("Exp_Browse"));
		btnInputBrowse.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnInputBrowseActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(11, 26, 0, 10);
		pnlControls.add(btnInputBrowse, gridBagConstraints);

		btnOutputBrowse.setText(AppResourceManager.get("Exp_Browse"));
		btnOutputBrowse.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnOutputBrowseActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(18, 26, 9, 10);
		pnlControls.add(btnOutputBrowse, gridBagConstraints);

		lblDesc.setText(AppResourceManager.get("Exp_Title_Desc"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.ipadx = 272;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
		pnlControls.add(lblDesc, gridBagConstraints);

		lblRes.setText(AppResourceManager.get("EXP_Resolution"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(22, 10, 0, 0);
		pnlControls.add(lblRes, gridBagConstraints);

		// The display labels carry spaces, but Export reads supportRes by the selected index, so
		// both lists must keep the same order and length.
		cboRes.setModel(new DefaultComboBoxModel(new String[] { "320 x 240", 
				"640 x 480", "800 x 600", "1024 x 768","1152 x 864",
				"1280 x 720","1280 x 1024"  }));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 0);
		pnlControls.add(cboRes, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		add(pnlControls, gridBagConstraints);

		pnlButton.setLayout(new java.awt.GridBagLayout());

		btnExport.setText(AppResourceManager.get("Exp_Export"));
		btnExport.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnExportActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 12;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		// The large left inset of 395 pushes Export toward the right edge of the button row.
		gridBagConstraints.insets = new java.awt.Insets(11, 395, 0, 0);
		pnlButton.add(btnExport, gridBagConstraints);

		btnCancel.setText(AppResourceManager.get("Exp_Cancel"));
		btnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnCancelActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		// A left inset of 26 is the idle position; an export moves Cancel to 500, and
		// cancelExportProgress puts it back to 26.
		gridBagConstraints.insets = new java.awt.Insets(11, 26, 0, 10);
		pnlButton.add(btnCancel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.ipady = 11;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(6, 10, 11, 0);
		add(pnlButton, gridBagConstraints);

		pnlStatus.setLayout(new java.awt.GridBagLayout());

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.ipadx = 560;
		gridBagConstraints.ipady = 17;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(11, 10, 0, 10);
		pnlStatus.add(expProgressbar, gridBagConstraints);

		lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
		// Placeholder text only; the label stays hidden until onExportStopped shows the success
		// message.
		lblStatus.setText("status");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(11, 230, 0, 0);
		pnlStatus.add(lblStatus, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(6, 10, 0, 0);
		add(pnlStatus, gridBagConstraints);

	}
	
	/**
	 * The chooser opens at the last saved path (an empty string when none is stored) and filters
	 * for .dvc. On approval, the chosen file's full path, not just its directory, is saved and
	 * shown.
	 */
	private void btnInputBrowseActionPerformed(ActionEvent evt) {                                               
			// get the last directory that was successfully used
			String m_lastDirectoryName = AppProperties.getPersistentData("DVR_PLAYBACK_LAST_DIRECTORY_PATH", "");
			m_lastDirectory = new File(m_lastDirectoryName);

			JFileChooser fc = new JFileChooser();

			fc.setCurrentDirectory(m_lastDirectory);
			fc.setMultiSelectionEnabled(false);
			fc.setFileFilter(new FileExtensionFilter(
					".dvc",
					AppResourceManager.get("DVR_Playback_Files")));
			
			int returnVal = fc.showOpenDialog(mainController.getMainFrame());			
			if (returnVal == JFileChooser.APPROVE_OPTION)
		    {
				m_lastDirectory = fc.getSelectedFile();		        
		    }
			else
			{
				// A dismissed chooser yields null, so nothing is saved and the source field keeps
				// its earlier value.
				m_lastDirectory =null;
			}			
			String selectedFilePath="";
			if (m_lastDirectory != null)
			{
				selectedFilePath=m_lastDirectory.getAbsolutePath();
			}
			// if a file was selected, remember it and show it as the source
			if (selectedFilePath != null && selectedFilePath.length() > 0)
			{
				String lastDirectoryPath = m_lastDirectory.getAbsolutePath();
				AppProperties.savePersistentData("DVR_PLAYBACK_LAST_DIRECTORY_PATH", lastDirectoryPath);
				txtInput.setText(lastDirectoryPath);
				txtInput.setToolTipText(lastDirectoryPath);
			}		

			// This only ever enables Export; nothing in either browse handler disables it again.
			if ((txtInput.getText().trim().length() != 0)
					&& (txtOutput.getText().trim().length() != 0))
			{
				btnExport.setEnabled(true);
			}
				
	}                                              
	
	/**
	 * Picks the .mov output path, suggesting a name next to the source file, adding the extension
	 * when needed and asking before an existing file is overwritten.
	 */
	private void btnOutputBrowseActionPerformed(ActionEvent evt) {                                               
		JFileChooser fc = new JFileChooser();
		String m_exportDescr = AppResourceManager.get("EXP_Quick_Time_Movie") + " (*.mov)";
		fc.setFileFilter(new FileExtensionFilter(".mov", m_exportDescr));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY); // Only files can be selected
		fc.setAcceptAllFileFilterUsed(false);
		// Suggest default directory and file name to write the export to
		// (replace the extension if one exists)
		if (txtInput.getText() != null && txtInput.getText().length() > 0) {
			File file = new File(txtInput.getText());
			String directory = file.getParent();
			String filename = file.getName();
			if (filename != null && filename.lastIndexOf(".") > -1) {
				filename = filename.substring(0, filename.lastIndexOf("."));
				filename = directory + File.separatorChar + filename + ".mov";
				fc.setSelectedFile(new File(filename));
			}
		}
		int returnVal = fc.showSaveDialog(mainController.getMainFrame());		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			
			File outputFile = fc.getSelectedFile();
			String outputFileName = outputFile.getAbsolutePath();

			boolean extCorrect = false;
			// ".mov" anywhere in the path counts as correct, so "clip" becomes "clip.mov" while
			// "clip.mov" is kept as typed.
			if (outputFileName != null && outputFileName.length() > 4 && (outputFileName.lastIndexOf(".mov") > -1)) {
				extCorrect = true;
			}
			
			if (!extCorrect) {
				outputFileName = outputFileName + ".mov";
				outputFile = new File(outputFileName);
				
			}
			// For an existing file, Yes accepts the path and deletes the old file at once. No
			// leaves the output field at its previous value.
			if (outputFile.exists())
			{
				String message = outputFile.getName() + " " + AppResourceManager.get("Export_File_Exist");
				int answer = JOptionPane.showConfirmDialog(this.parentController.getDialog(), message, AppResourceManager.get("Exp_Title"),
						JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION)
				{
					txtOutput.setText(outputFileName);
					txtOutput.setToolTipText(outputFileName);	
					
					try
					{
						// The delete result is only logged; a failed delete still leaves the path
						// accepted.
						boolean bFileDeleted = outputFile.delete();
						Trace.logInfo(TRACE_CONTEXT,"File deleted::"+bFileDeleted);
						
					}
					catch(Exception e)
					{	
					}
				}

				
			}
			else
			{
				txtOutput.setText(outputFileName);
				txtOutput.setToolTipText(outputFileName);		
			}
			
		}
		
		// Same rule as the source browse: Export is enabled only when both fields are non-blank.
		if ((txtInput.getText().trim().length() != 0)
				&& (txtOutput.getText().trim().length() != 0))
		{
			btnExport.setEnabled(true);
		}


	}
	private void btnCancelActionPerformed(ActionEvent evt) {                                               
		cancelExportProgress();
	}
	
	/**
	 * Cancel does one of two jobs, chosen by bExportInProgress. During an export it stops the
	 * export, deletes the partial output and resets the buttons. Otherwise it closes the dialog;
	 * this includes after onExportStopped, when the button reads Finish and the flag is already
	 * false.
	 */
	protected void cancelExportProgress(){
		
		if (bExportInProgress)
		{
			// Set the panel to initial loading state
			
			doCancel();
			btnExport.setVisible(true);
			expProgressbar.setValue(0);
			expProgressbar.setVisible(false);
			GridBagLayout gridBaglayout = (GridBagLayout)pnlButton.getLayout();		      	      
	        GridBagConstraints gridBagConstraints = gridBaglayout.getConstraints(btnExport);
	        
	        // GridBagLayout.getConstraints returns a copy, so a component must be removed and
	        // re-added with that copy for changed constraints to take effect.
	        pnlButton.remove(btnExport);
	        pnlButton.add(btnExport, gridBagConstraints);
	        
	        gridBagConstraints = gridBaglayout.getConstraints(btnCancel);
	        gridBagConstraints.insets = new java.awt.Insets(11, 26, 0, 10);
	        pnlButton.remove(btnCancel);
	        pnlButton.add(btnCancel, gridBagConstraints);
		}
		else
		{
			parentController.closeDialog();
			parentController.closePanel();	
			
		}
		
	}
	protected boolean isExportInProgress()
	{
		return bExportInProgress;
	}
	/**
	 * Stops a running export and removes the output file so no partial video stays behind. It then
	 * re-enables the inputs that onExportStarted locked.
	 */
	protected void doCancel()
	{
		if (bExportInProgress)
		{			
			// Passing true makes the MovieMaker cancel instead of finishing the file.
			stopExport(true);
			String outputFileName = txtOutput.getText();
			try
			{
				File outputFile = new File(outputFileName);
				if (outputFile.exists())
				{
					outputFile.delete();
				}
			}
			catch(Exception e)
			{
				
			}
			// After Cancel change the button status
			// Enable Input and Output Browse and Resolution Combo
			btnInputBrowse.setEnabled(true);
			btnOutputBrowse.setEnabled(true);
			cboRes.setEnabled(true);
		}		
	}

	/**
	 * Example: the selected index 3 gives "1024x768"; indexOf("x") is 4, so width = 1024 and
	 * height = 768.
	 */
	private void btnExportActionPerformed(ActionEvent evt) {
		// Get the selected resolution
			
		String selectedRes= supportRes[cboRes.getSelectedIndex()];		
		
		movieWidth = (Integer.parseInt(selectedRes.substring(0, selectedRes.indexOf("x"))));
		movieHeight = (Integer.parseInt(selectedRes.substring(selectedRes.indexOf("x")+1)));		
		
		// exportVideoPanel is only built when null. stopExport clears it at the end of every
		// export, so the new panel receives this new MovieMaker.
		movieMaker = new MovieMaker();
		if (exportVideoPanel == null)
		{
			exportVideoPanel = new ExportVideoPanel(this, movieMaker, movieWidth, movieHeight);
		}
		
				
		// Register Export listener
		
		mainController.getUISession().addUIExportVideoListener(this);	
		// This panel is registered on the UI session, and the client viewer is pointed at that
		// same session for both kinds of export event. stopExport removes both registrations.
		mainController.getUISession().addUIExportVideoProcessListener(this);
		
		mainController.getClientViewer().setExportVideoProcessListener(mainController.getUISession());	
		
		// Initialize the movie maker API
		movieMaker.initExport(this.txtOutput.getText(), movieWidth, movieHeight);
		// Open the export client
		mainController.getClientViewer().OpenExportClient();
		// The viewer is handed to exportVideoPanel after the export client is opened and before
		// StartExport begins playback.
		exportVideoPanel.set(mainController.getClientViewer());
		
		mainController.getClientViewer().setExportVideoListener(mainController.getUISession());	

		// Playback of the source file starts here; progress arrives later through the listener
		// callbacks.
		RPConstants.RP_RET_CODE retCode = mainController.getClientViewer().StartExport(txtInput.getText());
		Trace.logInfo(TRACE_CONTEXT, " Export retCode::"+ retCode);
		// On success only the session flag is set here; bExportInProgress is not set until
		// onExportStarted arrives.
		if(retCode == RPConstants.RP_RET_CODE.RET_SUCCESS)
		{
			// Enable the flags for Export Flow and also enable the export progress bar
			mainController.getUISession().setExportVideoInProgress(true);
			exportVideoPanel.setSyncPaiting(false);
			// Make sure export exports every frame and receives the callback
		    exportVideoPanel.setPaintEachFrame(true);  
		    expProgressbar.setVisible(true);
		    
		 
		    // The copied constraints move Cancel far right (left inset 500). Re-adding the button
		    // applies the new inset.
		    GridBagConstraints gridBagConstraints = ((GridBagLayout)pnlButton.getLayout()).getConstraints(btnCancel);			
			gridBagConstraints.insets = new java.awt.Insets(11, 500, 0, 10);			
			pnlButton.remove(btnCancel);
	        
	        pnlButton.add(btnCancel, gridBagConstraints);

		}
		else
		{
			// For any reason if the export is not success, make sure all Listener and 
			// exportVideoPanel resource are remove and released
			stopExport(true); 
			
			// Failure path: stopExport(true) above has already removed the listeners and cancelled
			// the MovieMaker. Next the user sees an error naming the source file.
			String titleString = AppResourceManager.get("Exp_Title");
			String msg = Format.QuotedMsgFormat(AppResourceManager.get("Exp_File_Failed"), txtInput.getText());
			mainController.runNonBlockingMessage(mainController.getMainFrame(), titleString, msg,
					JOptionPane.ERROR_MESSAGE);

			// Deletes any output file present at the chosen path, so a failed start leaves no
			// stray file behind.
			if (txtOutput.getText().length() > 0)
			{

				// Make sure the saved file is deleted if open export failed
				File f = new File(txtOutput.getText());
				if (f.exists())
					f.delete();
			}

			txtInput.requestFocus();
		
		}
	}
	
	/**
	 * Only sets the flag. The next new-frame or frame-updated callback sees it and calls
	 * cancelExport.
	 */
	protected void setExportError()
	{
		bErrorOnExport = true;
	}
	
	/**
	 * Teardown order: shut down the video panel, finish the movie when not cancelling, clear the
	 * session flag and remove both listeners. It then closes the viewer's export session and
	 * cancels the movie when cancelling. The local fields are reset last. An exception in any step
	 * ends the method quietly, and the steps after it do not run.
	 */
	private void stopExport(boolean bCancel)
	{
		try {
			
			Trace.logInfo(TRACE_CONTEXT, "stopExport::");
			// Stop the export
			exportVideoPanel.shutdown();
			
			if(!bCancel)
			{
				// If User press Cancel, No need to perform Finish operation in movie Maker
				movieMaker.stopExport();
			}		
			// Reset the export-in-progress flag on the session
			mainController.getUISession().setExportVideoInProgress(false);			
			
			mainController.getUISession().removeUIExportVideoListener(this);
			mainController.getUISession().removeUIExportVideoProcessListener(this);
			
			mainController.getClientViewer().closeExportSession();

		
			if(bCancel)
			{
				movieMaker.cancelExport();
			}
			
			// Clearing these lets a later Export click start from a fresh panel with progress
			// measured from zero.
			exportVideoPanel = null;
			m_exportBufferStartTime=0;
			bExportInProgress = false;
			bErrorOnExport = false;
		}
		catch(Exception ex)
		{			
			
		}
		
	}
	/**
	 * Example: a duration of 90500 gives a bar maximum of 90. updateProgress divides frame times
	 * by the same 1000, so both use one scale.
	 */
	@Override
	public void onExportStarted(long exportBufferStartTime, long duration) {
		Trace.logInfo(TRACE_CONTEXT, "onExportStarted::duration::"+duration+ " "+"exportBufferStartTime::"+exportBufferStartTime);
		m_exportBufferStartTime = exportBufferStartTime;		
		
		expProgressbar.setMinimum(0);
		expProgressbar.setMaximum((int)(duration/1000));
		expProgressbar.setValue(0);
		expProgressbar.setStringPainted(true);		
		expProgressbar.setBorderPainted(true);
		
		// From here on, Cancel stops the export instead of closing the dialog, and frame callbacks
		// move the bar.
		this.bExportInProgress = true;
		
		// Hide the Export button
		btnExport.setVisible(false);
		
		// Disable Input and Output Browse and Resolution Combo
		btnInputBrowse.setEnabled(false);
		btnOutputBrowse.setEnabled(false);
		cboRes.setEnabled(false);
	
	}

	/**
	 * Any export error ends the export: it tears down through cancelExport, shows an error and
	 * closes the dialog.
	 */
	@Override
	public void onExportError() {

		cancelExport();
		
	}

	/**
	 * Clearing bExportInProgress before the UI update makes the Finish-labelled Cancel button
	 * close the dialog. The Swing changes are queued to the event thread. stopExport(false) then
	 * runs on the calling thread and finishes the movie, and it can do so before the queued update
	 * has run.
	 */
	@Override
	public void onExportStopped() {
		Trace.logInfo(TRACE_CONTEXT, "onExportStopped::");
		try
		{	// Short delay before finishing the export
			Thread.sleep(600);
		}
		catch(Exception e)
		{
			
		}
		
		bExportInProgress = false;
		
		

	    // invokeLater queues the Swing updates onto the event dispatch thread instead of touching
	    // the components from the callback's thread.
	    SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
	    	
	    		expProgressbar.setValue(expProgressbar.getMaximum());
	    		
	    		lblStatus.setVisible(true);
	    		lblStatus.setText(AppResourceManager.get("Exp_Success_Msg"));
	    		
	    		btnCancel.setText(AppResourceManager.get("Exp_Finish"));	    		
	    			    		
	    		// A top inset of 0 instead of 11 shifts Cancel, now labelled Finish, up beside the
	    		// newly shown status label.
	    		GridBagConstraints gridBagConstraints = ((GridBagLayout)pnlButton.getLayout()).getConstraints(btnCancel);			
				gridBagConstraints.insets = new java.awt.Insets(0, 500, 0, 10);			
				pnlButton.remove(btnCancel);		        
		        pnlButton.add(btnCancel, gridBagConstraints);
	    	}
	    });
	    
		Trace.logInfo(TRACE_CONTEXT, "onExportStopped::");
		
		// Release the export resources
		stopExport(false);
		
	}
	
	
	/**
	 * Error path shared by onExportError and the error flag. The movie is cancelled rather than
	 * finished, the user sees an error, and then the dialog closes.
	 */
	private void cancelExport()
	{
		stopExport(true);	
		// Reset the export-in-progress flag on the session
		mainController.getUISession().setExportVideoInProgress(false);			
		
		String titleString = AppResourceManager.get("Exp_Title");
		String msg = AppResourceManager.get("Exp_Error");
		mainController.runNonBlockingMessage(mainController.getMainFrame(), titleString, msg,
				JOptionPane.ERROR_MESSAGE);

		parentController.closeDialog();
		parentController.closePanel();
	}

	@Override
	public void onExportVideoSizeChanged(int width, int height) {
		
	}
	
	/**
	 * The error flag is checked on every frame callback, so setExportError takes effect at the
	 * next frame.
	 */
	@Override
	public void onExportVideoNewFrame(long exportPlaybackTime) {
		
		if(bErrorOnExport)
			cancelExport();
		else
			updateProgress(exportPlaybackTime);
	
	}
	
	/**
	 * The bar only moves forward. Frame times of zero or less are ignored, and so is any callback
	 * while no export is in progress. Example: start 10000 and frame 25500 give (15500)/1000 = 15
	 * with integer division, and the bar is set to 15 only if it is below 15.
	 */
	private void updateProgress(long exportPlaybackTime)
	{
		if(bExportInProgress)
		{
			if(exportPlaybackTime > 0)
			{
				int progressTime = (int)((exportPlaybackTime-m_exportBufferStartTime)/1000);
				
				// Change the value only if its higher than current updated value
				if(progressTime > this.expProgressbar.getValue())
				{	
					this.expProgressbar.setValue(progressTime);
				}
			}
		}
	}

	/**
	 * Same handling as onExportVideoNewFrame: cancel if an error was flagged, otherwise advance
	 * the progress bar.
	 */
	@Override
	public void onExportVideoFrameUpdated(int x, int y, int width, int height, long exportPlaybackTime) {
		
		if(bErrorOnExport)
			cancelExport();
		else
			updateProgress(exportPlaybackTime);				
	}

	@Override
	public void onExportVideoFrameCompleted(long exportPlaybackTime) {
		
	}

	@Override
	public void onExportVideoStopped(RPConstants.RP_VIDEO_STOPPED videoStopReason, int port, int videoSession, int eventSession, long timestamp) {
		
	}
	
	/**
	 * Widgets declared here are all created and laid out in initComponents, which the constructor
	 * calls before using them.
	 */
	private JButton btnCancel;
	private JButton btnExport;
	private JButton btnInputBrowse;
	private JButton btnOutputBrowse;
	private JComboBox cboRes;
	private JProgressBar expProgressbar;
	private JButton jButton1;
	private JLabel lblDesc;
	private JLabel lblInput;
	private JLabel lblOutput;
	private JLabel lblRes;
	private JLabel lblStatus;
	private JPanel pnlButton;
	private JPanel pnlControls;
	private JPanel pnlStatus;
	private JTextField txtInput;
	private JTextField txtOutput;
	
}
