package com.valtarex.lib.gui.components;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * A flat task button with an optional icon on the left and up to three text lines. While the mouse
 * is over it, it draws a grayed icon and underlined highlight-colored text.
 */
public class JButtonTask extends JButton {

	private boolean m_bMouseOver = false;
	private final int BUTTON_PAD = 2;
	private java.awt.Dimension m_dimPreferredSize = null;
	private java.awt.Dimension m_dimMinimumSize = null;

  /**
   * Construct a button.
   *
   */
  public JButtonTask() {
  	super();
  	addMouseListener(new java.awt.event.MouseAdapter() { 
  	public void mouseEntered(java.awt.event.MouseEvent event) { 
  			jButton1_mouseEntered(event); 
		} 
		public void mouseExited(java.awt.event.MouseEvent event) { 
			jButton1_mouseExited(event); 
		} 
  	}); 
  }

  // paints the background, the icon and the text lines itself
  protected void paintComponent(Graphics g) {
  	FontMetrics fm = this.getFontMetrics(this.getFont());
	Dimension dim = this.getSize();
	
  	// fill the background
	if (isContentAreaFilled()) {
		g.setColor(getBackground());
		g.fillRect(0, 0, dim.width, dim.height);
	}
	
	// get the icon to draw
	Icon iiDraw = getIcon();
	if (m_bMouseOver && iiDraw != null) {
		// Assumes that any icon set on this button is an ImageIcon, because getDisabledIcon casts
		// to it.
		iiDraw = getDisabledIcon(iiDraw);	
	}
	
	if (iiDraw != null) {
		int nIconX = BUTTON_PAD;
		int nIconY = (dim.height - iiDraw.getIconHeight()) / 2;
		Rectangle rectIcon = new Rectangle(nIconX, nIconY, iiDraw.getIconWidth(), iiDraw.getIconHeight());
		//then draw the icon
		iiDraw.paintIcon(this, g, nIconX, nIconY);
	}
	// set the color for the text and underlining

	if (m_bMouseOver) {
		g.setColor(UIManager.getColor("textHighlight"));
	} else {
		g.setColor(getForeground());
	}

	// loop through the text lines (at most 3) and draw each one,
	// underlined while the mouse is over the button

	String[] sLines = this.getTextLines();

	int nHeight = (int) 0;
	int nLeft = BUTTON_PAD;
	//add the icon to the left border
	if (iiDraw != null) {
		nLeft += iiDraw.getIconWidth() + BUTTON_PAD;
	}

	for (int i = 0; i < sLines.length; i++) {
		String sLine = sLines[i];

		// The baseline moves down one max ascent per line, with no descent or leading. Lines
		// therefore sit closer together than getPreferredSize allows, since that method reserves
		// ascent+2 per line.
		nHeight += fm.getMaxAscent();

		g.drawString(sLine, nLeft, nHeight);
		if (m_bMouseOver) {
			// The underline is one pixel below the baseline and as wide as the measured string.
			g.drawLine(nLeft, nHeight + 1, nLeft + (int)fm.getStringBounds(sLine,g).getWidth(), nHeight + 1);
		}
	}
  }

  /**
   * Set the preferred size of this button.
   *
   * @param prefSize the preferred size
   */
	public void setPreferredSize(Dimension prefSize) {
		// Once set, this value is returned as-is and the text and icon measurement is skipped.
		// ButtonPanel.equalize relies on this.
		m_dimPreferredSize = prefSize;
	}              


	public void setMinimumSize(Dimension parmMinimumSize) {
		m_dimMinimumSize = parmMinimumSize;
	}              


  /**
   * Get the preferred size for this button.
   *
   * @return the preferred size for this button
   * @see #setPreferredSize
   */
	public Dimension getPreferredSize() {
		if (m_dimPreferredSize != null)
			return m_dimPreferredSize;
	
		FontMetrics fm = this.getFontMetrics(this.getFont());
		Graphics g = this.getGraphics();
		
		String[] s = getTextLines();
		
		// For example, with two lines and a max ascent of 12, the height is 2*(12+2)+2 = 30.
		int nHeight = (int) (s.length * (fm.getMaxAscent() + 2) + BUTTON_PAD);
		int nWidth = 0;
		
		for (int i = 0; i < s.length; i++) {
		
			Rectangle2D rectString;
			rectString = fm.getStringBounds(s[i],g);
			
			if ((int) rectString.getWidth() > nWidth)
				nWidth = (int) rectString.getWidth();
		}
		
		nWidth += BUTTON_PAD;
		
		// add space for the icon
		int nIconWidthSpace = 0;
		int nIconHeightSpace = 0;
		Icon iiDraw = getIcon();
		
		if ( iiDraw != null ) {
			// For example, a 16-pixel icon reserves 2+16+2 = 20 pixels of width, and likewise of
			// height.
			nIconWidthSpace = BUTTON_PAD + iiDraw.getIconWidth() + BUTTON_PAD;
			nIconHeightSpace = BUTTON_PAD + iiDraw.getIconHeight() + BUTTON_PAD;
		}
		
		// the larger of icon height and text height
		nHeight = Math.max(nIconHeightSpace, nHeight);
		
		Dimension dimDraw;
		dimDraw = new Dimension( nIconWidthSpace + nWidth , nHeight);
	
		return dimDraw;
	}

  /**
   * Get the minimum size for this button.
   *
   * @return the minimum size for this button
   * @see #setPreferredSize
   */
	public Dimension getMinimumSize() {
		if (m_dimMinimumSize != null)
			return m_dimMinimumSize;
		
		// With no minimum set, the fallback is a fixed 100x50, whatever the text or icon.
		return new Dimension(100, 50);
	}


	/**
	 * Splits the text on newlines and keeps at most the first three lines. Empty lines are dropped
	 * because StringTokenizer merges consecutive delimiters.
	 */
	public String[] getTextLines() {

		FontMetrics fm = this.getFontMetrics(this.getFont());
		// May be null when the button is not displayable. It is unused here.
		Graphics g = this.getGraphics();
		
		String sText = this.getText();
		
		StringTokenizer stz = new StringTokenizer(sText, "\n");
		int nLines = stz.countTokens();
		
		if (nLines > 3)
			nLines = 3;
		
		String[] s = new String[nLines];
		
		for (int i = 0; i < nLines; i++) {
			s[i] = stz.nextToken();
		}
		
		return s;
		
	}

	void jButton1_mouseEntered(java.awt.event.MouseEvent event) {
		m_bMouseOver = true;
		repaint();
	}

	void jButton1_mouseExited(java.awt.event.MouseEvent event) {
		m_bMouseOver = false;
		repaint();
	}

	public Icon getDisabledIcon(Icon iiIn) {

		Image image = ((ImageIcon) iiIn).getImage();
		Image imgGrey = GrayFilter.createDisabledImage(image);
		return new ImageIcon(imgGrey);
	}

	/**
	 * The button is never traversed by keyboard focus.
	 * 
	 * @return always false
	 */

	public boolean isFocusTraversable() {
		// Keeps the button out of Tab traversal.
		return false;
	}
  

}
