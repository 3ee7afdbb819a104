/*
 * Gives AbstractKvmSession an empty body for each method here. Void methods do nothing, most
 * getters return null, false or 0, getIsActive returns true, and getVideoStream throws. Only
 * setKeyboardSupport keeps its argument; every other setter drops it.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.io.DataSink;
import com.valtarex.kvm.base.protocol.PacketManager;

import java.awt.event.FocusEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Title: com.valtarex.kvm - KvmSessionAdapter</p>
 * <p>Basic KVMSession implementation.  NOTE: Not fully implemented</p>
 *
 */

public class KvmSessionAdapter extends AbstractKvmSession
{
  /**
   * Holds whatever setKeyboardSupport last passed, null included. Nothing in this class reads it.
   */
  protected KeyboardSupport m_keyboardSupport;

@Override
public void closeConnection() throws IOException {

}

@Override
public void connect(String sessionID) throws IOException {

}

public DataSink getVideoSink() {
	return null;
}

@Override
public boolean getIsActive() {
	// This stays true whether or not connect or startSession ran, because neither of them changes
	// any state.
	return true;
}

@Override
public void requestScreenRefresh() throws IOException {

}

public void setIOStreams(InputStream in, OutputStream out) {

}

@Override
public void setVideoBitRate(int bitRate) throws IOException {

}

public void startSession() throws IOException {

}

@Override
public void startVideo() throws IOException {

}

@Override
public void stopVideo() throws IOException {

}

@Override
public VirtualKeyboard getVirtualKeyboard() {
	return null;
}

/**
 * The argument is dropped, so getIsActive keeps returning true.
 */
@Override
public void setIsActiveSession(boolean b) {
	
}

@Override
public VirtualMouse getVirtualMouse() {
	return null;
}

public void setMouseListener(SwingMouseSupport msl) {
	
}

public PacketManager getRequestManager() {
	return null;
}

public boolean notifyMissingVideoPacket(int startPacket, int endPacket) {
	return false;
}

public InputStream getVideoStream() {
	// Callers get an unchecked RuntimeException here rather than null, so they must catch it
	// before they read video.
	throw new RuntimeException("No video stream defined.");
}

@Override
public void setMessageListener(KVMProtocolListener messageListener) {
	
}

@Override
public int getProcessedPacketCount() {
	return 0;
}

@Override
public void setKeyboardSupport(KeyboardSupport keyboardSupport) {
	  this.m_keyboardSupport = keyboardSupport;
	
}

public void setHasInputFocus(boolean b) {
	
}

@Override
public void setSessionLogStream(OutputStream logStream) throws IOException {
	
}

@Override
public OutputStream getSessionLogStream() {
	return null;
}

public int send(int event, Object val1, Object val2) throws IOException {
	// Returns 0 and sends nothing, whatever event and values are given.
	return 0;
}

public VideoPacketFactory getVideoPacketFactory() {
	return null;
}

@Override
public void replaceKeyboard(FocusEvent e) {
	
}
}
