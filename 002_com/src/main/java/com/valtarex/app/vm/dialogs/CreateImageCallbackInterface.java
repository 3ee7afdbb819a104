package com.valtarex.app.vm.dialogs;

/**
* The <code>CreateImageCallbackInterface</code> class is an interface used to finish the creation
* of a map drive.
* <br>Project: vm
*/

public interface CreateImageCallbackInterface
{

    /**
     * Called with the drive file name and its file system once a created image has been mapped.
     */
    void finishMapCreatedImage(String fileNameDrive, String fileSystem);

    /**
     * Called instead of finishMapCreatedImage when mapping the created image did not succeed.
     */
    void finishMapCreatedImageFailed();
}
