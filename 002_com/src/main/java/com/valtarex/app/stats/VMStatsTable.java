package com.valtarex.app.stats;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Columns are converted to model order first, so the tooltip stays on the mapped file column even
 * if the user reorders columns.
 */
public class VMStatsTable extends JTable
{


	// the mapped file column shows the full mapped file path as its tooltip
	@Override
	public String getToolTipText(MouseEvent e)
	{
		String tip = null;
		Point p = e.getPoint();
		int rowIndex = rowAtPoint(p);
		int colIndex = columnAtPoint(p);
		int realColIndex = convertColumnIndexToModel(colIndex);
		if (realColIndex == 1)
		{
			// Model column 5 holds the full path; an empty path gives no tooltip rather than an
			// empty one.
			tip = (String) getModel().getValueAt(rowIndex, 5 );
			if(tip != null && tip.equals(""))
				tip = null;
		}
		return tip;
	}
}
