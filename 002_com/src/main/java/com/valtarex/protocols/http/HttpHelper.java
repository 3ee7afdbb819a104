package com.valtarex.protocols.http;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Helper class to interact with HTTP over a URL.
 * 
 * 
 */

public class HttpHelper {
    final static private String TRACE_CONTEXT = "HttpHelper";

    private HttpHelper() {
        // no creation/instances
    }

    /**
     * Opens and closes an HTTP connection to the specified host.
     * @param strUrl - the address to connect to, without the "http://" prefix (it is added here)
     * @return boolean - true if the connection could be opened, false if the connection
     * failed or the URL is not an HTTP URL
     */
    static public boolean httpPing(String strUrl) {
        strUrl = "http://" + strUrl;
        try {
            URL url = new URL(strUrl);
            URLConnection urlc = url.openConnection();
            // Only a URLConnection that is an HttpURLConnection can be disconnected; any other
            // kind falls through to return false.
            if (urlc instanceof HttpURLConnection) {
                HttpURLConnection httpUrlc = (HttpURLConnection) urlc;
                // connect() throws IOException when the host is unreachable, which the catch turns
                // into false.
                httpUrlc.connect();
                httpUrlc.disconnect();
                return true;
            }
            else if (Trace.isTraceEnabled())
                Trace.logError(TRACE_CONTEXT, "URL is not a HTTP URL??? " + strUrl);
        } catch (IOException e) {
            if (Trace.isTraceEnabled())
                Trace.logInfo(TRACE_CONTEXT, "HTTP Ping Failed [" + strUrl + "] " + e.toString());
        }
        return false;
    }
}
