/*
 * Builds and drives the DVR transport toolbar: Open and Record buttons, Play/Pause, Skip Back,
 * Return to Start, Forward, Forward to End, Live, and a time slider. The slider spans either an
 * opened .dvc file or the continuous recording buffer of a live session. User actions become calls
 * on the main controller's client viewer. The results come back as listener callbacks for mode,
 * speed, recording status, frame times and video frames. These callbacks update the shared mode,
 * pause and speed fields, then redraw buttons, slider and labels. Two java.util.Timer tasks run
 * about once a second: one moves the slider and the "behind live" text for the continuous buffer,
 * the other counts and blinks the persistent recording time. Several clicked flags debounce
 * buttons until the next frame/time or mode callback clears them, and setToolbarTitle rebuilds the
 * dialog title from mode and recording flags after most state changes.
 */
package com.valtarex.app.kvm.dvr;

import com.valtarex.api.viewer.RPAPISessionInfo;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.ControllerHandler;
import com.valtarex.app.components.base.FileExtensionFilter;
import com.valtarex.app.components.base.Icons;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.properties.AppProperties;
import com.valtarex.app.ui.UIDVRPlayerListener;
import com.valtarex.app.ui.UIDVRRecorderListener;
import com.valtarex.app.ui.UISessionListenerAdapter;
import com.valtarex.app.ui.UIVideoListenerAdapter;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.Format;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class DVRToolbarPanel extends JPanel implements UIDVRPlayerListener, UIDVRRecorderListener
{
    /**
     * Tag passed to the Trace calls in this class so their log lines can be grouped.
     */
    private static final String TRACE_CONTEXT = "DVRToolbarPanel";
    
    /**
     * Used as the chooser filter for both Open and Record, and appended to recording names that
     * lack it.
     */
    private static final String REC_FILE_EXT = ".dvc";
    // used to specify the max value that forwardXfactor can have
    private static final int MAX_XFACTOR_VALUE = 4;
    
    /**
     * Text shown under the forward buttons; onDVRPlaybackSpeedChanged pairs these four with
     * forwardXFactor 1, 2, 3 and 4.
     */
    private static final String SPEED_10X = "10x";
    private static final String SPEED_20X = "20x";
    private static final String SPEED_30X = "30x";
    private static final String SPEED_60X = "60x";
    
    
    // DVR mode
    private DefaultViewerMainController mainController;
    /**
     * Owning dialog; it supplies the main controller and receives the title built by
     * setToolbarTitle.
     */
    private DVRToolbarDialogController dialogController;
    /**
     * Last mode reported by onDVRPlaybackModeChanged; it starts as LIVE, so slider presses are
     * ignored until playback starts or continuous recording runs.
     */
    private RPConstants.RP_PLAYBACK_MODE eDecoderCurrentMode = RPConstants.RP_PLAYBACK_MODE.LIVE ;
    /**
     * Null until the first mode callback; onDVRUpdateUI compares it with PLAYBACK_END.
     */
    private RPConstants.RP_PLAYBACK_STATUS ePlaybackStatus;
    /**
     * Last recording status; startPersRecTimer reads it to tell a recording merged with the
     * continuous buffer from a fresh one.
     */
    private RPConstants.RP_RECORDING_STATUS eRecordingStatus;
    private RPAPISessionInfo sessionInfo;
    /**
     * Holds either the start location read from persistent data or the file picked in the Open or
     * Record chooser.
     */
    private File m_lastDirectory;
    
    /**
     * Slider timer used while continuous recording runs; non-null means running. startTimer only
     * creates one when it is null, so callers stop it first to restart it.
     */
    private Timer sliderTimer;
    /**
     * Timer for the persistent recording duration, with the same rule that null means stopped.
     */
    private Timer persRecTimer;
    /**
     * Origin in milliseconds for slider positions: the buffer start from onDVRFrameAndTimeUpdate,
     * or the first chunk time in continuous playback. updateTimeStamp subtracts it from each
     * timestamp.
     */
    private long playbackStartTime;
    /**
     * Seconds the shown position lies behind the live end of the continuous buffer, displayed with
     * a leading minus sign.
     */
    private int playbackCurrentTime;
    /**
     * Whole seconds from playbackStartTime to the last accepted timestamp; m_prevTime keeps the
     * previous value, and -1 forces the next timestamp to redraw.
     */
    private int m_frameTime = 0;
    private int m_prevTime = -1;
    
    /**
     * Fast-forward step from 0 (none) up to MAX_XFACTOR_VALUE; values 1 to 4 match 10x, 20x, 30x
     * and 60x in onDVRPlaybackSpeedChanged.
     */
    private int forwardXFactor = 0;
    /**
     * Seconds shown in the recording duration label; each tick increments it before formatting, so
     * it is kept one below the value the next tick should display.
     */
    private int m_persRecTime = 0;
    /**
     * Alternates between 0 and 1 on each recording tick to switch the record icon back and forth.
     */
    private int m_RecordFlashId = 0;
    /**
     * Slider maximum, in seconds, at the moment the live session was paused; used to seed
     * playbackCurrentTime.
     */
    private int m_liveSessionPauseTime;
    
    /**
     * Name of the opened file, used in the title and in setRecordedMode; showLiveMode clears it.
     */
    private String persPlaybackFileName = null;
    /**
     * Name of the file being recorded, shown in the title while recording runs.
     */
    private String persRecordingFileName = null;
    private boolean bForward = false;
    /**
     * True while playback is treated as paused; set by the play/pause handler, speed callbacks and
     * updatePlayPauseButton.
     */
    private boolean bPauseVideo = false ;
    private boolean bSliderAdjustedManually = false ;
    /**
     * Set by a drag; a mouse release seeks only when it is set, so plain clicks are handled by the
     * press handler alone.
     */
    private boolean bMouseDragged = false;
    /**
     * Whether the continuous buffer is recording; it allows slider seeking in live mode and gates
     * the slider timer task.
     */
    private boolean bContinuousRecordInProgress = false;
    private boolean bPersistentRecordInProgress = false;
    private boolean bPrevContRecStatus = false;
    private boolean  bStallMode = false;
    /**
     * Set once a reconnect fails in the admin console; it keeps Live disabled and freezes slider
     * maximum updates. No code in this class clears it.
     */
    private boolean bReconnectFailed = false;
    /**
     * Debounce flags: each is set when its button fires and cleared by onDVRFrameAndTimeUpdate or
     * onDVRPlaybackModeChanged, so repeated clicks before the player answers are ignored.
     */
    private boolean bSkipBackClicked = false;
    private boolean bRetStartClicked = false;
    private boolean bForwardEndClicked = false;
    private boolean bSliderClicked = false;
    /**
     * True from pausing the live session until another control or the slider is used; while set,
     * Skip Back uses the playing step-back, and a PAUSED speed callback disables Play/Pause.
     */
    private boolean bPauseLiveSession = false;
    /**
     * Set to false by onDVRUpdateUI(false); while false, frame timestamps, slider values from
     * callbacks, the pause-after-frame step and the REGULAR speed button update are skipped.
     */
    private boolean bUpdateUI = true;
    /**
     * Asks onVideoFrameCompleted to pause again once the first frame after a seek has rendered, so
     * seeking while paused shows the new frame and stays paused.
     */
    private boolean bPauseAfterFirstFrame = false;
    
    
    
    /**
     * Needs the dialog controller's main controller to be ready, since listener registration and
     * the session info lookup happen here, before the widgets exist. The session listener for
     * reconnect failures is only added outside DVR player mode.
     */
    public DVRToolbarPanel(DVRToolbarDialogController dialogController)
    {
        this.dialogController = dialogController;
        mainController = this.dialogController.getMainController();
        mainController.getUISession().addUIDVRPlayerListener(this);
        mainController.getUISession().addUIDVRRecorderListener(this);
        mainController.getUISession().addUIVideoListener(new PlayerVideoListener());
        sessionInfo = mainController.getClientViewer().getSessionInformation();
        initComponents();
    
        // Grey background for the read-only date field; the three labels are blanked so no time or
        // speed shows until recording or playback reports one.
        txtRecDate.setBackground(new Color(240,240,240));
        lblPersRecTime.setText("");
        lblRecord.setText("");
        lblForwardSpeed.setText("");
        // Record stays visible only when CMDUtil reports recorder support.
        if(!CMDUtil.isDVRRecorderSupported())
        {
            btnRecord.setVisible(false);
        }
        // In DVR player mode both Live and Record are hidden, and the session listener below is
        // not registered.
        if(mainController.isDVRPlayerMode())
        {
            btnLive.setVisible(false);
            btnRecord.setVisible(false);
        }
        else
        {
            // DVR mode Admin Console
            mainController.getUISession().addUISessionListener(new PlayerKVMSessionListener());
        }
        // Starts with the transport buttons disabled and an empty slider; a later mode or
        // recording callback enables them.
        resetControls();
        setToolbarTitle();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        pnlButtons = new JPanel();
        btnOpen = new JButton();
        btnRetStart = new JButton();
        btnSkipBack = new JButton();
        btnPlayPause = new JButton();
        btnForward = new JButton();
        btnForwardEnd = new JButton();
        btnLive = new JButton();
        btnRecord = new JButton();
        lblForwardSpeed = new JLabel();
        txtRecDate = new JTextField();
        pnlScrollbar = new JPanel();
        liveSlider = new JSlider();
        lblRecordEndTime = new JLabel();
        lblRecStartTime = new JLabel();
        lblPersRecTime = new JLabel();
        lblRecord = new JLabel();
        lblRecCurrentTime = new JLabel();

        pnlButtons.setBorder(BorderFactory.createEtchedBorder());
        pnlButtons.setMinimumSize(new Dimension(630, 68));
        pnlButtons.setPreferredSize(new Dimension(630, 64));

        // Icons are loaded from the classpath; the buttons are non-focusable, so clicking them
        // leaves keyboard focus where it was.
        btnOpen.setIcon(new ImageIcon(getClass().getResource("/com/valtarex/app/components/base/images/file_open.png"))); // NOI18N
        btnOpen.setToolTipText(AppResourceManager.get("DVR_Open_ToolTip"));
        btnOpen.setFocusable(false);
        btnOpen.setHorizontalTextPosition(SwingConstants.CENTER);
        btnOpen.setPreferredSize(new Dimension(40, 25));
        btnOpen.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOpenActionPerformed(evt);
            }
        });

        btnRetStart.setIcon(new ImageIcon(getClass().getResource("/com/valtarex/app/components/base/images/Rewind.png"))); // NOI18N
        btnRetStart.setToolTipText(AppResourceManager.get("DVR_Ret_Start_ToolTip"));
        btnRetStart.setFocusable(false);
        btnRetStart.setHorizontalTextPosition(SwingConstants.CENTER);
        btnRetStart.setMaximumSize(new Dimension(30, 25));
        btnRetStart.setMinimumSize(new Dimension(30, 25));
        btnRetStart.setPreferredSize(new Dimension(40, 25));
        btnRetStart.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnRetStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRetStartActionPerformed(evt);
            }
        });

        btnSkipBack.setIcon(new ImageIcon(getClass().getResource("/com/valtarex/app/components/base/images/Skipback.png"))); // NOI18N
        btnSkipBack.setToolTipText(AppResourceManager.get("DVR_Skipback_ToolTip"));
        btnSkipBack.setFocusable(false);
        btnSkipBack.setHorizontalTextPosition(SwingConstants.CENTER);
        btnSkipBack.setPreferredSize(new Dimension(40, 25));
        btnSkipBack.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnSkipBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSkipBackActionPerformed(evt);
            }
        });

        btnPlayPause.setIcon(new ImageIcon(getClass().getResource("/com/valtarex/app/components/base/images/pause.png"))); // NOI18N
        btnPlayPause.setToolTipText(AppResourceManager.get("DVR_Pause_ToolTip"));
        btnPlayPause.setPreferredSize(new Dimension(40, 25));
        btnPlayPause.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPlayPauseActionPerformed(evt);
            }
        });

        btnForward.setIcon(new ImageIcon(getClass().getResource("/com/valtarex/app/components/base/images/StepForward.png"))); // NOI18N
        btnForward.setToolTipText(AppResourceManager.get("DVR_StepForward_ToolTip"));
        btnForward.setFocusable(false);
        btnForward.setHorizontalTextPosition(SwingConstants.CENTER);
        btnForward.setPreferredSize(new Dimension(40, 25));
        btnForward.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnForwardActionPerformed(evt);
            }
        });

        btnForwardEnd.setIcon(new ImageIcon(getClass().getResource("/com/valtarex/app/components/base/images/forwardEnd.png"))); // NOI18N
        btnForwardEnd.setToolTipText(AppResourceManager.get("DVR_Forward_ToolTip"));
        btnForwardEnd.setFocusable(false);
        btnForwardEnd.setHorizontalTextPosition(SwingConstants.CENTER);
        btnForwardEnd.setPreferredSize(new Dimension(40, 25));
        btnForwardEnd.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnForwardEnd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnForwardEndActionPerformed(evt);
            }
        });

        btnLive.setIcon(new ImageIcon(getClass().getResource("/com/valtarex/app/components/base/images/live.png"))); // NOI18N
        btnLive.setToolTipText(AppResourceManager.get("DVR_Live_ToolTip"));
        btnLive.setMargin(new Insets(1, 14, 4, 14));
        btnLive.setPreferredSize(new Dimension(40, 25));
        btnLive.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnLiveActionPerformed(evt);
            }
        });

        btnRecord.setIcon(new ImageIcon(getClass().getResource("/com/valtarex/app/components/base/images/record.png"))); // NOI18N
        btnRecord.setToolTipText(AppResourceManager.get("DVR_Start_Recording_ToolTip"));
        btnRecord.setPreferredSize(new Dimension(40, 25));
        btnRecord.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRecordActionPerformed(evt);
            }
        });

        // Bold speed label; the initial 10x text is blanked in the constructor and later set by
        // speed callbacks.
        lblForwardSpeed.setFont(lblForwardSpeed.getFont().deriveFont(lblForwardSpeed.getFont().getStyle() | Font.BOLD));
        lblForwardSpeed.setText(SPEED_10X);

        txtRecDate.setEditable(false);
        txtRecDate.setHorizontalAlignment(JTextField.CENTER);

        // The speed label shares a column with Forward, Forward End and Live, and sits beneath
        // them through the vertical group.
        GroupLayout pnlButtonsLayout = new GroupLayout(pnlButtons);
        pnlButtons.setLayout(pnlButtonsLayout);
        pnlButtonsLayout.setHorizontalGroup(
                pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlButtonsLayout.createSequentialGroup()
                        .addGap(15, 15, 15)
                        .addComponent(btnOpen, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(15, 15, 15)
                        .addComponent(txtRecDate, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE)
                        .addGap(15, 15, 15)
                        .addComponent(btnRetStart, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(15, 15, 15)
                        .addComponent(btnSkipBack, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(15, 15, 15)
                        .addComponent(btnPlayPause, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(15, 15, 15)
                        .addComponent(btnRecord, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(15, 15, 15)
                        .addGroup(pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(pnlButtonsLayout.createSequentialGroup()
                                        .addGap(10, 10, 10)
                                        .addComponent(lblForwardSpeed))
                                .addGroup(pnlButtonsLayout.createSequentialGroup()
                                        .addComponent(btnForward, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addGap(15, 15, 15)
                                        .addComponent(btnForwardEnd, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addGap(15, 15, 15)
                                        .addComponent(btnLive, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                        .addGap(15, 15, 15))
        );
        pnlButtonsLayout.setVerticalGroup(
                pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlButtonsLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addGroup(pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(btnOpen, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                .addComponent(btnRetStart, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                .addComponent(btnSkipBack, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                .addComponent(btnPlayPause, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                .addComponent(btnRecord, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                .addComponent(btnForward, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                .addComponent(btnForwardEnd, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                .addComponent(btnLive, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                .addComponent(txtRecDate))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblForwardSpeed)
                        .addContainerGap(12, Short.MAX_VALUE))
        );

        pnlScrollbar.setToolTipText("");

        // A maximum of 0 leaves a single-position slider; resetControls and btnOpen return to it
        // before new data arrives. Slider values are whole seconds from playbackStartTime.
        liveSlider.setMaximum(0);
        liveSlider.setPaintTicks(true);
        liveSlider.setMaximumSize(new Dimension(260, 31));
        liveSlider.setMinimumSize(new Dimension(260, 31));
        liveSlider.setOpaque(false);
        liveSlider.setPreferredSize(new Dimension(260, 31));
        // A press seeks to the clicked point, a release seeks only after a drag, and a drag only
        // marks the gesture.
        liveSlider.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                liveSliderMouseReleased(evt);
            }
            @Override
            public void mousePressed(MouseEvent evt) {
                liveSliderMousePressed(evt);
            }
        });
        liveSlider.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent evt) {
                liveSliderMouseDragged(evt);
            }
        });

        lblRecordEndTime.setHorizontalAlignment(SwingConstants.LEFT);

        lblRecStartTime.setHorizontalAlignment(SwingConstants.RIGHT);

        // Red bold text for the recording duration counter filled by PersRecordingTimeUpdateTask.
        lblPersRecTime.setFont(new Font("Tahoma", Font.BOLD, 11)); // NOI18N
        lblPersRecTime.setForeground(new Color(255, 0, 0));
        lblPersRecTime.setText("00:00s");

        lblRecord.setText(AppResourceManager.get("DVR_Record_Duration"));

        lblRecCurrentTime.setText("00:00");

        // The start time sits left of the slider and the end time right of it, the current time
        // goes under it, and the recording duration runs along the bottom.
        GroupLayout pnlScrollbarLayout = new GroupLayout(pnlScrollbar);
        pnlScrollbar.setLayout(pnlScrollbarLayout);
        pnlScrollbarLayout.setHorizontalGroup(
                pnlScrollbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, pnlScrollbarLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lblRecCurrentTime)
                        .addGap(307, 307, 307))
                .addGroup(pnlScrollbarLayout.createSequentialGroup()
                        .addGroup(pnlScrollbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(pnlScrollbarLayout.createSequentialGroup()
                                        .addComponent(lblRecStartTime, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(liveSlider, GroupLayout.PREFERRED_SIZE, 460, GroupLayout.PREFERRED_SIZE)
                                        .addGap(5, 5, 5)
                                        .addComponent(lblRecordEndTime, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                .addGroup(pnlScrollbarLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(lblRecord)
                                        .addGap(18, 18, 18)
                                        .addComponent(lblPersRecTime)))
                        .addContainerGap())
        );
        pnlScrollbarLayout.setVerticalGroup(
                pnlScrollbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlScrollbarLayout.createSequentialGroup()
                        .addGroup(pnlScrollbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(lblRecordEndTime, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblRecStartTime, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                                .addComponent(liveSlider, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblRecCurrentTime)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                .addGroup(pnlScrollbarLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblRecord)
                                        .addComponent(lblPersRecTime))
                                        .addContainerGap())
        );
        
        // Stacks the button panel above the slider panel; the slider panel stretches to the full
        // width.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addComponent(pnlButtons, GroupLayout.PREFERRED_SIZE, 633, GroupLayout.PREFERRED_SIZE)
                        .addGap(8, 8, 8))
                .addComponent(pnlScrollbar, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGap(17, 17, 17)
                        .addComponent(pnlButtons, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pnlScrollbar, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0))
        );
    }

    /**
     * Opens a .dvc file for playback on a later event-queue turn. On approval it keeps the file
     * name for the title, saves the path for the next chooser, resets slider and frame counters,
     * and asks the viewer to play the file. A non-success return code resets the controls and
     * shows an error; in the admin console it then returns to live.
     */
    private void btnOpenActionPerformed(ActionEvent evt) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                bSliderAdjustedManually = false;
                bSliderClicked = false;
                String strDir = AppProperties.getPersistentData("DVR_PLAYBACK_LAST_DIRECTORY_PATH", "");
                m_lastDirectory = new File(strDir);
                JFileChooser open = new JFileChooser();
                open.setCurrentDirectory(m_lastDirectory);
                open.setMultiSelectionEnabled(false);
                open.setFileFilter(new FileExtensionFilter(REC_FILE_EXT, AppResourceManager.get("DVR_Playback_Files")));
                int option = open.showOpenDialog(mainController.getMainFrame());
                // m_lastDirectory now holds the chosen file, or null on cancel, which leaves
                // strFile empty and skips the rest.
                m_lastDirectory = (option == JFileChooser.APPROVE_OPTION) ? open.getSelectedFile() : null;
        
                String strFile = "";
                if(m_lastDirectory != null)
                {
                    strFile = m_lastDirectory.getAbsolutePath();
                    persPlaybackFileName = m_lastDirectory.getName();
                    setToolbarTitle();
                }   
                
                if (strFile != null && strFile.length() > 0)
                {
                    Trace.logInfo(TRACE_CONTEXT,"FilePath::"+ strFile);
                    // The chosen file's full path is stored under this key, and both choosers read
                    // it back as their start location.
                    AppProperties.savePersistentData("DVR_PLAYBACK_LAST_DIRECTORY_PATH", m_lastDirectory.getAbsolutePath());
                    try
                    {
                        PropertyManager.setProperty("PLAYBACK_URL", strFile);
                        
                        // Resetting the maximum and value, and setting m_prevTime to -1, makes the
                        // first timestamp of the new file redraw even when it falls on the same
                        // second as the old position.
                        liveSlider.setMaximum(0);
                        liveSlider.setValue(0);
                        m_frameTime = 0;
                        m_prevTime = -1;
                        if(mainController.getClientViewer().playDVRPersitantFile(strFile, false) != RPConstants.RP_RET_CODE.RET_SUCCESS)
                        {
                            resetControls();
                            // Live is offered again only when the failed open left a playback
                            // mode, in the admin console, with no failed reconnect.
                            if(eDecoderCurrentMode != RPConstants.RP_PLAYBACK_MODE.LIVE 
                                    && !mainController.isDVRPlayerMode() 
                                    && !bReconnectFailed)
                            {
                                btnLive.setEnabled(true);
                                btnLive.setVisible(true);
                            }
                            String strMessage = AppResourceManager.get("DVR_Player_Invalid_File");
                            String strTitle = AppResourceManager.get("DVR_Title");
                            JOptionPane.showMessageDialog(mainController.getMainFrame(), strMessage, strTitle, JOptionPane.ERROR_MESSAGE);
                            if(!mainController.isDVRPlayerMode())
                            {
                                // DVR Mode Admin  Console
                                mainController.getClientViewer().setDVRGotoLive();
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // Exceptions from the property or viewer calls are only printed; the
                        // controls stay as they were.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Jumps to the start. In persistent playback it seeks to the beginning, makes sure Play/Pause
     * is enabled and puts the thumb at 0. In continuous playback it marks the video paused and
     * asks the viewer to play the buffer from its beginning. Both paths re-enable the forward
     * buttons, which reaching the end disables.
     */
    private void btnRetStartActionPerformed(ActionEvent evt) {
        bPauseLiveSession = false;
        bSliderClicked = false;
        if(!bRetStartClicked)
        {
            bRetStartClicked = true;
            bSliderAdjustedManually = false;
            Trace.logInfo(TRACE_CONTEXT, "bPauseVideo::" + bPauseVideo + " forwardXFactor::" + forwardXFactor);
            if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.PERSISTENT_PLAYBACK)
            {
                // Clears the old position text; the next frame/time callback refills it.
                liveSlider.setToolTipText(null);
                lblRecCurrentTime.setText("");
                
                if(bPauseVideo)
                {
                    // in pause mode
                    bPauseVideo = true;
                    mainController.getClientViewer().setDVRGotoBegin();
                    if(!btnPlayPause.isEnabled())
                        btnPlayPause.setEnabled(true);
                    if(liveSlider.getValue() != 0)
                        liveSlider.setValue(0);
                }
                else
                {
                    // in play mode
                    if(!btnPlayPause.isEnabled())
                    {
                        bPauseVideo = true;
                        btnPlayPause.setEnabled(true);
                    }
                    mainController.getClientViewer().setDVRGotoBegin();
                    if(!btnPlayPause.isEnabled())
                        btnPlayPause.setEnabled(true);
                    if(liveSlider.getValue() != 0)
                        liveSlider.setValue(0);
                }
            }
            else
            {
                // Continuous Playback
                bPauseVideo = true;
                mainController.getClientViewer().setDVRPlayFromBegin();
            }
            btnForwardEnd.setEnabled(true);
            btnForward.setEnabled(true);
        }
    }

    /**
     * Steps back and clears any fast-forward speed. While paused, except for a paused live
     * session, it asks for a single step back. Otherwise it ends the paused-live state, uses the
     * playing step-back and enables Forward.
     */
    private void btnSkipBackActionPerformed(ActionEvent evt) {
        bSliderClicked = false;
        if(!bSkipBackClicked)
        {
            bSkipBackClicked = true;
            bForward = false;
            bSliderAdjustedManually = false;
            forwardXFactor = 0;
            Trace.logInfo(TRACE_CONTEXT, "btnSkipBack::bPauseVideo::"+ bPauseVideo);
            
            if(bPauseVideo && !bPauseLiveSession)
            {
                mainController.getClientViewer().setDVRStepBack();
            }
            else
            {
                {
                    bPauseLiveSession = false;
                    mainController.getClientViewer().setDVRPlayStepBack();
                    btnForward.setEnabled(true);
                }
            }
        }
    }

    /**
     * In LIVE it pauses the live session at the current buffer end; for example, a slider maximum
     * of 120 s gives pauseLiveSession(120000). In other modes it toggles between setDVRPause and
     * setDVRPlay. The icon and tooltip are not changed here but by updatePlayPauseButton when the
     * speed callback arrives.
     */
    private void btnPlayPauseActionPerformed(ActionEvent evt) {
        bSliderClicked = false;
        if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.LIVE)
        {
            Trace.logInfo(TRACE_CONTEXT, "Pause Live sesion :: ");
            // A zero here lets the slider timer seed the behind-live counter from
            // m_liveSessionPauseTime on its next tick.
            playbackCurrentTime = 0;
            m_liveSessionPauseTime = liveSlider.getMaximum();
            bPauseVideo = true;
            mainController.getClientViewer().pauseLiveSession(m_liveSessionPauseTime * 1000);
            bPauseLiveSession = true;
        }
        else
        {
            // The paused state is read from the button itself: the icon installed by
            // updatePlayPauseButton(true) marks it paused. The comparison is by reference, so it
            // matches only when Icons.getIcon returns the same instance.
            if(btnPlayPause.getIcon() == Icons.getIcon(9))
                bPauseVideo = true;
            // Playback mode
            if (bPauseVideo == false)
            {
                //Pause playback
                forwardXFactor = 0;
                bPauseVideo = true;
                lblForwardSpeed.setText("");
                Trace.logInfo(TRACE_CONTEXT, "btnPlayPauseAction::liveSlider.getValue() "+ liveSlider.getValue());
                mainController.getClientViewer().setDVRPause();
            }
            else
            {
                bPauseVideo = false;
                bSliderAdjustedManually = false;
                mainController.getClientViewer().setDVRPlay();
            }
        }
    }

    /**
     * Each click raises the speed one step and wraps: 0 becomes 1, 3 becomes 4, 4 becomes 1. It
     * resumes play and shows the pause icon if playback was paused. The speed label is set later
     * by onDVRPlaybackSpeedChanged.
     */
    private void btnForwardActionPerformed(ActionEvent evt) {
        bSliderClicked = false;
        bSliderAdjustedManually = false;
        bPauseLiveSession = false;
        bForward = true;
        if(forwardXFactor < MAX_XFACTOR_VALUE)
            forwardXFactor++;
        else
            forwardXFactor = 1;
        if(bPauseVideo)
        {
            btnPlayPause.setToolTipText(AppResourceManager.get("DVR_Pause_ToolTip"));
            btnPlayPause.setIcon(Icons.getIcon(10));
        }
        bPauseVideo = false; 
        mainController.getClientViewer().setDVRFastForward(forwardXFactor);
    }

    /**
     * Debounced jump to the end with the fast-forward step cleared.
     */
    private void btnForwardEndActionPerformed(ActionEvent evt) {
        bSliderClicked = false;
        bPauseLiveSession = false;
        if(!bForwardEndClicked)
        {
            bForwardEndClicked = true;
            bSliderAdjustedManually = false;
            forwardXFactor = 0;
            mainController.getClientViewer().setDVRGotoEnd();   
        }
    }

    private void btnLiveActionPerformed(ActionEvent evt) {
        bPauseLiveSession = false; 
        showLiveMode();
    }

    /**
     * Starts or stops a persistent recording depending on bPersistentRecordInProgress, which only
     * the recorder callback and reconnect failure change. Starting asks for a file, adds the .dvc
     * extension when needed, confirms overwrites and passes the size limit to the viewer.
     */
    private void btnRecordActionPerformed(ActionEvent evt) {
        bSliderClicked = false;
        if(!bPersistentRecordInProgress)
        {
            String strDir = AppProperties.getPersistentData("DVR_PLAYBACK_LAST_DIRECTORY_PATH", "");
            m_lastDirectory = new File(strDir);
            
            JFileChooser filechooser = new JFileChooser();
            filechooser.setCurrentDirectory(m_lastDirectory);
            filechooser.setFileFilter(new FileExtensionFilter(REC_FILE_EXT, AppResourceManager.get("DVR_Playback_Files")));
            filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int option = filechooser.showSaveDialog(mainController.getMainFrame());
            if (option == JFileChooser.APPROVE_OPTION)
            {
                File baseFile = filechooser.getSelectedFile();
                String strFile = baseFile.getAbsolutePath();
    
                // The lowercased copy is used only for the extension test; the path passed on
                // keeps the typed case.
                String filename = strFile;
                if (filename != null)
                    filename = filename.toLowerCase();
                boolean bExtFound = false;
                if (filechooser.getFileFilter().getDescription().equalsIgnoreCase(AppResourceManager.get("DVR_Playback_Files")))
                {
                    String ext = "";
                    // The extension counts only when ".dvc" ends the name, and only while the .dvc
                    // filter is selected. "clip.DVC" passes; "clip.dvc.bak" becomes
                    // "clip.dvc.bak.dvc".
                    if (filename != null && filename.lastIndexOf(REC_FILE_EXT) > -1)
                    {
                        ext = filename.substring((filename.lastIndexOf(REC_FILE_EXT)));
                        if (ext != null && ext.equalsIgnoreCase(REC_FILE_EXT))
                        {
                            bExtFound = true;
                        }   
                    }
                    if (bExtFound != true)
                    {
                        strFile = strFile + REC_FILE_EXT;
                        baseFile = new File(strFile);
                    }
                }
                Trace.logInfo(TRACE_CONTEXT, " Persistent File Name::" + strFile);
                
                // Set before the overwrite prompt, so declining the prompt still leaves this name
                // stored.
                persRecordingFileName = baseFile.getName();
                // to check the file is already exist, if yes dialog will come for overriding.
                if (baseFile.exists())
                {
                    String persFileName = baseFile.getName();
                    String strMessage = persFileName + " " + AppResourceManager.get("DVR_Record_File_Exist");
                    String strTitle = AppResourceManager.get("DVR_Recording_Title");
                    int choise = JOptionPane.showConfirmDialog(mainController.getMainFrame(), strMessage, strTitle, JOptionPane.YES_NO_OPTION);
                    // No returns without recording; Yes deletes the old file before recording
                    // starts.
                    if(choise != JOptionPane.YES_OPTION)
                        return;
                    baseFile.delete();
                }
                // The property is read as megabytes; for example, 1000 becomes 1,048,576,000
                // bytes.
                long maxFileSize = Long.parseLong((String)PropertyManager.getProperty("MAX_PERSISTENT_FILE_SIZE", Integer.valueOf(1000)));
                maxFileSize *= (1048576L); // Converting to Bytes
                mainController.getClientViewer().setDVRPersistantRecordStart(strFile, maxFileSize);
                // Only the tooltip switches to stop here; the flag and the blinking icon follow
                // the RECORDING_STARTED callback.
                btnRecord.setToolTipText(AppResourceManager.get("DVR_Stop_Recording_ToolTip"));
            }
        }
        else
        {
            mainController.getClientViewer().setDVRPersistantRecordStop();
        }
    }

    /**
     * Acts only after a drag. Outside persistent playback, a thumb dropped at 0 plays the buffer
     * from its start, and one dropped at the maximum returns to live. Any other value seeks to
     * value × 1000 ms, so 45 becomes 45000. If Play/Pause was already enabled, or UI updates are
     * off while paused, the seek is followed by a pause after the first frame.
     */
    private void liveSliderMouseReleased(MouseEvent evt) {
        if(bMouseDragged)
        {
            bPauseLiveSession = false;
            bMouseDragged = false;
            bSliderAdjustedManually = true ;
            int sliderNewValue = liveSlider.getValue();
            if(bUpdateUI && !btnPlayPause.isEnabled())
                btnPlayPause.setEnabled(true);
            else 
            {
                if(bPauseVideo)
                    bPauseAfterFirstFrame = true;
            }
            if(eDecoderCurrentMode != RPConstants.RP_PLAYBACK_MODE.PERSISTENT_PLAYBACK)
            {
                Trace.logInfo(TRACE_CONTEXT, "mouseReleased sliderNewValue..::"+liveSlider.getValue()+" getMaximum::"+liveSlider.getMaximum());
                if (sliderNewValue == 0)
                {
                    bPauseAfterFirstFrame = false;
                    mainController.getClientViewer().setDVRPlayFromBegin();
                    return;
                }
                else if (sliderNewValue == liveSlider.getMaximum())
                {
                    bPauseAfterFirstFrame = false;
                    mainController.getClientViewer().setDVRGotoLive();
                    return;
                }
            }
            lblForwardSpeed.setText("");
            liveSlider.setValue(sliderNewValue);
            mainController.getClientViewer().setDVRGotoTime(sliderNewValue * 1000);
        }
    }

    /**
     * Live mode with no continuous buffer has nothing to seek, so the drag is not marked and the
     * release does nothing.
     */
    private void liveSliderMouseDragged(MouseEvent evt) {
        liveSlider.setToolTipText(null);
        lblRecCurrentTime.setText("");
        bPauseLiveSession = false;
        if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.LIVE && !bContinuousRecordInProgress)
            bMouseDragged = false;
        else
            bMouseDragged = true;
    }

    /**
     * Click-to-seek. The x position maps linearly over the slider's full width: width 460, x 115
     * and range 0..200 give 0.25 × 200 = 50 s. Presses are ignored in live mode without continuous
     * recording.
     */
    private void liveSliderMousePressed(MouseEvent evt) {
        Trace.logInfo(TRACE_CONTEXT, "mousePressed...bSliderClicked::"+ bSliderClicked +" bUpdateUI::"+ bUpdateUI +" bPauseAfterFirstFrame::"+ bPauseAfterFirstFrame);
        if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.LIVE && !bContinuousRecordInProgress)
            return;
        bPauseLiveSession = false;
        bPauseAfterFirstFrame = false;
        bMouseDragged = false;
        bSliderAdjustedManually = true ;
        liveSlider.setToolTipText(null);
        lblRecCurrentTime.setText("");
        
        double clickValue = ((double)evt.getPoint().x / liveSlider.getWidth());
        double dg = (liveSlider.getMaximum() - liveSlider.getMinimum()) * clickValue;
        int pos = (int)(liveSlider.getMinimum() + dg);
        int sliderValue = pos;
        Trace.logInfo(TRACE_CONTEXT, "mouseClicked Slider Value::"+ liveSlider.getValue() +" Slider Value for Pos::"+pos +" bPauseVideo::"+ bPauseVideo);

        if(!btnPlayPause.isEnabled())
            btnPlayPause.setEnabled(true);
        // A button still showing the play icon means paused, which decides below whether to
        // re-pause after the seek.
        if(btnPlayPause.getIcon() == Icons.getIcon(9))
            bPauseVideo = true;
        // The same 0 and maximum shortcuts as the release handler, taken before the general seek.
        if(eDecoderCurrentMode != RPConstants.RP_PLAYBACK_MODE.PERSISTENT_PLAYBACK)
        {
            liveSlider.setValue(sliderValue);
            if (sliderValue == 0)
            {
                bPauseAfterFirstFrame = false;
                mainController.getClientViewer().setDVRPlayFromBegin();
                return;
            }
            else if (sliderValue == liveSlider.getMaximum())
            {
                bPauseAfterFirstFrame = false;
                mainController.getClientViewer().setDVRGotoLive();
                return;
            }
        }
        lblForwardSpeed.setText("");
        liveSlider.setValue(sliderValue);
        // While paused, the video pauses again once the seeked frame has rendered.
        if(bPauseVideo)
            bPauseAfterFirstFrame = true ;
        Trace.logInfo(TRACE_CONTEXT, "mouseClicked Slider Value::"+ sliderValue + " bPauseAfterFirstFrame::"+ bPauseAfterFirstFrame);
        mainController.getClientViewer().setDVRGotoTime(sliderValue * 1000);
    }

    // Variables declaration
    private JButton btnForward;
    private JButton btnForwardEnd;
    private JButton btnLive;
    private JButton btnOpen;
    private JButton btnPlayPause;
    private JButton btnRecord;
    private JButton btnRetStart;
    private JButton btnSkipBack;
    private JLabel lblForwardSpeed;
    private JLabel lblPersRecTime;
    private JLabel lblRecCurrentTime;
    private JLabel lblRecStartTime;
    private JLabel lblRecord;
    private JLabel lblRecordEndTime;
    private JSlider liveSlider;
    private JPanel pnlButtons;
    private JPanel pnlScrollbar;
    private JTextField txtRecDate;
    // End of variables declaration
    
    protected void showLiveMode()
    {
        // Clears the playback file name so later titles stop naming it; the mode callback then
        // updates buttons and title.
        bSliderAdjustedManually = false ;
        persPlaybackFileName = null;
        forwardXFactor = 0;
        mainController.getClientViewer().setDVRGotoLive();
    }
    
    protected String getLocalFileName()
    {
        return persPlaybackFileName;
    }
    
    protected void setLocalFileName(String fileName)
    {
        persPlaybackFileName = fileName;
    }
    
    /**
     * Clears the times, empties the slider and disables every transport button. The counters go
     * back to their start values so the next timestamp redraws. Return to Start and Skip Back stay
     * usable while continuous recording runs, because its buffer can still be replayed.
     */
    protected void resetControls()
    {
        Trace.logInfo(TRACE_CONTEXT,"resetControls");
        txtRecDate.setText("");
        lblRecordEndTime.setText("");
        lblRecStartTime.setText("");
        liveSlider.setMaximum(0);
        liveSlider.setToolTipText("");
        lblRecCurrentTime.setText("");
        
        playbackStartTime = 0;
        m_frameTime = 0;
        m_prevTime = -1;
        bPauseVideo = false;
        bForward = true;
        forwardXFactor = 0;
        
        btnRetStart.setEnabled(false);
        btnSkipBack.setEnabled(false);
        btnPlayPause.setEnabled(false);
        btnForward.setEnabled(false);
        btnForwardEnd.setEnabled(false);
        btnLive.setEnabled(false);
        if(bContinuousRecordInProgress)
        {
            btnRetStart.setEnabled(true);
            btnSkipBack.setEnabled(true);
        }    
    }
    
    /**
     * Does nothing if the timer already runs. For a merged recording the count starts from the
     * buffered continuous time: with 30 s buffered, m_persRecTime becomes 29 and the first tick
     * shows 30 s. A fresh recording starts at -1, so the first tick shows 0.
     */
    private void startPersRecTimer()
    {
        if(persRecTimer == null)
        {
            lblRecord.setText(AppResourceManager.get("DVR_Record_Duration"));
            lblPersRecTime.setText("00:00s");
            if(eRecordingStatus == RPConstants.RP_RECORDING_STATUS.RECORDING_MERGED)
            {
                // seed the duration with the continuous recording time already buffered
                m_persRecTime = sessionInfo.getContinuousRecordingTime() - 1;
                Trace.logInfo(TRACE_CONTEXT, "Continuous buffer time::m_persRecTime::"+ m_persRecTime);
            }
            else
            {
                m_persRecTime = -1;
            }
            persRecTimer = new Timer("DVRPersRecTimer");
            // The first tick runs at once, so the label updates immediately, then every 1000 ms.
            persRecTimer.schedule(new PersRecordingTimeUpdateTask(), 0, 1000);
        }
    }
    
    /**
     * Restores the idle record button: labels blank, counter -1, the start tooltip and the icon
     * used as the non-blinking state.
     */
    private void stopPersRecTimer()
    {
        if(persRecTimer != null)
        {
            lblRecord.setText("");
            lblPersRecTime.setText("");
            persRecTimer.cancel();
            persRecTimer = null;
            m_persRecTime = -1;
            // Change Button State to Start Recording
            btnRecord.setToolTipText(AppResourceManager.get("DVR_Start_Recording_ToolTip"));
            btnRecord.setIcon(Icons.getIcon(14));
            btnRecord.updateUI();
        }
    }
    
    /**
     * Runs the slider task every 900 ms, starting at once. While continuous recording runs, the
     * thumb is placed at the maximum, which stands for the live end.
     */
    private void startTimer()
    {
        if(sliderTimer == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Starting timer for Cont Recording...");
            sliderTimer = new Timer("DVRSliderTimer");
            sliderTimer.schedule(new SliderTimerUpdateTask(), 0, 900);
            if(bContinuousRecordInProgress)
            {
                liveSlider.setMaximum(sessionInfo.getContinuousRecordingTime());
                liveSlider.setValue(sessionInfo.getContinuousRecordingTime());
                liveSlider.setToolTipText(null);
                lblRecCurrentTime.setText("");
            }    
        }
    }
    
    private void stopTimer()
    {
        if(sliderTimer != null)
        {
            sliderTimer.cancel();
            sliderTimer = null;
        }    
    }
    
    /**
     * Sets bPauseVideo at once on the caller's thread but changes the icon later on the event
     * thread. The play-state icon is applied only if the button is enabled at that moment.
     */
    private void updatePlayPauseButton(final boolean bPause)
    {
        Trace.logInfo(TRACE_CONTEXT, "updatePlayPauseButton:bPause::"+ bPause); 
        if(bPause)
        {
            bPauseVideo = true;
            // Forces the next timestamp to redraw after a pause.
            m_prevTime = -1;
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    btnPlayPause.setToolTipText(AppResourceManager.get("DVR_Play_ToolTip"));
                    btnPlayPause.setIcon(Icons.getIcon(9));
                    btnPlayPause.updateUI();
                }
            });
        }
        else
        {
            bPauseVideo = false;
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if(btnPlayPause.isEnabled() == true)
                    {
                        btnPlayPause.setToolTipText(AppResourceManager.get("DVR_Pause_ToolTip"));
                        btnPlayPause.setIcon(Icons.getIcon(10));
                        btnPlayPause.updateUI();
                    }
                }
            });
        }    
    }
    
    
    /**
     * On each tick while continuous recording runs and no reconnect failed, live unpaused mode
     * pins the slider maximum and value to the recorded seconds. The labels then show "-total" on
     * the left and "0:0s" on the right. When paused in continuous playback, it advances the
     * behind-live counter by one per tick, capped at the recorded time.
     */
    class SliderTimerUpdateTask extends TimerTask
    {
        public void run()
        {
            try
            {
                if(bContinuousRecordInProgress && !bReconnectFailed)
                {
                    int contRecTime = sessionInfo.getContinuousRecordingTime();
                    if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.LIVE && !bPauseVideo)
                    {
                            // Normal Session mode 
                            liveSlider.setMaximum(contRecTime);
                            liveSlider.setValue(contRecTime);                       
                    }
                    String strTime = Format.getFormattedTime(contRecTime * 1000);
                    if(strTime != null && strTime.length() > 0 )
                        lblRecStartTime.setText("-" + strTime );
                    lblRecordEndTime.setText("0:0s");
                    if(bPauseVideo && eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.CONTINUOUS_PLAYBACK)
                    {
                        // The first tick after a live pause seeds the counter: recorded 121 s
                        // after a pause at 120 gives 1, incremented to 2 and shown as "-" plus
                        // 2000 ms formatted.
                        if(bPauseLiveSession && playbackCurrentTime == 0)
                            playbackCurrentTime = contRecTime - m_liveSessionPauseTime;
                        liveSlider.setMaximum(contRecTime);
                        playbackCurrentTime++;
                        if(playbackCurrentTime > contRecTime)
                            playbackCurrentTime = contRecTime;
                        strTime = Format.getFormattedTime(playbackCurrentTime * 1000);
                        if(strTime != null && strTime.length() > 0 )
                        {
                            liveSlider.setToolTipText("-" + strTime);
                            lblRecCurrentTime.setText("-" + strTime);
                        }    
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Each tick adds one second to the displayed duration and swaps the record icon between two
     * images, so the button blinks once per second.
     */
    class PersRecordingTimeUpdateTask extends TimerTask
    {
        public void run()
        {
            try
            {
                m_persRecTime++;
                String strRecTime = Format.getFormattedTime(m_persRecTime * 1000);
                lblPersRecTime.setText(strRecTime);
                if(m_RecordFlashId == 0)
                {
                    btnRecord.setIcon(Icons.getIcon(16));
                    m_RecordFlashId = 1;
                }
                else if(m_RecordFlashId == 1)
                {
                    btnRecord.setIcon(Icons.getIcon(14));
                    m_RecordFlashId = 0;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Feeds frame timestamps into updateTimeStamp while UI updates are on, and performs the
     * deferred pause after a seek.
     */
    class PlayerVideoListener extends UIVideoListenerAdapter
    {
        public void onVideoNewFrame(long lTimeStamp) 
        {
            if(bUpdateUI)
                updateTimeStamp(lTimeStamp);
        }

        public void onVideoStopped(RPConstants.RP_VIDEO_STOPPED eVideoStopped, int iNum, int iTotal,
                int iType, long lTimeStamp) 
        {
            if(bUpdateUI)
                updateTimeStamp(lTimeStamp);        
        }
        /**
         * After the first frame following a seek while paused, the flag is cleared and playback is
         * paused so the video stays on that frame.
         */
        public void onVideoFrameCompleted(long frameTimeStamp)
        {
            if(bPauseAfterFirstFrame && bUpdateUI && !bSliderClicked)
            {
                Trace.logInfo(TRACE_CONTEXT, "onVideoFrameCompleted:setDVRPause::bSliderClicked::"+bSliderClicked);
                bPauseAfterFirstFrame = false;
                bPauseVideo = true;
                mainController.getClientViewer().setDVRPause();
            }
        }
    }
    
    /**
     * Converts the player's millisecond times to slider seconds: a total of 90500 gives a maximum
     * of 90, and a start 30000 ms after the buffer start gives position 30. It clears the debounce
     * flags and makes the buffer start the new origin for updateTimeStamp.
     */
    public void onDVRFrameAndTimeUpdate(long lBufferStartTime, long lStartTime, long lTotalTime, long lTimeStamp, long lWaitTime)
    {
        Trace.logInfo(TRACE_CONTEXT, "onDVRFrameAndTimeUpdate::startTime::"+ lStartTime + " totalTime::"+ lTotalTime +" bufferStartTime::"+ lBufferStartTime);
        Trace.logInfo(TRACE_CONTEXT, "Buffer Start  Time::" + Format.getFormattedDate(lBufferStartTime, "MM-dd-yyyy:hh:mm:ss aa"));
        Trace.logInfo(TRACE_CONTEXT, "Start Time::" + Format.getFormattedDate(lStartTime, "MM-dd-yyyy:hh:mm:ss aa"));
        
        int iMaxTime = (int)(lTotalTime/1000);
        int iStartTime = (int)((lStartTime - lBufferStartTime)/1000) ;
        bSkipBackClicked = false;
        bRetStartClicked = false;
        bForwardEndClicked = false;
        bSliderClicked = false;
        Trace.logInfo(TRACE_CONTEXT, "onDVRFrameAndTimeUpdate::max time::"+ iMaxTime + " playStartTime::"+ iStartTime);
        playbackStartTime = lBufferStartTime;
        if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.CONTINUOUS_PLAYBACK)
        {
            // During a stall or after a failed reconnect, the slider maximum is left as it was.
            if(!bStallMode && !bReconnectFailed)
            { 
                int contRecTotalTime = sessionInfo.getContinuousRecordingTime();
                Trace.logInfo(TRACE_CONTEXT,"onDVRFrameAndTimeUpdate::contRecTime::"+ contRecTotalTime);
                liveSlider.setMaximum(contRecTotalTime);
            }    
            if (bUpdateUI)
                liveSlider.setValue(iStartTime);
        }
        else if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.PERSISTENT_PLAYBACK)
        {
            // Persistent playback needs no slider timer, so it is stopped. The slider spans the
            // file length, the date and start time come from the buffer start, and the end time is
            // buffer start plus total time.
            stopTimer();
            liveSlider.setMaximum(iMaxTime);
            if(bUpdateUI)
                liveSlider.setValue(iStartTime);
            String strDate = Format.getFormattedDate(lBufferStartTime);
            txtRecDate.setText(strDate);
            String strStartTime = Format.getFormattedDate(lBufferStartTime, "hh:mm:ss aa");
            lblRecStartTime.setText(strStartTime);
            strStartTime = Format.getFormattedDate(lStartTime, "hh:mm:ss aa"); // Updating Current Start Time
            Trace.logInfo(TRACE_CONTEXT, "onDVRFrameAndTimeUpdate:currentStartTime::"+ strStartTime);
            lblRecCurrentTime.setText(strStartTime);
            String strEndTime = Format.getFormattedDate((lBufferStartTime + lTotalTime), "hh:mm:ss aa");
            lblRecordEndTime.setText(strEndTime);
        }
    }
    
    /**
     * In continuous playback the origin moves to the new first chunk, so later slider positions
     * are measured from it.
     */
    public void onDVRContRecordFirstChunkTimeChanged(long lFirstChunkStartTime)
    {
        if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.CONTINUOUS_PLAYBACK)
        {
            long firstChunkStartTime = lFirstChunkStartTime;
            Trace.logInfo(TRACE_CONTEXT, "onDVRContRecordFirstChunkTimeChanged::firstChunkStartTime::"+ Format.getFormattedDate(firstChunkStartTime, "hh:mm:ss aa"));
            Trace.logInfo(TRACE_CONTEXT, "onDVRContRecordFirstChunkTimeChanged::playbackStartTime::"+ Format.getFormattedDate(playbackStartTime, "hh:mm:ss aa"));
            playbackStartTime = firstChunkStartTime;
        }    
    }

    /**
     * Only logs the change; the toolbar does not depend on the decoder type.
     */
    public void onDVRDecoderChanged(RPConstants.RP_DECODER_TYPE eDeocoderType)
    {
        Trace.logInfo(TRACE_CONTEXT, "onDVRDecoderChanged eDeocoderType::"+ eDeocoderType);
    }

    /**
     * Keeps forwardXFactor and the speed label in step with the speed the player reports, so the
     * next Forward click continues from the real speed.
     */
    public void onDVRPlaybackSpeedChanged(RPConstants.RP_DVR_PLAYBACK_SPEED eDVRPlaybackSpeed)
    {
        Trace.logInfo(TRACE_CONTEXT, "onDVRPlaybackSpeedChanged::eDVRPlaybackSpeed:" + eDVRPlaybackSpeed);
        switch(eDVRPlaybackSpeed)
        {
            case DVR_SPEED_FORWARD_10X:
                forwardXFactor = 1;
                lblForwardSpeed.setText(SPEED_10X);
                break;
            
            case DVR_SPEED_FORWARD_20X:
                forwardXFactor = 2;
                lblForwardSpeed.setText(SPEED_20X);
                break;
            
            case DVR_SPEED_FORWARD_30X:
                forwardXFactor = 3;
                lblForwardSpeed.setText(SPEED_30X);
                break;
            
            case DVR_SPEED_FORWARD_60X:
                forwardXFactor = 4;
                lblForwardSpeed.setText(SPEED_60X);
                break;
                
            case DVR_SPEED_NONE:
                forwardXFactor = 0;
                bForward = false;
                lblForwardSpeed.setText("");
                break;
            
            // Normal-speed play: the pause flag is cleared and, with UI updates on, Play/Pause is
            // enabled and shows the pause icon.
            case DVR_SPEED_REGULAR:
                forwardXFactor = 0;
                bForward = false;
                lblForwardSpeed.setText("");
                bPauseVideo = false;
                if(bUpdateUI && !btnPlayPause.isEnabled())
                    btnPlayPause.setEnabled(true);
                if(bUpdateUI)
                    updatePlayPauseButton(false);
                break;
                
            // Paused: Play/Pause is disabled for a paused live session and enabled otherwise, then
            // shows the play icon.
            case DVR_SPEED_PAUSED:
                bForward = false;
                bPauseVideo = true;
                forwardXFactor = 0;
                bForward = false;
                lblForwardSpeed.setText("");
                if(bPauseLiveSession)
                {
                    btnPlayPause.setEnabled(false);
                }    
                else
                    btnPlayPause.setEnabled(true);
                updatePlayPauseButton(true);
                break;
        }   
    }

    /**
     * The parameter shadows the field and is copied into it first, so the code after the switch
     * reads the new mode. Each call clears the debounce flags and turns UI updates back on.
     */
    public void onDVRPlaybackModeChanged(RPConstants.RP_PLAYBACK_MODE eDecoderCurrentMode, RPConstants.RP_PLAYBACK_STATUS ePlaybackStatus)
    {
        Trace.logInfo(TRACE_CONTEXT,"onDVRPlaybackModeChanged::eModePlayback "+ eDecoderCurrentMode + " eStatusPlayback::" + ePlaybackStatus);
        this.eDecoderCurrentMode = eDecoderCurrentMode;
        this.ePlaybackStatus = ePlaybackStatus;
        bSkipBackClicked = false;
        bRetStartClicked = false;
        bForwardEndClicked = false;
        bSliderClicked = false;
        bUpdateUI = true;
        
        switch(eDecoderCurrentMode)
        {
            case LIVE:
                // Without recorder support the controls are fully reset; with it, only the date
                // and the Live button are cleared, leaving buttons enabled by continuous recording
                // in place.
                if(!CMDUtil.isDVRRecorderSupported())
                {
                    resetControls();
                    // clear the status in title bar
                    mainController.setRecordedMode(false, null);
                }
                else    
                {
                    txtRecDate.setText("");
                    // in case if Live and "Recording in progress"
                    btnLive.setEnabled(false);
                    // clear the status in title bar
                    mainController.setRecordedMode(false, null);
                }    
                setToolbarTitle();
                break;
            
            // Entering file playback closes the video quality dialog, marks the window as recorded
            // with the file name and stops the continuous slider timer.
            case PERSISTENT_PLAYBACK:
                bPauseLiveSession = false;
                ControllerHandler.closeVideoQualitySliderDialog();
                mainController.setRecordedMode(true, persPlaybackFileName);
                stopTimer();
                setToolbarTitle();
                break;
            
            case CONTINUOUS_PLAYBACK:
                ControllerHandler.closeVideoQualitySliderDialog();
                // in case if Cont Playback, will keep the status in the tittle
                mainController.setRecordedMode(true, null);
                setToolbarTitle();
                break;
        }
        
        // Playback started: the overlay is hidden and all transport buttons are enabled, with Live
        // only if no reconnect has failed.
        if(ePlaybackStatus == RPConstants.RP_PLAYBACK_STATUS.PLAYBACK_STARTED)
        {
            mainController.getMainWindow().hideOverlayPanel();
            btnRetStart.setEnabled(true);
            btnSkipBack.setEnabled(true);
            btnPlayPause.setEnabled(true);
            btnForwardEnd.setEnabled(true);
            btnForward.setEnabled(true);
            Trace.logInfo(TRACE_CONTEXT,"onDVRPlaybackModeChanged::slider Max::"+liveSlider.getMaximum());
            if(!bReconnectFailed)
            {
                // enable the "Play live button" in all playback or DVR dialog UI mode.
                btnLive.setEnabled(true);
            }    
        }
        else if(ePlaybackStatus == RPConstants.RP_PLAYBACK_STATUS.PLAYBACK_STOPPED)
        {
            bPauseVideo = false;
            bForward = false;
            forwardXFactor = 0;
            Trace.logInfo(TRACE_CONTEXT, "onDVRPlaybackModeChanged:bContinuousRecordInProgress:"+ bContinuousRecordInProgress);
            
            // Back in live with continuous recording, the forward buttons are disabled and
            // Play/Pause is shown as pause; the slider timer is restarted to re-read the recorded
            // time. Without recording, everything resets. In other modes the thumb goes to the
            // end.
            if(this.eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.LIVE)
            {
                if(bContinuousRecordInProgress)
                {
                    btnForwardEnd.setEnabled(false);
                    btnForward.setEnabled(false);
                    btnPlayPause.setEnabled(true);
                    updatePlayPauseButton(false);
                    stopTimer();
                    startTimer(); // to update time from conttrec files start time
                }
                else
                    resetControls();
            }
            else
                liveSlider.setValue(liveSlider.getMaximum());
        }
        else if(ePlaybackStatus == RPConstants.RP_PLAYBACK_STATUS.PLAYBACK_END)
        {
            // End of playback clears speed and pause. In file playback the forward and play
            // buttons are disabled and the thumb and current time show the end. In continuous
            // playback this happens only after a failed reconnect, with the times cleared instead.
            Trace.logInfo(TRACE_CONTEXT,"onDVRPlaybackModeChanged:Playback End::Slider Maximum():" +liveSlider.getMaximum() + " Rec Total Time::"+sessionInfo.getContinuousRecordingTime());
            bForward = false;
            forwardXFactor = 0;
            bPauseVideo = false;

            if(this.eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.PERSISTENT_PLAYBACK)
            {
                btnForwardEnd.setEnabled(false);
                btnForward.setEnabled(false);
                btnPlayPause.setEnabled(false);
                btnPlayPause.updateUI();
                
                liveSlider.setValue(liveSlider.getMaximum());
                liveSlider.setToolTipText(lblRecordEndTime.getText());
                lblRecCurrentTime.setText(lblRecordEndTime.getText());
            }
            else if(this.eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.CONTINUOUS_PLAYBACK)
            {
                if(bReconnectFailed)
                {    
                    btnForwardEnd.setEnabled(false);
                    btnForward.setEnabled(false);
                    btnPlayPause.setEnabled(false);
                    btnPlayPause.updateUI();
                    
                    liveSlider.setValue(liveSlider.getMaximum());
                    liveSlider.setToolTipText("");
                    lblRecCurrentTime.setText("");
                    lblForwardSpeed.setText("");
                    // to update the tile based on the mode and its status
                    setToolbarTitle();
                }    
            }
        }
        else if(ePlaybackStatus == RPConstants.RP_PLAYBACK_STATUS.PLAYBACK_FILE_ERR)
        {
            // A file error in persistent playback leaves the controls as at the end of the file.
            if(this.eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.PERSISTENT_PLAYBACK)
            {
                // setting to normal mode
                bForward = false;
                forwardXFactor = 0;
                bPauseVideo = false;
                btnForwardEnd.setEnabled(false);
                btnForward.setEnabled(false);
                btnPlayPause.setEnabled(false);
                btnPlayPause.updateUI();
                liveSlider.setValue(liveSlider.getMaximum());
                liveSlider.setToolTipText(lblRecordEndTime.getText());
                lblRecCurrentTime.setText(lblRecordEndTime.getText());
            }
        }
    }
    
    public RPConstants.RP_PLAYBACK_MODE getCurrentPlayerMode()
    {
        return eDecoderCurrentMode;
    }

    /**
     * The wait time goes through the same path as a frame timestamp, so it moves the slider under
     * the same origin and one-second rule.
     */
    public void onDVRWaitTimeUpdate(long lWaitTime)
    {
        if(bUpdateUI)
            updateTimeStamp(lWaitTime);
    }

    
    /**
     * Outside live, it drops timestamps earlier than the origin and redraws only when the whole
     * second changes. With origin 1,000,000 and timestamp 1,045,700 the position is 45, and a
     * later 1,045,900 is skipped. File playback shows the clock time of the frame, and continuous
     * playback shows the distance to live.
     */
    private void updateTimeStamp(long lTimeStamp)
    {
        if(eDecoderCurrentMode != RPConstants.RP_PLAYBACK_MODE.LIVE)
        {
            if(playbackStartTime > lTimeStamp)
            {
                // ignoring the incoming timestamp
                return;
            }    
            m_frameTime = (int)((lTimeStamp - playbackStartTime) / 1000);
            if(m_frameTime < 0)
                m_frameTime = 0;
            if(m_prevTime != m_frameTime)
            {
                m_prevTime = m_frameTime;
                if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.PERSISTENT_PLAYBACK)
                {
                    if(bSliderClicked)
                        Trace.logInfo(TRACE_CONTEXT, "updateTimeStamp::"+ bSliderClicked);
                    liveSlider.setValue(m_frameTime);
                    String strCurrentTime = Format.getFormattedDate(lTimeStamp, "hh:mm:ss aa");
                    lblRecCurrentTime.setText(strCurrentTime);
                }
                else if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.CONTINUOUS_PLAYBACK)
                {
                    if(!bPauseVideo)
                    {
                        liveSlider.setValue(m_frameTime);
                        // Distance to live is maximum minus position: maximum 300 and position 240
                        // give "-" plus 60 s. It is stored so the paused timer task continues from
                        // it.
                        int currentTime = liveSlider.getMaximum() - m_frameTime;
                        if(currentTime < 0)
                            currentTime = 0;
                        playbackCurrentTime = currentTime;
                        String strTime = Format.getFormattedTime(currentTime * 1000);
                        if(strTime != null && strTime.length() > 0)
                        {
                            liveSlider.setToolTipText("-" + strTime);
                            lblRecCurrentTime.setText("-" + strTime);
                        }
                    }    
                    // While recording and playing, the maximum grows with the recorded time.
                    if(bContinuousRecordInProgress && !bPauseVideo && !bReconnectFailed)
                    {
                        int maxTime = sessionInfo.getContinuousRecordingTime();
                        liveSlider.setMaximum(maxTime);
                    }    
                }
            }
        } 
    }
    
    /**
     * Handles continuous and persistent recording separately, then always rebuilds the title.
     * Continuous recording controls the slider timer and the replay buttons; persistent recording
     * controls the duration timer and the record button.
     */
    public void onDVRRecordingStatus(boolean bModeContinuous, RPConstants.RP_RECORDING_STATUS eStatusRecord)
    {
        eRecordingStatus = eStatusRecord;
        Trace.logInfo(TRACE_CONTEXT," onDVRRecordingStatus::bModeContinuous:" + bModeContinuous + " eStatusRecord::" + eStatusRecord);
        if(bModeContinuous)
        {
            if(eStatusRecord == RPConstants.RP_RECORDING_STATUS.RECORDING_STARTED)
            {
                bContinuousRecordInProgress = true;
                if(eDecoderCurrentMode != RPConstants.RP_PLAYBACK_MODE.PERSISTENT_PLAYBACK)
                {
                    if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.CONTINUOUS_PLAYBACK)
                    {
                        // Continuous recording restarting during continuous playback resets the
                        // origin and counters and stops the timer, so startTimer below creates a
                        // fresh one.
                        m_prevTime = -1;
                        m_frameTime = 0;
                        playbackStartTime = 0;
                        stopTimer();
                    }    
                    btnRetStart.setEnabled(true);
                    btnSkipBack.setEnabled(true);
                    if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.LIVE)
                    {
                        btnPlayPause.setEnabled(true);
                        updatePlayPauseButton(false);
                    }
                    startTimer();
                }    
            }
            else if(eStatusRecord == RPConstants.RP_RECORDING_STATUS.RECORDING_PAUSED)
            {
                // Only the flag changes; the timer keeps running, but its task skips updates while
                // the flag is false.
                bContinuousRecordInProgress = false;
            }
            else if(eStatusRecord == RPConstants.RP_RECORDING_STATUS.RECORDING_STOPPED)
            {
                bContinuousRecordInProgress = false;
                stopTimer();
                if(eDecoderCurrentMode != RPConstants.RP_PLAYBACK_MODE.PERSISTENT_PLAYBACK)
                {
                    resetControls();
                }    
            }
            else if(eStatusRecord == RPConstants.RP_RECORDING_STATUS.RECORDING_FILE_ERR)
            {
                // A continuous recording file error leaves the single cursor mode and silently
                // turns the ENABLE_CONTINUOUS_RECORD property off. The message is shown without
                // blocking this callback.
                stopSingleCursorMode();
                bContinuousRecordInProgress = false;
                if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.CONTINUOUS_PLAYBACK)
                {
                    stopTimer();
                    resetControls();
                }

                PropertyManager.setSilentProperty("ENABLE_CONTINUOUS_RECORD", false);
                Trace.logInfo(TRACE_CONTEXT, " onDVRRecordingStatus::Continuous recording stopped");
                String strMessage = AppResourceManager.get("DVR_Cont_Record_Error");
                String strTitle = AppResourceManager.get("DVR_Cont_Record_Title");
                mainController.runNonBlockingMessage(mainController.getMainFrame(), strTitle, strMessage, JOptionPane.ERROR_MESSAGE);
            }    
        }
        else
        {            
            // A merged start is treated like a fresh start, except that startPersRecTimer seeds
            // the duration from the buffer.
            if(eStatusRecord == RPConstants.RP_RECORDING_STATUS.RECORDING_STARTED || eStatusRecord == RPConstants.RP_RECORDING_STATUS.RECORDING_MERGED)
            {
                bPersistentRecordInProgress = true;
                startPersRecTimer();
            }
            else if(eStatusRecord == RPConstants.RP_RECORDING_STATUS.RECORDING_STOPPED)
            {
                bPersistentRecordInProgress = false;
                stopPersRecTimer();
            }
            else if(eStatusRecord == RPConstants.RP_RECORDING_STATUS.RECORDING_FILE_MAX_SIZE)
            {
                // should stop recording and notify the user about it but still playback is allowed
                stopSingleCursorMode();
                // Stops the duration timer and restores the start-recording look of the button;
                // playback itself is left running.
                stopPersRecTimer();
                btnRecord.setToolTipText(AppResourceManager.get("DVR_Start_Recording_ToolTip"));
                btnRecord.setIcon(Icons.getIcon(14));
                btnRecord.updateUI();
                String strMessage = AppResourceManager.get("DVR_Max_Size_Reached");
                String strTitle = AppResourceManager.get("DVR_Live_Record_Title");
                mainController.runNonBlockingMessage(mainController.getMainFrame(), strTitle, strMessage, JOptionPane.ERROR_MESSAGE);
            }    
            else if(eStatusRecord == RPConstants.RP_RECORDING_STATUS.RECORDING_NO_DISK_SPACE)
            {
                // should stop recording and notify the user about it but still playback is allowed
                stopSingleCursorMode();
                stopPersRecTimer();
                btnRecord.setToolTipText(AppResourceManager.get("DVR_Start_Recording_ToolTip"));
                btnRecord.setIcon(Icons.getIcon(14));
                btnRecord.updateUI();
                String strMessage = AppResourceManager.get("DVR_Recording_No_Disk_Space_Available");
                String strTitle = AppResourceManager.get("DVR_Live_Record_Title");
                mainController.runNonBlockingMessage(mainController.getMainFrame(), strTitle, strMessage, JOptionPane.ERROR_MESSAGE);
            }    
            else if(eStatusRecord == RPConstants.RP_RECORDING_STATUS.RECORDING_FILE_ERR)
            {
                stopSingleCursorMode();
                stopPersRecTimer();
                btnRecord.setToolTipText(AppResourceManager.get("DVR_Start_Recording_ToolTip"));
                btnRecord.setIcon(Icons.getIcon(14));
                btnRecord.updateUI();
                String strMessage = "Exception occured during peristent recording";
                String strTitle = AppResourceManager.get("DVR_Live_Record_Title");
                mainController.runNonBlockingMessage(mainController.getMainFrame(), strTitle, strMessage, JOptionPane.ERROR_MESSAGE);
            }
        }
        // to update the tile based on the mode and its status
        setToolbarTitle();
    }
    
    /**
     * Play/Pause follows the new setting. The other effects of bUpdateUI are the checks in the
     * timestamp, frame and speed handlers.
     */
    public void onDVRUpdateUI(boolean bUpdateUI)
    {
        this.bUpdateUI = bUpdateUI;
        if(!this.bUpdateUI)
            btnPlayPause.setEnabled(false);
        else
            btnPlayPause.setEnabled(true);    
        
        Trace.logInfo(TRACE_CONTEXT, "onDVRUpdateUI::bUpdateUI::"+ this.bUpdateUI +" bPauseAfterFirstFrame::"+bPauseAfterFirstFrame+ " ePlaybackStatus::"+ePlaybackStatus);
        // bPauseAfterFirstFrame - handled in onVideoFrameComplete
        if(ePlaybackStatus != RPConstants.RP_PLAYBACK_STATUS.PLAYBACK_END)
        {
            if(this.bUpdateUI && !btnPlayPause.isEnabled())
                btnPlayPause.setEnabled(true);
        }    
    }
        
    /**
     * Registered only in the admin console. A failed reconnect ends both recording flags, disables
     * Live and Record, and rebuilds the title.
     */
    class PlayerKVMSessionListener extends UISessionListenerAdapter
    {
        public void onSessionStateChanged(RPConstants.RP_SESSION_STATE eSessionState)
        {
            //check the session state
            if(eSessionState ==  RPConstants.RP_SESSION_STATE.SESSION_STALLED) 
            {
                Trace.logInfo(TRACE_CONTEXT,"SESSION_STALLED");
            }   
            else if(eSessionState ==  RPConstants.RP_SESSION_STATE.SESSION_RECONNECTING) 
            {
                Trace.logInfo(TRACE_CONTEXT,"SESSION_RECONNECTING");
            }
            else if(eSessionState ==  RPConstants.RP_SESSION_STATE.RECONNECT_FAIED)
            {
                Trace.logInfo(TRACE_CONTEXT,"RECONNECT_FAIED");
                bReconnectFailed=true;
                bPersistentRecordInProgress=false;
                bContinuousRecordInProgress=false;
                setToolbarTitle();
                btnLive.setEnabled(false);
                if(btnRecord.isVisible())
                {
                    btnRecord.setEnabled(false);
                }
            }
        }
    }    
    
    /**
     * Single cursor mode is left only in the admin console, since player mode has no main session
     * to change.
     */
    private void stopSingleCursorMode()
    {
        if(!mainController.isDVRPlayerMode())
        {
            mainController.stopSingleCursorMode();
        }
    }
    
    /**
     * Builds the title from the mode and the two recording flags, naming the recording file and
     * the playback file where they apply. For example, file playback of "a.dvc" with no recording
     * gives base + " - " + playback title + " - a.dvc". Combinations that match no branch, such as
     * live with no recording, leave only the base title.
     */
    public void setToolbarTitle()
    {
        String strPS = AppResourceManager.get("DVR_Toolbar_Title");
        if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.PERSISTENT_PLAYBACK && !bPersistentRecordInProgress && !bContinuousRecordInProgress)
        {
            strPS = strPS + " - " +  AppResourceManager.get("DVR_Pers_Playback_Title") + " - " + persPlaybackFileName;
        }
        else if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.PERSISTENT_PLAYBACK && bPersistentRecordInProgress && !bContinuousRecordInProgress)
        {
            strPS  = strPS + " - " +  AppResourceManager.get("DVR_Live_Record_Title") + " - "+ persRecordingFileName;
            strPS = strPS + " - " +  AppResourceManager.get("DVR_Pers_Playback_Title") + " - " + persPlaybackFileName;
        }
        else if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.PERSISTENT_PLAYBACK && !bPersistentRecordInProgress && bContinuousRecordInProgress)
        {
            strPS  = strPS + " - " +  AppResourceManager.get("DVR_Cont_Record_Title");
            strPS = strPS + " - " +  AppResourceManager.get("DVR_Pers_Playback_Title") + " - " + persPlaybackFileName;
        }
        else if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.PERSISTENT_PLAYBACK && bPersistentRecordInProgress && bContinuousRecordInProgress)
        {
            strPS  = strPS + " - " +  AppResourceManager.get("DVR_Live_Record_Title") + " - "+ persRecordingFileName;
            strPS = strPS + " - " +  AppResourceManager.get("DVR_Pers_Playback_Title") + " - " + persPlaybackFileName;
        }
        else if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.CONTINUOUS_PLAYBACK && !bPersistentRecordInProgress && bContinuousRecordInProgress)
        {
            strPS = strPS + " - " +  AppResourceManager.get("DVR_Cont_Playback_Title");
        }
        else if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.CONTINUOUS_PLAYBACK && !bPersistentRecordInProgress && bReconnectFailed)
        {
            strPS = strPS + " - " +  AppResourceManager.get("DVR_Cont_Playback_Title");
        }
        else if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.CONTINUOUS_PLAYBACK && bPersistentRecordInProgress && bContinuousRecordInProgress)
        {
            strPS  = strPS + " - " +  AppResourceManager.get("DVR_Live_Record_Title") + " - "+ persRecordingFileName;
            strPS = strPS + " - " +  AppResourceManager.get("DVR_Cont_Playback_Title");
        }
        else if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.LIVE && bPersistentRecordInProgress && !bContinuousRecordInProgress)
        {
            strPS  = strPS + " - " +  AppResourceManager.get("DVR_Live_Record_Title") + " - "+ persRecordingFileName;
        }
        else if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.LIVE && !bPersistentRecordInProgress && bContinuousRecordInProgress && !bReconnectFailed)
        {
            strPS  = strPS + " - " +  AppResourceManager.get("DVR_Cont_Record_Title");
        }
        else if(eDecoderCurrentMode == RPConstants.RP_PLAYBACK_MODE.LIVE && bPersistentRecordInProgress && bContinuousRecordInProgress && !bReconnectFailed)
        {
            // In live mode with both recordings running, only the persistent recording is named.
            strPS  = strPS + " - " +  AppResourceManager.get("DVR_Live_Record_Title") + " - "+ persRecordingFileName;
        }
        dialogController.setTitle(strPS);        
    }
}
