/*
 * Shows a read-only recap of the source folder, image file name and destination folder held by
 * WizardView, and closes the wizard with the finish code on Next. aboutToDisplayPanel copies the
 * three values from WizardView into non-editable fields each time the panel is shown, so changes
 * made on earlier panels appear when the user comes back. Back returns to the "TARGET" panel, and
 * because canFinish is true, the wizard labels the Next button Finish.
 */
package com.valtarex.wizard;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
<p>Title: Class Summary </p>
<p>Description: Implements Summary Panel </p>
 */
public class Summary extends CommonWizardPanel
{
    public static final String IDENTIFIER = "SUMMARY";
    static final ResourceManager RES = ResourceManager.getManager(System.getProperty("ResourceFile", "com.valtarex.vm.Res"));
    private JTextField m_srcName = new JTextField(23);
    private JTextField m_destName = new JTextField(23);
    private JTextField m_dirName = new JTextField(23);

    /**
     * Defines Summary
     * 
     * @param wizard
     *            the wizard
     */
    public Summary(WizardView wizard)
    {
        super(wizard);
        // The fields are made read-only but given a white background, so the values read like
        // filled fields rather than disabled ones.
        m_srcName.setEditable(false);
        m_srcName.setBackground(Color.white);
        m_destName.setEditable(false);
        m_destName.setBackground(Color.white);
        m_dirName.setEditable(false);
        m_dirName.setBackground(Color.white);
        initialize();
    }

    protected JLabel getCaption()
    {
        return new JLabel(RES.getString("WizardVirtualMedia_SUMMARY"));

    }

    protected boolean isNextEnabled()
    {
        // Unlike Source, enablement here depends on getSelectedValue from the base class being
        // non-null.
        return getSelectedValue() != null;
    }

    public Object getNext()
    {
        return null;
    }

    public void doNextAction()
    {
        // Hides and disposes the dialog with FINISH_RETURN_CODE, so the caller sees a return code
        // of 0 and can then read the collected folder and name values; finish() itself does
        // nothing.
        getWizardView().close(WizardView.FINISH_RETURN_CODE);
    }

    public Object getBack()
    {
        // "TARGET" must be the key under which Source registered the ImageName panel.
        return "TARGET";
    }

    public void doBackAction()
    {
        getWizardView().setCurrentPanel(getBack());
    }

    public Object getPanelID()
    {
        return IDENTIFIER;
    }

    public boolean canFinish()
    {
        // A true value makes resetButtonsToPanelRules label the Next button Finish.
        return true;
    }

    public void finish()
    {
        return;
    }

    public boolean hasHelp()
    {
        return false;
    }

    public void reset()
    {
    }

    public void aboutToDisplayPanel()
    {
        m_srcName.setText(getWizardView().getSourceFolder());
        // Moving the caret to position 1 scrolls the field back to the start of a long path.
        m_srcName.setCaretPosition(1);

        m_destName.setText(getWizardView().getImgeFileName());
        m_destName.setCaretPosition(1);

        m_dirName.setText(getWizardView().getDestFolder());
        m_dirName.setCaretPosition(1);

        super.aboutToDisplayPanel();
    }

    public JPanel getMainWizContent()
    {
        JPanel pnlSummary = new JPanel();
        pnlSummary.setLayout(null);

        JLabel summTitle = getCaption();
        summTitle.setForeground(Color.blue);
        Dimension dim = summTitle.getPreferredSize();
        pnlSummary.add(summTitle);
        summTitle.setBounds(5, 10, dim.width, dim.height);

        JLabel cnfmTitle = new JLabel(RES.getString("WizardVirtualMedia_CNFM_FROM"));
        pnlSummary.add(cnfmTitle);
        dim = cnfmTitle.getPreferredSize();
        cnfmTitle.setBounds(5, 50, dim.width, dim.height);

        JLabel srcFolder = new JLabel(RES.getString("WizardVirtualMedia_CNFM_SRC"));
        pnlSummary.add(srcFolder);
        dim = srcFolder.getPreferredSize();
        srcFolder.setBounds(5, 100, dim.width, dim.height);

        // textWidth is really the x coordinate shared by all three fields: 5 plus the source
        // label's width plus 55, so a label 80 pixels wide gives x = 140. textHeight lifts each
        // field 5 pixels above its label's top.
        int textWidth = 5 + dim.width + 55;
        int textHeight = -5;

        pnlSummary.add(m_srcName);
        dim = m_srcName.getPreferredSize();
        // Each field is drawn 60 pixels wider than the preferred width of its 23 columns.
        m_srcName.setBounds(textWidth, 100 + textHeight, dim.width + 60, dim.height);

        JLabel imgName = new JLabel(RES.getString("WizardVirtualMedia_CNFM_IMGNAME"));
        pnlSummary.add(imgName);
        dim = imgName.getPreferredSize();
        imgName.setBounds(5, 140, dim.width, dim.height);

        pnlSummary.add(m_destName);
        dim = m_destName.getPreferredSize();
        m_destName.setBounds(textWidth, 140 + textHeight, dim.width + 60, dim.height);

        JLabel dirName = new JLabel(RES.getString("WizardVirtualMedia_CNFM_SAVEIN"));
        pnlSummary.add(dirName);
        dim = dirName.getPreferredSize();
        dirName.setBounds(5, 180, dim.width, dim.height);

        pnlSummary.add(m_dirName);
        dim = m_dirName.getPreferredSize();
        m_dirName.setBounds(textWidth, 180 + textHeight, dim.width + 60, dim.height);

        JLabel clickBack = new JLabel(RES.getString("WizardVirtualMedia_CNFM_CLK_BACK"));
        JLabel clickFinish = new JLabel(RES.getString("WizardVirtualMedia_CNFM_CLK_FINISH"));

        pnlSummary.add(clickBack);
        dim = clickBack.getPreferredSize();
        // Both instruction labels get 25 extra pixels of width beyond their preferred size.
        clickBack.setBounds(10, 240, dim.width + 25, dim.height);

        pnlSummary.add(clickFinish);
        dim = clickFinish.getPreferredSize();
        clickFinish.setBounds(10, 270, dim.width + 25, dim.height);

        return pnlSummary;
    }
}
