/*
 * Width and height pair for one video resolution; only this package can create one, but any caller
 * can change its size.
 */
package com.valtarex.api.viewer;

public class RPAPIVideoResolution
{
	int		nDimWidth;
	int		nDimHeight;

	RPAPIVideoResolution()
	{
	}

	public int getWidth() {
		return nDimWidth;
	}

	public void setWidth(int nWidth) {
		this.nDimWidth = nWidth;
	}

	public int getHeight() {
		return nDimHeight;
	}

	public void setHeight(int nHeight) {
		this.nDimHeight = nHeight;
	}

}
