/*
 * Writes log text to a buffered file named message.log in the working directory, and optionally
 * echoes each message to standard output. If the file cannot be opened, it falls back to standard
 * output. The enabled flag starts false and has no setter here, and print and println write
 * whether or not it is set.
 */
package com.valtarex.kvm.base.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class BasicLogAgent {

    boolean m_enabled = false;
    PrintStream m_output;
    boolean m_echoToConsole = false;

    public BasicLogAgent() {
        try {
            File file = new File("message.log");
            System.out.println(" Opening log file:" + file.getAbsoluteFile() );

            m_output = new PrintStream( new BufferedOutputStream(new FileOutputStream( file ) ));
        } catch(Exception e) {
            // Assigned before the println below, because println writes to m_output and the stream
            // would otherwise still be null.
            m_output = System.out;
            println(" Unable to open log file.");
        }
    }

    public void setEchoToConsole( boolean yes ) {
        m_echoToConsole = yes;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public void println( String message ) {
        m_output.println( message );
        if (m_echoToConsole) {
            System.out.println(message);
        }
    }

    public void print( String message ) {
        m_output.print( message );
        if (m_echoToConsole) {
            System.out.print(message);
        }
    }

}
