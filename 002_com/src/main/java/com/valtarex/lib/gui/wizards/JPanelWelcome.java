/*
 * Builds the first wizard page: an image column beside a text column with a large welcome message,
 * a smaller intro message and a continue prompt read from the resource bundle. The constructor
 * builds the layout in jbInit, replaces the default image and texts with the values passed in, and
 * then packs the owning dialog so it fits the new text. On activation the page sets the dialog's
 * buttons on the event thread. onNext returns the next-page ID fixed in the constructor, and
 * onBack asks the dialog for the previous page.
 */
package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JPanelWelcome extends JPanel implements InterfaceWizardPanel {
    /**
     * Resource manager shared by all instances and created once at class load. The bundle name
     * comes from the ResourceFile system property, with a default when the property is unset.
     */
    static final ResourceManager res = ResourceManager.getManager(System.getProperty("ResourceFile",
            "com.valtarex.vm.Res"));

    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel jPanelLeft = new JPanel();
    JPanel jPanelRight = new JPanel();
    JLabel jLabelWelcomeImage = new JLabel();
    JLabel jLabelContinueMessage = new JLabel();
    JWrappingLabel jTextAreaIntroMessage = new JWrappingLabel();
    JWrappingLabel jTextAreaWelcomeMessage = new JWrappingLabel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    JPanel jPanelBottomPad = new JPanel();

    /**
     * Welcome image. It defaults to welcome.gif and is replaced when the constructor receives a
     * non-null icon.
     */
    ImageIcon m_iiWelcome;

    /**
     * Owning dialog. It must be non-null, because the constructor calls pack on it and onSetActive
     * and onBack use it without checks.
     */
    private JDialogWizard m_dialogWizard = null;
    private int m_nID = -1;
    /**
     * Page ID that onNext returns; it is fixed at construction and never changed.
     */
    private int m_nNextID = -1;
    private String m_szTitle = "";

    public JPanelWelcome(JDialogWizard dialogWizard, int nPanelID, int nNextID, String title, String optionalWelcomeMessage,
            String optionalIntroMessage, ImageIcon iiWelcome) throws ExceptionConstructorFailed {
        m_dialogWizard = dialogWizard;
        m_nID = nPanelID;
        m_nNextID = nNextID;
        m_szTitle = title;

        // Failures while building the layout are logged and rethrown as
        // ExceptionConstructorFailed, so the caller gets no instance.
        try {
            jbInit();
        } catch (Exception e) {
            Trace.logError("Wizard", "Unable to initialize welcome panel");
            throw new ExceptionConstructorFailed();
        }

        // A null icon keeps the default image.
        if (iiWelcome != null) {
            m_iiWelcome = iiWelcome;
            jLabelWelcomeImage.setIcon(m_iiWelcome);
        }

        // The messages are set after jbInit, which first blanks both areas.
        jTextAreaWelcomeMessage.setText(optionalWelcomeMessage);
        jTextAreaIntroMessage.setText(optionalIntroMessage);

        // Packing runs last, so the dialog resizes to the page's final preferred size with the new
        // image and texts in place.
        m_dialogWizard.pack();
    }

    /**
     * Loads the default image and styles both message areas as read-only wrapped text with their
     * own fonts. It then fetches the continue prompt from the bundle, applies the theme's window
     * colour and places the widgets in nested GridBag layouts.
     */
    void jbInit() throws Exception {
        Color theme_background;
        theme_background = UIManager.getColor("window");

        m_iiWelcome = new ImageIcon(JPanelWelcome.class.getResource("welcome.gif"));

        jPanelRight.setLayout(gridBagLayout3);
        jPanelLeft.setLayout(gridBagLayout2);
        jTextAreaWelcomeMessage.setText("");
        jTextAreaWelcomeMessage.setLineWrap(true);
        jTextAreaWelcomeMessage.setWrapStyleWord(true);
        jTextAreaWelcomeMessage.setFont(new Font("Dialog", 0, 18));
        jTextAreaWelcomeMessage.setEditable(false);

        jTextAreaIntroMessage.setFont(new Font("Dialog", 0, 12));
        jTextAreaIntroMessage.setEditable(false);
        jTextAreaIntroMessage.setText("");
        jTextAreaIntroMessage.setLineWrap(true);
        jTextAreaIntroMessage.setWrapStyleWord(true);
        jLabelContinueMessage.setText(res.getString("JPanelWelcome_To_continue_click"));

        jLabelWelcomeImage.setIcon(m_iiWelcome);
        setBackground(theme_background);
        setMinimumSize(new Dimension(499, 337));
        setLayout(gridBagLayout1);
        jPanelLeft.setBackground(theme_background);
        jPanelRight.setBackground(theme_background);
        jPanelBottomPad.setBackground(theme_background);
        // The zero-size bottom pad in row 2 has weighty 0.5, so spare height gathers below the
        // columns and they stay at the top.
        jPanelBottomPad.setMinimumSize(new Dimension(0, 0));
        jPanelBottomPad.setPreferredSize(new Dimension(0, 0));

        add(jPanelLeft, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0,
                0, 0), 0, 0));

        // Only the text column has horizontal weight, so it takes the extra width while the image
        // column keeps its own size.
        add(jPanelRight, new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
                0, 0, 0), 0, 0));

        jPanelLeft.add(jLabelWelcomeImage, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Right column rows: row 0 holds the welcome message, row 1 the intro message and row 3
        // the continue prompt, while row 2 is empty. The intro message's weighty of 0.5 takes the
        // spare height and pushes the prompt down.
        jPanelRight.add(jLabelContinueMessage, new GridBagConstraints(0, 3, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 12, 12, 12), 0, 0));

        jPanelRight.add(jTextAreaIntroMessage, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.5, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(12, 12, 0, 12), 0, 0));

        jPanelRight.add(jTextAreaWelcomeMessage, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(12, 12, 0, 12), 0, 0));

        add(jPanelBottomPad, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.5, GridBagConstraints.SOUTH, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
    }

    // ********************************************************************************
    // ********************************************************************************
    // ------------------- BEGIN: InterfaceWizardPanel Implementation
    // ********************************************************************************
    // ********************************************************************************
    public String getTitle() {
        return m_szTitle;
    }

    public int getID() {
        return m_nID;
    }

    public void onInit() {
    }

    /**
     * Button setup is posted with invokeLater, so it runs on the event dispatch thread after the
     * current event. The mask and the default-button value go to the dialog unchanged.
     */
    public void onSetActive() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Trace.logInfo("Wizard Welcome", "onSetActive"); //$NON-NLS-1$
                m_dialogWizard.setWizardButtons(10);
                m_dialogWizard.setDefaultButton(2);
            }
        });
    }

    public int onNext() {
        return m_nNextID; // return next panel ID
    }

    public int onBack() {
        return m_dialogWizard.getPreviousPageID(); // return previous panel ID
    }

    public boolean onFinish() {
        return true; // return status
    }

    public void onDestroy() {
    }
    // ********************************************************************************
    // ********************************************************************************
    // ------------------- END: InterfaceWizardPanel Implementation
    // ********************************************************************************
    // ********************************************************************************
}// class
