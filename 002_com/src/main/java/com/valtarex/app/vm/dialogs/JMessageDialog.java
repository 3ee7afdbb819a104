/*
 * Shows a ProgressDialog either on a background thread that waits until kill is called, or
 * directly when the nine-argument constructor gets isWait false. In wait mode, begin starts a
 * thread that shows the dialog, blocks in waitForExternalClose on this object's monitor until kill
 * sets m_close and notifies, and then hides and disposes it. Without waiting, the dialog's Cancel
 * button only hides it.
 */
package com.valtarex.app.vm.dialogs;

import com.valtarex.util.AppResourceManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class JMessageDialog
{
	/**
	 * Static, so all instances share it: every constructor sets it true and each finished wait
	 * sets it false, so it holds the last write.
	 */
	static boolean m_isRunning = false;
	boolean m_close = false;
	Thread m_thread;
	Frame m_frame;
	String m_title;
	String m_message;
	String m_path;
	String m_file;
	ProgressDialog m_imageProgress;
	private static final String TRACE_CONTEXT = "JMessageDialog";

	public JMessageDialog(Frame owner, String title, String message, String imagePath, String imageFile, String bnameController, boolean isWait, boolean isshowimage, boolean isshowtime )
	{
		m_isRunning = true;
		m_frame = owner;
		m_title = title;
		m_message = message;
		m_path = imagePath;
		m_file = imageFile;
		m_imageProgress = new ProgressDialog( m_frame, m_title, m_message, m_path, m_file, bnameController,isWait,true,isshowtime);
		if ( isWait )
		{
			begin();
		}
		else
		{
			m_imageProgress.getCancelButton().addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if ( m_imageProgress != null )
					{
						m_imageProgress.setVisible(false);
					}
				}
			});
			m_imageProgress.setVisible(true);
		}
	}

	public JMessageDialog(Frame owner, String title, String message, String imagePath, String imageFile, String bnameController, boolean isWait, boolean isshowimage)
	{
		this(owner, title, message, imagePath, imageFile, bnameController, isWait, isshowimage, false);
	}

	public JMessageDialog(Frame owner, String title, String message, String imagePath, String imageFile)
	{
		m_isRunning = true;
		m_frame = owner;
		m_title = title;
		m_message = message;
		m_path = imagePath;
		m_file = imageFile;
		m_imageProgress = new ProgressDialog( m_frame, m_title, m_message, m_path, m_file,AppResourceManager.get("Dialog_Cancel"));
		begin();
	}

	public JMessageDialog(Frame owner, String title, String message, String imagePath)
	{
		m_isRunning = true;
		m_frame = owner;
		m_title = title;
		m_message = message;
		m_path = imagePath;
		m_imageProgress = new ProgressDialog( m_frame, m_title, m_message, m_path, AppResourceManager.get("Dialog_Cancel"));
		begin();
	}

	public JMessageDialog(Frame owner, String title, String message)
	{
		m_isRunning = true;
		m_frame = owner;
		m_title = title;
		m_message = message;
		// m_path is never set by this constructor, so the dialog gets a null image path.
		m_imageProgress = new ProgressDialog( m_frame, m_title, m_message, m_path, AppResourceManager.get("Dialog_Cancel"));
		begin();
	}

	public void updatePercent(int i)
	{
		if ( m_imageProgress != null )
		{
			m_imageProgress.updatePercent(i);
		}
	}

	private void begin()
	{

		m_thread = new Thread( new Runnable()
		{
			public void run()
			{
				// If kill ran before this thread started, the dialog is never shown.
				if ( m_close )
					return;
				m_imageProgress.setVisible(true);
				waitForExternalClose();           // blocks till killed
				m_imageProgress.setVisible(false);
				m_imageProgress.dispose();
			}
		});
		m_thread.start();
	}

	public synchronized void waitForExternalClose()
	{
		// Looping on m_close sends spurious wake-ups and swallowed interrupts back to waiting.
		while ( !m_close )
		{
			try
			{
				wait();
			}
			catch(InterruptedException e)
			{
			}
		}
		m_isRunning = false;
	}

	public synchronized void kill()
	{
		// The check uses this instance's own close flag, so another instance finishing does not
		// stop this one from being killed.
		if ( !m_close )
		{
			// A second kill finds m_close set and does nothing; clearing m_thread only drops the
			// reference, and the thread still hides and disposes the dialog.
			m_close = true;
			notifyAll();
			m_thread = null;
		}
	}

	public JButton getCancelButton()
	{
		return m_imageProgress.getCancelButton();
	}

	public void modifyCancelButton()
	{
		m_imageProgress.modifyCancelButton(AppResourceManager.get("Dialog_Finish"));

	}

}
