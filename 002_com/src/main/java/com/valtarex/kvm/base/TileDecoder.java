package com.valtarex.kvm.base;

import com.valtarex.kvm.base.io.DataSink;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * This class implements VideoDecoder to provide support for TILE packets
 * 
 */
public abstract class TileDecoder implements VideoDecoder, VideoDataListener
{

	/**
	 * Pool of PACKET_LIMIT DataPacket objects filled by the constructor; nothing in this class
	 * takes from or returns to it.
	 */
	protected ArrayList m_availablePacketList = new ArrayList(PACKET_LIMIT);
	protected TileData m_currentTile;
	protected boolean m_debugEnabled = true;
	protected Vector m_tileList = new Vector();

	public TileDecoder()
	{
		this(new ByteBasedVideoModel());
	}

	public TileDecoder(VideoModel model)
	{
		// The model is cleared before this decoder registers as its listener, so the clear reaches
		// no listener through this path.
		m_model = model;
		m_model.clear();
		// create a pool
		for (int i = 0; i < PACKET_LIMIT; i++)
		{
			m_availablePacketList.add(new DataPacket());
		}
		// Registered last, after the pool is filled, so frame callbacks from the model arrive
		// through newFrameAction and the other listener methods.
		m_model.addListener(this);
	}
	
	public void setInsertionPoint(int point)
	{
		m_model.setPointerIndex(point);
	}

	public VideoModel getVideoModel()
	{
		return m_model;
	}

	public void frameCompleteAction() {}

	/**
	 * Called by the model when a new frame starts; restarts the per-frame pixel count and marks
	 * the frame incomplete.
	 */
	public void newFrameAction()
	{
		m_frameCount++;
		m_isFrameComplete = false;
		m_framePixelCount = 0;
	}

	/**
	 * Prepares the decoder and the model for a new frame
	 */
	public void prepareToProcessNewFrame()
	{
		// The model's new-frame event is fired before the write pointer returns to 0, so listeners
		// see the event while the pointer still holds the old position.
		m_firstBofSeen = true;
		m_isFrameComplete = false;
		m_model.fireNewFrameAction();
		m_model.setPointerIndex(0);
	}

	public void videoPropertyChanged() {}

	public void videoSizeChanged(int width, int height) {}

	public void videoRegionUpdated(int x, int y, int width, int height) {}

	public boolean isStreamDecoder()
	{
		return true;
	}

	/**
	 * Set an input stream where the byte data contains protocol messages. A
	 * reader thread passes each chunk read from the stream to push().
	 */
	public void setInputStream(final InputStream inputStream) throws IOException
	{
		// Each chunk is copied into an array of exactly bytesRead bytes, so push receives data
		// that the next read into recvBuffer cannot overwrite.
		new Thread("Decoder Reader")
		{
			public void run()
			{
				try
				{
					byte[] recvBuffer = new byte[4096];
					// A read of 0 bytes is passed on as an empty chunk; the loop ends only at end
					// of stream (-1).
					int bytesRead = inputStream.read(recvBuffer);
					while (bytesRead != -1)
					{
						byte[] s = new byte[bytesRead];
						System.arraycopy(recvBuffer, 0, s, 0, bytesRead);
						push(s, bytesRead);
						bytesRead = inputStream.read(recvBuffer);
					}
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		}.start();
	}

	public InputStream getInputStream()
	{
		return null;
	}

	/**
	 * return the number of pixels in a buffer
	 */
	public int getPixelCount()
	{
		return m_pixelCount;
	}

	/*
	 * return the number of packets processed
	 */
	public int getPacketCount()
	{
		return m_packetCount;
	}

	public int getFramePixelCount()
	{
		return m_framePixelCount;
	}

	/**
	 * return the number of processing steps in the decoder
	 */
	public int getStepCount()
	{
		return m_stepCount;
	}

	public String getLastStepDescription()
	{
		return m_lastStepDescription;
	}

	/**
	 * If the decoder is a byte decoder, total the number of bytes processed
	 */
	public long getByteCount()
	{
		return m_byteCount;
	}

	/**
	 * Reset the counters on the decoder
	 */
	public void resetStats()
	{
		m_byteCount = 0;
		m_pixelCount = 0;
		m_stepCount = 0;
	}

	public boolean isFrameComplete()
	{
		return m_isFrameComplete;
	}

	public int getFrameCount()
	{
		return m_frameCount;
	}

	/**
	 * Waits at most timeout milliseconds, and only when tiles are queued; getNextPacket notifies
	 * this monitor each time it finds the queue empty.
	 */
	public void waitForDecoderInputConsumed(int timeout)
	{
		synchronized (m_decoderInputConsumedMonitor)
		{
			try
			{
				// The check is made while holding the monitor, so a notify from getNextPacket
				// cannot fall between the check and the wait.
				if (m_tileList.size() != 0)
				{
					m_decoderInputConsumedMonitor.wait(timeout);
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	/**
	 * This method is designed only for byte processing decoders. It's used to
	 * push chunks of data for the decoder to process rather than allowing the
	 * decoder to pull data from a stream.
	 */
	public void push(byte[] chunk, int size){}
	public static final int PACKET_LIMIT = 20;
	public static final int NEXT_PACKET_TIMEOUT = 1000;
	protected Object m_decoderInputConsumedMonitor = new Object();
	protected boolean m_firstBofSeen = false;
	protected int m_currentSequenceNum = 0;
	protected int m_currentFrameNum = 0;
	protected boolean m_isFrameComplete = false;
	protected boolean m_startOfFramePending = false;
	protected int m_frameCount = 0;
	protected int m_packetCount = 0;
	protected int m_stepCount = 0;
	protected int m_pixelCount = 0;
	protected int m_framePixelCount = 0;
	protected long m_byteCount = 0;
	protected String m_lastStepDescription;
	protected Object m_packetAddedMonitor = new Object();
	protected Object m_packetRemovedMonitor = new Object();

	/**
	 * Queues a tile for decoding and wakes threads waiting in getNextPacket.
	 */
	public void pushTile(TileData p)
	{
		synchronized(m_tileList) {
			m_tileList.addElement(p);
		}
		synchronized (m_packetAddedMonitor)
		{
			m_packetAddedMonitor.notifyAll();
		}
	}

	/**
	 * @return The next queued TileData, or null if interrupted
	 */
	public TileData getNextPacket()
	{
		try
		{
			// -------------------------------------------------------------------
			// while the vector is empty, wait for a packet to be added
			// -------------------------------------------------------------------
			while (m_tileList.size() == 0)
			{
				// -------------------------------------------------------------------
				// tell anyone wishing to be notified that the vector is empty (they
				// might be waiting for a screen that's complete
				// -------------------------------------------------------------------
				synchronized (m_decoderInputConsumedMonitor)
				{
					m_decoderInputConsumedMonitor.notifyAll();
				}

				// -------------------------------------------------------------------
				// block until someone pushes something on the stack
				// -------------------------------------------------------------------
				synchronized (m_packetAddedMonitor)
				{
					m_packetAddedMonitor.wait(NEXT_PACKET_TIMEOUT);
					continue;
				}

			}
			// -----------------------------------------------------------------------
			// pop the top packet from the vector, and use in further parsing
			// -----------------------------------------------------------------------
			synchronized (m_tileList)
			{
				m_currentTile = (TileData)m_tileList.remove(0);

			}
			// -----------------------------------------------------------------------------
			// the packet has been removed, notify threads that one has been
			// -----------------------------------------------------------------------------
			synchronized (m_packetRemovedMonitor)
			{
				m_packetRemovedMonitor.notifyAll();
			}

			m_packetCount++;
			m_byteCount += m_currentTile.getDataLength();
			return m_currentTile;
		}
		catch (InterruptedException e) {
		}

		// On interrupt, m_tileData is cleared and null is returned; m_currentTile keeps the last
		// tile taken.
		m_tileData = null;
		return m_tileData;
	}

	public void reset()
	{
		getVideoModel().clear();
	}

	protected boolean m_currentPacketIsBof;
	protected boolean m_currentPacketIsEof;
	protected int m_currentPacketSize;
	protected int m_bytesRead;
	protected TileData m_tileData;

	public byte[] getFrameBoundaryCommand() {
		return null;
	}
	
	public abstract int nextStep() throws IOException;

	public DataSink getDataSink()
	{
		return null;
	}


	/**
	 * Always throws; the model can only be set through the constructor.
	 */
	public void setVidelModel(VideoModel model)
	{
		throw new UnsupportedOperationException();
	}
	protected VideoModel m_model;
}
