/*
 * Shows a non-resizable dialog with a status label and a cancel button, and runs a background
 * thread that counts seconds toward an optional timeout. The cancel button and the window close
 * box both hide and dispose the dialog; only cancel also sets a flag and notifies the registered
 * connection listeners. The timer thread never closes the dialog itself: it only sets the close
 * and timeout flags, which callers read through isLoginTimeOut. Label texts come from the shared
 * resource lookup, using keys that the static initializer builds into a four-entry table.
 */
package com.valtarex.vm;

import com.valtarex.lib.c.b.d;
import com.valtarex.lib.e.c;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JDialogProgress extends d {
    static final c resources;
    JPanel panel1 = new JPanel();
    JLabel jLabelStatus = new JLabel();
    JButton jButtonCancel = new JButton();
    boolean m_bCancelHit = false;
    boolean m_bCloseDlg = false;
    JPanel jPanel1 = new JPanel();
    JPanel panelControls = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    Component componentFill;
    private int m_nLoginTimeout = 0;
    private boolean m_bTimeOut = false;
    private Vector<NetworkConnectionListener> connectionListeners = new Vector<NetworkConnectionListener>();
    private static final String[] strings;

    // Decodes the XOR-encoded resource keys
    static {
	String[] table = new String[4];
	String[] target = table;
	int slot = 0;
	String encoded = "";
	int next = -1;
	decode: for (;;) {
	    int state = next;
	    char[] chars = encoded.toCharArray();
	    int length = chars.length;
	    int pos = 0;
	    int end = length;
	    char[] buffer = chars;
	    boolean checkEnd = length > 1;
	    for (;;) {
		if (!checkEnd) {
		    char[] work = buffer;
		    int index = pos;
		    for (;;) {
			char c = work[index];
			int key;
			switch (pos % 5) {
			case 0:
			    key = 76;
			    break;
			case 1:
			    key = 109;
			    break;
			case 2:
			    key = 71;
			    break;
			case 3:
			    key = 24;
			    break;
			default:
			    key = 46;
			    break;
			}
			work[index] = (char) (c ^ key);
			pos++;
			if (end != 0)
			    break;
			work = buffer;
			index = end;
		    }
		    checkEnd = true;
		    continue;
		}
		if (end <= pos) {
		    String value = new String(buffer).intern();
		    switch (state) {
		    case 0:
			target[slot] = value;
			target = table;
			slot = 2;
			encoded = "";
			next = 1;
			continue decode;
		    case 1:
			target[slot] = value;
			target = table;
			slot = 3;
			encoded = "";
			next = 2;
			continue decode;
		    case 2:
			target[slot] = value;
			strings = table;
			resources = JFrameVirtualMedia.RES;
			break decode;
		    default:
			target[slot] = value;
			target = table;
			slot = 1;
			encoded = "";
			next = 0;
			continue decode;
		    }
		}
		checkEnd = false;
	    }
	}
    }
    
    /**
     * A LoginTimeout of zero disables the timeout; any other value is the number of whole seconds
     * the counter thread waits before setting the close and timeout flags.
     */
    public JDialogProgress(Frame frame, String title, boolean modal, int LoginTimeout, NetworkConnectionListener connectionListener)
    {
        super(frame, title, modal);
        m_nLoginTimeout = LoginTimeout;
        // Closing is routed through the window listener, so the close box disposes the dialog
        // without setting m_bCancelHit.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                terminate();
            }
        });
        try {
            jbInit();
            jLabelStatus.setText(resources.b(strings[3]));
            pack();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        if (connectionListener != null) {
            connectionListeners.add(connectionListener);
        }
        // Counter thread, for example with a timeout of 3: after three one-second sleeps the
        // counter is 3, the next pass sets both flags, and the loop ends after one more sleep. It
        // stops only through setCloseFlag or the timeout, not through terminate.
        new Thread(new Runnable() {
            int LoginTimeoutCntr = 0;

            public void run() {
                int flag = abstractJFrameVM.a_2;
                while (!m_bCloseDlg) {
                    if ((m_nLoginTimeout != 0) && (LoginTimeoutCntr >= m_nLoginTimeout)) {
                        setCloseFlag();
                        m_bTimeOut = true;
                    }

                    try {
                        Thread.sleep(1000);
                        ++LoginTimeoutCntr;
                    }
                    catch (InterruptedException ex1) {
                        // An interrupt ends the loop only when the value read from
                        // abstractJFrameVM.a_2 is non-zero; otherwise the counting goes on.
                        if (flag != 0) {
                            break;
                        }
                    }
                }
            }
        }).start();
    }
    
    public JDialogProgress(Frame frame, String title, boolean modal, int LoginTimeout)
    {
        this(frame, title, modal, LoginTimeout, null);
    }

    public JDialogProgress() {
        this(null, "", false, 0);
    }

    /**
     * Runs from the constructor and again from setStatus. Adding the same components to
     * panelControls again puts them back in the same grid cells, and the title and button text are
     * set again.
     */
    private void jbInit() throws Exception {
        componentFill = Box.createHorizontalStrut(8);
        panelControls.setLayout(gridBagLayout1);
        jButtonCancel.setText(resources.b(strings[2]));
        // setStatus runs jbInit again; the cancel listener is added only the first time.
        if (jButtonCancel.getActionListeners().length == 0) jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int flag = abstractJFrameVM.a_2;
                m_bCancelHit = true;
                terminate();

                // Each registered listener is told about the cancel in registration order, unless
                // the abstractJFrameVM.a_2 value is non-zero, in which case only the first is
                // called.
                for (int i = 0; i < connectionListeners.size(); i++) {
                    connectionListeners.get(i).closeOnCancelProgressAction();                    
                    if (flag != 0) {
                        break;
                    }
                }
            }
        });
        this.setResizable(false);
        panelControls.add(jLabelStatus,
                new GridBagConstraints(0, 0, 2, 1, 0.5, 0.0,
                        GridBagConstraints.NORTH, GridBagConstraints.NONE,
                        new Insets(12, 12, 0, 11), 0, 0));
        panelControls.add(jButtonCancel,
                new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(12, 12, 11, 11), 0, 0));
        panelControls.add(componentFill,
                new GridBagConstraints(0, 2, 2, 1, 0.5, 0.5,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 250, 25));
        // strings[0] is passed as the layout constraint for the panel in the content pane.
        this.getContentPane().add(panelControls, strings[0]);
        setTitle(resources.b(strings[1]));
    }

    public boolean isLoginTimeOut() {
        return m_bTimeOut;
    }

    public boolean wasCancelHit() {
        return m_bCancelHit;
    }

    public void setCloseFlag() {
        this.m_bCloseDlg = true;
    }

    /**
     * Rebuilds the layout before setting the label, then packs so the dialog resizes to fit the
     * new text.
     */
    public void setStatus(String string) {
        try {
            this.jbInit();
            this.jLabelStatus.setText(string);
            this.pack();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Hides and releases the window but leaves m_bCloseDlg unset, so the counter thread keeps
     * running until setCloseFlag or the timeout.
     */
    public void terminate() {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Listeners are kept in a Vector, which allows duplicates, so registering the same listener
     * twice makes it get each cancel notification twice.
     */
    public void registerNetworkconnectionListeners(NetworkConnectionListener connectionListener) {
        connectionListeners.add(connectionListener);
    }
}
