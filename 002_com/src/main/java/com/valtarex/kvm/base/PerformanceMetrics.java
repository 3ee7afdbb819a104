/*
 * Collects video decoding counters (frames, paint calls, update calls, empty regions) and a timing
 * window, and derives per-second rates from them. One shared instance is handed out by getInstance
 * only when the decoderMetrics system property is "on", ignoring case; otherwise callers get null
 * and must check for it. startCollecting or reset opens the window, stopCollecting closes it, and
 * the rates are computed over that closed window.
 */
package com.valtarex.kvm.base;

/**
 * run with -DdecoderMetrics=on to enable video performance metrics
 *
 */
public class PerformanceMetrics {

    //singleton
    static PerformanceMetrics m_singleton = new PerformanceMetrics();

    /**
     * Set by setEnabled and by the start and stop methods; the increment methods do not consult
     * it, so callers check isEnabled before counting.
     */
    protected boolean m_isEnabled;

    protected long m_frameCount;
    protected long m_paintCalls;
    protected long m_updateCalls;

    /**
     * Timestamps in epoch milliseconds; zero means not yet set, which getElapsedTime and the rate
     * methods treat specially.
     */
    protected long m_startTime = 0;
    protected long m_endTime = 0;

    protected long m_emptyRegionCount = 0;

    public PerformanceMetrics() {
    }

    public void setEnabled(boolean enabled) {
        m_isEnabled = enabled;
    }

    public void startCollecting() {
        m_isEnabled = true;
        m_startTime = System.currentTimeMillis();
        m_endTime = 0;
    }

    public void stopCollecting() {
        m_isEnabled = false;
        m_endTime = System.currentTimeMillis();
    }

    public boolean isEnabled() {
        return m_isEnabled;
    }

    public void incrementFrameCount() {
        m_frameCount++;
    }

    public void incrementPaintCount() {
        m_paintCalls++;
    }

    public void incrementUpdateCount() {
        m_updateCalls++;
    }

    public void incrementEmptyRegionCount() {
        m_emptyRegionCount++;
    }

    public long getFrameCount() {
        return m_frameCount;
    }

    public long getPaintCount() {
        return m_paintCalls;
    }

    public long getUpdateCount() {
        return m_updateCalls;
    }

    public long getEmptyRegionCount() {
        return m_emptyRegionCount;
    }

    public float getFrameRate() {
        long elapsed = m_endTime - m_startTime;
        // Frames per second over the closed window: 120 frames over 4000 ms gives 120 / 4000 *
        // 1000 = 30.0. While collecting, m_endTime is 0, so elapsed is negative and the rate reads
        // 0.
        return (float)(elapsed > 0 ? (((double) m_frameCount / elapsed) * 1000.0) : 0.0);
    }

    public float getPaintRate() {
        long elapsed = m_endTime - m_startTime;
        return (float)(elapsed > 0 ? (((double) m_paintCalls / elapsed) * 1000.0) : 0.0);
    }

    public long getElapsedTime() {
        if(m_startTime == 0) {
            return 0;
        } else if(m_endTime == 0) {
            // The window is still open, so report the time elapsed so far.
            return (System.currentTimeMillis() - m_startTime);
        } else {
            return (m_endTime - m_startTime);
        }
    }

    public long getStartTime() {
        return m_startTime;
    }

    /**
     * Get the singleton instance of the performance metrics collector. If the
     * metrics collector is not enabled, the method returns null.
     *
     * @return the metrics collector, or null
     */
    public static PerformanceMetrics getInstance() {
        String trueFalse = System.getProperty("decoderMetrics", null);
        if(trueFalse != null && trueFalse.equalsIgnoreCase("on")) {
            return m_singleton;
        } else {
            return null;
        }
    }

    /**
     * Reset metrics.
     */
    public void reset() {
        m_emptyRegionCount = 0;
        m_endTime = 0;
        m_frameCount = 0;
        m_paintCalls = 0;
        m_startTime = System.currentTimeMillis();
        m_updateCalls = 0;
    }
}
