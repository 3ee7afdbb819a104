package com.valtarex.kvm.base.ui;

import com.valtarex.kvm.base.util.DefaultLogAgent;
import com.valtarex.kvm.base.util.LogAgentInterface;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for controllers of view components.
 */
public class ComponentController
{
    protected Map m_propertyMap = new HashMap();
    protected PropertyChangeSupport m_propertyChangeSupport =
        new PropertyChangeSupport(this);
    protected LogAgentInterface m_logAgent = DefaultLogAgent.getInstance();

    /**
     * Register a listener for the specified property. The
     * listener will receive a PropertyChangeEvent when the
     * bound property is set.
     *
     * @param listener The PropertyChangeListener to be added
     *
     * @see PropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        m_propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a PropertyChangeListener for a specific property.
     *
     * @param listener  The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        m_propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Gets a property as a String.
     *
     * @param propertyName The name of the property to return
     * @param defaultValue The default value of the property
     *
     * @return The value of the property given by the property name,
     * or the default value if not found.
     */
    public String getString(String propertyName, String defaultValue)
    {
        Object val = m_propertyMap.get(propertyName);
        return (val == null) ? defaultValue : val.toString();
    }

    /**
     * Reads an int from the property map; a missing key throws instead of returning defaultValue.
     */
    public int getInt(String key, int defaultValue)
    {
        Object val = m_propertyMap.get(key);
        // The instanceof test is always false when val is null, so this throws for every missing
        // key.
        if ((val == null) && !(val instanceof Number))
        {
            throw new RuntimeException(" Missing property " + key + ".");
        }

        // defaultValue is always overwritten below, so it is never returned.
        int returnValue = defaultValue;
        if (val instanceof Number)
        {
            returnValue = ((Number) val).intValue();
        }
        else
        {
            try
            {
                // A blank or whitespace-only string reads as 0, not as an error.
                if (val.toString().trim().length() == 0)
                {
                    returnValue = 0;
                }
                else
                {
                    returnValue = Integer.parseInt(val.toString().trim());
                }
            }
            catch (NumberFormatException nf)
            {
                // Text that is neither blank nor an int, e.g. "12a", ends in a RuntimeException
                // naming the key and the value.
                throw new RuntimeException(
                    "Property "
                        + key
                        + ", not of integer (\""
                        + val.toString().trim()
                        + "\")");
            }
        }

        return returnValue;
    }

    /**
     * Gets a property that should be a boolean.
     *
     * @param propertyName The name of the property to return
     * @param defaultValue The default value of the property
     */
    public String getBoolean(String propertyName, String defaultValue)
    {
        Object val = m_propertyMap.get(propertyName);
        return (val == null) ? defaultValue : val.toString();
    }

    /**
     * Get a property from the specified component. The property value
     * is assumed to be non-null.
     *
     * @param component The ViewComponent to get the property
     * @param propertyName The property to return
     *
     * @return The String form of the property
     */
    public String getStringProperty(
        ViewComponent component,
        String propertyName)
    {
        // Throws NullPointerException when the component has no value for the property.
        return component.getProperty(propertyName).toString();
    }

    /**
     * Get a property from the specified component. The property value
     * will default to 0 when not set, or not parseable.
     *
     * @param component The ViewComponent to get the property
     * @param propertyName The property to return
     *
     * @return The int value of the property
     */
    public int getIntProperty(ViewComponent component, String propertyName)
    {
        int intValue = 0;
        Object value = component.getProperty(propertyName);
        if (value instanceof Number)
        {
            intValue = ((Number) value).intValue();
        }
        else if (value == null)
        {
            // Not assigned, use default of 0
        }
        else
        {
            String valueStr = value.toString().trim();
            try
            {
                intValue = Integer.parseInt(valueStr);
            }
            catch (NumberFormatException e)
            {
                m_logAgent.println(
                    " Error parsing int value from: "
                        + valueStr
                        + ", for property: "
                        + propertyName);

                // Continue, use default of 0
            }
        }

        return intValue;
    }

    /**
     * Get a boolean property value from the specified component.
     *
     * @param component The ViewComponent
     * @param propertyName The propety to query
     *
     * @return true if the boolean value exists and is true,
     * false otherwise
     */
    public boolean getBooleanProperty(
        ViewComponent component,
        String propertyName)
    {
        boolean result = false;
        Object value = component.getProperty(propertyName);
        if (value == null)
        {
            m_logAgent.println(" No value for Boolean property: " + propertyName);
        }
        else if (value instanceof Boolean)
        {
            result = ((Boolean) value).booleanValue();
        }
        else
        {
            // The lower-casing is redundant beside equalsIgnoreCase, but the lower-cased text is
            // what gets logged.
            String valueStr = value.toString().trim().toLowerCase();
            if (valueStr.equalsIgnoreCase("true"))
            {
                result = true;
            }
            else if (valueStr.equalsIgnoreCase("false"))
            {
                result = false;
            }
            else
            {
                m_logAgent.println(
                    " Error parsing boolean value from: " + valueStr);
                result = false;
            }
        }

        return result;
    }

    /**
     * Gets a specified property from the property map.
     * If not found, returns the specifed defaultValue.
     *
     * @param key The name of the property to return.
     * @param defaultValue The default value of the property. This
     * value is returned if the property is not found
     *
     * @return The value of the property given by key, or the default
     * value if not found.
     */
    public Object getProperty(String key, Object defaultValue)
    {
        Object value = m_propertyMap.get(key);
        // A key stored with a null value also yields defaultValue.
        if (value != null)
        {
            return value;
        }
        return defaultValue;
    }

    /**
     * Sets the specified property.
     *
     * @param key The name of the property to set
     * @param value The value of the property.
     */
    public void setProperty(String key, Object value)
    {
        Object oldValue = m_propertyMap.get(key);
        m_propertyMap.put(key, value);

        // PropertyChangeSupport fires nothing when the old and new values are equal and not null.
        m_propertyChangeSupport.firePropertyChange(key, oldValue, value);
    }

    public LogAgentInterface getLog()
    {
        return m_logAgent;
    }

    public void setLog(LogAgentInterface log)
    {
        this.m_logAgent = log;
    }
}
