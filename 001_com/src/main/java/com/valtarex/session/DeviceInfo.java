/*
 * Holds one device's enabled flag, grid row and column, name and description; the setters are
 * package-private, so only code in this package fills them in.
 */
package com.valtarex.session;

public class DeviceInfo {

	private boolean enabled = false;
	/**
	 * Row and column stay at -1 until a setter assigns them.
	 */
	private int row = -1;
	private int col = -1;
	private int priority=-1;
    private String name;
    private String description;

	public boolean isEnabled() {
		return enabled;
	}
	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public int getRow() {
		return row;
	}
	void setRow(int row) {
		this.row = row;
	}
	public int getCol() {
		return col;
	}
	void setCol(int col) {
		this.col = col;
	}
	public String getName() {
		return name;
	}
	void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	void setDescription(String description) {
		this.description = description;
	}

}
