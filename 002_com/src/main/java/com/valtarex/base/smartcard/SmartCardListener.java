/*
 * Callbacks for smart card events: reader and card capability, reader list updates, and card
 * presence or access changes per drive.
 */
package com.valtarex.base.smartcard;

import java.util.List;

public interface SmartCardListener
{
	void onSmartCardCapability(boolean readerCapable, boolean cardCapable);
	
	void onSmartCardReaderListUpdate(List readerList);
	
	void onSmartCardDriveStatusChange(int drive, String driveLabel, boolean cardPresent, int fsType, int writeAccess );
}
