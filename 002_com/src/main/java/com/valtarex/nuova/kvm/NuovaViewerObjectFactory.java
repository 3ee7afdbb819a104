/*
 * Supplies the viewer's concrete parts to the controller: video panel, keyboard and mouse support,
 * options, user list and security dialogs, both windows with NuovaMainMenu bars, the command-line
 * parser and app actions. The keyboard choice records through setLoadFail whether the native
 * library failed, which NuovaViewerMainController later reads to pick its warning text. Both
 * windows get NuovaMainMenu bars, which the controller's menu casts require.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.DialogController;
import com.valtarex.app.kvm.AppActions;
import com.valtarex.app.kvm.CommandLineParser;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.ViewerObjectFactory;
import com.valtarex.app.kvm.components.FullScreenWindow;
import com.valtarex.app.kvm.components.MainWindow;
import com.valtarex.app.kvm.optionsdialog.GeneralPanel;
import com.valtarex.app.kvm.optionsdialog.MouseAccelPanel;
import com.valtarex.app.kvm.optionsdialog.TabbedOptionsDialogController;
import com.valtarex.app.security.SecurityDialogController;
import com.valtarex.app.users.UserListDialogController;
import com.valtarex.kvm.base.DefaultVideoPanel;
import com.valtarex.kvm.base.KeyboardSupport;
import com.valtarex.kvm.base.SwingKeyboardSupport;
import com.valtarex.kvm.base.SwingMouseSupport;
import com.valtarex.kvm.base.VideoPanel;
import com.valtarex.kvm.base.util.DefaultLogAgent;
import com.valtarex.kvm.nativekeyboard.NativeKeyboard;
import com.valtarex.kvm.nativekeyboard.SingleCursorMouseSupport;

import java.awt.Component;

import javax.swing.JFrame;

public class NuovaViewerObjectFactory implements ViewerObjectFactory
{
	private boolean isMAC_OS = false;
	
    // ******************************************************************************
    // Detects whether the viewer runs on Mac OS X
    // ******************************************************************************
    public NuovaViewerObjectFactory()
    {
        String os = System.getProperty("os.name").toLowerCase();
        isMAC_OS = os != null && os.startsWith("mac os x");
    }

    /**
     * Creates a new DefaultVideoPanel on each call and logs its class name.
     */
    public VideoPanel getDefaultVideoPanel(String id)
    {
    	DefaultVideoPanel panelInstance;

        panelInstance = new DefaultVideoPanel(id);
        DefaultLogAgent.getInstance().println(" Video panel type: " + panelInstance.getClass().getName());
    	
        return panelInstance;
    }

    // ******************************************************************************
    // This method gets the keyboard.
    // ******************************************************************************
    public KeyboardSupport getKeyboardSupport(Object target)
    {
    	// Three outcomes: native keyboard with loadFail false when it loads (and, on Mac, is
    	// accessible); Swing support with loadFail true on UnsatisfiedLinkError, returned at once;
    	// Swing support with loadFail false when the Mac native keyboard loads but cannot access
    	// the keyboard.
    	KeyboardSupport k;
        try {
        	k = new NativeKeyboard();
        	k.setLoadFail(false);
        } catch (UnsatisfiedLinkError e) {
        	System.out.println(" NuovaViewerObjectFactory: Failed to load native keyboard library.");
        	System.out.println("  Exception: " + e.getMessage());
            String path = System.getProperty("java.library.path");
            System.out.println("  Library path="+ path);
            // fall back to Swing keyboard support
            k = new SwingKeyboardSupport();
        	k.setLoadFail(true);
        	return k;
        }
        
		if (isMAC_OS) {
			if (k.isKeyboardAccessible() == false) {
				// The native keyboard is unregistered before it is replaced with Swing support.
				k.unregister();
				k = new SwingKeyboardSupport();
				k.setLoadFail(false);
			}
		}
		return k;
    }

    // ******************************************************************************
    // This method creates the viewer's options dialog.
    // ******************************************************************************
    public DialogController createOptionsDialog(DefaultViewerMainController controller)
    {
        // Adds the General and mouse acceleration tabs; both casts require a
        // NuovaViewerMainController, or they throw ClassCastException.
        TabbedOptionsDialogController diag = new TabbedOptionsDialogController(controller);

        // add the popular general purpose panel...
        diag.addTabPanel(new GeneralPanel((NuovaViewerMainController)controller, false));
        diag.addTabPanel(new MouseAccelPanel((NuovaViewerMainController)controller));
       
        return diag;
    }

    public DialogController createUserListDialog(DefaultViewerMainController vc)
    {
    	return new UserListDialogController(vc);
    }
    
    // ******************************************************************************
    // This method creates the viewer's security dialog.
    // ******************************************************************************
    public DialogController createSecurityDialog(DefaultViewerMainController controller)
    {
        return new SecurityDialogController(controller);
    }

    public JFrame createMainWindow(DefaultViewerMainController controller)
    {
        MainWindow frame = new MainWindow(controller);

        // The third argument is false for the main window and true for the full-screen window.
        NuovaMainMenu menuBar = new NuovaMainMenu(controller, 
        		controller.getMacroManager(), false);
        
        frame.setJMenuBar(menuBar);

        return frame;
    }

    public JFrame createFullScreenWindow(DefaultViewerMainController controller)
    {
        FullScreenWindow frame = new FullScreenWindow(controller);

        NuovaMainMenu menuBar = new NuovaMainMenu(controller, 
            		controller.getMacroManager(), 
            		true);
        
        frame.setJMenuBar(menuBar);
        // The full-screen frame is disposed, not hidden, when closed.
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
        return frame;
    }
    

    public SwingMouseSupport createMouseSupport(DefaultViewerMainController controller,
            Component component)
    {
    	SwingMouseSupport mouse = null;
    	// A non-null playurl property selects plain Swing mouse support; otherwise single-cursor
    	// support is used, which SingleCursorAction casts to.
    	if(null != controller.getProperty("playurl", null))
    		mouse = (SwingMouseSupport)new SwingMouseSupport(controller);
    	else
    		mouse = (SwingMouseSupport)new SingleCursorMouseSupport(controller,component);
    	
        return mouse;
    }

    public CommandLineParser newCommandLineParser()
    {
        return new CommandLineParser();
    }
  
    public AppActions createAppActions(DefaultViewerMainController controller )
    {
        return new NuovaAppActions(controller);
    }

}
