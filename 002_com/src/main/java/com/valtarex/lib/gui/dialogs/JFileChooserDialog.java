package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

/**
 * File chooser that keeps its own copy of the selected file and loops showDialog until a usable
 * file is chosen or the user cancels. Filters come from a Properties map of extension to
 * description, where the key "*" stands for the All Files choice.
 */
public class JFileChooserDialog extends javax.swing.JFileChooser {
    static final ResourceManager res = ResourceManager.getManager(System.getProperty("ResourceFile","com.valtarex.vm.Res"));
    /**
     * Static and shared by every instance, so this relative default directory is the one the short
     * constructors pass to the superclass.
     */
    private static String m_szInitDirectory = ".";
    private String m_szFileExistsWarn = res.getString("JFileChooserDialog_The_file_exists");
    private String m_szInvalidFileName = res.getString("JFileChooserDialog_Invalid_text_in_the");
    private String m_szTitle = res.getString("JFileChooserDialog_Open_File");
    private String m_szButton = res.getString("JFileChooserDialog_Open");    
    
    private String m_szAllFilesExt = "*";
    private String m_szEmptyFile = "";
    private String m_szDotExt = ".";
    /**
     * File with an empty name, used to clear the selection after an overwrite is declined.
     */
    private File   m_fEmptyFile = new File(m_szEmptyFile);
    
    private String m_szSelectedFileExt= null;
    private File   m_fSelectedFile = null;
    private String m_szSelectedFile = null;
    /**
     * Reset to false at the start of each showDialog pass; the action listener sets it to true
     * when an approve arrives with no selected file.
     */
    private boolean m_bIsNoFileSelected = true;
    private Component m_parent = null;
    private Properties m_propFilters = new Properties();
	private Hashtable m_hashFilters = new Hashtable();
    
    private boolean m_bIsAllFilesFilter = false;
    private boolean m_bIsSelectedAllFilesFilter = false;
    /**
     * Once any filter change has been seen, it stays true for the life of the dialog, which turns
     * off the "no file selected" flag check in showDialog; a null selected file is still refused.
     */
    private boolean m_bIsFilterChanged = false;
    private boolean m_bIsOpenMode = false;
   
    /**
     *=============================================================================
     * Sets up a defaulted file chooser dialog.
     *
     * Creates the dialog in the given mode in the default directory.
     *=============================================================================
     */
    public JFileChooserDialog(boolean i_bIsOpenMode) {
        this(null, i_bIsOpenMode);
    }    
    
    /**
     *=============================================================================
     * Sets up a file chooser dialog in a defaulted state.
     *
     * @param i_parent parent component
     * @param i_bIsOpenMode Open or Save
     * 
     *=============================================================================
     */
    public JFileChooserDialog(Component i_parent, boolean i_bIsOpenMode) {
        super(m_szInitDirectory);
        
        m_bIsOpenMode = i_bIsOpenMode;
        m_parent = i_parent;
        // With no filter map, only the look-and-feel All Files filter is offered, and initDialog
        // adds no FileFilterInfo entries.
        m_bIsAllFilesFilter = true;
        setAcceptAllFileFilterUsed(true);

        initDialog();
        
    }
        
    
    /**
     *=============================================================================
     * Creates a JFileChooserDialog
     *
     * Sets the SelectedFile property.
     *
     * @param i_parent The Parent JFrame
     * @param i_szSelectedFileExt The extension of the File type
     * @param i_bIsOpenMode Open or save mode
     * 
     *=============================================================================
     */
    public JFileChooserDialog(Component i_parent, Properties i_propFilters,  
                              String i_szSelectedFileExt,
                              String i_szTitle, String i_szButton,
                              boolean i_bIsOpenMode
                              )
                              throws ExceptionConstructorFailed {
        // Delegates with the shared static default directory as the starting folder.
        this (i_parent, i_propFilters, i_szSelectedFileExt, 
              i_szTitle, i_szButton, i_bIsOpenMode,  m_szInitDirectory);
    }

    /**
     *=============================================================================
     * Creates a JFileChooserDialog
     *
     * Sets the SelectedFile property.
     *
     * @param i_parent The Parent JFrame
     * @param i_szSelectedFileExt The extension of the File type
     * @param i_bIsOpenMode Open or save mode
     * @param i_szInitDirectory the initial Directory
     * 
     *=============================================================================
     */    
    public JFileChooserDialog(Component i_parent, Properties i_propFilters, 
                              String i_szSelectedFileExt,
                              String i_szTitle, String i_szButton, 
                              boolean i_bIsOpenMode, String i_szInitDirectory)
                              throws ExceptionConstructorFailed {
        super(i_szInitDirectory);
       
        m_parent = i_parent;
        m_propFilters = i_propFilters;

        // The All Files filter is offered only when there is no map or the map holds the "*" key;
        // otherwise the user must pick one of the listed extensions.
        if (m_propFilters == null) {
            m_bIsAllFilesFilter = true;
            setAcceptAllFileFilterUsed(true);
        }        
        else {
            if (m_propFilters.containsKey(m_szAllFilesExt) ) {
                m_bIsAllFilesFilter = true;
                setAcceptAllFileFilterUsed(true);
            }
            else{
                m_bIsAllFilesFilter = false;
                setAcceptAllFileFilterUsed(false);        
            }
        }            
        
        // Checked after the superclass is built and the filters are set, so a null extension fails
        // construction late but still before initDialog runs.
        if (i_szSelectedFileExt == null) {
            throw new ExceptionConstructorFailed("Parameter szSelectedFileExt cannot be null");    
        }
        else {
            m_szSelectedFileExt = i_szSelectedFileExt;
        }
 
        
        m_szTitle = i_szTitle;        
        m_szButton = i_szButton;        
        m_bIsOpenMode = i_bIsOpenMode;
        
        initDialog();
    }
           
    
    // Ensure the FileName property is not cleared.
    //
    private void keepFileNameValue(JFileChooser jfc) {
        FileChooserUI ui = jfc.getUI();
        
        if (ui instanceof BasicFileChooserUI) {
            BasicFileChooserUI bfc = (BasicFileChooserUI)jfc.getUI();
            SwingUtilities.invokeLater( new RunnerB(bfc, bfc.getFileName()));                        
        }            
        else if (ui instanceof MetalFileChooserUI) {
            MetalFileChooserUI mfc = (MetalFileChooserUI)jfc.getUI();
            SwingUtilities.invokeLater( new RunnerM(mfc, mfc.getFileName()));                        
        }            
    }
    
        
    /**
     *=============================================================================
     * Initializes the file filters.
     *=============================================================================
     */    
    private void initDialog() {
        String szDesc = "";
        String szExts = "";
        FileFilterInfo jffo = null;
        FileFilterInfo sel_jffo = null;
        
        setDialogTitle(m_szTitle);
        
        int i=0;
        if (m_propFilters != null) {
            // Properties enumeration order is unspecified, so the order of the filters in the
            // combo box is not controlled here.
            for (Enumeration e =  m_propFilters.propertyNames(); e.hasMoreElements(); i++) {
                String szExt = (String)e.nextElement();
                String szFDesc = m_propFilters.getProperty(szExt);
                
                FileFilterInfo jffoTemp = new FileFilterInfo(szExt, szFDesc);

                // Add choice to Hashtable     
                m_hashFilters.put(szExt, jffoTemp);
                                    
                // "*" is not added as a choosable filter, because the chooser's own accept-all
                // filter stands for it.
                if (!szExt.equals(m_szAllFilesExt)) {			    
                    // Add choice to Dialog
                    addChoosableFileFilter(jffoTemp);
                }    
                            
                // Save currently selected filter (if provided)
                if (m_szSelectedFileExt.equals(szExt) && jffoTemp != null) {				
                    sel_jffo = jffoTemp;
                }
            }
        }
        	
        // If no key equals the requested extension, the chooser keeps its default filter.
        if (sel_jffo != null) {
            if (m_szAllFilesExt.equals(m_szSelectedFileExt)) {
                setFileFilter(getAcceptAllFileFilter());
                m_bIsSelectedAllFilesFilter = true;
            }
            else {
                setFileFilter(sel_jffo);
            }
        }
        
        // Enable detection of when the user selects a file type
        //
        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                JFileChooser fc = (JFileChooser)evt.getSource();
                
                if (propertyName.equals("fileFilterChanged")) {
                    // Any filter that is not a FileFilterInfo, in practice the built-in accept-all
                    // filter, is treated as All Files.
                    if (evt.getNewValue() instanceof FileFilterInfo) {
                        m_bIsSelectedAllFilesFilter = false;
                        
                        FileFilterInfo ffi = (FileFilterInfo)evt.getNewValue();
                        // Stored lowercased by FileFilterInfo, so a filter key such as "TXT" is
                        // later appended as "txt".
                        m_szSelectedFileExt = ffi.getExtension();
                    }    
                    else {
                        m_bIsSelectedAllFilesFilter = true;   
                    }
                    
                    m_bIsFilterChanged = true;
                    
                    keepFileNameValue(fc);
               }                            
               else if (propertyName.equals("SelectedFileChangedProperty")) {                
                    
                    m_fSelectedFile = fc.getSelectedFile();              
                
                    if (m_fSelectedFile != null && m_fSelectedFile.isDirectory()) {
                    }
                       
                }
            } 
        });
        
    	// Enable detection of button click
    	addActionListener(new java.awt.event.ActionListener() {
    	    public void actionPerformed(ActionEvent e) {							
                JFileChooser fc = (JFileChooser) e.getSource();
				
                m_fSelectedFile = fc.getSelectedFile();
              
				// If no file has been selected
				if (m_fSelectedFile == null) {
					m_bIsNoFileSelected = true;
				}
			}
    	});
    	    	
    }
    
     /**
     *=============================================================================
     * Modifies the standard showDialog method to provide the ability to enforce 
     * that a file is selected when the user clicks the Open\Save button.
     *
     * @param i_component The parent component to this dialog
     * @param i_szButtonText The button text
     *
     * @returns int Status of the button clicked -1 (error or no file), 0 (approve) or 1 (cancel)
     *=============================================================================
     */    
    public int showDialog(Component i_component, String i_szButtonText) {
        // Loops until Cancel, an error, an approval with no confirmation needed, or Yes on the
        // overwrite prompt. The result is -1, APPROVE_OPTION or CANCEL_OPTION.
        int nStatus = -1;
        
        while(true) {		
			// Cleared before each display so an empty approval from an earlier pass does not carry
			// over.
			m_bIsNoFileSelected = false;
        	boolean bConfirmNeeded = false;

            nStatus = super.showDialog(i_component, i_szButtonText);
                
            if (nStatus == JFileChooser.CANCEL_OPTION) {
                return nStatus;
            }               
            else if (nStatus != JFileChooser.APPROVE_OPTION) {
                // ERROR_OPTION and any other result are reported as -1.
                nStatus = -1;
                return nStatus;
            }

            /**
             * =================================================================
             * Approve option has been selected
             * Test if a valid file can OK Option
             * =================================================================
             */ 
			if (m_fSelectedFile == null || (m_bIsNoFileSelected && !m_bIsFilterChanged))
			{			
				Message.show(i_component, m_szInvalidFileName);
                continue;
			}
            
            
            // Determine if the file exists
            if (m_bIsSelectedAllFilesFilter) {                
                // Under All Files the name is used as typed with no extension added, so only its
                // existence decides whether to ask about overwriting.
                if (m_fSelectedFile.exists()) {
                    bConfirmNeeded = true;
                }    
            }
            else {
                // Get the current filter extension selected
                String szSelectedFileExt = getSelectedFileExt();
				
                // If a file extension was specified
				if (szSelectedFileExt != null) {
					String szAFileName = m_fSelectedFile.getAbsolutePath();
					
					// If the filename does not end with the selected file extension
					if (!szAFileName.toLowerCase().endsWith((m_szDotExt + szSelectedFileExt).toLowerCase())) {
						m_fSelectedFile = new File(szAFileName + m_szDotExt + szSelectedFileExt);
						setSelectedFile(m_fSelectedFile);
					}

                   if (m_fSelectedFile.exists()) {
                       bConfirmNeeded = true;
                   }    
                }
            }

            // If no overwrite confirmation is needed
			if ( m_fSelectedFile.getName().equals(m_szEmptyFile) || 
                 m_bIsOpenMode ||
                 !bConfirmNeeded) {
                // Ensure the selected file has the selected extension.
                if (m_fSelectedFile.getName().equals(m_szEmptyFile)) {
                    nStatus = -1;
                }    
                else if ( !m_bIsSelectedAllFilesFilter) {
                    // If the file type filter has not change then the file selected did 
                    // not provide the extension.  
                    if (getSelectedFileExt() == null && m_szSelectedFileExt != null) {
                        // Under a named filter getSelectedFileExt returns m_szSelectedFileExt, so
                        // this is not reached; with no extension set the name is kept as typed.
                        m_fSelectedFile = new File(m_fSelectedFile.getAbsolutePath() + m_szDotExt + m_szSelectedFileExt);
                        setSelectedFile(m_fSelectedFile);
                    }
                }
                return nStatus;
			}
            else {
                int nAnswer = JOptionPaneFixedSize.showConfirmDialog(i_component, m_szFileExistsWarn, 
			                                          m_szTitle, JOptionPaneFixedSize.YES_NO_OPTION, 
											          JOptionPaneFixedSize.WARNING_MESSAGE);

                // Yes leaves the loop with nStatus still APPROVE_OPTION. No clears the selection
                // and shows the chooser again.
                if (nAnswer == JOptionPaneFixedSize.YES_OPTION) {
    				break;
                }
                
                m_bIsNoFileSelected = true;
                // The overridden setSelectedFile accepts the empty File because it is not a
                // directory.
                setSelectedFile(m_fEmptyFile);  // This ensures no file is selected
            }                
        }
        
        return nStatus;
    }
       
    /**
     *=============================================================================
     * Returns the current file extension filter as a string.  If the current filter
     * is set to All Files then the extension is found by searching the selected file 
     * name. A null value means the file selected did not contain one of the defined 
     * extensions.
     *
     * @returns String Extension of the selected filter of the file selected.
     *
     *=============================================================================
     */
    private String getSelectedFileExt() {
        java.util.Enumeration exts;
        String szAExt;
		FileFilterInfo aFilterInfo = null;
        String szSelectedFileExt = null;

        // If the current filter is not the All Files filter
        if (m_bIsSelectedAllFilesFilter == false) {
            // Return the extension of the current filter
            szSelectedFileExt = m_szSelectedFileExt;
        }
        else {
			// Search the selected extension
			exts = m_hashFilters.keys();
			
			// Hashtable key order is unspecified, so when several keys match the end of the name,
			// which one wins is not fixed. The "*" key only matches a name ending in ".*".
			while (exts.hasMoreElements()) { 
				szAExt = (String)exts.nextElement();
				
				if (m_fSelectedFile.getName().endsWith(m_szDotExt + szAExt)) {
					szSelectedFileExt = szAExt;
					break;
				}    	   	
			}
        }
        
        return szSelectedFileExt; 
    }

    
    /**
     *=============================================================================
     * Sets the selected file; directories are ignored.
     *
     *=============================================================================
     */
    public void setSelectedFile(File i_nfSelectedFile) {
        // Directories are ignored so that navigating into a folder does not replace the remembered
        // file; null is allowed through and clears the selection.
        if (i_nfSelectedFile == null || !i_nfSelectedFile.isDirectory()) {
            m_fSelectedFile = i_nfSelectedFile;     
            super.setSelectedFile(m_fSelectedFile);
        }         
    }    
    
    /**
     *=============================================================================
     * Provides an easy-access accessor to selected file.
     *
     * @returns File Selected File
     *=============================================================================
     */
    public File getSelectedFile() {
        // Returns the cached field, not the superclass value. It can differ from the superclass
        // value after the extension is appended or after a directory is rejected.
        return m_fSelectedFile;
    }
       
    /**
     *=============================================================================
     * Provides an easy-access accessor to the file filters.
     *
     * @returns Properties Filter List.
     *=============================================================================
     */
    public Properties getPropFilters() {
        return m_propFilters;
    }    
 
 	/**
     *=============================================================================
     * Returns the preferred size computed by the layout.
     *=============================================================================
     */    
    public java.awt.Dimension getPreferredSize() {
        // Uses the layout's own preferred size, bypassing any size set explicitly on the
        // component.
        return getLayout().preferredLayoutSize(this);
    }  

    /**
     *=============================================================================
     * Creates a file filter information structure
     *
     * Allows adding and grouping of all the critical file chooser dialog elements.
     *   
     *=============================================================================
     */    
    class FileFilterInfo extends FileFilter {
        private String m_description = null;    
        private String m_extension = null;    
        
        public FileFilterInfo(String i_extension, String i_description) {
            m_description = i_description;                    
            m_extension = i_extension.toLowerCase();                    
        }
    

        public String getDescription() {
            return m_description;
        }
    
        public String getExtension() {
            return m_extension;
        }
        
        public boolean accept(File i_file) {
            if (i_file == null) {
               return false; 
            }
            
            // Directories are always accepted so the user can still navigate while a filter is
            // active.
            if (i_file.isDirectory()) {
               return true; 
            }
    
            return i_file.getName().toLowerCase().endsWith(m_extension);
        }
    }
}
