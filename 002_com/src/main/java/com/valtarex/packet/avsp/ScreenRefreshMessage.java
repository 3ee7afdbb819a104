/*
 * Screen refresh message: an EmptyMessage with packet id 0x0301 and the label ScreenRefresh.
 */
package com.valtarex.packet.avsp;

public class ScreenRefreshMessage
    extends EmptyMessage
{
    public ScreenRefreshMessage()
    {
        super(0x0301, "ScreenRefresh");
    }
}
