package com.valtarex.app.kvm.mouse;

/**
 * Interface for all Virtual Mouse implementations. 
 */
public interface VirtualMouse {
	
	/**
	 * Listeners registered here can veto button clicks through mouseButtonClickFilter.
	 */
	public void addListener(VirtualMouseListener listener);
	public void removeListener(VirtualMouseListener listener);
	
	/**
	 * Sets generic mouse scaling which will be applied on both axis.
	 * @param scale the scale for both axis
	 */
	public void setMouseScale(double scale);
	/**
	 * Returns current mouse scale.
	 * @return the current mouse scale
	 */
	public double getMouseScale();
	
	/**
	 * Sets horizontal and vertical mouse scaling.
	 * @param horizontal the horizontal scale
	 * @param vertical the vertical scale
	 */
	public void setMouseScale(double horizontal, double vertical);
	
	/**
	 * These are the per-axis factors SwingMouseSupport multiplies into coordinates when manual
	 * scaling is not active.
	 */
	public double getHMouseScale();
	public double getVMouseScale();
	
	/**
	 * SwingMouseSupport calls this only for press events, right before sending the position.
	 */
	public void checkPendingKeyFilter();
	
	

	/**
	 * Called to set the current mouse button state (down or up).
	 * @param state an int representing the button state
	 */
	public void setMouseButtonState(int state);
	/**
	 * Returns the current mouse button state.
	 * @return the mouse button state
	 */
	public int getMouseButtonState();
	
	/**
	 * Called when virtual mouse can ('true') or cannot ('false') send mouse data.
	 * @param flag whether mouse data may be sent
	 */
	public void setSendMouseData(boolean flag);
	/**
	 * States whether virtual mouse can send mouse data.
	 * @return <code>true</code> when mouse data sending is possible, <code>false</code> otherwise.
	 */
	public boolean canSendMouseData();
	
	/**
	 * The gain multiplies both axes after scaling in SwingMouseSupport. A value of 1.0 leaves
	 * positions unchanged.
	 */
	public void setMouseGain(double gain);
	public double getMouseGain();

}
