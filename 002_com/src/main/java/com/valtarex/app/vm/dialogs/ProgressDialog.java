package com.valtarex.app.vm.dialogs;

import com.valtarex.util.AppResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * This class provides a dialog with up to three text messages and a progress
 * bar. It provides an easy way to indicate ongoing progress, as well as to
 * provide notices regarding the file and its path.
 */
public class ProgressDialog extends JDialog
{
    Frame m_frame;

    WindowAdapter m_listener;

    private final static String TRACE_CONTEXT = "ProgressDialog";

    String m_title;

    private JButton m_cancelButton;

    private JLabel m_file;
    
    private JLabel m_message;
    
    private JLabel m_path;
    
    private javax.swing.JProgressBar m_progress;
    /**
     * Create the created named dialog with the label passed in
     * 
     * @param frame the dialogs parent frame
     * @param modal indicates whether this dialog is modal or not
     * @param max not used
     */
    public ProgressDialog(java.awt.Frame frame, boolean modal, int max)
    {
        // This constructor ignores max and leaves the cancel button unset, so getCancelButton()
        // returns null and modifyCancelButton() only updates the progress bar.
        super(frame, modal);
        initComponents();
        setResizable(false);
    }

    /**
     * Create the dialog.
     * 
     * @param frame
     * @param title
     * @param message
     * @param path
     * @param cancelText
     */
    public ProgressDialog(Frame frame, String title, String message,
            String path, String cancelText)
    {
        this(frame, title, message, path, "", cancelText, true, true, false);
        setResizable(false);
    }

    /**
     * Create the dialog with messages displayed.
     * 
     * @param frame the parent dialog.
     * @param title dialog title
     * @param message the initial message
     * @param path the file path
     * @param file the file to display
     * @param cancelText the text of the cancel button
     */
    public ProgressDialog(Frame frame, String title, String message,
            String path, String file, String cancelText)
    {
        this(frame, title, message, path, file, cancelText, true, true, false);
        setResizable(false);
    }

    /**
     * Create the dialog with messages displayed. showProgress controls whether
     * the progress bar is shown; showProgress and showFile both reduce the
     * dialog height when false.
     */
    public ProgressDialog(Frame frame, String title, String message,
            String path, String file, String cancelText,
            boolean showProgress, boolean showFile, boolean modalPopup)
    {
        super(frame, title, modalPopup);

        int height;
        int width;
        boolean showFileNumber;

        showFileNumber = showFile;
        initComponents();

        height = 250;
        width = 450;

        // If the path or file label is longer than our width, expand
        // the dialog to fit it, otherwise use the predefined
        // width
        FontMetrics metrics = getFontMetrics(getFont());

        // A width wider than the screen is kept as is; setVisible later pins the left edge at 0 or
        // shifts the dialog left by the overflow.
        int msg_width = SwingUtilities.computeStringWidth(metrics, path);

        // Only path and file are measured, never the message text; for example, a 600-pixel path
        // gives a dialog 600 wide instead of 450.
        if (msg_width > width)
        {
            width = msg_width;
        }

        msg_width = SwingUtilities.computeStringWidth(metrics, file);
        if (msg_width > width)
        {
            width = msg_width;
        }

        // This replaces the DISPOSE_ON_CLOSE set in initComponents, so the window close box does
        // nothing and closing goes through the cancel button.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        if (!showProgress) m_progress.setVisible(false);

        m_frame = frame;
        m_title = title;

        m_message.setText(message);

        // The tooltips show the full path and file name.
        m_path.setText(path);
        m_path.setToolTipText(path);

        m_file.setText(file);
        m_file.setToolTipText(file);

        m_cancelButton = new JButton();

        // A "Cancel" button is placed differently from any other button text
        if (cancelText.equals(AppResourceManager
                .get("Dialog_Cancel")))
        {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            // A left inset of 172 puts the button roughly in the middle of a 450-wide dialog; the
            // else branch pushes it to the right edge with 352.
            gridBagConstraints.insets = new Insets(11, 172, 26, 0);

            getContentPane().add(m_cancelButton, gridBagConstraints);
            m_cancelButton.setHorizontalAlignment(SwingConstants.CENTER);
        }
        else
        {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
            gridBagConstraints.insets = new Insets(11, 352, 26, 0);

            getContentPane().add(m_cancelButton, gridBagConstraints);
        }

        m_cancelButton.setText(cancelText);

        // Reduce the height of the dialog to get rid of the empty
        // labels
        if (!showProgress)
        {
            // Each hidden row removes 60 pixels, so with both hidden the height is 250 - 120 =
            // 130.
            height -= 60;
        }

        if (!showFileNumber)
        {
            height -= 60;
        }

        setSize(width, height);
        setMaximumSize(new Dimension(width, height));

        // pack() sizes the dialog again from the layout's preferred sizes, so the size set just
        // above may not be what is finally shown.
        pack();
    }

    /**
     * Determine whether the dialog will be displayed, and place it on the screen
     * in relation to the parent, if not already displayed.
     * 
     * @param visible indicates whether or not the dialog should be shown.
     */
    public void setVisible(boolean visible)
    {
        // The dialog is centred only when it goes from hidden to shown, so a second
        // setVisible(true) does not move it.
        if (visible && !isVisible())
        {
            Rectangle parentRect = null;
            Dimension screenDimension = Toolkit.getDefaultToolkit()
                    .getScreenSize();

            // With no visible parent frame, the dialog is centred on the whole screen instead.
            if (m_frame != null && m_frame.isVisible())
            {
                parentRect = m_frame.getBounds();
            }
            else
            {
                parentRect = new Rectangle(0, 0, (int) screenDimension
                        .getWidth(), (int) screenDimension.getHeight());
            }

            Rectangle childRect = getBounds();
            // Example: a 1000-wide parent at x=100 and a 450-wide dialog give x = 100 + 275 = 375.
            int x = parentRect.x + (parentRect.width - childRect.width) / 2;
            int y = parentRect.y + (parentRect.height - childRect.height) / 2;

            if (x < 0)
            {
                x = 0;
            }
            else if (x + childRect.width >= screenDimension.getWidth())
            {
                x = (int) screenDimension.getWidth() - childRect.width;
            }

            if (y < 0)
            {
                y = 0;
            }
            else if (y + childRect.height >= screenDimension.getHeight())
            {
                y = (int) screenDimension.getHeight() - childRect.height;
            }

            setLocation(x, y);
        }

        super.setVisible(visible);
    }

    /**
     * Update the progress bar with the current percentage of files copied.
     * 
     * @param value the current percentage of files copied.
     */
    public void updatePercent(int value)
    {
        if (m_progress != null)
        {
            m_progress.setValue(value);
            // The percentage text is painted only from the first update onward.
            m_progress.setStringPainted(true);
        }
    }
    
    public javax.swing.JButton getCancelButton()
    {
        return m_cancelButton;
    }

    public void modifyCancelButton(String message)
    {
        if (m_cancelButton != null)
        {
            m_cancelButton.setText(message);
        }
        // The bar now shows fixed text at value 0 in black without a border, so later
        // updatePercent calls no longer show a percentage.
        m_progress.setString(AppResourceManager.get("VirtualMedia_CreatingImageSucess"));
        m_progress.setValue(0);
        m_progress.setStringPainted(true);
        m_progress.setForeground(Color.black);
        m_progress.setBorderPainted(false);

    }

    private void initComponents()//GEN-BEGIN:initComponents
    {
        java.awt.GridBagConstraints gridBagConstraints;

        pnlData = new javax.swing.JPanel();
        m_message = new javax.swing.JLabel();
        m_path = new javax.swing.JLabel();
        m_file = new javax.swing.JLabel();
        m_progress = new javax.swing.JProgressBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        m_message.setText("Message");
        m_path.setText("Path");
        // The 42x14 size fixes the label height; the layout below gives the width 410, and longer
        // text is cut off, which is why the tooltips carry the full text.
        m_path.setMaximumSize(new java.awt.Dimension(42, 14));
        m_path.setMinimumSize(new java.awt.Dimension(42, 14));
        m_path.setPreferredSize(new java.awt.Dimension(42, 14));
        m_path.setRequestFocusEnabled(false);
        m_file.setText("File");
        m_file.setMaximumSize(new java.awt.Dimension(42, 14));
        m_file.setMinimumSize(new java.awt.Dimension(42, 14));
        m_file.setPreferredSize(new java.awt.Dimension(42, 14));
        GroupLayout jPanel2Layout = new GroupLayout(pnlData);
        pnlData.setLayout(jPanel2Layout);

        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(m_message, GroupLayout.PREFERRED_SIZE, 410, GroupLayout.PREFERRED_SIZE)
                    .addComponent(m_path, GroupLayout.PREFERRED_SIZE, 410, GroupLayout.PREFERRED_SIZE)
                    .addComponent(m_file, GroupLayout.PREFERRED_SIZE, 410, GroupLayout.PREFERRED_SIZE)
                    .addComponent(m_progress, GroupLayout.PREFERRED_SIZE, 410, GroupLayout.PREFERRED_SIZE))	                  
            )
        );
        jPanel2Layout.setVerticalGroup(
			    jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			    .addGroup(jPanel2Layout.createSequentialGroup()
	                .addGap(22, 22, 22)
	                .addComponent(m_message)
	                .addGap(18, 18, 18)
	                .addComponent(m_path, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
	                .addGap(18, 18, 18)
			        .addComponent(m_file, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			        .addGap(27, 27, 27)
			        .addComponent(m_progress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		        );
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
       
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        getContentPane().add(pnlData, gridBagConstraints);

        pack();
    }//GEN-END:initComponents
                                                                
    private javax.swing.JPanel pnlData;

    /**
     * A thread used to simulate progress updates in the dialog.
     */
    public static class thread1 implements Runnable
    {
        ProgressDialog m_dialog;

        public thread1 (ProgressDialog dialog)
        {
            m_dialog = dialog;
        }

        public void run ()
        {
            // This runs 0 to 100 in steps of about 50 ms, roughly five seconds, and calls
            // updatePercent off the event thread.
            for (int i = 0; i <= 100; i++)
            {
                System.out.println("Percent " + i);
                m_dialog.updatePercent(i);

                // Sleep for 50 milliseconds
                try { Thread.sleep(50); }
                catch (InterruptedException e) { }
            }

        }
    }
	
}
