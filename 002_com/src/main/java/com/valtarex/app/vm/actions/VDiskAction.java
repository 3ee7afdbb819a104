package com.valtarex.app.vm.actions;

import com.valtarex.app.ViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Format;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.jni.RPVMNativeLibrary;
import com.valtarex.vm.jni.VMDriveList;
import com.valtarex.vm.jni.VMLocalDrive;
import com.valtarex.vm.jni.VMRemoteDrive;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

/**
 * Action behind each virtual disk menu item: maps a drive when it is unmapped, or confirms and
 * undoes a local mapping.
 */
public class VDiskAction
  extends AbstractAction
{
  private static final String TRACE_CONTEXT = "VDiskAction";
  ViewerMainController mController;
  VMMenuHandler vmHandler;

  /**
   * The object to handle with the VDiskMenuItem
   *
   * @param controller The ViewerMainController used to communicate with the Controller Interface
   */
  public VDiskAction(ViewerMainController controller)
  {
    mController = controller;
    vmHandler = mController.getVMMenuHandler();
  }

  /**
   * Gets triggered when a vdisk menu item gets selected or unselected. It maps an unmapped drive, or asks the user
   * to confirm unmapping a drive that is mapped from a local resource.
   *
   * @param mEvent The ActionEvent that triggered this action
   */
  public void actionPerformed(ActionEvent mEvent)
  {

    boolean mapResult = false;
    // The source must be a VDiskMenuItem, since this action is only created by that class.
    VDiskMenuItem mappedItem = (VDiskMenuItem) mEvent.getSource();

    // mappedTo is -1 when unmapped, otherwise the non-negative image type returned by mapDrive.
    if (mappedItem.mappedTo() < 0)
    // Not Mapped yet
    {
      int imgType = vmHandler.mapDrive(mappedItem);
      if (imgType > -1)
      {
        mappedItem.setConnected(true);
        mappedItem.setMappedTo(imgType);
        mapResult = true;
      }
      else
        mappedItem.setConnected(false);

    }
    else
    // Already mapped, ask user to unmount it.
    {
      int id = mappedItem.getID();
      // Assumes the drive list property is set; a null list would throw here.
      VMDriveList driveList = (VMDriveList) PropertyManager.getProperty("VM_DRIVELIST");
      VMRemoteDrive drive = driveList.getRemoteDrive(id);

      // It was mapped from a local resource
      if (drive!=null && drive.isMappedLocally())
      {
        String name = mappedItem.getMappedLocalDrivePath();
        Object[] dParam = new Object[1];
        dParam[0] = name;

        String msg = Format.QuotedMsgFormat(AppResourceManager.get("JFrameVirtualMedia_UNMAP_DRIVE_CONFIRM"), dParam);
        int ret = JOptionPane.showConfirmDialog(mController.getMainFrame(), msg, AppResourceManager.get("JFrameVirtualMedia_UNMAP_DRIVE_CONFIRM_TITLE"), JOptionPane.YES_NO_OPTION);
        if (ret == JOptionPane.YES_OPTION)
        {
          int localDriveId = drive.getLocalDriveId();
          VMLocalDrive localDrv = driveList.getLocalDriveById(localDriveId);
          mappedItem.setConnected(false);
          RPVMNativeLibrary vmapi = mController.getVMNativeLibrary();
          // If the local drive entry is gone, the remote drive is unmapped by ID and its local ID
          // is set to -1, so nothing still points at the missing drive.
          if (localDrv != null)
          {
            // Unmark the local drive and unmap it
            localDrv.setMarkForMapping(false);
            vmHandler.unmapDrive(drive);
            vmapi.setLocalDriveForMapping(localDriveId, 0);
          }
          else
          {
            Trace.logInfo(TRACE_CONTEXT, "WARNING: Cannot find the local drive by using the local drive ID("+localDriveId + ") of remote drive.");
            drive.setLocalDriveId(-1);
            vmapi.unMapDrive(id);
          }
          // Fetches the drive list again so the native side reflects the unmap.
          vmapi.getDriveList();
        } else {
          // Do not unmap
          mappedItem.setConnected(true);
          // Declining keeps the item checked, since the final setSelected uses mapResult.
          mapResult = true;
        }
      } else {
        // A drive that is mapped but not from a local resource is mapped again instead of asking
        // the user.
        int imgType = vmHandler.mapDrive(mappedItem);
        if (imgType > -1) {
          // Mapped to remote resource
          mapResult = true;
          mappedItem.setMappedTo(imgType);
          mappedItem.setConnected(true);
        } else {
          mappedItem.setMappedTo(-1);
          mappedItem.setConnected(false);
        }
      }
    }
    ((AbstractButton) mEvent.getSource()).setSelected(mapResult);
    
  }

}
