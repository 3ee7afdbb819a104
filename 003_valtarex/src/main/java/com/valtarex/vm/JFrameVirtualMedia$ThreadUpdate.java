/*
 * Refreshes the per-drive I/O columns and the overall transfer-rate label while the appliance
 * session is running. About every 100 ms it posts a Runnable to the event dispatch thread. That
 * Runnable reads the byte counters and duration of every mapped drive, rewrites the JLabels in
 * columns 2 to 4 of TableModelDetails, and passes a moving average over ten samples to
 * setRateLabel. m_byteCount, m_byteIndex and m_lastTotalIO are read and written only inside that
 * posted Runnable. The thread stops once isSessionRunning returns false.
 */
package com.valtarex.vm;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class JFrameVirtualMedia$ThreadUpdate extends Thread
{
    /**
     * Ring buffer holding the byte deltas from the last ten ticks; its size equals AVERAGE_COUNT,
     * while the loops below use the literal 10.
     */
    long[] m_byteCount = new long[10];
    int m_byteIndex = 0;
    /**
     * The combined total from the previous tick. It starts at 0, so the first delta equals
     * everything transferred so far.
     */
    long m_lastTotalIO;
    double m_bitRate = 0.0D;

    static final int AVERAGE_COUNT = 10;
    final JFrameVirtualMedia virtualMedia;

    private JFrameVirtualMedia$ThreadUpdate(JFrameVirtualMedia virtualMedia)
    {
        this.virtualMedia = virtualMedia;
    }

    /**
     * Delegates to the private constructor; the second parameter is ignored.
     */
    JFrameVirtualMedia$ThreadUpdate(JFrameVirtualMedia virtualMedia, JFrameVirtualMedia$1 unused)
    {
        this(virtualMedia);
    }

    public void run()
    {
        boolean debug = abstractJFrameVM.DEBUG != 0;
        while (virtualMedia.m_applianceSession.isSessionRunning()) {
            // Runs up to ten ticks before the outer loop checks the session again; while the
            // session runs, ticks follow one another without a pause.
            int updateCounter = 10;
            while ((virtualMedia.m_applianceSession.isSessionRunning()) && (updateCounter-- > 0)) {
                try {
                    Thread.sleep(100L);
                }
                catch (InterruptedException ie)
                {
                }
                // Checks again after sleeping, so no update is posted once the session has
                // stopped.
                if (!virtualMedia.m_applianceSession.isSessionRunning()) {
                    return;
                }

                // The labels, the model events and the rate label are changed on the event
                // dispatch thread, so they do not interleave with paints or reinitDataAfterReconnect.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                JFrameVirtualMedia$TableModelDetails model = (JFrameVirtualMedia$TableModelDetails)virtualMedia.jTableDetailsView.getModel();
                long totalIO = 0L;

                for (int targetId = 0; targetId < virtualMedia.m_applianceSession.getNumberRemoteDrives(); targetId++) {
                    // Only drives with a mapped local drive are updated, so rows for unmapped
                    // drives keep their empty labels.
                    if (virtualMedia.m_localDrives.getRemoteDriveToLocalDriveMapping(targetId) != null)
                    {
                        int time = virtualMedia.m_applianceSession.getDuration(targetId);

                        long byteRead = virtualMedia.m_applianceSession.getBytesRead(targetId);

                        long byteWritten = virtualMedia.m_applianceSession.getBytesWritten(targetId);

                        long total = byteRead + byteWritten;
                        totalIO += total;
                        JLabel jlabel = (JLabel)model.getValueAt(targetId, 2);
                        // Counts of at least 1,000,000 are shown as millions, a dot and thousands;
                        // for example, 2,345,678 becomes "2.345". Smaller counts are shown as the
                        // raw number.
                        if (byteRead >= 1000000L) {
                            jlabel.setText("" + byteRead / 1000000L + "." + byteRead % 1000000L / 1000L + "");
                            if (debug)
                                jlabel.setText("" + byteRead);
                        }
                        else

                            jlabel.setText("" + byteRead);

                        model.fireTableCellUpdated(targetId, 2);

                        jlabel = (JLabel)model.getValueAt(targetId, 3);
                        if (byteWritten >= 1000000L) {
                            jlabel.setText("" + byteWritten / 1000000L + "." + byteWritten % 1000000L / 1000L + "");
                            if (debug)
                                jlabel.setText("" + byteWritten);
                        }
                        else

                            jlabel.setText("" + byteWritten);

                        model.fireTableCellUpdated(targetId, 3);

                        jlabel = (JLabel)model.getValueAt(targetId, 4);
                        // Column 4 gets whatever text _access$800 returns for the drive's duration
                        // value.
                        jlabel.setText(JFrameVirtualMedia._access$800(virtualMedia, time));
                        model.fireTableCellUpdated(targetId, 4);
                    }
                    if (debug) {
                        break;
                    }
                }
                // Stores this tick's change in total bytes in the current ring slot.
                m_byteCount[m_byteIndex] = (totalIO - m_lastTotalIO);
                m_lastTotalIO = totalIO;

                double total = 0.0D;
                for (int index = 0; index < 10; index++)
                {
                    total += m_byteCount[index];
                    if (debug) {
                        break;
                    }
                }
                // Averages all ten slots, divides by 1024 and multiplies by 8; for example, 12,800
                // bytes per tick gives 12.5, then 100. Until ten ticks have passed, empty slots
                // count as zero, so the rate rises gradually. A negative average is clamped to
                // zero.
                m_bitRate = (total / 10.0D);

                m_bitRate /= 1024.0D;
                if (m_bitRate < 0.0D)
                    m_bitRate = 0.0D;
                m_bitRate *= 8.0D;
                virtualMedia.setRateLabel(m_bitRate);
                virtualMedia.jLabelRate.invalidate();

                // Advances the ring index and wraps it back to 0 after slot 9.
                m_byteIndex += 1;
                if (m_byteIndex >= 10)
                    m_byteIndex = 0;
                    }
                });
                if (debug) {
                    return;
                }

            }

            if (debug)
                return;
        }
    }
}
