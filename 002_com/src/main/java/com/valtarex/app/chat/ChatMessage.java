/*
 * Holds one chat message: the sender's client ID, the text, a display time and an optional
 * user-info line, all read by the chat dialog's cell panel.
 */
package com.valtarex.app.chat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChatMessage
{
    private String messageText;

    private int clientId;

    String time;
    
    String userinfo;

    /**
     * Stamps the current local time on a 12-hour clock with an AM/PM marker, such as 02:05 PM;
     * user info stays unset.
     */
    public ChatMessage(int clientId, String messageText)
    {
        this.messageText = messageText;
        this.clientId = clientId;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        time = sdf.format(cal.getTime());
    }

    /**
     * Takes a time string already formatted by the caller, along with the user info.
     */
    public ChatMessage(int clientId, String messageText, String time, String userinfo)
    {
        this.messageText = messageText;
        this.clientId = clientId;
        this.time = time;
        this.userinfo = userinfo;
    }

    public int getClientId()
    {
        return clientId;
    }

    public String getMessageText()
    {
        return messageText;
    }

    public void setMessageText(String messageText)
    {
        this.messageText = messageText;
    }

    public String getTime()
    {
        return time;
    }

    public void setUserInfo(String userinfo)
    {
        this.userinfo = userinfo;
    }

    public String getUserInfo()
    {
        return this.userinfo;
    }
}
