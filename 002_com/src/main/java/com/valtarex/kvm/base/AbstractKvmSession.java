package com.valtarex.kvm.base;

import com.valtarex.kvm.base.event.KvmSessionListener;
import com.valtarex.kvm.base.io.LogableInputStream;
import com.valtarex.kvm.base.protocol.KvmPacket;
import com.valtarex.kvm.base.protocol.MousePacketManager;
import com.valtarex.kvm.base.util.LogAgentInterface;
import com.valtarex.kvm.base.util.LogPrintStream;

import java.awt.event.FocusEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Base session that keeps listeners, properties, video decoders and input support, and notifies
 * listeners on state changes.
 */
public abstract class AbstractKvmSession implements KvmSession
{
	// debug support
	public static boolean m_logSession = false;
	protected OutputStream m_logStream;
	protected OutputStream m_videoLogStream;
	protected boolean m_closeLogFilePending;
	protected boolean m_setVideoLogStreamPending = false;

	/**
	 * Video state set in this class: 0 initially, 1 after the first decoder is added, 2 when
	 * running, 3 when paused.
	 */
	protected int m_videoState = 0;

	protected HashMap m_properties = new HashMap();
	protected SwingMouseSupport m_mouseListener;
	protected KeyboardSupport m_keyboardSupport;
	protected VideoDecoderSession m_videoDecoderSession;
	protected PropertyChangeSupport m_propertyChangeSupport;
	protected Vector m_listenerList = new Vector();
	protected VideoModel m_videoModel;
	protected ArrayList m_sessionAgentList = new ArrayList();
	protected VirtualKeyboard m_virtualKeyboard;
	protected VirtualMouse m_virtualMouse;

	protected int m_receivedPacketCount;
	protected LogAgentInterface m_debugLog = LogPrintStream.getDefaultInstance();
	protected KvmClientKeyListener m_keyListener;
	/**
	 * Taken once from the clock when the class loads, so every session in one JVM shares the
	 * value.
	 */
	public final static Long MAC_ID = System.currentTimeMillis();
	protected LogableInputStream m_logableInputStream;

	public AbstractKvmSession()
	{
		m_propertyChangeSupport = new PropertyChangeSupport(this);
		// Set before the system property check so listeners added later still find a recording
		// flag.
		setProperty("RECORDING_ACTIVE", Boolean.FALSE);

		String wsFlag = System.getProperty("refreshOnError");
		if(wsFlag != null)
		{
			// Any value other than "true" (case-insensitive) yields false.
			setProperty("referenceScreenOnChecksumError", Boolean.valueOf(wsFlag.trim()));
		}
	}

	/**
	 * Pre-initialize the session for use.
	 * @param objectFactory factory used for setting up the KVMSession
	 */
	public void initialize(KvmObjectFactory objectFactory)
	{
		// Keyboard is set before mouse, so listeners receive keyboardSupportSet before
		// mouseSupportSet.
		setKeyboardSupport(objectFactory.getKeyboardSupport(this));
		setMouseSupport(objectFactory.getMouseSupport(this));
	}

	/**
	 * Add the KVMSessionListener to listen for changes in the session. The
	 * listener will receive all property change notifications.
	 * @param listener reference to object to be notified upon session changes
	 */
	public void addListener(KvmSessionListener listener)
	{
		// A duplicate add is logged and ignored, so a listener never receives an event twice.
		if (!m_listenerList.contains(listener))
		{
			m_propertyChangeSupport.addPropertyChangeListener(listener);
			m_listenerList.addElement(listener);
		}
		else
		{
			getDebugLog().println(" Duplicate add of KVMSessionListener.");
		}
	}

	/**
	 * Remove the KvmSessionListener added previously.
	 * @param listener listener to remove.
	 */
	public void removeListener(KvmSessionListener listener)
	{
		m_listenerList.remove(listener);
		m_propertyChangeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Removes a PropertyChangeListener.
	 */
	public void removeListener(PropertyChangeListener l)
	{
		m_propertyChangeSupport.removePropertyChangeListener(l);
	}

	public void replaceKeyboard(FocusEvent e)
	{
		// default implementation is empty
	}

	/**
	 * Add the SessionAgent to the list of session agents to receive notifications
	 * of KVM events.
	 * @param ss session agent to add to the list.
	 */
	public void addSessionAgent(SessionAgent ss)
	{
		m_sessionAgentList.add(ss);
	}

	/**
	 * Remove the SessionAgent from the list of session agents to receive
	 * notifications of KVM events.
	 * @param ss session agent to remove from the list.
	 */
	public void removeSessionAgent(SessionAgent ss)
	{
		m_sessionAgentList.remove(ss);
	}

	/**
	 * Return the SessionAgent at the specified index in the agent list data.
	 * @param index index of data to access
	 */
	public SessionAgent getSessionAgentAt(int index)
	{
		return (SessionAgent) m_sessionAgentList.get(index);
	}

	public void fireSessionRunning()
	{
		// Running state is set before the virtual devices are reattached and listeners are told,
		// so listeners see state 2.
		m_videoState = 2;
		if (m_mouseListener != null)
		{
			m_mouseListener.setVirtualMouse(getVirtualMouse());
		}
		if (m_keyListener != null)
		{
			m_keyListener.setVirtualKeyboard(getVirtualKeyboard());
		}

		for (int i = 0; i < m_listenerList.size(); i++)
		{
			((KvmSessionListener) m_listenerList.elementAt(i)).sessionStarted(this);
		}
	}

	/**
	 * Notifies the listeners that the session connection has been closed.
	 */
	public void fireConnectionClosed()
	{
		for (int i = 0; i < m_listenerList.size(); i++)
		{
			((KvmSessionListener) m_listenerList.elementAt(i)).connectionClosed(this);
		}
	}

	public abstract void requestScreenRefresh() throws IOException;

	public void closeConnection() throws IOException
	{
		// default implementation is empty
		// subclasses may overwrite this.
	}

	public void fireSessionStopped()
	{
		for (int i = 0; i < m_listenerList.size(); i++)
		{
			((KvmSessionListener) m_listenerList.elementAt(i)).sessionStopped(this);
		}
	}

	public void fireSessionPaused()
	{
		m_videoState = 3;

		for (int i = 0; i < m_listenerList.size(); i++)
		{
			((KvmSessionListener) m_listenerList.elementAt(i)).sessionPaused(this);
		}
	}

	public void fireKeyboardSupportSet(KeyboardSupport oldVal, KeyboardSupport newVal)
	{
		for (int i = 0; i < m_listenerList.size(); i++)
		{
			((KvmSessionListener) m_listenerList.elementAt(i)).keyboardSupportSet(this, oldVal, newVal);
		}
	}

	public void fireMouseSupportSet(SwingMouseSupport oldVal, SwingMouseSupport newVal)
	{
		for (int i = 0; i < m_listenerList.size(); i++)
		{
			((KvmSessionListener) m_listenerList.elementAt(i)).mouseSupportSet(this, oldVal, newVal);
		}
	}

	public void shutdown()
	{
		// shutting down
		m_videoModel = null;
		m_videoDecoderSession = null;
	}

	public void sendKeyPress(int k, int mod)
	{
	}

	public void sendKeyRelease(int k, int mod)
	{
	}

	public void setVideoBitRate(int bitrate) throws IOException
	{
	}

	public void connect(String connectionTarget) throws IOException
	{
		fireSessionRunning();
	}

	/**
	 * Returns The single VideoDecoderSession instance. 
	 * @return VideoDecoderSession object
	 */
	public VideoDecoderSession getVideoDecoderSession()
	{
		return m_videoDecoderSession;
	}

	/**
	 * Returns the VideoDecoder object with corresponding window Id.
	 * @param windowId Id of the desired window
	 * @return VideoDecoder object
	 */
	public VideoDecoder getVideoDecoderAt(int windowId)
	{
		// Throws NullPointerException when no decoder session has been set.
		return m_videoDecoderSession.getDecoderAt(windowId);
	}

	/**
	 * Get reference to the VideoModel.
	 * @return reference to VideoModel
	 */
	public VideoModel getVideoModel()
	{
		return m_videoModel;
	}

	/**
	 * Set reference to VideoModel.
	 * @param model reference to VideoModel
	 */
	public void setVideoModel(VideoModel model)
	{
		m_videoModel = model;
	}

	public void startVideo() throws IOException
	{
		// A video log stream deferred earlier is applied before decoding resumes.
		if (m_setVideoLogStreamPending)
		{
			setVideoLogStream(m_videoLogStream);
			m_setVideoLogStreamPending = false;
		}

		// Requires a decoder session; throws NullPointerException if none has been set.
		m_videoDecoderSession.resumeSession();

		fireSessionRunning();
	}

	public void setIsActiveSession(boolean val)
	{
	}

	public void stopVideo() throws IOException
	{
		stopVideoDecoders();
	}

	public void stopVideoDecoders()
	{
		m_videoDecoderSession.stopSession();
	}

	public boolean getIsActive()
	{
		return true;
	}

	public void addVideoDecoder(VideoDecoder decoder)
	{
		m_videoDecoderSession.addDecoder(decoder);
		// Only moves from the initial state; a running or paused session keeps its state when more
		// decoders are added.
		if (m_videoState == 0)
		{
			m_videoState = 1;
		}
		fireVideoDecoderAdded(decoder);
	}

	/**
	 * Return the VirtualKeyboard for this session.
	 */
	public VirtualKeyboard getVirtualKeyboard()
	{
		return m_virtualKeyboard;
	}

	/**
	 * Set the VirtualKeyboard for this session.
	 */
	public void setVirtualKeyboard(VirtualKeyboard k)
	{
		m_virtualKeyboard = k;
	}

	public void sendLeftButtonPress()
	{
	}

	public void sendMouseLocation(int x, int y)
	{
	}

	public void sendMouseMotion(int x, int y)
	{
	}

	public void sendRigthButtonPress()
	{
	}

	/**
	 * Return the VirtualMouse for this session.
	 */
	public VirtualMouse getVirtualMouse()
	{
		return m_virtualMouse;
	}

	public void setVirtualMouse(VirtualMouse virtualMouse)
	{
		m_virtualMouse = virtualMouse;
	}

	public void fireSessionStopping()
	{
		for (int i = 0; i < m_listenerList.size(); i++)
		{
			((KvmSessionListener) m_listenerList.elementAt(i)).sessionStopping(this);
		}
	}

	public void fireVideoDecoderAdded(VideoDecoder videoDecoder)
	{
		for (int i = 0; i < m_listenerList.size(); i++)
		{
			((KvmSessionListener) m_listenerList.elementAt(i)).videoDecoderAdded(this, videoDecoder);
		}
	}

	public void fireVideoDecoderRemoved(VideoDecoder videoDecoder)
	{
		for (int i = 0; i < m_listenerList.size(); i++)
		{
			((KvmSessionListener) m_listenerList.elementAt(i)).videoDecoderRemoved(this, videoDecoder);
		}
	}

	/**
	 * Sets the KvmSession log stream for this session recording.
	 * @param out OutputStream object
	 */
	public void setSessionLogStream(OutputStream out) throws IOException
	{
		// disable log for current session.
		if (out == null)
		{
			// A null stream only marks the log for closing; the stream, the static flag and the
			// recording property are left as they are.
			m_closeLogFilePending = true;
		}
		else
		{
			m_logStream = out;
			// Static flag, so enabling a log here turns on logging for every session.
			m_logSession = true;
			m_closeLogFilePending = false;
			setProperty("RECORDING_ACTIVE", Boolean.TRUE);
		}
	}

	/**
	 * Returns the KvmSession log stream.
	 * @return log OutputStream
	 */
	public OutputStream getSessionLogStream()
	{
		return m_logStream;
	}

	/**
	 * Sets the video log stream for this session.
	 * @param out OutputStream object
	 */
	public void setVideoLogStream(OutputStream out) throws IOException
	{
	}

	/**
	 * Close the video log stream for this session.
	 */
	public void closeVideoLogStream() throws IOException
	{
		if (m_logableInputStream != null)
		{
			m_logableInputStream.closeOutputStream();
		}
	}

	/**
	 * Stop the currently recording KvmSession log stream
	 */
	public void closeSessionLogStream()
	{

	}

	public void setKeyListener(KvmClientKeyListener kListener)
	{
		m_keyListener = kListener;
		// A null listener throws NullPointerException here, after the field has already been
		// replaced.
		m_keyListener.setVirtualKeyboard(getVirtualKeyboard());
	}

	public MousePacketManager getMouseRequestManager()
	{
		// default implementation returns null
		return null;
	}

	public void setMessageListener(KVMProtocolListener listener)
	{
		// default implementation is empty
	}

	/**
	 * Accessor for processed packets count.
	 */
	public int getProcessedPacketCount()
	{
		return m_receivedPacketCount;
	}

	/**
	 * @param keyboardSupport the keyboardSupport to set
	 */
	public void setKeyboardSupport(KeyboardSupport keyboardSupport)
	{
		KeyboardSupport old = m_keyboardSupport;
		m_keyboardSupport = keyboardSupport;
		// A null argument throws NullPointerException after the field has already been replaced,
		// and no event is sent.
		m_keyboardSupport.setKVMSession(this);
		fireKeyboardSupportSet(old, m_keyboardSupport);
	}

	/**
	 * @param mouseListener the mouse support to set
	 */
	public void setMouseSupport(SwingMouseSupport mouseListener)
	{
		SwingMouseSupport old = m_mouseListener;
		if (old != null)
		{
			// The previous support is unregistered before the replacement is stored, so the two
			// are never active together.
			old.unregister();
		}
		m_mouseListener = mouseListener;
		// The current virtual mouse is attached now; fireSessionRunning attaches it again in case
		// it changes later.
		m_mouseListener.setVirtualMouse(this.getVirtualMouse());
		fireMouseSupportSet(old, mouseListener);
	}

	/**
	 * @return the keyboardSupport
	 */
	public KeyboardSupport getKeyboardSupport()
	{
		return m_keyboardSupport;
	}

	/**
	 * @return the mouse support object
	 */
	public SwingMouseSupport getMouseSupport()
	{
		return m_mouseListener;
	}

	/**
	 * Perform default KVM packet resend pre-processing.
	 * @param packet KVM packet to process
	 * @return should packet be resent
	 */
	public boolean preprocessPacketResend(KvmPacket packet)
	{
		// default implementation always returns true
		return true;
	}

	/**
	 * Set property value
	 * @param name property name
	 * @param value property value
	 */
	public void setProperty(String name, Object value)
	{
		Object oldValue = m_properties.get(name);
		m_properties.put(name, value);
		// PropertyChangeSupport sends nothing when the old and new values are equal and not both
		// null.
		firePropertyChanged(name, oldValue, value);
	}

	/**
	 * Performs the same operations that setProperty does, except it does not
	 * fire the property change event.
	 * @param name the name of the property
	 * @param value the value of the property
	 */
	public void silentSetProperty(String name, Object value)
	{
		// Unlike setProperty, the old value is read but never used and no event is sent.
		Object oldValue = m_properties.get(name);

		m_properties.put(name, value);
	}

	/**
	 * Get property value
	 * @param name property name
	 * @return property value
	 */
	public Object getProperty(String name)
	{
		return m_properties.get(name);
	}

	/**
	 * Get String property value
	 * @param name property name
	 * @return string property value
	 */
	public String getStringProperty(String name)
	{
		Object o = m_properties.get(name);
		// A missing key and a key stored with a null value both return null.
		return (o == null) ? null : o.toString();
	}

	/**
	 * Accessor for Integer property with default value.
	 * @param name property name
	 * @param defaultValue default value to use if property not set.
	 */
	public Integer getIntegerProperty(String name, Integer defaultValue)
	{
		Object o = m_properties.get(name);
		Integer v = null;
		if (o == null)
		{
			v = defaultValue;
		}
		else if (o instanceof Integer)
		{
			v = (Integer) o;
		}
		else
		{
			// Non-Integer values are parsed from their trimmed text, so " 42 " gives 42; text that
			// is not an integer throws NumberFormatException.
			v = Integer.valueOf(o.toString().trim());
		}
		return v;
	}

	/**
	 * Fire property changed for the session.
	 */
	public void firePropertyChanged(String name, Object oldValue, Object newValue)
	{
		m_propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
	}

	/**
	 * @return the debugLog
	 */
	public LogAgentInterface getDebugLog()
	{
		return m_debugLog;
	}

	/**
	 * @param debugLog the debugLog to set
	 */
	public void setDebugLog(LogAgentInterface debugLog)
	{
		m_debugLog = debugLog;
	}
}
