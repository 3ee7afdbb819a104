/*
 * Shows the given component and asks NativeKVM for its native window id, keeping the result for
 * getWindowId.
 */
package com.valtarex.kvm.nativekeyboard;

import com.valtarex.util.log.Trace;

import java.awt.Component;

class WindowIdRunnable implements Runnable
{
   protected long m_windowId;
   protected Component m_component;
   
   WindowIdRunnable(Component c)
   {
      // Minus one means no id has been fetched yet; it stays so until run completes.
      m_windowId = -1;
      m_component = c;
   }
   
   public void run()
   {
      Trace.logInfo(TRACE_CONTEXT, 
            " WindowIdRunnable starting.");
      
      // addNotify creates the native peer when the component is not yet displayable, before the
      // window id is read.
      if (!m_component.isDisplayable())
         m_component.addNotify();
      m_component.setVisible(true);
      m_windowId = NativeKVM.getWindowId(m_component);
      Trace.logInfo(TRACE_CONTEXT, 
            " WindowIdRunnable result: " + m_windowId);
   }
   
   public long getWindowId()
   {
      return m_windowId;
   }
   
   private final static String TRACE_CONTEXT = "WindowIdRunnable";
}
