/*
 * Callback contract for DVR recording: status changes, flagged by whether the record is
 * persistent, and changes to the first chunk time of the continuous record.
 */
package com.valtarex.api.viewer.dvr;

import com.valtarex.api.viewer.RPConstants;

public interface RPAPIDVRRecorderListener {

	public abstract void onDVRRecordingStatus(boolean isPersistentRecord, RPConstants.RP_RECORDING_STATUS newDVRRecStatus);

        public void onDVRContRecordFirstChunkTimeChanged(long firstChunkTime);

}
