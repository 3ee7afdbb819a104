package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.api.viewer.RPConstants.RP_MOUSE_ACCELERATION;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.kvm.properties.KVMProperties;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Mouse tab of the options dialog: the target's mouse acceleration (none, absolute or relative).
 * The mode is kept in the "mouse_accel" property, which the session also sets when the server
 * reports its mode; Apply sends the chosen mode to the server.
 */
public class MouseAccelPanel extends JPanel implements OptionsDialogTabbedPanel
{
    protected DefaultViewerMainController m_viewerController;
    protected TabbedOptionsDialogController m_dialogController;

    private JRadioButton m_noneRadioButton;
    private JRadioButton m_absoluteRadioButton;
    private JRadioButton m_relativeRadioButton;

    public MouseAccelPanel(DefaultViewerMainController viewerController)
    {
        m_viewerController = viewerController;
        initComponents();
    }

    private void initComponents()
    {
        ButtonGroup group = new ButtonGroup();
        m_noneRadioButton = new JRadioButton(AppResourceManager.get("IDFF_NONE"));
        m_noneRadioButton.setToolTipText(AppResourceManager.get("IDFF_NONE_TOOLTIP"));
        m_absoluteRadioButton = new JRadioButton(AppResourceManager.get("IDFF_WINDOWS"));
        m_absoluteRadioButton.setToolTipText(AppResourceManager.get("IDFF_WINDOWS_TOOLTIP"));
        m_relativeRadioButton = new JRadioButton(AppResourceManager.get("IDFF_LINUX"));
        m_relativeRadioButton.setToolTipText(AppResourceManager.get("IDFF_LINUX_TOOLTIP"));

        JPanel accelPanel = new JPanel(new GridBagLayout());
        accelPanel.setBorder(BorderFactory.createTitledBorder(AppResourceManager.get("IDFF_MOUSE_ACCELERATION")));

        ItemListener listener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // The controller arrives later through setController; selection changes before
                // that, such as the first updateView, do not touch the Apply button.
                if (m_dialogController != null)
                {
                    m_dialogController.updateApplyButton();
                }
            }
        };

        // The ButtonGroup keeps at most one button selected. Until updateView runs none is, and
        // getSelectedAcceleration then gives ACCEL_NONE.
        JRadioButton[] buttons = { m_noneRadioButton, m_absoluteRadioButton, m_relativeRadioButton };
        for (int i = 0; i < buttons.length; i++)
        {
            group.add(buttons[i]);
            buttons[i].addItemListener(listener);
            GridBagConstraints c = new GridBagConstraints();
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            c.insets = new Insets(i == 0 ? 5 : 0, 10, 5, 10);
            accelPanel.add(buttons[i], c);
        }

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        c.weightx = 1.0;
        // Vertical weight with a NORTH anchor keeps the group at the top and leaves the spare
        // height below it.
        c.weighty = 1.0;
        c.insets = new Insets(5, 10, 10, 10);
        add(accelPanel, c);
    }

    /**
     * The property holds the mode as the session reports it, or as the saved text: the mode's
     * name, or its number (0 none, 1 absolute, 2 relative). Anything else counts as none.
     */
    protected RP_MOUSE_ACCELERATION getAcceleration()
    {
        Object value = PropertyManager.getProperty(KVMProperties.PROP_MOUSE_ACCEL);
        // A missing property becomes "", which matches no mode and so gives ACCEL_NONE.
        String text = (value == null) ? "" : value.toString().trim();
        RP_MOUSE_ACCELERATION[] modes = RP_MOUSE_ACCELERATION.values();
        for (int i = 0; i < modes.length; i++)
        {
            // The number is the position in values(), so reordering the enum constants changes
            // what a saved number means.
            if (text.equals(modes[i].toString()) || text.equals(String.valueOf(i)))
            {
                return modes[i];
            }
        }
        return RP_MOUSE_ACCELERATION.ACCEL_NONE;
    }

    protected RP_MOUSE_ACCELERATION getSelectedAcceleration()
    {
        if (m_absoluteRadioButton.isSelected())
        {
            return RP_MOUSE_ACCELERATION.ACCEL_ABSOLUTE;
        }
        if (m_relativeRadioButton.isSelected())
        {
            return RP_MOUSE_ACCELERATION.ACCEL_RELATIVE;
        }
        return RP_MOUSE_ACCELERATION.ACCEL_NONE;
    }

    protected void setAcceleration(RP_MOUSE_ACCELERATION mode)
    {
        // mode must not be null, since switching on null throws; getAcceleration never returns
        // null.
        switch (mode)
        {
            case ACCEL_ABSOLUTE:
                m_absoluteRadioButton.setSelected(true);
                break;
            case ACCEL_RELATIVE:
                m_relativeRadioButton.setSelected(true);
                break;
            default:
                m_noneRadioButton.setSelected(true);
                break;
        }
    }

    public void applyPressed()
    {
        if (hasChanges())
        {
            RP_MOUSE_ACCELERATION mode = getSelectedAcceleration();
            // The mode is sent before the property is stored, so if sending throws, the property
            // keeps the old mode.
            m_viewerController.getClientViewer().sendMouseAccelerationMode(mode);
            // Storing the sent mode makes hasChanges false again, so a second Apply sends nothing.
            PropertyManager.setProperty(KVMProperties.PROP_MOUSE_ACCEL, mode);
        }
    }

    /**
     * An unapplied selection stays shown until updateView reloads it from the property.
     */
    public void cancelPressed()
    {
    }

    public void updateView()
    {
        setAcceleration(getAcceleration());
    }

    public JPanel getPanel()
    {
        return this;
    }

    public String getTagName()
    {
        return AppResourceManager.get("IDFF_MOUSE");
    }

    public void setController(TabbedOptionsDialogController obj)
    {
        m_dialogController = obj;
    }

    public boolean hasChanges()
    {
        return getSelectedAcceleration() != getAcceleration();
    }
}
