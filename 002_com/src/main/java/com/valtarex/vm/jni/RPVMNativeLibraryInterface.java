package com.valtarex.vm.jni;

/**
 * Only the two methods callers need through the interface are exposed.
 */
public interface RPVMNativeLibraryInterface {

	void percentComplete(int arg0);

	/**
	 * Loads the Virtual Media library.
	 */
	void initLibrary() throws Exception;

}
