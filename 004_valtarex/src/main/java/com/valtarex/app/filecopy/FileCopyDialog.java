/*
 * Presents a non-modal dialog in which the user picks a source directory and a target file, either
 * with the browse buttons or by dragging onto the dialog, and then hands the pair to a
 * CopyController. The browse and drop handlers fill the two read-only text fields and the
 * sourceDir and targetFile fields. startCopy reads these back and rejects empty, non-directory or
 * self-nested choices. It offers to delete an existing suffixed target, then starts the controller
 * and clears the ready flag, which blocks further drops. The public setProgress and onComplete
 * methods update the bar and buttons afterwards, and finish re-enables the menu items the
 * constructor disabled and disposes the dialog. User-visible texts, settings keys and log
 * arguments come from a string table built at class load by two XOR passes.
 */
package com.valtarex.app.filecopy;

import com.valtarex.app.AppContext;
import com.valtarex.app.common.filter.TargetFileFilter;
import com.valtarex.app.filecopy.core.CopyController;
import com.valtarex.util.LogLevel;
import com.valtarex.util.Platform;
import com.valtarex.util.Settings;
import com.valtarex.util.SwitchFlags;
import com.valtarex.log.Log;
import com.valtarex.vm.VMMenuController;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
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
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class FileCopyDialog extends JDialog implements DropTargetListener
{
    /**
     * Built once at class load: each entry goes through xorChars and then decodeString. The rest
     * of the class looks entries up by index: index 0 is the settings key for the last target
     * directory, index 2 is the suffix of target files, and index 8 is the first argument of every
     * Log.log call. Inserting or reordering entries silently changes every lookup that uses a
     * shifted index.
     */
    private static final String[] encodedStrings = new String[] {
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")) };

    /**
     * Uses the same table entry as the OK button label in initComponents. It depends on
     * encodedStrings being initialized first, because static fields are set in textual order;
     * moving this declaration above the table would index a null array during class
     * initialization.
     */
    public static final String STRINGS_A = SwitchFlags.getText(encodedStrings[11]);

    public static final String STRING_B = SwitchFlags.getText(decodeString(xorChars("")));

    /** AppContext reference. */
    private AppContext app;

    /**
     * Set by init and read in onComplete, which passes the target field text and sessionName to
     * its update method; it stays null unless init was called.
     */
    private CopySession session = null;

    private String sessionName = "";

    /**
     * keeps track of whether fullScreen mode is turned on
     */
    boolean fullScreenMode;

    /**
     * Installed on the OK button by onComplete once a copy has finished, so the button no longer
     * starts a copy.
     */
    private RefreshAction refreshAction;

    private CopyController copyController;

    /**
     * Holds 1 from construction until the user starts, 2 while startCopy validates and 0 once
     * validation passes. finish overwrites it with its argument, which is 1 when the user cancels.
     */
    private int resultCode;

    /**
     * Kept so onComplete can remove it before installing refreshAction. JButton.setAction leaves
     * listeners added through addActionListener in place, so without the removal both would fire
     * on a click.
     */
    ActionListener okListener = null;

    private File sourceDir;

    /**
     * Shared by the browse handlers, the drop handler and startCopy. startCopy builds it from the
     * text field only while it is still null, so a File set earlier by browsing takes precedence
     * over later edits of the field text.
     */
    private File targetFile;

    /**
     * True while the dialog accepts input. startCopy clears it just before the controller starts,
     * which makes canAcceptDrag refuse drags; finish sets it again.
     */
    private boolean ready = true;

    /**
     * Passed in by the creator; onComplete treats the value 2 differently from every other value.
     */
    private int mode = 0;

    /**
     * Creates new form FileCopyDialog
     */
    public FileCopyDialog(AppContext app, CopyController cc, Frame frame, int mode)
    {
        // Non-modal, so showing the dialog does not block the caller, and the copy can report
        // progress while it stays open.
        super(frame, false);
        this.copyController = cc;
        this.app = app;
        this.mode = mode;

        initComponents();

        this.refreshAction = new RefreshAction(this);

        // Disable the window menu item while the dialog is open
        this.fullScreenMode = Settings.getBoolean(encodedStrings[53], false);
        // Disables the window menu items for as long as the dialog is open; finish runs the mirror
        // image of this block. In full-screen mode a missing full-screen menu item skips the whole
        // block. When CopySession.flag is zero, only the full-screen item is disabled. Outside
        // full-screen mode, only the main window item is disabled, if it exists.
        toggleMenus:
        {
            if (fullScreenMode)
            {
                if (this.app.getFullScreenWindowMenu().getMenuItem() == null)
                    break toggleMenus;
                this.app.getFullScreenWindowMenu().getMenuItem().setEnabled(false);
                if (CopySession.flag == 0)
                    break toggleMenus;
            }
            if (this.app.getMainWindowMenu() != null && this.app.getMainWindowMenu().getMenuItem() != null)
                this.app.getMainWindowMenu().getMenuItem().setEnabled(false);
        }

        // Overrides the DISPOSE_ON_CLOSE set inside initComponents, so it must stay after that
        // call; close requests are then left entirely to the WindowCloseListener.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // add a listener so we can intercept the close request behavior
        this.addWindowListener(new WindowCloseListener(this));

        // The cast holds because the owner is the Frame handed to super above.
        setIconImage(((Frame) getOwner()).getIconImage());

        // Get the last saved directory
        String lastDir = Settings.getString(encodedStrings[0]);
        // Restores the parent directory that startCopy saves under the same settings key at the
        // end of a successful validation.
        this.targetField.setText(lastDir);

        // Allow drag and drop
        new DropTarget(this, this);
        // The text fields get their own drop targets, so a drop onto a field reaches this listener
        // just as a drop onto the dialog body does.
        new DropTarget(this.sourceField, this);
        new DropTarget(this.targetField, this);
        resultCode = 1;

        // The progress bar and status label stay hidden until a copy starts or completes.
        progressBar.setVisible(false);
        statusLabel.setVisible(false);

        // Enter activates Cancel, not OK, so pressing Enter never starts a copy by accident.
        getRootPane().setDefaultButton(cancelButton);

        // set visual elements on dialog to not resizable
        setResizable(false);

    }

    /**
     * Requires targetFile to be non-null. startCopy calls this only after it has reassigned
     * targetFile to the suffix-stripped path, so the name returned there has no suffix.
     */
    public String getFileName()
    {
        return targetFile.getName();
    }

    /**
     * Returns the parent of targetFile, or null when targetFile is unset. When there is no parent,
     * the absolute path is used with a trailing suffix removed. For example, a target whose
     * absolute path is the source name followed by the suffix becomes just that name.
     */
    public String getParentPath()
    {
        String pPath = null;
        if (targetFile != null)
        {

            if (targetFile.getParent() != null)
            {
                pPath = targetFile.getParent();
            }
            else
            {
                pPath = targetFile.getAbsolutePath();

                // If the path comes back with the suffix on the end, strip it off.
                if (pPath.endsWith(encodedStrings[2]))
                {
                    int suffixIndex = pPath.lastIndexOf(encodedStrings[2]);
                    // Requiring an index above zero keeps a path that consists only of the suffix
                    // from being cut down to an empty string.
                    if (suffixIndex > 0)
                    {
                        pPath = pPath.substring(0, suffixIndex);
                    }
                }
            }
        }

        return pPath;
    }

    /**
     * Null until a source has been browsed, dropped or set by startCopy.
     */
    public String getSourcePath()
    {
        String sPath = null;

        if (sourceDir != null)
        {
            sPath = sourceDir.getAbsolutePath();
        }

        return sPath;
    }

    /**
     * Changes only the visible text. targetFile is not touched, and startCopy reads this text into
     * targetFile only while targetFile is null.
     */
    public void setTargetPath(String targetPath)
    {
        this.targetField.setText(targetPath);
    }

    /**
     * startCopy always rebuilds sourceDir from this text, so the value set here is what gets
     * copied.
     */
    public void setSourcePath(String sourcePath)
    {
        this.sourceField.setText(sourcePath);
    }

    /**
     * Also used as the cancel path with result 1. The steps re-enable what the constructor
     * disabled, release the busy state, record the result, and then hide and dispose the dialog.
     */
    public void finish(int result)
    {
        // re-enable the window menu item
        toggleMenus:
        {
            // Mirrors the constructor block branch for branch, so a menu item is re-enabled here
            // exactly when the constructor disabled it.
            if (fullScreenMode)
            {
                if (app.getFullScreenWindowMenu().getMenuItem() == null)
                    break toggleMenus;
                app.getFullScreenWindowMenu().getMenuItem().setEnabled(true);
                if (CopySession.flag == 0)
                    break toggleMenus;
            }
            if (app.getMainWindowMenu() != null && app.getMainWindowMenu().getMenuItem() != null)
                app.getMainWindowMenu().getMenuItem().setEnabled(true);
        }

        // Enable the 'CreateImageDialog' back
        VMMenuController.setCreateImageInProgress(false);
        // The result is stored before the dialog is hidden, so code reacting to the hide already
        // sees the final code.
        app.getUISession().setBusy(false);

        resultCode = result;
        this.setVisible(false);

        // Re-arms drag and drop in case the dialog instance is used again after dispose.
        ready = true;

        this.dispose();
    }

    /**
     * Reinitializes this dialog for the given session; the target controls are hidden.
     */
    public void init(CopySession session, String sessionName)
    {
        // Switches the dialog to session mode: it retitles the dialog and hides the whole target
        // row. The target field text still exists and is what startCopy and onComplete read.
        this.session = session;
        this.sessionName = sessionName;
        this.setTitle(SwitchFlags.getText(encodedStrings[58]));

        titleLabel.setText(SwitchFlags.getText(encodedStrings[57]));

        targetField.setVisible(false);
        browseTargetButton.setVisible(false);

        targetLabel.setVisible(false);
    }

    public void startCopy()
    {
        // Marks validation as in progress. Each early return below leaves the code at 2, so a
        // caller can tell an aborted start from a cancel (1) or a validated start (0).
        resultCode = 2;
        String srcPath = sourceField.getText();
        String trgtPath = targetField.getText();
        // The source is always taken from the field text, unlike the target, which is resolved
        // from the field only when no File exists yet.
        sourceDir = new File(srcPath);
        resolveTarget:
        {
            // When targetFile is null it is built from the field text; if CopySession.flag is zero
            // the block ends there. Otherwise a non-empty field text is replaced by the absolute
            // path of targetFile, which only affects the emptiness check below.
            if (targetFile == null)
            {
                targetFile = new File(trgtPath);
                if (CopySession.flag == 0)
                {
                    break resolveTarget;
                }
            }

            if (trgtPath.length() > 0)
            {
                trgtPath = targetFile.getAbsolutePath();
            }
        }

        String sourcePath = sourceDir.getAbsolutePath();
        String targetPath = targetFile.getAbsolutePath();
        String parentTrgtPath = targetFile.getParent();

        File sourceAsDirectory = new File(sourcePath);

        // The checks run in a fixed order: empty target, empty source, non-directory source,
        // target inside source (plain paths, then canonical paths), and finally an existing target
        // file. The first failure shows a message and returns, leaving resultCode at 2.
        if (trgtPath.length() < 1)
        {
            String errorMsg = SwitchFlags.getText(encodedStrings[41]);
            JOptionPane.showMessageDialog(null, errorMsg);

            return;
        }

        if (srcPath.length() == 0)
        {
            String errorMsg = SwitchFlags.getText(encodedStrings[30]);
            String headerMsg = SwitchFlags.getText(encodedStrings[33]);
            JOptionPane.showMessageDialog(null, errorMsg, headerMsg, JOptionPane.ERROR_MESSAGE);

            return;
        }

        // Rejects a source that does not exist or is a plain file; the message starts with the
        // absolute path on its own line.
        if (!sourceAsDirectory.isDirectory())
        {
            String errorMsg = sourcePath + "\n" + SwitchFlags.getText(encodedStrings[36]);
            JOptionPane.showMessageDialog(null, errorMsg);

            return;
        }

        // "sourcePath" is source being copied from (a directory); targetPath is
        // target being copied to.

        // Strip off the suffix from the target path name
        if (targetPath.endsWith(encodedStrings[2]))
        {
            // Removes one trailing suffix, so the path used for the checks and the final target
            // has no suffix. The suffix is added back only when probing for an existing file
            // below.
            int suffixIndex = targetPath.lastIndexOf(encodedStrings[2]);
            if (suffixIndex > 0)
            {
                targetPath = targetPath.substring(0, suffixIndex);
            }
        }

        // The parent is read again at this point; a target with no parent falls back to the target
        // path itself, so the nesting check still has something to compare.
        parentTrgtPath = targetFile.getParent();

        Log.log(encodedStrings[8], encodedStrings[26] + parentTrgtPath);
        if (parentTrgtPath == null)
        {
            parentTrgtPath = targetPath;
        }
        Log.log(encodedStrings[8], encodedStrings[35] + targetPath);
        Log.log(encodedStrings[8], encodedStrings[28] + sourcePath);
        Log.log(encodedStrings[8], encodedStrings[32] + targetPath);

        // Can't place source DIRECTORY in its own subdirectory
        if (parentTrgtPath.startsWith(sourcePath))
        {
            // Reached when the target's parent begins with the source path. For example, source
            // /home/u/data and target /home/u/data/sub/copy give the parent /home/u/data/sub,
            // which starts with /home/u/data.
            String errorMsg = SwitchFlags.getText(encodedStrings[31]);
            JOptionPane.showMessageDialog(null, errorMsg);
            return;
        }

        // Repeat the check on the canonical paths so that links are resolved
        String canonSourcePath = " ";
        // These single-space placeholders survive when getCanonicalPath throws. If the source path
        // cannot be resolved, both values stay " ", the prefix check below matches, and the copy
        // is refused.
        String canonParPath = " ";

        try
        {
            // Canonical paths resolve links and relative segments, so a target reached through a
            // link into the source is still caught.
            canonSourcePath = sourceDir.getCanonicalPath();

            String canonPrevpath = targetFile.getParent();
            if (canonPrevpath == null)
            {
                canonPrevpath = parentTrgtPath;
            }
            Log.log(encodedStrings[8], encodedStrings[38] + canonPrevpath);
            File tFileClone = new File(canonPrevpath);
            // Resolves the parent (or the fallback path), not the target itself, because the
            // target file usually does not exist yet.
            canonParPath = tFileClone.getCanonicalPath();
        }
        catch (IOException x)
        {
            // keep the placeholder paths
        }

        Log.log(encodedStrings[8], encodedStrings[27] + canonSourcePath);
        Log.log(encodedStrings[8], encodedStrings[34] + canonParPath);
        // Can't place source DIRECTORY in its own subdirectory
        if (canonParPath.startsWith(canonSourcePath))
        {
            // Same refusal as the plain-path check. For example, a parent /home/u/link/out whose
            // link points into /home/u/data resolves to a path under the canonical source and is
            // rejected here.
            String errorMsg = SwitchFlags.getText(encodedStrings[31]);
            JOptionPane.showMessageDialog(null, errorMsg);
            return;
        }

        // if targetPath plus suffix exists, query if it should be erased
        File tFile3 = new File(targetPath + encodedStrings[2]);
        // Probes for the suffix-stripped target path with the suffix appended again, which is the
        // file an earlier copy to the same name would have produced.
        Log.log(encodedStrings[8], encodedStrings[23] + tFile3.getAbsolutePath());
        if (tFile3.exists())
        {
            int ansSaveDlg = JOptionPane.showConfirmDialog(null, SwitchFlags.getText(encodedStrings[40]),
                    SwitchFlags.getText(encodedStrings[42]), JOptionPane.YES_NO_OPTION);
            // Zero is JOptionPane.YES_OPTION. Any other answer, including closing the confirmation
            // box, abandons the start.
            if (ansSaveDlg == 0)
            {
                boolean check;
                try
                {
                    check = tFile3.delete();
                    Log.log(encodedStrings[8], encodedStrings[37] + check);
                    // File.delete reports failure by returning false rather than throwing, so the
                    // result must be checked before continuing.
                    if (check == false)
                    {
                        JOptionPane.showMessageDialog(null, SwitchFlags.getText(encodedStrings[25]),
                                SwitchFlags.getText(encodedStrings[39]), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                catch (SecurityException fd)
                {
                    // Thrown when a security manager denies the delete; the copy is abandoned with
                    // its own error text.
                    JOptionPane.showMessageDialog(null, SwitchFlags.getText(encodedStrings[29]),
                            SwitchFlags.getText(encodedStrings[39]), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            else
            // if answer other than "yes"
            {
                return;
            }
        }

        // Remember the target's parent directory for the next run
        targetFile = new File(targetPath);
        if (targetFile != null)
        {
            // Remembers the target's parent for the next dialog, where the constructor puts it
            // into the target field.
            Settings.setString(encodedStrings[0], targetFile.getParent());
        }
        resultCode = 0;

        // Get source directory path from selected path (could be drive level.)
        String sourceFullPath = getSourcePath();
        if (sourceFullPath == null)
        {
            return;
        }

        // A two-character source path, for example a drive-level one, gets the system property
        // named by table entry 24 appended before it is handed to the controller.
        if (sourceFullPath.length() == 2 && sourceFullPath.endsWith(""))
        {
            sourceFullPath = sourceFullPath + System.getProperty(encodedStrings[24]);
        }

        // The parent and name come from the suffix-stripped targetFile. For a chosen target of
        // /b/photos plus the suffix, this gives the parent /b and the name photos.
        String targetFullPath = getParentPath();

        String targetFileName = getFileName();

        progressBar.setVisible(true);
        // Starts the bar at 1 rather than 0, so it shows a sliver of progress while the copy is
        // still starting up.
        progressBar.setValue(1);

        // Cancel is hidden while the copy runs, so the dialog offers no way to abort it from here.
        cancelButton.setVisible(false);
        statusLabel.setVisible(false);

        // Cleared before start so drags are refused for the whole copy, including any callback
        // that arrives during start.
        ready = false;
        copyController.start(this.app, sourceFullPath, targetFullPath, targetFileName);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        // Builds a GridBagLayout panel: the title on row 0, the source row at 1, the target row at
        // 4, the progress bar at 6, the status label at 7, and the OK and Cancel buttons at 8. The
        // panel is then placed in the top-left cell of the content pane.
        contentPanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        sourceLabel = new javax.swing.JLabel();
        targetLabel = new javax.swing.JLabel();
        sourceField = new javax.swing.JTextField();
        targetField = new javax.swing.JTextField();
        browseSourceButton = new javax.swing.JButton();
        browseTargetButton = new javax.swing.JButton();
        progressBar = new javax.swing.JProgressBar();
        statusLabel = new javax.swing.JLabel();

        // The constructor replaces this close operation after this method returns.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(SwitchFlags.getText(encodedStrings[10]));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        contentPanel.setLayout(new java.awt.GridBagLayout());

        titleLabel.setText(SwitchFlags.getText(encodedStrings[13]));
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 10, 0, 0);
        contentPanel.add(titleLabel, gridBagConstraints1);

        // The same entry feeds STRINGS_A, so both always show the same text.
        okButton.setText(SwitchFlags.getText(encodedStrings[11]));
        okButton.setMaximumSize(new java.awt.Dimension(71, 25));
        okButton.setMinimumSize(new java.awt.Dimension(71, 25));
        okButton.setPreferredSize(new java.awt.Dimension(71, 25));
        // StartListener receives this dialog; the static startClicked accessor forwards to
        // onStartClicked, which runs startCopy.
        okButton.addActionListener(new StartListener(this));

        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 9;
        gridBagConstraints2.gridy = 8;
        gridBagConstraints2.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.ipadx = 10;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new java.awt.Insets(10, 10, 0, 0);
        contentPanel.add(okButton, gridBagConstraints2);

        cancelButton.setText(SwitchFlags.getText(encodedStrings[15]));
        cancelButton.addActionListener(new CancelListener(this));

        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 8;
        gridBagConstraints3.gridy = 8;
        gridBagConstraints3.ipadx = 27;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints3.insets = new java.awt.Insets(10, 10, 0, 11);
        contentPanel.add(cancelButton, gridBagConstraints3);

        sourceLabel.setText(SwitchFlags.getText(encodedStrings[14]));
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints4.insets = new java.awt.Insets(10, 10, 10, 10);
        contentPanel.add(sourceLabel, gridBagConstraints4);

        targetLabel.setText(SwitchFlags.getText(encodedStrings[17]));
        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 4;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints5.insets = new java.awt.Insets(10, 10, 10, 10);
        contentPanel.add(targetLabel, gridBagConstraints5);

        // Both path fields are read-only, so their text changes only through browsing, dropping or
        // the public setters.
        sourceField.setEditable(false);
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 2;
        gridBagConstraints6.gridy = 1;
        gridBagConstraints6.gridwidth = 7;
        gridBagConstraints6.gridheight = 2;
        // The large internal padding gives the path fields their width, since the dialog is packed
        // to preferred sizes and is not resizable.
        gridBagConstraints6.ipadx = 350;
        gridBagConstraints6.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints6.insets = new java.awt.Insets(10, 10, 0, 0);
        contentPanel.add(sourceField, gridBagConstraints6);

        targetField.setEditable(false);
        java.awt.GridBagConstraints gridBagConstraints61 = new java.awt.GridBagConstraints();
        gridBagConstraints61.gridx = 2;
        gridBagConstraints61.gridy = 4;
        gridBagConstraints61.gridwidth = 7;
        gridBagConstraints61.gridheight = 2;
        gridBagConstraints61.ipadx = 350;
        gridBagConstraints61.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints61.insets = new java.awt.Insets(10, 10, 0, 0);
        contentPanel.add(targetField, gridBagConstraints61);

        browseSourceButton.setText(SwitchFlags.getText(encodedStrings[16]));
        browseSourceButton.addActionListener(new BrowseSourceListener(this));

        java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 9;
        gridBagConstraints10.gridy = 1;
        gridBagConstraints10.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints10.gridheight = 3;
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.ipadx = 10;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints10.weightx = 1.0;
        gridBagConstraints10.insets = new java.awt.Insets(8, 10, 0, 0);
        contentPanel.add(browseSourceButton, gridBagConstraints10);

        browseTargetButton.setText(SwitchFlags.getText(encodedStrings[16]));
        browseTargetButton.addActionListener(new BrowseTargetListener(this));

        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 9;
        gridBagConstraints11.gridy = 4;
        gridBagConstraints11.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.ipadx = 10;
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints11.weightx = 1.0;
        gridBagConstraints11.insets = new java.awt.Insets(10, 10, 0, 0);
        contentPanel.add(browseTargetButton, gridBagConstraints11);

        progressBar.setBorderPainted(false);
        // Property changes are routed through progressChanged to onProgressChanged, whose body
        // takes no action.
        progressBar.addPropertyChangeListener(new ProgressListener(this));

        java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 6;
        gridBagConstraints13.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints13.ipady = 2;
        gridBagConstraints13.insets = new java.awt.Insets(13, 0, 13, 0);
        contentPanel.add(progressBar, gridBagConstraints13);

        progressBar.getAccessibleContext().setAccessibleDescription("");

        statusLabel.setText(encodedStrings[12]);
        java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 7;
        gridBagConstraints14.gridwidth = 10;
        contentPanel.add(statusLabel, gridBagConstraints14);

        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.ipadx = 14;
        gridBagConstraints7.ipady = 3;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints7.insets = new java.awt.Insets(0, 10, 11, 10);
        getContentPane().add(contentPanel, gridBagConstraints7);

        // Sizes the dialog to the components' preferred sizes; the constructor later locks that
        // size with setResizable(false).
        pack();
    }

    /**
     * This is called by the user's hitting the 'Browse' button at the right of the text-field that's for the target path,
     * after which the JFileChooser-window opens to enable it be selected...
     * @param evt java.awt.event.ActionEvent
     */
    private void chooseTargetFile(ActionEvent evt)
    {
        // A fresh chooser is created on each click, so it keeps no directory of its own between
        // uses apart from the preselected target.
        JFileChooser jfc = new JFileChooser();
        jfc.setFileFilter(new TargetFileFilter());

        // Preselect the current target
        if (targetField.getText() != null && targetField.getText().length() > 0)
        {
            // Preselecting the current field text opens the chooser in that file's directory with
            // its name filled in.
            jfc.setSelectedFile(new File(targetField.getText()));
        }
        // showSaveDialog blocks until the user closes the chooser and is positioned relative to
        // this dialog.
        int returnVal = jfc.showSaveDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            // The chosen file overrides targetFile directly, and startCopy then uses it in
            // preference to the field text.
            targetFile = jfc.getSelectedFile();
            // append the suffix on target if not already there
            if (targetFile != null && !targetFile.getAbsolutePath().endsWith(encodedStrings[2]))
            {

                // Appends the suffix only when it is missing. Picking /tmp/backup gives
                // /tmp/backup plus the suffix, and picking a name that already ends with the
                // suffix keeps it unchanged.
                targetFile = new File(targetFile.getAbsolutePath() + encodedStrings[2]);
            }
            targetField.setText(targetFile.getAbsolutePath());
        }
    }

    /**
     * This is called by the user's hitting the 'Browse' button at the right of the text-field that's for the source
     * directory, after which the JFileChooser-window opens to enable it be selected...
     * @param evt java.awt.event.ActionEvent
     */
    private void chooseSourceDirectory(ActionEvent evt)
    {
        // The flag is read once, so every branch in this call sees the same value.
        int cldrFlags = CopySession.flag;
        JFileChooser jfc = new JFileChooser();
        // Only directories can be picked, and the all-files filter is removed, matching
        // startCopy's rule that the source must be a directory.
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        jfc.setAcceptAllFileFilterUsed(false);
        int returnVal = jfc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            sourceDir = jfc.getSelectedFile();
            String sourcePath = sourceDir.getAbsolutePath();
            sourceField.setText(sourcePath);
            // With a target already entered, the new target is placed in the same directory: the
            // target itself if it is a directory (its parent when CopySession.flag is non-zero),
            // otherwise its parent.
            if (targetField.getText().trim().length() > 0)
            {
                if (targetFile == null)
                {
                    targetFile = new File(targetField.getText());
                }
                String tpath = null;
                if (targetFile.isDirectory())
                {
                    tpath = targetFile.getAbsolutePath();
                    if (cldrFlags != 0)
                    {
                        tpath = targetFile.getParent();
                    }
                }
                else
                {
                    tpath = targetFile.getParent();
                }

                // Derive the target name from the new source unless a matching target is already selected
                if (!isTargetSelected())
                {
                    // Unless isTargetSelected keeps the current target, the name is derived from
                    // the source. A file-system root becomes the label text plus the drive letter
                    // plus the suffix. Any other directory becomes its own name plus the suffix.
                    boolean rootPath = this.isRootPath(sourcePath);
                    if (rootPath)
                    {
                        String label = SwitchFlags.getText(encodedStrings[1]);
                        // Takes the first character of a root path, for example C from C:\, as the
                        // drive letter in the derived name.
                        String rootDrive = sourcePath.substring(0, 1);
                        targetFile = new File(tpath + File.separator + label + "" + rootDrive
                                + encodedStrings[2]);
                        targetField.setText(tpath + File.separator + label + "" + rootDrive
                                + encodedStrings[2]);
                    }
                    if (!rootPath || cldrFlags != 0)
                    {
                        // targetFile is given the name without the suffix while the field shows it
                        // with the suffix. startCopy strips the suffix anyway, so both lead to the
                        // same final path.
                        targetFile = new File(tpath + File.separator + sourceDir.getName());
                        targetField.setText(tpath + File.separator + sourceDir.getName()
                                + encodedStrings[2]);
                    }
                }

                // When CopySession.flag is zero, a derived target is final here, and the default
                // setup below runs only when the target field was empty.
                if (cldrFlags == 0)
                {
                    return;
                }
            }

            // No pre-existing target -- perform default setup:
            String defParentDir = Settings.getString(encodedStrings[0]);

            // With no target entered, the target goes into the directory last saved by startCopy
            // and is named after the source directory.
            targetFile = new File(defParentDir + File.separator + sourceDir.getName());
            targetField.setText(defParentDir + File.separator + sourceDir.getName()
                    + encodedStrings[2]);
        }
    }

    /**
     * Starts the copy.
     */
    private void onStartClicked(java.awt.event.ActionEvent evt)
    {
        // Runs synchronously on the event thread, so the validation dialogs in startCopy are shown
        // before this returns.
        startCopy();
    }

    /**
     * Closes the dialog with the cancel result.
     */
    private void onCancelClicked(java.awt.event.ActionEvent evt)
    {
        // Enable the 'CreateImageDialog' back
        VMMenuController.setCreateImageInProgress(false);
        // Clears the image-creation flag, then closes with result 1; finish clears the same flag
        // again.
        finish(1);
    }

    /**
     * This event is triggered whenever a property of the progress bar changes.
     * @param evt is the PropertyChangeEvent argument
     */
    private void onProgressChanged(java.beans.PropertyChangeEvent evt)
    {

    }

    /**
     * Handles a drop: a dropped directory becomes the source, and a target path is derived from it.
     */
    public void drop(final DropTargetDropEvent dtde)
    {
        // Handles a drop by installing the first dropped item as the source and deriving a target,
        // using the same rules as chooseSourceDirectory.
        int cldrFlags = CopySession.flag;

        System.out.println(encodedStrings[46]);

        if (!ready)
        {
            dtde.rejectDrop();
        }

        try
        {
            // Building a DataFlavor from a MIME string can throw ClassNotFoundException, which
            // lands in the generic catch at the end.
            DataFlavor uriListFlavor = new DataFlavor(encodedStrings[52]);

            Log.log(encodedStrings[8], encodedStrings[44]);

            List dropped = null;

            // The standard file-list flavor is preferred; the URI-list flavor is read only when
            // the file list is not offered.
            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            {
                Log.log(encodedStrings[8], encodedStrings[45]);

                // Get a useful list
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                // The data is read only after acceptDrop, as the drop protocol requires before
                // getTransferData.
                Transferable tr = dtde.getTransferable();
                dropped = (java.util.List) tr.getTransferData(DataFlavor.javaFileListFlavor);
            }
            else if (dtde.isDataFlavorSupported(uriListFlavor))
            {
                Log.log(encodedStrings[8], encodedStrings[47]);

                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                Transferable tr = dtde.getTransferable();
                Object fdata = tr.getTransferData(uriListFlavor);
                // The URI-list data arrives as one string, which parseDropUris splits into File
                // objects.
                dropped = parseDropUris((String) fdata);
            }

            if (dropped != null)
            {
                // The drop is reported complete before the items are inspected, so later
                // rejections show a message instead of failing the transfer.
                dtde.dropComplete(true);

                // Only the first item is ever handled, because both the directory branch and the
                // non-directory branch return.
                for (int nextDroppedPathIdx = 0; nextDroppedPathIdx < dropped.size(); nextDroppedPathIdx++)
                {
                    java.io.File droppedPathName = (java.io.File) dropped.get(nextDroppedPathIdx);
                    boolean isDstSource = droppedPathName.isDirectory();
                    String sourcePath = droppedPathName.getAbsolutePath();
                    String srcLCase = (droppedPathName.getName()).toLowerCase();

                    String tpath = null;
                    if (droppedPathName.isDirectory())
                    {
                        sourceDir = droppedPathName;

                        sourceField.setText(sourcePath);

                        // Unlike chooseSourceDirectory, this path does not consult
                        // isTargetSelected, so a non-empty target is always renamed after the
                        // dropped source.
                        if (targetField.getText().trim().length() > 0)
                        {
                            if (targetFile == null)
                            {
                                targetFile = new File(targetField.getText());
                            }

                            if (targetFile.isDirectory())
                            {
                                tpath = targetFile.getAbsolutePath();
                                if (cldrFlags != 0)
                                {
                                    tpath = targetFile.getParent();
                                }
                            }
                            else
                            {
                                tpath = targetFile.getParent();
                            }

                            boolean rootPath = this.isRootPath(sourcePath);
                            if (rootPath)
                            {
                                String label = SwitchFlags.getText(encodedStrings[1]);
                                String rootDrive = sourcePath.substring(0, 1);
                                targetFile = new File(tpath + File.separator + label + "" + rootDrive + encodedStrings[2]);
                                targetField.setText(tpath + File.separator + label + "" + rootDrive + encodedStrings[2]);
                            }
                            if (!rootPath || cldrFlags != 0)
                            {
                                targetFile = new File(tpath + File.separator + sourceDir.getName());
                                targetField.setText(tpath + File.separator + sourceDir.getName() + encodedStrings[2]);
                            }

                            if (cldrFlags == 0)
                            {
                                // Marks the layout as stale after the field texts have changed.
                                this.invalidate();
                                return;
                            }
                        }

                        // No pre-existing target -- perform default setup:
                        String defTrgtDir = Settings.getString(encodedStrings[0]);

                        // Only the field text changes here; targetFile keeps whatever value it
                        // had, and startCopy reads the field only when targetFile is null.
                        targetField.setText(defTrgtDir + File.separator + sourceDir.getName() + encodedStrings[2]);

                        this.invalidate();
                        return;
                    }
                    else
                    {
                        // A dropped plain file is not accepted as a source; the user sees an
                        // information message, and the fields stay unchanged.
                        final String finErrorMsg = SwitchFlags.getText(encodedStrings[50]);
                        final String finErrorTitle = SwitchFlags.getText(encodedStrings[48]);
                        JOptionPane.showMessageDialog(
                                this,
                                LogLevel.format(finErrorTitle, finErrorMsg),
                                finErrorTitle,
                                JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }

                }

                // Reached only for an empty list. When CopySession.flag is zero it returns, after
                // the drop was already reported complete.
                if (cldrFlags == 0)
                {
                    return;
                }
            }

            // Reached when neither flavor was offered or the URI list could not be parsed; the
            // drop is reported as failed.
            Log.log(encodedStrings[8], encodedStrings[51]);
            dtde.dropComplete(false);

        }
        catch (java.io.IOException io)
        {
            // Read failures are only logged; the fields keep their earlier values.
            Log.log(encodedStrings[8], encodedStrings[43] + io.getMessage());
        }
        catch (java.awt.datatransfer.UnsupportedFlavorException ufe)
        {
            Log.log(encodedStrings[8], encodedStrings[43] + ufe.getMessage());
        }
        catch (Exception e)
        {
            Log.log(encodedStrings[8], encodedStrings[49] + e.getMessage());
        }
    }

    /**
     * Translates a string of URIs into a list of files.
     */
    private static java.util.List parseDropUris(String uriStr)
    {
        // Splits a URI-list string into File objects using the delimiters in table entry 55;
        // tokens with the skip prefix tested below are passed over.
        int cldrFlags = CopySession.flag;
        java.util.List droppedFileList = new java.util.ArrayList(1);

        StringTokenizer st = new StringTokenizer(uriStr, encodedStrings[55]);

        while (st.hasMoreTokens())
        {
            String uriStringToken = st.nextToken();

            if (uriStringToken.startsWith(""))
            {
                continue;
            }

            try
            {
                // new File(URI) throws IllegalArgumentException unless the URI is absolute,
                // hierarchical and uses the file scheme, so any other URI ends in the handler
                // below.
                java.net.URI uriFromToken = new java.net.URI(uriStringToken);

                java.io.File fileFromURI = new java.io.File(uriFromToken);
                droppedFileList.add(fileFromURI);
            }
            catch (java.net.URISyntaxException use)
            {
                Log.log(encodedStrings[8], encodedStrings[56]);
                // A token that fails to parse turns the result into null, which isAcceptableDrop
                // rejects and drop reports as a failed drop.
                droppedFileList = null;
            }
            catch (java.lang.IllegalArgumentException iae)
            {
                Log.log(encodedStrings[8], encodedStrings[54]);
                droppedFileList = null;
            }

            // When CopySession.flag is non-zero, only the first token is processed.
            if (cldrFlags != 0)
            {
                break;
            }

        }

        return droppedFileList;
    }

    /*
     * Determines if a drag is acceptable or not, based on the dragged data.
     */

    public boolean canAcceptDrag(DropTargetDragEvent dtde)
    {
        // Checks whether a drag may proceed: it refuses while a copy runs, reads the offered list
        // through either flavor, and judges that list with isAcceptableDrop.
        int cldrFlags = CopySession.flag;

        boolean result = false;
        List dropped = null;

        if (!ready)
        {
            return result;
        }

        DataFlavor uriListFlavor = null;
        try
        {
            // An unusable flavor string refuses every drag rather than throwing out of a drag
            // callback.
            uriListFlavor = new DataFlavor(encodedStrings[52]);
        }
        catch (Exception e)
        {
            return result;
        }

        // Print the offered flavors
        DataFlavor[] flavors = dtde.getCurrentDataFlavors();
        int flavorIter = 0;
        // Prints the name and representation class of each offered flavor to standard output; when
        // CopySession.flag is non-zero, only the first is printed.
        while (flavorIter < flavors.length)
        {
            DataFlavor aFlavor = flavors[flavorIter];
            System.out.println(encodedStrings[61] + aFlavor.getHumanPresentableName());
            System.out.println(encodedStrings[61] + aFlavor.getDefaultRepresentationClassAsString());

            flavorIter++;

            if (cldrFlags != 0)
            {
                break;
            }
        }

        // URI list flavor
        if (dtde.isDataFlavorSupported(uriListFlavor))
        {
            // The URI-list result is provisional; if the file-list flavor is also offered, the
            // block below decides and returns.
            Log.log(encodedStrings[8], encodedStrings[60]);

            Transferable tr = dtde.getTransferable();
            try
            {
                Object fdata = tr.getTransferData(uriListFlavor);
                dropped = parseDropUris((String) fdata);
                result = isAcceptableDrop(dropped);
            }
            catch (java.awt.datatransfer.UnsupportedFlavorException ufe)
            {
                result = false;
            }
            catch (java.io.IOException ufe)
            {
                result = false;
            }
        }

        // Standard javaFileListFlavor
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
            Log.log(encodedStrings[8], encodedStrings[63]);

            Transferable tr = dtde.getTransferable();
            try
            {
                // Some platforms need acceptDrag before getTransferData
                if (Platform.requiresDragAccept())
                {
                    // Performed only on platforms where Platform.requiresDragAccept says
                    // getTransferData needs an accepted drag first.
                    dtde.acceptDrag(DnDConstants.ACTION_COPY);
                }

                dropped = (java.util.List) tr.getTransferData(DataFlavor.javaFileListFlavor);

                // A null list from the file-list flavor lets the drag continue, so the real check
                // happens in drop.
                if (dropped == null)
                {
                    Log.log(encodedStrings[8], encodedStrings[64]);
                    return true;
                }

                // Any getTransferData failure in this branch refuses the drag, after printing a
                // line to standard output.
                result = isAcceptableDrop(dropped);

            }
            catch (java.awt.datatransfer.UnsupportedFlavorException ufe)
            {
                System.out.println(encodedStrings[65]);
                result = false;
            }
            catch (java.io.IOException ufe)
            {
                System.out.println(encodedStrings[59]);
                result = false;
            }

            return result;
        }

        // Reached when the file-list flavor is absent; the result is false, or whatever the
        // URI-list branch decided.
        Log.log(encodedStrings[8], encodedStrings[62]);

        return result;
    }

    /**
     * Given a list of file names, determine if this list is acceptable if dropped.
     */
    boolean isAcceptableDrop(List dropped)
    {
        // Accepts exactly one item. Null, empty and multi-item lists are refused before any file
        // is examined.
        int cldrFlags = CopySession.flag;

        if (dropped == null)
        {
            return false;
        }

        if (dropped.isEmpty())
        {
            return false;
        }

        if (dropped.size() > 1)
        {
            return false;
        }

        boolean result = true;

        for (int i = 0; i < dropped.size(); i++)
        {
            java.io.File file = (java.io.File) dropped.get(i);
            String droppedName = (file.getName()).toLowerCase();
            Log.log(encodedStrings[8], encodedStrings[3] + droppedName);

            boolean isDirectory = file.isDirectory();
            // A directory must already be in canonical form. For example, /home/u/link pointing to
            // /data/real is refused because its canonical path differs, and any failure to resolve
            // the path also refuses it.
            if (isDirectory)
            {
                Log.log(encodedStrings[8], encodedStrings[9] + droppedName);
                String testStr = file.getAbsolutePath();
                String testCanonStr = "";

                try
                {
                    testCanonStr = file.getCanonicalPath();
                }
                catch (Exception e)
                {
                    return false;
                }

                Log.log(encodedStrings[8], encodedStrings[7] + testStr + encodedStrings[6] + testCanonStr);

                if (!testStr.equals(testCanonStr))
                {
                    result = false;
                    if (cldrFlags == 0)
                        break;
                }

            }
            // A non-directory item, or any item when CopySession.flag is non-zero, must have an
            // absolute path that starts with table entry 4.
            if (!isDirectory || cldrFlags != 0)
            {
                Log.log(encodedStrings[8], encodedStrings[5] + droppedName);

                if (!file.getAbsolutePath().startsWith(encodedStrings[4]))
                {
                    result = false;
                    if (cldrFlags == 0)
                        break;
                }
            }

            // When CopySession.flag is non-zero, the loop ends after one item; with the size check
            // above, it holds a single item anyway.
            if (cldrFlags != 0)
                break;
        }

        return result;
    }

    /**
     * Runs the full acceptance check, including reading the transfer data, each time the drag
     * enters.
     */
    public void dragEnter(DropTargetDragEvent dtde)
    {
        System.out.println(encodedStrings[22]);
        if (!canAcceptDrag(dtde))
        {
            dtde.rejectDrag();
        }
    }

    @Override
    public void dragExit(DropTargetEvent dte)
    {
    }

    /**
     * Called repeatedly while the pointer moves, so the data is read and parsed on each call.
     */
    public void dragOver(DropTargetDragEvent dtde)
    {
        Log.log(encodedStrings[8], encodedStrings[20]);

        if (!canAcceptDrag(dtde))
        {
            dtde.rejectDrag();
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde)
    {
        // Re-checks when the user changes the drop action, for example by pressing a modifier key.
        if (!canAcceptDrag(dtde))
        {
            dtde.rejectDrag();
        }
    }

    /**
     * Returns true if the path is one of the file-system roots; only checked under Windows.
     */
    private boolean isRootPath(String path)
    {
        // Only Windows paths can be roots here; on any other platform the method returns false, so
        // a source like / gets the ordinary directory-name target.
        int cldrFlags = CopySession.flag;

        boolean result = false;

        if (Platform.isWindows())
        {
            File roots[] = File.listRoots();

            for (int rootsIter = 0; rootsIter < roots.length; rootsIter++)
            {
                // The comparison ignores case, so c:\ matches the root C:\ returned by
                // File.listRoots.
                if (path.equalsIgnoreCase(roots[rootsIter].getAbsolutePath()))
                {
                    result = true;
                }
                if (cldrFlags != 0)
                    break;
            }
        }

        return result;
    }

    /**
     * Tests whether a target with the suffix is already selected and matches the source name.
     */
    private boolean isTargetSelected()
    {
        // Decides whether chooseSourceDirectory should keep the current target. A blank field
        // never keeps it, and a field without the suffix never keeps it either.
        int cldrFlags = CopySession.flag;

        boolean isSelected = false;

        if (!(targetField.getText().trim().length() > 0))
        {
            return isSelected;
        }

        if (targetField.getText().trim().endsWith(encodedStrings[2]))
        {
            if ((targetFile != null) && (sourceDir != null))
            {
                System.out.println(encodedStrings[18] + targetFile.getName() + encodedStrings[19]
                        + sourceDir.getName());
                // With both files known, the target is kept only when its name equals the source's
                // name. For example, targetFile /b/photos, as derived earlier, and source
                // /a/photos match; when CopySession.flag is zero, a mismatch returns false here.
                if (!targetFile.getName().equals(sourceDir.getName()))
                {
                    isSelected = false;
                    if (cldrFlags == 0)
                        return isSelected;
                }
                isSelected = true;
                if (cldrFlags == 0)
                    return isSelected;
            }
            // The suffix is present, but one of the files is unknown (or CopySession.flag is
            // non-zero), so the target is kept.
            isSelected = true;
        }

        return isSelected;
    }

    public void setProgress(int progressInt)
    {
        // JProgressBar defaults to the range 0 to 100; startCopy starts it at 1, and onComplete
        // sets it to 100.
        progressBar.setValue(progressInt);
    }

    /**
     * Runs once the copy has finished: it fills the bar, hides it, then updates the status and the
     * OK button depending on mode.
     */
    public void onComplete()
    {
        int cldrFlags = CopySession.flag;

        progressBar.setValue(100);

        progressBar.setVisible(false);

        // For every mode other than 2, the completion text is shown and OK becomes the refresh
        // action; when CopySession.flag is zero, nothing else happens.
        if (this.mode != 2)
        {
            statusLabel.setText(SwitchFlags.getText(encodedStrings[21]));
            statusLabel.setVisible(true);
            if (okListener != null)
            {
                okButton.removeActionListener(okListener);
            }
            // setAction replaces the button's text and enabled state with those of refreshAction.
            okButton.setAction(refreshAction);
            if (cldrFlags == 0)
                return;
        }

        // In mode 2 with a session, the session receives the target field text and sessionName,
        // and OK is disabled so it cannot run again; when CopySession.flag is zero, this ends the
        // method.
        if (session != null)
        {
            session.update(targetField.getText(), sessionName);
            if (okListener != null)
            {
                okButton.removeActionListener(okListener);
            }
            okButton.setEnabled(false);
            if (cldrFlags == 0)
                return;
        }

        // Reached in mode 2 without a session; it shows the completion state like the other modes
        // and then hides the dialog.
        statusLabel.setText(SwitchFlags.getText(encodedStrings[21]));
        statusLabel.setVisible(true);

        if (okListener != null)
        {
            okButton.removeActionListener(okListener);
        }
        okButton.setAction(refreshAction);

        // Hides the dialog without calling finish, so ready stays false and the menu items stay
        // disabled until finish runs.
        this.setVisible(false);

    }

    /**
     * Adds a caller-supplied OK handler and freezes the source and target choices by disabling
     * both browse buttons; keeping the reference lets onComplete remove the handler later.
     */
    public void setOkListener(ActionListener okListener)
    {
        this.okListener = okListener;
        okButton.addActionListener(okListener);

        browseSourceButton.setEnabled(false);
        browseTargetButton.setEnabled(false);

        progressBar.setBorderPainted(true);
        statusLabel.setVisible(false);
    }

    // Accessors used by the listener classes of this package
    static AppContext getApp(FileCopyDialog dialog)
    {
        // These package-level static accessors let the separate listener classes reach the private
        // members and handlers of the dialog passed in.
        return dialog.app;
    }

    static JButton getOkButton(FileCopyDialog dialog)
    {
        return dialog.okButton;
    }

    static void cancelClicked(FileCopyDialog dialog, ActionEvent evt)
    {
        dialog.onCancelClicked(evt);
    }

    static void startClicked(FileCopyDialog dialog, ActionEvent evt)
    {
        dialog.onStartClicked(evt);
    }

    static void sourceBrowseClicked(FileCopyDialog dialog, ActionEvent evt)
    {
        dialog.chooseSourceDirectory(evt);
    }

    static void targetBrowseClicked(FileCopyDialog dialog, ActionEvent evt)
    {
        dialog.chooseTargetFile(evt);
    }

    static void progressChanged(FileCopyDialog dialog, PropertyChangeEvent evt)
    {
        dialog.onProgressChanged(evt);
    }

    /**
     * Created in initComponents, which the constructor calls before any other method touches these
     * components.
     */
    private javax.swing.JButton browseSourceButton;

    private javax.swing.JButton browseTargetButton;

    private javax.swing.JButton cancelButton;

    private javax.swing.JPanel contentPanel;

    private javax.swing.JButton okButton;

    private javax.swing.JProgressBar progressBar;

    private javax.swing.JTextField sourceField;

    private javax.swing.JLabel sourceLabel;

    private javax.swing.JLabel statusLabel;

    private javax.swing.JTextField targetField;

    private javax.swing.JLabel targetLabel;

    private javax.swing.JLabel titleLabel;

    // First stage of the string decoding: a single character is XORed with a fixed key
    private static char[] xorChars(String chipStr)
    {
        // toCharArray returns a fresh array, so changing it leaves the argument untouched. Arrays
        // of two or more characters are returned unchanged.
        char[] tempChars = chipStr.toCharArray();
        int length;

        do
        {
            length = tempChars.length;
            if (length >= 2)
            {
                return tempChars;
            }
        }
        while (length == 0);

        // A single character is XORed with 0x62. For example, 0x41 becomes 0x23.
        tempChars[0] ^= 0x62;
        return tempChars;
    }

    // Second stage of the string decoding: every character is XORed with a five-entry key
    private static String decodeString(char[] tempChars)
    {
        // XORs each character in place with a key chosen by its position modulo 5. Positions 0 to
        // 6 use 74, 83, 97, 95, 98, 74 and 83, so the keys repeat every five characters.
        int index = 0;

        do
        {
            int key;

            switch (index % 5)
            {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 98;
                    break;
            }
            // XOR is its own inverse; for example, a character 97 at position 2 meets key 97 and
            // becomes 0.
            tempChars[index] ^= key;
            index++;
        }
        while (index < tempChars.length);

        // Interning makes equal results share a single String instance.
        return new String(tempChars).intern();
    }

}
