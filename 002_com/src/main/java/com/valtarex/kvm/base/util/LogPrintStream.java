/*
 * Log sink that timestamps each println line and writes it to an optional PrintStream, echoing to
 * standard output while echo is on, which it is by default. getDefaultInstance lazily creates one
 * shared instance that wraps System.out. The enabled flag is stored and reported, but no write
 * method checks it.
 */
package com.valtarex.kvm.base.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogPrintStream implements LogAgentInterface {

    protected static LogPrintStream m_defaultPrintStream;

    protected PrintStream m_printStream;
    protected boolean m_echoToConsole = true;
    protected boolean m_isEnabled = false;
    /**
     * Built on the first timestamp request and reused after that.
     */
    protected SimpleDateFormat m_dateFormatter;

    public LogPrintStream() {
        m_printStream = (PrintStream) null;
        m_isEnabled = false;
    }

    public LogPrintStream(OutputStream os) {
        if (os == null) {
            m_printStream = (PrintStream) null;
        } else {
            m_printStream = new PrintStream(os);
        }
    }

    public void setEchoToConsole(boolean b) {
        m_echoToConsole = b;
    }

    public boolean isEnabled() {
        return m_isEnabled;
    }

    public String getCurrentTimeStamp() {
        if (m_dateFormatter == null) {
            // The pattern gives month/day/year, then a 12-hour clock with milliseconds after a
            // third colon.
            m_dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss:SSS", Locale.getDefault());
        }

        String ts = m_dateFormatter.format(new Date());
        return ts;
    }

    public void println(String prefix, String message) {
        println(prefix + ": " + message);
    }

    /**
     * Still echoes to the console when no stream is set, unlike print, which returns early without
     * a stream even if echo is on.
     */
    public void println(String message) {
        String ts = getCurrentTimeStamp();
        String msg = ts + ": " + message;

        if (m_printStream != null)
            m_printStream.println(msg);

        if (m_echoToConsole) {
            System.out.println(msg);
        }
    }

    public void print(String message) {
        if (m_printStream == null) {
            return;
        }
        print(message, false);
    }

    public void print(String message, boolean pre) {
        if (m_printStream == null) {
            return;
        }
        // Only print(message, true) adds the timestamp, because print(message) passes false.
        String msg = (pre) ? (getCurrentTimeStamp() + ": " + message) : message;

        if (m_printStream != null)
            m_printStream.print(msg);

        if (m_echoToConsole) {
            System.out.print(msg);
        }
    }

    /**
     * setDefaultInstance replaces the shared instance only for later callers, because
     * LogAgentAdapters already built keep the reference they took in their constructor.
     */
    static public LogPrintStream getDefaultInstance() {
        if (m_defaultPrintStream == null) {
            m_defaultPrintStream = new LogPrintStream(System.out);
        }
        return m_defaultPrintStream;
    }

    static public void setDefaultInstance(LogPrintStream ps) {
        LogPrintStream.m_defaultPrintStream = ps;
    }

    public PrintStream getPrintStream() {
        return m_printStream;
    }

    public void setPrintStream(PrintStream ps) {
        m_printStream = ps;
    }

    public void setIsEnabled(boolean b) {
        m_isEnabled = b;
    }
}
