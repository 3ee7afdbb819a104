/*
 * Shows a single button in a GridBag layout and plugs into the wizard through
 * InterfaceWizardPanel. The constructor builds the layout and then calls onInit once. Activation
 * sets the dialog's buttons on the event thread; onNext always returns page ID 3, and onBack asks
 * the dialog for the previous page.
 */
package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

// Example wizard page offering a work space to start from.

public class JPanelWizardTemplate extends JPanel implements InterfaceWizardPanel
{
	JButton jButton1 = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();

	private JDialogWizard m_dialogWizard = null;
	
	private int m_nID = -1; 
	private String m_szTitle = "";
	
	public JPanelWizardTemplate( JDialogWizard dialogWizard, 
							int          nPanelID, 
							String       title ) throws ExceptionConstructorFailed
	{
		m_dialogWizard = dialogWizard;
		m_nID = nPanelID;
		m_szTitle = title;

		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			Trace.logError("Wizard", "Unable to initialize panel");
            throw new ExceptionConstructorFailed();
		}		
		// onInit runs after jbInit, so any setup placed there can rely on the finished layout.
		onInit();
 	}

    void jbInit() throws Exception
	{
	    jButton1.setText( "TODO: Add your controls here" );
	    setLayout(gridBagLayout1);
	    // Weights of 0.5 with no fill keep the button at its own size in the top-left corner while
	    // its cell takes the spare space. ipady adds 15 pixels to the button's height.
	    add(jButton1, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5
		      ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 15));
	}

 	public String getTitle()
	{
		return m_szTitle;
	}
	public int getID()
	{
		return m_nID;
	}
	public void onInit() 
	{
	}
	public void onSetActive()
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()			
			{
				// open wizard buttons
				m_dialogWizard.setWizardButtons( 11 );
				m_dialogWizard.setDefaultButton( 2 );
			}
		}); // invokeLater
	}
	public int onNext()
	{
		// The next page ID is fixed and does not depend on anything on this page.
		return 3;
	}
	public int onBack()
	{
		return m_dialogWizard.getPreviousPageID();
	}
	public boolean onFinish()
	{
		return true;
	}
	public void onDestroy() 
	{
	}
}
