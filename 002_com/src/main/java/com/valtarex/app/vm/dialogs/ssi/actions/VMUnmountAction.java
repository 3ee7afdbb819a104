/*
 * Menu action that unmaps every locally mapped remote drive after the user confirms. It reads the
 * drive list from PropertyManager and counts the mapped drives for the confirmation message. On
 * Yes it asks the native library to unmap each one, resets the virtual device counts to zero and
 * turns the menu item it was given back into a mount item. Choosing No changes nothing.
 */
package com.valtarex.app.vm.dialogs.ssi.actions;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.components.base.Icons;
import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.app.vm.dialogs.ssi.MountSelectedDialog;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Format;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.jni.RPVMNativeLibrary;
import com.valtarex.vm.jni.VMConstants;
import com.valtarex.vm.jni.VMDriveList;
import com.valtarex.vm.jni.VMRemoteDrive;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class VMUnmountAction
        extends AbstractAction {

   private static final String TRACE_CONTEXT = "VMUnmountAction";
   private MountSelectedDialog m_mountSelectDialog = null;
   protected ViewerMainController m_controller;
   protected VMMenuHandler m_menuHandler;

   /**
    * Static and shared by all instances; each constructor overwrites it with the controller's
    * library.
    */
   static RPVMNativeLibrary m_nativeLibrary = null;
   /**
    * Menu item that this action reassigns to VMMountAction after a confirmed unmount.
    */
   private JMenuItem m_mountSelected = null;

   public VMUnmountAction(ViewerMainController controller, VMMenuHandler menuHandler, JMenuItem mountSelected) {
      super(AppResourceManager.get("MainMenu_VM_Unmount"));

      m_controller = controller;
      m_menuHandler = menuHandler;
      m_nativeLibrary = controller.getVMNativeLibrary();
      m_mountSelected = mountSelected;
   }

   public void actionPerformed(ActionEvent e) {


      VMDriveList driveList;
      // The drive list must already be stored under VM_DRIVELIST, and the cast requires it to be a
      // VMDriveList.
      driveList = (VMDriveList) PropertyManager.getProperty("VM_DRIVELIST");

      int numberOfDrives = driveList.getNumRemoteDrives();

      // Counts mapped drives only for the message: for example, 3 remote drives with 2 mapped
      // gives cnt 2, which is placed into the formatted text.
      int cnt = 0;
      for (int i = 0; i < numberOfDrives; i++) {
         VMRemoteDrive remoteDrive = driveList.getRemoteDrive(i);

         if (remoteDrive.isMappedLocally()) {
            cnt++;
         }
      }

      Object params[] = new Object[]{cnt};
      String infoMsg = Format.QuotedMsgFormat(AppResourceManager.get("JFrameVirtualMedia_UNMOUNT_DRIVIE"), params);

      // The confirmation question is appended after the formatted count text.
      infoMsg = infoMsg + AppResourceManager.get("JFrameVirtualMedia_UNMOUNT_CONFIRM");
      String title = AppResourceManager.get("JFrameVirtualMedia_UNMOUNT_TITLE");

      int response = JOptionPane.showConfirmDialog(m_controller.getMainFrame(),
              infoMsg, title, JOptionPane.YES_NO_OPTION);

      if (response == JOptionPane.YES_OPTION) {
         // Unmap all remote drives that are mapped
         Trace.logInfo(TRACE_CONTEXT, "actionPerformed: Removing drives from menu");

         for (int i = 0; i < numberOfDrives; i++) {
            VMRemoteDrive remoteDrive = driveList.getRemoteDrive(i);

            // Mapping state is checked again here, so only drives still mapped at this point are
            // unmapped.
            if (remoteDrive.isMappedLocally()) {
               int driveID = remoteDrive.getDriveID();

               // A failed unmap is only logged and the loop goes on; the local drive is released
               // with 0 only after a successful unmap.
               if (m_nativeLibrary.unMapDrive(driveID) != VMConstants.API_SUCCESS) {
                  Trace.logInfo(TRACE_CONTEXT, "actionPerformed: Unmap remote drive: " + driveID + " fail.");
               } else {
                  m_nativeLibrary.setLocalDriveForMapping(remoteDrive.getLocalDriveId(), 0);
               }
            }
         }

         try {
            // Waits half a second after the unmaps before resetting the device counts; an
            // interrupt or other exception just ends the wait early.
            Thread.sleep(500L);
         } catch (Exception ex) {
         }

         // removing drive list from native
         Trace.logInfo(TRACE_CONTEXT, "MountSelectDialog.m_mountSelectedButtonActionPerformed"
                 + " setting virtual devices cds=0 floppies=0 removables=0");
         // Sets the virtual CD, floppy and removable counts to zero, then asks the native library
         // for the drive list again.
         m_nativeLibrary.setVirtualDeviceCounts(0, 0, 0);
         m_nativeLibrary.getDriveList();

         // Swaps in a fresh mount action, which also replaces the item's text. The icon is set
         // afterwards because setAction takes the icon from the new action and would otherwise
         // override it.
         m_mountSelected.setAction(new VMMountAction(m_controller, m_menuHandler));
         m_mountSelected.setEnabled(true);
         ImageIcon imageIcon = Icons.getImageIcon(0);
         m_mountSelected.setIcon(imageIcon);

      }

   }
}
