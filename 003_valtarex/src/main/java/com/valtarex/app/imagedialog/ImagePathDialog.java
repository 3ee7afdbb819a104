/*
 * Collects a source folder and a target image file, checks them, and hands them to an ImageTask
 * that creates the image. The two path fields are read-only, so the source comes from a directory
 * chooser or a drag-and-drop onto the dialog or either field, and the target comes from a save
 * chooser or is derived from the source. submit validates the paths, confirms an overwrite,
 * switches the dialog into progress mode and starts the task. showResult and finish later close
 * out the run, and finish re-enables the create-image menu item that the constructor disabled.
 * Many branches depend on the static ImageSaver.flowMode: when it is 0, labelled blocks and loops
 * exit early; otherwise they fall through to later steps.
 */
package com.valtarex.app.imagedialog;

import com.valtarex.app.AppContext;
import com.valtarex.app.file.filter.ImageFileFilter;
import com.valtarex.app.image.task.ImageTask;
import com.valtarex.util.MessageFormatter;
import com.valtarex.util.Platform;
import com.valtarex.util.Resources;
import com.valtarex.util.SettingsUtil;
import com.valtarex.util.log.Log;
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

/**
 * Dialog that takes a source folder and a target image file and starts the image creation.
 */
public class ImagePathDialog extends JDialog implements DropTargetListener {
    /**
     * Every user-visible text, settings key and log tag is picked from this table by position, and
     * it is built once when the class loads. It is declared before OK_TEXT and NOTICE_TEXT, so
     * static initialisation order guarantees it is filled before those fields read it.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    private AppContext _appContext;
    /**
     * Set only through setCallback; when it is non-null, showResult passes it the target field
     * text and _defaultPath instead of showing the status label itself.
     */
    private ImageSaver _imageSaver = null;
    /**
     * Starts null; cancel forwards to it, showResult notifies it, and while it is non-null submit
     * does not store the target directory in the settings.
     */
    private ImageSaveHandler _imageSaveHandler = null;
    /**
     * Comes from setCallback and is handed back unchanged to imageSaved in showResult.
     */
    private String _defaultPath = "";
    /**
     * Read from the setting STRINGS[11] in the constructor, and decides whether the full-screen
     * menu or the main window menu gets its create-image item toggled.
     */
    boolean _fullScreenMode;
    /**
     * Installed as the OK button's action by showResult, which replaces whatever listener
     * setOkListener attached.
     */
    private OkAction _okAction;
    /**
     * Remembered so that showResult can remove it before changing the OK button; otherwise the old
     * listener would keep firing next to the new action.
     */
    ActionListener _okListener = null;

    // false while an image is being created; drags and drops are refused then
    private boolean _allowEdit = true;

    /**
     * Holds RESULT_CANCEL from construction, RESULT_SUBMIT while submit validates, RESULT_NONE
     * once validation has passed, and finally the value passed to finish.
     */
    private int _result;
    private static final int RESULT_NONE = 0;
    private static final int RESULT_CANCEL = 1;
    private static final int RESULT_SUBMIT = 2;

    /**
     * Only the comparison with 2 in showResult uses it: any other value makes showResult show the
     * status label and re-arm the OK button.
     */
    private int _method = 0;

    private ImageTask _imageTask;

    /**
     * Non-modal (false), so the owner frame stays usable while the image is created.
     * initComponents must run first, because every later step touches the widgets it creates.
     */
    public ImagePathDialog(AppContext appContext, ImageTask imageTask, Frame owner, int method) {
        super(owner, false);
        _imageTask = imageTask;
        _appContext = appContext;
        _method = method;
        initComponents();
        _okAction = new OkAction(this);
        _fullScreenMode = SettingsUtil.getBoolean(STRINGS[11], false);

        // In full-screen mode with flowMode 0, only the full-screen menu item is disabled. In
        // full-screen mode with any other flowMode, the main menu item is disabled too. If the
        // full-screen item is missing, the block exits before the main menu is touched. Outside
        // full-screen mode, only the main menu item is disabled, and only when both the menu and
        // the item exist.
        menuUpdate:
        {
            if (_fullScreenMode == true) {
                if (_appContext.getFullScreenWindowMenu().getCreateImageItem() == null) {
                    break menuUpdate;
                }
                _appContext.getFullScreenWindowMenu().getCreateImageItem().setEnabled(false);
                if (ImageSaver.flowMode == 0) {
                    break menuUpdate;
                }
            }
            if (_appContext.getMainWindowMenu() != null && _appContext.getMainWindowMenu().getCreateImageItem() != null) {
                _appContext.getMainWindowMenu().getCreateImageItem().setEnabled(false);
            }
        }

        // Replaces the DISPOSE_ON_CLOSE set in initComponents, so the close box goes through
        // WindowCloser instead of disposing the dialog directly.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloser(this));
        setIconImage(((Frame) getOwner()).getIconImage());
        // Pre-fills the target with the directory that submit saved under the same key last time.
        String defaultTarget = SettingsUtil.getString(STRINGS[12]);
        _targetField.setText(defaultTarget);
        // All three drop targets report to this same listener, so a drop on the dialog or on
        // either field is handled identically.
        new DropTarget(this, this);
        new DropTarget(_sourceField, this);
        new DropTarget(_targetField, this);
        // A dialog that is closed before submit reports cancel.
        _result = RESULT_CANCEL;
        _progressBar.setVisible(false);
        _statusLabel.setVisible(false);
        // Enter triggers Cancel, not OK, while the dialog is idle.
        getRootPane().setDefaultButton(_cancelButton);
        setResizable(false);
    }

    /**
     * Requires _targetFile to be set, as submit does before calling it. After submit, the name
     * carries no suffix because the suffix was stripped there.
     */
    public String getTargetName() {
        return _targetFile.getName();
    }

    /**
     * Returns the target's parent directory. When there is no parent, it falls back to the
     * absolute path with a trailing STRINGS[0] suffix removed; the suffix is kept if it starts at
     * index 0. Returns null when no target file exists.
     */
    public String getTargetDirectory() {
        String targetDirectory = null;
        if (_targetFile != null) {
            if (_targetFile.getParent() != null) {
                targetDirectory = _targetFile.getParent();

            } else {
                targetDirectory = _targetFile.getAbsolutePath();
                boolean _withSuffix = targetDirectory.endsWith(STRINGS[0]);
                int last_index = targetDirectory.lastIndexOf(STRINGS[0]);
                if (_withSuffix && last_index > 0) {
                    targetDirectory = targetDirectory.substring(0, last_index);
                }
            }
        }
        return targetDirectory;
    }

    /**
     * Null until a source has been chosen, dropped or set by submit.
     */
    public String getSourcePath() {
        String sourcePath = null;
        if (_sourceFile != null) {
            sourcePath = _sourceFile.getAbsolutePath();
        }
        return sourcePath;
    }

    public void setTargetPath(String str) {
        _targetField.setText(str);
    }

    public void setSourcePath(String str) {
        _sourceField.setText(str);
    }

    /**
     * Undoes the constructor's menu change with the same branch rules, clears both "image creation
     * in progress" flags, records the result, and then hides, unlocks and disposes the dialog in
     * that order.
     */
    public void finish(int result) {
        menuUpdate:
        {
            if (_fullScreenMode == true) {
                if (_appContext.getFullScreenWindowMenu().getCreateImageItem() == null) {
                    break menuUpdate;
                }
                _appContext.getFullScreenWindowMenu().getCreateImageItem().setEnabled(true);
                if (ImageSaver.flowMode == 0) {
                    break menuUpdate;
                }
            }

            if (_appContext.getMainWindowMenu() != null && _appContext.getMainWindowMenu().getCreateImageItem() != null) {
                _appContext.getMainWindowMenu().getCreateImageItem().setEnabled(true);
            }
        }
        VMMenuController.setCreateImageInProgress(false);
        _appContext.getUISession().setImageCreationActive(false);

        _result = result;
        setVisible(false);
        _allowEdit = true;
        dispose();
    }

    /**
     * Has an effect only when an _imageSaveHandler exists; otherwise it does nothing.
     */
    public void cancel() {
        if (_imageSaveHandler != null) {
            _imageSaveHandler.cancel();
        }
    }

    /**
     * Turns the dialog into a source-only prompt: the title and instruction change, and the target
     * row is hidden but keeps its text. That text is what showResult later hands to the
     * ImageSaver.
     */
    public void setCallback(ImageSaver imageSaver, String filepath) {
        _imageSaver = imageSaver;
        _defaultPath = filepath;
        setTitle(Resources.getString(STRINGS[14]));

        _instructionLabel.setText(Resources.getString(STRINGS[13]));
        _targetField.setVisible(false);
        _browseTargetButton.setVisible(false);
        _targetLabel.setVisible(false);
    }

    /**
     * Validation order: empty target, empty source, source not an existing directory, target
     * inside the source (checked on absolute and then canonical paths), and an existing output
     * file. Each failure shows a message and returns with _result still RESULT_SUBMIT. Only after
     * every check passes does the dialog enter progress mode and call createImage.
     */
    public void submit() {
        _result = RESULT_SUBMIT;
        String sourcePath = _sourceField.getText();
        String targetPath = _targetField.getText();
        // The source is always rebuilt from the field text, discarding any File chosen earlier.
        _sourceFile = new File(sourcePath);
        // Without a chosen target, one is built from the field text; with flowMode 0 the path then
        // stays as typed. Otherwise, a non-empty targetPath is replaced by the absolute path of
        // _targetFile.
        targetSetup:
        {
            if (_targetFile == null) {
                _targetFile = new File(targetPath);
                if (ImageSaver.flowMode == 0) {
                    break targetSetup;
                }
            }

            if (targetPath.length() > 0) {
                targetPath = _targetFile.getAbsolutePath();
            }
        }

        // At this point it holds the source's absolute path; it is replaced by the canonical
        // source path further down.
        String canonicalTarget;
        canonicalTarget = _sourceFile.getAbsolutePath();

        String absoluteTarget = _targetFile.getAbsolutePath();
        String canonicalSubDir;
        canonicalSubDir = _targetFile.getParent();

        File source = new File(canonicalTarget);

        if (targetPath.length() < 1) {
            JOptionPane.showMessageDialog(null, Resources.getString(STRINGS[48]));
            return;
        }

        if (sourcePath.length() == 0) {
            JOptionPane.showMessageDialog(
                    null,
                    Resources.getString(STRINGS[41]),
                    Resources.getString(STRINGS[57]),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // A source that does not exist or is a plain file fails here, and the message is prefixed
        // with the path.
        if (!source.isDirectory()) {
            JOptionPane.showMessageDialog(
                    null,
                    canonicalTarget + "\n" + Resources.getString(STRINGS[49]));
            return;
        }

        // Strips the output suffix so absoluteTarget becomes the base path; for example,
        // "/data/out" followed by STRINGS[0] becomes "/data/out". The suffix is added back for the
        // existence check and for getTargetName.
        boolean _withSuffix = absoluteTarget.endsWith(STRINGS[0]);
        int last_index = absoluteTarget.lastIndexOf(STRINGS[0]);

        if (_withSuffix && last_index > 0) {
            absoluteTarget = absoluteTarget.substring(0, last_index);
        }

        canonicalSubDir = _targetFile.getParent();

        Log.debug(STRINGS[16], STRINGS[40] + canonicalSubDir);
        // A target with no parent directory falls back to its own suffix-less path as the
        // directory to compare.
        if (canonicalSubDir == null) {
            canonicalSubDir = absoluteTarget;
        }

        Log.debug(STRINGS[16], STRINGS[51] + absoluteTarget);

        Log.debug(STRINGS[16], STRINGS[39] + canonicalTarget);
        Log.debug(STRINGS[16], STRINGS[53] + absoluteTarget);

        // A string-prefix test on absolute paths: with source "/data" and target directory
        // "/data/sub", the target lies inside the source and is rejected.
        if (canonicalSubDir.startsWith(canonicalTarget)) {
            JOptionPane.showMessageDialog(
                    null,
                    Resources.getString(STRINGS[44]));
            return;
        }

        // Placeholders for when canonicalisation throws. If the source's canonical path fails,
        // both stay " ", the prefix test below matches, and the submit is rejected.
        canonicalTarget = " ";
        canonicalSubDir = " ";
        try {
            canonicalTarget = _sourceFile.getCanonicalPath();
            String parentDir = _targetFile.getParent();
            if (parentDir == null) {
                parentDir = absoluteTarget;
            }
            Log.debug(STRINGS[16], STRINGS[56] + parentDir);
            canonicalSubDir = (new File(parentDir)).getCanonicalPath();
        } catch (IOException ex) {
        }

        Log.debug(STRINGS[16], STRINGS[58] + canonicalTarget);
        Log.debug(STRINGS[16], STRINGS[54] + canonicalSubDir);

        // Repeats the nesting check after canonicalisation, so ".." segments or links cannot hide
        // a target that is inside the source.
        if (canonicalSubDir.startsWith(canonicalTarget)) {
            JOptionPane.showMessageDialog(
                    null,
                    Resources.getString(STRINGS[44]));
            return;
        }

        // The file that will actually be written is the base path plus the suffix. An existing
        // file is deleted only after the user answers Yes, and a failed or refused delete aborts
        // the submit with an error.
        File target = new File(absoluteTarget + STRINGS[0]);
        Log.debug(STRINGS[16], STRINGS[46] + target.getAbsolutePath());
        if (target.exists()) {
            int choice = JOptionPane.showConfirmDialog(
                    null,
                    Resources.getString(STRINGS[42]),
                    Resources.getString(STRINGS[55]),
                    JOptionPane.YES_NO_OPTION);
            if (choice != JOptionPane.YES_OPTION) {
                return;
            } else {
                try {
                    boolean b = target.delete();
                    Log.debug(STRINGS[16], STRINGS[50] + b);
                    if (!b) {
                        JOptionPane.showMessageDialog(
                                null,
                                Resources.getString(STRINGS[47]),
                                Resources.getString(STRINGS[45]),
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                } catch (SecurityException e2) {
                    JOptionPane.showMessageDialog(
                            null,
                            Resources.getString(STRINGS[52]),
                            Resources.getString(STRINGS[45]),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
        // From here on, _targetFile is the suffix-less base path. Its parent is stored as the next
        // default target directory, unless an _imageSaveHandler is present.
        _targetFile = new File(absoluteTarget);
        if (_targetFile != null && _imageSaveHandler == null) {
            SettingsUtil.setString(STRINGS[12], _targetFile.getParent());
        }
        // Marks that every check passed; a later finish call overwrites this value.
        _result = RESULT_NONE;

        String innerSource = getSourcePath();

        if (innerSource == null) {
            return;
        }

        // A source path only two characters long gets the value of the system property named by
        // STRINGS[43] appended before it is passed on.
        if (innerSource.length() == 2 && innerSource.endsWith("")) {
            String format = System.getProperty(STRINGS[43]);
            innerSource = innerSource + format;
        }

        String targetDir = getTargetDirectory();
        String targetName = getTargetName();

        // Progress mode hides Cancel and sets _allowEdit to false, so drags and drops are refused
        // until finish. createImage is called last, after the UI is switched.
        _progressBar.setVisible(true);
        _progressBar.setValue(1);
        _cancelButton.setVisible(false);
        _statusLabel.setVisible(false);
        _allowEdit = false;
        _imageTask.createImage(_appContext, innerSource, targetDir, targetName);
    }

    /**
     * Builds every widget on one GridBagLayout panel: instruction in row 0, source in row 1,
     * target in row 4, progress bar in row 6, status in row 7, and OK with Cancel in row 8.
     */
    private void initComponents() {
        _mainPanel = new JPanel();
        _instructionLabel = new JLabel();
        _okButton = new JButton();
        _cancelButton = new JButton();
        _sourceLabel = new JLabel();
        _targetLabel = new JLabel();
        _sourceField = new JTextField();
        _targetField = new JTextField();
        _browseSourceButton = new JButton();
        _browseTargetButton = new JButton();
        _progressBar = new JProgressBar();
        _statusLabel = new JLabel();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(Resources.getString(STRINGS[5]));
        getContentPane().setLayout(new GridBagLayout());

        _mainPanel.setLayout(new GridBagLayout());

        _instructionLabel.setText(Resources.getString(STRINGS[9]));

        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 0;
        gridBagConstraints12.gridwidth = 3;
        gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints12.insets = new Insets(0, 10, 0, 0);
        _mainPanel.add(_instructionLabel, gridBagConstraints12);

        _okButton.setText(Resources.getString(STRINGS[6]));
        // OK gets the same fixed 71x25 size as its minimum, preferred and maximum, so its text
        // length cannot resize the row.
        _okButton.setMaximumSize(new Dimension(71, 25));
        _okButton.setMinimumSize(new Dimension(71, 25));
        _okButton.setPreferredSize(new Dimension(71, 25));
        _okButton.addActionListener(new OkButtonListener(this));

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 9;
        gridBagConstraints4.gridy = 8;
        gridBagConstraints4.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.ipadx = 10;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints4.weightx = 1.0D;
        gridBagConstraints4.insets = new Insets(10, 10, 0, 0);
        _mainPanel.add(_okButton, gridBagConstraints4);

        _cancelButton.setText(Resources.getString(STRINGS[4]));
        _cancelButton.addActionListener(new CancelButtonListener(this));
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 8;
        gridBagConstraints5.gridy = 8;
        gridBagConstraints5.ipadx = 27;
        gridBagConstraints5.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints5.insets = new Insets(10, 10, 0, 11);
        _mainPanel.add(_cancelButton, gridBagConstraints5);

        _sourceLabel.setText(Resources.getString(STRINGS[10]));
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 1;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints6.insets = new Insets(10, 10, 10, 10);
        _mainPanel.add(_sourceLabel, gridBagConstraints6);

        _targetLabel.setText(Resources.getString(STRINGS[8]));
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 4;
        gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7.insets = new Insets(10, 10, 10, 10);
        _mainPanel.add(_targetLabel, gridBagConstraints7);

        // Read-only, so the source only changes through the chooser, a drop, setSourcePath or
        // submit.
        _sourceField.setEditable(false);
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 2;
        gridBagConstraints8.gridy = 1;
        gridBagConstraints8.gridwidth = 7;
        gridBagConstraints8.gridheight = 2;
        // ipadx of 350 pads each path field's internal width, which sets the dialog's overall
        // width once pack runs.
        gridBagConstraints8.ipadx = 350;
        gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints8.insets = new Insets(10, 10, 0, 0);
        _mainPanel.add(_sourceField, gridBagConstraints8);

        _targetField.setEditable(false);
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 2;
        gridBagConstraints9.gridy = 4;
        gridBagConstraints9.gridwidth = 7;
        gridBagConstraints9.gridheight = 2;
        gridBagConstraints9.ipadx = 350;
        gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints9.insets = new Insets(10, 10, 0, 0);
        _mainPanel.add(_targetField, gridBagConstraints9);

        _browseSourceButton.setText(Resources.getString(STRINGS[3]));
        _browseSourceButton.addActionListener(new BrowseSourceListener(this));
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 9;
        gridBagConstraints10.gridy = 1;
        gridBagConstraints10.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints10.gridheight = 3;
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.ipadx = 10;
        gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints10.weightx = 1.0D;
        gridBagConstraints10.insets = new Insets(8, 10, 0, 0);
        _mainPanel.add(_browseSourceButton, gridBagConstraints10);

        _browseTargetButton.setText(Resources.getString(STRINGS[3]));
        _browseTargetButton.addActionListener(new BrowseTargetListener(this));
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 9;
        gridBagConstraints11.gridy = 4;
        gridBagConstraints11.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.ipadx = 10;
        gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints11.weightx = 1.0D;
        gridBagConstraints11.insets = new Insets(10, 10, 0, 0);
        _mainPanel.add(_browseTargetButton, gridBagConstraints11);

        _progressBar.setBorderPainted(false);
        // The property-change listener ends in onProgressChanged, which has an empty body.
        _progressBar.addPropertyChangeListener(new ProgressListener(this));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipady = 2;
        gridBagConstraints1.insets = new Insets(13, 0, 13, 0);
        _mainPanel.add(_progressBar, gridBagConstraints1);

        // The progress bar's accessible description is cleared.
        _progressBar.getAccessibleContext().setAccessibleDescription("");

        _statusLabel.setText(STRINGS[7]);
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 7;
        gridBagConstraints2.gridwidth = 10;

        _mainPanel.add(_statusLabel, gridBagConstraints2);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.ipadx = 14;
        gridBagConstraints3.ipady = 3;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints3.insets = new Insets(0, 10, 11, 10);
        getContentPane().add(_mainPanel, gridBagConstraints3);

        // Sizes the dialog to the preferred layout once; the constructor later makes it
        // non-resizable.
        pack();
    }

    private void onBrowseTarget(ActionEvent evt) {

        // The save chooser opens on the current target text when there is one, and cancelling it
        // leaves both the field and _targetFile unchanged.
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new ImageFileFilter());

        if (_targetField.getText() != null && _targetField.getText().length() > 0) {
            fc.setSelectedFile(new File(_targetField.getText()));
        }
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            _targetFile = fc.getSelectedFile();
            if (_targetFile != null) {
                // Appends the output suffix when it is missing; choosing "/data/out" yields
                // "/data/out" plus STRINGS[0].
                if (!_targetFile.getAbsolutePath().endsWith(STRINGS[0])) {
                    _targetFile =
                            new File(_targetFile.getAbsolutePath()
                                    + STRINGS[0]);
                }
            }
            _targetField.setText(_targetFile.getAbsolutePath());
        }
    }

    /**
     * After a directory is picked, the target is derived from it. Trace with flowMode 0: target
     * field "/out/old" plus suffix, and source "/data/photos". The target is not a directory, so
     * path becomes "/out". hasValidTarget sees differing names and returns false, so the field
     * becomes "/out/photos" plus suffix, and _targetFile becomes "/out/photos" without the suffix.
     */
    private void onBrowseSource(ActionEvent evt) {
        int brk_in = ImageSaver.flowMode;
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setAcceptAllFileFilterUsed(false);
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            _sourceFile = fc.getSelectedFile();
            String name = _sourceFile.getAbsolutePath();
            _sourceField.setText(name);
            if (_targetField.getText().trim().length() > 0) {
                if (_targetFile == null) {
                    _targetFile = new File(_targetField.getText());
                }

                String path = "";

                // A directory target is used as the folder itself; with flowMode nonzero, its
                // parent is used instead. A file target always contributes its parent.
                if (_targetFile.isDirectory()) {
                    path = _targetFile.getAbsolutePath();
                    if (brk_in != 0)
                        path = _targetFile.getParent();
                } else {
                    path = _targetFile.getParent();
                }

                targetUpdate:
                {
                    if (!hasValidTarget()) {

                        // For a drive root such as "D:\", the name is built from the resource
                        // STRINGS[22] followed by the drive letter, because a root has no usable
                        // folder name.
                        if (isRootDrive(name)) {
                            String imageFileName = Resources.getString(STRINGS[22]);
                            String drive = name.substring(0, 1);
                            _targetFile = new File(path + File.separator + imageFileName + "" + drive + STRINGS[0]);
                            _targetField.setText(path + File.separator + imageFileName + "" + drive + STRINGS[0]);
                            if (brk_in == 0) {
                                break targetUpdate;
                            }
                        }
                        _targetFile = new File(path + File.separator + _sourceFile.getName());
                        _targetField.setText(path + File.separator + _sourceFile.getName() + STRINGS[0]);
                    }
                }
                if (brk_in == 0) {
                    return;
                }
            }

            // Reached when the target field is empty, or with flowMode nonzero; the target then
            // goes into the directory saved under STRINGS[12].
            String targetPath = SettingsUtil.getString(STRINGS[12]);

            _targetFile = new File(targetPath + File.separator + _sourceFile.getName());
            _targetField.setText(targetPath + File.separator + _sourceFile.getName()
                    + STRINGS[0]);
        }

    }

    private void onSubmit(ActionEvent evt) {
        submit();
    }

    private void onCancel(ActionEvent evt) {
        // finish clears this flag as well; it is simply cleared earlier here.
        VMMenuController.setCreateImageInProgress(false);
        finish(RESULT_CANCEL);
    }

    private void onProgressChanged(PropertyChangeEvent evt) {

    }

    /**
     * Accepts a drop as a copy. The Java file-list flavor is preferred; the text flavor
     * STRINGS[24] is the fallback and is parsed by parseFileList. Only the first dropped entry
     * matters. A directory becomes the source and the target is derived from it, while anything
     * else gets an information dialog.
     */
    public void drop(DropTargetDropEvent event) {
        int brk_in = ImageSaver.flowMode;

        System.out.println(STRINGS[26]);

        if (!_allowEdit) {
            event.rejectDrop();
        }

        try {
            DataFlavor stringFlavor = new DataFlavor(STRINGS[24]);

            Log.debug(STRINGS[16], STRINGS[18]);

            List fileList = null;

            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                Log.debug(STRINGS[16], STRINGS[28]);
                event.acceptDrop(DnDConstants.ACTION_COPY);

                Transferable t = event.getTransferable();
                fileList = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
            } else if (event.isDataFlavorSupported(stringFlavor)) {
                Log.debug(STRINGS[16], STRINGS[27]);
                event.acceptDrop(DnDConstants.ACTION_COPY);

                Transferable t = event.getTransferable();
                String data = (String) t.getTransferData(stringFlavor);
                fileList = parseFileList(data);
            }

            if (fileList != null) {
                // The transfer is acknowledged as complete before its entries are inspected, so
                // rejecting a non-directory is only shown as a message.
                event.dropComplete(true);

                // only the first dropped entry is used
                if (fileList.size() > 0) {
                    File droppedFile = (File) fileList.get(0);

                    boolean isDir = droppedFile.isDirectory();
                    String dropPath = droppedFile.getAbsolutePath();

                    String lowerCase = droppedFile.getName().toLowerCase();

                    if (droppedFile.isDirectory()) {

                        _sourceFile = droppedFile;
                        _sourceField.setText(dropPath);
                        if (_targetField.getText().trim().length() > 0) {
                            if (_targetFile == null) {
                                _targetFile = new File(_targetField.getText());
                            }

                            String path = "";

                            // Same folder derivation as onBrowseSource. Here, however, the target
                            // is always regenerated from the dropped folder, without consulting
                            // hasValidTarget.
                            if (_targetFile.isDirectory()) {
                                path = _targetFile.getAbsolutePath();
                                if (brk_in != 0)
                                    path = _targetFile.getParent();
                            } else {
                                path = _targetFile.getParent();
                            }

                            targetUpdate:
                            {
                                if (isRootDrive(dropPath)) {
                                    String imageFileName = Resources.getString(STRINGS[22]);
                                    String drive = dropPath.substring(0, 1);
                                    _targetFile = new File(path + File.separator + imageFileName + "" + drive + STRINGS[0]);
                                    _targetField.setText(path + File.separator + imageFileName + "" + drive + STRINGS[0]);
                                    if (brk_in == 0) {
                                        break targetUpdate;
                                    }
                                }
                                _targetFile = new File(path + File.separator + _sourceFile.getName());
                                _targetField.setText(path + File.separator + _sourceFile.getName() + STRINGS[0]);
                            }
                            if (brk_in == 0) {
                                // invalidate marks the layout as out of date after the field texts
                                // change.
                                this.invalidate();
                                return;
                            }

                        }

                        // Reached when the target field is empty, or with flowMode nonzero; only
                        // the field text is set from the saved directory here.
                        String targetPath = SettingsUtil.getString(STRINGS[12]);

                        _targetField.setText(targetPath + File.separator + _sourceFile.getName()
                                + STRINGS[0]);
                        this.invalidate();
                        return;
                    }
                    String message = Resources.getString(STRINGS[19]);
                    String title = Resources.getString(STRINGS[23]);

                    JOptionPane.showMessageDialog(this, MessageFormatter.format(title, message), title,
                            JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // With flowMode 0, an empty list returns without completing the drop a second
                // time.
                if (brk_in == 0) {
                    return;
                }
            }
            // Reached when neither flavor produced a list, and then the drop is reported as
            // failed.
            Log.debug(STRINGS[16], STRINGS[21]);
            event.dropComplete(false);
        } catch (IOException ex) {
            Log.debug(STRINGS[16], STRINGS[25] + ex.getMessage());
        } catch (UnsupportedFlavorException ex) {
            Log.debug(STRINGS[16], STRINGS[25] + ex.getMessage());
        } catch (Exception ex) {
            Log.debug(STRINGS[16], STRINGS[20] + ex.getMessage());
        }
    }

    /*
     * splits the dropped text into URIs and turns them into files; an invalid
     * entry sets the list to null
     */
    private static List parseFileList(String data) {
        // Each token is read as a URI and turned into a File. new File(URI) throws
        // IllegalArgumentException for a URI that is not an absolute, hierarchical file URI, and
        // either kind of failure sets the list to null. With flowMode nonzero, only the first
        // token is examined.
        int brk_in = ImageSaver.flowMode;

        List fileList = new ArrayList(1);

        StringTokenizer st = new StringTokenizer(data, STRINGS[32]);

        while (st.hasMoreTokens()) {
            String s = st.nextToken();

            if (s.startsWith("")) {
                continue;
            }

            try {
                URI uri = new URI(s);
                File file = new File(uri); // add the file to the list
                fileList.add(file);
            } catch (URISyntaxException e) {
                Log.debug(STRINGS[16], STRINGS[31]);
                fileList = null;
            } catch (IllegalArgumentException e) {
                Log.debug(STRINGS[16], STRINGS[30]);
                fileList = null;
            }
            if (brk_in != 0) {
                break;
            }
        }
        return fileList;
    }

    /*
     * verify that the source is valid
     */
    public boolean canAcceptDrag(DropTargetDragEvent event) {
        // Returns false while a creation is running or when the text flavor cannot be built. When
        // both flavors are offered, the file-list result overwrites the text result. A null file
        // list counts as acceptable.
        int brk_in = ImageSaver.flowMode;

        if (!_allowEdit) {
            return false;
        }

        DataFlavor stringFlavor;
        try {
            stringFlavor = new DataFlavor(STRINGS[24]);
        } catch (Exception e) {
            return false;
        }

        boolean acceptable = false;
        List fileList = null;

        DataFlavor[] flavors = event.getCurrentDataFlavors();
        for (int i = 0; i < flavors.length; i++) {
            DataFlavor flavor = flavors[i];
            // Diagnostic dump of the offered flavors; with flowMode nonzero, only the first is
            // printed.
            System.out.println(STRINGS[64] + flavor.getHumanPresentableName());
            System.out.println(STRINGS[64]
                    + flavor.getDefaultRepresentationClassAsString());
            if (brk_in != 0) {
                break;
            }
        }

        if (event.isDataFlavorSupported(stringFlavor)) {
            Log.debug(STRINGS[16], STRINGS[62]);
            Transferable t = event.getTransferable();
            try {
                String data = (String) t.getTransferData(stringFlavor);
                fileList = parseFileList(data);
                acceptable = canAcceptFiles(fileList);
            } catch (UnsupportedFlavorException e) {
                acceptable = false;
            } catch (IOException e) {
                acceptable = false;
            }
        }
        if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            Log.debug(STRINGS[16], STRINGS[60]);
            Transferable t = event.getTransferable();
            try {
                // Some platforms need the drag accepted before the data can be read, which
                // Platform decides.
                if (Platform.requiresDragAccept()) {
                    event.acceptDrag(DnDConstants.ACTION_COPY);
                }
                fileList = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
                if (fileList == null) {
                    Log.debug(STRINGS[16], STRINGS[65]);
                    return true;
                }
                acceptable = canAcceptFiles(fileList);
            } catch (UnsupportedFlavorException e) {
                System.out.println(STRINGS[63]);
                acceptable = false;

            } catch (IOException e) {
                System.out.println(STRINGS[59]);
                acceptable = false;
            }

        } else {
            Log.debug(STRINGS[16], STRINGS[61]);
        }
        return acceptable;

    }

    /*
     * if the fileList validateAll the criteria, return true otherwise return
     * false
     */
    boolean canAcceptFiles(List fileList) {
        // Only a single dropped entry can pass: null, empty or multi-entry lists fail at once, so
        // the loop runs at most once. With flowMode 0, a directory passes only if its absolute and
        // canonical paths are equal. A non-directory passes only if its absolute path starts with
        // STRINGS[33].
        int brk_in = ImageSaver.flowMode;

        if (fileList == null) {
            return false;
        }

        if (fileList.isEmpty()) {
            return false;
        }

        if (fileList.size() > 1) {
            return false;
        }

        boolean validateAll = true;

        for (int i = 0; i < fileList.size(); i++) {
            File droppedFile = (File) fileList.get(i);
            String lowerCase = droppedFile.getName().toLowerCase();
            Log.debug(STRINGS[16], STRINGS[35] + lowerCase);

            checkFile:
            {
                if (droppedFile.isDirectory()) {
                    Log.debug(STRINGS[16], STRINGS[34] + lowerCase);
                    String path = droppedFile.getAbsolutePath();
                    String content;
                    try {
                        content = droppedFile.getCanonicalPath();
                    } catch (Exception e) {
                        return false;
                    }
                    Log.debug(STRINGS[16], STRINGS[38] + path + STRINGS[37] + content);

                    // A directory reached through a link or an alias has a canonical path
                    // different from its absolute path, and is refused.
                    if (!path.equals(content)) {
                        validateAll = false;
                        if (brk_in == 0) {
                            return validateAll;
                        }
                    }
                    // With flowMode nonzero, a directory also falls through to the STRINGS[33]
                    // prefix check below.
                    if (brk_in == 0) {
                        break checkFile;
                    }
                }
                Log.debug(STRINGS[16], STRINGS[36] + lowerCase);
                if (!droppedFile.getAbsolutePath().startsWith(STRINGS[33])) {
                    validateAll = false;
                    if (brk_in == 0) {
                        return validateAll;
                    }
                }
            }
            if (brk_in != 0) {
                break;
            }
        }

        return validateAll;
    }

    /**
     * The drag is refused on entry when canAcceptDrag says no.
     */
    public void dragEnter(DropTargetDragEvent event) {
        System.out.println(STRINGS[15]);

        if (!canAcceptDrag(event)) {
            event.rejectDrag();
        }
    }

    public void dragExit(DropTargetEvent dte) {
    }

    /**
     * Runs on every mouse move during a drag, so the transfer data is fetched and parsed again
     * each time.
     */
    public void dragOver(DropTargetDragEvent event) {
        Log.debug(STRINGS[16], STRINGS[17]);

        if (!canAcceptDrag(event)) {
            event.rejectDrag();
        }
    }

    /**
     * Changing the drop action triggers the same check again.
     */
    public void dropActionChanged(DropTargetDragEvent event) {

        if (!canAcceptDrag(event)) {
            event.rejectDrag();
        }
    }

    /**
     * Outside Windows, this always returns false. On Windows, it compares case-insensitively with
     * the absolute path of each filesystem root, so "d:\" matches "D:\". With flowMode nonzero,
     * only the first root is compared.
     */
    private boolean isRootDrive(String path) {
        int brk_in = ImageSaver.flowMode;

        boolean isRoot = false;

        if (Platform.isWindows()) {
            File[] files = File.listRoots();
            for (int i = 0; i < files.length; i++) {
                if (path.equalsIgnoreCase(files[i].getAbsolutePath())) {
                    isRoot = true;
                }
                if (brk_in != 0) {
                    break;
                }
            }
        }

        return isRoot;
    }

    private boolean hasValidTarget() {
        // Requires the field to be non-empty and to end with the suffix. If both files are known
        // and flowMode is 0, their names must match exactly: "photos" against "photos" is valid,
        // but a target named "old" plus the suffix is not. If either file is unknown, the target
        // counts as valid.
        int brk_in = ImageSaver.flowMode;

        boolean isValid = false;
        if (_targetField.getText().trim().length() > 0 && _targetField.getText().trim().endsWith(STRINGS[0])) {
            if (_targetFile != null && _sourceFile != null) {
                System.out.println(STRINGS[2] + _targetFile.getName()
                        + STRINGS[1] + _sourceFile.getName());
                if (!_targetFile.getName().equals(_sourceFile.getName())) {
                    isValid = false;
                    if (brk_in == 0) {
                        return isValid;
                    }
                }
                isValid = true;
                if (brk_in == 0) {
                    return isValid;
                }
            }
            isValid = true;
        }
        return isValid;
    }

    public void setProgress(int progress) {
        // Forwards the value to the progress bar.
        _progressBar.setValue(progress);
    }

    public void showResult() {

        // The bar is set to 100 and then hidden. If _method is not 2, the status label and
        // _okAction take over and, with flowMode 0, it returns there. Otherwise the first
        // registered callback, the ImageSaver and then the handler, is notified and OK is
        // disabled. With neither, it falls back to the status label and hides the dialog.
        int brk_in = ImageSaver.flowMode;

        _progressBar.setValue(100);
        _progressBar.setVisible(false);
        if (_method != 2) {
            _statusLabel.setText(Resources.getString(STRINGS[29]));
            _statusLabel.setVisible(true);
            if (_okListener != null) {
                _okButton.removeActionListener(_okListener);
            }
            _okButton.setAction(_okAction);
            if (brk_in == 0) {
                return;
            }
        }
        if (_imageSaver != null) {

            _imageSaver.imageSaved(_targetField.getText(), _defaultPath);
            if (_okListener != null) {
                _okButton.removeActionListener(_okListener);
            }
            _okButton.setEnabled(false);
            if (brk_in == 0) {
                return;
            }
        }
        if (_imageSaveHandler != null) {

            _imageSaveHandler.imageSaved(_targetField.getText(), _defaultPath);
            if (_okListener != null) {
                _okButton.removeActionListener(_okListener);
            }
            _okButton.setEnabled(false);
            if (brk_in == 0) {
                return;
            }
        }

        _statusLabel.setText(Resources.getString(STRINGS[29]));
        _statusLabel.setVisible(true);
        if (_okListener != null) {
            _okButton.removeActionListener(_okListener);
        }
        _okButton.setAction(_okAction);
        setVisible(false);

    }

    /**
     * Attaches an extra OK listener and disables both browse buttons, so the paths can no longer
     * be changed through the choosers. showResult removes the listener again.
     */
    public void setOkListener(ActionListener actionListener) {
        _okListener = actionListener;
        _okButton.addActionListener(actionListener);
        _browseSourceButton.setEnabled(false);
        _browseTargetButton.setEnabled(false);
        _progressBar.setBorderPainted(true);
        _statusLabel.setVisible(false);

    }

    /**
     * Static accessors through which the dialog's separate listener classes reach its private
     * state and handlers.
     */
    static AppContext getAppContext(ImagePathDialog dialog) {
        return dialog._appContext;
    }

    static JButton getOkButton(ImagePathDialog dialog) {
        return dialog._okButton;
    }

    static void handleCancel(ImagePathDialog dialog, ActionEvent evt) {
        dialog.onCancel(evt);
    }

    static void handleSubmit(ImagePathDialog dialog, ActionEvent evt) {
        dialog.onSubmit(evt);
    }

    static void handleBrowseSource(ImagePathDialog dialog, ActionEvent evt) {
        dialog.onBrowseSource(evt);
    }

    static void handleBrowseTarget(ImagePathDialog dialog, ActionEvent evt) {
        dialog.onBrowseTarget(evt);
    }

    static void handleProgressChanged(ImagePathDialog dialog, PropertyChangeEvent evt) {
        dialog.onProgressChanged(evt);
    }

    // first step of undoing the encoding of the string table
    private static char[] toChars(String s) {
        // Arrays of two or more characters are returned unchanged. A single character is XORed
        // with 0x52 in place before it is returned.
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x52;
        return chars;
    }

    // second step of undoing the encoding of the string table
    private static String decode(char[] chars) {
        // XORs each character in place with a five-key cycle picked by index modulo 5; for
        // example, index 7 gives 7 % 5 = 2 and so key 20. The result is interned, so equal table
        // entries share one String instance.
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private JLabel _instructionLabel;
    private JPanel _mainPanel;
    private JTextField _sourceField;
    private JTextField _targetField;
    private JButton _browseSourceButton;
    private JButton _browseTargetButton;
    private JLabel _targetLabel;
    private JLabel _statusLabel;
    private JButton _cancelButton;
    private JButton _okButton;
    private JProgressBar _progressBar;
    private JLabel _sourceLabel;
    /**
     * _targetFile sometimes includes the suffix (from the target chooser) and sometimes does not
     * (when derived from the source, or after submit). Code that reads it must not assume either
     * form.
     */
    private File _targetFile, _sourceFile;

    /**
     * Both constants are resolved once when the class loads, after STRINGS, so later resource
     * changes do not affect them.
     */
    public static final String OK_TEXT = Resources.getString(STRINGS[6]);
    public static final String NOTICE_TEXT = Resources.getString(decode(toChars("")));

}
