/*
 * Translates KVM session callbacks from the remote viewer into actions on the main controller's
 * windows, menus, dialogs and shutdown. Encryption reports set per-connection security flags. When
 * the secondary connection reports, the combined secure flag is fired and, where supported, a
 * cleartext warning may record per-host consent. Stall and reconnect states set two flags, so the
 * next SESSION_RUNNING calls reconnected(), while closed or failed states show an error and
 * usually shut down. The package-private constructor must be used before any callback, since
 * nearly every handler dereferences m_mainController, and it also registers the listener for the
 * property changes handled in propertyChange.
 */
package com.valtarex.app.kvm;

import com.valtarex.api.viewer.RPAPISessionInfo;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.ControllerHandler;
import com.valtarex.app.progress.ProgressDialogController;
import com.valtarex.app.properties.AppProperties;
import com.valtarex.app.ui.UIHostListener;
import com.valtarex.app.ui.UISession;
import com.valtarex.app.ui.UISessionListenerAdapter;
import com.valtarex.app.util.USBKeyCap;
import com.valtarex.packet.mgmt.BootDeviceList;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Session, property and host callbacks all share the encryption, stall and termination flags
 * below, so one instance should serve one session.
 */
public class ViewerKvmSessionListener extends UISessionListenerAdapter implements
      PropertyChangeListener, UIHostListener
{
   private static final String TRACE_CONTEXT = "ViewerKvmSessionListener";

   protected DefaultViewerMainController m_mainController;
   protected ProgressDialogController m_progressDialog;

   protected boolean m_connectionCloseInProcess = false;

   private boolean videoStart = false;

   private boolean callPack = true;

   /**
    * Cached from the controller in the package-private constructor and left null by the no-arg
    * constructor, which is why onHostInputResolutionChanged checks it.
    */
   private UISession uiSession = null;
   /**
    * Both start false, so a connection counts as cleartext until onSessionEncryption reports it.
    */
   private boolean bPrimaryConnEncrypted = false;
   private boolean bSecondaryConnEncrypted = false;
   /**
    * Set by onSessionTermination, so a following SESSION_CLOSED is not reported as a dropped
    * connection.
    */
   private boolean isSessionTerminated = false;
   /**
    * Set on stall or reconnect and cleared on running or resumed, so that reconnected() runs only
    * after an interruption.
    */
   private boolean inStallState = false;
   private boolean isReconnecting = false;
   /**
    * Keeps the cleartext warning to at most one showing per listener, even if encryption is
    * reported again.
    */
   private boolean cleartextWarnShown=false;

   // Set when the user closes the connection, so that the closed session is not
   // reported as a dropped connection.
   private boolean bExitInvokeByUser = false;
   
   /**
    * The _ANYSERVER names hold booleans, while the other two cleartext names hold comma-separated
    * host lists that isThisServerPresent reads.
    */
   private static final String NK_CLEARTEXT_SESSIONS_KEYBOARD_MOUSE = "CLEARTEXT_SESSIONS_KEYBOARD_MOUSE";   
   private static final String NK_CLEARTEXT_SESSIONS_KEYBOARD_MOUSE_ANYSERVER = "CLEARTEXT_SESSIONS_KEYBOARD_MOUSE_ANYSERVER";
   private static final String NK_CLEARTEXT_SESSIONS_VIDEO = "CLEARTEXT_SESSIONS_VIDEO";
   private static final String NK_CLEARTEXT_SESSIONS_VIDEO_ANYSERVER = "CLEARTEXT_SESSIONS_VIDEO_ANYSERVER";
   private static final String NK_KVM_CONNECTION_SECURE                  = "KVM_CONNECTION_SECURE";
   private static final String NK_KVM_PRIMARY_CONNECTION_SECURE          = "KVM_PRIMARY_CONNECTION_SECURE";
   private static final String NK_KVM_SECONDARY_CONNECTION_SECURE        = "KVM_SECONDARY_CONNECTION_SECURE";
   private static final String NK_MOUSE_SCALING_TYPE                     = "MOUSE_SCALING_TYPE";
   private static final String NK_TITLE                                 = "TITLE";
   private static final String NK_FULLSCREEN                             = "FULLSCREEN";
   private static final String NK_PRIMARY_LOGIN_SUCCESS                  = "PRIMARY_LOGIN_SUCCESS";
   private static final String NK_ENABLE_CONTINUOUS_RECORD               = "ENABLE_CONTINUOUS_RECORD";
   private static final String NK_MAX_CONTINUOUS_FILE_SIZE               = "MAX_CONTINUOUS_FILE_SIZE";
   private static final String NK_Legacy                                 = "Legacy";
   private static final String NK_AbsMouseSyncEnabled                    = "AbsMouseSyncEnabled";
   private static final String NK_SINGLE_CURSOR_IN_USE                   = "SINGLE_CURSOR_IN_USE";
   private static final String NK_singleCursorTerminationKey             = "singleCursorTerminationKey";
   private static final String NK_PROP_MINIMODE                          = "PROP_MINIMODE";
   
   
   /**
    * Registering with PropertyManager here is what routes single-cursor and mini-mode changes to
    * propertyChange.
    */
   ViewerKvmSessionListener(DefaultViewerMainController m)
   {
      super();
      m_mainController = m;
      uiSession = m_mainController.getUISession();
      PropertyManager.addListener(this);
   }

   /**
    * Leaves m_mainController and uiSession null and registers no property listener.
    */
   public ViewerKvmSessionListener()
   {
      super();
   }

   public void setProgressDialog(ProgressDialogController controller)
   {
      m_progressDialog = controller;
   }

   public void setExitInvokeByUser(boolean bExit)
   {
      bExitInvokeByUser = bExit;
   }
   
   /**
    * Only the secondary report computes the combined secure flag, from the stored primary flag and
    * the new one, so the primary report must come first or the result uses a stale primary value.
    * Example: primary true then secondary false fires FALSE. The method returns true on every
    * path.
    */
   public boolean onSessionEncryption( boolean bPrimary, boolean bEncryption )
   {
      Trace.logInfo( TRACE_CONTEXT, " onSessionEncryption:  bPrimary:  " + bPrimary  +
                                    " bEncryption:" + bEncryption  );    
      
        // The trust manager is told which connection this report is for before any flag changes.
        m_mainController.getOpenSSLTrustManager().setConnectionType(bPrimary, 45);
       
        if (bPrimary)
        {
            bPrimaryConnEncrypted = bEncryption;
            // The per-connection flags use setSilentProperty, while only the combined
            // KVM_CONNECTION_SECURE at 114/118 goes through setPropertyAndFire.
            PropertyManager.setSilentProperty(NK_KVM_PRIMARY_CONNECTION_SECURE, bPrimaryConnEncrypted);
        }
        else
        {
            bSecondaryConnEncrypted = bEncryption;            
            PropertyManager.setSilentProperty(NK_KVM_SECONDARY_CONNECTION_SECURE, bSecondaryConnEncrypted);   
             
            // Non-short-circuit & on two booleans gives the same result as &&, since neither side
            // has side effects.
            if (bPrimaryConnEncrypted & bSecondaryConnEncrypted) 
            {
                PropertyManager.setPropertyAndFire(NK_KVM_CONNECTION_SECURE, Boolean.TRUE);
            }
            else
            {
                PropertyManager.setPropertyAndFire(NK_KVM_CONNECTION_SECURE, Boolean.FALSE);
            }

            // The warning is checked only once both connections have reported, so both flags
            // passed to the dialog are current.
            if(CMDUtil.isClearTextCheckSupported()&&!cleartextWarnShown)
            {
                showClearTextWarningToUser();
                cleartextWarnShown=true;
            }
   }
      return true;
   }
   
   /**
    * Decides per connection whether to prompt. A cleartext connection prompts only when neither
    * its any-server flag nor this host's entry in its host list is set. Example: primary
    * unencrypted, keyboard/mouse any-server false, list "hostA,hostB", host "hostC" gives a
    * prompt. A dialog result of 1 keeps the session, 2 keeps it and saves consent, and anything
    * else shuts down.
    */
   public void showClearTextWarningToUser()
   {
       Trace.logInfo(TRACE_CONTEXT,  "== KVM session ClearTextDialog ==" );
          
       boolean bKeyboard_Mouse_AnyServer=false;
       boolean bKeyboard_Mouse_ThisServer=false;
       boolean bVideo_AnyServer=false;
       boolean bVideo_ThisServer=false;
       
       boolean bShowKeyboard_MouseProperty=false;
       boolean bShowVideoProperty=false;
       
       bKeyboard_Mouse_AnyServer = PropertyManager.getBooleanProperty(NK_CLEARTEXT_SESSIONS_KEYBOARD_MOUSE_ANYSERVER);
 
       // The keyboard/mouse list is read even when the primary connection is encrypted.
       // isThisServerPresent calls split on it, so the property is expected to hold a non-null
       // string.
       bKeyboard_Mouse_ThisServer = 
           isThisServerPresent((String)PropertyManager.getProperty(NK_CLEARTEXT_SESSIONS_KEYBOARD_MOUSE));     
       
       if (!bPrimaryConnEncrypted)
       {
           Trace.logInfo(TRACE_CONTEXT,  "KVM session ClearTextDialog: PrimaryConnectionType ClearText" );
           
           if (!bKeyboard_Mouse_AnyServer)
           {
               Trace.logInfo(TRACE_CONTEXT,  "KVM session ClearTextDialog: PROP_CLEARTEXT_SESSIONS_KEYBOARD_MOUSE_ANYSERVER=false" );
               if (!bKeyboard_Mouse_ThisServer)
               {
                   Trace.logInfo(TRACE_CONTEXT,  "KVM session ClearTextDialog: PROP_CLEARTEXT_SESSIONS_KEYBOARD_MOUSE=false" );                                      
                   // show dialog
                   bShowKeyboard_MouseProperty=true;
               }                
           }      
       }       
       
       if( !bSecondaryConnEncrypted )
       {      
           Trace.logInfo(TRACE_CONTEXT,  "KVM session ClearTextDialog: SecondaryConnectionType is ClearText" );
       
           // The video settings are read only when the secondary connection is in cleartext.
           bVideo_AnyServer = PropertyManager.getBooleanProperty(NK_CLEARTEXT_SESSIONS_VIDEO_ANYSERVER);
           bVideo_ThisServer = 
               isThisServerPresent((String)PropertyManager.getProperty(NK_CLEARTEXT_SESSIONS_VIDEO));      
                   
           if ( !bVideo_AnyServer )
           {
               Trace.logInfo(TRACE_CONTEXT,  "KVM session ClearTextDialog PROP_CLEARTEXT_SESSIONS_VIDEO_ANYSERVER=false" );
               if ( !bVideo_ThisServer )
               {
                   Trace.logInfo(TRACE_CONTEXT,  "KVM session ClearTextDialog: PROP_CLEARTEXT_SESSIONS_VIDEO=false" );
                   //show Dialog
                   bShowVideoProperty=true;
               }
           }
       }

       if ( bShowKeyboard_MouseProperty || bShowVideoProperty )
       {
           // Both flags are passed so the dialog can show which connections are unencrypted.
           int ret = ControllerHandler.showClearTextDialog( m_mainController, bPrimaryConnEncrypted, 
               bSecondaryConnEncrypted);

           switch (ret)
           {
           // The default comes first but still matches only codes other than 1 and 2, such as a
           // dismissed dialog, and ends the session without saving consent.
           default:
               m_mainController.shutdown(false);
               break;

           case 1: // once
               m_mainController.getMainFrame().toFront();
               break;

           // Consent is stored both in the in-memory properties and in persistent storage, so it
           // applies now and in later sessions.
           case 2: // always
               
               // Bring the main window to the front
               m_mainController.getMainFrame().toFront();
               
               if (bShowKeyboard_MouseProperty)
               {
                   // add "HostName" to "CLEARTEXT_SESSIONS_KEYBOARD_MOUSE" here
                   addThisServerToProperty(NK_CLEARTEXT_SESSIONS_KEYBOARD_MOUSE);
                   // set "CLEARTEXT_SESSIONS_KEYBOARD_MOUSE_ANYSERVER" to true and save the property
                   PropertyManager.setProperty(NK_CLEARTEXT_SESSIONS_KEYBOARD_MOUSE_ANYSERVER, Boolean.TRUE);
                   
                   // Besides the comma list in memory, "true" is saved under this host's own node,
                   // while the any-server flag is saved globally.
                   AppProperties.savePersistentDataToHostNode(
                       NK_CLEARTEXT_SESSIONS_KEYBOARD_MOUSE, getHostName(), "true");
                   
                   AppProperties.savePersistentData(
                           NK_CLEARTEXT_SESSIONS_KEYBOARD_MOUSE_ANYSERVER, "true"  );
               }
               
               if (bShowVideoProperty)
               {
                   // add "HostName" to "CLEARTEXT_SESSIONS_VIDEO" here
                   addThisServerToProperty(NK_CLEARTEXT_SESSIONS_VIDEO);
                   // set "CLEARTEXT_SESSIONS_VIDEO_ANYSERVER" to true and save the property
                   PropertyManager.setProperty(NK_CLEARTEXT_SESSIONS_VIDEO_ANYSERVER, Boolean.TRUE);
                   
                   AppProperties.savePersistentData( 
                           NK_CLEARTEXT_SESSIONS_VIDEO_ANYSERVER, "true"  );
                   
                   AppProperties.savePersistentDataToHostNode(
                       NK_CLEARTEXT_SESSIONS_VIDEO, getHostName(), "true");                                   
               }
               
               break;
           }
       }

   }
   
  
   /**
    * Each comma-separated entry is trimmed and compared exactly, so "hostA, hostB" matches host
    * "hostB". A null host name returns false without scanning.
    */
   private boolean isThisServerPresent( String hostArray )
   {
       boolean bRet = false;
       
       String strHostName = getHostName();
       
       String[] hosts = hostArray.split("[,]"); // split on comma
       
       if ( strHostName != null )
       {        
           for( int i = 0; i < hosts.length; i++ )
           {
               if ( strHostName.equals( hosts[i].trim() ) )
               {
                   return true;   
               }
           }
       }
       
       return bRet;
   }
 
   /**
    * Appends this host after a comma, or stores it alone when the property is empty. Example:
    * "hostA" becomes "hostA,hostB". There is no duplicate check here; callers reach it only when
    * isThisServerPresent was false.
    */
   private void addThisServerToProperty( String valueName)
   {
       String strHostName = getHostName();
       String values = PropertyManager.getStringProperty(valueName);
       
       if( values.length() > 0 )
       {
         StringBuffer sb = new StringBuffer( values );  
         sb.append(",");
         sb.append(strHostName);
         PropertyManager.setProperty(valueName, sb.toString() );
       }
       else
       {
         PropertyManager.setProperty(valueName, strHostName  );       
       }
   }
   
   /**
    * Prefers the live session's host address and falls back to the HOST property. It returns null
    * when there is no session information yet.
    */
   public String getHostName()
   {
        String strHostName = null;
   
       RPAPISessionInfo m_sessionInfo = m_mainController.getClientViewer().getSessionInformation();
       
       if ( m_sessionInfo != null )
       {
           strHostName = m_sessionInfo.getHostAddress();
           
           if ( strHostName == null )
           {
               // fall back to the configured host
               strHostName = PropertyManager.getStringProperty("HOST");
           }
       }
       
       return strHostName;
   }
   
   public void onSessionStateChanged(RPConstants.RP_SESSION_STATE sessionState)
   {
      System.out.println(" KVM session state " + sessionState);

      // Showing the main window and closing the progress dialog happen on every transition to
      // running, including the first connect.
      if (sessionState == RPConstants.RP_SESSION_STATE.SESSION_RUNNING)
      {
         System.out.println(" KVM session is running.");
         m_mainController.showMainWindow();
         if (m_progressDialog != null)
         {
            m_progressDialog.closeDialog();
         }
         
        // reconnected() runs only after a stall or reconnect, so a first connect does not trigger
        // it. Both flags are then cleared.
        if (inStallState || isReconnecting){
            m_mainController.reconnected();
        }

        inStallState = false;
        isReconnecting = false;  
         
      }

      else if (sessionState == RPConstants.RP_SESSION_STATE.SESSION_STALLED) {
          // Setting the stall flag makes the next SESSION_RUNNING call reconnected().
          inStallState = true;
          m_mainController.linkInturrupted();

      }
      else if (sessionState == RPConstants.RP_SESSION_STATE.SESSION_RETURNTONORMAL_FROM_STALLED) {
          // Clearing both flags here means a later SESSION_RUNNING will not call reconnected()
          // again, because linkResumed already handled the recovery.
          inStallState = false;
          isReconnecting = false;  
          m_mainController.linkResumed();

      }
      else if (sessionState == RPConstants.RP_SESSION_STATE.SESSION_RECONNECTING) {

          System.out.println("ViewerKVMSessionListener: in state reconecting");
          // leave full screen while reconnecting
          if (PropertyManager.getBooleanProperty(NK_FULLSCREEN, false) == true){
              // Full screen is left only when the FULLSCREEN property is currently true; its
              // default here is false.
              m_mainController.setFullScreen(false);
          }

          // Both flags are set, so either SESSION_RUNNING or SESSION_RETURNTONORMAL_FROM_STALLED
          // ends the reconnecting state.
          isReconnecting = true;
          inStallState = true;
          m_mainController.reconnecting();
      }
      else if (sessionState == RPConstants.RP_SESSION_STATE.RECONNECT_FAIED) {

        Trace.logInfo(TRACE_CONTEXT,
                      "RECONNECT_FAIED::getPlaybackMode::" +
                              m_mainController.getUISession().getPlaybackMode());

        String msg = AppResourceManager.get("Failed_TOReconnect");
          
        // A live session with no continuous recording shows an error and shuts down. Otherwise the
        // window stays open with a non-blocking error. Example: live with continuous recording
        // running keeps the window and enters reconnect-failed mode, while playback keeps the
        // window without that mode.
        if (m_mainController.getUISession().getPlaybackMode()== RPConstants.RP_PLAYBACK_MODE.LIVE &&
                !uiSession.isContinuousRecordInProgress()){
            m_mainController.showErrorMessage(msg);

            m_mainController.shutdown(false);
        }
        else {
             String dialogTitle = AppResourceManager.get("Dialog_Error");  
             m_mainController.runNonBlockingMessage(m_mainController.getMainFrame(), dialogTitle, msg,JOptionPane.ERROR_MESSAGE);
             Trace.logInfo(TRACE_CONTEXT,  "Reconnect Failed.");        
             if(m_mainController.getUISession().getPlaybackMode()== RPConstants.RP_PLAYBACK_MODE.LIVE)
                 m_mainController.getMainWindow().setReconnectFailedMode();
        }

      }

      else if (sessionState == RPConstants.RP_SESSION_STATE.SESSION_CLOSED && !isSessionTerminated 
                && !bExitInvokeByUser )     
      {
         // A close initiated by the user is not reported as a dropped connection.
         String message = AppResourceManager.get("MainWindow_ConnectionDropped");
         String title = AppResourceManager.get("Dialog_Message");
        
        
         // Besides a user close, an earlier onSessionTermination also suppresses this message,
         // because it sets isSessionTerminated.
         m_mainController.showErrorMessage(message);
         m_mainController.shutdown(false);
      }
   }

   public void onSessionLoginSuccessBeforeVideo()
   {
      // Fired before video starts, so listeners learn of primary login before
      // onSessionLoginResponse runs.
      PropertyManager.setPropertyAndFire(NK_PRIMARY_LOGIN_SUCCESS, Boolean.TRUE);

   }

   /**
    * On success, the combined secure flag is updated when video shares the primary connection, and
    * continuous recording, mouse sync and mouse gain are configured. Every other result shows a
    * message and shuts down, except LOGIN_INUSE on a non-legacy server, which requests sharing,
    * and LOGIN_INUSE_PREMPT_AVAILABLE, which shows a preempt message.
    */
   public void onSessionLoginResponse(RPConstants.RP_SESSION_LOGIN eResultLogin)
   {
      Trace.logInfo(TRACE_CONTEXT,  "onSessionLoginResponse::eResultLogin::" + eResultLogin);
      RPAPISessionInfo m_sessionInfo = null;
      String message = null;
      String dialogTitle = AppResourceManager.get("JDialogLogin_LoginTitle");

      switch (eResultLogin)
      {
         case LOGIN_SUCCESS:
            m_sessionInfo = m_mainController.getClientViewer().getSessionInformation();
            Trace.logInfo(TRACE_CONTEXT,  "Login Sucess::Connection isVideoOverPrimary::" +
                                        m_sessionInfo.isVideoOverPrimary());
            // When video shares the primary connection, the combined flag follows the primary's
            // encryption alone, since onSessionEncryption computes it only on a secondary report.
            if (m_sessionInfo.isVideoOverPrimary())
            {
               if (bPrimaryConnEncrypted)
               {
                  PropertyManager.setPropertyAndFire(NK_KVM_CONNECTION_SECURE, Boolean.TRUE);
                  PropertyManager.setSilentProperty(NK_KVM_PRIMARY_CONNECTION_SECURE, Boolean.TRUE);
               }
               else
               {  
                  PropertyManager.setPropertyAndFire(NK_KVM_CONNECTION_SECURE, Boolean.FALSE);
               }
            }
           
            // Start continuous recording if it is enabled
            if (CMDUtil.isDVRRecorderSupported())
            {
                Boolean enabledContiuousRecord = PropertyManager.getBooleanProperty(NK_ENABLE_CONTINUOUS_RECORD, false); //This option is false by default
                if(enabledContiuousRecord.booleanValue() ==true) 
                {
                    // size is configured in MB
                    long size = Long.parseLong(String.valueOf(PropertyManager.getProperty(NK_MAX_CONTINUOUS_FILE_SIZE, 300)))*1024*1024;
                    System.out.println("Start DVR Continuous recording::");
                    // The size is parsed from the property's string form, so either an Integer or
                    // a String value works. Example: the default 300 gives 300*1024*1024 =
                    // 314572800 bytes, computed in long. A non-numeric value makes parseLong
                    // throw.
                    m_mainController.getClientViewer().startDVRContinuousRecording(size);
                }
            }
            

            if (CMDUtil.isRipConnectionSupported())
            {
               // Absolute mouse sync defaults to on here, while propertyChange reads the same
               // property with a default of false.
               boolean bSyncEnabled = PropertyManager.getBooleanProperty(NK_AbsMouseSyncEnabled, true);
               Trace.logInfo(TRACE_CONTEXT,  "Mouse Synch Enable::" + bSyncEnabled);
               if (bSyncEnabled)
               {
                  m_mainController.getClientViewer().sendAbsoluteMouseSync(bSyncEnabled);
                  PropertyManager.setSilentProperty(NK_AbsMouseSyncEnabled, true);
               }
               // Scaling type 2 sets gain 2, type 1 sets gain 0.5, and any other value, including
               // the default 0, sets gain 1.
               int mouseScale = PropertyManager.getIntProperty(NK_MOUSE_SCALING_TYPE, 0);
               if (mouseScale == 2)
               {
                  m_mainController.getUISession().getVirtualMouse().setMouseGain(2);
               }
               else if (mouseScale == 1)
               {
                  m_mainController.getUISession().getVirtualMouse().setMouseGain(0.5);
               }
               else
               {
                  m_mainController.getUISession().getVirtualMouse().setMouseGain(1);
               }
            }

            break;
         case LOGIN_FULL:

            message = AppResourceManager.get("ConnectionDialog_NoChannelsAvailable");
            m_mainController.showMessage(message, dialogTitle);

            m_mainController.shutdown(false);
            break;
         case LOGIN_INVALID_USER:
         case LOGIN_INVALID_PASSWORD:

            message = AppResourceManager.get("ConnectionDialog_LoginFailed_Invalid");
            m_mainController.showMessage(message, dialogTitle);

            m_mainController.shutdown(false);
            break;
         case LOGIN_DENIED:

            message = AppResourceManager.get("ConnectionDialog_AccessDenied");
            m_mainController.showMessage(message, dialogTitle);

            m_mainController.shutdown(false);
            break;
         case LOGIN_NOSHARE:

            message = AppResourceManager.get("ConnectionDialog_SharingDenied");
            m_mainController.showMessage(message, dialogTitle);

            m_mainController.shutdown(false);
            break;
         case LOGIN_INUSE:

            // The Legacy property chooses between reporting the session as in use and asking to
            // share it.
            boolean PropertyInUse = PropertyManager.getBooleanProperty(NK_Legacy, false);
            // Legacy servers: report the session as in use and close
            if (PropertyInUse)
            {
               // the logged-in user is taken from the stored property
               String user = "";
               
               user = PropertyManager.getStringProperty("MAIN_USER_VAL");
               Object[] args = new Object[] {
                     user };
               message = AppResourceManager.get("ConnectionDialog_LoginFailed_InUse");

               // The stored user name fills argument 0 of the localized in-use message.
               message = MessageFormat.format(message, args);
               m_mainController.showMessage(message, dialogTitle);

               m_mainController.shutdown(false);
            }
            else
               // otherwise request a shared session
               m_mainController.sendSharingRequest();
            break;
         case LOGIN_INUSE_PREMPT_AVAILABLE:

            // No shutdown happens here; the preempt message decides what follows.
            m_mainController.showPremptAvailMessage();
            break;

         default:

            // Any unlisted login result shows a generic failure and shuts down.
            message = AppResourceManager.get("ConnectionDialog_LoginFailed");
            m_mainController.showMessage(message, dialogTitle);

            m_mainController.shutdown(false);
            break;
      }
   }

   public void onSessionReadOnlyStatus(boolean bReadOnly)
   {
      m_mainController.setViewerReadOnly(bReadOnly);
   }

   /**
    * The session stores the raw exclusive privilege before it is forced off for shared sessions,
    * so the controller gets the effective value. Virtual media menus are only disabled here;
    * onSessionVMediaAvailable is what re-enables them.
    */
   public void onSessionPriviledgeAvailable(boolean bExclusiveMode, boolean bVMediaAvailable)
   {
      Trace.logInfo(TRACE_CONTEXT,  "onSessionPriviledgeAvailable bExclusiveMode::" + bExclusiveMode +
                                  " bVMediaAvailable::" + bVMediaAvailable);
      
      Trace.logInfo(TRACE_CONTEXT, "onSessionPriviledgeAvailable isSharedSession::"+m_mainController.getUISession().isSharedSession());
      
      // Recorded before the shared-session override below, so the session keeps the server's
      // original grant.
      m_mainController.getUISession().setExclusiveModePrivilege(bExclusiveMode);
      // Exclusive mode is not enabled for a shared session
      if (bExclusiveMode && m_mainController.getUISession().isSharedSession()) {
    	  bExclusiveMode = false;
      }
      m_mainController.setExclusiveModeEnabled(bExclusiveMode);
      if (CMDUtil.isRipConnectionSupported() == true)
      {
      	if (bVMediaAvailable == false)
      	{
      		if (m_mainController.getMainWindowMenu().getVirtualMediaMenu() != null)
      			m_mainController.getMainWindowMenu().getVirtualMediaMenu().setEnabled(false);
      		if (m_mainController.getFullScreenWindowMenu().getVirtualMediaMenu() != null)
      			m_mainController.getFullScreenWindowMenu().getVirtualMediaMenu().setEnabled(false);
      	}
      }

   }

   /*
    * alerts controller that VirtualMedia access has changed
    * @see com.valtarex.app.ui.UISessionListenerAdapter#onSessionVMediaAvailable(boolean)
    */
   public void onSessionVMediaAvailable(boolean bVMediaAvailable)
   {
      // Enables or disables virtual media on both menus, and the MSD submenu only on the main
      // window menu. Each menu is null-checked because it may not exist.
      Trace.logInfo(TRACE_CONTEXT, "onSessionVMediaAvailable bVMediaAvailable::" + bVMediaAvailable);
      if (CMDUtil.isRipConnectionSupported() == true)
      {
         if (m_mainController.getMainWindowMenu().getMSDSubMenu() != null)
             m_mainController.getMainWindowMenu().getMSDSubMenu().setEnabled(bVMediaAvailable);
         if (m_mainController.getMainWindowMenu().getVirtualMediaMenu() != null)
            m_mainController.getMainWindowMenu().getVirtualMediaMenu().setEnabled(bVMediaAvailable);
         if (m_mainController.getFullScreenWindowMenu().getVirtualMediaMenu() != null)
            m_mainController.getFullScreenWindowMenu().getVirtualMediaMenu().setEnabled(bVMediaAvailable);
      }

   }

   /**
    * Only turning exclusive mode off clears the menu check marks; turning it on leaves them as
    * they are.
    */
   public void onSessionExclusiveModeEnabled(boolean bExclusiveMode)
   {
      if (bExclusiveMode == false)
      {
         if (m_mainController.getMainWindowMenu() != null)
         {
            if (m_mainController.getMainWindowMenu().getExclusiveModeMenuItem() != null)
               m_mainController.getMainWindowMenu().getExclusiveModeMenuItem().setSelected(false);
         }
         if (m_mainController.getFullScreenWindowMenu() != null)
         {
            if (m_mainController.getFullScreenWindowMenu().getExclusiveModeMenuItem() != null)
               m_mainController.getFullScreenWindowMenu().getExclusiveModeMenuItem().setSelected(false);
         }
      }
   }

   public void onSessionTempCredentials(String username, String password)
   {
      // The password is never written to the log; only a mask appears.
      Trace.logInfo(TRACE_CONTEXT, "onSessionTempCredentials username:: " + username + "password::" + "****");
   }

   public void onSessionTermination(RPConstants.RP_SESSION_SHUTDOWN shutdownReason)
   {
      // The flag must be set before the controller is notified, so a SESSION_CLOSED that follows
      // is not reported as a dropped connection.
      isSessionTerminated = true;
      m_mainController.userDisconnectMessageReceived(shutdownReason);
   }

   public void onMouseAccelerationMode(RPConstants.RP_MOUSE_ACCELERATION modeOS)
   {
      // Stores the enum value itself, not a string, under "mouse_accel".
      PropertyManager.setProperty("mouse_accel",modeOS);
   }

   public void onMouseAbsoluteSync(boolean bSyncEnabled, RPConstants.RP_MOUSE_ABS_SYNC_STATUS syncStatus)
   {
      // Only forwards the sync state when the options dialog exists; otherwise the report is
      // dropped.
      if (m_mainController.getOptionsDialogController() != null)
         m_mainController.getOptionsDialogController().setMouseSync(bSyncEnabled, syncStatus);
   }

   /**
    * Property names are compared case-insensitively. Enabling single cursor adds an exit hint to
    * the title. Example: title "Viewer" with hint H becomes "Viewer, H". Disabling it restores the
    * title, shows the full-screen menubar when in full screen, and resends absolute mouse sync if
    * enabled.
    */
   public void propertyChange(PropertyChangeEvent event)
   {
      if (event.getPropertyName().equalsIgnoreCase(NK_SINGLE_CURSOR_IN_USE))
      {
         if (PropertyManager.getBooleanProperty(NK_SINGLE_CURSOR_IN_USE, false))
         {
            String title = (String) PropertyManager.getProperty(NK_TITLE, AppResourceManager
                  .get("MainWindow_Title"));
            // The termination key comes from the property, or else from the session's default USB
            // key, and is turned into a display name for the hint.
            String keyName = USBKeyCap.keyCodeToName(PropertyManager.getIntProperty(
                     NK_singleCursorTerminationKey, uiSession.getSingleCursorTermDefaultUSBKey()));
            String terminationHint = AppResourceManager.get("MainWindow_Single_Cursor_Exit_Title",
                  new Object[] { keyName });
            title += ", " + terminationHint;

            m_mainController.setViewerTitle(title);
         }
         else
         {
            Trace.logInfo(TRACE_CONTEXT, "Single Cursor deactivated...");

            String title = (String) PropertyManager.getProperty(NK_TITLE, AppResourceManager
                  .get("MainWindow_Title"));
            m_mainController.setViewerTitle(title);

            if (PropertyManager.getBooleanProperty(NK_FULLSCREEN, false))
            {
               m_mainController.getFullScreenWindow().showMenubar();
            }

            if (CMDUtil.isNotifyRelativeMouse())
            {
               boolean bSyncEnabled = PropertyManager.getBooleanProperty(NK_AbsMouseSyncEnabled, false);
               if (bSyncEnabled)
               {
                  Trace.logInfo(TRACE_CONTEXT, "Notify server to set absolute mouse sync..." + "bSyncEnabled::" + bSyncEnabled);
                  m_mainController.getClientViewer().sendAbsoluteMouseSync(true);
               }        
            }
         }
      }
      else if (event.getPropertyName().equalsIgnoreCase(NK_PROP_MINIMODE))
      {
          if (PropertyManager.getBooleanProperty(NK_PROP_MINIMODE, false))
          {
             // The mini window is repacked only when mini mode turns on; turning it off does
             // nothing here.
             m_mainController.miniWindow.pack();
          }
      }
   }

   public void onHostBootOrder(BootDeviceList bootList)
   {
   }

   public void onHostBootSelection(RPConstants.RP_HOST_BOOT_SELECTION eSelectionResult)
   {
      Trace.logInfo(TRACE_CONTEXT,  "onHostBootSelection::" + eSelectionResult);
      // Any result other than success shows a non-blocking error, so the session continues.
      if (eSelectionResult != RPConstants.RP_HOST_BOOT_SELECTION.SELECTION_SUCCESS)
      {
         String errMsg = AppResourceManager.get("NextBoot_Select_Failed");
         String title = AppResourceManager.get("MainMenu_NextBoot");
         m_mainController.runNonBlockingMessage(m_mainController.getMainFrame(), title, errMsg,
               JOptionPane.ERROR_MESSAGE);
      }

   }

   public void onHostPowerState(RPConstants.RP_HOST_POWER powerState)
   {
   }

   public void onHostPowerSupported(boolean bPowerMgmtSupported)
   {
   }

   public void onHostResolutionChanged(int width, int height)
   {
      // The new width and height are not used; the main window repacks from the current video.
      m_mainController.getMainWindow().packForVideo();
   }

   public void onHostInputResolutionChanged(int videoWidth, int videoHeight)
   { 
      Trace.logInfo(TRACE_CONTEXT,  "onHostInputResolutionChanged::videoWidth::" + videoWidth + " videoHeight::" +
                                  videoHeight);
      // The resolution is stored before the mouse scale is recomputed, so setMouseScale sees the
      // new size.
      if (uiSession != null)
         uiSession.setHostVideoResolution(new Dimension(videoWidth, videoHeight));

      if (CMDUtil.isRipConnectionSupported() == true)
      {
         m_mainController.getMainWindow().setMouseScale();
      }
   }

   public void onSessionLoginSuccess(boolean bShared, boolean bPassive, boolean bStealth)
   {
      // The shared, passive and stealth flags from login are handed to the controller unchanged.
      m_mainController.setShared(bShared);
      m_mainController.setPassive(bPassive);
      m_mainController.setStealth(bStealth);
   }

   /**
    * Sets the trust manager's connection type on its own thread. Unlike the call in
    * onSessionEncryption, it checks that the trust manager is not null first.
    */
   class ConTypeThread extends Thread
   {
      boolean m_bPrimary = false;

      public ConTypeThread(boolean primary)
      {
         super("ConTypeThread");
         m_bPrimary = primary;
      }

      public void run()
      {
         if (m_mainController.getOpenSSLTrustManager() != null)
         {
            m_mainController.getOpenSSLTrustManager().setConnectionType(m_bPrimary, 45);
         }
      }
   }
}
