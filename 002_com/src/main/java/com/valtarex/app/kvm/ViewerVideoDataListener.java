/*
 * Resizes the viewer in response to video stream events. Only videoSizeChanged acts: it logs the
 * new size, passes it to the main controller and schedules a pack of the main window. Every other
 * VideoDataListener callback is empty, so frames, region updates and property changes are ignored
 * by this listener.
 */
package com.valtarex.app.kvm;

import com.valtarex.kvm.base.VideoDataListener;

import javax.swing.SwingUtilities;

public class ViewerVideoDataListener implements VideoDataListener
{
    protected DefaultViewerMainController m_mainController;
    
    /**
     * A single runnable is reused for every size change. It packs the main window, which resizes
     * it to its components' preferred sizes.
     */
    protected Runnable m_videoSizeChangedRunnable = new Runnable()
    {
        public  void run()
        {
            m_mainController.getMainWindow().pack();
        }
    };

    /**
     * @param controller - main controller
     */
    public ViewerVideoDataListener( DefaultViewerMainController controller )
    {
        super( );
        m_mainController = controller;
    }

    /* (non-Javadoc)
     * @see com.valtarex.kvm.base.VideoDataListener#videoPropertyChanged()
     */
    public void videoPropertyChanged()
    {
    }

    /* (non-Javadoc)
     * @see com.valtarex.kvm.base.VideoDataListener#videoSizeChanged(int, int)
     */
    public void videoSizeChanged( int width, int height )
    {
        m_mainController.getLog().println( "KVM client: Video size changed to: " + width + ", " + height );
        m_mainController.videoSizeChanged( width, height );
        // invokeLater queues the pack on the Swing event dispatch thread, after the controller has
        // already been given the new size. So this callback need not itself run on that thread.
        SwingUtilities.invokeLater( m_videoSizeChangedRunnable );         
    }

    /* (non-Javadoc)
     * @see com.valtarex.kvm.base.VideoDataListener#newFrameAction()
     */
    public void newFrameAction()
    {
    }
    
    /* (non-Javadoc)
     * @see com.valtarex.kvm.base.VideoDataListener#videoRegionUpdated(int, int, int, int)
     */
    public void videoRegionUpdated( int x, int y, int width, int height )
    {
    }
    
    /* (non-Javadoc)
    * @see com.valtarex.kvm.base.VideoDataListener#frameCompleteAction()
    */
   public void frameCompleteAction()
   {   
   }
   
   /* (non-Javadoc)
    * @see com.valtarex.kvm.base.VideoDataListener#propertyChanged(java.lang.String, java.lang.Object, java.lang.Object)
    */
   public void propertyChanged( String name, Object oldValue, Object newValue )
   {
   }

}
