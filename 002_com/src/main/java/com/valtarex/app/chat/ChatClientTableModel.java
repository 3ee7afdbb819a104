/*
 * Table model that keeps chat messages in arrival order as one read-only column. Each row's value
 * is the ChatMessage object itself, and the column class reports that type, so JTable picks a
 * renderer registered for ChatMessage to draw the row.
 */
package com.valtarex.app.chat;

import java.util.ArrayList;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ChatClientTableModel extends AbstractTableModel {

	private ArrayList<ChatMessage> datalist = new ArrayList<ChatMessage>();	
	private Class[] columnClass = {ChatMessage.class};  
	private String[] columnNames = {"Message"};
	private int[] COLUMN_ALIGN = {SwingConstants.LEFT };
    private Object[][] data = new String[][]{
    	    {"user1     13:21"},
    	    {"User2    13:51"},
    	    {"user1     13:21"},
    	    {"User2    13:51"},
    	    {"user1     13:21"},
    	    {"User2    13:51"},
    	    {"user1     13:21"},
    	    {"User2    13:51"},
    	    {"user1     13:21"},
    	    {"User2    13:51"},
    	    {"user1     13:21"},
    	    {"User2    13:51"}
    	};

    @Override  
    public int getColumnCount() {  
        return 1;
    }  
  
    @Override  
    public int getRowCount() {  
        return datalist.size();
    }  
      
    public String getColumnName(int column) {  
        return columnNames[column];  
    }  
      
    
   
    	
    @Override  
    public Object getValueAt(int rowIndex, int columnIndex) {  

        // The column index is ignored because there is only one column; a row index outside
        // 0..size-1 throws IndexOutOfBoundsException.
        return datalist.get(rowIndex);
    }
    
    @Override  
    public Class getColumnClass(int columnIndex) {  
        return columnClass[columnIndex];  
    }  
  
    @Override  
    public boolean isCellEditable(int rowIndex, int columnIndex) {  
        return false;  
    }
    
    
    /**
     * The list changes at once on the calling thread, but the change event is posted to the Swing
     * event thread, so the table refreshes only after the caller returns.
     */
    public void addMessage(ChatMessage msg) {
    	datalist.add(msg);
    	SwingUtilities.invokeLater(new Runnable(){
			public void run() {
		    	ChatClientTableModel.this.fireTableDataChanged();
			}
    	});
    	

    }
    
    public void clearMessage() {
    	datalist.clear();
    }
    
    
}
