/*
 * Declares session callbacks for incoming messages, power action responses, requests, and pause,
 * size, position and mute changes.
 */
package com.valtarex.session;

import com.valtarex.protocol.message.Message;

public interface SessionListener {
	public void onMessage(Message pkt);

	public void onResponse(PowerAction pkt);

	public void onRequest(SessionRequest pkt);

	public void setPaused(boolean paused);

	/**
	 * Height comes before width here.
	 */
	public void setSize(int height, int width);

	public void setPosition(int x, int y);

	public void setMuted(boolean muted);
}
