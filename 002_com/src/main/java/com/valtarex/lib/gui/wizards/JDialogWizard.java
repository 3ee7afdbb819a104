/*
 * Runs a modal multi-page wizard dialog whose pages, each implementing InterfaceWizardPanel, are
 * stacked in a CardLayout under their numeric ID, with one shared button that shows Next, Finish
 * or Done according to a bit mask. Clicking Next/Finish, Back or Cancel, or pressing Escape,
 * starts a worker thread that finds the current page by ID, disables the buttons, calls that
 * page's onNext, onFinish or onBack, then restores the buttons and switches pages through
 * showPage. A stack of visited page IDs grows on Next and shrinks on Back, and a key/value table
 * lets pages share data. Closing calls onDestroy on every page, records whether the run was
 * canceled and hides the dialog, so callers read isCanceled afterwards.
 */
package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionAlreadyExists;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JDialogWizard extends JDialogCentered
{
   /**
    * Labels and mnemonics come from the bundle named by the ResourceFile system property, falling
    * back to the default name when the property is unset.
    */
   static final ResourceManager res = ResourceManager.getManager(System.getProperty("ResourceFile", "com.valtarex.vm.Res"));

   JPanel jpanelWizard = new JPanel();
   JPanel jPanelWizardButtons = new JPanel();
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   JButton jButtonBack = new JButton();
   /**
    * One button serves as Next, Finish and Done; its text is what the Next handler later tests to
    * choose between onNext and onFinish.
    */
   JButton jButtonNextFinDone = new JButton();
   JButton jButtonCancel = new JButton();
   GridBagLayout gridBagLayout3 = new GridBagLayout();
   /**
    * Holds every page as a card named by the decimal string of its ID, for example page 3 under
    * the name "3".
    */
   JPanel jPanelWizardTop = new JPanel();
   CardLayout cardLayout1 = new CardLayout();
   JPanel jPanelDivider = new JPanel();

   public static final int INVALID_PAGE_ID = -1;

   // Button bits: 1 = Back, 2 = Next, 4 = Finish, 8 = Cancel, 0x10 = Done; 0 disables all
   private int m_nButtons = 2;
   /**
    * Stays -1 until the first showPage, so the button handlers find no page to act on before that.
    */
   private int m_nCurrentPage = INVALID_PAGE_ID;
   /**
    * Shared store for data that pages pass to one another; as a Hashtable it throws
    * NullPointerException on a null key or value.
    */
   private Hashtable m_hashtable = new Hashtable();
   /**
    * Stack of page IDs: Next pushes the page being left and Back pops the top, so
    * getPreviousPageID returns the page Next last came from.
    */
   private Vector m_vPreviousPages = new Vector();
   /**
    * Written by the closing thread and read by the caller, so it is only reached through the
    * synchronized accessors.
    */
   private boolean m_bCanceled = false;

   
   //**********************************************************************
	//  CONSTRUCTOR
	//**********************************************************************

	public JDialogWizard() throws ExceptionConstructorFailed
	   {
      this(null, true);   
      }
   
	public JDialogWizard(Frame frame) throws ExceptionConstructorFailed
		{
		this(frame, true);   
      }


	private JDialogWizard(Frame frame, boolean modal) throws ExceptionConstructorFailed
	   {
      // The title starts empty; showPage replaces it with each page's own title.
      super(frame, "", modal);
      try
         {
         jbInit();
         pack();
         setResizable(false);
         
         // Equalize the sizes of the buttons so all the buttons are all the same size
         ButtonPanel.equalize(jPanelWizardButtons);
         // The second pack re-fits the dialog after the buttons have been equalized.
         pack();
         }
      catch (Exception ex)
         {
         // Any setup failure is reported to the user and logged, and the constructor then throws,
         // so no half-built wizard reaches the caller.
         Message.show(frame, res.getString("JDialogWizard_Unable_to_display_the")); //$NON-NLS-1$
         Trace.logError("Wizard", "Unable to initialize wizard"); //$NON-NLS-1$ //$NON-NLS-2$
		 throw new ExceptionConstructorFailed(); 
         }
      }

   //**********************************************************************
	//  GUI INITIALIZATION
	//**********************************************************************

	void jbInit() throws Exception
		{
		// Builds three rows in jpanelWizard: page cards in row 0, an etched divider in row 1 and
		// the button strip in row 2.
		jpanelWizard.setLayout(gridBagLayout1);
		jPanelWizardButtons.setLayout(gridBagLayout3);
		jButtonBack.setMnemonic(res.getString("JDialogWizard_Back_Mnemonic").charAt(0)); //$NON-NLS-1$
		jButtonBack.setText(res.getString("JDialogWizard_Back")); //$NON-NLS-1$
		jButtonBack.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
		        jButtonBack_actionPerformed(e);
		        }
	        });
		jButtonNextFinDone.setText(res.getString("JDialogWizard_Next")); //$NON-NLS-1$
		jButtonNextFinDone.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
		        jButtonNextFinDone_actionPerformed(e);
		        }
	        });
		jButtonCancel.setText(res.getString("JDialogWizard_Cancel")); //$NON-NLS-1$
		jButtonCancel.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
		        jButtonCancel_actionPerformed(e);
		        }
			});
		jPanelWizardTop.setLayout(cardLayout1);
		jPanelDivider.setBorder(BorderFactory.createEtchedBorder());
		// The divider is fixed at 2 pixels high and, through the HORIZONTAL fill below, stretches
		// across the full width.
		jPanelDivider.setMaximumSize(new Dimension(32767, 2));
		jPanelDivider.setMinimumSize(new Dimension(14, 2));
		jPanelDivider.setPreferredSize(new Dimension(14, 2));
		// The listener sits on the dialog itself; Escape with no modifier keys closes the wizard
		// as canceled.
		addKeyListener(new java.awt.event.KeyAdapter()
			{
			public void keyPressed(KeyEvent e)
				{
				jpanelWizard_keyPressed(e);
				}
			});
		getContentPane().add(jpanelWizard);
		// Back alone carries weightx 0.5 and EAST anchoring, so spare width collects to its left
		// and pushes the three buttons to the right edge.
		jPanelWizardButtons.add(jButtonBack, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 12, 11, 0), 0, 0));
		jPanelWizardButtons.add(jButtonNextFinDone, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 0, 11, 0), 0, 0));
		// Cancel gets a 5-pixel gap from its neighbour and 7 pixels of internal width padding.
		jPanelWizardButtons.add(jButtonCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 5, 11, 11), 7, 0));
		jpanelWizard.add(jPanelDivider, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Only the card row has nonzero weights, so any extra dialog space goes to the page area
		// and not to the divider or buttons.
		jpanelWizard.add(jPanelWizardTop, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5
			, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jpanelWizard.add(jPanelWizardButtons, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}

	//**********************************************************************
	//  WIZARD "HASHTABLE" ACCESS METHODS
	//**********************************************************************

	public Object putValue(Object key, Object value)
      {
      // Returns the value previously stored under the key, or null if there was none.
      return m_hashtable.put(key, value);
      }

	public Object removeValue(Object key)
      {
      return m_hashtable.remove(key);
      }

	public Object getValue(Object key)
      {
      return m_hashtable.get(key);
      }
	
 	//**********************************************************************
	//  DIALOG OVERRIDES
	//**********************************************************************

	public void setVisible(boolean b)
      {
      if (b)
         {
         // Centers the dialog over its parent; for example a parent at x=100 with width 800 and a
         // 400-wide dialog gives x = 100 + (800-400)/2 = 300.
         Rectangle rectParent = getParent().getBounds();
         Rectangle rectDialog = getBounds();
         
         int nNewX = rectParent.x + (rectParent.width - rectDialog.width) / 2;
         int nNewY = rectParent.y + (rectParent.height - rectDialog.height) / 2;
         // A dialog larger than its parent would get a negative offset, so each coordinate is
         // clamped to 0 to keep the top-left corner on screen.
         setLocation( nNewX > 0 ? nNewX:0, nNewY > 0 ? nNewY:0 );
         }
        	
      super.setVisible(b);
      }

	//**********************************************************************
	//  PAGE CREATION METHODS
	//**********************************************************************

	private void addPage(InterfaceWizardPanel panel)
		{
		// Each page must also be a JPanel; a failed cast here surfaces to the public add methods,
		// which log it and throw ExceptionRequestFailed.
		JPanel jpanel = (JPanel)panel;
		String szPageID = Integer.toString(panel.getID());
		
		// The card name is the same decimal ID string that showPage later passes to
		// CardLayout.show.
		jPanelWizardTop.add(szPageID, jpanel);
		}

	public void addWelcomePage(int nID, int nButtons, String szTitle, String szHeadLine, String szBody,
	   ImageIcon icon) throws ExceptionRequestFailed
		{
	   try
	      {
		   // The welcome page is shown immediately, which makes its ID the current page that the
		   // button handlers act on.
		   addPage(new JPanelWelcome(this, nID, nButtons, szTitle, szHeadLine, szBody, icon));
		   showPage(nID);
	      }
	   catch(Exception ex)
	      {
	      Trace.logError("Wizard", "Failed to add welcome page " + szTitle); //$NON-NLS-1$ //$NON-NLS-2$
	      throw new ExceptionRequestFailed();
         }
		}


	public void addCompletionPage(JPanelCompletion panel) throws ExceptionRequestFailed
		{
		try
			{
			// Completion pages are only added, not shown; they are reached later through the ID a
			// page's onNext returns.
			addPage(panel);
			}
		catch(Exception ex)
			{
			Trace.logError("Wizard", "Failed to add completion page " ); //$NON-NLS-1$ //$NON-NLS-2$
			throw new ExceptionRequestFailed();
			}
      }


	public void addCompletionPage(int nID, String szTitle, ImageIcon icon) throws ExceptionRequestFailed
		{
		try
	      {
		   addPage(new JPanelCompletion(this, nID, szTitle, icon));
	      }
	   catch(Exception ex)
	      {
	      Trace.logError("Wizard", "Failed to add completion page " + szTitle); //$NON-NLS-1$ //$NON-NLS-2$
	      throw new ExceptionRequestFailed();
         }
		}

	public void addInteriorPage(String szName, String szDescription, ImageIcon icon,
	   InterfaceWizardPanel panel) throws ExceptionAlreadyExists, ExceptionRequestFailed
	{
	   try
	   {
			// The caller's panel is wrapped in a JPanelInterior along with the name, description
			// and icon, and the wrapper is what gets stored as a card.
			JPanelInterior jpaneliPanel = new JPanelInterior();
			jpaneliPanel.setComponentPanel(szName, szDescription, icon, panel);
			addPage(jpaneliPanel);
	   }
	   catch (Exception ex)
	   {
            // Any failure while wrapping or adding, whatever its type, is logged and converted to
            // ExceptionRequestFailed.
            Trace.logError("Wizard", "Failed to add interior page " + szName); //$NON-NLS-1$ //$NON-NLS-2$
            throw new ExceptionRequestFailed();
	   }
	}

	//**********************************************************************
	//  BUTTON AND PAGE CONTROL METHODS
	//**********************************************************************

	public void setWizardButtons(int nButtons)
	{
		try
		{
			// Convenience form that passes true and logs any failure instead of throwing it, so it
			// can be used from handler threads without a try block.
			setWizardButtons(nButtons, true);
		}
		catch (Exception ex)
		{
			Trace.logError("Wizard", "Unable to update the buttons", ex); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
   
   public void setWizardButtons(final int nButtons, boolean bSync) throws ExceptionRequestFailed
      {
      Runnable ChangeButtons = new Runnable()
         {
         public void run()
            {
            // Only a mask with Next, Finish and Done all set is rejected, leaving buttons and
            // m_nButtons unchanged; a mask such as 6 (Next plus Finish) passes and shows Next,
            // which is tested first.
            if (((nButtons & 2) != 0) &&
                ((nButtons & 4) != 0) &&
                ((nButtons & 0x10) != 0))
               {
               Trace.logError("JWizard", "Invalid Argument to setWizardButtons call"); //$NON-NLS-1$ //$NON-NLS-2$
               return;
               }

            // The mask is recorded before the buttons change, so the handlers that save and
            // restore m_nButtons get back exactly this state.
            m_nButtons = nButtons;

            if ((nButtons & 1) != 0)
               jButtonBack.setEnabled(true);
            else
               jButtonBack.setEnabled(false);


            if ((nButtons & 8) != 0)
               jButtonCancel.setEnabled(true);
            else
               jButtonCancel.setEnabled(false);


            // Bits 2, 4 and 0x10 share the one button; the first set bit in that order picks its
            // label and mnemonic, and none of them disables it under the Next label.
            if ((nButtons & 2) != 0)
               {
               jButtonNextFinDone.setEnabled(true);
               jButtonNextFinDone.setText(res.getString("JDialogWizard_Next")); //$NON-NLS-1$
               jButtonNextFinDone.setMnemonic(res.getString("JDialogWizard_Next_Mnemonic").charAt(0)); //$NON-NLS-1$
               }
            else if ((nButtons & 4) != 0)
               {
               jButtonNextFinDone.setEnabled(true);
               jButtonNextFinDone.setText(res.getString("JDialogWizard_Finish")); //$NON-NLS-1$
               jButtonNextFinDone.setMnemonic(res.getString("JDialogWizard_Finish_Mnemonic").charAt(0)); //$NON-NLS-1$
               }
            else if ((nButtons & 0x10) != 0)
               {
               jButtonNextFinDone.setEnabled(true);
               jButtonNextFinDone.setText(res.getString("JDialogWizard_Done")); //$NON-NLS-1$
               jButtonNextFinDone.setMnemonic(res.getString("JDialogWizard_Done_Mnemonic").charAt(0)); //$NON-NLS-1$
               }
            else
               {
               jButtonNextFinDone.setEnabled(false);
               jButtonNextFinDone.setText(res.getString("JDialogWizard_Next")); //$NON-NLS-1$
               jButtonNextFinDone.setMnemonic(res.getString("JDialogWizard_Next_Mnemonic").charAt(0)); //$NON-NLS-1$
               }
            }
         };

      // With true the change is queued on the event thread and the call returns at once; with
      // false the caller blocks until it has run.
      if (bSync)
         SwingUtilities.invokeLater(ChangeButtons);
      else
         {
         try
            {
            // Any failure while waiting is logged and rethrown as ExceptionRequestFailed.
            SwingUtilities.invokeAndWait(ChangeButtons);
            }
         catch (Exception ex)
            {
            Trace.logError("Wizard", "Unable to update the buttons", ex); //$NON-NLS-1$ //$NON-NLS-2$
            throw new ExceptionRequestFailed();
            }
         }
      }

	/**
	 * Uses the same bit priority as setWizardButtons: the shared button for Next, Finish or Done,
	 * then Back, then Cancel; a mask with none of these bits leaves the default button as it was.
	 */
	public void setDefaultButton(int nButtons)
		{
		if ((nButtons & 2) != 0)
			{
			getRootPane().setDefaultButton(jButtonNextFinDone);
			}
		else if ((nButtons & 4) != 0)
			{
			getRootPane().setDefaultButton(jButtonNextFinDone);
			}
		else if ((nButtons & 0x10) != 0)
			{
			getRootPane().setDefaultButton(jButtonNextFinDone);
			}
		else if ((nButtons & 1) != 0)
			{
			getRootPane().setDefaultButton(jButtonBack);
			}
		else if ((nButtons & 8) != 0)
			{
			getRootPane().setDefaultButton(jButtonCancel);
			}
		}

	public void setDefaultButton(JButton jButton)
		{
		getRootPane().setDefaultButton(jButton);
		}

	public void showPage(int nPID)
	{
		Trace.logInfo("Wizard:showPage", "Show Page " + nPID); //$NON-NLS-1$ //$NON-NLS-2$

		final String szPageName = Integer.toString(nPID);
		// The current page is set before the search, so an ID with no matching card still becomes
		// current even though nothing is shown.
		m_nCurrentPage = nPID;

		Trace.logInfo("Wizard:showPage", "Finding Page"); //$NON-NLS-1$ //$NON-NLS-2$
		Component components[] = jPanelWizardTop.getComponents();
		for (int i = 0; i < components.length; i++)
			{
			final InterfaceWizardPanel panel = (InterfaceWizardPanel) components[i];
			if (m_nCurrentPage == panel.getID())
				{
				Trace.logInfo("Wizard:showPage", "Found Page, calling Page's onSetActive"); //$NON-NLS-1$ //$NON-NLS-2$
				// onSetActive runs on the calling thread, often a handler's worker thread, before
				// the card switch is queued.
				panel.onSetActive();
				Trace.logInfo("Wizard:showPage", "Page's onSetActive completed"); //$NON-NLS-1$ //$NON-NLS-2$

				final String szTitle = panel.getTitle();

				// The title change and card switch are queued on the event thread, so they take
				// effect after showPage has returned.
				SwingUtilities.invokeLater
		   			(
		   			new Runnable()
		   				{
		   				public void run()
		   				    {
							Trace.logInfo("Wizard:showPage:invokeLater", "Setting Title"); //$NON-NLS-1$ //$NON-NLS-2$
	
		   					setTitle(szTitle);

							Trace.logInfo("Wizard:showPage:invokeLater", "Showing new page"); //$NON-NLS-1$ //$NON-NLS-2$
		                    ((CardLayout)jPanelWizardTop.getLayout()).show(jPanelWizardTop, szPageName);
		                    Trace.logInfo("Wizard:showPage:invokeLater", "Page shown"); //$NON-NLS-1$ //$NON-NLS-2$
		                    }
		                }
		   		    );
		           
				Trace.logInfo("Wizard:showPage", "showPage done"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
				}
			}
	}

	//**********************************************************************
	//  BUTTON CALLBACK FUNCTIONS
	//**********************************************************************

	void jButtonNextFinDone_actionPerformed(ActionEvent e)
		{
		// Disabling the button at once stops a second click from starting another worker thread
		// while the page is still being handled.
		jButtonNextFinDone.setEnabled(false);
		// Page callbacks run on a new thread so slow onNext or onFinish work does not freeze the
		// event thread.
		new Thread(new Runnable()
			{
			public void run()
				{	
				jPanelWizardTop.grabFocus();
				Component components[] = jPanelWizardTop.getComponents();
				for (int i=0; i<components.length; i++)
					{
					final InterfaceWizardPanel panel = (InterfaceWizardPanel)components[i];
					if (m_nCurrentPage == panel.getID())
						{
						String szButtonText = jButtonNextFinDone.getText();
						// Finish and Done are told apart from Next only by the button's current
						// text, compared case-insensitively with the localized labels.
						if (szButtonText.equalsIgnoreCase(res.getString("JDialogWizard_Finish")) || //$NON-NLS-1$
							szButtonText.equalsIgnoreCase(res.getString("JDialogWizard_Done")) ) //$NON-NLS-1$
							{
							int nOldButtons = m_nButtons;
							// Buttons are cleared and the wait cursor shown while the page works,
							// then the saved mask and default cursor are restored.
							setWizardButtons(0);
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

							Trace.logInfo("Wizard:onFinish", "Calling page onFinish"); //$NON-NLS-1$ //$NON-NLS-2$
                     boolean bOK = panel.onFinish();
                     String szTemp = new Boolean(bOK).toString();
                     Trace.logInfo("Wizard:onFinish", "onFinish returned page " + szTemp); //$NON-NLS-1$ //$NON-NLS-2$
                     
							setWizardButtons(nOldButtons);
							setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
													
							// A false result from onFinish keeps the wizard open on the same page
							// with its buttons restored.
							if (bOK == true)
								{
								closeWizard(false);
								}
							}
						else
							{
							Trace.logInfo("Wizard:onNext", "Disable Buttons (Old=" + m_nButtons + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							int nOldButtons = m_nButtons;
							setWizardButtons(0);
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

							Trace.logInfo("Wizard:onNext", "Calling current page onNext"); //$NON-NLS-1$ //$NON-NLS-2$

                     int nNextID = panel.onNext();
		               Trace.logInfo("Wizard:onNext", "onNext returned page " + nNextID); //$NON-NLS-1$ //$NON-NLS-2$

							Trace.logInfo("Wizard:onNext", "Re-enable Buttons (Old=" + nOldButtons + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							setWizardButtons(nOldButtons);
							setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
													
							// -1 or the current ID means stay put; for example if page 1 returns
							// 2, then 1 is pushed onto the history and page 2 is shown.
							if (nNextID != INVALID_PAGE_ID && nNextID != m_nCurrentPage)
								{
							    Integer NextPageID = new Integer(m_nCurrentPage);
								m_vPreviousPages.addElement(NextPageID);
								
								Trace.logInfo("Wizard:onNext", "Showing Next Page " + nNextID); //$NON-NLS-1$ //$NON-NLS-2$

				                showPage(nNextID);
								}
							else
								Trace.logInfo("Wizard:onNext", "Next Page " + nNextID + " is same or invalid. Ignoring"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							}
						Trace.logInfo("Wizard:onNext", "Done"); //$NON-NLS-1$ //$NON-NLS-2$
						return;
						}
					}
				Trace.logError("Wizard:onNext", "Error - Current Page not found =" + m_nCurrentPage); //$NON-NLS-1$ //$NON-NLS-2$
				// Reached only when no card matches the current ID; it re-applies the saved mask
				// so the button disabled at the click becomes usable again.
				setWizardButtons(m_nButtons);
				}
			}).start();
		
		}

	void jButtonBack_actionPerformed(ActionEvent e)
		{
		// Back does not disable its button first, but clears all buttons once the current page is
		// found.
		new Thread(new Runnable()
			{
			public void run()
				{
				jPanelWizardTop.grabFocus();
				Component components[] = jPanelWizardTop.getComponents();
				for (int i=0; i<components.length; i++)
					{
					final InterfaceWizardPanel panel = (InterfaceWizardPanel)components[i];
					if (m_nCurrentPage == panel.getID())
						{
						int nOldButtons = m_nButtons;
						setWizardButtons(0);
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

						Trace.logInfo("Wizard", "Calling page onBack"); //$NON-NLS-1$ //$NON-NLS-2$
						// onBack chooses the target ID itself; the history is only popped, not
						// read, here.
						int nNextID = panel.onBack();
						Trace.logInfo("Wizard", "onBack returned page " + nNextID); //$NON-NLS-1$ //$NON-NLS-2$
						// Buttons are restored before the page switch, and the cursor only after
						// it.
						setWizardButtons(nOldButtons);
												
						if (nNextID != INVALID_PAGE_ID && nNextID != m_nCurrentPage)
							{
							// The pop is guarded so a Back taken when no Next was recorded leaves
							// the empty history unchanged.
							if (m_vPreviousPages.size() > 0)
								m_vPreviousPages.removeElementAt(m_vPreviousPages.size() - 1);

							Trace.logInfo("Wizard", "Showing Previous Page " + nNextID); //$NON-NLS-1$ //$NON-NLS-2$
							showPage(nNextID);
							}
						else
							Trace.logInfo("Wizard", "Previous Page " + nNextID + " is same or invalid. Ignoring"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							
						Trace.logInfo("Wizard", "Re-enable Buttons (Old=" + nOldButtons + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						break;
						}
					}
				}
			}).start();
		}

	void jButtonCancel_actionPerformed(ActionEvent e)
		{
		new Thread(new Runnable()
			{
			public void run()
				{
				// Closing runs on its own thread, like the other handlers, so each page's
				// onDestroy runs off the event thread.
				closeWizard(true);
				}
			}).start();
		}



	public void closeWizard(boolean bCanceled)
		{
		setWizardButtons(0);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The cancel flag is set before the pages are destroyed, so a page that calls isCanceled
		// inside onDestroy already sees the outcome.
		setCanceled(bCanceled);
		
		Component components[] = jPanelWizardTop.getComponents();
		// onDestroy is called on every added page, visited or not, in the order the pages were
		// added.
		for (int i=0; i<components.length; i++)
			{
			final InterfaceWizardPanel panel = (InterfaceWizardPanel)components[i];
			panel.onDestroy();
			}

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// Hiding a modal dialog lets the code that showed it continue, at which point isCanceled
		// reports how the wizard ended.
		setVisible(false);
		}
	
	public boolean doEscape()
	   {
	   // Closes as canceled, the same as the Cancel button, and reports the key as handled.
	   closeWizard(true);
	   return true;
	   }


	public synchronized boolean isCanceled()
		{
		return m_bCanceled;
		}

	private synchronized void setCanceled(boolean bCanceled)
		{
		m_bCanceled = bCanceled;
		}


	//**********************************************************************
	//  ACCESS METHODS
	//**********************************************************************


	public int getPreviousPageID()
	{
		// Returns the top of the history without removing it, or -1 when no Next has been
		// recorded.
		int nPageID = INVALID_PAGE_ID;

		if (m_vPreviousPages.size() > 0)
			nPageID = ((Integer)m_vPreviousPages.elementAt(m_vPreviousPages.size() - 1)).intValue();

		return nPageID;
	}

	//**********************************************************************
	//  KEYLISTENER CALLBACK FUNCTIONS
	//**********************************************************************

	void jpanelWizard_keyPressed(KeyEvent e)
		{
		int nKey = e.getKeyCode();
		// Only a bare Escape counts; with Control, Alt or Shift held the key is ignored.
		if (e.isControlDown() == false && e.isAltDown() == false && e.isShiftDown() == false)
			{
			switch (nKey)
				{
				case KeyEvent.VK_ESCAPE:
					// Closes on a worker thread, matching the Cancel button's path.
					new Thread(new Runnable()
						{
						public void run()
							{
							closeWizard(true);
							}
						}).start();
					break;
					
				default:
					break;
				}
			}
		}
     
//  **********************************************************************
//  Name:    showBusyCursor
//  Purpose: Display the busy cursor over this form
//  **********************************************************************

	public void showBusyCursor()
		{
	   // The cursor change is queued on the event thread, so worker threads such as those running
	   // page callbacks can call this directly.
	   SwingUtilities.invokeLater(
         new Runnable()
	   		{
	         public void run()
		   		{
		   	   JDialogWizard.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		         }
	         }
	   	);
		}
   
//  **********************************************************************
//  Name:    showNormalCursor
//  Purpose: Display the normal cursor over this form
//  **********************************************************************

	public void showNormalCursor()
		{
	   SwingUtilities.invokeLater(
         new Runnable()
	   		{
	         public void run()
		   		{
		   	   // Queued like showBusyCursor; calls made in order from one thread reach the event
		   	   // thread in that order, so a busy/normal pair ends on the normal cursor.
		   	   JDialogWizard.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		         }
	         }
	   	);
		}
}
