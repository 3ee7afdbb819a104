/*
 * Turns Swing mouse events on a video component into absolute pointer reports for a remote host.
 * Each handler checks the session's virtual mouse gate and then calls one of two sendMouseData
 * overloads. These scale the local x, y into host coordinates and pass them, with the button
 * bitmask and wheel delta, to the client viewer. The bitmask lives in the session's virtual mouse:
 * presses and releases update it, while moves, drags, enters and exits resend whatever was last
 * stored. register must run before any event arrives, and press and drag also pull keyboard focus
 * onto the active video panel.
 */
package com.valtarex.app.kvm.mouse;

import com.valtarex.api.viewer.RPAPIClientViewer;
import com.valtarex.app.ViewerMainController;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.ui.UIConstants;
import com.valtarex.app.ui.UISession;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * 
 * SwingMouseSupport class implements mouse motion and mouse wheel listeners
 * and extracts mouse events coordinates which sends to remote client
 */
public class SwingMouseSupport implements MouseListener, MouseMotionListener, MouseWheelListener {
	/**
	 * Debug trace context
	 */
	private static final String TRACE_CONTEXT = "SwingMouseSupport";

	
	/**
	 * One bit per button, with values 1, 2, 4, 8 and 16; sendMouseData only ever sets or clears
	 * the first three.
	 */
	protected static final byte BASE_BUTTON1_MASK = 1;
	protected static final byte BASE_BUTTON2_MASK = 1 << 1;
	protected static final byte BASE_BUTTON3_MASK = 1 << 2;
	protected static final byte BASE_BUTTON4_MASK = 1 << 3;
	protected static final byte BASE_BUTTON5_MASK = 1 << 4;
	

	/**
	 * Component which generates mouse and mouse motion events
	 */
	protected Component m_component;
	
	/**
	 * VM client
	 */
	private RPAPIClientViewer avctViewer = null;
	/**
	 * Session
	 */
	private UISession uiSession;
	
	/**
	 * Kept for checkKeyboardFocus, which casts it to DefaultViewerMainController to reach the
	 * video panels.
	 */
	private ViewerMainController mainController = null;

	/**
	 * Constructs new SwingMouseSupport class
	 * 
	 * @param component
	 *            Component that responds to mouse movements/clicks
	 */
	public SwingMouseSupport(ViewerMainController controller, Component component, boolean bAdvanced) {
		// The viewer and session are fetched once here. When the viewer is null every send below
		// is skipped, but the session is dereferenced by every handler.
		this.mainController = controller;
		this.avctViewer = controller.getClientViewer();
		this.uiSession = controller.getUISession();
	}

	/**
	 * Starts mouse listener, which is responsible for detecting mouse positions
	 * within the component
	 */
	public void register(Component component, boolean bWheel) {
		// The component is remembered so unregister can detach the same listeners later.
		m_component = component;
		m_component.addMouseListener(this);
		m_component.addMouseMotionListener(this);
		// Wheel events are only delivered when asked for. unregister removes the wheel listener
		// regardless, which AWT ignores if it was never added.
		if (bWheel)
			m_component.addMouseWheelListener(this);
	}
	
	/**
	 * Starts mouse listener, which is responsible for detecting mouse positions
	 * within the component
	 */
	public void register (Component component)
	{		
		// Registers without the wheel listener, so wheel turns are not forwarded to the host.
		register (component, false);
	}

	/**
	 * Stops listening to the registered component.
	 */
	public void unregister() {

		if (m_component != null) {
			m_component.removeMouseListener(this);
			m_component.removeMouseMotionListener(this);
			m_component.removeMouseWheelListener(this);
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		// Drags carry no button flags; the mask stored by the preceding press is what tells the
		// host a button is still held.
		if (!uiSession.getVirtualMouse().canSendMouseData()) {
			return;
		}
		checkKeyboardFocus();
		sendMouseData(UIConstants.UI_MOUSE_EVENTS.MOUSE_DRAGGED, e.getX(), e.getY());		
	}

	public void mouseEntered(MouseEvent e) {
		if (avctViewer != null){
		}
		// Entering sends the position with the stored button mask; the gate check happens inside
		// sendMouseData.
		sendMouseData(UIConstants.UI_MOUSE_EVENTS.MOUSE_ENTERED, e.getX(), e.getY());
	}

	public void mouseExited(MouseEvent e) {
		// This handler does not test the gate itself, so sendMouseData decides whether the exit is
		// sent.
		sendMouseData(UIConstants.UI_MOUSE_EVENTS.MOUSE_EXITED, e.getX(), e.getY());
		// in fullscreen mode the current mouse position is published
		if (PropertyManager.getBooleanProperty("FULLSCREEN", false))
			PropertyManager.setPropertyAndFire("MOUSE_POSITION", e.getPoint());
	}

	public void mouseMoved(MouseEvent e) {
		if (!uiSession.getVirtualMouse().canSendMouseData()) {
			return;
		}
		try {
			Object obj = e.getSource();
			Point point = e.getPoint();
			// Goes through the three-argument overload, so the stored button mask is sent
			// unchanged and the wheel delta is zero.
			sendMouseData(UIConstants.UI_MOUSE_EVENTS.MOUSE_MOVED, e.getX(), e.getY());
			
			// in fullscreen mode the current mouse position is published
			if (PropertyManager.getBooleanProperty("FULLSCREEN", false))
				PropertyManager.setPropertyAndFire("MOUSE_POSITION", e.getPoint());
		} catch (Exception exception) {

		}
	}

	public void mousePressed(MouseEvent e) {
		if (!uiSession.getVirtualMouse().canSendMouseData()) {
			return;
		}
		checkKeyboardFocus();

		try {
			int nButton = e.getButton();
			int nCount = e.getClickCount();
			int x = e.getX();
			int y = e.getY();

			// The three comparisons become bLeft, bRight and bCenter in that order, so AWT BUTTON2
			// sets mask 4 and BUTTON3 sets mask 2 in sendMouseData.
			sendMouseData(UIConstants.UI_MOUSE_EVENTS.MOUSE_PRESSED, x, y, nButton == MouseEvent.BUTTON1, nButton == MouseEvent.BUTTON2, nButton == MouseEvent.BUTTON3, 0);



		} catch (Exception ex) {
			// A failure while reading or sending is printed and the press is dropped, leaving the
			// stored mask as it was.
			ex.printStackTrace();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (!uiSession.getVirtualMouse().canSendMouseData()) {
			return;
		}
		try {
			int nButton = e.getButton();
			int nCount = e.getClickCount();
			int x = e.getX();
			int y = e.getY();

			sendMouseData(UIConstants.UI_MOUSE_EVENTS.MOUSE_RELEASED, x, y, nButton == MouseEvent.BUTTON1,
					nButton == MouseEvent.BUTTON2, nButton == MouseEvent.BUTTON3, 0);
			
			

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void mouseWheelMoved(MouseWheelEvent e) 
	{
		if (!uiSession.getVirtualMouse().canSendMouseData()) 
			return;
		
		try {
			int nButton = e.getButton();
			int nCount = e.getClickCount();
			int x = e.getX();
			int y = e.getY();
			// AWT counts rotation toward the user as positive, so it is negated: one notch away
			// from the user is sent as +1.
			int wheel = -e.getWheelRotation();

			// The event is neither PRESSED nor RELEASED, so the button flags leave the stored mask
			// untouched.
			sendMouseData(UIConstants.UI_MOUSE_EVENTS.MOUSE_WHEEL_MOVED, x, y, nButton == MouseEvent.BUTTON1,
					nButton == MouseEvent.BUTTON2, nButton == MouseEvent.BUTTON3, wheel);

		} catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Merges the flags into the stored button mask, maps x, y into host coordinates and sends one
	 * report. The gate is rechecked here because callers such as mouseEntered reach it unchecked.
	 */
	public void sendMouseData(UIConstants.UI_MOUSE_EVENTS event, int x, int y, boolean bLeft, boolean bRight, boolean bCenter,
			int nWheel) {
		if (!uiSession.getVirtualMouse().canSendMouseData()) 
			return;
		if (this.avctViewer != null) {

			// figure out at this moment what button what is doing
			int nButtonState = uiSession.getVirtualMouse().getMouseButtonState();

			if (event == UIConstants.UI_MOUSE_EVENTS.MOUSE_PRESSED) {
				if (bLeft) 
				{
					nButtonState |= BASE_BUTTON1_MASK;
				}
				if (bRight) {
					nButtonState |= BASE_BUTTON3_MASK;
				}
				if (bCenter) {
					nButtonState |= BASE_BUTTON2_MASK;
				}

			} else if (event == UIConstants.UI_MOUSE_EVENTS.MOUSE_RELEASED) {
				if (bLeft) {
					nButtonState &= ~(BASE_BUTTON1_MASK);
				}
				if (bRight) {
					nButtonState &= ~(BASE_BUTTON3_MASK);
				}
				if (bCenter) {
					nButtonState &= ~(BASE_BUTTON2_MASK);
				}
			}
			
			// Written back before sending so later moves and drags, which only read the mask,
			// report the same buttons.
			uiSession.getVirtualMouse().setMouseButtonState(nButtonState);

			

			int cnsX, cnsY;

			// Manual scaling maps display pixels onto the video resolution; otherwise the per-axis
			// scale factors are applied.
			if (uiSession.isManualScalingEnabled() && !CMDUtil.isScalingOn()) 
			{

				if (uiSession == null || uiSession.getHostDisplayResolution() == null
						|| uiSession.getHostVideoResolution() == null)
					return;

				int divisor = 1; // xy pixels are absolute

				// clamp the coordinates to the host display resolution
				int panelWidth = uiSession.getHostDisplayResolution().width;
				int panelHeight = uiSession.getHostDisplayResolution().height;

				// Clamps to 0..width inclusive, so a point dragged past the panel edge still lands
				// on the host screen border.
				if (x < 0)
					x = 0;
				else if (x > panelWidth / divisor)
					x = panelWidth / divisor;

				if (y < 0)
					y = 0;
				else if (y > panelHeight / divisor)
					y = panelHeight / divisor;

				int osX = x;
				int osY = y;

				// now the coordinates have to be scaled to the host video
				// resolution for proper x, y placement

				int continuumWidth = uiSession.getHostVideoResolution().width;
				int continuumHeight = uiSession.getHostVideoResolution().height;

				// Integer math divides before the gain is applied. With display width 1024, video
				// width 1280 and gain 1.0, x = 512 gives 512 * 1280 / 1024 = 640. A zero display
				// width makes this division throw ArithmeticException.
				cnsX = (int) (osX * continuumWidth * divisor / panelWidth * 
						uiSession.getVirtualMouse().getMouseGain());
				cnsY = (int) (osY * continuumHeight * divisor / panelHeight * 
						uiSession.getVirtualMouse().getMouseGain());
				

			} 
			else
			{
				// The cast truncates: x = 200 with horizontal scale 1.5 and gain 1.0 becomes 300.
				cnsX = (int) (x * uiSession.getVirtualMouse().getHMouseScale() * 
						uiSession.getVirtualMouse().getMouseGain());				
				cnsY = (int) (y * uiSession.getVirtualMouse().getVMouseScale() * 
						uiSession.getVirtualMouse().getMouseGain());
			}
			if (event == (UIConstants.UI_MOUSE_EVENTS.MOUSE_PRESSED)){					
					// Runs only on a press, after the new mask is stored and before the report
					// leaves.
					uiSession.getVirtualMouse().checkPendingKeyFilter();
			}
			avctViewer.sendMousePosition(cnsX, cnsY, nButtonState, nWheel);
		}
	}

	/**
	 * Position-only variant for moves, drags, enters and exits. It reads the stored mask without
	 * changing it and always sends a wheel delta of zero; its scaling mirrors the other overload.
	 */
	public void sendMouseData(UIConstants.UI_MOUSE_EVENTS hid, int x, int y) {
		if (!uiSession.getVirtualMouse().canSendMouseData()) 
			return;
		if (this.avctViewer != null) {			
			int nButtonState = uiSession.getVirtualMouse().getMouseButtonState();
			int cnsX, cnsY;

			if (uiSession.isManualScalingEnabled() && !CMDUtil.isScalingOn()) {

				if (uiSession == null || uiSession.getHostDisplayResolution() == null
						|| uiSession.getHostVideoResolution() == null)
					return;

				int divisor = 1; // xy pixels are absolute

				// clamp the coordinates to the host display resolution
				int panelWidth = uiSession.getHostDisplayResolution().width;
				int panelHeight = uiSession.getHostDisplayResolution().height;

				if (x < 0)
					x = 0;
				else if (x > panelWidth / divisor)
					x = panelWidth / divisor;

				if (y < 0)
					y = 0;
				else if (y > panelHeight / divisor)
					y = panelHeight / divisor;

				int osX = x;
				int osY = y;

				// now the coordinates have to be scaled to the host video
				// resolution for proper x, y placement

				int continuumWidth = uiSession.getHostVideoResolution().width;
				int continuumHeight = uiSession.getHostVideoResolution().height;

				cnsX = (int) (osX * continuumWidth * divisor / panelWidth * 
						uiSession.getVirtualMouse().getMouseGain());
				cnsY = (int) (osY * continuumHeight * divisor / panelHeight * 
						uiSession.getVirtualMouse().getMouseGain());
			} 
			else 
			{
				cnsX = (int) (x * uiSession.getVirtualMouse().getHMouseScale() * 
						uiSession.getVirtualMouse().getMouseGain());
				cnsY = (int) (y * uiSession.getVirtualMouse().getVMouseScale() * 
						uiSession.getVirtualMouse().getMouseGain());
			}

			avctViewer.sendMousePosition(cnsX, cnsY, nButtonState, 0);						
		}
	}
	/**
	 * Called from press and drag. If the virtual keyboard lacks focus, focus goes to the
	 * full-screen or normal video panel, chosen by the FULLSCREEN property, so keys typed after a
	 * click reach the panel.
	 */
	private void checkKeyboardFocus(){		
		if (!uiSession.getVirtualKeyboard().isKeyboardHasFocus()){
			Component c;
			if (PropertyManager.getBooleanProperty("FULLSCREEN", false)){
				c = ((DefaultViewerMainController)mainController).getFullScreenVideoPanel().getComponent();
			} else {
				c = ((DefaultViewerMainController)mainController).getNormalVideoPanel().getComponent();
			}
			Trace.logInfo(TRACE_CONTEXT, "Currently no focus on Keyboard.::Set focus now");
			c.requestFocus();
		}
		
	}
	

	/**
	 * Thread that sends already computed values as they are, with no scaling or mask update. It
	 * rechecks the gate when it runs rather than when it is created.
	 */
	class SendMouseData extends Thread {
		int x, y, button, wheelRotation;

		SendMouseData(int x, int y, int button, int wheelRotation) {
			this.x = x;
			this.y = y;
			this.button = button;
			this.wheelRotation = wheelRotation;
		}

		public void run() {
			if (!uiSession.getVirtualMouse().canSendMouseData()) 
				return;
			avctViewer.sendMousePosition(x, y, button, wheelRotation);
		}
	}
}
