/*
 * Shows, as the last wizard step, the source folder, image file name and destination folder held
 * by the WizardView in three read-only fields placed at fixed pixel positions. Each time the panel
 * is about to be shown, aboutToDisplayPanel refills those fields from the view, so values stored
 * on earlier steps appear. Back returns to the panel registered as "TARGET", and Next closes the
 * dialog with FINISH_RETURN_CODE. Because canFinish is true, the view labels the Next button with
 * the finish text.
 */
package com.valtarex.app.vm.wizard;

import com.valtarex.util.AppResourceManager;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Summary extends CommonWizardPanel
{

    /**
     * WizardView looks panels up by this id, and getPanelID returns it.
     */
    public static final String IDENTIFIER = "SUMMARY";

    /**
     * These fields are sized for 23 columns. The constructor makes them non-editable with a white
     * background, and aboutToDisplayPanel fills them.
     */
    private JTextField m_srcName = new JTextField(23);

    private JTextField m_destName = new JTextField(23);

    private JTextField m_dirName = new JTextField(23);

    public Summary(WizardView view)
    {
        super(view);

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

        return new JLabel(AppResourceManager.get("WizardVirtualMedia_SUMMARY"));

    }

    protected boolean isNextEnabled()
    {
        return getSelectedValue() != null;
    }

    public Object getNext()
    {
        return null;
    }

    public void doNextAction()
    {
        // Closing with FINISH_RETURN_CODE hides and disposes the dialog, which is how the caller
        // learns the wizard completed.
        this.getWizardView().close(WizardView.FINISH_RETURN_CODE);
    }

    public Object getBack()
    {
        return "TARGET";
    }

    public void doBackAction()
    {
        // Moves to the "TARGET" panel; WizardView throws WizardPanelNotFoundException if no panel
        // was added under that id.
        this.getWizardView().setCurrentPanel(this.getBack());
    }

    public Object getPanelID()
    {
        return IDENTIFIER;
    }

    public boolean canFinish()
    {
        return true;
    }

    public void finish()
    {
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
        m_srcName.setText(this.getWizardView().getSourceFolder());
        m_srcName.setCaretPosition(1);
        m_destName.setText(this.getWizardView().getImgeFileName());
        m_destName.setCaretPosition(1);//Just show start
        m_dirName.setText(this.getWizardView().getDestFolder());
        m_dirName.setCaretPosition(1);//Just show start
        super.aboutToDisplayPanel();
    }

    public JPanel getMainWizContent()
    {
        JPanel newPanel = new JPanel();
        // With a null layout every child is placed by explicit setBounds calls using its preferred
        // size, so the positions below are absolute pixels inside the card.
        newPanel.setLayout(null);

        JLabel label = this.getCaption();
        label.setForeground(Color.blue);
        Dimension tmpDim = label.getPreferredSize();
        newPanel.add(label);
        label.setBounds(5, 10, tmpDim.width, tmpDim.height);
        JLabel msgLabel = new JLabel(AppResourceManager.get("WizardVirtualMedia_CNFM_FROM"));
        newPanel.add(msgLabel);
        tmpDim = msgLabel.getPreferredSize();
        msgLabel.setBounds(5, 50, tmpDim.width, tmpDim.height);

        msgLabel = new JLabel(AppResourceManager.get("WizardVirtualMedia_CNFM_SRC"));
        newPanel.add(msgLabel);
        tmpDim = msgLabel.getPreferredSize();
        msgLabel.setBounds(5, 100, tmpDim.width, tmpDim.height);
        // All three value fields share this x, computed from the source label: with a
        // 70-pixel-wide label they start at 5 + 55 + 70 = 130.
        int x1 = 5 + 55 + tmpDim.width;
        // Each field starts 5 pixels above its label's y, here 95 against 100.
        int y1 = 100 - 5;
        newPanel.add(m_srcName);
        tmpDim = m_srcName.getPreferredSize();
        // Fields are drawn 60 pixels wider than their 23-column preferred width.
        m_srcName.setBounds(x1, y1, 60 + tmpDim.width, tmpDim.height);

        msgLabel = new JLabel(AppResourceManager.get("WizardVirtualMedia_CNFM_IMGNAME"));
        newPanel.add(msgLabel);
        tmpDim = msgLabel.getPreferredSize();
        msgLabel.setBounds(5, 140, tmpDim.width, tmpDim.height);
        y1 = 140 - 5;
        newPanel.add(m_destName);
        tmpDim = m_destName.getPreferredSize();
        m_destName.setBounds(x1, y1, 60 + tmpDim.width, tmpDim.height);

        msgLabel = new JLabel(AppResourceManager.get("WizardVirtualMedia_CNFM_SAVEIN"));
        newPanel.add(msgLabel);
        tmpDim = msgLabel.getPreferredSize();
        msgLabel.setBounds(5, 180, tmpDim.width, tmpDim.height);
        y1 = 180 - 5;
        newPanel.add(m_dirName);
        tmpDim = m_dirName.getPreferredSize();
        m_dirName.setBounds(x1, y1, 60 + tmpDim.width, tmpDim.height);

        JLabel clkLabel = new JLabel(AppResourceManager.get("WizardVirtualMedia_CNFM_CLK_BACK"));
        JLabel clkLabel_sp = new JLabel(
                AppResourceManager.get("WizardVirtualMedia_CNFM_CLK_FINISH"));
        newPanel.add(clkLabel);
        tmpDim = clkLabel.getPreferredSize();
        // The two closing hint labels get 25 pixels of width beyond their preferred size and sit
        // at y 240 and 270, below the value rows.
        clkLabel.setBounds(10, 240, tmpDim.width + 25, tmpDim.height);
        newPanel.add(clkLabel_sp);
        tmpDim = clkLabel_sp.getPreferredSize();
        clkLabel_sp.setBounds(10, 270, tmpDim.width + 25, tmpDim.height);

        return newPanel;
    }
}
