/*
 * Holds the settings of a session in one shared object: host, session id, token, scale and offset
 * factors, mode, frame width, height and depth, buffer size, security flag and timeout. Only
 * getInstance hands it out, and every caller gets the same object, so a value written by one part
 * is seen by all others. Some setters are package-private and others public, which limits who may
 * change each value.
 */
package com.valtarex.session;

public class SessionState {

	private static SessionState instance = null;

	private String host;
	private String sessionId;
	private String token = null;
	/**
	 * Scale and offset factors start at 0, as do depth, height and buffer size; the token starts
	 * as null.
	 */
	private double scaleX = 0;
	private double scaleY = 0;
	private double offsetX = 0;
	private double offsetY = 0;
	private int mode;
	private int width;
	private int depth = 0;
	private int height = 0;
	private int bufferSize=0;
	private boolean active = false;
	private boolean secure;
	private int timeout;

	private SessionState() {

	}

	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	static SessionState getInstance() {
		if (instance == null) {
			instance = new SessionState();
		}

		return instance;
	}

	public String getHost() {
		return host;
	}
	void setHost(String host) {
		this.host = host;
	}
	public String getSessionId() {
		return sessionId;
	}
	void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public double getScaleX() {
		return scaleX;
	}
	void setScaleX(double scaleX) {
		this.scaleX = scaleX;
	}
	public double getScaleY() {
		return scaleY;
	}
	void setScaleY(double scaleY) {
		this.scaleY = scaleY;
	}
	public double getOffsetX() {
		return offsetX;
	}
	void setOffsetX(double offsetX) {
		this.offsetX = offsetX;
	}
	public double getOffsetY() {
		return offsetY;
	}
	void setOffsetY(double offsetY) {
		this.offsetY = offsetY;
	}

	void setMode(int mode) {
		this.mode = mode;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getDepth() {
		return depth;
	}
	void setDepth(int depth) {
		this.depth = depth;
	}
	public int getHeight() {
		return height;
	}
	void setHeight(int height) {
		this.height = height;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public boolean isSecure() {
		return secure;
	}
	public void setSecure(boolean secure) {
		this.secure = secure;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public int getTimeout() {
		return timeout;
	}
	public int getBufferSize() {
		return bufferSize;
	}
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}



}
