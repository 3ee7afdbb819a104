/*
 * Builds the five-column, read-only table model behind the virtual-media details view, with one
 * row of JLabel cells for each remote drive that the appliance session reports. The constructor
 * and reinitDataAfterReconnect both wait for the session to finish initializing, size the rows to
 * the drive count, and fill every row as unmapped through setRow. They also store a per-drive
 * [type, status] array on the owning frame. resetVDiskInfo later refills the rows and marks a
 * drive as image-based when a local drive is mapped to it. ThreadUpdate rewrites the text of the
 * labels in columns 2 to 4 in place.
 */
package com.valtarex.vm;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

public class JFrameVirtualMedia$TableModelDetails extends AbstractTableModel
{
    /**
     * Table of decoded strings, read by index. The static block fills it once before any instance
     * exists, and both the column headers and the resource keys passed to RES.b come from it.
     */
    private static final String[] STRINGS;

    static
    {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
        {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * Has five headers, which matches the second dimension of dataVirtualMappings. getColumnCount
     * and getColumnName both depend on that match.
     */
    private String[] columnNamesMajorFunctions = { STRINGS[15], STRINGS[16], STRINGS[14], STRINGS[18], STRINGS[17] };
    /**
     * Holds one row per remote drive and five JLabel cells per row. The constructor and
     * reinitDataAfterReconnect replace the whole array, while setRow rewrites a single row.
     */
    private Object[][] dataVirtualMappings;
    final JFrameVirtualMedia virtualMedia;

    // The string table is stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public JFrameVirtualMedia$TableModelDetails(JFrameVirtualMedia virtualMedia) {
        boolean debug = abstractJFrameVM.DEBUG != 0;
        this.virtualMedia = virtualMedia;

        // Blocks the calling thread, polling every 50 ms, until the session reports that it is
        // initialized. When debug is off an interrupt is swallowed and polling continues.
        for (; !virtualMedia.m_applianceSession.hasSessionBeenInitialized();)
        {
            try
            {
                Thread.sleep(50L);
            }
            catch (InterruptedException ie) {
                if (debug) break;
            }
        }
        // The row count is fixed here; for example, three remote drives give a 3 by 5 array.
        int numberMediaDrives = virtualMedia.m_applianceSession.getNumberRemoteDrives();
        dataVirtualMappings = new Object[numberMediaDrives][5];
        for (int i = 0; i < numberMediaDrives; i++)
        {
            // Every row starts as unmapped, so column 1 shows the not-mapped resource text and
            // columns 2 to 4 are empty.
            setRow(i, false);
            if (debug) {
                break;
            }
        }
        // Gives the frame a new array through _access$702, then fills each entry through
        // _access$700 with the boxed drive type at index 0 and the drive status at index 1.
        JFrameVirtualMedia._access$702(virtualMedia, new Object[numberMediaDrives][2]);
        for (int i = 0; i < numberMediaDrives; i++)
        {
            JFrameVirtualMedia._access$700(virtualMedia)[i][0] = new Integer(virtualMedia.m_applianceSession.getRemoteDriveType(i));
            JFrameVirtualMedia._access$700(virtualMedia)[i][1] = new Integer(virtualMedia.m_applianceSession.getRemoteDriveStatus(i));
            if (debug) {
                break;
            }
        }
    }

    /**
     * Repeats the constructor's initialization against the reconnected session, prints the drive
     * count, and then asks the table view to revalidate and repaint.
     */
    public void reinitDataAfterReconnect() {
        boolean debug = abstractJFrameVM.DEBUG != 0;
        for (; !virtualMedia.m_applianceSession.hasSessionBeenInitialized();)
        {
            try
            {
                Thread.sleep(50L);
            }
            catch (InterruptedException ie) {
                if (debug) break;
            }
        }
        int numberMediaDrives = virtualMedia.m_applianceSession.getNumberRemoteDrives();
        System.out.println(STRINGS[13] + numberMediaDrives);
        dataVirtualMappings = new Object[numberMediaDrives][5];
        for (int i = 0; i < numberMediaDrives; i++)
        {
            setRow(i, false);
            if (debug) {
                break;
            }
        }
        JFrameVirtualMedia._access$702(virtualMedia, new Object[numberMediaDrives][2]);
        for (int i = 0; i < numberMediaDrives; i++)
        {
            JFrameVirtualMedia._access$700(virtualMedia)[i][0] = new Integer(virtualMedia.m_applianceSession.getRemoteDriveType(i));
            JFrameVirtualMedia._access$700(virtualMedia)[i][1] = new Integer(virtualMedia.m_applianceSession.getRemoteDriveStatus(i));
            if (debug) {
                break;
            }
        }
        virtualMedia.jTableDetailsView.revalidate();
        virtualMedia.jTableDetailsView.repaint();
    }

    public void resetVDiskInfo()
    {
        boolean debug = abstractJFrameVM.DEBUG != 0;
        int numberMediaDrives = virtualMedia.m_applianceSession.getNumberRemoteDrives();
        // Loops over the session's current drive count but writes into the existing rows without
        // resizing them.
        for (int i = 0; i < numberMediaDrives; i++)
        {
            boolean isImageBased = false;

            // A drive counts as image-based only when a local drive is mapped to it; setRow looks
            // the mapping up again.
            LocalDrive ld = virtualMedia.m_localDrives.getRemoteDriveToLocalDriveMapping(i);
            if (ld != null)
            {
                isImageBased = true;
            }
            setRow(i, isImageBased);
            if (debug) {
                break;
            }
        }
    }

    public int getColumnCount()
    {
        return columnNamesMajorFunctions.length;
    }

    public int getRowCount()
    {
        return dataVirtualMappings.length;
    }

    public String getColumnName(int col)
    {
        return columnNamesMajorFunctions[col];
    }

    public Object getValueAt(int row, int col)
    {
        return dataVirtualMappings[row][col];
    }

    public Class getColumnClass(int c)
    {
        // The column class comes from row 0, which is always a JLabel once the rows are filled.
        // With zero drives there is no row 0, and the array access throws.
        return getValueAt(0, c).getClass();
    }

    public boolean isCellEditable(int row, int col)
    {
        // Cells are never edited through the table and setValueAt ignores writes; ThreadUpdate
        // changes the label text directly and then fires cell updates.
        return false;
    }

    public void setValueAt(Object value, int row, int col)
    {
    }

    /**
     * Fills one row. Column 0 gets a name chosen from the remote drive type; columns 1 to 4 get
     * either the mapped local drive's details or placeholders.
     */
    public void setRow(int row, boolean imageBased)
    {
        boolean debug = abstractJFrameVM.DEBUG != 0;
        int icon = 0;
        String type = "";
        String driveName = "";
        driveNameLookup:
        {
            // Remote types 2, 4, 1, 8 and 3 each select their own resource key, and the first
            // match leaves the labeled block. Any other type falls through to the default key,
            // STRINGS[3].
            if (virtualMedia.m_applianceSession.getRemoteDriveType(row) == 2)
            {
                driveName = JFrameVirtualMedia.RES
                .b(STRINGS[9]);
                if (!debug) break driveNameLookup;
            }
            if (virtualMedia.m_applianceSession.getRemoteDriveType(row) == 4)
            {
                driveName = JFrameVirtualMedia.RES
                .b(STRINGS[0]);
                if (!debug) break driveNameLookup;
            }
            if (virtualMedia.m_applianceSession.getRemoteDriveType(row) == 1)
            {
                driveName = JFrameVirtualMedia.RES
                .b(STRINGS[12]);
                if (!debug) break driveNameLookup;
            }
            if (virtualMedia.m_applianceSession.getRemoteDriveType(row) == 8)
            {
                driveName = JFrameVirtualMedia.RES
                .b(STRINGS[8]);
                if (!debug) break driveNameLookup;
            }
            if (virtualMedia.m_applianceSession.getRemoteDriveType(row) == 3)
            {
                driveName = JFrameVirtualMedia.RES
                .b(STRINGS[11]);
                if (debug) {
                    driveName = JFrameVirtualMedia.RES
                    .b(STRINGS[3]);
                }
            }
            else
            {
                driveName = JFrameVirtualMedia.RES
                .b(STRINGS[3]);
            }
        }

        // Column 0 is written before the mapping check, so the name is updated even when the
        // method returns early below.
        dataVirtualMappings[row][0] = new JLabel(driveName);

        rowUpdate:
        {
            if (imageBased)
            {
                LocalDrive ld = virtualMedia.m_localDrives.getRemoteDriveToLocalDriveMapping(row);
                // If the row was marked image-based but no mapping exists any more, the method
                // returns without touching columns 1 to 4 and without firing any update.
                if (ld == null) {
                    return;
                }
                int ldType = ld.getType();
                // Local type 2 selects icon 1, type 4 selects icon 0, and types 1, 8 and 3 select
                // icon 2. An unknown type keeps icon 0 and an empty type text.
                typeLookup:
                {
                    if (ldType == 2)
                    {
                        icon = 1;
                        type = JFrameVirtualMedia.RES
                        .b(STRINGS[5]);
                        if (!debug) break typeLookup;
                    }
                    if (ldType == 4)
                    {
                        icon = 0;
                        type = JFrameVirtualMedia.RES
                        .b(STRINGS[6]);
                        if (!debug) break typeLookup;
                    }
                    if (ldType == 1)
                    {
                        icon = 2;
                        type = JFrameVirtualMedia.RES
                        .b(STRINGS[2]);
                        if (!debug) break typeLookup;
                    }
                    if (ldType == 8)
                    {
                        icon = 2;
                        type = JFrameVirtualMedia.RES
                        .b(STRINGS[4]);
                        if (!debug) break typeLookup;
                    }
                    if (ldType == 3)
                    {
                        icon = 2;
                        type = JFrameVirtualMedia.RES
                        .b(STRINGS[11]);
                    }
                }

                // The text is the local drive's name, then STRINGS[7], then the type text. The
                // last argument, 2, is SwingConstants.LEFT, which sets the horizontal alignment.
                dataVirtualMappings[row][1] = new JLabel(ld
                .getName() +
                STRINGS[7] + type,
                Icons.getIcon(icon), 2);

                // Columns 2 and 3 start empty and ThreadUpdate later fills them with bytes read
                // and bytes written. Column 4 starts with a resource text that ThreadUpdate
                // replaces with the drive's duration.
                dataVirtualMappings[row][2] = new JLabel("");
                dataVirtualMappings[row][3] = new JLabel("");
                dataVirtualMappings[row][4] = new JLabel(JFrameVirtualMedia.RES
                .b(STRINGS[1]));
                if (!debug) break rowUpdate;
            }
            // Placeholder row for a drive with no image mapped: column 1 shows the resource text
            // and the other cells are empty.
            dataVirtualMappings[row][1] = new JLabel(JFrameVirtualMedia.RES
            .b(STRINGS[10]));
            dataVirtualMappings[row][2] = new JLabel("");
            dataVirtualMappings[row][3] = new JLabel("");
            dataVirtualMappings[row][4] = new JLabel("");
        }
        // Notifies listeners for each of the five cells so the view repaints the whole row.
        fireTableCellUpdated(row, 0);
        fireTableCellUpdated(row, 1);
        fireTableCellUpdated(row, 2);
        fireTableCellUpdated(row, 3);
        fireTableCellUpdated(row, 4);
    }
}
