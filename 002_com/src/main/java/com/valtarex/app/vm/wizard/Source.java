/*
 * First wizard page: the user types or browses to an existing folder, and Next stores it in the
 * view as the source folder and moves to the image-name page. The path is checked to be an
 * existing directory, and short drive paths are upper-cased and given a trailing separator. The
 * ImageName page is built only the first time Next succeeds, after the source folder is set,
 * because its constructor reads that folder to fill its defaults.
 */
package com.valtarex.app.vm.wizard;

import com.valtarex.app.components.base.FileFilterDirectory;
import com.valtarex.util.AppResourceManager;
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

public class Source extends CommonWizardPanel
{
  public static final String IDENTIFIER = "SOURCE";

  private JTextField m_fileName = new JTextField(35);

  public Source(WizardView wizardView)
  {
    super(wizardView);
    initialize();
  }

  // -------------------------------------------------------------------------
  // from CommonWizardPanel
  // -------------------------------------------------------------------------
  protected JLabel getCaption()
  {
    return new JLabel(AppResourceManager.get("WizardVirtualMedia_SRC_TITLE"));
  }

  /**
   * Next is always enabled here; the typed path is validated in doNextAction instead.
   */
  protected boolean isNextEnabled()
  {
    return true;
  }

  public Object getNext()
  {
    return ImageName.IDENTIFIER;
  }

  public void doNextAction()
  {
    String name = m_fileName.getText();
    if (name != null && name.length() > 0)
    {
      File src = new File(name);
      boolean isDir = src.isDirectory() && src.exists();
      if (isDir)
      {
        // Normalises drive roots: on Windows a three-character path such as c:\ becomes C:\, and a
        // bare d: becomes D:\ with the platform separator added, provided it passed the directory
        // test.
        if (name.length() == 3 && OS.isWindows())
        {
          name = name.toUpperCase();
        }
        if (name.length() == 2 && name.endsWith(":"))
        {
          name = name + System.getProperty("file.separator");
          name = name.toUpperCase();
        }
        WizardView view = getWizardView();
        // Must precede constructing ImageName, whose constructor reads the source folder; later
        // visits reuse that page, whose file name is refreshed only if the view holds none.
        view.setSourceFolder(name);
        if (!view.isPanelAdded(ImageName.IDENTIFIER))
        {
          view.addWizardPanel(new ImageName(view), ImageName.IDENTIFIER);
        }
        view.setCurrentPanel(getNext());
      }
      else
      {
        JOptionPane.showMessageDialog(null, AppResourceManager.get("WizardVirtualMedia_SRC_EXIST_FOLDER"));
      }
    }
    else
    {
      JOptionPane.showMessageDialog(null, AppResourceManager.get("WizardVirtualMedia_SRC_VALID_FOLDER"));
    }
  }

  public Object getBack()
  {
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
  
   // from CommonWizardPanel
  public JPanel getMainWizContent()
  {
    JPanel  panel = new JPanel();
    panel.setLayout(null);
    
    JLabel label = getCaption();
    label.setForeground(Color.blue);
    Dimension dim = label.getPreferredSize();
    panel.add(label);
    label.setBounds(10, 10, dim.width, dim.height);
    
    label = new JLabel(AppResourceManager.get("WizardVirtualMedia_SRC_FOLDER"));
    panel.add(label);
    dim = label.getPreferredSize();
    label.setBounds(10, 80, dim.width, dim.height);
    
    panel.add(m_fileName);
    dim = m_fileName.getPreferredSize();
    // Null layout, so every component gets explicit bounds from its preferred size.
    m_fileName.setBounds(10, 115, dim.width + 15, dim.height);
    
    JButton browse = new JButton(AppResourceManager.get("WizardVirtualMedia_SRC_BROWSE"));
    browse.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        JFileChooser fileChooser = new JFileChooser();
        FileFilterDirectory filter = new FileFilterDirectory();
        fileChooser.setFileFilter(filter);
        // Directories only, with the accept-all filter removed; the selected path goes into the
        // text field but is validated only when Next is pressed.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setAcceptAllFileFilterUsed(false);
        int returnVal = fileChooser.showOpenDialog(null);

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
          File source = fileChooser.getSelectedFile();
          boolean isDir = source.isDirectory();
          if (!isDir)
            return;
          String path = source.getAbsolutePath();         
          m_fileName.setText(path);
        }
      }
    });
    panel.add(browse);
    dim = browse.getPreferredSize();
    browse.setBounds(170, 185, dim.width, dim.height);
   
    return panel;
  }
}
