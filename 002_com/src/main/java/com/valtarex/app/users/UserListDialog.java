/*
 * Shows the current users in a single-column table inside a dialog owned by the main frame, with
 * an OK button driven by the controller's action. initComponents builds the scroll pane, the table
 * and the button row, giving the table a placeholder non-editable model. The constructor then
 * replaces that model with the one it was given, so the rows shown come from the caller's model.
 */
package com.valtarex.app.users;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Dialog showing the list of current users
 */
public class UserListDialog extends JDialog
{

    // Instance Fields
    // ----------------

    /** Parent controller for the dialog */
    protected UserListDialogController m_controller;

    /**
     * Creates new form UserListDialog
     * 
     * @param controller
     *            Parent controller for the dialog
     * @param modal
     *            true to create a modal dialog, false, otherwise
     * @param tableModel
     *            table model used to display the list of current users
     */
    public UserListDialog( UserListDialogController controller, boolean modal, TableModel tableModel )
    {
        super( controller.getMainController().getMainFrame(), modal );
        m_controller = controller;
        initComponents();
        // The viewport behind the table takes the current look and feel's text pane background, so
        // the area below the last row matches that colour.
        Color bc = UIManager.getDefaults().getColor( "TextPane.background" ); //$NON-NLS-1$
        userTableScrollPane.getViewport().setBackground( bc );
        // This replaces the one-row placeholder model set in initComponents; from here on, rows
        // and columns come from the caller's model.
        m_userTable.setModel( tableModel );
        // This is set after initComponents, which creates m_okButton; the controller's action then
        // governs what pressing OK does.
        m_okButton.setAction( m_controller.getOKAction() );
        // The dialog is centred over the main frame, using the size that pack gave it at the end
        // of initComponents.
        setLocationRelativeTo( controller.getMainController().getMainFrame() );        
    }

    /**
     * Initialize GUI components.
     */
    private void initComponents()
    {
        m_tablePanel = new JPanel();
        usreTablePanel = new JPanel();
        userTableScrollPane = new JScrollPane();
        m_userTable = new JTable();
        m_buttonPanel = new JPanel();
        m_okButton = new JButton();

        // ======== this ========
        setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
        setTitle( com.valtarex.util.AppResourceManager.get( "OptionsDialog_Title" ) ); //$NON-NLS-1$
        Container contentPane = getContentPane();

        // ======== m_tablePanel ========
        {
            m_tablePanel.setLayout( new BorderLayout() );
        }
        contentPane.add( m_tablePanel, BorderLayout.CENTER );

        // ======== usreTablePanel ========
        {
            usreTablePanel.setLayout( new GridBagLayout() );

            // ======== userTableScrollPane ========
            {
                userTableScrollPane.setBackground( UIManager.getDefaults().getColor( "TextPane.background" ) ); //$NON-NLS-1$

                // ---- m_userTable ----
                m_userTable.setModel( new DefaultTableModel( new Object[][] {
                    { null }, }, new String[] { "User Name" } ) //$NON-NLS-1$
                {
                    // There is one flag per column. The placeholder has only the "User Name"
                    // column, so index 0 is the only one asked for, and false keeps its cells
                    // read-only.
                    boolean[] canEdit = new boolean[] { false };

                    public boolean isCellEditable( int rowIndex, int columnIndex )
                    {
                        return canEdit[columnIndex];
                    }
                } );
                // Grid lines are turned off so the list reads as plain rows of names.
                m_userTable.setShowHorizontalLines( false );
                m_userTable.setShowVerticalLines( false );
                userTableScrollPane.setViewportView( m_userTable );
            }
            GridBagConstraints gbc = new GridBagConstraints();
            // BOTH fill with both weights at 1 lets the scroll pane take all extra space when the
            // dialog is resized, inside a 10 by 20 pixel margin.
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.insets = new Insets( 10, 20, 10, 20 );
            usreTablePanel.add( userTableScrollPane, gbc );
        }
        contentPane.add( usreTablePanel, BorderLayout.CENTER );

        // ======== m_buttonPanel ========
        {
            m_buttonPanel.setLayout( new GridBagLayout() );

            // ---- m_okButton ----
            m_okButton.setText( "OK" ); //$NON-NLS-1$
            // Default constraints centre the single button in its row, with a 5-pixel gap on every
            // side.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets( 5, 5, 5, 5 );
            m_buttonPanel.add( m_okButton, gbc );
        }
        contentPane.add( m_buttonPanel, BorderLayout.SOUTH );
        // Sizes the dialog from the components' preferred sizes before the constructor positions
        // it.
        pack();
    }

    private JPanel m_tablePanel;

    private JPanel usreTablePanel;

    private JScrollPane userTableScrollPane;

    private JTable m_userTable;

    private JPanel m_buttonPanel;

    private JButton m_okButton;
}
