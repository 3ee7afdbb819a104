/*
 * Keeps the main window title showing a base title plus the current frame rate by reacting to
 * FRAMERATE property change events. The constructor captures the windows and the starting title
 * once, and each event rebuilds the title from them. Titles change only in live playback mode,
 * adding a single-cursor exit hint when that mouse mode is on, or a view-only marker otherwise.
 */
package com.valtarex.app.kvm;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.kvm.mouse.SingleCursorMouseSupport;
import com.valtarex.app.util.USBKeyCap;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Format;
import com.valtarex.util.PropertyManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JFrame;

public class FrameRateTitle implements PropertyChangeListener
{
	protected DefaultViewerMainController mainController;
	protected JFrame mainWindow = null;
	protected JFrame fullScreenWindow = null;
	protected String m_BaseTitle;
	protected String m_FpsString;
	protected String termKey; //singleCursor termination key
	protected String singleCurTxt;
	protected String fullSingleCurTxt;
	protected DecimalFormat m_frameRateFormat;
	protected Double m_frameRate;

	public FrameRateTitle(DefaultViewerMainController mainController)
	{
		this.mainController = mainController;
		if (this.mainController != null)
		{
			mainWindow = this.mainController.getMainWindow();
			fullScreenWindow = this.mainController.getFullScreenWindow();
		}
		m_BaseTitle = "";
		m_FpsString = "";
		m_frameRateFormat = (DecimalFormat) NumberFormat.getInstance();
		// The pattern always shows one decimal place and no grouping separator, so 29.97 formats
		// as "30.0" and 1234.5 as "1234.5".
		m_frameRateFormat.applyPattern("###0.0");

		// The main window must already exist here; if the controller is null, mainWindow stays
		// null and this call throws.
		m_BaseTitle = mainWindow.getTitle();
		m_FpsString = AppResourceManager.get("MainWindow_Title_FrameRate");
	}

	public void propertyChange(PropertyChangeEvent event)
	{

		if (event.getPropertyName().equalsIgnoreCase("FRAMERATE"))
		{
			if (mainController.getUISession().getPlaybackMode() == RPConstants.RP_PLAYBACK_MODE.LIVE)
			{
				int singleCurTermDefaultUSBKey = mainController.getUISession().getSingleCursorTermDefaultUSBKey();
				// The termination key comes from the property when set, otherwise from the session
				// default, and is turned into a readable key name for the exit hint.
				int termUSBKey = PropertyManager.getIntProperty("singleCursorTerminationKey",
						singleCurTermDefaultUSBKey);
				termKey = USBKeyCap.keyCodeToName(termUSBKey);
				fullSingleCurTxt = AppResourceManager.get("MainWindow_Single_Cursor_Exit_Title",
						new Object[] { termKey });
				Object newValue = event.getNewValue();
				// A null value shows as 0.0, and any non-Double value is parsed from its trimmed
				// text, so "25 " becomes 25.0.
				if (newValue != null)
				{
					if (newValue instanceof Double)
					{
						m_frameRate = (Double) newValue;
					} else
					{
						m_frameRate = new Double(newValue.toString().trim());
					}
				} else
				{
					m_frameRate = new Double(0);
				}
				// The cast requires the normal view mouse support to be a
				// SingleCursorMouseSupport.
				if (((SingleCursorMouseSupport) mainController.getNormalViewMouseSupport()).isEnabled())
				{
					String wtitle = m_BaseTitle + ", " + m_frameRateFormat.format(m_frameRate.doubleValue()) + " "
							+ m_FpsString + fullSingleCurTxt;
					mainWindow.setTitle(Format.getDecodedString(wtitle));
				} else
				{
					String wtitle = m_BaseTitle + ", " + m_frameRateFormat.format(m_frameRate.doubleValue()) + " "
							+ m_FpsString;
					if (mainController.isViewerReadOnly())
					{
						wtitle += " " + AppResourceManager.get("MainFrame_Title_ViewOnly");
					}
					mainWindow.setTitle(Format.getDecodedString(wtitle));
					fullScreenWindow.setTitle(wtitle);
				}
			}
		}
	}
}
