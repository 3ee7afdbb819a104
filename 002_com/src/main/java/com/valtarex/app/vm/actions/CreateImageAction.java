package com.valtarex.app.vm.actions;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.vm.dialogs.CreateImageDialog;
import com.valtarex.vm.VMMenuController;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * extension to <code>AbstractAction</code> which launches the create image dialog.
 */
public class CreateImageAction extends AbstractAction
{

  protected ViewerMainController m_controller = null;

  private JFrame m_mainFrame = null;

  public CreateImageDialog m_createImageDialog = null;

  public CreateImageAction(ViewerMainController controller)
  {
    m_controller = controller;
    m_mainFrame = m_controller.getMainFrame();
  }

  /**
   * Action performed is to launch the create image dialog.
   *
   * @param e - <code>ActionEvent</code> that triggered this action to take
   *        place.
   */
  public void actionPerformed(ActionEvent e)
  {
    launchWizardAndCreateImage(m_controller.getMainFrame(), null,0);
  }

  /**
   * Launch CreateImage dialog and set a source folder (if provided)
   *
   * @param parent
   * @param folder
   * @param vmdrive
   */
  public void launchWizardAndCreateImage(JFrame parent, String folder, int vmdrive)
  {
    /**
     * Allow only one instance of image creation session
     */
    if (VMMenuController.isCreateImageInProgress() == false)
    {
      // A dialog is only built when none exists or the previous one is hidden, which together with
      // the global flag keeps a single create-image session.
      if (m_createImageDialog == null || m_createImageDialog.isVisible() == false)
      {
        // Set flag to alert if CreateImage dialog exists in memory
        VMMenuController.setCreateImageInProgress(true);

        // Obtain vm menu handler for dialog
        VMMenuHandler vmMenuHandler = m_controller.getVMMenuHandler();

        // Construct the dialog and register it with the ViewerMainController
        m_createImageDialog = new CreateImageDialog(m_controller, vmMenuHandler, parent, vmdrive);
        // The controller is handed the dialog so other parts of the application can reach it.
        m_controller.setCreateImageDialog(m_createImageDialog);

        // Set source folder if provided
        if (folder != null)
        {
          m_createImageDialog.setSourceFolder(folder);
          // The suggested image name is the folder path with ".img" appended, e.g. "/data/iso"
          // gives "/data/iso.img".
          m_createImageDialog.setImageFile(folder + ".img");
        }

        // Position dialog relative to the parent frame
        Dimension dialogSize = m_createImageDialog.getSize();
        // frameSize, loc and dialogSize are not used; placement comes from setLocationRelativeTo
        // alone.
        Dimension frameSize = parent.getSize();
        Point loc = parent.getLocationOnScreen();

        m_createImageDialog.setLocationRelativeTo(parent);
        m_createImageDialog.setVisible(true);

      }
    }

  }
}
