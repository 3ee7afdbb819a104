/*
 * Mouse packet contract that adds a location, a base type and merging of a newer packet into an
 * older one.
 */
package com.valtarex.packet.kvm;

public interface MousePacket extends KvmPacket {
    
    /**
     * Each base type is a distinct single bit, from 1 through 64, so no two values share a bit.
     */
    public static final int BASE_TYPE_MOUSE_LOCATION = 1;
    public static final int BASE_TYPE_MOUSE_MOTION = 2;
    public static final int BASE_TYPE_BUTTON_PRESS = 4;
    public static final int BASE_TYPE_BUTTON_RELEASE = 8;
    public static final int BASE_TYPE_MOUSE_ENTERED = 16;
    public static final int BASE_TYPE_MOUSE_EXITED = 32;
    public static final int BASE_TYPE_CALIBRATE = 64;

    /**
     * Button masks sit in the low bits, one bit each.
     */
    public static final byte BASE_BUTTON1_MASK = (1<<0);
    public static final byte BASE_BUTTON2_MASK = (1<<1);
    public static final byte BASE_BUTTON3_MASK = (1<<2);
    public static final byte BASE_BUTTON4_MASK = (1<<3);
    public static final byte BASE_BUTTON5_MASK = (1<<4);

    public int getX();

    public int getY();
    
    public int getBaseType();
    
    public void setBaseType(int type);
    
    public void setLocation(int x, int y);
    
    public boolean combineWith(MousePacket mousePkt);
            
}
