/*
 * Lazily builds a fixed table of 29 image icons the first time getIcon or getImageIcon is called,
 * then returns them by index, with the ICON_ constants as the indices. loadIcons fills every slot
 * from image resources next to this class. The client slot is the one exception: it prefers an
 * image found through the class loader in the client package. Each image is then waited on through
 * a MediaTracker, and only afterwards is the loaded flag set. The array and the flag are static
 * state shared by all callers.
 */
package com.valtarex.app.components.base;

import java.awt.Container;
import java.awt.MediaTracker;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons {
    /**
     * Length 29 matches the constants 0 to 28. A new constant needs a larger array and a new load
     * line, because both loops in loadIcons call getImage on every slot and an empty slot would
     * throw.
     */
    private static ImageIcon[] m_aIcons = new ImageIcon[29];

    /**
     * Set only at the very end of loadIcons. If loading throws partway, the flag stays false and
     * the next getter call runs the whole load again.
     */
    private static boolean m_bIconsLoaded = false;

    public static final int ICON_CLEAR                  = 0;
    public static final int ICON_WARNING                = 1;
    public static final int ICON_CLIENT                 = 2;
    public static final int ICON_CHECK_MARK             = 3;
    public static final int ICON_GREEN_MARK             = 4;
    public static final int ICON_LOCK                   = 5;
    public static final int ICON_UNLOCK                 = 6;
    public static final int ICON_REWIND                 = 7;
    public static final int ICON_SKIP_BACK              = 8;
    public static final int ICON_PLAY                   = 9;
    public static final int ICON_PAUSE                  = 10;
    public static final int ICON_STEP_FOWARD            = 11;
    public static final int ICON_FOWARD                 = 12;
    public static final int ICON_LIVE                   = 13;
    public static final int ICON_RECORD                 = 14;
    public static final int ICON_FILE_OPEN              = 15;
    public static final int ICON_RECORD_FLASH           = 16;
    public static final int ICON_CONTINUOUS_PLAYBACK    = 17;
    public static final int ICON_CONTINUOUS_RECORD      = 18;
    public static final int ICON_LIVE_STATUS            = 19;
    public static final int ICON_FLOPPY                 = 20;
    public static final int ICON_CDDRIVE                = 21;
    public static final int ICON_REMOVEABLEDISK         = 22;
    public static final int ICON_CONNECTION_NORMAL      = 23;
    public static final int ICON_SHARING_PRIM           = 24;
    public static final int ICON_SHARING_SEC            = 25;
    public static final int ICON_SHARING_EXCLUSIVE      = 26;
    public static final int ICON_SHARING_PASSIVE        = 27;
    public static final int ICON_SHARING_STEALTH        = 28;





    /**
     * Relative names such as "images/play.png" resolve against this class's package. A missing
     * file gives a null URL, which the ImageIcon constructor rejects, and that exception
     * propagates out of the getter.
     */
    private static void loadIcons() {
        m_aIcons[ICON_CLEAR] = new ImageIcon(Icons.class.getResource("images/clear.gif"));
        m_aIcons[ICON_WARNING] = new ImageIcon(Icons.class.getResource("images/warning.gif"));
        // Null here means the class loader could not supply the client image, so the local copy
        // below fills the slot instead.
        ImageIcon clientImage = getClientImage();
        if (clientImage != null) {
            m_aIcons[ICON_CLIENT] = clientImage;
        } else {
            m_aIcons[ICON_CLIENT] = new ImageIcon(Icons.class.getResource("images/clientframe.png"));
        }
        m_aIcons[ICON_CHECK_MARK] = new ImageIcon(Icons.class.getResource("images/checkmark.png"));
        m_aIcons[ICON_GREEN_MARK] = new ImageIcon(Icons.class.getResource("images/greenmark.png"));
        m_aIcons[ICON_LOCK] = new ImageIcon(Icons.class.getResource("images/lock.gif"));
        m_aIcons[ICON_UNLOCK] = new ImageIcon(Icons.class.getResource("images/unlock.gif"));
        m_aIcons[ICON_REWIND] = new ImageIcon(Icons.class.getResource("images/Rewind.png"));
        m_aIcons[ICON_SKIP_BACK] = new ImageIcon(Icons.class.getResource("images/Skipback.png"));
        m_aIcons[ICON_PLAY] = new ImageIcon(Icons.class.getResource("images/play.png"));
        m_aIcons[ICON_PAUSE] = new ImageIcon(Icons.class.getResource("images/pause.png"));
        m_aIcons[ICON_STEP_FOWARD] = new ImageIcon(Icons.class.getResource("images/StepForward.png"));
        m_aIcons[ICON_FOWARD] = new ImageIcon(Icons.class.getResource("images/forwardEnd.png"));
        m_aIcons[ICON_LIVE] = new ImageIcon(Icons.class.getResource("images/live.png"));
        m_aIcons[ICON_RECORD] = new ImageIcon(Icons.class.getResource("images/record.png"));
        m_aIcons[ICON_FILE_OPEN] = new ImageIcon(Icons.class.getResource("images/file_open.png"));
        m_aIcons[ICON_RECORD_FLASH] = new ImageIcon(Icons.class.getResource("images/record_flash.png"));
        m_aIcons[ICON_CONTINUOUS_PLAYBACK] = new ImageIcon(Icons.class.getResource("images/contplay.png"));
        m_aIcons[ICON_CONTINUOUS_RECORD] = new ImageIcon(Icons.class.getResource("images/contrecord.png"));
        m_aIcons[ICON_LIVE_STATUS] = new ImageIcon(Icons.class.getResource("images/Live_Status.png"));
        m_aIcons[ICON_FLOPPY] = new ImageIcon(Icons.class.getResource("images/floppy.gif"));
        m_aIcons[ICON_CDDRIVE] = new ImageIcon(Icons.class.getResource("images/cddrive.gif"));
        m_aIcons[ICON_REMOVEABLEDISK] = new ImageIcon(Icons.class.getResource("images/removeabledisk.gif"));
        m_aIcons[ICON_CONNECTION_NORMAL] = new ImageIcon(Icons.class.getResource("images/connection_active.png"));
        m_aIcons[ICON_SHARING_PRIM] = new ImageIcon(Icons.class.getResource("images/connection_active_sharing_primary.png"));
        m_aIcons[ICON_SHARING_SEC] = new ImageIcon(Icons.class.getResource("images/connection_active_sharing_secondary.png"));
        m_aIcons[ICON_SHARING_EXCLUSIVE] = new ImageIcon(Icons.class.getResource("images/connection_exclusive.png"));
        m_aIcons[ICON_SHARING_PASSIVE] = new ImageIcon(Icons.class.getResource("images/connection_passive.png"));
        m_aIcons[ICON_SHARING_STEALTH] = new ImageIcon(Icons.class.getResource("images/connection_stealth.png"));




        

        // The Container only satisfies the MediaTracker constructor. Each array index doubles as
        // the tracking ID, so waitForID(i) below blocks on exactly the image in slot i.
        MediaTracker icon_tracker = new MediaTracker(new java.awt.Container());
        for (int i = 0; i < m_aIcons.length; i++) {
            icon_tracker.addImage(m_aIcons[i].getImage(), i);
        }

        for (int i = 0; i < m_aIcons.length; i++) {
            try {
                // If the wait is interrupted, the loop simply moves on to the next ID. That image
                // may not be fully loaded yet when the flag is set.
                icon_tracker.waitForID(i);
            } catch (InterruptedException e) {
            }
        }
        m_bIconsLoaded = true;
    }

    /**
     * Loads the client frame image from the client package on the class path.
     * 
     * @return the image, or null if it cannot be loaded
     */
    private static ImageIcon getClientImage() {
        ImageIcon image = null;
        try {
            // Absolute class-loader path, unlike the class-relative names in loadIcons, so it can
            // find the image in a different package on the class path.
            String imageLocation = "com/valtarex/client/images/clientframe.png";
            ClassLoader cl = Icons.class.getClassLoader();
            java.net.URL imageURL = cl.getResource(imageLocation);

            // When the resource is absent, imageURL is null and this constructor throws. The catch
            // below turns that into a null return, which triggers the fallback.
            image = new ImageIcon(imageURL);
        } catch (Exception e) {
            // image not available, caller falls back to the local copy
        }

        return image;
    }

    /**
     * Triggers the one-time load, then returns the shared instance in the array, so every caller
     * gets the same object for a given index. An index outside 0 to 28 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final Icon getIcon(int iconNumber) {
        if (!m_bIconsLoaded) {
            loadIcons();
        }

        return (m_aIcons[iconNumber]);
    }

    /**
     * Same lookup and lazy load as getIcon, but typed as ImageIcon for callers that need getImage
     * or other ImageIcon methods.
     */
    public static final ImageIcon getImageIcon(int iconNumber) {
    	if (!m_bIconsLoaded) {
            loadIcons();
        }

        return (m_aIcons[iconNumber]);
    }
    
    
    /**
     * Always 29, the array length. It does not trigger loading, so it can size a loop before any
     * icon is fetched.
     */
    public static final int getIconCount() {
    	return m_aIcons.length;
    }
    
    
}
