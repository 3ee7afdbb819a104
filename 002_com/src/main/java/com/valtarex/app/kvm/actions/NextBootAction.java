/*
 * Sets the host's next boot device to the one this action was built for and sends the updated boot
 * list to the host. Each instance holds a device description, whether it names a local device or a
 * partition, and an index into the matching array. When triggered, it reads the shared boot list
 * from PROP_NEXT_BOOT_LIST. It asks for confirmation unless the local device at the index already
 * has selector 0, then clears every selector, raises the device whose trimmed name matches the
 * description, and hands the list to the client viewer.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.packet.mgmt.BootDeviceList;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Format;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Change BIOS next boot device immediately
 */
public class NextBootAction extends AbstractAction
{
    DefaultViewerMainController m_mainController;
    String m_bootDesc;
    boolean m_isLocal;
    int m_index;
    
    private static final String TRACE_CONTEXT = "NextBootAction";

    public NextBootAction(DefaultViewerMainController mainController,
                        String bootDesc,
                        boolean isLocal,
                        int index)
    {
        super(AppResourceManager.get("MainMenu_NextBoot"));
        m_mainController = mainController;
        m_isLocal = isLocal;
        m_index = index;
        // bootDesc must not be null; it is trimmed here because the device names compared against
        // it are trimmed too.
        m_bootDesc = bootDesc.trim();
    }

    public void actionPerformed(ActionEvent e)
    {
        System.out.println("NextBootAction.actionPerformed called");
        // get boot list
        BootDeviceList bootList = (BootDeviceList) PropertyManager.getProperty("PROP_NEXT_BOOT_LIST");
        // Without a boot list loaded, nothing is shown or sent.
        if (bootList == null)
        {
            return;
        }
        String desc;
        boolean bSame = false; // indicates if selected boot device is the same as last one.
        
        // Only a local device can skip the confirmation; a partition always asks.
        if (m_isLocal)
        {
            if( bootList.localDevices[m_index].getSelector() == 0)
            {
                bSame = true;
            }
        }
        if( !bSame)
        {
            String title = AppResourceManager.get("MainMenu_NextBoot");
            desc = Format.QuotedMsgFormat(AppResourceManager.get("NextBoot_Device_Selected_Message"),m_bootDesc);
            
            // Cancelling or closing the dialog ends the action before the boot list is changed.
            if (JOptionPane.showConfirmDialog(m_mainController.getMainFrame(),  desc, title , JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            {
                return;
            }
        }
            
        // set the selector value to LOW for all boot devices in the boot list
        for (int i = 0; i < bootList.localDevices.length; i++)
            bootList.setBootOrder(i, true, 0);
        // Together with the loop above, this resets every selector in both arrays, so at most one
        // device ends with selector 1 after the search below.
        for (int i = 0; i < bootList.partitions.length; i++)
            bootList.setBootOrder(i, false, 0);

        // set the selector value to HIGH for selected device
        m_index = -1;
        // The match is by name, not by the index given to the constructor. m_index keeps the
        // matched position, or -1 if no trimmed name equals m_bootDesc, and that value is what
        // gets sent.
        if (m_isLocal)
        {
            //  make sure local device is present in device list
            for (int i = 0; i < bootList.localDevices.length; i++)
            {
                if( bootList.localDevices[i].getName().trim().equals(m_bootDesc))
                {
                    m_index = i;
                    bootList.setBootOrder(i, true, 1);
                    break;
                }
            }
        }
        else 
        {
            //  make sure remote device is present in device list
            for (int i = 0; i < bootList.partitions.length; i++)
            {
                if( bootList.partitions[i].getName().trim().equals(m_bootDesc))
                {
                    m_index = i;
                    bootList.setBootOrder(i, false, 1);
                    break;
                }
            }
        }
        bootList.localDevice = m_isLocal;
        bootList.selectedDeviceIndex = m_index;
        
        // The list is sent whether or not a match was found; only RET_CLIENT_INVALID is treated as
        // failure.
        if (m_mainController.getClientViewer().sendHostBootOrder(bootList) == RPConstants.RP_RET_CODE.RET_CLIENT_INVALID)
        {
            Trace.logError(TRACE_CONTEXT, "Exception while sending power setting request: ");
            m_mainController.showErrorMessage(AppResourceManager.get("ERROR_UNABLE_TO_APPLY_POWER_SETTING"));
        }
    }
}
