/*
 * Builds the last wizard page: an image column beside a text column that holds a header, an
 * optional exclamation icon with a status line, a scrollable slot for an extra component and a
 * closing line. The constructor lays out the widgets in jbInit, then fills the three texts from
 * the owning dialog's getValue store. Each time the page is shown, onSetActive rereads that store
 * on the event thread to set the button mask, the default button, the exclamation icon, the extra
 * component and the texts, so values stored after construction still appear. onBack goes to the
 * dialog's previous-page ID, while onNext returns -1.
 */
package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;

import java.awt.Color;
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
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JPanelCompletion extends JPanel implements InterfaceWizardPanel
{
	/**
	 * Image on the left. It starts as welcome.gif, loaded in jbInit, and is replaced in the
	 * constructor when a non-null icon is passed.
	 */
	ImageIcon m_iiCompletion;
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JPanel jPanelLeft = new JPanel();
	JPanel jPanelRight = new JPanel();
	JLabel jLabelCompletionImage = new JLabel();
	JWrappingLabel jWrappingLabelClose = new JWrappingLabel();
	JWrappingLabel jWrappingLabelStatus = new JWrappingLabel();
	JWrappingLabel jWrappingLabelHeader = new JWrappingLabel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	JPanel jPanelBottomPad = new JPanel();
	JScrollPane jScrollPaneOptionalComponent = new JScrollPane();
	JLabel jLabelExclamation = new JLabel();
	
	ImageIcon m_iiExclamation;
	
	/**
	 * Owning dialog. It must be non-null, because the constructor and onSetActive call getValue
	 * and the button setters on it without checks.
	 */
	protected JDialogWizard m_dialogWizard = null;

	protected int m_nID = -1; 
	protected String m_szTitle = "";
	
	public JPanelCompletion(JDialogWizard dialogWizard, 
						    int           nPanelID, 
							String       title, 
							ImageIcon    icon ) throws ExceptionConstructorFailed
	{
		m_dialogWizard = dialogWizard;
		m_nID = nPanelID;
		m_szTitle = title;

		try
		{
			// Any exception while building the layout is logged and rethrown as
			// ExceptionConstructorFailed, so the caller gets no instance.
			jbInit();
		}
		catch(Exception e)
		{
			Trace.logError("Wizard", "Unable to initialize completion panel");
			throw new ExceptionConstructorFailed();
		}		

		// A null icon keeps the default image that jbInit set.
		if ( icon != null )
		{
			m_iiCompletion = icon;
			jLabelCompletionImage.setIcon(m_iiCompletion);
		}
			
		// Pull text strings from dialog's dictionary. 
		jWrappingLabelHeader.setText((String)m_dialogWizard.getValue( "FinishHeader") );
		// Each of these entries must be a String or absent; a stored value of any other type fails
		// the cast with ClassCastException.
		jWrappingLabelStatus.setText((String)m_dialogWizard.getValue( "FinishStatus") );
		jWrappingLabelClose.setText( (String)m_dialogWizard.getValue( "FinishClose") );
	}
	/**
	 * Loads the default icons from class-path resources next to this class, gives every panel and
	 * the scroll viewport the theme's window colour, and places the widgets in nested GridBag
	 * layouts. It runs before the constructor sets the texts.
	 */
	void jbInit() throws Exception
	{
		Color	theme_background;
		theme_background = UIManager.getColor( "window" );

		m_iiCompletion = new ImageIcon(JPanelCompletion.class.getResource("welcome.gif")); //$NON-NLS-1$

		m_iiExclamation = new ImageIcon(JPanelCompletion.class.getResource("exclamation.gif")); //$NON-NLS-1$

		jPanelRight.setLayout(gridBagLayout3);
		jPanelLeft.setLayout(gridBagLayout2);
		jWrappingLabelHeader.setFont(new Font("Dialog", 0, 18)); //$NON-NLS-1$
		jWrappingLabelClose.setText(""); //$NON-NLS-1$
		jLabelCompletionImage.setIcon(m_iiCompletion);
		setBackground(theme_background);
		setMinimumSize(new Dimension(499, 337));
		setLayout(gridBagLayout1);
		jPanelLeft.setBackground(theme_background);
		jPanelRight.setBackground(theme_background);
		jPanelBottomPad.setBackground(theme_background);
		// The bottom pad asks for no size, but its weighty of 0.5 in row 2 takes the spare height,
		// so the left and right columns stay at the top.
		jPanelBottomPad.setMinimumSize(new Dimension(0, 0));
		jPanelBottomPad.setPreferredSize(new Dimension(0, 0));
		jScrollPaneOptionalComponent.getViewport().setBackground( theme_background );
		// Worked example: the preferred size of 72x12 plus ipady 60 gives a 72x72 request. With
		// insets of 12 on each side, the cell asks for 96x96, and its weights of 1.0 then let it
		// grow with the panel.
		jScrollPaneOptionalComponent.setPreferredSize(new Dimension(72, 12));
		jLabelExclamation.setIcon( m_iiExclamation );
		
		jPanelLeft.add(jLabelCompletionImage, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		// Right column rows: row 0 holds the header across both columns, row 1 the exclamation
		// icon beside the status text, row 2 the scroll pane and row 3 the closing text.
		jPanelRight.add(jWrappingLabelHeader, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(12, 12, 0, 12), 0, 0));

		jPanelRight.add(jLabelExclamation, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));

		jPanelRight.add(jScrollPaneOptionalComponent,    new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0
			, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 12, 12), 0, 60));
		
		jPanelRight.add(jWrappingLabelClose, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 12, 12), 0, 0));

		jPanelRight.add(jWrappingLabelStatus, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(12, 12, 0, 12), 0, 0));
		
        // The image column sits in grid column 1 and the text column in column 2. Only the text
        // column has horizontal weight, so it takes the extra width.
        add(jPanelLeft, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        add(jPanelRight, new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
		add(jPanelBottomPad, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.5
			,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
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
	/**
	 * The work is posted with invokeLater, so it runs on the event dispatch thread after the
	 * current event finishes rather than inside the caller's call.
	 */
	public void onSetActive()
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()			
			{
				Trace.logInfo("Wizard Completion", "onSetActive");
				Integer buttonMask;
				buttonMask = (Integer)m_dialogWizard.getValue( "FinishButtons");
				// A missing FinishButtons entry falls back to the fixed mask and default button
				// below. A present entry must be an Integer, or the cast fails.
				if ( buttonMask == null )
				{
					// default finish buttons
					m_dialogWizard.setWizardButtons( 12 ); 
					m_dialogWizard.setDefaultButton( 4 );
				}
				else
				{
					// The same stored value is passed both as the button mask and as the default
					// button.
					int finishButtons = (int)buttonMask;
					// user specified finish buttons from dictionary.
					m_dialogWizard.setWizardButtons( finishButtons  ); 
					m_dialogWizard.setDefaultButton( finishButtons );
				}

				Boolean boolExclamation;
				boolExclamation = (Boolean)m_dialogWizard.getValue( "FinishExclamation");
				// Only an explicit Boolean true shows the icon; null and false both hide it. The
				// hide branch also clears a true left from an earlier activation.
				if ( ( boolExclamation != null ) && boolExclamation )
				{
					// from dictionary, true means display exclamation symbol
					jLabelExclamation.setVisible( true );
				}
				else
				{
					// default is no display of exclamation symbol
					jLabelExclamation.setVisible( false );
				}
				
				Component optionalComponent;
				optionalComponent = (Component)m_dialogWizard.getValue( "FinishComponent");
				// With no component, an empty border and a one-space label blank the slot, while
				// the scroll pane keeps its place in the layout.
				if ( optionalComponent == null )
				{
					// Blank out the component. 
					jScrollPaneOptionalComponent.setBorder(  BorderFactory.createEmptyBorder() );
					jScrollPaneOptionalComponent.setViewportView( new JLabel( " " ) );
				}
				else
				{
					jScrollPaneOptionalComponent.setBorder(  BorderFactory.createLineBorder(Color.black) );
					jScrollPaneOptionalComponent.setViewportView( optionalComponent );
				}
				
				// Pull text strings from dialog's dictionary. 
				jWrappingLabelHeader.setText((String)m_dialogWizard.getValue( "FinishHeader") );
				// The texts are reread on every activation, so entries changed after construction
				// replace the values the constructor set.
				jWrappingLabelStatus.setText((String)m_dialogWizard.getValue( "FinishStatus") );
				jWrappingLabelClose.setText( (String)m_dialogWizard.getValue( "FinishClose") );
				
			} // run
		}); // invokeLater
	}
	/**
	 * Returns -1 rather than the ID of a page to move to.
	 */
	public int onNext()
	{
		return -1;
	}
	/**
	 * The back target is whatever page the dialog reports as previous; this page keeps no history
	 * of its own.
	 */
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
}// class
