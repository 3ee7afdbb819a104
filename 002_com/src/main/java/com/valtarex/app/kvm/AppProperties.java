/*
 * Loads a fixed table of settings from the per-user java.util.prefs node at construction and
 * writes them back in save. Each row of PersistantProperties gives a key, a default string, a type
 * that decides Integer or Boolean conversion, and a scope that routes the value either to the main
 * controller or to its KVM session. The other string constants are property keys read elsewhere,
 * for example by StartSessionThread.
 */
package com.valtarex.app.kvm;

import com.valtarex.kvm.properties.KVMProperties;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

// persistent properties, stored in the user preferences and applied to the application or the kvm session
public class AppProperties
{
    public static final String USERNAME = "USERNAME";

    public static final String PASSWD = "PASSWORD";

    public static final String HOST = "HOST";

    public static final String CHANNEL = "CHANNEL";

    public static final String TARGET_NAME = "TARGET_NAME";

    public static final String TITLE = "TITLE";

    public static final String VPORT = "VPORT";

    public static final String KMPORT = "KMPORT";

    public static final String HELP_URL = "HELP_URL";

     public static final String USE_APCP = "USE_APCP";

    public static final String AVSP_VERSION = "AVSP_VERSION";

    public static final String SSLV3 = "SSLV3";

    public static final String RIP = "RIP";

    public static final String PORT = "PORT";

    public static final String SERVER_KEY = "SERVER_KEY";

    public static final String DEBUG = "DEBUG";

    public static final String TEMPCRED = "TEMPCRED";

    public static final String AIMPRESENT = "AIMPRESENT";

    public static final String SHARED_SESSION = "SHARED_SESSION";

    public static final String SAVE_SESSION = "saveSession";

    public static final String RLE_MODE = "RLE_MODE";

    public static final String MAX_BPP = "COLOR_DEPTH";

    /**
     * Each row is name, default, type, scope. Any type other than int or boolean keeps the stored
     * string, and a scope other than app or kvm is read but applied nowhere. Example:
     * BandwidthThrottle with nothing stored reads "0" and is set on the KVM session as Integer 0.
     */
    public static final String[][] PersistantProperties =
        {        
                 // name/default value/type/app or kvmsession
                { "mouse_accel",    KVMProperties.PROP_MOUSE_ACCEL_NONE.toString(), "string", "app" },
                { "FULLSCREEN",    "false", "boolean", "app" },
                { "PASSTHROUGH",    "false", "boolean", "app" },
                { "BandwidthThrottle",    "0", "int", "kvm" },
                { "BrowserPath",    "firefox", "string", "app" },
                { "BrowserArgs",    "$url", "string", "app" }
        };

    protected DefaultViewerMainController m_mainController;

    public AppProperties( DefaultViewerMainController mainController )
    {
        m_mainController = mainController;
        // initialize runs inside the constructor, so the table is applied as soon as the object
        // exists, and kvm rows reach whatever session getKVMSession() returns at that moment.
        initialize();
    }

    public void kvmSessionSet()
    {
    }

    void initialize()
    {
        Log.println( " Loading application properties:" );
        // userNodeForPackage keys the node by this class's package, so save writes to the same
        // node that is read here.
        Preferences prefNode = Preferences.userNodeForPackage( AppProperties.class );
        for ( int i = 0; i < PersistantProperties.length; i++ )
        {
            String propName = PersistantProperties[i][0];
            String propDefaultValue = PersistantProperties[i][1];
            String propType = PersistantProperties[i][2];
            String propScope = PersistantProperties[i][3];

            // A stored string wins, and the table default is used only when no value is stored
            // under that name.
            Object propValue = prefNode.get( propName, propDefaultValue );
            try
            {
                Log.println( "            " + propName + "=" + propValue );
                if ( propType.equalsIgnoreCase( "int" ) )
                {
                    // A non-numeric stored value throws NumberFormatException, which is caught
                    // below, so that property is left unset.
                    propValue = Integer.valueOf( propValue.toString().trim() );
                }
                else if ( propType.equalsIgnoreCase( "boolean" ) )
                {
                    // Boolean.valueOf does not throw: any text other than "true", in any case,
                    // yields false.
                    propValue = Boolean.valueOf( propValue.toString().trim() );
                }
                if ( propScope.equalsIgnoreCase( "app" ) )
                {
                    m_mainController.setProperty( propName, propValue );
                }
                else if ( propScope.equalsIgnoreCase( "kvm" ) )
                {
                    m_mainController.getKVMSession().setProperty( propName, propValue );
                }

            }
            catch ( Exception e )
            {
                // The message shows the table default and type, not the stored value that failed
                // to convert.
                Log.println( " Error loading property" + " name=" + PersistantProperties[i][0]
                        + ", value=" + PersistantProperties[i][1] + ", type="
                        + PersistantProperties[i][2] + ", message=" + e.getMessage() );
            }
        }
    }

    void save()
    {
        Log.println( " Saving application properties:" );
        Preferences prefNode = Preferences.userNodeForPackage( AppProperties.class );
        for ( int i = 0; i < PersistantProperties.length; i++ )
        {
            // Every row, whatever its scope, is read from the main controller. A null is stored as
            // an empty string, which for an int row fails to parse on the next load and leaves
            // that property unset.
            Object propValue = m_mainController.getProperty( PersistantProperties[i][0] );
            prefNode.put( PersistantProperties[i][0], ( propValue != null ) ? propValue.toString()
                    : "" );
            Log.println( "            " + PersistantProperties[i][0] + "=" + propValue );
        }
        try
        {
            // sync pushes the puts to the backing store. A BackingStoreException is only printed.
            prefNode.sync();
        }
        catch ( BackingStoreException e )
        {
            e.printStackTrace();
        }
    }
}
