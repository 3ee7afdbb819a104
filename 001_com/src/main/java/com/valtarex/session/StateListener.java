package com.valtarex.session;

/**
 * Callbacks for acceleration state and results
 * 
 * 
 */
public interface StateListener {

    /**
     * Called with the current acceleration mode
     * 
     * @param dwEvent the acceleration mode
     */
	public void handleState(AccelMode dwEvent);

    /**
     * Called with success or failure and the result details
     * 
     * @param bSuccess true on success
     * @param dwErrorCode result details
     */
	public void handleResult(boolean bSuccess, ResultCode dwErrorCode);
}
