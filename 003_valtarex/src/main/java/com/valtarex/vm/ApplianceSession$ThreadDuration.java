/*
 * Counts, for each mapped local drive, the one-second ticks during which the session runs. About
 * once a second it walks the session's local drives and increments the m_anDuration slot given by
 * each mapped drive's mapping, under a lock object supplied by the session. Unlike the heartbeat
 * thread it does not start itself, so its creator must call start().
 */
package com.valtarex.vm;

class ApplianceSession$ThreadDuration extends Thread {

   private ApplianceSession$ThreadDuration(ApplianceSession session) {
      this.applianceSession = session;
   }

   @Override
   public void run() {
      int exitFlag = abstractJFrameVM.a_2;

      while(this.applianceSession.isSessionRunning()) {
         // Wait about one second in 100 ms steps while the session runs.
         int ticks = 10;

         // An interrupted sleep still uses up one of the ten steps when exitFlag is zero, while a
         // nonzero exitFlag leaves the wait early.
         while(this.applianceSession.isSessionRunning() && ticks-- > 0) {
            try {
               Thread.sleep(100L);
               continue;
            } catch (InterruptedException e) {
               if(exitFlag == 0) {
                  continue;
               }
            }
            break;
         }

         // Checked again so that a session which stopped during the wait is not counted.
         if(this.applianceSession.isSessionRunning()) {
            int drive = 0;

            // The drive count is read again on every pass, so a list that grows or shrinks during
            // the walk is followed.
            while(drive < ApplianceSession._access$300(this.applianceSession).getNumberLocalDrives()) {
               try {
                  if(ApplianceSession._access$300(this.applianceSession).getLocalDrive(drive).isMapped()) {
                     Object lock = ApplianceSession._access$400(this.applianceSession);
                     // The session's lock guards m_anDuration. A drive mapped to slot 2 adds 1 to
                     // m_anDuration[2] on each tick.
                     synchronized(lock) {
                        ++this.applianceSession.m_anDuration[ApplianceSession._access$300(this.applianceSession).getLocalDrive(drive).getMapping()];
                     }
                  }
               } catch (NullPointerException e) {
                  // A drive or mapping that is missing mid-walk throws here; that drive is skipped
                  // and the walk goes on.
                  ;
               }

               drive++;
               if(exitFlag != 0) {
                  break;
               }
            }
         }

         if(exitFlag != 0) {
            return;
         }
      }
   }

   /**
    * The second argument is ignored, and the call only forwards to the private constructor.
    */
   ApplianceSession$ThreadDuration(ApplianceSession session, ApplianceSession$1 unused) {
      this(session);
   }

   final ApplianceSession applianceSession;
}
