package com.valtarex.kvm.dvc7.replay;

import com.valtarex.kvm.base.DefaultVideoDecoderSession;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.dvc7.DVCCapturePacket;
import com.valtarex.kvm.dvc7.DvcDecoder;
import com.valtarex.kvm.dvc7.EDVCPacket;

/**
 * A decoder session used to replay DVC data from a recorded stream.
 */
public class DVCReplayVideoDecoderSession extends DefaultVideoDecoderSession
{
	protected boolean m_currentPacketIsEof;
	/**
	 * A value of -1 means no capture packet has been seen yet; the first one only sets the
	 * reference time and causes no sleep.
	 */
	protected int m_lastPacketTime = -1;
	protected int m_firstPacketTime = -1;
	
	public DVCReplayVideoDecoderSession(KvmSession kvmSession)
	{
		super(kvmSession);
		// The decoder starts paused and runs only once something resumes it.
		this.pauseSession();
	}

	public void getNextPacket()
	{
		// The previous packet closed a frame, so the frame-complete event is fired before moving
		// to the next packet.
		if ((m_currentPacket != null) && (m_currentPacketIsEof))
		{
			m_kvmSession.getVideoModel().fireFrameCompleteAction();
		}
		
		super.getNextPacket();
		if (m_currentPacket instanceof DVCCapturePacket)
		{
			DVCCapturePacket dvcPacket = (DVCCapturePacket)m_currentPacket;
			// The return value is discarded.
			dvcPacket.getCaptureTime();

			if (m_firstPacketTime == -1)
			{
				m_lastPacketTime = dvcPacket.getCaptureTime();
				m_firstPacketTime = dvcPacket.getCaptureTime();
			}
			else
			{
				// The capture time difference is used as milliseconds for Thread.sleep. A zero or
				// negative delta, as when the clock goes backwards, plays at once.
				int timeDelta = dvcPacket.getCaptureTime() - m_lastPacketTime;
				m_lastPacketTime = dvcPacket.getCaptureTime();
				try
				{
					// This is the logic that actually sleeps between frames. We do not want
					// to sleep if there is no delta since this is not part of the saved data,
					// but more likely an artifact of the decoding
					if (timeDelta > 0)
					{
						// Capture files that are long running files may occasionally have very large
						// time gaps between frames. We want to ignore these gaps larger than a certain amount.
						// We are limiting the delay to about 1000ms.
						if (timeDelta > 1000)
						{
							System.out.println( " Ignoring long delay in replay file (delay:" + timeDelta  + 
							                     ", timestamp:" + dvcPacket.getCaptureTime() + 
							                     ", last time: " + m_lastPacketTime + ").");
							// Because m_lastPacketTime was already updated, the logged "last time"
							// equals the timestamp.
							timeDelta = 1000;
						}
						Thread.sleep(timeDelta);
					}
				}
				catch (InterruptedException e)
				{
				}
			}			
			
			((DvcDecoder)m_activeDecoder).setupForNewPacket(m_currentPacket, dvcPacket.getIsBOF(), dvcPacket.getIsEOF());
			// Checked at the start of the next getNextPacket call to fire frame completion.
			m_currentPacketIsEof = dvcPacket.getIsEOF();
		}
		else if (m_currentPacket instanceof EDVCPacket)
		{
			EDVCPacket edvc = (EDVCPacket)m_currentPacket;
			((DvcDecoder)m_activeDecoder).setupForNewPacket(m_currentPacket, edvc.getIsBOF(), edvc.getIsEOF());
			m_currentPacketIsEof = edvc.getIsEOF();
		}
		else if (m_activeDecoder != null)
		{
			// For the RAW data we will need to parse the data for the BOF,EOF,WIDTH,HEIGTH values
			((DvcDecoder)m_activeDecoder).setupForNewPacket(m_currentPacket, false, false);
		}
	}
}
