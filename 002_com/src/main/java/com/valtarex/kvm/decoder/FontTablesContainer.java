/*
 * Holds two font tables of 0x2000 bytes each, fills them piece by piece from font table messages,
 * and hands copies to registered listeners after each accepted message. processFontTableMessage
 * and getFontTables share one lock, and fireFontDataRecieved reuses a single event object for
 * every notification.
 */
package com.valtarex.kvm.decoder;

import com.valtarex.base.event.kvm.FontDataEvent;
import com.valtarex.base.event.kvm.FontDataListener;
import com.valtarex.packet.avsp.FontTableMessage;

import java.util.ArrayList;

public class FontTablesContainer
{
    public static final int FONT_DATA_SIZE = 0x2000;
    public static final int SINGLE_FONT_DATA_SIZE = 0x20;

    private byte[] fontDataA = new byte[0x2000];
    private byte[] fontDataB = new byte[0x2000];

    private final Object syncher = new Object();

    /**
     * Character set count from the latest message; table B is handed out only when it is 2.
     */
    private int noCharSets = 1;

    private static final int TABLE_A_ID = 0;
    private static final int TABLE_B_ID = 1;

    private ArrayList fontDataListenerList = new ArrayList();
    private FontDataEvent fde = new FontDataEvent();

    /**
     * Returns copies, so later writes from messages do not show up in tables already handed out;
     * the B slot is null unless two character sets are in use.
     */
    public Object[] getFontTables()
    {
        synchronized(syncher)
        {
            Object[] fontTables = new Object[2];
            byte[] fontTableA = new byte[0x2000];
            System.arraycopy(fontDataA, 0, fontTableA, 0, 0x2000);
            fontTables[TABLE_A_ID] = fontTableA;

            byte[] fontTableB = null;
            if (noCharSets == 2)
            {
                fontTableB = new byte[0x2000];
                System.arraycopy(fontDataB, 0, fontTableB, 0, 0x2000);
            }
                fontTables[TABLE_B_ID] = fontTableB;
            return fontTables;
        }
    }

    public void processFontTableMessage(FontTableMessage message)
    {
        synchronized(syncher)
        {
            // The count is stored before validation, so even a rejected message changes it.
            noCharSets = message.getNoCharacterSets();

            int fontId = message.getFontId();
            int offset = message.getTableOffset();
            int bytes = message.getFontDataLength();
            byte[] fontData = message.getFontData();

            // Rejects pieces that would fall outside the table; offset 0x1FF0 with 0x20 bytes
            // fails since 0x1FF0 > 0x2000 - 0x20 = 0x1FE0, and writing the bound this way keeps
            // offset + bytes from overflowing.
            if (fontData == null || offset < 0 || bytes < 0 || bytes > fontData.length
                    || offset > FONT_DATA_SIZE - bytes)
            {
                return;
            }
           
            // Any font id other than 0 writes to table B.
            if (fontId == TABLE_A_ID)
            {
                System.arraycopy(fontData, 0, fontDataA, offset, bytes);
            }
            else
            {
                System.arraycopy(fontData, 0, fontDataB, offset, bytes);
            }
            // Fired while the lock is held; getFontTables takes the same lock again, which Java
            // allows for the thread that owns it.
            fireFontDataRecieved();
        }
    }

    public void addFontDataListener(FontDataListener listener)
    {
        fontDataListenerList.add(listener);
    }

    public void removeFontDataListener(FontDataListener listener)
    {
        fontDataListenerList.remove(listener);
    }

    public void fireFontDataRecieved()
    {
        fde.setFontTables(getFontTables());
        fde.setNoCharSets(noCharSets);
        for (int i = 0; i < fontDataListenerList.size(); i++)
        {
            ((FontDataListener) fontDataListenerList.get(i)).fontDataRecieved(fde);
        }
    }
}
