/*
 * Shows a single checkbox for keyboard pass-through mode and keeps it in step with the
 * KEYBOARD_PASSTHROUGH property. updateView decides whether the box is ticked and editable from
 * the fullscreen state, the DVIEW property, native keyboard support and ControllerHandler
 * settings, then runs passThroughAction, which can disable the box further and refreshes the Apply
 * button. applyPressed writes the checkbox back to the property and saves it in the profile. The
 * panel registers itself with PropertyManager, so outside changes to the property update both the
 * checkbox and the keyboard support's pass-through state.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.ControllerHandler;
import com.valtarex.app.components.FullScreenWindow;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.keyboard.KeyboardSupport;
import com.valtarex.app.ui.UISession;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GeneralPanel extends JPanel implements PropertyChangeListener, OptionsDialogTabbedPanel
{
    protected DefaultViewerMainController m_viewerController;
    protected TabbedOptionsDialogController m_dialogController;
   
    /**
     * Raised only while applyPressed writes the property, and cleared in its finally block even
     * when the write fails.
     */
    protected boolean m_ignorePropertyChanged = false;
    protected DefaultComboBoxModel m_bandwidthModel;
    private UISession uiSession = null;
    
    /** Creates new form GeneralPanel */
    public GeneralPanel(DefaultViewerMainController viewerController)
    {
        m_viewerController = viewerController;
        uiSession = m_viewerController.getUISession();
        initComponents();
        // Registers this panel for every PropertyManager change. propertyChange filters for
        // KEYBOARD_PASSTHROUGH.
        PropertyManager.addListener(this);
    }

    //<editor-fold defaultstate="collapsed" desc="Non-Binded methods">
    private void initComponents()
    {
        m_keyboardPassthroughPanel = new JPanel();
        m_passthroughCheckBox = new JCheckBox();
        m_passthroughNoteLabel = new JLabel();
        jPanel1 = new JPanel();

        setLayout(new GridBagLayout());

        m_keyboardPassthroughPanel.setBorder(BorderFactory.createTitledBorder(AppResourceManager.get("IDFF_KEYBOARD_PASS_THROUGH_MODE"))); 
        m_keyboardPassthroughPanel.setLayout(new GridBagLayout());

        m_passthroughCheckBox.setText(AppResourceManager.get("IDFF_PASS_ALL_KEYSTROKES_TO_TARGET")); 
        m_passthroughCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
               passThroughActionActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 5);
        m_keyboardPassthroughPanel.add(m_passthroughCheckBox, gridBagConstraints1);

        m_passthroughNoteLabel.setText(AppResourceManager.get("IDFF_NOTE_IN_FULL_SCREEN")); 
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();        
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.insets = new Insets(5, 30, 5, 10);
        m_keyboardPassthroughPanel.add(m_passthroughNoteLabel, gridBagConstraints2);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = GridBagConstraints.NORTH;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.insets = new Insets(5, 10, 10, 10);
        add(m_keyboardPassthroughPanel, gridBagConstraints3);

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.fill = GridBagConstraints.BOTH;
        gridBagConstraints4.weightx = 1.0;
        gridBagConstraints4.weighty = 1.0;
        // An empty filler that takes all the extra space, keeping the pass-through group pinned to
        // the top.
        add(jPanel1, gridBagConstraints4);

    }

    
    
    private void passThroughActionActionPerformed(ActionEvent evt)
    {
       passThroughAction();
    }

    // Variables declaration - do not modify
    private JPanel m_keyboardPassthroughPanel;
    private JCheckBox m_passthroughCheckBox;
    private JLabel m_passthroughNoteLabel;
    private JPanel jPanel1;
    // End of variables declaration
    //</editor-fold>

    public JPanel getPanel()
    {
        return this;
    }

    /**
     * Reads PASSTHROUGH_AVAILABLE and treats a missing value as true, which skips the keyboard
     * checks. Only when the property is false and the keyboard is not native is the box unticked
     * and disabled. A message is then shown and the Apply refresh is skipped if the native library
     * failed to load or the platform is Mac. On Mac the Mac-specific text replaces the
     * load-failure text.
     */
    public void passThroughAction()
    {
        Boolean blocked = (Boolean)PropertyManager.getProperty("PASSTHROUGH_AVAILABLE");
        if (blocked == null)
        {
            blocked = true;
        }
        
        
        if(!blocked)
        {
            KeyboardSupport keyboardSupport = uiSession.getKeyboardSupport();
            if(keyboardSupport.isNativeKeyboard() == false)
            {
                String message = null;
                if(keyboardSupport.didLoadFail())
                {
                    message = AppResourceManager.get("Popup_NativeLibrary_Message");
                }
                
                m_passthroughCheckBox.setSelected(false);
                m_passthroughCheckBox.setEnabled(false);
                
                if(OS.isMacIntosh()){
                    message = AppResourceManager.get("Popup_NativeLibrary_MAC_Message");
                }

                if(message != null)
                {
                    m_viewerController.showMessage(message);
                    return;
                }
            }
        }
        // Requires setController to have run, since the dialog controller is dereferenced here on
        // every call, including from updateView.
        m_dialogController.updateApplyButton();
    }
    
    //<editor-fold desc="OptionsDialogTabbedPanel Interface">
    public String getTagName()
    {
        return AppResourceManager.get("IDFF_GENERAL"); //$NON-NLS-1$
    }

    public void updateView()
    {
        // Decides the checkbox state in priority order. Fullscreen with a native keyboard forces
        // it on and locked. With DVIEW set, it follows ControllerHandler's flag when the keyboard
        // is native, and it is locked when override is not allowed. Otherwise a non-native
        // keyboard forces it off and locked, and a native one shows the stored property.
        if (isFullscreen()
            && m_viewerController.getUISession().getKeyboardSupport().isNativeKeyboard())
        {
            m_passthroughCheckBox.setSelected(true);
            m_passthroughCheckBox.setEnabled(false);
        }
        else if (PropertyManager.getBooleanProperty("DVIEW", false))
        {
            if (!m_viewerController.getUISession().getKeyboardSupport().isNativeKeyboard())
            {
                m_passthroughCheckBox.setSelected(false);
                m_passthroughCheckBox.setEnabled(false);
            }
            else
            {
                m_passthroughCheckBox.setSelected(ControllerHandler.isPassAllKeystrokeEnabled());
                m_passthroughCheckBox.setEnabled(true);
                // Copies ControllerHandler's flag into the property silently, so hasChanges
                // compares against the value now shown.
                PropertyManager.setSilentProperty("KEYBOARD_PASSTHROUGH", ControllerHandler.isPassAllKeystrokeEnabled());
            }
            
            if (!ControllerHandler.isPassAllKeystrokeOverride())
            {
                m_passthroughCheckBox.setEnabled(false);
            }
        }
        else if (!m_viewerController.getUISession().getKeyboardSupport().isNativeKeyboard())
        {
            m_passthroughCheckBox.setSelected(false);
            m_passthroughCheckBox.setEnabled(false);
        }
        else
        {
            boolean enabled = PropertyManager.getBooleanProperty("KEYBOARD_PASSTHROUGH",Boolean.FALSE.booleanValue());
            m_passthroughCheckBox.setSelected(enabled);
            m_passthroughCheckBox.setEnabled(true);
        }
        passThroughAction();
    }
    
    public boolean isFullscreen()
    {
        // Fullscreen is detected only by the main frame's type, not by any window state.
        return m_viewerController.getMainFrame() instanceof FullScreenWindow;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        String propName = evt.getPropertyName();
        if (propName.equals("KEYBOARD_PASSTHROUGH"))
        {
            // A non-Boolean value is converted through its string form. For example, the string
            // "true" becomes TRUE, and any other text becomes FALSE.
            Object newVal = evt.getNewValue();
            if( !(newVal instanceof Boolean))
            	newVal = Boolean.valueOf(newVal.toString());
        	
            m_passthroughCheckBox.setSelected((Boolean)newVal);
            // The pass-through state is pushed to the keyboard support only when both the session
            // and its keyboard support exist. The checkbox is updated either way.
            if (m_viewerController.getUISession() != null && m_viewerController.getUISession()
                .getKeyboardSupport() != null)
            {
                m_viewerController.getUISession()
                .getKeyboardSupport()
                .setPassthroughEnabled((Component) m_viewerController.getNormalVideoPanel(), (Boolean)newVal);
            }
        }
    }

    public void applyPressed()
    {
        // Writes only when hasChanges reports a difference, so in fullscreen applying never stores
        // anything.
        if (hasChanges())
        {
            m_ignorePropertyChanged = true;
            try
            {
                Boolean passAllKeystrokeEnabled = m_passthroughCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
                PropertyManager.setProperty("KEYBOARD_PASSTHROUGH", passAllKeystrokeEnabled);
                
               // Store the value in the saved profile
               ControllerHandler.savePassAllFlagInProfile(passAllKeystrokeEnabled);
            }
            catch (Exception exc)
            {
                // Any exception from storing or saving is reported as a single generic error. The
                // checkbox keeps its state.
                m_viewerController.showErrorMessage(AppResourceManager.get("ERROR_SENDING_REQUEST")); 
            }
            finally
            {
                m_ignorePropertyChanged = false;
            }
        }
    }

    public void cancelPressed()
    {       
    }

    public boolean hasChanges()
    {
        boolean bHasChanges = false;
        
        boolean currSelected = m_passthroughCheckBox.isSelected();
       
        // A missing property counts as FALSE. The cast assumes the property is stored as a
        // Boolean, as applyPressed does.
        Boolean lastSelected = (Boolean)PropertyManager.getProperty("KEYBOARD_PASSTHROUGH", Boolean.FALSE);
        // Don't allow selection when in fullscreen because we force it on.
        if(!isFullscreen())
        {
            if(lastSelected.booleanValue() != currSelected)
            {
                bHasChanges = true;
            }
        }

        return bHasChanges;
    }

    public void setController(TabbedOptionsDialogController dialogController)
    {
        m_dialogController = dialogController;
    }

    
  //</editor-fold>
}
