package com.valtarex.kvm.dvc7.replay;

import com.valtarex.kvm.base.AbstractKvmSession;
import com.valtarex.kvm.base.IntegerBasedVideoModel;
import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.base.VideoPacketFactory;
import com.valtarex.kvm.base.protocol.KvmPacket;
import com.valtarex.kvm.base.protocol.PacketManager;
import com.valtarex.kvm.dvc7.DVCCapturePacket;
import com.valtarex.kvm.dvc7.DVCVideoPacket;
import com.valtarex.kvm.dvc7.EDVCPacket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class is used to create a KVM session using a video input stream that contains
 * DVC packets.
 */
public class DVCReplayKVMSession extends AbstractKvmSession
{
	/**
	 * Packet layout read by readNextPacket; m_packetFormat defaults to PACKET_FORMAT_CAPTUREDVC
	 * and no shown code changes it.
	 */
	public static final int PACKET_FORMAT_RAW = 1;
	public static final int PACKET_FORMAT_EDVC = 2;
	public static final int PACKET_FORMAT_CAPTUREDVC = 3;

	protected PacketManager m_requestManager;
	protected DataInputStream m_inputStream;
	protected DataOutputStream m_outputStream;
	protected SessionInputThread m_inputProcessor;
	protected File m_inputFile;
	protected DVCVideoPacketFactory m_videoPacketFactory;

	protected int m_packetFormat = PACKET_FORMAT_CAPTUREDVC;

	/**
	 * Standard constructor used to create a session.
	 */
	public DVCReplayKVMSession()
	{

		m_videoPacketFactory = new DVCVideoPacketFactory(this);
		m_videoModel = new IntegerBasedVideoModel();
		// The video model and packet factory are set first; the decoder session is built last and
		// starts paused.
		m_videoDecoderSession = new DVCReplayVideoDecoderSession(this);
	}

	/**
	 * Stops the input processor thread.
	 */
	public void reset()
	{
		if (m_inputProcessor != null)
		{
			m_inputProcessor.stopThread();
		}
	}

	public int getPacketFormat()
	{
		return m_packetFormat;
	}

	/**
	 * Not used. Replay sessions do not send commands to the server.
	 */
	public void requestScreenRefresh() throws IOException
	{
	}

	/**
	 * Not used. Replay sessions start processing once IO streams are attached.
	 */
	public void startSession() throws IOException
	{
	}

	/**
	 * Not used. Replay sessions do not send commands of any kind to the server.
	 */
	public int send(int command, Object subCommand, Object commandType) throws IOException
	{
		return 0;
	}

	/**
	 * This method is not implemented for replay sessions.
	 */
	public void setHasInputFocus(boolean value)
	{
	}

   /**
    * Replay cannot re-request lost video, so a missing packet is never recovered.
    */
   public boolean notifyMissingVideoPacket(int timestamp, int offset)
   {
   	return false;
   }

	public void processFile(File file) throws IOException
	{
		try
		{
			m_inputFile = file;
			FileInputStream inputStream = new FileInputStream(m_inputFile);

			// Replay never writes to the server, but the stream setup and PacketManager still need
			// a real output stream, so a temp file takes that role.
			File targetFile = File.createTempFile("kvmsession", "out");
			FileOutputStream outputStream = new FileOutputStream(targetFile);

			this.setIOStreams(inputStream, outputStream);
		}
		catch (IOException e)
		{
			// IOException is rethrown unchanged; any other failure is wrapped so callers see only
			// IOException.
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}

	public void processURL(URL url) throws IOException
	{
		try
		{
			m_inputFile = null;
			URLConnection connection = url.openConnection();
			InputStream inputStream = connection.getInputStream();

			File targetFile = File.createTempFile("kvmsession", "out");
			FileOutputStream outputStream = new FileOutputStream(targetFile);

			this.setIOStreams(inputStream, outputStream);
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Attaches a specific set of IO steams to the session. Once this method has been
	 * called, the session will start processing data byte received from the input
	 * stream.
	 *
	 * @param inputStream the input stream that will contain video data that the session
	 * will convert to frames.
	 *
	 * @param outputStream not used.
	 *
	 * @throws IOException
	 */
	public void setIOStreams(InputStream inputStream, OutputStream outputStream) throws IOException
	{
		m_inputStream = new DataInputStream(inputStream);
		m_outputStream = new DataOutputStream(outputStream);
		try
		{
			// sendRequest is overridden to do nothing, so any request made during replay is
			// dropped.
			m_requestManager = new PacketManager(this, m_outputStream)
			{
				public void sendRequest(KvmPacket request)
				{
				}
			};

			// A thread left over from an earlier stream is only flagged to stop, not joined, so it
			// may still finish one more read on the old stream.
			if (m_inputProcessor != null)
			{
				m_inputProcessor.stopThread();
			}

			m_inputProcessor = new SessionInputThread();
			m_inputProcessor.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	public InputStream getVideoStream()
	{
		return m_inputStream;
	}

	public PacketManager getRequestManager()
	{
		return m_requestManager;
	}

   class SessionInputThread extends Thread
	{
		/**
		 * Set from another thread and not volatile, so the loop may not see the stop request at
		 * once.
		 */
		boolean m_stopThread = false;

	   SessionInputThread()
	   {
	   	   super("DVC Passthrough Session");
	   }
      
	   public void run()
      {
      	try
			{
         	// Let everyone know that we are 'connected'.
	      	fireSessionRunning();
	
	       	// Keep looping until we get an error or thread is stopped
	        	while (!m_stopThread)
	        	{
         		// A null packet means end of data, a short length header, or an IOException
         		// swallowed inside readNextPacket.
         		VideoPacket videoPacket = readNextPacket();
         		// The counter goes up before the null check, so the final end-of-stream read is
         		// counted too.
         		m_receivedPacketCount++;
					if (videoPacket == null)
					{
						// We have reached the end of the file. We need to stop
						// our thread and force the session closed button to be
						// set correctly.
						closeConnection();
						break;
					}

         		getVideoDecoderSession().pushPacket(videoPacket);
        	}
			}
			catch (Throwable e)
			{
		    // Any failure, including one in the decoder, ends the thread silently and does not
		    // call closeConnection.
		    e.printStackTrace();
			}
      }

      public void stopThread()
      {
	   	m_stopThread = true;
	   }
	}

	/**
	 * Returns null at end of stream, on a length below 20, or on any IOException, so a truncated
	 * file ends replay with no error.
	 */
	protected VideoPacket readNextPacket() throws IOException
	{
   	try
   	{
         VideoPacket videoPacket = null;
				if (m_packetFormat == PACKET_FORMAT_CAPTUREDVC)
				{
					// The length prefix counts itself (4 bytes) and the 16-byte header. For
					// example, 1044 gives 1044 - 20 = 1024 bytes of payload.
					int dataLength = m_inputStream.readInt();
					if (dataLength < 20)
					{
						return null;
					}
					byte[] responseHeader = new byte[16];
					m_inputStream.readFully(responseHeader);
					byte[] responseData = readPacketData(dataLength - 20);
					// This may block until a pooled DVCCapturePacket is released, which limits how
					// far reading runs ahead of decoding.
					videoPacket = m_videoPacketFactory.newVideoPacket(DVCCapturePacket.class);
					((DVCCapturePacket)videoPacket).setData(responseHeader, responseData);
         }
				else if (m_packetFormat == PACKET_FORMAT_EDVC)
				{
					int dataLength = m_inputStream.readInt();
					if (dataLength >= 20)
					{
						byte[] responseHeader = new byte[16];
						m_inputStream.readFully(responseHeader);
						byte[] responseData = readPacketData(dataLength - 20);
						// EDVC packets are allocated fresh and are not pooled.
						videoPacket = new EDVCPacket();
						((EDVCPacket)videoPacket).setData(responseHeader, responseData);
					}
					else
					{
						return null;
					}
         	
         }
				else
				{
					// Raw mode has no framing: each packet is whatever one read returns, from 1 to
					// 1024 bytes.
					byte[] buffer = new byte[1024];
					int bytesRead = m_inputStream.read(buffer);
					if (bytesRead != -1)
					{
						videoPacket = new RawDVCVideoPacket();
						((RawDVCVideoPacket)videoPacket).set(buffer, bytesRead);
					}
         }
				
         return videoPacket;
        }
        catch (IOException e)
        {
			 return null;
        }
	}

	/**
	 * Reads in chunks of at most 8192 bytes, so a bad length fails at end of stream instead of
	 * allocating one huge array first. A length of 0 returns an empty array.
	 */
	private byte[] readPacketData(int length) throws IOException
	{
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream data = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0)
		{
			int count = m_inputStream.read(chunk, 0, Math.min(remaining, chunk.length));
			if (count < 0)
			{
				// End of stream before the full length is an error; readNextPacket turns it into
				// null.
				throw new EOFException();
			}
			data.write(chunk, 0, count);
			remaining -= count;
		}
		return data.toByteArray();
	}

	public VideoPacketFactory getVideoPacketFactory()
	{
		return m_videoPacketFactory;
	}

   class RawDVCVideoPacket implements VideoPacket, DVCVideoPacket
   {
   	/**
   	 * The buffer is fixed at 1024 bytes, the same as the raw read buffer, so set() must never be
   	 * given a longer length.
   	 */
   	protected byte[] m_data = new byte[1024];
   	protected int m_dataLength;

   	public void set(byte[] buffer, int length)
   	{
   		System.arraycopy(buffer, 0, m_data, 0, length);
   		m_dataLength = length;
   	}

		/**
		 * @see com.valtarex.kvm.base.VideoPacket#getPacketLength()
		 */
		public int getPacketLength()
		{
			return m_dataLength;
		}

		/**
		 * @see com.valtarex.kvm.base.VideoPacket#getVideoData()
		 */
		public byte[] getVideoData()
		{
			return m_data;
		}

		/**
		 * @see com.valtarex.kvm.base.VideoPacket#getVideoDataLength()
		 */
		public int getVideoDataLength()
		{
			return m_dataLength;
		}

		/**
		 * @see com.valtarex.kvm.dvc7.DVCVideoPacket#getHeight()
		 */
		public int getHeight()
		{
			// Raw frames carry no size information here, so 1024x768 is assumed.
			return 768;
		}

		/**
		 * @see com.valtarex.kvm.dvc7.DVCVideoPacket#getIsBOF()
		 */
		public boolean getIsBOF()
		{
			return false;
		}

		/**
		 * @see com.valtarex.kvm.dvc7.DVCVideoPacket#getIsEOF()
		 */
		public boolean getIsEOF()
		{
			return false;
		}

		/**
		 * @see com.valtarex.kvm.dvc7.DVCVideoPacket#getWidth()
		 */
		public int getWidth()
		{
			return 1024;
		}
   }
}
