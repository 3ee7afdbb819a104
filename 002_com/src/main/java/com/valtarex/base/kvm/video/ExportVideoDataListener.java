/*
 * Callbacks the video model delivers right after the matching VideoDataListener call for each
 * event: property, size, frame start, region update, frame completion and keyed property changes.
 */
package com.valtarex.base.kvm.video;

public interface ExportVideoDataListener {

    public void exportVideoPropertyChanged();

    public void exportVideoSizeChanged(int width, int height);

    public void exportNewFrameAction();

    public void exportNewFrameAction(long timestamp);

    public void exportVideoRegionUpdated(int minX, int minY, int maxX, int maxY);

    public void exportVideoRegionUpdated(int minX, int minY, int maxX, int maxY, long timestamp);

    public void exportFrameCompleteAction(long timestamp);

    public void exportPropertyChanged(String key, Object oldValue, Object newValue);

}
