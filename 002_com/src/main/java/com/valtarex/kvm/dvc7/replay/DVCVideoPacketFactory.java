/*
 * Hands out recycled video packets from a pool per packet class, so readers reuse objects instead
 * of allocating per read. The constructor fills the DVCCapturePacket pool with ten instances;
 * newVideoPacket takes from the front and videoPacketReleased appends back. Both synchronize on
 * the factory, so a release's notifyAll wakes a taker waiting on an empty pool.
 */
package com.valtarex.kvm.dvc7.replay;

import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.base.VideoPacketFactory;
import com.valtarex.kvm.dvc7.DVCCapturePacket;

import java.util.ArrayList;
import java.util.HashMap;

public class DVCVideoPacketFactory implements VideoPacketFactory
{
	protected KvmSession m_kvmSession;
	protected HashMap m_packetCacheMap = new HashMap();

	public DVCVideoPacketFactory(KvmSession session)
	{
		m_kvmSession = session;
		Class[] classes = {DVCCapturePacket.class};
		for (int i = 0; i < classes.length; i++)
		{
			ArrayList packetList = new ArrayList();
			m_packetCacheMap.put(classes[i], packetList);
			try
			{
				// Ten instances cap how many packets can be out at once; an eleventh request
				// blocks until one is released.
				for (int j = 0; j < 10; j++)
				{
					packetList.add(classes[i].newInstance());
				}
			}
			catch (Exception e)
			{
				m_kvmSession.getDebugLog().print(" Unable to create packet type: " + classes[i].getName());
			}
		}
	}

	/**
	 * @see com.valtarex.kvm.base.VideoPacketFactory#newVideoPacket(Class)
	 */
	public synchronized VideoPacket newVideoPacket(Class packetClass)
	{
		ArrayList packetList = (ArrayList)m_packetCacheMap.get(packetClass);
		if (packetList == null)
		{
			throw new RuntimeException("Video packet factory does not support thhe specified packet type: " + packetClass.getName());
		}
		
		VideoPacket videoPacket = null;
		if (packetList.size() != 0)
		{
			videoPacket = (VideoPacket)packetList.remove(0);
		}
		else
		{
			// Rechecks after each wake-up or one-second timeout, since another waiter may take the
			// returned packet first.
			while (packetList.size() == 0)
			{
				try
				{
					wait(1000);
				}
				catch (InterruptedException exception)
				{
				}
			}
			videoPacket = (VideoPacket)packetList.remove(0);
		}

		return videoPacket;
	}

	/**
	 * @see com.valtarex.kvm.base.VideoPacketFactory#videoPacketReleased(VideoPacket)
	 */
	public synchronized void videoPacketReleased(VideoPacket videoPacket)
	{
		// Looked up by exact runtime class, so a subclass instance is rejected.
		ArrayList packetList = (ArrayList)m_packetCacheMap.get(videoPacket.getClass());
		if (packetList != null)
		{
			packetList.add(videoPacket);
			notifyAll();
		}
		else
		{
			throw new RuntimeException("Video packet factory does not support thhe specified packet type: " + videoPacket.getClass().getName());
		}


	}
}
