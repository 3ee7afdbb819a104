/*
 * Plays back recorded video by picking, for each packet, the decoder that handles it (run-length,
 * text mode, one of four DVC variants, or ASpeed JPEG) and keeping begin-of-frame and end-of-frame
 * state across calls. Each getNextPacket call first fires a frame-complete event if the previous
 * packet ended a frame, then lets the parent fetch the next packet, then sets up the decoder for
 * that packet's type. Run-length and DVC packets that come before the first begin-of-frame are
 * skipped by calling again. Listeners are told about each packet that is accepted.
 */
package com.valtarex.protocol.dvr.player;

import com.valtarex.base.event.decoder.VideoDecoder;
import com.valtarex.base.kvm.KvmSession;
import com.valtarex.base.kvm.video.VideoModel;
import com.valtarex.kvm.decoder.DefaultVideoDecoderSession;
import com.valtarex.kvm.decoder.dvc.DvcDecoder;
import com.valtarex.kvm.decoder.dvr.dvc.DvcDVRPacket;
import com.valtarex.kvm.decoder.dvr.jpeg.AspeedDVRPacket;
import com.valtarex.kvm.decoder.dvr.rle.RLEDVRPacket;
import com.valtarex.kvm.decoder.dvr.text.TextModeDVRVideoMessage;
import com.valtarex.kvm.decoder.jpeg.JpegDecoder;
import com.valtarex.kvm.decoder.rle.RLEVideoDecoder;
import com.valtarex.packet.avsp.TextModeVideoMessage;

public class DVRPlayerVideoDecoderSession extends DefaultVideoDecoderSession 
{
  private static final String TRACE_CONTEXT = "DVRPlayerVideoDecoderSession";
  
  /**
   * Stays false until a packet carrying BOF arrives or auto-detect end of frame is on; until then
   * run-length and DVC packets are dropped.
   */
  protected boolean m_firstBofSeen = false;
  protected boolean m_currentPacketIsBof; 
  /**
   * The EOF flag is held over to the next call, so the frame-complete event fires only after the
   * packet that ended the frame has been handed to its decoder.
   */
  protected boolean m_currentPacketIsEof;
  protected int m_rawDataChecksum;  
  protected int m_currentFrameNum = 0;
  protected int m_currentSequenceNum = 0;
  
  public DVRPlayerVideoDecoderSession(KvmSession session)
  {
    super(session);
    
    pauseSession();
  }
  
  
  @Override
  public void getNextPacket() {
	  
	  
    VideoModel videoModel = m_kvmSession.getVideoModel();
    
    // if we have a pending EOF mark to do for the previous packet... do it now
    if(m_currentPacket != null && m_currentPacketIsEof)
    {
      if (m_currentPacket instanceof RLEDVRPacket) 
      {
        // Run-length packets of type 1 or 8 and blank text messages cancel the pending EOF, so no
        // frame-complete event is fired for them.
        if(((RLEDVRPacket)m_currentPacket).getPacketType() == 1 
            || ((RLEDVRPacket)m_currentPacket).getPacketType() == 8)
          m_currentPacketIsEof = false;
      }
      else if(m_currentPacket instanceof TextModeDVRVideoMessage)
      {        
        // blank message has no frame buffer for us to write too.  
        if (((TextModeDVRVideoMessage)m_currentPacket).isBlankMessage())
        {
          m_currentPacketIsEof = false;
        }
      }
      
      if (m_currentPacketIsEof)
      {
        // The timestamp passed is the one stored when the frame's BOF packet arrived, so the event
        // carries the frame's start time.
        videoModel.fireFrameCompleteAction(m_currentPacketTimestamp);

        if(m_rawDataChecksum != 0)
        {
        }
      }
    }
    
    // run our parent implementation first
    super.getNextPacket();
    
    // check the current packet type
    if(m_currentPacket instanceof RLEDVRPacket)
    {
      RLEDVRPacket packet = (RLEDVRPacket)m_currentPacket;
    
      int packetType = packet.getType();
      // Only these two type codes switch to the run-length decoder; any other run-length packet
      // keeps the current decoder, which is then cast to RLEVideoDecoder below.
      if(packetType == 34315
          || packetType == 139)
      {
        ((DVRPlayerKVMSession)m_kvmSession).getRunLengthDecoder().setActive();
        m_activeDecoder = ((DVRPlayerKVMSession)m_kvmSession).getRunLengthDecoder();
      }
           
      if(((RLEDVRPacket)m_currentPacket).isBOF())
      {
        m_currentPacketTimestamp = ((RLEDVRPacket)m_currentPacket).getAbsoluteTime();
      }
      
      // With auto-detect on, the packet's flags are not copied, so the previous flag values carry
      // over, and the BOF gate is opened at once.
      if (!m_kvmSession.getVideoModel().isAutoDetectEndOfFrameEnabled())
      {
        m_currentPacketIsBof = packet.isBOF();
        m_currentPacketIsEof = packet.isEOF();
      }
      else
      {
        m_firstBofSeen = true;
      }
      
      // Both counters start again from zero for every run-length or DVC packet.
      m_currentFrameNum = 0;
      m_currentSequenceNum = 0;      
      ((RLEVideoDecoder)m_activeDecoder).setupForNewPacket(m_currentPacket, m_currentPacketIsBof, m_currentPacketIsEof);
     
      // before we process this packet we must have a BOF, so if there hasn't been
      // one yet or this is a packet without a BOF, then skip
      if(!m_firstBofSeen && !m_currentPacketIsBof)
      {
        // For each skipped packet this recursion adds a stack frame and runs the pending EOF check
        // again; only the inner call that accepts a packet fires the new-packet event.
        getNextPacket();
        return;
      }
      else if(m_currentPacketIsBof)
      {
        m_firstBofSeen = true;
      }
    }
    else if (m_currentPacket instanceof TextModeDVRVideoMessage)
    {
      if(((TextModeDVRVideoMessage)m_currentPacket).isBOF())
      {
        m_currentPacketTimestamp = ((TextModeDVRVideoMessage)m_currentPacket).getAbsoluteTime();
      }
      
      m_rawDataChecksum = 0;
      
      // modechanged is cleared for every text packet and set only on a switch into text mode, e.g.
      // the first text packet after graphics packets.
      videoModel.setProperty("modechanged", falseB);
      String mode = (String)videoModel.getProperty("mode", null);
      if(mode == null || !mode.equalsIgnoreCase("textmode"))
      {
        videoModel.setProperty("mode", "textmode");
        videoModel.setProperty("modechanged", trueB);
        ((DVRPlayerKVMSession)m_kvmSession).getTextModeDecoder().setMode(2);
      }
        
      // make the default textmode decoder active
      m_activeDecoder = ((DVRPlayerKVMSession)m_kvmSession).getTextModeDecoder();
      TextModeVideoMessage packet = (TextModeVideoMessage) m_currentPacket;
      
      // remember once the first BOF has been seen
      if (!m_firstBofSeen && packet.isBOF())         
      {          
          // Text packets are never skipped, even before the first BOF; they only open the gate.
          m_firstBofSeen = true;       
      }
      
      m_currentPacketIsBof = packet.isBOF();
      m_currentPacketIsEof = packet.isEOF();
    }
    else if(m_currentPacket instanceof DvcDVRPacket)
    {      
      // Text mode is left by overwriting the mode property, but modechanged is not updated on this
      // path.
      videoModel.setProperty("mode", "graphicsmode");      
      ((DVRPlayerKVMSession)m_kvmSession).getTextModeDecoder().setMode(1);
      
      DvcDVRPacket dvcPacket = (DvcDVRPacket)m_currentPacket;
      
      // A DVC type outside 0 to 3 keeps the current decoder; on a real change the old decoder is
      // disabled before the new one is enabled.
      VideoDecoder newDecoder = m_activeDecoder;
      switch(dvcPacket.getDvcType()) {  
          case 0:
              newDecoder =  ((DVRPlayerKVMSession)m_kvmSession).getDvc15Decoder();
              break;
          case 1:
              newDecoder =  ((DVRPlayerKVMSession)m_kvmSession).getDvc7Decoder();
              break;
          case 2:
              newDecoder =  ((DVRPlayerKVMSession)m_kvmSession).getDvc7GrayDecoder();
              break;
          case 3:
              newDecoder =  ((DVRPlayerKVMSession)m_kvmSession).getDvc23Decoder();
      }
      
      if(newDecoder != m_activeDecoder)
      {
        m_activeDecoder.setEnabled(false);
        m_activeDecoder = newDecoder;
        m_activeDecoder.setEnabled(true);
      }
      
      if(!m_kvmSession.getVideoModel().isAutoDetectEndOfFrameEnabled())
      {
        m_currentPacketIsBof = dvcPacket.getIsBOF();
        m_currentPacketIsEof = dvcPacket.getIsEOF();
      }
      else
      {
        m_firstBofSeen = true;
      }
      
      m_currentFrameNum = 0;
      m_currentSequenceNum = 0;      
      
      if(((DvcDVRPacket)m_currentPacket).isBOF())
      {
        m_currentPacketTimestamp = ((DvcDVRPacket)m_currentPacket).getAbsoluteTime();
      }
      
      ((DvcDecoder)m_activeDecoder).setupForNewPacket(m_currentPacket, m_currentPacketIsBof, m_currentPacketIsEof);
      
      // before we process this packet we must have a BOF, so if there hasn't been
      // one yet or this is a packet without a BOF, then skip
      if(!m_firstBofSeen && !m_currentPacketIsBof)
      {
        getNextPacket();
        return;
      }
      else if(m_currentPacketIsBof)
      {
        m_firstBofSeen = true;
      }      
    }
    
    else if(m_currentPacket instanceof AspeedDVRPacket)
    {      
      // The ASpeed path never skips packets. Its decoder reports its own frame ends, so a pending
      // EOF from an earlier packet is cleared.
      m_currentPacketIsEof = false;
      videoModel.setProperty("mode", "graphicsmode");      
      ((DVRPlayerKVMSession)m_kvmSession).getTextModeDecoder().setMode(1);
      
      // make the ASpeed decoder active
      m_activeDecoder = ((DVRPlayerKVMSession)m_kvmSession).getASpeedDecoder();
      
      AspeedDVRPacket aspeedPacket = (AspeedDVRPacket) m_currentPacket;
      JpegDecoder decoder = (JpegDecoder) m_activeDecoder;     
      
      if(((AspeedDVRPacket)m_currentPacket).isBOF())
      {
        m_currentPacketTimestamp = ((AspeedDVRPacket)m_currentPacket).getAbsoluteTime();
      }
      
      // All frame geometry, compression selectors, data and cursor state come from the packet in a
      // single call, and this happens whether or not a BOF has been seen.
      decoder.initialize(aspeedPacket.getWidth(), aspeedPacket.getHeight(), aspeedPacket.getCompressionMode(), aspeedPacket.getYSelector(),
          aspeedPacket.getUVSelector(), aspeedPacket.getVideoData(), aspeedPacket.getVideoDataLength(), aspeedPacket

          .getCursorIndex(), aspeedPacket.getCursorX(), aspeedPacket.getCursorY(), aspeedPacket
          .getCursorBitmapXOffset(), aspeedPacket.getCursorBitmapYOffset(), aspeedPacket.isVideoFaulty());
    } 
    else
    {
      // An unsupported packet still reaches the new-packet event below with no decoder set up for
      // it.
      System.out.println("Not Supported packet");
    }
    
    // fire packet changed event
    fireNewPacketReceived();
  }
}
