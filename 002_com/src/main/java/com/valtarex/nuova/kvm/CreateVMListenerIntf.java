package com.valtarex.nuova.kvm;

/**
 * This interface would be used to implement the create virtual media renamely launch task.
 */
public interface CreateVMListenerIntf {
	/**
	 * Implementations get this callback when the virtual media launch should be prepared.
	 */
	public void prepareVM();

}
