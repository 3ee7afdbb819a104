/*
 * Creates and holds the viewer's UI action objects, and binds each one to the
 * DefaultViewerMainController given to the constructor. Callers reach an action by reading its
 * public field directly. The constructor builds most actions at once. The statistics action is not
 * built here: it is fetched from the controller's stats dialog controller. The two paste actions
 * stay null until createPasteTextAction runs. The DVR tool action's menu label depends on whether
 * DVR recording is supported.
 */
package com.valtarex.app.kvm;

import com.valtarex.app.kvm.actions.AlignLocalCursorAction;
import com.valtarex.app.kvm.actions.AutoVideoAdjustAction;
import com.valtarex.app.kvm.actions.CaptureToClipboardAction;
import com.valtarex.app.kvm.actions.CaptureToFileAction;
import com.valtarex.app.kvm.actions.ColorModeAction;
import com.valtarex.app.kvm.actions.ExclusiveModeAction;
import com.valtarex.app.kvm.actions.FileExitAction;
import com.valtarex.app.kvm.actions.FullScreenAction;
import com.valtarex.app.kvm.actions.HelpAboutAction;
import com.valtarex.app.kvm.actions.HelpAction;
import com.valtarex.app.kvm.actions.HelpContentsAction;
import com.valtarex.app.kvm.actions.MiniModeAction;
import com.valtarex.app.kvm.actions.NormalWindowAction;
import com.valtarex.app.kvm.actions.PasteFromFileAction;
import com.valtarex.app.kvm.actions.PasteTextAction;
import com.valtarex.app.kvm.actions.PowerCycleAction;
import com.valtarex.app.kvm.actions.PowerGracefulShutdownAction;
import com.valtarex.app.kvm.actions.PowerOffAction;
import com.valtarex.app.kvm.actions.PowerOnAction;
import com.valtarex.app.kvm.actions.PowerRebootAction;
import com.valtarex.app.kvm.actions.ScalingAction;
import com.valtarex.app.kvm.actions.SessionOptionsAction;
import com.valtarex.app.kvm.actions.ShowChatDialogAction;
import com.valtarex.app.kvm.actions.ShowStatusAction;
import com.valtarex.app.kvm.actions.SingleCursorAction;
import com.valtarex.app.kvm.actions.VideoRefreshAction;
import com.valtarex.app.kvm.actions.ViewFitAction;
import com.valtarex.app.kvm.dvr.player.actions.DVRPlayerFileOpenAction;
import com.valtarex.app.kvm.dvr.player.actions.DVRPlayerViewToolAction;
import com.valtarex.app.kvm.export.ExportControlAction;
import com.valtarex.app.stats.StatsDialogAction;
import com.valtarex.app.users.UserListDialogAction;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.Constants;
import com.valtarex.vm.VMMenuController;

public class AppActions
{
    private static final String TRACE_CONTEXT = "AppActions";
    /**
     * Controller shared by every action the constructor builds; it is also used to look up the
     * statistics dialog action.
     */
    private DefaultViewerMainController mainController;
    public FileExitAction fileExitAction;
    public CaptureToFileAction captureToFileAction;
    public CaptureToClipboardAction captureToClipboardAction;
    /**
     * The constructor does not set this field or pstFrmFileAction, so both are null until
     * createPasteTextAction has been called.
     */
    public PasteTextAction pasteTextAction;
    public PasteFromFileAction pstFrmFileAction;
    public VideoRefreshAction videoRefreshAction;
    public FullScreenAction fullScreenAction;
    public NormalWindowAction normalWindowAction;
    public ViewFitAction viewFitAction;
    public ScalingAction scalingAction;
    public MiniModeAction miniModeAction;
    /**
     * Seven colour and five grayscale actions. All are ColorModeAction instances and differ only
     * in the mode and depth constants passed in the constructor.
     */
    public ColorModeAction color7Action;
    public ColorModeAction color9Action;
    public ColorModeAction color12Action;
    public ColorModeAction color15Action;
    public ColorModeAction color18Action;
    public ColorModeAction color21Action;
    public ColorModeAction color23Action;
    public ColorModeAction gray3Action;
    public ColorModeAction gray4Action;
    public ColorModeAction gray5Action;
    public ColorModeAction gray6Action;
    public ColorModeAction gray7Action;
    public SessionOptionsAction sessionOptionsAction;
    public ExclusiveModeAction excluisveModeAction;
    public ShowChatDialogAction chatDialogAction;
    public UserListDialogAction userListDialogAction;
    public SingleCursorAction singleCursorAction;
    /**
     * Not created by this class; it holds whatever action the controller's stats dialog controller
     * returns.
     */
    public StatsDialogAction statsDialogAction;
    public AutoVideoAdjustAction autoVideoAdjAction;
    public AlignLocalCursorAction alignLocalCursorAction;
    public VMMenuController vmMenuAction;
    public PowerOnAction powerOnAction;
    public PowerOffAction powerOffAction;
    public PowerRebootAction powerRebootAction;
    public PowerCycleAction powerCycleAction;
    public PowerGracefulShutdownAction powerGracefulShutdownAction;
    public HelpAction helpAction;
    public HelpContentsAction helpContentsAction;
    public HelpAboutAction helpAboutAction;
    public ShowStatusAction showStatusAction;
    /**
     * Its menu label is chosen in the constructor from two resource strings, by the DVR recorder
     * support check.
     */
    public DVRPlayerViewToolAction dvrPlayerToolAction;
    public DVRPlayerFileOpenAction dvrFileOpenAction;
    public ExportControlAction exportControlAction;

    /**
     * Builds the actions in sequence and hands each the same controller.
     */
    public AppActions(DefaultViewerMainController sMainController)
    {
        // Assigned before any action is built because every following constructor call reads this
        // field, not the parameter.
        mainController = sMainController;
        fileExitAction = new FileExitAction(mainController);
        captureToFileAction = new CaptureToFileAction(mainController);
        captureToClipboardAction = new CaptureToClipboardAction(mainController);
        videoRefreshAction = new VideoRefreshAction(mainController);
        fullScreenAction = new FullScreenAction(mainController);
        normalWindowAction = new NormalWindowAction(mainController);
        viewFitAction = new ViewFitAction(mainController);
        showStatusAction = new ShowStatusAction(mainController);
        scalingAction = new ScalingAction(mainController);
        miniModeAction = new MiniModeAction(mainController);
        // The numeric suffix of each colour field matches its depth constant; for example,
        // color12Action gets COLOR_MODE_COLOR with COLOR_DEPTH_12.
        color7Action =
            new ColorModeAction(mainController, Constants.COLOR_MODE_COLOR, Constants.COLOR_DEPTH_7);
        color9Action =
            new ColorModeAction(mainController, Constants.COLOR_MODE_COLOR, Constants.COLOR_DEPTH_9);
        color12Action =
            new ColorModeAction(mainController, Constants.COLOR_MODE_COLOR, Constants.COLOR_DEPTH_12);
        color15Action =
            new ColorModeAction(mainController, Constants.COLOR_MODE_COLOR, Constants.COLOR_DEPTH_15);
        color18Action =
            new ColorModeAction(mainController, Constants.COLOR_MODE_COLOR, Constants.COLOR_DEPTH_18);
        color21Action =
            new ColorModeAction(mainController, Constants.COLOR_MODE_COLOR, Constants.COLOR_DEPTH_21);
        color23Action =
            new ColorModeAction(mainController, Constants.COLOR_MODE_COLOR, Constants.COLOR_DEPTH_23);
        // The grayscale actions use COLOR_MODE_GRAY with depths 3 through 7, again matching the
        // field suffixes.
        gray3Action =
            new ColorModeAction(mainController, Constants.COLOR_MODE_GRAY, Constants.COLOR_DEPTH_3);
        gray4Action =
            new ColorModeAction(mainController, Constants.COLOR_MODE_GRAY, Constants.COLOR_DEPTH_4);
        gray5Action =
            new ColorModeAction(mainController, Constants.COLOR_MODE_GRAY, Constants.COLOR_DEPTH_5);
        gray6Action =
            new ColorModeAction(mainController, Constants.COLOR_MODE_GRAY, Constants.COLOR_DEPTH_6);
        gray7Action =
            new ColorModeAction(mainController, Constants.COLOR_MODE_GRAY, Constants.COLOR_DEPTH_7);
        sessionOptionsAction = new SessionOptionsAction(mainController);
        excluisveModeAction = new ExclusiveModeAction(mainController);
        chatDialogAction = new ShowChatDialogAction(mainController);
        userListDialogAction = new UserListDialogAction(mainController);
        singleCursorAction = new SingleCursorAction(mainController);
        // This dereferences the controller, so a null sMainController throws NullPointerException
        // here even if the earlier action constructors accepted it.
        statsDialogAction = mainController.getStatsDialogController().getDialogAction();
        autoVideoAdjAction = new AutoVideoAdjustAction(mainController);
        alignLocalCursorAction = new AlignLocalCursorAction(mainController);
        
        // The player label is the default. When CMDUtil reports recorder support, the recorder
        // label replaces it, and only one DVRPlayerViewToolAction is built, with whichever label
        // is in effect.
        String menuText = AppResourceManager.get("DVR_Toolbar_Player_Menu");
        if(CMDUtil.isDVRRecorderSupported()) {
        	menuText = AppResourceManager.get("DVR_Toolbar_Recorder_Menu");  
        }
        dvrPlayerToolAction = 
            new DVRPlayerViewToolAction(mainController,menuText);
        
        powerOnAction = new PowerOnAction(mainController);
        powerOffAction = new PowerOffAction(mainController);
        powerRebootAction = new PowerRebootAction(mainController);
        powerCycleAction = new PowerCycleAction(mainController);
        powerGracefulShutdownAction = new PowerGracefulShutdownAction(mainController);
        helpAction = new HelpAction(mainController);
        helpAboutAction = new HelpAboutAction(mainController);
        helpContentsAction = new HelpContentsAction(mainController);
        // The file-open action is created whatever the recorder check above returned.
        dvrFileOpenAction = new DVRPlayerFileOpenAction(mainController);
        exportControlAction = new ExportControlAction(mainController);        
    }


    /**
     * Builds the paste actions apart from the constructor, using the controller passed here rather
     * than the stored mainController. Calling it again replaces both fields with new instances.
     */
    public void createPasteTextAction(DefaultViewerMainController sMainController)
    {
        // The second constructor argument is passed as null.
        pasteTextAction = new PasteTextAction(sMainController, null);
        pstFrmFileAction = new PasteFromFileAction(sMainController);
    }
}
