/*
 * Declares the keyboard support that a client attaches to a session and a video panel, covering
 * setup, passthrough, enabling, accessibility and a load-failure flag that callers can set and
 * read.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.util.LogAgentInterface;

public interface KeyboardSupport
{
  public static final String MAC_MESSAGE_DISPLAYED = "MAC_MESSAGE_DISPLAYED";

  public void setup(KvmSession kvmSession, VideoPanel videoPanel);

  public void setKVMSession(KvmSession kvmSession);

  public void setupVideoPanel(VideoPanel videoPanel, LogAgentInterface log);

  public void unregister();

  public void setPassthroughEnabled(VideoPanel vidpanel, boolean enable);

  public void setEnabled(boolean isEnabled);

  public boolean isKeyboardAccessible();

  public boolean didLoadFail();

  public void setLoadFail(boolean fail);

  public boolean isPassthroughEnabled();
}
