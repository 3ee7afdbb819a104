/*
 * Declares the operations a video display surface offers to the rest of the viewer: setup and
 * shutdown, access to its Swing component and current image, scaling, paint-mode switches, repaint
 * and dirty-region commits, snapshots, messages, and wiring to a video model, client viewer and
 * main controller. All behavior lives in implementing classes.
 */
package com.valtarex.app;

import com.valtarex.api.viewer.RPAPIClientViewer;
import com.valtarex.api.viewer.RPAPIVideoModel;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

public interface VideoPanel
{
    public void initPanel();

    public Component getComponent();
    
    public BufferedImage getBufferedImage();

    public void setVideoModel( RPAPIVideoModel model );

    public void setScale( double scale );

    public void setPaintEachFrame( boolean b );

    public boolean getPaintEachFrame();

    public void setPaintEachUpdate( boolean b );

    public boolean getPaintEachUpdate();

    public void updateScreen( boolean bContinuous );

    public RenderedImage createSnapshot();

    public void showMessage( String szMsg );

    public void set( RPAPIClientViewer viewer );

    public String getName();

    public void fullScreenRepaint();

    public void commitDirtyRegion();

    public void setSyncPaiting( boolean state );

    public void shutdown();

    public void registerMainController( MainController mainController );
}
