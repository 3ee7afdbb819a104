/*
 * Declares the control surface of a KVM session: lifecycle calls to start and stop the session and
 * video, access to the video model, decoders, packet managers and virtual input devices, listener
 * and fire methods for session events, log streams, and a key-value property store. The constants
 * are key names and the values that go with them. Video states are ints, while session states are
 * Strings.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.event.KvmSessionListener;
import com.valtarex.kvm.base.protocol.KvmPacket;
import com.valtarex.kvm.base.protocol.MousePacketManager;
import com.valtarex.kvm.base.protocol.PacketManager;
import com.valtarex.kvm.base.util.LogAgentInterface;

import java.awt.event.FocusEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * Title: com.valtarex.kvm - KVMSession
 * </p>
 * <p>
 * Provides the KVMSession concrete class with an interface that can be used
 * to control the interface.
 * </p>
 * 
 */

public interface KvmSession
{
  /**
   * SESSION_STATE is a key name, and the STATE_ strings are its possible values.
   * STATE_LOGIN_FAILED's text carries a CONNECTION_ prefix that its constant name lacks.
   */
  public static final String SESSION_STATE = "SESSION_STATE";
  public static final String STATE_CONNECTION_FAILED = "CONNECTION_FAILED";
  public static final String STATE_LOGIN_FAILED = "CONNECTION_LOGIN_FAILED";
  public static final String STATE_INITIALIZING = "INITIALIZING";
  public static final String STATE_CONNECTING = "CONNECTING";
  public static final String STATE_RUNNING = "RUNNING";
  public static final String STATE_ALL_CHANNELS_IN_USE =
      "ALL_CHANNELS_IN_USE";
  public static final String RECORDING_ACTIVE = "RECORDING_ACTIVE";
  public static final String LOGIN_REASON = "LOGIN_REASON";
  public static final String BAD_LOGIN = "BAD_LOGIN";
  public static final String ACCESS_DENIED = "ACCESS_DENIED";
  public static final String USERPRIV_DENIED = "USERPRIV_DENIED";
  public static final String IN_USE = "IN_USE";
  public static final String SHARING_DENIED = "SHARING_DENIED";
  public static final String SHARING_TIMEOUT = "SHARING_TIMEOUT";

  /**
   * Video states run from 0 to 3 and are kept apart from the String session states above.
   */
  public static final int VIDEO_STATE_UNINITIALIZED = 0;
  public static final int VIDEO_STATE_PENDING = 1;
  public static final int VIDEO_STATE_RUNNING = 2;
  public static final int VIDEO_STATE_PAUSED = 3;

  /**
   * These COLOR_MODE strings are String values, unlike the Integer COLOR_MODE constants in
   * KVMMessages that share part of their names.
   */
  public static final String PROP_COLOR_MODE = "KVMColorMode";
  public static final String COLOR_MODE_COLOR = "Color";
  public static final String COLOR_MODE_GRAYSCALE = "GrayScale";
  public static final String PROP_COLOR_DEPTH = "KVMColorDepth";
  /**
   * The text of PROP_REFRESH_ON_ERROR differs from its constant name, so search for both when
   * tracing it.
   */
  public static final String PROP_REFRESH_ON_ERROR =
      "referenceScreenOnChecksumError";
  public static final String VIDEO_PANEL_SIZE_CHANGED =
      "VIDEO_PANEL_SIZE_CHANGED";
  public static final String PROP_HAS_FRAME_BOUNDARIES =
      "hasFrameBoundaries";

  /**
   * The factory passed here is the one that builds the keyboard support and the mouse support.
   */
  public void initialize(KvmObjectFactory objectFactory);

  /**
   * Starts the KVM session.
   * 
   * @throws IOException
   */
  public void startSession() throws IOException;

  /**
   * Starts the video session.
   * 
   */
  public void startVideo() throws IOException;

  /**
   * Pauses the video session. The video session will not be closed. It is
   * called paused because it may be started again by calling startVideo.
   * 
   */
  public void stopVideo() throws IOException;

  /**
   * KvmSessionAdapter returns true here in every case.
   */
  public boolean getIsActive();

  public void requestScreenRefresh() throws IOException;

  public VideoDecoder getVideoDecoderAt(int col);

  public VideoDecoderSession getVideoDecoderSession();

  public VideoModel getVideoModel();

  public void setVideoModel(VideoModel model);

  public VirtualKeyboard getVirtualKeyboard();

  public VirtualMouse getVirtualMouse();

  public MousePacketManager getMouseRequestManager();

  public PacketManager getRequestManager();

  public void addListener(KvmSessionListener listener);

  public void removeListener(KvmSessionListener listener);

  public void fireSessionRunning();

  public void fireSessionPaused();

  public void fireSessionStopped();

  public void fireConnectionClosed();

  public void shutdown();

  public void fireSessionStopping();

  public void setVideoLogStream(OutputStream logStream) throws IOException;

  public void setSessionLogStream(OutputStream logStream)
      throws IOException;

  public OutputStream getSessionLogStream();

  public void closeVideoLogStream() throws IOException;

  public void closeSessionLogStream() throws IOException;

  /**
   * Takes a range of packet numbers and returns a boolean. KvmSessionAdapter returns false for any
   * range.
   */
  public boolean notifyMissingVideoPacket(int startPacket, int endPacket);

  public boolean preprocessPacketResend(KvmPacket packet);

  public InputStream getVideoStream();

  /**
   * The listener receives video packets, in raw form or with an RLE count and last pixel, as well
   * as size changes.
   */
  public void setMessageListener(KVMProtocolListener messageListener);

  public int getProcessedPacketCount();

  public void closeConnection() throws IOException;

  public void setMouseSupport(SwingMouseSupport mouseLis);

  /**
   * KvmClientKeyListener translates Java key events to USB codes and forwards them to a
   * VirtualKeyboard.
   */
  public void setKeyListener(KvmClientKeyListener keyListener);

  public void setKeyboardSupport(KeyboardSupport keyboardSupport);

  public KeyboardSupport getKeyboardSupport();

  public SwingMouseSupport getMouseSupport();

  /**
   * For passthrough mode, the Session must track which keyboard has input
   * focus so key events can be routed properly.
   * 
   * @param inputFocus
   */
  public void setHasInputFocus(boolean inputFocus);

  /**
   * Values are plain Objects. The typed getters below differ in that only the Integer form takes a
   * default value.
   */
  public void setProperty(String key, Object value);

  public Object getProperty(String key);

  public Integer getIntegerProperty(String key, Integer defaultValue);

  public String getStringProperty(String key);

  public void firePropertyChanged(String key, Object va1, Object val2);

  public void setDebugLog(LogAgentInterface debug);

  public LogAgentInterface getDebugLog();

  /**
   * Takes an int event code and two Object values, the shape of the codes and values in
   * KVMMessages.
   */
  public int send(int event, Object val1, Object val2) throws IOException;

  public VideoPacketFactory getVideoPacketFactory();

  /**
   * called when the keyboard focus is lost after the keyboard has been used
   * 
   * @param e
   */
  public void replaceKeyboard(FocusEvent e);
}
