/*
 * Carries a 4-byte client random number for a certificate login, read from or written to the first
 * four payload bytes.
 */
package com.valtarex.kvm.avsp.message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class UserLoginWithCertRequest extends RequestPacket
{   
    public static final String LOG_KEY = "UserLoginWithCertRequest";

    protected int m_clientRandomNumber;

    public UserLoginWithCertRequest()
    {        
        super(272);
    }
    
    @Override
    public void setData(byte[] header, byte[] payload) throws IOException
    {
        // The header is parsed by the superclass before the number is taken from payload offset 0.
        parseHeader(header);
        
        new DataInputStream(new ByteArrayInputStream(payload));
    
        m_clientRandomNumber = getInt(payload, 0);    
    }
    
    public int getLength()
    {
        // Matches the 4-byte payload getPayload builds.
        return 4;
    }

    public byte[] getPayload()
    {
        byte[] payload = new byte[0x04];
  
        setInt(m_clientRandomNumber, payload, 0);
        
        return payload;
    }

    public String getDisplayString()
    {
        return "Login w/ cert Request";
    }    
}
