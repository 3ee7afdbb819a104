/*
 * Turns modifier-key combinations typed by the user into keyboard macros instead of letting each
 * key through on its own. Presses go through keyPressFilter, which keeps held-back codes in
 * listConsumed; once two codes are pending it builds a KeyboardMacro and hands it to sendMacro,
 * which stores it in PropertyManager under SEND_MACRO. propertyChange reacts to that property
 * name, and executeMacro replays the keystrokes on the session's VirtualKeyboard.
 * keyReleaseFilter, mouseButtonClickFilter and setFocusLost flush or drop whatever is still
 * pending, so listConsumed is the one piece of state they all share.
 */
package com.valtarex.app.kvm.macros;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.keyboard.VirtualKeyboard;
import com.valtarex.app.kvm.keyboard.VirtualKeyboardListener;
import com.valtarex.app.kvm.mouse.VirtualMouseListener;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Filters key presses, key releases and mouse clicks so that modifier key
 * combinations are sent to the target as keyboard macros.
 */
public class SpecialKeyListener implements VirtualKeyboardListener, 
                                           VirtualMouseListener, 
                                           PropertyChangeListener {
    
    DefaultViewerMainController controller;
    private final int MODIFIERKEY = 1;
    private final int OTHERKEY = 2;
    private final String SEND_MACRO = "SEND_MACRO";
    
    /**
     * Codes of keys held back from normal delivery, in press order; it never stays at two entries
     * after keyPressFilter, since every path that reaches two either sends a macro and clears the
     * list or trims it to one.
     */
    private List<Integer> listConsumed = new ArrayList<Integer>();

    private static final String TRACE_CONTEXT = "SpecialKeyListener";
    private int keyModifier = -1;
    
    public SpecialKeyListener(DefaultViewerMainController controller){
        this.controller = controller;
        PropertyManager.addListener(this);
    }
    
    /**
     * Returns true when the key press must not be delivered normally: a modifier is always held
     * back, any other key only while something is already pending. Example: pressing 224 and then
     * 4 stores [224], then [224, 4]; that pair is sent as a "modandother" macro of two presses and
     * the list is emptied.
     */
    public boolean keyPressFilter(int keyCode){
        boolean bConsumed = false;
   
        if (isSpecialKey(keyCode) == MODIFIERKEY)
            bConsumed = true;

        else if (isSpecialKey(keyCode) == OTHERKEY && listConsumed.size() > 0)
            bConsumed = true;

        if (bConsumed) {
            // A second press of a key that is already pending is swallowed without changing the
            // list.
            if (listConsumed.contains(keyCode)) {
                return bConsumed;
            }
            listConsumed.add(keyCode);

            if      (listConsumed.size() == 1 && isSpecialKey(keyCode) == MODIFIERKEY) {
                Trace.logInfo(TRACE_CONTEXT, "first modifier " + keyCode);
                bConsumed = true;
             }

            else if (listConsumed.size() == 2) {

                int key1 = listConsumed.get(0).intValue();
                int key2 = listConsumed.get(1).intValue();
                Trace.logInfo(TRACE_CONTEXT, "2 keys in list " + key1 + " " + key2);
                // For two modifiers in a row, only the first is pressed remotely and the second
                // stays pending alone, so a following key can still combine with it; sendMacro has
                // already emptied the list, so these two lines leave exactly [key2].
                if (isSpecialKey(key1) == MODIFIERKEY && isSpecialKey(key2) == MODIFIERKEY) {
                    Trace.logInfo(TRACE_CONTEXT, "2nd modifier key");
                    KeyboardMacro kbm = new KeyboardMacro("modifier");
                    kbm.addKeystroke(new MacroKeyStroke(listConsumed.get(0).intValue(), true));
                    sendMacro(kbm);
                    listConsumed.clear();
                    listConsumed.add(key2);
                }  
                else if (isSpecialKey(key1) == MODIFIERKEY 
                        && isSpecialKey(key2) == OTHERKEY) {
                    Trace.logInfo(TRACE_CONTEXT, "first modifier + 2nd nonmodifier");
                    
                    int modifier = listConsumed.get(0).intValue();
                    int other = listConsumed.get(1).intValue();
                    
                    // With passthrough off, this Alt-and-44 pair sends nothing at all, yet the
                    // press is still reported as consumed.
                    if(isAltKey(modifier) && other == 44 && !PropertyManager.getBooleanProperty("KEYBOARD_PASSTHROUGH", Boolean.FALSE)){
                        // alt + PrintScreen is handle 
                        listConsumed.clear();
                        return bConsumed;
                    }
                                        
                    KeyboardMacro kbm = new KeyboardMacro("modandother");
                    kbm.addKeystroke(new MacroKeyStroke(modifier, true));
                    kbm.addKeystroke(new MacroKeyStroke(other, true));
                    sendMacro(kbm);
                    listConsumed.clear();
                }
                else {
                    Trace.logInfo(TRACE_CONTEXT, "first key no modifier");
                    KeyboardMacro kbm = new KeyboardMacro("nonmod");
                    kbm.addKeystroke(new MacroKeyStroke(listConsumed.get(0).intValue(), true));
                    kbm.addKeystroke(new MacroKeyStroke(listConsumed.get(1).intValue(), true));
                    sendMacro(kbm);
                    listConsumed.clear();
                }
            }

        }
        
        return bConsumed;
    }
    
    
    /**
     * Sends a full press and release of one key, used when a held-back key is released with
     * nothing combined with it.
     */
    public void sendSingleKey (int keycode) {
        Trace.logInfo(TRACE_CONTEXT, "sending a single keystroke");
        KeyboardMacro kbm = new KeyboardMacro("[" + keycode +"]");
        kbm.addKeystroke(new MacroKeyStroke(keycode, true));
        kbm.addKeystroke(new MacroKeyStroke(keycode, false));
        sendMacro(kbm);
        listConsumed.clear();
    }
    
    
    public boolean keyReleaseFilter(int keyCode){
        
        // A release is consumed only for a key that is still pending; after a pair was sent the
        // list is empty, so those releases are not consumed here.
        boolean bConsumed = listConsumed.contains(keyCode);
        // if its a non modifier key, then just send it
        if (bConsumed && listConsumed.size() == 1){
            sendSingleKey (keyCode);
        }
        return bConsumed;
    }
    
    /**
     * When at least one pending key is a modifier, sends presses of all pending keys as one macro
     * and returns true; with nothing pending, or only non-modifiers pending, it returns false and
     * keeps the list.
     */
    public boolean mouseButtonClickFilter(){

        boolean bModifierPresent = false;
        
        if (listConsumed.size() > 0) {            

            for (int i=0 ; i<listConsumed.size(); i++) {
                if (isSpecialKey(listConsumed.get(i).intValue()) == MODIFIERKEY) {
                    Trace.logInfo(TRACE_CONTEXT, "mouse click: Modifier present");
                    bModifierPresent = true;
                    break;
                }
            }

            if (bModifierPresent) {
            KeyboardMacro pendingKbm = new KeyboardMacro("pending");
                for (int i=0 ; i<listConsumed.size(); i++) {
                    pendingKbm.addKeystroke(new MacroKeyStroke(listConsumed.get(i).intValue(), true));
                    if (listConsumed.size() == 1)
                        pendingKbm.addKeystroke(new MacroKeyStroke(listConsumed.get(i).intValue(), true));
                }
                sendMacro(pendingKbm);
                listConsumed.clear();
                return true;
            }
            else { 
                return false;
            }
        }
        return false;
    }
    
    /**
     * The overloads that also carry modifier flags and key location never consume anything.
     */
    public boolean keyPressFilter(int keyCode, int accel, int location){
        return false;
    }
    
    public boolean keyReleaseFilter(int keyCode, int accel, int location){
        return false;
    }
       
    public void propertyChange(PropertyChangeEvent evt){
        
        // Other property changes are ignored; the name is matched case-insensitively.
        if(evt.getPropertyName().equalsIgnoreCase(SEND_MACRO)){
            System.out.println("Macro Key:" + evt.getNewValue());
            KeyboardMacro kbm = (KeyboardMacro)evt.getNewValue();
            if(kbm != null){
                executeMacro(kbm);
            }
            
            }
        }
    
    
  
    
    /**
     * Replays the keystrokes in list order, pressing or releasing as each flag says, after a 60 ms
     * pause before every one, so a three-keystroke macro takes at least 180 ms. An interrupted
     * sleep is ignored, while an IOException from the keyboard stops the remaining keystrokes and
     * is only logged.
     */
    public void executeMacro(KeyboardMacro macro){
        
        try {
            Iterator it = macro.getKeystrokes().iterator();
            VirtualKeyboard vk = controller.getUISession().getVirtualKeyboard();
            while (it.hasNext()) {
                try { Thread.sleep(60); } catch (InterruptedException e) {}
                MacroKeyStroke key = (MacroKeyStroke) it.next(); 
                if(key.isKeyPress())
                    vk.sendRawKeyPressed(key.getKeyCode(), false);
                else
                    vk.sendRawKeyReleased(key.getKeyCode(), false);
                
                Trace.logInfo(TRACE_CONTEXT, "executeMacro() [" + key.getKeyCode() + "] Pressed [" + key.isKeyPress() + "]");
                    
            }
        }
        catch (IOException e) {
            Trace.logError(TRACE_CONTEXT, " Error while sending macro: " + e.getMessage());
        };

    
    }
    
    /**
     * Pending keys are dropped as soon as a macro is published, so the callers' own clear calls
     * afterwards find an empty list.
     */
    private void sendMacro(KeyboardMacro macro){
        
        if(macro != null){
            listConsumed.clear();
            PropertyManager.setProperty(SEND_MACRO, macro);
        }
    
    }
        

    /**
     * Drops pending keys so that a modifier held when focus left cannot combine with a key pressed
     * after focus returns.
     */
    public void setFocusLost(){
        listConsumed.clear();
    }
    
    /**
     * Classifies the six codes listed below as MODIFIERKEY and every other code as OTHERKEY.
     */
    private int isSpecialKey(int keyCode) {

        int retVal;
        int tmpKeyCode = keyCode;

        switch (tmpKeyCode) {

            case 224:
            case 225:
            case 226:
                        retVal = MODIFIERKEY;
                        break;
            case 228:
            case 229:
            case 230:
                        retVal = MODIFIERKEY;
                        break;
            default:
                        retVal = OTHERKEY;
        }

        
        return retVal;
    }
    
    
    /**
     * True only for 226 and 230, the pair that convertModifier folds together.
     */
    private boolean isAltKey(int keycode){
        
        switch (keycode) {
            case  226:   
            case  230:   
                return true;
            default:
                return false;
        }
    }
    
    
    // maps the right-hand modifier codes to their left-hand counterparts
    private int convertModifier(int keyCode){
            
        int tmpKeyCode = keyCode;
        switch (tmpKeyCode) {

            case 224:
            case 228:
                        tmpKeyCode = 224;
                        break;
            case 225:
            case 229:
                        tmpKeyCode = 225;
                        break;

            case 226:
            case 230:
                        tmpKeyCode = 226;
                        break;
        }
        
        return tmpKeyCode;
        
    }
    
    private void debug(String s) {
    }
    
        
}
