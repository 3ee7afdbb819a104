/*
 * Sets up a KVM session that plays recorded video rather than talking to a live device. The
 * constructor builds the packet factory, the shared video model, the decoder session, the playback
 * session and its controller. Decoders are created on first request through their getters,
 * registered with addVideoDecoder, and most are pointed at the shared model. The
 * DVR_PLAYER_VIDEO_PLATFORM_TYPE property picks which decoder receives activation and palette
 * calls. closeDVRPlayerKVMSession tears everything down in a fixed order.
 */
package com.valtarex.protocol.dvr.player;

import com.valtarex.base.kvm.AbstractKvmSession;
import com.valtarex.base.kvm.video.TiledIntegerBasedVideoModel;
import com.valtarex.base.kvm.video.VideoPacketFactory;
import com.valtarex.base.kvm.video.VideoPlayerSession;
import com.valtarex.base.kvm.video.VideoRecorderSession;
import com.valtarex.base.protocol.PacketManager;
import com.valtarex.kvm.decoder.FontTablesContainer;
import com.valtarex.kvm.decoder.dvc.Dvc15PacketDecoder;
import com.valtarex.kvm.decoder.dvc.Dvc23PacketDecoder;
import com.valtarex.kvm.decoder.dvc.Dvc7GrayToRGBDecoder;
import com.valtarex.kvm.decoder.dvc.Dvc7ToRGBDecoder;
import com.valtarex.kvm.decoder.jpeg.JpegDecoder;
import com.valtarex.kvm.decoder.rle.RLEVideoDecoder;
import com.valtarex.kvm.decoder.text.TextModeDecoder;
import com.valtarex.packet.avsp.FontTableMessage;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.io.IOException;

public class DVRPlayerKVMSession extends AbstractKvmSession
{
	/** The Constant TRACE_CONTEXT. Value:"DVRReplayKVMSession" */
	private static final String TRACE_CONTEXT = "DVRReplayKVMSession";

	/** The request manager */
	protected PacketManager m_requestManager;
	
	/** The video packet factory */
	protected DVRPlayerVideoPacketFactory m_videoPacketFactory;

	/** DVR Playback session **/
	protected DVRPlaybackSession m_dvrPlaybackSession;
	
	String m_playbackFileName;
	/** The Font Tables Container */
	protected FontTablesContainer m_fontTablesContainer = null;

	/** The TextMode Decoder */
	protected TextModeDecoder m_textDecoder = null;
	
	/** The runlength decoder */
	protected RLEVideoDecoder m_rleVideoDecoder = null;
	
	/**
	 * The controller is also what getVideoPlayerSession returns, so callers that drive playback go
	 * through it.
	 */
	protected  DVRPlayerSessionController dvrPlayerSessionController;
	
	/** The Dvc7 Decoder */
	protected Dvc7ToRGBDecoder m_dvc7Decoder = null;

	/** The Aspeed SOC Decoder */
	protected JpegDecoder m_aspeedDecoder = null;
	
	/** The Dvc7 Grey Decoder */
	protected Dvc7GrayToRGBDecoder m_dvc7grayDecoder = null;

	/** The Dvc15 Packet Decoder */
	protected Dvc15PacketDecoder m_dvc15Decoder = null;

	/** The Dvc23 Packet Decoder */
	protected Dvc23PacketDecoder m_dvc23Decoder = null;
	
	public DVRPlayerKVMSession()
	{
		super();
		init();
	}
	
	/**
	 * The controller takes the playback session, so m_dvrPlaybackSession must be built first.
	 * m_videoModel is set here, before any decoder getter reads it.
	 */
	private void init()
	{
		m_videoPacketFactory = new DVRPlayerVideoPacketFactory(this);
		m_videoModel = new TiledIntegerBasedVideoModel();
		m_videoDecoderSession = new DVRPlayerVideoDecoderSession(this);
		m_dvrPlaybackSession = new DVRPlaybackSession(this);
		dvrPlayerSessionController = new DVRPlayerSessionController(m_dvrPlaybackSession, this);
	}

	public DVRPlaybackSession getDVRPlaybackSession() 
	{
		return m_dvrPlaybackSession;
	}

	@Override
	public void requestScreenRefresh() throws IOException 
	{
	}

	@Override
	public void startSession() throws IOException 
	{
	}

	@Override
	public PacketManager getRequestManager()
	{
		return m_requestManager;
	}

	@Override
	public boolean notifyMissingVideoPacket(int index, int videoid)
	{
		return false;
	}

	@Override
	public VideoPacketFactory getVideoPacketFactory()
	{
		return m_videoPacketFactory;
	}

	@Override
	public int send(int cmdType, Object commandObj, Object controlObj) throws IOException
	{
		return 0;
	}

	@Override
	public int getProtocolMajorVersion()
	{
		return 0;
	}

	@Override
	public int getProtocolMinorVersion()
	{
		return 0;
	}
	
	/**
	 * Created on first use and then shared: the text and RLE decoders subscribe to it as font data
	 * listeners, and processFontTableMessage feeds it.
	 */
	public FontTablesContainer getFontTablesContainer()
	{
		if (m_fontTablesContainer == null)
			m_fontTablesContainer = new FontTablesContainer();
		return m_fontTablesContainer;
	}

	/**
	 * The first call builds, registers, attaches to the model and subscribes the decoder to font
	 * data. Later calls return that same instance.
	 */
	public TextModeDecoder getTextModeDecoder()
	{
		if (m_textDecoder == null)
		{
			m_textDecoder = new TextModeDecoder(false);
			addVideoDecoder(m_textDecoder);
			m_textDecoder.setVideoModel(m_videoModel);
			getFontTablesContainer().addFontDataListener(m_textDecoder);
		}
		return m_textDecoder;
	}
	
	/**
	 * Unlike the other getters, nothing is built while m_videoModel is null, so the result can be
	 * null.
	 */
	public RLEVideoDecoder getRunLengthDecoder()
	{
		if (m_rleVideoDecoder == null && m_videoModel != null)
		{
			m_rleVideoDecoder = new RLEVideoDecoder(m_videoModel, false);
			addVideoDecoder(m_rleVideoDecoder);
			m_rleVideoDecoder.setVideoModel(m_videoModel);
			getFontTablesContainer().addFontDataListener(m_rleVideoDecoder);
		}
		return m_rleVideoDecoder;
	}
	
	public boolean isConTypePrimary()
	{
		return false;
	}

	/**
	 * Playback is stopped first, then the controller is cleaned up, then the decoder session. The
	 * decoder references and super.shutdown are handled only when m_videoDecoderSession is
	 * non-null. That field is nulled here, so a second call only repeats the first two steps. The
	 * decoder getters would rebuild any decoder after this.
	 */
	public void closeDVRPlayerKVMSession()
	{
		Trace.logInfo(TRACE_CONTEXT, "Stopping DVR Player Session");
		if (m_dvrPlaybackSession != null)
		{
			m_dvrPlaybackSession.stopPlaybackSession();
		}
		if(dvrPlayerSessionController != null)
		{
			dvrPlayerSessionController.doCleanUp();
		}
		if (m_videoDecoderSession != null)
		{
			m_videoDecoderSession.stopSession();
			m_dvc15Decoder = null;
			m_dvc23Decoder = null;
			m_dvc7Decoder = null;
			m_dvc7grayDecoder = null;
			if (m_textDecoder != null)
			{
				m_textDecoder.shutDown();
			}
			m_textDecoder = null;
			if (m_rleVideoDecoder != null)
			{
				m_rleVideoDecoder.shutDown();
			}
			m_rleVideoDecoder = null;
			m_videoDecoderSession = null;
			super.shutdown();
		}
	}
	
	public VideoPlayerSession getVideoPlayerSession()
	{
		return dvrPlayerSessionController;
	}
	/**
	 * Same lazy pattern as the text decoder, but without a font-table subscription; the Dvc7, Dvc7
	 * gray and Dvc23 getters below work the same way.
	 */
	public Dvc15PacketDecoder getDvc15Decoder()
	{
		if (m_dvc15Decoder == null)
		{
			m_dvc15Decoder = new Dvc15PacketDecoder();
			addVideoDecoder(m_dvc15Decoder);
			m_dvc15Decoder.setVideoModel(m_videoModel);
		}
		return m_dvc15Decoder;
	}
	
	public Dvc7ToRGBDecoder getDvc7Decoder()
	{
		if (m_dvc7Decoder == null)
		{
			m_dvc7Decoder = new Dvc7ToRGBDecoder();
			addVideoDecoder(m_dvc7Decoder);
			m_dvc7Decoder.setVideoModel(m_videoModel);
		}
		return m_dvc7Decoder;
	}
	
	public Dvc7GrayToRGBDecoder getDvc7GrayDecoder()
	{
		if (m_dvc7grayDecoder == null)
		{
			m_dvc7grayDecoder = new Dvc7GrayToRGBDecoder();
			addVideoDecoder(m_dvc7grayDecoder);
			m_dvc7grayDecoder.setVideoModel(m_videoModel);
		}
		return m_dvc7grayDecoder;
	}
	
	public Dvc23PacketDecoder getDvc23Decoder()
	{
		if (m_dvc23Decoder == null)
		{
			m_dvc23Decoder = new Dvc23PacketDecoder();
			addVideoDecoder(m_dvc23Decoder);
			m_dvc23Decoder.setVideoModel(m_videoModel);
		}
		return m_dvc23Decoder;
	}
	
	@Override
	public VideoRecorderSession getVideoRecorderSession()
	{
		return null;
	}
	
	/**
	 * Registered with the session but, unlike the other decoders, never given the video model
	 * here.
	 */
	public JpegDecoder getASpeedDecoder()
	{
		if (m_aspeedDecoder == null)
		{
			m_aspeedDecoder = new JpegDecoder();
			addVideoDecoder(m_aspeedDecoder);
		}
		return m_aspeedDecoder;
	}
	
	/**
	 * The property is read on every call. With 4 the text decoder is enabled, with 3 the RLE
	 * decoder is activated, and any other value, including the default 0, does nothing. Either
	 * getter also creates its decoder if it does not exist yet.
	 */
	@Override
	public void setRLEDecoderActive()
	{
		int iVideoPlatformType = PropertyManager.getIntProperty("DVR_PLAYER_VIDEO_PLATFORM_TYPE", 0);
		if (iVideoPlatformType == 4)
		{
			getTextModeDecoder().setEnabled(true);
		}
		else 
		{
			if (iVideoPlatformType == 3)
			{
				getRunLengthDecoder().setActive();
			}
		}
	}

	public long getTotalPacketCount() {
		return 0;
	}
	
	@Override
	public void processFontTableMessage(FontTableMessage fontTableMessage) 
	{
		getFontTablesContainer().processFontTableMessage(fontTableMessage);
	}

	/**
	 * Uses the same platform-type choice as setRLEDecoderActive, so the palette reaches only the
	 * decoder that call would switch on.
	 */
	@Override
	public void setColorPalette(int[] data) 
	{
		int iVideoPlatformType = PropertyManager.getIntProperty("DVR_PLAYER_VIDEO_PLATFORM_TYPE", 0);
		if (iVideoPlatformType == 4)
		{
			getTextModeDecoder().setColorPalette(data);
		}
		else 
		{
			if (iVideoPlatformType == 3)
			{
				getRunLengthDecoder().setColorPalette(data);
			}
		}
	}
	
	@Override
	public void setVideoOverPrimary(boolean videoOverPrimary) {
		
		
	}

	@Override
	public boolean isVideoOverPrimary() {
		return false;
		
	}
}
