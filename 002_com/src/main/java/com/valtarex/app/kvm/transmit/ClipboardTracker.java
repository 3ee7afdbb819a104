package com.valtarex.app.kvm.transmit;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class ClipboardTracker{
	/**
	 * The field is volatile so that the double-checked locking in getInstance never hands out a
	 * half-built tracker.
	 */
	private static volatile ClipboardTracker instance=null;
	ArrayList compList=new ArrayList();
	private Clipboard sysClip=null;
	private Transferable contents;
	private ClipBrdThread thread=null;
	/**
	 *  Private Constructor
	 *
	 */
	private ClipboardTracker(){
		sysClip=Toolkit.getDefaultToolkit().getSystemClipboard();
		// This snapshot sets only the initial enabled state given by addMenu; the polling thread
		// never refreshes it.
		contents=sysClip.getContents(this);
		thread=new ClipBrdThread();
		// The poller starts as soon as the singleton is created, and keeps running until
		// stopClipBoardThread is called.
		thread.start();
	}
	/**
	 *  Creates a ClipboardTracker singleton instance
	 * @return	The ClipboardTracker object
	 */
	public static ClipboardTracker getInstance(){
		if(instance==null){
			synchronized(ClipboardTracker.class){
				if(instance==null)
					instance= new ClipboardTracker();
			}
		}
		return(instance);
	}
	/**
	 *  Add a JComponent to the ClipboardTracker list
	 * @param	comp	JComponent to be tracked
	 */
	public void addMenu(JComponent comp){
		if(comp==null)return;
		compList.add(comp);
		// A new component is enabled only if the clipboard held text when the tracker was created;
		// the next poll corrects this within about two seconds.
		comp.setEnabled(contents!=null && contents.isDataFlavorSupported(DataFlavor.stringFlavor));
	}
	/**
	 * remove the JMenuItem from the list
	 * @param	menu	JMenuItem to be removed
	 */
	public void removeMenu(JMenuItem menu){
		if(menu!=null)
			compList.remove(menu);
	}
	/**
	 * enable or disable all the components present in the ClipboardTracker
	 * @param	flag	boolean value
	 */
	private void enableMenu(boolean flag){
		for(int i=0;i<compList.size();i++){
			// The list is read here on the polling thread while addMenu and removeMenu change it
			// on other threads, and the list is not synchronized.
			JComponent comp=(JComponent)compList.get(i);
			comp.setEnabled(flag);
		}
	}
	/**
	 * Gives the string present in the system clipboard
	 * @return	String present in the system clipboard
	 */
	public String getClipboardContents() {
        // Returns an empty string, never null, when the clipboard is empty, holds no text or
        // cannot be read.
        String result = "";
        Transferable contents = sysClip.getContents(null);
        boolean hasTransferableText = (contents != null);
        if (hasTransferableText) {
			hasTransferableText= contents.isDataFlavorSupported(DataFlavor.stringFlavor);
        }
        if (hasTransferableText) {
          try {
            result = (String)contents.getTransferData(DataFlavor.stringFlavor);
          } catch(UnsupportedFlavorException ex){
			System.out.println(ex);
			ex.printStackTrace();
          } catch (IOException ex) {
			System.out.println(ex);
			ex.printStackTrace();
          }
        }
        return result;
      }
	/**
	 * stops the thread
	 *
	 */
	public void stopClipBoardThread(){
		if(thread!=null)
			thread.stopThread();
	}
	/**
	 * Thread to track the changes taking place in the System clipboard
	 */
	class ClipBrdThread extends Thread{
		/**
		 * The thread only checks the flag at the top of each loop, so after stopThread it can
		 * still run one more update and sleep up to two seconds.
		 */
		boolean runthread=false;
		public ClipBrdThread(){
			runthread=true;
		}
		public void stopThread(){
			runthread=false;
		}
		public void run(){
			while(runthread){
				try{
					// Any error from the clipboard, including a null content, is caught so the
					// poller keeps running.
					Clipboard system=sysClip;
					Transferable trans=system.getContents(this);
					if(trans.isDataFlavorSupported(DataFlavor.stringFlavor)){
						enableMenu(true);
					} else{
						enableMenu(false);
					}
				} catch(Exception e){
					System.out.println("Problem accessing System clipboard.");
				}
				try{
				   // The clipboard is polled every 2 seconds, so menu states can lag a clipboard
				   // change by up to that long.
				   Thread.sleep(2000);
				}catch(Exception se){}
			 }
		}
	}
}
