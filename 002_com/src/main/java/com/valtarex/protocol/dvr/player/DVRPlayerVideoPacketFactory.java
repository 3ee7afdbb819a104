package com.valtarex.protocol.dvr.player;

import com.valtarex.base.kvm.KvmSession;
import com.valtarex.base.kvm.video.VideoPacketFactory;
import com.valtarex.kvm.decoder.dvc.DVCCapturePacket;
import com.valtarex.kvm.decoder.dvr.dvc.DVCVideoStoppedDVRPacket;
import com.valtarex.kvm.decoder.dvr.dvc.DvcDVRPacket;
import com.valtarex.kvm.decoder.dvr.jpeg.AspeedDVRPacket;
import com.valtarex.kvm.decoder.dvr.jpeg.AspeedVideoStoppedDVRPacket;
import com.valtarex.kvm.decoder.dvr.rle.RLEDVRPacket;
import com.valtarex.kvm.decoder.dvr.text.ColorPaletteTextDVRMessage;
import com.valtarex.kvm.decoder.dvr.text.FontTableTextDVRMessage;
import com.valtarex.kvm.decoder.dvr.text.TextModeDVRVideoMessage;
import com.valtarex.kvm.decoder.jpeg.JpegVideoCapturePacket;
import com.valtarex.packet.avsp.RLEVideoMessage;
import com.valtarex.packet.avsp.TextModeVideoMessage;
import com.valtarex.packet.kvm.VideoPacket;
import com.valtarex.util.log.Trace;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pooled VideoPacket factory. Each supported class gets a fixed pool of instances that callers
 * borrow and return.
 */
public class DVRPlayerVideoPacketFactory implements VideoPacketFactory
{
  private static final String TRACE_CONTEXT = "DVRVideoPacketFactory";
  
  protected HashMap m_packetCacheMap = new HashMap();
  protected KvmSession m_kvmSession;
  
  public DVRPlayerVideoPacketFactory(KvmSession kvmSession)
  {
    m_kvmSession = kvmSession;
    
    init();
  }
  
  private void init()
  {
    Class[] supportedPacketTypes = new Class[]
    {
        TextModeVideoMessage.class,
        DVCCapturePacket.class,
        RLEVideoMessage.class,
        JpegVideoCapturePacket.class, 
        RLEDVRPacket.class,
        DvcDVRPacket.class,
        AspeedDVRPacket.class,
        DVCVideoStoppedDVRPacket.class,
        AspeedVideoStoppedDVRPacket.class,
        ColorPaletteTextDVRMessage.class,
        FontTableTextDVRMessage.class,
        TextModeDVRVideoMessage.class
    };

    // create an array list and 10 videopackets of each class type 
    //   and store them in the hash
    for(int i = 0; i < supportedPacketTypes.length; i++)
    {
      ArrayList cache = new ArrayList();
      // The list is registered before instances are created. If creation fails, the type stays
      // supported but its pool is empty or partly filled.
      m_packetCacheMap.put(supportedPacketTypes[i], cache);
      
      try
      {
        // create 10 instances of each class
        for(int j = 0; j < 10; j++)
        {
          // Each packet class needs an accessible no-argument constructor. If one fails, creation
          // stops for that class only.
          cache.add(supportedPacketTypes[i].newInstance());
        }
      }
      catch(Exception e)
      {
        // we can't create any instances of the specified packet type
        Trace.logInfo(TRACE_CONTEXT, " Unable to create packet type: " + supportedPacketTypes[i].getName());
      }
    }
  }
  
  /**
   * Returns a VideoPacket instance of the specified type that the caller can
   * process and then release back into the factory.
   * 
   * This method will block until a packet of the specified type is available.
   * 
   * @param packetType  class type of the video packet
   * 
   * @return an instance of the requested VideoPacket type
   */
  public synchronized VideoPacket newVideoPacket(Class packetType)
  {
    ArrayList cache = (ArrayList)m_packetCacheMap.get(packetType);
    if(cache == null)
    {
      // Classes outside the supported list are rejected, not created on demand.
      throw new RuntimeException("Video packet factory does not support thhe specified packet type: " + packetType.getName());
    }
    
    VideoPacket packet = null;
    if(!cache.isEmpty())
    {
      packet = (VideoPacket)cache.remove(0);
    }
    else
    {
      // The wait runs in a loop because notifyAll wakes waiters for every type and another thread
      // may take the packet first. Interrupts are swallowed, so an interrupted caller keeps
      // waiting.
      while(cache.isEmpty())
      {
        try
        {
          wait();
        }
        catch(InterruptedException ie) { }
      }
      
      packet = (VideoPacket)cache.remove(0);
    }
    
    return packet;
  }
  
  /**
   * Called when a packet is no longer needed.
   * 
   * @param packet the packet to return to the cache
   */
  public synchronized void videoPacketReleased(VideoPacket packet)
  {
    // The lookup uses the exact runtime class, so a subclass instance is rejected. Releasing the
    // same packet twice puts it into the pool twice.
    ArrayList cache = (ArrayList)m_packetCacheMap.get(packet.getClass());
    if(cache == null)
    {
      throw new RuntimeException("Video packet factory does not support thhe specified packet type: " + packet.getClass().getName());
    }
    
    // add the packet to the cache and notify anyone waiting for that
    //  packet type to be released.
    cache.add(packet);
    
    // notifyAll is used rather than notify because waiters for different packet types share this
    // one monitor.
    notifyAll();
  }
}
