/*
 * Drives the new-session dialog of the KVM client, keeping named connection settings in the user's
 * Java preferences. showDialog loads every stored configuration into a combo box model, then
 * builds the dialog view and listens to its property changes. Picking a configuration copies its
 * fields into the view. Approving stores the view's values as top-level preferences and connects
 * the main session on a worker thread, while the save action writes the values to a named child
 * node. m_view is only created in showDialog, so that call must come before the listener or either
 * action runs.
 */
package com.valtarex.kvm.avsp.ui;

import com.valtarex.kvm.avsp.AvspKvmSession;
import com.valtarex.kvm.avsp.component.AVSPComponentFactory;
import com.valtarex.kvm.base.KeyboardSupport;
import com.valtarex.kvm.base.KvmObjectFactory;
import com.valtarex.kvm.base.SwingKeyboardSupport;
import com.valtarex.kvm.base.SwingMouseSupport;
import com.valtarex.kvm.base.ui.ComponentController;
import com.valtarex.kvm.base.ui.ViewComponent;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public class NewSessionController extends ComponentController implements PropertyChangeListener {

    /**
     * Each key names both a view property and, where stored, a preferences entry, so one string
     * links the dialog field to its saved value.
     */
    public static final String HOST = "HOST";

    public static final String RIP = "RIP";

    public static final String PORT = "PORT";

    public static final String USER_NAME = "USER_NAME";

    public static final String PASSWORD = "PASSWORD";

    public static final String CTYPE = "CONNECTION_TYPE";

    public static final String PRIMARY_PORT = "PRIMARY_PORT";

    public static final String SECONDARY_PORT = "SECONDARY_PORT";

    public static final String PROTOCOL_VER = "PROTOCOL_VERSION";

    public static final String CHANNEL = "CHANNEL";

    public static final String CTYPE_NO_SHARING = "Non-Sharing";

    public static final String CTYPE_NORMAL = "Normal";

    public static final String CTYPE_STEALTH = "Stealth";

    public static final String CTYPE_PREEMPTION = "Preemption";

    public static final String CTYPE_SCAN = "Scan";

    public static final String VIDEO_ENCODING = "VIDEO_ENCODING";

    public static final String USE_APCP = "USE_APCP";

    public static final String SSLV3 = "SSLV3";

    /**
     * Its value is compared with CONNECTION_METHOD_RIP or CONNECTION_METHOD_PORT on approval to
     * decide how to connect.
     */
    public static final String CONNECTION_METHOD = "CONNECTION_METHOD";

    public static final String CONNECTION_METHOD_RIP = "CONNECTION_METHOD_RIP";

    public static final String CONNECTION_METHOD_PORT = "CONNECTION_METHOD_PORT";

    public static final String VIDEO_ENCODING_ANDERSON = "Anderson";

    public static final String VIDEO_ENCODING_DVC15 = "DVC-15";

    public static final String VIDEO_ENCODING_DVC7 = "DVC-7";

    public static final String VIEW_SELECTED_SESSION_NAME = "ViewSelectedSessionName";

    public static final String VIEW_SAVE_SESSION_ACTION = "ViewSaveSessionAction";

    /**
     * Top-level preference holding the name of the configuration to mark as last used when the
     * dialog opens.
     */
    public static final String LAST_CONFIG = "LAST_CONFIGURATION";

    /**
     * Saved configurations live in child nodes named with this prefix plus the session name, such
     * as "CONFIG_Lab" for "Lab".
     */
    public static final String CONFIG_PREFIX = "CONFIG_";

    public static final String SELECTED_CONFIG = "SELECTED_CONFIG";

    public static final String APPROVE_ACTION = "APPROVE_ACTION";

    public static final String NEW_SESSION_ACTION = "NEW_SESSION_ACTION";

    public static final String SAVE_SESSION_ACTION = "SAVE_SESSION_ACTION";

    public static final String PROP_SESSION_NAME = "SessionName";

    /**
     * Created in showDialog and read by the actions, the listener and saveConfig.
     */
    protected ViewComponent m_view;

    protected AvspKvmSessionUI m_mainController;

    /**
     * The package's user node: holds the last approved values directly and saved configurations as
     * children.
     */
    protected Preferences m_userPreferences;

    /**
     * Filled with loaded configurations in showDialog and with blank ones by the New action;
     * entries show by name through SessionConfig.toString.
     */
    protected DefaultComboBoxModel m_configComboBoxModel = new DefaultComboBoxModel();

    /**
     * Set when a configuration is selected; later SessionName events rename this object.
     */
    protected SessionConfig m_currentSession;

    public SaveSessionAction m_saveSessionAction = new SaveSessionAction();

    public NewSessionAction m_newSessionAction = new NewSessionAction();

    class NewSessionAction extends AbstractAction {

        NewSessionAction() {
            super("New");
        }

        public void actionPerformed(ActionEvent e) {
            // A fresh SessionConfig keeps Java field defaults (ports, version and channel 0, both
            // flags false), not the defaults loadConfig uses.
            SessionConfig s = new SessionConfig();
            s.m_name = "new";
            // Each click appends another entry, so several entries may share the name "new".
            m_configComboBoxModel.addElement(s);
            setProperty(SELECTED_CONFIG, s);
        }
    }

    class SaveSessionAction extends AbstractAction {

        SaveSessionAction() {
            super("Save");
        }

        public void actionPerformed(ActionEvent e) {
            // The name comes from the view rather than the selected configuration, so whatever the
            // user typed decides the node written.
            String name = (String) m_view.getProperty(PROP_SESSION_NAME);

            // A null, empty or all-blank name saves nothing; "  Lab " is saved as "Lab".
            if (name != null) {
                name = name.trim();
                if (name.length() > 0) {
                    saveConfig(name);
                }
            }
        }
    }

    public NewSessionController(AvspKvmSessionUI mainController) {
        m_mainController = mainController;
        // Preferences are scoped to this class's package, so all instances share the same stored
        // configurations.
        m_userPreferences = Preferences.userNodeForPackage(getClass());
    }

    public Preferences getUserPreferences() {
        return m_userPreferences;
    }

    public ComboBoxModel getConfigComboBoxModel() {
        return m_configComboBoxModel;
    }

    public void showDialog() {
        SessionConfig conf = null;
        ArrayList<Preferences> v = new ArrayList<Preferences>();

        try {
            // childrenNames can throw BackingStoreException; the catch below prints it and the
            // dialog still opens with whatever was loaded so far.
            String[] names = m_userPreferences.childrenNames();
            String name = m_userPreferences.get(LAST_CONFIG, null);

            for (int i = 0; i < names.length; i++) {
                // Uses the same text as CONFIG_PREFIX, so nodes written by saveConfig are found
                // here on the next opening.
                if (names[i].startsWith("CONFIG_")) {
                    v.add(m_userPreferences.node(names[i]));
                }
            }

            Iterator<Preferences> enu = v.listIterator();

            while (enu.hasNext()) {
                Preferences p = enu.next();
                conf = loadConfig(p);
                m_configComboBoxModel.addElement(conf);
                // Names match without regard to case, so a stored "lab" marks a configuration
                // named "Lab".
                if (conf.m_name.equalsIgnoreCase(name)) {
                    setProperty(LAST_CONFIG, name);
                }
            }
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }

        // The view is built after the model is filled, so it starts with the full configuration
        // list.
        m_view = AVSPComponentFactory.getInstance().createNewSessionDialog(this);
        m_view.addPropertyChangeListener(this);
        m_view.setVisible(true);
    }

    public void propertyChange(PropertyChangeEvent event) {
        String propName = event.getPropertyName();
        Object propValue = event.getNewValue();

        // The event only signals a change; the view's own APPROVE_ACTION value decides whether the
        // user approved or cancelled.
        if (propName.equals(APPROVE_ACTION)) {
            try {
                if (getBooleanProperty(m_view, APPROVE_ACTION)) {
                    // All values are read into final locals here so the worker thread uses this
                    // snapshot and does not read the view later.
                    final String host = getStringProperty(m_view, HOST);
                    final String user = getStringProperty(m_view, USER_NAME);
                    final String passwd = getStringProperty(m_view, PASSWORD);
                    final int port = getIntProperty(m_view, PORT);
                    final String rip = getStringProperty(m_view, RIP);
                    final String cmethod = getStringProperty(m_view, CONNECTION_METHOD);
                    final int pport = getIntProperty(m_view, PRIMARY_PORT);
                    final int sport = getIntProperty(m_view, SECONDARY_PORT);
                    final int pver = getIntProperty(m_view, PROTOCOL_VER);
                    final int channel = getIntProperty(m_view, CHANNEL);
                    final boolean useApcp = getBooleanProperty(m_view, USE_APCP);
                    final boolean sslv3 = getBooleanProperty(m_view, SSLV3);

                    // These top-level entries hold the last approved settings, apart from the
                    // session's named node.
                    m_userPreferences.put(HOST, host);
                    m_userPreferences.put(RIP, rip);
                    m_userPreferences.put(PORT, "" + port);
                    m_userPreferences.put(USER_NAME, user);
                    // the password stays out of the preferences; one stored before is dropped
                    m_userPreferences.remove(PASSWORD);
                    m_userPreferences.put(CONNECTION_METHOD, cmethod);
                    m_userPreferences.put(PRIMARY_PORT, "" + pport);
                    m_userPreferences.put(SECONDARY_PORT, "" + sport);
                    m_userPreferences.put(PROTOCOL_VER, "" + pver);
                    m_userPreferences.put(USE_APCP, useApcp ? "true" : "false");
                    m_userPreferences.put(SSLV3, sslv3 ? "true" : "false");

                    // the connection is made on a separate thread
                    new Thread() {

                        public void run() {
                            try {
                                AvspKvmSession kvmSession;

                                // Reuses the main controller's existing session object; an active
                                // connection is closed first and a failure to close is ignored so
                                // the reconnect still runs.
                                kvmSession = (AvspKvmSession) m_mainController.getKvmSession();
                                if (kvmSession.getIsActive()) {
                                    try {
                                        kvmSession.closeConnection();
                                    } catch (IOException e) {
                                        // ignore
                                    }
                                }

                                // The session gets new keyboard and mouse support before listeners
                                // are told, through fireKvmSessionSet, that a session is set.
                                kvmSession.initialize(new KvmObjectFactory() {

                                    public KeyboardSupport getKeyboardSupport(Object component) {
                                        return new SwingKeyboardSupport();
                                    }

                                    public SwingMouseSupport getMouseSupport(Object videoPanel) {
                                        return new SwingMouseSupport(m_mainController.getMainController());
                                    }
                                });

                                m_mainController.fireKvmSessionSet();

                                kvmSession.setAPCPEnabled(useApcp);
                                kvmSession.setUseSSLV3(sslv3);
                                kvmSession.setAPCPCapabilities(5);
                                kvmSession.setCredentials(user, passwd);
                                kvmSession.setPrimaryPort(pport);
                                kvmSession.setSecondaryPort(sport);
                                kvmSession.setProtocolVersion(pver);
                                kvmSession.setAPCPEnabled(useApcp);

                                // A RIP connection uses host, rip and channel, a port connection
                                // uses host, port and channel; any other method string throws and
                                // lands in the catch below.
                                if (cmethod.equals(CONNECTION_METHOD_RIP)) {
                                    kvmSession.connectToRip(host, rip, channel, useApcp, false);
                                } else if (cmethod.equals(CONNECTION_METHOD_PORT)) {
                                    kvmSession.connectToPort(host, port, channel, useApcp, false);
                                } else {
                                    throw new RuntimeException("Unsupported connection method: " + cmethod);
                                }
                            } catch (Exception e) {
                                // Connection failures reach only standard output and a stack
                                // trace; the dialog is already hidden by then.
                                System.out.println(" Exception: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }.start();

                    // Runs right after start, so the dialog closes without waiting for the
                    // connection.
                    m_view.setVisible(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        else if (propName.equalsIgnoreCase(SELECTED_CONFIG) == true) {

            if (propValue instanceof SessionConfig) {
                m_currentSession = (SessionConfig) propValue;

                // Only the fields a SessionConfig holds are pushed; the view's PORT and
                // CONNECTION_METHOD keep their current values.
                m_view.setProperty(HOST, m_currentSession.m_host);
                m_view.setProperty(RIP, m_currentSession.m_rip);
                m_view.setProperty(USER_NAME, m_currentSession.m_username);
                m_view.setProperty(PASSWORD, m_currentSession.m_password);
                m_view.setProperty(PRIMARY_PORT, new Integer(m_currentSession.m_primaryPort));
                m_view.setProperty(SECONDARY_PORT, new Integer(m_currentSession.m_secondaryPort));
                m_view.setProperty(PROTOCOL_VER, new Integer(m_currentSession.m_version));
                m_view.setProperty(CHANNEL, new Integer(m_currentSession.m_channel));
                m_view.setProperty(USE_APCP, m_currentSession.m_useAPCP);
                m_view.setProperty(SSLV3, m_currentSession.m_useSSLV3);

            }
        } else if (propName.equalsIgnoreCase(PROP_SESSION_NAME)) {
            String name = (String) propValue;
            m_currentSession.m_name = name;
        }
    }

    /**
     * Surrounding spaces are trimmed before parsing; bad text prints a trace and yields 0, so "
     * 2068 " gives 2068 and "abc" gives 0.
     */
    protected int parseInt(String in) {
        int ret = 0;
        try {
            ret = Integer.parseInt(in.trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Each missing key falls back to a default: name "none", ports 2068 and 8192, version 2,
     * channel 0, user "Admin", both flags true.
     */
    protected SessionConfig loadConfig(Preferences p) {
        SessionConfig conf = new SessionConfig();
        conf.m_name = p.get(PROP_SESSION_NAME, "none");
        conf.m_host = p.get(HOST, "");
        conf.m_rip = p.get(RIP, "520255-002DDF");
        conf.m_username = p.get(USER_NAME, "Admin");
        conf.m_password = p.get(PASSWORD, "password");
        conf.m_primaryPort = parseInt(p.get(PRIMARY_PORT, "2068"));
        conf.m_secondaryPort = parseInt(p.get(SECONDARY_PORT, "8192"));
        conf.m_version = parseInt(p.get(PROTOCOL_VER, "2"));
        conf.m_channel = parseInt(p.get(CHANNEL, "0"));
        conf.m_useAPCP = p.getBoolean(USE_APCP, true);
        conf.m_useSSLV3 = p.getBoolean(SSLV3, true);
        return conf;
    }

    /**
     * Like approval, this reads every value from the view at call time, so it needs m_view from
     * showDialog.
     */
    public void saveConfig(String name) {
        final String host = getStringProperty(m_view, HOST);
        final String user = getStringProperty(m_view, USER_NAME);
        final String passwd = getStringProperty(m_view, PASSWORD);
        final int port = getIntProperty(m_view, PORT);
        final String rip = getStringProperty(m_view, RIP);
        final String cmethod = getStringProperty(m_view, CONNECTION_METHOD);
        final int pport = getIntProperty(m_view, PRIMARY_PORT);
        final int sport = getIntProperty(m_view, SECONDARY_PORT);
        final int pver = getIntProperty(m_view, PROTOCOL_VER);
        final int channel = getIntProperty(m_view, CHANNEL);
        final boolean useApcp = getBooleanProperty(m_view, USE_APCP);
        final boolean sslv3 = getBooleanProperty(m_view, SSLV3);

        String key = CONFIG_PREFIX + name;
        // node creates the child if absent; saving under an existing name overwrites its entries.
        Preferences p = m_userPreferences.node(key);

        p.put(PROP_SESSION_NAME, name);
        p.put(HOST, host);
        p.put(RIP, rip);
        p.put(PORT, "" + port);
        p.put(USER_NAME, user);
        p.put(PASSWORD, passwd);
        p.put(CONNECTION_METHOD, cmethod);
        p.put(PRIMARY_PORT, "" + pport);
        p.put(SECONDARY_PORT, "" + sport);
        p.put(PROTOCOL_VER, "" + pver);
        p.put(CHANNEL, "" + channel);
        p.put(USE_APCP, useApcp ? "true" : "false");
        // Booleans are stored as "true" or "false", the text Preferences.getBoolean reads back in
        // loadConfig.
        p.put(SSLV3, sslv3 ? "true" : "false");

        try {
            // Flush pushes this node to the backing store at once; a failure is logged and not
            // rethrown, so the caller cannot tell it failed.
            p.flush();
        } catch (BackingStoreException e1) {
            getLog().println(" Exception: " + e1.getMessage());
        }

    }

    /**
     * Plain holder for one named configuration as loaded from preferences or created by the New
     * action.
     */
    class SessionConfig {
        String m_name = "";

        String m_host = "";

        String m_rip = "";

        int m_primaryPort;

        int m_secondaryPort;

        int m_version;

        int m_channel;

        String m_username = "";

        String m_password = "";

        boolean m_portSpecified;

        boolean m_ripSpecified;

        boolean m_useAPCP;

        boolean m_useSSLV3;

        /**
         * The combo box draws entries with toString, so each configuration appears under its name.
         */
        public String toString() {
            return m_name;
        }
    }
}
