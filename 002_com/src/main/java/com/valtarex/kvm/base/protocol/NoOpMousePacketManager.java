package com.valtarex.kvm.base.protocol;

/**
 * Mouse packet manager that simply throws the requests away, so no mouse commands are sent to the host.
 */
public class NoOpMousePacketManager extends MousePacketManager
{
    /**
     * Passes a null session and stream; the send thread still starts but nothing is ever queued.
     */
    public NoOpMousePacketManager()
    {
        super(null, null, 0, 0);
    }

    public void sendRequest(MousePacket mousePacket)
    {
    }

    public synchronized void acknowledgePackets(int packetCount)
    {
    }

    /**
     * Overridden because the base version dereferences the null session.
     */
    protected void notifyException(Throwable ex)
    {
        ex.printStackTrace();
    }
}
