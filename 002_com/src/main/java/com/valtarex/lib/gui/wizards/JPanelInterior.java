package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionAlreadyExists;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

// This class as it currently exists, really knows
// nothing about the Wizard. It is more of a placeholder panel.
// However, it uses the InterfaceWizardPanel to access
// the page underneath.
public class JPanelInterior extends JPanel implements InterfaceWizardPanel
{
	public static final int PREFERRED_WIDTH = 499;
	public static final int PREFERRED_HEIGHT = 311;

	JLabel jLabelHeaderIcon = new JLabel();
	JWrappingLabel jLabelHeaderMessage = new JWrappingLabel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JLabel jLabelHeaderTitle = new JLabel();
	JPanel jPanelDividerTop = new JPanel();
	JPanel jPanelWizardHeader = new JPanel();
	JPanel JPanelWizardPage = new JPanel();
	CardLayout cardLayout1 = new CardLayout();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	
	ImageIcon m_iiHeader;
	
	public JPanelInterior() throws ExceptionConstructorFailed
	{
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			Trace.logError("Wizard", "Unable to initialize interior panel");
			throw new ExceptionConstructorFailed();
		}
	}

	void jbInit() throws Exception
	{
		m_iiHeader = new ImageIcon( JPanelInterior.class.getResource("wizard_unit.gif")); //$NON-NLS-1$
        
        jPanelWizardHeader.setBackground(UIManager.getColor("window"));
		jPanelWizardHeader.setMinimumSize(new Dimension(PREFERRED_WIDTH, 58));
		jPanelWizardHeader.setLayout(gridBagLayout2);
		jPanelDividerTop.setMinimumSize(new Dimension(14, 2));
		jPanelDividerTop.setPreferredSize(new Dimension(14, 2));
		jPanelDividerTop.setBorder(BorderFactory.createEtchedBorder());
		jLabelHeaderTitle.setText("Header Title");
		jLabelHeaderTitle.setFont(new Font("Dialog", 1, 12)); //$NON-NLS-1$
        
        jLabelHeaderMessage.setText("Header Message");
		jLabelHeaderIcon.setMinimumSize(new Dimension(49, 49));
        jLabelHeaderIcon.setIcon(m_iiHeader);
		JPanelWizardPage.setLayout(cardLayout1);
		setLayout(gridBagLayout1);
        
		jPanelWizardHeader.add(jLabelHeaderTitle, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			      ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 12), 0, 0));

		jPanelWizardHeader.add(jLabelHeaderMessage, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0
			      ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 24, 12, 12), 0, 0));

		jPanelWizardHeader.add(jLabelHeaderIcon, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0
			      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 12, 12, 12), 0, 0));
        
		// Only the page row carries weight, so the header and the 2-pixel divider keep their sizes
		// while the page takes all extra space.
		this.add(JPanelWizardPage, new GridBagConstraints(0, 2, 1, 1, 0.5, 0.5
			      ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(12, 12, 11, 11), 0, 0));
		this.add(jPanelDividerTop, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.add(jPanelWizardHeader, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			      ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));			      	
	}// jbInit
    
	// This takes the requested component panel and renders it
	// in the interior of the wizard. The component panel
	// must implement the InterfaceWizardPanel so that
	// it will get the appropriate calls made. 
	public void setComponentPanel(String headerTitle, 
									String headerMessage, 
									ImageIcon headerIcon, 
									InterfaceWizardPanel componentPanel
									) throws ExceptionAlreadyExists
	{
		// The card layout holds at most one page; a second call before the page is removed throws
		// ExceptionAlreadyExists.
		if ( JPanelWizardPage.getComponents().length > 0 )
		{
			// Can't add a second panel to card layout until first has been reset.
			throw new ExceptionAlreadyExists();
		}
		
		// The page must also be a JPanel, otherwise this cast throws ClassCastException.
		JPanel panelComponent = (JPanel)componentPanel;

        // Put this particular panel into the card layout
		String cardLayoutKey = Integer.toString( componentPanel.getID() );
		JPanelWizardPage.add( cardLayoutKey, panelComponent );

        // Save parameters. 
		jLabelHeaderTitle.setText( headerTitle );
		jLabelHeaderMessage.setText( headerMessage );
		// A null icon leaves the current header icon in place.
		if ( headerIcon != null )
		{
			m_iiHeader = headerIcon;
			jLabelHeaderIcon.setIcon( m_iiHeader );
		}
        
	}

    // This works if there is only one component. This code is 
    // designed to not complain if it is called too early. 
	public String getTitle()
	{
		// With no page installed this returns "" instead of failing, so it may be called before
		// setComponentPanel.
		Component[] components = JPanelWizardPage.getComponents();
        if ( components.length > 0 )
        {
            InterfaceWizardPanel   panel = (InterfaceWizardPanel)components[0];
            return panel.getTitle();
        }        
		return ""; //$NON-NLS-1$		
	}

	public int getID()
	{
		Component[] components = JPanelWizardPage.getComponents();
        if ( components.length > 0 )
        {
            InterfaceWizardPanel   panel = (InterfaceWizardPanel)components[0];
            return panel.getID();
        }		
		// -1 stands for "no page" here, the same value the pages use as their unset ID.
		return -1;
	}
	
	
//  **************************************************************   
// BEGIN: InterfaceWizardPanel Implementation
//  **************************************************************		
	// Passes onInit on to the component in the interior section.
	public void onInit() 
	{
		Component[] components = JPanelWizardPage.getComponents();
        if ( components.length > 0 )
        {
            InterfaceWizardPanel   panel = (InterfaceWizardPanel)components[0];
            panel.onInit();
        }
	}
	
	// This will in turn call onSetActive in the component in 
	// the interior section. 
	public void onSetActive()
	{
		Component[] components = JPanelWizardPage.getComponents();
        if ( components.length > 0 )
        {
            InterfaceWizardPanel   panel = (InterfaceWizardPanel)components[0];
            panel.onSetActive();
        }
	}

	// The next() method of the interior will call the next() method of the
	// panel in the interior. This is currently a 1 to 1 implementation!
	public int onNext()
	{
		Component[] components = JPanelWizardPage.getComponents();
        if ( components.length > 0 )
        {
            InterfaceWizardPanel   panel = (InterfaceWizardPanel)components[0];
            return panel.onNext(); // returns next panel ID
        }
		// -1 means there is no next page while none is installed.
		return -1;
	}
	public int onBack()
	{
		Component[] components = JPanelWizardPage.getComponents();
        if ( components.length > 0 )
        {
            InterfaceWizardPanel   panel = (InterfaceWizardPanel)components[0];
            return panel.onBack(); // returns previous panel ID
        }
		return -1;
	}
	
	public boolean onFinish()
	{
		Component[] components = JPanelWizardPage.getComponents();
        if ( components.length > 0 )
        {
            InterfaceWizardPanel   panel = (InterfaceWizardPanel)components[0];
            return panel.onFinish(); // returns status
        }
		// With no page installed, finishing is allowed.
		return true;
	}

	public void onDestroy() 
	{
		Component[] components = JPanelWizardPage.getComponents();
        if ( components.length > 0 )
        {
            InterfaceWizardPanel   panel = (InterfaceWizardPanel)components[0];
            panel.onDestroy();
        }
	}
//  **************************************************************   
// END: InterfaceWizardPanel Implementation
//  **************************************************************		

	// Override the preferred size function so that the interior
	// of the wizard honors the minimum values under all conditions. 
	@Override
	public Dimension getPreferredSize()
	{
		Dimension size;
		size = super.getPreferredSize();
		// Enforces a floor of 499 by 311 pixels; for example a computed 400 by 500 becomes 499 by
		// 500. Only too-small dimensions are raised, never larger ones.
		if ( size.width < PREFERRED_WIDTH )
			size.width = PREFERRED_WIDTH;
		if ( size.height < PREFERRED_HEIGHT )
			size.height = PREFERRED_HEIGHT;
		return size;
    }
    
}// class
