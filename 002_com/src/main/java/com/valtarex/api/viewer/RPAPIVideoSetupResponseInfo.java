package com.valtarex.api.viewer;

/**
 * Plain holder for the custom video settings; it checks no value range, so any int passed in is
 * stored as given.
 */
public class RPAPIVideoSetupResponseInfo
{
	/**
	 * Video Custom settings info
	 */
	private int brightness = 0;
	private int contrast = 0;
	private int horzPosition = 0;	
	private int vertPosition = 0;
	private int width = 0;
	private int fineAdjust = 0;
	private int horzResolution = 0;
	private int vertResolution = 0;
	private int noiseThreshold = 0;
	private int priorityThreshold = 0;

	/**
	 * Arguments are assigned by position, so callers must pass the ten values in exactly this
	 * order; two swapped ints still compile.
	 */
	public RPAPIVideoSetupResponseInfo(	int brightness, int contrast,
						int horzPosition, int vertPosition,
						int width, int fineAdjust,
						int horzResolution, int vertResolution,
						int noiseThreshold, int priorityThreshold)
	{
	    this.brightness = brightness;
    	    this.contrast= contrast;
    	    this.horzPosition= horzPosition;
    	    this.vertPosition= vertPosition;
    	    this.width= width;
    	    this.fineAdjust= fineAdjust;
    	    this.horzResolution= horzResolution;
    	    this.vertResolution= vertResolution;
    	    this.noiseThreshold= noiseThreshold;
    	    this.priorityThreshold= priorityThreshold;
	}

	/**
	 * 
	 * @return the brightness
	 */
	public int getBrightness() {
		return brightness;
	}

	/**
	 * 
	 * @param brightness the brightness to set
	 */
	public void setBrightness(int brightness) {
		// Setters change only this local copy and send nothing anywhere.
		this.brightness = brightness;
	}


	/**
	 * 
	 * @return the contrast
	 */
	public int getContrast() {
		return contrast;
	}
	
	/**
	 * 
	 * @param contrast the contrast to set
	 */
	public void setContrast(int contrast) {
		this.contrast = contrast;
	}
	
	/**
	 * 
	 * @return the horzPosition
	 */
	public int getHorzPosition() {
		return horzPosition;
	}

	/**
	 * 
	 * @param horzPosition the horzPosition to set
	 */	
	public void setHorzPosition(int horzPosition) {
		this.horzPosition = horzPosition;
	}	
	
	/**
	 * 
	 * @return the vertPosition
	 */
	public int getVertPosition() {
		return vertPosition;
	}

	/**
	 * 
	 * @param vertPosition the vertPosition to set
	 */	
	public void setVertPosition(int vertPosition) {
		this.vertPosition = vertPosition;
	}	

	/**
	 * 
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 
	 * @param width the width to set
	 */	
	public void setWidth(int width) {
		this.width = width;
	}	

	/**
	 * 
	 * @return the fineAdjust
	 */
	public int getFineAdjust() {
		return fineAdjust;
	}
	
	/**
	 * 
	 * @param fineAdjust the fineAdjust to set
	 */
	public void setFineAdjust(int fineAdjust) {
		this.fineAdjust = fineAdjust;
	}
	
	/**
	 * 
	 * @return the horzResolution
	 */
	public int getHorzResolution() {
		return horzResolution;
	}

	/**
	 * 
	 * @param horzResolution the horzResolution to set
	 */		
	public void setHorzResolution(int horzResolution) {
		this.horzResolution = horzResolution;
	}		

	/**
	 * 
	 * @return the vertResolution
	 */
	public int getVertResolution() {
		return vertResolution;
	}

	/**
	 * 
	 * @param vertResolution the vertResolution to set
	 */		
	public void setVertResolution(int vertResolution) {
		this.vertResolution = vertResolution;
	}		
	
	/**
	 * 
	 * @return the noiseThreshold
	 */
	public int getNoiseThreshold() {
		return noiseThreshold;
	}

	/**
	 * 
	 * @param noiseThreshold the noiseThreshold to set
	 */	
	public void setNoiseThreshold(int noiseThreshold) {
		this.noiseThreshold = noiseThreshold;
	}	

	/**
	 * 
	 * @return the priorityThreshold
	 */
	public int getPriorityThreshold() {
		return priorityThreshold;
	}

	/**
	 * 
	 * @param priorityThreshold the priorityThreshold to set
	 */	
	public void setPriorityThreshold(int priorityThreshold) {
		this.priorityThreshold = priorityThreshold;
	}
}
