/*
 * Writes queued image files as JPEG-encoded frames of a QuickTime movie on a background thread.
 * initExport opens the writer with one video track at time scale 1000 and starts the worker if
 * none is running. pushImageInfo queues a copy of a list whose entry 0 is an Integer frame
 * duration and entry 1 is an image file path. The worker takes entries in FIFO order, reads each
 * image, writes it as a frame and deletes the file. stopExport waits for the queue to drain, stops
 * the worker and closes the writer; cancelExport stops the worker and deletes the files still
 * queued without writing them.
 */
package com.valtarex.app.kvm.export;

import ch.randelshofer.media.quicktime.QuickTimeWriter;

import com.valtarex.util.log.Trace;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class MovieMaker
{
	private static final String TRACE_CONTEXT = "MovieMaker";

	/**
	 * Pending frames, shared between pushImageInfo callers and the worker; copy-on-write lets
	 * size() and remove(0) run without locks, at the cost of copying the array on each add or
	 * remove.
	 */
	private final CopyOnWriteArrayList<List> m_videoImageList = new CopyOnWriteArrayList(new ArrayList());

	private String outputFileName;

	private final int movieFrameRate = 10;

	private final int colorDepth = 24;

	/**
	 * Polled by the worker's loop; set true by cancelExport and stopExport, and reset to false
	 * only when initExport creates a new worker.
	 */
	private boolean m_stopThread = false;

	private MovieMakerThread m_MovieMakerThread;

	/**
	 * Incremented on the worker thread for each frame written; read only for the stopExport log
	 * line.
	 */
	int frameCount = 0;

	private QuickTimeWriter qtw;

	public MovieMaker()
	{
	}

	/**
	 * Starts the QuickTime export
	 */
	public void initExport(String outputFileName, int videoWidth, int videoHeight)
	{
		try
		{

			Trace.logInfo(TRACE_CONTEXT, "startExport:" + "File Name::" + outputFileName + " Width::" + videoWidth + " Height::" + videoHeight);

			this.outputFileName = outputFileName;

			// With a time scale of 1000, a duration of 100 passed to writeFrame shows that frame
			// for 0.1 s.
			final int movieTimeScale = 1000;

			/* create a QuickTime movie file */
			qtw = new QuickTimeWriter(new File(this.outputFileName));

			qtw.addVideoTrack(QuickTimeWriter.VIDEO_JPEG, movieTimeScale, videoWidth, videoHeight, colorDepth, 1);

			// A repeated initExport keeps a running worker; it sees the new writer because it
			// reads qtw afresh for each frame.
			if (m_MovieMakerThread == null)
			{
				m_stopThread = false;
				m_MovieMakerThread = new MovieMakerThread();
				m_MovieMakerThread.start();
			}

		}
		catch (Exception e)
		{
			Trace.logError(TRACE_CONTEXT, "initExport Exception::" + e.toString(), e);
		}
	}

	public void pushImageInfo(List imageInfo)
	{
		// The queued entry is a new ArrayList, so later adds or removes on the caller's list do
		// not change it.
		m_videoImageList.add(new ArrayList(imageInfo));
	}

	/**
	 * Cancels the QuickTime export
	 * 
	 */
	public void cancelExport()
	{
		Trace.logInfo(TRACE_CONTEXT, "cancelExport:");

		/* stop the thread first */
		m_stopThread = true;

		if (m_MovieMakerThread != null)
		{
			m_MovieMakerThread.stopThread();
			m_MovieMakerThread = null;
		}

		if (m_videoImageList.size() > 0)
		{
			// Each leftover entry is dropped and the file named at index 1 is deleted, so no frame
			// is written for it.
			while (m_videoImageList.size() > 0)
			{
				List ImageInfo = m_videoImageList.remove(0);
				String fullFileName = (String) ImageInfo.get(1);
				try
				{
					new File(fullFileName).delete();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	public boolean stopExport()
	{
		boolean bRet = true;

		try
		{
			Trace.logInfo(TRACE_CONTEXT, "stoptExport:");

			// Busy-waits without sleeping, while a writer thread is running, until it has taken
			// every queued entry.
			while (m_videoImageList.size() > 0 && m_MovieMakerThread != null && m_MovieMakerThread.isAlive())
			{
				// Wait to make sure that the image Queue is empty before
				// stopping export thread.
			}

			// Gives the worker a second to finish the frame it may already have removed from the
			// queue before the writer is closed.
			Thread.sleep(1000);

			/* stop the thread first */
			if (m_MovieMakerThread != null)
			{
				// Setting the flag before stopThread makes the run loop exit at its next check
				// instead of taking another entry.
				m_stopThread = true;

				Trace.logInfo(TRACE_CONTEXT, "stopping Movie Maker Thread::" + m_stopThread + " frameCount::" + frameCount);
				m_MovieMakerThread.stopThread();
				m_MovieMakerThread = null;
			}

		}
		catch (Exception e)
		{
			Trace.logError(TRACE_CONTEXT, "stopExport Exception::" + e.toString(), e);
		}
		finally
		{
			try
			{
				// Runs even if waiting failed; nulling qtw makes the worker's null check skip any
				// later frame.
				if (qtw != null)
				{
					qtw.close();
					qtw = null;
				}
			}
			catch (Exception ex)
			{
			}
		}

		/* return result */
		return bRet;
	}

	class MovieMakerThread extends Thread
	{

		public MovieMakerThread()
		{
			super("MovieMaker Thread");
			Trace.logInfo(TRACE_CONTEXT, "MovieMakerThread");
		}

		/**
		 * Wakes any thread waiting on this worker's monitor and interrupts it; the loop itself
		 * ends through m_stopThread.
		 */
		public void stopThread()
		{
			synchronized (this)
			{
				this.notifyAll();
			}

			this.interrupt();

		}

		public void run()
		{

			try
			{
				// Polls the queue with no pause, so the loop keeps spinning while the queue is
				// empty.
				while (!m_stopThread)
				{
					if (m_videoImageList.size() > 0)
					{
						List ImageInfo = m_videoImageList.remove(0);
						// Entry layout: index 0 is the duration in time-scale units, index 1 the
						// image file path.
						int fileDuration = (Integer) ImageInfo.get(0);
						String fullFileName = (String) ImageInfo.get(1);
						/* read the image file */
						BufferedImage image;
						try
						{
							// The file is deleted after a null image too; an exception from
							// reading or writing skips both the frame and the delete.
							File f = new File(fullFileName);
							image = ImageIO.read(f);

							/* write the image frame to the QuickTime movie file */
							if (qtw != null && image != null)
							{
								// Reaching the data limit is only logged; the frame is still
								// written.
								if (qtw.isDataLimitReached())
								{
									Trace.logInfo(TRACE_CONTEXT, "Data Limit Reached...");
								}
								frameCount++;
								qtw.writeFrame(0, image, fileDuration);
							}

							/* delete the image file */
							f.delete();
						}
						catch (Exception e)
						{
						}
					}

				}
			}
			catch (Exception e)
			{
				Trace.logError(TRACE_CONTEXT, "Write Frame Exception::" + e.getMessage(), e);
			}
		}// run
	}
}
