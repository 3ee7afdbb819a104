package com.valtarex.protocol.dvr;

import com.valtarex.packet.kvm.AbstractKvmPacket;
import com.valtarex.util.log.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Index of refresh frames: an 18-byte header (12-byte tag, 4-byte count, 1-byte version, 1-byte
 * flags) followed by 28-byte entries.
 */
public class RefreshFrameIndex extends AbstractKvmPacket implements Cloneable

{
	private static final int REFRESH_FRAME_ENTRY_LENGTH = 28;
	String strTag = "RFSHFRAMES";
	int noOfRefreshFrames = 0;
	int version = 1;
	int flags = 0;
	
	// RFSHFRAMES (12 bytes) + no.RefreshFrames (4) + version (1) + flags (1) = 18
	List<RefreshFrameEntry> frameEntryCollection = new ArrayList<RefreshFrameEntry>();
	int frameEntryCollectionSize;
	
	// "RefreshFrameIndex"
	private static final String TRACE_CONTEXT = "RefreshFrameIndex";
	long  m_chunkStartTime;

	@Override
	public RefreshFrameIndex clone()
	{
		RefreshFrameIndex refreshFrameIndex = null;
		try
		{
			// Shallow copy: the clone shares frameEntryCollection with this object, so adding or
			// removing entries through either one changes both.
			refreshFrameIndex = (RefreshFrameIndex) super.clone();
			
		}
		catch (CloneNotSupportedException e)
		{}
		return refreshFrameIndex;
	}

	public void clearData()
	{

		strTag = "RFSHFRAMES";
		noOfRefreshFrames = 0;
		version = 1;
		flags = 0;

		frameEntryCollection.clear();
		frameEntryCollectionSize = 0;
	}

	public void addRefreshFrame(RefreshFrameEntry refreshFrameEntry)
	{
		if(refreshFrameEntry != null)
		{
			// Running byte total used to size getBytesData; entries must be added here, not
			// straight into the list, or the buffer is too short.
			frameEntryCollectionSize = frameEntryCollectionSize + refreshFrameEntry.getBytesData().length;
			frameEntryCollection.add(refreshFrameEntry);
		}
	}

	public void removeFirstChunkEntry()
	{
		/*
		 * First loop with the first entry of refresh frame index
		 * has to be removed from the collection before doing any adjustments
		 */
		if(frameEntryCollection != null && frameEntryCollection.size() > 0)
		{
			// Removes every entry numbered 0, not just the first; stepping i back keeps the next
			// element from being skipped after the shift.
			for(int i = 0; i < frameEntryCollection.size(); i++)
			{
				RefreshFrameEntry refreshEntry = frameEntryCollection.get(i);
				if(refreshEntry.getRefreshFrameIndexNumber() == 0)
				{
					frameEntryCollection.remove(i);
					i = i - 1;
				}
			}
		}

		/*
		 * Then reduce the chunk index by one
		 * To maintain index continuity
		 */

		if(frameEntryCollection != null && frameEntryCollection.size() > 0)
		{
			// Renumbers the rest so the lowest chunk becomes 0 again, e.g. chunks 1,2,3 become
			// 0,1,2.
			for(int i = 0; i < frameEntryCollection.size(); i++)
			{
				RefreshFrameEntry refreshEntry = frameEntryCollection.get(i);
				refreshEntry.setRefreshFrameIndexNumber(refreshEntry.getRefreshFrameIndexNumber() - 1);
				frameEntryCollection.set(i, refreshEntry);
			}
		}
	}

	public List<RefreshFrameEntry> getRefreshFrameCollection()
	{
		return frameEntryCollection;
	}

	public int getNoOfRefreshFrames()
	{
		return noOfRefreshFrames;
	}

	/**
	 * Entries are appended, not replaced; call clearData first when reloading. byData must hold 18
	 * + 28 * count bytes.
	 */
	public void setData(byte[] byData) throws Exception
	{

		strTag = getUTF8(byData, 0, 12);
		noOfRefreshFrames = getInt(byData, 12);

		version = byData[16];
		flags = byData[17];

		Trace.logInfo(TRACE_CONTEXT, "setData::strTag::" + strTag + " noOfRefreshFrames::" + noOfRefreshFrames + " version::" + version + " flags:" + flags);

		int dataInd = 18;
		for(int i = 0; i < noOfRefreshFrames; i++)
		{
			byte[] refreshData = new byte[REFRESH_FRAME_ENTRY_LENGTH];
			// Each entry is copied out at a fixed stride, so entry i starts at 18 + 28 * i.
			System.arraycopy(byData, dataInd, refreshData, 0, REFRESH_FRAME_ENTRY_LENGTH);
			dataInd = dataInd + REFRESH_FRAME_ENTRY_LENGTH;
			RefreshFrameEntry refreshFrameEntry = new RefreshFrameEntry();
			refreshFrameEntry.setData(refreshData);	
			addRefreshFrame(refreshFrameEntry);
		}

	}

	public byte[] getBytesData()
	{
		// Sized from frameEntryCollectionSize, the running byte total kept by addRefreshFrame,
		// which setData also uses.
		byte[] byData = new byte[18 + frameEntryCollectionSize]; // (12 + 4 + 1 + 1 = 18) + refresh frame collection

		setUTF8(strTag, byData, 0, 12); 
		// The count written is always the live list size, and it refreshes noOfRefreshFrames as a
		// side effect.
		noOfRefreshFrames = frameEntryCollection.size();
		setInt(noOfRefreshFrames, byData, 12);
		setByte(version, byData, 16);
		setByte(flags, byData, 17);

		int dataInd = 18;
		for(int i = 0; i < frameEntryCollection.size(); i++)
		{
			byte[] refreshData = frameEntryCollection.get(i).getBytesData();
			System.arraycopy(refreshData, 0, byData, dataInd, refreshData.length);
			dataInd = dataInd + refreshData.length;
		}

		return byData;
	}

	public long getRefreshFrameOffsetPos(int index_Id)
	{
		// Returns -1 when the index is negative or past the end.
		long offsetPos = -1;

		if(index_Id > -1 && frameEntryCollection != null && frameEntryCollection.size() > index_Id)
		{
			offsetPos = frameEntryCollection.get(index_Id).getOffsetPos();
		}

		return offsetPos;
	}

	public long getFrameCount(long offsetPos)
	{
		// Returns 0 when no entry has exactly this offset.
		long framePos = 0;
		for(int refIndx = 0; refIndx < frameEntryCollection.size(); refIndx++)
		{
			RefreshFrameEntry refreshEntry = frameEntryCollection.get(refIndx);
			if(offsetPos == refreshEntry.getOffsetPos())
			{
				framePos = refreshEntry.getFrameCount();
				break;
			}
		}
		return framePos;
	}

	public int getRefreshFrameIndex(long offsetPos)
	{
		// Falls back to 0 when no offset matches, which is the same as a match on the first entry.
		int refreshFrameIndex = 0;
		for(int indxId = 0; indxId < frameEntryCollection.size(); indxId++)
		{
			RefreshFrameEntry refreshEntry = frameEntryCollection.get(indxId);
			if(offsetPos == refreshEntry.getOffsetPos())
			{
				refreshFrameIndex = indxId;
				break;
			}
		}
		return refreshFrameIndex;
	}

	/**
	 * Returns the list position of the nearest earlier entry at least 29000 time units before the
	 * given chunk, or 0 if none.
	 */
	public int getPrevious30SecondIndexId(int refreshChunkId)
	{
		int returnIndId = 0;
		int refreshIndex = 0;
		long frameTime = 0;
		/* 
		 * When the current refresh chunk id is more than number of refresh chunks
		 * available for the recording file
		 */

		if(refreshChunkId >= noOfRefreshFrames)
		{
			// Clamps to the last chunk; with noOfRefreshFrames 0 this gives -1 and no entry
			// matches.
			refreshChunkId = noOfRefreshFrames - 1;
		}

		/*
		 * Go into Refresh Frame Entry collections and look for the current chunk 
		 * based on the reference frame id and get the start time of the frame chunk
		*/

			for(int indxId = 0; indxId < frameEntryCollection.size(); indxId++)
			{
				RefreshFrameEntry refreshFrameEntry = frameEntryCollection.get(indxId);
				if(refreshChunkId == refreshFrameEntry.getRefreshFrameIndexNumber())
				{
					refreshIndex = indxId;
					frameTime = refreshFrameEntry.getFrameTime();
					break;
				}
			}
			
		/*
		 * Current chunk start time is greater than 30 sec, we only need to check back 
		 * for the 30/29 (max) sec log. Hence chunk start time is less than 29 there is
		 * no previous chunk available
		 */
		
			if(refreshIndex > 0 && frameTime >= 29000)
			{
				/*
				 * Now pick the previous entry of the chunk from the list and find out type difference
				 * from the current frame chunk start reference time if the chunk time is greater than
				 * 29 sec than it's a good match else we need to go back more
				 */
					for(int indxId = refreshIndex; indxId >= 0; indxId--)
					{
						RefreshFrameEntry refreshFrameEntry = frameEntryCollection.get(indxId);
						if(frameTime - refreshFrameEntry.getFrameTime() >= 29000)
						{
							returnIndId = indxId;
							break;
						}
					}
			}
		return  returnIndId;
	}

	public long getRefrenceFrameStartTimeForChunkId(int chunkIndexId)
	{
		long frameStartTime = 0;

		Trace.logInfo(TRACE_CONTEXT, "getRefrenceFrameStartTimeForChunkId::frameEntryCollectionsize :" + frameEntryCollection.size() + " chunkIndexId::" + chunkIndexId);

		/*
		 * Go into Refresh Frame Entry collections and look for the current chunk 
		 * based on the reference frame id and get the start time of the frame chunk
		*/

		for(int indxId = 0; indxId < frameEntryCollection.size(); indxId++)
		{
			RefreshFrameEntry refreshFrameEntry = frameEntryCollection.get(indxId);
			if(chunkIndexId == refreshFrameEntry.getRefreshFrameIndexNumber())
			{
				frameStartTime = refreshFrameEntry.getFrameTime();
				Trace.logInfo(TRACE_CONTEXT, "getRefrenceFrameStartTimeForChunkId::frameEntry::" + indxId + " startTime::" + frameStartTime);
				break;
			}
		}

		return frameStartTime;
	}

	public long getRefrenceFrameStartTime(long offsetPos)
	{
		long frametime = 0;

		for(int indxId = 0; indxId < frameEntryCollection.size(); indxId++)
		{
			RefreshFrameEntry refreshFrameEntry = frameEntryCollection.get(indxId);
			if(offsetPos == refreshFrameEntry.getOffsetPos())
			{
				frametime = refreshFrameEntry.getFrameTime();
				break;
			}
		}

		return frametime;
	}

	/**
	 * Returns the offset of the entry just before the first one at or after frameTime, e.g. times
	 * 0,10,20 with request 15 give the offset of time 10.
	 */
	public long getFrameOffsetPos(long frameTime)
	{
		long offsetPos = 0;
		long prev_offsetPos = 0;
		
		for(int i = 0; i < frameEntryCollection.size(); i++)
		{
			RefreshFrameEntry refreshEntry = frameEntryCollection.get(i);
			if(refreshEntry.getFrameTime() >= frameTime) 
			{
					offsetPos = prev_offsetPos;
					break;
			}

			prev_offsetPos = refreshEntry.getOffsetPos();
		}
		
			// Covers a request past the last entry, which yields the last offset; a match on the
			// first entry also lands here and gives the last offset too.
			if(offsetPos == 0)
			{
				offsetPos = prev_offsetPos;
			}
		
		Trace.logInfo(TRACE_CONTEXT, "Return offsetPos::" + offsetPos);
		return offsetPos;
	}
	
	
	/**
	 * Accumulates elapsed time as the sum of differences between consecutive entry times, so it
	 * starts at 0 whatever the first entry's time is.
	 */
	public int getFrameChunkIndex(long frameTime)
	{
		RefreshFrameEntry refreshEntry = null;
		
		long refreshEntryFrameTime;
		
		int frameChunkIndex = -1;
		int prev_frameChunkIndex = -1;
		
		long lastEntryFrameTime = 0;
		long frametime = 0;
		long prev_frametime = 0;
		
		boolean isRequestTimeElapsed = false;
		m_chunkStartTime = 0;
		/*
		 * The elapsed time is accumulated from the differences between the
		 * frame times of consecutive entries
		 */
		
		for(int i = 0; i < frameEntryCollection.size(); i++)
		{
			refreshEntry = frameEntryCollection.get(i);
			refreshEntryFrameTime = refreshEntry.getFrameTime();
			frameChunkIndex = refreshEntry.getRefreshFrameIndexNumber();

			// A zero request always returns the first entry's chunk number.
			if(frameTime == 0)
			{
				return frameChunkIndex;
			}

			/*
			 * First set the bool var to indicate that the total time elapsed is still
			 * below the requested time stamp and save the frame index.
			 * Once the elapsed time is equal or greater than the requested time, the
			 * saved frame index is returned along with the elapsed time before it
			 */
			if(frametime < frameTime)
			{
				isRequestTimeElapsed = true;
				prev_frameChunkIndex = frameChunkIndex;
			}

			if(isRequestTimeElapsed && frametime >= frameTime)
			{
				// Chunk start is the elapsed time reached at the previous entry; getChunkStartTime
				// reads it afterwards.
				m_chunkStartTime = prev_frametime;
				return prev_frameChunkIndex;
			}
			prev_frametime = frametime;
			
			if(i == 0)
			{
				lastEntryFrameTime = refreshEntryFrameTime;
			}
			else
			{
				frametime = frametime + (refreshEntryFrameTime - lastEntryFrameTime);
				lastEntryFrameTime = refreshEntryFrameTime;
			}
		}
		
		// Request beyond the total elapsed time: the last chunk is returned with the total as its
		// start time.
		m_chunkStartTime = frametime;
		return frameChunkIndex;
	}

	public long getChunkStartTime()
	{
		return m_chunkStartTime;
	}

	@Override
	public byte[] getHeader() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public byte[] getPayload() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setData(byte[] bytes, byte[] bytes1) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getDisplayString() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int getTotalLength() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
