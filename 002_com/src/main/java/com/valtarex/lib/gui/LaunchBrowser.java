package com.valtarex.lib.gui;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionFileNotFound;
import com.valtarex.lib.exceptions.ExceptionFileNotReadable;
import com.valtarex.lib.exceptions.ExceptionNotAFile;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ExecuteCmd;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.win32.Win32Library;

import java.io.File;

/**
 * Utility class for launching an appropriate Web browser
 * for a given URL.
 *
 */
public class LaunchBrowser 
{
    
    /**
     * The resource bundle name can be overridden with the ResourceFile system property.
     */
    static final ResourceManager res = ResourceManager.getManager (System.getProperty("ResourceFile","com.valtarex.vm.Res")); 
    
    /**
     * Read once when the class loads; later changes to os.name have no effect.
     */
    private static String       m_szOsName = System.getProperty( "os.name" );
    
    /** 
     * A system property for passing in the path of a browser to
     * launch for a URL.
     */
    public static final String BROWSER_SYSTEM_PROPERTY = "avct.browser.path";

    /** 
     * The default browsers to try on Sun OS.
     */
    private static final String[] SUN_BROWSERS =
    {
        "netscape",
        "hotjava"
    };
    
    /** 
     * The default browsers to try on Linux OS.
     */
    private static final String[] LINUX_BROWSERS =
    {
        "firefox",
        "mozilla",
        "konqueror",
        "netscape"
    };
    
    /** 
     * The default browsers to try on all other Unix related OS's.
     */
    private static final String[] UNIX_BROWSERS =
    {
        "netscape"
    };
    
    /**
     * Utility method to generate a default error message.
     * @param url the URL we tried to open
     * @return the default error message
     */
    private static String getDefaultErrorMessage (String url)
    {
        String couldNotDisplay = res.getString ("LaunchBrowser_Could_not_display");
        String reason = res.getString ("LaunchBrowser_Reason1");
        // The message is the URL placed between two localized fragments, so those fragments must
        // carry their own spacing.
        return couldNotDisplay + url + reason;
    }

    
    /**
     * Method to launch a browser for the supplied URL based
     * upon operating system type, and the installed Web browser.
     * @param url the URL to launch. Cannot be null.
     * @exception ExceptionFileNotFound if unable to find a suitable browser.
     * @exception ExceptionRequestFailed if any other errors occurs.
     */
    public static void launchDefaultBrowser( String url )
        throws
            ExceptionRequestFailed,
            ExceptionFileNotFound,
            ExceptionNotAFile,
            ExceptionFileNotReadable
    {
        launchDefaultBrowser (url, getDefaultErrorMessage (url));

    }
    
    /**
     * Decides how to launch: an explicit browser path always wins, then the platform default. Only
     * a null or empty URL fails here; every other launch failure is reported later on a background
     * thread.
     */
    public static void launchDefaultBrowser (String url, String errorMessage) 
        throws
            ExceptionRequestFailed,
            ExceptionFileNotFound,
            ExceptionNotAFile,
            ExceptionFileNotReadable    
    {
        // Checked first because later steps read the URL's first character.
        if (url == null || url.length() == 0)
        {
            throw new ExceptionRequestFailed("Invalid URL argument");
        }                           
        // When the override property is set, the caller's errorMessage is ignored and the default
        // message is used.
        String szBrowserPath = System.getProperty( BROWSER_SYSTEM_PROPERTY );
        if((szBrowserPath != null) && (szBrowserPath.length() > 0))
        {
            launchBrowser (url, szBrowserPath);
        }
        else if ( m_szOsName.startsWith( "Windows" ) )
        {
            // Windows is detected only by an os.name prefix; anything else goes to the Unix path.
            launchDefaultBrowserOnWindows (url, errorMessage);
        }
        else
        {
            launchDefaultBrowserOnUnix (url, errorMessage);
        }
    }    

    //-------------------------------------------------------------------------
    // Private Utility Methods
    //-------------------------------------------------------------------------

    /**
     * Utility method to launch the installed Web browser on Windows.
     * @param url the URL to launch.
     * @param errorMessage a message to display if there is a failure to launch 
     * the browser.
     * @exception ExceptionFileNotFound if unable to find a suitable browser.
     * @exception ExceptionFileNotReadable if unable to run the a suitable browser.
     * @exception ExceptionNotAFile if unable to find a suitable browser.
     * @exception ExceptionRequestFailed if any other errors occurs.
     */    
    private static void launchDefaultBrowserOnWindows ( String url,
                                                        String errorMessage ) 
        throws
            ExceptionRequestFailed,
            ExceptionFileNotFound,
            ExceptionNotAFile,
            ExceptionFileNotReadable
    {
        // Starts empty so that a failed registry lookup falls through to the system URL handler
        // below.
        String szDefaultBrowserPath = "";

        // Ask the system for the default browser.
        try
        {
            szDefaultBrowserPath = new Win32Library().getDefaultBrowser();
        }
        catch (ExceptionRequestFailed e)
        {
            Trace.logError( "LaunchBrowser:Win32", "Unable to read the " +
                            "win32DefaultBrowserPath preference " + 
                            e.getMessage() );
        }
        String szBrowserPath = "";
        // Only a real browser executable gets a quoted URL; the rundll32 handler gets the URL as
        // it is. A URL that already starts with a quote is not wrapped again.
        if (szDefaultBrowserPath.length() != 0)
        {
            if (url.charAt(0) != '"')
            {
                // Encapsulate the URL in quotes so it is passed as one piece
                url = '"' + url + '"';
            }
            szBrowserPath = szDefaultBrowserPath;
        }
        else 
        {
            // Fall back to the system URL handler
            szBrowserPath = "rundll32 url.dll,FileProtocolHandler";
        }
        Trace.logInfo( 
            "LaunchBrowser:Win32", 
            "About to exec the following command["+szBrowserPath+"] " +
            "URL[" + url + "]");
        launchBrowser( url, szBrowserPath, errorMessage );
    }

    /**
     * Utility method to launch the installed Web browser on Unix like systems.
     * @param url the URL to launch.
     * @exception ExceptionFileNotFound if unable to find a suitable browser.
     * @exception ExceptionFileNotReadable if unable to run the a suitable browser.
     * @exception ExceptionNotAFile if unable to find a suitable browser.
     * @exception ExceptionRequestFailed if any other errors occurs.
     */    
    private static void launchDefaultBrowserOnUnix( String url, 
        String errorMessage )
        throws
            ExceptionRequestFailed,
            ExceptionFileNotFound,
            ExceptionNotAFile,
            ExceptionFileNotReadable
    {
        // The browser list depends on the os.name prefix: "Sun" first, then "Linux", and any other
        // name gets the generic Unix list.
        String[] szBrowserPaths = m_szOsName.startsWith( "Sun" ) 
                                ? SUN_BROWSERS
                                : m_szOsName.startsWith( "Linux" )
                                    ? LINUX_BROWSERS
                                    : UNIX_BROWSERS;
        // Escape the spaces in the URL
        Trace.logInfo("LaunchBrowser", url);
        
        char space = ' ';
        String replace = "%20";
        // The space is passed to replaceAll as a regular expression; a plain space matches only
        // itself. For example "a b.html" becomes "a%20b.html".
        String newUrl = url.replaceAll(Character.toString(space),replace);
        
        Trace.logInfo("LaunchBrowser", newUrl);

        
        launchBrowserImpl(newUrl, szBrowserPaths, errorMessage );
    }

    //-------------------------------------------------------------------------
    // Public methods
    //-------------------------------------------------------------------------

    /**
     * @param url the url to show in the browser.
     * @param browserPath the path, i.e. command line used to display the
     * specified content.
     * @exception ExceptionFileNotFound if unable to find a suitable browser.
     * @exception ExceptionFileNotReadable if unable to run the a suitable browser.
     * @exception ExceptionNotAFile if unable to find a suitable browser.
     * @exception ExceptionRequestFailed if any other errors occurs.
     */
    public static void launchBrowser( String url, String browserPath )
        throws
            ExceptionRequestFailed,
            ExceptionFileNotFound,
            ExceptionNotAFile,
            ExceptionFileNotReadable
    {
        // Tries a single browser and shows the default message on failure.
        launchBrowserImpl (url, new String[] { browserPath }, getDefaultErrorMessage (url));
    }
    
    public static void launchBrowser (String url, String browserPath, String errorMessage)
        throws
            ExceptionRequestFailed,
            ExceptionFileNotFound,
            ExceptionNotAFile,
            ExceptionFileNotReadable    
    {
        launchBrowserImpl (url, new String[] {browserPath}, errorMessage);
    }
    
    /**
     * Returns as soon as the launch thread starts. Failure to start any browser is never thrown to
     * the caller; it is logged and shown in a dialog from the launch thread.
     */
    private static void launchBrowserImpl (final String szUrl, 
                                           final String [] szBrowserPaths, 
                                           final String szErrorMsg)
        throws
            ExceptionRequestFailed,
            ExceptionFileNotFound,
            ExceptionNotAFile,
            ExceptionFileNotReadable
    {
        // The only failure thrown directly; a null array or an empty array has no browser to try.
        if (   szBrowserPaths == null
            || szBrowserPaths.length <= 0 )
        {
            throw new ExceptionFileNotFound( "Invalid Browser Path Argument", 
                                             new File("") );
        }        
    
        // Try each browser in turn on a separate thread.
        Thread t = new Thread
                   (
                        new Runnable()
                        {
                            public void run()
                            {
                                Exception exception = null;
                                for ( int i = 0 ; i < szBrowserPaths.length ; i++ )
                                {
                                    try
                                    {
                                        // Blank entries are skipped without recording an error.
                                        if (   szBrowserPaths[i] == null
                                            || szBrowserPaths[i].length() <= 0 )
                                        {
                                            continue;
                                        }
                                        Trace.logInfo( 
                                            "LaunchBrowser:Path", 
                                            "Attempting to launch browser " + 
                                            "\"" + szBrowserPaths[i] + "\"" );
                                        // Any exception thrown by verify or execute is recorded,
                                        // and the next browser is tried.
                                        ExecuteCmd.verify( szBrowserPaths[i] );
                                        boolean netscape = (szBrowserPaths[i].indexOf("netscape") >= 0) ? true : false;
                                        int result = ExecuteCmd.execute( 
                                                                szBrowserPaths[i], 
                                                                szUrl, 
                                                                false, true );
                                        // A non-zero exit code moves on to the next browser
                                        // without recording an exception, so the final log may
                                        // show an earlier exception or none.
                                        if (   result != 0
                                            && ( netscape == false || result != 1 )) // Netscape also counts an exit code of 1 as success
                                        {
                                            continue;
                                        }
                                        Trace.logInfo( "LaunchBrowser:Path", 
                                            "Successfully launched browser " +
                                            szBrowserPaths[i] );
                                        // The first browser that succeeds ends the thread, so no
                                        // error dialog appears.
                                        return;
                                    }
                                    catch( Exception e )
                                    {
                                        exception = e;
                                    }
                                }
                                Trace.logInfo( 
                                    "LaunchBrowser.launchBrowserImpl()", 
                                    "Failed to launch browser for URL " +
                                    szUrl + " " + 
                                    (exception != null ? exception.getMessage() //$NON-NLS-1$
                                                       : "") ); //$NON-NLS-1$
                                // Reached only when every browser fails or was skipped.
                                Message.show(null, szErrorMsg);                                   
               
                            } // run()
                        }, "LaunchBrowser" );
        
        // The thread is not a daemon unless the calling thread is one, so a browser that keeps
        // running can hold the JVM open.
        t.start();
    }

}
