package com.valtarex.protocol.avsp.response;

import com.valtarex.packet.avsp.ResponsePacket;

public class UserPriviledgeParameterResponse extends ResponsePacket {

	private boolean vmLaunchAvailable = false;
	private boolean exclusiveMode = false;
	private boolean kvmFullAccess = false;

	public UserPriviledgeParameterResponse(int requestID) {
		super(requestID);
	}

	public void setData(byte[] avctHdr, byte[] ibPayload) {
		int count = ibPayload[0] & 0xFF;
		int parameterType = 0, parameterLength = 0, value = 0, offSet = 1;
		// Each parameter takes three bytes: type, length and one value byte. The stated length is
		// read but never used to skip, so longer values would misalign the next parameter. The
		// loop stops at count entries or when a full triple no longer fits.
		while (offSet <= count * 3 && offSet + 2 < ibPayload.length) {
			parameterType = ibPayload[offSet] & 0xFF;
			offSet++;
			parameterLength = ibPayload[offSet] & 0xFF;
			offSet++;
			value = ibPayload[offSet] & 0xFF;
			// Types other than 1, 3 and 5 are skipped, and a flag that is absent keeps its false
			// default.
			if (parameterType == 1) {
				vmLaunchAvailable = (value == 1);
			} else if (parameterType == 3) {
				exclusiveMode = (value == 1);
			} else if (parameterType == 5) {
				kvmFullAccess = (value == 1);
			}
			offSet++;
		}
	}// end setData

	public byte[] getPayload() {
		throw (new RuntimeException("Not implemented"));
	}// end getPayload

	public String getDisplayString() {
		return ("User Priviledge Parameter Response");
	}// end getDisplayString

	/**
	 *
	 * @return true if Virtual media launch is available. else false.
	 */
	public boolean isVMLaunchAvailable() {
		return vmLaunchAvailable;
	}

	/**
	 *
	 * @return true if user has full Kvm access or else false.
	 */
	public boolean isKVMFullAccess() {
		return kvmFullAccess;
	}

	/**
	 *
	 * @return true if exclusive mode is available on the appliance.
	 */
	public boolean isExclusiveModeAvailable() {
		return exclusiveMode;
	}
}
