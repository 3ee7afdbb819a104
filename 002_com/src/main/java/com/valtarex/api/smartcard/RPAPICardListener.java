/*
 * Callback contract for smart card events: reader list refreshes, per-drive status and error
 * changes, and whether reader support and its native library are available.
 */
package com.valtarex.api.smartcard;

import com.valtarex.api.viewer.RPConstants;

public interface RPAPICardListener
{
	public void onCardReadListUpdate(RPAPICardReaderList cardList);
	public void onCardDriveStatusChange(int nIdDrive, String driveName, boolean bDriveMapped, RPConstants.RP_CARD_STATUS nDriveStatus, RPConstants.RP_CARD_ERROR nDriveError);
	public void onCardReaderAvailable(boolean bCapable, boolean bNativeLibLoaded);
}
