package com.valtarex.kvm.base.protocol;

/**
 * The <code>MousePacket</code> interface provides methods for manipulating mouse events.
 */
public interface MousePacket extends KvmPacket
{
    // List of mouse event types.
    static final public int BASE_TYPE_MOUSE_LOCATION = 0x0001;

    /**
     * Type values are single bits, so sendRequest tests them with & as masks.
     */
    static final public int BASE_TYPE_MOUSE_MOTION = 0x0002;

    static final public int BASE_TYPE_BUTTON_PRESS = 0x0004;

    static final public int BASE_TYPE_BUTTON_RELEASE = 0x0008;

    static final public int BASE_TYPE_MOUSE_ENTERED = 0x0010;

    static final public int BASE_TYPE_MOUSE_EXITED = 0x0020;

    static final public int BASE_TYPE_CALIBRATE = 0x0040;

    // List of mouse button values.
    static final public byte BASE_BUTTON1_MASK = 0x01;

    static final public byte BASE_BUTTON2_MASK = 0x02;

    static final public byte BASE_BUTTON3_MASK = 0x04;

    static final public byte BASE_BUTTON4_MASK = 0x08;

    /**
     * Bit values 0x01, 0x02, 0x04, 0x08, 0x10 double each time.
     */
    static final public byte BASE_BUTTON5_MASK = 0x10;

    /**
     * Returns the X coordinate of the mouse position on the client.
     * 
     * @return The X coordinate of the mouse.
     */
    public int getX();

    /**
     * Returns the Y coordinate of the mouse position on the client.
     * 
     * @return The Y coordinate of the mouse.
     */
    public int getY();

    /**
     * Returns the mouse event.
     * 
     * @return The mouse event as an <code>int<code>.
     */
    public int getBaseType();

    /**
     * Sets the mouse event type.
     * 
     * @param baseType
     *            The mouse event type as an <code>int<code>.
     */
    public void setBaseType(int baseType);

    /**
     * Sets the location of the mouse on the client.
     * 
     * @param xCoordinate
     *            The X coordinate of the mouse location.
     * @param yCoordinate
     *            the Y coordinate of the mouse location.
     */
    public void setLocation(int xCoordinate, int yCoordinate);

    /**
     * Tries to combine another mouse event into this mouse packet.
     * 
     * @param otherPacket
     *            The packet to combine into this one.
     *            
     * @return <code>true</code> if the mouse packet is combined with another mouse event.
     */
    public boolean combineWith(MousePacket otherPacket);
}
