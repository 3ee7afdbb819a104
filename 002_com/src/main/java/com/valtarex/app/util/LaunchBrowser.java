/*
 * Opens a URL in an external browser by one of three routes. showUrl(String) picks the command
 * list (a configured BrowserPath, then persistent data, then a fixed Windows launcher or a list of
 * browser names) and hands it to showUrlImpl, which tries each candidate in turn on a background
 * thread. showUrl(path, cmdLine, url) runs one caller-built command template, and showURL2 uses
 * java.awt.Desktop instead of an external process. The process-based methods return once their
 * thread starts, so launch failures reach only the Trace log, not the caller.
 */
package com.valtarex.app.util;

import com.valtarex.app.properties.AppProperties;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Desktop;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import javax.swing.JOptionPane;

public class LaunchBrowser
{
    private final static String TRACE_CONTEXT = "LaunchBrowser";

    // System property key that contains path to browser
    public final static String BROWSER_SYSTEM_PROPERTY = "avct.browser.path";

    /**
     * Passed as one command string, so exec splits it into program and argument; for that reason
     * it is never quoted below.
     */
    public final static String[] WINDOWS_BROWSER = { "rundll32 url.dll,FileProtocolHandler" };
    /**
     * Used on every non-Windows OS when no path is configured, including macOS, where each name
     * goes through open -a.
     */
    private final static String[] LINUX_BROWSERS = { "firefox", "mozilla",
            "konqueror", "netscape" };

    public static void showUrl(String szURL) throws Exception
    {
        // Empty input is rejected before any thread starts; apart from a missing browser list,
        // this is the only error a caller of this method can see.
        if(szURL == null || szURL.length() == 0)
            throw new MalformedURLException(szURL);

        // The PropertyManager value wins; persistent data is consulted only when it is null or
        // empty.
        String sBrowserPath = PropertyManager.getStringProperty("BrowserPath");
        if (sBrowserPath == null || sBrowserPath.length() == 0)
        {
            sBrowserPath = AppProperties.getPersistentData("BrowserPath", null);
        }

        if (sBrowserPath != null && sBrowserPath.length() > 0)
        {
            showUrlImpl(szURL, new String[]
            { sBrowserPath });
        }
        else if (OS.isWindows())
        {
            showUrlImpl(szURL, WINDOWS_BROWSER);
        }
        else
        {
            showUrlImpl(szURL, LINUX_BROWSERS);
        }
    }

    public static void showUrlImpl(final String szURL, final String[] szBrowserPaths)
        throws Exception
    {
        if(szBrowserPaths == null || szBrowserPaths.length == 0)
            throw new Exception("Missing path to browser executable.");

        // Launching runs off the caller's thread because draining output and waitFor can block
        // until the browser process exits.
        Thread t = new Thread()
        {
            public void run()
            {
                Process p = null;
                // Spaces are encoded because Runtime.exec(String) splits its command on
                // whitespace, so a URL with a space would otherwise become two arguments.
                String szFixedInputURI = szURL.replaceAll(" ", "%20");

                // if windows, quote all of the paths since they may have spaces in them
                for(int i = 0; i < szBrowserPaths.length; i++)
                {
                    try
                    {
                        /* if a browser path is specified */
                        String sBrowserPath = szBrowserPaths[i];
                        if(szBrowserPaths[i] != null && szBrowserPaths[i].length() > 0)
                        {
                            // Custom paths get quotes on Windows; the built-in launcher is exempt
                            // because it is a command plus an argument, not one path.
                            if(OS.isWindows() && !sBrowserPath.equals(WINDOWS_BROWSER[0]))
                                sBrowserPath = "\"" + szBrowserPaths[i] + "\"";

                            if(OS.isMacIntosh())
                            {
                                Trace.logInfo(TRACE_CONTEXT, " Trying to launch\n open -a " + sBrowserPath
                                    + " " + szFixedInputURI);
                                // On macOS the candidate is an application name or path for open
                                // -a, and ProcessBuilder passes it as a separate argument.
                                p = new ProcessBuilder("open", "-a", sBrowserPath, szFixedInputURI).start();
                            }
                            else
                            {
                                /* create string to run */
                                String execString = sBrowserPath + " " + szFixedInputURI;

                                /* fire up browser */
                                p = Runtime.getRuntime().exec(execString);
                            }
                            // The child's output is read to the end before waitFor so the child
                            // cannot stall on a full pipe.
                            InputStream is = p.getInputStream();
                            int nByte = is.read();

                            while(nByte != -1)
                            {
                                nByte = is.read();
                            }
                            p.waitFor();

                            /* if the user canceled, the return code is 1 */
                            if(p.exitValue() <= 1)
                                return;
                            else
                            {
                                // An exit code above 1 counts as failure and the loop moves on to
                                // the next candidate; codes 0 and 1 end the thread, so later
                                // candidates are not tried.
                                Trace.logInfo(TRACE_CONTEXT, " Failed tolaunch browser with path: "
                                    + szBrowserPaths[i]);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // An exception, such as a missing executable, is logged and the loop
                        // continues with the next candidate.
                        Trace.logError(TRACE_CONTEXT, " Failed tolaunch browser, exception : " + e.getMessage());
                    }
                }
            }
        };
        t.start();
    }

    /**
     * public method to launch an external web browser.
     * @param path path/name of executable
     * @param cmdLine command string
     * @param url URL to open, or pass unique code for cmd line 
     * @throws Exception
     */
    public static void showUrl(String path, String cmdLine, String url) throws Exception
    {
        // Only cmdLine is validated here; path and url are used as given.
        if ((cmdLine == null) || (cmdLine.length() <= 0))
            throw new Exception("Missing path to browser executable.");

        Thread t = new Thread()
        {
            public void run()
            {
                Process p = null;
                
                // substitute the url for each literal "$url" in the command template
                String cmd = cmdLine.replace("$url", url);
                // Example: path "/usr/bin/firefox", cmdLine "-new-tab $url" and url "page.html"
                // give "/usr/bin/firefox -new-tab page.html".
                String execString = path + " " + cmd;
                
                try
                {
                    p = Runtime.getRuntime().exec(execString);
                    InputStream is = p.getInputStream();
                    int nByte = is.read();
                    while(nByte != -1)
                    {
                        nByte = is.read();
                    }
                    p.waitFor();

                    /* if the user canceled, the return code is 1 */
                    if(p.exitValue() > 1)
                    {
                        // Unlike showUrlImpl there is no fallback list, so an exit code above 1 is
                        // only logged.
                        Trace.logInfo(TRACE_CONTEXT, " Failed tolaunch browser with path: " + cmdLine);
                    }
                }
                catch(Exception e)
                {
                    Trace.logError(TRACE_CONTEXT, " Failed tolaunch browser, exception : " + e.getMessage());
                }
            }
        };
        t.start();
    }
    /**
     * @param szURL
     */
    public static boolean showURL2(String szURL)
    {
        boolean retVal = false;
        try
        {
            // A malformed string throws here and is caught below, so the method returns false
            // without showing a dialog.
            URL url = new URL(szURL);
            retVal = showURL2(url);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return retVal;
    }
    
    public static boolean showURL2(URL url)
    {
        boolean retVal = false;
        try
        {
            URI uri = url.toURI();
            // Desktop needs platform support; any failure here, including URI conversion, shows
            // the localized message and returns false.
            Desktop.getDesktop().browse(uri);
            retVal = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, AppResourceManager.get("Java_Version_Not_Supported"));
        }
        return retVal;
    }
}
