package com.valtarex.app.kvm.dvr;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.log.Trace;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * This class is the Controller for the MVC pattern.
 * 
 */
public class DVRToolbarDialogController {

    /*
    ** Constants
    */
    /** The trace context used for this class. */
    private final static String TRACE_CONTEXT = "DVRToolbarDialogController";
    /* 
    ** Vars
    */
    /** The toolbar dialog. */
    private JDialog toolbarDialog;
    /** The access to the main controller. */
    private DefaultViewerMainController mainController;
    private DVRToolbarPanel toolbarPanel;
    /** The dialog x position. */
    private int dialogXPos = -1;
    /** The dialog y position. */
    private int dialogYPos = -1;


    public DVRToolbarDialogController(DefaultViewerMainController mainController) {
        Trace.logInfo(TRACE_CONTEXT, "Creating DVRToolbarDialogController");
        // Get the main controller
        this.mainController = mainController;
        // Create the toolbar panel
        toolbarPanel = new DVRToolbarPanel(this);
    }

    /** Get the main controller */
    public DefaultViewerMainController getMainController() {
        return mainController;
    }

    /** Creates the toolbar dialog. */
    private void createDialog() {
        // Create dialog
        toolbarDialog = new JDialog(mainController.getMainFrame(), false);
        // A single cell with insets of 0 top, 10 left, 10 bottom and 10 right gives the panel a
        // margin on all sides except the top.
        toolbarDialog.getContentPane().setLayout(new GridBagLayout());
        // Create the constraints for the layout
        GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 10, 10, 10);
		// Add the panel
		toolbarDialog.getContentPane().add(toolbarPanel, c);
		// Size the dialog
		toolbarDialog.pack();
		// Set the title, this needs to happen after the dialog is packed
		toolbarPanel.setToolbarTitle();
        // Set up dialog properties
        // Set resizable
        toolbarDialog.setResizable(false);
        // Move the dialog
        if (dialogXPos > -1 && dialogYPos > -1)
            toolbarDialog.setLocation(dialogXPos, dialogYPos);
        else
            toolbarDialog.setLocationRelativeTo(mainController.getMainFrame());
        // Set the icon image
        toolbarDialog.setIconImage(((Frame)toolbarDialog.getOwner()).getIconImage());
        // Add a window listener
        toolbarDialog.addWindowListener(new WindowAdapter() {
            // On closing, outside player mode offer to stop playback and drop the dialog
            public void windowClosing(WindowEvent e) {
                // Reset the dialog position so the dialog will center
                dialogXPos = -1;
                dialogYPos = -1;

                // Player mode keeps the dialog object, so it is reused with its controls intact;
                // elsewhere the reference is dropped so the next showDialog builds a fresh one.
                if(mainController.isDVRPlayerMode() == false){
                	// Confirm with user to stop the current play back
                    if (toolbarPanel.getCurrentPlayerMode() != RPConstants.RP_PLAYBACK_MODE.LIVE) {
                    	String text = AppResourceManager.get("DVR_Terminate_Playback");
                        int retVal = JOptionPane.showConfirmDialog(toolbarDialog, text, 
                            AppResourceManager.get("DVR_Title"), 
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    	if (retVal == JOptionPane.YES_OPTION) {
                    		// Put the player to live mode
                            toolbarPanel.showLiveMode();
                        }
                    }                	
                    // Dropping the reference makes the next showDialog call createDialog again;
                    // the saved position is already -1, so the new dialog is centred on the main
                    // frame.
                    toolbarDialog = null;
                }
            }
        });
    }

    /** Get the dialog */
    public JDialog getDialog() {
        return toolbarDialog;
    }

    /**
     * Displays the dialog on the screen. The dialog is centered on the main
     * application window unless a previous position was saved.
     */
    public void showDialog() {
        // Create the dialog if it does not exist
        if (toolbarDialog == null) {
            // Creating the dialog also places it, but placement is repeated below because a hidden
            // dialog that is reused must return to its saved position.
            createDialog();
        }
        
        // Show the dialog if it is not visible
        if (!toolbarDialog.isVisible()) {
        	// Move the dialog
            if (dialogXPos > -1 && dialogYPos > -1) {
                // Both coordinates must be at least 0 to count as saved; -1 in either one means
                // "centre on the main frame".
                toolbarDialog.setLocation(dialogXPos, dialogYPos);
            } else {
                toolbarDialog.setLocationRelativeTo(mainController.getMainFrame());
            }
            // Show the dialog
            toolbarDialog.setVisible(true);
        }
    }

    /** Returns true if dialog is visible in the screen already */
	public boolean isVisible() {
		// With no dialog built yet, or after closeDialog, this reports false rather than failing.
		boolean visible = false;
        if (toolbarDialog != null) {
        	visible = toolbarDialog.isVisible();
        }
		return visible;
	}
	
	/**
     * Method to hide the dialog. Saves the dialog position and hides the
     * dialog, keeping it for later reuse.
     */
    public void hideDialog() {
        // Hide the dialog
    	if (toolbarDialog != null) {
    		// Get the dialog position
    		dialogXPos = toolbarDialog.getX();
    		// The position is kept so showDialog can put the dialog back where the user left it.
    		dialogYPos = toolbarDialog.getY();
    		// Hide dialog
    		toolbarDialog.setVisible(false);
    	}
    }

	/**
     * Method to close the dialog. Will hide the dialog and set the dialog
     * reference to null so that the garbage collector can dispose of the dialog.
     */
    public void closeDialog() {
        // Hide the dialog
    	if (toolbarDialog != null) {
    		// Get the dialog position
    		dialogXPos = toolbarDialog.getX();
    		// Unlike hideDialog, the reference is cleared as well, so the next showDialog builds a
    		// new dialog at this saved position.
    		dialogYPos = toolbarDialog.getY();
    		// Hide dialog
    		toolbarDialog.setVisible(false);
        	toolbarDialog = null;
        }
    }

    /**
     * Sets the title of the dialog.
	 * @param title the new dialog title
	 */
	protected void setTitle(String title) {
        // The panel may set a title before the dialog exists or after it is closed; in that case
        // the call does nothing.
        if (toolbarDialog != null) {
    		toolbarDialog.setTitle(title);
        }
	}

	/**
	 * Resets the controls of the toolbar panel.
	 */
	public void resetControls() {
	    // Delegates to the panel, which lives as long as this controller, whether or not the
	    // dialog exists.
	    if (toolbarPanel != null) {
	    	// reset the controls
	    	toolbarPanel.resetControls();
	    }
	}

	/**
	 * Updates the local file name to be displayed by the player.
	 * @param nameToDisplay a string with the name of the file.
	 */
	public void setLocalFileName(String nameToDisplay) {
	    if (toolbarPanel != null) {
	    	toolbarPanel.setLocalFileName(nameToDisplay);
	    }	
	}

}
