/*
 * Resizes the main window to fit the video, then sets the fit property with setPropertyAndFire so
 * that listeners are notified. With scaling on, it only calls packForVideo. Otherwise it tells
 * windowed mode from fullscreen by comparing the real content pane with the current one.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.components.MainWindow;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.PropertyManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

@SuppressWarnings("serial")
public class ViewFitAction extends AbstractAction
{
	private DefaultViewerMainController m_mainController;

	public ViewFitAction(DefaultViewerMainController api)
	{
		super(AppResourceManager.get("MainMenu_View_Fit"));
		m_mainController = api;
	}

	public void actionPerformed(ActionEvent evt)
	{
		MainWindow window = m_mainController.getMainWindow();
		
		if (CMDUtil.isScalingOn())
		{
			window.packForVideo();
		} else // put the frame back to its original size
		{
			final java.awt.Container realContent = window.getRealContentPane();
			// Equal panes are treated as windowed mode; each branch calls setVisible(true) after
			// resizing so the window is shown again.
			if (realContent == window.getContentPane())
			{
				window.setExtendedState(JFrame.NORMAL); // set to window mode
														// first, then scale
														// screen
				window.pack(1);
				window.setVisible(true);
			} else
			{
				window.packForVideo(); // fullscreen mode
				window.setVisible(true);
			}
		}
		PropertyManager.setPropertyAndFire("fit", Boolean.TRUE);
	}
}
