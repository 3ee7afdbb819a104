/*
 * Shows the remote video in a small undecorated frame sized from the miniWidth and miniHeight
 * properties. The controller's mini-mode video component sits in a black panel, and mouse
 * listeners on that component let the user drag the window, return to normal mode by double click
 * or popup menu, and exit. Each pack resizes the frame and calls scaleVideo, which fits the video
 * into the frame, centers it and hands the inverse scale to the virtual mouse. A translucent
 * OverlayPane glass pane shows reconnect or link-interrupted states.
 */
package com.valtarex.app.components;

import com.valtarex.app.DefaultVideoPanel;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.actions.FileExitAction;
import com.valtarex.app.kvm.menubar.CheckedMenuItem;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class MiniModeWindow extends JFrame 
{
	private DefaultViewerMainController controller;    
	private JPanel m_videoPanel;
	/**
	 * Pointer position inside the video component at the last press; mouseDragged hands it to the
	 * controller as the drag offset.
	 */
	int X=0;
	int Y=0;
	private OverlayPane overlay;
	/**
	 * True only between setReconnectMode(true) and a later setReconnectMode(false) or
	 * setNormalMode(); lets setReconnectMode(false) hide the overlay only when it was shown for
	 * reconnecting.
	 */
	private boolean reconnectMode = false;

	public MiniModeWindow(DefaultViewerMainController controller)
	{
		// Assigned before initComponents because that method, and the pack it triggers, read the
		// controller.
		this.controller = controller;
		setUndecorated(true);
		initComponents();
		reconnectMode = false;
		this.overlay = new OverlayPane(this, false);
		this.overlay.setBackground(new Color(0, 0, 0, 150));
		this.getRootPane().setGlassPane(this.overlay);
		this.overlay.setOpaque(false);
	}
	 
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		m_videoPanel = new JPanel();
		m_videoPanel.setBackground(new java.awt.Color(0, 0, 0));
		m_videoPanel.setLayout(new GridBagLayout());
		// Runs the overridden pack, which needs m_videoPanel to exist already and calls scaleVideo
		// on the controller's mini video panel; the video component is added to the panel only
		// afterwards.
		this.pack();     
		JComponent c = (JComponent)controller.getMiniModeVideoPanel().getComponent();
		// Hovering over the video shows the HOST property as a tooltip.
		c.setToolTipText(PropertyManager.getStringProperty("HOST"));
		m_videoPanel.add(c);
		getContentPane().add(m_videoPanel, java.awt.BorderLayout.CENTER);
		addMouseOperations(controller.getMiniModeVideoPanel().getComponent());     
	}
	
	public void setReconnectMode(boolean setReconnect){
	    if(setReconnect){
	        overlay.setReconnectState();
	        overlay.setVisible(true);
	        reconnectMode = true;
	    }else{
	    	// An overlay shown by setLinkInterupted leaves this flag false, so such an overlay
	    	// stays visible here.
	    	if(reconnectMode){
	    		overlay.setVisible(false);
	    		reconnectMode = false;
	    	}
	    }	
	}
	
	public void setLinkInterupted()
	{
		overlay.setLinkInterruptState();
		overlay.setVisible(true);		
	}
	
	public void setLinkResumed()
	{
		overlay.setVisible(false);		
	}
	
	public void setNormalMode(){
		if(reconnectMode){
    		reconnectMode = false;
    		// Clears the flag and revalidates but leaves the overlay as it is.
    		this.validate();
    	}
	}

	public void addMouseOperations(final Component c)
	{
		
		c.addMouseListener(new MouseAdapter()
		{
	        /**
	         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	         */
	        @Override
			public void mousePressed(MouseEvent arg0) 
	        {
	            X = arg0.getX();
	            Y = arg0.getY();
	            
	            // Checked on press, release and click because platforms differ in which event
	            // carries the popup trigger.
	            if(arg0.isPopupTrigger())
	            {
	            	showPopupMenu(arg0);
	            }
	        }

	        /**
	         * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	         */
	        @Override
			public void mouseReleased(MouseEvent arg0) 
	        {
	            if(arg0.isPopupTrigger())
	            {
	            	showPopupMenu(arg0);
	            }
	        }

	        /**
	         * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	         */
	        @Override
			public void mouseClicked(MouseEvent arg0) 
	        {
	            // Only an exact count of 2 matches, so a triple click does not resume normal mode
	            // again.
	            if (arg0.getClickCount() == 2)
	            {
	                MiniModeWindow.this.controller.resumeNormalOpfromMini();
	            }
	            
	            if(arg0.isPopupTrigger())
	            {
	            	showPopupMenu(arg0);
	            }
	        }
	        
		});
		
		c.addMouseMotionListener(new MouseMotionAdapter()
		{
	        /**
	         * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	         */
	        @Override
			public void mouseDragged(MouseEvent arg0) 
	        {
	        	MiniModeWindow.this.controller.setMiniWinLocation(arg0, X, Y);
	        }
		});
	}
	
	public void showPopupMenu(MouseEvent evt)
	{
		// A new popup is built for each trigger, so its mini-mode item always starts checked.
		new MiniPopup().show(evt.getComponent(), evt.getX(), evt.getY());
	}
	
	class MiniPopup extends JPopupMenu
	{
		CheckedMenuItem miniModeMenu;
		JMenuItem exitMenu;
		public MiniPopup()
		{
			miniModeMenu = new CheckedMenuItem(AppResourceManager.get("MainMenu_MiniMode"));
			miniModeMenu.setSelected(true);
			miniModeMenu.addActionListener(new ActionListener()
			{
	            public void actionPerformed(ActionEvent e) 
	            {
	                final AbstractButton source = (AbstractButton) e.getSource(); 
	                // Inverts whatever selection the item now has before the controller leaves
	                // mini mode.
	                source.setSelected(!source.getModel().isSelected());
	                MiniModeWindow.this.controller.resumeNormalOpfromMini();
	            }			       
			});
			
			add(miniModeMenu);
			addSeparator();
			FileExitAction exitAction = new FileExitAction(controller);
			exitMenu = new JMenuItem(exitAction);
			add(exitMenu);
		}
	} 
	
    @Override
    public void pack()
    {
    	m_videoPanel.invalidate();
    	super.pack();
    	// The extra 5 pixels are margin that scaleVideo subtracts again; with the defaults the
    	// frame is 133x101 and the video area 128x96.
    	setSize(PropertyManager.getIntProperty("miniWidth", 128) + 5,
				PropertyManager.getIntProperty("miniHeight", 96) + 5);
    	scaleVideo();
    }
    
    public void scaleVideo()
    {
        int width = getWidth() - 5;
        int height = getHeight() - 5;
        
        // Scales are integer thousandths, so 1000 means 1:1.
        final int origin_scale = 1000;
        
        // Skipped while the frame is 5 pixels or less in either direction and so has no room for
        // video.
        if (width > 0 && height > 0)
        {
            DefaultVideoPanel vp = (DefaultVideoPanel) controller.getMiniModeVideoPanel();
            int sourceWidth = vp.getPrefWidth();
            int sourceHeight = vp.getPrefHeight();
                 
            // Also skipped until the panel reports a source size, which keeps the divisions below
            // from dividing by zero.
            if ((sourceWidth > 0) && (sourceHeight > 0))
            {                
            	// Each ratio is capped at 1000, so video shrinks but never grows past its source
            	// size; a 128-wide area over a 1024-wide source gives 128*1000/1024 = 125, that is
            	// 0.125.
            	int hScale = Math.min((width * origin_scale) / sourceWidth, origin_scale);
                // Horizontal and vertical scales are computed separately, so the aspect ratio
                // changes when the two ratios differ.
                int vScale = Math.min((height * origin_scale) / sourceHeight, origin_scale);
                
                double aScale = hScale * 1.0 / origin_scale;
                double vDecimals = vScale * 1.0 / origin_scale;
                
                vp.setScale(aScale, vDecimals);

                width = (vp.getPrefWidth() * hScale) / origin_scale;
                height = (vp.getPrefHeight() * vScale) / origin_scale;
                
                // Centers the scaled video in the drawing area, splitting leftover space in half
                // with integer division.
                vp.setLocation((getWidth()-5 - width)/2, (getHeight()-5 - height)/2);
                
                // The virtual mouse gets the inverse of each video scale; a scale of 0.125 yields
                // 8.0.
                double x = Math.pow(aScale, -1);
                double y = Math.pow(vDecimals, -1);
                controller.getUISession().getVirtualMouse().setMouseScale(x, y);
                m_videoPanel.invalidate();
            }
        }
    }
}
