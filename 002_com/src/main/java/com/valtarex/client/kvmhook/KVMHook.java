/*
 * Relays UI session events to a list of AvctKVMListenerIntf listeners. The constructor registers
 * the hook with PropertyManager and the UI session and adds an inner video listener; each event
 * then goes through a notify method that casts every list element to the interface and calls it in
 * list order. Read-only changes also update the main frame title. The list is held by reference,
 * so later changes to it by the caller are seen.
 */
package com.valtarex.client.kvmhook;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.ui.UISessionListenerAdapter;
import com.valtarex.app.ui.UIVideoListenerAdapter;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class KVMHook extends UISessionListenerAdapter implements PropertyChangeListener
{
	DefaultViewerMainController mainController;
    /**
     * Raw list; each element must implement AvctKVMListenerIntf or the casts throw
     * ClassCastException. A null list means no listeners.
     */
    protected ArrayList  listenerList;

    public KVMHook(ArrayList aListenerList,DefaultViewerMainController mainController)
    {
        listenerList=aListenerList;
        this.mainController=mainController;

		PropertyManager.addListener(this);
        this.mainController.getUISession().addUISessionListener(this);
        this.mainController.getUISession().addUIVideoListener(new AvctVideoListener());
    }

    // called when the session read only property changes
    public void onSessionReadOnlyStatus(boolean readOnly)
    {
		// Both the change to read-only and the return to full access are passed on and update the title.
		notifyPrivListeners(readOnly);
		// Listeners are told first; the message and title change follow.
		setSessionPrivileges(readOnly);
    }

    /**
     * Notifies listeners when the session starts running or is closing.
     * @param state param for the session state
     */
    public void onSessionStateChanged(RPConstants.RP_SESSION_STATE state)
    {
		// Only the running and closing states are acted on; any other state is ignored.
		if(state == RPConstants.RP_SESSION_STATE.SESSION_RUNNING)
        {
            this.notifyFrameCreationListeners();
        }
		else if(state == RPConstants.RP_SESSION_STATE.SESSION_CLOSING)
		{
			notifySessionClosingListeners();
		}

    }

    // will react to video size change and fit property change events
    public void propertyChange(PropertyChangeEvent event)
    {
        // The panel-size name is matched ignoring case, but "fit" must match exactly and the new
        // value must be the same object as Boolean.TRUE, which an autoboxed true is.
        if(event.getPropertyName().equalsIgnoreCase("VIDEO_PANEL_SIZE_CHANGED"))
        {
            this.notifyVideoSizeChangeListeners();
        }
        else if(event.getPropertyName().equals("fit") && event.getNewValue() == Boolean.TRUE)
        {
            this.notifyFitActionPerformed();
        }
    }

    // shows the view only message when read only and updates the title
    public void setSessionPrivileges(boolean readOnly)
    {
        System.out.println("NuovaViewerMainController.enableSessionPrivileges() Read Only [" + readOnly + "]");
        String title = mainController.getMainFrame().getTitle();

		if (readOnly)
		{
			
			// Each read-only call appends the suffix again; the loop below strips every trailing
			// copy.
			String err_msg = AppResourceManager.get("Session_Sharing_ViewOnly");

            mainController.showMessage(err_msg);

			title += AppResourceManager.get("MainFrame_Title_ViewOnly");
		}
		else
		{
			String suffix = AppResourceManager.get("MainFrame_Title_ViewOnly");
			// The length check matters because every string ends with an empty suffix, which would
			// loop forever; with suffix S, "Title"+S+S becomes "Title".
			while (title != null && suffix != null && suffix.length() > 0 && title.endsWith(suffix))
			{
				title = title.substring(0, title.length() - suffix.length());
			}
		}

        mainController.getMainFrame().setTitle(title);

    }



    public void notifyFrameCreationListeners()
    {
        System.out.println("frame created");
        // With a null list this only prints.
        if(listenerList!=null)
        {
            for(int i=0;i<listenerList.size();i++)
            {
                ((AvctKVMListenerIntf)listenerList.get(i)).frameCreated();
            }
        }
    }

  public void notifyPrivListeners(boolean arg)
    {
		if(listenerList!=null)
        {
            for(int i=0;i<listenerList.size();i++)
            {
				((AvctKVMListenerIntf)listenerList.get(i)).privChanged(arg);
            }
        }
    }

    /**
     * ANDs the listeners' canKVMWindowClose answers and stops at the first false, so later
     * listeners are not asked; a null or empty list gives true.
     */
    public boolean notifyFrameClosingLsiteners()
    {
        boolean isClosable=true;
        
        if(listenerList!=null)
        {
            if(listenerList.size()<1)
                return true;
            for(int i=0;i<listenerList.size();i++)
            {
                boolean tempBool=((AvctKVMListenerIntf)listenerList.get(i)).canKVMWindowClose();
                isClosable=isClosable && tempBool;
                if(isClosable==false)
                    break;
                
            }

        }
        else
            return true;

        return isClosable;

    }

    public void notifyVideoSizeChangeListeners()
    {
        if(listenerList!=null)
        {
            // The size comes from the normal video panel's preferred size, not from any event
            // values.
            Dimension d = mainController.getNormalVideoPanel().getComponent().getPreferredSize();
            System.out.println("video panel size changed. w = " + d.width + " h = " + d.height);
                for(int i=0;i<listenerList.size();i++)
                {
                    ((AvctKVMListenerIntf)listenerList.get(i)).videoPanelSizeChanged(d.width, d.height);
                }
        }
    }

    //Notify Listeners when the Fit Menu is selected
    public void notifyFitActionPerformed()
    {
        if(listenerList!=null)
        {
            System.out.println("Fit Menu Action Performed");
                for(int i=0;i<listenerList.size();i++)
                {
                    ((AvctKVMListenerIntf)listenerList.get(i)).resizeWindowToFit();
                }
        }
 

    }
    // notify listeners that the session is closing
    public void notifySessionClosingListeners()
    {
        if(listenerList!=null)
        {
			for(int i=0;i<listenerList.size();i++)
			{
				((AvctKVMListenerIntf)listenerList.get(i)).onKVMWindowClosing();
			}
        }

    }
    class AvctVideoListener extends UIVideoListenerAdapter
    {
        /**
         * The width and height passed in are not used; the size is read again from the panel.
         */
        public void onVideoSizeChanged(int width, int height)
        {
            notifyVideoSizeChangeListeners();
        }
    }

}
