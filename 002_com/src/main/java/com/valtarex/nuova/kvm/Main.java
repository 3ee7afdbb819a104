/*
 * Starts the viewer application: main turns on logging, loads resources and sets macOS menu
 * properties, then runApp chooses a resource bundle, builds the main controller with two menu
 * objects and the shared listener list, and starts it. The controller and the listener list are
 * static, so other code reaches them through the static accessors. getMainFrame returns null and
 * shutdown cannot work until runApp has set the controller.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.components.MainWindow;
import com.valtarex.app.kvm.DefaultViewerObjectFactory;
import com.valtarex.client.kvmhook.AvctKVMListenerIntf;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.OS;
import com.valtarex.util.log.Trace;

import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Main extends JFrame implements ChangeListener
{
    static String IDFF_VERSION = "5.0.1 (Build 0)";
    /**
     * The list of KVM viewer event listeners.
     */
    protected static ArrayList m_listenerList = new ArrayList();
    private String LFILE = "lfile";
    /**
     * Set only in runApp; null until then, which getMainFrame reports by returning null.
     */
    protected static CiscoViewerMainController mainController;
    private JTabbedPane tabs = new JTabbedPane();

    /**
     * Constructor.
     */
    public Main()
    {
        tabs.addChangeListener(this);
    }

    /**
     * Returns the main frame.
     *
     * @return the main frame
     */
    public static JFrame getMainFrame()
    {
        if (mainController != null)
        {
            // Calls setRealContentPane on the controller's frame before returning it; the cast
            // assumes that frame is a MainWindow.
            MainWindow w = (MainWindow) mainController.getMainFrame();
            w.setRealContentPane();
            return mainController.getMainFrame();
        }
        else
        {
            return null;
        }
    }

    /**
     * Shutdown.
     */
    public static void shutdown()
    {
        // Expects runApp to have created the controller already; passes true to the controller's
        // shutdown.
        mainController.shutdown(true);
    }

    /**
     * Adds the specified <code>AvctKVMListenerIntf</code> to a list of
     * listeners.
     *
     * @param l the <code>AvctKVMListenerIntf</code> to add
     */
    public static void addListener(AvctKVMListenerIntf l)
    {
        m_listenerList.add(l);
    }

    /**
     * Removes the specified <code>AvctKVMListenerIntf</code> from a list of
     * listeners.
     *
     * @param l the <code>AvctKVMListenerIntf</code> to remove
     */
    public static void removeListener(AvctKVMListenerIntf l)
    {
        m_listenerList.remove(l);
    }

    /**
     * Returns a reference to the main controller.
     *
     * @return the main controller
     */
    public static CiscoViewerMainController getMainController()
    {
        return mainController;
    }

    /**
     * Application entry point.  Any exception thrown by the app is printed
     * and the process exits.
     */
    public static void main(String args[])
    {
        try
        {
            // Starts logging with a null argument only when tracing is not already enabled.
            if (!Trace.isTraceEnabled()) Trace.startLogging(null);
            
            // Load resources before loading any GUI components
            new AppResourceManager(args);

            // use the screen menu bar on a mac
            if (OS.isMacIntosh()) {
                System.out.println("MAC OS X");
                // Names the macOS application menu from the "MainWindow_Title" resource, which
                // relies on the resources loaded just above.
                System.setProperty("com.apple.mrj.application.apple.menu.about.name", AppResourceManager.get ("MainWindow_Title"));
                System.setProperty("apple.laf.useScreenMenuBar", "true");
            }

            Main main = new Main();
            main.runApp(args);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            // Any Throwable during startup, errors included, prints its stack trace and ends the
            // process with exit status 1.
            System.exit(1);
        }
    }

    /**
     * Initialize the application.
     */
    void runApp(String[] args) throws Exception
    {
        DefaultViewerObjectFactory fac =
            new DefaultViewerObjectFactory();
        AppResourceManager arm = new AppResourceManager();
 
        try 
        {
            // Makes the default button follow focus; any exception from setting this is ignored so
            // startup continues.
            UIManager.put ("Button.defaultButtonFollowsFocus", Boolean.TRUE);
        }
        catch (Exception e)
        { }
           

        String lfile = null;

        // Takes the first argument of the form lfile=<bundle>. For example, "lfile=my.Res" splits
        // on '=' into "lfile" and "my.Res", so lfile becomes "my.Res". "lfile=a=b" gives three
        // tokens and is skipped, and "lfileX=y" fails the name check. The startsWith test is
        // case-sensitive, so "LFILE=x" is also skipped.
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].startsWith(LFILE))
            {
                StringTokenizer lfileToken = new StringTokenizer(args[i].trim(), "=");
                if (lfileToken.countTokens() == 2)
                {
                    if (lfileToken.nextToken().equalsIgnoreCase(LFILE))
                    {
                        lfile = lfileToken.nextToken();
                        break;
                    }
                }
            }
        }

        if (lfile != null)
        {
            // If the named bundle is missing, the built-in bundle is added instead; either way
            // ResourceFile records the bundle actually added.
            try
            {
                arm.addBundle(lfile);
                System.setProperty("ResourceFile", lfile);
            }
            catch (MissingResourceException e)
            {
                arm.addBundle("com.valtarex.nuova.kvm.Res");
                System.setProperty("ResourceFile", "com.valtarex.nuova.kvm.Res");
            }
        }
        else
        {
            // Without an lfile argument, an existing ResourceFile system property picks the
            // bundle, defaulting to the built-in one.
            String resFile = System.getProperty("ResourceFile", "com.valtarex.nuova.kvm.Res");
            arm.addBundle(resFile);
            System.setProperty("ResourceFile", resFile);
        }
        
        CiscoMainMenu menu = new CiscoMainMenu();
        CiscoMainMenu toolbar = new CiscoMainMenu();
        // Receives the same static list object that addListener and removeListener change.
        mainController = new CiscoViewerMainController(menu, toolbar, m_listenerList);
  
        // Initializes the controller with the factory and the full argument array, then starts the
        // application.
        mainController.initialize(fac, args);
        mainController.startApp();
    }

	public void stateChanged(ChangeEvent e) 
	{
	
	}
}
