package com.valtarex.lib.debug;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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

/*
 * Debug trace logging, configured from properties, to the console and/or a file.
 */
public class Trace
{

    /**
     * Trace state is held in static fields shared by the whole process. Only the use of the date
     * and time formatters in log is synchronized.
     */
    private static TraceDestination m_tracedestination = new TraceDestination();
    private static TraceFormat m_traceformat = new TraceFormat();
    private static TraceLevel m_tracelevel = new TraceLevel();
    private static TraceFilter m_tracefilter = new TraceFilter();

    private static PrintWriter m_pwConsole = null;
    private static PrintWriter m_pwFile = null;

    /**
     * Both formatters stay null until the first startLogging call reaches them. Until then,
     * stopLogging throws inside its try and skips writing its banner.
     */
    private static SimpleDateFormat m_sdfDateFormatter = null;
    private static SimpleDateFormat m_sdfTimeFormatter = null;

    private static Pattern m_streamPattern = null;
    /**
     * Every stream name passed through getFullStreamName gets this suffix. For example, "net-x"
     * becomes "net-x.03-15-24-14-05-09", which keeps each run's log files apart.
     */
    private static SimpleDateFormat m_sdfStreamFormat = new SimpleDateFormat( ".MM-dd-yy-HH-mm-ss" );

    /*
     ===========================================================================(C)
     $ Method      : startLogging            
     $ Description : Logging starts here
     ===========================================================================(C)
     */
    public static void startLogging( Properties prop )
    {
        // Any exception in setup is swallowed, so a bad configuration can leave logging half
        // configured, with no report.
        try
        {
            // Ensure everything is stopped to start off with.
            stopLogging();

            // If no Properties object supplied, load from file
            if ( prop == null )
            {
                // trace.properties is resolved against the current working directory. If it is
                // missing or unreadable, the method returns with all logging left disabled.
                try
                {
                    File fTrace = new File( "trace.properties" );
                    FileInputStream fisTrace = new FileInputStream( fTrace );
                    prop = new Properties();
                    prop.load( fisTrace );
                    fisTrace.close();
                }
                catch ( Exception e )
                {
                    return;
                }
            }

            // ======================================================
            // Log all output to the console if set by user
            // ======================================================
            Boolean bLogToConsole = new Boolean( prop.getProperty( "LogToConsole", "false" ).trim() );
            // new Boolean(String) is true only for "true" in any case. Anything else, including
            // "yes" or "1", reads as false.
            m_tracedestination.enableConsoleOutput( bLogToConsole );

            // ======================================================
            // Log all output to a file is set by the user
            // ======================================================
            Boolean bLogToFile = new Boolean( prop.getProperty( "LogToFile", "false" ).trim() );
            // Appending is the default, so trace.log grows across runs unless AppendLogFile is set
            // to false.
            Boolean bAppendLogFile = new Boolean( prop.getProperty( "AppendLogFile", "true" ).trim() );
            m_tracedestination.enableFileOutput( bLogToFile, bAppendLogFile );

            // ======================================================
            // Log any 'info' trace? (by default = false)
            // ======================================================
            Boolean bLogInfo = new Boolean( prop.getProperty( "LogInfo", "false" ).trim() );
            // The info flag also gates the startup banner and isTraceEnabled. With LogInfo false,
            // no header is written and no stream is traced.
            m_tracelevel.enableInfo( bLogInfo );

            // ======================================================
            // Log any 'error' trace? (by default = false)
            // ======================================================
            Boolean bLogError = new Boolean( prop.getProperty( "LogError", "false" ).trim() );
            // Error messages are gated only by this flag, so errors can be logged while info is
            // off.
            m_tracelevel.enableError( bLogError );

            // ======================================================
            // Log any on error Stack Traces (by default = false)
            // ======================================================
            Boolean bLogStack = new Boolean( prop.getProperty( "LogStack", "false" ).trim() );
            m_tracelevel.enableStackTrace( bLogStack );

            // ======================================================
            // Log any on Assertion error (by default = false)
            // ======================================================
            Assert.setEnabled( new Boolean( prop.getProperty( "LogAssert", "false" ).trim() ) );

            // ======================================================
            // Get the mask of what information the user wants to see
            // ======================================================
            String cmdmask = prop.getProperty( "OutputFields", "DATE TIME CLASS METHOD" ).trim();

            // ======================================================
            // Get an override value for the context width
            // ======================================================
            String contextWidth = prop.getProperty( "ContextWidth", "0" ).trim();
            try
            {
                // A value of 5 or less leaves the context unpadded and untruncated when it is
                // printed. A non-numeric value keeps the previous width.
                m_traceformat.setContextWidth( Integer.parseInt( contextWidth ) );
            }
            // Catch eveything. If we dont have a valid value the just
            // ignore it.
            catch ( Exception ex )
            {
            }

            // ======================================================
            // Display Date?
            // ======================================================
            if ( cmdmask.indexOf( "DATE" ) != -1 )
                m_traceformat.enableDate( true );
            else
                m_traceformat.enableDate( false );

            // ======================================================
            // Display Time?
            // ======================================================
            if ( cmdmask.indexOf( "TIME" ) != -1 )
                m_traceformat.enableTime( true );
            else
                m_traceformat.enableTime( false );

            // ======================================================
            // Display Thread name?
            // ======================================================
            if ( cmdmask.indexOf( "THREAD" ) != -1 )
                m_traceformat.enableThread( true );
            else
                m_traceformat.enableThread( false );

            // ======================================================
            // Display Context?
            // ======================================================
            if ( cmdmask.indexOf( "CONTEXT" ) != -1 )
                m_traceformat.enableContext( true );
            else
                m_traceformat.enableContext( false );

            // ======================================================
            // Get the type of filtering needed for logging.
            // ======================================================
            boolean bEnabled = false;
            // Any FilterType other than inclusive or exclusive, including the default "None",
            // disables filtering. The match is case-insensitive.
            boolean bExcluded = false;
            String szType = prop.getProperty( "FilterType", "None" ).trim();
            if ( szType.equalsIgnoreCase( "inclusive" ) == true )
            {
                bEnabled = true;
                bExcluded = false;
            }
            else if ( szType.equalsIgnoreCase( "exclusive" ) == true )
            {
                bEnabled = true;
                bExcluded = true;
            }
            // In exclusive mode, matching messages are dropped. In inclusive mode, only matching
            // messages are kept.
            m_tracefilter.enableFilter( bEnabled, bExcluded );

            // ======================================================
            // Get the Context Filter we will be using.
            // ======================================================
            m_tracefilter.setContextFilter( prop.getProperty( "FilterContextContains", "").trim() );

            // ======================================================
            // Get the Message Filter we will be using.
            // ======================================================
            m_tracefilter.setMessageFilter( prop.getProperty( "FilterMessageContains", "").trim() );

            // ======================================================
            // Get the regular expression for matching enabled stream names.
            // ======================================================
            String szRegEx = prop.getProperty( "TraceStreams" );
            // If TraceStreams is absent, the pattern from the previous start is kept, because
            // stopLogging does not clear it.
            try
            {
                if ( szRegEx != null )
                {
                    // isStreamLogged matches against the whole stream name, so the expression must
                    // cover all of it (for example "net-.*"), not just a substring.
                    m_streamPattern = Pattern.compile( szRegEx );
                }
            }
            // An invalid expression is reported and otherwise ignored.
            catch ( PatternSyntaxException ex )
            {
                // This is written through the normal log path, so it only appears if output and
                // info logging are enabled.
                log( "Error in TraceStreams: " + ex );
            }

            // ==========================================================
            // Create output stream's if need be.
            // ==========================================================
            if ( bLogToConsole.booleanValue() && m_pwConsole == null )
            {
                OutputStreamWriter os = new OutputStreamWriter( System.out );
                BufferedWriter bw = new BufferedWriter( os );
                // Autoflush is on, so every println is written through to System.out at once.
                m_pwConsole = new PrintWriter( bw, true );
            }

            // The m_pwFile == null check matters because stopLogging already nulled it. A restart
            // therefore always reopens trace.log with the current append setting.
            if ( bLogToFile.booleanValue() && m_pwFile == null )
            {
                try
                {
                    // trace.log is resolved against the current working directory.
                    FileOutputStream fos = new FileOutputStream( "trace.log", bAppendLogFile.booleanValue() );
                    BufferedOutputStream bos = new BufferedOutputStream( fos );
                    m_pwFile = new PrintWriter( bos, true );
                }
                catch ( Exception ex )
                {
                    // If the file cannot be opened, the file destination stays enabled but gets
                    // nothing, because log checks m_pwFile for null.
                    m_pwFile = null;
                }
            }

            // =============================================
            // Create our date formatting routine
            // =============================================
            if ( m_sdfDateFormatter == null )
            {
                // Example : 01/06/2002
                m_sdfDateFormatter = new SimpleDateFormat( "MM/dd/yyyy", Locale.getDefault() );
            }

            // hh is a 12-hour clock with no AM/PM marker, so morning and evening times look the
            // same. SSSSS pads milliseconds to five digits, so 8 ms shows as 00008.
            if ( m_sdfTimeFormatter == null )
            {
                // Example 03:20:32:00008 (hour (1-12):min:sec:msec)
                m_sdfTimeFormatter = new SimpleDateFormat( "hh:mm:ss:SSSSS", Locale.getDefault() );
            }

            // =============================================
            // Print out the information tracing header
            // =============================================
            log( "==============================================================================" );
            // From here on the header goes through log(String). It therefore obeys the destination
            // and info checks, but not the filter.
            Date d = new Date();
            log( "TRACE DEBUG LOGGING STARTED - " + m_sdfDateFormatter.format( d ) );
            log( "==============================================================================" );
            log( "Platform Information:" );
            log( "-----------------------------------------" );
            log( "   - OS           : " + System.getProperty( "os.name" ) );
            log( "   - Version      : " + System.getProperty( "os.version" ) );
            log( "   - Platform     : " + System.getProperty( "os.arch" ) );
            log( "   - JDK Version  : " + System.getProperty( "java.version" ) );
            log( "   - JDK Vendor   : " + System.getProperty( "java.vendor" ) );
            log( "" );
            log( "Debug Settings:" );
            log( "-----------------------------------------" );
            log( "   - LogToConsole : " + bLogToConsole.toString() );
            log( "   - LogToFile    : " + bLogToFile.toString() );
            log( "   - AppendLogFile: " + bAppendLogFile.toString() );
            log( "   - LogInfo      : " + bLogInfo.toString() );
            log( "   - LogError     : " + bLogError.toString() );
            log( "   - LogStack     : " + bLogStack.toString() );
            log( "   - Filter       : " + m_tracefilter.isEnabled() );
            if ( m_tracefilter.isEnabled() == true )
            {
                String strType = "Inclusive";
                if ( m_tracefilter.isFilterExclusive() == true )
                {
                    strType = "Exclusive";
                }
                log( "        Mode      : " + strType );
                log( "        Context   : " + m_tracefilter.getContextFilter() );
                log( "        Message   : " + m_tracefilter.getMessageFilter() );
            }
            log( "   - Streams      : " + ( m_streamPattern == null ? "" : m_streamPattern.pattern() ) );
            log( "==============================================================================" );
            log( "Trace Information :" );
            log( "==============================================================================" );

        }
        catch ( Exception ex )
        {
        }
    }

    /**
     * The result is used as a file name by TraceInputStream. It contains the socket addresses and
     * ports, or the object's toString.
     */
    public static String getFullStreamName( String szPrefix, Object obj )
    {
        return getStreamName( szPrefix, obj ) + m_sdfStreamFormat.format( new Date() );
    }

    private static String getStreamName( String szPrefix, Object obj )
    {
        if ( obj == null )
            return szPrefix;

        // Check if this is a socket
        if ( obj instanceof Socket )
        {
            Socket soc = (Socket)obj;
            return szPrefix + "-" +   // Add a dash to seperate the prefix
                    soc.getLocalAddress().getHostAddress() + "_" + soc.getLocalPort() + // local portion
                    '-' + // dash to seperate local and remote portions
                    soc.getInetAddress().getHostAddress() + "_" + soc.getPort(); // remote portion
        }
        // Trace all others with toString()
        else
            return szPrefix + "-" + obj;
    }

    // Check to see if the Stream will be traced.
    public static boolean isStreamLogged( String szPrefix, Object obj )
    {
        // Make sure we are enabled in general
        if ( isTraceEnabled() == false )
        {
            // This requires both a destination and info logging. Error-only tracing never turns on
            // stream capture.
            return false;
        }

        // Check to see if this is filtered.
        if ( isFiltered( szPrefix, "" ) == true )
        {
            // Only the prefix is checked, against the context filter, with an empty message. In
            // inclusive mode, a message-only filter therefore rejects every stream.
            return false;
        }

        // Check to see if this stream name matches the trace expression.
        if ( m_streamPattern != null )
        {
            // The pattern is matched against the name without the timestamp suffix.
            String szName = getStreamName( szPrefix, obj );
            if ( m_streamPattern.matcher( szName ).matches() == true )
            {
                // We have a match
                return true;
            }
        }

        // No match
        return false;
    }

    /*
     * ===========================================================================
     * (C) $ Method : stopLogging $ Description : Logging ends here
     * ===========================================================================
     * (C)
     */
    public static void stopLogging()
    {
        // The banner is written before the writers are released, so it reaches the file that is
        // about to close.
        try
        {
            log( "==============================================================================" );
            Date d = new Date();
            log( "TRACE DEBUG LOGGING STOPPED - " + m_sdfDateFormatter.format( d ) );
            log( "==============================================================================" );
            log( "" );

            if ( m_pwFile != null )
            {
                // Only the file writer is closed. The console writer is just dropped, so
                // System.out stays open.
                m_pwFile.close();
                m_pwFile = null;
            }

            if ( m_pwConsole != null )
            {
                m_pwConsole = null;
            }

            m_tracedestination.enableConsoleOutput( false );
            m_tracedestination.enableFileOutput( false, false );
        }
        catch ( Exception ex )
        {
        }

        // Disable all output
        m_tracedestination.enableConsoleOutput( false );
        // This is repeated outside the try so the destinations are disabled even if the banner
        // threw.
        m_tracedestination.enableFileOutput( false, false );
    }

    /*
     * ===========================================================================
     * (C) $ Method : log $ Description : This method logs a message.
     * ===========================================================================
     * (C)
     */
    private static void log( String szContext, String szMessage, boolean bIsError, Throwable error )
    {
        // This is the common writer behind logInfo, logError and the banner. Callers must already
        // have applied the filter; it is not checked here.
        try
        {
            // If there is no tracing return silently
            if ( m_tracedestination.isEnabled() == false )
            {
                return;
            }

            // If we are only dealing with errors and informationals
            if ( bIsError == false && m_tracelevel.isInfoEnabled() == false )
            {
                // Errors are gated by logError on the error flag, so only info lines are
                // dropped here.
                return;
            }

            // A null context or message drops the line quietly, before any formatting.
            if ( szContext == null || szMessage == null )
            {
                return;
            }

            Date d = new Date();
            StringBuffer sTrace = new StringBuffer();

            // ===========================================
            // Conditionally add Date
            // ===========================================
            if ( m_traceformat.isDateEnabled() == true )
            {
                synchronized ( m_sdfDateFormatter )
                {
                    sTrace.append( m_sdfDateFormatter.format( d ) );
                }
                sTrace.append( " " );
            }

            // ===========================================
            // Conditionally add Time
            // ===========================================
            if ( m_traceformat.isTimeEnabled() == true )
            {
                synchronized ( m_sdfTimeFormatter )
                {
                    sTrace.append( m_sdfTimeFormatter.format( d ) );
                }
                sTrace.append( " " );
            }

            // ===========================================
            // Conditionally add Thread name
            // ===========================================
            if ( m_traceformat.isThreadEnabled() == true )
            {
                sTrace.append( Thread.currentThread().getName() );
                sTrace.append( " " );
            }

            // ===========================================
            // Conditionally add Context
            // ===========================================
            if ( m_traceformat.isContextEnabled() == true )
            {
                // Should be be truncate and format the context
                int width = m_traceformat.getContextWidth();
                // The minimum of 6 leaves room for the ".." marker. For example, with width 8,
                // "Connection" becomes "Connec..", and "net" is padded to "net     ".
                if ( width > 5 )
                {
                    // Make sure we are not larger then what is required.
                    if ( szContext.length() > width )
                    {
                        String sub = szContext.substring( 0, width - 2 );
                        szContext = sub + "..";
                    }

                    // Make sure we are not smaller then what is required.
                    if ( szContext.length() < width )
                    {
                        while ( szContext.length() < width )
                        {
                            szContext += ' ';
                        }
                    }
                }

                sTrace.append( "(" );
                sTrace.append( szContext );
                sTrace.append( ") " );
            }

            // Save stack trace to log, too
            String stackTrace = "";
            if ( bIsError )
            {
                // Error lines are upper-cased and wrapped in "# ###" so they stand out from info
                // lines, which start with "> ".
                sTrace.append( "# ### " );
                sTrace.append( getPrintable( szMessage.toUpperCase() ) );
                sTrace.append( " ### " );
                if ( m_tracelevel.isStackTraceEnabled() )
                {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter( sw );
                    // When no Throwable is given, a new one is created here. Its trace shows the
                    // logging call path instead.
                    if ( error == null )
                    {
                        error = new Throwable();
                    }
                    error.printStackTrace( pw );
                    stackTrace = "# ### " + sw.toString() + " ### ";
                }
            }
            else
            {
                sTrace.append( "> " );
                sTrace.append( getPrintable( szMessage ) );
            }

            // Print to console windows
            if ( m_pwConsole != null && m_tracedestination.isConsoleOutputEnabled() == true )
            {
                // The stack trace goes on its own println after the message.
                m_pwConsole.println( sTrace.toString() );
                if ( stackTrace.length() > 0 )
                    m_pwConsole.println( stackTrace );
            }

            // Print to file
            if ( m_pwFile != null && m_tracedestination.isFileOutputEnabled() == true )
            {
                m_pwFile.println( sTrace.toString() );
                if ( stackTrace.length() > 0 )
                    m_pwFile.println( stackTrace );
            }
        }
        catch ( Exception ex )
        {
        }
    }

    public static void logInfo( String szContext, String szMessage )
    {
        // If there is no tracing return silently
        if ( m_tracedestination.isEnabled() == false )
        {
            return;
        }

        // If we are only dealing with errors and informationals
        if ( m_tracelevel.isInfoEnabled() == false )
        {
            return;
        }

        // Check for filter
        if ( isFiltered( szContext, szMessage ) == true )
        {
            return;
        }

        // Log to correct output
        log( szContext, szMessage, false, null );
    }

    public static void logError( String szContext, String szMessage, Throwable error )
    {
        // If there is no tracing return silently
        if ( m_tracedestination.isEnabled() == false )
        {
            return;
        }

        // If we are only dealing with errors and informationals
        if ( m_tracelevel.isErrorEnabled() == false )
        {
            return;
        }

        // Check for filter
        if ( isFiltered( szContext, szMessage ) == true )
        {
            return;
        }

        // log to correct output
        log( szContext, szMessage, true, error );
    }

    public static void logError( String szContext, String szMessage )
    {
        logError( szContext, szMessage, null );
    }

    /**
     * Banner lines use an empty context, so with CONTEXT enabled they print as "() " followed by
     * the text.
     */
    private static void log( String szMessage )
    {
        log( "", szMessage, false, null );
    }

    /**
     * Substring matching ignores case and leading or trailing spaces on both sides. A null context
     * or message throws NullPointerException here when filter text is set for that field.
     */
    private static boolean isFiltered( String szContext, String szMessage )
    {
        // First check to see if a filter is set.
        if ( m_tracefilter.isEnabled() == false )
        {
            return false;
        }

        // Get what the user wants filtered.
        String szContextFilter = m_tracefilter.getContextFilter().trim().toUpperCase();
        String szMessageFilter = m_tracefilter.getMessageFilter().trim().toUpperCase();
        boolean bExclusive = m_tracefilter.isFilterExclusive();
        boolean bContext = false;
        // bContext and bMessage are computed but not read by the branches below, which repeat the
        // same tests.
        if ( szContextFilter.length() > 0 && szContext.trim().toUpperCase().indexOf( szContextFilter ) != -1 )
        {
            bContext = true;
        }
        boolean bMessage = false;
        if ( szMessageFilter.length() > 0 && szMessage.trim().toUpperCase().indexOf( szMessageFilter ) != -1 )
        {
            bMessage = true;
        }

        // If we are using exclusive then we need to match all to filter.
        if ( bExclusive == true )
        {
            // Handle where both have text in it.
            if ( szContextFilter.length() > 0 && szMessageFilter.length() > 0 )
            {
                // Both need to match for us to filter
                if ( szContext.trim().toUpperCase().indexOf( szContextFilter ) != -1
                        && szMessage.trim().toUpperCase().indexOf( szMessageFilter ) != -1 )
                {
                    // Filter
                    return true;
                }
                // No match
                return false;
            }

            // Only have context in the filter
            else if ( szContextFilter.length() > 0 )
            {
                // Context needs to match for us to filter
                if ( szContext.trim().toUpperCase().indexOf( szContextFilter ) != -1 )
                {
                    // Filter
                    return true;
                }
                // No match
                return false;
            }

            // Only have message in the filter
            else if ( szMessageFilter.length() > 0 )
            {
                // Message needs to match for us to filter
                if ( szMessage.trim().toUpperCase().indexOf( szMessageFilter ) != -1 )
                {
                    // Filter
                    return true;
                }
                // No match
                return false;
            }

        }
        // Else only messages that match the fields the user has indicated
        // are kept.
        else
        {
            // Handle where both have text in it.
            if ( szContextFilter.length() > 0 && szMessageFilter.length() > 0 )
            {
                // Both need to match for us to keep the message
                if ( szContext.trim().toUpperCase().indexOf( szContextFilter ) != -1
                        && szMessage.trim().toUpperCase().indexOf( szMessageFilter ) != -1 )
                {
                    // Keep
                    return false;
                }
                // Filter if no match
                return true;
            }

            // Only have context in the filter
            else if ( szContextFilter.length() > 0 )
            {
                // Context needs to match for us to keep the message
                if ( szContext.trim().toUpperCase().indexOf( szContextFilter ) != -1 )
                {
                    // Keep
                    return false;
                }
                // Filter if no match
                return true;
            }

            // Only have message in the filter
            else if ( szMessageFilter.length() > 0 )
            {
                // Message needs to match for us to keep the message
                if ( szMessage.trim().toUpperCase().indexOf( szMessageFilter ) != -1 )
                {
                    // Keep
                    return false;
                }
                // Filter if no match
                return true;
            }
        }

        // No filter text is set, so nothing is filtered.
        return false;
    }

    // Converts un-printable characters to their hex values

    private static String getPrintable( String s )
    {
        StringBuffer sb = new StringBuffer();
        for ( int i = 0; i < s.length(); i++ )
        {
            // Only the low 8 bits of each char are kept. A character above 0xFF is shown by that
            // byte: printable if the byte is, or as a hex escape otherwise.
            int c = s.charAt( i ) & 0x0000FF;
            if ( c < 32 || c >= 127 )
            {
                // Example: a tab (9) becomes "<0x09>", and 0xE9 becomes "<0xE9>".
                String x = Integer.toHexString( c );
                if ( x.length() == 1 )
                {
                    x = "0" + x;
                }
                sb.append( "<0x" );
                sb.append( x.toUpperCase() );
                sb.append( ">" );
            }
            else
            {
                sb.append( s.charAt( i ) );
            }
        }
        return sb.toString();
    }
    /*
     * ===========================================================================
     * (C) $ Method : getCaller $ Description : Get the caller for the tracing
     * ===========================================================================
     * (C)
     */

    private static String getCaller()
    {
        // This returns the outermost frame of the current stack, that is, the thread's entry
        // method, not the direct caller.
        try
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter( sw );
            ( new Throwable() ).printStackTrace( pw );
            String szTrace = sw.toString();

            BufferedReader br = new BufferedReader( new StringReader( szTrace ) );
            String szLine = "";
            String szLastLine = "";
            while ( ( szLine = br.readLine() ) != null )
            {
                szLastLine = szLine;
            }

            if ( szLastLine.length() == 0 )
            {
                return "";
            }

            szLastLine = szLastLine.trim();
            if ( szLastLine.startsWith( "at " ) == false )
            {
                return "";
            }

            // substring(2) keeps the space after "at", so the result starts with a space.
            szLastLine = szLastLine.substring( 2 );

            // Verify we have something that looks like a caller method.
            int iMethod = szLastLine.indexOf( "(" );
            if ( iMethod == -1 )
            {
                return "";
            }

            return szLastLine.substring( 0, iMethod );

        }
        catch ( Exception ex )
        {
            return "";
        }
    }

    /*
     * ===========================================================================
     * (C) $ Method : getPackage $ Description : Get the package of a full method name
     * ===========================================================================
     * (C)
     */

    private static String getPackage( String szFullMethod )
    {
        String szPackage = "";

        // Find the separator before the method
        int iFirstSep = szFullMethod.lastIndexOf( "." );
        // Example: "a.b.C.run" gives "a.b". A name with fewer than two dots gives "".
        if ( iFirstSep <= 0 )
        {
            return "";
        }

        // Find the next seperator backwards
        int iSecondSep = szFullMethod.lastIndexOf( ".", iFirstSep - 1 );
        if ( iSecondSep == -1 )
        {
            return "";
        }

        // Extract package name
        szPackage = szFullMethod.substring( 0, iSecondSep );

        // Return value
        return szPackage;
    }

    /*
     * ===========================================================================
     * (C) $ Method : getClass $ Description : Get the class of a full method name
     * ===========================================================================
     * (C)
     */

    private static String getClass( String szFullMethod )
    {
        String szClass = "";

        // Find the separator before the method
        int iFirstSep = szFullMethod.lastIndexOf( "." );
        // Example: "a.b.C.run" gives "C". With fewer than two dots, the whole input is returned
        // unchanged.
        if ( iFirstSep <= 0 )
        {
            return szFullMethod;
        }

        // Find the next seperator backwards
        int iSecondSep = szFullMethod.lastIndexOf( ".", iFirstSep - 1 );
        if ( iSecondSep == -1 )
        {
            return szFullMethod;
        }

        // Extract class name
        szClass = szFullMethod.substring( iSecondSep + 1, iFirstSep );

        // Return value
        return szClass;
    }

    /*
     * ===========================================================================
     * (C) $ Method : getMethod $ Description : Get the method of a full method name
     * ===========================================================================
     * (C)
     */

    private static String getMethod( String szFullMethod )
    {
        String szMethod = "";

        // Find the separator before the method
        int iFirstSep = szFullMethod.lastIndexOf( "." );
        // Example: "a.b.C.run" gives "run". With no dot, or only a leading one, this gives "".
        if ( iFirstSep <= 0 )
        {
            return "";
        }

        // Extract method name
        szMethod = szFullMethod.substring( iFirstSep + 1 );

        // Return value
        return szMethod;
    }

    public static boolean isTraceEnabled()
    {
        // This matches the checks in logInfo. It is also the gate for stream tracing.
        return m_tracedestination.isEnabled() && m_tracelevel.isInfoEnabled();
    }
}
