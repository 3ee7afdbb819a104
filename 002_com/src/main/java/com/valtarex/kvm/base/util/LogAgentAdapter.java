/*
 * Forwards to a LogPrintStream, which is the shared default one unless setLogPrintStream replaces
 * it. Every print and println is dropped while this adapter's own enabled flag is false, and it
 * stays false until setIsEnabled(true). The stream's own enabled flag is not consulted.
 */
package com.valtarex.kvm.base.util;

import java.io.PrintStream;

public class LogAgentAdapter implements LogAgentInterface {
    LogPrintStream m_output;
    protected boolean m_isEnabled = false;

    public LogAgentAdapter() {
        m_output = LogPrintStream.getDefaultInstance();
    }

    public void setEchoToConsole(boolean b) {
        // setLogPrintStream accepts null, and in that case the echo setting is skipped.
        if (m_output != null) {
            m_output.setEchoToConsole(b);
        }
    }

    public boolean isEnabled() {
        return m_isEnabled;
    }

    public void println(String message) {
        if (m_isEnabled) {
            m_output.println(message);
        }
    }

    public void println(String name, String value) {
        if (m_isEnabled) {
            // Formats the text as "name: value", the same layout LogPrintStream uses for its
            // two-argument println.
            m_output.println(name + ": " + value);
        }
    }

    public void print(String message) {
        if (m_isEnabled) {
            m_output.print(message);
        }
    }

    public void print(String message, boolean prependTimestamp) {
        if (m_isEnabled) {
            m_output.print(message, prependTimestamp);
        }
    }

    public PrintStream getPrintStream() {
        return m_output.getPrintStream();
    }

    public void setIsEnabled(boolean yes) {
        m_isEnabled = yes;
    }

    public void setLogPrintStream(LogPrintStream stream) {
        m_output = stream;
    }

}
