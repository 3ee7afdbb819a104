/*
 * A process-wide key-value store held in static fields, with change notification through one
 * shared PropertyChangeSupport. Every accessor upper-cases a non-null key first, so "Foo" and
 * "FOO" name the same entry, and a null key goes to the map as is. The setters differ only in
 * notification: setProperty reports the previous value, setPropertyAndFire reports a null old
 * value, and setSilentProperty fires nothing. Typed getters convert whatever object is stored,
 * falling back to defaults as each one describes.
 */
package com.valtarex.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

/**
 * With this class you can set properties and fire there changes to the listener
 * 
 */
public class PropertyManager
{

    /**
     * The event source is the string "PropertyManager", and listeners receive property names in
     * upper case.
     */
    protected static PropertyChangeSupport m_propertyChangeSupport = new PropertyChangeSupport("PropertyManager");
    protected static HashMap m_properties = new HashMap();

    /**
     * register a property change listener
     * 
     * @param listener PropertyChangeListener to be registered
     */
    public static void addListener(PropertyChangeListener listener)
    {
        m_propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * unregister a property change listener
     * 
     * @param listener PropertyChangeListener to be unregistered
     */
    public static void removeListener(PropertyChangeListener listener)
    {
        m_propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Set a property value into the hashmap and fire property change
     * 
     * @param key
     * @param value
     */
    public static void setProperty(String key, Object value)
    {
        if (key != null)
            key = key.toUpperCase();
        
        // The old value is read before put so the event carries it; when old and new are equal and
        // non-null, PropertyChangeSupport fires no event.
        Object oldValue = m_properties.get(key);
        m_properties.put(key, value);
        m_propertyChangeSupport.firePropertyChange(key, oldValue, value);
    }
    
    public static void setSilentProperty(String key, Object value)
    {
        if (key != null)
            key = key.toUpperCase();
        
        m_properties.put(key, value);
    }
    
    /**
     * Set a property value into the hashmap and fire property change even oldValue is the same as the
     * newValue
     * 
     * @param key
     * @param value
     */
    public static void setPropertyAndFire(String key, Object value)
    {
        if (key != null)
            key = key.toUpperCase();
        
        m_properties.put(key, value);
        // With a null old value PropertyChangeSupport never treats the values as equal, so
        // listeners are always notified.
        m_propertyChangeSupport.firePropertyChange(key, null, value);
    }

    /**
     * Get a property from the hashmap
     * 
     * @param key
     * @return
     */
    public static Object getProperty(String key)
    {
        if (key != null)
            key = key.toUpperCase();
        
        return m_properties.get(key);
    }

    public static Object getProperty(String key, Object defvalue)
    {
        if (key != null)
            key = key.toUpperCase();
        
        // An absent key and a key stored with null both yield defvalue.
        Object value = m_properties.get(key);
        if (value == null)
            value = defvalue;
        return value;
    }

    public static int getIntProperty(String key, int defvalue)
    {
        if (key != null)
            key = key.toUpperCase();
        
        Object value = m_properties.get(key);
        int convValue = defvalue;
        if (value != null)
        {
            // Integer is used directly and a String is parsed after trimming, so " 42 " gives 42
            // and non-numeric text throws NumberFormatException; other types such as Long fall
            // back to defvalue.
            if (value instanceof Integer)
            {
                convValue = ((Integer)value).intValue();
            }
            else if (value instanceof String)
            {
                convValue = new Integer(value.toString().trim()).intValue();
            }
        }
        return convValue;
    }

    public static String getStringProperty(String key)
    {
        if (key != null)
            key = key.toUpperCase();
        
        Object value = m_properties.get(key);
        String convValue = null;
        // Non-String values go through String.valueOf, so an Integer 5 gives "5"; an absent key
        // gives null.
        if (value != null)
        {
            if (value instanceof String)
                convValue = (String) value;
            else
                convValue = String.valueOf(value);
        }
        return convValue;
    }

    public static boolean getBooleanProperty(String key)
    {
        if (key != null)
            key = key.toUpperCase();
        
        Object value = m_properties.get(key);
        boolean convValue = false;
        if (value != null)
        {
            if (value instanceof Boolean)
            {
                convValue = ((Boolean)value).booleanValue();
            }
            else
            {
                // Trimmed text "1" or "true" in any case gives true; anything else, such as "yes",
                // gives false, and so does an absent key.
                String sVal = value.toString().trim();
                if (sVal.compareTo("0") == 0)
                    convValue = false;
                else if (sVal.compareTo("1") == 0)
                    convValue = true;
                else if (sVal.equalsIgnoreCase("true"))
                    convValue = true;
                else
                    convValue = false;
            }
        }
        return convValue;
    }

    public static boolean getBooleanProperty(String key, boolean defvalue)
    {
        if (key != null)
            key = key.toUpperCase();
        
        Object value = m_properties.get(key);
        boolean convValue = defvalue;
        if (value != null)
        {
            if (value instanceof Boolean)
            {
                convValue = ((Boolean)value).booleanValue();
            }
            else
            {
                // Unlike the absent case, a present but unrecognised value gives false, not
                // defvalue.
                String sVal = value.toString().trim();
                if (sVal.compareTo("0") == 0)
                    convValue = false;
                else if (sVal.compareTo("1") == 0)
                    convValue = true;
                else if (sVal.equalsIgnoreCase("true"))
                    convValue = true;
                else
                    convValue = false;
            }
        }
        return convValue;
    }

    public static double getDoubleProperty(String key, double defvalue)
    {
        if (key != null)
            key = key.toUpperCase();
        
        Object value = m_properties.get(key);
        double convValue = defvalue;
        if (value != null)
        {
            if (value instanceof Double)
            {
                convValue = ((Double)value).doubleValue();
            }
            else
            {
                // Any non-Double is parsed from its trimmed text, so an Integer 3 gives 3.0, and
                // "abc" throws NumberFormatException.
                convValue = new Double(value.toString().trim()).doubleValue();
            }
        }
        return convValue;
    }

}
