/*
 * Decodes the input-resolution response: width and height as big-endian 16-bit values in bytes
 * 0-3, and a 16-bit video-mode field in bytes 4-5. getPlatformType maps that field to a platform
 * number, and setData also checks it for the P3 tag. setWidth and setHeight let the same object be
 * encoded again, but getPayload writes only the two resolutions.
 */
package com.valtarex.packet.avsp;

import java.io.IOException;

public class InputResolutionResponse extends ResponsePacket {
    int m_horizontalResolution;
    int m_verticalResolution;
    boolean isP3;
    int m_vidoeMode;
    int platformType;

    public InputResolutionResponse() {
        super(TYPE_INPUT_RESOLUTION_RESPONSE);
        m_packetLength = 16;
    }

    public void setData(byte[] hdr, byte[] data) throws IOException {
        // High byte first: bytes 0x05, 0x00 give 1280.
        m_horizontalResolution  = (data[1] & 0xff) + ((data[0] & 0xff) << 8);
        m_verticalResolution    = (data[3] & 0xff) + ((data[2] & 0xff) << 8);
        m_vidoeMode             = getShort(data, 4);
        // isP3 is only ever set to true here, so on a reused object it stays true after a later
        // non-P3 response.
        if (data[4] == 'P' && data[5] == '3') 
        {
        	isP3 = true;
        }
    }
    
    public int getPlatformType()
    {
      // Recomputed on every call from the stored mode; any tag other than the three below yields
      // -1.
      this.platformType = -1;
      // the video mode field holds a two-character platform tag ("AS", "D5", "P3")
      if(m_vidoeMode == 0x4153)
      {
    	  this.platformType = 2;
      }
      else if(m_vidoeMode == 0x4435)
      {
    	  this.platformType = 1;
      }
      else if(m_vidoeMode == 0x5033)
      {
    	  this.platformType = 3;
      }
      
      return this.platformType;
    	
    }

    public boolean isP3()
    {
       return isP3;
    }
    
    public int getVideoMode()
    {
      return m_vidoeMode;
    }

    /**
     * @return Returns the xResolution.
     */
    public int getHorizontalResolution() {
        return m_horizontalResolution;
    }

    /**
     * @return Returns the yResolution.
     */
    public int getVerticalResolution() {
        return m_verticalResolution;
    }

    public byte[] getPayload() {
        byte[] payLoad = new byte[8];
        // Bytes 4-7 are left zero, so the video mode is not echoed.
        setShort(m_horizontalResolution, payLoad, 0);
        setShort(m_verticalResolution, payLoad, 2);
        return payLoad;
    }

    public String getDisplayString() {
        return "Input Resolution Response";

    }

    public void setWidth(int width) {
        m_horizontalResolution = width;
    }

    public void setHeight(int height) {
        m_verticalResolution = height;
    }

}
