/*
 * Receives the horizontal and vertical resolution that the display did not attain. The payload is
 * only read; getPayload throws.
 */
package com.valtarex.packet.avsp;

public class DisplayResolutionInvalidResponse extends ResponsePacket
{
    int m_HorizontalResolution;
    int m_VerticalResolution;

    public DisplayResolutionInvalidResponse()
    {
        super(TYPE_DISPLAYRESOLUTION_NOT_ATTAINED);
    }

    @Override
    public void setData(byte[] header, byte[] payload)
    {
        // The two 16-bit values come from offsets 0 and 2 through the inherited getShort helper.
        m_HorizontalResolution = getShort(payload, 0);
        m_VerticalResolution = getShort(payload, 2);
    }

    public int getHorizontalResolution()
    {
        return m_HorizontalResolution;
    }

    public int getVerticalResolution()
    {
        return m_VerticalResolution;
    }

	@Override
	public byte[] getPayload() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String getDisplayString() {
		return "DisplayResolutionInvalidResponse";
	}
}
