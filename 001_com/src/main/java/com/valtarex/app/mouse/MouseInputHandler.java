package com.valtarex.app.mouse;

import com.valtarex.app.AppWindow;
import com.valtarex.app.options.AppController;
import com.valtarex.app.ui.MouseAction;
import com.valtarex.app.ui.UISession;
import com.valtarex.util.Logger;
import com.valtarex.util.SystemConfig;
import com.valtarex.util.trace.Trace;
import com.valtarex.session.ClientViewer;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Adapter for handling mouse input events.
 * Listens for mouse, mouse-motion and mouse-wheel events on a component
 * and forwards them to the ClientViewer.
 */
public class MouseInputHandler implements MouseListener, MouseMotionListener, MouseWheelListener {
	
	protected Component target;  // target window for mouse input

	// ClientViewer to send events to
	private ClientViewer viewer = null;
    private UISession uiSession;

    public static int swapButtonsFlag = 0;

    private AppWindow app = null;
    
    /**
	 * Constructor.
	 * Takes the viewer and the session from the application window.
	 * Listening starts only after attachTo is called.
	 * @param app provides the viewer and the session
	 * @param target not used here
	 * @param withWheel not used here
	 */
	public MouseInputHandler(AppWindow app, Component target, boolean withWheel) {
		this.app = app;
		
		this.viewer = app.getClientViewer();
        this.uiSession = app.getUISession();
	}
	
	/**
	 * Completes initialization of the handler by specifying the GUI component 
	 * (referred to as a Window) to listen for mouse events on. 
	 * 
	 * @param target GUI component that mouse events will originate from.
	 * @param withWheel if true, then listen for mouse wheel events. If false,
	 * wheel events are not captured.
	 */
	public void attachTo(Component target, boolean withWheel) {
		this.target = target;
        this.target.addMouseListener(this);
        this.target.addMouseMotionListener(this);
		if(withWheel == true)
			this.target.addMouseWheelListener(this);
		
	}
    
	/**
	 * Event handler for mouse-click events.
	 * Nothing is done for this event because adapter is interested in the 
	 * button-down and button-up states. 
	 * @param e contains mouse-event information
	 */
	public void mouseClicked(MouseEvent e) {
	}
	
	/**
	 * Focuses the viewer and sends mouse location to viewer.
	 * @param e contains mouse-event information
	 */
	public void mouseDragged(MouseEvent e) {
        boolean r = uiSession.getMouseState().isInputEnabled();
        if (!r) return;

        focusViewer();
        sendMotionEvent(MouseAction.MOUSE_DRAGGED, e.getX(), e.getY());
	}
	
	/**
	 * Sends the entry location to the viewer.
	 * @param e contains mouse-event information
	 */
	public void mouseEntered(MouseEvent e) {
		if (viewer != null) {
		}
        sendMotionEvent(MouseAction.MOUSE_ENTERED, e.getX(), e.getY());
	}
	
	/**
	 * Sends the exit location to the viewer and, if enabled, stores the pointer position.
	 * @param e contains mouse-event information
	 */
	public void mouseExited(MouseEvent e) {
        sendMotionEvent(MouseAction.MOUSE_EXITED, e.getX(), e.getY());

        if (Logger.getBoolean(lookupStrings[1], false)) {
            Logger.setPoint(lookupStrings[0], e.getPoint());
        }
    }
	
	/**
	 * Event handler for mouse-move events.
	 * Sends the location to the viewer and, if enabled, stores the pointer position.
	 * @param e contains mouse-event information
	 */
	public void mouseMoved(MouseEvent e) {

        boolean r = uiSession.getMouseState().isInputEnabled();
        if(!r)
            return;

        try{
            e.getSource();
            e.getPoint();
            sendMotionEvent(MouseAction.MOUSE_MOVED, e.getX(), e.getY());

            if (Logger.getBoolean(lookupStrings[1], false)) {

                Logger.setPoint(lookupStrings[0], e.getPoint());

            }

        }catch (Exception e1 ){
            //Do nothing
        }
    }

	/**
	 * Event handler for mouse-down events.
	 * Focuses the viewer and notifies it of button state.
	 * @param e contains mouse-event information
	 */
	public void mousePressed(MouseEvent e) {
        boolean r = uiSession.getMouseState().isInputEnabled();
        if (!r) return;
        focusViewer();
        try {
            int button = e.getButton(); // which mouse button is being pressed
            int clicks = e.getClickCount();
            int mouseX = e.getX();
            int mouseY = e.getY();
            sendButtonEvent(MouseAction.MOUSE_PRESSED, mouseX, mouseY,
                    button == MouseEvent.BUTTON1, button == MouseEvent.BUTTON2,
                    button == MouseEvent.BUTTON3, 0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

	/**
	 * Event handler for mouse-up events.
	 * Notifies viewer of button state.
	 * @param e contains mouse-event information
	 */
	public void mouseReleased(MouseEvent e) {
		boolean r = uiSession.getMouseState().isInputEnabled();
		if (!r) return;
		try {
			int button = e.getButton(); // which mouse button is being released
			int clicks = e.getClickCount();
			int mouseX = e.getX();
			int mouseY = e.getY();
			sendButtonEvent(MouseAction.MOUSE_RELEASED, mouseX, mouseY,
					button == MouseEvent.BUTTON1, button == MouseEvent.BUTTON2,
					button == MouseEvent.BUTTON3, 0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
    

        
        /**
	 * Event handler for mouse wheel moved events.
	 * Notifies viewer of button and z axis state.
	 * @param e contains mouse wheel moved event information
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		boolean r = uiSession.getMouseState().isInputEnabled();
		if (!r) return;
		try {
			int button = e.getButton(); // which mouse button is being pressed
			int mouseX = e.getX();
			int mouseY = e.getY();
			int mouseZ = -e.getWheelRotation();
			sendButtonEvent(MouseAction.MOUSE_WHEEL_MOVED, mouseX, mouseY,
					button == MouseEvent.BUTTON1, button == MouseEvent.BUTTON2,
					button == MouseEvent.BUTTON3, mouseZ);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}



	/**
	 * Sends mouse input from a button to the viewer.
	 * The input includes button states, z-axis, and pointer location. 
	 * @param event kind of mouse action
	 * @param x is horizontal location of the pointer
	 * @param y is vertical location of the pointer
	 * @param left is true if left button is activated
	 * @param middle is true if middle button is activated
	 * @param right is true if right button is activated
	 * @param z is changed by mouse-wheel motion
	 */
    public void sendButtonEvent(MouseAction event, int x, int y, boolean left, boolean middle, boolean right, int z) {
        boolean r = uiSession.getMouseState().isInputEnabled();
        if (!r) return;
        
		if (viewer != null) {
            int mask = uiSession.getMouseState().getButtonMask();
            //modifies buttons mask per event received
            if (event == MouseAction.MOUSE_PRESSED) {
                if (left) mask |= 1;

                if (middle) mask |= 4;

                if (right) {
                    mask |= 2;
                }
            }
            else if (event == MouseAction.MOUSE_RELEASED) {
                if (left) mask &= ~1;

                if (middle) mask &= ~4;

                if (right) mask &= ~2;

            }

            uiSession.getMouseState().setButtonMask(mask);

            boolean isMouseScaled6 = uiSession.isMouseScaled() && !SystemConfig.isScalingDisabled();

            if (isMouseScaled6) {
                if (uiSession == null) return;
                if (uiSession.getClientSize() == null) return;
                if (uiSession.getRemoteSize() == null)  return;

                int mouseXFactor = 1;
                int mouseYFactor = 1;

                int monClientSizeW = uiSession.getClientSize().width;
                int monClientSizeH = uiSession.getClientSize().height;

                if (x < 0) { x = 0; }
                if ( x > monClientSizeW / mouseXFactor) { x =  monClientSizeW / mouseXFactor;}

                if (y < 0) { y = 0; }
                if ( y > monClientSizeH / mouseYFactor) { y = monClientSizeH / mouseYFactor; }

                //CONVERT CLIENT MON AREA TO REMOTE MON AREA

                int mouseXIP = uiSession.getRemoteSize().width;
                int mouseYIP = uiSession.getRemoteSize().height;

                if(monClientSizeW > 0)
                    x = (int) ((x * mouseXIP * mouseXFactor / monClientSizeW) * uiSession.getMouseState().getScaleFactor());

                if(monClientSizeH > 0)
                    y = (int) ((y * mouseYIP * mouseYFactor / monClientSizeH) * uiSession.getMouseState().getScaleFactor());

                if (x >= mouseXIP) x = mouseXIP-1;
                if (y >= mouseYIP) y = mouseYIP-1;

            } else {
                //NO SIZE-BASED SCALING: USE THE SESSION'S OWN FACTORS
                x = (int) (x * uiSession.getMouseState().getScaleX() * uiSession.getMouseState().getScaleFactor());
                y = (int) (y * uiSession.getMouseState().getScaleY() * uiSession.getMouseState().getScaleFactor());

                if (uiSession.isMouseScaled() && uiSession != null && uiSession.getRemoteSize() != null) {
                    int monClientSizeW = uiSession.getRemoteSize().width;
                    int monClientSizeH = uiSession.getRemoteSize().height;
                    if (x >= monClientSizeW) x = monClientSizeW-1;
                    if (y >= monClientSizeH) y = monClientSizeH-1;

                }

            }


            if (event == MouseAction.MOUSE_PRESSED) {
                uiSession.getMouseState().registerPress();
            }

            viewer.sendMouseEvent(x, y, mask, z);
		}
	}	
	
	/**
	 * Sends pointer location and the current button mask to the viewer.
	 * @param event kind of mouse action
	 * @param mouseX is horizontal location of the pointer
	 * @param mouseY is vertical location of the pointer
	 */
    public void sendMotionEvent(MouseAction event, int mouseX, int mouseY) {
        boolean r = uiSession.getMouseState().isInputEnabled();
        if (!r) return;


		if (viewer != null) {
            int mask = uiSession.getMouseState().getButtonMask();
            boolean isMouseScaled = uiSession.isMouseScaled() && !SystemConfig.isScalingDisabled();

            if (isMouseScaled) {
                if (uiSession == null) return;
                if (uiSession.getClientSize() == null) return;
                if (uiSession.getRemoteSize() == null)  return;

                int mouseXFactor = 1;
                int mouseYFactor = 1;

                int monClientSizeW = uiSession.getClientSize().width;
                int monClientSizeH = uiSession.getClientSize().height;

                if (mouseX < 0) { mouseX = 0; }
                if ( mouseX > monClientSizeW / mouseXFactor) { mouseX = monClientSizeW / mouseXFactor; }


                if (mouseY < 0) { mouseY = 0; }
                if ( mouseY > monClientSizeH / mouseYFactor) { mouseY = monClientSizeH / mouseYFactor; }

                //CONVERT CLIENT MON AREA TO REMOTE MON AREA

                int mouseXIP = uiSession.getRemoteSize().width;
                int mouseYIP = uiSession.getRemoteSize().height;

                if(monClientSizeW > 0)
                    mouseX = (int) ((mouseX * mouseXIP * mouseXFactor / monClientSizeW) * uiSession.getMouseState().getScaleFactor());

                if(monClientSizeH > 0)
                   mouseY = (int) ((mouseY * mouseYIP * mouseYFactor / monClientSizeH)*uiSession.getMouseState().getScaleFactor());

                if (mouseX >= mouseXIP) mouseX = mouseXIP -1;
                if (mouseY >= mouseYIP) mouseY = mouseYIP -1;


            } else {
                //NO SIZE-BASED SCALING: USE THE SESSION'S OWN FACTORS
                mouseX = (int) (mouseX * uiSession.getMouseState().getScaleX()* uiSession.getMouseState().getScaleFactor());
                mouseY = (int) (mouseY * uiSession.getMouseState().getScaleY()* uiSession.getMouseState().getScaleFactor());

                if (uiSession.isMouseScaled() && uiSession != null && uiSession.getRemoteSize() != null) {
                    int monClientSizeW = uiSession.getRemoteSize().width;
                    int monClientSizeH = uiSession.getRemoteSize().height;
                    if (mouseX >= monClientSizeW) mouseX =(int) (monClientSizeW -1);
                    if (mouseY >= monClientSizeH) mouseY = (int) (monClientSizeH -1);

                }

            }


			viewer.sendMouseEvent(mouseX, mouseY, mask, 0);
		}
	}

    private void focusViewer() {
        // Only request focus if viewer is NOT already in focus.
        if (!uiSession.getFocusState().isViewerFocused()) {
            Component viewerComp = null;
            if (Logger.getBoolean(lookupStrings[1], false)) {
                viewerComp = ((AppController) app).getSecondaryView().getComponent();
                if(swapButtonsFlag != 0) viewerComp = ((AppController) app).getPrimaryView().getComponent();
            } else {
                viewerComp = ((AppController) app).getPrimaryView().getComponent();
            }

            Trace.log(lookupStrings[2], lookupStrings[3]);
            viewerComp.requestFocus();
        }
    }

    private static final String[] lookupStrings = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Reverses the XOR scrambling of a lookup string, one character at a time.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 103;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 13;
                    break;
                case 3:
                    mask = 22;
                    break;
                default:
                    mask = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
