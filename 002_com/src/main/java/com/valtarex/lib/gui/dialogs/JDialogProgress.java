package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Non-modal progress dialog with a status label, a progress bar and a Cancel button. Work code
 * polls checkCancelButton or registers listeners.
 */
public class JDialogProgress extends JDialogCentered
{
   static final ResourceManager res = ResourceManager.getManager(System.getProperty("ResourceFile", "com.valtarex.vm.Res"));

   JPanel panelControls = new JPanel();
   JWrappingLabel jWrappingLabelStatus = new JWrappingLabel();
   JProgressBar jProgressBar1 = new JProgressBar();
   JButton jButtonCancel = new JButton();

   GridBagLayout gridBagLayout1 = new GridBagLayout();

   private String m_szTitle = res.getString("JDialogProgress_In_Progress");
   private boolean m_bCancel = false;
   private boolean m_bParentDisabled = false;
   private int m_nLower = 0;
   private int m_nUpper = 100;
   private int m_nStep = 1;
   private int m_nValue = 0;

   /**
    * Listeners notified when the cancel button is pressed or, for dialogs with
    * a Dialog parent, when the window is closed. The ActionEvent is null in the
    * latter case.
    */
   protected Vector m_vListenerList = new Vector();

   /**
    * Construct the dialog
    */
   public JDialogProgress(Frame parent, String szTitle)
   {
      this(parent, szTitle, false);
   }

   public JDialogProgress(Frame parent, String szTitle, boolean modal)
   {
      super(parent, szTitle, modal);
      try
      {
         jbInit();
         pack();
         // Modality is always cleared after construction, whatever was passed, so showing the
         // dialog never blocks the caller.
         this.setModal(false);
         this.setResizable(false);
         m_bCancel = false;
         jButtonCancel.requestFocus();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public JDialogProgress(Dialog parent, String szTitle)
   {
      this(parent, szTitle, false);
   }

   public JDialogProgress(Dialog parent, String szTitle, boolean modal)
   {
      super(parent, szTitle, modal);

      try
      {
         jbInit();
         pack();
         this.setModal(false);
         this.setResizable(false);
         m_bCancel = false;
         jButtonCancel.requestFocus();
         // Only Dialog-parented instances treat a window close as a cancel. Listeners then receive
         // a null event.
         this.addWindowListener(new WindowAdapter()
         {
            public void windowClosing(WindowEvent e)
            {
               m_bCancel = true;
               fireCancelButtonPressed(null);
            }
         });
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }

   }

   public JDialogProgress()
   {
      // With no parent, the Dialog constructor is used, so a window close also counts as a cancel.
      this((Dialog) null, "", false);
   }

   /**
    * Component initialization
    * 
    * @throws java.lang.Exception
    */
   void jbInit() throws Exception
   {
      panelControls.setLayout(gridBagLayout1);
      jButtonCancel.setText(res.getString("JDialogProgress_Cancel"));
      jButtonCancel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButtonCancel_actionPerformed(e);
         }
      });
      panelControls.add(jWrappingLabelStatus, 
            new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
            new Insets(12, 12, 0, 12), 0, 0));
      panelControls.add(jProgressBar1, 
            new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
            new Insets(17, 12, 0, 12), 150, 3));
      panelControls.add(jButtonCancel, 
            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.CENTER
            , GridBagConstraints.NONE
            , new Insets(17, 12, 12, 12), 0, 0));
      getContentPane().add(panelControls, BorderLayout.SOUTH);
   }

   void jButtonCancel_actionPerformed(ActionEvent e)
   {
      m_bCancel = true;
      fireCancelButtonPressed(e);
   }

   /**
    *  Return true if the cancel button has been pressed. Returns a flag that
    *  indicates if the cancel button to this dialog has been pressed since the
    *  last call to this method. It clears the flag on return so that the caller
    *  must note the pressed event.
    * 
    */
   public boolean checkCancelButton()
   {
      // Reading the flag clears it, so each press is reported to only one call.
      boolean bCanceled = m_bCancel;
      // reset the cancel flag before returning
      m_bCancel = false;

      return (bCanceled);
   }

   /**
    *  Sets the cancel button to enabled or disabled based on the given flag.
    * 
    */
   public void setEnableCancelButton(boolean bEnable)
   {
      jButtonCancel.setEnabled(bEnable);
   }

   public boolean isEnableCancelButton()
   {
      return jButtonCancel.isEnabled();
   }

   /**
    *  Updates the dialog's status message.
    * 
    */
   public void setStatusMessage(String szMessage)
   {
      jWrappingLabelStatus.setText(szMessage);
   }

   public int getPercentValue()
   {
      return jProgressBar1.getValue();
   }

   public int getLowerLimit()
   {
      return m_nLower;
   }

   public int getUpperLimit()
   {
      return m_nUpper;
   }

   /**
    *  Sets the activity indicator value for this dialog.
    * 
    */
   public void setPercentValue(int nValue)
   {
      jProgressBar1.setValue(nValue);
   }

   /**
    *  Disables the parent dialog with this progress dialog as a child.
    * 
    */
   public void disableParent()
   {
      // m_cParent comes from the parent class and is used here without a null check.
      m_cParent.setEnabled(false);
      m_bParentDisabled = true;
   }

   /**
    *  Reenables the parent dialog for this progress dialog.
    * 
    */
   public void reEnableParent()
   {
      // This only re-enables a parent that this dialog disabled itself, so it does not enable a
      // parent that was already disabled by other code.
      if (m_bParentDisabled)
      {
         m_cParent.setEnabled(true);
         m_bParentDisabled = false;
      }
   }

   /**
    * Tells the UI what the range is of the operation. To be used when an
    * operation is less than 100% in increments
    */
   public void setRange(int nLower, int nUpper)
   {
      // An empty or reversed range is logged and ignored, and the previous range is kept.
      if (nLower >= nUpper)
      {
         // debug assert
         Trace.logError("Progress", "Invalid range:Lower=" + Integer.toString(nLower) + " Upper="
               + Integer.toString(nUpper));
         return;
      }
      m_nLower = nLower;
      m_nUpper = nUpper;
   }

   /**
    * Calls setPercentValue with a value in the range, given the ranges defined
    * in setRange
    */
   public void setValue(int nValue)
   {
      // bottleneck limits
      if (nValue < m_nLower)
         m_nValue = m_nLower;
      else if (nValue > m_nUpper)
         m_nValue = m_nUpper;
      else
         m_nValue = nValue;
      // Clamping keeps the percentage between 0 and 100. For example, with range 50..250 and value
      // 100: (100-50)*100/200 = 25. The multiplication by 100 is done in long arithmetic.
      int nDivisor = m_nUpper - m_nLower;
      if (nDivisor <= 0)
      {
         // debug assert
         Trace.logError("Progress", "Divisor <= 0:Lower=" + Integer.toString(m_nLower) + " Upper="
               + Integer.toString(m_nUpper));
         return;
      }
      setPercentValue((int) ((((long) m_nValue - m_nLower) * 100) / nDivisor));
   }

   /**
    * Allows you to change the step from the default of 1
    */
   public void setStep(int nStep)
   {
      m_nStep = nStep;
   }

   /**
    *  Increments the current value by the given number.
    * 
    */
   public void offsetValue(int nValue)
   {
      setValue(m_nValue + nValue);
   }

   /**
    *  Increments the bar by a step value (default of 1).
    * 
    */
   public void stepIt()
   {
      // The step is not validated, so a zero or negative step leaves the bar still or moves it
      // back, within the clamp.
      setValue(m_nValue + m_nStep);
   }

   /**
    *  Sets an action listener on this progress dialog, adding it to the list
    *  of registered listeners.
    * 
    */
   public void addListener(ActionListener alListener)
   {
      m_vListenerList.addElement(alListener);
   }

   /**
    *  Removes a registered action listener previously set on the dialog.
    * 
    */
   public void removeListener(ActionListener alListener)
   {
      m_vListenerList.removeElement(alListener);
   }

   /**
    *  Notifies all listeners that the cancel button has been pressed
    * 
    */
   protected void fireCancelButtonPressed(ActionEvent e)
   {
      // Listeners run on the calling thread, in the order they were added.
      for (int nIndex = 0; nIndex < m_vListenerList.size(); nIndex++)
      {
         ActionListener al = (ActionListener) m_vListenerList.elementAt(nIndex);
         al.actionPerformed(e);
      }
   }

}
