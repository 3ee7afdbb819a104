package com.valtarex.app.sharing;

import com.valtarex.app.options.AppController;
import com.valtarex.app.listener.SharingListener;
import com.valtarex.session.RemoteUser;
import com.valtarex.session.SharingOptions;

import java.util.HashMap;

import javax.swing.SwingUtilities;

/**
 * Handles sharing requests and sessions reported by the UI session.
 *
 *
 */
public class SharingManager extends SharingListener {

  protected AppController viewer = null;

  private HashMap sessions = null;

  /**
   * Create a SharingManager
   * 
   * @param viewer
   *          AppController
   */
  public SharingManager(AppController viewer) {
    this.viewer = viewer;
    sessions = new HashMap();

    this.viewer.getUISession().addListener(this);
  }

  /**
   * Start sharing
   * 
   * @param address
   *          String
   * @param requestId
   *          int
   * @param port
   *          int
   */
  @Override
  public void startSharing(String address, int requestId, int port) {
    viewer.prepareSharing();

    final SharingSession session = new SharingSession(this.viewer);
    this.sessions.put(new Integer(requestId), session);

    // create a Runnable to connect to the remote client on the EDT
    SwingUtilities.invokeLater(
        new SharingConnectTask(this, session, address, port, requestId));
  }

  /**
   * Shares request received
   * 
   * @param requestId
   *          int
   * @param user
   *          RemoteUser
   * @param userName
   *          String
   * @param address
   *          String
   * @param autoAccept
   *          boolean
   * @param sessionType
   *          int
   * @param options
   *          SharingOptions
   */
  @Override
  public void sharingRequestReceived(int requestId, RemoteUser user, String userName, String address, boolean autoAccept, int sessionType, SharingOptions options) {
    viewer.prepareSharing();

    SharingHandler handler = new SharingHandler(this.viewer);
    this.sessions.put(new Integer(requestId), handler);
    SwingUtilities.invokeLater(new SharingOfferTask(this, handler, requestId, userName, address, sessionType, options, autoAccept));
  }

  /**
   * Cancel an outstanding sharing offer.
   * 
   * @param requestId
   *          int
   */
  @Override
  public void cancelSharingOffer(int requestId) {
    Integer key = new Integer(requestId);
    SharingHandler handler = (SharingHandler)sessions.get(key);
    if(handler != null) {
      handler.cancel();
    }
    sessions.remove(key);
  }

  /**
   * Stop sharing.
   * 
   * @param requestId
   *          int
   */
  @Override
  public void stopSharing(int requestId) {
    Integer key = new Integer(requestId);
    SharingSession session = (SharingSession)sessions.get(key);
    sessions.remove(key);

    if(session != null) {
      session.stop();
    }
  }

  /**
   * Returns the sharing requests and sessions keyed by request id
   *
   * @return the sessions
   */
  protected HashMap getSessions() {
    return sessions;
  }
}
