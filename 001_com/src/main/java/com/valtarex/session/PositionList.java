/*
 * Keeps positions in insertion order; getPositions returns the backing list itself, so callers'
 * changes alter this object.
 */
package com.valtarex.session;

import java.util.ArrayList;
import java.util.List;

public class PositionList {
	List<Position> positions = new ArrayList<>();

	PositionList() {
	}

	public int getCount() {
		return positions.size();
	}

	public void addPosition(Position position) {
		positions.add(position);
	}

	public List<Position> getPositions() {
		return positions;
	}
}
