/*
 * Holds the rows of the macro and hotkey table as MacroHotkey entries and serves them to a JTable:
 * column 0 shows whether an entry is local, column 1 its macro text and column 2 its hotkey, the
 * only editable cell. Rows arrive through addMacro or addMacros and leave through remove, and each
 * of these fires a full table refresh. Edits to column 2 go through setValueAt, which takes the
 * hotkey away from the row that held it, and the getMacroHotkeys methods split the rows into
 * local, server and static lists.
 */
package com.valtarex.app.kvm.macros.softkey;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.macros.Hotkey;
import com.valtarex.app.kvm.macros.MacroHotkey;
import com.valtarex.util.AppResourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import javax.swing.table.AbstractTableModel;

public class MacroTableModel extends AbstractTableModel{
    
    /**
     * Placeholder headers; the constructor overwrites all three with localized text, so their
     * order here fixes which resource heads which column.
     */
    private final String[] columns = new String[] {"column 1", "column 2", "column 3"};
    private DefaultViewerMainController controller;
    private List<MacroHotkey> listMacros = null;
    
    public MacroTableModel(DefaultViewerMainController d){
        controller = d;
        
        listMacros = new ArrayList<MacroHotkey>(50);
        
        columns[0] = AppResourceManager.get("Softkey_DlgConfig_Table_UserDefined");
        columns[1] = AppResourceManager.get("Softkey_DlgConfig_Table_Macro");
        columns[2] = AppResourceManager.get("Softkey_DlgConfig_Table_Hotkey");
        
    }
    
    /**
     * Add a new MacroHotkey to the list
     * @param index the type of macro
     * @param macro 
     */
    public void addMacro(int index, String macro){
        
        // ArrayList.add always returns true, so every non-null macro adds a row and triggers a
        // refresh; a null text adds nothing.
        if(macro != null){
            if(listMacros.add(new MacroHotkey(index,macro)) == true){
                fireTableDataChanged();
            }
        }
    }
    
    
    /**
     * Add a set of MacroHotkeys to the list
     * @param sortHotkeys
     */
    public void addMacros(SortedSet<MacroHotkey> sortHotkeys){
        
        // Entries are appended after existing rows in the set's sorted order; nulls are skipped,
        // and the refresh fires even for an empty set.
        if(sortHotkeys != null){
            Iterator<MacroHotkey> it = sortHotkeys.iterator();
            while(it.hasNext() == true){
                MacroHotkey mHotkey = it.next();
                if(mHotkey != null){
                    listMacros.add(mHotkey);
                }
            }
            fireTableDataChanged();
        }
        
    }
    
    @Override
    public int getColumnCount() {
        return columns.length;
    }
 
    @Override
    public int getRowCount() {
        return listMacros.size();
    }
    

    /**
     * Counts only entries reporting isLocal, unlike getRowCount, which counts every row.
     */
    public int getRowCount_Local(){
        
        int count = 0;
        
        for(int i=0; i < listMacros.size(); ++i){
            MacroHotkey mhk = listMacros.get(i);
            if(mhk != null && mhk.isLocal() == true)
                count++;
        }
        return count;
        
    }
    
    public String getColumnName(int column) {
        return columns[column];
    }
    
    /**
     * Only the hotkey column accepts edits, and the edited value reaches setValueAt.
     */
    public boolean isCellEditable(int row, int column){
        
        if(column == 2) return true;
        
        return false;
    }
    
    public boolean isHotkeyMapped(String hotkey){
        return containsValue(true, hotkey);
    }
    public boolean containsMacroText(String macro){
        return containsValue(false, macro);
    }
    
    /**
     * Looks for a value either among the hotkeys or among the macro texts.
     * @param isByHotkey true to compare with the hotkeys, false to compare with the macro texts
     * @param strValue the value to look for
     * @return boolean true if string value is in the list
     */
    private boolean containsValue(boolean isByHotkey, String strValue){
       
        for(int i=0; i < listMacros.size(); ++i){
            MacroHotkey c = listMacros.get(i);
            if(c != null){
                // Hotkeys are matched by their toString text and macros by their text, both
                // case-insensitively; a null strValue never matches.
                if(isByHotkey == true && c.getHotkey().toString().equalsIgnoreCase(strValue) == true){
                    return true;
                }else if(isByHotkey == false && c.getMacro().equalsIgnoreCase(strValue) == true){
                   return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * look for the given hotkey in the list. 
     * @param hk
     * @return the MacroHotkey if found in the list. Null, otherwise.
     */
    private MacroHotkey findMacroHotkey(Hotkey hk){
        if(hk != null){
            for(int i=0; i < listMacros.size(); ++i){
                MacroHotkey c = listMacros.get(i);
                if(c != null){
                    Hotkey hkAux = c.getHotkey();
                    if(hkAux != null){
                        // Matching here uses Hotkey.isSame rather than text, and the first
                        // matching row is returned.
                        if(hkAux.isSame(hk) == true){
                            return c;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    public List<MacroHotkey> getMacroHotkeysLocal(){
        return getMacroHotkeys__(1);
    }
    

    public List<MacroHotkey> getMacroHotkeysServer(){
        return getMacroHotkeys__(2);
    }
    
    
    public List<MacroHotkey> getMacroHotkeysStatic(){
        return getMacroHotkeys__(3);
    }
    
    /**
     * Index 1 selects local, 2 server and 3 static entries, and any other index gives an empty
     * list; the result is a new list, so changing it leaves the table rows alone.
     */
    private List<MacroHotkey> getMacroHotkeys__(int index){
        
        List<MacroHotkey> lst = new ArrayList<MacroHotkey>();
        for(int i=0; i < listMacros.size(); ++i){
            MacroHotkey c = listMacros.get(i);
            if(c != null){
                if( c.isLocal() == true && index == 1){
                    lst.add(c);
                }else if(c.isServer() == true && index == 2){
                    lst.add(c);
                }else if(c.isStatic() == true && index == 3){
                    lst.add(c);
                }
            }
        }
        
        return lst;
    }    

    public MacroHotkey getMacroHotkey(int row){
        return listMacros.get(row);
    }
    
    
    /**
     * A null entry or a column outside 0 to 2 shows as an empty string.
     */
    public Object getValueAt(int row, int column) {
        
        MacroHotkey m = listMacros.get(row);
        
        if(m != null){
            if(column == 0){
                return Boolean.valueOf(m.isLocal());
            }else if(column == 1){
               return m.getMacro();
            }else if(column == 2){
               return m.getHotkey();
            }
        }
        
        return "";
 
    }
    
    /**
     * Only column 2 is written; obj must be a Hotkey, and a null value or null row entry changes
     * nothing, though the rows are still printed.
     */
    public void setValueAt(Object obj, int row, int column){
        
        if(row > -1 && column == 2){
            
            MacroHotkey mHotkey = listMacros.get(row);
            
            if(mHotkey != null && obj != null){
                Hotkey assignedHotkey = (Hotkey)obj;           
                //set mapped attribute
                //ver si ya alguien mas lo tiene mapeado            
                if(assignedHotkey != null && assignedHotkey.isNone() == false){
                    assignedHotkey.setMapped(true);
                    MacroHotkey mAux = findMacroHotkey(assignedHotkey);
                    if(mAux != null){
                        mAux.setHotkey(new Hotkey());
                    }
                }
                                
                mHotkey.setHotkey(assignedHotkey);
                                
                fireTableDataChanged();
            }
            debugOutput();

         }
    }
    
    /**
     * Clears the mapped flag of the row's hotkey before removing the row, so that hotkey counts as
     * free again; a negative row or null entry returns false and changes nothing.
     */
    public boolean remove(int row){
        if(row  > -1){
           MacroHotkey mHotkey = listMacros.get(row);  
           if(mHotkey != null){
               Hotkey hkAux = mHotkey.getHotkey();
               if(hkAux != null)
                   hkAux.setMapped(false);
               
               boolean retVal = listMacros.remove(mHotkey);
               fireTableDataChanged();
               return retVal;
           }
        }
        
        return false;
    }
    
    /**
     * Prints every non-null entry to standard output; setValueAt calls it after each hotkey edit.
     */
    public void debugOutput(){
        
        for(int i=0; i < listMacros.size(); ++i){
            MacroHotkey m = listMacros.get(i);

            if(m != null){
                System.out.println(m.toString());
            }

        }
    }
 
    
}
