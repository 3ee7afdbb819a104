/*
 * Second wizard page: it collects a destination folder and an .img file name for an image of the
 * source folder chosen on the previous page. Defaults are derived from the view's source folder
 * when the page is built, and again on display if the view has no file name yet. On Next it
 * validates the name and extension, optionally creates the folder, refuses destinations inside the
 * source and confirms overwrites. It then stores the folder and name in the view and moves to a
 * summary page, adding that page on first use.
 */
package com.valtarex.app.vm.wizard;

import com.valtarex.app.components.base.FileFilterIMG;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Format;
import com.valtarex.util.log.Trace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileSystemView;

public class ImageName extends CommonWizardPanel
{
  public static final String IDENTIFIER = "TARGET";

  private JTextField m_fileName = new JTextField(23);
  private JTextField m_folderName = new JTextField(23);


  private static final String TRACE_CONTEXT = "ImageName";

  public ImageName(WizardView view)
  {
    super(view);
    initialize();
  }

  // -------------------------------------------------------------------------
  // from CommonWizardPanel
  // -------------------------------------------------------------------------
  protected JLabel getCaption()
  {
    return new JLabel(AppResourceManager.get("WizardVirtualMedia_CHOOSE_DEST_LOC_TITLE"));
  }
  
  /**
   * The inherited getSelectedValue returns a fixed non-null string, so Next is enabled whenever
   * this page is loaded.
   */
  protected boolean isNextEnabled()
  {
    return (getSelectedValue() != null);
  }

  public Object getNext()
  {
    return "SUMMARY";
  }
  
  public void doNextAction()
  {
    String fileName = m_fileName.getText();

    if (fileName.length() < 1)
    {
      JOptionPane.showMessageDialog(null, AppResourceManager.get("WizardVirtualMedia_ENTER_VALID_IMAGE"));
      return;
    }
    else 
    {
      // An extension is only recognised after position 0: disk.IMG passes unchanged, disk.iso is
      // rejected, and disk or .img get .img appended.
      int idx = fileName.lastIndexOf('.');
      if(idx > 0)
      {
        String ext = fileName.substring(idx);
        if(!ext.equalsIgnoreCase(".img"))
        {
          JOptionPane.showMessageDialog(null, AppResourceManager.get("WizardVirtualMedia_ENTER_VALID_EXT"));
          return;
        }       
            
      }
      else 
      {
        // The ".img" suffix is added to the local copy, which setImageFile below receives.
        fileName = fileName + ".img";
      }
    }          
    String dir = m_folderName.getText();
    // A folder text of zero or one character is rejected with the message in the final else.
    if (dir.length() > 1)
    {
      File f = new File(dir);
      if (f != null)
      {
        // A missing folder is created only after the user confirms; declining returns without
        // changing the view.
        boolean isDir = f.isDirectory() && f.exists();
        if (!isDir)
        {
          boolean k = JOptionPane.showConfirmDialog(null, 
              AppResourceManager.get("WizardVirtualMedia_IMAGE_DOESNOT_EXISTS"), 
              AppResourceManager.get("WizardVirtualMedia_CREATE_DEST_DIR"), JOptionPane.YES_NO_OPTION) == 0;
          if (!k)
          {
            return;
          }
          f.mkdirs();
        }
      }      
      // make sure the dest path is not within source path
      String srcImagePath = getWizardView().getSourceFolder();
      File srcImageFile = new File(srcImagePath);
      String absImageName = srcImageFile.getAbsolutePath();
      File destFile = new File(dir);
      String absDestName = destFile.getAbsolutePath();
      
      // The absolute-path prefix test below rejects, for example, source /data with destination
      // /data/out, catching the same folder or a subfolder spelled the same way.
      Trace.logInfo(TRACE_CONTEXT, "CreateImage Wizard: abs Source: " + absImageName);
      Trace.logInfo(TRACE_CONTEXT, "CreateImage Wizard: abs   Dest: " + absDestName);
      
      // check that this path is not the same or sub set or root
      
      if(absDestName.startsWith(absImageName))
      {
          JOptionPane.showMessageDialog(null, AppResourceManager.get("WizardVirtualMedia_RECURSION"));
          return;
      }
      
      // check if the canonical destination  is already within canonical source path name
      String canImageName = " ";
      // The placeholders matter: if the source's canonical path throws, both stay " " and the
      // prefix test below reports recursion; if only the destination's throws, the test passes.
      String canDestName = " ";
      
      try
      {
          canImageName = srcImageFile.getCanonicalPath();            
          canDestName  = destFile.getCanonicalPath();        
      }
      catch(IOException ex)
      {
          // ignore it
      }        

      // Canonical paths resolve relative parts and links, so the next test also catches a
      // destination that reaches the source by another spelling.
      Trace.logInfo(TRACE_CONTEXT, "CreateImage Wizard: canon Source: " + canImageName);   
      Trace.logInfo(TRACE_CONTEXT, "CreateImage Wizard: canon   Dest: " + canDestName);

      // if canDestName starts with the whole  'canImageName' then recursion is possible
      
      if(canDestName.startsWith(canImageName))
      {
          JOptionPane.showMessageDialog(null, AppResourceManager.get("WizardVirtualMedia_RECURSION"));
          return;
          
      } 
      
      // Built from the name after any .img suffix was added, so the overwrite check matches the
      // name later passed to setImageFile.
      String fullPath = dir + System.getProperty("file.separator") + fileName;
      File imgFile = new File(fullPath);
      if (imgFile.exists())
      {
        boolean overite = JOptionPane.showConfirmDialog(null, 
            AppResourceManager.get("WizardVirtualMedia_OVERWRITE_IMAGE"), 
            AppResourceManager.get("WizardVirtualMedia_IMGOVERWRITE"), JOptionPane.YES_NO_OPTION) == 0;
        if (!overite)
        {
          return;
        }        
      }
      
      WizardView view = getWizardView();
      // The view receives the raw folder text, which equals dir; the Summary panel is created once
      // and reused on later passes.
      view.setDestFolder(m_folderName.getText());
      view.setImageFile(fileName);
      if (!view.isPanelAdded("SUMMARY"))
      {
        view.addWizardPanel(new Summary(view), "SUMMARY");
      }
      view.setCurrentPanel(getNext());
    }
    else
    {
      JOptionPane.showMessageDialog(null, AppResourceManager.get("WizardVirtualMedia_ENTER_VALID_DESTDIR"));
    }
  }

  /**
   * Back only leads to the Source page in wizard mode 0; in any other mode it returns null and
   * doBackAction does nothing.
   */
  public Object getBack()
  {
    int mode = getWizardView().getWizardMode();
    if (mode == 0)
    {
      return Source.IDENTIFIER;
    }
    return null;
  }

  public void doBackAction()
  {
    WizardView view = getWizardView();

    Object id = getBack();
    if (id != null)
    {
      view.setCurrentPanel(id);
    }
  }

  public void finish()
  {

  }

  /**
   * Refills the file name from the source only when the view holds none, so a name already
   * accepted survives a return to this page. A stored folder shorter than two characters is
   * replaced in the field by the user's Desktop under the home directory, while a longer stored
   * one leaves the field untouched. The super call then re-evaluates Next.
   */
  public void aboutToDisplayPanel()
  {
    WizardView view = getWizardView();
    String destDir = view.getDestFolder();
    String destFile = view.getImgeFileName();
    if (destFile == null || destFile.length() < 1)
    {
      setImageFileName();
    }
    if(destDir == null || destDir.length() < 2)
    {
      destDir = System.getProperty("user.home") + System.getProperty("file.separator") + "Desktop";
      m_folderName.setText(destDir);
    }
    
    super.aboutToDisplayPanel();
  }

  public boolean hasHelp()
  {
    return false;
  }

  public Object getPanelID()
  {
    return IDENTIFIER;
  }

  public boolean canFinish()
  {
    return false;
  }

  public boolean hasFinished()
  {
    return false;
  }

  public void reset()
  {

  }

  // Set the first file system root that is not the image source as default
  private void setSaveImageInFolder()
  {
    // Case is ignored in the prefix test, e.g. with root / and source /home/u/pics, / is kept; if
    // every root matches the source, the field is cleared.
    File[] drives = FileSystemView.getFileSystemView().getRoots();
    String dirName = null;
    String sourceDir = getWizardView().getSourceFolder();
    // Look for the first (Disk) that is NOT the source of the image.
    for (int i = 0; i < drives.length; i++)
    {
      String name = drives[i].getAbsolutePath();    
      if(name.toLowerCase().startsWith(sourceDir.toLowerCase()))
      {
        continue;
      }
      else 
      {
        dirName = name;
        break;
      }            
    }
    if (dirName != null)
    {
      m_folderName.setText(dirName);
    }
    else 
    {
      m_folderName.setText("");
    }
  }
  
  /**
   * Derives the default name from the last path element, e.g. /home/u/photos gives photos.img; a
   * drive root such as C:\ has an empty name, so its first character is used, giving C_image.img.
   * With no source folder the field is left as it was.
   */
  private void setImageFileName()
  {
    String imageName;
    
    String sourceFolder = getWizardView().getSourceFolder();
    if(sourceFolder != null)
    {
      File img = new File(sourceFolder);
      String shortName = img.getName();
      if(shortName.length() > 0)  
      {
        imageName = shortName;
        imageName += ".img";
      }
      else
      {
        imageName = sourceFolder.substring(0, 1);
        imageName += "_image.img";
      }
      m_fileName.setText(imageName);
    }
  }

   // from CommonWizardPanel
  public JPanel getMainWizContent()
  {
    // Absolute positioning: both text fields start 15 pixels right of the file-name label's end,
    // held in pos, and sit 5 pixels above their label's row.
    JPanel  panel = new JPanel();
    panel.setLayout(null);
    
    JLabel label = getCaption();
    label.setForeground(Color.blue);
    Dimension dim = label.getPreferredSize();
    panel.add(label);
    label.setBounds(10, 10, dim.width, dim.height);
    
    label = new JLabel(AppResourceManager.get("WizardVirtualMedia_IMG_FILENAME"));
    panel.add(label);
    dim = label.getPreferredSize();
    label.setBounds(10, 70, dim.width, dim.height);
    
    int pos = 10 + dim.width;
    panel.add(m_fileName);
    dim = m_fileName.getPreferredSize();
    m_fileName.setBounds(pos + 15, 70 -5, dim.width + 25, dim.height);
    // Defaults can be filled here because this page is constructed only after Source has stored
    // the source folder in the view.
    setImageFileName();
    
    label = new JLabel(AppResourceManager.get("WizardVirtualMedia_SAVE_IMGIN"));
    panel.add(label);
    dim = label.getPreferredSize();
    label.setBounds(10, 110, dim.width, dim.height);
    
    panel.add(m_folderName);
    dim = m_folderName.getPreferredSize();
    m_folderName.setBounds(pos + 15, 110 -5, dim.width + 25, dim.height);
    setSaveImageInFolder();
    
    JButton browse = new JButton(AppResourceManager.get("WizardVirtualMedia_BROWSE"));
    browse.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        JFileChooser fileChooser = new JFileChooser();
        String sourcePath = getWizardView().getSourceFolder();
        if(sourcePath != null)
        {
          File file = new File(sourcePath);
          String defName = file.getName();
          defName += ".img";
          File defFile = new File(defName);
          fileChooser.setSelectedFile(defFile); 
        }
        FileFilterIMG filter = new FileFilterIMG();
        fileChooser.setFileFilter(filter);
        int returnVal = fileChooser.showSaveDialog(null);

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
          File saveFileName = fileChooser.getSelectedFile();
          // Existing files are confirmed here for the name as chosen, before its extension is
          // rewritten below.
          if (saveFileName.exists())
          {
            String path = saveFileName.getAbsolutePath();
            String msg = AppResourceManager.get("WizardVirtualMedia_IMGOVERWRITE_WARN");
            msg = Format.QuotedMsgFormat(msg, path);
            if (JOptionPane.showConfirmDialog(m_wizardView, msg, AppResourceManager
                .get("WizardVirtualMedia_IMGOVERWRITE"), JOptionPane.YES_NO_OPTION) != 0)
            {
              return;
            }
          }
          String fileName = saveFileName.getName();
          String dir = saveFileName.getParent();
          // A name with no dot or a leading dot gets .img appended; otherwise the part before the
          // last dot is kept and .img added, e.g. backup.iso gives backup.img and disk.IMG gives
          // disk.img.
          int idx = fileName.lastIndexOf(".");
          if (idx < 1)
          {
            fileName += ".img";           
          }
          else 
          {
            String str = fileName.substring(0, idx);
            String ext = fileName.substring(idx + 1, fileName.length());            
            String correctExt = ".img";
            if(!ext.equalsIgnoreCase(correctExt)) 
            {
              fileName = str + correctExt;
            }            
          } 
          setFileNameText(fileName);
          setDirNameText(dir);          
        }
      }
    });
    
    label = new JLabel(AppResourceManager.get("WizardVirtualMedia_CHOOSE_DIF"));
    panel.add(label);
    dim = label.getPreferredSize();
    label.setBounds(10, 180, dim.width, dim.height);
    
    panel.add(browse);
    dim = browse.getPreferredSize();
    browse.setBounds(155, 185 + 35, dim.width, dim.height);
    
    return panel;
  }
  
  private void setFileNameText(String name)
  {
    m_fileName.setText(name);    
  }
  
  private void setDirNameText(String dir)
  {
    m_folderName.setText(dir);
  }
}
