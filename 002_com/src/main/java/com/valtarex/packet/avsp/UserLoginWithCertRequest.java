/*
 * Builds the fixed 12-byte certificate-login request: an 8-byte header written by its own
 * getHeader, followed by a 4-byte payload holding the client random number. setData reads that
 * number back from the first four payload bytes.
 */
package com.valtarex.packet.avsp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class UserLoginWithCertRequest extends RequestPacket
{

    public static final String LOG_KEY = "UserLoginWithCertRequest";
    /**
     * The only constructor overwrites this random default with its argument, so the default never
     * reaches the wire.
     */
    int m_clientRandomNumber = (int) (Math.random() * 10000000);

    public UserLoginWithCertRequest(int randomNumber)
    {
        super(TYPE_USER_LOGIN_WITH_CERT_REQUEST);
        m_packetLength = 12;
        m_clientRandomNumber = randomNumber;
    }

    public void setData(byte[] header, byte[] payload)
        throws IOException
    {
        parseHeader(header);

        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(payload));

        m_clientRandomNumber = getInt(payload, 0);

    }

    public int getLength()
    {
        return 12;
    }

    @Override
    public byte[] getHeader()
    {
        // The first four bytes are fixed ASCII characters, followed by two shorts: 272 and the
        // total length 12.
        byte[] headerBuffer = new byte[8];
        int offset = 0;
        headerBuffer[0] = 'B';
        headerBuffer[1] = 'E';
        headerBuffer[2] = 'E';
        headerBuffer[3] = 'F';
        offset += 4;
        offset = setShort(272, headerBuffer, offset);
        setShort(12, headerBuffer, offset);
        return headerBuffer;
    }

    @Override
    public byte[] getPayload()
    {
        byte[] buffer;
        buffer = new byte[4];
        setInt(m_clientRandomNumber, buffer, 0);
        return buffer;
    }

    public String getDisplayString()
    {
        return "Login w/ cert Request";
    }

}
