/*
 * Shows a one-row status bar for a remote viewer session: a stretching status-message label, a
 * connection-status label, and optional labels and icons for named properties, sharing mode,
 * connection security, smart-card mapping and DVR playback or recording. Outside code builds the
 * panel with the controller, then appends the optional icons and property labels in the order they
 * should appear, because each goes into the next column of a single GridBagLayout row. After that
 * every update is event driven: PropertyManager changes arrive in propertyChange, while session,
 * DVR and smart-card callbacks arrive in the inner listener classes and onDVRRecordingStatus.
 * Named property labels are kept in two maps keyed by property name, one for the label and one for
 * its postfix text, which setText joins into the shown text.
 */
package com.valtarex.app.components;

import com.valtarex.api.smartcard.RPAPICardReaderList;
import com.valtarex.api.viewer.RPAPISessionUserList;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.components.base.Icons;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.ui.UIDVRPlayerListenerAdapter;
import com.valtarex.app.ui.UIDVRRecorderListener;
import com.valtarex.app.ui.UISessionListenerAdapter;
import com.valtarex.app.ui.UISmartCardListener;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Besides receiving PropertyManager change events, the panel is itself the recorder listener on
 * the UI session, so onDVRRecordingStatus is called directly by the session.
 */
public class StatusPanel extends JPanel implements PropertyChangeListener, UIDVRRecorderListener
{
    private static final String TRACE_CONTEXT = "StatusPanel";

    /**
     * Prints at least one and at most three fraction digits, so 7.0 shows as "7.0", 29.97 as
     * "29.97" and 3.14159 as "3.142".
     */
    private final DecimalFormat FORMAT_ONE = new DecimalFormat("###0.0##");

    /**
     * Maps a property name to the JLabel that shows it; addProperty fills it, and addStatusLabel
     * adds the connection-status label under "lblStatus".
     */
    private HashMap mapProperties = new HashMap();

    /**
     * Postfix text for each property name in mapProperties; addProperty and removeProperty always
     * change both maps together, so a name's label and postfix stay paired.
     */
    private HashMap mapPropertiesPostFix = new HashMap();

    private boolean fullscreenWindow = false;
    
    /**
     * Set and cleared by continuous-recording events; DVRPlayerListener reads it to decide whether
     * the live-status icon stays visible after playback returns to live.
     */
    private boolean bContRecordInProgress=false;
    
    /**
     * Last mapped state from onCardDriveStatusChange, kept so that a reader becoming available
     * again shows the mapped icon rather than the available one.
     */
    private boolean bSmartCardMapped  = false;

    protected DefaultViewerMainController m_controller;

    private static final String STATUS_LABEL_NAME = "lblStatus";
  
    private List userList;
    
    private static final int UMODE = 0;
    private static final int SMODE = 1;
    private static final int RCMODE = 2;

    private JLabel lblKVMSecure;
    
    private JLabel lblVMSecure;

    protected JLabel lblPlayer;
    
    protected JLabel lblRecorder;
    
    protected JLabel lblcontRecorder;

    private JLabel lblSharing;
    
    private JLabel lblSmartCard;
    
    /**
     * Last sharing mode passed to setSharingIcon other than 5. It starts at 0, so if exclusive
     * mode is turned off before any other mode was shown, the mode 0 icon is restored.
     */
    private int mPreExclusiveModeSharedValue;
    
    /**
     * Builds the base row first, then registers for session, DVR player, DVR recorder and
     * PropertyManager events, and adds the connection-status label last. Optional icons are not
     * created here, so the add...Icon methods must still be called before the matching events
     * arrive.
     */
    public StatusPanel(DefaultViewerMainController controller, boolean b_fullscreen)
    {
        super();

        initComponents();
        
        m_controller = controller;
        m_controller.getUISession().addUISessionListener(new MyKVMSessionListener());
        m_controller.getUISession().addUIDVRPlayerListener(new DVRPlayerListener());
        m_controller.getUISession().addUIDVRRecorderListener(this);
        PropertyManager.addListener(this);
        fullscreenWindow = b_fullscreen;
        
        addStatusLabel();
    }
 
    /**
     * Builds no components and registers no listeners.
     */
    public StatusPanel()
    {
        super();
    }
    
    /**
     * Stores only the controller; it creates no components and registers no listeners.
     */
    public StatusPanel(DefaultViewerMainController controller) 
    {
    	m_controller = controller;
    }

    /**
     * Message label fed by the STATUS_MESSAGE property. It is not in mapProperties, so
     * EnableDisableAllProperties never disables it.
     */
    private JLabel labelStatus;

    /**
     * Puts the status-message label at column 0 with weightx 1.0 and horizontal fill, so it takes
     * the spare width and the labels added later stay at their natural size.
     */
    private void initComponents()
    {
        labelStatus = new JLabel();
        setLayout(new GridBagLayout());
        
        labelStatus.setText(" "); 
        labelStatus.setBorder(BorderFactory.createEtchedBorder());
        labelStatus.setName("__STATUS___");

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 2, 1, 2);
        add(labelStatus, gridBagConstraints);

    }

    /**
     * Formats a value for a label registered through addProperty; names with no registered label
     * are ignored. For example, a label added with postfix "fps" and given the Double 29.97 shows
     * " 29.97 fps ".
     */
    private void setText(String name, Object value)
    {
        Object obj = mapProperties.get(name);
        if (obj != null && obj instanceof JLabel)
        {
            boolean toBeDisplay = true;
            
            // Outside live playback the frame-rate and bandwidth figures are blanked rather than
            // hidden, so the label keeps its place in the row.
            if ((m_controller.getUISession() != null) && (m_controller.getUISession().getPlaybackMode() != RPConstants.RP_PLAYBACK_MODE.LIVE))
            {
					if ((name != null && name.equals("FRAMERATE"))
							|| name.equals("BANDWIDTH"))
					{
					    toBeDisplay = false;
					    value = "";
					}
            }
            
            String strVal = value.toString();
            // A Boolean shows no value text at all; its truth only decides whether the postfix is
            // shown or replaced by blank padding. The LED labels use this to switch an indicator
            // on and off.
            if (value instanceof Double)
                strVal = FORMAT_ONE.format(value);
            else if(value instanceof Boolean)
            {
                strVal = "";
                toBeDisplay = (boolean)(Boolean)value;
            }
            String strPre = " ";
            String strPos = " " + (String) mapPropertiesPostFix.get(name) + " ";
            // Fixed spaces keep a hidden indicator roughly as wide as a visible one, which stops
            // the row from shifting.
            if (!toBeDisplay)
            	strPos = "      ";
            ((JLabel) obj).setText(strPre + strVal + strPos);
            ((JLabel) obj).setVisible(true);
        }
    }
    
    /**
     * Enables or disables every mapped property label except the connection-status label, which is
     * matched by name ignoring case so that its message stays readable while the others are greyed
     * out.
     */
    private void EnableDisableAllProperties(boolean val)
    {
        Iterator iter = mapProperties.values().iterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            if (obj != null && obj instanceof JLabel
                    && (!((JLabel) obj).getName().equalsIgnoreCase(STATUS_LABEL_NAME)))
                ((JLabel) obj).setEnabled(val);
        }   
    }
    
    /**
     * Each optional icon uses GridBagConstraints.RELATIVE on row 0, so it lands to the right of
     * whatever was added before it. The call order of the add methods is therefore the
     * left-to-right order on screen.
     */
    public void addPlayerIcon()
    {
        GridBagConstraints gridBagConstraints;

        // DVRPlayerListener and onDVRRecordingStatus use this label without a null check, so this
        // method must run before those events arrive.
        lblPlayer = new JLabel();
        lblPlayer.setName("player");
        lblPlayer.setBorder(BorderFactory.createEtchedBorder());
        lblPlayer.setVisible(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(1, 0, 1, 2);
        add(lblPlayer, gridBagConstraints);
        lblPlayer.setVisible(false);
    }
    
    /**
     * Creates two hidden labels: one for single recordings and one for continuous recording. Both
     * are used without null checks by onDVRRecordingStatus and the reconnect-failed handling.
     */
    public void addRecorderIcon()
    {
        GridBagConstraints gridBagConstraints;

        lblRecorder = new JLabel();  
        lblRecorder.setName("recorder");
        lblRecorder.setBorder(BorderFactory.createEtchedBorder());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(1, 0, 1, 2);
        add(lblRecorder, gridBagConstraints);       
        lblRecorder.setVisible(false); 
        
        lblcontRecorder = new JLabel();
        lblcontRecorder.setName("contrecorder");
        lblcontRecorder.setBorder(BorderFactory.createEtchedBorder());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(1, 0, 1, 2);
        add(lblcontRecorder, gridBagConstraints);
        lblcontRecorder.setVisible(false);
    }
    
    /**
     * Starts with the grey icon and the disabled tooltip, then registers the card listener.
     * Because the label is created before the listener, every card callback finds lblSmartCard
     * already set.
     */
    public void addSmartCardIcon()
    {
    	  GridBagConstraints gridBagConstraints;
    	  
    	  lblSmartCard = new JLabel();
          lblSmartCard.setBorder(BorderFactory.createEtchedBorder());
          lblSmartCard.setVisible(true);
          gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
          gridBagConstraints.gridy = 0;
          gridBagConstraints.insets = new Insets(1, 0, 1, 2);
          add(lblSmartCard, gridBagConstraints);
          lblSmartCard.setToolTipText(AppResourceManager.get("SmartCard_Tooltip_Disabled"));
          lblSmartCard.setIcon(new ImageIcon(getClass().getResource("/com/valtarex/app/smartcard/images/smart-card-gray.gif")));
          m_controller.getUISession().addUISmartCardLisener(new ViewerSmartCardListener());
    }

    /**
     * Turns the mapped state and reader availability into the smart-card icon and tooltip; reader
     * list updates are ignored.
     */
    class ViewerSmartCardListener implements UISmartCardListener
    {

        public void onCardReadListUpdate(RPAPICardReaderList readerList)
        {
        }

        public void onCardDriveStatusChange(int readerIndex, String readerName, boolean isMapped, RPConstants.RP_CARD_STATUS status,
                RPConstants.RP_CARD_ERROR error)
        {
            // Stored before the icon is updated so that a later availability change can choose the
            // mapped icon again.
            bSmartCardMapped = isMapped;
            if(isMapped)
            {
                String text = AppResourceManager.get("SmartCard_Tooltip_Mapped", new Object[]
                                                     { readerName });
                lblSmartCard.setToolTipText(text);
                lblSmartCard.setIcon(new ImageIcon(getClass().getResource("/com/valtarex/app/smartcard/images/smart-card-mapped.gif")));
            }
            else
            {              
                lblSmartCard.setToolTipText(AppResourceManager.get("SmartCard_Tooltip_Unmapped"));
                lblSmartCard.setIcon(new ImageIcon(getClass().getResource("/com/valtarex/app/smartcard/images/smart-card-avail.gif")));
            }
        }

        public void onCardReaderAvailable(boolean status, boolean isfirsttry)
        {
        	   if(status)
               {
        		  	// When a reader becomes available while a card is mapped, only the icon is
        		  	// set. The tooltip is left unchanged, so it still names the reader that was
        		  	// set when mapping happened.
        		  	if(bSmartCardMapped)
                        lblSmartCard.setIcon(new ImageIcon(getClass().getResource("/com/valtarex/app/smartcard/images/smart-card-mapped.gif")));
                    else
                    {
                        lblSmartCard.setToolTipText(AppResourceManager.get("SmartCard_Tooltip_Unmapped"));
                        lblSmartCard.setIcon(new ImageIcon(getClass().getResource("/com/valtarex/app/smartcard/images/smart-card-avail.gif")));
                    }
               }
               else
               {
                   lblSmartCard.setToolTipText(AppResourceManager.get("SmartCard_Tooltip_Disabled"));
                   lblSmartCard.setIcon(new ImageIcon(getClass().getResource("/com/valtarex/app/smartcard/images/smart-card-gray.gif")));
               }
        }
    }
    
    /**
     * Starts with the same icon and tooltip that setSharingIcon uses for mode 0, so the row shows
     * a state before the first sharing event arrives.
     */
    public void addSharingIcon()
    {
        GridBagConstraints gridBagConstraints;

        lblSharing = new JLabel();
        lblSharing.setBorder(BorderFactory.createEtchedBorder());
        lblSharing.setVisible(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(1, 0, 1, 2);
        lblSharing.setToolTipText(AppResourceManager.get("IDFF_KVM_NORMAL_ICON_TOOL_TIP"));
        lblSharing.setIcon(Icons.getIcon(23));
        
        add(lblSharing, gridBagConstraints);   
    }
    
    /**
     * Maps modes 0 to 5 to the tooltip keys Active, Primary, Secondary, Stealth, Passive and
     * Exclusive, each with its own icon. Any other value changes neither icon nor tooltip but is
     * still remembered; for example, -1 from an unset SHARING_STATE becomes
     * mPreExclusiveModeSharedValue.
     */
    public void setSharingIcon(int shareMode)
    {
        Trace.logInfo(TRACE_CONTEXT,"setSharingIcon::shareMode::" + shareMode);
        
        // Nothing happens until addSharingIcon has created the label, not even remembering the
        // mode.
        if(lblSharing == null)
            return;      
        
        // Remember the last non-exclusive mode so it can be restored when exclusive mode ends
        if(shareMode != 5)
            mPreExclusiveModeSharedValue = shareMode;
        
        switch (shareMode)
        {
            case 0:         
                 lblSharing.setToolTipText(AppResourceManager.get("Sharing_Mode_Tip_Active"));
                 lblSharing.setIcon(Icons.getIcon(23));
                 break; 
                
            case 1:
                lblSharing.setToolTipText(AppResourceManager.get("Sharing_Mode_Tip_Primary"));
                lblSharing.setIcon(Icons.getIcon(24));
                break;
                
            case 2:
                lblSharing.setToolTipText(AppResourceManager.get("Sharing_Mode_Tip_Secondary"));
                lblSharing.setIcon(Icons.getIcon(25));
                break;   
                
            case 3:
                lblSharing.setToolTipText(AppResourceManager.get("Sharing_Mode_Tip_Stealth"));
                lblSharing.setIcon(Icons.getIcon(28));
                break;   
                
            case 4:
                lblSharing.setToolTipText(AppResourceManager.get("Sharing_Mode_Tip_Passive"));
                lblSharing.setIcon(Icons.getIcon(27));
                break;
            case 5:
                lblSharing.setToolTipText(AppResourceManager.get("Sharing_Mode_Tip_Exclusive"));
                lblSharing.setIcon(Icons.getIcon(26));
        }
    } 
    
    /**
     * Accepts only the two secure-connection property names, ignoring case; any other value, or
     * null, adds nothing. The KVM label is shown at once, while the VM label stays hidden until
     * propertyChange receives a Boolean for it. Until then each tooltip is just the property name.
     */
    public void addSecureIcon(String strSecureProperty)
    {
        GridBagConstraints gridBagConstraints;
        if (strSecureProperty != null)
        {
            if (strSecureProperty.equalsIgnoreCase("KVM_CONNECTION_SECURE") )
            {           
                lblKVMSecure = new JLabel();
                lblKVMSecure.setName(strSecureProperty);
                lblKVMSecure.setBorder(BorderFactory.createEtchedBorder());
                lblKVMSecure.setVisible(true);
                lblKVMSecure.setToolTipText(strSecureProperty);
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.insets = new Insets(1, 0, 1, 2);
                add(lblKVMSecure, gridBagConstraints);
            }
            else if (strSecureProperty.equalsIgnoreCase("VM_CONNECTION_SECURE"))
            {
                lblVMSecure = new JLabel();
                lblVMSecure.setName(strSecureProperty);
                lblVMSecure.setBorder(BorderFactory.createEtchedBorder());
                lblVMSecure.setVisible(false);
                lblVMSecure.setToolTipText(strSecureProperty);
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.insets = new Insets(1, 0, 1, 2);
                add(lblVMSecure, gridBagConstraints);
            }
        }
    }

    /**
     * Uses a single space as the postfix, so setText shows the value followed by three spaces.
     */
    public void addProperty(String propertyLabel)
    {
        addProperty(propertyLabel, " ");
    }

    /**
     * Adds a new label to the row every time. If the same name is added twice, both labels stay in
     * the panel, but the maps then point only to the newer one.
     */
    public void addProperty(String propertyLabel, String propertyPostfix)
    {
        JLabel label = addLabel(propertyLabel);
        mapProperties.put(propertyLabel, label);
        mapPropertiesPostFix.put(propertyLabel, propertyPostfix);
    }

    public void setConnectionStatus(String status)
    {
        setConnectionStatus(status, Color.BLACK);
    }

    /**
     * Does nothing if addStatusLabel has not run, because the label is looked up through
     * mapProperties.
     */
    public void setConnectionStatus(String status, Color color)
    {
    		Object obj = mapProperties.get(STATUS_LABEL_NAME);
    		if (obj != null && obj instanceof JLabel)
    		{
    		    ((JLabel) obj).setForeground(color);
    		    ((JLabel) obj).setVisible(true);
    		    ((JLabel) obj).setText(status);
    		}
    }

    // 1 = link stalled, 2 = reconnecting
    private void updateConnectionStatus(int connectionStateID) 
    {
        // Any state other than 1 or 2 clears the message. In every case the other property labels
        // are disabled afterwards, and only the running or return-to-normal session states enable
        // them again.
        String status = "";
        Color color = Color.BLACK;
		switch (connectionStateID) 
		{
			case 1:
					status = AppResourceManager.get("Status_Link_Interrupt");
					color = Color.BLACK;
					break;

			case 2:
					status = AppResourceManager.get("Status_Socket_Reconnect");
					color = Color.RED;
					
					break;

			default:
					status = "";
					color = Color.BLACK;
		}
        setConnectionStatus(status, color);
        EnableDisableAllProperties(false);
    }    

    /**
     * Run last by the main constructor, so its label is already in mapProperties before any
     * session state change calls setConnectionStatus.
     */
    private void addStatusLabel()
    {
        GridBagConstraints gridBagConstraints;
        JLabel label = new JLabel();
        
        label.setName("lblStatus");
        label.setForeground(Color.red);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(1, 5, 1, 2);
        add(label, gridBagConstraints);
        mapProperties.put("lblStatus", label);
    }

    /**
     * Takes the starting text from PropertyManager. The label is visible only if that value is a
     * non-blank String, so an empty or non-String value adds a hidden label that becomes visible
     * on its first setText. The tooltip is the key in upper case.
     */
    private JLabel addLabel(String key)
    {
        String strValue = "";
        Object obj = PropertyManager.getProperty(key, "");
        if (obj != null && obj instanceof String)
        {
            strValue = obj.toString();
        }
        boolean toBeVisible = strValue.trim().length() > 0;

        GridBagConstraints gridBagConstraints;
        JLabel label = new JLabel();

        label.setName(key);
        label.setBorder(BorderFactory.createEtchedBorder());
        label.setVisible(false);
        label.setToolTipText(key.toUpperCase());
        label.setText(" " + strValue + " ");
        label.setVisible(toBeVisible);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(1, 0, 1, 2);
        add(label, gridBagConstraints);
        return label;
    }

    /**
     * Unknown names do nothing. A known name is removed from the panel and from both maps, so
     * later property changes with that name are ignored by setText.
     */
    public void removeProperty(String propertyLabel)
    {
        Object obj = mapProperties.get(propertyLabel);
        if (obj != null && obj instanceof JLabel)
        {
            ((JLabel) obj).setVisible(false);
            this.remove((JLabel) obj);
            mapProperties.remove(propertyLabel);
            mapPropertiesPostFix.remove(propertyLabel);
        } 
    }

    /**
     * Uses a single space as the postfix.
     */
    public void updatePropertyStatic(String PropertyKey)
    {
        updatePropertyStatic(PropertyKey, " ");
    }

    /**
     * Reads the current value from PropertyManager rather than taking it as an argument. The text
     * is " " + value + postfix, with no extra space before the postfix.
     */
    public void updatePropertyStatic(String PropertyKey, String PropertyPostfix)
    {
        Component[] allComponents = this.getComponents();
        for (int i = 0; i < allComponents.length; i++)
        {
            // This matches by component name and ignores case, so it finds labels even when they
            // are not in mapProperties. Labels without a name are skipped.
            if (allComponents[i] instanceof JLabel && ((JLabel) allComponents[i]).getName() != null
                    && ((JLabel) allComponents[i]).getName().equalsIgnoreCase(PropertyKey))
            {
                Object obj = allComponents[i];
                ((JLabel) obj).setText(" " + PropertyManager.getStringProperty(PropertyKey) + PropertyPostfix);
                ((JLabel) obj).setVisible(true);
            }
        }
    }

    /**
     * Receives every PropertyManager change. Three names get special handling; all other names go
     * to setText, which ignores those without a registered label.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
		String propertyName = evt.getPropertyName();
		Object newValue = evt.getNewValue();
        if (propertyName.equalsIgnoreCase("STATUS_MESSAGE"))
        {
            // Fills the label created in initComponents, not the connection-status label.
            labelStatus.setText(" "+newValue.toString());
        }
        else if (propertyName.equalsIgnoreCase("KVM_CONNECTION_SECURE") )
        {
			if (lblKVMSecure != null)
			{
				// The KVM icon shows as secure only when both the primary and the secondary
				// connection report secure. The tooltip, however, describes each channel
				// separately.
				boolean secured = PropertyManager.getBooleanProperty("KVM_PRIMARY_CONNECTION_SECURE", false) &&
				                  PropertyManager.getBooleanProperty("KVM_SECONDARY_CONNECTION_SECURE", false);

				String protocol = "";
				String tool_tip_secure_text = "";
				String tool_tip_protocol_text = "";
				String tool_tip_cipher_reference = "";

				StringBuffer secureStr = null;
				String strState = "PROP_SSL_KVM_ACTIVE_PROTOCOL";
                                String strCipherState = "PROP_SSL_KVM_ACTIVE_CIPHER_SUITE";
				// This combined string is only written to the trace log; the tooltip reads the
				// protocol and cipher properties again below.
				protocol = (String) PropertyManager.getProperty(strState, "") + (String) PropertyManager.getProperty(strCipherState, "");

				Trace.logInfo(TRACE_CONTEXT, "==> get KVM SSL session using protocol " + protocol + "\n");
				String common_prefix = "<html>";
				String title = title = AppResourceManager.get("IDFF_KVM_KBD_MOUSE_ICON_TOOL_TIP") + " : ";
				// The first tooltip line always describes the primary connection, under the
				// keyboard-and-mouse title.
				common_prefix       += title;
				if(PropertyManager.getBooleanProperty("KVM_PRIMARY_CONNECTION_SECURE", false))
				{
				    tool_tip_secure_text = AppResourceManager.get("IDFF_SECURE_TOOL_TIP");
				    tool_tip_protocol_text = (String) PropertyManager.getProperty("PROP_SSL_KVM_ACTIVE_PROTOCOL", "");
					tool_tip_cipher_reference = (String) PropertyManager.getProperty("PROP_SSL_KVM_ACTIVE_CIPHER_SUITE", "");
					common_prefix = common_prefix + tool_tip_secure_text + " " + tool_tip_protocol_text + " " + tool_tip_cipher_reference + "<br>";
				}
				else
				{
				    tool_tip_secure_text = AppResourceManager.get("IDFF_NOT_SECURE_TOOL_TIP");
				    common_prefix = common_prefix + tool_tip_secure_text + "<br>";
				}

				// Video
				String common_prefix_vid = common_prefix;
				String tool_tip_vid_prefix = AppResourceManager.get("IDFF_KVM_Video_ICON_TOOL_TIP");
				common_prefix_vid += tool_tip_vid_prefix + " : ";
				if(m_controller.getClientViewer().getSessionInformation().isVideoOverPrimary())
				{
				    if(PropertyManager.getBooleanProperty("KVM_PRIMARY_CONNECTION_SECURE", false))
                    {
                        tool_tip_secure_text = AppResourceManager.get("IDFF_SECURE_TOOL_TIP");
                        tool_tip_protocol_text = (String) PropertyManager.getProperty("PROP_SSL_KVM_ACTIVE_PROTOCOL", "");
                        tool_tip_cipher_reference = (String) PropertyManager.getProperty("PROP_SSL_KVM_ACTIVE_CIPHER_SUITE", "");
                        secureStr = new StringBuffer(common_prefix_vid + tool_tip_secure_text + " " +
                                                        tool_tip_protocol_text + " " + tool_tip_cipher_reference + "</html>");
                    }
                    else
                    {
                        tool_tip_secure_text = AppResourceManager.get("IDFF_NOT_SECURE_TOOL_TIP");
                        secureStr = new StringBuffer(common_prefix_vid + tool_tip_secure_text +"</html>");
                    }
				}
				else
                {
				    if(PropertyManager.getBooleanProperty("KVM_SECONDARY_CONNECTION_SECURE", false))
                    {
                        tool_tip_secure_text = AppResourceManager.get("IDFF_SECURE_TOOL_TIP");
                        // The secondary channel has its own protocol and cipher properties, with
                        // the suffix 2.
                        tool_tip_protocol_text = (String) PropertyManager.getProperty("PROP_SSL_KVM_ACTIVE_PROTOCOL2", "") ;
                        tool_tip_cipher_reference = (String) PropertyManager.getProperty("PROP_SSL_KVM_ACTIVE_CIPHER_SUITE2", "");
                        secureStr = new StringBuffer(common_prefix_vid + tool_tip_secure_text + " " +
                                                        tool_tip_protocol_text + " " + tool_tip_cipher_reference + "</html>");
                    }
                    else
                    {
                        tool_tip_secure_text = AppResourceManager.get("IDFF_NOT_SECURE_TOOL_TIP");
                        secureStr = new StringBuffer(common_prefix_vid + tool_tip_secure_text + "</html>");
                    }
				}
				lblKVMSecure.setToolTipText(secureStr.toString());
				
				if (secured)
				    lblKVMSecure.setIcon(Icons.getIcon(5));
				else
				    lblKVMSecure.setIcon(Icons.getIcon(6));
				
			}
        }
        else if (propertyName.equalsIgnoreCase("VM_CONNECTION_SECURE")) {
			if (lblVMSecure != null) {

				// Any value that is not a Boolean, including null, clears the icon and hides the
				// label. A Boolean shows the label with icon 5 for secure and icon 6 for insecure.
				if (newValue instanceof Boolean) {
					boolean secured = ((Boolean) newValue).booleanValue();

					lblVMSecure.setVisible(true);

					if (secured) {
						String protocol = "";
						String tool_tip_secure_text = "";
						String tool_tip_protocol_text = "";
						String tool_tip_cipher_reference = "";

						StringBuffer secureStr;
						String strCipherState= "PROP_SSL_VM_ACTIVE_CIPHER_SUITE";
						String strState = "PROP_SSL_VM_ACTIVE_PROTOCOL";
		                protocol = (String) PropertyManager.getProperty(strState, "")+ (String) PropertyManager.getProperty(strCipherState, "");

						Trace.logInfo(TRACE_CONTEXT, "==> get KVM SSL session using protocol " + protocol + "\n");
						String common_prefix = "<html>";
						String title = title = AppResourceManager
								.get("IDFF_VM_ICON_TOOL_TIP")
								+ " : ";

						common_prefix += title;
			            tool_tip_secure_text = AppResourceManager.get("IDFF_SECURE_TOOL_TIP");			            
						tool_tip_protocol_text = (String) PropertyManager.getProperty("PROP_SSL_VM_ACTIVE_PROTOCOL", "") ;
						tool_tip_cipher_reference = (String) PropertyManager.getProperty("PROP_SSL_VM_ACTIVE_CIPHER_SUITE", "");
	                    secureStr = new StringBuffer(common_prefix + tool_tip_secure_text + " " + tool_tip_protocol_text + " " + tool_tip_cipher_reference + "</html>");
                             
					    lblVMSecure.setToolTipText(secureStr.toString());
						lblVMSecure.setIcon(Icons
								.getIcon(5));
					} else {
						String common_prefix = "<html>";
						String title = title = AppResourceManager
								.get("IDFF_VM_ICON_TOOL_TIP")
								+ " : ";

						common_prefix += title;
						String tool_tip_secure_text = AppResourceManager
								.get("IDFF_NOT_SECURE_TOOL_TIP");

						StringBuffer secureStr = new StringBuffer(
								common_prefix + tool_tip_secure_text);

						lblVMSecure.setToolTipText(secureStr.toString());
						lblVMSecure.setIcon(Icons
								.getIcon(6));
					}
				} else {
					lblVMSecure.setIcon(null);
					lblVMSecure.setVisible(false);
				}
			}
		} else
            setText(propertyName, newValue);
    }
    
    /**
     * Chooses the player icon from the playback mode: persistent and continuous playback each have
     * their own icon. Any other mode shows the live-status icon while continuous recording is
     * running, and hides the label otherwise.
     */
    class DVRPlayerListener extends UIDVRPlayerListenerAdapter
    {

        public void onDVRPlaybackModeChanged(RPConstants.RP_PLAYBACK_MODE mode, RPConstants.RP_PLAYBACK_STATUS status)
        {
            if ((mode == RPConstants.RP_PLAYBACK_MODE.PERSISTENT_PLAYBACK))
            {
                lblPlayer.setIcon(Icons.getIcon(9));
                lblPlayer.setToolTipText(AppResourceManager.get("DVR_Player_ToolTip"));
                lblPlayer.setVisible(true); 
            }
            else if((mode == RPConstants.RP_PLAYBACK_MODE.CONTINUOUS_PLAYBACK))
            {
                lblPlayer.setIcon(Icons.getIcon(17));
                lblPlayer.setToolTipText(AppResourceManager.get("DVR_Cont_Playback_ToolTip"));
                lblPlayer.setVisible(true);
            }           
            else
            {
                if(bContRecordInProgress)
                {
                    lblPlayer.setIcon(Icons.getIcon(19));
                    lblPlayer.setToolTipText(AppResourceManager.get("DVR_Live_Status_ToolTip"));
                    lblPlayer.setVisible(true);                 
                }
                else                
                    lblPlayer.setVisible(false);
            }            
        }     
    }
    
    class MyKVMSessionListener extends UISessionListenerAdapter
    {
        /**
         * With one user the panel shows stealth if SHARING_STATE is 3. Otherwise it shows mode 0,
         * and first turns a shared session into exclusive mode if that privilege is available.
         * With several users it shows the stored SHARING_STATE as it is. The current user name is
         * written last, if known.
         */
        public void onSessionUserList(RPAPISessionUserList userList)
        {
            if (userList.getNumUsers() == 1)
            {
                // The stored state defaults to -1, which matches none of the cases in
                // setSharingIcon.
                int share_state = Integer.valueOf(PropertyManager.getIntProperty("SHARING_STATE", -1)).intValue();
                if(share_state == 3)
                    setSharingIcon(3);
                else
                {
                    if ((m_controller.getUISession().isExclusiveModePrivilegeAvailable())
                            && (m_controller.getUISession().isSharedSession()))
                    {
                        m_controller.getUISession().setSharedSession(false);
                        m_controller.setExclusiveModeEnabled(true);                    
                    }
                    setSharingIcon(0);  
                }
            }
            else
            {
                int share_state = Integer.valueOf(PropertyManager.getIntProperty("SHARING_STATE", -1)).intValue();
                setSharingIcon(share_state);
            }                
            if(m_controller.getClientViewer() != null)
            {
                String cur_user = m_controller.getClientViewer().getSessionInformation().getCurrentUserName();
                if(cur_user != null)
                    setText("USERNAME", cur_user);
            }
        }     
        
        /**
         * Stalled and reconnecting both disable the property labels through
         * updateConnectionStatus. Running and return-to-normal both re-enable them and clear the
         * message. Other states change nothing except reconnect failure.
         */
        public void onSessionStateChanged(RPConstants.RP_SESSION_STATE newState)
        {
            if (newState == RPConstants.RP_SESSION_STATE.SESSION_STALLED)
                updateConnectionStatus(1);
            else if (newState == RPConstants.RP_SESSION_STATE.SESSION_RECONNECTING)
                updateConnectionStatus(2);
            else if (newState == RPConstants.RP_SESSION_STATE.SESSION_RUNNING)
            {
                EnableDisableAllProperties(true);
                setConnectionStatus("");
            }
            else if(newState == RPConstants.RP_SESSION_STATE.SESSION_RETURNTONORMAL_FROM_STALLED)
            {
                EnableDisableAllProperties(true);
                setConnectionStatus("");
            }
            else if (newState == RPConstants.RP_SESSION_STATE.RECONNECT_FAIED)
            {
            	Trace.logInfo(TRACE_CONTEXT, "RECONNECT_FAIED::getPlaybackMode::"+m_controller.getUISession().getPlaybackMode());
            	// The recorder labels are hidden, and the red message shown, only when playback is
            	// not live or continuous recording is running. A failed reconnect during a plain
            	// live view changes nothing.
            	if((m_controller.getUISession().getPlaybackMode() != RPConstants.RP_PLAYBACK_MODE.LIVE)||m_controller.getUISession().isContinuousRecordInProgress()) 
            	{
            		lblRecorder.setVisible(false);
                
            		lblcontRecorder.setVisible(false);
            		setConnectionStatus(AppResourceManager.get("DVR_Recording_Reconnect_Failed") , Color.RED);
            	}
            }
        }

        /**
         * Each recognised code updates its LED label through the Boolean path of setText and also
         * stores the state in PropertyManager under the same key. Other codes are ignored.
         */
        public void onKeyboardLEDStatus(int leftLedKey , boolean isSet)
        {
            // Lock-key codes as reported by the session
            switch(leftLedKey)
            {
                case 57:
                    setText("LED_CAPS_LOCK", isSet);
                    PropertyManager.setSilentProperty("LED_CAPS_LOCK", isSet);
                    break;
                case 83:
                    setText("LED_NUM_LOCK", isSet);
                    PropertyManager.setSilentProperty("LED_NUM_LOCK", isSet);
                    break;
                case 71:
                    setText("LED_SCROLL_LOCK", isSet);
                    PropertyManager.setSilentProperty("LED_SCROLL_LOCK", isSet);
                    break;
                default:
                    break;
                    
            }
            
        }
        
        /**
         * The checks run in a fixed order, and within each check the login flags come before the
         * stored state. For example, shared, not passive and not stealth gives mode 2 even when
         * SHARING_STATE is 4. With all flags false and a stored 4, the first check fails and mode
         * 4 is shown. If nothing matches, the icon is left as it was.
         */
        public void onSessionLoginSuccess(boolean bIsShared,boolean bIsPassive, boolean bIsStealth)
        {
            int share_state = Integer.valueOf(PropertyManager.getIntProperty("SHARING_STATE",-1)).intValue();
            Trace.logInfo(TRACE_CONTEXT,"onSessionLoginSuccess::bIsShared::"+bIsShared+" bIsPassive::"+bIsPassive+" bIsStealth::"+bIsStealth+" shareState::"+share_state);
            // Stored on the session before any icon choice, so onSessionUserList sees the login's
            // shared state when it checks for exclusive mode.
            m_controller.getUISession().setSharedSession(bIsShared);
            
            if((bIsShared&&!bIsPassive&&!bIsStealth)||(share_state == 2))
                setSharingIcon(2);
            
            else if((bIsShared&&bIsPassive&&!bIsStealth)||(share_state == 4))
                setSharingIcon(4);
            
            else if((bIsShared&&bIsPassive&&bIsStealth)||(share_state == 3))
                setSharingIcon(3);
            
            // Otherwise show exclusive mode if that is the stored share state
            else if (share_state == 5)
                setSharingIcon(5);
        }
    
        /**
         * Turning exclusive mode off restores the last non-exclusive mode saved by setSharingIcon,
         * not a fixed mode.
         */
        public void onSessionExclusiveModeEnabled(boolean bExclusiveModeEnable)
        {
            Trace.logInfo(TRACE_CONTEXT,"onSessionExclusiveModeEnabled::bExclusiveModeEnable::"+bExclusiveModeEnable);
            
            if (bExclusiveModeEnable)
                setSharingIcon(5);
            else
                setSharingIcon(mPreExclusiveModeSharedValue);
        }
    }
    
    /**
     * Single recordings show the recorder icon only while started or merged; every other status
     * hides it. Continuous recording uses its own label and also drives the player label, but only
     * during live playback, so a playback icon is not overwritten.
     */
    public void onDVRRecordingStatus(boolean bIsContinuousRecording, RPConstants.RP_RECORDING_STATUS eRecordingStatus)
    {
        if(!bIsContinuousRecording)
        {      	      	
           if( (eRecordingStatus == RPConstants.RP_RECORDING_STATUS.RECORDING_STARTED)||(eRecordingStatus == RPConstants.RP_RECORDING_STATUS.RECORDING_MERGED))
           {
                 lblRecorder.setIcon(Icons.getIcon(14));
                 lblRecorder.setToolTipText(AppResourceManager.get("DVR_Record_progress_ToolTip"));                
                 lblRecorder.setVisible(true);  
           }
           else
           {
                 lblRecorder.setVisible(false); 
           }
        }
        else
        {            
            // Any continuous status other than started counts as stopped. It clears the flag, so a
            // later return to live through DVRPlayerListener hides the player label.
            if(eRecordingStatus == RPConstants.RP_RECORDING_STATUS.RECORDING_STARTED)
            {
          	     bContRecordInProgress=true;
                 lblcontRecorder.setIcon(Icons.getIcon(18));
                 lblcontRecorder.setToolTipText(AppResourceManager.get("DVR_Cont_Record_progress_ToolTip"));
                 lblcontRecorder.setVisible(true);
                 
                 if(m_controller.getUISession().getPlaybackMode() == RPConstants.RP_PLAYBACK_MODE.LIVE)
                 {
                     lblPlayer.setIcon(Icons.getIcon(19));
                     lblPlayer.setToolTipText(AppResourceManager.get("DVR_Live_Status_ToolTip"));
                     lblPlayer.setVisible(true);                 
                 }
             }
            else
            {
            	bContRecordInProgress=false;
                lblcontRecorder.setVisible(false);
                
                if(m_controller.getUISession().getPlaybackMode() == RPConstants.RP_PLAYBACK_MODE.LIVE)
                {
                    lblPlayer.setVisible(false);
                }
                
            }        
        }        
    }
    
    /**
     * The first-chunk time is not shown in the status bar.
     */
    public void onDVRContRecordFirstChunkTimeChanged(long firstChunkTime)
    {
        
    }
    
}
