/*
 * Contract for sources that register observers and expose a replaceable data list.
 */
package com.valtarex.nuova.kvm;

import java.util.ArrayList;

public interface Subject {
	 public void addObserver(Observer observer);
	 public void removeObserver(Observer observer);
	 public ArrayList getData();
	 public void setData(ArrayList listTobeUpdated);
}
