/*
 * Sends a 12-byte AVMP heartbeat to an appliance whenever more than 10 seconds pass without a
 * send. Each constructor starts one low-priority thread. HeartBeatDos writes the packet straight
 * to a DataOutputStream, while HeartBeatQueue takes a buffer from an available-buffer queue,
 * builds the packet and puts it on an output queue. Both poll every 100 ms against the shared
 * m_lastSendTime, which updateSendTime refreshes to postpone the next heartbeat, and both exit
 * once stop sets m_stopThread.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.io.DataOutputStream;
import java.io.IOException;

/** Class that manages the sending of heartbeats */
public class HeartBeat
{
    private static final String TRACE_CONTEXT = "HeartBeat";
    
    /** The frequency with which to send heartbeats */
    private static final int MAX_HEARTBEAT_INTERVAL = 10000; // 10 seconds
    
    /** true when the thread should stop, false otherwise */
    boolean m_stopThread = false;

    /** the time when the last object was sent */
    long m_lastSendTime = 0;

    /**
     * Set only by the stream constructor; the queue constructor leaves it null and uses the two
     * queues.
     */
    DataOutputStream m_dosAppliance = null;

    ApplianceSession.DSQueueAvailable m_queueAvailable = null;
    ApplianceSession.DSQueue m_queueOutput = null;

    /**
     * Constructor
     * 
     * @param appliance the DataOutputStream to use when sending heartbeats to
     * the appliance.
     */
    public HeartBeat(DataOutputStream appliance)
    {
        // Starting the clock here delays the first heartbeat by a full interval.
        m_lastSendTime = System.currentTimeMillis();
        m_dosAppliance = appliance;
        try
        {
            new HeartBeatDos().start();
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT, e.getMessage(), e);
        }
        Trace.logInfo(TRACE_CONTEXT, "Started");
    }

    public HeartBeat(ApplianceSession.DSQueue queueOutput, ApplianceSession.DSQueueAvailable queueAvailable)
    {
        m_lastSendTime = System.currentTimeMillis();
        m_queueOutput = queueOutput;
        m_queueAvailable = queueAvailable;
        try
        {
            new HeartBeatQueue().start();
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT, e.getMessage(), e);
        }
        Trace.logInfo(TRACE_CONTEXT, " Started");
    }

    /**
     * Records when a heartbeat was sent.
     * 
     * @see #m_lastSendTime
     */
    public void updateSendTime()
    {
        m_lastSendTime = System.currentTimeMillis();
    }

    /**
     * Stops the thread
     */
    public void stop()
    {
        Trace.logInfo(TRACE_CONTEXT, "Stopping");
        // The thread sees this at its next loop check, within about 100 ms; stop does not wait for
        // it to end.
        m_stopThread = true;
    }

    /** thread to send heartbeats at MAX_HEARTBEAT_INTERVAL */
    private class HeartBeatDos extends Thread
    {

        HeartBeatDos()
        {
            super("SendHeartbeat");
            setPriority(Thread.MIN_PRIORITY);
        }

        public void run()
        {
            while (!m_stopThread)
            {
                // Example: with the last send at t=0, the next heartbeat goes out on the first
                // poll after t=10000 ms, at most about 100 ms late.
                if (System.currentTimeMillis() - m_lastSendTime > MAX_HEARTBEAT_INTERVAL)
                {
                    // The send time is refreshed before writing, so a failed write is not retried
                    // until another full interval passes.
                    try
                    {
                        // update heartbeat time
                        updateSendTime();

                        // Layout: the 4-byte "AVMP" tag, a 4-byte total size, a 2-byte type 1024
                        // and a 2-byte data length. 4+4+2+2 = 12, which matches the size field.
                        m_dosAppliance.writeBytes("AVMP");
                        m_dosAppliance.writeInt(12); // total packet size
                        m_dosAppliance.writeShort(1024); // heartbeat message type
                        m_dosAppliance.writeShort(0); // heartbeat data length (no data)
                        m_dosAppliance.flush();

                        Trace.logInfo(TRACE_CONTEXT, "run: heartbeat sent");
                    }
                    catch (IOException e)
                    {
                        Trace.logError(TRACE_CONTEXT, "run: " + e.getMessage(), e);
                    }
                }
                try
                {
                    sleep(100);
                }
                catch (InterruptedException ie)
                {
                }
            } // while(m_stopThread == false)
        }
    }

    private class HeartBeatQueue extends Thread
    {

        HeartBeatQueue()
        {
            super("SendHeartbeat");
            setPriority(Thread.MIN_PRIORITY);
        }

        public void run()
        {
            while (!m_stopThread)
            {
                if (System.currentTimeMillis() - m_lastSendTime > MAX_HEARTBEAT_INTERVAL)
                {
                    try
                    {
                        // update heartbeat time
                        updateSendTime();

                        // A free buffer from the shared pool is given the 12-byte heartbeat length
                        // before PacketAVMP sets message type 1024 in it.
                        DSData msg = m_queueAvailable.getData();
                        msg.setUsedLength(12);
                        PacketAVMP packet = new PacketAVMP(msg);
                        packet.setMessageType(1024, 12);
                        m_queueOutput.put(packet.getData());

                        Trace.logInfo(TRACE_CONTEXT, "run: heartbeat sent");
                    }
                    catch (IOException e)
                    {
                        Trace.logError(TRACE_CONTEXT, "run: " + e.getMessage(), e);
                    }
                }
                try
                {
                    sleep(100);
                }
                catch (InterruptedException ie)
                {
                }
            } // while(m_stopThread == false)
        }
    }
}
