/*
 * Shows a non-modal countdown dialog that asks the local user to give up the session to another
 * user, and sends the answer through the controller's client viewer. showDialog fills in the
 * message from the requester's name, address and timeout, shows the window and starts a one-second
 * java.util.Timer. Each tick rebuilds the rounded remaining-time text, sets it again only when the
 * number changed, and counts timeoutSeconds down. The Accept button, the Deny button and the
 * timer's expiry all end in sendPreemptionResponse, which stops the timer, sends the reply and,
 * unless the user denied, shuts the controller down. The remaining-time and message-tracking
 * fields are shared between the Swing thread and the timer thread.
 */
package com.valtarex.app.sharing;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Format;
import com.valtarex.util.PropertyManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class SessionPreemptionRequestDialog extends JDialog
{

    protected DefaultViewerMainController m_controller;
    protected int m_selection;
    /**
     * Remaining seconds, set by showDialog. Each timer tick reads it before decrementing it, so
     * the timeout response is sent on the tick that sees 0.
     */
    protected int timeoutSeconds;

    protected int timeoutAction;
    protected int m_idPreempt;
    protected String userName;
    protected String IP;
    private JPanel m_buttonPanel;
    private JPanel m_contentPanel;
    private JEditorPane m_messageArea;
    private JButton m_okButton;
    private JButton m_noButton;
    protected Timer timer;
    /**
     * True only when the CAPABILITY_RIPCONNECTION property equals "ENABLE"; the prompt then uses
     * the message variant without the requester's address.
     */
    boolean msdServer = false;
    /**
     * prevTime and prevUnit hold the rounded number and unit from the last build, and updateMsg
     * tells the timer task whether the pane text must be set again.
     */
    private String prevUnit = null;

    private int prevTime = -1;

    private boolean updateMsg = true;

    public SessionPreemptionRequestDialog(DefaultViewerMainController p_controller)
    {
        // Non-modal, so showDialog returns at once and the answer arrives later from a button or
        // the timer; the three equal sizes pin the dialog at 400 by 190.
        super(p_controller.getMainFrame(), false);
        this.setMinimumSize(new Dimension(400,190));
        this.setPreferredSize(new Dimension(400,190));
        this.setMaximumSize(new Dimension(400,190));
        m_controller = p_controller;
        String str = PropertyManager.getStringProperty("CAPABILITY_RIPCONNECTION");
        if (null != str && str.equals("ENABLE"))
        {
            msdServer = true;
        }
        initComponents();
        setLocationRelativeTo(p_controller.getMainFrame());
    }
 
    private void initComponents()
    {
    	
        m_contentPanel = new JPanel();
        // The HTML content type lets the font tag and formatted message render, which is why
        // user-supplied values are escaped before they are inserted.
        m_messageArea = new JEditorPane("text/html","");
        m_buttonPanel = new JPanel();
        m_okButton = new JButton();
        m_noButton = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(AppResourceManager.get("PreemptReqDialog_Title"));

        m_contentPanel.setBorder(BorderFactory.createEmptyBorder());
        m_contentPanel.setLayout(new GridBagLayout());

        m_messageArea.setBackground(UIManager.getDefaults().getColor("Panel.background"));
        m_messageArea.setEditable(false);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 0.5D;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        m_contentPanel.add(m_messageArea, gridBagConstraints1);

        getContentPane().add(m_contentPanel, "Center");

        m_buttonPanel.setBorder(BorderFactory.createEmptyBorder());
        m_buttonPanel.setLayout(new GridBagLayout());

        m_okButton.setText(AppResourceManager.get("PreemptTimeDialog_Accept"));
        m_okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent p_event)
            {
                m_okButtonActionPerformed(p_event);
            }
        });

        m_noButton.setText(AppResourceManager.get("PreemptTimeDialog_Deny"));
        m_noButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent p_event)
            {
                m_noButtonActionPerformed(p_event);
            }
        });
        GridBagConstraints contraintAccept = new GridBagConstraints();
        contraintAccept.insets = new java.awt.Insets(5, 0, 5, 5);        
        m_buttonPanel.add(m_okButton, contraintAccept);
        GridBagConstraints contraintNo = new GridBagConstraints();
        contraintNo.insets = new java.awt.Insets(5, 25, 5, 5);
        m_buttonPanel.add(m_noButton, contraintNo);
        getContentPane().add(m_buttonPanel, "Last");

        pack();

    }

    private void m_okButtonActionPerformed(ActionEvent p_event)
    {
        sendPreemptionResponse(1);
    }

    private void m_noButtonActionPerformed(ActionEvent p_event)
    {
        sendPreemptionResponse(0);
    }

    /**
     * Hides the dialog and stops the countdown before sending the response, so the timer cannot
     * send a second one. Any choice of 1 or more accepts: 1 (accept) and 2 (timeout) both give
     * the session up; only 0 (deny) sends a refusal.
     */
    private void sendPreemptionResponse(int choice)
    {
        close();

        if (choice >= 1)
            m_controller.getClientViewer().sendSessionPreemptionResponse(m_idPreempt, true, 30);
        else
            m_controller.getClientViewer().sendSessionPreemptionResponse(m_idPreempt, false, 30);
        if (choice >= 1)
            m_controller.shutdown(false);
    }

    public void close()
    {
        // Cancel stops further ticks, but a tick already running still finishes its body, as when
        // the timer itself ends up here; purge then drops the cancelled task from the queue.
        timer.cancel();
        timer.purge();
        setVisible(false);
    }

    /**
     * Builds the HTML prompt with the remaining time rounded up to a single unit, and records in
     * updateMsg whether that rounded number differs from the previous build.
     */
    private String getCurrentPreemptionMsg()
    {
        String hour = AppResourceManager.get("PreemptTimer_Hour");
        String hours = AppResourceManager.get("PreemptTimer_Hours");
        String minute = AppResourceManager.get("PreemptTimer_Minute");
        String minutes = AppResourceManager.get("PreemptTimer_Minutes");
        String second = AppResourceManager.get("PreemptTimer_Second");
        String seconds = AppResourceManager.get("PreemptTimer_Seconds");

        int time = 0;
        String units = null;

        // From one hour up, whole hours are shown and any leftover rounds up: 3600 gives 1 hour,
        // 3601 or 5400 give 2 hours, and 7200 gives 2 hours.
        if (timeoutSeconds >= 60 * 60)
        {
            int leftover, hrs = timeoutSeconds / (60 * 60);
            leftover = timeoutSeconds % (60 * 60);
            if(hrs==1 && leftover==0)
            {
            	time = hrs;
            	units = hour;
            }
            else
            {
             	if(leftover>0)
             		time=hrs+1;
             	else
             		time=hrs;
            	units = hours;
            }
        }
        else if (timeoutSeconds >= 60)
        {
            int min = timeoutSeconds / 60;
            int count = timeoutSeconds % 60;
            if(min==1 && count==0)
            {
            	time = min;
            	units = minute;
            }
            else
            {
             	if(count>0)
             		time=min+1;
             	else
             		time=min;
            	units = minutes;
            }
        }
        else
        {
            time = timeoutSeconds;
            // Round larger second counts up to the next multiple of ten
            if (time > 30)
            {
                // For example, 31 becomes 40 and 45 becomes 50, while 30 and below are shown
                // exactly, so the last half minute counts down one by one.
                time = ((time + 9) / 10) * 10;
            }
            // Only exactly 1 takes the singular unit; 0 takes the plural.
            if(time==1) {
            	units = second;
            }
             
            else {
            	units = seconds;
            }
        }
        String msg = null;
        // The name and address go through escapeHtml because the pane renders this text as HTML.
        if (msdServer)
            msg = Format.QuotedMsgFormat(AppResourceManager.get("PreemptReqDialog_Message_WithoutIP"), new Object[]
            { escapeHtml(userName), new Integer(time), units });
        else
            msg = Format.QuotedMsgFormat(AppResourceManager.get("PreemptReqDialog_Message"), new Object[]
            { escapeHtml(userName), escapeHtml(IP), new Integer(time), units });

        // Ticks that keep the same rounded number leave updateMsg false, so the pane is set again
        // only when, for example, 50 seconds drops to 40. If the number is equal but the unit
        // differs, the stored unit is updated and updateMsg still stays false.
        if (prevTime == time)
        {
            updateMsg = false;
        }
        else
        {
            updateMsg = true;
            prevTime = time;
            prevUnit = units;
        }
        if (updateMsg == false)
        {
            if (prevUnit.equalsIgnoreCase(units))
            {
                updateMsg = false;
            }
            else
            {
                prevTime = time;
                prevUnit = units;
            }
        }

        return "<html> <font face='Tahoma'>" + msg + "</font>";
    }

    /**
     * Replaces the five HTML-special characters with entities so they show as literal text instead
     * of being read as markup; null is returned as null.
     */
    private static String escapeHtml(String text)
    {
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * Returns m_selection, which is set to 1 here and not changed elsewhere in this class, right
     * after scheduling the timer; the real reply is sent later by sendPreemptionResponse. The
     * parameters are stored first because getCurrentPreemptionMsg reads them from the fields.
     */
    public int showDialog(int p_idPreempt, String p_userName, String p_IP, int p_timeoutSeconds, RPConstants.RP_SESSION_PREEMPTION p_timeoutAction)
    {
        timeoutSeconds = p_timeoutSeconds;
        userName = p_userName;
        this.IP = p_IP;
        m_idPreempt = p_idPreempt;
        // This first build also seeds prevTime and prevUnit, so the first tick, which sees the
        // same count, does not set the text again.
        m_messageArea.setText(getCurrentPreemptionMsg());
        m_selection = 1;
        if (m_controller != null && m_controller.getMainFrame() != null)
        {
            m_controller.getMainFrame().toFront();
        }
        System.out.println("PreemptionRequestDialog - requesting to bring to front.");
        setVisible(true);
        toFront();
        // Activate preemption timer
        timer = new Timer();
        TimerTask task = new TimerTask()
        {
            public void run()
            {
                String msg = getCurrentPreemptionMsg();
                if (updateMsg == true)
                {
                    m_messageArea.setText(msg);
                    updateMsg = false;
                }
                // When the count falls below 1, the preemption is flagged and accepted as a
                // timeout. This runs on the timer thread, not the Swing event thread.
                if (timeoutSeconds < 1)
                {
                    m_controller.setHasPreemption(true);
                    sendPreemptionResponse(2);
                }
                timeoutSeconds--;
            }
        };
        
       // The first tick comes after one second, then one every second. With a 30-second timeout
       // the ticks see 30 down to 0, and the tick that sees 0, about 31 seconds in, sends the
       // timeout response.
       long delay = 1000L, period = 1000L;   
       timer.schedule(task, delay, period);
        return m_selection;
    }
}
