/*
 * EmptyMessage with packet id 768 and display name RequestVideoSetup.
 */
package com.valtarex.kvm.avsp.message;

public class RequestVideoSetupMessage extends EmptyMessage
{

   public RequestVideoSetupMessage()
   {
      super(768, "RequestVideoSetup");
   }

}
