package com.valtarex.kvm.base.util;

/**
 * Used to measure the performance of the video decoder.
 *
 * Measurements are enabled with the system property: decoderMetrics
 * (Default: off)
 */
public class PerformanceMetrics {

	/**
	 * Single shared instance. getInstance hands it out only when decoderMetrics is "on".
	 */
	static PerformanceMetrics m_singleton = new PerformanceMetrics();

	protected boolean m_isEnabled;
	protected long	m_frameCount;
	protected long	m_paintCalls;
	protected long	m_updateCalls;
	protected long	m_startTime = 0;
	protected long	m_endTime = 0;
	protected long	m_emptyFrameCount = 0;

	public void setEnabled( boolean yes ) {
		m_isEnabled = yes;
	}

	/**
	 * Resets the timestamps but not the counters, so counts accumulate across runs.
	 */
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

	/**
	 * Counters increase whether or not collection is enabled; callers check isEnabled.
	 */
	public void incrementFrameCount() {
		m_frameCount++;
	}

	public void incrementPaintCount() {
		m_paintCalls++;
	}

	public void incrementUpdateCount() {
		m_updateCalls++;
	}

	public void incrementEmptyFrameCount() {
		m_emptyFrameCount++;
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

	public long getEmptyCount() {
		return m_emptyFrameCount;
	}

	/**
	 * @return the frame rate (decoded) in frames per second.
	 */
	public float getFrameRate() {
		// Meaningful only after stopCollecting; before that m_endTime is 0, elapsed is negative,
		// and the rate is 0. Example: 300 frames over 10000 ms gives 30.0 fps.
		long msElapsed = m_endTime - m_startTime;

		return (float) (msElapsed > 0 ? (double)m_frameCount / msElapsed * 1000 : 0);
	}

	/**
	 * @return the paint rate (speed of painting on the canvas) in frames per second.
	 */
	public float getPaintRate() {
		long msElapsed = m_endTime - m_startTime;

		return (float) (msElapsed > 0 ? (double) m_paintCalls / msElapsed * 1000 : 0);
	}

	/**
	 * @return the number of milliseconds that have elapsed since metrics were started.
	 */
	public long getElapsedTime() {
		// Returns 0 before collection starts, live elapsed time while running, and the fixed span
		// after stopping.
		if (m_startTime == 0) {
			return 0;
		} else {
			if (m_endTime == 0) {
				return (System.currentTimeMillis() - m_startTime);
			} else {
				return (m_endTime - m_startTime);
			}
		}
	}

	/**
	 * Reads the property on every call, so changing it at runtime takes effect. Callers must
	 * handle null when metrics are off.
	 */
	public static PerformanceMetrics getInstance() {
		// Enable metrics if the 'decoderMetrics' system property is set to 'on'
		String decoderMetrics = System.getProperty("decoderMetrics", null);

		if (decoderMetrics != null && decoderMetrics.equalsIgnoreCase("on")) {
			return m_singleton;
		} else {
			return (PerformanceMetrics) null ;
		}

	}

}
