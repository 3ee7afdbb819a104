/*
 * Shows a non-resizable dialog for editing trace logging settings: output destinations, which
 * fields appear in each line, the debug levels and the context and message filters. Every instance
 * shares one static Properties object, so the constructor fills the controls from whatever an
 * earlier OK stored, or from built-in defaults while it is still empty. OK writes every control
 * back into that same object, passes it to Trace.startLogging and closes the dialog. Cancel closes
 * it and leaves the properties untouched, so the next dialog opened in the same process shows the
 * last applied values.
 */
package com.valtarex.lib.debug;

import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class JDialogTraceSettings extends JDialog {
    /**
     * Supplies all visible text, so captions and combo items follow the
     * "com.valtarex.lib.debug.Res" resource bundle rather than literals in this class.
     */
    static ResourceManager res = ResourceManager.getManager("com.valtarex.lib.debug.Res");
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel jPanelButtons = new JPanel();
    JPanel jPanelFilters = new JPanel();
    JPanel jPanelOutputFields = new JPanel();
    JPanel jPanelDestination = new JPanel();
    JButton jButtonCancel = new JButton();
    JButton jButtonOK = new JButton();
    JCheckBox jCheckBoxContext = new JCheckBox();
    JCheckBox jCheckBoxTime = new JCheckBox();
    JPanel panel1 = new JPanel();
    JCheckBox jCheckBoxDate = new JCheckBox();
    JCheckBox jCheckBoxAppendFile = new JCheckBox();
    JCheckBox jCheckBoxOutputFile = new JCheckBox();
    JCheckBox jCheckBoxOutputConsole = new JCheckBox();
    JTextField jTextFieldMessage = new JTextField();
    JTextField jTextFieldContext = new JTextField();
    JTextField jTextFieldContextWidth = new JTextField();
    JLabel jLabelMessage = new JLabel();
    JLabel jLabelContext = new JLabel();
    JLabel jLabelFilter = new JLabel();
    JLabel jLabelContextWidth = new JLabel();
    JComboBox jComboBoxFilter = new JComboBox();
    JPanel jPanelDebugLevel = new JPanel();
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    TitledBorder titledBorder3;
    TitledBorder titledBorder4;
    JCheckBox jCheckBoxInfo = new JCheckBox();
    JCheckBox jCheckBoxError = new JCheckBox();
    JCheckBox jCheckBoxStack = new JCheckBox();

    /**
     * Static, so it is shared by every dialog and outlives each one. Settings applied with OK are
     * read back by the next dialog built in the same JVM. It starts empty, so the getProperty
     * defaults below decide the first state of the controls.
     */
    static Properties m_propertiesTrace = new Properties();


    /**
     * Construct the dialog
     */    
    public JDialogTraceSettings(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        try {
    
            // Components must be created and laid out before the combo box is filled and the
            // properties are copied into the controls.
            jbInit();
            // The add order fixes the indexes used below and matched in the OK handler: 0 means no
            // filter, 1 inclusive, 2 exclusive. Items have to be added before setSelectedIndex,
            // which throws on an index the combo box does not yet hold.
            jComboBoxFilter.addItem(res.getString("JDialogTraceSettings_Filter_None"));
            jComboBoxFilter.addItem(res.getString("JDialogTraceSettings_Filter_Inclusive"));
            jComboBoxFilter.addItem(res.getString("JDialogTraceSettings_Filter_Exclusive"));
    
            // Boolean(String) yields true only for "true" in any letter case, so a stored " TRUE "
            // becomes true after trim while "yes" or "1" becomes false.
            Boolean bLogToConsole = new Boolean( m_propertiesTrace.getProperty("LogToConsole", "false").trim() );
            jCheckBoxOutputConsole.setSelected( bLogToConsole.booleanValue() );
    
            Boolean bLogToFile = new Boolean( m_propertiesTrace.getProperty("LogToFile", "false").trim() );
            jCheckBoxOutputFile.setSelected( bLogToFile.booleanValue() );
    
            // Unlike the other flags, appending defaults to true when the key is absent.
            Boolean bAppendLogFile = new Boolean( m_propertiesTrace.getProperty("AppendLogFile", "true").trim() );
            jCheckBoxAppendFile.setSelected( bAppendLogFile.booleanValue() );
    
            // Get the diferrent logging levels.
            Boolean bLogInfo = new Boolean( m_propertiesTrace.getProperty( "LogInfo", "false" ).trim() );
            jCheckBoxInfo.setSelected( bLogInfo.booleanValue() );
            Boolean bLogError = new Boolean( m_propertiesTrace.getProperty( "LogError", "false" ).trim() );
            jCheckBoxError.setSelected( bLogError.booleanValue() );
            Boolean bLogStack = new Boolean( m_propertiesTrace.getProperty( "LogStack", "false" ).trim() );
            jCheckBoxStack.setSelected( bLogStack.booleanValue() );
    
            // Get the trace context width and the output fields.
            String strContextWidth = m_propertiesTrace.getProperty("ContextWidth", "0").trim();
            // The default string makes Date and Time checked and Context unchecked. Its CLASS and
            // METHOD tokens have no checkbox here.
            String strOutputFields = m_propertiesTrace.getProperty("OutputFields", 
              "DATE TIME CLASS METHOD").trim();
            // Overwrites the "25" set in jbInit, so the field shows the stored width, or "0" when
            // no width has been stored.
            jTextFieldContextWidth.setText( strContextWidth );
    
            // A plain substring test, so token order and separators do not matter: "CONTEXT DATE"
            // checks both Date and Context.
            if( strOutputFields.indexOf( "DATE" ) != -1 )
                jCheckBoxDate.setSelected( true );
            else
                jCheckBoxDate.setSelected( false );
            if( strOutputFields.indexOf( "TIME" ) != -1 )
                jCheckBoxTime.setSelected( true );
            else
                jCheckBoxTime.setSelected( false );
            if( strOutputFields.indexOf( "CONTEXT" ) != -1 )
                jCheckBoxContext.setSelected( true );
            else
                jCheckBoxContext.setSelected( false );
    
            int nComboBoxIndex = 0;
            int nComboBoxItemCount = 0;
    
            // Matching ignores case. Any other value, including the default "None" or a misspelled
            // type, selects index 0.
            String strFilterType = m_propertiesTrace.getProperty( "FilterType", "None" ).trim();
            if( strFilterType.equalsIgnoreCase( "inclusive" ) )
                jComboBoxFilter.setSelectedIndex( 1 );
            else if( strFilterType.equalsIgnoreCase( "exclusive" ) )
                jComboBoxFilter.setSelectedIndex( 2 );
            else
                jComboBoxFilter.setSelectedIndex( 0 );
    
            // The trimmed stored text is shown, and an absent key gives an empty field.
            jTextFieldContext.setText( m_propertiesTrace.getProperty( "FilterContextContains", "" ).trim() );
            jTextFieldMessage.setText( m_propertiesTrace.getProperty( "FilterMessageContains", "" ).trim() );
    
            // Sizes the dialog to the preferred sizes of the now filled controls.
            pack();
        }
        catch( Exception exception ) {
            // Any failure during setup is only printed. The dialog still exists and may show
            // controls that were left at their jbInit state.
            exception.printStackTrace();
        }
    }
    /**
     * Construct the dialog
     */
    public JDialogTraceSettings()
    {
      // No owner, an empty title and a non-modal dialog. jbInit later replaces the empty title
      // with the localized one.
      this( null, "", false );
    }
    /**
     * Component initialization
     */
    void jbInit() throws Exception
    {
        // The three etched borders share the same white highlight and grey shadow and differ only
        // in their localized titles.
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),res.getString("JDialogTraceSettings_Destination"));
      titledBorder2=new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),res.getString("JDialogTraceSettings_Output_Fields"));
      titledBorder3=new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),res.getString("JDialogTraceSettings_Filters"));
      // Created with an empty title, which is set from the resources after it is attached to the
      // debug level panel.
      titledBorder4=new TitledBorder("");
      jPanelButtons.setLayout(gridBagLayout1);
      jPanelFilters.setLayout(gridBagLayout2);
    
      jPanelFilters.setBorder(titledBorder3);
      jPanelOutputFields.setBorder(titledBorder2);
      jPanelOutputFields.setLayout(gridBagLayout4);
      jPanelDestination.setBorder(titledBorder1);
      jPanelDestination.setLayout(gridBagLayout3);
        jButtonCancel.setText(res.getString("JDialogTraceSettings_Cancel"));
        // Each listener only forwards to a package-level handler method, so the button logic lives
        // in the methods near the end of the class.
        jButtonCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonCancel_actionPerformed(e);
            }
        });
        jButtonOK.setText(res.getString("JDialogTraceSettings_OK"));
        jButtonOK.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonOK_actionPerformed(e);
            }
        });
        jCheckBoxContext.setText(res.getString("JDialogTraceSettings_Context"));
        jCheckBoxTime.setText(res.getString("JDialogTraceSettings_Time"));
        jCheckBoxTime.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jCheckBoxTime_actionPerformed(e);
            }
        });
      panel1.setLayout(gridBagLayout5);
      jCheckBoxDate.setText(res.getString("JDialogTraceSettings_Date"));
      jCheckBoxAppendFile.setText(res.getString("JDialogTraceSettings_Append_To_File"));
      jCheckBoxOutputFile.setText(res.getString("JDialogTraceSettings_Output_to_File_trace"));
      jCheckBoxOutputConsole.setText(res.getString("JDialogTraceSettings_Output_to_Debug"));
      jLabelMessage.setText(res.getString("JDialogTraceSettings_Message_Contains"));
      jLabelContext.setText(res.getString("JDialogTraceSettings_Context_Contains"));
      jLabelFilter.setText(res.getString("JDialogTraceSettings_Filter"));
      jLabelContextWidth.setText(res.getString("JDialogTraceSettings_Context_Width"));
      jComboBoxFilter.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jComboBoxFilter_actionPerformed(e);
            }
        });
      jPanelDebugLevel.setLayout(gridBagLayout6);
    
        // A fixed size keeps the packed GridBag layout from stretching.
        setResizable(false);
        this.setTitle(res.getString("JDialogTraceSettings_Trace_Settings_Title"));
        jTextFieldContextWidth.setPreferredSize(new Dimension(25, 21));
        // A placeholder only: the constructor replaces this text with the stored ContextWidth
        // after jbInit returns.
        jTextFieldContextWidth.setText("25");
      jPanelDebugLevel.setBorder(titledBorder4);
      titledBorder4.setTitle(res.getString("JDialogTraceSettings_Debug_Level"));
      jCheckBoxInfo.setText(res.getString("JDialogTraceSettings_Debug_Level_Info"));
      jCheckBoxError.setText(res.getString("JDialogTraceSettings_Debug_Level_Error"));
      jCheckBoxStack.setText(res.getString("JDialogTraceSettings_Debug_Level_Stack"));
        // The filters panel uses a two-column grid with labels in column 0 and fields in column 1.
        // Its rows are the filter type, the context text and the message text. The 0.5 x-weight on
        // the message field gives the field column the extra width.
        jPanelFilters.add(jTextFieldMessage,
          new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(12, 12, 7, 11), 0, 0));
        jPanelFilters.add(jLabelFilter,
          new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.NONE, new Insets(7, 12, 0, 0), 0, 0));
        jPanelFilters.add(jComboBoxFilter,
          new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(7, 12, 0, 11), 0, 0));
        jPanelFilters.add(jTextFieldContext,
          new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 11), 0, 0));
        jPanelFilters.add(jLabelContext,
          new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
        jPanelFilters.add(jLabelMessage,
          new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.NONE, new Insets(12, 12, 7, 0), 0, 0));
        // panel1 has four rows. Row 0 holds destination in column 0 and output fields in column 1.
        // Debug level, filters and buttons each span both columns in rows 1 to 3.
        panel1.add(jPanelDestination,
          new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
          GridBagConstraints.BOTH, new Insets(12, 12, 0, 0), 0, 0));
        panel1.add(jPanelOutputFields,
          new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
          GridBagConstraints.BOTH, new Insets(12, 12, 0, 11), 0, 0));
      panel1.add(jPanelDebugLevel,
        new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                               GridBagConstraints.NORTHWEST,
                               GridBagConstraints.BOTH,
                               new Insets(12, 12, 0, 11), 0, 0));
      jPanelDebugLevel.add(jCheckBoxInfo,
        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                               GridBagConstraints.NORTHWEST,
                               GridBagConstraints.NONE,
                               new Insets(0, 7, 0, 0), 0, 0));
      jPanelDebugLevel.add(jCheckBoxError,
        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                               GridBagConstraints.NORTHWEST,
                               GridBagConstraints.NONE,
                               new Insets(0, 12, 0, 0), 0, 0));
      // Only the last checkbox carries x-weight, so spare width collects to its right and the
      // three levels stay packed at the left.
      jPanelDebugLevel.add(jCheckBoxStack,
        new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0,
                               GridBagConstraints.NORTHWEST,
                               GridBagConstraints.NONE,
                               new Insets(0, 12, 0, 0), 0, 0));
      jPanelOutputFields.add(jCheckBoxDate,
        new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                               GridBagConstraints.WEST,
                               GridBagConstraints.NONE,
                               new Insets(7, 7, 0, 0), 0, 0));
      jPanelOutputFields.add(jCheckBoxTime,
        new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 0, 0));
        // The width field sits in column 1 beside its label in row 3, below the Context checkbox.
        jPanelOutputFields.add(jTextFieldContextWidth,
          new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(0, 12, 11, 11), 0, 0));
        // The 24-pixel left inset indents the label under the Context checkbox, and ipadx adds 10
        // pixels to its width.
        jPanelOutputFields.add(jLabelContextWidth,
          new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.NONE, new Insets(0, 24, 11, 0), 10, 0));
        jPanelOutputFields.add(jCheckBoxContext,
          new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 0, 0));
      jPanelDestination.add(jCheckBoxOutputConsole,
        new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(7, 7, 0, 0), 0, 0));
      jPanelDestination.add(jCheckBoxOutputFile,
        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 0, 0));
      // Indented like the width label, so append sits visually under Output to File. Its y-weight
      // pushes any spare height below it.
      jPanelDestination.add(jCheckBoxAppendFile,
        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.5,
                               GridBagConstraints.NORTHWEST,
                               GridBagConstraints.NONE,
                               new Insets(0, 24, 7, 0), 0, 0));
        // All spare width goes to the OK column and OK is anchored east, so OK and Cancel sit
        // together at the right edge.
        jPanelButtons.add(jButtonOK,
          new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST,
          GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelButtons.add(jButtonCancel,
          new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
          GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
    
        panel1.add(jPanelFilters, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.5,
          GridBagConstraints.CENTER, GridBagConstraints.BOTH,
          new Insets(12, 12, 0, 11), 0, 0));
        panel1.add(jPanelButtons, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(12, 12, 11, 11), 0, 0));
        // Placed NORTH, so the panel keeps its preferred height at the top of the content pane.
        getContentPane().add(panel1, BorderLayout.NORTH);
    
    }


    static public void main( String[] args )
    {

        // The dialog is modal, so setVisible blocks until OK or Cancel disposes it. After that the
        // process exits.
        JDialogTraceSettings dlg = new JDialogTraceSettings( null, "Test", true );

        dlg.setVisible( true );

        System.exit( 0 );

    }



    void jCheckBoxTime_actionPerformed(ActionEvent e)
    {

    }


    void jComboBoxFilter_actionPerformed(ActionEvent e)
    {

    }

    //apply all the settings and restart logging with them
    void jButtonOK_actionPerformed(ActionEvent e)
    {
        //Log To Console and file
        m_propertiesTrace.setProperty("LogToConsole",
                                      jCheckBoxOutputConsole.isSelected() ? "true" : "false");
        // Flags are stored as the literal "true" or "false", the same form the constructor parses
        // back with Boolean.
        m_propertiesTrace.setProperty("LogToFile",
                                      jCheckBoxOutputFile.isSelected() ? "true" : "false");
        m_propertiesTrace.setProperty("AppendLogFile",
                                      jCheckBoxAppendFile.isSelected() ? "true" : "false");

        //Log Info,Error,TraceStack
        m_propertiesTrace.setProperty( "LogInfo", jCheckBoxInfo.isSelected() ? "true" : "false" );
        m_propertiesTrace.setProperty( "LogError", jCheckBoxError.isSelected() ? "true" : "false" );
        m_propertiesTrace.setProperty( "LogStack", jCheckBoxStack.isSelected() ? "true" : "false" );

        //Output field
        String str = "";

        // Only these three tokens are rebuilt, in the order TIME DATE CONTEXT. With Time and
        // Context checked, " TIME CONTEXT" becomes "TIME CONTEXT" after trim. Any other tokens
        // previously stored are not carried over.
        if (jCheckBoxTime.isSelected() )
            str += " TIME";
        if (jCheckBoxDate.isSelected() )
            str += " DATE";
        if (jCheckBoxContext.isSelected() )
            str += " CONTEXT";

        // trim drops the leading space that every appended token brings. With nothing checked the
        // value is the empty string.
        m_propertiesTrace.setProperty("OutputFields", str.trim());

        // Context Width
        m_propertiesTrace.setProperty("ContextWidth", jTextFieldContextWidth.getText());

        //Filter type,Context,Message
        String strComboBoxSelectedItem = (String)jComboBoxFilter.getSelectedItem();
        // The shown item is localized, so it is mapped back to a fixed key by comparing it with
        // the same resource strings added in the constructor, ignoring case. Anything else is
        // stored as "none", which the constructor reads as index 0.
        if( strComboBoxSelectedItem.equalsIgnoreCase(
          res.getString("JDialogTraceSettings_Filter_Inclusive") ) )
          m_propertiesTrace.setProperty( "FilterType", "inclusive" );
        else if( strComboBoxSelectedItem.equalsIgnoreCase(
          res.getString("JDialogTraceSettings_Filter_Exclusive") ) )
          m_propertiesTrace.setProperty( "FilterType", "exclusive" );
        else
          m_propertiesTrace.setProperty( "FilterType", "none" );

        // Both filter texts are stored as typed, untrimmed. The constructor trims them only when
        // it shows them again.
        m_propertiesTrace.setProperty( "FilterContextContains", jTextFieldContext.getText() );
        m_propertiesTrace.setProperty( "FilterMessageContains", jTextFieldMessage.getText() );

        //call startLogging()
        Trace.startLogging(m_propertiesTrace);
        // Closes the dialog only after startLogging has been handed the shared properties, so the
        // new settings are in effect once it closes.
        dispose();
    }
    //cancel setting
    void jButtonCancel_actionPerformed(ActionEvent e)
    {
        // The shared properties are left unchanged, so every edit made in the dialog is discarded.
        dispose();
        return;

    }
}
