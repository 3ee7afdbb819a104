/*
 * Starts the Windows Remote Desktop client against the configured HOST and keeps the action
 * disabled while that client runs. actionPerformed hands all work to a background thread, which
 * calls launchRDP to build and start the mstsc command. That thread then drains the child's output
 * and error streams on two more threads and waits for the child to exit before re-enabling the
 * action. launchRDP finds the Windows directory by asking cmd to echo %SystemRoot% through getEnv.
 * Any launch failure is reported through the controller's error message and yields a null process,
 * which leaves the action enabled.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.AbstractAction;

public class LaunchRDPAction extends AbstractAction
{

    private DefaultViewerMainController m_mainController;

    private static final int DEFAULT_RDP_PORT = 3389;

    public final static int MAX_ATTEMPTS = 6;

    /**
     * True from a successful launch until the client process exits; it is set and cleared on the
     * background thread.
     */
    protected boolean m_rdpRunning = false;

    public LaunchRDPAction(DefaultViewerMainController mainController)
    {
        super(AppResourceManager.get("MainMenuLaunchRDP"));
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent e)
    {

        // Launching and waiting run off the calling thread, since process.waitFor blocks until the
        // Remote Desktop client exits.
        new Thread("RDP")
        {
            public void run()
            {
                String host = PropertyManager.getStringProperty("HOST");
                // A missing HOST shows this message, and launchRDP is still called with null,
                // which then reports its own missing-host error.
                if (host == null)
                {
                    m_mainController.showMessage("Host not specified for RDP launch.");
                }
                
                final Process process = launchRDP(host);                                
                if (process != null)
                {
                    m_rdpRunning = true;
                    // Disabling the action stops a second client from being started while this one
                    // runs; it is re-enabled after waitFor returns, including when the wait is
                    // interrupted.
                    setEnabled(false);
                    Thread procOutThread = new Thread("RDP std out")
                    {
                        public void run()
                        {
                            // Both streams are read to the end so the child process cannot stall
                            // on a full output pipe; the bytes themselves are not used.
                            InputStream is = process.getInputStream();
                            try
                            {
                                while (is.read() != -1)
                                    ;// the output is drained and discarded
                            } catch (IOException e)
                            { /* ignore this */
                            }
                        }
                    };
                    Thread procErrThread = new Thread("RDP err out")
                    {
                        public void run()
                        {
                            try
                            {
                                InputStream es = process.getErrorStream();
                                while (es.read() != -1)
                                    ;// the output is drained and discarded
                            } catch (IOException e)
                            { /* ignore this */
                            }
                        }
                    };
                    procOutThread.start();
                    procErrThread.start();

                    try
                    {
                        process.waitFor();
                    } catch (InterruptedException exception)
                    {
                        System.out.println("IEX:" + exception.toString());
                    }
                    m_rdpRunning = false;
                    setEnabled(true);
                }
            }
        }.start();

    }

    /**
     * Returns the first line printed by cmd /c echo for the given text, so a %NAME% argument
     * yields whatever cmd prints after expanding it; returns null if the command cannot be run or
     * prints nothing.
     */
    private String getEnv(String envVar)
    {
        String result = null;
        try
        {
            Process p = Runtime.getRuntime().exec("cmd /c echo " + envVar);
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = input.readLine();
            if (line != null)
            {
                result = line;
            }
        }
        catch (IOException e)
        {
            // ignore
        }
        return result;
    }

    /**
     * Returns the started mstsc process, or null after showing an error dialog. For example, with
     * SystemRoot C:\Windows and host srv1, the command is C:\Windows\system32\mstsc.exe, /v:srv1,
     * /console, /f, passed as separate arguments so the host needs no quoting.
     */
    public Process launchRDP(String host)
    {
        Process process = null;

        try
        {
            // A null host and an empty host both fall through to the missing-host exception below.
            if (host != null && host.length() != 0)
            {
                String systemRoot = getEnv("%SystemRoot%");
                if (systemRoot != null)
                {
                    String launchString[] = new String[4];
                    launchString[0] = systemRoot + "\\system32\\mstsc.exe";
                    launchString[1] = "/v:" + host;
                    launchString[2] = "/console";
                    launchString[3] = "/f";
                    // start remote desktop client
                    process = Runtime.getRuntime().exec(launchString);
                }
                else
                {
                    throw new Exception("RDP launch failed, the SystemRoot env variable is not defined.");
                }
            }
            else
            {
                throw new Exception("RDP launch failed, missing host name.");
            }
        }
        catch (Exception ex)
        {
            // Every failure ends here with the same user message regardless of cause: the two
            // exceptions thrown above, and any IOException from exec.
            process = null;
            System.out.println("Could not launch remote desktop.");
            ex.printStackTrace();
            m_mainController.showErrorMessage("The Remote Desktop session could not be started.\n" + "Ensure that both the host and the client are running\n" + "the Windows operating system, that Remote Desktop\n" + "is enabled on the host, and that the Remote Desktop\n" + "Client is installed on this system.");
        }

        return process;
    }
}
