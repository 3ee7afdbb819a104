/*
 * Provides a process-wide trace log configured from a properties file or from a caller-supplied
 * Properties object. startLogging reads destination, level, format, filter and stream-pattern
 * settings into four shared static setting objects, opens the console and file writers and writes
 * a banner. The public logInfo and logError first check the destination, the level and the
 * substring filter in isFiltered, then hand the message to the private log method, which builds
 * one line from the enabled fields and writes it to each open writer. Stream helpers build a name
 * from a prefix and an object such as a socket and test it against the TraceStreams regular
 * expression. Nothing is written until startLogging has opened a writer; stopLogging closes the
 * file writer and turns both destinations off.
 */
package com.valtarex.util.log;

import com.valtarex.util.OS;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
  * This class provides support for trace information.
  */
public class Trace
{
    /**
     * Printed in the startup banner written by startLogging.
     */
    static String IDFF_VERSION = "5.04.04 (Build 153)";

    /**
     * Name of the settings file, joined to a base directory by openTraceProperties.
     */
    private static String m_traceproperties = "trace.properties";
    /**
     * Base directory for both trace.properties and trace.log; it is only assigned inside
     * startLogging when no Properties object is passed in.
     */
    private static String m_traceLogDirectory = null;

    /**
     * The four setting objects are created once and reused; each startLogging call overwrites
     * their values rather than replacing the objects.
     */
    private static TraceDestination m_tracedestination = new TraceDestination();
    private static TraceFormat m_traceformat = new TraceFormat();
    private static TraceLevel m_tracelevel = new TraceLevel();
    private static TraceFilter m_tracefilter = new TraceFilter();
    /**
     * Writers are null until startLogging opens them; log skips a destination whose writer is null
     * even when its flag is set.
     */
    private static PrintWriter m_pwConsole = null;
    private static PrintWriter m_pwFile = null;

    /**
     * Created lazily in startLogging and then kept across restarts; log locks on each formatter
     * because SimpleDateFormat keeps mutable state while formatting.
     */
    private static SimpleDateFormat m_sdfDateFormatter = null;
    private static SimpleDateFormat m_sdfTimeFormatter = null;
    /**
     * Compiled TraceStreams expression; null means no stream is logged by isStreamLogged.
     */
    private static Pattern m_streamPattern = null;
    /**
     * Suffix appended by getFullStreamName; a call at 14:05:09 on 3 March 2024 adds
     * ".03-03-24-14-05-09".
     */
    private static SimpleDateFormat m_sdfStreamFormat = new SimpleDateFormat(".MM-dd-yy-HH-mm-ss");

    /**
      * Start logging information.
      * 
      * @param props A Properties object to override the 
      *              trace.properties file in the default 
      *              location
      */
    public static void startLogging(Properties props)
    {
        // Any exception escaping the steps below is swallowed, so a failed start leaves whatever
        // settings were applied before the failure.
        try
        {
            // Closes any earlier file writer and clears the destination flags, so the writer
            // checks further down open fresh writers.
            stopLogging();

            // With no Properties given, the file is looked for first in a platform temporary or
            // root directory and then in the working directory.
            if (props == null)
            {
                try
                {
                    if (OS.isWindows())
                        m_traceLogDirectory = "C:" + File.separator;
                    else
                        m_traceLogDirectory = File.separator + "tmp" + 
                            File.separator;

                    // The incoming props argument is null here; openTraceProperties builds and
                    // returns a new Properties object.
                    props = openTraceProperties(props, m_traceLogDirectory);
                }
                catch (FileNotFoundException fnfe)
                {
                    // Both branches choose the working directory. A FileNotFoundException thrown
                    // by this second attempt reaches the outer catch, so startLogging ends with
                    // the destinations left off.
                    if (OS.isWindows())
                        m_traceLogDirectory = "." + File.separator;
                    else
                        m_traceLogDirectory = "." + File.separator;

                    props = openTraceProperties(props, m_traceLogDirectory);
                }
                catch (IOException ioe)
                {
                    // A read error other than a missing file ends the start with logging off,
                    // because stopLogging has already cleared the destination flags.
                    return;
                }
                catch (Exception ioe)
                {
                    return;
                }
            }

            //---------------------------------------------------------------------
            // Destination Props:
            //
            // LogToConsole
            // Values: True, False: Enable or Disable console logging 
            //
            // LogToFile
            // Values: True, False: Enable or Disable file logging
            //
            // AppendLogFile
            // Values: True, False: True = append output to existing file;
            //                      False = create new file
            //---------------------------------------------------------------------
            Boolean bLogToConsole = new Boolean(props.getProperty(
                "LogToConsole", 
                "false").trim());
            // new Boolean(String) is true only for "true" in any letter case; any other text, such
            // as "yes" or "1", gives false.
            m_tracedestination.enableConsoleOutput(bLogToConsole);

            Boolean bLogToFile = new Boolean(props.getProperty("LogToFile", 
                "false").trim());
            Boolean bAppendLogFile = new Boolean(props.getProperty(
                "AppendLogFile", 
                "true").trim());
            // AppendLogFile defaults to true, so without the key the existing trace.log is
            // extended rather than truncated.
            m_tracedestination.enableFileOutput(bLogToFile, bAppendLogFile);

            //----------------------------------------------------------------------
            // Logging Level Props:
            //
            // LogInfo
            // Values: True, False: Enable or Disable information messages
            //
            // LogError
            // Values: True, False: Enable or Disable error output
            //
            // LogStack
            // Values: True, False: Enable or Disable stack trace output on error
            //
            // LogAssert
            // Values: True, False: Enable or Disable assert output
            //----------------------------------------------------------------------
            Boolean bLogInfo = new Boolean(props.getProperty("LogInfo", 
                "false").trim());
            m_tracelevel.enableInfo(bLogInfo);

            Boolean bLogError = new Boolean(props.getProperty("LogError", 
                "false").trim());
            m_tracelevel.enableError(bLogError);

            Boolean bLogStack = new Boolean(props.getProperty("LogStack", 
                "false").trim());
            m_tracelevel.enableStackTrace(bLogStack);

            Boolean bLogAssert = new Boolean(props.getProperty("LogAssert", 
                "false").trim());
            // LogAssert is not kept by Trace; its value is only passed to Assert.setEnabled.
            Assert.setEnabled(bLogAssert);

            //----------------------------------------------------------------------
            // Output Format Props:
            //
            // OutputFields
            // Values: Any combination of DATE TIME THREAD CONTEXT separated by
            //         space (or other delimiter)
            //
            // ContextWidth
            // Values: n: Value to define fixed width output for context 
            //            greater than 5 will truncate or blank pad context to 
            //            desired width 1-5 and 0 will retain full context length
            //----------------------------------------------------------------------
            String szOutputFields = props.getProperty("OutputFields", 
                "DATE TIME CLASS METHOD").trim();
            // A value that is not an integer makes parseInt throw; the empty catch then keeps the
            // width set by an earlier start.
            String szContextWidth = props.getProperty("ContextWidth", 
                "0").trim();
            try
            {
                m_traceformat.setContextWidth(Integer
                    .parseInt(szContextWidth));
            }
            catch (Exception e)
            {
            }

            // Field names are found by substring search, so the order and the delimiter do not
            // matter. The default "DATE TIME CLASS METHOD" turns date and time on and thread and
            // context off, because CLASS and METHOD are not checked.
            if (szOutputFields.indexOf("DATE") != -1)
                m_traceformat.enableDate(true);
            else
                m_traceformat.enableDate(false);

            if (szOutputFields.indexOf("TIME") != -1)
                m_traceformat.enableTime(true);
            else
                m_traceformat.enableTime(false);

            if (szOutputFields.indexOf("THREAD") != -1)
                m_traceformat.enableThread(true);
            else
                m_traceformat.enableThread(false);

            if (szOutputFields.indexOf("CONTEXT") != -1)
                m_traceformat.enableContext(true);
            else
                m_traceformat.enableContext(false);

            //----------------------------------------------------------------------
            // Filter Props:
            //
            // FilterType
            // Values: None, Inclusive, Exclusive: Enable or Disable trace filter
            //         None = Filter disabled and ignored
            //         Inclusive = Specific context and message entries are
            //                                                                     shown.
            //         Exclusive = Specific context and message entries are not
            //                                                                     shown.
            //
            // FilterContextContains
            // Values: String - note empty string renders filter inactive
            //
            // FilterMessageContains
            // Values: String - note empty string renders filter inactive
            //----------------------------------------------------------------------
            boolean isFilterEnabled = false;
            // Any FilterType other than Inclusive or Exclusive, including the default "None",
            // leaves the filter disabled.
            boolean isFilterExclusive = false;

            String szFilterType = props.getProperty("FilterType", "None")
                .trim();

            if (szFilterType.equalsIgnoreCase("inclusive"))
            {
                isFilterEnabled = true;
                isFilterExclusive = false;
            }
            else if (szFilterType.equalsIgnoreCase("exclusive"))
            {
                isFilterEnabled = true;
                isFilterExclusive = true;
            }

            m_tracefilter.enableFilter(isFilterEnabled, isFilterExclusive);
            // Empty filter strings are stored as they are; isFiltered treats an empty string as
            // "no condition" for that field.
            m_tracefilter.setContextFilter(props.getProperty(
                "FilterContextContains", 
                "").trim());
            m_tracefilter.setMessageFilter(props.getProperty(
                "FilterMessageContains", 
                "").trim());

            //----------------------------------------------------------------------
            // Data Stream Trace Props:
            //
            // TraceStreams
            // Values: String containing a regular expression of streams to log
            //----------------------------------------------------------------------
            String streamRegularExpression = props
                .getProperty("TraceStreams");
            // When TraceStreams is absent or fails to compile, m_streamPattern keeps the pattern
            // left by an earlier start.
            try
            {
                if (streamRegularExpression != null)
                    m_streamPattern = Pattern.compile(streamRegularExpression);
            }
            catch (PatternSyntaxException e)
            {
                // Goes through log, so it appears only if a destination and LogInfo were enabled
                // above.
                log("Error in TraceStreams: " + e);
            }

            //
            // Initialize logs
            //
            if (bLogToConsole && (m_pwConsole == null))
            {
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(System.out);
                BufferedWriter bufferedwriter = new BufferedWriter(outputstreamwriter);
                m_pwConsole = new PrintWriter(bufferedwriter, true);
            }

            // If the file cannot be opened, file logging stays flagged on but log writes nothing
            // there because the writer is null.
            if (bLogToFile && (m_pwFile == null))
            {
                try
                {
                    // For example "/tmp/" gives "/tmp/trace.log" and "./" gives "./trace.log".
                    String szPathName = m_traceLogDirectory + "trace.log";
                    FileOutputStream fileoutputstream = new FileOutputStream(szPathName, bAppendLogFile.booleanValue());
                    BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream);
                    m_pwFile = new PrintWriter(bufferedoutputstream, true);
                }
                catch (Exception e)
                {
                    m_pwFile = null;
                }
            }

            //
            // Initialize Date and Time formatters
            //
            if (m_sdfDateFormatter == null)
                m_sdfDateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale
                    .getDefault());

            // The pattern uses a 12-hour clock with no AM/PM marker, and five S letters zero-pad
            // milliseconds to five digits, so 14:05:09.042 prints as "02:05:09:00042".
            if (m_sdfTimeFormatter == null)
                m_sdfTimeFormatter = new SimpleDateFormat("hh:mm:ss:SSSSS", Locale
                    .getDefault());

            //
            // Start trace
            //
            log("==============================================================================");
            // The banner lines go through the private log with an empty context, so they skip
            // isFiltered and appear only when LogInfo is on.
            Date date = new Date();
            log("");
            log("                     KVM/VM Client Version:" + IDFF_VERSION);
            log("");
            log("TRACE DEBUG LOGGING STARTED - " + m_sdfDateFormatter.format(date));
            log("==============================================================================");
            log("Platform Information:");
            log("-----------------------------------------");
            log("   - OS           : " + System.getProperty("os.name"));
            log("   - Version      : " + System.getProperty("os.version"));
            log("   - Platform     : " + System.getProperty("os.arch"));
            log("   - JDK Version  : " + System.getProperty("java.version"));
            log("   - JDK Vendor   : " + System.getProperty("java.vendor"));

            log("");
            log("Debug Settings:");
            log("-----------------------------------------");
            log("   - LogToConsole : " + bLogToConsole.toString());
            log("   - LogToFile    : " + bLogToFile.toString());
            log("   - AppendLogFile: " + bAppendLogFile.toString());
            log("   - LogInfo      : " + bLogInfo.toString());
            log("   - LogError     : " + bLogError.toString());
            log("   - LogStack     : " + bLogStack.toString());
            log("   - Filter       : " + m_tracefilter.isEnabled());

            // Shows the mode read back from the filter object instead of the raw FilterType text,
            // so "EXCLUSIVE" is printed as "Exclusive".
            if (m_tracefilter.isEnabled())
            {
                szFilterType = m_tracefilter.isFilterExclusive() ? 
                    "Exclusive" : "Inclusive";

                log("        Mode      : " + szFilterType);
                log("        Context   : " + 
                    m_tracefilter.getContextFilter());
                log("        Message   : " + 
                    m_tracefilter.getMessageFilter());
            }

            log("   - Streams      : " + 
                (m_streamPattern == null ? "" : m_streamPattern.pattern()));

            log("==============================================================================");
            log("Trace Information :");
            log("==============================================================================");
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Throws FileNotFoundException when the file is absent, which startLogging uses to try the
     * next directory; the stream is closed only when load succeeds.
     */
    private static Properties openTraceProperties(Properties properties, 
        String szBaseDirectory) throws FileNotFoundException, IOException
    {
        FileInputStream fileinputstream = null;

        String szPathName = szBaseDirectory + m_traceproperties;
        File file = new File(szPathName);
        fileinputstream = new FileInputStream(file);
        properties = new Properties();
        properties.load(fileinputstream);
        fileinputstream.close();
        return properties;
    }

    /**
      * Returns a full stream name suitable for logging.
      */
    public static String getFullStreamName(String prefix, Object object)
    {
        // The timestamp suffix is added only here; isStreamLogged matches the name without it.
        return getStreamName(prefix, object) + 
            m_sdfStreamFormat.format(new Date());
    }

    private static String getStreamName(String prefix, Object object)
    {
        String name = prefix;

        // A null object leaves the name as just the prefix.
        if (object == null)
        {
        }
        else if (object instanceof Socket)
        {
            Socket socket = (Socket) object;

            name += "-" + socket.getLocalAddress().getHostAddress() + "_" + 
                socket.getLocalPort() + "-" + 
                socket.getInetAddress().getHostAddress() + "_" + 
                socket.getPort();
        }
        else
        {
            // Other objects contribute their toString() text after a dash.
            name += "-" + object;
        }

        return name;
    }

    /**
      * Returns true if this stream should be logged.
      */
    public static boolean isStreamLogged(String prefix, Object object)
    {
        // Needs LogInfo, a destination, a compiled pattern and a full-string match. The filter is
        // applied with the prefix as context and an empty message, so an Inclusive filter with a
        // message condition always filters streams out, because an empty message never contains a
        // non-empty filter string.
        return isTraceEnabled()
            && (!isFiltered(prefix, ""))
            && (m_streamPattern != null)
            && (m_streamPattern.matcher(getStreamName(prefix, object))
                .matches());
    }

    /**
      * Stops logging of traces.
      */
    public static void stopLogging()
    {
        // The stop banner goes through log and is written only while a destination and LogInfo are
        // still on.
        try
        {
            log("==============================================================================");
            Date date = new Date();
            // Before the first start the date formatter is still null, so this line throws; the
            // catch below swallows it and the rest of the block is skipped.
            log("TRACE DEBUG LOGGING STOPPED - " + m_sdfDateFormatter.format(date));
            log("==============================================================================");
            log("");

            //
            // Shutdown logs
            //
            if (m_pwFile != null)
            {
                m_pwFile.close();
                m_pwFile = null;
            }

            if (m_pwConsole != null)
            {
                // The console writer is dropped but not closed, so System.out stays open for the
                // rest of the program.
                m_pwConsole = null;
            }

            m_tracedestination.enableConsoleOutput(false);
            m_tracedestination.enableFileOutput(false, false);
        }
        catch (Exception e)
        {
        }

        //----------------------------------------------------------------------------
        // Reset trace destination settings
        //----------------------------------------------------------------------------
        m_tracedestination.enableConsoleOutput(false);
        // Repeated after the catch so the destination flags are cleared even when the block above
        // threw.
        m_tracedestination.enableFileOutput(false, false);
    }

    /**
      * Output a trace message.
      * 
      * @param szContext Context of the message
      * @param szMessage Message to be traced
      * @param bError    Message category: true = ERROR, false = info
      * @param throwable Throwable (if error condition)
      */
    private static void log(String szContext, String szMessage, 
        boolean bError, Throwable throwable)
    {
        // Every exception raised while formatting or writing is swallowed, so tracing never
        // propagates a failure to the caller.
        try
        {
            //
            // If not logging do nothing
            //
            if (!m_tracedestination.isEnabled())
                return;

            //
            // If not showing INFO do nothing
            //
            if (!bError && !m_tracelevel.isInfoEnabled())
                return;

            //
            // If missing context or message do no more
            //
            if ((szContext == null) || (szMessage == null))
                return;

            //
            // Format fields for log
            //
            Date date = new Date();
            // The line is assembled as date, time, thread, context, then message, each optional
            // field followed by one space.
            StringBuffer sbLogTrace = new StringBuffer();

            //
            // Output Date
            //
            if (m_traceformat.isDateEnabled())
            {
                // The same formatter objects are shared by all threads, hence the lock around each
                // format call.
                synchronized (m_sdfDateFormatter)
                {
                    sbLogTrace.append(m_sdfDateFormatter.format(date));
                }
                sbLogTrace.append(" ");
            }

            //
            // Output Time
            //
            if (m_traceformat.isTimeEnabled())
            {
                synchronized (m_sdfTimeFormatter)
                {
                    sbLogTrace.append(m_sdfTimeFormatter.format(date));
                }
                sbLogTrace.append(" ");
            }

            //
            // Output Thread
            //
            if (m_traceformat.isThreadEnabled())
            {
                sbLogTrace.append(Thread.currentThread().getName());
                sbLogTrace.append(" ");
            }

            //
            // Output fixed width Context
            //
            if (m_traceformat.isContextEnabled())
            {
                // Widths from 0 to 5 leave the context at full length.
                int nContextWidth = m_traceformat.getContextWidth();
                //
                // If fixed width Context is > the 5 truncate or pad field
                //
                if (nContextWidth > 5)
                {
                    int nContextLength = szContext.length();

                    if (nContextLength > nContextWidth)
                    {
                        // With width 8, "Connection" (10 characters) becomes "Connec.."; cutting
                        // two characters short leaves room for the dots so the result is exactly
                        // the width.
                        String sztemp = szContext.substring(0, nContextWidth - 2);
                        szContext = sztemp + "..";
                    }

                    // Blank-pads on the right: with width 8, "Net" becomes "Net     ".
                    if (nContextLength < nContextWidth)
                        while (szContext.length() < nContextWidth)
                            szContext = szContext + " ";
                }

                sbLogTrace.append("(");
                sbLogTrace.append(szContext);
                sbLogTrace.append(") ");
            }

            //
            // Add Message
            //
            String szStackTrace = "";
            // Error lines are upper-cased and framed, for example "# ### READ FAILED ### ", which
            // sets them apart from the "> " prefix used for info lines.
            if (bError)
            {
                //
                // Output Error label
                //
                sbLogTrace.append("# ### ");
                sbLogTrace.append(getPrintable(szMessage.toUpperCase()));
                sbLogTrace.append(" ### ");

                if (m_tracelevel.isStackTraceEnabled())
                {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);

                    // With no throwable supplied, a new Throwable records the current call path so
                    // a stack is still printed.
                    if (throwable == null)
                        throwable = new Throwable();

                    throwable.printStackTrace(pw);
                    // The whole multi-line stack is written as a second println after the message
                    // line.
                    szStackTrace = "# ### " + sw.toString() + " ### ";
                }
            }
            else
            {
                //
                // Normal message
                //
                sbLogTrace.append("> ");
                sbLogTrace.append(getPrintable(szMessage));
            }

            //
            // Output message to console
            //
            if ((m_pwConsole != null) && 
                m_tracedestination.isConsoleOutputEnabled())
            {
                m_pwConsole.println(sbLogTrace.toString());
                if (szStackTrace.length() > 0)
                    m_pwConsole.println(szStackTrace);
            }

            //
            // Output message to File
            //
            if ((m_pwFile != null) && m_tracedestination.isFileOutputEnabled())
            {
                m_pwFile.println(sbLogTrace.toString());
                if (szStackTrace.length() > 0)
                    m_pwFile.println(szStackTrace);
            }
        }
        //
        // Catch all exceptions in Trace
        //
        catch (Exception e)
        {
        }
    }

    /**
      * Trace information.
      * 
      * @param context The context of the information to be traced
      * @param message The information to be traced
      */
    public static void logInfo(String context, String message)
    {
        //
        // If not logging do nothing
        //
        if (!m_tracedestination.isEnabled())
            return;

        // Repeats the destination and level checks before isFiltered so that the string work in
        // the filter is skipped when nothing would be written.
        if (!m_tracelevel.isInfoEnabled())
            return;

        // Filtering is applied only by the public entry points; the private log never calls
        // isFiltered.
        if (isFiltered(context, message))
            return;

        log(context, message, false, null);
    }

    /**
      * Trace error information.
      * 
      * @param context   Context of the information to be traced
      * @param message   The information to be traced
      * @param throwable Throwable
      */
    public static void logError(String context, String message, 
        Throwable throwable)
    {
        if (!m_tracedestination.isEnabled())
            return;

        // Error messages depend on LogError only; log does not apply its LogInfo check when bError
        // is true.
        if (!m_tracelevel.isErrorEnabled())
            return;

        if (isFiltered(context, message))
            return;

        log(context, message, true, throwable);
    }

    /**
      * Trace error information.
      * 
      * @param context Context of the information to be traced
      * @param message The information to be traced
      */
    public static void logError(String context, String message)
    {
        // Passing null makes log build a Throwable at the call point when stack traces are on.
        logError(context, message, null);
    }

    /**
      * Traces a message.
      * 
      * @param message The information to be traced
      */
    private static void log(String message)
    {
        // Empty context, so a context column shows as "()" or as blanks when a fixed width is set.
        log("", message, false, null);
    }

    //----------------------------------------------------------------------------
    // Pre-format/Pre-Filter context and message:
    //  - trim
    //----------------------------------------------------------------------------
    private static boolean isFiltered(String szContext, String szMessage)
    {
        // Matching is a case-insensitive substring test on trimmed text: with filter "net",
        // context "Network.read" matches because "NETWORK.READ" contains "NET".
        if (!m_tracefilter.isEnabled())
            return false;

        //--------------------------------------------------------------------------
        // Get and prepare filter settings
        //--------------------------------------------------------------------------
        String szFilterContext = m_tracefilter.getContextFilter().trim()
            .toUpperCase();
        String szFilterMessage = m_tracefilter.getMessageFilter().trim()
            .toUpperCase();
        boolean isFilterExclusive = m_tracefilter.isFilterExclusive();

        //--------------------------------------------------------------------------
        // Compare match results
        //--------------------------------------------------------------------------
        boolean isMatchingContext = (szFilterContext.length() > 0) && 
            (szContext.trim().toUpperCase().indexOf(szFilterContext) != -1);
        boolean isMatchingMessage = (szFilterMessage.length() > 0) && 
            (szMessage.trim().toUpperCase().indexOf(szFilterMessage) != -1);

        //--------------------------------------------------------------------------
        // Return true if filtered
        //--------------------------------------------------------------------------
        if (isFilterExclusive)
        {
            //----------------------------------------------------------------------
            // Full Exclusive:
            //   - Filter Context AND Message
            //----------------------------------------------------------------------
            if ((szFilterContext.length() > 0) && 
                (szFilterMessage.length() > 0))
            {
                if (isMatchingContext && isMatchingMessage)
                    return true;
                else
                    return false;
            }

            //----------------------------------------------------------------------
            // Single Exclusive:
            //   - Filter Context OR Message
            //----------------------------------------------------------------------
            if (szFilterContext.length() > 0)
            {
                if (isMatchingContext)
                    return true;

                return false;
            }

            if (szFilterMessage.length() > 0)
            {
                if (isMatchingMessage)
                    return true;

                return false;
            }

            // Exclusive with both strings empty hides nothing.
            return false;
        }

        //--------------------------------------------------------------------------
        // Return false if filtered
        //--------------------------------------------------------------------------
        else
        {
            //----------------------------------------------------------------------
            // Full Inclusive:
            //   - Filter != Context AND Message
            //----------------------------------------------------------------------
            if ((szFilterContext.length() > 0) && 
                (szFilterMessage.length() > 0))
            {
                if (isMatchingContext && isMatchingMessage)
                    return false;
                else
                    return true;
            }

            //----------------------------------------------------------------------
            // Single Inclusive:
            //   - Filter != Context OR Message
            //----------------------------------------------------------------------
            if (szFilterContext.length() > 0)
            {
                if (isMatchingContext)
                    return false;

                return true;
            }

            if (szFilterMessage.length() > 0)
            {
                if (isMatchingMessage)
                    return false;

                return true;
            }

            // Inclusive with both strings empty lets every message through.
            return false;
        }
    }

    /**
      * Get a string representation of a name containing non-printable 
      * characters.
      */
    private static String getPrintable(String szName)
    {
        StringBuffer sbPrintable = new StringBuffer();

        for (int i = 0; i < szName.length(); ++i)
        {
            // Only the low byte of each char is examined, so a char above 255 is judged by that
            // byte; U+0141 has low byte 0x41 and is kept unchanged.
            int chr = szName.charAt(i) & 0xFF;

            // Control characters and bytes from 127 upward are shown in hex: a newline (10)
            // becomes "<0x0A>" and 233 becomes "<0xE9>".
            if ((chr < 32) || (chr >= 127))
            {
                String hex = Integer.toHexString(chr);
                // Pads single-digit hex so every escape has two digits.
                if (hex.length() == 1)
                    hex = "0" + hex;
                sbPrintable.append("<0x");
                sbPrintable.append(hex.toUpperCase());
                sbPrintable.append(">");
            }
            else
            {
                sbPrintable.append(szName.charAt(i));
            }
        }

        return sbPrintable.toString();
    }

    /**
     * Reads the last line of a fresh stack trace, which is the outermost frame of the current
     * thread, and returns its qualified method name. Any failure or unexpected line format gives
     * an empty string.
     */
    private static String getCaller()
    {
        try
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            Throwable t = new Throwable();
            t.printStackTrace(pw);
            String stack = sw.toString();
            BufferedReader reader = 
                new BufferedReader(new StringReader(stack));
            String line;
            String lastline = "";

            while ((line = reader.readLine()) != null)
                lastline = line;

            if (lastline.length() == 0)
                return "";

            String name = lastline.trim();

            //
            // Make sure line starts with "at "
            //
            if (!name.startsWith("at "))
                return "";

            // Drops only "at", so the text keeps the following space: "at a.b.C.run(C.java:10)"
            // becomes " a.b.C.run(C.java:10)".
            name = name.substring(2);

            //
            // Make sure line contains "(" which precedes the filename
            //
            int lparen = name.indexOf("(");

            if (lparen == -1)
                return "";

            // Cuts at the opening parenthesis, leaving " a.b.C.run".
            name = name.substring(0, lparen);
            return name;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Everything before the last two dots: "a.b.C.run" gives "a.b"; a name with fewer than two
     * dots gives "".
     */
    private static String getPackage(String szCaller)
    {
        int i = szCaller.lastIndexOf(".");

        if (i <= 0)
            return "";

        i = szCaller.lastIndexOf(".", i - 1);

        if (i == -1)
            return "";

        return szCaller.substring(0, i);
    }

    /**
     * The part between the last two dots: "a.b.C.run" gives "C"; with fewer than two dots the
     * input is returned unchanged.
     */
    private static String getClass(String szCaller)
    {
        int i = szCaller.lastIndexOf(".");

        if (i <= 0)
            return szCaller;

        int j = szCaller.lastIndexOf(".", i - 1);

        if (j == -1)
            return szCaller;

        return szCaller.substring(j + 1, i);
    }

    /**
     * The part after the last dot: "a.b.C.run" gives "run"; a dot at position 0, or no dot at all,
     * gives "".
     */
    private static String getMethod(String szCaller)
    {
        int i = szCaller.lastIndexOf(".");

        if (i <= 0)
            return "";

        return szCaller.substring(i + 1);
    }

    /**
     * True only when a destination flag and LogInfo are both set, matching the first two checks in
     * log for info messages.
     */
    public static boolean isTraceEnabled()
    {
        return m_tracedestination.isEnabled() && 
            m_tracelevel.isInfoEnabled();
    }
}
