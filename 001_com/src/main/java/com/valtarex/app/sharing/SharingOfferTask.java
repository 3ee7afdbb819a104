package com.valtarex.app.sharing;

import com.valtarex.session.SharingOptions;

/**
 * Shows the SharingHandler to the user asking them to accept the sharing session.
 * <p>
 * Runs on the EDT.
 * </p>
 *
 */
class SharingOfferTask implements Runnable {

  final SharingHandler handler;

  final int requestId;

  final String user;

  final String address;

  final int sessionType;

  final SharingOptions options;

  final boolean autoAccept;

  final SharingManager manager;

  /**
   * Constructs SharingOfferTask used to ask the user if they want to accept a sharing session
   *
   * @param manager The reference to SharingManager
   * @param handler the object handling the request
   * @param requestId the requestId of the sharing session
   * @param user the user requesting the sharing session
   * @param address the address of the user requesting the sharing session
   * @param sessionType the type of sharing session
   * @param options the sharing options
   * @param autoAccept true if the request can be auto accepted
   */
  SharingOfferTask(SharingManager manager, SharingHandler handler, int requestId, String user, String address, int sessionType, SharingOptions options, boolean autoAccept) {
    this.manager = manager;
    this.handler = handler;
    this.requestId = requestId;
    this.user = user;
    this.address = address;
    this.sessionType = sessionType;
    this.options = options;
    this.autoAccept = autoAccept;
  }

  @Override
  public void run() {
    handler.showRequest(this.requestId, this.user, this.address, this.sessionType, this.options, this.autoAccept);
  }
}
