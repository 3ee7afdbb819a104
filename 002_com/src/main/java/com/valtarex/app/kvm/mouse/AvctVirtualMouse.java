/*
 * Holds the settings of a mouse not tied to any component: gain, a uniform or separate horizontal
 * and vertical scale, the last button state and a send flag, all set and read through plain
 * accessors. Registered listeners are used only by checkPendingKeyFilter.
 */
package com.valtarex.app.kvm.mouse;

import java.util.ArrayList;

/**
 * Defines a mouse that is not necessarily connected to a JComponent
 */
public class AvctVirtualMouse implements VirtualMouse {
    // De-scale the mouse coordinates
    double m_scale = 1.0;

    double m_hscale = 1.0;

    double m_vscale = 1.0;

    private double m_mouseXYGain = 1.0;

    // keeps a copy of the current mouse button state
    private int iMouseButtonState;

    protected ArrayList m_listenerList = new ArrayList();

    private boolean canSendMouseData = true;

    public AvctVirtualMouse() {
        super();
    }

    public void setSendMouseData(boolean canIt) {
        canSendMouseData = canIt;
    }

    public boolean canSendMouseData() {
        return canSendMouseData;
    }

    public void setMouseButtonState(int state) {
        iMouseButtonState = state;
    }

    public int getMouseButtonState() {
        return iMouseButtonState;
    }

    public void addListener(VirtualMouseListener l) {
        m_listenerList.add(l);
    }

    public void removeListener(VirtualMouseListener l) {
        m_listenerList.remove(l);
    }

    public void setMouseGain(double gain) {
        m_mouseXYGain = gain;
    }

    public double getMouseGain() {
        return m_mouseXYGain;
    }

    public void setMouseScale(double s) {
        // The uniform form keeps all three scales equal, so getMouseScale matches both axes.
        m_hscale = m_vscale = m_scale = s;
    }

    public double getMouseScale() {
        return m_scale;
    }

    /**
     * Leaves m_scale untouched, so after setMouseScale(1.5, 2.0) getMouseScale still returns the
     * earlier uniform value.
     */
    public void setMouseScale(double hs, double vs) {
        m_hscale = hs;
        m_vscale = vs;
    }

    public double getHMouseScale() {
        return m_hscale;
    }

    public double getVMouseScale() {
        return m_vscale;
    }

    /**
     * Pauses the calling thread 10 ms for every listener whose filter returns true, so three such
     * listeners delay it 30 ms; an interrupt during the sleep is swallowed.
     */
    public void checkPendingKeyFilter() {
        for (int l = 0; l < m_listenerList.size(); l++) {
            VirtualMouseListener listener = (VirtualMouseListener) m_listenerList.get(l);

            if (listener.mouseButtonClickFilter()) try {
                Thread.sleep(10);
            } catch (Exception ex) {
            }
        }
    }
}
