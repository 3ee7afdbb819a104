/*
 * Runs a session chat. It listens to UI session events, turns user-list changes and incoming chat
 * lines into HTML-formatted ChatMessage rows in a shared table model, and sends typed text through
 * the client viewer. The chat window is built lazily on the Swing event thread and dropped on
 * close, while the model and the last user list stay in this controller, so reopening keeps
 * history. Sender names and session IDs are looked up in the latest user list.
 */
package com.valtarex.app.chat;

import com.valtarex.api.viewer.RPAPISessionInfo;
import com.valtarex.api.viewer.RPAPISessionUser;
import com.valtarex.api.viewer.RPAPISessionUserList;
import com.valtarex.app.Controller;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.ui.UISessionListenerAdapter;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

public class ChatDialogController extends Controller {

	private static final String TRACE_CONTEXT = "ChatDialogController";
	
	/**
	 * Null until showDialog builds it and again after closeDialog; most code here checks for null
	 * before using it.
	 */
	private ChatDialogPanel dialog;
	private DefaultViewerMainController viewerMainController;
	private SendAction sendAction;
	/**
	 * Last user list adopted by onSessionUserList; it is the baseline for join/leave diffs and the
	 * source for name and session-ID lookups.
	 */
	RPAPISessionUserList userList = null;
	ChatClientTableModel chatModel;
	private int currentClientID;
	private int currentSessionID;
	private String currentuName;
	private RPAPISessionInfo sessionInfo = null;
	/**
	 * Pads session IDs to at least three digits: 7 shows as 007, 123 as 123 and 1234 as 1234.
	 */
	protected DecimalFormat sessionIDFormat = new DecimalFormat("000");

	UserListSessionListener sessionListener = new UserListSessionListener();
	private boolean firstUList = true;
	
	public ChatDialogController(DefaultViewerMainController viewerMainController) {
		super(TRACE_CONTEXT, viewerMainController);
		this.viewerMainController = viewerMainController;
		this.chatModel = new ChatClientTableModel();
		this.sendAction = new SendAction();
		sessionInfo = this.viewerMainController.getClientViewer().getSessionInformation();			
		this.viewerMainController.getUISession().addUISessionListener(sessionListener);
	}
	
	public ChatClientTableModel getChatModel() {
		return this.chatModel;
	}
	
	public int getCurrentClientID(){
		return this.currentClientID;
	}
	
	public String getCurrentSessionID(){
		return this.sessionIDFormat.format(this.currentSessionID);
	}

	public String getCurrentuName(){
		return this.currentuName;
	}

	public Action getSendAction() {
		return this.sendAction;
	}
	
	public Frame getMainFrame() {
        return viewerMainController.getMainFrame();
    }
	
	class SendAction extends AbstractAction {
		 
        public SendAction() {
            super(AppResourceManager.get("ChatDialog_Send"));
        }
        
        /**
         * Clears the input field before sending and disables the send button in every case; empty
         * text is discarded rather than sent.
         */
        public void actionPerformed(ActionEvent ev) {
        	
        	String msg = dialog.getNewMessageTextArea().getText();
        	dialog.getNewMessageTextArea().setText("");
        	if( msg.length()>0)
        		viewerMainController.getClientViewer().sendSessionChat(msg);
        	dialog.getSendButton().setEnabled(false);
        }
        
    }

	class UserListSessionListener extends UISessionListenerAdapter {

		/**
		 * Two modes: once a baseline list and the current user's name exist, the new list is
		 * diffed by user ID against the baseline and a leave or join row is added for each
		 * difference; otherwise the list becomes the first baseline and the current user is
		 * identified. A null list is ignored.
		 */
		public void onSessionUserList(RPAPISessionUserList ul)
		{
		
			if (ul!=null)
			{
				// compare the two and find anyone who left or joined
				if (userList!=null && currentuName!=null)
				{
					// anyone who left?
					for (int i=0; i<userList.getNumUsers();++i)
					{
						// Leave pass: each old user whose ID is missing from the new list gets a
						// leave row. Both passes are nested scans, so cost grows with old size
						// times new size.
						RPAPISessionUser u = userList.get(i);
						int nd = u.getUserId();
						boolean bfnd = false;
						for (int j=0; j<ul.getNumUsers(); ++j)
						{
							RPAPISessionUser u2 = ul.get(j);
							if (u2.getUserId() == nd)
							{
								bfnd = true;
								break;
							}
						}
						if (!bfnd)
						{
							String name = (u.getUserName());
							int cID = nd;
							ChatMessage mg = new ChatMessage(cID, "");
							int sessid = u.getSessionId();
							mg.setUserInfo("<b>"+getMsgHTMLReady(name)+" : "+"</b>"+
					        		AppResourceManager.get("ChatDialog_Msg_sessID")+" "+"<b>"+sessionIDFormat
									.format(sessid)+"</b>");
							mg.setMessageText(AppResourceManager.get("ChatDialog_RemoveUser"));
							chatModel.addMessage(mg);
						}
					}
					// anybody new?
					for (int i=0; i<ul.getNumUsers();++i)
					{
						// Join pass mirrors the leave pass in the other direction; for example,
						// old IDs {1,2} and new IDs {2,3} give a leave row for 1 and a join row
						// for 3.
						RPAPISessionUser u = ul.get(i);
						int nd = u.getUserId();
						boolean bfnd = false;
						for (int j=0; j<userList.getNumUsers(); ++j)
						{
							RPAPISessionUser u2 = userList.get(j);
							if (u2.getUserId() == nd)
							{
								bfnd = true;
								break;
							}
						}
						
						if (!bfnd)
						{
							String name = (u.getUserName());
							int cID = nd;
							ChatMessage mg = new ChatMessage(cID, "");
							int sessid = u.getSessionId();
							mg.setUserInfo("<b>"+getMsgHTMLReady(name)+" : "+"</b>"+
					        		AppResourceManager.get("ChatDialog_Msg_sessID")+" "+"<b>"+sessionIDFormat
									.format(sessid)+"</b>");
							mg.setMessageText(AppResourceManager.get("ChatDialog_AddUser"));
							chatModel.addMessage(mg);
						}
					}
					userList = ul;
				}
				else
				{
					String szCapProp=PropertyManager.getStringProperty("CAPABILITY_USE_SESSIONID_FORCLIENTID");
					// With the property set to ENABLE in any letter case, the first list received
					// is dropped without becoming a baseline; the next list takes the path below.
					if(szCapProp!=null && szCapProp.equalsIgnoreCase("ENABLE") && firstUList)
					{
						firstUList=false;
			    		return;
			    	}
					userList = ul;
					for (int i=0; i<userList.getNumUsers();++i)
					{
						RPAPISessionUser u = userList.get(i);
						// Other users are announced only once the current user has been seen,
						// since currentuName starts null: for a list ordered A, current user, B,
						// only the current user and B get join rows.
						if (u.isCurentUser())
						{
							currentuName = (u.getUserName());
							currentSessionID = u.getSessionId();
							currentClientID = sessionInfo.getClientID();
							if(dialog!=null)
							{
								dialog.getUserNameLabel().setText(currentuName);
								dialog.getSessionIDLabel().setText(String.valueOf(currentSessionID));
							}
							
							ChatMessage mg = new ChatMessage(currentClientID, "");
							mg.setUserInfo("<b>"+getMsgHTMLReady(currentuName)+" : "+"</b>"+
					        		AppResourceManager.get("ChatDialog_Msg_sessID")+" "+"<b>"+sessionIDFormat
									.format(currentSessionID)+"</b>"+" / "+
									 AppResourceManager.get("ChatDialog_Msg_You"));
							mg.setMessageText(AppResourceManager.get("ChatDialog_AddUser"));
							chatModel.addMessage(mg);
							
						}
						else if (currentuName!=null)
						{
							String name = (u.getUserName());
							int cID = currentClientID;
							ChatMessage mg = new ChatMessage(cID, "");
							int sessid = u.getSessionId();
							mg.setUserInfo("<b>"+getMsgHTMLReady(name)+" : "+"</b>"+
					        		AppResourceManager.get("ChatDialog_Msg_sessID")+" "+"<b>"+sessionIDFormat
									.format(sessid)+"</b>");
							mg.setMessageText(AppResourceManager.get("ChatDialog_AddUser"));
							chatModel.addMessage(mg);
						}
					}
				}
			}
		}


		/**
		 * Both the text and the sender name are HTML-escaped because they are placed inside
		 * markup. A client ID not found in the user list yields an empty name and session 000.
		 */
		public void onSessionChat(int clientID, String message) {

			
			viewerMainController.stopSingleCursorMode();
			int sessID = getUserSessionIDFromList(clientID);
			String session = sessionIDFormat.format(sessID);
			String msg = getMsgHTMLReady(message);
			ChatMessage mg = new ChatMessage(clientID, msg);
			String name = "<b>"+getMsgHTMLReady(getUserNameFromList(clientID));
			String sessionuName =null;
			if (clientID==currentClientID)
			{
				sessionuName = name+" : </b>"+
						AppResourceManager.get("ChatDialog_Msg_sessID")+" "+"<b>"+session+"</b>"+" / "+
						 AppResourceManager.get("ChatDialog_Msg_You");
			}
			else
				sessionuName = name+" : </b>"+
						AppResourceManager.get("ChatDialog_Msg_sessID")+" "+"<b>"+session+"</b>";
			
			mg.setUserInfo(sessionuName);
			chatModel.addMessage(mg);
        	// With no window yet, showDialog creates one; the message was added to the model
        	// before this point.
        	if (dialog==null)
        	{
        		showDialog();
        		return;
        	}
        	if (viewerMainController.getMainFrame().getState() == Frame.ICONIFIED)
				return;
			dialog.setVisible(true);
			dialog.toFront();
        	dialog.getNewMessageTextArea().requestFocus();
		}
	}

	/**
	 * Reopens an existing hidden window, centred on the main frame; it does nothing when no window
	 * exists or it is already showing.
	 */
	public void checkIM() {
		if (dialog==null || dialog.isVisible())
    		return;
    	
    	dialog.setLocationRelativeTo(viewerMainController.getMainFrame());
    	dialog.setVisible(true);
		dialog.toFront();
    	dialog.getNewMessageTextArea().requestFocus();
    	
	}
	
	public void showDialog() {
        
		viewerMainController.stopSingleCursorMode();

		// All window work runs later on the Swing event thread, so dialog is assigned there and
		// callers must not expect it to be set when this method returns.
		SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
            	if(dialog!=null && dialog.isVisible())
                {
                	dialog.requestFocusInWindow();
                    // briefly toggle always-on-top to bring the dialog to the front
                	dialog.setAlwaysOnTop(true);
                	dialog.setAlwaysOnTop(false);
                }
                else
                {            		
                	// Any hidden window left from before is replaced by a fresh one, which is
                	// shown only while the main frame is not minimized.
                	dialog = new ChatDialogPanel(ChatDialogController.this, false);
                	if (viewerMainController.getMainFrame().getState() != Frame.ICONIFIED)
                	{
                		dialog.setVisible(true);
                	}

                }
                dialog.addWindowListener(new WindowAdapter() 
                {
        	        public void windowActivated(WindowEvent ev) 
                    {
        	        	dialog.scrollToBottom();
                    	dialog.getNewMessageTextArea().requestFocus();                   
        	        }
                });
            }
        });
	}
	
	public void closeDialog() {
		if (dialog!=null) {
			dialog.setVisible(false);		
			// Dropping the reference makes the next showDialog build a new window; the chat model
			// is left as it is.
			dialog = null;
		}
	}
	
	public boolean isDialogVisible() {
		boolean visible = false;
		if (dialog != null) {
			visible = dialog.isVisible();
		}
		return visible;
	}

	public String getMsgHTMLReady(String message) {
		String msg = message;
		// '&' is replaced first so the entities added for '<' and '>' are not escaped again; for
		// example "a<b" becomes "a&lt;b". A null message throws NullPointerException.
		if (msg.indexOf('&')>-1)
			msg = msg.replaceAll("&", "&amp;");
		if (msg.indexOf('<')>-1)
			msg = msg.replaceAll("<", "&lt;");
		if (msg.indexOf('>')>-1)
			msg = msg.replaceAll(">", "&gt;");
		
		return msg;
		
	}
	
	/**
	 * Matches the given ID against user IDs in the latest list and returns "" when the list is
	 * null or has no match.
	 */
	private String getUserNameFromList(int client_ID)	{
		String uname = "";
		if (userList!=null) {
			for (int i=0; i<userList.getNumUsers(); ++i) {
				RPAPISessionUser u = userList.get(i);
				if (client_ID == u.getUserId())			{					
					return (u.getUserName());
				}
			}
		}
		return uname;
	}
	
	/**
	 * Same lookup for the session ID; no list or no match returns 0, which formats as 000.
	 */
	private int getUserSessionIDFromList(int client_ID)	{
		int uname = 0;
		if (userList!=null) {
			for (int i=0; i<userList.getNumUsers(); ++i) {
				RPAPISessionUser u = userList.get(i);
				if (client_ID == u.getUserId())			{					
					return (u.getSessionId());
				}
			}
		}
		return uname;
	}
}
