/*
 * Declares callbacks for progress messages with a continue flag and for ticks of remaining time.
 */
package com.valtarex.session.events;

import com.valtarex.client.session.ProgressMessage;

public interface ProgressListener {
	public void onProgress(boolean bContinue, ProgressMessage message);
	public void onTick(long timeLeft);
}
