package com.valtarex.api.smartcard;

import com.valtarex.api.viewer.RPConstants;

/**
 * One card reader in an RPAPICardReaderList, as SmartCardCoreListener reports it to the API's
 * listener.
 */
public class RPAPICardReader
{
	/**
	 * Setters store values as given with no checks, so an unset reader reads 0, a null name, a
	 * null status and not mapped.
	 */
	private int driveId;
	private String driveName;
	private RPConstants.RP_CARD_STATUS driveStatus;
	private boolean driveMapped;

	public void setDriveId(int driveId) {
		this.driveId = driveId;
	}

	public void setDriveName(String driveName) {
		this.driveName = driveName;
	}

	public void setDriveStatus(RPConstants.RP_CARD_STATUS driveStatus) {
		this.driveStatus = driveStatus;
	}

	public void setDriveMapped(boolean driveMapped) {
		this.driveMapped = driveMapped;
	}

	public int getDriveId() {
		return driveId;
	}

	public String getDriveName() {
		return driveName;
	}

	public RPConstants.RP_CARD_STATUS getDriveStatus() {
		return driveStatus;
	}

	public boolean isDriveMapped() {
		return driveMapped;
	}
}
