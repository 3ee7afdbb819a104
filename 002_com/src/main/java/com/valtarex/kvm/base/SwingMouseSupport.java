/*
 * Forwards mouse presses, releases, motion, enter and exit events and wheel events from a video
 * panel's component to a VirtualMouse. Any exception while forwarding from an event handler drops
 * the virtual mouse by setting it to null. After that, events are ignored until setVirtualMouse
 * supplies a new one. A session listener added in the constructor watches for a switch to graphics
 * video mode and makes the next mouse move be sent as an enter event. register must run before
 * clicks arrive, because mouseClicked uses the component.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.event.KvmSessionListenerAdapter;
import com.valtarex.kvm.base.ui.ViewerMainController;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.io.IOException;

public class SwingMouseSupport implements MouseListener, MouseMotionListener, MouseWheelListener {

    protected VirtualMouse m_virtualMouse;
    protected Component m_component;

    private ViewerMainController m_mainController;
    /**
     * Set by the session listener when the video mode becomes graphics; the next mouseMoved
     * consumes and clears it.
     */
    private boolean changedToGraphics = false;

    public SwingMouseSupport(ViewerMainController m_mainController) {
        this.m_mainController = m_mainController;
        // The controller must already have a session. Nothing in this class removes this listener,
        // so it stays attached to that session.
        m_mainController.getKVMSession().addListener(new SwingMouseKVMSessionListener());
    }

    /**
     * Register the listener on the component
     */
    public void register(VideoPanel panel, boolean useMouseWheel) {
        m_component = panel.getComponent();
        m_component.addMouseListener(this);
        m_component.addMouseMotionListener(this);
        // The wheel listener is added only on request. unregister removes all three listeners, and
        // in AWT removing a listener that was never added has no effect.
        if (useMouseWheel) {
            m_component.addMouseWheelListener(this);
        }
    }

    /**
     * Register the listener on the component.
     */
    public void register(VideoPanel panel) {
        register(panel, false);
    }

    /**
     * Removes the listeners from the component
     */
    public void unregister() {
        if (m_component != null) {
            m_component.removeMouseListener(this);
            m_component.removeMouseMotionListener(this);
            m_component.removeMouseWheelListener(this);
        }
    }

    /**
     * Set the virtual mouse object to which mouse events are delivered
     */
    public void setVirtualMouse(VirtualMouse virtualMouse) {
        m_virtualMouse = virtualMouse;
    }

    public void mouseClicked(MouseEvent e) {
        // a click gives the component the input focus
        if (!(m_component.hasFocus())) {
            System.out.println("requesting focus");
            m_component.requestFocus();
        }

        return;
    }

    public void mouseDragged(MouseEvent e) {
        try {
            if (m_virtualMouse != null) {
                m_virtualMouse.sendMouseLocation(e.getX(), e.getY());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Drop the virtual mouse after a failure so later events skip it instead of failing
            // again.
            m_virtualMouse = null;
        }
    }

    public void mouseEntered(MouseEvent e) {
        try {
            if (m_virtualMouse != null) {
                m_virtualMouse.sendMouseEntered(e.getX(), e.getY());
            }
        } catch (Exception ex) {
            m_virtualMouse = null;
        }
    }

    public void resetMouseLocaltion() {

        try {
            // Requires a virtual mouse to be set. An IOException is only printed and, unlike in
            // the event handlers, the mouse is kept.
            m_virtualMouse.sendMouseOrigin();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

    }

    public void mouseExited(MouseEvent e) {
        try {
            if (m_virtualMouse != null) {
                m_virtualMouse.sendMouseExited(e.getX(), e.getY());
            }
        } catch (Exception ex) {
            m_virtualMouse = null;
        }
    }

    public void mouseMoved(MouseEvent e) {

        if (changedToGraphics) {
            // After a switch to graphics mode, this move is sent once as an enter event with its
            // coordinates.
            mouseEntered(e);
            changedToGraphics = false;
        } else {
            try {
                if (m_virtualMouse != null) {
                    m_virtualMouse.sendMouseLocation(e.getX(), e.getY());
                }
            } catch (Exception ex) {
                m_virtualMouse = null;
            }
        }
    }

    public void mousePressed(MouseEvent e) {
        try {

            if (m_virtualMouse == null) {
                return;
            }
            boolean button1 = false;
            boolean button2 = false;
            boolean button3 = false;

            int button = e.getButton();
            int clickCount = e.getClickCount();

            int x = e.getX();
            int y = e.getY();

            // At most one flag is set, matching the button that changed; any other button leaves
            // all three false. The wheel amount is 0 for a plain press.
            if (button == MouseEvent.BUTTON1) {
                button1 = true;
            }
            if (button == MouseEvent.BUTTON2) {
                button2 = true;
            }
            if (button == MouseEvent.BUTTON3) {
                button3 = true;
            }

            m_virtualMouse.sendButtonPress(x, y, 0, button1, button2, button3, clickCount);

        } catch (Exception ex) {
            ex.printStackTrace();
            m_virtualMouse = null;
        }
    }

    public void mouseReleased(MouseEvent e) {
        try {

            if (m_virtualMouse == null) {
                return;
            }

            boolean button1 = false;
            boolean button2 = false;
            boolean button3 = false;

            int button = e.getButton();
            int clickCount = e.getClickCount();

            int x = e.getX();
            int y = e.getY();

            if (button == MouseEvent.BUTTON1) {
                button1 = true;
            }
            if (button == MouseEvent.BUTTON2) {
                button2 = true;
            }
            if (button == MouseEvent.BUTTON3) {
                button3 = true;
            }

            m_virtualMouse.sendButtonRelease(x, y, 0, button1, button2, button3, clickCount);

        } catch (Exception ex) {
            ex.printStackTrace();
            m_virtualMouse = null;
        }
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        try {
            if (m_virtualMouse == null) {
                return;
            }

            boolean button1 = false;
            boolean button2 = false;
            boolean button3 = false;

            int button = e.getButton();
            int clickCount = e.getClickCount();

            int x = e.getX();
            int y = e.getY();
            // Negated because AWT reports rotation toward the user as positive, so a rotation of 2
            // is sent as -2.
            int wheelRotation = -e.getWheelRotation();

            if (button == MouseEvent.BUTTON1) {
                button1 = true;
            }
            if (button == MouseEvent.BUTTON2) {
                button2 = true;
            }
            if (button == MouseEvent.BUTTON3) {
                button3 = true;
            }

            // The wheel step is sent as a button press carrying the rotation; no matching release
            // is sent.
            m_virtualMouse.sendButtonPress(x, y, wheelRotation, button1, button2, button3, clickCount);

        } catch (Exception ex) {
            ex.printStackTrace();
            m_virtualMouse = null;
        }
    }

    class SwingMouseKVMSessionListener extends KvmSessionListenerAdapter {

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            // Only a videoModeChanged property whose new value is the string graphics sets the
            // flag; other modes leave it unchanged.
            if (event.getPropertyName().equalsIgnoreCase("videoModeChanged")) {
                Object value = event.getNewValue();
                if (value instanceof String) {
                    String newMode = (String) value;
                    if (value.equals("graphics")) {
                        changedToGraphics = true;
                    }
                }
            }

        }
    }
}
