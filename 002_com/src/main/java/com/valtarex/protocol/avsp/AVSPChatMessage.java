/*
 * Holds one chat message: the sender's client ID, the text, a time string and optional user info,
 * which stays null unless given or set.
 */
package com.valtarex.protocol.avsp;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AVSPChatMessage {

    private int clientId;
    private String messageText;
    String time;
    String userinfo;

    public AVSPChatMessage(int clientId, String messageText) {

        this.messageText = messageText;
        this.clientId = clientId;


        // get current time
        Calendar calendar = Calendar.getInstance();
        // Stamps the local creation time; the pattern mixes 24-hour HH with an a marker, so 2:05
        // in the afternoon formats as "14:05 PM".
        time = new SimpleDateFormat("HH:mm a").format(calendar.getTime());
    }

    /**
     * Takes the time string as given, without parsing or reformatting it.
     */
    public AVSPChatMessage(int clientId, String messageText, String time, String userinfo) {

        this.messageText = messageText;
        this.clientId = clientId;

        this.time = time;
        this.userinfo = userinfo;
    }

    public int getClientId() {
        return clientId;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getTime() {
        return time;
    }

    public void setUserInfo(String userInfo) {
        this.userinfo = userInfo;
    }

    public String getUserInfo() {
        return userinfo;
    }
}
