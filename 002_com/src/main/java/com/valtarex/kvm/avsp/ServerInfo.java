/*
 * Holds one server's id, status, slot and name as a mutable bean, whose setters store each value
 * as given, with no checks, and whose getters return it unchanged.
 */
package com.valtarex.kvm.avsp;

public class ServerInfo {
	
	public String getId() 
	{
		return m_id;
	}
	
	public int getStatus()
	{
		return m_status;
	}
	
	public int getSlot()
	{
		return m_slot;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public void setId( String uid ) 
	{
		m_id = uid;
	}
	
	public void setStatus( int status ) 
	{
		m_status = status;
	}
	
	public void setSlot( int slot ) 
	{
		m_slot = slot;
	}
	
	public void setName( String name )
	{
		m_name = name;
	}
	
	protected String m_id;
	protected int m_status;
	protected int m_slot;
	protected String m_name;
	/**
	 * These five fields have no accessor here, so only subclasses or same-package code can read or
	 * set them.
	 */
	protected boolean m_hasPowerManagement;
	protected boolean m_virtualMediaAttached;
	protected boolean m_localVideoActive;
	protected boolean m_remoteVideoActive;
	protected int m_powerState;
}
