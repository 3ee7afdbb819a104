package com.valtarex.app.vm.dialogs.ssi;

/**
 * Callbacks from ServerSideImageController when the image list or the server space changes.
 */
public interface ServerSideImageListener {

   /**
    * Notification that the data has changed
    * @param controller
    */
      public void imageListChanged(ServerSideImageController controller);

   /**
    * Notification that an image has been added
    * @param controller
    */
   public void imageAdded(ServerSideImageController controller, ServerSideImage image);

   /**
    * Notification that an image has been removed
    * @param controller
    */
   public void imageRemoved(ServerSideImageController controller, ServerSideImage image);


   /**
    * Notification that the space available has changed
    */
   public void spaceChanged(ServerSideImageController controller);


}
