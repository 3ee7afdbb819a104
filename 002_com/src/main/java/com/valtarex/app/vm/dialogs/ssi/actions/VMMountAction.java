/*
 * Menu action that opens a MountSelectedDialog, marked available, for choosing drives to mount.
 * Every invocation builds a new dialog. Any exception while building or showing it is logged
 * through Trace and does not reach the Swing event thread.
 */
package com.valtarex.app.vm.dialogs.ssi.actions;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.app.vm.dialogs.ssi.MountSelectedDialog;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.log.Trace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class VMMountAction
        extends AbstractAction {

   private static final String TRACE_CONTEXT = "VMMountAction";
   private MountSelectedDialog m_mountSelectDialog = null;
   protected ViewerMainController m_controller;
   protected VMMenuHandler             m_menuHandler;

   public VMMountAction(ViewerMainController controller, VMMenuHandler menuHandler) {
      super(AppResourceManager.get("MainMenu_VM_Mount"));
      m_controller = controller;
      m_menuHandler = menuHandler;
   }

   public void actionPerformed(ActionEvent e) {
      try {
         // Overwrites the previous dialog reference each time, so nothing carries over between
         // invocations.
         m_mountSelectDialog = new MountSelectedDialog(m_controller, m_menuHandler, true);
         m_mountSelectDialog.setAvailable(true);
         m_mountSelectDialog.setVisible(true);

      } catch (Exception ex) {
         Trace.logError(TRACE_CONTEXT, ex.getMessage(), ex);
      }
   }

}
