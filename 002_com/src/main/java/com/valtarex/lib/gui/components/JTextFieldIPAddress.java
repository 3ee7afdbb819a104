package com.valtarex.lib.gui.components;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;

public class JTextFieldIPAddress extends JTextFieldValtarex {
	static final ResourceManager res = ResourceManager.getManager(
			System.getProperty("ResourceFile", "com.valtarex.vm.Res"));


	/**
	 * Style bits for setStyle, combined with bitwise OR. The ALLOW_ flags relax checks that are
	 * otherwise enforced.
	 */
	public static final int ADDRESS_REQUIRED        = 0x0000001;
	public static final int NUMERIC_IP              = 0x0000002;
	public static final int ALLOW_BROADCAST         = 0x0000004;
	public static final int ALLOW_LOOPBACK          = 0x0000008;
	public static final int ALLOW_ALL_ZEROS         = 0x0000010;
	public static final int DOMAIN_NAME_ONLY        = 0x0000020;
	public static final int FULLY_QUALIFIED_ONLY    = 0x0000040;
	public static final int ALLOW_256_LENGTH        = 0x0000080;
	
	private boolean m_bRequired;
	private boolean m_bNumericOnly;
	private boolean m_bNoLoopback;
	private boolean m_bNoBroadcast;
	private boolean m_bNotAllZeros;
	private boolean m_bDomainNameOnly;
	private boolean m_bFullyQualifiedOnly;
	private boolean m_bAllow256Length;
	
	public JTextFieldIPAddress() {
		// Style 0 means optional, names allowed, and zero, loopback and broadcast addresses
		// rejected.
		this(0);
	}
	
	public JTextFieldIPAddress(int nStyle) {
		super();
		
		setStyle(nStyle);
		this.setName(res.getString("JTextFieldIPAddress_Default_Adddress_Name"));
	}
	
	/**
	 * set the style of this widget
	 * @param nStyle
	 */
	public final void setStyle(int nStyle) {
		
		//set some logic variables based on what style they request.
		m_bRequired = (nStyle & ADDRESS_REQUIRED) != 0;
		m_bNumericOnly = (nStyle & NUMERIC_IP) != 0;
		
		//reverse the flags so by default these addresses are rejected
		//unless the matching ALLOW_ flag is set
		m_bNoLoopback = (nStyle & ALLOW_LOOPBACK) == 0;
		m_bNoBroadcast = (nStyle & ALLOW_BROADCAST) == 0;
		m_bNotAllZeros = (nStyle & ALLOW_ALL_ZEROS) == 0;
		
		m_bDomainNameOnly = (nStyle & DOMAIN_NAME_ONLY) != 0;
		m_bFullyQualifiedOnly = (nStyle & FULLY_QUALIFIED_ONLY) != 0;
		m_bAllow256Length = (nStyle & ALLOW_256_LENGTH) != 0;
	}
	 
	/**
	 * Get the ipaddress
	 * @return
	 * @throws ExceptionInvalidArgument
	 */
	public IpAddress getIpAddress() throws ExceptionInvalidArgument {

		if(isDataValid() && this.getText().trim().length() != 0){
			String address = this.getText().trim();
			
			try {

				// May trigger a DNS lookup for host names, which can block the calling thread.
				InetAddress ia = InetAddress.getByName(address);
				return new IpAddress(ia.getAddress());
			} catch (UnknownHostException e) {
				
				Message.show(
					this,
					MessageFormat.format(JTextFieldIPAddress.res.getString("JTextFieldIPAddress_The_Address_field_is_unknown"), this.getName(), 
					address));
		
				this.requestFocusInWindow();
				throw new ExceptionInvalidArgument(e);
			}
		}
		// Also reached for a blank optional field: isDataValid returns true, but the blank text
		// was not converted.
		throw new ExceptionInvalidArgument();
	}
	
	 
	
	/**
	 * Return true if data is valid, else return false.
	 * Throw up message box if invalid.
	 * @return
	 */
	public boolean isDataValid() {
		
		String sData = this.getText().trim();
		String sMsg = "";

		// if blank and it's not required, we're OK
		if (sData.length() == 0) {
			if (m_bRequired == false) {
				return true;
			} 
			else {
				Message.show(
					this,
					MessageFormat.format(JTextFieldIPAddress.res.getString("JTextFieldIPAddress_The_Address_field_is"), this.getName()));
	
				this.requestFocusInWindow();
				return false;
			}
		}
		
		// The length limit is 128 characters, or 256 with ALLOW_256_LENGTH.
		int max = 128;
		if (m_bAllow256Length) {
			max = 256;
		}
		
		if (sData.length() > max) {
			Message.show(
				this,
				MessageFormat.format(JTextFieldIPAddress.res.getString("JTextFieldIPAddress_The_Address_field_is1"), this.getName(), String.valueOf(max)));
			this.requestFocusInWindow();
			return false;
		}
		
		//no spaces
		if (sData.indexOf(' ') != -1) {
			Message.show(
					this,
					MessageFormat.format(JTextFieldIPAddress.res.getString("JTextFieldIPAddress_The_Address_field_is2"), this.getName()));
		
				this.requestFocusInWindow();
				return false;
		}
		
		// let's do some more error checking on it
		if (m_bDomainNameOnly == false) {
			try {
				// Text that does not parse as an IP throws here. It falls through to the host name
				// checks unless the style is NUMERIC_IP.
				IpAddress ip = new IpAddress(sData);
	
				// check against all zeroes
				if (ip.isZeroAddress() && m_bNotAllZeros) {
					Message.show(
						this,
						MessageFormat.format(JTextFieldIPAddress.res.getString("JTextFieldIPAddress_The_Address_field_is4"), this.getName()));
		
					this.requestFocusInWindow();
					return false;
				}
				
				// check against loopback
				if (ip.isLoopbackAddress() && m_bNoLoopback) {
					Message.show(
						this, 
						MessageFormat.format(JTextFieldIPAddress.res.getString("JTextFieldIPAddress_The_Address_field_is3"), this.getName()));
				
					this.requestFocusInWindow();
					return false;
				}
				
				// check high IP value against broadcast address
				if (ip.getLong() == 0xffffffffL && m_bNoBroadcast) {
					Message.show(
						this,
						MessageFormat.format(JTextFieldIPAddress.res.getString("JTextFieldIPAddress_The_Address_field_is255"), this.getName()));
		
					this.requestFocusInWindow();
		
					return false;
				}
				
				//it was an IP address and it was valid
				return true;
				
			} catch (ExceptionInvalidArgument exception) {
				//it is not a valid IP address.
				//if it has to be numeric, show error message here
				if (m_bNumericOnly) {
					Message.show(
						this,
						MessageFormat.format(JTextFieldIPAddress.res.getString("JTextFieldIPAddress_The_Address_field_is6"), this.getName()));
					
					this.requestFocusInWindow();
					return false;
				}
				//if it's not required to be numberic, fall through and check it as a domain name
			}
		}
		
	    //make sure it's in a valid format
		String ch = "[a-zA-Z0-9]";                  /*single char in name*/
		ch = ch + "([a-zA-Z0-9\\-]*[a-zA-Z0-9])?"; /*rest of the name, may contain -*/
		// Each dot-separated label starts and ends with a letter or digit and may contain hyphens
		// inside. Empty labels, such as "a..b" or a trailing dot, fail.
		String regex = ch + "(\\." + ch + ")*"; /*dot separated names*/

		if (sData.matches(regex) == false) {
			if (m_bDomainNameOnly) {
				sMsg = JTextFieldIPAddress.res.getString("JTextFieldIPAddress_The_Address_field_is8");
	
			} else {
				sMsg = JTextFieldIPAddress.res.getString("JTextFieldIPAddress_The_Address_field_is7");
	
			}
			Message.show(this, MessageFormat.format(sMsg, this.getName()));
	
			this.requestFocusInWindow();
	
			return false;
		}
		
		if (m_bFullyQualifiedOnly) {
			//find the .
			if (sData.indexOf('.') == -1) {
				Message.show(
					this,
					MessageFormat.format(JTextFieldIPAddress.res.getString("JTextFieldIPAddress_The_Address_field_is8"), this.getName()));
	
				this.requestFocusInWindow();
				return false;
			}
			
		}
		
		//require at least 1 character to be a letter
		if (sData.matches(".*[a-zA-Z].*") == false) {
			if (m_bDomainNameOnly) {
				sMsg = JTextFieldIPAddress.res.getString("JTextFieldIPAddress_The_Address_field_is8");
	
			} else {
				sMsg = JTextFieldIPAddress.res.getString("JTextFieldIPAddress_The_Address_field_is6");
	
			}
			Message.show(this, MessageFormat.format(sMsg, this.getName()));
	
			this.requestFocusInWindow();
	
			return false;
		}
		return true;
	}
}
