package com.valtarex.app.components;

import com.valtarex.api.viewer.RPAPISessionUser;
import com.valtarex.api.viewer.RPAPISessionUserList;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.ui.UISessionListenerAdapter;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;

/**
 * Status bar showing the connected users, or a red link-stall or reconnect message, with DVR
 * player and recorder labels on the right.
 */
public class UserInfoStatus extends StatusPanel {
	
	private static final String TRACE_CONTEXT = "UserInfoStatus";
	
	private JLabel statusLabel;       // Label to hold current status text
    private MyKVMSessionListener myKVMSessionListener;
    private Dimension compSize = null;
    /**
     * Width available to the label: the component width minus 10. It is set only by the resize
     * listener and stays 0 until a qualifying resize.
     */
    private int compWidth;

    private RPAPISessionUserList userList;    // User list obtained when update of users is done

    private MyComponentListener compListener = new MyComponentListener();   // Listening for  resize of component
    private String statustxt = null;          // actual text being displayed
    private String currentUserString;         // Caption i.e Current Users:
    private int mode;                         // Mode of the Status panel- Dispaying users / Stall/ Reconnect

	/**
	 * Only UMODE refits the text on resize, so stall and reconnect messages are left as set.
	 */
	private int UMODE = 0;                    // Mode constants- Users / Link Stall/ Reconnect
	private int SMODE = 1;
	private int RCMODE = 2;
	
	private JPanel dvrPanel;

    /**
     * Constructor of Status bar with all the labels, borders etc
     */
    public UserInfoStatus(DefaultViewerMainController mainController) 
    {
    	super();
        m_controller = mainController;

        // Listen to session events
        myKVMSessionListener = new MyKVMSessionListener();
        m_controller.getUISession().addUISessionListener(myKVMSessionListener);

        currentUserString = AppResourceManager.get("current_users");
        mode = UMODE;
        init();
       
    }
    

    /**
     * Constructs and lays ot the components
     */
    private void init() 
    {
       this.setLayout(new BorderLayout());
        
        // In playback mode the label starts blank and no resize listener is added, so compWidth is
        // never updated.
        if (m_controller.isPlaybackMode())
        {
        	statusLabel = new JLabel(" ",SwingConstants.LEFT);
           
        }
        else
        {
        	 statusLabel = new JLabel(currentUserString, SwingConstants.LEFT);
        	 // Register listener
             this.addComponentListener(compListener);

        }
       
        // Add the status label to the status bar
        this.add(statusLabel, BorderLayout.WEST);
        
     // listen to DVR Player Event
        m_controller.getUISession().addUIDVRPlayerListener(new DVRPlayerListener());
        m_controller.getUISession().addUIDVRRecorderListener(this);
        addDVRStausPanel();
    }
    
    public void updateStatusPanel()
	{
		this.revalidate();
	 this.repaint();
	}
    
    /**
	 * Add DVR player and recorder status panel 
	 */
	private void addDVRStausPanel()
	{
		dvrPanel = new JPanel();
		dvrPanel.setLayout(new GridBagLayout());
		this.add(dvrPanel, BorderLayout.EAST);
		
		// player
		lblPlayer = new JLabel();
		// Each DVR label takes the next grid cell from left to right in the order added, and stays
		// hidden until shown elsewhere.
		lblPlayer.setName("player");
		lblPlayer.setBorder(BorderFactory.createEtchedBorder());
		lblPlayer.setVisible(true);

		GridBagConstraints giDVRLabel = new GridBagConstraints();
		giDVRLabel.gridx = GridBagConstraints.RELATIVE;
		giDVRLabel.gridy = 0;
		giDVRLabel.insets = new Insets(1, 0, 1, 2);
		dvrPanel.add(lblPlayer, giDVRLabel);

		lblPlayer.setVisible(false);
		
		// Single  Recorder
		lblRecorder = new JLabel();
		lblRecorder.setName("recorder");
		lblRecorder.setBorder(BorderFactory.createEtchedBorder());
		
		GridBagConstraints giDVRLabel2 = new GridBagConstraints();
		giDVRLabel2.gridx = GridBagConstraints.RELATIVE;
		giDVRLabel2.gridy = 0;
		giDVRLabel2.insets = new Insets(1, 0, 1, 2);
		dvrPanel.add(lblRecorder, giDVRLabel2);
		
		
		lblRecorder.setVisible(false);
		
		// Continuous Recorder
		lblcontRecorder = new JLabel();
		lblcontRecorder.setName("contrecorder");
		lblcontRecorder.setBorder(BorderFactory.createEtchedBorder());
		
		GridBagConstraints giDVRLabel3 = new GridBagConstraints();
		giDVRLabel3.gridx = GridBagConstraints.RELATIVE;
		giDVRLabel3.gridy = 0;
		giDVRLabel3.insets = new Insets(1, 0, 1, 2);
		dvrPanel.add(lblcontRecorder, giDVRLabel3);
		
		
		lblcontRecorder.setVisible(false);
		
	}

    /**
     * Fits text into a given width
     * If exceeding width, then will be truncated like-
     * User addresses are shortened proportionately distributing the width
     * Then if in spite of this, if the width exceeds screen size, the begining part of the 
     * string is displayed and ellipsis added.
     * @param statustxt the text to fit
     * @return the text that fits the available width
     */
    public String getStringToFit(String statustxt)
	{
		
		// The text is left as is if it fits. Otherwise user addresses are shortened, and if it is
		// still too wide it is cut and "..." is added.
		FontMetrics metrics = getFontMetrics(statusLabel.getFont());
		
		int textwidth = metrics.stringWidth(statustxt);
		
		if ( compWidth < textwidth)	// Can we fit the text into the available space
		{
				String temp = truncateUserNames(compWidth, statustxt, metrics);

				int width = metrics.stringWidth(temp);
				if(compWidth < width)
				{
					// Spaces become '_' so getBreakLocation sees a single word and breaks at the
					// width limit, not at an earlier word gap. The length stays the same, so the
					// index is also valid in statustxt.
					String measured = statustxt.replace(' ','_');
					int  breakat = Utilities.getBreakLocation
								(new Segment(measured.toCharArray(), 0, measured.length()), metrics, 0, compWidth, null, 0);
					return  (statustxt.substring(0,breakat)) + "...";
					
				}
				else
				{
					return temp;
				}
		}
		else
		{
			return statustxt;
		}
	}
	
    /**
     * Shortens the user addresses
     * It will do this displyaing max possible characters proportionate to the screen size and truncating with ellipsis 
     */
public String truncateUserNames( int width, String statustxt, FontMetrics metrics)
	{
		ArrayList addrlst = new ArrayList();
		ArrayList namelst = new ArrayList();
		
		// fullstr measures the caption and addresses only, without user names.
		StringBuffer fullstr = new StringBuffer(currentUserString);
		
		for (int i = 0; i < userList.getNumUsers(); i++) 
	        {
			RPAPISessionUser	user = userList.get(i);
			String userName = user.getUserName();
			String userAddr = user.getUserAddress();
			
			addrlst.add(userAddr);
			namelst.add(userName);
			
			fullstr.append(" : " + userAddr + "; ");
	        }
		
		int allUsersWidth  = metrics.stringWidth(fullstr.toString());
		
		// The list is rebuilt only when the addresses fit within width. Otherwise the input comes
		// back unchanged and the caller cuts it.
		if(allUsersWidth < width)
		{
			// Spare width is split evenly between users. For example width 600, measured 450 and 3
			// users gives 50 pixels each.
			int avlwidth = (width - allUsersWidth ) / namelst.size();
			StringBuffer str = new StringBuffer(currentUserString);
			
			 for (int i = 0; i < userList.getNumUsers(); i++) 
		        {
				RPAPISessionUser	user = userList.get(i);
				String userName = user.getUserName();
				String userAddr = user.getUserAddress();

				if(metrics.stringWidth(userAddr.toString())> avlwidth)
				{
					String dispaddr = null;
					int breakAt = Utilities.getBreakLocation
					(new Segment(userAddr.toCharArray(),0,userAddr.length() + 1), metrics, 0, avlwidth - 3, null, 0);
					dispaddr = userAddr.substring(0,breakAt);
					str.append(dispaddr + "...");
				}
				else
				{
					str.append(userAddr);
				}
				str.append(" : " + userName + "; ");
		               
		        }
			 
			 statustxt = str.toString();
			 // Drops the trailing "; ".
			 return statustxt.substring(0, statustxt.length() - 2);
		}else {
			return statustxt;
		}
	}
    /**
     * Displays the current Users in the Status
     *
     */
    public void displayStatusText() {
        StringBuffer sb = new StringBuffer(currentUserString);

        // Nothing changes until a user list has arrived.
        if (userList == null) {
            return;
        }
        for (int i = 0; i < userList.getNumUsers(); i++) {
            RPAPISessionUser user = userList.get(i);
            String userName = user.getUserName();
            String userAddr = user.getUserAddress();
            sb.append( " " + userName + " : " +userAddr+ "; ");
        }

        statustxt = sb.toString();
        statustxt = statustxt.substring(0, statustxt.length() - 2);
        statusLabel.setText(getStringToFit(statustxt));
        statusLabel.setForeground(Color.black);
        updateStatusPanel();
    }

    /**
     * Displays the current Users in the Status
     */
    public void showUsersModeStatus() {
        mode = UMODE;
        displayStatusText();
    }

    /**
     * Displays the status of Link Stall
     */
    public void setStallStatus() {
        // Leaving UMODE stops resize events from replacing this message with the user list.
        mode = SMODE;
        statusLabel.setForeground(Color.black);
        statustxt = AppResourceManager.get("Status_Link_Interrupt");
        statusLabel.setForeground(Color.red);
        statusLabel.setText(statustxt);
        this.revalidate();
        this.repaint();
    }

    /**
     * Displays the status of Reconnect
     */
    private void setReconnectStatus() {
        mode = RCMODE;
        statustxt = AppResourceManager.get("Status_Socket_Reconnect");
        statusLabel.setForeground(Color.red);
        statusLabel.setText(statustxt);
        this.revalidate();
        this.repaint();
    }

    /**
     * Clears the text from the status area
     */
    private void clearCurrentStatus() {
        if (statusLabel != null) {
            statusLabel.setText("");
        }
    }

    /**
     * Session listener to all the KVM specific updates we are interested in
     */
    class MyKVMSessionListener extends UISessionListenerAdapter {
        /**
         * When a user list is received it is stored and the method
         * displayStatusText() is called to show the new list.
         *
         * @param lastUserList the updated user list.
         */
        public void onSessionUserList(RPAPISessionUserList lastUserList) {
            userList = lastUserList;
            displayStatusText();
        }
    	
        public void onSessionStateChanged(RPConstants.RP_SESSION_STATE eventData) {
            if (eventData == RPConstants.RP_SESSION_STATE.SESSION_STALLED) {
                setStallStatus();
            } else if (eventData == RPConstants.RP_SESSION_STATE.SESSION_RECONNECTING) {
                setReconnectStatus();
            } else if (eventData == RPConstants.RP_SESSION_STATE.SESSION_RUNNING) {
                showUsersModeStatus();
                clearCurrentStatus();
            } else if (eventData == RPConstants.RP_SESSION_STATE.SESSION_RETURNTONORMAL_FROM_STALLED) {
                showUsersModeStatus();
                clearCurrentStatus();
            }else if (eventData == RPConstants.RP_SESSION_STATE.RECONNECT_FAIED) {
            	Trace.logInfo(TRACE_CONTEXT, "RECONNECT_FAIED::getPlaybackMode::"+m_controller.getUISession().getPlaybackMode());
            
            	// Outside LIVE mode a reconnect failure is always reported. The recorder labels
            	// are hidden before the message is set.
            	if(m_controller.getUISession().getPlaybackMode() == RPConstants.RP_PLAYBACK_MODE.LIVE){
		             // in live mode, report only while a continuous recording is running
		             if(!m_controller.getUISession().isContinuousRecordInProgress()) 
		            	 return;
		    	}
            	lblRecorder.setVisible(false);
    	    	lblcontRecorder.setVisible(false);
    	    	
    	    	 setConnectionStatus(AppResourceManager.get("DVR_Recording_Reconnect_Failed"),Color.RED);

			}
        }
        
        public void onKeyboardLEDStatus(int keycode, boolean status) {
            // remote key codes for caps lock, scroll lock and num lock
            switch (keycode) {
                case 57:
                    PropertyManager.setSilentProperty("LED_CAPS_LOCK", status);
                    break;

                case 71:
                    PropertyManager.setSilentProperty("LED_SCROLL_LOCK", status);
                    break;

                case 83:
                    PropertyManager.setSilentProperty("LED_NUM_LOCK", status);
                    break;
            }
        }
    }

	
    class MyComponentListener implements ComponentListener
	{

		public MyComponentListener()
		{}
		
		
		public void componentHidden(ComponentEvent e)
		{
		}


		public void componentMoved(ComponentEvent e)
		{ }

		public void componentResized(ComponentEvent e)
		{
			if(mode == UMODE)
			{

					//Perform only if status is of User info mode and some significant size change has occouered
					 Component c = e.getComponent();
					 compSize = c.getSize();
    				
					 // compWidth+10 is the last accepted width. For example, after 500, a resize
					 // to 505 is ignored and one to 515 sets compWidth to 505.
					 if(Math.abs(compSize.width - (compWidth + 10)) < 10)	// ignore small size changes
						 return;

					 compWidth = c.getSize().width  - 10;
					 
					 // compWidth is still updated for narrow bars, but text is only refitted above
					 // 200 pixels.
					 if((statustxt != null) && (c.getSize().width > 200))
					 {
						 statusLabel.setText(getStringToFit(statustxt));
						 updateStatusPanel();
					 }
			}

		
		}

		public void componentShown(ComponentEvent e)
		{
		}
	}

}
