package com.valtarex.protocol.ascp;

import javax.smartcardio.CardTerminals;

/**
 * A local smart-card reader as AscpSession lists it: its index, its name, whether a card is in it,
 * and whether it is mapped to the appliance.
 */
public class SmartCardReader
{
	/**
	 * Unset fields keep the Java defaults: id 0, name and status null, not mapped.
	 */
	private int driveId;
	private String driveName;
	private CardTerminals.State driveStatus;
	private boolean driveMapped;

	public int getDriveId() {
		return driveId;
	}

	public void setDriveId(int driveId) {
		this.driveId = driveId;
	}

	public String getDriveName() {
		return driveName;
	}

	public void setDriveName(String driveName) {
		this.driveName = driveName;
	}

	public CardTerminals.State getDriveStatus() {
		return driveStatus;
	}

	public void setDriveStatus(CardTerminals.State driveStatus) {
		this.driveStatus = driveStatus;
	}

	public boolean isDriveMapped() {
		return driveMapped;
	}

	public void setDriveMapped(boolean driveMapped) {
		this.driveMapped = driveMapped;
	}
}
