/*
 * Loads the seven icons lazily on the first getIcon or getImageIcon call and serves them by index.
 * loadIcons builds each ImageIcon from a class resource whose path comes from the strings array.
 * It then registers each image with a MediaTracker and waits for all of them before setting
 * m_bIconsLoaded. Valid indexes are the ICON_ constants 0 to 6; any other index throws
 * ArrayIndexOutOfBoundsException.
 */
package com.valtarex.vm;

import java.awt.Container;
import java.awt.MediaTracker;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons {

    private static ImageIcon m_aIcons[] = new ImageIcon[7];

    /**
     * Set only at the end of loadIcons, so a throw during loading leaves it false and the next
     * call loads again.
     */
    private static boolean m_bIconsLoaded = false;
    public static final int ICON_FLOPPY = 0;
    public static final int ICON_CDDRIVE = 1;
    public static final int ICON_REMOVEABLEDISK = 2;
    public static final int ICON_ISOMEDIA = 3;
    public static final int ICON_VM = 4;
    public static final int ICON_CLEAR = 5;
    public static final int ICON_WARNING = 6;

    private static final int[] keyy = {0xd, 0x46, 0x22, 0x62, 0x3e};

    private static String[] strings = {
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
    };

    private static void loadIcons() {
        m_aIcons[ICON_FLOPPY] = new ImageIcon(Icons.class.getResource(strings[3]));
        m_aIcons[ICON_CDDRIVE] = new ImageIcon(Icons.class.getResource(strings[4]));
        m_aIcons[ICON_REMOVEABLEDISK] = new ImageIcon(Icons.class.getResource(strings[6]));
        m_aIcons[ICON_ISOMEDIA] = new ImageIcon(Icons.class.getResource(strings[2]));
        m_aIcons[ICON_VM] = new ImageIcon(Icons.class.getResource(strings[0]));
        m_aIcons[ICON_CLEAR] = new ImageIcon(Icons.class.getResource(strings[1]));
        m_aIcons[ICON_WARNING] = new ImageIcon(Icons.class.getResource(strings[5]));

        MediaTracker tracker = new MediaTracker(new Container());
        for (int i = 0; i < m_aIcons.length; i++) {
            // The tracker ID equals the array index, so waitForID(i) below waits for exactly that
            // one image.
            tracker.addImage(m_aIcons[i].getImage(), i);
        }
        for (int i = 0; i < m_aIcons.length; i++) {
            try {
                // An interruption is swallowed and the loop moves on to the next image, so that
                // image may not be fully loaded yet.
                tracker.waitForID(i);
            } catch (InterruptedException e) {
            }
        }
        m_bIconsLoaded = true;
    }

    public static final Icon getIcon(int iIconResource) {
        if (!m_bIconsLoaded) {
            loadIcons();
        }
        // getIcon and getImageIcon return the same cached object; they differ only in the declared
        // return type.
        return m_aIcons[iIconResource];
    }

    public static final ImageIcon getImageIcon(int iIconResource) {
        if (!m_bIconsLoaded) {
            loadIcons();
        }
        return m_aIcons[iIconResource];
    }

    public static final int getIconCount() {
        // Always 7, the array size, and it does not trigger loading.
        return m_aIcons.length;
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0, k = chars.length; i < k; i++) {
            // Each character is XORed with keyy[i % 5]; unlike DSPath, one-character strings get
            // no extra mask.
            chars[i] ^= keyy[i % keyy.length];
        }
        return chars;
    }

    private static String xorString(char[] chars) {
        return new String(chars).intern();
    }
}
