/*
 * Stands in a mouse packet manager: sendRequest drops every packet and acknowledgments are
 * ignored, so the send thread the base constructor starts finds nothing queued.
 */
package com.valtarex.base.protocol;

import com.valtarex.packet.kvm.MousePacket;

public class NoOpMousePacketManager extends MousePacketManager
{

	public NoOpMousePacketManager()
	{
		super(null,null, 0, 0);
	}
	
	/**
	 * Do not send any packet.
	 */
	public void sendRequest(final MousePacket packet)
	{
	}
	
	public synchronized void acknowledgePackets( int count )
	{
	}

	protected void notifyException( Throwable throwable )
	{
		throwable.printStackTrace();
	}

}
