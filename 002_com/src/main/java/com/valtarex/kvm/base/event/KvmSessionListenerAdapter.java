/*
 * Implements every KvmSessionListener callback, propertyChange included, with an empty body. A
 * subclass can then override only the events it cares about, and every other event is ignored.
 */
package com.valtarex.kvm.base.event;

import com.valtarex.kvm.base.KeyboardSupport;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.SwingMouseSupport;
import com.valtarex.kvm.base.VideoDecoder;

import java.beans.PropertyChangeEvent;

public class KvmSessionListenerAdapter implements KvmSessionListener {
  public KvmSessionListenerAdapter() {
  }
	public void sessionStarted(KvmSession session) {
  }
	public void sessionStopped(KvmSession session) {

  }
	public void sessionPaused(KvmSession session) {
		
	}
	public void sessionStopping(KvmSession session) {
		
	}
  public void sessionIOComponentSet(KvmSession session) {
  }
  public void videoStarted(KvmSession session) {
  }
  public void videoDecoderAdded(KvmSession session, VideoDecoder decoder) {
  }
  public void videoDecoderRemoved(KvmSession session, VideoDecoder decoder) {
  }
  public void keyboardSupportSet(KvmSession session,
                          KeyboardSupport oldKeyboard, KeyboardSupport newKeyboard) {
  }
  public void mouseSupportSet(KvmSession session,
                       SwingMouseSupport oldMouse, SwingMouseSupport newMouse) {
  }
  /**
   * Keeps the interface's new-then-old parameter order, so an override must read the first boolean
   * as the new state.
   */
  public void focusStateChanged(KvmSession session, boolean newFocusState,
                                 boolean oldFocusState) {
  }

  public void connectionClosed(KvmSession session) {
  }

  /**
   * Empty as well, so property change events are dropped unless a subclass overrides this.
   */
  public void propertyChange(PropertyChangeEvent pe) {
  }
}
