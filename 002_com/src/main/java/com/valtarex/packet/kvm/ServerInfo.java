/*
 * Mutable record of one server's id, status, slot, name and power state, set and read through
 * plain accessors. There are no checks and no defaults beyond Java's null and zero.
 */
package com.valtarex.packet.kvm;

public class ServerInfo {

    private String m_id;

    private int m_status;
    
	private int m_slot;

	private String m_name;
	
	private boolean m_hasPowerManagement;
	
	private boolean m_virtualMediaAttached;
	
	private boolean m_localVideoActive;
	
	private boolean m_remoteVideoActive;
	
	private int m_powerState;

	public String getId() {
		return m_id;
	}

	public int getStatus() {
		return m_status;
	}

	public int getSlot() {
		return m_slot;
	}
	
	public String getName() {
		return m_name;
	}
	
	public int getPowerState() {
		return m_powerState;
	}
	
	public void setId(String id) {
		m_id = id;
	}

	public void setStatus(int status) {
		m_status = status;
	}

	public void setSlot(int slot) {
		m_slot = slot;
	}
	
	public void setName(String name) {
		m_name = name;
	}
	
	public void setPowerState(int powerState) {
		m_powerState = powerState;
	}

}
