/*
 * Swing table model that lists the frame's local drives, one row per drive, with a mapped check
 * box, a read-only check box and a label with an icon. The constructor builds the rows from
 * frame.m_localDrives. Ticking column 0 goes through setValueAt, which maps or unmaps the drive
 * through frame.m_applianceSession. isCellEditable vets column 1 edits by probing the drive's
 * media and writability. saveVirtualMappings copies the current state into the frame, and
 * remapAfterReconnect later reads that copy back and remaps each drive that was mapped, matching
 * by name. Several methods also update frame.m_currentRow and the remove-image button.
 */
package com.valtarex.vm;

import com.valtarex.lib.a.b;

import java.awt.Component;
import java.awt.Cursor;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

 public class JFrameVirtualMedia$TableModelClient extends AbstractTableModel {

   /**
    * Header texts; their length of three is the column count JTable sees, so slots 3 and 4 of each
    * row stay hidden.
    */
   private String[] columnNamesMajorFunctions;
   
   /**
    * Row index equals the index into m_localDrives, and isCellEditable, setValueAt and
    * setRemoveEnabled rely on this. Slots 0 to 2 are shown and slot 4 holds the row's LocalDrive.
    */
   private Object[][] dataVirtualMappings;
   
   final JFrameVirtualMedia frame;

   private static final String[] strings;

   // XOR-decodes the string table used for resource keys and log output
   static {
     String[] arrayOfString = new String[36];

     for (int j = 0; j < arrayOfString.length; j++) {
       char[] arrayOfChar = "".toCharArray();

       for (int k = 0; k < arrayOfChar.length; k++) {
         // The key byte is picked by position modulo five, so the pattern repeats every five
         // characters.
         switch (k % 5) {
         case 0:
           arrayOfChar[k] ^= 0x6D;
           break;

         case 1:
           arrayOfChar[k] ^= 0xF;
           break;

         case 2:
           arrayOfChar[k] ^= 0x27;
           break;

         case 3:
           arrayOfChar[k] ^= 0x73;
           break;

         default:
           arrayOfChar[k] ^= 0x62;
         }

       }

       arrayOfString[j] = new String(arrayOfChar).intern();
     }

     strings = arrayOfString;
   }

   public JFrameVirtualMedia$TableModelClient(JFrameVirtualMedia paramJFrameVirtualMedia) {
     this.columnNamesMajorFunctions = new String[] { strings[14], strings[6], strings[3] };

     frame = paramJFrameVirtualMedia;

     b.a(strings[0], strings[12]);

     // The row count is fixed here, so drives added to m_localDrives later get no row.
     int i = paramJFrameVirtualMedia.m_localDrives.getNumberLocalDrives();

     this.dataVirtualMappings = new Object[i][5];

     for (int j = 0; j < i; j++) {
       LocalDrive localDrive = paramJFrameVirtualMedia.m_localDrives.getLocalDriveByIndex(j);

       int k = 0;
       int m = localDrive.getType();
       String str = "";

       // Drive type selects the icon index and description key, for example type 1 gives icon 2. A
       // type not listed keeps icon 0 and an empty description.
       if (m == 2L) {
         k = 1;
         str = JFrameVirtualMedia.RES.b(strings[2]);
       }

       if (m == 4L) {
         k = 0;
         str = JFrameVirtualMedia.RES.b(strings[8]);
       }

       if (m == 1L) {
         k = 2;
         str = JFrameVirtualMedia.RES.b(strings[11]);
       }

       if (m == 5L) {
         k = 1;
         str = JFrameVirtualMedia.RES.b(strings[7]);
       }

       if (m == 6L) {
         k = 0;
         str = JFrameVirtualMedia.RES.b(strings[15]);
       }

       b.a(strings[0], strings[5] + j + strings[4] + localDrive.isMapped() + strings[10] + localDrive.isReadOnly() + strings[13] + localDrive.getName());

       this.dataVirtualMappings[j][0] = new Boolean(localDrive
           .isMapped());

       this.dataVirtualMappings[j][1] = new Boolean(localDrive
           .isReadOnly());

       // Alignment 2 is SwingConstants.LEFT.
       this.dataVirtualMappings[j][2] = new JLabel(localDrive.getName() + strings[9] + str, Icons.getIcon(k), 2);

       this.dataVirtualMappings[j][4] = localDrive;
     }
   }

   /**
    * Replaces the frame's mappings with a fresh array holding each row's Boolean values and a
    * newly built LocalDrive with the same fields and true as the last argument, so later table
    * edits do not touch these entries.
    */
   public void saveVirtualMappings() {
     int i = this.frame.m_localDrives.getNumberLocalDrives();

     JFrameVirtualMedia.setVirtualMappings(this.frame, new Object[i][5]);

     for (int j = 0; j < i; j++) {
       JFrameVirtualMedia.getVirtualMappings(this.frame)[j][0] = new Boolean(((Boolean) this.dataVirtualMappings[j][0]).booleanValue());

       JFrameVirtualMedia.getVirtualMappings(this.frame)[j][1] = new Boolean(((Boolean) this.dataVirtualMappings[j][1]).booleanValue());

       LocalDrive localDrive = (LocalDrive) this.dataVirtualMappings[j][4];

       LocalDrive localDrive_tmp = new LocalDrive(localDrive.getDriveNumber(), localDrive.getName(), localDrive.getDescription(), localDrive.getType(), localDrive.isReadOnly(), localDrive.getMapping(), true);

       JFrameVirtualMedia.getVirtualMappings(this.frame)[j][4] = localDrive_tmp;
     }
   }

   /**
    * Cursor 3 is WAIT_CURSOR. The one-second pause comes before any mapping, and an interrupt only
    * cuts it short.
    */
   public void remapAfterReconnect() {
     this.frame.setCursor(Cursor.getPredefinedCursor(3));
     try
     {
       Thread.sleep(1000L);
     } catch (InterruptedException ie) {
     }
     for (int i = 0; i < JFrameVirtualMedia.getVirtualMappings(this.frame).length; i++) {
       boolean bool = ((Boolean) JFrameVirtualMedia.getVirtualMappings(this.frame)[i][0]).booleanValue();
       // Only entries that were checked when the snapshot was taken are remapped.
       if (!bool)
       {
         continue;
       }

       Boolean boolReadOnly = (Boolean) JFrameVirtualMedia.getVirtualMappings(this.frame)[i][1];
       boolean bReadOnly = boolReadOnly.booleanValue();

       LocalDrive localDrive = (LocalDrive) JFrameVirtualMedia.getVirtualMappings(this.frame)[i][4];

       int driveCount = this.frame.m_localDrives.getNumberLocalDrives();

       for (int j = 0; j < driveCount; j++) {
         LocalDrive localDriveClient = (LocalDrive) this.dataVirtualMappings[j][4];

         // The current row's drive number is passed to mapDrive together with the snapshot's
         // read-only flag, and the result sets or clears that row's check box.
         if (localDriveClient.getName().equals(localDrive.getName())) {
           int driveNumber = localDriveClient.getDriveNumber();

           System.out.println(strings[35] + driveNumber + strings[31] + localDriveClient.getName() + strings[29] + localDriveClient.getDescription());
           if (this.frame.m_applianceSession.mapDrive(driveNumber, bReadOnly)) {
             checkMappedDrive(j);
           } else {
             uncheckMappedDrive(j);
           }
         }
       }
     }

     this.frame.setCursor(Cursor.getPredefinedCursor(0));
   }

   /**
    * Sets the preferred width of the label column to the widest row component plus 50, for example
    * widths 80 and 120 give 170. Returns early when the table has no rows or columns.
    */
   void setLocalDriveTextWidth()
   {
     int maxWidth = 0;

     TableColumn ssColumn = null;

     Component comp = null;

     int rCount = this.frame.jTableClientView.getRowCount();

     if (rCount == 0) {
       return;
     }

     if (this.frame.jTableClientView.getColumnCount() == 0) {
       return;
     }

     ssColumn = this.frame.jTableClientView.getColumn(strings[3]);
     if (ssColumn != null) {
       for (int ctr = 0; ctr < rCount; ctr++) {
         comp = this.frame.jTableClientView.getComponentAt(2, ctr);
         int width = comp.getWidth();
         if (width > maxWidth)
         {
           maxWidth = width;
         }
         b.a(strings[0], strings[26] + ctr + strings[27] + width);
       }

       b.a(strings[0], strings[28] + maxWidth);

       ssColumn.setPreferredWidth(maxWidth + 50);
     }
   }

   public int getColumnCount()
   {
     return this.columnNamesMajorFunctions.length;
   }

   public int getRowCount()
   {
     return this.dataVirtualMappings.length;
   }

   public String getColumnName(int col)
   {
     return this.columnNamesMajorFunctions[col];
   }

   public Object getValueAt(int row, int col)
   {
     return this.dataVirtualMappings[row][col];
   }

   /**
    * Uses row 0's values (Boolean, Boolean, JLabel), which lets JTable draw the first two columns
    * as check boxes.
    */
   public Class getColumnClass(int c)
   {
     return getValueAt(0, c).getClass();
   }

   /**
    * JTable calls this when an edit starts, so it has side effects: it records the row as current
    * and may show dialogs or mark the row read-only.
    */
   public boolean isCellEditable(int row, int col)
   {
     this.frame.m_currentRow = row;

     if (col == 0)
     {
       return true;
     }

     // The read-only box is editable only when the drive is unmapped, has media, is writable, and
     // checkMedia did not change its writability.
     if (col == 1) {
       LocalDrive localDrive = this.frame.m_localDrives.getLocalDriveByIndex(row);

       b.a(strings[0], strings[21]);

       if (localDrive.isMapped())
       {
         String strMessage = JFrameVirtualMedia.RES.b(strings[17]);

         new JFrameVirtualMedia$DialogHelper(this.frame, this.frame, JFrameVirtualMedia.RES.b(strings[25]), strMessage, 1);

         return false;
       }

       b.a(strings[0], strings[19]);

       int type = localDrive.getType();

       // Despite its name, this holds the writability from before the media probe.
       boolean bReadOnlyOld = localDrive.isWriteable();

       localDrive.checkMedia();

       // With no media, the message depends on type 2 or 4 and is empty for other types. After a
       // second probe, a type 4 drive that is not writable is forced read-only.
       if (!localDrive.hasMedia()) {
         String errorMsg = "";
         if (type == 2)
         {
           errorMsg = JFrameVirtualMedia.RES.b(strings[24]);
         }
         if (type == 4) {
           errorMsg = JFrameVirtualMedia.RES.b(strings[16]);
         }

         JOptionPane.showMessageDialog(this.frame, errorMsg, JFrameVirtualMedia.RES.b(strings[25]), 1);

         localDrive.checkMedia();

         if ((localDrive.getType() == 4) && 
           (!localDrive.isWriteable())) {
           this.frame.setReadOnly(row);
         }

         return false;
       }

       if (!localDrive.isWriteable()) {
         this.frame.setReadOnly(row);
       }

       // If the probe changed the drive's writability, this edit is refused.
       if (localDrive.isWriteable() != bReadOnlyOld) {
         return false;
       }

       boolean bReadOnly = localDrive.isWriteable();
       if (!bReadOnly) {
         b.a(strings[0], strings[18]);

         this.frame.setReadOnly(row);

         if (bReadOnly != bReadOnlyOld)
         {
           return false;
         }
       }

       // A drive that is not writable stays read-only. Types 2 and 5 get one message and all
       // others another, and the edit is refused.
       if (!bReadOnly) {
         b.a(strings[0], strings[20]);

         String err = JFrameVirtualMedia.RES.b(strings[25]);

         String msg = "";

         if ((type == 2L) || 
           (type == 5L)) {
           msg = JFrameVirtualMedia.RES.b(strings[22]);
         }
         else {
           msg = new String(JFrameVirtualMedia.RES.b(strings[23]));
         }

         new JFrameVirtualMedia$DialogHelper(this.frame, this.frame, err, msg, 1);

         return false;
       }

       return true;
     }if (col == 2) {
       // The label column is never editable, but clicking it still refreshes the remove button for
       // that row.
       setRemoveEnabled();

       return false;
     }

     return false;
   }

   public void setValueAt(Object value, int row, int col)
   {
     // Returning on an unchanged value avoids repeat events and session calls. Only column 0
     // reaches the session, while column 1 is just stored and read at the next map through
     // isDriveReadOnlyDisplay.
     if (this.dataVirtualMappings[row][col].equals(value)) {
       return;
     }
     this.dataVirtualMappings[row][col] = value;
     fireTableCellUpdated(row, col);

     LocalDrive localDrive = this.frame.m_localDrives.getLocalDriveByIndex(row);

     if (col == 0) {
       if (((Boolean) value).booleanValue()) {
         this.frame.setCursor(Cursor.getPredefinedCursor(3));

         if (localDrive != null) {
           this.frame.jButtonRemoveImage.setEnabled(false);

           int mappedNumber = localDrive.getDriveNumber();
           b.a(strings[0], strings[32] + mappedNumber + strings[31] + localDrive.getName() + strings[29] + localDrive.getDescription());

           // Maps with the row's read-only box. On failure the box is cleared again through
           // uncheckMappedDrive.
           if (this.frame.m_applianceSession.mapDrive(mappedNumber, isDriveReadOnlyDisplay(row)))
           {
             fireTableCellUpdated(row, col + 1);
           }
           else {
             uncheckMappedDrive(row);
           }this.frame.m_currentRow = row;
           setRemoveEnabled();
         }

         this.frame.setCursor(Cursor.getPredefinedCursor(0));
       }
       else
       {
         b.a(strings[0], strings[34]);

         // The label text fills the {0} argument of the MessageFormat pattern.
         Object[] stuff = { ((JLabel)this.dataVirtualMappings[row][2]).getText() };

         String test = MessageFormat.format(JFrameVirtualMedia.RES.b(strings[30]), stuff);

         // Option type 0 is YES_NO_OPTION, and a return of 0 is YES_OPTION.
         if (JOptionPane.showConfirmDialog(this.frame, test, JFrameVirtualMedia.RES.b(strings[33]), 0) == 0)
         {
           this.frame.setCursor(Cursor.getPredefinedCursor(3));

           if (localDrive != null) {
             localDrive.setUnmapFromGUI(true);
             this.frame.m_applianceSession.unmapDrive(localDrive.getDriveNumber());
           }
           fireTableCellUpdated(row, col + 1);

           this.frame.setCursor(Cursor.getPredefinedCursor(0));

           return;
         }

         // On No the box is checked again, so the drive stays mapped.
         this.dataVirtualMappings[row][col] = new Boolean(true);

         fireTableCellUpdated(row, col);
       }
     }
   }

   /**
    * Sets the box without any session call, so it only reflects an outcome, such as a failed map.
    * It also refreshes the remove button.
    */
   public void uncheckMappedDrive(int row) {
     b.a(strings[0], strings[1] + row);

     this.dataVirtualMappings[row][0] = new Boolean(false);

     fireTableCellUpdated(row, 0);
     this.frame.m_currentRow = row;
     setRemoveEnabled();
   }

   /**
    * Counterpart of uncheckMappedDrive, used after a successful remap.
    */
   public void checkMappedDrive(int row) {
     b.a(strings[0], strings[1] + row);

     this.dataVirtualMappings[row][0] = new Boolean(true);

     fireTableCellUpdated(row, 0);
     this.frame.m_currentRow = row;
     setRemoveEnabled();
   }

   /**
    * The button is enabled only for types 5 and 6 while unmapped. m_currentRow must be a valid
    * drive index.
    */
   public void setRemoveEnabled() {
     LocalDrive localDrive = this.frame.m_localDrives.getLocalDriveByIndex(this.frame.m_currentRow);
     boolean bEnabled = false;

     int type = localDrive.getType();
     if ((type == 5L) || 
       (type == 6L)) {
       bEnabled = !localDrive.isMapped();
     }

     this.frame.jButtonRemoveImage.setEnabled(bEnabled);
   }

   public boolean isDriveReadOnlyDisplay(int row) {
     return ((Boolean)this.dataVirtualMappings[row][1]).booleanValue();
   }

   public LocalDrive getLocalDrive(int row) {
     return (LocalDrive) this.dataVirtualMappings[row][4];
   }
 }
