package com.valtarex.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * This file implements a form of localization where each active thread can have it's own locale
 * setting.
 */
public class ThreadLocalization
{
    /** This maps the current threads to their localization settings. */
    private final static ThreadLocal m_localizations = new ThreadLocal();
    
    /** The threads list of resource bundle definitions. */
    private Locale[] m_locales = null;

    /** The threads timezone definitions. */
    private TimeZone m_timeZone = null;

    /** A mapping of ClassLoaders to bundle name to loaded instance mappings. */
    private static Map m_bundleLoaderCache = new HashMap();
    
    /**
     * This allows the ability to set the Thread resource bundles to the
     * appropriate locale.
     */
    public static void setLocale( Locale a_locale )
    {
        setLocales( a_locale == null ? null : new Locale[] { a_locale } );
    }

    /**
     * This allows the ability to set the Thread resource bundles to the
     * appropriate locales.  The 0 index is "assumed" to be the preferred
     * locale.
     */
    public static void setLocales( Locale a_locales[] )
    {
        // Only the calling thread's settings change; other threads keep their own locale lists.
        ThreadLocalization l_localization =
            (ThreadLocalization) m_localizations.get();
        if ( l_localization == null )
        {
            l_localization = new ThreadLocalization();
            m_localizations.set( l_localization );
        }
        // Lazily creates the per-thread holder, so a thread that never sets anything keeps a null
        // slot and reads the defaults.
        l_localization.setThreadLocales( a_locales );
    }
    
    /**
     * This allows the ability to set the Thread resource bundles to the appropriate timezone.
     */
    public static void setTimeZone( TimeZone a_timeZone )
    {
        ThreadLocalization l_localization = (ThreadLocalization) m_localizations.get();
        if ( l_localization == null )
        {
            l_localization = new ThreadLocalization();
            m_localizations.set( l_localization );
        }
        l_localization.setThreadTimeZone( a_timeZone );
    }

    /**
     * This returns the "preferred" Locale for the Thread.
     */
    public static Locale getLocale()
    {
        final ThreadLocalization l_localization =
            (ThreadLocalization) m_localizations.get();
        if ( l_localization == null )
            return Locale.getDefault();
        // getThreadLocales never returns an empty array, because setThreadLocales clears null or
        // empty input, so index 0 is always present.
        return l_localization.getThreadLocales()[ 0 ];
    }

    /**
     * This returns the "preferred" Locales for the Thread.
     */
    public static Locale[] getLocales()
    {
        final ThreadLocalization l_localization =
            (ThreadLocalization) m_localizations.get();
        if ( l_localization == null )
            return new Locale[] { Locale.getDefault() };
        // This returns the stored array itself, not a copy, so changes a caller makes to it affect
        // later lookups on this thread.
        return l_localization.getThreadLocales();
    }
    
    /**
     * This returns the thread timezone.
     */
    public static TimeZone getTimeZone()
    {
        final ThreadLocalization l_localization = (ThreadLocalization) m_localizations.get();
        if ( l_localization == null )
            return TimeZone.getDefault();
        return l_localization.getThreadTimeZone();
    }

    /**
     * This static function generates a resource bundle for the specified
     * bundle definition.
     * @param a_szBundleName Bundle definition path e.g. Messages.nls
     * @return the resulting resource bundle
     */
    public static ResourceBundle getBundle( String a_szBundleName )
    {
        return getBundle( a_szBundleName,
                Thread.currentThread().getContextClassLoader() );
    }    
    
    /**
     * This static function generates a resource bundle for the specified
     * bundle definition.
     * @param a_szBundleName Bundle definition path e.g. Messages.nls
     * @param a_loader The class loader to use to parce
     * @return the resulting resource bundle
     */
    public static ResourceBundle getBundle( String a_szBundleName,
                                            ClassLoader a_loader )
    {
        // The locales are taken now, so a bundle built before a later setLocale call keeps
        // searching the earlier list.
        return new ThreadResourceBundle( a_szBundleName,
                                         getLocales(),
                                         a_loader );
    }

    /*
     * Disable instantiation.
     */
    private ThreadLocalization()
    {
    }
    
    /**
     * This returns the timezone set for this thread. If no timezone is set, this returns the default
     * timezone
     * @return the thread timezone
     */
    private TimeZone getThreadTimeZone()
    {
        if ( m_timeZone != null )
            return m_timeZone;
        return TimeZone.getDefault();
    }

    /**
     * This returns the currently set locales for this thread.  If no locales
     * are set, the default locale is used as the only element in the
     * locales array.
     * @return the locales list
     */
    private Locale[] getThreadLocales()
    {
        if ( m_locales != null )
            return m_locales;
        return new Locale[] { Locale.getDefault() };
    }

    /**
     * This sets the timezone to be retrieved on this thread. If the specified timezone is null or the 
     * same as the default timezone, the thread timezone is unset.
     * @param a_timeZone The timezone to use
     */
    private void setThreadTimeZone( TimeZone a_timeZone )
    {
        // Passing null or the current default zone clears the stored zone and, when no locales are
        // stored either, drops the thread's holder.
        if ( a_timeZone == null || a_timeZone.equals( TimeZone.getDefault() ) )
        {
            // We must remove all settings.
            m_timeZone = null;
            if ( m_locales == null )
                m_localizations.set( null );
        }
        // This assignment runs even after the clearing branch, so a zone equal to the default is
        // still stored.
        m_timeZone = a_timeZone;
    }

    /**
     * This sets the locale list for this thread.  If the locale array is null
     * or the default array, the thread locales are unset.
     * @param a_locales The locales to use
     */
    private void setThreadLocales( Locale[] a_locales )
    {
        // Only the single default locale counts as "unset"; a longer list whose first entry is the
        // default is kept as given.
        if ( a_locales == null || a_locales.length == 0 ||
             (
               a_locales.length == 1 &&
               a_locales[ 0 ].equals( Locale.getDefault() )
             )
           )
        {
            // We must remove all settings.
            m_locales = null;
            // The holder is removed only when both settings are empty, so clearing the locales
            // keeps a stored timezone.
            if ( m_timeZone == null )
                m_localizations.set( null );
            return;
        }
        m_locales = a_locales;
    }

    /**
     * This handles the loading of a bundle for us from a particular class
     * loader.
     */
    private static ResourceBundle fetchBundle( String a_szBundleName,
                                               ClassLoader a_loader )
    {
        // We need a map for this loader.
        Map l_map;
        // The outer lock is held only long enough to find or create the per-loader map; the
        // per-name lookups then lock that map alone.
        synchronized ( m_bundleLoaderCache )
        {
            l_map = (Map)m_bundleLoaderCache.get( a_loader );
            if ( l_map == null )
            {
                l_map = new HashMap();
                m_bundleLoaderCache.put( a_loader, l_map );
            }
        }
        
        // Check to see if the bundle is known.
        synchronized ( l_map )
        {
            // containsKey is used instead of checking get for null, so a name that failed to load
            // before (cached as null) is not retried.
            if ( l_map.containsKey( a_szBundleName ) )
                return (ResourceBundle)l_map.get( a_szBundleName );
        }
        
        // Attempt to load the bundle.
        ResourceBundle l_bundle = null;
        // A class with the bundle's name takes precedence; any failure to load or instantiate it
        // falls through to the properties file.
        if ( l_bundle == null )
        try
        {
            // Attempt to load the class.
            Class l_class = a_loader.loadClass( a_szBundleName );
            l_bundle = (ResourceBundle)l_class.newInstance();
        } catch ( Exception l_e )
        {
            // Just null it... no biggie.
            l_bundle = null;
        }
        if ( l_bundle == null )
        {
            // The file does not exist.  Is there a properties file by the name?
            String l_szResource = a_szBundleName.replace( '.', '/' ) + ".properties";
            InputStream l_stream = null;
            try
            {
                // Determine if the stream exists.
                l_stream = a_loader.getResourceAsStream( l_szResource );
                // The lookup is retried with a leading slash, because class loaders resolve names
                // without one and some callers' resources need the other form.
                if ( l_stream == null )
                    l_stream = a_loader.getResourceAsStream(
                            "/" + l_szResource );
                if ( l_stream != null )
                    l_bundle = new PropertyResourceBundle( l_stream );
            } catch ( IOException l_io )
            {
                // Just suppress.
                l_bundle = null;
            } finally
            {
                // Attempt to close the stream.
                try
                {
                    // If neither lookup found a stream, this is null and the NullPointerException
                    // is swallowed by the catch below.
                    l_stream.close();
                } catch ( Exception l_e )
                {
                    // Suppress.
                }
            }
        }
        
        // We have to map whatever we have to the bundle name.
        synchronized ( l_map )
        {
            // A null result is cached too, so a missing file costs one lookup per loader and name.
            // Two threads can both load the same name; the later put wins.
            l_map.put( a_szBundleName, l_bundle );
        }
        
        // That does that!
        return l_bundle;
    }

    /**
     * This class implements the needed methods to construct a per thread
     * resource bundle system.
     */
    private static class ThreadResourceBundle extends ResourceBundle
    {
        /** The number of bundles represented in the search list. */
        private final int m_nBundles;

        /** The names of the bundles in sequential order. */
        private final String[] m_bundleNames;

        /** The actual ResourceBundle objects we have cached. */
        private final ResourceBundle[] m_bundles;

        /** The base name of the bundle files. */
        private final String m_szBaseName;
        
        /** The loader that will be used to parse for resources. */
        private final ClassLoader m_loader;

        /**
         * This is the constructor used to instantiate a new
         * ThreadResourceBundle.
         */
        public ThreadResourceBundle( String a_szBaseName,
                                     Locale[] a_locales,
                                     ClassLoader a_loader )
        {
            // Map the base name.
            m_szBaseName = a_szBaseName;
            m_loader = a_loader;

            // We need to determine the length of our queue.
            m_bundles = new ResourceBundle[ a_locales.length * 4 + 1 ];
            // Each locale yields at most four names (variant, country, language and, for English,
            // the base name) plus one shared base name. For two locales that is 2 * 4 + 1 = 9 slots.
            m_bundleNames = new String[ a_locales.length * 4 + 1 ];
            int l_idx = 0;

            // Lets populate the bundle names.
            boolean l_fDefaultAdded = false;
            // Order matters: lookups go from most specific to least, through each locale in
            // preference order.
            for( int l_localeIdx = 0; l_localeIdx < a_locales.length;
                    ++l_localeIdx )
            {
                // Add the most fully defined part of the bundle first.
                if ( a_locales[ l_localeIdx ].getVariant() != null &&
                     a_locales[ l_localeIdx ].getVariant().length() > 0 )
                    m_bundleNames[ l_idx++ ] = a_szBaseName + "_" +
                        a_locales[ l_localeIdx ].getLanguage() + "_" +
                        a_locales[ l_localeIdx ].getCountry() + "_" +
                        a_locales[ l_localeIdx ].getVariant();

                // Add the next most fully defined part of the bundle.
                if ( a_locales[ l_localeIdx ].getCountry() != null &&
                     a_locales[ l_localeIdx ].getCountry().length() > 0 )
                    m_bundleNames[ l_idx++ ] = a_szBaseName + "_" +
                        a_locales[ l_localeIdx ].getLanguage() + "_" +
                        a_locales[ l_localeIdx ].getCountry();

                // Add the language specific bundle.
                m_bundleNames[ l_idx++ ] = a_szBaseName + "_" +
                    a_locales[ l_localeIdx ].getLanguage();

                // Add the default bundle if it is for english.
                if ( a_locales[ l_localeIdx ].getLanguage().equals( "en" ) )
                {
                    // For English the base name goes straight after that locale's entries, so it
                    // is tried before any later locale. It can be added more than once when
                    // several locales are English.
                    m_bundleNames[ l_idx++ ] = a_szBaseName;
                    l_fDefaultAdded = true;
                }
            }

            // Add the bundle for a default if we had to define it.
            if ( !l_fDefaultAdded )
                m_bundleNames[ l_idx++ ] = a_szBaseName;

            // Set the number of search positions.
            m_nBundles = l_idx;
        }

        /**
         * This will generate a enumeration of the known key values for the
         * bundle(s).
         */
        public Enumeration getKeys()
        {
            return new Enumeration()
                {
                    private int m_nBundleIdx = 0;
                    private Enumeration m_enum = null;
                    
                    public boolean hasMoreElements()
                    {
                        // Skips bundles that are absent or exhausted. Keys found in more than one
                        // bundle are returned once for each bundle.
                        while ( m_nBundleIdx < m_nBundles &&
                                ( m_enum == null ||
                                  !m_enum.hasMoreElements() ) )
                        {
                            final ResourceBundle l_bundle =
                                    getLinkedBundle( m_nBundleIdx++ );
                            if ( l_bundle == null )
                                m_enum = null;
                            else
                                m_enum = l_bundle.getKeys();
                        }
                        if ( m_enum == null )
                            return false;
                        return m_enum.hasMoreElements();
                    }
                    
                    public Object nextElement()
                    {
                        if ( hasMoreElements() )
                            return m_enum.nextElement();
                        throw new NoSuchElementException();
                    }
                };
        }

        /**
         * This will resolve and return the text resource based on the
         * provided key.
         */
        protected Object handleGetObject( String a_szKey )
        {
            // Run through the bundles and return the first valid entry.
            for( int l_idx = 0; l_idx < m_nBundles; ++l_idx )
            {
                // Slots are filled lazily, the first time a key lookup or enumeration reaches
                // them.
                final ResourceBundle l_bundle = getLinkedBundle( l_idx );
                if ( l_bundle == null )
                    continue;
                try
                {
                    return l_bundle.getObject( a_szKey );
                } catch ( MissingResourceException l_m )
                {
                    // Suppress
                }
            }
            // Raised only after every bundle in the chain has been tried without a match.
            throw new MissingResourceException(
                    "Resource Could Not Be Found",
                    m_szBaseName,
                    a_szKey );
        }

        /**
         * This will resolve and return a pointer to the ResourceBundle in
         * question.
         * @param a_idx Bundle index to return.
         */
        private ResourceBundle getLinkedBundle( int a_idx )
        {
            // Generate the pointer.
            ResourceBundle l_bundle = m_bundles[ a_idx ];

            // If we have not "loaded" yet, lets actually load the bundle.
            if ( l_bundle == null )
            {
                // Generate the bundle!
                final String l_szBundle = m_bundleNames[ a_idx ];
                // A slot whose name has already been cleared but whose bundle is still null means
                // loading failed earlier, so it stays null without another fetch.
                if ( l_szBundle == null )
                    return null;
                l_bundle = fetchBundle( l_szBundle, m_loader );

                /*
                 * We need to ensure that if we set the reference,
                 * then we remove the bundle entry as it will not be
                 * needed.
                 */
                m_bundleNames[ a_idx ] = null;
                // This is not synchronized; two threads sharing this bundle may both fetch the
                // slot, but fetchBundle's cache keeps that cheap.
                m_bundles[ a_idx ] = l_bundle;
            }

            // That does that.
            return l_bundle;
        }
    };
}
