/*
 * Holds one snapshot of card readers: a total drive count, a mapped-drive count and the reader
 * entries.
 */
package com.valtarex.api.smartcard;

import java.util.ArrayList;
import java.util.List;

public class RPAPICardReaderList
{
	/**
	 * The two counts are stored as given and are not recomputed from the list, so the builder must
	 * set them to match it.
	 */
	private int noOfDrives, noOfDrivesMapped;

	List<RPAPICardReader> carReaderList;

	/**
	 * Package-private, so only code in this package can build a list.
	 */
	RPAPICardReaderList()
	{
		carReaderList = new ArrayList<RPAPICardReader>();
	}

	public int getNoOfDrives() {
		return (noOfDrives);
	}


	public void setNoOfDrives(int noOfDrives) {
		this.noOfDrives = noOfDrives;
	}


	public int getNoOfDrivesMapped() {
		return (noOfDrivesMapped);
	}


	public void setNoOfDrivesMapped(int noOfDrivesMapped) {
		this.noOfDrivesMapped = noOfDrivesMapped;
	}


	public void addCardReaderList(RPAPICardReader cardReader) {
		this.carReaderList.add(cardReader);
	}


	/**
	 * Returns the list field itself, so changes made through it show up in this object.
	 */
	public List<RPAPICardReader> getCarReaderList() {
		return (carReaderList);
	}




}
