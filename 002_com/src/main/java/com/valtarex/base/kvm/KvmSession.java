package com.valtarex.base.kvm;

import com.valtarex.base.event.decoder.VideoDecoder;
import com.valtarex.base.event.decoder.VideoDecoderSession;
import com.valtarex.base.event.kvm.KvmSessionListener;
import com.valtarex.base.kvm.video.VideoModel;
import com.valtarex.base.kvm.video.VideoPacketFactory;
import com.valtarex.base.kvm.video.VideoPlayerSession;
import com.valtarex.base.kvm.video.VideoRecorderSession;
import com.valtarex.base.protocol.MousePacketManager;
import com.valtarex.base.protocol.PacketManager;
import com.valtarex.packet.avsp.FontTableMessage;
import com.valtarex.packet.kvm.KvmPacket;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface for kvm sessions. All of the functionality required for the components
 * to interact with the kvm session is represented by the defined methods in
 * this interface.
 *
 */
public interface KvmSession
{
    // public keys to store session information
    public static final String SESSION_STATE = "SESSION_STATE";

    /**
     * Value for the SESSION_STATE key, like the other STATE_ constants.
     */
    public static final String STATE_CONNECTION_FAILED = "CONNECTION_FAILED";
    public static final String RECONNECT_FAIED = "RECONNECT_FAIED";

    /**
     * The stored text "CONNECTION_LOGIN_FAILED" differs from the constant name. Compare with the
     * constant, not with its name.
     */
    public static final String STATE_LOGIN_FAILED = "CONNECTION_LOGIN_FAILED";

    public static final String STATE_LOGIN_SUCESS = "STATE_LOGIN_SUCESS";

    public static final String STATE_LOGIN_SUCESS_BEFORE_VED = "STATE_LOGIN_SUCESS_BEFORE_VED";

    public static final String STATE_INITIALIZING = "INITIALIZING";

    public static final String STATE_CONNECTING = "CONNECTING";

    public static final String STATE_RUNNING = "RUNNING";

    public static final String STATE_CLOSING = "CLOSING";

    public static final String STATE_ALL_CHANNELS_IN_USE = "ALL_CHANNELS_IN_USE";

    public static final String CHANNELS_IN_USE_PREEMPT_ALLOWED = "CHANNELS_IN_USE_PREEMPT_ALLOWED";

    public static final String RECORDING_ACTIVE = "RECORDING_ACTIVE";

    public static final String LOGIN_REASON = "LOGIN_REASON";

    // LOGIN_REASON_VALUES
    public static final String PREEMPT_SHARING_VAL = "PREEMPT_SHARING_VAL";

    public static final String MAIN_USER_VAL = "MAIN_USER_VAL";
    
    // This is the session failing reason code
    public static final String LOGIN_REASON_CODE = "LOGIN_REASON_CODE";
   
    /**
     * Values for the LOGIN_REASON_CODE key.
     */
    public static final String BAD_LOGIN = "BAD_LOGIN";
    public static final String ACCESS_DENIED = "ACCESS_DENIED";
    public static final String IN_USE = "IN_USE";
    public static final String IN_USE_USER_CAN_PREEMPT = "IN_USE_USER_CAN_PREEMPT";
    public static final String SHARING_DENIED = "SHARING_DENIED";
    public static final String SHARING_TIMEOUT = "SHARING_TIMEOUT";
    public static final String VM_LAUNCH_AVAILABLE = "VM_LAUNCH_AVAILABLE";
    

    public static final String LOGIN_RESPONSE = "LOGIN_RESPONSE";

    /**
     * Holds the same string as LOGIN_RESPONSE, so both keys read and write the same property.
     */
    public static final String PRIVILEDGE_RESPONSE = "LOGIN_RESPONSE";
    
    /**
     * AbstractKvmSession moves through these values in order, then between RUNNING and PAUSED.
     */
    static final int VIDEO_STATE_UNINITIALIZED = 0;

    static final int VIDEO_STATE_PENDING = 1;

    static final int VIDEO_STATE_RUNNING = 2;

    static final int VIDEO_STATE_PAUSED = 3;

    static final String CLOSE_STATE = "CLOSE_STATE";

    public static final int CLOSE_SILENTLY = 0;

    public static final int CLOSE_NORMAL = 1;

    /**
     * Values for this key are COLOR_MODE_COLOR and COLOR_MODE_GRAYSCALE.
     */
    public static final String PROP_COLOR_MODE = "KVMColorMode";
    public static final String COLOR_MODE_COLOR = "Color";
    public static final String COLOR_MODE_GRAYSCALE = "GrayScale";

    // KVMColorDepth
    public static final String PROP_COLOR_DEPTH = "KVMColorDepth";    
    public final static String SHARED_USERS="SHARED_USERS";
    public final static String SHARED_USERS_SET="SHARED_USERS_SET";
    public final static String RECON_CAPABLE="RECON_CAPABLE";
    
    public static final String PROP_CHAT_MESSAGE = "CHAT_MESSAGE";
    
    public static final String AVPT_SESSION_RESPONSE = "AVPT_SESSION_RESPONSE"; 
    
    /**
     * Property to indicate if this session should refresh the screen on a checksum error.
     * <p>
     * The session initializes it from the "refreshOnError" system property, if present.
     */
    public static final String PROP_REFRESH_ON_ERROR = "referenceScreenOnChecksumError";
    
    /**
     * Property to indicate a change of the video panel size.
     */
    public static final String	VIDEO_PANEL_SIZE_CHANGED = "VIDEO_PANEL_SIZE_CHANGED";
    
    /**
     * Property to indicate a video size change.
     */
    static final String NOTIFY_VIDEO_SIZECHANGE = "vidSizeChange";
    // change video session to  a property
    public static final String PROP_HAS_FRAME_BOUNDARIES="hasFrameBoundaries";
    
    /**
     * property store an object/data about the type of KVMSession selected by the user. 
     */
      public static final String	SESSION_TYPE= "SESSION_TYPE";
    

      
      /**
       * Constant that will Indicate that the session has been stalled.
       */
      static final String STALL_MODE="stale";
     /**
      *  Indicate that a session has been stalled and is to reconnect.
      */
      static final String STALL_MODE_TO_RECONNECT="stalltoRecon";
      /**
       * Indicate that the session is in reconnection phase.(connection and login)
       */
      static final String RECONNECT_PAHASE="reconnect";
      
      /**
       * Indicate that the session is running now in normal mode
       */
      static final String USERS_MODE= "normal" ;
      

      /**
       * Unlike the mode constants above, this uses the STATE_ naming.
       */
      static final String STATE_RECONNECTING = "RECONNECTING";
    
      /**
       * Resume normal connection from the stall mode.
       */
      static final String RESUME_NORMAL_FROM_STALL_MODE= "Stall_to_Normal";

      /**
       * Start the kvm session's regular operation.
       *
       * @throws IOException Thrown if something goes wrong during the creation of this session
       */
      void startSession()
          throws IOException;

      /**
       * Start the kvm session's video operation.
       *
       * @throws IOException Thrown if something goes wrong during the creation of this session
       */
      void startVideo()
          throws IOException;

      /**
       * Stops the kvm session from running.
       *
       * @throws IOException Thrown if the video can't be stopped correctly.
       */
      void stopVideo()
          throws IOException;

      /**
       * Retrieves status information.
       *
       * @return True if this session is active.
       */
      boolean getIsActive();

      /**
       * Request a refresh of the kvm session's screen.
       *
       * @throws IOException Thrown if the screen can't be refreshed.
       */
      void requestScreenRefresh()
          throws IOException;

      /**
       * Returns a video decoder associated to this session.
       *
       * @param index The index of the video decoder to return.
       * @return The video decoder found at index <code>index</code>.
       */
      VideoDecoder getVideoDecoderAt(int index);

      /**
       * Returns the video decoder session.
       *
       * @return The VideoDecoderSession instance that is responsable of all the video decoder for this session.
       */
      VideoDecoderSession getVideoDecoderSession();

      /**
       * Returns the video model.
       *
       * @return The model used to hold all the information for the video associated to this session.
       */
      VideoModel getVideoModel();
      

      /**
       * Sets the video model.
       * 
       * @param videoModel the video model.
       */
      void setVideoModel(VideoModel videoModel);
      /*
       * Method to get the Mouse request handler.
       *
       */
      MousePacketManager getMouseRequestManager();

      /*
        * Method to get the request handler.
        */
       PacketManager getRequestManager();

      /**
       * Adds an instance of <code>KvmSessionListener</code> to this kvm session.
       *
       * @param kvmSessionListener The listener as an instance of <code>KvmSessionListener</code> to be added to this kvm session.
       */
      void addListener(KvmSessionListener kvmSessionListener);

      /**
       * Removes an instance of <code>KvmSessionListener</code> from this kvm session.
       *
       * @param kvmSessionListener The listener as an instance of <code>KvmSessionListener</code> to be removed from this kvm session.
       */
      void removeListener(KvmSessionListener kvmSessionListener);
      
      /**
       * Fires the session running event to all registered listeners.
       */
      void fireSessionRunning();

      /**
       * Fires the session paused event to all the registered listeners.
       */
      void fireSessionPaused();

      /**
       * Fires the session stopped event to all the registered listeners.
       */
      void fireSessionStopped();
      
      /**
       * Fires the connection closed event to all the registered listeners.
       */
      void fireConnectionClosed();
      
      /**
       * Cleanup data structures.
       */
      public void shutdown();

      /**
       * Fires the session stopping event to all the registered listeners.
       */
      void fireSessionStopping();

      public boolean notifyMissingVideoPacket(int lastSequenceNumber, int sequenceNumber);
      
      /**
       * AbstractKvmSession always returns true.
       */
      public boolean preprocessPacketResend(KvmPacket encryptedPacket);

      /**
       * Returns an int, while getTotalPacketCount returns a long.
       */
      int getProcessedPacketCount();
      
      /**
       * Closes the connection.
       * 
       * @throws IOException 
       *             the exception thrown when the connection cannot be closed properly.
       */
      public void closeConnection() throws IOException;
      
      /**
       * @param key the key to retrieve the property.
       * @return the object associated to the key.
       */
      public Object getProperty(String key);
      /**
       * @param key the key to retrieve the property.
       * @param defaultValue is going to be returned if the property don't exist
       * @return an integer associated to the key.
       */
      public Integer getIntegerProperty(String key, Integer defaultValue);


      /**
       * @param key the key to retrieve the property.
       * @return a String representation of the values associated to the key
       */
      public String getStringProperty(String key);
      

      /**
       * Sets a propery in the map.
       * 
       * @param key the key to retrieve the property.
       * @param value the object to be associated to the key.
       */
      public void setProperty(String key, Object value);
      
      /**
      * Set the specified property for the kvm sessions. If a property changed listener is
      * attached to the session it will be notified.
      * @param key Key of the property
      * @param value Value of the property
      */
     public void setPropertyAndFire(String key, Object value);
     
      /**
       * Fires a property changed event to all the registered listeners.
       * 
       * @param key the name of the property that changed.
       * @param oldValue the old value of the property.
       * @param newValue the new value of the property.
       */
      public void firePropertyChanged(String key, Object oldValue, Object newValue);
      
      /**
       * Send an event to the destinations specified by the arguments.
       * 
       * @param eventCode The code of the event to be sent.
       * @param src The source of the event to be sent.
       * @param viewer The destination of the event to be sent.
       * 
       * @throws IOException Thrown if an error occurs sending the requested event.
       */
      int send(int eventCode, Object src, Object viewer)
          throws IOException;
      
      /**
       * Returns the video packet factory associated with this session.
       * 
       * @return the video packet factory associated with this session.
       */
      VideoPacketFactory getVideoPacketFactory();

      /**
       * AbstractKvmSession only stores this flag.
       */
      boolean isSessionReadOnly();
      void setSessionReadOnly(boolean sessionReadOnly);

	/**
	 * Set the video log streams.
	 * 
	 * @param videoStream
	 *            The output stream to be used to write video packets to.
	 * @throws IOException
	 *             Thrown if the log stream can't be set.
	 */
      void setVideoLogStream(OutputStream videoStream) throws IOException;
      
      /**
       * Holds the session log OutputStream.
       * 
       * @return the OutputStream used for logging in the session.
       */
      OutputStream getSessionLogStream();
      
	/**
	 * Closes video output steams.
	 * 
	 * @throws IOException
	 *             Throws if the streams can't be closed.
	 */
	public void closeVideoLogStream() throws IOException;
      
      /**
       * AbstractKvmSession only stores the stall flag and returns it from isAppInStallMode.
       */
      public void setStallModeState(boolean stallMode);
	
      public boolean isAppInStallMode();
  	
  	/**
  	 * AbstractKvmSession only stores and returns this flag.
  	 */
  	public boolean isRestartMode();

  	public void setRestartMode(boolean restartMode);
  	
  	public long getTotalPacketCount();
	
    public boolean isConTypePrimary();
    
    public void setVideoOverPrimary(boolean isVideoOverPrimary);
    public boolean isVideoOverPrimary();
    
    public int getProtocolMajorVersion();
    public int getProtocolMinorVersion();

    VideoPlayerSession getVideoPlayerSession();
    VideoRecorderSession getVideoRecorderSession();
    
    /**
     * notify the session when to have the RLE active
     */
    public void setRLEDecoderActive();
    
    /**
     * Processes a font table message received by the session.
     * 
     * @param fontTableMessage the received message
     */
    void processFontTableMessage(FontTableMessage fontTableMessage);
    
    /**
     * Pass on the RLE color indexed palette to the session so it can use it where needed
     */
    public void setColorPalette(final int colorTable[]);
    
    
    /**
     * AbstractKvmSession returns its bAppliance field, which it never sets.
     */
    public boolean isAppliance();
  
}
