/*
 * Assembles up to two 8192-byte font tables from chunked messages and notifies listeners once each
 * expected table is fully covered. Each chunk is checked, copied at its offset into table A or B,
 * and its positions marked in a per-table received map, so only new positions raise that table's
 * running total. When the totals reach full size for the number of character sets last announced,
 * the counts and maps are cleared and listeners receive copies of the tables. One lock object
 * guards the tables, counters and maps.
 */
package com.valtarex.kvm.avsp;

import com.valtarex.kvm.avsp.message.FontTableMessage;

import java.util.ArrayList;
import java.util.Arrays;

public class FontTablesContainer
{

    private static final int FONT_DATA_SIZE = 8192;

    public static final int SINGLE_FONT_DATA_SIZE = 32;

    private byte[] fontDataA = new byte[FONT_DATA_SIZE];

    private byte[] fontDataB = new byte[FONT_DATA_SIZE];

    private Object syncher = new Object();

    private int noCharSets = 1;

    private static final int TABLE_A_ID = 0;

    private static final int TABLE_B_ID = 1;

    private int totalDataRecievedForA = 0;

    private int totalDataRecievedForB = 0;

    private boolean[] receivedA = new boolean[FONT_DATA_SIZE];

    private boolean[] receivedB = new boolean[FONT_DATA_SIZE];

    private ArrayList fontDataListenerList = new ArrayList();

    private FontDataEvent fde = new FontDataEvent();

    public FontTablesContainer()
    {

    }

    /**
     * Returns fresh copies, so callers never share the live buffers. Slot 1 is null unless two
     * character sets were announced: with noCharSets 1 the result is {copyOfA, null}.
     */
    public Object[] getFontTables()
    {
        Object[] fontTableHolder;
        synchronized (syncher)
        {
            fontTableHolder = new Object[2];

            byte[] aData = new byte[FONT_DATA_SIZE];
            System.arraycopy(fontDataA, 0, aData, 0, FONT_DATA_SIZE);
            fontTableHolder[0] = aData;

            byte[] bData = null;

            if (noCharSets == 2)
            {
                bData = new byte[FONT_DATA_SIZE];
                System.arraycopy(fontDataB, 0, bData, 0, FONT_DATA_SIZE);
            }

            fontTableHolder[1] = bData;
        }

        return fontTableHolder;
    }

    public void processFontTableMessage(FontTableMessage fontTableMessage)
    {
        System.out.println("FontTablesContainer.processFontTableMessage");
        synchronized (syncher)
        {

            // The set count is taken from every message, so the latest message decides which
            // completion rule applies below.
            noCharSets = fontTableMessage.getNoCharacterSets();

            int whichTable = fontTableMessage.getFontId();

            int offset = fontTableMessage.getTableOffset();

            int length = fontTableMessage.getFontDataLength();

            byte[] fontData = fontTableMessage.getFontData();

            // Rejects chunks that would read past the supplied array or write past the table.
            // Testing offset > FONT_DATA_SIZE - length avoids the overflow that offset + length
            // could hit: offset 8190 with length 4 fails because 8190 > 8188.
            if (fontData == null || offset < 0 || length < 0 || length > fontData.length
                    || offset > FONT_DATA_SIZE - length)
            {
                return;
            }

            // Any font id other than TABLE_A_ID is written to table B.
            if (whichTable == TABLE_A_ID)
            {
                // Counts only offsets not yet received in this set, so a resent chunk is not
                // counted twice and the total cannot pass 8192.
                totalDataRecievedForA += markReceived(receivedA, offset, length);
                System.arraycopy(fontData, 0, fontDataA, offset, length);
            }
            else
            {
                totalDataRecievedForB += markReceived(receivedB, offset, length);
                System.arraycopy(fontData, 0, fontDataB, offset, length);
            }

            if (noCharSets == 2)
            {
                if (totalDataRecievedForA == FONT_DATA_SIZE && totalDataRecievedForB == FONT_DATA_SIZE)
                {
                    // Clearing the counts and maps before firing starts the next round from zero,
                    // while the table bytes themselves are kept.
                    totalDataRecievedForA = 0;
                    totalDataRecievedForB = 0;
                    Arrays.fill(receivedA, false);
                    Arrays.fill(receivedB, false);
                    fireFontDataRecieved();

                }

            }
            else if (noCharSets == 1)
            {
                if (totalDataRecievedForA == FONT_DATA_SIZE)
                {
                    totalDataRecievedForA = 0;
                    totalDataRecievedForB = 0;
                    Arrays.fill(receivedA, false);
                    Arrays.fill(receivedB, false);

                    fireFontDataRecieved();
                }
            }

        }

    }

    /**
     * Sets each position in [offset, offset + length) and returns how many were newly set. Marking
     * 0..31 twice returns 32 and then 0.
     */
    private static int markReceived(boolean[] received, int offset, int length)
    {
        int added = 0;
        for (int i = offset; i < offset + length; i++)
        {
            if (!received[i])
            {
                received[i] = true;
                added++;
            }
        }
        return added;
    }

    public void addFontDataListener(FontDataListener fdl)
    {
        fontDataListenerList.add(fdl);
    }

    public void removeFontDataListener(FontDataListener fdl)
    {
        fontDataListenerList.remove(fdl);
    }

    /**
     * When called from processFontTableMessage, syncher is already held, and getFontTables
     * re-enters that same lock. The one event object is reused for every notification, and
     * listeners run on the caller's thread.
     */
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
