package com.valtarex.kvm.base;

import java.io.IOException;

/**
 * <p>Title: com.valtarex.kvm.base - KVMTransport</p>
 * <p>Interface declaring methods for a transport layer for KVM messages.</p>
 *
 */

public interface KVMTransport
{
  /**
   * Sends one whole message; a failure is reported as IOException.
   */
  public void send(byte[] data) throws IOException;
}
