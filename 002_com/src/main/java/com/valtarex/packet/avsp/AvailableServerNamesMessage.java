package com.valtarex.packet.avsp;

import com.valtarex.packet.kvm.ServerInfo;

import java.util.ArrayList;

/**
 * Class for the Available Server Names response packet
 */
public class AvailableServerNamesMessage extends AvspPacket
{
    protected ArrayList m_serverList = new ArrayList();

    /**
     * Create an available server names packet
     */
    public AvailableServerNamesMessage()
    {
        super(TYPE_AVAILABLE_SERVERS);
    }

    @Override public void setData(byte[] header, byte[] data)
    {
        int offset = 2;
        // Layout is a 2-byte server count, then per server a 2-byte flags word and two
        // length-prefixed UTF-8 strings, id then name.
        int serverCount = getShort( data, 0 );  //start of data
        // Nothing checks offsets against data.length, so the count must match the entries present.
        for ( int i = 0; i < serverCount; i++ )
        {
            ServerInfo server = new ServerInfo();
            int status = getShort( data, offset ) & 0x0003;
            int powerState = ( getShort( data, offset ) & 0x0032 ) >> 5;
            server.setStatus( status );
            server.setPowerState( powerState );
            // An entry with a 3-byte id and 5-byte name spans 2+2+3+2+5 = 14 bytes.
            offset += 2;
            int length = getShort( data, offset );
            offset += 2;
            server.setId( getUTF8( data, offset, length ) );
            offset += length;
            length = getShort( data, offset );
            offset += 2;
            server.setName( getUTF8( data, offset, length ) );
            offset += length;
            // The list is never cleared, so a second setData call appends to the first.
            m_serverList.add( server );
        }
    }

    @Override public byte[] getPayload()
    {
        throw new RuntimeException( "Method not implemented." );
    }

    public String getDisplayString()
    {
        return "AvailableServerNames";
    }
    
    /**
     * Get the count of servers in this message.
     * @return The count
     */
    public int getServerCount()
    {
        return m_serverList.size();
    }

    /**
     * Get a server info object at a given index.
     * @param index The index.
     * @return A ServerInfo object.
     */
    public ServerInfo getServerInfoAt( int index )
    {
        return (ServerInfo)m_serverList.get( index );
    }
}
