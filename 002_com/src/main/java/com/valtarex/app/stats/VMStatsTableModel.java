/*
 * Turns a list of VMStatsInfoObj into a read-only six-column Swing table model with one row per
 * drive. Columns 0 to 4 have localized headers, and column 5 holds the full mapped file path under
 * an empty header. updateData swaps in a new list and notifies listeners later on the event
 * thread.
 */
package com.valtarex.app.stats;

import com.valtarex.util.AppResourceManager;

import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class VMStatsTableModel extends AbstractTableModel
{

	private int totalColumn = 6;
	private List<VMStatsInfoObj> arrVMDriveList;
	private String [] columnNameList;
	
	public VMStatsTableModel(List<VMStatsInfoObj> lstVMDriveList)
	{
		arrVMDriveList = lstVMDriveList;
		columnNameList = new String[totalColumn];
		columnNameList[0] = AppResourceManager.get("VM_Stats_Column_Target");
		columnNameList[1] = AppResourceManager.get("VM_Stats_Column_Mapped");
		columnNameList[2] = AppResourceManager.get("VM_Stats_Column_Readonly");
		columnNameList[3] = AppResourceManager.get("VM_Stats_Column_Duration");
		columnNameList[4] = AppResourceManager.get("VM_Stats_Column_RWBytes");
		columnNameList[5] = "";
	}
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	public int getRowCount()
	{
		// A null list gives an empty table instead of an exception.
		if (arrVMDriveList!=null)
		return arrVMDriveList.size();
		else
			return 0;
	}

	public int getColumnCount()
	{
		return columnNameList.length ;
	}

	public String getColumnName(int i)
	{
		if (i < columnNameList.length)
		{
			return columnNameList[i];
		}
		// Any index past the last column yields "?".
		return "?";
	}

	public Object getValueAt(int rowValue, int colValue)
	{
		// Cells start as "", which is what a null list or a column past 5 returns; a getter that
		// returns null still gives null.
		Object returnValue = "";
		if (arrVMDriveList!=null)
		{
			VMStatsInfoObj vmStatInfo = arrVMDriveList.get(rowValue);
			switch (colValue)
			{
			case 0:
				returnValue = vmStatInfo.getTargetDriveName();
				break;
			case 1:
				returnValue = vmStatInfo.getMappedFile();
				break;
			case 2:
				returnValue = vmStatInfo.getReadOnlyStatus();
				break;
			case 3:
				returnValue = vmStatInfo.getDuration();
				break;
			case 4:
				returnValue = vmStatInfo.getReadWriteBytes();
				break;
			case 5:
				returnValue = vmStatInfo.getMappedFilePath();
				break;
			default:
				break;
			}
		}
		return returnValue;
	}

	public void updateData(List<VMStatsInfoObj> lstVMDriveList)
	{
		// The list reference is replaced at once, but the change event is queued with invokeLater
		// so table listeners run on the event thread.
		arrVMDriveList = lstVMDriveList;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				fireTableDataChanged();
			}
		});

	}
}
