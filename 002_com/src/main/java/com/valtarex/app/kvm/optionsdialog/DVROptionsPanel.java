/*
 * Edits the size limits for persistent and continuous recording on one tab of the options dialog,
 * and applies them to stored properties and to the viewer's continuous recorder. updateView loads
 * three properties into the fields, clamping values that are too large or unparseable and writing
 * the corrected value back. hasChanges compares the fields with those properties to drive the
 * Apply button. applyPressed validates the fields, stores them, and starts, resizes or stops
 * continuous recording. Recording status callbacks from the UI session track whether continuous
 * recording is running, which decides between resizing and starting, and lock the persistent size
 * field in some states.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.components.base.DocumentNumberSizeFilter;
import com.valtarex.app.components.base.TitledBorderComponent;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.ui.UIDVRRecorderListener;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DVROptionsPanel extends JPanel implements OptionsDialogTabbedPanel, UIDVRRecorderListener
{
    /**
     * Set by setController. The document listener, the checkbox listener and applyPressed all call
     * through it, so it must be set before the user can edit the fields.
     */
    protected TabbedOptionsDialogController m_dialogController;
    private static final String TRACE_CONTEXT = "DVROptionsPanel";
    private DefaultViewerMainController mainController;
    private JCheckBox chkRecord;
    /**
     * Updated only by onDVRRecordingStatus. applyPressed reads it to choose between resizing a
     * running continuous recording and starting a new one.
     */
    private boolean bContRecordingInProgress = false;
    /**
     * Raised when applyPressed rejects the input and reported through hasError. It is cleared at
     * the start of every apply and on cancel, so it reflects only the most recent apply.
     */
    private boolean bError = false;
    private final DocumentListener m_DocumentListener;
    /**
     * Upper bound for both size fields, not just the persistent one. The key handlers and
     * updateView clamp any larger value down to this number.
     */
    private static final int   MAX_PERSISTENT_LIMIT = 4096;
    
    public DVROptionsPanel(DefaultViewerMainController viewerController)
    {
        mainController = viewerController;
        
        initComponents();
        
        // Any text change in either size field asks the dialog controller to re-evaluate the Apply
        // button, which in turn uses hasChanges.
        m_DocumentListener = new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e) 
            { 
                m_dialogController.updateApplyButton();
            }
            public void removeUpdate(DocumentEvent e) 
            {
                m_dialogController.updateApplyButton(); 
            }
            public void insertUpdate(DocumentEvent e) 
            {
                m_dialogController.updateApplyButton(); 
            }        
        };
        
        // Subscribes this panel to recording status events, which arrive in onDVRRecordingStatus
        // and onDVRContRecordFirstChunkTimeChanged.
        mainController.getUISession().addUIDVRRecorderListener(this);
        
        /*Handle Continuous Recording*/
        chkRecord = new JCheckBox(AppResourceManager.get("DVR_Panel_Record_Continuously"), false);
        chkRecord.setFocusPainted(false);
        // Enables the continuous size field only while the box is ticked. Every toggle also
        // refreshes the Apply button because hasChanges compares the box with
        // ENABLE_CONTINUOUS_RECORD.
        chkRecord.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if(chkRecord.isSelected() == true)
               {
                   txtCR.setEnabled(true);
               }
               else
               {   
                   txtCR.setEnabled(false);
               }
               m_dialogController.updateApplyButton(); 
            }
        });
        
        // The checkbox is drawn as the title of the continuous group's border. This replaces the
        // plain etched border set in initComponents, so chkRecord and pnlCont must both exist at
        // this point.
        TitledBorderComponent titledBorder = new TitledBorderComponent(chkRecord,  pnlCont,BorderFactory.createEtchedBorder());        
        pnlCont.setBorder(titledBorder);
        
        /*At most 4 digits*/
        txtMaxSize.setDocument(new DocumentNumberSizeFilter(4));
        // setDocument swaps in a new document. The listeners on the next two lines therefore have
        // to be added afterwards, or they would stay attached to the discarded document.
        txtCR.setDocument(new DocumentNumberSizeFilter(4));

        txtMaxSize.getDocument().addDocumentListener(this.m_DocumentListener);
        txtCR.getDocument().addDocumentListener(this.m_DocumentListener);
        
        // Starts disabled to match the unticked box. updateView sets the real state from the
        // stored properties.
        txtCR.setEnabled(false);
    }

   //<editor-fold desc="Non-Binded methods">
    private void initComponents()
    {
        // Builds two grid-bag groups stacked in column 0: the persistent group in row 0 and the
        // continuous group in row 1. In each group the caption spans three columns on top, the
        // field takes row 1, and the unit label sits to its right in column 1.
        pnlDVR = new JPanel();
        lblMaxSize = new JLabel();
        txtMaxSize = new JTextField();
        lblUnit = new JLabel();
        pnlCont = new JPanel();
        lblCR = new JLabel();
        txtCR = new JTextField();
        lblCRUnit = new JLabel();

        setLayout(new GridBagLayout());

        pnlDVR.setBorder(BorderFactory.createTitledBorder(AppResourceManager.get("DVR_Panel_Pers_Title")));
        pnlDVR.setLayout(new GridBagLayout());

        lblMaxSize.setText(AppResourceManager.get("DVR_Panel_Max_Pers_Recording_Size"));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.ipadx = 195;
        gridBagConstraints1.ipady = 5;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(10, 16, 0, 16);
        pnlDVR.add(lblMaxSize, gridBagConstraints1);

        txtMaxSize.setColumns(5);
        txtMaxSize.setHorizontalAlignment(SwingConstants.RIGHT);
        // The key handler is attached to the field itself rather than its document, so it survives
        // the setDocument call in the constructor.
        txtMaxSize.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent evt)
            {
                txtMaxSizeKeyReleased(evt);
            }
        });

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.gridheight = 2;
        gridBagConstraints2.ipadx = 30;
        gridBagConstraints2.ipady = 3;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints2.insets = new Insets(12, 16, 14, 0);
        pnlDVR.add(txtMaxSize, gridBagConstraints2);

        lblUnit.setText(AppResourceManager.get("DVR_Panel_Record_Unit"));
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints3.insets = new Insets(15, 4, 0, 0);
        pnlDVR.add(lblUnit, gridBagConstraints3);

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints4.insets = new Insets(10, 10, 10, 10);
        add(pnlDVR, gridBagConstraints4);

        pnlCont.setBorder(BorderFactory.createEtchedBorder());
        pnlCont.setLayout(new GridBagLayout());

        lblCR.setText(AppResourceManager.get("DVR_Panel_Max_Cont_Recording_Size"));
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.gridwidth = 3;
        gridBagConstraints6.ipadx = 180;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints6.insets = new Insets(17, 12, 0, 21);
        pnlCont.add(lblCR, gridBagConstraints6);

        txtCR.setColumns(5);
        txtCR.setHorizontalAlignment(SwingConstants.RIGHT);
        txtCR.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent evt)
            {
                txtCRKeyReleased(evt);
            }
        });

        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.gridheight = 2;
        gridBagConstraints7.ipadx = 30;
        gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7.insets = new Insets(12, 12, 13, 0);
        pnlCont.add(txtCR, gridBagConstraints7);

        lblCRUnit.setText(AppResourceManager.get("DVR_Panel_Record_Unit"));
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 1;
        gridBagConstraints8.ipadx = 10;
        gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints8.insets = new Insets(15, 4, 0, 0);
        pnlCont.add(lblCRUnit, gridBagConstraints8);

        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.ipadx = 12;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints5.insets = new Insets(11, 10, 30, 10);
        add(pnlCont, gridBagConstraints5);
    }

    /**
     * Runs after each key release and rewrites an over-limit value in place. For example, typing
     * 5000 immediately becomes 4096. An empty field is left alone, which avoids parsing an empty
     * string.
     */
    private void txtMaxSizeKeyReleased(KeyEvent evt)
    {
        if (txtMaxSize.getText() != null && txtMaxSize.getText().length() > 0
            && Integer.parseInt(txtMaxSize.getText()) > MAX_PERSISTENT_LIMIT)
        {
            txtMaxSize.setText(String.valueOf(MAX_PERSISTENT_LIMIT));
        }
    }

    /**
     * Same clamping as for the persistent field, against the same 4096 limit. For example, 9999
     * becomes 4096.
     */
    private void txtCRKeyReleased(KeyEvent evt)
    {
        if (txtCR.getText() != null && txtCR.getText().length() > 0
            && Integer.parseInt(txtCR.getText()) > MAX_PERSISTENT_LIMIT)
        {
            txtCR.setText(String.valueOf(MAX_PERSISTENT_LIMIT));
        }
    }
    //</editor-fold>

    @Override
    public void applyPressed()
    {
        // Validates in a fixed order and stops at the first failure: the persistent size must be
        // at least 100; then, only if continuous recording is ticked, the continuous size must be
        // at least 100 and must not exceed the persistent size. Nothing is stored until every
        // check passes.
        bError = false;
        String message;
        String title;
        long contSizeBytes = 0;
        long contSize = 0;
        long maxPersistent = 0;
        // A blank field leaves the value at 0, so it fails the minimum check below instead of
        // throwing on parse.
        if ( txtMaxSize.getText().trim().length() > 0)  
            maxPersistent = Long.parseLong(txtMaxSize.getText());

        if (maxPersistent < 100)
        {
            // Always-on-top is dropped while the modal error is shown and restored afterwards.
            m_dialogController.getDialog().setAlwaysOnTop(false);
            bError = true;
            message = AppResourceManager.get("DVR_Panel_Pers_Min_Size_Error");
            title = AppResourceManager.get("DVR_Recording_Title");
            JOptionPane.showMessageDialog(m_dialogController.getDialog(), message, title,
                JOptionPane.ERROR_MESSAGE);
            m_dialogController.getDialog().setAlwaysOnTop(true);
            txtMaxSize.requestFocus();
            return;
        }
        if (chkRecord.isSelected()) 
        {  
            if (txtCR.getText().trim().length() > 0)
                contSize = Long.parseLong(txtCR.getText());
            
            if(contSize < 100)
            {
                bError = true;
                m_dialogController.getDialog().setAlwaysOnTop(false);
                message = AppResourceManager.get("DVR_Panel_Cont_Min_Size_Error");
                title = AppResourceManager.get("DVR_Recording_Title");
                JOptionPane.showMessageDialog(m_dialogController.getDialog(), message, title,
                        JOptionPane.ERROR_MESSAGE);
                txtCR.requestFocus();
                m_dialogController.getDialog().setAlwaysOnTop(true);
                return;
            }
            // The persistent limit must be at least as large as the continuous one. For example,
            // persistent 500 with continuous 600 is rejected, while 600 with 600 passes.
            if (maxPersistent < contSize)
            {
                bError = true;
                m_dialogController.getDialog().setAlwaysOnTop(false);
                message = AppResourceManager.get("DVR_Panel_Pers_Size_Error");
                title = AppResourceManager.get("DVR_Recording_Title");
                JOptionPane.showMessageDialog(m_dialogController.getDialog(), message, title,
                    JOptionPane.ERROR_MESSAGE);
                if ( txtMaxSize.isEnabled())
                    txtMaxSize.requestFocus();
                m_dialogController.getDialog().setAlwaysOnTop(true);
                return;
            }

            // The field value is scaled by 1024 twice before being passed to the recorder. For
            // example, 300 becomes 314572800.
            contSizeBytes = (contSize * 1024 * 1024);

            PropertyManager.setSilentProperty("ENABLE_CONTINUOUS_RECORD", true);
            PropertyManager.setSilentProperty("MAX_CONTINUOUS_FILE_SIZE", String.valueOf(contSize));
            Trace.logInfo(TRACE_CONTEXT, "applyPressed::bContRecordingInProgress::" + bContRecordingInProgress);
            // Uses the running state reported through onDVRRecordingStatus: a running continuous
            // recording is resized, otherwise a new one is started with the same byte count.
            if (bContRecordingInProgress)
            {
                mainController.getClientViewer().updateDVRContinuousRecordingMemSize(contSizeBytes);
            } 
            else 
            {
                mainController.getClientViewer().startDVRContinuousRecording(contSizeBytes);
            }
        } 
        else
        {
            // Turning continuous recording off resets its stored size to 300, the same default
            // that updateView shows and hasChanges compares against, so a later reload shows no
            // pending change.
            PropertyManager.setSilentProperty("MAX_CONTINUOUS_FILE_SIZE", String.valueOf(300));
            PropertyManager.setSilentProperty("ENABLE_CONTINUOUS_RECORD", false);
            mainController.getClientViewer().stopDVRContinuousRecording();
        }
        // Reached only when every check has passed, so an invalid apply leaves all three
        // properties untouched.
        PropertyManager.setSilentProperty("MAX_PERSISTENT_FILE_SIZE", String.valueOf(maxPersistent));
    }

    @Override
    public void cancelPressed()
    {
        bError = false;
    }

    public boolean hasError()
    {
        return bError;
    }

    @Override
    public void updateView()
    {
        // Reads the persistent size with a default of 1000. A value above 4096 is clamped, and an
        // unparseable one is replaced by 1000. In both cases the property is rewritten silently so
        // that hasChanges, which compares the text exactly, sees no difference after this load.
        String str = (String) PropertyManager.getProperty("MAX_PERSISTENT_FILE_SIZE", String.valueOf(1000));
        try
        {
            if( str != null && Integer.parseInt(str) > MAX_PERSISTENT_LIMIT)
            {
                str = String.valueOf(MAX_PERSISTENT_LIMIT);
                PropertyManager.setSilentProperty("MAX_PERSISTENT_FILE_SIZE", String.valueOf(MAX_PERSISTENT_LIMIT));
            }
        }
        catch(Exception e)
        {
            str = String.valueOf(1000);
            PropertyManager.setSilentProperty("MAX_PERSISTENT_FILE_SIZE", String.valueOf(1000));
        }
        txtMaxSize.setText(str);
        boolean bEnableCR = PropertyManager.getBooleanProperty("ENABLE_CONTINUOUS_RECORD", false);
        Trace.logInfo(TRACE_CONTEXT, "bEnableCR::" + bEnableCR);
        // When continuous recording is stored as off, the field shows the default 300 and stays
        // disabled, regardless of the stored continuous size.
        if (!bEnableCR)
        {
            long defaultContSize = 300;
            txtCR.setEnabled(false);
            txtCR.setText(String.valueOf(defaultContSize));
            chkRecord.setSelected(false);
        } 
        else 
        {
            chkRecord.setSelected(true);
            txtCR.setEnabled(true);

            // Same clamp-and-repair as above for the continuous size, with 300 as both the default
            // and the fallback for an unparseable value.
            str = (String) PropertyManager.getProperty("MAX_CONTINUOUS_FILE_SIZE", String.valueOf(300));
            try
            {
                if(str!= null && Integer.parseInt(str) > MAX_PERSISTENT_LIMIT)
                {
                    str = String.valueOf(MAX_PERSISTENT_LIMIT);
                    PropertyManager.setSilentProperty("MAX_CONTINUOUS_FILE_SIZE", String.valueOf(MAX_PERSISTENT_LIMIT));
                }
            }
            catch(Exception e)
            {
                str = String.valueOf(300);
                PropertyManager.setSilentProperty("MAX_CONTINUOUS_FILE_SIZE", String.valueOf(300));
            }
            txtCR.setText(str);
        }
    }

    @Override
    public JPanel getPanel()
    {
        return this;
    }

    @Override
    public String getTagName()
    {
        return AppResourceManager.get("DVR_Panel_Tab_Title");
    }

    @Override
    public void setController(TabbedOptionsDialogController dialogController)
    {
        m_dialogController = dialogController;
    }

    /**
     * Compares the fields with the stored properties, using the same defaults as updateView. It
     * compares the text exactly with equals.
     */
    @Override
    public boolean hasChanges()
    {
        // Checks the three properties in turn and returns true at the first mismatch. Because the
        // text is compared exactly, a value such as 0500 in the field counts as a change from a
        // stored 500.
        boolean result = false;
        String str = (String) PropertyManager.getProperty("MAX_PERSISTENT_FILE_SIZE", String.valueOf(1000));
        if (!txtMaxSize.getText().equals(str))
        {
            result = true;
            return result;
        }

        boolean bEnableCR = PropertyManager.getBooleanProperty("ENABLE_CONTINUOUS_RECORD", false);
        if(bEnableCR != chkRecord.isSelected())
        {
            result = true;
            return result;
        }
        
        str = (String) PropertyManager.getProperty("MAX_CONTINUOUS_FILE_SIZE", String.valueOf(300));
        if (!txtCR.getText().equals(str))
        {
            result = true;
            return result;
        }

        return result;
    }
    
    
    @Override
    public void onDVRContRecordFirstChunkTimeChanged(long p_firstChunkTime)
    {
    }
    
    @Override
    public void onDVRRecordingStatus(boolean p_enabled, RPConstants.RP_RECORDING_STATUS p_status)
    {
        // When p_enabled is false, the persistent size field is locked while the status is
        // RECORDING_STARTED or RECORDING_MERGED and unlocked for any other status. When it is
        // true, only the running flag used by applyPressed changes.
        if(p_enabled == false)
        {
            if(p_status == RPConstants.RP_RECORDING_STATUS.RECORDING_STARTED || p_status == RPConstants.RP_RECORDING_STATUS.RECORDING_MERGED)
            {
                txtMaxSize.setEnabled(false);
            }
            else
            {
                txtMaxSize.setEnabled(true);
            }
        }
        else
        {
            if(p_status == RPConstants.RP_RECORDING_STATUS.RECORDING_STARTED)
            {
                bContRecordingInProgress = true;
            }
            else
            {
                bContRecordingInProgress = false;
            }
        }
    }
   
    // Variables declaration - do not modify
    private JLabel lblCR;
    private JLabel lblCRUnit;
    private JLabel lblMaxSize;
    private JLabel lblUnit;
    private JPanel pnlCont;
    private JPanel pnlDVR;
    private JTextField txtCR;
    private JTextField txtMaxSize;
    // End of variables declaration
}
