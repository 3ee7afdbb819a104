/*
 * Parses a server's list of shared users into ActiveSession objects, choosing one of two payload
 * layouts from the protocol version given at construction. The three-argument setData clears the
 * list and then either reads a count followed by length-prefixed user names, or hands off to
 * parseAttributes for type-length-value records. getUserList then gives the result to callers.
 * Nothing is built for sending, so getPayload gives null.
 */
package com.valtarex.protocol.avsp.response;

import com.valtarex.packet.avsp.RequestPacket;
import com.valtarex.protocol.avsp.ActiveSession;
import com.valtarex.util.log.Trace;

import java.util.ArrayList;
import java.util.List;

public class SharedUserResponse extends RequestPacket {

    private static final String TRACE_CONTEXT = "SharedUserResponse";

    public static final int SESSION_ATTR_USER_ID = 1;
    public static final int SESSION_ATTR_SESSION_ID = 2;
    public static final int SESSION_ATTR_USERNAME = 3;
    public static final int SESSION_ATTR_ADDRESS = 4;
    public static final int SESSION_ATTR_CURRENT_USER = 5;
    public static final int SESSION_ATTR_SHARING_ORDER = 6;
    
    /**
     * Holds ActiveSession objects and is cleared at the start of every three-argument setData, so
     * a list already taken from getUserList is refilled in place.
     */
    protected List m_userList = new ArrayList();
    private int majorVersion;
    private int minorVersion;

    /**
     * The version pair is kept only to choose the payload layout in setData.
     */
    public SharedUserResponse(int major, int minor) {
        super(TYPE_SHARED_USER_RESPONSE);
        majorVersion = major;
        minorVersion = minor;
    }

    /**
     * Only the three-argument form parses, so this one always throws and callers must supply the
     * payload length.
     */
    public void setData(byte[] avctHdr, byte[] ibPayload) {
        throw(new RuntimeException("Invalid call to SharedUserResponse.setData(byte[],byte[])."));
    }

    public void setData(byte[] avctHdr, byte[] ibPayload, int length) {
        m_userList.clear();
        int x = 0;
        int dataLength = 0;
        // The attribute format is used from version 2.34 onwards, including any later major
        // version.
        if (majorVersion > 2 || (majorVersion == 2 && minorVersion >= 34)) {
            parseAttributes(ibPayload, length);
        }
        else {
            // The count is a signed byte, so a value above 127 reads as negative and no users are
            // read; this layout never uses length and checks bounds against the array instead.
            byte numberOfUsers = ibPayload[x++];
            for (int i = 0; i < numberOfUsers; ++i) {
                if (x >= ibPayload.length) {
                    break;
                }
                dataLength = ibPayload[x] & 0xFF;
                // Stops before a name would run past the array: with x at 10, a length byte of 20
                // and a 25-byte array, 10 + 1 + 20 = 31 exceeds 25.
                if (x + 1 + dataLength > ibPayload.length) {
                    break;
                }
                if (dataLength > 0) {                
                    x++;
                    String username = getUTF8(ibPayload, x, dataLength);
                    x += dataLength;
        
                    ActiveSession session = new ActiveSession();
                    session.setProperty("username", username);
        
                    m_userList.add(session);
                }                    
            }
        }
        Trace.logInfo(TRACE_CONTEXT, TRACE_CONTEXT + ".setData() User List [" + m_userList.size() + "]");
    }//end setData

    /**
     * Returns the ActiveSession list.
     * 
     * @return List
     */
    public List getUserList() {
        // Returns the list itself, not a copy.
        return m_userList;
    }//end getUserList

    /**
     * @see com.valtarex.packet.avsp.RequestPacket#getPayload()
     */
    public byte[] getPayload() {
        // Returns null because this response is only parsed, never sent.
        return null;
    }//end getPayload

    public String getDisplayString() {
        return TRACE_CONTEXT;
    }

    /**
     * Records are a type byte, a length byte and that many value bytes. A type of 0 ends a
     * session, which is added only if its client id is not -1, so a session with no trailing 0
     * byte is dropped. Reading stops at the smaller of the array length and length.
     */
    protected void parseAttributes(byte[] ibPayload, int length) {
        int x = 0;
        int limit = Math.min(ibPayload.length, length);
        ActiveSession session = new ActiveSession();
        while (x < limit)
            {
                int attribute = ibPayload[x++] & 0xFF;
                if (attribute == 0) {
                    if (session.getClientId() != -1) {
                        m_userList.add(session);
                        session = new ActiveSession();
                    }
                    continue;
                }
                if (x >= limit) {
                    break;
                }
                int attrlen = ibPayload[x++] & 0xFF;
                if (x + attrlen > limit) {
                    break;
                }
                // Integer attributes always read four bytes at x, whatever attrlen says, so this
                // check against the array keeps getInt in bounds; x still moves on by attrlen.
                if ((attribute == SESSION_ATTR_USER_ID
                        || attribute == SESSION_ATTR_SESSION_ID
                        || attribute == SESSION_ATTR_SHARING_ORDER)
                        && x + 4 > ibPayload.length) {
                    break;
                }
                if (attribute == SESSION_ATTR_USER_ID) {
                    int id = getInt(ibPayload, x);
                    x += attrlen;
                    session.setClientId(id);
                    continue;
                }
                if (attribute == SESSION_ATTR_USERNAME) {
                    // The last value byte is left out of the name: an attrlen of 6 reads 5 bytes,
                    // and an attrlen of 0 reads none.
                    String userName = getUTF8(ibPayload, x, Math.max(attrlen - 1, 0));
                    x += attrlen;
                    session.setProperty("username", userName);
                    continue;
                }
                if (attribute == SESSION_ATTR_CURRENT_USER) {
                    String currentUser = getUTF8(ibPayload, x, Math.max(attrlen - 1, 0));
                    x += attrlen;
                    session.setProperty("currentUser", currentUser);
                    continue;
                }
                if (attribute == SESSION_ATTR_ADDRESS) {
                    // Unlike the two name attributes, the address uses every value byte.
                    String address = getUTF8(ibPayload, x, attrlen);
                    x += attrlen;
                    session.setProperty("address", address);
                    continue;
                }
                if (attribute == SESSION_ATTR_SESSION_ID) {
                    int id = getInt(ibPayload, x);
                    x += attrlen;
                    session.setProperty("sessionID", new Integer(id));
                    continue;
                }
                // An attribute type outside 1 to 6 matches no branch and its value is skipped.
                if (attribute == SESSION_ATTR_SHARING_ORDER) {
                    int id = getInt(ibPayload, x);
                    x += attrlen;
                    session.setProperty("sharingOrder", new Integer(id));
                }
                else {
                    x += attrlen;
                }
            }
    }
}
