/*
 * Reports a tile's x and y position and the length of its data.
 */
package com.valtarex.kvm.base;

public interface TileData {

    public int getDataLength();
    public int getX();
    public int getY();

}
