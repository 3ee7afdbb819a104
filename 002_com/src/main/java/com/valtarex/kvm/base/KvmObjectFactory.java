package com.valtarex.kvm.base;

/**
 * <p>Title: com.valtarex.kvm - KvmObjectFactory</p>
 * <p>A object factory that can construct objects needed by the KVM plugin.</p>
 *
 */

public interface KvmObjectFactory
{
  /**
   * owner is the object the support is created for; each call can return a different instance.
   */
  KeyboardSupport getKeyboardSupport(Object owner);
  SwingMouseSupport getMouseSupport(Object owner);
}
