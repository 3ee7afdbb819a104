/*
 * Collects the folder to read from in the wizard's first step and hands it to the shared
 * WizardView before moving on. getMainWizContent builds an absolutely positioned form with a text
 * field and a Browse button whose directory-only chooser fills that field. doNextAction then
 * checks the text, normalizes drive-letter forms, stores it with setSourceFolder, registers an
 * ImageName panel under "TARGET" if none exists yet and switches to it. Back is disabled for this
 * panel because getBack returns null.
 */
package com.valtarex.wizard;

import com.valtarex.lib.util.ResourceManager;
import com.valtarex.util.OS;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
<p>Title: Class Source </p>
<p>Description: Implements Source Panel </p>
 */

public class Source extends CommonWizardPanel
{

    /**
     * Bundle name comes from the ResourceFile system property, falling back to com.valtarex.vm.Res
     * when it is unset.
     */
    static final ResourceManager RES = ResourceManager.getManager(System.getProperty("ResourceFile", "com.valtarex.vm.Res"));
    public static final String IDENTIFIER = "SOURCE";
    /**
     * Holds the chosen path, whether typed or filled in by the Browse chooser; doNextAction is the
     * only place that reads it.
     */
    private JTextField m_fileName = new JTextField(35);

    /**
     * Defines Source
     * 
     * @param wizard
     *            the wizard
     */
    public Source(WizardView wizard)
    {
        super(wizard);
        // Comes after super(wizard) because field initializers such as m_fileName only run once
        // the superclass constructor has returned.
        initialize();
    }

    protected JLabel getCaption()
    {
        return new JLabel(RES.getString("WizardVirtualMedia_SRC_TITLE"));

    }

    protected boolean isNextEnabled()
    {
        // Next is always enabled; the path is checked in doNextAction instead, which shows a
        // message and stays on this panel when the check fails.
        return true;
    }

    public Object getNext()
    {
        return "TARGET";
    }

    public void doNextAction()
    {
        String src = m_fileName.getText();

        // An empty field shows the VALID_FOLDER message and returns without changing panels.
        if (src == null || src.length() <= 0)
        {
            JOptionPane.showMessageDialog(null, RES.getString("WizardVirtualMedia_SRC_VALID_FOLDER"));
            return;
        }

        boolean existsAndIsDirectory;
        File folder = new File(src);
        // Only a path naming an existing directory passes; a plain file or a missing path shows
        // the EXIST_FOLDER message and stays here.
        existsAndIsDirectory = folder.isDirectory() && folder.exists();
        if (!existsAndIsDirectory)
        {
            JOptionPane.showMessageDialog(null, RES.getString("WizardVirtualMedia_SRC_EXIST_FOLDER"));
            return;
        }

        // On Windows any three-character path is upper-cased, so "c:\" is stored as "C:\".
        if (src.length() == 3 && OS.isWindows())
            src = src.toUpperCase();
        // A bare drive such as "d:" gets the platform separator appended and is upper-cased,
        // giving "D:\" on Windows.
        if (src.length() == 2 && src.endsWith(":"))
        {
            src += System.getProperty("file.separator");
            src = src.toUpperCase();
        }

        WizardView wv = getWizardView();
        wv.setSourceFolder(src);
        // The TARGET panel is created only on the first Next; later passes reuse the same
        // ImageName instance, so whatever it already holds is kept.
        if (!wv.isPanelAdded("TARGET"))
            wv.addWizardPanel(new ImageName(wv), "TARGET");
        // getNext returns "TARGET", which must match the key used in addWizardPanel, or
        // setCurrentPanel throws WizardPanelNotFoundException.
        wv.setCurrentPanel(getNext());

    }

    public Object getBack()
    {
        // A null back ID makes resetButtonsToPanelRules disable the Back button while this panel
        // is shown.
        return null;
    }

    public void doBackAction()
    {

    }

    public Object getPanelID()
    {
        return IDENTIFIER;
    }

    public boolean canFinish()
    {
        // Returning false keeps the wizard's button labelled Next rather than Finish.
        return false;
    }

    public void finish()
    {

    }

    public boolean hasFinished()
    {
        return false;
    }

    public boolean hasHelp()
    {
        return false;
    }

    public void reset()
    {
    }

    public JPanel getMainWizContent()
    {

        JPanel pnlSource = new JPanel();
        // With no layout manager, each child is placed by setBounds at its preferred size, so the
        // label text from the bundle decides the sizes.
        pnlSource.setLayout(null);

        JLabel srcTitle = getCaption();
        srcTitle.setForeground(Color.blue);
        Dimension dim = srcTitle.getPreferredSize();
        pnlSource.add(srcTitle);
        srcTitle.setBounds(10, 10, dim.width, dim.height);

        JLabel srcFolder = new JLabel(RES.getString("WizardVirtualMedia_SRC_FOLDER"));
        pnlSource.add(srcFolder);
        dim = srcFolder.getPreferredSize();
        srcFolder.setBounds(10, 80, dim.width, dim.height);

        pnlSource.add(m_fileName);
        dim = m_fileName.getPreferredSize();
        // The field is drawn 15 pixels wider than the preferred width of its 35 columns.
        m_fileName.setBounds(10, 115, dim.width + 15, dim.height);

        // Browse
        JButton browse = new JButton(RES.getString("WizardVirtualMedia_SRC_BROWSE"));
        browse.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                JFileChooser chooser = new JFileChooser();
                FileFilter filter = new FileFilterDirectory();
                chooser.setFileFilter(filter);
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setAcceptAllFileFilterUsed(false);
                int returnVal = chooser.showOpenDialog(null);

                // Cancel or a closed dialog leaves the field unchanged; a selection that is not a
                // directory is ignored, and the field gets the absolute path.
                if (returnVal == JFileChooser.APPROVE_OPTION)
                {
                    File file = chooser.getSelectedFile();
                    if (!file.isDirectory())
                        return;
                    String newDir = file.getAbsolutePath();
                    m_fileName.setText(newDir);

                }
            }
        });

        pnlSource.add(browse);
        dim = browse.getPreferredSize();
        browse.setBounds(170, 185, dim.width, dim.height);

        return pnlSource;
    }

    /**
     * Accepts directories only, so the chooser lists folders and hides files; the filter's
     * description comes from the resource bundle.
     */
    public class FileFilterDirectory extends FileFilter
    {

        public FileFilterDirectory()
        {
        }

        public boolean accept(File file1)
        {
            if (file1.isDirectory())
                return true;
            return false;
        }

        public String getDescription()
        {
            return RES.getString("JFrameVirtualMedia_DIRECTORIES");
        }

    }
}
