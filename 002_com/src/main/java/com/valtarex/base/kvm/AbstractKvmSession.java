package com.valtarex.base.kvm;

import com.valtarex.base.event.decoder.VideoDecoder;
import com.valtarex.base.event.decoder.VideoDecoderSession;
import com.valtarex.base.event.kvm.KvmSessionListener;
import com.valtarex.base.kvm.video.VideoModel;
import com.valtarex.base.protocol.MousePacketManager;
import com.valtarex.packet.kvm.KvmPacket;
import com.valtarex.util.log.Trace;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base for KvmSession implementations. It keeps the listeners, a shared property map, the session
 * agents and the video state. Input, bit-rate and log-stream methods are empty here and do nothing
 * unless a subclass overrides them.
 */
public abstract class AbstractKvmSession implements KvmSession
{
    /**
     * Each entry is also registered with m_propertyChangeSupport. This list carries the session
     * events and the support object carries the property events. addListener keeps duplicates out.
     */
    protected List m_listenerList = new ArrayList();

    protected PropertyChangeSupport m_propertyChangeSupport;

    protected VideoDecoderSession m_videoDecoderSession;

    /**
     * startVideo only clears this flag; this class never sets it.
     */
    protected boolean m_setVideoLogStreamPending = false;

    protected VideoModel m_videoModel;

    protected int m_receivedPacketCount;

    protected OutputStream m_logStream;

    /**
     * Whether session logging is enabled.
     */
    public static boolean m_logSession = false;

    /**
     * Property map. Used to share state between components that are using this
     * kvm session.
     */
    protected HashMap m_properties = new HashMap();

    /**
     * Identifier for the current session, taken from the time the class was loaded.
     */
    public static final Long MAC_ID =  System.currentTimeMillis();

    protected OutputStream m_videoLogStream;

    protected boolean m_closeLogFilePending;

    /**
     * Moves from UNINITIALIZED to PENDING on the first decoder added, to RUNNING on
     * fireSessionRunning, and to PAUSED on fireSessionPaused. Nothing in this class sets it back
     * to UNINITIALIZED.
     */
    protected int m_videoState = VIDEO_STATE_UNINITIALIZED;

    /**
     * Utility list, to keep a reference to the list of session agents associated
     * to this session.
     */
    protected ArrayList m_sessionAgentList = new ArrayList();

    /**
     * Only stored and returned here.
     */
    protected boolean m_sessionReadOnly = false;

    /**
     * Creates a new AbstractKvmSession object.
     */
    public AbstractKvmSession()
    {
        // Must be created before the setProperty calls below, because setProperty fires through
        // it.
        m_propertyChangeSupport = new PropertyChangeSupport(this);
        // Starts as FALSE so readers get a Boolean rather than null. A non-null session log stream
        // switches it to TRUE.
        setProperty(RECORDING_ACTIVE, Boolean.FALSE);
        // Boolean.valueOf gives true only for "true", ignoring case, after trimming. Any other
        // text stores FALSE. If the system property is absent, no value is stored.
        String propertyValue = System.getProperty("refreshOnError");
        if (propertyValue != null)
        {
            // if the property exists make sure we set the property with the apropiate type
            setProperty(PROP_REFRESH_ON_ERROR, Boolean.valueOf(propertyValue.trim()));
        }
    }

    // interface KVMSession
    public void addListener(KvmSessionListener kvmSessionListener)
    {
        // A null listener is ignored silently.
        if (kvmSessionListener == null)
        {
            return;
        }
        // contains uses equals. A repeated add is logged and ignored, so no listener gets an event
        // twice.
        if(!m_listenerList.contains(kvmSessionListener))
        {
            m_propertyChangeSupport.addPropertyChangeListener(kvmSessionListener);
            m_listenerList.add(kvmSessionListener);
        }
        else
        {
            Trace.logInfo(TRACE_CONTEXT,"Duplicate add of KVMSessionListener.");
        }
    }

    public void removeListener(KvmSessionListener kvmSessionListener)
    {
        // Detaches from both session and property events. Removing a listener that was never added
        // changes nothing.
        m_listenerList.remove(kvmSessionListener);
        m_propertyChangeSupport.removePropertyChangeListener(kvmSessionListener);
    }

    /**
     * Detaches from property events only. A KvmSessionListener reaching this overload through a
     * PropertyChangeListener reference keeps getting session events.
     */
    public void removeListener(PropertyChangeListener propertyChangeListener)
    {
        m_propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
    }

    public void addSessionAgent(SessionAgent sessionAgent)
    {
        // No null or duplicate check. Agents keep their add order, which is the index used by
        // getSessionAgentAt.
        m_sessionAgentList.add(sessionAgent);
    }

    public void removeSessionAgent(SessionAgent sessionAgent)
    {
        m_sessionAgentList.remove(sessionAgent);
    }

    public SessionAgent getSessionAgentAt(int index)
    {
        // An index outside 0..size-1 throws IndexOutOfBoundsException.
        return (SessionAgent) m_sessionAgentList.get(index);
    }

    public void fireSessionRunning()
    {
        // The state is set before notifying, so listeners already see RUNNING.
        m_videoState = VIDEO_STATE_RUNNING;
        // Listeners are called in registration order on the calling thread. An exception from one
        // stops delivery to the rest.
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            KvmSessionListener kvmSessionListener = (KvmSessionListener)m_listenerList.get(i);
            kvmSessionListener.sessionStarted(this);
        }
    }

    public void fireConnectionClosed()
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            KvmSessionListener kvmSessionListener = (KvmSessionListener)m_listenerList.get(i);
            kvmSessionListener.connectionClosed(this);
        }
    }


    public void fireSessionStopped()
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            KvmSessionListener kvmSessionListener = (KvmSessionListener)m_listenerList.get(i);
            kvmSessionListener.sessionStopped(this);
        }
    }

    public void fireSessionPaused()
    {
        // The state is set before notifying, so listeners already see PAUSED.
        m_videoState = VIDEO_STATE_PAUSED;
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            KvmSessionListener kvmSessionListener = ((KvmSessionListener)m_listenerList.get(i));
            kvmSessionListener.sessionPaused(this);
        }
    }

    /**
     * Closes the connection.
     */
    public void closeConnection()
        throws IOException
    {
    }

    /**
     * Cleanup data structures.
     */
    public void shutdown()
    {
        // This class never assigns m_videoDecoderSession, so a subclass must set it. After
        // shutdown, startVideo, stopVideoDecoders, addVideoDecoder and getVideoDecoderAt throw
        // NullPointerException.
        m_videoModel = null;
        m_videoDecoderSession = null;
    }

    public VideoDecoderSession getVideoDecoderSession()
    {
        return m_videoDecoderSession;
    }

    public VideoDecoder getVideoDecoderAt(int index)
    {
        return m_videoDecoderSession.getDecoderAt(index);
    }

    public VideoModel getVideoModel()
    {
        return m_videoModel;
    }

    public void setVideoModel(VideoModel videoModel)
    {
        m_videoModel = videoModel;
    }

    public boolean getIsActive()
    {
        // Always true in this base class.
        return true;
    }

    public abstract void requestScreenRefresh()
        throws IOException;

    public void sendKeyPress(int keyCode, int modifiers)
    {
    }

    public void sendKeyRelease(int keyCode, int modifiers)
    {
    }

    public void setVideoBitRate(int bitRate)
        throws IOException
    {
    }

    public void startVideo()
        throws IOException
    {
        if (m_setVideoLogStreamPending)
        {
            m_setVideoLogStreamPending = false;
        }
        // The decoders are resumed before listeners hear that the session is running.
        m_videoDecoderSession.resumeSession();
        fireSessionRunning();
    }

    public void stopVideo()
        throws IOException
    {
        // Only stops the decoders. The video state is left unchanged and no event fires.
        stopVideoDecoders();
    }

    public void stopVideoDecoders()
    {
        m_videoDecoderSession.stopSession();
    }

    public void addVideoDecoder(VideoDecoder videoDecoder)
    {
        // A null decoder is ignored and fires no event.
        if (videoDecoder != null)
        {
            m_videoDecoderSession.addDecoder(videoDecoder);
            // Only the first decoder moves the state out of UNINITIALIZED. A RUNNING or PAUSED
            // state is kept.
            if (m_videoState == VIDEO_STATE_UNINITIALIZED)
            {
                m_videoState = VIDEO_STATE_PENDING;
            }
            fireVideoDecoderAdded(videoDecoder);
        }
    }

    public void sendMouseLocation(int x, int y)
    {
    }

    public void sendMouseMotion(int x, int y)
    {
    }

    public void setIsActiveSession(boolean isActiveSession)
    {
    }

    public void sendLeftButtonPress()
    {
    }

    public void sendRigthButtonPress()
    {
    }

    public void fireSessionStopping()
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            KvmSessionListener kvmSessionListener = (KvmSessionListener)m_listenerList.get(i);
            kvmSessionListener.sessionStopping(this);
        }
    }

    public void fireVideoDecoderAdded(VideoDecoder videoDecoder)
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            KvmSessionListener kvmSessionListener = (KvmSessionListener)m_listenerList.get(i);
            kvmSessionListener.videoDecoderAdded(this, videoDecoder);
        }
    }

    public void fireVideoDecoderRemoved(VideoDecoder videoDecoder)
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            KvmSessionListener kvmSessionListener = (KvmSessionListener)m_listenerList.get(i);
            kvmSessionListener.videoDecoderRemoved(this, videoDecoder);
        }
    }

    /**
     * Sets the session log stream to be used to log packets.
     * 
     * @param logStream The log stream to use to create the log file.
     */
	public void setSessionLogStream(OutputStream logStream) throws IOException {
		// set the properties an flags as they are needed.
		if (logStream == null) {
			// A null stream only marks the log for closing. m_logStream, m_logSession and
			// RECORDING_ACTIVE keep their values.
			m_closeLogFilePending = true;
		} else {
			m_logStream = logStream;
			// m_logSession is static, so this turns session logging on for every session in the
			// JVM.
			m_logSession = true;
			m_closeLogFilePending = false;
			setProperty(RECORDING_ACTIVE, Boolean.TRUE);
		}
	}
    
    /**
     * Holds the session log OutputStream.
     * 
     * @return the OutputStream used for logging in the session.
     */
	public OutputStream getSessionLogStream(){
		return m_logStream;
	}
    
	/**
	 * Set the video log streams.
	 * 
	 * @param logStream
	 *            The output stream to be used to write video packets to.
	 * @throws IOException
	 *             Thrown if the log stream can't be set.
	 */
	public void setVideoLogStream(OutputStream logStream) throws IOException {
	}

    /**
	 * Closes video output steams.
	 * 
	 * @throws IOException
	 *             Throws if the streams can't be closed.
	 */
	public void closeVideoLogStream() throws IOException {
	}

	public MousePacketManager getMouseRequestManager()
    {
        return null;
    }

    public boolean preprocessPacketResend(KvmPacket packet)
    {
        // Always true in this base class.
        return true;
    }

    public int getProcessedPacketCount()
    {
        // This class never increments the count; subclasses maintain it.
        return m_receivedPacketCount;
    }

    /**
     * Set the specified property for the kvm sessions. If a property changed listener is
     * attached to the session it will be notified and will receive the old value of the
     * property in the event.
     * @param key Key of the property
     * @param value Value of the property
     */
    public void setProperty(String key, Object value)
    {
        // The old value is passed so PropertyChangeSupport can skip the event when the old and new
        // values are equal and non-null.
        Object oldValue = m_properties.get(key);
        m_properties.put(key, value);
        firePropertyChanged(key, oldValue, value);
    }
    
    /**
     * Set the specified property for the kvm sessions. If a property changed listener is
     * attached to the session it will be notified.
     * @param key Key of the property
     * @param value Value of the property
     */
    public void setPropertyAndFire(String key, Object value)
    {
        m_properties.put(key, value);
        // Passing null as the old value makes the event fire even when the value did not change.
        firePropertyChanged(key, null, value);
    }
    
    

    /**
     * Set the specified property for the kvm sessions without notifying any
     * property changed listener.
     * @param key Key of the property
     * @param value Value of the property
     */
    public void setSilentProperty(String key, Object value)
    {
        Object oldValue = m_properties.get(key);
        // No event fires, so listeners do not see this change.
        m_properties.put(key, value);
    }

    /**
     * Get the property with the specified key.
     * @param key Key for the property to be retrieved
     * @return The property, if the property exists. null otherwise.
     */
    public Object getProperty(String key)
    {
        return m_properties.get(key);
    }

    /**
     * Get the string representation of a property for the specified key.
     * @param key Key of the property to be retrieved
     * @return Returns the String representation of a property, will return null if the property doesn't exist
     */
    public String getStringProperty(String key)
    {
        Object value = m_properties.get(key);
        // Returns null both for a missing key and for a key mapped to null.
        return (value == null) ? null : value.toString();
    }

    /**
     * Returns the property as integer, if the property value is null (or not found), returns the default value.
     * If the property contains an Integer object, return it. If the property does not contain
     * an Integer object the return value is determined by Integer.valueOf(value.toString().trim())
     *
     * @param defaultValue value to return if the property doesn't exist, or if the retrieved object has a null value
     * @return property value as integer
     */
    public Integer getIntegerProperty(String key, Integer defaultValue)
    {
        // Example: "42 " gives 42, and a stored Long 5 gives 5 through its text. "abc" throws
        // NumberFormatException.
        Object value = m_properties.get(key);
        Integer retValue = null;
        if(value == null)
        {
            // defaultValue may be null, and is then returned as is.
            retValue = defaultValue;
        }
        else if(value instanceof Integer)
        {
            retValue = (Integer)value;
        }
        else
        {
            retValue = Integer.valueOf(value.toString().trim());
        }
        return retValue;
    }

    public void firePropertyChanged(String key, Object oldValue, Object value)
    {
        m_propertyChangeSupport.firePropertyChange(key, oldValue, value);
    }

    public boolean isSessionReadOnly()
    {
        return m_sessionReadOnly;
    }

    public void setSessionReadOnly(boolean sessionReadOnly)
    {
        m_sessionReadOnly = sessionReadOnly;
    }
    private static final String TRACE_CONTEXT = "AbstractKvmSession";

    /**
     * These flags are only stored and read here. This class never sets bAppliance, so it stays
     * false unless a subclass sets it.
     */
    protected boolean inStallMode = false;

    protected boolean restartMode = false;

    protected boolean bAppliance = false;

    public void setStallModeState(boolean state)
    {
        inStallMode = state;
    }

    public boolean isAppInStallMode()
    {
        return inStallMode;
    }
    
    public boolean isRestartMode() {
        return restartMode;
    }

    public void setRestartMode(boolean restartMode) {
        this.restartMode = restartMode;
    }
    
    
    public boolean isAppliance(){
    	return bAppliance;
    }
}
