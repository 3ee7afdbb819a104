/*
 * Shows a Swing dialog where the user picks a local drive, an image file or a dropped item to map
 * as a remote drive of type 2, 1 or 4, and reports which was chosen. The constructor builds an
 * editable combo box backed by LocalDriveListModel, fills it with matching local drives from the
 * "VM_DRIVELIST" property and with image files from a remembered folder, then selects the first
 * entry. Browsing, typing and drag-and-drop all change the model's selected name and path, and
 * checkReadOnlyStatus keeps the read-only check box in step with whatever is selected. showDialog
 * resets the result and shows the dialog; mapAction validates the model's selected path and hides
 * the dialog on success with MAP_OPTION, while cancel or closing the window leaves CANCEL_OPTION.
 * Afterwards, getSelectedFile and getReadOnlyStatus give the chosen file and the read-only choice.
 */
package com.valtarex.app.vm.dialogs;

import com.valtarex.app.components.base.FileFilterIMG;
import com.valtarex.app.components.base.FileFilterISO;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.ComponentUtil;
import com.valtarex.util.Format;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.jni.RPVMNativeLibrary;
import com.valtarex.vm.jni.VMDriveList;
import com.valtarex.vm.jni.VMLocalDrive;

import java.awt.Component;
import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * The dialog is its own DropTargetListener: the constructor registers a DropTarget on it, so drags
 * over the dialog call dragEnter, dragOver and dropActionChanged, and a release calls drop.
 */
public class MapDialog extends javax.swing.JDialog implements DropTargetListener
{   
	/**
	 * Context tag passed to every Trace call in this class.
	 */
	public static final String TRACE_CONTEXT = "MapDialog";
	/**
	 * m_parent and m_frame are both set to the same parent frame; error boxes use one or the other
	 * as their owner.
	 */
	Frame m_parent = null;
    JFrame m_frame = null;
	/**
	 * Set by browsing and by a drop, cleared whenever mapAction rejects the selection, and rebuilt
	 * from the model's path when it no longer names the validated selection; getSelectedFile
	 * returns it.
	 */
	File m_selectedFile = null;
    public final static int CANCEL_OPTION = 1;
	public final static int MAP_OPTION = 0;
    /**
     * Starts at CANCEL_OPTION, and showDialog resets it to that value; only a fully validated
     * mapAction sets MAP_OPTION.
     */
    int returnValue = CANCEL_OPTION;
    /**
     * Set to true by each rejection in mapAction and set to false by setSelectedValue and by a
     * successful validation.
     */
    boolean isMapError = false;
    // Remote drive types: 1 removable disk, 2 CD/DVD, 4 floppy
    int m_remoteDriveType;
    /**
     * Native access for local drives: createLocalDrive returns -1 when a path cannot be opened,
     * and getLocalDriveObject then returns the drive's type, lock state and size details.
     */
    RPVMNativeLibrary vmNativeLibrary;
    LocalDriveListModel driveListModel; 
		
    /**
     * The dialog needs the native library before anything else, because the drive list and the
     * read-only checks below call into it.
     */
    public MapDialog(JFrame pParentFrame, boolean pModal, int iDriveType, RPVMNativeLibrary vmNativeLibraryParam) {
        super(pParentFrame, pModal);
        m_frame = pParentFrame;
        vmNativeLibrary = vmNativeLibraryParam;
        m_parent = pParentFrame;
        m_remoteDriveType = iDriveType;
        // Asks the native library for the local drive list before the "VM_DRIVELIST" property is
        // read below.
        vmNativeLibrary.requestLocalDriveList();
        // initComponents creates the check box and combo box, so it must run before the title and
        // check-box settings below; otherwise those fields are still null.
        initComponents();
                
        // Registers this dialog as the listener for drops anywhere on its window.
        new DropTarget(this, this);
		
        String szDriveType = null;
        // A CD/DVD can only be mapped read only, so the box is ticked and locked; the other types
        // leave the box free. Any other type value keeps the title set in initComponents.
        if(m_remoteDriveType == 2)
        {
        	szDriveType = AppResourceManager.get("JFrameVirtualMedia_COMPACT_DISK");
        	setTitle(AppResourceManager.get("VMedia_Map", new Object[] {szDriveType}));
        	m_readOnlyCheckBox.setSelected(true);
            m_readOnlyCheckBox.setEnabled(false);
        }
        else if (m_remoteDriveType == 1)
        {	
        	szDriveType = AppResourceManager.get("JFrameVirtualMedia_REMOVABLE_DISK");
        	setTitle(AppResourceManager.get("VMedia_Map", new Object[] {szDriveType}));
        }
        else if(m_remoteDriveType == 4)
        {
        	szDriveType = AppResourceManager.get("JFrameVirtualMedia_FLOPPY");
        	setTitle(AppResourceManager.get("VMedia_Map", new Object[] {szDriveType}));
        }
        
        // With no stored drive list, only image files from addImageFiles fill the combo box.
        VMDriveList driveList = (VMDriveList)PropertyManager.getProperty("VM_DRIVELIST");
        driveListModel = new LocalDriveListModel();
        if(driveList != null) {
        int iNumDrives = driveList.getNumLocalDrives();
        for(int i =0; i < iNumDrives; i++)
        {
            VMLocalDrive driveObj = driveList.getLocalDrive(i);
            // skip drives that can no longer be opened
            if(vmNativeLibrary.createLocalDrive(driveObj.getPath()) == -1) {
                Trace.logInfo(TRACE_CONTEXT, "Drive has been removed");
            }
            else
            {
                // Filtering by remote type: a CD/DVD dialog lists only local type 2, while
                // removable and floppy dialogs both list local types 1 and 4. For example, a local
                // type 4 drive appears in both of those dialogs.
                if(m_remoteDriveType == 2)
                {
                    if(driveObj.getLocalDriveType() == 2) 
             		driveListModel.addItem(driveObj.getPath(), driveObj.getPath());
                }
                else if(m_remoteDriveType == 1)
                {
                	if(driveObj.getLocalDriveType() == 1 || driveObj.getLocalDriveType() == 4) 
    	    			driveListModel.addItem(driveObj.getPath(), driveObj.getPath());
                }
                else if(m_remoteDriveType == 4)
                {
                	if(driveObj.getLocalDriveType() == 1 || driveObj.getLocalDriveType() == 4) 
                		driveListModel.addItem(driveObj.getPath(), driveObj.getPath());
                }
            }
        }

        }

        // Add all the drives in the dropdown list
        m_fileNameField.setModel(driveListModel);
        
        // The renderer shows each item's drive name, where the default renderer would show its
        // path via toString.
        m_fileNameField.setRenderer(new ItemRenderer());
        // Image files are added after the drives; addItem drops any path that is already listed.
        addImageFiles(m_remoteDriveType);

        // With nothing to choose, the combo box and the read-only box are disabled; browsing
        // re-enables the field.
        if(driveListModel.getSize() == 0) {
            m_fileNameField.setEnabled(false);
            m_readOnlyCheckBox.setSelected(false);
            m_readOnlyCheckBox.setEnabled(false);
        }

        // By default, selects the first item in the drop-down
        driveListModel.setSelectedIndex(0);
        // The model fires no change events, so updateUI is used to redraw the combo box with the
        // new contents and selection.
        m_fileNameField.updateUI();
        // Each change of combo selection re-checks the read-only state of the model's newly
        // selected path.
        m_fileNameField.addItemListener(new ItemListener()
                 {
                   public void itemStateChanged(ItemEvent itemEvent)
                   {
                	   String filePath = driveListModel.getSelectedDrivePath();
                	   checkReadOnlyStatus(filePath);
                   }
                 });
        // An inactive DropTarget replaces the editor text field's own drop handling, so the text
        // field does not take drops itself.
        DropTarget disabledDropTarget = null;
        disabledDropTarget = new DropTarget();
        disabledDropTarget.setActive(false);
        // The combo box is editable, so its editor component is the JTextField the user types
        // into.
        JTextField txtField = (JTextField)m_fileNameField.getEditor().getEditorComponent();
        txtField.setDropTarget(disabledDropTarget);

        // Typed text no longer matches the drive that was last checked, so for every type but
        // CD/DVD any key press, release or typed character unticks and re-enables the read-only
        // box.
        txtField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            	if(m_remoteDriveType != 2)
             	{
                  m_readOnlyCheckBox.setSelected(false);
                  m_readOnlyCheckBox.setEnabled(true);
            	}
            }
            public void keyPressed(KeyEvent e) {
            	if(m_remoteDriveType != 2)
             	{
                   m_readOnlyCheckBox.setSelected(false);
                   m_readOnlyCheckBox.setEnabled(true);
             	}
            }
            public void keyReleased(KeyEvent e) {
            	if(m_remoteDriveType != 2)
             	{
                   m_readOnlyCheckBox.setSelected(false);
                   m_readOnlyCheckBox.setEnabled(true);
            	}
            }
       });
                
       /**
        * Closing the window counts as cancel.
        */
       addWindowListener(new WindowAdapter() {
           @Override
           public void windowClosing(WindowEvent pEvent)
           {
        	   returnValue = CANCEL_OPTION;
           }
       });
       
    }
    
    /**
	 * This method initializes the local components of the panel.
	 */
	private void initComponents()
    {//GEN-BEGIN:initComponents
        // Creates every widget. The constructor reads m_readOnlyCheckBox and m_fileNameField right
        // after this method, so they must exist by then.
        m_fileNameLabel = new JLabel();
        m_browseButton = new JButton();
        m_readOnlyCheckBox = new JCheckBox();
        m_mapButton = new JButton();
        m_cancelButton = new JButton();
        m_fileNameField = new JComboBox();

        // Closing the window disposes the dialog, which fires windowClosed and so calls
        // formWindowClosed.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Default title, kept only when the drive type is not 1, 2 or 4; the constructor replaces
        // it otherwise.
        setTitle("CD/DVD");
        // windowClosed arrives after the dispose that DISPOSE_ON_CLOSE triggers.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        m_fileNameLabel.setText(AppResourceManager.get("VMedia_Map_File"));
        m_browseButton.setText(AppResourceManager.get("VMedia_Map_Browse"));
        m_browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_browseButtonActionPerformed(evt);
            }
        });

        m_readOnlyCheckBox.setText(AppResourceManager.get("VMedia_Map_ReadOnly"));
        
        m_mapButton.setText(AppResourceManager.get("VMedia_Map_Device"));
        m_mapButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_mapButtonActionPerformed(evt);
            }
        });

        m_cancelButton.setText(AppResourceManager.get("VMedia_Map_Cancel"));
        m_cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_cancelButtonActionPerformed(evt);
            }
        });

        // Editable, so a path can be typed. The combo box passes the typed text to the model's
        // setSelectedItem as a String, and the model looks it up by name.
        m_fileNameField.setEditable(true);
       
        // Routes combo actions to an empty handler; the item listener added in the constructor
        // does the real work.
        m_fileNameField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_fileNameFieldActionPerformed(evt);
            }
        });

        // The label, a 194-pixel-wide combo box and Browse sit on one baseline row, with the
        // read-only box below and Map and Cancel aligned right at the bottom.
        GroupLayout m_dialogLayout = new GroupLayout(getContentPane());
        this.getContentPane().setLayout(m_dialogLayout);
        m_dialogLayout.setHorizontalGroup(
            m_dialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(m_dialogLayout.createSequentialGroup()
                .addGap(26, 26, 26)
                .addGroup(m_dialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(m_dialogLayout.createSequentialGroup()
                        .addComponent(m_fileNameLabel)
                        .addGap(27, 27, 27)
                        .addGroup(m_dialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(m_dialogLayout.createSequentialGroup()
                                .addComponent(m_fileNameField, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(m_browseButton))
                            .addComponent(m_readOnlyCheckBox))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(m_dialogLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(m_mapButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(m_cancelButton)))
                .addContainerGap())
        );
        m_dialogLayout.setVerticalGroup(
            m_dialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(m_dialogLayout.createSequentialGroup()
                .addGap(42, 42, 42)
                .addGroup(m_dialogLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(m_fileNameLabel)
                    .addComponent(m_browseButton)
                    .addComponent(m_fileNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(m_readOnlyCheckBox)
                .addGap(18, 18, 18)
                .addGroup(m_dialogLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(m_cancelButton)
                    .addComponent(m_mapButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Sizes the dialog to the preferred sizes that the layout groups give.
        pack();
    }//GEN-END:initComponents


	/**
	 * Cancel sets returnValue to cancel and hides the dialog.
	 */
	private void m_cancelButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_m_cancelButtonActionPerformed
	{//GEN-HEADEREND:event_m_cancelButtonActionPerformed
		// Sets the cancel result before hiding, so a showDialog call that is waiting returns
		// CANCEL_OPTION.
		returnValue = CANCEL_OPTION;
		closeDialog();
	}//GEN-LAST:event_m_cancelButtonActionPerformed
	
	/**
	 * Browse button action routine.
	 * @param evt The action event object associated with this event.
	 */
	private void m_browseButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_m_browseButtonActionPerformed
	{//GEN-HEADEREND:event_m_browseButtonActionPerformed
		// Any failure while choosing a file is only logged, and the dialog stays open with its
		// previous selection.
		try
        {
        	// Prompt the user for an image file to map.
			JFileChooser fileChooser = new JFileChooser();
			// CD/DVD dialogs offer ISO images, and every other type offers IMG images.
			if(m_remoteDriveType == 2)
				fileChooser.setFileFilter(new FileFilterISO());
			else
				fileChooser.setFileFilter(new FileFilterIMG());
			// Removing the "All Files" choice keeps the chooser limited to the one image filter.
			fileChooser.setAcceptAllFileFilterUsed(false);
			// The chooser is owned by the parent frame rather than by this dialog.
			int result = fileChooser.showOpenDialog(m_parent);
			if(result == JFileChooser.APPROVE_OPTION)
			{
				m_selectedFile = fileChooser.getSelectedFile();
				String filePath=m_selectedFile.getAbsolutePath();
				boolean isRootDrive=false;
                 			
                // On Windows a root drive path ends with a backslash; drop that last character
                if(OS.isWindows() && isRoot(filePath) ) 
                {
                	isRootDrive = true;
                	filePath = filePath.substring(0,filePath.length()-1); 
                }
                // Adds the chosen path to the model if it is new and selects it.
                setSelectedValue(filePath, isRootDrive);
                
                checkReadOnlyStatus(filePath);
                
                // Re-enables the field, which may have been disabled because the list was empty;
                // the read-only box stays locked for a CD/DVD.
                m_fileNameField.setEnabled(true);
            	if(m_remoteDriveType != 2)
            		m_readOnlyCheckBox.setEnabled(true);
			}
        }
        catch(Exception e)
        {
        	Trace.logError(TRACE_CONTEXT, e.getMessage(), e);
        }
	}//GEN-LAST:event_m_browseButtonActionPerformed
	
	/**
	 * Map button action routine.
	 * @param evt The action event object associated with this event.
	 */
	private void m_mapButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_m_mapButtonActionPerformed
	{//GEN-HEADEREND:event_m_mapButtonActionPerformed
    	// The only checked exception from mapAction comes from URLDecoder with "UTF-8", and it is
    	// logged.
    	try {
			mapAction();
		} catch (UnsupportedEncodingException e) {
			Trace.logError(TRACE_CONTEXT, e.getMessage(), e);	
		}
	}//GEN-LAST:event_m_mapButtonActionPerformed
	
	/**
	 * Runs after the window is disposed; hiding it again has no further effect.
	 */
	private void formWindowClosed(WindowEvent evt)//GEN-FIRST:event_formWindowClosed
	{//GEN-HEADEREND:event_formWindowClosed
		closeDialog();
	}//GEN-LAST:event_formWindowClosed
	
	/**
	 * Empty action handler for the combo box.
	 */
	private void m_fileNameFieldActionPerformed(ActionEvent evt) {
	}       
	
	/**
	 * Adds szFileName to the model and selects it. An empty name only clears the editor text. Any
	 * call clears isMapError first.
	 */
	private void setSelectedValue(String szFileName, boolean isRootDrive)
	{
		isMapError = false;
		String filePath = null;
		String fileName = null;
		 
		 if(isRootDrive) {
			 // if it is a root drive then do not separate file name and file path
			 filePath = szFileName;
			 fileName = szFileName;
		 }
		 else {
			  // An empty name clears the editor text and leaves the model and its selection
			  // unchanged; drop uses this to blank the field before it handles a dropped file.
			  if(szFileName.length() == 0)
			  {   m_fileNameField.getEditor().setItem(new String(""));
				  m_fileNameField.revalidate();
				  m_fileNameField.repaint();
			      return;
			  }					
			  // For a non-root path the display name is the last part and the stored path is
			  // absolute. For example, "/home/u/img/disk.iso" gives the name "disk.iso".
			  File fileObj = new File(szFileName);
			  filePath = fileObj.getAbsolutePath();
			  fileName = fileObj.getName();

			  // Remembers the image folder for addImageFiles: for "/home/u/img/disk.iso" the
			  // folder is the text before the name minus one separator, "/home/u/img". Names of
			  // three characters or fewer are not remembered.
			  if(fileName.length() > 3){
               PropertyManager.setProperty("PROP_IMAGE_FILES_PATH", filePath.substring(0,filePath.indexOf(fileName)-1));
			  }
		 }
		      
          // Create a DriveListItem and then add this to the drive list
          DriveListItem item = new DriveListItem(fileName, filePath);
          	 
          // Add this new item to the list. The list model handles duplicate entries in the list
		  // if it exists in the list, it does not add the item.
          driveListModel.addItem(fileName, filePath);
          // Explicitly set the selected item. 
	      driveListModel.setSelectedItem(item);
            
	      // updateUI() refreshes the drop down values so that the newly added item is shown in the list
	      m_fileNameField.updateUI();
	}
	
	/**
	 * Called when the Map button is selected. Validates the selection
	 * and closes the dialog when it can be mapped.
	 */
	private void mapAction() throws UnsupportedEncodingException { 
        
		 // mapAction uses mapIsSuccessful to decide whether to close; only the checks after the
		 // device block can clear it without returning early.
		 boolean mapIsSuccessful = true;
         boolean isURIList = false;
    	 // The path is the selected entry's path, or the typed text when the model found no
    	 // matching name.
    	 String fileName = driveListModel.getSelectedDrivePath();
    	 Trace.logInfo(TRACE_CONTEXT, "fileName sent for map action = "+fileName);
         /** 
          * If the field is empty, report an error.
          */
         if(fileName == null || fileName.trim().length() == 0)
         {
           String szTitle = AppResourceManager.get("VirtualMedia_ERROR");			
   		   String szMessage = AppResourceManager.get("VirtualMedia_Select_Drive");
   		   JLabel message = ComponentUtil.fixTitle(szTitle, szMessage);
   		   mapIsSuccessful = false; 
   		   isMapError = true;
   		   
           // The error box is shown after the current event has been handled, so this Map click
           // returns first.
           SwingUtilities.invokeLater(new Runnable() {
        	   public void run() {
        		   JOptionPane.showMessageDialog(m_parent,
       					message,
       					szTitle,
       					JOptionPane.ERROR_MESSAGE);
        	   }
           });

           
         }
         else
         {
        	 fileName = fileName.trim();
             String [] URIPrefix = fileName.split("file://");
             if(URIPrefix.length > 1)
             {
               isURIList = true;
               String tmpTxt = null;
               tmpTxt = URIPrefix[1];  
               // strip a "nautilus...://" prefix from the dropped location
               String nautilusTag = "nautilus";
               // A dropped location that contains "nautilus" after its start has its "://" prefix
               // cut off: the text kept runs from the last slash of "://" up to, but not
               // including, the final character.
               int index = tmpTxt.indexOf(nautilusTag);
               if(index > 0)
               {
            	   nautilusTag = "://";
            	   index = tmpTxt.indexOf(nautilusTag);
            	   if(index > 0)
                   {
                     tmpTxt = tmpTxt.substring(index+(nautilusTag.length()-1), tmpTxt.length()-1);
                     System.out.println("tmpTxt = "+tmpTxt);
                     tmpTxt = new String(tmpTxt);
                     System.out.println("final file name = "+tmpTxt);
                   }
               }
               // "+" is turned into "%2B" so decoding keeps plus signs instead of turning them
               // into spaces: "/tmp/a+b%20c.iso" becomes "/tmp/a+b c.iso". trimEnd then cuts off
               // anything after the extension, and setFileName puts the result into the model, so
               // getFileName sees it later.
               fileName = trimEnd(URLDecoder.decode(tmpTxt.replace("+", "%2B"), "UTF-8"));
          	   setFileName(fileName);
             }
             else {
            	 if(fileName.startsWith("file://")){
            		 isURIList = true;
            		 fileName = fileName.substring(7);
            		 fileName = trimEnd(URLDecoder.decode(fileName.replace("+", "%2B"), "UTF-8")); 
            		 setFileName(fileName);
            	 }
            }
            // A second "nautilus" check applies to every path. Here the text kept starts one
            // character after "://" and stops before the final character.
            String nautilusTag = "nautilus";
            int index = fileName.indexOf(nautilusTag);
            if(index > 0)
            {
          	   nautilusTag = "://";
          	   index = fileName.indexOf(nautilusTag);
          	   if(index > 0)
               {
         	     fileName = fileName.substring(index+(nautilusTag.length()+1), fileName.length()-1);
                 System.out.println("tmpTxt = "+fileName);
                 fileName = new String(fileName);
                 System.out.println("final file name = "+fileName);
               }
            }
          	 
              // Every path is decoded once more, typed ones included: "/tmp/my%20disk.img" becomes
              // "/tmp/my disk.img", while "+" survives as before.
              try {
                  fileName = URLDecoder.decode(fileName.replace("+", "%2B"), "UTF-8");
              } catch (IllegalArgumentException e) {
                  // a "%" that does not start a percent code: the value is used as it is
              }

             // Create the local drive first to learn whether it is an image file or a device
          	 int ret = vmNativeLibrary.createLocalDrive(fileName);
         	 System.out.println("created a local drive for "+fileName);
         	 boolean isPhysicalDrive = false;
              if(ret>-1)
              {
            	
                int localDrivetype;
                VMLocalDrive vmDevice = vmNativeLibrary.getLocalDriveObject(fileName);
                localDrivetype = vmDevice.getLocalDriveType();
                Trace.logInfo(TRACE_CONTEXT, "m_remoteDriveType::"+m_remoteDriveType+" localDriveType::"+localDrivetype);
            
                String szTitle = AppResourceManager.get("VirtualMedia_ERROR");			
                // A drive that is locked, or already mapped (getMappedTo other than -1), is
                // refused with a message chosen by whether this is the CD/DVD dialog. The method
                // returns, so the dialog stays open.
                if(vmDevice.isLocked() || vmDevice.getMappedTo() != -1)
            	{
            		String szMessage;
            		if( m_remoteDriveType==2)
            			szMessage = AppResourceManager.get("ApplianceSession_CAPACITY_OF_CD_NOT_QUERIED");
            		else
            			szMessage = AppResourceManager.get("ApplianceSession_CAPACITY_OF_FLOPPY_NOT_QUERIED");
            	 
            		JOptionPane.showMessageDialog(m_frame,
    					szMessage,
    					szTitle,
    					JOptionPane.ERROR_MESSAGE);
    				
            		mapIsSuccessful = false; 
            		isMapError = true;
            		m_selectedFile = null;
            		return;
            	}
                
               	// A local type equal to the remote type always passes. Otherwise a CD/DVD dialog
               	// also accepts local type 5, and removable and floppy dialogs accept local types
               	// 1, 4, 6 and 7. For example, a floppy dialog given local type 1 passes. For any
               	// other remote type, mapError stays false.
               	if(m_remoteDriveType!=localDrivetype)
            	{
            		boolean mapError = false;
                	if(m_remoteDriveType == 2)
            		{
                        if ((localDrivetype != 2) && (localDrivetype != 5)) {
                            mapError = true;
                        }
            		}
            		else if(m_remoteDriveType == 1 || m_remoteDriveType == 4)
            		{
            			if ((localDrivetype != 1)
                         && (localDrivetype != 7)
                         && (localDrivetype != 4)
                         && (localDrivetype != 6)) {
                             mapError = true;
                            }
            		}
                	if(mapError == true)
                	{
                		String szMessage = AppResourceManager.get("VMedia_Map_Device_Mismatch", new Object[] {fileName});
                		
                        JOptionPane.showMessageDialog(m_frame,
        					szMessage,
        					szTitle,
        					JOptionPane.ERROR_MESSAGE);
        				
                		mapIsSuccessful = false; 
                		isMapError = true;
                		m_selectedFile = null;
                		return;
                	}
            	}
            	
                // Local type 0 is reported through the drive's last error code. Codes 901 to 904
                // pick the not-writable, not-readable, not-supported and capacity messages, each
                // quoting the path; any other code keeps the unknown-file-type message.
                if(0==localDrivetype)
                {
                	int navstatus = vmDevice.getLastError();
                	String message = AppResourceManager.get("JFrameVirtualMedia_UNKNOWN_FILE_TYPE");
                	if(navstatus == 901)
        			{
                		message = Format.QuotedMsgFormat(AppResourceManager.get("VMedia_Map_Device_Not_Writable"), vmDevice.getPath());
        			}
                	else if(navstatus == 902)
        			{
                		message = Format.QuotedMsgFormat(AppResourceManager.get("VMedia_Map_Device_Not_Readable"), vmDevice.getPath());
        			}
                	else if(navstatus == 903)
        			{
                		message = Format.QuotedMsgFormat(AppResourceManager.get("VMedia_Map_Device_Not_Supported"), vmDevice.getPath());
        			}
                	else if(navstatus == 904)
        			{
                		message = Format.QuotedMsgFormat(AppResourceManager.get("VMedia_Map_Device_Not_Capacity"), vmDevice.getPath());
        			}
                	
                    JLabel m_message = ComponentUtil.fixTitle(szTitle, message);
                	JOptionPane.showMessageDialog(
                			m_frame,
                            m_message,
                            szTitle,
                            JOptionPane.ERROR_MESSAGE);
                    mapIsSuccessful = false; 
                    isMapError = true;
                    return;
                }
                
            	Trace.logInfo(TRACE_CONTEXT, "Block Size::"+vmDevice.getBlockSize() + 
                		"No.of Block::"+vmDevice.getNumberOfBlocks() + " isPhysicalDrive" + vmDevice.isPhysicalDrive() );
            	
                // Kept for the file-size checks below, which apply only when the path is not a
                // physical drive.
                isPhysicalDrive = vmDevice.isPhysicalDrive();
                
                // abort the mapping if the physical drive reports a zero block size
                if(vmDevice.getBlockSize() == 0 && vmDevice.isPhysicalDrive()) {
                	m_selectedFile = null;
                	mapIsSuccessful = false; 
                	isMapError = true;
                	String message = AppResourceManager.get("ApplianceSession_ZERO_BYTE_DISK");
                	                	
                	szTitle = AppResourceManager.get("ApplianceSession_MAP_ERROR");
                	JLabel m_message = ComponentUtil.fixTitle(szTitle,message);

                	JOptionPane.showMessageDialog(m_frame,
                                                  m_message,
                                                  szTitle,
                                                  JOptionPane.WARNING_MESSAGE);
                	return;
                }

        		 // refreshReadOnlyStatus returns true for a CD/DVD and for any drive that is not
        		 // writable. In the second case it ticks the box itself first, so the
        		 // getReadOnlyStatus read that follows already sees that tick.
        		 boolean refreshReadonlyStatus = false;
        		 refreshReadonlyStatus = refreshReadOnlyStatus(vmDevice);
        		 boolean readOnlySelected = getReadOnlyStatus();
        		 // The map is refused only when the drive needs read-only access and the box is
        		 // not ticked at this point.
        		 if(refreshReadonlyStatus && !readOnlySelected) {
        			String szMessage = Format.QuotedMsgFormat(AppResourceManager.get("VMedia_Map_Device_Not_Writable"), vmDevice.getPath());
        			szTitle = AppResourceManager.get("ApplianceSession_MAP_ERROR");
        			JLabel m_message = ComponentUtil.fixTitle(szTitle, szMessage);

        			JOptionPane.showMessageDialog(m_frame,
	                				m_message,
	                				szTitle,
	                				JOptionPane.WARNING_MESSAGE);
        			isMapError = true;
        			mapIsSuccessful = false;
        			return;
        		 }

              }//fi(ret>-1)
              // Reached when every device check passed or the path could not be opened as a drive;
              // the file checks below can still refuse the map.
              isMapError = false;
              returnValue = MAP_OPTION;
			  // for dnd, the m_selectedFile has been set in the drop method. It is kept only while
			  // it still names the validated selection.
			  if(m_selectedFile != null && !isSameFile(m_selectedFile, fileName))
				  m_selectedFile = null;
			  if(m_selectedFile == null) {
				  if(!isURIList)
			         m_selectedFile = new File(getFileName()); 
				  else {
					 m_selectedFile = new File(fileName); 
				 }				 
			  }
	             
			  // A path that ends in a separator names a folder rather than an image or a drive, so
			  // the map is refused and the dialog stays open.
			  if(getFileName().endsWith("\\") || getFileName().endsWith("/"))
              {
                 String szTitle = AppResourceManager.get("VirtualMedia_ERROR");
         	     String message = AppResourceManager.get("VMedia_Invalid_Local_Path");
                 JLabel m_message = ComponentUtil.fixTitle(szTitle, message);
                 JOptionPane.showMessageDialog(
                		 m_parent,
                         m_message,
                         szTitle,
                         JOptionPane.ERROR_MESSAGE);
                 mapIsSuccessful = false;
              }

              // File.length() returns 0 for an empty file and also for a path that does not exist,
              // so a missing non-device path is refused here as a zero-byte file.
              if(mapIsSuccessful  && !isPhysicalDrive && m_selectedFile.length() == 0)
              {
                m_selectedFile = null;
                isMapError = true;
                mapIsSuccessful = false;
            	String message = AppResourceManager.get("ApplianceSession_ZERO_BYTE_FILE");
                	                	
            	String szTitle = AppResourceManager.get("ApplianceSession_MAP_ERROR");
            	JLabel m_message = ComponentUtil.fixTitle(szTitle, message);

            	JOptionPane.showMessageDialog(m_frame,
                                              m_message,
                                              szTitle,
                                              JOptionPane.WARNING_MESSAGE);
              }	
              
              // Floppy images are limited to 2L*1024*1024*1024 = 2147483648 bytes: a file of
              // exactly that size passes, and one byte more is refused. The long literals keep the
              // product from overflowing int.
              if(m_remoteDriveType == 4 && !isPhysicalDrive && mapIsSuccessful) {
            	if(m_selectedFile.length() > (2L * 1024L *1024L * 1024L)) {
            		m_selectedFile = null;
            		isMapError = true;
            		mapIsSuccessful = false;
            		String message =  AppResourceManager.get("VMedia_Invalid_File_Size");
            		String szTitle = AppResourceManager.get("VirtualMedia_ERROR");
            		JLabel m_message = ComponentUtil.fixTitle(szTitle, message);

            		JOptionPane.showMessageDialog(m_parent,
                                              m_message,
                                              szTitle,
                                              JOptionPane.ERROR_MESSAGE);
            	}
            	
              }
              // Hiding the dialog lets showDialog return, now with MAP_OPTION.
              if(mapIsSuccessful)
            	  closeDialog();
        } // End else (file name is valid)
	}
	
      /**
       * Cuts a decoded path after its first ".img" or ".iso", whichever comes first, so text after
       * the name is dropped: "/t/a.iso junk" gives "/t/a.iso". Null and empty strings are returned
       * as they are. Without either extension the string is returned without its trailing whitespace.
       */
      public String trimEnd(String s) {
              // Null and empty input is returned as it is, before any indexOf is tried.
              if (s == null || s.length() == 0) {
                      return s;
              }
      
              int len = s.length();
              // len marks the end of the text without trailing whitespace; it is used only when
              // neither extension is found.
              while ((len > 0) && (Character.isWhitespace(s.charAt(len-1)))) {
                      len--;
              }
              int imgPos = -1;
              imgPos = s.indexOf(".img");
              int isoPos = -1;
              isoPos = s.indexOf(".iso");
              // The earlier extension wins: for "/t/a.img.iso" imgPos 4 < isoPos 8, which gives
              // "/t/a.img". The search is case-sensitive, so for "/t/A.ISO  " only the trailing
              // spaces are removed.
              if((imgPos > -1 && isoPos > -1 && imgPos < isoPos ) || (isoPos== -1 && imgPos > -1))
              {
                  imgPos +=4;
                  return s.substring(0, imgPos);
              }
              else if((isoPos > -1 && imgPos > -1 && isoPos < imgPos ) || (imgPos== -1 && isoPos > -1))
              {
            	  isoPos +=4;
                  return s.substring(0, isoPos);
              }
              
              return s.substring(0, len);
      }       
		
    	
        /**
         * Sets the read-only check box from the drive's state. A read-only drive that is still
         * writable leaves the choice to the user; one that cannot be written forces read only on.
         * For a CD/DVD the box is always locked on; for other types, if the drive cannot be
         * created the box is left as it is.
         */
        private void checkReadOnlyStatus(String filePath)
        {
			// Called on every selection change, after browsing and drops, and from
			// setSelectedIndex.
			Trace.logInfo(TRACE_CONTEXT, "checkReadOnlyStatus " + filePath);
			// A CD/DVD is always mapped read only, so the check box stays locked on.
			if(m_remoteDriveType == 2)
			{
				m_readOnlyCheckBox.setSelected(true);
				m_readOnlyCheckBox.setEnabled(false);
				return;
			}
            // When the path cannot be opened as a drive, the check box keeps its current state.
            if(vmNativeLibrary.createLocalDrive(filePath) > -1)
            {
				VMLocalDrive vmDevice = vmNativeLibrary.getLocalDriveObject(filePath);
            	// A read-only drive that is still writable lets the user choose; one that is not
            	// writable forces the box on and locks it.
            	if(vmDevice.isReadOnly()) {
            		if (vmDevice.isWritable())
					{
						m_readOnlyCheckBox.setSelected(false);
						m_readOnlyCheckBox.setEnabled(true);
					}
					else
                    {
						m_readOnlyCheckBox.setSelected(true);
						m_readOnlyCheckBox.setEnabled(false);
					}
            	}
				else
				{
					m_readOnlyCheckBox.setSelected(false);
					m_readOnlyCheckBox.setEnabled(true);
				}
            	
            }
        }

        /**
         * Returns true when the drive must be mapped read only: always for a CD/DVD, and otherwise
         * when the native drive object for the path is not writable, in which case the box is also
         * ticked and locked.
         */
        private boolean refreshReadOnlyStatus(VMLocalDrive vmDevice)
        {
        	 boolean mismatch = true;
         	 Trace.logInfo(TRACE_CONTEXT, "refreshReadOnlyStatus " + vmDevice.getPath());
         	 if(m_remoteDriveType != 2)
      		  {  
                   String filePath = vmDevice.getPath();
                   // Looks up the drive object again by path, so writability comes from the
                   // library's current object for that path.
                   boolean writable = vmNativeLibrary.getLocalDriveObject(filePath).isWritable();
                   mismatch = !writable;
                   if(!writable)
                   {
                      m_readOnlyCheckBox.setSelected(true);
                      m_readOnlyCheckBox.setEnabled(false);
                   }
      		  }
         	  return mismatch;
        }

        /**
         * Only hides the dialog; disposing happens on a window close.
         */
        private void closeDialog()
        {
           setVisible(false);
        }
           
        /**
         * Gives the selected path without surrounding whitespace. It expects a selection, since
         * trim on a null path would throw.
         */
        public String getFileName()
        {
			return driveListModel.getSelectedDrivePath().trim();
        }

        /**
         * Adds the path to the model and selects it as a non-root entry.
         */
        public void setFileName(String fileName)
        {
        	setSelectedValue(fileName, false);
        }
                      
        public File getSelectedFile()
        {
                return m_selectedFile;
        }
                
        public boolean getReadOnlyStatus()
        {
                return m_readOnlyCheckBox.isSelected();
        }
                
        /**
         * Resets the result to CANCEL_OPTION for each showing. For a modal dialog,
         * setVisible(true) returns only after mapAction or Cancel hides it, so returnValue then
         * holds the outcome.
         */
        public int showDialog()
        {
                returnValue = CANCEL_OPTION;
                m_fileNameField.requestFocus();
				setVisible(true);
				closeDialog();
                return returnValue;
        }

        /**
         * Reports a drop that does not fit this drive type, then reselects the first entry, which
         * also re-checks its read-only state.
         */
        void showMissMatchDialog(String filePath)
        {
           String szMessage = AppResourceManager.get("VMedia_Map_Device_Mismatch", new Object[] {filePath});
           String szTitle = AppResourceManager.get("VMedia_User_Error");
                    	
           JOptionPane.showMessageDialog(m_frame,
                   										szMessage,
                   										szTitle,
                   										JOptionPane.ERROR_MESSAGE);
           
           driveListModel.setSelectedIndex(0);
           m_fileNameField.updateUI();
        }
		
	    /**
	     * Handles the first dropped item: image files are matched to the drive type and selected,
	     * and devices are opened natively and added to the list.
	     */
	    public void drop(DropTargetDropEvent dtde) {
	        System.out.println("in drop method");
	        Transferable tr = null;
	        List fileList = null;
            try {
				// The uri-list flavor is built from a MIME string and its construction can throw,
				// which is why it sits inside the try.
				String mime_uriListFix= "text/uri-list;class=java.lang.String";
	            DataFlavor uriListFlavor = new DataFlavor(mime_uriListFix);
            	Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia::drop");
            	String filePath =null;
            	String szFileName = null;
            	tr = dtde.getTransferable();

				// The drop is accepted as a copy before its data is read; an empty or unreadable
				// result is then completed with false.
				dtde.acceptDrop(DnDConstants.ACTION_COPY);
	            // On Linux a text/uri-list is read first and turned into Files; other systems, or
	            // a drop without that flavor, use the Java file-list flavor.
	            if( (OS.isLinux()) && ((dtde.isDataFlavorSupported(uriListFlavor))) ){

								Trace.logInfo(TRACE_CONTEXT, "drop uriListFlavor! (Linux)");
				System.out.println("drop  uriListFlavor! (Linux)");

	            	// on Linux the drop is read as a text/uri-list
	            	fileList = textURIListToFileList((String)tr.getTransferData(uriListFlavor));
		            System.out.println("file list from uriListFlavor = "+fileList);
	            } else if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

							Trace.logInfo(TRACE_CONTEXT, "drop javaFileListFlavor");
                    System.out.println("drop javaFileListFlavor");

	                    fileList = (java.util.List)tr.getTransferData(DataFlavor.javaFileListFlavor);
	                    System.out.println("file list from fileListFlavor = "+fileList);
	            }

            if( (fileList == null) || fileList.isEmpty() ){
								Trace.logInfo(TRACE_CONTEXT, "drop flavor not supported");

	                    dtde.dropComplete(false);
	                    return;
            }
            // The drop is reported complete before the file is checked, so a refused file still
            // ends the drop normally and is reported through a message box.
            dtde.dropComplete(true);
            int lengthOfIteratedFiles = 0;
            // Every branch below returns, so only the first file is handled; isListValid also
            // limits drags to one file.
            for (lengthOfIteratedFiles = 0;  lengthOfIteratedFiles < fileList.size(); lengthOfIteratedFiles++) {

                java.io.File aFile = (java.io.File)fileList.get(lengthOfIteratedFiles);
                filePath = aFile.getAbsolutePath();
                szFileName = aFile.getName().toLowerCase();
                // Clears the editor text first, so nothing is left from the previous selection.
                setSelectedValue("",false);
                
                boolean hasExtension = false;
                if(szFileName != null  && szFileName.indexOf(".") > -1)
                    hasExtension  = true;
                
                // Any name with a dot that does not end in the ISO or IMG extension from the
                // resources is refused. For example, "disk.vhd" is refused, and the name is
                // compared in lower case.
                if(hasExtension && !(szFileName.endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_ISO")) || 
                		             szFileName.endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_IMG")) ) ) {
                	showMissMatchDialog(szFileName);
                	return;
                }
                else if(szFileName.endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_ISO")))
                {
                	// only a CD/DVD drive accepts an ISO image
                	if(m_remoteDriveType == 2 )
                	{
                		m_selectedFile = aFile;
                	}
                	else
                	{
                		showMissMatchDialog(szFileName);
                		return;
                	}
                	setSelectedValue(filePath, false); 
                	//setting the readonlycheckbox
                	checkReadOnlyStatus(filePath);
                	invalidate();
                	return;
                }
                else if(szFileName.endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_IMG")))
                {
                	if (m_remoteDriveType == 1 || m_remoteDriveType == 4)
                	{
                		m_selectedFile = aFile;
                	}
                	else 
                	{
                		showMissMatchDialog(szFileName);
                		return;
                	}
                	setSelectedValue(filePath, false);
                	//setting the readonlycheckbox
                	checkReadOnlyStatus(filePath);
                	invalidate();
                	return;
                }
                else {
                	// A name without a dot is treated as a device or drive root, and the File is
                	// kept for mapAction's isSameFile check.
                	m_selectedFile = aFile;

                	if(OS.isWindows()) {
                		// check the szFileName is the root drive. if it is then the szFileName is in the expected format if not reject this
                		if(szFileName.length() > 3) {
                			String szMessage = AppResourceManager.get("VMedia_Invalid_Local_Path");
                    		String szTitle = AppResourceManager.get("VMedia_User_Error");
                    		JOptionPane.showMessageDialog(this,
                    				ComponentUtil.fixTitle(szTitle, szMessage),
                					szTitle,
                					JOptionPane.INFORMATION_MESSAGE);
                    		
                    		driveListModel.setSelectedIndex(0);
                    		m_fileNameField.updateUI();
                    		return;
                		}
                		// if the file path contains the backslash at the end, then remove the last character which is backslash
                		if(filePath!= null && filePath.lastIndexOf("\\") == (filePath.length()-1))
                			filePath = filePath.substring(0,filePath.length()-1);
                		//setting the readonlycheckbox
                		checkReadOnlyStatus(filePath);
                		invalidate();
                		VMLocalDrive vmDevice = null;
                		System.out.println(filePath);
                		if(vmNativeLibrary.createLocalDrive(filePath) > -1)
                			vmDevice = vmNativeLibrary.getLocalDriveObject(filePath);

                		// A path that cannot be opened as a drive is reported as a mismatch.
                		if(vmDevice == null){
                			showMissMatchDialog(filePath);
                			return;
                		}

                		// Drop rules are stricter than the constructor's filter: a floppy dialog
                		// here accepts only local type 4, a removable dialog accepts 1 or 4, and a
                		// CD/DVD dialog accepts 2.
                		if(m_remoteDriveType == 2)
                		{
                			if (vmDevice.getLocalDriveType() != 2) {
                				showMissMatchDialog(filePath);
                				return;
                			}
                			else
                				driveListModel.addItem(vmDevice.getPath(), vmDevice.getPath());
                		}
                		else if(m_remoteDriveType == 1)
                		{
                			if (vmDevice.getLocalDriveType() != 1 &&
                					vmDevice.getLocalDriveType() != 4) {
                				showMissMatchDialog(filePath);
                				return;
                			}
                			else
                				driveListModel.addItem(vmDevice.getPath(), vmDevice.getPath());
                		}
                		else if(m_remoteDriveType == 4) {

                			if (vmDevice.getLocalDriveType() != 4) {
                				showMissMatchDialog(filePath);
                				return;
                			}
                			else{
            					driveListModel.addItem(vmDevice.getPath(), vmDevice.getPath());
                			}
                		}

                		// The item was added with its path as its name, so selecting by that
                		// String finds it through the model's name search.
                		driveListModel.setSelectedItem(vmDevice.getPath());
                		m_fileNameField.updateUI();
                		return;

                	} 
                	else if(szFileName.toLowerCase().startsWith("/dev/")) {
                		//setting the readonlycheckbox
                		checkReadOnlyStatus(filePath);
                		invalidate();
						System.out.println("filePath = "+filePath);

                		VMLocalDrive vmDevice = null;
                		System.out.println(filePath);
                		if(vmNativeLibrary.createLocalDrive(filePath) > -1) {
                			vmDevice = vmNativeLibrary.getLocalDriveObject(filePath);
                		}

	                    if(vmDevice == null){
	                                    showMissMatchDialog(filePath);
	                                    return;
	                            }

                		if(m_remoteDriveType == 2)
                		{
                			if (vmDevice.getLocalDriveType() != 2) {
                				showMissMatchDialog(filePath);
                				return;
                			}
                			else
                				driveListModel.addItem(vmDevice.getPath(), vmDevice.getPath());
                		} else if(m_remoteDriveType == 1) {
                			if (vmDevice.getLocalDriveType() != 1 &&
                					vmDevice.getLocalDriveType() != 4) {
                				showMissMatchDialog(filePath);
                				return;
                			}
                			else
                				driveListModel.addItem(vmDevice.getPath(), vmDevice.getPath());
                		} else if(m_remoteDriveType == 4) {
                			if (vmDevice.getLocalDriveType() != 4) {
                				showMissMatchDialog(filePath);
                				return;
                			}
                			else{
            					driveListModel.addItem(vmDevice.getPath(), vmDevice.getPath());
                			}
                		}

                		driveListModel.setSelectedItem(vmDevice.getPath());
                		m_fileNameField.updateUI();
                		return;


                	} else {
                		//setting the readonlycheckbox
                		checkReadOnlyStatus(filePath);
                		invalidate();
						System.out.println("filePath = "+filePath);
						VMLocalDrive vmDevice = null;
                		System.out.println(filePath);
                		if(vmNativeLibrary.createLocalDrive(filePath) > -1) {
                			vmDevice = vmNativeLibrary.getLocalDriveObject(filePath);
                			}
						if(vmDevice == null){
							showMissMatchDialog(filePath);
						   return;
						}
                		if(m_remoteDriveType == 2)
                		{
                			if (vmDevice.getLocalDriveType() != 2) {
                				showMissMatchDialog(filePath);
                				return;
                			}
                			else
                				driveListModel.addItem(vmDevice.getPath(), vmDevice.getPath());
                		} else if(m_remoteDriveType == 1) {
                                    if (vmDevice.getLocalDriveType() != 1 &&
                                        vmDevice.getLocalDriveType() != 4) {
                				showMissMatchDialog(filePath);
                				return;
                			}
                			else
                				driveListModel.addItem(vmDevice.getPath(), vmDevice.getPath());
                		} else if(m_remoteDriveType == 4) {
                			if (vmDevice.getLocalDriveType() != 4) {
                				showMissMatchDialog(filePath);
                				return;
                			}
                			else{
            					driveListModel.addItem(vmDevice.getPath(), vmDevice.getPath());
                			}
                		}

                		driveListModel.setSelectedItem(vmDevice.getPath());
                		m_fileNameField.updateUI();
                		return;


                	}
                }




            }// foreach in the fileList


            }//end try
            catch (java.io.IOException io) { Trace.logInfo(TRACE_CONTEXT, "drop IOException: " + io.getMessage());
             dtde.dropComplete(false);
             return;
            }
            catch (java.awt.datatransfer.UnsupportedFlavorException ufe) { Trace.logInfo(TRACE_CONTEXT, "drop UnsupportedFlavorException: " + ufe.getMessage());
             dtde.dropComplete(false);
             return;
            }
            catch (Exception e) { Trace.logInfo(TRACE_CONTEXT, "drop Exception: " + e.getMessage());
             dtde.dropComplete(false);
             return;
            }



	    }

	    private java.util.List textURIListToFileList(String data)    {
	    	Trace.logInfo(TRACE_CONTEXT, "JFrameVirtualMedia::textURIListToFileList " + data);
	        java.util.List list = new java.util.ArrayList(1);
	        // StringTokenizer treats CR and LF both as separators and skips empty tokens, so CRLF
	        // line ends give no blank entries.
	        java.util.StringTokenizer st = new java.util.StringTokenizer(data,"\r\n");
	        while (st.hasMoreTokens())        {
	            String s = st.nextToken();
	            if (s.startsWith("#"))  {
	                // the line is a comment
	                continue;
	            }
	            try {
	                // new File(URI) accepts only absolute "file" URIs without authority, query or
	                // fragment; other URIs throw IllegalArgumentException.
	                java.net.URI uri = new java.net.URI(s);
	                java.io.File file = new java.io.File(uri);
	                list.add(file);
	            } catch (java.net.URISyntaxException e)  {
	            	Trace.logInfo(TRACE_CONTEXT, "textURIListToFileList Malformed URI");
	                // A malformed line sets the result to null; drop treats a null list as a
	                // failed drop, and isListValid refuses it.
	                list=null;
	            } catch (IllegalArgumentException e) {
	            	Trace.logInfo(TRACE_CONTEXT, "textURIListToFileList Illegal Argument (NOT a file)");
	                list=null;
	            }
	        }
	        return list;
	    }

	    /**
	     * Decides from the offered data whether a drag can be accepted. It is called on every
	     * dragEnter, dragOver and dropActionChanged event.
	     */
	    @SuppressWarnings({ "unchecked" })
		public boolean isDragAcceptable(java.awt.dnd.DropTargetDragEvent e)
	    {
             System.out.println("in isDragAcceptable");
	         boolean acceptable = false;
			 String mime_uriListFix= "text/uri-list;class=java.lang.String";
             DataFlavor uriListFlavor = null;
             try {
     			uriListFlavor = new DataFlavor(mime_uriListFix);
             } catch (Exception ex) {
             	// If the uri-list flavor cannot be built, the drag is refused outright.
             	return acceptable;
             }

	         Transferable tr = e.getTransferable();
             
	         // On Linux the drag is read as a text/uri-list. Locations starting with
	         // "x-nautilus-desktop:///" or "computer:///" are rejected.
	         	if((OS.isLinux()) && ((tr.isDataFlavorSupported(uriListFlavor))) ){
	        	   try {
			        String droppedUri = (String)tr.getTransferData(uriListFlavor);
			        // Desktop and "computer" locations from the file manager are refused before
			        // any parsing.
			        if(droppedUri.startsWith("x-nautilus-desktop:///")||droppedUri.startsWith("computer:///")){
			        	return false;
			        } 
	        		acceptable = isListValid(textURIListToFileList(droppedUri));
	        	} catch (java.awt.datatransfer.UnsupportedFlavorException ufe) { 
	             	System.out.println("Unsupported flavor exception");
	             	acceptable = false;
	            }
	            catch (java.io.IOException io) { 
	             System.out.println("io exception");
	             acceptable = false;
	            }
	            } 

	                    // When the file-list flavor is also offered, its result replaces the
	                    // uri-list result from above.
	                    if(tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
	                    {
							Trace.logInfo(TRACE_CONTEXT, "isDragAcceptable: file list flavor");
	                            try {

	                                    java.util.List fileList = (java.util.List)tr.getTransferData(DataFlavor.javaFileListFlavor);
	                                    if(fileList!= null) {
                                                                acceptable = isListValid(fileList);
                                                        }
		                                    else {
							// A null file list is accepted only on macOS; elsewhere the drag is
							// refused.
							Trace.logInfo(TRACE_CONTEXT, "isDragAcceptable: file list is null!");
		                                    	//OSX sometimes has a null file list...
		                                    	acceptable = OS.isMacIntosh();
		                                    }
	                            } catch (java.awt.datatransfer.UnsupportedFlavorException ufe) { acceptable = false; } catch (java.io.IOException io) { acceptable = false; }
	                    } else {
							Trace.logInfo(TRACE_CONTEXT, "isDragAcceptable: flavor not supported");
	                    }
		    return acceptable;
	    }
	    
	    /**
	     * Accepts exactly one dropped item. Image files must fit the drive type, and anything else
	     * must be a device path; null, empty or multi-item lists are refused.
	     */
	    boolean isListValid(java.util.List listFiles) {
	      System.out.println("in isListValid");
          int lengthOfIteratedFiles = 0;
          if(listFiles == null) {
        	  System.out.println("null list files");
        	  return false;
          }
   		  if(listFiles.isEmpty())
   		  {
   			  System.out.println("empty ListValid");
   			  /** Return false, do not accept an empty list. */
   			  return false;
   		  }
   		  if(listFiles.size() > 1) {
   			  System.out.println("more than one listFile");
   			  return false;
   		  }
   		  boolean mismatch = true;
             // The list holds a single item at this point, so the loop body runs once.
             for (lengthOfIteratedFiles = 0;  lengthOfIteratedFiles < listFiles.size() && mismatch; lengthOfIteratedFiles++)
   		  {
                 java.io.File aFile = (java.io.File)listFiles.get(lengthOfIteratedFiles);

                 String s = (aFile.getName()).toLowerCase();
                 System.out.println("Dropped file = "+s);
                 // Names are compared in lower case against the ISO and IMG extensions taken from
                 // the resources.
                 if(! (s.endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_ISO")) || s.endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_IMG")) ) )
                 {
                  System.out.println("the dragged item is neither .img nor .iso");
                 
                  
 				  Trace.logInfo(TRACE_CONTEXT, "isListValid: checking: " + s);
                  /*
                   * Check whether it is a device (linux dev or windows drive).
                   */
                  if (aFile.isDirectory())
                  {
 					Trace.logInfo(TRACE_CONTEXT, "isListValid: is a directory: " + s);
                                   /*
                                    * The absolute path must match the canonical path.
                                    */
                                   String absolutePath = aFile.getAbsolutePath();
                                   String canonicalPath = null;
                                   try {
                                           canonicalPath = aFile.getCanonicalPath();
                                   }
                                   catch (Exception e)
                                   {
                                   	System.out.println("could not get the canonical path of the dir");
                                   	return false;
                                   }
 					Trace.logInfo(TRACE_CONTEXT, "isListValid: path: " + absolutePath + " canon: " + canonicalPath);


                                   if (!absolutePath.equals(canonicalPath))
                                   {
										System.out.println("path and canonical path dont match");
                                           return false;
                                   }
                                   // On Windows only paths of at most three characters, such as
                                   // "C:\", pass; elsewhere the folder must lie under "/dev/",
                                   // compared in lower case.
                                   if (OS.isWindows())
                                   {
                                           // a Windows drive root has at most 3 characters
                                           if(absolutePath.length() > 3)
                                           {
                                                   return false;
                                           }
                                   }
                                   else
                                   {
                                           // otherwise it must be under the Linux dev directory
                                           if(!absolutePath.toLowerCase().startsWith("/dev/")) {
                                                   return false;
                                           }
                                   }
                              } //if it is a directory
                              else {
								Trace.logInfo(TRACE_CONTEXT, "isListValid: not a directory: " + s);
                                // A non-folder without an image extension must be under "/dev/";
                                // this comparison keeps the path's case.
                                String absolutePath = aFile.getAbsolutePath();
                                           // must be under the Linux dev directory
                                           if(!absolutePath.startsWith("/dev/")) {
                                           		System.out.println("Not a valid dev");
                                                   return false;
                                           }
                          }
                 }
                 else
                 {                 	
                	// An ISO image passes only for a CD/DVD dialog, and an IMG image for every
                	// other type.
                	if(s.endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_ISO")) )
                    {
                      if(m_remoteDriveType != 2)
                      return false;
                     }
                    else if(s.endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_IMG")) )
                    {
                     if(m_remoteDriveType == 2)
                    	return false;
                    }
                 }
            }

             
		  return true;

	    }

	    /**
	     * The drag is accepted as a copy or refused each time it enters the dialog.
	     */
	    public void dragEnter(java.awt.dnd.DropTargetDragEvent e) {
	    	Trace.logInfo(TRACE_CONTEXT, "MapDialog.dragEnter");
	    
	            if( isDragAcceptable(e)) {
	                    e.acceptDrag(DnDConstants.ACTION_COPY);
	            } else {
	            	System.out.println("not an acceptable drag so reject.");
	                    e.rejectDrag();
	            }
	    }

	    /**
	     * Nothing needs undoing when a drag leaves the dialog.
	     */
	    public void dragExit(java.awt.dnd.DropTargetEvent e) {
	    }

	    /**
	     * Re-checks the transferable on every movement, so the accept or refuse feedback stays
	     * current.
	     */
	    public void dragOver(java.awt.dnd.DropTargetDragEvent e) {
	    	Trace.logInfo(TRACE_CONTEXT,"dragOver");
	            if(isDragAcceptable(e)) {
	                e.acceptDrag(DnDConstants.ACTION_COPY);
	            } else {
	            	System.out.println("reject drag, notacceptable drag");
	                e.rejectDrag();
	            }
	    }

	    /**
	     * A change of drop action is refused when the data is not acceptable; otherwise the
	     * earlier acceptance stands.
	     */
	    public void dropActionChanged(java.awt.dnd.DropTargetDragEvent e)
	    {
	            if(!isDragAcceptable(e)) e.rejectDrag();
	    }
	    
	    /**
	     * True when the path equals a file-system root, ignoring case: "d:\" matches "D:\". Each
	     * root is compared.
	     */
	    private boolean isRoot(String filePath) {
	    	boolean isRootDrive=false;
	    	File[] roots = File.listRoots();
	    	for(int i=0;i<roots.length;i++){
	    		if(filePath.equalsIgnoreCase(roots[i].getAbsolutePath()))
	    			isRootDrive=true;
	    	}
	    	return isRootDrive;
	    }

	    /**
	     * True when the file's absolute path, without a trailing separator, equals the path,
	     * ignoring case.
	     */
	    private boolean isSameFile(File file, String path) {
	    	// Strips one trailing separator, so "D:\" compares as "D:". A one-character path such
	    	// as "/" is left as it is.
	    	String filePath = file.getAbsolutePath();
	    	if(filePath.length() > 1 && (filePath.endsWith("\\") || filePath.endsWith("/")))
	    		filePath = filePath.substring(0, filePath.length()-1);
	    	return filePath.equalsIgnoreCase(path);
	    }

	    /**
	     * Adds image files with non-zero length from the remembered folder, or from the user's
	     * Desktop when none is stored, by extension and drive type.
	     */
	    private void addImageFiles(int driveType)
	    {
	    	try {
	    	String fullPath = PropertyManager.getStringProperty("PROP_IMAGE_FILES_PATH");
	    	if(fullPath == null || fullPath.length() == 0)
	    	 fullPath = System.getProperty("user.home")+File.separator+"Desktop";
	    	File imageFile = new File(fullPath);
	    	File[] fileArray = imageFile.listFiles();
	    	// listFiles returns null when the folder does not exist or is not a directory, so
	    	// nothing is added.
	    	if(fileArray == null) return;	    	
	    	for(int i = 0; i < fileArray.length; i++) {
	    		if(fileArray[i].isFile()) {
	    			String fileName = fileArray[i].getName();
	    			// For a name without a dot, lastIndexOf gives -1 and the "extension" becomes
	    			// the whole name.
	    			String extension = fileName.substring(fileName.lastIndexOf(".")+1);
                    double size = fileArray[i].length();                    
	    			if(driveType == 2) {
                        if(extension.equalsIgnoreCase("ISO")&& size > 0)
                          driveListModel.addItem(fileName, fileArray[i].getAbsolutePath());
                    }
                    else if(driveType == 1) {
                        if(extension.equalsIgnoreCase("IMG")&& size > 0)
                          driveListModel.addItem(fileName, fileArray[i].getAbsolutePath());
                    }
                    else if(driveType == 4) {
                        
                        // Floppy images must be at most 1.44 MiB in size/1024/1024: a 1474560-byte
                        // image gives 1.40625 and is listed, while 1509950 bytes or more are
                        // skipped. Removable images have no size limit here.
                        if(extension.equalsIgnoreCase("IMG") && size > 0 && ((size/1024/1024) <= 1.44))
                        	driveListModel.addItem(fileName, fileArray[i].getAbsolutePath());
                    }                
	    		
	    		}
	    	}
	    	}catch(Exception e) {
	    		// A failure stops the scan; the entries added so far stay in the list.
	    		e.printStackTrace();
	    	}
	    }
		
	    /**
	     * Draws each entry as its drive name instead of the path that toString gives.
	     */
	    class ItemRenderer extends BasicComboBoxRenderer {
            
        	@Override
        	public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
	             // The base call sets colours and a default text, which setText then replaces.
	             super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				 DriveListItem trgObj;
				 
				 
				 if (value != null)
				 {
					 trgObj = (DriveListItem)value;
					 setText(trgObj.getDriveName());

					 // For a highlighted row in the open list, the list's tooltip shows the full
					 // path.
					 if (isSelected && (-1 < index))
					 {
						 list.setToolTipText(trgObj.getDrivePath());
					 }
				 }
				 
				 // Index -1 is the closed combo box's own display.
				 if (index == -1)
				 {
					 trgObj = (DriveListItem)value;
					 setText("" + trgObj.getDriveName());
				 }
               
	             return this;
	        }
		}
        
        /**
         * Stores entries and the selection as a name and path pair, not as a reference to an
         * entry; getSelectedItem returns only the name. It fires no list-data events, so callers
         * redraw with updateUI.
         */
        class LocalDriveListModel extends AbstractListModel implements ComboBoxModel 
	    { 
            /**
             * Holds DriveListItem entries, with no two paths equal ignoring case.
             */
            ArrayList driveList;
            /**
             * The current selection as a name and path; both are null until something is selected.
             */
            String selectedDriveName;            
            String selectedDrivePath;
            
            public LocalDriveListModel() {
                driveList = new ArrayList();
                selectedDriveName = null;
                selectedDrivePath = null;
            }
            
       	    public int getSize() { 
			    if(driveList != null)       				
					return driveList.size();  
                else
                    return 0;
		    } 
     	    
            /**
             * A negative index returns null; an index at or past the size throws from
             * ArrayList.get.
             */
            public Object getElementAt( int index )  { 
                DriveListItem item = null;
				if(driveList != null && index > -1)
				{          
					item = (DriveListItem)driveList.get(index);
				}
                
                return item;
            }
            
			/**
			 * A DriveListItem is copied as it is. A String is trimmed and matched by name ignoring
			 * case, and the first match is used. Unmatched text such as "/tmp/x.img" becomes both
			 * name and path, and a null String leaves both null.
			 */
			public void setSelectedItem(Object anItem)
		    {
                // anItem is either a DriveListItem or a drive name
				if(anItem instanceof DriveListItem) {
                  selectedDriveName=((DriveListItem)anItem).getDriveName(); 
				  selectedDrivePath=((DriveListItem)anItem).getDrivePath();
				}
                else {
                  selectedDriveName = null;
                  selectedDrivePath = null;
                  boolean isDriveInList = false;
				  String driveName = (String)anItem;
                  if(driveName != null)
                    driveName = driveName.trim();
                  for(int i=0; i < driveList.size() ; i++) {
                     DriveListItem currentItem = (DriveListItem)driveList.get(i);
                     if(driveName != null && currentItem.getDriveName().equalsIgnoreCase(driveName)) {
                      selectedDriveName = currentItem.getDriveName();
                      selectedDrivePath = currentItem.getDrivePath();
                      isDriveInList = true;
                      break;
                     }
                   }
                   if (!isDriveInList) {
                       /** 
                        * If there is no device associated with this name, the drive name
                        * and drive path are both set to the given name.
                        */
                    	  selectedDriveName = driveName;
                    	  selectedDrivePath = driveName;
                   }
                }
				
		    } 
			public Object getSelectedItem() 
			{ 				
				return selectedDriveName; 
		    } 
            
			/**
			 * An index outside the list is ignored. For a valid index, the read-only state is
			 * checked before the entry is selected.
			 */
			public void setSelectedIndex(int index)
			{
				if(index > -1 && index < driveList.size())
				{  DriveListItem item =(DriveListItem)getElementAt(index);
				   if(item != null) {
				       String selDriveName = item.getDriveName().toUpperCase();
                       checkReadOnlyStatus(item.getDrivePath());
				   }
				   setSelectedItem(getElementAt(index)); // select the specified item in the combo box
				}
					
			}
			
			public String getSelectedDriveName() {
				return selectedDriveName;
			}
			
			public String getSelectedDrivePath() {
				return selectedDrivePath;
			}

            
            /**
             * Adds an entry unless its path is already listed, ignoring case, so "d:" after "D:"
             * is dropped and the first name is kept. A null path adds nothing.
             */
            public void addItem(String szDriveName, String szDrivePath)
            {
               boolean found = false;
               if(szDrivePath != null) {
                for(int i=0; i< driveList.size() ;i++) {
                	   DriveListItem item = (DriveListItem)driveList.get(i) ;
                       if(item.getDrivePath().equalsIgnoreCase(szDrivePath)) {
                    	   found = true;
                    	   break;
                       }
                    	   
         	        }
                   
                    if(!found)
                    	driveList.add(new DriveListItem(szDriveName, szDrivePath));

               }
            } 
	    }
		
	

			/**
			 * A display name paired with the path used for mapping; toString returns the path.
			 */
			class DriveListItem
			{
				private String driveName;
				private String drivePath;
				
				public DriveListItem(String pszDriveName, String pszDrivePath)
				{
					this.driveName = pszDriveName;
					this.drivePath = pszDrivePath;
				}
				public String getDriveName()
				{
					return this.driveName;
				}
				public String getDrivePath()
				{
					return this.drivePath;
				}
				@Override
				public String toString() {
					return drivePath;
				}
				
			}// end -- class DriveListItem 
        
        // Variables declarations - do not modify//GEN-BEGIN:variables
        private javax.swing.JButton m_browseButton;
        private javax.swing.JButton m_cancelButton;
        /**
         * Editable combo box; its editor's text field carries the key listener and the disabled
         * drop target set in the constructor.
         */
        private javax.swing.JComboBox m_fileNameField;
        private javax.swing.JLabel m_fileNameLabel;
        private javax.swing.JButton m_mapButton;
        /**
         * Its state is the read-only choice that getReadOnlyStatus returns to the caller.
         */
        private javax.swing.JCheckBox m_readOnlyCheckBox;
        // End of variables declaration//GEN-END:variables
    
}
