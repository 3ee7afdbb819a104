/*
 * Background thread that periodically commits a video panel's dirty region and redraws it, at
 * minimum priority, until stopThread is called.
 */
package com.valtarex.kvm.base;

public class ScreenUpdateThread extends Thread {

    protected int updateInterval = 1;
    protected VideoPanel m_videoPanel;
    protected VideoModel m_videoModel;
    protected boolean m_stopThread = false;

    public ScreenUpdateThread(float updatesPerSecond, VideoPanel m_videoPanel, VideoModel m_videoModel) {
        super("Screen Update Thread");
        if (updatesPerSecond < 0) {
            // A negative rate means seconds per update, so -2 gives 2000 ms; a positive rate gives
            // 1000 / rate, so 4 gives 250 ms.
            updateInterval = (int)(updatesPerSecond * -1000);
        } else {
            updateInterval = (int)(1000.0 / (double) updatesPerSecond);
        }
        this.m_videoPanel = m_videoPanel;
        this.m_videoModel = m_videoModel;
        setPriority(MIN_PRIORITY);
    }

    public void stopThread() {
        m_stopThread = true;
    }

    public void setVideoPanel(VideoPanel panel) {
        m_videoPanel = panel;
    }

    public void setRate(int updatesPerSecond) {
        updateInterval = (1000 / updatesPerSecond);
    }

    public void run() {
        try {
            while (!m_stopThread) {
                // The stop flag is checked only after each sleep, so stopping takes up to one
                // interval; any exception ends the loop and the thread.
                Thread.sleep(updateInterval);

                // commit the data to the video model's image representation
                // and then redraw the screen if there is a dirty region
                m_videoPanel.commitDirtyRegion();
                m_videoPanel.updateScreen(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
