/*
 * Keeps a session link alive in the background. While the session reports that it is running, the
 * thread wakes every 100 ms. Once more than ten seconds have passed since a timestamp held by the
 * session, it takes a free buffer from the session's available queue, shapes it into a 12-byte
 * packet of message type 1024, and puts it on the session's output queue. Both queues and the
 * timestamp belong to the shared session, and this thread only reads the timestamp.
 */
package com.valtarex.vm;

import com.valtarex.lib.a.b;

class ApplianceSession$ThreadDSSendHeartbeat extends Thread {

   /**
    * Starts itself. The session field is assigned before start() so run() never sees it null, and
    * priority 1 is Thread.MIN_PRIORITY.
    */
   ApplianceSession$ThreadDSSendHeartbeat(ApplianceSession session) {
      super(strings[0]);
      this.applianceSession = session;
      this.setPriority(1);
      this.start();
   }

   @Override
   public void run() {
      // Read once before the loop. Any nonzero value ends the loop after its first pass, while
      // zero leaves the session's running check in sole control.
      int exitFlag = abstractJFrameVM.a_2;

      while(ApplianceSession._access$900(this.applianceSession)) {
         long now = System.currentTimeMillis();
         // The comparison is strict: with a timestamp of 14000 and now at 24000 the gap is exactly
         // 10000 and nothing is sent, but at 24001 a packet goes out. This loop never updates the
         // timestamp.
         if(now - ApplianceSession._access$1300(this.applianceSession) > 10000L) {
            try {
               // The buffer comes from the shared pool and is handed on to the output queue. Its
               // used length is set to 12 before wrapping, so the packet and the queue see a
               // 12-byte message.
               DSData data = this.applianceSession.m_queueAvailable.getData();
               data.setUsedLength(12);
               PacketAVMP packet = new PacketAVMP(data);
               packet.setMessageType(1024, 12);
               this.applianceSession.m_queueOutput.put(packet.getData());
               b.a(strings[1], strings[2]);
            } catch (Exception e) {
               // Any failure while building or queueing is passed to b.a together with the
               // exception, and the loop keeps running, so the heartbeat is tried again on a later
               // 100 ms pass.
               b.a(strings[1], strings[3] + e.getMessage(), e);
            }
         }

         try {
            sleep(100L);
         } catch (InterruptedException e) {
            // An interrupt only cuts the sleep short and does not stop the thread.
            ;
         }

         if(exitFlag != 0) {
            break;
         }
      }

   }

   /**
    * Entry 0 is the thread name, and entries 1 to 3 are passed to b.a.
    */
   private static final String[] strings;


   final ApplianceSession applianceSession;


   // Decodes the obfuscated string table.
   static {
      String[] decoded = new String[4];
      String[] current = decoded;
      int index = 0;
      String chunk = "";
      int state = -1;
      outer:
      while (true) {
         int prevState = state;
         char[] chars = chunk.toCharArray();
         int length = chars.length;
         int pos = 0;
         int end = length;
         char[] chars1 = chars;
         int flag;
         if (length <= 1) {
            flag = 0;
         } else {
            flag = 1;
         }
         while (true) {
            if (flag == 0) {
               char[] chars2 = chars1;
               int idx = pos;
               while (true) {
                  char ch = chars2[idx];
                  int key;
                  switch (pos % 5) {
                     case 0:
                        key = 76;
                        break;
                     case 1:
                        key = 114;
                        break;
                     case 2:
                        key = 47;
                        break;
                     case 3:
                        key = 48;
                        break;
                     default:
                        key = 103;
                        break;
                  }
                  chars2[idx] = (char) (ch ^ key);
                  pos++;
                  if ((end = end) != 0) {
                     break;
                  }
                  chars2 = chars1;
                  idx = end;
               }
               flag = 1;
               continue;
            }
            if ((end = end) <= pos) {
               String str = new String(chars1).intern();
               int idx = end;
               switch (prevState) {
                  case 0:
                     current[index] = str;
                     current = decoded;
                     index = 2;
                     chunk = "";
                     state = 1;
                     continue outer;
                  case 1:
                     current[index] = str;
                     current = decoded;
                     index = 3;
                     chunk = "";
                     state = 2;
                     continue outer;
                  case 2:
                     current[index] = str;
                     strings = decoded;
                     break outer;
                  default:
                     current[index] = str;
                     current = decoded;
                     index = 1;
                     chunk = "";
                     state = 0;
                     continue outer;
               }
            }
            flag = 0;
         }
      }
   }


}
