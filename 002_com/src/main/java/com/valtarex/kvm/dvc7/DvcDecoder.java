/*
 * Decodes a DVC byte stream into an integer video model, one command per nextStep call. The top
 * three bits of each command byte pick the operation: skip unchanged pixels, copy from the row
 * above, repeat the left pixel, or write a two-color pattern. Any other value has the high bit set
 * and goes to the subclass's processMPCommand. All reads share m_packetData, m_bytesRead and
 * m_currentDVCPacket. When a packet runs out mid-command the session is asked for the next one,
 * and decoding relies on those fields being replaced as setupForNewPacket does.
 */
package com.valtarex.kvm.dvc7;

import com.valtarex.kvm.base.IntegerBasedVideoModel;
import com.valtarex.kvm.base.PacketDecoder;
import com.valtarex.kvm.base.VideoDataListener;
import com.valtarex.kvm.base.VideoModel;
import com.valtarex.kvm.base.VideoPacket;

import java.io.IOException;

public abstract class DvcDecoder extends PacketDecoder implements VideoDataListener

{
	private static final boolean TRACK_LAST_TWO_COLORS = false;
	
	protected static final byte NC = (byte)(0x00);
	protected static final byte CA = (byte)(0x40);
	protected static final byte CL = (byte)(0x20);
	protected static final byte MS = (byte)(0x60);
	protected static final byte MP = (byte)(0x80);
	protected static final byte CMD_MASK = (byte)(0xE0);
	
	protected DVCVideoPacket m_currentDVCPacket;
	
	/**
	 * The low five bits of a run command hold run-length bits, and each extension byte adds five
	 * more (see getRunLength).
	 */
	protected static final byte RC_MASK = (byte)(0x1F);
	protected static final byte RC_SIZE = (byte)5;

	/**
	 * Reused buffers for the four pattern pixels of an MS command and the seven pixels of each
	 * extension byte.
	 */
	int [] m_msData = new int[4];
	int [] m_mseData = new int[7];
	protected int [] m_colorMap;
	protected boolean m_dvcType4 = true;
	protected byte m_clearColor = (byte)0x00;
	
	protected int m_lastColor;
	protected int m_secondToLastColor;
	protected boolean m_lastTwoPixelsFound = false;
	
	public DvcDecoder()
	{
	}
	
	public void setVideoModel(VideoModel model)
	{
		// Any model that is not an IntegerBasedVideoModel fails this cast; the decoder also
		// registers itself for the model's events.
		m_model = (IntegerBasedVideoModel)model;
		m_model.addListener(this);
	}
	
	public boolean hasColorMap()
	{
		return m_colorMap != null;
	}
	
	public int getColorMapLength()
	{
		return m_colorMap.length;
	}

	/**
	 * Indices outside the color map yield 0 rather than throwing.
	 */
	public int lookupPixel(int i)
	{
		int rc = 0;
		if (i >= 0 && i < m_colorMap.length)
		{
			rc = m_colorMap[i];
		}
		return rc;
	}

	/**
	 * Opaque ARGB colors are negative ints, so they pass the length check, and the mask then drops
	 * the alpha byte. Non-negative values of 2^24 or more return -1, and colors absent from the
	 * table return its fill value 0.
	 */
	public int lookupColorIndex(int color)
	{
		int rc;
		short [] reverseColorLookupTable = DvcIndexColorModel.getReverseColorLookupTable();
		if(color < reverseColorLookupTable.length)
		{
			rc =  reverseColorLookupTable[color&0x00FFFFFF];
		}
		else
		{
			rc =  -1;
		}
		return rc;
	}
	
	public void setColorMapColor(int i, int color)
	{
		m_colorMap[i] = color;
	}
	
	/**
	 * Returns how many pixels the command advanced. It returns -1 when the packet has no data, or
	 * 0 when the session hands over a non-DVC packet. An IOException follows if no unread byte
	 * remains even after asking for the next packet.
	 */
	public int nextStep() throws IOException
	{
		int changeInCount = 0;
		int startingPixelCount = m_pixelCount;
		
		if (m_model.getDataMode() != 1)
		{
			m_model.resetDataMode();
		}
				
		m_packetData = m_currentDVCPacket.getVideoData();
		if (m_packetData == null || m_bytesRead >= m_currentDVCPacket.getVideoDataLength())
		{
			m_videoDecoderSession.getNextPacket();
			
			VideoPacket packet = m_videoDecoderSession.getCurrentVideoPacket();
			if (!(packet instanceof DVCVideoPacket)) 
			{
				return 0;
			}
		}
		if (m_packetData == null)
		{
			changeInCount = -1;
		}
		else
		{			
			if (m_startOfFramePending)
			{
				prepareToProcessNewFrame();
				m_startOfFramePending = false;
			}
			if (m_bytesRead >= m_currentDVCPacket.getVideoDataLength())
			{
				throw new IOException("Index out of bounds: "+m_bytesRead+" >= "+m_currentDVCPacket.getVideoDataLength());
			}
			byte cmd = m_packetData[m_bytesRead++];
			m_byteCount++;
			
			// Clearing the run-length bits leaves the opcode. NC, CA, CL and MS are 0x00 to 0x60,
			// and every other opcode has bit 0x80 set, so it reaches processMPCommand.
			byte realCmd = (byte)(cmd & ~RC_MASK);
			switch (realCmd)
			{
				case NC:
					processNCCommand(cmd);
					break;
				case CA:
					processCACommand(cmd);
					break;
				case CL:
					processCLCommand(cmd);
					break;
				case MS:
					processMSCommand(cmd);
					break;
				default:
					if ((cmd & MP) != 0)
					{
						processMPCommand(cmd);
					}
					break;
			}
			m_stepCount++;

			// a packet fetched during this step may have started a new frame
			if (m_startOfFramePending)
			{
				prepareToProcessNewFrame();
				m_startOfFramePending = false;
			}
			changeInCount = m_pixelCount - startingPixelCount;
		}		
		return changeInCount;
	}
	
	abstract void processMPCommand(int cmd);
	
	void processNCCommand(int cmd)
	{
		int runCodeCount = getRunLength(cmd);
		
		m_pixelCount += runCodeCount;
		m_framePixelCount += runCodeCount;

		if (m_debugEnabled)
		{
			m_lastStepDescription = "" + m_stepCount + ") No Change (length=" + runCodeCount + ")";
		}
		// Skipped pixels keep whatever values they already hold; only the pointer and counters
		// move.
		m_model.setPointerIndex(m_model.getPointerIndex() + runCodeCount);
	}

	void processCACommand(int cmd)
	{
		int runCodeCount = getRunLength(cmd);		
		// The source is the pixel one row above the write pointer. On the first row this index is
		// negative, so no copy is made, though the counters still advance by the run.
		int pixIndex = m_model.getPointerIndex() - m_model.getPixelArrayWidth();
		
		m_pixelCount += runCodeCount;
		m_framePixelCount += runCodeCount;
		if (pixIndex >= 0)
		{
			m_model.copyPixels(pixIndex, runCodeCount);
		}
		else if (m_debugEnabled)
		{
			m_lastStepDescription = "" + m_stepCount + ") Copy Above on first line ignored (length=" + runCodeCount + ")";
		}
		
		if (m_debugEnabled)
		{
			m_lastStepDescription = "" + m_stepCount + ") Copy Above (length=" + runCodeCount + ")";
		}
	}

	void processCLCommand(int cmd)
	{
		int runCodeCount = getRunLength(cmd);
		
		m_pixelCount += runCodeCount;
		m_framePixelCount += runCodeCount;
		
		if (m_debugEnabled)
		{
			m_lastStepDescription = "" + m_stepCount + ") Copy Left (length=" + runCodeCount + ")";
		}
		int leftPixelIndex = m_model.getPointerIndex() - 1;
		// At the very first pixel there is no left neighbour, so the run is filled with 0.
		int color = (leftPixelIndex < 0) ? 0 : m_model.getPixelAt(leftPixelIndex);
		m_model.fillPixels(color, runCodeCount);
	}

	
	void processMSCommand(int cmd)
	{
		// Search for last and second to last color
		int last, secondToLast;
		{
			// last is the pixel just left of the pointer, or 0 when that is out of range. The
			// backward scan starts at that same pixel and takes the first differing color as
			// secondToLast. If the whole prefix is one color, both stay equal.
			int lastPixelIndex = m_model.getPointerIndex() - 1;
			int color = (lastPixelIndex < 0 || lastPixelIndex >= m_model.getDataLength()) ? 0 : m_model.getPixelAt(lastPixelIndex);
			last = secondToLast = color;
			int limit = m_model.getPointerIndex() - 1 < m_model.getDataLength() ? m_model.getPointerIndex() - 1 : m_model.getDataLength() - 1;
			
			for (int i = limit; i >= 0; --i)
			{
				color = m_model.getPixelAt(i);
				if (color != last)
				{
					secondToLast = color;
					break;
				}
			}
		}		
		// process the pattern
		m_msData[0] = (cmd & 0x08) != 0 ? secondToLast : last;
		// Bits 3 to 0 choose the four pixels in order, and a set bit takes secondToLast. For
		// example, cmd 0x6A gives second, last, second, last, and its clear 0x10 bit means no
		// extension bytes follow.
		m_msData[1] = (cmd & 0x04) != 0 ? secondToLast : last;
		m_msData[2] = (cmd & 0x02) != 0 ? secondToLast : last;
		m_msData[3] = (cmd & 0x01) != 0 ? secondToLast : last;
		
		m_model.setPixel(m_msData);		
		m_pixelCount += 4;
		m_framePixelCount += 4;
		// Each extension byte supplies seven more pixels from bits 6 to 0, and its bit 7 says
		// whether another byte follows.
		if ((cmd & 0x10) != 0)
		{
			int extraCount = 0;
			int ext;
			
			do
			{
				// At the end of the packet, a type-4 stream not at end of frame continues in the
				// next packet. The extension stops if that packet starts a new frame or the stream
				// has ended. A non-DVC packet abandons the command without setting the debug
				// description.
				if (m_bytesRead >= m_currentDVCPacket.getVideoDataLength())
				{
					// If we reached end of packet, check to see if we are done
					// dvctype >= 4, the decoder will wait for next packet
					if (m_dvcType4 && !m_currentDVCPacket.getIsEOF())
					{
						m_videoDecoderSession.getNextPacket();
						
						VideoPacket packet = m_videoDecoderSession.getCurrentVideoPacket();
						if (!(packet instanceof DVCVideoPacket))
						{
							return;
						}
						if (m_startOfFramePending)
						{
							break;
						}
					}
					else
						break;
				}
				
				if (m_packetData == null || m_bytesRead >= m_currentDVCPacket.getVideoDataLength())
				{
					break;
				}
				ext = m_packetData[m_bytesRead++];
				m_mseData[0] = (ext & 0x40) != 0 ? secondToLast : last;
				m_mseData[1] = (ext & 0x20) != 0 ? secondToLast : last;
				m_mseData[2] = (ext & 0x10) != 0 ? secondToLast : last;
				m_mseData[3] = (ext & 0x08) != 0 ? secondToLast : last;
				m_mseData[4] = (ext & 0x04) != 0 ? secondToLast : last;
				m_mseData[5] = (ext & 0x02) != 0 ? secondToLast : last;
				m_mseData[6] = (ext & 0x01) != 0 ? secondToLast : last;
				
				m_pixelCount += 7;
				m_framePixelCount += 7;
				extraCount += 7;

				m_model.setPixel(m_mseData);
				
			} while ((ext & 0x80) != 0);
						
			if (m_debugEnabled)
			{
				m_lastStepDescription = "" + m_stepCount + ") MS (length=" + (4 + extraCount) + ")";
			}
		}
		else if (m_debugEnabled)
		{
			m_lastStepDescription = "" + m_stepCount + ") MS (length=" + 4 +")";
		}
	}

	/**
	 * Builds the run from the command's low five bits plus up to four following bytes with the
	 * same opcode, each shifted five bits higher. For example, NC 0x03 followed by 0x02 gives 3 |
	 * 2<<5 = 67. A same-opcode byte is always consumed as an extension, so two separate runs of
	 * one type cannot sit back to back. Returns 0 if a non-DVC packet arrives or a fetched packet
	 * begins a new frame.
	 */
	int getRunLength(int cmd)
	{
		byte realCmd = (byte)(cmd & ~RC_MASK);

		int rc = (cmd & RC_MASK);
		int loopCount = 1;
		int moreBytes;
		int tempInt;
		
		// Already at the end of the packet: at end of frame only the five low bits count;
		// otherwise reading resumes in the next packet.
		if (m_bytesRead >= m_currentDVCPacket.getVideoDataLength())
		{
			if (m_currentDVCPacket.getIsEOF())
			{
				return rc;
			}
			else
			{
				m_videoDecoderSession.getNextPacket();
			}
		
			VideoPacket packet = m_videoDecoderSession.getCurrentVideoPacket();
			if (!(packet instanceof DVCVideoPacket)) 
			{
				return 0;
			}
		}
		
		while (loopCount < 5)
		{
			if (m_packetData == null || m_bytesRead >= m_currentDVCPacket.getVideoDataLength())
			{
				break;
			}
			moreBytes = m_packetData[m_bytesRead];
			if ((byte)(moreBytes & CMD_MASK) != realCmd)
			{
				break;
			}
			m_bytesRead++;
			m_byteCount++;

			tempInt = moreBytes & RC_MASK;
			tempInt <<= (RC_SIZE * loopCount);
			rc |= tempInt;
			loopCount++;
			
			if (m_bytesRead >= m_currentDVCPacket.getVideoDataLength())
			{
			
				// If we reached end of packet, check to see if we are done
				// dvctype >= 4, the decoder will wait for next packet
				if(m_dvcType4 && !m_currentDVCPacket.getIsEOF())
				{
					m_videoDecoderSession.getNextPacket();
					VideoPacket packet = m_videoDecoderSession.getCurrentVideoPacket();
					if (!(packet instanceof DVCVideoPacket)) 
					{
						return 0;
					}
					if (m_startOfFramePending)
					{
						return 0;
					}
				}
				else
					break;
			}
		}
		return rc;
	}
	
	/**
	 * Restarts reading at the new packet's first byte and resizes the model when the packet's
	 * dimensions differ. A width or height outside 1 to 4096 is logged, and the old size is kept.
	 */
	public void setupForNewPacket(VideoPacket currentPacket, boolean startOfFrame, boolean endOfFramePending)
	{
		m_currentDVCPacket = (DVCVideoPacket)currentPacket;
		m_packetData = m_currentDVCPacket.getVideoData();
		m_bytesRead = 0;
		m_startOfFramePending = startOfFrame;

		if (m_model.getPixelArrayWidth() != m_currentDVCPacket.getWidth() || m_model.getPixelArrayHeight() != m_currentDVCPacket.getHeight())
		{
			int w = m_currentDVCPacket.getWidth();
			int h = m_currentDVCPacket.getHeight();
			
			if (w <= 0 || w > 4096 || h <= 0 || h > 4096)
			{
				String msg = "Bad video frame size: "+w+" x "+h;
				System.out.println(msg);
				if (m_debugEnabled && m_componentLog != null)
				{
					m_componentLog.logMessage(msg, null);
				}
			}
			else
			{
				if (m_debugEnabled && m_componentLog != null)
				{
					m_componentLog.logMessage(
							"Video size change: new (" +
							m_currentDVCPacket.getWidth() + "x" + m_currentDVCPacket.getHeight() +
							"), old( " + m_model.getPixelArrayWidth() + "x" + m_model.getPixelArrayHeight () + ")",
							null);
				}
				
				m_model.setVideoSize(m_currentDVCPacket.getWidth(), m_currentDVCPacket.getHeight());
			}
		}

		if (m_debugEnabled && m_componentLog != null)
		{
			m_componentLog.logMessage(
					" Next packet size(" +
					m_currentDVCPacket.getVideoDataLength() + ") BOF(" + m_currentDVCPacket.getIsBOF() +
					"), EOF(" + m_currentDVCPacket.getIsEOF() + "). step count(" + m_stepCount+ ")",
					null);
		}
	}
	
	public void notifyFrameBoundaryDetected()
	{
		// Resets the pointer on the video model reached through the session, not on m_model.
		m_videoDecoderSession.getKVMSession().getVideoModel().setPointerIndex(0);
	}
	
	
	public void prepareToProcessNewFrame()
	{
		m_lastTwoPixelsFound = false;		
		super.prepareToProcessNewFrame();		
	}
	
	protected void updateLastTwoColorsForMP()
	{
	}
	
	/**
	 * Looks back from startPixelIndex, up to limit minus one pixels, for a color different from
	 * the one there. Failing that, and with no pair yet known, it scans from index - limit down to
	 * 0. If a pair is already known and the current color has changed, the old last color becomes
	 * secondToLast.
	 */
	boolean searchForLastTwoColors(int startPixelIndex, int limit)
	{
		boolean rc = false;
		int index = startPixelIndex;
		int color = m_model.getPixelAt(index);
		int i = 1;
		while (i < limit && i <= index)
		{
			int farColor = m_model.getPixelAt(index - i);
			if (farColor == color)
			{
				i++;
			}
			else
			{
				m_lastColor = color;
				m_secondToLastColor = farColor;
				rc = m_lastTwoPixelsFound = true;
				break;
			}
		}
		if (!rc)
		{
			if (!m_lastTwoPixelsFound)
			{
				for (i = index - limit; i >= 0; --i)
				{
					int farColor =  m_model.getPixelAt(i);
					if (farColor != color)
					{
						m_lastColor = color;
						m_secondToLastColor = farColor;
						rc = m_lastTwoPixelsFound = true;
						break;
					}
				}
			}
			else if (m_lastColor != color)
			{
				m_secondToLastColor = m_lastColor;
				m_lastColor = color;
			}
		}
		return true;
	}
	
	public void propertyChanged(String propertyName, Object oldValue, Object newValue)
	{
	}
	
}
