/*
 * Login request with packet id 257 and preemption share mode turned off.
 */
package com.valtarex.kvm.avsp.message;

public class PreemptionUserLoginRequest extends UserLoginRequest
{
   public PreemptionUserLoginRequest()
   {
      setPacketId(257);
      m_hasPreemptionShareMode = false;
   }
}
