package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized strings of one resource bundle. getManager keeps one instance per bundle name, so
 * several bundles can be in use at once.
 */
public class ResourceManager
{
    private static final String MISSING_RES_PREFIX = "<<<<";
    private static final String MISSING_RES_SUFFIX = ">>>>";

    /**
     * Guarded by the class lock of getManager. Entries are never removed, so each bundle name
     * keeps one manager for the life of the program.
     */
    private static final Map m_managers = new HashMap();

    private final ResourceBundle m_bundle;

    private ResourceManager( String a_szBundleName )
    {
        // The bundle is resolved once, when the manager is created, and reused by every later
        // caller.
        m_bundle = ThreadLocalization.getBundle( a_szBundleName );
    }

    /**
     * Returns the manager of the named bundle, e.g. "com.valtarex.vm.Res".
     */
    public static synchronized ResourceManager getManager( String a_szBundleName )
    {
        ResourceManager l_manager = (ResourceManager) m_managers.get( a_szBundleName );
        if ( l_manager == null )
        {
            l_manager = new ResourceManager( a_szBundleName );
            m_managers.put( a_szBundleName, l_manager );
        }
        return l_manager;
    }

    /**
     * Returns the string for the key, or the key between the missing-resource markers.
     */
    public String getString( String a_szKey )
    {
        try
        {
            return m_bundle.getString( a_szKey );
        }
        catch ( MissingResourceException l_e )
        {
            Trace.logInfo( "ResourceManager", "Missing resource: " + a_szKey );
            // A missing key "Title" shows as "<<<<Title>>>>". A null key throws
            // NullPointerException, which is not caught here.
            return MISSING_RES_PREFIX + a_szKey + MISSING_RES_SUFFIX;
        }
    }
}
