package com.valtarex.client.kvmhook;

/**
 * Callbacks that KVMHook sends to embedding code; every element of its listener list is cast to
 * this type.
 */
public abstract interface AvctKVMListenerIntf {
	
	//Called when the MainFrame is created
	public abstract void frameCreated();
	//Called when the MainFrame is about to close
	public abstract boolean canKVMWindowClose();
	//Returns temporary user credentials.
	//The order should be User Name followed by Password.
	public abstract String[] getTempUserCredentials();
	//Whenever the privilege of the KVM changes, this method will be called.
	//If argument is true then the KVM has been switched to Read Only Mode.
	public abstract void privChanged(boolean arg);
	//Called When the video panel size changes. Arguments are Width and Height 
	public abstract void videoPanelSizeChanged(int width, int height);
	//Called When the "Fit" menu is selected from menu bar 
	public abstract void resizeWindowToFit();
	//Returns the error message string for the No-Signal Dialog.
	public abstract String getNoSignalString();
	//notify KVMHook the KVM window is closing
	public abstract void onKVMWindowClosing();
}
