/*
 * Runs a non-modal Swing dialog in which the user picks a source directory and a target image
 * file, checks the pair, and passes it to an ImageCreator. Paths arrive through file choosers,
 * through drag-and-drop onto the dialog or either path field, or through the public setters.
 * chooseSourceDir and drop also suggest a target name derived from the source. createImage
 * validates the pair, rebuilds imageFile without its suffix, sets idle to false and starts
 * creation. setProgress and onComplete are the public hooks that move the bar and end the run,
 * while finish re-enables the menu item and disposes the dialog. Message keys, preference keys and
 * log text are read from the encodedStrings table built when the class loads.
 */
package com.valtarex.app.imagesave;

import com.valtarex.app.AppWindow;
import com.valtarex.app.file.filter.ImageFileFilter;
import com.valtarex.app.imagesave.engine.ImageCreator;
import com.valtarex.common.MessageFormatter;
import com.valtarex.common.Messages;
import com.valtarex.common.Platform;
import com.valtarex.common.UserPreferences;
import com.valtarex.common.log.Logger;
import com.valtarex.vm.VMMenuController;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

/**
 * Implements DropTargetListener itself, so one instance serves as the listener for all three drop
 * targets the constructor creates and handles both drag feedback and drops.
 */
public class CreateImageDialog extends JDialog implements DropTargetListener {
  private ImageCreator imageCreator;
  /**
   * Outcome code: 1 after construction, 2 while createImage validates, 0 once validation passes,
   * and whatever value finish receives (onCancel passes 1).
   */
  private int state;
  /**
   * Set by the source chooser, by a drop, or from the source field text in createImage;
   * getSourcePath returns null until then.
   */
  private File sourceDir;
  /**
   * Holds the target as typed or chosen; once createImage passes its checks it holds that path
   * with the encodedStrings[25] suffix stripped, and getImageName and getTargetDirectory read that
   * form.
   */
  private File imageFile;
  private AppWindow application;
  /**
   * Consulted by onComplete only when mode is 2, and before completionHandler.
   */
  private SessionHandler sessionHandler = null;
  private CompletionHandler completionHandler = null;
  private String sessionName = "";

  /**
   * Read once in the constructor; finish reads it again, so the menu item re-enabled is the one
   * that was disabled.
   */
  boolean fullScreenEnabled;

  private CancelAction cancelAction;
  /**
   * External cancel listener from setCancelListener, kept so onComplete can remove it before
   * repurposing the cancel button.
   */
  ActionListener previousListener = null;

  /**
   * False from the moment createImage starts creation until finish; canAcceptDrag refuses every
   * drag while it is false.
   */
  private boolean idle = true;

  /**
   * onComplete treats 2 as the handler-driven mode; any other value shows the completion message
   * instead.
   */
  private int mode = 0;

  //--------------------------------------------------------------------------
  public CreateImageDialog(AppWindow application, ImageCreator imageCreator,
      Frame parent, int mode) {
    // Non-modal, so the owner stays usable while creation runs; the create-image menu item is
    // disabled below to keep it from opening a second dialog.
    super(parent, false);
    this.imageCreator = imageCreator;
    this.application = application;
    this.mode = mode;
    // Must run before anything below touches the fields, buttons and bar that it creates.
    initComponents();
    this.cancelAction = new CancelAction(this);

    // This preference decides whether the full-screen menu or the main window menu has its
    // create-image item disabled here and re-enabled in finish.
    fullScreenEnabled = UserPreferences.getBoolean(encodedStrings[63], false);

    if(fullScreenEnabled) {

      if(application.getFullScreenWindowMenu().getCreateImageItem() != null) {
        application.getFullScreenWindowMenu().getCreateImageItem().setEnabled(false);
      }
    }
    else if(application.getMainWindowMenu() != null && application.getMainWindowMenu().getCreateImageItem() != null) {
      application.getMainWindowMenu().getCreateImageItem().setEnabled(false);
    }
    
    // don't allow the user to close this dialog via X button
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    // Because DO_NOTHING_ON_CLOSE replaces the DISPOSE_ON_CLOSE set in initComponents, closing the
    // window only reaches this listener instead of disposing the dialog directly.
    this.addWindowListener(new WindowCloseListener(this));
    // The cast holds because the owner is the Frame passed to super.
    setIconImage(((Frame)this.getOwner()).getIconImage());
    
    // initialize the target to the previous choice if any
    String tmpFileName = UserPreferences.getString(encodedStrings[29]);
    // Uses the same preference key that createImage writes the target's parent directory to, so
    // the field opens on the last directory used.
    this.targetField.setText(tmpFileName);
    // setup drag-and-drop listeners
    DropTarget dropTarget = new DropTarget(this, this);
    dropTarget = new DropTarget(this.sourceField, this);
    dropTarget = new DropTarget(this.targetField, this);

    // Starting state; createImage moves it to 2 and then to 0.
    state = 1;
    // Both stay hidden until createImage shows the bar and onComplete shows the message.
    this.progressBar.setVisible(false);
    this.messageLabel.setVisible(false);

    // Pressing Enter in the dialog triggers the create button.
    getRootPane().setDefaultButton(this.createButton);
    setResizable(false);
  }

  //--------------------------------------------------------------------------
  public String getImageName()
  {
    // Meant to be called after createImage has stripped the suffix, so a target of /out/disk plus
    // the suffix yields disk.
    return imageFile.getName();
  }

  //--------------------------------------------------------------------------
  public String getTargetDirectory()
  {
    // Returns the parent of imageFile; when imageFile has no parent component it returns
    // imageFile's absolute path with a trailing encodedStrings[25] suffix removed; returns null
    // while imageFile is unset.
    String dir = null;

    if(imageFile != null) {

      // Was the parent path entered by the user?
      if(imageFile.getParent() != null) {
        dir = imageFile.getParent();
      }
      else {
        // Parent path was not entered by the user
        String targetName = imageFile.getAbsolutePath();
        // Example: imageFile is just disk plus the suffix and the working directory is /work, so
        // the absolute path is /work/disk plus the suffix and the result is /work/disk.
        boolean hasExtension = targetName.endsWith(encodedStrings[25]);
        int posFileName = targetName.lastIndexOf(encodedStrings[25]);
        if (hasExtension && posFileName > 0) {
            targetName = targetName.substring(0, posFileName);
        }
        dir = targetName;
      }
    }
    return dir;
  }

  //--------------------------------------------------------------------------
  public String getSourcePath()
  {
    // Null until sourceDir has been set by a chooser, a drop, or createImage.
    String path = null;
    if (sourceDir != null) {
      path = sourceDir.getAbsolutePath();
    }
    return path;
  }
  
  //--------------------------------------------------------------------------
  public void setTargetPath(String path) {
    // Changes only the text; createImage builds imageFile from this text only while imageFile is
    // still null.
    targetField.setText(path);
  }

  //--------------------------------------------------------------------------
  public void setSourcePath(String path) {
    // createImage rebuilds sourceDir from this text.
    sourceField.setText(path);
  }

  //--------------------------------------------------------------------------
  /**
   * ends this dialog
   * @param state the final state of the dialog
   */
  public void finish(int state) {

    // Re-enables the menu item in the same menu the constructor disabled, since both branch on
    // fullScreenEnabled.
    if(fullScreenEnabled) {

      if(application.getFullScreenWindowMenu().getCreateImageItem() != null) {
        application.getFullScreenWindowMenu().getCreateImageItem().setEnabled(true);
      }
    }
    else if(application.getMainWindowMenu() != null && application.getMainWindowMenu().getCreateImageItem() != null) {
      application.getMainWindowMenu().getCreateImageItem().setEnabled(true);
    }
    // Clears both in-progress flags; onCancel has already cleared the first, so clearing it twice
    // does no harm.
    VMMenuController.setCreateImageInProgress(false);
    application.getUISession().setCreatingImage(false);

    this.state = state;
    setVisible(false);

    idle = true;
    dispose();
  }

  public void notifyListener() {
    // Does nothing unless a completionHandler is present.
    if(completionHandler!= null) {
      completionHandler.notifyListener();
    }
  }

  /**
   * Stores the handler and session name that onComplete uses in mode 2, then switches to a session
   * layout: new title and status text, with the label, field and browse button of the gridy 4 row
   * hidden, so only the source row stays visible.
   */
  public void setup(SessionHandler sessionHandler, String sessionName) {
    this.sessionHandler = sessionHandler;
    this.sessionName = sessionName;

    setTitle(Messages.getString(encodedStrings[54]));
    this.statusLabel.setText(Messages.getString(encodedStrings[53]));
    this.targetField.setVisible(false);
    this.sourceBrowseButton.setVisible(false);
    this.targetLabel.setVisible(false);
  }

  //--------------------------------------------------------------------------
  /**
   * initiates creation of image
   */
  public void createImage()
  {
    // State 2 marks validation in progress; it stays 2 on every early return, and only a request
    // that passes every check reaches 0.
    this.state = 2;
    // The variable named target holds the source field text.
    String target =  sourceField.getText();
    
    String targetName = targetField.getText();
    sourceDir = new File(target);
    
    // A target already set by the chooser or a drop wins over the field text; targetName is then
    // replaced by that file's absolute path, but only if the field is non-empty, so an empty field
    // still trips the check below.
    if (imageFile == null) {
      imageFile = new File(targetName);
    }
    else if( targetName.length() > 0) {
      targetName = imageFile.getAbsolutePath();
    }
    
    String srcName = sourceDir.getAbsolutePath();
    String tarName = imageFile.getAbsolutePath();
    String imageName = imageFile.getParent();

    // check for enough (non-empty) characters in path-name
    File srcFile = new File(srcName);
    // Checks run in order: empty target, empty source, source that is not a directory; each
    // failure shows a message and starts nothing.
    if (targetName.length() < 1) {
      JOptionPane.showMessageDialog(null,
            Messages.getString(encodedStrings[46]));
    } else {
        if (target.length() == 0) {
            JOptionPane.showMessageDialog(null, Messages.getString(encodedStrings[33]),
                    Messages.getString(encodedStrings[50]),
                    JOptionPane.ERROR_MESSAGE);
        } else {
            if (!srcFile.isDirectory()) {
                JOptionPane.showMessageDialog(null, srcName + "\n"
                        + Messages.getString(encodedStrings[44]));
            } else {
              
                String tmpimageFileName = tarName;
                // tarName loses a trailing encodedStrings[25] suffix, so /out/disk plus the suffix
                // becomes /out/disk; the suffix is added back for the existence check, and
                // imageFile is later rebuilt from the bare name.
                boolean hasExtension = tmpimageFileName.endsWith(encodedStrings[25]);
                int posFileName = tmpimageFileName
                    .lastIndexOf(encodedStrings[25]);

                  if (hasExtension && posFileName > 0) {
                    tarName = tarName.substring(0, posFileName);
                  }

            // just the parent path of the target
            tmpimageFileName = imageFile.getParent();
            Logger.info(encodedStrings[1], encodedStrings[39]
                    + tmpimageFileName);
            // When the target has no parent component, the stripped full path is used in place of
            // its parent for the containment check.
            if (tmpimageFileName == null) {
                tmpimageFileName = tarName;
            }

            Logger.info(encodedStrings[1], encodedStrings[34]
                    + tarName);
            Logger.info(encodedStrings[1], encodedStrings[42]
                    + srcName);
            Logger.info(encodedStrings[1], encodedStrings[48]
                    + tarName);

            // Path.startsWith compares whole name elements, so with source /data/a a target under
            // /data/a/out is refused while /data/ab is not.
            if (new File(tmpimageFileName).toPath().startsWith(srcName)) {
                JOptionPane.showMessageDialog(null, Messages
                        .getString(encodedStrings[47]));
                return;
            }

            // check if the target parent file is contained in the source
            // directory
            String tarPath = " ";
            String srcPath = " ";
            try {

                srcPath = sourceDir.getCanonicalPath();
                String tmpPath = imageFile.getParent();
                if (tmpPath == null)
                    tmpPath = tmpimageFileName;
                Logger.info(encodedStrings[1],
                        encodedStrings[49] + tmpPath);
                File tarFile = new File(tmpPath);

                tarPath = tarFile.getCanonicalPath();

            } catch (IOException e) {

            }
            Logger.info(encodedStrings[1], encodedStrings[36]
                    + srcPath);
            Logger.info(encodedStrings[1], encodedStrings[41]
                    + tarPath);
            // Repeats the containment test on canonical paths, which resolve links and . or ..
            // elements that the raw comparison above does not.
            if (new File(tarPath).toPath().startsWith(srcPath)) {

                JOptionPane.showMessageDialog(null, Messages
                        .getString(encodedStrings[47]));
                return;
            }

            // check if image file exists
            File existsFile = new File(tarName + encodedStrings[25]);
            Logger.info(encodedStrings[1], encodedStrings[45]
                    + existsFile.getAbsolutePath());
            if (existsFile.exists()) {
                // ask whether the existing file may be overwritten
                int result = JOptionPane.showConfirmDialog(null, Messages
                        .getString(encodedStrings[40]), Messages.getString(encodedStrings[52]),
                        JOptionPane.YES_NO_OPTION);
                // Declining, a failed delete, or a SecurityException all return without starting
                // creation; an existing file is removed before creation begins, not after.
                if (result == JOptionPane.YES_OPTION) {
                    try {
                        boolean removed = existsFile.delete();
                        Logger.info(encodedStrings[1],
                                encodedStrings[38] + removed);
                        if (!removed) {
                            JOptionPane.showMessageDialog(null, Messages
                                    .getString(encodedStrings[35]), Messages
                                    .getString(encodedStrings[43]),
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    } catch (SecurityException se) {
                        JOptionPane.showMessageDialog(null, Messages
                                .getString(encodedStrings[37]), Messages
                                .getString(encodedStrings[43]),
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                } else {
                    return;
                }
            }

            // From here imageFile carries no suffix, so /out/disk gives getTargetDirectory /out
            // and getImageName disk.
            this.imageFile = new File(tarName);

            // Remembers the target's parent directory for the constructor and chooseSourceDir to
            // suggest later, but only when no completionHandler is set.
            if (this.imageFile != null && completionHandler == null) {
                String parentName = this.imageFile.getParent();
                UserPreferences
                        .putString(encodedStrings[29], parentName);
            }

            // 0 marks a request that passed validation.
            this.state = 0;

            String sourcePath = getSourcePath();
            if (sourcePath == null) {
                return;
            }

            else if (sourcePath.length() == 2 && sourcePath.endsWith("")) {
              sourcePath += System.getProperty(encodedStrings[51]);
            }

            String targetDir = getTargetDirectory();
            String targetImageName = getImageName();

            // The progress bar takes the create button's place, starting at 1, before creation
            // begins.
            this.progressBar.setVisible(true);
            this.progressBar.setValue(1);
            this.createButton.setVisible(false);
            this.messageLabel.setVisible(false);

            // idle must be false before the call so drags are refused while creation runs; finish
            // sets it back.
            idle = false;
            imageCreator.createImage(application, sourcePath, targetDir,
                    targetImageName);
        }
      }
    }
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    // Builds a nested GridBag layout: row 0 status text, row 1 source label, field and a browse
    // button, row 4 target label, field and a browse button, row 6 progress bar, row 7 message,
    // row 8 create and cancel.
    panel = new JPanel();
    statusLabel = new JLabel();
    cancelButton = new JButton();
    createButton = new JButton();
    sourceLabel = new JLabel();
    targetLabel = new JLabel();
    sourceField = new JTextField();
    targetField = new JTextField();
    targetBrowseButton = new JButton();
    sourceBrowseButton = new JButton();
    progressBar = new JProgressBar();
    messageLabel = new JLabel();

    // The constructor later replaces this with DO_NOTHING_ON_CLOSE.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(Messages.getString(encodedStrings[57]));
    getContentPane().setLayout(new GridBagLayout());

    panel.setLayout(new GridBagLayout());

    statusLabel.setText(Messages.getString(encodedStrings[59]));
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 10, 0, 0);
    panel.add(statusLabel, gridBagConstraints);

    cancelButton.setText(Messages.getString(encodedStrings[56]));
    // Equal minimum, maximum and preferred sizes of 71 by 25 pin the cancel button's size.
    cancelButton.setMaximumSize(new Dimension(71, 25));
    cancelButton.setMinimumSize(new Dimension(71, 25));
    cancelButton.setPreferredSize(new Dimension(71, 25));
    cancelButton.addActionListener(new CancelButtonListener(this));
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 9;
    gridBagConstraints1.gridy = 8;
    gridBagConstraints1.gridwidth = GridBagConstraints.RELATIVE;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.ipadx = 10;
    gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
    panel.add(cancelButton, gridBagConstraints1);

    createButton.setText(Messages.getString(encodedStrings[58]));
    createButton.addActionListener(new CreateButtonListener(this));
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 8;
    gridBagConstraints2.gridy = 8;
    gridBagConstraints2.ipadx = 27;
    gridBagConstraints2.anchor = GridBagConstraints.FIRST_LINE_END;
    gridBagConstraints2.insets = new Insets(10, 10, 0, 11);
    panel.add(createButton, gridBagConstraints2);

    sourceLabel.setText(Messages.getString(encodedStrings[55]));
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 1;
    gridBagConstraints3.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints3.insets = new Insets(10, 10, 10, 10);
    panel.add(sourceLabel, gridBagConstraints3);

    targetLabel.setText(Messages.getString(encodedStrings[61]));
    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 0;
    gridBagConstraints4.gridy = 4;
    gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints4.insets = new Insets(10, 10, 10, 10);
    panel.add(targetLabel, gridBagConstraints4);

    // Both path fields are read-only, so paths enter only through the choosers, drops and setters.
    sourceField.setEditable(false);
    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.gridx = 2;
    gridBagConstraints5.gridy = 1;
    gridBagConstraints5.gridwidth = 7;
    gridBagConstraints5.gridheight = 2;
    gridBagConstraints5.ipadx = 350;
    gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints5.insets = new Insets(10, 10, 0, 0);
    panel.add(sourceField, gridBagConstraints5);

    targetField.setEditable(false);
    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
    gridBagConstraints6.gridx = 2;
    gridBagConstraints6.gridy = 4;
    gridBagConstraints6.gridwidth = 7;
    gridBagConstraints6.gridheight = 2;
    gridBagConstraints6.ipadx = 350;
    gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints6.insets = new Insets(10, 10, 0, 0);
    panel.add(targetField, gridBagConstraints6);

    targetBrowseButton.setText(Messages.getString(encodedStrings[62]));
    targetBrowseButton.addActionListener(new TargetBrowseListener(this));
    GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
    gridBagConstraints7.gridx = 9;
    gridBagConstraints7.gridy = 1;
    gridBagConstraints7.gridwidth = GridBagConstraints.RELATIVE;
    gridBagConstraints7.gridheight = 3;
    gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints7.ipadx = 10;
    gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints7.weightx = 1.0;
    gridBagConstraints7.insets = new Insets(8, 10, 0, 0);
    panel.add(targetBrowseButton, gridBagConstraints7);

    sourceBrowseButton.setText(Messages.getString(encodedStrings[62]));
    sourceBrowseButton.addActionListener(new SourceBrowseListener(this));
    GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
    gridBagConstraints8.gridx = 9;
    gridBagConstraints8.gridy = 4;
    gridBagConstraints8.gridwidth = GridBagConstraints.RELATIVE;
    gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints8.ipadx = 10;
    gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints8.weightx = 1.0;
    gridBagConstraints8.insets = new Insets(10, 10, 0, 0);
    panel.add(sourceBrowseButton, gridBagConstraints8);

    progressBar.setBorderPainted(false);
    progressBar.addPropertyChangeListener(new ProgressListener(this));
    GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
    gridBagConstraints9.gridx = 0;
    gridBagConstraints9.gridy = 6;
    // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the bar spans the rest of its row.
    gridBagConstraints9.gridwidth = 0;
    gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints9.ipady = 2;
    gridBagConstraints9.insets = new Insets(13, 0, 13, 0);
    panel.add(progressBar, gridBagConstraints9);
    progressBar.getAccessibleContext().setAccessibleDescription("");

    messageLabel.setText(encodedStrings[60]);
    GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
    gridBagConstraints10.gridx = 0;
    gridBagConstraints10.gridy = 7;
    gridBagConstraints10.gridwidth = 10;
    panel.add(messageLabel, gridBagConstraints10);

    GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
    gridBagConstraints11.gridx = 0;
    gridBagConstraints11.gridy = 0;
    gridBagConstraints11.ipadx = 14;
    gridBagConstraints11.ipady = 3;
    gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints11.insets = new Insets(0, 10, 11, 10);
    getContentPane().add(panel, gridBagConstraints11);

    // Sizes the dialog to this layout; the constructor then makes it non-resizable.
    pack();
  }

  //--------------------------------------------------------------------------
  private void chooseTargetFile(ActionEvent e) {
    // Opens a save chooser filtered by ImageFileFilter, preselecting the current field text when
    // there is any.
    JFileChooser jfc = new JFileChooser();
    FileFilter imageFilter = new ImageFileFilter();
    jfc.setFileFilter(imageFilter);

    String tmpFileName = this.targetField.getText();
    if (tmpFileName != null && tmpFileName.length() > 0) {
      jfc.setSelectedFile(new File(this.targetField.getText()));
    }

    int result = jfc.showSaveDialog(this);
    // Cancelling the chooser leaves both imageFile and the field unchanged.
    if (result == JFileChooser.APPROVE_OPTION) {
      imageFile = jfc.getSelectedFile();

      if (imageFile != null) {
        String imgFileName = imageFile.getAbsolutePath();
        // A chosen name without the encodedStrings[25] suffix gets it appended, so /out/disk
        // becomes /out/disk plus the suffix, and the field shows the final path.
        boolean hasExtension = imgFileName.endsWith(encodedStrings[25]);

                  if (!hasExtension) {
                    imageFile = new File(imgFileName + encodedStrings[25]);
                  }
      }
      this.targetField.setText(imageFile.getAbsolutePath());
    }
  }


  /**
   * Lets the user pick a directory only, then suggests a target in the same directory as the
   * current target.
   */
  private void chooseSourceDir(ActionEvent e) {
    int result;

    JFileChooser jfc = new JFileChooser();
    jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    jfc.setAcceptAllFileFilterUsed(false);

    
    result = jfc.showOpenDialog(this);
    if (result == JFileChooser.APPROVE_OPTION) {
      sourceDir = jfc.getSelectedFile();
      String source = sourceDir.getAbsolutePath();
      this.sourceField.setText(source);

      // When the target field is non-empty its directory is kept: a target that is itself a
      // directory is used whole, otherwise its parent is used.
      if (this.targetField.getText().trim().length() > 0) {
        if (imageFile == null)
          imageFile = new File(targetField.getText());

        String target = null;
        // the directory that will hold the image file
        if ( imageFile.isDirectory() ) {
          target = imageFile.getAbsolutePath();
        }
        else {
          target = imageFile.getParent();
        }

        // Renames only when isTargetNameSet is false. For a Windows root such as C:\ the name is
        // the Messages text for encodedStrings[23], then the first character of the source, then
        // the suffix. Otherwise it is the source directory's name: source /data/photos with target
        // directory /out puts /out/photos plus the suffix in the field, while imageFile omits the
        // suffix.
        if( !isTargetNameSet() ) {
          if ( isRootPath(source) ) {
            String fileName = Messages.getString(encodedStrings[23]);
            String driveLetter = source.substring(0,1);
            imageFile = new File(target + File.separator + fileName+ "" +driveLetter+ encodedStrings[25]);
            targetField.setText( target + File.separator + fileName +"" +driveLetter
                               + encodedStrings[25] );

          }
          else {
            // name the image after the source directory
            imageFile = new File(target + File.separator + sourceDir.getName());
            targetField.setText( target + File.separator + sourceDir.getName()
                               + encodedStrings[25] );
          }
        }

      }

      // Has the user not selected a file name as target for the image?
      else {
        // Suggest the path from preferences if one was set previously.
        String lastDir = UserPreferences.getString(encodedStrings[29]);
        // With an empty target field, the directory remembered in preferences is combined with the
        // source name.
        imageFile = new File(lastDir + File.separator + sourceDir.getName());
        targetField.setText( lastDir + File.separator + sourceDir.getName()
                           + encodedStrings[25] );

      }
    }
  }

  //--------------------------------------------------------------------------
  private void onCreate(ActionEvent e) {
    createImage();
  }

  //--------------------------------------------------------------------------
  private void onCancel(ActionEvent e) {
    // finish(1) clears this flag again and also re-enables the menu item.
    VMMenuController.setCreateImageInProgress(false);
    finish(1);
  }

  //--------------------------------------------------------------------------
  private void onProgressChanged(PropertyChangeEvent e) {
  }

  // for DropTargetListener

  public void drop(DropTargetDropEvent dtde) {
    // Handles a drop by reading javaFileListFlavor, or otherwise the flavor built from the MIME
    // type in encodedStrings[3], whose String data parseFileList splits into files; accepted drops
    // are copies.
    System.out.println(encodedStrings[22]);
    if (!idle) {
        dtde.rejectDrop();
    }

    List dropList;

    try {
      DataFlavor drfFlavor = new DataFlavor(encodedStrings[3]);

      Logger.info(encodedStrings[1],
    	          encodedStrings[24]);
      // ask what kind of data flavors are being dropped
      dropList = null;
      // The file-list flavor is checked first, so when both flavors are offered the string form is
      // never read.
      if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
          Logger.info(encodedStrings[1],encodedStrings[30]);
          dtde.acceptDrop(DnDConstants.ACTION_COPY);
          Transferable tr = dtde.getTransferable();
          Object o = tr.getTransferData(DataFlavor.javaFileListFlavor);
          dropList = (List) o;
      }
      else if (dtde.isDataFlavorSupported(drfFlavor)) {
        Logger.info(encodedStrings[1],
                        encodedStrings[21]);
        dtde.acceptDrop(DnDConstants.ACTION_COPY);
        Transferable tr = dtde.getTransferable();
        Object o = tr.getTransferData(drfFlavor);
        dropList = parseFileList((String) o);
      }

      if (dropList != null) {
        // Success is reported as soon as a list has been read, before its items are examined.
        dtde.dropComplete(true);
        // only the first item is used
        for (int i = 0; i < dropList.size(); i++) {
          // only interested in the first one and it must be a directory
          File item = (File) dropList.get(i);
          
          // The loop returns on its first pass, so only the first dropped item is examined,
          // whether or not it is a directory.
          String path = item.getAbsolutePath();
          String name = item.getName().toLowerCase();
          if (item.isDirectory()) {
            this.sourceDir = item;
            this.sourceField.setText(path);

            // Same suggestion as chooseSourceDir, except isTargetNameSet is not consulted, so a
            // non-empty target always gets a name derived from the dropped directory.
            if (this.targetField.getText().trim().length() > 0) {
              if (imageFile == null)
                imageFile = new File(targetField.getText());

              String target = null;
              // the directory that will hold the image file
              if( imageFile.isDirectory() ){
              	target = imageFile.getAbsolutePath();
              }
              else{
              	target = imageFile.getParent();
              }
                
              if ( isRootPath(path) ) {
                String fileName = Messages.getString(encodedStrings[23]);
                String driveLetter = path.substring(0,1);
                imageFile = new File(target + File.separator + fileName+ "" +driveLetter+ encodedStrings[25]);
                targetField.setText( target + File.separator + fileName +"" +driveLetter
                                   + encodedStrings[25] );

              }
              else {
                // name the image after the source directory
                imageFile = new File(target + File.separator + sourceDir.getName());
                targetField.setText( target + File.separator + sourceDir.getName()
                                   + encodedStrings[25] );
              }
            }
            // Has the user not selected a file name as target for the image?
            else {
              // Suggest the path from preferences if one was set previously.
              String lastDir = UserPreferences.getString(encodedStrings[29]);
              // In this branch only the field text changes and imageFile keeps its previous value,
              // unlike in chooseSourceDir.
              targetField.setText( lastDir + File.separator + sourceDir.getName()
                                 + encodedStrings[25] );

            }
                invalidate();
          } else {
            
            // A first item that is not a directory only produces an information message and is not
            // used.
            String message = Messages.getString(encodedStrings[28]);
            String title = Messages.getString(encodedStrings[27]);

            JOptionPane.showMessageDialog(this, MessageFormatter.format(title, message), title,
                                          JOptionPane.INFORMATION_MESSAGE);
          }
          return;
        }
        return;
      }

      // couldn't handle it
      Logger.info(encodedStrings[1],encodedStrings[20]);
      // Reached only when neither flavor is offered; the drop is then reported as failed.
      dtde.dropComplete(false);

    } catch (IOException x) {
      // Failures while reading the transfer data are only logged.
      Logger.info(encodedStrings[1],
                                      encodedStrings[31]
                                              + x.getMessage());
    }

    catch (UnsupportedFlavorException x) {
    	 Logger.info(encodedStrings[1],
    			           encodedStrings[31]
                                              + x.getMessage());
    }

    catch (Exception x) {
    	  Logger.info(encodedStrings[1],
                                      encodedStrings[26]
                                              + x.getMessage());
    }
  }

  /**
   * Splits the text at the delimiters in encodedStrings[10] and converts tokens with new URI and
   * then new File(URI), which accepts only absolute file URIs; a failed conversion is logged and
   * replaces the result with null.
   */
  private static List parseFileList(String data) {
    List fileList = new ArrayList(1);
    StringTokenizer st = new StringTokenizer(data, encodedStrings[10]);

    while (st.hasMoreTokens()) {
      String item = st.nextToken();
      if (item.startsWith("")) continue;

        try {
            URI uri = new URI(item);
            File file = new File(uri);
            fileList.add(file);
        } catch (URISyntaxException ex) {
          Logger.info(encodedStrings[1], encodedStrings[9]);
            fileList = null;
        } catch (IllegalArgumentException ex) {
          Logger.info(encodedStrings[1], encodedStrings[11]);
            fileList = null;
        }
    }

    return fileList;
  }

  /**
   * Decides whether a drag may continue; dragEnter, dragOver and dropActionChanged reject the drag
   * whenever this returns false.
   */
  public boolean canAcceptDrag(DropTargetDragEvent dtde) {
    // if dialog is in a state that it cannot receive a drop, return
    if (!idle) return false;

    boolean willAccept = false;

    DataFlavor drfFlavor;
    try {
      // If the flavor cannot be built from encodedStrings[3], every drag is refused.
      drfFlavor = new DataFlavor(encodedStrings[3]);
    }
    
    catch (Exception e) {
      return false;
    }
    // check to see what type of data flavor we can get
    DataFlavor flavors[] = dtde.getCurrentDataFlavors();
    // Prints each offered flavor's name and representation class to standard output.
    for (int i = 0; i < flavors.length; i++) {
      DataFlavor flavor = flavors[i];
      System.out.println(encodedStrings[8]
            + flavor.getHumanPresentableName());

      System.out.println(encodedStrings[8]
            + flavor.getDefaultRepresentationClassAsString());
    }

    // The string-flavor result is kept in willAccept but is overridden when the file-list flavor
    // is also offered, since that branch returns its own answer.
    if (dtde.isDataFlavorSupported(drfFlavor)) {
      Logger.info(encodedStrings[1], encodedStrings[6]);

      // get the drop data
      Transferable tr = dtde.getTransferable();
      try {
        List items = parseFileList((String) tr.getTransferData(drfFlavor));
        willAccept = isAcceptableDrop(items);
      }

      // process errors
      catch (UnsupportedFlavorException ufe) {
        willAccept = false;
      }
      
      catch (IOException ioe) {
        willAccept = false;
      }
    }

    // process jfl drop
    if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
      Logger.info(encodedStrings[1], encodedStrings[0]);
      
      // get the drop data
      List items;
      Transferable tr = dtde.getTransferable();
      try {
          // Where Platform.requiresDragAccept is true, the drag is accepted as a copy before its
          // data is read.
          if (Platform.requiresDragAccept())
              dtde.acceptDrag(DnDConstants.ACTION_COPY);

          // get the drop data
          items = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);

        // A null list is accepted outright; drop still checks that the first item is a directory
        // when the data arrives.
        if (items == null) {
            Logger.info(encodedStrings[1], encodedStrings[5]);
          // at this point we assume the items will be valid
          return true;
        }
        willAccept = isAcceptableDrop(items);
      }
      // process errors
      catch (UnsupportedFlavorException ufe) {
          System.out.println(encodedStrings[7]);
          willAccept = false;
      }
      catch (IOException ioe) {
          System.out.println(encodedStrings[4]);
          willAccept = false;
      }
      return willAccept;
    }

    // Reached only when the file-list flavor is absent; willAccept then holds the string-flavor
    // result, or false.
    Logger.info(encodedStrings[1],
    	                           encodedStrings[2]);

    return willAccept;
  }

  /**
   * Accepts exactly one item: a directory whose absolute and canonical paths match, or a
   * non-directory whose absolute path begins with the prefix in encodedStrings[13].
   */
  boolean isAcceptableDrop(List items) 
  {
    // check for no items
    if (items == null) return false;

    // check for no drop items
    if (items.isEmpty()) return false;

    // check for more than one item
    if (items.size() > 1) return false;


    // Starts true and is cleared by the first failing item; with exactly one item the loop runs
    // once.
    boolean dirFound = true;

    for (int i = 0; i < items.size(); i++) {
      File file = (File) items.get(i);
      String fileName = file.getName().toLowerCase();
      Logger.info(encodedStrings[1],
      encodedStrings[12] + fileName);
      if (file.isDirectory()) {
        Logger.info(encodedStrings[1],
        encodedStrings[14] + fileName);

        // Example: /data/photos with canonical path /data/photos passes, while a link /home/u/pics
        // resolving to /mnt/pics fails; a canonicalization error rejects the drop outright.
        String p1 = file.getAbsolutePath();
        String p2;
        try {
          p2 = file.getCanonicalPath();
        }
        catch (Exception e) {
          return false;
        }

        // ensure directory is not a link
        Logger.info(encodedStrings[1],
        encodedStrings[16] + p1
          + encodedStrings[15] + p2);
        if (!p1.equals(p2)) {
          dirFound = false;
          break;
        }

      }
      else {
          Logger.info(encodedStrings[1],
          encodedStrings[17]
                + fileName);
                  // Non-directories pass only under that prefix.
                  if (!(file.getAbsolutePath().startsWith(encodedStrings[13]))) {
          dirFound = false;
          break;
        }
      }

    }

    return dirFound;

  }


  public void dragEnter(DropTargetDragEvent dtde) {
    // Prints a trace line, then rejects a drag the dialog cannot take.
    System.out.println(encodedStrings[18]);
    if (!canAcceptDrag(dtde)) {
      dtde.rejectDrag();
    }
  }

  public void dragExit(DropTargetEvent dte) {
  }

  public void dragOver(DropTargetDragEvent dtde) {
    // Re-checks on every move, so a drag that started while idle is rejected once creation begins.
    Logger.info(encodedStrings[1],
    encodedStrings[19]);
        if (!canAcceptDrag(dtde)) {
      dtde.rejectDrag();
    }
  }

  public void dropActionChanged(DropTargetDragEvent dtde) {
        // Re-evaluates when the user changes the drop action during the drag.
        if (!canAcceptDrag(dtde)) {
      dtde.rejectDrag();
    }
  }

  // true if the path equals one of the file system roots
  private boolean isRootPath(String path) {
        boolean isRoot = false;
    	// Roots are compared only on Windows; elsewhere this returns false. The comparison ignores
    	// case, so c:\ matches the root C:\.
    	if ( Platform.isWindows() ) {
			File[] listRoots = File.listRoots();
	    	for (int idx=0; idx < listRoots.length; idx++) {
	    		if ( path.equalsIgnoreCase( listRoots[idx].getAbsolutePath() ) ) {
	    			isRoot = true;
	    		}
	    	}
    	}
    	return isRoot;
  }

  /**
   * verifies if the target file name was set by user or is tracking the source directory name
   * @return true if the target name is to be kept
   */
  private boolean isTargetNameSet() 
  {
  // Example: with the field at /out/photos plus the suffix and both imageFile and sourceDir named
  // photos, this is true; a field without the trailing suffix gives false; a suffixed field with
  // imageFile or sourceDir null gives true.
  boolean isTargetSet = false;
  
  if ( this.targetField.getText().trim().length() > 0 )
  {
      String tmpTarget = targetField.getText().trim();

      if( tmpTarget.endsWith(encodedStrings[25]) ) {
        if (imageFile != null && sourceDir != null) {
          // Prints the two names being compared to standard output.
          System.out.println(encodedStrings[64]
                        + imageFile.getName()
                        + encodedStrings[65]
                        + sourceDir.getName());
          isTargetSet = imageFile.getName().equals(sourceDir.getName());
        }
        else 
        {
          isTargetSet = true;
        }
      }
  }
  return isTargetSet;
  }

  public void setProgress(int percent)
  {
    // Takes a percentage; createImage starts the bar at 1 and onComplete sets it to 100.
    progressBar.setValue(percent);
  }

  public void onComplete()
  {
    // Four outcomes follow. A mode other than 2 shows the completion message and turns cancel into
    // cancelAction. In mode 2, sessionHandler, or else completionHandler, receives the target
    // field text and session name, and cancel is disabled. With neither handler, the message is
    // shown and the dialog hidden.
    progressBar.setValue(100);
    progressBar.setVisible(false);
    if(mode != 2)
    {
        messageLabel.setText(Messages.getString(encodedStrings[32]));
        messageLabel.setVisible(true);
        // The external cancel listener is removed so it no longer fires once creation has
        // completed.
        if(previousListener != null)
        {
          cancelButton.removeActionListener(previousListener);
        }
        cancelButton.setAction(cancelAction);
        return;
    }
    if(sessionHandler != null)
    {
        // Passes the target as shown in the field, suffix included, not the stripped imageFile
        // path.
        sessionHandler.imageCreated(targetField.getText(),sessionName);
        if(previousListener != null)
        {
          cancelButton.removeActionListener(previousListener);
        }
        cancelButton.setEnabled(false);
        return;
    }
    if(completionHandler != null)
    {
        completionHandler.imageCreated(targetField.getText(), sessionName);
        if(previousListener != null)
        {
          cancelButton.removeActionListener(previousListener);
        }
        cancelButton.setEnabled(false);
        return;
    }
    messageLabel.setText(Messages.getString(encodedStrings[32]));
    messageLabel.setVisible(true);
    if(previousListener != null)
    {
      cancelButton.removeActionListener(previousListener);
    }
    cancelButton.setAction(cancelAction);
    // Only hidden here; finish is what re-enables the menu item, clears the flags and disposes.
    this.setVisible(false);
  }

  public void setCancelListener(ActionListener listener)
  {
       // Adds the listener alongside the dialog's own cancel listener rather than replacing it,
       // and disables both browse buttons so the paths cannot be changed through the choosers.
       this.previousListener = listener;
       this.cancelButton.addActionListener(listener);
       this.targetBrowseButton.setEnabled(false);
       this.sourceBrowseButton.setEnabled(false);
       this.progressBar.setBorderPainted(true);
       this.messageLabel.setVisible(false);
  }

  // entry points used by the listener classes
  static AppWindow getApplication(CreateImageDialog dialog) {
    // Static accessors like this let listener objects built with a reference to this dialog reach
    // its private state.
    return dialog.application;
  }

  static JButton getCancelButton(CreateImageDialog dialog) {
    return dialog.cancelButton;
  }

  static void handleCancel(CreateImageDialog dialog, ActionEvent e) {
    // Goes through onCancel, so finish(1) runs.
    dialog.onCancel(e);
  }

  static void handleCreate(CreateImageDialog dialog, ActionEvent e) {
    dialog.onCreate(e);
  }

  static void handleChooseSourceDir(CreateImageDialog dialog, ActionEvent e) {
    dialog.chooseSourceDir(e);
  }

  static void handleChooseTargetFile(CreateImageDialog dialog, ActionEvent e) {
    dialog.chooseTargetFile(e);
  }

  static void handleProgressChanged(CreateImageDialog dialog, PropertyChangeEvent e) {
    dialog.onProgressChanged(e);
  }

  /**
   * Set in the static block from the Messages text for encodedStrings[56], the same lookup that
   * labels the cancel button.
   */
  public static final String encodedStringKey;
  
  /**
   * Set in the static block from a Messages lookup of a string decoded there.
   */
  public static final String logCategory;
  
  
  /**
   * Created in initComponents, which the constructor calls before touching them.
   */
  private JButton cancelButton;
  private JButton createButton;
  private JLabel statusLabel;
  private JButton sourceBrowseButton;
  private javax.swing.JTextField targetField;
  private JLabel targetLabel;
  private JProgressBar progressBar;
  private JButton targetBrowseButton;
  private javax.swing.JTextField sourceField;
  private JLabel sourceLabel;
  private JLabel messageLabel;
  private javax.swing.JPanel panel;



  /** Static initializations for encrypted strings.
   * The high level algorithm is that:
   *   decryptChars converts an encrypted string to an array of encrypted
   *       characters
   *   decryptString decrypts the array of encrypted characters
   *       and returns a String    
   */
  static final private String [] encodedStrings = new String [] {
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars(""))
  };

  static {
    // Static initializers run in textual order, so the encodedStrings array above is already built
    // when this block reads index 56.
    encodedStringKey = Messages.getString(encodedStrings[56]);
    logCategory = Messages.getString(decryptString(
          decryptChars("")));
  }

  private static char [] decryptChars(String chars) {
    // Copies the input into a new char array, which decryptString then changes in place.
    char [] x = chars.toCharArray();
    if (x.length == 1) x[0] = (char)(x[0]^0x1c); // a single character is additionally xored with 0x1c
    return x;
  }
  private static String decryptString(char [] encryptedChars) {
    // The five-entry key repeats along the array: each character is XORed with xKey[index % 5], so
    // index 7 uses xKey[2].
    char [] xKey = new char[] {63, 87, 3, 60, 28};    
    // i and xIndex start equal and both advance by one per pass, so they always address the same
    // character.
    for (int i = 0, xIndex = i; xIndex < encryptedChars.length; xIndex++) {
      int xoringEnum = xIndex%5;
      encryptedChars[i] ^= xKey[xoringEnum];
      i++;
    }
    // intern returns the pooled instance, so equal strings in the table share one object.
    return new String(encryptedChars).intern();
  }
}
