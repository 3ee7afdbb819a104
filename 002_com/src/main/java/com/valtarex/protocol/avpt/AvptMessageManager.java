/*
 * Keeps a process-wide table from AVPT message type numbers to classes and builds message objects
 * through their no-argument constructors. The table is filled from a ResourceBundle or through
 * add. It is a static Hashtable shared by all callers, so entries persist across calls and
 * repeated init runs add to it.
 */
package com.valtarex.protocol.avpt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public class AvptMessageManager
{
    /**
     * Hashtable rejects null keys and values, so add with a null class throws
     * NullPointerException.
     */
    private static Map<Integer, Class> mapMessages;

    static
    {
        mapMessages = new Hashtable<Integer, Class>();
    }

    public static void init()
    {
        String resource = "com.valtarex.protocol.avpt.Avpt";
        init( resource );
    }

    /**
     * Each bundle key is a type number parsed with Integer.decode, so "0x102", "#102" and "258"
     * name the same type. A key it cannot parse throws NumberFormatException out of init, and the
     * remaining keys are not processed. Keys whose class fails to load are logged and skipped, and
     * a later put for an existing key replaces the earlier class.
     */
    public static void init( String resource )
    {
        ResourceBundle bundle = ResourceBundle.getBundle( resource );

        // Iterate thru and create packet classes for Type to Classname mapping...
        String className = "";
        String key = "";
        Class cls = null;

        Enumeration enumKeys = bundle.getKeys();
        while( enumKeys.hasMoreElements() )
        {
            key = (String)enumKeys.nextElement();
            className = bundle.getString( (key) );

            cls = createClass( className );
            if( null != cls )
            {
                mapMessages.put( Integer.decode(key), cls );
                System.out.println( "AvptMessageManager.init() Adding   Message [" + key + "][" + className + "]" );
            }
            else
            {
                System.out.println( "AvptMessageManager.init() Skipping Message [" + key + "][" + className + "] CLASS NOT FOUND" );
            }
        }
    }

    public static void debugDisplay()
    {
       Set set = mapMessages.keySet();
       Iterator itrKeys = set.iterator();
       while( itrKeys.hasNext() )
       {
           Integer key = (Integer)itrKeys.next();
           Class value = mapMessages.get( key );

           System.out.println( "AvptMessageManager.display() Message [0x" + Integer.toHexString( key ) + "]" +
                                                         "[" + key + "]"  +
                                                         "[" + value.getCanonicalName() + "]" );
       }
    }
    
    /**
     * Unlike init, never overwrites: when the type is already registered it returns false and
     * leaves the map unchanged.
     */
    public static boolean add( int type, Class cls )
    {
        boolean success = false;

        if( false == mapMessages.containsKey( (Integer)type ) )
        {
            Integer key = type;
            mapMessages.put( key, cls );
            success = true;
        }

        return success;
    }

    /**
     * Returns the shared map itself, so changes made through it affect every later lookup.
     */
    public static Map getMessages()
    {
        return mapMessages;
    }
    
    public static boolean containsType( int type )
    {
        return mapMessages.containsKey( (Integer)type );
    }

    public static Class getClass( int type )
    {
        Class cls = null;

        if( true == containsType( type ) )
        {
            cls = mapMessages.get( (Integer)type );
        }

        return cls;
    }

    /**
     * Returns null both for an unregistered type and when instantiation throws, for example when
     * the class lacks an accessible no-argument constructor.
     */
    public static Object createInstance( int type )
    {
        Object objInstance = null;
        Class cls = getClass( type );

        if( null != cls )
        {
            try
            {
                objInstance = cls.newInstance();
            }
            catch( Exception exception )
            {
                objInstance = null; // unnecessary
            }
        }

        return objInstance;
    }

    public static Class createClass( String packetClassName )
    {
        Class objectClass  = null;
        try
        {
            objectClass = Class.forName( packetClassName );
        }
        catch( Exception exception )
        {
        }

        return objectClass;
    }
}
