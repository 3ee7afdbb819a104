/*
 * Adapts core smart card events to the public card API: each callback logs its inputs, converts
 * them into API types and forwards them to the listener given to setCardListener. Reader-list
 * updates are rebuilt into a fresh RPAPICardReaderList, with each terminal state turned into a
 * card status and the mapped drives counted. Drive status changes translate integer status and
 * error codes into enums. Until a listener is set, events are only logged, and the last built
 * reader snapshot is still kept in readerList.
 */
package com.valtarex.api.smartcard;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.base.kvm.KvmSession;
import com.valtarex.base.smartcard.SmartCardListener;
import com.valtarex.protocol.ascp.SmartCardReader;
import com.valtarex.util.log.Trace;

import java.util.List;

import javax.smartcardio.CardTerminals;

public class SmartCardCoreListener implements SmartCardListener
{
	private final static String TRACE_CONTEXT = "SmartCardCoreListener";
	KvmSession avspSession = null;
	RPAPICardListener apiCardListener;
	RPAPICardReaderList readerList = null;

	public SmartCardCoreListener(KvmSession avspSession)
	{
		this.avspSession = avspSession;
	}

	public void setCardListener(RPAPICardListener cardListener)
	{
		apiCardListener = cardListener;
	}

	public void onSmartCardCapability(boolean bCapable, boolean bNativeLibLoaded)
	{
		Trace.logInfo(TRACE_CONTEXT, " onSmartCardCapability::" + bCapable
			+ " bNativeLibLoaded::" + bNativeLibLoaded);
		if (apiCardListener != null)
		{
			apiCardListener.onCardReaderAvailable(bCapable, bNativeLibLoaded);
		}
	}

	/**
	 * Every element must be a SmartCardReader, or the cast below throws ClassCastException; a null
	 * list fails already at the log line.
	 */
	public void onSmartCardReaderListUpdate(List list)
	{
		Trace.logInfo(TRACE_CONTEXT, " onSmartCardReaderListUpdate::" + list.size());

		int mapDriveCount = 0;

		// A new snapshot replaces the previous one on every update, so the object already handed
		// to a listener is not changed by later updates.
		readerList = new RPAPICardReaderList();

		readerList.setNoOfDrives(list.size());

		for(int i = 0; i< list.size(); i ++)
		{
			SmartCardReader ref = (SmartCardReader) list.get(i);

			RPAPICardReader reader = new RPAPICardReader();

			reader.setDriveId(ref.getDriveId());
			reader.setDriveName(ref.getDriveName());

			RPConstants.RP_CARD_STATUS status;

			CardTerminals.State nstatus = ref.getDriveStatus();

			// Any other terminal state, or null, keeps CARD_UNKNOWN.
			status = RPConstants.RP_CARD_STATUS.CARD_UNKNOWN;

			if(nstatus == CardTerminals.State.CARD_PRESENT)
				status = RPConstants.RP_CARD_STATUS.CARD_INSERTED;
			else if (nstatus == CardTerminals.State.CARD_ABSENT)
				status = RPConstants.RP_CARD_STATUS.CARD_EMPTY;

			reader.setDriveStatus(status);
			boolean bMapped= ref.isDriveMapped();
			// For example, three readers with two mapped give a drive count of 3 and a mapped
			// count of 2.
			if(bMapped) mapDriveCount++;
			reader.setDriveMapped(bMapped);

			readerList.addCardReaderList(reader);

		}
		// Set after the loop, once every reader has been counted.
		readerList.setNoOfDrivesMapped(mapDriveCount);

		if(apiCardListener != null)
			apiCardListener.onCardReadListUpdate(readerList);
	}

	public void onSmartCardDriveStatusChange(int nIdDrive, String driveName, boolean bDriveMapped, int nDriveStatus, int nDriveError)
	{
		Trace.logInfo(TRACE_CONTEXT, " onSmartCardDriveStatusChange::" + "nIdDrive" + nIdDrive
					+ " driveName::" + driveName + " bDriveMapped::" + bDriveMapped
					+ " nDriveStatus::" + nDriveStatus + " nDriveError::" + nDriveError);

		// Codes without a case, such as 2, negatives or anything above 6, keep this default
		// CARD_INVALID.
		RPConstants.RP_CARD_STATUS status = RPConstants.RP_CARD_STATUS.CARD_INVALID;


		switch(nDriveStatus)
		{
			case 0:
				status = RPConstants.RP_CARD_STATUS.CARD_OK;
				break;
			case 1:
				status = RPConstants.RP_CARD_STATUS.CARD_INVALID;
				break;

			case 3:
				status = RPConstants.RP_CARD_STATUS.CARD_UNAVAILABLE;
				break;

			case 4:
				status = RPConstants.RP_CARD_STATUS.CARD_EXCLUSIVE;
				break;

			case 5:
				status = RPConstants.RP_CARD_STATUS.CARD_EMPTY;
				break;

			case 6:
				status = RPConstants.RP_CARD_STATUS.CARD_INSERTED;
				break;
		}

		// Codes without a case, such as 1, negatives or anything above 8, keep this default
		// DRIVE_ERROR.
		RPConstants.RP_CARD_ERROR error = RPConstants.RP_CARD_ERROR.DRIVE_ERROR;

		switch (nDriveError)
		{
			case 0:
				error = RPConstants.RP_CARD_ERROR.DRIVE_SUCCESS;
				break;
			case 2:
				error = RPConstants.RP_CARD_ERROR.DRIVE_FAILED;
				break;
			case 3:
				error = RPConstants.RP_CARD_ERROR.DRIVE_REMOVED;
				break;
			case 4:
				error = RPConstants.RP_CARD_ERROR.DRIVE_READING;
				break;

			case 5:
				error = RPConstants.RP_CARD_ERROR.DRIVE_DISABLED;
				break;

			case 6:
				error = RPConstants.RP_CARD_ERROR.DRIVE_ATTACHED;
				break;

			case 7:
				error = RPConstants.RP_CARD_ERROR.DRIVE_TRANSFER;
				break;

			case 8:
				error = RPConstants.RP_CARD_ERROR.DRIVE_UNAVAILABLE;
				break;
		}


		// Without a listener the converted status and error are dropped after logging.
		if(apiCardListener != null)
			apiCardListener.onCardDriveStatusChange(nIdDrive, driveName, bDriveMapped, status, error);
	}

}
