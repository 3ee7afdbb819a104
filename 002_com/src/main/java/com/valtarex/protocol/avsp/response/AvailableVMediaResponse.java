package com.valtarex.protocol.avsp.response;

import com.valtarex.packet.avsp.ResponsePacket;

/**
 * This class sends the response to the client side for Available Vmedia instances.
 *
 */
public class AvailableVMediaResponse extends ResponsePacket {

    /**
     * Stays false until setData runs, so a response that was never filled reports virtual media as
     * unavailable.
     */
    private boolean vmAvailable = false;

    /**
     * Constructor for retrieving data into this object.
     * @param requestID Always constant for response.
     */
    public AvailableVMediaResponse(int requestID){
        super(requestID);
    }

    /**
     * @see com.valtarex.packet.avsp.ResponsePacket#setData(byte[], byte[])
     */
    public void setData(byte[] avctHdr, byte[] ibPayload){
        // Only the first payload byte is read, and only the exact value 1 counts as available; an
        // empty payload throws ArrayIndexOutOfBoundsException.
        vmAvailable = ((ibPayload[0]&0xFF) == 1);
    }//end setData

    /**
     * @see com.valtarex.packet.avsp.ResponsePacket#getPayload()
     */
    public byte[] getPayload(){
        throw(new RuntimeException("Not implemented"));
    }//end getPayload

    /**
     * @see com.valtarex.packet.avsp.ResponsePacket#getDisplayString()
     */
    public String getDisplayString(){
        return("User Priviledge Parameter Response");
    }//end getDisplayString


    /**
     *
     * @return true if virtual media is available. else false.
     */
    public boolean isVMAvailable() {
        return vmAvailable;
    }
}
