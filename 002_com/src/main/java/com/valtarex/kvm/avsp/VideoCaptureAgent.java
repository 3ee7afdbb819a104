/*
 * Logs selected video packets to a binary stream: setLogStream writes a text header, then
 * processPacket keeps only video, resolution, scaling and video-stopped packets and passes them to
 * writePacket, which appends each with its timing. writePacket and close share the agent's lock,
 * so a close cannot land inside a record.
 */
package com.valtarex.kvm.avsp;

import com.valtarex.kvm.avsp.message.AVSPVideoPacket;
import com.valtarex.kvm.avsp.message.InputResolutionResponse;
import com.valtarex.kvm.avsp.message.ScalingResponse;
import com.valtarex.kvm.avsp.message.VideoStoppedPacket;
import com.valtarex.kvm.base.SessionAgent;
import com.valtarex.kvm.base.protocol.KvmPacket;

import java.io.DataOutputStream;
import java.io.IOException;

public class VideoCaptureAgent
    implements SessionAgent
{

    protected DataOutputStream m_logStream;
    protected AvspKvmSession m_kvmSession;
    protected long m_lastWriteTime = 0;

    public VideoCaptureAgent(AvspKvmSession session)
    {
        super();
        m_kvmSession = session;
    }

    public void setLogStream(DataOutputStream logStream) throws IOException
    {
        m_logStream = logStream;
        
        String header = "DVC: format=2 :END";
        
        for(int i = 0; i < header.length(); i++)
        {
        	// Each char contributes only its low eight bits, and no length or terminator follows
        	// the header text.
        	m_logStream.write((byte)(header.charAt(i) & 0xff));
        }
    
    }

    public void processPacket(KvmPacket packet)
    {
        if(packet instanceof AVSPVideoPacket  ||
           packet instanceof InputResolutionResponse ||
           packet instanceof ScalingResponse ||
           packet instanceof VideoStoppedPacket)
        {
            try
            {
                writePacket(packet);
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    synchronized void writePacket(KvmPacket packet) throws IOException
    {
        if(m_logStream != null)
        {
            long msecNow = System.currentTimeMillis();

            // delta between this packet and the last packet; zero if no prior packet
            long msecDelta = (m_lastWriteTime == 0 ? 0 : Math.abs( msecNow - m_lastWriteTime) ) ;
            // Math.abs keeps a backward clock step positive: a clock moving from 5000 to 4800 ms
            // logs 200.
            m_lastWriteTime = msecNow;

            byte header[] = packet.getHeader();
            byte payload[] = packet.getPayload();
            // writeLong puts out eight big-endian bytes, so a record is those eight bytes, then
            // header, then payload, with no lengths recorded.
            m_logStream.writeLong(msecDelta);
            m_logStream.write(packet.getHeader());
            m_logStream.write(packet.getPayload());
        }
    }

    public synchronized void close()
    {
        try
        {
            m_logStream.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // With the stream cleared, later writePacket calls write nothing.
        m_logStream = null;
    }
}
