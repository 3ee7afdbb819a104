/*
 * Base for property-change-listening components; subclasses get a change-support object that
 * reports this instance as the event source.
 */
package com.valtarex.kvm.base.ui;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class AbstractKVMComponent implements PropertyChangeListener
{
    protected PropertyChangeSupport m_propertyChangeSupport =
        new PropertyChangeSupport(this);
}
