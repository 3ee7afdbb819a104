/*
 * Paints a 33-pixel-high tab button pixel by pixel, so that a row of tabs looks like overlapping
 * sloped tabs. paintComponent splits the component into an 18-pixel left edge column, a middle
 * strip and an 18-pixel right edge column. It fills the middle, draws the label over it, then
 * picks one edge routine per side from this tab's selection state and its neighbour's. setNextPrev
 * links the neighbours; a null neighbour marks an outer end of the row.
 */
package com.valtarex.lib.gui.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class TabSelector extends ButtonSelector
{
	/**
	 * Left and right neighbours. drawTabLeftSide and drawTabRightSide read their isSelected state,
	 * and null means this side is an outer end.
	 */
	private TabSelector m_tabPrev = null;
	private TabSelector m_tabNext = null;
	
	/**
	 * Every edge routine hard-codes x offsets 0..17 and rows 0..32, so these values must stay at
	 * 18 and 33 unless all the fillRect calls are redrawn to match.
	 */
	private static final int TAB_SIDE_WIDTH = 18;
	private static final int TAB_HEIGHT = 33;
	private static final int HORZ_TEXT_PAD = 5;
	
	/**
	 * Defaults only; the constructor overwrites all six from its arguments.
	 */
	Color m_colorNormalText = new Color(192,192,192);
	Color m_colorSelectedText = new Color(255,255,255);
	Color m_colorNormalTab = new Color(128,  0,  0);
	Color m_colorSelectedTab = new Color(220,  0,  0);
	Color m_colorTabHighlight = new Color(255,  0,  0);
	Color m_colorTabShadow = new Color( 92,  0,  0);
	
	/**
	 * Normal and selected text colours fill the label; selected tab colour fills the active tab
	 * face; normal tab colour fills inactive faces and the bottom strip. Highlight and shadow draw
	 * the top bevel and the line at row 19.
	 */
	TabSelector(int iId, String strText,
		Color colorNormalText,
		Color colorSelectedText,
		Color colorNormalTab,
		Color colorSelectedTab,
		Color colorTabHighlight,
		Color colorTabShadow
	)
	{
		super(iId, strText);
		
		m_colorNormalText = colorNormalText;
		m_colorSelectedText = colorSelectedText;
		m_colorNormalTab = colorNormalTab;
		m_colorSelectedTab = colorSelectedTab;
		m_colorTabHighlight = colorTabHighlight;
		m_colorTabShadow = colorTabShadow;
	}
	
	/**
	 * Either argument may be null for an end tab. An edge's shape depends on the neighbour's
	 * selection, so when selection moves, both neighbouring tabs need repainting.
	 */
	public void setNextPrev(TabSelector tabPrev, TabSelector tabNext)
	{
		m_tabPrev = tabPrev;
		m_tabNext = tabNext;
	}

	protected void paintComponent(Graphics g)
	{
		// rcAll starts at 0,0 with the component's size. Its height is ignored because every piece
		// uses TAB_HEIGHT.
		Dimension size = getSize();

		Rectangle rcAll = new Rectangle(size);

		// Example, width 100: the left column covers x 0..17, the middle covers x 18..81 (width
		// 100-36 = 64) and the right column covers x 82..99.
		Rectangle rcLeft  = new Rectangle(
			rcAll.x, rcAll.y,
			TAB_SIDE_WIDTH, TAB_HEIGHT);
			
		Rectangle rcRight = new Rectangle(
			rcAll.x + rcAll.width - TAB_SIDE_WIDTH,
			rcAll.y,
			TAB_SIDE_WIDTH, TAB_HEIGHT);
			
		Rectangle rcMid   = new Rectangle(
			rcAll.x + TAB_SIDE_WIDTH,
			rcAll.y,
			rcAll.width - TAB_SIDE_WIDTH - TAB_SIDE_WIDTH,
			TAB_HEIGHT);
		
		// The middle fill goes first because the label is drawn on top of it. The edges touch only
		// their own columns, so their order relative to the middle does not matter.
		drawMiddle(g, rcMid);
		drawText(g, rcMid);
		
		drawTabLeftSide(g, rcLeft);
		drawTabRightSide(g,rcRight);
	}
	
	/**
	 * Width is the two edge columns, two pads and the measured label width. Example, a 40-pixel
	 * label: 18+5+40+5+18 = 86. Height is always 33.
	 */
	public Dimension getPreferredSize()
	{
		FontMetrics fm = getFontMetrics(getFont());
		
		Graphics g = getGraphics();
		Rectangle2D rcStringBounds = fm.getStringBounds(getText(), g);
		
		int iWidth =
			TAB_SIDE_WIDTH + 
				HORZ_TEXT_PAD +
				(int)rcStringBounds.getWidth() +
				HORZ_TEXT_PAD +
				TAB_SIDE_WIDTH;
		
		Dimension result = new Dimension(iWidth, TAB_HEIGHT);
		return result;
	}
	
	/**
	 * 3*18+5 = 59, which leaves a 23-pixel middle strip for the label. Narrower labels get
	 * shortened by layoutCompoundLabel in drawText.
	 */
	public Dimension getMinimumSize()
	{
		int iMinWidth = 3 * TAB_SIDE_WIDTH + HORZ_TEXT_PAD;
		Dimension result = new Dimension(iMinWidth, TAB_HEIGHT);
		return result;
	}

	/**
	 * Lays out the text inside the middle strip only, so a long label is cut down with an ellipsis
	 * rather than spilling into the edge columns.
	 */
	private void drawText(Graphics g, Rectangle rcMid)
	{
		FontMetrics fm = getFontMetrics(getFont());
		String strEllipsis;
		Icon icon = null;

		Rectangle rcIcon = new Rectangle();
		Rectangle rcText = new Rectangle();

		// The arguments place the label at the bottom of rcMid, centred horizontally. With no icon
		// and a gap of 0, rcIcon stays empty.
		strEllipsis = SwingUtilities.layoutCompoundLabel(
			fm,
			getText(), // pass in string
			icon,
			SwingUtilities.BOTTOM,
			SwingUtilities.CENTER,
			SwingUtilities.CENTER,
			SwingUtilities.CENTER,
			rcMid,  // layout neatly around this area
			rcIcon, // place the icon here
			rcText, // place the text here
			0
		);
		// rcText now contains the rectangle that bounds the text only
		// and strEllipsis now contains the ellpisis processed label

		if( isSelected() )
			g.setColor(m_colorSelectedText);
		else
			g.setColor(m_colorNormalText);
				
		g.drawString(strEllipsis, rcText.x, rcText.y);
	}

	/**
	 * Selected: rows 0..29 in the selected colour and rows 30..32 in the normal colour.
	 * Unselected: highlight rows 0..1, normal body rows 2..18, a shadow line at row 19, the
	 * selected colour in rows 20..29 and the normal strip in rows 30..32. The unselected edge
	 * routines repeat the same row bands so the whole tab lines up.
	 */
	public void drawMiddle(Graphics g, Rectangle rcMid)
	{
		if( isSelected() )
		{
			g.setColor(m_colorSelectedTab);
			g.fillRect(rcMid.x + 0, rcMid.y + 0, rcMid.width, 30);
			g.setColor(m_colorNormalTab);
			g.fillRect(rcMid.x + 0, rcMid.y + 30, rcMid.width, 3);
		}
		else
		{
			g.setColor(m_colorTabHighlight);
			g.fillRect(rcMid.x + 0, rcMid.y + 0, rcMid.width, 2);
			g.setColor(m_colorNormalTab);
			g.fillRect(rcMid.x + 0, rcMid.y + 2, rcMid.width, 17);
			g.fillRect(rcMid.x + 0, rcMid.y + 30, rcMid.width, 3);
			g.setColor(m_colorTabShadow);
			g.fillRect(rcMid.x + 0, rcMid.y + 19, rcMid.width, 1);
			g.setColor(m_colorSelectedTab);
			g.fillRect(rcMid.x + 0, rcMid.y + 20, rcMid.width, 10);
		}
	}

	/**
	 * Own selection is checked before the neighbour's: a selected tab always gets the
	 * drawLeftSideNS shape, and the previous tab's state matters only when this tab is unselected.
	 * With no previous tab only this tab's state decides.
	 */
	public void drawTabLeftSide(Graphics g, Rectangle rcLeft)
	{
		if( m_tabPrev == null ) {
			if( isSelected() )
				drawLeftSide_S(g, rcLeft);
			else
				drawLeftSide_N(g, rcLeft);
		}
		else {
			if( isSelected() )
				drawLeftSideNS(g, rcLeft);
			else if( m_tabPrev.isSelected() )
				drawLeftSideSN(g, rcLeft);
			else
				drawLeftSideNN(g, rcLeft);
		}
	}
	
	/**
	 * Mirrors drawTabLeftSide using the next tab: this tab's own selection wins, and the next
	 * tab's state is consulted only when this tab is unselected.
	 */
	public void drawTabRightSide(Graphics g, Rectangle rcRight)
	{
		if( m_tabNext == null ) {
			if( isSelected() )
				drawRightSideS_(g, rcRight);
			else
				drawRightSideN_(g, rcRight);
		}
		else {
			if( isSelected() )
				drawRightSideSN(g, rcRight);
			else if( m_tabNext.isSelected() )
				drawRightSideNS(g, rcRight);
			else
				drawRightSideNN(g, rcRight);
		}
	}
	
	/**
	 * The selected face ends in a staircase whose top drops from row 0 at x 0 to row 19 at x
	 * 14..17. The shadow fill comes after the face fill, so it repaints x 15..17 on row 19.
	 */
	public void drawRightSideS_(Graphics g,	Rectangle rcRight)
	{
		g.setColor(m_colorSelectedTab);
		g.fillRect(rcRight.x + 0, rcRight.y +  0,  2, 30);
		g.fillRect(rcRight.x + 2, rcRight.y +  1,  2, 29);
		g.fillRect(rcRight.x + 4, rcRight.y +  2,  2, 28);
		g.fillRect(rcRight.x + 6, rcRight.y +  3,  1, 27);
		g.fillRect(rcRight.x + 7, rcRight.y +  4,  1, 26);
		g.fillRect(rcRight.x + 8, rcRight.y +  5,  1, 25);
		g.fillRect(rcRight.x + 9, rcRight.y +  7,  1, 23);
		g.fillRect(rcRight.x + 10,rcRight.y +  9,  1, 21);
		g.fillRect(rcRight.x + 11,rcRight.y + 11,  1, 19);
		g.fillRect(rcRight.x + 12,rcRight.y + 14 ,1, 16);
		g.fillRect(rcRight.x + 13,rcRight.y + 17 ,1, 13);
		g.fillRect(rcRight.x + 14,rcRight.y + 19,  4, 11);
		
		g.setColor(m_colorNormalTab);
		g.fillRect(rcRight.x +  0,rcRight.y + 30, 18, 3);
		
		g.setColor(m_colorTabShadow);
		g.fillRect(rcRight.x + 15,rcRight.y + 19,  3,  1);
	}

	/**
	 * Columns 0..7 are full height, then the top steps down to row 11 at x 17. Pixels above that
	 * stepped edge are not painted here.
	 */
	public void drawRightSideSN(Graphics g,	Rectangle rcRight)
	{
		g.setColor(m_colorSelectedTab);
		g.fillRect(rcRight.x + 0, rcRight.y +  0,  8, 30);
		g.fillRect(rcRight.x + 8, rcRight.y +  1,  2, 29);
		g.fillRect(rcRight.x + 10,rcRight.y +  2,  2, 28);
		g.fillRect(rcRight.x + 12,rcRight.y +  3,  1, 27);
		g.fillRect(rcRight.x + 13,rcRight.y +  4,  1, 26);
		g.fillRect(rcRight.x + 14,rcRight.y +  5,  1, 25);
		g.fillRect(rcRight.x + 15,rcRight.y +  6,  1, 24);
		g.fillRect(rcRight.x + 16,rcRight.y +  8,  1, 22);
		g.fillRect(rcRight.x + 17,rcRight.y + 11,  1, 19);
		
		g.setColor(m_colorNormalTab);
		g.fillRect(rcRight.x +  0,rcRight.y + 30, 18,  3);
	}

	/**
	 * Rows 20..29 and the pixels at x 16..17 from row 14 down get the selected colour. The
	 * highlight and normal body slope down to the right, and a stepped shadow runs from row 19 up
	 * to row 11 at x 17.
	 */
	public void drawRightSideNS(Graphics g,	Rectangle rcRight)
	{
		g.setColor(m_colorSelectedTab);
		g.fillRect(rcRight.x +  0,rcRight.y + 20, 18, 10);
		g.fillRect(rcRight.x + 16,rcRight.y + 18,  1,  2);
		g.fillRect(rcRight.x + 17,rcRight.y + 14,  1,  6);
		
		g.setColor(m_colorTabHighlight);
		g.fillRect(rcRight.x +  0,rcRight.y +  0,  6,  1);
		g.fillRect(rcRight.x +  0,rcRight.y +  1,  7,  1);
		
		g.setColor(m_colorNormalTab);
		g.fillRect(rcRight.x +  0,rcRight.y +  2, 12, 17);
		g.fillRect(rcRight.x +  6,rcRight.y +  0,  2,  1);
		g.fillRect(rcRight.x +  7,rcRight.y +  1,  3,  1);
		g.fillRect(rcRight.x + 12,rcRight.y +  3,  1, 16);
		g.fillRect(rcRight.x + 13,rcRight.y +  4,  1, 15);
		g.fillRect(rcRight.x + 14,rcRight.y +  5,  1, 14);
		g.fillRect(rcRight.x + 15,rcRight.y +  6,  1, 12);
		g.fillRect(rcRight.x + 16,rcRight.y +  8,  1,  7);
		g.fillRect(rcRight.x +  0,rcRight.y + 30, 18,  3);
		
		g.setColor(m_colorTabShadow);
		// The row-19 shadow stops at x 15, so the selected-colour pixels filled earlier at x
		// 16..17 stay visible.
		g.fillRect(rcRight.x +  0,rcRight.y + 19, 16,  1);
		g.fillRect(rcRight.x + 15,rcRight.y + 18,  1,  2);
		g.fillRect(rcRight.x + 16,rcRight.y + 15,  1,  3);
		g.fillRect(rcRight.x + 17,rcRight.y + 11,  1,  4);
	}

	/**
	 * The highlight stops at x 10 and the normal body steps down to row 11 at x 17. The shadow
	 * spans the full row 19.
	 */
	public void drawRightSideNN(Graphics g,	Rectangle rcRight)
	{
		g.setColor(m_colorSelectedTab);
		g.fillRect(rcRight.x + 0, rcRight.y + 20, 18, 10);
		
		g.setColor(m_colorTabHighlight);
		g.fillRect(rcRight.x + 0, rcRight.y +  0,  9,  2);
		g.fillRect(rcRight.x + 9, rcRight.y +  1,  2,  1);

		g.setColor(m_colorNormalTab);
		g.fillRect(rcRight.x +  0, rcRight.y +  2, 11, 17);
		g.fillRect(rcRight.x + 11, rcRight.y +  1,  1, 18);
		g.fillRect(rcRight.x + 12, rcRight.y +  2,  1, 17);
		g.fillRect(rcRight.x + 13, rcRight.y +  4,  1, 15);
		g.fillRect(rcRight.x + 14, rcRight.y +  5,  1, 14);
		g.fillRect(rcRight.x + 15, rcRight.y +  6,  1, 13);
		g.fillRect(rcRight.x + 16, rcRight.y +  8,  1, 11);
		g.fillRect(rcRight.x + 17, rcRight.y + 11,  1,  8);
		g.fillRect(rcRight.x +  0, rcRight.y + 30, 18,  3);
		
		g.setColor(m_colorTabShadow);
		g.fillRect(rcRight.x + 0, rcRight.y + 19, 18, 1);
	}

	/**
	 * Same row bands as the other unselected cases, but the normal body slopes down within x
	 * 0..13. Nothing in x 14..17 above row 20 is painted.
	 */
	public void drawRightSideN_(Graphics g,	Rectangle rcRight)
	{
		g.setColor(m_colorSelectedTab);
		g.fillRect(rcRight.x + 0, rcRight.y + 20, 18, 10);
		
		g.setColor(m_colorTabHighlight);
		g.fillRect(rcRight.x + 0, rcRight.y +  0,  1,  2);

		g.setColor(m_colorNormalTab);
		g.fillRect(rcRight.x +  0, rcRight.y +  2,  1, 17);
		g.fillRect(rcRight.x +  1, rcRight.y +  0,  1, 19);
		g.fillRect(rcRight.x +  2, rcRight.y +  1,  2, 18);
		g.fillRect(rcRight.x +  4, rcRight.y +  2,  2, 17);
		g.fillRect(rcRight.x +  6, rcRight.y +  3,  1, 16);
		g.fillRect(rcRight.x +  7, rcRight.y +  4,  1, 15);
		g.fillRect(rcRight.x +  8, rcRight.y +  5,  1, 14);
		g.fillRect(rcRight.x +  9, rcRight.y +  7,  1, 12);
		g.fillRect(rcRight.x + 10, rcRight.y +  9,  1, 10);
		g.fillRect(rcRight.x + 11, rcRight.y + 11,  1,  8);
		g.fillRect(rcRight.x + 12, rcRight.y + 14,  1,  5);
		g.fillRect(rcRight.x + 13, rcRight.y + 17,  1,  2);
		g.fillRect(rcRight.x +  0, rcRight.y + 30, 18,  3);
		
		g.setColor(m_colorTabShadow);
		g.fillRect(rcRight.x + 0, rcRight.y + 19, 18, 1);
	}

	/**
	 * The selected face rises from row 20 at x 0 to row 0 at x 16..17, with row 19 covered from x
	 * 3 on. Only x 0..2 of row 19 gets the shadow.
	 */
	public void drawLeftSide_S(Graphics g,	Rectangle rcLeft)
	{
		g.setColor(m_colorSelectedTab);
		g.fillRect(rcLeft.x +  0,rcLeft.y + 20, 18, 10);
		g.fillRect(rcLeft.x +  3,rcLeft.y + 19, 15,  1);
		g.fillRect(rcLeft.x +  4,rcLeft.y + 17, 14,  2);
		g.fillRect(rcLeft.x +  5,rcLeft.y + 14, 13,  3);
		g.fillRect(rcLeft.x +  6,rcLeft.y + 11, 12,  3);
		g.fillRect(rcLeft.x +  7,rcLeft.y +  9, 11,  2);
		g.fillRect(rcLeft.x +  8,rcLeft.y +  7, 10,  2);
		g.fillRect(rcLeft.x +  9,rcLeft.y +  5,  9,  2);
		g.fillRect(rcLeft.x + 10,rcLeft.y +  4,  8,  1);
		g.fillRect(rcLeft.x + 11,rcLeft.y +  3,  7,  1);
		g.fillRect(rcLeft.x + 12,rcLeft.y +  2,  6,  1);
		g.fillRect(rcLeft.x + 14,rcLeft.y +  1,  4,  1);
		g.fillRect(rcLeft.x + 16,rcLeft.y +  0,  2,  1);
		g.setColor(m_colorNormalTab);
		g.fillRect(rcLeft.x +  0,rcLeft.y + 30, 18,  3);
		
		g.setColor(m_colorTabShadow);
		g.fillRect(rcLeft.x +  0,rcLeft.y + 19,  3,  1);
	}

	/**
	 * The selected colour fills x 0..2 from rows 14, 17 and 19 downward, and also x 3..17 of rows
	 * 20..29. A highlight and normal body slope up from about row 9 at x 2 to row 0 at x 17, with
	 * shadow pixels along the left slope and row 19 from x 3.
	 */
	public void drawLeftSideSN(Graphics g,	Rectangle rcLeft)
	{
		g.setColor(m_colorSelectedTab);
		g.fillRect(rcLeft.x +  0, rcLeft.y + 14, 1, 16);
		g.fillRect(rcLeft.x +  1, rcLeft.y + 17, 1, 13);
		g.fillRect(rcLeft.x +  2, rcLeft.y + 19, 1, 11);
		g.fillRect(rcLeft.x +  3, rcLeft.y + 20, 15,10);
		
		g.setColor(m_colorTabHighlight);
		g.fillRect(rcLeft.x +  2, rcLeft.y +  9, 1,  1);
		g.fillRect(rcLeft.x +  3, rcLeft.y +  7, 1,  2);
		g.fillRect(rcLeft.x +  4, rcLeft.y +  5, 1,  3);
		g.fillRect(rcLeft.x +  5, rcLeft.y +  4, 1,  3);
		g.fillRect(rcLeft.x +  6, rcLeft.y +  3, 1,  3);
		g.fillRect(rcLeft.x +  7, rcLeft.y +  3, 1,  2);
		g.fillRect(rcLeft.x +  8, rcLeft.y +  2, 2,  2);
		g.fillRect(rcLeft.x + 10, rcLeft.y +  1, 4,  2);
		g.fillRect(rcLeft.x + 13, rcLeft.y +  0, 5,  2);
		
		g.setColor(m_colorNormalTab);
		g.fillRect(rcLeft.x +  1, rcLeft.y + 12, 1, 2);
		g.fillRect(rcLeft.x +  2, rcLeft.y + 10, 1, 7);
		g.fillRect(rcLeft.x +  3, rcLeft.y +  9, 1,10);
		g.fillRect(rcLeft.x +  4, rcLeft.y +  8, 1,11);
		g.fillRect(rcLeft.x +  5, rcLeft.y +  7, 1,12);
		g.fillRect(rcLeft.x +  6, rcLeft.y +  6, 1,13);
		g.fillRect(rcLeft.x +  7, rcLeft.y +  5, 1,14);
		g.fillRect(rcLeft.x +  8, rcLeft.y +  4, 2,15);
		g.fillRect(rcLeft.x + 10, rcLeft.y +  3, 4,16);
		g.fillRect(rcLeft.x + 14, rcLeft.y +  2, 4,17);
		g.fillRect(rcLeft.x +  0, rcLeft.y + 30,18, 3);
		
		g.setColor(m_colorTabShadow);
		g.fillRect(rcLeft.x +  0, rcLeft.y + 13, 1, 1);
		g.fillRect(rcLeft.x +  1, rcLeft.y + 11, 1, 1);
		g.fillRect(rcLeft.x +  1, rcLeft.y + 14, 1, 3);
		g.fillRect(rcLeft.x +  2, rcLeft.y + 17, 1, 2);
		g.fillRect(rcLeft.x +  3, rcLeft.y + 19,15, 1);
	}

	/**
	 * Selected columns rise from row 11 at x 0 to full height from x 9. A single shadow pixel sits
	 * at x 0, row 10, just above the first column.
	 */
	public void drawLeftSideNS(Graphics g,	Rectangle rcLeft)
	{
		g.setColor(m_colorSelectedTab);
		g.fillRect(rcLeft.x +  0,rcLeft.y + 11,1,19);
		g.fillRect(rcLeft.x +  1,rcLeft.y +  8,1,22);
		g.fillRect(rcLeft.x +  2,rcLeft.y +  5,1,25);
		g.fillRect(rcLeft.x +  3,rcLeft.y +  4,1,26);
		g.fillRect(rcLeft.x +  4,rcLeft.y +  3,1,27);
		g.fillRect(rcLeft.x +  5,rcLeft.y +  2,1,28);
		g.fillRect(rcLeft.x +  6,rcLeft.y +  1,3,29);
		g.fillRect(rcLeft.x +  9,rcLeft.y +  0,9,30);
		g.setColor(m_colorNormalTab);
		g.fillRect(rcLeft.x +  0,rcLeft.y + 30, 18,  3);
		
		g.setColor(m_colorTabShadow);
		g.fillRect(rcLeft.x +  0,rcLeft.y + 10,  1,  1);
	}

	/**
	 * Shares the sloped highlight and body of drawLeftSideSN. It also adds normal pixels at x 0..1
	 * where that routine uses the selected colour, and runs the row-19 shadow across all 18
	 * columns.
	 */
	public void drawLeftSideNN(Graphics g,	Rectangle rcLeft)
	{
		g.setColor(m_colorSelectedTab);
		g.fillRect(rcLeft.x +  0, rcLeft.y + 20, 18, 10);
		
		g.setColor(m_colorTabHighlight);
		g.fillRect(rcLeft.x +  2, rcLeft.y +  9,  1, 1);
		g.fillRect(rcLeft.x +  3, rcLeft.y +  7,  1, 2);
		g.fillRect(rcLeft.x +  4, rcLeft.y +  5,  1, 3);
		g.fillRect(rcLeft.x +  5, rcLeft.y +  4,  1, 3);
		g.fillRect(rcLeft.x +  6, rcLeft.y +  3,  1, 3);
		g.fillRect(rcLeft.x +  7, rcLeft.y +  3,  1, 2);
		g.fillRect(rcLeft.x +  8, rcLeft.y +  2,  2, 2);
		g.fillRect(rcLeft.x + 10, rcLeft.y +  1,  4, 2);
		g.fillRect(rcLeft.x + 13, rcLeft.y +  0,  5, 2);
		
		g.setColor(m_colorNormalTab);
		g.fillRect(rcLeft.x +  0, rcLeft.y + 14,  1, 5);
		g.fillRect(rcLeft.x +  1, rcLeft.y + 17,  1, 2);
		g.fillRect(rcLeft.x +  1, rcLeft.y + 12,  1, 2);
		g.fillRect(rcLeft.x +  2, rcLeft.y + 10,  1, 7);
		g.fillRect(rcLeft.x +  3, rcLeft.y +  9,  1,10);
		g.fillRect(rcLeft.x +  4, rcLeft.y +  8,  1,11);
		g.fillRect(rcLeft.x +  5, rcLeft.y +  7,  1,12);
		g.fillRect(rcLeft.x +  6, rcLeft.y +  6,  1,13);
		g.fillRect(rcLeft.x +  7, rcLeft.y +  5,  1,14);
		g.fillRect(rcLeft.x +  8, rcLeft.y +  4,  2,15);
		g.fillRect(rcLeft.x + 10, rcLeft.y +  3,  4,16);
		g.fillRect(rcLeft.x + 14, rcLeft.y +  2,  4,17);
		g.fillRect(rcLeft.x +  0, rcLeft.y + 30, 18, 3);
		
		g.setColor(m_colorTabShadow);
		g.fillRect(rcLeft.x +  0, rcLeft.y + 13, 1, 1);
		g.fillRect(rcLeft.x +  1, rcLeft.y + 11, 1, 1);
		g.fillRect(rcLeft.x +  1, rcLeft.y + 14, 1, 3);
		g.fillRect(rcLeft.x +  2, rcLeft.y + 17, 1, 2);
		g.fillRect(rcLeft.x +  0, rcLeft.y + 19,18, 1);
	}

	/**
	 * The highlight and normal body start at x 4, row 17 and rise to row 0 at x 16..17. Columns
	 * left of the slope get only the lower bands and the row-19 shadow.
	 */
	public void drawLeftSide_N(Graphics g,	Rectangle rcLeft)
	{
		g.setColor(m_colorSelectedTab);
		g.fillRect(rcLeft.x +  0, rcLeft.y + 20, 18, 10);
		
		g.setColor(m_colorTabHighlight);
		g.fillRect(rcLeft.x +  4, rcLeft.y + 17,  1, 2);
		g.fillRect(rcLeft.x +  5, rcLeft.y + 14,  1, 3);
		g.fillRect(rcLeft.x +  6, rcLeft.y + 11,  1, 3);
		g.fillRect(rcLeft.x +  7, rcLeft.y +  9,  1, 2);
		g.fillRect(rcLeft.x +  8, rcLeft.y +  7,  1, 2);
		g.fillRect(rcLeft.x +  9, rcLeft.y +  5,  1, 3);
		g.fillRect(rcLeft.x + 10, rcLeft.y +  4,  1, 2);
		g.fillRect(rcLeft.x + 11, rcLeft.y +  3,  1, 2);
		g.fillRect(rcLeft.x + 12, rcLeft.y +  2,  2, 2);
		g.fillRect(rcLeft.x + 14, rcLeft.y +  1,  2, 2);
		g.fillRect(rcLeft.x + 16, rcLeft.y +  0,  2, 2);
		
		g.setColor(m_colorNormalTab);
		g.fillRect(rcLeft.x +  5, rcLeft.y + 17,  1, 2);
		g.fillRect(rcLeft.x +  6, rcLeft.y + 14,  1, 5);
		g.fillRect(rcLeft.x +  7, rcLeft.y + 11,  1, 8);
		g.fillRect(rcLeft.x +  8, rcLeft.y +  9,  1,10);
		g.fillRect(rcLeft.x +  9, rcLeft.y +  8,  1,11);
		g.fillRect(rcLeft.x + 10, rcLeft.y +  6,  1,13);
		g.fillRect(rcLeft.x + 11, rcLeft.y +  5,  1,14);
		g.fillRect(rcLeft.x + 12, rcLeft.y +  4,  2,15);
		g.fillRect(rcLeft.x + 14, rcLeft.y +  3,  2,16);
		g.fillRect(rcLeft.x + 16, rcLeft.y +  2,  2,17);
		g.fillRect(rcLeft.x +  0, rcLeft.y + 30, 18, 3);
		
		g.setColor(m_colorTabShadow);
		g.fillRect(rcLeft.x +  0, rcLeft.y + 19, 18, 1);
	}
}
