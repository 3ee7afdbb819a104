/*
 * Keeps one shared menu controller, created lazily from the first main controller passed in. It
 * also holds process-wide flags for whether image creation or upload is in progress. Callers set
 * and read these flags through static methods.
 */
package com.valtarex.vm;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.vm.actions.CreateImageAction;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

public class VMMenuController
{
  private JFrame m_mainFrame;
  
  protected ViewerMainController m_controller;

  protected JMenuBar m_menubar;

  protected CreateImageAction m_creaateImageAction; 
  
  /**
   * Built on the first getInstance call; stays for the life of the class.
   */
  private static VMMenuController m_instance = null;
  
  private VMMenuController( ViewerMainController controller )
  {
    m_controller = controller;
    m_mainFrame = m_controller.getMainFrame();
  }
  
  /**
   * These flags are static, so they hold across every caller whether or not an instance exists.
   */
  private static boolean m_createImageInProgress = false;
  private static boolean m_uploadImageInProgress = false;
  
  public static void setCreateImageInProgress(boolean inProgress)
  {
    m_createImageInProgress = inProgress;
  }
  
  public static void setUploadImageInProgress(boolean inProgress)
  {
    m_uploadImageInProgress = inProgress;
  }
  
  public static boolean isCreateImageInProgress()
  {
    return m_createImageInProgress;
  }
  
  public static boolean isUploadImageInProgress()
  {
    return m_uploadImageInProgress;
  }
  
  public static VMMenuController getInstance(ViewerMainController controller)
  {
    // Only the first call's controller is used; later arguments are ignored once the instance
    // exists.
    if (m_instance == null){
      
      m_instance = new VMMenuController(controller);
    }
    
    return m_instance;    
    
  }
  
  /**
   * Makes sure only one CreateImageAction is instantiated and returns it.
   * @return the shared CreateImageAction
   */
  public CreateImageAction getCreateImageAction()
  {
    // Built on first request with the stored controller, so later calls return the same action
    // object.
    if (m_creaateImageAction == null)
      m_creaateImageAction = new CreateImageAction(m_controller);
    
    return m_creaateImageAction;
  }
}
