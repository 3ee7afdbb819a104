package com.valtarex.app.kvm.dvr.player;

import com.valtarex.app.ui.UIConstants;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Progress dialog shown while DVRPlayerController downloads a recording over http. It follows the
 * bytes read through the DVR_PLAYBACK_URL_DOWNLOADING property and closes itself on
 * DVR_PLAYBACK_URL_DOWNLOADING_COMPLETE.
 */
public class DVRPlayerProgressBar extends JDialog implements PropertyChangeListener
{
	private final JProgressBar m_progressBar = new JProgressBar();

	public DVRPlayerProgressBar(Frame owner, boolean modal)
	{
		super(owner, AppResourceManager.get("DVR_Viewer_Title"), modal);
		JLabel label = new JLabel(AppResourceManager.get("DVR_Player_Downloading"));
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The download length is not passed on, so the bar runs indeterminate and shows the bytes
		// read so far.
		m_progressBar.setIndeterminate(true);
		m_progressBar.setStringPainted(true);
		m_progressBar.setString("");
		getContentPane().add(label, BorderLayout.NORTH);
		getContentPane().add(m_progressBar, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		// Registered for all properties; names other than the two download ones are ignored.
		PropertyManager.addListener(this);
	}

	public void propertyChange(final PropertyChangeEvent evt)
	{
		// The bar and the dialog are only touched on the event thread, whichever thread fires the
		// property.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (UIConstants.DVR_PLAYBACK_URL_DOWNLOADING.equals(evt.getPropertyName()))
				{
					// The new value must be a Long byte count, shown in KiB rounded down:
					// 1,536,000 bytes shows 1500.
					long read = (Long) evt.getNewValue();
					m_progressBar.setString(AppResourceManager.get("DVR_Player_Downloaded", new Object[] { String.valueOf(read / 1024) }));
				}
				else if (UIConstants.DVR_PLAYBACK_URL_DOWNLOADING_COMPLETE.equals(evt.getPropertyName()))
				{
					// Removes itself before disposing so later downloads do not reach this closed
					// dialog.
					PropertyManager.removeListener(DVRPlayerProgressBar.this);
					dispose();
				}
			}
		});
	}
}
