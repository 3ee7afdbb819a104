/*
 * Reacts to property changes only while the mouse page's suppressEvents flag is clear. When the
 * event's property name equals propertyKey, it reads the stored value from Logger.get and hands it
 * to the page.
 */
package com.valtarex.app.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import com.valtarex.core.session.MouseAcceleration;
import com.valtarex.util.Logger;

class MousePropertyListener implements PropertyChangeListener {
    final MousePage          owner;
    private static final String propertyKey = "".intern();

    MousePropertyListener(MousePage page) {
        owner = page;
    }

    public void propertyChange(PropertyChangeEvent  theEvent) {
        if (!owner.suppressEvents) {
            String propertyName = theEvent.getPropertyName();
            theEvent.getNewValue();
            if (propertyName.equals(propertyKey)) {
                // The cast throws ClassCastException if the stored value is not a
                // MouseAcceleration.
                MouseAcceleration acceleration = (MouseAcceleration) Logger.get(propertyKey);
                owner.setAcceleration(acceleration);
            }
        }
    }
}
