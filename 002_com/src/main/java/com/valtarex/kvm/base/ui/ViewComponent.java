package com.valtarex.kvm.base.ui;

import java.beans.PropertyChangeListener;

/**
 * A view component whose properties can be read and assigned by name.
 */
public interface ViewComponent
{

    /**
     * Get the specified property object
     */
    public Object getProperty(String propertyName);

    /**
     * Shows or hides this component, depending on the value of parameter b.
     *
     * @param b If true, shows this component; otherwise, hides this component.
     */
    public void setVisible(boolean b);
    
    /**
     * Assigns the specified property.
     */
    public void setProperty(String propertyName, Object o);
    
    /**
     * Register a listener for the specified property. The
     * listener will receive a PropertyChangeEvent when the
     * bound property is set.
     *
     * @param listener The PropertyChangeListener to be added
     *
     * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);
    
}
