/*
 * Adapts a session user list to a Swing table with client id and name columns, plus an address
 * column unless CMDUtil hides IP addresses. setUserList replaces the data and schedules the change
 * notice on the event thread. getValueAt renders every cell as a string, showing empty text for
 * null values and for a zero session id.
 */
package com.valtarex.app.users;

import com.valtarex.api.viewer.RPAPISessionUser;
import com.valtarex.api.viewer.RPAPISessionUserList;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class UserListTableModel extends AbstractTableModel {
	private UserListDialogController dialogController;
	private RPAPISessionUserList tableData;

	private boolean showUsernameOnly = false;
	private String[] columnNameList;

	public UserListTableModel(UserListDialogController dlg) {
		dialogController = dlg;
		
		// Fixes the column count at two or three; setUserList can later cut it to one.
		if (CMDUtil.isHideIPAddress()) {
			columnNameList = new String[2];
			columnNameList[0] = AppResourceManager.get("UserListDialog_ClientID");
			columnNameList[1] = AppResourceManager.get("UserListDialog_Name");
		}
		else {
			columnNameList = new String[3];
			columnNameList[0] = AppResourceManager.get("UserListDialog_ClientID");
			columnNameList[1] = AppResourceManager.get("UserListDialog_Name");
			columnNameList[2] = AppResourceManager.get("UserListDialog_IP");
		}
			
	}

	public int getColumnCount() {
		return (this.columnNameList.length);
	}

	public String getColumnName(int column) {
		// Column indexes past the header list get "?" instead of an exception.
		if (column < this.columnNameList.length) {
			return this.columnNameList[column];
		} else {
			return "?";
		}
	}

	public void setUserList(RPAPISessionUserList list, boolean showUsernameOnly) {
		this.tableData = list;
		this.showUsernameOnly = showUsernameOnly;

		// Headers change only when the flag is true; a false call leaves the current headers as
		// they are.
		if (showUsernameOnly) {
			columnNameList = new String[1];
			columnNameList[0] = AppResourceManager.get("UserListDialog_Name");
		}

		// Defers the notice with invokeLater, so table listeners run on the Swing event thread
		// whichever thread delivers the list.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableDataChanged();
			}
		});
	}

	public int getRowCount() {
		// With no list yet, the table has zero rows.
		return (this.tableData == null ? 0 : this.tableData.getNumUsers());
	}

	public Object getValueAt(final int row, final int column) {
		String response = "";

		try {
			// Rows at or beyond the user count keep the empty-string response.
			if (row < this.tableData.getNumUsers()) {
				final RPAPISessionUser user = tableData.get(row);

				Object tempResponse = null;

				switch (column) {
				// In username-only mode the single column shows the name; otherwise a session id
				// of 0 shows as empty text and 5 shows as "5".
				case 0:
					if (showUsernameOnly) {
						tempResponse = user.getUserName();
					} else if (user.getSessionId() == 0) {
						tempResponse = "";
					} else {
						tempResponse = user.getSessionId();
					}

					break;
				case 1:
					tempResponse = user.getUserName();
					break;
				case 2:
					tempResponse = user.getUserAddress();
					break;
				// Any column past 2 leaves tempResponse null, which becomes an empty string below.
				default:
					break;
				}

				response = tempResponse == null ? "" : tempResponse.toString();
			}
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			response = "?";
		}

		return (response);
	}
}
