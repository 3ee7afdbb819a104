/*
 * Shows the server-side images held by a ServerSideImageController in a modal dialog owned by the
 * main frame. The total and available space sit above the list, and New, Delete and Close buttons
 * sit on the right. The buttons run the controller's upload, delete and close actions, so this
 * class only displays data and turns Delete on while rows are selected. SSITableModel reads rows
 * from the controller on demand. SSIListenerImpl, registered at the end of the constructor,
 * receives the controller's callbacks and refreshes the table or the space fields. Byte counts for
 * both the list and the fields go through formatByteSize.
 */
package com.valtarex.app.vm.dialogs.ssi;

import com.valtarex.util.AppResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class ServerSideImageDialog extends JDialog {

    /**
     * Source of the image list, the space figures and the three button actions; set once in the
     * constructor and read by both nested classes.
     */
    protected ServerSideImageController m_controller;
    protected Object                    m_pollingThreadMonitor = new Object();
    protected boolean                   m_pollingActive        = false;
    protected boolean                   m_stopThread           = false;
    /**
     * Each pattern prints two decimals followed by a unit suffix; formatByteSize picks one by the
     * size thresholds below.
     */
    protected DecimalFormat             m_sizeInGFormat        = new DecimalFormat("###0.00 GB");
    protected DecimalFormat             m_sizeInMFormat        = new DecimalFormat("###0.00 MB");
    protected DecimalFormat             m_sizeInKFormat        = new DecimalFormat("###0.00 KB");
    protected DecimalFormat             m_sizeInBytesFormat    = new DecimalFormat("###0.00 bytes");
    /**
     * Binary unit sizes: 2^30, 2^20 and 2^10 bytes.
     */
    protected final long GBYTE                      = 1073741824;
    protected final long MBYTE                      = 1048576;
    protected final long KBYTE                      = 1024;

    /**
     * Holds no copy of the data; every row count and cell value is read from m_controller when the
     * table asks.
     */
    protected SSITableModel               m_tableModel;
    /**
     * Registered with the controller as the last step of the constructor, after m_tableModel and
     * the text fields exist, because its callbacks use them.
     */
    protected SSIListenerImpl             m_ssiListener          = new SSIListenerImpl();
    private JLabel m_availableSpaceLabel;
    private JTextField m_availableSpaceTextField;
    private JButton m_closeButton;
    private JPanel m_controlPanel;
    private JButton m_deleteButton;
    private JTable m_imageTable;
    private JScrollPane m_listPanel;
    private JPanel m_spaceAvailablePanel;
    private JLabel m_totalSpaceLabel;
    private JTextField m_totalSpaceTextField;
    private JButton m_uploadButton;

    public ServerSideImageDialog(ServerSideImageController controller) {
        // Modal dialog owned by the main frame, so it blocks input to that frame while it is
        // shown.
        super(controller.getMainController().getMainFrame(), true);
        m_controller = controller;

        initComponents();
        // Replaces the title set in initComponents with the localized one.
        setTitle(AppResourceManager.get("VirtualMedia_DROC_SETUP_DIALOG_TITLE"));

        m_listPanel.getViewport().setBackground(Color.white);
        // Replaces the model installed in initComponents, so the rows come from the controller
        // instead of the fixed rows given there.
        m_tableModel = new SSITableModel();
        m_imageTable.setModel(m_tableModel);
        // Disabled before setAction below because setAction copies the action's enabled state and
        // name onto the button, so Delete starts disabled and the texts set in initComponents give
        // way to the action names.
        m_controller.m_deleteAction.setEnabled(false);

        m_uploadButton.setAction(m_controller.m_uploadAction);
        m_closeButton.setAction(m_controller.m_closeDialogAction);
        m_deleteButton.setAction(m_controller.m_deleteAction);

        // Turns the Delete button on only while one or more rows are selected; it sets the button
        // directly, not m_deleteAction.
        m_imageTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                m_deleteButton.setEnabled(m_imageTable.getSelectedRowCount() > 0);
            }
        });

        // Centres on the main frame; this runs after initComponents has packed the dialog, so its
        // size is known.
        this.setLocationRelativeTo(m_controller.getMainController().getMainFrame());
        m_controller.addListener(m_ssiListener);
    }

    /**
     * Builds the layout: space fields in the north, the scrolling table in the centre and a column
     * of buttons in the east, then packs the dialog to the preferred sizes.
     */
    private void initComponents() {
        m_spaceAvailablePanel = new JPanel();
        m_totalSpaceLabel = new JLabel();
        m_totalSpaceTextField = new JTextField();
        m_availableSpaceLabel = new JLabel();
        m_availableSpaceTextField = new JTextField();
        m_listPanel = new JScrollPane();
        m_imageTable = new JTable();
        m_controlPanel = new JPanel();
        m_uploadButton = new JButton();
        m_deleteButton = new JButton();
        m_closeButton = new JButton();

        // Closing from the window frame disposes the dialog rather than only hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("DROC Setup");

        m_spaceAvailablePanel.setLayout(new GridBagLayout());

        m_totalSpaceLabel.setText("Total Space:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        m_spaceAvailablePanel.add(m_totalSpaceLabel, gridBagConstraints);

        // Read-only; the text shown here is overwritten by updateData or spaceChanged.
        m_totalSpaceTextField.setColumns(8);
        m_totalSpaceTextField.setEditable(false);
        m_totalSpaceTextField.setText("5 M");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 0, 5, 20);
        m_spaceAvailablePanel.add(m_totalSpaceTextField, gridBagConstraints);

        m_availableSpaceLabel.setText("Space Available:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        m_spaceAvailablePanel.add(m_availableSpaceLabel, gridBagConstraints);

        m_availableSpaceTextField.setColumns(8);
        m_availableSpaceTextField.setEditable(false);
        m_availableSpaceTextField.setText("3.06 M");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        m_spaceAvailablePanel.add(m_availableSpaceTextField, gridBagConstraints);

        getContentPane().add(m_spaceAvailablePanel, BorderLayout.NORTH);

        m_listPanel.setBackground(UIManager.getDefaults().getColor("TextArea.background"));
        // Fixes the list's preferred size, so pack gives the table a usable height even with few
        // rows.
        m_listPanel.setPreferredSize(new Dimension(453, 150));

        // Two-column model with fixed rows, where only the name column is editable; the
        // constructor swaps it for SSITableModel right after this method returns.
        m_imageTable.setModel(new DefaultTableModel(
                new Object[][]{{"Linux Boot Disk", "1.44M"}, {"Admin Notes", "500K"}},
                new String[]{"Name", "Size"}
        ) {

            Class[] types = new Class[]{
                    Object.class, String.class
            };
            boolean[] canEdit = new boolean[]{
                    true, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });

        m_imageTable.setShowHorizontalLines(false);
        m_imageTable.setShowVerticalLines(false);
        m_listPanel.setViewportView(m_imageTable);

        getContentPane().add(m_listPanel, BorderLayout.CENTER);

        m_controlPanel.setLayout(new GridBagLayout());

        m_uploadButton.setText("New");
        gridBagConstraints = new GridBagConstraints();
        // REMAINDER ends the row after each button, so the three buttons stack vertically.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        m_controlPanel.add(m_uploadButton, gridBagConstraints);

        m_deleteButton.setText("Delete");
        m_deleteButton.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        m_controlPanel.add(m_deleteButton, gridBagConstraints);

        m_closeButton.setText("Close");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        // Only Close takes the extra vertical space, and anchoring it north keeps all three
        // buttons together at the top of the panel.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        m_controlPanel.add(m_closeButton, gridBagConstraints);

        getContentPane().add(m_controlPanel, BorderLayout.EAST);

        pack();
    }

    public JTable getImageTable() {
        return m_imageTable;
    }


    /**
     * Refreshes both space fields from the controller's current figures; spaceChanged does the
     * same when the controller signals a change.
     */
    public void updateData() {
        m_totalSpaceTextField.setText(formatByteSize(m_controller.getTotalSpace()));
        m_availableSpaceTextField.setText(formatByteSize(m_controller.getAvailableSpace()));
    }

    /**
     * Picks the largest unit of which the value exceeds half, so a value just over half a unit
     * shows in that unit below 1.00. For example, 629145600 bytes is above GBYTE/2 = 536870912, so
     * it prints 0.5859 as "0.59 GB"; 513 bytes is above 512 and prints "0.50 KB"; 300 bytes prints
     * "300.00 bytes". Zero and negative sizes fall to the bytes case.
     */
    public String formatByteSize(long byteSize) {
        String formattedText;
        if (byteSize > (GBYTE / 2)) {
            formattedText = m_sizeInGFormat.format((float) byteSize / (float) GBYTE);
        } else if (byteSize > (MBYTE / 2)) {
            formattedText = m_sizeInMFormat.format((float) byteSize / (float) MBYTE);
        } else if (byteSize > (KBYTE / 2)) {
            formattedText = m_sizeInKFormat.format((float) byteSize / (float) KBYTE);

        } else {
            formattedText = m_sizeInBytesFormat.format(byteSize);
        }
        return formattedText;
    }

    /**
     * Each image notification re-reads the whole table, since the model has no rows of its own to
     * patch.
     */
    class SSIListenerImpl implements ServerSideImageListener {
        public void imageListChanged(ServerSideImageController controller) {
            m_tableModel.fireTableDataChanged();
        }

        public void imageAdded(ServerSideImageController controller, ServerSideImage image) {
            m_tableModel.fireTableDataChanged();
        }

        public void imageRemoved(ServerSideImageController controller, ServerSideImage image) {
            m_tableModel.fireTableDataChanged();
        }

        /**
         * Reformats both fields from the notifying controller's space figures.
         */
        public void spaceChanged(ServerSideImageController controller) {
            m_availableSpaceTextField.setText(formatByteSize(controller.getAvailableSpace()));
            m_totalSpaceTextField.setText(formatByteSize(controller.getTotalSpace()));
        }
    }


    /**
     * Table model with no storage: the row count and cell values are fetched from m_controller on
     * each call.
     */
    class SSITableModel extends AbstractTableModel {


        String[] m_columnName = {"Name", "Size"};

        public SSITableModel() {
        }

        /**
         * Column 0 gives the image name and column 1 its formatted size. A row at or past the
         * controller's current count, or any other column, gives an empty string instead of a
         * lookup.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            ServerSideImage image;
            String columnValue = "";
            if ((rowIndex < (m_controller.getImageListCount()))) {
                image = m_controller.getImageAt(rowIndex);
                switch (columnIndex) {
                    case 0:
                        columnValue = image.getName();
                        break;
                    case 1:
                        columnValue = formatByteSize(image.getSize());
                        break;
                }
            }
            return columnValue;
        }

        public int getColumnCount() {
            return m_columnName.length;
        }

        /**
         * An out-of-range index gives an empty header rather than an exception.
         */
        public String getColumnName(int columnIndex) {
            String columnName = "";
            if (columnIndex < m_columnName.length) {
                columnName = m_columnName[columnIndex];
            }
            return columnName;
        }

        public int getRowCount() {
            return m_controller.getImageListCount();
        }

        public void imageListChanged(ServerSideImageController controller) {
            fireTableDataChanged();
        }

        public void imageAdded(ServerSideImageController controller, ServerSideImage image) {
            fireTableDataChanged();
        }

        public void imageRemoved(ServerSideImageController controller, ServerSideImage image) {
            fireTableDataChanged();
        }
    }


}
