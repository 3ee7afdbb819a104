/*
 * Options tab with a combo box for the menu activation key and a spinner for the toolbar hide
 * delay. The constructor builds the widgets and registers the panel with PropertyManager. It then
 * fills the combo with key names and sets up the spinner with bounds and a clamped start value
 * read from PropertyManager. Every spinner change writes MENU_HIDE_DELAY in milliseconds straight
 * away through ChangeListenerImpl. Changes to ACTIVATION_KEY reselect the matching combo entry.
 * The apply and cancel hooks do nothing and hasChanges is always false, so the hide delay takes
 * effect without an apply step.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.properties.ViewerProperties;
import com.valtarex.app.util.USBKeyCap;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DropdownMenuPanel extends javax.swing.JPanel implements PropertyChangeListener,  OptionsDialogTabbedPanel
{
    public static final String MENU_HIDE_DELAY_MIN = "viewer_options_menu_hide_delay_min";
    public static final String MENU_HIDE_DELAY_MAX = "viewer_options_menu_hide_delay_max";

    protected DefaultViewerMainController m_viewerController;
    protected TabbedOptionsDialogController m_dialogController;
    protected boolean m_ignorePropertyChanged = false;
    /**
     * ChangeListenerImpl compares the event source with this exact model instance, so replacing
     * the model without re-adding the listener stops delay writes.
     */
    protected SpinnerNumberModel m_hideDelayModel;

    public DropdownMenuPanel(DefaultViewerMainController controller)
    {
        m_viewerController = controller;

        initComponents();

        PropertyManager.addListener(this);

        int keys[] = getValidMenuActivationKeys();
        String keyStrings[] = new String[keys.length];
        
        // The combo holds key names, not codes, so updateSelectedActivationKey must select by the
        // same name string keyCodeToName returns.
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (int i=0 ; i < keys.length ; i++)
        {
            model.addElement(USBKeyCap.keyCodeToName(keys[i]));
        }
        
        // Replaces the placeholder items set in initComponents.
        m_activationKeystrokeComboBox.setModel(model);

        int hideDelayMin = PropertyManager.getIntProperty(MENU_HIDE_DELAY_MIN, 1);
        int hideDelayMax = PropertyManager.getIntProperty(MENU_HIDE_DELAY_MAX, 10);

        // stored in milliseconds, shown in seconds
        int hiddenDelayInitialValue = PropertyManager.getIntProperty("MENU_HIDE_DELAY", hideDelayMin);
        // Integer division truncates: 7500 becomes 7. If no value is stored, the fallback
        // hideDelayMin (1) divides to 0 and is clamped up to 1. A stored 25000 gives 25 and is
        // clamped down to the maximum 10.
        hiddenDelayInitialValue /= 1000;
        if(hiddenDelayInitialValue < hideDelayMin)
            hiddenDelayInitialValue = hideDelayMin;
        else if(hiddenDelayInitialValue > hideDelayMax)
            hiddenDelayInitialValue = hideDelayMax;

        m_hideDelayModel = new SpinnerNumberModel(hiddenDelayInitialValue, hideDelayMin, hideDelayMax, 1);
        m_hideDelaySpinner.setModel(m_hideDelayModel);
        ChangeListenerImpl listener = new ChangeListenerImpl();
        // The listener is attached after the model exists, so building the spinner never writes
        // MENU_HIDE_DELAY back.
        m_hideDelayModel.addChangeListener(listener);
    }

    /**
     * Builds two titled sub-panels in a GridBagLayout. REMAINDER on the first ends its row, so the
     * hide-delay panel sits below it. The weighty of 1.0 with NORTH anchoring on the second keeps
     * both panels at the top as the tab grows.
     */
    private void initComponents()
    {
        m_activationKeystrokePanel = new JPanel();
        m_activationKeystrokeComboBox = new JComboBox();
        m_hideDelayPanel = new JPanel();
        m_hideDelaySpinner = new JSpinner();
        m_hideDelayLabel = new JLabel();

        setLayout(new GridBagLayout());

        m_activationKeystrokePanel.setLayout(new GridBagLayout());

        m_activationKeystrokePanel.setBorder(BorderFactory.createTitledBorder(AppResourceManager.get("IDFF_MENU_ACTIVATION_KEYSTROKE")));
        m_activationKeystrokeComboBox.setModel(new DefaultComboBoxModel(new String[]
        { "Item 1", "Item 2", "Item 3", "Item 4" }));
        GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();

        gridBagConstraints_4.anchor = GridBagConstraints.WEST;
        gridBagConstraints_4.weightx = 1.0;
        gridBagConstraints_4.insets = new Insets(5, 10, 5, 5);

        m_activationKeystrokePanel.add(m_activationKeystrokeComboBox, gridBagConstraints_4);

        GridBagConstraints gridBagConstraints_20 = new GridBagConstraints();

        gridBagConstraints_20.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints_20.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_20.anchor = GridBagConstraints.NORTH;
        gridBagConstraints_20.insets = new Insets(10, 10, 10, 10);

        add(m_activationKeystrokePanel, gridBagConstraints_20);

        m_hideDelayPanel.setLayout(new GridBagLayout());

        m_hideDelayPanel.setBorder(BorderFactory.createTitledBorder(AppResourceManager.get("IDFF_TOOLBAR_HIDE_DELAY")));
        // The spinner has a fixed 50 by 20 minimum and preferred size, so it does not collapse in
        // the GridBag cell.
        m_hideDelaySpinner.setMinimumSize(new Dimension(50, 20));
        m_hideDelaySpinner.setPreferredSize(new Dimension(50, 20));
        GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();

        gridBagConstraints_1.insets = new Insets(5, 5, 5, 5);

        m_hideDelayPanel.add(m_hideDelaySpinner, gridBagConstraints_1);

        m_hideDelayLabel.setText(AppResourceManager.get("IDFF_SECONDS"));
        GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();

        gridBagConstraints_11.anchor = GridBagConstraints.WEST;
        gridBagConstraints_11.weightx = 1.0;
        gridBagConstraints_11.insets = new Insets(5, 5, 5, 5);

        m_hideDelayPanel.add(m_hideDelayLabel, gridBagConstraints_11);

        GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();

        gridBagConstraints_9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_9.anchor = GridBagConstraints.NORTH;
        gridBagConstraints_9.weightx = 1.0;
        gridBagConstraints_9.weighty = 1.0;
        gridBagConstraints_9.insets = new Insets(10, 10, 10, 10);

        add(m_hideDelayPanel, gridBagConstraints_9);
    }

    /**
     * Same 15 codes as DigitalOptionsDialogController; the index order here decides the order of
     * names in the combo.
     */
    public int[] getValidMenuActivationKeys()
    {
        int keys[] = new int[15];
        keys[0] = 0;
        keys[1] = 70;
        keys[2] = 72;
        keys[3] = 58;
        keys[4] = 59;
        keys[5] = 60;
        keys[6] = 61;
        keys[7] = 62;
        keys[8] = 63;
        keys[9] = 64;
        keys[10] = 65;
        keys[11] = 66;
        keys[12] = 67;
        keys[13] = 68;
        keys[14] = 69;
        return keys;
    }

    public void updateView()
    {
        // The fallback is the spinner minimum in milliseconds, for example 1 becomes 1000, which
        // shows as 1.
        Integer hideDelay = PropertyManager.getIntProperty("MENU_HIDE_DELAY", ((Integer)m_hideDelayModel.getMinimum()).intValue() * 1000);
        // Milliseconds are shown as seconds, e.g. 7000 shows as 7. When the value changes, setting
        // it fires ChangeListenerImpl, which writes MENU_HIDE_DELAY back.
        m_hideDelaySpinner.getModel().setValue(new Integer(hideDelay.intValue()/1000));
        updateSelectedActivationKey();
    }

    public void updateSelectedActivationKey()
    {
        // A missing ACTIVATION_KEY falls back to code 0, so the name for code 0 is selected.
        String key = USBKeyCap.keyCodeToName(PropertyManager.getIntProperty(ViewerProperties.PROP_ACTIVATION_KEY, 0));
        m_activationKeystrokeComboBox.getModel().setSelectedItem(key);
    }

    class ChangeListenerImpl implements javax.swing.event.ChangeListener
    {
        public void stateChanged(ChangeEvent ev)
        {
            if(ev.getSource() == m_hideDelayModel)
            {
                Integer value = (Integer)m_hideDelaySpinner.getValue();
                // Seconds are converted back to the stored milliseconds, e.g. 4 becomes 4000.
                value = new Integer(value.intValue() * 1000);
                // m_ignorePropertyChanged is true only while this panel's own write to
                // MENU_HIDE_DELAY is in progress.
                m_ignorePropertyChanged = true;
                PropertyManager.setProperty("MENU_HIDE_DELAY", value);
                m_ignorePropertyChanged = false;
            }
        }
    }

    /**
     * Only ACTIVATION_KEY, matched case-insensitively, is acted on; MENU_HIDE_DELAY and all other
     * names are ignored here.
     */
    public void propertyChange(java.beans.PropertyChangeEvent propertyChangeEvent)
    {
        if(propertyChangeEvent.getPropertyName().equalsIgnoreCase(ViewerProperties.PROP_ACTIVATION_KEY))
        {
            updateSelectedActivationKey();
        }
    }

    /**
     * Nothing to undo or commit, because spinner changes are already written to PropertyManager as
     * they happen.
     */
    public void cancelPressed()
    {
    }

    public void applyPressed()
    {

    }

    public JPanel getPanel()
    {
        return this;
    }

    public String getTagName()
    {
        return AppResourceManager.get("IDFF_TOOLBAR");
    }

    public boolean hasChanges()
    {
        return false;
    }

    /**
     * Stores the owning tabbed dialog controller passed in by the dialog.
     */
    public void setController(TabbedOptionsDialogController controller)
    {
        m_dialogController = controller;
    }

    /**
     * These widgets are created in initComponents, which the constructor calls before any of them
     * is used.
     */
    private JComboBox m_activationKeystrokeComboBox;
    private JPanel m_activationKeystrokePanel;
    private JLabel m_hideDelayLabel;
    private JPanel m_hideDelayPanel;
    private JSpinner m_hideDelaySpinner;

}
