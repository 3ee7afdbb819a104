/*
 * Checkable menu entry for one remote virtual drive, whose action is a VDiskAction built on the
 * same controller. It keeps the drive's id, description, type, status and the code it is mapped to
 * (-1 when unmapped), plus the name and path of the local resource behind the mapping. The
 * one-argument setMappedTo and setConnected update this item, then push the same state to the copy
 * item the controller returns for this id through the two-argument overloads. The label is rebuilt
 * from the VM_DRIVELIST property whenever the connection state changes.
 */
package com.valtarex.app.vm.actions;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.kvm.menubar.CheckedMenuItem;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Format;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.jni.VMDriveList;
import com.valtarex.vm.jni.VMLocalDrive;
import com.valtarex.vm.jni.VMRemoteDrive;

import java.io.File;

public class VDiskMenuItem
    extends CheckedMenuItem
{
  private String m_desc = null;
  private byte m_type;
  private int m_id = -1;
  private int m_status = -1;
  // Set mapped to -1 for not mapped
  private int m_mappedTo = -1;
  private String m_localDriveName = null;
  private String m_localDrivePath = null;
  private ViewerMainController mController = null;
  private final String TRACE_CONTEXT = "VDiskMenuItem";

  public VDiskMenuItem(ViewerMainController controller, int drvID, String drvDesc, byte type, int stat)
  {
    super(new VDiskAction(controller));
    m_desc = drvDesc;
    m_type = type;
    m_mappedTo = -1;
    m_id = drvID;
    m_status = stat;
    // The raw description is only the starting label; updateMenuText replaces it with a
    // resource-formatted text once the item is connected or disconnected.
    setText(m_desc);
    mController = controller;
  }

  public int getID()
  {
    return m_id;
  }

  public void setType(byte type)
  {
    m_type = type;
  }

  public byte getType()
  {
    return m_type;
  }

  public int getStatus()
  {
    return m_status;
  }

  public String getDesc()
  {
    return m_desc;
  }

  public String getMappedLocalDrivePath()
  {
    return m_localDrivePath;
  }

  public int mappedTo()
  {
    return m_mappedTo;
  }

  public void setMappedTo(int mappedTo)
  {
    m_mappedTo = mappedTo;
    // The copy item is updated through the two-argument overload, which sets only its own field,
    // so the update doesn't travel back to this item.
    VDiskMenuItem drive = mController.getVDiskCopyMenuItem(m_id);
    if (drive != null)
    {
      drive.setMappedTo(m_mappedTo, true);
    }
  }
  
  public void setMappedTo(int mappedTo, boolean propagate)
  {
    m_mappedTo = mappedTo;
  }

  public void setMappedLocalDriveName(String name)
  {
    m_localDriveName = name;
  }

  public void setMappedLocalDrivePath(String path)
  {
    m_localDrivePath = path;
  }

  public void setConnected(boolean mapStat)
  {
    setSelected(mapStat);
    if (!mapStat)
    {
      m_localDriveName = "";
      m_localDrivePath = "";
    }
    else
    {
      // Connecting expects VM_DRIVELIST to hold a remote drive for this id and a local drive for
      // that drive's local id.
      VMDriveList driveList = (VMDriveList) PropertyManager.getProperty("VM_DRIVELIST");
      VMRemoteDrive drv = driveList.getRemoteDrive(m_id);
      VMLocalDrive localDrv = driveList.getLocalDriveById(drv.getLocalDriveId());

      // Only a null name is resolved here. An empty name left by an earlier disconnect skips this
      // block and is filled later in updateMenuText from the local drive's path.
      if (m_localDriveName == null)
      {
        if (drv.isMappedLocally())
        {
          // For a locally mapped drive, the label is the last path element; a path ending in
          // "isos/disk.img" gives "disk.img". A path whose last element is blank, such as a root,
          // keeps the whole path.
          String path = localDrv.getPath();
          String name = new File(path).getName();
          if (name == null || name.trim().length() == 0)
            name = path;

          m_localDriveName = name;
        }
        else
          m_localDriveName = localDrv.getName();

        Trace.logInfo(TRACE_CONTEXT, "setConnected m_localDriveName::"+m_localDriveName);         
        // If still has no name then set up to local drive path
        if(m_localDriveName.isEmpty())
        {
          // A remote-mapped drive whose name is empty falls back to the last element of the local
          // path, then to the path itself.
          File f = new File(localDrv.getPath());
          m_localDriveName = f.getName();
          if(m_localDriveName.isEmpty()){
            m_localDriveName = f.getPath();
          }   
        }
        Trace.logInfo(TRACE_CONTEXT, "Set localDriveName ="+m_localDriveName);
      }

      // The path is filled on connect when it is null or empty; VDiskAction reads it to show in
      // the unmap confirmation.
      if (m_localDrivePath == null||(m_localDrivePath.isEmpty()))
        m_localDrivePath = localDrv.getPath();
    }

    updateMenuText();

    VDiskMenuItem drive = mController.getVDiskCopyMenuItem(m_id);
    if (drive != null)
    {
      // The copy receives this item's resolved name first, so its own updateMenuText shows the
      // same label.
      drive.setMappedLocalDriveName(m_localDriveName);
      drive.setConnected(mapStat, true);
    }
  }
  
  /**
   * The propagate flag isn't read. This overload changes only this item's selection and label and
   * clears only the name, never the path.
   */
  public void setConnected(boolean mapStat, boolean propagate)
  {
    setSelected(mapStat);
    if (!mapStat)
    {
      m_localDriveName = "";
    }
    updateMenuText();
  }
  
  private void updateMenuText()
  {
    VMDriveList driveList = (VMDriveList) PropertyManager.getProperty("VM_DRIVELIST");
    // The drive list is read afresh on each call, and the remote drive entry for this id supplies
    // the disk name in both labels.
    VMRemoteDrive drv = driveList.getRemoteDrive(m_id);

    String diskName = drv.getName();
    if (isSelected())
    {
      // A selected item with no name takes one from its local drive's path and stores it in the
      // field, so later calls reuse it.
      if (m_localDriveName == null || m_localDriveName.isEmpty()) 
      {
        
        int localId = drv.getLocalDriveId();
        VMLocalDrive localDrv = driveList.getLocalDriveById(localId);
        
        File f = new File(localDrv.getPath());
        m_localDriveName = f.getName();
        if(m_localDriveName.isEmpty()){
          m_localDriveName = f.getPath();
        } 
        
        Trace.logInfo(TRACE_CONTEXT, "localDriveName is empty, set local drive: " + localId + " name to " + m_localDriveName);
      }
      
      // The mapped label gets two arguments, the local name first and the remote disk name second,
      // while the unmapped label gets only the disk name.
      Object[] dParam = new Object[2];
      dParam[0] = m_localDriveName;
      dParam[1] = diskName;
      setText(Format.QuotedMsgFormat(AppResourceManager.get("VirtualMedia_Menu_Mapped_To"), dParam));
    }
    else
      setText(AppResourceManager.get("VirtualMedia_Map_Menu", new Object[] {diskName}));
  }
}
