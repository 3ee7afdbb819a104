/*
 * Daemon thread that rewrites the main window's title once a second as the base title, STRINGS[1],
 * the formatted rate and the kbps resource text. run reads the base title once at start, then
 * alternates between updateFrameRate and setTitle until stopThread is called or anything is
 * thrown. updateFrameRate keeps a ten-slot ring of combined read and write deltas over the mapped
 * drives and turns it into a rate, using the same formula as ThreadUpdate. While the session is
 * not running it returns without changes, so the title keeps showing the last rate.
 */
package com.valtarex.vm;

import java.text.DecimalFormat;

class JFrameVirtualMedia$UpdateTitleThread extends Thread
{
    private static final String[] STRINGS;

    static
    {
        String[] encoded = { "", "", "", "" };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
        {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * Checked once per loop iteration, so after stopThread the thread exits within about one sleep
     * interval.
     */
    public boolean m_stopThread = false;

    private static final int TTITLE_UPDATE_INTERVAL = 1000;
    /**
     * Sizes the ring buffer. Keep it at 10, because updateFrameRate sums and divides by a fixed
     * 10.
     */
    protected int m_runningAverageCount = 10;
    protected DecimalFormat m_bitRateFormat = new DecimalFormat(
    STRINGS[3]);
    protected abstractJFrameVM m_MainWindow;
    protected String m_BaseTitle;
    protected String m_kbpsString;
    protected long[] m_byteCount;
    /**
     * Starts at -1 so that the first increment makes the first write land in slot 0.
     */
    protected int m_dataIndex = -1;


    protected double m_bitRate;


    protected long m_LastBytesRead;


    protected long m_LastBytesWrite;
    final JFrameVirtualMedia virtualMedia;

    // The string table is stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    JFrameVirtualMedia$UpdateTitleThread(JFrameVirtualMedia virtualMedia, abstractJFrameVM mainWindow)
    {
        this.virtualMedia = virtualMedia;
        setName(STRINGS[2]);
        this.m_MainWindow = mainWindow;
        this.m_BaseTitle = "";
        this.m_kbpsString = "";
        this.m_byteCount = new long[this.m_runningAverageCount];
        // Daemon, so this thread does not keep the JVM running.
        setDaemon(true);
    }

    public void run() {
        // The title is captured once here, so any title change made after start is overwritten by
        // the base title plus the rate.
        this.m_BaseTitle = this.m_MainWindow.getTitle();
        this.m_kbpsString = JFrameVirtualMedia.RES.b(STRINGS[0]);

        while (!this.m_stopThread)
            try {
                updateFrameRate();
                this.m_MainWindow.setTitle(this.m_BaseTitle +
                STRINGS[1] +
                this.m_bitRateFormat.format(this.m_bitRate) + " " +
                this.m_kbpsString);
                Thread.currentThread(); Thread.sleep(1000L);
            }
            catch (Throwable t)
            {
                break;
            }
    }

    private void updateFrameRate()
    {
        boolean debug = abstractJFrameVM.DEBUG != 0;
        if (!virtualMedia.m_applianceSession.isSessionRunning()) {
            return;
        }
        // The index advances before the write, wrapping at m_runningAverageCount.
        this.m_dataIndex += 1;
        if (this.m_dataIndex >= this.m_runningAverageCount) {
            this.m_dataIndex = 0;
        }
        long currentByteRead = 0L;
        long currentByteWrite = 0L;

        for (int targetId = 0; targetId < virtualMedia.m_applianceSession.getNumberRemoteDrives(); targetId++) {
            if (virtualMedia.m_localDrives.getRemoteDriveToLocalDriveMapping(targetId) != null) {
                currentByteRead += virtualMedia.m_applianceSession.getBytesRead(targetId);

                currentByteWrite += virtualMedia.m_applianceSession.getBytesWritten(targetId);
            }
            if (debug) {
                break;
            }
        }
        // Each slot holds the combined change in bytes read and written since the previous call;
        // the last totals are then saved for the next call.
        this.m_byteCount[this.m_dataIndex] = (currentByteRead - this.m_LastBytesRead);
        this.m_byteCount[this.m_dataIndex] += (currentByteWrite - this.m_LastBytesWrite);
        this.m_LastBytesRead = currentByteRead;
        this.m_LastBytesWrite = currentByteWrite;

        double total = 0.0D;
        for (int index = 0; index < 10; index++)
        {
            total += this.m_byteCount[index];
            if (debug) {
                break;
            }
        }
        // Same calculation as ThreadUpdate: a total of 51,200 bytes over ten slots averages 5,120,
        // which becomes 5 after dividing by 1024 and 40 after multiplying by 8.
        this.m_bitRate = (total / 10.0D);

        this.m_bitRate /= 1024.0D;
        if (this.m_bitRate < 0.0D)
            this.m_bitRate = 0.0D;
        this.m_bitRate *= 8.0D;
    }

    public void stopThread()
    {
        this.m_stopThread = true;
    }
}
