/*
 * Adds the header accessors that RLE DVR records need (size, type and total header length) on top
 * of DVRPacket.
 */
package com.valtarex.kvm.decoder.dvr.rle;

import com.valtarex.kvm.decoder.dvr.DVRPacket;

public interface RLEDVRHeaderPacket extends DVRPacket {

    public void setHeaderData(byte[] p);
    public int getPacketSize();
    public int getPacketType();

     /**
     * return the total header length
     */
    public int getHeaderPacketLength();
}
