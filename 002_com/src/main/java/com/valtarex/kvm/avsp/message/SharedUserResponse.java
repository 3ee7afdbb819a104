package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.avsp.ActiveSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the list of users sharing a session; the layout depends on the protocol version.
 */
public class SharedUserResponse extends RequestPacket {
	
	public final static int SESSION_ATTR_USER_ID = 1;
	public final static int SESSION_ATTR_SESSION_ID = 2;
	public final static int SESSION_ATTR_USERNAME = 3;
	public final static int SESSION_ATTR_ADDRESS = 4;
	public final static int SESSION_ATTR_CURRENT_USER = 5;
	public final static int SESSION_ATTR_SHARING_ORDER = 6;
	
	protected List m_userList = new ArrayList();
	private int majorVersion;
	private int minorVersion;

	public SharedUserResponse(int major, int minor) {
		super(0x8410);
		majorVersion = major;
		minorVersion = minor;
	}

	public void setData(byte[] header, byte[] payload) {
		// Decoding needs an extra length argument, so the two-argument form always throws.
		throw new RuntimeException("Invalid call to SharedUserResponse.setData(byte[],byte[]).");
	}
	
	public void setData(byte[] header, byte[] payload, int len) {
		// Reset the list so we don't double up if called twice
		m_userList.clear();
		
		// The attribute layout is used from version 2.34 onwards, including any later major
		// version.
		if ( (majorVersion > 2) || ((majorVersion == 2) && (minorVersion >= 34)) )
			parseAttributes(payload, len);
		else {		
			// Older layout: payload byte 0 is skipped, then each entry is a 1-byte length followed
			// by a name. Here len counts entries, not bytes.
			for (int users = 0, pos = 1; users < len; users++) {
				int s = payload[pos] & 0xFF;
	
				// A zero-length entry advances neither the cursor nor the list, so the following
				// entries reread the same byte.
				if (s > 0) {
					pos++;
					String username = getUTF8(payload, pos, s);
					pos += s;
	
					ActiveSession asi = new ActiveSession();
					asi.setProperty("username", username);
					m_userList.add(asi);
				}
			}
		}
		System.out.println("SharedUserResponse.setData() User List [" + m_userList.size() + "]");
	}

	public List getUserList() {
		return m_userList;
	}

	public byte[] getPayload() {
		return null;
	}

	public String getDisplayString() {
		return "SharedUserResponse";
	}
	
	/**
	 * TLV stream: a tag byte, then a length byte, then the value; tag 0 ends a row. entryCount
	 * bounds the cursor in bytes.
	 */
	protected void parseAttributes(byte payload[], int entryCount) { 
		int cursor = 0;

		// Create a new object for each entry	    	
		ActiveSession asi = new ActiveSession();
				
		// Retrieve each attribute
		while( (cursor < payload.length) && (cursor < entryCount) ) {
			
			// A row is only added when a 0 tag follows it, so a trailing row without a terminator
			// is dropped.
			int attribute = payload[cursor++] & 0xFF;
			
			// If we reached a new row then we can add the previous one to the list
			if(attribute == 0) {
					
				// Only add the object once a client id has been set
				if(asi.getClientId() != -1) {	    			
					// Add the new attribute to the list 
					m_userList.add(asi);
					// A row without a client id is not added, and its attributes carry over into
					// the next row.
					asi = new ActiveSession();
				}
				
			} else {
				
				// Retrieve the length
				int length = payload[cursor++] & 0xFF;
				
				// Retrieve the value based on the tag type
				if(attribute == SESSION_ATTR_USER_ID) {
					// Read the value
					int clientId = getInt(payload, cursor);
					// The cursor advances by the declared length, not by 4, so values of other
					// widths still stay aligned.
					cursor += length;
					
					// Set the property into the object
					asi.setClientId(clientId);	    			
					
				} else if (attribute == SESSION_ATTR_USERNAME ) {
					// Read the value, leaving out the trailing NULL terminator
					String username = getUTF8(payload, cursor, length - 1 );
					cursor += length;
					
					// Set the property into the object
					asi.setProperty("username", username);
					
				} else if (attribute == SESSION_ATTR_CURRENT_USER ) {
					// Read the value, leaving out the trailing NULL terminator
					String currentUser = getUTF8(payload, cursor, length - 1 );
					cursor += length;
					
					// Set the property into the object
					asi.setProperty("currentUser", currentUser);
					
				} else if (attribute == SESSION_ATTR_ADDRESS) {
                    String address = getUTF8( payload, cursor, length );
                    cursor += length;
                    asi.setProperty( "address", address );
                    
				} else if (attribute == SESSION_ATTR_SESSION_ID) {
                    int sessionID = getInt( payload, cursor );
                    cursor += length;
                    asi.setProperty( "sessionID", new Integer( sessionID ) );
                    
				} else if (attribute == SESSION_ATTR_SHARING_ORDER) {
		            int sharingOrder = getInt( payload, cursor );
		            cursor += length;
		            asi.setProperty( "sharingOrder", new Integer( sharingOrder ) );
                    
				} else {
					// An unknown attribute's value is skipped.
					cursor += length;
				}
			}
		}		
	}	
}
