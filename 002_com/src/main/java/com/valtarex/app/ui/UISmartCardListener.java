/*
 * Declares the smart-card callbacks: reader list updates, per-drive status changes with card
 * status and error, and reader availability.
 */
package com.valtarex.app.ui;

import com.valtarex.api.smartcard.RPAPICardReaderList;
import com.valtarex.api.viewer.RPConstants;

public interface UISmartCardListener {
	public void onCardReadListUpdate(RPAPICardReaderList cardreaderList);

	public void onCardDriveStatusChange(int driveId, String eventStatus, boolean didChange,
			RPConstants.RP_CARD_STATUS cardStatus, RPConstants.RP_CARD_ERROR smartCardError);

	public void onCardReaderAvailable(boolean available, boolean readOnly);
}
