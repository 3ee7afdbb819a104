/*
 * Video setup request: an EmptyMessage with packet id 0x0300 and the label RequestVideoSetup.
 */
package com.valtarex.packet.avsp;

public class RequestVideoSetupMessage
    extends EmptyMessage
{
    public RequestVideoSetupMessage()
    {
        super(0x0300, "RequestVideoSetup");
    }
}
