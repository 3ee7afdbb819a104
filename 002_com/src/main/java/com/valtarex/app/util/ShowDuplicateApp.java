/*
 * Keeps one running instance of an application per user by publishing this object in a local RMI
 * registry under the application name plus the user name. The first two constructors create or
 * locate the registry, look up the name and ping any object found with isAlive; if it answers,
 * they ask it to bring its frame forward when both run on the same DISPLAY, otherwise they report
 * the conflict, and then exit or throw. When nothing answers, the first constructor rebinds the
 * name to this object so later starts find it. The third constructor only prepares the registry,
 * leaving lookup and registration to checkForDuplicateApp, and Unregister removes the binding.
 * m_existingAppRef carries the found instance from checkForApp to isSameDisplay and showExisting,
 * so those run only after a check.
 */
package com.valtarex.app.util;

import com.valtarex.app.Message;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.log.Trace;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.JFrame;

public class ShowDuplicateApp extends UnicastRemoteObject implements InterfaceShowDuplicateApp
{
    public static final String CNAME = "ShowDuplicateApp";

    /**
     * Either a registry this process created on RMI_PORT or a stub for one already running there;
     * set by initializeRegistry.
     */
    private Registry m_rmiRegistry;
    
    /**
     * Set by checkForApp; stays null when no binding was found.
     */
    private InterfaceShowDuplicateApp m_existingAppRef = null;

    private JFrame m_jFrameApp; // main app frame
    
    /**
     * Set only after a successful rebind, so Unregister does nothing for an instance that never
     * registered.
     */
    private String m_appName;
    
    public ShowDuplicateApp(String appName, JFrame jFrameApp)
        throws RemoteException
    {
        // Exported on an anonymous port (0) with default client sockets; incoming calls are
        // accepted only on the loopback address through TimeoutFactory.
        super(0, null, new TimeoutFactory(5));
        m_jFrameApp = jFrameApp;  // store this to later show it if the app is restarted
        
        initializeRegistry();

        // The user name suffix keeps different users' instances apart: "Viewer" started by user
        // jdoe is bound as "Viewer:jdoe".
        appName = appName + ":" + System.getProperty("user.name");
        
        boolean bAppAlreadyRunning = checkForApp(appName);
        if (bAppAlreadyRunning)
        {
            // on the same DISPLAY the existing instance is brought to the front,
            // otherwise an error popup is shown
            boolean bSameDisplay = isSameDisplay(appName);
            if (bSameDisplay)
            {
                Trace.logInfo(CNAME, "Another instance of the "+appName+" application is already running on " +
                        "the same DISPLAY.  Will attempt to bring it to " +
                        "the front, then exit.");
                showExisting(appName);
            }
            else
            {
                Trace.logInfo(CNAME, "Another instance of the "+appName+" application is already running on " +
                    "a different DISPLAY.  This is not allowed. " +
                    "Will show error popup, then exit.");
                String sMessage = AppResourceManager.get("ShowDuplicateApp_App_Already_Running");
                Message.show(jFrameApp, sMessage);
            }
            // Both duplicate branches end the process with status 1 after the remote show or the
            // popup.
            System.exit(1);
        }
        else
        {
            Trace.logInfo(CNAME, "This is the only ("+appName+") running--registering it with RMI.");
            // A registration failure is only logged; the application still starts.
            registerWithRmi(appName);
        }
    }

    /**
     * Checks for an already running instance without registering this one.
     * @param appName is the name of the application
     * @param bThrowDuplicate
     * @throws Exception
     */
    public ShowDuplicateApp(String appName, boolean bThrowDuplicate) throws Exception
    {
        super(0, null, new TimeoutFactory(5));
        initializeRegistry();

        appName = appName + ":" + System.getProperty("user.name");

        // Unlike the first constructor, no branch here registers this instance, so finding no
        // duplicate leaves the name unbound.
        boolean bAppAlreadyRunning = checkForApp(appName);
        if (bAppAlreadyRunning)
        {   
            boolean bSameDisplay = isSameDisplay(appName);
            if (bSameDisplay)
            {
                Trace.logInfo(CNAME, "Another instance of the "+appName+" application is already running on " +
                        "the same DISPLAY.  Will attempt to bring it to " +
                        "the front, then exit.");
                showExisting(appName);
            }
            else
            {
                Trace.logInfo(CNAME, "Another instance of the "+appName+" application is already running on " +
                    "a different DISPLAY.  This is not allowed. " +
                    "Will show error popup, then exit.");
                AppResourceManager.get("ShowDuplicateApp_App_Already_Running");
            }
            
            // bThrowDuplicate lets the caller handle a duplicate through an exception instead of a
            // process exit.
            if (bThrowDuplicate)
                throw new Exception();
            else
            	System.exit(1);
        }
    }

    public ShowDuplicateApp(JFrame jFrameApp)
    throws Exception
    {
        super(0, null, new TimeoutFactory(5));
        m_jFrameApp = jFrameApp;  // store this to later show it if the app is restarted
        // The name is neither suffixed nor looked up here; checkForDuplicateApp must be called
        // next.
        initializeRegistry();
    }
    
    /**
     * Takes appName as given, without the user suffix, and skips the DISPLAY check: a live
     * instance is asked to show itself and true is returned; otherwise this object is bound under
     * the name and false is returned.
     */
    public boolean checkForDuplicateApp(String appName)
    {
        boolean bAppAlreadyRunning = checkForApp(appName);
        if (bAppAlreadyRunning)
        {   
            Trace.logInfo(CNAME, "Another instance of the "+appName+" application is already running on " +
                    "the same DISPLAY.  Will attempt to bring it to " +
                    "the front, then exit.");
            showExisting(appName);
            return true;
        }
        registerWithRmi(appName);
        return false;
    }

    public boolean isAlive() throws RemoteException
    {
        Trace.logInfo(CNAME+":isAlive", "Process is alive.");
        // Answering at all is the signal; when the process is gone, the caller's stub throws
        // RemoteException instead.
        return true;
    }

    public void show() throws RemoteException
    {
        Trace.logInfo(CNAME+":show", "show() was invoked on existing application frame.");

        // Does nothing without a frame, which the second constructor never sets, or when the frame
        // is hidden.
        if (m_jFrameApp != null)
        {
            // if it's visible just bring it to the front, otherwise show it
            if (m_jFrameApp.isVisible())
            {
                int iState = m_jFrameApp.getState();
                // A minimized frame is restored; a normal one is raised with show, and focus is
                // requested in both cases.
                if(iState == JFrame.ICONIFIED) // if it's minimized, restore it to its previous size
                {
                    m_jFrameApp.setState(JFrame.NORMAL);
                }
                else
                {
                    m_jFrameApp.show();
                }
                m_jFrameApp.requestFocus();
            }
        }
    }

    public String getProperty(String key) throws RemoteException
    {
        // Lets a new instance read this process's system properties, which isSameDisplay uses for
        // the DISPLAY comparison.
        String value = System.getProperty(key);
        return value;
    }

    public void Unregister()
    {
        Trace.logInfo(CNAME+":show", "Unregister the app: " + m_appName);
        try
        {
            if ((m_appName != null) && (m_rmiRegistry != null))
            {
                // Must build the same URL string that registerWithRmi bound, or unbind finds
                // nothing.
                String url = buildUrl(RMI_HOST, RMI_PORT, m_appName);
                m_rmiRegistry.unbind(url);
                Trace.logInfo(CNAME+":registerWithRmi", 
                        "Application (" + m_appName + ") has been unregistered with RMI registry.");
            }
        }
        catch (Exception e)
        {
            Trace.logError(CNAME+":registerWithRmi", 
                    "Exception: " + e.getMessage() + " trying to unregister application" +
                    " (" + m_appName + ") with RMI registry.", e);        }
    }

    // private methods --------------------------------------------------------
    private void initializeRegistry() throws RemoteException
    {
        TimeoutFactory tf = new TimeoutFactory(5);
        try
        {
            // Creation succeeds only in the first process to claim the port; later processes land
            // in the catch and attach to that registry as clients. The registry's server sockets
            // also come from TimeoutFactory, so it listens on loopback only.
            m_rmiRegistry = LocateRegistry.createRegistry(RMI_PORT, tf, tf);
        }
        catch (RemoteException re)
        {
            Trace.logInfo(CNAME+":initializeRegistry", "RemoteException: " + re.getMessage() +
                    ".  Failed to create registry on this host and port=" +
                    RMI_PORT + "; assuming it already exists.");
            try
            {
                m_rmiRegistry = LocateRegistry.getRegistry(RMI_HOST, RMI_PORT, tf);
            }
            catch (RemoteException e)
            {
                Trace.logError(CNAME+":initializeRegistry", "RemoteException: " + e.getMessage() +
                        "; failed to get registry on this host and port=" +
                        RMI_PORT + ".", e);
                // With no registry nothing else in this class can work, so the failure propagates
                // to the constructor's caller.
                throw e;
            }
        }
    }
    
    /**
     * Does a "ping" of the application to see if it is still alive.
     * @param appName is the application name
     * @return true if previous instance is alive.
     */
    private boolean checkForApp(String appName)
    {
        boolean bResult = false;
        m_existingAppRef = (InterfaceShowDuplicateApp)lookup(appName);
        if (m_existingAppRef == null)
        {
            Trace.logInfo(CNAME+":checkForApp", "Unable to find application (" + appName + 
                    ") using RMI registry on this host and port=" +
                    RMI_PORT + ".");
        }
        else
        {
            Trace.logInfo(CNAME+":checkForApp", "Found application (" + appName +
                    ") using RMI registry.  Checking if it's running...");
            try
            {
                // A stale binding left by a process that has exited makes this call fail, which
                // counts as not running and lets registerWithRmi overwrite the entry.
                bResult = m_existingAppRef.isAlive();
            }
            catch (RemoteException re)
            {
                Trace.logInfo(CNAME+":checkForApp", "RemoteException:  [" + re.getMessage() +
                        "].  Unable to talk to application (" + appName + ").  Assuming it's not running.");
            }
        }
        return bResult;
    }
    
    /**
     * Shows the existing application instance.
     * @param appName is the application name
     */
    private void showExisting(String appName)
    {
        try
        {
            m_existingAppRef.show();
        }
        catch (RemoteException re)
        {
            Trace.logError(CNAME+":showExisting", "RemoteException: " + re.getMessage() +
                " calling remote show method of existing " + 
                "application (" + appName + ").", re);
        }
    }
    
    private boolean isSameDisplay(String appName)
    {
        boolean bIsSameDisplay = false;
        try
        {
            String strCurrentDisplay = System.getProperty("lax.nl.env.DISPLAY");
            // A missing property on either side counts as the same display; a remote failure
            // leaves the result false, sending the caller to the different-display branch.
            String strExistingDisplay = m_existingAppRef.getProperty("lax.nl.env.DISPLAY");
            if ((strCurrentDisplay != null) && (strExistingDisplay != null))
            {
                if (strCurrentDisplay.equals(strExistingDisplay))
                    bIsSameDisplay = true;
                else 
                    bIsSameDisplay = false;
            }
            else
                bIsSameDisplay = true;
            Trace.logInfo(CNAME+":isSameDisplay", "isSameDisplay returning ("+bIsSameDisplay+"). " +
                    "Current DISPLAY="+strCurrentDisplay+", " +
                    "Existing DISPLAY="+strExistingDisplay);
        }
        catch (RemoteException re)
        {
            Trace.logError(CNAME+":isSameDisplay", "RemoteException: " + re.getMessage() +
                " calling remote getProperty method for property=" +
                "lax.nl.env.DISPLAY of existing application (" + appName + ").", re);
        }
        return bIsSameDisplay;
    }
    
    /**
     * @param appName
     * @return true if registered.
     */
    private boolean registerWithRmi(String appName)
    {
        boolean bResult = false;
        try
        {
            String url = buildUrl(RMI_HOST, RMI_PORT, appName);
            // rebind rather than bind, so a stale entry from a dead instance is replaced instead
            // of raising AlreadyBoundException.
            m_rmiRegistry.rebind(url, this);
            Trace.logInfo(CNAME+":registerWithRmi", 
                    "Application (" + appName + ") has been registered with RMI registry.");
            m_appName = appName;
            bResult = true;
        }
        catch (Exception e)
        {
            Trace.logError(CNAME+":registerWithRmi", 
                    "Exception: " + e.getMessage() + " trying to register application" +
                    " (" + appName + ") with RMI registry.  WARNING: " +
                    "This application instance will be allowed to start, " +
                    "but duplicate application checking will not work " +
                    "properly with it (i.e., if a another instance of " +
                    "the application is started, it will also be allowed " +
                    "to start.", e);
        }
        return bResult;
    }

    private Remote lookup(String appName)
    {
        Remote remote = null;
        String url = buildUrl(RMI_HOST, RMI_PORT, appName);
        try
        {
            // Any failure, including an unbound name, maps to null, so checkForApp treats it as no
            // running instance.
            remote = m_rmiRegistry.lookup(url);
        }
        catch (Exception e)
        {
            remote = null;
            Trace.logInfo(CNAME+":lookup", "Exception: " + e.getMessage() +
                    " from m_rmiRegistry.lookup for " +
                    "name (" + url + ").");
        }
        return remote;
    }
    
    private String buildUrl(String host, int port, String name)
    {
        if ((host == null)  || (host.trim().length() == 0))
            host = RMI_HOST;
        if (port <= 0)
            port = RMI_PORT;
        return "rmi://" + host + ":" + port + "/" + name;
    }
    
    // private inner classes ----------------------------------------------------
    private static class TimeoutFactory extends RMISocketFactory
    {

        private int timeout;

        public TimeoutFactory(int timeout)
        {
            this.timeout = timeout;
        }

        public Socket createSocket(String host, int port) throws IOException
        {
            Socket s = getDefaultSocketFactory().createSocket(host, port);
            // The timeout is in seconds, so 5 becomes a 5000 ms read timeout and a hung peer makes
            // remote calls fail instead of blocking indefinitely.
            s.setSoTimeout(timeout * 1000);
            return s;
        }

        public ServerSocket createServerSocket(int port) throws IOException
        {
            // Backlog 0 selects the default queue length; binding to loopback keeps the registry
            // and exported object unreachable from other hosts.
            return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        }
    }

}
