/*
 * Lays out a scrolling, read-only, non-focusable table inside a padded inner panel, then swaps in
 * the caller's table model. initComponents first installs a one-column placeholder model. The
 * constructor replaces it and then sizes columns by position, so the widths follow whatever
 * columns the supplied model reports.
 */
package com.valtarex.app.users;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class UserListPanel extends JPanel {

	protected UserListDialogController m_controller;
	private JPanel mUserTablePanel;
	private JTable m_userTable;
	private JScrollPane userTableScrollPane;
	
	public UserListPanel(UserListDialogController controller, TableModel model) {

		initComponents();   
		//Set the background of the table scroll pane to table background color
		Color color = UIManager.getDefaults().getColor("TextPane.background");	
		// Paints the viewport with the look and feel's TextPane.background, so the empty space
		// below the rows matches the table.
		userTableScrollPane.getViewport().setBackground(color);
		m_userTable.setModel(model);
		// Must follow setModel, because setting a model rebuilds the table's columns and would
		// discard widths set earlier.
		setTableColumnSize();
	}
	/**
	 * Initializes components including the layout
	 */
	private void initComponents() {
		//initialize all components
		mUserTablePanel = new JPanel();   
		userTableScrollPane = new JScrollPane();
		m_userTable = new JTable();

		//set the layout of main panel
		this.setLayout(new BorderLayout());		

		// Placeholder with one empty row under a single header; it is replaced in the constructor.
		m_userTable.setModel(new DefaultTableModel(
				new Object [][] {
						{null}},
						new String [] {
						"User Name"
				}) {
					boolean[] canEdit = new boolean [] {
							false
					};

					public boolean isCellEditable(int rowIndex, int columnIndex) {
						// canEdit has one entry, which matches the placeholder's single column, so
						// every cell reports as not editable.
						return canEdit [columnIndex];
					}
		}); 
		// Stretches the table over the full viewport height even when there are few rows.
		m_userTable.setFillsViewportHeight(true);
		m_userTable.setFocusable(false);
		m_userTable.setRequestFocusEnabled(false);
		m_userTable.setRowSelectionAllowed(false);
		m_userTable.setShowHorizontalLines(false);
		m_userTable.setShowVerticalLines(false);
		m_userTable.getTableHeader().setResizingAllowed(false);
		m_userTable.getTableHeader().setReorderingAllowed(false);
		userTableScrollPane.setViewportView(m_userTable);

		GroupLayout mUserTablePanelLayout = new GroupLayout(mUserTablePanel);
		mUserTablePanel.setLayout(mUserTablePanelLayout);
		mUserTablePanelLayout.setHorizontalGroup(
				mUserTablePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(mUserTablePanelLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(userTableScrollPane, GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE)
						.addContainerGap())
		);
		mUserTablePanelLayout.setVerticalGroup(
				mUserTablePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(mUserTablePanelLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(userTableScrollPane, GroupLayout.DEFAULT_SIZE, 272, Short.MAX_VALUE)
						.addContainerGap())
		);

		this.add(mUserTablePanel, BorderLayout.CENTER);

	}

	private void setTableColumnSize() {
		TableColumn column = null;
		// Widths by position: column 0 gets 90, column 2 gets 220 and any other column 100. Three
		// columns (id, name, IP) come out as 90, 100, 220; two as 90, 100.
		for (int i = 0; i <  m_userTable.getColumnModel().getColumnCount(); i++) {
			column = m_userTable.getColumnModel().getColumn(i);

			if (i == 0) {
				column.setPreferredWidth(90);
			}
			else if (i == 2) {
				// IP address column is wider
				column.setPreferredWidth(220);
			}
			else {
				column.setPreferredWidth(100);
			}


		}

	}

}
