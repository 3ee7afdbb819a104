/*
 * Bridges local PC/SC smart card readers to a remote virtual card carried over an AVSP KVM
 * session's request manager. enableSmartCard opens the PC/SC context. getSmartCardList, re-run by
 * a notification thread that polls about once a second, keeps a reader list current for listeners.
 * mapSmartCard starts SmartCardThread, asks the remote side for card info, then connects to the
 * chosen reader and sends its ATR. Packets queued by pushSmartCardPacket are handled one at a time
 * on that thread: APDU blocks go to the card and the answers go back, while status packets become
 * listener events. Capability, list and several drive-status events are queued on a single-thread
 * executor through SmartCardWorker, so they run in submission order.
 */
package com.valtarex.protocol.ascp;

import com.valtarex.base.smartcard.SmartCardListener;
import com.valtarex.base.smartcard.SmartCardSession;
import com.valtarex.packet.ascp.AscpPacket;
import com.valtarex.packet.ascp.VCardDataBlockRequest;
import com.valtarex.packet.ascp.VCardInfoRequest;
import com.valtarex.packet.ascp.VCardReleaseRequest;
import com.valtarex.packet.ascp.VCardRequest;
import com.valtarex.protocol.avsp.AvspKvmSession;
import com.valtarex.util.log.Trace;
import com.linuxnet.jpcsc.Apdu;
import com.linuxnet.jpcsc.Card;
import com.linuxnet.jpcsc.Context;
import com.linuxnet.jpcsc.PCSC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.smartcardio.CardTerminals;

/**
 * State is shared by four threads: callers, SmartCardThread, SCNotificationThread and the executor
 * threads. The order of flag updates therefore matters in several places below.
 */
public class AscpSession implements SmartCardSession
{
	private static final String TRACE_CONTEXT = "AscpSession";

	public static final int SC_PROTO_0 = 0;
	public static final int SC_PROTO_1 = 1;
	
	private AvspKvmSession avspSession;

	/**
	 * Loop condition for SmartCardThread. It also suppresses some status events while a stop is in
	 * progress, so that errors caused by shutdown are not reported.
	 */
	private boolean m_stopThread = false;


	
	/**
	 * The packet most recently taken from the queue. It is overwritten on every dequeue.
	 */
	private AscpPacket m_currentCardPacket;
	/**
	 * Cleared and refilled in place by getSmartCardList. The same instance is handed to listeners,
	 * so they see later rebuilds.
	 */
	List<SmartCardReader> readerList = new ArrayList<SmartCardReader>();


 
	
	protected List m_listenerList = new ArrayList();

	private SmartCardThread m_SmartCardThread = null;
	private SCNotificationThread m_notifyThread = null;
	
	/**
	 * Keeps SCNotificationThread polling. It is set before the thread starts and cleared by its
	 * stopThread.
	 */
	private boolean notifyThreadStarted = false;
	
	/**
	 * Index into m_SmartCardReaders of the reader being mapped. It is -1 until mapSmartCard runs,
	 * and the UNMAP_CARD task sets it to 0.
	 */
	private int activeCardId = -1;
	private String activeCardNmae = null;
	
	/**
	 * Becomes true after the first getSmartCardList, which lets the notification thread leave its
	 * initial wait and start polling.
	 */
	private boolean bNotifyListener = false;
	/**
	 * Prevents enableSmartCard from establishing a second context.
	 */
	private boolean bEnableSmartCard = false;
	/**
	 * Set when a transfer block arrives. It is read by the 15-second timer armed on the first OK
	 * status.
	 */
	private boolean bXFerBlockReceived = false;
	private boolean bCardMapped = false;
	private boolean bNativeLibLoaded = false;
	/**
	 * Cleared after the native library fails to load, so later enableSmartCard calls do nothing.
	 */
	private boolean bFireNativeLibFailedEvent = true;
	
	/**
	 * The reader, present and absent counts from the last getSmartCardList. observeSmartCardList
	 * compares fresh counts against them.
	 */
	private int m_smartCardCount = 0; 
	private int m_cardPresentCount = 0;
	private int m_cardAbsentCount = 0;
	
	/**
	 * Monitor shared by getSmartCardList and the notification thread, used for the first wake-up
	 * and for the one-second poll waits.
	 */
	private final Object notificatonObj = new Object();
	
	/**
	 * A single worker thread, so tasks and the listener events they fire run strictly in
	 * submission order.
	 */
	private ThreadPoolExecutor cardEnableExecutor;
	private ScheduledThreadPoolExecutor schedExecutor; 

	
	/**
	 * Null until the remote card-info packet arrives. The GET_DISK_INFO task polls it, and a null
	 * value also makes mapSmartCard request the info again.
	 */
	private VCardInfoResponse m_vCardInfoResp = null;
	private List<VCardInfo> m_DiskInfo;

	private Card m_smartCard = null;
	private Context m_scContext = null;
	/**
	 * Reader names from the last ListReaders call. mapSmartCard indexes it by driveId.
	 */
	String [] m_SmartCardReaders;
	// our queue of smart card packets
	private List m_cardPacketList = Collections.synchronizedList(new ArrayList());
	
	/**
	 * Both executors are created once per session and hold one thread each.
	 */
	public AscpSession(AvspKvmSession session){
		avspSession = session;
		cardEnableExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1); 
		schedExecutor = new ScheduledThreadPoolExecutor(1);
	}
		
	/**
	 * Example of the three outcomes. A missing native library raises UnsatisfiedLinkError and
	 * queues DISBALE_CARD, which reports capability(false, false). Any other exception is still
	 * treated as enabled, so listeners receive capability(true, true).
	 */
	public void enableSmartCard() {
		Trace.logInfo(TRACE_CONTEXT,"enableSmartCard...::bFireNativeLibFailedEvent::" + bFireNativeLibFailedEvent + " bEnableSmartCard::" + bEnableSmartCard);
		if(!bEnableSmartCard && bFireNativeLibFailedEvent) {
			try {
		        m_scContext = new Context();
		        m_scContext.EstablishContext(PCSC.SCOPE_SYSTEM, null, null);
		        bNativeLibLoaded = true;
		        bEnableSmartCard = true;
		        Trace.logInfo(TRACE_CONTEXT,"Smart card Native library successfully loaded...");
		        cardEnableExecutor.execute(new SmartCardWorker(CARD_TASK.ENABLE_CARD));
			}
			catch(java.lang.UnsatisfiedLinkError e) {
				// bFireNativeLibFailedEvent is always true here because of the outer check, so the
				// failure is reported exactly once.
				Trace.logInfo(TRACE_CONTEXT,"Smart card Native library failed to load...");
				if(bFireNativeLibFailedEvent){
					bFireNativeLibFailedEvent = false;
					bNativeLibLoaded = false;
					Trace.logError(TRACE_CONTEXT, e.toString(), e);
					cardEnableExecutor.execute(new SmartCardWorker(CARD_TASK.DISBALE_CARD));
				}
			}
			catch (Exception e) {
				Trace.logInfo(TRACE_CONTEXT,"Exception while loading Smart card Native library: Smart card reader driver may not available");
				Trace.logError(TRACE_CONTEXT, e.toString(), e);
				// The context object may exist even though establishing it threw, and later calls
				// use it as it stands.
				bEnableSmartCard =true; bNativeLibLoaded = true;
				cardEnableExecutor.execute(new SmartCardWorker(CARD_TASK.ENABLE_CARD));
		    }
		}
	}
	
	/**
	 * Reading the field once keeps the null check and the lock on the same list, even if
	 * stopSmartCardSession sets the field to null concurrently.
	 */
	public void pushSmartCardPacket(AscpPacket pkt)
	{
		List list = m_cardPacketList;
		if (list == null)
			return;
		synchronized (list) 
		{
			list.add(pkt);
			// Wakes getNextSmartCardPacket if it is waiting on an empty queue.
			list.notifyAll();
		}
	}
	
	public void addListener(SmartCardListener listener) {
		Trace.logInfo(TRACE_CONTEXT,"addListener...");
		m_listenerList.add(listener);
	}

	public void removeListener(SmartCardListener listener) {
		m_listenerList.remove(listener);
	}
	
	private void fireOnSmartCardCapability(boolean bActive, boolean bNateLibLoaded) {
		Trace.logInfo(TRACE_CONTEXT,"fireOnSmartCardCapability : " + bActive);
		// Listeners are called in registration order on the caller's thread, which is the executor
		// thread when this is reached through SmartCardWorker.
		for (int i = 0; i < m_listenerList.size(); i++) {
			Trace.logInfo(TRACE_CONTEXT,"fireOnSmartCardCapability..."+bActive);
			SmartCardListener listener = (SmartCardListener)m_listenerList.get(i);
			listener.onSmartCardCapability(bActive, bNateLibLoaded);
		}
	}
	
	protected void fireOnSmartCardDriveStatusChange(int remoteCardID, String driveName, boolean bActive, int driveStatus, int reason) {
		for (int i = 0; i < m_listenerList.size(); i++) {
			SmartCardListener listener = (SmartCardListener)m_listenerList.get(i);
			listener.onSmartCardDriveStatusChange(remoteCardID, driveName, bActive, driveStatus, reason);
		}
	}

	/**
	 * Passes the live readerList rather than a copy.
	 */
	protected void fireOnSmartCardReaderListUpdate(List<SmartCardReader> list) {
		for (int i = 0; i < m_listenerList.size(); i++) {
			SmartCardListener listener = (SmartCardListener)m_listenerList.get(i);
			listener.onSmartCardReaderListUpdate(list);
		}
	}
	
	// Start the SmartCard Session
	protected void startSmartCardSession()
	{
		// stopSmartCardSession sets the queue to null, so a restart needs a new one.
		if (m_cardPacketList == null) {
			m_cardPacketList = Collections.synchronizedList(new ArrayList());
		}
		
		// At most one packet thread exists. A second call only logs a message.
		if (m_SmartCardThread == null)
		{
			Trace.logInfo(TRACE_CONTEXT, "Smart Card Session in Start...");
			try {
				// Must be reset before start, or a thread started after a stop would exit its loop
				// at once.
				m_stopThread = false;
				m_SmartCardThread = new SmartCardThread();
				m_SmartCardThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		else
		{
			Trace.logInfo(TRACE_CONTEXT, "Smart card thread already running...");
		}
	}

	// Stop the SmartCard Session
	protected void stopSmartCardSession()
	{
		try {
			Trace.logInfo(TRACE_CONTEXT, "stop Smart Card Session...");
			// Set before the join so the loop in SmartCardThread sees it; the queue is then
			// notified so a thread blocked in wait() on it wakes and exits.
			m_stopThread = true;
			List list = m_cardPacketList;
			if (list != null) {
				synchronized (list) {
					list.notifyAll();
				}
			}
			
			if(m_SmartCardThread != null) {
				// Waits at most one second. If the thread is still inside a handler, it finishes
				// that packet and then sees the flag.
				m_SmartCardThread.join(1000);
				m_SmartCardThread.stopThread();
			}

			if (m_cardPacketList != null) {
				m_cardPacketList.clear();	
			}
			// startSmartCardSession recreates the queue, and until then pushSmartCardPacket drops
			// packets.
			m_cardPacketList = null;
			m_SmartCardThread = null;
			// Clearing this lets the next mapSmartCard request card info again.
			m_vCardInfoResp = null;
			Trace.logInfo(TRACE_CONTEXT,"Smart Card thread stopped...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void notifyCardChange(boolean bStart)
	{
		if(bStart)
			startNotificationThread();
		else
			stopNotificationThread();
	}
		
	/**
	 * Does nothing if a notification thread already exists. notifyThreadStarted is set before
	 * start so that the loop condition holds.
	 */
	protected void startNotificationThread() {
		if (m_notifyThread == null)
		{
			m_notifyThread = new SCNotificationThread();
			notifyThreadStarted = true;
			m_notifyThread.start();
			Trace.logInfo(TRACE_CONTEXT,"Smart Card thread notification thread started...");
		}
	}

	// Stop the notification thread
	protected void stopNotificationThread() {
		// Together with stopThread, this ends the poll loop within about one wait(1000) period.
		bNotifyListener = false;
		if(m_notifyThread != null){
			m_notifyThread.stopThread();
		}
		m_notifyThread = null;
		Trace.logInfo(TRACE_CONTEXT,"Smart Card thread notification thread stopped...");
	}
	
	// rebuild the list of local smart card readers and notify the listeners
	public void getSmartCardList() 
	{
		try {
			// The list and reader names are reset first, so a failure part-way leaves a partial
			// list that is still published below.
			readerList.clear();
			m_SmartCardReaders = new String[0];
			
			Trace.logInfo(TRACE_CONTEXT," getSmartCardList..");
			m_cardPresentCount = 0; m_cardAbsentCount = 0; 

			// Without a context the list stays empty and m_smartCardCount becomes 0.
			if (m_scContext != null) {
				

				m_SmartCardReaders = m_scContext.ListReaders();
				for (int i = 0; i < m_SmartCardReaders.length; i++)
				{
					SmartCardReader reader = new SmartCardReader();
					reader.setDriveId(i);
					reader.setDriveName(m_SmartCardReaders[i]);
					// Only the entry at activeCardId is flagged mapped, and only while bCardMapped
					// is true.
					reader.setDriveMapped(bCardMapped && i == activeCardId);
					// check if there is a card inserted in the reader
					com.linuxnet.jpcsc.State st = m_scContext.WaitForCard(m_SmartCardReaders[i], 100);
					// WaitForCard with a 100 ms timeout returns a state only when a card is found.
					// Example: two readers with one card give present 1, absent 1 and
					// m_smartCardCount 2.
					if (st != null)
					{
						Trace.logInfo(TRACE_CONTEXT,"Smart card reader: " + m_SmartCardReaders[i] + " ATR: " + Apdu.ba2s(st.rgbAtr));
						m_cardPresentCount++; 
						reader.setDriveStatus(CardTerminals.State.CARD_PRESENT);
					}
					else
					{
						Trace.logInfo(TRACE_CONTEXT,"Smart card reader: " + m_SmartCardReaders[i] + " NO CARD IN READER");
						m_cardAbsentCount++;
						reader.setDriveStatus(CardTerminals.State.CARD_ABSENT);
					}
					readerList.add(reader);
				}

				
			}
			m_smartCardCount = readerList.size();
			bNotifyListener = true;
			// When called from observeSmartCardList, the notification thread already holds this
			// monitor, and Java monitors are reentrant.
			synchronized (notificatonObj) {
					notificatonObj.notifyAll();
			}
		} catch (Exception e) {
			Trace.logError(TRACE_CONTEXT, "Exception while getting on smart card list..." + e.toString(), e);
		}

		Trace.logInfo(TRACE_CONTEXT, "Notify Smart card List to UI");
		// Queued even after an exception, so listeners always receive the current readerList.
		cardEnableExecutor.execute(new SmartCardWorker(CARD_TASK.UPDATE_LIST));
		}

	// send the card ATR to the remote side
	protected void sendSmartCardATR(int remoteDriveId, String cardName)
	{
		byte [] data = null;
		// Connects to the reader named by activeCardNmae but reads the ATR for cardName. The
		// GET_DISK_INFO task passes the same name for both.
		if ( connectSmartCard(activeCardNmae))
		{
			try {
				com.linuxnet.jpcsc.State st = null;
				if (m_scContext != null) {
					Trace.logInfo(TRACE_CONTEXT,"sendSmartCardATR cardName::"+cardName+" remoteDriveId::"+remoteDriveId);
					st = m_scContext.WaitForCard(cardName, 100);
				}

				if (st != null)
				{
					data =  st.rgbAtr;
				}
								
				Trace.logInfo(TRACE_CONTEXT,"sendSmartCardATR length::"+data.length);
				// Reset so that the 15-second timer judges this mapping rather than an earlier
				// one.
				bXFerBlockReceived = false;
				// The ATR is sent with the remote drive index chosen from the card-info list, not
				// the local reader index.
				VCardRequest request = new VCardRequest(remoteDriveId, data);
				avspSession.getRequestManager().sendRequest(request);
			}
			catch(Exception ex)
			{
				Trace.logError(TRACE_CONTEXT, "sendSmartCardATR Failed.." + ex.toString(), ex);
				cardEnableExecutor.execute(new SmartCardWorker(CARD_TASK.MAPPING_FAILED));
				// Clears mapping state after MAPPING_FAILED is queued, so a pending timer finds
				// the card unmapped.
				bCardMapped = false; bXFerBlockReceived = false; m_smartCard = null;
			}
		}
		else
		{
			Trace.logInfo(TRACE_CONTEXT,"Mapping Failed..");
			//notify listeners on failure
			bCardMapped = false; bXFerBlockReceived = false; m_smartCard = null;
			cardEnableExecutor.execute(new SmartCardWorker(CARD_TASK.MAPPING_FAILED));
		}
	}
	
	/**
	 * driveId indexes m_SmartCardReaders from the last getSmartCardList. Example: with a card
	 * present and no info response yet, the packet thread starts and GET_DISK_INFO is queued. If
	 * an info response is already held, nothing further happens.
	 */
	public void mapSmartCard(int driveId)
	{
		bCardMapped = false;
		activeCardId = driveId;
		activeCardNmae = m_SmartCardReaders[activeCardId];
		if(isSmartCardPresent(activeCardNmae)){
			if (m_vCardInfoResp == null) {
				startSmartCardSession();    	    			
				// Runs on the executor because the task blocks for up to ten seconds waiting for
				// the remote reply.
				cardEnableExecutor.execute(new SmartCardWorker(CARD_TASK.GET_DISK_INFO));
			}
		} else {
			Trace.logInfo(TRACE_CONTEXT,"Card not yet detected...");
			cardEnableExecutor.execute(new SmartCardWorker(CARD_TASK.UPDATE_CARD_ABSENT_STATUS));
		}
	} 
    
	/**
	 * Tries exclusive access first and falls back to shared access. The result reflects whether
	 * m_smartCard is set after these attempts.
	 */
	private boolean connectSmartCard(String cardName) {
		if ( m_scContext != null)
		{
			try {
				m_smartCard = m_scContext.Connect(cardName, PCSC.SHARE_EXCLUSIVE, PCSC.PROTOCOL_T0 | PCSC.PROTOCOL_T1);
			} catch (Exception e) {
				Trace.logInfo(TRACE_CONTEXT, "Error trying to get exclusive use of the card:" + e.getMessage());
				try {
					m_smartCard = m_scContext.Connect(cardName, PCSC.SHARE_SHARED, PCSC.PROTOCOL_T0 | PCSC.PROTOCOL_T1);
				} catch (Exception e1) {
					m_smartCard = null;
					Trace.logError(TRACE_CONTEXT, "Exception in connect card." + e1.toString(), e1);
				}    					
			}
		}
		if (m_smartCard != null) {
			Trace.logInfo(TRACE_CONTEXT, "Connected card using protocol: " + (m_smartCard.getProto() == PCSC.PROTOCOL_T1 ? "T1" : "T0"));
			// turn off the automatic T=0 GET RESPONSE handling
			m_smartCard.setT0GetResponse(false);
		}
		return m_smartCard != null;
	}
    
	// reconnect smart card
	protected void reconnectSmartCard(int proto)
	{
		Trace.logInfo(TRACE_CONTEXT, "reconnectSmartCard");

		try {
			if (m_smartCard != null) {
				// Protocol 1 selects T=1 and any other value selects T=0. LEAVE_CARD reconnects
				// without resetting the card.
				if (proto == 1) {
					m_smartCard.Reconnect(PCSC.SHARE_EXCLUSIVE, PCSC.PROTOCOL_T1, PCSC.LEAVE_CARD);
				} else {
					m_smartCard.Reconnect(PCSC.SHARE_EXCLUSIVE, PCSC.PROTOCOL_T0, PCSC.LEAVE_CARD);
				}
				Trace.logInfo(TRACE_CONTEXT, "reconnectSmartCard, new proto " + m_smartCard.getProto());
			}

		} catch (Exception e) {
			Trace.logError(TRACE_CONTEXT, "reconnectSmartCard failed::" + e.toString(), e);
		}

	}	
	
	/**
	 * Presence means WaitForCard returned a state within 100 ms.
	 */
	private boolean isSmartCardPresent(String cardName) {
		com.linuxnet.jpcsc.State st = null;
		if (m_scContext != null) {
			st = m_scContext.WaitForCard(cardName, 100);
		}
		return st != null;
	}
    
	public void unMapSmartCard(int driveId)
	{
		// Always stops the packet thread before the release request is sent.
		unMapSmartCard(true);
	}
	
	private void unMapSmartCard(boolean bStopThread)
	{
		// The flags are cleared first so that a pending 15-second timer sees the card as unmapped
		// and stays silent.
		bCardMapped = false;
		bXFerBlockReceived = false;
		if (m_smartCard != null)
			m_smartCard.Disconnect(PCSC.UNPOWER_CARD);
		
		m_smartCard = null;
		// The restart path passes false because it runs on SmartCardThread, which
		// stopSmartCardSession would end.
		if(bStopThread) 
			stopSmartCardSession();
		Trace.logInfo(TRACE_CONTEXT, "Terminals:Send Release request..");
		VCardReleaseRequest request = new VCardReleaseRequest();
		avspSession.getRequestManager().sendRequest(request);
		cardEnableExecutor.execute(new SmartCardWorker(CARD_TASK.UNMAP_CARD));
	}
	
	//
	// get the next packet from the smart card queue and handle it
	//
	private void getNextSmartCardPacket() {
		Trace.logInfo(TRACE_CONTEXT,"in getNextSmartCardPacket");
		try {
			// The lock is held for the whole handling of a packet, so pushSmartCardPacket blocks
			// until the handler returns.
			synchronized (m_cardPacketList) {
				// Waits only once. An empty queue after wake-up, such as after
				// stopSmartCardSession's notifyAll, returns so the caller can re-check
				// m_stopThread.
				if (m_cardPacketList.isEmpty()) {
					m_cardPacketList.wait();
				}
				if (m_cardPacketList.size() > 0) {
					m_currentCardPacket = (AscpPacket) m_cardPacketList.remove(0);
				} else {
					System.out.println("returning from getNextSmartCardPacket cause packet list size is 0");
					return;
				}
				AscpPacket pkt = m_currentCardPacket;

				// Dispatch is by packet id, and each case casts to the class it expects.
				switch (pkt.getPacketId()) {
					case 34048: // TYPE_VCARD_INFO
						Trace.logInfo(TRACE_CONTEXT, "Received TYPE_VCARD_INFO::");
						// The GET_DISK_INFO task is polling for this field on the executor thread.
						m_vCardInfoResp = (VCardInfoResponse) pkt;
						m_DiskInfo = m_vCardInfoResp.getVCardList();
						break;
						
					case 34080: // TYPE_VCARD_XFER_BLOCK
						// Set before the transmit so the timer sees the block even if the transmit
						// fails.
						bXFerBlockReceived = true;
						VCardTransferBlock pktXferBlock = (VCardTransferBlock) pkt;
						sendBlockData(pktXferBlock.getCardID(), pktXferBlock.getAPDU());
						break;
		
					case 34096: // TYPE_VCARD_RESTART
						Trace.logInfo(TRACE_CONTEXT, "Received TYPE_VCARD_RESTART:: Unmap and map the card.");
						// unmap and map the smart card again
						unMapSmartCard(false);
						m_vCardInfoResp = null;
						// The thread is still running, so startSmartCardSession does nothing.
						// Because the info response was cleared, card info is requested again for
						// the same reader.
						mapSmartCard(activeCardId);
						break;
						
					case 34112: // TYPE_DEVICE_STATUS
						VCardStatus pktValtarexDriveStatus = (VCardStatus) pkt;
						Trace.logInfo(TRACE_CONTEXT, "DEVICE_STATUS packet");
		
						switch (pktValtarexDriveStatus.getCardStatus()) {
							case -1: // DEVICE_ERROR_UNKNOWN_CAUSE
								Trace.logInfo(TRACE_CONTEXT, " DEVICE_ERROR_UNKNOWN_CAUSE");
								if(!m_stopThread)
									fireOnSmartCardDriveStatusChange(activeCardId, activeCardNmae,false, 0, 8);
								break;
							case 2: // DEVICE_STATUS_APDU_TRANSACTION_FAILED
								Trace.logInfo(TRACE_CONTEXT, " DEVICE_STATUS_APDU_TRANSACTION_FAILED");
								fireOnSmartCardDriveStatusChange(activeCardId, activeCardNmae,true, 0, 7);
								break;
							case 3: // DEVICE_STATUS_DRIVE_ALREADY_ATTACHED
								Trace.logInfo(TRACE_CONTEXT, " DEVICE_STATUS_DRIVE_ALREADY_ATTACHED");
								fireOnSmartCardDriveStatusChange(activeCardId, activeCardNmae,false, 0, 6);
								break;
							// sendBlockData queues a status of 8 when a transmit fails, so that
							// failure also arrives here.
							case 8: // CARD_REMOVED
								Trace.logInfo(TRACE_CONTEXT, " CARD_REMOVED");
								if(!m_stopThread) 
									fireOnSmartCardDriveStatusChange(activeCardId, activeCardNmae,true, 0, 3);
								break;
							case 4: // DEVICE_STATUS_DRIVE_DISABLED
								Trace.logInfo(TRACE_CONTEXT, " DEVICE_STATUS_DRIVE_DISABLED");
								if(!m_stopThread) {
									Trace.logInfo(TRACE_CONTEXT, "Device Status disabled");
									fireOnSmartCardDriveStatusChange(activeCardId, activeCardNmae,false, 0, 5);
								}
								break;
							case 5: // DEVICE_STATUS_VCARD_REQUEST_FAILED
								Trace.logInfo(TRACE_CONTEXT, " DEVICE_STATUS_VCARD_REQUEST_FAILED");
								if(!m_stopThread) 
									fireOnSmartCardDriveStatusChange(activeCardId, activeCardNmae,false, 0, 2);
								break;
							case 0: // DEVICE_STATUS_OK
								Trace.logInfo(TRACE_CONTEXT, "DEVICE_STATUS packet: DEVICE_STATUS_OK");
								// Only the first OK after a mapping fires an event and arms the
								// timer. Repeated OKs are ignored until bCardMapped is cleared.
								if (!bCardMapped) {
									Trace.logInfo(TRACE_CONTEXT, "card mapped = false");
									Trace.logInfo(TRACE_CONTEXT, " TYPE_DEVICE_STATUS DEVICE_STATUS_OK");
									bCardMapped = true;
									fireOnSmartCardDriveStatusChange(activeCardId,activeCardNmae, bCardMapped, 6, 0);
									// TYPE_VCARD_XFER_BLOCK should come within 15 Second. 
									schedExecutor.schedule(new Runnable () {
										public void run () {
											Trace.logInfo(TRACE_CONTEXT, "Expected TYPE_VCARD_XFER_BLOCK bCardMapped::" + bCardMapped + " bXFerBlockReceived::" + bXFerBlockReceived);
											// Reports failure only if the card is still mapped and
											// no transfer block has arrived within 15 seconds.
											if (bCardMapped && !bXFerBlockReceived) {
												Trace.logInfo(TRACE_CONTEXT, "Expected TYPE_VCARD_XFER_BLOCK message is not received");
												fireOnSmartCardDriveStatusChange(activeCardId, activeCardNmae, false, 0, 2);
											}								
										}},15,TimeUnit.SECONDS);			     	    				        			
								}
		
								break;
		
							default:
								Trace.logInfo(TRACE_CONTEXT, "DEVICE_STATUS::" + pktValtarexDriveStatus.getCardStatus());
								break;
						}
						break;
							
					case 34064: { // TYPE_VCARD_SET_PROTO
						VCardSetProto rpkt = (VCardSetProto) pkt;
						Trace.logInfo(TRACE_CONTEXT, "Received TYPE_VCARD_SET_PROTO::Protocol::" + rpkt.getProtocolType());
						// Reconnects using the protocol requested by the remote side.
						reconnectSmartCard(rpkt.getProtocolType());
						break;
					}
						
					default:
						Trace.logInfo(TRACE_CONTEXT, "Packet ID::" + pkt.getPacketId());
						break;
				}
			}
		} catch (InterruptedException e) {
			// Exceptions are logged and swallowed, so the thread loop continues with the next
			// packet.
			Trace.logError(TRACE_CONTEXT,"getNextSmartCardPacket InterruptedException::" + e.getMessage(), e);
			e.printStackTrace();
		} catch (Exception e) {
			Trace.logError(TRACE_CONTEXT,"getNextSmartCardPacket Exception::" + e.getMessage(), e);
			e.printStackTrace();
		}
	}

	// send block data back to remote SmartCard
	private void sendBlockData(int remoteDriveId, byte [] data)
	{
		try
		{
			// The whole received array is sent as one APDU, and the card's reply goes back as a
			// data block for the same remote drive.
			byte [] result = m_smartCard.Transmit(data, 0, data.length);
			VCardDataBlockRequest request = new VCardDataBlockRequest(remoteDriveId, result);
			// send the response to the server
			avspSession.getRequestManager().sendRequest(request);
		}
		catch (Exception ex)
		{
			Trace.logError(TRACE_CONTEXT, "sendBlockData Error::"  + ex.toString(), ex);
			// report the card as removed
			pushSmartCardPacket(new VCardStatus(8));
			 
		}
	}
	
    /**
     * Polls the readers for changes while listing is active.
     */
    class SCNotificationThread extends Thread {
        public SCNotificationThread() {
           super("SCNotificationThread");
        	Trace.logInfo(TRACE_CONTEXT,"SCNotificationThread");
        }
    	
        /**
         * Only clears the flag. The thread exits after its current wait(1000) ends.
         */
        public void stopThread() {
        	notifyThreadStarted = false;
        }
        
    	public void run() {
    		try {
        		
        		synchronized (notificatonObj) {
        			// Waits for the first completed getSmartCardList before polling; the lock is
        			// released while waiting between polls, so getSmartCardList called from
        			// elsewhere can notify.
        			if(!bNotifyListener) 
        				notificatonObj.wait();
        			
        			// Polls once per second. wait(1000) releases the monitor and can end early on
        			// getSmartCardList's notifyAll.
        			while(bNotifyListener  && notifyThreadStarted) {
        				
        					observeSmartCardList();
        				notificatonObj.wait(1000);
        			}
        		}
    		}catch (InterruptedException e) {
    		} catch (Exception e) {
    			Trace.logError(TRACE_CONTEXT, "SmartCardThread::Exception::" + e.getMessage(), e);
    		}
    	}
    }

	class SmartCardThread extends Thread {

		public SmartCardThread() {
			super("SmartCardThread");
			Trace.logInfo(TRACE_CONTEXT,"SmartCardThread");
		}
		
		/**
		 * Sets the same flag that stopSmartCardSession sets.
		 */
		public void stopThread()
		{
			System.out.println("Smart card thread stopped");
			m_stopThread = true;
		}
		
		/**
		 * Handles one queued packet per pass until m_stopThread is set.
		 */
		public void run() {
			try
			{
				while (!m_stopThread) 
	       		{
					Trace.logInfo(TRACE_CONTEXT,"getting next smart card packet");
					getNextSmartCardPacket();
	           	}
			} 
			catch (Exception e) {
				Trace.logError(TRACE_CONTEXT,"SmartCardThread::Exception::" + e.getMessage(), e);
			}
		}
	}
		
	/**
	 * Rebuilds the list when the reader, present or absent totals differ from the last snapshot.
	 * Example: with two readers and one card, inserting a second card gives present 2 and absent
	 * 0, so getSmartCardList runs.
	 */
	private void observeSmartCardList (){
		
		try {
	    	if (m_scContext != null) {
	    		
	    		String[] readers = new String[0];
	    		readers = m_scContext.ListReaders();
	    		int presentCount = 0;
	    		int absentCount = 0;	        		
	    		
	    		if(readers.length > 0) 
	    		{
	    			for (int i = 0; i < readers.length; i++) 
	    			{
	    				com.linuxnet.jpcsc.State st = m_scContext.WaitForCard(readers[i], 100);
	    				if (st != null) presentCount++; else absentCount++;
	    			}  
	    			if(m_smartCardCount != readers.length || presentCount != m_cardPresentCount
	    					|| absentCount != m_cardAbsentCount ) {
	    				Trace.logInfo(TRACE_CONTEXT,"Smart Card count::" + readers.length + " m_cardPresentCount::" + m_cardPresentCount + " m_cardAbsentCount::" + m_cardAbsentCount );
	    				getSmartCardList();
	    			}
	    		}//notify on reader removal
	    		else if(m_smartCardCount != readers.length) {
	    			getSmartCardList(); 
	    		}
	    	}
		}catch(Exception ex) {
			Trace.logError(TRACE_CONTEXT, ex.toString(), ex);
		}  
	}
	
    public enum CARD_TASK {ENABLE_CARD,	DISBALE_CARD,UPDATE_LIST,UPDATE_CARD_ABSENT_STATUS,UNMAP_CARD,GET_DISK_INFO,MAPPING_FAILED};
    /* Runs smart card tasks and notifies the listeners */
	class SmartCardWorker implements Runnable {
		boolean bEnable = false, bUpdateList= false;
		CARD_TASK eCardTask;
		
		SmartCardWorker(CARD_TASK cardTask) {
			eCardTask = cardTask;
		}
		
		/**
		 * Each task becomes one listener notification, or for GET_DISK_INFO the whole mapping
		 * handshake.
		 */
		public void run() {
			
			Thread.currentThread().setName("SmartCardWorker");
			
			if(eCardTask == CARD_TASK.ENABLE_CARD) {
				Trace.logInfo(TRACE_CONTEXT,"SmartCardWorker - enable card task");
				fireOnSmartCardCapability(true, bNativeLibLoaded);
			}else if(eCardTask == CARD_TASK.DISBALE_CARD) {
				Trace.logInfo(TRACE_CONTEXT,"SmartCardWorker - disable card task");
				// Reports the current bEnableSmartCard, which is false after a native-library
				// failure.
				fireOnSmartCardCapability(bEnableSmartCard, bNativeLibLoaded);
			}else if(eCardTask == CARD_TASK.MAPPING_FAILED) {
				Trace.logInfo(TRACE_CONTEXT,"SmartCardWorker - mapping failed");
				fireOnSmartCardDriveStatusChange(activeCardId, activeCardNmae, false, 0, 2);
			} else if(eCardTask == CARD_TASK.UPDATE_LIST) {
        		Trace.logInfo(TRACE_CONTEXT,"SmartCardWorker -  update list called");
				fireOnSmartCardReaderListUpdate(readerList);    		
        	} else if(eCardTask == CARD_TASK.UPDATE_CARD_ABSENT_STATUS) {
				Trace.logInfo(TRACE_CONTEXT,"SmartCardWorker - update card absent status");
				fireOnSmartCardDriveStatusChange(activeCardId, activeCardNmae, false, 5, 0);
			} else if(eCardTask == CARD_TASK.UNMAP_CARD) {
				Trace.logInfo(TRACE_CONTEXT,"SmartCardWorker - unmap card");
				fireOnSmartCardDriveStatusChange(activeCardId, activeCardNmae, false, 2, 0);
				// Runs after the unmap event, so listeners receive the old reader index before it
				// changes.
				activeCardId = 0;
			} else if(eCardTask == CARD_TASK.GET_DISK_INFO) {
				Trace.logInfo(TRACE_CONTEXT,"SmartCardWorker - get disk info");
				// Polls up to ten times at one-second intervals for the response stored by the
				// packet thread. Example: a reply at 3.5 s ends the loop after the fourth sleep.
				int timeout = 10;
				VCardInfoRequest reqObj = new VCardInfoRequest();
				avspSession.getRequestManager().sendRequest(reqObj);
				while(timeout-- > 0 && m_vCardInfoResp == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				
				if (m_vCardInfoResp != null) {
		
					// find the first enabled smart card drive and send ATR
					int driveId = -1;
					// Picks the first entry whose drive type and status match the values tested
					// below. Its list index becomes the remote drive id.
					for (int i = 0; i < m_DiskInfo.size();i++) {
						VCardInfo di = m_DiskInfo.get(i);
						if (di.getDriveType() == 8 && di.getDriveStatus() == 0) {
							driveId = i;
							break;
						}
					}
					if(driveId >= 0) {
						sendSmartCardATR(driveId, activeCardNmae);
						// Fired whatever the outcome of sendSmartCardATR. A MAPPING_FAILED task
						// queued by that call runs after this task, so listeners see the failure
						// afterwards.
						fireOnSmartCardDriveStatusChange(activeCardId,activeCardNmae, true, 6, 4);
					}
					else
					{
						// With no matching drive, or no reply within the wait, the mapping fails
						// and the packet thread is stopped.
						fireOnSmartCardDriveStatusChange(activeCardId, activeCardNmae, false, 0, 8);
						stopSmartCardSession();	    				
					}
				} else {
					fireOnSmartCardDriveStatusChange(activeCardId, activeCardNmae, false, 0, 8);
					stopSmartCardSession();	    				
				}
			}
		}
	}
}
