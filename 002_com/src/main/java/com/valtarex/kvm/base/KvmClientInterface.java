package com.valtarex.kvm.base;

/**
 * <p>Title: com.valtarex.kvm - KvmClientInterface</p>
 * <p>An interface defining the minimum set of functions that are needed for an object to act
 * as a KVM Client</p>
 *
 */

public interface KvmClientInterface
{
  /** 
   * Get the KVMSession
   * @return a KVMSession
   */
  public KvmSession getKvmSession();
}
