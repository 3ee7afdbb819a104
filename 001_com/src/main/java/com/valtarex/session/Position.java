/*
 * A mutable x and y pair; only this package constructs one, though its setters are public.
 */
package com.valtarex.session;

public class Position {
	int posX;
	int posY;

	Position() {
	}

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}
}
