/*
 * Displays four read-only viewer statistics (frame rate, bandwidth, compression ratio and packet
 * rate) in a dialog owned by the main frame. The constructor builds the widgets through
 * initComponents, which needs the controller already stored because every caption comes from its
 * resource manager. updateDialog pulls each value from the controller as a Double, formats it with
 * its own DecimalFormat and writes it into the matching text field. It can be called repeatedly to
 * refresh the shown numbers. The OK button's behaviour comes from the controller's action rather
 * than from this class.
 */
package com.valtarex.app.stats;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog showing the viewer statistics
 */
public class ViewerStatsDialog extends JDialog
{

    // Instance Fields
    // ----------------

    /** Parent controller for the dialog */
    protected StatsDialogController m_controller;

    /** Default value for missing properties */
    protected Double m_zero = new Double( 0 );
    
    /** Formatting for frame rate value */
    protected DecimalFormat m_frameRateFormat = new DecimalFormat( "###0.0" );

    /** Formatting for packet rate value */
    protected DecimalFormat m_packetRateFormat = new DecimalFormat( "###0.0" );

    /** Formatting for compression ratio value */
    protected DecimalFormat m_compressionFormat = new DecimalFormat( "###0.0##" );

    /** Formatting for bandwidth */
    protected DecimalFormat m_bandwidthFormat = new DecimalFormat( "###0.0##" );

    /**
     * Creates new form ViewerStatsDialog
     * @param controller Parent controller for the dialog
     * @param modal true to create a modal dialog, false, otherwise
     */
    public ViewerStatsDialog( StatsDialogController controller, boolean modal )
    {
        // The dialog is owned by the main controller's frame, and the modal flag decides whether
        // it blocks input to that frame while open.
        super( controller.getMainController().getMainFrame(), modal );
        // Stored before initComponents because that method reads every caption through
        // m_controller; swapping these two lines would leave it working with a null controller.
        m_controller = controller;
        initComponents();
        // Done after initComponents because m_okButton is only created there; the controller's
        // action then decides what pressing OK does.
        m_okButton.setAction( controller.m_okAction );
    }

    /**
     * Refreshes the displayed statistics from the controller's properties.
     */
    public void updateDialog()
    {
        // Each statistic is looked up by name, with m_zero handed over as the value for a missing
        // property, so a statistic not reported yet is shown as 0.0.
        Double frameRate = m_controller.getDoubleProperty( "frameRate", m_zero );
        Double bandwidth = m_controller.getDoubleProperty( "bandwidth", m_zero );
        Double compressionRatio = m_controller.getDoubleProperty( "compressionRatio", m_zero );
        Double packetRate = m_controller.getDoubleProperty( "packetRate", m_zero );
        
        // Frame rate and packet rate keep exactly one decimal, so 29.97 shows "30.0" and 0 shows
        // "0.0". Compression keeps one to three decimals, so 4.5 shows "4.5" and 4.12345 shows
        // "4.123".
        m_frameRateTextField.setText( m_frameRateFormat.format( frameRate.doubleValue() ) );
        m_compressionTextField.setText( m_compressionFormat.format( compressionRatio.doubleValue() ) );
        m_packetRateTextField.setText( m_packetRateFormat.format( packetRate.doubleValue() ) );
        // The raw bandwidth is divided by 1024 before formatting. For example, 51200 becomes 50.0
        // and shows "50.0", while 1500 becomes 1.46484375 and shows "1.465".
        double bandwidthInKB = bandwidth.doubleValue() / 1024;
        m_bandwidthTextField.setText( m_bandwidthFormat.format( bandwidthInKB ) );
    }

    /**
     * Initialize GUI components.
     */
    private void initComponents()
    {
        // All widgets are created up front so the layout code below can configure them and add
        // them in grid order.
        m_dataPanel = new JPanel();
        m_frameRateLable = new JLabel();
        m_frameRateTextField = new JTextField();
        m_frameRateUnitsLabel = new JLabel();
        m_bandwidthLabel = new JLabel();
        m_bandwidthTextField = new JTextField();
        m_bandwidthUnitsLabel = new JLabel();
        m_compressionLabel = new JLabel();
        m_compressionTextField = new JTextField();
        m_compresstionUnitsLabel = new JLabel();
        m_packetRateLabel = new JLabel();
        m_packetRateTextField = new JTextField();
        m_packetRateUnitsLabel = new JLabel();
        m_buttonPanel = new JPanel();
        m_okButton = new JButton();

        // ======== this ========
        setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
        // The title and every caption are looked up by resource key through the controller rather
        // than hard-coded.
        setTitle( m_controller.getAppResourceManager().getString( "MenuItem_StatsDialog" ) ); //$NON-NLS-1$
        Container contentPane = getContentPane();

        // ======== m_dataPanel ========
        {
            m_dataPanel.setBorder( BorderFactory.createCompoundBorder() );
            // GridBagLayout places components in the order they are added. Each row is a name
            // label, a value field and a units label, and the units label's REMAINDER width closes
            // the row so the next name label starts a new one.
            m_dataPanel.setLayout( new GridBagLayout() );

            // ---- m_frameRateLable ----
            m_frameRateLable.setText( m_controller.getAppResourceManager().getString( "StatsDialog_FrameRate" ) ); //$NON-NLS-1$
            GridBagConstraints gbc = new GridBagConstraints();
            // Name labels hug the right edge of their cell so they sit next to their values.
            gbc.anchor = GridBagConstraints.EAST;
            // The first row gets a 10-pixel top inset and the last row a 10-pixel bottom inset,
            // which gives the grid an outer margin; rows in between use 4.
            gbc.insets = new Insets( 10, 4, 4, 0 );
            m_dataPanel.add( m_frameRateLable, gbc );

            // ---- m_frameRateTextField ----
            m_frameRateTextField.setColumns( 10 );
            // Value fields are read-only and right-aligned, so the numbers written by updateDialog
            // line up at their right edge.
            m_frameRateTextField.setEditable( false );
            m_frameRateTextField.setHorizontalAlignment( SwingConstants.RIGHT );
            gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            // Only the value fields take extra width, so widening the dialog stretches them while
            // the labels keep their preferred size.
            gbc.weightx = 1.0;
            gbc.insets = new Insets( 10, 4, 4, 4 );
            m_dataPanel.add( m_frameRateTextField, gbc );

            // ---- m_frameRateUnitsLabel ----
            m_frameRateUnitsLabel.setText( m_controller.getAppResourceManager().getString( "StatsDialog_FramesPerSecond" ) ); //$NON-NLS-1$
            gbc = new GridBagConstraints();
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.anchor = GridBagConstraints.WEST;
            // Units labels have no left inset so they follow the field directly, and a 10-pixel
            // right inset forms the right margin.
            gbc.insets = new Insets( 10, 0, 4, 10 );
            m_dataPanel.add( m_frameRateUnitsLabel, gbc );

            // ---- m_bandwidthLabel ----
            m_bandwidthLabel.setText( m_controller.getAppResourceManager().getString( "StatsDialog_Bandwidth" ) ); //$NON-NLS-1$
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets( 4, 4, 4, 0 );
            m_dataPanel.add( m_bandwidthLabel, gbc );

            // ---- m_bandwidthTextField ----
            m_bandwidthTextField.setColumns( 10 );
            m_bandwidthTextField.setEditable( false );
            m_bandwidthTextField.setHorizontalAlignment( SwingConstants.RIGHT );
            gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.insets = new Insets( 4, 4, 4, 4 );
            m_dataPanel.add( m_bandwidthTextField, gbc );

            // ---- m_bandwidthUnitsLabel ----
            m_bandwidthUnitsLabel.setText( m_controller.getAppResourceManager().getString( "StatsDialog_KBPerSecond" ) ); //$NON-NLS-1$
            gbc = new GridBagConstraints();
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets( 4, 0, 4, 10 );
            m_dataPanel.add( m_bandwidthUnitsLabel, gbc );

            // ---- m_compressionLabel ----
            m_compressionLabel.setText( m_controller.getAppResourceManager().getString( "StatsDialog_Compresssion" ) ); //$NON-NLS-1$
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets( 4, 4, 4, 0 );
            m_dataPanel.add( m_compressionLabel, gbc );

            // ---- m_compressionTextField ----
            m_compressionTextField.setColumns( 10 );
            m_compressionTextField.setEditable( false );
            m_compressionTextField.setHorizontalAlignment( SwingConstants.RIGHT );
            gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.insets = new Insets( 4, 4, 4, 4 );
            m_dataPanel.add( m_compressionTextField, gbc );

            // ---- m_compresstionUnitsLabel ----
            m_compresstionUnitsLabel.setText( m_controller.getAppResourceManager().getString( "StatsDialog_Reduction" ) ); //$NON-NLS-1$
            gbc = new GridBagConstraints();
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets( 4, 0, 4, 10 );
            m_dataPanel.add( m_compresstionUnitsLabel, gbc );

            // ---- m_packetRateLabel ----
            m_packetRateLabel.setText( m_controller.getAppResourceManager().getString( "StatsDialog_PacketRate" ) ); //$NON-NLS-1$
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets( 4, 4, 10, 0 );
            m_dataPanel.add( m_packetRateLabel, gbc );

            // ---- m_packetRateTextField ----
            m_packetRateTextField.setColumns( 10 );
            m_packetRateTextField.setEditable( false );
            m_packetRateTextField.setHorizontalAlignment( SwingConstants.RIGHT );
            gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.insets = new Insets( 4, 4, 10, 4 );
            m_dataPanel.add( m_packetRateTextField, gbc );

            // ---- m_packetRateUnitsLabel ----
            m_packetRateUnitsLabel.setText( m_controller.getAppResourceManager().getString( "StatsDialog_PacketPerSecond" ) ); //$NON-NLS-1$
            gbc = new GridBagConstraints();
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets( 4, 0, 10, 10 );
            m_dataPanel.add( m_packetRateUnitsLabel, gbc );
        }
        // The statistics grid fills the centre of the dialog, and the button row goes in the south
        // area.
        contentPane.add( m_dataPanel, BorderLayout.CENTER );

        // ======== m_buttonPanel ========
        {

            // ---- m_okButton ----
            m_okButton.setText( "null" ); //$NON-NLS-1$
            m_buttonPanel.add( m_okButton );
        }
        contentPane.add( m_buttonPanel, BorderLayout.SOUTH );
        // The dialog is sized from the components' preferred sizes, so the 10-column fields and
        // the caption widths set its initial size.
        pack();
    }

    private JPanel m_dataPanel;

    private JLabel m_frameRateLable;

    private JTextField m_frameRateTextField;

    private JLabel m_frameRateUnitsLabel;

    private JLabel m_bandwidthLabel;

    private JTextField m_bandwidthTextField;

    private JLabel m_bandwidthUnitsLabel;

    private JLabel m_compressionLabel;

    private JTextField m_compressionTextField;

    private JLabel m_compresstionUnitsLabel;

    private JLabel m_packetRateLabel;

    private JTextField m_packetRateTextField;

    private JLabel m_packetRateUnitsLabel;

    private JPanel m_buttonPanel;

    private JButton m_okButton;
}
