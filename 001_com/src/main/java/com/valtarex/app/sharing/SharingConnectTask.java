package com.valtarex.app.sharing;

import com.valtarex.session.SharingResponse;
import com.valtarex.util.Logger;

/**
 * Connects to the remote client in order to create a sharing session.
 * <p>
 * Runs on the EDT.
 * </p>
 *
 */
class SharingConnectTask implements Runnable {

  final SharingSession session;

  final String host;

  final int port;

  final int requestId;

  final SharingManager manager;

  /**
   * Constructs SharingConnectTask used to create a new sharing session
   *
   * @param manager the reference to SharingManager
   * @param session the SharingSession used to create the socket connection
   * @param host the host used to connect to for the sharing session
   * @param port the port used to connect to for the sharing session
   * @param requestId the requestId of the sharing session
   */
  SharingConnectTask(SharingManager manager, SharingSession session, String host, int port, int requestId) {
    this.manager = manager;
    this.session = session;
    this.host = host;
    this.port = port;
    this.requestId = requestId;
  }

  @Override
  public void run() {
    // establish the sharing session
    SharingResponse response = session.connect(this.host, this.port);

    Logger.log(tag, Integer.valueOf(1));

    // notify the client of the startup response
    this.manager.viewer.getClientViewer().handleSharingResponse(this.requestId, response);
  }

  private static final String tag;

  static {
    char[] chars = "".toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 46;
          break;
        case 1:
          key = 125;
          break;
        case 2:
          key = 123;
          break;
        case 3:
          key = 62;
          break;
        default:
          key = 33;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    tag = new String(chars).intern();
  }

}
