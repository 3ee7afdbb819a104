package com.valtarex.app.ui;

/**
 * Listener for the player's statuses.
 */

public interface UIPlayerListener
{
    /**
     * Indicates that the data is available for processing for Player Status.
     * This is called whenever there is a data in the queue for processing in
     * Begin Recording scenario. Return the size of the data being processed in
     * numBytes
     */
    public void onPlayerDataProcess(int numBytes, String file_desc);

    /**
     * Indicates that the data processing completed for Player Status.
     */
    public void onPlayerDataCompleted();

    /**
     * Indicates that the data is available for processing for ISO Status.
     * This is called whenever there is a data available in the passed in 
     * data file descriptor that is being processed for the ISO image that
     * is getting burned to the disk using rcimgtocd command.
     * numBytes is the total number of bytes written so far.
     */
    public void onPlayerDataAvailable(int numBytes);

    /**
     * Indicates that the data processing completed for ISO Status.
     */
    public void onPlayerDataEmpty();

    /**
     * Indicates an error occurred during recording.
     */
    public void onPlayerError();
}
