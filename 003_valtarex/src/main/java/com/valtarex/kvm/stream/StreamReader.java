/*
 * Runs a background thread that reads frames from a StreamSession's reader and adds each read
 * count to the session's frame and byte totals. The session's state code chooses the work for each
 * pass: read continuously, sleep in wait() while paused with nothing queued, or serve queued frame
 * and seek requests while paused. shutdown() sets the stop flag and the stopped state, wakes any
 * wait on this object and interrupts the thread. Every exit from the loop closes the reader and
 * calls fireStopped() on the session.
 */
package com.valtarex.kvm.stream;

import com.valtarex.util.StreamMode;
import com.valtarex.util.log.Log;

class StreamReader
    extends Thread {

  /**
   * Guard for run()'s loop, set only by shutdown().
   */
  boolean stopRequested = false;
  final StreamSession session;

  public StreamReader(StreamSession session) {
    super(popNaturalsMooingForTheirKeysUnseaming[0]);
    this.session = session;
  }

  /**
   * The flag and state are set before notifyAll() so a thread that wakes sees them and leaves.
   * interrupt() also breaks a blocking wait or read, and the resulting exception passes through
   * run()'s catch block.
   */
  public void shutdown() {
    this.stopRequested = true;
    session.state = 102;
    synchronized (this) {
      notifyAll();
    }
    this.interrupt();
  }

  private static final String[] popNaturalsMooingForTheirKeysUnseaming;

  // Session states: 101 reading continuously, 102 stopped, 103 paused
  @Override
  public void run() {
    boolean enabled = Flags.enabled;
    Log.print(popNaturalsMooingForTheirKeysUnseaming[3], popNaturalsMooingForTheirKeysUnseaming[1]);

    int read;
    int bandwidthAdjustedArchiveReadCount;

    // The reader is opened once before the loop, and every pass still checks it for null.
    session.reopenReader();
    while (!stopRequested) {
      try {
        // The thread sleeps only when paused with no queued frames or seeks. Another call to
        // notifyAll() on this object, such as the one in shutdown(), wakes it.
        if (session.state == 103 && session.pendingFrames == 0 && session.pendingSeeks == 0) {
          synchronized (this) {
            wait();
          }
        }

        if (session.reader == null) {
          // No reader yet; stay paused
          session.state = 103;
          if (!enabled)
            continue;
        }

        if (session.state == 101) {
          read = session.reader.read();

          // A result of -4 reopens the reader.
          if (read == -4) {
            session.reopenReader();
            if (!enabled)
              continue;
          }

          // A result of -1 is logged, a live stream's connection is restarted, and the reader is
          // reopened.
          if (read == -1) {
            Log.print(popNaturalsMooingForTheirKeysUnseaming[3],
                popNaturalsMooingForTheirKeysUnseaming[2] + read);

            if (session.mode == StreamMode.LIVE) {
              session.connection.restart();
            }
            session.reopenReader();
            if (enabled) {
              session.frameCount += read;
              session.byteCount += read * session.reader.getFrameSize();
            }
          } else {
            session.frameCount += read;
            session.byteCount += read * session.reader.getFrameSize();
          }
          if (!enabled)
            continue;
        }

        // When paused with queued requests, the queued frame count is drained, that many frames
        // are read, and reading goes on while seeks are pending. Once both counts are zero, the
        // current frame is shown and the display is refreshed.
        if (session.state == 103 && (session.pendingFrames > 0 || session.pendingSeeks > 0)) {
          bandwidthAdjustedArchiveReadCount = 0;
          while (true) {
            synchronized (this) {
              // Reading and clearing the count in one synchronized block moves the queued total
              // into the local counter in a single step.
              bandwidthAdjustedArchiveReadCount += session.pendingFrames;
              session.pendingFrames = 0;
            }

            if (bandwidthAdjustedArchiveReadCount == 0 && session.pendingSeeks == 0) {
              session.showFrame(session.reader);
              session.reader.getDisplay().refresh();
              break;
            }

            // Read the requested frames
            while (bandwidthAdjustedArchiveReadCount > 0) {
              read = session.reader.read();
              bandwidthAdjustedArchiveReadCount--;
              if (read == -4) {
                session.reopenReader();
                if (enabled) {
                  session.frameCount += read;
                  session.byteCount += read * session.reader.getFrameSize();
                }
              } else {
                session.frameCount += read;
                session.byteCount += read * session.reader.getFrameSize();
              }
              if (enabled) {
                break;
              }
            }

            // This loop never lowers pendingSeeks itself, so it runs until something else changes
            // the count.
            while (session.pendingSeeks > 0) {
              read = session.reader.read();

              if (read == -4) {
                session.reopenReader();
                if (!enabled) {
                  continue;
                }
              }

              session.frameCount += read;
              session.byteCount += read * session.reader.getFrameSize();
            }
          }
        }
        continue;
      } catch (Throwable throwable) {
        // Any failure, including the interrupt from shutdown(), is printed and passed to
        // handleError(). Its result, together with the flag, decides whether the loop resumes or
        // ends.
        throwable.printStackTrace();
        if (session.handleError(throwable) && !enabled)
          continue;
      }
      break;
    }

    // This cleanup runs however the loop ends: the state is set to stopped, the reader is closed,
    // then fireStopped() is called.
    session.state = 102;
    session.closeReader();
    session.fireStopped();
  }

  static {
    // XOR-decode the string constants
    String[] strProtector = new String[4];
    String[] encoded = {"", "", "", ""};
    for (int k = 0; k < encoded.length; k++) {
      char[] chars = encoded[k].toCharArray();
      for (int n = 0; n < chars.length; n++) {
        int key;
        switch (n % 5) {
          case 0:
            key = 39;
            break;
          case 1:
            key = 115;
            break;
          case 2:
            key = 102;
            break;
          case 3:
            key = 110;
            break;
          default:
            key = 76;
            break;
        }
        chars[n] = (char) (chars[n] ^ key);
      }
      strProtector[k] = new String(chars).intern();
    }

    popNaturalsMooingForTheirKeysUnseaming = strProtector;
  }
}
