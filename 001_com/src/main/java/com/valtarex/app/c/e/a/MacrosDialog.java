/*
 * Shows a non-modal dialog that lists the stored macros, sorted by name without regard to case,
 * and filters them through three view radio buttons: all, local only or global only. The buttons
 * run the selected macro by sending its keystrokes through the session's KeySender, open
 * GlobalMacroDialog to create or edit one, open MacroCopyDialog to copy one, or delete one after a
 * confirmation. The list model defaultListModelMacros is the shared state: create, edit, copy and
 * delete each change or refill it, and setButtonState checks the selection against it to enable
 * actions. Deletion saves on a background thread, then goes back to the event thread to update the
 * model, while a flag holds off selection handling.
 */
package com.valtarex.app.c.e.a;

import com.valtarex.app.options.AppController;
import com.valtarex.app.options.input.KeySender;
import com.valtarex.app.options.macro.Macro;
import com.valtarex.app.options.macro.MacroKeystroke;
import com.valtarex.util.Messages;
import com.valtarex.log.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog window holding the macro list, the action buttons and the view filter; each handler reads
 * the current selection from jListMacros and the matching element from defaultListModelMacros.
 */
public class MacrosDialog extends JDialog
{
	/**
	 * Context string passed to Logger.error when the cell renderer cannot load an icon; it is
	 * built once at class load from the same decoding helpers as the string table.
	 */
	private static String TRACE_CONTEXT = decodeString(decodeChars(""));
	private AppController controller;

    /** Creates the dialog listing the macros. */
    public MacrosDialog(AppController controller)
    {
        // The main frame is the owner and false makes the dialog non-modal, so the main window
        // stays usable; the empty title is replaced once the components exist.
        super(controller.getMainFrame(), "", false);
        this.controller = controller;
        // Field initializers run after super() and before this line, so the "= null" initializer
        // on the field does not undo this assignment; canUserEditGlobals and the create-logging
        // step rely on this reference.
        this.applianceSessionInfo = MacroUtil.getAppliancePersistentDataReference();

        initComponents();
        setTitle(Messages.getString(strings[13]));

        // Must follow initComponents, which is where jListMacros is created; setting the model
        // earlier would dereference a null field.
        jListMacros.setModel(defaultListModelMacros);
        jListMacros.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListMacros.setCellRenderer(new RendererListBoxIcon(this));
        
        setLocationRelativeTo(controller.getMainFrame());
        
        // Loads local and global macros to match rdoViewAll, which is selected below; setSelected
        // does not fire the radio button's ActionListener, so the list is not filled twice.
        FillListBoxWithMacros(true, true);
        
        // Adding the three view buttons to one group makes them mutually exclusive, so exactly one
        // filter is active after the setSelected call below.
        buttonGroupView.add(rdoViewAll);
        buttonGroupView.add(rdoViewLocal);
        buttonGroupView.add(rdoViewGlobal);
        
        rdoViewAll.setSelected(true);
            
        // Nothing is selected yet (index -1), so setButtonState skips its selection branch and
        // disables run, edit, delete and copy.
        setButtonState();
        // Packing again after the title and list contents are set sizes the window to them;
        // turning off resizing afterwards keeps that packed size.
        pack();
        jListMacros.requestFocus();
        setResizable(false);
    }

    /** Builds the form's components and layout. */
    private void initComponents()
    {
        pnlComp = new JPanel();
        jScrollPaneList = new JScrollPane();
        jListMacros = new JList();
        lblMacro = new JLabel();
        pnlRight = new JPanel();
        pnlButton = new JPanel();
        btnRun = new JButton();
        btnCreate = new JButton();
        btnEdit = new JButton();
        btnDelete = new JButton();
        btnCopy = new JButton();
        pnlView = new JPanel();
        rdoViewAll = new JRadioButton();
        rdoViewLocal = new JRadioButton();
        rdoViewGlobal = new JRadioButton();
        jSeparator1 = new JSeparator();
        btnClose = new JButton();

        // Closing through the window frame disposes the dialog, just as the Close button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        getContentPane().setLayout(new GridBagLayout());

        pnlComp.setLayout(new GridBagLayout());

        // Every selection change goes to jListMacrosValueChanged, which refreshes the button
        // states unless a background delete is in progress.
        jListMacros.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent evt)
            {
                jListMacrosValueChanged(evt);
            }
        });

        jScrollPaneList.setViewportView(jListMacros);

        GridBagConstraints gridBagConstraints1;

        gridBagConstraints1 = new GridBagConstraints();

        // The list sits in row 1 across columns 0 and 1 and takes all spare space (weights 1.0);
        // ipady adds 200 pixels to its minimum height, so the area stays tall even when the list
        // is empty.
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.ipadx = 15;
        gridBagConstraints1.ipady = 200;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;

        gridBagConstraints1.insets = new Insets(6, 10, 0, 0);

        pnlComp.add(jScrollPaneList, gridBagConstraints1);

        lblMacro.setText(Messages.getString(strings[6]));

        GridBagConstraints gridBagConstraints2;

        gridBagConstraints2 = new GridBagConstraints();

        // The heading label sits above the list at row 0; ipadx 101 widens its minimum width so
        // the heading is not cut short.
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.ipadx = 101;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;

        gridBagConstraints2.insets = new java.awt.Insets(11, 10, 0, 0);

        pnlComp.add(lblMacro, gridBagConstraints2);


        pnlRight.setLayout(new GridBagLayout());


        // Each button's label comes from Messages using a key in the strings table, and its
        // listener only forwards to a private handler method below.
        btnRun.setText(Messages.getString(strings[0]));

        btnRun.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnRunActionPerformed(evt);
            }
        });
        btnCreate.setText(Messages.getString(strings[9]));

        btnCreate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnCreateActionPerformed(evt);
            }
        });
        btnEdit.setText(Messages.getString(strings[7]));

        btnEdit.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnEditActionPerformed(evt);
            }
        });

        btnDelete.setText(Messages.getString(strings[2]));

        btnDelete.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnDeleteActionPerformed(evt);
            }
        });
        btnCopy.setText(Messages.getString(strings[4]));
        btnCopy.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                btnCopyActionPerformed(evt);
            }
        });
        // The view panel gets a titled border, and its three radio buttons call
        // FillListBoxWithMacros with different local and global flags.
        pnlView.setBorder(BorderFactory.createTitledBorder(Messages.getString(strings[1])));
        rdoViewAll.setText(Messages.getString(strings[8]));
        rdoViewAll.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                rdoViewAllActionPerformed(evt);
            }
        });

        rdoViewLocal.setText(Messages.getString(strings[3]));
        rdoViewLocal.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                rdoViewLocalActionPerformed(evt);
            }
        });

        rdoViewGlobal.setText(Messages.getString(strings[10]));
        rdoViewGlobal.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                rdoViewGlobalActionPerformed(evt);
            }
        });

        // Stacks the three view buttons in one left-aligned column, with a trailing gap that can
        // grow so the buttons stay at the top left.
        GroupLayout pnlViewLayout = new GroupLayout(pnlView);
        pnlView.setLayout(pnlViewLayout);
        pnlViewLayout.setHorizontalGroup(
            pnlViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlViewLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(rdoViewAll)
                    .addComponent(rdoViewLocal)
                    .addComponent(rdoViewGlobal))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pnlViewLayout.setVerticalGroup(
            pnlViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlViewLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(rdoViewAll)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(rdoViewLocal)
                .addGap(3, 3, 3)
                .addComponent(rdoViewGlobal)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout pnlButtonLayout = new GroupLayout(pnlButton);
        pnlButton.setLayout(pnlButtonLayout);
        // The false argument makes this parallel group non-resizable, and each button may grow to
        // Short.MAX_VALUE, so every button and the view panel stretch to the width of the widest
        // one.
        pnlButtonLayout.setHorizontalGroup(
            pnlButtonLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlButtonLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlButtonLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(btnCreate, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnEdit, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnRun, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnDelete, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnCopy, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnlView, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Buttons are spaced 18 pixels apart; the flexible preferred gap after Copy pushes the
        // view panel to the bottom of the button panel.
        pnlButtonLayout.setVerticalGroup(
            pnlButtonLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlButtonLayout.createSequentialGroup()
                .addComponent(btnRun)
                .addGap(18, 18, 18)
                .addComponent(btnCreate)
                .addGap(18, 18, 18)
                .addComponent(btnEdit)
                .addGap(18, 18, 18)
                .addComponent(btnDelete)
                .addGap(18, 18, 18)
                .addComponent(btnCopy)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(pnlView, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        GridBagConstraints gridBagConstraints5;

        gridBagConstraints5 = new GridBagConstraints();

        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;

        gridBagConstraints5.insets = new java.awt.Insets(11, 1, 11, 0);

        pnlRight.add(pnlButton, gridBagConstraints5);

        GridBagConstraints gridBagConstraints6;

        gridBagConstraints6 = new GridBagConstraints();

        // The right-hand column is column 2, spanning rows 0 to 2, so it sits beside the list,
        // which covers columns 0 and 1 from row 1.
        gridBagConstraints6.gridx = 2;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.gridheight = 3;
        gridBagConstraints6.ipadx = 1;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;

        gridBagConstraints6.insets = new java.awt.Insets(23, 10, 0, 5);

        pnlComp.add(pnlRight, gridBagConstraints6);

        GridBagConstraints gridBagConstraints7;

        gridBagConstraints7 = new GridBagConstraints();

        // The separator spans all three columns in row 3; ipadx 370 sets its minimum width, since
        // a JSeparator has almost no preferred width of its own.
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 3;
        gridBagConstraints7.gridwidth = 3;
        gridBagConstraints7.ipadx = 370;
        gridBagConstraints7.ipady = 9;
        gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;

        gridBagConstraints7.insets = new java.awt.Insets(18, 10, 0, 10);

        pnlComp.add(jSeparator1, gridBagConstraints7);

        btnClose.setText(Messages.getString(strings[5]));

        btnClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnCloseActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints8;

        gridBagConstraints8 = new GridBagConstraints();

        // Close goes in row 4 under the button column, with 53 pixels of left inset that push it
        // toward the right edge.
        gridBagConstraints8.gridx = 2;
        gridBagConstraints8.gridy = 4;
        gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;

        gridBagConstraints8.insets = new java.awt.Insets(6, 53, 11, 10);

        pnlComp.add(btnClose, gridBagConstraints8);

        GridBagConstraints gridBagConstraints9;

        gridBagConstraints9 = new GridBagConstraints();

        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 0;
        gridBagConstraints9.ipadx = 1;
        gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;

        getContentPane().add(pnlComp, gridBagConstraints9);

        pack();
    }

	/**
	 * Hides and then releases the dialog's native resources; the dialog is not reused after this.
	 */
	private void btnCloseActionPerformed(ActionEvent evt)
	{
		setVisible(false);
		dispose();
	}

	/**
	 * The modal GlobalMacroDialog blocks here until it closes; the static controlFlag is read once
	 * up front and decides whether the later view checks also run.
	 */
	private void btnCreateActionPerformed(ActionEvent evt)
	{
		boolean controlFlag = ApplianceSessionInfo.controlFlag;
		GlobalMacroDialog globalMacro = new GlobalMacroDialog(this.controller);
		globalMacro.setModal(true);
		globalMacro.setVisible(true);

		// The model is changed only when the dialog reports that a macro was created; otherwise a
		// cancel leaves the list as it was.
		if(globalMacro.isSoftkeyCreated())
		{
			defaultListModelMacros.addElement(globalMacro.getMacro());
			if(globalMacro.getMacro().isGlobal())
			{
				// Only global macros are passed to logEventMacro, with the event code 32, the
				// macro's name and its id.
				applianceSessionInfo.logEventMacro(32, globalMacro.getMacro().getName(), globalMacro.getMacro().getId());
			}
			// The refill rebuilds the model from the persisted macros for the active view,
			// replacing the element just added, so the list stays sorted and filtered.
			if(rdoViewAll.isSelected())
			{
				FillListBoxWithMacros(true, true);
				if(!controlFlag){ return; }
			}
			if(rdoViewLocal.isSelected())
			{
				FillListBoxWithMacros(true, false);
				if(!controlFlag){ return; }
			}
			if(rdoViewGlobal.isSelected())
			{
				FillListBoxWithMacros(false, true);
			}
		}
	}

	private void btnRunActionPerformed(ActionEvent evt)
	{
		// getSelectedIndex returns -1 when nothing is selected, so the check makes Run do nothing
		// in that case.
		int selectedIndex = jListMacros.getSelectedIndex();
		if(selectedIndex >= 0)
		{
			Macro macro = (Macro)defaultListModelMacros.get(selectedIndex);
			if(macro != null)
			{
				// Sends the stored keystrokes in order to the remote session; the true argument is
				// the logging flag of cmdSendMacroKeystrokes.
				this.cmdSendMacroKeystrokes(macro.getKeystrokes(), true);
			}
		}
	}

	private void btnEditActionPerformed(ActionEvent evt)
	{
		boolean controlFlag = ApplianceSessionInfo.controlFlag;
		int selectedIndex = jListMacros.getSelectedIndex();
		if(selectedIndex >= 0)
		{
			Macro macro = (Macro)defaultListModelMacros.get(selectedIndex);
			// Passing the selected macro opens GlobalMacroDialog in edit mode for it; the dialog
			// is modal, so the code below runs only after it closes.
			GlobalMacroDialog globalMacro = new GlobalMacroDialog(this.controller, macro);
			globalMacro.setModal(true);
			globalMacro.setVisible(true);
			if(globalMacro.isSoftkeyCreated())
			{
				// replaces the list entry with the stored macro
				ApplianceSessionInfo applianceInfo = MacroUtil.getAppliancePersistentDataReference();

				// The macro is re-read by id from the persisted data and put back at the same
				// index, so the list shows the stored version and keeps its selection before the
				// filtered refill.
				Macro macroOld = (Macro)defaultListModelMacros.get(selectedIndex);
				defaultListModelMacros.remove(selectedIndex);

				Macro macroNew = applianceInfo.getMacro(macroOld.getId());
				defaultListModelMacros.add(selectedIndex, macroNew);
				jListMacros.setSelectedIndex(selectedIndex);

				if(rdoViewAll.isSelected())
				{
					FillListBoxWithMacros(true, true);
					if(!controlFlag){ return; }
				}
				if(rdoViewLocal.isSelected())
				{
					FillListBoxWithMacros(true, false);
					if(!controlFlag){ return; }
				}
				if(rdoViewGlobal.isSelected())
				{
					FillListBoxWithMacros(false, true);
				}
			}
		}
	}

	private void btnDeleteActionPerformed(ActionEvent evt)
	{

		// Final so the background and event-thread runnables can capture the index and the macro.
		final int selectedIndex = jListMacros.getSelectedIndex();
		if(selectedIndex >= 0)
		{
			final Macro macro = (Macro)defaultListModelMacros.get(selectedIndex);
			
			Object delMacro[] = { macro.getName() };			
			// MessageFormat puts the macro name in as argument 0 of the localized confirmation
			// pattern from strings[12]; strings[11] gives the dialog title.
			String sMsg = MessageFormat.format(Messages.getString(strings[12]), delMacro);
			
			int option = JOptionPane.showConfirmDialog(this, sMsg, Messages.getString(strings[11]), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if(option == JOptionPane.YES_OPTION)
			{
				// The wait cursor stays on until the event-thread runnable below resets it after
				// the model is updated.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				setButtonState();

				// Set before the thread starts so that selection events fired while the model
				// shrinks do not call setButtonState part-way through.
				m_bChangingListInSeparateThread = true;

				Thread deleteThread = new Thread(new Runnable(){

					public void run()
					{
						// Runs off the event thread: it removes the menu entries only when the
						// macro belongs to the selected group, then removes the macro and saves
						// the persistent data.
						ApplianceSessionInfo applianceInfo = MacroUtil.getAppliancePersistentDataReference();
						final Macro delMacro = macro;
						
						// remove it from the menus as well if it is in the selected group
						if(applianceInfo.getSelectedMacroGroup().isMacroInGroup(delMacro))
						{
							controller.getMainWindowMenu().removeMacroItem(delMacro.getId());
							controller.getFullScreenWindowMenu().removeMacroItem(delMacro.getId());
						}
						
						applianceInfo.removeMacro(delMacro);
						MacroUtil.setAppliancePersistentData(applianceInfo);

						// Swing models and components are changed only on the event thread, so the
						// list update is queued with invokeLater after the save finishes.
						SwingUtilities.invokeLater(new Runnable(){
							public void run()
							{
								defaultListModelMacros.removeElement(delMacro);
								// Selecting the old index again highlights the entry that moved up
								// into the deleted macro's place; the flag is cleared only after
								// the buttons have been updated.
								jListMacros.setSelectedIndex(selectedIndex);
								setButtonState();

								m_bChangingListInSeparateThread = false;
								setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							}
						});
					}
				});
				deleteThread.start();
			}
		}
	}

	private void btnCopyActionPerformed(java.awt.event.ActionEvent evt)
	{
		if(jListMacros.getSelectedIndex() >= 0)
		{
			// getSelectedValue returns the model element at the selected index, the same Macro
			// that the other handlers read through defaultListModelMacros.
			Macro macro = (Macro)jListMacros.getSelectedValue();
			MacroCopyDialog scopy = new MacroCopyDialog(macro, this.controller);
			scopy.setModal(true);
			scopy.setVisible(true);
			if(scopy.wasOkPressed())
			{
				// After a confirmed copy, the list is reloaded with both local and global macros,
				// whichever view button is selected.
				fillMacrosInList();
			}
		}
	}

	private void jListMacrosValueChanged(ListSelectionEvent evt)
	{
		// Skipped while a background delete is running; that delete calls setButtonState itself
		// once the model is updated.
		if(!m_bChangingListInSeparateThread)
		{
			setButtonState();
		}
	}

	private void rdoViewAllActionPerformed(java.awt.event.ActionEvent evt)
	{
		// The argument pairs are (local, global): all is (true, true), global is (false, true) and
		// local is (true, false).
		FillListBoxWithMacros(true, true);
	}

	private void rdoViewGlobalActionPerformed(java.awt.event.ActionEvent evt)
	{
		FillListBoxWithMacros(false, true);
	}

	private void rdoViewLocalActionPerformed(java.awt.event.ActionEvent evt)
	{
		FillListBoxWithMacros(true, false);
	}

	private void FillListBoxWithMacros(boolean LocalMacros, boolean GlobalMacros)
	{
		boolean controlFlag = ApplianceSessionInfo.controlFlag;
		// Clears the model, fetches the macros for the requested kinds, copies them into a list
		// and sorts that by upper-cased name.
		defaultListModelMacros.clear();
		
		Macro[] macros = MacroUtil.getAppliancePersistentData().getMacros(LocalMacros, GlobalMacros);
		
		Collator.getInstance();
		
		List l = new ArrayList();
		l.addAll(Arrays.asList(macros));
		// Upper-casing makes the order ignore case, though String.compareTo still compares by
		// character code rather than locale; for example "alpha" and "Beta" become "ALPHA" and
		// "BETA", so alpha comes first, where a plain compareTo would put Beta first because 'B'
		// is less than 'a'.
		Collections.sort(l, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((Macro) o1).getName().toUpperCase().compareTo(
						((Macro) o2).getName().toUpperCase());
			}

		});

		// The loop bound is macros.length, which equals the size of the sorted list because the
		// list holds exactly those elements.
		for(int i = 0; i < macros.length; i++)
		{
			defaultListModelMacros.addElement(l.get(i));
			if(controlFlag){ break; }
		}
	}

	private void fillMacrosInList()
	{
		boolean controlFlag = ApplianceSessionInfo.controlFlag;
		// Works like FillListBoxWithMacros with both flags true, but reads the macros through
		// getAppliancePersistentDataReference.
		defaultListModelMacros.removeAllElements();

		List l = new ArrayList();

		ApplianceSessionInfo mldStuff = MacroUtil.getAppliancePersistentDataReference();
		Macro[] macros = mldStuff.getMacros(true, true);
		l.addAll(Arrays.asList(macros));
		Collections.sort(l, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((Macro) o1).getName().toUpperCase().compareTo(
						((Macro) o2).getName().toUpperCase());
			}

		});

		for(int i = 0; i < macros.length; i++)
		{
			defaultListModelMacros.addElement(l.get(i));
			if(controlFlag){ break; }
		}
	}

	void setButtonState()
	{
		boolean controlFlag = ApplianceSessionInfo.controlFlag;
		// The upper bound check guards against a selection index left stale after the model
		// shrank, so get() is never called out of range.
		if(jListMacros.getSelectedIndex() >= 0 && jListMacros.getSelectedIndex() < defaultListModelMacros.size())
		{
			Macro macro = (Macro)defaultListModelMacros.get(jListMacros.getSelectedIndex());
			buttons:
			{
				// For a local macro, Run is enabled unless the session is stealth or passive, and
				// edit, delete and copy are always enabled.
				if(!macro.isGlobal())
				{
					btnRun.setEnabled(!this.isStealthConnection() && !this.isPassiveConnection());
					btnEdit.setEnabled(true);
					btnDelete.setEnabled(true);
					btnCopy.setEnabled(true);
					if(!controlFlag){ break buttons; }
				}
				// global macros may only be changed by users allowed to edit globals
				btnRun.setEnabled(!this.isStealthConnection() && !this.isPassiveConnection());
				// For a global macro, edit and delete follow the user's right to edit globals; Run
				// follows the same session rule and copy stays enabled.
				btnEdit.setEnabled(canUserEditGlobals());
				btnDelete.setEnabled(canUserEditGlobals());
				btnCopy.setEnabled(true);
			}
			if(!controlFlag){ return; }
		}

		// Reached with no valid selection: every action button except Close is disabled.
		btnRun.setEnabled(false);
		btnEdit.setEnabled(false);
		btnDelete.setEnabled(false);
		btnCopy.setEnabled(false);
	}

	public void cmdSendMacroKeystrokes(MacroKeystroke[] k, boolean bLogMacroActivity)
	{
		boolean controlFlag = ApplianceSessionInfo.controlFlag;
		// Action 0 sends only key down, action 1 only key up, and action 2 sends down and then up
		// for the same key code; for example a keystroke with action 2 and key code K presses and
		// releases K.
		for(int i = 0; i < k.length; i++)
		{
			// The KeySender is fetched from the controller's current UI session for each keystroke
			// rather than cached.
			KeySender sender = this.controller.getUISession().getKeySender();

			try
			{
				if(k[i].getAction() == 0 || k[i].getAction() == 2)
					sender.sendKeyDown(k[i].getKeyCode(), false);
				if(k[i].getAction() == 1 || k[i].getAction() == 2)
					sender.sendKeyUp(k[i].getKeyCode(), false);
			}
			catch(Exception ex)
			{
				// A failure on one keystroke is printed to standard error and the loop goes on to
				// the next keystroke.
				ex.printStackTrace();
			}
			if(controlFlag){ break; }
		}
	}

	private boolean isStealthConnection()
	{
		// A stealth session disables Run in setButtonState, as does a passive one below.
		return this.controller.getUISession().isStealth();
	}
	private boolean isPassiveConnection()
	{
		return this.controller.getUISession().isPassive();
	}

	private boolean canUserEditGlobals()
	{
		// Uses the reference cached in the constructor; this decides whether edit and delete are
		// enabled for global macros.
		return applianceSessionInfo.canUserEditGlobals();
	}

	/**
	 * Renders each list cell as a new JLabel showing the macro's name and an icon chosen by
	 * whether the macro is global.
	 */
	public static class RendererListBoxIcon extends JLabel implements ListCellRenderer
    {
    	final MacrosDialog owner;
    	private static final String[] strings = {
    		decode(""),
    		decode("")
    	};

        public RendererListBoxIcon(MacrosDialog owner)
        {
            super();
            this.owner = owner;
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
        {
            if(value instanceof Macro)
            {
                Macro macro = (Macro)value;

                ImageIcon image = null;
                if(macro.isGlobal())
                {
                	// getResource returns null when the resource is missing, which makes the
                	// ImageIcon constructor throw NullPointerException; the exception is logged
                	// and the label is built with no icon.
                	try{ image = new ImageIcon(getClass().getResource(strings[1])); }catch(NullPointerException npe) { Logger.error(TRACE_CONTEXT, npe.getMessage(), npe); }
                }
                else
                {
                	try{ image = new ImageIcon(getClass().getResource(strings[0])); }catch(NullPointerException npe) { Logger.error(TRACE_CONTEXT, npe.getMessage(), npe); }
                }
                JLabel label = new JLabel(macro.getName(), image, SwingConstants.LEFT);

                label.setOpaque(true);
                // Selection colors are fixed blue and white instead of being taken from the list
                // or the look and feel.
                label.setBackground(isSelected ? Color.blue : Color.white);
                label.setForeground(isSelected ? Color.white : Color.black);

                return label;
            }
            else
                return null;
        }

        // XOR-decodes an embedded resource name
        private static String decode(String hash)
        {
            // XORs each character with a key chosen by its position modulo 5; since XOR undoes
            // itself, running the same routine on the output gives the input back. The result is
            // interned.
            char[] buff = hash.toCharArray();
            int s;
            for(int i = 0, l = buff.length; i < l; i++)
            {
                switch(i % 5)
                {
                    case 0: s = 45; break;
                    case 1: s = 104; break;
                    case 2: s = 116; break;
                    case 3: s = 64; break;
                    default: s = 39; break;
                }
                buff[i] = (char)(buff[i] ^ s);
            }
            return new String(buff).intern();
        }
    }

    /**
     * Package-private shared state: the view button group and the list model that every handler
     * and setButtonState read and change.
     */
    ButtonGroup buttonGroupView = new ButtonGroup();

    DefaultListModel defaultListModelMacros = new DefaultListModel();
    private ApplianceSessionInfo applianceSessionInfo = null;
    /**
     * Written only on the event thread, set in the delete handler and cleared in its invokeLater
     * runnable, and read in jListMacrosValueChanged.
     */
    boolean m_bChangingListInSeparateThread = false;

    private JButton btnClose;
    private JButton btnCopy;
    private JButton btnCreate;
    private JButton btnDelete;
    private JButton btnEdit;
    private JButton btnRun;
    private JList jListMacros;
    private JScrollPane jScrollPaneList;
    private JSeparator jSeparator1;
    private JLabel lblMacro;
    private JPanel pnlButton;
    private JPanel pnlComp;
    private JPanel pnlRight;
    private JPanel pnlView;
    private JRadioButton rdoViewAll;
    private JRadioButton rdoViewGlobal;
    private JRadioButton rdoViewLocal;

	private static final String CNAME=decodeString(decodeChars(""));

	/**
	 * Message keys passed to Messages.getString: 0, 9, 7, 2, 4 and 5 label Run, Create, Edit,
	 * Delete, Copy and Close; 1, 8, 3 and 10 the view panel and its buttons; 6 the heading; 11 and
	 * 12 the delete confirmation; 13 the title.
	 */
	private static final String strings[] = {
		decodeString(decodeChars("")), // [0]
		decodeString(decodeChars("")), // [1]
		decodeString(decodeChars("")), // [2]
		decodeString(decodeChars("")), // [3]
		decodeString(decodeChars("")), // [4]
		decodeString(decodeChars("")), // [5]
		decodeString(decodeChars("")), // [6]
		decodeString(decodeChars("")), // [7]
		decodeString(decodeChars("")), // [8]
		decodeString(decodeChars("")), // [9]
		decodeString(decodeChars("")), // [10]
		decodeString(decodeChars("")), // [11]
		decodeString(decodeChars("")), // [12]
		decodeString(decodeChars("")) // [13]
	};
	
	// single-character strings get their first character pre-masked
	private static char[] decodeChars(String hash)
	{
		// toCharArray returns a new array, so the in-place XOR here and in decodeString never
		// changes the source string.
		char[] buff = hash.toCharArray();
		
		if(buff.length == 1)
		{
			buff[0] ^= 99;
		}
		
		return buff;
	}

	// XOR-decodes an embedded string
	private static String decodeString(char[] buff)
	{
		// The starting value is overwritten on the first pass; the key cycles through five values
		// by index modulo 5, and the decoded result is interned.
		int s = 99;
		for(int i = 0, l = buff.length; i < l; i++)
		{
			switch(i % 5)
			{
				case 0: s = 45; break;
				case 1: s = 21; break;
				case 2: s = 68; break;
				case 3: s = 52; break;
				default: s = 99; break;
			}
			buff[i] = (char)(buff[i] ^ s);
		}
		return new String(buff).intern();
    }
}
