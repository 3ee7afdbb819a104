package com.valtarex.base.kvm.video;

/**
 * Receivers of video model events; the sequenced forms tie region updates to the frame they belong
 * to.
 */
public interface VideoDataListener
{

    /**
     * A property has changed
     * 
     */
    public void videoPropertyChanged();

    /**
     * The video size has changed
     * @param width
     * @param height
     */
    public void videoSizeChanged(int width, int height);

    /**
     * New frame
     */
    public void newFrameAction();

    /**
     * New frame
     * @param frameSequence the sequence number of the new frame.
     */
    public void newFrameAction(long frameSequence);
    
    /**
     * frame complete action.
     * @param frameCompleteSequence the sequence number of the completed frame.
     */
    public void frameCompleteAction(long frameCompleteSequence);

    /**
     * Video Region has changed
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void videoRegionUpdated(int x, int y, int width, int height);
    
    /**
     * Video Region has changed, passes an incrementing sequence number to relate to the frame complete.
     * @param x
     * @param y
     * @param width
     * @param height
     * @param frameSequence the sequence number of the last new frame.  This unique sequence is used
     * to bind a frame complete, with regions that may occur before it.  There may have been multiple
     * regions updated before a complete occurs.  This sequence allows the link by giving all updates
     * since a new frame a unique identifier.  When the frame complete occurs, the last sequence
     * is returned.  If one of those regions has this sequence, then it is part of that complete.
     */
    public void videoRegionUpdated(int x, int y, int width, int height, long frameSequence);
        
    /**
     * Property Changed
     */
    public void propertyChanged(String key, Object oldValue, Object newValue);
    
}
