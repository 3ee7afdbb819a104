package com.valtarex.base.smartcard;

import com.valtarex.packet.ascp.AscpPacket;

/**
 * The SmartCardSession interface defines the methods that can be performed
 * on the SmartCards. 
 */
public interface SmartCardSession
{
	/**
	 * Enables SmartCard feature
	 */
	void enableSmartCard();
	
	/**
	 * Notifies cards change to the devices.
	 * @param cardsChanged whether cards have changed or not.
	 */
	void notifyCardChange(boolean cardsChanged);
	
	/**
	 * Passes an incoming ASCP packet to the smart card session.
	 */
	void pushSmartCardPacket(AscpPacket packet);
	
	void getSmartCardList();
	
	/**
	 * drive is the same drive number reported by onSmartCardDriveStatusChange.
	 */
	void mapSmartCard(int drive);
	
	void unMapSmartCard(int drive);

	/**
	 * Listeners added here receive the SmartCardListener callbacks.
	 */
	void addListener(SmartCardListener listener);
	
	void removeListener(SmartCardListener listener);
}
