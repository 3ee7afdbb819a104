/*
 * Decodes the absolute-mouse sync reply: byte 0 as the enabled flag and byte 1 as a sync status.
 * getPayload throws, so the packet is only read.
 */
package com.valtarex.packet.avsp;

public class MouseAbsSyncResponse extends ResponsePacket
{
  private boolean bAbsMouseModeEnabled;
  private int mouseSynchronized;
  
  public MouseAbsSyncResponse()
  {
    super (TYPE_MOUSE_ABS_SYNC_RESPONSE);
  }
  
  
  /* Return the payload of this packet */
  public byte[] getPayload() 
  {
    throw new UnsupportedOperationException ("Not supported yet.");
  }
  public void setData(byte[] hdr, byte[] data) 
  {
    bAbsMouseModeEnabled = (data[0] > 0);
    // Casting back to byte sign-extends, so 0xFF is stored as -1 and getMouseSyncStatus returns
    // values from -128 to 127.
    mouseSynchronized = (byte)(data[1] & 0xFF);
    // Every decode also prints both values to standard output.
    System.out.println("MouseAbsSyncResponse::absMouseEnabled::" + bAbsMouseModeEnabled + " mouseSynchronized::" + mouseSynchronized);
  }
  
  public boolean isAbsMouseModeEnabled()
  {
      return this.bAbsMouseModeEnabled;
  }
  public int getMouseSyncStatus()
  {
    return this.mouseSynchronized;
  }
  public String getDisplayString()
  {
    return "MouseAbsSyncResponse";
  }
}
