package com.valtarex.lib.gui;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.io.File;
import java.util.Locale;

/**
 * Utility class for launching an appropriate Web browser
 * for a given help page.
 *
 */
public class LaunchBrowserHelp 
{
    static final ResourceManager res = ResourceManager.getManager (System.getProperty("ResourceFile","com.valtarex.vm.Res"));
    
    /**
     * This method builds the absolute URL string given the parameters supplied
     * by the calling function.
     * @param szPageName the HTML page to display. This can be a relative path.
     * @return the absolute URL string
     */
    public static String pageToURLStr (String szPageName)
    {
        // Returns null after showing a dialog, so callers must check for null instead of expecting
        // an exception.
        if (szPageName == null || szPageName.length() == 0)
        {
            Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "The help page parameter is invalid. Bad value=" + szPageName);
            String couldNotDisplay = res.getString ("LaunchBrowserHelp_Could_not_display_Invalid");
            String reason = res.getString ("LaunchBrowserHelp_Reason3");
            Message.show (null, couldNotDisplay + reason);
            return null;
        }
        Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "About to launch the browser for relative URL=" + szPageName);
            
        File file = new File (szPageName);
        
        //-----------------------------------------------------------------------
        // Check if we can find the file and react accordingly
        //-----------------------------------------------------------------------
        if (!file.exists ())
        {
            // Check if we are using a localized region or not
            String szLocaleLang = Locale.getDefault ().getLanguage ();
            // For example, with language "de", "help/de/index.html" is retried as
            // "help/en/index.html". Only a path containing "/de/" with forward slashes gets
            // rewritten.
            if (szLocaleLang.equals ("en") != true)
            {
                // We are not in the English mode, so let's try to use the English file as the last resort
                Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "Cannot find help file " + file + ": Falling back to an english version");
                // Kept so that the error names the localized file the user asked for, not the
                // English fallback.
                File savedFile = file;
                // The language code is used as a regular expression, which works because such
                // codes are plain letters.
                String newName = szPageName.replaceAll ("/" + szLocaleLang + "/", "/en/");
                file = new File (newName);
                if (!file.exists ())
                {
                    Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "Cannot find help file " + file);
                    displayPageNotFound (savedFile);
                    return null;
                }
            }
            else
            {
                // We are in the English mode and were unable to find the file: Not much we can do here
                Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "Cannot find help file " + file);
                displayPageNotFound (file);
                return null;
            }
        }

        // Backslashes become forward slashes so the path can be used as a URL.
        String absURLStr = file.getAbsolutePath ().replace (File.separatorChar, '/');
        if (absURLStr.charAt (0) == '/')
        {
            return "file://" + absURLStr;
        }
        else
        {
            return "\"file:///" + absURLStr + "\"";
        }
    }
    
    /**
     * The method displays an error telling that a given page cannot be displayed.
     * @param file the file that we cannot find.
     */
    private static void displayPageNotFound (File file)
    {
        Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "Cannot find help file " + file);
        String couldNotDisplay = res.getString ("LaunchBrowserHelp_Could_not_display");
        String reason = res.getString ("LaunchBrowserHelp_Reason2");
        // Shows the absolute path so the user can see where the file was looked for.
        Message.show (null, couldNotDisplay + file.getAbsolutePath () + reason);        
    }
    
    /**
     * This method launches the user's default browser and shows the specified page.
     * @param szPageName the HTML page to display. This can be a relative path.
     */
    public static void showPage (String szPageName)
    {
        // A null result means the error has already been shown to the user.
        final String szURL = pageToURLStr (szPageName);
        if (szURL == null)
        {
            return;
        }
        Trace.logInfo("LaunchBrowserHelp.showPage()", "About to launch the browser for absolute URL=" + szURL);
        try
        {
            // Only a bad URL or a missing browser list throws here; failures during the launch
            // itself are shown by the launch thread.
            LaunchBrowser.launchDefaultBrowser (szURL);
        }
        catch (Exception e)
        {
            Trace.logInfo("LaunchBrowserHelp.showPage()", "Failed to launch the browser for absolute URL=" + szURL  + " " + e.getMessage ());
            String couldNotDisplay = res.getString ("LaunchBrowserHelp_Could_not_display");
            String reason = res.getString ("LaunchBrowserHelp_Reason1");
            // Shows the path the caller asked for, not the English fallback that may have been
            // used.
            Message.show (null, couldNotDisplay + new File (szPageName).getAbsolutePath () + reason);
        }
    }
}
