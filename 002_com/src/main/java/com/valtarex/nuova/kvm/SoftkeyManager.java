/*
 * A soft key manager holds a map from display name to key combination string plus a list of the
 * names, loaded from and saved to a "name : combination;" text form. Menu items register it as
 * their ActionListener; a click looks up the item text, turns the combination into a KeyboardMacro
 * and runs it with the inherited executeMacro. Replacing the map through setKeysNameMap rebuilds
 * the name list and notifies every registered Observer.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.kvm.macros.KeyboardMacro;
import com.valtarex.app.kvm.macros.MacroKeyStroke;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;

public class SoftkeyManager extends MacroExecutor implements ActionListener, Subject{

	protected ArrayList keygrpsList ;
	protected HashMap softKeyNameMap;
	private List observers = new ArrayList();
	protected NuovaViewerMainController controller;
	
	public SoftkeyManager(NuovaViewerMainController controller) {
		super(controller);
		this.controller = controller;
		keygrpsList = new ArrayList();
		softKeyNameMap = new HashMap();	
	}
	
	public ArrayList getsoftKeysList() {
	    return keygrpsList;
	}
	
	public HashMap getKeysNameMap() {
		return softKeyNameMap;
	}
	
	/**
	 * The rebuilt list follows the HashMap's key iteration order, not the order the entries were
	 * added.
	 */
	public void setKeysNameMap(HashMap map){
		 softKeyNameMap = map;
		 keygrpsList.clear();
		 Iterator iter = softKeyNameMap.keySet().iterator();
		 while(iter.hasNext()){
			 String key = (String)iter.next(); 
			 keygrpsList.add(key);
		 }
		 setData(keygrpsList);
	}

	public void addObserver(Observer observer){ 
	    observers.add(observer);
	}

	public void removeObserver(Observer observer){ 
	    observers.remove(observer);
	}

	public void notifyObservers(){
		Iterator iter = observers.iterator();
		while(iter.hasNext()){
			Observer observer = (Observer)iter.next();
			observer.update(this); 
	    }
	}
   
	public ArrayList getData() {
	    return keygrpsList;
	}


	/**
	 * The argument is ignored; the call only tells observers to re-read getsoftKeysList.
	 */
	public void setData(ArrayList listForUpdation) {
	    notifyObservers();
	}

	/**
	 * Updates the map and the list without notifying observers.
	 */
	public void addSoftKey(String macroString){
		String displayStr = getDisplayName(macroString);
		softKeyNameMap.put(displayStr, macroString);
		keygrpsList.add(displayStr);
	}
	
	protected String getDisplayName(String macroString){	
		return "";  // default display name; subclasses may override
	}
	
	 public void actionPerformed(ActionEvent e){
		   JMenuItem source = (JMenuItem)(e.getSource());
		   KeyboardMacro macro = getKeyStrokesFor(source.getText());
		   executeMacro(macro);
	}
	 
	// Presses all keys in order, then releases them in reverse order
	protected KeyboardMacro getKeyStrokesFor(String displayStr){
		KeyboardMacro macro = new KeyboardMacro(displayStr);
		int[] keyBuffer = new int[25];
		String macroStr = (String)softKeyNameMap.get(displayStr);
		StringTokenizer st = new StringTokenizer(macroStr,"+" );
		String temp;
		int tokenCount = 0;
		while(st.hasMoreTokens()){
			temp = st.nextToken().trim();
			if(temp != null){
				keyBuffer[tokenCount] = KeyStrokeMap.getInstance().getKeyStroke(temp);
			}
			tokenCount++;
		}
		for(int i = 0; i < tokenCount; i++){
			macro.addKeystroke(new MacroKeyStroke(keyBuffer[i], true));
		}
		for(int i = tokenCount-1; i >= 0; i--){
			macro.addKeystroke(new MacroKeyStroke(keyBuffer[i], false));	
		}
		
		return macro;
	}
	
	/**
	 * Splits on ";" and then at the first ":", so "a:b;c:d" adds names a and c; tokens without a
	 * colon are skipped and existing entries are kept.
	 */
	public void setInitialData(String keysData){
		StringTokenizer st = new StringTokenizer(keysData,";");
		while(st.hasMoreTokens()){
			String token = st.nextToken();
			 int i = token.indexOf(":");
			 if(i > -1){
				 String macroKey = token.substring(0, i);
				 String macroValue = token.substring(i+1, token.length());
				 keygrpsList.add(macroKey);
				 softKeyNameMap.put(macroKey, macroValue);
			 }
		}   
	}
	
	/**
	 * Writes "name : combination;" per entry; when setInitialData reads it back, the name keeps a
	 * trailing space and the combination a leading one.
	 */
	public String getKeysDataToSave(){
		Iterator iter =  softKeyNameMap.entrySet().iterator();
		StringBuffer keysData = new StringBuffer();
		while(iter.hasNext()){
			Map.Entry n = (Map.Entry) iter.next();
			keysData.append(n.getKey() + " : " + n.getValue() + ";");
		}
		 return keysData.toString();
	}
		
}
