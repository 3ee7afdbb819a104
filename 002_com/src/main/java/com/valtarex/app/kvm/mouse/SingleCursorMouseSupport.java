package com.valtarex.app.kvm.mouse;

import com.valtarex.api.viewer.RPAPIClientViewer;
import com.valtarex.app.ViewerMainController;
import com.valtarex.app.kvm.keyboard.VirtualKeyboardListener;
import com.valtarex.app.ui.UIConstants;
import com.valtarex.app.ui.UISession;
import com.valtarex.kvm.nativekeyboard.NativeKVM;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;

/**
 * Class to encapsulate the logic and details of the 'Single Cursor Mouse
 * Support' in the case of Java mouse mode.
 */
public class SingleCursorMouseSupport extends SwingMouseSupport
{
  public static final String TRACE_CONTEXT = "SingleCursorMouseSupport";

  
  // The one component listener for all of SingleCursorMouseSupport use. This
  // is essential to determine the mouse location in screen coordinates.
  protected ComponentLocationUpdater m_componentLocationUpdater;
  
  /**
   * Starts true so the first mouse event reads the component's screen location instead of a null
   * cache.
   */
  protected boolean m_screenLocationChanged = true;
  
  // The remoteVideoComponent's location on the screen as of the last mouse event
  protected Point m_componentLocation;
  
  protected ViewerMainController m_mainController;
  
  protected boolean m_enabled = false;   // 'Single Cursor Mouse Mode' feature enabled?
  protected boolean m_active = false; // Currently in 'single cursor mouse action'
  
  protected Cursor m_invisibleCursor; // Invisible cursor image
  protected Cursor m_lastCursor;      // Cursor image before going to 'Single Cursor' (reset this image every switch!)
  
  // Remote video component.
  protected Component m_panel;

  
  // Absolute screen coordinates of the mouse
  protected int m_lastX;
  /**
   * Screen point the local cursor is warped back to; recomputed from the main frame by
   * resetMouseToCenter().
   */
  protected int m_centerX = 0;
  protected int m_centerY = 0;

  protected int m_lastY;
  
  protected int m_deactivationKey;
  

  protected VirtualKeyboardListenerImpl m_vkbFilter = new VirtualKeyboardListenerImpl();
  
  private RPAPIClientViewer avctViewer = null;
  
  /** access to ui state for the session */
  private UISession uiSession = null;
  
  boolean bISMacOS = false;

  /**
   * Class constructor
   * 
   * @param mainController ViewerMainController for access to Terminal window
   *        UI components
   * @param panel the component on which to use the mouse logic
   */
  public SingleCursorMouseSupport(ViewerMainController mainController, Component panel)
  {
    // Passing true here is a superclass setting; see SwingMouseSupport for its meaning.
    super(mainController, panel, true); // See superclass for details on second parameter
    m_mainController = mainController;
    
    avctViewer = m_mainController.getClientViewer();
    
    // Save this for future use...
    m_panel = panel;
    m_componentLocationUpdater = new ComponentLocationUpdater();
    panel.addComponentListener(m_componentLocationUpdater);

    try
    {

       // Create an empty image with width 3 pixels and height 3
       // pixels and the click point correspond to coordinate (0,0) of
       // the image. This'll be the 'invisible' cursor.
        m_invisibleCursor = Toolkit.getDefaultToolkit().createCustomCursor(new BufferedImage(3, 3, BufferedImage.TYPE_INT_ARGB), new Point(0, 0), "null");
    }
    catch (Exception e)
    {
      // A null cursor makes isAvailable() return false.
      m_invisibleCursor = null;
      e.printStackTrace();
    }
    
    // access to data objects
    uiSession = m_mainController.getUISession();
    
    // figure out the key to use to exit single cursor mode
    int singleCursorTerminationKey = uiSession.getSingleCursorTerminationUSBKey();
    // A zero key is written back to the session unchanged, and zero becomes the deactivation key.
    if (singleCursorTerminationKey == 0)
    {
    	uiSession.setSingleCursorTerminationUSBKey(singleCursorTerminationKey);
    }
    m_deactivationKey = singleCursorTerminationKey;
    
    // Keeps m_deactivationKey in step when the termination key property changes later.
    PropertyManager.addListener(new SingleCursorKeyListener());
    
    // Lets this class see and swallow the deactivation key before it reaches the remote side.
    uiSession.getVirtualKeyboard().addListener(m_vkbFilter);
    
    bISMacOS = OS.isMacIntosh();
  }

  /**
   * Provides a summary of whether single cursor mouse mode is available on this
   * platform.
   * 
   * @return true if single cursor mouse mode will work
   */
  public boolean isAvailable()
  {
    // Single cursor mode depends on being able to hide the local cursor.
    if (m_invisibleCursor == null)
    {
      Trace.logInfo(TRACE_CONTEXT, "Custom cursor is null. Can't set single cursor.");
      return (false);
    }

    return (true);
  }

  /**
   * enable or disable single cursor mouse support
   * 
   * @param enabled if true, enable single cursor mouse support; if false,
   *        disable single cursor mouse support
   */
  public void setEnabled(boolean enabled)
  {
    Trace.logInfo(TRACE_CONTEXT, enabled ? " Enabled" : " Disabled");
    
    m_enabled = enabled;

    // if we are being disabled while active, call setActive()
    if (!m_enabled && m_active)
    {
      setActive(false);
    }

    // if we are being enabled, call setActive() to make the transition into
    // active mode
    if (m_enabled)
    {
      // Enabling tries to activate at once; setActive does nothing while the panel is not showing,
      // and mouseEntered retries later.
      setActive(true);
    }
  }

  /**
   * tell if single cursor mouse support is enabled
   * 
   * @return true if single cursor mouse support is enabled
   */
  public boolean isEnabled()
  {
    return (m_enabled);
  }

  /**
   * set the mouse support to active
   * 
   * @param active true for active, false for inactive
   */
  protected void setActive(boolean active)
  {
    Trace.logInfo(TRACE_CONTEXT, active ? " Set to active." : " Set to inactive. m_enabled:" + m_enabled);
    
    // Any call other than enabled plus active restores the saved cursor and clears m_active.
    if (m_enabled && active)
    {
      // if RViewer panel is not on a showing mainframe, do not enable single
      // cursor mode.
      if (m_panel.isShowing())
      {
        m_active = true;

        // Remember the original cursor so it can be put back later
        m_lastCursor = m_panel.getCursor();

        // Now hide the local cursor.
        Trace.logInfo(TRACE_CONTEXT, "Hide local cursor");
        m_panel.setCursor(m_invisibleCursor);

        // The center must be recomputed before the cursor is warped to it.
        resetMouseToCenter();

        NativeKVM.setCursorLocation(m_panel, m_centerX, m_centerY);
        
        if (avctViewer != null)
        {
          // Resets the remote relative-motion origin so later deltas start from a known point.
          avctViewer.sendMouseDeltaOrigin();  
        }
      }
    }
    else
    {
      // Now show the local cursor
      Trace.logInfo(TRACE_CONTEXT, "local cursor set to visible, normal mouse mode");
      // m_lastCursor may still be null if the mode was never activated.
      m_panel.setCursor(m_lastCursor);

      m_active = false;
    }
  }

  /**
   * tell if single cursor mode is currently active
   * 
   * @return true if single cursor mode is active
   */
  protected boolean isActive()
  {
    return (m_active);
  }

  /**
   * process mouse dragged events - specifically, call processMouseMoved() - all
   * mouse drags in total mouse mode are processed the same
   *
   * @param evt mouse event being processed
   */
  public void mouseDragged(MouseEvent evt)
  {
    if (m_active)
    {
      processMouseMoved(evt);
    }
    else
    {
      super.mouseDragged(evt);
    }
  }

  /**
   * process mouse moved events - send the delta data to the KVM
   * 
   * @param evt mouse event being processed
   */
  public void mouseMoved(MouseEvent evt)
  {
      if (m_active)
      {
          processMouseMoved(evt);
      }
      else
      {
          super.mouseMoved(evt);
      }
  }

  /**
   * send mouse data to KVM for a mouse wheel event
   *
   * @param evt MouseEvent being processed
   */
  public void mouseWheelMoved(MouseWheelEvent evt)
  {
      // Only send wheel rotation here if in Single Cursor mode with manual scaling
      if (m_active && uiSession.isManualScalingEnabled())
      {
          try
          {
              int index = evt.getButton();

              int x = evt.getXOnScreen();
              int y = evt.getYOnScreen();
    
              boolean b1 = (index == 1), b2 = (index == 2), b3 = (index == 3);
              
              // negate the rotation for now
              int wheel = -evt.getWheelRotation();

              // send the data to the KVM
              sendMouseData(UIConstants.UI_MOUSE_EVENTS.MOUSE_WHEEL_MOVED, x, y, b1, b2, b3, wheel);
          }
          catch (Exception e)
          {
              e.printStackTrace();
          }
      }
      else
      {
          super.mouseWheelMoved(evt);
      }
  }

  /**
   * Examine the MouseEvent for mouse moved. Handle all the uncomfortable mouse
   * situations (such as where nearing the edge of the screen), etc
   * 
   * @param evt mouse event being processed
   */
  public void processMouseMoved(MouseEvent evt)
  {
    // Screen coordinates are used because the cursor is warped in screen space and the center is
    // in screen space.
    int[] coords = convertToScreenCoordinates(evt);
    int absoluteX = coords[0];
    int absoluteY = coords[1];

    // An event at the center is the echo of our own warp; it only resets the baseline and sends no
    // motion.
    if ((absoluteX == m_centerX) && (absoluteY == m_centerY))
    {
      m_lastX = absoluteX;
      m_lastY = absoluteY;
      return;
    }
    
    // If came here, they've moved the cursor.
    try
    {
        // calculate delta x and y position
        int diffX = absoluteX - m_lastX;
        int diffY = absoluteY - m_lastY;

        // send the data to the KVM
        sendMouseDeltaData(UIConstants.UI_MOUSE_EVENTS.MOUSE_MOVED, diffX, diffY);

        m_lastX = absoluteX;
        m_lastY = absoluteY;
    }
    catch (Exception e)
    {
      // do nothing
    }

    
    // Once an absolute coordinate reaches the boundary of the TW virtual mouse
    // area (not the viewing area obviously; this virtual boundary is a safe
    // region inside the viewing area that help buffer the absolute mouse 
    // position before needing to reset the mouse to the center once again.
    
    // Otherwise, continue on your merry way.
    // If at the mouse's boundary is reached, restore the position to the center
    int mouseX = evt.getX();
    int mouseY = evt.getY();
    int wndWidth = evt.getComponent().getWidth();
    int wndHeight = evt.getComponent().getHeight();
    // The inner safe zone is the middle half of the component, 25% in from each side, e.g. width
    // 800 means x must stay between 200 and 600. The margin uses the width for both axes.
    int borderWidth = (int) (wndWidth * 0.25);

    // Warping back before the cursor reaches the real edge keeps the local pointer from hitting
    // the screen edge, which would stop deltas.
    if ((mouseX < borderWidth) || (mouseY < borderWidth) 
        || (mouseX > wndWidth - borderWidth)
        || (mouseY > wndHeight - borderWidth))
    {
      evt.getComponent().getLocationOnScreen();
      // The baseline is set to the center before the warp, so the warp's own event produces no
      // delta.
      m_lastX = m_centerX;
      m_lastY = m_centerY;
      
      NativeKVM.setCursorLocation(m_panel, m_centerX, m_centerY);
    }
  }

  /**
   * process mouse pressed events - send the delta data to the KVM
   * 
   * @param evt mouse event being processed
   */
  public void mousePressed(MouseEvent evt)
  {
    if (m_active)
    {
      try
      {
        int index = evt.getButton();

        evt.getClickCount();
        
        int[] coords = convertToScreenCoordinates(evt);
        int absoluteX = coords[0];
        int absoluteY = coords[1];

        boolean b1 = (index == 1), b2 = (index == 2), b3 = (index == 3);
        
        // calculate delta x and y position
        int diffX = absoluteX - m_lastX;
        int diffY = absoluteY - m_lastY;
        
        // save current position
        m_lastX = absoluteX;
        m_lastY = absoluteY;

        // send the data to the KVM
        sendMouseDeltaData(UIConstants.UI_MOUSE_EVENTS.MOUSE_PRESSED, diffX, diffY, b1, b2, b3, 0);
      }
      catch (Exception e)
      {
        // do nothing
      }
    }
    else
    {
      super.mousePressed(evt);
    }
  }

  /**
   * process mouse released events - send the delta data to the KVM
   * 
   * @param evt mouse event being processed
   */
  public void mouseReleased(MouseEvent evt)
  {
    if (m_active)
    {
      try
      {
        evt.getClickCount();

        int[] coords = convertToScreenCoordinates(evt);
        int absoluteX = coords[0];
        int absoluteY = coords[1];

        int button = evt.getButton();
        boolean b1 = (button == 1), b2 = (button == 2), b3 = (button == 3);
        
        // calculate delta x and y position
        int diffX = absoluteX - m_lastX;
        int diffY = absoluteY - m_lastY;

        // save current position
        m_lastX = absoluteX;
        m_lastY = absoluteY;
        
        // send the data to the KVM
        sendMouseDeltaData(UIConstants.UI_MOUSE_EVENTS.MOUSE_RELEASED, diffX, diffY, b1, b2, b3, 0);
      }
      catch (Exception e)
      {
        // do nothing
      }
    }
    else
    {
      super.mouseReleased(evt);
    }
  }

  /**
   * activate single cursor mode when mouse enters
   * 
   * @param evt mouse event being processed
   */
  public void mouseEntered(MouseEvent evt)
  {
    if (m_active)
    {
      // The frame may have moved while the cursor was outside, so the center is recomputed and the
      // remote origin reset.
      resetMouseToCenter();

      NativeKVM.setCursorLocation(m_panel, m_centerX, m_centerY);
      if (avctViewer != null)
      {
        avctViewer.sendMouseDeltaOrigin();
      }

    }
    else
    {
      // This is where activation happens once the panel is showing, if setEnabled(true) found it
      // hidden.
      if (m_enabled)
      {
        setActive(true);
      }
    }

    super.mouseEntered(evt);

  }

  /**
   * when active, keep the local cursor where it left; otherwise let the
   * superclass handle the exit
   * 
   * @param evt mouse event being processed
   */
  public void mouseExited(MouseEvent evt)
  {
    if (m_active)
    {
      // just leave the cursor in the same location where it left from
      NativeKVM.setCursorLocation(m_panel, m_lastX, m_lastY);
    }
    else
    {
      super.mouseExited(evt);
    }
  }

  /**
   * Convert the MouseEvent x and y into absolute screen coordinates by adding
   * the on-screen location of the event's component.
   * 
   * @param evt mouse event being processed
   * @return int[] the absoluteCoordinates.
   */
  public int[] convertToScreenCoordinates(MouseEvent evt)
  {
    int posX, posY; // relative to the mouse-aware component, not screen

    int[] absCoords = new int[] { 0, 0 };
    
    // location hasn't changed; use cached value
    if (m_componentLocation != null && !m_screenLocationChanged)
    {
      posX = evt.getX();
      posY = evt.getY();
      absCoords[0] = posX + m_componentLocation.x;
      absCoords[1] = posY + m_componentLocation.y;
      return absCoords; 
    }
    
    // The flag is never cleared here, so the location is re-read on every event after the first
    // resize or move.
    m_componentLocation = evt.getComponent().getLocationOnScreen();

    posX = evt.getX();
    posY = evt.getY();
    
    absCoords[0] = posX + m_componentLocation.x;
    absCoords[1] = posY + m_componentLocation.y;
    
    return absCoords;
  }

  /**
   * reset mouse center to the center of the main frame on screen
   */
  private void resetMouseToCenter()
  {
    JFrame mainFrame = m_mainController.getMainFrame();
    // If the frame is hidden, the old center is kept; at startup it is (0,0).
    if (mainFrame != null && mainFrame.isShowing())
    {
      Point framePoint = mainFrame.getLocationOnScreen();
      int mainFrameWidth = mainFrame.getWidth();
      int mainFrameHeight = mainFrame.getHeight();
      int mainFrameCenterXRelToScreen = framePoint.x + (mainFrameWidth / 2);
      int mainFrameCenterYRelToScreen = framePoint.y + (mainFrameHeight / 2);
      m_centerX = mainFrameCenterXRelToScreen;
      m_centerY = mainFrameCenterYRelToScreen;
    }
  }

  /**
   * Button state is taken from the shared virtual mouse unchanged, so movement keeps any held
   * buttons.
   */
  public void sendMouseDeltaData(UIConstants.UI_MOUSE_EVENTS mouseEventType, int diffX, int diffY)
  {
    if (avctViewer != null) 
    {
        int iMouseButtonState = uiSession.getVirtualMouse().getMouseButtonState();

        // Scaling truncates toward zero: with a scale of 0.5 a delta of 1 becomes 0, so slow
        // motion can be lost.
        int hScale = (int) (diffX * uiSession.getVirtualMouse().getHMouseScale());
        int vScale = (int) (diffY * uiSession.getVirtualMouse().getVMouseScale());
        
      	avctViewer.sendMouseDelta(hScale, vScale, iMouseButtonState, 0);
    }

  }

  public void sendMouseDeltaData(UIConstants.UI_MOUSE_EVENTS mouseEventType, int diffX, int diffY, boolean left, boolean center, boolean right, int rotation)
  {
	int iMouseButtonState = uiSession.getVirtualMouse().getMouseButtonState();
        
    // button bits: 1 = left, 4 = middle, 2 = right
    if (mouseEventType == UIConstants.UI_MOUSE_EVENTS.MOUSE_PRESSED)
    {
        if (left)
        {
        	iMouseButtonState |= 1;
        }
        if (center)
        {
        	iMouseButtonState |= 4;
        }
        if (right)
        {
        	iMouseButtonState |= 2;
        }
    }
    else if (mouseEventType == UIConstants.UI_MOUSE_EVENTS.MOUSE_RELEASED)
    {
        if (left)
        {
        	iMouseButtonState &= ~1;
        }
        if (center)
        {
        	iMouseButtonState &= ~4;
        }
        if (right)
        {
        	iMouseButtonState &= ~2;
        }
    }
    
    // State is stored before sending so later move events carry the held buttons.
    uiSession.getVirtualMouse().setMouseButtonState(iMouseButtonState);

    // Deltas are per pixel, and can be scaled depending on the speed
    // of the user's mouse
    int hScale = (int) (diffX * uiSession.getVirtualMouse().getHMouseScale());
    int vScale = (int) (diffY * uiSession.getVirtualMouse().getVMouseScale());
    
    if (mouseEventType == UIConstants.UI_MOUSE_EVENTS.MOUSE_PRESSED)
    {
    	// On a press this may sleep 10 ms for each filtering listener before the event is sent.
    	uiSession.getVirtualMouse().checkPendingKeyFilter();
    }
    
  	// Button state is updated even when there is no viewer to send to.
  	if (avctViewer != null)
  	{
      // send the data to the KVM
		avctViewer.sendMouseDelta(hScale, vScale, iMouseButtonState, rotation);
  	}
  }
  
 
  /**
   * When the video component is resized or moved, re-center the mouse.
   */
  public class ComponentLocationUpdater extends ComponentAdapter
  {
    /**
     * invoked when the component's size changes.
     */
    public void componentResized(ComponentEvent e)
    {
      // Invalidates the cached screen location used by convertToScreenCoordinates.
      m_screenLocationChanged = true;

      resetMouseToCenter();
    }

    /**
     * Invoked when the component's position changes.
     */
    public void componentMoved(ComponentEvent e)
    {
      m_screenLocationChanged = true;

      resetMouseToCenter();
    }
  } // end of inner class ComponentLocationUpdater

  /**
   * filters the single cursor deactivation key out of the keyboard stream
   */
  class VirtualKeyboardListenerImpl implements VirtualKeyboardListener
  {
    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.app.kvm.keyboard.VirtualKeyboardListener#keyPressFilter(int)
     */
    public boolean keyPressFilter(int usbkey)
    {
      // Returning true swallows the key. Pressing it disables the mode and clears the
      // SINGLE_CURSOR_IN_USE property.
      if (m_enabled && (usbkey == m_deactivationKey))
      {
        setEnabled(false);
        PropertyManager.setProperty("SINGLE_CURSOR_IN_USE", Boolean.FALSE);
        return (true);
      }

      return (false);
    }
    
    /* (non-Javadoc)
     * @see com.valtarex.app.kvm.keyboard.VirtualKeyboardListener#keyPressFilter(int, int, int)
     */
    public boolean keyPressFilter(int usbkey, int down, int up)
    {
      // Unlike the single-argument form, this leaves the SINGLE_CURSOR_IN_USE property unchanged.
      if (m_enabled && (usbkey == m_deactivationKey))
      {
        setEnabled(false);
        return (true);
      }

      return (false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.app.kvm.keyboard.VirtualKeyboardListener#keyReleaseFilter(int)
     */
    public boolean keyReleaseFilter(int usbkey)
    {
      // Press handling clears m_enabled first, so the matching release is not swallowed.
      return (m_enabled && (usbkey == m_deactivationKey));
    }
    
    /* (non-Javadoc)
     * @see com.valtarex.app.kvm.keyboard.VirtualKeyboardListener#keyReleaseFilter(int, int, int)
     */
    public boolean keyReleaseFilter(int usbkey, int down, int up)
    {
      return (m_enabled && (usbkey == m_deactivationKey));
    }
    
    /**
     * not used
     */
    public void setFocusLost()
    {
    }

  } // end of inner class VirtualKeyboardListenerImpl

  /**
   * listens to changes in the exit single cursor mode key value
   */
  class SingleCursorKeyListener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent evt)
    {
      String propName = evt.getPropertyName();
      
      // The name is matched without regard to case. The value is read from the session, not from
      // the event.
      if (propName.equalsIgnoreCase("singleCursorTerminationKey"))
      {
        // get the value from the UI session and store in a variable to improve speed
        m_deactivationKey = uiSession.getSingleCursorTerminationUSBKey();
      }
    }
  }

} // end of class SingleCursorMouseSupport
